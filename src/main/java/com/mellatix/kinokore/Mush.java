/*
 * Hosts the Cocos2d-x game in a single activity and bridges it to Android: native methods declared
 * here carry results back into the game library, and static entry points reach the live instance
 * through sMain, which onCreate sets. onCreate binds the in-app billing service, and its
 * connection callback builds the BillingManager that product queries, purchases and consumption
 * need; until that has run, those entry points log and fall back to defaults or to onRecover.
 * Static helpers that touch views, windows, fonts or the clipboard hand their work to
 * runOnUiThread, while the back key reaches the game on the GL thread. The activity also schedules
 * local alarms, caches a push registration id in private preferences tied to the app version code,
 * and drives ad and tracking SDK sessions from its lifecycle callbacks.
 */
package com.mellatix.kinokore;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.chartboost.sdk.Chartboost;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telletor.android.common.billing.BillingConfig;
import com.telletor.android.common.billing.BillingManager;
import com.telletor.android.common.billing.ProductInfo;
import com.mellatix.kinokore.notification.AlarmReceiver;
import com.mellatix.kinokore.twitter.TweetClient;
import com.mellatix.kinokore.twitter.TwitterUtils;
import com.mellatix.kinokore.video.MoviePlayer;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import it.partytrack.sdk.Track;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxTypefaces;

public class Mush extends Cocos2dxActivity{

	/**
	 * Created in onCreate; the static Twitter helpers below all delegate to this instance through
	 * sMain.
	 */
	public TwitterUtils			mTwitterUtils;
	/**
	 * Receive the raw resultCode from onActivityResult for the link and migrate request codes.
	 */
	public native void 	linkAccountResult(int retCode);
	public native void 	migrateAccountResult(int retCode);

	/**
	 * Called from Java into the game: backButtonPushed on the GL thread from dispatchKeyEvent,
	 * closeWebViewCallback from closeInfoView, endPlayMovie after the movie activity returns, and
	 * logRemoteNotification from handleNotificationIntent.
	 */
	public native void 	backButtonPushed();
	public native void 	closeWebViewCallback();
	public native void 	endPlayMovie();
	public native void 	logRemoteNotification(String pushID);

	/**
	 * These share one switch in onActivityResult with BillingConfig.REQUEST_CODE, so all four
	 * values must stay distinct.
	 */
	private static final int REQUEST_CODE_LINK_ACCOUNT = 3;
	private static final int REQUEST_CODE_MIGRATE_ACCOUNT = 4;
	private static final int REQUEST_CODE_END_PLAY_MOVIE = 5;
	
	
	/**
	 * Preference keys: the stored registration id counts as valid only while the version code
	 * saved under appVersion equals the running one.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	
	/**
	 * Passed to gcm.register in registerInBackground.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	GoogleCloudMessaging gcm;
	
    static {
        // Runs once when the class loads, so the native methods are bound before any lifecycle
        // callback calls them; gnustl_shared is loaded ahead of game.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("game");
     }
    
	private String _userId;
	/**
	 * Static so code without the instance can ask; true from onResume until onPause.
	 */
	private static boolean inForeGround = false;
	
	/**
	 * The live activity used by every static entry point; set in onCreate after the billing bind
	 * has been requested.
	 */
	private static Mush sMain;
	
	String mURL;
	
