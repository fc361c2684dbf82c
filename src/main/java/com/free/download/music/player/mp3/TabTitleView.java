package com.free.download.music.player.mp3;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title of the home page's tab strip.
 */
public class TabTitleView extends SimplePagerTitleView {
    public TabTitleView(Context context) {
        super(context);
    }
}
