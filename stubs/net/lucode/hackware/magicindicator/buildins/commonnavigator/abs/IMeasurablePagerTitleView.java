// Stand-in for MagicIndicator's IMeasurablePagerTitleView (net.lucode.hackware.magicindicator): a title that knows its text bounds.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** Content bounds are in the title view's own coordinates. */
public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
