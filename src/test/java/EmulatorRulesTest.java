/*
 * Checks, inside the emulator, rules that need real resources or objects: pak lookup, when
 * preferences reach the record store, brick and item drops, ball and paddle motion, spark
 * particles, text wrapping, scene switching and the loading view. Class setup answers the startup
 * questions, starts a game and goes back to the main menu, so the static screen keeps a loaded
 * GameScreen whose board the tests call directly. Tests that use that board share it, so each one
 * calls freshBoard first to get level 1 back with no falling items. The helpers at the end build a
 * pak file byte by byte and read a PakInputStream back into a string.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Rules of the classes that need the emulator (resources, images, the record store, the game's
 * sprites). A game is started and left once, so GameScreen's definitions and its level-1 board
 * are loaded while nothing updates them: the tests drive these objects themselves.
 */
@RunWith(InEmulator.class)
public class EmulatorRulesTest {

    /**
     * Shared by every test that uses the game's board; freshBoard reloads it, so no such test
     * depends on what an earlier one did to its cells.
     */
    static GameScreen screen;
    /**
     * A bounce off a horizontal edge mirrors this to 64 - UPWARD, which is 47, a downward angle.
     */
    static final int UPWARD = 17; // a Missile angle: 64 steps a turn, 16 straight up, 17 the nearest it takes

    @BeforeClass
    public static void loadAGameAndLeaveIt() throws Exception {
        // The startup questions must be answered before the main menu, and so a game, can be
        // reached.
        Emu.startInEnglishWithoutSound();
        screen = Game.start().screen;
        // Back at the menu, RunLoop no longer updates this GameScreen, but screen still holds it
        // with its board and item list.
        Emu.reopenMainMenu();
    }

    @Test
    public void pakEntriesAreFoundByTheirLastPathSegmentAndOverridePlainFiles() throws Exception {
        // The folder of the test classes is on the classpath, so a file written here is found as a
        // resource named with a leading slash.
        File root = new File(EmulatorRulesTest.class.getResource("/EmulatorRulesTest.class").toURI()).getParentFile();
        write(new File(root, "pa.txt"), "plain".getBytes()); // overridden by the pak
        ByteArrayOutputStream pak = new ByteArrayOutputStream();
        pak.write("PACK".getBytes());
        // The header is the four magic bytes, then the directory offset and size as little-endian
        // ints; the data is 5 + 6 = 11 bytes long, so the directory starts at 12 + 11 = 23.
        writeLE(pak, 12 + 11); // directory after the data
        // Room for four 64-byte directory entries.
        writeLE(pak, 4 * 64);
        pak.write("hello".getBytes()); // at 12
        pak.write("world!".getBytes()); // at 17
        // Each entry is a 56-byte zero-padded name, then the start and the length of its data.
        entry(pak, "pa.txt", 12, 5);
        entry(pak, "pb.txt", 17, 6);
        entry(pak, "pc.txt", 0, 3); // a start of 0 ends the directory here
        // Past the zero-start entry, so it never gets into the directory and opening it gives null
        // below.
        entry(pak, "pd.txt", 17, 6);
        write(new File(root, "rules.pak"), pak.toByteArray());

        PakInputStream.loadPak("/rules.pak");
        PakInputStream.loadPak("/missing.pak"); // skipped without a word

        // The pak's "hello" is returned, not the "plain" written to the same name on disk.
        assertEquals("hello", read(PakInputStream.open("/pa.txt")));
        // Only the last path segment is compared, so a folder in front still finds pa.txt.
        assertEquals("hello", read(PakInputStream.open("/some/folder/pa.txt")));
        // A name without a leading slash is found too.
        assertEquals("world!", read(PakInputStream.open("pb.txt")));
        assertNull(PakInputStream.open("/pd.txt"));
    }

