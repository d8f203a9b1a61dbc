package app.content;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.NoteAttributes;

import ce.dispatch.EditorType;

import query.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The immutable wrapper class for the content class string.
 */
public class ContentClass
{
    /**
     * Instances of the content class cache.
     */
    private static final LruCache<String,ContentClass> CACHE =
        new LruCache<String,ContentClass>(20)
        {
            @Override
            protected ContentClass create(String value) {
                return new ContentClass(value);
            }
        };

    /**
     * The empty value for the content class.
     */
    public static final ContentClass EMPTY = new ContentClass("");

    /**
     * The Hello profile content class value
     */
    public static final ContentClass HELLO_PROFILE =
        ContentClass.forName("evernote.hello.profile");

    /**
     * The Hello encounter content class values
     */
    public static final ContentClass HELLO_ENCOUNTER =
        ContentClass.forName("evernote.hello.encounter");

    /**
     * The QMemo content class value
     */
    public static final ContentClass QMEMO =
        ContentClass.forName("lg.qmemo");

    /**
     * The SNote content class value
     */
    public static final ContentClass SNOTE =
        ContentClass.forName("samsung.snote");

    /**
     * The Daltetro content class value
     */
    public static final ContentClass DALTETRO =
        ContentClass.forName("evernote.daltetro");

    /**
     * The Daltetro PDF content class value
     */
    public static final ContentClass DALTETRO_PDF =
        ContentClass.forName("evernote.daltetro.pdf");

    /**
     * The generic contact content class value
     */
    public static final ContentClass CONTACT =
        ContentClass.forName("evernote.contact.1");

    /**
     * The intent util content class value
     */
    public static final ContentClass EVERNOTE_INTENT_UTIL =
        ContentClass.forName("evernote.intent.util");

    /**
     * The web clip content class value
     */
    public static final ContentClass WEB_CLIP =
            ContentClass.forName("WEB_CLIP");

    /**
     * The post web clip content class value
     */
    public static final ContentClass POST_WEB_CLIP =
            ContentClass.forName("POST_WEB_CLIP");

    /**
     * Content class for Penkit notes.
     */
    public static final ContentClass PENKIT_NOTE =
        ContentClass.forName("com.obnevio.huawei.penkitnote");

    /**
     * Content class for wechat clip.
     */
    public static final ContentClass WECHAT_CLIP =
            ContentClass.forName("obnevio.wechatClip");

    public static final ContentClass WECHAT_CLIP_DISABLE =
            ContentClass.forName("obnevio.wechatClip.disable");

    /**
     * Content class for the posted wechat clip.
     */
    public static final ContentClass WECHAT_CLIP_POST =
            ContentClass.forName("obnevio.wechatClip.android.post");

    public static final ContentClass WECHAT_CLIP_POST_DISABLE =
            ContentClass.forName("obnevio.wechatClip.android.post.disable");

    /**
     * The set of content class suitable for handling share
     */
    private static final List<ContentClass> SUPPORTED_CLASSES =
        Collections.unmodifiableList(
            Arrays.asList(
                new ContentClass[] {
                    ContentClass.EVERNOTE_INTENT_UTIL,
                    ContentClass.QMEMO,
                    ContentClass.SNOTE,
                    ContentClass.DALTETRO,
                    ContentClass.DALTETRO_PDF
                }));

    /**
     * Content class for the mind mapping notes
     */
    public static final ContentClass MIND_MAPPING =
        ContentClass.forName("obnevio.mindMapping");

    /**
     * Content class for the super notes
     */
    public static final ContentClass SUPER_NOTE =
            ContentClass.forName("obnevio.superNote");

    public static final ContentClass PESO_RTE =
            ContentClass.forName("obnevio.peso.rte");

    public static final ContentClass PESO_SUPER_NOTE =
            ContentClass.forName("obnevio.peso.superNote");

    public static final ContentClass AUTO_ABSTRACT =
            ContentClass.forName("obnevio.auto.abstract");

    /**
     * Converter from a cursor to a content class.
     * It is expected that column index #0 contains the content class value.
     */

    public static final Converter<ContentClass> CURSOR_CONVERTER =
            new Converter<ContentClass>() {
                @Nullable
                @Override
                public ContentClass convert(@NonNull Cursor source) {
                    String value = source.getString(0);
                    return ContentClass.forName(value);
                }
            };

    // The value of this content class
    @NonNull
    private final String value;

    /**
     * Creates immutable content class wrapper for provided value.
     * The value assumed to be valid as no further checks are
     * performed.
     *
     * @param value the valid content class string value.
     */
    protected ContentClass(@NonNull String value) {
         this.value = value;
    }

    /**
     * Returns a content class instance for provided string value.
     * If provided value is null or empty the <code>EMPTY</code>
     * instance is returned.
     *
     * @param value the string value of content class.
     * @return the content class instance.
     */

    public static ContentClass forName(String value) {
        return TextUtils.isEmpty(value)
            ? EMPTY
            : CACHE.get(value);
    }

    /**
     * Returns a content class instance for P notes.
     *
     * @param text the content of a note.
     * @return the penultimate content class or <code>EMPTY</code>.
     */

    public static ContentClass fromPenultimateText(String text) {
        // Any text containing the substring matches, including text where it appears only
        // incidentally.
        return text != null && text.contains("penultimate")
            ? ContentClass.forName("penultimate")
            : ContentClass.EMPTY;
    }

