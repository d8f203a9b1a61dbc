/*
 * isEnabled is true only when the private mode equals 2, and it starts at 1.
 */
package flags;

public class BuildFlags {
    private static int mode = 1;

    public static boolean isEnabled() {
        return mode == 2;
    }
}
