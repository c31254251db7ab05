/*
 * Holds one resource id as a compile-time int constant, which Java inlines into code that reads
 * it.
 */
package unnamed;

public final class VectorTestResourceIds {
    public static final int abc_vector_test = 2131230798;
}
