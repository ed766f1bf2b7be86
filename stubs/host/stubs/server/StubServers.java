// Stand-in for the three servers the app calls: the partner Score web service (/ScoreWebService/api/...),
// the content server (/api/..., /oauth/access_token) and the push-registration server (/gcm/gcm.php).
// One HTTP server on 127.0.0.1 at the port of the score.server setting; its state lives in memory and
// starts from the data files in stubs/data (or the folder named by the score.stubdata property).
package stubs.server;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubServers {
	static final ObjectMapper M = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
	static HttpServer server;

	// Score web service: users by login name, registered SNs by upper-case SN, uploads, sessions
	static Map<String, ObjectNode> users, registered;
	static List<ObjectNode> uploads;
	static Map<String, String> sessions, devices, tokens;
	static Map<String, Integer> counters;
	static JsonNode reports;
	// Content server: oauth clients by login name, access tokens, bank records, reset status, shops, joins
	static Map<String, ObjectNode> clients, sales, shops;
	static Map<String, String> clientIds, accessTokens, resets;
	static Map<String, Long> accessExpiry, joins;
	static JsonNode content;
	// Push registration
	static Set<String> pushIds;

	public static synchronized void ensureStarted() {
		if(server != null){
			return;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base()).getPort()), 0);
			load();
			s.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					dispatch(ex);
				}
			});
			s.start();
			server = s;
		} catch (BindException e) {
			// already served, by an instance of this class in another class loader
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// Back to the starting data; asks the running server over HTTP when another class loader runs it.
	public static void reset() {
		synchronized (StubServers.class) {
			if(server != null){
				load();
				return;
			}
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(base() + "/stub/reset").openConnection();
			c.setRequestMethod("POST");
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			load();
		}
	}

	public static void main(String[] args) throws Exception {
		if(args.length > 0 && System.getProperty("score.server") == null){
			System.setProperty("score.server", args[0].contains(":") ? args[0] : "http://127.0.0.1:" + args[0]);
		}
		ensureStarted();
		if(server == null){
			System.err.println("Port already in use: " + base());
			System.exit(1);
		}
		System.out.println("Stand-in servers at " + base() + " (data " + dataDir().getAbsolutePath() + ")");
		Thread.currentThread().join();
	}

	static String base() {
		return System.getProperty("score.server", "http://127.0.0.1:18765");
	}

	static File dataDir() {
		return new File(System.getProperty("score.stubdata", "stubs/data"));
	}

	static synchronized void load() {
		try {
			JsonNode u = M.readTree(new File(dataDir(), "users.json"));
			JsonNode s = M.readTree(new File(dataDir(), "serials.json"));
			content = M.readTree(new File(dataDir(), "content.json"));
			reports = M.readTree(new File(dataDir(), "reports.json"));
			users = byKey(u.get("users"), "username");
			sales = byKey(u.get("salespersons"), "sales_user_id");
			shops = byKey(u.get("shops"), "partner_id");
			registered = new HashMap<String, ObjectNode>();
			for (JsonNode n : s.get("registered")) {
				registered.put(n.get("serial_number").asText().toUpperCase(), (ObjectNode) n);
			}
			uploads = new ArrayList<ObjectNode>();
			for (JsonNode n : s.get("uploads")) {
				ObjectNode o = (ObjectNode) n;
				o.put("uploaded_at", LocalDate.parse(o.get("uploaded_at").asText()).atTime(12, 0)
						.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
				uploads.add(o);
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot read the data files in " + dataDir().getAbsolutePath(), e);
		}
		sessions = new LinkedHashMap<String, String>();
		devices = new HashMap<String, String>();
		tokens = new HashMap<String, String>();
		counters = new HashMap<String, Integer>();
		clients = new HashMap<String, ObjectNode>();
		clientIds = new HashMap<String, String>();
		accessTokens = new HashMap<String, String>();
		accessExpiry = new HashMap<String, Long>();
		resets = new HashMap<String, String>();
		joins = new HashMap<String, Long>();
		pushIds = new LinkedHashSet<String>();
	}

	static Map<String, ObjectNode> byKey(JsonNode list, String key) {
		Map<String, ObjectNode> m = new LinkedHashMap<String, ObjectNode>();
		for (JsonNode n : list) {
			m.put(n.get(key).asText(), (ObjectNode) n);
		}
		return m;
	}

	static void dispatch(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			synchronized (StubServers.class) {
				if(path.startsWith("/ScoreWebService/api/")){
					ScoreService.handle(ex, path.substring("/ScoreWebService/api/".length()), p);
				} else if("/stub/reset".equals(path)){
					load();
					send(ex, 200, "reset");
				} else {
					ContentServer.handle(ex, path, p);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, obj().put("Message", "An error has occurred."));
		} finally {
			ex.close();
		}
	}

	// The query string and a form body as parameters; the raw body is kept under "_body" (UploadSN's JSON).
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		p.put("_body", body);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String form = (ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery())
				+ (type != null && type.contains("x-www-form-urlencoded") ? "&" + body : "");
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if(i > 0){
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	static String s(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key);
	}

	static ObjectNode obj() {
		return M.createObjectNode();
	}

	// A JsonNode is sent as JSON, a String as text, bytes as a PNG image.
	static void send(HttpExchange ex, int code, Object body) throws IOException {
		byte[] b;
		String type;
		if(body instanceof byte[]){
			b = (byte[]) body;
			type = "image/png";
		} else if(body instanceof String){
			b = ((String) body).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		} else {
			b = M.writeValueAsBytes(body);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
