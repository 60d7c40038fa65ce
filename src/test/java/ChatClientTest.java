/*
 * Drives a whole ChatClient against a StandIn server that knows the accounts alice, bob and carol.
 * Each test gets an empty folder as the program folder through ParserHolder. Tests log in, send
 * commands or have a second StandIn connection send lines, then poll with StandIn.until until the
 * panes, status bar, who list or friend table show the result. open builds each client on the
 * event thread and points its settings at the server before any connect, and stop disconnects the
 * client before closing the server.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window against the server stand-in: log-in, the server lines, preferences. */
class ChatClientTest {

    /**
     * JUnit makes a new folder for each test, so saved settings and per-user lists written by one
     * test never reach another.
     */
    @TempDir
    File folder;
    StandIn server;
    ChatClient client;

    @BeforeEach
    void start() throws Exception {
        ParserHolder.instance = new FileResource(folder);
        // Accounts are given as name:password; alice logs in through the client, bob from a second
        // connection, and carol only appears as a saved friend.
        server = new StandIn("alice:secret", "bob:secret", "carol:secret");
        client = open();
    }

    @AfterEach
    void stop() {
        client.disconnect();
        server.close();
        // Cleared so that a later test starts without this test's folder as the program folder.
        ParserHolder.instance = null;
    }

    /**
     * The one-element array carries the client out of the lambda, since a lambda may only capture
     * effectively final locals; invokeAndWait returns only after the constructor has run on the
     * event thread.
     */
    private ChatClient open() throws Exception {
        ChatClient[] made = new ChatClient[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new ChatClient());
        server.pointAt(made[0].settings);
        return made[0];
    }

    /**
     * Reads the JTextPane inside the pane's viewport, so checks see the whole text shown so far.
     */
    static String text(LogPane pane) {
        return ((JTextPane) pane.getViewport().getView()).getText();
    }

    /**
     * Joins every status-bar label with '|', e.g. "Off-Line|"; any status-bar component that is
     * not a JLabel would fail the cast.
     */
    private String status() {
        StringBuilder b = new StringBuilder();
        for (Component c : client.statusBar.getComponents()) {
            b.append(((JLabel) c).getText()).append('|');
        }
        return b.toString();
    }

    /**
     * connect returns before the server answers, so the welcome line is the sign that login
     * finished; until fails with the given label if it never appears.
     */
    static void logIn(ChatClient client) {
        client.connect("alice", "secret");
        StandIn.until(() -> text(client.mainPane).contains("Welcome alice!"), "welcome");
    }

    @Test
    void logInGreetsAndGoesOnLine() {
        logIn(client);
        StandIn.until(() -> status().contains("On-Line"), "status On-Line");
        // The stand-in answers the board style the client sets after the login line.
        StandIn.until(() -> text(client.mainPane).contains("boardstyle"), "set boardstyle 3");
        assertTrue(client.connected);
    }

    @Test
    void wrongPasswordStaysOffLine() {
        client.connect("alice", "wrong");
        StandIn.until(() -> text(client.mainPane).contains("Login failed."), "refusal");
        // A refused login must leave connected false and the status bar still off-line.
        assertFalse(client.connected);
        assertTrue(status().contains("Off-Line"), status());
    }

    @Test
    void tellAndShoutReachThePanes() throws Exception {
        logIn(client);
        try (StandIn.Connection bob = server.login("test", "bob", "secret")) {
            bob.send("tell alice hello there");
            bob.send("shout anyone for a game");
            StandIn.until(() -> text(client.mainPane).contains("bob says: hello there"), "tell");
            StandIn.until(() -> text(client.lobbyPane).contains("bob shouts: anyone for a game"), "shout");
        }
    }

    @Test
    void readyToggleFollowsTheServer() throws Exception {
        // The toggles line after a login: ready is its 17th field; autodouble, the 4th, is off.
        SwingUtilities.invokeAndWait(() -> new AppContext(client)
                .parseLine("2 alice 1 1 0 0 0 0 1 1 0 0 1 0 1 1500.0 1 1 0 1 0 UTC"));
        assertTrue(client.readyToggle.isSelected());
        logIn(client);
        // The server may send its own toggles line at login, so the state is read again and each
        // toggle is checked against it rather than against a fixed value.
        boolean before = client.readyToggle.isSelected();
        client.sendCommand("toggle ready", true);
        StandIn.until(() -> client.readyToggle.isSelected() != before, "ready toggled");
        client.sendCommand("toggle ready", true);
        StandIn.until(() -> client.readyToggle.isSelected() == before, "ready toggled back");
    }

    @Test
    void preferencesComeBackAtTheNextStart() throws Exception {
        logIn(client);
        client.settings.endMessage = "Well played.";
        client.settings.listFontSize = 17;
        // save runs on the event thread; the second client then reads the same folder, and
        // lastUser is alice only because of the login above.
        SwingUtilities.invokeAndWait(client::save);
        ChatClient next = open();
        assertEquals("alice", next.settings.lastUser);
        assertEquals("Well played.", next.settings.endMessage);
        assertEquals(17, next.settings.listFontSize);
    }

