/*
 * Holds one eagerly created AuthManager, built with a null argument, that every getInstance() call
 * returns.
 */
package unnamed;

public class SharedHolder {

    public static AuthManager sInstance=new AuthManager(null);

    public static AuthManager getInstance()
    {

        return sInstance;
    }
}
