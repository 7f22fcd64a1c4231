// Stand-in for the KJ game ad SDK's app downloader: logs the request, downloads nothing.
package com.bravonor.game.adsdk.Utils;

import android.content.Context;
import android.util.Log;

import com.bravonor.game.adsdk.bean.FileInfo;

public class download {
    public static void down(Context context, FileInfo fileInfo) {
        Log.i("download", "download requested: " + fileInfo);
    }
}
