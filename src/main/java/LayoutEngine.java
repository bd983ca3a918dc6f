public final class LayoutEngine {
    public static LayoutEngine create() {
        return new LayoutEngine();
    }

    /**
     * Sums fixed pixel heights of children in a vertical container (zIndex 0). Integer.MIN_VALUE
     * marks an unset size. Percent or unset children add nothing unless prfx2 recurses into them.
     */
    public final int sumHeights(Component c, boolean prfx2) {
        int space = 0;
        if (c == null) {
            return 0;
        }
        int i = 0;
        while (i < c.componentCount()) {
            Component comp;
            if ((comp = c.getComponent(i)).fixedYSet || comp.fixedY == Integer.MIN_VALUE) {
                if (prfx2) {
                    space += this.sumHeights(comp, true);
                }
            } else if (c.zIndex == 0) {
                space = comp.fixedY == Integer.MIN_VALUE ? (space += comp.height) : (space += comp.fixedY);
            }
            ++i;
        }
        return space;
    }

    /**
     * Like sumHeights, but adds the current height of every non-percent child, so the second pass
     * sees sizes resolved by the first.
     */
    private int sumChildHeights(Component c, boolean prfx2) {
        int space = 0;
        if (c == null) {
            return 0;
        }
        int i = 0;
        while (i < c.componentCount()) {
            Component lComp;
            if ((lComp = c.getComponent(i)).fixedYSet) {
                if (prfx2) {
                    space += this.sumChildHeights(lComp, true);
                }
            } else if (c.zIndex == 0) {
                space += lComp.height;
            }
            ++i;
        }
        return space;
    }

    private int sumWidths(Component c, boolean prfx2) {
        int space = 0;
        if (c == null) {
            return 0;
        }
        int i = 0;
        while (i < c.componentCount()) {
            Component lComp = c.getComponent(i);
            if (!lComp.fixedXSet && lComp.fixedX != Integer.MIN_VALUE) {
                space += lComp.fixedX;
            } else if (prfx2) {
                space += this.sumWidths(lComp, true);
            }
            ++i;
        }
        return space;
    }

    /**
     * Places c directly below its previous sibling in a vertical parent, so that sibling must
     * already be laid out. A first child gets 0.
     */
    private static int verticalOffset(Component c) {
        int index;
        if (c.parent2 == null) {
            return 0;
        }
        Component p = c.parent2;
        if (p.zIndex != 0) {
            return 0;
        }
        int n = index = p.indexOfComponent(c);
        if (index <= 0) {
            return 0;
        }
        Component lc = p.getComponent(n - 1);
        return lc.y + lc.height;
    }

    /**
     * Horizontal counterpart of verticalOffset, used for zIndex 1 parents.
     */
    private static int horizontalOffset(Component c) {
        int index;
        if (c.parent2 == null) {
            return 0;
        }
        Component p = c.parent2;
        if (p.zIndex != 1) {
            return 0;
        }
        int n = index = p.indexOfComponent(c);
        if (index <= 0) {
            return 0;
        }
        Component lc = p.getComponent(n - 1);
        return lc.x + lc.width;
    }

    public final void layout(Component c) {
        this.layoutNode(c, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }

    /**
     * Available space is the parent's size minus fixed siblings along the stacking axis. Example:
     * parent height 100 with 30 of fixed siblings leaves 70, so a child with percent fixedY 50
     * gets 35.
     */
    public final void layoutNode(Component c, int prfx2, int n) {
        int screenWidth;
        int screenHeight;
        if (c == null) {
            return;
        }
        if (c.parent2 != null) {
            Component parent = c.parent2;
            screenWidth = parent.width;
            screenHeight = parent.height;
            if (parent.zIndex == 1) {
                screenWidth -= this.sumWidths(parent, false);
            }
            if (parent.zIndex == 0) {
                screenHeight -= this.sumHeights(parent, false);
            }
        } else {
            screenWidth = c.fixedXSet || c.fixedX == Integer.MIN_VALUE ? prfx2 : c.fixedX;
            screenHeight = c.fixedYSet || c.fixedY == Integer.MIN_VALUE ? n : c.fixedY;
        }
        // autoWidth makes cachedMinX a percent of the available width. Integer.MIN_VALUE flows
        // after the previous sibling; any other value is absolute.
        if (c.autoWidth) {
            c.setX(screenWidth * c.cachedMinX / 100);
        } else if (c.cachedMinX == Integer.MIN_VALUE) {
            c.setX(LayoutEngine.horizontalOffset(c));
        } else {
            c.setX(c.cachedMinX);
        }
        if (c.autoHeight) {
            c.setY(screenHeight * c.cachedMinY / 100);
        } else if (c.cachedMinY == Integer.MIN_VALUE) {
            c.setY(LayoutEngine.verticalOffset(c));
        } else {
            c.setY(c.cachedMinY);
        }
        if (c.fixedXSet) {
            c.width = screenWidth * c.fixedX / 100;
        } else if (c.fixedX == Integer.MIN_VALUE) {
            c.width = screenWidth;
        } else {
            c.width = c.fixedX;
        }
        if (c.fixedYSet) {
            c.height = screenHeight * c.fixedY / 100;
        } else if (c.fixedY == Integer.MIN_VALUE) {
            c.height = screenHeight;
        } else {
            c.height = c.fixedY;
        }
        // Children are laid out before the second pass because finishLayout reads sibling
        // positions and sizes.
        if (c.componentCount() > 0) {
            int i = 0;
            while (i < c.componentCount()) {
                this.layoutNode(c.getComponent(i), prfx2, n);
                ++i;
            }
        }
        // second pass: resolve children sizes that depend on their siblings
        int i = 0;
        while (i < c.componentCount()) {
            this.finishLayout(c.getComponent(i), c.width, c.height);
            ++i;
        }
        this.finishLayout(c, prfx2, n);
    }

    private void finishLayout(Component c, int screenWidth, int screenHeight) {
        int availableWidth;
        int availableHeight;
        if (c.parent2 != null) {
            Component parent = c.parent2;
            availableWidth = parent.width;
            availableHeight = parent.height;
            if (parent.zIndex == 1) {
                availableWidth -= this.sumWidths(parent, false);
            }
            if (parent.zIndex == 0) {
                availableHeight -= this.sumChildHeights(parent, false);
            }
        } else {
            availableWidth = c.fixedXSet || c.fixedX == Integer.MIN_VALUE ? screenWidth : c.fixedX;
            availableHeight = c.fixedYSet || c.fixedY == Integer.MIN_VALUE ? screenHeight : c.fixedY;
        }
        if (c.autoWidth) {
            c.setX(availableWidth * c.cachedMinX / 100);
        } else if (c.cachedMinX == Integer.MIN_VALUE) {
            c.setX(LayoutEngine.horizontalOffset(c));
        }
        if (c.autoHeight) {
            c.setY(availableHeight * c.cachedMinY / 100);
        } else if (c.cachedMinY == Integer.MIN_VALUE) {
            c.setY(LayoutEngine.verticalOffset(c));
        }
        if (c.fixedXSet) {
            c.width = availableWidth * c.fixedX / 100;
        } else if (c.fixedX == Integer.MIN_VALUE) {
            // An unset width shrinks to the extent given by getMinX/getMaxX, replacing the full
            // available width set in the first pass.
            c.width = c.getMaxX() - c.getMinX();
        }
        if (c.fixedYSet) {
            c.height = availableHeight * c.fixedY / 100;
        } else if (c.fixedY == Integer.MIN_VALUE) {
            c.height = c.getMaxY() - c.getMinY();
        }
        // In a horizontal container, children whose height is unset and still zero stretch to the
        // container's bottom. The vertical case below does the same for width.
        if (c.zIndex == 1) {
            int i = 0;
            while (i < c.getChildCount()) {
                Component ct;
                if ((ct = c.getComponent(i)).fixedY == Integer.MIN_VALUE && ct.height == 0) {
                    ct.height = c.height - ct.y;
                }
                ++i;
            }
        }
        if (c.zIndex == 0) {
            int i = 0;
            while (i < c.getChildCount()) {
                Component ct;
                if ((ct = c.getComponent(i)).fixedX == Integer.MIN_VALUE && ct.width == 0) {
                    ct.width = c.width - ct.x;
                }
                ++i;
            }
        }
    }
}
