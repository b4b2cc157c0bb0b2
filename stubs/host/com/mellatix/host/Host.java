// The host's part, as the device would do it: installs the stand-ins for the store and the servers,
// then launches Mush as the launcher does, through create, start and resume.
package com.mellatix.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellatix.kinokore.Mush;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Host {
	public static StoreBillingService store;
	public static PurchaseServer purchaseServer;
	public static TwitterServer twitter;

	/** With withStore false, no billing service is there to bind. */
	public static ActivityController<Mush> launch(boolean withStore) throws Exception {
		purchaseServer = PurchaseServer.start();
		twitter = TwitterServer.start();
		store = withStore ? StoreBillingService.install(RuntimeEnvironment.getApplication()) : null;
		NativeCalls.clear();
		return Robolectric.buildActivity(Mush.class).setup();
	}

	/** Runs the main looper until the condition holds; fails after five seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
