package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorvivik.mwzs.ui.game.detail.gift.GiftDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: the detail's gifts tab lists the game's gifts and opens one. */
@RunWith(RobolectricTestRunner.class)
public class GiftQuTest {

    @Test
    public void giftsTabListsGiftsAndOpensDetail() {
        Activity detail = DetailTest.detailFromHomeRow();
        ((ViewPager) detail.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppRun.settle();
        RecyclerView gifts = DetailTest.list(((ViewPager) detail.findViewById(R.id.view_pager)).getChildAt(1));
        String giftName = ((TextView) gifts.getChildAt(1).findViewById(R.id.tv_name)).getText().toString();
        gifts.getChildAt(1).performClick();
        AppRun.settle();
        Activity gift = AppRun.next(detail);
        assertEquals(GiftDetailActivity.class, gift.getClass());
        assertTrue(AppRun.texts(gift.getWindow().getDecorView()).contains(giftName));
    }
}
