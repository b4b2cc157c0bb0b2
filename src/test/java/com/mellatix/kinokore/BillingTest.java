/*
 * Robolectric tests of the game's billing calls against the scripted store in Host: product
 * lookup, paid and unpaid purchases, a missing billing service and restoring held purchases.
 * Results are read from the ordered native callbacks the game receives and from the store and
 * purchase server in Host.
 */
package com.mellatix.kinokore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellatix.host.Host;
import com.mellatix.host.NativeCalls;
import com.mellatix.host.StoreBillingService;

import it.partytrack.sdk.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Launches the game with billing and gives the store two products, one priced with a thousands
	 * separator.
	 */
	private Mush launchWithProducts() throws Exception {
		Mush mush = Host.launch(true).get();
		Host.store.addProduct("gem.100", "100 Gems", "￥120");
		Host.store.addProduct("gem.1200", "1200 Gems", "￥1,200");
		return mush;
	}

	@Test
	public void productInfoComesFromTheStore() throws Exception {
		launchWithProducts();
		// Three ids are asked for and two exist, so the count is 2.
		assertEquals(2, Mush.getProductsInfo(new String[] { "gem.100", "gem.1200", "gem.unknown" }));
		assertEquals(120, Mush.getPriceById("gem.100"));
		// The price text ￥1,200 is read as 1200.
		assertEquals(1200, Mush.getPriceById("gem.1200"));
		assertEquals(0, Mush.getPriceById("gem.unknown"));
		assertEquals("", Mush.getProductInfoById("gem.unknown"));
		assertTrue(Mush.getProductInfoById("gem.1200").contains("\"title\":\"1200 Gems\""));
	}

	@Test
	public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
		Mush mush = launchWithProducts();
		Mush.getProductsInfo(new String[] { "gem.100", "gem.1200" });
		for (String sku : asList("gem.100", "gem.1200")) {
			Mush.beginPurchaseItemStatic(sku, "session-" + sku);
			Host.store.pay();
			Host.store.answerBuy(mush);
		}
		assertEquals(asList("onResultSuccess[gem.100]", "onResultSuccess[gem.1200]"), NativeCalls.calls());
		int n = Host.purchaseServer.orders.size();
		assertEquals("[session=session-gem.100, session=session-gem.1200]",
				Host.purchaseServer.orders.subList(n - 2, n).toString().replaceAll("GPA\\.\\S+ ", ""));
		// Both purchases were consumed, so the store holds nothing.
		assertTrue(Host.store.owned().isEmpty());
		assertTrue("no key, so no payment is tracked", Track.sent().stream().noneMatch(s -> s.startsWith("payment")));
	}

	@Test
	public void unpaidOrUnsupportedPurchaseFails() throws Exception {
		Mush mush = launchWithProducts();
		Mush.beginPurchaseItemStatic("gem.100", "s");
		// Answering without pay() makes the purchase end as a cancel.
		Host.store.answerBuy(mush);
		Host.store.billingSupported = 3;
		Mush.beginPurchaseItemStatic("gem.1200", "s");
		// With billingSupported at 3 the second purchase fails at once with code 2, before any
		// answer from the store.
		assertEquals(asList("onResultCancel[]", "onResultFailure[gem.1200, 2]"), NativeCalls.calls());
	}

	@Test
	public void withNoBillingServiceNothingStartsAndRestoreEndsAtOnce() throws Exception {
		Host.launch(false);
		assertEquals(0, Mush.getProductsInfo(new String[] { "gem.100" }));
		assertEquals("", Mush.getProductInfoById("gem.100"));
		Mush.beginPurchaseItemStatic("gem.100", "s");
		Mush.checkConsumeItem("s");
		// Neither the lookup nor the purchase reaches the game; only the restore's end is
		// reported.
		assertEquals(asList("onResultRecover[]"), NativeCalls.calls());
	}

	@Test
	public void restoreVerifiesAndConsumesEachHeldPurchase() throws Exception {
		launchWithProducts();
		StoreBillingService store = Host.store;
		store.own("gem.100");
		store.own("gem.1200");
		store.ownJson("token.bad", "{\"productId\":\"gem.bad\",\"purchaseToken\":\"token.bad\"}");
		Mush.checkConsumeItem("restore-session");
		assertEquals(asList("onResultSuccess[gem.100]", "onResultSuccess[gem.1200]", "onResultFailure[gem.bad, 7]",
				"onResultRecover[]"), NativeCalls.calls());
		// The two verified purchases are consumed; the one reported as failing with code 7 stays
		// owned.
		assertEquals(1, store.owned().size());
	}
}
