// Stand-in for the partner Score web service (/ScoreWebService/api/<Method>): login sessions, SN uploads
// and their status, the SN counter, password change and the reports, answered from StubServers' state.
package stubs.server;

import static stubs.server.StubServers.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class ScoreService {
	static final String NO_TOKEN = "Token is not registered";

	static void handle(HttpExchange ex, String method, Map<String, String> p) throws IOException {
		switch (method) {
		case "CheckLogin":
			checkLogin(ex, p);
			break;
		case "UploadSN":
			uploadSN(ex, M.readTree(s(p, "_body").isEmpty() ? "{}" : s(p, "_body")));
			break;
		case "GetSNStatus":
			getSNStatus(ex, p);
			break;
		case "SaveSNCounter":
			saveSNCounter(ex, p);
			break;
		case "CheckUserToken":
			send(ex, 200, status(tokens.containsKey(s(p, "token")) ? "ACTIVE" : "NOT ACTIVE", null));
			break;
		case "ChangePassword":
			changePassword(ex, p);
			break;
		case "GetReportData":
			getReportData(ex, p);
			break;
		default:
			send(ex, 404, obj().put("Message", "No HTTP resource was found that matches the request URI '" + method + "'."));
		}
	}

	static ObjectNode status(String status, String error) {
		return obj().put("Status", status).put("errorMessage", error);
	}

	// One session per user (kept in login order): a login ends the user's earlier token; LOGGED when that
	// one was on another device.
	static void checkLogin(HttpExchange ex, Map<String, String> p) throws IOException {
		ObjectNode u = users.get(s(p, "userName"));
		ObjectNode r = obj();
		if(u == null || !u.get("password").asText().equals(s(p, "password"))){
			send(ex, 200, r.put("checkStatus", "FAILED").put("token", (String) null)
					.put("errorMessage", "Invalid user name or password"));
			return;
		}
		String name = u.get("username").asText();
		String old = sessions.get(name);
		boolean other = old != null && !s(p, "deviceID").equals(devices.get(name));
		tokens.remove(old);
		sessions.remove(name);
		String token = UUID.randomUUID().toString();
		sessions.put(name, token);
		devices.put(name, s(p, "deviceID"));
		tokens.put(token, name);
		r.put("checkStatus", other ? "LOGGED" : "SUCCESS").put("token", token).put("errorMessage", (String) null);
		r.set("partnerAccess", u.get("partners"));
		r.put("userRole", u.get("role").asText());
		send(ex, 200, r);
	}

	static ObjectNode findUpload(String sn) {
		for (ObjectNode u : uploads) {
			if(u.get("serial_number").asText().equalsIgnoreCase(sn)){
				return u;
			}
		}
		return null;
	}

	// 201 with SUCCESS when kept; a refusal is 201 with NOT SUCCESS and its errorMessage, as the app's
	// upload handlers read it.
	static void uploadSN(HttpExchange ex, JsonNode b) throws IOException {
		String sn = b.path("serialNumber").asText("").trim();
		String error = null;
		if(!tokens.containsKey(b.path("token").asText())){
			error = NO_TOKEN;
		} else if(sn.isEmpty()){
			error = "Serial number is empty";
		} else if(findUpload(sn) != null){
			error = "SN " + sn + " sudah pernah diupload";
		}
		if(error != null){
			send(ex, 201, obj().put("uploadStatus", "NOT SUCCESS").put("errorMessage", error));
			return;
		}
		ObjectNode up = obj().put("serial_number", sn).put("partner_id", b.path("partnerId").asText())
				.put("uploaded_at", Instant.now().toEpochMilli());
		for (String f : new String[] { "inputType", "invoiceNumber", "invoiceDate" }) {
			up.put(f, b.path(f).asText());
		}
		uploads.add(up);
		send(ex, 201, obj().put("uploadStatus", "SUCCESS").put("errorMessage", (String) null));
	}

	// The partner's uploads (only the SNs of the comma-separated SNID parameter when given): Valid when
	// registered, NotValid with notes when not.
	static void getSNStatus(HttpExchange ex, Map<String, String> p) throws IOException {
		ObjectNode r = obj().put("errorMessage", (String) null);
		ArrayNode list = r.putArray("dtListSN");
		if(!tokens.containsKey(s(p, "token"))){
			send(ex, 200, r.put("errorMessage", NO_TOKEN));
			return;
		}
		Set<String> only = new HashSet<String>();
		for (String sn : s(p, "SNID").toUpperCase().split(",")) {
			if(!sn.trim().isEmpty()){
				only.add(sn.trim());
			}
		}
		for (ObjectNode u : uploads) {
			String sn = u.get("serial_number").asText();
			if(u.get("partner_id").asText().equals(s(p, "partnerId")) && (only.isEmpty() || only.contains(sn.toUpperCase()))){
				boolean valid = registered.containsKey(sn.toUpperCase());
				list.addObject().put("serial_number", sn).put("partnerid", s(p, "partnerId"))
						.put("status", valid ? "Valid" : "NotValid")
						.put("notes", valid ? "" : "SN tidak terdaftar sebagai produk resmi");
			}
		}
		send(ex, 200, r);
	}

	static void saveSNCounter(HttpExchange ex, Map<String, String> p) throws IOException {
		if(!tokens.containsKey(s(p, "token"))){
			send(ex, 200, status("FAILED", NO_TOKEN));
			return;
		}
		Integer old = counters.get(s(p, "partnerId"));
		counters.put(s(p, "partnerId"), (old == null ? 0 : old) + Integer.parseInt(s(p, "snCount")));
		send(ex, 200, status("SUCCESS", null));
	}

	static void changePassword(HttpExchange ex, Map<String, String> p) throws IOException {
		ObjectNode u = users.get(s(p, "userId"));
		if(u == null || !u.get("password").asText().equals(s(p, "oldPassword"))){
			send(ex, 200, status("FAILED", "Password lama anda salah"));
		} else if(s(p, "newPassword").isEmpty() || !s(p, "newPassword").equals(s(p, "retypeNewPassword"))){
			send(ex, 200, status("FAILED", "Password baru anda tidak sama"));
		} else {
			u.put("password", s(p, "newPassword"));
			send(ex, 200, status("SUCCESS", null));
		}
	}

	// "Sell Out": per category the last three months' valid uploads and targets; "CN Status": the
	// partner's programmes; "TOP Selling Model": valid uploads per model, most first.
	static void getReportData(HttpExchange ex, Map<String, String> p) throws IOException {
		ObjectNode r = obj().put("errorMessage", (String) null);
		ArrayNode list = r.putArray("dtReportData");
		String partner = s(p, "partnerId");
		String type = s(p, "reportType");
		if(!tokens.containsKey(s(p, "token"))){
			r.put("errorMessage", NO_TOKEN);
		} else if("Sell Out".equals(type)){
			for (String cat : new String[] { "Non SHH", "SHH" }) {
				for (int i = 2; i >= 0; i--) {
					LocalDate month = LocalDate.now().minusMonths(i);
					int qty = 0;
					for (ObjectNode u : uploads) {
						JsonNode reg = registered.get(u.get("serial_number").asText().toUpperCase());
						LocalDate day = Instant.ofEpochMilli(u.get("uploaded_at").asLong()).atZone(ZoneId.systemDefault()).toLocalDate();
						if(reg != null && partner.equals(u.get("partner_id").asText()) && cat.equals(reg.get("category").asText())
								&& day.getYear() == month.getYear() && day.getMonthValue() == month.getMonthValue()){
							qty++;
						}
					}
					list.addObject().put("Category", cat).put("Month", month.getMonthValue()).put("SalesQty", "" + qty)
							.put("Target", reports.path("targets").path(partner).path(cat).path("" + month.getYear())
									.path(month.getMonthValue() - 1).asDouble(0));
				}
			}
		} else if("CN Status".equals(type)){
			for (JsonNode n : reports.get("programmes")) {
				if(partner.equals(n.get("partner_id").asText())){
					list.addObject().put("ProgramName", n.get("ProgramName").asText()).put("CNValue", n.get("CNValue").asText())
							.put("ExpiryDate", LocalDate.parse(n.get("ExpiryDate").asText()).atTime(23, 59, 59)
									.atZone(ZoneId.systemDefault()).toEpochSecond());
				}
			}
		} else if("TOP Selling Model".equals(type)){
			Map<String, ObjectNode> models = new LinkedHashMap<String, ObjectNode>();
			for (ObjectNode u : uploads) {
				JsonNode reg = registered.get(u.get("serial_number").asText().toUpperCase());
				if(reg != null && partner.equals(u.get("partner_id").asText())){
					ObjectNode m = models.get(reg.get("model").asText());
					if(m == null){
						m = obj().put("Category", reg.get("category").asText()).put("Model", reg.get("model").asText()).put("SalesQty", "0");
						models.put(reg.get("model").asText(), m);
					}
					m.put("SalesQty", "" + (m.get("SalesQty").asInt() + 1));
				}
			}
			List<ObjectNode> sorted = new ArrayList<ObjectNode>(models.values());
			Collections.sort(sorted, new Comparator<ObjectNode>() {
				@Override
				public int compare(ObjectNode a, ObjectNode b) {
					return b.get("SalesQty").asInt() - a.get("SalesQty").asInt();
				}
			});
			list.addAll(sorted);
		} else {
			r.put("errorMessage", "Unknown reportType: " + type);
		}
		send(ex, 200, r);
	}
}
