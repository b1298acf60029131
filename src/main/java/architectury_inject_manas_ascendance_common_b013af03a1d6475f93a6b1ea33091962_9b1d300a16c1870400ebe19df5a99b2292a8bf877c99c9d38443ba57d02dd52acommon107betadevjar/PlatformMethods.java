package architectury_inject_manas_ascendance_common_b013af03a1d6475f93a6b1ea33091962_9b1d300a16c1870400ebe19df5a99b2292a8bf877c99c9d38443ba57d02dd52acommon107betadevjar;

/**
 * Contains Architectury platform method stubs for the current platform.
 */
public final class PlatformMethods {
    
    /**
     * The current Architectury platform target.
     * @return The current platform target, <code>"neoforge"</code>.
     */
    public static String getCurrentTarget() {
        // This build always reports the NeoForge target, so any caller branching on the platform
        // takes the NeoForge path.
        return "neoforge";
    }
}
