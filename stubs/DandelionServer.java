// Stand-in for the update/download/feedback server of 蒲公英上网助手 (com.garmevel),
// for running and testing the app on this machine. JDK only, no external libraries.
// Start: java stubs/DandelionServer.java <port> <folder>
// The folder holds <name>-<version>.apk files (plus optional <name>-<version>.txt notes);
// feedback is appended to <folder>/feedback.txt.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.concurrent.Executors;
import static java.nio.charset.StandardCharsets.UTF_8;

public class DandelionServer {
	static final String JSON = "application/json; charset=utf-8";
	static int port;
	static File folder;

	public static void main(String[] args) throws Exception {
		port = Integer.parseInt(args[0]);
		folder = new File(args[1]);
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", DandelionServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("listening on " + port);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			File apk = new File(folder, path.substring(1));
			if (method.equals("GET") && path.equals("/update")) {
				send(ex, 200, JSON, update(ex.getRequestURI().getRawQuery()).getBytes(UTF_8));
			} else if (method.equals("POST") && path.equals("/feedback")) {
				String line = new String(ex.getRequestBody().readAllBytes(), UTF_8) + "\n";
				synchronized (DandelionServer.class) {
					Files.write(new File(folder, "feedback.txt").toPath(), line.getBytes(UTF_8),
							StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				}
				send(ex, 200, JSON, "{\"code\":\"100\"}".getBytes(UTF_8));
			} else if (method.equals("GET") && path.equals("/favicon.ico")) {
				send(ex, 200, "image/x-icon", icon());
			} else if (path.endsWith(".apk") && path.lastIndexOf('/') == 0
					&& !path.contains("..") && apk.isFile()) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static String update(String query) throws IOException {
		String appVersion = "";
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals("appVersion"))
				appVersion = URLDecoder.decode(kv[1], "UTF-8");
		}
		File best = null;
		String bestVersion = null;
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			int dash = name.lastIndexOf('-');
			if (!files[i].isFile() || !name.endsWith(".apk") || dash < 0) continue;
			String v = name.substring(dash + 1, name.length() - 4);
			if (!v.matches("\\d+(\\.\\d+)*")) continue;
			if (bestVersion == null || compare(v, bestVersion) > 0) {
				best = files[i];
				bestVersion = v;
			}
		}
		if (best != null && compare(bestVersion, appVersion) > 0) {
			String name = best.getName();
			String msg = "新版本 " + bestVersion;
			File txt = new File(folder, name.substring(0, name.length() - 4) + ".txt");
			if (txt.isFile()) msg = new String(Files.readAllBytes(txt.toPath()), UTF_8).trim();
			return "{\"code\":\"100\",\"url\":" + quote("http://localhost:" + port + "/" + name)
					+ ",\"version\":" + quote(bestVersion) + ",\"msg_content\":" + quote(msg)
					+ ",\"size\":" + quote(String.valueOf((best.length() + 1023) / 1024)) + "}";
		}
		return "{\"code\":\"101\",\"version\":" + quote(appVersion) + "}";
	}

	// compares dotted versions part by part; missing or non-numeric parts count as 0
	static int compare(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long x = i < pa.length ? number(pa[i]) : 0, y = i < pb.length ? number(pb[i]) : 0;
			if (x != y) return x < y ? -1 : 1;
		}
		return 0;
	}

	static long number(String s) {
		String digits = s.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c == '\n') sb.append("\\n");
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	// 1x1 32-bit icon: ICONDIR (6) + ICONDIRENTRY (16) + BITMAPINFOHEADER (40) + pixel (4) + AND mask row (4)
	static byte[] icon() {
		int[] le = { 0, 0, 1, 0, 1, 0, // reserved, type 1 = icon, 1 image
				1, 1, 0, 0, 1, 0, 32, 0, 48, 0, 0, 0, 22, 0, 0, 0, // 1x1, planes 1, 32 bpp, 48 bytes at offset 22
				40, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 1, 0, 32, 0, // header size, width 1, height 2 (XOR+AND), planes, bpp
				0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, // BI_RGB, image size 8
				0x33, 0x99, 0xff, 0xff, // one orange pixel (BGRA)
				0, 0, 0, 0 }; // AND mask row, padded to 4 bytes
		byte[] b = new byte[le.length];
		for (int i = 0; i < le.length; i++) b[i] = (byte) le[i];
		return b;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
