/*
 * Maps any Throwable to a fresh, empty TaskEntryList, giving the search stream a fallback value
 * instead of an error.
 */
package task.presenter;

import com.evernote.task.model.TaskEntryList;

import io.reactivex.functions.Function;

class EmptyResultFunction implements Function
{
    EmptyResultFunction( TaskSearchPresenter presenter )
    {
    }

    @Override
    public Object apply( Object o ) throws Exception
    {
        Throwable t = (Throwable)o;
        return new TaskEntryList();
    }
}
