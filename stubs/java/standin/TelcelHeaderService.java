/*
 * Stand-in for Telcel's header-enrichment service (http://www.telcel.com/rs/header.php), on the
 * shared port-80 server. On Telcel's network the carrier adds the line's number to the request as
 * an "msisdn" header; this stand-in answers with that header's value, empty when there is none,
 * and keeps the headers of each request it got.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TelcelHeaderService {

	/** The headers of each request received, in order. */
	public static final List<Map<String, List<String>>> requests = new ArrayList<Map<String, List<String>>>();

	private TelcelHeaderService() {
	}

	public static void register() {
		StandIns.server(80).createContext("/rs/header.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				synchronized (requests) {
					requests.add(exchange.getRequestHeaders());
				}
				String msisdn = exchange.getRequestHeaders().getFirst("msisdn");
				byte[] body = (msisdn == null ? "" : msisdn).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}
}
