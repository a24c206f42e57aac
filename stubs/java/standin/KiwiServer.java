/*
 * Stand-in for Kiwi's server (http://api.kiwi.example:8097/, the URL the app's manifest ships). It
 * keeps what it is sent, in memory, and answers from it: an app install is validated against the
 * user id first seen with it; the account profile holds the context and subscriptions kept for the
 * user and no account (a plain user, not signed in); events and feedback are decoded from Avro with
 * the code's own schemas (EventBundleMarshaller, FeedbackAvroMarshaller) and kept; private settings
 * are kept. It sells nothing: a subscription registered or restored is kept and answered INVALID
 * (unpaid), and linking one to an account answers not found.
 *
 * For tests: events(), feedback(), subscriptions() and privateSettings() give what arrived;
 * reset() forgets everything.
 */
package standin;

import com.drabeza.kiwi.sdk.event.model.EventBundleMarshaller;
import com.drabeza.kiwi.sdk.feedback.model.FeedbackAvroMarshaller;
import com.drabeza.kiwi.sdk.util.avro.AvroBinaryEncoder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

public final class KiwiServer {

	public static final int PORT = 8097;

	private static final Map<String, String> userOfInstall = new ConcurrentHashMap<String, String>();
	private static final Map<String, JsonObject> contextOfUser = new ConcurrentHashMap<String, JsonObject>();
	private static final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<String, JsonObject>();
	private static final Map<String, String> ownerOfSubscription = new ConcurrentHashMap<String, String>();
	private static final Map<String, JsonObject> privateSettings = new ConcurrentHashMap<String, JsonObject>();
	private static final List<GenericRecord> events = new CopyOnWriteArrayList<GenericRecord>();
	private static final List<GenericRecord> feedback = new CopyOnWriteArrayList<GenericRecord>();
	private static final AtomicLong subscriptionIds = new AtomicLong();

	private static Schema eventsSchema;
	private static Schema feedbackSchema;

	private KiwiServer() {
	}

	public static void register() {
		StandIns.server(PORT).createContext("/v1/", KiwiServer::handle);
	}

	/** The EventsRequest bundles that arrived, decoded. */
	public static List<GenericRecord> events() {
		return events;
	}

	/** The Feedback records that arrived, decoded. */
	public static List<GenericRecord> feedback() {
		return feedback;
	}

	/** The subscriptions kept, by transaction id. */
	public static Map<String, JsonObject> subscriptions() {
		return subscriptions;
	}

	/** The private settings kept, by "user id/namespace". */
	public static Map<String, JsonObject> privateSettings() {
		return privateSettings;
	}

	public static void reset() {
		userOfInstall.clear();
		contextOfUser.clear();
		subscriptions.clear();
		ownerOfSubscription.clear();
		privateSettings.clear();
		events.clear();
		feedback.clear();
	}

	/** Reads the code's schemas on the first Avro body (the marshallers need Android's log). */
	private static synchronized void readSchemas() throws ReflectiveOperationException {
		if (eventsSchema == null) {
			eventsSchema = schemaOf(new EventBundleMarshaller(), "serializer");
			feedbackSchema = schemaOf(new FeedbackAvroMarshaller(), "avroWriter");
		}
	}

