/*
 * Runs as a foreground service that turns GPS fixes into a travel bearing and shows it as the
 * notification's small icon. It also broadcasts the values to MainActivity. onCreate builds the
 * foreground notification and registers the no-GPS alarm receiver. A "start" command sets running
 * and registers the location listener. The listener, the alarm receiver and onStartCommand all
 * write the shared bearing_degrees and then call updateDisplay, which does nothing until running
 * is true. A bearing is produced only after moving at least 20 m in a straight line from the
 * previous bearing fix. A 10-second alarm, re-armed on every fix, resets it to invalid when fixes
 * stop.
 */
package com.nordanex.lucidcompass;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

public class MainService extends Service {



    /**
     * 72 sectors of 5 degrees each. This must match the length of iconBearingLookup and the "*5"
     * in MainActivity.
     */
    public static final int numBearings = 72;
    /**
     * Lies outside the 0..359 range the listener produces, so it marks "no bearing". Callers test
     * for it before calling bearingToSector.
     */
    public static final int invalidBearing = 999;
    public static final String ANDROID_CHANNEL_ID="com.nordanex.lucidcompass.ANDROID";

    /**
     * The ordinal of this enum is what is broadcast, and MainActivity decodes it by position.
     */
    public enum displayType {bearing, rose, direction }

    // The following is needed to make it possible to send data back to the UI (broadcast receiver)
    public static final String SERVICE_RESPONSE = "com.nordanex.lucidcompass.serviceresponse";
    /**
     * Extra keys on the alarm intent: the timer's index, and a per-start serial number.
     */
    public static final String TIMER_TYPE = "timerType";
    public static final String TIMER_ID = "timerID";

    /**
     * The same id is used for startForeground and notify, so each icon update replaces the
     * foreground notification instead of adding another.
     */
    private final int myForegroundID = 9275;
    /**
     * This is both the requested GPS interval and the minimum spacing between bearings. The
     * spacing is relaxed by coarse_acceptance to 2*1000*0.9 = 1800 ms, so fixes that arrive
     * slightly early still count.
     */
    private final int requestedInterval_secs = 2;
    /**
     * Compared in milliseconds as 30000 against the time since the last bearing fix.
     */
    private final int ceasedMoving_secs = 30;
    /**
     * This is also the progress bar's full scale: 10 m from the last bearing fix shows 50%.
     */
    private final int minimum_distance_m = 20;
    private final double coarse_acceptance = 0.9;
    /**
     * Fixes reporting an accuracy radius above 10 m are ignored for bearings and diagnostics,
     * though they still re-arm the no-GPS alarm.
     */
    private final int minimum_accuracy_m = 10; 
    private final int NO_GPS_TIMEOUT_SECS=10;

    /**
     * Gates every broadcast and icon update. It is set only by the "start" command and cleared in
     * onDestroy.
     */
    private boolean running=false;
    /**
     * Set once the first bearing is produced. It releases the start-point diagnostics to the UI.
     */
    private boolean sentFirstBearing = false;
    private LocationManager locationManager;
    private LocationListener gpsListener;
    private int bearing_degrees=invalidBearing; // value each time an update is sent to UI
    private displayType iconDisplay = displayType.direction;

    // Diagnostics area
    private float fromStartDistance_km = 0.0f;
    /**
     * Kept in 0..359 by the listener, or invalidBearing before a second accurate fix.
     */
    private int fromStartBearing_degrees = invalidBearing;


    // direction arrows conversion table
    private int numDirections = 16;
    /**
     * The length must equal numDirections, because the sector index is used directly.
     */
    private final int[] iconDirectionLookup = {
            R.drawable.cn,
            R.drawable.cnne,
            R.drawable.cne,
            R.drawable.cene,
            R.drawable.ce,
            R.drawable.cese,
            R.drawable.cse,
            R.drawable.csse,
            R.drawable.cs,
            R.drawable.cssw,
            R.drawable.csw,
            R.drawable.cwsw,
            R.drawable.cw,
            R.drawable.cwnw,
            R.drawable.cnw,
            R.drawable.cnnw,
    };

    // Compass rose conversion table
    private int numRose = 16;
    /**
     * The length must equal numRose.
     */
    private final int[] iconRoseLookup = {
            R.drawable.n,
            R.drawable.nne,
            R.drawable.ne,
            R.drawable.ene,
            R.drawable.e,
            R.drawable.ese,
            R.drawable.se,
            R.drawable.sse,
            R.drawable.s,
            R.drawable.ssw,
            R.drawable.sw,
            R.drawable.wsw,
            R.drawable.w,
            R.drawable.wnw,
            R.drawable.nw,
            R.drawable.nnw,
    };

