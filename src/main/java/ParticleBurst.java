/**
 * Keeps one emission's settings: a point x, y, z, a spread per axis, a count and two emitters.
 * emit hands these, along with the burst itself, to emitSpread of the chosen emitter; when neither
 * emitter is set, it does nothing.
 */
public final class ParticleBurst extends XmlNode {

    public ParticleEmitter emitter;

    public ParticleEmitter overrideEmitter;

    public int x;

    public int y;

    public int z;

    public int spreadX;

    public int spreadY;

    public int spreadZ;

    public int count;

    public ParticleBurst() {
    }

    /**
     * The spreads keep their current values.
     */
    public final void setPlacement(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // The override emitter takes precedence over the default one.
    public final void emit() {
        if (overrideEmitter != null) {
            overrideEmitter.emitSpread(count, x, y, z, spreadX, spreadY, spreadZ, this);
        } else if (emitter != null) {
            emitter.emitSpread(count, x, y, z, spreadX, spreadY, spreadZ, this);
        }
    }
}
