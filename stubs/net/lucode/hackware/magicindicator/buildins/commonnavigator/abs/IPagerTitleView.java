// Stand-in for MagicIndicator's IPagerTitleView: written from this project's callers.
// Implemented by a View.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected();

    void onDeselected();
}
