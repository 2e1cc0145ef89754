/*
 * Checks that TabPosition.fromLabel maps each accepted label to its constant regardless of letter
 * case, and throws ConfigException for an unknown label.
 */
package com.lorlevex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lorlevex.ConfigException;
import com.lorlevex.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SdkTestRunner.class)
public class TabPositionTest {

    @Test
    public void fromLabelReadsEachLabelIgnoringCaseAndRejectsOthers() {
        assertEquals(TabPosition.DEFAULT, TabPosition.fromLabel("DEFAULT"));
        assertEquals(TabPosition.RIGHT, TabPosition.fromLabel("lmtab_right"));
        assertEquals(TabPosition.LEFT, TabPosition.fromLabel("LMTab_left"));
        assertEquals(TabPosition.TOP, TabPosition.fromLabel("LMTAB_TOP"));
        assertEquals(TabPosition.BOTTOM, TabPosition.fromLabel("LMTab_Bottom"));
        assertEquals(TabPosition.ROTATING, TabPosition.fromLabel("Rotating"));
        // An unknown label fails with the SDK's ConfigException rather than returning null or a
        // default.
        assertThrows(ConfigException.class, () -> TabPosition.fromLabel("sideways"));
    }
}
