/*
 * Modal dialog for editing the server host and port held in a ClientSettings object. The
 * constructor fills two text fields from the settings, lays out a titled form above an Ok/Cancel
 * row, centers itself over the owner and shows itself. Being modal, the constructor returns only
 * after the dialog is disposed. actionPerformed writes the fields back into the settings only for
 * the Ok button and disposes the dialog for either button, so the caller sees the edited values
 * once construction returns.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  Server dialog box.
 **/
public final class ServerDialog extends JDialog implements ActionListener {
    /**
     * Shared settings object: read to fill the fields and written in place when Ok is pressed, so
     * the caller sees changes through its own reference.
     */
    private ClientSettings config;
    private JPanel outerPanel;
    private JPanel buttonPanel;
    private JPanel formPanel;
    private JButton okButton, cancelButton;
    private JLabel hostLabel, portLabel;
    private JTextField hostField, portField;

    /**
     *  Creates a server dialog.
     *  @param owner The owner.
     *  @param config The client configuration.
     **/
    public ServerDialog(final JFrame owner, final ClientSettings config) {
        super(owner, "Server", true);
        this.config = config;
        this.okButton = new JButton("Ok");
        this.cancelButton = new JButton("Cancel");
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        this.buttonPanel.add(this.okButton);
        this.buttonPanel.add(this.cancelButton);
        this.hostLabel = new JLabel("Host");
        this.portLabel = new JLabel("Port");
        this.hostField = new JTextField(this.config.serverHost, 5);
        // The port is shown as decimal text and parsed back in actionPerformed.
        this.portField = new JTextField(String.valueOf(this.config.serverPort), 5);
        this.formPanel = new JPanel(new GridBagLayout());
        this.formPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Server"));
        // 1st row: host label + field
        PlayerInfo.addGridCell(this.formPanel, this.hostLabel, 0, 0, 1, 1,
                        GridBagConstraints.NONE, GridBagConstraints.WEST,
                        0.00d, 0.00d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.formPanel, this.hostField, 1, 0, 1, 1,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                        1.00d, 0.00d, 0, 0, 0, 0);
        // 2nd row: port label + field
        PlayerInfo.addGridCell(this.formPanel, this.portLabel, 0, 1, 1, 1,
                        GridBagConstraints.NONE, GridBagConstraints.WEST,
                        0.00d, 0.00d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.formPanel, this.portField, 1, 1, 1, 1,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                        1.00d, 0.00d, 0, 0, 0, 0);
        this.outerPanel = new JPanel(new GridBagLayout());
        // 1st row: form panel
        PlayerInfo.addGridCell(this.outerPanel, this.formPanel, 0, 0, 1, 1,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                        1.00d, 0.00d, 5, 5, 5, 5);
        // 2nd row: button panel
        PlayerInfo.addGridCell(this.outerPanel, this.buttonPanel, 0, 1, 1, 1,
                        GridBagConstraints.NONE, GridBagConstraints.CENTER,
                        0.00d, 0.00d, 5, 5, 5, 5);
        this.getContentPane().add(this.outerPanel);
        // pack runs before setLocation so the centering arithmetic uses the final size.
        this.pack();
        this.setLocation((owner.getLocation().x + (owner.getSize().width / 2) - (this.getSize().width / 2)),
                            (owner.getLocation().y + (owner.getSize().height / 2) - (this.getSize().height / 2)));
        // Set before setVisible because the modal setVisible call does not return until the dialog
        // closes.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setVisible(true);
    }

    /**
     *  Invoked when an action occurs.
     *  @param event The action event.
     **/
    @Override
    public final void actionPerformed(final ActionEvent event) {
        if (event.getSource().equals(this.okButton)) {
            this.config.serverHost = this.hostField.getText();
            try {
                // A port that does not parse, such as ' 8080' with a leading space, keeps the
                // previous port while the new host is still stored.
                this.config.serverPort =
                    Integer.parseInt(this.portField.getText());
            } catch (final NumberFormatException exc) {}
        }
        // Runs for both buttons, so Cancel closes the dialog without touching the settings.
        this.dispose();
    }
}
