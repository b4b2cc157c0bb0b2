package com.mellatix.kinokore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class InfoViewClient extends WebViewClient {

	private WeakReference<Mush> mMainReference = null;

	public InfoViewClient(Mush mainAct) {
		mMainReference = new WeakReference<Mush>(mainAct);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (mMainReference != null) {
			// このアプリケーションのドメインと一致しないのものは別ブラウザで.
			PPLog.Log("URL : " + url);

			if (!url.contains(Mush.getInternalDomain())
					&& !url.contains("file://")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mMainReference.get().startActivity(i);
				// Returning true stops the WebView loading the URL; returning false below lets it
				// load the URL itself.
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}
}
