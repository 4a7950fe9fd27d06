package lib.xmlparser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One node of a parsed XML document: its tag, attributes, direct text and child elements. The
 * document node that LXmlPullParser returns has no name, and the root element as its child.
 */
public class LObject {
    public String name;
    public String value;

    final Map<String, String> attributes = new LinkedHashMap<>();
    final ArrayList<LObject> children = new ArrayList<>();

    LObject(String name) {
        this.name = name;
    }

    /** The first child element with this tag, or null. */
    public LObject getChildObject(String tag) {
        for (LObject child : children) {
            if (child.name.equals(tag)) {
                return child;
            }
        }
        return null;
    }

    /** All child elements with this tag, in document order, or null when there is none. */
    public ArrayList<LObject> getChildArray(String tag) {
        ArrayList<LObject> list = new ArrayList<>();
        for (LObject child : children) {
            if (child.name.equals(tag)) {
                list.add(child);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /** The attribute with this name, else the text of the first child element so named, else null. */
    public String getValue(String key) {
        String attribute = attributes.get(key);
        if (attribute != null) {
            return attribute;
        }
        LObject child = getChildObject(key);
        return child != null ? child.value : null;
    }

    /** The number of child elements. */
    public int size() {
        return children.size();
    }
}
