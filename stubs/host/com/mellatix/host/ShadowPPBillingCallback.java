// Stand-in for PPBillingCallback's native methods in libgame: each call is kept by NativeCalls.
package com.mellatix.host;

import com.mellatix.kinokore.PPBillingCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PPBillingCallback.class)
public class ShadowPPBillingCallback {
	@Implementation
	protected void onResultGetItem(String productID) {
		NativeCalls.add("onResultGetItem", productID);
	}

	@Implementation
	protected void onResultSuccess(String productID) {
		NativeCalls.add("onResultSuccess", productID);
	}

	@Implementation
	protected void onResultCancel() {
		NativeCalls.add("onResultCancel");
	}

	@Implementation
	protected void onResultFailure(String productID, int status) {
		NativeCalls.add("onResultFailure", productID, status);
	}

	@Implementation
	protected void onResultRecover() {
		NativeCalls.add("onResultRecover");
	}
}
