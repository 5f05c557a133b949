// Stand-in for the app's backend: the in-memory state of the replacement server, loaded from stubs/backend-seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Everything the server keeps. Seed entries give times as "daysAgo" + "time" (HH:mm); the loader turns them
 * into dates relative to now, squeezing today's times into the part of the day that has passed, so that
 * "today" always has arrivals and nothing lies in the future.
 */
class BackendState {

	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter M = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static class Timed { int daysAgo; String time; transient LocalDateTime at; }
	static class Store { int id; String name, address, phone; }
	static class Version { int versionCode, clientType, upgradeWay; String versionName, description, apkName; boolean needUpgrade; }
	static class User {
		int id, roleId, parentid, employeeDays;
		String username, password, name, phone, sex, age, address, role, roleCode, remark, telephone, headImageUrl, wxId, clientId;
		boolean enabled, hasAssignPermission;
	}
	static class Options { List<String> grades, customerStatus, reasons, brands; }
	static class Config { String name; List<String> values; }
	/** type: 0 new (not yet classified), 1 valid, 2 invalid, 3 deal, 4 lost, 5/6 accompany/follow-up, 7 staff, 21 unconcerned. */
	static class Customer {
		int id, salesId, type, mainId, createdDaysAgo;
		String photo, failedReasonType, failedReasonBrand;
		JsonObject pref = new JsonObject();
		transient LocalDateTime createdAt;
		transient boolean warningIgnored;
	}
	static class Visit extends Timed { int id, customerId, stay; String batchId; }
	static class Call extends Timed { int customerId, duration; String audio; }
	static class WechatMsg extends Timed { int customerId, out; String wechat, content; }
	static class Message extends Timed { int id, userId, customerId, status; String type, title, descript; }
	static class Metric { String name; double target, value; }
	static class Target extends Timed {
		int id, targetId, staffId, needRectify, needWriteRectifyPlan, isConfirmRectify;
		String rectifyPlan;
		List<Metric> metrics;
		transient LocalDateTime updated;
	}
	static class Perf { int id, userId; LocalDate day; Map<String, Long> v = new LinkedHashMap<>(); }
	static class TestDrive extends Timed {
		int id, customerId;
		long amapServiceId, amapTerminalId, amapTrackId, amapTime, amapDistance;
		float amapMaxSpeed, amapAvgSpeed;
		String honoraryTitle, receiveCode, numUniqueCode;
		transient LocalDateTime updated;
	}
	static class DriveInfo extends Timed { int id, customerId; String driveLicense, testDriveProtocol; transient LocalDateTime updated; }

	/** The seed file's layout. */
	static class Seed {
		Store store; Version version; Options options;
		List<User> users; List<Config> configs; List<Customer> customers; List<Visit> visits; List<Call> calls;
		List<WechatMsg> wechat; List<Message> messages; List<Target> targets; List<TestDrive> testDrives;
		List<DriveInfo> driveInfos; JsonObject performance;
	}

	Store store;
	Version version;
	Options options;
	List<Config> configs;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Customer> customers = new LinkedHashMap<>();
	List<Visit> visits;
	List<Call> calls;
	List<WechatMsg> wechat;
	List<Message> messages;
	List<Target> targets;
	final List<Perf> perf = new ArrayList<>();
	List<TestDrive> testDrives;
	List<DriveInfo> driveInfos;
	/** Served at base + "files/" + name: seed pictures, recordings and the APK, plus uploads. */
	final Map<String, byte[]> files = new LinkedHashMap<>();
	private int seq = 1000;

	int nextId() {
		return ++seq;
	}

