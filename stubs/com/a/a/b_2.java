// Stand-in for a third-party library init the app runs at start (SLApp.initThirdParty): logs only.
package com.a.a;

import android.content.Context;
import android.util.Log;

public class b_2 {
    public static void a(Context context) {
        Log.i("b_2", "third-party init for " + context.getPackageName());
    }
}
