/*
 * Replacement server (see StubServer): the small books the content store holds, made in code in the format the
 * app's downloader and viewer read: a zip with info/content.xml, info/search.xml, img/NNNN.jpg, thumbnail/t_NNNN.png
 * (or, for a valloon card, contentData.ipf and its images), and the XML descriptor of the same files.
 */
package com.taldaro.stubserver;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class BookFiles {

    static final int PAGES = 2;
    static final int WIDTH = 600;
    static final int HEIGHT = 800;

    private BookFiles() {
    }

    /** The files of a book by path inside it; a card ("card" type) holds contentData.ipf and card images. */
    static Map<String, byte[]> files(Books.Title t) throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        if ("card".equals(t.type)) {
            StringBuilder data = new StringBuilder();
            for (int p = 1; p <= PAGES; p++) {
                String img = String.format("img/%04d.jpg", p);
                files.put(img, Images.encode(Images.picture(t.bid + p, WIDTH, HEIGHT), "jpg"));
                data.append(p > 1 ? "," : "").append("{\"type\":\"image\",\"imagePath\":\"").append(img)
                        .append("\",\"desc\":\"").append(t.title).append(", card ").append(p).append("\"}");
            }
            files.put("contentData.ipf", utf8("{\"pageNum\":\"" + PAGES + "\",\"version\":\"1.2\",\"data\":[" + data + "]}"));
            return files;
        }
        StringBuilder pages = new StringBuilder();
        StringBuilder search = new StringBuilder();
        for (int p = 1; p <= PAGES; p++) {
            pages.append("<page Index=\"").append(p).append("\">")
                    .append(p < PAGES ? "<pagelink Rect=\"500,700,80,80\" Icon=\"0\" Index=\"" + (p + 1) + "\"/>" : "")
                    .append("</page>");
            search.append("<page><num>").append(p).append("</num>").append(t.title).append(", page ").append(p)
                    .append("</page>");
        }
        files.put("info/content.xml", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<spindlebook totalPage=\""
                + PAGES + "\" width=\"" + WIDTH + "\" height=\"" + HEIGHT + "\" orientation=\"portrait\" target=\"travel\""
                + " firstPagePosition=\"right\" beginningPageNum=\"1\"><bid>" + t.bid + "</bid><title>" + t.title
                + "</title><author>" + t.author + "</author><area weatherName=\"" + t.city + "\" fxName=\"" + t.currency
                + "\"/><toc><item><page>1</page><title>" + t.title + "</title><subtitle>" + t.author
                + "</subtitle></item></toc><pageinfo>" + pages + "</pageinfo></spindlebook>\n"));
        files.put("info/search.xml", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<spindlebook>" + search
                + "</spindlebook>\n"));
        for (int p = 1; p <= PAGES; p++) {
            files.put(String.format("img/%04d.jpg", p), Images.encode(Images.picture(t.bid + p, WIDTH, HEIGHT), "jpg"));
            files.put(String.format("thumbnail/t_%04d.png", p), Images.png(t.bid + p, WIDTH / 5, HEIGHT / 5));
        }
        files.put("res/cover.png", Images.png(t.bid, WIDTH / 2, HEIGHT / 2));
        return files;
    }

    static byte[] zip(Books.Title t) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> f : files(t).entrySet()) {
                if (!f.getKey().startsWith("res/")) {
                    zip.putNextEntry(new ZipEntry(f.getKey()));
                    zip.write(f.getValue());
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** The descriptor BookDownloadTask reads (fields as attributes and as child elements). */
    static byte[] descriptor(Books.Title t, String host) throws Exception {
        long size = 0;
        for (byte[] f : files(t).values()) {
            size += f.length;
        }
        String fields = "<bid>" + t.bid + "</bid><title>" + t.title + "</title><author>" + t.author + "</author><size>"
                + size + "</size><totalPage>" + PAGES + "</totalPage><host>" + host + "</host>";
        return utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<spindlebook bid=\"" + t.bid + "\" title=\"" + t.title
                + "\" author=\"" + t.author + "\" size=\"" + size + "\" totalPage=\"" + PAGES + "\" host=\"" + host
                + "\">" + fields + "<resource><item>/res/cover.png</item></resource></spindlebook>\n");
    }

    private static byte[] utf8(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
