/*
 * Horizontal tab strip kept in step with a ViewPager. setAdapter builds one tab per title in a
 * single row and sends each click to the pager. setViewPager registers the strip as the pager's
 * page listener. Both setters end in selectTab, which marks the current tab and centres it, so the
 * two may be called in either order.
 */
package com.xm.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可横向滚动的标签栏,与ViewPager联动:点标签翻页,翻页时标记当前标签并滚动到可见处
 */
public class ScrollTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private LinearLayout container;
	private ViewPager pager;

	public ScrollTabView(Context context) {
		super(context);
		init(context);
	}

	public ScrollTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(TabAdapter adapter) {
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			View tab = adapter.getView(i);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tabs built before a pager is set do nothing when clicked.
					if (pager != null) {
						pager.setCurrentItem(index);
					}
				}
			});
			container.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// With no pager yet, the first tab is marked.
		selectTab(pager == null ? 0 : pager.getCurrentItem());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any page listener already set on the pager.
		pager.setOnPageChangeListener(this);
		selectTab(pager.getCurrentItem());
	}

	/**
	 * 标记选中的标签(红字+下划线)并滚动到可见处
	 */
	private void selectTab(int position) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View tab = container.getChildAt(i);
			tab.setSelected(i == position);
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(i == position ? Color.parseColor("#FF4F7B") : Color.parseColor("#555555"));
			}
		}
		// getChildAt returns null for an index with no tab, such as when there are no tabs yet,
		// and then no scroll is done.
		final View selected = container.getChildAt(position);
		if (selected != null) {
			// The scroll is posted because tab positions and widths are known only after layout. A
			// tab at left 300 and width 100 in a 400 px strip scrolls to 300-(400-100)/2=150,
			// centring it.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
