// Stand-in for the app's backend: a small HTTP server answering the app's 59 POST endpoints from in-memory state.
package backend;

import backend.BackendState.Call;
import backend.BackendState.Customer;
import backend.BackendState.DriveInfo;
import backend.BackendState.Message;
import backend.BackendState.Metric;
import backend.BackendState.Perf;
import backend.BackendState.Target;
import backend.BackendState.TestDrive;
import backend.BackendState.User;
import backend.BackendState.Visit;
import backend.BackendState.WechatMsg;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Replacement for the app's backend (see server-api.md). Every call is a POST with a JSON body; the reply is
 * {"code","message","data"}. All calls but common/version and user/login carry the headers userId, timestamp and
 * sign = md5(userId + timestamp + the user's password MD5): unknown user 601, bad sign 602, disabled user 604.
 * GET serves files/&lt;name&gt;, store/&lt;storeId&gt; and testdrive/detail/&lt;numUniqueCode&gt;.
 */
public class BackendServer {

	private interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static class Req {
		JsonObject body = new JsonObject();
		User user;
		byte[] raw;
		String contentType;
	}

	private static class ApiError extends RuntimeException {
		final String code;

		ApiError(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Set<String> OPEN = Set.of("common/version", "user/login");
	private static final String[][] RECORDS = {{"serviceCustomerCount", "最多接待量"}, {"serviceTime", "最长接待时长"},
			{"haveInfoNum", "最多留档量"}, {"returnVisit", "最多回访次数"}, {"returnVisitTime", "最长回访时长"},
			{"inMoreTwiceNum", "最高二次进店数"}, {"collectInfoScore", "最高客情记录"}, {"dealNum", "最高成交记录"},
			{"testDriveNum", "最多试驾数"}};

	private final File seedFile;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Random random = new Random();
	private BackendState st;
	private HttpServer server;
	private String base = "http://127.0.0.1:8080/";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		System.out.println(new BackendServer(new File("stubs/backend-seed.json")).start(port));
	}

	public BackendServer(File seedFile) throws IOException {
		this.seedFile = seedFile;
		this.st = BackendState.load(seedFile);
		userRoutes();
		poolRoutes();
		customerRoutes();
		detailRoutes();
		otherRoutes();
	}

	/** Binds 127.0.0.1 (port 0 = any free port) and returns the base URL, e.g. "http://127.0.0.1:18080/". */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return base;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Puts the state back to the seed (dates again relative to now). */
	public synchronized void reset() {
		try {
			st = BackendState.load(seedFile);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The push client id the user's device registered through notify/collect, or null. */
	public synchronized String clientIdOf(int userId) {
		User u = st.users.get(userId);
		return u == null ? null : u.clientId;
	}

	// ---------------------------------------------------------------- transport

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			if ("GET".equals(ex.getRequestMethod())) {
				get(ex, path);
				return;
			}
			Handler handler = routes.get(path);
			if (handler == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req();
			r.raw = ex.getRequestBody().readAllBytes();
			r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			JsonObject reply = new JsonObject();
			String code = "200";
			String message = "成功";
			Object data = null;
			synchronized (this) {
				try {
					if (!OPEN.contains(path)) {
						r.user = auth(ex.getRequestHeaders());
					}
					if (!r.contentType.startsWith("multipart/") && r.raw.length > 0) {
						JsonElement body = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
						if (body.isJsonObject()) {
							r.body = body.getAsJsonObject();
						}
					}
					data = handler.handle(r);
				} catch (ApiError e) {
					code = e.code;
					message = e.getMessage();
				} catch (Exception e) {
					code = "500";
					message = "失败：" + e;
				}
			}
			reply.addProperty("code", code);
			reply.addProperty("message", message);
			reply.add("data", tree(data));
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized void get(HttpExchange ex, String path) throws IOException {
		String[] p = path.split("/", 3);
		if (p[0].equals("files") && p.length == 2 && st.files.containsKey(URLDecoder.decode(p[1], StandardCharsets.UTF_8))) {
			String name = URLDecoder.decode(p[1], StandardCharsets.UTF_8);
			send(ex, 200, mime(name), st.files.get(name));
		} else if (p[0].equals("store") && p.length == 2 && p[1].equals(String.valueOf(st.store.id))) {
			send(ex, 200, "text/html; charset=utf-8", html(st.store.name, "<p>地址：" + esc(st.store.address) + "</p><p>电话："
					+ esc(st.store.phone) + "</p><p>欢迎到店试乘试驾，扫码即可联系我们的销售顾问。</p>"));
		} else if (path.startsWith("testdrive/detail/") && findDrive(path.substring(17)) != null) {
			TestDrive t = findDrive(path.substring(17));
			Customer c = st.customers.get(t.customerId);
			send(ex, 200, "text/html; charset=utf-8", html("我的试驾轨迹", "<p>" + esc(c == null ? "" : st.displayName(c))
					+ " · " + t.at.format(BackendState.D) + " · " + esc(st.store.name) + "</p>"
					+ "<p>里程：" + String.format("%.2f", t.amapDistance / 1000.0) + " 公里</p>"
					+ "<p>用时：" + t.amapTime / 60 + " 分 " + t.amapTime % 60 + " 秒</p>"
					+ "<p>平均速度：" + String.format("%.1f", t.amapAvgSpeed) + " km/h，最高速度："
					+ String.format("%.1f", t.amapMaxSpeed) + " km/h</p>"
					+ (t.honoraryTitle == null ? "" : "<p>获得称号：" + esc(t.honoraryTitle) + "</p>")
					+ "<p class=\"track\" data-service=\"" + t.amapServiceId + "\" data-terminal=\"" + t.amapTerminalId
					+ "\" data-track=\"" + t.amapTrackId + "\">高德轨迹：服务 " + t.amapServiceId + "，终端 "
					+ t.amapTerminalId + "，轨迹 " + t.amapTrackId + "</p>"));
		} else {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String mime(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".amr") ? "audio/amr" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream";
	}

	private User auth(Headers h) {
		String id = h.getFirst("userId");
		User u = null;
		try {
			u = st.users.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			// unknown below
		}
		if (u == null) {
			throw new ApiError("601", "账号不存在");
		}
		String timestamp = h.getFirst("timestamp");
		if (!md5(id + (timestamp == null ? "" : timestamp) + u.password).equalsIgnoreCase(String.valueOf(h.getFirst("sign")))) {
			throw new ApiError("602", "TOKEN校验失败");
		}
		if (!u.enabled) {
			throw new ApiError("604", "账号已被禁用");
		}
		return u;
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the multipart part of that name and returns its URL. */
	private String upload(Req r, String part) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
		if (!m.find()) {
			throw new ApiError("411", "缺少文件");
		}
		String delim = "--" + m.group(1);
		String text = new String(r.raw, StandardCharsets.ISO_8859_1);
		int pos = text.indexOf(delim);
		while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
			int headEnd = text.indexOf("\r\n\r\n", pos);
			int next = text.indexOf("\r\n" + delim, headEnd + 4);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = text.substring(pos, headEnd);
			if (head.contains("name=\"" + part + "\"")) {
				Matcher f = Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]{1,5})?\"").matcher(head);
				String ext = f.find() && f.group(1) != null ? f.group(1).toLowerCase() : ".jpg";
				String name = part + "-" + st.nextId() + ext;
				st.files.put(name, Arrays.copyOfRange(r.raw, headEnd + 4, next));
				return url(name);
			}
			pos = next + 2;
		}
		throw new ApiError("411", "缺少文件 " + part);
	}

	// ---------------------------------------------------------------- JSON helpers

	private void on(String path, Handler h) {
		routes.put(path, h);
	}

	/** Object with the given key/value pairs; null values are left out. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.add((String) kv[i], tree(kv[i + 1]));
			}
		}
		return o;
	}

	private static JsonElement tree(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof String) {
			return new JsonPrimitive((String) v);
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		} else if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object o : (Collection<?>) v) {
				a.add(tree(o));
			}
			return a;
		}
		return GSON.toJsonTree(v);
	}

	private static String s(Req r, String key) {
		JsonElement e = r.body.get(key);
		return e == null || e.isJsonNull() ? null : BackendState.text(r.body, key);
	}

	private static long l(Req r, String key, long def) {
		try {
			return r.body.get(key).getAsLong();
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static int i(Req r, String key) {
		return (int) l(r, key, 0);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static <T> List<T> page(Req r, List<T> list) {
		int offset = Math.max(0, i(r, "offset"));
		int limit = (int) l(r, "limit", 30);
		return list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + (limit > 0 ? limit : 30)));
	}

	private String url(String name) {
		return blank(name) || name.contains("://") ? name : base + "files/" + name;
	}

	private static String dt(LocalDateTime t) {
		return t == null ? null : t.format(BackendState.DT);
	}

	private Customer cust(Req r, String key) {
		Customer c = st.customers.get(i(r, key));
		if (c == null) {
			throw new ApiError("411", "客户不存在");
		}
		return c;
	}

	private User sales(int id) {
		User u = st.users.get(id);
		if (u == null || !u.enabled) {
			throw new ApiError("411", "销售顾问不存在");
		}
		return u;
	}

	private static boolean isManager(User u) {
		return u.roleId == 2 || u.roleId == 3;
	}

	private List<Customer> customers(Predicate<Customer> filter, Comparator<Customer> order) {
		return st.customers.values().stream().filter(filter).sorted(order).collect(Collectors.toList());
	}

	private Comparator<Customer> newestFirst() {
		return Comparator.comparing((Customer c) -> st.lastCome(c)).reversed().thenComparing(c -> -c.id);
	}

	// ---------------------------------------------------------------- model output

	private static String typeDesc(int type) {
		switch (type) {
			case 1: return "有效客户";
			case 2: return "无效客户";
			case 3: return "已成交";
			case 4: return "已流失";
			case 5: return "陪同未购买";
			case 6: return "跟进中";
			case 7: return "员工";
			case 21: return "无意向";
			default: return "未分类";
		}
	}

	/** CustomerItemInfo. */
	private JsonObject item(Customer c) {
		User sales = st.users.get(c.salesId);
		Visit last = st.lastVisit(c);
		return obj("customerId", c.id, "customerName", st.displayName(c), "customerImgUrl", url(c.photo),
				"customerType", c.type, "customerTypeDesc", typeDesc(c.type), "salesId", c.salesId,
				"salesIdModifyType", c.salesId, "salesName", sales == null ? "" : sales.name,
				"salesNameModifyType", sales == null ? "" : sales.name, "customerStatus", BackendState.text(c.pref, "customerStatus"),
				"grade", BackendState.text(c.pref, "grade"), "inCount", st.visitsOf(c).size(),
				"lastBatchId", last == null ? "" : last.batchId, "lastEntryTime", dt(st.lastCome(c)),
				"failedReasonType", c.failedReasonType, "failedReasonBrand", c.failedReasonBrand);
	}

	private static final String[] PREF_KEYS = {"name", "type", "licenseTag", "sex", "ageLevel", "mobilePhone", "wechat",
			"homeAddress", "preference", "buyPurpose", "buyMode", "payMode", "carDisplacement", "carConfig", "price", "color",
			"character", "payConcerns", "expectedBuyTime", "testDrive", "customerStatus", "channel", "grade"};

	/** CustomerPreferenceDto. */
	private JsonObject preferences(Customer c) {
		User sales = st.users.get(c.salesId);
		JsonObject o = obj("customerId", c.id, "salesId", c.salesId, "salesName", sales == null ? "" : sales.name,
				"age", (int) ageOf(c.pref.get("age")));
		for (String key : PREF_KEYS) {
			if (c.pref.has(key) && !c.pref.get(key).isJsonNull()) {
				o.addProperty(key, BackendState.text(c.pref, key));
			}
		}
		o.add("testDriveRecordDateList", tree(st.testDrives.stream().filter(t -> t.customerId == c.id)
				.map(t -> t.at.format(BackendState.D)).collect(Collectors.toCollection(TreeSet::new)).descendingSet()));
		return o;
	}

	private static long ageOf(JsonElement e) {
		try {
			return e == null || e.isJsonNull() ? 0 : Long.parseLong(e.getAsString().trim());
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	private JsonObject poolItem(Customer c) {
		List<Visit> visits = st.visitsOf(c);
		Visit last = visits.isEmpty() ? null : visits.get(visits.size() - 1);
		return obj("batchId", last == null ? "" : last.batchId, "customerId", c.id, "customerName", st.displayName(c),
				"photo", url(c.photo), "valid", poolGroup(c) == 0,
				"lastComeAt", visits.size() > 1 ? dt(visits.get(visits.size() - 2).at) : "", "todayComeAt", dt(st.lastCome(c)));
	}

	/** Pool filter popup: 0 visitors (not yet classified), 1 invalid, 2 other (unconcerned, staff). */
	private static int poolGroup(Customer c) {
		return c.type == 2 ? 1 : c.type == 21 || c.type == 7 ? 2 : 0;
	}

	private JsonObject serviceLog(Visit v) {
		Customer c = st.customers.get(v.customerId);
		return obj("id", v.id, "customerId", v.customerId, "customerPhoto", url(c.photo), "batchId", v.batchId);
	}

	/** CustomerAnalysis; flags are worked out from the visits and contacts. */
	private JsonObject analysis(Customer c) {
		List<Visit> visits = st.visitsOf(c);
		Visit last = visits.get(visits.size() - 1);
		long span = Duration.between(visits.get(0).at, last.at).toHours();
		User sales = st.users.get(c.salesId);
		return obj("customerId", c.id, "customerName", st.displayName(c), "customerImgUrl", url(c.photo),
				"salesId", c.salesId, "salesName", sales == null ? "" : sales.name, "lastAccessTime", dt(last.at),
				"lastBatchId", last.batchId,
				"noLeftContact", blank(BackendState.text(c.pref, "mobilePhone")) && blank(BackendState.text(c.pref, "wechat")) ? 1 : 0,
				"lastStayShort", last.stay < 300 ? 1 : 0,
				"avgIntervalShort", visits.size() > 1 && span / (visits.size() - 1) < 72 ? 1 : 0,
				"multiAccess", visits.size() >= 3 ? 1 : 0,
				"outDays", Duration.between(last.at.toLocalDate().atStartOfDay(), LocalDate.now().atStartOfDay()).toDays());
	}

	private JsonObject testDrive(TestDrive t) {
		return obj("id", t.id, "customerId", t.customerId, "amapServiceId", t.amapServiceId, "amapTerminalId", t.amapTerminalId,
				"amapTrackId", t.amapTrackId, "amapTime", t.amapTime, "amapDistance", t.amapDistance,
				"amapAvgSpeed", t.amapAvgSpeed, "amapMaxSpeed", t.amapMaxSpeed, "createdDt", dt(t.at), "updatedDt", dt(t.updated),
				"honoraryTitle", t.honoraryTitle, "receiveCode", t.receiveCode, "testDriveDate", t.at.format(BackendState.D),
				"numUniqueCode", t.numUniqueCode);
	}

	private TestDrive findDrive(String code) {
		return st.testDrives.stream().filter(t -> t.numUniqueCode.equals(code)).findFirst().orElse(null);
	}

	private JsonObject message(Message m) {
		Customer c = st.customers.get(m.customerId);
		int msgStatus = "01".equals(m.type) || "03".equals(m.type) ? (c != null && c.salesId > 0 ? 11 : 10) : 0;
		return obj("id", m.id, "status", m.status, "title", m.title, "descript", m.descript, "type", m.type,
				"createDt", dt(m.at), "updateDt", dt(m.at), "msgStatus", msgStatus, "sendDt", m.at.format(BackendState.M),
				"logoImageUrl", c == null ? "" : url(c.photo), "customerId", m.customerId, "userId", m.userId, "extraData", "",
				"showContent", m.title, "showNote", m.descript);
	}

	private Message addMessage(int userId, String type, Customer c) {
		Message m = new Message();
		m.id = st.nextId();
		m.userId = userId;
		m.type = type;
		m.customerId = c == null ? 0 : c.id;
		m.at = LocalDateTime.now();
		st.fillMessageText(m);
		st.messages.add(m);
		return m;
	}

	private static int metricStatus(Metric m) {
		return m.value < m.target ? 0 : m.target > 0 && m.value >= m.target * 1.5 ? 2 : 1;
	}

	/** StaffTargetDailyMetrics. */
	private JsonObject daily(Target t) {
		String day = t.at.format(BackendState.D);
		User staff = st.users.get(t.staffId);
		return obj("id", t.id, "targetId", t.targetId, "staffId", t.staffId, "createDt", dt(t.at), "updateDt", dt(t.updated),
				"startDate", day + " 00:00:00", "endDate", day + " 23:59:59", "needRectify", t.needRectify,
				"rectifyPlan", t.rectifyPlan, "isConfirmRectify", t.isConfirmRectify,
				"needWriteRectifyPlan", t.needWriteRectifyPlan, "staffName", staff == null ? "" : staff.name,
				"targetMetrics", t.metrics.stream().map(m -> obj("name", m.name, "status", metricStatus(m),
						"target", num(m.target), "value", num(m.value))).collect(Collectors.toList()));
	}

	private List<Perf> perfOf(int userId) {
		return st.perf.stream().filter(p -> p.userId == userId).sorted(Comparator.comparing((Perf p) -> p.day).reversed())
				.collect(Collectors.toList());
	}

	private static double score(Perf p) {
		Map<String, Long> v = p.v;
		return v.get("serviceCustomerNum") * 2 + v.get("returnVisit") + v.get("haveInfoNum") * 2 + v.get("inMoreTwiceNum") * 3
				+ v.get("testDriveNum") * 3 + v.get("dealNum") * 10 + v.get("collectInfoScore") / 10.0;
	}

	private static boolean lastWeek(Perf p) {
		long days = Duration.between(p.day.atStartOfDay(), LocalDate.now().atStartOfDay()).toDays();
		return days >= 1 && days <= 7;
	}

	private double lastWeekScore(int userId) {
		return perfOf(userId).stream().filter(BackendServer::lastWeek).mapToDouble(BackendServer::score).sum();
	}

	private static Number num(double d) {
		return d == Math.rint(d) ? (Number) (long) d : (Number) d;
	}

	private static BigDecimal dec(double d) {
		return BigDecimal.valueOf(d).setScale(1, RoundingMode.HALF_UP);
	}

	// ---------------------------------------------------------------- state changes

	/** Receive/assign: the main customer and the listed companions belong to salesId, type 1, linked to the main. */
	private void take(Customer main, int salesId, List<Customer> companions) {
		main.salesId = salesId;
		main.type = 1;
		main.mainId = 0;
		for (Customer c : companions) {
			c.salesId = salesId;
			c.type = 1;
			c.mainId = main.id;
		}
	}

	private List<Customer> listedCompanions(Req r, Customer main) {
		List<Customer> list = new ArrayList<>();
		JsonElement logs = r.body.get("serviceLogs");
		if (logs != null && logs.isJsonArray()) {
			for (JsonElement e : logs.getAsJsonArray()) {
				Customer c = st.customers.get(e.getAsJsonObject().get("customerId").getAsInt());
				if (c != null && c != main && !list.contains(c)) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** Invalid (2), staff (7), unconcerned (21), deal (3), follow-up (1); the first three also apply to companions. */
	private void setType(Customer c, int type) {
		if (type != 1 && type != 2 && type != 3 && type != 7 && type != 21) {
			throw new ApiError("411", "参数非法");
		}
		c.type = type;
		if (type == 2 || type == 7 || type == 21) {
			for (Customer companion : st.customers.values()) {
				if (companion.mainId == c.id) {
					companion.type = type;
				}
			}
		}
	}

	private Customer findOrCreate(User u, String phone, String wechat) {
		for (Customer c : st.customers.values()) {
			if (!blank(phone) && phone.equals(BackendState.text(c.pref, "mobilePhone"))
					|| !blank(wechat) && wechat.equals(BackendState.text(c.pref, "wechat"))) {
				return c;
			}
		}
		Customer c = new Customer();
		c.id = st.nextId();
		c.salesId = u.id;
		c.type = 1;
		c.createdAt = LocalDateTime.now();
		if (!blank(phone)) {
			c.pref.addProperty("mobilePhone", phone);
		}
		if (!blank(wechat)) {
			c.pref.addProperty("wechat", wechat);
		}
		st.customers.put(c.id, c);
		return c;
	}

	private Visit addVisit(String batchId, Customer c) {
		Visit v = new Visit();
		v.id = st.nextId();
		v.batchId = batchId;
		v.customerId = c.id;
		v.at = LocalDateTime.now();
		st.visits.add(v);
		return v;
	}

	private String newBatchId() {
		return "B" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "-" + st.nextId();
	}

	/** The caller's follow-up customer who was contacted longest ago. */
	private Customer dueCustomer(User u) {
		return st.customers.values().stream().filter(c -> c.salesId == u.id && c.type == 1)
				.min(Comparator.comparing(c -> st.lastContact(c)))
				.orElseThrow(() -> new ApiError("415", "没有跟进中的客户"));
	}

	// ---------------------------------------------------------------- endpoints

	private void userRoutes() {
		on("common/version", r -> l(r, "versionCode", 0) >= st.version.versionCode ? null
				: obj("versionName", st.version.versionName, "versionCode", st.version.versionCode,
						"clientType", st.version.clientType, "upgradeWay", st.version.upgradeWay,
						"description", st.version.description, "upgradeUrl", url(st.version.apkName),
						"apkName", st.version.apkName, "needUpgrade", st.version.needUpgrade));
		on("common/workPhone", r -> obj("userId", r.user.id, "phone", blank(r.user.telephone) ? st.store.phone : r.user.telephone));
		on("common/image/upload", r -> upload(r, "image"));
		on("notify/collect", r -> {
			r.user.clientId = s(r, "clientId");
			return null;
		});
		on("user/login", r -> {
			String name = String.valueOf(s(r, "userName")).trim();
			User u = st.users.values().stream().filter(x -> name.equals(x.username) || name.equals(x.phone)).findFirst().orElse(null);
			if (u == null || !u.password.equalsIgnoreCase(String.valueOf(s(r, "password")))) {
				throw new ApiError("602", "账号密码错误");
			}
			if (!u.enabled) {
				throw new ApiError("604", "账号已被禁用");
			}
			return obj("id", u.id, "username", u.username, "address", u.address, "age", u.age, "enabled", u.enabled,
					"name", u.name, "parentid", u.parentid, "password", u.password, "phone", u.phone, "remark", u.remark,
					"role", u.role, "roleCode", u.roleCode, "roleId", u.roleId, "sex", u.sex, "storeAddress", st.store.address,
					"storeId", st.store.id, "storeName", st.store.name, "storePhone", st.store.phone,
					"telephone", u.telephone, "headImageUrl", url(u.headImageUrl), "wxId", u.wxId);
		});
		on("user/permission", r -> obj("id", r.user.id, "roleId", r.user.roleId, "shopId", st.store.id,
				"permissions", r.user.hasAssignPermission ? "customer:receive,customer:assign" : "customer:receive",
				"hasAssignPermission", r.user.hasAssignPermission));
		on("user/attrs/modify", r -> {
			if (r.body.has("phone")) {
				r.user.phone = s(r, "phone");
			}
			if (r.body.has("headImageUrl")) {
				r.user.headImageUrl = s(r, "headImageUrl");
			}
			return null;
		});
		on("user/uploadUserAvatar", r -> upload(r, "avatar"));
		on("user/pwd/modify", r -> {
			if (!r.user.password.equalsIgnoreCase(String.valueOf(s(r, "password")))) {
				throw new ApiError("411", "原密码错误");
			}
			if (blank(s(r, "newPassword"))) {
				throw new ApiError("411", "新密码不能为空");
			}
			r.user.password = s(r, "newPassword").toLowerCase();
			return null;
		});
		on("user/sales/list", r -> st.users.values().stream().filter(u -> u.enabled && !isManager(u))
				.map(u -> obj("id", u.id, "name", u.name, "headImageUrl", url(u.headImageUrl))).collect(Collectors.toList()));
		on("user/performance", r -> performance(r.user));
		on("user/performance/page/list", r -> {
			List<JsonObject> rows = new ArrayList<>();
			List<Perf> all = perfOf(r.user.id);
			for (Perf p : page(r, all)) {
				long total = all.stream().filter(q -> !q.day.isAfter(p.day)).mapToLong(q -> q.v.get("collectInfoScore")).sum();
				JsonObject o = obj("id", p.id, "userId", p.userId, "performanceTime", p.day.format(BackendState.D),
						"createTime", dt(p.day.plusDays(1).atTime(2, 0)), "status", 1, "totalCollectInfoScore", total);
				p.v.forEach(o::addProperty);
				rows.add(o);
			}
			return rows;
		});
		on("user/performance/break_through/tip", r -> {
			List<Perf> rows = perfOf(r.user.id);
			List<String> broken = new ArrayList<>();
			for (String[] rec : RECORDS) {
				long week = rows.stream().filter(BackendServer::lastWeek).mapToLong(p -> p.v.get(rec[0])).max().orElse(0);
				long before = rows.stream().filter(p -> !lastWeek(p) && p.day.isBefore(LocalDate.now()))
						.mapToLong(p -> p.v.get(rec[0])).max().orElse(-1);
				if (before >= 0 && week > before) {
					broken.add(rec[1]);
				}
			}
			return broken.isEmpty() ? null : String.join("、", broken) + "记录";
		});
	}

	/** UserWeekPerformanceStatic: totals and best days over the stored rows, last week's score and rank. */
	private JsonObject performance(User u) {
		List<Perf> rows = perfOf(u.id);
		String[][] keys = {{"ServiceTime", "serviceTime"}, {"ReturnVisitNum", "returnVisit"},
				{"ServiceCustomerNum", "serviceCustomerNum"}, {"TestDriveNum", "testDriveNum"},
				{"CustomerInfoScore", "collectInfoScore"}, {"DealNum", "dealNum"}, {"HaveInfoNum", "haveInfoNum"},
				{"InMoreTwiceNum", "inMoreTwiceNum"}, {"ServiceCustomerCount", "serviceCustomerCount"},
				{"ReturnVisitTime", "returnVisitTime"}};
		JsonObject o = obj("userId", u.id, "employeeDays", u.employeeDays);
		for (String[] k : keys) {
			o.addProperty("total" + k[0], rows.stream().mapToLong(p -> p.v.get(k[1])).sum());
			o.addProperty("max" + k[0], rows.stream().mapToLong(p -> p.v.get(k[1])).max().orElse(0));
		}
		double week = lastWeekScore(u.id);
		List<User> ranked = st.users.values().stream().filter(x -> x.enabled && !isManager(x)).collect(Collectors.toList());
		long rank = ranked.stream().filter(x -> lastWeekScore(x.id) > week).count() + 1;
		o.addProperty("totalPerformanceScore", dec(rows.stream().mapToDouble(BackendServer::score).sum()));
		o.addProperty("maxPerformanceScore", dec(rows.stream().mapToDouble(BackendServer::score).max().orElse(0)));
		o.addProperty("lastWeekScore", dec(week));
		o.addProperty("lastWeekRank", isManager(u) ? 0 : rank);
		o.addProperty("lastWeekRankDesc", isManager(u) ? "不参与排名" : "上周排名第" + rank + "名（共" + ranked.size() + "人）");
		return o;
	}

	private void poolRoutes() {
		on("customer/pool/list", r -> {
			int filterType = i(r, "filterType");
			int group = i(r, "customerTypeGroupFilterType");
			LocalDate today = LocalDate.now();
			return page(r, customers(c -> c.salesId <= 0 && poolGroup(c) == group
					&& (filterType != 0 || st.lastCome(c).toLocalDate().equals(today)), newestFirst()))
					.stream().map(this::poolItem).collect(Collectors.toList());
		});
		on("batch/doubtfulSameBatchCustomers", r -> {
			String batchId = String.valueOf(s(r, "batchId"));
			List<Visit> same = st.visits.stream().filter(v -> v.batchId.equals(batchId)).collect(Collectors.toList());
			if (same.isEmpty()) {
				return new ArrayList<>();
			}
			LocalDateTime at = same.get(0).at;
			Map<Integer, Visit> found = new LinkedHashMap<>();
			for (Visit v : same) {
				found.putIfAbsent(v.customerId, v);
			}
			for (Visit v : st.visits) {
				if (Math.abs(Duration.between(at, v.at).toMinutes()) <= 10 && st.customers.containsKey(v.customerId)) {
					found.putIfAbsent(v.customerId, v);
				}
			}
			return found.values().stream().map(this::serviceLog).collect(Collectors.toList());
		});
		on("batch/receiveWithAccompanyCustomers", r -> receive(r, r.user.id, listedCompanionsOf(r)));
		on("batch/assignWithAccompanyCustomers", r -> {
			take(cust(r, "customerId"), sales(i(r, "salesId")).id, listedCompanionsOf(r));
			return null;
		});
		on("batch/setCustomerInvalid", r -> {
			setType(cust(r, "customerId"), i(r, "invalidType"));
			return null;
		});
		on("customer/receive", r -> receive(r, r.user.id, new ArrayList<>()));
		on("customer/assign", r -> {
			take(cust(r, "customerId"), sales(i(r, "salesId")).id, new ArrayList<>());
			return "ok";
		});
		on("customer/return", r -> {
			cust(r, "customerId").salesId = 0;
			return null;
		});
		on("customer/merge", r -> {
			Customer src = cust(r, "srcCustomerId");
			Customer dst = cust(r, "dstCustomerId");
			if (src == dst) {
				throw new ApiError("411", "不能合并同一客户");
			}
			st.visits.forEach(v -> v.customerId = v.customerId == src.id ? dst.id : v.customerId);
			st.calls.forEach(v -> v.customerId = v.customerId == src.id ? dst.id : v.customerId);
			st.wechat.forEach(v -> v.customerId = v.customerId == src.id ? dst.id : v.customerId);
			st.testDrives.forEach(v -> v.customerId = v.customerId == src.id ? dst.id : v.customerId);
			st.messages.forEach(v -> v.customerId = v.customerId == src.id ? dst.id : v.customerId);
			st.customers.values().forEach(c -> c.mainId = c.mainId == src.id ? dst.id : c.mainId);
			for (String key : PREF_KEYS) {
				if (blank(BackendState.text(dst.pref, key)) && !blank(BackendState.text(src.pref, key))) {
					dst.pref.add(key, src.pref.get(key));
				}
			}
			if (blank(dst.photo)) {
				dst.photo = src.photo;
			}
			st.customers.remove(src.id);
			return null;
		});
	}

	private List<Customer> listedCompanionsOf(Req r) {
		return listedCompanions(r, cust(r, "customerId"));
	}

	private Object receive(Req r, int salesId, List<Customer> companions) {
		Customer main = cust(r, "customerId");
		if (main.salesId > 0 && main.salesId != salesId) {
			throw new ApiError("411", "该客户已被" + st.users.get(main.salesId).name + "接待");
		}
		take(main, salesId, companions);
		return null;
	}

	private void customerRoutes() {
		on("customer/mine/list", r -> {
			int type = i(r, "customerType");
			return page(r, customers(c -> (isManager(r.user) ? c.salesId > 0 : c.salesId == r.user.id)
					&& (c.type == type || type == 1 && (c.type == 5 || c.type == 6)), newestFirst()))
					.stream().map(this::item).collect(Collectors.toList());
		});
		on("customer/others/list", r -> page(r, customers(c -> c.salesId > 0 && c.salesId != r.user.id, newestFirst()))
				.stream().map(this::item).collect(Collectors.toList()));
		on("customer/markResult", r -> {
			setType(cust(r, "customerId"), i(r, "newType"));
			return null;
		});
		on("customer/modifyGradeAndStatus", r -> {
			Customer c = cust(r, "customerId");
			if (r.body.has("customerGrade")) {
				c.pref.addProperty("grade", s(r, "customerGrade"));
			}
			if (r.body.has("customerStatus")) {
				c.pref.addProperty("customerStatus", s(r, "customerStatus"));
			}
			return "ok";
		});
		on("customer/markFailed", r -> {
			Customer c = cust(r, "customerId");
			c.failedReasonType = s(r, "failedReasonType");
			c.failedReasonBrand = s(r, "failedReasonBrand") == null ? "" : s(r, "failedReasonBrand");
			c.type = 4;
			return "ok";
		});
		on("customer/createCustomerManual", r -> {
			if (blank(s(r, "mobilePhone")) && blank(s(r, "wechat"))) {
				throw new ApiError("411", "手机号和微信号不能都为空");
			}
			return item(findOrCreate(r.user, s(r, "mobilePhone"), s(r, "wechat")));
		});
		on("customer/autoCreateCustomerFromCall", r -> {
			if (blank(s(r, "mobilePhone"))) {
				throw new ApiError("411", "手机号不能为空");
			}
			return item(findOrCreate(r.user, s(r, "mobilePhone"), null));
		});
		on("customer/warning/list", r -> {
			int warningType = i(r, "warningType");
			String flag = warningType == 1 ? "noLeftContact" : warningType == 2 ? "lastStayShort"
					: warningType == 3 ? "avgIntervalShort" : warningType == 4 ? "multiAccess" : null;
			List<JsonObject> list = st.customers.values().stream()
					.filter(c -> !c.warningIgnored && !st.visitsOf(c).isEmpty() && (i(r, "filterType") == 1 || c.salesId > 0))
					.map(this::analysis)
					.filter(a -> flag == null ? a.get("noLeftContact").getAsInt() + a.get("lastStayShort").getAsInt()
							+ a.get("avgIntervalShort").getAsInt() + a.get("multiAccess").getAsInt() > 0 : a.get(flag).getAsInt() == 1)
					.sorted(Comparator.comparing((JsonObject a) -> a.get("lastAccessTime").getAsString()).reversed())
					.collect(Collectors.toList());
			return page(r, list);
		});
		on("customer/warning/ignore", r -> {
			cust(r, "customerId").warningIgnored = true;
			return "ok";
		});
	}

	private void detailRoutes() {
		on("customer/basic/info", r -> {
			Customer c = st.customers.get(i(r, "customerId"));
			return c == null ? null : item(c);
		});
		on("customer/preferences", r -> {
			Customer c = st.customers.get(i(r, "customerId"));
			return c == null ? null : preferences(c);
		});
		on("customer/modify", r -> {
			JsonElement e = r.body.get("customerPreference");
			JsonObject p = e != null && e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()).getAsJsonObject()
					: e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
			Customer c = p == null || !p.has("customerId") ? null : st.customers.get(p.get("customerId").getAsInt());
			if (c == null) {
				throw new ApiError("411", "客户不存在");
			}
			JsonObject pref = new JsonObject();
			for (String key : PREF_KEYS) {
				if (p.has(key) && !p.get(key).isJsonNull()) {
					pref.addProperty(key, BackendState.text(p, key));
				}
			}
			pref.addProperty("age", ageOf(p.get("age")));
			c.pref = pref;
			return "ok";
		});
		on("customer/one/accompany", r -> {
			int mainId = i(r, "customerId");
			return customers(c -> c.mainId == mainId && c.id != mainId, Comparator.comparing(c -> c.id))
					.stream().map(this::item).collect(Collectors.toList());
		});
		on("customer/addAccompanyCustomers", r -> {
			Customer main = cust(r, "customerId");
			for (Customer c : listedCompanions(r, main)) {
				if (c.id != main.mainId) {
					c.mainId = main.id;
					if (c.salesId <= 0 && main.salesId > 0) {
						c.salesId = main.salesId;
						c.type = 1;
					}
				}
			}
			return "ok";
		});
		on("customer/removeAccompanyCustomer", r -> {
			Customer c = cust(r, "accompanyCustomerId");
			if (c.mainId != i(r, "mainCustomerId")) {
				throw new ApiError("411", "不是该客户的陪同客户");
			}
			c.mainId = 0;
			return "ok";
		});
		on("customer/main", r -> String.valueOf(cust(r, "customerId").mainId));
		on("customer/trail", r -> {
			Customer c = cust(r, "customerId");
			String phone = BackendState.text(c.pref, "mobilePhone");
			List<Object[]> trail = new ArrayList<>();
			for (Visit v : st.visitsOf(c)) {
				trail.add(new Object[] {v.at, obj("customerId", c.id, "mobile", phone, "trailDuration", v.stay,
						"trailTime", dt(v.at), "trailType", 0)});
			}
			for (Call call : st.calls) {
				if (call.customerId == c.id) {
					trail.add(new Object[] {call.at, obj("customerId", c.id, "mobile", phone, "trailAudioUrl", url(call.audio),
							"trailDuration", call.duration, "trailTime", dt(call.at), "trailType", 1)});
				}
			}
			Set<String> days = new TreeSet<>();
			for (WechatMsg w : st.wechat) {
				if (w.customerId == c.id && days.add(w.wechat + " " + w.at.toLocalDate())) {
					long count = st.wechat.stream().filter(x -> x.wechat.equals(w.wechat)
							&& x.at.toLocalDate().equals(w.at.toLocalDate())).count();
					trail.add(new Object[] {w.at, obj("customerId", c.id, "mobile", phone, "trailDuration", count,
							"trailTime", dt(w.at), "trailType", 2, "wechat", w.wechat)});
				}
			}
			trail.sort((a, b) -> ((LocalDateTime) b[0]).compareTo((LocalDateTime) a[0]));
			return trail.stream().map(t -> t[1]).collect(Collectors.toList());
		});
		on("customer/wechat/records", r -> st.wechat.stream()
				.filter(w -> w.wechat.equals(s(r, "customerWechatId")) && w.at.format(BackendState.D).equals(s(r, "wechatDate")))
				.sorted(Comparator.comparing(w -> w.at))
				.map(w -> obj("isOutMsg", w.out, "content", w.content, "wechatTime", dt(w.at))).collect(Collectors.toList()));
		on("customer/drive/info", r -> {
			int id = cust(r, "customerId").id;
			return st.driveInfos.stream().filter(d -> d.customerId == id).findFirst()
					.map(d -> obj("id", d.id, "customerId", d.customerId, "driveLicense", url(d.driveLicense),
							"testDriveProtocol", url(d.testDriveProtocol), "createDt", dt(d.at), "updateDt", dt(d.updated)))
					.orElse(null);
		});
		on("customer/drive/update", r -> {
			int id = cust(r, "customerId").id;
			DriveInfo d = st.driveInfos.stream().filter(x -> x.customerId == id).findFirst().orElse(null);
			if (d == null) {
				d = new DriveInfo();
				d.id = st.nextId();
				d.customerId = id;
				d.at = LocalDateTime.now();
				st.driveInfos.add(d);
			}
			if (r.body.has("driveLicense")) {
				d.driveLicense = s(r, "driveLicense");
			}
			if (r.body.has("testDriveProtocol")) {
				d.testDriveProtocol = s(r, "testDriveProtocol");
			}
			d.updated = LocalDateTime.now();
			return "ok";
		});
		on("customer/testDriveRecord/detail", r -> {
			int id = cust(r, "customerId").id;
			return st.testDrives.stream().filter(t -> t.customerId == id && t.at.toLocalDate().equals(LocalDate.now()))
					.findFirst().map(this::testDrive).orElse(null);
		});
		on("customer/testDriveRecord/add", r -> {
			Customer c = cust(r, "customerId");
			st.testDrives.removeIf(t -> t.customerId == c.id && t.at.toLocalDate().equals(LocalDate.now()));
			TestDrive t = new TestDrive();
			t.id = st.nextId();
			t.customerId = c.id;
			t.amapServiceId = l(r, "amapServiceId", 0);
			t.amapTerminalId = l(r, "amapTerminalId", 0);
			t.amapTrackId = l(r, "amapTrackId", 0);
			t.at = t.updated = LocalDateTime.now();
			t.numUniqueCode = String.format("TD%d%06X", t.id, random.nextInt(0x1000000));
			st.testDrives.add(t);
			return testDrive(t);
		});
		on("customer/testDriveRecord/upload", r -> {
			int id = cust(r, "customerId").id;
			long track = l(r, "amapTrackId", 0);
			String date = s(r, "strTestDriveDate");
			TestDrive t = st.testDrives.stream().filter(x -> x.customerId == id && x.amapTrackId == track
					&& (date == null || x.at.format(BackendState.D).equals(date))).findFirst()
					.orElseThrow(() -> new ApiError("411", "试驾记录不存在"));
			t.amapDistance = l(r, "amapDistance", 0);
			t.amapTime = l(r, "amapTime", 0);
			t.amapMaxSpeed = r.body.has("amapMaxSpeed") ? r.body.get("amapMaxSpeed").getAsFloat() : 0;
			t.amapAvgSpeed = t.amapTime > 0 ? t.amapDistance * 3.6f / t.amapTime : 0;
			t.honoraryTitle = t.amapDistance >= 5000 ? "试驾达人" : null;
			t.updated = LocalDateTime.now();
			return "ok";
		});
		on("customer/testDriveRecord/list", r -> {
			int id = cust(r, "customerId").id;
			return st.testDrives.stream().filter(t -> t.customerId == id)
					.sorted(Comparator.comparing((TestDrive t) -> t.at).reversed()).map(this::testDrive).collect(Collectors.toList());
		});
	}

	private void otherRoutes() {
		on("shop/options/customerTag", r -> obj("grades", st.options.grades, "customerStatus", st.options.customerStatus));
		on("shop/options/customerFail", r -> obj("reasons", st.options.reasons, "brands", st.options.brands));
		on("shop/preference/configs", r -> {
			List<JsonObject> list = new ArrayList<>();
			list.add(obj("name", "级别", "values", st.options.grades));
			list.add(obj("name", "客户状态", "values", st.options.customerStatus));
			st.configs.forEach(c -> list.add(obj("name", c.name, "values", c.values)));
			return list;
		});
		on("message/list", r -> st.messages.stream().filter(m -> m.userId == r.user.id)
				.sorted(Comparator.comparing((Message m) -> m.at).thenComparing(m -> m.id).reversed())
				.map(this::message).collect(Collectors.toList()));
		on("message/read", r -> {
			Message m = st.messages.stream().filter(x -> x.id == i(r, "id") && x.userId == r.user.id).findFirst()
					.orElseThrow(() -> new ApiError("411", "消息不存在"));
			m.status = 1;
			return "ok";
		});
		on("target/daily/list", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (Target t : st.targets) {
				if (t.staffId == r.user.id) {
					List<String> missed = t.metrics.stream().filter(m -> metricStatus(m) == 0).map(m -> m.name).collect(Collectors.toList());
					list.add(obj("msgDate", t.at.format(BackendState.D) + " 23:59:59",
							"title", t.at.format(DateTimeFormatter.ofPattern("M月d日")) + "目标完成情况",
							"msgContent", (missed.isEmpty() ? "目标全部达成" : "未达标：" + String.join("、", missed))
									+ (t.needRectify == 1 ? "，请确认整改" : ""),
							"type", t.needRectify == 1 ? 2 : 1, "isManagerMsg", 0));
				}
			}
			if (isManager(r.user)) {
				for (LocalDate day : st.targets.stream().map(t -> t.at.toLocalDate()).collect(Collectors.toCollection(TreeSet::new))) {
					List<Target> of = st.targets.stream().filter(t -> t.at.toLocalDate().equals(day)).collect(Collectors.toList());
					long missed = of.stream().filter(t -> t.metrics.stream().anyMatch(m -> metricStatus(m) == 0)).count();
					list.add(obj("msgDate", day.format(BackendState.D) + " 23:59:59",
							"title", day.format(DateTimeFormatter.ofPattern("M月d日")) + "团队目标完成情况",
							"msgContent", "共" + of.size() + "人，" + missed + "人未达标",
							"type", of.stream().anyMatch(t -> t.needRectify == 1) ? 2 : 1, "isManagerMsg", 1));
				}
			}
			list.sort(Comparator.comparing((JsonObject o) -> o.get("msgDate").getAsString())
					.thenComparing(o -> o.get("isManagerMsg").getAsInt()).reversed());
			return list;
		});
		on("target/daily/detail", r -> {
			String day = String.valueOf(s(r, "msgDate"));
			return st.targets.stream().filter(t -> t.staffId == i(r, "staffId") && day.startsWith(t.at.format(BackendState.D)))
					.findFirst().map(this::daily).orElse(null);
		});
		on("target/salesman/list", r -> {
			String day = String.valueOf(s(r, "msgDate"));
			return st.targets.stream().filter(t -> day.startsWith(t.at.format(BackendState.D)))
					.sorted(Comparator.comparing(t -> t.staffId)).map(this::daily).collect(Collectors.toList());
		});
		on("target/rectify/confirm", r -> {
			Target t = st.targets.stream().filter(x -> x.id == i(r, "targetDailyId")).findFirst()
					.orElseThrow(() -> new ApiError("411", "目标记录不存在"));
			String plan = s(r, "rectifyPlan") == null ? "" : s(r, "rectifyPlan");
			if (t.staffId != r.user.id) {
				throw new ApiError("411", "只能确认本人的整改");
			}
			if (t.needWriteRectifyPlan == 1 && (plan.trim().length() < 20 || plan.length() > 1000)) {
				throw new ApiError("411", "整改计划需填写20~1000字");
			}
			t.rectifyPlan = plan;
			t.isConfirmRectify = 1;
			t.needRectify = 0;
			t.updated = LocalDateTime.now();
			return "ok";
		});
		on("mock/newCustomer/in", r -> {
			String batchId = newBatchId();
			Customer first = null;
			for (int k = 0; k < 2; k++) {
				Customer c = new Customer();
				c.id = st.nextId();
				c.createdAt = LocalDateTime.now();
				c.photo = "c" + c.id + ".png";
				st.addPicture(c.photo);
				st.customers.put(c.id, c);
				addVisit(batchId, c);
				first = first == null ? c : first;
			}
			for (User u : st.users.values()) {
				if (u.enabled) {
					addMessage(u.id, "01", first);
				}
			}
			return batchId;
		});
		on("mock/myCustomer/in", r -> {
			Customer c = dueCustomer(r.user);
			String batchId = addVisit(newBatchId(), c).batchId;
			addMessage(r.user.id, "02", c);
			return batchId;
		});
		on("mock/returnVisit/remind", r -> {
			addMessage(r.user.id, "21", dueCustomer(r.user));
			return "ok";
		});
		on("mock/returnVisitDelay/remind", r -> {
			addMessage(r.user.id, "22", dueCustomer(r.user));
			return "ok";
		});
	}
}
