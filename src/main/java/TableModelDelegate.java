import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * TableModelDelegate is a table model that hands every request to an inner model and passes the
 * inner model's change events on to its own listeners. Subclasses change how rows are mapped.
 */
public class TableModelDelegate extends AbstractTableModel implements TableModelListener {
    /** the delegated table model */
    protected TableModel model;

    /**
     * <code>setModel</code> sets the delegated model and listens to its changes.
     * 
     * @param model the <code>TableModel</code> that is delegated
     */
    public void setModel(final TableModel model) {
        // Every other method reads model, so this must be called first.
        this.model = model;
        model.addTableModelListener(this);
    }

    @Override
    public void tableChanged(final TableModelEvent e) {
        // The event goes on unchanged, with the inner model as its source and the inner model's
        // row numbers. A subclass that remaps rows has to send its own event instead.
        fireTableChanged(e);
    }

    @Override
    public int getRowCount() {
        return model.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(final int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class getColumnClass(final int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return model.isCellEditable(row, column);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return model.getValueAt(row, column);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        // The change reaches this model's listeners only through the inner model's event coming
        // back via tableChanged.
        model.setValueAt(value, row, column);
    }
}
