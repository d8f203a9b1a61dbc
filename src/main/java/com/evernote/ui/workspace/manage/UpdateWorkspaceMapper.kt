/*
 * Applies the edited title, description and join policy to a loaded workspace model. If the copy
 * equals the original, no write happens and the copy is returned at once. Otherwise the copy is
 * marked dirty and written through the presenter's repository, and the marked copy is emitted
 * after the write completes. The presenter's save stream uses the result as its newWorkspace
 * value.
 */
package com.evernote.ui.workspace.manage

import com.evernote.ui.workspace.manage.ManageWorkspacePresenter.Companion.getWorkspaceDao
import app.sync.model.WorkspaceModel
import io.reactivex.Single
import io.reactivex.functions.Function
import app.model.WorkspaceJoinPolicy
import query.OptionalValue as Option

internal class UpdateWorkspaceMapper(
    private val presenter: ManageWorkspacePresenter,
    private val newTitle: String,
    private val newDescription: String,
    private val newType: WorkspaceJoinPolicy
) :
    Function<WorkspaceModel, Single<Option<WorkspaceModel>>> {
    override fun apply(original: WorkspaceModel): Single<Option<WorkspaceModel>> {
        val newWorkspace = original.copy(
            name = newTitle,
            descriptionText = newDescription,
            workspaceType = newType
        )
        // Data-class equality compares every property. Saving unchanged title, description and
        // type therefore skips the write, but still reports a result so that the screen sees the
        // save finish.
        return if (original == newWorkspace) {
            Single.just(Option.of<WorkspaceModel>(newWorkspace))
        } else {
            // Only changed models are marked dirty before createWorkspace stores them, and the
            // emitted value is this marked copy.
            val modified = newWorkspace.copy(isDirty = true)
            presenter.getWorkspaceDao()
                .createWorkspace(modified).toSingleDefault(Option.of<WorkspaceModel>(modified))
        }
    }
}
