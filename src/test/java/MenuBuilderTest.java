/*
 * Builds Menu trees from parsed XML with MenuBuilder.buildMenu and checks which item class each
 * element name produces, how nested and missing menus are linked, and what comes back for a
 * non-menu root, an empty menu and a non-numeric action.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class MenuBuilderTest {

    /**
     * parseDocument returns a document node, and the menu under test is its first child.
     */
    static XmlNode dom(String xml) throws Exception {
        XmlNode root = new XmlParser().parseDocument(
                new DataInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8"))), true);
        return root.getChild(0);
    }

    @Test
    public void buildsItemKindsFromElementNamesWithNestedMenus() throws Exception {
        XmlNode node = dom("<menu id=\"main\" caption=\"Main\">"
                + "<item caption=\"Play\" action=\"1\" cmd=\"GO\"/>"
                + "<item caption=\"Options\" action=\"2\" menu=\"opts\"/>"
                + "<submenuitem caption=\"Sub\" menu=\"missing\"/>"
                + "<edititem caption=\"Name\" action=\"4\" value=\"bob\"/>"
                + "<switchitem caption=\"Lang\" action=\"5\"/>"
                + "<menu id=\"opts\" caption=\"Options\"><item caption=\"Sound\" action=\"7\"/></menu>"
                + "<slotitem caption=\"Slot\" action=\"6\" value=\"3\"/>"
                + "<bogus caption=\"x\"/>"
                + "</menu>");

        Menu m = MenuBuilder.buildMenu(node, null, null);

        assertEquals("Main", m.title);
        // The menu has eight children but only six items: the nested menu element becomes the opts
        // menu rather than an item, and the bogus element is skipped.
        assertEquals(6, m.items.size());
        MenuItem play = (MenuItem) m.items.elementAt(0);
        assertFalse(play instanceof MenuLink);
        assertEquals(1, play.id);
        assertEquals("GO", play.binding.name);
        assertSame(m, play.menu);

        // A menu attribute on a plain item makes a MenuLink; opts is found even though it is
        // declared later in the document.
        Menu opts = ((MenuLink) m.items.elementAt(1)).nextMenu;
        assertEquals("Options", opts.title);
        assertEquals("Sound", ((MenuItem) opts.items.elementAt(0)).label);

        MenuLink sub = (MenuLink) m.items.elementAt(2);
        // The submenuitem has no action, so its id is -1; its menu "missing" does not exist, yet
        // nextMenu is an empty menu, not null.
        assertEquals(-1, sub.id);
        assertNotNull(sub.nextMenu);
        assertTrue(sub.nextMenu.items.isEmpty());

        assertEquals("bob", ((EditItem) m.items.elementAt(3)).text);
        // A switchitem element becomes a PagedItem.
        assertTrue(m.items.elementAt(4) instanceof PagedItem);
        // The value attribute becomes key, and value is the element's position among all eight
        // children: the nested menu is child 5 and the slotitem is child 6.
        ValueMenuLink slot = (ValueMenuLink) m.items.elementAt(5);
        assertEquals(6, slot.value); // the element's child index, counting the nested menu
        assertEquals("3", slot.key);
    }

    @Test
    public void rejectsNonMenuRootsAndBadActions() throws Exception {
        assertNull(MenuBuilder.buildMenu(null, null, null));
        // A root element other than menu gives null, just as a null node does.
        assertNull(MenuBuilder.buildMenu(dom("<submenuitem caption=\"a\"/>"), null, null));
        assertTrue(MenuBuilder.buildMenu(dom("<menu caption=\"E\"></menu>"), null, null).items.isEmpty());
        try {
            // The action is parsed as an integer, so "one" makes buildMenu throw
            // NumberFormatException.
            MenuBuilder.buildMenu(dom("<menu><item action=\"one\"/></menu>"), null, null);
            fail("non-numeric action accepted");
        } catch (NumberFormatException expected) {
        }
    }
}
