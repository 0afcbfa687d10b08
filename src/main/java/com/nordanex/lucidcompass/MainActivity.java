/*
 * Shows the compass screen and drives MainService only through intents whose "command" extra is
 * "start", "appstart" or "type", or through stopService. Data comes back as SERVICE_RESPONSE
 * broadcasts to ResponseReceiver. A broadcast carries either a bearing, the start-point
 * diagnostics and the icon-type ordinal, or a progress percent. The receiver stores these in
 * fields and calls updateGUI, which renders them. serviceLaunched drives the START/STOP label and
 * is set true by any broadcast, so the screen reattaches to a service that was already running.
 */
package com.nordanex.lucidcompass;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {


    /**
     * Holds the user's icon choice. It is sent to the service with the "type" command and replaced
     * whenever a broadcast reports a different ordinal.
     */
    private MainService.displayType iconType = MainService.displayType.direction;
    /**
     * Flipped by each permitted button press, and forced true by the first broadcast after the
     * activity reconnects to an already-running service.
     */
    private boolean serviceLaunched = false;


    /**
     * updateGUI shows MainService.invalidBearing as dashes.
     */
    private int  bearing_degrees    = MainService.invalidBearing;

    // diag area
    private int  fromStartBearing_degrees = MainService.invalidBearing;
    private float fromStartDistance_km = 0.0f;
    /**
     * Must equal the length of largeIconDirectionLookup and of the direction array in updateGUI,
     * because bearingToSector returns 0..numDirections-1 and that value is used directly as an
     * index.
     */
    private int numDirections = 16;
    private final int[] largeIconDirectionLookup = {
        R.drawable.lcn,
        R.drawable.lcnne,
        R.drawable.lcne,
        R.drawable.lcene,
        R.drawable.lce,
        R.drawable.lcese,
        R.drawable.lcse,
        R.drawable.lcsse,
        R.drawable.lcs,
        R.drawable.lcssw,
        R.drawable.lcsw,
        R.drawable.lcwsw,
        R.drawable.lcw,
        R.drawable.lcwnw,
        R.drawable.lcnw,
        R.drawable.lcnnw,
    };

    // Receiving data back from service
    private ResponseReceiver receiver = null;

    /**
     * The maximum is fixed at 100, so the percent the service sends maps onto the bar unchanged.
     */
    private void UpdateProgressBar(int percent) {
        ProgressBar pb = findViewById(R.id.progressBar);
        pb.setMax(100);
        pb.setProgress(percent);
    }

    /**
     * Ids missing from the current layout are skipped without error. A view that is found is
     * assumed to be a TextView.
     */
    private void UpdateTextView(int id, CharSequence seq) {
        View mytv = findViewById(id);
        if (null != mytv) {
            TextView myv = (TextView) mytv;
            myv.setText(seq);
        }
    }

    private void UpdateImageView(int id, int resource) {
        View myiv = findViewById(id);
        if (null != myiv) {
            ImageView myiview = (ImageView) myiv;
            myiview.setImageResource(resource);
        }
    }

    /**
     * Renders the fields last stored by ResponseReceiver. invalidBearing shows as dashes, and the
     * start-point distance is always shown with one decimal place, for example "1.3km".
     */
    private void updateGUI() {
        final String[] direction = {"N","NNE","NE","ENE",  "E","ESE","SE","SSE", "S","SSW","SW","WSW",  "W","WNW","NW","NNW"};
        if (MainService.invalidBearing == bearing_degrees) {
            UpdateTextView(R.id.textViewBearing,"---");
            UpdateTextView(R.id.textViewDirection,"---");
            // show that we are active, even though no data is being shown
            UpdateImageView(R.id.largeDirectionIcon,R.drawable.largedashes);
        }
        else{
            // With 72 sectors each step is 5 degrees, so the sector is multiplied by 5: 93 gives
            // sector 19 and shows "95". 359 wraps to sector 0 and shows "0".
            UpdateTextView(R.id.textViewBearing,Integer.toString(MainService.bearingToSector(bearing_degrees,MainService.numBearings)*5));
            // With 16 sectors, 11 degrees gives sector 0 ("N") and 12 degrees gives sector 1
            // ("NNE").
            UpdateTextView(R.id.textViewDirection,direction[MainService.bearingToSector(bearing_degrees,numDirections)]);
            UpdateImageView(R.id.largeDirectionIcon,largeIconDirectionLookup[MainService.bearingToSector(bearing_degrees,numDirections)]);
        }

        // diag area is on the main display so always update
        UpdateTextView(R.id.fromStartKm,String.format("%.1fkm",fromStartDistance_km));
        // The service sends invalidBearing here until its first travel bearing, so the start-point
        // fields show dashes until then.
        if (MainService.invalidBearing == fromStartBearing_degrees) {
            UpdateTextView(R.id.fromStartBearing,"---");
            UpdateTextView(R.id.fromStartRose,"---");
        }
        else {
            UpdateTextView(R.id.fromStartBearing,Integer.toString(MainService.bearingToSector(fromStartBearing_degrees,MainService.numBearings)*5));
            UpdateTextView(R.id.fromStartRose,direction[MainService.bearingToSector(fromStartBearing_degrees,numDirections)]);
        }
    }


    /**
     * Called after each toggle and after a broadcast reconnects a running service, so the label
     * follows serviceLaunched.
     */
    public void updateStartStopButton() {
        View mybutton = findViewById(R.id.button);
        if (null != mybutton) {
            Button myv = (Button) mybutton;
            myv.setText(serviceLaunched?"STOP":"START");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Checks the Direction button to match the initial iconType.
        View mybutton = findViewById(R.id.radioButtonDirection);
        if (null != mybutton) {
            RadioButton myrb = (RadioButton) mybutton;
            myrb.setChecked(true);
        }

        // if service was already running when we start, then connect to it
        if (isMyServiceRunning(MainService.class)) {
            // "appstart" leaves the service's running state alone, but serviceStart registers the
            // receiver. The button still reads START until the first broadcast sets
            // serviceLaunched.
            serviceStart("appstart");
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the null check.
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    public void onButtonPressed(View view) {
        Permissions.checkMandatoryPermissions(this);
        // The toggle happens only when the static flag is set after the check. Otherwise the press
        // changes nothing on this screen.
        if (Permissions.mandatoryPermissionsPresent) {
            serviceLaunched = !serviceLaunched;
            // The progress bar is reset on both start and stop.
            UpdateProgressBar(0);
            if (serviceLaunched)
                serviceStart("start");
            else
                serviceStop();
            updateStartStopButton();
        }
    }

    /**
     * While the service is not launched, the choice is only stored. The service's own value
     * arrives in the next bearing broadcast and replaces it if it differs.
     */
    public void useBearing(View view) {
        iconType = MainService.displayType.bearing;
        if (serviceLaunched) {
            serviceSetType();
        }
    }

    public void useRose(View view) {
        iconType = MainService.displayType.rose;
        if (serviceLaunched) {
            serviceSetType();
        }
    }

    public void useDirection(View view) {
        iconType = MainService.displayType.direction;
        if (serviceLaunched) {
            serviceSetType();
        }
    }

    /**
     * Compares fully qualified class names against every service the ActivityManager reports. This
     * is used only at creation to decide whether to reconnect.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // The following methods are used to allow the UI to control the Service via intents
    // They do not change the running state
    private void serviceStart(String text) {
        // Each command travels as a "command" string in the extras and is read by
        // MainService.onStartCommand.
        Intent serviceIntent = new Intent(this, MainService.class);
        Bundle serviceBundle = new Bundle();
        serviceBundle.putString("command",text);
        serviceIntent.putExtras(serviceBundle);
        startService(serviceIntent);				// startForegroundService is only API 26

        // drop any receiver from an earlier start so only one stays registered
        if (null != receiver) {
            unregisterReceiver(receiver);
        }

        //Bind broadcast receiver so we can receive Intents from Service
        IntentFilter intentFilter = new IntentFilter(MainService.SERVICE_RESPONSE);
        receiver = new ResponseReceiver();
        // Receivers are registered with RECEIVER_NOT_EXPORTED through ApiCompat from API 34.
        // Earlier levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ApiCompat.registerReceiver(this, receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            //noinspection UnspecifiedRegisterReceiverFlag
            registerReceiver(receiver,intentFilter);
        }
    }

    /**
     * Converts the enum to the string that onStartCommand parses. On both sides, any value other
     * than bearing or rose becomes direction.
     */
    private void serviceSetType() {
        Intent serviceIntent = new Intent(this, MainService.class);
        Bundle serviceBundle = new Bundle();
        serviceBundle.putString("command","type");
        switch (iconType) {
            case bearing:
                serviceBundle.putString("type","bearing");
                break;
            case rose:
                serviceBundle.putString("type","rose");
                break;
            default:
                serviceBundle.putString("type","direction");
                break;
        }
        serviceIntent.putExtras(serviceBundle);
        startService(serviceIntent);				// startForegroundService is only API 26
    }

    /**
     * stopService ends the service through its onDestroy. The receiver stays registered until the
     * next start or this activity's onDestroy.
     */
    private void serviceStop() {
        Intent serviceIntent = new Intent(this, MainService.class);
        stopService(serviceIntent);
    }

    // Receives what the service sends back
    public class ResponseReceiver extends BroadcastReceiver {

        // This is called on the UI thread when we receive a Broadcaster
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!serviceLaunched) {
                // the service is already running, so act as if we launched it ourselves
                serviceLaunched = true;
                updateStartStopButton();
            }

            // The service sends two separate kinds of broadcast, one with "bearing" from
            // updateDisplay and one with "percent" from updateProgressBar. Each key is handled
            // independently.
            Bundle b = intent.getExtras();
            if (b.containsKey("bearing")) {

                bearing_degrees = b.getInt("bearing");		// may be some huge number so don't pre-compute


                fromStartBearing_degrees = b.getInt("fromStartBearing_degrees");
                fromStartDistance_km = b.getFloat("fromStartDistance_km");

                // Handle radio button updates
                int iconDisplayToBeUsed = 	b.getInt("iconDisplay");
                // The numeric cases rely on the declaration order of MainService.displayType: 0 is
                // bearing, 1 is rose and 2 is direction. Reordering that enum would select the
                // wrong radio button.
                if (iconType.ordinal() !=  iconDisplayToBeUsed) {
                    View myrb = null;
                    switch (iconDisplayToBeUsed) {
                        case 0:
                            iconType = MainService.displayType.bearing;
                            myrb = findViewById(R.id.radioButtonBearing);
                            break;
                        case 1:
                            iconType = MainService.displayType.rose;
                            myrb = findViewById(R.id.radioButtonRose);
                            break;
                        case 2:
                        default:
                            iconType = MainService.displayType.direction;
                            myrb = findViewById(R.id.radioButtonDirection);
                            break;
                    }
                    if (null != myrb) {
                        ((RadioButton) myrb).setChecked(true);
                    }
                }
                // The screen is redrawn only for bearing broadcasts. Percent broadcasts touch only
                // the progress bar.
                updateGUI();
            }
            if (b.containsKey("percent")) {
                int percent = b.getInt("percent");
                UpdateProgressBar(percent);
            }

        }
    }


}
