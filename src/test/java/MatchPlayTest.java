import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The board in a match through the stand-in server: ChatClient plays alice with typed commands and
 * the mouse, a plain socket plays bob. Opens windows: run under Xvfb (xvfb-run -a).
 */
class MatchPlayTest {

    @TempDir
    File folder;

    private StandIn server;
    private ChatClient client;
    private volatile boolean bobBearsOff;
    private final List<String> bobHeard = new CopyOnWriteArrayList<>();

    @BeforeEach
    void useTempFolder() throws Exception {
        // Files the client reads and writes resolve under the temporary folder, so each test
        // starts empty.
        ParserHolder.instance = new FileResource(folder);
        new File(folder, "last.user").createNewFile();
    }

    @AfterEach
    void stop() throws Exception {
        if (client != null) {
            onEdt(() -> { client.disconnect(); client.mainFrame.dispose(); return null; });
        }
        if (server != null) {
            server.close();
        }
        // Cleared so no later test resolves files in a deleted folder.
        ParserHolder.instance = null;
    }

    @Test
    void matchIsDrawnPlayedWithTypingAndTheMouseAndRecorded() throws Exception {
        server = new StandIn("alice:secret", "bob:secret");
        int port = server.port;

        client = onEdt(() -> {
            ChatClient c = new ChatClient();
            server.pointAt(c.settings);
            // Log games while playing, not while watching.
            c.settings.logWhilePlaying = true;
            c.settings.logWhileWatching = false;
            c.mainFrame.setVisible(true);
            c.connect("alice", "secret");
            return c;
        });
        PrintWriter bob = bob(port);
        bob.print("toggle ready\r\n");
        bob.flush();
        // Alice invites only once both are logged in and bob has turned ready.
        waitFor(() -> client.connected && bobHeard.contains("** You're now ready to invite or join someone."));

        // invite and join: the board draws the start from alice's side, her checkers on 1 and 12
        // at the top, bob's on 24 and 13 at the bottom
        type("invite bob 2");
        waitFor(() -> client.boardActive && isStart(shown()));
        BoardComponent board = client.boardView;
        waitFor(() -> board.getWidth() > 0);
        // Alice's checkers are drawn in the text colour and bob's in the panel colour.
        int own = client.settings.textColor.getRGB();
        int other = client.settings.panelColor.getRGB();
        BufferedImage start = render();
        assertEquals(own, checker(start, 1), "point 1");
        assertEquals(own, checker(start, 12), "point 12");
        assertEquals(other, checker(start, 24), "point 24");
        assertEquals(other, checker(start, 13), "point 13");

        // game 1: a typed roll shows alice's dice, a typed move puts her checkers on empty points;
        // then she resigns and bob accepts
        boolean rolled = false;
        boolean moved = false;
        // Who moves first is not known, so each pass waits for alice's turn and either rolls or
        // moves until both have been done once.
        while (!rolled || !moved) {
            waitFor(() -> shown().playerTurn);
            BackgammonPosition p = shown();
            if (!p.leftPlayer.hasDice()) {
                assertEquals(0, ownPixels(render()));
                type("roll");
                waitFor(() -> shown().leftPlayer.hasDice());
                assertTrue(ownPixels(render()) > 0, "dice drawn");
                rolled = true;
            } else {
                // The expected board is built on a copy so the shown position is never touched.
                BackgammonPosition after = (BackgammonPosition) p.clone();
                StringBuilder move = new StringBuilder("move");
                int[] step = null;
                for (int die : dice(p)) {
                    // Each die is stepped on the board as the earlier dice left it, so a double's
                    // four steps chain.
                    step = step(after, die);
                    after.points[step[0]]--;
                    after.points[step[1]]++;
                    // alice plays from 24 down: the server's numbering is 25 minus the drawn point
                    move.append(' ').append(25 - step[0]).append('-').append(25 - step[1]);
                }
                int target = step[1];
                // An empty target must not show alice's colour yet, so the later check proves the
                // move drew her checker.
                if (p.points[target] == 0) {
                    assertNotEquals(own, checker(render(), target));
                }
                type(move.toString());
                // bob's checkers may go while alice's stay
                waitFor(() -> Arrays.equals(Arrays.stream(after.points).map(n -> Math.max(n, 0)).toArray(),
                    Arrays.stream(shown().points).map(n -> Math.max(n, 0)).toArray()));
                assertEquals(own, checker(render(), target), "moved checker drawn");
                moved = true;
            }
        }
        waitFor(() -> shown().playerTurn);
        // Bob's reader answers the resignation with "accept".
        type("resign n");

        // game 2: a typed move of fewer steps than the roll is refused; alice drags a checker and
        // takes it back with the undo click; then she drags a checker for each die and the steps go
        // as one move; then bob bears off all to win
        waitFor(() -> isStart(shown()) && shown().playerTurn);
        if (!shown().leftPlayer.hasDice()) {
            type("roll");
            waitFor(() -> shown().leftPlayer.hasDice());
        }
        // Bob's lines from here on are the only ones searched for the move announcement.
        int heard = bobHeard.size();
        BackgammonPosition dealt = shown();
        int[] first = step(dealt, dealt.leftPlayer.getDie1());
        // Only the first die is moved, fewer steps than the roll.
        type("move " + (25 - first[0]) + "-" + (25 - first[1]));
        waitFor(() -> ChatClientTest.text(client.mainPane).contains("** You must give"));
        drag(first);
        // The drag changes the shown board at once: one more checker on the target.
        assertEquals(dealt.points[first[1]] + 1, shown().points[first[1]]);
        Rectangle undo = board.getUndoRect();
        mouse(MouseEvent.MOUSE_CLICKED, new Point((int) undo.getCenterX(), (int) undo.getCenterY()));
        assertArrayEquals(dealt.points, shown().points);
        // with 1-2 to move on a given start board, a drag from point 12 onto bob's 13 puts the checker
        // back; then "board" shows the dealt board again
        onEdt(() -> {
            client.showBoardLine("board:You:bob:2:0:0:0:-2:0:0:0:0:5:0:3:0:0:0:-5:5:0:0:0:-3:0:-5:0:0:0:0:2:0"
                + ":1:1:2:0:0:1:1:1:0:1:-1:0:25:0:0:0:0:2:0:0:0");
            return null;
        });
        BackgammonPosition given = shown();
        drag(new int[] {12, 13});
        assertArrayEquals(given.points, shown().points);
        BackgammonPosition putBack = shown();
        type("board");
        // A new position object replaces the shown one once the server's board arrives.
        waitFor(() -> shown() != putBack);
        // From now on bob bears off every checker whenever he must move, so his next turn wins the
        // game and the match.
        bobBearsOff = true;
        StringBuilder expected = new StringBuilder("alice moves");
        for (int die : dice(dealt)) {
            // Each step is taken on the board the previous drag left.
            int[] step = step(shown(), die);
            drag(step);
            expected.append(' ').append(25 - step[0]).append('-').append(25 - step[1]);
        }
        expected.append(" .");
        waitFor(() -> bobHeard.stream().skip(heard).anyMatch(l -> l.startsWith("alice moves")));
        assertEquals(expected.toString(), bobHeard.stream().skip(heard)
            .filter(l -> l.startsWith("alice moves")).findFirst().get());

        // the match ends; its recording replays to the last board shown
        File internal = new File(folder, "internal");
        // The match is over and its file, named with "_vs_bob_", is written.
        waitFor(() -> !client.playing && internal.list() != null
            && Arrays.stream(internal.list()).anyMatch(n -> n.contains("_vs_bob_")));
        BackgammonPosition last = shown();
        assertEquals(15, last.opponentOffCount, "bob's borne off checkers");
        String match = Arrays.stream(internal.list()).filter(n -> n.contains("_vs_bob_")).findFirst().get();
        List<?> replay = new MatchParser().loadMatch(new FileResource(new File(internal, match)));
        String lastLine = (String) ((Object[]) replay.get(replay.size() - 1))[0];
        onEdt(() -> { client.showBoardLine(lastLine); return null; });
        BackgammonPosition replayed = shown();
        // Indices 0 and 25 are left out here; off and bar counts are compared next.
        assertArrayEquals(Arrays.copyOfRange(last.points, 1, 25), Arrays.copyOfRange(replayed.points, 1, 25));
        assertEquals(Arrays.asList(last.offCount, last.opponentOffCount, last.barCount, last.opponentBarCount),
            Arrays.asList(replayed.offCount, replayed.opponentOffCount, replayed.barCount, replayed.opponentBarCount));
        assertEquals(1, MatchStore.loadMatches(client.settings).size());
        assertFalse(MatchStore.loadRatings(client.settings).isEmpty());
    }