    /**
     * Depth-first search of a menu and its submenus by item text; returns the first match in menu
     * order, or null.
     */
    static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns -1 while the name is not listed, which lets until poll on it; whoCell expects the
     * name to be present already.
     */
    private int whoRow(String name) {
        PlayerListTable table = client.playerRecords.playerTable;
        for (int row = 0; row < table.getRowCount(); row++) {
            if (name.equals(table.getValueAt(row, table.findColumn("Name")))) {
                return row;
            }
        }
        return -1;
    }

    private Object whoCell(String name, String column) {
        PlayerListTable table = client.playerRecords.playerTable;
        return table.getValueAt(whoRow(name), table.findColumn(column));
    }

    @Test
    void whoListDecodesProfilesAndUpdatesInPlace() throws Exception {
        logIn(client);
        // The packed profile carries the code "DE", which the who list must show as the country
        // name Germany.
        String profile = new PackedName("Bob", "Stone", "DE", Gender.MALE).toString();
        try (StandIn.Connection bob = server.login(profile, "bob", "secret")) {
            StandIn.until(() -> whoRow("bob") >= 0, "bob in the who list");
            assertEquals("Germany", whoCell("bob", "Country"));
            assertEquals(Gender.MALE.getIcon(), whoCell("bob", "Gender"));
            int rows = client.playerRecords.playerTable.getRowCount();
            bob.send("toggle ready");
            StandIn.until(() -> "Ready".equals(whoCell("bob", "Status")), "bob ready");
            // A status change must update bob's row in place, leaving the row count unchanged.
            assertEquals(rows, client.playerRecords.playerTable.getRowCount());
        }
    }

    static javax.swing.JPopupMenu popup(Object owner) throws Exception {
        // getDeclaredField only finds a field declared on the owner's own class, not on its
        // superclasses.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField("popupMenu");
        field.setAccessible(true);
        return (javax.swing.JPopupMenu) field.get(owner);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        // Text is written in the platform's default charset; the parent folders are made first so
        // the write cannot fail on a missing folder.
        java.nio.file.Files.write(file.toPath(), text.getBytes());
    }

    /**
     * Column 1 of the friend model holds the names; they are collected in row order.
     */
    private java.util.List<Object> friends() {
        java.util.List<Object> names = new java.util.ArrayList<>();
        for (int row = 0; row < client.friendList.friendModel.getRowCount(); row++) {
            names.add(client.friendList.friendModel.getValueAt(row, 1));
        }
        return names;
    }

