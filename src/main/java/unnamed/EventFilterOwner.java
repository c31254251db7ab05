package unnamed;

/**
 * The owner a BaseEventFilter is created for.
 */
public interface EventFilterOwner {
}
