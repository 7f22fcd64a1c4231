/*
 * Bottom-anchored dialog that lists the share platforms in one horizontal row and starts a share
 * when one is tapped. newInstance stores the ShareParams and a flag in the arguments. onCreate
 * reads the params back, onCreateView uses the flag to show or hide the rocket image and both
 * subtitles, and onStart pins the window to the bottom at full width. A platform tap hands that
 * item, the params and the listener to UMengHelper.share2 and then dismisses; cancel and the
 * rocket only dismiss.
 */
package com.lorvivik.libumeng;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvivik.libumeng.base.BaseRecyclerViewAdapter;
import com.umeng.socialize.UMShareListener;

/**
 * @Description: 分享平台列表弹窗
 */
public class SharePlatformsFragment extends DialogFragment {

    public static final String KEY_SHARE_INFO = "key_share_info";
    public static final String KEY_IS_SHOW_ROCKET = "key_is_show_rocket";
    private static final String SAVED_DIALOG_STATE_KEY = "android:savedDialogState";
    private ShareParams shareInfo;// 分享的内容 id，imgUrl, content
    private boolean showRocket;
    private UMShareListener shareListener;

    /**
     * Runs on attach, so a host that implements UMShareListener replaces a listener given earlier
     * through setShareListener. Otherwise the field keeps that listener or stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UMShareListener) {
            shareListener = (UMShareListener) context;
        }
    }

    /**
     * Passing the values as arguments lets them come back when the fragment is recreated;
     * ShareParams can be stored because it implements Serializable.
     */
    public static SharePlatformsFragment newInstance(ShareParams shareInfo, boolean showRocket) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_SHOW_ROCKET, showRocket);
        args.putSerializable(KEY_SHARE_INFO, shareInfo);
        SharePlatformsFragment fragment = new SharePlatformsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from showing is printed and dropped, so the caller never sees it and the
        // dialog simply does not appear.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 底部显示
     * 宽度占满
     */
    @Override
    public void onStart() {
        super.onStart();

        // 获得参数
        if (getArguments() != null) {
            shareInfo = (ShareParams) getArguments().getSerializable(KEY_SHARE_INFO);
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            //set layout params
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            //设置背景色透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获得参数
        if (getArguments() != null) {
            shareInfo = (ShareParams) getArguments().getSerializable(KEY_SHARE_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        if (getArguments() != null) {
            // The flag defaults to false when no arguments were given, which hides the rocket and
            // both subtitles.
            showRocket = getArguments().getBoolean(KEY_IS_SHOW_ROCKET);
        }
        Log.e("mShowRocket", "mShowRocket:" + showRocket);
        ImageView ivRocket = v.findViewById(R.id.iv_rocket);
        // 根据参数决定是否展示小火箭
        ivRocket.setVisibility(showRocket ? View.VISIBLE : View.GONE);
        ivRocket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the dialog close even after the host has saved its
                // state, but that dismissal is not restored later.
                dismissAllowingStateLoss();
            }
        });
        TextView tv_sub_title = v.findViewById(R.id.tv_sub_title);
        TextView tv_sub_title2 = v.findViewById(R.id.tv_sub_title2);

        // 展示小火箭时才显示副标题
        if (showRocket) {
            tv_sub_title.setVisibility(View.VISIBLE);
            tv_sub_title2.setVisibility(View.VISIBLE);
        } else {
            tv_sub_title.setVisibility(View.GONE);
            tv_sub_title2.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        v.findViewById(R.id.tv_cancel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // The adapter is built from one call to UMengHelper.getSharePlatforms(), and the click
        // handler calls it again and indexes it by position. Both calls must therefore return the
        // platforms in the same order.
        PlateformsAdapter plateformsAdapter = new PlateformsAdapter(getActivity(), UMengHelper.getSharePlatforms(), R.layout.grid_item_share_platform);
        recyclerView.setAdapter(plateformsAdapter);

        // 选择分享平台
        plateformsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 拉起微信、QQ 等平台分享
                if (shareInfo != null) {
                    UMengHelper.share2(getActivity(), (ShareItem) UMengHelper.getSharePlatforms().get(position), shareInfo, shareListener);
                }
                dismissAllowingStateLoss();
            }
        });

        // 设置样式
        getDialog().setCanceledOnTouchOutside(true);// 点击空白处消失
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_style;
        }
        return v;
    }

    /**
     * A subclass can override this to inflate another layout. That layout must still contain every
     * view id looked up in onCreateView, because those views are used without null checks.
     */
    protected int getLayoutId() {
        return R.layout.fragment_share_platforms;
    }

    public void setShareListener(UMShareListener listener) {
        this.shareListener = listener;
    }
}
