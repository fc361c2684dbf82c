// Stand-in for the player screen's ad manager: no ads in this build, so it does nothing.
package com.lanlevan.ads;

import android.app.Activity;

public class AdManager {

    public AdManager(Activity activity) {
    }
}
