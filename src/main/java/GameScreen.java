/*
 * Runs a brick-breaking game. start loads sprites, bricks, item kinds and monster paths from the
 * "game" node, lays out the view, and builds the board, paddle and object lists; begin then picks
 * the area and level. Each update moves the paddle by the held key and steps the balls, falling
 * items and bullets against the board, and it moves to the next level once the board reports it
 * cleared. Caught items change the score, the lives, the paddle or the balls. Losing the last
 * life, or finishing the last area, clears the quick save and then opens a name-entry menu for a
 * high score or goes back to the main menu. Keys go first to an open dialog, then to the name
 * menu, then to play.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

/**
 * The game screen. It loads the "game" definitions, joins the board, the paddle, the balls, the
 * falling items and the bullets, runs the levels of LevelManager, and hosts the item help dialog
 * and the name entry menu at the end of a game.
 */
public final class GameScreen implements Screen, MenuItemListener, MenuViewListener, PaintListener, DialogHost {

	/**
	 * Set by each constructor call. EnemyShots reaches the board's ammo sprite and the
	 * falling-item list through it.
	 */
	public static GameScreen instance;

	public static Sprite racketImage, signalRowImage, stickImage, gunToolImage, effectSprite, floatSprite, explosionSprite;

	// brick definitions; index 0 is the empty cell
	public static Sprite[] brickImages;
	/**
	 * Parallel to brickImages, so the n-th brick node's hits, type and score sit at index n.
	 */
	public static int[] brickHits, brickTypes, brickScores;

	public Sprite ballNormalImage, ballGhostImage, ballFireImage, bulletImage;

	public EnemyShots shots;

	// monster paths: int[] groups of five, as ParticleEffect reads them
	public Vector pathTable, diePathTable;
	public XmlNode[] monsterDefs;

	/**
	 * floatingItems holds Enemy objects: both the items from spawnItem and the shots from
	 * EnemyShots. balls holds Missile objects.
	 */
	public Vector floatingItems, balls;

	public GameBoard board;

	/**
	 * Riser objects added by fireBullet; their number is capped at GameConfig.maxBullets.
	 */
	private Vector bullets;
	private Ship ship;
	private LevelManager levels;

	private int score;
	private int lives;

	// area requested by startGame (-1 resumes the quick save); the level begins once start is done
	private int requestedArea;
	/**
	 * requested and loaded are read and written only under the lock on this; started gates update,
	 * render and play keys.
	 */
	private boolean requested = false;
	private boolean loaded = false;
	private boolean started = false;
	private boolean gameOver = false;
	private boolean levelCleared = false;

	// direction key held (-3 or -4), 0 for none
	private int heldKey = 0;
	/**
	 * Frames left before the paddle may fire again; set to GameConfig.gunShootPeriod after a shot
	 * and lowered by one each update.
	 */
	private int gunTimer = 0;

	private Component gameView;
	private Component field;
	private Component dialogView;
	private HudSlots softKeys;
	private TextDialog dialog;

	// name entry
	private Menu nameMenu;
	private KeyHandler nameKeys;
	private MenuView nameView;

	private SoundPlayer sound;

	// action of the name menu's OK item
	private static final int NAME_OK = 21;

	public GameScreen() {
		instance = this;
	}

	/**
	 * Records the area to play, or -1 to resume the quick save. Whichever of this and start comes
	 * last begins the level.
	 */
	public final void startGame(int area) {
		// Whichever of startGame and start runs second under the lock sees the other's flag and
		// calls begin, outside the lock; the first one returns.
		synchronized (this) {
			requestedArea = area;
			requested = true;
			if (!loaded)
				return;
		}
		begin();
	}

	public final void onHide() {
	}

	public final long getFrameDelay() {
		return 41;
	}

	private static Sprite loadSprite(XmlNode game, String id) {
		return ResourceLoader.loadSprite(game.findById(id).getAttribute("src"));
	}

