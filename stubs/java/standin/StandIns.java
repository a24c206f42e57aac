/*
 * Starts the stand-in servers that the SDKs call (see README), once per JVM, on 127.0.0.1. The
 * host names the code's URLs name are pointed at 127.0.0.1 by stubs/hosts. Each stand-in adds its
 * paths to the server of the port its URLs name.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public final class StandIns {

	private static final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();
	private static boolean started;

	private StandIns() {
	}

	/** Starts every stand-in server; later calls do nothing. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		TelcelHeaderService.register();
		KiwiServer.register();
		HermesServer.register();
	}

	/** The server listening on the given port of 127.0.0.1, started on first use. */
	public static synchronized HttpServer server(int port) {
		HttpServer server = servers.get(port);
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
			} catch (IOException e) {
				throw new IllegalStateException("Port " + port + " is taken", e);
			}
			server.start();
			servers.put(port, server);
		}
		return server;
	}
}
