// The host's part, as the device would do it: installs the stand-ins for the store and the servers,
// then launches Mush as the launcher does, through create, start and resume.
package com.mellatix.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellatix.kinokore.Mush;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Host {
	public static StoreBillingService store;
	public static PurchaseServer purchaseServer;
	public static TwitterServer twitter;
	private static final ExecutorService sBackground = Executors.newSingleThreadExecutor();
	private static final AtomicInteger sRunning = new AtomicInteger();

	/** With withStore false, no billing service is there to bind. */
	public static ActivityController<Mush> launch(boolean withStore) throws Exception {
		purchaseServer = PurchaseServer.start();
		twitter = TwitterServer.start();
		store = withStore ? StoreBillingService.install(RuntimeEnvironment.getApplication()) : null;
		NativeCalls.clear();
		// AsyncTasks run one at a time in the background, as AsyncTask.execute does, but counted.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			sRunning.incrementAndGet();
			sBackground.execute(() -> {
				try {
					task.run();
				} finally {
					sRunning.decrementAndGet();
				}
			});
		});
		return Robolectric.buildActivity(Mush.class).setup();
	}

	/**
	 * Runs the main looper until the condition holds with no AsyncTask running, so that their
	 * results have been delivered; fails after five seconds.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			boolean settled = sRunning.get() == 0;
			shadowOf(Looper.getMainLooper()).idle();
			if (settled && condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
