// Stand-in for the content server (oauth clients and access tokens, banners and promo joins, salesperson
// bank records and reset status, app version, shops) and for the push-registration server
// (/gcm/gcm.php), answered from StubServers' state; /img/*.png serves generated banner images.
package stubs.server;

import static stubs.server.StubServers.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

class ContentServer {
	static void handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		switch (path) {
		case "/api/oauth/create-one-oauth-client":
			createClient(ex, p);
			return;
		case "/oauth/access_token":
			accessToken(ex, p);
			return;
		case "/api/general/get-app-version":
			ObjectNode r = obj().put("status", "success");
			r.putObject("data").put("app_version", content.get("app_version").asText())
					.put("cut_of_date", content.get("cut_of_date").asText());
			send(ex, 200, r);
			return;
		case "/api/salesperson/update-one-salesperson-reset-status-wo-token":
			resets.put(s(p, "sales_user_id"), s(p, "status"));
			// then answers like the get
		case "/api/salesperson/get-one-salesperson-reset-status-wo-token":
			resetStatus(ex, s(p, "sales_user_id"));
			return;
		case "/gcm/gcm.php":
			if(s(p, "regId").isEmpty()){
				send(ex, 400, "regId is missing");
			} else {
				pushIds.add(s(p, "regId"));
				send(ex, 200, "Registered, " + pushIds.size() + " device(s) kept");
			}
			return;
		}
		if(path.startsWith("/img/") && path.endsWith(".png")){
			image(ex, path);
			return;
		} else if(!path.matches("/api/(banner|salesperson|shop)/.*")){
			send(ex, 404, obj().put("status", "error").put("message", "Not found: " + path));
			return;
		}
		String token = s(p, "access_token");
		if(accessTokens.get(token) == null || accessExpiry.get(token) < Instant.now().toEpochMilli()){
			send(ex, 401, obj().put("status", "error").put("message", "Access token is not valid"));
			return;
		}
		switch (path) {
		case "/api/banner/all-published-banner":
			banners(ex, s(p, "partner_id"), ex.getRequestHeaders().getFirst("Host"));
			break;
		case "/api/banner/join-one-promo":
			joinPromo(ex, s(p, "partner_id"), s(p, "banner_id"));
			break;
		case "/api/salesperson/update-one-salesperson":
			updateSales(s(p, "sales_user_id"), p);
			// then answers like the get
		case "/api/salesperson/get-one-salesperson":
			ObjectNode r = obj().put("status", "success");
			r.putObject("data").set("sales", sales.get(s(p, "sales_user_id")));
			send(ex, 200, r);
			break;
		case "/api/shop/register-one-shop":
			registerShop(ex, s(p, "user_id"), s(p, "shop_name"));
			break;
		default:
			send(ex, 404, obj().put("status", "error").put("message", "Not found: " + path));
		}
	}

	// The user's oauth client, made at the first request: by login name (username), or by partner
	// (user_id) for the partner's user who logged in last, else its first user.
	static void createClient(HttpExchange ex, Map<String, String> p) throws IOException {
		ObjectNode user = users.get(s(p, "username"));
		if(p.get("username") == null){
			for (ObjectNode u : users.values()) {
				if(user == null && s(p, "user_id").equals(partnerOf(u))){
					user = u;
				}
			}
			for (String name : sessions.keySet()) {
				if(s(p, "user_id").equals(partnerOf(users.get(name)))){
					user = users.get(name);
				}
			}
		}
		if(user == null){
			send(ex, 200, obj().put("status", "error").put("message", "User not found"));
			return;
		}
		String name = user.get("username").asText();
		ObjectNode c = clients.get(name);
		if(c == null){
			c = obj();
			c.putObject("user").put("user_id", partnerOf(user))
					.put("username", name + "@partnerportal.example").put("password", UUID.randomUUID().toString());
			c.putObject("oauth_client").put("client_id", UUID.randomUUID().toString())
					.put("client_secret", UUID.randomUUID().toString());
			clients.put(name, c);
			clientIds.put(c.path("oauth_client").path("client_id").asText(), name);
		}
		send(ex, 200, obj().put("status", "success").set("data", c));
	}

	static String partnerOf(JsonNode user) {
		return user.path("partners").path(0).path("partner_id").asText();
	}

	static void accessToken(HttpExchange ex, Map<String, String> p) throws IOException {
		String name = clientIds.get(s(p, "client_id"));
		JsonNode c = name == null ? null : clients.get(name);
		if(!"password".equals(s(p, "grant_type"))){
			send(ex, 400, obj().put("error", "unsupported_grant_type").put("error_description", "The authorization grant type is not supported."));
		} else if(c == null || !c.path("oauth_client").path("client_secret").asText().equals(s(p, "client_secret"))){
			send(ex, 401, obj().put("error", "invalid_client").put("error_description", "Client authentication failed."));
		} else if(!c.path("user").path("username").asText().equals(s(p, "username"))
				|| !c.path("user").path("password").asText().equals(s(p, "password"))){
			send(ex, 401, obj().put("error", "invalid_credentials").put("error_description", "The user credentials were incorrect."));
		} else {
			String token = UUID.randomUUID().toString();
			accessTokens.put(token, name);
			accessExpiry.put(token, Instant.now().toEpochMilli() + 3600 * 1000);
			send(ex, 200, obj().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
		}
	}

	static void resetStatus(HttpExchange ex, String salesUserId) throws IOException {
		ObjectNode r = obj().put("status", "success");
		if(resets.containsKey(salesUserId)){
			r.putObject("data").putObject("sales").put("status", resets.get(salesUserId)).put("sales_user_id", salesUserId);
		} else {
			r.putNull("data");
		}
		send(ex, 200, r);
	}

	// Published banners; is_joined "yes" when the partner joined; an image path gets this server's address.
	static void banners(HttpExchange ex, String partner, String host) throws IOException {
		ObjectNode r = obj().put("status", "success");
		ArrayNode list = r.putObject("data").putArray("banners");
		for (JsonNode b : content.get("banners")) {
			if(b.path("published").asBoolean()){
				ObjectNode o = list.addObject().setAll((ObjectNode) b);
				o.remove("published");
				if(o.get("banner_image").asText().startsWith("/")){
					o.put("banner_image", "http://" + host + o.get("banner_image").asText());
				}
				o.put("is_joined", joins.containsKey(partner + "|" + o.get("banner_id").asText()) ? "yes" : "no");
			}
		}
		send(ex, 200, r);
	}

	static void joinPromo(HttpExchange ex, String partner, String bannerId) throws IOException {
		boolean found = false;
		for (JsonNode b : content.get("banners")) {
			found |= b.path("published").asBoolean() && bannerId.equals(b.get("banner_id").asText());
		}
		if(!found){
			send(ex, 200, obj().put("status", "error").put("message", "Banner not found"));
		} else if(joins.containsKey(partner + "|" + bannerId)){
			send(ex, 200, obj().put("status", "error").put("message", "Promo already joined"));
		} else {
			joins.put(partner + "|" + bannerId, Instant.now().toEpochMilli());
			ObjectNode r = obj().put("status", "success");
			r.putObject("data").put("banner_id", bannerId).put("partner_id", partner).put("joined_at", joins.get(partner + "|" + bannerId));
			send(ex, 200, r);
		}
	}

	// Keeps the fields that are not empty; entry_date is now, as "yyyy-MM-dd HH:mm:ss".
	static void updateSales(String salesUserId, Map<String, String> p) {
		ObjectNode o = sales.get(salesUserId);
		if(o == null){
			o = obj().put("sales_user_id", salesUserId);
			sales.put(salesUserId, o);
		}
		for (String f : new String[] { "bank_name", "account_name", "account_no" }) {
			if(!s(p, f).isEmpty()){
				o.put(f, s(p, f));
			}
		}
		o.put("entry_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	// The partner's shop (user_id is the partner id), created with the given name when it has none.
	static void registerShop(HttpExchange ex, String partner, String name) throws IOException {
		ObjectNode shop = shops.get(partner);
		if(shop == null){
			shop = obj().put("shop_id", "" + (shops.size() + 1)).put("shop_name", name).put("shop_description", "")
					.put("shop_speciality", "").put("shop_address", "").put("partner_id", partner).put("user_id", partner);
			shops.put(partner, shop);
		}
		ObjectNode r = obj().put("status", "success");
		r.putArray("data").addObject().set("shop", shop);
		send(ex, 200, r);
	}

	// A plain 640x320 PNG whose colour follows the file name.
	static void image(HttpExchange ex, String path) throws IOException {
		BufferedImage img = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		g.fillRect(0, 0, 640, 320);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, out.toByteArray());
	}
}
