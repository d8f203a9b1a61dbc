/*
 * Maps each debounced query string to an Observable of results. An empty query picks the recently
 * viewed notes source, and any other text picks a keyword search over notes.
 */
package task.presenter;

import android.text.TextUtils;

import com.evernote.task.model.TaskEntryList;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

class QueryFunction implements Function
{
    final TaskSearchPresenter presenter;

    QueryFunction( TaskSearchPresenter presenter )
    {
        this.presenter = presenter;
    }

    @Override
    public Object apply( Object o ) throws Exception
    {
        String query = (String)o;

        Observable< TaskEntryList > single;
        // TextUtils.isEmpty treats null and "" alike, so both reach the recent-notes branch.
        if( TextUtils.isEmpty( query ) )
        {
            single = io.reactivex.plugins.RxJavaPlugins.onAssembly( new io.reactivex.internal.operators.observable.ObservableCreate<TaskEntryList>( new RecentNotesSource( presenter ) ) );
        }
        else
        {
            single = io.reactivex.plugins.RxJavaPlugins.onAssembly( new io.reactivex.internal.operators.observable.ObservableCreate<TaskEntryList>( new KeywordSearchSource( presenter, query ) ) );
        }


        return  single;
    }


}
