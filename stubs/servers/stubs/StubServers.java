// Starts the stand-ins for the maker's book server (/services.ashx) and search server
// (/BooksSVC.ashx) as two contexts of one local HTTP server. Used by the tests and the start.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServers
{
	public static final int DEFAULT_PORT = 18765;
	private static HttpServer server;

	/** Starts the server on 127.0.0.1:port once; later calls do nothing. */
	public static synchronized void start(int port)
	{
		if (server != null)
			return;
		try
		{
			final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/services.ashx", new BookServer());
			s.createContext("/BooksSVC.ashx", new SearchServer());
			s.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread inherits daemon status from the thread that starts it.
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		}
		catch (BindException e)
		{
			// Already bound, e.g. by a copy of this class in another class loader: use that one.
			server = null;
		}
		catch (IOException | InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The port of the system property braneTor.server (e.g. http://127.0.0.1:18765), else 18765. */
	public static int port()
	{
		String url = System.getProperty("braneTor.server");
		if (url == null || url.isEmpty())
			return DEFAULT_PORT;
		int p = URI.create(url).getPort();
		return p > 0 ? p : DEFAULT_PORT;
	}

	/** Usage: StubServers [port]; runs until killed. */
	public static void main(String[] args) throws InterruptedException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : port();
		start(port);
		System.out.println("stub servers on http://127.0.0.1:" + port + "/services.ashx and /BooksSVC.ashx");
		Thread.sleep(Long.MAX_VALUE);
	}

	static Map<String, String> parseForm(String s)
	{
		Map<String, String> m = new HashMap<>();
		if (s == null)
			return m;
		for (String kv : s.split("&"))
		{
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static Map<String, String> query(HttpExchange ex)
	{
		return parseForm(ex.getRequestURI().getRawQuery());
	}

	static Map<String, String> body(HttpExchange ex) throws IOException
	{
		try (InputStream in = ex.getRequestBody())
		{
			return parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	static void sendJson(HttpExchange ex, String json) throws IOException
	{
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static String json(String s)
	{
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
		{
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	private StubServers()
	{
	}
}
