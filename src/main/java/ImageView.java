/*
 * A Component that shows one image, taken from its src attribute in load and dropped in unload.
 * The image is drawn aligned inside the component box, or tiled along x and/or y, and is clipped
 * to the box unless clipping is off. A cachable view renders its fill and image once into an
 * offscreen image of its own size after setImage marks it dirty, and later paints just copy that
 * image. A static cache, used only when cacheEnabled is true, links src keys and images both ways
 * and counts references so that views with the same src share one Image. cacheEnabled starts false
 * and no shown code sets it.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageView extends Component {
    
    public Image image;
    public boolean repeatX;
    public boolean repeatY;
    public int alignV;
    public int alignH;
    public boolean clipping;
    public boolean cachable;
    
    /**
     * Set by setImage for cachable views and cleared by renderToCache, so the offscreen copy is
     * rebuilt once per image change.
     */
    public boolean dirty;
    public Image cachedImage;
    
    private static boolean cacheEnabled = false;
    /**
     * The three tables are kept in step: imageKeys maps image to src, keyImages maps src to image,
     * and refCounts maps image to an Integer count.
     */
    private static Hashtable imageKeys = new Hashtable();
    private static Hashtable keyImages = new Hashtable();
    private static Hashtable refCounts = new Hashtable();

    public ImageView() {
        repeatX = false;
        repeatY = false;
        alignV = Graphics.TOP;
        alignH = Graphics.LEFT;
        clipping = true;
        cachable = false;
        dirty = false;
        cachedImage = null;
    }

    private void setImage(Image img) {
        image = img;
        if (cachable) dirty = true;
    }

    public final void load() {
        super.load();
        
        // An image that is already set is kept, so load only fetches one when image is null.
        if (image != null) return;
        
        String src;
        if ((src = getAttribute("src")) != null) {
            if (cacheEnabled) {
                image = (Image) getCachedImage(src);
            }
            // The lookup order is the shared cache, then ResourceLoader when there is no factory,
            // and otherwise the factory result if it is an Image. On the factory path src only has
            // to be non-null.
            if (image == null) {
                if (factory == null) {
                    image = ResourceLoader.loadImage(src);
                } else {
                    Object obj;
                    if ((obj = factory.create()) != null && obj instanceof Image) {
                        image = (Image) obj;
                    }
                }
            }
        }
        
        if (image != null) {
            setImage(image);
            // Each successful load adds one reference, even when the image came from the cache, so
            // the release in unload balances it.
            if (cacheEnabled) {
                cacheImage(src, image);
            }
        }
    }

    /**
     * Drops the image and its pre-rendered copy so the next load reads it again. The shared
     * reference is released first.
     */
    public final void unload() {
        super.unload();
        if (cacheEnabled) {
            releaseCached(image);
        }
        image = null;
        cachedImage = null;
    }

    private void paintImage(Graphics g, int x, int y) {
        if (image == null) return;
        
        // The clip set to the component box is popped at the end, so tiles that overrun the box
        // are cut off.
        if (clipping) {
            GraphicsState.push(g);
            GraphicsState.peek().clipTo(g, x, y, width, height);
        }
        
        if (!repeatX && !repeatY) {
            int startY = y;
            int startX = x;
            
            // alignV and alignH hold Graphics anchor values. Anything but bottom, centre or right
            // stays at top or left.
            if (alignV == Graphics.BOTTOM) startY = y + height - image.getHeight();
            else if (alignV == Graphics.VCENTER) startY = y + (height - image.getHeight()) / 2;
            
            if (alignH == Graphics.RIGHT) startX = x + width - image.getWidth();
            else if (alignH == Graphics.HCENTER) startX = x + (width - image.getWidth()) / 2;
            
            // anchor is the inherited Component field, applied after the alignment offset has been
            // worked out.
            GameCanvas.drawImage(g, image, startX, startY, anchor);
        } else {
            int imgWidth = image.getWidth();
            int imgHeight = image.getHeight();
            
            // One extra tile is always added. For example, width 100 and a tile width of 30 give
            // 100 / 30 + 1 = 4 tiles covering 120, and width 90 also gives 4.
            int numX = repeatX ? width / imgWidth + 1 : 1;
            int numY = repeatY ? height / imgHeight + 1 : 1;
            int startX = x;
            int startY = y;
            
            // Alignment uses the whole tiled size. For example, bottom alignment with height 50,
            // tile height 20 and numY 3 gives startY = y + 50 - 60, so the tiles overhang the top
            // by 10.
            if (alignV == Graphics.BOTTOM) startY = y + height - numY * imgHeight;
            else if (alignV == Graphics.VCENTER) startY = y + (height - numY * imgHeight) / 2;
            
            if (alignH == Graphics.RIGHT) startX = x + width - numX * imgWidth;
            else if (alignH == Graphics.HCENTER) startX = x + (width - numX * imgWidth) / 2;
            
            for (int i = 0; i < numY; i++) {
                for (int j = 0; j < numX; j++) {
                    GameCanvas.drawImage(g, image, startX + imgWidth * j, startY + imgHeight * i, anchor);
                }
            }
        }
        
        if (clipping) {
            GraphicsState.pop(g);
        }
    }

    /**
     * In the cachable case w and h are ignored and the copy is drawn at the absolute position.
     */
    public final void paintFill(Graphics g, int x, int y, int w, int h) {
        if (!cachable) {
            super.paintFill(g, x, y, w, h);
            paintImage(g, getAbsX(), getAbsY());
            return;
        }
        
        if (dirty) renderToCache();
        GameCanvas.drawImage(g, cachedImage, getAbsX(), getAbsY(), 0);
    }

    public final void paintBackground(Graphics g) {
        if (!cachable) {
            super.paintBackground(g);
            paintImage(g, getAbsX(), getAbsY());
            return;
        }
        
        if (dirty) renderToCache();
        // Unlike paintFill, the cached copy is drawn at the view's own x and y rather than its
        // absolute position.
        GameCanvas.drawImage(g, cachedImage, x, y, 0);
    }

    /**
     * x and y are zeroed for the duration so the superclass fill lands at the origin of the
     * offscreen image. They are restored afterwards.
     */
    private void renderToCache() {
        int tx = x;
        int ty = y;
        x = 0;
        y = 0;
        // A new offscreen image is made on every rebuild, sized to the current width and height.
        cachedImage = Image.createImage(width, height);
        Graphics g = cachedImage.getGraphics();
        super.paintFill(g, x, y, width, height);
        paintImage(g, 0, 0);
        x = tx;
        y = ty;
        dirty = false;
    }

    private static Object getCachedImage(String key) {
        if (key == null) return null;
        if (keyImages.containsKey(key)) {
            return keyImages.get(key);
        }
        return null;
    }

    private static void cacheImage(String key, Object obj) {
        if (key == null || obj == null) return;
        
        // The first time an image is cached it records both mappings with a count of 1. Later
        // calls for the same image only raise the count.
        if (!imageKeys.containsKey(obj)) {
            imageKeys.put(obj, key);
            keyImages.put(key, obj);
            refCounts.put(obj, new Integer(1));
        } else {
            int count = ((Integer) refCounts.get(obj)).intValue() + 1;
            refCounts.put(obj, new Integer(count));
        }
    }

    private static void releaseCached(Object obj) {
        if (obj == null) return;
        // Images that were never cached, such as factory-made images when caching is off, are
        // ignored.
        if (!imageKeys.containsKey(obj)) return;
        
        int count = ((Integer) refCounts.get(obj)).intValue();
        count--;
        
        // When the count reaches zero both mappings are removed, so the next load of that src
        // reads the image again.
        if (count <= 0) {
            refCounts.remove(obj);
            String key = (String) imageKeys.get(obj);
            imageKeys.remove(obj);
            keyImages.remove(key);
        } else {
            refCounts.put(obj, new Integer(count));
        }
    }
}
