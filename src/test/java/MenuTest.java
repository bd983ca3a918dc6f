/*
 * Tests Menu and KeyHandler without the emulator, using stub listeners: Owner records the items
 * selected and can make its items unselectable, and View records the model it is switched to, its
 * refresh calls and the command slots it is told about. Menu.commands is a static array of three
 * soft-key slots shared by all menus, so it is reset before each test. The tests cover cursor
 * movement with and without wrap, slot contents, lookup by id, paged items, edit items and submenu
 * navigation driven by key codes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Menu and KeyHandler. */
public class MenuTest {

    /**
     * isSelectable takes no item, so the owner's answer applies to every item built with it.
     */
    static class Owner implements MenuItemListener {
        boolean selectable = true;
        final List<MenuItem> selected = new ArrayList<MenuItem>();
        public String getItemText(MenuItem item) { return item.label; }
        public boolean isSelectable() { return selectable; }
        public void onItemSelected(MenuItem item) { selected.add(item); }
        public void showItems() { }
    }

    static class View implements MenuViewListener {
        Menu model;
        int refreshes;
        /**
         * Holds each slot number passed to updateSlot, in order; the tests count them to see which
         * changes were reported.
         */
        final List<Integer> slots = new ArrayList<Integer>();
        public void selectModel(Menu m) { model = m; }
        public void refresh() { refreshes++; }
        public void updateSlot(int slot) { slots.add(slot); }
    }

    Owner owner = new Owner();
    View view = new View();

    @Before
    public void clearSharedSlots() {
        // The array is static and shared, so replacing it keeps one test's commands out of the
        // next.
        Menu.commands = new Command[3];
    }

    Menu menu(String... labels) {
        Menu m = new Menu(view);
        for (int i = 0; i < labels.length; i++) {
            m.addItem(new MenuItem(owner, i, labels[i]));
        }
        return m;
    }

    static void assertSlots(int s0, int s1, int s2) {
        int[] ids = { s0, s1, s2 };
        for (int i = 0; i < 3; i++) {
            assertEquals("slot " + i, ids[i], Menu.commands[i] == null ? -1 : Menu.commands[i].id);
        }
    }

    @Test
    public void moveSkipsDisabledItemsAndStopsAtEndsWithoutWrap() {
        Menu m = menu("a");
        Owner off = new Owner();
        off.selectable = false;
        m.addItem(new MenuItem(off, 1, "b"));
        m.addItem(new MenuItem(owner, 2, "c"));
        m.setSelectedIndex(0);

        // Item b's owner is not selectable, so Next jumps from 0 straight to 2.
        m.selectNext();
        assertEquals(2, m.selectedIndex);
        int refreshes = view.refreshes;
        // At the end with no wrap, nothing changes and no refresh is requested.
        m.selectNext();
        assertEquals(2, m.selectedIndex);
        assertEquals(refreshes, view.refreshes);
        m.selectPrevious();
        assertEquals(0, m.selectedIndex);
        m.selectPrevious();
        assertEquals(0, m.selectedIndex);
    }

    @Test
    public void wrapAroundJumpsToTheOtherEnd() {
        Menu m = menu("a", "b", "c");
        m.wrapAround = true;
        m.setSelectedIndex(2);

        // From the last item Next wraps to 0, and Previous wraps back to 2.
        m.selectNext();
        assertEquals(0, m.selectedIndex);
        m.selectPrevious();
        assertEquals(2, m.selectedIndex);

        Owner off = new Owner();
        off.selectable = false;
        Menu ends = new Menu(view);
        ends.wrapAround = true;
        ends.addItem(new MenuItem(off, 0, "a"));
        ends.addItem(new MenuItem(owner, 1, "b"));
        ends.addItem(new MenuItem(owner, 2, "c"));
        ends.addItem(new MenuItem(off, 3, "d"));
        ends.setSelectedIndex(2);
        ends.selectNext(); // past the end: the disabled first item is stepped past too
        assertEquals(1, ends.selectedIndex);
        // Previous from 1 skips disabled item 0, wraps round, skips disabled item 3 and lands on
        // 2.
        ends.selectPrevious();
        assertEquals(2, ends.selectedIndex);
    }

    @Test
    public void slotsFollowTheSelectedItemAndOnlyChangesAreReported() {
        Menu top = menu("a", "b");
        top.setSelectedIndex(0);
        // A plain item in a top menu fills only slot 0, with command 0, and that counts as one
        // reported change.
        assertSlots(0, -1, -1);
        assertEquals(1, view.slots.size());

        Command kept = Menu.commands[0];
        // Moving to another plain item keeps the same Command object in slot 0 and reports nothing
        // new.
        top.setSelectedIndex(1);
        assertSame(kept, Menu.commands[0]);
        assertEquals(1, view.slots.size());

        Menu sub = new Menu(view);
        sub.parent = top;
        EditItem edit = new EditItem(owner, 5, "name");
        sub.addItem(edit);
        sub.setSelectedIndex(0);
        assertSlots(3, 1, -1); // start, back
        edit.editing = true;
        sub.refreshCommands();
        assertSlots(5, 8, 4); // cancel, clear (no back), save
        // With no selection only back remains, because sub has a parent.
        sub.setSelectedIndex(-1);
        assertSlots(-1, 1, -1);
    }

