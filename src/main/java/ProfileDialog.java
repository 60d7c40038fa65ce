/*
 * Lays out name fields, gender radio buttons and an alphabetical country list, all filled in from
 * settings.profile, then centres the dialog and shows it. Key listeners on both name fields filter
 * and capitalise what is typed. Ok checks both names again with isValidName, then maps the
 * selections back to a Gender and a country code. Country names and codes are translated in both
 * directions through CountryCodes.
 */
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Modal profile editor that shows itself from the constructor, so the constructor blocks until the
 * dialog is closed. Ok with valid names replaces settings.profile with a new PackedName.
 * Cancel or closing the window leaves it untouched.
 */
public final class ProfileDialog extends JDialog implements ActionListener, KeyListener {
	
	private JPanel		mainPanel;
	private JPanel		buttonPanel;
	private JPanel		namePanel;
	private JPanel		countryPanel;
	private JPanel		genderPanel;
	private JButton		okButton;
	private JButton		cancelButton;
	private JLabel		firstLabel;
	private JLabel		lastLabel;
	private JTextField	firstNameField;
	private JTextField	lastNameField;
	private JRadioButton thirdGenderButton;
	private JRadioButton maleButton;
	private JRadioButton femaleButton;
	private ButtonGroup	genderGroup;
	private JComboBox<?>		countryBox;
	private ClientSettings		settings;
	private Calendar	calendar;

