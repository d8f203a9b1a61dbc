/*
 * Mutable holder for five text attributes of a document, each set separately. Only language can be
 * read back; toString shows all five.
 */
package app.model2;

import java.util.Formatter;

public class DocumentInfo {
    private String docType;
    private String engineVersion;
    private String language;
    private String objectType;
    private String objectId;

    public String getLanguage(){
        return language;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    @Override
    public String toString() {
        final Formatter fmt = new Formatter();
        try{
            // %s prints a null field as "null", so a fresh object starts "docType: null; engine
            // version: null". objectType comes before objectId, and language is last. The
            // Formatter is closed in finally after its text is taken.
            return fmt.format("docType: %s; engine version: %s; object type: %s; objectId: %s; language: %s", 
                    docType, engineVersion, objectType, objectId, language).toString();
        } finally {
            fmt.close();
        }
    }
}
