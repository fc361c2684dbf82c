/*
 * Checks that the full and flow numbers read back as 10 and 5 when unset or when the set text is
 * not a number, and that set text is trimmed before parsing, so " 7 " gives 7 and "\t0 " gives 0.
 */
package com.lanlevan;

import com.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class AppPreferencesTest extends Harness {

    @Test
    public void numbersFallBackToTheirDefaultsAndSetValuesAreTrimmed() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(10, preferences.getFull());
        assertEquals(5, preferences.getFlow());

        preferences.setFull(" 7 ");
        preferences.setFlow("\t0 ");
        assertEquals(7, preferences.getFull());
        assertEquals(0, preferences.getFlow());

        preferences.setFull("seven");
        preferences.setFlow("");
        assertEquals(10, preferences.getFull());
        assertEquals(5, preferences.getFlow());
    }
}
