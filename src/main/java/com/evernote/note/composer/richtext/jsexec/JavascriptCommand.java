/*
 * Builds the JavaScript strings sent to the editor page and wraps each in a JavascriptCommand that
 * also keeps its CeCommand and original data for logging. A caller creates a Builder with a
 * CeCommand, optionally sets data, and then calls one of four build methods. Each build method
 * takes a number from the shared JsCommand counter, uses it as the command's priority, and embeds
 * it in the script so the page can report back under that number through noteEditor. CeCommand
 * supplies the name used inside the EN.* calls and decides which commands are sensitive, so
 * toString can keep their data out of logs.
 */
package com.evernote.note.composer.richtext.jsexec;

import androidx.annotation.NonNull;

import com.evernote.android.ce.event.ActionNotificationResponse;
import com.evernote.android.ce.event.CeEventKt;
import com.evernote.android.ce.event.ConfirmAlertResponse;
import com.evernote.android.ce.event.CreateSummaryCeEvent;
import com.evernote.android.ce.event.CreateTemplateCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.event.OptionsPopupResponse;
import com.evernote.util.Global;
import com.evernote.util.JsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javascript command to execute on CE
 */
public class JavascriptCommand extends JsCommandBase {

    /**
     * Both fields are read only by toString; the script itself is stored by JsCommandBase at
     * construction and does not change.
     */
    private final CeCommand ceCommand;
    private final Object data;

    /**
     * The priority passed in is the counter number the builder also embedded in the script.
     */
    protected JavascriptCommand(Object data2, CeCommand ceCommand2, String script, int priority) {
        super(script, priority);
        this.ceCommand = ceCommand2;
        this.data = data2;
    }

    /**
     * There are three outcomes. A command that is not sensitive prints its data and full script. A
     * sensitive command prints only its name and number, except RTE_CONTENT carrying a
     * JsonBuilder, whose JSON is printed with the content string replaced by its length (content
     * "hello" becomes 5). A JSONException falls back to the bare description.
     */
    @Override
    public String toString() {
        String description = "CeJavascriptCommand(" + getPriority() + "): ceCommand=" + this.ceCommand;
        if (!this.ceCommand.isSensitive()) {
            return description + ", data='" + this.data + "', " + getScript();
        } else if (this.ceCommand != CeCommand.RTE_CONTENT || !(this.data instanceof JsonBuilder)) {
            return description;
        } else {
            try {
                // only the length of the note content is logged, not the content itself
                JSONObject out = ((JsonBuilder) this.data).getJson();
                if (out.has("content")) {
                    int len = out.getString("content").length();
                    out.remove("content");
                    out.put("content", len);
                }
                return description + ", data='" + out;
            } catch (JSONException e) {
                return description;
            }
        }
    }

    /**
     * Collects a command and an optional argument. The build methods can be called more than once
     * on one builder, and each call yields a new counter number.
     */
    public static class Builder {
        private CeCommand ceCommand;
        private Object data = null;
        private boolean raw = false;

        public Builder(CeCommand ce) {
            if (ce == null) {
                throw new IllegalArgumentException("ceCommand can't be null");
            }
            this.ceCommand = ce;
        }

        /**
         * Turns the data into argument text. Null means no argument, and a JsonBuilder becomes its
         * JSON text. A String is quoted as a JSON string literal unless it came from setRawData,
         * in which case it is inserted as-is: setData("Arial") gives "Arial" in quotes, while
         * setRawData("true") gives true. Any other object uses toString, so 12 becomes 12.
         */
        private String toJsArgument() {
            if (this.data == null) {
                return null;
            }
            if (this.data instanceof JsonBuilder) {
                return ((JsonBuilder) this.data).getJson().toString();
            }
            if (this.data instanceof String) {
                return this.raw ? (String) this.data : JSONObject.quote((String) this.data);
            }
            return this.data.toString();
        }

        /**
         * With the counter at 7, BOLD with no data gives
         * EN.execCommand('bold');noteEditor.commandExecuted(7); and the counter moves to 8.
         * Locale.US keeps the number in ASCII digits whatever the device locale.
         */
        public JavascriptCommand build() {
            int command = JsCommand.counter.getAndIncrement();
            String script = this.ceCommand.jsExec(toJsArgument());
            return new JavascriptCommand(this.data, this.ceCommand, String.format(Locale.US, "%s;noteEditor.commandExecuted(%d);", script, Integer.valueOf(command)), command);
        }

