import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Runs a test class inside MicroEmulator's headless mode: it starts MainMidlet (176x176 screen,
 * record stores in memory), waits for its first scene, and then loads the test class through the
 * MIDlet's own class loader, so the tests call RunLoop, GameScreen and the rest directly. JUnit,
 * the emulator and the JDK's internals stay shared with the test JVM. Classes loaded that way go
 * through the emulator's ASM 3 rewriting: no lambdas in test classes. One MIDlet per JVM (surefire
 * forks one per class). Without "--quit" the emulator never calls System.exit: when the MIDlet
 * calls notifyDestroyed it is destroyed and the emulator's launcher becomes the current MIDlet.
 */
public final class InEmulator extends BlockJUnit4ClassRunner {

    public InEmulator(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    private static Class<?> load(Class<?> testClass) throws Exception {
        quietLog();
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] { "MainMidlet" }); // Headless adds "--rms memory"
            }
        }).start();
        return waitForMidlet(null).getClass().getClassLoader().loadClass(testClass.getName());
    }

    /**
     * A new MainMidlet on the same record stores, as after switching the phone's MIDlet off and
     * on: new class loader, so its statics start afresh. (Headless.main again would bring new,
     * empty memory record stores.) The caller's classes belong to the old
     * MIDlet, so the new one is reached by reflection.
     */
    static MIDlet restart() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        RecordStoreManager stores = ((Common) MIDletBridge.getMicroEmulator()).getRecordStoreManager();
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        final Common emulator = (Common) f.get(new Headless());
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "MainMidlet"));
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                true, false), J2SEDevice.class);
        emulator.setRecordStoreManager(stores);
        new Thread(new Runnable() {
            public void run() {
                emulator.initMIDlet(true);
            }
        }).start();
        return waitForMidlet(before);
    }

    /** Waits for a MainMidlet other than old whose RunLoop runs its first scene. */
    private static MIDlet waitForMidlet(MIDlet old) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != old && m.getClass().getName().equals("MainMidlet")) {
                share((MIDletClassLoader) m.getClass().getClassLoader());
                Class<?> runLoop = m.getClass().getClassLoader().loadClass("RunLoop");
                Field instance = runLoop.getDeclaredField("instance");
                instance.setAccessible(true);
                Object loop = instance.get(null);
                if (loop != null && runLoop.getField("currentScene").get(loop) != null
                        && ((Integer) runLoop.getMethod("getState").invoke(null)) == 2) {
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("MainMidlet did not start");
    }

    /**
     * The MIDlet class loader loads everything but java.* and javax.* itself. Test classes must see
     * the JUnit and emulator classes of the test JVM, and the JDK's reflection accessors must not
     * be reloaded (it breaks reflection after 15 calls of one method).
     */
    @SuppressWarnings("unchecked")
    private static void share(MIDletClassLoader loader) throws Exception {
        Field f = MIDletClassLoader.class.getDeclaredField("noPreporcessingNames");
        f.setAccessible(true);
        Set<String> names = (Set<String>) f.get(loader);
        if (names instanceof Shared) {
            return;
        }
        f.set(loader, new Shared(names));
    }

    private static final class Shared extends HashSet<String> {
        private static final String[] PARENT = { "org.junit.", "junit.", "org.hamcrest.", "org.microemu.", "jdk.",
                "sun." };

        Shared(Set<String> names) {
            super(names);
        }

        public boolean contains(Object name) {
            for (String p : PARENT) {
                if (((String) name).startsWith(p)) {
                    return true;
                }
            }
            return super.contains(name);
        }
    }

    /** Drops the emulator's own notes (a line per class loaded, ...); keeps what the MIDlet prints. */
    @SuppressWarnings("unchecked")
    private static void quietLog() throws Exception {
        Field f = Logger.class.getDeclaredField("loggerAppenders");
        f.setAccessible(true);
        ((List<LoggerAppender>) f.get(null)).clear();
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent e) {
                String m = e.getMessage();
                StackTraceElement at = e.getLocation();
                boolean emulatorNote = e.getLevel() < LoggingEvent.WARN && at != null
                        && at.getClassName().startsWith("org.microemu.");
                if (m == null || emulatorNote || m.startsWith("Loading MIDlet class")
                        || m.startsWith("Resource not found")) {
                    return;
                }
                System.out.println(m);
                if (e.getThrowable() != null) {
                    e.getThrowable().printStackTrace(System.out);
                }
            }
        });
    }
}
