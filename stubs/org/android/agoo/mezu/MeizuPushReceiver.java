// Stand-in for the Meizu push channel receiver of the Umeng push SDK: receives and logs.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // In this stub the receiver only logs the action, while the push SDK's receiver passes
        // Meizu registration and messages on to its push service.
        Log.i("MeizuPushReceiver", "received " + intent.getAction());
    }
}
