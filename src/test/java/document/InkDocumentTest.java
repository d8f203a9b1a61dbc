package document;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import com.evernote.eninkcontrol.model.IntPoint;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageModel;
import com.evernote.eninkcontrol.model.PathSegment;
import com.evernote.eninkcontrol.model.Stroke;

import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

/** A page saved by the app's ink writer reads back as the strokes InkRenderer draws. */
@RunWith(RobolectricTestRunner.class)
public class InkDocumentTest {

    @Test
    public void savedPageReadsBackWithItsStroke() throws Exception {
        PageModel page = new PageModel(new PUSizeF(800, 1000));
        Stroke stroke = Stroke.create(4, 0xFF224466);
        stroke.appendSegment(PathSegment.moveTo(100, 120, 4, 0));
        stroke.appendSegment(PathSegment.lineTo(300, 140, 4, 0));
        page.addStroke(stroke, new IntPoint());
        StringWriter out = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out);
        serializer.startDocument("UTF-8", true);
        page.writeXml(serializer);
        serializer.endDocument();

        InkDocument doc = new InkDocument();
        doc.load(InkDecoder.decode(out.toString()));
        assertEquals("800", doc.getPageWidth());
        InkData data = doc.getInkData();
        assertEquals(1, data.getStrokeCount());
        int[] points = data.getStrokePoints(0);
        assertEquals(100, (short) (points[0] & 0xFFFF));
        assertEquals(120, points[0] >> 16);
        assertEquals(Integer.toString(0x224466), data.getStrokeColorText(0));
        assertEquals("4", data.getStrokeWidthText(0));
    }
}
