import java.util.StringTokenizer;

/**
 * TextRecord - class that can hold information from one or more text lines
 */
public final class TextRecord {
    /**
     * TextRecord - constructor
     */
    public TextRecord() {
        // There are six line slots; toString skips slots left null.
        flag = false;
        lines = new String[6];
    }

    /**
     * Implements toString()
     * 
     * @return TextRecord in string form
     */
    @Override
    public final String toString() {
        final StringBuffer buf = new StringBuffer();
        final int length = lines.length;
        for (int i = 0; i < length; i++) {
            // Each non-null line ends with a newline, so the result is empty when every slot is
            // null.
            if (lines[i] != null) {
                buf.append(lines[i]).append('\n');
            }
        }
        return buf.toString();
    }

    /**
     * Skip number of tokens in StringTokenizer
     * 
     * @param mc StringTokenizer for which tokens will be skipped
     * @param ntokens number of tokens to be skipped
     */
    public final static void skipTokens(final StringTokenizer mc, final int ntokens) {
        // nextToken throws NoSuchElementException if fewer than ntokens tokens remain, leaving the
        // tokenizer partly advanced.
        for (int i = 0; i < ntokens; i++) {
            mc.nextToken();
        }
    }

    /** TextRecord type/name information */
    public String name;
    /** TextRecord value information */
    public String value;
    /** numeric information */
    public Double number;
    /** user defined flag */
    public boolean flag;
    /** lines of information */
    public String[] lines;
}
