/*
 * Defines one step of an overlay guide as a Component. getView inflates the shared guide_view
 * layout and sets no image on it. The remaining getters return fixed anchor and fit codes plus
 * offsets converted from dp, which the caller uses to place the view.
 */
package com.lorvivik.mwzs.ui.game.detail.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.ui.witget.guide_view.Component;
import com.lorvivik.mwzs.utils.DensityUtils;

/**
 * ================================================
 * 引导页：下载
 * ================================================
 */
public class DownloadButtonGuide implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    // A null root means the layout's own layout_* attributes are not applied, so the caller must
    // size and place the view.
    return inflater.inflate(R.layout.guide_view, null);
  }

  @Override
  public int getYOffset() {
    return DensityUtils.dpToPx(SLApp.instance, 8f);
  }

  @Override
  public int getAnchor() {
    return 4;
  }

  @Override
  public int getFitPosition() {
    return 32;
  }

  @Override
  public int getXOffset() {
    int screenWidth = DensityUtils.getScreenWidth();
    // The screen width picks the horizontal shift: a width of 720 gives -55dp, and a width of 1080
    // gives -38dp.
    if (screenWidth < 900) {
      return -DensityUtils.dpToPx(SLApp.instance, 55f);
    } else {
      return -DensityUtils.dpToPx(SLApp.instance, 38f);
    }
  }

}