    @Test
    public void preferencesReachTheRecordStoreOnlyWithSetFirstRunDone() throws Exception {
        // Puts go to this in-memory instance; Emu.stored() gives the copy read back from storage,
        // which is compared before and after.
        Preferences p = Preferences.getInstance();
        p.putString("text", "T.S");
        p.putInt(7, "T.I");
        p.putBoolean(true, "T.B");
        p.putVector(Emu.vector("b", "a", "c"), "T.V");

        // Before setFirstRunDone the stored copy has none of the values: the lookups give null and
        // the -1 default.
        Preferences before = Emu.stored();
        assertNull(before.getString("T.S"));
        assertEquals(-1, before.getInt("T.I", -1));
        assertNull(before.getVector("T.V"));

        // This one call writes out every value put above and clears the first-run flag in storage.
        p.setFirstRunDone();

        Preferences after = Emu.stored();
        assertFalse(after.isFirstRun());
        assertEquals("text", after.getString("T.S"));
        assertEquals(7, after.getInt("T.I", -1));
        assertTrue(after.getBoolean("T.B", false));
        // The vector comes back in the order it was put, not sorted.
        assertEquals(Emu.vector("b", "a", "c"), after.getVector("T.V"));
    }

    @Test
    public void bricksDropTheirOwnItemOnceAndItemBricksNeverDropAWeaponAtRandom() throws Exception {
        GameBoard board = freshBoard();
        assertEquals(1, board.cells[2][2].item); // level 1 gives this plain brick an extra life
        // Touching the cell's centre hits the brick as a bullet does; breaking it drops the cell's
        // item as an Enemy of that kind.
        board.handleTouch(Game.cellCentre(2, 2));
        assertEquals(1, screen.floatingItems.size());
        Enemy life = (Enemy) screen.floatingItems.elementAt(0);
        assertEquals(1, life.kind);
        // The drop starts at the cell's left edge in units: column 2 times brickWidth times
        // unitsPerPixel.
        assertEquals(2 * GameConfig.brickWidth * GameConfig.unitsPerPixel, life.getX());

        Cell itemBrick = board.cells[3][5];
        // A brickTypes value of 1 marks the item brick whose random drops are checked below.
        assertEquals(1, GameScreen.brickTypes[itemBrick.type]);
        itemBrick.hits = -1; // unbreakable, to drop on every hit
        itemBrick.item = 7;
        screen.floatingItems.removeAllElements();
        // The set item 7 is dropped first, and the cell's item is then cleared, so it drops only
        // once.
        board.handleTouch(Game.cellCentre(3, 5));
        assertEquals(7, ((Enemy) screen.floatingItems.elementAt(0)).kind);
        assertEquals(0, itemBrick.item);

        Set<Integer> effects = new HashSet<Integer>();
        // Each of these 300 hits on the unbreakable item brick draws its drop at random; only the
        // effects of the drops are collected.
        for (int i = 0; i < 300; i++) {
            screen.floatingItems.removeAllElements();
            board.handleTouch(Game.cellCentre(3, 5));
            if (!screen.floatingItems.isEmpty()) { // a weapon drawn drops nothing
                effects.add(((Enemy) screen.floatingItems.elementAt(0)).effect);
            }
        }
        // Effects 8 and 10 never come out of the random draw.
        assertFalse(effects.contains(8));
        assertFalse(effects.contains(10));
        // Every other effect value in Enemy.effects does, so the set is two smaller than that
        // table.
        assertEquals(Enemy.effects.length - 2, effects.size());
    }

    @Test
    public void aBallBouncesOffAFixedBrickButAFireBallBreaksThroughIt() throws Exception {
        GameBoard board = freshBoard();
        Cell fixed = board.cells[5][2]; // lowest brick row, nothing below
        // Turned into a type-3 fixed brick here, with the hit count the brickHits table gives that
        // type.
        fixed.type = 3;
        fixed.hits = GameScreen.brickHits[3];

        Missile ball = ballUnder(5, 2);
        // handleActor finds the ball's top edge inside the brick and resolves the collision.
        board.handleActor(ball);
        // The plain ball is mirrored downward (64 - 17 = 47) and the fixed brick is left at -1
        // hits, so it stays.
        assertEquals(64 - UPWARD, ball.angle);
        assertEquals(-1, fixed.hits);

        Missile fire = ballUnder(5, 2);
        // reset(2, 100) makes it the fire ball, which goes on at its angle of 17 and leaves the
        // fixed brick at 0 hits, broken.
        fire.reset(2, 100);
        board.handleActor(fire);
        assertEquals(UPWARD, fire.angle);
        assertEquals(0, fixed.hits);
    }

