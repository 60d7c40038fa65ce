import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * The main window and controller: holds the panes, lists and toggles, the connection to the
 * server, and hands every server line to one AppContext.
 */
public final class ChatClient implements ActionListener {

    public ClientSettings settings;
    public JFrame mainFrame;
    public JFrame activeWindow;
    public LogPane mainPane, lobbyPane, echoPane;
    public StatusBar statusBar;
    public JTabbedPane tabs;
    public JToggleButton readyToggle, muteShoutsToggle, informedToggle, forcedMovesToggle,
            notifyToggle, echoToggle, tellToggle;
    public JCheckBoxMenuItem notifyCheckBox;
    public PlayerListPanel playerRecords;
    public FriendTable friendList;
    public PlayerTable playerTable;
    public BoardComponent boardView;
    public List chatWindows = new ArrayList();
    public List ignoreList = new ArrayList();
    public List pendingLookups = new ArrayList();
    public boolean connected, whoListComplete, playing, boardActive, watching;
    public String userName = "";
    public String opponentName = "";

    private JTextField inputField;
    private JToolBar toolBar;
    private List buttons = new ArrayList();
    private DefaultListModel villainModel = new DefaultListModel();
    private JList villainList = new JList(villainModel);
    private JMenuItem loginItem, logoutItem, serverItem, registerItem, exitItem, profileItem,
            fontItem, colourItem, matchItem, buttonsItem, exporterItem, ratingItem, manualItem,
            replayItem, firstItem, backItem, forwardItem, lastItem, exportItem;
    private final MessageQueue queue = new MessageQueue();
    private AppContext parser;
    private Socket socket;
    private MatchWriter matchWriter;
    private String pendingMove;

