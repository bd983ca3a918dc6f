/*
 * Builds a tree of rectangular UI nodes on top of XmlNode and paints it. Positions are relative to
 * the parent: getAbsX and getAbsY sum them up the parentComponent chain and cache the result until
 * setX or setY clears the cache for a subtree. Visibility, enabled state and hide-after-paint
 * spread to every descendant. paint draws a node's background and painter, then its children in
 * order, while an invisible node that is filled or offscreen repaints its fill and painter clipped
 * to each visible descendant instead.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A UI node in the XmlNode tree. Absolute positions are cached per node and summed along the
 * parentComponent chain.
 */
public class Component extends XmlNode {
    public boolean visible;
    public boolean hideAfterPaint;
    public PaintListener painter;
    public static Factory factory;
    public String id;
    public int x;
    public int y;
    public int width;
    public int height;
    public int anchor;
    public int absX;
    public int absY;
    /**
     * While this flag holds, the cached absX is reused. Only setX clears it, so writing x directly
     * leaves a stale absolute position for this node and its subtree.
     */
    public boolean absXValid;
    public boolean absYValid;
    public boolean filled;
    public int fillColor;
    public boolean offscreen;
    public boolean enabled;
    public int layoutX;
    public int layoutY;
    public int layoutWidth;
    public int layoutHeight;
    public boolean xPercent;
    public boolean yPercent;
    public boolean widthPercent;
    public boolean heightPercent;
    public int orientation;
    public Object userData;
    /**
     * Buffer for the descendants collected in paint, created on first need and emptied after each
     * use.
     */
    public Vector dirtyComponents;
    public Component parentComponent;

    static {
        Component.factory = null;
    }

    public Component() {
        this.visible = true;
        this.hideAfterPaint = false;
        this.id = null;
        this.absXValid = false;
        this.absYValid = false;
        this.offscreen = false;
        this.enabled = true;
        // Integer.MIN_VALUE marks layoutWidth and layoutHeight as unset, and getMaxX and getMaxY
        // test for that value.
        this.layoutX = Integer.MIN_VALUE;
        this.layoutY = Integer.MIN_VALUE;
        this.layoutWidth = Integer.MIN_VALUE;
        this.layoutHeight = Integer.MIN_VALUE;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
        // Overwrites each descendant's own flag, so showing a parent also shows children that had
        // been hidden on their own.
        if (this.componentCount() > 0) {
            for (int i = 0; i < this.componentCount(); ++i) {
                this.getComponent(i).setVisible(visible);
            }
        }
    }

    public final void setHideAfterPaint(final boolean hideAfterPaint) {
        this.hideAfterPaint = hideAfterPaint;
        if (this.componentCount() > 0) {
            for (int i = 0; i < this.componentCount(); ++i) {
                this.getComponent(i).setHideAfterPaint(hideAfterPaint);
            }
        }
    }

    public void load() {
        for (int i = 0; i < this.componentCount(); ++i) {
            this.getComponent(i).load();
        }
    }

    public void unload() {
        for (int i = 0; i < this.componentCount(); ++i) {
            this.getComponent(i).unload();
        }
    }

    /**
     * super sets parent for every child. parentComponent is set only for Component children, which
     * is the link that getAbsX and getRoot follow.
     */
    @Override
    public final void addChild(final XmlNode component) {
        super.addChild(component);
        if (component instanceof Component) {
            final Component component2 = (Component) component;
            component2.parentComponent = this;
        }
    }

    public final int indexOfName(final String s) {
        if (s == null) {
            return -1;
        }
        for (int i = 0; i < this.getChildCount(); ++i) {
            final Component component;
            // Children without an id are skipped, and the first child whose id matches wins.
            if ((component = this.getComponent(i)).id != null && component.id.equals(s)) {
                return i;
            }
        }
        return -1;
    }

    public final int componentCount() {
        return this.getChildCount();
    }

    public final Component getComponent(final int n) {
        // The cast throws ClassCastException for a child that is not a Component, so the methods
        // here that walk children expect Component children.
        return (Component) this.getChild(n);
    }

    public final Component findByName(final String s) {
        final int indexOfName;
        if ((indexOfName = this.indexOfName(s)) != -1) {
            return this.getComponent(indexOfName);
        }
        return null;
    }

    /**
     * Checks the direct children first, then searches each child's subtree in order and returns
     * the first match, or null.
     */
    public final Component findDescendant(final String s) {
        if (s == null) {
            return null;
        }
        Component component;
        if ((component = this.findByName(s)) != null) {
            return component;
        }
        if (this.getChildCount() == 0) {
            return null;
        }
        final int componentCount = this.componentCount();
        // The loop body is empty: the condition stores each child's result in component and stops
        // at the first non-null one. If nothing matches, component ends as the last child's null.
        for (int n = 0; n < componentCount && (component = this.getComponent(n).findDescendant(s)) == null; ++n) {
        }
        return component;
    }

    public final int indexOfComponent(final Component component) {
        return this.indexOfChild(component);
    }

    public final Component getRoot() {
        if (this.parentComponent == null) {
            return this;
        }
        return this.parentComponent.getRoot();
    }

    public final int getAbsX() {
        if (!this.absXValid) {
            // Recursion fills each ancestor's cache too. For example, x 5 under a parent at x 10
            // under a root at x 3 gives 18.
            this.absX = this.x + ((this.parentComponent == null) ? 0 : this.parentComponent.getAbsX());
            this.absXValid = true;
        }
        return this.absX;
    }

