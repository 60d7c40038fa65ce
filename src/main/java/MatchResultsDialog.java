/*
 * Shows a modal table of past sessions between two players, titled with both names. Each Session
 * becomes one row, with "score - wins" in the first column and the last-played value in the
 * second. The constructor fills the model, sizes the two columns and centers a fixed 180 by 250
 * window over the parent, but does not show it, so the caller must call setVisible.
 */
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;

// Table dialog
public final class MatchResultsDialog extends JDialog {
    private JScrollPane  scrollPane;
    private JTable       resultsTable = new JTable ();
    private ResultTableModel tableModel;

    // Initialize
    public MatchResultsDialog (JDialog parent, String firstPlayer, String secondPlayer, List results) {
        super (parent, "Match Results ", true);  //$NON-NLS-1$

        this.resultsTable.setAutoResizeMode (JTable.AUTO_RESIZE_LAST_COLUMN);
        this.resultsTable.setRequestFocusEnabled (false);

        // Add row to table
        this.tableModel = new ResultTableModel ();
        // Every element of results must be a Session; each row casts it to read score, wins and
        // lastPlayed.
        for (int i = 0; i < results.size (); i++) {
            this.tableModel.addRow (new Object[] { ((Session) results.get (i)).score + " - " + ((Session) results.get (i)).wins, ((Session) results.get (i)).lastPlayed });  //$NON-NLS-1$
        }
        this.resultsTable.setModel (this.tableModel);

        // Add the component
        this.configureColumns ();
        this.scrollPane = new JScrollPane (this.resultsTable);
        this.scrollPane.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), firstPlayer + " vs " + secondPlayer));  //$NON-NLS-1$
        this.getContentPane ().add (this.scrollPane);

        // Resize and set location
        this.setSize (180, 250);
        this.setLocation (parent.getLocation ().x + (parent.getSize ().width / 2) - (this.getSize ().width / 2), parent.getLocation ().y + (parent.getSize ().height / 2) - (this.getSize ().height / 2));
        this.setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
    }

    // Size columns
    private void configureColumns () {
        TableColumn tableColumn = null;
        // Assumes the model has at least two columns, since getColumn throws for an index past the
        // last column.
        for (int i = 0; i < 2; i++) {
            tableColumn = this.resultsTable.getColumnModel ().getColumn (i);
            switch (i) {
                case 0:
                    tableColumn.setPreferredWidth (70);
                    break;

                case 1: default:
                    tableColumn.setPreferredWidth (100);
                    break;
            }
        }
    }
}
