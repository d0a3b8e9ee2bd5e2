package com.xm.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the tab pages: keeps the tab index and opens screens from the page.
 */
public class BaseFragment extends Fragment {

	private int index;

	public void setIndex(int index) {
		this.index = index;
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		// Uses the host activity as the context, so the fragment must be attached when this runs;
		// a null bundle adds no extras.
		Intent intent = new Intent(getActivity(), pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
}
