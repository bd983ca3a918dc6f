/**
 * Moves by stepY vertically and stepX horizontally on each rise call, starting with a
 * vertical-only step of 3000.
 */
public final class Riser extends Actor {

    public Riser() {
        stepY = 3000;
        stepX = 0;
        setSprite(GameScreen.instance.bulletImage);
    }

    public final void rise() {
        position.position.y += stepY;
        // Stops once y passes fieldHeightUnits.
        if (position.position.y > GameConfig.fieldHeightUnits) {
            stop();
        }
        position.position.x += stepX;
        nextFrame();
    }

    public final void resetSpeed() {
        stepY = 3000;
    }
}
