public final class Enemy extends Actor {
    public static int[] values;
    public static int[] effects;
    public static String[] names;
    public static boolean[] helpShown;
    public static Sprite[] sprites;
    public int effect;
    public int kind;

    public Enemy(Sprite sprite) {
        this.stepY = -2000;
        this.stepX = 0;
        this.setSprite(sprite);
        this.kind = 0;
        this.effect = 13;
    }

    /**
     * kind indexes the parallel tables effects, sprites and values, so it must be within
     * all of them.
     */
    public Enemy(int kind) {
        this.kind = kind;
        this.effect = effects[this.kind];
        this.stepY = -1000;
        if (this.kind == 13) {
            this.stepY *= 2;
        }
        this.setSprite(sprites[this.kind]);
    }

    public final int getValue() {
        return values[this.kind];
    }

    public final void update() {
        // The enemy moves by stepX and stepY per update, and stops once y reaches
        // 0 or less.
        this.position.position.y += this.stepY;
        this.position.position.x += this.stepX;
        this.nextFrame();
        if (this.position.getY() <= 0) {
            this.stop();
        }
    }
}
