/*
 * Turns a list of ContextItemWrapper objects into inflated ContextCard views, one per usable
 * wrapper, in input order. Each card is filled from the wrapper's related content when present,
 * otherwise from its note with the wrapper's linked and business flags, and then keeps its
 * wrapper.
 */
package com.evernote.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.ArrayList;

public class ContextCardFactory
{
  private static final Logger2 LOG = new Logger2(ContextCardFactory.class.getSimpleName(), null);
  
  public static ArrayList<ContextCard> createContextCards(Context context, ViewGroup parent, ArrayList<ContextItemWrapper> wrappers)
  {
    ArrayList<ContextCard> cards = new ArrayList<>();
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    for (ContextItemWrapper wrapper : wrappers)
    {
      // Inflating with attachToRoot false uses parent only for layout params, so the returned
      // cards are not yet in any view group. A wrapper holding neither content nor note is
      // skipped, so the result can be shorter than the input.
      ContextCard card = (ContextCard)inflater.inflate(R.layout.context_card, parent, false);
      if (wrapper.getRelatedContent() != null)
      {
        card.updateWithRelatedContent(context, wrapper.getRelatedContent());
      }
      else
      {
        if (wrapper.getNote() == null)
        {
          LOG.warn("createContextCards - content and note were null!", null);
          continue;
        }
        card.updateWithRelatedNote(context, wrapper.getNote(), wrapper.isNoteLinked(), wrapper.isBusinessNote());
      }
      card.setContextItemWrapper(wrapper);
      cards.add(card);
    }
    LOG.debug(new StringBuilder("createContextCards - returning list with ").append(cards.size())
        .append(" context cards").toString(), null);
    return cards;
  }
}
