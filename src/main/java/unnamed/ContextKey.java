/*
 * Abstract key that remembers the outermost non-ContextKey key in its chain, and narrows elements
 * to its own element type through the stored cast function. isSubKey matches either this key
 * itself or that topmost key.
 */
package unnamed;

public abstract class ContextKey implements Key {
    public final SafeCast safeCast;

    public final Key topmostKey;

    public ContextKey(Key baseKey, SafeCast safeCast) {
        KotlinIntrinsics.checkNotNullParameter(baseKey, "baseKey");
        KotlinIntrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Taking the base key's own topmostKey flattens chains, so a key built on a key built on K
        // still reports K.
        this.topmostKey = baseKey instanceof ContextKey ? ((ContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKey(Key key) {
        KotlinIntrinsics.checkNotNullParameter(key, "key");
        return key == this || topmostKey == key;
    }

    public final Element tryCast(Element element) {
        KotlinIntrinsics.checkNotNullParameter(element, "element");
        return (Element) safeCast.invoke(element);
    }
}