    @Test
    void friendsAndVillainsFromTheWhoList() throws Exception {
        // carol, saved before, is the first row: off-line, her rating is as loaded.
        write(new File(folder, "alice/friends"), "carol -16776961 1480.0\r\n");
        logIn(client);
        try (StandIn.Connection bob = server.login("test", "bob", "secret")) {
            StandIn.until(() -> whoRow("bob") >= 0, "bob in the who list");
            client.playerRecords.selectedName = "bob";
            SwingUtilities.invokeAndWait(() -> item(client.playerRecords.popupMenu, "Friend").doClick());
            assertTrue(new String(java.nio.file.Files.readAllBytes(new File(folder, "alice/friends").toPath())).contains("bob "));
            bob.send("toggle ready");
            // An ImageIcon built from a file name uses that name as its description, so comparing
            // descriptions checks which icon file a cell shows.
            String onLine = IconLoader.getIcon(14).getDescription();
            // carol, loaded first, is row 0, so the newly added bob is row 1; column 2 holds his
            // status.
            StandIn.until(() -> "Ready".equals(client.friendList.friendModel.getValueAt(1, 2)) && onLine.equals(
                    ((javax.swing.ImageIcon) client.friendList.friendModel.getValueAt(1, 0)).getDescription()),
                    "friend's status and on-line icon");
            client.pendingLookups.add("bob");
            client.sendCommand("whois bob", true);
            // carol's account has not logged in since the server started.
            client.pendingLookups.add("carol");
            client.sendCommand("whois carol", true);
            // After the whois answers, bob's column 7 holds the rating as a Double and column 5
            // holds it as text for both rows.
            StandIn.until(() -> Double.valueOf(1500.0).equals(client.friendList.friendModel.getValueAt(1, 7))
                    && "1500.0".equals(client.friendList.friendModel.getValueAt(1, 5))
                    && "1500.0".equals(client.friendList.friendModel.getValueAt(0, 5)), "whois records");
            assertNotNull(client.friendList.friendModel.getValueAt(0, 4), "carol's logout");
            // Every cell of both rows is drawn.
            FriendTable table = client.friendList;
            // Preparing every cell's renderer on the event thread fails the test if any renderer
            // throws on the values the whois answers left.
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < table.getRowCount(); row++) {
                    for (int column = 0; column < table.getColumnCount(); column++) {
                        table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                    }
                }
            });

            // "resume" in the who list's points box invites to the saved match: the name alone.
            table.selectedName = "bob";
            JMenuItem invite = item(popup(table), "Invite");
            SwingUtilities.invokeAndWait(invite::doClick);
            StandIn.until(() -> text(client.mainPane).contains("There's no saved match with bob."), "resume invite");

            // playerRecords.selectedName is still bob, so this marks bob as a villain.
            SwingUtilities.invokeAndWait(() -> item(client.playerRecords.popupMenu, "Villain").doClick());
            bob.send("tell alice you will not see this");
            bob.send("tell alice nor this");
            // The pauses let the two tells arrive before the check that neither was shown.
            StandIn.pause();
            StandIn.pause();
            assertFalse(text(client.mainPane).contains("see this"));
        }
    }

    @Test
    void eachLoginStartsFromTheUsersOwnLists() throws Exception {
        write(new File(folder, "alice/friends"), "dave -16776961 1500.0\r\n");
        write(new File(folder, "alice/villains"), "eve\r\n");
        write(new File(folder, "bob/friends"), "carol -16776961 1500.0\r\n");
        logIn(client);
        StandIn.until(() -> whoRow("alice") >= 0 && friends().equals(java.util.List.of("dave")), "alice's lists");
        assertTrue(client.ignoreList.contains("eve"));
        // Gives dave a style in the main pane, which the disconnect below must drop.
        client.markSeen("dave");
        client.disconnect();
        assertNull(client.mainPane.styleFor("dave"), "dave's colour gone");
        client.connect("bob", "secret");
        StandIn.until(() -> text(client.mainPane).contains("Welcome bob!") && whoRow("bob") >= 0, "bob's who list");
        StandIn.pause();
        // Waits until alice's row from the previous session is gone and only bob is listed.
        StandIn.until(() -> client.playerRecords.playerTable.getRowCount() == 1, "bob listed once, alice gone");
        assertEquals(java.util.List.of("carol"), friends());
        // bob has no villains file, so nothing from alice's ignore list may remain.
        assertTrue(client.ignoreList.isEmpty());
        client.disconnect();
        logIn(client);
        // Logging in as alice again must reload her own friends and villains from her folder.
        StandIn.until(() -> friends().equals(java.util.List.of("dave")), "alice's friends back");
        assertEquals(java.util.List.of("eve"), client.ignoreList);
    }

    @Test
    void invitationsChatWindowsAndButtons() throws Exception {
        File buttons = new File(folder, "alice/buttons");
        buttons.getParentFile().mkdirs();
        // A buttons file holds a command line then an image path line for each button.
        java.nio.file.Files.write(buttons.toPath(), "tell %Player pressed\r\nimages/button1.png\r\n".getBytes());
        logIn(client);
        client.sendCommand("toggle ready", true);
        try (StandIn.Connection bob = server.login("test", "bob", "secret")) {
            StandIn.until(() -> whoRow("bob") >= 0 && client.readyToggle.isSelected(), "bob listed, alice ready");
            // bob invites alice to a 5-point match, which must add one inviter row with his
            // ratings as Doubles in columns 6 and 7.
            bob.send("invite alice 5");
            StandIn.until(() -> client.playerTable.model.getRowCount() == 1, "inviter row");
            assertEquals("bob", client.playerTable.model.getValueAt(0, 0));
            assertTrue(client.playerTable.model.getValueAt(0, 6) instanceof Double);
            assertTrue(client.playerTable.model.getValueAt(0, 7) instanceof Double);

            client.playerRecords.selectedName = "bob";
            JButton button = (JButton) find(client.mainFrame.getContentPane(), c -> c instanceof JButton
                    && "tell %Player pressed".equals(((JButton) c).getActionCommand()));
            SwingUtilities.invokeAndWait(button::doClick);
            // %Player is replaced by the selected name bob, so bob receives the tell as alice's
            // message.
            bob.waitFor(l -> l.equals("12 alice pressed"));

            SwingUtilities.invokeAndWait(() -> client.chatWith("bob"));
            ChatWindow window = (ChatWindow) client.chatWindows.get(0);
            JTextField input = (JTextField) find(window.getContentPane(), c -> c instanceof JTextField);
            SwingUtilities.invokeAndWait(() -> {
                input.setText("from the chat window");
                // Pressing Enter in the chat window's field sends its text as a tell to bob.
                window.keyPressed(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            });
            bob.waitFor(l -> l.equals("12 alice from the chat window"));

            client.playerTable.selectedName = "bob";
            // Join from the invitation table's popup joins the selected inviter bob.
            SwingUtilities.invokeAndWait(() -> item(client.playerTable.popupMenu, "Join").doClick());
            bob.waitFor(l -> l.contains("alice has joined you"));
        }
    }

    /**
     * Depth-first search of a component tree; returns the first component in child order that
     * passes the test, or null.
     */
    static Component find(java.awt.Container parent, java.util.function.Predicate<Component> test) {
        for (Component c : parent.getComponents()) {
            if (test.test(c)) {
                return c;
            }
            if (c instanceof java.awt.Container) {
                Component found = find((java.awt.Container) c, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
