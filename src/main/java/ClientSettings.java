/*
 * Holds every client preference and piece of remembered GUI state as public mutable fields that
 * other code reads and writes directly. The constructor first fills all defaults through
 * resetDefaults, then reads a user name from the last.user resource and, if the name is non-empty,
 * lets Session.loadPreferences overwrite fields for that user. If reading fails with an
 * IOException, defaults are applied again and layoutMode is forced to 0. Some size defaults depend
 * on the screen size at the moment resetDefaults runs, and platform comes from detectPlatform.
 */
import java.awt.Color;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * This stores the client's settings, plus GUI state info such as
 * the remembered password or layout state
 */

public final class ClientSettings {
  public float version;
  public String lastUser;
  public String password;
  
  public boolean rememberPassword;
  public PackedName profile;
  public String serverHost;
  public int serverPort;
  
  public String consoleFont;
  public String chatFont;
  public String listFont;
  public String statusFont;
  
  public int consoleFontSize;
  public int chatFontSize;
  public int listFontSize;
  public int statusFontSize;
  
  public Color accentColor;
  public Color backgroundColor;
  public Color highlightColor;
  public Color textColor;
  public Color borderColor;
  public Color panelColor;
  public Color buttonTextColor;
  
  public Color ownColor;
  public Color opponentColor;
  public Color hintColor;
  public Color selectionTextColor;
  public Color warningColor;
  public Color shadowColor;
  
  public String streaksTexture;
  public String marbleLightTexture;
  public String marbleDarkTexture;
  public String leatherBrownTexture;
  public String leatherBlueTexture;
  public String spatchWhiteTexture;
  public String redMarbleTexture;
  public String spatchBlueTexture;
  public String boardMarbleTexture;
  public String whiteMarbleTexture;
  public String trimMarbleTexture;
  public String darkMarbleTexture;
  public String textureFolder;
  
  public boolean showTimestamps;
    
  public boolean showIdle;
  public boolean showRating;
  public boolean showCountry;
  public boolean showEmail;
  public boolean showExperience;
  public boolean showHost;
  public boolean showClient;
  public boolean showOpponent;
  public boolean showStatus;
  public boolean showGender;
  public boolean showName;
  
  public boolean fullScreen;
  public String boardTheme;
  public boolean useLargeBoard;
  public int layoutMode;
  public int maxAlpha;
  public int boardDisplayHeight;
  
  public boolean autoAway;
  public boolean autoDeclineInvites;
  public String greetingMessage;
  public String leaveMessage;
  public String endMessage;
  public String declineMessage;
  
  // Various settings
  public boolean logWhilePlaying;
  public boolean logWhileWatching;
  public boolean soundOnStart;
  public boolean logChat;
  public boolean showHelpOnStart;
  public boolean showServerMessages;
  public boolean pingEnabled;
  public boolean notifyOnTell;
  public boolean includeOnline;
  public boolean includePlaying;
  
  public boolean includeReady;
      
  public boolean includeUnknown;
  public boolean debugMode;
  public boolean logTells;
  public boolean autoSave;
  
  // Platform settings
  public int platform;
  public int idleSeconds;
  public int pingCount;
    
  public int boardWidth;
  public int boardHeight;
  public int windowWidth;
  public int panelWidth;
  public int chatWidth;
  public int listWidth;
    
  public boolean compactMode;
  
  public String sortColumnName;
  public String invitePoints;
  
  // Column labels
  public String nameLabel;
  public String genderLabel;
  public String statusLabel;
  public String ratingLabel;
  public String expLabel;
  public String idleLabel;
  public String countryLabel;
  public String emailLabel;
  public String hostLabel;
  public String clientLabel;
  public String opponentLabel;
    
  // Chat settings
  public String chatPrefix;
  public String commandPrefix;
  public String tellPrefix;
  public String emotePrefix;

  // Column widths
  public int nameColumnWidth;
  public int genderColumnWidth;
  public int statusColumnWidth;
  public int ratingColumnWidth;
  public int expColumnWidth;
  public int idleColumnWidth;
  public int countryColumnWidth;
  public int emailColumnWidth;
  public int hostColumnWidth;
  public int clientColumnWidth;
  public int opponentColumnWidth;

