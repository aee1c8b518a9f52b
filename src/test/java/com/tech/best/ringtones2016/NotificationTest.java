/*
 * Checks NotificationService with the test server in place: each notification is posted once
 * across service instances, its tap opens MainActivity, which sends the user to the named app's
 * store page, and nothing is posted from 23:00 to 7:00 local time.
 */
package com.tech.best.ringtones2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tech.best.ringtones2016.service.NotificationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class NotificationTest extends ServerTestBase {
    /**
     * The default zone at construction, put back after each test because localHour changes it for
     * the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A local time zone in which it is now the given hour. */
    private static void localHour(int hour) {
        // Example: at 20 UTC, asking for hour 10 gives (10 - 20 + 24) % 24 = 14, a +14 h offset,
        // so local time is 10.
        int now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(((hour - now + 24) % 24) * 3600000, "test"));
    }

    private static ShadowNotificationManager notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void theServiceShowsEachNewNotificationOnceAndItsTapOpensTheNamedApp() {
        start();
        // MainActivity's onCreate started the service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());

        localHour(10);
        NotificationService check = Robolectric.buildService(NotificationService.class).create().get();
        // Called directly, so each call is one check.
        check.createNotification();
        assertEquals(1, notifications().size());
        Notification first = notifications().getAllNotifications().get(0);
        assertEquals("New on Ringtones", shadowOf(first).getContentTitle().toString());
        assertEquals("Fresh ringtones every week.", shadowOf(first).getBigText().toString());

        check.createNotification();
        assertEquals(2, notifications().size());
        // A fresh instance posts nothing new, so what was already shown is remembered beyond one
        // instance.
        Robolectric.buildService(NotificationService.class).create().get().createNotification();
        assertEquals(2, notifications().size());

        // The posting order in the list is not relied on.
        Notification second = notifications().getAllNotifications().get(0) == first ? notifications().getAllNotifications().get(1)
                : notifications().getAllNotifications().get(0);
        assertEquals("Try our alarm clock", shadowOf(second).getContentTitle().toString());
        // The tap's intent, opened as MainActivity's own, leads to the store page of the app it
        // names.
        Intent tap = shadowOf(second.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent store = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.alarmclock", store.getDataString());
    }

    @Test
    public void nothingIsPostedFrom23To7() {
        // 23, 0 and 6 fall in the quiet hours; 7 is the first hour that posts.
        for (int hour : new int[]{23, 0, 6}) {
            localHour(hour);
            Robolectric.buildService(NotificationService.class).create().get().createNotification();
        }
        assertEquals(0, notifications().size());
        localHour(7);
        Robolectric.buildService(NotificationService.class).create().get().createNotification();
        assertEquals(1, notifications().size());
    }
}
