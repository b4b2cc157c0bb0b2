/*
 * Robolectric tests of the game's device helpers: app version, store and browser links, directory
 * creation, clipboard, advertising id, tracking events, mail and URL-scheme choosers,
 * installed-app and network checks, and device facts such as screen scale and time zone. Most
 * tests first launch the game activity through Host, then check what the helpers started or
 * returned through Robolectric shadows.
 */
package com.mellatix.kinokore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mellatix.host.Host;

import it.partytrack.sdk.Track;

import java.io.File;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appVersionComesFromTheManifest() throws Exception {
		Host.launch(true);
		assertEquals("1.0", Mush.getAppVersion());
		assertEquals(1, Mush.getAppVersionCode());
	}

	@Test
	public void storePageFallsBackToTheWebAndBrowserOpensTheUrl() throws Exception {
		Mush mush = Host.launch(true).get();
		Mush.forceUpdateApplication("com.mellatix.kinokore");
		// Activity resolution is not checked yet, so the market URI is started as is.
		assertEquals("market://details?id=com.mellatix.kinokore", shadowOf(mush).getNextStartedActivity().getDataString());

		Mush.openBrowser("https://example.org/news");
		assertEquals("https://example.org/news", shadowOf(mush).getNextStartedActivity().getDataString());

		String web = "http://play.google.com/store/apps/details?id=com.mellatix.kinokore";
		// From here starting an intent that no activity resolves fails, and only the web store URL
		// is made resolvable, so the market link must fall back to it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(mush.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		Mush.forceUpdateApplication("com.mellatix.kinokore");
		assertEquals(web, shadowOf(mush).getNextStartedActivity().getDataString());
	}

	@Test
	public void directoriesAreMadeOnceAndTold() throws Exception {
		String path = tmp.getRoot() + "/save/slot1";
		assertFalse(Mush.isDirectory(path));
		// The parent save folder does not exist yet, so the call must create both levels.
		assertTrue(Mush.makeDirectory(path));
		// A second call on an existing directory returns false.
		assertFalse(Mush.makeDirectory(path));
		assertTrue(Mush.isDirectory(path));
		assertFalse("a file", Mush.makeDirectory(tmp.newFile("data").getPath()));
	}

	@Test
	public void clipboardAdIdAndTutorialEvent() throws Exception {
		Mush mush = Host.launch(true).get();
		Mush.copyToClipboard("FRIEND-1234");
		ClipboardManager cm = (ClipboardManager) mush.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("FRIEND-1234", cm.getPrimaryClip().getItemAt(0).getText());

		// The id must match what the advertising client reports for this context.
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(mush).getId(), Mush.getGAdID());
		AdvertisingIdClient.setLimitAdTrackingEnabled(true);
		// The try/finally restores the static flag so later tests see tracking allowed.
		try {
			assertEquals("", Mush.getGAdID());
		} finally {
			AdvertisingIdClient.setLimitAdTrackingEnabled(false);
		}

		// Events sent before this point are skipped by indexing from the current count.
		int tracked = Track.sent().size();
		Mush.endTutorialEvent();
		assertEquals("event 44785", Track.sent().get(tracked));
	}

	@Test
	public void utilOpensMailAndSchemeChoosersAndTellsAppsAndNetwork() throws Exception {
		Mush mush = Host.launch(true).get();
		PPPUtil.startMailUp("support@example.org", "Inquiry", "Player 42");
		// The mail intent is wrapped as the chooser's EXTRA_INTENT; its mailto data carries the
		// address.
		Intent mail = shadowOf(mush).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getScheme());
		assertEquals("support@example.org", mail.getData().getSchemeSpecificPart());
		assertEquals("Inquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Player 42", mail.getStringExtra(Intent.EXTRA_TEXT));
		PPPUtil.openUrlScheme("otherapp://open?id=1");
		Intent chooser = shadowOf(mush).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("otherapp://open?id=1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		assertTrue(PPPUtil.isAppInstalled("com.mellatix.kinokore"));
		assertFalse(PPPUtil.isAppInstalled("com.example.notinstalled"));
		// An active network is present by default; clearing it makes the check fail.
		assertTrue(new PPPUtil().isNetworkAvailable());
		shadowOf((ConnectivityManager) mush.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(new PPPUtil().isNetworkAvailable());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void deviceInfo() throws Exception {
		Mush mush = Host.launch(true).get();
		assertEquals(Build.MODEL, PPDevice.getDeviceName());
		assertEquals("Android " + Build.VERSION.RELEASE, PPDevice.getOSVersion());
		assertEquals(mush.getCacheDir().getAbsolutePath() + "/", PPDevice.getCachePath());
		// The xhdpi qualifier gives a density scale of 2.0.
		assertEquals(2.0f, PPDevice.getDeviceDIPScale(), 0);
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			// Offsets are seconds east of UTC: Tokyo is 9 × 3600 = 32400, New York −5 × 3600 =
			// −18000.
			assertEquals(32400, PPDevice.getTimeZone());
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			assertEquals(-18000, PPDevice.getTimeZone());
		} finally {
			// The default zone is process-wide, so it is restored even when an assert fails.
			TimeZone.setDefault(saved);
		}
	}
}
