/*
 * Drives a search list of note entries for a TaskSearchView. Each query change is pushed into a
 * subject, which the constructor wires to wait out typing, build a recent-notes or keyword search
 * for each query, and deliver the results on the main thread to applyResults. applyResults refills
 * the shared Items list and tells the view which state to show. An empty query also gets an
 * immediate update from the cached recent notes before the debounced search arrives.
 */
package task.presenter;

import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.task.model.TaskEntry;
import com.evernote.task.model.TaskEntryList;
import com.evernote.util.AppServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.subjects.PublishSubject;
import logging.Logger2;
import me.drakeet.multitype.Items;
import task.view.TaskSearchView;

public class TaskSearchPresenter
{
    static final Logger2 LOG = Logger2.create( TaskSearchPresenter.class );

    protected Items adapter = new Items();
    Account account;

    protected TaskSearchView view;

    private List< TaskEntry > recentNotes = new ArrayList<>();

    private PublishSubject< String > querySubject = PublishSubject.create();

    public TaskSearchPresenter( TaskSearchView view )
    {
        this.view = view;
        account = AppServices.accountManager().getAccount();

        // A query is passed on only after 500 ms with no newer text, so fast typing runs a single
        // search.
        querySubject.debounce( 500L, TimeUnit.MILLISECONDS )
                .subscribeOn( io.reactivex.schedulers.Schedulers.computation() )
                .flatMap( new QueryFunction( this ), false, Integer.MAX_VALUE )
                .observeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread() )
                .onErrorReturn( new EmptyResultFunction( this ) )
                .subscribe( new ResultsConsumer( this ), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer() );
    }

    protected void applyResults( TaskEntryList result )
    {
        adapter.clear();
        adapter.addAll( result.entries != null ? result.entries : new ArrayList<TaskEntry>() );
        boolean hasItems = adapter.size() > 0;
        // The empty state needs both no items and nothing more to come, as with a keyword search
        // that finds nothing; an empty list with hasMore set does not count as empty.
        boolean isEmpty = !hasItems && !result.hasMore;

        view.onResultsUpdated( hasItems, isEmpty, result.hasMore );
    }

    public Items getAdapter()
    {
        return adapter;
    }

    public void onQueryChanged( String newText )
    {
        //查询内容为空的时候采用套用最近笔记列表
        if( TextUtils.isEmpty( newText ) )
        {
            TaskEntryList cached = new TaskEntryList();
            cached.hasMore = true;
            cached.entries = recentNotes;

            applyResults( cached );
        }

        querySubject.onNext( newText );
    }

    protected int getLimit()
    {
        return 5;
    }

}
