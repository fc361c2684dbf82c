package com.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader {

    /**
     * Reads the whole stream into memory, then decodes it with the named charset. The input stream
     * is closed even when read throws.
     */
    public static String readStreamToString(InputStream input, String encoding) throws IOException {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();

        final byte[] buffer = new byte[1024];
        int n;
        try {
            while ((n = input.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            input.close();
        }
        final byte[] b = os.toByteArray();
        os.close();
        return new String(b, encoding);
    }
}
