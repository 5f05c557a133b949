/*
 * Sends JSON and multipart POST requests with Apache HttpClient, each on a fresh DefaultHttpClient
 * that gets the shared timeouts and is shut down in a finally block. Each request carries the map
 * from AppUtils.buildSignedParams for the current UserSession user as its headers. postJson runs
 * on the calling thread and returns the body text only on status 200, else null. postJsonAsync and
 * uploadFileAsync queue doPost and doUpload on the app thread pool; these hand the raw
 * HttpResponse to the handler, or call doFailure with code "-1".
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

public class HttpUtils {

	private static	String	logTag = "HttpUtils";

	/**
	 * HttpConnectionParams reads both values in milliseconds, so 1000000 is about 16.7 minutes,
	 * both for connecting and for each wait between reads.
	 */
	private	static	int		connectTimeout = 1000000;
	private	static	int		readTimeout = 1000000;
	private static	String	charset = "utf-8";
	private	static	String	contentType = "application/json";
	/**
	 * Appended after every line read, so a one-line body comes back with a trailing newline, and
	 * CRLF line endings become LF.
	 */
	private	static	String	lineSeparator = "\n";

	// Every client gets the connect and read timeouts above, so a request to a server that never
	// answers ends instead of holding its thread for good.
	private static HttpClient withTimeouts(HttpClient client) {
		HttpConnectionParams.setConnectionTimeout(client.getParams(), connectTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), readTimeout);
		return client;
	}

	public static String postJson(String url, String json) {
		final HttpClient client = withTimeouts(new DefaultHttpClient());
		// Built before the try, so an exception from the session or the signing reaches the caller
		// instead of the null return; a null header map simply adds no headers.
		Map<String, String> header = AppUtils.buildSignedParams(UserSession.getUser().getId());
		try {
			HttpPost post = new HttpPost(url);
			if(header != null){
				Set<String> keys = header.keySet();
				for (String key : keys) {
				    post.addHeader(key, header.get(key));
				}
			}

			StringEntity strEntity = new StringEntity(json, charset);
			strEntity.setContentType(contentType);
			post.setEntity(strEntity);
			HttpResponse response = client.execute(post);

			// The whole body is read before the status is checked, so a non-200 reply is consumed
			// and only its status is logged.
			InputStream is = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					is, charset));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line + lineSeparator);
			}
			is.close();
			// Only status 200 yields the body; any other status, including other 2xx codes, falls
			// through to return null.
			if (response.getStatusLine().getStatusCode() == 200) {
				Logger.logDebug(logTag, "success");
				Logger.logHttp("POST", url, json, sb.toString());
				return	sb.toString();
			}
			Logger.logError(logTag, "fail: result = " + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(logTag, "post fail: " + e.toString());
		} finally {
			// Runs on every path. Because each call builds its own client, no connection is reused
			// between requests.
			client.getConnectionManager().shutdown();
		}
		Logger.logHttp("POST", url, json, "null");
		return	null;
	}

	/**
	 * Queues doPost on the app thread pool and returns without waiting; the handler then runs on
	 * the pool thread.
	 */
	public static void postJsonAsync(final String url, final String json, final OnResultHandler handler) {
		CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
			@Override
			public void run() {
				doPost(url, json, handler);
			}
		});
	}

	public static void uploadFileAsync(final String url, final String fileId, final File file, final OnResultHandler handler) {
		CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
			@Override
			public void run() {
				doUpload(url, fileId, file, handler);
			}
		});
	}

	private static void doPost(String url, String json, OnResultHandler handler) {
		Logger.logDebug("POST", "*********************BEGIN**************************");
		Logger.logDebug("POST", "URL   : " + url);
		Logger.logDebug("POST", "BODY  : " + json);
		final HttpClient client = withTimeouts(new DefaultHttpClient());
		Map<String, String> header = AppUtils.buildSignedParams(UserSession.getUser().getId());
		try {
			HttpPost post = new HttpPost(url);
			if(header != null){
				Set<String> keys = header.keySet();
				for (String key : keys) {
					post.addHeader(key, header.get(key));
				}
			}

			StringEntity strEntity = new StringEntity(json, charset);
			strEntity.setContentType(contentType);
			post.setEntity(strEntity);
			HttpResponse response = client.execute(post);

			// The status code is not checked here; the handler gets the raw response. It must read
			// the body inside onResponse, because the finally block shuts the client down right
			// after it returns.
			if(handler != null) {
				handler.onResponse(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError("POST", "post fail: " + e.toString());
			if(handler != null) {
				// Exceptions thrown while posting end here, including any thrown from the
				// handler's own onResponse. They are reported as code "-1" with the exception
				// message, which may be null.
				handler.doFailure(new ResultData("-1", e.getMessage()));
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		Logger.logDebug("POST", "*********************END  **************************");
	}

	private static void doUpload(String url, String fileId, File file, OnResultHandler handler) {
		Logger.logDebug("POST", "*********************BEGIN**************************");
		Logger.logDebug("POST", "URL   : " + url);

		final HttpClient client = withTimeouts(new DefaultHttpClient());
		try {
			// Unlike doPost, the signed headers are built inside the try, so a failure there
			// reaches the handler's doFailure.
			Map<String, String> user = AppUtils.buildSignedParams(UserSession.getUser().getId());
			Logger.logDebug("POST", "HEADER  : " + user);
			// Forces HTTP/1.1 on this client for the multipart upload; doPost leaves the client
			// default.
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost post = new HttpPost(url);
			if(user != null){
				Set<String> keys = user.keySet();
				for (String key : keys) {
					post.addHeader(key, user.get(key));
				}
			}
			//创建待处理的文件
			MultipartEntity mpEntity = new MultipartEntity();
			FileBody fileBody = new FileBody(file);
			// The file is the only part, and fileId is its field name in the multipart body.
			mpEntity.addPart(fileId, fileBody);

			post.setEntity(mpEntity);
			HttpResponse response = client.execute(post);

			if(handler != null) {
				// As in doPost, reading the body and judging the status are left to onResponse,
				// before the client is shut down.
				handler.onResponse(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError("POST", "post fail: " + e.toString());
			if(handler != null) {
				handler.doFailure(new ResultData("-1", e.getMessage()));
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		Logger.logDebug("POST", "*********************END  **************************");
	}
}
