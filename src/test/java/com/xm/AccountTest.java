/*
 * Drives the Mine tab of MainActivity under Robolectric: a signed-out start, a sign-in through
 * LoginActivity's own form, then the screens Mine opens (profile, phone change, password,
 * messages, seller lists, settings, about, feedback) and WXEntryActivity, followed by refusals and
 * lost sign-ins. The field main is set by mine() and reused by signIn, so a test that started Mine
 * first signs in on that same activity rather than on a second one. Results are read back through
 * views, toasts, dialogs and the preference keys in KEPT. The server's state is changed mid-test
 * with server.stop, server.reset and server.lastSmsCode.
 */
package com.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.xm.mamijie.R;
import com.xm.mamijie.wxapi.WXEntryActivity;
import com.xm.ui.AboutActivity;
import com.xm.ui.LoginActivity;
import com.xm.ui.MainActivity;
import com.xm.ui.ModPhoneCodeActivity;
import com.xm.ui.ModificationPasswordActivity;
import com.xm.ui.SellerManagerActivity;
import com.xm.ui.SellerProductStateActivity;
import com.xm.ui.SellerSettingActivity;
import com.xm.ui.UserInfoActivity;
import com.xm.ui.UserMessageActivity;
import com.xm.utils.XSharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Mine and what it opens, signed in through the app's own LoginActivity; then their error paths. */
public class AccountTest extends ShopTestSupport {

	/**
	 * Preference keys a sign-in stores; each must be non-empty after signing in and empty again
	 * after logging out.
	 */
	private static final String[] KEPT = { "uid", "kind", "username", "status", "token", "expired_time" };

	/**
	 * Set by mine() and kept for the test's length, so signIn and the logout test can pause and
	 * resume the same Mine screen before checking it again.
	 */
	private ActivityController<MainActivity> main;

	/** Starts the app, as a finger on the screen would (touch mode), and shows its Mine tab. */
	private MainActivity mine() {
		// Set before the activity is built, so it is created in touch mode from its first layout.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// setup() runs create, start and resume, so the activity is live before its tab is
		// switched.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		showTab(main.get(), 4);
		return main.get();
	}

