package validation

/**
 * Rules for a workspace's title and description, matching the length limits of their input
 * fields: a title is 1 to 100 characters and not blank, a description at most 300.
 */
object InputValidator {

    @JvmStatic
    fun isValidTitle(title: String): Boolean = title.isNotBlank() && title.length <= 100

    @JvmStatic
    fun isValidDescription(description: String): Boolean = description.length <= 300
}
