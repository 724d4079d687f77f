/* Part of the timekeeping server stand-in: reads the multipart photo uploads. */
package timekeeping.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Splits a multipart/form-data body into its parts (name, file name, bytes), enough for the photo
 * uploads of the timekeeping server stand-in.
 */
final class MultipartParser {

    static final class Part {
        final String name;
        /**
         * Null for a plain field.
         */
        final String fileName;
        final byte[] body;

        Part(String name, String fileName, byte[] body) {
            this.name = name;
            this.fileName = fileName;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private MultipartParser() {
    }

    /**
     * Returns the boundary named in a Content-Type header, or null when there is none.
     */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String value = p.substring("boundary=".length());
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    /**
     * Parts in body order. A body without the opening delimiter gives an empty list; a part whose
     * headers have no name is skipped.
     */
    static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            return parts;
        }
        pos += delimiter.length;
        while (true) {
            // "--" after a delimiter closes the body.
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            // Skip the line break that ends the delimiter line.
            int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (lineEnd < 0) {
                break;
            }
            int headersStart = lineEnd + 2;
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersEnd < 0) {
                break;
            }
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = null;
            String fileName = null;
            // Of a part's headers only Content-Disposition is read, and of that only name and
            // filename, so a Content-Type that multipart/form-data lets each part carry is dropped
            // here.
            for (String header : headers.split("\r\n")) {
                int colon = header.indexOf(':');
                if (colon < 0 || !header.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    continue;
                }
                for (String param : header.substring(colon + 1).split(";")) {
                    String p = param.trim();
                    int eq = p.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    String key = p.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                    String value = unquote(p.substring(eq + 1).trim());
                    if (key.equals("name")) {
                        name = value;
                    } else if (key.equals("filename")) {
                        fileName = value;
                    }
                }
            }
            if (name != null) {
                parts.add(new Part(name, fileName, Arrays.copyOfRange(body, dataStart, dataEnd)));
            }
            pos = dataEnd + nextDelimiter.length;
        }
        return parts;
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
