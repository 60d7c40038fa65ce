/*
 * Turns each line the server sends into client actions. parseLine dispatches on a leading numeric
 * code of one or two digits to a dedicated handler, sends board lines to the board view, and
 * passes everything else to handleUnknownLine, a word-by-word state machine that recognises known
 * sentences. State kept between calls: buffering and pendingText collect lines between codes 3 and
 * 4, and playerInfo, while non-null, diverts every non-board line into a player information record
 * until its email line arrives. Handlers work through the ChatClient: styled pane text, numbered
 * events, commands sent back, sounds and player lists. Several handlers split a line at a period
 * and feed the rest back to parseLine, so one server line can yield several actions in order.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;

/**
 ** Parses every line sent by the fibs server and triggers the corres-
 ** ponding actions and events. For example, when it gets the line
 ** "1 playername 958606400 localhost" after the login, it sets the
 ** connected flag, greets the user, sends the fibs command to set the
 ** boardstyle to 3 and plays sound 17.
 */

public final class AppContext {

 // Instance variables

    private ChatClient client;
    /**
     * True between a code-3 line and the next code-4 line. While set, only lines whose first token
     * is not a recognised code are collected; coded lines are still dispatched as usual.
     */
    private boolean buffering;
    /**
     * Holds the collected lines, each followed by a newline. Code 4 logs it and replaces it with a
     * new buffer.
     */
    private StringBuffer pendingText;
    /**
     * Non-null only while a player information record is being collected. handleInfoLine creates
     * it on the first such line and resets it to null once the record's email line has been seen.
     */
    private TextRecord playerInfo;

 // Construction

    private AppContext() {};

    /**
     ** Returns the shared instance, creating it on first use.
     */

    public static Resource getInstance() {
        // Checked on every call, so the first caller creates the shared object and later callers
        // get that same object.
        if (ParserHolder.instance == null) {
            // The resource is rooted at the directory named by the user.dir system property, which
            // is the JVM's working directory.
            ParserHolder.instance = new FileResource(new java.io.File(System.getProperty("user.dir")));
        }
        return ParserHolder.instance;
    }

    /**
     * A new parser starts outside any code-3 block with an empty buffer, and with playerInfo still
     * null, so no information record is in progress.
     */
    public AppContext(ChatClient client) {
        this.client = client;
        buffering = false;
        pendingText = new StringBuffer();
    }

 // Interface

    /**
     ** Takes a single line sent by the fibs server and parses it.
     */

    public final void parseLine(String line) {
        // Delimiters are returned as tokens, so a line that starts with a space yields " " as its
        // first token. That token is one character long and falls into the default branch of the
        // single-digit switch.
        StringTokenizer tz = new StringTokenizer(line, " ", true);
        // An empty line has no tokens, so hasMoreTokens alone already stops it before nextToken
        // could throw.
        if (! tz.hasMoreTokens() || line.length() <= 0) {
            return;
        }
        String first = tz.nextToken();
        // Board lines are tested before the info-record check, so a board line arriving in the
        // middle of an information record is still drawn and does not overwrite a record slot.
        if (first.startsWith("board:")) {
               handleLongLine(line);
               return;
        }
        // While a record is open, every remaining line goes to handleInfoLine regardless of any
        // leading code, until that method closes the record.
        if (playerInfo != null) {
            handleInfoLine(line);
            return;
        }
        // One-character codes are followed by a space, so substring(2) drops both. For example, "1
        // name 958606400 localhost" reaches handleLogin as "name 958606400 localhost".
        if (first.length() == 1) {
            switch (first.charAt(0)) {
                case '1' :
                    handleLogin(line.substring(2));
                    return;
                case '2' :
                    handleToggles(line.substring(2));
                    return;
                case '3' :
                    // Collect the following lines until code 4 arrives.
                    buffering = true;
                    return;
                case '4' :
                    // Log the collected lines as one block.
                    buffering = false;
                    // The whole block is logged at once with style 6, after the flag is cleared.
                    client.log(pendingText.toString(), 6);
                    pendingText = new StringBuffer();
                    return;
                case '5' :
                    handleBoardStatus(line.substring(2));
                    return;
                case '6' :
                    // Once the who list is complete, handleBoardStatus stops saving the rating
                    // from every own status record.
                    client.whoListComplete = true;
                    return;
                case '7' :
                    handleUserOn(line.substring(2));
                    return;
                case '8' :
                    handleUserOff(line.substring(2));
                    return;
                case '9' :
                    showMessage(line.substring(2));
                    return;
                // A single character that is not a digit 1 to 9, such as '0', a letter or a
                // leading space, is either collected into the block or parsed as free text.
                default :
                    if (buffering) {
                        pendingText.append(line).append('\n');
                    } else {
                        handleUnknownLine(line);
                    }
                    return;
            }
        } else if (first.length() == 2 && first.charAt(0) == '1') {
            switch (first.charAt(1)) {
                case '0' :
                    handleMessageDelivered(line.substring(3));
                    return;
                case '1' :
                    handleMessageSaved(line.substring(3));
                    return;
                case '2' :
                    handleSay(line.substring(3));
                    return;
                case '3' :
                    handleShout(line.substring(3));
                    return;
                case '4' :
                    handleWhisper(line.substring(3));
                    return;
                case '5' :
                    handleKibitz(line.substring(3));
                    return;
                case '6' :
                    handleTell(line.substring(3));
                    return;
                case '7' :
                    showOwnShout(line.substring(3));
                    return;
                case '8' :
                    showOwnWhisper(line.substring(3));
                    return;
                case '9' :
                    showOwnKibitz(line.substring(3));
                    return;
                default :
                    if (buffering) {
                        pendingText.append(line).append('\n');
                    } else {
                        handleUnknownLine(line);
                    }
                    return;
            }
        } else {
            if (buffering) {
                pendingText.append(line).append('\n');
            } else {
                handleUnknownLine(line);
            }
        }
    }

 // Implementation

  // Handlers 
    /**
     ** Handles board lines. If further text follows the board, the board
     ** part is passed on alone and the rest is parsed separately.
     */
    private void handleLongLine(String line) {
        // Colons and spaces both split here, so the board fields and any words after them are
        // counted together. More than 53 tokens means text follows the board on the same line.
        StringTokenizer tz = new StringTokenizer(line, ": ", false);
        if (tz.countTokens() > 53) {
            // Addition binds tighter than the shift, so the capacity is (length + 1) * 2. A
            // 100-character line reserves 202 characters.
            StringBuffer commandBuffer = new StringBuffer(line.length() + 1 << 1);
            // The loop copies the first 52 tokens, "board" included, each followed by a colon. The
            // '0' appended after it stands in for the 53rd field.
            for (int i = 1; i < 53; i++) {
                if (tz.hasMoreTokens()) {
                    commandBuffer.append(tz.nextToken()).append(':');
                } else {
                    break;
                }
            }
            commandBuffer.append('0');
            client.showBoardLine(commandBuffer.toString());
            // The cut offset is the rebuilt length. It lines up with the original only when every
            // separator there is one character and the field replaced by '0' is one character
            // wide. Everything from that offset on is treated as a separate line.
            String remainder = line.substring(commandBuffer.length()); 
            // The remainder usually begins with a space. parseLine then sees " " as its first
            // token, and handleUnknownLine, which ignores delimiters, skips it.
            parseLine(remainder);
            return;
        }
        client.showBoardLine(line);
    }

 // Handlers for codes signaling application functions

    /**
     ** Handles the login line: stores the user name, greets the user and
     ** sets up the session.
     */
    private void handleLogin(String line) {
        // The three fields are the user name, the last login time in seconds and the host. A
        // shorter line makes nextToken throw, and that exception is not caught here.
        StringTokenizer tz = new StringTokenizer(line, " ", false);
        String name = tz.nextToken();
        long lastLogin = Long.valueOf(tz.nextToken());
        String host = tz.nextToken();
        // The current time is taken only to get a Date object. The next line replaces its value
        // with the login seconds times 1000, for example 958606400 becoming 958606400000
        // milliseconds.
        Date time = Calendar.getInstance().getTime();
        time.setTime(lastLogin * 1000L);
        client.connected = true;
        client.userName = name;
        // The name is also stored as settings.lastUser. handleMatchOffer uses it to look up the
        // user's own rating.
        client.settings.lastUser = name;
        client.log("Welcome " + name + "!", 6);
        client.log("Your last login was " + time.toString() + " from " + host, 6);
        // Right after login the client sends the board style command, and then sets status field 1
        // with icon 30 and refreshes the window.
        client.sendCommand("set boardstyle 3", true);
        client.playSound(17);
        client.statusBar.setStatusField(1, "On-Line", IconLoader.getIcon(30));
        client.refresh();
    }

