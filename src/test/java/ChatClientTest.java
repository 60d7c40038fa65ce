import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

    @TempDir
    File folder;
    StandIn server;
    ChatClient client;

    @BeforeEach
    void start() throws Exception {
        ParserHolder.instance = new FileResource(folder);
        server = new StandIn("alice:secret", "bob:secret");
        client = open();
    }

    @AfterEach
    void stop() {
        client.disconnect();
        server.close();
        ParserHolder.instance = null;
    }

    private ChatClient open() throws Exception {
        ChatClient[] made = new ChatClient[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new ChatClient());
        server.pointAt(made[0].settings);
        return made[0];
    }

    static String text(LogPane pane) {
        return ((JTextPane) pane.getViewport().getView()).getText();
    }

    private String status() {
        StringBuilder b = new StringBuilder();
        for (Component c : client.statusBar.getComponents()) {
            b.append(((JLabel) c).getText()).append('|');
        }
        return b.toString();
    }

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
        SwingUtilities.invokeAndWait(client::save);
        ChatClient next = open();
        assertEquals("alice", next.settings.lastUser);
        assertEquals("Well played.", next.settings.endMessage);
        assertEquals(17, next.settings.listFontSize);
    }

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

    private int whoRow(String name) {
        PlayerTable2 table = client.playerRecords.playerTable;
        for (int row = 0; row < table.getRowCount(); row++) {
            if (name.equals(table.getValueAt(row, table.findColumn("Name")))) {
                return row;
            }
        }
        return -1;
    }

    private Object whoCell(String name, String column) {
        PlayerTable2 table = client.playerRecords.playerTable;
        return table.getValueAt(whoRow(name), table.findColumn(column));
    }

    @Test
    void whoListDecodesProfilesAndUpdatesInPlace() throws Exception {
        logIn(client);
        String profile = new PackedName("Bob", "Stone", "DE", Gender.MALE).toString();
        try (StandIn.Connection bob = server.login(profile, "bob", "secret")) {
            StandIn.until(() -> whoRow("bob") >= 0, "bob in the who list");
            assertEquals("Germany", whoCell("bob", "Country"));
            assertEquals(Gender.MALE.getIcon(), whoCell("bob", "Gender"));
            int rows = client.playerRecords.playerTable.getRowCount();
            bob.send("toggle ready");
            StandIn.until(() -> "Ready".equals(whoCell("bob", "Status")), "bob ready");
            assertEquals(rows, client.playerRecords.playerTable.getRowCount());
        }
    }

    @Test
    void friendsAndVillainsFromTheWhoList() throws Exception {
        logIn(client);
        try (StandIn.Connection bob = server.login("test", "bob", "secret")) {
            StandIn.until(() -> whoRow("bob") >= 0, "bob in the who list");
            client.playerRecords.selectedName = "bob";
            SwingUtilities.invokeAndWait(() -> item(client.playerRecords.popupMenu, "Friend").doClick());
            assertTrue(new String(java.nio.file.Files.readAllBytes(new File(folder, "alice/friends").toPath())).startsWith("bob "));
            bob.send("toggle ready");
            String onLine = IconLoader.getIcon(14).getDescription();
            StandIn.until(() -> "Ready".equals(client.friendList.friendModel.getValueAt(0, 2)) && onLine.equals(
                    ((javax.swing.ImageIcon) client.friendList.friendModel.getValueAt(0, 0)).getDescription()),
                    "friend's status and on-line icon");
            client.pendingLookups.add("bob");
            client.sendCommand("whois bob", true);
            StandIn.until(() -> Double.valueOf(1500.0).equals(client.friendList.friendModel.getValueAt(0, 7))
                    && "1500.0".equals(client.friendList.friendModel.getValueAt(0, 5)), "whois record");

            SwingUtilities.invokeAndWait(() -> item(client.playerRecords.popupMenu, "Villain").doClick());
            bob.send("tell alice you will not see this");
            bob.send("tell alice nor this");
            StandIn.pause();
            StandIn.pause();
            assertFalse(text(client.mainPane).contains("see this"));
        }
    }

    @Test
    void invitationsChatWindowsAndButtons() throws Exception {
        File buttons = new File(folder, "alice/buttons");
        buttons.getParentFile().mkdirs();
        java.nio.file.Files.write(buttons.toPath(), "tell %Player pressed\r\nimages/button1.png\r\n".getBytes());
        logIn(client);
        client.sendCommand("toggle ready", true);
        try (StandIn.Connection bob = server.login("test", "bob", "secret")) {
            StandIn.until(() -> whoRow("bob") >= 0 && client.readyToggle.isSelected(), "bob listed, alice ready");
            bob.send("invite alice 5");
            StandIn.until(() -> client.playerTable.model.getRowCount() == 1, "inviter row");
            assertEquals("bob", client.playerTable.model.getValueAt(0, 0));
            assertTrue(client.playerTable.model.getValueAt(0, 6) instanceof Double);
            assertTrue(client.playerTable.model.getValueAt(0, 7) instanceof Double);

            client.playerRecords.selectedName = "bob";
            JButton button = (JButton) find(client.mainFrame.getContentPane(), c -> c instanceof JButton
                    && "tell %Player pressed".equals(((JButton) c).getActionCommand()));
            SwingUtilities.invokeAndWait(button::doClick);
            bob.waitFor(l -> l.equals("12 alice pressed"));

            SwingUtilities.invokeAndWait(() -> client.chatWith("bob"));
            ChatWindow window = (ChatWindow) client.chatWindows.get(0);
            JTextField input = (JTextField) find(window.getContentPane(), c -> c instanceof JTextField);
            SwingUtilities.invokeAndWait(() -> {
                input.setText("from the chat window");
                window.keyPressed(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            });
            bob.waitFor(l -> l.equals("12 alice from the chat window"));

            client.playerTable.selectedName = "bob";
            SwingUtilities.invokeAndWait(() -> item(client.playerTable.popupMenu, "Join").doClick());
            bob.waitFor(l -> l.contains("alice has joined you"));
        }
    }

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
