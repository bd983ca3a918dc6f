/**
 * Computes position and size for a tree of Component objects from their layout fields. Each of
 * layoutX, layoutY, layoutWidth and layoutHeight is either a pixel value, a percent of the space
 * left in the parent when its flag is set, or Integer.MIN_VALUE for unset. Orientation 0 parents
 * stack children vertically and orientation 1 parents stack them horizontally, and unset positions
 * flow after the previous sibling. layoutNode sets each node top-down so children can read their
 * parent's size; finishLayout then revisits the children and the node itself, fitting unset sizes
 * to content and stretching children that are still empty.
 */
public final class LayoutEngine {
    public static LayoutEngine create() {
        return new LayoutEngine();
    }

    /**
     * Sums fixed pixel heights of children in a vertical container (orientation 0).
     * Integer.MIN_VALUE marks an unset size. Percent or unset children add nothing unless recurse
     * is set.
     */
    public final int sumHeights(Component c, boolean recurse) {
        // Fixed children of a container that is not vertical add nothing. Percent or unset
        // children are still descended into when recurse is set, whatever the orientation.
        int space = 0;
        if (c == null) {
            return 0;
        }
        int i = 0;
        while (i < c.componentCount()) {
            Component comp;
            if ((comp = c.getComponent(i)).heightPercent || comp.layoutHeight == Integer.MIN_VALUE) {
                if (recurse) {
                    space += this.sumHeights(comp, true);
                }
            } else if (c.orientation == 0) {
                space += comp.layoutHeight == Integer.MIN_VALUE ? comp.height : comp.layoutHeight;
            }
            ++i;
        }
        return space;
    }

    /**
     * Variant for the second pass. It sums each child's computed height rather than its
     * layoutHeight and leaves out only percent children, so unset children now count with the
     * height the first pass gave them.
     */
    private int sumChildHeights(Component c, boolean recurse) {
        int space = 0;
        if (c == null) {
            return 0;
        }
        int i = 0;
        while (i < c.componentCount()) {
            Component lComp;
            if ((lComp = c.getComponent(i)).heightPercent) {
                if (recurse) {
                    space += this.sumChildHeights(lComp, true);
                }
            } else if (c.orientation == 0) {
                space += lComp.height;
            }
            ++i;
        }
        return space;
    }

    /**
     * Sums layoutWidth of fixed-width children with no orientation check; callers use it only for
     * orientation 1 parents.
     */
    private int sumWidths(Component c, boolean recurse) {
        int space = 0;
        if (c == null) {
            return 0;
        }
        int i = 0;
        while (i < c.componentCount()) {
            Component lComp = c.getComponent(i);
            if (!lComp.widthPercent && lComp.layoutWidth != Integer.MIN_VALUE) {
                space += lComp.layoutWidth;
            } else if (recurse) {
                space += this.sumWidths(lComp, true);
            }
            ++i;
        }
        return space;
    }

    /**
     * Flow position in a vertical parent: the bottom edge of the previous sibling. It is 0 for the
     * first child, for a root, or when the parent has another orientation. Example: a previous
     * sibling at y 10 with height 20 places this one at 30.
     */
    private static int verticalOffset(Component c) {
        if (c.parentComponent == null) {
            return 0;
        }
        Component p = c.parentComponent;
        if (p.orientation != 0) {
            return 0;
        }
        int index = p.indexOfComponent(c);
        if (index <= 0) {
            return 0;
        }
        Component lc = p.getComponent(index - 1);
        return lc.y + lc.height;
    }

    /**
     * Horizontal counterpart of verticalOffset, used for orientation 1 parents.
     */
    private static int horizontalOffset(Component c) {
        if (c.parentComponent == null) {
            return 0;
        }
        Component p = c.parentComponent;
        if (p.orientation != 1) {
            return 0;
        }
        int index = p.indexOfComponent(c);
        if (index <= 0) {
            return 0;
        }
        Component lc = p.getComponent(index - 1);
        return lc.x + lc.width;
    }

