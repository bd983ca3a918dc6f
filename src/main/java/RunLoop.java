import javax.microedition.lcdui.Graphics;

/* Polling scene switcher */
public final class RunLoop extends GameCanvas {

    public MainMidlet app;

    public Screen currentScene = null;
    private Screen nextScene = null;

    private boolean progressPending = false;

    private int progress = 0;

    private static RunLoop instance = null;

    private static boolean exiting = false;

    /**
     * Shared by the key, paint, splash, switch and render threads. It is volatile so each thread
     * sees writes made by the others.
     */
    private static volatile int state;

    /**
     * A scene switch walks STOPPING, SWAPPING, STARTING, then RUNNING. The numeric values are not
     * in step order, so compare states by name, never by size.
     */
    private static final int SPLASH = -1;
    private static final int INIT = 0;
    private static final int RUNNING = 2;

    private static final int STOPPING = 3;
    private static final int SWAPPING = 4;
    private static final int STARTING = 1;

    private int splashIndex = -1;
    private long splashStartTime;
    private boolean splashWaiting = true;

    private static long lastGcTime = 0;

    /**
     * Shows each splash for splashDelay milliseconds, then prepares the next one. After the last
     * splash, INIT ends the loop and the first scene is set. The loop polls without sleeping.
     */
    private Runnable splashLoop = new Runnable() {
        public synchronized final void run() {
            boolean loopCompleted = false;

            // Jump into switching
            while (!loopCompleted) {
                switch (getState()) {
                        // Initial
                    case INIT: {
                        app.loadingFinished();
                        loopCompleted = true;
                        break;
                    }
                        // Splash draw
                    case SPLASH: {
                        if (splashWaiting) {
                            splashWaiting = false;
                            splashStartTime = System.currentTimeMillis();
                            splashIndex++;
                            if (splashIndex < app.splashesCount()) {
                                // Prepare new splash
                                app.prepareSplash(splashIndex);
                                repaint();
                                serviceRepaints();
                            } else {
                                // Switch state after all splashes show
                                state = INIT;
                            }
                        } else {
                            // splashIndex advances only on the pass after the delay has run out.
                            // With a 2000 ms delay, splash 0 stays up until 2000 ms after it was
                            // prepared.
                            splashWaiting = System.currentTimeMillis() - splashStartTime >= app
                                    .splashDelay(splashIndex);
                        }
                        break;
                    }
                }
            }

            // Start the initial scene
            setScene(app.initialScene());
        }
    };

    /**
     * Runs one switch: stop and report the old scene, swap in the next one, then start and report
     * it. run is synchronized on this Runnable, so two switch threads never step at once.
     */
    private Runnable sceneSwitchLoop = new Runnable() {
        public synchronized final void run() {
            boolean loopCompleted = false;

            // Jump into switching
            while (!loopCompleted) {
                switch (getState()) {
                        // Changing scenes forward
                    case STOPPING: {
                        // The render loop holds its lock for as long as it runs, so this waits for
                        // the frame under way to end and the loop to leave before the scene stops.
                        synchronized (renderLoop) {
                            currentScene.stop();
                        }
                        app.sceneDeactivated(currentScene);
                        state = SWAPPING;
                        break;
                    }
                    case SWAPPING: {
                        currentScene = nextScene;
                        nextScene = null;
                        state = STARTING;

                        // invoke GC if needed
                        if (app.shouldCallGCOnSwitch()) {
                            System.gc();
                            try {
                                Thread.sleep(60);
                            } catch (Exception ex) {}
                        }
                        break;
                    }
                    case STARTING: {
                        currentScene.start();
                        app.sceneActivated(currentScene);
                        loopCompleted = true;
                        break;
                    }
                }
            }

            // Start current scene
            state = RUNNING;

            // Render loop only for scenes with a frame delay
            if (currentScene.getFrameDelay() > 0) {
                // A scene whose delay is zero or less gets no render thread, so this class never
                // calls its update.
                Thread tr = new Thread(renderLoop);
                tr.start();
            }
        }
    };

