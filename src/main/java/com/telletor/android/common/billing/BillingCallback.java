/*
 * Receives billing outcomes: success, item received, cancel, failure with a code, and recovery.
 */
package com.telletor.android.common.billing;

/**
 * 課金結果の通知先.
 */
public interface BillingCallback {
	void onSuccess(String productId);

	void onGetItem(String productId);

	void onCancel();

	void onFailure(String productId, int errorCode);

	void onRecover();
}
