/*
 * Tree node with a lowercased name, a text value, and a string attribute table and child list that
 * are each created on first use. Children are found by position, by an id attribute or by name.
 * Attributes are read as text or parsed as hex, decimal or boolean, and the caller's default is
 * returned when an attribute is absent.
 */
import java.util.Hashtable;
import java.util.Vector;

public class XmlNode {
    private Hashtable attributes;

    public String name;
    public String value;

    public XmlNode parent;
    public Vector children;

    public XmlNode() {
        this.name = null;
    }

    /**
     * The name is lowercased. Registering goes through addChild, so a Component parent also sets
     * parentComponent.
     */
    public XmlNode(final String name, final XmlNode parent) {
        this.name = null;
        if (name != null) {
            this.name = name.toLowerCase();
        }
        this.parent = parent;
        if (this.parent != null) {
            this.parent.addChild(this);
        }
    }

    public void addChild(final XmlNode child) {
        // Creating the list only here leaves children null on a leaf, which the count and lookup
        // methods check for.
        if (this.children == null) {
            this.children = new Vector(16);
        }
        child.parent = this;
        this.children.addElement(child);
    }

    public final int getChildCount() {
        if (this.children == null) {
            return 0;
        }
        return this.children.size();
    }

    public final int indexOfChild(final XmlNode xmlNode) {
        if (this.children == null) {
            return -1;
        }
        return this.children.indexOf(xmlNode);
    }

    public final XmlNode getChild(final int n) {
        if (this.children == null) {
            return null;
        }
        if (n >= 0 && n < this.getChildCount()) {
            return (XmlNode) this.children.elementAt(n);
        }
        return null;
    }

    public final XmlNode findById(final String s) {
        // Searches only the direct children, returning the first whose id attribute equals s.
        if (this.isEmpty() || s == null) {
            return null;
        }
        XmlNode xmlNode = null;
        XmlNode xmlNode2;
        for (int i = 0; i < this.getChildCount(); ++i) {
            if (((xmlNode2 = this.getChild(i)).getAttribute("id") != null) && xmlNode2.getAttribute("id").equals(s)) {
                xmlNode = xmlNode2;
                break;
            }
        }
        return xmlNode;
    }

    /**
     * Returns null, not an empty array, when no child has the name.
     */
    public final XmlNode[] getChildrenByName(final String s) {
        XmlNode[] array = null;
        final Vector collectByName;
        if ((collectByName = this.collectByName(s)).size() > 0) {
            array = new XmlNode[collectByName.size()];
            collectByName.copyInto(array);
        }
        return array;
    }

    public final Vector collectByName(final String s) {
        final Vector<XmlNode> vector = new Vector<>(this.getChildCount());
        if (s == null) {
            return vector;
        }
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            final XmlNode xmlNode;
            // Names are lowercased by the two-argument constructor, so the query is lowercased to
            // match; children whose name is null are skipped.
            if ((xmlNode = this.getChild(i)).name != null && xmlNode.name.equals(s.toLowerCase())) {
                vector.addElement(xmlNode);
            }
        }
        return vector;
    }

    public final boolean isEmpty() {
        return this.children == null || this.children.size() == 0;
    }

    public final boolean hasAttribute(final String s) {
        return s != null && this.attributes != null && this.attributes.containsKey(s.toLowerCase());
    }

    public final String getAttribute(final String s) {
        if (!this.hasAttribute(s)) {
            return null;
        }
        return (String) this.attributes.get(s.toLowerCase());
    }

    public final String getAttributeOr(final String s, final String s2) {
        String s3;
        if ((s3 = this.getAttribute(s)) != null) {
            return s3;
        }
        return s2;
    }

    public final int getHexAttribute(final String s, final int n) {
        String s2;
        // "#ff" and "0x1F" lose their prefix, and text without a prefix is also parsed as hex, so
        // "10" gives 16. Text that is not hex makes Integer.parseInt throw NumberFormatException.
        if ((s2 = this.getAttribute(s)) != null && s2.startsWith("#")) {
            s2 = s2.substring(1);
        } else if (s2 != null && s2.startsWith("0x")) {
            s2 = s2.substring(2);
        }
        if (s2 != null) {
            return Integer.parseInt(s2, 16);
        }
        return n;
    }

    /**
     * Prefixed values are read as hex as in getHexAttribute, but unprefixed text is decimal, so
     * "10" gives 10 here.
     */
    public final int getIntAttribute(final String s, final int n) {
        String s2;
        if ((s2 = this.getAttribute(s)) != null && s2.startsWith("#")) {
            String substring;
            if ((substring = s2.substring(1)) != null) {
                return Integer.parseInt(substring, 16);
            }
            return n;
        } else if (s2 != null && s2.startsWith("0x")) {
            String substring2;
            if ((substring2 = s2.substring(2)) != null) {
                return Integer.parseInt(substring2, 16);
            }
            return n;
        } else {
            if (s2 != null) {
                return Integer.parseInt(s2);
            }
            return n;
        }
    }

    public final boolean getBooleanAttribute(final String s, final boolean b) {
        String s2;
        if ((s2 = this.getAttribute(s)) != null) {
            // Only "true" in any case and "1" count as true. Any other present value, such as
            // "yes", gives false rather than the default.
            if ((s2 = s2.toLowerCase()).equals("true") || s2.equals("1")) {
                return true;
            }
            return false;
        } else {
            return b;
        }
    }

    public final void setAttribute(final String s, final String s2) {
        if (s == null || s2 == null) {
            return;
        }
        if (this.attributes == null) {
            this.attributes = new Hashtable<>(8);
        }
        // The key is stored unchanged, while hasAttribute and getAttribute lowercase the requested
        // key, so only keys stored in lowercase can be found.
        this.attributes.put(s, s2);
    }
}
