/*
 * Loads a whole resource from the JAR into a byte array through one lazily created shared
 * instance.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads the files packed in the program's JAR.
public final class ArchiveReader {

    private static ArchiveReader instance;

    public static ArchiveReader instance() {
        if (instance == null) {
            instance = new ArchiveReader();
        }
        return instance;
    }

    public byte[] read(String path) throws IOException {
        // The leading slash makes the path start at the JAR root instead of this class's package.
        InputStream in = getClass().getResourceAsStream("/" + path);
        if (in == null) {
            throw new IOException("Missing file: " + path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
