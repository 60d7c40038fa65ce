import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A modal registration dialog that runs the server conversation on its own thread. After it hides,
 * the caller reads getRegistrationResult(), which is successCode only when the server confirmed
 * the registration, and 0 otherwise.
 */
public final class RegistrationDialog extends JDialog implements ActionListener, WindowListener, Runnable {

	// The result of the registration attempt will go
	// into this variable.
	private int registrationResult = 0;
	/**
	 * Any result other than this value means the registration did not complete.
	 */
	private static int successCode = 1;

	// All user interface components go here.
	private JButton registerButton, cancelButton;
	private JLabel introLabel, nameRuleLabel, charRuleLabel, usernameLabel, passwordLabel, confirmLabel;
	private JTextField usernameField;
	private JPasswordField passwordField, confirmField;
	private JLabel statusLabel;
	private JPanel introPanel, usernamePanel, passwordPanel, buttonPanel, mainPanel, formPanel;

	// Private variables.
	// Information about the server.
	private String serverAddress;
	private int port;

	// The name and password submitted by the user.
	private String username, password;

	// The connection used for the registration, closed on
	// success or failure.
	private static Socket socket;

	// The address of the server.
	private InetAddress address;

	// The output and input streams for communication
	// with the server.
	private DataOutputStream output;
	private DataInputStream input;

