package com.evernote.note.composer.richtext.jsexec;

/**
 * JsCommand carrying a ready-made js script
 * for webview execution
 */
public class JsCommandBase extends JsCommand {

    private final String commandName;

    /**
     * The name passed in is the full script text that getScript returns, not a command label.
     */
    protected JsCommandBase(String commandName2, int priority) {
        super(priority);
        this.commandName = commandName2;
    }

    @Override
    public String getScript() {
        return this.commandName;
    }


}
