import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * ColumnFilterModel is a <code>TableModelDelegate</code> that shows only the rows whose Status
 * column holds a status the filters include. The filters are, in order: ready, on-line, playing
 * and unknown.
 */
public final class ColumnFilterModel extends TableModelDelegate {
    /** included statuses: ready, on-line, playing, unknown */
    private boolean[] filters = { true, true, true, true };
    /** delegated model row of each shown row */
    private int[] shownRows;

    public ColumnFilterModel(final TableModel model) {
        super();
        // setModel must run before filterRows, which reads model. It also registers this model as
        // a listener, so later changes in the delegated model refilter the rows.
        setModel(model);
        filterRows();
    }

    /**
     * <code>setFilters</code> sets which statuses are shown and filters the rows again. It fires
     * no event; the caller tells the listeners.
     * 
     * @param filters ready, on-line, playing, unknown
     */
    public final void setFilters(final boolean[] filters) {
        // The array is kept, not copied, so later writes to the caller's array take effect at the
        // next refilter. It needs four entries.
        this.filters = filters;
        filterRows();
    }

    // rebuild shownRows from the delegated model
    private void filterRows() {
        // If several columns are named Status, the last one is used.
        int statusColumn = -1;
        for (int column = 0; column < model.getColumnCount(); column++) {
            if (model.getColumnName(column).equals("Status")) {
                statusColumn = column;
            }
        }
        // This is sized for the case where every row is shown. Only the first count entries are
        // filled, then copied into an array of exact length.
        final int[] rows = new int[model.getRowCount()];
        int count = 0;
        for (int row = 0; row < rows.length; row++) {
            final Object status = model.getValueAt(row, statusColumn);
            final boolean shown;
            if ("Ready".equals(status)) {
                shown = filters[0];
            } else if ("On-Line".equals(status)) {
                shown = filters[1];
            } else if ("Playing".equals(status)) {
                shown = filters[2];
            } else {
                // "Unknown", given to a player whose opponent left
                shown = filters[3];
            }
            if (shown) {
                rows[count++] = row;
            }
        }
        final int[] filtered = new int[count];
        System.arraycopy(rows, 0, filtered, 0, count);
        shownRows = filtered;
    }

    @Override
    public final void tableChanged(final TableModelEvent e) {
        filterRows();
        // Row numbers of the delegated model do not hold here, so listeners get a full data
        // change instead of the original event.
        super.tableChanged(new TableModelEvent(this));
    }

    @Override
    public final int getRowCount() {
        return shownRows.length;
    }

    @Override
    public final Object getValueAt(final int row, final int column) {
        // Shown row numbers are mapped back: if delegated row 0 is hidden, shown row 0 is
        // delegated row 1.
        return model.getValueAt(shownRows[row], column);
    }

    @Override
    public final void setValueAt(final Object value, final int row, final int column) {
        model.setValueAt(value, shownRows[row], column);
    }
}
