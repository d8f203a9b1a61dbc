/*
 * Collects comma-separated arguments and closes them with ")"; the caller writes the opening
 * "name(" into mStringBuilder first.
 */
package bridge.commands

class ArgListBuilder {

    val mStringBuilder = StringBuilder()
    private var hasArgs = false

    fun appendArg(arg: String) {
        // Every argument but the first gets a leading comma, so "a" then "b" gives "a,b".
        if (hasArgs) {
            mStringBuilder.append(",")
        }
        mStringBuilder.append(arg)
        hasArgs = true
    }

    fun build(): String {
        mStringBuilder.append(")")
        return mStringBuilder.toString()
    }
}
