// Stand-in for the store's in-app billing service (billing services are not rebuilt): a catalogue,
// owned purchases and consumption, bound as the one service that answers the billing action. It
// answers unpaid: a buy ends cancelled unless pay() was called for it.
package com.mellatix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class StoreBillingService extends IInAppBillingService.Stub {
	private final Context mContext;
	private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
	private final KeyPair mKey;
	private String mBuying;
	private boolean mPaid;
	private int mOrders;
	/** The answer to isBillingSupported: 0 when supported. */
	public int billingSupported = 0;

	StoreBillingService(Context context) throws Exception {
		mContext = context;
		mKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/** Registers a new store with the package manager and bindService, so that it is the one found. */
	public static StoreBillingService install(Application app) throws Exception {
		StoreBillingService store = new StoreBillingService(app);
		ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name,
				new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		shadowOf(app).setComponentNameAndServiceForBindService(name, store);
		return store;
	}

	public synchronized void addProduct(String sku, String title, String price) throws Exception {
		mCatalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
				.put("title", title).put("description", title).toString());
	}

	/** Adds an owned purchase as the store would record it, and gives its JSON. */
	public synchronized String own(String sku) throws Exception {
		++mOrders;
		// developerPayload is always buy= and the sku, whereas the store echoes the payload passed
		// to getBuyIntent.
		String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", mContext.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", "buy=" + sku).put("purchaseToken", "token." + mOrders).toString();
		mOwned.put("token." + mOrders, json);
		return json;
	}

	/** Adds an owned purchase with JSON of the test's own. */
	public synchronized void ownJson(String token, String json) {
		mOwned.put(token, json);
	}

	public synchronized ArrayList<String> owned() {
		return new ArrayList<String>(mOwned.values());
	}

	/** The user pays for the buy flow now open. */
	public synchronized void pay() {
		mPaid = true;
	}

	/** The buy screen closes and answers the activity that opened it, as the store app would. */
	public void answerBuy(Activity activity) throws Exception {
		// The store's result also carries RESPONSE_CODE; this one carries only the purchase data
		// and signature, and nothing when cancelled.
		Intent data = new Intent();
		int resultCode = Activity.RESULT_CANCELED;
		synchronized (this) {
			if (mPaid) {
				String json = own(mBuying);
				data.putExtra("INAPP_PURCHASE_DATA", json);
				data.putExtra("INAPP_DATA_SIGNATURE", sign(json));
				resultCode = Activity.RESULT_OK;
			}
			mPaid = false;
		}
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
				ClassParameter.from(int.class, shadowOf(activity).getLastIntentSenderRequest().requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
	}

	/**
	 * Signs with a key made for this instance, so the signature won't verify against the app's
	 * Play public key.
	 */
	private String sign(String json) throws Exception {
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(mKey.getPrivate());
		sig.update(json.getBytes());
		return Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return billingSupported;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.containsKey(sku)) {
				details.add(mCatalogue.get(sku));
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		mBuying = sku;
		Bundle b = new Bundle();
		if (mCatalogue.containsKey(sku)) {
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0,
					new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		} else {
			b.putInt("RESPONSE_CODE", 4);
		}
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = owned();
		ArrayList<String> signatures = new ArrayList<String>();
		try {
			for (String json : data) {
				signatures.add(sign(json));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? 0 : 8;
	}
}
