// Stand-in for the app's server: answers the JsonService/JsonService.svc/ queries that UrlLib
// builds from a folder of JSON files, and serves that folder's files/ for every other path.
package com.solrefen.antithunder.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP stand-in for the app's server, on 127.0.0.1. Every answer under JsonService/JsonService.svc/
 * is the envelope {"Result": true|false, "Message": "...", "Data": "..."} that JsonPare reads, with
 * Data holding the answer's JSON as a string. The data folder is read again on each request, so
 * tests may change it between requests. Times in queries are yyyyMMddHHmmss, local time.
 * <p>
 * In every data file the text ${server} becomes this server's address ("http://127.0.0.1:port/"),
 * so a URL can point at a file under files/. A record may give "minutesAgo" (minutes before the
 * server started, rounded down to the minute; negative = later) instead of its time; the server then
 * writes the time fields the app reads. Files of the data folder (a missing list file = empty):
 * <pre>
 * users.json      [{"userName":"yangpu","passWord":"123456","user":{UserObject}}]       VerifyUser
 * geometry.json   {"yangpu":{"Points":[[[121.50,31.26],...]],"Extent":{"Left":..,"Right":..,"Top":..,"Bottom":..}}}   GetGeometry
 * radar.json      [{"minutesAgo":6,"RadarImageUrl":"${server}radar/r1.png","ImageExtent":{"Left":..}}]   GetRadarStr (TimeSecond)
 * lightning.json  [{"minutesAgo":5,"Lon":121.5,"Lat":31.3}]                    GetLightning (UnixDatetime, Datetime)
 * typhoon.json    [[{TyphoonPoint},...], ...] one array per typhoon           GetCurrentTypgoon(Test); [] = none
 * disasters.json  [{"minutesAgo":30,"Type":"02","Description":..,"Lon":..,"Lat":..,"ImageUrl":..}]   GetDisaster
 *                 (OccurTime, UpLoadTime); PostDisaster appends the posted report, its Base64Str saved as
 *                 files/disaster/*.jpg and given as ImageUrl
 * stations.json   {"yangpu":{"StationID":..,"StationName":..,"Lon":..,"Lat":..,"realtime":{"Weather":"多云",
 *                 "Tmp":"26","Wind":"东南风","WindLev":"3","Rain":"0"},"rows":[{"minutesAgo":0,"Temperature":26,
 *                 "RainHour":0,"RainTotal":0,"WindSpeed":3,"WindDirection":135}]}}   GetRTAutoStationData (realtime),
 *                 GetAutoStationData/user (rows as WeatherChart), GetAutoStationData1/user (ChartOb2, last 24 h)
 * thunderremind.json {"yangpu":{"Message":"..."}}                               GetThunderRemind/user
 * riskalarms.json {"yangpu":{"minutesAgo":10,"TYPE":"雷电风险预警","OPERATION":"发布","LEVEL":"黄色",..}}   GetRiskAlarmByUsername/user
 * warnings.json   [{"minutesAgo":60,"TYPE":"暴雨","OPERATION":"发布","LEVEL":"蓝色",..}]      GetWeatherWarnning
 * forecast5day.json [{"minutesAgo":0,"Day":"多云","Night":"阴",..}]             Get5DayForecast (Time yyyy-MM-dd)
 * forecasthour.json [{"minutesAgo":-60,"Weather":"晴",..}]                      GetZXSForecast (Time HH-HH)
 * qpf.json        [{"StationID":..,"StationName":..,"Lon":..,"Lat":..,"rows":[{"minutesAgo":-60,"QPF":0.5}]}]
 *                 GetQPF: the rows of the point nearest lon/lat (DateTime)
 * news.json       [{"minutesAgo":60,"Category":4,"Title":..,"ImageUrl":..,"Uri":..}]   GetTouTiao, GetNumofTouTiao
 *                 (StrTime); with type=n only records whose Category is n
 * remind.json     {"Content":"..."}                                            GetWeatherRemind
 * edition.json    {"EditionDouble":"2.0","URL":"${server}apk/antithunder.apk"}  GetEditionURL
 * appversion.json [{"packagename":..,"versionnumber":20,"versionlabel":..,"downloadurl":..}]   GetNewAppVersion
 * yprainrealtime.json {RealTimeRain}   GetYPRealTimeRain;   yprainforecast.json [{ForecastRain}]   GetYPForecastRain
 * files/          any other path, e.g. /radar/r1.png is files/radar/r1.png, /APPYPQRAIN/index.html
 * </pre>
 * A record may give its time as text instead of minutesAgo (yyyy-MM-dd HH:mm:ss, with "T" or "/" also
 * read), or as a number of seconds since 1970 in TimeSecond or UnixDatetime.
 */
