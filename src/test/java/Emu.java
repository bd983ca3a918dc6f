import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The player's side of the MIDlet that InEmulator runs: keys, waiting for scenes, menus, and the
 * private fields a test reads or prepares. Keys go through RunLoop as the emulator's event thread
 * delivers them; RunLoop drops presses while a scene is switching, so wait for the scene first.
 */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    static Screen scene() {
        return RunLoop.getInstance().currentScene;
    }

    /** Waits until a scene of this type other than old runs (keys are taken again). */
    static <T extends Screen> T waitScene(final Class<T> type, final Screen old) throws Exception {
        waitFor(type.getName(), new Condition() {
            public boolean holds() {
                Screen s = scene();
                return s != old && type.isInstance(s) && RunLoop.getState() == 2;
            }
        });
        return type.cast(scene());
    }

    static <T extends Screen> T waitScene(Class<T> type) throws Exception {
        return waitScene(type, null);
    }

    static void press(int... keys) {
        for (int key : keys) {
            hold(key);
            release(key);
        }
    }

    static void hold(int key) {
        RunLoop.getInstance().keyPressed(key);
    }

    static void release(int key) {
        RunLoop.getInstance().keyReleased(key);
    }

    // MENUS (StartupScreen's and MainMenu's)

    /** The menu the keys act on now: the deepest open submenu. */
    static Menu menu() {
        Screen s = scene();
        KeyHandler keys = s instanceof MainMenu ? ((MainMenu) s).menuKeyHandler : ((StartupScreen) s).inputHandler;
        return keys.rootMenu.getActiveMenu();
    }

    /** Captions as the menu data names them (string ids, area and locale names). */
    static List<String> labels(Menu m) {
        List<String> out = new ArrayList<String>();
        for (Object item : m.items) {
            out.add(((MenuItem) item).label);
        }
        return out;
    }

    /** Captions as shown, in the current language. */
    static List<String> shown(Menu m) {
        List<String> out = new ArrayList<String>();
        for (Object item : m.items) {
            out.add(((MenuItem) item).getLabel());
        }
        return out;
    }

    static String selected() {
        return menu().getSelectedItem().label;
    }

    /** Presses down until the item with this caption is selected. */
    static void moveTo(String label) {
        for (int i = 0; i < menu().items.size() && !label.equals(selected()); i++) {
            press(DOWN);
        }
        assertEquals(label, selected());
    }

    static void choose(String label) {
        moveTo(label);
        press(SELECT);
    }

    /** The first run's questions: English, no sound. */
    static MainMenu startInEnglishWithoutSound() throws Exception {
        waitScene(StartupScreen.class);
        choose("English");
        choose("ID_NO");
        return waitScene(MainMenu.class);
    }

    /** A new main menu, as the game's exits open it (after any scene switch under way). */
    static MainMenu reopenMainMenu() throws Exception {
        waitFor("the scene switch under way", new Condition() {
            public boolean holds() {
                return RunLoop.getState() == 2;
            }
        });
        Screen old = scene();
        MainMidlet.instance().startMainMenu();
        return waitScene(MainMenu.class, old);
    }

    /** The main menu's soft-key labels on screen: left, right, centre (null for an empty slot). */
    static List<String> softKeys(MainMenu menu) throws Exception {
        Command[] slots = get(get(menu, "softKeys"), "items");
        List<String> out = new ArrayList<String>();
        for (Command c : slots) {
            out.add(c == null ? null : c.name);
        }
        return out;
    }

    /** The text of a TextDialog as wrapped for the screen, lines joined by spaces. */
    static String text(TextDialog dialog) throws Exception {
        StringBuffer out = new StringBuffer();
        for (Object line : Emu.<Vector<?>>get(dialog, "lines")) {
            for (Object part : Emu.<Vector<?>>get(line, "wrappedLines")) {
                out.append(out.length() == 0 ? "" : " ").append(part);
            }
        }
        return out.toString();
    }

    // STATE

    /** The preferences as a restarted MIDlet would load them from the record store. */
    static Preferences stored() throws Exception {
        Constructor<Preferences> c = Preferences.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static Vector<String> vector(String... values) {
        return new Vector<String>(Arrays.asList(values));
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        return (T) field(o, name).get(o instanceof Class ? null : o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o instanceof Class ? null : o, value);
    }

    private static Field field(Object o, String name) throws Exception {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
