/*
 * Creates a synchronized lazy value from an initializer and rejects a null initializer with the
 * Kotlin parameter check.
 */
package unnamed;

import kotlin.SynchronizedLazyImpl;

public class LazyKt {

    public static final Lazy createLazy(LazyInitializer lazyInitializer) {
        KotlinIntrinsics.checkNotNullParameter(lazyInitializer, "initializer");
        return new SynchronizedLazyImpl(lazyInitializer, null, 2, null);
    }
}
