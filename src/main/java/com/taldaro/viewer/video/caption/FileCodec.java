/*
 * Interface for reading a caption file from a byte stream and turning the parsed result back.
 */
package com.taldaro.viewer.video.caption;

import java.io.IOException;
import java.io.InputStream;

public interface FileCodec {
    ParsedFile parseFile(String charset, InputStream inputStream) throws CaptionException, IOException;

    Object toFile(ParsedFile parsedFile);
}
