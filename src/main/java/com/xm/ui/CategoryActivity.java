/*
 * Lists the goods of one category in a two-column grid, fetched page by page from the GetGoods
 * endpoint and fetched again from page one whenever a sort tab changes. The intent supplies the
 * query key (type), its value (typeID) and the title. getData appends each page to list, which the
 * inner adapter draws, and decide clears list and page before asking again. The request counter,
 * isloading and count tie the async replies to scroll-triggered paging. Tapping an item opens
 * DetailsActivity on that item's page.
 */
package com.xm.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.umeng.message.PushAgent;
import com.xm.base.BaseActivity;
import com.xm.custom.GridViewWithHeaderAndFooter;
import com.xm.dao.CategoryShopDetail;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.utils.BitmapHelp;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Tab ids kept in isClick, so a repeat tap on the default, sales or discount tab skips a
	 * reload.
	 */
	private static final int MAMIJIE = 0;
	private static final int SALES = 1;
	private static final int DISCOUNT = 2;
	private static final int PRICE = 3;
	private View tm_tab_default;
	private View tm_tab_sales;
	private View tm_tab_discount;
	private View tm_tab_price;
	private ImageView img_sales;
	private ImageView img_discount;
	private ImageView img_price;
	/**
	 * onClick sets one of these four to true and the rest to false; getData turns the one set into
	 * the "order" parameter, and with none set, as on the first load, no order is sent.
	 */
	private boolean isdefault;
	private boolean issales;
	private boolean isdiscount;
	private boolean isprice;
	/**
	 * Direction of the price sort: true means high-to-low (order 3), false low-to-high (order 2);
	 * only decide changes it.
	 */
	private boolean ispricedown;
	private GridViewWithHeaderAndFooter gv_category_ad;
	/**
	 * Used as the query key name for typeID, and compared with "bid" in getView to decide whether
	 * start times are checked.
	 */
	private String type;
	private String typeID;
	private String name;
	private BaseApplication ac;
	private ArrayList<CategoryShopDetail> list = new ArrayList<CategoryShopDetail>();
	/**
	 * 1-based page of the latest request; onScrollStateChanged raises it, decide resets it to 1
	 * and onFailure steps it back.
	 */
	private int page = 1;
	private GridviewAdapter adapter;
	private View footerView;
	/**
	 * Total item count from the server, kept as a string; null until the first successful reply,
	 * which onScrollStateChanged treats as no more data.
	 */
	private String count;
	private int width;
	private BitmapUtils bitmapUtils;
	private View loging_progressbar;
	/**
	 * Starts at 0, equal to MAMIJIE, so a first tap on the default tab sets isdefault without
	 * reloading; later pages then carry order 9.
	 */
	private int isClick;
	/**
	 * Seconds rather than milliseconds, since it is divided by 1000; fixed once at creation and
	 * compared with each item's StartTime.
	 */
	private long currentTimeMillis;
	/**
	 * True from a request's start until its reply arrives, so a second page request is not sent
	 * while one is in flight.
	 */
	private boolean isloading;
	/**
	 * Raised by each getData call; each callback keeps its own copy and gives up when a newer call
	 * has been made.
	 */
	private int request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		PushAgent.getInstance(this).onAppStart();
		initView();
		// Must follow initView, because it reads bitmapUtils and name, which initView sets.
		findViewById();
		// No sort flag is set yet, so this first request carries no order parameter.
		getData(page);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.category, menu);
		return true;
	}

	@Override
	protected void findViewById() {
		tm_tab_default = findViewById(R.id.tm_tab_default);
		tm_tab_sales = findViewById(R.id.tm_tab_sales);
		tm_tab_discount = findViewById(R.id.tm_tab_discount);
		tm_tab_price = findViewById(R.id.tm_tab_price);
		img_sales = (ImageView) findViewById(R.id.img_sales);
		img_discount = (ImageView) findViewById(R.id.img_discount);
		img_price = (ImageView) findViewById(R.id.img_price);
		loging_progressbar = findViewById(R.id.loging_progressbar);
		gv_category_ad = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_category_ad);
		// This scroll listener is replaced below by the activity itself, since a view keeps only
		// one.
		gv_category_ad.setOnScrollListener(new PauseOnScrollListener(
				bitmapUtils, false, true));
		// The footer is the grid's last row; it stays hidden until scrolling stops and is hidden
		// again when there is nothing more to load or a request fails.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.view_list_no_connect, null);
		gv_category_ad.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		adapter = new GridviewAdapter();
		gv_category_ad.setAdapter(adapter);
		tm_tab_default.setOnClickListener(this);
		tm_tab_sales.setOnClickListener(this);
		tm_tab_discount.setOnClickListener(this);
		tm_tab_price.setOnClickListener(this);
		gv_category_ad.setOnScrollListener(this);
		gv_category_ad.setOnItemClickListener(this);

		ImageView iv_top_left_choose = (ImageView) findViewById(R.id.iv_top_left_choose);
		iv_top_left_choose.setOnClickListener(this);

		TextView tv_category_title = (TextView) findViewById(R.id.tv_category_title);
		tv_category_title.setText(name);
	}

	@Override
	protected void initView() {
		ac = (BaseApplication) getApplication();
		// Two columns share the screen width less 5 pixels; each image is set to half of this
		// in getView, e.g. 720 gives 357.
		width = AppInfomation.getScreenWidth(ac) - 5;
		bitmapUtils = BitmapHelp.getBitmapUtils(ac);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default_shop);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default_shop);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		typeID = intent.getStringExtra("typeID");
		name = intent.getStringExtra("name");
		currentTimeMillis = System.currentTimeMillis() / 1000;
	}

	/**
	 * Applies the current tab flags to the tab backgrounds and arrows, then drops the loaded items
	 * and requests page 1 with the new sort.
	 */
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
		if (isprice) {
			// Each price tap flips between high-to-low (ispricedown true, order 3) and low-to-high
			// (order 2); leaving the price tab resets it so the next visit starts high-to-low.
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
		// Clearing and notifying at once empties the grid, so items from the old sort never show
		// while the new page loads.
		if (list.size() != 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		page = 1;
		getData(page);
	}

	/**
	 * 获取对应种类id的商品数据
	 * 
	 * @param page
	 */
	private void getData(final int page) {
		isloading = true;
		// only the newest request is shown: an older one's reply (another sort order) is dropped
		final int current = ++request;
		RequestParams params = new RequestParams();
		// The key is whatever the intent passed as "type", e.g. type "bid" and typeID "12" send
		// bid=12.
		params.addQueryStringParameter(type, typeID);
		if (isdefault) {
			// 默认排序
			params.addQueryStringParameter("order", "9");
		}
		if (issales) {
			// 销量从高到底
			params.addQueryStringParameter("order", "1");
		}
		if (isdiscount) {
			// 折扣从高到底
			params.addQueryStringParameter("order", "6");
		}
		if (isprice) {
			// 价格高到底
			if (ispricedown) {
				params.addQueryStringParameter("order", "3");
			} else {
				// 价格低到高
				params.addQueryStringParameter("order", "2");
			}
		}
		// Uses the parameter rather than the field, so onFailure can compare the page that was
		// actually requested.
		params.addQueryStringParameter("page", page + "");
		HttpUtil.getInstance().sendGET(
				"http://appapi.shop.example/index/GetGoods.html", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (current != request) {
							return;
						}
						isloading = false;
						JSONObject object;
						try {
							object = new JSONObject(responseInfo.result);
							// Any status other than 1 is ignored, leaving the list, count and
							// progress bar as they were.
							int status = JSONUtils.getInt(object, "status", 0);
							if (status == 1) {
								count = JSONUtils.getString(object, "count",
										"0");
								System.out.println(count);
								JSONArray ja_detail = object
										.getJSONArray("data");
								// Each element becomes one CategoryShopDetail, with "" for absent
								// fields, appended after earlier pages so the grid keeps the
								// server's order.
								for (int j = 0; j < ja_detail.length(); j++) {
									CategoryShopDetail tsd = new CategoryShopDetail(
											JSONUtils
													.getString(
															ja_detail
																	.getJSONObject(j),
															"GoodsID", ""),
											JSONUtils
													.getString(
															ja_detail
																	.getJSONObject(j),
															"GoodsName", ""),
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"Image", ""),
											JSONUtils
													.getString(
															ja_detail
																	.getJSONObject(j),
															"PromoPrice", ""),
											JSONUtils
													.getString(
															ja_detail
																	.getJSONObject(j),
															"Sales", ""),
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"IsSoldout", ""),
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"StartTime", ""),
											JSONUtils.getString(
													ja_detail.getJSONObject(j),
													"ItemType", ""));
									list.add(tsd);
								}
								loging_progressbar.setVisibility(View.GONE);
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
							// E.g. page 3 fails, so page becomes 2, and the next scroll's ++page
							// requests 3 again; a failed page 1 stays 1.
							CategoryActivity.this.page = page - 1;
						}
						loging_progressbar.setVisibility(View.GONE);
						footerView.setVisibility(View.GONE);
						Toast.makeText(ac, "请求数据失败，稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	class ViewHolder {
		TextView tv_shop_title;
		TextView tv_shop_price;
		TextView tv_shop_sales;
		ImageView img_shop_image;
		ImageView img_sell_up;
		ImageView iv_tmall_or_taobao;
	}

	/**
	 * Reads list directly; getItem returns null and getItemId 0, so onItemClick takes items from
	 * list by position.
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
			ViewHolder holder;
			// A row is inflated once and its views are cached in a holder stored as the tag;
			// recycled rows reuse that holder and only get new values.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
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
				// 设置图片的长度
				holder.img_shop_image.getLayoutParams().height = width / 2;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CategoryShopDetail categoryShopDetail = list.get(position);
			if (null != categoryShopDetail) {
				// 设置标识哪种平台的图
				if (categoryShopDetail.getItemType().equals("1")) {
					holder.iv_tmall_or_taobao
							.setBackgroundResource(R.drawable.tmall);
				} else {
					holder.iv_tmall_or_taobao
							.setBackgroundResource(R.drawable.taobao);
				}
				// 设置已经下架的图
				if (categoryShopDetail.getIsSoldout().equals("1")) {
					holder.img_sell_up.setVisibility(View.VISIBLE);
				} else {
					holder.img_sell_up.setVisibility(View.GONE);
				}
				// 如果精选里面有未开始的商品
				if (type.equals("bid")) {
					// StartTime is parsed as seconds and compared with currentTimeMillis: a future
					// start shows the not-started badge even on items not sold out, while a past
					// start resets the badge image and keeps the visibility set by IsSoldout.
					if (Long.parseLong(categoryShopDetail.getStartTime()) > currentTimeMillis) {
						holder.img_sell_up
								.setImageResource(R.drawable.img_nostart);
						holder.img_sell_up.setVisibility(View.VISIBLE);
					} else {
						holder.img_sell_up
								.setImageResource(R.drawable.img_sell_up);
					}
				}
				// 设值标题-价格-销售量
				holder.tv_shop_title.setText(categoryShopDetail.getGoodsName());
				holder.tv_shop_price.setText("￥"
						+ categoryShopDetail.getPromoPrice());
				holder.tv_shop_sales.setText(categoryShopDetail.getSales()
						+ "人已买");
				// 图片的设置
				bitmapUtils.display(holder.img_shop_image,
						categoryShopDetail.getImage());
			}

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		// Each tab case sets exactly one flag and records the tab in isClick after any reload.
		switch (v.getId()) {
		case R.id.iv_top_left_choose:
			AppManager.getInstance().killActivity(this);
			break;
		case R.id.tm_tab_default:
			isdefault = true;
			issales = false;
			isdiscount = false;
			isprice = false;
			if (isClick != MAMIJIE) {
				decide();
			}
			isClick = MAMIJIE;
			break;
		case R.id.tm_tab_sales:
			isdefault = false;
			issales = true;
			isdiscount = false;
			isprice = false;
			if (isClick != SALES) {
				decide();
			}
			isClick = SALES;
			break;
		case R.id.tm_tab_discount:
			isdefault = false;
			issales = false;
			isdiscount = true;
			isprice = false;
			if (isClick != DISCOUNT) {
				decide();
			}
			isClick = DISCOUNT;
			break;
		case R.id.tm_tab_price:
			isdefault = false;
			issales = false;
			isdiscount = false;
			isprice = true;
			// The price tab reloads on every tap, including repeats, because decide flips
			// ispricedown each time.
			isClick = PRICE;
			decide();
			break;

		default:
			break;
		}
	}

	// 监听滚动条滚动到底部时显示获取更多
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			footerView.setVisibility(View.VISIBLE);
			// Loads the next page only when the last row (the footer) is visible, fewer items
			// are held than count and no page is on its way; count is null until a first
			// successful response.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// E.g. count "45" with 40 items held loads the next page; with 45 held the footer
				// is hidden and the no-more toast shows.
				if (count != null && list.size() < Integer.parseInt(count)) {
					if (!isloading) {
						getData(++page);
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

	// 友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the Umeng page time
		// is paired.
		MobclickAgent.onPageStart("类目二级页面");
		MobclickAgent.onResume(this);
	}

	// 友盟统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("类目二级页面");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the footer view has no matching item
		if(position >= list.size()) {
			return;
		}
		CategoryShopDetail categoryShopDetail = list.get(position);
		Bundle pBundle = new Bundle();
		// The goods page URL is built from GoodsID and passed under "url", the key DetailsActivity
		// reads.
		pBundle.putString("url", "http://appapi.shop.example/goods/detail/gid/"
				+ categoryShopDetail.getGoodsID());
		openActivity(DetailsActivity.class, pBundle);
	}
}
