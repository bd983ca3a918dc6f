/**
 * Particle behaviour modifier
 */
public final class MotionModifier implements Modifier {
    /**
     * Rate for the first axis, or the only rate for single-value kinds; the constructor copies it
     * to rateY and rateZ, so all three axes start equal.
     */
    private int rate;
    private int rateY;
    private int rateZ;
    /**
     * Clamp bound for the first axis, copied to limitY and limitZ the same way. ACCELERATION uses
     * no limit at all.
     */
    private int limit;
    private int limitY;
    private int limitZ;
    /**
     * One of the constants below; it picks the branch in apply, and any value outside 0 to 5 makes
     * apply change nothing.
     */
    private int kind;

    public static final int LIFE = 0;
    public static final int SPIN = 1;
    public static final int COLOR = 2;
    public static final int GRAVITY = 3;
    public static final int ACCELERATION = 4;
    public static final int SPEED = 5;

    public MotionModifier(int kind, int rate, int limit) {
        this.kind = kind;
        this.rate = rate;
        rateY = rate;
        rateZ = rate;
        this.limit = limit;
        limitY = limit;
        limitZ = limit;
    }

    /**
     * Each kind adds rate times time, then clamps in the direction of the rate. A negative rate
     * keeps the value at or above limit; a zero or positive rate keeps it at or below. With rate
     * -2, time 5, life 20 and limit 15, life becomes 10 and is raised to 15.
     */
    public final void apply(Particle p, int time) {
        switch (kind) {
            case LIFE:
                p.life += rate * time;

                // A zero rate counts as positive, so with rate 0, life 30 and limit 20, life drops
                // straight to 20.
                if (rate < 0) {
                    if (p.life <= limit) {
                        p.life = limit;
                    }
                } else {
                    if (p.life >= limit) {
                        p.life = limit;
                    }
                }
                break;
            case SPIN:
                p.spin += rate * time;


                if (rate < 0) {
                    if (p.spin <= limit) {
                        p.spin = limit;
                    }
                } else {
                    if (p.spin >= limit) {
                        p.spin = limit;
                    }
                }
                break;
            case COLOR:
                // Red, green and blue use rate, rateY and rateZ, and each channel is clamped by
                // its own rate's sign and limit.
                p.red += rate * time;
                p.green += rateY * time;
                p.blue += rateZ * time;

                if (rate < 0) {
                    if (p.red <= limit) {
                        p.red = limit;
                    }
                } else {
                    if (p.red >= limit) {
                        p.red = limit;
                    }
                }
                if (rateY < 0) {
                    if (p.green <= limitY) {
                        p.green = limitY;
                    }
                } else {
                    if (p.green >= limitY) {
                        p.green = limitY;
                    }
                }
                if (rateZ < 0) {
                    if (p.blue <= limitZ) {
                        p.blue = limitZ;
                    }
                } else {
                    if (p.blue >= limitZ) {
                        p.blue = limitZ;
                    }
                }
                break;
            case GRAVITY:
                p.gravity += rate * time;


                if (rate < 0) {
                    if (p.gravity <= limit) {
                        p.gravity = limit;
                    }
                } else {
                    if (p.gravity >= limit) {
                        p.gravity = limit;
                    }
                }
                break;
            case ACCELERATION:
                // Gravity is added to vertical speed first, so this step's move already uses the
                // new vy. Example: vy 2, gravity 1 and time 3 make vy 5, and with rateY 0, y grows
                // by 15.
                p.vy += p.gravity * time;

                // Here the rates act as a constant drift added to each position on top of velocity
                // times time, with no clamp.
                p.x += p.vx * time + rate * time;
                p.y += p.vy * time + rateY * time;
                p.z += p.vz * time + rateZ * time;
                break;
            case SPEED:
                // Each speed changes by its own axis rate and is then clamped by that rate's sign
                // and limit, as for the other kinds.
                p.vx += rate * time;
                p.vy += rateY * time;
                p.vz += rateZ * time;

                if (rate < 0) {
                    if (p.vx <= limit) {
                        p.vx = limit;
                    }
                } else {
                    if (p.vx >= limit) {
                        p.vx = limit;
                    }
                }
                if (rateY < 0) {
                    if (p.vy <= limitY) {
                        p.vy = limitY;
                    }
                } else {
                    if (p.vy >= limitY) {
                        p.vy = limitY;
                    }
                }
                if (rateZ < 0) {
                    if (p.vz <= limitZ) {
                        p.vz = limitZ;
                    }
                } else {
                    if (p.vz >= limitZ) {
                        p.vz = limitZ;
                    }
                }
                break;
        }
    }
}
