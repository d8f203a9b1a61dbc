// Stand-in for ThirtyInch's back-stack reader (not served here): asks a fragment whether it is on the back stack,
// which androidx.fragment keeps package-private.
package androidx.fragment.app;

public final class BackstackReader {
    private BackstackReader() {
    }

    public static boolean isInBackStack(Fragment fragment) {
        return fragment.isInBackStack();
    }
}
