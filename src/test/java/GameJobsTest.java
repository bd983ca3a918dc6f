/*
 * Checks GameScreen's jobs from a live game: the startup questions are answered once for the
 * class, and before each test Game.start opens a new game with Play and the first area. Tests read
 * and set the game's private state through Game, press keys through Emu, and wait for the game's
 * own updates with Game.ticks, Emu.waitFor or waitForQuickSave, which polls the stored quick save
 * string. Its comma-separated fields read area, level, score and lives: level 1 of area 0 starts
 * as "0,0,0,3".
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * GameScreen's jobs (GAME.md), each from a new game started with Play: keys, bricks, lives, levels
 * and areas, items, the monster and the end of a game. Where waiting for the ball would take long
 * or depend on chance, the test prepares the state (a board down to one brick, an item over the
 * paddle) and lets the game's own updates do the rest.
 */
@RunWith(InEmulator.class)
public class GameJobsTest {

    /**
     * A new game for each test, set by play.
     */
    Game game;

    @BeforeClass
    public static void answerTheStartupQuestions() throws Exception {
        Emu.startInEnglishWithoutSound();
    }

    @Before
    public void play() throws Exception {
        game = Game.start();
    }

    @Test
    public void levelOneStartsWithTheBallHeldOnTheCentredPaddle() throws Exception {
        assertEquals(0, game.levels().areaIndex);
        assertEquals(0, game.levels().levelIndex);
        assertEquals(0, game.score());
        assertEquals(3, GameConfig.initialLives);
        assertEquals(3, game.lives());
        Ship ship = game.ship();
        // Centred to within 1000 units.
        assertEquals(GameConfig.fieldWidthUnits / 2, ship.position.getCenterX(), 1000);
        assertEquals(1, game.screen.balls.size());
        assertTrue(game.ball().attached);
        // The held ball sits one unit above the paddle's bottom.
        assertEquals(ship.position.getBottom() + 1, game.ball().getY());
        assertEquals("0,0,0,3", Emu.stored().getString("QS"));
    }

    @Test
    public void leftAndRightMoveThePaddleUntilReleasedAndSelectLaunchesThenFires() throws Exception {
        final Ship ship = game.ship();
        final int start = ship.getX();
        // The held ball's offset from the paddle, which must stay the same as the paddle moves.
        int ballOffset = game.ball().getX() - start;

        Emu.hold(Emu.LEFT);
        Emu.waitFor("the paddle to move left", new Emu.Condition() {
            public boolean holds() {
                return ship.getX() < start - 10000;
            }
        });
        Emu.release(Emu.LEFT);
        // Two updates let the release take effect; the next three must not move the paddle.
        game.ticks(2);
        int stopped = ship.getX();
        game.ticks(3);
        assertEquals(stopped, ship.getX());
        assertEquals(ballOffset, game.ball().getX() - stopped);

        Emu.hold(Emu.RIGHT);
        Emu.waitFor("the paddle to move right", new Emu.Condition() {
            public boolean holds() {
                return ship.getX() > start;
            }
        });
        Emu.release(Emu.RIGHT);

        final Missile ball = game.ball();
        final int y = ball.getY();
        // Select launches the held ball at once, before any update.
        Emu.press(Emu.SELECT);
        assertFalse(ball.attached);
        Emu.waitFor("the ball to rise", new Emu.Condition() {
            public boolean holds() {
                return ball.getY() > y + 5000;
            }
        });

        Enemy.helpShown[10] = true; // its help seen before
        game.catchItem(10); // the gun
        // Two presses inside one gunShootPeriod give a single bullet.
        Emu.press(Emu.SELECT, Emu.SELECT);
        assertEquals(1, game.bullets().size()); // one shot per gunShootPeriod
    }

