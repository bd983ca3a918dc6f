/**
 * Fires the monster's shots: each falls from the shooter's centre and bottom as an Enemy with the
 * board's ammo sprite, whose effect 13 costs a life when it meets the paddle.
 */
public final class EnemyShots {

    /**
     * pattern 0 fires one straight shot; n above 0 fires n shots fanned out by their x step.
     */
    public final void fire(Actor shooter, int pattern) {
        int count = pattern > 0 ? pattern : 1;
        for (int i = 0; i < count; i++) {
            Enemy shot = new Enemy(GameScreen.instance.board.ammoSprite);
            shot.setPosition(shooter.position.getCenterX() - shot.position.width / 2, shooter.getY());
            if (pattern > 0) {
                shot.stepX = (2 * i - (count - 1)) * 300;
            }
            GameScreen.instance.floatingItems.addElement(shot);
        }
    }
}
