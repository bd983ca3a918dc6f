import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The running GameScreen and the private state the game tests read or prepare. The game runs on
 * RunLoop's render thread (one update per 41 ms); ticks() waits for updates to pass.
 */
final class Game {
    final GameScreen screen;

    private Game(GameScreen screen) {
        this.screen = screen;
    }

    /** Play, then the first area, from a newly opened main menu. */
    static Game start() throws Exception {
        Emu.reopenMainMenu();
        Emu.choose("ID_PLAY");
        Emu.choose(LevelManager.getAreaName(0));
        return running();
    }

    /** The game scene once its level has begun. */
    static Game running() throws Exception {
        final GameScreen s = Emu.waitScene(GameScreen.class);
        Emu.waitFor("the level to begin", new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.<Boolean>get(s, "started");
            }
        });
        return new Game(s);
    }

    int score() throws Exception {
        return Emu.<Integer>get(screen, "score");
    }

    int lives() throws Exception {
        return Emu.<Integer>get(screen, "lives");
    }

    void setLives(int n) throws Exception {
        Emu.set(screen, "lives", n);
    }

    Ship ship() throws Exception {
        return Emu.get(screen, "ship");
    }

    LevelManager levels() throws Exception {
        return Emu.get(screen, "levels");
    }

    TextDialog dialog() throws Exception {
        return Emu.get(screen, "dialog");
    }

    Menu nameMenu() throws Exception {
        return Emu.get(screen, "nameMenu");
    }

    Vector<?> bullets() throws Exception {
        return Emu.get(screen, "bullets");
    }

    GameBoard board() {
        return screen.board;
    }

    Missile ball() {
        return (Missile) screen.balls.elementAt(0);
    }

    Cell cell(int row, int column) {
        return board().cells[row][column];
    }

    /** Waits for n more updates of the game. */
    void ticks(int n) throws Exception {
        final int end = board().frameCount + n;
        Emu.waitFor(n + " updates", new Emu.Condition() {
            public boolean holds() {
                return board().frameCount >= end;
            }
        });
    }

    /** Hits the brick at this cell as a bullet does (GameBoard.handleTouch at the cell's centre). */
    boolean touch(int row, int column) {
        return board().handleTouch(cellCentre(row, column));
    }

    static Bounds cellCentre(int row, int column) {
        int x = (column * GameConfig.brickWidth + GameConfig.brickWidth / 2) * GameConfig.unitsPerPixel;
        int y = (GameConfig.fieldHeight - row * GameConfig.brickHeight - GameConfig.brickHeight / 2)
                * GameConfig.unitsPerPixel;
        return new Bounds(x, y, 0, 0);
    }

    /** Every brick but this one broken (unbreakable ones stay), and it carries no item. */
    void clearBoardBut(int row, int column) {
        Cell[][] cells = board().cells;
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                if (cells[r][c] != null && cells[r][c].hits > 0 && (r != row || c != column)) {
                    cells[r][c].hits = 0;
                }
            }
        }
        cell(row, column).item = 0;
    }

    /** An item of this kind falling onto the paddle; the next update catches it. */
    void dropOnPaddle(int kind) throws Exception {
        Ship ship = ship();
        screen.spawnItem(kind, ship.position.getX(), ship.position.getBottom(), null);
    }

    void catchItem(int kind) throws Exception {
        dropOnPaddle(kind);
        ticks(3);
    }

    /** Sends the ball down past the paddle's far side: it is lost within a few updates. */
    void loseBall() throws Exception {
        Missile ball = ball();
        ball.releaseTarget(ship());
        ball.setPosition(0, 1000);
        ball.setAngle(49); // nearly straight down
    }

    List<Enemy> fallingShots() {
        List<Enemy> shots = new ArrayList<Enemy>();
        for (Object o : screen.floatingItems.toArray()) {
            if (((Enemy) o).sprite == board().ammoSprite) {
                shots.add((Enemy) o);
            }
        }
        return shots;
    }
}
