/**
 * Texture slot of a ParticleEmitter; no emitter sets one.
 */
public final class ParticleTexture {
}
