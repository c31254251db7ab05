package unnamed;

/**
 * Marker type that tells FileOpenScanListener's four-argument constructor from the
 * three-argument one. It has no members; callers pass null.
 */
public final class ScanListenerMarker {
    private ScanListenerMarker() {
    }
}
