/*
 * Drives the real main menu inside the emulated MainMidlet with key presses, under the InEmulator
 * runner, and checks the menu tree, soft-key labels, dialogs, stored preferences and the current
 * scene. Class setup answers the startup questions once, choosing English with sound off. Before
 * each test the language preference is reset to 0 and the main menu is reopened, so a test that
 * switched to German or left a submenu open does not affect the next one. The shared menu field
 * holds that reopened scene; tests read dialogs from it and compare it with Emu.scene().
 */
import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The main menu's jobs on a fresh install (no game played), in English. */
@RunWith(InEmulator.class)
public class MainMenuJobsTest {

    /**
     * Replaced before each test by the freshly reopened main menu.
     */
    static MainMenu menu;

    @BeforeClass
    public static void answerTheStartupQuestions() throws Exception {
        Emu.startInEnglishWithoutSound();
    }

    @Before
    public void englishMainMenu() throws Exception {
        // Two tests switch to locale 1 (Deutsch) and store it, so the language is put back to 0
        // before reopening.
        Preferences.getInstance().putInt(0, "LANG");
        menu = Emu.reopenMainMenu();
    }

    @Test
    public void upAndDownWrapSelectOpensASubmenuAndRightSoftGoesBack() throws Exception {
        Menu root = Emu.menu();
        assertEquals("ID_PLAY", Emu.selected());
        // Soft keys come as three slots, and the third one is empty here.
        assertEquals(Emu.vector("CMD_SELECT", "CMD_EXIT", null), Emu.softKeys(menu));

        // Up from the first item wraps round to the last one, ID_EXIT, and Down wraps back again.
        Emu.press(Emu.UP);
        assertEquals("ID_EXIT", Emu.selected());
        Emu.press(Emu.DOWN);
        assertEquals("ID_PLAY", Emu.selected());

        Emu.choose("ID_OPTIONS");
        assertSame(root, Emu.menu().parent);
        assertEquals(Emu.vector("ID_SOUND", "ID_VIBRATION", "ID_LANGUAGE", "ID_SET_LANGUAGE"), Emu.labels(Emu.menu()));
        assertEquals(Emu.vector("CMD_SELECT", "CMD_BACK", null), Emu.softKeys(menu));

        // In a submenu the right soft key is Back: it returns to the root menu and the label goes
        // back to Exit, while the scene itself stays the same.
        Emu.press(Emu.RIGHT_SOFT);
        assertSame(root, Emu.menu());
        assertEquals(Emu.vector("CMD_SELECT", "CMD_EXIT", null), Emu.softKeys(menu));
        assertSame(menu, Emu.scene());
    }

    @Test
    public void helpAboutAndExtraShowTheirTextUntilSelect() throws Exception {
        // Each row is {menu item, text key}; the dialog's title and body are the translations of
        // these two keys.
        String[][] dialogs = { { "ID_HELP", "MSG_HELP" }, { "ID_ABOUT", "MSG_ABOUT" }, { "ID_EXTRA", "MSG_EXTRA" } };
        for (String[] d : dialogs) {
            Emu.choose(d[0]);
            TextDialog dialog = Emu.get(menu, "dialog");
            assertEquals(Localization.translate(d[0]), Emu.get(dialog, "title"));
            assertEquals(Localization.translate(d[1]), Emu.text(dialog));
            assertEquals("CMD_NEXT", Emu.softKeys(menu).get(0));

            // Only the help text is long enough to scroll: after two presses of Down its
            // scrollOffset is negative, and the other dialogs show no negative offset.
            Emu.press(Emu.DOWN, Emu.DOWN);
            ScrollBar bar = Emu.get(dialog, "scrollBar");
            assertEquals(d[0] + " scrolls", d[0].equals("ID_HELP"), bar.scrollOffset < 0);

            // Select closes the dialog and leaves the cursor on the item that opened it.
            Emu.press(Emu.SELECT);
            assertNull(Emu.get(menu, "dialog"));
            assertEquals(d[0], Emu.selected());
        }
    }

    @Test
    public void soundAndVibrationFlipTheirSettingAndLabel() throws Exception {
        Emu.choose("ID_OPTIONS");
        List<String> before = Emu.shown(Emu.menu());
        // On a fresh install both settings start off.
        assertEquals("Sound : OFF", before.get(0));
        assertEquals("Vibration : OFF", before.get(1));

        Emu.choose("ID_VIBRATION");
        // Reading with the opposite default proves that a value was stored, not just that the key
        // is missing.
        assertTrue(Preferences.getInstance().getBoolean("VBR", false));
        assertEquals("Vibration : ON", Emu.shown(Emu.menu()).get(1));
        // Vibration is still selected, so Select flips it back to off.
        Emu.press(Emu.SELECT);
        assertFalse(Preferences.getInstance().getBoolean("VBR", true));

        // Up moves to Sound; it flips to on, and a second Select turns it off again.
        Emu.press(Emu.UP, Emu.SELECT);
        assertTrue(Preferences.getInstance().getBoolean("SND", false));
        assertEquals("Sound : ON", Emu.shown(Emu.menu()).get(0));
        Emu.press(Emu.SELECT);
        assertFalse(Preferences.getInstance().getBoolean("SND", true));
        assertEquals("Sound : OFF", Emu.shown(Emu.menu()).get(0));
    }

