/*
 * Three kinds of note change, each with its lowercase string value.
 */
package app.composer

enum class NoteChangeType(val value : String) {

    INSERT("insert"),

    TRANSFORM("transform"),

    UPDATE("update")
}
