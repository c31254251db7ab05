package unnamed;

/**
 * Marker parameter type that tells a synthetic constructor overload apart; never instantiated.
 */
public final class InstanceMarker {
    private InstanceMarker() {
    }
}
