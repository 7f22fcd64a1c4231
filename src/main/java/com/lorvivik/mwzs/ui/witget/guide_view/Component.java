/*
 * Defines a piece placed around the highlighted target; MaskView reads the anchor side, the
 * alignment along that side and the pixel offsets each time it lays out.
 */
package com.lorvivik.mwzs.ui.witget.guide_view;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 引导层上的一个部件：相对高亮目标的位置由 anchor、fitPosition 和偏移决定
 */
public interface Component {

    /** 部件在目标的左边 */
    int ANCHOR_LEFT = 1;
    /** 部件在目标的上方 */
    int ANCHOR_TOP = 2;
    /** 部件在目标的右边 */
    int ANCHOR_RIGHT = 3;
    /** 部件在目标的下方 */
    int ANCHOR_BOTTOM = 4;
    /** 部件覆盖在目标上 */
    int ANCHOR_OVER = 5;

    /** 与目标的起始边对齐 */
    int FIT_START = 16;
    /** 与目标居中对齐 */
    int FIT_CENTER = 32;
    /** 与目标的结束边对齐 */
    int FIT_END = 48;

    /**
     * Guide.show calls this once per show with the activity's inflater, and the view it returns
     * becomes a child of the mask.
     */
    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
