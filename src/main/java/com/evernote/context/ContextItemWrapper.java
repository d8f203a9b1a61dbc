/*
 * Builds and describes context results: each wrapper holds either one related-content entry or one
 * note, plus a rank. createWrapperList checks each note's type and linked state, then fills the
 * list through transferToList, and the two share the static rank counter. The list is capped at
 * four wrappers. The getters derive a data type, source id and tracking attributes from whichever
 * item the wrapper holds.
 */
package com.evernote.context;

import app.search.summaryMenuItem;

import android.os.Bundle;

import account.RelatedContent;
import app.account.Note;

import com.evernote.client.Account;
import com.evernote.ui.helper.NoteCursorList;

import logging.Logger2;

import tracking.event.CustomDimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContextItemWrapper
{
  public static final int DEFAULT_VALUE = 0;
  private static final Logger2 logger = new Logger2(ContextItemWrapper.class.getSimpleName(), null);
  /**
   * Shared rank counter: createWrapperList resets it to 1 and transferToList adds one per wrapper
   * it creates, so ranks run 1, 2, 3 in list order.
   */
  private static int wrapperCounter;
  private Note note = null;
  private boolean noteLinked;
  private NoteCursorList.NoteListType noteType;
  private RelatedContent relatedContent;
  private int rank;
  
  public ContextItemWrapper(RelatedContent relatedContent, int rank)
  {
    note = null;
    this.relatedContent = relatedContent;
    this.rank = rank;
  }
  
  public ContextItemWrapper(Note note, boolean noteLinked, NoteCursorList.NoteListType noteType, int rank)
  {
    this.note = note;
    this.noteLinked = noteLinked;
    this.noteType = noteType;
    relatedContent = null;
    this.rank = rank;
  }
  
  public static ArrayList<ContextItemWrapper> createWrapperList(Account account, summaryMenuItem relatedResult)
  {
    ArrayList<ContextItemWrapper> wrappers = new ArrayList<>();
    HashMap<String, NoteCursorList.NoteListType> noteTypes;
    // Notes whose type is UNKNOWN, or whose lookup throws, are removed through the iterator of
    // getNotes() and get no noteTypes entry. Only notes with a known type are recorded.
    if ((relatedResult != null) && (relatedResult.getNotes() != null))
    {
      noteTypes = new HashMap<>();
      Iterator<Note> noteIterator = relatedResult.getNotes().iterator();
      while (noteIterator.hasNext())
      {
        String guid = noteIterator.next().getGuid();
        try
        {
          NoteCursorList.NoteListType type = account.getNoteHelper().getNoteType(guid);
          if (type != NoteCursorList.NoteListType.UNKNOWN)
          {
            noteTypes.put(guid, type);
            continue;
          }
        }
        catch (Exception e)
        {
          RelatedContentManager.logger.error("removeNotesOfUnknownType - exception thrown while getting note type", e);
        }
        RelatedContentManager.logger.debug("removeNotesOfUnknownType - removing note with guid: " + guid, null);
        noteIterator.remove();
      }
    }
    else
    {
      RelatedContentManager.logger.debug("removeNotesOfUnknownType - relatedResult is null or has no notes", null);
      noteTypes = new HashMap<>();
    }
    HashMap<String, Boolean> linkedStates;
    if ((relatedResult != null) && (relatedResult.getNotes() != null))
    {
      linkedStates = new HashMap<>();
      for (Note relatedNote : relatedResult.getNotes())
      {
        String guid = relatedNote.getGuid();
        try
        {
          // If this throws, the guid gets no entry, and the later
          // lookup in transferToList treats the note as not linked.
          linkedStates.put(guid, account.getNoteHelper().isLinkedNote(guid));
        }
        catch (Exception e)
        {
          RelatedContentManager.logger.warn("getNoteLinkedStateMap - exception thrown calling isLinkedNote with guid: " + guid, e);
          e.printStackTrace();
        }
      }
    }
    else
    {
      RelatedContentManager.logger.debug("getNoteLinkedStateMap - relatedResult is null or has no notes", null);
      linkedStates = new HashMap<>();
    }
    Iterator<RelatedContent> contentIterator;
    // Each iterator is created once and handed to successive transferToList calls, so the second
    // call for a kind resumes after the items the first call took.
    if ((relatedResult != null) && (relatedResult.getRelatedContent() != null)) {
      contentIterator = relatedResult.getRelatedContent().iterator();
    } else {
      contentIterator = null;
    }
    Iterator<Note> noteIterator;
    if ((relatedResult != null) && (relatedResult.getNotes() != null)) {
      noteIterator = relatedResult.getNotes().iterator();
    } else {
      noteIterator = null;
    }
    // Interleave related content and notes, two at a time
    wrapperCounter = 1;
    // Example: with 3 content entries and 3 notes the order is content 1, content 2, note 1, note
    // 2, content 3, note 3, with ranks 1 to 6, and the trim below keeps the first four. With no
    // content, up to four notes fill the list.
    transferToList(contentIterator, wrappers, 2, null, null, RelatedContent.class);
    transferToList(noteIterator, wrappers, 2, noteTypes, linkedStates, Note.class);
    transferToList(contentIterator, wrappers, 2, null, null, RelatedContent.class);
    transferToList(noteIterator, wrappers, 2, noteTypes, linkedStates, Note.class);
    logger.debug(new StringBuilder("generateContextItemWrapperList - wrapper list contains ").append(wrappers.size())
        .append(" items").toString(), null);
    // subList(4, size).clear() removes the tail from the backing list in place.
    if (wrappers.size() > 4)
    {
      wrappers.subList(4, wrappers.size()).clear();
      logger.debug("generateContextItemWrapperList - trimmed wrapper list to " + wrappers.size() + " items", null);
    }
    return wrappers;
  }
  
  /**
   * Moves up to count items from iterator into list and stops early when the iterator is null or
   * exhausted. itemClass decides whether each item is wrapped as related content or as a note. For
   * notes, the type comes from noteTypes, and a missing linked-state entry counts as not linked
   * because Boolean.TRUE.equals(null) is false.
   */
  private static <T> void transferToList(Iterator<T> iterator, List<ContextItemWrapper> list, int count, HashMap<String, NoteCursorList.NoteListType> noteTypes, HashMap<String, Boolean> linkedStates, Class<T> itemClass)
  {
    int i;
    for (i = 0; (i < count) && (iterator != null) && (iterator.hasNext()); i++)
    {
      if (itemClass == RelatedContent.class)
      {
        RelatedContent content = (RelatedContent)iterator.next();
        list.add(new ContextItemWrapper(content, wrapperCounter));
      }
      else if (itemClass == Note.class)
      {
        Note relatedNote = (Note)iterator.next();
        list.add(new ContextItemWrapper(relatedNote, Boolean.TRUE.equals(linkedStates.get(relatedNote.getGuid())), noteTypes.get(relatedNote.getGuid()), wrapperCounter));
      }
      wrapperCounter += 1;
    }
    logger.debug("transferToList - moved " + i + " items", null);
  }
  
  /**
   * Rank 3 becomes context_result_rank_3. toBundle below stores the same three values under string
   * keys.
   */
  public Map<CustomDimension, String> getAttributesMap()
  {
    HashMap<CustomDimension, String> attributes = new HashMap<>();
    attributes.put(CustomDimension.CONTEXT_DATA_TYPE, getContextDataType());
    attributes.put(CustomDimension.CONTEXT_SOURCE, getSourceId());
    attributes.put(CustomDimension.CONTEXT_RESULT_RANK, new StringBuilder("context_result_rank_").append(rank).toString());
    return attributes;
  }
  
  public Bundle toBundle()
  {
    Bundle bundle = new Bundle();
    bundle.putString("CONTEXT_DATA_TYPE", getContextDataType());
    bundle.putString("CONTEXT_SOURCE", getSourceId());
    bundle.putString("CONTEXT_RESULT_RANK", "context_result_rank_" + rank);
    return bundle;
  }
  
  public RelatedContent getRelatedContent()
  {
    return relatedContent;
  }
  
  /**
   * A held note takes priority; otherwise the content's source id decides, tested in order. An id
   * containing both .business and profile. is reported as company, and one containing neither as
   * news.
   */
  public String getContextDataType()
  {
    if (note != null) {
      return "note";
    }
    if (relatedContent == null)
    {
      logger.error("getContextDataType - relatedContent is null; returning type as unknown", null);
      return "unknown";
    }
    if (relatedContent.getSourceId().contains(".business")) {
      return "company";
    }
    if (relatedContent.getSourceId().contains("profile.")) {
      return "people";
    }
    return "news";
  }
  
  public Note getNote()
  {
    return note;
  }
  
  /**
   * For a note, the result is one of two fixed strings chosen by isBusinessNote. Otherwise it is
   * the related content's own source id, or null when the wrapper holds nothing.
   */
  public String getSourceId()
  {
    if (note != null) {
      return isBusinessNote() ? "evernote.business" : "evernote.personal";
    }
    if (note != null)
    {
      logger.warn("getSourceId - trying to get source ID for ContextItemWrapper with a note inside; returning null!", null);
      return null;
    }
    if (relatedContent == null)
    {
      logger.warn("getSourceId - all items wrapped are null; returning null", null);
      return null;
    }
    return relatedContent.getSourceId();
  }
  
  /**
   * True only when a note is held and its type given at construction is BUSINESS; wrappers built
   * from related content give false.
   */
  public boolean isBusinessNote()
  {
    if (note == null)
    {
      logger.warn("getNoteType - mNote is null so you probably shouldn't be calling this method; returning false!", null);
      return false;
    }
    return noteType == NoteCursorList.NoteListType.BUSINESS;
  }
  
  public boolean isNoteLinked()
  {
    if (note == null)
    {
      logger.warn("isNoteLinked - mNote is null so you probably shouldn't be calling this method; returning false!", null);
      return false;
    }
    return noteLinked;
  }
}
