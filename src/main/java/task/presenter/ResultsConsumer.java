/*
 * Receives each TaskEntryList from the search stream and hands it to the presenter's applyResults,
 * which refreshes the list and the view.
 */
package task.presenter;

import com.evernote.task.model.TaskEntryList;

import io.reactivex.functions.Consumer;

class ResultsConsumer implements Consumer
{
    final TaskSearchPresenter presenter;

    ResultsConsumer( TaskSearchPresenter presenter )
    {
        this.presenter = presenter;
    }

    @Override
    public void accept( Object o ) throws Exception
    {
        TaskEntryList result = (TaskEntryList)o;
        presenter.applyResults( result );
    }
}
