package com.evernote.sharing.qzone;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class TodoCheckboxTag extends x5.c {


    public TodoCheckboxTag(x5.j_2 configuration, x5.d_2 parentContext) {
        super(configuration, parentContext);
    }

    @Override
    public void a(Writer writer, Map<String, String> params) throws IOException {
        x5.l_2 fileWriter = new x5.l_2(writer);
        fileWriter.p("input");

        String name = "todo-" + e;
        fileWriter.d("name", name);
        fileWriter.d("type", "checkbox");
        e++;
        String checked = params.get("checked");
        // Only the exact string "true" ticks the box; a missing key or any other value leaves it
        // unchecked.
        if ("true".equals(checked)) {
            fileWriter.d("checked", "checked");
        }

        fileWriter.i("input");
    }
}
