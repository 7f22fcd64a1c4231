/*
 * Defines the featured-games guide step as a Component. getView loads the guide_good_game drawable
 * into the shared guide_view layout, which must have an ImageView root for the cast to succeed.
 * The other getters return fixed anchor and fit codes, and both offsets are negative.
 */
package com.lorvivik.mwzs.ui.home.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.ui.witget.guide_view.Component;
import com.lorvivik.mwzs.utils.DensityUtils;

/**
 * ================================================
 * 引导页：精品游戏
 * ================================================
 */
public class GoodGameGuide implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    ImageView imageView = (ImageView) inflater.inflate(R.layout.guide_view, null);
    imageView.setImageResource(R.drawable.guide_good_game);
    return imageView;
  }

  @Override
  public int getAnchor() {
    return 2;
  }

  @Override
  public int getFitPosition() {
    return 48;
  }

  @Override
  public int getXOffset() {
    // Shifts -16dp horizontally, paired with -4dp vertically, and both are converted for the
    // device density.
    return DensityUtils.dpToPx(SLApp.instance, -16f);
  }

  @Override
  public int getYOffset() {
    return DensityUtils.dpToPx(SLApp.instance, -4f);
  }
}
