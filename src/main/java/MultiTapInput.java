/*
 * Turns numeric keypad presses into text for a MultiTapHost, multi-tap style. A static initializer
 * fills the per-key source tables once, and the constructor and every mode change rebuild the
 * static keyMap from them, so all instances share one map, one mode and one case flag. handleKey
 * maps the key code through keyForCode and looks up that key's character string. It then either
 * appends the string's first character or, when the same key is pressed again within 750 ms,
 * replaces the last character with the next one in the string. Pound and star only change case or
 * mode and never insert text.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * Multi-tap text input engine for numeric keypad keys.
 *
 * <p>Translates numeric key taps into characters based on the current
 * input mode (letters, numbers, or alternative characters). Supports
 * tap cycling for letters, an uppercase toggle on the pound key, and
 * mode switching via the star key.
 *
 * <p>Consecutive presses of the same key cycle through that key's
 * characters. When a different key is pressed, or more than 750 ms
 * have passed, a new character is started.
 *
 * @see MultiTapHost
 */
public final class MultiTapInput {
    private MultiTapHost host = null;
    /**
     * Shared by all instances. The pound key flips it and initTables resets it to false; handleKey
     * applies it to the whole key string.
     */
    private static boolean upperCase;

    /**
     * Maps key strings "0" to "9" to the characters each key cycles through in the current mode.
     * Only buildKeyMap fills it.
     */
    public static Hashtable keyMap = new Hashtable();
    /**
     * Holds the source tables "letters", "numbers" and "alternative", filled by initTables.
     */
    public static Hashtable tables = new Hashtable();

    /**
     * Set on every append or cycle step, so the 750 ms repeat window counts from the latest press,
     * not the first.
     */
    private long lastKeyTime = 0L;
    /**
     * Position, within the current key's string, of the character last written to the host.
     */
    private int cycleIndex;
    private String pendingKey;
    /**
     * Key whose character was last appended. It is null after a key with at most one character, so
     * that key's next press appends instead of replacing.
     */
    private String lastKey;
    private boolean skipNext;
    /**
     * Mode that keyMap was last built for. handleKey compares it with the host's mode on each
     * event.
     */
    private static int currentMode;

    static {
        if (tables.isEmpty()) {
            initTables();
        }
    }

    /**
     * Creates a multi-tap input engine bound to the given host.
     *
     * @param host the input host
     */
    public MultiTapInput(MultiTapHost host) {
        this.host = host;
        buildKeyMap(host.getInputMode());
    }

    /**
     * The letters table supplies the key set for every mode, so keys missing from it never reach
     * keyMap.
     */
    private static Enumeration letterKeys() {
        Hashtable letterTable = (Hashtable) tables.get("letters");
        if (letterTable == null) {
            return null;
        }
        Enumeration keys = letterTable.keys();
        return keys;
    }

