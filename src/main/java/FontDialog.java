/*
 * Lets the user pick a font family and a point size for four text areas (chat, system, lounge and
 * table) and writes the choices into a shared ClientSettings object. The constructor builds every
 * control from the current settings, lays them out in a four-row grid, centers the modal dialog
 * over the parent and shows it. Because the dialog is modal, the constructor call returns only
 * after the dialog closes. Ok copies all eight selections into the settings; Cancel or the close
 * box only disposes, leaving the settings as they were.
 */
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

// Font setting dialog
public final class FontDialog extends JDialog implements ActionListener {
    /**
     * Held by reference and changed in place on Ok, so whoever passed it in sees the new values in
     * the same object.
     */
    private ClientSettings        settings;
    private JPanel                mainPanel, buttonPanel, fontsPanel;
    private JLabel                chatFontLabel, systemFontLabel, loungeFontLabel, tableFontLabel;
    private JLabel                chatSizeLabel, systemSizeLabel, loungeSizeLabel, tableSizeLabel;
    private JComboBox             chatFontBox, systemFontBox, loungeFontBox, tableFontBox;
    private JComboBox             chatSizeBox, systemSizeBox, loungeSizeBox, tableSizeBox;
    private JButton               okButton, cancelButton;

    // Initialize
    public FontDialog (Frame parent, ClientSettings settings) {
        // The third argument makes the dialog modal, blocking input to the parent while it is
        // open.
        super (parent, "Fonts", true);  //$NON-NLS-1$
        this.settings = settings;

        // Components
        this.chatFontLabel = new JLabel ("Chat Font:");  //$NON-NLS-1$
        this.systemFontLabel = new JLabel ("System Font:");  //$NON-NLS-1$
        this.loungeFontLabel = new JLabel ("Lounge Font:");  //$NON-NLS-1$
        this.tableFontLabel = new JLabel ("Table Font:");  //$NON-NLS-1$
        this.chatSizeLabel = new JLabel ("Size:");  //$NON-NLS-1$
        this.systemSizeLabel = new JLabel ("Size:");  //$NON-NLS-1$
        this.loungeSizeLabel = new JLabel ("Size:");  //$NON-NLS-1$
        this.tableSizeLabel = new JLabel ("Size:");  //$NON-NLS-1$
        // Family names are read once and shared by the four font boxes; each box is built with its
        // own list model, so their selections stay independent.
        String[] localFonts = GraphicsEnvironment.getLocalGraphicsEnvironment ().getAvailableFontFamilyNames ();
        // Sizes are kept as strings because Ok parses the selected item back to an int; a saved
        // size not listed here, such as 13, cannot be selected.
        String[] sizes = { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };  //$NON-NLS-1$
        this.chatFontBox = new JComboBox (localFonts);
        // On a non-editable box, selecting a value that is not in the list keeps the current
        // selection, which is the first item; a saved font not installed here therefore shows the
        // first family, and Ok would store that family.
        this.chatFontBox.setSelectedItem (this.settings.chatFont);
        this.chatFontBox.setEditable (false);
        // The popup shows three rows at a time and scrolls for the rest.
        this.chatFontBox.setMaximumRowCount (3);
        this.chatSizeBox = new JComboBox (sizes);
        // The saved size is turned into a string to match the list items, since setSelectedItem
        // compares with equals and an Integer never equals a String.
        this.chatSizeBox.setSelectedItem (String.valueOf (this.settings.chatFontSize));
        this.chatSizeBox.setEditable (false);
        this.chatSizeBox.setMaximumRowCount (3);
        this.systemFontBox = new JComboBox (localFonts);
        // The "System" row reads and writes the console font fields of the settings.
        this.systemFontBox.setSelectedItem (this.settings.consoleFont);
        this.systemFontBox.setEditable (false);
        this.systemFontBox.setMaximumRowCount (3);
        this.systemSizeBox = new JComboBox (sizes);
        this.systemSizeBox.setSelectedItem (String.valueOf (this.settings.consoleFontSize));
        this.systemSizeBox.setEditable (false);
        this.systemSizeBox.setMaximumRowCount (3);
        this.loungeFontBox = new JComboBox (localFonts);
        // The "Lounge" row reads and writes the list font fields.
        this.loungeFontBox.setSelectedItem (this.settings.listFont);
        this.loungeFontBox.setEditable (false);
        this.loungeFontBox.setMaximumRowCount (3);
        this.loungeSizeBox = new JComboBox (sizes);
        this.loungeSizeBox.setSelectedItem (String.valueOf (this.settings.listFontSize));
        this.loungeSizeBox.setEditable (false);
        this.loungeSizeBox.setMaximumRowCount (3);
        this.tableFontBox = new JComboBox (localFonts);
        // The "Table" row reads and writes the status font fields.
        this.tableFontBox.setSelectedItem (this.settings.statusFont);
        this.tableFontBox.setEditable (false);
        this.tableFontBox.setMaximumRowCount (3);
        // The table size list is narrower, 11 to 18 points, so a saved status size of 10 shows as
        // 11 and is stored as 11 on Ok.
        this.tableSizeBox = new JComboBox (new String[] { "11", "12", "14", "16", "18" });  //$NON-NLS-1$
        this.tableSizeBox.setSelectedItem (String.valueOf (this.settings.statusFontSize));
        this.tableSizeBox.setEditable (false);
        this.tableSizeBox.setMaximumRowCount (3);

        // Panel
        this.fontsPanel = new JPanel (new GridBagLayout ());
        // Titled etched border around the grid of labels and boxes, with one row per text area.
        this.fontsPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Fonts"));  //$NON-NLS-1$
        PlayerInfo.addGridCell (this.fontsPanel, this.chatFontLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        PlayerInfo.addGridCell (this.fontsPanel, this.chatFontBox, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        PlayerInfo.addGridCell (this.fontsPanel, this.chatSizeLabel, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        PlayerInfo.addGridCell (this.fontsPanel, this.chatSizeBox, 3, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        PlayerInfo.addGridCell (this.fontsPanel, this.systemFontLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        PlayerInfo.addGridCell (this.fontsPanel, this.systemFontBox, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        PlayerInfo.addGridCell (this.fontsPanel, this.systemSizeLabel, 2, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        PlayerInfo.addGridCell (this.fontsPanel, this.systemSizeBox, 3, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        PlayerInfo.addGridCell (this.fontsPanel, this.loungeFontLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        PlayerInfo.addGridCell (this.fontsPanel, this.loungeFontBox, 1, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        PlayerInfo.addGridCell (this.fontsPanel, this.loungeSizeLabel, 2, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        PlayerInfo.addGridCell (this.fontsPanel, this.loungeSizeBox, 3, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        PlayerInfo.addGridCell (this.fontsPanel, this.tableFontLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        PlayerInfo.addGridCell (this.fontsPanel, this.tableFontBox, 1, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        PlayerInfo.addGridCell (this.fontsPanel, this.tableSizeLabel, 2, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        PlayerInfo.addGridCell (this.fontsPanel, this.tableSizeBox, 3, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);

        // Buttons
        this.okButton = new JButton ("Ok");  //$NON-NLS-1$
        this.cancelButton = new JButton ("Cancel");  //$NON-NLS-1$
        this.okButton.addActionListener (this);
        this.cancelButton.addActionListener (this);
        // One row of two equal cells with a 5-pixel horizontal gap, so Ok and Cancel get the same
        // width.
        this.buttonPanel = new JPanel (new GridLayout (1, 2, 5, 0));
        this.buttonPanel.add (this.okButton);
        this.buttonPanel.add (this.cancelButton);

        // General layout
        this.mainPanel = new JPanel (new GridBagLayout ());
        PlayerInfo.addGridCell (this.mainPanel, this.fontsPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 5, 5);
        PlayerInfo.addGridCell (this.mainPanel, this.buttonPanel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0, 5, 5, 5, 5);
        this.getContentPane ().add (this.mainPanel);
        // pack has to run before the location is computed, because centering uses the packed size
        // of the dialog.
        this.pack ();
        // A parent at y 50 and 600 tall, with a dialog 200 tall, gives 50 + 300 - 100 = 250.
        this.setLocation (parent.getLocation ().x + (parent.getSize ().width / 2) - (this.getSize ().width / 2), parent.getLocation ().y + (parent.getSize ().height / 2) - (this.getSize ().height / 2));
        // Closing from the title bar disposes the dialog without touching the settings, the same
        // as Cancel.
        this.setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
        // Blocks here until actionPerformed disposes the dialog or the window is closed.
        this.setVisible (true);
    }

    // Button click management
    @Override
    public final void actionPerformed (ActionEvent e) {
        // Ok button is pressed
        if (e.getSource ().equals (this.okButton)) {
            // Fonts are assigned before sizes; if one size fails to parse, the fonts and any sizes
            // before it are already stored, and the sizes after it keep their old values.
            try {
                this.settings.consoleFont = (String) this.systemFontBox.getSelectedItem ();
                this.settings.chatFont = (String) this.chatFontBox.getSelectedItem ();
                this.settings.listFont = (String) this.loungeFontBox.getSelectedItem ();
                this.settings.statusFont = (String) this.tableFontBox.getSelectedItem ();
                this.settings.consoleFontSize = Integer.parseInt ((String) this.systemSizeBox.getSelectedItem ());
                this.settings.chatFontSize = Integer.parseInt ((String) this.chatSizeBox.getSelectedItem ());
                this.settings.listFontSize = Integer.parseInt ((String) this.loungeSizeBox.getSelectedItem ());
                this.settings.statusFontSize = Integer.parseInt ((String) this.tableSizeBox.getSelectedItem ());
            }
            catch (NumberFormatException ex) {}
        }
        // Runs for both buttons, so Cancel does nothing but close.
        this.dispose ();
    }
}
