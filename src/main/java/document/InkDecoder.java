package document;

/**
 * Turns the body of a saved ink file into the XML that InkDocument loads.
 */
public final class InkDecoder {

    private InkDecoder() {
    }

    /**
     * The app's ink writer (InkPage.writeXml, through PageFileStore) stores plain InkML, so a body
     * from it is already XML and comes back unchanged (only a leading byte-order mark is dropped).
     */
    public static String decode(String body) {
        if (body == null) {
            return null;
        }
        return body.startsWith("\uFEFF") ? body.substring(1) : body;
    }
}
