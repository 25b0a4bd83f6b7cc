/*
 * Fetches resources with HTTP GET through static helpers and returns them as a DOM document, text,
 * a string array, raw bytes or an image. Text requests go through the private getAsString. It
 * turns spaces into '+', applies the timeout, and returns failures as text starting with "ERR ",
 * "IOE: " or "EXC: ", reporting them to an optional ErrorHandler. getAsStringArray drops those
 * error results and splits the rest on a delimiter. getAsXml, getAsString and getAsImage each
 * build their own Apache client; getAsByteArray opens the URL directly.
 */
package com.aws.me.lib.io;

import android.util.Log;

import com.aws.me.lib.device.ErrorHandler;
import com.aws.me.lib.device.HttpListener;
import com.aws.me.lib.device.ImageImpl;
import com.aws.me.lib.device.ImageInterface;
import com.aws.android.tsunami.log.LogImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParamBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;

public class Http {
	/**
	 * Default separator, passed as an int and cast to char by getAsStringArray before splitting.
	 */
	public static int DELIMITER = 124;
	/**
	 * In milliseconds (ten minutes), handed to ConnManagerParamBean by getAsString for waits on
	 * the connection manager.
	 */
	private static final long TIMEOUT = 600000;

	/**
	 * Returns null on any failure, logging only the exception message.
	 */
	public static Document getAsXml(final String url) {
		Document doc = null;

		final HttpClient httpClient = new DefaultHttpClient();
		final HttpGet httpGet = new HttpGet(url);

		try {
			final HttpResponse response = httpClient.execute(httpGet);

			final DocumentBuilderFactory dbf =
					DocumentBuilderFactory.newInstance();
			// Turning off external entities and entity expansion keeps the parser from fetching or
			// inlining content the document refers to. A parser lacking these features throws, and
			// that is ignored so parsing still proceeds.
			try {
				dbf.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				dbf.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (final ParserConfigurationException e) {
				// Not every parser supports these features
			}
			dbf.setExpandEntityReferences(false);
			final DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(response.getEntity().getContent());

		} catch (final Exception e) {
			LogImpl.getLog().error("Http Error - " + e.getMessage());
		} finally {
			// Runs on success and failure alike, so the per-call client's connections are released
			// either way.
			httpClient.getConnectionManager().shutdown();
		}

		return doc;
	}

	public static String[] getAsStringArray(final String url)
			throws Exception {
		return getAsStringArray(url, DELIMITER);
	}

	public static String[] getAsStringArray(final String url,
			final int delim) throws Exception {
		return getAsStringArray(url, delim, TIMEOUT);
	}

	/**
	 * An error-prefixed result yields null, but a non-200 reply gives an empty string. That has no
	 * separator, so split returns the one-element array {""}.
	 */
	private static String[] getAsStringArray(final String url,
			final int delim, final long timeout) throws Exception {

		final String ab = getAsString(url, timeout, null, null);
		if (ab != null && !ab.startsWith("ERR ") && !ab.startsWith("IOE: ")
				&& !ab.startsWith("EXC: "))
			return split(ab, (char) delim);
		else
			return null;

	}

	public static String getAsString(final String url) {
		return getAsString(url, TIMEOUT, null, null);
	}

	public static String getAsString(final String url,
			final HttpListener listener, final ErrorHandler errorHandler)
			throws Exception {

		return getAsString(url, TIMEOUT, listener, errorHandler);
	}

	public static String getAsString(final String url,
			final ErrorHandler errorHandler) throws Exception {
		return getAsString(url, TIMEOUT, null, errorHandler);
	}

	/**
	 * encodeURL returns null only for a null url, so the handler is then given a null command.
	 */
	private static String getAsString(final String url, final long timeout,
			final HttpListener listener, final ErrorHandler errorHandler) {

		String serverCommand = encodeURL(url);

		if (serverCommand == null) {
			if (errorHandler != null) {
				errorHandler.setError(serverCommand, "ERR - URL is null", ErrorHandler.ERROR_TYPE_EXCEPTION);
			}
			return "ERR - URL is null";
		}

		String page = new String();
		final HttpParams params = new BasicHttpParams();

		// A zero or negative timeout leaves the client's default wait.
		if (timeout > 0) {
			final ConnManagerParamBean paramsBean = new ConnManagerParamBean(
					params);
			paramsBean.setTimeout(timeout);
		}

		final HttpClient httpClient = new DefaultHttpClient(params);
		final HttpGet httpGet = new HttpGet(serverCommand);

		BufferedReader in;
		try {
			final HttpResponse response = httpClient.execute(httpGet);
			// Non-200 statuses return the empty page without telling the error handler.
			if (response.getStatusLine().getStatusCode() != 200) {
				return page;
			}

			in = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()), 1024);
			final StringBuilder str = new StringBuilder();
			String line = null;
			// readLine drops line terminators and each line is re-ended with "\n", so "a\r\nb"
			// becomes "a\nb\n".
			while ((line = in.readLine()) != null) {
				str.append(line);
				str.append("\n");
			}
			page = str.toString();
			in.close();
		} catch (final Error e) {
			page = "ERR " + e.getMessage();
			if (errorHandler != null) {
				errorHandler.setError(serverCommand, page, ErrorHandler.ERROR_TYPE_UNKNOWN);
			}
		} catch (final java.io.IOException e) {
			page = "IOE: " + e.getMessage();
			if (errorHandler != null) {
				errorHandler.setError(serverCommand, page, ErrorHandler.ERROR_TYPE_NETWORK);
			}
		} catch (final Exception e) {
			final String err = e.getMessage();
			page = "EXC: " + err;

			if (errorHandler != null) {
				if (err != null) {
					// Permission failures are told apart only by this text in the exception
					// message.
					if (err.indexOf("Permission denied") >= 0) {
						errorHandler.setError(serverCommand, page, ErrorHandler.ERROR_TYPE_PERMISSION);
					} else {
						errorHandler.setError(serverCommand, page, ErrorHandler.ERROR_TYPE_EXCEPTION);
					}
				} else {
					errorHandler.setError(serverCommand, page, ErrorHandler.ERROR_TYPE_EXCEPTION);
				}
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return page;
	}

	private static void copy(final InputStream in, final OutputStream out)
			throws IOException {
		try {
			// Reads up to 4 KB at a time until read returns -1 at end of stream.
			final byte[] buffer = new byte[4 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (final Error gameOver) {
			// Errors while copying are reported as an IOException so the caller
			// does not keep a partial result
			throw new IOException(gameOver.toString());
		}
	}

	/**
	 * Close failures are logged rather than thrown, so a caller's finally block can close several
	 * streams in turn.
	 */
	private static void closeStream(final Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (final IOException e) {
				Log.e("IO", "Could not close stream", e);
			}
		}
	}

	/**
	 * Uses URL.openStream instead of HttpClient, so TIMEOUT does not apply; returns null on
	 * failure.
	 */
	public static byte[] getAsByteArray(final String url) {
		InputStream in = null;
		OutputStream out = null;
		byte[] buf = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 1024);
			final ByteArrayOutputStream output =
					new ByteArrayOutputStream();
			out = new BufferedOutputStream(output, 4 * 1024);
			copy(in, out);
			// The buffered stream may still hold up to 4 KB, which must reach the byte array
			// before it is read.
			out.flush();
			buf = output.toByteArray();
		} catch (final Exception e) {
			Log.e("Typhoon", "Exception in getByteArray", e);
		} finally {
			closeStream(in);
			closeStream(out);
		}
		return buf;
	}

