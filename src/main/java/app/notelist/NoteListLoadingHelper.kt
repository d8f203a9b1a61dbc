/*
 * Adds pull-to-refresh gestures to the note list. attachTouchListener watches raw touches on an
 * empty-state view group: a downward drag past 20 units refreshes the home tab and, on tab index
 * 1, starts the note list's SwipeRefreshLayout, while an upward drag collapses the home app bar.
 * showLoadingMoment runs the same refresh only while a stored preference flag is unset. Both paths
 * stop the spinner with an RxJava timer delivered on the main thread, after 3 or 5 seconds.
 */
package app.notelist

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.PreferenceHelper
import com.evernote.ui.NoteListFragment
import com.obnevio.main.activity.MainActivity
import com.obnevio.oldEverTask.R
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.find
import java.util.concurrent.TimeUnit

object NoteListLoadingHelper : AnkoLogger {
	// y position of the last ACTION_DOWN, shared by every attached listener
	private var touchStartY: Float = 0f

	/**
	 * Turns vertical drags on emptyViewGroup into pull-to-refresh (down) or a collapsed home app bar (up) on
	 * MainActivity.
	 */
	fun attachTouchListener(context: Context, noteListFragment: Fragment, emptyViewGroup: ViewGroup) {
		emptyViewGroup.setOnTouchListener(object : View.OnTouchListener {
			override fun onTouch(v: View, event: MotionEvent): Boolean {
				when (event.action) {
					MotionEvent.ACTION_DOWN -> {
						touchStartY = event.y
					}
					// Runs for each move event, so refreshHomeTab is called again on every move
					// past the threshold; only the spinner start is guarded by isRefreshing.
					MotionEvent.ACTION_MOVE -> {
						val touchStopY = event.y
						// Threshold in raw event y units; for example, a start at y=100 and a move
						// to y=125 gives 25 > 20, which counts as a pull down.
						val touchStopScrollDistance = 20
						// is user pulling down in the list, then do refresh
						if (touchStopY - touchStartY > touchStopScrollDistance) {
							if (context is MainActivity) {
								context.refreshHomeTab()
								// Only home tab index 1 starts the spinner.
								if (context.getHomeTabIndex() != 0 && context.getHomeTabIndex() == 1) {
									if (noteListFragment is NoteListFragment) {
										// rootView must be non-null here, or the !! throws inside
										// the touch handler.
										val refreshLayout = noteListFragment.rootView!!.find<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
										if (!refreshLayout.isRefreshing) {
											refreshLayout.isRefreshing = true
											noteListFragment.onRefresh()

											// stop the refresh indicator after a fixed delay

											io.reactivex.Observable.timer(3, TimeUnit.SECONDS)
													.doOnError(RefreshErrorLogger)
													.subscribeOn(io.reactivex.schedulers.Schedulers.io())
													.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
													.subscribe(object : io.reactivex.functions.Consumer<Long> {
														// observeOn puts this on the main thread, so it can
														// touch the view; if the spinner has already
														// stopped, it does nothing.
														override fun accept(aLong: Long) {
															if (refreshLayout.isRefreshing) {
																refreshLayout.isRefreshing = false
															}
														}
													}, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())

										}
									}
								}
							}

						}

						// Errors from collapsing the app bar are only logged, so touch handling carries on.
						if (touchStartY - touchStopY > touchStopScrollDistance) {
							// Mirror test for an upward drag; for example, a move from y=100 to
							// y=70 gives 30 > 20.
							if (context is MainActivity) {
								try {
									context.getHomeFragment().collapseAppBar()
								} catch (e: Exception) {
									if (Log.isLoggable(context.loggerTag, Log.INFO)) {
										Log.i(context.loggerTag, e.toString())
									}
								}
							}

						}
					}
					// Resets the start point; ACTION_CANCEL has no branch, so a cancelled gesture
					// keeps the last down position.
					MotionEvent.ACTION_UP -> {
						touchStartY = 0f
					}
				}

				// Returning false leaves the event unconsumed, so the view group's own touch
				// handling still runs.
				return false
			}
		})
	}

	/**
	 * The first time this is called, shows the refresh indicator and refreshes the note list.
	 */
	fun showLoadingMoment(noteListFragment: NoteListFragment) {
		// The flag defaults to false, so the first call on a fresh preference store goes on.
		val isShownLoadingForFirst = PreferenceHelper.getBoolean(noteListFragment.getContext(), "sp_is_shown_loading_for_first", false)
		if (Log.isLoggable(loggerTag, Log.INFO)) {
			Log.i(loggerTag, "showLoadingMoment:::" + isShownLoadingForFirst)
		}
		if (isShownLoadingForFirst) {
			return
		}
		// The flag is set before the view lookup, so later calls return early even if no spinner
		// was shown this time.
		PreferenceHelper.putBoolean(noteListFragment.getContext(), "sp_is_shown_loading_for_first", true)
		val refreshView = noteListFragment.rootView?.findViewById<View>(R.id.pull_to_refresh_container)
		// The type check also rejects a null rootView or a missing view.
		if (refreshView is SwipeRefreshLayout && !refreshView.isRefreshing) {
			val refreshLayout = refreshView
			refreshLayout.isRefreshing = true

			noteListFragment.onRefresh()

			// stop the refresh indicator after a fixed delay

			io.reactivex.Observable.timer(5, TimeUnit.SECONDS)
					.doOnError(RefreshErrorHandler)
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(object : io.reactivex.functions.Consumer<Long> {
						// Runs on the main thread after 5 seconds; it leaves the spinner alone if
						// it has already stopped.
						override fun accept(aLong: Long) {
							if (refreshLayout.isRefreshing) {
								refreshLayout.isRefreshing = false
							}
						}
					}, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())

		}
	}
}
