/*
 * Stand-in for the shop's servers (appapi.shop.example, api.storefront.example, appapi.babymall.example,
 * api.shopapp.example, file.shop.example): one small HTTP server on 127.0.0.1:80 that answers every host
 * name the same way, from data seeded from stubs/seed.json (or -Dshop.seed) and held in memory. It keeps
 * nothing on disk, takes no orders or payments, and sends no SMS: phone codes are printed to its log.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;


import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {

	private static final int PAGE = 10;
	private static final String HOST = "http://appapi.shop.example";
	private static final Set<String> SIGNED_IN = new HashSet<>(Arrays.asList("/user/info.html",
			"/user/password.html", "/user/phone.html", "/message/isnew.html", "/message/list.html",
			"/message/delete.html", "/seller/bmgoods.html", "/seller/cancel.html"));
	private static ShopServer running;

	private final HttpServer http;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private Seed seed;
	private long now; // seed load time, unix seconds: the offsets in the seed count from it
	private final Map<String, String> tokenUser = new HashMap<>(); // every token issued -> uid
	private final Map<String, String> userToken = new HashMap<>(); // uid -> its latest token
	private final List<Sms> sms = new ArrayList<>();

	private ShopServer(HttpServer http) {
		this.http = http;
		reset();
		http.createContext("/", this::handle);
	}

	/** Starts the server once and returns it. */
	public static synchronized ShopServer start() {
		if (running != null)
			return running;
		try {
			running = new ShopServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
		} catch (BindException e) {
			throw new IllegalStateException("127.0.0.1:80 is held by another program; stop it first", e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		running.http.start();
		return running;
	}

	/** Runs the server alone until killed. */
	public static void main(String[] args) {
		start();
		System.out.println("Shop server stand-in listening on http://127.0.0.1:80 (seed " + seedPath()
				+ "); point appapi.shop.example, api.storefront.example, appapi.babymall.example,"
				+ " api.shopapp.example and file.shop.example at 127.0.0.1");
	}

	/** Back to the seeded data: re-reads the seed file, forgets tokens and sent codes. */
	public synchronized void reset() {
		try {
			seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(seedPath())), UTF_8), Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		now = System.currentTimeMillis() / 1000;
		tokenUser.clear();
		userToken.clear();
		sms.clear();
	}

	public void stop() {
		synchronized (ShopServer.class) {
			running = null;
		}
		http.stop(0);
	}

	/** The latest code the stand-in SMS gateway sent to the phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		Sms s = latestSms(phone);
		return s == null ? null : s.code;
	}

	private static String seedPath() {
		return System.getProperty("shop.seed", "stubs/seed.json");
	}

	// ---- HTTP ----

	private static class Reply {
		int code;
		String type;
		byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			synchronized (this) {
				r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
			}
		} catch (RuntimeException e) {
			r = json(map("status", 0, "info", "参数错误"));
			r.code = 400;
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length);
		ex.getResponseBody().write(r.body);
		ex.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		return q;
	}

	private Reply route(String method, String path, Map<String, String> q) throws IOException {
		if (path.endsWith(".png"))
			return new Reply(200, "image/png", png(path));
		if (path.startsWith("/goods/detail/gid/"))
			return goodsPage(path.substring("/goods/detail/gid/".length()));
		if (path.startsWith("/activity/") && path.endsWith(".html"))
			return activityPage(path.substring("/activity/".length(), path.length() - ".html".length()));
		switch (path) {
		case "/":
			return json(home());
		case "/index/GetGoods.html":
			return json(goods(q));
		case "/index/banner.html":
			return json(brands(q));
		case "/index/AllCategory.html":
			return json(categories());
		case "/index/search.html":
			return search(q.getOrDefault("keyword", ""));
		case "/user/login.html":
			return json(login(q.get("UserName"), q.get("Password")));
		case "/user/sendcode.html":
			return json(sendCode(q.get("Phone")));
		}
		if (!SIGNED_IN.contains(path))
			return html(404, "未找到", "<p>没有这个页面。</p>");
		String token = q.get("Token"), uid = tokenUser.get(token);
		if (uid == null)
			return json(map("status", 0, "error_code", 406, "info", "请先登录"));
		if (!token.equals(userToken.get(uid)))
			return json(map("status", 0, "error_code", 408, "info", "账号在其他地方登录，请重新登录"));
		User u = null;
		for (User x : seed.users)
			if (x.uid.equals(uid))
				u = x;
		switch (path) {
		case "/user/info.html":
			return json("POST".equals(method) ? saveInfo(u, q.get("data")) : map("status", 1, "return",
					map("UserName", u.UserName, "Phone", u.Phone, "Email", u.Email, "Gender", u.Gender)));
		case "/user/password.html":
			return json(password(u, q.get("data")));
		case "/user/phone.html":
			return json(phone(u, q.get("Phone"), q.get("PhoneCode")));
		case "/message/isnew.html":
			return json(map("status", 1, "count", messages(uid, true).size()));
		case "/message/list.html":
			return json(messageList(uid, q));
		case "/message/delete.html":
			return json(deleteMessages(uid, q.get("MessageIDs")));
		case "/seller/bmgoods.html":
			return json(registrations(uid, q));
		default: // "/seller/cancel.html"
			return json(cancel(uid, q.get("GoodsBmID")));
		}
	}

	private Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(UTF_8));
	}

	private static Reply html(int code, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
		return new Reply(code, "text/html; charset=utf-8", page.getBytes(UTF_8));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static boolean has(Map<String, String> q, String key) {
		return q.get(key) != null && !q.get(key).isEmpty();
	}

	/** Page ?page (1-based) of the list, PAGE items, each made by f. */
	private static <T> List<Object> page(List<T> all, Map<String, String> q, Function<T, Object> f) {
		long from = (Math.max(1, num(q.get("page"), 1)) - 1L) * PAGE;
		List<Object> out = new ArrayList<>();
		for (long i = from; i < Math.min(all.size(), from + PAGE); i++)
			out.add(f.apply(all.get((int) i)));
		return out;
	}

	private static String img(String name) {
		return HOST + "/img/" + name + ".png";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	// ---- goods, brands, categories, home ----

	private Map<String, Object> goods(Map<String, String> q) {
		List<Goods> list = new ArrayList<>();
		for (Goods g : seed.goods)
			if ((!has(q, "bid") || g.BrandID.equals(q.get("bid"))) && (!has(q, "mid") || g.ModuleID.equals(q.get("mid")))
					&& (!has(q, "cid") || g.CatID.equals(q.get("cid")) || parent(g.CatID).equals(q.get("cid"))))
				list.add(g);
		Comparator<Goods> price = Comparator.comparingDouble(g -> Double.parseDouble(g.PromoPrice));
		switch (q.getOrDefault("order", "9")) {
		case "1":
			list.sort(Comparator.comparingInt((Goods g) -> g.Sales).reversed());
			break;
		case "6": // biggest discount first: the lowest PromoPrice / Price
			list.sort(Comparator.comparingDouble(g -> Double.parseDouble(g.PromoPrice) / Double.parseDouble(g.Price)));
			break;
		case "3":
			list.sort(price.reversed());
			break;
		case "2":
			list.sort(price);
			break;
		}
		return map("status", 1, "count", String.valueOf(list.size()), "data", page(list, q, this::goodsItem));
	}

	private Object goodsItem(Goods g) {
		return map("GoodsID", g.GoodsID, "GoodsName", g.GoodsName, "Image", img("goods" + g.GoodsID), "PromoPrice",
				g.PromoPrice, "Sales", String.valueOf(g.Sales), "IsSoldout", g.IsSoldout, "StartTime",
				String.valueOf(now + g.StartOffset), "ItemType", g.ItemType);
	}

	private String parent(String catId) {
		for (Cat top : seed.categories)
			for (Cat sub : top.data)
				if (sub.CatID.equals(catId))
					return top.CatID;
		return "";
	}

	private Cat category(String catId) {
		for (Cat top : seed.categories)
			for (Cat sub : top.data)
				if (sub.CatID.equals(catId))
					return sub;
		return null;
	}

	private Goods goodsById(String id) {
		for (Goods g : seed.goods)
			if (g.GoodsID.equals(id))
				return g;
		return null;
	}

	private Map<String, Object> home() {
		List<Object> banner = new ArrayList<>(), brand = new ArrayList<>();
		for (Banner b : seed.banners)
			banner.add(map("Title", b.Title, "Image", img("banner" + b.BannerID), "Url",
					HOST + "/activity/" + b.BannerID + ".html"));
		for (Brand b : seed.brands)
			brand.add(map("BrandID", b.BrandID, "Name", b.Name, "ImgSmall",
					"http://file.shop.example/brand/logo" + b.BrandID + ".png"));
		return map("status", 1, "banner", banner, "module", seed.modules, "brand", brand);
	}

	private Map<String, Object> brands(Map<String, String> q) {
		return map("status", 1, "count", seed.brands.size(), "data", page(seed.brands, q,
				b -> map("AppImg", img("brand" + b.BrandID), "ImgSmall", "brand/logo" + b.BrandID + ".png", "Name",
						b.Name, "BrandID", b.BrandID)));
	}

	private Map<String, Object> categories() {
		List<Object> data = new ArrayList<>();
		for (Cat top : seed.categories) {
			List<Object> subs = new ArrayList<>();
			for (Cat sub : top.data)
				subs.add(map("CatID", sub.CatID, "Title", sub.Title, "AppImg", img("cat" + sub.CatID)));
			data.add(map("CatID", top.CatID, "Title", top.Title, "data", subs));
		}
		return map("status", 1, "data", data);
	}

	// ---- pages ----

	private static String link(Goods g) {
		return "<li><a href=\"" + HOST + "/goods/detail/gid/" + g.GoodsID + "\">" + esc(g.GoodsName) + "</a> ¥"
				+ g.PromoPrice + "</li>";
	}

	private Reply goodsPage(String id) {
		Goods g = goodsById(id);
		if (g == null)
			return html(404, "商品不存在", "<p>没有这件商品。</p>");
		String brand = "";
		for (Brand b : seed.brands)
			if (b.BrandID.equals(g.BrandID))
				brand = b.Name;
		String state = "1".equals(g.IsSoldout) ? "已抢光" : g.StartOffset > 0 ? "即将开始" : "热卖中";
		return html(200, g.GoodsName, "<img src=\"" + img("goods" + g.GoodsID) + "\" width=\"240\" alt=\"\">"
				+ "<p>活动价 ¥" + g.PromoPrice + " <del>¥" + g.Price + "</del></p><p>品牌：" + esc(brand) + "</p><p>已售 "
				+ g.Sales + " 件 · " + state + "</p>");
	}

	private Reply activityPage(String id) {
		for (Banner b : seed.banners)
			if (b.BannerID.equals(id)) {
				StringBuilder s = new StringBuilder("<img src=\"" + img("banner" + id) + "\" width=\"320\" alt=\"\"><ul>");
				for (String gid : b.Goods)
					s.append(link(goodsById(gid)));
				return html(200, b.Title, s + "</ul>");
			}
		return html(404, "活动不存在", "<p>没有这个活动。</p>");
	}

	private Reply search(String keyword) {
		StringBuilder s = new StringBuilder();
		for (Goods g : seed.goods)
			if (g.GoodsName.contains(keyword))
				s.append(link(g));
		return html(200, "搜索：" + keyword, s.length() == 0 ? "<p>没有找到与“" + esc(keyword) + "”相关的商品。</p>"
				: "<ul>" + s + "</ul>");
	}

	/** A solid colour PNG, 120x120, its colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		int c = path.hashCode(), w = 120;
		byte[] raw = new byte[w * (1 + 3 * w)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + 3 * w);
			raw[i] = (byte) (x == 0 ? 0 : 64 + ((c >> (8 * ((x - 1) % 3))) & 0x7f));
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	// ---- accounts ----

	private Map<String, Object> login(String name, String password) {
		for (User u : seed.users)
			if (u.UserName.equals(name) && u.Password.equals(password)) {
				String token = String.format("%032x", new java.math.BigInteger(128, random));
				tokenUser.put(token, u.uid);
				userToken.put(u.uid, token);
				return map("status", 1, "info", "登录成功", "return", map("uid", u.uid, "kind", u.kind, "username",
						u.UserName, "status", u.status, "token", token, "expired_time",
						String.valueOf(System.currentTimeMillis() / 1000 + 7 * 86400)));
			}
		return map("status", 0, "info", "用户名或密码错误");
	}

	private Map<String, Object> saveInfo(User u, String data) {
		JsonObject d = JsonParser.parseString(data).getAsJsonObject();
		if (d.has("Gender"))
			u.Gender = String.valueOf(d.get("Gender").getAsInt());
		if (d.has("Email"))
			u.Email = d.get("Email").getAsString();
		return map("status", 1, "info", "修改成功");
	}

	private Map<String, Object> password(User u, String data) {
		JsonObject d = JsonParser.parseString(data).getAsJsonObject();
		if (!u.Password.equals(d.get("oldpassword").getAsString()))
			return map("status", 0, "info", "原密码错误");
		u.Password = d.get("newpassword").getAsString();
		return map("status", 1, "info", "修改成功");
	}

	private static class Sms {
		String phone, code;
		long at;
		boolean used;
	}

	private Sms latestSms(String phone) {
		for (int i = sms.size() - 1; i >= 0; i--)
			if (sms.get(i).phone.equals(phone))
				return sms.get(i);
		return null;
	}

	private Map<String, Object> sendCode(String phone) {
		if (phone == null || phone.isEmpty())
			return map("status", 0, "info", "请输入手机号");
		Sms s = new Sms();
		s.phone = phone;
		s.code = String.format("%06d", random.nextInt(1000000));
		s.at = System.currentTimeMillis();
		sms.add(s);
		System.out.println("[SMS] " + phone + ": " + s.code);
		return map("status", 1, "info", "验证码已发送");
	}

	private Map<String, Object> phone(User u, String phone, String code) {
		Sms s = latestSms(phone);
		if (s == null || s.used || !s.code.equals(code) || System.currentTimeMillis() - s.at >= 10 * 60 * 1000)
			return map("status", 0, "info", "验证码错误");
		s.used = true;
		u.Phone = phone;
		return map("status", 1, "info", "修改成功");
	}

	// ---- messages, registrations ----

	/** The user's messages, newest first; only the unread ones if unread. */
	private List<Message> messages(String uid, boolean unread) {
		List<Message> list = new ArrayList<>();
		for (Message m : seed.messages)
			if (m.uid.equals(uid) && (!unread || "0".equals(m.IsRead)))
				list.add(m);
		list.sort(Comparator.comparingLong((Message m) -> m.AddOffset).reversed());
		return list;
	}

	private Map<String, Object> messageList(String uid, Map<String, String> q) {
		List<Message> list = messages(uid, false);
		return map("status", 1, "count", String.valueOf(list.size()), "return", page(list, q,
				m -> map("MessageID", m.MessageID, "Title", m.Title, "AddTime", String.valueOf(now + m.AddOffset),
						"Content", m.Content, "Image", img("msg" + m.MessageID), "IsRead", m.IsRead)));
	}

	private Map<String, Object> deleteMessages(String uid, String ids) {
		Set<String> gone = new HashSet<>();
		for (JsonElement e : JsonParser.parseString(ids).getAsJsonArray())
			gone.add(e.getAsString());
		seed.messages.removeIf(m -> m.uid.equals(uid) && gone.contains(m.MessageID));
		return map("status", 1, "info", "删除成功");
	}

	private Map<String, Object> registrations(String uid, Map<String, String> q) {
		int label = num(q.get("label"), 0);
		List<Registration> list = new ArrayList<>();
		for (Registration r : seed.registrations)
			if (r.uid.equals(uid) && r.label == label)
				list.add(r);
		list.sort(Comparator.comparingLong((Registration r) -> r.AddOffset).reversed());
		return map("status", 1, "total", list.size(), "return", page(list, q, r -> {
			Goods g = goodsById(r.GoodsID);
			long start = now + g.StartOffset;
			return map("ProductID", g.GoodsID, "Image", img("goods" + g.GoodsID), "GoodsBmID", r.GoodsBmID,
					"DetailUrl", HOST + "/goods/detail/gid/" + g.GoodsID, "StartTime", String.valueOf(start), "EndTime",
					String.valueOf(start + 7 * 86400), "IsMail", r.IsMail == null ? "0" : r.IsMail, "IsFreeShipping",
					r.IsFreeShipping == null ? "1" : r.IsFreeShipping, "AddTime", String.valueOf(now + r.AddOffset),
					"GoodsName", g.GoodsName, "PromoPrice", g.PromoPrice, "CatName", category(g.CatID).Title,
					"Status", String.valueOf(r.label), "Excuse", r.Excuse == null ? "" : r.Excuse);
		}));
	}

	private Map<String, Object> cancel(String uid, String id) {
		for (Registration r : seed.registrations)
			if (r.uid.equals(uid) && r.GoodsBmID.equals(id)) {
				if (r.label != 0)
					return map("status", 0, "info", "只能取消待审核的报名");
				r.label = 5;
				return map("status", 1, "info", "取消成功");
			}
		return map("status", 0, "info", "没有这条报名");
	}

	// ---- seed file shape ----

	static class Seed {
		List<Brand> brands;
		List<Module> modules;
		List<Banner> banners;
		List<Cat> categories;
		List<Goods> goods;
		List<User> users;
		List<Message> messages;
		List<Registration> registrations;
	}

	static class Brand {
		String BrandID, Name;
	}

	static class Module {
		String ModuleID, Title;
	}

	static class Banner {
		String BannerID, Title;
		List<String> Goods;
	}

	static class Cat {
		String CatID, Title;
		List<Cat> data;
	}

	static class Goods {
		String GoodsID, GoodsName, BrandID, CatID, ModuleID, Price, PromoPrice, IsSoldout, ItemType;
		int Sales;
		long StartOffset; // seconds from load time; > 0: starts later
	}

	static class User {
		String uid, UserName, Password, Phone, Email, Gender, kind, status;
	}

	static class Message {
		String MessageID, uid, Title, Content, IsRead;
		long AddOffset;
	}

	static class Registration {
		String GoodsBmID, uid, GoodsID, IsMail, IsFreeShipping, Excuse;
		int label; // 0 待审核, 1 审核中, 2 已通过, 3 未通过, 4 邮寄样品, 5 取消报名
		long AddOffset;
	}
}