    @Test
    public void aSparkOfTheBoardRunsItsFramesDownAndIsGoneAfterSixteenUpdates() throws Exception {
        // A board of its own, so this emitter shares nothing with the game's board.
        ParticleEmitter sparks = new GameBoard().effects;
        sparks.emit(1, 40, 40, 0, null);
        Particle p = (Particle) sparks.particles.elementAt(0);
        p.life = 15; // the longest life a spark is given
        // With no speed the spark stays put, so only its life changes.
        p.vx = 0;
        p.vy = 0;
        int frames = GameScreen.explosionSprite.getFrameCount() - 1;
        // The frame shown is frames * life / 16; with 9 frames, a life of 15 shows frame 7 and a
        // life of 0 shows frame 0.
        int firstFrame = frames * p.life / 16;
        // Each update takes one from life, so 15 updates bring it from 15 to 0 while the spark is
        // still listed.
        for (int i = 1; i < 16; i++) {
            sparks.update(1);
            assertEquals(15 - i, p.life);
        }
        assertTrue(frames * p.life / 16 < firstFrame);
        // The 16th update removes the spark, and the emitter, now empty, turns itself inactive.
        sparks.update(1);
        assertEquals(0, sparks.particles.size());
        assertFalse(sparks.active);
    }

    @Test
    public void aBallBouncesOffTheWallsAndLeavesThePaddleAtAnAngleFromWhereItSat() throws Exception {
        // A Ship and a Missile of their own, not part of the game's lists.
        Ship ship = new Ship();
        ship.center();
        Missile ball = new Missile();
        ball.target = ship;
        int width = ball.position.width;

        ball.setAngle(8); // up and right
        // 100 units short of the right wall, heading right: one update clamps it to the wall.
        ball.setPosition(GameConfig.fieldWidthUnits - width - 100, 50000);
        ball.update();
        assertEquals(GameConfig.fieldWidthUnits - width, ball.getX());
        // A side wall mirrors the angle about 16: 32 - 8 = 24.
        assertEquals(24, ball.angle); // up and left
        // From the left wall 24 comes back to 8, with x clamped to 0.
        ball.setPosition(100, 50000);
        ball.update();
        assertEquals(0, ball.getX());
        assertEquals(8, ball.angle);
        // 100 units below the top edge; the top mirrors 8 to 64 - 8.
        ball.setPosition(1000, GameConfig.fieldHeightUnits - ball.position.height - 100);
        ball.update();
        assertEquals(64 - 8, ball.angle); // off the top, down and right

        int[] angles = new int[3];
        // The paddle's left end, its centre and its right end, each as the ball's left x.
        int[] spots = { ship.getX(), ship.position.getCenterX() - width / 2, ship.position.getRight() - width };
        for (int i = 0; i < 3; i++) {
            Missile held = new Missile();
            held.setPosition(spots[i], 0);
            held.setTarget(ship);
            // setTarget holds the ball on the paddle; releaseTarget launches it at an angle taken
            // from where it sat.
            held.releaseTarget(ship);
            angles[i] = held.angle;
            assertTrue(held.stepY > 0); // upwards
        }
        assertTrue(angles[0] > UPWARD && angles[0] < 32); // from the left end: up and left
        assertEquals(UPWARD, angles[1]);
        // Angles between 17 and 32 lean left, those between 0 and 17 lean right, and the centre
        // gives 17 itself.
        assertTrue(angles[2] < UPWARD && angles[2] > 0); // from the right end: up and right

        ship.setStatus(1); // sticky
        Missile landing = new Missile();
        landing.target = ship;
        landing.setAngle(49);
        // Falling steeply from 500 units above the paddle's bottom, it reaches the paddle within
        // two updates and the sticky status keeps it there.
        landing.setPosition(ship.position.getCenterX(), ship.position.getBottom() + 500);
        landing.update();
        landing.update();
        assertTrue(landing.attached);
    }

