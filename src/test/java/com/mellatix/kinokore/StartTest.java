/*
 * Checks what one launch of the game activity sets up: static helper references, the GL surface as
 * content, tracking and ad SDK starts, the push registration id and the foreground flag.
 */
package com.mellatix.kinokore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.mellatix.host.Host;
import com.mellatix.kinokore.twitter.TweetClient;
import com.mellatix.kinokore.twitter.TwitterUtils;
import com.tapjoy.Tapjoy;

import it.partytrack.sdk.Track;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchWiresHelpersStartsSdksAndStoresRegistrationId() throws Exception {
		// Ending any Tapjoy session and closing any Chartboost interstitial left by earlier
		// launches makes the later asserts depend on this launch alone.
		Tapjoy.endSession();
		Chartboost.sharedChartboost().onBackPressed();
		int tracked = Track.sent().size();
		ActivityController<Mush> controller = Host.launch(true);
		Mush mush = controller.get();

		assertSame(mush, PPPUtil.sActivity.get());
		assertSame(mush, PPDevice.sActivity.get());
		assertSame(mush, ReflectionHelpers.<WeakReference<Mush>>getStaticField(TweetClient.class, "mMainReference").get());
		assertSame(mush, ReflectionHelpers.<WeakReference<Mush>>getStaticField(TwitterUtils.class, "mMainReference").get());
		// The GL surface view is the first child of the content view and keeps its EGL context on
		// pause.
		assertSame(Cocos2dxGLSurfaceView.getInstance(), ((android.view.ViewGroup) mush.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(Cocos2dxGLSurfaceView.getInstance().getPreserveEGLContextOnPause());
		assertEquals("start 7104", Track.sent().get(tracked));
		assertTrue(Tapjoy.isSessionStarted());
		assertTrue("interstitial shown on start", Chartboost.sharedChartboost().onBackPressed());
		// The registration id is filled in asynchronously, so the test waits for it.
		Host.await(() -> !Mush.getNotificationRegistraionId().isEmpty());

		assertTrue(Mush.isInForeGround());
		controller.pause();
		// Pausing clears the foreground flag.
		assertFalse(Mush.isInForeGround());
	}
}
