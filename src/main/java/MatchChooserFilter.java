/*
 * Limits a file chooser to directories and to non-empty files whose names end in ".match", under a
 * fixed description.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class MatchChooserFilter extends FileFilter {

  public final boolean accept(File f) {
    if ((f.getName().endsWith(".match") && f.length() > 0) || f.isDirectory()) {
      return true;
    } else {
      return false;
    }
  }

  public final String getDescription() {
    return "JavaFIBS Matches (*.match)";
  }
}
