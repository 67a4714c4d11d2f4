/*
 * Checks that merge takes over only the settings the other Settings2 has set, replacing ours for
 * the same id, and that a getter whose setting is unset falls back to a fixed default.
 */
package http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Settings2Test {
    @Test
    public void mergeTakesOnlyTheOtherSetValuesAndGettersFallBackWhenUnset() {
        Settings2 mine = new Settings2().setValue(1, 4096).setValue(7, 1000);
        assertEquals(0x4000, mine.getMaxFrameSize());
        Settings2 peer = new Settings2().setValue(5, 32768).setValue(7, 2000).setValue(12, 9);
        mine.merge(peer);
        assertEquals(4096, mine.getHeaderTableSize());
        assertEquals(2000, mine.getInitialWindowSize());
        assertEquals(32768, mine.getMaxFrameSize());
        // Ids 1, 5 and 7 are set after the merge, so a count of 3 means the peer's id 12 is not
        // kept.
        assertEquals(3, mine.size());
        assertFalse(mine.isSet(4));
        assertTrue(mine.isSet(5));
        assertEquals(65535, new Settings2().getInitialWindowSize());
    }
}
