/*
 * Starts a main client on the event thread for each test, over a fresh temporary folder, and
 * drives its menus the way a user would. The tests then check the effect: the board view while a
 * recorded match is stepped through, the files Export Position writes in each of the chooser's
 * formats, the main pane's font after the Fonts dialog, and the totals the rating statistics
 * dialog shows for saved matches. Menu items that open a dialog are clicked with invokeLater, and
 * the dialog is then found by polling with await, which RegistrationDialogTest also uses. All
 * reads and changes of Swing components run inside invokeAndWait; an empty invokeAndWait lets
 * events already queued by an action finish before the next check.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opens windows: run under Xvfb (xvfb-run -a).
/** The Options and Tools menus of the main window: replay and export, fonts, statistics. */
class ToolsTest {

    @TempDir
    File folder;
    ChatClient client;

    @BeforeEach
    void start() throws Exception {
        // The temporary folder is installed as ParserHolder.instance before the client is built.
        ParserHolder.instance = new FileResource(folder);
        // The last.user file exists, empty, before the client starts.
        new File(folder, "last.user").createNewFile();
        ChatClient[] made = new ChatClient[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new ChatClient());
        client = made[0];
    }

    @AfterEach
    void stop() {
        ParserHolder.instance = null;
    }

    @Test
    void recordedMatchReplaysStepByStepAndExportsTheShownPosition() throws Exception {
        // The expected positions come from MatchParser reading the same recorded file
        // independently of the client's replay.
        MatchWriter writer = MatchRecordTest.recordOnePointMatch();
        File match = writer.getResource().toFile();
        List<?> lines = new MatchParser().loadMatch(writer.getResource());

        choose("Replay Match...", chooser -> chooser.setSelectedFile(match));
        assertShows(lines, 0);
        // Each Next Position must show the following parsed line, from the second up to the last.
        for (int i = 1; i < lines.size(); i++) {
            menu("Next Position");
            assertShows(lines, i);
        }
        // From the last position, Previous goes back one, to index size - 2; First and Last then
        // jump to the two ends.
        menu("Previous Position");
        assertShows(lines, lines.size() - 2);
        menu("First Position");
        assertShows(lines, 0);
        menu("Last Position");
        assertShows(lines, lines.size() - 1);

        // The last position as text: alice (O) has won 1-0; bob's X stand on points 9, 8 and 6.
        File ascii = new File(folder, "last.ascii");
        // Choosing a name that ends in .ascii gives the text form.
        choose("Export Position...", chooser -> chooser.setSelectedFile(ascii));
        List<String> text = Files.readAllLines(ascii.toPath());
        assertEquals("alice (O) vs bob (X)", text.get(0));
        assertEquals(" +12-11-10--9--8--7-------6--5--4--3--2--1-+  ", text.get(3));
        assertEquals(" |          X  X    |   | X                |", text.get(4));
        // The score line is the second-to-last line of the text.
        assertEquals(" Score O-X: 1-0 (1)", text.get(text.size() - 2));

        // The same position in the JellyFish form chosen by the chooser's other filter, after the
        // user went to another folder and typed a name: the filter keeps both.
        File pos = new File(folder, "positions/last.pos");
        pos.getParentFile().mkdir();
        // The user changes folder and types last.ascii, then picks the second filter; the written
        // file is positions/last.pos, so the export takes the typed base name and the current
        // folder and replaces the extension with the filter's one.
        choose("Export Position...", chooser -> {
            chooser.setCurrentDirectory(pos.getParentFile());
            ((JTextField) ChatClientTest.find(chooser, c -> c instanceof JTextField)).setText("last.ascii");
            chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
        });
        byte[] data = Files.readAllBytes(pos.toPath());
        // a 126 header word; match length 1, score 1-0; the names with their lengths
        assertEquals(Arrays.asList(126, 1, 1, 0), Arrays.asList((int) data[0], (int) data[30], (int) data[32], (int) data[34]));
        // Each name follows a byte holding its length, 5 before alice and 3 before bob; ISO-8859-1
        // maps every byte to exactly one character, so 10 bytes give this 10-character string.
        assertEquals("\5alice\3bob", new String(data, 36, 10, "ISO-8859-1"));

        // A folder that is not there: the user is told that nothing was written.
        choose("Export Position...", chooser -> chooser.setSelectedFile(new File(folder, "missing/last.ascii")));
        // The error is recognised only by its label text, and closing it ends the test.
        Window error = await(w -> ChatClientTest.find(w, c -> c instanceof JLabel && "The position could not be exported.".equals(((JLabel) c).getText())) != null);
        SwingUtilities.invokeAndWait(error::dispose);
    }

