/*
 * Marker Binder interface for the plus-one button creator, declaring no methods.
 */
package app.plusone;

import android.os.IInterface;

public interface PlusOneCreator extends IInterface {
}
