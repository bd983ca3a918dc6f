/*
 * Starts the application. startApp loads the resource paks, parses app.xml into a static DOM,
 * loads locales, picks a screen-size preset, merges that preset's UI tree into the DOM, then shows
 * the RunLoop canvas and starts its splash loop. The run loop then calls back into this class as
 * its app: it asks for the splash count, preparation, delay and drawing, draws loading progress
 * through a lazily built loading view, and asks for the initial scene. The static helpers read
 * values from the DOM's defs node, so they work only after startApp has set the DOM. The menu and
 * game methods switch scenes through the same run loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements PaintListener {

    /** Running midlet instance. */
    private static MainMidlet current;

    /** All splashes together */
    public XmlNode[] splashes;

    /** Current splash properties */
    public Image splashImage;
    public int splashColor;
    public int splashDelayMs;

    /** Loading view component */
    public Component loadingView;
    public Component loadingBar;
    /**
     * Bar width after layout, taken as its width at 100 percent.
     */
    private int loadingBarWidth;

    /**
     * Parsed app.xml with the chosen UI tree appended; set in startApp and read by the static
     * helpers and the loading view.
     */
    private static XmlNode dom;

    public MainMidlet() {
        super();
        // Kept so the static instance() can return this MIDlet; it is null until the constructor
        // has run.
        current = this;
    }

    public static MainMidlet instance() {
        return current;
    }

    public static XmlNode currentDom() {
        return dom;
    }

    public static int getDefsValue(String id) {
        // A missing defs node or id throws NullPointerException, and value text that is not a
        // decimal integer throws NumberFormatException; getDefsIntValue is the variant with a
        // fallback.
        return Integer.parseInt(currentDom().findById("defs").findById(id).getAttribute("value"));
    }

    public static int getDefsIntValue(String id, int defaultValue) {
        XmlNode nd = null;
        // A missing DOM or defs node surfaces here as a NullPointerException and is handled the
        // same as a missing id.
        try {
            nd = currentDom().findById("defs").findById(id);
        } catch (NullPointerException ex) {
        }

        if (nd == null) {
            return defaultValue;
        }
        return nd.getIntAttribute("value", defaultValue);
    }

    public void startApp() throws MIDletStateChangeException {
        // All four loads share one try, so a failure is only logged and also skips the loads after
        // it.
        try {
            // Loading resource paks
            PakInputStream.loadPak("/cfg.wrs");
            PakInputStream.loadPak("/level.wrs");
            PakInputStream.loadPak("/common.wrs");
            PakInputStream.loadPak("/sound.wrs");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The app field must be set before any loop runs, because the splash and scene loops call
        // back into this MIDlet through it.
        RunLoop.init();
        RunLoop.getInstance().app = this;

        // Preparing XML and locales
        XmlParser parser = new XmlParser();
        dom = parser.parseDocument(PakInputStream.open("/app.xml"), true);

        // A missing or empty document is only reported, and startup goes on into the lookups
        // below.
        if (dom == null || dom.getChildCount() == 0) {
            System.out.println("app.xml file missed");
        }

        // The same collect-and-pause pair the run loop uses between scenes.
        System.gc();
        try {
            Thread.sleep(60);
        } catch (Exception ex) {
        }

        XmlNode defs = dom.findById("defs");

        // localeFile is optional; without it the locale file name is not changed here.
        if (defs.findById("localeFile") != null) {
            Localization.setFileName(defs.findById("localeFile").getAttribute("value"));
        }
        Localization.loadLocales(defs);

        // Runs soft-key detection again, now with the canvas that is about to be shown;
        // RunLoop.init did it once already.
        KeyMapper.detectSoftKeys(RunLoop.getInstance());

        // Select preset
        XmlNode resourceNode = null;
        XmlNode uiNode = null;
        // A width below 176 picks preset0, 176 to 239 picks preset1, and 240 or more picks
        // preset2. The chosen node is renamed to id "preset" so later lookups by that id find it.
        // presetIndex picks the matching resource and ui files below.
        if (GameCanvas.getScreenWidth() < 176) {
            // Small screen
            dom.findById("preset0").setAttribute("id", "preset");
            GameConfig.presetIndex = 0;
        } else {
            if (GameCanvas.getScreenWidth() < 240) {
                // Middle screen
                dom.findById("preset1").setAttribute("id", "preset");
                GameConfig.presetIndex = 1;
            } else {
                // Big screen
                dom.findById("preset2").setAttribute("id", "preset");
                GameConfig.presetIndex = 2;
            }
        }

        try {
            // presetIndex was set just above to 0, 1 or 2, so the default branch is not reached
            // from here; each case pairs a resource pak with a UI file from defs.
            switch (GameConfig.presetIndex) {
                case 0:
                    resourceNode = defs.findById("resourceSmall");
                    uiNode = defs.findById("uiSmall");
                    break;
                case 1:
                    resourceNode = defs.findById("resourceMedium");
                    uiNode = defs.findById("uiMedium");
                    break;
                case 2:
                    resourceNode = defs.findById("resourceLarge");
                    uiNode = defs.findById("uiLarge");
                    break;
                default:
                    break;
            }
            // A missing resource node gives a NullPointerException that is only logged, and the UI
            // load below still runs.
            PakInputStream.loadPak(resourceNode.getAttribute("value"));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The parsed UI children are appended to the main DOM, so later findById calls on it, such
        // as the layout lookup in initLoadingView, also reach UI nodes.
        XmlNode uidom = parser.parseWithListener(PakInputStream.open(uiNode.getAttribute("value")), new ViewFactory());

        for (int i = 0; i < uidom.getChildCount(); i++) {
            dom.addChild(uidom.getChild(i));
        }

        // Every splash element of defs, in document order; the run loop shows them by index until
        // splashesCount is reached.
        splashes = defs.getChildrenByName("splash");

        // A font set earlier is kept; otherwise the src of the fontIngame entry is loaded.
        if (GameConfig.fontNormal == null) {
            GameConfig.fontNormal = TextRenderer.create(defs.findById("fontIngame").getAttribute("src"), 0);
        }

        // Shows the canvas first; the splash loop then runs on its own thread and ends by
        // switching to initialScene.
        Display.getDisplay(this).setCurrent(RunLoop.getInstance());
        RunLoop.getInstance().startSplashLoop();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {

        Screen cur = RunLoop.getInstance().currentScene;
        // Help flags are saved only when the game screen is the current scene at exit.
        if (cur != null && cur instanceof GameScreen) {
            // Save info on exit
            GameScreen.saveHelpFlags();
        }

        notifyDestroyed();
    }

    public int splashesCount() {
        return splashes.length;
    }

    /**
     * The index is ignored: the result is whatever prepareSplash last read, so it must have been
     * called for this index first.
     */
    public long splashDelay(int splashIndex) {
        return splashDelayMs;
    }

    public void prepareSplash(int preparedSplash) {
        XmlNode dom = splashes[preparedSplash];
        splashImage = ResourceLoader.loadImage(dom.getAttribute("src"));
        // Missing attributes give a white background and a 2000 ms delay.
        splashColor = dom.getHexAttribute("color", 0xffffff);
        splashDelayMs = dom.getIntAttribute("delay", 2000);
    }

    public void loadingFinished() {
        // Releases the splash array and image once the splash phase is over.
        splashes = null;
        splashImage = null;
    }

    public void drawSplash(Graphics g, int splashIndex) {
        // Draw prepared custom splash
        g.setColor(splashColor);
        // Clears the whole screen with the splash color, then centers the image if one was loaded.
        g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        if (splashImage != null) {
            GameCanvas.drawImage(g, splashImage, GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Builds the loading view from the layout node on first use. The status child is painted by
     * paintComponent here, and the bar's laid-out width is saved as its full width.
     */
    private void initLoadingView() {
        XmlNode layout = dom.findById("layout");

        loadingView = (Component) layout.findById("loadingView");
        loadingView.load();

        Component status = loadingView.findDescendant("status");
        if (status != null) {
            status.painter = this;
        }

        loadingBar = loadingView.findDescendant("bar");
        // Layout must run before the bar width is read, since that width stands for 100 percent.
        LayoutEngine.create().layout(loadingView);

        if (loadingBar != null) {
            loadingBarWidth = loadingBar.width;
        }
    }

    public void drawProgress(Graphics g, int progress) {
        if (loadingView == null) {
            initLoadingView();
        }

        // Set progress for loading bar (if exists)
        if (loadingBar != null) {
            // Example: a saved width of 120 at progress 45 gives 120 * 45 / 100 = 54. Multiplying
            // before dividing keeps small percentages from rounding to zero.
            loadingBar.width = loadingBarWidth * progress / 100;
        }

        loadingView.paint(g);

        // At 100 or more the view is unloaded and cleared, so a later call would rebuild it
        // through initLoadingView.
        boolean complete = (progress >= 100);
        if (complete) {
            loadingView.unload();
            loadingView = null;
            loadingBar = null;
            System.gc();
        }
    }

    public void runLoopFinished() {
        notifyDestroyed();
    }

    public Screen initialScene() {
        return new StartupScreen();
    }

    public void sceneDeactivated(Screen scene) {
    }

    public void sceneActivated(Screen scene) {
    }

    /**
     * Tells the run loop to collect garbage and pause during every scene switch.
     */
    public boolean shouldCallGCOnSwitch() {
        return true;
    }

    public void startMainMenu() {
        RunLoop.getInstance().setScene(new MainMenu());
    }

    public void startSinglePlayer(int area) {
        RunLoop.getInstance().setScene(new GameScreen());
        // setScene only starts the switch on another thread and returns, so startGame can run
        // before the new scene's start has run.
        GameScreen.instance.startGame(area);
    }

    public void resumeSinglePlayer() {
        RunLoop.getInstance().setScene(new GameScreen());
        // Same as startSinglePlayer but passes -1 as the area.
        GameScreen.instance.startGame(-1);
    }

    public void exitGame() {
        notifyDestroyed();
    }

    public void paintComponent(Graphics g, Component c) {
        // Components without an id are skipped. Only the one with id status draws anything: the
        // localized ID_LOADING text centered in its bounds, and only once a font is loaded.
        if (c.id == null) {
            return;
        }

        if (c.id.equals("status")) {
            if (GameConfig.fontNormal != null) {
                GameConfig.fontNormal.drawString(g, Localization.translate("ID_LOADING"), c.getAbsX() + c.width / 2,
                        c.getAbsY() + c.height / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

}
