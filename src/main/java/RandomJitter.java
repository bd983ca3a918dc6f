/**
 * Modifier that applies random jitter to a configurable particle property.
 *
 * <p>The property target is selected by mode:
 * <ul>
 *   <li>Mode 0: lifetime within rangeX</li>
 *   <li>Mode 1: size within rangeX</li>
 *   <li>Mode 2: red, green, blue channels with independent ranges</li>
 *   <li>Mode 3: alpha within rangeX</li>
 *   <li>Mode 4: position offset by a random amount (rangeX/rangeY/rangeZ)</li>
 *   <li>Mode 5: velocity set to a random amount (rangeX/rangeY/rangeZ)</li>
 * </ul>
 *
 * <p>Can be constructed with a single range applied to all axes or with
 * explicit per-axis ranges.
 *
 * @see Modifier
 * @see ParticleEmitter#random
 */
public final class RandomJitter implements Modifier {
    private int rangeX;
    private int rangeY;
    private int rangeZ;
    private int mode;

    /**
     * Creates a jitter modifier with the same range on all axes.
     *
     * @param mode  the property to jitter (see class doc for mode mapping)
     * @param range the maximum jitter amount
     */
    public RandomJitter(int mode, int range) {
        this.mode = mode;
        this.rangeX = range;
        this.rangeY = range;
        this.rangeZ = range;
    }

    /**
     * Creates a jitter modifier with individual ranges per axis.
     *
     * @param mode   the property to jitter (see class doc for mode mapping)
     * @param xRange the maximum X-axis jitter amount
     * @param yRange the maximum Y-axis jitter amount
     * @param zRange the maximum Z-axis jitter amount
     */
    public RandomJitter(int mode, int xRange, int yRange, int zRange) {
        this.mode = mode;
        this.rangeX = xRange;
        this.rangeY = yRange;
        this.rangeZ = zRange;
    }

    /** Applies random jitter to the target property on the given particle. */
    public final void apply(Particle particle, int tick) {
        // Modes 0-3 need positive ranges (rangeY and rangeZ too in mode 2), since % 0 throws
        // ArithmeticException. Results lie in 0..range-1. Other modes leave the particle
        // unchanged.
        switch (mode) {
            case 0:
                particle.life = Math.abs(ParticleEmitter.random.nextInt()) % rangeX;
                break;
            case 1:
                particle.size = Math.abs(ParticleEmitter.random.nextInt()) % rangeX;
                break;
            case 2:
                particle.red = Math.abs(ParticleEmitter.random.nextInt()) % rangeX;
                particle.green = Math.abs(ParticleEmitter.random.nextInt()) % rangeY;
                particle.blue = Math.abs(ParticleEmitter.random.nextInt()) % rangeZ;
                break;
            case 3:
                particle.alpha = Math.abs(ParticleEmitter.random.nextInt()) % rangeX;
                break;
            case 4:
                // A zero or negative range skips that axis, so no division by zero occurs.
                if (rangeX > 0) {
                    // The offset is centered on the current position. For rangeX 10, it adds
                    // between +5 and -4.
                    particle.x = particle.x + rangeX / 2
                            - Math.abs(ParticleEmitter.random.nextInt()) % rangeX;
                }
                if (rangeY > 0) {
                    particle.y = particle.y + rangeY / 2
                            - Math.abs(ParticleEmitter.random.nextInt()) % rangeY;
                }
                if (rangeZ > 0) {
                    particle.z = particle.z + rangeZ / 2
                            - Math.abs(ParticleEmitter.random.nextInt()) % rangeZ;
                }
                break;
            case 5:
                // Velocity is replaced rather than added to, unlike the position offsets in mode
                // 4. rangeX 10 gives a velocity from +5 to -4.
                if (rangeX > 0) {
                    particle.vx = rangeX / 2
                            - Math.abs(ParticleEmitter.random.nextInt()) % rangeX;
                }
                if (rangeY > 0) {
                    particle.vy = rangeY / 2
                            - Math.abs(ParticleEmitter.random.nextInt()) % rangeY;
                }
                if (rangeZ > 0) {
                    particle.vz = rangeZ / 2
                            - Math.abs(ParticleEmitter.random.nextInt()) % rangeZ;
                }
                break;
        }
    }
}
