/*
 * Empty marker interface; DialogHelper casts any non-null instance to ApplyJoinActivity when its
 * dialogs are cancelled.
 */
package app.dialogs;

public interface CancelCallback {
}
