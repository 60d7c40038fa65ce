import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * SortedTableModel is <code>TableModelDelegate</code> that enables the user
 * to sort table rows reagardless how they are delegated by a different table
 * model.
 */
public final class SortedTableModel extends TableModelDelegate {
    /** array of sorted row indices */
    private int[] sortedRows;
    /** list of columns used in sorting */
    private List sortColumns = new ArrayList();
    /**
     * Ascending is the default direction, so sortByColumn(column) always resets to ascending.
     */
    private boolean ascending = true;
    /**
     * Counts compareRows calls during one sortRows pass and is reset at the start of each pass.
     */
    private int sortCount = 0;
    /** column selected for sorting */
    public int sortColumn = 0;

    public SortedTableModel() {
        super();
        // With no model yet, resetRowIndices cannot run because it reads model.getRowCount.
        sortedRows = new int[0];
    }

    public SortedTableModel(final TableModel model) {
        super();
        setModel(model);
    }

    /**
     * <code>setModel</code> sets the internal table model of this sorter.
     * 
     * @param model the <code>TableModel</code> that is being delegated by
     *        this sorter
     */
    @Override
    public final void setModel(final TableModel model) {
        super.setModel(model);
        // Any new model resets to identity order; it is not re-sorted until sortByColumn or
        // tableChanged runs.
        resetRowIndices();
    }

