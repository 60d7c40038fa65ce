import javax.swing.table.DefaultTableModel;

/**
 *  Read-only table model with result and date columns.
 *  @see DefaultTableModel
 **/
public final class ResultTableModel
extends DefaultTableModel {

    /**
     *  Creates an empty model with result and date columns.
     **/
    public ResultTableModel() {
        // Starts with no rows; rows are added later.
        super(
            new Object[] { // column names
                "Result",
                "Date"
            },
            0
        );
    }

    /**
     *  Returns the column class.
     *  @param columnIndex The column.
     *  @return The column class.
     **/
    @Override
    public final Class getColumnClass(final int columnIndex) {
        // Column type comes from row 0's value; with no rows or a null there it is Object.
        if (getRowCount() == 0 || getValueAt(0, columnIndex) == null) {
            return super.getColumnClass(columnIndex);
        }
        return this.getValueAt(0, columnIndex).getClass();
    }

    /**
     *  Tests whether the specified cell is editable or not.
     *  @param rowIndex The row.
     *  @param columnIndex The column.
     *  @return <code>true</code> if the cell is editable,
     *          <code>false</code> otherwise.
     **/
    @Override
    public final boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }
}
