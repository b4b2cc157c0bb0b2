/*
 * Shows a web page in a borderless dialog sized to the whole display, over a Mush activity that is
 * held by weak reference. openDialog builds the dialog from the infoview layout, wires the close,
 * back and forward buttons, and loads the URL into its WebView. The dialog is shown at once, or
 * only after the first page finishes. Link clicks are routed by InfoViewClient. Closing by button
 * or cancel runs onClose, which drops the dialog and WebView and tells the activity through
 * closeInfoView; after that, goBack and goForward do nothing.
 */
package com.mellatix.kinokore;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;

public class InfoView {

	/**
	 * Weak, so an open dialog does not keep the activity alive; every use calls get() again.
	 */
	private WeakReference<Mush> mActivity = null;

	private Dialog mDialog = null;
	private WebView mWebView = null;

	public InfoView(Mush ac) {
		mActivity = new WeakReference<Mush>(ac);
	}

	/**
	 * Returns true only when the layout holds the WebView; on false the dialog is built but never
	 * shown and nothing is loaded.
	 */
	public boolean openDialog(String urlString, boolean enableBackAndForward,
			boolean delayOpen) {
		Mush ac = mActivity.get();

		mDialog = new Dialog(ac);

		// Back-key cancel (outside touches are turned off below) goes through onClose, the same
		// path as the close button.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onClose();
			}
		});

		// Dialogをタッチしても解除されない
		mDialog.setCanceledOnTouchOutside(false);

		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Default display size in pixels, for example 1080x1920, so the dialog covers the full
		// screen.
		Point wSize = getWindowSize(mActivity.get());

		PPLog.Log("InfoViewSize[" + wSize.x + ", " + wSize.y + "]");

		mDialog.setContentView(R.layout.infoview);
		// Sized after setContentView, so the window takes the display size measured above.
		mDialog.getWindow().setLayout(wSize.x, wSize.y);

		// 背景を透明化.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// ステータスバー消す
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Event of Close Button.
		ImageButton closeButton = (ImageButton) mDialog.findViewById(R.id.closeButton);
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClose();
				}
			});
		}

		// Event of Back and Forward Buttons, shown only with navigation.
		ImageButton backButton = (ImageButton) mDialog.findViewById(R.id.backButton);
		if (backButton != null) {
			backButton.setVisibility(enableBackAndForward ? View.VISIBLE : View.GONE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
		ImageButton forwardButton = (ImageButton) mDialog.findViewById(R.id.forwardButton);
		if (forwardButton != null) {
			forwardButton.setVisibility(enableBackAndForward ? View.VISIBLE : View.GONE);
			forwardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goForward();
				}
			});
		}

		// Get WebView from dialog layout.
		WebView webView = (WebView) mDialog.findViewById(R.id.WebViewId);

		boolean ret = false;

		if (webView != null) {
			ret = true;
			mWebView = webView;
			// Decides which clicked links stay in this WebView and which open outside.
			mWebView.setWebViewClient(new InfoViewClient(mActivity.get()));
			// Also clears disk-cached files, so each opening fetches the page again.
			mWebView.clearCache(true);

			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			mWebView.setVerticalScrollbarOverlay(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			if (delayOpen) {

				// 遅延表示
				mDialog.hide();

				// This replaces the InfoViewClient set above with one that keeps its link routing.
				mWebView.setWebViewClient(new InfoViewClient(mActivity.get()) {
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// The null check keeps a page that finishes after onClose from reopening a
						// dropped dialog; isShowing makes later page loads skip show().
						if (mDialog != null && !mDialog.isShowing()) {
							mDialog.show();
						}
					}
				});

			} else {
				// 即時表示
				mDialog.show();
			}

			// Open page.
			mWebView.loadUrl(urlString);

		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Does nothing after onClose or at the start of history.
	 */
	public void goBack() {
		if (null != mWebView && mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	public void goForward() {
		if (null != mWebView && mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}

	/**
	 * Guarded by mDialog, so a repeat call, such as the cancel listener firing after cancel()
	 * here, does nothing. A failure in closeInfoView is swallowed and does not escape onClose.
	 */
	public void onClose() {
		if (mDialog != null) {
			mDialog.cancel();
			mDialog = null;
			mWebView = null;

			try {
				if (mActivity.get() != null) {
					mActivity.get().closeInfoView();
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Below API 13, Display.getSize is not available, so the width and height getters supply the
	 * same pixel size.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static Point getWindowSize(Context context) {
		// ウィンドウマネージャのインスタンス取得
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// デフォルトのディスプレイを取得
		Display disp = wm.getDefaultDisplay();

		// 画面サイズを取得
		Point point;

		// 3.2以降
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			point = new Point();
			disp.getSize(point);
		} else {
			point = new Point(disp.getWidth(), disp.getHeight());
		}

		return point;
	}

}