    /**
     * Paces update and paint to one frame per getFrameDelay milliseconds. It stops when state
     * leaves RUNNING (setScene moves it to STOPPING), when quit sets exiting, or when the delay
     * drops to zero or less.
     */
    private Runnable renderLoop = new Runnable() {
        public synchronized final void run() {
            boolean done = false;

            while (!done && !exiting && state == RUNNING) {

                switch (state) {

                    case RUNNING: {
                        long yieldStart = System.currentTimeMillis();
                        if (lastGcTime + 14000 > yieldStart) {
                            lastGcTime = yieldStart;
                        }
                        // update current scene through rendering Thread

                        currentScene.update();
                        repaint();

                        // When KeyMapper.softKeyCodesC is set, the repaint is only queued and not
                        // waited for.
                        if (!KeyMapper.softKeyCodesC) {
                            serviceRepaints();
                        }

                        if (currentScene.getFrameDelay() > 0) {
                            long renderEnd = System.currentTimeMillis();
                            renderEnd -= yieldStart;
                            // Sleeps for the rest of the frame. With a 50 ms delay and 20 ms spent
                            // on update and paint, it sleeps 30 ms. An overrun goes straight to
                            // the next frame.
                            if (renderEnd < currentScene.getFrameDelay()) {
                                // Part of the frame left..
                                try {
                                    long timeLeft = currentScene.getFrameDelay() - renderEnd;
                                    Thread.sleep(timeLeft);
                                } catch (Exception ex) {
                                }
                            } else {
                                // Time's up.. next frame
                                Thread.yield();
                            }
                        } else {
                            done = true;
                        }
                        break;
                    }
                }
            }
        }
    };

    public static void init() {
        // A quit flag left from an earlier run is cleared here, not by each render loop, so a
        // quit during a scene switch still ends the loop that the switch starts.
        exiting = false;
        instance = new RunLoop();
        KeyMapper.detectSoftKeys(instance);
    }

    public static RunLoop getInstance() {
        if (instance == null) {
            // This only prints a warning; before init, null is still returned.
            System.out.println("Use RunLoop.init(<screen geometry>) before call this method!!!");
        }
        return instance;
    }

    private RunLoop() {
        state = SPLASH;

        int realHeight = getHeight();
        setFullScreenMode(true);
        // Height not changed by full screen mode: use fixed heights for known screens
        boolean heightUnchanged = (realHeight == getHeight());
        // Then 144 is taken as 208 and 182 as 204, and any other height leaves setScreenSize
        // uncalled.
        if (heightUnchanged) {
            if (realHeight == 144) {
                setScreenSize(getWidth(), 208);
            }
            if (realHeight == 182) {
                setScreenSize(getWidth(), 204);
            }
        } else {
            setScreenSize(getWidth(), getHeight());
        }
    }

    /**
     * exiting ends the render loop. A scene is stopped here only while RUNNING, so a scene in the
     * middle of a switch is not stopped twice.
     */
    public final void quit() {
        exiting = true;
        if (currentScene != null && state == RUNNING) {
            currentScene.stop();
        }
        app.runLoopFinished();
    }

    public final void startSplashLoop() {
        Thread tr = new Thread(splashLoop);
        tr.start();
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
        // Key presses during splashes or a switch are dropped. Releases below are always passed
        // on.
        if (state != RUNNING) {
            return;
        }
        if (currentScene != null) {
            currentScene.handleKey(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (currentScene != null) {
            currentScene.onKeyRelease(keyCode);
        }
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        if (currentScene != null) {
            currentScene.onHide();
        }
    }

    public final void setScene(Screen scene) {
        // With no current scene there is nothing to stop, so the switch starts at SWAPPING.
        if (currentScene != null) {
            nextScene = scene;
            state = STOPPING;
        } else {
            nextScene = scene;
            state = SWAPPING;
        }

        // Start scene switching
        Thread tr = new Thread(sceneSwitchLoop);
        tr.start();
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        // A pending progress frame wins over splash and scene drawing, and it is drawn once per
        // setProgress.
        if (progressPending) {
            app.drawProgress(g, progress);
            progressPending = false;
            return;
        }

        // splashIndex is -1 until the first splash is prepared, so nothing is drawn before that.
        if (state == SPLASH && splashIndex >= 0) {
            app.drawSplash(g, splashIndex);
            return;
        }

        if (state == RUNNING) {
            currentScene.render(g);
        }
    }

    /**
     * serviceRepaints waits for paint, so the progress is on screen before this returns.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
        progressPending = true;
        repaint();
        serviceRepaints();
    }

    public static int getState() {

        return state;
    }

}