  // Panel heights
  public int playerPanelHeight;
  public int chatPanelHeight;
  public int boardPanelHeight;
  public int infoPanelHeight;
  
  /**
   * Constructor initializes preferences
   *
   */

  public ClientSettings() {
    // Defaults are set first, so any field that the loaded preferences do not set still has a
    // defined value.
    resetDefaults();
    
    // try to load last used user name
    // and last set of preferences if possible
    try {
      String user = null;
      Resource file = AppContext.getInstance().getChildByName("last.user");
      BufferedReader in = new BufferedReader(new InputStreamReader
                                            (file.openInputStream()));
      // The line is read only when ready() reports data, so an empty file leaves user null, which
      // the next lines turn into an empty string.
      if (in.ready())
        user = in.readLine();
      in.close();
      this.lastUser = (user == null) ? "" : user;
      // Preferences are loaded only for a non-empty name; after the line above, lastUser cannot be
      // null here.
      if (this.lastUser != null && this.lastUser.length() > 0)
        Session.loadPreferences(this);
    } catch (java.io.IOException e) {
      System.out.println("Preferences could not be loaded. Defaulting.");
      // Resetting again reverts any fields already changed before the exception; layoutMode then
      // ends up 0 rather than the default 1.
      resetDefaults();
      layoutMode = 0;
      e.printStackTrace();
    }
  }

