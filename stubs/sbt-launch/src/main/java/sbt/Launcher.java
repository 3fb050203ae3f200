// Stand-in for the sbt launcher of a Play Framework 2.0.4 install (PlayTools' stubs/; Play can't be had here).
// PlayTools' Play2Launcher runs `java -Dsbt.boot.properties=file:///<framework>/sbt/sbt.boot.properties ...
// -jar sbt-launch.jar <command>` in the application's folder. Commands: clean removes target/; eclipsify
// writes .project and .classpath; run answers GET / with the application's name (appName in
// project/Build.scala) on port 9000 until it is stopped.
package sbt;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

public class Launcher {

	private static final Path APPLICATION = Path.of("").toAbsolutePath();

	public static void main(String[] args) throws Exception {
		// like sbt, the launcher does not start without the boot configuration it is pointed at
		String boot = System.getProperty("sbt.boot.properties", "").replaceFirst("^file:/*", "/");
		if (!new File(boot).isFile()) {
			System.err.println("[error] sbt.boot.properties not found: " + boot);
			System.exit(1);
		}
		System.out.println("[info] Loading project definition from " + APPLICATION.resolve("project"));
		for (String command : args) {
			if ("clean".equals(command)) {
				clean();
			} else if ("eclipsify".equals(command)) {
				eclipsify();
			} else if ("run".equals(command)) {
				run();
			} else {
				System.err.println("[error] Not a valid command: " + command);
				System.exit(1);
			}
		}
	}

	private static String applicationName() throws IOException {
		Path build = APPLICATION.resolve("project/Build.scala");
		if (Files.exists(build)) {
			// The application name comes from a regex over the text of Build.scala, not from
			// compiling the build as sbt does, so only a literal string assignment to appName is
			// found.
			Matcher matcher = Pattern.compile("appName\\s*=\\s*\"([^\"]*)\"").matcher(Files.readString(build));
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return APPLICATION.getFileName().toString();
	}

	private static void clean() throws IOException {
		Path target = APPLICATION.resolve("target");
		if (Files.exists(target)) {
			try (Stream<Path> paths = Files.walk(target)) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		System.out.println("[success] clean: removed " + target);
	}

	private static void eclipsify() throws IOException {
		String name = applicationName();
		Files.writeString(APPLICATION.resolve(".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<projectDescription>\n\t<name>" + name + "</name>\n\t<comment></comment>\n\t<projects>\n\t</projects>\n"
				+ "\t<buildSpec>\n\t\t<buildCommand>\n\t\t\t<name>org.eclipse.jdt.core.javabuilder</name>\n"
				+ "\t\t\t<arguments>\n\t\t\t</arguments>\n\t\t</buildCommand>\n\t</buildSpec>\n"
				+ "\t<natures>\n\t\t<nature>org.eclipse.jdt.core.javanature</nature>\n\t</natures>\n</projectDescription>\n");
		StringBuilder classpath = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>\n");
		for (String folder : new String[] { "app", "test" }) {
			if (Files.isDirectory(APPLICATION.resolve(folder))) {
				classpath.append("\t<classpathentry kind=\"src\" path=\"").append(folder).append("\"/>\n");
			}
		}
		// Only source, JRE and output entries are written; Play's eclipsify also lists the
		// project's library jars.
		classpath.append("\t<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>\n");
		classpath.append("\t<classpathentry kind=\"output\" path=\"target/classes\"/>\n</classpath>\n");
		Files.writeString(APPLICATION.resolve(".classpath"), classpath);
		System.out.println("[info] Successfully created Eclipse project files for " + name);
	}

	/**
	 * Unlike Play's run, nothing is compiled and no routes are served: every path gets 200 with
	 * the application name.
	 */
	private static void run() throws IOException {
		String name = applicationName();
		int port = Integer.getInteger("http.port", 9000);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			byte[] body = name.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("[info] play - " + name + " (Play stand-in) listening for HTTP on port " + port);
	}
}
