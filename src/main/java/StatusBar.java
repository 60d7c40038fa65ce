/*
 * Builds a one-row status strip of four labels with lowered bevels, showing name, score, pip count
 * and status from left to right, all in 11-point SansSerif. setStatusField updates one label
 * chosen by an int code. The codes do not follow the visual order, so callers must use the codes
 * rather than positions.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public final class StatusBar extends JPanel {

  /**
   * Without private, this label can be reached from other classes in the package as well as
   * through setStatusField code 0.
   */
  JLabel pipLabel = new JLabel(" ", JLabel.LEFT);   // Pipcount
  private JLabel scoreLabel = new JLabel(" ", JLabel.LEFT);  // Score
  private JLabel nameLabel = new JLabel(" ", JLabel.LEFT);   // Name
  /**
   * Only the status label starts with text, "Off-Line"; the others start as a single space.
   */
  private JLabel statusLabel = new JLabel("Off-Line", JLabel.LEFT);


  public StatusBar() {
    super();

    // Minimum size equals preferred size, so GridBagLayout will not shrink the labels below 70 by
    // 21 or 50 by 21 px when space is tight.
    statusLabel.setMinimumSize(new Dimension(70, 21));
    statusLabel.setPreferredSize(new Dimension(70, 21));
 
    pipLabel.setMinimumSize(new Dimension(50, 21));
    pipLabel.setPreferredSize(new Dimension(50, 21));

    scoreLabel.setMinimumSize(new Dimension(50, 21));
    scoreLabel.setPreferredSize(new Dimension(50, 21));

    nameLabel.setMinimumSize(new Dimension(50, 21));
    nameLabel.setPreferredSize(new Dimension(50, 21));

    pipLabel.setBackground(Color.lightGray);
    scoreLabel.setBackground(Color.lightGray);
    nameLabel.setBackground(Color.lightGray);
    statusLabel.setBackground(Color.lightGray);
    pipLabel.setForeground(Color.black);
    scoreLabel.setForeground(Color.black);
    nameLabel.setForeground(Color.black);
    statusLabel.setForeground(Color.black);
    pipLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
    scoreLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
    nameLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
    statusLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
    pipLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    scoreLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    nameLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    statusLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    // Clicking a label does not take keyboard focus.
    pipLabel.setRequestFocusEnabled(false);
    scoreLabel.setRequestFocusEnabled(false);
    nameLabel.setRequestFocusEnabled(false);
    statusLabel.setRequestFocusEnabled(false);

    // Extra width is split by weight 0.6, 0.4 and 0.4 among name, score and pip, and the status
    // label gets none. For example, 140 px of extra width gives 60, 40 and 40.
    setLayout(new GridBagLayout());
    // statusLabel uses NONE fill, so it keeps its 70 px width while the name, score and pip labels
    // stretch.
    PlayerInfo.addGridCell(this,nameLabel,   0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.6, 0.0, 0, 0, 0, 0);
    PlayerInfo.addGridCell(this,scoreLabel,  1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.4, 0.0, 0, 1, 0, 0);
    PlayerInfo.addGridCell(this,pipLabel,    2, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.4, 0.0, 0, 1, 0, 0);
    PlayerInfo.addGridCell(this,statusLabel, 3, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 1, 0, 0);
  }


  /**
   * Code 0 sets pip, 1 sets status, 2 sets name and icon, and 3 sets score; any other code changes
   * nothing. Only code 2 uses the icon, and passing null removes the name label's icon.
   */
  public final void setStatusField (int field, String text, Icon icon) {
    switch (field) {
      case 0:
        pipLabel.setText(text);
        break;
      case 1:
        statusLabel.setText(text);
        break;
      case 2:
        nameLabel.setText(text);
        nameLabel.setIcon(icon);
        break;
      case 3:
        scoreLabel.setText(text);
        break;
    }
  }
}
