package app.textsearch;

import java.util.List;
import java.util.Set;

import app.model2.Highlight;

/**
 * Matches the recognized text regardless of the position preferences.
 * Collects the text of each region once, in document order.
 */
class UniqueMatchCollector
	extends TextRegionFilter
	{
	/**
	 * Regions whose text has already been collected.
	 */
	final Set 			seenRegions;
	
	/**
	 * The collected texts.
	 */
	final List			matches;
	
	/**
	 * @param seenRegions
	 * @param matches
	 */
	UniqueMatchCollector(Set seenRegions, List matches)
		{
		super();
		this.seenRegions = seenRegions;
		this.matches = matches;
		}

	/**
	 * @see app.textsearch.TextRegionFilter#addMatch(java.lang.CharSequence, app.model2.Highlight, int)
	 */
	@Override
	public void addMatch(CharSequence sequence, Highlight region, int expectedWidth)
		{
		String text = sequence.toString();
		// Regions are compared by equals, so only the first text of each region is kept; later
		// texts in the same region are lost.
		if (!seenRegions.contains(region))
			{
			seenRegions.add(region);
			// The stored order is document order, which the CJK search depends on to map offsets
			// back to regions.
			SearchHelper.MatchedText textToMatch = new SearchHelper.MatchedText(region, text);
			matches.add(textToMatch);
			}
		}		
	}
