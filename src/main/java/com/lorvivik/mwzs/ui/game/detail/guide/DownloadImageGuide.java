/*
 * Defines the game-download guide step as a Component. getView puts the guide_game_download
 * drawable into the shared guide_view layout. The other getters return fixed anchor and fit codes,
 * no horizontal offset and a -5dp vertical offset.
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
 * 引导页：游戏下载
 * ================================================
 */
public class DownloadImageGuide implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    // The cast needs the root of guide_view to be an ImageView; any other root throws
    // ClassCastException.
    ImageView imageView = (ImageView) inflater.inflate(R.layout.guide_view, null);
    imageView.setImageResource(R.drawable.guide_game_download);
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
