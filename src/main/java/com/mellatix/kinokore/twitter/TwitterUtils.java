/*
 * Runs the Twitter OAuth flow with twitter4j and posts tweets, reporting progress through a static
 * connectionState that callers poll with _getConnectionState. setActivity must come first, because
 * it stores the Mush reference and callback URL and builds the shared Twitter client.
 * _startTwitterAuthorize fetches a request token in the background, saves it to a private file and
 * opens the authorization URL. When an intent for the callback URL arrives, _onNewIntent restores
 * that token, exchanges the verifier for an access token and stores it in SharedPreferences.
 * _tweet then opens TweetClient, which ends in executeTweet or cancelTweet.
 */
package com.mellatix.kinokore.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mellatix.kinokore.Mush;
import com.mellatix.kinokore.PPLog;
import com.mellatix.kinokore.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterUtils {

  private static Twitter mTwitter;
  private static RequestToken mRequestToken;

  private static final String PREF_NAME = "twitter_access_token";
  private static final String TOKEN = "token";
  private static final String TOKEN_SECRET = "token_secret";

  private static String mCallbackURL;

  /**
   * Starts at 0. It is -1 while work is pending, 100 once authorized, 101 when authorization
   * fails, 200 after a tweet is posted, 201 when posting fails or no token is stored, and 202
   * after a cancel.
   */
  private static int connectionState;

/**
 * Builds a new client on every call from the consumer key and secret resources. The stored access
 * token is read only here, and only when both its parts are saved.
 */
public static Twitter getTwitterInstance(Context context) {
    String consumerKey = context.getString(R.string.twitter_consumer_key);
    String consumerSecret = context.getString(R.string.twitter_consumer_secret);

    TwitterFactory twitterFactory = new TwitterFactory();
    Twitter twitter = twitterFactory.getInstance();
    twitter.setOAuthConsumer(consumerKey, consumerSecret);

    if (hasAccessToken(context)) {
        AccessToken accessToken = loadAccessToken(context);
        twitter.setOAuthAccessToken(accessToken);
    }

    return twitter;
}

public static void storeAccessToken(Context context, AccessToken accessToken) {
    SharedPreferences sharedPreferences =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(TOKEN, accessToken.getToken());
    editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
    // commit writes synchronously, so the token is saved before successOAuth returns.
    editor.commit();
}

public static AccessToken loadAccessToken(Context context) {
    SharedPreferences sharedPreferences =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    String token = sharedPreferences.getString(TOKEN, null);
    String tokenSecret = sharedPreferences.getString(TOKEN_SECRET, null);
    // Both parts are required, so a token saved without its secret counts as no token at all.
    if (token != null && tokenSecret != null) {
        return new AccessToken(token, tokenSecret);
    } else {
        return null;
    }
}

public static boolean hasAccessToken(Context context) {
    return loadAccessToken(context) != null;
}

static WeakReference<Mush> mMainReference;

public static void setActivity(Mush mainAct) {
    mMainReference = new WeakReference<Mush>(mainAct);
    // The callback URL is read here, and _onNewIntent compares incoming intent data against it, so
    // it must be set before any callback arrives.
    mCallbackURL = mainAct.getString(R.string.twitter_callback_url);
    mTwitter = getTwitterInstance(mMainReference.get());
}

public void _startTwitterAuthorize() {
    // -1 tells the poller the request is in progress until a result is set.
    connectionState = -1;

    PPLog.Log("startTwitterAuthorize 0");
    if (hasAccessToken(mMainReference.get())) {
        // When a token is already stored, the whole flow is skipped and success is reported
        // immediately.
        connectionState = 100;
    } else {
        PPLog.Log("startTwitterAuthorize 1");

        //Twitterのインスタンス取得
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... params) {
            String authorizationUrl = null;

            try {
                // Runs off the main thread because getOAuthRequestToken makes a network request.
                mTwitter = getTwitterInstance(mMainReference.get());

                mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);

                try {
                    PPLog.Log("beforebeforebefore");
                    // Writes the request token to a private file that _onNewIntent reads back, so
                    // the token is still available there even if the static field has been cleared
                    // while the browser was in front.
                    FileOutputStream fos = mMainReference.get().openFileOutput("request_token_object.txt", Context.MODE_PRIVATE);
                    PPLog.Log("beforebefore");
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    PPLog.Log("before");
                    oos.writeObject(mRequestToken);
                    PPLog.Log("after");
                    oos.close();
                    fos.close();
                    PPLog.Log("hozon dekita noka ...?");
                } catch (IOException e) {
                    PPLog.Log("IOException 1");
                    e.printStackTrace();
                }

                PPLog.Log("doInBackground 1");
                PPLog.Log(mRequestToken.toString());

                authorizationUrl = mRequestToken.getAuthorizationURL();
            } catch (TwitterException e) {
                e.printStackTrace();
                // On failure authorizationUrl stays null, so onPostExecute opens nothing and the
                // poller sees 101.
                connectionState = 101;
            }

            return authorizationUrl;
        }

        @Override
        protected void onPostExecute(String url) {
            // Runs on the main thread, and a null url means the request above failed.
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mMainReference.get().startActivity(intent);
            }
        }
        };
        task.execute();
    }
}

