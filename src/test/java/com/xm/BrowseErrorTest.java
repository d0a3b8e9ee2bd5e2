/*
 * Runs the browsing tabs of MainActivity with the server stopped and, where goOffline() is called,
 * with no network, and checks how each list gives up: the FAILED toast, a hidden progress bar, the
 * offline notice, and tabs rebuilt from what an earlier run stored. It borrows own, rows and
 * scrollToEnd from BrowseTest. One test starts a new server mid-way and taps the notice to retry.
 */
package com.xm;

import static com.xm.BrowseTest.own;
import static com.xm.BrowseTest.rows;
import static com.xm.BrowseTest.scrollToEnd;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xm.mamijie.R;
import com.xm.ui.CategoryActivity;
import com.xm.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The browsing tabs with the server down or the phone offline. */
public class BrowseErrorTest extends ShopTestSupport {

	/**
	 * Toast text each list shows when its request fails.
	 */
	private static final String FAILED = "请求数据失败，稍后重试";

	@Test
	public void withTheServerDownEachListSaysSoAndStopsLoading() {
		server.stop();
		MainActivity main = startMain();
		waitUntil("home given up", () -> main.findViewById(R.id.loging_progressbar).getVisibility() == View.GONE);
		// With no reply, the tab strip holds only its first title.
		assertEquals("妈咪推荐\n", texts(main.findViewById(R.id.tabs)));
		int[] lists = { R.id.gv_today_ad, R.id.lv_brand, R.id.list_left };
		for (int tab = 1; tab <= 3; tab++) {
			// Toasts are reset per tab so each wait sees only that tab's failure, not the previous
			// one.
			ShadowToast.reset();
			showTab(main, tab);
			// The progress bar is found by walking outward from the tab's list, since each tab
			// keeps its own.
			View progress = progressOf(main.findViewById(lists[tab - 1]));
			waitUntil("tab " + tab + " given up", () -> FAILED.equals(toast()));
			assertEquals("tab " + tab, View.GONE, progress.getVisibility());
		}
	}

	@Test
	public void offlineTabsAreBuiltFromTheCacheOfAnEarlierRun() {
		MainActivity first = startMain();
		waitUntil("home", () -> first.findViewById(R.id.loging_progressbar).getVisibility() == View.GONE);
		showTab(first, 2);
		waitUntil("brands", () -> own((AbsListView) first.findViewById(R.id.lv_brand)).getCount() == 10);
		showTab(first, 3);
		waitUntil("categories", () -> own((AbsListView) first.findViewById(R.id.list_left)).getCount() == 3);

		// The first start filled tabs 2 and 3; the rest runs offline with the server stopped, so
		// whatever shows must come from that earlier run.
		goOffline();
		server.stop();
		MainActivity main = startMain();
		assertEquals("妈咪推荐\n精选特卖\n品牌团\n新品预告\n", texts(main.findViewById(R.id.tabs)));
		// The tag FragmentPagerAdapter gives the fragment of page 1 of the view pager.
		String page1 = "android:switcher:" + R.id.viewpager + ":1";
		waitUntil("a module page", () -> main.getSupportFragmentManager().findFragmentByTag(page1) != null);
		GridView module = (GridView) main.getSupportFragmentManager().findFragmentByTag(page1).getView()
				.findViewById(R.id.gv_classify_home);
		waitUntil("module goods given up", () -> progressOf(module).getVisibility() == View.GONE);
		scrollToEnd(module); // nothing loaded: no count to page by
		showTab(main, 2);
		AbsListView brands = (AbsListView) main.findViewById(R.id.lv_brand);
		assertEquals(10, own(brands).getCount());
		View brand = own(brands).getView(0, null, brands);
		assertEquals("贝乐宝\n", texts(brand));
		assertEquals("http://appapi.shop.example/img/brand1.png", ((ImageView) brand.findViewById(R.id.brand_image)).getTag());
		showTab(main, 3);
		GridView subs = (GridView) main.findViewById(R.id.grid_right);
		assertEquals("婴儿奶粉\n奶瓶奶嘴\n辅食零食\n", String.join("", rows(subs)));
		ShadowToast.reset();
		// The subcategory still opens its goods screen, whose own request then fails.
		subs.performItemClick(null, 0, 0);
		CategoryActivity goods = opened(main, CategoryActivity.class);
		waitUntil("goods given up", () -> FAILED.equals(toast()));
		assertEquals(View.GONE, goods.findViewById(R.id.loging_progressbar).getVisibility());
	}

	@Test
	public void todayOfflineNoticeRetriesOnTap() {
		goOffline();
		server.stop();
		MainActivity main = startMain();
		showTab(main, 1);
		GridView grid = (GridView) main.findViewById(R.id.gv_today_ad);
		View notice = main.findViewById(R.id.nonet);
		// The notice text is there before the request gives up; the notice itself is checked as
		// visible after the failure.
		assertEquals("网络不给力哦!", ((TextView) main.findViewById(R.id.tv_noner)).getText().toString());
		waitUntil("today given up", () -> FAILED.equals(toast()));
		assertEquals(View.VISIBLE, notice.getVisibility());
		scrollToEnd(grid); // nothing loaded: no count to page by
		// The new server is assigned to server so later steps use it; tapping the notice then
		// retries the load.
		server = ShopServer.start();
		notice.performClick();
		waitUntil("today's goods", () -> own(grid).getCount() == 10);
		assertEquals(View.GONE, notice.getVisibility());
	}

	/**
	 * Walks from the view up through its parents to the first one, or the view itself, that
	 * contains loging_progressbar.
	 */
	private static View progressOf(View inTab) {
		View view = inTab;
		while (view.findViewById(R.id.loging_progressbar) == null) {
			view = (View) view.getParent();
		}
		return view.findViewById(R.id.loging_progressbar);
	}
}
