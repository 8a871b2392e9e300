package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the servers the app calls (the law site, the cloud account service, comments,
 * OCR, image search and the update feed), on 127.0.0.1. The app reaches it when the system
 * property cnkilaw.server holds its base (ServerAddr.redirect). Requests are told apart by their
 * path, whatever host they were meant for. Everything it is sent is kept while it runs.
 */
public class StandInServer {
	private final HttpServer mServer;
	private final File mDocs;
	private final Map<String, String[]> mUsers = new HashMap<String, String[]>();
	private final Map<String, String> mTokens = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> mComments = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<String>> mPraises = new HashMap<String, List<String>>();
	private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
	private final Map<String, List<JSONObject>> mBooks = new HashMap<String, List<JSONObject>>();
	private final List<String> mRequests = new ArrayList<String>();
	private int mVersionCode = 1;
	private String mVersionName = "1.0";

	/** Starts on the port (0 for any free one), serving the documents in the folder. */
	public StandInServer(int port, File docs) throws IOException {
		mDocs = docs;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		mServer.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StandInServer server = new StandInServer(port, new File(args.length > 1 ? args[1] : "stubs/server/docs"));
		System.out.println("stand-in server on " + server.base());
	}

	public String base() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The paths asked for so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(mRequests);
	}

	/** The version the update feed announces. */
	public synchronized void setLatestVersion(int code, String name) {
		mVersionCode = code;
		mVersionName = name;
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		synchronized (this) {
			mRequests.add(path);
		}
		String query = ex.getRequestURI().getRawQuery();
		byte[] body = readAll(ex.getRequestBody());
		if (path.endsWith("/law_android.xml")) {
			sendText(ex, "text/xml", updateXml());
		} else if (path.endsWith("/Law/home") || path.endsWith("/Law/trade")) {
			sendText(ex, "text/html", page(query));
		} else if (path.contains("/docs/")) {
			File doc = new File(mDocs, path.substring(path.lastIndexOf('/') + 1));
			if (doc.isFile()) {
				send(ex, 200, "application/octet-stream", Files.readAllBytes(doc.toPath()));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} else if (path.contains("/images/")) {
			byte[] image = image(path.substring(path.lastIndexOf('/') + 1));
			send(ex, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
		} else if (path.endsWith("/gettext.ashx")) {
			send(ex, 200, "text/plain", ocr(body).getBytes(StandardCharsets.UTF_16));
		} else if (path.endsWith("/cajpost.ashx")) {
			sendText(ex, "text/plain", base() + "/images/" + storeImage(body));
		} else if (path.endsWith("/Law/account/OutLoginByToken") || path.endsWith("/Law/account/OutLogOff")) {
			String form = new String(body, StandardCharsets.UTF_8);
			boolean known = form.startsWith("token=") && uidKnown(form.substring(6));
			sendText(ex, "text/plain", known ? "ok" : "unknown");
		} else {
			Object value = body.length == 0 ? new JSONObject() : new JSONTokener(new String(body, StandardCharsets.UTF_8)).nextValue();
			// The count calls send a one-element array of the document's ids.
			JSONObject in = value instanceof JSONArray ? ((JSONArray) value).getJSONObject(0) : (JSONObject) value;
			// The inner lastIndexOf finds the final slash, and the outer one finds the slash
			// before it, so "/api/users/login" is cut to "/users/login".
			JSONObject out = api(path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1)), in);
			if (out == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				sendText(ex, "application/json", out.toString());
			}
		}
	}

	/** The JSON calls, by the last two parts of their path. */
	private synchronized JSONObject api(String call, JSONObject in) throws JSONException {
		JSONObject out = new JSONObject().put("result", true);
		switch (call) {
		case "/users/login": {
			String[] user = mUsers.get(in.optString("username"));
			if (user == null || !user[0].equals(in.optString("password"))) {
				return fail(-1003, "wrong user name or password");
			}
			String token = UUID.randomUUID().toString();
			mTokens.put(token, in.getString("username"));
			return out.put("usertoken", token);
		}
		case "/users/chkusername":
			return out.put("existuser", mUsers.containsKey(in.optString("username")));
		case "/users/register": {
			String name = in.optString("username");
			if (name.isEmpty() || mUsers.containsKey(name)) {
				return fail(-1, "the user name is taken");
			}
			mUsers.put(name, new String[] { in.optString("password"), in.optString("email") });
			return out;
		}
		case "/users/getuid": {
			String name = mTokens.get(in.optString("usertoken"));
			return name == null ? fail(-1, "not logged in") : out.put("uid", uid(name));
		}
		case "/users/heartbeat":
			return mTokens.containsKey(in.optString("usertoken")) ? out.put("interval", "600000") : fail(-1, "not logged in");
		case "/books/sync": {
			String name = mTokens.get(in.optString("usertoken"));
			if (name == null) {
				return fail(-1, "not logged in");
			}
			List<JSONObject> books = mBooks.computeIfAbsent(name, k -> new ArrayList<JSONObject>());
			books.add(in.getJSONObject("book"));
			return out.put("count", books.size());
		}
		case "/files/downloadurl":
			return mTokens.containsKey(in.optString("usertoken"))
					? out.put("url", "http://law.vendor.example/Law/docs/" + in.optString("filename"))
					: fail(-1, "not logged in");
		case "/comment/add": {
			String name = mTokens.get(in.optString("usertoken"));
			if (name == null) {
				return fail(-1, "not logged in");
			}
			JSONObject c = new JSONObject().put("content", in.optString("content")).put("username", name)
					.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()))
					.put("tablename", in.optString("typeid")).put("score", in.optInt("score"));
			List<JSONObject> list = comments(in);
			c.put("id", String.valueOf(list.size() + 1));
			list.add(0, c);
			return out;
		}
		case "/comment/get": {
			List<JSONObject> list = comments(in);
			// start is 1-based, so start "1" with length "20" over five comments copies list
			// indices 0 to 4. The end index is capped at the list size.
			int start = Integer.parseInt(in.optString("start", "1")) - 1;
			int end = Math.min(list.size(), start + Integer.parseInt(in.optString("length", "20")));
			JSONArray data = new JSONArray();
			for (int i = Math.max(0, start); i < end; i++) {
				data.put(list.get(i));
			}
			return out.put("data", data);
		}
		case "/comment/count":
			return out.put("data", new JSONArray().put(comments(in).size()));
		case "/comment/isshow":
			return out;
		case "/comment/praise": {
			String name = mTokens.get(in.optString("usertoken"));
			List<String> praised = praises(in);
			if (name != null && !praised.contains(name)) {
				praised.add(name);
			}
			return out.put("count", praised.size());
		}
		case "/comment/haspraised":
			return out.put("isexist", praises(in).contains(mTokens.get(in.optString("usertoken"))));
		case "/comment/praisecount":
			return out.put("data", new JSONArray().put(praises(in).size()));
		default:
			return null;
		}
	}

	/** A document's comments, newest first. */
	private List<JSONObject> comments(JSONObject in) {
		return mComments.computeIfAbsent(in.optString("typeid") + ":" + in.optString("fileid"), k -> new ArrayList<JSONObject>());
	}

	/** Who praised a document. */
	private List<String> praises(JSONObject in) {
		return mPraises.computeIfAbsent(in.optString("typeid") + ":" + in.optString("fileid"), k -> new ArrayList<String>());
	}

	private static JSONObject fail(int code, String message) throws JSONException {
		return new JSONObject().put("result", false).put("errorcode", code).put("message", message);
	}

	private static String uid(String name) {
		return "uid-" + Integer.toHexString(name.hashCode());
	}

	private synchronized boolean uidKnown(String uid) {
		for (String name : mTokens.values()) {
			if (uid(name).equals(uid)) {
				return true;
			}
		}
		return false;
	}

	private synchronized String updateXml() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version-name>" + mVersionName
				+ "</version-name><version-code>" + mVersionCode + "</version-code><url>"
				+ "http://law.vendor.example/download/law_android.apk</url><info>Version " + mVersionName
				+ "</info></update>";
	}

	/** A page of the law site: the documents, each with its download link. */
	private String page(String query) throws IOException {
		StringBuilder html = new StringBuilder("<html><body><h1>Law library").append(query == null ? "" : " (" + query + ")").append("</h1><ul>");
		File[] docs = mDocs.listFiles();
		if (docs != null) {
			for (File doc : docs) {
				// A document's title is its first line; an EPUB (a zip) goes by its file name.
				String first = doc.getName().toLowerCase().endsWith(".epub") ? doc.getName()
						: new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8).split("\n")[0];
				String title = URLEncoder.encode(first, "UTF-8");
				html.append("<li><a href=\"cnki://law.vendor.example/Law/docs/").append(doc.getName()).append("?fn=")
						.append(doc.getName()).append("&title=").append(title).append("&au=Legislature&dbName=CLKLLAW\">")
						.append(first).append("</a></li>");
			}
		}
		return html.append("</ul></body></html>").toString();
	}

	/** The text tesseract reads in the image, "" when it reads none. */
	private static String ocr(byte[] image) throws IOException, InterruptedException {
		File in = File.createTempFile("ocr", ".jpg");
		try {
			Files.write(in.toPath(), image);
			Process p = new ProcessBuilder("tesseract", in.getPath(), "stdout").redirectErrorStream(false).start();
			byte[] text = readAll(p.getInputStream());
			p.waitFor(60, TimeUnit.SECONDS);
			return new String(text, StandardCharsets.UTF_8).trim();
		} finally {
			in.delete();
		}
	}

	private synchronized String storeImage(byte[] image) {
		String id = UUID.randomUUID().toString() + ".jpg";
		mImages.put(id, image);
		return id;
	}

	private synchronized byte[] image(String id) {
		return mImages.get(id);
	}

	private static void sendText(HttpExchange ex, String type, String text) throws IOException {
		send(ex, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
