/*
 * Lists, for each kind of note block, the options its block menu offers and their order. Each
 * constant pairs a type string from BlockType with option singletons passed as varargs. Those
 * options become the options list in the order written, and one instance is shared by every entry
 * that names it.
 */
package com.obnevio.supernote.note.dialogs

import blocks.BlockType

enum class NoteMenuType(
        val typeName: String,
        vararg optionsArg: SuperNoteOption
) {
    TABLE(BlockType.TABLE.type, CopyBlockOption, RemoveBlockOption),
    CALLOUT(BlockType.CALLOUT.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    CODE_BLOCK(BlockType.CODE_BLOCK.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    TEXT(BlockType.PARAGRAPH.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    HEADER1(BlockType.HEADER1.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    HEADER2(BlockType.HEADER2.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    HEADER3(BlockType.HEADER3.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    OL(BlockType.OL.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    UL(BlockType.UL.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    BLOCK_QUOTA(BlockType.BLOCK_QUOTE.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    TODOLIST(BlockType.TODOLIST.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    BOOK_MARK(BlockType.BOOKMARK.type, PreviewOption, CopyBlockOption, CopyLinkOption, RemoveBlockOption),
    /**
     * RELATED_NOTE, ATTACHMENT_IN_NOTE, AUDIO, VIDEO, AUDIO_TRANSCRIBE and UNKNOWN all carry
     * BlockType.UNKNOWN.type, so typeName alone cannot tell them apart.
     */
    RELATED_NOTE(BlockType.UNKNOWN.type, PreviewOption, ChangeRelatedNoteOption, UnlinkRelatedNoteOption, CopyBlockOption),
    ATTACHMENT_IN_NOTE(BlockType.UNKNOWN.type, PreviewOption, RenameOption, AddToLibraryOption, CopyBlockOption, RemoveBlockOption),
    ONLINE_VIDEO(BlockType.ONLINE_VIDEO.type, CopyBlockOption, RemoveBlockOption),
    AUDIO(BlockType.UNKNOWN.type, RenameOption, CopyBlockOption, AddToLibraryOption, RemoveBlockOption),
    VIDEO(BlockType.UNKNOWN.type, PreviewOption, RenameOption, CopyBlockOption, RemoveBlockOption),
    AUDIO_TRANSCRIBE(BlockType.UNKNOWN.type, TranscribeOption, RenameOption, CopyBlockOption, AddToLibraryOption, RemoveBlockOption),
    /**
     * No options are passed here, so UNKNOWN starts with an empty options list.
     */
    UNKNOWN(BlockType.UNKNOWN.type);

    /**
     * This is a var on an enum constant, so reassigning it changes that menu for every holder of
     * the constant for the rest of the process.
     */
    var options: List<SuperNoteOption> = optionsArg.toList()

    companion object
}
