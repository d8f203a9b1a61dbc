/*
 * Loads each bundled property file into a per-file set of raw Properties, and splits out the
 * per-app keys. Lookups walk the files in PropFile order (RELEASE, then BASE, then BUILD, skipping
 * PLAY) and fall back to each key's enum default. One shared instance is built through getInstance
 * or initializeWithApp. Its constructor resolves a referral code and starts a PropertiesLoader
 * thread that reads or creates the referral file. That thread and getReferralCode coordinate
 * through lock, loading and fileReferralRead.
 */
package app.props;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import channel.ChannelUtils;
import com.evernote.common.util.AppStoreUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads the build property files bundled as raw resources and the referral code.
 */
public class BuildProperties {

    /**
     * Holds one loaded file: the raw Properties plus, for every App, the subset of PropKey values
     * found under that app's prefix.
     */
    protected static class PropertiesSet {

        public final String fileName;
        public final HashMap<App, AppProperties> appProperties;
        public final Properties properties;

        public PropertiesSet(String fileName, HashMap<App, AppProperties> appProperties, Properties properties) {
            this.fileName = fileName;
            this.appProperties = appProperties;
            this.properties = properties;
        }

        /**
         * Lists only InfoKey entries that have a non-empty value, then each app's block; the app
         * blocks follow HashMap iteration order, which is unspecified.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PropertiesSet: ").append(fileName).append(" {").append(lineSeparator);

            // Print out file attributes first
            for(InfoKey v : InfoKey.values()) {
                String prop = properties.getProperty(v.getPropString());
                if(!TextUtils.isEmpty(prop)) {
                    sb.append("  ").append(v.getPropString()).append("=").append(prop).append(lineSeparator);
                }
            }

            // Go through all app properties and dump them to the string builder
            for(AppProperties props : appProperties.values()) {
                sb.append(props.toString());
            }
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Per-app view of one file, keyed by the bare PropKey string (for example "referralCode", with
     * no app prefix); keys absent from the file are simply not put.
     */
    public static class AppProperties {

        public final String appName;
        public final Properties properties = new Properties();

        public AppProperties(String appName) {
            this.appName = appName;
        }

        /**
         * Prints every PropKey, so a key missing from properties appears as the text "null", which
         * is what StringBuilder appends for a null String.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("  AppProperties: ").append(appName).append(lineSeparator);
            for(PropKey k : PropKey.values()) {
                sb.append("    ").append(k.getPropString()).append(": ");
                sb.append(properties.getProperty(k.getPropString()));
                sb.append(lineSeparator);
            }
            return sb.toString();
        }
    }

    /**
     * File-wide keys read without an app prefix; a default of null means getInfo returns null when
     * no file sets the key.
     */
    public static enum InfoKey {

        BUNDLE_NAME("bundleName", "none"),
        REVISION("revision", "unknown"),
        BUILD_TYPE("type", "public"),
        GIT_HASH("gitHash", "?"),
        BASE_SEARCH_URI("baseSearchUri", null),
        COPYRIGHT_YEAR("copyrightYear", "2021");

        private final String propertyString;
        private final String defaultValue;

        private InfoKey(String propString, String defaultValue) {
            this.propertyString = propString;
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

        public String getPropString() {
            return propertyString;
        }

        /**
         * Linear search over the enum; returns null for any string that is not an InfoKey, such as
         * "platform", and throws NullPointerException if propertyString is null.
         */
        public static String propertyToDefault(String propertyString) {
            for(InfoKey key : InfoKey.values()) {
                if(propertyString.equals(key.getPropString())) {
                    return key.getDefaultValue();
                }
            }
            return null;
        }
    }

    /**
     * Per-app keys; in a file they are written as "<app prop string>.<key>", for example
     * "evernote.referralCode".
     */
    public static enum PropKey {

