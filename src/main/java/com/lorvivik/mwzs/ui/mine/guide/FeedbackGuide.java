/*
 * Defines the feedback guide step as a Component. getView loads the guide_setting_feedback
 * drawable into the shared guide_view layout, whose root must be an ImageView for the cast. The
 * other getters return fixed anchor and fit codes, no horizontal shift and a -5dp vertical offset.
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
 * 引导页：意见反馈
 * ================================================
 */
public class FeedbackGuide implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    ImageView imageView = (ImageView) inflater.inflate(R.layout.guide_view, null);
    imageView.setImageResource(R.drawable.guide_setting_feedback);
    return imageView;
  }

  @Override
  public int getAnchor() {
    return 2;
  }

  @Override
  public int getFitPosition() {
    return 32;
  }

  @Override
  public int getXOffset() {
    return 0;
  }

  @Override
  public int getYOffset() {
    return DensityUtils.dpToPx(SLApp.instance, -5f);
  }

}
