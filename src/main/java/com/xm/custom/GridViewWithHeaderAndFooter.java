/*
 * Thin subclass of the cube-views GridViewWithHeaderAndFooter that only forwards the three
 * standard view constructors, so layouts can name it under this package.
 */
package com.xm.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可添加头部和底部的GridView
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
