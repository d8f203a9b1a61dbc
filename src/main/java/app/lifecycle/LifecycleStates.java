/*
 * Turns a Bootstrap's lifecycle into an Observable of states: the current state first, then each
 * change reported through an added observer, completing right after DESTROYED is emitted.
 */
package app.lifecycle;

import presenter.Bootstrap;
import presenter.LifecycleObserver;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;

public final class LifecycleStates {

  public static Observable<Bootstrap.State> observeLifecycle(Bootstrap bootstrap2) {
    Bootstrap.State state = bootstrap2.getState();
    // An already destroyed bootstrap yields a single DESTROYED and completes, with no observer
    // registered.
    if (state == Bootstrap.State.DESTROYED) {
      return Observable.just(Bootstrap.State.DESTROYED);
    }
    final BehaviorSubject subject = BehaviorSubject.createDefault(state);
    bootstrap2.addObserver(
        new LifecycleObserver() {
          @Override
          public void onStateChanged(Bootstrap.State newState, boolean didStart) {
            subject.onNext(newState);
            if (newState == Bootstrap.State.DESTROYED) {
              subject.onComplete();
            }
          }
        });
    return subject.hide();
  }
}
