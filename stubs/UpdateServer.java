// Stand-in for the pellet update server that DownloadDBActivity reads from
// (http://www.airgun-data.example/user/chairgun/update_pellets.tsv), which can't be had here.
// It serves stubs/update_pellets.tsv for that address, and 404 for anything else.
// The app's address stays as it is: the JVM is pointed at this server as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests arrive in absolute form
// ("GET http://www.airgun-data.example/user/chairgun/update_pellets.tsv HTTP/1.1").
//
// Start:  java stubs/UpdateServer.java <port> [file]      (runs until killed)
// Tests:  HttpServer s = UpdateServer.start(port, file); ... s.stop(0);
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class UpdateServer {
	public static final String HOST = "www.airgun-data.example";
	public static final String PATH = "/user/chairgun/update_pellets.tsv";

	public static HttpServer start(int port, final File file) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// For a proxied request the URI is absolute and carries the host; a direct one has none.
			URI uri = exchange.getRequestURI();
			boolean wanted = PATH.equals(uri.getPath()) && (uri.getHost() == null || HOST.equals(uri.getHost()));
			byte[] body = wanted ? Files.readAllBytes(file.toPath()) : "Not found\n".getBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(wanted ? 200 : 404, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File file = new File(args.length > 1 ? args[1] : "stubs/update_pellets.tsv");
		start(port, file);
		System.out.println("Serving " + file + " as http://" + HOST + PATH + " on proxy port " + port);
	}
}
