/*
 * Callback through which a component hands its painting to another object.
 */
import javax.microedition.lcdui.Graphics;

public interface PaintListener {
    public void paintComponent(Graphics g, Component c);
}
