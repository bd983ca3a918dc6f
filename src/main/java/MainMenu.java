/*
 * Runs the main menu screen. start builds the menu model from the "menu"/"main" XML node, loads
 * fonts and layout views while reporting progress, and starts the menu music. Keys go to the open
 * TextDialog while the dialog field is set, and to the menu key handler otherwise. onItemSelected
 * dispatches on numeric item ids to open dialogs, change settings in Preferences or hand off to
 * MainMidlet. Dialogs live inside the menu view tree, and closing one restores the soft-key slots
 * from Menu.commands.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

public final class MainMenu implements Screen, MenuItemListener, MenuViewListener, PaintListener, DialogHost {

	public MainMenu() {

		// GameConfig.onlineScores is set only when a "moduleScoring" node exists. It takes that
		// node's "enable" value, default false, and buildMenu uses it to keep or drop the online
		// scores entry.
		GameConfig.scoringNode = MainMidlet.currentDom().findById("moduleScoring");

		if (GameConfig.scoringNode != null)
			GameConfig.onlineScores = GameConfig.scoringNode.findById("enable")
					.getBooleanAttribute("value", false);
	}


	/**
	 * Curve objects advanced once per update; start creates the vector empty.
	 */
	private Vector tickers = null;

	public KeyHandler menuKeyHandler;

	public Component menuView;

	public MenuView menuDesign;

	public Component dialogView;

	public LayoutEngine layoutEngine;

	private Menu menuModel;

	/**
	 * Non-null while a dialog is open: handleKey and paintComponent route to it, and closeDialog
	 * clears it.
	 */
	private TextDialog dialog;

	/**
	 * Soft-key command slots drawn in the status view; created in start and cleared in stop.
	 */
	private HudSlots softKeys;

	/**
	 * Creates menuModel and menuKeyHandler, so it must run before anything that uses them. start
	 * calls it first.
	 */
	private void buildMenu() {

		menuModel = MenuBuilder.buildMenu(MainMidlet.currentDom().findById(
				"menu").findById("main"), this, this);

		menuModel.wrapAround = true;

		// Entry 15 calls resumeSinglePlayer, so it is dropped when the "QS" preference is missing
		// or empty.
		String qs = Preferences.getInstance().getString("QS");

		if (qs == null || qs.equals("")) {
			MenuItem qsItem = menuModel.findById(15);
			if (qsItem != null)
				menuModel.items.removeElement(qsItem);
		}
		MenuItem onlineItem;
		// Online scores stay only when onlineScores is true, which happens only when scoringNode was
		// found. Case 8 relies on this.
		if (!GameConfig.onlineScores) {
			if ((onlineItem = menuModel.findByName("ID_ONLINE_SCORES")) != null)
				menuModel.items.removeElement(onlineItem);
		}
		MenuLink playLink = (MenuLink) menuModel.findByName("ID_PLAY");
		new LevelManager();
		// Adds one play entry per area; "NOA" defaults to 1. Every entry shares id 400, and
		// case 400 takes the area from the submenu's selected position.
		int numAreas = Preferences.getInstance().getInt("NOA", 1);
		for (int i = 0; i < numAreas; i++) {
			MenuItem mi = new MenuItem(this, 400, LevelManager.getAreaName(i));
			playLink.nextMenu.addItem(mi);
		}
		// list the saved local scores, padded with empty entries
		Vector names = Preferences.getInstance().getVector("LSN");
		Vector values = Preferences.getInstance().getVector("LSV");

		MenuLink localScoresLink = (MenuLink) menuModel
				.findByName("ID_LOCAL_SCORES");

		if (names != null) {
			for (int i = 0; i < names.size(); i++) {
				// Names and values are parallel vectors: entry i is ranked i + 1 and takes its
				// value from values at the same index.
				ValueMenuLink scoreItem = new ValueMenuLink(this, -1,
						(String) names.elementAt(i), i + 1, (String) values
								.elementAt(i));
				localScoresLink.nextMenu.addItem(scoreItem);
			}
		}
		// Pads the list with "-" rows up to maxLocalScores. With a limit of 5 and 2 saved scores,
		// rows ranked 3, 4 and 5 are added.
		int len = localScoresLink.nextMenu.items.size();
		if (len < GameConfig.maxLocalScores) {
			for (int i = len; i < GameConfig.maxLocalScores; i++) {
				ValueMenuLink scoreItem = new ValueMenuLink(this, -1, "-",
						(i + 1), "-");
				localScoresLink.nextMenu.addItem(scoreItem);

			}

		}
		MenuLink languageLink = (MenuLink) menuModel.findByName("ID_LANGUAGE");

		if (languageLink != null && languageLink.nextMenu != null) {

			// Case 13 uses each item's position in this submenu as the locale index, so the
			// entries are added in locale order.
			if (Localization.getLocaleCount() > 1) {
				for (int i = 0; i < Localization.getLocaleCount(); i++) {
					MenuItem item = new MenuItem(this, 13, Localization.getLocaleName(i));
					languageLink.nextMenu.addItem(item);
				}
			} else
				languageLink.menu.removeItem(languageLink);
		}
		
		// Wraps the finished model, so every removal and addition above must come first.
		menuKeyHandler = new KeyHandler(menuModel, true);
	}

	public final void onHide() {

		
	}

	public final void handleKey(int keyCode) {

		// Only the dialog gets the normalized code; the menu handler receives the raw keyCode.
		int key = KeyMapper.normalizeKeyCode(keyCode);

		if (dialog != null) {
			dialog.handleKey(key);
			return;
		}
		menuKeyHandler.handleKey(keyCode);
	}

	public final void onKeyRelease(int keyCode) {}

	public final long getFrameDelay() {
		return GameConfig.tickMs;
	}

	private static void setLanguage(int localeId) {
		Localization.setLocale(localeId);
	}

	public final void start() {

		XmlNode defs = MainMidlet.currentDom().findById("defs");

		buildMenu();

		RunLoop.getInstance().setProgress(0);

		// Applies the saved "LANG" locale index, or 0 when it is unset.
		setLanguage(Preferences.getInstance().getInt("LANG", 0));

		RunLoop.getInstance().setProgress(5);

		tickers = new Vector(0, 1);

		// Fonts are held in GameConfig statics, so a restarted menu reuses any font already
		// created.
		if (GameConfig.fontBold == null) {

			GameConfig.fontBold = TextRenderer.create(defs.findById(
					"fontMenu").getAttribute("src"), 0);
		}

		if (GameConfig.fontNormal == null) {

			GameConfig.fontNormal = TextRenderer.create(defs.findById(
					"fontIngame").getAttribute("src"), 0);
		}

		RunLoop.getInstance().setProgress(10);

		layoutEngine = LayoutEngine.create();

		// find the layout tree
		XmlNode layout = MainMidlet.currentDom().findById("layout");

		// layout views
		menuView = (Component) layout.findById("menuView");
		menuView.load();

		RunLoop.getInstance().setProgress(20);
		layoutEngine.layout(menuView);

		RunLoop.getInstance().setProgress(30);

		Component statusView;

		// The status view may be absent, in which case HudSlots is given null.
		if ((statusView = menuView.findDescendant("status")) != null) {

			statusView.painter = this;
		}

		softKeys = new HudSlots(GameConfig.fontBold, 1, statusView);

		RunLoop.getInstance().setProgress(40);

		dialogView = (Component) layout.findById("dialogDesignMM");

		dialogView.load();

		// Stays disabled until showDialog enables it.
		dialogView.setEnabled(false);

		Component dialogTitle;

		if ((dialogTitle = dialogView.findDescendant("dialogTitle")) != null) {
			dialogTitle.painter = this;
		}

		Component dialogContent;
		if ((dialogContent = dialogView.findDescendant("dialogContent")) != null) {
			dialogContent.painter = this;
		}

		RunLoop.getInstance().setProgress(50);

		Component menuDesignNode = (Component) layout.findById("menuDesignMM");

		Component menuNode = menuView.findDescendant("menu");

		Component itemNode = (Component) layout.findById("item");

		menuDesign = new MenuView(menuNode, menuDesignNode);
		menuDesign.setItemTemplate(itemNode);

		Component slotItemNode = (Component) layout.findById("slotitem");

		menuDesign.setSlotItemTemplate(slotItemNode);

		menuDesign.root.load();

		RunLoop.getInstance().setProgress(60);

		Component menuElement = menuView.findDescendant("menu");
		// The dialog view becomes a child of the menu component, so it sits inside menuView's
		// tree.
		menuElement.addChild(dialogView);

		// layout views
		layoutEngine.layout(dialogView);
		RunLoop.getInstance().setProgress(60);

		// update reads hideAfterPaint to decide whether to re-show the status view.
		menuView.setHideAfterPaint(true);
		menuView.load();

		menuModel.close();
		menuModel.setSelectedIndex(0);

		showMenu();

		RunLoop.getInstance().setProgress(80);

		populateMenu(menuModel.getActiveMenu());

		playSound(MainMidlet.currentDom().findById("defs").findById("sndMenu"));

		RunLoop.getInstance().setProgress(100);
	}

	/* music player */
	public SoundPlayer sound;

	private void playSound(XmlNode node) {

		if (node == null)
			return;

		// The player's global enable flag is resynced with "SND" (default true) on every call.
		SoundPlayer.setEnabled(Preferences.getInstance().getBoolean("SND",
				true));

		if (Preferences.getInstance().getBoolean("SND", true)) {

			// Load or playback errors are swallowed, and the menu then runs without music.
			try {

				sound = SoundPlayer.create(node.getAttribute("src"));

				// A looped node repeats without end (loopCount -1); any other node plays once.
				if (node.getBooleanAttribute("looped", false)) {

					sound.loopCount = -1;
				} else {

					sound.loopCount = 1;
				}
				sound.play();
			} catch (IOException e) {
			} catch (MediaException e) {
			}
		}
	}

	private void stopSound() {

		// Does nothing when no sound was started, and drops the player after stopping it.
		if (sound != null) {

			SoundPlayer.stopCurrent();
			sound = null;
		}
	}

	public final void update() {
		
		// While a soft-key animation runs, the status view is set visible again on every frame.
		if (menuView.hideAfterPaint && softKeys.hasRunningAnim()
				) {
			Component status = menuView.findDescendant("status");
			status.setVisible(true);
		}

		softKeys.updateAnims();

		if (tickers != null && tickers.size() > 0) {

			for (int i = 0; i < tickers.size(); i++) {

				((Curve) tickers.elementAt(i)).advance();
			}
		}
	}

	/**
	 * After stop, menuView is null; render checks for that and paints nothing.
	 */
	public final void stop() {


		stopSound();

		menuView.unload();
		menuView = null;
		menuDesign = null;
		softKeys = null;

	}

	public final void render(Graphics g) {

		if (menuView != null) {

			menuView.paint(g);
		}
	}

	public final String getItemText(MenuItem item) {

		if (item.label != null) {

			String s;

			// Falls back to the raw label when translation gives an empty or null result.
			if ((s = Localization.translate(item.label)) == ""
					|| s == null) {

				s = item.label;
			}
			// Items 11 and 12 append their setting. For example, while "SND" is true, item 11
			// shows the label, " : " and the translated ID_ON.
			if (item.id == 11) {

				if (Preferences.getInstance().getBoolean("SND", true)) {

					s += " : " + Localization.translate("ID_ON");

				} else {

					s += " : " + Localization.translate("ID_OFF");
				}
			}

			if (item.id == 12) {

				if (Preferences.getInstance().getBoolean("VBR", false)) {

					s += " : " + Localization.translate("ID_ON");

				} else {

					s += " : " + Localization.translate("ID_OFF");
				}
			}

			return s;
		}

		return "";
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void onItemSelected(MenuItem item) {

		// Ids come from the menu definition, plus ids 13 and 400 assigned in buildMenu.
		switch (item.id) {

		case 3: // help
			dialog = TextDialog.createSingleKey(-1, this, Localization
					.translate("ID_HELP"), Localization.translate("MSG_HELP"),
					new Command(0, "CMD_NEXT"));

			showDialog();

			break;
		case 4: // about

			dialog = TextDialog.createSingleKey(-1, this, Localization
					.translate("ID_ABOUT"), Localization
					.translate("MSG_ABOUT"), new Command(0, "CMD_NEXT"));

			showDialog();
			break;

		case 5: // extra
			dialog = TextDialog.createSingleKey(-1, this, Localization
					.translate("ID_EXTRA"), Localization
					.translate("MSG_EXTRA"), new Command(0, "CMD_NEXT"));

			showDialog();
			break;

		case 6: // exit
			RunLoop.getInstance().quit();
			break;

		// Id 1 tells onDialogResult that this is the ratings confirmation; "yes" is command 0.
		case 8: // online scores
			// Substitutes the urlRatings value for the "@URL@" placeholder in the translated
			// message.
			String msg = Localization.translate("MSG_GOWAP_SCORES");

			msg = StringUtils.replace("@URL@", GameConfig.scoringNode
					.findById("urlRatings").getAttributeOr("value", null), msg);

			dialog = TextDialog.createDualKey(1, this, Localization
					.translate("ID_CONFIRMATION"), msg, new Command(0,
					"CMD_YES"), new Command(1, "CMD_NO"));

			showDialog();
			break;

		case 400: // start in some area
			// The selected position in the active submenu becomes the area index, which matches
			// the order of the play entries added in buildMenu.
			MainMidlet.instance().startSinglePlayer(
					menuModel.getActiveMenu().selectedIndex);
			break;

		case 13: // language
			int idx = item.menu.items.indexOf(item);
			// A new locale is saved and the whole main menu is restarted so every text is rebuilt.
			// Picking the current locale only closes the model and refreshes the soft keys.
			if (idx != Localization.getLocale()) {

				Preferences.getInstance().putInt(idx, "LANG");
				Preferences.getInstance().setFirstRunDone();
				MainMidlet.instance().startMainMenu();
			} else {
				menuModel.close();
				populateMenu(menuModel.getActiveMenu());
			}

			break;

		case 15:
			MainMidlet.instance().resumeSinglePlayer();
			break;

		case 11: // toggle sound
			// "SND" defaults to on when unset, so the first toggle turns sound off.
			if (Preferences.getInstance().getBoolean("SND", true)) {

				Preferences.getInstance().putBoolean(false, "SND");

				stopSound();

			} else {

				Preferences.getInstance().putBoolean(true, "SND");

				playSound(MainMidlet.currentDom().findById("defs").findById(
						"sndMenu"));
			}
			// Each settings change here and in cases 12, 13 and 14 also calls setFirstRunDone.
			Preferences.getInstance().setFirstRunDone();

			showMenu();
			break;

		case 12: // toggle vibrate
			if (Preferences.getInstance().getBoolean("VBR", false)) {

				Preferences.getInstance().putBoolean(false, "VBR");

			} else {

				Preferences.getInstance().putBoolean(true, "VBR");

			}
			Preferences.getInstance().setFirstRunDone();

			showMenu();
			break;

		case 14: // set language

			// For PagedItem, pageIndex holds the locale index.
			Localization.setLocale(((PagedItem)item).pageIndex);
			Preferences.getInstance().putInt(((PagedItem)item).pageIndex, "LANG");
			Preferences.getInstance().setFirstRunDone();

			MainMidlet.instance().startMainMenu();
			break;

		}
	}

	public final void showItems() {

		menuDesign.root.setVisible(true);
	}

	private void populateMenu(Menu menu) {

		// Refreshes every slot from Menu.commands. On the root menu, which has no parent, slot 1
		// is then overridden with command 2.
		for (int i = 0; i < Menu.commands.length; i++) {

			updateSlot(i);
		}

		if (menu.parent == null)
			softKeys.setItem(1, new Command(2));
	}

	public final void selectModel(Menu menu) {

		menuDesign.setModel(menu);

		if (menu.parent == null)
			softKeys.setItem(1, new Command(2));

		menu.setSelectedIndex(0);

		menuView.setVisible(true);
	}

	public final void refresh() {

		menuView.setVisible(true);
	}

	public final void updateSlot(int slot) {

		softKeys.setItem(slot, Menu.commands[slot]);
	}

	/**
	 * Paint dispatch is by id. While SmsSender is busy, the status area shows "ID_WAITING"
	 * centred instead of the commands.
	 */
	public final void paintComponent(Graphics g, Component view) {

		// Views without an id are skipped.
		if (view.id == null)
			return;

		if (view.id.equals("dialogContent")) {

			if (dialog != null) {
				dialog.paint(g, view);
			}

			return;
		}

		if (view.id.equals("dialogTitle")) {

			if (dialog != null) {

				dialog.paintTitle(g, view);
			}

			return;
		}

		if (view.id.equals("status")) {

			if (!SmsSender.busy) {
				softKeys.paint(g, view.getAbsX(), view.getAbsY());
			} else {

				GameConfig.fontNormal.drawString(g, Localization
						.translate("ID_WAITING"), view.getAbsX()
						+ view.width / 2, view.getAbsY() + view.height / 2, Graphics.HCENTER | Graphics.VCENTER);
			}

			return;
		}
	}

	private void showMenu() {

		menuDesign.setActive(true);

		menuView.setVisible(true);
	}

	/**
	 * Deactivates menuDesign but keeps menuView visible, since the dialog view sits inside it.
	 */
	private void hideMenu() {

		menuDesign.setActive(false);

		menuView.setVisible(true);
	}

	private void showDialog() {

		hideMenu();

		dialogView.setEnabled(true);

		menuView.setVisible(true);
	}

	private void closeDialog() {

		// Clearing dialog first sends keys back to the menu before the slots are restored from
		// Menu.commands.
		dialog = null;

		dialogView.setEnabled(false);

		showMenu();

		menuView.setVisible(true);

		populateMenu(menuModel.getActiveMenu());
	}

	// dialog result handler
	public final void onDialogResult(TextDialog textView, Command command) {

		// The dialog is closed before its result is acted on, so the menu is already restored.
		closeDialog();

		switch (textView.id) {

		case 1:
			// Command 0 ("yes") opens the ratings URL. If platformRequest returns true, the MIDlet
			// must exit before the request is served, so the run loop quits. A
			// ConnectionNotFoundException is ignored and the menu stays open.
			if (command.id == 0) {
				try {
					String url = GameConfig.scoringNode
							.findById("urlRatings").getAttribute("value");
					if (MainMidlet.instance().platformRequest(url)) {
						RunLoop.getInstance().quit();
					}

				} catch (ConnectionNotFoundException e) {
				}
				return;
			}
			break;
		}
	}

	/**
	 * Lets the dialog place its own commands in the shared soft-key slots.
	 */
	public final void addCommand(int slot, Command command) {
		softKeys.setItem(slot, command);
	}

	public final Component getDialogContent(int id) {
		return dialogView.findDescendant("dialogContent");
	}

	public final Component getMenu() {
		return menuView.findDescendant("menu");
	}

	public final Component getDialogView(int id) {
		return dialogView;
	}

	public final void invalidate() {
		menuView.setVisible(true);
	}

}
