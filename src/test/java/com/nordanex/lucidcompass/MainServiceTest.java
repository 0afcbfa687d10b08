/*
 * Exercises MainActivity and MainService together under Robolectric, with fine location granted
 * before each test. Helpers click views on the activity, hand every intent the activity started to
 * a single ServiceController, and inject GPS fixes placed in metres from the origin. Idling the
 * main looper after each step lets the service's broadcasts reach the activity, so the tests can
 * read its views, the foreground notification, alarms and location listeners. Tests cover
 * starting, the bearing display and its clearing, icon sets, stopping, reopening the screen and
 * the sector arithmetic.
 */
package com.nordanex.lucidcompass;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Runs jobs 3 to 8 as the app joins them: clicks on the real MainActivity, the intents it sends run
 * through MainService, fixes come through LocationManager and broadcasts reach the activity's own
 * receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * This is the number of metres in one degree of latitude, and it is also used for longitude
     * near the equator, so 30 m east becomes about 0.000269 degrees.
     */
    private static final double METRES_PER_DEGREE = 111320.0;

    private Application app;
    private ActivityController<MainActivity> activityController;
    private MainActivity activity;
    /**
     * The controller is created by the first delivered intent and kept across activity restarts,
     * so a reopened activity meets the same service.
     */
    private ServiceController<MainService> service;
    /**
     * The counter is incremented for each delivered command, so every startCommand call gets a
     * distinct id.
     */
    private int startId = 0;
    /**
     * Fix timestamps are in ms and advanced by each fix's afterMs, so fixes with afterMs 0 share
     * the previous timestamp.
     */
    private long fixTime = 0;

    @Before
    public void grantLocation() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void open() {
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
        deliver();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        deliver();
    }

    /** Hands MainService each intent that the activity started or stopped it with, as Android would. */
    private void deliver() {
        Intent intent;
        // getNextStartedService removes the intent it returns, so the loop drains every start
        // queued since the last call.
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MainService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Only one stop is checked per call, and destroying runs the service teardown that
        // stopEndsService inspects.
        if (shadowOf(activity).getNextStoppedService() != null) {
            service.destroy();
        }
        // Idling runs posted work and delivers the service's broadcasts to the activity's
        // receiver.
        shadowOf(getMainLooper()).idle();
    }

    /** A GPS fix north and east of the start, in metres, after the 2 s update interval. */
    private void fix(double northM, double eastM, float accuracyM, long afterMs) {
        // Advancing the clock 2 s first places each fix one update interval after the previous
        // one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        fixTime += afterMs;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(northM / METRES_PER_DEGREE);
        location.setLongitude(eastM / METRES_PER_DEGREE);
        location.setAccuracy(accuracyM);
        location.setTime(fixTime);
        // The elapsed time comes from the shadow clock that idleFor has just advanced, while
        // setTime follows fixTime independently.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    private void fix(double northM, double eastM) {
        fix(northM, eastM, 5, 2000);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int largeIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.largeDirectionIcon)).getDrawable()).getCreatedFromResId();
    }

    private int progress() {
        return ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress();
    }

    private int notificationIcon() {
        // Reads the icon of the notification the service last put in the foreground, looked up by
        // its id in NotificationManager.
        int id = shadowOf(service.get()).getLastForegroundNotificationId();
        return shadowOf(notificationManager()).getNotification(id).getSmallIcon().getResId();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void assertCleared() {
        assertEquals("---", text(R.id.textViewBearing));
        assertEquals("---", text(R.id.textViewDirection));
        assertEquals(R.drawable.largedashes, largeIcon());
        assertEquals(R.drawable.dash, notificationIcon());
    }

    /** START, then a first fix as the anchor and a second 30 m away at about 94 degrees. */
    private void startAndTravelEast() {
        open();
        click(R.id.button);
        fix(0, 0);
        // (-2, 30) lies at atan2(30, -2), about 93.8 degrees from the origin, and the other tests
        // show it as 95.
        fix(-2, 30);
    }

    @Test
    public void startRunsServiceInForeground() {
        open();
        click(R.id.button);

        assertEquals("STOP", text(R.id.button));
        assertEquals(0, progress());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(MainService.ANDROID_CHANNEL_ID, notification.getChannelId());
        assertEquals(MainService.ANDROID_CHANNEL_ID, notificationManager().getNotificationChannel(MainService.ANDROID_CHANNEL_ID).getId());
        // Updates are requested from GPS at a 2000 ms interval, which is the spacing fix()
        // simulates.
        assertEquals(2000, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        // Before any fix arrives, the notification carries the dash icon.
        assertEquals(R.drawable.dash, notificationIcon());
    }

    @Test
    public void fixesShowTravelBearing() {
        open();
        click(R.id.button);
        fix(0, 0);
        // At 10.1 m east the progress is only half and no bearing is shown yet.
        fix(0, 10.1);
        assertEquals(50, progress());
        assertEquals("---", text(R.id.textViewBearing));

        // (-100, 1500) is about 93.8 degrees and about 1503 m from the origin, shown rounded as 95
        // and 1.5km.
        fix(-100, 1500);
        assertEquals("95", text(R.id.textViewBearing));
        assertEquals("E", text(R.id.textViewDirection));
        assertEquals(R.drawable.lce, largeIcon());
        assertEquals(100, progress());
        assertEquals("1.5km", text(R.id.fromStartKm));
        assertEquals("95", text(R.id.fromStartBearing));
        assertEquals("E", text(R.id.fromStartRose));
        assertEquals(R.drawable.ce, notificationIcon());
    }

    @Test
    public void radiosSwitchNotificationIconSet() {
        startAndTravelEast();

        // The Bearing set picks the icon for the shown bearing, so 95 gives b095, while Rose gives
        // the plain E icon and Direction the ce icon.
        click(R.id.radioButtonBearing);
        assertEquals(R.drawable.b095, notificationIcon());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonBearing)).isChecked());
        click(R.id.radioButtonRose);
        assertEquals(R.drawable.e, notificationIcon());
        click(R.id.radioButtonDirection);
        assertEquals(R.drawable.ce, notificationIcon());
    }

    @Test
    public void bearingClearsOnSilenceProviderOffAndStandingStill() {
        startAndTravelEast();
        // Each fix schedules a silence alarm 10 s past the current elapsed time, and the test
        // advances the clock and fires that alarm explicitly.
        ShadowAlarmManager.ScheduledAlarm noGps = alarms().peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 10000, noGps.getTriggerAtMs());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        alarms().fireAlarm(noGps);
        shadowOf(getMainLooper()).idle();
        assertCleared();

        fix(-4, 60);
        assertEquals("E", text(R.id.textViewDirection));
        // Disabling the GPS provider clears the display by itself, without waiting for the alarm.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(getMainLooper()).idle();
        assertCleared();

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fix after re-enabling the provider restores the E direction straight away.
        fix(-6, 90);
        assertEquals("E", text(R.id.textViewDirection));
        // Fifteen fixes 5 m from the previous one, each 2 s apart, count as standing still, so the
        // display clears and the progress drops to 0.
        for (int i = 0; i < 15; i++) {
            fix(-6, 95);
        }
        assertCleared();
        assertEquals(0, progress());
    }

    @Test
    public void stopEndsService() {
        startAndTravelEast();
        // A second start command sent directly must not register a second location listener.
        service.withIntent(new Intent(app, MainService.class).putExtra("command", "start")).startCommand(0, ++startId);
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
        click(R.id.button);

        assertEquals("START", text(R.id.button));
        assertEquals(0, shadowOf(notificationManager()).getActiveNotifications().length);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());
        // The timer receiver is unregistered too, so nothing matches its action any more.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.nordanex.lucidcompasstimer0")).isEmpty());
    }

    @Test
    public void reopenedScreenFindsRunningService() {
        startAndTravelEast();
        click(R.id.radioButtonRose);
        // Destroying the activity leaves the ServiceController and its service running.
        activityController.pause().stop().destroy();

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        // The shadow ActivityManager reports only the services set here, so this list lets the new
        // activity detect MainService.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        open();

        assertEquals("STOP", text(R.id.button));
        // Reopening brings back state that outlived the destroyed activity: the Rose choice, the
        // bearing 95 and its large E icon.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonRose)).isChecked());
        assertEquals("95", text(R.id.textViewBearing));
        assertEquals(R.drawable.lce, largeIcon());
    }

    @Test
    public void bearingToSectorRoundsAndWraps() {
        // An index of 19 for 93 degrees and 0 for 358 show rounding to the nearest sector and
        // wrapping past the last one.
        assertEquals(19, MainService.bearingToSector(93, MainService.numBearings));
        assertEquals(0, MainService.bearingToSector(358, MainService.numBearings));
        // With 16 sectors, 12 / 22.5 is about 0.53, which rounds to sector 1, and 1000 degrees is
        // expected to give 0.
        assertEquals(1, MainService.bearingToSector(12, 16));
        assertEquals(0, MainService.bearingToSector(1000, 16));
    }

    @Test
    public void poorOrEarlyFixesGiveNoBearing() {
        open();
        click(R.id.button);

        // A first fix with 11 m accuracy shows no bearing but still moves the silence alarm to 10
        // s ahead.
        fix(0, -30, 11, 0);
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarms().peekNextScheduledAlarm().getTriggerAtMs());
        // With afterMs 0 this fix carries the same timestamp as the one before it.
        fix(0, 0, 5, 0);
        assertEquals("---", text(R.id.textViewDirection));

        // Only 1000 ms after the previous fix, the progress reaches 100 percent but the direction
        // still shows dashes.
        fix(0, 30, 5, 1000);
        assertEquals("---", text(R.id.textViewDirection));
        // The last broadcast sent carries the progress in its percent extra.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(100, sent.get(sent.size() - 1).getIntExtra("percent", -1));
        fix(30, 30, 5, 1000);
        // (30, 30) lies at 45 degrees from the origin, in the NE sector.
        assertEquals("NE", text(R.id.textViewDirection));
    }
}
