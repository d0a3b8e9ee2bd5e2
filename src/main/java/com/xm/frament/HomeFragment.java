/*
 * Builds the home screen: a tab strip over a ViewPager whose first page shows banners and brand
 * pages, followed by one page per module. When a network connection is available, the home data
 * comes from an HTTP GET; otherwise it is read from the JSON saved in ACache by an earlier
 * successful request. Both paths fill the same three lists (bannerList, moduleList, brandPages)
 * and then call initViewPager, which builds the pages from them. A bottom popup offers six share
 * targets through the application's shared social controller, and the result is reported in a
 * toast.
 */
package com.xm.frament;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.xm.base.BaseFragment;
import com.xm.dao.BannerDetail;
import com.xm.dao.BrandCount;
import com.xm.dao.ModuleCount;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.tab.PagerAdapter;
import com.xm.tab.ScrollTabView;
import com.xm.tab.ScrollTabsAdapter;
import com.xm.tab.TabAdapter;
import com.xm.ui.SeekActivity;
import com.xm.utils.ACache;
import com.xm.utils.ConnectionUtils;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements
		View.OnClickListener {
	
	private View inflate;
	private BaseApplication ac;
	private ScrollTabView scrollTabsView;
	private TabAdapter tabsAdapter;
	private ViewPager viewPager;
	/**
	 * Brand entries grouped into pages of at most 12, in response order; this is what the first
	 * tab receives.
	 */
	private List<List<BrandCount>> brandPages = new ArrayList<List<BrandCount>>();
	private ArrayList<BannerDetail> bannerList = new ArrayList<BannerDetail>();
	private ArrayList<ModuleCount> moduleList = new ArrayList<ModuleCount>();
	
	/**
	 * 分享
	 */
	private View view_share;
	private PopupWindow pw;
	private View loging_progressbar;
	/**
	 * Text and target link used by every share option in the popup.
	 */
	String shareContent = "示例街(shop.example)是国内领先折扣导航网站——示例网旗下的时尚型母婴购物平台。http://www.shop.example";
	String url = "http://www.shop.example";
	/**
	 * Starts false and is set by the first successful response, so each fragment instance writes
	 * the cache at most once.
	 */
	private boolean isCache;
	private ACache aCache;

	/**
	 * The index is stored both in the arguments bundle and through setIndex on the base class.
	 */
	public static BaseFragment newInstance(int index) {
		BaseFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		fragment.setIndex(index);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused when the view is recreated, so init and
		// data loading run only once per fragment instance. A reused view is first detached from
		// its old parent, because Android does not allow adding a view that already has a parent.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_home, null);
			init();
			findView();
			isConnected();
			initPopup();
		} else {
			ViewGroup parent = (ViewGroup) inflate.getParent();
			if (parent != null) {
				parent.removeView(inflate);
			}
		}
		return inflate;
	}
	
	/**
	 * Chooses the data source. When offline, it parses the cached "homeObj" object with the same
	 * keys and defaults as the network path. With no cached object, or on a JSONException, it
	 * returns early: the progress indicator stays visible and no pages are built.
	 */
	private void isConnected() {
		boolean connected = ConnectionUtils.isConnected(getActivity());
		if (!connected) {
			try {
				JSONObject object = aCache.getAsJSONObject("homeObj");
				
				if (object != null) {
					// The lists are cleared before parsing, so entries are not added a second time
					// to lists that already hold data.
					brandPages.clear();
					bannerList.clear();
					moduleList.clear();
					JSONArray ja_detail = object.getJSONArray("banner");
		 			for (int i = 0; i < ja_detail.length(); i++) {
		 				BannerDetail detail = new BannerDetail(
		 						JSONUtils.getString(ja_detail.getJSONObject(i), "Title", "活动详情"), 
		 						JSONUtils.getString(ja_detail.getJSONObject(i), "Image", ""), 
		 						JSONUtils.getString(ja_detail.getJSONObject(i), "Url", ""));
		 				bannerList.add(detail);
		 			}
		 			JSONArray jo_module = object.getJSONArray("module");
		 			for (int j = 0; j < jo_module.length(); j++) {
		 				ModuleCount mc = new ModuleCount(
		 						JSONUtils.getString(jo_module.getJSONObject(j), "ModuleID", ""),
		 						JSONUtils.getString(jo_module.getJSONObject(j), "Title", ""));
		 				moduleList.add(mc);
		 			}
		 			ArrayList<BrandCount> brandList = null;
		 			JSONArray jo_brand = object.getJSONArray("brand");
		 			for (int j = 0; j < jo_brand.length(); j++) {
		 				BrandCount bc = new BrandCount(
		 							JSONUtils.getString(jo_brand.getJSONObject(j), "BrandID", ""), 
		 							JSONUtils.getString(jo_brand.getJSONObject(j), "Name", ""), 
		 							JSONUtils.getString(jo_brand.getJSONObject(j), "ImgSmall", ""));
		 				// Brands are split into pages of 12: a new page list starts at index 0,
		 				// 12, 24 and so on, and a page is added to brandPages once it reaches 12
		 				// items. For example, 30 brands give pages of 12, 12 and 6.
		 				if (j % 12 == 0) {
		 					brandList = new ArrayList<BrandCount>();
		 				}
		 				brandList.add(bc);
		 				if (brandList.size() % 12 == 0) {
		 					brandPages.add(brandList);
						}
					}
		 			
		 			// Adds the last, partly filled page. A count that is an exact multiple of 12
		 			// was already added inside the loop. With no brands, brandList stays null and
		 			// no page is added.
		 			if (brandList != null && brandList.size() < 12) {
						brandPages.add(brandList);
					}
		 			loging_progressbar.setVisibility(View.GONE);
		 			initViewPager();
				}
			} catch (JSONException e) {
			}
		} else {
			initData();
		}
	}

	/**
	 * Must run before isConnected, which reads aCache. Both cached and network data use the
	 * "homeObject" cache with the key "homeObj".
	 */
	private void init() {
		ac = (BaseApplication) getActivity().getApplication();
		aCache = ACache.get(getActivity(), "homeObject");
	}

	/**
	 * Needs the inflated layout. It also creates the tab adapter that initViewPager fills.
	 */
	private void findView() {
		scrollTabsView = (ScrollTabView) inflate.findViewById(R.id.tabs);
		tabsAdapter = new ScrollTabsAdapter(getActivity());
		viewPager = (ViewPager) inflate.findViewById(R.id.viewpager);
		
		loging_progressbar = inflate.findViewById(R.id.loging_progressbar);
		ImageView iv_top_left_classify = (ImageView) inflate.findViewById(R.id.iv_top_left_classify);
		ImageView iv_top_right = (ImageView) inflate.findViewById(R.id.iv_top_right);
		iv_top_left_classify.setOnClickListener(this);
		iv_top_right.setOnClickListener(this);
	}

	/**
	 * Requests the home data, passing the platform and the app's version code as query parameters.
	 * The callback runs later, and on success it fills the same lists the offline path uses.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("platform", "Android");
		params.addQueryStringParameter("version", String.valueOf(AppInfomation.getVersionCode(getActivity())));
		HttpUtil.getInstance().sendGET("http://appapi.shop.example", params, new RequestCallBack<String>() {
			// Held by the callback, so the last partial page can still be seen after the brand
			// loop ends.
			private ArrayList<BrandCount> brandList;
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object;
				try {
					object = new JSONObject(responseInfo.result);
					int status = JSONUtils.getInt(object, "status", 0);
					// Only status 1 fills the lists and updates the cache. Any other status still
					// hides the progress indicator and builds the pager, with only the first tab
					// and empty lists.
					if (status == 1) {
						if(!isCache){
							isCache = true;
							// The whole response object is stored, so the offline path can parse
							// the banner, module and brand arrays again later.
							aCache.put("homeObj", object);
						}
		 				JSONArray ja_detail = object.getJSONArray("banner");
		 				for (int i = 0; i < ja_detail.length(); i++) {
		 					BannerDetail detail = new BannerDetail(
		 							JSONUtils.getString(ja_detail.getJSONObject(i), "Title", "活动详情"), 
		 							JSONUtils.getString(ja_detail.getJSONObject(i), "Image", ""), 
		 							JSONUtils.getString(ja_detail.getJSONObject(i), "Url", ""));
		 					bannerList.add(detail);
		 				}
		 				JSONArray jo_module = object.getJSONArray("module");
		 				for (int j = 0; j < jo_module.length(); j++) {
		 					ModuleCount mc = new ModuleCount(
		 							JSONUtils.getString(jo_module.getJSONObject(j), "ModuleID", ""),
		 							JSONUtils.getString(jo_module.getJSONObject(j), "Title", ""));
		 					moduleList.add(mc);
		 				}
		 				JSONArray jo_brand = object.getJSONArray("brand");
		 				for (int j = 0; j < jo_brand.length(); j++) {
		 					BrandCount bc = new BrandCount(
		 								JSONUtils.getString(jo_brand.getJSONObject(j), "BrandID", ""), 
		 								JSONUtils.getString(jo_brand.getJSONObject(j), "Name", ""), 
		 								JSONUtils.getString(jo_brand.getJSONObject(j), "ImgSmall", ""));
		 					// Uses the same 12-per-page grouping as the cached path. For example,
		 					// 13 brands give one full page from the loop and a 1-item page from
		 					// the check below.
		 					if (j % 12 == 0) {
		 						brandList = new ArrayList<BrandCount>();
		 					}
		 					brandList.add(bc);
		 					if (brandList.size() % 12 == 0) {
		 						brandPages.add(brandList);
							}
								
						}
		 				if (brandList != null && brandList.size() < 12) {
		 					brandPages.add(brandList);
		 				}
					}
					loging_progressbar.setVisibility(View.GONE);
					initViewPager();
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On a failed request the pager is still built, from whatever the lists already
				// hold, which on a first load means one tab with no banners or brands.
				loging_progressbar.setVisibility(View.GONE);
				initViewPager();
			}
		});
	}

	/**
	 * Tab titles and pager fragments are added in the same order, so tab i matches page i. Index 0
	 * is always the recommendation page, and each module adds one ClassifyFragment keyed by its
	 * ModuleID.
	 */
	private void initViewPager() {
		PagerAdapter pagerAdapter = new PagerAdapter(getFragmentManager());
		tabsAdapter.add("妈咪推荐");
		HomeClassifyFragment hcf = new HomeClassifyFragment();
		pagerAdapter.addFragment(hcf);
		// The fragment receives the banner and brand-page lists as filled by the parsing code
		// above.
		hcf.setList(bannerList, brandPages);
		for (int i = 0; i < moduleList.size(); i++) {
			tabsAdapter.add(moduleList.get(i).getTitle());
			ClassifyFragment cf = new ClassifyFragment(moduleList.get(i).getModuleID());
			pagerAdapter.addFragment(cf);
		}
		
		// The ViewPager is given its adapter before ScrollTabView is linked to it and to the tab
		// titles.
		viewPager.setAdapter(pagerAdapter);
		scrollTabsView.setViewPager(viewPager);
		scrollTabsView.setAdapter(tabsAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left icon opens or closes the share popup, and the right icon opens SeekActivity.
		case R.id.iv_top_left_classify:
			toggleMenu();
			break;
		case R.id.iv_top_right:
			openActivity(SeekActivity.class);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking: onResume starts the "首页" page and onPause ends it, so the two page
		// names must stay the same.
		MobclickAgent.onPageStart("首页");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
	}
	
	/**
	 * 初始化popupwindow
	 */
	private void initPopup() {
		// img and str are parallel arrays. Their order sets the grid positions that onItemClick's
		// switch maps to share platforms, so reordering one means reordering all three.
		int img[] = {R.drawable.logo_wechat,R.drawable.logo_wechatmoments,R.drawable.logo_sinaweibo,R.drawable.logo_tencentweibo,R.drawable.logo_qq,R.drawable.logo_qzone};
		String str[] = { "微信", "朋友圈", "新浪微博","腾讯微博", "QQ", "QQ空间"};		
		view_share = getActivity().getLayoutInflater().inflate(R.layout.popmenu, null);
		TextView tv_empty = (TextView) view_share.findViewById(R.id.tv_empty);
		Button bt_cancle = (Button) view_share.findViewById(R.id.bt_cancle);
		pw = new PopupWindow(view_share, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setAnimationStyle(R.style.popwin_anim_style);
		// Focusable lets the popup take key input, and outside touches do not close it. It closes
		// through the back key, the cancel button, the empty area or choosing an item.
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(false);
		pw.update();
		// 点击返回取消popupwindow
		view_share.setFocusableInTouchMode(true);
		// setFocusableInTouchMode above lets this view receive the back key. The listener returns
		// false in every case, so the key event is never consumed, even after it dismisses the
		// popup.
		view_share.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					if (pw.isShowing()) {
						pw.dismiss();
					}
					return false;
				} else {
					return false;
				}
			}
		});
		
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pw.isShowing()) {
					pw.dismiss();
				}
			}
		});
		
		tv_empty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pw.isShowing()) {
					pw.dismiss();
				}
			}
		});

		GridView gv_shares = (GridView) view_share.findViewById(R.id.gv_shares);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// The bound 6 equals the length of both img and str.
		for(int i=0;i<6;i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", img[i]);//添加图像资源的ID
			map.put("ItemText", str[i]);//按序号做ItemText
			lstImageItem.add(map);
		}
		//生成适配器的Item和动态数组对应的元素
		SimpleAdapter saImageItems = new SimpleAdapter(getActivity(),
				lstImageItem,//数据来源
				R.layout.add_item_share,//add_item_share的XML实现

				//动态数组与ImageItem对应的子项		
				new String[] {"ItemImage","ItemText"}, 

				//ImageItem的XML文件里面的一个ImageView,一个TextView ID
				new int[] {R.id.ItemImage,R.id.ItemText});
		//添加并且显示
		gv_shares.setAdapter(saImageItems);
		//添加消息处理
		gv_shares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each case builds the platform's content with the shared text and link, sets it
				// on the application's controller, then posts it with mShareListener. Cases 0 and
				// 1 send no image, and cases 2 to 5 attach the launcher icon.
				switch (position) {
				case 0:
					WeiXinShareContent weixinContent = new WeiXinShareContent();
					weixinContent.setTargetUrl(url);
					weixinContent.setShareContent(shareContent);
					ac.mController.setShareMedia(weixinContent);
					ac.mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN, mShareListener);
					break;
				case 1:
					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setTargetUrl(url);
					circleMedia.setShareContent(shareContent);
					ac.mController.setShareMedia(circleMedia);
					ac.mController.postShare(getActivity(),
							SHARE_MEDIA.WEIXIN_CIRCLE, mShareListener);
					break;
				case 2:
					SinaShareContent ssc = new SinaShareContent();
					ssc.setTargetUrl(url);
					ssc.setShareContent(shareContent);
					ssc.setShareMedia(new UMImage(ac,com.huz.alert.R.drawable.ic_launcher));
					ac.mController.setShareMedia(ssc);
					ac.mController.postShare(getActivity(), SHARE_MEDIA.SINA, mShareListener);
					break;
				case 3:
					TencentWbShareContent tencentWb = new TencentWbShareContent();
					tencentWb.setTargetUrl(url);
					tencentWb.setShareContent(shareContent);
					tencentWb.setShareMedia(new UMImage(ac, com.huz.alert.R.drawable.ic_launcher));
					ac.mController.setShareMedia(tencentWb);
					ac.mController.postShare(getActivity(), SHARE_MEDIA.TENCENT, mShareListener);
					break;
				case 4:
					QQShareContent qqShareContent = new QQShareContent();
					qqShareContent.setTargetUrl(url);
					qqShareContent.setShareContent(shareContent);
					qqShareContent.setShareMedia(new UMImage(ac,com.huz.alert.R.drawable.ic_launcher));
					ac.mController.setShareMedia(qqShareContent);
					ac.mController.postShare(getActivity(), SHARE_MEDIA.QQ, mShareListener);
					break;
				case 5:
					QZoneShareContent qzone = new QZoneShareContent();
					qzone.setTargetUrl(url);
					qzone.setShareContent(shareContent);
					qzone.setShareMedia(new UMImage(ac,com.huz.alert.R.drawable.ic_launcher));
					ac.mController.setShareMedia(qzone);
					ac.mController.postShare(getActivity(), SHARE_MEDIA.QZONE, mShareListener);
					break;

				default:
					break;
				}
				// Runs after every item click, including the default case, so the popup always
				// closes once a choice is made.
				pw.dismiss();
			}
		});
	}
	
	/**
	 * 分享弹出列表
	 */
	private void toggleMenu() {
		// Shows the popup at the bottom of the screen with no offset, or hides it if it is already
		// visible.
		if (pw.isShowing()) {
			pw.dismiss();
		} else {
			pw.showAtLocation(view_share, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 分享结果回调
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
			
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {

			// A status code of 200 counts as success, and any other code shows the failure toast.
			// The toast uses the application context.
			if (stCode == 200) {
				Toast.makeText(ac, "分享成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(ac, "分享失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
}
