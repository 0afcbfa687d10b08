/*
 * On API 23 and later, checks whether fine location permission is granted and stores the result in
 * static flags. If it is missing, shows a popup listing each missing permission, and the popup's
 * change button asks the system for them. The request list is built before the popup appears and
 * read later in the click handler. Below API 23 nothing is checked and the flags keep their
 * initial true.
 */
package com.nordanex.lucidcompass;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class Permissions {

    /**
     * Read by other code. It turns false only after a check on API 23 or later finds location
     * denied.
     */
    public static boolean mandatoryPermissionsPresent = true;
    private static boolean locationPermissionsPresent = true;
    /**
     * Rebuilt on every failing check, so the click handler always sends the latest missing set.
     */
    private static ArrayList<String> mandatorypermissionsRequest;
    /**
     * The activity's permission result callback receives this request code back.
     */
    private static final int ASK_MANDATORY_PERMISSION_RESULT_CODE = 1;

    /**
     * Below API 23 the result is always true. Otherwise it mirrors the location flag alone.
     */
    private static void updateMandatoryBoolean(){
        mandatoryPermissionsPresent = true;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            mandatoryPermissionsPresent = locationPermissionsPresent;
        }
    }

    public static void checkMandatoryPermissions(final Activity callingActivity) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            locationPermissionsPresent = (callingActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

            updateMandatoryBoolean();

            if (!mandatoryPermissionsPresent) {
                String m = callingActivity.getResources().getString(R.string.popup_mandatorypermission_message);
                mandatorypermissionsRequest = new ArrayList<>();
                if (!locationPermissionsPresent) {
                    // With a base message "Needed:" the text becomes "Needed:\n - Location".
                    m += "\n - Location";
                    mandatorypermissionsRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                Popup.showPopup(callingActivity, callingActivity.getString(R.string.popup_mandatorypermission_title), m, R.string.popup_change,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // requestPermissions takes a String array, so the list is copied
                                // element by element.
                                String[] mandatoryPermissionsArray = new String[mandatorypermissionsRequest.size()];
                                for (int i = 0; i < mandatorypermissionsRequest.size(); i++) {
                                    mandatoryPermissionsArray[i] = mandatorypermissionsRequest.get(i);
                                }
                                // The grant result arrives asynchronously and no flag is updated
                                // here, so a later check refreshes them.
                                callingActivity.requestPermissions(mandatoryPermissionsArray, ASK_MANDATORY_PERMISSION_RESULT_CODE);
                            }
                        }, R.string.popup_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog; the flags stay false.
                                dialog.dismiss();
                            }
                        }
                );
            }
        }
    }
}
