/*
 * Stand-in for the company's BPM web service (SERVER/WebService.asmx, SOAP 1.1, namespace
 * http://tempuri.org/), which can't be had here. It answers the six methods the app calls from
 * its own state, loaded from a data file (bpm-data.txt beside this file): companies and their
 * users, the BPM version it reports, the messages waiting for each user, the notification
 * settings each device saved and the login keys it handed out. Passwords and settings are coded
 * with the app's own CallWebService.enCode and Encrypt_StringToDigital, as the protocol wants.
 *
 * Run: java bpmserver.BpmWebService PORT [DATAFILE]   (listens on 127.0.0.1 only)
 */
package bpmserver;

import com.elsatro.bpmmsg.CallWebService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BpmWebService {
	private static final String NAMESPACE = "http://tempuri.org/";

	public static class Message {
		public final String company, account, title, text, closeLabel, openLabel, page, updateKey;
		public boolean read;

		Message(String[] f, String updateKey) {
			company = f[0]; account = f[1]; title = f[2]; text = f[3];
			closeLabel = f[4]; openLabel = f[5]; page = f[6];
			this.updateKey = updateKey;
		}
	}

	public String key = "";
	public String bpmVersion = "";
	public int minAppVersion;
	public String downloadUri = "";
	/** company id -> company name */
	public final Map<String, String> companies = new HashMap<>();
	/** "COMPANY/ACCOUNT" -> password, department, name, wksta, check-in, gps */
	public final Map<String, String[]> users = new HashMap<>();
	public final List<Message> messages = new ArrayList<>();
	/** "COMPANY/ACCOUNT/TOKEN" -> the settings line that device saved */
	public final Map<String, String> settings = new LinkedHashMap<>();
	/** login key -> "COMPANY/ACCOUNT"; each is good for one login page */
	public final Map<String, String> loginKeys = new HashMap<>();

	private HttpServer server;

	public BpmWebService(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] entry = line.split(" ", 2);
			String[] f = entry[1].split(";", -1);
			switch (entry[0]) {
			case "key": key = entry[1]; break;
			case "version": bpmVersion = entry[1]; break;
			case "app":
				String[] app = entry[1].split(" ");
				minAppVersion = Integer.parseInt(app[0]);
				downloadUri = app[1];
				break;
			case "company": companies.put(f[0], f[1]); break;
			case "user": users.put(f[0] + "/" + f[1], new String[] { f[2], f[3], f[4], f[5], f[6], f[7] }); break;
			case "message": messages.add(new Message(f, String.valueOf(messages.size() + 1))); break;
			default: throw new IOException("unknown line in " + dataFile + ": " + line);
			}
		}
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/WebService.asmx", this::handleSoap);
		server.createContext("/login.aspx", this::handleLoginPage);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BpmWebService service = new BpmWebService(Paths.get(args.length > 1 ? args[1] : "stubs/bpmserver/bpm-data.txt"));
		int port = service.start(Integer.parseInt(args[0]));
		System.out.println("BPM web service stand-in at http://127.0.0.1:" + port + "/WebService.asmx");
	}

	private synchronized void handleSoap(HttpExchange exchange) throws IOException {
		String method = "", result;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
			Element call = firstElement(body.getFirstChild());
			method = call.getLocalName();
			Map<String, String> p = new HashMap<>();
			for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
				p.put(e.getLocalName(), e.getTextContent());
			}
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			if (!NAMESPACE.equals(call.getNamespaceURI()) || action == null || !action.replace("\"", "").equals(NAMESPACE + method)) {
				throw new IllegalArgumentException("SOAPAction does not match " + method);
			}
			result = answer(method, p);
		} catch (Exception e) {
			status = 500;
			result = e.toString();
		}
		String text = result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SoapEnvelope.ENV + "\"><soap:Body>"
				+ (status == 200 ? "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + text + "</" + method + "Result></" + method + "Response>"
						: "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + text + "</faultstring></soap:Fault>")
				+ "</soap:Body></soap:Envelope>";
		send(exchange, status, "text/xml; charset=utf-8", xml);
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
		return (Element) node;
	}

	private String answer(String method, Map<String, String> p) {
		if (!key.equals(p.get("strKey"))) return "0::金鑰錯誤";
		String company = p.get("vstrCompID");
		if (!companies.containsKey(company)) return "0::公司代號錯誤";
		String account = company + "/" + p.get("strUserLogin");
		String[] user = users.get(account);
		switch (method) {
		case "CheckLoginForApp":
			if (Integer.parseInt(p.get("strVrsion")) < minAppVersion) return "2::" + downloadUri;
			if (!passwordMatches(user, p)) return "0::帳號或密碼錯誤";
			return "1::" + companies.get(company) + ";;" + user[1] + ";;" + user[2] + ";;" + user[3] + ";;" + user[4] + ";;" + user[5] + "::" + bpmVersion;
		case "LyGetLoginKeyForApp":
			if (!passwordMatches(user, p)) return "0::帳號或密碼錯誤";
			String loginKey = UUID.randomUUID().toString().replace("-", "");
			loginKeys.put(loginKey, account);
			return "1::" + CallWebService.enCode("&_loginkey=" + loginKey, true, p.get("strPwdKey"));
		case "LyGetQueryDataForApp":
			if (Integer.parseInt(p.get("strVrsion")) < minAppVersion) return "2::" + downloadUri;
			if (!passwordMatches(user, p)) return "4::帳號或密碼已變更，請重新登入";
			for (Message m : messages) {
				if (!m.read && account.equals(m.company + "/" + m.account)) {
					return "1::" + m.title + ":;:" + m.text + ":;:" + m.page + "::" + m.title + ":;:" + m.text + ":;:"
							+ m.closeLabel + ":;:" + m.openLabel + ":;:" + m.page + "::" + m.updateKey;
				}
			}
			return "3";
		case "LyUpdateDataForApp":
			for (Message m : messages) {
				if (m.company.equals(company) && m.updateKey.equals(p.get("strUpdateKey"))) {
					m.read = true;
					return "1";
				}
			}
			return "0::查無此訊息";
		case "SaveDataForAndroidApp":
		case "RemoveDataForAndroidApp":
			// account, token, remind, stop code, show detail 1, ringtone, vibrate, night seconds, night start
			String line = CallWebService.Encrypt_StringToDigital(p.get("strSetting"), false, p.get("strPwdKey"));
			String[] f = line.split(",", -1);
			if (!users.containsKey(company + "/" + f[0])) return "0::帳號不存在";
			String device = company + "/" + f[0] + "/" + f[1];
			if (method.startsWith("Save")) settings.put(device, line);
			else if (settings.remove(device) == null) return "0::查無此裝置的設定";
			return "1";
		default:
			throw new IllegalArgumentException("no method " + method);
		}
	}

	private static boolean passwordMatches(String[] user, Map<String, String> p) {
		return user != null && CallWebService.enCode(user[0], true, p.get("strPwdKey")).equals(p.get("strUserPwd"));
	}

	private synchronized void handleLoginPage(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String account = null;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("_loginkey=")) account = loginKeys.remove(pair.substring("_loginkey=".length()));
		}
		if (account == null) send(exchange, 403, "text/html; charset=utf-8", "<html><body>登入金鑰無效</body></html>");
		else send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + account + " 已登入</body></html>");
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