    @Test
    public void paddleModesAndStatusesLastBonusDurationTicksAndThePaddleStaysOnTheField() throws Exception {
        Ship ship = new Ship();
        ship.center();
        ship.setStatus(2); // the gun, which also resets the mode
        ship.setMode(2);
        // After one tick short of bonusDurationTicks both the wide mode and the gun are still on;
        // the next tick ends both.
        for (int i = 1; i < GameConfig.bonusDurationTicks; i++) {
            ship.updateTimers();
        }
        assertEquals(2, ship.targetMode);
        assertTrue(ship.isFiring());
        ship.updateTimers();
        assertEquals(0, ship.targetMode);
        assertFalse(ship.isFiring());

        ship.setMode(2);
        int centre = ship.position.getCenterX();
        Graphics g = Image.createImage(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()).getGraphics();
        // Each paint runs one frame of the change of width, so frameTotal paints reach the last
        // frame.
        for (int i = 0; i < ship.frameTotal; i++) {
            ship.paint(g);
        }
        Sprite racket = GameScreen.racketImage;
        // The paddle ends as wide as the racket's last frame in units and keeps its centre to
        // within one pixel.
        assertEquals(racket.getFrameWidth(racket.getFrameCount() - 1) * GameConfig.unitsPerPixel, ship.position.width);
        assertEquals(centre, ship.position.getCenterX(), GameConfig.unitsPerPixel);

        // Held against the left wall for 60 moves, the paddle stops at x 0 and goes no further.
        for (int i = 0; i < 60; i++) {
            ship.moveLeft();
            ship.updateTimers();
        }
        assertEquals(0, ship.getX());
        ship.reset();
        for (int i = 0; i < 60; i++) {
            ship.moveRight();
            ship.updateTimers();
        }
        // On the right it stops with its right edge at the field's width.
        assertEquals(GameConfig.fieldWidthUnits, ship.position.getRight());
    }

    @Test(timeout = 60000) // a word split that never advances would loop forever
    public void textLinesWrapAtSpacesWithinTheWidthBreakAtNewlinesAndSplitLongWords() throws Exception {
        String text = "Keep the ball in play with the paddle and break all the bricks of a level.";
        TextLine plain = new TextLine(null, text, null, 60);
        // Emu.get reads the private wrappedLines field.
        Vector<String> lines = Emu.get(plain, "wrappedLines");
        assertTrue(lines.size() > 2);
        StringBuffer joined = new StringBuffer();
        for (String line : lines) {
            // Each line is strictly narrower than the 60 given.
            assertTrue(line, GameConfig.fontNormal.measureWidth(line) < 60);
            joined.append(joined.length() == 0 ? "" : " ").append(line);
        }
        // Joined with single spaces the lines give back the text, so a wrap drops only the space
        // it broke at.
        assertEquals(text, joined.toString());
        // The height is the line count times the normal font's line height.
        assertEquals(lines.size() * GameConfig.fontNormal.getLineHeight(), plain.height);

        TextLine headed = new TextLine(null, text, "Help", 60);
        // A heading adds one line of the bold font above the text.
        assertEquals(plain.height + GameConfig.fontBold.getLineHeight(), headed.height);

        // The newline starts a new line even though both words would fit in 170.
        assertEquals(Emu.vector("one", "two"), Emu.get(new TextLine(null, "one\ntwo", null, 170), "wrappedLines"));

        Vector<String> parts = Emu.get(new TextLine(null, "Donaudampfschifffahrt", null, 30), "wrappedLines");
        assertTrue(parts.size() > 1);
        StringBuffer word = new StringBuffer();
        for (String part : parts) {
            // A word with no space is cut into parts each narrower than 30, and the parts together
            // give it back.
            assertTrue(part, GameConfig.fontNormal.measureWidth(part) < 30);
            word.append(part);
        }
        assertEquals("Donaudampfschifffahrt", word.toString());

        int w = GameConfig.fontNormal.measureWidth("W");
        // Two W fit in 2.5 W but three do not, so five W make lines of two, two and one.
        assertEquals(Emu.vector("WW", "WW", "W"), Emu.get(new TextLine(null, "WWWWW", null, w * 5 / 2), "wrappedLines"));
        // Narrower than a single W, each line still takes one W, so the split always moves on.
        assertEquals(Emu.vector("W", "W"), Emu.get(new TextLine(null, "WW", null, w / 2), "wrappedLines"));
    }

