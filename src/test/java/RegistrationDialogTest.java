/*
 * Drives the registration dialog against a live server process, against a scripted socket and
 * against a port with nothing listening. Every Swing call goes through invokeAndWait or
 * invokeLater, and windows are found by polling with ToolsTest.await. The shared helpers run the
 * dialog's steps in order: open builds and shows it, fillIn types the name and both passwords and
 * presses Register, and answer reads and closes the message box that follows. The dialog is shown
 * and the menu clicked with invokeLater, so the test thread is not held while the dialog is up.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server > Register...: the registration dialogue on its own socket, then the login. */
class RegistrationDialogTest {

    @TempDir
    File folder;

    @Test
    void registeredNameLogsIn() throws Exception {
        ParserHolder.instance = new FileResource(folder);
        try (StandIn server = new StandIn("alice:secret")) {
            ChatClient[] client = new ChatClient[1];
            // A one-element array carries the client out of the lambda, which cannot assign a
            // local variable.
            SwingUtilities.invokeAndWait(() -> client[0] = new ChatClient());
            server.pointAt(client[0].settings);
            SwingUtilities.invokeLater(() -> ChatClientTest.item(client[0].mainFrame.getJMenuBar(), "Register...").doClick());
            fillIn(ToolsTest.await(w -> w instanceof RegistrationDialog), "dave");
            assertEquals("You are now a registered user on this server.", answer());
            // The welcome for dave in the main pane shows that the client went on to log in under
            // the newly registered name.
            StandIn.until(() -> ChatClientTest.text(client[0].mainPane).contains("Welcome dave!"), "welcome");
            client[0].disconnect();
        } finally {
            ParserHolder.instance = null;
        }
    }

    @Test
    void promptLinesEndedByANewlineAreAnsweredOnce() throws Exception {
        List<String> heard = new ArrayList<>();
        try (ServerSocket listener = new ServerSocket(0)) {
            // The script writes one prompt at a time and reads one reply line before sending the
            // next, so each reply can be matched to its prompt. Bare newlines end the prompts
            // here, not carriage return and line feed.
            Thread script = new Thread(() -> {
                try (Socket s = listener.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    OutputStream out = s.getOutputStream();
                    // the stand-in's conversation with bare newlines as line ends
                    for (String prompt : new String[] { "login: ", "\nONE USERNAME PER PERSON ONLY!!!\n> ",
                            "Your name will be dave.\nType in no password and hit Enter/Return if you want to change it now.\nPlease give your password: ",
                            "\nPlease retype your password: ", "\nYou are registered.\n" }) {
                        out.write(prompt.getBytes());
                        // readLine blocks until the dialog answers, or returns null once the
                        // socket closes; only the first four entries are checked.
                        heard.add(in.readLine());
                    }
                } catch (Exception e) {
                }
            });
            script.start();
            RegistrationDialog dialog = open(listener.getLocalPort());
            fillIn(dialog, "dave");
            assertEquals("You are now a registered user on this server.", answer());
            // Joining before the assertions makes sure the script thread has stopped adding to
            // heard; the join gives up after five seconds.
            script.join(5000);
            // A guest login, then the chosen name, then the same password for the password prompt
            // and for the retype prompt.
            assertEquals(List.of("guest", "name dave", "secret", "secret"), heard.subList(0, 4));
            assertEquals(1, dialog.getRegistrationResult());
        }
    }

    @Test
    void refusedConnectionIsReportedAndRegisterComesBack() throws Exception {
        // The listener is closed at once, so nothing is listening on the port when the dialog
        // connects.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        RegistrationDialog dialog = open(port);
        fillIn(dialog, "dave");
        assertTrue(answer().startsWith("Failed to register at 127.0.0.1."));
        // The button is polled, not read once, because it becomes enabled again only some time
        // after the error box is closed.
        StandIn.until(() -> register(dialog).isEnabled(), "Register enabled");
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    private static RegistrationDialog open(int port) throws Exception {
        RegistrationDialog[] made = new RegistrationDialog[1];
        // The dialog is built on the event thread with a fresh frame as its owner.
        SwingUtilities.invokeAndWait(() -> made[0] = new RegistrationDialog(new JFrame(), "127.0.0.1", port));
        SwingUtilities.invokeLater(() -> made[0].setVisible(true));
        ToolsTest.await(w -> w == made[0]);
        return made[0];
    }

    private static void fillIn(Window dialog, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) ChatClientTest.find(dialog, c -> c.getClass() == JTextField.class)).setText(name);
            Component password = ChatClientTest.find(dialog, c -> c instanceof JPasswordField);
            // Every password field next to the first one, the entry and its retype, gets the same
            // password.
            for (Component c : password.getParent().getComponents()) {
                if (c instanceof JPasswordField) {
                    ((JPasswordField) c).setText("secret");
                }
            }
            // The click happens in the same event-thread task, after both fields hold their text.
            register(dialog).doClick();
        });
    }

    private static AbstractButton register(Window dialog) {
        return (AbstractButton) ChatClientTest.find(dialog, c -> c instanceof AbstractButton && "Register".equals(((AbstractButton) c).getText()));
    }

    /** Closes the message box the dialog shows and returns its text. */
    private static String answer() throws Exception {
        // Any showing window that contains a JOptionPane counts as the answer box.
        Window box = ToolsTest.await(w -> ChatClientTest.find(w, c -> c instanceof JOptionPane) != null);
        String[] message = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            JOptionPane pane = (JOptionPane) ChatClientTest.find(box, c -> c instanceof JOptionPane);
            message[0] = String.valueOf(pane.getMessage());
            // Setting a value on the pane closes the dialog that holds it, as pressing Ok would.
            pane.setValue(JOptionPane.OK_OPTION);
        });
        return message[0];
    }
}
