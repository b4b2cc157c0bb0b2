/*
 * Drives in-app billing (API version 3) for one activity: buyItem opens the purchase screen, the
 * activity hands the result to onResult, and consumeAllItems replays purchases still owned. Every
 * purchase goes through verifyAndSendServerAndConsume, which posts the order to the server and, on
 * a success status, consumes it and tells the callback. The callback field is shared state set by
 * buyItem or consumeAllItems, so one of them must run before onResult. getProductsList fills
 * skuDetails, which supplies the title and yen price used when tracking payments.
 */
package com.telletor.android.common.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import it.partytrack.sdk.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パーチェス処理を司るマネージャ
 */

public class BillingManager {
	Activity activity;
	IInAppBillingService billingService;
	boolean result;
	BillingCallback callback;
	String sessionKey;
	HashMap<String, ProductInfo> skuDetails;

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public boolean isValidSessionKey() {
		// True for a key of one or more characters; setSessionKey must have been called first.
		return (sessionKey.length() >= 1);
	}

	public BillingManager(Activity activity, IInAppBillingService billingService) {
		this.activity = activity;
		this.billingService = billingService;
		this.skuDetails = new HashMap<String, ProductInfo>();
	}

	/**
	 * アイテムを購入する.
	 * 
	 * @param sku
	 *            Google Play商品ID
	 * @param callback
	 *            コールバック
	 */
	public void buyItem(final String sku, BillingCallback callback) {
		this.callback = callback;
		// Google Play に接続して、商品を購入する
		try {
			if (billingService == null) {
				// Failure codes passed to the callback: 1 no service, 2 in-app billing
				// unsupported, 3 purchase screen could not be sent, 4 remote error, 9999 any other
				// exception.
				callback.onFailure(sku, 1);
			} else {
				int response = billingService.isBillingSupported(3, BillingConfig.PACKAGE_NAME, "inapp");
				BillingConfig.debugLog("google play ...:" + response);
				if (response != 0) {
					BillingConfig.debugLog("v3 failure");
					callback.onFailure(sku, 2);
				} else {
					// The developer payload is "buy=" plus the SKU; the flow's result returns to
					// the activity under BillingConfig.REQUEST_CODE.
					Bundle buyIntentBundle = billingService.getBuyIntent(3, BillingConfig.PACKAGE_NAME, sku, "inapp", "buy="
							+ sku);
					PendingIntent cPendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					try {
						activity.startIntentSenderForResult(cPendingIntent.getIntentSender(), BillingConfig.REQUEST_CODE,
								new Intent(), 0, 0, 0);
					} catch (IntentSender.SendIntentException e) {
						BillingConfig.debugLog(e.getMessage());
						callback.onFailure(sku, 3);
					}
				}
			}
		} catch (RemoteException e) {
			BillingConfig.debugLog("failure");
			callback.onFailure(sku, 4);
		} catch (Exception e) {
			BillingConfig.debugLog("failure");
			callback.onFailure(sku, 9999);
		}
	}

	private boolean consume(String priductId, String token, boolean isRun) {
		BillingConfig.debugLog("get item productId='" + priductId + "'");
		// onGetItem fires before consumption, so the item is reported even if consuming then
		// fails.
		callback.onGetItem(priductId);
		boolean result = true;
		BillingConfig.debugLog("consume token='" + token + "'");
		// サーバーでの手続き完了後にコンシューム
		try {
			int response = billingService.consumePurchase(3, BillingConfig.PACKAGE_NAME, token);
			BillingConfig.debugLog("consume response=" + response);
			if (response != 0) {
				// This unchecked exception is not caught on the consume path; it passes back
				// through connect and sendVerifyServer, skipping callback.onSuccess, and either
				// ends the scan in consumeAllItems or reaches the caller of onResult.
				throw new RuntimeException("consumePurchase失敗:response=" + response);
			}
			BillingConfig.debugLog("consume complete=" + priductId);
		} catch (RemoteException e) {
			BillingConfig.debugLog("consume failure");
			e.printStackTrace();
			// Only a remote failure makes this return false.
			result = false;
		}
		return result;
	}

	/**
	 * 有効な課金IDを検出して、チェック・コンシュームする.
	 * 
	 * @param callback
	 */
	public void consumeAllItems(BillingCallback callback) {
		this.callback = callback;
		BillingConfig.debugLog("check all consume items");
		if (billingService != null) {
			String continuationToken = null;
			try {
				do {
					BillingConfig.debugLog("check consume items..");
					// Purchases come in pages; a non-null continuation token asks for the next
					// page.
					Bundle purchases = billingService.getPurchases(3, BillingConfig.PACKAGE_NAME, "inapp", continuationToken);
					int response = getResponseCodeFromBundle(purchases);
					if (response != 0) {
						BillingConfig.debugLog("response code = " + response);
						break;
					}
					ArrayList<String> purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					if (purchaseDataList == null) {
						BillingConfig.debugLog("inapp connect fail");
						break;
					}
					int idx = 0;
					BillingConfig.debugLog(String.valueOf(purchaseDataList.size()));

					for (String json : purchaseDataList) {
						// Signatures are matched to purchase data by position in the two lists.
						String signature = signatureList.get(idx);
						verifyAndSendServerAndConsume(json, signature, false);

						++idx;
					}
					continuationToken = purchases.getString("INAPP_CONTINUATION_TOKEN");
				} while (continuationToken != null);
			} catch (Exception e) {
				BillingConfig.debugLog(e.getMessage());
			}
			BillingConfig.debugLog("check all consume items... end");
			// onRecover is called after the scan even when it stopped early or threw; with no
			// service, no callback is made at all.
			callback.onRecover();
		}
	}

