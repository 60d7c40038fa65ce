/**
 * Holds the program's folder, the root Resource that AppContext.getInstance() returns.
 */
final class ParserHolder {

    /**
     * Tests point this at a temporary folder and reset it to null.
     */
    static Resource instance;
}
