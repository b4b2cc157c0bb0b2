/*
 * Posts a JSON body to the billing server with a checksum header and a session cookie, then
 * reports the HTTP status through the abstract onSuccess and onFailure callbacks. connect runs the
 * request on a new single-thread executor for each call. In synchronous mode it blocks until the
 * status arrives and picks the callback; otherwise only an I/O failure produces a callback.
 */
package com.telletor.android.common.billing;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class BillingHttpPostBase {
	private String mSessionKey = "";

	/**
	 * コンストラクタ.
	 * 
	 * @param sessionKey
	 *            HttpPost送信時のセッションキー
	 */
	public BillingHttpPostBase(String sessionKey) {
		mSessionKey = sessionKey;
	}

	/**
	 * HttpPostを実行する.
	 * 
	 * @param ctx
	 *            コンテキスト
	 * @param url
	 *            URL
	 * @param isSync
	 *            true:サーバーから結果が返ってくるまで待ち合わせる false:結果を待たない
	 * @param entity
	 *            HttpPostに乗せるデータ
	 */
	public void connect(final Context ctx, final String url, boolean isSync, final String entity) {
		// Without a connection, onFailure(-1) runs at once on the calling thread and no request is
		// made.
		if (!BillingConfig.isConnected(ctx)) {
			onFailure(-1);
		} else {
			ExecutorService es = Executors.newSingleThreadExecutor();
			Callable<String> call = new Callable<String>() {
				@Override
				public String call() throws Exception {
					HttpPost httpPost = new HttpPost(url);
					String hash = BillingConfig.makeHash(url);
					BillingConfig.debugLog("hash=" + hash);
					httpPost.addHeader("X-CSUM", hash);
					httpPost.addHeader("Cookie", "session=" + mSessionKey);
					String s = null;
					try {
						StringEntity entityString = new StringEntity(entity, "UTF-8");
						entityString.setContentType("application/json");
						httpPost.setEntity(entityString);
						DefaultHttpClient httpClient = new DefaultHttpClient();
						// The handler reduces the response to its status code as a string; the
						// body is not read.
						s = httpClient.execute(httpPost, new ResponseHandler<String>() {
							@Override
							public String handleResponse(HttpResponse hr) throws ClientProtocolException, IOException {
								int status = hr.getStatusLine().getStatusCode();
								String data = String.valueOf(status);
								return data;
							}
						});
					} catch (IOException e) {
						// An I/O failure reports -1 from the worker thread and returns null, which
						// the synchronous branch then passes over without another callback.
						onFailure(-1);
					}
					return s;
				}
			};
			Future<String> future = es.submit(call);
			if (isSync) {
				try {
					String data = future.get();
					if (data != null && !data.isEmpty()) {
						int status = Integer.valueOf(data);
						// A 403 counts as success too, so onSuccess receives "200" or "403"; a
						// 500, for example, calls onFailure(500).
						if (status == HttpStatus.SC_OK || status == HttpStatus.SC_FORBIDDEN) {
							onSuccess(data);
						} else {
							onFailure(status);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}

			// In asynchronous mode the submitted request still runs to completion; shutdown only
			// stops the executor from taking new work.
			es.shutdown();
		}
	}

	public abstract void onSuccess(String data);

	public abstract void onFailure(int status);
}
