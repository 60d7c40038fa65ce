import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * <code>LoginDialog</code> is used for collecting user name and password from
 * the user that tries to connect to the game server.
 */
public final class LoginDialog extends JDialog
        implements ActionListener, WindowListener {

    // see getResult()
    private int result = 0;
    /** result type for successfull login */
    public static int OK_RESULT = 1;

    /**
     * Construct <code>LoginDialog</code>
     * 
     * @param parent <code>JFrame</code> where dialog will reside
     * @param settings global client settings
     */
    public LoginDialog(JFrame parent, ClientSettings settings) {
        // The dialog is modal, so setVisible(true) blocks until one of the handlers hides it and
        // getResult can be read.
        super(parent, "Login", true);

        this.settings = settings;
        messageLabel = new JLabel("Please enter your name and password.",
                                  JLabel.LEFT);
        usernameLabel = new JLabel("Username", JLabel.LEFT);
        usernameField = new JTextField(20);
        // Both fields are prefilled from stored settings, so a returning user can log in by
        // pressing Login.
        usernameField.setText(this.settings.lastUser);
        passwordLabel = new JLabel("Password", JLabel.LEFT);
        passwordField = new JPasswordField(20);
        passwordField.setEchoChar('*');
        // settings.password holds the remembered password: login stores it there when Remember
        // password is ticked and clears it otherwise.
        passwordField.setText(this.settings.password);
        loginButton = new JButton("Login");
        cancelButton = new JButton("Cancel");
        // The checkbox starts from settings.rememberPassword.
        rememberBox = new JCheckBox("Remember password", settings.rememberPassword);

        messagePanel = new JPanel();
        messagePanel.setLayout(new GridBagLayout());
        PlayerInfo.addGridCell(messagePanel, messageLabel, 0, 0, 1, 1,
                                GridBagConstraints.NONE, GridBagConstraints.WEST,
                                1, 1, 0, 0, 0, 0);

        usernamePanel = new JPanel();
        usernamePanel.setLayout(new GridBagLayout());
        PlayerInfo.addGridCell(usernamePanel, usernameLabel, 0, 0, 1, 1,
                                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                1, 1, 0, 0, 0, 0);
        PlayerInfo.addGridCell(usernamePanel, usernameField, 0, 1, 1, 1,
                                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                1, 1, 0, 0, 0, 0);

        passwordPanel = new JPanel();
        passwordPanel.setLayout(new GridBagLayout());
        PlayerInfo.addGridCell(passwordPanel, passwordLabel, 0, 0, 1, 1,
                                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                1, 1, 0, 0, 0, 0);
        PlayerInfo.addGridCell(passwordPanel, passwordField, 0, 1, 1, 1,
                                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                1, 1, 0, 0, 0, 0);

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 2, 5, 0));
        buttonPanel.add(loginButton);
        buttonPanel.add(cancelButton);

        contentPanel = new JPanel(new GridBagLayout());
        borderPanel= new JPanel(new GridBagLayout());
        borderPanel.setBorder(BorderFactory.createEtchedBorder());
        PlayerInfo.addGridCell(borderPanel, messagePanel, 0, 0, 1, 1,
                                GridBagConstraints.NONE, GridBagConstraints.CENTER,
                                1, 1, 10, 10, 5, 10);
        PlayerInfo.addGridCell(borderPanel, usernamePanel, 0, 1, 1, 1,
                                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                1, 1, 10, 10, 5, 10);
        PlayerInfo.addGridCell(borderPanel, passwordPanel, 0, 2, 1, 1,
                                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                1, 1, 5, 10, 5, 10);
        PlayerInfo.addGridCell(borderPanel, rememberBox, 0, 3, 1, 1,
                                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                1, 1, 5, 10, 5, 10);
        PlayerInfo.addGridCell(contentPanel, borderPanel, 0, 0, 1, 1,
                                GridBagConstraints.NONE, GridBagConstraints.CENTER,
                                1, 1, 10, 10, 5, 10);
        // The button row sits at gridy 3 below the bordered panel at gridy 0; the rows between are
        // empty, so no gap is added.
        PlayerInfo.addGridCell(contentPanel, buttonPanel, 0, 3, 3, 1,
                                GridBagConstraints.NONE,
                                GridBagConstraints.CENTER,
                                1, 1, 5, 10, 10, 5);
        getContentPane().add(contentPanel);

        loginButton.addActionListener(this);
        cancelButton.addActionListener(this);
        usernameField.addActionListener(this);
        passwordField.addActionListener(this);

        addWindowListener(this);

        pack();
        setResizable(false);
        // This centres the dialog over the parent, which must already have its size. A null parent
        // throws NullPointerException here, although JDialog itself accepts one.
        setLocation(
                parent.getLocation().x + parent.getSize().width / 2 - getSize().width/2,
                parent.getLocation().y + parent.getSize().height / 2 - getSize().height/2);
    }

    /**
     * Returns the dialog result after showing it.
     * 
     * @return OK_RESULT if the login was succesfull, otherwise 0
     */
    public final int getResult() {
        return result;
    }

    /**
     * Returns user name given in the dialog.
     * 
     * @return user name
     */
    public final String getUsername() {
        return usernameField.getText();
    }

    /**
     * Returns password given in the dialog.
     * 
     * @return password
     */
    public final String getPassword() {
        // copyValueOf puts the password into an immutable String that stays in memory until
        // collected.
        return (String.copyValueOf(passwordField.getPassword()));
    }

    /**
     * Returns if the given password should be stored locally.
     * 
     * @return <code>true</code> if the given should be stored locally,
     *         otherwise <code>false</code>
     */
    public final boolean isRememberPassword() {
        return (rememberBox.isSelected());
    }

    /**
     * <code>actionPerformed</code> is called when the user clicks Login- or
     * Cancel-button or when the user presses Enter key in password or user name
     * text box.
     * 
     * @param e event object
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Enter in the password field counts as Login, while Enter in the username field only
        // moves focus.
        if (e.getSource().equals(loginButton)
                || e.getSource().equals(passwordField)) {
            final String uname = usernameField.getText();
            final String passwd = String.copyValueOf(passwordField.getPassword());
            // An empty name or password sets result to 0 and shows an error. The dialog is still
            // hidden afterwards, so the caller sees a failed result rather than a second try.
            if (uname.equals("") || passwd.equals("")) {
                result = 0;
                JOptionPane.showMessageDialog(this, "You need to enter both user name and password.", "Login failed", JOptionPane.ERROR_MESSAGE);
            }
            else {
                result = OK_RESULT;
            }
            // Hiding the dialog releases the modal setVisible(true) call in the caller.
            this.setVisible(false);
        } else if (e.getSource().equals(cancelButton)) {
            this.setVisible(false);
            result = 0;
        } else if (e.getSource().equals(usernameField)) {
            // go to next field (password)
            passwordField.requestFocus();
        }
    }

    /**
     * <code>windowClosing</code> is called when the user presses the close
     * button on the dialog.
     * 
     * @param e event object
     */
    @Override
    public final void windowClosing(WindowEvent e) {
        // Closing the window counts as Cancel.
        result = 0;
        this.setVisible(false);
    }

    // remaining window events are not used
    @Override
    public final void windowOpened(WindowEvent e) {};

    @Override
    public final void windowClosed(WindowEvent e) {};

    @Override
    public final void windowDeiconified(WindowEvent e) {};

    @Override
    public final void windowIconified(WindowEvent e) {};

    @Override
    public final void windowActivated(WindowEvent e) {};

    @Override
    public final void windowDeactivated(WindowEvent e) {};

    // vars used in dialog
    private JButton loginButton;
    private JButton cancelButton;
    private JLabel messageLabel;
    private JLabel usernameLabel;
    private JLabel passwordLabel;
    private JTextField usernameField;
    private JPasswordField passwordField;
    private JCheckBox rememberBox;
    private JPanel messagePanel;
    private JPanel usernamePanel;
    private JPanel passwordPanel;
    private JPanel buttonPanel;
    private JPanel borderPanel;
    private JPanel contentPanel;
    private ClientSettings settings;
}
