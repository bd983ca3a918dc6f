/**
 * Changes a single particle in place, given an int time argument.
 */
public interface Modifier {
    
    void apply(Particle particle, int time);
}
