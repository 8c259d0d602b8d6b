/*
 * Sends synchronous POST requests with HttpURLConnection and returns the response body as text.
 * jsonRequest builds a URL-encoded form and postFileRequest builds a multipart body in memory.
 * Both go through open, which applies headers, timeouts and POST settings, and then through send,
 * which writes the body with a fixed length, reads the whole response and decodes it.
 */
package com.tormelia.common.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP POSTs over HttpURLConnection that return the response body. Call them off the
 * main thread. A "timeout" entry of the headers is the connect and read timeout in
 * milliseconds, not a header; a null charset means UTF-8.
 */
public class UrlConnRequest {

	/**
	 * Milliseconds, used for both connect and read unless a "timeout" header overrides it.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;

	/** POSTs params as an application/x-www-form-urlencoded form. */
	public static String jsonRequest(String url, Map<String, String> params, Map<String, String> headers,
			String charset) throws IOException {
		String cs = charset != null ? charset : "UTF-8";
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as an empty field, e.g. {a=1, b=null} gives "a=1&b="; entry
				// order follows the map's iteration.
				form.append(URLEncoder.encode(entry.getKey(), cs)).append('=')
						.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", cs));
			}
		}
		HttpURLConnection conn = open(url, headers);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + cs);
		return send(conn, form.toString().getBytes(cs), cs);
	}

	/**
	 * POSTs a multipart/form-data body: the fields, then the data as the part "file" named
	 * fileName + ".jpg".
	 */
	public static String postFileRequest(String url, String fileName, byte[] data, Map<String, String> fields,
			String contentType, String charset) throws IOException {
		String cs = charset != null ? charset : "UTF-8";
		// The boundary carries the current time in milliseconds, and each part and the closing
		// line are built from it.
		String boundary = "----UrlConnRequest" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (fields != null) {
			for (Map.Entry<String, String> entry : fields.entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + (entry.getValue() != null ? entry.getValue() : "") + "\r\n").getBytes(cs));
			}
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ ".jpg\"\r\nContent-Type: " + (contentType != null ? contentType : "image/jpeg") + "\r\n\r\n")
				.getBytes(cs));
		if (data != null) {
			body.write(data);
		}
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(cs));
		// No headers are passed, so file uploads always use the default 30-second timeout.
		HttpURLConnection conn = open(url, null);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		return send(conn, body.toByteArray(), cs);
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		int timeout = DEFAULT_TIMEOUT;
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				if ("timeout".equals(entry.getKey())) {
					try {
						// A value that is not a number, or a null value, which also throws here,
						// keeps the default timeout; the "timeout" entry itself is never sent as a
						// header.
						timeout = Integer.parseInt(entry.getValue().trim());
					} catch (Exception e) {
					}
				} else {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
		}
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	/** Writes the body and returns the response text; an HTTP error status throws IOException. */
	private static String send(HttpURLConnection conn, byte[] body, String charset) throws IOException {
		try {
			// Fixed-length mode sends Content-Length and streams the body without buffering it
			// again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// For an HTTP error status getInputStream throws IOException, so the caller sees a
			// failure rather than an error page.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				result.write(buffer, 0, n);
			}
			in.close();
			String type = conn.getContentType();
			int at = type != null ? type.toLowerCase().indexOf("charset=") : -1;
			// The charset comes from the response's Content-Type when that names one: "text/html;
			// charset=\"GBK\"; x" cuts down to "GBK"; otherwise the request charset is used.
			return result.toString(at >= 0 ? type.substring(at + 8).replaceAll("[;\\s].*$", "").replace("\"", "") : charset);
		} finally {
			conn.disconnect();
		}
	}
}
