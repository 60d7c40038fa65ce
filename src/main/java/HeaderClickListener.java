import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * On a table header click, this records the column that was clicked in one model and sorts with
 * another.
 */
final class HeaderClickListener extends MouseAdapter {

	private JTable table;
	private SortedTableModel sorter;
	private SortedTableModel owner;

	HeaderClickListener(SortedTableModel mdl, JTable table, SortedTableModel sorter) {
		// Save variables.
		owner = mdl;
		this.table = table;
		this.sorter = sorter;
	}

	@Override
	public final void mouseClicked(MouseEvent mouseEvent) {
		// This is -1 when the click is past the last column. The value is still stored in
		// sortColumn before the check below.
		int clickedColumnIndex = table.getColumnModel().getColumnIndexAtX(mouseEvent.getX());
		int modelColumnIndex = table.convertColumnIndexToModel(clickedColumnIndex);
		// Update index of the column clicked.
		owner.sortColumn = modelColumnIndex;
		// Check if it was a single click (performing a sort) and make
		// sure that the column is not -1.
		if (mouseEvent.getClickCount() == 1 && modelColumnIndex != -1) {
			// The sort direction depends on whether Shift was held down.
			boolean ascending = (mouseEvent.getModifiers() & InputEvent.SHIFT_MASK) == 0;
			// Call the sort on the table.
			sorter.sortByColumn(modelColumnIndex, ascending);
		}
	}
}
