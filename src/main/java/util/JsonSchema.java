package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class JsonSchema {
    /**
     * Reads the whole stream as UTF-8 and closes it. A read error gives an empty string.
     */
    public static String readString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream stream = in) {
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException ex) {
            return "";
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A field that a JSON object must hold, and the type of its value */
    public static final class JsonFieldSpec {
        public final Class<?> type;
        public final String name;

        public JsonFieldSpec(Class<?> type, String name) {
            this.type = type;
            this.name = name;
        }
    }
}
