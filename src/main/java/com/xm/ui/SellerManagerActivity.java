/*
 * Shows a fixed menu of six sign-up states, each an icon with a label, and opens the product list
 * for the state that is tapped. onCreate wires the views first and fills the data afterwards. The
 * adapter keeps a reference to the same list, so the rows that initView adds appear when the
 * ListView lays out. A tap passes the row position as the "type" extra, which
 * SellerProductStateActivity reads to pick its title and its query.
 */
package com.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.xm.base.BaseActivity;
import com.xm.dao.sellerManagerCenter;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名
 *
 */
public class SellerManagerActivity extends BaseActivity {

	private ListView mainListView;
	/**
	 * Backing list shared by reference with SellerManageAdapter and filled once by initView.
	 */
	private ArrayList<sellerManagerCenter> mydataList = new ArrayList<sellerManagerCenter>();
	private View naviBackView;
	private BaseApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellermanager);
		PushAgent.getInstance(this).onAppStart();
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		this.application=(BaseApplication)getApplication();
		this.naviBackView=findViewById(R.id.action_bar_back);
		this.naviBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().killActivity(SellerManagerActivity.this);
			}
		});
		this.mainListView = (ListView) findViewById(R.id.sellmanager_list);
		SellerManageAdapter sellerAdapter = new SellerManageAdapter(
				mydataList);
		this.mainListView.setAdapter(sellerAdapter);
		this.mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(application, SellerProductStateActivity.class);
				// The position, 0 to 5, is the state code. Row 0 is the only state in which
				// SellerProductStateActivity shows cancel buttons.
				intent.putExtra("type",position);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initView() {
		// The two arrays are paired by index, so they must keep the same order, and iconImage must
		// be at least as long as iconName. The loop is bounded by iconName, so a shorter icon
		// array would throw ArrayIndexOutOfBoundsException. Their order also fixes the type code
		// sent on a tap.
		int[] iconImage = { R.drawable.seller_01, R.drawable.seller_02,R.drawable.seller_02,
				R.drawable.seller_03, R.drawable.seller_04,
				R.drawable.seller_05 };
		String[] iconName = { "待审核", "审核中", "已通过", "未通过", "邮寄样品", "取消报名" };

		for (int loop = 0; loop < iconName.length; loop++) {
			sellerManagerCenter myCenter = new sellerManagerCenter(
					iconImage[loop], iconName[loop]);
			this.mydataList.add(myCenter);
		}
	}

	class SellerManageAdapter extends BaseAdapter {
		private List<sellerManagerCenter> dataList;

		public SellerManageAdapter(
				List<sellerManagerCenter> lists) {
			this.dataList = lists;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; getView reads dataList directly instead of going through this.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is offered. The ViewHolder stored as
			// the tag saves the two findViewById lookups when a view is reused.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.activity_sellmanager_cell, null);
				viewHolder.iconImage = (ImageView) view.findViewById(R.id.iconImageView);
				viewHolder.iconText = (TextView) view.findViewById(R.id.iconTextView);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// A null entry leaves the recycled row showing whatever it last held.
			sellerManagerCenter sellerManager = dataList.get(position);
			if (sellerManager != null) {
				viewHolder.iconImage.setImageResource(sellerManager
						.getIconImage());
				viewHolder.iconText.setText(sellerManager.getIconName());
			}
			return view;
		}

	}

	class ViewHolder {
		ImageView iconImage;
		TextView iconText;
	}
}
