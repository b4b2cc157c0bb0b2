// Stand-in for the native game (libgame is not rebuilt): keeps each call that the Java half makes
// into it, with its arguments and thread, in order.
package com.mellatix.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeCalls {
	private static final List<String> sCalls = new ArrayList<String>();
	private static final List<Thread> sThreads = new ArrayList<Thread>();

	static synchronized void add(String name, Object... args) {
		String call = name + Arrays.toString(args);
		System.out.println("native " + call);
		sCalls.add(call);
		sThreads.add(Thread.currentThread());
	}

	/** Each call as name[arguments], in order. */
	public static synchronized List<String> calls() {
		return new ArrayList<String>(sCalls);
	}

	public static synchronized List<Thread> threads() {
		return new ArrayList<Thread>(sThreads);
	}

	public static synchronized void clear() {
		sCalls.clear();
		sThreads.clear();
	}
}
