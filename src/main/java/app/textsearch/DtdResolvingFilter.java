package app.textsearch;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A filter that uses a local copy of DTDs to parse the
 * recognition text.
 */
class DtdResolvingFilter
	extends XMLFilterImpl
	{

	public DtdResolvingFilter()
		{
		super();
		}
		
	/**
	 * Looks the DTD up under "/dtds" on the class path, by the last
	 * path segment of the system ID.
	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
	 */
	@Override
	public InputSource resolveEntity(String publicID, String systemID) 
		throws SAXException, IOException
		{
		if (systemID == null)
			{ publicID = systemID = null; }
		if (systemID != null)
			{  
			// Only the last segment is kept, so "a/b/x.dtd" and "x.dtd" both look up
			// "/dtds/x.dtd".
			String local = "/" + systemID.substring(systemID.lastIndexOf('/') + 1);
			InputStream in = null;
			// A missing local copy falls through to the default resolution instead of failing
			// here.
			if ( (in = DtdResolvingFilter.class.getResourceAsStream("/dtds" + local)) != null)
				 {
				 InputSource result = new InputSource(in);
				 result.setPublicId(publicID);
				 result.setSystemId(systemID);
				 return result;
				 }
			}
		// Reached for a null system ID or when no local copy exists.
		return (super.resolveEntity(publicID, systemID));
		}
}
