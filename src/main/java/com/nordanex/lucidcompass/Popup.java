/*
 * Builds and shows an AlertDialog whose title and message are centered TextViews with text size
 * 20, replacing the stock title and message views. There is always a positive button, and a
 * negative one only when its listener is given. Two overloads resolve string resource ids and then
 * delegate, ending in the string version. The shortest overload shows a single OK button that just
 * dismisses. An exception from showing the dialog is logged rather than passed to the caller.
 */
package com.nordanex.lucidcompass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class Popup {
    public static void showPopup(final Context context, final String title, final String message,
                                 final int positiveButtonMessageId, final DialogInterface.OnClickListener positiveAction,
                                 final int negativeButtonMessageId, final DialogInterface.OnClickListener negativeAction) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        //bypass stock title look
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(20);

        //bypass stock message look
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        messageView.setTextSize(20);

        alertDialog.setCustomTitle(titleView);
        // Back or a touch outside closes the dialog without running either button listener.
        alertDialog.setCancelable(true);
        alertDialog.setView(messageView);
        alertDialog.setInverseBackgroundForced(true);

        alertDialog.setPositiveButton(context.getString(positiveButtonMessageId), positiveAction);
        // The one-button overload passes id 0 with a null listener, so id 0 is never looked up.
        if (negativeAction != null) {
            alertDialog.setNegativeButton(context.getString(negativeButtonMessageId), negativeAction);
        }

        final AlertDialog alert = alertDialog.create();

        try {
            // Showing can throw, for example when the context is an activity that is already
            // finishing.
            alert.show();
        } catch (Exception e) {
            Log.d("LUCID", e.getMessage());
        }
    }

    public static void showPopup(final Context context, final int title, final int message,
                                 final int positiveButtonMessageId, final DialogInterface.OnClickListener positiveAction,
                                 final int negativeButtonMessageId, final DialogInterface.OnClickListener negativeAction) {
        // Both ids are resolved here with getString before the string overload builds the dialog.
        showPopup(context, context.getString(title), context.getString(message), positiveButtonMessageId,
                positiveAction, negativeButtonMessageId, negativeAction);
    }

    public static void showPopup(final Context context, final int title, final int message) {
        showPopup(context, title, message, R.string.popup_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only action of the default OK button is closing the dialog.
                        dialog.dismiss();
                    }
                }, 0,
                null
        );
    }
}
