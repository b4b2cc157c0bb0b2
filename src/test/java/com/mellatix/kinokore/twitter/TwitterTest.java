/*
 * Tests Twitter sign-in and tweeting against the Twitter server in Host, with the test acting as
 * the browser and as the user of the compose screen. Connection states are read after waiting for
 * them to leave -1, which they show right after a request starts.
 */
package com.mellatix.kinokore.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mellatix.host.Host;
import com.mellatix.kinokore.Mush;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	private ActivityController<Mush> controller;

	/** Logs in as the user, with the test as the browser that approves and returns to the app. */
	private void login(long id, String name) throws Exception {
		// The server in Host will approve the next authorization as this user.
		Host.twitter.signIn(id, name);
		Mush.startTwitterAuthorize();
		assertEquals(-1, Mush.getConnectionState());
		// Authorization starts a browser activity asynchronously, so the test waits for that
		// start.
		Host.await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(controller.get()).getNextStartedActivity();
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed so the Location header, the app's callback URI, can be handed
		// back as a new intent.
		page.setInstanceFollowRedirects(false);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
		Host.await(() -> Mush.getConnectionState() != -1);
	}

	/** Opens the compose screen, edits the text and presses Tweet (button 1) or Cancel (button 2). */
	private int tweet(String text, String edited, int button) throws Exception {
		Mush.tweet(text);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(text, intent.getStringExtra("defaultText"));
		// The compose screen's first content child is a row with the text field at 0 and the
		// buttons at 1 and 2.
		ViewGroup row = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(TweetClient.class, intent).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) row.getChildAt(0)).setText(edited);
		row.getChildAt(button).performClick();
		Host.await(() -> Mush.getConnectionState() != -1);
		return Mush.getConnectionState();
	}

	@Test
	public void loginGivesTheUserIdAndTweetsPostTheEditedText() throws Exception {
		controller = Host.launch(true);
		assertEquals(-1, Mush.getTwitterId());
		login(1001, "alice");
		// Sign-in ends in state 100 and the user's id.
		assertEquals(100, Mush.getConnectionState());
		assertEquals(1001, Mush.getTwitterId());
		Mush.startTwitterAuthorize();
		assertEquals("already authorised", 100, Mush.getConnectionState());

		// Sent tweets give 200 and a cancelled one 202.
		assertEquals(200, tweet("Cleared stage 3", "Cleared stage 3!", 1));
		assertEquals(200, tweet("Cleared stage 4", "Cleared stage 4!", 1));
		assertEquals(202, tweet("Cleared stage 5", "unsent", 2));
		// The server stores tweets as name: text, with the edited text sent.
		assertTrue(Host.twitter.tweets.contains("alice: Cleared stage 4!"));
		assertFalse(Host.twitter.tweets.contains("alice: unsent"));

		assertEquals("refused duplicate", 201, tweet("Cleared stage 4", "Cleared stage 4!", 1));
		// After the refused duplicate the id reads -1, and a tweet fails at once with 201 without
		// opening the compose screen.
		assertEquals(-1, Mush.getTwitterId());
		Mush.tweet("no token");
		assertEquals(201, Mush.getConnectionState());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void refusedOrUnverifiedLoginFails() throws Exception {
		controller = Host.launch(true);
		Host.twitter.refuseRequestTokens = true;
		// With request tokens refused, sign-in fails with 101 and no browser opens.
		Mush.startTwitterAuthorize();
		Host.await(() -> Mush.getConnectionState() != -1);
		Host.twitter.refuseRequestTokens = false;
		assertEquals(101, Mush.getConnectionState());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// A callback carrying an unknown token also ends in 101.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kinokore://twitter?oauth_token=x")));
		Host.await(() -> Mush.getConnectionState() != -1);
		assertEquals(101, Mush.getConnectionState());

		// Sign-in still works afterwards.
		login(1002, "bob");
		assertEquals(1002, Mush.getTwitterId());
	}
}
