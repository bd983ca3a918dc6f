/*
 * Tests how XmlParser builds a node tree from UTF-8 byte streams, and how XmlTags pulls text
 * between tags out of strings. parse returns the top element, while parseDocument returns a
 * nameless holder for the top-level elements; that holder is only replaced when its flag is true.
 * The tests cover attribute handling, which text becomes a node's value, skipped comments and
 * declarations, unmatched end tags and reuse of one parser.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class XmlParserTest {

    static DataInputStream in(String xml) throws Exception {
        // Encodes as UTF-8 so that é reaches the parser as two bytes.
        return new DataInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    static XmlNode parse(String xml) throws Exception {
        return new XmlParser().parse(in(xml));
    }

    @Test
    public void attributesGetLowercasedKeysAndUnquotedValues() throws Exception {
        // The element name and the keys are lowercased, and quoted values keep their spaces and
        // '='.
        XmlNode item = parse("<R><Item Caption=\"Two words\" action=\"k=v\" bare=1 /></R>").getChild(0);

        assertEquals("item", item.name);
        assertEquals("Two words", item.getAttribute("caption"));
        assertEquals("k=v", item.getAttribute("action"));
        // a value without quotes never closes an entry, so it is dropped
        assertFalse(item.hasAttribute("bare"));
    }

    @Test
    public void onlyNonBlankTextRightBeforeTheEndTagIsKept() throws Exception {
        // The text "lost" is followed by a child rather than the end tag, so it does not become
        // r.value; <C> is closed by </c>.
        XmlNode r = parse("<r>lost<a> caf\u00e9 </a><b>  </b><C>x</c></r>");

        assertEquals("r", r.name);
        assertEquals(3, r.getChildCount());
        assertNull(r.value);
        assertEquals("caf\u00e9", r.getChild(0).value);
        assertNull(r.getChild(1).value);
        assertEquals("c", r.getChild(2).name);
        assertEquals("x", r.getChild(2).value);
        // Trailing spaces and newlines are trimmed from the value.
        assertEquals("y", parse("<d>y \n</d>").value);
    }

    @Test
    public void commentsAndProcessingInstructionsAreDropped() throws Exception {
        XmlNode root = new XmlParser().parseDocument(in(
                "<?xml version=\"1.0\"?>\n<!-- <x/> -->\n<r><!--<y>--><z/><t>ab<!-- c -->cd</t></r>\n<s/>"), true);

        assertNull(root.name);
        assertEquals(2, root.getChildCount());
        XmlNode r = root.getChild(0);
        assertEquals("s", root.getChild(1).name);
        assertEquals(2, r.getChildCount());
        assertEquals("z", r.getChild(0).name);
        // buffered text before a comment goes with it
        assertEquals("cd", r.getChild(1).value);
    }

    @Test
    public void doctypeTextWithGreaterThanAndTabsInTagsKeepTheTree() throws Exception {
        XmlNode r = parse("<!DOCTYPE r>\n<r><a>x > y</a><b\n\tkey=\"1\"/></r>");

        assertEquals("r", r.name);
        assertEquals(2, r.getChildCount());
        assertEquals("x > y", r.getChild(0).value);
        assertEquals("b", r.getChild(1).name);
        assertEquals("1", r.getChild(1).getAttribute("key"));
    }

    @Test
    public void streamsAreReadToTheirEndWhateverAvailableSaysAndTheParserCanBeReused() throws Exception {
        XmlParser p = new XmlParser();
        // available() always reports 0, yet the whole stream is still parsed.
        DataInputStream none = new DataInputStream(new ByteArrayInputStream("<r><a>x</a></r>\n".getBytes()) {
            public int available() {
                return 0;
            }
        });
        XmlNode r = p.parse(none);
        assertEquals("r", r.name);
        assertEquals("x", r.getChild(0).value);

        // The same parser yields a new tree for a second stream.
        assertEquals("b", p.parseDocument(in("<b/>"), true).getChild(0).name);
    }

    @Test
    public void tagsAreTakenFromTheOpenTagToTheNextCloseTag() {
        // Extraction starts at the first "<GAP>" and ends at the next "</GAP>", so the stray
        // leading end tag is skipped.
        assertEquals("1", XmlTags.extractTag("GAP", "</GAP><GAP>1</GAP>"));
        assertEquals(Emu.vector("a", "b"), XmlTags.extractAllTags("R", "<R>a</R><R>b</R>"));
    }

    @Test
    public void unmatchedEndTagChangesNothing() throws Exception {
        // </c> closes nothing, so d stays inside b and e stays a child of a.
        XmlNode a = parse("<a><b></c><d/></b><e/></a>");

        assertEquals("a", a.name);
        assertEquals(2, a.getChildCount());
        assertEquals("d", a.getChild(0).getChild(0).name);
        assertEquals("e", a.getChild(1).name);
    }

    @Test
    public void documentRootIsFreshOnlyWhenCreateIsSet() throws Exception {
        XmlParser p = new XmlParser();
        XmlNode root = p.parseDocument(in("<a/>"), true);

        // With the flag false, the new element is appended to the previous holder, and that same
        // holder is returned.
        assertSame(root, p.parseDocument(in("<b/>"), false));
        assertEquals(2, root.getChildCount());
        assertEquals("b", root.getChild(1).name);

        XmlNode fresh = p.parseDocument(in("<c/>"), true);
        assertNotSame(root, fresh);
        assertEquals(1, fresh.getChildCount());
        // A null stream gives null.
        assertNull(p.parse(null));
    }
}
