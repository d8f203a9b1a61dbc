/*
 * Holds a shared set of office-document MIME type strings, filled once when the class is
 * initialized.
 */
package mimetypes;

import java.util.HashSet;
import java.util.Set;

public class MimeTypes
{
	/**
	 * Lookups are exact, case-sensitive string matches, so "Application/MSWord" is not found.
	 */
	public static final Set<String> officeMimeTypes = new HashSet<String>();

	static
	{
		Set<String> objectMediaMimeTypes = new HashSet<String>();
		objectMediaMimeTypes.add("image/gif");
		objectMediaMimeTypes.add("image/jpeg");
		objectMediaMimeTypes.add("image/png");
		objectMediaMimeTypes.add("audio/wav");
		objectMediaMimeTypes.add("audio/mpeg");
		objectMediaMimeTypes.add("audio/amr");
		objectMediaMimeTypes.add("application/vnd.evernote.ink");
		objectMediaMimeTypes.add("application/pdf");
		objectMediaMimeTypes.add("video/mp4");
		objectMediaMimeTypes.add("audio/aac");
		objectMediaMimeTypes.add("audio/mp4");

		// Covers older and newer type names for word-processing, presentation and spreadsheet
		// files, and two naming schemes, vnd.apple and x-iwork, for each of three further formats.
		officeMimeTypes.add("application/msword");
		officeMimeTypes.add("application/mspowerpoint");
		officeMimeTypes.add("application/excel");
		officeMimeTypes.add("application/vnd.ms-word");
		officeMimeTypes.add("application/vnd.ms-powerpoint");
		officeMimeTypes.add("application/vnd.ms-excel");
		officeMimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		officeMimeTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		officeMimeTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		officeMimeTypes.add("application/vnd.apple.pages");
		officeMimeTypes.add("application/vnd.apple.numbers");
		officeMimeTypes.add("application/vnd.apple.keynote");
		officeMimeTypes.add("application/x-iwork-pages-sffpages");
		officeMimeTypes.add("application/x-iwork-numbers-sffnumbers");
		officeMimeTypes.add("application/x-iwork-keynote-sffkey");

		Set<String> scriptMimeTypes = new HashSet<String>();
		scriptMimeTypes.add("application/x-sh");
		scriptMimeTypes.add("application/x-bsh");
		scriptMimeTypes.add("application/sql");
		scriptMimeTypes.add("application/x-sql");

		Set<String> relativePathFiles = new HashSet<String>();
		relativePathFiles.add(".");
		relativePathFiles.add("..");

		Set<String> clipperNames = new HashSet<String>();
		clipperNames.add("yx_default");
		clipperNames.add("clipper_chr");
		clipperNames.add("clipper_qq");
		clipperNames.add("clipper_360aq");
		clipperNames.add("clipper_360js");
		clipperNames.add("clipper_saf");
		clipperNames.add("clipper_common");
	}
}
