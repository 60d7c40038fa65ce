import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws Double and Float cells, such as ratings and rating changes, right-aligned with two
 * decimals: 1523.4 is drawn as "1523.40".
 */
public final class RatingRenderer extends DefaultTableCellRenderer {
    /**
     * English symbols keep the decimal point under any default locale, so 1523.4 never shows as
     * "1523,40".
     */
    private final DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public RatingRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected final void setValue(final Object value) {
        // A non-null value that is not a Number throws ClassCastException.
        setText(value == null ? "" : format.format(((Number) value).doubleValue()));
    }
}