    public ChatClient() {
        settings = new ClientSettings();
        try {
            SoundManager.loadSounds();
        } catch (IllegalArgumentException e) {
            // No sound device on this machine: the sounds stay off.
        }
        mainFrame = new JFrame("Backgammon");
        mainPane = new LogPane();
        lobbyPane = new LogPane();
        echoPane = new LogPane();
        addStyles(mainPane);
        addStyles(lobbyPane);
        addStyles(echoPane);
        statusBar = new StatusBar();
        playerRecords = new PlayerListPanel(this, settings);
        friendList = new FriendTable(this, settings);
        playerTable = new PlayerTable(this, settings);
        boardView = createBoard(settings.boardTheme);
        boardView.applyPreferences(settings);
        tabs = new JTabbedPane();
        tabs.addTab("Players", playerRecords);
        // Filling the tab lets its popup open where there are no rows yet.
        friendList.setFillsViewportHeight(true);
        tabs.addTab("Friends", new JScrollPane(friendList));
        tabs.addTab("Invitations", new JScrollPane(playerTable));
        tabs.addTab("Villains", new JScrollPane(villainList));
        tabs.addTab("Board", boardView);

        toolBar = new JToolBar();
        readyToggle = toggle(toolBar, "Ready", "toggle ready");
        muteShoutsToggle = toggle(toolBar, "Mute shouts", "toggle silent");
        informedToggle = toggle(toolBar, "Informed", "toggle report");
        forcedMovesToggle = toggle(toolBar, "Forced moves", "toggle automove");
        notifyToggle = toggle(toolBar, "Notify", "toggle notify");
        echoToggle = toggle(toolBar, "Echo", null);
        tellToggle = toggle(toolBar, "Tell end message", null);

        inputField = new JTextField();
        inputField.addActionListener(this);
        JSplitPane chats = new JSplitPane(JSplitPane.VERTICAL_SPLIT, lobbyPane, echoPane);
        chats.setResizeWeight(0.5);
        JSplitPane panes = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainPane, chats);
        panes.setResizeWeight(0.5);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, panes);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(inputField, BorderLayout.NORTH);
        bottom.add(statusBar, BorderLayout.SOUTH);
        mainFrame.getContentPane().add(toolBar, BorderLayout.NORTH);
        mainFrame.getContentPane().add(split, BorderLayout.CENTER);
        mainFrame.getContentPane().add(bottom, BorderLayout.SOUTH);
        mainFrame.setJMenuBar(createMenus());
        // Closing the window goes through exit, so the user's data is saved first.
        mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        // The frame is as wide as the board plus the panel, and the divider gives the tabs the
        // board's width.
        mainFrame.setSize(settings.boardWidth + settings.panelWidth, settings.boardHeight);
        split.setDividerLocation(settings.boardWidth);
        activeWindow = mainFrame;
        applyFonts();
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ChatClient().mainFrame.setVisible(true);
            }
        });
    }

    private void addStyles(LogPane pane) {
        Style base = pane.styleFor("default");
        // The plain style, under the empty name, is what log uses and what markSeen builds names'
        // styles from.
        pane.addStyle("", base);
        StyleConstants.setBold(pane.addStyle("%message", base), true);
        StyleConstants.setForeground(pane.addStyle("%say", base), Color.blue);
        StyleConstants.setForeground(pane.addStyle("%shout", base), Color.magenta);
        StyleConstants.setForeground(pane.addStyle("%whisper", base), Color.darkGray);
        StyleConstants.setForeground(pane.addStyle("%kibitz", base), Color.orange.darker());
        StyleConstants.setForeground(pane.addStyle("%you", base), settings.ownColor);
        StyleConstants.setForeground(pane.addStyle("%youshout", base), settings.ownColor);
        StyleConstants.setForeground(pane.addStyle("%grayed", base), Color.gray);
    }

    /**
     * Sets the fonts of the panes and tables from the settings.
     */
    private void applyFonts() {
        mainPane.setTextFont(new Font(settings.consoleFont, Font.PLAIN, settings.consoleFontSize));
        lobbyPane.setTextFont(new Font(settings.listFont, Font.PLAIN, settings.listFontSize));
        echoPane.setTextFont(new Font(settings.chatFont, Font.PLAIN, settings.chatFontSize));
        playerRecords.setTableFont(settings.statusFont, settings.statusFontSize);
        friendList.applyFont(settings.statusFont, settings.statusFontSize);
        playerTable.applyFont(settings.statusFont, settings.statusFontSize);
    }

    /**
     * Puts the user's programmable buttons on the tool bar; a press sends its command.
     */
    private void setButtons(List list) {
        // The old buttons come off the tool bar before the new list replaces them.
        for (int i = 0; i < buttons.size(); i++) {
            toolBar.remove((JButton) buttons.get(i));
        }
        buttons = list;
        for (int i = 0; i < buttons.size(); i++) {
            JButton button = (JButton) buttons.get(i);
            // Listeners are removed so a button reused from the dialog reaches actionPerformed
            // only once a press.
            ActionListener[] listeners = button.getActionListeners();
            for (int j = 0; j < listeners.length; j++) {
                button.removeActionListener(listeners[j]);
            }
            button.setEnabled(true);
            // A click does not take the focus away from the input field.
            button.setRequestFocusEnabled(false);
            button.addActionListener(this);
            toolBar.add(button);
        }
        toolBar.revalidate();
        toolBar.repaint();
    }

    /**
     * Reads the user's buttons file: a command line and an icon line a button.
     */
    private void loadButtons() throws IOException {
        List list = new ArrayList();
        Resource file = AppContext.getInstance().getChild(settings.lastUser, "buttons");
        if (file.isDirectory()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(file.openInputStream()));
            String command;
            // The file holds pairs of lines: a command, then the icon's resource name.
            while ((command = in.readLine()) != null) {
                String description = in.readLine();
                ImageIcon icon = new ImageIcon(AppContext.getInstance().peekChild(description).toUrl());
                icon.setDescription(description);
                JButton button = new JButton(icon);
                button.setMargin(new Insets(1, 1, 1, 1));
                button.setActionCommand(command);
                button.setToolTipText(command);
                list.add(button);
            }
            in.close();
        }
        setButtons(list);
    }

    private JToggleButton toggle(JToolBar bar, String text, String command) {
        JToggleButton button = new JToggleButton(text);
        button.setRequestFocusEnabled(false);
        if (command != null) {
            button.setActionCommand(command);
            button.addActionListener(this);
        }
        bar.add(button);
        return button;
    }

    private JMenuItem item(JMenu menu, String text) {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        return menuItem;
    }

    private JMenuBar createMenus() {
        JMenuBar bar = new JMenuBar();
        JMenu server = new JMenu("Server");
        loginItem = item(server, "Login...");
        logoutItem = item(server, "Disconnect");
        serverItem = item(server, "Server...");
        registerItem = item(server, "Register...");
        exitItem = item(server, "Exit");
        JMenu options = new JMenu("Options");
        profileItem = item(options, "Profile...");
        fontItem = item(options, "Fonts...");
        colourItem = item(options, "Board Colours...");
        matchItem = item(options, "Matches...");
        buttonsItem = item(options, "Buttons...");
        notifyCheckBox = new JCheckBoxMenuItem("Notify");
        notifyCheckBox.setActionCommand("toggle notify");
        notifyCheckBox.addActionListener(this);
        options.add(notifyCheckBox);
        JMenu tools = new JMenu("Tools");
        exporterItem = item(tools, "JellyFish Exporter...");
        ratingItem = item(tools, "Rating Statistics...");
        tools.addSeparator();
        replayItem = item(tools, "Replay Match...");
        firstItem = item(tools, "First Position");
        backItem = item(tools, "Previous Position");
        forwardItem = item(tools, "Next Position");
        lastItem = item(tools, "Last Position");
        exportItem = item(tools, "Export Position...");
        JMenu help = new JMenu("Help");
        manualItem = item(help, "Manual");
        bar.add(server);
        bar.add(options);
        bar.add(tools);
        bar.add(createBoardMenu());
        bar.add(help);
        return bar;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Programmable buttons are tested first; their tags are filled from the selected names
        // before sending.
        if (buttons.contains(source)) {
            sendCommand(formatMessage(e.getActionCommand()), true);
        } else if (source == inputField) {
            if (inputField.getText().length() > 0) {
                sendCommand(inputField.getText(), true);
                inputField.setText("");
            }
        } else if (source instanceof JToggleButton || source == notifyCheckBox) {
            sendCommand(e.getActionCommand(), true);
        } else if (source == loginItem) {
            login();
        } else if (source == logoutItem) {
            disconnect();
        } else if (source == serverItem) {
            new ServerDialog(mainFrame, settings);
        } else if (source == registerItem) {
            RegistrationDialog dialog = new RegistrationDialog(mainFrame, settings.serverHost, settings.serverPort);
            dialog.setVisible(true);
            if (dialog.getRegistrationResult() == 1) {
                settings.lastUser = dialog.getUsername();
                connect(dialog.getUsername(), dialog.getPassword());
            }
        } else if (source == exitItem) {
            exit();
        } else if (source == profileItem) {
            new ProfileDialog(mainFrame, settings);
        } else if (source == fontItem) {
            new FontDialog(mainFrame, settings);
            // The fonts are applied again after the dialog, from the settings it may have changed.
            applyFonts();
        } else if (source == colourItem) {
            new BoardColourDialog(mainFrame, settings);
            boardView.applyPreferences(settings);
            boardView.repaint();
        } else if (source == matchItem) {
            new MatchOptionsDialog(mainFrame, settings);
        } else if (source == buttonsItem) {
            ProgrammableButtonDialog dialog = new ProgrammableButtonDialog(mainFrame, buttons);
            if (dialog.result == 1) {
                setButtons(dialog.buttonList);
                try {
                    Session.saveButtons(settings, buttons);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (source == exporterItem) {
            new JellyFishExporterDialog(mainFrame);
        } else if (source == ratingItem) {
            new RatingStatsDialog(mainFrame, settings).setVisible(true);
        } else if (source == manualItem) {
            new ManualFrame(mainFrame);
        } else if (source == replayItem) {
            JFileChooser chooser = new JFileChooser(AppContext.getInstance().peekChild("internal").toFile());
            chooser.setFileFilter(new MatchChooserFilter());
            if (chooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                replay(chooser.getSelectedFile());
            }
        } else if (source == firstItem) {
            step(0);
        } else if (source == backItem) {
            step(gameHistory.index - 1);
        } else if (source == forwardItem) {
            step(gameHistory.index + 1);
        } else if (source == lastItem) {
            step(gameHistory.getLastIndex());
        } else if (source == exportItem) {
            try {
                FriendFileChooser chooser = new FriendFileChooser(AppContext.getInstance().getChildByName("position.ascii"));
                if (chooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                    // A filter whose description starts with "JellyFish" selects the .pos form.
                    export(chooser.getSelectedFile(), chooser.getFileFilter().getDescription().startsWith("JellyFish"));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(mainFrame, "The position could not be exported.", "Export failed", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

 // The connection

    /**
     * Asks for name and password, connects to the server and starts the reader and writer.
     */
    public void login() {
        // Only one connection at a time.
        if (connected || socket != null) {
            return;
        }
        LoginDialog dialog = new LoginDialog(mainFrame, settings);
        dialog.setVisible(true);
        if (dialog.getResult() != LoginDialog.OK_RESULT) {
            return;
        }
        settings.lastUser = dialog.getUsername();
        settings.rememberPassword = dialog.isRememberPassword();
        // The password stays in the settings only when remembering was chosen; otherwise it is the
        // empty string.
        settings.password = settings.rememberPassword ? dialog.getPassword() : "";
        connect(dialog.getUsername(), dialog.getPassword());
    }

    /**
     * Opens the socket; the reader answers the server's login prompt with the login line.
     */
    public void connect(final String name, final String password) {
        try {
            socket = new Socket(settings.serverHost, settings.serverPort);
        } catch (IOException e) {
            log("Can not connect to " + settings.serverHost + ":" + settings.serverPort + ".", 6);
            return;
        }
        parser = new AppContext(this);
        // Each thread and the end-of-read check keep this connection's socket, even after the
        // field is cleared or replaced by a later connect.
        final Socket s = socket;
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read(s, "login " + settings.profile + " 1008 " + name + " " + password);
            }
        });
        Thread writer = new Thread(new Runnable() {
            public void run() {
                write(s);
            }
        });
        // Daemon threads do not keep the program alive after the window is gone.
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
    }

    /**
     * Reads single characters rather than lines because the login prompt has no newline. Carriage
     * returns are dropped, and each finished line goes to the parser in arrival order.
     */
    private void read(Socket s, String loginLine) {
        int prompts = 0;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\r') {
                    continue;
                }
                if (c != '\n') {
                    line.append((char) c);
                    // The login prompt ends without a newline.
                    if (!line.toString().equals("login: ")) {
                        continue;
                    }
                    // The first prompt is answered with the login line. A second prompt means the
                    // login was refused, so reading stops and the connection is closed below.
                    if (prompts++ == 0) {
                        queue.enqueue(loginLine, true);
                        line = new StringBuffer();
                        continue;
                    }
                    log("Login failed.", 6);
                    break;
                }
                final String text = line.toString();
                line = new StringBuffer();
                // The parser and all Swing state are only touched on the event thread. invokeLater
                // keeps the lines in the order they were read.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (text.startsWith("** ")) {
                            // The server refused what was sent: a move waiting is not recorded.
                            pendingMove = null;
                        }
                        parser.parseLine(text);
                    }
                });
            }
        } catch (IOException e) {
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Still the open connection: the server closed it, not the user.
                if (socket == s) {
                    playSound(10);
                    closeConnection();
                }
            }
        });
    }

    private void write(Socket s) {
        try {
            PrintWriter out = new PrintWriter(s.getOutputStream());
            while (!s.isClosed()) {
                String command = queue.dequeue();
                // Empty commands are skipped, so the wake-up from closeConnection never reaches
                // the server.
                if (command.length() > 0) {
                    out.print(command + "\r\n");
                    out.flush();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Queues a command for the server; urgent commands go before the others.
     */
    public void sendCommand(String command, boolean urgent) {
        queue.enqueue(command, urgent);
        // The server does not tell the user's own moves back: one is recorded once the server's
        // next line is not a refusal.
        if (command.startsWith("move ")) {
            // Keeps the steps with a leading blank. For example, "move 8-5 6-5" leaves " 8-5 6-5"
            // for takeMove to record as the user's.
            pendingMove = " " + command.substring(5);
        }
    }

    /**
     * Records the user's move that was sent and not refused, before the event or board that
     * follows it.
     */
    private void takeMove() {
        String move = pendingMove;
        pendingMove = null;
        if (move != null) {
            fireEvent(1, "You", move);
        }
    }

    /**
     * Says goodbye to the server and closes the connection.
     */
    public void disconnect() {
        if (socket != null) {
            playSound(7);
            sendCommand("bye", true);
            try {
                // The pause gives the writer time to send "bye" before the socket closes. It runs
                // on the calling thread.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            closeConnection();
        }
    }

    private void closeConnection() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
        socket = null;
        // write never sends an empty command. This one only lets the writer's loop come back from
        // dequeue and see the closed socket.
        queue.enqueue("", true);
        // Only after a login are the lists this user's to save and clear.
        if (connected) {
            // The lists are the logged-in user's: saved, then emptied for the next login.
            save();
            playerRecords.clearPlayers();
            // Styles are removed before the rows are cleared, since the names are read from column
            // 1 of those rows.
            for (int i = 0; i < friendList.friendModel.getRowCount(); i++) {
                removeStyle((String) friendList.friendModel.getValueAt(i, 1));
            }
            friendList.friendModel.setRowCount(0);
            ignoreList.clear();
            villainModel.clear();
            playerTable.model.setRowCount(0);
        }
        connected = false;
        whoListComplete = false;
        statusBar.setStatusField(1, "Off-Line", null);
    }

    /**
     * Saves everything of the user and ends the program.
     */
    public void exit() {
        disconnect();
        // After disconnect, connected is false, so this save skips friends and villains;
        // closeConnection saved them while still connected.
        save();
        SoundManager.closeSounds();
        mainFrame.dispose();
        System.exit(0);
    }

    /**
     * Saves the last user, the preferences, the column layout, friends and villains.
     */
    void save() {
        // The column layout is saved even when not logged in.
        playerRecords.saveSettings();
        try {
            Session.saveLastUser(settings);
            Session.savePreferences(settings);
            // Friends and villains are loaded at the login: before it they are no one's.
            if (connected && settings.lastUser.length() > 0) {
                Session.saveVillains(ignoreList, settings);
                friendList.saveFriends();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

 // Called by the parser

    /**
     * Shows a line of the server in the main pane.
     */
    public void log(String text, int level) {
        mainPane.append(text + "\n", mainPane.styleFor(""));
    }

    /**
     * Plays the sound of the given event.
     */
    public void playSound(int sound) {
        SoundManager.playSound(sound);
    }

    public void setReady(boolean ready) {
        readyToggle.setSelected(ready);
    }

    public void setMuteShouts(boolean silent) {
        muteShoutsToggle.setSelected(silent);
    }

    public void setInformed(boolean informed) {
        informedToggle.setSelected(informed);
    }

    public void setForcedMoves(boolean forced) {
        forcedMovesToggle.setSelected(forced);
    }

    /**
     * After the log-in the user is known: loads that user's friends, villains and buttons.
     */
    public void refresh() {
        try {
            List friends = Session.loadFriends(settings);
            for (int i = 0; i < friends.size(); i++) {
                // Each entry holds the name, the colour and the rating, in that order.
                Object[] friend = (Object[]) friends.get(i);
                setRelation((String) friend[0], (Color) friend[1], (Double) friend[2]);
            }
            List villains = Session.loadVillains(settings);
            for (int i = 0; i < villains.size(); i++) {
                addVillain((String) villains.get(i));
            }
            loadButtons();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a name that was seen talking its style in the panes, coloured as the friend.
     */
    public void markSeen(String name) {
        LogPane[] panes = {mainPane, lobbyPane, echoPane};
        for (int i = 0; i < panes.length; i++) {
            // An existing style is kept, so a new colour needs removeStyle first, as setRelation
            // and colourFriend do.
            if (panes[i].styleFor(name) == null) {
                StyleConstants.setForeground(panes[i].addStyle(name, panes[i].styleFor("")),
                        friendList.getFriendColour(name));
            }
        }
    }

    /**
     * Records a match event while the match options say so: Playing for the user's own match,
     * Watching otherwise.
     */
    public void fireEvent(int code, String first, String second) {
        // Taken first so the user's move is recorded before the event that follows it.
        takeMove();
        // the sounds of the events: a roll, a double, no move, a resignation offered, a match won
        int[][] sounds = {{0, 0}, {2, 4}, {15, 6}, {3, 13}, {9, 15}};
        // A code with no pair plays nothing.
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i][0] == code) {
                playSound(sounds[i][1]);
            }
        }
        // Codes 8 and 17 start or resume the user's own match; they come before the who line
        // that sets playing.
        if (playing || code == 8 || code == 17 ? settings.logWhilePlaying : settings.logWhileWatching) {
            // The writer is made at the first recorded event and reused for every later one.
            if (matchWriter == null) {
                matchWriter = new MatchWriter();
            }
            matchWriter.recordEvent(code, first, second);
        }
    }

    /**
     * Shows a board line (board style 3) on the board: the points are turned to the user's side,
     * where the user moves up from point 1 to 24 as MatchParser lays them out.
     */
    public void showBoardLine(String line) {
        takeMove();
        // Every board line is kept, and the index moves to it, so Previous and Next browse from
        // the newest position.
        gameHistory.history.add(new Object[] {line, "0"});
        gameHistory.index = gameHistory.getLastIndex();
        show(line);
    }

    /**
     * Draws a board line on the board and puts its pips and score in the status bar.
     */
    private void show(String line) {
        // The line must have at least 50 ':'-separated fields, since fields up to 49 are read.
        String[] field = line.split(":");
        int colour = Integer.parseInt(field[41]);
        int direction = Integer.parseInt(field[42]);
        int[] points = new int[26];
        // Each checker counted by field 47 or 48 is 25 pips from home. For example, 2 gives 50.
        int ownPips = 25 * Integer.parseInt(field[47]);
        int otherPips = 25 * Integer.parseInt(field[48]);
        for (int i = 1; i < 25; i++) {
            // Fields 6 to 31 hold the board from 0 to 25 with the colour's checkers positive; it is
            // mirrored for a user who moves down.
            points[i] = colour * Integer.parseInt(field[6 + (direction > 0 ? i : 25 - i)]);
            if (points[i] > 0) {
                // The user's checkers on point i are 25 - i pips from home. For example, 3
                // checkers on point 19 add 18.
                ownPips += (25 - i) * points[i];
            } else {
                // The other side's checkers are negative and move down, so point i adds i pips
                // each. For example, -2 on point 6 adds 12; empty points add 0.
                otherPips -= i * points[i];
            }
        }
        Player own = new Player(Integer.parseInt(field[33]), Integer.parseInt(field[34]));
        // Sending waits until this many steps are made; see mouseReleased.
        mayMove = Integer.parseInt(field[49]);
        // It is the user's turn when the turn field equals the user's colour field.
        boolean turn = field[32].equals(field[41]);
        boolean doubled = field[40].equals("1");
        // A double waits for the one whose turn it is not: that one gets the reject mark.
        position = new BackgammonPosition(points,
                Integer.parseInt(field[47]), Integer.parseInt(field[48]),
                Integer.parseInt(field[45]), Integer.parseInt(field[46]),
                own, new Player(Integer.parseInt(field[35]), Integer.parseInt(field[36])),
                Integer.parseInt(field[37]),
                turn, turn && !own.hasDice() && !doubled, doubled, doubled && !turn, false,
                ' ', direction > 0);
        statusBar.setStatusField(0, ownPips + " - " + otherPips, null);
        statusBar.setStatusField(3, field[4] + " - " + field[5], null);
        boardView.addPiece(position);
    }

 // The board

    /**
     * Loads a saved match into the history and shows its first position.
     */
    void replay(File file) {
        List positions = new MatchParser(mainFrame).loadMatch(AppContext.getInstance().fromFile(file));
        // An empty match leaves the current history and board as they were.
        if (!positions.isEmpty()) {
            gameHistory.history = positions;
            step(0);
            // The replay may count the points the other way than the board showed them.
            boardView.repaint();
        }
    }

    private void step(int index) {
        // Clamped to the history, so Previous at the first and Next at the last position stay
        // where they are.
        gameHistory.index = Math.max(0, Math.min(index, gameHistory.getLastIndex()));
        show(gameHistory.getCurrentState());
        tabs.setSelectedIndex(tabs.indexOfTab("Board"));
    }

    /**
     * Writes the shown position: the JellyFish .pos form, or the text board.
     */
    void export(File file, boolean jellyFish) throws IOException {
        gameHistory.exportFile(jellyFish ? 2 : 0, AppContext.getInstance().fromFile(file));
    }

    private GameHistory gameHistory = new GameHistory();
    // how many checkers the shown board line lets the user move
    private int mayMove;
    private BackgammonPosition position = new BackgammonPosition();
    private BoardMouse boardMouse = new BoardMouse();

    /**
     * Makes the picture board of the set the theme names, or the drawn board when boards/ has no
     * such set.
     */
    private BoardComponent createBoard(String theme) {
        BoardComponent board = boardSets().contains(theme)
                ? new BoardView(theme, false, settings.maxAlpha)
                : new BoardPanel(false, settings.maxAlpha);
        board.addMouseListener(boardMouse);
        board.addMouseMotionListener(boardMouse);
        return board;
    }

    /**
     * Names the picture board sets in boards/ that BoardDirectoryFilter accepts.
     */
    private List boardSets() {
        List names = new ArrayList();
        try {
            Resource[] sets = AppContext.getInstance().getChildByName("boards")
                    .listFiltered(new BoardDirectoryFilter());
            for (int i = 0; i < sets.length; i++) {
                names.add(sets[i].getName());
            }
        } catch (IOException e) {
            // No boards folder: only the drawn board.
        }
        return names;
    }

    private JMenu createBoardMenu() {
        JMenu menu = new JMenu("Board");
        ButtonGroup group = new ButtonGroup();
        List names = boardSets();
        // The empty name stands for the drawn board.
        names.add(0, "");
        for (int i = 0; i < names.size(); i++) {
            final String name = (String) names.get(i);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(
                    name.length() == 0 ? "Drawn" : name,
                    boardView instanceof BoardView ? name.equals(settings.boardTheme) : name.length() == 0);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chooseBoard(name);
                }
            });
            group.add(item);
            menu.add(item);
        }
        return menu;
    }

    /**
     * Puts the chosen board into the Board tab, showing the position the old one showed.
     */
    private void chooseBoard(String theme) {
        settings.boardTheme = theme;
        // The tab index is found before boardView is replaced. The border and the shown position
        // carry over to the new board.
        int index = tabs.indexOfComponent(boardView);
        Border title = boardView.getBorder();
        boardView = createBoard(theme);
        boardView.setBorder(title);
        boardView.applyPreferences(settings);
        boardView.addPiece(position);
        tabs.setComponentAt(index, boardView);
    }

    /**
     * Plays the user's match with the mouse: a click on the roll prompt rolls, on the reject mark
     * rejects, on the undo picture takes back the steps not yet sent; a checker of the user's is
     * dragged to a point an unused die reaches, or home, and moved there on the shown position.
     * When as many steps are made as the board line lets the user move, they are sent as one move.
     */
    private final class BoardMouse extends MouseAdapter {

        // the user's point the dragged checker came from, 0 for the bar; -1 while none is
        private int from = -1;
        private List items;
        private BackgammonPosition lifted;
        // the board line the steps start from, the position they make, the dice not used yet and
        // the steps in the server's numbering
        private BackgammonPosition start;
        private BackgammonPosition moved;
        private List dice = new ArrayList();
        private List steps = new ArrayList();

        public void mouseClicked(MouseEvent e) {
            BoardComponent board = (BoardComponent) e.getComponent();
            if (!boardActive) {
                return;
            }
            if (position.doubleOffered && board.getRejectRect().contains(e.getPoint())) {
                sendCommand("reject", true);
            } else if (position.playerTurn && position.mayRoll && !position.leftPlayer.hasDice()
                    && !position.doubleOffered && board.getRollRect().contains(e.getPoint())) {
                playSound(16);
                sendCommand("roll", true);
            } else if (position.playerTurn && position.leftPlayer.hasDice()
                    && board.getUndoRect().contains(e.getPoint())) {
                playSound(14);
                start = null;
                board.addPiece(position);
            }
        }

        /**
         * Starts the turn's steps anew from the board line shown last, when it is not the one
         * they started from.
         */
        private void follow() {
            // Compares identities. Each new board line is a new position object, and undo and
            // sending set start to null, so either restarts the steps.
            if (start != position) {
                start = position;
                moved = (BackgammonPosition) position.clone();
                steps.clear();
                dice.clear();
                int[] roll = {position.leftPlayer.getDie1(), position.leftPlayer.getDie2()};
                // Doubles give four steps of the one die.
                for (int i = 0; i < (roll[0] == roll[1] ? 4 : 2); i++) {
                    dice.add(Integer.valueOf(roll[i % 2]));
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            BoardComponent board = (BoardComponent) e.getComponent();
            if (!boardActive || !position.playerTurn || !position.leftPlayer.hasDice()) {
                return;
            }
            follow();
            // The bar is tested first; a point polygon that also holds the mouse point takes over,
            // the last match winning.
            if (moved.barCount > 0 && board.getBarRect().contains(e.getPoint())) {
                from = 0;
            }
            for (int i = 1; i < 25; i++) {
                // Only points holding the user's checkers can be picked up.
                if (moved.points[i] > 0 && board.getPolygons()[i].contains(e.getPoint())) {
                    from = i;
                }
            }
            if (from < 0) {
                return;
            }
            // The user moves up, so a die takes the checker beyond 24 home (item 25).
            items = new ArrayList();
            for (int i = 0; i < dice.size(); i++) {
                // Targets past 24 are capped at 25. For example, from 22 a 6 bears off.
                Integer item = Integer.valueOf(Math.min(from + ((Integer) dice.get(i)).intValue(), 25));
                // A point the other side holds with two or more checkers is no target.
                if (!items.contains(item) && (item.intValue() > 24 || moved.points[item.intValue()] > -2)) {
                    items.add(item);
                }
            }
            // A copy, so a release over no target leaves moved unchanged and the checker returns.
            lifted = (BackgammonPosition) moved.clone();
            if (from == 0) {
                lifted.barCount--;
            } else {
                lifted.points[from]--;
            }
            playSound(9);
            board.setItems(items);
            board.setHighlighted(true);
            board.updatePosition(true, e.getX(), e.getY());
            board.addPiece(lifted);
        }

        public void mouseDragged(MouseEvent e) {
            if (from >= 0) {
                BoardComponent board = (BoardComponent) e.getComponent();
                board.updatePosition(true, e.getX(), e.getY());
                board.addPiece(lifted);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (from < 0) {
                return;
            }
            BoardComponent board = (BoardComponent) e.getComponent();
            int to = -1;
            for (int i = 0; i < items.size(); i++) {
                int item = ((Integer) items.get(i)).intValue();
                if (item > 24 ? board.getHomeRect().contains(e.getPoint())
                        : board.getPolygons()[item].contains(e.getPoint())) {
                    to = item;
                }
            }
            board.updatePosition(false, e.getX(), e.getY());
            board.setHighlighted(false);
            if (to >= 0) {
                // Uses up the first die in list order that reaches the target. When bearing off,
                // that may be a larger die than needed: from 22 with dice 6 and 3, both reach 25
                // and the 6 goes.
                for (int i = 0; i < dice.size(); i++) {
                    if (Math.min(from + ((Integer) dice.get(i)).intValue(), 25) == to) {
                        dice.remove(i);
                        break;
                    }
                }
                steps.add(number(from) + "-" + number(to));
                moved = lifted;
                if (to > 24) {
                    moved.offCount++;
                } else {
                    // A lone checker of the other side goes to its bar.
                    if (moved.points[to] == -1) {
                        moved.points[to] = 0;
                        moved.opponentBarCount++;
                    }
                    moved.points[to]++;
                }
                playSound(1);
            }
            board.addPiece(moved);
            // The empty check keeps a release with no step from sending a bare "move" when mayMove
            // is 0.
            if (!steps.isEmpty() && steps.size() >= mayMove) {
                StringBuffer move = new StringBuffer("move");
                for (int i = 0; i < steps.size(); i++) {
                    move.append(' ').append(steps.get(i));
                }
                sendCommand(move.toString(), true);
                // The checkers go back until the server's next board shows the move.
                start = null;
                board.addPiece(position);
            }
            from = -1;
        }

        /**
         * Gives a point of the user in the server's numbering, which counts down for a user
         * moving from 24 to 1.
         */
        private String number(int point) {
            // For example, point 20 of a user whose server numbers count down is sent as "5".
            return point == 0 ? "bar" : point == 25 ? "off"
                    : String.valueOf(position.ascendingNumbers ? point : 25 - point);
        }
    }

 // Lists and chat

    /**
     * Adds the name to the friends, or changes its colour, and saves the friends.
     */
    public void setRelation(String name, Color colour, Double rating) {
        // An existing friend's row is left as it is; only its style is remade.
        if (!friendList.containsFriend(name)) {
            friendList.friendModel.addRow(new Object[] {IconLoader.getIcon(100), name, "", colour,
                    "", String.valueOf(rating), rating, new Double(0.0)});
        }
        // A style made while the name was no friend, or another user's, gives way to this colour.
        removeStyle(name);
        markSeen(name);
        friendList.saveFriends();
    }

    public void addVillain(String name) {
        // Duplicates are ignored, keeping the list and the model in step.
        if (!ignoreList.contains(name)) {
            ignoreList.add(name);
            villainModel.addElement(name);
        }
    }

    public void chatWith(String name) {
        for (int i = 0; i < chatWindows.size(); i++) {
            // One chat window for each name; an open one is brought to the front.
            if (((ChatWindow) chatWindows.get(i)).opponent.equals(name)) {
                ((ChatWindow) chatWindows.get(i)).toFront();
                return;
            }
        }
        chatWindows.add(new ChatWindow(mainFrame, this, name, settings));
    }

    public void removeFriend(String name) {
        friendList.removeFriend(name);
        friendList.saveFriends();
    }

    public void colourFriend(String name) {
        Color colour = JColorChooser.showDialog(mainFrame, name, friendList.getFriendColour(name));
        if (colour != null) {
            for (int i = 0; i < friendList.friendModel.getRowCount(); i++) {
                if (friendList.friendModel.getValueAt(i, 1).equals(name)) {
                    friendList.friendModel.setValueAt(colour, i, 3);
                }
            }
            removeStyle(name);
            markSeen(name);
            friendList.saveFriends();
        }
    }

    /**
     * Takes a name's style out of the panes, so its lines are drawn plain until it is seen again.
     */
    private void removeStyle(String name) {
        LogPane[] panes = {mainPane, lobbyPane, echoPane};
        for (int i = 0; i < panes.length; i++) {
            panes[i].removeStyle(name);
        }
    }

    public void leaveMessage(String name) {
        String text = JOptionPane.showInputDialog(mainFrame, "Message to " + name);
        if (text != null && text.length() > 0) {
            sendCommand("message " + name + " " + text, true);
        }
    }

    public void showAddFriendDialog() {
        String name = JOptionPane.showInputDialog(mainFrame, "Name of the friend");
        if (name != null && name.length() > 0) {
            // The name is added to the lookups and to the friends, in blue with rating 0, before
            // whois is sent.
            pendingLookups.add(name);
            setRelation(name, Color.blue, new Double(0.0));
            sendCommand("whois " + name, true);
        }
    }

    /**
     * Returns the points of the who list's invitation box.
     */
    public String getMatchLength() {
        String points = ((JTextField) playerRecords.pointsCombo.getEditor().getEditorComponent()).getText();
        // "Resume" is sent as a blank, as the who list's own invite does.
        return points.equalsIgnoreCase("Resume") ? " " : points;
    }

    /**
     * Fills the tags of a message with the names selected in the lists.
     */
    public String formatMessage(String message) {
        // An unselected villain becomes the empty string.
        return message.replaceAll("%Player", playerRecords.selectedName)
                .replaceAll("%Inviter", playerTable.selectedName)
                .replaceAll("%Friend", friendList.selectedName)
                .replaceAll("%Villain", villainList.getSelectedValue() == null ? "" : (String) villainList.getSelectedValue())
                .replaceAll("%Opponent", opponentName);
    }
}
