package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    static Activity main() {
        SLApp.getAppCache().setAgreePrivacy(false);
        SLApp.getAppCache().setShowPermissionDialog(false);
        SLApp.getAppCache().setShowGuide(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppRun.next(AppRun.launch());
    }

    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String extra = v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                ? " adapter=" + ((RecyclerView) v).getAdapter().getClass().getName() + " n=" + ((RecyclerView) v).getAdapter().getItemCount() : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + extra);
        if (v instanceof ViewGroup && !(v instanceof RecyclerView && ind.length() > 40)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
        }
    }

    @Test
    public void probe() {
        Activity main = main();
        System.out.println("MAIN " + main);
        dump(main.getWindow().getDecorView(), "");
    }
}
