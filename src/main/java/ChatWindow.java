/*
 * Shows a chat frame for one opponent, centered over a parent frame and visible as soon as it is
 * built. Pressing Enter in the input field sends the typed line through the shared ChatClient as a
 * "tell" command addressed to the opponent. appendMessage writes lines into the log pane, colored
 * by sender. setEnabled locks the input and marks the title off-line. Closing the window removes
 * it from the client's chatWindows list, matched by opponent name, before the frame is disposed.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

// Chat window
public final class ChatWindow extends JFrame implements KeyListener, WindowListener {
    private ChatClient   chatClient;
    LogPane              chatPane;
    private JTextField   inputField;
    private JPanel       panel;
    /**
     * Also the key that windowClosing uses to find this window in the client's chatWindows list.
     */
    public String        opponent;
    private Color        ownColor;
    private Color        opponentColor;

    // Initialize
    public ChatWindow (JFrame frame, ChatClient chatClient, String opponent, ClientSettings settings) {
        super ("Chat with " + opponent);
        this.chatClient = chatClient;
        this.opponent = opponent;

        this.ownColor = new Color (200, 0, 0);
        this.opponentColor = new Color (0, 0, 200);

        this.chatPane = new LogPane ();
        // Two styles built on the default style, differing only in foreground color; appendMessage
        // picks them by the names "you" and "chatter".
        StyleConstants.setForeground (chatPane.addStyle ("you", StyleContext.getDefaultStyleContext().getStyle (StyleContext.DEFAULT_STYLE)), ownColor);  //$NON-NLS-1$
        StyleConstants.setForeground (chatPane.addStyle ("chatter", StyleContext.getDefaultStyleContext().getStyle (StyleContext.DEFAULT_STYLE)), opponentColor);  //$NON-NLS-1$
        this.chatPane.setTextFont (new Font (settings.chatFont, Font.PLAIN, settings.chatFontSize));
        this.inputField = new JTextField ();
        this.panel = new JPanel (new GridBagLayout());

        PlayerInfo.addGridCell (this.panel, this.chatPane, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 0, 1, 0);
        PlayerInfo.addGridCell (this.panel, this.inputField, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 1, 0, 0, 0);
        this.setIconImage (IconLoader.getIcon (36).getImage ());
        this.getContentPane().add (this.panel);
        this.addWindowListener (this);
        this.inputField.addKeyListener (this);
        // The size is set before the next line because centering subtracts half of this window's
        // own width and height.
        this.setSize (300, 150);
        // A parent at x 100 and 800 wide puts this 300-pixel-wide window at 100 + 400 - 150 = 350.
        this.setLocation (frame.getLocation ().x + (frame.getSize ().width / 2) - (this.getSize ().width / 2), frame.getLocation ().y + (frame.getSize ().height / 2) - (this.getSize ().height / 2));
        this.setVisible (true);
    }

    // Append string to text
    public final void appendMessage (String chatter, String str) {
        // A sender equal to the opponent gets the "chatter" style, and any other name gets "you".
        this.chatPane.append (chatter + ": ", (AttributeSet) chatPane.styleFor (this.opponent.equals (chatter) ? "chatter" : "you"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The message body goes in as a second append, with the style looked up under an empty
        // name.
        this.chatPane.append (str + "\n", (AttributeSet) chatPane.styleFor (""));  //$NON-NLS-1$ //$NON-NLS-2$
    }

    // Enable or disable chatting; the title shows the off-line state
    @Override
    public final void setEnabled (boolean enabled) {
        this.chatPane.setEnabled (enabled);
        this.inputField.setEnabled (enabled);
        this.inputField.setEditable (enabled);
        this.setTitle ("Chat with " + this.opponent + (enabled ? "" : " (off-line)"));  //$NON-NLS-1$ //$NON-NLS-2$
    }

    // Drop the client reference and release the window
    @Override
    public final void dispose () {
        this.chatClient = null;
        super.dispose ();
    }

    // Window listener interface
    @Override public final void windowActivated (WindowEvent e) {}
    @Override public final void windowClosed (WindowEvent e) {}
    @Override public final void windowDeactivated (WindowEvent e) {}
    @Override public final void windowOpened (WindowEvent e) {}
    @Override public final void windowIconified (WindowEvent e) {}
    @Override public final void windowDeiconified (WindowEvent e) {}

    // On close, remove this chat from the client's open chats
    @Override
    public final void windowClosing (WindowEvent e) {
        // Only the first entry with a matching opponent is removed; the break stops the loop right
        // after the removal shifts later indices.
        this.setVisible (false);
        for (int i = 0; i < this.chatClient.chatWindows.size (); i++) {
            if (((ChatWindow) this.chatClient.chatWindows.get (i)).opponent.equals (this.opponent)) {
                this.chatClient.chatWindows.remove (i);
                break;
            }
        }
        // Disposal must come after the loop because dispose clears chatClient, which the loop
        // reads.
        this.dispose ();
    }

    // On enter, send typed line
    @Override
    public final void keyPressed (KeyEvent e) {
        // Enter on an empty field sends nothing and only refocuses the field.
        if (e.getKeyCode () == KeyEvent.VK_ENTER && this.inputField.getText ().length () > 0) {
            this.chatClient.sendCommand ("tell " + this.opponent + " " + this.inputField.getText (), true);  //$NON-NLS-1$ //$NON-NLS-2$

            // Clean up the text area
            this.inputField.setText ("");
        }
        this.inputField.requestFocus ();
    }

    // Key release
    @Override
    public final void keyReleased (KeyEvent e) {}

    // Not implemented
    @Override
    public final void keyTyped (KeyEvent e) {}
}
