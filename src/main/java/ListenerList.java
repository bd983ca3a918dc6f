/*
 * Groups modifiers so they act as one. addListener keeps each non-null modifier once, in the order
 * added, and apply passes the particle and time to each in that order.
 */
import java.util.Vector;

public final class ListenerList implements Modifier {

    public Vector listeners;

    public ListenerList() {
        listeners = new Vector();
    }

    public final void addListener(Modifier m) {
        if (m == null) {
            return;
        }
        if (listeners.contains(m)) {
            return;
        }
        listeners.addElement(m);
    }

    public final void apply(Particle p, int time) {
        Modifier m;
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            m = (Modifier) listeners.elementAt(i);
            m.apply(p, time);
        }
    }
}