	/**
	 * Types both fields and taps login, then returns at once, before any reply; each caller waits
	 * for its own outcome, either the screen finishing or a refusal toast.
	 */
	private static LoginActivity fill(LoginActivity login, String name, String password) {
		type(login, R.id.et_account, name);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	/** Signs in from Mine's login button and comes back to Mine. */
	private MainActivity signIn(String name, String password) {
		// Starts the app only when no step has yet; a test that called mine() before signing in
		// keeps that activity and its views.
		if (main == null)
			mine();
		main.get().findViewById(R.id.mine_login_button).performClick();
		LoginActivity login = fill(opened(main.get(), LoginActivity.class), name, password);
		// The wait ends when LoginActivity is finishing, which these tests take as a successful
		// sign-in.
		waitUntil("signed in", login::isFinishing);
		// Pausing and resuming Mine runs its resume path again, as returning from LoginActivity
		// would, before the caller reads its views.
		main.pause().resume();
		return main.get();
	}

	/**
	 * Missing keys read as the empty string, so a key never stored and one cleared to empty look
	 * the same to the asserts.
	 */
	private static String kept(String key) {
		return XSharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the positive button of the newest dialog, then calls idle() so work the click posted
	 * has run before the next line.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Returns false rather than failing when no dialog exists or the latest has closed, so it can
	 * sit inside a waitUntil condition.
	 */
	private static boolean dialogSays(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
	}

	/** Scrolls the list to its end and lets its scroll listener see it stop there. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
		// setSelection reports no scroll-state change, so the list's listener is told by hand that
		// scrolling stopped, which is where these lists ask for a next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static <T extends Activity> T openFromMine(MainActivity m, int entry, Class<T> screen) {
		m.findViewById(entry).performClick();
		return opened(m, screen);
	}

	private static UserInfoActivity profile(MainActivity m) {
		final UserInfoActivity info = openFromMine(m, R.id.mine_rlayout_info, UserInfoActivity.class);
		// The phone field is empty until the profile reply fills it, so a non-empty phone marks
		// the load as done.
		waitUntil("profile", () -> text(info, R.id.tv_info_phone).length() > 0);
		return info;
	}

	private static ModPhoneCodeActivity askCode(UserInfoActivity info, String phone) {
		info.findViewById(R.id.seller_rl_phone).performClick();
		ModPhoneCodeActivity mod = opened(info, ModPhoneCodeActivity.class);
		type(mod, R.id.et_phones_num, phone);
		mod.findViewById(R.id.bt_get_code).performClick();
		// The wait matches this toast text exactly; any other toast, such as a refusal, does not
		// satisfy it.
		waitUntil("code sent", () -> "验证码已发送".equals(toast()));
		return mod;
	}

	@Test
	public void signInFromMineShowsTheNameAndTheUnreadBadge() {
		final MainActivity m = mine();
		// Before sign-in Mine shows the signed-out name text and the login button.
		assertEquals("您还没有登录哦!", text(m, R.id.tv_mine_buyer_name));
		signIn("mama", "mama123");
		// The unread badge shows only after a later reply, so it is waited for rather than checked
		// at once.
		waitUntil("badge", () -> m.findViewById(R.id.icon_info).isShown());
		assertEquals("mama", text(m, R.id.tv_mine_buyer_name));
		assertFalse(m.findViewById(R.id.mine_login_button).isShown());
		// Every key in KEPT must be stored, not only the name that is shown.
		for (String key : KEPT)
			assertFalse(key, kept(key).isEmpty());
	}

	@Test
	public void theProfileSavesEmailAndGender() {
		MainActivity m = signIn("mama", "mama123");
		UserInfoActivity info = profile(m);
		assertEquals("mama", text(info, R.id.tv_info_name));
		assertEquals("13800000001", text(info, R.id.tv_info_phone));
		assertEquals("mama@mail.example", text(info, R.id.et_info_email));
		// radio_won is checked for this account before the edit, so clicking radio_man is a real
		// change to save.
		assertTrue(((RadioButton) info.findViewById(R.id.radio_won)).isChecked());
		type(info, R.id.et_info_email, "new@mail.example");
		info.findViewById(R.id.radio_man).performClick();
		info.findViewById(R.id.bt_info_sava).performClick();
		// Saving finishes the profile screen; a freshly opened one then reads the saved email and
		// gender back.
		waitUntil("saved", info::isFinishing);
		UserInfoActivity again = profile(m);
		assertEquals("new@mail.example", text(again, R.id.et_info_email));
		assertTrue(((RadioButton) again.findViewById(R.id.radio_man)).isChecked());
	}

	@Test
	public void aPhoneChangeWithTheSmsCodeComesBackToTheProfile() {
		UserInfoActivity info = profile(signIn("mama", "mama123"));
		final ModPhoneCodeActivity mod = askCode(info, "13700000007");
		// server.lastSmsCode gives the code issued to that number, so the test types the right
		// code without any message.
		type(mod, R.id.et_phones_code, server.lastSmsCode("13700000007"));
		mod.findViewById(R.id.bt_data_sava).performClick();
		waitUntil("phone changed", mod::isFinishing);
		// Robolectric does not hand a finished activity's result back by itself, so the phone
		// screen's result code and intent are passed to the profile screen by hand.
		shadowOf(info).receiveResult(mod.getIntent(), shadowOf(mod).getResultCode(), shadowOf(mod).getResultIntent());
		assertEquals("13700000007", text(info, R.id.tv_info_phone));
	}

	@Test
	public void aPasswordChangeIsRefusedWhenTheRepeatDiffersAndPostedWhenItMatches() {
		MainActivity m = signIn("mama", "mama123");
		ModificationPasswordActivity pw = openFromMine(m, R.id.mine_rlayout_fund, ModificationPasswordActivity.class);
		type(pw, R.id.et_old_pw, "mama123");
		type(pw, R.id.et_new_pw, "first1");
		type(pw, R.id.et_new_ok_pw, "other1");
		pw.findViewById(R.id.bt_seller_sava).performClick();
		// The mismatch is caught before any request: the toast is already there when the click
		// returns.
		assertEquals("两次输入的新密码不一致", toast());
		type(pw, R.id.et_new_ok_pw, "first1");
		pw.findViewById(R.id.bt_seller_sava).performClick();
		// the server still held the old password: nothing was posted before
		waitUntil("changed", pw::isFinishing);
		// The same toast call reads the latest toast, now the success text.
		assertEquals("修改成功", toast());
	}

	@Test
	public void messagesPageOnScrollAndOneDeletedAfterTheConfirmIsGoneFromTheServer() {
		MainActivity m = signIn("mama", "mama123");
		// The click only starts UserMessageActivity; the test builds it from that started intent
		// so it holds a controller and can drive its lifecycle.
		m.findViewById(R.id.mine_rlayout_password).performClick();
		ActivityController<UserMessageActivity> msg = Robolectric.buildActivity(UserMessageActivity.class,
				shadowOf(m).getNextStartedActivity()).setup();
		final ListView list = (ListView) msg.get().findViewById(R.id.lv_seller_user_message);
		// The first page counts 11 rows and the next page adds 3, giving 14.
		waitUntil("first page", () -> list.getCount() == 11);
		scrollToEnd(list);
		waitUntil("second page", () -> list.getCount() == 14);
		msg.pause().stop().restart().start().resume(); // left for another app and back: page 1 once
		waitUntil("first page again", () -> list.getCount() == 11);
		scrollToEnd(list);
		waitUntil("second page again", () -> list.getCount() == 14);
		// Back at the top, child 0 is the newest message's row, whose status view uses the
		// solid_circle drawable.
		list.setSelection(0);
		idle();
		View newest = list.getChildAt(0);
		assertEquals("您收到一条新回复", ((TextView) newest.findViewById(R.id.tv_message_title)).getText().toString());
		assertEquals(R.drawable.solid_circle,
				shadowOf(newest.findViewById(R.id.view_status).getBackground()).getCreatedFromResId());
		newest.findViewById(R.id.bt_message_deleted).performClick();
		confirm();
		// The delete runs only after the confirm, and the count drops by one, from 14 to 13.
		waitUntil("deleted", () -> list.getCount() == 13);
		// A newly opened message screen asks the server again, so the title missing from it shows
		// the delete reached the server.
		final UserMessageActivity again = openFromMine(m, R.id.mine_rlayout_password, UserMessageActivity.class);
		waitUntil("reloaded", () -> !again.findViewById(R.id.loging_progressbar).isShown());
		assertFalse(texts(again.findViewById(R.id.lv_seller_user_message)).contains("您收到一条新回复"));
		// With the server stopped, the load fails and the list stays empty.
		server.stop();
		UserMessageActivity down = openFromMine(m, R.id.mine_rlayout_password, UserMessageActivity.class);
		waitUntil("given up", () -> "请求数据失败，稍后重试".equals(toast()));
		scrollToEnd((ListView) down.findViewById(R.id.lv_seller_user_message)); // nothing loaded: no count to page by
		assertEquals("没有更多数据", toast());
	}

	@Test
	public void theSellerCentreOpensItsSixListsWithTheirTitlesAndPagesOnScroll() {
		SellerManagerActivity centre = openFromMine(signIn("mama", "mama123"), R.id.mine_rlayout_integral,
				SellerManagerActivity.class);
		// Titles in the order of the seller list's six items, checked by index against each opened
		// state screen.
		String[] titles = { "待审核", "审核中", "已通过", "未通过", "邮寄样品", "取消报名" };
		for (int i = 0; i < 6; i++) {
			shadowOf((ListView) centre.findViewById(R.id.sellmanager_list)).performItemClick(i);
			SellerProductStateActivity state = opened(centre, SellerProductStateActivity.class);
			assertEquals(titles[i], text(state, R.id.naviTitle));
			final ListView list = (ListView) state.findViewById(R.id.sellerproductlist_view);
			// The first list holds 10 items on its first page and the others 2; getCount is one
			// more, so the wait is for rows + 1.
			final int rows = i == 0 ? 10 : 2;
			waitUntil(titles[i], () -> list.getCount() == rows + 1);
			if (i == 0) {
				scrollToEnd(list);
				// Only the first list has a second page: 11 grows to 13.
				waitUntil("second page", () -> list.getCount() == 13);
			}
		}
	}

	@Test
	public void aPendingRegistrationCancelledAfterTheConfirmShowsUnderCancelled() {
		SellerManagerActivity centre = openFromMine(signIn("seller2", "seller456"), R.id.mine_rlayout_integral,
				SellerManagerActivity.class);
		ListView lists = (ListView) centre.findViewById(R.id.sellmanager_list);
		shadowOf(lists).performItemClick(0);
		final ListView pending = (ListView) opened(centre, SellerProductStateActivity.class)
				.findViewById(R.id.sellerproductlist_view);
		// Counts pending items down from 2 to 0: each pass waits for left + 1 rows, then cancels
		// the first item and confirms, except on the last pass when none remain.
		for (int left = 2; left >= 0; left--) {
			final int rows = left + 1;
			waitUntil("pending", () -> pending.getCount() == rows);
			if (left > 0) {
				pending.getChildAt(0).findViewById(R.id.sellproduct_button).performClick();
				confirm();
			}
		}
		shadowOf(lists).performItemClick(0);
		final SellerProductStateActivity none = opened(centre, SellerProductStateActivity.class);
		// With nothing pending, the state screen shows the nonet view with its empty text in place
		// of rows.
		waitUntil("empty", () -> none.findViewById(R.id.nonet).isShown());
		assertEquals("暂无商品哦!", text(none, R.id.tv_noner));
		shadowOf(lists).performItemClick(5);
		final ListView cancelled = (ListView) opened(centre, SellerProductStateActivity.class)
				.findViewById(R.id.sellerproductlist_view);
		// Item 5 is the cancelled list; a count of 4 is three items plus the extra row, counted as
		// in the pending loop.
		waitUntil("cancelled ones", () -> cancelled.getCount() == 4);
	}

	@Test
	public void settingsShowTheVersionClearTheCacheCheckForUpdatesAndOpenAbout() {
		SellerSettingActivity set = openFromMine(mine(), R.id.iv_top_right_setting, SellerSettingActivity.class);
		assertEquals("v1.0", text(set, R.id.tv_current_code));
		// Each toast is read right after its click, so clearing the cache and the update check
		// both report at once.
		set.findViewById(R.id.seller_rlayout_clearcache).performClick();
		assertEquals("清除成功", toast());
		set.findViewById(R.id.seller_rlayout_update).performClick();
		assertEquals("已是最新版本", toast());
		set.findViewById(R.id.seller_rlayout_about).performClick();
		opened(set, AboutActivity.class);
	}

	@Test
	public void logOutAfterTheConfirmClearsTheKeptSignIn() {
		final MainActivity m = signIn("mama", "mama123");
		// Waiting for the badge first lets its reply arrive, so the later check that it is hidden
		// proves logout hid it and not that it was never shown.
		waitUntil("badge", () -> m.findViewById(R.id.icon_info).isShown());
		SellerSettingActivity set = openFromMine(m, R.id.iv_top_right_setting, SellerSettingActivity.class);
		set.findViewById(R.id.bt_cancel_login).performClick();
		confirm();
		// The confirm both clears the keys and finishes settings before confirm() returns.
		assertTrue(set.isFinishing());
		for (String key : KEPT)
			assertEquals(key, "", kept(key));
		// Mine is paused and resumed before its views are checked, as on coming back to it from
		// settings.
		main.pause().resume();
		assertEquals("您还没有登录哦!", text(m, R.id.tv_mine_buyer_name));
		assertTrue(m.findViewById(R.id.mine_login_button).isShown());
		assertFalse(m.findViewById(R.id.icon_info).isShown());
	}

	@Test
	public void aboutShowsItsTextWithFullWidthCharactersMadeHalfWidth() {
		SellerSettingActivity set = openFromMine(mine(), R.id.iv_top_right_setting, SellerSettingActivity.class);
		set.findViewById(R.id.seller_rlayout_about).performClick();
		String text = text(opened(set, AboutActivity.class), R.id.tv_about_one);
		assertTrue(text, text.contains("经过多年的运营,拥有雄厚的运营资本,"));
		// No full-width comma may remain anywhere in the text.
		assertFalse(text.contains("，"));
	}

	@Test
	public void theFeedbackEntryRunsTheFeedbackService() {
		mine().findViewById(R.id.mine_rlayout_feedback).performClick();
		// The feedback entry answers with a toast, checked right after the click.
		assertEquals("反馈服务不可用", toast());
	}

	@Test
	public void theWeChatCallbackIsDeclaredStartsAndCloses() throws Exception {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName());
		// The callback activity must be exported for other apps to start it; the flag is read from
		// the manifest through the package manager.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
		// Started with a bare intent, it finishes during setup.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
	}

	// ---- error paths ----

	@Test
	public void guardedEntriesSaySignInFirstWhileSignedOut() {
		MainActivity m = mine();
		int[] guarded = { R.id.mine_rlayout_info, R.id.mine_rlayout_fund, R.id.mine_rlayout_password,
				R.id.mine_rlayout_integral, R.id.iv_top_left_message };
		for (int entry : guarded)
			m.findViewById(entry).performClick();
		// One toast per entry and no activity started, so every guarded entry stops at the sign-in
		// check.
		assertEquals(guarded.length, ShadowToast.shownToastCount());
		assertEquals("请先登录", toast());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void aForgottenSignInAsksToSignInAndANewerOneElsewhereSaysSo() throws Exception {
		MainActivity m = signIn("mama", "mama123");
		server.reset(); // the server forgets every sign-in
		UserInfoActivity info = openFromMine(m, R.id.mine_rlayout_info, UserInfoActivity.class);
		// The forgotten sign-in shows as a dialog once the profile loads, and its confirm opens
		// LoginActivity from the profile screen.
		waitUntil("sign-in dialog", () -> dialogSays("您还没有登录，请先登录"));
		confirm();
		LoginActivity login = fill(opened(info, LoginActivity.class), "mama", "mama123");
		waitUntil("signed in", login::isFinishing);
		// A second login with the same account is posted from outside the app, so the app's own
		// sign-in is no longer the newest one.
		HttpURLConnection elsewhere = (HttpURLConnection) new URL(
				"http://api.storefront.example/user/login.html?UserName=mama&Password=mama123").openConnection();
		elsewhere.setRequestMethod("POST");
		assertEquals(200, elsewhere.getResponseCode());
		elsewhere.disconnect();
		// Opening the profile again now brings the signed-in-elsewhere dialog instead of the first
		// one.
		openFromMine(m, R.id.mine_rlayout_info, UserInfoActivity.class);
		waitUntil("signed in elsewhere dialog", () -> dialogSays("账号在其他地方登录，请重新登录"));
	}

	@Test
	public void aWrongPasswordOrPhoneCodeIsRefusedWithTheServersWord() {
		MainActivity m = mine();
		m.findViewById(R.id.mine_login_button).performClick();
		LoginActivity login = fill(opened(m, LoginActivity.class), "mama", "wrong");
		waitUntil("refused", () -> "用户名或密码错误".equals(toast()));
		// A refused login leaves LoginActivity open.
		assertFalse(login.isFinishing());
		final ModPhoneCodeActivity mod = askCode(profile(signIn("mama", "mama123")), "13700000007");
		// Appending a digit keeps the code from the server but makes it wrong.
		type(mod, R.id.et_phones_code, server.lastSmsCode("13700000007") + "0");
		mod.findViewById(R.id.bt_data_sava).performClick();
		waitUntil("refused", () -> "验证码错误".equals(toast()));
		assertFalse(mod.isFinishing());
	}
}