    /**
     ** Handles the settings line sent after the login. Fields that are not
     ** needed are skipped; missing toggles are switched on.
     */
    private void handleToggles(String line) {
        // Fields are read by position, and only the exact text "1" counts as on. The sequence
        // skips 1 field, reads 8, skips 1, reads 4, skips 1, reads 2, skips 1, reads 2 and skips
        // 1. That is 21 tokens in all, and a shorter line throws NoSuchElementException.
        boolean[] toggles = new boolean[16];
        StringTokenizer tz = new StringTokenizer(line, " ", false);
        tz.nextToken();
        toggles[0] = "1".equals(tz.nextToken());
        toggles[1] = "1".equals(tz.nextToken());
        toggles[2] = "1".equals(tz.nextToken());
        toggles[3] = "1".equals(tz.nextToken());
        toggles[4] = "1".equals(tz.nextToken());
        toggles[5] = "1".equals(tz.nextToken());
        toggles[6] = "1".equals(tz.nextToken());
        toggles[7] = "1".equals(tz.nextToken());
        tz.nextToken();
        toggles[8] = "1".equals(tz.nextToken());
        toggles[9] = "1".equals(tz.nextToken());
        toggles[10] = "1".equals(tz.nextToken());
        toggles[11] = "1".equals(tz.nextToken());
        tz.nextToken();
        toggles[12] = "1".equals(tz.nextToken());
        toggles[13] = "1".equals(tz.nextToken());
        tz.nextToken();
        toggles[14] = "1".equals(tz.nextToken());
        toggles[15] = "1".equals(tz.nextToken());
        tz.nextToken();
        // Only four of the sixteen values are pushed to the client: index 13 for ready, 15 for
        // muting shouts, 14 for being informed and 3 for forced moves.
        client.setReady(toggles[13]);
        client.setMuteShouts(toggles[15]);
        client.setInformed(toggles[14]);
        client.setForcedMoves(toggles[3]);
        // A single toggle command names only the settings that are off. For example, if toggles[1]
        // is false and toggles[9] and [11] are true, the command is "toggle autoboard ". When all
        // three are on, nothing is sent.
        if (! toggles[9] || ! toggles[1] || ! toggles[11]) {
            client.sendCommand("toggle " + (toggles[9] ? "" : "moreboards ")
                    + (toggles[1] ? "" : "autoboard ")
                    + (toggles[11] ? "" : "notify "), true);
        }
    }

    /**
     ** Handles player status records. For the own name, the board display
     ** is started or ended; for every name, the player lists are updated.
     */
    private void handleBoardStatus(String line) {
        // The record is a name followed by eleven fields, indexed 0 to 10 after the name. Field 0
        // holds "-" or an opponent name, and field 1 holds "-" or a watched name.
        String[] info = new String[11];
        StringTokenizer tz = new StringTokenizer(line, " ", false);
        String userName = tz.nextToken();
        // countTokens counts only what remains after the name. A record with any other number of
        // fields is ignored completely: no session change and no list update.
        if (tz.countTokens() == 11) {
            for (int i = 0; i < 11; i++) {
                if (tz.hasMoreTokens()) {
                    info[i] = tz.nextToken();
                } else {
                    break;
                }
            }
            if (userName.equals(client.userName)) {
                // The user counts as ready only when field 2 is "1" and there is no opponent in
                // field 0.
                client.setReady(info[2].equals("1") && info[0].equals("-"));
                if (! "-".equals(info[0])) {
                    client.opponentName = info[0];
                }
                // Not playing yet: an opponent appearing starts the board display, the board
                // request, the tab switch, the rating save and sound 8.
                if (! client.playing) {
                    if (! info[0].equals("-")) {
                        client.opponentName = info[0];
                        client.boardView.display(
                                               client.playerRecords.getPlayerStats(
                                                       client.opponentName),
                                               true);
                        client.playing = true;
                        client.boardActive = true;
                        client.sendCommand("board", true);
                        client.tabs.setSelectedIndex(
                                               client.tabs.indexOfTab("Board"));
                        // Fields 4 and 5 of the own record are the values handed to
                        // MatchStore.saveRating. The same pair is saved again when a match ends
                        // and during the initial who listing.
                        MatchStore.saveRating(
                                client.settings, info[4], info[5]);
                        client.playSound(8);
                    }
                    // The board is requested only when field 1 changes from "-" to a name, not on
                    // every record. watching remembers the last state.
                    if (! client.watching && ! info[1].equals("-")) {
                        client.sendCommand("board", true);
                        client.tabs.setSelectedIndex(
                                               client.tabs.indexOfTab("Board"));
                        client.fireEvent(10, " ", " ");
                    }
                    client.watching = ! info[1].equals("-");
                } else {
                    // Already playing: the opponent going back to "-" ends the board display and
                    // shows the user's own record.
                    if (info[0].equals("-")) { 
                        if (client.playing) {
                            client.boardView.display(
                                            client.playerRecords.getPlayerStats(
                                                           client.userName),
                                            false);
                            MatchStore.saveRating(
                                    client.settings, info[4], info[5]);
                        }
                        client.playing = false;
                        client.boardActive = false;
                    }
                }
                // Until a code-6 line sets whoListComplete, every own record also saves the
                // rating, so the stored value tracks the first full listing.
                if (! client.whoListComplete) {
                    MatchStore.saveRating(client.settings, info[4], info[5]);
                }
            }
              // Maintain player record regardless of who it is
            PlayerInfo player = new PlayerInfo(userName, info);
            client.playerRecords.updatePlayer(player);
            client.friendList.updateFriendStatus(
                    userName, player.status, player.rating);
            // The sender's row is removed from the player table. handleMatchOffer inserts rows
            // into that same table, so a fresh status record clears a pending offer row.
            client.playerTable.removeUser(userName);
        }
    }

