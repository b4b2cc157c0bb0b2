/*
 * Tests the game's notifications: local ones scheduled through AlarmManager, the push registration
 * id kept per app version, and push messages delivered through GCMReceiver and GCMIntentService.
 * Pushes are sent as broadcasts and the service is run by hand; taps are replayed by feeding each
 * notification's saved content intent to the activity, and logging is read from the native calls.
 */
package com.mellatix.kinokore.notification;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mellatix.host.Host;
import com.mellatix.host.NativeCalls;
import com.mellatix.kinokore.Mush;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void localNotificationsAreScheduledReplacedRemovedAndShown() throws Exception {
		Host.launch(true);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Trigger times are checked against the shadow clock.
		long now = ShadowSystem.currentTimeMillis();
		Mush.registerNotification(7, 3600, "t", "Stamina is full", "k");
		Mush.registerNotification(8, 60, "t", "Event starts", "k");
		// Registering id 7 again replaces its earlier alarm, and unregistering 8 removes the
		// other, leaving one.
		Mush.registerNotification(7, 120, "t", "Event starts now", "k");
		Mush.unRegisterNotification(8);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The delay is in seconds, so 120 becomes 120 × 1000 ms after now.
		assertEquals(now + 120_000, alarm.getTriggerAtMs());

		// Firing the alarm's PendingIntent posts notification 7 asynchronously, so the test waits
		// for it.
		alarm.operation.send();
		Host.await(() -> shadowOf(nm).getNotification(7) != null);
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("Kinokore", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Event starts now", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(com.mellatix.kinokore.R.drawable.icon_small, n.getSmallIcon().getResId());
		// A tap on the notification opens the game activity.
		assertEquals(Mush.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void registrationIdIsKeptPerVersionCode() throws Exception {
		Host.launch(true);
		Host.await(() -> !Mush.getNotificationRegistraionId().isEmpty());
		String first = Mush.getNotificationRegistraionId();
		// A second launch with the same version code keeps the stored id.
		Host.launch(true);
		Host.await(() -> true);
		assertEquals(first, Mush.getNotificationRegistraionId());

		// Raising the version code makes the stored id read as empty, and the next launch
		// registers a new one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertEquals("", Mush.getNotificationRegistraionId());
		Host.launch(true);
		Host.await(() -> !Mush.getNotificationRegistraionId().isEmpty());
		assertNotEquals(first, Mush.getNotificationRegistraionId());
	}

	private Notification push(Intent intent) throws Exception {
		// Clearing started services makes the next one taken below the service for this push.
		shadowOf(app).clearStartedServices();
		// A broadcast with the GCM receive action must end in a start of GCMIntentService.
		app.sendBroadcast(intent.setAction("com.google.android.c2dm.intent.RECEIVE"));
		// Idling the main looper delivers the broadcast.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service is created and run with the same intent; it stops itself when done.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
		Host.await(() -> shadowOf(service).isStoppedBySelf());
		String message = intent.getStringExtra("message");
		// Push notifications are posted with the message as tag and 1 as id; a push without a
		// message gives null.
		return message == null ? null : shadowOf(nm).getNotification(message, 1);
	}

	private static List<String> pushLogs() {
		List<String> logs = new ArrayList<String>(NativeCalls.calls());
		// Keeps only the logRemoteNotification calls, in order.
		logs.removeIf(call -> !call.startsWith("logRemoteNotification"));
		return logs;
	}

	@Test
	public void pushMessagesNotifyAndEachTapLogsItsOwnIdOnce() throws Exception {
		ActivityController<Mush> controller = Host.launch(true);
		Notification war = push(new Intent().putExtra("message", "Guild war tonight").putExtra("id", "p-900"));
		assertEquals("Kinokore", war.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Guild war tonight", war.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		Notification maintenance = push(new Intent().putExtra("message", "Maintenance at 3:00").putExtra("id", "p-901"));
		// From the background, as the device delivers a tap: onNewIntent, then restart and resume.
		controller.pause().stop().newIntent(shadowOf(war.contentIntent).getSavedIntent()).restart().resume();
		// Another pause and resume must not log the same tap twice.
		controller.pause().resume();
		assertEquals(asList("logRemoteNotification[p-900]"), pushLogs());
		// A cold start from the second notification's intent logs its own id.
		ActivityController<Mush> fromTap = Robolectric.buildActivity(Mush.class, shadowOf(maintenance.contentIntent).getSavedIntent()).setup();
		fromTap.pause().resume();
		assertEquals(asList("logRemoteNotification[p-900]", "logRemoteNotification[p-901]"), pushLogs());
		NativeCalls.clear();

		Notification noId = push(new Intent().putExtra("message", "Gift arrived"));
		// A push without an id logs an empty id when tapped, here through onNewIntent alone.
		controller.newIntent(shadowOf(noId.contentIntent).getSavedIntent());
		assertEquals(asList("logRemoteNotification[]"), pushLogs());

		// An empty message and the deleted_messages and send_error types post nothing.
		assertNull(push(new Intent().putExtra("message", "")));
		assertNull(push(new Intent().putExtra("message", "gone").putExtra("message_type", "deleted_messages")));
		assertNull(push(new Intent().putExtra("message", "err").putExtra("message_type", "send_error")));
		// Only the three earlier pushes with text left notifications.
		assertEquals(3, shadowOf(nm).getAllNotifications().size());
	}
}
