// Stand-in for MagicIndicator's IPagerNavigator (net.lucode.hackware.magicindicator): what a MagicIndicator hosts.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    /** Rebuilds the titles and the indicator from the adapter. */
    void notifyDataSetChanged();

    /** The name one caller (TagManagerActivity) uses for notifyDataSetChanged(). */
    default void c() {
        notifyDataSetChanged();
    }
}