    @Test
    public void languageSubmenuListsTheLocalesAndSwitchesToTheChosenOne() throws Exception {
        Emu.choose("ID_OPTIONS");
        Emu.choose("ID_LANGUAGE");
        assertEquals(Emu.vector("English", "Deutsch"), Emu.labels(Emu.menu()));

        // The switch is checked three ways: the live locale, the stored LANG value and the German
        // label of the first item.
        Emu.choose("Deutsch");

        Emu.waitScene(MainMenu.class, menu);
        assertEquals(1, Localization.getLocale());
        assertEquals(1, Emu.stored().getInt("LANG", 0));
        assertEquals("Spielen", Emu.menu().getSelectedItem().getLabel());
    }

    @Test
    public void setLanguageSwitchPagesWithLeftAndRightAndSelectApplies() throws Exception {
        Emu.choose("ID_OPTIONS");
        Emu.moveTo("ID_SET_LANGUAGE");
        MenuItem item = Emu.menu().getSelectedItem();

        // Right steps the item's page to the next locale. On the last page it stays put, and Left
        // goes back. Right and then Select applies Deutsch.
        Emu.press(Emu.RIGHT);
        assertEquals("Deutsch", item.getLabel());
        Emu.press(Emu.RIGHT); // no third page
        assertEquals("Deutsch", item.getLabel());
        Emu.press(Emu.LEFT);
        assertEquals("English", item.getLabel());
        Emu.press(Emu.RIGHT, Emu.SELECT);

        Emu.waitScene(MainMenu.class, menu);
        assertEquals(1, Localization.getLocale());
        assertEquals(1, Emu.stored().getInt("LANG", 0));
        assertEquals("Spielen", Emu.menu().getSelectedItem().getLabel());
    }

    @Test
    public void localScoresHaveTenEmptyRanks() throws Exception {
        Emu.choose("ID_LOCAL_SCORES");
        // With no game played, every row shows "-" as both label and key, and value holds the rank
        // from 1 to 10.
        Vector<?> rows = Emu.menu().items;
        assertEquals(10, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            ValueMenuLink row = (ValueMenuLink) rows.elementAt(i);
            assertEquals(i + 1, row.value);
            assertEquals("-", row.label);
            assertEquals("-", row.key);
        }
    }

    @Test
    public void withoutAQuickSaveThereIsNoContinueAndPlayListsTheFirstArea() throws Exception {
        // With no quick save there is no continue entry, so ID_PLAY comes first.
        assertEquals(Emu.vector("ID_PLAY", "ID_LOCAL_SCORES", "ID_ONLINE_SCORES", "ID_OPTIONS", "ID_HELP", "ID_ABOUT",
                "ID_EXTRA", "ID_EXIT"), Emu.labels(Emu.menu()));
        Emu.choose("ID_PLAY");
        assertEquals(Emu.vector("Meadow"), Emu.labels(Emu.menu()));
    }

    @Test
    public void onlineScoresAsksFirstNoStaysAndYesHandsTheUrlToThePhone() throws Exception {
        // The emulator reports the URL request as a message; this listener records each message's
        // text.
        final List<String> phone = new Vector<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                phone.add(text);
            }
        });

        Emu.choose("ID_ONLINE_SCORES");
        TextDialog ask = Emu.get(menu, "dialog");
        assertEquals("Confirmation", Emu.get(ask, "title"));
        assertEquals("Open http://localhost/scores to see the online scores?", Emu.text(ask));
        assertEquals(Emu.vector("CMD_YES", "CMD_NO", null), Emu.softKeys(menu));

        // The right soft key answers No: the dialog closes and the cursor stays on the item.
        Emu.press(Emu.RIGHT_SOFT);
        assertNull(Emu.get(menu, "dialog"));
        assertEquals("ID_ONLINE_SCORES", Emu.selected());

        // Select asks again and the left soft key answers Yes. The message can come after the key
        // press returns, so the test waits for the listener to receive it.
        Emu.press(Emu.SELECT, Emu.LEFT_SOFT);
        assertNull(Emu.get(menu, "dialog"));
        Emu.waitFor("the phone to get the URL", new Emu.Condition() {
            public boolean holds() {
                return phone.size() > 0;
            }
        });
        assertEquals("MIDlet requests that the device handle the following URL: http://localhost/scores", phone.get(0));
        assertSame(menu, Emu.scene()); // the headless phone answers false: the game goes on
    }
}
