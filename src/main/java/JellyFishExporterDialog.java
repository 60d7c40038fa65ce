/*
 * Modal dialog that lists the entries of the internal directory accepted by MatchFileFilter, and
 * lets the user convert selected ones into the jellyfish directory or delete them. The constructor
 * makes sure both directories exist, fills the list from loadMatches, lays out and centers the
 * dialog, then shows it. Because the dialog is modal, the constructor returns only after the
 * dialog closes. actionPerformed dispatches on the event source: Convert runs each selected .match
 * file through GameLogConverter into a .mat file, Delete removes selected directories and reloads
 * the list, and Close disposes the dialog.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class JellyFishExporterDialog extends JDialog implements ActionListener {
    private JButton convertButton;
    private JButton deleteButton;
    private JButton closeButton;
    private JScrollPane matchScrollPane;
    private JList matchList;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    /**
     * Kept as the parent of the message dialogs raised by actionPerformed.
     */
    private Frame owner;

    public JellyFishExporterDialog(final Frame owner) {
        super(owner, "JellyFish Exporter", true);
        this.owner = owner;
        // create directories
        try {
            // Both directories are created up front so conversions can write into jellyfish/ and
            // listings can read internal/; a failure here is only printed and the dialog still
            // opens.
            Resource dir;
            dir = AppContext.getInstance().createChild("jellyfish");
            if (!dir.isDirectory()) {
                dir.toFile().mkdirs();
            }
            dir = AppContext.getInstance().createChild("internal");
            if (!dir.isDirectory()) {
                dir.toFile().mkdirs();
            }
        } catch (final IOException exc) {
            exc.printStackTrace();
        }
        // create buttons
        this.closeButton = new JButton("Close");
        this.closeButton.addActionListener(this);
        this.convertButton = new JButton("Convert");
        this.convertButton.addActionListener(this);
        this.deleteButton = new JButton("Delete");
        this.deleteButton.addActionListener(this);
        this.buttonPanel = new JPanel(new GridLayout(1, 3, 5, 0));
        this.buttonPanel.add(this.convertButton);
        this.buttonPanel.add(this.deleteButton);
        this.buttonPanel.add(this.closeButton);
        this.matchList = new JList();
        try {
            // The list holds only resource names; conversion and deletion rebuild each path by
            // prefixing internal/ or jellyfish/.
            final List matches = loadMatches();
            final String[] items = new String[matches.size()];
            for (int i = 0, limit = matches.size(); i < limit; ++i) {
                items[i] = ((Resource)matches.get(i)).getName();
            }
            this.matchList.setListData(items);
        } catch (final IOException exc) {
            exc.printStackTrace();
            // If resolving the internal directory throws, the dialog opens with an empty list
            // instead of failing.
            this.matchList.setListData(new Object[0]);
        }
        this.matchScrollPane = new JScrollPane(this.matchList,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.matchScrollPane.setPreferredSize(new Dimension(120, 150));
        this.matchScrollPane.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Matches"));
        // create main panel
        this.mainPanel = new JPanel(new GridBagLayout());
        PlayerInfo.addGridCell(this.mainPanel, this.matchScrollPane,
            0, 0, 1, 1,
            GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
            1.00d, 1.00d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.mainPanel, this.buttonPanel,
            0, 1, 3, 1,
            GridBagConstraints.NONE, GridBagConstraints.CENTER,
            0.00d, 0.00d, 5, 5, 5, 5);
        // show window
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.getContentPane().add(this.mainPanel);
        // pack must run before setLocation so getSize returns the laid-out size used for
        // centering: for an owner at x=100 that is 800 wide and a 200-wide dialog, x = 100 + 400 -
        // 100 = 400.
        this.pack();
        this.setLocation(
            (owner.getLocation().x + (owner.getSize().width / 2) - (this.getSize().width / 2)),
            (owner.getLocation().y + (owner.getSize().height / 2) - (this.getSize().height / 2)));
        // The dialog is modal, so this call blocks the constructor until the dialog is disposed.
        this.setVisible(true);
    }

    /**
     * Lists internal/ through MatchFileFilter and copies the array into a list; if the listing
     * throws, it returns the immutable Collections.EMPTY_LIST, so callers only read the result.
     */
    private static List loadMatches() throws IOException {
        final Resource internalDir =
            AppContext.getInstance().createChild("internal");
        final Resource[] matches;
        try {
            matches = internalDir.listFiltered(new MatchFileFilter());
        } catch (final IOException exc) {
            exc.printStackTrace();
            return Collections.EMPTY_LIST;
        }
        final List items = new ArrayList(matches.length);
        for (int i = 0; i < matches.length; ++i) {
            items.add(matches[i]);
        }
        return items;
    }

    private void deleteSelectedMatches() throws IOException {
        // The selections are the name strings given to setListData, which is why each is cast back
        // to String.
        final Object[] names = this.matchList.getSelectedValues();
        final Resource root = AppContext.getInstance();
        for (int i = 0; i < names.length; ++i) {
            final Resource match =
                root.createChild("internal/" + (String)names[i]);
            // Only selections that resolve to a directory are passed to File.delete; other entries
            // are left alone.
            if (match.isDirectory()) {
                match.toFile().delete();
            }
        }
        // The list is rebuilt from disk so it matches what the deletion left; setListData also
        // clears the selection.
        final List matches = loadMatches();
        final String[] items = new String[matches.size()];
        for (int i = 0, limit = matches.size(); i < limit; ++i) {
            items[i] = ((Resource)matches.get(i)).getName();
        }
        this.matchList.setListData(items);
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        if (event.getSource().equals(this.convertButton)) {
            try {
                final Object[] names = this.matchList.getSelectedValues();
                // With nothing selected, a warning is shown and no converter is created.
                if (names.length == 0) {
                    JOptionPane.showMessageDialog(this.owner, "Please select match(es) to convert.",
                        "Conversion error", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                final GameLogConverter converter = new GameLogConverter();
                for (int i = 0; i < names.length; ++i) {
                    final String name = (String)names[i];
                    // The base name is cut at the first dot, so 'game1.match' gives 'game1', which
                    // is read from internal/game1.match and written to jellyfish/game1.mat.
                    final String fileName =
                        name.substring(0, name.indexOf("."));
                    // convert .match into .mat
                    final Resource src =
                        AppContext.getInstance().createChild("internal/" + fileName + ".match");
                    final Resource dest =
                        AppContext.getInstance().createChild("jellyfish/" + fileName + ".mat");
                    // An IOException from any match ends the loop and shows the failure message;
                    // matches converted before it keep their output files.
                    converter.convert(src.openInputStream(), dest.openOutputStream());
                }
                // One selection gives 'Successfully converted 1 match.', and three give '... 3
                // matches.'.
                final String confirmMessage = "Successfully converted " + names.length +
                        ((names.length == 1) ? " match" : " matches") + '.';
                JOptionPane.showMessageDialog(this.owner, confirmMessage,
                    "Conversion", JOptionPane.INFORMATION_MESSAGE);
            } catch (final IOException exc) {
                exc.printStackTrace();
                JOptionPane.showMessageDialog(this.owner, "Conversion failed.",
                    "Conversion", JOptionPane.ERROR_MESSAGE);
            }
        } else if (event.getSource().equals(this.deleteButton)) {
            try {
                // Errors from deleting and from reloading the list both show the same 'Deletion
                // failed.' message.
                this.deleteSelectedMatches();
            } catch (final IOException exc) {
                exc.printStackTrace();
                JOptionPane.showMessageDialog(this.owner, "Deletion failed.",
                    "Deletion", JOptionPane.ERROR_MESSAGE);
            }
        } else if (event.getSource().equals(this.closeButton)) {
            this.dispose();
        }
    }
}
