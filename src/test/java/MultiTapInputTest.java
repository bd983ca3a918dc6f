/*
 * Tests multi-tap text entry on an EditItem by sending key codes through press to its input's
 * handleKey, then checking the return value, edit.text and edit.inputMode. Before each test,
 * editingLetters builds a fresh item in mode 1 with editing switched on. The tests cover repeat
 * presses within and after the timeout, case toggling with pound, mode cycling with star and the
 * maxLength cap.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MultiTapInputTest {

    /**
     * Minimal listener so that an EditItem can be built: item text is the label, and selection and
     * redraw do nothing.
     */
    static class Owner implements MenuItemListener {
        public String getItemText(MenuItem item) { return item.label; }
        public boolean isSelectable() { return true; }
        public void onItemSelected(MenuItem item) { }
        public void showItems() { }
    }

    EditItem edit;

    @Before
    public void editingLetters() {
        // The 1 becomes inputMode, which the star test reads back as the starting mode; in this
        // mode key 2 gives letters.
        edit = new EditItem(new Owner(), 1, "name");
        // Needed because a host that is not editing ignores every key, as the inactive-host test
        // shows.
        edit.editing = true;
    }

    boolean press(int key) {
        return edit.input.handleKey(key);
    }

    @Test
    public void sameKeyWithinTheTimeoutCyclesAndWraps() {
        // Each press within the timeout replaces the last char instead of appending, so the fourth
        // press wraps from c back to a.
        String[] expected = { "a", "b", "c", "a" };
        for (String text : expected) {
            assertTrue(press(Canvas.KEY_NUM2));
            assertEquals(text, edit.text);
        }
        // A different key keeps the current char and starts a new one.
        press(Canvas.KEY_NUM3);
        assertEquals("ad", edit.text);
    }

    @Test
    public void sameKeyAfterTheTimeoutStartsANewChar() throws Exception {
        press(Canvas.KEY_NUM2);
        // The pause is longer than the cycling timeout, so the next press appends instead of
        // cycling.
        Thread.sleep(800);
        press(Canvas.KEY_NUM2);
        assertEquals("aa", edit.text);
    }

    @Test
    public void poundTogglesCaseWithoutConsumingTheKey() {
        // Pound returns false but still flips the case: two presses give B, and after a second
        // pound the next key-2 press continues the same char to lowercase c.
        assertFalse(press(Canvas.KEY_POUND));
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM2);
        assertEquals("B", edit.text);
        assertFalse(press(Canvas.KEY_POUND));
        press(Canvas.KEY_NUM2);
        assertEquals("c", edit.text);
    }

    @Test
    public void inactiveHostIgnoresKeysAndPound() {
        edit.editing = false;
        assertFalse(press(Canvas.KEY_NUM2));
        assertFalse(press(Canvas.KEY_POUND));
        assertEquals("", edit.text);

        edit.editing = true;
        press(Canvas.KEY_NUM2);
        assertEquals("a", edit.text);
    }

    @Test
    public void starSwitchesModeOnlyWhenSwitchable() {
        // Star is ignored while modeSwitchable is false, and key 0 is not consumed in mode 1.
        assertFalse(press(Canvas.KEY_STAR));
        assertEquals(1, edit.inputMode);
        assertFalse(press(Canvas.KEY_NUM0)); // no letters on 0

        edit.modeSwitchable = true;
        // Star steps the mode from 1 to 2, and then to 0.
        assertFalse(press(Canvas.KEY_STAR));
        assertEquals(2, edit.inputMode);
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM5); // single-char keys append
        assertEquals("55", edit.text);

        press(Canvas.KEY_STAR);
        assertEquals(0, edit.inputMode);
        press(Canvas.KEY_NUM0);
        // In mode 0, key 0 cycles from 0 to a space, and four presses of key 2 land on the digit
        // 2.
        press(Canvas.KEY_NUM0); // "0 " in the mixed mode
        assertEquals("55 ", edit.text);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM2);
        assertEquals("55 2", edit.text);
    }

    @Test
    public void fullTextRefusesNewCharsButStillCyclesTheLast() {
        // With a cap of 2, key 4 after "ad" is consumed but adds nothing, while key 3 still cycles
        // the last d to e.
        edit.maxLength = 2;
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM3);

        assertTrue(press(Canvas.KEY_NUM4));
        assertEquals("ad", edit.text);
        press(Canvas.KEY_NUM3);
        assertEquals("ae", edit.text);
    }
}
