/*
 * Loads the recently viewed personal notes of the presenter's account from the content provider
 * when subscribed, and emits them as one TaskEntryList. The query is capped by the presenter's
 * limit and reads only the guid and title columns, which become each entry's key and value.
 */
package task.presenter;

import android.database.Cursor;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.model.TaskEntry;
import com.evernote.task.model.TaskEntryList;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class RecentNotesSource implements ObservableOnSubscribe< TaskEntryList >
{
    final TaskSearchPresenter presenter;

    RecentNotesSource( TaskSearchPresenter presenter )
    {
        this.presenter = presenter;
    }


    @Override
    public void subscribe( ObservableEmitter< TaskEntryList > emitter ) throws Exception
    {
        TaskEntryList result = new TaskEntryList();

        try
        {
            // The cap is passed as a "limit" URI query parameter; for example, getLimit()
            // returning 5 gives limit=5.
            Cursor cursor = presenter.account.provider().query( ProviderUris.RecentPersonalNotesExcludeUris.recentlyViewedPersonalNotesExcludeUri.buildUpon().appendQueryParameter( "limit", String.valueOf( presenter.getLimit() ) ).build(), new String[]{"guid", "title"}, null, null, null );


            // hasMore is set to true up front, so even with no rows applyResults does not show the
            // empty state.
            result.hasMore = true;
            if( cursor != null && cursor.getCount() > 0 )
            {
                List< TaskEntry > data = new ArrayList<>();
                while( cursor.moveToNext() )
                {
                    TaskEntry taskEntry = new TaskEntry();
                    taskEntry.key = cursor.getString( cursor.getColumnIndex( "guid" ) );
                    taskEntry.value = cursor.getString( cursor.getColumnIndex( "title" ) );

                    data.add( taskEntry );
                }

                result.entries = data;
            }
            if( cursor != null )
            {
                cursor.close();
            }
        }
        catch( Exception e )
        {
            // Errors are only logged, and the result is still emitted.
            TaskSearchPresenter.LOG.error("Get recently viewed notes get exception : " + e, null);
        }

        emitter.onNext( result );
    }
}
