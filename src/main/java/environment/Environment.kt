package environment

/**
 * The environment the application component hands out (ApplicationComponent.environment()); its callers ask it
 * for no member.
 */
interface Environment

/** The one environment of the app. */
class DefaultEnvironment private constructor() : Environment {
    companion object {
        @JvmField
        val INSTANCE = DefaultEnvironment()
    }
}
