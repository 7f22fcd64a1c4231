// Stand-in for PictureSelector's PictureSelectionModel (com.luck.picture.lib): the picker options chain.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** Options for one pick; forResult starts PictureSelectorActivity with them. */
public class PictureSelectionModel {
    /** The options of the pick in progress (the engine cannot travel in an Intent). */
    static PictureSelectionModel current;

    private final PictureSelector selector;
    final int mimeType;
    ImageEngine imageEngine;
    int themeId;
    int spanCount = 4;
    int selectionMode = 2;
    boolean compress;
    int maxSelectNum = 9;
    int minimumCompressSizeKb = 100;
    boolean camera;
    final List<LocalMedia> selected = new ArrayList<>();

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        this.themeId = themeStyleId;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
        return this;
    }

    /** PictureConfig.SINGLE or MULTIPLE. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = Math.max(1, maxSelectNum);
        return this;
    }

    /** Files at or below this size (KB) are returned as they are. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        this.minimumCompressSizeKb = kb;
        return this;
    }

    /** Accepted; this picker has no camera tile. */
    public PictureSelectionModel isCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    /** Files shown as already chosen. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> media) {
        selected.clear();
        if (media != null) selected.addAll(media);
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null) return;
        current = this;
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        Fragment fragment = selector.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
