package com.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader {

    /**
     * Reads the whole stream into memory, then decodes it with the named charset. Both streams are
     * closed only on success; if read throws, the input stream is left open.
     */
    public static String readStreamToString(InputStream text, String encoding) throws IOException {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();

        final byte[] buffer = new byte[1024];
        int n;
        while ((n = text.read(buffer)) != -1) {
            os.write(buffer, 0, n);
        }
        final byte[] b = os.toByteArray();
        os.close();
        text.close();
        return new String(b, encoding);
    }
}
