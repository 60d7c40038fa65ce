/*
 * Shows a player list model in a JTable with no grid, no selection and no auto-resize, and colours
 * the Name and Status cells by their text. getCellRenderer returns one shared
 * DefaultTableCellRenderer after setting its colours on each call. For names it checks, in order,
 * the controller's selected name, the client's own user name, friend list and block check, then a
 * built-in list of names. Columns with other headers use JTable's default renderer.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public final class PlayerListTable extends JTable {

  /**
   * Supplies selectedName, client and isBlocked, which are read while rendering.
   */
  private PlayerListPanel controller;
  /**
   * Names drawn in friendColor when no earlier rule matches.
   */
  private List knownNames;
  private Color friendColor;  //gruen
  private Color highlightColor;
  private Color readyColor;
  private Color onlineColor;
  private Color enemyColor; //rot
  private Color unknownColor;
  /**
   * One instance serves every Name and Status cell and keeps whatever colours the last call set,
   * so each branch must set the foreground before returning it.
   */
  private DefaultTableCellRenderer cellRenderer;


  public PlayerListTable(PlayerListPanel controller, TableModel playerListModel) {
    super(playerListModel);
    this.controller = controller;

    //Felder initialisieren
    knownNames = new ArrayList();
    knownNames.add("ExampleUserA");
    knownNames.add("ExampleUserB");

    friendColor = new Color(0, 150, 0);
    highlightColor = new Color(150, 0, 90);
    enemyColor = new Color(220, 0, 0);
    unknownColor = Color.lightGray;
    readyColor = new Color(0, 170, 0);
    onlineColor = new Color(210, 0, 120);

    //Tableauoeigenschaften setzen
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setShowGrid(false);
    setRowMargin(0);
    setFont(new Font("SansSerif", Font.PLAIN, 11));
    // The horizontal gap between cells becomes 5 px while the current vertical gap is kept.
    setIntercellSpacing(new Dimension(5, getIntercellSpacing().height));
    setRowSelectionAllowed(false);
    setCellSelectionEnabled(false);
    setColumnSelectionAllowed(false);

    cellRenderer = new DefaultTableCellRenderer();
  }


  /**
   * Returns the view index of the first column whose header equals the given name, or -1 if there
   * is none.
   */
  public final int findColumn(String columnName) {
    for (int j = 0; j<this.getColumnCount(); j++) {
      if (this.getColumnName(j).equals(columnName))
        return j;
    }
    return -1;
  }


  public final TableCellRenderer getCellRenderer(int row, int column) {
    // The background is reset first because the selected-name branch swaps foreground and
    // background, and that swap would otherwise carry over to the next cell.
    cellRenderer.setBackground(getBackground());

    if (this.getColumnName(column).equals("Name")) {
      // The order of checks sets precedence: the selected name is drawn inverted, and a name that
      // is both a friend and blocked gets the friend colour.
      if (controller.selectedName.equals(this.getValueAt(row, column))) {
        cellRenderer.setForeground(getBackground());
        cellRenderer.setBackground(getForeground());
      } else if (controller.client.userName.equals(this.getValueAt(row, column)))
      {
        cellRenderer.setForeground(enemyColor);
      } else if (controller.client.friendList.containsFriend((String) this.getValueAt(row, column))) {
        cellRenderer.setForeground(controller.client.friendList.getFriendColour((String) this.getValueAt(row, column)));
      } else if (controller.isBlocked((String) this.getValueAt(row, column))) {
        cellRenderer.setForeground(unknownColor);
      } else if (knownNames.contains(this.getValueAt(row, column))) {
        cellRenderer.setForeground(friendColor);
      } else if (this.getValueAt(row, column).equals("ExampleUserC")) {
        cellRenderer.setForeground(highlightColor);
      } else {
        cellRenderer.setForeground(Color.black);
      }
      return cellRenderer;

    } else if (this.getColumnName(column).equals("Status")) {

      // Status texts are matched exactly and with case; any other text is drawn black.
      if (this.getValueAt(row, column).equals("Ready"))  {
        cellRenderer.setForeground(readyColor);
      } else if (this.getValueAt(row, column).equals("On-Line")) {
        cellRenderer.setForeground(onlineColor);
      } else if (this.getValueAt(row, column).equals("Unknown")) {
        cellRenderer.setForeground(Color.lightGray);
      } else {
        cellRenderer.setForeground(Color.black);
      }
      return cellRenderer;
    }
    return super.getCellRenderer(row,column);
  }
}
