package app.textsearch;

import com.evernote.Evernote;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import app.model2.Highlight;
import logging.Logger2;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Helper to search the text content of recoIndex Proceses the XML recoIndex
 * of image and tries to find the region of the text.
 * Two different search mecanisms depending of the language:
 * <ul>
 * <li>If language is a latin based language we will use a search based on
 * regex to match the exact words.</li>
 * <li>If it is a non latinc language we will concatenate the recognized text
 * and look for the keywords in it.</li>
 * </ul>
 */
public class SearchHelper {
	static protected final Logger2 log = Logger2.getLogger(SearchHelper.class);
	static protected final String language = Locale.getDefault().getLanguage();
	private final static Character.UnicodeBlock cjkBlocks[] = { Character.UnicodeBlock.CJK_COMPATIBILITY,
			Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS, Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
			Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT,
			Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT, Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION,
			Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS,
			Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A,
			Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B, Character.UnicodeBlock.KATAKANA,
			Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS, Character.UnicodeBlock.HIRAGANA };

	/**
	 * Search from a DOC recognition string the highlighted region.
	 * 
	 * @param xml
	 *            the recoIndex XML
	 * @param keywords
	 *            the keywords to search for
	 * @param minPosition
	 *            smallest "w" value of the texts checked by the regex search,
	 *            see RegexMatchCollector
	 */
	public static Collection<Highlight> search(byte[] xml, final String[] keywords, int minPosition) {
		StringBuilder latinSearchPattern = new StringBuilder();
		boolean isFirst = true;
		for (String phrase : keywords) {
			phrase = normalize(phrase);
			if (phrase.length() == 0)
				continue;
			// If the first letter is a CJK character, it will
			// match using the CJK search method instead of latin search.
			Character.UnicodeBlock currBlock = Character.UnicodeBlock.of(phrase.charAt(0));
			if (!isCjk(currBlock)) // isLatinic
			{
				if (!isFirst)
					latinSearchPattern.append("|");
				// Quoting keeps regex symbols in keywords literal; "a.b" matches only "a.b".
				latinSearchPattern.append(Pattern.quote(phrase));
				latinSearchPattern.append(".*");
				isFirst = false;
			}
		}
		Pattern latinKeywordPattern = null;
		if (latinSearchPattern.length() != 0) {
			// With CASE_INSENSITIVE and no UNICODE_CASE flag, only US-ASCII letters fold case.
			latinKeywordPattern = Pattern.compile(latinSearchPattern.toString(),
					Pattern.CASE_INSENSITIVE);
		}
		if (!Evernote.isPublicBuild()) {
			log.debug("getMatchingRegion()::latinSearchPattern = " + latinKeywordPattern, null);
		} else {
			log.debug("getMatchingRegion()::", null);
		}
		Set latincRegions = new HashSet();
		// Match the words treated as latin with the regex, if there are any.
		if (latinKeywordPattern != null) {
			try {
				// Parse errors are swallowed; regions found before the error are kept.
				parseXml(xml, new RegexMatchCollector(minPosition, latinKeywordPattern, latincRegions));
			} catch (Exception e) {
				// Do nothing;
			}
		}
		// CJK keywords: concatenate the text of each region once and find the
		// regions covering each occurrence of a keyword.
		List nonLatinicKeywords = new ArrayList();
		for (String phrase : keywords) {
			phrase = normalize(phrase);
			if (phrase.length() == 0)
				continue;
			Character.UnicodeBlock currBlock = Character.UnicodeBlock.of(phrase.charAt(0));
			if (isCjk(currBlock))
				nonLatinicKeywords.add(phrase);
		}
		String[] nonLatincStringKeywords = (String[]) nonLatinicKeywords
				.toArray(new String[nonLatinicKeywords.size()]);
		Set nonLatincRegions = new HashSet();
		if (nonLatincStringKeywords != null && nonLatincStringKeywords.length != 0) {
			Set seenRegions = new HashSet();
			List strings = new ArrayList();
			try {
				parseXml(xml, new UniqueMatchCollector(seenRegions, strings));
			} catch (Exception e) {
				// ignore
			}
			StringBuilder extractedNodeText = new StringBuilder();
			for (Iterator mt = strings.iterator(); mt.hasNext();) {
				extractedNodeText.append(((MatchedText) mt.next()).text);
			}
			int startPos = 0;
			for (int i = 0; i < nonLatincStringKeywords.length; ++i) {
				// Ok, now we will add to the regions the segment list
				while ((startPos = extractedNodeText.indexOf(nonLatincStringKeywords[i], startPos)) >= 0) {
					int startPos2 = startPos;
					int endPos2 = startPos2 + nonLatincStringKeywords[i].length();
					int textPos = 0;
					for (Iterator mt = strings.iterator(); mt.hasNext();) {
						MatchedText matchData = (MatchedText) mt.next();
						// Regions overlapping the keyword's span [start, end) are added.
						if ((startPos2 < textPos + matchData.text.length()) && (endPos2 > textPos))
							nonLatincRegions.add(matchData.region);
						textPos += matchData.text.length();
						// Texts are in document order, so no later text can overlap once past the
						// end.
						if (textPos > endPos2)
							break;
					}
					// Searching resumes after the match, so overlapping occurrences are not
					// counted.
					startPos = endPos2;
				}
			}
		}
		Set unrestrictedRegions = new HashSet();
		try {
			// Runs even with no CJK keywords, in which case the empty keyword array adds nothing.
			parseXml(xml, new SubstringMatchCollector(nonLatincStringKeywords, unrestrictedRegions));
		} catch (Exception e) {
		}
		// Now merge the sets
		Set[] foundSets = new Set[] { //
				latincRegions, nonLatincRegions, unrestrictedRegions //
		};
		Set foundRegions = new HashSet();
		for (int es = 0; es < foundSets.length; ++es) {
			for (Iterator regionI = foundSets[es].iterator(); regionI.hasNext();) {
				Object region = regionI.next();
				// Sets already ignore duplicates; the union holds each region once.
				if (!foundRegions.contains(region))
					foundRegions.add(region);
			}
		}
		return foundRegions;
	}