        /**
         * Unlike the other three builders, this one takes the number after incrementing, so from
         * counter 7 the command gets 8. The page receives the number and the queryCommandEnabled
         * result together through noteEditor.commandEnabled.
         */
        public JavascriptCommand buildCommandEnabled() {
            int command = JsCommand.counter.incrementAndGet();
            return new JavascriptCommand(this.data, this.ceCommand, String.format(Locale.US, "noteEditor.commandEnabled(%d, %s);", Integer.valueOf(command), this.ceCommand.jsQueryCommandEnabled(toJsArgument())), command);
        }

        /**
         * Wraps queryCommandState in noteEditor.sendState so the page returns the state under this
         * command's number.
         */
        public JavascriptCommand buildQueryState() {
            int command = JsCommand.counter.getAndIncrement();
            String script = this.ceCommand.jsQueryState(toJsArgument());
            return new JavascriptCommand(this.data, this.ceCommand, String.format(Locale.US, "noteEditor.sendState(%d, %s);", Integer.valueOf(command), script), command);
        }

        /**
         * Wraps queryCommandValue in noteEditor.sendData so the page returns the value under this
         * command's number.
         */
        public JavascriptCommand buildQueryValue() {
            int command = JsCommand.counter.getAndIncrement();
            String script = this.ceCommand.jsQueryValue(toJsArgument());
            return new JavascriptCommand(this.data, this.ceCommand, String.format(Locale.US, "noteEditor.sendData(%d, %s);", Integer.valueOf(command), script), command);
        }

        /**
         * Clears the raw flag, so String data set here is quoted. Whichever setter runs last
         * decides both the data and the quoting.
         */
        public Builder setData(Object data2) {
            this.raw = false;
            this.data = data2;
            return this;
        }

        public Builder setRawData(String rawData) {
            this.raw = true;
            this.data = rawData;
            return this;
        }
    }










