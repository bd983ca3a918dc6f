import javax.microedition.lcdui.Graphics;

/**
 * Interface representing a renderable game screen/scene.
 *
 * <p>{@link #start()} sets the screen up, {@link #update()} advances its
 * logic, {@link #render(Graphics)} draws it and {@link #stop()} releases
 * its resources.
 *
 * <p>{@link #handleKey(int)} and {@link #onKeyRelease(int)} provide
 * keyboard input; {@link #getFrameDelay()} gives the frame delay.
 */
public interface Screen {

    /**
     * Called when the canvas is hidden; every screen here leaves it empty.
     */
    void onHide();

    /**
     * Receives an action code, while onKeyRelease receives a raw key code.
     */
    void handleKey(int action);

    void onKeyRelease(int keyCode);

    /** Returns the frame delay in milliseconds for this screen. */
    long getFrameDelay();

    void start();

    void stop();

    void update();

    void render(Graphics g);
}
