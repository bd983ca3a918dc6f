/*
 * Small text helpers: a byte-level UTF-8 decoder, a trim that also drops leading byte-order marks,
 * substring replacement, and a split on one separator character. replaceAll applies replace once
 * for each find/replacement pair. Each helper returns a new String and builds it from its
 * arguments alone.
 */
import java.util.Vector;

public final class StringUtils {
    /**
     * Decodes length bytes from offset by reading each lead byte's range and the trailing bytes it
     * needs; null or empty data, a negative offset or a length under 1 give "".
     */
    public static String decodeUtf8(byte[] data, int offset, int length) {
        StringBuffer buffer = new StringBuffer();
        
        if (data != null && data.length > 0 && offset >= 0 && length >= 1) {
            int pos = offset;
            while (pos < offset + length) {
                int byte0;
                
                // Lead bytes that no UTF-8 sequence may start with are dropped one byte at a time.
                if ((byte0 = data[pos] & 0xFF) == 0xC0 || byte0 == 0xC1 ||
                    byte0 >= 245 && byte0 <= 255) {
                    pos++;
                } else if (byte0 >= 0 && byte0 <= '\177') {
                    buffer.append((char) (data[pos] & 0xFF));
                    pos++;
                } else if (byte0 >= '\302' && byte0 <= '\337') {
                    buffer.append((char) ((data[pos] & 0x1F) << 6 | data[pos + 1] & 0x3F));
                    pos += 2;
                } else if (byte0 >= 224 && byte0 <= 239) {
                    buffer.append((char) ((data[pos] & 0xF) << 12 | (data[pos + 1] & 0x3F) << 6 | data[pos + 2] & 0x3F));
                    pos += 3;
                } else if (byte0 >= 240 && byte0 <= 244) {
                    buffer.append((char) ((data[pos] & 0x7) << 18 | (data[pos + 1] & 0x3F) << 12 | (data[pos + 2] & 0x3F) << 6 | data[pos + 3] & 0x3F));
                    pos += 4;
                } else {
                    // stray continuation byte: skip it
                    pos++;
                }
            }
        }
        return buffer.toString();
    }
    
    
    public static String trim(String str) {
        String result = str;
        if (result != null && result != "") {
            int start = 0;
            int end = result.length() - 1;
            // The start scan also skips characters at or above the byte-order mark, while the end
            // scan below only drops characters up to space.
            while (start < result.length() && (result.charAt(start) <= ' ' || result.charAt(start) >= '\ufeff')) 
                start++;
            if (start >= result.length()) return "";
            while (end > 0 && result.charAt(end) <= ' ') end--;
            if (end == result.length() - 1) return result.substring(start);
            else return result.substring(start, end + 1);
        }
        return result;
    }
    
    /**
     * Argument order is find, replacement, source. Each match is copied over with the text before
     * it, e.g. replace("ab", "X", "cabd") gives "cXd".
     */
    public static String replace(String find, String replac, String str) {
        String result = "";
        int lastPos = 0;
        while (str.indexOf(find, lastPos) != -1) {
            result += str.substring(lastPos, str.indexOf(find, lastPos));
            result += replac;
            lastPos = str.indexOf(find, lastPos) + find.length();
        }
        // Any text after the last match is appended unchanged.
        if (lastPos < str.length())
            result += str.substring(lastPos);
        return result;
    }
    
    /**
     * Adjacent separators, and one at the start, give a null entry, while a trailing one adds
     * nothing: split(',', "a,,b,") gives {"a", null, "b"}.
     */
    public static String[] split(char separator, String str) {
        String[] result = null;
        Vector tmpVector = new Vector(0, 1);
        int lastPos = 0;
        int i;
        for (i = 0; i < str.length(); i++) {
            if (str.charAt(i) == separator) {
                if (i > lastPos) {
                    tmpVector.addElement(str.substring(lastPos, i));
                    lastPos = i + 1;
                } else {
                    tmpVector.addElement(null);
                    lastPos = i + 1;
                }
            }
        }
        if (i > lastPos)
            tmpVector.addElement(str.substring(lastPos, i));
        result = new String[tmpVector.size()];
        tmpVector.copyInto(result);
        return result;
    }
    
    /**
     * Pairs run in order, so a later find also sees text put in by earlier replacements. Unequal
     * array lengths return str unchanged.
     */
    public static String replaceAll(String[] find, String[] replac, String str) {
        String result = null;
        if (find.length != replac.length) return str;
        result = str;
        for (int i = 0; i < find.length; i++)
            result = replace(find[i], replac[i], result);
        return result;
    }
    
}
