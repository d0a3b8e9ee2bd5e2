/*
 * TabAdapter that inflates R.layout.tab_indicator for each position and sets the stored title on
 * it. The layout's root must be a TextView, or the cast fails.
 */
package com.xm.tab;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xm.mamijie.R;

/**
 * 文字标签:每个标题一个TextView
 */
public class ScrollTabsAdapter extends TabAdapter {
	private Activity activity;

	public ScrollTabsAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(int position) {
		TextView tab = (TextView) activity.getLayoutInflater().inflate(R.layout.tab_indicator, null);
		tab.setText(titles.get(position));
		return tab;
	}
}
