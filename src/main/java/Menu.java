/*
 * Keeps a tree of menus whose items may link to submenus, and tracks the open submenu through a
 * chain of active children. Selection moves, back and lookups of the selected item are passed down
 * that chain to the deepest open menu, which moves its own selection over enabled items. After
 * each change a menu rebuilds the commands for its selected item and compares them with one
 * command array shared by all menus. The listener is told only about the slots that changed, and
 * command id 1 closes the deepest open submenu.
 */
import java.util.Vector;

public final class Menu {
    /**
     * Number of command slots, also passed to items when they build their bindings.
     */
    private static int slotCount = 3;

    /**
     * Static, so one array is shared by every Menu; it holds whatever the last refreshCommands
     * call stored, and refreshCommands compares against it to report only changed slots.
     */
    public static Command[] commands = new Command[slotCount];

    public String title;

    public Vector items = new Vector();

    private MenuViewListener listener;

    public boolean wrapAround = false;

    /**
     * -1 means nothing is selected; buildCommands, getSelectedItem and execute check for a
     * negative value before reading items.
     */
    public int selectedIndex = -1;

    /**
     * Set while a submenu is open; navigation calls are forwarded to it instead of acting on this
     * menu.
     */
    private Menu activeChild = null;

    /**
     * A non-null parent marks this as a submenu, which adds the back command in slot 1 and lets
     * goBack return to the parent.
     */
    public Menu parent = null;

    public Menu(MenuViewListener listener) {
        this.listener = listener;
    }

