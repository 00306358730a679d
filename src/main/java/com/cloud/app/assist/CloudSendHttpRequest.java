/*
 * Builds and sends form, multipart and GET requests with a new Apache HttpClient per call and
 * returns the whole answer as a string. Each method catches IOException, logs it through ERR and
 * returns null. Each also shuts the client's connection manager down in finally, so no connection
 * outlives the call.
 */
package com.cloud.app.assist;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import leaf.mo.utils.ERR;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends the app's HTTP requests and returns the response body whatever the status code, since the
 * server's envelope carries its own code. A request that fails returns null.
 */
public class CloudSendHttpRequest {

	/**
	 * Separates the multipart parts. Every part starts with "--" plus this value, and the body
	 * ends with "--" plus this value plus "--", so the value must not occur in any text value or
	 * file.
	 */
	private static final String BOUNDARY = "----CloudFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * Form POST. encoding is used for the form values, and for reading the answer when the server
	 * names no charset.
	 */
	public String sendPOSTRequest(String path, HashMap<String, String> params, String encoding) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Each map entry becomes one form field; HashMap keeps no order, so the order of the
			// fields in the request is arbitrary.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpPost httpPost = new HttpPost(path);
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, encoding));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The return value is computed before finally runs, so the body is fully read before
			// the connection manager is shut down.
			return EntityUtils.toString(httpResponse.getEntity(), encoding);
		} catch (IOException e) {
			ERR.printStackTrace(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Multipart POST: every param is a text part (UTF-8), every file a file part whose field name
	 * and file name are its key in files. isPhoto marks the files as JPEG pictures, otherwise they
	 * go as plain bytes. The answer's bytes are read as ISO-8859-1 whatever charset the server
	 * names, so a caller gets the original bytes back with getBytes("ISO-8859-1").
	 */
	public String sendPOSTFileRequest(String path, HashMap<String, String> params,
			HashMap<String, File> files, boolean isPhoto) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// For a param {"uid":"7"} this writes the boundary line, a Content-Disposition
				// line naming "uid", the text/plain header, a blank line, then "7" and CRLF.
				write(body, "--" + BOUNDARY + "\r\n");
				write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
				write(body, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				write(body, entry.getValue() + "\r\n");
			}
			String contentType = isPhoto ? "image/jpeg" : "application/octet-stream";
			for (Map.Entry<String, File> entry : files.entrySet()) {
				write(body, "--" + BOUNDARY + "\r\n");
				write(body, "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + entry.getKey() + "\"\r\n");
				write(body, "Content-Type: " + contentType + "\r\n\r\n");
				// The whole file is copied into memory with the rest of the body, so the request
				// size is bounded by free heap.
				InputStream is = new FileInputStream(entry.getValue());
				byte[] buff = new byte[1024];
				int hasRead;
				while ((hasRead = is.read(buff)) > 0) {
					body.write(buff, 0, hasRead);
				}
				is.close();
				write(body, "\r\n");
			}
			write(body, "--" + BOUNDARY + "--\r\n");

			HttpPost httpPost = new HttpPost(path);
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// ISO-8859-1 maps every byte from 0 to 255 to one char, so no byte is lost or replaced
			// in the string.
			return new String(EntityUtils.toByteArray(httpResponse.getEntity()), "ISO-8859-1");
		} catch (IOException e) {
			ERR.printStackTrace(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * GET of a URL that already holds its query. The answer is read as UTF-8 when the server names
	 * no charset.
	 */
	public String sendGETRequest(String path) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(new HttpGet(path));
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (IOException e) {
			ERR.printStackTrace(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Headers and text parts go out as UTF-8 bytes, matching the charset the text parts declare.
	 */
	private void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