        REFERRAL_CODE("referralCode", null),
        AUTO_UPDATE_URL("autoUpdateURL", "none"),
        RATE_URI("rateURI", null),
        PRODUCT_URI("productURI", null),
        DIRECT_DOWNLOAD_LOOKUP_URL("directDownloadLookupUrl", null),
        AUTO_UPDATE_PERIOD("autoUpdatePeriod", Long.toString(86400000L)),
        LAUNCHER_URI("launcherUri", null);

        private final String propertyString;
        private final String defaultValue;

        private PropKey(String propString, String defaultValue) {
            this.propertyString = propString;
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

        public String getPropString() {
            return propertyString;
        }
    }

    /**
     * Maps an app's property prefix to the package name that initializeWithApp matches against
     * Context.getPackageName().
     */
    public static enum App {

        EVERNOTE("evernote", "com.obnevio.oldEverTask"),
        EVERNOTE_WORLD("evernoteWorld", "com.evernote.world"),
        EVERNOTE_WIDGET("evernoteWidget", "com.evernote.widget"),
        FOOD("food", "com.evernote.food"),
        HELLO("hello", "com.evernote.hello"),
        DALTETRO("daltetro", "com.evernote.daltetro"),
        SKITCHDEV("skitchdev", "com.evernote.daltetro.dev"),
        SKITCHBETA("skitchbeta", "com.evernote.daltetro.beta"),
        SKITCHWORLD("skitchworld", "com.evernote.daltetro.world"),
        OFFICE_SUITE("office_suite", "com.mobisystems.editor.office_with_reg");

        private final String propertyString;
        private final String packageName;

        private App(String propString, String packageName) {
            this.propertyString = propString;
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPropString() {
            return propertyString;
        }
    }

    /**
     * Declaration order is also the lookup priority used by getAppProperty, getInfo and
     * getRawProperty, so BUILD, named "override", is consulted last and only fills values the
     * earlier files leave empty.
     */
    public static enum PropFile {

        RELEASE(R.raw.release_prop, "release"),
        PLAY(R.raw.play_prop, "play"),
        BASE(R.raw.base_prop, "base"),
        /**
         * buildPropId is read once, when this enum is first initialized, so setBuildPropId only
         * takes effect if it is called before PropFile is first used, which happens at the latest
         * in the first constructor call.
         */
        BUILD(buildPropId, "override");

        private final int resourceId;
        private final String fileName;

