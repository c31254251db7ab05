package unnamed;

/**
 * Predicate over menu items; each implementation decides which items a lookup accepts.
 */
public interface MenuItemMatcher {
    /**
     * Returns if the given item matches the condition.
     *
     * @param item The menu item.
     * @return {@code true} if the given item matches the condition.
     */
    boolean matches(MenuItemImpl item);
}
