/*
 * Provides blocking HTTP helpers built on one request method: GET when no body is given, and form
 * POST otherwise. Each request has 15-second connect and read timeouts and throws for any status
 * other than 200. getHtml and httpPost decode the reply and turn every failure into null, while
 * request itself throws, so the image download can detect a failure. getEncryptionKey computes the
 * MD5 signature used by the guest login.
 */
package org.cocos2dx.appUnit.activityUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

/**
 * http 请求工具，失败时返回 null
 */
public class NetTool {
	private static final int TIMEOUT = 15000;

	public static String getHtml(String url, String charset) {
		try {
			// A null body makes this a GET. Any exception, including one for an unknown charset
			// name, is logged and becomes null.
			return new String(request(url, null), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String executeHttpGet(String url) {
		return getHtml(url, "UTF-8");
	}

	public static String httpPost(String url, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			// Each pair is URL-encoded as UTF-8 and joined with '&', in the map's iteration order;
			// for example, {a=1, b=x y} becomes a=1&b=x+y. An empty map still sends a POST with an
			// empty body, because the array is not null. A null key or value makes encode throw,
			// which ends as null.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			return new String(request(url, form.toString().getBytes("UTF-8")), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET 请求（body 为 null）或表单 POST，返回响应内容；状态码不是 200 时抛出异常
	 */
	static byte[] request(String url, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		// Output is set up only when there is a body. Without one, the connection stays a GET.
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
		}
		try {
			// getResponseCode sends the request and reads the status. Any status but 200,
			// including other 2xx codes, throws.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("http " + con.getResponseCode() + " for " + url);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads in 4 KB chunks until read returns -1. A zero-length read also ends the loop.
			while ((len = in.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			// The connection is released whether the body was read or an exception was thrown.
			con.disconnect();
		}
	}

	/**
	 * 登录请求的 m_data：guestId、key、gameId 连接后的 MD5（小写十六进制）
	 */
	public static String getEncryptionKey(String guestId, String key, String gameId) {
		try {
			// Hashes the plain concatenation; for example, guest id a, key 1 and game id 7 hash
			// the UTF-8 string a17.
			byte[] digest = MessageDigest.getInstance("MD5").digest((guestId + key + gameId).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each of the 16
				// bytes gives two lowercase hex digits, 32 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Failures are rethrown unchecked, so callers need no throws clause. In the guest
			// login, this is caught like any other failure.
			throw new IllegalStateException(e);
		}
	}
}