    /**
     ** Handles a user login notice. It is shown if notifications are on or
     ** the user is listed, and an open chat window with the user is
     ** enabled again.
     */
    private void handleUserOn(String line) {
        // The name is the first word, and prefix is everything after the first space. The display
        // code expects the name to appear again inside prefix; with "abc abc logs in." the parts
        // are "", "abc" and " logs in.".
        String name = firstToken(line);
        String prefix = remainingText(line);
        if (client.notifyToggle.isSelected() || client.friendList.containsFriend(name)) {
            // The text is appended in three pieces so that only the name gets its own style. The
            // text before and after it uses the default style.
            client.lobbyPane.append(
                    prefix.substring(0, prefix.indexOf(name)),
                    (AttributeSet) client.lobbyPane.styleFor(""));
            client.lobbyPane.append(name, (AttributeSet) client.lobbyPane.styleFor(name));
            client.lobbyPane.append(
                    prefix.substring(prefix.indexOf(name) + name.length()) 
                    + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
            // The echo pane copy uses the lobby pane's styles, so both show the same colouring.
            if (client.echoToggle.isSelected()) {
                client.echoPane.append(
                        prefix.substring(0, prefix.indexOf(name)),
                        (AttributeSet) client.lobbyPane.styleFor(""));
                client.echoPane.append(name, (AttributeSet) client.lobbyPane.styleFor(name));
                client.echoPane.append(
                        prefix.substring(prefix.indexOf(name) + name.length())
                        + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
            }
        }
        // The friend sound plays whether or not the notice was displayed.
        if (client.friendList.containsFriend(name)) {
            client.playSound(11);
        }
        // Only the first chat window whose opponent matches is re-enabled. The break stops the
        // search there.
        for (int i = 0; i < client.chatWindows.size(); i++) {
            if (((ChatWindow) client.chatWindows.get(i)).opponent.equals(name)) {
                ((ChatWindow) client.chatWindows.get(i)).setEnabled(true);
                break;
            }
        }
    }

    /**
     ** Handles a user logout notice. The user is removed from the player
     ** lists and an open chat window with the user is disabled.
     */
    private void handleUserOff(String line) {
        // The name and text are split and displayed exactly as in handleUserOn; only the list
        // cleanup below differs.
        String name = firstToken(line);
        String prefix = remainingText(line);
        if (client.notifyToggle.isSelected() || client.friendList.containsFriend(name)) {
            client.lobbyPane.append(
                    prefix.substring(0, prefix.indexOf(name)),
                    (AttributeSet) client.lobbyPane.styleFor(""));
            client.lobbyPane.append(name, (AttributeSet) client.lobbyPane.styleFor(name));
            client.lobbyPane.append(
                    prefix.substring(prefix.indexOf(name) + name.length()) 
                    + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
            if (client.echoToggle.isSelected()) {
                client.echoPane.append(
                        prefix.substring(0, prefix.indexOf(name)),
                        (AttributeSet) client.lobbyPane.styleFor(""));
                client.echoPane.append(name, (AttributeSet) client.lobbyPane.styleFor(name));
                client.echoPane.append(
                        prefix.substring(prefix.indexOf(name) + name.length())
                        + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
            }
        }
        // The cleanup runs whether or not the notice was shown. It records the friend's logout
        // time, drops the player record and removes any offer row.
        client.friendList.setLogoutTime(name);
        client.playerRecords.removePlayer(name);
        client.playerTable.removeUser(name);
        for (int i = 0; i < client.chatWindows.size(); i++) {
            if (((ChatWindow) client.chatWindows.get(i)).opponent.equals(name)) {
                ((ChatWindow) client.chatWindows.get(i)).setEnabled(false);
                break;
            }
        }
    }

    /**
     ** Shows a message in the main text area.
     */
    private void showMessage(String line) {
        // Delimiters are kept as tokens so that the message keeps its original spacing. After the
        // sender, three tokens are discarded: a space, the second word and another space.
        StringTokenizer tz = new StringTokenizer(line, " ", true);
        String sender  = tz.nextToken();
        tz.nextToken();
        tz.nextToken();
        tz.nextToken();
        StringBuffer buff = new StringBuffer();
        // For "abc xyz hi  there", the tokens after the skip are "hi", " ", " ", "there", so the
        // message becomes "hi  there" with both spaces kept.
        while (tz.hasMoreTokens()) {
            buff.append(tz.nextToken());
        }
        String message = buff.toString();
        // Messages from ignored senders are dropped without any trace, and no sound is
        // played.
        if (! client.ignoreList.contains(sender)) {
            client.mainPane.append("Message", (AttributeSet) client.mainPane.styleFor("%message"));
            client.mainPane.append(" from ", (AttributeSet) client.mainPane.styleFor(""));
            client.mainPane.append(sender, (AttributeSet) client.mainPane.styleFor(sender));
            client.mainPane.append(": " + message + "\n", (AttributeSet) client.mainPane.styleFor(""));
            if (client.echoToggle.isSelected()) {
                client.echoPane.append("Message", (AttributeSet) client.mainPane.styleFor("%message"));
                client.echoPane.append(" from ", (AttributeSet) client.mainPane.styleFor(""));
                client.echoPane.append(sender, (AttributeSet) client.mainPane.styleFor(sender));
                client.echoPane.append(": " + message + "\n", (AttributeSet) client.mainPane.styleFor(""));
            }
            client.playSound(3);
        }
    }

    /**
     ** Shows that a message was delivered to the given user.
     */
    private void handleMessageDelivered(String name) {
        // The text after code 10 is used whole as the name, so it gets the name's style in both
        // panes.
        client.mainPane.append("Message", (AttributeSet) client.mainPane.styleFor("%message"));
        client.mainPane.append(" delivered to ", (AttributeSet) client.mainPane.styleFor(""));
        client.mainPane.append(name, (AttributeSet) client.mainPane.styleFor(name));
        client.mainPane.append(".\n", (AttributeSet) client.mainPane.styleFor(""));
        if (client.echoToggle.isSelected()) {
            client.echoPane.append("Message", (AttributeSet) client.mainPane.styleFor("%message"));
            client.echoPane.append(" delivered to ", (AttributeSet) client.mainPane.styleFor(""));
            client.echoPane.append(name, (AttributeSet) client.mainPane.styleFor(name));
            client.echoPane.append(".\n", (AttributeSet) client.mainPane.styleFor(""));
        }
    }

    /**
     ** Shows that a message to the given user was saved.
     */
    private void handleMessageSaved(String name) {
        // This is the same layout as the delivered notice, with the wording changed to report a
        // saved message.
        client.mainPane.append("Message", (AttributeSet) client.mainPane.styleFor("%message"));
        client.mainPane.append(" to ", (AttributeSet) client.mainPane.styleFor(""));
        client.mainPane.append(name, (AttributeSet) client.mainPane.styleFor(name));
        client.mainPane.append(" was saved.\n", (AttributeSet) client.mainPane.styleFor(""));
        if (client.echoToggle.isSelected()) {
            client.echoPane.append("Message", (AttributeSet) client.mainPane.styleFor("%message"));
            client.echoPane.append(" to ", (AttributeSet) client.mainPane.styleFor(""));
            client.echoPane.append(name, (AttributeSet) client.mainPane.styleFor(name));
            client.echoPane.append(" was saved.\n", (AttributeSet) client.mainPane.styleFor(""));
        }
    }

  // Handlers for say commands

    /**
     ** Handles say events, marks the user as seen and logs the message.
     */
    private void handleSay(String line) {
        // The line is the sender's name, a space and the message text.
        String name = firstToken(line);
        String message = remainingText(line);
        boolean grayed = false;
        if (! client.ignoreList.contains(name)) {
            // If a chat window is open with the sender, the message goes there as well, and the
            // main-pane copy is drawn in the grayed style.
            for (int i = 0; i < client.chatWindows.size(); i++) {
                if (((ChatWindow)client.chatWindows.get(i)).opponent.equals(name)) {
                    ((ChatWindow)client.chatWindows.get(i)).appendMessage(name, message);
                    grayed = true;
                    break;
                }
            }
            client.mainPane.append(name, (AttributeSet) client.mainPane.styleFor(name));
            client.mainPane.append(" says: ", (AttributeSet) client.mainPane.styleFor("%say"));
            client.mainPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(grayed ? "%grayed" : ""));
            if (client.echoToggle.isSelected()) {
                client.echoPane.append(name,  (AttributeSet) client.mainPane.styleFor(name));
                client.echoPane.append(" says: ",  (AttributeSet) client.mainPane.styleFor("%say"));
                client.echoPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(grayed ? "%grayed" : ""));
            }
            // markSeen runs and sound 3 plays only for senders that are not ignored. Ignored
            // senders produce no output at all.
            client.markSeen(name);
            client.playSound(3);
        }
    }

    /**
     ** Handles shouts from other players unless the sender is ignored or
     ** shouts are turned off.
     */
    private void handleShout(String line) {
        String name = firstToken(line);
        String message = remainingText(line);
        // Ignored senders are always hidden. When the mute toggle is selected, only the one fixed
        // sender name tested here is still shown.
        if (! client.ignoreList.contains(name)
                && (! client.muteShoutsToggle.isSelected() || name.equals("JavaFIBS"))) {
            // Shouts go to the lobby pane, unlike says and whispers, which go to the main pane.
            client.lobbyPane.append(name, (AttributeSet) client.lobbyPane.styleFor(name));
            client.lobbyPane.append(" shouts: ", (AttributeSet) client.lobbyPane.styleFor("%shout"));
            client.lobbyPane.append(message + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
            if (client.echoToggle.isSelected()) {
                client.echoPane.append(name, (AttributeSet) client.lobbyPane.styleFor(name));
                client.echoPane.append(" shouts: ", (AttributeSet) client.lobbyPane.styleFor("%shout"));
                client.echoPane.append(message + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
            }
        }
    }

    /**
     ** Handles whispers, marks the user as seen and logs the message.
     */
    private void handleWhisper(String line) {
        // The flow matches handleSay: chat window copy, grayed main text, optional echo, markSeen
        // and sound 3, but with the whisper label and style.
        String name = firstToken(line);
        String message = remainingText(line);
        boolean grayed = false;
        if (! client.ignoreList.contains(name)) {
            for (int i = 0; i < client.chatWindows.size(); i++) {
                if (((ChatWindow)client.chatWindows.get(i)).opponent.equals(name)) {
                    ((ChatWindow)client.chatWindows.get(i)).appendMessage(name, message);
                    grayed = true;
                    break;
                }
            }
            client.mainPane.append(name, (AttributeSet) client.mainPane.styleFor(name));
            client.mainPane.append(" whispers: ", (AttributeSet) client.mainPane.styleFor("%whisper"));
            client.mainPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(grayed ? "%grayed" : ""));
            if (client.echoToggle.isSelected()) {
                client.echoPane.append(name,  (AttributeSet) client.mainPane.styleFor(name));
                client.echoPane.append(" whispers: ",  (AttributeSet) client.mainPane.styleFor("%whisper"));
                client.echoPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(grayed ? "%grayed" : ""));
            }
            client.markSeen(name);
            client.playSound(3);
        }
    }

    /**
     ** Handles kibitzes, marks the user as seen and logs the message. If 
     ** an ignored player kibitzes during the user's match, he is made
     ** a blind watcher.
     */
    private void handleKibitz(String line) {
        // The flow matches handleSay, with the kibitz label; the blinding check after the ignore
        // block is separate.
        String name = firstToken(line);
        String message = remainingText(line);
        boolean grayed = false;
        if (! client.ignoreList.contains(name)) {
            for (int i = 0; i < client.chatWindows.size(); i++) {
                if (((ChatWindow)client.chatWindows.get(i)).opponent.equals(name)) {
                    ((ChatWindow)client.chatWindows.get(i)).appendMessage(name, message);
                    grayed = true;
                    break;
                }
            }
            client.mainPane.append(name, (AttributeSet) client.mainPane.styleFor(name));
            client.mainPane.append(" kibitzes: ", (AttributeSet) client.mainPane.styleFor("%kibitz"));
            client.mainPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(grayed ? "%grayed" : ""));
            if (client.echoToggle.isSelected()) {
                client.echoPane.append(name,  (AttributeSet) client.mainPane.styleFor(name));
                client.echoPane.append(" kibitzes: ",  (AttributeSet) client.mainPane.styleFor("%kibitz"));
                client.echoPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(grayed ? "%grayed" : ""));
            }
            client.markSeen(name);
            client.playSound(3);
        }
        // Runs outside the ignore check, so an ignored watcher who kibitzes while the user plays
        // is blinded. The opponent is never blinded.
        if (client.playing && ! client.opponentName.equals(name)) {
            if (client.ignoreList.contains(name)) {
                client.sendCommand("blind " + name, true);
            }
        }
    }

