package createworkspace

import com.evernote.ui.PresenterView
import io.reactivex.Observable

/**
 * The create-space screen: its intents are the events its presenter reads.
 */
interface CreateWorkspaceView : PresenterView<CreateWorkspaceIntent> {

    fun intents(): Observable<CreateWorkspaceIntent>

    override fun getEvents(): Observable<CreateWorkspaceIntent> = intents()
}