	public static ImageInterface getAsImage(final String url) {

		ImageInterface result = null;

		final HttpClient httpClient = new DefaultHttpClient();
		final HttpGet httpGet = new HttpGet(url);

		try {
			final HttpResponse response = httpClient.execute(httpGet);

			// ImageImpl reads from the live response stream.
			result = new ImageImpl(response.getEntity().getContent());
		} catch (final Exception e) {

		}

		return result;
	}

	/**
	 * Counts separators first to size the array exactly at count+1. For "a| b||c" with '|' the
	 * count is 3, giving {"a","b","","c"}: each piece is trimmed and empty pieces stay. With no
	 * separator the single element is the string untrimmed.
	 */
	public static String[] split(final String reg, final char separator) {

		if (reg == null)
			return null;

		String[] splits = null;
		int i = 0;

		int count = 0;
		final char[] rs = reg.toCharArray();
		for (i = 0; i < rs.length; i++)
			if (rs[i] == separator)
				count++;

		if (count > 0) {
			int beginPos = 0;
			int endPos = reg.indexOf(separator);

			i = 0;
			splits = new String[count + 1];
			while (endPos >= 0) {
				splits[i++] = reg.substring(beginPos, endPos).trim();
				beginPos = endPos + 1;
				endPos = reg.indexOf(separator, beginPos);
			}
			splits[i] = reg.substring(beginPos, reg.length()).trim();
		} else {
			splits = new String[] { reg };
		}

		return splits;
	}

	public static String encodeURL(final String url) {
		// Only spaces are changed; replaceAll treats " " as a regex, which matches a literal
		// space.
		return url == null ? null : url.replaceAll(" ", "+");
	}
}