        private PropFile(int resourceId, String fileName) {
            this.resourceId = resourceId;
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    public final App app;
    /**
     * Only files whose resource was found and loaded get an entry, so a get on a missing file
     * returns null.
     */
    public HashMap<PropFile, PropertiesSet> propertySets = new HashMap<>();
    /**
     * Set to the result of readReferralFile by the loader thread before it takes lock and clears
     * loading, which lets getReferralCode see the value after its synchronized block.
     */
    boolean fileReferralRead = false;
    /**
     * Guarded by lock: true from just before the loader thread starts until that thread finishes.
     */
    boolean loading = false;
    Object lock = new Object();
    private Context context;
    /**
     * Starts as the value resolved from the property files and can be replaced by the first line
     * of a referral file.
     */
    private String referralCode;
    private static final String lineSeparator = System.getProperty("line.separator");
    private static int buildPropId = R.raw.build_prop;

    private static BuildProperties instance;

    /**
     * Lazily builds the instance on first call; initialize throws IllegalStateException when the
     * package matches no App.
     */
    public static synchronized BuildProperties getInstance(Context context) {
        if(instance == null) {
            initialize(context);
        }
        return instance;
    }

    public static synchronized void initialize(Context context) throws IllegalStateException {
        initializeWithApp(context, null);
    }

    /**
     * Only the first successful call creates the instance, so a later call with a different app is
     * ignored. With a null app the package name must equal one App's package name exactly,
     * otherwise nothing is created and the exception is thrown.
     */
    public static synchronized void initializeWithApp(Context context, @Nullable App app) throws IllegalStateException {
        if(instance == null) {
            if(app == null) {
                String packageName = context.getPackageName();
                for(App a : App.values()) {
                    if(a.getPackageName().equals(packageName)) {
                        app = a;
                        Logger2.info("Current app is: " + app.getPropString());
                        break;
                    }
                }
                if(app == null) {
                    throw new IllegalStateException("App package is not supported");
                }
            }
            instance = new BuildProperties(context, app);
        }
    }

    /**
     * Must run before PropFile is initialized; see the BUILD constant.
     */
    public static void setBuildPropId(int buildPropId) {
        BuildProperties.buildPropId = buildPropId;
    }

    protected BuildProperties(Context context, App app) {
        this.context = context;

        // Initialize build property sets
        this.app = app;
        // A missing resource is logged and skipped, so that file gets no PropertiesSet rather than
        // an empty one.
        for(PropFile propFile : PropFile.values()) {
            Properties properties = new Properties();
            try {
                InputStream in = this.context.getResources().openRawResource(propFile.getResourceId());
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
                Logger2.info("propFile: " + propFile.getFileName() + " is now loaded");
            } catch (Resources.NotFoundException e) {
                Logger2.info("Failed to find prop file resource: " + propFile.getFileName());
                continue;
            } catch (IOException e) {
                Logger2.logError(e, "Failed to open " + propFile.getFileName() + " property file");
                continue;
            }

            // Iterate through all applications and initialize all application properties
            HashMap<App, AppProperties> appProperties = new HashMap<App, AppProperties>();

            // Every App gets an AppProperties entry, even one with no keys, so getAppProperties
            // returns null only when the whole file is absent.
            for(App a : App.values()) {
                AppProperties ap = new AppProperties(a.getPropString());

                // Iterate through all properties and attempt to grab the value of the property
                for(PropKey pk : PropKey.values()) {
                    // For App.EVERNOTE and PropKey.RATE_URI this reads "evernote.rateURI".
                    String propValue = properties.getProperty(a.getPropString() + "." + pk.getPropString());
                    if(propValue != null) {
                        ap.properties.put(pk.getPropString(), propValue);
                    }
                }
                appProperties.put(a, ap);
            }

            PropertiesSet propertiesSet = new PropertiesSet(propFile.getFileName(), appProperties, properties);
            propertySets.put(propFile, propertiesSet);
        }

        // Grab referral code
        // NOTE: We need the appProperties to be set before calling getPropertyFromFile
        String referralCode = null;
        PropKey key = PropKey.REFERRAL_CODE;
        // Same lookup order as getAppProperty: with referralCode empty in RELEASE and set in BASE,
        // BASE's value is taken and BUILD is not read.
        for(PropFile prop : PropFile.values()) {
            // PLAY is always skipped.
            if(prop == PropFile.PLAY) {
                continue;
            }

            referralCode = getPropertyFromFile(prop, app, key);
            if(!TextUtils.isEmpty(referralCode)) {
                break;
            }
        }

        if(TextUtils.isEmpty(referralCode)) {
            referralCode = key.getDefaultValue();
        }
        this.referralCode = referralCode;

        // Set before start so a getReferralCode call made right after construction waits, and so
        // the loader thread's later reset to false cannot be overwritten by this line.
        loading = true;
        new PropertiesLoader(this).start();
        StringBuilder sb = new StringBuilder();
        sb.append("ReleaseProperties: " + lineSeparator);
        // getInfo returns each key's enum default when no file has it, so the logged values are
        // never left blank except for BASE_SEARCH_URI.
        for(InfoKey key1 : InfoKey.values()) {
            sb.append("  ").append(key1.getPropString()).append("=").append(getInfo(key1)).append(lineSeparator);
        }
        Logger2.info(sb.toString());
    }

    /**
     * Returns null when the file was not loaded; otherwise the app's entry, which is always
     * present for a loaded file.
     */
    public AppProperties getAppProperties(PropFile propFile, App app) {
        PropertiesSet set = propertySets.get(propFile);
        if(set != null && set.appProperties != null) {
            return set.appProperties.get(app);
        }
        return null;
    }

    public String getPropertyFromFile(PropFile propFile, App app, BuildProperties.PropKey property) {
        AppProperties appProps = getAppProperties(propFile, app);
        if(appProps != null) {
            return appProps.properties.getProperty(property.getPropString());
        }
        return null;
    }

    /**
     * An empty string in a file counts as unset and falls through to the next file, then to the
     * PropKey default; a null app skips the files entirely and yields the default.
     */
    public String getAppProperty(PropKey key) {
        String property = null;

        if(app != null) {
            for(PropFile prop : PropFile.values()) {
                if(prop == PropFile.PLAY) {
                    continue;
                }

                property = getPropertyFromFile(prop, app, key);
                if(!TextUtils.isEmpty(property)) {
                    break;
                }
            }
        }

        if(TextUtils.isEmpty(property)) {
            property = key.getDefaultValue();
        }
        return property;
    }

    /**
     * Unlike getInfo this checks only for null, so a key set to an empty string in RELEASE stops
     * the search and returns "". Keys that are not InfoKey strings fall back to null.
     */
    public String getRawProperty(String key) {
        String value = null;
        for(PropFile prop : PropFile.values()) {
            if(prop == PropFile.PLAY) {
                continue;
            }

            PropertiesSet set = propertySets.get(prop);
            if(set != null) {
                value = set.properties.getProperty(key);
            }
            if(value != null) break;
        }

        if(value == null) {
            value = InfoKey.propertyToDefault(key);
        }
        return value;
    }

    /** The platform this build was made for, from the build's "platform" property (null when no file names one). */
    public String getPlatform() {
        return getRawProperty("platform");
    }

    /**
     * Empty values fall through to the next file, then to the InfoKey default.
     */
    public String getInfo(InfoKey key) {
        String value = null;
        for(PropFile prop : PropFile.values()) {
            if(prop == PropFile.PLAY) {
                continue;
            }

            value = getInfoFromFile(prop, key);
            if(!TextUtils.isEmpty(value)) {
                break;
            }
        }

        if(TextUtils.isEmpty(value)) {
            value = key.getDefaultValue();
        }
        return value;
    }

    /**
     * Reads the key without an app prefix from that file's raw properties; null if the file was
     * not loaded or lacks the key.
     */
    public String getInfoFromFile(PropFile propFile, InfoKey key) {
        PropertiesSet set = propertySets.get(propFile);
        if(set != null) {
            return set.properties.getProperty(key.getPropString());
        }
        return null;
    }

    /**
     * Waits until the background read of the referral file has finished, reads it here if that
     * read did not succeed, and then returns the channel.
     *
     * @return the channel from ChannelUtils, "No_Channel" as its fallback
     */
    public String getReferralCode() {

        // loading is both checked and cleared under lock, so the loader's notifyAll cannot land
        // between the check and the wait. An interrupt ends the wait early and is dropped.
        synchronized (this.lock) {
            if(this.loading) {
                try {
                    Logger2.info("waiting for referral code init");
                    this.lock.wait();
                    Logger2.info("done waiting for referral code init");
                } catch (InterruptedException e) {

                }
            }
        }
        // If the background read failed, the file is read again on the calling thread.
        if(!fileReferralRead) {
            readReferralFile();
        }
        // The returned value comes from ChannelUtils, not from the referralCode field.
        return ChannelUtils.getChannel(context, "No_Channel");
    }

    /**
     * The path where the referral file may exist. <br/>
     * 1=sdcard/Evernote/code.txt <br/>
     * 2=sdcard/.enref <br/>
     * any other value=getFilesDir()/.enref <br/>
     *
     * @param type which location to return
     * @return null if unable to determine
     */
    protected String getPropertyPath(int type) {
        // Type 3, as used by readReferralFile, and any other value besides 1 or 2 resolve to the
        // app files directory, which needs no mounted storage.
        if(type != 1 && type != 2) {
            return context.getFilesDir() + "/.enref";
        }

        boolean prioritizeCodeTxt = (type == 1);
        String path = null;
        // Types 1 and 2 give null unless external storage reports MEDIA_MOUNTED, and
        // readReferralFile treats null as "not present".
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStorageDirectory();
            if(dir != null) {
                path = dir.getPath();
                if(prioritizeCodeTxt) {
                    path += "/Evernote/code.txt";
                } else {
                    path += "/.enref";
                }
            } else {
                path = null;
            }
        } else {
            Logger2.info("getPropertyPath()::state not mounted=" + state);
        }
        return path;
    }

