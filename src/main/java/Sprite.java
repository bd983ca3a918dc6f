/*
 * Cuts an image into frame rectangles and groups them into sequences, each a list of frames drawn
 * at offsets, so one logical frame can combine several image regions. A sprite comes either from
 * dividing the image into an even grid, with one part per sequence, or from binary data in a
 * NIBE-tagged layout or a plain 12-byte-per-frame layout. Drawing and size queries map a logical
 * frame number to a sequence through frameOrder, and a frame's size is the bounding box of its
 * parts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;
    public SpriteFrame[] frames;
    public Sequence[] sequences;
    /**
     * Position used by getWidth, getHeight and nextFrame; drawSequence takes its own number
     * instead.
     */
    public int currentFrame;
    /**
     * Maps a logical frame number to a sequence index. Every constructor fills it as the identity,
     * and getFrameCount returns its length.
     */
    public int[] frameOrder;

    public int rowCount;
    public int columnCount;

    public int frameCount;

    /** Rectangle of the source image that one frame occupies. */
    public static final class SpriteFrame {
        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int height = 0;
    }

    /** A frame drawn at an offset as part of a sequence. */
    public static final class FramePart {
        public int frameIndex;
        public int offsetX = 0;
        public int offsetY = 0;
    }

    /** The parts drawn together for one animation step. */
    public static final class Sequence {
        public FramePart[] parts;
    }

    public Sprite(int widthCount, int heightCount, Image parentImage) {
        // widthCount and heightCount are column and row counts: a 64 by 32 image split 4 by 2
        // gives 16 by 16 frames.
        this(parentImage,
                parentImage.getWidth() / widthCount,
                parentImage.getHeight() / heightCount);
    }

    private Sprite(Image source, int frameWidth, int frameHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        if (source == null) {
            throw new NullPointerException();
        } else if ((frameWidth <= 0) || (frameHeight <= 0)) {
            throw new IllegalArgumentException();
        } else if (sourceWidth / frameWidth * frameWidth != sourceWidth) {
            throw new IllegalArgumentException();
        } else if (sourceHeight / frameHeight * frameHeight != sourceHeight) {
            throw new IllegalArgumentException();
        }

        image = source;
        // Evaluated left to right as ((w / fw) * h) / fh. For 64 by 32 with 16 by 16 frames that
        // is 4 * 32 / 16 = 8, equal to columns times rows because the height divides exactly.
        frameCount = sourceWidth / frameWidth * sourceHeight / frameHeight;
        currentFrame = 0;
        frames = new SpriteFrame[frameCount];
        sequences = new Sequence[frameCount];
        frameOrder = new int[frameCount];
        rowCount = sourceHeight / frameHeight;
        columnCount = sourceWidth / frameWidth;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Frames are numbered row by row, so in a 4-column grid the frame at row 1, column
                // 2 is index 6.
                int index = i * columnCount + j;
                SpriteFrame currentFrame = new SpriteFrame();
                currentFrame.x = j * frameWidth;
                currentFrame.y = i * frameHeight;
                currentFrame.width = frameWidth;
                currentFrame.height = frameHeight;
                FramePart part = new FramePart();
                part.frameIndex = index;
                part.offsetX = 0;
                part.offsetY = 0;
                Sequence currentSequence = new Sequence();
                currentSequence.parts = new FramePart[1];
                currentSequence.parts[0] = part;
                frames[index] = currentFrame;
                sequences[index] = currentSequence;
                frameOrder[index] = index;
            }
        }
    }

    /** Reads a signed big-endian 16-bit value. */
    private static int readShort(byte[] data, int offset) {
        // Masking each byte with 0xFF stops sign extension before the bytes are combined, and the
        // cast to short restores the sign: bytes 0x01 0x02 give 258, and 0xFF 0xFE give -2.
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    /**
     * After the tag comes a short frame count, then 8 bytes per frame (x, y, width, height). A
     * short sequence count follows, then for each sequence a short part count and 6 bytes per part
     * (frame index, offsetX, offsetY). frames is sized by the first count, while frameCount and
     * sequences use the second. Only the first read is bounds-checked, so data that ends early
     * throws ArrayIndexOutOfBoundsException.
     */
    private boolean parseNibe(byte[] rawData, int offset) {
        int rawIndex = offset;
        if (rawIndex >= rawData.length) {
            return false;
        }
        int length = readShort(rawData, rawIndex);
        rawIndex += 2;
        frames = new SpriteFrame[length];
        for (int i = 0; i < length; i++) {
            SpriteFrame frame = new SpriteFrame();
            frame.x = readShort(rawData, rawIndex);
            frame.y = readShort(rawData, rawIndex + 2);
            frame.width = readShort(rawData, rawIndex + 4);
            frame.height = readShort(rawData, rawIndex + 6);
            rawIndex += 8;
            frames[i] = frame;
        }

        frameCount = readShort(rawData, rawIndex);
        rawIndex += 2;
        sequences = new Sequence[frameCount];
        for (int i = 0; i < frameCount; i++) {
            int partsCount = readShort(rawData, rawIndex);
            rawIndex += 2;
            FramePart[] sequenceParts = new FramePart[partsCount];
            for (int j = 0; j < partsCount; j++) {
                FramePart part = new FramePart();
                part.frameIndex = readShort(rawData, rawIndex);
                part.offsetX = readShort(rawData, rawIndex + 2);
                part.offsetY = readShort(rawData, rawIndex + 4);
                rawIndex += 6;
                sequenceParts[j] = part;
            }

            sequences[i] = new Sequence();
            sequences[i].parts = sequenceParts;
        }

        return true;
    }

    private boolean parseRaw(byte[] rawData, int offset) {
        int rawIndex = offset;
        // Each record is 12 bytes: x, y, width, height, then the part's offsetX and offsetY. A
        // 36-byte array gives 3 frames, and a length that is not a multiple of 12 returns false
        // before any array is built.
        if ((rawData.length - rawIndex) % 12 != 0) {
            return false;
        }
        frameCount = (rawData.length - rawIndex) / 12;
        frames = new SpriteFrame[frameCount];
        sequences = new Sequence[frameCount];
        for (int i = 0; i < frameCount; i++) {
            SpriteFrame frame = new SpriteFrame();
            frame.x = readShort(rawData, rawIndex);
            frame.y = readShort(rawData, rawIndex + 2);
            frame.width = readShort(rawData, rawIndex + 4);
            frame.height = readShort(rawData, rawIndex + 6);
            FramePart part = new FramePart();
            part.frameIndex = i;
            part.offsetX = readShort(rawData, rawIndex + 8);
            part.offsetY = readShort(rawData, rawIndex + 10);
            Sequence frameSequence = new Sequence();
            frameSequence.parts = new FramePart[1];
            frameSequence.parts[0] = part;
            frames[i] = frame;
            sequences[i] = frameSequence;
            rawIndex += 12;
        }

        return true;
    }

    public Sprite(Image source, byte[] rawData) throws NullPointerException {
        if (source == null || rawData == null || rawData.length < 4) {
            throw new NullPointerException("Sprite: wrong arguments");
        }

        // The first four bytes are decoded with the platform default charset and compared with the
        // tag. Anything else is parsed as raw records from offset 0, so raw data carries no
        // header.
        String formatCheck = new String(rawData, 0, 4);
        if (formatCheck.equals("NIBE")) {
            parseNibe(rawData, 4);
        } else {
            parseRaw(rawData, 0);
        }

        image = source;
        currentFrame = 0;
        // Sized from the sequence count, which can differ from the number of frame rectangles in
        // NIBE data.
        frameOrder = new int[sequences.length];
        for (int i = 0; i < sequences.length; i++) {
            frameOrder[i] = i;
        }
    }

    public final int getFrameCount() {
        return frameOrder.length;
    }

    public final void nextFrame() {
        currentFrame++;
        if (currentFrame >= frameOrder.length) {
            currentFrame = 0;
        }
    }

    private void drawFrame(Graphics g, SpriteFrame frame, int x, int y) {
        GameCanvas.drawImageRegion(g, image,
                frame.x, frame.y, frame.width, frame.height, x, y);
    }

    public final void drawSequence(Graphics g, int x, int y, int number) {
        // number is a logical frame, not a sequence index, and each part is drawn at the given
        // position plus its own offset.
        Sequence sequence = sequences[frameOrder[number]];
        for (int i = 0; i < sequence.parts.length; i++) {
            FramePart part = sequence.parts[i];
            drawFrame(g, frames[part.frameIndex],
                    x + part.offsetX, y + part.offsetY);
        }
    }

    public final int getWidth() {
        return getFrameWidth(currentFrame);
    }

    public final int getHeight() {
        return getFrameHeight(currentFrame);
    }

    public final int getFrameWidth(int number) {
        // Rightmost part edge minus leftmost offset: parts at offsetX 0 and 4, each 10 wide, give
        // 14 - 0 = 14. Grid sprites have one part at offset 0, so this equals the frame width.
        return maxXOf(number) - minXOf(number);
    }

    public final int getFrameHeight(int number) {
        return maxYOf(number) - minYOf(number);
    }

    private int minXOf(int number) {
        Sequence sequence = sequences[frameOrder[number]];
        int minimumX = Integer.MAX_VALUE;
        for (int i = 0; i < sequence.parts.length; i++) {
            minimumX = Math.min(minimumX, sequence.parts[i].offsetX);
        }
        return minimumX;
    }

    private int minYOf(int number) {
        Sequence sequence = sequences[frameOrder[number]];
        int minimumY = Integer.MAX_VALUE;
        for (int i = 0; i < sequence.parts.length; i++) {
            minimumY = Math.min(minimumY, sequence.parts[i].offsetY);
        }
        return minimumY;
    }

    private int maxXOf(int number) {
        Sequence sequence = sequences[frameOrder[number]];
        int maximumX = Integer.MIN_VALUE;
        for (int i = 0; i < sequence.parts.length; i++) {
            FramePart part = sequence.parts[i];
            SpriteFrame frame = frames[part.frameIndex];
            maximumX = Math.max(maximumX, part.offsetX + frame.width);
        }
        return maximumX;
    }

    private int maxYOf(int number) {
        Sequence sequence = sequences[frameOrder[number]];
        int maximumY = Integer.MIN_VALUE;
        for (int i = 0; i < sequence.parts.length; i++) {
            FramePart part = sequence.parts[i];
            SpriteFrame frame = frames[part.frameIndex];
            maximumY = Math.max(maximumY, part.offsetY + frame.height);
        }
        return maximumY;
    }
}
