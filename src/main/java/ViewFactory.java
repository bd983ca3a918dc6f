/*
 * Builds UI components from tag names and fills their settings from string attributes. createView
 * maps "view" and "imageview" to the built-in classes and asks the registered providers in order
 * for any other tag. applyAttributes then reads id, x, y, width and height, where a % sign marks a
 * percentage and is stripped before parsing. It also reads a hex fill color, the layout
 * orientation, and for an ImageView the caching, clipping, repeat and alignment settings.
 * providers starts empty and no shown code adds to it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ViewFactory {
    
    private static Vector providers = new Vector();

    private static boolean hasPercent(String value) {
        if (value == null) return false;
        if (value.indexOf("%") != -1) return true;
        return false;
    }

    public final XmlNode createView(String tagName) {
        Component view = null;
        
        // A null tag gives null rather than a plain view.
        if (tagName == null) return null;
        
        if (tagName.equals("view")) {
            view = new Component();
        } else if (tagName.equals("imageview")) {
            view = new ImageView();
        } else {
            // Providers are not given the tag name. The first one to return non-null wins, and if
            // none does the result is null.
            for (int i = 0; i < providers.size(); i++) {
                ViewProvider provider = (ViewProvider) providers.elementAt(i);
                if ((view = provider.createView()) != null) break;
            }
        }
        
        return view;
    }

    public final void applyAttributes(XmlNode node) {
        Component view = null;
        ImageView imgView = null;
        
        // Nodes that are not Components are left untouched.
        if (!(node instanceof Component)) return;
        view = (Component) node;
        
        if (view.getAttribute("id") != null) {
            view.id = node.getAttribute("id");
        }
        
        if (view.getAttribute("x") != null) {
            String x = view.getAttribute("x");
            view.xPercent = hasPercent(x);
            // For example, "50%" gives xPercent true and layoutX 50, and "12" gives false and 12.
            // Text that does not parse throws NumberFormatException.
            view.layoutX = Integer.parseInt(StringUtils.replace("%", "", x));
        }
        
        if (view.getAttribute("y") != null) {
            String y = view.getAttribute("y");
            view.yPercent = hasPercent(y);
            view.layoutY = Integer.parseInt(StringUtils.replace("%", "", y));
        }
        
        if (view.getAttribute("width") != null) {
            String width = node.getAttribute("width");
            view.widthPercent = hasPercent(width);
            view.layoutWidth = Integer.parseInt(StringUtils.replace("%", "", width));
        }
        
        if (node.getAttribute("height") != null) {
            String height = view.getAttribute("height");
            view.heightPercent = hasPercent(height);
            view.layoutHeight = Integer.parseInt(StringUtils.replace("%", "", height));
        }
        
        // For example, "#FF8800" gives 0xFF8800. With no color attribute, filled is reset to
        // false.
        if (view.getAttribute("color") != null) {
            view.filled = true;
            view.fillColor = Integer.parseInt(StringUtils.replace("#", "", view.getAttribute("color")), 16);
        } else {
            view.filled = false;
        }
        
        String layout;
        // Case-insensitive. "horizontal" or "1" gives 1, "vertical" or "0" gives 0, and any other
        // value leaves orientation unchanged.
        if (view.getAttribute("layout") != null && (layout = node.getAttribute("layout")) != null) {
            if (layout.toLowerCase().equals("horizontal") || layout.toLowerCase().equals("1")) {
                view.orientation = 1;
            }
            if (layout.toLowerCase().equals("vertical") || layout.toLowerCase().equals("0")) {
                view.orientation = 0;
            }
        }
        
        if (view instanceof ImageView) {
            imgView = (ImageView) view;
            
            String cacheable;
            if ((cacheable = imgView.getAttribute("cachable")) != null) {
                // These flags only move away from their defaults: "true" or "1" turns caching on,
                // and "false" or "0" turns clipping off. Other values change nothing.
                if (cacheable.equals("true") || cacheable.equals("1")) {
                    imgView.cachable = true;
                }
            }
            
            String clip;
            if ((clip = imgView.getAttribute("clipping")) != null) {
                if (clip.equals("false") || clip.equals("0")) {
                    imgView.clipping = false;
                }
            }
            
            String repeat;
            // Only the exact values "x", "y" and "both" set repeat flags, and a flag already set
            // is never cleared.
            if ((repeat = imgView.getAttribute("repeat")) != null) {
                if (repeat.equals("x")) imgView.repeatX = true;
                if (repeat.equals("y")) imgView.repeatY = true;
                if (repeat.equals("both")) {
                    imgView.repeatX = true;
                    imgView.repeatY = true;
                }
            }
            
            String alignV;
            if ((alignV = imgView.getAttribute("imgalignv")) != null) {
                // Matching is case-insensitive, and values other than bottom, center and right
                // keep the top-left defaults from the constructor.
                if (alignV.toLowerCase().equals("bottom")) imgView.alignV = Graphics.BOTTOM;
                if (alignV.toLowerCase().equals("center")) imgView.alignV = Graphics.VCENTER;
            }
            
            String alignH;
            if ((alignH = imgView.getAttribute("imgalignh")) != null) {
                if (alignH.toLowerCase().equals("right")) imgView.alignH = Graphics.RIGHT;
                if (alignH.toLowerCase().equals("center")) imgView.alignH = Graphics.HCENTER;
            }
        }
        
        if (!(view instanceof Component) && !(view instanceof ImageView)) {
            for (int i = 0; i < providers.size(); i++) {
                ViewProvider provider = (ViewProvider) providers.elementAt(i);
                if (provider.consumes()) return;
            }
        }
    }
}
