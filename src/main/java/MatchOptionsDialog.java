/*
 * Modal dialog for the two game-logging options: the checkboxes start from the ClientSettings
 * fields, OK copies their states back, and Cancel or closing the window discards them. The
 * constructor packs, centres and shows the modal dialog itself, so it returns only after the
 * dialog is closed, and callers can read the settings right after constructing it.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class MatchOptionsDialog
extends JDialog
implements ActionListener
{
  private ClientSettings preferences;
  private JPanel rootPanel;
  private JPanel buttonPanel;

  private JPanel matchPanel;
  private JButton okButton;
  private JButton cancelButton;

  private JLabel matchLabel;

  private JCheckBox playingBox;
  private JCheckBox watchingBox;

  public MatchOptionsDialog(JFrame parent, ClientSettings pref)
  {
    super(parent, "Matches", true);

    preferences = pref;

    // The Playing box is backed by logWhilePlaying and the Watching box by logWhileWatching; these
    // fields are what get saved.
    playingBox = new JCheckBox("Playing", preferences.logWhilePlaying);
    watchingBox = new JCheckBox("Watching", preferences.logWhileWatching);
    okButton = new JButton("Ok");
    cancelButton = new JButton("Cancel");
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    // Clicking either button does not move focus to it.
    okButton.setRequestFocusEnabled(false);
    cancelButton.setRequestFocusEnabled(false);
    buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    matchLabel = new JLabel("Log games while");
    matchPanel = new JPanel(new GridBagLayout());
    matchPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Match"));
    PlayerInfo.addGridCell(matchPanel, matchLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0D, 0.0D, 0, 0, 0, 0);
    PlayerInfo.addGridCell(matchPanel, playingBox, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0D, 0.0D, 0, 0, 0, 0);
    PlayerInfo.addGridCell(matchPanel, watchingBox, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0D, 0.0D, 0, 0, 0, 0);

    rootPanel = new JPanel(new GridBagLayout());
    PlayerInfo.addGridCell(rootPanel, matchPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0D, 0.0D, 5, 5, 5, 5);
    PlayerInfo.addGridCell(rootPanel, buttonPanel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0D, 0.0D, 5, 5, 5, 5);

    getContentPane().add(rootPanel);
    // pack must run before the centring below, because the centring needs the dialog's final size.
    pack();

    // Centres the dialog on the parent: with the parent at (100, 100) sized 800x600 and the dialog
    // sized 200x150, the dialog lands at (400, 325).
    setLocation(parent.getLocation().x + (parent.getSize().width / 2) - (getSize().width / 2),
                parent.getLocation().y + (parent.getSize().height / 2) - (getSize().height / 2));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setVisible(true);
  }

  public final void actionPerformed(ActionEvent e)
  {
    // Only OK writes back; both buttons reach dispose, which also lets the blocking setVisible
    // call in the constructor return.
    if (e.getSource().equals(okButton))
    {
      preferences.logWhilePlaying = playingBox.isSelected();
      preferences.logWhileWatching = watchingBox.isSelected();
    }

    dispose();
  }
}
