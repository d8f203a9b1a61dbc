/*
 * Rewrites note links found in free text into links labelled with the note's title, and leaves
 * everything else as plain text. tokenize splits on spaces, tabs and newlines, keeps the
 * separators, and feeds each piece to a ResultSink in order. buildSpannable supplies a sink that
 * builds a SpannableStringBuilder with URL spans. The resolver created in the constructor looks up
 * a note's notebook guid through the account, and whether that lookup succeeds picks between the
 * plain and linked-notebook forms of the rebuilt link.
 */
package com.evernote.note.composer;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Pair;

import com.evernote.client.Account;
import com.evernote.publicinterface.PublicNoteUrl;

import java.util.StringTokenizer;

import notes.NoteLinks;
import app.notebook.AppUtils;

/*
 * Takes a bit of text and turns the note links in it into links that
 * show the note's title.
 */
public class UrlTextProcessor {
    /**
     * Maps a note guid to a notebook guid: advanced=false asks the account's own notes, and true
     * asks for a linked notebook guid.
     */
    private final UrlResolver resolver;
    private final Account account;

    public UrlTextProcessor(Account account) {
        this.account = account;

        resolver = new UrlResolver() {
            @Override
            public String resolve(String guid, boolean advanced) {
                if (advanced) {
                    return account.notes().getLinkedNotebookGuid(guid);
                } else {
                    return account.notes().getNotebookGuidForNote2(guid, false);
                }
            }
        };
    }

    /**
     * Receives pieces in source order; result() is called once after the last piece.
     */
    public interface ResultSink<Result> {
        void appendText(String text);

        void appendLink(String text, String url);

        Result result();
    }

    public interface UrlResolver {
        String resolve(String guid, boolean advanced);
    }

    public <Result> Result tokenize(
            final CharSequence source,
            ResultSink<Result> sink) {
        final StringTokenizer tokenizer = new StringTokenizer(
                source.toString(),
                "\n\t ",
                true);
        while (tokenizer.hasMoreElements()) {
            final String token = (String) tokenizer.nextElement();
            final int urlStart = token.indexOf("https://");
            if (urlStart == -1) {
                sink.appendText(token);
            } else {
                if (urlStart > 0) {
                    final String before = token.substring(0, urlStart);
                    sink.appendText(before);
                }
                // The URL runs to the end of the token, so trailing punctuation stays part of it.
                final String partialUrl = token.substring(urlStart);
                Uri at = Uri.parse(partialUrl);
                // Any other https URL is appended unchanged as text.
                if (NoteLinks.isShardNoteLink(at)
                        || PublicNoteUrl.isValidUrl(at)) {
                    Pair<String, String> title_url;
                    final NoteLinks.NoteLinkInfo info
                            = NoteLinks.parseNoteLink(account, at);
                    // Despite its name this holds a notebook guid and serves only as a null test:
                    // non-null means the note was found in the account's own notes, so the URI is
                    // built without a linked notebook guid.
                    final String title
                            = resolver.resolve(info.noteGuid, false);
                    if (title != null) {
                        final String titleSpace
                                = account.notes().getNoteTitle(
                                info.noteGuid, false);
                        final String urlSpace
                                = NoteLinks.buildPublicUri(
                                info.noteGuid, null,
                                Integer.toString(info.userId),
                                info.shardId).toString();
                        // Without a stored title, the label falls back to the rebuilt URL.
                        title_url = Pair.create(
                                titleSpace == null
                                        ? urlSpace : titleSpace,
                                urlSpace);
                    } else {
                        // Otherwise the note is treated as being in a linked notebook: that
                        // notebook's guid goes into the URI, and the title lookup passes true.
                        final String urlSpace
                                = NoteLinks.buildPublicUri(
                                info.noteGuid,
                                resolver.resolve(info.noteGuid, true),
                                Integer.toString(info.userId),
                                info.shardId).toString();
                        final String titleSpace
                                = account.notes().getNoteTitle(
                                info.noteGuid, true);
                        title_url = Pair.create(
                                titleSpace == null ? urlSpace : titleSpace,
                                urlSpace);
                    }
                    if (PublicNoteUrl.isValidUrl(at)) {
                        // public note links keep their original url,
                        // but still get the title.
                        sink.appendLink(title_url.first,
                                partialUrl);
                    } else {
                        // Shard note links are replaced by the rebuilt public URI.
                        sink.appendLink(title_url.first,
                                title_url.second);
                    }
                } else {
                    sink.appendText(partialUrl);
                }
            }
        }
        // An empty source appends nothing and returns the sink's initial result.
        return sink.result();
    }

    /**
     * Each call builds a new builder; exclusive-exclusive spans do not grow when text is inserted
     * at either edge of the link.
     */
    public SpannableStringBuilder buildSpannable(
            final CharSequence source) {
        return tokenize(
                source,
                new ResultSink<SpannableStringBuilder>() {
                    private SpannableStringBuilder builder
                            = new SpannableStringBuilder();

                    @Override
                    public SpannableStringBuilder result() {
                        return builder;
                    }

                    @Override
                    public void appendText(String text) {
                        builder.append(text);
                    }

                    @Override
                    public void appendLink(String text, String url) {
                        builder.append(
                                text,
                                AppUtils.createUrlSpan(url),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                });
    }
}