	/**
	 * リザルト処理.
	 * 
	 * @param requestCode
	 *            リクエストコード
	 * @param resultCode
	 *            リザルトコード
	 * @param data
	 *            データ
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			BillingConfig.debugLog("buy...scuccess");
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signData = data.getStringExtra("INAPP_DATA_SIGNATURE");
			verifyAndSendServerAndConsume(json, signData, true);
		} else {
			BillingConfig.debugLog("cancel");
			// Any other result code, including a user cancel, reports onCancel.
			callback.onCancel();
		}
	}

	private boolean verifyAndSendServerAndConsume(String json, String signData, boolean isNotice) {
		boolean result = true;
		BillingConfig.debugLog("JSON='" + json + "'");
		BillingConfig.debugLog("SIGN='" + signData + "'");
		String productId;
		try {
			JSONObject jo;
			try {
				// A missing productId also throws here, so such data returns false before any
				// server call.
				jo = new JSONObject(json);
				productId = jo.getString("productId");
				// purchaseToken が無ければ解析エラーとする
				jo.getString("purchaseToken");
			} catch (JSONException e) {
				BillingConfig.debugLog("json parse error");
				throw new BillingException(e);
			}
			// The server post runs synchronously and may already consume the item before the local
			// signature check below decides the return value.
			sendVerifyServer(json, signData);
			boolean isOK = BillingSecurity.verifyPurchase(json, signData);
			if (!isOK) {
				BillingConfig.debugLog("verify error");
				throw new BillingException();
			} else {
				BillingConfig.debugLog("verify success");
			}
			if (!result) {
				throw new BillingException();
			}
			ProductInfo p = this.getProductInfoBySku(productId);
			if (p != null) {
				// Tracking is recorded only for SKUs loaded by getProductsList, using the parsed
				// yen price, which is 0 when none was found.
				Track.payment(p.title, p.priceValJP, "JPY", 1);
			}
		} catch (BillingException ex) {
			result = false;
			ex.printStackTrace();
		}

		return result;
	}

	private void sendVerifyServer(String json, final String signature) {
		String template = "{\"%s\":%s,\"%s\":\"%s\"}";

		String signatureKey = "signature";
		// The purchase JSON is embedded unquoted as an object and the signature as a string, e.g.
		// {"order":{"productId":"x"},"signature":"S"}.
		final String entity = String.format(template, "order", json, signatureKey, signature);
		BillingConfig.debugLog("send verify server:" + entity);
		String productId = "";
		String token = "";
		try {
			JSONObject jo = new JSONObject(json);
			productId = jo.getString("productId");
			token = jo.getString("purchaseToken");
		} catch (JSONException e) {
			// On a parse error the product ID and token stay empty strings.
			BillingConfig.debugLog("json parse error");
		}
		final String sPID = productId;
		final String sToken = token;

		BillingHttpPostBase hpb = new BillingHttpPostBase(sessionKey) {
			@Override
			public void onSuccess(String data) {
				BillingConfig.debugLog("connect success:data=" + data);
				// Reached for status 200 or 403: the item is consumed first, then the callback
				// learns of success.
				consume(sPID, sToken, true);
				callback.onSuccess(sPID);
			}

			@Override
			public void onFailure(int status) {
				BillingConfig.debugLog("verify server connect failure:status=" + status);
				// Code 7 covers no network, an I/O failure and any status other than 200 or 403.
				callback.onFailure(sPID, 7);
			}
		};
		// Passing true makes this call block until the server answers.
		hpb.connect(activity, BillingConfig.CHECK_PURCHASE_BASEURL, true, entity);
	}

	private int getResponseCodeFromBundle(Bundle b) {
		Object o = b.get("RESPONSE_CODE");
		if (o instanceof Number) {
			return ((Number) o).intValue();
		} else {
			// Any non-numeric response code is treated as a protocol error.
			throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
		}
	}

	public void getProductsList(ArrayList<String> skuList) {
		try {
			// The map is cleared first, so a remote error or non-zero response leaves it empty,
			// and a JSON error discards entries already added.
			skuDetails.clear();
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			Bundle skeuResponse = billingService.getSkuDetails(3, BillingConfig.PACKAGE_NAME, "inapp", querySkus);
			if (getResponseCodeFromBundle(skeuResponse) == 0) {
				// Matches a full-width yen sign followed by digits and commas: "￥1,200" gives
				// group "1,200", the commas are removed, and the price becomes 1200.
				Pattern priceReg = Pattern.compile("[￥]([0-9,]*)");
				Pattern conma = Pattern.compile(",");
				ArrayList<String> response = skeuResponse.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : response) {
					ProductInfo p = new ProductInfo(thisResponse);
					Matcher m = priceReg.matcher(p.getLocalizedPrice());
					if (m.find()) {
						String lp = m.group(1);
						lp = conma.matcher(lp).replaceAll("");
						p.setPrice(Integer.parseInt(lp));
					}
					skuDetails.put(p.getSku(), p);
				}
			}
		} catch (RemoteException e) {
		} catch (JSONException e) {
			BillingConfig.debugLog("json parse error");
			skuDetails.clear();
		}
	}

	public int getProductListSize() {
		return skuDetails.size();
	}

	public ProductInfo getProductInfoBySku(String sku) {
		return skuDetails.get(sku);
	}

	private class BillingException extends Exception {
		private static final long serialVersionUID = 1L;

		public BillingException() {

		}

		public BillingException(Exception ex) {
			super(ex);
		}
	}
}