    /**
     * Lays out the whole tree against the size stored in GameCanvas, so a canvas must have been
     * created, or setScreenSize called, before this runs.
     */
    public final void layout(Component c) {
        this.layoutNode(c, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }

    /**
     * Available space is the parent's size minus fixed siblings along the stacking axis. Example:
     * parent height 100 with 30 of fixed siblings leaves 70, so a child with percent layoutHeight
     * 50 gets 35.
     */
    public final void layoutNode(Component c, int width, int height) {
        int availableWidth;
        int availableHeight;
        if (c == null) {
            return;
        }
        // A child's space comes from the parent's current width and height. This is why a parent
        // is sized before its children are visited.
        if (c.parentComponent != null) {
            Component parent = c.parentComponent;
            availableWidth = parent.width;
            availableHeight = parent.height;
            if (parent.orientation == 1) {
                // sumWidths also counts this component when its own width is fixed; only percent
                // sizes and positions use the result.
                availableWidth -= this.sumWidths(parent, false);
            }
            if (parent.orientation == 0) {
                availableHeight -= this.sumHeights(parent, false);
            }
        } else {
            // A root with a fixed size uses that size as its space; otherwise it uses the passed
            // screen size, to which a percent is applied below.
            availableWidth = c.widthPercent || c.layoutWidth == Integer.MIN_VALUE ? width : c.layoutWidth;
            availableHeight = c.heightPercent || c.layoutHeight == Integer.MIN_VALUE ? height : c.layoutHeight;
        }
        // xPercent makes layoutX a percent of the available width. Integer.MIN_VALUE flows
        // after the previous sibling; any other value is absolute.
        if (c.xPercent) {
            c.setX(availableWidth * c.layoutX / 100);
        } else if (c.layoutX == Integer.MIN_VALUE) {
            c.setX(LayoutEngine.horizontalOffset(c));
        } else {
            c.setX(c.layoutX);
        }
        if (c.yPercent) {
            c.setY(availableHeight * c.layoutY / 100);
        } else if (c.layoutY == Integer.MIN_VALUE) {
            c.setY(LayoutEngine.verticalOffset(c));
        } else {
            c.setY(c.layoutY);
        }
        if (c.widthPercent) {
            // Percent sizes truncate: 70 * 33 / 100 gives 23.
            c.width = availableWidth * c.layoutWidth / 100;
        } else if (c.layoutWidth == Integer.MIN_VALUE) {
            c.width = availableWidth;
        } else {
            c.width = c.layoutWidth;
        }
        if (c.heightPercent) {
            c.height = availableHeight * c.layoutHeight / 100;
        } else if (c.layoutHeight == Integer.MIN_VALUE) {
            c.height = availableHeight;
        } else {
            c.height = c.layoutHeight;
        }
        // Children are handed the screen size, not this node's size; they read this node's width
        // and height through parentComponent instead.
        if (c.componentCount() > 0) {
            int i = 0;
            while (i < c.componentCount()) {
                this.layoutNode(c.getComponent(i), width, height);
                ++i;
            }
        }
        // second pass: resolve children sizes that depend on their siblings
        int i = 0;
        while (i < c.componentCount()) {
            // Each child already ran finishLayout at the end of its own layoutNode. Running it
            // again here, once all siblings are placed, lets flow offsets and sibling sums see the
            // siblings' final sizes.
            this.finishLayout(c.getComponent(i), c.width, c.height);
            ++i;
        }
        // The node itself is finished after its children, because an unset size is measured from
        // its content.
        this.finishLayout(c, width, height);
    }

    /**
     * Repeats the position and percent rules of layoutNode but leaves absolute values as they are.
     * An unset width or height becomes the span between getMinX and getMaxX, or getMinY and
     * getMaxY, instead of the whole available space.
     */
    private void finishLayout(Component c, int screenWidth, int screenHeight) {
        int availableWidth;
        int availableHeight;
        if (c.parentComponent != null) {
            Component parent = c.parentComponent;
            availableWidth = parent.width;
            availableHeight = parent.height;
            if (parent.orientation == 1) {
                availableWidth -= this.sumWidths(parent, false);
            }
            if (parent.orientation == 0) {
                // Uses computed child heights, so unset siblings sized by the first pass reduce
                // the space left for percent children.
                availableHeight -= this.sumChildHeights(parent, false);
            }
        } else {
            availableWidth = c.widthPercent || c.layoutWidth == Integer.MIN_VALUE ? screenWidth : c.layoutWidth;
            availableHeight = c.heightPercent || c.layoutHeight == Integer.MIN_VALUE ? screenHeight : c.layoutHeight;
        }
        if (c.xPercent) {
            c.setX(availableWidth * c.layoutX / 100);
        } else if (c.layoutX == Integer.MIN_VALUE) {
            c.setX(LayoutEngine.horizontalOffset(c));
        }
        if (c.yPercent) {
            c.setY(availableHeight * c.layoutY / 100);
        } else if (c.layoutY == Integer.MIN_VALUE) {
            c.setY(LayoutEngine.verticalOffset(c));
        }
        if (c.widthPercent) {
            c.width = availableWidth * c.layoutWidth / 100;
        } else if (c.layoutWidth == Integer.MIN_VALUE) {
            c.width = c.getMaxX() - c.getMinX();
        }
        if (c.heightPercent) {
            c.height = availableHeight * c.layoutHeight / 100;
        } else if (c.layoutHeight == Integer.MIN_VALUE) {
            c.height = c.getMaxY() - c.getMinY();
        }
        // In a horizontal container, children with unset height that still have height 0 stretch
        // from their y to the container's bottom; for example, container height 80 and child y 10
        // give 70. Vertical containers do the same for width.
        if (c.orientation == 1) {
            int i = 0;
            while (i < c.getChildCount()) {
                Component ct;
                if ((ct = c.getComponent(i)).layoutHeight == Integer.MIN_VALUE && ct.height == 0) {
                    ct.height = c.height - ct.y;
                }
                ++i;
            }
        }
        if (c.orientation == 0) {
            int i = 0;
            while (i < c.getChildCount()) {
                Component ct;
                if ((ct = c.getComponent(i)).layoutWidth == Integer.MIN_VALUE && ct.width == 0) {
                    ct.width = c.width - ct.x;
                }
                ++i;
            }
        }
    }
}
