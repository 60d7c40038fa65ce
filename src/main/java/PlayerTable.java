/*
 * A table of players whose name cells open a popup menu that turns the picked name into server
 * commands sent through ChatClient. A mouse press records the row under the pointer as
 * selectedName, and either a right press or a later double-click opens the popup. For join,
 * decline, invite and ignore, the chosen action also drops that row. One shared renderer draws the
 * name column, inverting colours for the selected name and otherwise using the friend list's
 * colour; Double and Float cells use RatingRenderer.
 */
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final class PlayerTable
extends JTable
implements ActionListener, MouseListener
{
  public ChatClient client;
  private ClientSettings preferences;
  public SyncTableModel model;
  /**
   * Inviter name of the last row pressed, or empty when none; every popup action acts on it.
   */
  public String selectedName;
  JPopupMenu popupMenu;

  private JMenuItem joinItem;
  private JMenuItem declineItem;
  private JMenuItem inviteItem;
  private JMenuItem ignoreItem;
  private JMenuItem askItem;
  private JMenuItem vouchItem;
  private JMenuItem savedItem;
  private JMenuItem friendsItem;
  private JMenuItem complainItem;
  private JMenuItem withdrawItem;
  private JMenuItem listItem;
  private JMenuItem savedCountItem;
  private JMenuItem whoisItem;
  private JMenuItem clientItem;

  private DefaultTableCellRenderer defaultRenderer;

  public PlayerTable(ChatClient mc, ClientSettings pref)
  {
    client = mc;
    preferences = pref;
    selectedName = "";

    RatingRenderer r = new RatingRenderer();
    setDefaultRenderer(Double.class, r);
    setDefaultRenderer(Float.class, r);

    // The model's column order is fixed here; removeUser relies on the name staying in model
    // column 0 even after the view moves columns below.
    model = new SyncTableModel(new Object[] {
      "Inviter", "Points", "Rating", "Exp", "E-Mail", "Host", "Win", "Lose"
    });

    // With auto-resize off, the preferred widths set below are kept instead of being stretched to
    // fit.
    setAutoResizeMode(AUTO_RESIZE_OFF);
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(false);
    setCellSelectionEnabled(false);
    setShowGrid(false);
    setRowMargin(0);
    setModel(model);

    defaultRenderer = new DefaultTableCellRenderer();

    joinItem = new JMenuItem("Join");
    declineItem = new JMenuItem("Decline");
    inviteItem = new JMenuItem("Invite");
    ignoreItem = new JMenuItem("Ignore");
    askItem = new JMenuItem("Ask");
    listItem = new JMenuItem("List");
    complainItem = new JMenuItem("Complain");
    vouchItem = new JMenuItem("Vouch");
    withdrawItem = new JMenuItem("Withdraw");
    savedItem = new JMenuItem("Saved");
    friendsItem = new JMenuItem("Friends");
    savedCountItem = new JMenuItem("Saved Games Count");
    whoisItem = new JMenuItem("Whois");
    clientItem = new JMenuItem("Client");

    joinItem.addActionListener(this);
    declineItem.addActionListener(this);
    inviteItem.addActionListener(this);
    ignoreItem.addActionListener(this);
    askItem.addActionListener(this);
    listItem.addActionListener(this);
    vouchItem.addActionListener(this);
    complainItem.addActionListener(this);
    savedItem.addActionListener(this);
    withdrawItem.addActionListener(this);
    friendsItem.addActionListener(this);
    savedCountItem.addActionListener(this);
    whoisItem.addActionListener(this);
    clientItem.addActionListener(this);
    askItem.setRequestFocusEnabled(false);
    listItem.setRequestFocusEnabled(false);
    vouchItem.setRequestFocusEnabled(false);
    complainItem.setRequestFocusEnabled(false);
    savedItem.setRequestFocusEnabled(false);
    withdrawItem.setRequestFocusEnabled(false);
    friendsItem.setRequestFocusEnabled(false);
    savedCountItem.setRequestFocusEnabled(false);
    whoisItem.setRequestFocusEnabled(false);
    clientItem.setRequestFocusEnabled(false);

    JMenu repBot = new JMenu("Repbot");
    repBot.add(askItem);
    repBot.add(listItem);
    repBot.add(savedItem);
    repBot.add(friendsItem);
    repBot.addSeparator();
    repBot.add(vouchItem);
    repBot.add(complainItem);
    repBot.add(withdrawItem);

    popupMenu = new JPopupMenu();
    popupMenu.add(joinItem);
    popupMenu.add(declineItem);
    popupMenu.add(ignoreItem);
    popupMenu.add(inviteItem);
    popupMenu.addSeparator();
    popupMenu.add(repBot);
    popupMenu.add(savedCountItem);
    popupMenu.add(whoisItem);
    popupMenu.add(clientItem);

    // Widths are set by view index before any column is moved, so index i still matches the model
    // order given above.
    for (int i = 0; i < getColumnCount(); ++i)
    {
      TableColumn c = getColumnModel().getColumn(i);

      switch (i)
      {
        case  0: c.setPreferredWidth( 90); break; // Inviter
        case  1: c.setPreferredWidth( 50); break; // Points
        case  2: c.setPreferredWidth( 60); break; // Rating
        case  3: c.setPreferredWidth( 50); break; // Exp
        case  4: c.setPreferredWidth( 75); break; // E-Mail
        case  5: c.setPreferredWidth(120); break; // Host
        case  6: c.setPreferredWidth( 40); break; // Win
        case  7: c.setPreferredWidth( 40); break; // Lose
      }
    }

    // After the two moves the view order is Inviter, Points, Rating, Exp, Win, Lose, E-Mail, Host;
    // the private findColumn looks up current view positions by header name.
    moveColumn(findColumn("Win"), 4);
    moveColumn(findColumn("Lose"), 5);

    addMouseListener(this);
    applyFont(preferences.statusFont, preferences.statusFontSize);
  }

  public final void applyFont(String fontName, int fontSize)
  {
    setFont(new Font(fontName, Font.PLAIN, fontSize));
    // Rows are 5 pixels taller than the font size, so size 12 gives 17.
    setRowHeight(fontSize + 5);
  }

  /**
   * The selection is cleared when it names this user; the scan compares model column 0 and removes
   * only the first match, so a second row with the same name would remain.
   */
  public final void removeUser(String name)
  {
    if (name.equals(selectedName))
      selectedName = "";

    for (int i = 0; i < model.getRowCount(); ++i)
    {
      if (model.getValueAt(i, 0).equals(name))
      {
        model.removeRow(i);
        return;
      }
    }
  }

  public final synchronized String getSelectedName()
  {
    return selectedName;
  }

  private synchronized void selectRow(int row)
  {
    // rowAtPoint gives -1 outside the rows, which clears the selection; the name is read in view
    // coordinates through findColumn, so it follows the Inviter column wherever it sits.
    if ((row != -1) && (row < getRowCount()))
      selectedName = (String)getValueAt(row, findColumn("Inviter"));
    else
      selectedName = "";
  }

  /**
   * Returns the view index of the column with this header, or -1 when no column has it.
   */
  private final int findColumn(String name)
  {
    for (int i = 0; i < getColumnCount(); ++i)
      if (getColumnName(i).equals(name))
        return i;

    return -1;
  }

  public final TableCellRenderer getCellRenderer(int row, int col)
  {
    // One renderer serves every Inviter cell, so its background is reset on each call to undo the
    // colour swap left by a selected row.
    defaultRenderer.setBackground(getBackground());

    if (getColumnName(col).equals("Inviter"))
    {
      // The selected name is drawn with foreground and background swapped; other names take the
      // colour the friend list gives them.
      if (selectedName.equals(getValueAt(row, col)))
      {
        defaultRenderer.setForeground(getBackground());
        defaultRenderer.setBackground(getForeground());
      }
      else
      {
        defaultRenderer.setForeground(client.friendList.getFriendColour((String)getValueAt(row, col)));
      }

      return defaultRenderer;
    }
    else
    {
      return super.getCellRenderer(row, col);
    }
  }

  /**
   * Every action uses selectedName from the last press; join, decline and invite remove the row
   * after sending, and ignore removes it locally without sending anything.
   */
  public final void actionPerformed(ActionEvent e)
  {
    if (e.getSource().equals(joinItem))
    {
      client.sendCommand("join " + selectedName, true);
      removeUser(selectedName);
    }
    else if (e.getSource().equals(declineItem))
    {
      // The decline text comes from the settings and passes through the client's formatMessage
      // before it is sent as a tell.
      client.sendCommand("tell " + selectedName + ' ' + client.formatMessage(preferences.declineMessage), true);
      removeUser(selectedName);
    }
    else if (e.getSource().equals(inviteItem))
    {
      client.sendCommand("invite " + selectedName + ' ' + client.getMatchLength(), true);
      removeUser(selectedName);
    }
    else if (e.getSource().equals(ignoreItem))
    {
      removeUser(selectedName);
    }
    else if (e.getSource().equals(savedCountItem))
    {
      client.sendCommand("show savedcount " + selectedName, true);
    }
    else if (e.getSource().equals(whoisItem))
    {
      client.sendCommand("whois " + selectedName, true);
    }
    else if (e.getSource().equals(clientItem))
    {
      client.sendCommand("client " + selectedName, true);
    }
    else if (e.getSource().equals(askItem))
    {
      // Each Repbot submenu item tells repbot a subcommand followed by the selected name.
      client.sendCommand("tell repbot ask " + selectedName, true);
    }
    else if (e.getSource().equals(listItem))
    {
      client.sendCommand("tell repbot list " + selectedName, true);
    }
    else if (e.getSource().equals(vouchItem))
    {
      client.sendCommand("tell repbot vouch " + selectedName, true);
    }
    else if (e.getSource().equals(complainItem))
    {
      client.sendCommand("tell repbot complain " + selectedName, true);
    }
    else if (e.getSource().equals(withdrawItem))
    {
      client.sendCommand("tell repbot withdraw " + selectedName, true);
    }
    else if (e.getSource().equals(savedItem))
    {
      client.sendCommand("tell repbot saved " + selectedName, true);
    }
    else if (e.getSource().equals(friendsItem))
    {
      client.sendCommand("tell repbot friends " + selectedName, true);
    }
  }

  public final void mouseClicked(MouseEvent e)
  {
    // A double-click comes after the press that set selectedName, so an empty name means no row
    // was hit; the Invite label is refreshed with the current match length before the popup is
    // shown.
    if ((e.getClickCount() == 2) && selectedName.length() > 0)
    {
      popupMenu.setLabel(selectedName);
      inviteItem.setText("Invite " + client.getMatchLength());
      popupMenu.show(this, e.getX(), e.getY());
    }
  }

  public final void mousePressed(MouseEvent e)
  {
    selectRow(rowAtPoint(e.getPoint()));

    // On a right press, repaint first so the new selection is drawn inverted, then open the popup
    // titled with that name, which is empty if no row was hit.
    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
    {
      repaint();
      popupMenu.setLabel(selectedName);
      popupMenu.show(this, e.getX(), e.getY());
    }
  }

  public final void mouseReleased(MouseEvent e)
  {
  }

  public final void mouseEntered(MouseEvent e)
  {
  }

  public final void mouseExited(MouseEvent e)
  {
  }
}
