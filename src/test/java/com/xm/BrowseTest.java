/*
 * Walks the browsing screens of MainActivity against the server: the home page's tabs, banners and
 * brand pages, a module tab, sharing, search, the today tab's price sort, the brand tab and a
 * brand's goods, categories and the goods page. Lists are checked through their own adapters,
 * under any header or footer wrapper, by the texts of their rows, and paging is driven by
 * scrollToEnd, which tells the scroll listener the list stopped at its end. Some tests stop and
 * restart the server mid-list to check that a failed page is asked for again, and settle lets late
 * replies arrive to show a stale one changes nothing. own, rows and scrollToEnd are shared with
 * BrowseErrorTest.
 */
package com.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.xm.mamijie.R;
import com.xm.ui.CategoryActivity;
import com.xm.ui.DetailsActivity;
import com.xm.ui.MainActivity;
import com.xm.ui.SeekActivity;
import com.xm.ui.StartAdActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

public class BrowseTest extends ShopTestSupport {

	@Test
	public void homeHasModuleTabsAndRecommendPageOpensBannerAndBrand() {
		MainActivity main = home();
		assertEquals("妈咪推荐\n精选特卖\n品牌团\n新品预告\n", texts(main.findViewById(R.id.tabs)));
		ViewPager banners = (ViewPager) main.findViewById(R.id.adv_pager);
		// The banner pager holds three pages.
		assertEquals(3, banners.getAdapter().getCount());
		ViewPager brandPages = (ViewPager) main.findViewById(R.id.vp_contains);
		assertEquals(2, brandPages.getAdapter().getCount()); // 14 brands: 12 and 2
		// Tapping the first banner opens the ad screen with its title and activity page.
		banners.getChildAt(0).performClick();
		StartAdActivity ad = opened(main, StartAdActivity.class);
		assertEquals("奶粉节 满299减50", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
		WebView web = (WebView) ad.findViewById(R.id.detail_webView);
		assertEquals("http://appapi.shop.example/activity/1.html", shadowOf(web).getLastLoadedUrl());
		// follow gives the web view two history entries, so the first back key goes back in the
		// page and only the second closes the screen.
		follow(web, "http://appapi.shop.example/goods/detail/gid/1001");
		back(ad);
		assertFalse(ad.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		back(ad);
		assertTrue(ad.isFinishing());
		GridView firstBrands = (GridView) brandPages.getChildAt(0);
		// Position 1 on the first brand page opens that brand's goods list, which then holds two
		// items.
		firstBrands.performItemClick(null, 1, 0);
		CategoryActivity goods = opened(main, CategoryActivity.class);
		assertEquals("小羊驼", ((TextView) goods.findViewById(R.id.tv_category_title)).getText().toString());
		waitUntil("the brand's goods", () -> own(grid(goods)).getCount() == 2);
	}

	@Test
	public void moduleTabShowsItsGoodsPageByPageAndOpensGoodsPage() {
		MainActivity main = home();
		// The tab strip's first child holds the tab views; child 1 is the second tab, the first
		// module.
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		strip.getChildAt(1).performClick();
		idle();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		GridView grid = (GridView) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView().findViewById(R.id.gv_classify_home);
		waitUntil("the module's goods", () -> own(grid).getCount() == 10);
		// Row texts come one view per line, so a row begins with the name, then the price line.
		assertTrue(rows(grid).get(0).startsWith("贝乐宝 1段婴儿配方奶粉 800g\n￥218.00\n"));
		// The next page fails once with the server stopped and is asked again after restart,
		// growing the count from 10 to 13.
		nextPageFailsOnce(grid);
		waitUntil("the next page", () -> own(grid).getCount() == 13);
		// No third page exists: scrolling to the end again only toasts.
		scrollToEnd(grid);
		assertEquals("没有更多数据", toast());
		tapFooter(main, grid);
		// Position 12, the last of 13 items, opens the details page whose URL is checked exactly.
		grid.performItemClick(null, 12, 0);
		DetailsActivity details = opened(main, DetailsActivity.class);
		assertEquals("http://api.shopapp.example/goods/detail/gid/1038",
				shadowOf((WebView) details.findViewById(R.id.detail_webView)).getLastLoadedUrl());
	}

	@Test
	public void shareThroughFirstPlatformToastsSuccess() {
		MainActivity main = home();
		main.findViewById(R.id.iv_top_left_classify).performClick();
		// The share popup is found as the latest PopupWindow the app showed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView platforms = (GridView) popup.getContentView().findViewById(R.id.gv_shares);
		assertEquals(6, platforms.getAdapter().getCount());
		// Sharing through platform 0 reports at once and closes the popup.
		platforms.performItemClick(null, 0, 0);
		assertEquals("分享成功", toast());
		assertFalse(popup.isShowing());
	}

	@Test
	public void searchRefusesEmptyKeywordAndShowsResultPage() {
		MainActivity main = home();
		// The search screen is opened both from tab 3's search bar and from tab 0's top-right
		// button.
		showTab(main, 3);
		main.findViewById(R.id.tv_home_seek).performClick();
		opened(main, SeekActivity.class);
		showTab(main, 0);
		main.findViewById(R.id.iv_top_right).performClick();
		SeekActivity seek = opened(main, SeekActivity.class);
		WebView web = (WebView) seek.findViewById(R.id.webView_seek);
		((EditText) seek.findViewById(R.id.et_seek)).setText("  ");
		// A blank keyword only toasts and loads nothing into the web view.
		seek.findViewById(R.id.tv_seek).performClick();
		assertEquals("请输入搜索关键字", toast());
		assertNull(shadowOf(web).getLastLoadedUrl());
		((EditText) seek.findViewById(R.id.et_seek)).setText(" 奶粉 ");
		seek.findViewById(R.id.tv_seek).performClick();
		// The keyword is trimmed and percent-encoded as UTF-8 bytes before it is put in the URL.
		assertEquals("http://appapi.shop.example/index/search.html?keyword=%E5%A5%B6%E7%B2%89",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void todayPriceTabFlipsOrderAndNextPagesKeepIt() {
		MainActivity main = startMain();
		showTab(main, 1);
		GridView grid = (GridView) main.findViewById(R.id.gv_today_ad);
		waitUntil("today's goods", () -> own(grid).getCount() == 10);
		// The first tap sorts by price high to low: the first price is 288.0 and the list is in
		// descending order.
		main.findViewById(R.id.tm_tab_price).performClick();
		waitUntil("price high-low", () -> own(grid).getCount() == 10);
		List<Double> prices = prices(grid);
		assertEquals(288.0, prices.get(0), 0);
		assertTrue(prices.toString(), isSorted(prices, true));
		// A second tap flips the order to low to high.
		main.findViewById(R.id.tm_tab_price).performClick();
		waitUntil("price low-high", () -> own(grid).getCount() == 10);
		scrollToEnd(grid);
		stopsAgain(grid); // while the next page is on its way
		waitUntil("the next page", () -> own(grid).getCount() == 20);
		// settle lets any extra page reply arrive; the count staying at 20 shows the second stop
		// report asked for no further page.
		settle();
		assertEquals(20, own(grid).getCount());
		prices = prices(grid);
		// The next page keeps the ascending order, starting at 19.8.
		assertEquals(19.8, prices.get(0), 0);
		assertTrue(prices.toString(), isSorted(prices, false));
		tapFooter(main, grid);
	}

	@Test
	public void brandTabPagesBrandsAndABrandOpensItsGoods() {
		MainActivity main = startMain();
		showTab(main, 2);
		AbsListView list = (AbsListView) main.findViewById(R.id.lv_brand);
		waitUntil("brands", () -> own(list).getCount() == 10);
		// The brand list pages 10 to 14, and a further end of list only toasts.
		scrollToEnd(list);
		waitUntil("the next page", () -> own(list).getCount() == 14);
		assertTrue(rows(list).get(13).startsWith("暖阳小屋"));
		scrollToEnd(list);
		assertEquals("没有更多数据", toast());
		// Brand 0 opens its goods screen with the brand name as title.
		shadowOf(list).performItemClick(0);
		CategoryActivity goods = opened(main, CategoryActivity.class);
		assertEquals("贝乐宝", ((TextView) goods.findViewById(R.id.tv_category_title)).getText().toString());
	}

	@Test
	public void brandGoodsListMarksLaterGoodsSortsPagesAndGoesBack() {
		MainActivity main = startMain();
		showTab(main, 2);
		AbsListView brands = (AbsListView) main.findViewById(R.id.lv_brand);
		waitUntil("brands", () -> own(brands).getCount() == 10);
		shadowOf(brands).performItemClick(0);
		CategoryActivity goods = opened(main, CategoryActivity.class);
		GridView grid = grid(goods);
		waitUntil("the brand's goods", () -> own(grid).getCount() == 10);
		// Row 0 shows no mark image.
		assertEquals(View.GONE, mark(grid, 0).getVisibility());
		View row = own(grid).getView(3, null, grid); // 1004 starts in two days
		ImageView later = (ImageView) row.findViewById(R.id.img_sell_up);
		assertEquals(View.VISIBLE, later.getVisibility());
		assertEquals(R.drawable.img_nostart, shadowOf(later.getDrawable()).getCreatedFromResId());
		own(grid).getView(2, row, grid); // 1003 has started and is sold out: on the recycled row
		assertEquals(View.VISIBLE, later.getVisibility());
		assertEquals(R.drawable.img_sell_up, shadowOf(later.getDrawable()).getCreatedFromResId());
		// The discount tab is tapped and the grid moved before its reply comes in.
		goods.findViewById(R.id.tm_tab_discount).performClick();
		for (int i = 0; i < 2; i++) {
			grid.scrollListBy(grid.getHeight()); // a finger moves the grid before the reply
		}
		goods.findViewById(R.id.tm_tab_sales).performClick(); // before the discount reply, which is then stale
		waitUntil("sales high-low", () -> own(grid).getCount() == 10);
		// After settle the count is still 10 and the first row is in sales order, so the late
		// discount reply changed nothing.
		settle();
		assertEquals(10, own(grid).getCount());
		assertTrue(rows(grid).get(0).startsWith("贝乐宝 婴儿手口湿巾 80抽x3包\n￥19.90\n5400人已买"));
		// The next page fails once, then the count grows from 10 to 12.
		nextPageFailsOnce(grid);
		waitUntil("the next page", () -> own(grid).getCount() == 12);
		scrollToEnd(grid);
		assertEquals("没有更多数据", toast());
		tapFooter(goods, grid);
		// The top-left button finishes the goods screen.
		goods.findViewById(R.id.iv_top_left_choose).performClick();
		assertTrue(goods.isFinishing());
	}

	@Test
	public void categorySubcategoryOpensItsGoodsList() {
		MainActivity main = startMain();
		showTab(main, 3);
		AbsListView left = (AbsListView) main.findViewById(R.id.list_left);
		GridView right = (GridView) main.findViewById(R.id.grid_right);
		waitUntil("categories", () -> own(left).getCount() == 3);
		assertEquals("婴儿奶粉\n奶瓶奶嘴\n辅食零食\n", String.join("", rows(right)));
		shadowOf(left).performItemClick(1);
		// Choosing the second category swaps the right grid's subcategories at once, with no wait.
		assertEquals("纸尿裤\n湿巾\n洗护用品\n", String.join("", rows(right)));
		right.performItemClick(null, 0, 0);
		CategoryActivity goods = opened(main, CategoryActivity.class);
		assertEquals("纸尿裤", ((TextView) goods.findViewById(R.id.tv_category_title)).getText().toString());
		GridView grid = grid(goods);
		// The chosen subcategory's goods list holds 5 items.
		waitUntil("the category's goods", () -> own(grid).getCount() == 5);
		assertEquals(View.VISIBLE, mark(grid, 2).getVisibility()); // 1023 sold out
		assertEquals(View.GONE, mark(grid, 3).getVisibility()); // 1024 starts later: marked in brand lists only
	}

	@Test
	public void goodsPageLoadsItsUrlAndItsButtonsNavigate() {
		MainActivity main = startMain();
		showTab(main, 1);
		GridView grid = (GridView) main.findViewById(R.id.gv_today_ad);
		waitUntil("today's goods", () -> own(grid).getCount() == 10);
		grid.performItemClick(null, 1, 0);
		DetailsActivity details = opened(main, DetailsActivity.class);
		WebView web = (WebView) details.findViewById(R.id.detail_webView);
		assertEquals("http://appapi.shop.example/goods/detail/gid/1002", shadowOf(web).getLastLoadedUrl());
		// Forward with no page history only toasts.
		details.findViewById(R.id.webview_forward).performClick();
		assertEquals("已经最后一页", toast());
		details.findViewById(R.id.webview_refresh).performClick();
		// Refresh reloads the web view exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// After follow, the back key steps back in the page; the back button then finishes the
		// screen.
		follow(web, "http://appapi.shop.example/goods/detail/gid/1002#more");
		back(details);
		assertFalse(details.isFinishing());
		details.findViewById(R.id.webview_back).performClick();
		assertTrue(details.isFinishing());
	}

	private static MainActivity home() {
		MainActivity main = startMain();
		// Waits for the home page's progress bar to be gone, which these tests take as the home
		// page loaded.
		waitUntil("home loaded", () -> main.findViewById(R.id.loging_progressbar).getVisibility() == View.GONE);
		return main;
	}

	private static GridView grid(CategoryActivity goods) {
		return (GridView) goods.findViewById(R.id.gv_category_ad);
	}

	/** The page in the web view was shown and a link on it followed, so it has history. */
	private static void follow(WebView web, String link) {
		// Pushes the current URL, then the link, leaving two entries with the link on top.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(link);
	}

	/** Presses and lets go of the back key. */
	private static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The list's own adapter, under the header/footer wrapper if any. */
	static Adapter own(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		// Lists with header or footer views have their adapter wrapped, so unwrapping counts only
		// items: 10 items and a footer give 10 here.
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The texts of each row the list's own adapter makes. */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < own(list).getCount(); i++) {
			// Each row is built fresh with no recycled view, so rows off screen are read too.
			out.add(texts(own(list).getView(i, null, list)));
		}
		return out;
	}

	/** Taps the grid's footer row, which the grid lets a finger click: nothing opens. */
	private static void tapFooter(Activity screen, GridView grid) {
		// The footer takes the last numColumns positions of the wrapped adapter, so count minus
		// numColumns is its first cell: a count of 16 with 2 columns gives 14.
		int footer = grid.getCount() - grid.getNumColumns();
		// The footer is enabled, so the click reaches the item listener, which must start nothing.
		assertTrue(grid.getAdapter().isEnabled(footer));
		grid.performItemClick(null, footer, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static ImageView mark(GridView grid, int row) {
		return (ImageView) own(grid).getView(row, null, grid).findViewById(R.id.img_sell_up);
	}

	private static List<Double> prices(GridView grid) {
		List<Double> out = new ArrayList<Double>();
		for (String row : rows(grid)) {
			// Takes the second line of each row and drops its first character, the currency sign:
			// ￥218.00 gives 218.0.
			out.add(Double.valueOf(row.split("\n")[1].substring(1)));
		}
		return out;
	}

	private static boolean isSorted(List<Double> values, boolean highFirst) {
		List<Double> sorted = new ArrayList<Double>(values);
		// A null comparator sorts ascending and reverseOrder descending; equality with the
		// original means it was already in that order.
		Collections.sort(sorted, highFirst ? Collections.reverseOrder() : null);
		return sorted.equals(values);
	}

	/** The list's next page fails with the server down, then is asked again once it is back. */
	private void nextPageFailsOnce(AbsListView list) {
		// The page is asked for with the server stopped, so it fails.
		server.stop();
		scrollToEnd(list);
		waitUntil("the next page given up", () -> "请求数据失败，稍后重试".equals(toast()));
		// The started server is assigned to server so later steps and calls reach it.
		server = ShopServer.start();
		scrollToEnd(list);
	}

	/** The list stops at its end once more, with no time for a reply to come in between. */
	private static void stopsAgain(AbsListView list) {
		// Calls the listener directly, with no setSelection or idle, so no reply can be handled
		// between the two stop reports.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Lets the replies that are still on their way come in. */
	private static void settle() {
		// Calls idle every 20 ms for half a second of wall time, giving replies from other threads
		// time to be posted and handled.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Scrolls the list to its last row and stops there, as a fling to the end would. */
	static void scrollToEnd(AbsListView list) {
		// Works for grids as well as lists; setSelection reports no scroll state, so after idle
		// the listener is called by hand.
		list.setSelection(list.getCount() - 1);
		idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