    /**
     * Both checks compare against BUILD_TYPE, whose default "public" makes each return false when
     * no file sets it.
     */
    public boolean isContinuousIntegration() {
        return ("continuous_integration".equals(getInfo(InfoKey.BUILD_TYPE)));
    }

    public boolean isDevelopment() {
        return ("development".equals(getInfo(InfoKey.BUILD_TYPE)));
    }

    /**
     * <pre>
     * Read in the property text 'referralCode' from a file.
     * Check the files in order of priority;
     *  sdcard/Evernote/code.txt
     *  sdcard/.enref
     *  the getFilesDir
     *  If none of the files exists, create the .enref file in getFilesDir and write the referralCode
     * </pre>
     *
     * @return true for success and false for failure
     */
    protected boolean readReferralFile() {

        File propertyPath = null;
        BufferedReader br = null;
        try {
            // Pick the file in the lowest index which is present and readable.
            for(int i = 1; i <= 3; i++) {
                String tmpfile = getPropertyPath(i);
                if(TextUtils.isEmpty(tmpfile)) {
                } else {
                    File tmpPath = new File(tmpfile);
                    if(tmpPath.exists() && tmpPath.isFile() && tmpPath.canRead()) {
                        propertyPath = tmpPath;
                        break;
                    }
                }
            }

            // None found, create the file in the last location.
            if(propertyPath == null) {
                // The result of writeFile is not used here; this branch returns true either way
                // and leaves referralCode unchanged. With a null referralCode the write throws
                // inside writeFile and is caught there.
                String tmpFileName = getPropertyPath(3);
                writeFile(tmpFileName, referralCode);
                return true;
            }

            FileReader fr = new FileReader(propertyPath);
            br = new BufferedReader(fr);
            // Only the first line is used; a missing, empty or whitespace-only line keeps the code
            // resolved from the property files.
            String tmp = br.readLine();
            if(tmp != null) {
                tmp = tmp.trim();
                if(tmp.length() > 0) {
                    referralCode = tmp;
                    Logger2.info("From file referralCode=" + referralCode);
                }
            }
        } catch (Exception e) {
            // Any failure in finding or reading the file returns false, which leaves
            // fileReferralRead false so getReferralCode retries.
            return false;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        return true;
    }

    /**
     * Write a file.
     *
     * @param type path of the file; if the file does not exist, it will be created.
     * @param value text written to the file
     * @return true if the file was written, false on failure
     */
    protected boolean writeFile(String type, String value) {
        // type is a full path here, as built by getPropertyPath.
        File file = new File(type);
        try {
            if(!file.exists()) {
                File pp = file.getParentFile();
                // The return values of mkdirs and createNewFile are not checked; a failure shows
                // up when the stream is opened, which throws and is caught below.
                pp.mkdirs();
                file.createNewFile();
            }
            // Opening without append truncates any existing content, so the file ends up holding
            // exactly value.
            FileOutputStream fo = new FileOutputStream(file);
            try {
                // getBytes uses the platform default charset, and a null value throws here, which
                // is caught and reported as false.
                fo.write(value.getBytes());
            } finally {
                fo.close();
            }
            return true;
        } catch (Exception e) {
            Logger2.logError(e, "writeTrackingFile()" + e.toString());
            return false;
        }
    }
}
