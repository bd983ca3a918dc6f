import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Particles are spawned, aged and moved through ListenerList modifiers. The three handler vectors
 * hold Sprite2 objects painted at start, on death and at the end.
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
        new Hashtable();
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

    public final void emit(final int n, final int n2, final int n3, final int n4, final Sprite2 sprite2) {
        this.emitSpread(n, n2, n3, n4, 0, 0, 0, sprite2);
    }

    /**
     * n is the particle count and n2 to n4 the base position. n5 to n7 are spread ranges, and 0
     * means no spread. For example, n5 = 10 adds 0 to 9 to x.
     */
    public final void emitSpread(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final Sprite2 sprite2) {
        for (int size = this.particles.size(), i = 0; i < n && size + i < this.capacity; ++i) {
            final Particle particle = new Particle();
            particle.x = n2 + ((n5 > 0) ? (Math.abs(ParticleEmitter.random.nextInt()) % n5) : 0);
            particle.y = n3 + ((n6 > 0) ? (Math.abs(ParticleEmitter.random.nextInt()) % n6) : 0);
            particle.z = n4 + ((n7 > 0) ? (Math.abs(ParticleEmitter.random.nextInt()) % n7) : 0);
            this.spawnModifier.apply(particle, 0);
            this.particles.addElement(particle);
        }
        if (this.particles.size() > 0) {
            this.active = true;
        }
    }

    /**
     * n is passed to the modifiers on every step. Start handlers paint on every call, even while
     * inactive.
     */
    public final void update(final int n) {
        for (int i = 0; i < this.startHandlers.size(); ++i) {
            final Sprite2 sprite2;
            (sprite2 = (Sprite2) this.startHandlers.elementAt(i)).paint();
        }
        if (!this.active || this.particles.size() == 0) {
            return;
        }
        int n2 = 0;
        while (n2 < this.particles.size()) {
            final Particle particle;
            // Life is read before ageing to tell apart particles that expire during this call.
            final int life = (particle = (Particle) this.particles.elementAt(n2)).life;
            this.ageModifier.apply(particle, n);
            if (particle.life <= 0) {
                // The index is not advanced, because the next particle shifts into this slot.
                this.particles.removeElementAt(n2);
                // Particles whose life was positive before ageing are removed silently. Death
                // handlers run only for those already at or below zero.
                if (life > 0) {
                    continue;
                }
                for (int j = 0; j < this.deathHandlers.size(); ++j) {
                    final Sprite2 sprite3;
                    (sprite3 = (Sprite2) this.deathHandlers.elementAt(j)).setPlacement(particle.x, particle.y, particle.z);
                    sprite3.paint();
                }
            } else {
                ++n2;
                this.moveModifier.apply(particle, n);
            }
        }
        if (this.particles.size() == 0) {
            for (int k = 0; k < this.endHandlers.size(); ++k) {
                final Sprite2 sprite4;
                (sprite4 = (Sprite2) this.endHandlers.elementAt(k)).paint();
            }
            // Staying inactive stops ageing until the next emit sets active again.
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
