/*
 * Accepts only file names that start with "background.", ignoring the directory.
 */
import java.io.File;
import java.io.FilenameFilter;

public final class BackgroundFilter implements FilenameFilter {

    @Override
    public final boolean accept(File file, String name) {
        return name.startsWith("background.");
    }

}
