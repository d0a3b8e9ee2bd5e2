/*
 * Keeps tab titles in the order added. The tab count comes from them, and subclasses turn a
 * position into the tab's view.
 */
package com.xm.tab;

import android.view.View;

import java.util.ArrayList;

/**
 * 标签栏的适配器:保存标签标题,由子类生成每个标签的View
 */
public abstract class TabAdapter {
	protected ArrayList<String> titles = new ArrayList<String>();

	public void add(String title) {
		titles.add(title);
	}

	public int getCount() {
		return titles.size();
	}

	public abstract View getView(int position);
}
