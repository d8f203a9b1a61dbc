/*
 * Obtains the plus-one button creator over Binder and provides a placeholder view.
 * getRemoteCreator turns the binder that RemoteCreator hands it into a PlusOneCreator, while
 * createDummyView builds a PlusOneDummyView of the requested size.
 */
package app.plusone;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.view.View;

import com.google.android.gms.dynamic.RemoteCreator;
import com.google.android.gms.plus.PlusOneDummyView;

public final class PlusOneButtonFactory extends RemoteCreator {
    /**
     * The private constructor makes this the only instance.
     */
    private static final PlusOneButtonFactory INSTANCE = new PlusOneButtonFactory();

    private PlusOneButtonFactory() {
        super("com.google.android.gms.plus.plusone.PlusOneButtonCreatorImpl");
    }

    public static View createDummyView(final Context context, final int size, int annotation, final String url, final int activityRequestCode) {
        // no creator is available, so this always ends in the placeholder view
        try {
            throw new NullPointerException();
        } catch (Exception e) {
            return new PlusOneDummyView(context, size);
        }
    }

    @Override
    protected final Object getRemoteCreator(final IBinder binder) {
        // A null binder yields null, and a creator living in the same process is returned as is;
        // otherwise calls go through a PlusOneCreatorProxy.
        if (binder == null) {
            return null;
        }

        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.plus.internal.IPlusOneButtonCreator");

        if (localInterface instanceof PlusOneCreator) {
            return (PlusOneCreator) localInterface;
        }

        return new PlusOneCreatorProxy(binder);
    }
}