    @Test
    public void findByIdPrefersTheLinkOverItsSubmenu() {
        Menu root = menu("a");
        MenuLink link = new MenuLink(owner, 7, "link");
        link.nextMenu = new Menu(view);
        link.nextMenu.addItem(new MenuItem(owner, 7, "inner7"));
        link.nextMenu.addItem(new MenuItem(owner, 9, "inner9"));
        root.addItem(link);

        // The link itself is checked before its submenu, so id 7 finds the link, not inner7; id 9
        // is found inside the submenu.
        assertSame(link, root.findById(7));
        assertEquals("inner9", root.findById(9).label);
        assertNull(root.findById(3));
    }

    @Test
    public void arrowKeysMoveOrSwitchPagesDependingOnReversed() throws Exception {
        // The two locales loaded here are the pages that the PagedItem steps through.
        Localization.loadLocales(new XmlParser().parse(new DataInputStream(new ByteArrayInputStream(
                "<locales><locale id=\"en\" name=\"English\"/><locale id=\"de\" name=\"Deutsch\"/></locales>"
                .getBytes()))));
        Menu m = menu("a");
        PagedItem lang = new PagedItem(owner, 1, "English");
        m.addItem(lang);
        m.addItem(new MenuItem(owner, 2, "c"));
        m.setSelectedIndex(0);
        KeyHandler keys = new KeyHandler(m, false);

        // -2 moves down, -4 and -3 step a paged item's page forward and back, and -1 moves up.
        keys.handleKey(-2);
        assertEquals(1, m.selectedIndex);
        keys.handleKey(-4);
        assertEquals("Deutsch", lang.label);
        keys.handleKey(-4); // last page: refused
        assertEquals(1, lang.pageIndex);
        keys.handleKey(-3);
        assertEquals("English", lang.label);
        keys.handleKey(-1);
        assertEquals(0, m.selectedIndex);

        // With reversed set, -4 and -3 move the cursor, and -2 acts as a page key, which does
        // nothing on plain item a.
        keys.reversed = true;
        keys.handleKey(-2);
        assertEquals(0, m.selectedIndex);
        keys.handleKey(-4);
        assertEquals(1, m.selectedIndex);
        keys.handleKey(-3);
        assertEquals(0, m.selectedIndex);
    }

    @Test
    public void selectAndSoftKeysDriveAnEditItem() {
        Menu m = menu("a");
        EditItem edit = new EditItem(owner, 1, "name");
        edit.text = "x";
        m.addItem(edit);
        m.setSelectedIndex(0);
        KeyHandler keys = new KeyHandler(m, false);

        keys.handleKey(-5); // slot 2 empty: slot 0 activates
        keys.handleKey(-6);
        // Select and the left soft key both selected item a, so the owner saw two selections.
        assertEquals(2, owner.selected.size());

        m.setSelectedIndex(1);
        keys.handleKey(Canvas.KEY_NUM2); // not editing: ignored
        assertEquals("x", edit.text);
        keys.handleKey(-5); // start
        assertTrue(edit.editing);
        // Typing KEY_NUM2 once adds "a", and -8 removes the last character again.
        keys.handleKey(Canvas.KEY_NUM2);
        assertEquals("xa", edit.text);
        keys.handleKey(-8);
        assertEquals("x", edit.text);
        // After cancel the typed "d" is dropped and the text is back to "x".
        keys.handleKey(Canvas.KEY_NUM3);
        keys.handleKey(-6); // slot 0 is cancel while editing
        assertFalse(edit.editing);
        assertEquals("x", edit.text);

        keys.handleKey(-5);
        // NUM4 typed once gives "g", and saving keeps it, so the text becomes "xg".
        keys.handleKey(Canvas.KEY_NUM4);
        keys.handleKey(-5); // slot 2 (save) takes priority
        assertFalse(edit.editing);
        assertEquals("xg", edit.text);
    }

    @Test
    public void linkOpensSubmenuAndBackOrUnknownKeyClosesIt() {
        Menu root = menu("a");
        MenuLink link = new MenuLink(owner, 1, "more");
        link.nextMenu = menu("x", "y");
        root.addItem(link);
        root.setSelectedIndex(1);
        KeyHandler keys = new KeyHandler(root, true);

        // Select on a link tells the owner, opens its submenu and switches the view's model to
        // that submenu.
        keys.handleKey(-5);
        assertSame(link, owner.selected.get(0));
        assertSame(link.nextMenu, root.getActiveMenu());
        assertSame(link.nextMenu, view.model);
        // root.getSelectedItem answers from the open submenu, where -2 moved the cursor to y.
        keys.handleKey(-2);
        assertEquals("y", root.getSelectedItem().label);
        assertEquals(1, root.selectedIndex);

        keys.handleKey(-7); // a submenu goes back even with exitOnBack
        assertSame(root, root.getActiveMenu());
        assertSame(root, view.model);

        keys.handleKey(-5);
        keys.handleKey(12345); // unmapped key acts as back
        assertSame(root, root.getActiveMenu());

        keys.handleKey(-5);
        root.execute(new Command(1)); // back sent to the top menu closes its open submenu
        assertSame(root, root.getActiveMenu());
        assertSame(root, view.model);

        keys.handleKey(-5);
        // Removing item a while the submenu is open closes the submenu and clears the selection to
        // -1.
        root.removeItem((MenuItem) root.items.elementAt(0));
        assertSame(root, root.getActiveMenu());
        assertEquals(-1, root.selectedIndex);
        assertNull(root.getSelectedItem());
        keys.handleKey(-3); // nothing selected: the page keys do nothing
        // With nothing selected, -2 selects the first item, index 0.
        keys.handleKey(-2);
        assertEquals(0, root.selectedIndex);
    }
}
