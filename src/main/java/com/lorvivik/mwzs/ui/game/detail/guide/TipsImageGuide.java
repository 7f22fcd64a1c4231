/*
 * Defines the game-tips guide step as a Component. getView puts the guide_game_tips drawable into
 * the shared guide_view layout. The other getters return fixed anchor and fit codes, a zero
 * horizontal offset and a negative 5dp vertical offset.
 */
package com.lorvivik.mwzs.ui.game.detail.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.ui.witget.guide_view.Component;
import com.lorvivik.mwzs.utils.DensityUtils;

/**
 * ================================================
 * 引导页：游戏提示
 * ================================================
 */
public class TipsImageGuide implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    ImageView imageView = (ImageView) inflater.inflate(R.layout.guide_view, null);
    imageView.setImageResource(R.drawable.guide_game_tips);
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
    // This negates 5dp after converting it, where DownloadImageGuide converts -5dp directly.
    return -DensityUtils.dpToPx(SLApp.instance, 5f);
  }
}