	/**
	 * Gives the helper classes the activity before super.onCreate, then requests the billing bind;
	 * isBillingInitialized records whether bindService accepted it, which onDestroy checks before
	 * unbinding. The binding itself completes later in mServiceConn, so mBillingManager stays null
	 * until then. Ad, tracking and push setup follow.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PPLog.Log("onCreate");
		PPPUtil.setActivity(this);
		PPDevice.setActivity(this);
		TweetClient.setActivity(this);
		mTwitterUtils = new TwitterUtils();
		TwitterUtils.setActivity(this);
	    super.onCreate(savedInstanceState);

	    // Null when the billing service cannot be resolved to exactly one component; billing then
	    // stays uninitialised for this activity.
	    Intent serviceIntent = createIAPIntent();
	    if (serviceIntent != null) {
	    	isBillingInitialized = getContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	    } else {
	    	isBillingInitialized = false;
	    }
	    sMain = this;

    	// From Honeycomb on, keeping the EGL context across pause avoids rebuilding GL textures
    	// and buffers on resume.
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
    		Cocos2dxGLSurfaceView.getInstance().setPreserveEGLContextOnPause(true);
    	}
    	
		// Configure Chartboost
		String appId = "YOUR_CHARTBOOST_APP_ID";
        String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
        // Notify the beginning of the main activity life cycle
        // to Chartboost
        cb = Chartboost.sharedChartboost();
        // Must precede the onStart, onStop, onDestroy and onBackPressed calls on cb.
        cb.onCreate(this, appId, appSignature, null);
        
        //Tap joy Connect
        String apiKey = "YOUR_TAPJOY_SDK_KEY";
        // Both outcomes are only logged; nothing else waits on the connection.
        Tapjoy.connect(this, apiKey, TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, new TJConnectListener() {
        	@Override
            public void onConnectSuccess()
        	{
        		PPLog.Log("Tapjoy Connect Success");
        	}
        	
        	@Override
            public void onConnectFailure()
        	{
        		PPLog.Log("Tapjoy Connect Failed");
        	}
        });
		
		int partyTrackId = 7104;
		String cookieKey = "YOUR_PARTYTRACK_APP_KEY";
		// The application context is passed so the tracker does not hold the activity.
		Track.start(this.getApplicationContext() , partyTrackId,  cookieKey);
        
		gcm = GoogleCloudMessaging.getInstance(this);
		
		// An empty id means none is stored or it was stored under another version code;
		// registration then runs off the main thread and saves the new id itself.
		String regId = getRegistrationId();
		if(regId.isEmpty()){
			registerInBackground();
		}
	    
	}
	
	/**
	 * Looks up every service that answers the billing bind action and builds an explicit intent
	 * only when exactly one matches, so zero or several matches return null. For example, one
	 * match from package p with class c gives an intent whose component is p/c.
	 */
	public static Intent createIAPIntent()
	{
		Intent intent = null;
		PackageManager pm = getContext().getPackageManager();

		Intent tempIntent = new Intent ("com.android.vending.billing.InAppBillingService.BIND");
		List<ResolveInfo> allServices = pm.queryIntentServices(tempIntent, 0);

		// queryIntentServices may return an empty list; both null and any size other than 1 fall
		// through to null.
		if (null != allServices && allServices.size() == 1) {		
			ResolveInfo rInfo = allServices.get(0);
			String packageName = rInfo.serviceInfo.packageName;
			String className = rInfo.serviceInfo.name;
			ComponentName cName = new ComponentName(packageName, className);
			intent = new Intent();
			intent.setComponent(cName);
		}
		return intent;
	}

	
	/**
	 * Each start, including a return from the background, starts the Chartboost session, asks for
	 * an interstitial, and opens a Tapjoy session that onStop ends.
	 */
	@Override
	protected void onStart() {
		PPLog.Log("onStart");
		super.onStart();

        cb.onStart(this);
        cb.showInterstitial();
        
		Tapjoy.startSession();
	}
	
	/**
	 * Unbinds only when the bind succeeded, drops the manager, then kills the app's own process,
	 * so no code runs after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		PPLog.Log("onDestroy");
        super.onDestroy();
        cb.onDestroy(this);
		if (mServiceConn != null && isBillingInitialized) {
			unbindService(mServiceConn);
			mBillingManager = null;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onStop() {
		PPLog.Log("onStop");
		super.onStop();
		cb.onStop(this);
		Tapjoy.endSession();
	}
	
    /**
     * Read-only view of inForeGround for code that has no activity reference.
     */
    public static boolean isInForeGround(){return inForeGround;}
    
	public void setUserId(String userId) {
		_userId = userId;
	}
	
	/**
	 * Tracks the Facebook session; only callback writes it.
	 */
	private boolean isLoggedIn = false;
	private boolean isBillingInitialized = false;

	private boolean mDeleteSelfWithOnStop = false;

	// Chartboost
	private Chartboost cb;
	