	public ProfileDialog(Frame parent, ClientSettings settings) {
		super(parent, "Profile: " + settings.lastUser, true);
		
		this.settings = settings;
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		
		// fill all the components
		firstLabel = new JLabel("First:", SwingConstants.LEFT);
		lastLabel = new JLabel("Last:", SwingConstants.LEFT);
		firstNameField = new JTextField(8);
		firstNameField.setText(settings.profile.firstName);
		firstNameField.addKeyListener(this);
		lastNameField = new JTextField(8);
		lastNameField.setText(settings.profile.lastName);
		lastNameField.addKeyListener(this);
		namePanel = new JPanel(new GridBagLayout());
		namePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Name"));
		PlayerInfo.addGridCell(namePanel, firstLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
		PlayerInfo.addGridCell(namePanel, firstNameField, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 5, 10);
		PlayerInfo.addGridCell(namePanel, lastLabel, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
		PlayerInfo.addGridCell(namePanel, lastNameField, 3, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 5, 5);
		Object[] countries = CountryCodes.getCountryNames().toArray();
		// Sorting makes the list read alphabetically, whatever order CountryCodes returns the
		// names in.
		Arrays.sort(countries);
		countryBox = new JComboBox<Object>(countries);
		countryBox.setMaximumRowCount(5);
		// Selects the name that matches the stored code. A name that is not in the list leaves the
		// uneditable box on its first country.
		countryBox.setSelectedItem(CountryCodes.getCountryName(settings.profile.code));
		countryPanel = new JPanel();
		countryPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Country"));
		countryPanel.add(countryBox);
		genderGroup = new ButtonGroup();
		// Each radio button starts selected only when its Gender equals the stored category. Any
		// other category leaves all three unselected.
		maleButton = new JRadioButton(Gender.MALE.getLabel(), Gender.MALE.equals(settings.profile.category));
		femaleButton = new JRadioButton(Gender.FEMALE.getLabel(), Gender.FEMALE.equals(settings.profile.category));
		thirdGenderButton = new JRadioButton(Gender.UNKNOWN.getLabel(), Gender.UNKNOWN.equals(settings.profile.category));
		genderGroup.add(maleButton);
		genderGroup.add(femaleButton);
		genderGroup.add(thirdGenderButton);
		genderPanel = new JPanel(new GridLayout(1, 3, 5, 5));
		genderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Gender"));
		// The panel shows the unknown option first, whatever order the buttons joined the group
		// in.
		genderPanel.add(thirdGenderButton);
		genderPanel.add(maleButton);
		genderPanel.add(femaleButton);
		okButton = new JButton("Ok");
		cancelButton = new JButton("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		mainPanel = new JPanel(new GridBagLayout());
		PlayerInfo.addGridCell(mainPanel, namePanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 0, 5);
		PlayerInfo.addGridCell(mainPanel, genderPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		PlayerInfo.addGridCell(mainPanel, countryPanel, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		PlayerInfo.addGridCell(mainPanel, buttonPanel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0, 5, 5, 5, 5);
		setContentPane(mainPanel);
		pack();
		// Closing the window disposes it without touching settings, which gives the same result as
		// Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// center the dialog and show up on screen
		this.setLocation(parent.getLocation().x + parent.getSize().width / 2 -
				this.getSize().width / 2,
				parent.getLocation().y + parent.getSize().height / 2 -
				this.getSize().height / 2);
		// This call comes last because the dialog is modal: setVisible(true) blocks the
		// constructor until dispose() runs, so every component and listener must exist before it.
		setVisible(true);
	}
	
	/**
	 * Accepts null or empty text. Otherwise the first character must be upper case, and every
	 * character must be a letter or a space. "Ann Lee" passes and "ann" and "Ann2" fail. " Ann"
	 * also fails, because this check sees the text before it is trimmed.
	 */
	private static boolean isValidName(String name) {
		if (name == null || name.length() <= 0)
			return true;
		StringBuffer sb = new StringBuffer(name);
		if (! Character.isUpperCase(sb.charAt(0)))
			return false;
		for (int i = 0; i < sb.length(); i++)
			if (! Character.isLetter(sb.charAt(i)) && sb.charAt(i) != ' ')
				return false;
		return true;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(okButton)) {
			if (isValidName(firstNameField.getText()) && isValidName(lastNameField.getText())) {
				Gender category;
				// If no radio button is selected, which happens when the stored category was none
				// of the three shown, the profile falls back to Gender.COMPUTER.
				if (maleButton.isSelected())
					category = Gender.MALE;
				else if (femaleButton.isSelected())
					category = Gender.FEMALE;
				else if (thirdGenderButton.isSelected())
					category = Gender.UNKNOWN;
				else
					category = Gender.COMPUTER;
				// The selected country name is cast back to String and looked up to give the code
				// for the new profile.
				String code = CountryCodes.getCountryCode((String) countryBox.getSelectedItem());
				String fName = firstNameField.getText().trim();
				String lName = lastNameField.getText().trim();
				// A new PackedName replaces the old object instead of being edited in place, and
				// both names are trimmed first.
				settings.profile = new PackedName(fName, lName, code, category);
				// The dialog is disposed only on success. After the error message it stays open so
				// the names can be corrected.
				this.dispose();
			} else
				JOptionPane.showMessageDialog(this, "Your name must only contain A-Z and a-z.", "Error", JOptionPane.ERROR_MESSAGE);
		} else if (e.getSource().equals(cancelButton))
			this.dispose();
	}
	
	@Override
	public final void keyPressed(KeyEvent e) {
		 // Consumes every key press other than the seven editing and navigation keys listed.
		 if (e.getKeyCode() != KeyEvent.VK_DELETE && e.getKeyCode() != KeyEvent.VK_LEFT &&
				 e.getKeyCode() != KeyEvent.VK_RIGHT && e.getKeyCode() != KeyEvent.VK_HOME &&
				 e.getKeyCode() != KeyEvent.VK_END && e.getKeyCode() != KeyEvent.VK_SPACE &&
				 e.getKeyCode() != KeyEvent.VK_BACK_SPACE)
			 e.consume();
	}

	@Override
	public final void keyReleased(KeyEvent e) {}

	@Override
	public final void keyTyped(KeyEvent e) {
		// check only for letters
		if ((Character.getNumericValue('A') > Character.getNumericValue(e.getKeyChar()) || Character.getNumericValue(e.getKeyChar()) > Character.getNumericValue('z') )
				&& e.getKeyChar() != KeyEvent.VK_BACK_SPACE && e.getKeyChar() != KeyEvent.VK_SPACE)
			e.consume();
		// first letter should be uppercase
		if (e.getSource().equals(firstNameField)) {
			// A character typed with the caret at the start becomes the first one, so it is
			// upper-cased to meet isValidName's rule. Typing "a" into an empty field gives "A".
			if (firstNameField.getCaretPosition() == 0)
				e.setKeyChar(Character.toUpperCase(e.getKeyChar()));
		} else if (e.getSource().equals(lastNameField)) {
			if (lastNameField.getCaretPosition() == 0)
				e.setKeyChar(Character.toUpperCase(e.getKeyChar()));
		}
	}
}
