/*
 * Shows a sortable Swing table of friends and routes popup-menu and double-click commands for them
 * to the ChatClient. All data sits in an eight-column SyncTableModel wrapped by a
 * SortedTableModel, and the table displays six of those columns. The update methods find a friend
 * by scanning the unsorted model's Name column, write the new values and fire a row update. A
 * mouse press stores the name under the pointer in selectedName, which getCellRenderer highlights
 * and which every menu and double-click action sends to the controller, so a press must come
 * before those actions.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final  class FriendTable extends JTable
	implements ActionListener, MouseListener {

	/**
	 * Holds every column, including Colour and Orating, which have no view column; the update
	 * methods read and write this model directly with model row indexes.
	 */
	SyncTableModel  friendModel;

	private ChatClient				 controller;
	private ClientSettings					settings;
	private SortedTableModel		sorter;
	private	JPopupMenu						popupMenu;
	private	JMenuItem							addFriendItem,
													colourFriendItem,
													removeFriendItem,
													chatItem,
													leaveMessageItem,
													whoisItem,
													inviteItem;
	private Color										readyColour,
													onLineColour;
	private DefaultTableCellRenderer statusRenderer;

	/**
	 * An empty string means no row is selected; the actions pass it on unchanged, so a command can
	 * go out with an empty name.
	 */
	String 										selectedName;

	public FriendTable(
						ChatClient controller,

							ClientSettings	settings) {

		this.controller   = controller;
		this.settings = settings;
		selectedName     = "";


		// Colour and Orating are never displayed, but the renderer reads Colour, and the rating
		// updates subtract Orating, which must hold a Double or the cast fails.
		this.friendModel  = new SyncTableModel(new Object[]{"On", "Name", "Status", "Colour", "Logout", "Rating",
																															"Orating",			"Change"});
		this.sorter			  = new SortedTableModel(this.friendModel);

		// create default sort on Name
		this.sorter.sortByColumn(this.friendModel.findColumn("Name"));

		// create sorter in header and get mouse events
		this.sorter.installHeaderListener(this);

		// settings for columns
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Without this, setModel would build a view column for all eight model columns instead of
		// the six added explicitly below.
		setAutoCreateColumnsFromModel(false);

		// no selection through the table itself
		setColumnSelectionAllowed(false);
		// Swing selection is turned off because selectedName tracks the chosen friend and
		// getCellRenderer paints it.
		setRowSelectionAllowed(false);
		setCellSelectionEnabled(false);

		// look & feel
		setShowGrid(false);
		setRowMargin(0);

		// create model
		setModel(this.sorter);

		// One renderer is shared by the Name and Status cells, so its colours are set again on
		// every getCellRenderer call.
		this.statusRenderer = new DefaultTableCellRenderer();
		this.readyColour   = new Color( 0, 170, 0);
		this.onLineColour  = new Color(210, 0, 120);

		// create popup menu and items
		this.addFriendItem	   = new JMenuItem("Add Friend...");
		this.removeFriendItem = new JMenuItem("Remove Friend");
		this.colourFriendItem  = new JMenuItem("Colour Friend...");
		this.chatItem		   = new JMenuItem("Chat With...");
		this.leaveMessageItem = new JMenuItem("Leave Message...");
		this.whoisItem		   = new JMenuItem("Whois");
		this.inviteItem 		= new JMenuItem("Invite");
		this.addFriendItem.addActionListener(this);
		this.removeFriendItem.addActionListener(this);
		this.colourFriendItem.addActionListener(this);
		this.chatItem.addActionListener(this);
		this.leaveMessageItem.addActionListener(this);
		this.whoisItem.addActionListener(this);
		this.inviteItem.addActionListener(this);
		this.popupMenu = new JPopupMenu();
		this.popupMenu.add(addFriendItem);
		this.popupMenu.add(removeFriendItem);
		this.popupMenu.add(colourFriendItem);
		this.popupMenu.add(chatItem);
		this.popupMenu.add(leaveMessageItem);
		this.popupMenu.add(whoisItem);
		this.popupMenu.add(inviteItem);

		// create columns in order
		addColumn(new TableColumn(this.friendModel.findColumn("On")));
		addColumn(new TableColumn(this.friendModel.findColumn("Name")));
		addColumn(new TableColumn(this.friendModel.findColumn("Status")));
		addColumn(new TableColumn(this.friendModel.findColumn("Logout")));
		addColumn(new TableColumn(this.friendModel.findColumn("Rating")));
		addColumn(new TableColumn(this.friendModel.findColumn("Change")));
		setDefaultRenderer(Double.class, new RatingRenderer()); // renderer for Double cells

		// set column widths
		for (int i = 0; i < getColumnCount(); i++) {

			TableColumn column = getColumnModel().getColumn(i);

			// Case numbers follow the addColumn order above, so case 1 gives Name 90 pixels.
			switch (i) {
				case 0:
					column.setPreferredWidth(30);
					break;
				case 1:
					column.setPreferredWidth(90);
					break;
				case 2:
					column.setPreferredWidth(70);
					break;
				case 3:
					column.setPreferredWidth(55);
					break;
				case 4:
					column.setPreferredWidth(60);
					break;
				case 5:
					column.setPreferredWidth(50);
					break;
				default:
					break;
			}
		}
		// other stuff for mouse events
		addMouseListener(this);
		// The font comes from the settings at construction; applyFont can be called again later to
		// change it.
		applyFont(this.settings.statusFont, this.settings.statusFontSize);
	}