	/**
	 * Open states set isLoggedIn and closed states clear it; any other state leaves it unchanged.
	 */
	private Session.StatusCallback callback = 
		new Session.StatusCallback() {
			@Override
			public void call(Session session, 
					SessionState state, Exception exception) {
				if(state.isOpened()) {
					isLoggedIn = true;
				}
				else if(state.isClosed()) {
					isLoggedIn = false;
				}
			}
	};
	
	/**
	 * Non-null while a web dialog is shown; openURL opens no second one, and closeInfoView clears
	 * it.
	 */
	public InfoView mInfoView = null;
	private LinearLayout _bannerLayout = null;				//!< Banner用Layout

	Context g_context;
	public IInAppBillingService mBillingService = null;
    private PPBillingCallback mBillingCallback = new PPBillingCallback();
    private BillingManager mBillingManager = null;
	/**
	 * onServiceConnected wraps the binder in the billing interface and builds the BillingManager;
	 * every billing entry point checks mBillingManager for null until this has happened.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		    mBillingService = null;
            mBillingManager = new BillingManager(Mush.this, mBillingService);
			PPLog.Log("service disconnect");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBillingService = IInAppBillingService.Stub.asInterface(service);
            mBillingManager = new BillingManager(Mush.this, mBillingService);
			PPLog.Log("nect");
		}
	};

	/**
	 * Chartboost gets the key first, for example to dismiss an interstitial; the activity handles
	 * it only when Chartboost did not.
	 */
	@Override
	public void onBackPressed() {
		// Back button has been pressed, give the Chartboost
	    // chance to handle it
	    if (!cb.onBackPressed()){
	        // If Chartboost cannot handle event, then you can 
	        // finish the activity
	        super.onBackPressed(); 
	    }
	}
	
	@Override
	protected void onResume() {
		PPLog.Log("onResume");
		
		super.onResume();
		
		inForeGround = true;
		Intent intent = getIntent();
		// getIntent returns the most recent intent because onNewIntent calls setIntent; a
		// notification intent is logged once, as handleNotificationIntent clears its flag.
		handleNotificationIntent(intent);
	}
	
