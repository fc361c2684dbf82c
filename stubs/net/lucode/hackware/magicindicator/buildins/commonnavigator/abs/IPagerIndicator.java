// Stand-in for MagicIndicator's IPagerIndicator: written from this project's callers.
// Implemented by a View laid over the whole title row.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {

    /** Marks the title view of the selected page (same coordinates as the indicator). */
    void onPageSelected(View selectedTitle);
}