    /**
     * Compares two underlying model rows across sortColumns in priority order and returns -1, 0 or
     * 1, negated when the sort is descending.
     */
    private int compareRows(final int row1, final int row2) {
        sortCount++;
        Object value1;
        Object value2;
        for (int level = 0; level < sortColumns.size(); level++) {
            final int column = ((Integer) sortColumns.get(level)).intValue();
            final Class colType = model.getColumnClass(column);
            final TableModel data = model;

            // check because of nulls
            value1 = data.getValueAt(row1, column);
            value2 = data.getValueAt(row2, column);
            int result = -1;
            // Null sorts before any value, and two nulls are equal.
            if (value1 == null && value2 == null) {
                result = 0;
            } else if (value1 == null) {
                result = -1;
            } else if (value2 == null) {
                result = 1;
            } else if (colType.getSuperclass() == java.lang.Number.class) {
                final double lv = ((Number) data.getValueAt(row1, column)).doubleValue();
                final double hv = ((Number) data.getValueAt(row2, column)).doubleValue();
                if (lv < hv) {
                    result = -1;
                } else if (lv > hv) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

            else if (colType == java.util.Date.class) {
                final long d1 = ((Date) data.getValueAt(row1, column)).getTime();
                final long d2 = ((Date) data.getValueAt(row2, column)).getTime();
                if (d1 < d2) {
                    result = -1;
                } else if (d1 > d2) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

            else if (colType == java.lang.String.class) {
                final String str1 = (String) data.getValueAt(row1, column);
                final String str2 = (String) data.getValueAt(row2, column);
                // Strings compare case-insensitively by upper-casing, so "abc" and "ABC" tie.
                final int i = str1.toUpperCase().compareTo(str2.toUpperCase());
                if (i < 0) {
                    result = -1;
                } else if (i > 0) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

            else if (colType == java.lang.Boolean.class) {
                final boolean b1 = ((Boolean) data.getValueAt(row1, column))
                        .booleanValue();
                final boolean b2 = ((Boolean) data.getValueAt(row2, column))
                        .booleanValue();
                if (b1 != b2) {
                    // False sorts before true.
                    if (b1) {
                        result = 1;
                    } else {
                        result = -1;
                    }
                } else {
                    result = 0;
                }
            } // anything else
            else {
                // Other types compare by toString, which is case-sensitive.
                final String s1 = data.getValueAt(row1, column).toString();
                final String s2 = data.getValueAt(row2, column).toString();
                final int result1 = s1.compareTo(s2);

                if (result1 < 0) {
                    result = -1;
                } else if (result1 > 0) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

            if (result != 0) {
                if (ascending) {
                    return result;
                }
                return -result;
            }
        }
        return 0;
    }

    private void resetRowIndices() {
        final int rowCount = model.getRowCount();
        sortedRows = new int[rowCount];
        for (int row = 0; row < rowCount; row++) {
            sortedRows[row] = row;
        }
    }

    @Override
    public final void tableChanged(final TableModelEvent e) {
        // Any model change restores the identity order and then re-sorts by the current column and
        // direction, so row indices stay valid for the new row count.
        resetRowIndices();
        sortByColumn(sortColumn, ascending);
        // The delegate fires the original event after the sort event that sortByColumn already
        // fired.
        super.tableChanged(e);
    }

    // update sortedRows array
    private void sortRows() {
        // A length mismatch means some model change did not reach tableChanged; sorting goes on
        // over the stale indices.
        if (sortedRows.length != model.getRowCount()) {
            System.err.println("Sorter not informed of a change in model.");
        }
        sortCount = 0;
        // Merge sort is stable, so rows that compare equal keep their prior order. The clone gives
        // the ping-pong buffer the same starting contents as the destination.
        mergeSort(sortedRows.clone(), sortedRows, 0, sortedRows.length);
    }

    private void mergeSort(final int[] src, final int[] dest, int low,
            final int high) {
        final int length = high - low;

        // lists shorter than two need no sorting
        if (length < 2) {
            return;
        }

        // sort both halves
        final int mid = (low + high) / 2;
        // Src and dest swap roles at each level, so each half is sorted into src, ready to merge
        // back into dest.
        mergeSort(dest, src, low, mid);
        mergeSort(dest, src, mid, high);

        // check for some special cases to avoid further sorting
        int p = low;
        int q = mid;
        // If the last element of the left half is not greater than the first of the right, the
        // halves are already in order and are copied without merging. Ranges under 4 always merge.
        if (length < 4
                || compareRows(src[mid - 1], src[mid]) > 0) {
            // merge from src to dest
            // --move p to left sublist, q to right sublist
            int i = low;
            while (p < mid || q < high) {
                if (q >= high
                        || (p < mid && compareRows(src[p], src[q]) <= 0)) {
                    dest[i++] = src[p++];
                } else {
                    dest[i++] = src[q++];
                }
            }
        } else {
            // already sorted
            for (; low < high; low++, p++) {
                dest[low] = src[p];
            }
        }
    }

    /**
     * getValueAt method delegates the requested value to internal table model
     * by calling the same method with sorted index.
     * 
     * @param aRow
     *            row index in sorted order
     * @param aColumn
     *            column index
     * 
     * @return value found in given row/column
     */
    @Override
    public final Object getValueAt(final int aRow, final int aColumn) {
        try {
            // The view row is mapped to the model row through sortedRows.
            return model.getValueAt(sortedRows[aRow], aColumn);
        } catch (final ArrayIndexOutOfBoundsException e) {
            // A view row past the sorted index range returns model row 0 instead of throwing; that
            // in turn fails if the model is empty.
            return model.getValueAt(0, aColumn);
        }
    }

    /**
     * <code>setValueAt</code> delegates the value change to internal table
     * model.
     * 
     * @param aValue value to change
     * @param aRow row index
     * @param aColumn column index
     */
    @Override
    public final void setValueAt(final Object aValue, final int aRow,
            final int aColumn) {
        // This has no out-of-range fallback, unlike getValueAt, so a stale index throws here.
        model.setValueAt(aValue, sortedRows[aRow], aColumn);
    }

    /**
     * <code>sortByColumn</code> method invokes sorting by one column selected
     * by the user. That is the only column that can be selected when the user
     * sorts the rows. Rows that have same value as the other in that particular
     * column will remain in the same order.
     * 
     * @param column index of column on which sorting will take place
     */
    public final void sortByColumn(final int column) {
        sortColumn = column;
        // The one-argument form always sorts ascending.
        sortByColumn(sortColumn, true);
    }

    /**
     * <code>sortByColumn</code> sorts rows by the value in spesific column.
     * The rows are sorted either ascending or descending.
     * 
     * @param column column on which rows can be sorted
     * @param ascending <code>true</code> if values are sorted ascending,
     *        otherwise <code>false</code>
     */
    public final void sortByColumn(final int column, final boolean ascending) {
        this.ascending = ascending;
        // Sorting is always on a single column; earlier columns are dropped.
        sortColumns.clear();
        sortColumns.add(new Integer(column));
        sortRows();
        // The event is fired on the delegate directly, not through this class's tableChanged, so
        // the indices are not reset again.
        super.tableChanged(new TableModelEvent(this));
    }

    /**
     * <code>installHeaderListener</code> is used for setting mouse clicked
     * event listeners for column headers so that the user can request
     * sorting.
     * 
     * @param tableView table to which listener will be added
     */
    public final void installHeaderListener(final JTable tableView) {
        // Column selection is turned off, presumably so header clicks are not also treated as
        // column selection.
        tableView.setColumnSelectionAllowed(false);
        final HeaderClickListener mouseListener = new HeaderClickListener(this, 
              tableView, this);
        final JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(mouseListener);
    }
}