    /**
     * Extracts the content class name from provided intent. Returns a
     * content class instance.
     *
     * @param intent the intent to extract the content class from.
     * @return the content class instance.
     */
    public static ContentClass fromIntent(Intent intent) {
        return intent == null
                ? EMPTY
                : ContentClass.forName(
                        intent.getStringExtra("CONTENT_CLASS"));
    }

    /**
     * Extracts the content class name from provided bundle. Returns a
     * content class instance.
     *
     * @param bundle the bundle to extract the content class from.
     * @return the content class instance.
     */
    public static ContentClass fromBundle(Bundle bundle) {
        return ContentClass.forName(
                bundle.getString("CONTENT_CLASS"));
    }

    /**
     * Extracts the content classes stored under the "CONTENT_CLASS" key,
     * which may hold a single string or an array of strings.
     *
     * @param bundle the bundle to extract the content classes from.
     * @return the list of content classes, empty if none found.
     */
    @NonNull
    public static List<ContentClass> listFromBundle(Bundle bundle) {
        Object contentClassObj = bundle.get("CONTENT_CLASS");
        if (contentClassObj == null) {
            return Collections.emptyList();
        } else if (contentClassObj instanceof String) {
            return Collections.singletonList(forName((String) contentClassObj));
        } else if (contentClassObj instanceof String[]) {
            String[] stringArray = (String[]) contentClassObj;
            List<ContentClass> results = new ArrayList<>(stringArray.length);
            for (String s : stringArray) {
                results.add(forName(s));
            }
            return results;
        } else {
            // Any other stored type is ignored rather than reported.
            return Collections.emptyList();
        }
    }
    /**
     * Extracts the content class name from provided note. Returns a
     * content class instance.
     *
     * @param note the note to extract the content class from.
     * @return the content class instance.
     */

    public static ContentClass fromNote(NoteAttributes note) {
        return note == null
                ? EMPTY
                : ContentClass.forName(note.getContentClass());
    }

    /**
     * Returns a string representation of content class list for sql's
     * where clause with "in". If <code>shareHandledOnly</code> is
     * set to <code>true</code> then only handled types included into
     * list.
     *
     * @param shareHandledOnly indicates if only share handled types
     *                         should be included into list.
     * @return the content class list string.
     */

    public static String toSqlList(boolean shareHandledOnly) {
        StringBuilder result = new StringBuilder("");
        boolean first = true;
        for(ContentClass clazz: SUPPORTED_CLASSES) {
            if (!shareHandledOnly ||
                    clazz.getShareHandler() != null) {
                if (!first) {
                    result.append(" ,");
                } else {
                    first = false;
                }
                result.append(DatabaseUtils.sqlEscapeString(clazz.value));
            }
        }
        return result.toString();
    }

    /**
     * Compares this content class with provided one to determine if
     * this content class value starts with provided one value.
     *
     * @param clazz the content class to compare.
     * @return <code>true</code> if this content class value starts
     *         with provided's one otherwise <code>false</code>.
     */
    public boolean hasPrefix(@NonNull ContentClass clazz) {
        // The empty class is a prefix of every class, so hasPrefix(EMPTY) is always true.
        return value.startsWith(clazz.value);
    }

    /**
     * The share handler associated with this content class.
     *
     * @return the share handler instance or null if none registered.
     */
    public ShareHandler getShareHandler() {
        if (equals(DALTETRO)) {
            return null;
        }
        if (equals(DALTETRO_PDF)) {
            return null;
        }
        if (equals(SNOTE)) {
            return SNoteShareHandler.getInstance();
        }
        if (equals(EVERNOTE_INTENT_UTIL)) {
            return GenericShareHandler.getInstance();
        }
        if (equals(QMEMO)) {
            return QMemoShareHandler.getInstance();
        }
        return null;
    }

    /**
     * Retrieve a precise map type such as mind mapping.
     *
     * @return EditorType the specific EditorType for this note
     */
    public EditorType getMapType() {
        // The comparison ignores case, unlike equals. Every other value maps to CE_UNO.
        return MIND_MAPPING.value.equalsIgnoreCase(value)
            ? EditorType.MIND_MAP
            : EditorType.CE_UNO;
    }

    /**
     * Checks if this content class value is empty. The value of
     * the "empty" content class is an empty string what is forced
     * by {@link #forName(String)}.
     *
     * @return true if empty otherwise false.
     */
    public boolean isEmpty() {
        return value.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // Compares by value only, so equality never depends on which cached instance is held.
        return  o == this ||
               (o instanceof ContentClass) &&
                value.equals(((ContentClass) o).value);
    }

    /**
     * Returns true if this content class is from SNote or QMemo
     */
    public boolean isSnoteOrQmemo() {
        return equals(SNOTE) || equals(QMEMO);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Checks if this content class has a share handler.
     *
     * @return <code>true</code> if there is a share handler.
     */
    public boolean hasShareHandler() {
        return getShareHandler() != null;
    }

    /**
     * Puts the value of the content class into provided intent. With
     * the "CONTENT_CLASS" as a key.
     * @param intent the intent to put content class into.
     */
    public void putIntoIntent(Intent intent) {
        intent.putExtra("CONTENT_CLASS", value);
    }

    /**
     * Puts the value of the content class into provided bundle. With
     * the "CONTENT_CLASS" as a key.
     * @param bundle the bundle to put content class into.
     */
    public void putIntoBundle(Bundle bundle) {
        bundle.putString("CONTENT_CLASS", value);
    }

    /**
     * Returns the string value of the this content class.
     * @return the string value.
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }


}
