/*
 * Shows one category's goods in a paged grid and opens a detail page when an item is tapped. Views
 * are created and the first page is requested once per instance. Later pages are requested when
 * scrolling stops at the bottom while fewer goods are held than the server's reported total. Each
 * successful response appends to the shared list that the inner adapter renders. The isloading
 * flag keeps a second page request from starting while one is in flight.
 */
package com.xm.frament;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.xm.base.BaseFragment;
import com.xm.custom.GridViewWithHeaderAndFooter;
import com.xm.dao.HomeShopDetail;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.ui.DetailsActivity;
import com.xm.utils.BitmapHelp;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced because the only constructor takes the category id
 * instead of being a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class ClassifyFragment extends BaseFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private GridViewWithHeaderAndFooter gv_classify_home;
	private View loging_progressbar;
	/**
	 * Total number of goods reported by the server, kept as text; it stays null until the first
	 * successful response, so no further page is requested before then.
	 */
	private String count;
	/**
	 * Number of the page most recently requested, starting at 1; getData also receives it as an
	 * argument.
	 */
	private int page = 1;
	private BaseApplication ac;
	private View footerView;
	private View inflate;
	// 保存商品信息集合
	private ArrayList<HomeShopDetail> list = new ArrayList<HomeShopDetail>();
	private GridviewAdapter adapter;
	private BitmapUtils bitmapUtils;
	private int width;
	/**
	 * Category id sent to the server as the "mid" query parameter.
	 */
	private String cid;
	/**
	 * True from the moment a request is sent until either callback runs.
	 */
	private boolean isloading;

	public ClassifyFragment(String cid) {
		this.cid = cid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is built and data fetched only once per fragment instance; on later calls the
		// cached view is detached from its old parent, if it still has one, so the container can
		// attach it again.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_classify, container,
					false);
			init();
			findView();
			getData(page);
		} else {
			ViewGroup parent = (ViewGroup) inflate.getParent();
			if (parent != null) {
				parent.removeView(inflate);
			}
		}

		return inflate;
	}

	/**
	 * 初始化数据信息
	 */
	private void init() {
		ac = (BaseApplication) getActivity().getApplication();
		// Five pixels less than the screen width; getView uses half of this as each image's
		// height.
		width = AppInfomation.getScreenWidth(ac) - 5;
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default_shop);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default_shop);
		// RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory each decoded
		// image takes.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	private void findView() {
		loging_progressbar = inflate.findViewById(R.id.loging_progressbar);

		gv_classify_home = (GridViewWithHeaderAndFooter) inflate
				.findViewById(R.id.gv_classify_home);
		gv_classify_home.setOnScrollListener(new PauseOnScrollListener(
				bitmapUtils, false, true));
		// The footer row is inflated with no parent and added to the grid; the load and scroll
		// code shows or hides it.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_list_no_connect, null);
		gv_classify_home.addFooterView(footerView);
		adapter = new GridviewAdapter();
		gv_classify_home.setAdapter(adapter);
		gv_classify_home.setOnScrollListener(this);
		gv_classify_home.setOnItemClickListener(this);

	}

	/**
	 * 获取数据
	 * 
	 * @param page
	 */
	private void getData(final int page) {
		// The flag is set before sending, so a scroll event during the request will not start a
		// duplicate request.
		isloading = true;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("mid", cid);

		HttpUtil.getInstance().sendGET(
				"http://api.shopapp.example/index/GetGoods.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isloading = false;
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);

							// Only status 1 is processed; any other status leaves the list, the
							// footer and the progress bar unchanged.
							if (JSONUtils.getInt(object, "status", 0) == 1) {
								count = JSONUtils
										.getString(object, "count", "0");
								JSONArray ja_detail = object
										.getJSONArray("data");
								// Items are appended rather than replacing the list, so page 2
								// follows page 1 in the grid.
								for (int j = 0; j < ja_detail.length(); j++) {
									HomeShopDetail hsd = new HomeShopDetail(
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"GoodsID", ""),
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"GoodsName", ""),
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"Image", ""),
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"PromoPrice", ""),
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"Sales", ""),
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"IsSoldout", ""),JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"ItemType", ""));
									list.add(hsd);
								}
								// The footer is hidden only when even the first page brought no
								// goods.
								if (list.size() == 0) {
									footerView.setVisibility(View.GONE);
								}
								loging_progressbar.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// 返回数据格式错误时忽略
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						isloading = false;
						// the failed page is asked again on the next scroll
						if (page > 1) {
							// For example, if page 3 fails, page goes back to 2, and the next stop
							// at the bottom asks for page 3 again.
							ClassifyFragment.this.page = page - 1;
						}
						loging_progressbar.setVisibility(View.GONE);
						footerView.setVisibility(View.GONE);
						Toast.makeText(ac, "请求数据失败，稍后重试", Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

	// 滚动
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// This is true only when the grid's last position is on screen after scrolling stops.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				footerView.setVisibility(View.VISIBLE);
				// For example, with count "45" and 20 goods held, page goes from 1 to 2. Once 45
				// are held, the else branch says there is no more data.
				if (count != null && list.size() < Integer.parseInt(count)) {
					// The page number advances before the request, and goes back if it fails;
					// a stop at the bottom while a page is on its way asks nothing more.
					if (!isloading) {
						page = page + 1;
						getData(page);
					}
				} else {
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

	class GridviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The grid has one cell for each loaded item; getItem and getItemId are placeholders,
			// and onItemClick reads the list directly.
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
			ViewHolder holder;
			// A recycled cell keeps its ViewHolder as its tag, so the child views are looked up
			// only once per cell.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_gridview_homepage, null);
				holder.tv_shop_title = (TextView) convertView
						.findViewById(R.id.tv_shop_title);
				holder.tv_shop_price = (TextView) convertView
						.findViewById(R.id.tv_shop_price);
				holder.tv_shop_sales = (TextView) convertView
						.findViewById(R.id.tv_shop_sales);
				holder.img_shop_image = (ImageView) convertView
						.findViewById(R.id.img_shop_image);
				holder.img_sell_up = (ImageView) convertView
						.findViewById(R.id.img_sell_up);
				holder.iv_tmall_or_taobao = (ImageView) convertView.findViewById(R.id.iv_tmall_or_taobao);
				// For example, a 1080-pixel screen gives a width of 1075, so images are 537 pixels
				// high.
				holder.img_shop_image.getLayoutParams().height = width / 2;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HomeShopDetail homeShopDetail = list.get(position);
			if (homeShopDetail != null) {
				// An ItemType of "1" selects the tmall badge drawable, and any other value selects
				// the taobao one.
				if (homeShopDetail.getItemType().equals("1")) {
					holder.iv_tmall_or_taobao.setBackgroundResource(R.drawable.tmall);
				} else {
					holder.iv_tmall_or_taobao.setBackgroundResource(R.drawable.taobao);
				}
				// The sold-out marker is shown only when IsSoldout is exactly "1" and is hidden
				// otherwise, so a reused cell does not keep an old marker.
				if (homeShopDetail.getIsSoldout().equals("1")) {
					holder.img_sell_up.setVisibility(View.VISIBLE);
				} else {
					holder.img_sell_up.setVisibility(View.GONE);
				}
				holder.tv_shop_title.setText(homeShopDetail.getGoodsName()); // 设置商品标题
				holder.tv_shop_price.setText("￥"
						+ homeShopDetail.getPromoPrice()); // 设置价格
				holder.tv_shop_sales.setText(homeShopDetail.getSales()
						+ "人已买");
				// While loading, and if loading fails, the default shop image configured in init
				// is shown.
				bitmapUtils.display(holder.img_shop_image,
						homeShopDetail.getImage());
			}
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_shop_title;
		TextView tv_shop_price;
		TextView tv_shop_sales;
		ImageView img_shop_image;
		ImageView img_sell_up;
		ImageView iv_tmall_or_taobao;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the footer view has no matching item
		if(position >= list.size()) {
			return;
		}
		HomeShopDetail homeShopDetail = list.get(position);

		Bundle pBundle = new Bundle();
		// The detail page receives only this URL, built from the goods id, under the key "url".
		pBundle.putString("url", "http://api.shopapp.example"
				+ "/goods/detail/gid/" + homeShopDetail.getGoodsID());
		openActivity(DetailsActivity.class, pBundle);
		
	}
}
