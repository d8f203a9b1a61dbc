package createworkspace;

import androidx.annotation.Nullable;

import app.sync.model.WorkspaceModel;

/**
 * One snapshot of the create-space screen: whether Create may be pressed, and, once it was, the
 * created space or the error that stopped it.
 */
public final class CreateWorkspaceState {

    private final boolean createEnabled;
    @Nullable
    private final WorkspaceModel createdWorkspace;
    @Nullable
    private final Throwable error;

    public CreateWorkspaceState(boolean createEnabled, @Nullable WorkspaceModel createdWorkspace, @Nullable Throwable error) {
        this.createEnabled = createEnabled;
        this.createdWorkspace = createdWorkspace;
        this.error = error;
    }

    public boolean isCreateEnabled() {
        return createEnabled;
    }

    public WorkspaceModel createdWorkspace() {
        return createdWorkspace;
    }

    public Throwable error() {
        return error;
    }
}
