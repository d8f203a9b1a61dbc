package app.textsearch;

import app.model2.DocumentInfo;
import app.model2.Highlight;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Extende the SAX parser to collect matching text Areas
 * using the highlight model.
 */
class TextRegionFilter
	extends XMLFilterImpl
	{
	private boolean 	inText 	 			= false;
	private int			expectedWidth 		= 0;
	private Highlight   region;
	private final StringBuilder text = new StringBuilder();
	
	/**
	 * The recoIndex information corresponding 
	 * to the Document to wich this filter is binded.
	 */
	protected  DocumentInfo 		recoIndex	= new DocumentInfo();
	
	TextRegionFilter()
		{ super(); }

	/**
	 * Called with the text of each "t" element; subclasses override it.
	 * @param sequence the text
	 * @param region the region of the enclosing "item" element
	 * @param expectedWidth the "w" attribute of the "t" element
	 */
	public void addMatch(CharSequence sequence, Highlight region, int expectedWidth)
		{
		// Only the subclasses' versions are ever called.
		throw null;
		}
		
	/**
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException
		{
		// Text arrives only between a "t" start tag and the next end tag; any end tag clears the
		// flag, so text after a nested element inside "t" is dropped.
		if (inText)
			text.append(ch, start, length);
		}

	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException
		{
		// Reset on every end element, not only "t", so the width never leaks into later text.
		if (inText && text.length() > 0)
			addMatch(text.toString(), region, expectedWidth);
		text.setLength(0);
		inText = false;
		expectedWidth = 0;
		}
		
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
		throws SAXException
		{
		if ("item".equals(qName))
			{
			try
				{
			    // A missing or non-numeric coordinate leaves region at the previous item's value,
			    // since the exception is swallowed.
			    int x = Integer.parseInt(attrs.getValue("x"));
				int y = Integer.parseInt(attrs.getValue("y"));
				int w = Integer.parseInt(attrs.getValue("w"));
				int h = Integer.parseInt(attrs.getValue("h"));
				region = new Highlight(x,y,w,h);
				}
			catch(Exception e)
				{}
			}
		else if ("t".equals(qName))
			{ 
			inText = true;
			// Unlike the item coordinates, a missing or bad "w" here throws and stops the parse.
			expectedWidth = Integer.parseInt(attrs.getValue("w"));
			}
		else if ("recoIndex".equals(qName))
			{
			// The language read here is used by RegexMatchCollector, which relies on this element
			// preceding the text.
			recoIndex.setDocType(attrs.getValue("docType"));
			recoIndex.setEngineVersion(attrs.getValue("engineVersion"));
			recoIndex.setObjectType(attrs.getValue("objType"));
			recoIndex.setLanguage(attrs.getValue("lang"));
			recoIndex.setObjectId(attrs.getValue("objID"));
			}
		}	
	}