    /**
     * Each constant carries the command name the page's EN functions expect.
     */
    public enum CeCommand {
        ACTIVATE_APP("activateapp"),
        ENML("enml"),
        RTE_CONTENT("rte.content"),
        NOTE("note"),
        ENV("env"),
        RTE_CHANGES("rte.changes"),
        FIND("find"),
        COUNT("count"),
        ACCENTUATE("accentuate"),
        STATS("stats"),
        ACTIVE("content.active"),
        DELETE("rte.delete"),
        MARGIN("margin"),
        SETMARGIN("setmargin"),
        ANNOTATE("annotate"),
        MERGE_CELLS("mergecells"),
        BOLD("bold"),
        FONT_NAME("fontname"),
        FONT_SIZE("fontsize"),
        HIGHLIGHT("highlight"),
        SUPERSCRIPT("superscript"),
        SUBSCRIPT("subscript"),
        STRIKETHROUGH("strikethrough"),
        INDENT("indent"),
        INSERT_HTML("inserthtml"),
        INSERT_HORIZONTAL_RULE("inserthorizontalrule"),
        INSERT_LINE_BREAK("insertlinebreak"),
        INSERT_ORDERED_LIST("insertorderedlist"),
        INSERT_PARAGRAPH("insertparagraph"),
        INSERT_TODO("inserttodo"),
        INSERT_UNORDERED_LIST("insertunorderedlist"),
        ITALIC("italic"),
        OUTDENT("outdent"),
        RESOURCES("resources"),
        UNDERLINE("underline"),
        CREATE_LINK("createlink"),
        UN_LINK("unlink"),
        COPY("copy"),
        CUT("cut"),
        PASTE("paste"),
        RTE_INSERT_TEXT("rte.inserttext"),
        SIMPLE_TEXT("simpletext"),
        FORE_COLOR("forecolor"),
        REMOVE_FORMAT("removeformat"),
        BLOCK_QUOTE("blockquote"),
        CODE_BLOCK("codeblock"),
        CODE("code"),
        JUSTIFY_RIGHT("justifyright"),
        JUSTIFY_LEFT("justifyleft"),
        JUSTIFY_FULL("justifyfull"),
        JUSTIFY_CENTER("justifycenter"),
        REDO("content.redo"),
        UNDO("content.undo"),
        FOCUS("focus"),
        RTE_FOCUS("rte.focus"),
        BLUR("rte.blur"),
        EDITABLE("editable"),
        CRYPT("crypt"),
        REFRESH_RICHLINKS("richlinks.refresh"),
        AUTH_TOKEN("authtoken"),
        OPTION_SELECTED("richlinks.optionselected"),
        CACHED_DATA("richlinks.cacheddata"),
        CREATE_NEW_DRIVE_LINK("google-drive.createdrivelink"),
        /**
         * These six names come from the event classes through CeEventKt.messageId rather than from
         * a literal here.
         */
        CREATE_TEMPLATE(CeEventKt.messageId(CreateTemplateCeEvent.class)),
        CREATE_SUMMARY(CeEventKt.messageId(CreateSummaryCeEvent.class)),
        RESOLVE_OPTIONS_POPUP(CeEventKt.messageId(OptionsPopupResponse.class)),
        RESOLVE_FORM_DIALOG(CeEventKt.messageId(FormDialogResponse.class)),
        RESOLVE_ACTION_NOTIFICATION(CeEventKt.messageId(ActionNotificationResponse.class)),
        RESOLVE_CONFIRM_ALERT(CeEventKt.messageId(ConfirmAlertResponse.class)),
        HAS_CHANGES("changes"),
        RENAME_ATTACHMENT("renameattachment"),
        LINE_HEIGHT("lineheight"),
        SUPER_NOTE_BlOCK_COPY("copyblock"),
        SUPER_NOTE_BlOCK_DELETE("deleteblock"),
        CODE_BLOCK_LANGUAGE_SELECT("languageselect"),
        AUDIO_WAVE_DATA("audiowavedata"),
        CALL_OUT("callout"),
        BOOKMARK("bookmark"),
        ONLINE_VIDEO("onlinevideo"),
        HEADING("heading"),
        INSERT_TODOLIST("inserttodolist"),
        DATE("date"),
        TASK_TIME_SELECTED("timeSelected"),
        DATE_TASK_INFO("datetaskinfo"),
        INSERT_TABLE("inserttable"),
        DELETE_TABLE("deletetable"),
        INSERT_SMART_TABLE("insertsmarttable"),
        DELETE_SMART_TABLE("deletesmarttable"),
        SMART_TABLE_COLUMN_HEADER_NAME("columnheadername"),
        SMART_TABLE_COLUMN_HEADER_BOLD("columnheaderbold"),
        SMART_TABLE_COLUMN_HEADER_ITALICS("columnheaderitalic"),
        SMART_TABLE_COLUMN_HEADER_UNDERLINE("columnheaderunderline"),
        SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH("columnheaderstrikethrough"),
        SMART_TABLE_COLUMN_HEADER_FONT_SIZE("columnheaderfontsize"),
        SMART_TABLE_COLUMN_HEADER_FORE_COLOR("columnheaderforecolor"),
        SMART_TABLE_COLUMN_HEADER_HIGHLIGHT("columnheaderhighlight"),
        SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN("columnheadertextalign"),
        SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR("columnheaderbackgroundcolor"),
        SMART_TABLE_DEACTIVE("smarttabledeactive"),
        SMART_TABLE_MORE_ACTION("smarttablemoreaction"),
        SMART_TABLE_TOGGLE_STATISTICS("smarttablestatistics"),
        PLACE_INSERT_BLOCK("placeinsertblock"),
        CONVERT_BLOCK("convertblock"),
        UN_SELECT("unselect"),
        CONFIRM_AUDIO_MARK("confirmaudiomark"),
        RTE_VERSION("rteversion"),
        RESTORE_VERSION("restore_version"),

        /*mindmap*/
        MIND_MAP_INCREASEINDENT("increaseindent"),
        MIND_MAP_DESCREASEINDENT("decreaseindent"),
        MIND_MAP_ADD_SIBLING("addSiblingNode"),
        MIND_MAP_ADD_CHILD("addchildnode"),
        MIND_MAP_DELETE_NODE("deletenode"),
        MIND_MAP_UNDO("undo"),
        MIND_MAP_REDO("redo"),
        MIND_MAP_EXPORT_AS_IMAGE("exportimage"),
        MIND_MAP_ROOT_NODE_TEXT("rootnodetitle"),
        MIND_MAP_SWITCH_MODE("switchmode"),
        MIND_MAP_SWITCH_THEME("switchtheme"),
        MIND_MAP_ACCOUNT_TYPE("userlevelchanged"),
        MIND_MAP_UNLINK("unlink"),
        MIND_MAP_CREATE_LINK("createlink"),
        MIND_MAP_EDIT_NODE("editnode"),
        MIND_MAP_COPY_NODE("copynode"),
        MIND_MAP_CUT_NODE("cutnode"),
        MIND_MAP_PASTE_NODE("pastenode"),;

