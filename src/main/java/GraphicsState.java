/*
 * Saves a Graphics object's clip rectangle, color and font on one static stack so drawing code can
 * change them and put them back afterwards. push captures the current values and pop restores the
 * newest capture and then drops it, so calls must pair up in last-in, first-out order. peek
 * returns the top entry, and its clipTo narrows drawing to where a requested rectangle overlaps
 * that saved clip.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Graphics state save/restore class.

public final class GraphicsState { 
    /**
     * Shared by every caller; pop or peek on an empty stack throws from lastElement.
     */
    private static Vector states = new Vector(8);
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private Font font;
    private int color;
    
    private GraphicsState() {}
    
    public static void push(Graphics g) {
        states.addElement(capture(g));
    }
    
    public static void pop(Graphics g) {
        ((GraphicsState)states.lastElement()).restore(g);
        states.removeElementAt(states.size()-1);
    }
    
    public static GraphicsState peek() {
        return (GraphicsState) states.lastElement();
    }
    
    private static GraphicsState capture(Graphics g) {
        GraphicsState newState = new GraphicsState();
        newState.clipX = g.getClipX();
        newState.clipY = g.getClipY();
        newState.clipWidth = g.getClipWidth();
        newState.clipHeight = g.getClipHeight();
        newState.color = g.getColor();
        newState.font = g.getFont();
        return newState;
    }
    
    /**
     * Restores the same three things that capture reads.
     */
    private void restore(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setColor(color);
        g.setFont(font);
    }
    
    /**
     * Intersects with this saved clip, not the Graphics' current clip. Example: saved clip x=10,
     * width=100 (right edge 110), request x=0, width=50: finalX=10, width stays 50 because 50 is
     * not past 110, then shrinks by 10 to 40, which covers 10..50.
     */
    public final boolean clipTo(Graphics g, int x, int y, int width, int height) {
        int finalX = x > clipX ? x : clipX;
        int finalY = y > clipY ? y : clipY;
        int finalWidth = x + width > clipX + clipWidth ? clipX + clipWidth - x : width;
        int finalHeight = y + height > clipY + clipHeight ? clipY + clipHeight - y : height;
        if (x < clipX) finalWidth -= clipX - x;
        if (y < clipY) finalHeight -= clipY - y;
        // An empty overlap leaves g's clip untouched and reports false, so the caller can skip
        // drawing.
        if (finalWidth <= 0 || finalHeight <= 0) return false;
        g.setClip(finalX, finalY, finalWidth, finalHeight);
        return true;
    }
}
