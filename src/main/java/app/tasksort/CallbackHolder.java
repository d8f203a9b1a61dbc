/*
 * Base for task sorters, keeping the listener they notify after filling a group index.
 */
package app.tasksort;

public abstract class CallbackHolder<T> {
  protected SectionListener listener;

  public CallbackHolder(SectionListener listener) {
    this.listener = listener;
  }
}
