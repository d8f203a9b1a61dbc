/*
 * Base for exporters that write a page bitmap and its serialized document to a stream. It also
 * collects the background layer's image file names so subclasses can embed those files.
 */
package daltetro.export;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractExporter {

  public abstract boolean export(File pageFolder, DaltetroDomDocument document, Bitmap bitmap, OutputStream outStream) throws IOException;

  public List<String> getBackgroundImagePaths(DaltetroDomDocument document) {
    List<String> path = new LinkedList<String>();
    DaltetroDomNodeImpl contentLayer = document.getBackgroundLayer();
    if (contentLayer != null && contentLayer.hasChildren()) {
      for (DaltetroDomNode daltetroDomNode : contentLayer.getChildren()) {
        DaltetroDomBitmap contentNode = (DaltetroDomBitmap) daltetroDomNode;
        String backgroundPath = Uri.parse(contentNode.getUri()).getPath();
        // All separators are removed, not only the leading one: a path of /abc/def becomes abcdef.
        // Subclasses then read this string both as a UUID and as a file name in the page folder.
        backgroundPath = backgroundPath.replace(File.separator, "");
        path.add(backgroundPath);
      }
    }
    return path;
  }
}
