/*
 * Loads a paged grid of sale goods from the server and lets the user re-sort it through four tabs,
 * fetching the next page when the grid is scrolled to its end. onCreateView inflates once, then
 * runs init, findView, a connectivity check and the first page request in that order. A tab tap
 * sets one sort flag and calls decide, which restyles the tabs, empties the list and restarts at
 * page 1. getData turns the flags into an "order" parameter and appends each reply's goods to the
 * list that the adapter reads directly. The page number, loading flag, request counter and total
 * count are shared by the scroll handler and the request callbacks.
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
import com.xm.custom.GridViewWithHeaderAndFooter;
import com.xm.dao.TodayShopDetail;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.ui.DetailsActivity;
import com.xm.utils.BitmapHelp;
import com.xm.utils.ConnectionUtils;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * nonet is one overlay used for both the no-network and the empty-result message; tapping it
	 * requests the current page again.
	 */
	private View inflate, tm_tab_default, tm_tab_sales, tm_tab_discount,
			tm_tab_price, loging_progressbar, nonet;
	/**
	 * Total number of goods as the server reports it, kept as text; it stays null until the first
	 * successful reply.
	 */
	private String count;
	/**
	 * After any tab tap, exactly one of the four sort flags is true; ispricedown holds the price
	 * direction and only matters while isprice is set.
	 */
	private boolean isdefault, issales, isdiscount, isprice, ispricedown, isloading;
	/**
	 * page is the last page requested, starting at 1; width is the screen width minus 5; isClick
	 * is the last tab tapped (0 default, 1 sales, 2 discount, 3 price); request counts getData
	 * calls.
	 */
	private int page = 1, width, isClick, request;
	private ImageView img_sales, img_discount, img_price;
	private GridViewWithHeaderAndFooter gv_today_ad;
	private GridviewAdapter adapter;
	private BaseApplication ac;
	private BitmapUtils bitmapUtils;
	private TextView tv_noner;
	private View footerView;
	private ArrayList<TodayShopDetail> list = new ArrayList<TodayShopDetail>();

	public static BaseFragment newInstance(int index) {
		BaseFragment fragment = new TodayFragment();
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
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_today, null);
			// init runs first because findView hands bitmapUtils to the scroll listener and the
			// request callbacks use ac.
			init();
			findView();
			// This only shows the no-network overlay; the first request is still sent, and a
			// successful reply hides the overlay again.
			isWork();
			getData(page);
		} else {
			ViewGroup parent = (ViewGroup) inflate.getParent();
			if (parent != null) {
				parent.removeView(inflate);
			}
		}

		return inflate;
	}

	private void isWork() {
		if (!ConnectionUtils.isConnected(getActivity())) {
			tv_noner.setText("网络不给力哦!");
			nonet.setVisibility(View.VISIBLE);
		}
	}

	private void findView() {

		nonet = inflate.findViewById(R.id.nonet);
		nonet.setOnClickListener(this);
		tv_noner = (TextView) inflate.findViewById(R.id.tv_noner);

		tm_tab_default = inflate.findViewById(R.id.tm_tab_default);
		tm_tab_sales = inflate.findViewById(R.id.tm_tab_sales);
		tm_tab_discount = inflate.findViewById(R.id.tm_tab_discount);
		tm_tab_price = inflate.findViewById(R.id.tm_tab_price);

		img_sales = (ImageView) inflate.findViewById(R.id.img_sales);
		img_discount = (ImageView) inflate.findViewById(R.id.img_discount);
		img_price = (ImageView) inflate.findViewById(R.id.img_price);

		loging_progressbar = inflate.findViewById(R.id.loging_progressbar);
		gv_today_ad = (GridViewWithHeaderAndFooter) inflate
				.findViewById(R.id.gv_today_ad);
		gv_today_ad.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_list_no_connect, null);
		gv_today_ad.addFooterView(footerView);
		adapter = new GridviewAdapter();
		gv_today_ad.setAdapter(adapter);
		tm_tab_default.setOnClickListener(this);
		tm_tab_sales.setOnClickListener(this);
		tm_tab_discount.setOnClickListener(this);
		tm_tab_price.setOnClickListener(this);
		gv_today_ad.setOnScrollListener(this);
		gv_today_ad.setOnItemClickListener(this);
	}

	private void init() {
		ac = (BaseApplication) getActivity().getApplication();
		// Example: a screen width of 1080 gives 1075, so each item image is 537 tall, since
		// getView uses width / 2 with integer division.
		width = AppInfomation.getScreenWidth(ac) - 5;
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default_shop);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default_shop);
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha; one
		// placeholder serves for both loading and failure.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	private void decide() {
		if (isdefault) {
			tm_tab_default.setBackgroundResource(R.drawable.underline);
		} else {
			tm_tab_default.setBackgroundResource(R.drawable.nowhite);
		}
		if (issales) {
			tm_tab_sales.setBackgroundResource(R.drawable.underline);
			img_sales.setImageResource(R.drawable.img_down_selected);
		} else {
			tm_tab_sales.setBackgroundResource(R.drawable.nowhite);
			img_sales.setImageResource(R.drawable.img_down_nomal);
		}
		if (isdiscount) {
			tm_tab_discount.setBackgroundResource(R.drawable.underline);
			img_discount.setImageResource(R.drawable.img_down_selected);
		} else {
			tm_tab_discount.setBackgroundResource(R.drawable.nowhite);
			img_discount.setImageResource(R.drawable.img_down_nomal);
		}
		// Each call while price is selected flips the direction, so successive price taps
		// alternate: the first sets ispricedown true (order "3"), the second false (order "2"),
		// the third true again. Leaving the price tab resets it to false, so coming back starts at
		// "3".
		if (isprice) {
			ispricedown = !ispricedown;
			tm_tab_price.setBackgroundResource(R.drawable.underline);
			if (ispricedown) {
				img_price.setImageResource(R.drawable.down_click);
			} else {
				img_price.setImageResource(R.drawable.top_click);
			}

		} else {
			ispricedown = false;
			img_price.setImageResource(R.drawable.nornal_click);
			tm_tab_price.setBackgroundResource(R.drawable.nowhite);
		}
		// The list is emptied before the request so page 1 in the new order does not mix with rows
		// from the old order.
		if (list.size() != 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}

		page = 1;
		getData(page);
	}

	private void getData(final int page) {
		isloading = true;
		// only the newest request is shown: an older one's reply (another sort order) is dropped
		final int current = ++request;
		RequestParams params = new RequestParams();
		// The flags map to order codes 9, 1, 6, and 3 or 2 for price down or up; with no flag set,
		// as before any tab tap, no order parameter is sent.
		if (isdefault) {
			params.addQueryStringParameter("order", "9");
		}
		if (issales) {
			params.addQueryStringParameter("order", "1");
		}
		if (isdiscount) {
			params.addQueryStringParameter("order", "6");
		}
		if (isprice) {
			if (ispricedown) {
				params.addQueryStringParameter("order", "3");
			} else {
				params.addQueryStringParameter("order", "2");
			}
		}
		params.addQueryStringParameter("page", page + "");
		HttpUtil.getInstance().sendGET(
				"http://appapi.shop.example/index/GetGoods.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A reply from an older call also leaves isloading set, since the newer
						// request is still in flight.
						if (current != request) {
							return;
						}
						isloading = false;
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							// A reply whose status is not 1 only clears isloading; the progress
							// bar and list stay as they were, and a JSON error has the same
							// effect. Fields missing from an item become empty strings.
							if (JSONUtils.getInt(object, "status", 0) == 1) {
								count = JSONUtils.getString(object, "count",
										"0");
								JSONArray ja_detail = object
										.getJSONArray("data");
								for (int j = 0; j < ja_detail.length(); j++) {
									TodayShopDetail tsd = new TodayShopDetail(
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"GoodsID", ""),
											JSONUtils.getString(ja_detail
													.getJSONObject(j),
													"GoodsName", ""),
											JSONUtils.getString(ja_detail
													.getJSONObject(j), "Image",
													""),
											JSONUtils.getString(ja_detail
													.getJSONObject(j),
													"PromoPrice", ""),
											JSONUtils.getString(ja_detail
													.getJSONObject(j), "Sales",
													""),
											JSONUtils.getString(ja_detail
													.getJSONObject(j),
													"IsSoldout", ""),
											JSONUtils.getString(ja_detail
													.getJSONObject(j),
													"ItemType", ""));
									list.add(tsd);
								}
								loging_progressbar.setVisibility(View.GONE);
								nonet.setVisibility(View.GONE);
								// A count of "0" shows the overlay again with the empty message,
								// right after it was hidden.
								if(count.equals("0")){
									tv_noner.setText("暂无商品哦!");
									nonet.setVisibility(View.VISIBLE);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (current != request) {
							return;
						}
						isloading = false;
						// the failed page is asked again on the next scroll
						if (page > 1) {
							// Example: page 3 fails, the field drops to 2, and the next scroll to
							// the end raises it back to 3. A failed page 1 stays 1.
							TodayFragment.this.page = page - 1;
						}
						loging_progressbar.setVisibility(View.GONE);
						footerView.setVisibility(View.GONE);
						Toast.makeText(ac, "请求数据失败，稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			footerView.setVisibility(View.VISIBLE);
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Example: count "45" with 20 goods loaded requests the next page; with 45 loaded,
				// the footer is hidden and the end toast shown. Before any successful reply count
				// is null, and this same end branch runs.
				if (count != null && list.size() < Integer.parseInt(count)) {
					// a page still on its way is not asked again
					if (!isloading) {
						page++;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nonet:
			getData(page);
			break;

		case R.id.tm_tab_default:
			isdefault = true;
			issales = false;
			isdiscount = false;
			isprice = false;
			// isClick starts at 0, so tapping the default tab before any other tab does not
			// reload; once another tab has been chosen, returning to default reloads with order 9.
			if(isClick != 0){
				decide();
			}
			isClick = 0;
			break;
		case R.id.tm_tab_sales:
			isdefault = false;
			issales = true;
			isdiscount = false;
			isprice = false;
			if(isClick != 1){
				decide();
			}
			isClick = 1;
			break;
		case R.id.tm_tab_discount:
			isdefault = false;
			issales = false;
			isdiscount = true;
			isprice = false;
			if(isClick != 2){
				decide();
			}
			isClick = 2;
			break;
		case R.id.tm_tab_price:
			isdefault = false;
			issales = false;
			isdiscount = false;
			isprice = true;
			// The price tab always calls decide, even when it is already selected, because each
			// tap flips the price direction.
			isClick = 3;
			decide();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("今日特卖");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("今日特卖");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the footer view has no matching item
		if(position >= list.size()) {
			return;
		}
		TodayShopDetail todayShopDetail = list.get(position);
		Bundle pBundle = new Bundle();
		// The goods id is appended to a fixed detail URL, which DetailsActivity receives in the
		// "url" extra.
		pBundle.putString("url", "http://appapi.shop.example/goods/detail/gid/"
				+ todayShopDetail.getGoodsID());
		openActivity(DetailsActivity.class, pBundle);

	}

	/**
	 * Reads the fragment's list directly, so each change to the list is followed by
	 * notifyDataSetChanged.
	 */
	class GridviewAdapter extends BaseAdapter {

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

			// New cells are inflated and their child views kept in a ViewHolder tag; recycled
			// cells reuse that holder, which is why both branches below set the badge and the
			// sold-out overlay, so no state carries over from an earlier item.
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
				holder.iv_tmall_or_taobao = (ImageView) convertView
						.findViewById(R.id.iv_tmall_or_taobao);

				holder.img_shop_image.getLayoutParams().height = width / 2;
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TodayShopDetail todayShopDetail = list.get(position);
			if (todayShopDetail != null) {
				
				// ItemType "1" picks one badge drawable, and any other value, "" included, picks
				// the other; IsSoldout "1" shows the sold-out overlay.
				if(todayShopDetail.getItemType().equals("1")){
					holder.iv_tmall_or_taobao.setBackgroundResource(R.drawable.tmall);
				}else{
					holder.iv_tmall_or_taobao.setBackgroundResource(R.drawable.taobao);
				}
				if (todayShopDetail.getIsSoldout().equals("1")) {
					holder.img_sell_up.setVisibility(View.VISIBLE);
				} else {
					holder.img_sell_up.setVisibility(View.GONE);
				}
				holder.tv_shop_title.setText(todayShopDetail.getGoodsName());
				holder.tv_shop_price.setText("￥"
						+ todayShopDetail.getPromoPrice());
				holder.tv_shop_sales.setText(todayShopDetail.getSales() + "人已买");
				bitmapUtils.display(holder.img_shop_image,
						todayShopDetail.getImage());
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
}