    @Test
    public void plainBricksBreakTwoHitBricksTakeTwoFixedOnesStayAndBombsTakeTheirNeighbours() throws Exception {
        // A plain brick breaks on one hit and scores 10.
        game.touch(4, 0);
        assertEquals(0, game.cell(4, 0).hits);
        assertEquals(10, game.score());

        // The two-hit brick keeps one hit with no score; the second hit breaks it and scores 20,
        // to 30.
        game.touch(3, 1);
        assertEquals(1, game.cell(3, 1).hits);
        assertEquals(10, game.score());
        game.touch(3, 1);
        assertEquals(0, game.cell(3, 1).hits);
        assertEquals(30, game.score());

        Cell fixed = game.cell(2, 5);
        fixed.type = 3; // the level's data has no fixed brick here
        fixed.hits = GameScreen.brickHits[3];
        // A fixed brick goes to -1 hits and scores nothing.
        game.touch(2, 5);
        assertEquals(-1, fixed.hits);
        assertEquals(30, game.score());

        // The bomb breaks its neighbours through later updates, so the test waits for them.
        game.touch(5, 5);
        Emu.waitFor("the bomb's neighbours to break", new Emu.Condition() {
            public boolean holds() {
                return game.cell(4, 4).hits + game.cell(4, 5).hits + game.cell(4, 6).hits + game.cell(5, 4).hits
                        + game.cell(5, 6).hits == 0;
            }
        });
        // Bricks two cells away from the bomb keep their hits.
        assertEquals(1, game.cell(5, 3).hits);
        assertEquals(1, game.cell(3, 5).hits);
        // The bomb and its neighbours add 25 + 4 * 10 + 15 = 80 to the 30 before.
        assertEquals(30 + 25 + 4 * 10 + 15, game.score());
    }

    @Test
    public void aLostBallCostsALifeAndANewOneWaitsOnThePaddle() throws Exception {
        Emu.press(Emu.SELECT);
        // loseBall releases the ball and sends it down past the paddle.
        game.loseBall();

        Emu.waitFor("a life to go", new Emu.Condition() {
            public boolean holds() throws Exception {
                return game.lives() == 2;
            }
        });
        // Two more updates must not take a second life, and the new ball is held on the paddle.
        game.ticks(2);
        assertEquals(2, game.lives());
        assertEquals(1, game.screen.balls.size());
        assertTrue(game.ball().attached);
    }

    @Test
    public void aClearedLevelStartsTheNextAndTheLastLevelOfAnAreaOpensTheNextArea() throws Exception {
        game.clearBoardBut(2, 0);
        // Breaking the last brick ends level 1: the quick save becomes level 1 of area 0, score
        // 10, lives 3.
        game.touch(2, 0);
        waitForQuickSave("0,1,10,3");
        assertEquals(1, game.levels().levelIndex);
        assertEquals(1, game.cell(2, 0).hits); // level 2's bricks

        game.clearBoardBut(2, 0); // level 2's unbreakable bricks stay
        game.touch(2, 0);
        // The last level of area 0 leads to area 1, level 0, and NOA stores two areas open.
        waitForQuickSave("1,0,20,3");
        assertEquals(1, game.levels().areaIndex);
        assertEquals(2, Emu.stored().getInt("NOA", 1));

        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitScene(MainMenu.class);
        Emu.choose("ID_PLAY");
        // The area list now offers both areas.
        assertEquals(Emu.vector("Meadow", "Castle"), Emu.labels(Emu.menu()));
    }

    @Test
    public void rightSoftKeyLeavesForTheMenuAndContinueResumesTheSavedLevel() throws Exception {
        game.setLives(2);
        Enemy.helpShown[12] = true;
        game.catchItem(12); // the wipe: on to level 2
        // The wipe ends level 1, and the quick save keeps the two lives set and the score of 500.
        waitForQuickSave("0,1,500,2");

        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitScene(MainMenu.class);
        assertEquals("ID_CONTINUE", Emu.selected());
        // Continue is selected first; Select takes it.
        Emu.press(Emu.SELECT);

        Game resumed = Game.running();
        // A new GameScreen, built from the saved area, level, score and lives.
        assertNotSame(game.screen, resumed.screen);
        assertEquals(0, resumed.levels().areaIndex);
        assertEquals(1, resumed.levels().levelIndex);
        assertEquals(500, resumed.score());
        assertEquals(2, resumed.lives());
    }

