/*
 * Builds an ordered list of font file paths, where the overridden add puts the system fonts
 * directory in front of each name, so list order follows the order of the add calls.
 */
package app.fonts;

import java.util.ArrayList;

public class FontList extends ArrayList<String> {
    public FontList() {
        addFontsInOrder();
    }

    /**
     * Appends 35 paths in a fixed order; calling it again appends the same 35 once more, since the
     * list keeps duplicates.
     */
    public void addFontsInOrder() {
        add("Roboto-Regular.ttf");
        add("Roboto-Bold.ttf");
        add("Roboto-Italic.ttf");
        add("Roboto-Condensed.ttf");
        add("Roboto-BoldCondensed.ttf");
        add("Roboto-BoldCondensedItalic.ttf");
        add("Roboto-BoldItalic.ttf");
        add("Roboto-CondensedItalic.ttf");
        add("DroidSans.ttf");
        add("DroidSans-Bold.ttf");
        add("DroidSansMono.ttf");
        add("DroidSansArmenian.ttf");
        add("DroidSansEthiopic-Bold.ttf");
        add("DroidSansEthiopic-Regular.ttf");
        add("DroidSansGeorgian.ttf");
        add("DroidSansHebrew-Bold.ttf");
        add("DroidSansHebrew-Regular.ttf");
        add("DroidSansJapanese.ttf");
        add("DroidSansThai.ttf");
        add("NanumGothic.ttf");
        add("DroidSansFallback.ttf");
        add("DroidSansFallbackLegacy.ttf");
        add("DroidSerif-Bold.ttf");
        add("DroidSerif-Italic.ttf");
        add("DroidSerif-BoldItalic.ttf");
        add("DroidKufi-Regular.ttf");
        add("DroidKufi-Bold.ttf");
        add("DroidNaskh-Regular.ttf");
        add("DroidNaskh-Bold.ttf");
        add("MTLc3m.ttf");
        add("MTLmr3m.ttf");
        add("AndroidClock.ttf");
        add("AndroidClock_Highlight.ttf");
        add("AndroidClock_Solid.ttf");
        add("Clockopia.ttf");
    }

    /**
     * Every add(String) call, including those from addFontsInOrder, passes through here: null is
     * rejected with false, and any other name becomes for example "/system/fonts/DroidSans.ttf".
     * Other ArrayList insert methods are not overridden and skip the prefix.
     */
    @Override
    public boolean add(String s) {
        if (s == null)
            return false;
        return super.add("/system/fonts/" + s);
    }

    // the given entry is stored as is, without the system fonts prefix
    public FontList(String s) {
        // super.add bypasses the prefixing override, so the caller's entry sits at index 0 and the
        // 35 system paths follow at indices 1 to 35.
        super.add(s);
        addFontsInOrder();
    }
}