    @Test
    void fontChosenInTheDialogReachesTheMainPane() throws Exception {
        // invokeLater keeps the test thread free to poll for the dialog while it is open.
        SwingUtilities.invokeLater(() -> ChatClientTest.item(client.mainFrame.getJMenuBar(), "Fonts...").doClick());
        Window dialog = await(w -> w instanceof FontDialog);
        SwingUtilities.invokeAndWait(() -> {
            // the System Font row: its font box and its size box follow the label
            Component label = ChatClientTest.find(dialog, c -> c instanceof JLabel && "System Font:".equals(((JLabel) c).getText()));
            List<Component> row = Arrays.asList(label.getParent().getComponents());
            // The font box is the label's next sibling and the size box the one after that, at
            // index + 3.
            int at = row.indexOf(label);
            ((JComboBox<?>) row.get(at + 1)).setSelectedItem("Monospaced");
            ((JComboBox<?>) row.get(at + 3)).setSelectedItem("22");
            ((AbstractButton) ChatClientTest.find(dialog, c -> c instanceof AbstractButton && "Ok".equals(((AbstractButton) c).getText()))).doClick();
        });
        // The font is read only after the events queued by Ok have run.
        SwingUtilities.invokeAndWait(() -> { });
        // The main pane is a scroll pane; its view is the text pane whose font the dialog sets.
        Font font = ((JTextPane) client.mainPane.getViewport().getView()).getFont();
        assertEquals(Arrays.asList("Monospaced", 22), Arrays.asList(font.getFamily(), font.getSize()));
    }

    @Test
    void ratingStatisticsCountTheSavedWinsAndLosses() throws Exception {
        // Matches are saved for a named user, here alice.
        client.settings.lastUser = "alice";
        // as AppContext saves "You win the 5 point match 5-2 ." and the like
        MatchStore.saveMatch(client.settings, "bob", "5-2", "5", true);
        MatchStore.saveMatch(client.settings, "carol", "3-1", "3", false);
        MatchStore.saveMatch(client.settings, "bob", "7-4", "7", true);
        SwingUtilities.invokeLater(() -> ChatClientTest.item(client.mainFrame.getJMenuBar(), "Rating Statistics...").doClick());
        Window dialog = await(w -> w instanceof RatingStatsDialog);
        String[] totals = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            // the first "vs All" panel holds the totals over all saved matches
            totals[0] = labels(titled(dialog, "vs All"));
            // length 5 on the slider, then an opponent picked while the combo holds length 3
            ((JSlider) ChatClientTest.find(dialog, c -> c instanceof JSlider)).setValue(5);
            ((JList<?>) ChatClientTest.find(dialog, c -> c instanceof JList)).setSelectedValue("bob", false);
            Container length = titled(dialog, "Length 5");
            // A missing panel gives a readable mismatch instead of a NullPointerException inside
            // the event-thread task.
            totals[1] = length == null ? "no Length 5 panel" : labels(titled(length, "vs All"));
            // The dialog is disposed in the same event-thread task, after the labels have been
            // read.
            dialog.dispose();
        });
        assertEquals("Played: 3 Won: 2 Lost: 1 Win rate: 66.6%", totals[0]);
        assertEquals("Played: 1 Won: 1 Lost: 0 Win rate: 100.0%", totals[1]);
    }

    private static Container titled(Container parent, String title) {
        // Matches a JPanel whose titled border has exactly this title; the first such panel that
        // find reaches is returned.
        return (Container) ChatClientTest.find(parent, c -> c instanceof JPanel && ((JPanel) c).getBorder() instanceof TitledBorder
                && title.equals(((TitledBorder) ((JPanel) c).getBorder()).getTitle()));
    }

    private static String labels(Container panel) {
        StringBuilder b = new StringBuilder();
        for (Component c : panel.getComponents()) {
            // Every child must be a JLabel, or the cast throws; the texts are joined by single
            // spaces and the last space is trimmed.
            b.append(((JLabel) c).getText()).append(' ');
        }
        return b.toString().trim();
    }

    private void assertShows(List<?> lines, int index) throws Exception {
        // The first element of each parsed line is a colon-separated position string: fields 7 to
        // 30 give points 1 to 24 and field 45 the borne-off count.
        String[] field = ((String) ((Object[]) lines.get(index))[0]).split(":");
        BackgammonPosition[] shown = new BackgammonPosition[1];
        // The shown position is read on the event thread, where the replay changes it.
        SwingUtilities.invokeAndWait(() -> shown[0] = client.boardView.primary);
        for (int point = 1; point < 25; point++) {
            assertEquals(Integer.parseInt(field[6 + point]), shown[0].points[point], "position " + index + ", point " + point);
        }
        assertEquals(Integer.parseInt(field[45]), shown[0].offCount, "position " + index + ", borne off");
    }

    private void menu(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> ChatClientTest.item(client.mainFrame.getJMenuBar(), text).doClick());
    }

    // Picks the menu item, then sets up and approves the file chooser it opens.
    private void choose(String text, Consumer<JFileChooser> setUp) throws Exception {
        SwingUtilities.invokeLater(() -> ChatClientTest.item(client.mainFrame.getJMenuBar(), text).doClick());
        // Any showing dialog that contains a file chooser is taken as the one the menu item
        // opened.
        Window dialog = await(w -> w instanceof Dialog && ChatClientTest.find(w, c -> c instanceof JFileChooser) != null);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = (JFileChooser) ChatClientTest.find(dialog, c -> c instanceof JFileChooser);
            setUp.accept(chooser);
            // approveSelection acts as a press of the chooser's approve button.
            chooser.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> { });
        // Once the queued events have run, the chooser's dialog must have closed.
        assertFalse(dialog.isShowing());
    }

    /**
     * Checks every 50 ms, up to 200 times (about ten seconds), and returns the first showing
     * window in Window.getWindows order that matches; the predicate runs on the calling thread,
     * not the event thread.
     */
    static Window await(Predicate<Window> match) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("window did not open");
    }
}
