/*
 * Builds a modal dialog that asks for a player name and a points value, with Ok and Cancel
 * buttons. The constructor only lays the dialog out and centres it. The caller shows it, and once
 * setVisible returns, reads confirmed, nameField and pointsBox directly. Both buttons only hide
 * the dialog, so the instance keeps its values after it closes.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class InviteDialog extends JDialog implements ActionListener {
	
	/**
	 * Stays 0 unless Ok is pressed, which sets it to 1. Nothing here resets it, so a reused dialog
	 * keeps reporting an earlier Ok.
	 */
	public int			confirmed = 0;
	private JLabel		pointsLabel;
	private JLabel		nameLabel;
	public JTextField	nameField;
	public JComboBox	pointsBox;
	private JPanel		contentPanel;
	private JPanel		fieldsPanel;
	private JPanel		buttonPanel;
	private JButton		okButton;
	private JButton		cancelButton;

	
	public InviteDialog(JFrame parent, String defaultName, String defaultPoints) {
		super(parent, "Auto Invite", true);
		
		pointsLabel = new JLabel("Points", SwingConstants.CENTER);
		nameLabel = new JLabel("Name", SwingConstants.CENTER);
		
		nameField = new JTextField(defaultName);
		// Selecting the default text lets the first keystroke replace it.
		nameField.selectAll();
		pointsBox = new JComboBox(new String[] {"resume", "1", "3", "5", "7", "9", "11", "unlimited"});
		// Editable, so the user may type a value that is not in the list. Because the box is
		// editable, setSelectedItem also shows defaultPoints when it is none of the eight entries.
		pointsBox.setEditable(true);
		pointsBox.setSelectedItem(defaultPoints);
		
		okButton = new JButton("Ok");
		cancelButton = new JButton("Cancel");
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		// create buttons
		buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// create the rest of the dialog
		fieldsPanel = new JPanel(new GridBagLayout());
		PlayerInfo.addGridCell(fieldsPanel, nameLabel, 0, 0, 1, 1, GridBagConstraints.NONE , GridBagConstraints.NORTHWEST, 0.0, 0.0, 3, 3, 3, 3);
		PlayerInfo.addGridCell(fieldsPanel, pointsLabel, 0, 1, 1, 1, GridBagConstraints.NONE , GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 3, 3, 3);
		PlayerInfo.addGridCell(fieldsPanel, nameField, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 3, 3, 3, 3);
		PlayerInfo.addGridCell(fieldsPanel, pointsBox, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 3, 3, 3);

		contentPanel = new JPanel(new GridBagLayout());
		PlayerInfo.addGridCell(contentPanel, fieldsPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 5, 5);
		PlayerInfo.addGridCell(contentPanel, buttonPanel, 0, 1, 1, 1, GridBagConstraints.NONE , GridBagConstraints.CENTER, 0.0, 0.0, 5, 5, 5, 5);

		getContentPane().add(contentPanel);
		
		pack();
		// Centres the dialog on its parent after pack(), which gives the dialog its real size. For
		// a parent at x 100 that is 800 wide and a dialog 200 wide, x = 100 + 400 - 100 = 400.
		setLocation(parent.getLocation().x + parent.getSize().width / 2 -
				this.getSize().width / 2,
				parent.getLocation().y + parent.getSize().height / 2 -
				this.getSize().height / 2);
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Cancel leaves confirmed as it was, and both paths hide the dialog rather than dispose
		// it.
		if (e.getSource().equals(okButton))
			confirmed = 1;
		setVisible(false);
	}

}
