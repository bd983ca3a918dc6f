/**
 * One particle's state, changed in place by the Modifier chain of its ParticleEmitter.
 */
public final class Particle {
    public int x;
    public int y;
    public int z;
    public int vx;
    public int vy;
    public int vz;
    public int life;
    public int size;
    public int spin;
    public int red;
    public int green;
    public int blue;
    public int alpha;
    public int gravity;
}
