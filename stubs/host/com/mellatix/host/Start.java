// The start: launches Mush on the Robolectric device, with the host's stand-ins installed, and
// prints what came up. Run it with the README's start command.
package com.mellatix.host;

import android.view.ViewGroup;

import com.mellatix.kinokore.Mush;
import com.mellatix.kinokore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Mush mush = Host.launch(true).get();
		Host.await(() -> !Mush.getNotificationRegistraionId().isEmpty());
		ViewGroup content = mush.findViewById(android.R.id.content);
		System.out.println("Started " + mush.getString(R.string.app_name) + " " + Mush.getAppVersion());
		System.out.println("engine view: " + content.getChildAt(0).getClass().getName());
		System.out.println("push registration id: " + Mush.getNotificationRegistraionId());
		System.out.println("in foreground: " + Mush.isInForeGround());
	}
}
