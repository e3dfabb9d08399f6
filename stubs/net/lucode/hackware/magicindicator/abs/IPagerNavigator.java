/*
 * Stand-in for MagicIndicator 1.x (net.lucode.hackware, not served by any registry): what a
 * MagicIndicator forwards the pager's events to.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called when set on a MagicIndicator; builds the views. */
    void onAttachToMagicIndicator();

    void notifyDataSetChanged();
}
