/**
 * Turns a menu element of the XML DOM into a Menu tree. buildMenu reads the caption, then walks
 * the children in order, making one item for each known element name and skipping nested menu
 * elements and unknown names. Items that are MenuLinks get their next menu by recursively building
 * the element whose id matches their menu attribute, looked up from the current element. If no
 * such element is found, they get an empty Menu instead.
 */
public final class MenuBuilder {

    public static Menu buildMenu(XmlNode dom, MenuViewListener listener, MenuItemListener itemListener) {
        // Wrong kind of element
        if (dom == null || !isMenuElement(dom)) {
            return null;
        }

        // Base menu
        Menu menu = new Menu(listener);
        MenuItem item = null;

        if (dom.getAttribute("caption") != null) {
            menu.title = dom.getAttribute("caption");
        }

        // Trying to build items for current menu
        if (dom.isEmpty() || dom.getChildCount() <= 0) {
            return menu;
        }

        // Build all other items in a loop
        for (int i = 0; i < dom.getChildCount(); i++) {
            item = null;

            XmlNode itemdom = dom.getChild(i);

            // Nested menus are built through the items linking to them
            if (itemdom.name.equals("menu")) {
                continue;
            }
            String itemcaption = itemdom.getAttribute("caption");
            // The action defaults to -1 when the attribute is absent; a non-numeric value throws
            // NumberFormatException.
            int action = -1;
            String cmd = itemdom.getAttribute("cmd");
            if (itemdom.getAttribute("action") != null) {
                action = Integer.parseInt(itemdom.getAttribute("action"));
            }
            String submenu = itemdom.getAttribute("menu");
            if (itemdom.name.equals("item")) {
                if (submenu == null) {
                    item = new MenuItem(itemListener, action, itemcaption);
                } else {
                    item = new MenuLink(itemListener, action, itemcaption);
                }
            } else if (itemdom.name.equals("submenuitem")) {
                item = new MenuLink(itemListener, action, itemcaption);
            } else if (itemdom.name.equals("edititem")) {
                item = new EditItem(itemListener, action, itemcaption);

                String value = itemdom.getAttribute("value");
                if (value != null) {
                    ((EditItem) item).text = value;
                }
            } else if (itemdom.name.equals("switchitem")) {
                item = new PagedItem(itemListener, action, itemcaption);

            } else if (itemdom.name.equals("slotitem")) {
                String slots = itemdom.getAttribute("value");
                // The child's index among all children, counting skipped ones, is passed along
                // with the raw value text.
                item = new ValueMenuLink(itemListener, action, itemcaption, i, slots);
            }

            if (item != null) {
                // Adding first the cmd property if any
                if (cmd != null) {
                    // When present, cmd is passed to setText after the item has been built with
                    // its caption.
                    item.setText(cmd);
                }

                if (item instanceof MenuLink) {
                    XmlNode menudom = null;

                    // The lookup uses this menu's element; when it finds nothing, the link gets an
                    // empty Menu with the same listener, so nextMenu is never left null.
                    if ((menudom = dom.findById(itemdom.getAttribute("menu"))) != null) {
                        ((MenuLink) item).nextMenu = buildMenu(menudom, listener, itemListener);
                    } else {
                        ((MenuLink) item).nextMenu = new Menu(listener);
                    }
                }

                // Children whose name matched no branch leave item null and are not added.
                menu.addItem(item);
            }
        }

        return menu;
    }

    private static boolean isMenuElement(XmlNode dom) {
        if (dom.name.equals("menu")) {
            return true;
        }
        if (dom.name.equals("item")) {
            return true;
        }
        if (dom.name.equals("edititem")) {
            return true;
        }
        if (dom.name.equals("switchitem")) {
            return true;
        }
        if (dom.name.equals("slotitem")) {
            return true;
        }

        return false;
    }
}
