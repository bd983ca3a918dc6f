/**
 * Kills a particle by setting its life to 0 once its x or y falls outside the rectangle from left,
 * top to left + width, top + height. Points exactly on an edge stay alive.
 */
public final class BoundsModifier implements Modifier {
    
    private int left;
    private int top;
    private int width;
    private int height;

    public BoundsModifier(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * The first failed test returns, so life is set at most once per call. The time argument is
     * not used.
     */
    public final void apply(Particle particle, int time) {
        if (particle.x < left) {
            particle.life = 0;
            return;
        }
        if (particle.y < top) {
            particle.life = 0;
            return;
        }
        if (particle.x > left + width) {
            particle.life = 0;
            return;
        }
        if (particle.y > top + height) {
            particle.life = 0;
            return;
        }
    }
}
