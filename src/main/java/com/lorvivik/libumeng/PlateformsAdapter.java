/*
 * Binds each ShareItem to a row whose TextView shows the item's label with its icon drawn above
 * the text. The icon size is computed once in the constructor from 42dp and the screen density.
 * Each bind then loads the drawable resource, sets its bounds to that size and places it as the
 * top compound drawable.
 */
package com.lorvivik.libumeng;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.lorvivik.libumeng.base.BaseRecyclerViewAdapter;
import com.lorvivik.libumeng.base.BaseViewHolder;

import java.util.List;

/**
 * @Description: 分享到平台RecyclerView的适配器
 */
public class PlateformsAdapter extends BaseRecyclerViewAdapter<ShareItem> {

    private List<ShareItem> platforms;
    private float iconWidth, iconHeight;

    public PlateformsAdapter(Context context, List<ShareItem> datas, int layoutResId) {
        super(context, datas, layoutResId);
        iconWidth = dpToPx(context, 42);
        iconHeight = dpToPx(context, 42);
    }

    /**
     * A resource id of zero or less returns null, so an item without an icon shows its label
     * alone.
     */
    private Drawable loadIcon(int resid, float w, float h) {
        if (resid > 0) {
            Resources res = context.getResources();
            Drawable drawable = res.getDrawable(resid);
            return scaleDrawable(drawable, w, h);
        }
        return null;
    }

    private Drawable scaleDrawable(Drawable drawable, float w, float h) {
        if (drawable != null) {
            w = w >= 0 ? w : drawable.getMinimumWidth();
            h = h >= 0 ? h : drawable.getMinimumHeight();
            drawable.setBounds(0, 0, (int) w, (int) h);
        }
        return drawable;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 42dp gives 115.5 + 0.5, which truncates to
     * 116.
     */
    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, ShareItem item, int position) {
        TextView tvPlatform = (TextView) holder.findView(R.id.tvPlatform);
        tvPlatform.setText(item.getLabel());
        tvPlatform.setCompoundDrawables(null, loadIcon(item.getIconRes(), iconWidth, iconHeight), null, null);
    }
}