	/**
	 * The owner must not be null, because its location and size are used to centre the dialog.
	 */
	public RegistrationDialog(JFrame owner, String serverAddress, int port) {
		// We'll make sure this dialog stays on top
		// of the parent window.
		super(owner, "Registration", true);
		// Store the server address and port in private variables.
		this.serverAddress = serverAddress;
		this.port = port;
		// Create the interface components.
		introLabel = new JLabel("Choose your preferred name and password.", SwingConstants.LEFT);
		nameRuleLabel = new JLabel("Your name must be at least three characters ", SwingConstants.LEFT);
		charRuleLabel = new JLabel("and you may only use A-Z, a-z and _ in your name.", SwingConstants.LEFT);
		usernameLabel = new JLabel("Username", SwingConstants.LEFT);
		usernameField = new JTextField(20);
		passwordLabel = new JLabel("Password", SwingConstants.LEFT);
		passwordField = new JPasswordField(20);
		passwordField.setEchoChar('*');
		confirmLabel = new JLabel("Confirm Password", SwingConstants.LEFT);
		confirmField = new JPasswordField(20);
		confirmField.setEchoChar('*');
		statusLabel = new JLabel(" ");
		statusLabel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Status"));
		registerButton = new JButton("Register");
		cancelButton = new JButton("Cancel");
		// Create panels.
		introPanel = new JPanel();
		introPanel.setLayout(new GridBagLayout());
		PlayerInfo.addGridCell(introPanel, introLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		PlayerInfo.addGridCell(introPanel, nameRuleLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		PlayerInfo.addGridCell(introPanel, charRuleLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		usernamePanel = new JPanel();
		usernamePanel.setLayout(new GridBagLayout());
		PlayerInfo.addGridCell(usernamePanel, usernameLabel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		PlayerInfo.addGridCell(usernamePanel, usernameField, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		passwordPanel = new JPanel();
		passwordPanel.setLayout(new GridBagLayout());
		PlayerInfo.addGridCell(passwordPanel, passwordLabel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		PlayerInfo.addGridCell(passwordPanel, passwordField, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 5, 0);
		PlayerInfo.addGridCell(passwordPanel, confirmLabel, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 5, 0, 0, 0);
		PlayerInfo.addGridCell(passwordPanel, confirmField, 0, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		formPanel = new JPanel(new GridBagLayout());
		formPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Register a new user"));
		PlayerInfo.addGridCell(formPanel, introPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 5, 10);
		PlayerInfo.addGridCell(formPanel, usernamePanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 5, 10, 5, 10);
		PlayerInfo.addGridCell(formPanel, passwordPanel, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 5, 10, 5, 10);
		PlayerInfo.addGridCell(formPanel, statusLabel, 0, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 5, 10, 10, 10);
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2, 5, 0));
		buttonPanel.add(registerButton);
		buttonPanel.add(cancelButton);
		mainPanel = new JPanel(new GridBagLayout());
		PlayerInfo.addGridCell(mainPanel, formPanel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0, 1.0, 10, 10, 5, 10);
		PlayerInfo.addGridCell(mainPanel, buttonPanel, 0, 4, 3, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0, 1.0, 5, 10, 10, 5);
		// Add the main panel to the dialog.
		getContentPane().add(mainPanel);
		// Add the listeners to the button and to the window.
		registerButton.addActionListener(this);
		cancelButton.addActionListener(this);
		addWindowListener(this);
		// Make sure that the user cannot resize the dialog.
		pack();
		// pack() runs first so the size used for centring below is the final size.
		setResizable(false);
		// Place the dialog in the center of the parent frame.
		setLocation(owner.getLocation().x + owner.getSize().width / 2 - this.getSize().width / 2, owner.getLocation().y + owner.getSize().height / 2 - this.getSize().height / 2);
	}

	public final int getRegistrationResult() {
		return registrationResult;
	}

	public final String getUsername() {
		return username;
	}

	public final String getPassword() {
		return password;
	}

	/**
	 * Restores the cursor and re-enables Register so the user can try again, and closes any open
	 * connection. It is also used for form checks made before any connection exists, where the
	 * socket may still be null or may be one left closed by an earlier attempt.
	 */
	private void showError(String error) {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		registerButton.setEnabled(true);
		setStatus("Registration failed.");
		JOptionPane.showMessageDialog(this, error, "Registration failed", JOptionPane.ERROR_MESSAGE);
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException exception) {
			};
		}
	}

	private void setStatus(String message) {
		statusLabel.setText(message);
	}

	@Override
	public final void run() {
		// Holds the text of one server line, built up one byte at a time. It is cleared after each
		// newline.
		String command = "";
		char ch = ' ';
		try {
			SwingUtilities.invokeLater(() -> {
				setStatus("Trying to register. Please wait...");
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
			});
			// Connect to the server.
			address = InetAddress.getByName(serverAddress);
			// The socket is static, so every dialog in the process shares it. A second attempt
			// replaces the reference to the first one.
			socket = new Socket(address, port);
			// Get the output and input streams.
			OutputStream outputStream = socket.getOutputStream();
			InputStream inputStream = socket.getInputStream();
			// Store the streams in DataXXXX streams for convenience.
			output = new DataOutputStream(outputStream);
			input = new DataInputStream(inputStream);
			// Now, process the communication with the server.
			do {
				// The instructions sent from the server come in
				// as a series of bytes.
				//
				// (1) Get the next byte.
				// (2) If the byte isn't a newline, store the byte
				//     in a string, otherwise we're through with
				//     the current instruction -> branch.
				if (ch == '\n') {
					command = "";
					ch = ' ';
				}
				// Get the next byte.
				ch = (char) input.readByte();
				// Create the text string from the characters
				// you receive.
				if (ch != '\n') {
					// A command string can never contain a newline, which is why the checks below
					// can match exact text.
					command += ch;
				} else {
					// The line was checked at its last character; the newline must not match it again.
					command = "";
				}
				// Check which instruction we've got there.
				if (command.equals("login: ")) {
					// The first login is made as a guest. The server then asks for the name to
					// register.
					output.writeBytes("guest" + "\n");
				} else if (command.equals("ONE USERNAME PER PERSON ONLY!!!")) {
					output.writeBytes("name " + username + "\n");
				} else if (command.equals("Type in no password and hit Enter/Return if you want to change it now.")) {
					output.writeBytes(password + "\n");
				} else if (command.equals("Please retype your password: ")) {
					// The same password is sent both when it is first asked for and when it is
					// retyped, so the server gets two matching entries.
					output.writeBytes(password + "\n");
				} else if (command.equals("You are registered.")) {
					SwingUtilities.invokeLater(() -> {
						this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						setStatus("Registration complete.");
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException ex) {
							};
						}
						// Set before the message box blocks, so the result is already in place when
						// the dialog hides.
						registrationResult = successCode;
						JOptionPane.showMessageDialog(this, "You are now a registered user on this server.");
						this.setVisible(false);
					});
					return;
				} else if (command.equals("> ** Please use another name.")) {
					SwingUtilities.invokeLater(() -> showError("Sorry, but that name was already taken by someone else."));
					return;
				} else if (command.equals("** Your name may only contain letters and the unserscore character _ .")) {
					SwingUtilities.invokeLater(() -> showError("Your name is illegal. Please use another name."));
					return;
				}
			} while (true);
		} catch (UnknownHostException exc) {
			SwingUtilities.invokeLater(() -> showError("Failed to register at " + serverAddress + ".\nPlease check your connection or retry later.\nThe server may be down."));
		} catch (IOException exc) {
			// Refused, dropped or ended before the server answered: showError also closes the socket.
			SwingUtilities.invokeLater(() -> showError("Failed to register at " + serverAddress + ".\nPlease check your connection or retry later.\nThe server may be down."));
		};
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(registerButton)) {
			// Store the username and password the user submitted
			// in the private variables.
			username = usernameField.getText();
			// These are stored before validation, so they change even when a check below rejects
			// the input.
			password = String.copyValueOf(passwordField.getPassword());
			// Check if the user submitted everything he needed to.
			if (!validName(usernameField.getText())) {
				showError("Your name is illegal. Please enter a new name.");
			} else if (String.copyValueOf(passwordField.getPassword()).length() < 4) {
				showError("You need to enter a password with at least four characters.");
			} else if (!String.copyValueOf(passwordField.getPassword()).equals(String.copyValueOf(confirmField.getPassword()))) {
				showError("The passwords differ. Please retype your passwords.");
			} else {
				// Try to register at the servers.
				registerButton.setEnabled(false);
				(new Thread(this)).start();
			}
		} else if (event.getSource().equals(cancelButton)) {
			registrationResult = 0;
			this.setVisible(false);
		}
	}

	/**
	 * This only rejects empty names, names shorter than three characters, and names containing a
	 * space. The server checks the letters allowed in a name, so "ab1" passes here.
	 */
	private boolean validName(String src) {
		if ((src.equals("")) || (src.indexOf(" ") != -1) || (src.length() < 3)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final void windowOpened(WindowEvent event) {
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		registrationResult = 0;
		this.setVisible(false);
	}

	@Override
	public final void windowClosed(WindowEvent event) {
	}

	@Override
	public final void windowDeiconified(WindowEvent event) {
	}

	@Override
	public final void windowIconified(WindowEvent event) {
	}

	@Override
	public final void windowActivated(WindowEvent event) {
	}

	@Override
	public final void windowDeactivated(WindowEvent event) {
	}
}
