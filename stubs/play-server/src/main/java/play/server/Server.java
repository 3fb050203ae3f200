// Stand-in for the HTTP server of a Play Framework 1.2.5 install (PlayTools' stubs/; Play can't be had here).
// PlayTools' Play1Launcher starts it as the main class with -Dapplication.path=<project>: it reads the
// application's conf/application.conf (application.name, http.port, 9000 when absent) and answers GET /
// with the application's name until it is stopped.
package play.server;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

public class Server {

	public static void main(String[] args) throws Exception {
		File application = new File(System.getProperty("application.path", "."));
		Properties conf = new Properties();
		try (Reader reader = new FileReader(new File(application, "conf/application.conf"), StandardCharsets.UTF_8)) {
			conf.load(reader);
		}
		String name = conf.getProperty("application.name", application.getName()).trim();
		int port = Integer.parseInt(conf.getProperty("http.port", "9000").trim());

		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		// Every path and method gets the name with status 200, whereas Play routes requests to the
		// application.
		server.createContext("/", exchange -> {
			byte[] body = name.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("~ " + name + " (Play stand-in) listening for HTTP on port " + port);
	}
}