    @Test
    public void eachCaughtItemScoresAndAppliesItsEffect() throws Exception {
        Arrays.fill(Enemy.helpShown, true); // all help seen before: no dialog in the way
        Ship ship = game.ship();
        for (int kind = 0; kind < Enemy.effects.length; kind++) {
            // The score, lives and speed before each catch, to compare after it.
            int score = game.score(), lives = game.lives();
            Missile ball = game.ball();
            int speed = ball.getSpeed();

            game.catchItem(kind);

            int effect = Enemy.effects[kind];
            String what = "effect " + effect;
            // Each catch adds its kind's value from Enemy.values.
            assertEquals(what, score + Enemy.values[kind], game.score());
            // Effect 1 gives a life and effect 13 takes one; all others leave the lives alone.
            assertEquals(what, lives + (effect == 1 ? 1 : effect == 13 ? -1 : 0), game.lives());
            switch (effect) {
            case 2:
                assertEquals(what, 2, ship.targetMode);
                break;
            case 3:
                assertEquals(what, 1, ship.targetMode);
                break;
            case 4:
                assertTrue(what, ship.isFrozen());
                break;
            case 5:
                // Effects 5 and 6 change the speed by 250 each way.
                assertEquals(what, speed - 250, ball.getSpeed());
                break;
            case 6:
                assertEquals(what, speed + 250, ball.getSpeed());
                break;
            case 7:
                assertEquals(what, 2, game.screen.balls.size());
                ((Missile) game.screen.balls.elementAt(1)).stop(); // the twin leaves the game
                break;
            case 8:
                assertTrue(what, ship.isReloading());
                assertSame(what, game.screen.balls, ship.steeredBalls);
                break;
            case 9:
                assertEquals(what, 1, ball.type);
                break;
            case 10:
                assertTrue(what, ship.isFiring());
                break;
            case 11:
                assertEquals(what, 2, ball.type);
                break;
            case 12:
                assertTrue(what, game.board().cleared);
                // The wipe moves on to level 1 of area 0, whatever the score.
                waitForQuickSave("0,1,");
                break;
            default:
                break;
            }
        }
    }

    @Test
    public void theFirstCatchOfAKindShowsItsHelpOnceAndTheFlagIsSaved() throws Exception {
        Enemy.helpShown[0] = false;
        // The first catch of kind 0 with its flag unset.
        game.dropOnPaddle(0);
        Emu.waitFor("the help", new Emu.Condition() {
            public boolean holds() throws Exception {
                return game.dialog() != null;
            }
        });
        assertEquals(Localization.translate("MSG_ITEM0"), Emu.text(game.dialog()));
        int frame = game.board().frameCount;
        // The dialog holds the game: no update in 150 ms.
        Thread.sleep(150);
        assertEquals(frame, game.board().frameCount); // the game waits

        Emu.press(Emu.SELECT);
        // Select closes the dialog.
        assertNull(game.dialog());
        game.catchItem(0);
        assertNull(game.dialog());
        // The second catch shows no dialog; the two catches together make 200.
        assertEquals(200, game.score());

        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitScene(MainMenu.class);
        // Leaving the game saves the help flags, kind 0's first in HLP.
        assertEquals('1', Emu.stored().getString("HLP").charAt(0));
    }

    @Test
    public void theMonsterComesAfterItsTimeoutItsShotCostsALifeAndABulletKillsIt() throws Exception {
        Enemy.helpShown[12] = true;
        game.catchItem(12); // on to level 2, which has a monster
        waitForQuickSave("0,1,");
        final GameBoard board = game.board();
        // Level 2's monster appears only after 8000.
        assertEquals(8000, board.timeout);
        assertNull(board.monster);

        board.pathIndex = 0; // the path along the top, rather than a random one
        // Set back by one timeout, so the monster is due on the next update.
        board.lastMonsterTime -= board.timeout;
        Emu.waitFor("the monster", new Emu.Condition() {
            public boolean holds() {
                return board.monster != null;
            }
        });
        final ParticleEffect monster = board.monster;

        monster.shotTimer = 0; // time to shoot
        Emu.waitFor("its shot", new Emu.Condition() {
            public boolean holds() {
                return game.fallingShots().size() > 0;
            }
        });
        Ship ship = game.ship();
        // The shot is moved onto the paddle, so it hits on the next update.
        game.fallingShots().get(0).setPosition(ship.position.getX(), ship.position.getBottom());
        Emu.waitFor("the shot to cost a life", new Emu.Condition() {
            public boolean holds() throws Exception {
                return game.lives() == 2;
            }
        });

        final int score = game.score();
        Emu.waitFor("the monster over the open middle of the top rows", new Emu.Condition() {
            public boolean holds() {
                // The monster's centre column, from units to pixels to bricks.
                int column = monster.position.getCenterX() / GameConfig.unitsPerPixel / GameConfig.brickWidth;
                return column >= 3 && column <= 7;
            }
        });
        // a bullet whose centre meets the monster's after its first rise (3000 per update)
        int bulletHeight = game.screen.bulletImage.getHeight() * GameConfig.unitsPerPixel;
        int y = monster.position.getCenterY() - 3000 - bulletHeight / 2;
        // The bullet is fired from the ship at the monster's centre x.
        game.screen.fireBullet(ship, monster.position.getCenterX(), y);
        Emu.waitFor("the monster's score", new Emu.Condition() {
            public boolean holds() throws Exception {
                // A monster kill scores 200.
                return game.score() == score + 200;
            }
        });
        assertTrue(monster.stopped);
    }

