/*
 * Runs one fresh install through in name order, each test picking up where the one before it
 * stopped: the first-run language and sound questions, a vibration choice and Exit, then a second
 * start of the MIDlet. The first two drive the live MIDlet through Emu; the third reaches the
 * restarted MIDlet's classes by reflection, since its class loader is not the test's.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** A fresh install: the startup questions, Exit, and a second start of the MIDlet. In this order. */
@RunWith(InEmulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunJobsTest {

    @Test
    public void t1_firstRunAsksTheLanguageThenSoundAndDeutschTurnsTheGameGerman() throws Exception {
        Emu.waitScene(StartupScreen.class);
        // A fresh install starts in StartupScreen with the first-run flag set.
        assertTrue(Preferences.getInstance().isFirstRun());
        assertEquals(Emu.vector("English", "Deutsch"), Emu.labels(Emu.menu()));

        // Down moves to Deutsch and Select picks it.
        Emu.press(Emu.DOWN, Emu.SELECT);

        Menu sound = Emu.menu();
        assertEquals("ID_ASK_SOUND", sound.title);
        // The sound question already shows German labels; its title is kept as the key.
        assertEquals(Emu.vector("Ja", "Nein"), Emu.shown(sound));
        assertEquals(1, Localization.getLocale());
        // Choosing the language alone already ended the first run in storage and saved LANG as 1.
        assertFalse(Emu.stored().isFirstRun());
        assertEquals(1, Emu.stored().getInt("LANG", 0));

        Emu.choose("ID_YES");
        Emu.waitScene(MainMenu.class);
        // Ja saved sound on, and the main menu's first item is now German.
        assertTrue(Preferences.getInstance().getBoolean("SND", false));
        assertEquals("Spielen", Emu.menu().getSelectedItem().getLabel());
    }

    @Test
    public void t2_vibrationChosenInOptionsThenExitEndsTheMidlet() throws Exception {
        Emu.choose("ID_OPTIONS");
        Emu.choose("ID_VIBRATION");
        Emu.press(Emu.RIGHT_SOFT, Emu.UP); // back, then Up wraps to the last item
        assertEquals("ID_EXIT", Emu.selected());

        // Select on Exit ends the MIDlet.
        Emu.press(Emu.SELECT);

        Emu.waitFor("the emulator to take the MIDlet down", new Emu.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != MainMidlet.instance();
            }
        });
        // The emulator's launcher is then the current MIDlet.
        assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }

    @Test
    public void t3_aSecondStartSkipsTheLanguageQuestionAndKeepsGermanAndVibration() throws Exception {
        // The restarted MIDlet has classes of its own: this test reaches them by reflection.
        ClassLoader midlet = InEmulator.restart().getClass().getClassLoader();
        Class<?> runLoop = midlet.loadClass("RunLoop");
        Object loop = runLoop.getMethod("getInstance").invoke(null);
        Object scene = runLoop.getField("currentScene").get(loop);
        // The restart goes straight to the sound question: the language is not asked again and the
        // locale stays 1.
        assertEquals("StartupScreen", scene.getClass().getName());
        Object keys = scene.getClass().getField("inputHandler").get(scene);
        Object question = keys.getClass().getField("rootMenu").get(keys);
        assertEquals("ID_ASK_SOUND", question.getClass().getField("title").get(question));
        assertEquals(1, midlet.loadClass("Localization").getMethod("getLocale").invoke(null));

        Method press = runLoop.getMethod("keyPressed", int.class);
        // Down, then Select, picks Nein.
        press.invoke(loop, Emu.DOWN);
        press.invoke(loop, Emu.SELECT); // Nein

        Object prefs = midlet.loadClass("Preferences").getMethod("getInstance").invoke(null);
        Method getBoolean = prefs.getClass().getMethod("getBoolean", String.class, boolean.class);
        // The true default is passed, so false shows SND was written; VBR still holds the
        // vibration chosen before Exit.
        assertEquals(false, getBoolean.invoke(prefs, "SND", true));
        assertEquals(true, getBoolean.invoke(prefs, "VBR", false));
    }
}
