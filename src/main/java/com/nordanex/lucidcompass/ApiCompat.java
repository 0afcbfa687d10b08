/*
 * Thin static wrappers around the Context and Service overloads that take a receiver flag or a
 * foreground-service type. Callers invoke them only behind a Build.VERSION.SDK_INT check, which
 * keeps the newer-API calls in one place.
 */
package com.nordanex.lucidcompass;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.RequiresApi;

final class ApiCompat {
    private ApiCompat() {
    }

    /**
     * The wrapped method forwards the caller's flags unchanged, for example
     * Context.RECEIVER_NOT_EXPORTED.
     */
    @RequiresApi(api = 33)
    static Intent registerReceiver(MainActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    @RequiresApi(api = 33)
    static Intent registerReceiver(MainService service, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return service.registerReceiver(receiver, filter, flags);
    }

    @RequiresApi(api = 34)
    static void startForeground(MainService service, int id, Notification notification, int type) {
        service.startForeground(id, notification, type);
    }
}
