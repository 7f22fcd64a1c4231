/*
 * Defines the settings guide step as a Component. getView loads the guide_mine_setting drawable
 * into the shared guide_view layout, whose root must be an ImageView. The other getters return
 * fixed anchor and fit codes and positive 5dp offsets on both axes.
 */
package com.lorvivik.mwzs.ui.mine.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.ui.witget.guide_view.Component;
import com.lorvivik.mwzs.utils.DensityUtils;

/**
 * ================================================
 * 引导页：设置
 * ================================================
 */
public class MineSettingGuide implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    ImageView imageView = (ImageView) inflater.inflate(R.layout.guide_view, null);
    imageView.setImageResource(R.drawable.guide_mine_setting);
    return imageView;
  }

  @Override
  public int getAnchor() {
    return 4;
  }

  @Override
  public int getFitPosition() {
    return 16;
  }

  @Override
  public int getXOffset() {
    // Unlike the other guides here, both offsets are positive at 5dp.
    return DensityUtils.dpToPx(SLApp.instance, 5f);
  }

  @Override
  public int getYOffset() {
    return DensityUtils.dpToPx(SLApp.instance, 5f);
  }
}
