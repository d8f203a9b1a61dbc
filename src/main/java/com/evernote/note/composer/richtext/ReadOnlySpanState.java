package com.evernote.note.composer.richtext;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks text that replaces a read-only range: the spans that stood there with their bounds, index
 * by index, so that they are set again at those bounds once the edit is done.
 */
public class ReadOnlySpanState {
    public final List<Integer> starts = new ArrayList<>();
    public final List<Integer> ends = new ArrayList<>();
    public final List<Object> spans = new ArrayList<>();
}
