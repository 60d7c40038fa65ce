import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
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
    public boolean connected, recordingMatches, busy, watching, boardActive, opponentTwoSeen;
    public String userName = "";
    public String opponentName = "";

    private JTextField inputField;
    private JToolBar toolBar;
    private List buttons = new ArrayList();
    private DefaultListModel villainModel = new DefaultListModel();
    private JList villainList = new JList(villainModel);
    private JMenuItem loginItem, logoutItem, serverItem, registerItem, exitItem, profileItem,
            fontItem, colourItem, matchItem, buttonsItem, exporterItem, ratingItem, manualItem;
    private final MessageQueue queue = new MessageQueue();
    private AppContext parser;
    private Socket socket;
    private MatchWriter matchWriter;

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
        mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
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
        mainPane.setTextFont(new Font(settings.consoleFont, Font.PLAIN, settings.chatFontSize));
        lobbyPane.setTextFont(new Font(settings.listFont, Font.PLAIN, settings.listFontSize));
        echoPane.setTextFont(new Font(settings.chatFont, Font.PLAIN, settings.consoleFontSize));
        playerRecords.setTableFont(settings.statusFont, settings.statusFontSize);
        friendList.applyFont(settings.statusFont, settings.statusFontSize);
        playerTable.applyFont(settings.statusFont, settings.statusFontSize);
    }

    /**
     * Puts the user's programmable buttons on the tool bar; a press sends its command.
     */
    private void setButtons(List list) {
        for (int i = 0; i < buttons.size(); i++) {
            toolBar.remove((JButton) buttons.get(i));
        }
        buttons = list;
        for (int i = 0; i < buttons.size(); i++) {
            JButton button = (JButton) buttons.get(i);
            ActionListener[] listeners = button.getActionListeners();
            for (int j = 0; j < listeners.length; j++) {
                button.removeActionListener(listeners[j]);
            }
            button.setEnabled(true);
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
        }
    }

 // The connection

    /**
     * Asks for name and password, connects to the server and starts the reader and writer.
     */
    public void login() {
        if (connected || socket != null) {
            return;
        }
        LoginDialog dialog = new LoginDialog(mainFrame, settings);
        dialog.setVisible(true);
        if (dialog.getResult() != LoginDialog.OK_RESULT) {
            return;
        }
        settings.lastUser = dialog.getUsername();
        settings.autoConnect = dialog.isRememberPassword();
        settings.chatInput = settings.autoConnect ? dialog.getPassword() : "";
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
        final Socket s = socket;
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read(s, "login " + settings.serverEntries + " 1008 " + name + " " + password);
            }
        });
        Thread writer = new Thread(new Runnable() {
            public void run() {
                write(s);
            }
        });
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
    }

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
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        parser.parseLine(text);
                    }
                });
            }
        } catch (IOException e) {
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                closeConnection();
            }
        });
    }

    private void write(Socket s) {
        try {
            PrintWriter out = new PrintWriter(s.getOutputStream());
            while (!s.isClosed()) {
                String command = queue.dequeue();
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
    }

    /**
     * Says goodbye to the server and closes the connection.
     */
    public void disconnect() {
        if (socket != null) {
            sendCommand("bye", true);
            try {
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
        queue.enqueue("", true);
        connected = false;
        recordingMatches = false;
        statusBar.setStatusField(1, "Off-Line", null);
    }

    /**
     * Saves everything of the user and ends the program.
     */
    public void exit() {
        disconnect();
        save();
        SoundManager.closeSounds();
        mainFrame.dispose();
        System.exit(0);
    }

    /**
     * Saves the last user, the preferences, the column layout, friends and villains.
     */
    void save() {
        playerRecords.saveSettings();
        try {
            Session.saveLastUser(settings);
            Session.savePreferences(settings);
            if (settings.lastUser.length() > 0) {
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
    public void setPhase(int phase) {
        SoundManager.playSound(phase);
    }

    public void setReady(boolean ready) {
        readyToggle.setSelected(ready);
    }

    public void setHearShouts(boolean silent) {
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
            if (panes[i].styleFor(name) == null) {
                StyleConstants.setForeground(panes[i].addStyle(name, panes[i].styleFor("")),
                        friendList.getFriendColour(name));
            }
        }
    }

    public void fireEvent(int code, String first, String second) {
        if (watching ? settings.confirmDisconnect : settings.autoReply) {
            if (matchWriter == null) {
                matchWriter = new MatchWriter();
            }
            matchWriter.recordEvent(code, first, second);
        }
    }

    public void sendLine(String line) {
        throw new UnsupportedOperationException("ChatClient.sendLine: the board line parser");
    }

 // Lists and chat

    /**
     * Adds the name to the friends, or changes its colour, and saves the friends.
     */
    public void setRelation(String name, Color colour, Double rating) {
        if (!friendList.containsFriend(name)) {
            friendList.friendModel.addRow(new Object[] {IconLoader.getIcon(100), name, "", colour,
                    "", rating, rating, new Double(0.0)});
        }
        markSeen(name);
        friendList.saveFriends();
    }

    public void addVillain(String name) {
        if (!ignoreList.contains(name)) {
            ignoreList.add(name);
            villainModel.addElement(name);
        }
    }

    public void chatWith(String name) {
        for (int i = 0; i < chatWindows.size(); i++) {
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
            LogPane[] panes = {mainPane, lobbyPane, echoPane};
            for (int i = 0; i < panes.length; i++) {
                panes[i].removeStyle(name);
            }
            markSeen(name);
            friendList.saveFriends();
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
            pendingLookups.add(name);
            setRelation(name, Color.blue, new Double(0.0));
            sendCommand("whois " + name, true);
        }
    }

    /**
     * Returns the points of the who list's invitation box.
     */
    public String getMatchLength() {
        return ((JTextField) playerRecords.pointsCombo.getEditor().getEditorComponent()).getText();
    }

    /**
     * Fills the tags of a message with the names selected in the lists.
     */
    public String formatMessage(String message) {
        return message.replaceAll("%Player", playerRecords.selectedName)
                .replaceAll("%Inviter", playerTable.selectedName)
                .replaceAll("%Friend", friendList.selectedName)
                .replaceAll("%Villain", villainList.getSelectedValue() == null ? "" : (String) villainList.getSelectedValue())
                .replaceAll("%Opponent", opponentName);
    }
}
