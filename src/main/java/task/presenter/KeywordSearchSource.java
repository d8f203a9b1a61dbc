/*
 * Runs a keyword search over notes for the presenter's account when subscribed, and emits the
 * matches as one TaskEntryList. The query text is joined into search words, run through a note
 * cursor sorted by title, and each cursor row becomes one entry.
 */
package task.presenter;

import com.evernote.task.model.TaskEntry;
import com.evernote.task.model.TaskEntryList;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.util.OfflineSearchUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class KeywordSearchSource implements ObservableOnSubscribe< TaskEntryList >
{
    final TaskSearchPresenter presenter;
    final String query;

    KeywordSearchSource( TaskSearchPresenter presenter, String query )
    {
        this.presenter = presenter;
        this.query = query;
    }

    @Override
    public void subscribe( ObservableEmitter< TaskEntryList > emitter ) throws Exception
    {
        TaskEntryList result = new TaskEntryList();

        try
        {
            //1. 构建查询条件
            NoteFilter filter = new NoteFilter( presenter.account );
            filter.setFilter(3, OfflineSearchUtil.joinWords(query), null, true, false );

            NoteCursorList cursorList = new NoteCursorList( presenter.account, 0, NoteCursorList.SortCriteria.BY_TITLE_AZ, filter, true );
            cursorList.allSatisfyFilter( -1 );

            List< TaskEntry > data = new ArrayList<>();
            for( int i = 0; i < cursorList.getCount(); i++ )
            {
                TaskEntry taskEntry = new TaskEntry();
                taskEntry.key = cursorList.getSecondaryText( i );
                taskEntry.value = cursorList.getKey( i );
                data.add( taskEntry );
            }

            // hasMore is false because keyword results are complete, so zero matches here makes
            // applyResults report the empty state.
            result.hasMore = false;
            result.entries = data;

        }
        catch( Exception e )
        {
            // On failure the error is only logged, and the result is still emitted below without
            // entries from this search, so subscribers get a value either way.
            TaskSearchPresenter.LOG.error("Search notes by keyword get exception : " + e, null);
        }

        emitter.onNext( result );
    }

}
