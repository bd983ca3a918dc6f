public final class Sprite2 extends XmlNode {

    public ParticleEmitter painter;

    public ParticleEmitter altPainter;

    public int x;

    public int y;

    public int width;

    public int height;

    public int startX;

    public int startY;

    public int type;

    public Sprite2() {
    }

    /**
     * The third argument is stored as width. height, startX and startY keep their current values.
     */
    public final void setPlacement(int absX, int absY, int camRatio) {
        x = absX;
        y = absY;
        width = camRatio;
    }

    // The alternate painter takes precedence over the default one.
    public final void paint() {
        if (altPainter != null) {
            altPainter.emitSpread(type, x, y, width, height, startX, startY, this);
        } else if (painter != null) {
            painter.emitSpread(type, x, y, width, height, startX, startY, this);
        }
    }
}
