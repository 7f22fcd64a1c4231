/*
 * Guide component that shows the speed-test share hint image. It is anchored to the bottom of its
 * target and aligned to the end, and sits 5 dp lower.
 */
package com.lorvivik.mwzs.ui.user.test5g;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.ui.witget.guide_view.Component;
import com.lorvivik.mwzs.utils.DensityUtils;

/**
 * ================================================
 * 引导页：测速结果分享
 * ================================================
 */
public class ShareGuideComponent implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    // The layout's root must be an ImageView for this cast. It is inflated without a parent
    // because the guide view attaches it itself.
    ImageView imageView = (ImageView) inflater.inflate(R.layout.guide_view, null);
    imageView.setImageResource(R.drawable.guide_speed_test_share);
    return imageView;
  }

  @Override
  public int getAnchor() {
    return ANCHOR_BOTTOM;
  }

  @Override
  public int getFitPosition() {
    return FIT_END;
  }

  @Override
  public int getXOffset() {
    return 0;
  }

  @Override
  public int getYOffset() {
    // 5 dp is converted to pixels with the application context, so the offset scales with screen
    // density.
    return DensityUtils.dpToPx(SLApp.instance, 5f);
  }
}
