/*
 * Accepts an entry as a board folder only when it resolves to a directory and boards/<name>/ holds
 * normal.metrics, information.metrics and reverse.metrics, each of which must itself be a
 * directory; any IOException rejects the entry.
 */
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public final class BoardDirectoryFilter
implements FilenameFilter
{
  public final boolean accept(File dir, String name)
  {
    Resource r = AppContext.getInstance();

    try
    {
      if (r.fromFile(new File(dir, name)).toFile().isDirectory() &&
          r.getChildByName("boards/" + name + '/' + "normal.metrics").isDirectory() &&
          r.getChildByName("boards/" + name + '/' + "information.metrics").isDirectory() &&
          r.getChildByName("boards/" + name + '/' + "reverse.metrics").isDirectory())
      {
        return true;
      }
    }
    catch (IOException ioe) {}

    return false;
  }
}
