/*
 * Builds a page with two pagers, each with a row of dots: one for banners and one for brand grids.
 * The data comes from setList, and the pages are built from it once, on the first onCreateView. A
 * banner click opens StartAdActivity with its url and title. A brand click opens CategoryActivity
 * with type "bid" and the brand's id and name. Both pagers go through initPager. It keeps its
 * pages as prebuilt views in memory and marks the dot of the selected page.
 */
package com.xm.frament;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.xm.base.BaseFragment;
import com.xm.dao.BannerDetail;
import com.xm.dao.BrandCount;
import com.xm.mamijie.R;
import com.xm.ui.CategoryActivity;
import com.xm.ui.StartAdActivity;
import com.xm.utils.BitmapHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页"妈咪推荐":广告轮播 + 品牌分页(每页12个)
 */
public class HomeClassifyFragment extends BaseFragment {
	private View inflate;
	private ArrayList<BannerDetail> bannerList = new ArrayList<BannerDetail>();
	/**
	 * One inner list per brand page, each shown as one grid. The caller of setList splits the
	 * brands into pages.
	 */
	private List<List<BrandCount>> brandPages = new ArrayList<List<BrandCount>>();
	private BitmapUtils bitmapUtils;

	public HomeClassifyFragment() {
	}

	/**
	 * Call this before the first onCreateView. The lists are read only while the view is first
	 * built, so a later call does not change pages already shown.
	 */
	public void setList(ArrayList<BannerDetail> bannerList, List<List<BrandCount>> brandPages) {
		this.bannerList = bannerList;
		this.brandPages = brandPages;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and kept. When onCreateView runs again, for example when the page
		// is shown again, the kept view is first removed from its old parent, because a view with
		// a parent cannot be added to another one.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_home_classify, null);
			bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
			// Loading and failed images are the same placeholder. RGB_565 uses 2 bytes per pixel
			// instead of 4 for ARGB_8888.
			bitmapUtils.configDefaultLoadingImage(R.drawable.img_default_shop);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default_shop);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			initBanner();
			initBrand(inflater);
		} else {
			ViewGroup parent = (ViewGroup) inflate.getParent();
			if (parent != null) {
				parent.removeView(inflate);
			}
		}
		return inflate;
	}

	/**
	 * 广告页:点击打开活动页面
	 */
	private void initBanner() {
		ArrayList<View> views = new ArrayList<View>();
		// One full-size image per banner. An empty list gives a pager with no pages and no dots.
		for (int i = 0; i < bannerList.size(); i++) {
			final BannerDetail detail = bannerList.get(i);
			ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			bitmapUtils.display(iv, detail.getImage());
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("url", detail.getUrl());
					bundle.putString("title", detail.getTitle());
					openActivity(StartAdActivity.class, bundle);
				}
			});
			views.add(iv);
		}
		initPager((ViewPager) inflate.findViewById(R.id.adv_pager), views,
				(LinearLayout) inflate.findViewById(R.id.viewGroup));
	}

	/**
	 * 品牌页:每页一个4列的GridView,点击打开该品牌的商品列表
	 */
	private void initBrand(LayoutInflater inflater) {
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < brandPages.size(); i++) {
			final List<BrandCount> brands = brandPages.get(i);
			GridView gv_all_home = (GridView) inflater.inflate(R.layout.add_home_gridview, null);
			gv_all_home.setAdapter(new BrandAdapter(brands));
			gv_all_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes this page's own list, so it maps straight to the brand
					// shown in that cell.
					BrandCount bc = brands.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("type", "bid");
					bundle.putString("typeID", bc.getBrandID());
					bundle.putString("name", bc.getName());
					openActivity(CategoryActivity.class, bundle);
				}
			});
			views.add(gv_all_home);
		}
		initPager((ViewPager) inflate.findViewById(R.id.vp_contains), views,
				(LinearLayout) inflate.findViewById(R.id.ll_facechoose));
	}

	/**
	 * 给ViewPager设置页面和下方的圆点
	 */
	private void initPager(ViewPager pager, final ArrayList<View> views, LinearLayout dotGroup) {
		final ArrayList<ImageView> dots = new ArrayList<ImageView>();
		for (int i = 0; i < views.size(); i++) {
			ImageView dot = new ImageView(getActivity());
			// Page 0 is shown first, so its dot starts filled.
			dot.setImageResource(i == 0 ? R.drawable.solid_circle : R.drawable.empty_circle);
			dot.setPadding(5, 5, 5, 5);
			dotGroup.addView(dot);
			dots.add(dot);
		}
		pager.setAdapter(new android.support.v4.view.PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity is the
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built up front and only attached and detached here, so paging back and
				// forth never rebuilds them.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each selection resets every dot. With 3 pages, selecting page 1 leaves dots 0
				// and 2 empty and fills dot 1.
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(i == position ? R.drawable.solid_circle : R.drawable.empty_circle);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	class BrandAdapter extends BaseAdapter {
		private List<BrandCount> brands;

		BrandAdapter(List<BrandCount> brands) {
			this.brands = brands;
		}

		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its inflated layout, and only the text and image are set again
			// below.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_face, null);
			}
			BrandCount bc = brands.get(position);
			ImageView item_iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
			TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
			tv1.setText(bc.getName());
			bitmapUtils.display(item_iv_face, bc.getImgSmall());
			return convertView;
		}
	}
}
