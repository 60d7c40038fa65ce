import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Calendar;

/**
 * Player record parsed from one row of fields, plus static layout, storage and file-name helpers.
 */
public
		final class PlayerInfo {

	public	String	name,		// player's name
					tag,
					location,
					region,
					nick;

	public	Double	rating;

	public	Integer	rankValue;

	public	String	channel,
					status,		// "Playing", "Ready", "On-Line"
					lengthText;

	public	boolean
			ready,
			playing;

	private int		totalMinutes,
					hours,
					minutesPart;

	public PlayerInfo() {}

// Utility Methods -------------------------------------------------------------

	public static
		void	addGridCell	(
							Container c,
							Component comp,
							int gridx,
							int gridy,
							int gridwidth,
							int gridheight,
							int fill,
							int anchor,
							double weightx,
							double weighty,
							int top,
							int left,
							int bottom,
							int right) {

		// Insets are passed only when the four values sum above zero. With all zeros, the
		// GridBagConstraints default is kept.
		addGridCellWithInsets(c, comp, gridx, gridy, gridwidth, gridheight, fill, anchor,
									weightx, weighty,
										top+bottom+left+right > 0 ?
											new Insets(top, left, bottom, right) : null);
	}

	/**
	 * Creates, loads, and assigns at one time, the GridBagConstraints for a component
	 * in a container, then adds the component to it.
	 * param c the Container the Component object is added to; it must use a GridBagLayout
	 * param comp the Component to be laid out
	 * param gridx the cell column to place the Component in
	 * param gridy the cell row to place the Component in
	 * param gridwidth the number of cells in a row to display the Component in
	 * param gridheight the number of cells in a column to display the Component in
	 * param fill how the Component is resized to fill its area (NONE, HORIZONTAL, VERTICAL,
	 *	BOTH)
	 * param anchor where in its display area the Component will appear if it
	 * does not fill it (e.g., CENTER, EAST, etc.)
	 * param weightx the cell extra horizontal space
	 * param weighty the cell extra vertical space
	 * param insets the space around the Component, or null to keep the default
	 */
	public static
		void	addGridCellWithInsets	(
										Container c,
										Component comp,
										int gridx,
										int gridy,
										int gridwidth,
										int gridheight,
										int fill,
										int anchor,
										double weightx,
										double weighty,
										Insets insets
										) {

		GridBagConstraints gbc;

		gbc = new GridBagConstraints();

		gbc.gridx      = gridx;
		gbc.gridy      = gridy;
		gbc.gridwidth  = gridwidth;
		gbc.gridheight = gridheight;

		gbc.fill = fill;
		gbc.anchor = anchor;

		gbc.weightx = weightx;
		gbc.weighty = weighty;

		if (insets != null) gbc.insets = insets;

		((GridBagLayout) c.getLayout()).setConstraints(comp, gbc);
		c.add(comp);
	}

	/**
	 * Utility method for ensuring Resources that must exist as directories
	 * can be relied on to do so.
	 */
	public static
		void		ensureStorageDirectory	(
											String storageId
											) throws IOException {

		Resource	storageResource;

		try {
			storageResource = (Resource)
				AppContext.getInstance().
						getChildByName(storageId);
		} catch (ClassCastException cce) {
			throw new IOException("ResourceResolverRegistry.getDefault() returns " +
								  "non-file IResolver, can't handle");
		}

		// An existing directory passes. Otherwise mkdirs is tried, and if it returns false an
		// IOException is thrown.
		boolean yes = storageResource.isDirectory();
		if (!yes) {
			yes = storageResource.toFile().mkdirs();
		}
		if (!yes) {
			throw new IOException("can't create storage resource " +
									storageResource.toUrl());
		}
	}

	public static
			Resource
						createResourceFile	(
											String parentId,
											String localId
											) throws IOException {

		Resource	storageResource;

		try {
			storageResource = (Resource)
				AppContext.getInstance().getChild(parentId, localId);
		} catch (ClassCastException cce) {
			throw new IOException("ResourceResolverRegistry.getDefault() returns " +
								  "non-file IResolver, can't handle");
		}

		// A file is created only when the path is not a directory. The result of createNewFile is
		// ignored, so an existing file is kept.
		if (!storageResource.isDirectory())

			storageResource.toFile().createNewFile();

		return storageResource;
	}

	/**
	 * Match file names are:
	 *	<playerA>_vs_<playerB>_yyyymmddhhmmssSSS.match
	 * (the last three digits are milliseconds).
	 */
	public static final
		String	buildMatchFileName	(
									String playerAName,
									String playerBName
									) {

		Calendar cal;
		int millisecond;
		StringBuilder sb;

		cal = Calendar.getInstance();
		sb  = new StringBuilder().append(playerAName);

		sb.append("_vs_");
		sb.append(playerBName);
		sb.append("_");

		// The month gets 1 added because Calendar months start at 0. Milliseconds are padded to
		// three digits, so 7 becomes "007" and 45 becomes "045".
		sb.append("" +  cal.get(Calendar.YEAR)
					 + pad2(cal.get(Calendar.MONTH) + 1)
					 + pad2(cal.get(Calendar.DAY_OF_MONTH))
					 + pad2(cal.get(Calendar.HOUR_OF_DAY))
					 + pad2(cal.get(Calendar.MINUTE))
					 + pad2(cal.get(Calendar.SECOND))
					 + (((millisecond = cal.get(Calendar.MILLISECOND)) == 0) ? "000" :
						  (millisecond < 10                              ? "00" + String.valueOf(millisecond) :
							  ((millisecond < 100                        ? "0"  + String.valueOf(millisecond) :
								  String.valueOf(millisecond))))
					 )
		);

		sb.append(".match");

		return sb.toString();
	}

	private static final
		String	pad2	(
						int value
						) {

		// Single digits get a leading zero, so 5 becomes "05".
		if (value < 10)

			// Pad out two digits.
			return new StringBuffer(2).append('0').append(value).toString();

		else
			return String.valueOf(value);
	}

	public
			PlayerInfo	(
						String		name,
						String[]	data) {

		this.name = name;

		// data needs at least 11 entries; indices 1, 3 and 7 are not read. A "-" in data[0] means
		// no nick and also not playing.
		this.nick = dashToEmpty(data[0]);

		playing = !("-".equals(data[0]));

		ready	= "1".equals(data[2]);

		try {
			// An unparsable rating falls back to 1500.0, and an unparsable rank falls back to 0.
			rating = Double.valueOf(data[4]);
		} catch (NumberFormatException e) {
			rating = new Double(1500.0);
		}

		try {
			rankValue = Integer.valueOf(data[5]);
		} catch (NumberFormatException e) {
			rankValue = Integer.valueOf("0");
		}

		try {
			totalMinutes = Integer.parseInt(data[6]);
		} catch (NumberFormatException e) {
			totalMinutes = 0;
		}

		channel  = data[8];
		location = dashToEmpty(data[9]);
		tag		 = data[10];

		// The region is looked up from data[8], the same field that is stored as channel.
		region   = CountryCodes.lookup(data[8]);

		status   = (playing ? "Playing" : ready ? "Ready" : "On-Line");

		// The minutes field becomes H:MM text, so 135 gives "2:15" and 7 gives "0:07".
		hours		 = totalMinutes / 60;
		minutesPart	 = totalMinutes % 60;

		lengthText	 = String.valueOf(hours) + ":" +
						  (minutesPart < 10 ?
								"0" + String.valueOf(minutesPart) :
								String.valueOf(minutesPart)
						  );
	}

	private static
		String	dashToEmpty	(
							String value
							) {

		if ("-".equals(value)) {

			return "";
		} else {

			return value;
		}
	}
}
