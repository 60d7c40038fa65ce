/*
 * Shows the server's who list as a sortable, filterable Swing table, with a toolbar of filter and
 * invite controls and a right-click popup of per-player commands. Player entries reach the table
 * through updatePlayer and removePlayer, which edit a SyncTableModel; a ColumnFilterModel driven
 * by the four status toggles wraps it, and the SortedTableModel that the table shows wraps that. A
 * mouse press stores the row's name in selectedName, which every popup command and the odds
 * tooltip then use, and commands go out through client.sendCommand. Column order, widths, filters,
 * sort column and invite points are read from ClientSettings in the constructor and written back
 * by saveSettings. Auto-invite keeps a target name and points suffix, and updatePlayer sends the
 * invite when a matching entry arrives.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

// Panel containing the who list and who list controls
public final class PlayerListPanel extends JComponent implements ActionListener, ItemListener, MouseListener
{
	/**
	 * Owning client: it sends commands and holds the user name, the playing state, the who-list
	 * completion flag, the ignore list and the tabs.
	 */
	public ChatClient client;
	public ClientSettings settings;
	/**
	 * Name in the row last pressed with the mouse, or "" when the press missed every row; all
	 * popup commands and the tooltip use it.
	 */
	public String selectedName;
	/**
	 * Target of auto-invite, taken from the name field of InviteDialog and checked against each
	 * incoming entry in updatePlayer.
	 */
	private String inviteName;
	/**
	 * Points text sent after the auto-invite name; "resume" in any case is stored as a single
	 * space.
	 */
	private String inviteSuffix;
	/**
	 * Only meaningful inside updatePlayer, where it stays true until an existing row has been
	 * updated in place.
	 */
	private boolean needsRefresh;
	public PlayerListTable playerTable;
	/**
	 * Raw rows in fixed column order; columnFilter and sortModel are views stacked on it, and the
	 * table displays sortModel.
	 */
	private SyncTableModel tableModel;
	private ColumnFilterModel columnFilter;
	private SortedTableModel sortModel;
	private JScrollPane scrollPane;
	public JPopupMenu popupMenu;
	// popup menu items
	private JMenuItem inviteItem;
	private JMenuItem chatItem;
	private JMenuItem whoisItem;
	private JMenuItem watchItem;
	private JMenuItem unwatchItem;
	private JMenuItem lookItem;
	private JMenuItem villainItem;
	private JMenuItem friendItem;
	private JMenuItem updateItem;
	private JMenuItem profileItem;
	private JMenuItem askItem;
	private JMenuItem vouchItem;
	private JMenuItem savedItem;
	private JMenuItem friendsItem;
	private JMenuItem complainItem;
	private JMenuItem withdrawItem;
	private JMenuItem listItem;
	private JMenuItem savedGamesItem;
	// who list toolbar items and buttons
	private JToolBar toolBar;
	public JToggleButton readyToggle;
	public JToggleButton playingToggle;
	public JToggleButton onlineToggle;
	public JToggleButton unknownToggle;
	private JButton inviteButton;
	private JButton refreshButton;
	private JToggleButton autoInviteToggle;
	public JComboBox pointsCombo;
	private JLabel pointsLabel;
	private JLabel countLabel;
	
	public PlayerListPanel(ChatClient client, ClientSettings settings)
	{
		String nameLabel = "Name";
		String genderLabel = "Gender";
		String statusLabel = "Status";
		String ratingLabel = "Rating";
		String expLabel = "Exp";
		String idleLabel = "Idle";
		String countryLabel = "Country";
		String emailLabel = "E-Mail";
		String hostLabel = "Host";
		String clientLabel = "Client";
		String opponentLabel = "Opponent";
		String lastLabel = "Last";
		String firstLabel = "First";
		String resume = "resume";
		
		this.client = client;
		this.settings = settings;
		// Model column order is Name, Status, Rating, Exp, Idle, Country, E-Mail, Host, Client,
		// Opponent, Gender, First, Last, and the row arrays built in updatePlayer must follow it
		// exactly.
		tableModel = new SyncTableModel(new Object[] { nameLabel, statusLabel, ratingLabel, expLabel, idleLabel, countryLabel, emailLabel, hostLabel, clientLabel, opponentLabel, genderLabel, firstLabel, lastLabel });
		columnFilter = new ColumnFilterModel(tableModel);
		sortModel = new SortedTableModel(columnFilter);
		// The saved sort column is looked up by name, so it keeps working whatever view order the
		// columns are later moved to.
		sortModel.sortByColumn(sortModel.findColumn(this.settings.sortColumnName));
		playerTable = new PlayerListTable(this, sortModel);
		RatingRenderer ratingRenderer = new RatingRenderer();
		playerTable.setModel(sortModel);
		// Rating values may arrive as Double or Float, so RatingRenderer is registered for both
		// types.
		playerTable.setDefaultRenderer(Double.class, ratingRenderer);
		playerTable.setDefaultRenderer(Float.class, ratingRenderer);
		sortModel.installHeaderListener(playerTable);
		playerTable.addMouseListener(this);
		// First and Last stay in the model for the profile dialog but are hidden from view, which
		// leaves 11 visible columns at view positions 0 to 10.
		playerTable.removeColumn(playerTable.getColumn(firstLabel));
		playerTable.removeColumn(playerTable.getColumn(lastLabel));
		// Each saved label is moved into place in turn, so after the eleventh move the view
		// matches the stored order; saveSettings reads the labels back from these same positions.
		playerTable.moveColumn(playerTable.findColumn(this.settings.nameLabel), 0);
		playerTable.moveColumn(playerTable.findColumn(this.settings.genderLabel), 1);
		playerTable.moveColumn(playerTable.findColumn(this.settings.statusLabel), 2);
		playerTable.moveColumn(playerTable.findColumn(this.settings.ratingLabel), 3);
		playerTable.moveColumn(playerTable.findColumn(this.settings.expLabel), 4);
		playerTable.moveColumn(playerTable.findColumn(this.settings.idleLabel), 5);
		playerTable.moveColumn(playerTable.findColumn(this.settings.countryLabel), 6);
		playerTable.moveColumn(playerTable.findColumn(this.settings.emailLabel), 7);
		playerTable.moveColumn(playerTable.findColumn(this.settings.hostLabel), 8);
		playerTable.moveColumn(playerTable.findColumn(this.settings.clientLabel), 9);
		playerTable.moveColumn(playerTable.findColumn(this.settings.opponentLabel), 10);
		// Widths are applied by view position after the moves, so each saved width lands on the
		// column the saved order put there.
		playerTable.getColumnModel().getColumn(0).setPreferredWidth(this.settings.nameColumnWidth);
		playerTable.getColumnModel().getColumn(1).setPreferredWidth(this.settings.genderColumnWidth);
		playerTable.getColumnModel().getColumn(2).setPreferredWidth(this.settings.statusColumnWidth);
		playerTable.getColumnModel().getColumn(3).setPreferredWidth(this.settings.ratingColumnWidth);
		playerTable.getColumnModel().getColumn(4).setPreferredWidth(this.settings.expColumnWidth);
		playerTable.getColumnModel().getColumn(5).setPreferredWidth(this.settings.idleColumnWidth);
		playerTable.getColumnModel().getColumn(6).setPreferredWidth(this.settings.countryColumnWidth);
		playerTable.getColumnModel().getColumn(7).setPreferredWidth(this.settings.emailColumnWidth);
		playerTable.getColumnModel().getColumn(8).setPreferredWidth(this.settings.hostColumnWidth);
		playerTable.getColumnModel().getColumn(9).setPreferredWidth(this.settings.clientColumnWidth);
		playerTable.getColumnModel().getColumn(10).setPreferredWidth(this.settings.opponentColumnWidth);
		// The array order is ready, online, playing, unknown. It must match the toggles below and
		// the array built in actionPerformed.
		setFilters(new boolean[] { this.settings.includeReady, this.settings.includeOnline, this.settings.includePlaying, this.settings.includeUnknown });
		scrollPane = new JScrollPane(playerTable);
		// JScrollPane puts the table inside a viewport, so this parent is the viewport; matching
		// its background keeps the empty area below the last row the same colour as the table.
		playerTable.getParent().setBackground(playerTable.getBackground());
		setTableFont(this.settings.statusFont, this.settings.statusFontSize);
		// popup menu for who list
		chatItem = new JMenuItem("Chat Dialog");
		watchItem = new JMenuItem("Watch");
		unwatchItem = new JMenuItem("Unwatch");
		lookItem = new JMenuItem("Look");
		villainItem = new JMenuItem("Villain");
		friendItem = new JMenuItem("Friend");
		updateItem = new JMenuItem("Update");
		whoisItem = new JMenuItem("Whois");
		inviteItem = new JMenuItem("Invite");
		profileItem = new JMenuItem("View Profile");
		askItem = new JMenuItem("Ask");
		listItem = new JMenuItem("List");
		complainItem = new JMenuItem("Complain");
		vouchItem = new JMenuItem("Vouch");
		withdrawItem = new JMenuItem("Withdraw");
		savedItem = new JMenuItem("Saved");
		friendsItem = new JMenuItem("Friends");
		savedGamesItem = new JMenuItem("Saved Games Count");
		lookItem.addActionListener(this);
		watchItem.addActionListener(this);
		unwatchItem.addActionListener(this);
		chatItem.addActionListener(this);
		whoisItem.addActionListener(this);
		villainItem.addActionListener(this);
		friendItem.addActionListener(this);
		updateItem.addActionListener(this);
		inviteItem.addActionListener(this);
		profileItem.addActionListener(this);
		askItem.addActionListener(this);
		listItem.addActionListener(this);
		vouchItem.addActionListener(this);
		complainItem.addActionListener(this);
		savedItem.addActionListener(this);
		withdrawItem.addActionListener(this);
		friendsItem.addActionListener(this);
		savedGamesItem.addActionListener(this);
		lookItem.setRequestFocusEnabled(false);
		watchItem.setRequestFocusEnabled(false);
		unwatchItem.setRequestFocusEnabled(false);
		chatItem.setRequestFocusEnabled(false);
		whoisItem.setRequestFocusEnabled(false);
		villainItem.setRequestFocusEnabled(false);
		friendItem.setRequestFocusEnabled(false);
		updateItem.setRequestFocusEnabled(false);
		inviteItem.setRequestFocusEnabled(false);
		profileItem.setRequestFocusEnabled(false);
		askItem.setRequestFocusEnabled(false);
		listItem.setRequestFocusEnabled(false);
		vouchItem.setRequestFocusEnabled(false);
		complainItem.setRequestFocusEnabled(false);
		savedItem.setRequestFocusEnabled(false);
		withdrawItem.setRequestFocusEnabled(false);
		friendsItem.setRequestFocusEnabled(false);
		savedGamesItem.setRequestFocusEnabled(false);
		JMenu relationMenu = new JMenu("Relation");
		relationMenu.add(friendItem);
		relationMenu.add(villainItem);
		JMenu repbotMenu = new JMenu("Repbot");
		repbotMenu.add(askItem);
		repbotMenu.add(listItem);
		repbotMenu.add(savedItem);
		repbotMenu.add(friendsItem);
		repbotMenu.addSeparator();
		repbotMenu.add(vouchItem);
		repbotMenu.add(complainItem);
		repbotMenu.add(withdrawItem);
		popupMenu = new JPopupMenu();
		popupMenu.add(inviteItem);
		popupMenu.addSeparator();
		popupMenu.add(lookItem);
		popupMenu.add(watchItem);
		popupMenu.add(unwatchItem);
		popupMenu.addSeparator();
		popupMenu.add(whoisItem);
		popupMenu.add(savedGamesItem);
		popupMenu.add(profileItem);
		popupMenu.add(updateItem);
		popupMenu.addSeparator();
		popupMenu.add(repbotMenu);
		popupMenu.add(relationMenu);
		popupMenu.add(chatItem);
		popupMenu.setInvoker(playerTable);
		// toolbar items for who list
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		readyToggle = new JToggleButton(IconLoader.getIcon(6), this.settings.includeReady);
		readyToggle.setMargin(new Insets(1, 1, 1, 1));
		readyToggle.setToolTipText("Include ready users");
		onlineToggle = new JToggleButton(IconLoader.getIcon(8), this.settings.includeOnline);
		onlineToggle.setMargin(new Insets(1, 1, 1, 1));
		onlineToggle.setToolTipText("Include on-line users");
		playingToggle = new JToggleButton(IconLoader.getIcon(9), this.settings.includePlaying);
		playingToggle.setMargin(new Insets(1, 1, 1, 1));
		playingToggle.setToolTipText("Include playing users");
		unknownToggle = new JToggleButton(IconLoader.getIcon(7), this.settings.includeUnknown);
		unknownToggle.setMargin(new Insets(1, 1, 1, 1));
		unknownToggle.setToolTipText("Include unknown users");
		inviteButton = new JButton(IconLoader.getIcon(28));
		inviteButton.setMargin(new Insets(1, 1, 1, 1));
		inviteButton.setToolTipText("Invite user to play");
		refreshButton = new JButton(IconLoader.getIcon(37));
		refreshButton.setMargin(new Insets(1, 1, 1, 1));
		refreshButton.setToolTipText("Update table");
		autoInviteToggle = new JToggleButton(IconLoader.getIcon(47), false);
		autoInviteToggle.setMargin(new Insets(1, 1, 1, 1));
		autoInviteToggle.setToolTipText("Auto Invite");
		pointsLabel = new JLabel("Pts:", SwingConstants.LEFT);
		pointsLabel.setPreferredSize(new Dimension(25, 20));
		pointsLabel.setMinimumSize(new Dimension(25, 20));
		// The first entry is a plain "resume" label, and the invite code later turns it into a
		// blank suffix.
		pointsCombo = new JComboBox(new Object[] { resume, "1", "3", "5", "7", "9", "11", "unlimited" });
		pointsCombo.addItemListener(this);
		pointsCombo.setSelectedItem(this.settings.invitePoints);
		// While the combo is still not editable, setSelectedItem only selects values already
		// listed, so an unlisted saved value leaves "resume" at index 0. For example, saved "15"
		// is then inserted at the top and selected, while saved "resume" or "7" needs no
		// insertion.
		if ((pointsCombo.getSelectedIndex()==0) && !(pointsCombo.getSelectedItem().equals(this.settings.invitePoints)))
		{
			pointsCombo.insertItemAt(this.settings.invitePoints, 0);
			pointsCombo.setSelectedIndex(0);
		}
		// Being editable lets the user type any point count, which is why invite, estimateOdds and
		// saveSettings read the editor's text rather than the selected item.
		pointsCombo.setEditable(true);
		pointsCombo.setToolTipText("Points you want to play when inviting someone (1-99)");
		pointsCombo.setPreferredSize(new Dimension(80, 20));
		pointsCombo.setMaximumSize(new Dimension(80, 20));
		pointsCombo.setRequestFocusEnabled(false);
		countLabel = new JLabel("In: 0", SwingConstants.CENTER);
		countLabel.setPreferredSize(new Dimension(80, 20));
		countLabel.setMinimumSize(new Dimension(40, 20));
		toolBar.add(readyToggle);
		toolBar.add(onlineToggle);
		toolBar.add(playingToggle);
		toolBar.add(unknownToggle);
		toolBar.add(Box.createHorizontalStrut(10));
		toolBar.add(pointsLabel);
		toolBar.add(pointsCombo);
		toolBar.add(inviteButton);
		toolBar.addSeparator();
		toolBar.add(autoInviteToggle);
		toolBar.addSeparator();
		toolBar.add(refreshButton);
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(countLabel);
		readyToggle.addActionListener(this);
		onlineToggle.addActionListener(this);
		playingToggle.addActionListener(this);
		unknownToggle.addActionListener(this);
		inviteButton.addActionListener(this);
		refreshButton.addActionListener(this);
		autoInviteToggle.addActionListener(this);
		readyToggle.setRequestFocusEnabled(false);
		onlineToggle.setRequestFocusEnabled(false);
		playingToggle.setRequestFocusEnabled(false);
		unknownToggle.setRequestFocusEnabled(false);
		inviteButton.setRequestFocusEnabled(false);
		refreshButton.setRequestFocusEnabled(false);
		refreshButton.setRequestFocusEnabled(false);
		autoInviteToggle.setRequestFocusEnabled(false);
		// An empty string means no player is selected.
		selectedName = "";
		inviteName = "";
		inviteSuffix = "";
		needsRefresh = true;
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(toolBar, BorderLayout.NORTH);
	}
	
	// a who list entry arrived: auto invite if due, then update its row or add a new one
	public final void updatePlayer(PlayerInfo player)
	{
		needsRefresh = true;
		// Auto-invite fires in two cases: the entry is the target, the user is not in a game, and
		// the target is ready and not playing; or the entry is the user's own, the target's Status
		// cell reads "Ready", and the user is not playing. getPlayerAttribute returns "" for an
		// absent target, so the second case fails then.
		if ((autoInviteToggle.isSelected()) && ((player.name.equals(inviteName) && !client.playing && player.ready && !player.playing) || (player.name.equals(client.userName) && getPlayerAttribute(inviteName, "Status").equals("Ready") && !player.playing)))
		{
			client.sendCommand("invite " + inviteName + " " + inviteSuffix, true);
		}
		// Rows are updated in place only once the who list is in. Otherwise every entry is
		// appended as a new row.
		if (client.whoListComplete)
		{
			// Linear search by name over the raw model, so row indexes here are model rows and not
			// sorted view rows.
			for (int i = 0; i < tableModel.getRowCount(); i++)
			{
				if (tableModel.getValueAt(i, tableModel.findColumn("Name")).equals(player.name))
				{
					// Only the fields that change during a session are rewritten; Country, Client,
					// Gender, First and Last keep the values from when the row was added.
					tableModel.setValueAt(player.status, i, tableModel.findColumn("Status"));
					tableModel.setValueAt(player.rating, i, tableModel.findColumn("Rating"));
					tableModel.setValueAt(player.rankValue, i, tableModel.findColumn("Exp"));
					tableModel.setValueAt(player.lengthText, i, tableModel.findColumn("Idle"));
					tableModel.setValueAt(player.tag, i, tableModel.findColumn("E-Mail"));
					tableModel.setValueAt(player.channel, i, tableModel.findColumn("Host"));
					tableModel.setValueAt(player.nick, i, tableModel.findColumn("Opponent"));
					tableModel.fireTableRowsUpdated(i, i);
					// Marks the entry as handled so the add-row branch below is skipped.
					needsRefresh = false;
					break;
				}
			}
		}
		// Reached during the initial who listing, or afterwards for a name that had no row yet.
		if (!client.whoListComplete || needsRefresh)
		{
			// add new row to table
			PackedName pinfo = null;
			boolean validName = false;
			// A location of exactly 20 characters whose first character passes the bit test is
			// decoded as a PackedName, which gives the country code, client variant, gender icon
			// and first and last name.
			if ((player.location != null) && (player.location.length() == 20) && ((player.location.charAt(0) & 124) == 60))
			{
				validName = true;
				pinfo = new PackedName(player.location);
			}
			if (validName)
			{
				// The decoded country name is also written back into the PlayerInfo object.
				player.region = CountryCodes.getCountryName(pinfo.code);
				// Values follow the model column order: Exp gets rankValue, Idle gets lengthText,
				// E-Mail gets tag, Host gets channel, Client gets the variant description and
				// Opponent gets nick.
				tableModel.addRow(new Object[] { player.name, player.status, player.rating, player.rankValue,
					player.lengthText, player.region, player.tag, player.channel, pinfo.variant.getDescription(), player.nick,
					pinfo.category.getIcon(), pinfo.firstName, pinfo.lastName
				});
			}
			else
			{
				// Without a decodable location, the raw location text goes into the Client column,
				// a fixed icon fills Gender, and First and Last are empty strings.
				tableModel.addRow(new Object[] { player.name, player.status, player.rating, player.rankValue,
					player.lengthText, player.region, player.tag, player.channel, player.location, player.nick,
					IconLoader.getIcon(100), "", ""
				});
			}
			tableModel.fireTableRowsInserted(tableModel.getRowCount(), tableModel.getRowCount());
			// Refreshes the "In:" label from the raw model row count, so rows hidden by the status
			// filters are still counted.
			updateCount();
		}
	}
	
	// a player went off the list, remove from table
	public final synchronized void removePlayer(String name)
	{
		// Clears the selection so later popup commands are not sent for a player who has left.
		if (name.equals(selectedName))
		{
			selectedName = "";
		}
		// Remains -1 when no row has the name, and then only the count label is refreshed.
		int row = -1;
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			if (tableModel.getValueAt(i, tableModel.findColumn("Name")).equals(name))
			{
				row = i;
				break;
			}
		}
		if (row != -1)
		{
			// When the departing player had an opponent, that opponent's Status becomes "Unknown"
			// because the game can no longer be assumed to be running.
			if (!tableModel.getValueAt(row, tableModel.findColumn("Opponent")).equals(""))
			{
				String opponent = (String) tableModel.getValueAt(row, tableModel.findColumn("Opponent"));
				for (int i = 0; i < tableModel.getRowCount(); i++)
				{
					if (tableModel.getValueAt(i, tableModel.findColumn("Name")).equals(opponent))
					{
						tableModel.setValueAt("Unknown", i, tableModel.findColumn("Status"));
						tableModel.fireTableRowsUpdated(i, i);
						break;
					}
				}
			}
			// Removed after the opponent update, because the Opponent value is read from this row
			// first.
			tableModel.removeRow(row);
		}
		updateCount();
	}
	
	// clear player list, remove all rows from table 
	public final synchronized void clearPlayers()
	{
		// Drops every raw row, and the data-changed event on sortModel makes the table rebuild
		// from the empty model.
		tableModel.setNumRows(0);
		sortModel.fireTableDataChanged();
	}
	
	// if the given player name is in the ignore list or not
	public final boolean isBlocked(String name)
	{
		return client.ignoreList.contains(name);
	}
	
	// return an array of information about a player given the player name
	// rating, exp, e-mail, host, status
	public final Object[] getPlayerStats(String name)
	{
		// Defaults are returned when no row matches, for example when the name is "", and they
		// keep the Double and Integer types that estimateOdds casts to.
		Object[] playerStats = { new Double(0.0), new Integer(0), "N/A", "N/A", "N/A" };
		// The loop has no break, so if a name appears twice the last matching row supplies the
		// values.
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			if (tableModel.getValueAt(i, sortModel.findColumn("Name")).equals(name))
			{
				playerStats[0] = tableModel.getValueAt(i, tableModel.findColumn("Rating"));
				playerStats[1] = tableModel.getValueAt(i, tableModel.findColumn("Exp"));
				playerStats[2] = tableModel.getValueAt(i, tableModel.findColumn("E-Mail"));
				playerStats[3] = tableModel.getValueAt(i, tableModel.findColumn("Host"));
				playerStats[4] = tableModel.getValueAt(i, tableModel.findColumn("Status"));
			}
		}
		return playerStats;
	}
	
	// return an array of information about a player given the player name
	// name, country, e-mail, gender
	private Object[] getPlayerInfo(String name)
	{
		String fullname = "";
		String country = "";
		String email = "";
		ImageIcon gender = null;
		// Five slots, but only the first four are filled: three label strings and the gender icon
		// used as the dialog's icon.
		Object[] playerInfo = new Object[5];
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			if (tableModel.getValueAt(i, sortModel.findColumn("Name")).equals(name))
			{
				// For rows without a packed name, First and Last are empty, so the line reads
				// "Name:" followed by blanks.
				fullname = (String) tableModel.getValueAt(i, tableModel.findColumn("First")) + " ";
				fullname += (String) tableModel.getValueAt(i, tableModel.findColumn("Last"));
				country = (String) tableModel.getValueAt(i, tableModel.findColumn("Country"));
				email = (String) tableModel.getValueAt(i, tableModel.findColumn("E-Mail"));
				gender = (ImageIcon) tableModel.getValueAt(i, tableModel.findColumn("Gender"));
				playerInfo[0] = "Name: " + fullname;
				playerInfo[1] = "Country: " + country;
				playerInfo[2] = "E-Mail: " + email;
				playerInfo[3] = gender;
			}
		}
		return playerInfo;
	}
	
	// estimates the rating points won or lost in a game against the given player; used for tooltip
	private String estimateOdds(String name)
	{
		// Both ratings come from the table, so a player with no row counts as rating 0.0 and
		// experience 0.
		Double opponentRating = (Double) getPlayerStats(name)[0];
		Object[] myStats = getPlayerStats(client.userName);
		Double myRating = (Double) myStats[0];
		Integer myExperience = (Integer) myStats[1];
		double myChance;
		double beatHimChance;
		int points;
		try
		{
			// Reads the typed points text; "resume", blank or any non-number gives 0 points, and
			// then both scores come out as 0.0.
			points = Integer.parseInt(((JTextField) pointsCombo.getEditor().getEditorComponent()).getText());
		}
		catch(NumberFormatException e)
		{
			points = 0;
		}
		// Logistic curve in the rating gap scaled by the square root of the points. For ratings
		// 1600 and 1500 at 5 points: 100 × 2.236 / 2000 = 0.1118, 10^0.1118 ≈ 1.294, so myChance ≈
		// 1 / 2.294 ≈ 0.436.
		myChance = 1 / (1 + Math.pow(10, Math.abs(myRating - opponentRating) * Math.sqrt(points) / 2000));
		// 1 when the user's rating is strictly higher, else 0; a tie counts as the user being the
		// weaker side.
		beatHimChance = myRating > opponentRating ? 1 : 0;
		// myExperience / 100 is integer division, so the factor is 2 below 100 experience and 1
		// from 100 upward; for example, 50 gives 2 − 0 = 2.
		double diff = Math.max(1, 2 - myExperience / 100);
		// The higher-rated side wins the smaller share: with the numbers above, win = 2 × 4 ×
		// 2.236 × 0.436 ≈ 7.80 and lose = 17.89 × 0.564 ≈ 10.09.
		double winScore = diff * 4 * Math.sqrt(points) * (beatHimChance != 0 ? myChance : 1 - myChance);
		double loseScore = diff * 4 * Math.sqrt(points) * (beatHimChance != 0 ? 1 - myChance : myChance);
		// Rounds to two decimals by scaling by 100, rounding to an int and dividing back, giving
		// "Win: 7.8 - Lose: 10.09" for the example.
		double roundedWinScore = (int) Math.round(winScore * 100) / 100.;
		double roundedLoseScore = (int) Math.round(loseScore * 100) / 100.;
		return "Win: " + roundedWinScore + " - Lose: " + roundedLoseScore;
	}
	
	// return a specific attribute of the first row with the given player name
	private Object getPlayerAttribute(final String name, final String attribute)
	{
		// Returns "" when the name is absent, so callers comparing the result with equals get
		// false rather than a null failure.
		Object toReturn = "";
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			if (tableModel.getValueAt(i, tableModel.findColumn("Name")).equals(name))
			{
				toReturn = tableModel.getValueAt(i, tableModel.findColumn(attribute));
				break;
			}
		}
		return toReturn;
	}
	
	// if the given player is currently on the who list
	public final boolean hasPlayer(String name)
	{
		boolean hasPlayer = false;
		// Scans every row without stopping early; the result only says whether any row matched.
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			if (tableModel.getValueAt(i, tableModel.findColumn("Name")).equals(name))
			{
				hasPlayer = true;
			}
		}
		return hasPlayer;
	}
	
	// modify the font of the table and table rows
	public final void setTableFont(String fontName, int fontSize)
	{
		playerTable.setFont(new Font(fontName, Font.PLAIN, fontSize));
		// Row height follows the font size with 5 pixels of padding, e.g. size 12 gives 17-pixel
		// rows.
		playerTable.setRowHeight(fontSize + 5);
	}
	
	// save user's preferences
	public final void saveSettings()
	{
		// Stored as a column name so the constructor can find it again with findColumn.
		settings.sortColumnName = sortModel.getColumnName(sortModel.sortColumn);
		settings.includeOnline = onlineToggle.isSelected();
		settings.includePlaying = playingToggle.isSelected();
		settings.includeReady = readyToggle.isSelected();
		settings.includeUnknown = unknownToggle.isSelected();
		// Saves whatever text is in the editor, even a typed value not in the list; the
		// constructor then inserts it at the top on the next start.
		settings.invitePoints = ((JTextField) pointsCombo.getEditor().getEditorComponent()).getText();
		// Labels are read by view position 0 to 10, the same positions the constructor moves them
		// back into.
		settings.nameLabel = playerTable.getColumnName(0);
		settings.genderLabel = playerTable.getColumnName(1);
		settings.statusLabel = playerTable.getColumnName(2);
		settings.ratingLabel = playerTable.getColumnName(3);
		settings.expLabel = playerTable.getColumnName(4);
		settings.idleLabel = playerTable.getColumnName(5);
		settings.countryLabel = playerTable.getColumnName(6);
		settings.emailLabel = playerTable.getColumnName(7);
		settings.hostLabel = playerTable.getColumnName(8);
		settings.clientLabel = playerTable.getColumnName(9);
		settings.opponentLabel = playerTable.getColumnName(10);
		// Current on-screen widths, applied again as preferred widths by the constructor.
		settings.nameColumnWidth = playerTable.getColumnModel().getColumn(0).getWidth();
		settings.genderColumnWidth = playerTable.getColumnModel().getColumn(1).getWidth();
		settings.statusColumnWidth = playerTable.getColumnModel().getColumn(2).getWidth();
		settings.ratingColumnWidth = playerTable.getColumnModel().getColumn(3).getWidth();
		settings.expColumnWidth = playerTable.getColumnModel().getColumn(4).getWidth();
		settings.idleColumnWidth = playerTable.getColumnModel().getColumn(5).getWidth();
		settings.countryColumnWidth = playerTable.getColumnModel().getColumn(6).getWidth();
		settings.emailColumnWidth = playerTable.getColumnModel().getColumn(7).getWidth();
		settings.hostColumnWidth = playerTable.getColumnModel().getColumn(8).getWidth();
		settings.clientColumnWidth = playerTable.getColumnModel().getColumn(9).getWidth();
		settings.opponentColumnWidth = playerTable.getColumnModel().getColumn(10).getWidth();
	}
	
	// state of the ready, online, playing, unknown toggles
	public final void setFilters(boolean[] filters)
	{
		// Order is ready, online, playing, unknown, matching the column filter's expectation.
		columnFilter.setFilters(filters);
		// A TableModelEvent built with only a source means all rows changed, so the views above
		// the filter rebuild their rows.
		columnFilter.fireTableChanged(new TableModelEvent(tableModel));
	}
	
	// updates the player count on the "In" label
	private void updateCount()
	{
		countLabel.setText("In: " + String.valueOf(tableModel.getRowCount()));
	}
	
	// process messages from user interface objects
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// Each branch handles one source and returns, so only the first matching branch runs.
		if (event.getSource().equals(whoisItem))
		{
			client.sendCommand("whois " + selectedName, true);
			return;
		}
		if (event.getSource().equals(savedGamesItem))
		{
			client.sendCommand("show savedcount " + selectedName, true);
			return;
		}
		if ((event.getSource().equals(inviteItem)) || (event.getSource().equals(inviteButton)))
		{
			// The invite points come from the editor text, so a typed value works even if it is
			// not a list entry.
			String points = ((JTextField) pointsCombo.getEditor().getEditorComponent()).getText();
			if (points.equalsIgnoreCase("Resume"))
			{
				// "resume" in any case becomes a blank, so the command is sent with no point
				// count.
				points = " ";
			}
			client.sendCommand("invite " + selectedName + " " + points, true);
			return;
		}
		if (event.getSource().equals(refreshButton))
		{
			// The table is emptied first, then the who list is requested four times with different
			// server sort orders, the last of which leaves the sort setting at rrating.
			clearPlayers();
			client.sendCommand("set sortwho login", true);
			client.sendCommand("who", true);
			client.sendCommand("set sortwho name", true);
			client.sendCommand("who", true);
			client.sendCommand("set sortwho rating", true);
			client.sendCommand("who", true);
			client.sendCommand("set sortwho rrating", true);
			client.sendCommand("who", true);
			return;
		}
		if (event.getSource().equals(lookItem))
		{
			client.sendCommand("look " + selectedName, true);
			// Besides the look command, switches to the tab titled "Board".
			client.tabs.setSelectedIndex(client.tabs.indexOfTab("Board"));
			return;
		}
		if (event.getSource().equals(watchItem))
		{
			client.sendCommand("watch " + selectedName, true);
			return;
		}
		if (event.getSource().equals(unwatchItem))
		{
			// The unwatch command takes no player name.
			client.sendCommand("unwatch", true);
			return;
		}
		if (event.getSource().equals(profileItem))
		{
			Object[] playerInfo = getPlayerInfo(selectedName);
			String title = "Player Profile: " + selectedName;
			// Shows name, country and e-mail lines with the player's gender icon as the dialog
			// icon.
			JOptionPane.showMessageDialog(this, new Object[] { playerInfo[0], playerInfo[1], playerInfo[2] }, title, JOptionPane.INFORMATION_MESSAGE, (ImageIcon) playerInfo[3]);
			playerTable.repaint();
			return;
		}
		if (event.getSource().equals(villainItem))
		{
			client.addVillain(selectedName);
			return;
		}
		if (event.getSource().equals(friendItem))
		{
			// Marking a friend sets the relation with the colour blue and a value of 0.0.
			client.setRelation(selectedName, Color.blue, new Double(0.0));
			return;
		}
		if (event.getSource().equals(updateItem))
		{
			// Asks the server for this player's entry alone; the reply comes back through
			// updatePlayer and updates the existing row.
			client.sendCommand("who " + selectedName, true);
			return;
		}
		if (event.getSource().equals(chatItem))
		{
			client.chatWith(selectedName);
			return;
		}
		if (event.getSource().equals(chatItem))
		{
			client.chatWith(selectedName);
			return;
		}
		if (event.getSource().equals(askItem))
		{
			client.sendCommand("tell repbot ask " + selectedName, true);
			return;
		}
		if (event.getSource().equals(listItem))
		{
			client.sendCommand("tell repbot list " + selectedName, true);
			return;
		}
		if (event.getSource().equals(vouchItem))
		{
			client.sendCommand("tell repbot vouch " + selectedName, true);
			return;
		}
		if (event.getSource().equals(complainItem))
		{
			client.sendCommand("tell repbot complain " + selectedName, true);
			return;
		}
		if (event.getSource().equals(withdrawItem))
		{
			client.sendCommand("tell repbot withdraw " + selectedName, true);
			return;
		}
		if (event.getSource().equals(savedItem))
		{
			client.sendCommand("tell repbot saved " + selectedName, true);
			return;
		}
		if (event.getSource().equals(friendsItem))
		{
			client.sendCommand("tell repbot friends " + selectedName, true);
			return;
		}
		if (event.getSource().equals(autoInviteToggle))
		{
			if (autoInviteToggle.isSelected())
			{
				// The dialog's owner is the active window when it exists and is visible, otherwise
				// the main frame, and it starts with the current target and suffix.
				InviteDialog playerInviteDialog = new InviteDialog((client.activeWindow != null) && client.activeWindow.isVisible() ? client.activeWindow : client.mainFrame, inviteName, inviteSuffix);
				playerInviteDialog.setVisible(true);
				// 0: cancelled, 1: accepted
				switch (playerInviteDialog.confirmed)
				{
				case 0:
					// Cancelling turns the toggle off again, so updatePlayer sends no automatic
					// invites.
					autoInviteToggle.setSelected(false);
					break;
				case 1:
					// Accepting stores the new target; the suffix is read from the dialog's points
					// editor and "resume" becomes a blank.
					inviteName = playerInviteDialog.nameField.getText();
					String inviteSuffix = ((JTextField) playerInviteDialog.pointsBox.getEditor().getEditorComponent()).getText();
					if (inviteSuffix.equalsIgnoreCase("Resume"))
					{
						inviteSuffix = " ";
					}
					this.inviteSuffix = inviteSuffix;
				}
				// confirmed is read after setVisible returns, and the dialog is disposed in every
				// case.
				playerInviteDialog.dispose();
				return;
			}
		}
		else if ((event.getSource().equals(readyToggle)) || (event.getSource().equals(onlineToggle)) || (event.getSource().equals(playingToggle)) || (event.getSource().equals(unknownToggle)))
		{
			// Reapplies all four filters together and records them in settings so the next start
			// restores them.
			setFilters(new boolean[] { readyToggle.isSelected(), onlineToggle.isSelected(), playingToggle.isSelected(), unknownToggle.isSelected() });
			settings.includeReady = readyToggle.isSelected();
			settings.includeOnline = onlineToggle.isSelected();
			settings.includePlaying = playingToggle.isSelected();
			settings.includeUnknown = unknownToggle.isSelected();
			return;
		}
	}
	
	// process double click
	@Override
	public final void mouseClicked(MouseEvent event)
	{
		// A press always comes before its click, so selectedName already reflects the row under
		// the pointer when the double click arrives.
		if (event.getClickCount() == 2 && !selectedName.equals(""))
		{
			popupMenu.setLabel(selectedName);
			popupMenu.show(playerTable, event.getX(), event.getY());
		}
	}
	
	// select the player under the mouse, show the popup on right click
	@Override
	public final void mousePressed(MouseEvent event)
	{
		// The point is converted to a view row, so the name is read from the sorted and filtered
		// table, not from the raw model.
		int index = playerTable.rowAtPoint(event.getPoint());
		if ((index != -1) && (index < playerTable.getRowCount()))
		{
			selectedName = (String) playerTable.getValueAt(index, playerTable.findColumn("Name"));
		}
		else
		{
			selectedName = "";
		}
		// Right button: repaint, then show the popup labelled with the selected name at the
		// pointer.
		if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
		{
			playerTable.repaint();
			popupMenu.setLabel(selectedName);
			popupMenu.show(playerTable, event.getX(), event.getY());
		}
		// The odds tooltip is rebuilt on every press, including a press on empty space, where the
		// defaults from getPlayerStats give a rating of 0.
		playerTable.setToolTipText(estimateOdds(selectedName));
	}
	
	// unused mouse event
	@Override
	public final void mouseReleased(MouseEvent event)
	{
	}
	
	// unused mouse event
	@Override
	public final void mouseEntered(MouseEvent event)
	{
	}
	
	// unused mouse event
	@Override
	public final void mouseExited(MouseEvent event)
	{
	}
	
	// process points dropdown selection
	@Override
	public final void itemStateChanged(ItemEvent event)
	{
		if (event.getSource().equals(pointsCombo))
		{
			// The tooltip is recomputed only while a player is selected, so a new point count
			// shows its odds right away.
			if (selectedName != "")
			{
				playerTable.setToolTipText(estimateOdds(selectedName));
			}
		}
	}
}