	static BackendState load(File seedFile) throws IOException {
		Seed seed = new Gson().fromJson(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8), Seed.class);
		BackendState st = new BackendState();
		LocalDateTime now = LocalDateTime.now();
		st.store = seed.store;
		st.version = seed.version;
		st.options = seed.options;
		st.configs = seed.configs;
		st.visits = seed.visits;
		st.calls = seed.calls;
		st.wechat = seed.wechat;
		st.messages = seed.messages;
		st.targets = seed.targets;
		st.testDrives = seed.testDrives;
		st.driveInfos = seed.driveInfos;
		for (User u : seed.users) {
			st.users.put(u.id, u);
			st.addPicture(u.headImageUrl);
		}
		for (Customer c : seed.customers) {
			c.createdAt = resolve(c.createdDaysAgo, "08:00", now);
			st.customers.put(c.id, c);
			st.addPicture(c.photo);
		}
		List<Timed> timed = new ArrayList<>();
		timed.addAll(st.visits);
		timed.addAll(st.calls);
		timed.addAll(st.wechat);
		timed.addAll(st.messages);
		timed.addAll(st.targets);
		timed.addAll(st.testDrives);
		timed.addAll(st.driveInfos);
		for (Timed t : timed) {
			t.at = resolve(t.daysAgo, t.time, now);
		}
		for (Target t : st.targets) {
			t.updated = t.at;
		}
		for (TestDrive t : st.testDrives) {
			t.updated = t.at;
			t.amapAvgSpeed = t.amapTime > 0 ? t.amapDistance * 3.6f / t.amapTime : 0;
		}
		for (DriveInfo d : st.driveInfos) {
			d.updated = d.at;
			st.addPicture(d.driveLicense);
			st.addPicture(d.testDriveProtocol);
		}
		for (Call c : st.calls) {
			st.files.put(c.audio, amr(c.duration));
		}
		for (Message m : st.messages) {
			st.fillMessageText(m);
		}
		JsonArray columns = seed.performance.getAsJsonArray("columns");
		for (JsonElement row : seed.performance.getAsJsonArray("rows")) {
			Perf p = new Perf();
			p.id = st.nextId();
			for (int i = 0; i < columns.size(); i++) {
				p.v.put(columns.get(i).getAsString(), row.getAsJsonArray().get(i).getAsLong());
			}
			p.userId = p.v.remove("userId").intValue();
			p.day = now.toLocalDate().minusDays(p.v.remove("daysAgo"));
			st.perf.add(p);
		}
		st.files.put(st.version.apkName, apk(st.version));
		return st;
	}

	/** Seed time: today's times are scaled so that 12:00 falls on now while the morning is not over. */
	static LocalDateTime resolve(int daysAgo, String time, LocalDateTime now) {
		LocalTime t = time == null ? LocalTime.MIDNIGHT : LocalTime.parse(time);
		LocalDateTime midnight = now.toLocalDate().atStartOfDay();
		if (daysAgo > 0) {
			return midnight.minusDays(daysAgo).plusSeconds(t.toSecondOfDay());
		}
		long passed = Duration.between(midnight, now).getSeconds();
		return midnight.plusSeconds(passed >= 43200 ? t.toSecondOfDay() : t.toSecondOfDay() * passed / 43200);
	}

	static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Name shown in lists: the recorded name, else a contact, else "访客" + id. */
	String displayName(Customer c) {
		for (String key : new String[] {"name", "mobilePhone", "wechat"}) {
			if (!text(c.pref, key).trim().isEmpty()) {
				return text(c.pref, key);
			}
		}
		return "访客" + c.id;
	}

	List<Visit> visitsOf(Customer c) {
		List<Visit> list = new ArrayList<>();
		for (Visit v : visits) {
			if (v.customerId == c.id) {
				list.add(v);
			}
		}
		list.sort((a, b) -> a.at.compareTo(b.at));
		return list;
	}

	Visit lastVisit(Customer c) {
		List<Visit> list = visitsOf(c);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** Time of the last visit, or of creation for a customer who never came. */
	LocalDateTime lastCome(Customer c) {
		Visit v = lastVisit(c);
		return v == null ? c.createdAt : v.at;
	}

	/** Last visit, call or WeChat message. */
	LocalDateTime lastContact(Customer c) {
		LocalDateTime last = lastCome(c);
		for (Call call : calls) {
			if (call.customerId == c.id && call.at.isAfter(last)) {
				last = call.at;
			}
		}
		for (WechatMsg w : wechat) {
			if (w.customerId == c.id && w.at.isAfter(last)) {
				last = w.at;
			}
		}
		return last;
	}

	/** Sets title/descript (the row texts) of a new message from its type and customer. */
	void fillMessageText(Message m) {
		Customer c = customers.get(m.customerId);
		String name = c == null ? "" : displayName(c);
		String hm = m.at.toLocalTime().toString().substring(0, 5);
		switch (m.type) {
			case "01": m.title = "新客户进店"; m.descript = name + "于" + hm + "进店，尚未接待"; break;
			case "02": m.title = "客户进店"; m.descript = "您的客户" + name + "于" + hm + "进店"; break;
			case "03": m.title = "客户超时未接待"; m.descript = name + "进店已超过10分钟，尚未接待"; break;
			case "11": m.title = "每日目标"; m.descript = "今日目标完成情况已生成，请查看"; break;
			case "21": m.title = "回访提醒"; m.descript = "请今天回访客户" + name; break;
			default:
				long days = c == null ? 0 : Duration.between(lastContact(c), m.at).toDays();
				m.title = "回访延迟提醒";
				m.descript = "客户" + name + "已" + days + "天未回访，请尽快联系";
		}
	}

	void addPicture(String name) {
		if (name != null && !name.isEmpty() && !name.contains("://")) {
			files.put(name, png(name.hashCode()));
		}
	}

	/** A 64x64 PNG of one colour, taken from seed (an avatar stand-in). */
	static byte[] png(int seed) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(80 + (seed & 0x7f), 80 + ((seed >> 8) & 0x7f), 80 + ((seed >> 16) & 0x7f)));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** An AMR-NB file of the given length in silent (NO_DATA) frames, 50 frames a second. */
	static byte[] amr(int seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		for (int i = 0; i < seconds * 50; i++) {
			out.write(0x7c);
		}
		return out.toByteArray();
	}

	/** The download behind Version.upgradeUrl: a zip naming the version (no real package). */
	static byte[] apk(Version v) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((v.versionName + " (" + v.versionCode + ")\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
