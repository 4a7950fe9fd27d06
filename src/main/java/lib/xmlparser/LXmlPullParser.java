/*
 * Builds a tree of LObject from an XML stream with Android's pull parser, keeping two stacks in
 * step: the open elements and one text buffer for each. A start tag makes a node with its
 * attributes, attaches it to the element on top and pushes it with a fresh buffer. A text event
 * appends to the top buffer. An end tag pops both and stores the trimmed text as that node's
 * value. The stream is closed after parsing whether it succeeds or fails, and a parse or read
 * error yields null.
 */
package lib.xmlparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/** Reads a whole XML stream into a tree of LObject. */
public class LXmlPullParser {

    /** The document node, whose child is the root element; null when the XML cannot be read. */
    public LObject parse(InputStream in) {
        // The empty-named document node stays at the bottom of the stack, so the root element
        // becomes its child.
        LObject document = new LObject("");
        ArrayDeque<LObject> open = new ArrayDeque<>();
        ArrayDeque<StringBuilder> texts = new ArrayDeque<>();
        open.push(document);
        // Each node only gets its own direct text: for <a>x<b>y</b>z</a>, a ends as "xz" and b as
        // "y".
        texts.push(new StringBuilder());
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        LObject node = new LObject(parser.getName());
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        // The node is attached while its parent is still on top, before it is
                        // pushed itself.
                        open.peek().children.add(node);
                        open.push(node);
                        texts.push(new StringBuilder());
                        break;
                    case XmlPullParser.TEXT:
                        texts.peek().append(parser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        // Whitespace between tags is appended too, and it is removed here.
                        open.pop().value = texts.pop().toString().trim();
                        break;
                }
            }
            return document;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // A mismatched tag such as <a><b></a> lands here.
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
