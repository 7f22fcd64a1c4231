/*
 * Defines the list-style switch guide step as a Component. getView loads the
 * guide_change_list_style drawable into the shared guide_view layout, which must have an ImageView
 * root. The other getters return fixed anchor and fit codes, a -16dp horizontal offset and a +4dp
 * vertical offset.
 */
package com.lorvivik.mwzs.ui.home.mod.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.ui.witget.guide_view.Component;
import com.lorvivik.mwzs.utils.DensityUtils;

/**
 * ================================================
 * 引导页：切换列表样式
 * ================================================
 */
public class ChangeListStyleGuide implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    ImageView imageView = (ImageView) inflater.inflate(R.layout.guide_view, null);
    imageView.setImageResource(R.drawable.guide_change_list_style);
    return imageView;
  }

  @Override
  public int getAnchor() {
    return 4;
  }

  @Override
  public int getFitPosition() {
    return 48;
  }

  @Override
  public int getXOffset() {
    return DensityUtils.dpToPx(SLApp.instance, -16f);

  }

  @Override
  public int getYOffset() {
    return DensityUtils.dpToPx(SLApp.instance, 4f);
  }
}
