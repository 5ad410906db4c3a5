/*
 * The caller sets the public fields, then start() runs request() on a new thread. request builds
 * the URL from url and the encoded get_params, sets the timeouts and headers, and writes the post
 * body if there is one. It then gives the listener onStart and onFinish with a stream that reports
 * progress. A timeout or other I/O error goes to fail(), which passes an empty stream. Every
 * listener call happens on that worker thread.
 */
package org.braneTor.braneTorBooks.Managers.base;

import android.content.Context;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.braneTor.braneTorBooks.Managers.base.onConnectionResultListener.ConnectionStatus;
import org.braneTor.braneTorBooks.Managers.base.onConnectionResultListener.streamingStatus;

/**
 * Makes one HTTP request on a worker thread: the get params go URL-encoded into the query, the
 * headers as they are, the post params as a form body. The listener hears onStart, then onFinish
 * with the answer's stream; while it reads that stream it hears onProgressChanged.
 */
public class internetManager {
	/**
	 * 30 seconds for both connect and read; the value is also passed to onStart.
	 */
	private static final int TIMEOUT = 30000;

	public Context ctx;
	public String url;
	public int reqCode;
	public ArrayList<Pair<String, String>> Headers;
	public ArrayList<Pair<String, String>> get_params;
	public ArrayList<PostParam> post_params;
	public ConnAuthToken authToken;
	public onConnectionResultListener listener;
	public boolean cancelWork = false;

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				request();
			}
		}).start();
	}

	private void request() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url + query()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (Headers != null)
				for (Pair<String, String> header : Headers)
					connection.setRequestProperty(header.first, header.second);
			String body = encode(post_params);
			// Only a non-empty body turns on output; otherwise the request goes out with no body.
			if (body.length() > 0) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request and waits for the status line.
			int code = connection.getResponseCode();
			final int length = connection.getContentLength();
			boolean ok = code >= 200 && code < 300;
			// A non-2xx answer is read from the error stream so the listener still gets the
			// server's body. When there is no body, an empty stream takes its place, so onFinish
			// never receives null.
			InputStream stream = ok ? connection.getInputStream() : connection.getErrorStream();
			if (stream == null)
				stream = new java.io.ByteArrayInputStream(new byte[0]);
			ConnectionStatus status = ok ? ConnectionStatus.SUCCESSFUL : ConnectionStatus.BADREQ;
			listener.onStart(status, length, TIMEOUT);
			// The connection and stream are handed over open; the listener has to close and
			// disconnect them, as DownloadsMgr.fetch does.
			listener.onFinish(status, code, length, progressOf(stream, length), connection, streamingStatus.DOWNLOAD, authToken);
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so it must be caught before the general
			// case.
			fail(ConnectionStatus.TIMEOUT, connection);
		} catch (IOException e) {
			fail(ConnectionStatus.NO_INTERNET, connection);
		}
	}

	/**
	 * connection is null when openConnection itself failed.
	 */
	private void fail(ConnectionStatus status, HttpURLConnection connection) {
		listener.onStart(status, 0, TIMEOUT);
		listener.onFinish(status, 0, 0, new java.io.ByteArrayInputStream(new byte[0]), connection, streamingStatus.DOWNLOAD, authToken);
	}

	private String query() throws IOException {
		String q = encode(get_params);
		if (q.length() == 0)
			return "";
		// When url already carries a query, the params are appended with '&'.
		return (url.contains("?") ? "&" : "?") + q;
	}

	/**
	 * Elements must be PostParam or Pair, and a null PostParam value becomes empty. For example,
	 * [("id","12"),("q","a b")] gives "id=12&q=a+b".
	 */
	private static String encode(ArrayList<?> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null)
			return "";
		for (Object o : params) {
			String name, value;
			if (o instanceof PostParam) {
				name = ((PostParam) o).name;
				value = ((PostParam) o).value;
			} else {
				name = String.valueOf(((Pair<?, ?>) o).first);
				value = String.valueOf(((Pair<?, ?>) o).second);
			}
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return sb.toString();
	}

	/** Reports the bytes read so far, of the length the server gave, as the listener reads. */
	private InputStream progressOf(InputStream in, final int total) {
		return new FilterInputStream(in) {
			private int current = 0;

			@Override
			public int read() throws IOException {
				int b = super.read();
				if (b >= 0)
					progress(1);
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n > 0)
					progress(n);
				return n;
			}

			private void progress(int n) {
				current += n;
				// The long multiply keeps large totals from overflowing. An unknown length (-1)
				// always gives percent 0. For example, 5000 of 20000 bytes gives 25.
				listener.onProgressChanged(total, current, total > 0 ? (int) (current * 100L / total) : 0, streamingStatus.DOWNLOAD);
			}
		};
	}
}
