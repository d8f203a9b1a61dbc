/*
 * Renders each to-do element of a note as an HTML checkbox input, leaving all other rendering to
 * EnmlRenderer.
 */
package com.evernote.sharing.qzone;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import com.evernote.android.edam.ResourceIconResolver;
import com.evernote.android.edam.ResourceLookup;

import enml.EnmlRenderer;
import enml.EnmlWriter;

public class TodoCheckboxTag extends EnmlRenderer {


    public TodoCheckboxTag(ResourceLookup configuration, ResourceIconResolver parentContext) {
        super(configuration, parentContext);
    }

    @Override
    public void writeTodo(Writer writer, Map<String, String> params) throws IOException {
        EnmlWriter fileWriter = new EnmlWriter(writer);
        fileWriter.startTag("input");

        String name = "todo-" + todoCount;
        fileWriter.addAttribute("name", name);
        fileWriter.addAttribute("type", "checkbox");
        todoCount++;
        String checked = params.get("checked");
        // Only the exact string "true" checks the box; a missing entry gives null and, like any
        // other value, leaves it unchecked.
        if ("true".equals(checked)) {
            fileWriter.addAttribute("checked", "checked");
        }

        fileWriter.endEmptyTag();
    }
}
