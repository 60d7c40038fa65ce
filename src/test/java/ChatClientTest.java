import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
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

    private void logIn() {
        client.connect("alice", "secret");
        StandIn.until(() -> text(client.mainPane).contains("Welcome alice!"), "welcome");
    }

    @Test
    void logInGreetsAndGoesOnLine() {
        logIn();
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
        logIn();
        try (StandIn.Connection bob = server.login("bob", "secret")) {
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
        logIn();
        boolean before = client.readyToggle.isSelected();
        client.sendCommand("toggle ready", true);
        StandIn.until(() -> client.readyToggle.isSelected() != before, "ready toggled");
        client.sendCommand("toggle ready", true);
        StandIn.until(() -> client.readyToggle.isSelected() == before, "ready toggled back");
    }

    @Test
    void preferencesComeBackAtTheNextStart() throws Exception {
        logIn();
        client.settings.endMessage = "Well played.";
        client.settings.listFontSize = 17;
        SwingUtilities.invokeAndWait(client::save);
        ChatClient next = open();
        assertEquals("alice", next.settings.lastUser);
        assertEquals("Well played.", next.settings.endMessage);
        assertEquals(17, next.settings.listFontSize);
    }
}
