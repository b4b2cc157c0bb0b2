// Stand-in for the Twitter API server (OAuth 1.0a and the two REST calls the app makes), on
// 127.0.0.1. The user signed in at its authorize page is the one set by signIn; REST calls need an
// access token it issued.
package com.mellatix.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterServer extends HttpStandIn {
	private static TwitterServer sServer;
	private final Map<String, String> mCallbacks = new HashMap<String, String>();
	private final Map<String, String> mVerifiers = new HashMap<String, String>();
	private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
	/** Each tweet as the user's screen name and the text, in order. */
	public final List<String> tweets = new ArrayList<String>();
	private JSONObject mSignedIn;
	public boolean refuseRequestTokens;

	private TwitterServer() throws IOException {
	}

	/** Starts the one server and points twitter4j at it. */
	public static synchronized TwitterServer start() throws IOException {
		if (sServer == null) {
			sServer = new TwitterServer();
			System.setProperty("twitter4j.oauth.requestTokenURL", sServer.base + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", sServer.base + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", sServer.base + "/oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", sServer.base + "/1.1/");
		}
		return sServer;
	}

	/** The user who approves at the authorize page from now on. */
	public synchronized void signIn(long id, String screenName) throws JSONException {
		mSignedIn = new JSONObject().put("id", id).put("id_str", "" + id).put("screen_name", screenName).put("name", screenName);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// OAuth parameters come in the Authorization header, the query or the form body.
		Map<String, String> p = params(ex.getRequestHeaders().getFirst("Authorization"));
		p.putAll(params(ex.getRequestURI().getRawQuery()));
		p.putAll(params(body(ex)));
		String token = p.get("oauth_token");
		String issued = UUID.randomUUID().toString().replace("-", "");
		// No OAuth signature, nonce or timestamp is checked anywhere; a token alone is enough,
		// unlike Twitter, which verifies each signed request.
		if (path.equals("/oauth/request_token") && !refuseRequestTokens && p.containsKey("oauth_consumer_key")) {
			mCallbacks.put(issued, p.get("oauth_callback"));
			reply(ex, 200, "oauth_token=" + issued + "&oauth_token_secret=s" + issued + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && mCallbacks.containsKey(token)) {
			mVerifiers.put(token, issued);
			// Approves at once with a redirect; Twitter shows its sign-in and consent page first.
			ex.getResponseHeaders().add("Location", mCallbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + issued);
			reply(ex, 302, "");
		} else if (path.equals("/oauth/access_token") && mVerifiers.containsKey(token)
				&& mVerifiers.get(token).equals(p.get("oauth_verifier"))) {
			mVerifiers.remove(token);
			mCallbacks.remove(token);
			mUsers.put(issued, mSignedIn);
			reply(ex, 200, "oauth_token=" + issued + "&oauth_token_secret=s" + issued + "&user_id=" + mSignedIn.optLong("id")
					+ "&screen_name=" + mSignedIn.optString("screen_name"));
		} else if (path.equals("/1.1/account/verify_credentials.json") && mUsers.containsKey(token)) {
			reply(ex, 200, mUsers.get(token).toString());
		} else if (path.equals("/1.1/statuses/update.json") && mUsers.containsKey(token)) {
			JSONObject user = mUsers.get(token);
			String tweet = user.optString("screen_name") + ": " + p.get("status");
			if (tweets.contains(tweet)) {
				// Twitter refuses a status that the user has already posted.
				reply(ex, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
			} else {
				tweets.add(tweet);
				reply(ex, 200, "{\"id\":" + tweets.size() + ",\"created_at\":\"Sat Aug 01 00:00:00 +0000 2026\",\"user\":" + user + "}");
			}
		} else {
			reply(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}
}
