// Stand-in for the Partytrack ad-tracking SDK: sends nothing, keeps what it was sent, in order.
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Track {
	private static final List<String> sSent = new ArrayList<String>();

	public static synchronized void start(Context context, int appId, String appKey) {
		sSent.add("start " + appId);
	}

	public static synchronized void event(int eventId) {
		sSent.add("event " + eventId);
	}

	public static synchronized void payment(String itemName, float itemPrice, String currency, int itemNum) {
		sSent.add("payment " + itemName + " " + itemPrice + " " + currency + " " + itemNum);
	}

	public static synchronized List<String> sent() {
		return new ArrayList<String>(sSent);
	}
}