// Public methods --------------------------------------------------------------

	public final void applyFont(String family, int pointSize) {

		setFont(new Font(family, Font.PLAIN, pointSize));
		// The row is five pixels taller than the font's point size, so a 12-point font gives
		// 17-pixel rows.
		setRowHeight(pointSize + 5);
	}


	/** check if name is already a friend's */
	public final boolean containsFriend(String name) {
		// Matching is exact and case-sensitive, and an empty table returns false.
		for (int i = 0; i < this.friendModel.getRowCount(); i++)
			if (this.friendModel.getValueAt(i, this.friendModel.findColumn("Name")).equals(name))
				return true;
		return false;
	}

	/** return list of all friend names */
	public final List getFriendNames() {

		List v = new ArrayList(getRowCount());

		// Rows are read through the table, so names come in the sorter's display order; Name's
		// model index 1 is also its view position.
		for (int i = 0; i < getRowCount(); i++)
			v.add(getValueAt(i, this.friendModel.findColumn("Name")));

		return v;
	}

	/**
	 * Remember the name in the given row as selected; an invalid row clears
	 * the selection.
	 */

	private synchronized void selectRow(int selectedRow) {

		// rowAtPoint returns -1 when the press is below the last row, and the check covers that as
		// well as any stale row number.
		if (selectedRow != -1 && selectedRow < getRowCount())
			selectedName = (String) getValueAt(selectedRow, columnIndexOf("Name"));
		else
			selectedName = "";
	}

	/** find a column from its name, return -1 for non-existent name */
	private int columnIndexOf(String columnName) {
		// Only view columns are searched, so Colour and Orating give -1 here.
		for (int i = 0; i < getColumnCount(); i++)
			if (getColumnName(i).equals(columnName))
				return i;
		return -1;
	}

	/** look up and return friend's preferred colour */
	public final Color getFriendColour(String name) {

		// An unknown name gets black.
		for (int i = 0; i < this.friendModel.getRowCount(); i++)
			if (this.friendModel.getValueAt(i, this.friendModel.findColumn("Name")).equals(name))
				return (Color) this.friendModel.getValueAt(i, this.friendModel.findColumn("Colour"));

		return Color.black;
	}

	/** update name's status, On icon and rating */
	public final void updateFriendStatus(String name, String status, Double updatedRating) {

		// Rating becomes text holding the new rating and its difference from Orating; 1620.0
		// against an Orating of 1600.0 gives "1620.0 (20.0)".
		for (int i = 0; i < this.friendModel.getRowCount(); i++) {

			if (this.friendModel.getValueAt(i, this.friendModel.findColumn("Name"))
			                          .equals(name             )) {

				this.friendModel.setValueAt(status, i, this.friendModel.findColumn("Status"));
				this.friendModel.setValueAt(IconLoader.getIcon(14),
											  i, this.friendModel.findColumn("On"));

				// update rating & change
				this.friendModel.setValueAt(updatedRating.doubleValue() + " ("
										+ (updatedRating.doubleValue() - ((Double) this.friendModel.getValueAt(i, this.friendModel.findColumn("Orating"))).doubleValue()) + ")",
											i, this.friendModel.findColumn("Rating"));

				// Only the first row with the name is changed, and an unknown name changes
				// nothing.
				this.friendModel.fireTableRowsUpdated(i, i);
				return;
			}
		}
	}


	/**
	 * Update Logout column time for name that has logged out. Additionally,
	 * change On icon to inactive colour and clear status.
	 */
	public final void setLogoutTime(String name) {

		for (int i = 0; i < this.friendModel.getRowCount(); i++) {

			if (this.friendModel.getValueAt(i, this.friendModel.findColumn("Name"))
			                          .equals(name             )) {

				// The result has the form month, day, hour:minute and zone ID, with no padding, so
				// 9:05 on 3 January is written as "Jan 3 9:5" followed by the default time zone's
				// ID.
				Calendar now = Calendar.getInstance();

				this.friendModel.setValueAt("", i, this.friendModel.findColumn("Status"));
				this.friendModel.setValueAt(IconLoader.getIcon(100), i, this.friendModel.findColumn("On"));

				this.friendModel.setValueAt(new StringBuilder().append(
					  now.get(Calendar.MONTH) == Calendar.JANUARY ? "Jan" :
					  now.get(Calendar.MONTH) == Calendar.FEBRUARY ? "Feb" :
					  now.get(Calendar.MONTH) == Calendar.MARCH ? "Mar" :
					  now.get(Calendar.MONTH) == Calendar.APRIL ? "Apr" :
					  now.get(Calendar.MONTH) == Calendar.MAY ? "May" :
					  now.get(Calendar.MONTH) == Calendar.JUNE ? "Jun" :
					  now.get(Calendar.MONTH) == Calendar.JULY ? "Jul" :
					  now.get(Calendar.MONTH) == Calendar.AUGUST ? "Aug" :
					  now.get(Calendar.MONTH) == Calendar.SEPTEMBER ? "Sep" :
					  now.get(Calendar.MONTH) == Calendar.OCTOBER ? "Oct" :
					  now.get(Calendar.MONTH) == Calendar.NOVEMBER ? "Nov" :
					  now.get(Calendar.MONTH) == Calendar.DECEMBER ? "Dec" : "")
					.append(" ").append(now.get(Calendar.DATE))
					.append(" ").append(now.get(Calendar.HOUR_OF_DAY))
					.append(":").append(now.get(Calendar.MINUTE))
					.append(" ").append(now.getTimeZone().getID()).toString(), i, this.friendModel.findColumn("Logout"));

				this.friendModel.fireTableRowsUpdated(i, i);
				return;
			}
		}
	}


	/** tells all friend rows to erase any On display */
	public final void refreshIcons() {
		// Every row gets the same On icon and empty Status that setLogoutTime sets, without a
		// logout time.
		for (int i = 0; i < this.friendModel.getRowCount(); i++) {
			this.friendModel.setValueAt(IconLoader.getIcon(100), i, this.friendModel.findColumn("On"));
			this.friendModel.setValueAt("", i, this.friendModel.findColumn("Status"));
		}
	}

	/** apply status record to appropriate friend row */
	public final void applyStatusUpdate(TextRecord record) {

		// Rating is replaced by the plain number, and Change gets its difference from Orating as a
		// Double; a number of 1650 with an Orating of 1600 gives "1650.0" and 50.0.
		for (int i = 0; i < this.friendModel.getRowCount(); i++) {

			if (this.friendModel.getValueAt(i, this.friendModel.findColumn("Name"))
			                          .equals(record.name)) {

				this.friendModel.setValueAt(record.value, i, this.friendModel.findColumn("Logout"));

				// update rating & change
				this.friendModel.setValueAt(String.valueOf(record.number.doubleValue()),
										i, this.friendModel.findColumn("Rating"         ));
				this.friendModel.setValueAt(new Double(record.number.doubleValue()
				                             - ((Double) this.friendModel.getValueAt(i, this.friendModel.findColumn("Orating"))).doubleValue()),
										i, this.friendModel.findColumn("Change"         ));
				this.friendModel.fireTableRowsUpdated(i, i);
				return;
			}
		}
	}

	/** remove named friend's row from table */
	public final void removeFriend(String name) {

		// The selection is cleared before the search, so no popup action targets the removed name,
		// even when no row matches.
		if (name.equals(selectedName))
			selectedName = "";

		for (int i = 0; i < this.friendModel.getRowCount(); i++) {

			if (this.friendModel.getValueAt(i, this.friendModel.findColumn("Name"))
			                          .equals(name)) {

				this.friendModel.removeRow(i);
				// The removed row's model index is fired as deleted, so listeners such as the
				// sorter can drop it.
				this.friendModel.fireTableRowsDeleted(i, i);

				return;
			}
		}
	}

	/** save friend records */
	public final void saveFriends() {

		// create user's list of all friends
		List v = new ArrayList();
		// Each record is a Name, Colour and Rating triple; Rating is saved as whatever value the
		// cell holds now, which may be text written by the update methods.
		for (int i = 0; i < this.friendModel.getRowCount(); i++)
			v.add( new Object[] { this.friendModel.getValueAt(i, this.friendModel.findColumn("Name")),
			                     this.friendModel.getValueAt(i, this.friendModel.findColumn("Colour")),
			                     this.friendModel.getValueAt(i, this.friendModel.findColumn("Rating"))
			} );

		try {
			Session.saveFriends(v, this.settings);
		}
		catch (IOException ex) {
			// A failed save is logged and shown to the user; the table is left as it was.
			System.out.println("Friends were not saved.");
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Friends were not saved.", "Save failed", JOptionPane.ERROR_MESSAGE);
		}
	}



