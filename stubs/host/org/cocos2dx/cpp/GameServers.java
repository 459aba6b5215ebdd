/*
 * Stand-in for the game's servers (account, pay, collect and push servers, not rebuilt here):
 * one HTTP server on a loopback port. The code's URLs stay as written: start() points the JVM's
 * http.proxyHost/http.proxyPort at this server, and each answer is computed from the request.
 */
package org.cocos2dx.cpp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.cocos2dx.appUnit.activityUtils.NetTool;
import org.json.JSONObject;

public class GameServers {
	private static HttpServer server;
	/** Each request received, as its path and parameters, for the tests. */
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
	/** account per platform ("guest:", "Facebook:", "GooglePlus:" and the platform's id): {iggid, access_key} */
	private static final Map<String, String[]> ACCOUNTS = new HashMap<String, String[]>();
	private static final Map<String, String> IGGID_BY_KEY = new HashMap<String, String>();
	private static final Set<String> ORDERS = new HashSet<String>();
	private static long nextIggId = 100000001L;

	/** Starts the server once and returns its address, as http://127.0.0.1:port */
	public static synchronized String start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) {
					try {
						Map<String, String> params = params(exchange);
						String request = exchange.getRequestURI().getPath() + " " + params;
						System.out.println("server <- " + request);
						REQUESTS.add(request);
						String body = answer(exchange.getRequestURI().getPath(), params);
						reply(exchange, body == null ? 404 : 200, body == null ? "not found" : body);
					} catch (Exception e) {
						reply(exchange, 500, String.valueOf(e));
					}
				}
			});
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static synchronized String answer(String path, Map<String, String> p) throws Exception {
		if (path.equals("/public/guest_login") || path.equals("/public/google_plus_login")) {
			boolean google = path.endsWith("google_plus_login");
			String id = google ? p.get("m_google_plus_token") : p.get("m_guest");
			if (empty(id) || !NetTool.getEncryptionKey(p.get("m_guest"), p.get("m_key"), p.get("m_game_id")).equals(p.get("m_data"))) {
				return "{\"errCode\":10002,\"result\":{}}";
			}
			return "{\"errCode\":0,\"result\":{\"0\":" + account((google ? "GooglePlus:" : "guest:") + id) + "}}";
		}
		if (path.equals("/public/3rd_guest_login_by_key")) {
			if (empty(p.get("platform_id")) || empty(p.get("platform_key"))) {
				return "{\"errCode\":10002,\"result\":{}}";
			}
			return "{\"errCode\":0,\"result\":" + account(p.get("s_type") + ":" + p.get("platform_id")) + "}";
		}
		if (path.equals("/public/GuestBind3rdByKey")) {
			String iggId = IGGID_BY_KEY.get(p.get("access_key"));
			String platform = p.get("s_type") + ":" + p.get("3rd_access_key");
			if (iggId == null || empty(p.get("3rd_access_key"))) {
				return "{\"errCode\":10001,\"result\":{}}";
			}
			if (ACCOUNTS.containsKey(platform)) {
				return "{\"errCode\":10023,\"result\":{}}";
			}
			ACCOUNTS.put(platform, new String[] { iggId, p.get("access_key") });
			return "{\"errCode\":0,\"result\":{\"0\":{\"iggid\":\"" + iggId + "\"}}}";
		}
		if (path.equals("/android/callback.php")) {
			String orderId = null;
			try {
				orderId = new JSONObject(p.get("signed_data")).getString("orderId");
			} catch (Exception e) {
				// not a purchase the store signed
			}
			if (orderId == null || empty(p.get("signature")) || empty(p.get("u_id"))) {
				return "{\"code\":3}";
			}
			return "{\"code\":" + (ORDERS.add(orderId) ? 0 : 1) + "}";
		}
		if (path.equals("/adlog.php")) {
			boolean ok = !empty(p.get("g_id")) && !empty(p.get("userid")) && !empty(p.get("channel"));
			return "{\"error_no\":" + (ok ? 0 : 1) + "}";
		}
		if (path.equals("/gcm/register.php")) {
			return "{\"error_no\":" + (empty(p.get("regId")) || empty(p.get("iggId")) ? 1 : 0) + "}";
		}
		return null;
	}

	/** The account kept for a platform id, made on its first login. */
	private static String account(String platform) throws Exception {
		String[] account = ACCOUNTS.get(platform);
		if (account == null) {
			account = new String[] { String.valueOf(nextIggId++), UUID.randomUUID().toString().replace("-", "") };
			ACCOUNTS.put(platform, account);
			IGGID_BY_KEY.put(account[1], account[0]);
		}
		return new JSONObject().put("iggid", account[0]).put("access_key", account[1]).toString();
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/** The query's parameters, and a form body's. */
	private static Map<String, String> params(HttpExchange exchange) throws Exception {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, String body) {
		try {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
