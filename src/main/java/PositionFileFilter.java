import java.io.File;

import javax.swing.filechooser.FileFilter;

// JellyFish position file-type filter
public final class PositionFileFilter extends FileFilter {

   // Accept .pos files and directories
   @Override
   public final boolean accept (File f) {
       // Matches the name case-sensitively, so "X.POS" is rejected; directories always pass so the
       // chooser can still browse.
       return (!f.getName ().endsWith (".pos") && !f.isDirectory())? false : true;  //$NON-NLS-1$
   }

   // Description
   @Override
   public final String getDescription () {
       return "JellyFish Position (*.pos)";  //$NON-NLS-1$
   }
}
