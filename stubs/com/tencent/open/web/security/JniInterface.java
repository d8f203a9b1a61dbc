// Stand-in for the QQ open SDK's native security library (not served, and native): it never loads, so the SDK's
// login asks the user to get the QQ app instead.
package com.tencent.open.web.security;

public class JniInterface {
    public static boolean isJniOk = false;

    /** There is no native library here; isJniOk stays false. */
    public static void loadSo() {
        isJniOk = false;
    }
}