    /**
     ** Shows a 'tell' sent by the user, also in an open chat window with
     ** the addressee.
     */
    private void handleTell(String line) {
        // Here the name is the addressee. The text is copied into that person's chat window under
        // the user's own name.
        String name = firstToken(line);
        String tellMessage = remainingText(line);
        boolean grayed = false;
        for (int i = 0; i < client.chatWindows.size(); i++) {
            if (((ChatWindow)client.chatWindows.get(i)).opponent.equals(name)) {
                ((ChatWindow)client.chatWindows.get(i)).appendMessage(client.userName, tellMessage);
                grayed = true;
                break;
            }
        }
        client.mainPane.append("You", (AttributeSet) client.mainPane.styleFor("%you"));
        client.mainPane.append(" tell ", (AttributeSet) client.mainPane.styleFor("%say"));
        client.mainPane.append(name + ": ", (AttributeSet) client.mainPane.styleFor(name));
        client.mainPane.append(tellMessage + "\n", (AttributeSet) client.mainPane.styleFor(grayed ? "%grayed" : ""));
        if (client.echoToggle.isSelected()) {
            client.echoPane.append("You",  (AttributeSet) client.mainPane.styleFor("%you"));
            client.echoPane.append(" tell ",  (AttributeSet) client.mainPane.styleFor("%say"));
            client.echoPane.append(name + ": ",  (AttributeSet) client.mainPane.styleFor(name));
            client.echoPane.append(tellMessage + "\n", (AttributeSet) client.mainPane.styleFor(grayed ? "%grayed" : ""));
        }
        // markSeen is called for the addressee. Unlike received messages, no sound is played.
        client.markSeen(name);
    }

    /**
     ** Shows a shout sent by the user.
     */
    private void showOwnShout(String message) {
        // The user's own shouts go to the lobby pane with the "%youshout" style for "You". Own
        // whispers and kibitzes below go to the main pane.
        client.lobbyPane.append("You", (AttributeSet) client.lobbyPane.styleFor("%youshout"));
        client.lobbyPane.append(" shout: ", (AttributeSet) client.lobbyPane.styleFor("%shout"));
        client.lobbyPane.append(message + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
        if (client.echoToggle.isSelected()) {
            client.echoPane.append("You", (AttributeSet) client.lobbyPane.styleFor("%youshout"));
            client.echoPane.append(" shout: ", (AttributeSet) client.lobbyPane.styleFor("%shout"));
            client.echoPane.append(message + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
        }
    }

    /**
     ** Shows a whisper sent by the user.
     */
    private void showOwnWhisper(String message) {
        client.mainPane.append("You", (AttributeSet) client.mainPane.styleFor("%you"));
        client.mainPane.append(" whisper: ", (AttributeSet) client.mainPane.styleFor("%whisper"));
        client.mainPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(""));
        if (client.echoToggle.isSelected()) {
            client.echoPane.append("You", (AttributeSet) client.mainPane.styleFor("%you"));
            client.echoPane.append(" whisper: ", (AttributeSet) client.mainPane.styleFor("%whisper"));
            client.echoPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(""));
        }
    }

