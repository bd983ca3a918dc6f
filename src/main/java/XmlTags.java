/*
 * Pulls the text between <name> and </name> pairs out of a string by plain index search, with no
 * nesting or attributes. searchFrom is static state shared by all calls. extractTag and the first
 * step of extractAllTags reset it to 0, while later steps of extractAllTags continue from the end
 * of the previous match.
 */
import java.util.Vector;

public final class XmlTags {
    /**
     * Index where the next search starts. Because it is static, calls on different texts that
     * interleave move each other's position.
     */
    private static int searchFrom = 0;

    public static String extractTag(String tagName, String text) {
        return XmlTags.extract(tagName, text, true);
    }

    private static String extract(String tagName, String text, boolean clear) {
        String res = null;
        String open = new StringBuffer().append("<").append(tagName).append(">").toString();
        String close = new StringBuffer().append("</").append(tagName).append(">").toString();
        if (clear) {
            searchFrom = 0;
        }
        // Tags do not nest: the first close tag after the open tag ends the match. Example:
        // "<R>a</R><R>b</R>" gives "a", then "b".
        int openAt = text.indexOf(open, searchFrom);
        int closeAt = text.indexOf(close, openAt + open.length());
        // With no open tag or no matching close tag, null is returned and searchFrom stays where
        // it was; that null ends extractAllTags.
        if (!(openAt == -1 | closeAt == -1)) {
            res = text.substring(openAt + open.length(), closeAt);
            searchFrom = closeAt + close.length();
        }
        return res;
    }

    public static Vector extractAllTags(String tagName, String text) {
        // Returns an empty vector when the text has no complete tag pair.
        Vector tags = new Vector(0, 2);
        boolean first = true;
        String tag = null;
        while ((tag = XmlTags.extract(tagName, text, first)) != null) {
            tags.addElement(tag);
            first = false;
        }
        return tags;
    }
}
