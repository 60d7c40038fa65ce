/*
 * Modal editor for a set of toolbar buttons, each holding an icon and a command text. The
 * constructor copies the given buttons into buttonList and a toolbar and builds the editor and
 * control rows. It then shows the dialog, so it returns only once the dialog is hidden; the caller
 * reads result and buttonList afterwards. A single actionPerformed handles every control, using
 * the disabled state of a toolbar button to mark the one being edited. The icon choices come from
 * loadImageIcons.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public final class ProgrammableButtonDialog extends JDialog implements ActionListener // Programmable buttons dialog
{
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JToolBar toolBar;
    private JPanel editorPanel;
    private JButton okButton;
    private JButton addButton;
    private JButton removeButton;
    private JButton updateButton;
    private JButton cancelButton;
    private JButton playerTagButton;
    private JButton inviterTagButton;
    private JButton friendTagButton;
    private JButton opponentTagButton;
    private JButton villainTagButton;
    private JTextField textField;
    private JComboBox iconComboBox;
    /**
     * Raw list of JButton objects in toolbar order, read by the caller after the dialog closes.
     */
    public List buttonList;
    /**
     * 1 after Ok and 0 after Cancel; closing the dialog any other way leaves the initial 0.
     */
    public int result = 0;

    /**
     * buttons must hold only JButton instances; they are read, not changed, and each copy gets
     * this dialog as listener so a click selects it for editing.
     */
    public ProgrammableButtonDialog(Frame owner, List buttons) 
    {
        super(owner, "Programmable Buttons", true);

	// Clone the given button collection
	// and add the clones to the new toolbar
        buttonList = new ArrayList();
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
									    // Each copy takes the icon, command and tooltip; other
									    // properties of the source button, including its
									    // listeners, are not carried over.
									    for (int i = 0; i < buttons.size(); i++)
									    {
										JButton buttonClone = new JButton(((JButton) buttons.get(i)).getIcon());
										buttonClone.setMargin(new Insets(1, 1, 1, 1));
										buttonClone.setActionCommand(((JButton) buttons.get(i)).getActionCommand());
										buttonClone.setToolTipText(((JButton) buttons.get(i)).getToolTipText());
										buttonClone.addActionListener(this);
										buttonClone.setRequestFocusEnabled(false);
										buttonList.add(buttonClone);
										toolBar.add(buttonClone);
									    }

	// Create GUI components
        textField = new JTextField();
        
	// With an empty list the combo box has no items.
	List icons = loadImageIcons();
        iconComboBox = new JComboBox(icons.toArray());
	iconComboBox.setEditable(false);
	// Keeps the preferred width but matches the text field's height so the editor row lines up.
	iconComboBox.setPreferredSize(new Dimension(iconComboBox.getPreferredSize().width, textField.getPreferredSize().height));
	iconComboBox.setMaximumRowCount(5);
        okButton = new JButton("Ok");
        cancelButton = new JButton("Cancel");
        addButton = new JButton("Add");
        removeButton = new JButton("Remove");
        updateButton = new JButton("Update");
        // These stay disabled until a toolbar button is clicked, since both act on the selected
        // button.
        removeButton.setEnabled(false);
        updateButton.setEnabled(false);
	playerTagButton = new JButton(IconLoader.getIcon(10));
	playerTagButton.setMargin(new Insets(1, 1, 1, 1));
	playerTagButton.setToolTipText("Insert tag to use the selected person in the player's table when using the button");
	playerTagButton.addActionListener(this);
	playerTagButton.setRequestFocusEnabled(false);
	inviterTagButton = new JButton(IconLoader.getIcon(28));
	inviterTagButton.setMargin(new Insets(1, 1, 1, 1));
	inviterTagButton.setToolTipText("Insert tag to use the selected person in the inviter's table when using the button");
	inviterTagButton.addActionListener(this);
	inviterTagButton.setRequestFocusEnabled(false);
	villainTagButton = new JButton(IconLoader.getIcon(41));
	villainTagButton.setMargin(new Insets(1, 1, 1, 1));
	villainTagButton.setToolTipText("Insert tag to use the selected person in the villain's table when using the button");
	villainTagButton.addActionListener(this);
	villainTagButton.setRequestFocusEnabled(false);
	friendTagButton = new JButton(IconLoader.getIcon(40));
	friendTagButton.setMargin(new Insets(1, 1, 1, 1));
	friendTagButton.setToolTipText("Insert tag to use the selected person in the friend's table when using the button");
	friendTagButton.addActionListener(this);
	friendTagButton.setRequestFocusEnabled(false);
	opponentTagButton = new JButton(IconLoader.getIcon(48));
	opponentTagButton.setMargin(new Insets(1, 1, 1, 1));
	opponentTagButton.setToolTipText("Insert tag to use your last opponent when using the button");
	opponentTagButton.addActionListener(this);
	opponentTagButton.setRequestFocusEnabled(false);

	// Register ActionListeners for the buttons
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        updateButton.addActionListener(this);

	// Compose the button panel
        buttonPanel = new JPanel(new GridLayout(1, 5, 5, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(addButton);
        buttonPanel.add(updateButton);
        buttonPanel.add(removeButton);

	// Compose the editor panel
	editorPanel = new JPanel(new GridBagLayout());

	// GridBagLayout parameters
	int x = 0, y = 0, w = 1, h = 1, fill = GridBagConstraints.NONE, anchor = GridBagConstraints.WEST;
	// These values are adjusted before each addGridCell call; only the text field gets horizontal
	// fill and weight 1, so it absorbs extra width.
	double wx = 0, wy = 0;
	int tMarg = 0, lMarg = 0, bMarg = 0, rMarg = 0;

	PlayerInfo.addGridCell(editorPanel, iconComboBox, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);
	x++; fill = GridBagConstraints.HORIZONTAL; wx = 1.0;
	PlayerInfo.addGridCell(editorPanel, textField, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);
	x++; fill = GridBagConstraints.NONE; wx = 0.0;
	PlayerInfo.addGridCell(editorPanel, playerTagButton, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);
	x++; fill = GridBagConstraints.NONE; wx = 0.0;
	PlayerInfo.addGridCell(editorPanel, inviterTagButton, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);
	x++; fill = GridBagConstraints.NONE; wx = 0.0;
	PlayerInfo.addGridCell(editorPanel, friendTagButton, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);
	x++; fill = GridBagConstraints.NONE; wx = 0.0;
	PlayerInfo.addGridCell(editorPanel, villainTagButton, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);
	x++; fill = GridBagConstraints.NONE; wx = 0.0;
	PlayerInfo.addGridCell(editorPanel, opponentTagButton, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);

	// Compose the overall panel
	x = 0; y = 0; fill = GridBagConstraints.NONE; anchor = GridBagConstraints.WEST;
	wx = 0; wy = 0;
	mainPanel = new JPanel( new GridBagLayout() );

	fill = GridBagConstraints.HORIZONTAL; wx = 1.0;
	PlayerInfo.addGridCell(mainPanel, toolBar, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);
	y++;
	PlayerInfo.addGridCell(mainPanel, editorPanel, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);
	// The control row is centred, not stretched, with margins of 5 on every side.
	y++; fill = GridBagConstraints.NONE; wx = 0.0; anchor = GridBagConstraints.CENTER; tMarg = lMarg = bMarg = rMarg = 5;
	PlayerInfo.addGridCell(mainPanel, buttonPanel, x, y, w, h, fill, anchor, wx, wy, tMarg, lMarg, bMarg, rMarg);
        
        this.getContentPane().add(mainPanel);
        this.pack();
        // Centres the dialog over its owner: an owner at x 100 that is 800 wide, with a 300-wide
        // dialog, gives x = 100 + 400 - 150 = 350.
        this.setLocation(owner.getLocation().x + owner.getSize().width / 2 - this.getSize().width / 2, owner.getLocation().y + owner.getSize().height / 2 - this.getSize().height / 2);
        // On a modal dialog this call blocks until the dialog is hidden.
        this.setVisible(true);
    }

    @Override
    public final void actionPerformed(ActionEvent event) 
    {
        // Applies the text and the combo's icon to every disabled toolbar button, which is the one
        // chosen in the selection branch below. It then clears the text and disables Update and
        // Remove.
        if (event.getSource().equals(updateButton)) // Update the selected button
        {
            for (int i = 0; i < buttonList.size(); i++) 
	    {
                if (((JButton) buttonList.get(i)).isEnabled() == false) 
		{
		    // A fresh button built around the new icon supplies the selected and disabled icons,
		    // so none of them is left over from the old icon.
		    JButton dummyButton = new JButton((ImageIcon) iconComboBox.getSelectedItem());
                    ((JButton) buttonList.get(i)).setActionCommand(textField.getText());
                    ((JButton) buttonList.get(i)).setToolTipText(textField.getText());
		    ((JButton) buttonList.get(i)).setIcon(dummyButton.getIcon());
		    ((JButton) buttonList.get(i)).setSelectedIcon(dummyButton.getSelectedIcon());
		    ((JButton) buttonList.get(i)).setDisabledSelectedIcon(dummyButton.getDisabledSelectedIcon());
		    ((JButton) buttonList.get(i)).setDisabledIcon(dummyButton.getDisabledIcon());
                    ((JButton) buttonList.get(i)).setEnabled(true);
                    textField.setText("");
                    updateButton.setEnabled(false);
                    removeButton.setEnabled(false);
                }
            }
        }
	else if (event.getSource().equals(okButton)) 
	{
            // Detaches this dialog from each button and re-enables it, so the returned buttons no
            // longer report here and none stays marked as selected.
            for (int i = 0; i < buttonList.size(); i++) 
	    {
                ((JButton) buttonList.get(i)).removeActionListener(this);
                ((JButton) buttonList.get(i)).setEnabled(true);
            }
            result = 1;
            setVisible(false);
        }
	else if (event.getSource().equals(cancelButton)) 
	{
            // Same cleanup as Ok; the two branches differ only in the value written to result.
            for (int i = 0; i < buttonList.size(); i++) 
	    {
                ((JButton) buttonList.get(i)).removeActionListener(this);
                ((JButton) buttonList.get(i)).setEnabled(true);
            }
            result = 0;
            setVisible(false);
        }
	else if (event.getSource().equals(addButton)) // Add a button
	{
	    // Appends a button carrying the combo icon, with the text as both command and tooltip; it
	    // gets this dialog as listener so it can be selected later.
	    JButton newButton = new JButton((ImageIcon) iconComboBox.getSelectedItem());
	    newButton.setMargin(new Insets(1, 1, 1, 1));
	    newButton.setFocusPainted(false);
	    newButton.setActionCommand(textField.getText());
	    newButton.setToolTipText(textField.getText());
	    newButton.addActionListener(this);
	    textField.setText("");
	    buttonList.add(newButton);
	    toolBar.add(newButton);
	    toolBar.validate();
	    // Resizes the dialog to fit the wider toolbar.
	    pack();
        }
	else if (event.getSource().equals(removeButton)) // Remove selected button
	{
            // Drops each disabled button from both the toolbar and buttonList; revalidating and
            // repainting make the toolbar lay out again without it.
            for (int i = 0; i < buttonList.size(); i++) 
	    {
                if (((JButton) buttonList.get(i)).isEnabled() == false) 
		{
                    toolBar.remove((JButton) buttonList.get(i));
                    buttonList.remove(i);
                }
                toolBar.validate();
                toolBar.repaint();
                removeButton.setEnabled(false);
                updateButton.setEnabled(false);
            }
        }
	else if (event.getSource().equals(playerTagButton)) // Insert "Player" tag
	{
	    // Splits the text at the caret and inserts the tag there: with "hi there" and the caret at
	    // 3 the result is "hi %Playerthere". The other tag branches do the same with their own
	    // word.
	    textField.setText(textField.getText().substring(0, textField.getCaretPosition()) + "%Player" + textField.getText().substring(textField.getCaretPosition()));
	}
	else if (event.getSource().equals(friendTagButton)) // Insert "Friend" tag
	{
	    textField.setText(textField.getText().substring(0, textField.getCaretPosition()) + "%Friend" + textField.getText().substring(textField.getCaretPosition()));
	}
	else if (event.getSource().equals(villainTagButton)) // Insert "Villain" tag
	{
	    textField.setText(textField.getText().substring(0, textField.getCaretPosition()) + "%Villain" + textField.getText().substring(textField.getCaretPosition()));
	}
	else if (event.getSource().equals(inviterTagButton)) // Insert "Inviter" tag
	{
	    textField.setText(textField.getText().substring(0, textField.getCaretPosition()) + "%Inviter" + textField.getText().substring(textField.getCaretPosition()));
	}
	else if (event.getSource().equals(opponentTagButton)) // Insert "Opponent" tag
	{
	    textField.setText(textField.getText().substring(0, textField.getCaretPosition()) + "%Opponent" + textField.getText().substring(textField.getCaretPosition()));
	}
	else // Change the selected button
	{
            // Any other source is a toolbar button: the clicked one is disabled to mark it as
            // selected and all others are enabled, so at most one is disabled afterwards.
            for (int i = 0; i < buttonList.size(); i++) 
	    {
                if (event.getSource().equals(buttonList.get(i))) 
		{
                    ((JButton) buttonList.get(i)).setEnabled(false);
                    // Loads the button's command into the text field for editing.
                    textField.setText(((JButton) buttonList.get(i)).getActionCommand());
		    removeButton.setEnabled(true);
                    updateButton.setEnabled(true);
		    // Select the corresponding icon in the combo box
		    for (int j = 0; j < iconComboBox.getModel().getSize(); j++)
		    {
			// Matches on the description set in loadImageIcons so the combo shows the button's
			// icon; the button's icon must be an ImageIcon for this cast.
			if ( ((ImageIcon)iconComboBox.getItemAt(j)).getDescription().equals( ((ImageIcon)((JButton) buttonList.get(i)).getIcon()).getDescription() ) )
			    iconComboBox.setSelectedIndex(j);
		    }
                } 
		else 
		{
                    ((JButton) buttonList.get(i)).setEnabled(true);
                }
            }
        }
    }

    /**
     * Builds an ImageIcon from each child of the images resource, in listed order, keeping only 16
     * by 16 icons described as images/ plus the file name. An IOException yields the immutable
     * empty list rather than failing the dialog.
     */
    private static final List loadImageIcons()
    {
        try
	{
	    Resource[] files = AppContext.getInstance().getChildByName("images").listChildren();
	    List icons = new ArrayList(files.length);
	    for (int i = 0, l = files.length; i < l; ++i)
	    {
		ImageIcon icon = new ImageIcon(files[i].toUrl());
		
		// Allow only 16x16 icons
		if (icon.getIconHeight() == 16 && icon.getIconWidth() == 16) 
		{
		    icon.setDescription("images/" + files[i].getName());
		    icons.add(icon);
		}
	    }
	    return icons;
	}
	catch (IOException e)
	{
	    return Collections.EMPTY_LIST;
	}
    }
    
} // end of ProgrammableButtonDialog
