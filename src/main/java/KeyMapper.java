/*
 * Translates raw device key codes into one shared set of negative codes, following whichever of
 * three soft-key layouts was detected. detectSoftKeys probes key names on a Canvas and sets at
 * most one static flag. mapKeyCode applies that layout, and normalizeKeyCode then folds digit keys
 * 2, 4, 5, 6 and 8 onto the same codes. Codes no layout knows come back as Integer.MIN_VALUE.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {

    public static boolean softKeyCodesA = false;

    public static boolean softKeyCodesB = false;

    public static boolean softKeyCodesC = false;


    public static int mapKeyCode(int key) {
        // Digit, star and pound keys pass through unchanged. The flags are checked in order A, B,
        // C, so the first true one wins.
        switch (key) {
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9: return key;
        }
        if (softKeyCodesA) {
            // Maps -62..-59 onto -4..-1; for example -61 + 58 = -3.
            if (key >= -62 && key <= -59)
                return key + 58;
            switch (key) {
                case -26: return -5;
                case -4 : return -7;
                case -1 : return -6;
            }
            return Integer.MIN_VALUE;
        }
        if (softKeyCodesB) {
            // This layout may report a code with either sign, so each pair maps to one result.
            switch (key) {
                case -1 :
                case  1 : return -1;

                case -2 :
                case  2 : return -3;

                case -5 :
                case  5 : return -4;

                case -6 :
                case  6 : return -2;

                case -20:
                case  20: return -5;

                case -21:
                case  21: return -6;

                case -22:
                case  22: return -7;

                case -23:
                case  23: return -10;
            }
            return Integer.MIN_VALUE;
        }
        if (softKeyCodesC) {
            if (key <= -1 && key >= -10) return key;
            switch (key) {
                case -202:  return -6;
                case -203:  return -7;
                case -204:  return -8;
            }
            return Integer.MIN_VALUE;
        }
        // With no layout detected, only -1 to -10 pass through.
        if (key <= -1 && key >= -10) {
            return key;
        }
        else return Integer.MIN_VALUE;
    }


    public static int normalizeKeyCode(int key) {

        int gameAction = mapKeyCode(key);

        // For example, KEY_NUM2 comes back from mapKeyCode unchanged and becomes -1, the same as a
        // mapped -1.
        switch (gameAction) {
            case -1 :case Canvas.KEY_NUM2: return -1;
            case -2 :case Canvas.KEY_NUM8: return -2;
            case -3 :case Canvas.KEY_NUM4: return -3;
            case -4 :case Canvas.KEY_NUM6: return -4;
            case -5 :case Canvas.KEY_NUM5: return -5;
        }

        return gameAction;
    }


    public static void detectSoftKeys(Canvas canvas) {
        // Any exception from getKeyName ends detection and leaves the flags as they stood.
        try {
            if (canvas.getKeyName(-1)   .equals("Softkey 1")) {
                softKeyCodesA = true;
            }
            else if (canvas.getKeyName(-21).equals("SOFT1")
                  || canvas.getKeyName(21).equals("SOFT1")) {
                softKeyCodesB = true;
            }
            else if (canvas.getKeyName(-202) .equals("Soft1")) {
                softKeyCodesC = true;
            }
        } catch (Exception ex) {

        }
    }

}
