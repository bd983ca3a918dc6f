import java.util.Vector;

public final class XmlTags {
    /**
     * Shared scan cursor. Each extract resumes after the previous match unless clear resets it, so
     * interleaved scans of different strings disturb each other.
     */
    private static int count = 0;

    public static String extractTag(String string_name, String string_value) {
        return XmlTags.extract(string_name, string_value, true);
    }

    private static String extract(String string_name, String string_value, boolean clear) {
        String res = null;
        String open = new StringBuffer().append("<").append(string_name).append(">").toString();
        String close = new StringBuffer().append("</").append(string_name).append(">").toString();
        if (clear) {
            count = 0;
        }
        // Tags do not nest: the first close tag after the open tag ends the match. Example:
        // "<R>a</R><R>b</R>" gives "a", then "b".
        int out = string_value.indexOf(open, count);
        int out2 = string_value.indexOf(close, out + open.length());
        if (!(out == -1 | out2 == -1)) {
            res = string_value.substring(out + open.length(), out2);
            count = out2 + close.length();
        }
        return res;
    }

    public static Vector extractAllTags(String string_name, String string_value) {
        Vector temp = new Vector(0, 2);
        boolean first = true;
        String tag = null;
        while ((tag = XmlTags.extract(string_name, string_value, first)) != null) {
            temp.addElement(tag);
            first = false;
        }
        return temp;
    }
}