    @Test
    public void aScoreWithAPlaceAsksTheNameTypedByMultiTapAndListsIt() throws Exception {
        // One stored score, 500 by ann, leaves room for the 700 below.
        Preferences.getInstance().putVector(Emu.vector("ann"), "LSN");
        Preferences.getInstance().putVector(Emu.vector("500"), "LSV");
        game.screen.addScore(700);
        game.setLives(1);
        // Losing the last life ends the game, and 700 earns a place.
        game.loseBall();
        Emu.waitFor("the name menu", new Emu.Condition() {
            public boolean holds() throws Exception {
                return game.nameMenu() != null;
            }
        });
        EditItem name = (EditItem) game.nameMenu().getSelectedItem();

        // Select starts the edit, and two taps of key 2 go from a to b.
        Emu.press(Emu.SELECT, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        assertEquals("b", name.text);
        // Select ends the edit, Down moves to confirm, Select saves.
        Emu.press(Emu.SELECT, Emu.DOWN, Emu.SELECT);

        Emu.waitScene(MainMenu.class);
        Preferences stored = Emu.stored();
        // The list stays sorted by score: 700 goes above 500.
        assertEquals(Emu.vector("b", "ann"), stored.getVector("LSN"));
        assertEquals(Emu.vector("700", "500"), stored.getVector("LSV"));
        // The quick save is emptied once the game ends.
        assertEquals("", stored.getString("QS"));
        Emu.choose("ID_LOCAL_SCORES");
        ValueMenuLink first = (ValueMenuLink) Emu.menu().items.elementAt(0);
        assertEquals("b", first.label);
        assertEquals("700", first.key);

        Component field = Game.start().screen.getMenu(); // the next game's board area
        Component nameView = (Component) MainMidlet.currentDom().findById("layout").findById("menuDesignMM");
        boolean inField = false;
        for (int i = 0; i < field.getChildCount(); i++) {
            inField |= field.getComponent(i) == nameView;
        }
        assertTrue(inField); // left there by the name entry
        assertFalse(nameView.enabled); // so field.paint skips it
    }

    @Test
    public void aScoreWithoutAPlaceGoesStraightToTheMainMenu() throws Exception {
        Vector<String> names = new Vector<String>(), values = new Vector<String>();
        // A full list, each score 1000, leaves no place for this game's 0.
        for (int i = 0; i < GameConfig.maxLocalScores; i++) {
            names.addElement("ace");
            values.addElement("1000");
        }
        Preferences.getInstance().putVector(names, "LSN");
        Preferences.getInstance().putVector(values, "LSV");
        game.setLives(1);
        game.loseBall();

        Emu.waitScene(MainMenu.class);
        assertNull(game.nameMenu());
        // The stored values are unchanged and the quick save is emptied.
        assertEquals(values, Emu.stored().getVector("LSV"));
        assertEquals("", Emu.stored().getString("QS"));
    }

    private static void waitForQuickSave(final String start) throws Exception {
        // Polls the stored quick save until it starts with the given fields.
        Emu.waitFor("the quick save " + start, new Emu.Condition() {
            public boolean holds() throws Exception {
                String qs = Emu.stored().getString("QS");
                return qs != null && qs.startsWith(start);
            }
        });
    }
}