// Callbacks -------------------------------------------------------------------

	/** pick renderer for current cell and adjust colours */
	@Override
	public final TableCellRenderer getCellRenderer(int row, int column) {

		// The background is reset first because the previous call may have swapped the colours for
		// the selected row.
		this.statusRenderer.setBackground(this.getBackground());

		// color name column
		if (getColumnName(column).equals("Name")) {

			// selection colour
			if (((String) this.sorter.getValueAt(row, this.friendModel.findColumn("Name")))
																								.equals(selectedName)) {
				// The selected friend's name is drawn with the table's foreground and background
				// swapped.
				this.statusRenderer.setBackground(this.getForeground());
				this.statusRenderer.setForeground(this.getBackground());
			}
			else // set friend name colour
				this.statusRenderer.setForeground((Color)
						this.sorter.getValueAt(row, this.friendModel.findColumn("Colour")));

			return this.statusRenderer;
		}

		// colour status column
		else if (getColumnName(column).equals("Status")) {

			// Ready and On-Line get their own colours; any other text, including an empty Status,
			// is drawn in black.
			if (getValueAt(row, column).equals("Ready"))
				this.statusRenderer.setForeground(this.readyColour);

			else if (getValueAt(row, column).equals("On-Line"))
				this.statusRenderer.setForeground(this.onLineColour);

			else this.statusRenderer.setForeground(Color.black);

			return this.statusRenderer;
		}
		else
			// default for other columns
			return super.getCellRenderer(row, column);
	}

	/** handle popup menu commands */
	@Override
	public final void actionPerformed(ActionEvent ae) {

		// Every item acts on selectedName; invite also adds the controller's match length, so a
		// length of 5 sends "invite bob 5" for bob.
		if (ae.getSource().equals(addFriendItem))
			this.controller.showAddFriendDialog();

		else if (ae.getSource().equals(removeFriendItem))
			this.controller.removeFriend(selectedName);

		else if (ae.getSource().equals(colourFriendItem))
			this.controller.colourFriend(selectedName);

		else if (ae.getSource().equals(this.chatItem))
			this.controller.chatWith(selectedName);

		else if (ae.getSource().equals(this.leaveMessageItem))
			this.controller.leaveMessage(selectedName);

		else if (ae.getSource().equals(this.whoisItem))
			this.controller.sendCommand("whois " + selectedName,true);

		else if (ae.getSource().equals(inviteItem))
			this.controller.sendCommand("invite " + selectedName + " " + this.controller.getMatchLength(),true);
	}

	/** double-clicks opens chat or leave message windows as appropriate */
	@Override
	public final void mouseClicked(MouseEvent me) {

		// The double click reuses the selectedName set by the press that began it; an empty
		// Status, as written by setLogoutTime and refreshIcons, leads to a message instead of a
		// chat.
		if (me.getClickCount() == 2 && selectedName.length() > 0) {

			int row = rowAtPoint(me.getPoint());

			if (getValueAt(row, columnIndexOf("Status")).equals(""))
				this.controller.leaveMessage(selectedName);	// leave message

			else
				this.controller.chatWith(selectedName);	// chat
		}
	}
	/**
	 * The enter, exit and release handlers are empty because only press and click matter here.
	 */
	@Override
	public final void mouseEntered (MouseEvent me) { }
	@Override
	public final void mouseExited  (MouseEvent me) { }
	/**
	 * Selects the row under the mouse and, on a right-button press, shows the
	 * popup menu for it.
	 */
	@Override
	public final void mousePressed (MouseEvent me) {

		// select row under mouse, the popup menu works on the selection
		selectRow(rowAtPoint(me.getPoint()));
		// The repaint is needed because the highlight is drawn only by getCellRenderer, not by
		// Swing's selection.
		repaint();

		// Only a press that includes the third (usually right) button opens the menu, with the
		// selected name as its label.
		if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			// display the popup menu, with label as selectedName
			this.popupMenu.setLabel(selectedName);
			this.popupMenu.show(this, me.getX(), me.getY());
		}
	}
	@Override
	public final void mouseReleased(MouseEvent me) {}
}
