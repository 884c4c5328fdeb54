/*
 * 商城服务器的替身（stand-in）：只回答版本查询 /app/version.jhtml?appId=N，并提供 APK 下载。
 * 目录中最新的 <appId>-<版本>.apk 即该应用的当前版本；没有则回答空文本。
 * 启动：java stubs/shop/UpdateServer.java <端口> <目录>
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpServer start(int port, final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/app/version.jhtml", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String query = ex.getRequestURI().getQuery();
				String prefix = (query == null ? "" : query.replaceFirst("^(.*&)?appId=([^&]*).*$", "$2")) + "-";
				File newest = null;
				for (File f : dir.listFiles()) {
					String name = f.getName();
					if (name.startsWith(prefix) && name.endsWith(".apk")
							&& (newest == null || f.lastModified() > newest.lastModified())) {
						newest = f;
					}
				}
				String body = "";
				if (newest != null) {
					String name = newest.getName();
					String version = name.substring(prefix.length(), name.length() - 4);
					body = "{\"ret\":\"" + version + "\",\"url\":\"http://"
							+ ex.getRequestHeaders().getFirst("Host") + "/apk/" + name + "\"}";
				}
				send(ex, 200, body.getBytes("UTF-8"));
			}
		});
		server.createContext("/apk/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				File apk = new File(dir, new File(ex.getRequestURI().getPath()).getName());
				if (apk.isFile()) {
					send(ex, 200, Files.readAllBytes(apk.toPath()));
				} else {
					send(ex, 404, new byte[0]);
				}
			}
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
