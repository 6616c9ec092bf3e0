// Stands in for the quiz server (Query.jsp, ProcessCoupon.jsp); seed.txt and files/ beside it. Run: java stubs/server/QuizServer.java <port>
package com.mellevel.quiz.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class QuizServer {
	static final Path DIR = Paths.get("stubs/server");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class Topic { int id, coins; String title, desc, modified, instructions, thumb; List<Question> questions = new ArrayList<>(); }
	static class Question { int id, type, correct; String text, file; String[] options; }
	public static class User { public String name = "", email = ""; public int coins; public Set<Integer> unlocked = new HashSet<>(); Set<String> coupons = new HashSet<>(); }
	public static class Performance { public String user, time; public int topic, right, wrong, points; }

	final Map<Integer, Topic> topics = new TreeMap<>();
	final Map<Integer, String> files = new HashMap<>();
	final List<String[]> products = new ArrayList<>();
	final Map<String, String[]> coupons = new HashMap<>();
	int featured;
	final Map<String, String> uuids = new HashMap<>();
	public final Map<String, User> users = new HashMap<>();
	public final List<Performance> performances = new ArrayList<>();
	public final List<String> metrics = new ArrayList<>();
	/** A test's own answers, sent as they are: by action, or by page (e.g. "ProcessCoupon.jsp") for pages without one. */
	public final Map<String, String> replies = new HashMap<>();
	public Integer chunkedFileBytes; // set by a test: files go without a length, and the connection drops after so many bytes
	final Set<String> orders = new HashSet<>();
	int nextUser = 1001;
	final HttpServer server;
	final String base;

	public static QuizServer start(int port) throws IOException {
		return new QuizServer(port);
	}

	QuizServer(int port) throws IOException {
		for (String line : Files.readAllLines(DIR.resolve("seed.txt"))) {
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "topic" -> {
					Topic t = new Topic();
					t.id = num(f[1]); t.title = f[2]; t.desc = f[3]; t.coins = num(f[4]);
					t.modified = f[5]; t.instructions = f[6]; t.thumb = f[7];
					topics.put(t.id, t);
				}
				case "question" -> {
					Question q = new Question();
					q.id = num(f[1]); q.text = f[3]; q.type = num(f[4]); q.file = f[5]; q.correct = num(f[6]);
					q.options = Arrays.copyOfRange(f, 7, 11);
					topics.get(num(f[2])).questions.add(q);
					files.put(q.id, q.file);
				}
				case "resource" -> files.put(num(f[1]), f[2]);
				case "featured" -> featured = num(f[1]);
				case "product" -> products.add(f);
				case "coupon" -> coupons.put(f[1].toUpperCase(), f);
				default -> { }
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + port() + "/quiz/";
		server.createContext("/quiz/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("QuizServer at " + start(args.length > 0 ? num(args[0]) : 8080).url());
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/quiz/files/")) {
				Path file = DIR.resolve("files").resolve(Paths.get(path.substring(12)).getFileName().toString());
				if (Files.isRegularFile(file) && chunkedFileBytes != null) chunked(ex, Files.readAllBytes(file));
				else if (Files.isRegularFile(file)) send(ex, 200, "image/png", Files.readAllBytes(file));
				else send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			String reply = replies.get(p.getOrDefault("action", path.substring(6)));
			if (reply != null) {
				send(ex, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer = path.equals("/quiz/ProcessCoupon.jsp") ? coupon(p)
					: path.equals("/quiz/Query.jsp") ? action(p) : m("status", 0, "error", "unknown page");
			send(ex, 200, "application/json", json(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "application/json", json(m("status", 0, "error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		}
	}

	Object action(Map<String, String> p) {
		String uid = p.getOrDefault("user_id", "");
		User u = user(uid);
		switch (p.getOrDefault("action", "")) {
			case "get_user_id": {
				String uuid = p.get("uuid");
				if (uuid == null || uuid.isEmpty()) return m("status", 0, "error", "no uuid");
				String id = uuids.computeIfAbsent(uuid, k -> String.valueOf(nextUser++));
				user(id);
				return m("status", 1, "user_id", num(id));
			}
			case "update_user_info":
				u.name = p.getOrDefault("name", "");
				u.email = p.getOrDefault("data", "");
				return m("status", 1);
			case "add_metrics":
				metrics.add(uid + "|" + p.get("category") + "|" + p.get("data"));
				return m("status", 1);
			case "get_new_subscriptions": {
				LocalDateTime after = time(p.get("last_added_time"));
				List<Object> list = new ArrayList<>();
				for (Topic t : topics.values())
					if (after == null || time(t.modified).isAfter(after))
						list.add(m("subscription_id", t.id, "subscription_title", t.title, "subscription_desc", t.desc,
								"coin_value", t.coins, "downloaded", 1, "subscription_modified_date", t.modified,
								"thumbnail_url", base + "files/" + t.thumb, "instructions", t.instructions));
				return m("status", 1, "subscriptions", list);
			}
			case "get_featured_topic": {
				Topic t = topics.get(featured);
				List<Object> qs = new ArrayList<>();
				for (Question q : t.questions) {
					List<Object> opts = new ArrayList<>();
					for (int i = 0; i < q.options.length; i++) opts.add(m("desc", q.options[i], "is_answer", i + 1 == q.correct));
					qs.add(m("question_id", q.id, "desc", q.text, "type_id", q.type, "url", base + "files/" + q.file, "answer_options", opts));
				}
				return m("title", t.title, "quiz_id", t.id, "questions", qs);
			}
			case "get_quiz_data_by_id": {
				Topic t = topics.get(num(p.get("quiz_id")));
				if (t == null) return m("json_status", 0);
				List<Object> qs = new ArrayList<>();
				for (Question q : t.questions) {
					List<Object> opts = new ArrayList<>();
					for (int i = 0; i < q.options.length; i++)
						opts.add(m("correct_answer", i + 1 == q.correct, "option_ordinal", i + 1, "question_id", q.id, "option_desc", q.options[i]));
					qs.add(m("question_id", q.id, "question_desc", q.text, "question_score_type", "STANDARD", "question_max_time", 10,
							"question_difficulty_level", 1, "question_resource_ref", "q" + q.id + ".png", "question_max_score", 10,
							"question_type_id", q.type, "correct_option", String.valueOf(q.correct), "answer_options", opts));
				}
				return m("json_status", 1, "questions", qs);
			}
			case "get_question_resources": {
				List<Object> qs = new ArrayList<>();
				for (String id : p.getOrDefault("question_ids", "").split(","))
					if (files.containsKey(num(id))) qs.add(m("question_id", num(id), "url", base + "files/" + files.get(num(id))));
				return m("questions", qs);
			}
			case "consume_coins": {
				int n = num(p.get("no_of_coins"));
				boolean ok = n >= 0 && u.coins >= n;
				if (ok) u.coins -= n;
				return m("consumed", ok, "current_balance_of_coins", u.coins);
			}
			case "add_unlocked_quiz_info":
				u.unlocked.add(num(p.get("subscription_id")));
				return m("status", 1);
			case "add_earned_coins":
				u.coins += Math.max(0, num(p.get("no_of_coins")));
				return m("status", 1, "current_balance_of_coins", u.coins);
			case "add_quiz_performance": {
				Performance f = new Performance();
				f.user = uid; f.topic = num(p.get("subscription_id")); f.right = num(p.get("num_right_answers"));
				f.wrong = num(p.get("num_wrong_answers")); f.points = num(p.get("points_earned")); f.time = LocalDateTime.now().format(TIME);
				performances.add(f);
				return m("status", 1);
			}
			case "get_leaderboard_and_percentile_score":
				return leaderboard(uid, num(p.get("quiz_id")));
			case "get_consumable_products": {
				List<Object> list = new ArrayList<>();
				for (String[] f : products)
					list.add(m("product_detail_id", num(f[1]), "title", f[2], "platform_id", f[3], "desc", f[4], "no_of_coins", num(f[5])));
				return m("status", 1, "products", list);
			}
			case "add_iap": {
				String id = p.getOrDefault("product_id", "");
				for (String[] f : products)
					if (f[3].equals(id) || f[1].equals(id)) {
						if (orders.add(p.getOrDefault("order_id", ""))) u.coins += num(f[5]);
						return m("status", 1, "current_balance_of_coins", u.coins);
					}
				return m("status", 0, "error", "unknown product");
			}
			default:
				return m("status", 0, "error", "unknown action");
		}
	}

	Object leaderboard(String uid, int quiz) {
		Map<String, Integer> totals = new HashMap<>();
		String last = null;
		for (Performance f : performances)
			if (quiz == 0 || f.topic == quiz) {
				totals.merge(f.user, f.points, Integer::sum);
				if (f.user.equals(uid)) last = f.time;
			}
		List<String> ranked = new ArrayList<>(totals.keySet());
		ranked.sort((a, b) -> totals.get(b) - totals.get(a));
		List<Object> scores = new ArrayList<>();
		for (String id : ranked) scores.add(m("user_id", num(id), "user_name", user(id).name, "rank", rank(totals, id), "score", totals.get(id)));
		Map<String, Object> r = m("status", 1, "score", totals.getOrDefault(uid, 0), "show_percentile_score", totals.containsKey(uid));
		if (totals.containsKey(uid)) r.put("percentile", (int) Math.ceil(rank(totals, uid) * 100.0 / ranked.size()));
		r.put("last_updated_time", last != null ? last : LocalDateTime.now().format(TIME));
		r.put("scores", scores);
		return r;
	}

	static int rank(Map<String, Integer> totals, String id) {
		int r = 1;
		for (int v : totals.values()) if (v > totals.get(id)) r++;
		return r;
	}

	Object coupon(Map<String, String> p) {
		User u = user(p.getOrDefault("user_id", ""));
		String[] c = coupons.get(p.getOrDefault("code", "").toUpperCase());
		if (c == null) return m("status", 0, "error", "This coupon code is not valid", "error_code", -1);
		if (!c[3].isEmpty() && LocalDate.now().isAfter(LocalDate.parse(c[3])))
			return m("status", 0, "error", "This coupon code has expired", "error_code", -2);
		if (!u.coupons.add(c[1])) return m("status", 0, "error", "You have already used this coupon code", "error_code", -5);
		u.coins += num(c[2]);
		return m("status", 1, "no_of_coins_added", num(c[2]), "current_balance_of_coins", u.coins);
	}

	User user(String id) {
		return users.computeIfAbsent(id, k -> new User());
	}

	static LocalDateTime time(String s) {
		try {
			return LocalDateTime.parse(s.trim(), TIME);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null)
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
			}
		return p;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object v) {
		if (v instanceof Map<?, ?> map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			map.forEach((k, x) -> j.add(json(k) + ":" + json(x)));
			return j.toString();
		}
		if (v instanceof List<?> list) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object x : list) j.add(json(x));
			return j.toString();
		}
		if (v instanceof String s) {
			StringBuilder b = new StringBuilder("\"");
			for (char c : s.toCharArray())
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			return b.append('"').toString();
		}
		return String.valueOf(v);
	}

	void chunked(HttpExchange ex, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, 0);
		ex.getResponseBody().write(body, 0, Math.min(chunkedFileBytes, body.length));
		ex.getResponseBody().flush();
		if (chunkedFileBytes < body.length) throw new IOException("connection dropped");
		ex.close();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
