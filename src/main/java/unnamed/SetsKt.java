/*
 * Wraps a value in an immutable single-element set from Collections.singleton and applies a Kotlin
 * non-null check to the result.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public class SetsKt {

    public static final <T> Set<T> singletonSet(T element) {
        Set<T> singleton = Collections.singleton(element);
        KotlinIntrinsics.checkNotNullExpressionValue(singleton, "singleton(element)");
        return singleton;
    }
}
