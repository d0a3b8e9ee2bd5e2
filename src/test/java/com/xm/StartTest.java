package com.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.xm.mamijie.R;
import com.xm.ui.MainActivity;

import org.junit.Test;

public class StartTest extends ShopTestSupport {

	@Test
	public void startShowsHomeAndEachRadioButtonBringsItsTab() {
		final MainActivity main = startMain();
		waitUntil("home loaded", () -> main.findViewById(R.id.loging_progressbar).getVisibility() == View.GONE);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		String home = texts(main.findViewById(R.id.tabs));
		assertTrue(home, home.startsWith("妈咪推荐\n"));
		int[] tabLayouts = { R.id.tv_home_seek, R.id.gv_today_ad, R.id.lv_brand, R.id.list_left, R.id.mine_login_button };
		for (int i = 1; i < 5; i++) {
			showTab(main, i);
			assertTrue("tab " + i, main.findViewById(tabLayouts[i]).isShown());
		}
		showTab(main, 0);
		assertTrue(pager.isShown());
	}
}
