// Stand-in for the Umeng push SDK's vendor-channel click activity: hands its start intent to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}
