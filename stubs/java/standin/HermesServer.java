/*
 * Stand-in for the Hermes server (sandbox address http://homolog.hermes.example:4767/api; the
 * other sandbox host names the code uses reach the same port) and for its install tracker
 * (http://ad.tracker.example/api/tracker/..., port 80). It keeps users, their scenario and their
 * inbox in memory: an install gets a new user id and the first scenario of
 * stubs/data/hermes-scenarios.json (read at each use); update and get read the stored user; open,
 * events, push, feedback and the tracker are kept and acknowledged; the look-ups work out their
 * answer from what they are given; a carrier PIN is sent (status 0) to a number that parses as a
 * line number, as findCarrier parses it. It sells nothing: promocodes, referrer keys, Google Play,
 * carrier billing and subscriptions answer unpaid / not found.
 *
 * For tests: received() lists every request in order, fail(true) makes every answer a 503 (a
 * server failure for the SDK), addInboxMessage() puts a message in a user's inbox,
 * addSubscription() lists a subscription for a user (only a test's own call does), reset()
 * forgets everything.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HermesServer {

	public static final int PORT = 4767;
	private static final String SCENARIOS_FILE = "stubs/data/hermes-scenarios.json";
	private static final String UNPAID = "{\"status_code\":1,\"status_message\":\"NOT_SUBSCRIBED\",\"reason\":\"NOT_SUBSCRIBED\"}";

	private static final Pattern USER = Pattern.compile("/1\\.[01]/user/([^/]+)(/.*)?");
	private static final Pattern MESSAGES = Pattern.compile("/messages/?(.*)");
	private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

	/** One request as the server got it. */
	public static final class Received {
		public final String method;
		public final String path;
		public final String query;
		public final String body;

		Received(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** A query parameter, or a form parameter of the body, decoded; null when absent. */
		public String param(String name) {
			String value = HermesServer.param(query, name);
			return value != null ? value : HermesServer.param(body, name);
		}
	}

	private static final List<Received> received = new CopyOnWriteArrayList<Received>();
	private static final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();
	private static final Map<String, JsonArray> inboxes = new ConcurrentHashMap<String, JsonArray>();
	private static final Map<String, JsonArray> subscriptions = new ConcurrentHashMap<String, JsonArray>();
	private static final AtomicInteger messageIds = new AtomicInteger();
	private static volatile boolean failing;

	private HermesServer() {
	}

	public static void register() {
		StandIns.server(PORT).createContext("/api", HermesServer::hermes);
		StandIns.server(80).createContext("/api/tracker/", HermesServer::tracker);
	}

	/** Every request received since the last reset, oldest first. */
	public static List<Received> received() {
		return new ArrayList<Received>(received);
	}

	/** The received requests whose path contains the given text. */
	public static List<Received> received(String pathPart) {
		List<Received> found = new ArrayList<Received>();
		for (Received request : received) {
			if (request.path.contains(pathPart)) {
				found.add(request);
			}
		}
		return found;
	}

	public static void fail(boolean fail) {
		failing = fail;
	}

	/** Adds an unread message to a user's inbox and gives its id. */
	public static String addInboxMessage(String userId, String alert) {
		JsonObject message = new JsonObject();
		String id = "m" + messageIds.incrementAndGet();
		long now = System.currentTimeMillis();
		message.addProperty("inbox_message_id", id);
		message.addProperty("alert", alert);
		message.addProperty("status", "UNREAD");
		message.addProperty("inserted_time", now);
		message.addProperty("expiration_time", now + TimeUnit.DAYS.toMillis(30));
		inboxes.computeIfAbsent(userId, k -> new JsonArray()).add(message);
		return id;
	}

	/** Lists a subscription for a user, as Hermes gives it with its receipt. */
	public static void addSubscription(String userId, String sku, String platform, String receiptData, String transactionId) {
		JsonObject subscription = new JsonObject();
		subscription.addProperty("external_product_id", sku);
		subscription.addProperty("subscription_status", "ACTIVE");
		subscription.addProperty("subscription_platform", platform);
		subscription.addProperty("receipt_data", receiptData);
		subscription.addProperty("external_transaction_id", transactionId);
		subscriptions.computeIfAbsent(userId, k -> new JsonArray()).add(subscription);
	}

	public static void reset() {
		received.clear();
		users.clear();
		inboxes.clear();
		subscriptions.clear();
		failing = false;
	}

	private static void tracker(HttpExchange exchange) throws IOException {
		keep(exchange);
		if (failing) {
			answer(exchange, 503, "");
		} else {
			answer(exchange, 200, "OK");
		}
	}

	private static void hermes(HttpExchange exchange) throws IOException {
		Received request = keep(exchange);
		if (failing) {
			answer(exchange, 503, "");
			return;
		}
		String path = request.path.substring("/api".length());
		Matcher user = USER.matcher(path);
		String answer;
		if (path.equals("/open") || path.equals("/event") || path.equals("/push/open") || path.equals("/feedback")) {
			answer = "{\"success\":true}";
		} else if (path.equals("/banner") || path.equals("/api/click") || path.equals("/billing")) {
			answer = "{\"success\":false}";
		} else if (path.equals("/1.1/user") && request.method.equals("POST")) {
			answer = install(request);
		} else if (path.equals("/1.1/services/subscription/validateKey")) {
			answer = "{\"status_code\":1,\"status_message\":\"KEY_NOT_FOUND\",\"status_name\":\"KEY_NOT_FOUND\"}";
		} else if (path.equals("/1.0/services/geolocationByIP")) {
			answer = geolocation(request.param("ip"));
		} else if (path.equals("/1.0/services/findCarrier")) {
			answer = findCarrier(request.param("msisdn"));
		} else if (user.matches()) {
			answer = user(request, user.group(1), user.group(2) == null ? "" : user.group(2));
		} else {
			answer = null;
		}
		if (answer == null) {
			answer(exchange, 404, "{\"status_code\":1,\"status_message\":\"NOT_FOUND\"}");
		} else {
			answer(exchange, 200, answer);
		}
	}

	private static String install(Received request) throws IOException {
		JsonObject user = JsonParser.parseString(request.body).getAsJsonObject();
		String userId = UUID.randomUUID().toString();
		user.addProperty("user_id", userId);
		user.add("scenario", scenarios().get(0));
		users.put(userId, user);
		JsonObject answer = new JsonObject();
		answer.addProperty("user_id", userId);
		answer.add("scenario", user.get("scenario"));
		return answer.toString();
	}

	/** Paths under /1.x/user/{userId}; null when not found. */
	private static String user(Received request, String userId, String rest) throws IOException {
		if (rest.equals("/subscription/carrier/sendPincode")) {
			JsonElement msisdn = JsonParser.parseString(request.body).getAsJsonObject().get("msisdn");
			return isLineNumber(digits(msisdn == null ? null : msisdn.getAsString()))
					? "{\"status_code\":0,\"status_message\":\"OK\"}"
					: "{\"status_code\":1,\"status_message\":\"INVALID_MSISDN\"}";
		}
		if (rest.contains("/subscription/carrier") || userId.equals("mo")) {
			return UNPAID;
		}
		if (rest.equals("/subscription/google")) {
			return "{\"status_code\":1,\"status_message\":\"PURCHASE_NOT_FOUND\"}";
		}
		if (rest.equals("/subscriptions")) {
			return subscriptions.getOrDefault(userId, new JsonArray()).toString();
		}
		if (rest.startsWith("/promocode/validate/")) {
			return "{\"status_code\":1,\"status_message\":\"PROMOCODE_NOT_FOUND\"}";
		}
		JsonObject user = users.get(userId);
		if (user == null) {
			return null;
		}
		Matcher messages = MESSAGES.matcher(rest);
		if (messages.matches()) {
			return inbox(request, userId, messages.group(1));
		}
		if (!rest.isEmpty()) {
			return null;
		}
		if (request.method.equals("GET")) {
			return user.toString();
		}
		JsonObject update = JsonParser.parseString(request.body).getAsJsonObject();
		if (update.has("scenario_id")) {
			JsonElement scenario = null;
			for (JsonElement candidate : scenarios()) {
				if (candidate.getAsJsonObject().get("id").equals(update.get("scenario_id"))) {
					scenario = candidate;
				}
			}
			if (scenario == null) {
				return "{\"status_code\":2,\"status_message\":\"SCENARIO_NOT_FOUND\"}";
			}
			user.add("scenario", scenario);
		} else {
			for (Map.Entry<String, JsonElement> field : update.entrySet()) {
				user.add(field.getKey(), field.getValue());
			}
		}
		return "{\"status_code\":0,\"status_message\":\"OK\"}";
	}

	private static String inbox(Received request, String userId, String messageId) {
		JsonArray inbox = inboxes.computeIfAbsent(userId, k -> new JsonArray());
		if (request.method.equals("PUT")) {
			JsonArray notApplied = new JsonArray();
			for (JsonElement change : JsonParser.parseString(request.body).getAsJsonArray()) {
				JsonObject message = message(inbox, change.getAsJsonObject().get("inbox_message_id").getAsString());
				if (message == null) {
					notApplied.add(change);
				} else {
					message.add("status", change.getAsJsonObject().get("status"));
				}
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("status_code", notApplied.size() == 0 ? 0 : 1);
			answer.add("elements", notApplied);
			return answer.toString();
		}
		if (!messageId.isEmpty()) {
			JsonObject message = message(inbox, messageId);
			if (message == null) {
				return "{\"status_code\":1,\"status_message\":\"MESSAGE_NOT_FOUND\"}";
			}
			JsonObject answer = message.deepCopy();
			answer.addProperty("status_code", 0);
			answer.addProperty("status_message", "OK");
			answer.add("extra_attributes", answer.remove("extra_attribute"));
			return answer.toString();
		}
		String statuses = request.param("status");
		String from = request.param("from");
		String limit = request.param("limit");
		JsonArray elements = new JsonArray();
		for (JsonElement element : inbox) {
			JsonObject message = element.getAsJsonObject();
			if ((statuses == null || Arrays.asList(statuses.split(",")).contains(message.get("status").getAsString()))
					&& (from == null || message.get("inserted_time").getAsLong() >= Long.parseLong(from))
					&& (limit == null || elements.size() < Integer.parseInt(limit))) {
				elements.add(message);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("status_code", 0);
		answer.add("elements", elements);
		return answer.toString();
	}

	private static JsonObject message(JsonArray inbox, String messageId) {
		for (JsonElement element : inbox) {
			if (element.getAsJsonObject().get("inbox_message_id").getAsString().equals(messageId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** Only the address itself is known here: whether it is valid, loopback or private. */
	private static String geolocation(String ip) {
		Matcher address = ip == null ? null : IPV4.matcher(ip);
		JsonObject answer = new JsonObject();
		if (address == null || !address.matches()) {
			answer.addProperty("status_code", 1);
			answer.addProperty("status_message", "INVALID_IP");
			return answer.toString();
		}
		int first = Integer.parseInt(address.group(1));
		int second = Integer.parseInt(address.group(2));
		for (int i = 1; i <= 4; i++) {
			if (Integer.parseInt(address.group(i)) > 255) {
				answer.addProperty("status_code", 1);
				answer.addProperty("status_message", "INVALID_IP");
				return answer.toString();
			}
		}
		String region = first == 127 ? "Loopback" : first == 10 || (first == 192 && second == 168)
				|| (first == 172 && second >= 16 && second <= 31) ? "Private network" : "Unknown";
		answer.addProperty("status_code", 0);
		answer.addProperty("country_code", "ZZ");
		answer.addProperty("country_name", "Unknown");
		answer.addProperty("region_code", "ZZ");
		answer.addProperty("region_name", region);
		answer.addProperty("city_name", region);
		answer.addProperty("latitude", 0.0);
		answer.addProperty("longitude", 0.0);
		return answer.toString();
	}

	/**
	 * Parses the number (country code 55 or 52, then a two-digit area code); the carrier is not
	 * known here (0, unknown).
	 */
	private static String findCarrier(String msisdn) {
		String digits = digits(msisdn);
		boolean valid = isLineNumber(digits);
		JsonObject answer = new JsonObject();
		answer.addProperty("status_code", valid ? 0 : 1);
		answer.addProperty("status_message", valid ? "OK" : "INVALID_MSISDN");
		answer.addProperty("msisdn", digits);
		if (valid) {
			answer.addProperty("area_code", Integer.parseInt(digits.substring(2, 4)));
			answer.addProperty("carrier_id", 0);
		}
		answer.addProperty("parse_status", valid ? "VALID" : "INVALID");
		return answer.toString();
	}

	private static String digits(String msisdn) {
		return msisdn == null ? "" : msisdn.replaceAll("\\D", "");
	}

	private static boolean isLineNumber(String digits) {
		return digits.length() >= 12 && digits.length() <= 13 && (digits.startsWith("55") || digits.startsWith("52"));
	}

	private static JsonArray scenarios() throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SCENARIOS_FILE)), StandardCharsets.UTF_8))
				.getAsJsonArray();
	}

	private static Received keep(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
				exchange.getRequestURI().getRawQuery(), body.toString("UTF-8"));
		received.add(request);
		return request;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static String param(String encoded, String name) {
		if (encoded == null) {
			return null;
		}
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0 && pair.substring(0, equals).equals(name)) {
				try {
					return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}
}
