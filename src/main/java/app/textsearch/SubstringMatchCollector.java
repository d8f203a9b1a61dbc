package app.textsearch;

import java.util.Set;

import app.model2.Highlight;

/**
 * Collects the regions whose text contains one of the keywords, ignoring case.
 */
class SubstringMatchCollector extends TextRegionFilter {
	/**
	 * Receives the matching regions.
	 */
	final Set matchedRegions;

	/**
	 * The keywords to look for.
	 */
	final String[] keywords;

	SubstringMatchCollector(String[] nonLatinicKeywords, Set matchedRegions) {
		super();
		this.keywords = nonLatinicKeywords;
		this.matchedRegions = matchedRegions;
	}

	/**
	 * We add a matching region when the region contains one of the keyword of
	 * the phrase.
	 * 
	 * @see app.textsearch.TextRegionFilter#addMatch(java.lang.CharSequence,
	 *      app.model2.Highlight, int)
	 */
	@Override
	public void addMatch(CharSequence sequence, Highlight region, int expectedWidth) {
		// Every keyword is tested, so a region may be added more than once; the set keeps it
		// single.
		for (int i = 0; i < keywords.length; ++i) {
			// Lowercasing uses the default locale, unlike the regex search.
			if ((sequence.toString().toLowerCase().contains(keywords[i].toLowerCase())))
				matchedRegions.add(region);
		}
	}
}
