/*
 * Lists the seller's messages page by page, each with an unread marker, image, title, HTML content
 * and time, and deletes one after a confirm dialog. onResume always reloads from page 1. Scrolling
 * to the bottom while idle asks for the next page as long as fewer items are held than the
 * server's "count". detailList, count, page and isloading are shared by the scroll listener, the
 * request callbacks and the adapter, which draws straight from detailList. A delete POSTs the
 * message ID and, on success, removes that row locally and lowers count by one.
 */
package com.xm.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.xm.dao.MessageDeatial;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 卖家端---顶部的消息横条信息
 */
public class UserMessageActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private ListView lv_seller_user_message;
	private BaseApplication ac;
	/**
	 * Empty-state panel used for both the no-network and the no-messages case; tv_noner holds its
	 * text.
	 */
	private View nonet;
	private TextView tv_noner;
	private View loging_progressbar;
	/**
	 * List footer that becomes visible whenever scrolling stops and is hidden when a reply arrives
	 * or when all items are already loaded.
	 */
	private View  footerView;
	/**
	 * Server's total message count kept as a string; it is null until the first successful reply,
	 * parsed when paging and decremented after each delete.
	 */
	private String count;
	private MessageAdapter adapter;
	private BitmapUtils bitmapUtils;
	/**
	 * Maps each row's delete button to the position it currently shows; getView rewrites the entry
	 * whenever a recycled row is rebound, so a click resolves to the row on screen.
	 */
	private HashMap<View, Integer> map_delete = new HashMap<View, Integer>();
	private List<MessageDeatial> detailList=new ArrayList<MessageDeatial>();
	/**
	 * One builder reused for every delete confirm; its title, message and buttons are set again
	 * each time before show.
	 */
	private AlertDialog.Builder bd;
	/**
	 * Last page requested; raised before the request in onScrollStateChanged and lowered again in
	 * onFailure.
	 */
	private int page = 1;
	/**
	 * True while a list request is in flight; the scroll listener checks it so it does not start a
	 * second request.
	 */
	private boolean isloading;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		PushAgent.getInstance(this).onAppStart();
		// initView runs before findViewById because the scroll listener built there needs
		// bitmapUtils.
		initView();
		findViewById();
		// Only shows the offline panel; the list request is still made in onResume.
		isWork();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the field to 1 and fetches the first page, which clears the list when it arrives,
		// so returning to the screen drops any pages loaded beyond the first.
		shopData(page = 1);
	}

	/**网络不能工作时*/
	private void isWork() {
		if (!ConnectionUtils.isConnected(this)) {
			tv_noner.setText("网络不给力哦!");
			nonet.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void findViewById() {
		nonet = this.findViewById(R.id.nonet);
		tv_noner = (TextView) this.findViewById(R.id.tv_noner);
		View seller_user_message_back = this.findViewById(R.id.seller_user_message_back);
		seller_user_message_back.setOnClickListener(this);
		lv_seller_user_message = (ListView) this.findViewById(R.id.lv_seller_user_message);
		loging_progressbar = this.findViewById(R.id.loging_progressbar);
		footerView = getLayoutInflater().inflate(R.layout.view_list_no_connect, null);
		adapter = new MessageAdapter();
		// The footer is added before setAdapter, which older Android versions require.
		lv_seller_user_message.addFooterView(footerView);
		lv_seller_user_message.setAdapter(adapter);
		lv_seller_user_message.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
		// 后设置的监听会覆盖前一个
		lv_seller_user_message.setOnScrollListener(this);
	}

	@Override
	protected void initView() {
		ac = (BaseApplication) this.getApplication();
		bitmapUtils = BitmapHelp.getBitmapUtils(ac);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default_listview);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default_listview);
		// RGB_565 stores two bytes per pixel instead of four, halving list image memory at the
		// cost of transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bd = new HuzAlertDialog.Builder(this);
	}

	/**
	 *卖家端消息提醒
	 */
	private void shopData(final int page) {
		// The page parameter shadows the field; the callbacks use this final copy, so each reply
		// knows which page it answers even if the field has moved on.
		isloading = true;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("Token", XSharedPreferencesUtils.getString(ac, "token", ""));
		params.addQueryStringParameter("Platform", "Android");
		params.addQueryStringParameter("Version", AppInfomation.getVersionCode(ac)+"");
		HttpUtil.getInstance().sendGET("http://api.storefront.example/message/list.html", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isloading = false;
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (JSONUtils.getInt(object, "status", 0) == 1) {
						count = JSONUtils.getString(object, "count", "0");
						JSONArray ja_detail = object.getJSONArray("return");
						// A page-1 reply replaces the list and later pages append, so pages 1 and
						// 2 with 10 items each leave 20 entries.
						if (page == 1) {
							detailList.clear();
						}
						for (int j = 0; j < ja_detail.length(); j++) {
								// Every field falls back to an empty string when the key is
								// absent.
								MessageDeatial  detail = new MessageDeatial( 
										JSONUtils.getString(ja_detail.getJSONObject(j), "MessageID", ""),
										JSONUtils.getString(ja_detail.getJSONObject(j), "Title", ""),
										JSONUtils.getString(ja_detail.getJSONObject(j), "AddTime", ""),
										JSONUtils.getString(ja_detail.getJSONObject(j), "Content", ""),
										JSONUtils.getString(ja_detail.getJSONObject(j), "Image", ""),
										JSONUtils.getString(ja_detail.getJSONObject(j), "IsRead", ""));
							detailList.add(detail);
						}
						loging_progressbar.setVisibility(View.GONE);
						footerView.setVisibility(View.GONE);
						nonet.setVisibility(View.GONE);
						// The empty state shows only when count is exactly "0"; the adapter is
						// still refreshed so the cleared list draws nothing.
						if(count.equals("0")){
							tv_noner.setText("暂无消息记录哦!");
							nonet.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					} else {
						// On a non-1 status the spinner and footer are hidden, 406 opens the login
						// dialog and 408 reports a login elsewhere.
						loging_progressbar.setVisibility(View.GONE);
						footerView.setVisibility(View.GONE);
						if (JSONUtils.getInt(object, "error_code", 0) == 406) {
							// 用户需登录
							AppInfomation.showDialogLogin(UserMessageActivity.this);
						} else if (JSONUtils.getInt(object, "error_code", 0) == 408) {
							// 账号在其他地方登录，请重新登录
							AppInfomation.showDialogError(UserMessageActivity.this);
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isloading = false;
				// the failed page is asked again on the next scroll
				if (page > 1) {
					// Only the field is rolled back: a failed page 3 sets page to 2, so the next
					// ++page asks for 3 again, while a failed page 1 leaves it at 1.
					UserMessageActivity.this.page = page - 1;
				}
				loging_progressbar.setVisibility(View.GONE);
				Toast.makeText(ac, "请求数据失败，稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seller_user_message_back:
			AppManager.getInstance().killActivity(UserMessageActivity.this);
			break;
		case R.id.bt_message_deleted:
			// The button has an entry because getView registered it when binding its row.
			int pos_delete = map_delete.get(v);
		    showDeleteDialog(pos_delete);
		break;
		}
	}

	/**
	 * 滚到底部时加载更多
	 */@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only once scrolling stops, not on every scroll step.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			footerView.setVisibility(View.VISIBLE);
		// getCount includes the footer, so with 10 messages it returns 11 and the check needs the
		// last visible position to be 10, meaning the footer row is in view.
		if(view.getLastVisiblePosition() == view.getCount() -1){
			int totalItem = detailList.size();
			// count is null until a first successful reply
			int num = count == null ? 0 : Integer.parseInt(count);
			// For example, 20 held against a count of 35 after two pages requests page 3 unless a
			// request is already running.
			if(totalItem < num){
				if(!isloading){
					shopData(++page);
				}
			}else {// 已经加载全部数据
				// All items are held, so the footer shown above is hidden again and a toast says
				// there is no more data.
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
	
	/**
	 * Reads straight from detailList, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class MessageAdapter  extends BaseAdapter{
		@Override
		public int getCount() {
			return detailList.size();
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
			// New rows inflate the layout and cache their children in a ViewHolder tag, and the
			// delete click listener is attached once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_listview_seller_message, null);
				holder.view_status = convertView.findViewById(R.id.view_status);
				holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
				holder.bt_message_deleted = (ImageView)convertView.findViewById(R.id.bt_message_deleted);
				holder.img_message_image = (ImageView)convertView.findViewById(R.id.img_message_image);
				holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
				holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
				holder.bt_message_deleted.setOnClickListener(UserMessageActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Re-pointed on every bind because recycled rows move between positions.
			map_delete.put(holder.bt_message_deleted, position);
			MessageDeatial messageDeatial = detailList.get(position);
			if (messageDeatial != null) {
				holder.tv_message_time.setText(XTimeUtils.getStrTimeOne(messageDeatial.getAddTime()));
				// IsRead "0" gets the filled circle; any other value, including an empty one, gets
				// the hollow circle.
				if("0".equals(messageDeatial.getIsRead())){
					holder.view_status.setBackgroundResource(R.drawable.solid_circle);
				}else{
					holder.view_status.setBackgroundResource(R.drawable.empty_circle);
				}
				// Loaded asynchronously, with the placeholder and failure images configured in
				// initView.
				bitmapUtils.display(holder.img_message_image, messageDeatial.getImage());
				holder.tv_message_title.setText(messageDeatial.getTitle());
				// Content is parsed as HTML so its markup shows as styled text.
				holder.tv_message_content.setText(Html.fromHtml(messageDeatial.getContent()));  
			}
			return convertView;
		}
	
	}
	
	/**
	 * Caches a row's child views in the row's tag so rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView tv_message_time;
		TextView tv_message_title;
		TextView tv_message_content;
		View view_status;
		ImageView img_message_image;
		ImageView bt_message_deleted;
		}
	
	/**
	 *删除提醒信息
	 */
	private void postData(JSONArray nid,final int pos_delete) {
		RequestParams params = new RequestParams();
		// The array is sent as its JSON text, a bracketed list holding the one ID.
		params.addQueryStringParameter("MessageIDs", nid+"");
		params.addQueryStringParameter("Token", XSharedPreferencesUtils.getString(ac, "token", ""));
      	params.addQueryStringParameter("Platform", "Android");
		params.addQueryStringParameter("Version", AppInfomation.getVersionCode(ac)+"");
		HttpUtil.getInstance().sendPOST("http://api.storefront.example/message/delete.html", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					Toast.makeText(ac, JSONUtils.getString(object, "info",""), Toast.LENGTH_SHORT).show();
					if (JSONUtils.getInt(object, "status", 0) == 1) {
						// Removes the position captured when the dialog opened and lowers count by
						// one so the paging check stays in step, e.g. 20 held of 35 becomes 19 of
						// 34.
						detailList.remove(pos_delete);
						count = (Integer.parseInt(count) - 1) + "";
						adapter.notifyDataSetChanged();
					} 
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ac, "删除失败,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Reuses the shared builder; the position is captured in the confirm listener for the delete
	 * request.
	 */
	private void showDeleteDialog(final int pos_delete) {
		bd.setTitle("提示");
		bd.setMessage("确认删除信息?");
		bd.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The message is looked up when the user confirms, not when the dialog opens.
				MessageDeatial messageDeatial = detailList.get(pos_delete);
				JSONArray jsonLongs = new JSONArray();
				try {
					// A one-element array at index 0 is the MessageIDs format the delete request
					// sends.
					jsonLongs.put(0, messageDeatial.getMessageID());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postData( jsonLongs, pos_delete);
			}
		});

		// A null listener makes cancel simply dismiss the dialog.
		bd.setNegativeButton("取消", null);
		bd.show();
	}

}
