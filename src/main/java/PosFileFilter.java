/*
 * Lets a Swing file chooser show only directories and files whose names end in .ascii or .asc.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class PosFileFilter extends FileFilter {
	
	@Override
	public final boolean accept(File f) {
		// Directories are accepted so that the user can still move through folders.
		if (f.getName().endsWith(".ascii") || f.getName().endsWith(".asc") || f.isDirectory())
			return true;
		else
			return false;
	}
	
	@Override
	public final String getDescription() {
		return "ASCII Position (*.ascii;*asc)";
	}

}
