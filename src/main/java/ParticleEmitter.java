import java.util.Random;
import java.util.Vector;

/**
 * Particles are spawned, aged and moved through ListenerList modifiers. The three handler vectors
 * hold ParticleBurst objects emitted at start, on death and at the end.
 */
public final class ParticleEmitter extends XmlNode {
    private Vector startHandlers;
    private Vector deathHandlers;
    private Vector endHandlers;
    private ListenerList spawnModifier;
    private ListenerList moveModifier;
    private ListenerList ageModifier;
    public Vector particles;
    public boolean active;
    public static Random random;
    private ParticleTexture texture;
    private int capacity;

    static {
        ParticleEmitter.random = new Random();
    }

    public ParticleEmitter(final int capacity, final ListenerList spawnModifier, final ListenerList moveModifier, final ListenerList ageModifier) {
        this.startHandlers = new Vector(0, 1);
        this.deathHandlers = new Vector(0, 1);
        this.endHandlers = new Vector(0, 1);
        this.texture = null;
        this.particles = new Vector(capacity);
        this.spawnModifier = spawnModifier;
        this.moveModifier = moveModifier;
        this.ageModifier = ageModifier;
        this.active = false;
        this.capacity = capacity;
    }

    /**
     * Leaves particles, modifiers and capacity unset. Emitting and updating need the four-argument
     * constructor.
     */
    public ParticleEmitter() {
        this.startHandlers = new Vector(0, 1);
        this.deathHandlers = new Vector(0, 1);
        this.endHandlers = new Vector(0, 1);
        this.texture = null;
        this.active = false;
    }

    public final void emit(final int count, final int x, final int y, final int z, final ParticleBurst burst) {
        this.emitSpread(count, x, y, z, 0, 0, 0, burst);
    }

    /**
     * x, y and z are the base position, and the spreads are ranges where 0 means no spread. For
     * example, spreadX = 10 adds 0 to 9 to x.
     */
    public final void emitSpread(final int count, final int x, final int y, final int z, final int spreadX, final int spreadY, final int spreadZ, final ParticleBurst burst) {
        for (int size = this.particles.size(), i = 0; i < count && size + i < this.capacity; ++i) {
            final Particle particle = new Particle();
            particle.x = x + ((spreadX > 0) ? (Math.abs(ParticleEmitter.random.nextInt()) % spreadX) : 0);
            particle.y = y + ((spreadY > 0) ? (Math.abs(ParticleEmitter.random.nextInt()) % spreadY) : 0);
            particle.z = z + ((spreadZ > 0) ? (Math.abs(ParticleEmitter.random.nextInt()) % spreadZ) : 0);
            this.spawnModifier.apply(particle, 0);
            this.particles.addElement(particle);
        }
        if (this.particles.size() > 0) {
            this.active = true;
        }
    }

    /**
     * time is passed to the modifiers on every step. Start handlers emit on every call, even while
     * inactive.
     */
    public final void update(final int time) {
        for (int i = 0; i < this.startHandlers.size(); ++i) {
            ((ParticleBurst) this.startHandlers.elementAt(i)).emit();
        }
        if (!this.active || this.particles.size() == 0) {
            return;
        }
        int i = 0;
        while (i < this.particles.size()) {
            final Particle particle = (Particle) this.particles.elementAt(i);
            // Life is read before ageing to tell apart particles that expire during this call.
            final int life = particle.life;
            this.ageModifier.apply(particle, time);
            if (particle.life <= 0) {
                // The index is not advanced, because the next particle shifts into this slot.
                this.particles.removeElementAt(i);
                // Particles whose life was positive before ageing are removed silently. Death
                // handlers run only for those already at or below zero.
                if (life > 0) {
                    continue;
                }
                for (int j = 0; j < this.deathHandlers.size(); ++j) {
                    final ParticleBurst burst = (ParticleBurst) this.deathHandlers.elementAt(j);
                    burst.setPlacement(particle.x, particle.y, particle.z);
                    burst.emit();
                }
            } else {
                ++i;
                this.moveModifier.apply(particle, time);
            }
        }
        if (this.particles.size() == 0) {
            for (int k = 0; k < this.endHandlers.size(); ++k) {
                ((ParticleBurst) this.endHandlers.elementAt(k)).emit();
            }
            // Staying inactive stops ageing until the next emit sets active again. An end handler
            // may have emitted into this emitter, so the size is checked again.
            if (this.particles.size() == 0) {
                this.active = false;
            }
        }
    }

    /**
     * Clears all handlers along with the particles.
     */
    public final void clear() {
        this.active = false;
        this.particles.removeAllElements();
        this.deathHandlers.removeAllElements();
        this.endHandlers.removeAllElements();
        this.startHandlers.removeAllElements();
    }
}