	/**
	 * Each child node with this name has a comma-separated "value", trimmed and parsed into one
	 * int[]: "1, 2,3" gives {1, 2, 3}. A non-number throws NumberFormatException, and no such
	 * nodes gives an empty table.
	 */
	private static Vector loadPaths(XmlNode game, String name) {
		Vector table = new Vector();
		XmlNode[] nodes = game.getChildrenByName(name);
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			String[] parts = StringUtils.split(',', nodes[i].getAttribute("value"));
			int[] path = new int[parts.length];
			for (int k = 0; k < parts.length; k++)
				path[k] = Integer.parseInt(StringUtils.trim(parts[k]));
			table.addElement(path);
		}
		return table;
	}

	/**
	 * Sprites, bricks, items and monsters from the "game" node.
	 */
	private void loadDefinitions(XmlNode game) {
		racketImage = loadSprite(game, "racket");
		signalRowImage = loadSprite(game, "signalRow");
		stickImage = loadSprite(game, "stick");
		gunToolImage = loadSprite(game, "gunTool");
		effectSprite = loadSprite(game, "effect");
		floatSprite = loadSprite(game, "float");
		explosionSprite = loadSprite(game, "explosion");
		ballNormalImage = loadSprite(game, "ballNormal");
		ballGhostImage = loadSprite(game, "ballGhost");
		ballFireImage = loadSprite(game, "ballFire");
		bulletImage = loadSprite(game, "bullet");

		XmlNode[] bricks = game.getChildrenByName("brick");
		// One slot more than there are brick nodes, so brick node i gets id i + 1.
		brickImages = new Sprite[bricks.length + 1];
		brickHits = new int[bricks.length + 1];
		brickTypes = new int[bricks.length + 1];
		brickScores = new int[bricks.length + 1];
		for (int i = 0; i < bricks.length; i++) {
			brickImages[i + 1] = ResourceLoader.loadSprite(bricks[i].getAttribute("src"));
			// Attributes that are absent default to 1 hit, type 0 and score 0.
			brickHits[i + 1] = bricks[i].getIntAttribute("hits", 1);
			brickTypes[i + 1] = bricks[i].getIntAttribute("type", 0);
			brickScores[i + 1] = bricks[i].getIntAttribute("score", 0);
		}

		XmlNode[] items = game.getChildrenByName("item");
		Enemy.sprites = new Sprite[items.length];
		Enemy.effects = new int[items.length];
		Enemy.values = new int[items.length];
		Enemy.names = new String[items.length];
		Enemy.helpShown = new boolean[items.length];
		// "HLP" holds one character per item kind. A kind counts as already explained only where
		// its character is '1'; a short or empty string leaves the remaining kinds false. For
		// example, "10" with three kinds gives true, false, false.
		String help = Preferences.getInstance().getStringOrDefault("HLP", "");
		for (int i = 0; i < items.length; i++) {
			Enemy.sprites[i] = ResourceLoader.loadSprite(items[i].getAttribute("src"));
			Enemy.effects[i] = items[i].getIntAttribute("effect", 0);
			Enemy.values[i] = items[i].getIntAttribute("value", 0);
			Enemy.names[i] = items[i].getAttribute("name");
			Enemy.helpShown[i] = i < help.length() && help.charAt(i) == '1';
		}

		monsterDefs = game.getChildrenByName("monster");
		pathTable = loadPaths(game, "path");
		diePathTable = loadPaths(game, "diepath");
	}

	public final void start() {
		XmlNode dom = MainMidlet.currentDom();
		XmlNode defs = dom.findById("defs");

		RunLoop.getInstance().setProgress(0);

		// The fonts are static and are created only while still null, so a later screen reuses
		// them.
		if (GameConfig.fontBold == null)
			GameConfig.fontBold = TextRenderer.create(defs.findById("fontMenu").getAttribute("src"), 0);
		if (GameConfig.fontNormal == null)
			GameConfig.fontNormal = TextRenderer.create(defs.findById("fontIngame").getAttribute("src"), 0);

		loadDefinitions(dom.findById("game"));

		RunLoop.getInstance().setProgress(40);

		XmlNode layout = dom.findById("layout");
		gameView = (Component) layout.findById("gameView");
		field = gameView.findDescendant("field");
		dialogView = (Component) layout.findById("dialogDesignMM");
		// The dialog view is attached under the field before load and layout, so it is laid out
		// with the game view; it then stays disabled until showDialog.
		field.addChild(dialogView);
		gameView.load();
		gameView.setHideAfterPaint(false);
		gameView.setVisible(true);
		LayoutEngine.create().layout(gameView);
		dialogView.setEnabled(false);
		((Component) layout.findById("menuDesignMM")).setEnabled(false);

		// These painter hooks route the drawing of hud, status, dialog title and dialog content to
		// paintComponent.
		gameView.findDescendant("hud").painter = this;
		Component status = gameView.findDescendant("status");
		status.painter = this;
		dialogView.findDescendant("dialogTitle").painter = this;
		dialogView.findDescendant("dialogContent").painter = this;
		softKeys = new HudSlots(GameConfig.fontBold, 1, status);
		softKeys.setItem(1, new Command(1));

		// The board fills the field: its height in pixels, and its offset on screen.
		GameConfig.fieldHeight = field.height;
		// Height in board units is the height in pixels times unitsPerPixel. fieldX centres the
		// grid across the field: a field at x 10 that is 240 wide, with a 200-pixel grid, gives 10
		// + 20 = 30.
		GameConfig.fieldHeightUnits = GameConfig.fieldHeight * GameConfig.unitsPerPixel;
		GameConfig.fieldX = field.getAbsX() + (field.width - GameConfig.gridWidthPx) / 2;
		GameConfig.fieldY = field.getAbsY();

		RunLoop.getInstance().setProgress(60);

		board = new GameBoard();
		board.createBuffer();
		ship = new Ship();
		shots = new EnemyShots();
		balls = new Vector();
		floatingItems = new Vector();
		bullets = new Vector();
		levels = new LevelManager();

		RunLoop.getInstance().setProgress(100);

		// Same handshake as in startGame: begin runs once, after both the load and the request are
		// done.
		synchronized (this) {
			loaded = true;
			if (!requested)
				return;
		}
		begin();
	}

	/**
	 * Starts the requested area at its first level, or the level of the quick save with the score
	 * and lives it started with.
	 */
	private void begin() {
		if (requestedArea == -1) {
			// "QS" is "area,level,score,lives" as startLevel writes it; "1,3,450,2" resumes area
			// 1, level 3, with 450 points and 2 lives. levelIndex is assigned after setArea, so
			// the saved level is the one loaded.
			String[] qs = StringUtils.split(',', Preferences.getInstance().getString("QS"));
			levels.setArea(Integer.parseInt(qs[0]));
			levels.levelIndex = Integer.parseInt(qs[1]);
			score = Integer.parseInt(qs[2]);
			lives = Integer.parseInt(qs[3]);
		} else {
			levels.setArea(requestedArea);
			score = 0;
			lives = GameConfig.initialLives;
		}
		startLevel();
		// update, render and the play keys ignore the game until this is true.
		started = true;
	}

	private void startLevel() {
		board.loadLevel(levels.getLevelSrc(), null);
		ship.center();
		// Balls, items and bullets are cleared so that nothing carries over from the previous
		// level; the new ball is made after ship.center, so it sits on the centred paddle.
		balls.removeAllElements();
		floatingItems.removeAllElements();
		bullets.removeAllElements();
		levelCleared = false;
		newBall();

		playSound(levels.getLevelSound());

		// quick save: area, level, score and lives at the start of this level
		Preferences.getInstance().putString(levels.areaIndex + "," + levels.levelIndex + "," + score + "," + lives, "QS");
		Preferences.getInstance().setFirstRunDone();
	}

	/** A new ball held on the paddle. */
	private void newBall() {
		Missile ball = new Missile();
		// Centres the ball on the paddle: a paddle centre of 50 and a ball width of 6 give x 47.
		// setTarget keeps the ball on the paddle until SELECT releases it.
		ball.setPosition(ship.position.getCenterX() - ball.position.width / 2, ship.position.getBottom() + 1);
		ball.setTarget(ship);
		balls.addElement(ball);
	}

	private void playSound(XmlNode node) {
		// The old sound is stopped before the checks, so a level without a sound node, or with
		// "SND" off, is silent. A looped node plays with loopCount -1, any other once.
		SoundPlayer.stopCurrent();
		if (node == null || !Preferences.getInstance().getBoolean("SND", true))
			return;
		// If the sound fails to load or play, the level simply runs without it.
		try {
			sound = SoundPlayer.create(node.getAttribute("src"));
			sound.loopCount = node.getBooleanAttribute("looped", false) ? -1 : 1;
			sound.play();
		} catch (IOException e) {
		} catch (MediaException e) {
		}
	}

	private static void vibrate(int ms) {
		// Vibrates only when "VBR" is on; it defaults to off.
		if (Preferences.getInstance().getBoolean("VBR", false))
			Display.getDisplay(MainMidlet.instance()).vibrate(ms);
	}

	public final void update() {
		// Soft-key animations keep running while play is paused by a dialog, the name menu or game
		// over.
		if (softKeys != null)
			softKeys.updateAnims();

		if (!started || gameOver || dialog != null)
			return;

		if (heldKey == -3)
			ship.moveLeft();
		else if (heldKey == -4)
			ship.moveRight();
		ship.updateTimers();
		if (gunTimer > 0)
			gunTimer--;

		// Walking backwards lets a stopped ball be removed without skipping the one before it.
		for (int i = balls.size() - 1; i >= 0; i--) {
			Missile ball = (Missile) balls.elementAt(i);
			ball.update();
			board.handleActor(ball);
			if (ball.stopped)
				balls.removeElement(ball);
		}
		// With no balls left, one life is lost, and unless that ended the game a new ball is
		// placed on the paddle.
		if (balls.size() == 0) {
			loseLife();
			if (gameOver)
				return;
			newBall();
		}

		for (int i = floatingItems.size() - 1; i >= 0 && !gameOver; i--) {
			// Skips an index past the end, in case the list shrank by more than the removed item
			// during the step before.
			if (i >= floatingItems.size())
				continue;
			Enemy item = (Enemy) floatingItems.elementAt(i);
			item.update();
			// Touching the paddle is tested before stopped, so an item that stops on the paddle is
			// still caught.
			if (item.position.intersects(ship.position)) {
				floatingItems.removeElement(item);
				catchItem(item);
			} else if (item.stopped) {
				floatingItems.removeElement(item);
			}
		}
		if (gameOver)
			return;

		for (int i = bullets.size() - 1; i >= 0; i--) {
			Riser bullet = (Riser) bullets.elementAt(i);
			bullet.rise();
			// A bullet is dropped when it stops or when board.handleTouch returns true for its
			// position.
			if (bullet.stopped || board.handleTouch(bullet.position))
				bullets.removeElement(bullet);
		}

		board.update(true);

		// levelCleared comes from onBrickDestroyed; the board's own check covers clearing by other
		// means.
		if (levelCleared || (board.cleared && board.isCleared()))
			nextLevel();
	}

	/**
	 * Adds the item's value, shows its help the first time its kind is caught, then applies its
	 * effect. An enemy shot only costs a life.
	 */
	private void catchItem(Enemy item) {
		// An enemy shot is recognised only by its board ammo sprite; it scores nothing and shows
		// no help.
		if (item.sprite != board.ammoSprite) {
			addScore(item.getValue());
			// Help is shown once per item kind; stop writes the flags back through saveHelpFlags.
			if (!Enemy.helpShown[item.kind]) {
				Enemy.helpShown[item.kind] = true;
				showDialog(TextDialog.createSingleKey(-1, this, Localization.translate("ID_HELP"),
						Localization.translate(Enemy.names[item.kind]), new Command(0, "CMD_NEXT")));
			}
		}

		// Effect numbers come from each item node's "effect" attribute; 0 and any unlisted number
		// do nothing.
		switch (item.effect) {
		case 1:
			lives++;
			break;
		case 2:
			ship.setMode(2);
			break;
		case 3:
			ship.setMode(1);
			break;
		case 4:
			ship.setStatus(1);
			break;
		case 5:
		case 6:
		case 9:
		case 11:
			// These effects touch every ball in play: 5 slows it, 6 speeds it up, and 9 and 11
			// reset it with mode 1 or 2 for GameConfig.bonusDurationTicks.
			for (int i = 0; i < balls.size(); i++) {
				Missile ball = (Missile) balls.elementAt(i);
				if (item.effect == 5)
					ball.decelerate();
				else if (item.effect == 6)
					ball.accelerate();
				else
					ball.reset(item.effect == 9 ? 1 : 2, GameConfig.bonusDurationTicks);
			}
			break;
		case 7:
			// Twins are appended past the end while i walks down, so they are not doubled again,
			// and the loop stops at maxBalls. With 2 balls and a maxBalls of 3, i = 1 adds one
			// twin and the loop ends. Each twin copies its ball's position and speed, with its
			// angle 8 higher.
			for (int i = balls.size() - 1; i >= 0 && balls.size() < GameConfig.maxBalls; i--) {
				Missile ball = (Missile) balls.elementAt(i);
				Missile twin = new Missile();
				twin.target = ship;
				twin.setPosition(ball.getX(), ball.getY());
				twin.setSpeed(ball.getSpeed());
				twin.setAngle(ball.angle + 8);
				balls.addElement(twin);
			}
			break;
		case 8:
			ship.setStatus(4);
			// The ship gets the live balls vector itself, so balls added later are included.
			ship.steeredBalls = balls;
			break;
		case 10:
			ship.setStatus(2);
			break;
		case 12:
			board.clearAll();
			break;
		case 13:
			loseLife();
			break;
		}
	}

	private void loseLife() {
		lives--;
		vibrate(300);
		// Lives can reach zero or below only here; at that point the game ends.
		if (lives <= 0)
			endGame();
	}

	/**
	 * The next level, or the next area once the last level of this one is cleared; past the last
	 * area the game is won.
	 */
	private void nextLevel() {
		if (!levels.atLastLevel()) {
			startLevel();
			return;
		}
		// Unlocks the next area, capped at the number of areas. Finishing area 0 of 5 gives 2.
		// "NOA" (default 1) is only ever raised.
		int open = Math.min(levels.areaIndex + 2, LevelManager.getAreaCount());
		if (open > Preferences.getInstance().getInt("NOA", 1)) {
			Preferences.getInstance().putInt(open, "NOA");
			Preferences.getInstance().setFirstRunDone();
		}
		levels.nextArea();
		// Going past the last area ends the game the same way as losing.
		if (levels.areaIndex >= LevelManager.getAreaCount())
			endGame();
		else
			startLevel();
	}

	/**
	 * Clears the quick save, then asks for a name when the score earns a place in the local list.
	 */
	private void endGame() {
		// gameOver is set first, so update and the play keys stop at once. The empty "QS" leaves
		// nothing to resume.
		gameOver = true;
		SoundPlayer.stopCurrent();
		Preferences.getInstance().putString("", "QS");
		Preferences.getInstance().setFirstRunDone();

		if (scoreRank() < GameConfig.maxLocalScores)
			showNameMenu();
		else
			MainMidlet.instance().startMainMenu();
	}

	/** The place the score takes among "LSV", highest first. */
	private int scoreRank() {
		// Counts the stored scores at or above this one, so a tie goes after the equal entries.
		// LSV ["900","500","500","100"] with score 500 gives 3; no list gives 0.
		Vector values = Preferences.getInstance().getVector("LSV");
		int rank = 0;
		while (values != null && rank < values.size()
				&& Integer.parseInt((String) values.elementAt(rank)) >= score)
			rank++;
		return rank;
	}

	private void showNameMenu() {
		XmlNode layout = MainMidlet.currentDom().findById("layout");
		// This screen is both the item listener and the view listener of the name menu. Setting
		// nameMenu below routes keys to nameKeys and stops the board from being drawn.
		Menu menu = MenuBuilder.buildMenu(MainMidlet.currentDom().findById("menu").findById("name"), this, this);
		nameView = new MenuView(field, (Component) layout.findById("menuDesignMM"));
		nameView.setItemTemplate((Component) layout.findById("item"));
		nameView.setEditItemTemplate((Component) layout.findById("edititem"));
		nameView.root.setHideAfterPaint(false);
		nameView.root.setVisible(true);
		nameKeys = new KeyHandler(menu, false);
		nameMenu = menu;
		menu.close();
		menu.setSelectedIndex(0);
		// Copies each of the menu's soft-key commands into the HUD slots.
		for (int i = 0; i < Menu.commands.length; i++)
			updateSlot(i);
		nameView.setActive(true);
	}

	/** Puts the typed name and the score in their place in "LSN"/"LSV" and persists them. */
	private void saveName(String name) {
		Preferences prefs = Preferences.getInstance();
		Vector names = prefs.getVector("LSN");
		Vector values = prefs.getVector("LSV");
		// If either list is missing, both start empty, so names and values stay the same length.
		if (names == null || values == null) {
			names = new Vector();
			values = new Vector();
		}
		// The rank is recomputed from the stored "LSV", the same list being changed here. The
		// insert can push the list one past maxLocalScores; the loop trims it from the lowest end.
		int rank = scoreRank();
		names.insertElementAt(name, rank);
		values.insertElementAt(Integer.toString(score), rank);
		while (names.size() > GameConfig.maxLocalScores) {
			names.removeElementAt(names.size() - 1);
			values.removeElementAt(values.size() - 1);
		}
		prefs.putVector(names, "LSN");
		prefs.putVector(values, "LSV");
		prefs.setFirstRunDone();
	}

	public final void handleKey(int keyCode) {
		// The dialog and play use the normalised code, but the name menu's handler gets the raw
		// keyCode.
		int key = KeyMapper.normalizeKeyCode(keyCode);

		if (dialog != null) {
			dialog.handleKey(key);
			return;
		}
		if (nameMenu != null) {
			nameKeys.handleKey(keyCode);
			return;
		}
		if (!started || gameOver)
			return;

		switch (key) {
		case -3:
		case -4:
			// The paddle keeps moving each update until onKeyRelease sees this same key.
			heldKey = key;
			break;
		case -5:
			// SELECT first launches any balls held on the paddle. It fires only when none were
			// launched, the ship is firing and gunTimer has run out.
			boolean released = false;
			for (int i = 0; i < balls.size(); i++) {
				Missile ball = (Missile) balls.elementAt(i);
				if (ball.attached) {
					ball.releaseTarget(ship);
					released = true;
				}
			}
			if (!released && ship.isFiring() && gunTimer <= 0) {
				ship.fireShots();
				gunTimer = GameConfig.gunShootPeriod;
			}
			break;
		case -7:
			// Leaves without ending the game, so the quick save from the start of the level stays.
			MainMidlet.instance().startMainMenu();
			break;
		}
	}

	public final void onKeyRelease(int keyCode) {
		// Only the release of the key being held stops the paddle; releasing any other key is
		// ignored.
		if (KeyMapper.normalizeKeyCode(keyCode) == heldKey && heldKey != 0) {
			heldKey = 0;
			ship.reset();
		}
	}

	public final void stop() {
		SoundPlayer.stopCurrent();
		saveHelpFlags();
	}

	/** Writes the help flags to "HLP", one '0' or '1' per item kind, and persists them. */
	public static void saveHelpFlags() {
		// Still null before start has loaded the item definitions, so there is nothing to write.
		if (Enemy.helpShown == null)
			return;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < Enemy.helpShown.length; i++)
			buf.append(Enemy.helpShown[i] ? '1' : '0');
		Preferences.getInstance().putString(buf.toString(), "HLP");
		Preferences.getInstance().setFirstRunDone();
	}

	public final void render(Graphics g) {
		if (!started)
			return;

		// The whole screen is cleared to black each frame. While the name menu is up, only the
		// view is drawn; gameView is painted last, over the board.
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());

		if (nameMenu == null) {
			board.paint(g);
			ship.paint(g);
			for (int i = 0; i < balls.size(); i++)
				((Missile) balls.elementAt(i)).draw(g);
			for (int i = 0; i < floatingItems.size(); i++)
				((Enemy) floatingItems.elementAt(i)).draw(g);
			for (int i = 0; i < bullets.size(); i++)
				((Riser) bullets.elementAt(i)).draw(g);
		}

		gameView.paint(g);
	}

	// CALLBACKS

	public final void addScore(int n) {
		score += n;
	}

	/**
	 * A falling item of the kind at world x, y; a brick's own item drops only once.
	 */
	public final void spawnItem(int kind, int x, int y, Cell cell) {
		// Nothing spawns beyond GameConfig.maxItems. Clearing cell.item stops the brick dropping
		// again; cell is null for items that come from no brick.
		if (floatingItems.size() >= GameConfig.maxItems)
			return;
		Enemy item = new Enemy(kind);
		item.setPosition(x, y);
		floatingItems.addElement(item);
		if (cell != null)
			cell.item = 0;
	}

	public final void fireBullet(Ship ship, int x, int y) {
		if (bullets.size() >= GameConfig.maxBullets)
			return;
		Riser bullet = new Riser();
		bullet.setPosition(x - bullet.position.width / 2, y);
		bullets.addElement(bullet);
	}

	public final void onBrickDestroyed(int type) {
		// Only flags the level; the next update calls nextLevel.
		if (board.isCleared())
			levelCleared = true;
	}

	public final void onMonsterDefeated(int index) {
		vibrate(100);
	}

	// DIALOG AND MENU HOST

	private void showDialog(TextDialog d) {
		// A non-null dialog pauses update and takes every key until onDialogResult.
		dialog = d;
		dialogView.setEnabled(true);
	}

	public final void onDialogResult(TextDialog textView, Command command) {
		dialog = null;
		dialogView.setEnabled(false);
		// Puts the soft keys back as start left them: only slot 1 holds a command.
		softKeys.setItem(0, null);
		softKeys.setItem(1, new Command(1));
		softKeys.setItem(2, null);
	}

	public final void addCommand(int slot, Command command) {
		softKeys.setItem(slot, command);
	}

	public final void invalidate() {
	}

	public final Component getDialogContent(int id) {
		return dialogView.findDescendant("dialogContent");
	}

	public final Component getDialogView(int id) {
		return dialogView;
	}

	public final Component getMenu() {
		return field;
	}

	public final String getItemText(MenuItem item) {
		// A null label shows as an empty string; any other is looked up through Localization.
		return item.label == null ? "" : Localization.translate(item.label);
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void onItemSelected(MenuItem item) {
		// Only the OK item acts. The name is read from the menu's first item, which must be an
		// EditItem, and an empty name is stored as "-".
		if (item.id != NAME_OK)
			return;
		EditItem edit = (EditItem) nameMenu.items.elementAt(0);
		saveName(edit.text.length() > 0 ? edit.text : "-");
		MainMidlet.instance().startMainMenu();
	}

	public final void showItems() {
	}

	public final void selectModel(Menu menu) {
		nameView.setModel(menu);
	}

	public final void refresh() {
	}

	public final void updateSlot(int slot) {
		// Mirrors the menu's command for this slot into the HUD.
		softKeys.setItem(slot, Menu.commands[slot]);
	}

	public final void paintComponent(Graphics g, Component c) {
		// Components without an id are not drawn here.
		if (c.id == null)
			return;

		if (c.id.equals("hud")) {
			// Score on the left, level name in the centre, lives on the right, 2 pixels in from
			// each side and centred vertically.
			int y = c.getAbsY() + c.height / 2;
			GameConfig.fontNormal.drawString(g, Integer.toString(score), c.getAbsX() + 2, y, Graphics.LEFT | Graphics.VCENTER);
			GameConfig.fontNormal.drawString(g, levels.getLevelName(), c.getAbsX() + c.width / 2, y, Graphics.HCENTER | Graphics.VCENTER);
			GameConfig.fontNormal.drawString(g, Localization.translate("ID_LIVES") + " " + lives, c.getAbsX() + c.width - 2, y, Graphics.RIGHT | Graphics.VCENTER);
		} else if (c.id.equals("status")) {
			softKeys.paint(g, c.getAbsX(), c.getAbsY());
		} else if (c.id.equals("dialogContent")) {
			if (dialog != null)
				dialog.paint(g, c);
		} else if (c.id.equals("dialogTitle")) {
			if (dialog != null)
				dialog.paintTitle(g, c);
		}
	}
}