    public final int getAbsY() {
        if (!this.absYValid) {
            this.absY = this.y + ((this.parentComponent == null) ? 0 : this.parentComponent.getAbsY());
            this.absYValid = true;
        }
        return this.absY;
    }

    public final void setX(final int x) {
        this.x = x;
        this.absXValid = false;
        for (int i = 0; i < this.componentCount(); ++i) {
            // Calling setX with the child's own x keeps its value but clears its cached absX, and
            // recursively those of its subtree, which all depend on this node's position.
            final Component component;
            (component = this.getComponent(i)).setX(component.x);
        }
    }

    public final void setY(final int y) {
        this.y = y;
        this.absYValid = false;
        for (int i = 0; i < this.componentCount(); ++i) {
            final Component component;
            (component = this.getComponent(i)).setY(component.y);
        }
    }

    public final void setLayoutWidth(final int layoutWidth, final boolean widthPercent) {
        this.layoutWidth = layoutWidth;
        this.widthPercent = widthPercent;
    }

    public final void setLayoutHeight(final int layoutHeight, final boolean heightPercent) {
        this.layoutHeight = layoutHeight;
        this.heightPercent = heightPercent;
    }

    public final int getMinX() {
        int n = this.x;
        for (int i = 0; i < this.componentCount(); ++i) {
            n = Math.min(n, this.getComponent(i).getMinX());
        }
        return n;
    }

    public final int getMinY() {
        int n = this.y;
        for (int i = 0; i < this.componentCount(); ++i) {
            n = Math.min(n, this.getComponent(i).getMinY());
        }
        return n;
    }

    /**
     * Starts at 0, so the result is never negative. This node's own right edge counts only when
     * layoutWidth has been set.
     */
    public final int getMaxX() {
        int max = 0;
        if (this.layoutWidth != Integer.MIN_VALUE) {
            max = this.x + this.width;
        }
        for (int i = 0; i < this.componentCount(); ++i) {
            max = Math.max(max, this.getComponent(i).getMaxX());
        }
        return max;
    }

    public final int getMaxY() {
        int max = 0;
        if (this.layoutHeight != Integer.MIN_VALUE) {
            max = this.y + this.height;
        }
        for (int i = 0; i < this.componentCount(); ++i) {
            max = Math.max(max, this.getComponent(i).getMaxY());
        }
        return max;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        for (int i = 0; i < this.getChildCount(); ++i) {
            this.getComponent(i).setEnabled(enabled);
        }
    }

    public final boolean needsOffscreen() {
        return this.offscreen | this.filled;
    }

    public final void paintChildren(final Graphics graphics) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            this.getComponent(i).paint(graphics);
        }
    }

    public final void collectVisible(final Vector vector) {
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            final Component component;
            // Enabled, visible children that need no offscreen pass of their own are gathered, and
            // enabled but invisible children are searched further. Visible children that need
            // offscreen, and disabled children, are left out together with their subtrees.
            if ((component = this.getComponent(i)).enabled && component.visible && !component.needsOffscreen()) {
                vector.addElement(component);
            } else if (component.enabled && !component.visible) {
                component.collectVisible(vector);
            }
        }
    }

    /**
     * Fills an absolute rectangle given by the caller; paint uses it for each collected
     * descendant's area, while paintBackground fills the node's own rectangle.
     */
    public void paintFill(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (this.filled) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(n, n2, n3, n4);
        }
    }

    public void paintBackground(final Graphics graphics) {
        if (this.filled) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(this.getAbsX(), this.getAbsY(), this.width, this.height);
        }
    }

    public final void paint(final Graphics graphics) {
        // A disabled node paints nothing, not even its children.
        if (!this.enabled) {
            return;
        }
        if (this.visible) {
            this.paintBackground(graphics);
            if (this.painter != null) {
                this.painter.paintComponent(graphics, this);
            }
        } else {
            // An invisible node that is filled or offscreen repaints its fill and painter only
            // inside each visible descendant's rectangle, so the area behind those descendants is
            // refreshed without redrawing the whole node.
            if (!this.visible && this.needsOffscreen()) {
                if (this.dirtyComponents == null) {
                    this.dirtyComponents = new Vector(10);
                }
                this.collectVisible(this.dirtyComponents);
                final int size = this.dirtyComponents.size();
                for (int i = 0; i < size; ++i) {
                    final Component component = (Component) this.dirtyComponents.elementAt(i);
                    GraphicsState.push(graphics);
                    GraphicsState.peek().clipTo(graphics, component.getAbsX(), component.getAbsY(), component.width, component.height);
                    this.paintFill(graphics, component.getAbsX(), component.getAbsY(), component.width, component.height);
                    if (this.painter != null) {
                        this.painter.paintComponent(graphics, this);
                    }
                    GraphicsState.pop(graphics);
                }
                if (size > 0) {
                    // Emptying the buffer makes the next paint collect afresh instead of appending
                    // to this pass's list.
                    this.dirtyComponents.removeAllElements();
                }
            }
        }
        // Children paint after this node's own drawing, so they appear on top, and they paint
        // whether or not this node is visible.
        this.paintChildren(graphics);
        // Clearing visible after one paint sends the next paint down the invisible branch, which
        // only repaints behind visible descendants.
        if (this.hideAfterPaint) {
            this.visible = false;
        }
    }
}
