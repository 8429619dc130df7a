/*
 * Holds the single installed host in a volatile field, so an install on one thread is seen by
 * readers on others.
 */
package solletro.client.face.api;

/** Where a host mod installs itself for the face mod to find. */
public final class Faces {
    private static volatile FaceHost host;

    private Faces() {
    }

    /** The installed host, or null when no host mod installed one. */
    public static FaceHost host() {
        return host;
    }

    /** Installs the host; a later call replaces it, and null removes it. */
    public static void install(FaceHost host) {
        Faces.host = host;
    }
}
