/*
 * Fills one shared UriCodeMatcher with path patterns under a single authority string, each paired
 * with an integer code, while the class is being initialized. The field is created first with the
 * constructor argument -1, which differs from every code registered here because all of them are
 * positive. The static block then runs in textual order and adds each pattern. Java runs the field
 * initializer and the static block as part of class initialization, so any read of matcher through
 * this class sees the finished table. Codes are loosely grouped by thousands per area, such as
 * notes near 1000, notebooks 2000, tags 3000, resources 5000 and messages 22000, with outliers
 * such as 12000 and 28000 among the note paths.
 */
package app.provider.uri;

/**
 * Holds no instance state; the static matcher and the block that fills it are the only members, so
 * there is nothing to construct.
 */
public class ProviderUriCodes {

	/**
	 * The reference is final, so every reader shares this one instance. Each addUri call below
	 * passes the same authority, a path pattern and a code.
	 */
	public static final UriCodeMatcher matcher = new UriCodeMatcher(-1);

    static {
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "preference/*", 100);

        // Four recently viewed lists, each a single literal segment, numbered 200 to 203 in the
        // order they are registered.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "recentlyviewednotes", 200);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "recentlyviewedpersonalnotes", 201);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "recentlyviewedbusinessnotes", 202);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "recentlyviewedpersonalnotesexcludenotownedcospacenotes", 203);