	@Override
	protected void onRestart() {
		PPLog.Log("onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		PPLog.Log("onPause");
		super.onPause();
		inForeGround = false;
	}
	
	public static native String apiLog(String apiName, String apiTag);

	/**
	 * Acts only on extras whose remoteNotification flag is true; a missing key reads as false, so
	 * ordinary launches log nothing. Removing the extra keeps a later onResume with the same
	 * intent from logging the push again.
	 */
	public void handleNotificationIntent(Intent intent){
		if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
            	PPLog.Log("Intent found !");
            	boolean isNotify = bundle.getBoolean("remoteNotification");
            	if(isNotify){
            		logRemoteNotification(bundle.getString("pushId"));
            		intent.removeExtra("remoteNotification");
            	}
            }
		}
	}
	
	/**
	 * Window flags may only change on the UI thread, hence the post; does nothing before onCreate
	 * has set sMain.
	 */
	public static void setPreventScreenOut( final boolean flag ) {
		if( sMain != null ) {
			sMain.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if( flag ) {
						sMain.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
					}
					else {
						sMain.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
					}
				}
			});
		}
	};

	/**
	 * Routes each result by request code; codes not listed are ignored and super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PPLog.Log(String.valueOf(resultCode));
		PPLog.Log(String.valueOf(requestCode));
		
		PPLog.Log("on Activity Result");
		
		switch(requestCode) {
		  case REQUEST_CODE_LINK_ACCOUNT:
		    linkAccountResult(resultCode);
		    break;
		  case REQUEST_CODE_MIGRATE_ACCOUNT:
		    migrateAccountResult(resultCode);
		    break;
		  case REQUEST_CODE_END_PLAY_MOVIE :
			  endPlayMovie();
			  break;
		  case BillingConfig.REQUEST_CODE :
			  mBillingManager.onResult(requestCode, resultCode, data);
			  break;
		  default:
		    break;
		}
	};
	
	/**
	 * Copies the SKUs in reverse order, so {"a","b","c"} goes in as [c, b, a], then returns
	 * whatever getProductListSize reports after getProductsList. Gives 0 when billing has not
	 * connected.
	 */
	public static int getProductsInfo( String [] skuIDs ) {
		PPLog.Log("get product infos");
		ArrayList<String> itmes = new ArrayList<String>();
		for( int i = skuIDs.length - 1; i >= 0; --i ) {
			itmes.add( skuIDs[i] );
		}
		if( sMain.mBillingManager == null ) {
			PPLog.Log("Billing manager is null");
			return 0;
		}
		sMain.mBillingManager.getProductsList( itmes );
		return sMain.mBillingManager.getProductListSize();
	}
	
	public static String getProductInfoById( String sku ) {
		ProductInfo info = (sMain.mBillingManager != null) ? sMain.mBillingManager.getProductInfoBySku( sku ) : null;
		// Unknown SKUs, or no billing, give an empty string.
		return (info != null) ? info.getJson() : "";
	}
	
	public static int getPriceById( String sku ) {
		ProductInfo info = (sMain.mBillingManager != null) ? sMain.mBillingManager.getProductInfoBySku(sku) : null;
		// Unknown SKUs, or no billing, give a price of 0.
		return (info != null) ? info.getPrice() : 0;
	}
	
	/**
	 * Starts a purchase on the UI thread only when billing is connected; otherwise it only logs,
	 * and no billing callback reaches the game for that request.
	 */
	public static void beginPurchaseItemStatic( final String productID , final String sessionKey){
		PPLog.Log("BeginPurchaseItemStatic : 0");
		if(sMain != null){
			if( sMain.mServiceConn == null)
			{
				PPLog.Log("servie is Null");
			}
			else if( sMain.mBillingManager == null ){
				PPLog.Log("billing Manager is Null");
			}
			else{
				sMain.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PPLog.Log("BeginPurchaseItemStatic : 1");
						sMain.beginPurchaseItem(productID, sessionKey);
						PPLog.Log("BeginPurchaseItemStatic : 2");
					}
				});
			}
		}
	}
	
    /**
     * Without billing, onRecover is fired at once so the game still gets an answer. Otherwise the
     * session key is set before consumeAllItems runs on the UI thread with the shared callback.
     */
    public static void checkConsumeItem( final String sessionKey ) {
		if( sMain.mBillingManager == null ) {
			PPLog.Log("Billing manager is null");
			sMain.mBillingCallback.onRecover();
		}
		else {
			sMain.mBillingManager.setSessionKey(sessionKey);
			PPLog.Log("consumeStart");
			sMain.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sMain.mBillingManager.consumeAllItems( sMain.mBillingCallback );
				}
			});
        }
	}
	
    /**
     * The caller has already checked mBillingManager; the session key is set before buyItem so the
     * purchase is made under it.
     */
    private void beginPurchaseItem( 
		final String productID , final String sessionKey) {
		PPLog.Log("BeginPurchaseItem : 0");

		mBillingManager.setSessionKey( sessionKey );
        mBillingManager.buyItem(
			productID,
			mBillingCallback );

		PPLog.Log("BeginPurchaseItem : 1");
	}
    
	/**
	 * versionName of this package; empty when there is no activity or the lookup throws anything.
	 */
	public static String getAppVersion() {
        String appVersion = "";
        if( sMain != null ) {
			try {
			    PackageInfo info = sMain.getPackageManager().getPackageInfo( 
			    														sMain.getPackageName(),
			    														0);
			    appVersion = info.versionName;
			} catch(Exception e) {
			}
		}
		return appVersion;
	}
    
	/**
	 * versionCode of this package, 0 when there is no activity; a missing package becomes a
	 * RuntimeException instead of a fallback value.
	 */
	public static int getAppVersionCode() {
        int code;
        if(sMain != null){
        	try{
        		PackageInfo packageInfo = sMain.getPackageManager().getPackageInfo(sMain.getPackageName(), 0);
        		code = packageInfo.versionCode;
        	}catch(PackageManager.NameNotFoundException e){
        		throw new RuntimeException("Could not get package name: " + e);
        	}
        	
        }else{
        	code = 0;
        }
        
		return code;
	}
	
    /**
     * Only key releases are intercepted: releasing Back is passed to the game on the GL thread,
     * releasing Menu is swallowed, and both report the event as handled. Presses and all other
     * keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	boolean ret = true;
    	int keyCode = event.getKeyCode();

    	if (event.getAction() != KeyEvent.ACTION_UP){
    		ret = super.dispatchKeyEvent(event);
    	}
    	else if (KeyEvent.KEYCODE_BACK == keyCode){
    		runOnGLThread(new Runnable(){
    			public void run(){
    				backButtonPushed();
    			}
    		});
    	}
    	else if(KeyEvent.KEYCODE_MENU == keyCode){
    		// Menu key release is consumed
    	}
    	else{
    		ret = super.dispatchKeyEvent(event);
    	}
    	
    	return ret;
    }
    
    public static void forceUpdateApplication ( String storePath ) {
    	if(sMain != null){
    		try {
    			sMain.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + storePath)));
    		} catch (ActivityNotFoundException anfe) {
    			sMain.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+storePath)));
    		}
    	}
    }
    
    /**
     * Needs an app that handles the URI; none is caught here.
     */
    public static void openBrowser( String url ) {
    	if(sMain != null){ 
    	  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	  sMain.startActivity(i);
    	}
    }
    
    public static boolean openLocalHTML (
    		final String url
    		) {
    	boolean ret;
    	if( sMain != null ) {
    		// Credit pages are shown without navigation buttons
    		final boolean noButton = url.contains("credit");
    		final String uri = "file:///android_asset/" + url;
    		sMain.runOnUiThread(new Runnable(){
    			public void run(){
    	    		sMain.openURL( uri , !noButton , false );
    			}
    		});
    		ret = true;
    	}
    	else {
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * Always shows navigation buttons; as with openLocalHTML, true only means the open was posted
     * to the UI thread.
     */
    public static boolean openURLStatic( 
		final String urlString,
		final boolean delayFlag  ) {
    	boolean ret;
    	if( sMain != null ) {
			sMain.runOnUiThread(new Runnable(){
				public void run(){
    	    		sMain.openURL( urlString , true , delayFlag );
				}
			});
    		ret = true;
    	}
    	else {
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * Does nothing when no dialog is open or there is no activity.
     */
    public static void closeURLStatic() {
    	if( sMain != null) {
    		if( sMain.mInfoView!= null ) {
				sMain.runOnUiThread(new Runnable(){
					public void run(){
						sMain.mInfoView.onClose();
					}
				});
    		}
    	}					           		    			
    }

    /**
     * Opens at most one dialog: with mInfoView already set it returns false. When openDialog
     * fails, mInfoView is cleared again so the next call can retry.
     */
    private boolean openURL(
		final String urlString,
		final boolean showBtn,
		final boolean delayFlag ) {

		boolean ret = false;

		if( mInfoView == null ) {
			mInfoView = new InfoView(this);
			if( !mInfoView.openDialog( urlString , showBtn , delayFlag  ) ){
				mInfoView = null;
			}
			else {
				ret = true;
			}
		}

		return ret;
    }
    
    /**
     * Clearing the reference first lets openURL open a new dialog, then the game is told the web
     * view has closed.
     */
    public void closeInfoView() {
		mInfoView = null;
		closeWebViewCallback();
    }
    
	/**
	 * Region code of the default locale, e.g. "JP"; may be empty when the locale has no country.
	 */
	String getCountryName() {
	      Locale locale = Locale.getDefault();
	      String country = locale.getCountry();
	      return country;
	}
	
	   /**
	    * Schedules a one-shot alarm noticeTime seconds from now that broadcasts to AlarmReceiver;
	    * noticeTime 3600 fires in one hour. Title and ticker both carry the app name, so the title
	    * and ticker arguments are not used.
	    */
	   public static void registerNotification( 
			   final int requestCode,
			   final int noticeTime,
			   final String title,
			   final String content,
			   final String ticker
			) { 
	    	String appName = sMain.getResources().getString(R.string.app_name);

	        Intent intent = new Intent(sMain.getApplicationContext(), AlarmReceiver.class);
	        Bundle bundle = new Bundle();
            bundle.putString("Content" , content);
            bundle.putInt("RequestCode" , requestCode);
            bundle.putString("Title" , appName );
            bundle.putString("Ticker" , appName );
            
	        intent.putExtras( bundle );
	        // The request code identifies the alarm. Registering again with the same code replaces
	        // the earlier alarm and its content, because the PendingIntent matches and is updated.
	        PendingIntent pIntent = PendingIntent.getBroadcast(sMain, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);


	        // noticeTime秒後に知らせる。
	        Calendar c = Calendar.getInstance();
	        c.setTimeInMillis(System.currentTimeMillis());
	        c.add(Calendar.SECOND, noticeTime);

	        AlarmManager am = (AlarmManager)sMain.getSystemService(ALARM_SERVICE);
	        // RTC does not wake a sleeping device; the alarm is delivered when the device next
	        // wakes.
	        am.set(AlarmManager.RTC, c.getTimeInMillis(), pIntent);
	    }
		
	    /**
	     * Rebuilds an intent with the same receiver and request code; intent matching ignores
	     * extras, so it finds the PendingIntent registered earlier, which is cancelled along with
	     * its alarm.
	     */
	    public static void unRegisterNotification(int requestCode)
	    {
			// 通知を解除
	    	AlarmManager am = (AlarmManager)sMain.getSystemService(ALARM_SERVICE);
	        Intent intent = new Intent(sMain.getApplicationContext(), AlarmReceiver.class);
	        PendingIntent pIntent = PendingIntent.getBroadcast(sMain, requestCode, intent, 0);
	        pIntent.cancel();
	        am.cancel(pIntent);
	    }
	    
	    /**
	     * Registration blocks on the network, so it runs in an AsyncTask; on success the id is
	     * stored with the current version code, while an IOException stores nothing, leaving the
	     * id empty so the next onCreate tries again.
	     */
	    private void registerInBackground(){
	    	
	    	new AsyncTask<Object, Object, Object>(){
	    		@Override
	    		protected Object doInBackground(Object... params){
	    			String msg;
	    			try{
	    				if(gcm == null){
	    					gcm = GoogleCloudMessaging.getInstance(sMain);
	    				}
	    				String regid = gcm.register(SENDER_ID);
	    				msg = "Device registered, registration ID=" + regid;
	    				storeRegistrationId(regid);
	    			}catch(IOException ex){
	    				msg = "Error :" + ex.getMessage();
	    			}
	    			return msg;
	    		}
	    	}.execute(null, null, null);
	    }

		/**
		 * Returns "" when no id is stored or when the version it was stored under differs, e.g.
		 * stored under 12 while running 13. The Integer.MIN_VALUE default keeps a missing version
		 * from matching.
		 */
		public String getRegistrationId(){
			
			SharedPreferences prefs = getMushPreferences();
			String registrationId = prefs.getString(PROPERTY_REG_ID, "");
			if(registrationId.isEmpty()){
				registrationId = "";
			}else{
				int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
				int currentVersion = getAppVersionCode();
				if(registeredVersion != currentVersion){
					registrationId = "";
				}
			}
			
			return registrationId;
	    }
		
		/**
		 * commit writes synchronously, which is acceptable because registration calls this from
		 * its background task.
		 */
		public void storeRegistrationId(String regId){
			SharedPreferences prefs = getMushPreferences();
			int appVersion = getAppVersionCode();
			PPLog.Log("Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, regId);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);
			editor.commit();
		}
	    
		/**
		 * Private preferences whose file name comes from a string resource; getRegistrationId and
		 * storeRegistrationId both use it.
		 */
		private SharedPreferences getMushPreferences(){
			return this.getSharedPreferences(this.getString(R.string.mush_prefrence), Context.MODE_PRIVATE);
		}
		
		public static String getNotificationRegistraionId(){
			return sMain.getRegistrationId();
		}
	    /*
	     * Twitter
	     */
	    public static void startTwitterAuthorize( )
	    {
	    	// Twitter calls below go straight to mTwitterUtils and need onCreate to have run.
	    	sMain.mTwitterUtils._startTwitterAuthorize( );
	    }
	    public static int getConnectionState()
	    {
	    	return sMain.mTwitterUtils._getConnectionState();
	    }
	    /**
	     * Notification and Twitter data are handled before setIntent, so the onResume that follows
	     * sees this intent with its push flag already removed.
	     */
	    @Override
		public void onNewIntent(Intent intent){
	    	handleNotificationIntent(intent);
	        sMain.mTwitterUtils._onNewIntent( intent );
	    	super.onNewIntent(intent);
	    	setIntent(intent);
	    }
		public static long getTwitterId()
		{
			return sMain.mTwitterUtils._getTwitterId();
		}
		public static void tweet( String defaultText )
		{
			sMain.mTwitterUtils._tweet( defaultText );
		}
		
		/**
		 * Registration is posted to the UI thread; the method returns false in every case, even
		 * when a registration was posted.
		 */
		public static boolean registerCustomFont( 
				final String fontName , 
				final String key 
				) {
			if( sMain != null ) {
				sMain.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxTypefaces.registerFont(sMain , fontName , key );
					}
				});
			}
			return false;
		}
		
		/**
		 * Started for result with the movie request code, so onActivityResult calls endPlayMovie
		 * whatever result code the player returns.
		 */
		public static void playMovie( 
				final String path , 
				final boolean isMute , 
				final boolean isFinishWithTouch , 
				final boolean isCanSkip 
			) {
			if( sMain != null ) {
	    			Intent intent = new Intent( sMain.getApplicationContext() , MoviePlayer.class );
	    			intent.putExtra("PATH" , path);
	    			intent.putExtra("MUTE" , isMute );
	    			intent.putExtra("CANSKIP" , isCanSkip );
	    			intent.putExtra("FINISHTOUCH" , isFinishWithTouch );
	    			sMain.startActivityForResult(intent , REQUEST_CODE_END_PLAY_MOVIE );
			}
		}
		
	    /**
	     * False both for a missing path and for a regular file.
	     */
	    public static boolean isDirectory( String path ) {
	        File fObj = new File(path); //File.isDirectory返す  
	        return fObj.isDirectory();  
	      }
	      
	      public static boolean makeDirectory( String path ) {
	          boolean ret = false;  
	          File fObjFile = new File( path );  
	          //未作成の場合は作成してTrue（作成できなければFalse）、既存の場合はFalseを返す。  
	          if( !fObjFile.isDirectory() && !fObjFile.isFile() ){  
	            // mkdirs also creates missing parent directories.
	            ret = fObjFile.mkdirs();  
	          }  
	          return ret;  
   	    }
   	    
   	    /**
   	     * Clipboard access is posted to the UI thread; nothing happens without an activity.
   	     */
   	    public static void copyToClipboard( final String text ) {
   	    	if( sMain != null ) {
   	    		sMain.runOnUiThread( new Runnable() {
	   	    		public void run() {
	   	    			int sdKVersion = android.os.Build.VERSION.SDK_INT;
					    	ClipboardManager cm = (ClipboardManager)sMain.getSystemService(sMain.CLIPBOARD_SERVICE);
					        // Honeycomb and later take a ClipData with a plain-text label; older
					        // versions fall back to setText.
					        if( sdKVersion >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
					        	ClipData.Item item = new ClipData.Item(text);
					        	String[] mimeType = new String[1];
					        	mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
					        	ClipData cd = new ClipData(new ClipDescription(
				            	"text_data", mimeType), item);
				            	cm.setPrimaryClip(cd);
				        	}
				        	else {
				        		cm.setText(text);
				        	}
	   	    			};
	   	    		});
   	    	}
	    }
   	    
	    
	    /**
	     * Blocks the calling thread until the helper thread finishes; an interrupt is ignored, and
	     * the result is whatever the thread holds at that point.
	     */
	    public static String getGAdID(){
	    	GoogleAdvertisingIDThread th = new GoogleAdvertisingIDThread( sMain.getApplicationContext() );
	    	th.start();
	        try {
	            th.join();
	        }catch(Exception e) {}
	    	return th.getGAdID();
	    }
    
	    public static native String getInternalDomain();
	    
	    public native void notifyOnStop();
	    
	    /**
	     * Reports the tutorial-end event to the tracker started in onCreate.
	     */
	    public static void endTutorialEvent() {
	    	int tutorialEndID = 44785;
			Track.event(tutorialEndID);
		}
}