        /**
         * RTE_CONTENT is the only exempt command: with debug logging on, it stops counting as
         * sensitive and its data shows in toString.
         */
        private static final Set<CeCommand> featureExemptCommands = Collections.unmodifiableSet(new HashSet<CeCommand>() {
            {
                add(CeCommand.RTE_CONTENT);
            }
        });
        /**
         * Commands whose data toString keeps out of logs. The set is filled once at class
         * initialisation and cannot be modified afterwards.
         */
        private static final Set<CeCommand> sensitiveCommands = Collections.unmodifiableSet(new HashSet<CeCommand>() {
            {
                add(CeCommand.AUTH_TOKEN);
                add(CeCommand.CACHED_DATA);
                add(CeCommand.CREATE_LINK);
                add(CeCommand.RTE_CONTENT);
                add(CeCommand.CREATE_NEW_DRIVE_LINK);
                add(CeCommand.CRYPT);
                add(CeCommand.PASTE);
                add(CeCommand.RTE_INSERT_TEXT);
                add(CeCommand.SIMPLE_TEXT);
                add(CeCommand.INSERT_HTML);
                add(CeCommand.ACCENTUATE);
                add(CeCommand.NOTE);
                add(CeCommand.ENML);
                add(CeCommand.FIND);
            }
        });
        private final String jsCommandName;

        private CeCommand(String jsCommandName) {
            this.jsCommandName = jsCommandName;
        }

        /**
         * Keeps the array's order and duplicates; a null array throws NullPointerException in the
         * loop.
         */
        public static List<String> Convert2CommandList(@NonNull CeCommand[] ceCommandArr) {
            ArrayList<String> arr = new ArrayList<>();
            for (CeCommand _c : ceCommandArr) {
                arr.add(_c.jsCommandName);
            }
            return arr;
        }

        /**
         * Gives the same names as Convert2CommandList but as a JSON array string, so [BOLD,
         * ITALIC] gives ["bold","italic"].
         */
        public static String toCommandList(@NonNull CeCommand[] ceCommandArr) {
            JSONArray jsonArray = new JSONArray();
            for (CeCommand _c : ceCommandArr) {
                jsonArray.put(_c.jsCommandName);
            }
            return jsonArray.toString();
        }

        /**
         * A missing key counts as on, and a present key is on only when optBoolean reads it as
         * true. For example, {"bold":false} turns BOLD off while {} leaves it on. UN_LINK and
         * MIND_MAP_UNLINK share the name "unlink", as CREATE_LINK and MIND_MAP_CREATE_LINK share
         * "createlink", so each pair reads the same key.
         */
        public boolean isOn(@NonNull JSONObject obj) throws JSONException {
            return !obj.has(this.jsCommandName) || obj.optBoolean(this.jsCommandName);
        }

        /**
         * The logging setting is read on every call. RTE_CONTENT gives false while debug logging
         * is on, AUTH_TOKEN gives true whatever the setting, and BOLD is never sensitive.
         */
        public boolean isSensitive() {
            return sensitiveCommands.contains(this) && (!Global.features().isDebugLoggingEnabled() || !featureExemptCommands.contains(this));
        }

        /**
         * The four query helpers differ only in which EN function they name.
         */
        String jsExec(String jsArgument) {
            return formatJsCall("execCommand", jsArgument);
        }

        String jsQueryCommandEnabled(String jsArgument) {
            return formatJsCall("queryCommandEnabled", jsArgument);
        }

        String jsQueryState(String jsArgument) {
            return formatJsCall("queryCommandState", jsArgument);
        }

        String jsQueryValue(String jsArgument) {
            return formatJsCall("queryCommandValue", jsArgument);
        }

        /**
         * The command name goes inside single quotes without escaping, and the argument is pasted
         * in verbatim, so it must already be valid JavaScript; toJsArgument quotes String data
         * unless it is raw. For example, FONT_SIZE with argument 3 gives
         * EN.execCommand('fontsize', 3).
         */
        private String formatJsCall(String ceFunction, String jsArgument) {
            if (jsArgument == null) {
                return String.format(Locale.US, "EN.%s('%s')", ceFunction, this.jsCommandName);
            }
            return String.format(Locale.US, "EN.%s('%s', %s)", ceFunction, this.jsCommandName, jsArgument);
        }
    }
}
