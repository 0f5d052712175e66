// Stands in for the app's backend server, which can't be had: a small working server on 127.0.0.1
// (port: system property "backend.port", default 8765) that keeps accounts, profiles, feedback,
// training records and share pictures in memory. Answers {"status","msg","data"}; "1" is success.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	static final String TOKEN = "obbevel-ball";
	/** Record uploads and the parameters each must carry besides uid and token. */
	private static final Map<String, String[]> RECORDS = new HashMap<String, String[]>();
	static {
		RECORDS.put("balltotal", new String[] { "shotballnum", "dribblenum", "putinnum", "savedate", "endtime" });
		RECORDS.put("warmup", new String[] { "shotballnum", "dribblenum", "type", "durtime", "stime", "endtime" });
		RECORDS.put("shootball", new String[] { "type", "totalpoint", "angle", "anglepoint", "spin", "spinpoint",
				"rotate", "rotatepoint", "savedate" });
		RECORDS.put("releasetime", new String[] { "type", "level", "speed", "power", "stable", "savedate" });
		RECORDS.put("dribble", new String[] { "type", "level", "speed", "power", "stable", "savedate" });
		RECORDS.put("dekaron", new String[] { "type", "issuccess", "releasetime", "opponent", "assists", "passball",
				"dirbble", "holding", "savedate" });
	}

	private static HttpServer server;
	private static int port;
	private static final SecureRandom random = new SecureRandom();
	/** What the server keeps, read by the tests too. phone -> {uid, password} */
	public static final Map<String, String[]> accounts = new HashMap<String, String[]>();
	public static final Map<String, String> codes = new HashMap<String, String>();
	public static final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
	public static final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	public static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	/** endpoint -> posted records */
	public static final Map<String, List<Map<String, String>>> records = new HashMap<String, List<Map<String, String>>>();
	public static final Map<String, byte[]> shares = new HashMap<String, byte[]>();

	public static void main(String[] args) throws IOException {
		start(Integer.getInteger("backend.port", 8765));
		System.out.println("Backend listening on http://127.0.0.1:" + port + "/");
	}

	/** Starts with no accounts or records. */
	public static synchronized void start(int requestedPort) throws IOException {
		stop();
		for (Map<?, ?> store : new Map<?, ?>[] { accounts, codes, profiles, avatars, records, shares }) {
			store.clear();
		}
		feedback.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		port = server.getAddress().getPort();
		server.createContext("/", BackendServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("share/")) {
				share(ex, path.substring(6));
				return;
			}
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Map<String, String> fields = params(ex, files);
			String answer;
			synchronized (BackendServer.class) {
				answer = answer(path, fields, files);
			}
			if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String answer(String path, Map<String, String> fields, Map<String, byte[]> files) {
		String phone = fields.get("phone"), pwd = fields.get("password"), uid = fields.get("uid");
		String[] account = phone == null ? null : accounts.get(phone);
		switch (path) {
		case "getcode":
			if (phone == null || !phone.matches("1\\d{10}")) {
				return result("0", "手机号码格式不正确", null);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			return result("1", "验证码已发送", data("code", code));
		case "register":
			if (phone == null || !phone.matches("1\\d{10}") || empty(pwd)) {
				return result("0", "请输入手机号码和密码", null);
			}
			if (account != null) {
				return result("0", "该手机号码已注册", null);
			}
			String newUid = String.valueOf(accounts.size() + 1);
			accounts.put(phone, new String[] { newUid, pwd });
			return result("1", "注册成功", data("uid", newUid));
		case "login":
			if (account == null) {
				return result("0", "该账号不存在", null);
			}
			if (!account[1].equals(pwd)) {
				return result("0", "密码错误", null);
			}
			return result("1", "登录成功", data("uid", account[0]));
		case "resetpwd":
			if (account == null) {
				return result("0", "该账号不存在", null);
			}
			if (empty(pwd)) {
				return result("0", "请输入新密码", null);
			}
			if (codes.get(phone) == null || !codes.get(phone).equals(fields.get("code"))) {
				return result("0", "验证码错误", null);
			}
			account[1] = pwd;
			return result("1", "密码修改成功", null);
		}
		if (!TOKEN.equals(fields.get("token"))) {
			return RECORDS.containsKey(path) || path.matches("userset|checkversion|feedback|uploadshare")
					? result("0", "token无效", null) : null;
		}
		fields.remove("token");
		switch (path) {
		case "checkversion":
			String latest = System.getProperty("backend.appversion", "1.0");
			if (older(fields.get("appversion"), latest)) {
				return result("2", System.getProperty("backend.download",
						"http://127.0.0.1:" + port + "/download/app-" + latest + ".apk"), latest);
			}
			return result("1", "已是最新版本", null);
		case "feedback":
			if (empty(fields.get("feedinfo")) || empty(fields.get("feedtype"))) {
				return result("0", "请填写反馈内容和类型", null);
			}
			feedback.add(fields);
			return result("1", "感谢您的反馈", null);
		case "uploadshare":
			byte[] pic = files.get("file");
			if (pic == null || pic.length == 0) {
				return result("0", "没有图片", null);
			}
			String name = "s" + (shares.size() + 1);
			shares.put(name, pic);
			return result("1", name, null);
		}
		if (!path.equals("userset") && !RECORDS.containsKey(path)) {
			return null;
		}
		if (!isUser(uid)) {
			return result("0", "用户不存在", null);
		}
		if (path.equals("userset")) {
			profiles.put(uid, fields);
			if (files.containsKey("file")) {
				avatars.put(uid, files.get("file"));
			}
			return result("1", "保存成功", null);
		}
		for (String need : RECORDS.get(path)) {
			if (!fields.containsKey(need)) {
				return result("0", "缺少参数" + need, null);
			}
		}
		List<Map<String, String>> list = records.get(path);
		if (list == null) {
			records.put(path, list = new ArrayList<Map<String, String>>());
		}
		list.add(fields);
		return result("1", "上传成功", null);
	}

	private static boolean isUser(String uid) {
		for (String[] account : accounts.values()) {
			if (account[0].equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** True when version is older than latest, comparing dot-separated numbers. */
	private static boolean older(String version, String latest) {
		String[] versionParts = String.valueOf(version).split("\\."), latestParts = latest.split("\\.");
		for (int i = 0; i < Math.max(versionParts.length, latestParts.length); i++) {
			int diff = num(versionParts, i) - num(latestParts, i);
			if (diff != 0) {
				return diff < 0;
			}
		}
		return false;
	}

	private static int num(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void share(HttpExchange ex, String name) throws IOException {
		boolean picture = name.endsWith(".img");
		byte[] pic;
		synchronized (BackendServer.class) {
			pic = shares.get(picture ? name.substring(0, name.length() - 4) : name);
		}
		if (pic == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (picture) {
			String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(pic));
			send(ex, 200, type == null ? "application/octet-stream" : type, pic);
		} else {
			String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + name + "</title></head>"
					+ "<body><img src=\"" + name + ".img\" style=\"max-width:100%\"></body></html>";
			send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Form fields of the query and body (urlencoded or multipart); file parts go to files. */
	private static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), fields);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && boundary.find()) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + Pattern.quote(boundary.group(1)))) {
				int end = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (end < 0 || !name.find() || name.start() > end) {
					continue;
				}
				String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, end).contains("filename=")) {
					files.put(name.group(1), bytes);
				} else {
					fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), fields);
		}
		return fields;
	}

	private static void form(String encoded, Map<String, String> fields) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JSONObject data(String key, String value) {
		JSONObject json = new JSONObject();
		json.put(key, value);
		return json;
	}

	private static String result(String status, String msg, Object data) {
		JSONObject json = new JSONObject(true);
		json.put("status", status);
		json.put("msg", msg);
		json.put("data", data);
		return json.toJSONString();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