	/** The schema an Avro marshaller of the code writes with. */
	private static Schema schemaOf(Object marshaller, String encoderField) throws ReflectiveOperationException {
		Field encoder = marshaller.getClass().getDeclaredField(encoderField);
		encoder.setAccessible(true);
		Field schema = AvroBinaryEncoder.class.getDeclaredField("schema");
		schema.setAccessible(true);
		return (Schema) schema.get(encoder.get(marshaller));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			byte[] body = body(exchange);
			readSchemas();
			String query = exchange.getRequestURI().getRawQuery();
			switch (exchange.getRequestURI().getPath()) {
				case "/v1/app-install/validation":
					answer = validate(param(query, "user_id"), param(query, "app_install_id"));
					break;
				case "/v1/account/profile":
					answer = profile(user(json(body)), param(query, "q"));
					break;
				case "/v1/account/context":
					JsonObject update = json(body);
					contextOfUser.put(user(update), update.getAsJsonObject("context"));
					answer = "{\"update_account_context_operation_status\":\"SUCCESS\",\"authentication_integration_status\":\"NONE\"}";
					break;
				case "/v1/account/subscription":
					answer = "{\"link_subscription_with_account_operation_status\":\"ERROR_SUBSCRIPTION_NOT_FOUND\",\"authentication_integration_status\":\"NONE\"}";
					break;
				case "/v1/events":
					events.add(decode(eventsSchema, body));
					answer = "{}";
					break;
				case "/v1/feedback":
					feedback.add(decode(feedbackSchema, body));
					answer = "{}";
					break;
				case "/v1/subscription/register":
				case "/v1/subscription/restore":
					answer = subscription(json(body));
					break;
				case "/v1/user/private-settings":
					JsonObject settings = json(body);
					privateSettings.put(user(settings) + "/" + settings.get("namespace").getAsString(), settings.getAsJsonObject("settings"));
					answer = "{}";
					break;
				default:
					status = 404;
					answer = "{}";
			}
		} catch (Exception e) {
			status = 400;
			answer = "{\"error\":\"" + e + "\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** OK for the user first seen with the install; the kept user id for any other. */
	private static String validate(String userId, String appInstallId) {
		String keptUserId = userOfInstall.putIfAbsent(appInstallId, userId);
		if (keptUserId == null || keptUserId.equals(userId)) {
			return "{\"status\":\"OK\"}";
		}
		return "{\"status\":\"NEED_FIX_USER_ID\",\"fixed_user_id\":\"" + keptUserId + "\"}";
	}

	private static String profile(String userId, String part) {
		JsonObject profile = new JsonObject();
		if (!"SUBSCRIPTIONS".equals(part)) {
			JsonObject context = contextOfUser.get(userId);
			profile.add("context", context != null ? context : new JsonObject());
		}
		if (!"CONTEXT".equals(part)) {
			JsonArray owned = new JsonArray();
			for (Map.Entry<String, JsonObject> subscription : subscriptions.entrySet()) {
				if (userId.equals(ownerOfSubscription.get(subscription.getKey()))) {
					owned.add(subscription.getValue());
				}
			}
			profile.add("subscriptions", owned);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("operation_status", "SUCCESS");
		answer.add("account_profile", profile);
		answer.addProperty("authentication_integration_status", "NONE");
		return answer.toString();
	}

	/** Keeps the subscription (a restore finds the one kept for its transaction) and answers it unpaid. */
	private static String subscription(JsonObject request) {
		String transactionId = request.get("transaction_id").getAsString();
		JsonObject subscription = subscriptions.get(transactionId);
		if (subscription == null) {
			subscription = new JsonObject();
			subscription.addProperty("id", subscriptionIds.incrementAndGet());
			subscription.add("sku", request.get("sku"));
			subscription.addProperty("external_transaction_id", transactionId);
			subscription.add("subscription_platform", request.get("subscription_platform"));
			subscription.add("subscription_type", request.get("subscription_type"));
			subscription.addProperty("active", false);
			subscriptions.put(transactionId, subscription);
			ownerOfSubscription.put(transactionId, user(request));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "INVALID");
		answer.add("subscription", subscription);
		return answer.toString();
	}

	private static String user(JsonObject request) {
		return request.get("user_id").getAsString();
	}

	private static GenericRecord decode(Schema schema, byte[] body) throws IOException {
		return new GenericDatumReader<GenericRecord>(schema).read(null, DecoderFactory.get().binaryDecoder(body, null));
	}

	private static JsonObject json(byte[] body) {
		return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The request body, ungzipped when the request says it is gzipped. */
	private static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		return in.readAllBytes();
	}

	private static String param(String query, String name) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				if (parts.length == 2 && parts[0].equals(name)) {
					return URLDecoder.decode(parts[1], "UTF-8");
				}
			}
		}
		return null;
	}
}
