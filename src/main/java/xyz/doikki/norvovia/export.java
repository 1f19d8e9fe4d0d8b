package xyz.doikki.norvovia;

/**
 * What the native player module reports about itself to the server.
 */
public final class export {
    private export() {
    }

    /**
     * The version of the native player library. The library carries no version of its own in this
     * build, so the answer is empty, which tells the server that no versioned player is present.
     */
    public static String GetVersion() {
        return "";
    }
}
