package app.composer

/**
 * The heading levels the editor offers; value is the block tag sent to the web editor (T is plain text).
 */
enum class FontWeight(val value: String) {
    H1("h1"),
    H2("h2"),
    H3("h3"),
    T("p")
}
