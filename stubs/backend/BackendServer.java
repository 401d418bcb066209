/*
 * Stand-in for the app's backend, which can't be had. A small HTTP server (JDK com.sun.net.httpserver,
 * bound to 127.0.0.1) that computes every reply from its in-memory state (users, sessions, app lists,
 * messages, feedback, counters) and the data file stubs/backend/catalogue.json; images and downloads are
 * the placeholders in stubs/backend/files/. Paths are relative to the working directory (project root).
 *
 * Contract: what utils/ServerUtil and plug/packInjar/RequestParameters send, and what utils/JsonUtil,
 * plug/packInjar/JsonParse and the screens reading the parsed data read.
 * Every API call is a POST with a form body (or none); the reply is always HTTP 200 with
 * {"Status":int,"Info":text,"Data":...[,"NextPage":bool]}; 2001 = OK, 2002 = failure, 2003 = unknown
 * session id, 2014 = app update available.
 *
 * URL layout:  /api.php/1_4_1/<Name>   JSON endpoints (DefaultLoad hands out the others)
 *              /files/<name>[?...]     placeholder files (img.png, plugin.jar, app.apk)
 *              /files/upload/<n>.png   uploaded head photos
 *              /page/{app,news,classify,topic}?...   small HTML pages the WebViews open
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BackendServer {

	static final String DIR = "stubs/backend/";
	static final String API = "/api.php/1_4_1/";
	/** The key utils/ServerUtil passes to EncryptDES for PhoneNumber / Password. */
	static final String DES_KEY = "CHANGEME";
	static final int OK = 2001, FAIL = 2002, BAD_SID = 2003, UPDATE = 2014;
	static final int PAGE_SIZE = 10;

	/** DefaultLoad keys are these names + "Url" (JsonUtil.parserDefaultLoad). */
	static final String[] NAMES = { "Home", "RecommendTopics", "RecommendApp", "RecommendTopicApp", "Login",
			"SendVerify", "CheckVerify", "Register", "ChangeNickName", "ChangeHeadPhoto", "UserInfo",
			"CommitUserAppList", "DeleteUserAppList", "Classify", "ClassifyApp", "SearchTips", "SearchApp",
			"FeedBackCommit", "MyMessage", "ResetPassword", "ThirdPartyLogin", "ShowMessage", "DeleteMessage",
			"UpdateApp", "BrowseAppTime", "MatchApp", "UpdateJar", "SearchHotWorld", "NewsRecommend", "NewsList",
			"NewsDetailStatistics" };

	static class User {
		String phone, password, nickName = "", logoUrl = "";
		List<String> apps = new ArrayList<String>();
		List<JsonObject> messages = new ArrayList<JsonObject>();
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final JsonObject cat;
	private final Map<String, JsonObject> apps = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> topics = new LinkedHashMap<String, JsonObject>();
	private final SecureRandom rnd = new SecureRandom();

	// state
	private final Map<String, User> byPhone = new HashMap<String, User>();
	private final Map<String, User> byThirdParty = new HashMap<String, User>();
	private final Map<String, User> bySid = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private final Map<String, Integer> newsViews = new HashMap<String, Integer>();
	private final Map<String, Long> browseSeconds = new HashMap<String, Long>();
	private int nextMsgId = 1, nextUpload = 1;

	private BackendServer(int port) throws IOException {
		Reader r = new InputStreamReader(new FileInputStream(DIR + "catalogue.json"), "UTF-8");
		try {
			cat = new JsonParser().parse(r).getAsJsonObject();
		} finally {
			r.close();
		}
		for (JsonElement e : cat.getAsJsonArray("apps")) {
			apps.put(str(e.getAsJsonObject(), "AppID"), e.getAsJsonObject());
		}
		for (JsonElement e : cat.getAsJsonArray("topics")) {
			topics.put(str(e.getAsJsonObject(), "TopicID"), e.getAsJsonObject());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.start();
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("backend could not start: " + e, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last verification code made for this phone by SendVerify (the SMS is a device's job). */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** How many requests the endpoint of this name (e.g. "NewsDetailStatistics") has answered. */
	public synchronized int count(String name) {
		Integer n = counts.get(name);
		return n == null ? 0 : n.intValue();
	}

	/** NewsDetailStatistics hits for one news id. */
	public synchronized int newsViews(String newsId) {
		Integer n = newsViews.get(newsId);
		return n == null ? 0 : n.intValue();
	}

	/** Seconds reported by BrowseAppTime for one app id. */
	public synchronized long browseSeconds(String appId) {
		Long n = browseSeconds.get(appId);
		return n == null ? 0 : n.longValue();
	}

	/** Feedback entries accepted by FeedBackCommit. */
	public synchronized int feedbackCount() {
		return feedback.size();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer s = start(port);
		System.out.println("backend listening on " + s.getBaseUrl() + API + "DefaultLoad");
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}

	// ------------------------------------------------------------------ transport

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, ctype, p, files);
			} else {
				parseForm(new String(body, "UTF-8"), p);
			}
			if (path.startsWith("/api.php/")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				JsonObject reply = api(name, p, files);
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
			} else if (path.startsWith("/files/")) {
				byte[] data = file(path.substring("/files/".length()));
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(ex, 200, contentType(path), data);
				}
			} else if (path.startsWith("/page/")) {
				send(ex, 200, "text/html; charset=utf-8", page(path.substring("/page/".length()), p).getBytes("UTF-8"));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> p) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			if (k.length() > 0) {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
	}

	/** multipart/form-data (httpmime MultipartEntity): text parts into p, parts with a filename into files. */
	private static void parseMultipart(byte[] body, String ctype, Map<String, String> p, Map<String, byte[]> files)
			throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
		if (!m.find()) {
			return;
		}
		String delim = "--" + m.group(1);
		String s = new String(body, "ISO-8859-1");
		int pos = s.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (s.startsWith("--", start)) {
				break;
			}
			start = s.indexOf("\r\n", start);
			int next = start < 0 ? -1 : s.indexOf("\r\n" + delim, start + 2);
			if (next < 0) {
				break;
			}
			String part = s.substring(start + 2, next);
			int h = part.indexOf("\r\n\r\n");
			if (h >= 0) {
				String headers = part.substring(0, h);
				byte[] content = part.substring(h + 4).getBytes("ISO-8859-1");
				String name = headerAttr(headers, "name");
				if (name != null) {
					if (headerAttr(headers, "filename") != null) {
						files.put(name, content);
					} else {
						p.put(name, new String(content, "UTF-8"));
					}
				}
			}
			pos = next + 2;
		}
	}

	private static String headerAttr(String headers, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private synchronized byte[] file(String name) throws IOException {
		if (name.startsWith("upload/")) {
			return uploads.get(name.substring("upload/".length()));
		}
		File f = new File(DIR + "files/" + name);
		if (name.indexOf('/') >= 0 || !f.isFile()) {
			return null;
		}
		return readAll(new FileInputStream(f));
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".jar")) {
			return "application/java-archive";
		}
		if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	/** The small HTML page behind an app / news / classify / topic ClickUrl. */
	private synchronized String page(String kind, Map<String, String> p) {
		String title = "";
		String text = "";
		if ("app".equals(kind) && apps.containsKey(p.get("aid"))) {
			title = str(apps.get(p.get("aid")), "Title");
			text = str(apps.get(p.get("aid")), "Summary");
		} else if ("news".equals(kind) && news(p.get("id")) != null) {
			title = str(news(p.get("id")), "Title");
			text = str(news(p.get("id")), "Source");
		} else if ("classify".equals(kind)) {
			title = classifyTitle(param(p, "classifyid"));
		} else if ("topic".equals(kind) && topics.containsKey(p.get("tid"))) {
			title = str(topics.get(p.get("tid")), "Title");
			text = str(topics.get(p.get("tid")), "Detail");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
				+ html(title) + "</h1><p>" + html(text) + "</p></body></html>";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ endpoints

	private synchronized JsonObject api(String name, Map<String, String> p, Map<String, byte[]> files) {
		Integer n = counts.get(name);
		counts.put(name, n == null ? 1 : n.intValue() + 1);

		if ("DefaultLoad".equals(name)) {
			JsonObject d = new JsonObject();
			for (String k : NAMES) {
				d.addProperty(k + "Url", base + API + k);
			}
			return reply(OK, "ok", d);
		}
		if ("SendVerify".equals(name)) {
			String phone = param(p, "PhoneNumber");
			if (phone.length() == 0) {
				return reply(FAIL, "phone_empty", null);
			}
			String code = String.format("%06d", Integer.valueOf(rnd.nextInt(1000000)));
			codes.put(phone, code);
			JsonObject d = new JsonObject();
			d.addProperty("SID", "v" + token());
			return reply(OK, "verify_sent", d);
		}
		if ("CheckVerify".equals(name)) {
			String phone = param(p, "PhoneNumber");
			boolean right = codes.containsKey(phone) && codes.get(phone).equals(param(p, "VerifyCode"));
			return reply(right ? OK : FAIL, right ? "code_ok" : "code_wrong", null);
		}
		if ("Register".equals(name)) {
			String phone = des(param(p, "PhoneNumber"));
			String password = des(param(p, "Password"));
			if (phone.length() == 0) {
				return reply(FAIL, "phone_empty", null);
			}
			if (byPhone.containsKey(phone)) {
				return reply(FAIL, "phone_registered", null);
			}
			if (!param(p, "VerifyCode").equals(codes.get(phone))) {
				return reply(FAIL, "code_wrong", null);
			}
			if (password.length() == 0) {
				return reply(FAIL, "password_empty", null);
			}
			codes.remove(phone);
			User u = newUser(phone);
			u.password = password;
			byPhone.put(phone, u);
			return reply(OK, "registered", sidData(u));
		}
		if ("Login".equals(name)) {
			User u = byPhone.get(des(param(p, "PhoneNumber")));
			if (u == null) {
				return reply(FAIL, "phone_unknown", null);
			}
			if (!u.password.equals(des(param(p, "Password")))) {
				return reply(FAIL, "password_wrong", null);
			}
			return reply(OK, "login_ok", sidData(u));
		}
		if ("ResetPassword".equals(name)) {
			String phone = des(param(p, "PhoneNumber"));
			String password = des(param(p, "Password"));
			User u = byPhone.get(phone);
			if (u == null) {
				return reply(FAIL, "phone_unknown", null);
			}
			if (!param(p, "VerifyCode").equals(codes.get(phone))) {
				return reply(FAIL, "code_wrong", null);
			}
			if (password.length() == 0) {
				return reply(FAIL, "password_empty", null);
			}
			codes.remove(phone);
			u.password = password;
			return reply(OK, "reset_ok", null);
		}
		if ("ThirdPartyLogin".equals(name)) {
			String uid = param(p, "Uid");
			if (uid.length() == 0) {
				return reply(FAIL, "login_failed", null);
			}
			String key = param(p, "Type") + ":" + uid;
			User u = byThirdParty.get(key);
			if (u == null) {
				u = newUser(null);
				u.nickName = param(p, "NickName").length() > 0 ? param(p, "NickName") : uid;
				u.logoUrl = param(p, "HeadPhotoUrl");
				byThirdParty.put(key, u);
			}
			return reply(OK, "login_ok", sidData(u));
		}
		if ("Home".equals(name)) {
			User u = bySid.get(param(p, "SID"));
			List<String> ids = u != null ? u.apps : strings(cat.getAsJsonArray("home"));
			JsonArray d = new JsonArray();
			for (String id : ids) {
				if (apps.containsKey(id)) {
					d.add(homeItem(apps.get(id)));
				}
			}
			return reply(OK, "ok", d);
		}
		if ("MatchApp".equals(name)) {
			Set<String> pkgs = new HashSet<String>();
			for (String s : param(p, "PackageList").split(",")) {
				pkgs.add(s.trim());
			}
			JsonArray d = new JsonArray();
			for (JsonObject a : apps.values()) {
				if (pkgs.contains(str(a, "Package"))) {
					d.add(homeItem(a));
				}
			}
			return reply(OK, "ok", d);
		}
		if ("SearchTips".equals(name) || "SearchApp".equals(name)) {
			String key = param(p, "Key").toLowerCase();
			JsonArray d = new JsonArray();
			for (JsonObject a : apps.values()) {
				if (key.length() > 0 && str(a, "Title").toLowerCase().indexOf(key) >= 0) {
					JsonObject o = new JsonObject();
					o.addProperty("AppID", str(a, "AppID"));
					o.addProperty("Title", str(a, "Title"));
					o.addProperty("ClickUrl", appClickUrl(a));
					o.addProperty("Summary", str(a, "Summary"));
					o.addProperty("LogoUrl", img("app", str(a, "AppID")));
					d.add(o);
				}
			}
			return reply(OK, "ok", d);
		}
		if ("SearchHotWorld".equals(name)) {
			JsonArray words = cat.getAsJsonArray("hotWords");
			return reply(OK, "ok", words.size() > 0 ? words : null);
		}
		if ("Classify".equals(name)) {
			JsonArray d = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("classifies")) {
				int id = e.getAsJsonObject().get("ClassifyID").getAsInt();
				JsonObject o = new JsonObject();
				o.addProperty("ClassifyID", Integer.valueOf(id));
				o.addProperty("Title", str(e.getAsJsonObject(), "Title"));
				o.addProperty("ClickUrl", base + "/page/classify?classifyid=" + id);
				o.addProperty("LogoUrl", img("classify", "" + id));
				d.add(o);
			}
			return reply(OK, "ok", d);
		}
		if ("ClassifyApp".equals(name)) {
			String cid = param(p, "ClassifyID");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject a : apps.values()) {
				if ("0".equals(cid) || str(a, "ClassifyID").equals(cid)) {
					list.add(a);
				}
			}
			if ("0".equals(cid)) { // all apps, newest first
				Collections.sort(list, new Comparator<JsonObject>() {
					public int compare(JsonObject x, JsonObject y) {
						return str(y, "Added").compareTo(str(x, "Added"));
					}
				});
			}
			return appPage(list, intParam(p, "Page", 1), PAGE_SIZE);
		}
		if ("RecommendApp".equals(name)) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			JsonObject rec = cat.getAsJsonObject("recommend");
			if (rec.has(param(p, "Type"))) {
				for (String id : strings(rec.getAsJsonArray(param(p, "Type")))) {
					list.add(apps.get(id));
				}
			}
			return appPage(list, intParam(p, "Page", 1), intParam(p, "Count", PAGE_SIZE));
		}
		if ("RecommendTopics".equals(name)) {
			JsonObject d = new JsonObject();
			d.add("bannerData", banners(cat.getAsJsonArray("banners")));
			d.add("advertiseData", banners(cat.getAsJsonArray("advertise")));
			return reply(OK, "ok", d);
		}
		if ("RecommendTopicApp".equals(name)) {
			// TopicActivity adds AppData without a check, so even an unknown topic gets 2001 and AppData [].
			JsonObject t = topics.get(param(p, "TopicID"));
			JsonObject d = new JsonObject();
			d.addProperty("TopicImgUrl", t == null ? "" : img("topic", str(t, "TopicID")));
			d.addProperty("TopicDetail", t == null ? "" : str(t, "Detail"));
			d.addProperty("TopicPublicTime", t == null ? "" : str(t, "Date"));
			d.addProperty("TopicSummary", t == null ? "" : str(t, "Summary"));
			JsonArray list = new JsonArray();
			if (t != null) {
				for (String id : strings(t.getAsJsonArray("Apps"))) {
					list.add(appItem(apps.get(id)));
				}
			}
			d.add("AppData", list);
			return reply(OK, "ok", d);
		}
		if ("NewsList".equals(name)) {
			JsonArray all = cat.getAsJsonArray("news");
			int page = intParam(p, "Page", 1);
			int from = Math.max(0, (page - 1) * PAGE_SIZE);
			JsonArray d = new JsonArray();
			for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
				JsonObject nw = all.get(i).getAsJsonObject();
				JsonObject o = newsItem(nw);
				o.addProperty("Type", Integer.valueOf(nw.get("Type").getAsInt()));
				int images = nw.get("Type").getAsInt() == 2 ? 3 : 1;
				JsonArray imgs = new JsonArray();
				for (int k = 1; k <= images; k++) {
					imgs.add(new JsonPrimitive(img("news", str(nw, "NewsID") + "-" + k)));
				}
				o.add("ImgUrl", imgs);
				d.add(o);
			}
			JsonObject r = reply(OK, "ok", d);
			r.addProperty("NextPage", Boolean.valueOf(from + PAGE_SIZE < all.size()));
			return r;
		}
		if ("NewsRecommend".equals(name)) {
			JsonArray d = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("news")) {
				JsonObject nw = e.getAsJsonObject();
				if (nw.has("Recommend") && nw.get("Recommend").getAsBoolean()) {
					JsonObject o = newsItem(nw);
					o.addProperty("ImgUrl", img("news", str(nw, "NewsID") + "-1"));
					d.add(o);
				}
			}
			return reply(OK, "ok", d);
		}
		if ("NewsDetailStatistics".equals(name)) {
			String id = param(p, "NewsID");
			Integer v = newsViews.get(id);
			newsViews.put(id, v == null ? 1 : v.intValue() + 1);
			return reply(OK, "ok", null);
		}
		if ("BrowseAppTime".equals(name)) {
			String id = param(p, "aid");
			Long v = browseSeconds.get(id);
			browseSeconds.put(id, (v == null ? 0 : v.longValue()) + intParam(p, "Second", 0));
			return reply(OK, "ok", null);
		}
		if ("UpdateJar".equals(name)) {
			JsonObject jar = cat.getAsJsonObject("update").getAsJsonObject("jar");
			if (intParam(p, "JarVersion", 0) < jar.get("Version").getAsInt()) {
				JsonObject d = new JsonObject();
				d.addProperty("JarUrl", base + "/files/" + str(jar, "File"));
				return reply(OK, "update_available", d);
			}
			return reply(OK, "no_update", null);
		}
		if ("UpdateApp".equals(name)) {
			JsonObject app = cat.getAsJsonObject("update").getAsJsonObject("app");
			if (intParam(p, "VersionCode", 0) < app.get("VersionCode").getAsInt()) {
				JsonObject d = new JsonObject();
				d.addProperty("AppUrl", base + "/files/" + str(app, "File"));
				d.addProperty("UpdateContent", str(app, "UpdateContent"));
				d.addProperty("VersionName", str(app, "VersionName"));
				return reply(UPDATE, "update_available", d);
			}
			return reply(OK, "no_update", null);
		}
		if ("FeedBackCommit".equals(name)) {
			if (param(p, "Content").trim().length() == 0) {
				return reply(FAIL, "feedback_empty", null);
			}
			feedback.add(new String[] { param(p, "Content"), param(p, "Email"), param(p, "SID"), param(p, "DeviceID") });
			return reply(OK, "feedback_ok", null);
		}

		// ---- the rest needs a signed-in user
		String sid = param(p, "SID");
		User u = bySid.get(sid);
		if (!"UserInfo".equals(name) && !"ChangeNickName".equals(name) && !"ChangeHeadPhoto".equals(name)
				&& !"MyMessage".equals(name) && !"ShowMessage".equals(name) && !"DeleteMessage".equals(name)
				&& !"CommitUserAppList".equals(name) && !"DeleteUserAppList".equals(name)) {
			return reply(FAIL, "unknown", null);
		}
		if (u == null) {
			return sid.length() == 0 ? reply(FAIL, "not_logged_in", null) : reply(BAD_SID, "sid_expired", null);
		}
		if ("UserInfo".equals(name)) {
			JsonObject d = new JsonObject();
			d.addProperty("LogoUrl", u.logoUrl);
			d.addProperty("NickName", u.nickName);
			return reply(OK, "ok", d);
		}
		if ("ChangeNickName".equals(name)) {
			String nick = param(p, "NickName");
			try { // Base64 of the name's bytes (android.util.Base64.DEFAULT, with line breaks)
				nick = new String(Base64.getMimeDecoder().decode(nick), "UTF-8");
			} catch (Exception e) {
				// not Base64: taken as sent
			}
			if (nick.trim().length() == 0) {
				return reply(FAIL, "nickname_empty", null);
			}
			u.nickName = nick;
			return reply(OK, "nickname_ok", null);
		}
		if ("ChangeHeadPhoto".equals(name)) {
			byte[] photo = files.get("UserLogo");
			if (photo == null || photo.length == 0) {
				return reply(FAIL, "upload_failed", null);
			}
			String file = (nextUpload++) + ".png";
			uploads.put(file, photo);
			u.logoUrl = base + "/files/upload/" + file;
			return reply(OK, "photo_ok", null);
		}
		if ("MyMessage".equals(name) || "ShowMessage".equals(name)) {
			JsonArray d = new JsonArray();
			for (JsonObject m : u.messages) {
				d.add(m);
			}
			return reply(OK, "ok", d);
		}
		if ("DeleteMessage".equals(name)) {
			Set<String> ids = new HashSet<String>(ids(param(p, "MsgID")));
			for (Iterator<JsonObject> it = u.messages.iterator(); it.hasNext();) {
				if (ids.contains(str(it.next(), "MsgID"))) {
					it.remove();
				}
			}
			return reply(OK, "delete_ok", null);
		}
		if ("CommitUserAppList".equals(name)) {
			if ("2".equals(param(p, "Type"))) {
				u.apps.clear();
			}
			for (String id : ids(param(p, "CommitAppList"))) {
				if (!u.apps.contains(id)) {
					u.apps.add(id);
				}
			}
			return reply(OK, "ok", null);
		}
		// DeleteUserAppList
		u.apps.removeAll(ids(param(p, "DeleteAppList")));
		return reply(OK, "delete_ok", null);
	}

	// ------------------------------------------------------------------ helpers

	private JsonObject reply(int status, String infoKey, JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("Status", Integer.valueOf(status));
		JsonObject texts = cat.getAsJsonObject("texts");
		r.addProperty("Info", texts.has(infoKey) ? texts.get(infoKey).getAsString() : infoKey);
		r.add("Data", data == null ? new JsonPrimitive("") : data);
		return r;
	}

	private JsonObject appPage(List<JsonObject> list, int page, int count) {
		if (page < 1) {
			page = 1;
		}
		if (count < 1) {
			count = PAGE_SIZE;
		}
		int from = (page - 1) * count;
		JsonArray d = new JsonArray();
		for (int i = from; i < list.size() && i < from + count; i++) {
			d.add(appItem(list.get(i)));
		}
		JsonObject r = reply(OK, "ok", d);
		r.addProperty("NextPage", Boolean.valueOf(from + count < list.size()));
		return r;
	}

	private User newUser(String phone) {
		User u = new User();
		u.phone = phone;
		u.nickName = phone == null ? "" : phone;
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		for (JsonElement e : cat.getAsJsonArray("welcome")) {
			JsonObject w = e.getAsJsonObject();
			JsonObject m = new JsonObject();
			m.addProperty("MsgID", "" + (nextMsgId++));
			m.addProperty("LogoUrl", img("msg", "welcome"));
			m.addProperty("Type", str(w, "Type"));
			m.addProperty("Title", str(w, "Title"));
			m.addProperty("Summary", str(w, "Summary"));
			m.addProperty("Content", str(w, "Content"));
			m.addProperty("Time", now);
			u.messages.add(m);
		}
		return u;
	}

	/** A fresh session id for the user, as {"SID":...}. */
	private JsonObject sidData(User u) {
		String sid = token();
		bySid.put(sid, u);
		JsonObject d = new JsonObject();
		d.addProperty("SID", sid);
		return d;
	}

	private String token() {
		return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	private String img(String kind, String id) {
		return base + "/files/img.png?" + kind + "=" + id;
	}

	/** App ClickUrl: ContentActivity appends the DeviceID right after it, then "&ChannelName=...". */
	private String appClickUrl(JsonObject a) {
		return base + "/page/app?aid=" + str(a, "AppID") + "&did=";
	}

	private JsonObject appItem(JsonObject a) {
		JsonObject o = new JsonObject();
		o.addProperty("ClickUrl", appClickUrl(a));
		o.addProperty("AppID", str(a, "AppID"));
		o.addProperty("Title", str(a, "Title"));
		o.addProperty("LogoUrl", img("app", str(a, "AppID")));
		o.addProperty("Summary", str(a, "Summary"));
		o.addProperty("StarLevel", str(a, "StarLevel"));
		return o;
	}

	private JsonObject homeItem(JsonObject a) {
		JsonObject o = new JsonObject();
		o.addProperty("ClickUrl", appClickUrl(a));
		o.addProperty("AppID", str(a, "AppID"));
		o.addProperty("Title", str(a, "Title"));
		o.addProperty("LogoUrl", img("app", str(a, "AppID")));
		o.addProperty("Type", Integer.valueOf(0));
		o.addProperty("IsDel", "1");
		o.addProperty("Summary", str(a, "Summary"));
		return o;
	}

	/** News fields shared by NewsList and NewsRecommend (ImgUrl differs, added by the caller). */
	private JsonObject newsItem(JsonObject nw) {
		JsonObject a = apps.get(str(nw, "AppID"));
		JsonObject o = new JsonObject();
		o.addProperty("AppID", str(nw, "NewsID"));
		o.addProperty("Title", str(nw, "Title"));
		o.addProperty("ClickUrl", base + "/page/news?id=" + str(nw, "NewsID"));
		o.addProperty("ShareText", str(nw, "Title"));
		o.addProperty("AppName", str(a, "Title"));
		o.addProperty("AppClickUrl", appClickUrl(a));
		o.addProperty("LogoUrl", img("app", str(a, "AppID")));
		o.addProperty("Source", str(nw, "Source"));
		return o;
	}

	private JsonObject news(String id) {
		for (JsonElement e : cat.getAsJsonArray("news")) {
			if (str(e.getAsJsonObject(), "NewsID").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** RecommendTopics items: Type 1 opens TopicActivity by TopicID, other types open the app's ClickUrl. */
	private JsonArray banners(JsonArray src) {
		JsonArray out = new JsonArray();
		for (JsonElement e : src) {
			JsonObject b = e.getAsJsonObject();
			int type = b.get("Type").getAsInt();
			JsonObject o = new JsonObject();
			if (type == 1) {
				JsonObject t = topics.get(str(b, "TopicID"));
				o.addProperty("TopicID", str(t, "TopicID"));
				o.addProperty("ClickUrl", base + "/page/topic?tid=" + str(t, "TopicID"));
				o.addProperty("AppID", "0");
				o.addProperty("Title", str(t, "Title"));
				o.addProperty("LogoUrl", img("topic", str(t, "TopicID")));
				o.addProperty("ImgUrl", img("banner", "t" + str(t, "TopicID")));
				o.addProperty("Summary", str(t, "Summary"));
			} else {
				JsonObject a = apps.get(str(b, "AppID"));
				o.addProperty("TopicID", "0");
				o.addProperty("ClickUrl", appClickUrl(a));
				o.addProperty("AppID", str(a, "AppID"));
				o.addProperty("Title", str(a, "Title"));
				o.addProperty("LogoUrl", img("app", str(a, "AppID")));
				o.addProperty("ImgUrl", img("banner", "a" + str(a, "AppID")));
				o.addProperty("Summary", str(a, "Summary"));
			}
			o.addProperty("Type", Integer.valueOf(type));
			out.add(o);
		}
		return out;
	}

	private String classifyTitle(String id) {
		for (JsonElement e : cat.getAsJsonArray("classifies")) {
			if (str(e.getAsJsonObject(), "ClassifyID").equals(id)) {
				return str(e.getAsJsonObject(), "Title");
			}
		}
		return "";
	}

	private static String str(JsonObject o, String k) {
		return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
	}

	private static List<String> strings(JsonArray a) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : a) {
			out.add(e.getAsString());
		}
		return out;
	}

	private static List<String> ids(String commaList) {
		List<String> out = new ArrayList<String>();
		for (String s : commaList.split(",")) {
			if (s.trim().length() > 0) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static String param(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static int intParam(Map<String, String> p, String k, int dflt) {
		try {
			return Integer.parseInt(param(p, k).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** EncryptDES's scheme: DES/CBC/PKCS5Padding, key and IV = the key's 8 bytes, Base64 text. */
	static String des(String cipherText) {
		if (cipherText.length() == 0) {
			return "";
		}
		try {
			byte[] key = DES_KEY.getBytes("UTF-8");
			SecretKey k = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(key, 0, 8));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(cipherText)), "UTF-8");
		} catch (Exception e) {
			return cipherText; // not DES text (e.g. the client's encrypt failed): taken as sent
		}
	}
}
