/*
 * Builds a modal dialog that lets each of thirteen board elements, from odd and even points to the
 * text on the board, use either a colour or a texture image, and writes the choices into a shared
 * ClientSettings object. The constructor copies the current colours, texture paths and
 * colour-or-texture flags from the settings into private working fields and radio pairs. It then
 * lays the rows out in a grid and shows the dialog, which blocks until it closes because it is
 * modal. Each "..." button reaches actionPerformed, which opens a colour chooser or a file chooser
 * depending on which radio of that row is selected at that moment, and stores the result only in
 * the working fields. Ok copies every working field and every texture-radio state into the
 * settings before disposing; Cancel or closing the window disposes and leaves the settings
 * untouched.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

// Board Colours Dialog
public final class BoardColourDialog extends JDialog implements ActionListener
{
  /**
   * Spacing shared by every row: a 1-pixel margin on all sides keeps the "..." buttons small,
   * labelInsets leaves 5 pixels to the right of each label before its Color radio, and panelInsets
   * puts 5 pixels around both the colours panel and the Ok/Cancel panel.
   */
  private static final Insets buttonMargin = new Insets(1, 1, 1, 1),
                             labelInsets = new Insets(0, 0, 0, 5),
                             panelInsets = new Insets(5, 5, 5, 5);
  /**
   * The row labels are static, so they are created once when the class loads and every instance of
   * the dialog adds these same objects to its own panel.
   */
  private static final JLabel oddPointsLabel = new JLabel("Odd Points");
  private static final JLabel evenPointsLabel = new JLabel("Even Points");
  private static final JLabel backgroundLabel = new JLabel("Background");
  private static final JLabel playerOneLabel = new JLabel("Player (1)");
  private static final JLabel playerTwoLabel = new JLabel("Player (2)");
  private static final JLabel opponentOneLabel = new JLabel("Opponent (1)");
  private static final JLabel opponentTwoLabel = new JLabel("Opponent (2)");
  private static final JLabel ditchLabel = new JLabel("Ditch");
  private static final JLabel borderLabel = new JLabel("Border");
  private static final JLabel cubeOneLabel = new JLabel("Cube (1)");
  private static final JLabel cubeTwoLabel = new JLabel("Cube (2)");
  private static final JLabel pointNumbersLabel = new JLabel("Point Numbers");
  private static final JLabel textOnBoardLabel = new JLabel("Text on Board");
  /**
   * The caller's settings object, kept by reference; the Ok branch of actionPerformed assigns its
   * fields directly, so the caller sees the new values once the constructor returns after the
   * dialog closes.
   */
  private ClientSettings boardSettings;
  /**
   * One Color/Texture pair per board element. Only the Texture radio's state is saved: Ok stores
   * isSelected() of each Texture radio into a boolean field of the settings.
   */
  private JRadioButton oddPointsColorRadio, evenPointsColorRadio,
                       backgroundColorRadio, playerOneColorRadio,
                       playerTwoColorRadio, opponentOneColorRadio,
                       opponentTwoColorRadio, ditchColorRadio,
                       borderColorRadio, cubeOneColorRadio, cubeTwoColorRadio,
                       pointNumbersColorRadio, textOnBoardColorRadio,
                       oddPointsTextureRadio, evenPointsTextureRadio,
                       backgroundTextureRadio, playerOneTextureRadio,
                       playerTwoTextureRadio, opponentOneTextureRadio,
                       opponentTwoTextureRadio, ditchTextureRadio,
                       borderTextureRadio, cubeOneTextureRadio,
                       cubeTwoTextureRadio, pointNumbersTextureRadio,
                       textOnBoardTextureRadio;
  /**
   * The thirteen "..." picker buttons plus Ok and Cancel all use this dialog as their
   * ActionListener, and actionPerformed tells them apart by comparing the event source with each
   * field.
   */
  private JButton oddPointsButton, evenPointsButton, backgroundButton,
                  playerOneButton, playerTwoButton, opponentOneButton,
                  opponentTwoButton, ditchButton, borderButton, cubeOneButton,
                  cubeTwoButton, pointNumbersButton, textOnBoardButton,
                  okButton, cancelButton;
  /**
   * Working colours, copied from the settings in the constructor and changed only when a colour
   * chooser returns a value; they reach the settings only through Ok.
   */
  private Color oddPointsColor, evenPointsColor, backgroundColor,
                playerOneColor, playerTwoColor, opponentOneColor,
                opponentTwoColor, ditchColor, borderColor, cubeOneColor,
                cubeTwoColor, pointNumbersColor, textOnBoardColor;
  /**
   * Working texture paths, copied from the settings in the constructor; after a file is picked
   * each holds that file's absolute path.
   */
  private String oddPointsTexture, evenPointsTexture, backgroundTexture,
                 playerOneTexture, playerTwoTexture, opponentOneTexture,
                 opponentTwoTexture, ditchTexture, borderTexture,
                 cubeOneTexture, cubeTwoTexture, pointNumbersTexture,
                 textOnBoardTexture;
  /**
   * One chooser serves every row, so the folder the user browses to for one element is where the
   * next texture pick starts, because a JFileChooser keeps its current directory between dialogs.
   */
  private JFileChooser fileChooser;
  /**
   * Kept so the colour and file choosers open over the owner window, and used to centre this
   * dialog on it.
   */
  private Frame ownerFrame;

  // Constructor
  public BoardColourDialog(Frame ownerFrame, ClientSettings boardSettings)
  {
    // Construct dialog
    super(ownerFrame, "Board Colours/Textures", true);

    // Save owner frame
    this.ownerFrame = ownerFrame;

    // Save board settings
    this.boardSettings = boardSettings;

    // Construct file chooser
    try
    {
      // Looks for a "textures" entry under the application context; an IOException from this
      // lookup or from toFile falls through to the catch below, which uses a chooser with its
      // default directory.
      Resource texturesResource =
        AppContext.getInstance().getChildByName("textures");

      // Start browsing in the textures folder only when the entry is a directory; otherwise the
      // chooser opens in its default directory.
      if (texturesResource.isDirectory())
        fileChooser = new JFileChooser(texturesResource.toFile().getPath());
      else fileChooser = new JFileChooser();
    }

    catch (IOException e) { fileChooser = new JFileChooser(); }

    // Construct buttons
    okButton = new JButton("Ok");
    cancelButton = new JButton("Cancel");
    // A false settings flag selects the Color radio of the row and a true one selects the Texture
    // radio; for example showTimestamps true leaves oddPointsColorRadio off and
    // oddPointsTextureRadio on. Ok writes the same flags back from the Texture radios, so the
    // choice round-trips through the settings.
    oddPointsColorRadio = new JRadioButton("Color", !boardSettings.showTimestamps);
    evenPointsColorRadio = new JRadioButton("Color", !boardSettings.showIdle);
    backgroundColorRadio = new JRadioButton("Color", !boardSettings.showRating);
    playerOneColorRadio = new JRadioButton("Color", !boardSettings.showExperience);
    playerTwoColorRadio = new JRadioButton("Color", !boardSettings.showHost);
    opponentOneColorRadio = new JRadioButton("Color", !boardSettings.showClient);
    opponentTwoColorRadio = new JRadioButton("Color", !boardSettings.showOpponent);
    ditchColorRadio = new JRadioButton("Color", !boardSettings.showCountry);
    borderColorRadio = new JRadioButton("Color", !boardSettings.showEmail);
    cubeOneColorRadio = new JRadioButton("Color", !boardSettings.showStatus);
    cubeTwoColorRadio = new JRadioButton("Color", !boardSettings.showGender);
    pointNumbersColorRadio = new JRadioButton("Color", !boardSettings.showName);
    textOnBoardColorRadio = new JRadioButton("Color", !boardSettings.fullScreen);
    // Each Texture radio gets the opposite initial state of its Color radio, so exactly one of
    // each pair starts selected.
    oddPointsTextureRadio = new JRadioButton("Texture", boardSettings.showTimestamps);
    evenPointsTextureRadio = new JRadioButton("Texture", boardSettings.showIdle);
    backgroundTextureRadio = new JRadioButton("Texture", boardSettings.showRating);
    playerOneTextureRadio = new JRadioButton("Texture", boardSettings.showExperience);
    playerTwoTextureRadio = new JRadioButton("Texture", boardSettings.showHost);
    opponentOneTextureRadio = new JRadioButton("Texture", boardSettings.showClient);
    opponentTwoTextureRadio = new JRadioButton("Texture", boardSettings.showOpponent);
    ditchTextureRadio = new JRadioButton("Texture", boardSettings.showCountry);
    borderTextureRadio = new JRadioButton("Texture", boardSettings.showEmail);
    cubeOneTextureRadio = new JRadioButton("Texture", boardSettings.showStatus);
    cubeTwoTextureRadio = new JRadioButton("Texture", boardSettings.showGender);
    pointNumbersTextureRadio = new JRadioButton("Texture", boardSettings.showName);
    textOnBoardTextureRadio = new JRadioButton("Texture", boardSettings.fullScreen);

    // Construct button groups
    ButtonGroup oddPointsButtonGroup = new ButtonGroup();
    ButtonGroup evenPointsButtonGroup = new ButtonGroup();
    ButtonGroup backgroundButtonGroup = new ButtonGroup();
    ButtonGroup playerOneButtonGroup = new ButtonGroup();
    ButtonGroup playerTwoButtonGroup = new ButtonGroup();
    ButtonGroup opponentOneButtonGroup = new ButtonGroup();
    ButtonGroup opponentTwoButtonGroup = new ButtonGroup();
    ButtonGroup ditchButtonGroup = new ButtonGroup();
    ButtonGroup borderButtonGroup = new ButtonGroup();
    ButtonGroup cubeOneButtonGroup = new ButtonGroup();
    ButtonGroup cubeTwoButtonGroup = new ButtonGroup();
    ButtonGroup pointNumbersButtonGroup = new ButtonGroup();
    ButtonGroup textOnBoardButtonGroup = new ButtonGroup();

    // Add buttons to respective radio groups
    oddPointsButtonGroup.add(oddPointsColorRadio);
    // Grouping makes each pair mutually exclusive. Without it both could be on, and the picker
    // would always open the colour chooser because actionPerformed tests the Color radio first;
    // with both off it would always open the file chooser.
    oddPointsButtonGroup.add(oddPointsTextureRadio);
    evenPointsButtonGroup.add(evenPointsColorRadio);
    evenPointsButtonGroup.add(evenPointsTextureRadio);
    backgroundButtonGroup.add(backgroundColorRadio);
    backgroundButtonGroup.add(backgroundTextureRadio);
    evenPointsButtonGroup.add(evenPointsColorRadio);
    evenPointsButtonGroup.add(evenPointsTextureRadio);
    playerOneButtonGroup.add(playerOneColorRadio);
    playerOneButtonGroup.add(playerOneTextureRadio);
    playerTwoButtonGroup.add(playerTwoColorRadio);
    playerTwoButtonGroup.add(playerTwoTextureRadio);
    opponentOneButtonGroup.add(opponentOneColorRadio);
    opponentOneButtonGroup.add(opponentOneTextureRadio);
    opponentTwoButtonGroup.add(opponentTwoColorRadio);
    opponentTwoButtonGroup.add(opponentTwoTextureRadio);
    ditchButtonGroup.add(ditchColorRadio);
    ditchButtonGroup.add(ditchTextureRadio);
    borderButtonGroup.add(borderColorRadio);
    borderButtonGroup.add(borderTextureRadio);
    cubeOneButtonGroup.add(cubeOneColorRadio);
    cubeOneButtonGroup.add(cubeOneTextureRadio);
    cubeTwoButtonGroup.add(cubeTwoColorRadio);
    cubeTwoButtonGroup.add(cubeTwoTextureRadio);
    pointNumbersButtonGroup.add(pointNumbersColorRadio);
    pointNumbersButtonGroup.add(pointNumbersTextureRadio);
    textOnBoardButtonGroup.add(textOnBoardColorRadio);
    textOnBoardButtonGroup.add(textOnBoardTextureRadio);

    // Construct buttons
    oddPointsButton = new JButton("...");
    // The small margin keeps each "..." button narrow enough to sit in the fourth grid column
    // beside the two radios.
    oddPointsButton.setMargin(buttonMargin);
    evenPointsButton = new JButton("...");
    evenPointsButton.setMargin(buttonMargin);
    backgroundButton = new JButton("...");
    backgroundButton.setMargin(buttonMargin);
    playerOneButton = new JButton("...");
    playerOneButton.setMargin(buttonMargin);
    playerTwoButton = new JButton("...");
    playerTwoButton.setMargin(buttonMargin);
    opponentOneButton = new JButton("...");
    opponentOneButton.setMargin(buttonMargin);
    opponentTwoButton = new JButton("...");
    opponentTwoButton.setMargin(buttonMargin);
    ditchButton = new JButton("...");
    ditchButton.setMargin(buttonMargin);
    borderButton = new JButton("...");
    borderButton.setMargin(buttonMargin);
    cubeOneButton = new JButton("...");
    cubeOneButton.setMargin(buttonMargin);
    cubeTwoButton = new JButton("...");
    cubeTwoButton.setMargin(buttonMargin);
    pointNumbersButton = new JButton("...");
    pointNumbersButton.setMargin(buttonMargin);
    textOnBoardButton = new JButton("...");
    textOnBoardButton.setMargin(buttonMargin);

    // Don't allow buttons to request focus
    oddPointsButton.setRequestFocusEnabled(false);
    // With request-focus disabled, clicking these buttons with the mouse does not move keyboard
    // focus onto them; keyboard traversal can still reach them.
    evenPointsButton.setRequestFocusEnabled(false);
    backgroundButton.setRequestFocusEnabled(false);
    playerOneButton.setRequestFocusEnabled(false);
    playerTwoButton.setRequestFocusEnabled(false);
    opponentOneButton.setRequestFocusEnabled(false);
    opponentTwoButton.setRequestFocusEnabled(false);
    ditchButton.setRequestFocusEnabled(false);
    borderButton.setRequestFocusEnabled(false);
    cubeOneButton.setRequestFocusEnabled(false);
    cubeTwoButton.setRequestFocusEnabled(false);
    pointNumbersButton.setRequestFocusEnabled(false);
    textOnBoardButton.setRequestFocusEnabled(false);

    // Copy current colors
    oddPointsColor = boardSettings.backgroundColor;
    evenPointsColor = boardSettings.highlightColor;
    backgroundColor = boardSettings.accentColor;
    playerOneColor = boardSettings.textColor;
    playerTwoColor = boardSettings.borderColor;
    opponentOneColor = boardSettings.panelColor;
    opponentTwoColor = boardSettings.buttonTextColor;
    // Border reads opponentColor and Ditch reads ownColor; the Ok branch writes them back to these
    // same two fields.
    borderColor = boardSettings.opponentColor;
    ditchColor = boardSettings.ownColor;
    cubeOneColor = boardSettings.hintColor;
    cubeTwoColor = boardSettings.selectionTextColor;
    pointNumbersColor = boardSettings.warningColor;
    textOnBoardColor = boardSettings.shadowColor;

    // Copy current textures
    oddPointsTexture = boardSettings.leatherBrownTexture;
    evenPointsTexture = boardSettings.leatherBlueTexture;
    backgroundTexture = boardSettings.streaksTexture;
    playerOneTexture = boardSettings.spatchWhiteTexture;
    playerTwoTexture = boardSettings.redMarbleTexture;
    opponentOneTexture = boardSettings.spatchBlueTexture;
    opponentTwoTexture = boardSettings.boardMarbleTexture;
    ditchTexture = boardSettings.marbleLightTexture;
    borderTexture = boardSettings.marbleDarkTexture;
    cubeOneTexture = boardSettings.whiteMarbleTexture;
    cubeTwoTexture = boardSettings.trimMarbleTexture;
    pointNumbersTexture = boardSettings.darkMarbleTexture;
    textOnBoardTexture = boardSettings.textureFolder;

    // Construct button panel
    JPanel buttonPanel = new JPanel();
    // One row, two equal cells with a 5-pixel horizontal gap, so Ok sits left of Cancel and both
    // get the same width.
    buttonPanel.setLayout(new GridLayout(1, 2, 5, 0));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    // Construct colors panel
    JPanel colorsPanel = new JPanel(new GridBagLayout());
    // The etched titled border groups all thirteen rows under the heading "Colours/Textures".
    colorsPanel.setBorder
	  (BorderFactory.createTitledBorder
	      (BorderFactory.createEtchedBorder(), "Colours/Textures"));

    // Add user controls to color panel
    PlayerInfo.addGridCellWithInsets(colorsPanel, playerOneLabel, 0, 0, 1, 1,
		          GridBagConstraints.NONE, GridBagConstraints.WEST,
		          0.0, 0.0, labelInsets);
    // Each row places label, Color radio, Texture radio and "..." button in columns 0 to 3 of one
    // grid row. The rows do not follow the field order: players and opponents take rows 0 to 3,
    // then background, border, ditch, the two cubes, point numbers and text, with odd and even
    // points last in rows 11 and 12.
    PlayerInfo.addGridCell(colorsPanel, playerOneColorRadio, 1, 0, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
	0);
    PlayerInfo.addGridCell(colorsPanel, playerOneTextureRadio, 2, 0, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
	0);
    PlayerInfo.addGridCell(colorsPanel, playerOneButton, 3, 0, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
		0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, playerTwoLabel, 0, 1, 1, 1,
		          GridBagConstraints.NONE, GridBagConstraints.WEST,
		          0.0, 0.0, labelInsets);
    PlayerInfo.addGridCell(colorsPanel, playerTwoColorRadio, 1, 1, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
		0);
    PlayerInfo.addGridCell(colorsPanel, playerTwoTextureRadio, 2, 1, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, playerTwoButton, 3, 1, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
		0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, opponentOneLabel, 0, 2, 1, 1,
		          GridBagConstraints.NONE, GridBagConstraints.WEST,
		          0.0, 0.0, labelInsets);
    PlayerInfo.addGridCell(colorsPanel, opponentOneColorRadio, 1, 2, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, opponentOneTextureRadio, 2, 2, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
	0);
    PlayerInfo.addGridCell(colorsPanel, opponentOneButton, 3, 2, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, opponentTwoLabel, 0, 3, 1, 1,
		          GridBagConstraints.NONE, GridBagConstraints.WEST,
		          0.0, 0.0, labelInsets);
    PlayerInfo.addGridCell(colorsPanel, opponentTwoColorRadio, 1, 3, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
	0);
    PlayerInfo.addGridCell(colorsPanel, opponentTwoTextureRadio, 2, 3, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, opponentTwoButton, 3, 3, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    // Background occupies row 4, after the four player and opponent rows.
    PlayerInfo.addGridCellWithInsets(colorsPanel, backgroundLabel, 0, 4, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
        labelInsets);
    PlayerInfo.addGridCell(colorsPanel, backgroundColorRadio, 1, 4, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, backgroundTextureRadio, 2, 4, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, backgroundButton, 3, 4, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, borderLabel, 0, 5, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
        labelInsets);
    PlayerInfo.addGridCell(colorsPanel, borderColorRadio, 1, 5, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, borderTextureRadio, 2, 5, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, borderButton, 3, 5, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, ditchLabel, 0, 6, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
        labelInsets);
    PlayerInfo.addGridCell(colorsPanel, ditchColorRadio, 1, 6, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, ditchTextureRadio, 2, 6, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, ditchButton, 3, 6, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, cubeOneLabel, 0, 7, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
        labelInsets);
    PlayerInfo.addGridCell(colorsPanel, cubeOneColorRadio, 1, 7, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, cubeOneTextureRadio, 2, 7, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, cubeOneButton, 3, 7, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, cubeTwoLabel, 0, 8, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
        labelInsets);
    PlayerInfo.addGridCell(colorsPanel, cubeTwoColorRadio, 1, 8, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, cubeTwoTextureRadio, 2, 8, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCell(colorsPanel, cubeTwoButton, 3, 8, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0,
        0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, pointNumbersLabel, 0, 9, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
        labelInsets);
    PlayerInfo.addGridCell(colorsPanel, pointNumbersColorRadio, 1, 9, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCell(colorsPanel, pointNumbersTextureRadio, 2, 9, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCell(colorsPanel, pointNumbersButton, 3, 9, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, textOnBoardLabel, 0, 10, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
        labelInsets);
    PlayerInfo.addGridCell(colorsPanel, textOnBoardColorRadio, 1, 10, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCell(colorsPanel, textOnBoardTextureRadio, 2, 10, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCell(colorsPanel, textOnBoardButton, 3, 10, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    // Odd Points is row 11 even though it comes first among the fields and radios.
    PlayerInfo.addGridCellWithInsets(colorsPanel, oddPointsLabel, 0, 11, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
        labelInsets);
    PlayerInfo.addGridCell(colorsPanel, oddPointsColorRadio, 1, 11, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCell(colorsPanel, oddPointsTextureRadio, 2, 11, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCell(colorsPanel, oddPointsButton, 3, 11, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCellWithInsets(colorsPanel, evenPointsLabel, 0, 12, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
        labelInsets);
    PlayerInfo.addGridCell(colorsPanel, evenPointsColorRadio, 1, 12, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCell(colorsPanel, evenPointsTextureRadio, 2, 12, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);
    PlayerInfo.addGridCell(colorsPanel, evenPointsButton, 3, 12, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0,
        0, 0);

    // Construct content pane
    JPanel contentPane = new JPanel(new GridBagLayout());
    // The colours panel sits in row 0, fills its cell in both directions and takes all extra space
    // through its 1.0 weights.
    PlayerInfo.addGridCellWithInsets(contentPane, colorsPanel, 0, 0, 1, 1,
        GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0,
        panelInsets);
    // The button panel sits in row 1 with no weight and no fill, so it keeps its preferred size
    // and stays centred below the colours panel.
    PlayerInfo.addGridCellWithInsets(contentPane, buttonPanel, 0, 1, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0,
		panelInsets);

    // Add content pane
    getContentPane().add(contentPane);

    // Add listeners
    okButton.addActionListener(this);
    // Every picker button needs this registration; a button left out would show but do nothing
    // when clicked.
    cancelButton.addActionListener(this);
    playerOneButton.addActionListener(this);
    playerTwoButton.addActionListener(this);
    opponentOneButton.addActionListener(this);
    opponentTwoButton.addActionListener(this);
    oddPointsButton.addActionListener(this);
    evenPointsButton.addActionListener(this);
    backgroundButton.addActionListener(this);
    borderButton.addActionListener(this);
    cubeOneButton.addActionListener(this);
    cubeTwoButton.addActionListener(this);
    ditchButton.addActionListener(this);
    pointNumbersButton.addActionListener(this);
    textOnBoardButton.addActionListener(this);

    // pack must run before the location is computed, because getSize() below reads the packed
    // dialog size.
    pack();
    // Making the dialog fixed-size keeps the packed layout and the centring based on it valid.
    setResizable(false);
    // Closing from the title bar disposes the dialog without running the Ok branch, so it acts
    // like Cancel and leaves the settings unchanged.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Centres the dialog on the owner: with the owner at x=100 and 800 wide and the dialog 300
    // wide, x = 100 + (400 - 150) = 350; y follows the same rule with heights.
    setLocation(ownerFrame.getLocation().x +
	        (ownerFrame.getSize().width / 2 -
	         getSize().width / 2),
                ownerFrame.getLocation().y +
		(ownerFrame.getSize().height / 2 -
	         getSize().height / 2));

    // Because the dialog is modal, this call blocks until dispose() runs, so it must come after
    // every listener is added; the constructor returns only once the user has finished.
    setVisible(true);
  }

  // Action performed handler
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // The event source is compared with each stored button in turn, and only the first match is
    // handled.
    if (event.getSource().equals(okButton))
    {
      // Update settings colors/ textures
      boardSettings.textColor = playerOneColor;

      // Each working colour goes back to the field it was read from in the constructor;
      // playerTwoColor, for instance, returns to borderColor.
      boardSettings.borderColor = playerTwoColor;
      boardSettings.panelColor = opponentOneColor;
      boardSettings.buttonTextColor = opponentTwoColor;
      boardSettings.accentColor = backgroundColor;
      boardSettings.backgroundColor = oddPointsColor;
      boardSettings.highlightColor = evenPointsColor;
      boardSettings.opponentColor = borderColor;
      boardSettings.ownColor = ditchColor;
      boardSettings.hintColor = cubeOneColor;
      boardSettings.selectionTextColor = cubeTwoColor;
      boardSettings.warningColor = pointNumbersColor;
      boardSettings.shadowColor = textOnBoardColor;
      // Texture paths are written back even for rows whose Color radio is selected, so both the
      // last colour and the last texture of every element are kept.
      boardSettings.spatchWhiteTexture = playerOneTexture;
      boardSettings.redMarbleTexture = playerTwoTexture;
      boardSettings.spatchBlueTexture = opponentOneTexture;
      boardSettings.boardMarbleTexture = opponentTwoTexture;
      boardSettings.streaksTexture = backgroundTexture;
      boardSettings.leatherBrownTexture = oddPointsTexture;
      boardSettings.leatherBlueTexture = evenPointsTexture;
      boardSettings.marbleDarkTexture = borderTexture;
      boardSettings.marbleLightTexture = ditchTexture;
      boardSettings.whiteMarbleTexture = cubeOneTexture;
      boardSettings.trimMarbleTexture = cubeTwoTexture;
      boardSettings.darkMarbleTexture = pointNumbersTexture;
      boardSettings.textureFolder = textOnBoardTexture;
      // The Texture radio states become the boolean flags that the constructor uses to preselect
      // the radios the next time the dialog opens.
      boardSettings.showExperience = playerOneTextureRadio.isSelected();
      boardSettings.showHost = playerTwoTextureRadio.isSelected();
      boardSettings.showClient = opponentOneTextureRadio.isSelected();
      boardSettings.showOpponent = opponentTwoTextureRadio.isSelected();
      boardSettings.showRating = backgroundTextureRadio.isSelected();
      boardSettings.showTimestamps = oddPointsTextureRadio.isSelected();
      boardSettings.showIdle = evenPointsTextureRadio.isSelected();
      boardSettings.showEmail = borderTextureRadio.isSelected();
      boardSettings.showCountry = ditchTextureRadio.isSelected();
      boardSettings.showStatus = cubeOneTextureRadio.isSelected();
      boardSettings.showGender = cubeTwoTextureRadio.isSelected();
      boardSettings.showName = pointNumbersTextureRadio.isSelected();
      boardSettings.fullScreen = textOnBoardTextureRadio.isSelected();

      // Close dialog
      dispose();
    }

    else if (event.getSource().equals(cancelButton))

      // Close dialog
      dispose();

    else
    {
      // Receives the colour chooser's result, which is null when the user cancels that chooser.
      Color textureColor = null;

      // One branch per picker button, each built the same way: the radio selected at click time
      // decides between the colour chooser and the file chooser, and only the matching working
      // field changes.
      if (event.getSource().equals(playerOneButton))
	if (playerOneColorRadio.isSelected())
	{
	  // The chooser is modal over the owner, opens on the current working colour and returns the
	  // chosen colour.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame, "Player (1)", playerOneColor);

	  // A null result means the chooser was cancelled, so the previous working colour is kept.
	  if (textureColor != null)
	    playerOneColor = textureColor;
	}
	else
	{
	  // Only APPROVE_OPTION stores the selection; a cancelled or failed file dialog leaves the
	  // previous path in place.
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    playerOneTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(playerTwoButton))
	if (playerTwoColorRadio.isSelected())
	{
	  // Player (2) edits playerTwoColor, which Ok stores in boardSettings.borderColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame, "Player (2)", playerTwoColor);

	  if (textureColor != null)
	    playerTwoColor = textureColor;
	}
	else
	{
	  // The Player (2) texture path goes to redMarbleTexture on Ok.
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    playerTwoTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(opponentOneButton))
	if (opponentOneColorRadio.isSelected())
	{
	  // Opponent (1) edits opponentOneColor, which Ok stores in panelColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
		                     "Opponent (1)",
				     opponentOneColor);

	  if (textureColor != null)
	    opponentOneColor = textureColor;
	}
	else
	{
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    opponentOneTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(opponentTwoButton))
	if (opponentTwoColorRadio.isSelected())
	{
	  // Opponent (2) edits opponentTwoColor, which Ok stores in buttonTextColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Opponent (2)",
				     opponentTwoColor);

	  if (textureColor != null)
	    opponentTwoColor = textureColor;
	}
	else
	{
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    opponentTwoTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(borderButton))
	if (borderColorRadio.isSelected())
	{
	  // Border edits borderColor, which Ok stores in boardSettings.opponentColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Border",
				     borderColor);

	  if (textureColor != null)
	    borderColor = textureColor;
	}
	else
	{
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    borderTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(ditchButton))
	if (ditchColorRadio.isSelected())
	{
	  // Ditch edits ditchColor, which Ok stores in boardSettings.ownColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Ditch",
				     ditchColor);

	  if (textureColor != null)
	    ditchColor = textureColor;
	}
	else
	{
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    ditchTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(backgroundButton))
	if (backgroundColorRadio.isSelected())
	{
	  // Background edits backgroundColor, which Ok stores in accentColor; the settings field named
	  // backgroundColor belongs to the odd points row instead.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Background",
				     backgroundColor);

	  if (textureColor != null)
	    backgroundColor = textureColor;
	}
	else
	{
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    backgroundTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(cubeOneButton))
	if (cubeOneColorRadio.isSelected())
	{
	  // Cube (1) edits cubeOneColor, which Ok stores in hintColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Cube (1)",
				     cubeOneColor);

	  if (textureColor != null)
	    cubeOneColor = textureColor;
	}
	else
	{
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    cubeOneTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(cubeTwoButton))
	if (cubeTwoColorRadio.isSelected())
	{
	  // Cube (2) edits cubeTwoColor, which Ok stores in selectionTextColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Cube (2)",
				     cubeTwoColor);

	  if (textureColor != null)
	    cubeTwoColor = textureColor;
	}
	else
	{
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    cubeTwoTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(pointNumbersButton))
	if (pointNumbersColorRadio.isSelected())
	{
	  // Point Numbers edits pointNumbersColor, which Ok stores in warningColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Point Numbers",
				     pointNumbersColor);

	  if (textureColor != null)
	    pointNumbersColor = textureColor;
	}
	else
	{
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    pointNumbersTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(textOnBoardButton))
	if (textOnBoardColorRadio.isSelected())
	{
	  // Text on Board edits textOnBoardColor, which Ok stores in shadowColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Text on Board",
				     textOnBoardColor);

	  if (textureColor != null)
	    textOnBoardColor = textureColor;
	}
	else
	{
	  // The chosen file's absolute path is stored in textOnBoardTexture, which Ok writes to
	  // textureFolder.
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    textOnBoardTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(oddPointsButton))
	if (oddPointsColorRadio.isSelected())
	{
	  // Odd Points edits oddPointsColor, which Ok stores in boardSettings.backgroundColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Odd Points",
				     oddPointsColor);

	  if (textureColor != null)
	    oddPointsColor = textureColor;
	}
	else
	{
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    oddPointsTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
      else if (event.getSource().equals(evenPointsButton))
	if (evenPointsColorRadio.isSelected())
	{
	  // Even Points edits evenPointsColor, which Ok stores in highlightColor.
	  textureColor =
	    JColorChooser.showDialog(ownerFrame,
				     "Even Points",
				     evenPointsColor);

	  if (textureColor != null)
	    evenPointsColor = textureColor;
	}
	else
	{
	  // The Even Points texture path goes to leatherBlueTexture on Ok.
	  if (fileChooser.showOpenDialog(ownerFrame) ==
	      JFileChooser.APPROVE_OPTION)
	    evenPointsTexture =
	      fileChooser.getSelectedFile().getAbsolutePath();
	}
    }
  }
}
