import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser that keeps the selected file's name and switches its extension when the filter
 * changes.
 */
public
		final class FriendFileChooser
		extends JFileChooser		implements PropertyChangeListener  {

	// Make current file available to listener.
	private String			baseName;
	/**
	 * Holds the file that matches the current filter.
	 */
	private Resource		res;

	/**
	 * File chooser that starts at the given resource and changes the selected
	 * file's extension to match the chosen filter.
	 */
	public FriendFileChooser(Resource res) {

		// Both the start directory and the initial selected file come from res.
		super(res.toFile());

		// Set initial values.
		baseName = res.getName();
		this.res = res;

		setSelectedFile(res.toFile());

		// No accept-all filter.
		setAcceptAllFileFilterUsed(false);

		// Set up listener for filter changes.
		addPropertyChangeListener(this);

		// Add filters.
		this.setFileFilter(new PosFileFilter());
		this.addChoosableFileFilter(new PositionFileFilter());
	}

	@Override
	public
		void	propertyChange	(
								PropertyChangeEvent pce
								) {

		// Only filter changes rename the file. The last extension is cut off, so "game.pos"
		// becomes "game" and then "game.ascii".
		if (pce.getPropertyName().equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY)) {

			// Take the name the user typed or picked last, where the look and feel tells it.
			if (getUI() instanceof javax.swing.plaf.basic.BasicFileChooserUI
					&& ((javax.swing.plaf.basic.BasicFileChooserUI) getUI()).getFileName() != null)
				baseName = ((javax.swing.plaf.basic.BasicFileChooserUI) getUI()).getFileName();

			// Cut off current extension.
			if (baseName.lastIndexOf(".") != -1)

				baseName = baseName.substring(0, baseName.lastIndexOf("."));

			// Create compatible Resources from the current one.
			Resource resolver = AppContext.getInstance();

			// The extension is picked by the prefix of the filter description. Any other filter
			// leaves res unchanged.
			if (getFileFilter().getDescription().startsWith("ASCII"))

				res = resolver.fromFile(new File(getCurrentDirectory(),
															baseName + ".ascii"));

			else if (getFileFilter().getDescription().startsWith("JellyFish"))

				res = resolver.fromFile(new File(getCurrentDirectory(),
																baseName + ".pos"));

			// Finally, set the FriendFileChooser selected file to this.
			setSelectedFile(res.toFile());
		}
	}
}
