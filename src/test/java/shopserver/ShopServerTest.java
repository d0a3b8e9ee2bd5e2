package shopserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each kind of request the app makes, answered by the shop server stand-in from the seeded data. */
public class ShopServerTest {

	private static ShopServer server;

	@BeforeClass
	public static void up() {
		server = ShopServer.start();
	}

	@Before
	public void seeded() {
		server.reset();
	}

	/** {status line "code content-type", body, raw bytes} of a request; params are name, value pairs. */
	private static Object[] call(String method, String url, String... params) throws IOException {
		StringBuilder u = new StringBuilder(url.startsWith("http") ? url : "http://appapi.shop.example" + url);
		for (int i = 0; i < params.length; i += 2)
			u.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(u.toString()).openConnection();
		c.setRequestMethod(method);
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			byte[] raw = in.readAllBytes();
			return new Object[] { c.getResponseCode() + " " + c.getContentType(), new String(raw, UTF_8), raw };
		}
	}

	private static JsonObject json(String method, String url, String... params) throws IOException {
		Object[] r = call(method, url, params);
		assertEquals("200 application/json; charset=utf-8", r[0]);
		return JsonParser.parseString((String) r[1]).getAsJsonObject();
	}

	private static String login(String name, String password) throws IOException {
		JsonObject o = json("POST", "http://api.storefront.example/user/login.html", "UserName", name, "Password", password);
		assertEquals("登录成功", o.get("info").getAsString());
		return o.getAsJsonObject("return").get("token").getAsString();
	}

	private static String field(JsonArray a, int i, String name) {
		return a.get(i).getAsJsonObject().get(name).getAsString();
	}

	/** The named field of every item, as numbers. */
	private static double[] values(JsonArray a, String name) {
		double[] v = new double[a.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = Double.parseDouble(field(a, i, name));
		return v;
	}

	/** sign 1: ascending, -1: descending. */
	private static void assertSorted(double[] v, int sign) {
		for (int i = 1; i < v.length; i++)
			assertTrue(Arrays.toString(v), sign * (v[i] - v[i - 1]) >= 0);
	}

	@Test
	public void goodsAreFilteredOrderedAndPaged() throws IOException {
		JsonObject brand = json("GET", "/index/GetGoods.html", "page", "1", "bid", "1");
		assertTrue(brand.get("count").getAsJsonPrimitive().isString());
		assertEquals("12", brand.get("count").getAsString());
		JsonArray all = brand.getAsJsonArray("data");
		all.addAll(json("GET", "/index/GetGoods.html", "page", "2", "bid", "1").getAsJsonArray("data"));
		assertEquals(12, all.size());
		assertEquals(0, json("GET", "/index/GetGoods.html", "page", "3", "bid", "1").getAsJsonArray("data").size());
		boolean soldout = false, later = false;
		for (JsonElement e : all) {
			soldout |= e.getAsJsonObject().get("IsSoldout").getAsString().equals("1");
			later |= e.getAsJsonObject().get("StartTime").getAsLong() > System.currentTimeMillis() / 1000;
		}
		assertTrue(soldout && later);
		// a top category holds its subcategories' goods
		assertEquals("19", json("GET", "/index/GetGoods.html", "page", "1", "cid", "1").get("count").getAsString());
		assertEquals("12", json("GET", "/index/GetGoods.html", "page", "1", "cid", "101").get("count").getAsString());
		assertEquals("14", json("GET", "/index/GetGoods.html", "page", "1", "mid", "3").get("count").getAsString());
		assertEquals("40", json("GET", "/index/GetGoods.html", "page", "1", "order", "9").get("count").getAsString());
		assertSorted(values(json("GET", "/index/GetGoods.html", "page", "1", "order", "1").getAsJsonArray("data"), "Sales"), -1);
		assertSorted(values(json("GET", "/index/GetGoods.html", "page", "2", "cid", "1", "order", "2").getAsJsonArray("data"), "PromoPrice"), 1);
		assertSorted(values(json("GET", "/index/GetGoods.html", "page", "1", "mid", "1", "order", "3").getAsJsonArray("data"), "PromoPrice"), -1);
		// the biggest discount: 19.90 of 39.00
		assertEquals("1012", field(json("GET", "/index/GetGoods.html", "page", "1", "order", "6").getAsJsonArray("data"), 0, "GoodsID"));
	}

	@Test
	public void homeBrandsAndCategories() throws IOException {
		JsonObject home = json("GET", "/", "platform", "Android", "version", "1");
		assertEquals("http://appapi.shop.example/activity/1.html", field(home.getAsJsonArray("banner"), 0, "Url"));
		assertEquals("精选特卖", field(home.getAsJsonArray("module"), 0, "Title"));
		assertEquals(3, home.getAsJsonArray("banner").size());
		assertEquals(14, home.getAsJsonArray("brand").size());
		JsonObject brands = json("GET", "/index/banner.html", "page", "2");
		assertTrue(brands.get("count").getAsJsonPrimitive().isNumber());
		assertEquals(14, brands.get("count").getAsInt());
		assertEquals(4, brands.getAsJsonArray("data").size());
		assertEquals("brand/logo11.png", field(brands.getAsJsonArray("data"), 0, "ImgSmall"));
		JsonArray tree = json("GET", "/index/AllCategory.html").getAsJsonArray("data");
		assertEquals(3, tree.size());
		assertEquals("婴儿奶粉", field(tree.get(0).getAsJsonObject().getAsJsonArray("data"), 0, "Title"));
	}

	@Test
	public void pagesAndImages() throws IOException {
		Object[] goods = call("GET", "http://api.shopapp.example/goods/detail/gid/1010");
		assertEquals("200 text/html; charset=utf-8", goods[0]);
		assertTrue(((String) goods[1]).contains("贝乐宝 宽口径玻璃奶瓶 240ml"));
		assertEquals("404 text/html; charset=utf-8", call("GET", "/goods/detail/gid/999")[0]);
		assertTrue(((String) call("GET", "/activity/2.html")[1]).contains("/goods/detail/gid/1021\""));
		assertTrue(((String) call("GET", "/index/search.html", "keyword", "奶瓶")[1]).contains("/goods/detail/gid/1016\""));
		assertTrue(((String) call("GET", "/index/search.html", "keyword", "<i>")[1]).contains("没有找到与“&lt;i&gt;”"));
		Object[] png = call("GET", "http://file.shop.example/brand/logo3.png");
		assertEquals("200 image/png", png[0]);
		assertEquals("\u0089PNG", new String(Arrays.copyOf((byte[]) png[2], 4), ISO_8859_1));
		assertTrue(((String) call("GET", "/no/such/path")[0]).startsWith("404"));
	}

	@Test
	public void signInReplacesTheToken() throws IOException {
		assertEquals("用户名或密码错误", json("POST", "/user/login.html", "UserName", "mama", "Password", "x").get("info").getAsString());
		assertEquals(406, json("GET", "/message/isnew.html").get("error_code").getAsInt());
		assertEquals(406, json("GET", "/message/isnew.html", "Token", "nope").get("error_code").getAsInt());
		String first = login("mama", "mama123"), second = login("mama", "mama123");
		assertEquals(408, json("GET", "/message/isnew.html", "Token", first).get("error_code").getAsInt());
		assertEquals(1, json("GET", "/message/isnew.html", "Token", second).get("status").getAsInt());
	}

	@Test
	public void profileAndPassword() throws IOException {
		String t = login("mama", "mama123");
		String info = "http://api.storefront.example/user/info.html";
		assertEquals("修改成功", json("POST", info, "Token", t, "data", "{\"Gender\":1,\"Email\":\"new@mail.example\"}").get("info").getAsString());
		JsonObject me = json("GET", info, "Token", t, "Platform", "Android", "Version", "1").getAsJsonObject("return");
		assertEquals("mama 13800000001 new@mail.example 1", me.get("UserName").getAsString() + " " + me.get("Phone").getAsString()
				+ " " + me.get("Email").getAsString() + " " + me.get("Gender").getAsString());
		assertEquals("原密码错误", json("POST", "/user/password.html", "Token", t, "data", "{\"oldpassword\":\"x\",\"newpassword\":\"y\"}").get("info").getAsString());
		assertEquals(1, json("POST", "/user/password.html", "Token", t, "data", "{\"oldpassword\":\"mama123\",\"newpassword\":\"y\"}").get("status").getAsInt());
		assertEquals(0, json("POST", "/user/login.html", "UserName", "mama", "Password", "mama123").get("status").getAsInt());
		login("mama", "y");
	}

	@Test
	public void phoneChangeChecksTheCode() throws IOException {
		String t = login("seller2", "seller456");
		assertEquals("验证码已发送", json("POST", "/user/sendcode.html", "Phone", "13811112222").get("info").getAsString());
		String code = server.lastSmsCode("13811112222");
		assertTrue(code.matches("\\d{6}"));
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals("验证码错误", json("POST", "/user/phone.html", "Token", t, "Phone", "13811112222", "PhoneCode", wrong).get("info").getAsString());
		assertEquals("修改成功", json("POST", "/user/phone.html", "Token", t, "Phone", "13811112222", "PhoneCode", code).get("info").getAsString());
		assertEquals("验证码错误", json("POST", "/user/phone.html", "Token", t, "Phone", "13811112222", "PhoneCode", code).get("info").getAsString());
		assertEquals("13811112222", json("GET", "/user/info.html", "Token", t).getAsJsonObject("return").get("Phone").getAsString());
	}

	@Test
	public void messagesListAndDelete() throws IOException {
		String t = login("mama", "mama123");
		assertEquals(4, json("GET", "/message/isnew.html", "Token", t).get("count").getAsInt());
		JsonObject list = json("GET", "http://api.storefront.example/message/list.html", "Token", t, "page", "1");
		assertEquals("13", list.get("count").getAsString());
		assertEquals(10, list.getAsJsonArray("return").size());
		assertSorted(values(list.getAsJsonArray("return"), "AddTime"), -1);
		assertEquals(3, json("GET", "/message/list.html", "Token", t, "page", "2").getAsJsonArray("return").size());
		assertEquals("删除成功", json("POST", "/message/delete.html", "Token", t, "MessageIDs", "[\"12\",\"13\",\"14\"]").get("info").getAsString());
		assertEquals("11", json("GET", "/message/list.html", "Token", t, "page", "1").get("count").getAsString());
		assertEquals(2, json("GET", "/message/isnew.html", "Token", t).get("count").getAsInt());
		// message 14 is seller2's: not deleted by mama
		assertEquals("3", json("GET", "/message/list.html", "Token", login("seller2", "seller456"), "page", "1").get("count").getAsString());
	}

	@Test
	public void registrationsByLabelAndCancel() throws IOException {
		String t = login("mama", "mama123"), bm = "http://appapi.babymall.example/seller/bmgoods.html";
		JsonObject pending = json("GET", bm, "Token", t, "page", "1", "label", "0");
		assertEquals(12, pending.get("total").getAsInt());
		assertEquals(10, pending.getAsJsonArray("return").size());
		assertEquals(2, json("GET", bm, "Token", t, "page", "2", "label", "0").getAsJsonArray("return").size());
		JsonArray mailed = json("GET", bm, "Token", t, "page", "1", "label", "4").getAsJsonArray("return");
		assertEquals("中通快递 ZT7300112233", field(mailed, 0, "IsMail") + " " + field(mailed, 0, "IsFreeShipping"));
		assertTrue(!field(json("GET", bm, "Token", t, "page", "1", "label", "3").getAsJsonArray("return"), 0, "Excuse").isEmpty());
		String id = field(pending.getAsJsonArray("return"), 0, "GoodsBmID");
		assertEquals("取消成功", json("POST", "/seller/cancel.html", "Token", t, "GoodsBmID", id).get("info").getAsString());
		assertEquals(0, json("POST", "/seller/cancel.html", "Token", t, "GoodsBmID", id).get("status").getAsInt());
		assertEquals(11, json("GET", bm, "Token", t, "page", "1", "label", "0").get("total").getAsInt());
		assertEquals(id, field(json("GET", bm, "Token", t, "page", "1", "label", "5").getAsJsonArray("return"), 2, "GoodsBmID"));
		assertEquals(2, json("GET", bm, "Token", login("seller2", "seller456"), "page", "1", "label", "0").get("total").getAsInt());
	}
}