    @Test
    public void aSceneSwitchWaitsForTheFrameUnderWayBeforeStoppingTheScene() throws Exception {
        final SlowScene first = new SlowScene();
        final SlowScene second = new SlowScene();
        RunLoop.getInstance().setScene(first);
        // Waits until the first scene is inside its 100 ms update.
        Emu.waitFor("a frame of the first scene", new Emu.Condition() {
            public boolean holds() {
                return first.updating;
            }
        });
        // The switch comes while that update is still sleeping.
        RunLoop.getInstance().setScene(second);
        Emu.waitFor("a frame of the second scene", new Emu.Condition() {
            public boolean holds() {
                return second.updating;
            }
        });
        // The first scene was stopped, but not during its update, and the second got no update
        // before its start.
        assertTrue(first.stopped);
        assertFalse(first.stoppedWhileUpdating);
        assertFalse(second.updatedBeforeStart);
        Emu.reopenMainMenu();
    }

    @Test
    public void theLoadingViewDrawsItsProgressWithoutABar() throws Exception {
        // The loading view's child with the id "bar".
        Component bar = ((Component) MainMidlet.currentDom().findById("layout").findById("loadingView")).findDescendant("bar");
        Graphics g = Image.createImage(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()).getGraphics();
        // With another id the view has no child named "bar" while progress is drawn.
        bar.id = "other";
        try {
            MainMidlet.instance().drawProgress(g, 50);
            // Halfway, no loading bar is set up.
            assertNull(MainMidlet.instance().loadingBar);
            MainMidlet.instance().drawProgress(g, 100);
            // At 100 the loading view itself is let go.
            assertNull(MainMidlet.instance().loadingView);
        } finally {
            // The id is put back for what uses the view later.
            bar.id = "bar";
        }
    }

    // HELPERS

    /** A scene whose every frame takes 100 ms, telling what RunLoop did to it meanwhile. */
    static class SlowScene implements Screen {
        /**
         * Written on RunLoop's thread and read by the test thread, hence volatile.
         */
        volatile boolean started, updating, stopped, stoppedWhileUpdating, updatedBeforeStart;

        public void onHide() {
        }

        public void handleKey(int action) {
        }

        public void onKeyRelease(int keyCode) {
        }

        public long getFrameDelay() {
            // Far shorter than the 100 ms an update takes, so RunLoop is always ready for another
            // frame.
            return 20;
        }

        public void start() {
            started = true;
        }

        public void stop() {
            stopped = true;
            // Remembers whether stop came while an update was still running.
            stoppedWhileUpdating |= updating;
        }

        public void update() {
            // Set for good if any update came before start.
            updatedBeforeStart |= !started;
            updating = true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            updating = false;
        }

        public void render(Graphics g) {
        }
    }

    /** The left game's board with level 1 loaded anew and no falling items. */
    private static GameBoard freshBoard() {
        // Level 1's data again: the cells, items and hits as the level defines them.
        screen.board.loadLevel("/l11.xml", null);
        screen.floatingItems.removeAllElements();
        return screen.board;
    }

    /** A ball rising into the cell from below: only its top edge is inside. */
    private static Missile ballUnder(int row, int column) {
        Missile ball = new Missile();
        // The ball's left x that puts its centre on the column's centre.
        int x = Game.cellCentre(row, column).getX() - ball.position.width / 2;
        // The lowest y inside the cell's row: the field height less row + 1 brick heights, plus
        // one pixel, in units.
        int lowestInCell = (GameConfig.fieldHeight - (row + 1) * GameConfig.brickHeight + 1) * GameConfig.unitsPerPixel;
        // The ball's top edge lies 500 units above that lowest point, inside the cell, and the
        // rest of the ball below it.
        ball.setPosition(x, lowestInCell + 500 - ball.position.height);
        ball.setAngle(UPWARD);
        return ball;
    }

    private static void entry(OutputStream out, String name, int start, int length) throws Exception {
        byte[] e = new byte[64];
        System.arraycopy(name.getBytes(), 0, e, 0, name.length());
        // The name fills the first 56 bytes of the 64, zero-padded; start and length take the last
        // 8.
        out.write(e, 0, 56);
        writeLE(out, start);
        writeLE(out, length);
    }

    private static void writeLE(OutputStream out, int v) throws Exception {
        // Low byte first, as the pak's header and directory hold their ints.
        out.write(new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
    }

    private static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    private static String read(PakInputStream in) throws Exception {
        // available() gives the entry's whole length here, so one readFully reads all of it.
        byte[] b = new byte[in.available()];
        in.readFully(b);
        return new String(b);
    }
}
