package app.textsearch;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import app.model2.Highlight;

/**
 * Collects the regions whose text matches the regular expression.
 */
class RegexMatchCollector 
		extends TextRegionFilter
		{
		/**
		 * Smallest "w" value of a text that is checked.
		 */
		final int		minPosition;

		/**
		 * Regular expression to match the keywords.
		 */
		final Pattern 	pattern;
		
		/**
		 * Receives the regions whose text matches.
		 */
		final Set 		matchedRegions;
		
		/**
		 * Locale related properties.
		 */
		Locale	locale = null;
		boolean	useLowerCase 	= false;
		
		/**
		 * @param minPosition
		 * @param pattern
		 * @param matchedRegions
		 */
		RegexMatchCollector(int minPosition, Pattern pattern, Set matchedRegions)
			{
			super();
			this.minPosition = minPosition;
			this.pattern = pattern;
			this.matchedRegions = matchedRegions;
			}
			
		/**
		 * @see app.textsearch.TextRegionFilter#addMatch(java.lang.CharSequence, app.model2.Highlight, int)
		 */
		@Override
		public void addMatch(CharSequence sequence, Highlight region, int expectedWidth)
			{
			// Texts whose "w" is below minPosition are never tested against the pattern.
			if (expectedWidth >= minPosition)
				{
				// The locale is chosen once, from the first checked text, so recoIndex must
				// already be filled by then.
				if (locale == null)
					{
					if (SearchHelper.language.equals(recoIndex.getLanguage()))
						{ locale = Locale.getDefault(); }
					else
						{
						// For a document language other than the default, lowercase matching is
						// also tried with that language's rules.
						locale = new Locale(recoIndex.getLanguage());
						useLowerCase = true;
						}
					}
				String asString = 	SearchHelper.stripDiacritics(sequence.toString());
				// Lowercasing happens before stripping, so accented capitals become plain
				// lowercase letters.
				String toLower 	= 	SearchHelper.stripDiacritics(sequence.toString().toLowerCase(locale));
				// Each pattern alternative ends in ".*", so matches() here acts as a prefix test
				// on the text.
				if (pattern.matcher(asString).matches() ||
				    (useLowerCase && pattern.matcher(toLower).matches()))
					{ matchedRegions.add(region); }
				}
			}		
		}