public int _getConnectionState() {
    return connectionState;
}

/**
 * Handles only intents whose data starts with the callback URL; the oauth_verifier query
 * parameter, which may be null, is the task's single argument.
 */
public void _onNewIntent(Intent intent) {
    if (intent != null
            && intent.getData() != null
            && intent.getData().toString().startsWith(mCallbackURL)) {
        String verifier = intent.getData().getQueryParameter("oauth_verifier");

        AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(String... params) {
                AccessToken accessToken = null;

                try {
                    if (mRequestToken == null) {
                        PPLog.Log("omg");
                    }

                    FileInputStream fis;
                    try {
                        // A readable file overrides the static token; on IOException or
                        // ClassNotFoundException the token held in memory from
                        // _startTwitterAuthorize is kept.
                        fis = mMainReference.get().openFileInput("request_token_object.txt");
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        mRequestToken = (RequestToken) ois.readObject();
                        ois.close();
                        fis.close();
                    } catch (IOException e) {
                        PPLog.Log("IOException 2");
                    } catch (ClassNotFoundException e) {
                        PPLog.Log("ClassNotFoundException 2");
                    }

                    // The file is deleted whether or not reading succeeded, so each saved request
                    // token serves a single callback.
                    mMainReference.get().deleteFile("request_token_object.txt");

                    if (mRequestToken == null || mTwitter == null) {
                        PPLog.Log("omg 2");
                    } else {
                        PPLog.Log(mRequestToken.toString());
                        PPLog.Log("OK");
                    }

                    // A callback without an oauth_verifier parameter ends as 101 without
                    // contacting Twitter.
                    if (params[0] == null) {
                        connectionState = 101;
                    } else {
                        accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
                    }
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return accessToken;
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                // A null token covers both a missing verifier and a failed exchange, so only a
                // real token is ever stored.
                if (accessToken != null) {
                    connectionState = 100;
                    successOAuth(accessToken);
                } else {
                    connectionState = 101;
                }
            }
        };
        task.execute(verifier);
    }
}

private void successOAuth(AccessToken accessToken) {
    storeAccessToken(mMainReference.get(), accessToken);
    PPLog.Log("hozon shitayo!");
}

private void showToast(String text) {
    Toast toast = Toast.makeText(mMainReference.get(), text, Toast.LENGTH_SHORT);
    toast.show();
}

/**
 * Returns the account id when a token is stored, -1 when none is, and 0 when the lookup throws.
 * The client is rebuilt first so that it carries the stored token.
 */
public long _getTwitterId() {
    long ret;
    if (hasAccessToken(mMainReference.get())) {
        try {
            mTwitter = getTwitterInstance(mMainReference.get());
            ret = mTwitter.getId();
        } catch (TwitterException e) {
            e.printStackTrace();
            ret = 0; //想定外エラー
        }
    } else {
        ret = -1;
    }
    return ret;
}

public void _tweet(String defaultText) {
    // Reset so that a poller does not read the result of an earlier request.
    connectionState = -1;

    // Without a stored token, TweetClient is not started and 201 is set at once. Otherwise the
    // state stays -1 until executeTweet or cancelTweet sets it.
    if (hasAccessToken(mMainReference.get())) {
        PPLog.Log("starting Activity");
        Intent it = new Intent(mMainReference.get(), TweetClient.class);
        it.putExtra("defaultText", defaultText);
        mMainReference.get().startActivity(it);
    } else {
        PPLog.Log("ninnshouzumidenai");
        connectionState = 201;
    }
}

/**
 * Called from TweetClient, it posts through the shared client in the background and sets 200 or
 * 201 on the main thread.
 */
public void executeTweet(String text) {
    AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean success;
            try {
                mTwitter.updateStatus(params[0]);
                success = true;
            } catch (TwitterException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                connectionState = 200;
            } else {
                // Any failed post clears the stored token and secret and rebuilds the client
                // without them. hasAccessToken then turns false, and _tweet reports 201 until
                // authorization runs again.
                SharedPreferences sharedPreferences =
                        mMainReference.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear().commit();
                TwitterUtils.mTwitter = TwitterUtils.getTwitterInstance(mMainReference.get());

                connectionState = 201;
            }
        }
    };
    task.execute(text);
}

/**
 * Only records the cancel; TweetClient finishes itself.
 */
public void cancelTweet() {
    connectionState = 202;
}
}
