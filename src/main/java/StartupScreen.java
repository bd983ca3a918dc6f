import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen displayed on startup before the main menu.
 *
 * <p>On the first run of the application the user is shown a
 * language-selection menu. After choosing a language, a sound on/off
 * menu is displayed. On subsequent runs the user goes directly to the
 * sound menu.
 *
 * @see Preferences#isFirstRun()
 */
public final class StartupScreen implements Screen, MenuItemListener, MenuViewListener, PaintListener {

    private Vector animations = null;
    private Menu languageMenu;
    private Menu soundMenu;
    private Menu currentMenu;
    public Component startupView;
    public LayoutEngine layoutEngine;
    public KeyHandler inputHandler;
    public MenuView menuView;

    /** Builds the language and sound menus from the locale registry. */
    private void buildMenus() {
        languageMenu = new Menu(this);
        languageMenu.wrapAround = true;
        soundMenu = new Menu(this);
        soundMenu.title = "ID_ASK_SOUND";
        soundMenu.wrapAround = true;
        soundMenu.addItem(new MenuItem(this, 0, "ID_YES"));
        soundMenu.addItem(new MenuItem(this, 1, "ID_NO"));
        // All language items share id 2. onItemSelected identifies the choice by
        // languageMenu.selectedIndex, which matches the locale index because items are added in
        // locale order.
        for (int i = 0; i < Localization.getLocaleCount(); i++) {
            languageMenu.addItem(new MenuItem(this, 2, Localization.getLocaleName(i)));
        }
        if (Preferences.getInstance().isFirstRun() && Localization.getLocaleCount() > 1) {
            currentMenu = languageMenu;
        } else {
            currentMenu = soundMenu;
        }
    }

    private static void applyLanguage(int locale) {
        Localization.setLocale(locale);
    }

    public final void onHide() {
    }

    /** Delegates key events to the menu's KeyHandler. */
    public final void handleKey(int action) {
        inputHandler.handleKey(action);
    }

    /** No-op. */
    public final void onKeyRelease(int keyCode) {
    }

    public final long getFrameDelay() {
        return 50L;
    }

    /** Advances all active animations each frame. */
    public final void update() {
        if (animations != null && animations.size() > 0) {
            for (int i = 0; i < animations.size(); i++) {
                Curve curve = (Curve) animations.elementAt(i);
                curve.advance();
            }
        }
    }

    /**
     * Initializes the screen: creates fonts, builds menus based on
     * whether this is the first run, sets up the input handler and
     * layout, positions the startup view, and activates the menu.
     */
    public final void start() {
        // Fonts are created only when missing. stop clears them, so a later start reloads them
        // from the defs node.
        XmlNode configElement = MainMidlet.currentDom().findById("defs");
        animations = new Vector(0, 1);
        if (GameConfig.fontBold == null) {
            GameConfig.fontBold = TextRenderer.create(configElement.findById("fontMenu").getAttribute("src"), 0);
        }
        if (GameConfig.fontNormal == null) {
            GameConfig.fontNormal = TextRenderer.create(configElement.findById("fontIngame").getAttribute("src"), 0);
        }
        // On first run the language menu is shown, whatever buildMenus chose.
        if (Preferences.getInstance().isFirstRun()) {
            buildMenus();
            currentMenu = languageMenu;
        } else {
            // The stored language, or locale 0 when none is stored, is applied before the menus
            // are built and shown.
            int languageIndex = Preferences.getInstance().getInt("LANG", 0);
            applyLanguage(languageIndex);
            buildMenus();
            currentMenu = soundMenu;
        }
        // A KeyHandler is bound to one menu, so onItemSelected creates a new one when the menu
        // changes.
        inputHandler = new KeyHandler(currentMenu, false);
        layoutEngine = LayoutEngine.create();
        XmlNode configuration = MainMidlet.currentDom().findById("layout");
        startupView = (Component) configuration.findById("startupView");
        // This screen receives paint callbacks for the startup view.
        startupView.painter = this;
        layoutEngine.layout(startupView);
        String designId = "menuDesignMM";
        // A startupMenuID node in defs overrides the default design id menuDesignMM.
        if (configElement.findById("startupMenuID") != null) {
            designId = configElement.findById("startupMenuID").getAttribute("value");
        }
        Component menuDesign = (Component) configuration.findById(designId);
        Component itemDesign = (Component) configuration.findById("item");
        menuView = new MenuView(startupView, menuDesign);
        menuView.setItemTemplate(itemDesign);
        startupView.load();
        menuView.setModel(currentMenu);
        currentMenu.close();
        currentMenu.setSelectedIndex(0);
        menuView.setActive(true);
    }

    /** Releases fonts and the startup view element. */
    public final void stop() {
        // Clearing the shared fonts forces the next start to load them again.
        GameConfig.fontNormal = null;
        GameConfig.fontBold = null;
        startupView.unload();
    }

    /** Renders the startup view. */
    public final void render(Graphics g) {
        if (startupView != null) {
            startupView.paint(g);
        }
    }

    /**
     * Returns the text label for a menu item. Language items return their
     * label as is, other labels are translated; items without a label
     * show "-".
     */
    public final String getItemText(MenuItem item) {
        if (item.label != null) {
            // Id 2 marks language items. Their labels are locale names and are shown
            // untranslated.
            if (item.id == 2) {
                return item.label;
            }
            return Localization.translate(item.label);
        }
        // MenuItem stores empty labels as null, so those items show "-".
        return "-";
    }

    /** All menu items are selectable. */
    public final boolean isSelectable() {
        return true;
    }

    /**
     * Handles menu item selection.
     *
     * <p>For "YES" on sound: enables sound, goes to main menu.
     * For "NO" on sound: disables sound, goes to main menu.
     * For language selection: persists the chosen language, marks first-run
     * done, applies the locale, and switches to the sound menu.
     */
    public final void onItemSelected(MenuItem item) {
        switch (item.id) {
            case 0:
                // The sound choice is saved under SND before switching to the main menu.
                Preferences.getInstance().putBoolean(true, "SND");
                MainMidlet.instance().startMainMenu();
                break;
            case 1:
                Preferences.getInstance().putBoolean(false, "SND");
                MainMidlet.instance().startMainMenu();
                break;
            case 2:
                // Stores the menu position under LANG, then reads it back to apply it, so the
                // saved value and the active locale agree.
                Preferences.getInstance().putInt(languageMenu.selectedIndex, "LANG");
                // First run is marked done here, so a restart skips the language menu even if the
                // sound question was never answered.
                Preferences.getInstance().setFirstRunDone();
                applyLanguage(Preferences.getInstance().getInt("LANG", 0));
                currentMenu = soundMenu;
                currentMenu.setSelectedIndex(0);
                menuView.setModel(currentMenu);
                // Replaced because the previous handler is bound to the language menu.
                inputHandler = new KeyHandler(currentMenu, false);
                currentMenu.close();
                break;
        }
    }

    /** No-op. */
    public final void showItems() {
    }

    /** Switches the displayed menu model. */
    public final void selectModel(Menu menu) {
        menuView.setModel(menu);
    }

    /** No-op. */
    public final void refresh() {
    }

    /** No-op. */
    public final void updateSlot(int slot) {
    }

    /** No-op. */
    public final void paintComponent(Graphics g, Component component) {
        if (component.id == null) {
            return;
        }
    }
}
