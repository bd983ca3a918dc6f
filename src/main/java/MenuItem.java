/**
 * Single item in a menu.
 *
 * <p>Each item holds a label, a reference to its owner
 * (a {@link MenuItemListener}), an id identifying it, a bound
 * command and the menu that holds it.
 *
 * <p>Subclasses ({@link MenuLink}) bind to a child {@link Menu}
 * and activate it when selected.
 *
 * @see Menu
 * @see MenuLink
 */
public class MenuItem {
    public MenuItemListener owner;
    public int id;
    public String label;
    public Menu menu;
    public Command binding;

    /**
     * Creates a menu item owned by the given listener.
     *
     * @param listener  the item's owner that implements {@link MenuItemListener}
     * @param id        the item's id (the action it stands for)
     * @param label     the item's text (null or empty leaves it null)
     */
    public MenuItem(MenuItemListener listener, int id, String label) {
        this.owner = listener;
        // Every item gets a command with id 0, which onBindingSet treats as activation.
        this.binding = new Command(0);
        // Empty labels are stored as null, and StartupScreen.getItemText shows those items as "-".
        if (label == null || label.length() == 0) {
            this.label = null;
        } else {
            this.label = label;
        }
        this.id = id;
    }

    /** Sets the bound command's display text. */
    public final void setText(String text) {
        this.binding.name = text;
    }

    /** Returns the display text by delegating to the owner's {@link MenuItemListener#getItemText(MenuItem)}. */
    public final String getLabel() {
        // The owner decides the text, treating label as either a key to translate or literal text.
        return owner.getItemText(this);
    }

    /** Returns whether this item can be selected, delegating to the owner. */
    public final boolean isEnabled() {
        return owner.isSelectable();
    }

    /**
     * Activates this item by notifying the owner.
     */
    public void activate() {
        // An item without an owner does nothing when activated.
        if (owner != null) {
            owner.onItemSelected(this);
        }
    }

    /** Notifies the owner and refreshes the commands of the menu holding this item, if any. */
    public final void dismiss() {
        if (owner != null) {
            owner.showItems();
        }
        if (menu != null) {
            menu.refreshCommands();
        }
    }

    /** Activates this item when the given command has id 0. */
    public void onBindingSet(Command cmd) {
        // Only id 0, the binding's id, activates the item. Any other command is ignored.
        if (cmd.id == 0) {
            activate();
        }
    }

    /** Returns an array of {@code count} commands, with the first being this item's binding. */
    public Command[] createBindings(int count) {
        // count must be at least 1. Slots after the first are left null.
        Command[] arr = new Command[count];
        arr[0] = binding;
        return arr;
    }
}
