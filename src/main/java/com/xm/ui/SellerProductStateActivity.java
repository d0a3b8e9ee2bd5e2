/*
 * Lists the products a seller has signed up in one state, loads them a page at a time from a
 * remote JSON endpoint and, in state 0, lets the seller cancel an entry. initView must run before
 * findViewById, because findViewById reads the state code and the image loader that initView sets.
 * getData fills myDataArray and advances page. onScroll calls getData again when the list bottom
 * is reached and fewer items are held than the server's total. The adapter records each cancel
 * button's row in hashMap so onClick can find the product, and a successful cancel removes that
 * product and lowers total.
 */
package com.xm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huz.alert.HuzAlertDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.message.PushAgent;
import com.xm.base.BaseActivity;
import com.xm.dao.productDetail;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.utils.BitmapHelp;
import com.xm.utils.ConnectionUtils;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;
import com.xm.utils.XSharedPreferencesUtils;
import com.xm.utils.XTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品状态
 * 
 */
public class SellerProductStateActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private ArrayList<productDetail> myDataArray = new ArrayList<productDetail>();
	private BaseApplication application;
	private BitmapUtils bitmapUtils;
	private View naviView;
	/**
	 * State code from the "type" extra, 0 to 5. It picks the title, is sent as the "label" query
	 * parameter, and decides which row widgets show.
	 */
	private int inputType;
	private ListView myListArray;
	/**
	 * Next page to request. It starts at 1 and rises by one only after a successful load, so a
	 * page that fails is asked for again.
	 */
	private int page = 1;
	/**
	 * Item count reported by the server. It is compared with myDataArray.size() to decide whether
	 * more pages exist.
	 */
	private int total;
	private View footerView;
	/**
	 * Maps each cancel button to the row it currently shows. getView rewrites the entry whenever a
	 * recycled button is bound to a new position.
	 */
	private HashMap<View, Integer> hashMap = new HashMap<View, Integer>();
	/**
	 * Keeps scroll events that fire while a request is pending from starting a second getData
	 * request.
	 */
	private boolean isloading = false;
	private ProductAdapt productAdapt;
	private HuzAlertDialog.Builder dialogBuilder;
	private View loging_progressbar;
	private TextView tv_noner;
	private View nonet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_product_state);
		PushAgent.getInstance(this).onAppStart();
		initView();
		findViewById();
		// isWork only shows the no-network panel. getData still runs, and its failure handler
		// reports the error.
		isWork();
		getData();
	}

	private void isWork() {
		if (!ConnectionUtils.isConnected(this)) {
			tv_noner.setText("网络不给力哦!");
			nonet.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void findViewById() {
		nonet = findViewById(R.id.nonet);
		tv_noner = (TextView) findViewById(R.id.tv_noner);
		loging_progressbar = findViewById(R.id.loging_progressbar);
		this.naviView = findViewById(R.id.activity_sellermanager_top);
		TextView naviTitle = (TextView) findViewById(R.id.naviTitle);
		// The titles mirror the labels SellerManagerActivity shows at the same positions. Any
		// other code leaves the title unset.
		switch (inputType) {
		case 0:
			naviTitle.setText("待审核");
			break;
		case 1:
			naviTitle.setText("审核中");
			break;
		case 2:
			naviTitle.setText("已通过");
			break;
		case 3:
			naviTitle.setText("未通过");
			break;
		case 4:
			naviTitle.setText("邮寄样品");
			break;
		case 5:
			naviTitle.setText("取消报名");
			break;
		default:
			break;
		}

		ImageView back = (ImageView) naviView.findViewById(R.id.imageBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().killActivity(
						SellerProductStateActivity.this);
			}
		});
		// The footer is inflated once and added before setAdapter. onScroll shows it while the
		// next page is fetched, and the response handlers hide it.
		this.footerView = getLayoutInflater().inflate(
				R.layout.view_list_no_connect, null);
		this.myListArray = (ListView) findViewById(R.id.sellerproductlist_view);
		this.myListArray.setOnScrollListener(new PauseOnScrollListener(
				bitmapUtils, false, true));
		this.myListArray.addFooterView(footerView);
		this.productAdapt = new ProductAdapt();
		this.myListArray.setAdapter(productAdapt);
		this.myListArray.setOnScrollListener(this);
	}

	@Override
	protected void initView() {
		this.application = (BaseApplication) getApplication();
		this.bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default_listview);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default_listview);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing, which turns on the cancel buttons.
		inputType = intent.getIntExtra("type", 0);
		dialogBuilder = new HuzAlertDialog.Builder(this);
	}

	/**
	 * Requests one page for the current state unless a request is already pending. The reply
	 * arrives asynchronously in the callback, which parses it, appends the items and refreshes the
	 * adapter.
	 */
	private void getData() {
		if (!isloading) {
			this.isloading = true;
			// Only a request for the first page replaces the list; later pages append to it.
			if (page == 1 && myDataArray.size() > 0) {
				myDataArray.clear();
			}

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("page", page + "");
			params.addQueryStringParameter("label", inputType + "");
			// The token comes from shared preferences, with an empty string passed as the default
			// when none is stored.
			params.addQueryStringParameter("Token", XSharedPreferencesUtils
					.getString(application, "token", ""));
			params.addQueryStringParameter("Platform", "Android");
			params.addQueryStringParameter("Version", AppInfomation
					.getVersionCode(application)
					+ "");
			HttpUtil.getInstance().sendGET(
					"http://appapi.babymall.example/seller/bmgoods.html", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);
								// total is read before the status check, so it is updated even
								// from an error reply.
								total = JSONUtils.getInt(json, "total", 0);
								int status = JSONUtils.getInt(json, "status", 0);
								if (status == 1) {
									// getJSONArray throws JSONException when "return" is missing,
									// so that case skips to the catch rather than reaching the
									// null check.
									JSONArray ja_detail = json
											.getJSONArray("return");
									if (ja_detail != null) {
										for (int i = 0; i < ja_detail.length(); i++) {
											// Every field is read with an empty-string default.
											// The constructor takes the fields by position in this
											// order, so reordering the keys would swap fields.
											productDetail product = new productDetail(
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"ProductID",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"Image", ""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"GoodsBmID",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"DetailUrl",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"StartTime",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"EndTime",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"IsMail",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"IsFreeShipping",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"AddTime",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"GoodsName",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"PromoPrice",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"CatName",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"Status",
																	""),
													JSONUtils
															.getString(
																	ja_detail
																			.getJSONObject(i),
																	"Excuse",
																	""));
											myDataArray.add(product);
										}
									}

									// On success every loading indicator is hidden. When total is
									// 0, the nonet panel is reused with an empty-list message.
									loging_progressbar.setVisibility(View.GONE);
									footerView.setVisibility(View.GONE);
									nonet.setVisibility(View.GONE);
									if (total == 0) {
										tv_noner.setText("暂无商品哦!");
										nonet.setVisibility(View.VISIBLE);
									}
									// page advances only after a good page, so the next scroll
									// asks for the following one.
									page++;
									isloading = false;
								} else {
									isloading = false;
									footerView.setVisibility(View.GONE);
									loging_progressbar.setVisibility(View.GONE);
									int error_code = json
											.getInt("error_code");
									// Error codes 406 and 408 produce no toast. Any other error
									// code shows the server's info text.
									if (error_code != 406 && error_code != 408)
										Toast.makeText(application,
												json.getString("info"), Toast.LENGTH_SHORT)
												.show();
								}

								// Runs after both branches, so a first-page clear is reflected
								// even when the reply carries an error status.
								productAdapt.notifyDataSetChanged();
							} catch (JSONException e) {

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A network failure frees the loading guard and hides the spinners but
							// leaves page unchanged, so the next scroll retries the same page.
							SellerProductStateActivity.this.isloading = false;
							footerView.setVisibility(View.GONE);
							loging_progressbar.setVisibility(View.GONE);
							Toast.makeText(application, "请求数据失败，稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sellproduct_button:
			// hashMap gets an entry only for buttons bound in state 0, the only state in which
			// they are visible. The bounds check rejects a position left stale by an earlier
			// removal.
			int pos = hashMap.get(v);
			if (pos >= 0 && pos < myDataArray.size() && inputType == 0) {
				dialogBuilder.setTitle("提示");
				dialogBuilder.setMessage("确定取消报名?");
				dialogBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Looks the product up again when the user confirms, using the
								// position captured when the dialog opened.
								productDetail product = myDataArray.get(pos);
								cancleReport(product.getGoodsBmID(), pos);
							}
						});
				dialogBuilder.setNegativeButton("取消", null);
				dialogBuilder.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a POST that cancels one sign-up by GoodsBmID. pos is the row to drop if the server
	 * agrees.
	 */
	private void cancleReport(String goods_id, final int pos) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("GoodsBmID", goods_id);
		params.addQueryStringParameter("Token", XSharedPreferencesUtils
				.getString(application, "token", ""));
		params.addQueryStringParameter("Platform", "Android");
		params.addQueryStringParameter("Version", AppInfomation
				.getVersionCode(application)
				+ "");

		HttpUtil.getInstance().sendPOST("http://appapi.babymall.example/seller/cancel.html",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							// The server's info text is shown for every parsed reply. When status
							// is not 1, a second failure toast follows it.
							Toast.makeText(application,
									JSONUtils.getString(json, "info", ""), Toast.LENGTH_SHORT)
									.show();
							int status = JSONUtils.getInt(json, "status", 0);
							if (status == 1) {
								// Removing the row and lowering total together keep size() < total
								// meaning that more pages exist. For example, with total 25 and 20
								// loaded, one cancel leaves 19 of 24, still five to fetch.
								myDataArray.remove(pos);
								total--;
								productAdapt.notifyDataSetChanged();
							} else {
								Toast.makeText(application, "取消失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(application, "取消失败,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem equals totalItemCount once the last adapter row, the footer, is on screen. For
		// example, 24 products plus the footer give 25 rows, and first 18 plus 7 visible is 25.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (lastItem == totalItemCount) {// 最后一项已可见
			View lastItemView = myListArray.getChildAt(myListArray
					.getChildCount() - 1);

			// The last child must sit flush with the list bottom, offset by the navigation bar's
			// height, so a partly shown footer does not start a load.
			if (lastItemView != null
					&& myListArray.getBottom() == lastItemView.getBottom()
							+ naviView.getHeight()) {
				footerView.setVisibility(View.VISIBLE);
				// Fetches the next page only while fewer products are held than total. Otherwise
				// it hides the footer again and reports that there is no more data.
				if (myDataArray.size() < total) {
					getData();
				} else {
					footerView.setVisibility(View.GONE);
					Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	class ProductAdapt extends BaseAdapter {

		@Override
		public int getCount() {
			return myDataArray.size();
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
			View view = convertView;
			ViewHolder holder = null;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.activety_sellerproduct, null);
				holder = new ViewHolder();
				holder.categoryText = (TextView) view
						.findViewById(R.id.sellproduct_catpraty);
				holder.idText = (TextView) view.findViewById(R.id.sellproduct_id);
				holder.nameText = (TextView) view
						.findViewById(R.id.sellproduct_name);
				holder.priceText = (TextView) view
						.findViewById(R.id.sellproduct_activeprice);
				holder.productImageView = (ImageView) view
						.findViewById(R.id.sellproduct_image);
				holder.timeText = (TextView) view
						.findViewById(R.id.sellproduct_time);
				holder.exitButton = (Button) view
						.findViewById(R.id.sellproduct_button);
				holder.excuseText = (TextView) view
						.findViewById(R.id.sellproduct_excuse);
				holder.exitButton.setOnClickListener(SellerProductStateActivity.this);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// 控制按钮显示与否
			if (inputType == 0) {
				// Cancel buttons exist only in state 0. Recording the position on every bind keeps
				// hashMap current as rows are recycled.
				holder.exitButton.setVisibility(View.VISIBLE);
				holder.exitButton.setText("取消报名");
				hashMap.put(holder.exitButton, position);
			} else {
				holder.exitButton.setVisibility(View.GONE);
			}
			productDetail product = myDataArray.get(position);
			// Reset to hidden first, because a recycled row may have shown this line. State 4 then
			// shows the IsMail and IsFreeShipping values under the courier labels, and state 3
			// shows the reviewer's Excuse.
			holder.excuseText.setVisibility(View.GONE);
			if (inputType == 4) {
				holder.excuseText.setVisibility(View.VISIBLE);
				holder.excuseText.setText("快递公司: " + product.getIsMail()
						+ "\n快递单号:" + product.getIsFreeShipping());
			} else if (inputType == 3) {
				holder.excuseText.setVisibility(View.VISIBLE);
				holder.excuseText.setText("审核人员建议: " + product.getExcuse());
			}
			holder.categoryText.setText("类 目:" + product.getCatName());
			holder.idText.setText("商品ID：" + product.getProductID());
			holder.nameText.setText(product.getGoodsName());
			holder.priceText.setText(product.getPromoPrice());
			holder.timeText
					.setText("报名时间："
							+ XTimeUtils.getStrTimeTwo(product.getAddTime()));
			// While the image loads, or if it fails, bitmapUtils shows the default image
			// configured in initView.
			bitmapUtils.display(holder.productImageView, product.getImageUrl());
			return view;
		}

	}

	class ViewHolder {
		ImageView productImageView;
		TextView categoryText;
		TextView idText;
		TextView nameText;
		TextView priceText;
		TextView timeText;
		Button exitButton;
		TextView excuseText;
	}
}
