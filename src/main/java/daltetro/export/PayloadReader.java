/*
 * Contract for finding and unpacking embedded metadata and resource chunks.
 */
package daltetro.export;

import app.document.DocumentInfo;

import java.io.IOException;

public interface PayloadReader {

  boolean hasPayload() throws IOException;
  void extractPayload(DocumentInfo info) throws IOException;
}
