/*
 * Holds one AppUtils created when the class loads, and getInstance returns that same object on
 * each call.
 */
package singleton;

import app.notebook.AppUtils;

public final class SingletonHolder {
    private static AppUtils instance = new AppUtils();

    public static AppUtils getInstance() {
        return instance;
    }
}
