package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * for ftc filener filter by prefix
 */

public class PrefixFilenameFilter implements FilenameFilter {

    public String prefix;

    /**
     * Constructor for PrefixFilenameFilter
     *
     * @param prefix filter by prefix
     */
    public PrefixFilenameFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file, String filename) {
        // Null names are rejected; matching is case-sensitive, and the directory argument is
        // ignored.
        return (filename != null) && filename.startsWith(prefix);
    }

}
