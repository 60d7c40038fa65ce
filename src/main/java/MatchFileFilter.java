/*
 * Accepts any file name ending in ".match"; the directory argument plays no part.
 */
import java.io.File;
import java.io.FilenameFilter;

public final class MatchFileFilter implements FilenameFilter {

    @Override
    public final boolean accept(File file, String name) {
        if (name.endsWith(".match")) {
            return true;
        }
        return false;
    }

}
