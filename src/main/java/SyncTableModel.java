import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 *  Thread-synchronized table model implementation.
 *  @see DefaultTableModel
 **/
public final class SyncTableModel
extends DefaultTableModel {

    /**
     *  Creates a table model using the supplied names.
     *  @param names The column names.
     **/
    public SyncTableModel(final Object[] names) {
        super(names, 0);
    }

    /**
     *  Returns the column class based on the given value.
     *  @param columnIndex The column.
     *  @return The column class.
     **/
    @Override
    public final Class getColumnClass(final int columnIndex) {
        // Column type is taken from row 0; with no rows or a null there it is Object.
        if (getRowCount() == 0 || getValueAt(0, columnIndex) == null) {
            return super.getColumnClass(columnIndex);
        }
        return this.getValueAt(0, columnIndex).getClass();
    }

    /**
     *  Tests if a cell is editable.
     *  @param rowIndex The row.
     *  @param columnIndex The column.
     *  @return <code>true</code> if the cell is editable, <code>false</code>
     *          otherwise.
     **/
    @Override
    public final boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }

    /**
     *  Returns the value stored in the cell at (<code>rowIndex</code>, <code>columnIndex</code>).
     *  @param rowIndex The row.
     *  @param columnIndex The column.
     *  @return The cell value.
     **/
    @Override
    public final synchronized Object getValueAt(final int rowIndex, final int columnIndex) {
        return super.getValueAt(rowIndex, columnIndex);
    }

    /**
     *  Adds a row to this model.
     *  @param row The row.
     **/
    @Override
    public final synchronized void addRow(final Vector row) {
        super.addRow(row);
    }

    /**
     *  Removes a row from this model.
     *  @param row The row.
     **/
    @Override
    public final synchronized void removeRow(final int row) {
        super.removeRow(row);
    }
}
