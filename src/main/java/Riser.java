/**
 * Moves by lastTick vertically and tickCounter horizontally on each rise call, starting with a
 * vertical-only step of 3000.
 */
public final class Riser extends Actor {

    public Riser() {
        lastTick = 3000;
        tickCounter = 0;
        setSprite(GameScreen.instance.bulletImage);
    }

    public final void rise() {
        position.position.y += lastTick;
        // Stops once y passes currentGridArea.
        if (position.position.y > GameConfig.currentGridArea) {
            stop();
        }
        position.position.x += tickCounter;
        nextFrame();
    }

    public final void resetSpeed() {
        lastTick = 3000;
    }
}
