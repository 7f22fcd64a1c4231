/*
 * Shows an image ad in a dialog and reports its outcome to two listeners. The constructor first
 * builds the views in code (XmlView), then starts the Glide image load (initView), then wires the
 * close and image clicks. Glide calls back into this class: a failure goes to linstener.onFailed
 * and adStateListener.error, and a success marks interstitialAdState ready. A click on the image
 * either starts an app download or opens the click URL in AppActivity. Any dismiss also fires
 * linstener.onAdDismiss.
 */
package com.bravonor.game.adsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bravonor.game.adsdk.Interface.AdState;
import com.bravonor.game.adsdk.Interface.AdStateListener;
import com.bravonor.game.adsdk.Interface.KjInterstitialADListener;
import com.bravonor.game.adsdk.Interface.ModelState;
import com.bravonor.game.adsdk.R;
import com.bravonor.game.adsdk.Utils.download;
import com.bravonor.game.adsdk.activity.AppActivity;
import com.bravonor.game.adsdk.bean.AdResponse;
import com.bravonor.game.adsdk.bean.FileInfo;
import com.bravonor.game.adsdk.global.GlobalConstants;

/**
 * Implements Glide's RequestListener itself, so the image request in initView reports back through
 * onLoadFailed and onResourceReady below.
 */
public class interstitial extends Dialog implements RequestListener {
    private ImageView iv_interstitial, iv_screen_close;
    private RelativeLayout layout_AD;
    private AdResponse adResponse;
    private Activity context;
    private KjInterstitialADListener linstener;
    private AdState interstitialAdState;
    private AdStateListener adStateListener;
    private String spareType, adZoneId, uuID;
    /**
     * Passed unchanged as the last argument of every adStateListener.error call in this class.
     */
    private int errorTime;
    private adView adView;

    public interstitial(Activity context, KjInterstitialADListener linstener, AdState interstitialAdState, AdStateListener adStateListener, String spareType, String adZoneId, String uuID, AdResponse adResponse, int errorTime) {
        super(context);
        this.context = context;
        this.linstener = linstener;
        this.interstitialAdState = interstitialAdState;
        this.adStateListener = adStateListener;
        this.spareType = spareType;
        this.adZoneId = adZoneId;
        this.uuID = uuID;
        this.adResponse = adResponse;
        this.errorTime = errorTime;
        // XmlView must run before initView, because initView loads into iv_interstitial, which
        // XmlView creates; the click listeners below also need both ImageViews to exist.
        XmlView();
        initView();
        iv_screen_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is overridden below, so closing here also fires linstener.onAdDismiss.
                dismiss();
            }
        });
        iv_interstitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.onAdClick();
                // The click is reported to both listeners before any navigation; the source "kj"
                // and slot "inScreen" are fixed strings.
                adStateListener.click("kj", "", "inScreen");
                // Only the exact string "1" takes the download path; any other value, including
                // null, falls to the else branch without throwing, because equals is called on the
                // literal.
                if ("1".equals(adResponse.isDownApp())) {
                    // Both long fields of FileInfo start at 0L.
                    FileInfo fileInfo = new FileInfo(adResponse.getAdId(), adResponse.getClickUrl(), adResponse.getAppName(), 0L, 0L, adResponse.getTargetPack());
                    //开启下载
                    download.down(context, fileInfo);
                } else {
                    Intent intent = new Intent(context, AppActivity.class);
                    intent.putExtra("bravonor_adUrl", adResponse.getClickUrl());
                    intent.putExtra("bravonor_adTitle", adResponse.getTitle());
                    context.startActivity(intent);
                }
            }
        });

    }

    /**
     * Shows the dialog, then sets its window to full width with content height, no dim, no
     * background drawable, and no cancel on outside touch.
     */
    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0f;
        setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawable(null);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * The close icon is added after the image, so RelativeLayout draws it on top, pinned to the
     * right edge; the image is GlobalConstants.Width wide and its height follows the picture
     * through adjustViewBounds.
     */
    private void XmlView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout_AD = new RelativeLayout(context);
        iv_screen_close = new ImageView(context);
        iv_screen_close.setImageDrawable(context.getResources().getDrawable(R.drawable.bravonor_sdk_close));
        iv_screen_close.setLayoutParams(layoutParams);
        iv_interstitial = new ImageView(context);
        iv_interstitial.setAdjustViewBounds(true);
        iv_interstitial.setLayoutParams(new RelativeLayout.LayoutParams(GlobalConstants.Width, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (iv_interstitial.getParent() != null) {
            ((ViewGroup) iv_interstitial.getParent()).removeAllViews();
        }
        if (iv_screen_close.getParent() != null) {
            ((ViewGroup) iv_screen_close.getParent()).removeAllViews();
        }
        layout_AD.addView(iv_interstitial);
        layout_AD.addView(iv_screen_close);
        setContentView(layout_AD);
    }

    /**
     * 加载图片
     */
    private void initView() {
        // Glide.with throws for a destroyed Activity, so the load is skipped then; no listener
        // callback fires, so neither ready nor failure is reported.
        if (!context.isDestroyed()) {
            // Caches the decoded resource on disk and scales the picture to fit inside
            // GlobalConstants.Width by GlobalConstants.Height.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .fitCenter()
                    .override(GlobalConstants.Width, GlobalConstants.Height);
            Glide.with(context)
                    .load(adResponse.getPicUrl())
                    .apply(options)
                    .listener(this)
                    .into(iv_interstitial);
        }
    }

    /**
     * Notifies after the dialog has closed; this runs for the close button and for any other
     * dismiss call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        linstener.onAdDismiss();
    }

    /**
     * Uses the exception message when there is one, else the fixed code "bravonor_AD_ERROR".
     * Returning false lets Glide go on with its own failure handling on the target.
     */
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        if (e != null) {
            linstener.onFailed(e.getMessage());
            adStateListener.error("kj", e.getMessage(), spareType, "", "", errorTime);
        } else {
            linstener.onFailed("bravonor_AD_ERROR");
            adStateListener.error("kj", "bravonor_AD_ERROR", spareType, "", "", errorTime);
        }
        return false;
    }

    /**
     * Returning false lets Glide still set the image into iv_interstitial; the ready signal is
     * sent just before that happens.
     */
    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        interstitialAdState.isReady();
        return false;
    }

    /**
     * Page-based callbacks that mirror the Glide ones: pageFinished marks the ad ready, and
     * pageError forwards the message, with the image URL as the fifth argument of error.
     */
    private ModelState modelState = new ModelState() {

        @Override
        public void pageFinished() {
            interstitialAdState.isReady();
        }

        @Override
        public void pageError(String errorMsg, String imgUrl) {
            linstener.onFailed(errorMsg);
            adStateListener.error("kj", errorMsg, spareType, "", imgUrl, errorTime);
        }
    };
}
