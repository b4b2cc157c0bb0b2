// Stand-in for Mush's native methods in libgame: each call is kept by NativeCalls.
package com.mellatix.host;

import com.mellatix.kinokore.Mush;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Mush.class)
public class ShadowMush extends ShadowActivity {
	@Implementation
	protected void linkAccountResult(int retCode) {
		NativeCalls.add("linkAccountResult", retCode);
	}

	@Implementation
	protected void migrateAccountResult(int retCode) {
		NativeCalls.add("migrateAccountResult", retCode);
	}

	@Implementation
	protected void backButtonPushed() {
		NativeCalls.add("backButtonPushed");
	}

	@Implementation
	protected void closeWebViewCallback() {
		NativeCalls.add("closeWebViewCallback");
	}

	@Implementation
	protected void endPlayMovie() {
		NativeCalls.add("endPlayMovie");
	}

	@Implementation
	protected void logRemoteNotification(String pushID) {
		NativeCalls.add("logRemoteNotification", pushID);
	}

	@Implementation
	protected static String apiLog(String apiName, String apiTag) {
		NativeCalls.add("apiLog", apiName, apiTag);
		return "";
	}

	/** The game's own server, which the system property game.domain names. */
	@Implementation
	protected static String getInternalDomain() {
		return System.getProperty("game.domain", "localhost");
	}

	@Implementation
	protected void notifyOnStop() {
		NativeCalls.add("notifyOnStop");
	}
}