	/**
	 * Helper to detect if the character matches chines japanese charactes.
	 */
	private static boolean isCjk(Character.UnicodeBlock currBlock) {
		// Only the block of a phrase's first character decides its search method.
		for (Character.UnicodeBlock b : cjkBlocks)
			if (b.equals(currBlock))
				return true;
		return false;
	}

	public final static class MatchedText {
		final Highlight region;
		final String text;

		public MatchedText(Highlight region, String text) {
			this.region = region;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Extracts text of the full recoIndex document, minus duplicates: the
	 * first text of each region, followed by the other texts that were not
	 * already output as a first text.
	 */
	public static StringBuilder extractText(Reader reader) {
		StringBuilder result = new StringBuilder();
		final Set seenWords = new HashSet();
		final Set repeatingWords = new HashSet();
		XMLFilterImpl filter = new TextRegionFilter() {
			Highlight lastParagraph = null;

			@Override
			public void addMatch(CharSequence sequence, Highlight region, int expectedWidth) {
				String text = sequence.toString();
				// A change of region starts a new output entry; the appended space keeps words of
				// different regions apart.
				if (!region.equals(lastParagraph)) {
					// This makes sure that we won't be able to concatenate
					// words
					lastParagraph = region;
					result.append(text).append(' ');
					seenWords.add(text);
				} else if (!seenWords.contains(text))
					repeatingWords.add(text);
			}
		};
		XMLReader xr = null;
		try {
			try {
				xr = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");
			} catch (SAXException e) {
				log.error("Failed to initialize SAX parser", e);
				throw e;
			}
			filter.setEntityResolver(new DtdResolvingFilter());
			filter.setParent(xr);
			filter.parse(new InputSource(reader));
		} catch (Exception e) {
			// Any failure, including reader creation, yields empty text rather than partial
			// output.
			return new StringBuilder("");
		}
		for (Iterator ri = repeatingWords.iterator(); ri.hasNext();)
			result.append(((String) ri.next())).append(' ');
		return result;
	}

	/**
	 * Replaces accented Latin-1 letters, the OE ligatures and Y with
	 * diaeresis by their unaccented forms.
	 */
	public static String stripDiacritics(String source) {
		if (source == null)
			return null;
		int len = source.length();
		char[] out = new char[len];
		char[] in = source.toCharArray();
		// Each input char writes at most two, so twice the length always suffices; for length 0
		// the loop is skipped and an empty string returns.
		int nlen = len * 2;
		// max GROWTH is to double the size
		int mlen = len;
		while (mlen < nlen)
			mlen *= 2;
		if (mlen != len)
			out = new char[mlen];
		// o is the write position in out
		int o = 0;
		for (int c = 0, s = 0; c < len; ++c, ++s) {
			int ch = in[s];
			switch (ch) {
			// only some latin blocks
			case '\u00C0': // A
			case '\u00C1':
			case '\u00C2':
			case '\u00C3':
			case '\u00C4':
			case '\u00C5':
				out[o++] = 'A';
				continue;
			case '\u00C6': // AE
				out[o++] = 'A';
				out[o++] = 'E';
				continue;
			case '\u00C7': // C
				out[o++] = 'C';
				continue;
			case '\u00C8': // E
			case '\u00C9':
			case '\u00CA':
			case '\u00CB':
				out[o++] = 'E';
				continue;
			case '\u00CC': // I
			case '\u00CD':
			case '\u00CE':
			case '\u00CF':
				out[o++] = 'I';
				continue;
			case '\u00D0': // D
				out[o++] = 'D';
				continue;
			case '\u00D1': // N
				out[o++] = 'N';
				continue;
			case '\u00D2': // O
			case '\u00D3':
			case '\u00D4':
			case '\u00D5':
			case '\u00D6':
			case '\u00D8':
				out[o++] = 'O';
				continue;
			case '\u0152': // OE
				out[o++] = 'O';
				out[o++] = 'E';
				continue;
			case '\u00D9': // U
			case '\u00DA':
			case '\u00DB':
			case '\u00DC':
				out[o++] = 'U';
				continue;
			case '\u00DD': // Y
			case '\u0178':
				out[o++] = 'Y';
				continue;
			case '\u00DE': // TH
				out[o++] = 'T';
				out[o++] = 'H';
				continue;
			case '\u00DF': // sz
				out[o++] = 's';
				out[o++] = 's';
				continue;
			case '\u00E0': // a
			case '\u00E1':
			case '\u00E2':
			case '\u00E3':
			case '\u00E4':
			case '\u00E5':
				out[o++] = 'a';
				continue;
			case '\u00E6': // ae
				out[o++] = 'a';
				out[o++] = 'e';
				continue;
			case '\u00E7': // c
				out[o++] = 'c';
				continue;
			case '\u00E8': // e
			case '\u00E9':
			case '\u00EA':
			case '\u00EB':
				out[o++] = 'e';
				continue;
			case '\u00EC': // i
			case '\u00ED':
			case '\u00EE':
			case '\u00EF':
				out[o++] = 'i';
				continue;
			case '\u00F0': // d
				out[o++] = 'd';
				continue;
			case '\u00F1': // n
				out[o++] = 'n';
				continue;
			case '\u00F2': // o
			case '\u00F3':
			case '\u00F4':
			case '\u00F5':
			case '\u00F6':
			case '\u00F8':
				out[o++] = 'o';
				continue;
			case '\u0153': // oe
				out[o++] = 'o';
				out[o++] = 'e';
				continue;
			case '\u00F9': // u
			case '\u00FA':
			case '\u00FB':
			case '\u00FC':
				out[o++] = 'u';
				continue;
			case '\u00FD': // y
			case '\u00FF':
				out[o++] = 'y';
				continue;
			case '\u00FE': // th
				out[o++] = 't';
				out[o++] = 'h';
				continue;
			default:
				// copy
				out[o++] = (char) ch;
				continue;
			}
		}
		// Only the written part of the buffer
		return new String(out, 0, o);
	}

	/**
	 * Parses the recoIndex XML through the given filter, resolving DTDs
	 * from local copies.
	 * 
	 * @param xml
	 *            The xml input byte buffer
	 * @param filter
	 *            the filter
	 * @throws SAXException
	 *             if the underlying parsing engine fail
	 * @throws IOException
	 *             if the underlying input stream fails
	 */
	private static void parseXml(byte[] xml, TextRegionFilter filter) throws SAXException, IOException {
		XMLReader xr = null;
		try {
			xr = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");
		} catch (SAXException e) {
			log.error("Failed to initialize SAX parser", e);
			throw e;
		}
		// The filter forwards entity resolution to the local DTD copies, so no DTD is fetched by
		// system ID when a copy exists.
		filter.setEntityResolver(new DtdResolvingFilter());
		filter.setParent(xr);
		// A new reader is created on each call, since the three searches each parse the bytes
		// again.
		filter.parse(new InputSource(new ByteArrayInputStream(xml)));
	}

	private static String normalize(String phrase) {
		phrase = phrase.trim();
		// Surrounding quotes are removed only as a pair; a lone quote stays.
		if (phrase.startsWith("\"") && phrase.endsWith("\"") && phrase.length() > 1)
			phrase = phrase.substring(1, phrase.length() - 1);
		// Trimmed again because quoted phrases may have inner padding, e.g. "\" abc \"" becomes
		// "abc".
		phrase = phrase.trim();
		return phrase;
	}
}
