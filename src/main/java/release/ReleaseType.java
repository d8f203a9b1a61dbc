package release;

/**
 * The kind of build that runs, one per build type that the build properties name: development,
 * automation (the UI tests), continuous integration, prerelease (beta) and public.
 */
public enum ReleaseType {
    DEV("development"),
    AUTOMATION("automation"),
    CI("continuous_integration"),
    BETA("prerelease"),
    PUBLIC("public");

    /** The type of this build: the build properties' default, public. */
    public static final ReleaseType CURRENT = PUBLIC;

    private final String buildType;

    ReleaseType(String buildType) {
        this.buildType = buildType;
    }

    /** The build type as the build properties write it. */
    public String getBuildType() {
        return buildType;
    }

    /** The builds made for the team: development, automation and continuous integration. */
    public boolean isInternalBuild() {
        return this == DEV || this == AUTOMATION || this == CI;
    }
}
