/*
 * Tests the notification feature: the repeating alarm armed at start, the bell icon's color, the
 * notifications screen and the broadcast receiver. In these tests an item counts as due when its
 * notification flag is 1 and its days include today's weekday. Seeds mix items that are due today
 * but switched off with items switched on for tomorrow, so only the due one should appear.
 * Weekdays are lowercased DayOfWeek names, the same form seed stores.
 */
package com.solravo.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.solravo.watchlist.lib.NotificationAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTest {
    /**
     * DayOfWeek.toString gives names such as MONDAY, lowered here to monday.
     */
    private static final String TODAY = LocalDate.now().getDayOfWeek().toString().toLowerCase();
    /**
     * plusDays wraps, so when today is sunday this gives monday.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).getDayOfWeek().toString().toLowerCase();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void firstStartArmsOneRepeatingSixOClockAlarmForTheReceiverAndASecondStartAddsNone() {
        // Starting twice in one test must still leave one scheduled alarm, so arming must not add
        // a second one.
        start();
        start();

        assertEquals(1, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // INTERVAL_HALF_DAY is twelve hours, so after a 6:00 trigger the alarm repeats at 18:00
        // and then at 6:00 again.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Only hour and minute are checked, so the first trigger may fall today or tomorrow.
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        ShadowPendingIntent pending = shadowOf(alarm.operation);
        assertTrue(pending.isBroadcastIntent());
        // The saved intent is an explicit broadcast to NotificationAlarmReceiver with the action
        // string "NotificationService".
        assertEquals(NotificationAlarmReceiver.class.getName(), pending.getSavedIntent().getComponent().getClassName());
        assertEquals("NotificationService", pending.getSavedIntent().getAction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bellTurnsRedOnlyWhenAnItemIsDueTodayWithNotificationsOn() throws Exception {
        seed("Off today", "watching", 0, null, TODAY);
        seed("On tomorrow", "watching", 1, null, TOMORROW);
        MainActivity activity = start();
        // Neither seed is due: one is for today but switched off, the other is switched on but for
        // tomorrow.
        int plain = color(optionsMenu(activity).findItem(R.id.notification_menu_button).getIcon());
        assertTrue(plain != activity.getColor(R.color.red));

        // The menu is built again after this seed, so the icon reflects the data at build time
        // rather than at start.
        seed("On today", "watching", 1, null, TODAY);
        assertEquals(activity.getColor(R.color.red),
                color(optionsMenu(activity).findItem(R.id.notification_menu_button).getIcon()));
    }

    @Test
    public void bellOpensNotificationsScreenListingExactlyTheDueItems() throws Exception {
        seed("Off today", "watching", 0, null, TODAY);
        seed("On tomorrow", "completed", 1, null, TOMORROW);
        // Due has both days and sits in dropped, and still shows, so the screen is expected to
        // gather due items from every list.
        seed("Due", "dropped", 1, null, TODAY, TOMORROW);
        MainActivity activity = start();

        optionsMenu(activity).performIdentifierAction(R.id.notification_menu_button, 0);
        idle();

        assertEquals(R.id.navigation_notification_items,
                destination(activity));
        assertEquals(1, rows(activity, R.id.notification_list_view));
        assertEquals("Due", ((TextView) row(activity, R.id.notification_list_view, 0)
                .findViewById(R.id.watchlist_item_name)).getText().toString());
        // The empty-screen image is GONE while there are rows.
        assertEquals(View.GONE, activity.findViewById(R.id.background_empty_notification_image).getVisibility());
    }

    @Test
    public void notificationsScreenShowsEmptyImageWhenNothingIsDue() throws Exception {
        seed("On tomorrow", "watching", 1, null, TOMORROW);
        MainActivity activity = start();

        optionsMenu(activity).performIdentifierAction(R.id.notification_menu_button, 0);
        idle();

        assertEquals(0, rows(activity, R.id.notification_list_view));
        // With nothing due, the list is empty and the image is VISIBLE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_empty_notification_image).getVisibility());
    }

    @Test
    public void alarmBroadcastPostsNotificationForTheDueItem() throws Exception {
        seed("Due", "watching", 1, null, TODAY);
        seed("Off today", "watching", 0, null, TODAY);
        seed("On tomorrow", "watching", 1, null, TOMORROW);
        start();

        // send fires the pending broadcast at once instead of waiting for 6:00, and idling lets
        // the receiver run.
        alarms().get(0).operation.send();
        idle();

        // One notification for the one due item, titled with the item's name.
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Due", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("NotificationChannel", notification.getChannelId());
    }

    @Test
    public void receiverPostsOnBootButNothingForOtherActionsOrItemsNotDue() throws Exception {
        seed("On tomorrow", "watching", 1, null, TOMORROW);
        seed("Off today", "watching", 0, null, TODAY);
        // The receiver is called directly, without starting the activity, so it has to read the
        // database itself.
        NotificationAlarmReceiver receiver = new NotificationAlarmReceiver();

        receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Nothing is due yet, so boot posts nothing.
        assertEquals(0, posted().size());

        seed("Due", "watching", 1, null, TODAY);
        // With a due item now stored, ACTION_TIME_CHANGED still posts nothing, while the boot
        // action below does.
        receiver.onReceive(app(), new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(0, posted().size());

        receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, posted().size());
        assertEquals("Due", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    private static int color(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        // Setting the bounds forces the icon to 24 by 24 whatever its own size, so the sampled
        // pixel is always at the same place in it.
        icon.setBounds(0, 0, 24, 24);
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(12, 3); // above the word cut out of the middle
    }
}
