// Stand-in for the cocos2d-x engine's font table: keeps each font name under its key; the engine
// stand-in draws no text.
package org.cocos2dx.lib;

import android.content.Context;

import java.util.HashMap;

public class Cocos2dxTypefaces {
	private static final HashMap<String, String> sFonts = new HashMap<String, String>();

	public static synchronized void registerFont(Context context, String name, String key) {
		sFonts.put(key, name);
	}

	public static synchronized String getFontName(String key) {
		return sFonts.get(key);
	}
}