public class StubServer {

	static final String ROOT = "/JsonService/JsonService.svc/";
	static final long MIN = 60 * 1000;
	static final String T_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	final File dataDir;
	final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	HttpServer server;
	long startTime;

	public StubServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * Starts on 127.0.0.1; port 0 takes a free port, see getPort().
	 */
	public void start(int port) throws IOException {
		startTime = System.currentTimeMillis() / MIN * MIN;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * "http://127.0.0.1:port/", the value for the antithunder.host property.
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Writes one data file (e.g. "news.json", or "files/news/a.pdf" as text) in UTF-8.
	 */
	public static void writeData(File dataDir, String name, String json) throws IOException {
		File f = new File(dataDir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Arguments: the data folder (default stubs/data) and the port (default 8080).
	 */
	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/data");
		StubServer s = new StubServer(dir);
		s.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Server stand-in on " + s.getBaseUrl() + " with data from " + dir.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
			if (path.startsWith(ROOT)) {
				String[] name = path.substring(ROOT.length()).split("/", 2);
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				byte[] body = ex.getRequestBody().readAllBytes();
				String answer = answer(name[0], name.length > 1 ? name[1] : null, q, body, base);
				send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			} else {
				File files = new File(dataDir, "files").getCanonicalFile();
				File f = new File(files, path).getCanonicalFile();
				if (f.isFile() && f.getPath().startsWith(files.getPath() + File.separator)) {
					send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					fail(e.toString()).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String answer(String name, String user, Map<String, String> q, byte[] body, String base)
			throws Exception {
		switch (name) {
		case "GetRadarStr":
			return ok(radar(parse(q.get("strStart")), parse(q.get("strEnd")), base));
		case "GetLightning":
			return ok(lightning(parse(q.get("strStart")), parse(q.get("strEnd")), base));
		case "GetCurrentTypgoon":
		case "GetCurrentTypgoonTest":
			JsonArray typhoons = list("typhoon.json", base);
			return typhoons.size() == 0 ? fail("当前没有台风") : ok(typhoons);
		case "GetDisaster":
			return ok(disasters(parse(q.get("strStart")), parse(q.get("strEnd")), base));
		case "PostDisaster":
			return postDisaster(new String(body, StandardCharsets.UTF_8));
		case "VerifyUser":
			for (JsonElement e : list("users.json", base)) {
				JsonObject u = e.getAsJsonObject();
				if (u.get("userName").getAsString().equals(q.get("userName"))
						&& u.get("passWord").getAsString().equals(q.get("passWord")))
					return ok(u.get("user"));
			}
			return fail("用户名或密码错误");
		case "GetGeometry":
			return okOrFail(entry("geometry.json", q.get("userName"), base), "没有该用户的区域");
		case "GetRTAutoStationData":
			JsonObject st = entry("stations.json", q.get("userName"), base);
			if (st == null)
				return fail("没有该用户的自动站");
			JsonArray rt = new JsonArray();
			rt.add(st.get("realtime"));
			return ok(rt);
		case "GetAutoStationData":
			return okOrFail(stationRows(user, parse(q.get("strStart")), parse(q.get("strEnd")), base),
					"没有该用户的自动站");
		case "GetAutoStationData1":
			return okOrFail(stationChart(user, parse(q.get("strEnd")), base), "没有该用户的自动站");
		case "GetThunderRemind":
			return okOrFail(entry("thunderremind.json", user, base), "没有雷电提醒");
		case "GetRiskAlarmByUsername":
			JsonObject alarm = entry("riskalarms.json", user, base);
			if (alarm == null)
				return fail("没有风险预警");
			alarm.addProperty("FORECASTDATE", format(when(alarm, "FORECASTDATE"), T_FORMAT));
			return ok(alarm);
		case "GetWeatherWarnning":
			return ok(withTimes(list("warnings.json", base), "FORECASTDATE", T_FORMAT));
		case "Get5DayForecast":
			return ok(withTimes(list("forecast5day.json", base), "Time", "yyyy-MM-dd"));
		case "GetZXSForecast":
			JsonArray hours = list("forecasthour.json", base);
			for (JsonElement e : hours) {
				JsonObject h = e.getAsJsonObject();
				if (h.has("minutesAgo")) {
					long t = when(h, "Time");
					h.addProperty("Time", format(t, "HH") + "-" + format(t + 60 * MIN, "HH"));
				}
			}
			return ok(hours);
		case "GetQPF":
			return okOrFail(qpf(Double.parseDouble(q.get("lon")), Double.parseDouble(q.get("lat")), base),
					"没有降水预报");
		case "GetTouTiao":
		case "GetNumofTouTiao":
			return ok(news(q, base));
		case "GetWeatherRemind":
			return okOrFail(read("remind.json", base), "没有天气提醒");
		case "GetEditionURL":
			return okOrFail(read("edition.json", base), "没有版本信息");
		case "GetNewAppVersion":
			for (JsonElement e : list("appversion.json", base)) {
				if (e.getAsJsonObject().get("packagename").getAsString().equals(q.get("packageName")))
					return ok(e);
			}
			return fail("没有该应用的版本信息");
		case "GetYPRealTimeRain":
			return okOrFail(read("yprainrealtime.json", base), "没有实时雨情");
		case "GetYPForecastRain":
			return okOrFail(read("yprainforecast.json", base), "没有预报雨情");
		default:
			return fail("no such query: " + name);
		}
	}

	private JsonArray radar(long start, long end, String base) throws Exception {
		JsonArray out = new JsonArray();
		for (Timed r : timed(list("radar.json", base), "TimeSecond", start, end)) {
			r.rec.addProperty("TimeSecond", r.time / 1000);
			out.add(r.rec);
		}
		return out;
	}

	/**
	 * One array for each six minutes from start.
	 */
	private JsonArray lightning(long start, long end, String base) throws Exception {
		long six = 6 * MIN;
		int n = (int) Math.max(1, (end - start + six - 1) / six);
		JsonArray out = new JsonArray();
		for (int i = 0; i < n; i++)
			out.add(new JsonArray());
		for (Timed r : timed(list("lightning.json", base), "UnixDatetime", start, end)) {
			r.rec.addProperty("UnixDatetime", r.time / 1000);
			r.rec.addProperty("Datetime", format(r.time, "yyyy-MM-dd HH:mm:ss"));
			out.get((int) Math.min(n - 1, (r.time - start) / six)).getAsJsonArray().add(r.rec);
		}
		return out;
	}

	private JsonArray disasters(long start, long end, String base) throws Exception {
		JsonArray out = new JsonArray();
		for (Timed r : timed(list("disasters.json", base), "OccurTime", start, end)) {
			if (!r.rec.has("OccurTime")) {
				r.rec.addProperty("OccurTime", format(r.time, T_FORMAT));
				r.rec.addProperty("UpLoadTime", format(r.time, T_FORMAT));
			}
			out.add(r.rec);
		}
		return out;
	}

	private synchronized String postDisaster(String body) throws IOException {
		JsonObject report = JsonParser.parseString(body).getAsJsonObject();
		JsonElement photo = report.remove("Base64Str");
		if (photo != null && !photo.isJsonNull() && !photo.getAsString().isEmpty()) {
			String name = "disaster/" + System.currentTimeMillis() + ".jpg";
			File f = new File(dataDir, "files/" + name);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), Base64.getMimeDecoder().decode(photo.getAsString()));
			report.addProperty("ImageUrl", "${server}" + name);
		}
		JsonArray all = list("disasters.json", null);
		all.add(report);
		writeData(dataDir, "disasters.json", gson.toJson(all));
		return envelope(true, "上传成功", "");
	}

	private JsonArray stationRows(String user, long start, long end, String base) throws Exception {
		JsonObject st = entry("stations.json", user, base);
		if (st == null)
			return null;
		JsonArray out = new JsonArray();
		for (Timed r : timed(st.getAsJsonArray("rows"), "Datetime", start, end)) {
			for (String k : new String[] { "StationID", "StationName", "Lon", "Lat" })
				r.rec.add(k, st.get(k));
			r.rec.addProperty("Datetime", format(r.time, T_FORMAT));
			out.add(r.rec);
		}
		return out;
	}

	/**
	 * ChartOb2 of the last 24 hours up to end, newest first; the three lists hold the same items.
	 */
	private JsonObject stationChart(String user, long end, String base) throws Exception {
		JsonObject st = entry("stations.json", user, base);
		if (st == null)
			return null;
		List<Timed> rows = timed(st.getAsJsonArray("rows"), "Datetime", end - 24 * 60 * MIN + 1, end);
		Collections.reverse(rows);
		JsonArray items = new JsonArray();
		for (Timed r : rows) {
			JsonObject item = new JsonObject();
			item.addProperty("DATETIME", format(r.time, T_FORMAT));
			item.add("TEMPERATURE", r.rec.get("Temperature"));
			item.add("RAINHOUR", r.rec.get("RainHour"));
			item.add("WINDSPEED", r.rec.get("WindSpeed"));
			item.add("WINDDIRECTION", r.rec.get("WindDirection"));
			items.add(item);
		}
		JsonObject chart = new JsonObject();
		chart.add("RainHour", items);
		chart.add("Tempreture", items);
		chart.add("Wind", items);
		return chart;
	}

	private JsonArray qpf(double lon, double lat, String base) throws Exception {
		JsonObject near = null;
		double best = Double.MAX_VALUE;
		for (JsonElement e : list("qpf.json", base)) {
			JsonObject p = e.getAsJsonObject();
			double dx = p.get("Lon").getAsDouble() - lon, dy = p.get("Lat").getAsDouble() - lat;
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				near = p;
			}
		}
		if (near == null)
			return null;
		JsonArray out = new JsonArray();
		for (Timed r : timed(near.getAsJsonArray("rows"), "DateTime", Long.MIN_VALUE, Long.MAX_VALUE)) {
			for (String k : new String[] { "StationID", "StationName", "Lon", "Lat" })
				r.rec.add(k, near.get(k));
			r.rec.addProperty("DateTime", format(r.time, T_FORMAT));
			out.add(r.rec);
		}
		return out;
	}

	/**
	 * GetTouTiao (strStart..strEnd) or GetNumofTouTiao (number items older, "down", or newer, "up",
	 * than strTime); newest first either way.
	 */
	private JsonArray news(Map<String, String> q, String base) throws Exception {
		JsonArray all = new JsonArray();
		for (JsonElement e : list("news.json", base)) {
			JsonElement c = e.getAsJsonObject().get("Category");
			if (q.get("type") == null || (c != null && c.getAsString().equals(q.get("type"))))
				all.add(e);
		}
		List<Timed> found;
		if (q.containsKey("strTime")) {
			long t = parse(q.get("strTime"));
			int number = Integer.parseInt(q.get("number"));
			if ("up".equals(q.get("updown"))) {
				found = timed(all, "StrTime", t + 1, Long.MAX_VALUE);
				found = new ArrayList<>(found.subList(0, Math.min(number, found.size())));
				Collections.reverse(found);
			} else {
				found = timed(all, "StrTime", Long.MIN_VALUE, t - 1);
				Collections.reverse(found);
				found = found.subList(0, Math.min(number, found.size()));
			}
		} else {
			found = timed(all, "StrTime", parse(q.get("strStart")), parse(q.get("strEnd")));
			Collections.reverse(found);
		}
		JsonArray out = new JsonArray();
		for (Timed r : found) {
			r.rec.addProperty("StrTime", format(r.time, "yyyy/MM/dd HH:mm:ss"));
			out.add(r.rec);
		}
		return out;
	}

	private JsonArray withTimes(JsonArray recs, String field, String pattern) throws ParseException {
		for (JsonElement e : recs) {
			JsonObject r = e.getAsJsonObject();
			if (r.has("minutesAgo"))
				r.addProperty(field, format(when(r, field), pattern));
		}
		return recs;
	}

	static class Timed {
		long time;
		JsonObject rec;
	}

	/**
	 * The records whose time lies in start..end (inclusive), oldest first.
	 */
	private List<Timed> timed(JsonArray recs, String field, long start, long end) throws ParseException {
		List<Timed> out = new ArrayList<>();
		for (JsonElement e : recs) {
			Timed r = new Timed();
			r.rec = e.getAsJsonObject();
			r.time = when(r.rec, field);
			if (r.time >= start && r.time <= end)
				out.add(r);
		}
		out.sort(Comparator.comparingLong(r -> r.time));
		return out;
	}

	/**
	 * A record's time in ms: from minutesAgo (removed from the record), else from field, a number of
	 * seconds or a time text.
	 */
	private long when(JsonObject rec, String field) throws ParseException {
		JsonElement ago = rec.remove("minutesAgo");
		if (ago != null)
			return startTime - (long) (ago.getAsDouble() * MIN);
		JsonElement t = rec.get(field);
		if (t.getAsJsonPrimitive().isNumber())
			return t.getAsLong() * 1000;
		return parse(t.getAsString());
	}

	/**
	 * Reads yyyyMMddHHmmss and yyyy-MM-dd HH:mm:ss (also with "T" or "/").
	 */
	static long parse(String s) throws ParseException {
		s = s.trim().replace('T', ' ').replace('/', '-');
		String pattern = s.matches("\\d{14}") ? "yyyyMMddHHmmss" : "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern).parse(s).getTime();
	}

	static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * A data file's JSON, ${server} replaced by base (when base is not null); null if missing.
	 */
	private JsonElement read(String name, String base) throws IOException {
		File f = new File(dataDir, name);
		if (!f.isFile())
			return null;
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		return JsonParser.parseString(base == null ? text : text.replace("${server}", base));
	}

	private JsonArray list(String name, String base) throws IOException {
		JsonElement e = read(name, base);
		return e == null ? new JsonArray() : e.getAsJsonArray();
	}

	private JsonObject entry(String name, String key, String base) throws IOException {
		JsonElement e = read(name, base);
		JsonElement v = e == null || key == null ? null : e.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? null : v.getAsJsonObject();
	}

	private String ok(JsonElement data) {
		return envelope(true, "", gson.toJson(data));
	}

	private String okOrFail(JsonElement data, String message) {
		return data == null ? fail(message) : ok(data);
	}

	private String fail(String message) {
		return envelope(false, message, null);
	}

	private String envelope(boolean result, String message, String data) {
		JsonObject o = new JsonObject();
		o.addProperty("Result", result);
		o.addProperty("Message", message);
		o.addProperty("Data", data);
		return gson.toJson(o);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".pdf"))
			return "application/pdf";
		if (n.endsWith(".html") || n.endsWith(".htm"))
			return "text/html; charset=utf-8";
		if (n.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
