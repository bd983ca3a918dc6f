/*
 * Holds a sprite-backed game object whose Bounds are kept in world units with y pointing up, and
 * converts that position to rounded screen pixels for drawing. setSprite stores the frame count,
 * resets to frame 0 and sizes the bounds from that frame, so it has to run before nextFrame, which
 * wraps at that count and reads the sprite.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Actor {
    public Bounds position;
    public Sprite sprite;
    public int frameIndex;
    public int frameTotal;
    public int stepX;
    public int stepY;
    public int speed;
    public boolean stopped;
    public static Random random;

    static {
        Actor.random = new Random(System.currentTimeMillis());
    }

    public Actor() {
        this.position = new Bounds(0, 0, 0, 0);
    }

    public final void setSprite(final Sprite sprite) {
        this.sprite = sprite;
        this.frameTotal = this.sprite.getFrameCount();
        this.frameIndex = 0;
        this.updatePixel();
    }

    public final void stop() {
        this.stopped = true;
    }

    public final int getX() {
        return this.position.position.x;
    }

    public final int getY() {
        return this.position.position.y;
    }

    public void setPosition(final int x, final int y) {
        this.position.position.x = x;
        this.position.position.y = y;
    }

    public final Point getPosition() {
        return this.position.position;
    }

    public void reset() {
        this.stepX = 0;
        this.stepY = 0;
    }

    public final int getScreenX() {
        return toScreenX(this.position.position.x);
    }

    public final int getScreenY() {
        return toScreenY(this.position.position.y);
    }

    /** Converts a world x coordinate to a rounded screen x coordinate. */
    public static int toScreenX(int n) {
        // Rounds half down, because the remainder must exceed half a pixel to round up. With 8
        // units per pixel, 13 gives 1 with remainder 5, above 4, so pixel 2, while 12 stays at
        // pixel 1. Java division truncates toward zero, so a negative n is always truncated toward
        // zero.
        final int n2 = n / GameConfig.unitsPerPixel;
        n %= GameConfig.unitsPerPixel;
        if (n > GameConfig.unitsPerPixel / 2) {
            n = n2 + 1;
        } else {
            n = n2;
        }
        return n + GameConfig.fieldX;
    }

    /** Converts a world y coordinate to a rounded screen y coordinate, flipping the axis. */
    public static int toScreenY(int n) {
        final int n2 = n / GameConfig.unitsPerPixel;
        n %= GameConfig.unitsPerPixel;
        if (n > GameConfig.unitsPerPixel / 2) {
            n = n2 + 1;
        } else {
            n = n2;
        }
        // Screen y grows downward, so the rounded pixel is subtracted from fieldHeight, and world
        // pixel 0 lands on row fieldY + fieldHeight.
        return GameConfig.fieldHeight - n + GameConfig.fieldY;
    }

    /**
     * Bounds are kept in world units: frame pixels times GameConfig.unitsPerPixel.
     */
    public final void updatePixel() {
        this.position.width = this.sprite.getFrameWidth(this.frameIndex) * GameConfig.unitsPerPixel;
        this.position.height = this.sprite.getFrameHeight(this.frameIndex) * GameConfig.unitsPerPixel;
    }

    public final void nextFrame() {
        // Wraps to 0 after the last frame, then resizes the bounds because frames may differ in
        // size.
        ++this.frameIndex;
        if (this.frameIndex >= this.frameTotal) {
            this.frameIndex = 0;
        }
        this.updatePixel();
    }

    public void draw(final Graphics graphics) {
        if (this.sprite == null) {
            return;
        }
        // The screen y is the object's bottom edge because world y points up, so the current
        // frame's pixel height is subtracted to reach the top-left corner the sprite is drawn
        // from.
        this.sprite.drawSequence(graphics, this.getScreenX(), this.getScreenY() - this.position.height / GameConfig.unitsPerPixel, this.frameIndex);
    }
}