    @Test
    void pictureBoardSetIsChosenInTheBoardMenuAndDrawn() throws Exception {
        // Relative to the working directory, so the test runs from the project root; the copy lets
        // the client find the set under its own folder.
        Path set = new File("app/boards/marble").toPath();
        Path copy = new File(folder, "boards/marble").toPath();
        Files.createDirectories(copy);
        for (File f : set.toFile().listFiles()) {
            Files.copy(f.toPath(), copy.resolve(f.getName()));
        }
        client = onEdt(() -> new ChatClient());
        onEdt(() -> {
            JMenu menu = null;
            for (int i = 0; i < client.mainFrame.getJMenuBar().getMenuCount(); i++) {
                // If no "Board" menu exists, menu stays null and the loop below fails the test.
                if ("Board".equals(client.mainFrame.getJMenuBar().getMenu(i).getText())) {
                    menu = client.mainFrame.getJMenuBar().getMenu(i);
                }
            }
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item.getText().equals("marble")) {
                    item.doClick();
                }
            }
            return null;
        });
        assertTrue(client.boardView instanceof BoardView);
        assertEquals("marble", client.settings.boardTheme);

        // alice playing O (from 24 down) with 6-2 to move
        onEdt(() -> {
            client.showBoardLine("board:You:bob:2:0:0:0:-2:0:0:0:0:5:0:3:0:0:0:-5:5:0:0:0:-3:0:-5:0:0:0:0:2:0"
                + ":1:6:2:0:0:1:1:1:0:1:-1:0:25:0:0:0:0:2:0:0:0");
            return null;
        });
        // Every status bar component is taken to be a label.
        assertTrue(Arrays.stream(client.statusBar.getComponents()).anyMatch(c -> "0 - 0".equals(((javax.swing.JLabel) c).getText())), "score shown");
        BufferedImage image = render();
        // the set's pictures are plain greys: background 90, own checker E8, other 40, own die D0
        assertEquals(0xE8E8E8, image.getRGB(560, 38) & 0xFFFFFF, "own checker on point 1");
        assertEquals(0x404040, image.getRGB(560, 442) & 0xFFFFFF, "other checker on point 24");
        assertEquals(0x909090, image.getRGB(520, 38) & 0xFFFFFF, "empty point 2");
        // the first die is drawn at 380,222 give or take half a 20 pixel cell
        assertEquals(0xD0D0D0, image.getRGB(398, 240) & 0xFFFFFF, "own die");
    }

    /**
     * Logs bob in; his reader joins alice's invitation, accepts her resignation, rolls and bears
     * off as many checkers as he is asked to move.
     */
    private PrintWriter bob(int port) throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        PrintWriter out = new PrintWriter(socket.getOutputStream());
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out.print("login test 1008 bob secret\r\n");
        out.flush();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null;) {
                    bobHeard.add(line);
                    if (line.startsWith("Starting a new game")) {
                        // Each new game starts the bear-off list again from the first checker.
                        bobOff = 0;
                    }
                    // "It's your turn to move." asks for two steps; "Please move 3 ..." gives 3
                    // from the third word.
                    int steps = line.equals("It's your turn to move.") ? 2
                        : line.startsWith("Please move ") ? Integer.parseInt(line.split(" ")[2]) : 0;
                    String answer = line.startsWith("alice wants to play") ? "join alice"
                        : line.startsWith("alice wants to resign") ? "accept"
                        : line.startsWith("It's your turn. Please roll") ? "roll"
                        : steps > 0 ? bearOff(bobBearsOff ? 15 : steps)
                        : null;
                    if (answer != null) {
                        out.print(answer + "\r\n");
                        out.flush();
                    }
                }
            } catch (Exception e) {
                // the connection closed
            }
        });
        // A daemon thread blocked in readLine does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        return out;
    }

    private int bobOff;

    /** Bob's next checkers borne off, from his 6 point up. */
    private String bearOff(int steps) {
        // All 15 of bob's checkers in server numbering, nearest home first; bobOff never passes
        // 15.
        String[] checkers = "6 6 6 6 6 8 8 8 13 13 13 13 13 24 24".split(" ");
        StringBuilder move = new StringBuilder("move");
        for (; steps > 0 && bobOff < checkers.length; steps--) {
            move.append(' ').append(checkers[bobOff++]).append("-off");
        }
        return move.toString();
    }

    /** Alice's checkers and bob's back ones where a game starts: bob may have played his 6 point. */
    private static boolean isStart(BackgammonPosition p) {
        return p.points[1] == 2 && p.points[12] == 5 && p.points[17] == 3 && p.points[19] == 5
            && p.points[24] == -2 && p.points[13] == -5;
    }

    /** A point of alice's and a point the die takes it to: an empty one, else one of her own. */
    private static int[] step(BackgammonPosition p, int die) {
        // Two passes: first onto an empty point, then onto one of alice's own; never onto bob's
        // checkers.
        for (boolean empty : new boolean[] {true, false}) {
            // i + die < 25 keeps both points in 1 to 24, so no step bears off.
            for (int i = 1; i + die < 25; i++) {
                if (p.points[i] > 0 && (empty ? p.points[i + die] == 0 : p.points[i + die] > 0)) {
                    return new int[] {i, i + die};
                }
            }
        }
        throw new AssertionError("no step");
    }

    /** Alice's dice: doubles are played four times. */
    private static int[] dice(BackgammonPosition p) {
        int a = p.leftPlayer.getDie1();
        int b = p.leftPlayer.getDie2();
        return a == b ? new int[] {a, a, a, a} : new int[] {a, b};
    }

    /** Drags a checker of alice's from one point to another. */
    private void drag(int[] step) throws Exception {
        Point from = centroid(client.boardView.getPolygons()[step[0]]);
        Point to = centroid(client.boardView.getPolygons()[step[1]]);
        mouse(MouseEvent.MOUSE_PRESSED, from);
        // The press, a drag through the midpoint, then drag and release on the target point.
        mouse(MouseEvent.MOUSE_DRAGGED, new Point((from.x + to.x) / 2, (from.y + to.y) / 2));
        mouse(MouseEvent.MOUSE_DRAGGED, to);
        mouse(MouseEvent.MOUSE_RELEASED, to);
    }

    private BackgammonPosition shown() throws Exception {
        return onEdt(() -> client.boardView.primary);
    }

    private BufferedImage render() throws Exception {
        return onEdt(() -> {
            BoardComponent board = client.boardView;
            // At least 640 by 480, so fixed pixel reads stay inside the image even if the board is
            // smaller.
            BufferedImage image = new BufferedImage(Math.max(board.getWidth(), 640), Math.max(board.getHeight(), 480),
                BufferedImage.TYPE_INT_RGB);
            board.paintComponent(image.createGraphics());
            return image;
        });
    }

    /** The colour in the middle of the first checker of a point of the drawn board. */
    private int checker(BufferedImage image, int point) {
        Rectangle r = client.boardView.getPolygons()[point].getBounds();
        // A tenth of the point's height in from its base edge, e.g. 20 pixels for a 200 pixel
        // point.
        int half = r.height / 10;
        // Points below 13 are sampled near their top edge, the rest near their bottom edge.
        return image.getRGB((int) r.getCenterX(), point < 13 ? r.y + half : r.y + r.height - half);
    }

    /** Pixels of alice's colour where her dice are drawn. */
    private int ownPixels(BufferedImage image) {
        Rectangle r = client.boardView.getDiceRect();
        int count = 0;
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                // Only exact colour matches count, so blended edge pixels are not counted.
                count += image.getRGB(x, y) == client.settings.textColor.getRGB() ? 1 : 0;
            }
        }
        return count;
    }

    private static Point centroid(Polygon p) {
        int x = 0;
        int y = 0;
        for (int i = 0; i < p.npoints; i++) {
            x += p.xpoints[i];
            y += p.ypoints[i];
        }
        // Integer mean of the vertices; for a triangular point it lies inside the point.
        return new Point(x / p.npoints, y / p.npoints);
    }

    private void mouse(int id, Point at) throws Exception {
        onEdt(() -> {
            client.boardView.dispatchEvent(new MouseEvent(client.boardView, id, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Types a command into the main window's input line and presses Enter. */
    private void type(String command) throws Exception {
        onEdt(() -> {
            JTextField input = inputLine(client.mainFrame.getContentPane());
            input.setText(command);
            // Fires the field's action listeners as Enter would.
            input.postActionEvent();
            return null;
        });
    }

    private JTextField inputLine(Container container) {
        // The input line is the text field that has the client among its action listeners.
        return (JTextField) ChatClientTest.find(container, c -> c instanceof JTextField
            && Arrays.asList(((JTextField) c).getActionListeners()).contains(client));
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        // invokeAndWait cannot be called from the event thread, so the task runs directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // An exception from the task is carried back and rethrown on the calling thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls the condition on the event thread every 50 ms and fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}
