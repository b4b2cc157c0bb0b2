/*
 * Robolectric tests of the game activity's screen behaviour: lifecycle effects on ad SDKs and
 * shutdown, key handling, keep-screen-on, the web view dialog, custom fonts, the movie player and
 * account results. Effects are checked through framework shadows, private fields read by
 * reflection and the ordered native calls the game receives, which Host.await polls for when they
 * arrive on another thread.
 */
package com.mellatix.kinokore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.mellatix.host.Host;
import com.mellatix.host.NativeCalls;
import com.mellatix.kinokore.video.MoviePlayer;
import com.tapjoy.Tapjoy;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxTypefaces;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	@Test
	public void lifecycleDrivesAdsAndBackClosesTheInterstitialFirst() throws Exception {
		ActivityController<Mush> controller = Host.launch(true);
		// Stopping the activity ends the Tapjoy session and resuming starts it again.
		controller.pause().stop();
		assertFalse(Tapjoy.isSessionStarted());
		controller.restart().start().resume();
		assertTrue(Tapjoy.isSessionStarted());
		// The first back press only closes the interstitial shown at launch, so the activity keeps
		// running.
		controller.get().onBackPressed();
		assertFalse(controller.get().isFinishing());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());

		controller.pause().stop().destroy();
		// Destroying unbinds one service connection and kills the process.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void releasedBackReachesTheGameOnTheGlThreadAndMenuIsConsumed() throws Exception {
		Mush mush = Host.launch(true).get();
		// Each loop sends a full press, down then up; the expected two calls show one per release.
		for (int i = 0; i < 2; i++) {
			mush.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			mush.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		// Menu is reported as handled; volume up is not.
		assertTrue(mush.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertFalse(mush.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		// The game hears of back presses on a thread other than the main looper's, so the test
		// waits for both.
		Host.await(() -> NativeCalls.calls().size() == 2);
		assertEquals(asList("backButtonPushed[]", "backButtonPushed[]"), NativeCalls.calls());
		assertNotSame(Looper.getMainLooper().getThread(), NativeCalls.threads().get(0));
		// Back delivered through key events does not finish the activity.
		assertFalse(mush.isFinishing());
	}

	@Test
	public void screenStaysOnOnlyWhileAsked() throws Exception {
		Mush mush = Host.launch(true).get();
		Mush.setPreventScreenOut(true);
		// FLAG_KEEP_SCREEN_ON is set on the window while asked and cleared after.
		assertTrue((mush.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Mush.setPreventScreenOut(false);
		assertEquals(0, mush.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private static WebView webView(Dialog dialog) {
		// Looks up the web view inside an info dialog by its layout id.
		return (WebView) dialog.findViewById(R.id.WebViewId);
	}

	@Test
	public void webViewOpensOneAtATimeWithNavigationButtonsAndClosesOnce() throws Exception {
		Mush mush = Host.launch(true).get();
		// false shows the dialog at once; true waits until the page finishes loading, as the event
		// case below checks.
		assertTrue(Mush.openURLStatic("http://localhost/news", false));
		// The dialog is private to InfoView and read by reflection.
		Dialog news = ReflectionHelpers.getField(mush.mInfoView, "mDialog");
		assertTrue(news.isShowing());
		assertEquals("http://localhost/news", shadowOf(webView(news)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, news.findViewById(R.id.backButton).getVisibility());
		// History is faked so the back button has somewhere to go; one goBack call is expected.
		shadowOf(webView(news)).setCanGoBack(true);
		news.findViewById(R.id.backButton).performClick();
		assertEquals(1, shadowOf(webView(news)).getGoBackInvocations());
		InfoView info = mush.mInfoView;
		Mush.openLocalHTML("help.html");
		assertSame("refused while one shows", info, mush.mInfoView);

		// Closing by the button hides the dialog and tells the game once.
		news.findViewById(R.id.closeButton).performClick();
		assertFalse(news.isShowing());
		assertEquals(asList("closeWebViewCallback[]"), NativeCalls.calls());

		Mush.openLocalHTML("credit.html");
		Dialog credit = ReflectionHelpers.getField(mush.mInfoView, "mDialog");
		// Local pages load from the app's assets and hide both navigation buttons.
		assertEquals("file:///android_asset/credit.html", shadowOf(webView(credit)).getLastLoadedUrl());
		assertEquals(View.GONE, credit.findViewById(R.id.backButton).getVisibility());
		assertEquals(View.GONE, credit.findViewById(R.id.forwardButton).getVisibility());
		Mush.closeURLStatic();
		assertFalse(credit.isShowing());

		Mush.openURLStatic("http://localhost/event", true);
		Dialog event = ReflectionHelpers.getField(mush.mInfoView, "mDialog");
		// With delay on, the dialog stays hidden until onPageFinished is called by hand.
		assertFalse(event.isShowing());
		shadowOf(webView(event)).getWebViewClient().onPageFinished(webView(event), "http://localhost/event");
		assertTrue(event.isShowing());
		Mush.closeURLStatic();
		// Three closes in all, by button and twice by closeURLStatic, give three callbacks.
		assertEquals(Collections.nCopies(3, "closeWebViewCallback[]"), NativeCalls.calls());
	}

	@Test
	public void webViewSendsOutsideLinksToTheBrowserAlsoWhenDelayed() throws Exception {
		Mush mush = Host.launch(true).get();
		Mush.openURLStatic("http://localhost/news", false);
		WebView view = webView(ShadowDialog.getLatestDialog());
		// Links on the same host and asset pages load inside the view.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/news/2"));
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/a.html"));
		// An outside host is refused in the view and opened in an external activity instead.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/shop"));
		assertEquals("https://example.org/shop", shadowOf(mush).getNextStartedActivity().getDataString());

		Mush.closeURLStatic();
		// The delayed dialog applies the same rule once shown.
		Mush.openURLStatic("http://localhost/gacha", true);
		Dialog gacha = ReflectionHelpers.getField(mush.mInfoView, "mDialog");
		view = webView(gacha);
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://localhost/gacha");
		assertTrue(gacha.isShowing());
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/gacha/2"));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://shop.example.com/x"));
		assertEquals("https://shop.example.com/x", shadowOf(mush).getNextStartedActivity().getDataString());
	}

	@Test
	public void customFontGoesToTheEngine() throws Exception {
		Host.launch(true);
		// The call returns false here, yet the name is still mapped to the font path below.
		assertFalse(Mush.registerCustomFont("fonts/Title.ttf", "title"));
		Mush.registerCustomFont("fonts/Body.ttf", "body");
		assertEquals("fonts/Title.ttf", Cocos2dxTypefaces.getFontName("title"));
		assertEquals("fonts/Body.ttf", Cocos2dxTypefaces.getFontName("body"));
	}

	/** Plays a movie as the game asks, lets it end by completion or a touch, and gives whether it ended. */
	private boolean playMovie(Mush mush, boolean mute, boolean finishWithTouch, boolean canSkip, boolean complete) {
		// Asks the game to play a movie; the player is started for a result.
		Mush.playMovie("/sdcard/op.mp4", mute, finishWithTouch, canSkip);
		// Peeking leaves the started intent queued so it can be taken back for the result below.
		Intent intent = shadowOf(mush).peekNextStartedActivityForResult().intent;
		assertEquals(MoviePlayer.class.getName(), intent.getComponent().getClassName());
		// The player is built from that very intent, so the extras set by the game reach it.
		MoviePlayer player = Robolectric.buildActivity(MoviePlayer.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("/sdcard/op.mp4", shadowOf(video).getVideoPath());
		android.media.MediaPlayer mp = new android.media.MediaPlayer();
		// Volume starts at 1 so the prepared listener's drop to 0 when muted is visible.
		mp.setVolume(1, 1);
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		assertEquals(mute ? 0f : 1f, ((ShadowMediaPlayer) shadowOf(mp)).getLeftVolume(), 0);
		if (complete) {
			shadowOf(video).getOnCompletionListener().onCompletion(mp);
		} else {
			// A single touch down on the video tries to end it by tap.
			video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		if (player.isFinishing()) {
			// Returning the player's result to the game, as the framework would after finish, is
			// what makes it call endPlayMovie.
			shadowOf(mush).receiveResult(shadowOf(mush).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		}
		return player.isFinishing();
	}

	@Test
	public void movieEndsByCompletionOrAllowedTouchAndTellsTheGame() throws Exception {
		Mush mush = Host.launch(true).get();
		// Muted and played to the end; then skipped by touch with CANSKIP, then with FINISHTOUCH.
		assertTrue(playMovie(mush, true, false, false, true));
		assertTrue(playMovie(mush, false, false, true, false));
		assertTrue(playMovie(mush, false, true, false, false));
		assertEquals(Collections.nCopies(3, "endPlayMovie[]"), NativeCalls.calls());
		// With neither flag a touch does not finish the player.
		assertFalse("no skip", playMovie(mush, false, false, false, false));
	}

	@Test
	public void accountResultsReachTheGame() throws Exception {
		Mush mush = Host.launch(true).get();
		// Request codes 3 and 4 reach the game as link and migrate results carrying RESULT_OK,
		// whose value -1 shows in the calls; 99 is ignored.
		for (int requestCode : new int[] { 3, 4, 99 }) {
			ReflectionHelpers.callInstanceMethod(mush, "onActivityResult", ClassParameter.from(int.class, requestCode),
					ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		}
		assertEquals(asList("linkAccountResult[-1]", "migrateAccountResult[-1]"), NativeCalls.calls());
	}
}
