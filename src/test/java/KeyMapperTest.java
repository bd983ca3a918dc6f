/*
 * Checks how KeyMapper turns raw key codes into the codes the game uses: with no scheme flag set,
 * with each of the three static soft-key scheme flags switched on in turn, and through
 * normalizeKeyCode, which folds the steering digits onto navigation codes. Each test switches on
 * at most one flag, and the @After hook clears all three because they are static and would
 * otherwise leak into the next test.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class KeyMapperTest {

    /**
     * mapKeyCode is expected to return this value for a code the active scheme does not map.
     */
    static final int NONE = Integer.MIN_VALUE;

    @After
    public void defaultScheme() {
        KeyMapper.softKeyCodesA = false;
        KeyMapper.softKeyCodesB = false;
        KeyMapper.softKeyCodesC = false;
    }

    /**
     * Each pair is {raw code, expected code}; the raw code is put into the failure message so that
     * the failing row can be found.
     */
    static void assertMaps(int[][] pairs) {
        for (int[] p : pairs) {
            assertEquals("key " + p[0], p[1], KeyMapper.mapKeyCode(p[0]));
        }
    }

    @Test
    public void defaultSchemePassesKeypadAndNavigationCodes() {
        for (int k = Canvas.KEY_NUM0; k <= Canvas.KEY_NUM9; k++) {
            assertEquals(k, KeyMapper.mapKeyCode(k));
        }
        assertMaps(new int[][] { { Canvas.KEY_STAR, Canvas.KEY_STAR }, { Canvas.KEY_POUND, Canvas.KEY_POUND },
                { -1, -1 }, { -10, -10 }, { -11, NONE }, { 0, NONE }, { 65, NONE }, { -202, NONE } });
    }

    @Test
    public void normalizeFoldsSteeringDigitsOntoNavigationCodes() {
        int[][] pairs = { { Canvas.KEY_NUM2, -1 }, { Canvas.KEY_NUM8, -2 }, { Canvas.KEY_NUM4, -3 },
                { Canvas.KEY_NUM6, -4 }, { Canvas.KEY_NUM5, -5 }, { Canvas.KEY_NUM1, Canvas.KEY_NUM1 },
                { -3, -3 }, { -7, -7 }, { 99, NONE } };
        for (int[] p : pairs) {
            assertEquals("key " + p[0], p[1], KeyMapper.normalizeKeyCode(p[0]));
        }
    }

    @Test
    public void schemeAShiftsNavigationAndRenamesSoftKeys() {
        KeyMapper.softKeyCodesA = true;
        // In scheme A, -1 no longer means up: it is read as the left soft key, and -5 maps to
        // nothing.
        assertMaps(new int[][] { { -59, -1 }, { -62, -4 }, { -26, -5 }, { -1, -6 }, { -4, -7 }, { -5, NONE },
                { Canvas.KEY_NUM2, Canvas.KEY_NUM2 } });
    }

    @Test
    public void schemeBAcceptsBothSigns() {
        KeyMapper.softKeyCodesB = true;
        // In scheme B, a code and its negation map to the same value, so 21 and -21 both give -6.
        assertMaps(new int[][] { { 21, -6 }, { -21, -6 }, { 22, -7 }, { 2, -3 }, { -5, -4 }, { -6, -2 },
                { 20, -5 }, { 23, -10 }, { -3, NONE } });
    }

    @Test
    public void schemeCAddsSoftAndClearCodes() {
        KeyMapper.softKeyCodesC = true;
        assertMaps(new int[][] { { -202, -6 }, { -203, -7 }, { -204, -8 }, { -5, -5 }, { -11, NONE } });
    }
}
