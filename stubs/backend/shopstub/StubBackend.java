/*
 * Stand-in for the shop's backend (the real server can't be had). It answers every request on
 * ports 80 and 443 from the data files in stubs/data, and logs each request (method, scheme, host,
 * path, parameters). It has no business logic of its own.
 *
 * The app's fixed host names reach it through the hosts file handed to the JVM
 * (-Djdk.net.hosts.file=stubs/hosts). Its HTTPS certificate is made at start with keytool, for every
 * name in that file, into the key store that the JVM trusts (-Djavax.net.ssl.trustStore).
 *
 * Lookup: /merchants/api/front/1.9/a/b answers stubs/data/<host>/a/b.json (or .html) if present,
 * else stubs/data/a/b.json (or .html); the bare prefix answers "index". Anything else is a 404.
 * A list's later pages (a "page" parameter above 1) answer a/b.page2.json etc. where present, else
 * an empty list, as a real server ends a list. Otherwise a request whose parameter value names a file
 * a/b.<value>.json (a product's own details, a table's own code) gets that file, else a/b.json.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend implements HttpHandler {
	private static final String PREFIX = "/merchants/api/front/1.9/";
	private static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private static StubBackend running;
	private static final Pattern PAGE = Pattern.compile("(?:^|&)page=(\\d+)");
	private static final Pattern VALUE = Pattern.compile("(?:^|&)[^=&]+=([\\w-]+)(?=&|$)");
	private final File dataDir;

	private StubBackend(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts the stand-in once per JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (running != null) {
			return;
		}
		File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
		File base = hosts.getAbsoluteFile().getParentFile();
		StubBackend handler = new StubBackend(new File(base, "data"));

		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			// already serving in this JVM (another class loader started it)
			return;
		}
		http.createContext("/", handler);
		http.start();

		String storePath = System.getProperty("javax.net.ssl.trustStore");
		if (storePath != null) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			makeKeyStore(new File(storePath), password, hostNames(hosts));
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(storePath)) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", handler);
			https.start();
		}
		running = handler;
		System.out.println("[stub-backend] serving " + handler.dataDir + " on ports 80 and 443");
	}

	/** The requests received so far, one line each: METHOD scheme://host/path parameters. */
	public static List<String> requests() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	private static Set<String> hostNames(File hosts) throws IOException {
		Set<String> names = new LinkedHashSet<String>();
		names.add("localhost");
		for (String line : Files.readAllLines(hosts.toPath())) {
			String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < parts.length; i++) {
				names.add(parts[i]);
			}
		}
		return names;
	}

	private static void makeKeyStore(File store, char[] password, Set<String> names) throws Exception {
		if (store.exists()) {
			store.delete();
		}
		store.getAbsoluteFile().getParentFile().mkdirs();
		StringBuilder san = new StringBuilder("SAN=");
		for (String name : names) {
			san.append(san.length() > 4 ? "," : "").append("dns:").append(name);
		}
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub-backend", "-keyalg", "RSA",
				"-validity", "3650", "-dname", "CN=stub-backend", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", new String(password), "-keypass", new String(password),
				"-ext", san.toString()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String params = (query == null ? "" : query) + (query != null && !body.isEmpty() ? "&" : "") + body;
		String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
		String line = exchange.getRequestMethod() + " " + scheme + host + path + " " + params;
		log.add(line);
		System.out.println("[stub-backend] " + line);

		String rest = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
		int page = page(params);
		File file = rest == null ? null : page > 1 ? find(host, rest, ".page" + page) : findFor(host, rest, params);
		byte[] answer;
		int status;
		if (file != null) {
			answer = Files.readAllBytes(file.toPath());
			status = 200;
			exchange.getResponseHeaders().set("Content-Type", (file.getName().endsWith(".html") ? "text/html" : "application/json") + "; charset=utf-8");
		} else if (rest != null && page > 1 && find(host, rest, "") != null) {
			// a later page that has no data file of its own: the list has ended
			answer = "[]".getBytes(StandardCharsets.UTF_8);
			status = 200;
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else {
			answer = ("no stub data for " + path).getBytes(StandardCharsets.UTF_8);
			status = 404;
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** The list page a request asks for (its "page" parameter), 1 when it names none. */
	private static int page(String params) {
		Matcher m = PAGE.matcher(params);
		return m.find() ? Integer.parseInt(m.group(1)) : 1;
	}

	/** The data file named by the first parameter value that names one (a/b.<value>), else the path's own. */
	private File findFor(String host, String rest, String params) {
		for (Matcher m = VALUE.matcher(params); m.find();) {
			File file = find(host, rest, "." + m.group(1));
			if (file != null) {
				return file;
			}
		}
		return find(host, rest, "");
	}

	/** The data file for the path, its name ending in the suffix (a later page's ".pageN", or ""). */
	private File find(String host, String rest, String suffix) {
		String name = (rest.isEmpty() || rest.equals("/") ? "index" : rest.replaceAll("/+$", "")) + suffix;
		for (File dir : new File[] { new File(dataDir, host), dataDir }) {
			for (String ext : new String[] { ".json", ".html" }) {
				File f = new File(dir, name + ext);
				if (f.isFile()) {
					return f;
				}
			}
		}
		return null;
	}
}