		//note table
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes", 1000);
        // The literal children of notes (count, stack, inactive, places and its non_null forms)
        // are all registered before notes/$ further down, the same arrangement the daldaro block
        // keeps.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/count", 1021);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/stack/*", 12000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/inactive", 1016);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "noteattrdata", 1017);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notessnippetresources", 1015);
        // The path notesnippetresourcessummary differs from notessnippetresources above by one
        // letter s and maps to 8002, beside the 8000 and 8001 snippet codes.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider","notesnippetresourcessummary",8002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/places", 1018);
        // The places paths nest three deep: notes/places (1018), then non_null (1019), then
        // non_null/count (1020), each level taking the next code.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/places/non_null", 1019);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/places/non_null/count",
                1020);

        // Each notes/$ sub-path below keeps notes/$ as its prefix and adds one to three further
        // segments, and each shape gets a code of its own.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$", 1001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/inactive/$", 1031);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/snippet", 1014);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/snippet/text", 1023);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/tags", 1002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/resources", 1010);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/resources/*", 1011);
        // The only pattern in the file with three $ segments; it maps to 28000, far outside the
        // 1000 range.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/hash/$/resources/$", 28000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "personal_notes", 1030);
        // relatednotes has two shapes with separate codes: one $ segment (1024) or two * segments
        // (1025).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "relatednotes/$", 1024);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "relatednotes/*/*", 1025);
        // allnotes and allnotes/$ take 1012 and 1013, the same pairing that alllinkednotes uses
        // below with 13012 and 13013.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "allnotes", 1012);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "allnotes/$", 1013);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "allaccountnotes", 1026);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "allaccountnotes/contentclass/*",
                1027);
        // Content paths come in enml, html and scale forms. html has a literal contentclass child
        // (1022) registered before its * child (1005), and scale has a * child (1007).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/content/enml", 1003);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/content/html", 1004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/content/html/contentclass",
                1022);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/content/html/*", 1005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/content/scale", 1006);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/content/scale/*", 1007);
        // The thumbnail and thumbnail/data paths under notes/$ (1008, 1009) pair with the
        // resources/$ thumbnail forms (5007, 5008), which are registered here, ahead of the
        // resources block.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/thumbnail", 1008);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/thumbnail/data", 1009);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "resources/$/thumbnail/data", 5007);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "resources/$/thumbnail", 5008);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notetags", 9000);
		// snippets and snippets_for_notebook take 8000 and 8001; 8002 above and 8003 in the linked
		// block complete this run.
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "snippets", 8000);
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "snippets_for_notebook", 8001);

		//notebook table
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notebooks", 2000);
        // Literal notebook children come first: notecount 2002, count 2005, then size/$ (16004)
        // before the bare size (2004), and only then notebooks/$ (2001) and notebooks/$/notes
        // (2003).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notebooks/notecount", 2002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notebooks/count", 2005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notebooks/size/$", 16004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notebooks/size", 2004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notebooks/$", 2001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notebooks/$/notes", 2003);

		//tag table
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "tags", 3000);
        // tags has the same shape as notebooks: count 3005, notecount 3002 and notes 3004 are
        // registered before tags/$ (3001) and tags/$/notes (3003).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "tags/count", 3005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "tags/notecount", 3002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "tags/notes", 3004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "tags/$", 3001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "tags/$/notes", 3003);

        // smarttags takes 3007 inside the tag range; the reminder paths below continue with 3008
        // and 3009, and linkedtags/notes later takes 3006.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "smarttags", 3007);

        /** saved search **/
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "savedsearches", 4000);
        // savedsearches/$ pairs with savedsearches as 4001 and 4000. The single-segment
        // savedsearch and personal_savedsearch further down use 10007 and 10014 instead.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "savedsearches/$", 4001);

        /** remindernote tables **/
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "remindernotes", 3008);

        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "businessremindernotes", 3009);

		//resource table
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "resources", 5000);
        // Resource paths: the collection (5000), resources/$ (5001), its data (5002) and inkpng
        // (5005); the two thumbnail forms were added earlier among the note paths.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "resources/$", 5001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "resources/$/data", 5002);
		// Starts with notes/ but carries the resource code 5004, so it is grouped with resources
		// although the path sits under a note.
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notes/$/resources_recodata/*", 5004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "resourceappdata", 5006);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "resources/$/inkpng", 5005);

        //error logs table
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "errorLogs", 6000);

		// linkedsearch needs a $ segment and then a * segment (16003), while businesssearch,
		// search and searchall each take a single * segment.
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider","linkedsearch/$/*",16003);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider","businesssearch/*",16007);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "search/*", 7000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "searchall/*", 7001);
        // searchfilterall has its own shape, *, $ and * segments, with code 10013, and is
        // registered before the searchfilter forms.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "searchfilterall/*/$/*", 10013);
        // searchfilter is registered in three shapes: three * segments, one * segment, and the
        // bare path with a trailing slash. All three map to 10000, so the code alone does not show
        // which shape was used.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "searchfilter/*/*/*", 10000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "searchfilter/*", 10000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "searchfilter/", 10000);
        // The businessfilter trio repeats the searchfilter shapes with the shared code 10010,
        // except that its bare form has no trailing slash.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "businessfilter/*/*/*", 10010);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "businessfilter/*", 10010);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "businessfilter", 10010);

		// The three linkedsearchfilter shapes all share 10005: *, $ and * segments; $ then *; and
		// $ with a trailing slash.
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider","linkedsearchfilter/*/$/*",10005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider","linkedsearchfilter/$/*",10005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider","linkedsearchfilter/$/",10005);

        //global search
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "search_suggest_query/*", 100000);
        // The rest of the global search group uses single literal segments with codes between
        // 10001 and 10015, which interleave with the filter codes above.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "searchhistory", 10001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "searchdefinition", 10002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "searchresult", 10003);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "recentsearch", 10006);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "business_recentsearch", 10015);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "savedsearch", 10007);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "personal_savedsearch", 10014);
        // Each context path takes two * segments: 10008 and 10009 for the plain forms, and 10011
        // and 10012 for the business forms registered next.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notebookcontext/*/*", 10008);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "tagcontext/*/*", 10009);

        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "businessnotebookcontext/*/*", 10011);

        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "businesstagcontext/*/*", 10012);

        /**
		 * guid update tables
		 */
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "guidupdates", 11000);

        // linkednotebooks is keyed by literal true and false segments, and each pair shares one
        // code (13028 list, 13029 notecount, 13037 count, 13030 size), so true and false cannot be
        // told apart from the code.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/true", 13028);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/false", 13028);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/notecount/true", 13029);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/notecount/false", 13029);
        // The forms with a trailing slash, linkednotebooks/ (13000) and linkednotebooks/notecount/
        // (13004), are separate patterns from the true and false ones and get separate codes.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/", 13000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/notecount/", 13004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/count", 13024);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/count/true", 13037);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/count/false", 13037);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/size/true", 13030);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/size/false", 13030);
        // size/$ (16005) is registered before the bare size (13001), in the same order as
        // notebooks/size/$ (16004) and notebooks/size.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/size/$", 16005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/size", 13001);

        // linkednotebooks/$ and its notes child come only after every literal linkednotebooks path
        // above.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/$", 13002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotebooks/$/notes", 13003);
		//first sync status table
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "firstsync", 17000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "firstsync/$", 17001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "firstsyncbiz", 17002);

        //linkednote table
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro", 13005);
        // The literal inactive, count and stack paths come before "daldaro/$".
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/inactive", 13020);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/count", 13027);
        // These single-segment literals sit among the daldaro paths and pair with noteattrdata
        // (1017), notessnippetresources (1015) and notesnippetresourcessummary (8002).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednoteattrdata", 13023);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotessnippetresources", 13022);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotessnippetresourcessummary", 8003);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/stack/*", 13039);
        // "daldaro/inactive/$" uses 16008, following the same split as "notes/inactive/$"
        // (1031).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/inactive/$", 16008);
        // The daldaro/$ sub-paths from here repeat the notes/$ ones segment for segment with
        // 13000-range codes: snippet 13021, snippet/text 13026, content forms 13007 to 13011 plus
        // 13025, and thumbnail 13014 and 13015.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$", 13006);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/snippet", 13021);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/snippet/text", 13026);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/content/enml", 13007);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/content/html", 13008);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/content/html/contentclass", 13025);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/content/html/*", 13009);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/content/scale", 13010);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/content/scale/*", 13011);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/thumbnail", 13014);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/thumbnail/data", 13015);
        // The linkedresources thumbnail forms (14007, 14008) are placed among the daldaro paths,
        // as the resources ones were placed among the notes paths.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedresources/$/thumbnail/data", 14007);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedresources/$/thumbnail", 14008);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/resources", 13016);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/resources/*", 13017);
        // daldaro/$/tags takes 16001; the 16000 run also holds linkedtags/$/notes 16002,
        // linkedsearch 16003, the size/$ paths 16004 and 16005, and 16008.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/tags", 16001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "alllinkednotes", 13012);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "alllinkednotes/$", 13013);

        //business note table
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "businessnotes", 13031);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "allbusinessnotes", 13032);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "allactivebusinessnotes", 130321);
        // linkedresources follows the resources layout: 14000 for the collection, 14001 for one $,
        // 14002 for data and 14003 for inkpng.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedresources", 14000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedresources/$", 14001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedresources/$/data", 14002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedresources/$/inkpng", 14003);

        //view (notes and notebooks)
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotesandnotebooks", 13036);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "daldaro/$/resources_recodata/*", 14004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedresourceappdata", 14005);

        //linkednotetag table
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkednotetags", 15000);

        //linkedtag table
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedtags", 13018);
        // businesstags (13034) sits between linkedtags and its children. The literal children
        // count, notecount, nbinfo and notes are all registered before linkedtags/$ (13019).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "businesstags", 13034);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedtags/count", 13038);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedtags/notecount", 13033);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedtags/nbinfo", 13035);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedtags/notes", 3006);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedtags/$", 13019);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedtags/$/notes", 16002);
        // linked_searchhistory takes 16006, separate from searchhistory (10001).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linked_searchhistory", 16006);

		//sync state
		matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "syncstate", 18000);

        //sync errors
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "syncerrors", 18001);
        //search index
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "searchindex", 19000);

        // Codes 20000 to 20013 belong to single-segment names. Their numbers do not follow the
        // order of registration: overflowicon (20008) comes before videoicon (20004).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notejs", 20000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "editnotejs", 20001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "audioicon", 20002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "attachmenticon", 20003);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "overflowicon", 20008);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "videoicon", 20004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "videoiconlarge", 20005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "checkboxicon_unchecked", 20006);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "checkboxicon_checked", 20007);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "archiveicon", 20009);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "editicon", 20010);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "openicon", 20011);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "playicon", 20012);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "postitlogo", 20013);


        /**
		 * shortcuts follow
		 */
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "shortcuts", 21001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "detailed_shortcuts", 21004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "shortcutslog", 21002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "unsynced_linked_nbs", 21003);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "shortcuts_increment", 21005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "shortcuts_decrement", 21006);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "cache", 21007);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "shortcuts_count", 21008);

        /* note locations table**/
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "notelocations", 1028);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedlocations", 1029);

        /**
         * recently used notebook
         */
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "recentNotebooks", 2006);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "recentLinkedNotebooks", 2007);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "recentBusinessNotebooks", 2008);

        //messages
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreads", 22000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreads/#", 22000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messages", 22001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messageattachments", 22002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreadparticipants", 22003);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "contacts", 22004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "contacts/#", 22004);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "identities", 22005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "identities/#", 22005);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreads/#/messages", 22006);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreads/#/messages/#", 22011);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreadchanges", 22019);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreads/#/messagethreadchanges", 22018);
        // 22002 is shared by three shapes: messageattachments, messageattachments/#, and the
        // attachments under messagethreads/#/messages/#, so an attachment path gives the same code
        // by any of these routes.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messageattachments/#", 22002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreads/#/messages/#/attachments", 22002);
        // messagethreads/#/participants shares 22003 with messagethreadparticipants, while a
        // single participant at messagethreads/#/participants/# gets 22012.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreads/#/participants", 22003);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreads/#/participants/#", 22012);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "messagethreads/#/withremovedparticipants", 22021);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "outboundmessages", 22007);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "outboundmessagethreadchanges", 22020);
        // Carries the six-digit code 220010; every other outbound pattern uses a five-digit code
        // in the 22000 range.
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "outboundmessages/#", 220010);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "outboundmessagethreads/#/participants", 22009);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "outboundmessages/#/attachments", 22008);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "outboundmessagethreads/#/messages", 22013);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "outboundmessagethreads", 22014);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "outboundmessagethreads/#", 22015);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "userprofiles", 22016);

        // websocket takes 23002, which falls within the task codes below (23000, 23001, 23003).
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "sharednotes", 22017);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "websocket", 23002);

        //tasks
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "task", 23000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "tasknote", 23001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "taskrule", 23003);

        //Everpen
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "everpen", 27000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "everpen_notebook", 27001);

        //Cospace
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "cospace", 24000);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "cospacenotebook", 24001);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "cospacenote", 24002);
        matcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "cospacemember", 24003);
    }
}