    // Bearing conversion table
    private final int[] iconBearingLookup = {
            R.drawable.b000,
            R.drawable.b005,
            R.drawable.b010,
            R.drawable.b015,
            R.drawable.b020,
            R.drawable.b025,
            R.drawable.b030,
            R.drawable.b035,
            R.drawable.b040,
            R.drawable.b045,
            R.drawable.b050,
            R.drawable.b055,
            R.drawable.b060,
            R.drawable.b065,
            R.drawable.b070,
            R.drawable.b075,
            R.drawable.b080,
            R.drawable.b085,
            R.drawable.b090,
            R.drawable.b095,
            R.drawable.b100,
            R.drawable.b105,
            R.drawable.b110,
            R.drawable.b115,
            R.drawable.b120,
            R.drawable.b125,
            R.drawable.b130,
            R.drawable.b135,
            R.drawable.b140,
            R.drawable.b145,
            R.drawable.b150,
            R.drawable.b155,
            R.drawable.b160,
            R.drawable.b165,
            R.drawable.b170,
            R.drawable.b175,
            R.drawable.b180,
            R.drawable.b185,
            R.drawable.b190,
            R.drawable.b195,
            R.drawable.b200,
            R.drawable.b205,
            R.drawable.b210,
            R.drawable.b215,
            R.drawable.b220,
            R.drawable.b225,
            R.drawable.b230,
            R.drawable.b235,
            R.drawable.b240,
            R.drawable.b245,
            R.drawable.b250,
            R.drawable.b255,
            R.drawable.b260,
            R.drawable.b265,
            R.drawable.b270,
            R.drawable.b275,
            R.drawable.b280,
            R.drawable.b285,
            R.drawable.b290,
            R.drawable.b295,
            R.drawable.b300,
            R.drawable.b305,
            R.drawable.b310,
            R.drawable.b315,
            R.drawable.b320,
            R.drawable.b325,
            R.drawable.b330,
            R.drawable.b335,
            R.drawable.b340,
            R.drawable.b345,
            R.drawable.b350,
            R.drawable.b355,
    };


    // Timers
    private final int NUM_TIMERS = 1;
    /**
     * Index into the timer arrays, which are sized NUM_TIMERS. It is also appended to the alarm
     * action string.
     */
    private final int TIMER_NOGPS = 0;
    private BroadcastReceiver[] timerReceiver = new BroadcastReceiver[NUM_TIMERS];
    private PendingIntent[] timerPI = new PendingIntent[NUM_TIMERS];
    private Intent[] timerIntent = new Intent[NUM_TIMERS];
    /**
     * Incremented on each StartTimer and used as the PendingIntent request code, so each arming
     * creates a distinct PendingIntent.
     */
    private int latestTimerID = 0;

    // mapping from bearing to sector index (for the given number of sectors)
    public static int bearingToSector(int bearing, int numSectors) {
        // Works in hundredths of a degree so that half a sector stays an integer. 36000 divides
        // into exact widths for both 16 and 72 sectors.
        final int	FULL_CIRCLE_HUNDREDTHS = 36000; // 360 degrees in hundredths of a degree
        final int  MAX_DEG = 360;

        // Values of 360 or more are clamped to 360. That rounds into sector numSectors and then
        // wraps to 0, which is north.
        if (bearing >= MAX_DEG)
            bearing = MAX_DEG;

        // round to closest
        int bearingTimes100 = bearing*100;
        // Adds half a sector so the integer division below rounds to the nearest sector. For 16
        // sectors this is 36000/32 = 1125.
        bearingTimes100 += FULL_CIRCLE_HUNDREDTHS/(numSectors*2);	// rounding

        // Divides by the sector width, 2250 for 16 sectors: 12 degrees gives (1200+1125)/2250 = 1,
        // and 11 degrees gives 0.
        int sector = (bearingTimes100/(FULL_CIRCLE_HUNDREDTHS/numSectors));

        // important!
        // if rounding takes us past last point then wrap to zero
        if (sector >= numSectors)
            sector-=numSectors;

        // Example of the wrap above: 359 degrees gives (35900+1125)/2250 = 16, which wraps to 0.
        return sector;
    }


