package com.melrotro.android.vibyte;

import com.melrotro.android.vibyte.update2.UpdateBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rule the update checks rest on: when the server's version counts as newer than the installed one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    @Test
    public void aVersionIsNewerOnlyByItsFirstDifferingPartAndWithTheSameNumberOfParts() {
        UpdateBase rule = new UpdateBase(RuntimeEnvironment.getApplication()) {
        };
        assertTrue(rule.isNewerVersion("4.0.1", "4.0.0"));
        assertTrue(rule.isNewerVersion("1.10.0.0", "1.9.9.9"));          // numbers, not text
        assertTrue(rule.isNewerVersion("2.0.0.0", "1.9.9.9"));
        assertFalse(rule.isNewerVersion("1.2.0.9", "1.3.0.0"));          // an older earlier part decides
        assertFalse(rule.isNewerVersion("4.0.0", "4.0.0"));
        assertFalse(rule.isNewerVersion("4.0.1", "4.0.0.0"));            // other part counts: never newer
        assertFalse(rule.isNewerVersion("4.0.x", "4.0.0"));
        assertFalse(rule.isNewerVersion("4.0.1", null));                  // the band's version not read yet
        assertFalse(rule.isNewerVersion("", "4.0.0"));
    }
}
