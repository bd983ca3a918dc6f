/*
 * Reads an XML byte stream one byte at a time into a tree of XmlNode objects, skipping comments
 * and processing instructions. parseWithListener finds tokens by matching delimiters against the
 * end of a byte buffer and passes start and end tag text to handleStartTag and handleEndTag. Those
 * two keep current and depth as the top and the height of the stack of open elements. An optional
 * ViewFactory can supply the node object for a tag name and is given each node to apply its
 * attributes once the node is complete. The trimmed text just before an end tag becomes that
 * element's value.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

// Simple non-validating XML parser. Makes many assumptions.
// One thread only.

public final class XmlParser {

    private static final byte[] COMMENT_OPEN = "<!--".getBytes();
    private static final byte[] COMMENT_CLOSE = "-->".getBytes();
    private static final byte[] PI_OPEN = "<?".getBytes();
    private static final byte[] PI_CLOSE = "?>".getBytes();
    private static final byte[] EMPTY_TAG_CLOSE = "/>".getBytes();
    private static final byte[] END_TAG_OPEN = "</".getBytes();
    private static final byte[] TAG_OPEN = "<".getBytes();
    private static final byte[] TAG_CLOSE = ">".getBytes();
    /**
     * The index of each token here is the code matchDelimiter returns for it, and the parse loop
     * switches on those codes.
     */
    private static final String[] TOKENS = {
        "<!--", "-->", "<?", "?>", "/>", "</", "<", ">" };
    /**
     * Number of open elements, plus one when parseDocument starts with a wrapper node.
     */
    private int depth = 0;
    private XmlNode current;
    /**
     * Holds the bytes read since the last complete token; reset to 0 after each one, so text
     * between tags lives here until the next delimiter.
     */
    private byte[] buffer;
    private int bufferPos = 0;
    private ViewFactory listener = null;
    private Vector tagNames;
    private Vector attrNames;

    /**
     * name is the raw text between "<" and ">" or "/>". Tag and attribute names are lowercased and
     * pooled, so equal names share one String. A blank name, or a declaration or CDATA section
     * (a name starting with "!"), returns false.
     */
    private boolean handleStartTag(String name, boolean emptyTag) {
        XmlNode node;
        String ownName;
        int nameIndex;
        int pos;
        String[] pairs = null;
        String usedName;

        usedName = StringUtils.trim(name);
        if (usedName.equals("") || usedName.charAt(0) == '!') {
            return false;
        }

        // The first whitespace of any kind ends the tag name; the rest is split into attributes.
        if ((pos = usedName.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ').indexOf(" ")) != -1) {
            pairs = splitAttributes(usedName.substring(pos));
            usedName = usedName.substring(0, pos).toLowerCase();
        } else {
            usedName = usedName.toLowerCase();
        }

        // Pooling keeps a single String per distinct tag name within one parse.
        if ((nameIndex = tagNames.indexOf(usedName)) != -1) {
            ownName = (String) tagNames.elementAt(nameIndex);
        } else {
            tagNames.addElement(usedName);
            ownName = usedName;
        }

        node = null;
        if (listener != null) {
            // The listener may return its own node for this tag name; null falls back to a plain
            // XmlNode.
            node = listener.createView(ownName);
        }

        if (node == null) {
            node = new XmlNode();
        }

        node.name = ownName;
        if (pairs != null) {
            for (int i = 0; i < pairs.length; i++) {
                String key = null;
                String value = null;

                // An attribute without "=" is stored with a null value.
                if ((pos = pairs[i].indexOf("=")) != -1) {
                    key = pairs[i].substring(0, pos);
                    value = pairs[i].substring(pos + 1);
                } else {
                    key = pairs[i];
                }
                usedName = key.toLowerCase();
                if (value != null && value.startsWith("'")) {
                    // A single-quoted value loses its two quote marks only.
                    value = value.substring(1, value.length() - 1);
                } else if (value != null) {
                    // A value in double quotes has every double quote removed, including any
                    // inside it.
                    value = StringUtils.replace("\"", "", value);
                }

                if ((nameIndex = attrNames.indexOf(usedName)) != -1) {
                    usedName = (String) attrNames.elementAt(nameIndex);
                } else {
                    attrNames.addElement(usedName);
                }

                node.setAttribute(usedName, value);
            }
        }

        if (node == null) {
            return false;
        }
        // The node is added to the element still open, or becomes a root when none is.
        if (current != null) {
            current.addChild(node);
        }
        // Only non-empty tags become the open element; a self-closing node is complete at once, so
        // its attributes are applied now instead of at an end tag.
        if (!emptyTag) {
            depth++;
            current = node;
        } else if (listener != null) {
            listener.applyAttributes(node);
        }
        return true;
    }

    /**
     * name is the text between "</" and ">", and pv is the text read before "</".
     */
    private boolean handleEndTag(String name, String pv) {
        String tagName = StringUtils.trim(name);
        String pv2 = "";

        if (pv != null) {
            pv2 = StringUtils.trim(pv);
        }

        // An end tag counts only if it names the open element, compared in lower case; otherwise
        // nothing changes and false is returned.
        if (current != null && current.name.equals(tagName.toLowerCase())) {
            if (pv2 != "") {
                current.value = pv2;
            }

            depth--;

            if (depth < 0) {
                return false;
            }

            if (listener != null) {
                listener.applyAttributes(current);
            }
            // At depth 0 current stays on the closed element, which is the node parseWithListener
            // returns.
            if (depth > 0) {
                current = current.parent;
            }

            // Once an element closes, the children list of the node now open is trimmed to size.
            if (current != null && current.children != null) {
                current.children.trimToSize();
            }
            return true;
        }
        return false;
    }

    /**
     * With create, a wrapper node at depth 1 holds the top-level elements. Each of them moves
     * current back to the wrapper when it closes (depth 2 to 1), so the wrapper is returned.
     */
    public final XmlNode parseDocument(DataInputStream input, boolean create) {
        if (create) {
            current = new XmlNode(null, null);
            depth = 1;
        }

        return parse(input);
    }

    public final XmlNode parse(DataInputStream input) {
        return parseWithListener(input, null);
    }

    public final XmlNode parseWithListener(DataInputStream input, ViewFactory listener) {
        if (input == null) {
            return null;
        }

        int read;
        int delimiter;
        int tokenStart = -1;
        int tokenType = -1;
        int lastType = 0;

        // Name pools start fresh for every parse and are released at the end.
        tagNames = new Vector(32);
        attrNames = new Vector(32);
        this.listener = listener;
        try {
            int totalByte = 0;

            // A pak entry's stream runs on into the rest of the pak, so the entry's length, which
            // its available() reports, ends the read. Any other stream is read to its end, and the
            // buffer grows when a token outgrows it.
            int length = input.available();
            boolean pakEntry = input instanceof PakInputStream && ((PakInputStream) input).entry != null;
            // Sized from available() plus one, so a stream that reports 0 starts from one byte and
            // grows by doubling.
            buffer = new byte[length + 1];

            while ((!pakEntry || totalByte < length) && (read = input.read()) != -1) {
                if (bufferPos == buffer.length) {
                    byte[] grown = new byte[buffer.length * 2];
                    System.arraycopy(buffer, 0, grown, 0, bufferPos);
                    buffer = grown;
                }
                buffer[bufferPos++] = (byte) read;
                totalByte++;
                delimiter = matchDelimiter();

                // A longer delimiter completing right after a shorter one replaces it: "<" opens
                // type 6, and a following "/" completes "</" one byte later, so the token becomes
                // an end tag starting after "</". "<!--" and "<?" are turned into comment and
                // instruction tokens the same way.
                if (tokenType != -1 && delimiter != -1 && delimiter != tokenType &&
                    bufferPos - tokenStart == TOKENS[delimiter].length() - 1) {
                    tokenStart = bufferPos;
                    tokenType = delimiter;
                    delimiter = -1;
                }

                switch (tokenType) {
                case -1:
                    // Only "<!--", "<?", "</" and "<" open a token; a ">" in text stays text.
                    if (delimiter == 0 || delimiter == 2 || delimiter == 5 || delimiter == 6) {
                        tokenStart = bufferPos;
                        tokenType = delimiter;
                    }
                    break;
                case 0:
                    // Comments are discarded whole once "-->" is seen.
                    if (delimiter == 1) {
                        tokenType = -1;
                        bufferPos = 0;
                    }
                    break;
                case 6:
                    if (delimiter == 7) {
                        // The tag text ends one byte before ">", or two before "/>" below.
                        handleStartTag(StringUtils.decodeUtf8(buffer, tokenStart, bufferPos - tokenStart - 1), false);
                        tokenType = -1;
                        bufferPos = 0;
                    } else if (delimiter == 4) {
                        handleStartTag(StringUtils.decodeUtf8(buffer, tokenStart, bufferPos - tokenStart - 2), true);
                        tokenType = -1;
                        bufferPos = 0;
                    }
                    break;
                case 5:
                    if (delimiter == 7) {
                        String value = StringUtils.decodeUtf8(buffer, tokenStart, bufferPos - tokenStart - 1);
                        // Text from the buffer start up to "</" becomes the value candidate.
                        // Because the buffer is reset after every start tag, only text after the
                        // last tag counts.
                        String name = StringUtils.decodeUtf8(buffer, 0, tokenStart - 2);
                        handleEndTag(value, name);
                        tokenType = -1;
                        bufferPos = 0;
                    }
                    break;
                case 2:
                    // Processing instructions are discarded up to "?>".
                    if (delimiter == 3) {
                        tokenType = -1;
                        bufferPos = 0;
                    }
                    break;
                }
            }
        } catch (EOFException eofe) {
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // current is kept and returned; the rest of the parse state is cleared for the next call.
        depth = 0;
        bufferPos = 0;
        this.listener = null;
        tagNames = null;
        attrNames = null;
        return current;
    }

    /**
     * Longer closers are tested before ">", so "-->", "?>" and "/>" win over a bare ">" ending at
     * the same byte.
     */
    private int matchDelimiter() {
        if (matchesAtEnd(COMMENT_OPEN)) {
            return 0;
        }
        if (matchesAtEnd(COMMENT_CLOSE)) {
            return 1;
        }
        if (matchesAtEnd(PI_OPEN)) {
            return 2;
        }
        if (matchesAtEnd(PI_CLOSE)) {
            return 3;
        }
        if (matchesAtEnd(EMPTY_TAG_CLOSE)) {
            return 4;
        }
        if (matchesAtEnd(END_TAG_OPEN)) {
            return 5;
        }
        if (matchesAtEnd(TAG_OPEN)) {
            return 6;
        }
        if (matchesAtEnd(TAG_CLOSE)) {
            return 7;
        }
        return -1;
    }

    /**
     * Compares bytes against the last bytes written, so a delimiter is seen on the byte that
     * completes it.
     */
    private boolean matchesAtEnd(byte[] bytes) {
        if (bufferPos < bytes.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != buffer[(bufferPos - bytes.length) + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Input starts at the space after the tag name. Each entry ends at the closing quote of a
     * quoted value, in double or single quotes. Example: ` a="1" b='x y'` gives {`a="1"`,
     * `b='x y'`}. Text without "=" and quotes never closes an entry. No entries gives null.
     */
    private static String[] splitAttributes(String attrString) {
        Vector acc = new Vector(0, 1);
        int s, start;
        int rs, re, e;
        // rs marks the "=", re the opening quote, and e is one past the closing quote once it is
        // found.
        rs = re = e = -1;
        s = start = 0;
        while (s < attrString.length()) {
            if (rs == -1) { // name
                if (attrString.charAt(s) == '=') {
                    rs = s;
                }
            } else { // value
                if (re == -1) {
                    if (attrString.charAt(s) == '"' || attrString.charAt(s) == '\'') {
                        re = s;
                    }
                } else if (attrString.charAt(s) == attrString.charAt(re)) {
                    e = s + 1;
                }
            }
            if (e != -1) {
                String attrStr;

                if (e == attrString.length()) {
                    attrStr = attrString.substring(start);
                } else {
                    attrStr = attrString.substring(start, e);
                }
                acc.addElement(StringUtils.trim(attrStr));
                // The next entry starts one character past the closing quote, skipping the space
                // that normally separates attributes.
                start = s = e + 1;
                rs = re = e = -1;
            } else {
                s++;
            }
        }
        if (acc.size() > 0) {
            String[] aa = new String[acc.size()];
            acc.copyInto(aa);
            return aa;
        }
        return null;
    }
}
