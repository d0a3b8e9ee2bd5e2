/*
 * Shows a two-pane category browser, with top-level categories in a left list and the
 * subcategories of the selected one in a right grid. The view is built once. Then the categories
 * come either from the cached response when offline, or from a network request when online. Both
 * paths parse each top category into list, and its subcategories into map under that category's
 * position. grid holds a copy of the selected entry, which the grid adapter shows. Tapping a left
 * row swaps the grid contents. Tapping a grid cell opens the category screen for that subcategory,
 * and the search field opens the search screen.
 */
package com.xm.frament;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.xm.base.BaseFragment;
import com.xm.dao.CategoryGrid;
import com.xm.dao.CategoryList;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.ui.CategoryActivity;
import com.xm.ui.SeekActivity;
import com.xm.utils.ACache;
import com.xm.utils.BitmapHelp;
import com.xm.utils.ConnectionUtils;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener,android.view.View.OnClickListener{

	private View inflate;
	private View loging_progressbar;
	private ListViewAdapter la;
	/**
	 * Top-level categories, in the order of the left list.
	 */
	private ArrayList<CategoryList> list = new ArrayList<CategoryList>();
	/**
	 * Items currently shown in the grid: a copy of the map entry for the selected left row.
	 */
	private ArrayList<CategoryGrid> grid = new ArrayList<CategoryGrid>();
	/**
	 * Subcategories keyed by the position of their parent in list, so a left-row position looks up
	 * its grid items directly.
	 */
	private HashMap<Integer, ArrayList<CategoryGrid>> map = new HashMap<Integer,ArrayList<CategoryGrid>>();
	/**
	 * Position of the selected left row. Grid taps use it to find which map entry the tapped cell
	 * came from.
	 */
	private int pos;
	private GridViewAdapter ga;
	private BaseApplication ac;
	private BitmapUtils bitmapUtils;
	private ACache aCache;
	/**
	 * Set once the first successful response has been cached, so the cache is written at most once
	 * per fragment instance.
	 */
	private boolean isCache;
	
	public static BaseFragment newInstance(int index) {
			 BaseFragment f = new CategoryFragment();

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
			if(inflate == null) {
				inflate = inflater.inflate(R.layout.fragment_category, null);
				init();
				findView();
				isConnected();
				
			}else {
				ViewGroup parent = (ViewGroup) inflate.getParent();
				if(parent != null) {
					parent.removeView(inflate);
				}
			}
			return inflate;
		}

		/**
		 * Loads from only one source. When offline it uses the cache and makes no request. When
		 * online it calls getData and never reads the cache. A missing cache leaves both panes
		 * empty with the progress bar still showing.
		 */
		private void isConnected() {
			boolean connected = ConnectionUtils.isConnected(getActivity());
			if(!connected) {
				try {
					JSONObject object = aCache.getAsJSONObject("category");
					if(object==null) {
						return;
					}
					// Both are reset before parsing, so the map keys line up with the new list
					// positions.
					list.clear();
					map.clear();
					if(JSONUtils.getInt(object, "status", 0)==1) {
						JSONArray ja_detail = object.getJSONArray("data");
						for (int j = 0; j < ja_detail.length(); j++) {
							ArrayList<CategoryGrid> add_grid = new ArrayList<CategoryGrid>();
							CategoryList cl = new CategoryList(JSONUtils.getString(ja_detail.getJSONObject(j),"CatID",""),
									JSONUtils.getString(ja_detail.getJSONObject(j),"Title",""));
							list.add(cl);
							JSONArray ja_data = ja_detail.getJSONObject(j).getJSONArray("data");
							for (int i = 0; i < ja_data.length(); i++) {
								CategoryGrid cg = new CategoryGrid(JSONUtils.getString(ja_data.getJSONObject(i),"CatID",""),
										JSONUtils.getString(ja_data.getJSONObject(i),"Title",""),
										JSONUtils.getString(ja_data.getJSONObject(i), "AppImg",""));
								add_grid.add(cg);
							}
							// The key is the loop index, which matches the category's position in
							// list.
							map.put(j, add_grid);
						}
						// The grid starts with the first category's items, matching the adapter's
						// default selection of row 0.
						grid.addAll(map.get(0));
						loging_progressbar.setVisibility(View.GONE);
						la.notifyDataSetChanged();
						ga.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
			}else {
				getData();
			}
				
		}

		private void init() {
			ac = (BaseApplication) getActivity().getApplication();
			aCache = ACache.get(getActivity(),"CategoryObject");
			bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
			bitmapUtils.configDefaultLoadingImage(R.drawable.img_category_bg);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_category_bg);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}

		private void findView() {
			TextView tv_home_seek = (TextView) inflate.findViewById(R.id.tv_home_seek);
			tv_home_seek.setOnClickListener(this);
			loging_progressbar = inflate.findViewById(R.id.loging_progressbar);
			ListView list_left = (ListView) inflate.findViewById(R.id.list_left);
			GridView grid_right = (GridView) inflate.findViewById(R.id.grid_right);
			la = new ListViewAdapter();
			ga = new GridViewAdapter();
			list_left.setAdapter(la);
			grid_right.setAdapter(ga);	
			list_left.setOnItemClickListener(this);
			grid_right.setOnItemClickListener(this);
		}
		
		/**
		 * Fetches the full category tree in one request, with no paging. It parses the tree the
		 * same way as the offline path, adds the categories to list, and fills map.
		 */
		private void getData() {
			RequestParams params = new RequestParams();
			HttpUtil.getInstance().sendGET("http://appapi.shop.example/index/AllCategory.html", params, new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						if(JSONUtils.getInt(object, "status", 0)==1) {
							if(!isCache) {
								isCache = true;
								aCache.put("category", object);
							}
							JSONArray ja_detail = object.getJSONArray("data");
							for (int j = 0; j < ja_detail.length(); j++) {
								ArrayList<CategoryGrid> add_grid = new ArrayList<CategoryGrid>();
								CategoryList cl = new CategoryList(JSONUtils.getString(ja_detail.getJSONObject(j),"CatID",""),
										JSONUtils.getString(ja_detail.getJSONObject(j),"Title",""));
								list.add(cl);
								JSONArray ja_data = ja_detail.getJSONObject(j).getJSONArray("data");
								for (int i = 0; i < ja_data.length(); i++) {
									CategoryGrid cg = new CategoryGrid(JSONUtils.getString(ja_data.getJSONObject(i),"CatID",""),
											JSONUtils.getString(ja_data.getJSONObject(i),"Title",""),
											JSONUtils.getString(ja_data.getJSONObject(i), "AppImg",""));
									add_grid.add(cg);
								}
								map.put(j, add_grid);
							}
							grid.addAll(map.get(0));
							loging_progressbar.setVisibility(View.GONE);
							la.notifyDataSetChanged();
							ga.notifyDataSetChanged();
						}
					} catch (JSONException e) {
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					loging_progressbar.setVisibility(View.GONE);
					Toast.makeText(ac, "请求数据失败，稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Both views share this listener, so adapter identity tells a left-row tap from a
				// grid-cell tap.
				if(parent.getAdapter()==la) {
					pos = position;
					grid.clear();
					la.changeSelected(position);
					// For example, tapping left row 2 highlights that row and replaces the grid's
					// contents with map.get(2).
					grid.addAll(map.get(position));
					ga.notifyDataSetChanged();
				}else {
					// The grid shows map.get(pos) in the same order, so the cell position indexes
					// that entry directly.
					CategoryGrid categoryGrid = map.get(pos).get(position);
					Bundle pBundle = new Bundle();
					pBundle.putString("type", "cid");
					pBundle.putString("name", categoryGrid.getTitle());
					pBundle.putString("typeID", categoryGrid.getCatID());
					openActivity(CategoryActivity.class,pBundle);
				}
		}

		
		
		class ListViewAdapter extends BaseAdapter {
			/**
			 * Defaults to 0, the first category, which is the one whose items are first loaded
			 * into the grid.
			 */
			int mSelect = 0; // 选中项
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
			
			/**
			 * Redraws only when the selection actually moves, so tapping the selected row again
			 * does not refresh the list.
			 */
			public void changeSelected(int positon) { // 刷新方法
				if (positon != mSelect) {
					mSelect = positon;
					notifyDataSetChanged();
				}
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;

				if (convertView == null) {
					// 使用ViewHolder优化ListView
					holder = new ViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_listview_category_left, null);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}	
				// Set on every bind because recycled rows keep the background of the row they
				// showed before.
				if (mSelect == position) {
					convertView.setBackgroundResource(R.color.white);
				} else {
					convertView.setBackgroundResource(R.color.category_list_bg);
				}
				CategoryList categoryList = list.get(position);
				holder.tv_title.setText(categoryList.getTitle());
				return convertView;
			}
		}
		class ViewHolder{
			TextView tv_title;
		}
		
		class GridViewAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return grid.size();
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
				ViewHolders holders = null;

				if (convertView == null) {
					// 使用ViewHolder优化GridView
					holders = new ViewHolders();
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_gridview_category_right, null);
					holders.tv_category_grid = (TextView) convertView.findViewById(R.id.tv_category_grid);
					holders.img_category_grid = (ImageView) convertView.findViewById(R.id.img_category_grid);
					convertView.setTag(holders);
				} else {
					holders = (ViewHolders) convertView.getTag();
				}	
				CategoryGrid categoryGrid = grid.get(position);
				holders.tv_category_grid.setText(categoryGrid.getTitle());
				// The loader shows the category placeholder image set in init while loading and
				// when loading fails.
				bitmapUtils.display(holders.img_category_grid, categoryGrid.getAppImg());
				return convertView;
			}
		}
		class ViewHolders{
			TextView tv_category_grid;
			ImageView img_category_grid;
		}

		@Override
		public void onResume() {
			super.onResume();
			// The analytics page start here pairs with the page end in onPause.
			MobclickAgent.onPageStart("类目");
		}
		
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("类目");
		}

		@Override
		public void onClick(View v) {
			// Only the search field is registered with this listener. Any other id does nothing.
			switch (v.getId()) {
			case R.id.tv_home_seek:
				openActivity(SeekActivity.class);
				break;
			default:
				break;
			}
		}
}
