package task.presenter;

import android.text.TextUtils;

import com.evernote.task.model.TaskEntryList;

import si.t_2;
import wi.j_2;

class QueryFunction implements j_2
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

        t_2< TaskEntryList > single;
        // An empty or null query lists recently viewed notes; any other text runs a keyword
        // search.
        if( TextUtils.isEmpty( query ) )
        {
            // Both branches build the same kind of single-result source, so the two kinds of
            // result arrive through one path.
            single = dj.a_2.k( new io.reactivex.internal.operators.observable.i_2<TaskEntryList>( new RecentNotesSource( presenter ) ) );
        }
        else
        {
            single = dj.a_2.k( new io.reactivex.internal.operators.observable.i_2<TaskEntryList>( new KeywordSearchSource( presenter, query ) ) );
        }


        return  single;
    }


}
