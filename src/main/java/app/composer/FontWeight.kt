package app.composer

/**
 * The heading levels of the formatting bar, with the value the editor's heading command takes;
 * T is plain text.
 */
enum class FontWeight(val value: String) {
    H1("h1"),
    H2("h2"),
    H3("h3"),
    T("p")
}
