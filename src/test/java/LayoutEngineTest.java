import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class LayoutEngineTest {

    /**
     * The width and height are the space the root may use; the first two tests pass 999 so that
     * the root's own fixed sizes decide.
     */
    static Component layout(String xml, int width, int height) throws Exception {
        Component root = (Component) new XmlParser().parseWithListener(
                new DataInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8"))), new ViewFactory());
        LayoutEngine.create().layoutNode(root, width, height);
        return root;
    }

    static void assertBox(Component c, int x, int y, int w, int h) {
        assertEquals("x", x, c.x);
        assertEquals("y", y, c.y);
        assertEquals("width", w, c.width);
        assertEquals("height", h, c.height);
    }

    @Test
    public void verticalFlowStacksChildrenAndSharesTheRemainingHeight() throws Exception {
        // Children with no layout attribute are stacked top to bottom.
        Component root = layout("<view width=\"176\" height=\"200\">"
                + "<view height=\"20\"/><view height=\"50%\"/><view height=\"30\"/></view>", 999, 999);

        assertBox(root, 0, 0, 176, 200);
        // 200 - (20 + 30) fixed leaves 150, half of it is 75; unset widths stretch to the parent
        assertBox(root.getComponent(0), 0, 0, 176, 20);
        assertBox(root.getComponent(1), 0, 20, 176, 75);
        assertBox(root.getComponent(2), 0, 95, 176, 30);
    }

    @Test
    public void horizontalFlowPlacesChildrenSideBySide() throws Exception {
        Component root = layout("<view width=\"200\" height=\"40\" layout=\"horizontal\">"
                + "<view width=\"50\"/><view width=\"50%\"/><view width=\"30\"/></view>", 999, 999);

        assertBox(root.getComponent(0), 0, 0, 50, 40);
        // 200 - (50 + 30) leaves 120, and half of that is 60, placed right after the first child
        // at x 50; the third child starts at 50 + 60 = 110.
        assertBox(root.getComponent(1), 50, 0, 60, 40);
        assertBox(root.getComponent(2), 110, 0, 30, 40);
    }

    @Test
    public void percentValuesUseTheGivenSizeAndFixedPositionsAreKept() throws Exception {
        Component root = layout("<view width=\"50%\" height=\"100%\">"
                + "<view x=\"10\" y=\"5\" width=\"40\" height=\"20\"/>"
                + "<view x=\"50%\" width=\"25%\" height=\"10\"/></view>", 200, 100);

        // The root takes 50% of the given width 200, which is 100, and 100% of the given height
        // 100.
        assertBox(root, 0, 0, 100, 100);
        assertBox(root.getComponent(0), 10, 5, 40, 20);
        // x is 50% of the 100-wide root, which is 50, and width is 25% of it, which is 25; y 25 is
        // the first child's bottom, 5 + 20.
        assertBox(root.getComponent(1), 50, 25, 25, 10);
    }

    @Test
    public void unsetRootSizeShrinksToItsContent() throws Exception {
        Component root = layout("<view><view x=\"4\" width=\"30\" height=\"10\"/></view>", 176, 220);

        // With no size set, the root takes the child's right edge, 4 + 30 = 34, and the child's
        // height of 10.
        assertBox(root, 0, 0, 34, 10);
    }
}
