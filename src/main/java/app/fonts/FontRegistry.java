/*
 * Supplies fonts for drawing text, built on iText's FontSelector, which splits text into chunks by
 * the first added font that has each glyph. The default constructor adds Helvetica first and then
 * every readable font from a FontList, so Latin text prefers Helvetica. layoutText reorders text
 * for its direction and splits it into chunks. findFontForText picks one font for a whole string
 * by measuring it.
 */
package app.fonts;

import app.bidi.BidiReorderer;

import com.evernote.skitchkit.models.DaltetroDomText;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.FontSelector;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FontRegistry extends FontSelector {

    private List<File> fontFiles;
    private List<String> fontPaths;

    /**
     * Only this constructor adds Helvetica. Its failure is printed and the file fonts still load.
     */
    public FontRegistry() {
        fontPaths = new FontList();

        try {
            BaseFont font = BaseFont.createFont("Helvetica", "Cp1252", true);
            addFont(new Font(font, -1, -1, null));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadFonts();
    }

    /**
     * Uses the caller's list as given: no Helvetica, only the paths that exist.
     */
    public FontRegistry(List<String> fontPaths){
        this.fontPaths = fontPaths;
        loadFonts();
    }

    private void loadFonts(){
        List<File> fileList = new LinkedList<File>();
        for (String fontPath : this.fontPaths) {
            File file = new File(fontPath);
            if (file.exists())
                fileList.add(file);
        }

        fontFiles = fileList;

        for(File fontFile: fontFiles){
            try {
                // Fonts are embedded with Identity-H. Each one that loads becomes a selector
                // candidate in list order.
                BaseFont font = BaseFont.createFont(fontFile.getAbsolutePath(), "Identity-H", true);
                addFont(new Font(font, -1, -1, null));
            } catch (Exception e) {
                // a font that can't be read is skipped
            }
        }
    }

    /**
     * Each font file is reopened and the string measured at size 14. There is no break, so the
     * last font with a positive width wins. With fonts A and B both measuring 8.4, B is returned.
     * An empty string measures 0, so it throws.
     */
    public BaseFont findFontForText(String string) throws MissingFontException {
        BaseFont foundFont = null;
        float size = 14;
        float width = 0;

        for(File fontFile: fontFiles){
            try {
                BaseFont font = BaseFont.createFont(fontFile.getAbsolutePath(), "Identity-H", true);
                width = 0.001f * font.getWidth(string) * size;
                if (width > 0) {
                    foundFont = font;
                }
            } catch (Exception ignord) {
                // a font that can't be read is skipped
            }
        }

        if (foundFont == null)
            throw new MissingFontException();
        else
            return foundFont;
    }

    public Phrase layoutText(String string, boolean reversible){

        DaltetroDomText.TextDirection textDirection = DaltetroDomText.TextDirection.getDirectionFromText(string);
        BidiReorderer bidiReorderer;

        if (textDirection == DaltetroDomText.TextDirection.RIGHT_TO_LEFT) {
            bidiReorderer = new BidiReorderer(3, 0);
        } else {
            bidiReorderer = new BidiReorderer(2, 0);
        }

        Phrase chunks = process(bidiReorderer.reorder(string));

        // With reversible set, right-to-left chunks are put into a new Phrase in reverse order, so
        // the caller can place them from the right edge leftwards.
        if (textDirection == DaltetroDomText.TextDirection.RIGHT_TO_LEFT && reversible) {
            List<Chunk> reversed = chunks.getChunks();
            Collections.reverse(reversed);
            chunks = new Phrase();
            for (Chunk chunk : reversed) {
                chunks.add(chunk);
            }
        }

        return chunks;
    }

}
