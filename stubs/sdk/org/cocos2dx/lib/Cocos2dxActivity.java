// Stand-in for the cocos2d-x engine's activity (the native engine is not rebuilt): keeps the
// context, shows one engine view and runs GL-thread work on one thread of its own; renders nothing.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;
	private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor();

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	public void runOnGLThread(Runnable runnable) {
		// cocos2d-x queues this onto the view's GL thread instead.
		sGLThread.execute(runnable);
	}
}