    /**
     * Chooses the icon for the current iconDisplay, refreshes the notification, and then
     * broadcasts the raw bearing, the diagnostics and the display ordinal to MainActivity.
     */
    private void updateDisplay() {
        if (running) {
            // Update the notification icon
            int resource = R.drawable.dash;
            // An invalid bearing keeps the dash icon, so bearingToSector is never called with 999.
            if (invalidBearing != bearing_degrees) {
                switch (iconDisplay) {
                    case bearing:
                        resource = iconBearingLookup[bearingToSector(bearing_degrees, numBearings)];
                        break;
                    case rose:
                        resource = iconRoseLookup[bearingToSector(bearing_degrees, numRose)];
                        break;
                    case direction:
                    default:
                        resource = iconDirectionLookup[bearingToSector(bearing_degrees, numDirections)];
                        break;
                }
            }
            // notificationBuilder is created only on these API levels (by oreoSetNotification or
            // jellyBeanSetNotification), and updateNotificationIcon dereferences it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                updateNotificationIcon(resource);
            }

            Intent i = new Intent(SERVICE_RESPONSE);
            // Limits delivery to receivers inside this app's package.
            i.setPackage(getPackageName());
            Bundle b = new Bundle();

            // Send the raw bearing unfiltered (ie no smoothing)
            b.putInt("bearing", bearing_degrees);

            // Until the first bearing is sent, the diagnostics go out as invalidBearing and 0 km so
            // the UI shows dashes, even if the start point is already recorded.
            if (sentFirstBearing) {
                b.putInt("fromStartBearing_degrees", fromStartBearing_degrees);
                b.putFloat("fromStartDistance_km", fromStartDistance_km);
            }
            else {
                b.putInt("fromStartBearing_degrees", invalidBearing);
                b.putFloat("fromStartDistance_km", 0.0f);
            }

            //Handle radio button stuff
            b.putInt("iconDisplay", iconDisplay.ordinal());
            i.putExtras(b);
            sendBroadcast(i);
        }
    }

    /**
     * Converts meters to a percentage of minimum_distance_m, capped at 100: 7.5 m gives 37, and 25
     * m gives 125, capped to 100.
     */
    private void updateProgressBar(float meters) {
        if (running) {
            int percent = (int)((meters/minimum_distance_m)*100.0F);
            Intent i = new Intent(SERVICE_RESPONSE);
            i.setPackage(getPackageName());
            Bundle b = new Bundle();
            if (percent > 100)
                percent = 100;
            b.putInt("percent",percent);
            i.putExtras(b);
            sendBroadcast(i);
        }

    }

    // Timer stuff
    private void StartTimer (int seconds) {
        // The argument is in seconds. Zero or less becomes a 100 ms delay; otherwise the value is
        // converted to milliseconds.
        if (seconds <= 0)
            seconds = 100; // 100 milliseconds or 1/10th of a second
        else
            seconds = seconds * 1000; // convert to milliseconds
        long when=SystemClock.elapsedRealtime()+seconds;
        if (when > SystemClock.elapsedRealtime()) {  // ie if it is in the future
            // Cancels any alarm still pending, so each GPS fix pushes the single deadline
            // NO_GPS_TIMEOUT_SECS further out instead of adding another.
            if (timerPI[TIMER_NOGPS] != null) {
                StopTimer();
            }
            latestTimerID++;
            // The action must equal the IntentFilter registered in onCreate, or the receiver never
            // fires.
            timerIntent[TIMER_NOGPS] = new Intent("com.nordanex.lucidcompasstimer" +TIMER_NOGPS);
            timerIntent[TIMER_NOGPS].setPackage(getPackageName());
            timerIntent[TIMER_NOGPS].addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            timerIntent[TIMER_NOGPS].putExtra(TIMER_TYPE, TIMER_NOGPS);
            timerIntent[TIMER_NOGPS].putExtra(TIMER_ID, latestTimerID);
            timerPI[TIMER_NOGPS] = PendingIntent.getBroadcast(MainService.this, latestTimerID, timerIntent[TIMER_NOGPS], PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device when
            // it fires.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,when,timerPI[TIMER_NOGPS]);
        }
    }

    /**
     * Cancels the pending alarm and clears its slot. StartTimer relies on the null slot to know
     * that nothing is outstanding.
     */
    private void StopTimer() {
        if (timerPI[TIMER_NOGPS] != null) {
            AlarmManager am =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
            am.cancel(timerPI[TIMER_NOGPS]);
            timerPI[TIMER_NOGPS]= null;
        }
    }

    private Notification notification;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;

    /**
     * The pre-Oreo path needs no channel. The builder and manager are kept in fields for later
     * icon updates.
     */
    public void jellyBeanSetNotification(Context context) {
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(context)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Lucid Compass")
                .setSmallIcon(R.drawable.largedashes) // default to something
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        notification = notificationBuilder.build();
        // FLAG_NO_CLEAR stops the user's clear-all action from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(myForegroundID, notification);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void oreoSetNotification(Context context) {
        // Create a notification channel and send out the notification
        CharSequence name = "LucidCompassNotificationChannel";
        String description = "Used for Lucid Compass notifications";
        // Low importance together with no lights, vibration, badge or sound keeps the frequent
        // icon updates silent.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(ANDROID_CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);
        mChannel.setShowBadge(false);
        mChannel.setSound(null,null);
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationBuilder =  new Notification.Builder(this, ANDROID_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))  // required
                .setContentText("Lucid Compass is running")
                .setSmallIcon(R.drawable.largedashes) // default to something
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // From API 34 the location foreground-service type is passed through ApiCompat. Older
        // levels use the two-argument startForeground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ApiCompat.startForeground(this, myForegroundID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(myForegroundID, notification);
        }
    }

    /**
     * Each build produces a new Notification, so FLAG_NO_CLEAR is re-applied before notify
     * replaces the notification under the foreground id.
     */
    private void updateNotificationIcon(int resource) {
        notificationBuilder.setSmallIcon(resource);
        notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Trigger a notification update with the new icon
        if (null != notificationManager) {
            notificationManager.notify(myForegroundID, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. All communication is through start intents and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {

        // The notification is set up in onCreate so the service is in the foreground before it
        // handles any command. Below Jelly Bean neither branch runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            oreoSetNotification(this);
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            jellyBeanSetNotification(this);
        }

        // receiver for the timers fired by alarms
        timerReceiver[TIMER_NOGPS] = new BroadcastReceiver() {
            // Runs when the no-GPS alarm fires, meaning no fix arrived for NO_GPS_TIMEOUT_SECS.
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to 0, which is TIMER_NOGPS.
                int timerType = intent.getIntExtra(TIMER_TYPE, 0);

                if (timerType < NUM_TIMERS) {
                    // The slot is cleared because the alarm has already fired, so a later
                    // StopTimer does not cancel a spent PendingIntent.
                    timerPI[timerType] = null;
                }

                if (timerType == TIMER_NOGPS) {
                    // With no fixes the bearing is unknown, so the icon reverts to dashes.
                    bearing_degrees = invalidBearing;
                    updateDisplay();
                }
            }
        };

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The filter action matches the one StartTimer builds. From API 34 it is registered
            // not-exported through ApiCompat.
            ApiCompat.registerReceiver(this, timerReceiver[TIMER_NOGPS], new IntentFilter("com.nordanex.lucidcompasstimer" +TIMER_NOGPS), Context.RECEIVER_NOT_EXPORTED);
        } else {
            //noinspection UnspecifiedRegisterReceiverFlag
            registerReceiver(timerReceiver[TIMER_NOGPS], new IntentFilter("com.nordanex.lucidcompasstimer" + TIMER_NOGPS));
        }

        // startLocationManager does nothing while this is null.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a fresh listener, so a restart discards the previous start point and last bearing
     * fix, and then requests GPS updates.
     */
    private void startLocationManager() {
        if (null != locationManager) {
            // A repeated "start" removes the earlier listener, so only the new one stays
            // registered.
            if (null != gpsListener) {
                // Removes the previous listener so only the new one stays registered.
                stopLocationManager();
            }
            // Define a listener that responds to location updates
            gpsListener = new LocationListener() {
                // The start point is fixed at this listener's first accurate fix and used only for
                // the distance and bearing diagnostics.
                private Location startLocation = null;
                private Location previousLocation = null;

                public void onLocationChanged(Location location) {

                    // start/re-start the time to catch the situation where GPS stops working
                    StartTimer(NO_GPS_TIMEOUT_SECS);

                    // ignore locations without proper accuracy
                    if (location.getAccuracy() <= minimum_accuracy_m) {

                        // Diags update
                        if (null == startLocation) {
                            startLocation = location;
                        } else {
                            // bearingTo returns -180..180 degrees. Adding 360 to negatives maps
                            // the result into 0..359, so -90 becomes 270.
                            fromStartBearing_degrees = Math.round(startLocation.bearingTo(location));
                            if (fromStartBearing_degrees < 0)
                                fromStartBearing_degrees = fromStartBearing_degrees + 360;
                            // distanceTo gives meters, which are converted here to kilometers for
                            // display.
                            fromStartDistance_km = (float)(startLocation.distanceTo(location)/1000.0);
                        }

                        // primary update
                        if (previousLocation == null) {
                            // The first accurate fix only seeds the reference point. No bearing or
                            // progress is produced for it.
                            previousLocation = location;
                        } else {
                            // previousLocation moves only when a bearing is produced. So howLong
                            // and distanceFromPrevious are measured from the last bearing fix, the
                            // distance in a straight line, not as a path total.
                            long howLong = location.getTime() - previousLocation.getTime();
                            float distanceFromPrevious = previousLocation.distanceTo(location);
                            if (distanceFromPrevious >= minimum_distance_m) {
                                // Requires at least 1800 ms since the last bearing fix. A distant
                                // fix that arrives sooner is ignored, and previousLocation stays
                                // where it was.
                                if (howLong >= requestedInterval_secs*1000*coarse_acceptance) {
                                    sentFirstBearing = true;
                                    // Rounding a float: 44.6 becomes 45, and -0.4 becomes 0. The
                                    // same wrap to 0..359 as the diagnostics is then applied.
                                    bearing_degrees = Math.round(previousLocation.bearingTo(location));
                                    if (bearing_degrees < 0)
                                        bearing_degrees = bearing_degrees + 360;
                                    // Moving the reference only here means the 20 m is always
                                    // measured from the fix that produced the last bearing.
                                    previousLocation = location;
                                    updateDisplay();
                                }
                            } else if (howLong >= (1000*ceasedMoving_secs)) {
                                // not moved far enough for too long, so clear the bearing
                                if (bearing_degrees != invalidBearing) {
                                    // Cleared only once. The repeat check avoids rebroadcasting a
                                    // dash on every later fix while stationary.
                                    bearing_degrees = invalidBearing;
                                    updateDisplay();
                                    // Zeroes the value so the progress bar empties after the
                                    // bearing is cleared.
                                    distanceFromPrevious = 0.0f;
                                }
                            }
                            // Sent for every accurate fix after the first. After a new bearing it
                            // still carries the distance that triggered it, so 23 m shows 100%.
                            updateProgressBar(distanceFromPrevious);
                        }
                    }
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                // Turning GPS off clears the bearing at once, instead of waiting for the no-GPS
                // alarm.
                public void onProviderDisabled(String provider) {
                    bearing_degrees=invalidBearing;
                    updateDisplay();
                }
            };

            // Register the listener with the Location Manager to receive location updates
            // PERMISSION IS CHECKED AT MAIN ACTIVITY
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without either location permission, the listener is created but never
                // registered, so no fixes arrive.
                return;
            }
            // The minimum distance is 0, so updates arrive by time alone. All distance filtering
            // is done inside the listener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, requestedInterval_secs*1000, 0, gpsListener);
        }
    }

    /**
     * Clearing gpsListener is what lets startLocationManager and onDestroy tell that no listener
     * is registered.
     */
    private void stopLocationManager() {
        if (null != locationManager) {
            locationManager.removeUpdates(gpsListener);
        }
        gpsListener = null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                Bundle extras = intent.getExtras();
                // A missing extras bundle or "command" string throws a NullPointerException. The
                // catch swallows it, and updateDisplay still runs.
                String command = extras.getString("command");
                if (command.equals("appstart")) {
                    // no changes to running state
                } else if (command.equals("start")) {
                    // running must be true before updateProgressBar and the later updateDisplay,
                    // or both do nothing.
                    running = true;
                    startLocationManager();
                    // Broadcasts a 0% bar so the UI starts empty.
                    updateProgressBar(0);
                }
                else if (command.equals("type")) {
                    // Any string other than "bearing" or "rose" selects direction. The new icon is
                    // applied by the updateDisplay call below.
                    String t = extras.getString("type");
                    if (t.equals("bearing"))
                        iconDisplay = displayType.bearing;
                    else if (t.equals("rose"))
                        iconDisplay = displayType.rose;
                    else
                        iconDisplay = displayType.direction;
                }
            }
            catch (Exception e) {}
            // Runs after every command, so a reconnecting activity at once receives the current
            // bearing, diagnostics and display ordinal.
            updateDisplay();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The redelivered
        // intent is then null, which the check above skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first so that any update arriving during teardown broadcasts nothing.
        running = false;
        // Passing true also removes the foreground notification.
        stopForeground(true);
        if (null != locationManager && null != gpsListener) {
            // PERMISSION IS CHECKED AT MAIN ACTIVITY
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            stopLocationManager();
        }
        // Cancels a pending no-GPS alarm before its receiver is unregistered.
        StopTimer();
        unregisterReceiver(timerReceiver[TIMER_NOGPS]);
        timerReceiver[TIMER_NOGPS] = null;
    }
}
