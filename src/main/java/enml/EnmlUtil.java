package enml;

/**
 * Helpers for writing ENML by hand: a reference to a resource (its hash and mime type, as an
 * en-media tag names it) and XML escaping of text.
 */
public class EnmlUtil {

    public static class ResourceRef {
        public final byte[] hash;
        public final String mimeType;

        public ResourceRef(byte[] hash, String mimeType) {
            this.hash = hash;
            this.mimeType = mimeType;
        }
    }

    /**
     * Escapes the XML special characters of text; with keepLineBreaks, line breaks become br
     * tags.
     */
    public static String escape(String text, boolean keepLineBreaks) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\n':
                    sb.append(keepLineBreaks ? "<br/>" : "\n");
                    break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
