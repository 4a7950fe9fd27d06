/*
 * Parses a small content document through XmlParser and checks how the resulting LObject tree
 * answers lookups. Attributes and single-child text come from getValue, repeated children come
 * from getChildArray, and missing names or malformed input give null.
 */
package com.taldaro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldaro.cache.XmlParser;

import lib.xmlparser.LObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CommonXmlTest {

    @Test
    public void readsTheContentXmlTheViewerAndDownloaderUse() {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<spindlebook totalPage=\"2\">\n  <bid>B1</bid>\n"
                + "  <pageinfo><page Index=\"1\"><web Rect=\"1,2,3,4\"> http://x.example/ </web>"
                + "<audio><file Path=\"a.mp3\"/><file Path=\"b.mp3\"/></audio></page></pageinfo>\n"
                + "</spindlebook>";
        LObject root = new XmlParser().parseFromBytes(xml.getBytes(StandardCharsets.UTF_8));
        // parseFromBytes returns the document node, so the root element is found as its child.
        LObject book = root.getChildObject("spindlebook");

        assertEquals("2", book.getValue("totalPage"));
        // getValue also answers with a child element's text, not only with an attribute.
        assertEquals("B1", book.getValue("bid"));
        assertNull(book.getValue("title"));
        assertNull(book.getChildArray("toc"));

        LObject page = book.getChildObject("pageinfo").getChildArray("page").get(0);
        assertEquals(2, page.size());
        LObject web = page.getChildObject("web");
        assertEquals("web", web.name);
        // The spaces around the URL are trimmed from the element's text.
        assertEquals("http://x.example/", web.value);
        assertEquals("b.mp3", page.getChildObject("audio").getChildArray("file").get(1).getValue("Path"));

        // Mismatched tags make the whole parse return null.
        assertNull(new XmlParser().parseFromBytes("<a><b></a>".getBytes(StandardCharsets.UTF_8)));
    }
}
