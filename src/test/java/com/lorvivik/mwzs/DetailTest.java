package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity;
import com.lorvivik.mwzs.ui.game.detail.info.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: the game detail reached from a row of the home list. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** A later run into main, the home's second tab, then a tap on its first game row. */
    static Activity detailFromHomeRow() {
        SLApp.getAppCache().setAgreePrivacy(false);
        SLApp.getAppCache().setShowPermissionDialog(false);
        SLApp.getAppCache().setShowGuide(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = AppRun.next(AppRun.launch());
        ((ViewGroup) main.findViewById(R.id.ll_home_tabs)).getChildAt(1).performClick();
        AppRun.settle();
        RecyclerView list = list(main.getWindow().getDecorView());
        list.getChildAt(0).performClick();
        AppRun.settle();
        return AppRun.next(main);
    }

    /** The first shown list with rows under v. */
    static RecyclerView list(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getChildCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void rowOpensDetailWithInfoScreenshotsAndPreview() {
        Activity detail = detailFromHomeRow();
        assertEquals(GameDetailActivity.class, detail.getClass());
        String name = ((TextView) detail.findViewById(R.id.tv_name)).getText().toString();
        assertTrue(name, AppRun.texts(detail.getWindow().getDecorView()).contains(name + " 的详细介绍。"));
        RecyclerView shots = detail.findViewById(R.id.rv_jt);
        assertEquals(3, shots.getAdapter().getItemCount());
        shots.getChildAt(0).performClick();
        AppRun.settle();
        Activity preview = AppRun.next(detail);
        assertEquals(ImagePreviewActivity.class, preview.getClass());
        assertEquals("1/3", ((TextView) preview.findViewById(R.id.tv_pager)).getText().toString());
    }
}
