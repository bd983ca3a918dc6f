/**
 * A menu item that links to a child submenu and activates it when selected.
 *
 * @see Menu
 * @see MenuItem
 */
public class MenuLink extends MenuItem {
    public Menu nextMenu;

    public MenuLink(MenuItemListener listener, int id, String label) {
        super(listener, id, label);
    }

    /**
     * Activates this link by calling the base activate, then
     * linking the child submenu in and selecting it.
     */
    public final void activate() {
        // The owner is notified before the child menu is linked and made active.
        super.activate();
        if (menu != null && nextMenu != null) {
            // nextMenu is placed under menu and made its active child. Nothing happens unless
            // both are set.
            nextMenu.parent = menu;
            menu.setActiveChild(nextMenu);
        }
    }
}
