public final class Enemy extends Actor {
    public static int[] bonusValues;
    public static int[] startValues;
    public static String[] names;
    public static boolean[] flags;
    public static Sprite[] templates;
    public int health;
    public int kind;

    public Enemy(Sprite sprite) {
        this.lastTick = -2000;
        this.tickCounter = 0;
        this.setSprite(sprite);
        this.kind = 0;
        this.health = 13;
    }

    /**
     * n indexes the parallel tables startValues, templates and bonusValues, so it must be within
     * all of them.
     */
    public Enemy(int n) {
        this.kind = n;
        this.health = startValues[this.kind];
        this.lastTick = -1000;
        if (this.kind == 13) {
            this.lastTick *= 2;
        }
        this.setSprite(templates[this.kind]);
    }

    public final int getValue() {
        return bonusValues[this.kind];
    }

    public final void update() {
        // lastTick and tickCounter act as per-update y and x steps; the enemy stops once y reaches
        // 0 or less.
        this.position.position.y += this.lastTick;
        this.position.position.x += this.tickCounter;
        this.nextFrame();
        if (this.position.getY() <= 0) {
            this.stop();
        }
    }
}