    /**
     ** Shows a kibitz sent by the user.
     */
    private void showOwnKibitz(String message) {
        client.mainPane.append("You", (AttributeSet) client.mainPane.styleFor("%you"));
        client.mainPane.append(" kibitz: ", (AttributeSet) client.mainPane.styleFor("%kibitz"));
        client.mainPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(""));
        if (client.echoToggle.isSelected()) {
            client.echoPane.append("You", (AttributeSet) client.mainPane.styleFor("%you"));
            client.echoPane.append(" kibitz: ", (AttributeSet) client.mainPane.styleFor("%kibitz"));
            client.echoPane.append(message + "\n", (AttributeSet) client.mainPane.styleFor(""));
        }
    }

  // Unknown line handler and its helpers

    /**
     ** Parses all other lines with a state machine that walks through the
     ** words of the line until the line is recognized.
     */
    private void handleUnknownLine(String line) {
        // Delimiters are not returned, so runs of spaces never produce empty words, and a leading
        // space is skipped.
        StringTokenizer tz = new StringTokenizer(line, " ", false);
        boolean parsed = false;
        int state = 0;
        // Each pass reads one word and lets the current state decide what it means. Some states
        // read an extra word directly from tz. The loop ends once a branch sets parsed or the
        // words run out.
        while (tz.hasMoreTokens() && ! parsed) {
            String word = tz.nextToken();
            switch(state) {
                case 0 :
                    // A leading "**" marks a server notice. substring(3) assumes the line starts
                    // with "** ", and the exact sentence after it is matched against known setting
                    // changes.
                    if (word.equals("**")) {
                        String eventName = line.substring(3);
                        if (eventName.equals("You're now ready to invite or join someone.")) {
                            client.setReady(true);
                        } else if (eventName.equals("You're now refusing to play with someone.")) {
                            client.setReady(false);
                        } else if (eventName.equals("You won't hear what other players shout.")) {
                            client.setMuteShouts(true);
                        } else if (eventName.equals("You will hear what other players shout.")) {
                            client.setMuteShouts(false);
                        } else if (eventName.equals("You won't be notified when new users log in.")) {
                            // A notice that notifications are off is answered with a toggle
                            // command, which flips them back on. The matching "on" notice then
                            // ticks both the toggle and the check box.
                            client.sendCommand("toggle notify", true);
                        } else if (eventName.equals("You'll be notified when new users log in.")) {
                            client.notifyToggle.setSelected(true);
                            client.notifyCheckBox.setSelected(true);
                        } else if (eventName.equals("You will be informed about starting and ending matches.")) {
                            client.setInformed(true);
                        } else if (eventName.equals("You won't be informed about starting and ending matches.")) {
                            client.setInformed(false);
                        } else if (eventName.equals("Forced moves won't be done automatically.")) {
                            client.setForcedMoves(false);
                        } else if (eventName.equals("Forced moves will be done automatically.")) {
                            client.setForcedMoves(true);
                        }
                        // Matched or not, the notice is still logged: state 1 reads the following
                        // words and picks the log style. For example, "** You won't hear what
                        // other players shout." sets mute, then goes to state 52 on "You", and
                        // "won't" logs with style 0.
                        state = 1;
                    } else if (word.equals("You're")) {
                        state = 3;
                    } else if (word.equals("It's")) {
                        state = 5;
                    } else if (word.equals("O:")
                            || word.equals("X:")
                            || word.equals("turn:")) {
                        client.log(line, 1);
                        parsed = true;
                    } else {
                        // Most lines begin with a player name, so state 8 uses the second word to
                        // classify the sentence.
                        state = 8;
                    }
                    break;
                case 1 :
                    if (word.equals("Player")) {
                        // After "Player", the next word, the player's name, is consumed directly,
                        // so state 7 sees the verb that follows it.
                        tz.nextToken();
                        state = 7;
                    } else if (word.equals("There")) {
                        state = 50;
                    } else if (word.equals("Unknown")
                            || word.equals("'say'")) {
                        client.log(line, 5);
                        parsed = true;
                    } else if (word.equals("You")) {
                        state = 52;
                    } else if (word.equals("You're")) {
                        state = 53;
                    } else {
                        client.log(line, 0);
                        parsed = true;
                    }
                    break;
                case 2 :
                    // State 2 is reached from "You're now" and from "stop". "watching" here fires
                    // event 10 and logs with style 0.
                    if (word.equals("watching")) {
                        client.fireEvent(10, " ", " ");
                        client.log(line, 0);
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 3 :
                    // Both "away." and any other word lead to state 100. The line is then logged
                    // with style 6 unless it ends with the saved-game sentence.
                    if (word.equals("away.")) {
                        state = 100;
                    } else if (word.equals("now")) {
                        state = 2;
                    } else {
                        state = 100;
                    }
                    break;
                case 4 :
                    if (word.equals("watching")) {
                        // Reached from "<name> starts watching". The notice is not about the user,
                        // so the ignored watcher is blinded only while a match is being played.
                        handleWatching(line, false);
                        client.log(line, 7);
                        parsed = true;
                    } else if (word.equals("X") || word.equals("O")) {
                        client.log(line, 2);
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 5 :
                    if (word.equals("your")) {
                        state = 14;
                    } else {
                        state = 100;
                    }
                    break;
                case 6 :
                    // State 6 follows "wins" or "win". "a" logs with style 0, and "the" is
                    // followed by "game" or another word that marks a match result.
                    if (word.equals("a")) {
                        client.log(line, 0);
                        parsed = true;
                    } else if (word.equals("the")) {
                        client.log(line, 2);
                        // The word after "the" is read directly. "game" fires event 7 with the
                        // first word and word 7, counting from 1.
                        word = tz.nextToken();
                        if (word.equals("game")) {
                            StringTokenizer st = new StringTokenizer(line, " ", false);
                            String winner = st.nextToken();
                            skipTokens(st, 5);
                            String points = st.nextToken();
                            client.fireEvent(7, winner, points);
                        } else {
                            StringTokenizer st = new StringTokenizer(line, " ", false);
                            String winner = st.nextToken();
                            // youWon is true only when the second word is exactly "win". "wins"
                            // gives false.
                            boolean youWon = st.nextToken().equals("win");
                            st.nextToken();
                            // Words 4 and 7 are the length and the score. The match is saved and
                            // the end message told only while the user plays.
                            String matchLength = st.nextToken();
                            skipTokens(st, 2);
                            String score = st.nextToken();
                            if (client.playing) {
                                MatchStore.saveMatch(
                                               client.settings, 
                                               client.opponentName, 
                                               score, matchLength, youWon);
                                if (client.tellToggle.isSelected()) {
                                    client.sendCommand("tell " 
                                        + client.opponentName + " "
                                        + client.formatMessage(
                                            client.settings.endMessage), true);
                                }
                            }
                            client.fireEvent(9,
                                              winner, matchLength);
                        }
                        parsed = true;
                    } else if (line.length() > line.indexOf(".") + 1) {
                        handleStatusLine(line.substring(0, line.indexOf(".") + 1));
                        parseLine(line.substring(line.indexOf(".") + 1));
                        parsed = true;
                    } else {
                        handleStatusLine(line);
                        parsed = true;
                    }
                    break;
                case 7 :
                    if (word.equals("has")) {
                        state = 9;
                        break;
                    } else {
                        state = 100;
                    }
                    break;
                case 8 :
                    if (word.equals("has")) {
                        state = 57;
                    } else if (word.equals("are")) {
                        state = 58;
                    } else if (word.equals("waves") || word.equals("wave")) {
                        // The sender is the first word, and the rest of the line after it is shown
                        // as is. For one fixed sender name, the text is replaced by a fixed
                        // sentence.
                        String name = new StringTokenizer(line, " ", false).nextToken();
                        String message = line.substring(name.length() + 1);
                        if (name.equals("Cthulhu")) {
                            message = "waves its tentacles.";
                        }
                        if (! client.ignoreList.contains(name)) {
                            client.lobbyPane.append(name, (AttributeSet) client.lobbyPane.styleFor(name));
                            client.lobbyPane.append(" " + message + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
                            if (client.echoToggle.isSelected()) {
                                client.echoPane.append(name, (AttributeSet) client.lobbyPane.styleFor(name));
                                client.echoPane.append(" " + message + "\n", (AttributeSet) client.lobbyPane.styleFor(""));
                            }
                        }
                        parsed = true;
                    } else if (word.equals("about")) {
                        // handleInfoLine creates playerInfo here. From then on, parseLine routes
                        // the following lines of the record to it directly.
                        handleInfoLine(line);
                        parsed = true;
                    } else if (word.equals("stop")) {
                        state = 2;
                    } else if (word.equals("stops")) {
                        // "stops" leads to state 19, which keeps reading words until "watching"
                        // appears, so extra words in between are allowed.
                        state = 19;
                    } else if (word.equals("starts")) {
                        state = 4;
                    } else if (word.equals("is")) {
                        state = 11;
                    } else if (word.equals("can't")) {
                        state = 15;
                    } else if (word.equals("wants")
                            || word.equals("want")) {
                        state = 12;
                    } else if (word.equals("roll")
                            || word.equals("rolls")) {
                        // "roll" or "rolls" means one player's roll. "rolled" means the line
                        // reports both players' opening rolls.
                        handleRolled(line, false);
                        parsed = true;
                    } else if (word.equals("rolled")) {
                        handleRolled(line, true);
                        parsed = true;
                    } else if (word.equals("moves")) {
                        handleMoves(line, false, false);
                        parsed = true;
                    } else if (word.equals("move")) {
                        client.log(line, 1);
                        parsed = true;
                    } else if (word.startsWith("doubles.")
                            || word.startsWith("double.")) {
                        // The whole line is one sentence if nothing follows the first
                        // period or if it ends with the accept prompt. If a space follows the
                        // first period, the sentence ends at the second period. Otherwise it ends
                        // at the first. The remainder is parsed before event 2 fires, so its
                        // events come first.
                        if (line.length() <= line.indexOf('.') 
                                       + 1 || line.endsWith(" Type 'accept' or 'reject'.")) {
                            client.log(line, 1);
                            // Event 2 always receives the first word of the whole line, even when
                            // only the first sentence was logged.
                            client.fireEvent(2, line.substring(0, line.indexOf(" ")), " ");
                            parsed = true;
                        } else if (line.charAt(line.indexOf('.') + 1) == ' ') {
                            client.log(line.substring(0, line.indexOf('.', line.indexOf('.') + 1) + 1), 1);
                            parseLine(line.substring(line.indexOf('.', line.indexOf('.') + 1) + 1));
                            client.fireEvent(2, line.substring(0, line.indexOf(" ")), " ");
                            parsed = true;
                        } else {
                            client.log(line.substring(0, line.indexOf('.') + 1), 1);
                            parseLine(line.substring(line.indexOf('.') + 1));
                            client.fireEvent(2, line.substring(0, line.indexOf(" ")), " ");
                            parsed = true;
                        }
                    } else if (word.equals("accepts")
                            || word.equals("accept")) {
                        state = 10;
                    } else if (word.equals("reject")
                            || word.equals("reject.")) {
                        client.log(line, 1);
                        parsed = true;
                    } else if (word.equals("makes")) {
                        client.log(line, 1);
                        parsed = true;
                    } else if (word.equals("make")) {
                        client.log(line, 1);
                        parsed = true;
                    } else if (word.equals("score")) {
                        client.log(line, 1);
                        parsed = true;
                    } else if (word.equals("make")) {
                        client.log(line, 1);
                        parsed = true;
                    } else if (word.equals("length:")
                            || word.equals("matchlength")) {
                        client.log(line, 1);
                        parsed = true;
                    } else if (word.equals("for")) {
                        // This tests the start of the whole line, not the current word. Style 1
                        // applies only when the line begins with "points"; otherwise style 6 is
                        // used.
                        if (line.startsWith("points")) {
                            client.log(line, 1);
                        } else {
                            client.log(line, 6);
                        }
                        parsed = true;
                    } else if (word.equals("give") || word.equals("gives")) {
                        // Event 5 fires before the line is logged or split. Any text after the
                        // first period is then parsed as a new line.
                        client.fireEvent(5, line.substring(0, line.indexOf(" ")), "");
                        if (line.length() <= line.indexOf('.') + 1) {
                            client.log(line, 1);
                            parsed = true;
                        } else {
                            client.log(line.substring(0, line.indexOf('.') + 1), 1);
                            parseLine(line.substring(line.indexOf('.') + 1));
                            parsed = true;
                        }
                    } else if (word.equals("rejects")
                            || word.equals("rejects.")) {
                        client.log(line, 1);
                        // Event 12 gets the first word. The line is logged whole, even when more
                        // sentences follow.
                        client.fireEvent(12, line.substring(0, line.indexOf(" ")), " ");
                        parsed = true;
                    } else if (word.equals("wins")
                            || word.equals("win")) {
                        state = 6;
                    } else if (word.equals("back.")) {
                        state = 100;
                    } else if (word.equals("off:")) {
                        // The second word is "off:", so handleMoves sets the player to "?" and
                        // pairs the remaining words as from-to moves.
                        handleMoves(line, false, true);
                        parsed = true;
                    } else if (word.equals("a")) {
                        // "a" continues to state 20, which requires "new", and then state 21,
                        // which requires "game".
                        state = 20;
                    } else if (word.equals("in")) {
                        state = 16;
                    } else if (word.equals("only")) {
                        // After "only", handleMoves skips the first five words, and the player
                        // stays "?". A trailing sentence after the first period is split off and
                        // parsed on its own.
                        if (line.length() > line.indexOf(".") + 1) {
                            handleMoves(line.substring(0, line.indexOf(".") + 1), true, false);
                            parseLine(line.substring(line.indexOf(".") + 1));
                        } else {
                            handleMoves(line, true, false);
                        }
                        parsed = true;
                    } else if (word.equals("cube")) {
                        if (line.length() > line.indexOf(".") + 1) {
                            client.log(line.substring(0, line.indexOf(".") + 1), 1);
                            parseLine(line.substring(line.indexOf(".") + 1));
                        } else {
                            client.log(line, 1);
                        }
                        parsed = true;
                    } else if (word.equals("'join'")) {
                        client.log(line, 2);
                        client.sendCommand("join", true);
                        parsed = true;
                    } else if (word.equals("'join")) {
                        // A second word of "'join" marks the line parsed without logging it, so it
                        // is dropped silently.
                        parsed = true;
                    } else {
                        // Any other second word sends the line to state 61, which recognises the
                        // form "<word> <name> has joined you". Event 8 then receives the second
                        // word.
                        state = 61;
                    }
                    break;
                case 9 :
                    if (word.equals("joined")) {
                        client.log(line, 3);
                        StringTokenizer st = new StringTokenizer(line, " ", false);
                        // Event 8 receives word 3 as the user and word 9 as the match length,
                        // counting from 1. For example, "** Player abc has joined you for a 5
                        // point match." gives abc and 5.
                        skipTokens(st, 2);
                        String user = st.nextToken();
                        skipTokens(st, 5);
                        String length = st.nextToken();
                        client.fireEvent(8, user, length);
                        parsed = true;
                    } else if (word.equals("left")) {
                        // "left" fires event 16 and logs with style 4.
                        client.fireEvent(16, " ", " ");
                        client.log(line, 4);
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 10 :
                    if (word.equals("and")) {
                        // In "abc accepts and wins 2 points.", the winner is word 1 and the points
                        // are word 5. Whatever the third word, the code below logs the line and
                        // splits it at the first period.
                        StringTokenizer st = new StringTokenizer(line, " ", false);
                        String winner = st.nextToken();
                        skipTokens(st, 3);
                        String points = st.nextToken();
                        client.fireEvent(7, winner, points);
                    } else if (word.equals("the")) {
                        // "the" fires event 4 with the first word and no value.
                        client.fireEvent(4, line.substring(0, line.indexOf(" ")), "");
                    }
                    if (line.length() > line.indexOf(".") + 1) {
                        client.log(line.substring(0, line.indexOf(".") + 1), 1);
                        parseLine(line.substring(line.indexOf(".") + 1));
                        parsed = true;
                    } else {
                        client.log(line, 1);
                        parsed = true;
                    }
                    break;
                case 11 :
                    if (word.equals("X") || word.equals("O")) {
                        client.log(line, 2);
                        parsed = true;
                    } else if (word.equals("watching")) {
                        // The word after "watching" is read directly. Only "you." counts as
                        // watching the user; anything else falls to state 100.
                        if (tz.nextToken().equals("you.")) {
                            handleWatching(line, true);
                            client.log(line, 7);
                            parsed = true;
                        } else {
                            state = 100;
                        }
                    } else {
                        // Any other word after "is" leads to state 18. There, "in" logs with style
                        // 1 and anything else leads to state 100.
                        state = 18;
                    }
                    break;
                case 12 :
                    if (word.equals("to")) {
                        state = 13;
                    } else {
                        state = 100;
                    }
                    break;
                case 13 :
                    if (word.equals("play") || word.equals("resume")) {
                        handleMatchOffer(line);
                        parsed = true;
                    } else if (word.equals("resign.")) {
                        handleResign(line);
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 14 :
                    if (word.equals("turn.")) {
                        // For "It's your turn.", the first 38 characters are taken as the
                        // sentence, and any longer line is split at that fixed offset. The "turn"
                        // form below splits at the first period instead.
                        if (line.length() > 38) {
                            client.log(line.substring(0, 38), 2);
                            parseLine(line.substring(38));
                        } else {
                            client.log(line, 2);
                        }
                        client.playSound(2);
                        parsed = true;
                    } else if (word.equals("turn")) {
                        if (line.length() > line.indexOf(".") + 1) {
                            client.log(line.substring(0, line.indexOf(".") + 1), 2);
                            parseLine(line.substring(line.indexOf(".") + 1));
                        } else {
                            client.log(line, 2);
                        }
                        client.playSound(2);
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 15 :
                    if (word.equals("move.")) {
                        // Event 15 gets the first word. The line is logged whole with style 1.
                        client.fireEvent(15, line.substring(0, line.indexOf(' ')), " ");
                        client.log(line, 1);
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 16 :
                    // State 16 accepts any word, so the word after "in" is skipped without being
                    // checked.
                    state = 17;
                    break;
                case 17 :
                    if (word.equals("point")) {
                        // The scores are words 6 and 7 (1-based). State 16 accepts any word
                        // before "point".
                        StringTokenizer st = new StringTokenizer(line, " ", false);
                        skipTokens(st, 5);
                        String firstScore = st.nextToken();
                        String secondScore = st.nextToken();
                        client.fireEvent(14, firstScore, secondScore);
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 18 :
                    if (word.equals("in")) {
                        client.log(line, 1);
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 19 :
                    // Stays in this state until "watching" comes up.
                    if (word.equals("watching")) {
                        client.log(line, 7);
                        parsed = true;
                    }
                    break;
                case 20 :
                    if (word.equals("new")) {
                        state = 21;
                    } else {
                        state = 100;
                    }
                    break;
                case 21 :
                    if (word.equals("game")) {
                        // Periods are delimiters here, so the opponent taken from word 6 has no
                        // trailing period.
                        StringTokenizer st = new StringTokenizer(line, " .", false);
                        skipTokens(st, 5);
                        String opponent = st.nextToken();
                        client.fireEvent(13, opponent, " ");
                        client.log(line, 2);
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 50 :
                    if (word.equals("is")) {
                        state = 51;
                    } else {
                        client.log(line, 0);
                        parsed = true;
                    }
                    break;
                case 51 :
                    if (word.equals("no")) {
                        // "There is no ..." logs with style 4. Any other word after "There" or
                        // "There is" logs with style 0.
                        client.log(line, 4);
                        parsed = true;
                    } else {
                        client.log(line, 0);
                        parsed = true;
                    }
                    break;
                case 52 :
                    if (word.equals("can't")) {
                        client.log(line, 4);
                        parsed = true;
                    } else if (word.equals("are")) {
                        state = 54;
                    } else if (word.equals("terminated")) {
                        // "You terminated" fires event 16, as "has left" and the saved-game ending
                        // do, and logs with style 4.
                        client.fireEvent(16, " ", " ");
                        client.log(line, 4);
                        parsed = true;
                    } else {
                        client.log(line, 0);
                        parsed = true;
                    }
                    break;
                case 53 :
                    if (word.equals("not")) {
                        // Only "You're not" gets style 4. Any other word after "You're" in a
                        // notice gets style 0.
                        client.log(line, 4);
                        parsed = true;
                    } else {
                        client.log(line, 0);
                        parsed = true;
                    }
                    break;
                case 54 :
                    if (word.equals("now")) {
                        state = 55;
                    } else {
                        state = 100;
                    }
                    break;
                case 55 :
                    if (word.equals("playing")) {
                        state = 56;
                    } else {
                        state = 100;
                    }
                    break;
                case 56 :
                    if (word.equals("a")) {
                        client.log(line, 3);
                        // "a" form: the length is word 7 and the opponent word 11 (1-based).
                        StringTokenizer st = new StringTokenizer(line, " ", false);
                        skipTokens(st, 6);
                        String length = st.nextToken();
                        skipTokens(st, 3);
                        String opponent = st.nextToken();
                        client.fireEvent(8, opponent, length);
                        parsed = true;
                    } else if (word.equals("an")) {
                        client.log(line, 3);
                        StringTokenizer st = new StringTokenizer(line, " ", false);
                        skipTokens(st, 9);
                        String opponent = st.nextToken();
                        client.fireEvent(8, opponent, "9999");
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 57 :
                    if (word.equals("joined")) {
                        state = 60;
                    } else {
                        state = 100;
                    }
                    break;
                case 58 :
                    if (word.equals("now")) {
                        state = 59;
                    } else {
                        state = 100;
                    }
                    break;
                case 59 :
                    if (word.equals("playing")) {
                        client.log(line, 3);
                        // The loaded-match event fires only when the line ends with that exact
                        // sentence. Its name is word 6, split on spaces and periods.
                        if (line.endsWith("Your running match was loaded.")) {
                            StringTokenizer st = new StringTokenizer(line, " .", false);
                            skipTokens(st, 5);
                            String name = st.nextToken();
                            client.fireEvent(17, name, "");
                        }
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 60 :
                    if (word.equals("you.")) {
                        client.log(line, 3);
                        if (line.endsWith("Your running match was loaded.")) {
                            // Here the name for event 17 is the first word of the line, with any
                            // period removed by the delimiter set.
                            String name = new StringTokenizer(line, " .", false).nextToken();
                            client.fireEvent(17, name, "");
                        }
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 61 :
                    if (word.equals("has")) {
                        state = 62;
                    } else {
                        state = 100;
                    }
                    break;
                case 62 :
                    if (word.equals("joined")) {
                        state = 63;
                    } else {
                        state = 100;
                    }
                    break;
                case 63 :
                    if (word.equals("you")) {
                        client.log(line, 3);
                        StringTokenizer st = new StringTokenizer(line, " ", false);
                        st.nextToken();
                        // In "<word> <name> has joined you", the opponent is the second word, and
                        // the length is the fixed "9999".
                        String opponent = st.nextToken();
                        client.fireEvent(8, opponent, "9999");
                        parsed = true;
                    } else {
                        state = 100;
                    }
                    break;
                case 100 :
                    // State 100 acts only when another word is read. A line whose words run out
                    // first is logged with style 6 by the fallback below, even if it ends with
                    // this sentence.
                    if (line.endsWith("The game was saved.")) {
                        client.fireEvent(16, " ", " ");
                        client.log(line, 4);
                        parsed = true;
                    } else {
                        client.log(line, 6);
                        parsed = true;
                    }
                    break;
            }
        }
        // A line that no state marked parsed is still logged once, with style 6.
        if (! parsed && line.length() != 0) {
            client.log(line, 6);
        }
    }

 // Helpers for handleUnknownLine

    /**
     ** Handles an incoming match offer: puts the inviting player with the
     ** expected rating changes into the player table and logs the offer.
     */
    private void handleMatchOffer(String mOfferLine) {
        StringTokenizer tz = new StringTokenizer(mOfferLine, " ", false);
        // The offering player is word 1 and the length is word 6. Words 2 to 5 are skipped. A
        // shorter line throws.
        String name = tz.nextToken();
        for (int i = 1; i < 5; i++) {
            tz.nextToken();
        }
        String length = tz.nextToken();
        // Offers from players with no stored record are dropped: no row, no log and no sound.
        if (client.playerRecords.hasPlayer(name)) {
            Object[] record = client.playerRecords.getPlayerStats(name);
            PlayerTable table = client.playerTable;
            // A player record holds rating, experience, status and details in slots 0 to 3, as a
            // Double, an Integer and two Strings.
            Double rating = (Double)record[0];
            Integer experience = (Integer)record[1];
            String status = (String)record[2];
            String details = (String)record[3];
            table.removeUser(name);
            // The row for this player was just removed, so a selection of that name is cleared
            // too.
            if (table.selectedName.equals(name)) {
                table.selectedName = "";
            }
            double oppRating = rating;
            // The user's own record is looked up under settings.lastUser, which handleLogin set.
            Object[] ownRecord = table.client.playerRecords.getPlayerStats(
                    table.client.settings.lastUser);
            double ownRating = (Double)ownRecord[0];
            int ownExperience = (Integer)ownRecord[1];
            int points;
            try {
                // Non-numeric lengths such as "saved" or "unlimited" count as 0 points. The square
                // root is then 0, so both changes come out 0.
                points = Integer.parseInt(length);
            } catch (NumberFormatException nfe) {
                points = 0;
            }
            // Chance of the weaker player winning, after the fibs rating formula
            double upset = 1.0
                    / (Math.pow(10.0, Math.abs(ownRating - oppRating) * Math.sqrt(points) / 2000.0) + 1.0);
            boolean favourite = ownRating > oppRating;
            // Integer division: experience below 100 gives a factor of 2, and 100 or more gives 1.
            // With factor 1, the example above yields a win gain of 12 * 0.4145 = 4.97 and a loss
            // cost of 12 * 0.5855 = 7.03.
            double factor = Math.max(1, 2 - ownExperience / 100);
            double winGain = factor * 4.0 * Math.sqrt(points) * (favourite ? upset : 1.0 - upset);
            double lossCost = factor * 4.0 * Math.sqrt(points) * (favourite ? 1.0 - upset : upset);
            // Multiplying by 100, rounding and dividing by 100.0 keeps two decimal places, as in
            // 4.974 becoming 4.97.
            double roundedGain = (int) Math.round(winGain * 100.0) / 100.0;
            double roundedCost = (int) Math.round(lossCost * 100.0) / 100.0;
            // The offer is inserted at row 0 with eight columns: the player's record plus the
            // expected gain and cost.
            table.model.insertRow(0, new Object[]{name, length, rating, experience, status, details,
                    new Double(roundedGain), new Double(roundedCost)});
            if (length.equals("saved")) {
                client.log(name + " wants to resume a saved match with you.", 6);
            } else if (length.equals("unlimited")) {
                client.log(name + " wants to play an unlimited match with you.", 6);
            } else {
                client.log(name + " wants to play a " + length 
                                    + "-point match with you.",
                                    6);
            }
            client.log("Type 'join " + name + "' to accept.", 6);
            client.playSound(5);
        }
    }

    /**
     ** Handles roll lines: either the opening roll of both players, which
     ** decides who starts, or the roll of a single player.
     */
    private void handleRolled(String line, boolean bothRolled) {
        // The line is logged before parsing, so it is shown even when the parse below fails.
        client.log(line, 1);
        try {
            // Periods and commas are delimiters too. "abc rolled 5, xyz rolled 3." becomes abc,
            // rolled, 5, xyz, rolled, 3.
            StringTokenizer st = new StringTokenizer(line, " .,", false);
            if (bothRolled) {
                String ownName = st.nextToken();
                st.nextToken();
                int ownRoll = Integer.parseInt(st.nextToken());
                String oppName = st.nextToken();
                st.nextToken();
                int oppRoll = Integer.parseInt(st.nextToken());
                // Equal opening rolls fire nothing. Otherwise event 6 gets both names, and event
                // 11 gets the higher roller and both numbers, for example abc and "5 3".
                if (ownRoll != oppRoll) {
                    client.fireEvent(6, ownName, oppName);
                    client.fireEvent(11, 
                                      ownRoll > oppRoll
                                          ? ownName : oppName,
                                      ownRoll + " " + oppRoll);
                }
            } else {
                // A single roll such as "abc rolls 3 and 5." reads words 1, 3 and 5, firing event
                // 0 with abc and "3 5".
                String ownName = st.nextToken();
                st.nextToken();
                int ownRoll = Integer.parseInt(st.nextToken());
                st.nextToken();
                int oppRoll = Integer.parseInt(st.nextToken());
                client.fireEvent(0, 
                                  ownName,
                                  ownRoll + " " + oppRoll);
            }
        } catch (NumberFormatException nfe) {
            // A malformed roll line is printed with its stack trace to standard output and
            // otherwise ignored; no event fires.
            System.out.println(line);
            System.out.println(nfe.getMessage());
            nfe.printStackTrace();
        } catch (NoSuchElementException nsee) {
            System.out.println(line);
            System.out.println(nsee.getMessage());
            nsee.printStackTrace();
        }
    }

    /**
     ** Handles move lines, whatever kind of move they may be.
     */
    private void handleMoves(String line, boolean dancing, boolean forced) {
        client.log(line, 1);
        try {
            // Periods are delimiters, so a trailing period never becomes part of a move.
            StringTokenizer st = new StringTokenizer(line, " .", false);
            StringBuffer moves = new StringBuffer();
            String player = "?";
            String s = null;
            if (! dancing) {
                player = st.nextToken();
                s = st.nextToken();
                // A second word of "off:" marks a line with no player name, so the player is
                // reported as "?".
                if (s.equals("off:")) {
                    player = "?";
                }
            } else {
                // When dancing, the first five words are skipped and only what follows is taken as
                // moves.
                skipTokens(st, 5);
            }
            if (forced) {
                // Forced moves are joined in pairs, so "24 20 13 8" becomes " 24-20 13-8". With an
                // odd count, the last pair has an empty right side, as in " 24-".
                while (st.hasMoreTokens()) {
                    moves.append(' ')
                         .append(st.hasMoreTokens() ? st.nextToken() : "")
                         .append('-')
                         .append(st.hasMoreTokens() ? st.nextToken() : "");
                }
            } else {
                while (st.hasMoreTokens()) {
                    moves.append(' ').append(st.nextToken());
                }
            }
            String moveString = moves.toString();
            // Event 1 receives the move string with a leading space before each move, or an empty
            // string if there are none.
            client.fireEvent(1, player, moveString);
        } catch (NoSuchElementException nsee) {
            System.out.println("can't parse move: '" + line + "'");
            nsee.printStackTrace();
        }
    }

    /**
     ** Handles a resign message and fires the matching event.
     */
    private void handleResign(String line) {
        client.log(line, 1);
        StringTokenizer st = new StringTokenizer(line, " ", false);
        String player = st.nextToken();
        // The loop skips words 2 to 7, or fewer if the line runs out. The opponent is then word 8,
        // and the nextToken call throws if it is missing.
        for (int i = 1; i <= 6 && st.hasMoreTokens(); i++) {
            st.nextToken();
        }
        String opp = st.nextToken();
        client.fireEvent(3, player, opp);
    }

    /**
     ** Handles a watching notice. An ignored watcher is made blind while
     ** the user plays or when the notice is about the user.
     */
    private void handleWatching(String line, boolean yourself) {
        StringTokenizer tz = new StringTokenizer(line, " ", false);
        // The watcher is the first word of the line.
        String name = tz.nextToken();
        // An ignored watcher is blinded while the user plays, or when the notice is about the
        // user. Sound 12 plays either way.
        if (client.ignoreList.contains(name) && (client.playing || yourself)) {
            client.sendCommand("blind " + name, true);
        }
        client.playSound(12);
    }

    /**
     ** Collects the lines of a player information record. The email line
     ** is taken as the last line. A complete record goes to the user list
     ** if it was looked up, otherwise it is logged.
     */
    private void handleInfoLine(String line) {
        if (playerInfo == null) {
            playerInfo = new TextRecord();
        }
        TextRecord rec = playerInfo;
        // Each recognised line fills a fixed slot: 0 header, 1 last login, 2 logout or "Still", 4
        // rating, 5 email. Any other line goes to slot 3, so only the last such line is kept.
        if (line.startsWith("Information about")) {
            StringTokenizer eval = new StringTokenizer(line, " ", false);
            rec.lines[0] = line;
            TextRecord.skipTokens(eval, 2);
            // Switching the delimiters to space and colon ends the name at the colon. "Information
            // about abc:" gives abc.
            rec.name = eval.nextToken(" :");
        } else if (line.startsWith("  Last login:")) {
            StringTokenizer eval = new StringTokenizer(line, " ", false);
            rec.lines[1] = line;
            TextRecord.skipTokens(eval, 3);
            String lastLogin = eval.nextToken().substring(0, 3)
                + " " + eval.nextToken()
                + " " + eval.nextToken()
                + " " + eval.nextToken();
            eval.nextToken();
            eval.nextToken();
        } else if (line.startsWith("  Last logout:")) {
            StringTokenizer eval = new StringTokenizer(line, " ", false);
            rec.lines[2] = line;
            TextRecord.skipTokens(eval, 3);
            // The stored logout value is the first three letters of word 4 followed by words 5 to
            // 7.
            rec.value = eval.nextToken().substring(0, 3)
                + " " + eval.nextToken()
                + " " + eval.nextToken()
                + " " + eval.nextToken();
        } else if (line.startsWith("  Rating:")) {
            StringTokenizer eval = new StringTokenizer(line, " ", false);
            rec.lines[4] = line;
            eval.nextToken();
            // The rating is the second word, parsed as a Double. Text that is not a number throws
            // NumberFormatException.
            rec.number = new Double(eval.nextToken());
            eval.nextToken();
            eval.nextToken();
        } else if (line.startsWith("  Email address:")) {
            StringTokenizer eval = new StringTokenizer(line, " ", false);
            rec.lines[5] = line;
            TextRecord.skipTokens(eval, 2);
            eval.nextToken();
            // Both email forms set flag, which closes the record. A record missing those lines
            // stays open and keeps absorbing lines.
            rec.flag = true;
        } else if (line.startsWith("  No email address.")) {
            rec.lines[5] = line;
            rec.flag = true;
        } else if (line.startsWith("  Still")) {
            rec.lines[2] = line;
            // For a player still logged in, the logout value is left empty.
            rec.value = "";
        } else {
            rec.lines[3] = line;
        }
        if (playerInfo.flag) {
            // A record nobody asked for is logged as text. A pending lookup is removed from the
            // list and applied to the friend list instead.
            if (! client.pendingLookups.contains(rec.name)) {
                client.log(rec.toString(), 6);
            } else {
                client.pendingLookups.remove(rec.name);
                client.friendList.applyStatusUpdate(rec);
            }
            // Clearing playerInfo returns parseLine to normal dispatch for the next line.
            playerInfo = null;
        }
    }

    /**
     ** Handles a one-sentence result line: fires the event for the first
     ** and the third word and logs the line.
     */
    private void handleStatusLine(String line) {
        StringTokenizer tz = new StringTokenizer(line, " ", false);
        // Event 7 receives words 1 and 3. "abc wins 1 point." gives abc and 1, and the sentence is
        // logged with style 2.
        String winner = tz.nextToken();
        tz.nextToken();
        String points = tz.nextToken();
        client.fireEvent(7, winner, points);
        client.log(line, 2);
    }

 // Support methods

    /**
     ** Returns the text before the first space, or an empty string if
     ** there is no space.
     */
    private static String firstToken(String line) {
        try {
            // With no space, indexOf gives -1 and substring throws, which yields "".
            return line.substring(0, line.indexOf(' '));
        } catch (StringIndexOutOfBoundsException aioobe) {
            return "";
        }
    }

    /** 
     ** Returns a String containing all but the first token from the given 
     ** String, taking whitespace as delimiter.
     */
    private static String remainingText(String line) {
        try {
            // With no space, indexOf gives -1, so substring(0) returns the whole line rather than
            // an empty string.
            return line.substring(line.indexOf(' ') + 1);
        } catch (StringIndexOutOfBoundsException aioobe) {
            return "";
        }
    }

    /**
     ** Skips n given tokens from the input StringTokenizer.
     */
    private static void skipTokens(StringTokenizer st, int n) {
        // Fewer than n remaining tokens makes nextToken throw NoSuchElementException, and n of
        // zero or less skips nothing.
        for (int i = 0; i < n; i++) {
            st.nextToken();
        }
    }
}