    /**
     * Constructs the active key map based on the requested input mode.
     *
     * @param mode the input mode (0: letters, numbers and alternatives,
     *             1: letters, 2: numbers, 4: the host's custom table)
     */
    private void buildKeyMap(int mode) {
        currentMode = mode;
        // The map is cleared before the switch, so a mode with no case, such as 3, leaves it empty
        // and handleKey rejects every key.
        keyMap.clear();
        Hashtable table = (Hashtable) tables.get("letters");
        if (table == null) {
            return;
        }
        Enumeration keys = letterKeys();
        Hashtable letters = (Hashtable) tables.get("letters");
        Hashtable numbers = (Hashtable) tables.get("numbers");
        Hashtable special = (Hashtable) tables.get("alternative");
        Hashtable custom = host.getCustomTable();
        switch (mode) {
            // Concatenates letters, digit and alternatives in that order. For example, key "1"
            // gives "" + "1" + ".-@" = "1.-@", key "2" gives "ABC2" and key "0" gives "0 ".
            case 0:
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = "";
                    if (letters.containsKey(key)) {
                        value = value + (String) letters.get(key);
                    }
                    if (numbers.containsKey(key)) {
                        value = value + (String) numbers.get(key);
                    }
                    if (special.containsKey(key)) {
                        value = value + (String) special.get(key);
                    }
                    keyMap.put(key, value);
                }
                break;
            case 1:
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = "";
                    if (letters.containsKey(key)) {
                        value = value + (String) letters.get(key);
                    }
                    keyMap.put(key, value);
                }
                break;
            case 2:
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = "";
                    if (numbers.containsKey(key)) {
                        value = value + (String) numbers.get(key);
                    }
                    keyMap.put(key, value);
                }
                break;
            case 4:
                while (keys.hasMoreElements()) {
                    // Without a custom table the map stays empty, so this mode produces no text.
                    if (custom == null) {
                        break;
                    }
                    String key = (String) keys.nextElement();
                    String value = "";
                    if (custom.containsKey(key)) {
                        value = value + (String) custom.get(key);
                    }
                    keyMap.put(key, value);
                }
                break;
        }
    }

    /** Initializes the lookup tables for letters, numbers, and special characters. */
    private static void initTables() {
        tables.clear();
        Hashtable letters = new Hashtable(10);
        letters.put("0", "");
        letters.put("1", "");
        letters.put("2", "ABC");
        letters.put("3", "DEF");
        letters.put("4", "GHI");
        letters.put("5", "JKL");
        letters.put("6", "MNO");
        letters.put("7", "PQRS");
        letters.put("8", "TUV");
        letters.put("9", "WXYZ");
        tables.put("letters", letters);
        Hashtable numbers = new Hashtable(10);
        numbers.put("0", "0");
        numbers.put("1", "1");
        numbers.put("2", "2");
        numbers.put("3", "3");
        numbers.put("4", "4");
        numbers.put("5", "5");
        numbers.put("6", "6");
        numbers.put("7", "7");
        numbers.put("8", "8");
        numbers.put("9", "9");
        tables.put("numbers", numbers);
        Hashtable special = new Hashtable(10);
        special.put("0", " ");
        special.put("1", ".-@");
        tables.put("alternative", special);
        upperCase = false;
    }

    /**
     * Returns the digit string for a number key. Pound, star, any other key and an inactive host
     * all give null, so handleKey does not consume them.
     */
    private String keyForCode(int keyCode) {
        if (!host.isActive()) {
            return null;
        }
        String key = null;
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                key = "1";
                break;
            case Canvas.KEY_NUM2:
                key = "2";
                break;
            case Canvas.KEY_NUM3:
                key = "3";
                break;
            case Canvas.KEY_NUM4:
                key = "4";
                break;
            case Canvas.KEY_NUM5:
                key = "5";
                break;
            case Canvas.KEY_NUM6:
                key = "6";
                break;
            case Canvas.KEY_NUM7:
                key = "7";
                break;
            case Canvas.KEY_NUM8:
                key = "8";
                break;
            case Canvas.KEY_NUM9:
                key = "9";
                break;
            case Canvas.KEY_NUM0:
                key = "0";
                break;
            case Canvas.KEY_POUND:
                upperCase = !upperCase;
                break;
            case Canvas.KEY_STAR:
                if (!host.isModeSwitchable()) {
                    break;
                }
                // Star steps the mode 0 → 1 → 2 → 0, and mode 4 goes to 2. keyMap picks up the
                // change on the next handleKey call.
                int next = (host.getInputMode() + 1) % 3;
                host.setInputMode(next);
                break;
        }
        return key;
    }

    /**
     * Processes a raw key event and updates the host's text accordingly.
     *
     * @param keyCode the platform key code
     * @return true if the event was consumed, false otherwise
     */
    public final boolean handleKey(int keyCode) {
        // The rebuild runs before any other check, so even a rejected key refreshes the map.
        if (currentMode != host.getInputMode()) {
            buildKeyMap(host.getInputMode());
        }
        String chars;
        if (skipNext) {
            skipNext = false;
            return true;
        }
        pendingKey = keyForCode(keyCode);
        if (pendingKey == null) {
            return false;
        }
        if (keyMap == null || keyMap.isEmpty()) {
            return false;
        }
        if (pendingKey != null) {
            String text = host.getText();
            String secondChars;
            // Keys with no characters in this mode, such as "0" and "1" in letters mode, are left
            // unconsumed.
            if ((secondChars = (String) keyMap.get(pendingKey)) == null || secondChars.length() == 0) {
                pendingKey = null;
                return false;
            }
            if (upperCase) {
                chars = secondChars.toUpperCase();
            } else {
                chars = secondChars.toLowerCase();
            }
            // In letters mode, pressing "2" appends 'a'. Two more presses, each within 750 ms of
            // the one before, replace it with 'b' and then 'c', and a fourth press wraps back to
            // 'a'.
            if (pendingKey.equals(lastKey) && System.currentTimeMillis() - lastKeyTime <= 750L) {
                if (cycleIndex < chars.length() - 1) {
                    cycleIndex++;
                } else {
                    cycleIndex = 0;
                }
                lastKeyTime = System.currentTimeMillis();
                host.replaceLastChar(chars.charAt(cycleIndex));
            } else if (text.length() < host.getMaxLength()) {
                lastKey = pendingKey;
                cycleIndex = 0;
                lastKeyTime = System.currentTimeMillis();
                host.appendChar(chars.charAt(cycleIndex));
            }
            pendingKey = null;
            // Single-character keys such as digits in numbers mode clear lastKey. Pressing "5"
            // twice therefore gives "55" rather than one replaced character.
            if (chars.length() <= 1) {
                lastKey = null;
            }
        }
        return true;
    }
}
