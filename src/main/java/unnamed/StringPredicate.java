/*
 * Two separate checks on a string: whether it is accepted, and whether it is blocked.
 */
package unnamed;

public interface StringPredicate {
    boolean accepts(String value);

    boolean isBlocked(String value);
}
