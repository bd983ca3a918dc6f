/*
 * Loads named resources through PakInputStream as raw bytes, UTF-8 text, images or sprites. A
 * missing or unreadable resource turns into null at each step. loadSprite builds on loadImage and
 * readBytes and takes the frame layout from whichever companion file exists.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    /**
     * Sizes the buffer from available() and reads until it is full; any exception yields null.
     */
    private static byte[] readBytes(String name) {
        PakInputStream is = null;
        try {
            byte[] buf = new byte[(is = PakInputStream.open(name)).available()];
            is.readFully(buf);
            is.close();
            return buf;
        }
        catch (Exception se) {
            return null;
        }
    }

    /**
     * The prefix.png image is required. Frame geometry comes from prefix.geo as two integers
     * separated by one space, e.g. "4 2"; otherwise from prefix.ebin; otherwise 1 and 1.
     */
    public static Sprite loadSprite(String prefix) {
        int sx;
        String s;
        Image img;
        if ((img = ResourceLoader.loadImage(prefix + ".png")) == null) {
            return null;
        }
        byte[] data = ResourceLoader.readBytes(prefix + ".geo");
        if (data != null) {
            // The text after the space must be exactly an integer. A missing space or a trailing
            // line break makes indexOf or parseInt throw out of loadSprite, since only readBytes
            // catches exceptions.
            int x = (s = new String(data)).indexOf(" ");
            sx = Integer.parseInt(s.substring(0, x));
            int sy = Integer.parseInt(s.substring(x + 1));
            return new Sprite(sx, sy, img);
        }
        byte[] ebin = ResourceLoader.readBytes(prefix + ".ebin");
        if (ebin != null) {
            return new Sprite(img, ebin);
        }
        return new Sprite(1, 1, img);
    }

    /**
     * Returns null when the stream cannot be opened or decoded, as any exception is caught.
     */
    public static Image loadImage(String path) {
        Image img = null;
        DataInputStream is = null;
        try {
            img = Image.createImage(is = ResourceLoader.openStream(path));
            is.close();
        }
        catch (Exception se) {
            return img;
        }
        return img;
    }

    public static String readString(String path) {
        String val = null;
        byte[] b = ResourceLoader.readBytes(path);
        // An empty or missing resource gives null rather than an empty string, and so does a
        // failed UTF-8 decode.
        if (b != null && b.length > 0) {
            try {
                val = new String(b, 0, b.length, "UTF-8");
            }
            catch (Exception e) {
                val = null;
            }
        }
        return val;
    }

    public static DataInputStream openStream(String resourceName) {
        return PakInputStream.open(resourceName);
    }
}
