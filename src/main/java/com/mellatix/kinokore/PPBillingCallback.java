/*
 * Passes billing library results to the game: each callback logs, then calls its native
 * counterpart, except onGetItem, which only logs, so onResultGetItem is never called here.
 * Failures go through a try/catch so that an exception from the native call is logged instead of
 * propagating into the billing library. Mush shares one instance across purchases and consumption.
 */
package com.mellatix.kinokore;

import com.telletor.android.common.billing.BillingCallback;

public class PPBillingCallback implements BillingCallback {

	public native void		onResultGetItem( String productID );
	public native void		onResultSuccess( String productID );
	public native void		onResultCancel();
	public native void		onResultFailure( String productID , int status );
	public native void		onResultRecover();

	@Override
	public void onSuccess (String productId) {
		// 商品購入成功!!.
		PPLog.Log("Billing : onSuccess(" + productId + ")");
		onResultSuccess( productId );
	}

	@Override
	public void onGetItem (String productId) {
		// 未消費アイテム取得!!.
		PPLog.Log("Billing : onGetItem(" + productId + ")");
	}

	@Override
	public void onCancel () {
		// ユーザーがキャンセルした.
		PPLog.Log("Billing : onCancel");
		onResultCancel();
	}

	@Override
	public void onFailure (String productId, int errorCode) {
		// エラー発見.
		PPLog.Log("Billing : onFailure(" + productId + ") - ErrorCode(" + Integer.toString(errorCode) + ")");
		try {
			onResultFailure( productId , errorCode );
		}
		catch(Exception e ){
			PPLog.Log( "Exception : " + e.toString() );
		}
	}
	
	@Override
	public void onRecover () {
		PPLog.Log("Billing : onRecover");
		onResultRecover();
	}

}
