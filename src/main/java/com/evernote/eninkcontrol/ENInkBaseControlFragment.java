/*
 * Declares what a hosting fragment must offer an ink editing control: the page list in and out,
 * the default page size, tracking, the note title, the scroll position and save completion.
 * setOwner does nothing unless a subclass overrides it.
 */
package com.evernote.eninkcontrol;

import androidx.fragment.app.Fragment;

import com.evernote.eninkcontrol.model.PUSizeF;

import java.util.List;

import backend.GaTracker;
import backend.PageBackend;
import app.notebook2.OriginalResource;

public abstract class ENInkBaseControlFragment extends Fragment {

  public void setOwner(InkEventListener owner) {}
  
  public abstract void setAutoAddEmptyPage(boolean value);
  public abstract void setDefaultPageSize(PUSizeF newsize);

  public abstract void setPages(List<OriginalResource> pages);
  public abstract List<OriginalResource> getPages(boolean kick);
  
  public abstract void setTracker(GaTracker tracker);
  public abstract void setNoteTitle(String noteTitle);
  
  public abstract PageBackend getPageController();
  
  public abstract void finishSave(InkControl fragment, long noteId, String db, InkEventListener.RestartReason reason);
  
  public abstract void setScrollPosition(int ipos);
}
