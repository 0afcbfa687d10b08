/*
 * Drives MainActivity under Robolectric without granting location permission, and checks the first
 * screen and the permission dialog that START raises. Each test builds a fresh activity. The
 * dialog is read through ShadowAlertDialog, and its buttons are clicked before the main looper is
 * idled so that their handlers run.
 */
package com.nordanex.lucidcompass;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithStartAndDirection() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.findViewById(R.id.activity_main));
        assertEquals("START", ((Button) activity.findViewById(R.id.button)).getText().toString());
        // On the first screen the button reads START and the Direction radio is already selected.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonDirection)).isChecked());
    }

    @Test
    public void startWithoutPermissionAsksForLocation() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        // No permission is granted in this class, so the click must stop at the dialog instead of
        // starting MainService.
        activity.findViewById(R.id.button).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadowPopup = shadowOf(popup);
        assertEquals(activity.getString(R.string.popup_mandatorypermission_title),
                ((TextView) shadowPopup.getCustomTitleView()).getText().toString());
        // The message lists each missing permission on its own line after a dash, and only
        // Location is missing here.
        assertEquals(activity.getString(R.string.popup_mandatorypermission_message) + "\n - Location",
                ((TextView) shadowPopup.getView()).getText().toString());
        assertEquals("Cancel", popup.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal and any click handlers queued on the main looper before the
        // checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(popup.isShowing());
        // Cancel leaves no permission request and no started service, and the button stays at
        // START.
        assertNull(shadow.getLastRequestedPermission());
        assertNull(shadow.getNextStartedService());
        assertEquals("START", ((Button) activity.findViewById(R.id.button)).getText().toString());

        // A second click raises the dialog again, so Cancel left no state that suppresses it.
        activity.findViewById(R.id.button).performClick();
        popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(popup.isShowing());
        // Change asks for fine location with request code 1, and this click alone still starts no
        // service.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertNull(shadow.getNextStartedService());
    }
}
