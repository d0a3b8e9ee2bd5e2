package com.xm.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: the screen finds its views in findViewById() and sets itself up in
 * initView(), in the order its onCreate needs.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Subclasses run this and initView in the order their onCreate needs; see each screen for
	 * which must come first.
	 */
	protected abstract void findViewById();

	protected abstract void initView();

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * Starts pClass with an explicit intent; a null bundle adds no extras, otherwise every key in
	 * the bundle is put on the intent.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
}
