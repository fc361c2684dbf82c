// Stand-in for the lock-screen ad module: no ads in this build; only AdLoader is used, and it
// loads nothing.
package util.lockscreen;

import android.app.Activity;
import android.view.ViewGroup;

public class SpeedChargingActivity {

    public static class AdLoader {

        public static String placementId;

        public static void loadAd(Activity activity, ViewGroup container, boolean a, boolean b,
                String placementId) {
        }
    }
}
