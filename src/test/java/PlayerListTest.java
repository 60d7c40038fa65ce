import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Who list rows in the model chain PlayerListPanel builds: SyncTableModel under
 * ColumnFilterModel under SortedTableModel, shown by a table with the sorter's header listener.
 */
class PlayerListTest {

    private SyncTableModel tableModel;
    private ColumnFilterModel columnFilter;
    private SortedTableModel sortModel;
    private JTable table;

    @TempDir
    File dir;

    @BeforeEach
    void buildChain() {
        // as the PlayerListPanel constructor does
        tableModel = new SyncTableModel(new Object[] { "Name", "Status", "Rating", "Exp", "Idle", "Country",
            "E-Mail", "Host", "Client", "Opponent", "Gender", "First", "Last" });
        columnFilter = new ColumnFilterModel(tableModel);
        // The filter sits under the sorter, so sorting orders only the rows the filter lets
        // through. Header clicks reach the sorter only once its listener is installed.
        sortModel = new SortedTableModel(columnFilter);
        // Rows start sorted by name, which fixes the order the filter assertions expect.
        sortModel.sortByColumn(sortModel.findColumn("Name"));
        table = new JTable(sortModel);
        sortModel.installHeaderListener(table);
        setFilters(true, true, true, true);
    }

    // a who line's fields after the name: opponent watching ready away rating experience idle
    // login hostname client email
    private void addPlayer(String name, String opponent, String ready, String rating) {
        // The row below holds one value per column, in the header array's order; Gender, First and
        // Last stay empty without a profile.
        PlayerInfo player = new PlayerInfo(name, new String[] { opponent, "-", ready, "0", rating, "120", "5",
            "1000000000", "pc.example.de", "-", "-" });
        // the row updatePlayer adds for an entry without a packed profile name
        tableModel.addRow(new Object[] { player.name, player.status, player.rating, player.rankValue,
            player.lengthText, player.region, player.tag, player.channel, player.location, player.nick,
            "", "", "" });
    }

    // as PlayerListPanel.setFilters does
    private void setFilters(boolean ready, boolean online, boolean playing, boolean unknown) {
        // Flag order is ready, online, playing, unknown; rowsAreFilteredByStatus pairs each flag
        // with one player.
        columnFilter.setFilters(new boolean[] { ready, online, playing, unknown });
        columnFilter.fireTableChanged(new TableModelEvent(tableModel));
    }

    private List<Object> shown(String column) {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Values are read through the view, so they come filtered and sorted. The column is
            // looked up by header name, since the view's column order may differ from the model's.
            values.add(table.getValueAt(row, table.getColumnModel().getColumnIndex(column)));
        }
        return values;
    }

    private void clickHeader(String column, boolean shift) {
        JTableHeader header = table.getTableHeader();
        // Two pixels inside the column's header cell, so the click maps to that column.
        int x = header.getHeaderRect(table.getColumnModel().getColumnIndex(column)).x + 2;
        MouseEvent click = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, shift ? InputEvent.SHIFT_MASK : 0,
            x, 5, 1, false);
        for (MouseListener listener : header.getMouseListeners()) {
            // Only the sorter's listener gets the click; the table header's other listeners are
            // left out.
            if (listener instanceof HeaderClickListener) {
                listener.mouseClicked(click);
            }
        }
    }

    @Test
    void rowsAreFilteredByStatus() {
        addPlayer("anna", "-", "1", "1600.5");
        addPlayer("bert", "-", "0", "1500.25");
        addPlayer("carl", "dora", "0", "1700.0");
        addPlayer("dora", "carl", "0", "1450.0");
        // as removePlayer marks the opponent of a player who left
        int dora = 3;
        tableModel.setValueAt("Unknown", dora, tableModel.findColumn("Status"));
        // The update event carries the new status up through the filter and the sorter.
        tableModel.fireTableRowsUpdated(dora, dora);
        assertEquals(Arrays.asList("Germany", "Germany", "Germany", "Germany"), shown("Country"));

        setFilters(true, false, false, false);
        assertEquals(Arrays.asList("anna"), shown("Name"));
        setFilters(false, true, false, false);
        assertEquals(Arrays.asList("bert"), shown("Name"));
        setFilters(false, false, true, false);
        assertEquals(Arrays.asList("carl"), shown("Name"));
        setFilters(false, false, false, true);
        assertEquals(Arrays.asList("dora"), shown("Name"));
        setFilters(true, false, true, false);
        assertEquals(Arrays.asList("anna", "carl"), shown("Name"));

        // a new entry with a hidden status stays hidden, one with a shown status appears
        addPlayer("emil", "-", "0", "1550.0");
        addPlayer("finn", "-", "1", "1520.0");
        assertEquals(Arrays.asList("anna", "carl", "finn"), shown("Name"));
    }

    @Test
    void headerClickSortsByRatingBothWays() {
        addPlayer("anna", "-", "1", "1600.5");
        addPlayer("bert", "-", "0", "1500.25");
        addPlayer("carl", "dora", "0", "1700.0");
        addPlayer("dora", "carl", "0", "1450.0");

        // a plain click sorts ascending, the lowest rating first
        clickHeader("Rating", false);
        assertEquals(Arrays.asList(1450.0, 1500.25, 1600.5, 1700.0), shown("Rating"));
        assertEquals(sortModel.findColumn("Rating"), sortModel.sortColumn);
        // a new row is sorted in by the clicked column
        addPlayer("emil", "-", "0", "1550.0");
        // emil's 1550.0 falls between bert's 1500.25 and anna's 1600.5.
        assertEquals(Arrays.asList("dora", "bert", "emil", "anna", "carl"), shown("Name"));

        // a click with Shift held turns the order round
        clickHeader("Rating", true);
        assertEquals(Arrays.asList(1700.0, 1600.5, 1550.0, 1500.25, 1450.0), shown("Rating"));
        // and the order holds across the filter
        setFilters(false, true, false, false);
        // Of the online rows, emil (1550.0) comes before bert (1500.25) in the reversed order.
        assertEquals(Arrays.asList("emil", "bert"), shown("Name"));
    }

    @Test
    void friendsTableRendersWithNoRowsAndWithANullLogout() throws Exception {
        ParserHolder.instance = new FileResource(dir);
        // ClientSettings reads last.user when built, so the file is put in place first.
        new File(dir, "last.user").createNewFile();
        FriendTable friends = new FriendTable(null, new ClientSettings());
        // the shown columns: On, Name, Status, Logout, Rating, Change
        int logout = 3;
        assertEquals(Object.class, friends.getColumnClass(logout));
        // as setRelation adds a friend, then a whois record with no logout line (never logged in)
        friends.friendModel.addRow(new Object[] { IconLoader.getIcon(100), "bob", "", Color.blue, "", "1500.0",
            Double.valueOf(1500.0), Double.valueOf(0.0) });
        TextRecord whois = new TextRecord();
        whois.name = "bob";
        whois.number = Double.valueOf(1510.0);
        friends.applyStatusUpdate(whois);
        friends.prepareRenderer(friends.getCellRenderer(0, logout), 0, logout);
    }
}