    /**
     * Searches depth-first: each item is checked, then the submenu it links to is searched before
     * the next item, so the first match in that order wins; returns null if nothing in the tree
     * has the id.
     */
    public final MenuItem findById(int id) {
        MenuItem result = null;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (id == item.id) {
                result = item;
                break;
            }
            if (item instanceof MenuLink) {
                MenuLink link = (MenuLink) item;
                if (link.nextMenu != null) {
                    result = link.nextMenu.findById(id);
                }
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same depth-first order as findById, matching on the label; name must not be null because
     * equals is called on it.
     */
    public final MenuItem findByName(String name) {
        MenuItem result = null;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (name.equals(item.label)) {
                result = item;
                break;
            }
            if (item instanceof MenuLink) {
                MenuLink link = (MenuLink) item;
                if (link.nextMenu != null) {
                    result = link.nextMenu.findByName(name);
                }
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    public final void addItem(MenuItem item) {
        items.addElement(item);
        // Back-reference so the item knows the menu that holds it.
        item.menu = this;
    }

    public final void removeItem(MenuItem item) {
        if (item == null || !items.contains(item)) {
            return;
        }
        // Clearing the open submenu and the selection keeps selectedIndex from pointing past the
        // shorter list or at a different item.
        activeChild = null;
        items.removeElement(item);
        selectedIndex = -1;
    }

    /**
     * Closes open submenus from the deepest up before reporting this menu to the listener.
     */
    public final void close() {
        if (activeChild != null) {
            activeChild.close();
        }
        activeChild = null;
        if (listener != null) {
            listener.selectModel(this);
        }
    }

    public final void setSelectedIndex(int index) {
        // Dropping the open submenu makes later navigation act on this menu; redraw then rebuilds
        // the commands for the new item.
        activeChild = null;
        selectedIndex = index;
        redraw();
    }

    private Command[] buildCommands() {
        Command[] bindings = null;
        if (selectedIndex >= 0 && items.size() > 0) {
            MenuItem item = (MenuItem) items.elementAt(selectedIndex);
            // The item may return null, which falls back to an empty slot array below.
            bindings = item.createBindings(slotCount);
        }
        if (bindings == null) {
            bindings = new Command[slotCount];
        }
        // Submenus get a back command (id 1) in slot 1 unless the item already uses that slot.
        if (parent != null && bindings[1] == null) {
            bindings[1] = new Command(1);
        }
        return bindings;
    }

    public final void refreshCommands() {
        Command[] bindings = buildCommands();
        // Each slot is compared on its own, and updateSlot fires only where one side is null and
        // the other not, or both hold commands with different names. For example, if slot 1 holds
        // back and the new bindings hold a back command of the same name, nothing is stored or
        // reported.
        for (int i = 0; i < slotCount; i++) {
            if (commands[i] == null && bindings[i] == null) {
                continue;
            }
            if ((commands[i] == null && bindings[i] != null)
                    || (commands[i] != null && bindings[i] == null)) {
                commands[i] = bindings[i];
                if (listener != null) {
                    listener.updateSlot(i);
                }
                continue;
            }
            // Commands are compared by name only, so a new binding with an equal name leaves the
            // older Command object in place.
            if (!commands[i].name.equals(bindings[i].name)) {
                commands[i] = bindings[i];
                if (listener != null) {
                    listener.updateSlot(i);
                }
            }
        }
    }

    private void redraw() {
        if (listener != null) {
            listener.refresh();
        }
        refreshCommands();
    }

    /**
     * Steps from the current index in the given direction, skipping disabled items; running off an
     * end keeps the selection unless wrapAround is on. With four items, index 3 and direction 1,
     * newPos becomes 4, so wrapping sets the index to 0 and then steps forward past any disabled
     * items at the start.
     */
    private void move(int direction) {
        int newPos = selectedIndex;
        do {
            newPos += direction;
            // Stops the scan at either end so elementAt is never called outside the vector.
            if (newPos < 0 || newPos >= items.size()) {
                break;
            }
        } while (!((MenuItem) items.elementAt(newPos)).isEnabled());

        if (newPos >= 0 && newPos < items.size()) {
            selectedIndex = newPos;
        } else if (wrapAround) {
            // Starting from no selection (-1) and moving back gives -2, which matches neither
            // case, so the index stays -1 and only a redraw follows.
            if (newPos == -1) {
                selectedIndex = items.size() - 1;
            }
            if (newPos == items.size()) {
                selectedIndex = 0;
            }
            // Disabled items at the far end are stepped past as well.
            while (selectedIndex + direction >= 0 && selectedIndex + direction < items.size()
                    && !((MenuItem) items.elementAt(selectedIndex)).isEnabled()) {
                selectedIndex += direction;
            }
        } else {
            // Without wrapping, hitting an end leaves both the selection and the view untouched.
            return;
        }

        redraw();
    }

    public final void selectNext() {
        if (activeChild == null) {
            move(1);
        } else {
            activeChild.selectNext();
        }
    }

    public final void selectPrevious() {
        if (activeChild == null) {
            move(-1);
        } else {
            activeChild.selectPrevious();
        }
    }

    public final MenuItem getSelectedItem() {
        if (activeChild == null) {
            if (selectedIndex >= 0 && items.size() > 0) {
                return (MenuItem) items.elementAt(selectedIndex);
            }
            return null;
        }
        return activeChild.getSelectedItem();
    }

    public final Menu getActiveMenu() {
        if (activeChild == null) {
            return this;
        }
        return activeChild.getActiveMenu();
    }

    /**
     * Opening a child hands the listener that child and selects its first item, whose redraw
     * rebuilds the commands; passing null closes the submenu and redraws this menu instead.
     */
    public final void setActiveChild(Menu child) {
        activeChild = child;
        if (child != null) {
            listener.selectModel(child);
            child.setSelectedIndex(0);
            return;
        }
        redraw();
    }

    /**
     * Recurses to the deepest open menu, which asks its parent to clear its active child; each
     * level above then reports its new active menu to the listener as the recursion unwinds.
     */
    private void goBack() {
        if (activeChild != null) {
            activeChild.goBack();
            if (listener != null) {
                listener.selectModel(getActiveMenu());
            }
            return;
        }
        if (parent != null) {
            parent.setActiveChild(null);
            if (listener != null) {
                listener.selectModel(parent);
            }
        }
    }

    /**
     * Every command other than back is handed to the selected item; with nothing selected, only
     * back does anything.
     */
    public final void execute(Command command) {
        if (command == null) {
            return;
        }
        // Command id 1 is the back command.
        if (command.id == 1) {
            goBack();
            return;
        }
        if (selectedIndex < 0) {
            return;
        }
        MenuItem item = (MenuItem) items.elementAt(selectedIndex);
        item.onBindingSet(command);
    }

    public final void executeSlot(int slot) {
        // Empty slots hold null, which execute ignores; slot must lie between 0 and slotCount - 1.
        execute(commands[slot]);
    }
}