  /**
   * Public so callers can restore every value this method assigns at any time, and it also
   * replaces profile with a new object.
   */
  public final void resetDefaults() {
    version = 1.011f;
    lastUser = "";
    password = "";
    
    rememberPassword = false;
    // A fresh PackedName each time, so a reset never keeps an earlier profile.
    profile = new PackedName();
    serverHost = "fibs.com";
    serverPort = 4321;

    consoleFont = "Monospaced";
    chatFont = "SansSerif";
    listFont = "SansSerif";
    statusFont = "SansSerif";

    consoleFontSize = 11;
    chatFontSize = 12;
    listFontSize = 12;
    statusFontSize = 11;

    greetingMessage = "Hi!";
    endMessage = "Thanks for playing.";
    leaveMessage = "I'll be back!";
    declineMessage = "Sorry, not now. Thanks for the invitation.";
    
    backgroundColor = new Color(0xAF884E);
    highlightColor = new Color(0xD3BD91);
    accentColor = new Color(0x006129);
    textColor = Color.white;
    borderColor = Color.black;
    panelColor = new Color(0x891414);
    buttonTextColor = Color.white;

    ownColor = new Color(0x522A00);
    opponentColor = new Color(0x471700);
    hintColor = new Color(0xFFF0F0);
    selectionTextColor = Color.black;
    warningColor = Color.yellow;
    shadowColor = Color.black;
    
    leatherBrownTexture = "textures/leather_brown.gif";
    leatherBlueTexture = "textures/leather_blue.gif";
    streaksTexture = "textures/streaks.gif";
    spatchWhiteTexture = "textures/spatch_white.gif";
    redMarbleTexture = "textures/marble_red.gif";
    spatchBlueTexture = "textures/spatch_blue.gif";
    boardMarbleTexture = "textures/marble_red.gif";
    marbleLightTexture = "textures/marble_light.gif";
    marbleDarkTexture = "textures/marble_dark.gif";
    whiteMarbleTexture = "textures/marble_white.gif";
    trimMarbleTexture = "textures/marble_red.gif";
    darkMarbleTexture = "textures/marble_dark.gif";
    textureFolder = "textures";
    
    showTimestamps = true;
      
    showName = true;
    showGender = true;
    showStatus = true;
    showRating = true;
    showExperience = true;
    showIdle = true;
    showCountry = true;
    showEmail = true;
    showHost = true;
    showClient = true;
    showOpponent = true;

    fullScreen = false;
    boardTheme = "marble";
    useLargeBoard = false;
    layoutMode = 1;
    boardDisplayHeight = 400;

    maxAlpha = 255;
    
    // Various settings
    logWhilePlaying = true;
    logWhileWatching = false;
    soundOnStart = false;
    logChat = false;
    showHelpOnStart = false;
    showServerMessages = false;
    pingEnabled = false;
    notifyOnTell = false;
    includeOnline = true;
    includePlaying = true;
    
    includeReady = true;
    includeUnknown = true;
    debugMode = false;
    logTells = false;
    // Platform detection may briefly switch the Swing look and feel, so it runs every time
    // defaults are reset.
    platform = detectPlatform();
    
    idleSeconds = 0;
    pingCount = 0;
    
    // Below 1024 pixels of screen width the board takes the full screen width, and otherwise 840.
    // For example, an 800x600 screen gives board 800x600, window 395, panel 400, chat 450 and list
    // 100, while a 1280x1024 screen gives 840x700, 435, 420, 480 and 120.
    boardWidth = (Toolkit.getDefaultToolkit().getScreenSize().width < 1024) ? Toolkit.getDefaultToolkit().getScreenSize().width : 840;
    boardHeight = (Toolkit.getDefaultToolkit().getScreenSize().height < 768) ? Toolkit.getDefaultToolkit().getScreenSize().height : 700;
    windowWidth = (Toolkit.getDefaultToolkit().getScreenSize().width < 1024) ? 395 : 435;
    panelWidth = (Toolkit.getDefaultToolkit().getScreenSize().width < 1024) ? 400 : 420;
    chatWidth = (Toolkit.getDefaultToolkit().getScreenSize().width < 1024) ? 450 : 480;
    listWidth = (Toolkit.getDefaultToolkit().getScreenSize().width < 1024) ? 100 : 120;
    
    compactMode = false;
    
    /* Standard labels and commands as used with FIBS */

    sortColumnName = "Rating";
    invitePoints = "resume";
  
    nameLabel = "Name";
    genderLabel = "Gender";
    statusLabel = "Status";
    ratingLabel = "Rating";
    expLabel = "Exp";
    idleLabel = "Idle";
    countryLabel = "Country";
    emailLabel = "E-Mail";
    hostLabel = "Host";
    clientLabel = "Client";
    opponentLabel = "Opponent";
      
    // Empty prefixes mean nothing is put in front of chat, command, tell or emote text unless
    // preferences set one.
    chatPrefix = "";
    commandPrefix = "";
    tellPrefix = "";
    emotePrefix = "";
    
    // Column widths
    
    nameColumnWidth = 100;
    genderColumnWidth = 40;
    statusColumnWidth = 50;
    ratingColumnWidth = 60;
    expColumnWidth = 50	;
    idleColumnWidth = 40;
    countryColumnWidth = 80;
    emailColumnWidth = 150;
    hostColumnWidth = 150;
    clientColumnWidth = 90;
    opponentColumnWidth = 100;
    
    // panel heights
    
    playerPanelHeight	= 100;
    chatPanelHeight		= 100;
    boardPanelHeight	= 100;
    infoPanelHeight		= 100;
  } 
  
  // returns the platform: 2 for Windows, 3 for Mac, 4 for GTK, 0 otherwise
  private static int detectPlatform() {
    int platform = 0;

    // If the property is missing, the result is 0.
    String os = System.getProperty("os.name");
    if (os == null)
      return platform;

    // The match is a plain substring test, and Windows is checked before Mac, so a name containing
    // both counts as Windows.
    if (os.indexOf("Windows") != -1)
      platform = 2;
    else if (os.indexOf("Mac") != -1)
      platform = 3;
    else {
      // The current look and feel is saved, the GTK one is loaded by class name, and then the
      // saved one is put back. Reaching the assignment means the GTK class loaded, so the result
      // is 4; any of the caught exceptions leaves the result at 0.
      try {  // a sneaky way of identifying GTK
        LookAndFeel laf = UIManager.getLookAndFeel();
        UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
        UIManager.setLookAndFeel(laf);
        platform = 4;
      } catch (ClassNotFoundException e) {
      } catch (InstantiationException e) {
      } catch (IllegalAccessException e) {
      } catch (UnsupportedLookAndFeelException e) {
      } catch (ClassCastException e) {
      }
    }

    return platform;
  }
}
