/*
 * Builds tab title strips for paged screens, mostly with MagicIndicator and in one case with
 * TabLayout custom views. Each setup method creates a CommonNavigator whose adapter sizes itself
 * from the title list, makes one styled title view per index, and may supply a line indicator. The
 * navigator is then attached to the MagicIndicator, and most variants bind it to a ViewPager so
 * that swipes move the indicator and title clicks switch the page. setupTitlesWithCallback has no
 * pager: its clicks go through selectWithCallback, which moves the navigator directly and reports
 * the index. setupDefaultTitles and setupStandardTitles are fixed presets of the scale and sized
 * variants.
 */
package com.lorvivik.mwzs.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.ui.witget.indicator.titles.MainRankTitleView;
import com.lorvivik.mwzs.ui.witget.indicator.titles.ScaleTransitionPagerTitleView;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

/**
 * MagicIndicator / TabLayout 标题配置助手类
 */
public class IndicatorHelper {
    
    /**
     * 功能：设置TabLayout标题
     */
    public static void bindTabTitles(Context context, TabLayout tabLayout, List<String> titles) {
        // The loop runs over the tabs the TabLayout already has, not over the list. Tabs must be
        // added before this call, titles must hold at least getTabCount() entries or get(i)
        // throws, and extra titles are ignored.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Inflating with the TabLayout as parent but attachToRoot false gives the view the
            // right layout params without adding it. The tab takes the view through setCustomView.
            View view = LayoutInflater.from(context).inflate(R.layout.item_tab, tabLayout, false);
            TextView tv = view.findViewById(R.id.textView);
            tv.setText(titles.get(i));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(view);
            }
        }
    }
    
    /**
     * 设置剪辑样式标题配置
     * 
     * @param context 上下文
     * @param indicator MagicIndicator实例
     * @param viewPager ViewPager实例
     * @param titles 标题列表
     */
    public static void setupClipTitles(Context context, MagicIndicator indicator, ViewPager viewPager, List<String> titles) {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list yields a count of 0, so getTitleView is never asked for an index and
                // titles.get is not reached.
                return titles == null ? 0 : titles.size();
            }
            
            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setText(titles.get(index));
                // Unselected text is common_blue. Where the selected block covers a title,
                // ClipPagerTitleView paints that clipped part in the clip color, so the selected
                // title reads white on blue.
                clipPagerTitleView.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
                clipPagerTitleView.setClipColor(Color.WHITE);
                // ClipPagerTitleView takes its text size in pixels, so 14dp is converted first.
                // The TextView-based titles in the other variants take sp instead.
                clipPagerTitleView.setTextSize(UIUtil.dip2px(context, 14));
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each listener captures its own index. The click only changes the page,
                        // and the navigator follows through the ViewPagerHelper binding made at
                        // the end of this method.
                        viewPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
            }
            
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line height is the full 34dp navigator height with 2dp corners, so the
                // indicator draws as a rounded block behind the selected title rather than as an
                // underline.
                float navigatorHeight = context.getResources().getDimension(R.dimen.dp_34);
                indicator.setRoundRadius(context.getResources().getDimension(R.dimen.dp_2));
                indicator.setLineHeight(navigatorHeight);
                indicator.setColors(ContextCompat.getColor(context, R.color.common_blue));
                return indicator;
            }
        });
        
        // Adjust mode spreads the titles evenly across the full width instead of laying them out
        // in a scrolling row.
        commonNavigator.setAdjustMode(true);
        indicator.setNavigator(commonNavigator);
        // The title container is read after setNavigator because the navigator builds its layout
        // when it is attached to the indicator.
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // SHOW_DIVIDER_MIDDLE draws the divider drawable only between titles, never before the
        // first or after the last.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerDrawable(context.getResources().getDrawable(R.drawable.shape_rank_divider));
        // Forwards the pager's scroll and selection events to the indicator, so the block slides
        // as pages are swiped.
        ViewPagerHelper.bind(indicator, viewPager);
    }
    
    /**
     * 设置缩放过渡样式标题配置
     * 
     * @param context 上下文
     * @param indicator MagicIndicator实例
     * @param viewPager ViewPager实例
     * @param titles 标题列表
     * @param textSize 指示器线宽（dp），为0时使用默认线宽
     */
    public static void setupScaleTitles(Context context, MagicIndicator indicator, ViewPager viewPager, List<String> titles, float textSize) {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }
            
            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.text_color_tab_nor));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.common_blue));
                // getDimension returns the sp_16 resource in pixels. px2sp converts it back
                // because setTextSize(float) reads its argument as sp, so the title ends up at the
                // resource's own size.
                simplePagerTitleView.setTextSize(DensityUtils.px2sp(context, context.getResources().getDimension(R.dimen.sp_16)));
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setOnClickListener(view -> selectPage(viewPager, index, view));
                return simplePagerTitleView;
            }
            
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY keeps the line at the fixed width set below, centred under the
                // title, instead of matching the title's width.
                linePagerIndicator.setLineHeight(DensityUtils.dp2px(2.5f));
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(DensityUtils.dp2px(16));
                // The width applied is decided here and overrides the 16dp set above. For example,
                // textSize 20 gives dip2px(context, 20), while 0 gives 14dp.
                if (textSize != 0) {
                    linePagerIndicator.setLineWidth(UIUtil.dip2px(context, textSize));
                } else {
                    linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 14));
                }
                linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.common_blue));
                // A 10dp radius is larger than the 2.5dp line height, so both ends are fully
                // rounded.
                linePagerIndicator.setRoundRadius(UIUtil.dip2px(context, 10));
                // The two line edges follow different interpolators during a scroll, so the line
                // stretches toward the next title and then contracts as it arrives.
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return linePagerIndicator;
            }
        });
        commonNavigator.setAdjustMode(true);
        // With skim-over off, titles passed over during a multi-page jump do not run their own
        // colour or scale transitions.
        commonNavigator.setSkimOver(false);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }
    
    /**
     * 标题点击选中回调接口
     */
    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }
    
    /**
     * 设置带回调的标题配置
     * 
     * @param context 上下文
     * @param indicator MagicIndicator实例
     * @param titles 标题列表
     * @param callback 选择回调
     */
    public static void setupTitlesWithCallback(Context context, MagicIndicator indicator, List<String> titles, OnTabSelectListener callback) {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }
            
            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context, 0.85f);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.text_color_tab_nor));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.common_blue));
                simplePagerTitleView.setTextSize(DensityUtils.px2sp(context, context.getResources().getDimension(R.dimen.sp_16)));
                simplePagerTitleView.setText(titles.get(index));
                // The local commonNavigator is captured so the listener can drive it directly,
                // since this variant has no ViewPager to follow.
                simplePagerTitleView.setOnClickListener(view -> selectWithCallback(commonNavigator, index, callback, view));
                return simplePagerTitleView;
            }
            
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(DensityUtils.dp2px(16));
                indicator.setLineHeight(DensityUtils.dp2px(2.5f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(ContextCompat.getColor(context, R.color.common_blue));
                indicator.setRoundRadius(UIUtil.dip2px(context, 10));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }
        });
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSkimOver(false);
        // No ViewPagerHelper.bind here, so the indicator moves only when a title is clicked. The
        // caller switches its content inside onTabSelected.
        indicator.setNavigator(commonNavigator);
    }
    
    /**
     * Used by setupTitlesWithCallback, where no pager exists to move the indicator.
     */
    private static void selectWithCallback(CommonNavigator navigator, int index, OnTabSelectListener callback, View view) {
        // 选中该页并将指示器移动到该位置
        navigator.a(index);
        // An offset of 0 places the indicator fully on the chosen index with no partial slide.
        // This runs before the callback, so the strip is already updated when the listener is
        // called.
        navigator.onPageScrolled(index, 0, 0);
        // A null callback is allowed: the selection still moves, and only the notification is
        // skipped.
        if (callback != null) {
            callback.onTabSelected(index);
        }
    }
    
    /**
     * 设置用于主页排行榜的标题配置
     * 
     * @param context 上下文
     * @param indicator MagicIndicator实例
     * @param viewPager ViewPager实例
     * @param titles 标题列表
     */
    public static void setupMainRankTitles(Context context, MagicIndicator indicator, ViewPager viewPager, List<String> titles) {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator line, so selection shows only through the
                // title colours and scale.
                return null;
            }
            
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }
            
            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                MainRankTitleView simplePagerTitleView = new MainRankTitleView(context, 0.80f);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.text_color_tab_nor));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.text_color_main));
                // As a TextView-based title, 20f is read as 20sp. Unlike the other variants, this
                // size is fixed rather than taken from a resource.
                simplePagerTitleView.setTextSize(20f);
                simplePagerTitleView.setPadding(UIUtil.dip2px(context, 7f), 0, UIUtil.dip2px(context, 7f), 0);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setOnClickListener(view -> selectPage(viewPager, index, view));
                return simplePagerTitleView;
            }
        });
        
        commonNavigator.setSkimOver(false);
        // With adjust mode off, titles keep their natural width plus 7dp on each side, and the
        // strip scrolls horizontally when they do not fit.
        commonNavigator.setAdjustMode(false);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }
    
    /**
     * 设置带尺寸的标题配置
     * 
     * @param context 上下文
     * @param indicator MagicIndicator实例
     * @param viewPager ViewPager实例
     * @param titles 标题列表
     * @param textSize 文字大小
     * @param padding 内边距
     * @param scale 缩放比例
     */
    public static void setupSizedTitles(Context context, MagicIndicator indicator, ViewPager viewPager, List<String> titles,
                                        int textSize, int padding, float scale) {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(DensityUtils.dp2px(16));
                indicator.setLineHeight(DensityUtils.dp2px(2.5f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(ContextCompat.getColor(context, R.color.common_blue));
                indicator.setRoundRadius(UIUtil.dip2px(context, 10));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }
            
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }
            
            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context, scale);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.text_color_tab_nor));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.common_blue));
                // The int textSize is read as sp, and padding is converted from dp for each side.
                // For example, the standard preset gives 16sp text with 14dp left and right
                // padding and a scale of 0.95f.
                simplePagerTitleView.setTextSize(textSize);
                simplePagerTitleView.setPadding(UIUtil.dip2px(context, padding), 0, UIUtil.dip2px(context, padding), 0);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setOnClickListener(view -> selectPage(viewPager, index, view));
                return simplePagerTitleView;
            }
        });
        commonNavigator.setSkimOver(false);
        commonNavigator.setAdjustMode(false);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }
    
    /**
     * 设置默认标题配置
     * 
     * @param context 上下文
     * @param indicator MagicIndicator实例
     * @param viewPager ViewPager实例
     * @param titles 标题列表
     */
    public static void setupDefaultTitles(Context context, MagicIndicator indicator, ViewPager viewPager, List<String> titles) {
        // Passing 0 selects the 14dp default indicator width in setupScaleTitles.
        setupScaleTitles(context, indicator, viewPager, titles, 0f);
    }
    
    /**
     * 切换ViewPager到选中页面
     */
    private static void selectPage(ViewPager pager, int index, View view) {
        // Only the pager is changed here; the bound indicator follows the page change.
        pager.setCurrentItem(index);
    }
    
    /**
     * 设置标准标题配置
     * 
     * @param context 上下文
     * @param indicator MagicIndicator实例
     * @param viewPager ViewPager实例
     * @param titles 标题列表
     */
    public static void setupStandardTitles(Context context, MagicIndicator indicator, ViewPager viewPager, List<String> titles) {
        // Fixed preset: 16sp text, 14dp horizontal padding and a scale of 0.95f, on the
        // non-adjusting scrollable strip.
        setupSizedTitles(context, indicator, viewPager, titles, 16, 14, 0.95f);
    }
    
    /**
     * 设置带角标的标题配置（第二个标题右上角显示礼包图标）
     * 
     * @param context 上下文
     * @param indicator MagicIndicator实例
     * @param viewPager ViewPager实例
     * @param titles 标题列表
     * @param shouldShowBadge 是否显示角标
     */
    public static void setupBadgeTitles(Context context, MagicIndicator indicator, ViewPager viewPager, List<String> titles, boolean shouldShowBadge) {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(DensityUtils.dp2px(16));
                indicator.setLineHeight(DensityUtils.dp2px(2.5f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(ContextCompat.getColor(context, R.color.common_blue));
                indicator.setRoundRadius(UIUtil.dip2px(context, 10));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }
            
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }
            
            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.text_color_tab_nor));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.common_blue));
                colorTransitionPagerTitleView.setTextSize(DensityUtils.px2sp(context, context.getResources().getDimension(R.dimen.sp_16)));
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setOnClickListener(view -> selectPage(viewPager, index, view));
                
                // 角标
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                badgePagerTitleView.setInnerPagerTitleView(colorTransitionPagerTitleView);
                ImageView badgeImageView = new ImageView(context);
                
                if (shouldShowBadge) {
                    if (index == 1) {
                        badgeImageView.setImageResource(R.drawable.ic_label_game_detail_gift);
                        // The image is padded by 10dp on the right and 20dp at the bottom, which
                        // shifts the visible icon up and left within the badge's bounds.
                        badgeImageView.setPadding(0, 0, UIUtil.dip2px(context, 10), UIUtil.dip2px(context, 20));
                        badgePagerTitleView.setBadgeView(badgeImageView);
                        // X is anchored 4dp past the right edge of the title text. Y is anchored
                        // 4dp above the text's top edge, because the offset is negative.
                        badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, UIUtil.dip2px(context, 4)));
                        badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -UIUtil.dip2px(context, 4)));
                    }
                }
                // don't cancel badge when tab selected
                badgePagerTitleView.setAutoCancelBadge(false);
                return badgePagerTitleView;
            }
        });
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSkimOver(false);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }
}
