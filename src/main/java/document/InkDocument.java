package document;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageModel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * A saved ink page read for InkRenderer: the InkML that the app's ink writer produces, parsed by
 * the ink model's own reader (PageModel), with the page facts the renderer scales by.
 */
public class InkDocument {

    private PageModel page;

    /** Parses the InkML text; a malformed page throws, and the renderer reports the failure. */
    public void load(String xml) throws Exception {
        // The page file names its attributes by namespace, as PageFileStore reads it.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        page = new PageModel(reader, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
    }

    /** The page width in page units, as text; null when the page gives none. */
    public String getPageWidth() {
        PUSizeF size = page == null ? null : page.getSize();
        return size == null || size.x <= 0 ? null : Integer.toString((int) size.x);
    }

    /** InkML pages carry no ruled grid: no row spacing. */
    public String getMarginX() {
        return null;
    }

    /** InkML pages carry no ruled grid: no column spacing. */
    public String getMarginY() {
        return null;
    }

    /** InkML pages name no paper colour; the renderer keeps its default. */
    public String getBackgroundColor() {
        return null;
    }

    /** InkML pages name no grid colour; the renderer keeps its default. */
    public String getGridColor() {
        return null;
    }

    /** The strokes of the loaded page, or null before a page is loaded. */
    public InkData getInkData() {
        return page == null ? null : new InkData(page);
    }
}
