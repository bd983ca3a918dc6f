/**
 * Sets or shifts one particle property chosen by mode, using the constructor value for every
 * component. Mode 0 sets life, 1 size, 2 red, green and blue, 3 alpha, 4 adds to x, y and z, and 5
 * sets vx, vy and vz. Other modes change nothing, and time is unused.
 */
public final class ValueModifier implements Modifier {
    
    private int first;
    private int second;
    private int third;
    private int mode;

    public ValueModifier(int mode, int value) {
        this.mode = mode;
        first = value;
        second = value;
        third = value;
    }

    public final void apply(Particle particle, int time) {
        switch (mode) {
            case 0: particle.life = first; break;
            case 1: particle.size = first; break;
            case 2:
                particle.red = first;
                particle.green = second;
                particle.blue = third;
                break;
            case 3: particle.alpha = first; break;
            case 4:
                particle.x += first;
                particle.y += second;
                particle.z += third;
                break;
            case 5:
                particle.vx = first;
                particle.vy = second;
                particle.vz = third;
                break;
        }
    }
}
