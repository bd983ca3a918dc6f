/**
 * Reads levels.cfg into a static array of area nodes on the first construction, so the static
 * methods need an instance to have been built first. Each instance tracks one current area and
 * level, and the name, src and sound getters re-fetch the current area's level children on each
 * call. atLastLevel both tests and advances: it returns true at the last level and otherwise moves
 * to the next level and returns false. nextArea increments areaIndex and, below the area count,
 * resets levelIndex through setArea. Once areaIndex equals the count, setArea ignores later calls.
 */
public final class LevelManager {

    private static XmlNode[] areas;

    public int areaIndex = 0;
    public int levelIndex = 0;

    public LevelManager() {
        if (areas == null) {
            final XmlParser parser = new XmlParser();
            final XmlNode node = parser.parseDocument(PakInputStream.
                    open("levels.cfg"), true);
            areas = node.getChildrenByName("area");
        }
    }

    public static int getAreaCount() {
        return areas.length;
    }

    public static int getLevelCount(final int areaIndex) {
        final XmlNode[] levelNodes = areas[areaIndex].getChildrenByName(
                "level");
        return levelNodes.length;
    }

    public final void setArea(int areaIndex) {
        if (this.areaIndex == areas.length) {
            return;
        }
        if (areaIndex >= areas.length) {
            return;
        }
        this.areaIndex = areaIndex;
        this.levelIndex = 0;
    }

    public final boolean atLastLevel() {
        if (this.levelIndex >= getLevelCount(this.areaIndex) - 1) {
            return true;
        }
        ++this.levelIndex;
        return false;
    }

    /**
     * Advance to next area
     * @return false in every case
     */
    public final boolean nextArea() {
        ++this.areaIndex;
        if (this.areaIndex == getAreaCount()) {
            return false;
        }
        this.setArea(this.areaIndex);
        return false;
    }

    public final String getCurrentAreaName() {
        return getAreaName(this.areaIndex);
    }

    public static String getAreaName(final int areaIndex) {
        return areas[areaIndex].getAttribute("name");
    }

    public final String getLevelName() {
        final XmlNode[] levelNodes = areas[this.areaIndex].getChildrenByName(
                "level");
        return levelNodes[this.levelIndex].getAttribute("name");
    }

    public final String getLevelSrc() {
        final XmlNode[] levelNodes = areas[this.areaIndex].getChildrenByName(
                "level");
        return levelNodes[this.levelIndex].getAttribute("src");
    }

    public final XmlNode getLevelSound() {
        final XmlNode[] levelNodes = areas[this.areaIndex].getChildrenByName(
                "level");
        final XmlNode[] sounds = levelNodes[this.levelIndex].getChildrenByName(
                "sound");
        if (sounds.length == 0) {
            return null;
        }
        return sounds[0];
    }
}
