/*
 * Shows a paged list of brand banners that loads more as the user scrolls, and opens the brand's
 * category screen when an item is tapped. On the first view creation it sets up the image loader
 * and an offline cache, builds the list with a footer row, fills the list from the cache when
 * there is no connection, and asks for page 1. Each successful response is parsed into
 * BrandShopDetail items and added to the shared list, and the adapter redraws from that list. The
 * scroll handler and the request callbacks share page, count and isloading. These decide when the
 * next page is asked for and let a failed page be asked again.
 */
package com.xm.frament;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.xm.base.BaseFragment;
import com.xm.dao.BrandShopDetail;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.ui.CategoryActivity;
import com.xm.utils.ACache;
import com.xm.utils.BitmapHelp;
import com.xm.utils.ConnectionUtils;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	
	/**
	 * Root view, kept for the fragment's whole life so the list and its data survive view
	 * recreation.
	 */
	private View inflate;
	private View loging_progressbar;
	private BitmapUtils bitmapUtils;
	private BaseApplication ac;
	private View footerView;
	private ArrayList<BrandShopDetail> list = new ArrayList<BrandShopDetail>();
	/**
	 * Number of the last page asked for. It starts at 1, is advanced before each further request,
	 * and is stepped back when that request fails.
	 */
	private int page = 1;
	private ListViewAdapter adapter;
	/**
	 * Total item count reported by the server. Comparing it with list.size() tells whether more
	 * pages remain.
	 */
	private int count;
	/**
	 * Screen width less 5 pixels. Each row's banner height is set to half of it.
	 */
	private int width;
	private ACache aCache;
	/**
	 * Set once a response has been stored in the cache, so later pages do not overwrite the stored
	 * first response.
	 */
	private boolean isCache;
	/**
	 * True while a page request is in flight. This keeps the scroll handler from firing a second
	 * request for the same data.
	 */
	private boolean isloading;
	
	/**
	 * Builds the fragment with its tab index, which is stored both in the arguments bundle and
	 * through setIndex.
	 */
	public static BaseFragment newInstance(int index) {
		 BaseFragment f = new BrandFragment();
	        Bundle args = new Bundle();
	        args.putInt("index", index);
	        f.setArguments(args);
	        f.setIndex(index);
	        return f;
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept across view recreation. On later calls it is detached
		// from its old parent, if it still has one, so it can be returned again, because a view
		// can have only one parent.
		if(inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_brand, null);
			init();
			findView();
			// The offline cache is read before the request, so cached items show at once. The
			// request below still runs even when offline, and a late success of page 1 replaces
			// the cached items.
			isConnected();
			getData(page);
		}else {
			ViewGroup parent = (ViewGroup) inflate.getParent();
			if(parent != null) {
				parent.removeView(inflate);
			}
		}
		return inflate;
	}

	/**
	 * Runs only when there is no connection. It fills the list from the cached response using the
	 * same parsing as getData. With no cached object, or a status other than 1, the list stays
	 * empty and the progress bar stays shown. A malformed cache is dropped without notice.
	 */
	private void isConnected() {
		boolean connected = ConnectionUtils.isConnected(getActivity());
		try {
			if(!connected) {
				JSONObject object = aCache.getAsJSONObject("brand");
				if(object==null) {
					return;
				}
				if(JSONUtils.getInt(object, "status", 0)==1) {
					count = JSONUtils.getInt(object, "count", 0);
					JSONArray ja_detail = object.getJSONArray("data");
					// Cleared first, so a repeated call does not duplicate the cached items.
					list.clear();
					for (int j = 0; j < ja_detail.length(); j++) {
						BrandShopDetail bsd = new BrandShopDetail(JSONUtils.getString(ja_detail.getJSONObject(j),"AppImg",""),
								JSONUtils.getString(ja_detail.getJSONObject(j),"ImgSmall",""),
								JSONUtils.getString(ja_detail.getJSONObject(j),"Name",""),
								JSONUtils.getString(ja_detail.getJSONObject(j), "BrandID",""));
					list.add(bsd);
					}
					loging_progressbar.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
		}
	}

	private void findView() {
		loging_progressbar = inflate.findViewById(R.id.loging_progressbar);
		ListView lv_brand = (ListView) inflate.findViewById(R.id.lv_brand);
		adapter = new ListViewAdapter();
		lv_brand.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_no_connect, null);
		footerView.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require.
		lv_brand.addFooterView(footerView);
		lv_brand.setAdapter(adapter);
		lv_brand.setOnItemClickListener(this);
		lv_brand.setOnScrollListener(this);
	}

	private void init() {
		ac = (BaseApplication)getActivity().getApplication();
		aCache = ACache.get(getActivity(),"BrandObject");
		// For example, a 1080-pixel screen gives 1075, so banners are 537 pixels high after
		// integer division.
		width = AppInfomation.getScreenWidth(ac)-5;
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default_listview);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default_listview);
		// RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory at the cost of
		// alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	/**
	 * Asks the server for one page. On success it appends the parsed items and updates count. The
	 * page parameter is final so the callbacks can tell page 1 and the page to roll back from the
	 * field, which may have moved on by then.
	 */
	private void getData(final int page) {
		isloading = true;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page+"");
		HttpUtil.getInstance().sendGET("http://appapi.shop.example/index/banner.html", params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isloading = false;
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Responses whose status is not 1, and bodies that fail to parse, change
					// nothing and leave the progress bar as it was.
					if(JSONUtils.getInt(object, "status", 0)==1) {
						// Only the first successful response this instance gets is cached,
						// normally page 1, and that is what the offline path shows.
						if(!isCache) {
							isCache = true;
							aCache.put("brand", object);
						}
						count = JSONUtils.getInt(object, "count", 0);
						JSONArray ja_detail = object.getJSONArray("data");
						// Items are appended, so each page extends the list rather than replacing
						// it; page 1 replaces the cached copies shown while offline.
						if(page == 1) {
							list.clear();
						}
						for (int j = 0; j < ja_detail.length(); j++) {
							BrandShopDetail bsd = new BrandShopDetail(JSONUtils.getString(ja_detail.getJSONObject(j),"AppImg",""),
									JSONUtils.getString(ja_detail.getJSONObject(j),"ImgSmall",""),
									JSONUtils.getString(ja_detail.getJSONObject(j),"Name",""),
									JSONUtils.getString(ja_detail.getJSONObject(j), "BrandID",""));
							list.add(bsd);
						}
						loging_progressbar.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				isloading = false;
				// the failed page is asked again on the next scroll
				if(page > 1) {
					// The field is named explicitly because the parameter shadows it. For example,
					// if page 3 fails, the field drops back to 2, and the next scroll to the
					// bottom asks for 3 again.
					BrandFragment.this.page = page - 1;
				}
				footerView.setVisibility(View.GONE);
				loging_progressbar.setVisibility(View.GONE);
				Toast.makeText(ac, "请求数据失败，稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Reads the fragment's list directly, so it must be notified after each change to that list.
	 * getItem and getItemId are not used by this fragment.
	 */
	class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_listview_brand, null);
				holder.brand_image = (ImageView) convertView.findViewById(R.id.brand_image);
				holder.brand_logo = (ImageView) convertView.findViewById(R.id.brand_logo);
				holder.brand_title = (TextView) convertView.findViewById(R.id.brand_title);
				// Set only when the row is first inflated, since recycled rows keep their layout
				// parameters.
				holder.brand_image.getLayoutParams().height = width/2;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			BrandShopDetail brandShopDetail = list.get(position);
			bitmapUtils.display(holder.brand_image, brandShopDetail.getAppImg());
			// The small logo path is relative, so it is prefixed with the file server address. The
			// large image URL is used as it arrives.
			bitmapUtils.display(holder.brand_logo, "http://file.shop.example/"+brandShopDetail.getImgSmall());
			holder.brand_title.setText(brandShopDetail.getName());
			return convertView;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the footer view has no matching item
		if(position >= list.size()) {
			return;
		}
		BrandShopDetail brandShopDetail = list.get(position);
		Bundle pBundle = new Bundle();
		pBundle.putString("type", "bid");
		pBundle.putString("name", brandShopDetail.getName());
		pBundle.putString("typeID", brandShopDetail.getBrandID());
		openActivity(CategoryActivity.class,pBundle);
	}
	
	class ViewHolder{
		ImageView brand_image;
		ImageView brand_logo;
		TextView brand_title;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load checks happen only when scrolling stops, not on every scroll frame.
		if(scrollState==SCROLL_STATE_IDLE) {
			footerView.setVisibility(View.VISIBLE);
			// getCount includes the footer row, so this is true only when the footer itself is on
			// screen.
			if(view.getLastVisiblePosition()==view.getCount()-1) {
				// For example, with count 45 and 20 items loaded, page 2 is asked for. With 45
				// loaded, the footer hides and a no-more-data notice is shown.
				if(list.size()<count) {
					// page is advanced before the request, and goes back if it fails. A page
					// still on its way is not asked again.
					if(!isloading) {
						getData(++page);
					}
				}else {
					footerView.setVisibility(View.GONE);
					Toast.makeText(ac, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics page start here pairs with the page end in onPause, so each visible period
		// is recorded.
		MobclickAgent.onPageStart("品牌团");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("品牌团");
	}
}
