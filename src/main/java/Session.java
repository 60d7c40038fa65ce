/*
 * Saves and restores per-user client data, and parses one session record line. The static methods
 * write and read files under the last user's storage entry: a binary preferences stream, a
 * space-separated friends file, a one-name-per-line villains file, a two-lines-per-button buttons
 * file, and a single last.user line. loadPreferences has to read fields in exactly the order and
 * types that savePreferences writes them. Placeholder values on the write side are matched by
 * discarded reads on the other. readString and writeString frame each string as an int char count
 * followed by two bytes per char. The instance side holds name, score, wins, losses, date and flag
 * fields taken from one space-separated line.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Represents a game session record with player statistics.
 * Contains player name, score, wins, losses, and last played date.
 */
public final class Session {

    /**
     * When built from a line, name is the first space-separated token, so it contains no space.
     */
    public String name;
    /**
     * score, wins and losses keep the token text as read, with no numeric check, so any text is
     * stored as is.
     */
    public String score;
    public String wins;
    public String losses;
    /**
     * Set from a millisecond epoch token, or to the time of parsing when that token is not a
     * number.
     */
    public Date lastPlayed;
    public boolean flagged;

    /**
     * Default constructor.
     */
    public Session() {
    }

    /**
     * Saves the last user name to storage.
     * @param settings the settings containing the last user
     * @throws IOException if file writing fails
     */
    public static void saveLastUser(ClientSettings settings) throws IOException {
        // mkdirs runs on the base storage location when isDirectory reports false, before the
        // last.user child is opened.
        final Resource currentDir = AppContext.getInstance();
        if (!currentDir.isDirectory()) {
            currentDir.toFile().mkdirs();
        }
        final Resource playerSettings = AppContext.getInstance().getChildByName("last.user");
        // The file holds one line, the user name followed by CRLF. No charset is given, so the
        // writer uses the platform default.
        final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(playerSettings.openOutputStream()));
        out.write(settings.lastUser);
        out.write("\r\n");
        out.flush();
        out.close();
    }

    /**
     * Loads user preferences from storage into the settings.
     * @param settings the settings to populate with loaded data
     * @throws IOException if file reading fails
     */
    public static void loadPreferences(ClientSettings settings) throws IOException {
        // Preferences live under the last user's own storage entry, so lastUser must be set first.
        // The settings stay unchanged unless isDirectory reports true for this resource.
        final Resource preferenceFile = AppContext.getInstance().getChild(settings.lastUser, "preferences");
        if (preferenceFile.isDirectory()) {
            DataInputStream dataInput;

            dataInput = new DataInputStream(preferenceFile.openInputStream());

            // This leading float is the version written by savePreferences; it is read only to
            // advance the stream and is neither checked nor stored.
            dataInput.readFloat();
            // size is the number of password characters that follow.
            int size = dataInput.readInt();
            // Starting from empty makes the loop rebuild the password instead of appending to an
            // earlier value.
            settings.password = "";
            for (int i = 0; i < size; i++) {
                // Each password character is stored as a float and cast back through int, so 'A'
                // is stored as 65.0f.
                float f = dataInput.readFloat();
                settings.password += (char) ((int) f);
            }
            // From here on, every read must mirror the write order in savePreferences. A single
            // read of the wrong type or count shifts and garbles every later field.
            settings.serverHost = readString(dataInput);
            settings.serverPort = dataInput.readInt();
            settings.layoutMode = dataInput.readInt();
            settings.boardTheme = readString(dataInput);
            settings.useLargeBoard = dataInput.readBoolean();
            settings.boardDisplayHeight = dataInput.readInt();
            settings.autoAway = dataInput.readBoolean();
            settings.showTimestamps = dataInput.readBoolean();
            settings.showIdle = dataInput.readBoolean();
            settings.showRating = dataInput.readBoolean();
            settings.showExperience = dataInput.readBoolean();
            settings.showHost = dataInput.readBoolean();
            settings.showClient = dataInput.readBoolean();
            settings.showOpponent = dataInput.readBoolean();
            settings.showCountry = dataInput.readBoolean();
            settings.showEmail = dataInput.readBoolean();
            settings.showStatus = dataInput.readBoolean();
            settings.showGender = dataInput.readBoolean();
            settings.showName = dataInput.readBoolean();
            settings.fullScreen = dataInput.readBoolean();
            // These two booleans pair with the two false placeholders written after fullScreen;
            // they are read only to keep alignment.
            dataInput.readBoolean();
            dataInput.readBoolean();
            // new Color(int) keeps only the low 24 bits, so the alpha byte in the saved getRGB
            // value is dropped and each loaded color is opaque. For example, -16776961
            // (0xFF0000FF) loads as pure blue.
            settings.backgroundColor = new Color(dataInput.readInt());
            settings.highlightColor = new Color(dataInput.readInt());
            settings.accentColor = new Color(dataInput.readInt());
            settings.textColor = new Color(dataInput.readInt());
            settings.borderColor = new Color(dataInput.readInt());
            settings.panelColor = new Color(dataInput.readInt());
            settings.buttonTextColor = new Color(dataInput.readInt());
            settings.ownColor = new Color(dataInput.readInt());
            settings.opponentColor = new Color(dataInput.readInt());
            settings.hintColor = new Color(dataInput.readInt());
            settings.selectionTextColor = new Color(dataInput.readInt());
            settings.warningColor = new Color(dataInput.readInt());
            settings.shadowColor = new Color(dataInput.readInt());
            // These two discarded ints pair with the two zeros written after shadowColor.
            dataInput.readInt();
            dataInput.readInt();
            settings.leatherBrownTexture = readString(dataInput);
            settings.leatherBlueTexture = readString(dataInput);
            settings.streaksTexture = readString(dataInput);
            settings.spatchWhiteTexture = readString(dataInput);
            settings.redMarbleTexture = readString(dataInput);
            settings.spatchBlueTexture = readString(dataInput);
            settings.boardMarbleTexture = readString(dataInput);
            settings.marbleLightTexture = readString(dataInput);
            settings.marbleDarkTexture = readString(dataInput);
            settings.whiteMarbleTexture = readString(dataInput);
            settings.trimMarbleTexture = readString(dataInput);
            settings.darkMarbleTexture = readString(dataInput);
            settings.textureFolder = readString(dataInput);
            // These two discarded strings pair with the two empty strings written after
            // textureFolder.
            readString(dataInput);
            readString(dataInput);
            settings.soundOnStart = dataInput.readBoolean();
            settings.logChat = dataInput.readBoolean();
            settings.showHelpOnStart = dataInput.readBoolean();
            settings.showServerMessages = dataInput.readBoolean();
            settings.pingEnabled = dataInput.readBoolean();
            settings.debugMode = dataInput.readBoolean();
            settings.notifyOnTell = dataInput.readBoolean();
            settings.compactMode = dataInput.readBoolean();
            settings.logTells = dataInput.readBoolean();
            settings.autoDeclineInvites = dataInput.readBoolean();
            settings.includeReady = dataInput.readBoolean();
            settings.includeOnline = dataInput.readBoolean();
            settings.includePlaying = dataInput.readBoolean();
            settings.includeUnknown = dataInput.readBoolean();
            settings.autoSave = dataInput.readBoolean();
            // These five discarded booleans pair with the five false values written after
            // autoSave.
            for (int i = 0; i < 5; i++) {
                dataInput.readBoolean();
            }
            settings.greetingMessage = readString(dataInput);
            settings.endMessage = readString(dataInput);
            settings.leaveMessage = readString(dataInput);
            settings.declineMessage = readString(dataInput);
            // At this position the writer puts a bare int 0. readString reads it as a zero length
            // and returns "", so the byte counts still agree.
            readString(dataInput);
            settings.logWhilePlaying = dataInput.readBoolean();
            settings.logWhileWatching = dataInput.readBoolean();
            settings.platform = dataInput.readInt();
            settings.idleSeconds = dataInput.readInt();
            settings.pingCount = dataInput.readInt();
            settings.boardWidth = dataInput.readInt();
            settings.boardHeight = dataInput.readInt();
            settings.windowWidth = dataInput.readInt();
            settings.panelWidth = dataInput.readInt();
            settings.chatWidth = dataInput.readInt();
            settings.listWidth = dataInput.readInt();
            // These seven discarded ints pair with the seven zeros written after listWidth.
            for (int i = 0; i < 7; i++) {
                dataInput.readInt();
            }
            // Java evaluates constructor arguments left to right, so the three strings and the int
            // are consumed in the order the writer emits firstName, lastName, code and the
            // category code. fromCode then turns any stored int into one of the four Gender
            // constants.
            settings.profile = new PackedName(
                readString(dataInput),
                readString(dataInput),
                readString(dataInput),
                Gender.fromCode(dataInput.readInt())
            );
            // Pairs with writeLong(0) and is discarded.
            dataInput.readLong();
            settings.rememberPassword = dataInput.readBoolean();
            settings.maxAlpha = dataInput.readInt();
            settings.sortColumnName = readString(dataInput);
            // These forty discarded strings, in two runs of twenty, match the forty empty strings
            // written by savePreferences. Each one occupies four bytes, its zero length.
            for (int i = 0; i < 20; i++) {
                readString(dataInput);
            }
            for (int i = 0; i < 20; i++) {
                readString(dataInput);
            }
            settings.invitePoints = readString(dataInput);
            settings.nameLabel = readString(dataInput);
            settings.genderLabel = readString(dataInput);
            settings.statusLabel = readString(dataInput);
            settings.ratingLabel = readString(dataInput);
            settings.expLabel = readString(dataInput);
            settings.idleLabel = readString(dataInput);
            settings.countryLabel = readString(dataInput);
            settings.emailLabel = readString(dataInput);
            settings.hostLabel = readString(dataInput);
            settings.clientLabel = readString(dataInput);
            settings.opponentLabel = readString(dataInput);
            settings.chatPrefix = readString(dataInput);
            settings.commandPrefix = readString(dataInput);
            settings.tellPrefix = readString(dataInput);
            settings.emotePrefix = readString(dataInput);
            settings.clientColumnWidth = dataInput.readInt();
            settings.opponentColumnWidth = dataInput.readInt();
            settings.playerPanelHeight = dataInput.readInt();
            settings.chatPanelHeight = dataInput.readInt();
            settings.boardPanelHeight = dataInput.readInt();
            settings.infoPanelHeight = dataInput.readInt();
            settings.nameColumnWidth = dataInput.readInt();
            settings.genderColumnWidth = dataInput.readInt();
            settings.statusColumnWidth = dataInput.readInt();
            settings.ratingColumnWidth = dataInput.readInt();
            settings.expColumnWidth = dataInput.readInt();
            settings.idleColumnWidth = dataInput.readInt();
            settings.countryColumnWidth = dataInput.readInt();
            settings.emailColumnWidth = dataInput.readInt();
            settings.hostColumnWidth = dataInput.readInt();
            settings.chatFont = readString(dataInput);
            settings.chatFontSize = dataInput.readInt();
            settings.consoleFont = readString(dataInput);
            settings.consoleFontSize = dataInput.readInt();
            settings.listFont = readString(dataInput);
            settings.listFontSize = dataInput.readInt();
            settings.statusFont = readString(dataInput);
            settings.statusFontSize = dataInput.readInt();
            // Any bytes after statusFontSize are left unread.
            dataInput.close();
        }
    }


    /**
     * Writes the binary preferences for lastUser. Nothing happens when lastUser is empty, and
     * nothing is written unless the created resource reports isDirectory true. The write order
     * here is the format contract with loadPreferences, so a new field has to be added at the same
     * position in both methods.
     */
    public static void savePreferences(ClientSettings settings) throws IOException {
        if (settings.lastUser.length() > 0) {
            DataOutputStream dos;
            // The user's storage directory is ensured before the preferences resource is created
            // under it.
            PlayerInfo.ensureStorageDirectory(settings.lastUser);
            final Resource opts = PlayerInfo.createResourceFile(settings.lastUser, "preferences");
            if (opts.isDirectory()) {
                dos = new DataOutputStream(opts.openOutputStream());
                // The version goes first; the reader consumes it and discards it.
                dos.writeFloat(settings.version);
                // The length prefix tells the reader how many per-character floats follow. For
                // "abc" this writes 3, then 97.0f, 98.0f and 99.0f.
                dos.writeInt(settings.password.length());
                for (int i = 0; i < settings.password.length(); i++) {
                    dos.writeFloat(settings.password.charAt(i));
                }
                // writeString writes an int length and then two bytes per char, so "abc" takes 4 +
                // 6 = 10 bytes.
                writeString(dos, settings.serverHost);
                dos.writeInt(settings.serverPort);
                dos.writeInt(settings.layoutMode);
                writeString(dos, settings.boardTheme);
                dos.writeBoolean(settings.useLargeBoard);
                dos.writeInt(settings.boardDisplayHeight);
                dos.writeBoolean(settings.autoAway);
                dos.writeBoolean(settings.showTimestamps);
                dos.writeBoolean(settings.showIdle);
                dos.writeBoolean(settings.showRating);
                dos.writeBoolean(settings.showExperience);
                dos.writeBoolean(settings.showHost);
                dos.writeBoolean(settings.showClient);
                dos.writeBoolean(settings.showOpponent);
                dos.writeBoolean(settings.showCountry);
                dos.writeBoolean(settings.showEmail);
                dos.writeBoolean(settings.showStatus);
                dos.writeBoolean(settings.showGender);
                dos.writeBoolean(settings.showName);
                dos.writeBoolean(settings.fullScreen);
                // These two placeholder booleans hold their place in the layout; the reader skips
                // them.
                dos.writeBoolean(false);
                dos.writeBoolean(false);
                // getRGB includes the alpha byte, which is dropped again when the color is loaded.
                dos.writeInt(settings.backgroundColor.getRGB());
                dos.writeInt(settings.highlightColor.getRGB());
                dos.writeInt(settings.accentColor.getRGB());
                dos.writeInt(settings.textColor.getRGB());
                dos.writeInt(settings.borderColor.getRGB());
                dos.writeInt(settings.panelColor.getRGB());
                dos.writeInt(settings.buttonTextColor.getRGB());
                dos.writeInt(settings.ownColor.getRGB());
                dos.writeInt(settings.opponentColor.getRGB());
                dos.writeInt(settings.hintColor.getRGB());
                dos.writeInt(settings.selectionTextColor.getRGB());
                dos.writeInt(settings.warningColor.getRGB());
                dos.writeInt(settings.shadowColor.getRGB());
                // Placeholder ints that the reader consumes and discards.
                dos.writeInt(0);
                dos.writeInt(0);
                writeString(dos, settings.leatherBrownTexture);
                writeString(dos, settings.leatherBlueTexture);
                writeString(dos, settings.streaksTexture);
                writeString(dos, settings.spatchWhiteTexture);
                writeString(dos, settings.redMarbleTexture);
                writeString(dos, settings.spatchBlueTexture);
                writeString(dos, settings.boardMarbleTexture);
                writeString(dos, settings.marbleLightTexture);
                writeString(dos, settings.marbleDarkTexture);
                writeString(dos, settings.whiteMarbleTexture);
                writeString(dos, settings.trimMarbleTexture);
                writeString(dos, settings.darkMarbleTexture);
                writeString(dos, settings.textureFolder);
                // Each empty string occupies four bytes, its zero length alone.
                writeString(dos, "");
                writeString(dos, "");
                dos.writeBoolean(settings.soundOnStart);
                dos.writeBoolean(settings.logChat);
                dos.writeBoolean(settings.showHelpOnStart);
                dos.writeBoolean(settings.showServerMessages);
                dos.writeBoolean(settings.pingEnabled);
                dos.writeBoolean(settings.debugMode);
                dos.writeBoolean(settings.notifyOnTell);
                dos.writeBoolean(settings.compactMode);
                dos.writeBoolean(settings.logTells);
                dos.writeBoolean(settings.autoDeclineInvites);
                dos.writeBoolean(settings.includeReady);
                dos.writeBoolean(settings.includeOnline);
                dos.writeBoolean(settings.includePlaying);
                dos.writeBoolean(settings.includeUnknown);
                dos.writeBoolean(settings.autoSave);
                // Five placeholder false values, skipped on load.
                for (int i = 0; i < 5; i++) {
                    dos.writeBoolean(false);
                }
                writeString(dos, settings.greetingMessage);
                writeString(dos, settings.endMessage);
                writeString(dos, settings.leaveMessage);
                writeString(dos, settings.declineMessage);
                // This int 0 has the same bytes as writeString of an empty string, which is why
                // the reader can consume it with readString.
                dos.writeInt(0);
                dos.writeBoolean(settings.logWhilePlaying);
                dos.writeBoolean(settings.logWhileWatching);
                dos.writeInt(settings.platform);
                dos.writeInt(settings.idleSeconds);
                dos.writeInt(settings.pingCount);
                dos.writeInt(settings.boardWidth);
                dos.writeInt(settings.boardHeight);
                dos.writeInt(settings.windowWidth);
                dos.writeInt(settings.panelWidth);
                dos.writeInt(settings.chatWidth);
                dos.writeInt(settings.listWidth);
                // Seven placeholder zeros.
                for (int i = 0; i < 7; i++) {
                    dos.writeInt(0);
                }
                writeString(dos, settings.profile.firstName);
                writeString(dos, settings.profile.lastName);
                writeString(dos, settings.profile.code);
                // getCode is already masked to 0..3, the range fromCode maps back to a constant.
                dos.writeInt(settings.profile.category.getCode());
                // A zero long placeholder.
                dos.writeLong(0);
                dos.writeBoolean(settings.rememberPassword);
                dos.writeInt(settings.maxAlpha);
                writeString(dos, settings.sortColumnName);
                // Two runs of twenty empty strings; the reader discards the same forty.
                for (int i = 0; i < 20; i++) {
                    writeString(dos, "");
                }
                for (int i = 0; i < 20; i++) {
                    writeString(dos, "");
                }
                writeString(dos, settings.invitePoints);
                writeString(dos, settings.nameLabel);
                writeString(dos, settings.genderLabel);
                writeString(dos, settings.statusLabel);
                writeString(dos, settings.ratingLabel);
                writeString(dos, settings.expLabel);
                writeString(dos, settings.idleLabel);
                writeString(dos, settings.countryLabel);
                writeString(dos, settings.emailLabel);
                writeString(dos, settings.hostLabel);
                writeString(dos, settings.clientLabel);
                writeString(dos, settings.opponentLabel);
                writeString(dos, settings.chatPrefix);
                writeString(dos, settings.commandPrefix);
                writeString(dos, settings.tellPrefix);
                writeString(dos, settings.emotePrefix);
                dos.writeInt(settings.clientColumnWidth);
                dos.writeInt(settings.opponentColumnWidth);
                dos.writeInt(settings.playerPanelHeight);
                dos.writeInt(settings.chatPanelHeight);
                dos.writeInt(settings.boardPanelHeight);
                dos.writeInt(settings.infoPanelHeight);
                dos.writeInt(settings.nameColumnWidth);
                dos.writeInt(settings.genderColumnWidth);
                dos.writeInt(settings.statusColumnWidth);
                dos.writeInt(settings.ratingColumnWidth);
                dos.writeInt(settings.expColumnWidth);
                dos.writeInt(settings.idleColumnWidth);
                dos.writeInt(settings.countryColumnWidth);
                dos.writeInt(settings.emailColumnWidth);
                dos.writeInt(settings.hostColumnWidth);
                writeString(dos, settings.chatFont);
                dos.writeInt(settings.chatFontSize);
                writeString(dos, settings.consoleFont);
                dos.writeInt(settings.consoleFontSize);
                writeString(dos, settings.listFont);
                dos.writeInt(settings.listFontSize);
                writeString(dos, settings.statusFont);
                // statusFontSize is the last field written, matching where loadPreferences stops
                // reading.
                dos.writeInt(settings.statusFontSize);
                dos.flush();
                dos.close();
            }
        }
    }

    /**
     * Loads the friends list from storage.
     * @param settings the settings containing the user name
     * @return ArrayList of friend entries as [name, color, number] arrays
     * @throws IOException if file reading fails
     */
    public static ArrayList loadFriends(ClientSettings settings) throws IOException {
        // Each entry is an Object[] holding a String name, a Color and a Double, the shape
        // saveFriends casts back on save.
        ArrayList fp = new ArrayList();
        // When isDirectory reports false for this resource, nothing is read and the empty list is
        // returned.
        final Resource friend = AppContext.getInstance().getChild(settings.lastUser, "friends");
        if (friend.isDirectory()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(friend.openInputStream()));
            String line = "";
            // The loop ends when ready() reports no more available input, or when readLine returns
            // null at end of stream.
            while (in.ready() && line != null) {
                line = in.readLine();
                if (line != null) {
                    // Lines are split on spaces with the delimiters dropped. For "bob -16776961
                    // 3.0" the name is bob, the color decodes to blue and x is 3.0. Tokens after
                    // the third are ignored.
                    StringTokenizer st = new StringTokenizer(line, " ", false);
                    String name = (st.hasMoreTokens()) ? st.nextToken() : null;
                    // Color.decode accepts the decimal getRGB value written by saveFriends. A
                    // negative value keeps its RGB bits, and the alpha is dropped. Text that is
                    // not a number counts as missing from there on, so the friend is kept.
                    Color color = Color.blue;
                    Double x = new Double(0);
                    try {
                        color = (st.hasMoreTokens()) ? Color.decode(st.nextToken()) : Color.blue;
                        x = (st.hasMoreTokens()) ? new Double(st.nextToken()) : new Double(0);
                    } catch (NumberFormatException e) {
                    }

                    // A blank or all-space line yields no token, so name is null and the line is
                    // skipped.
                    if (name != null && name.length() > 0) {
                        Object[] newName = new Object[] {
                            name,
                            color,
                            x
                        };
                        fp.add(newName);
                    }
                }
            }
            in.close();
        }
        return fp;
    }


    /**
     * Writes one line per non-null entry: the name, the decimal getRGB value and the third element
     * via String.valueOf, separated by spaces, which is the layout loadFriends parses. A name must
     * contain no space, because the reader takes only the first token as the name. Entries must be
     * Object[] with a String and a Color in the first two slots, or the casts throw
     * ClassCastException.
     */
    public static void saveFriends(List friendList, ClientSettings settings) throws IOException {
        if (settings.lastUser != null && settings.lastUser.length() > 0) {
            PlayerInfo.ensureStorageDirectory(settings.lastUser);
            final Resource friendsName = PlayerInfo.createResourceFile(settings.lastUser, "friends");
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(friendsName.openOutputStream()));
            for (int i = 0; i < friendList.size(); i++) {
                if (friendList.get(i) != null) {
                    out.write((String) ((Object[]) friendList.get(i))[0]);
                    out.write(" ");
                    // getRGB gives a signed int that includes alpha; opaque blue, for instance,
                    // prints as -16776961.
                    out.write(String.valueOf(((Color) ((Object[]) friendList.get(i))[1]).getRGB()));
                    out.write(" ");
                    // A Double of 3.0 is written as "3.0", which new Double parses back on load.
                    out.write(String.valueOf(((Object[]) friendList.get(i))[2]));
                    out.write("\r\n");
                }
            }
            out.flush();
            out.close();
        }
    }

    /**
     * Loads the villains list from storage.
     * @param settings the settings containing the user name
     * @return List of villain player names
     * @throws IOException if file reading fails
     */
    public static java.util.List loadVillains(ClientSettings settings) throws IOException {
        // Each non-empty line becomes one String entry, kept whole including any spaces, since
        // lines are not tokenized.
        ArrayList fp = new ArrayList();
        final Resource friend = AppContext.getInstance().getChild(settings.lastUser, "villains");
        if (friend.isDirectory()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(friend.openInputStream()));
            // The loop runs while ready() reports input; blank lines are dropped.
            while (in.ready()) {
                String line = in.readLine();
                if (line != null && line.length() > 0) {
                    fp.add(line);
                }
            }
            in.close();
        }
        return fp;
    }


    /**
     * Mirrors loadVillains with one name per line ending in CRLF, which readLine strips again on
     * load. Null entries are skipped, and entries that are not Strings fail the cast.
     */
    public static void saveVillains(java.util.List friendList, ClientSettings settings) throws IOException {
        if (settings.lastUser != null && settings.lastUser.length() > 0) {
            PlayerInfo.ensureStorageDirectory(settings.lastUser);
            final Resource friendsName = PlayerInfo.createResourceFile(settings.lastUser, "villains");
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(friendsName.openOutputStream()));
            for (int i = 0; i < friendList.size(); i++) {
                if (friendList.get(i) != null) {
                    out.write((String) friendList.get(i));
                    out.write("\r\n");
                }
            }
            out.flush();
            out.close();
        }
    }


    /**
     * Saves buttons data to storage.
     * @param settings the settings containing the user name
     * @param generatedButtons the list of buttons to save
     * @throws IOException if file writing fails
     */
    public static void saveButtons(ClientSettings settings, List generatedButtons) throws IOException {
        PlayerInfo.ensureStorageDirectory(settings.lastUser);
        // The buttons resource is created under the user's storage directory, which the call above
        // ensures exists.
        final Resource buttonsName = PlayerInfo.createResourceFile(settings.lastUser, "buttons");
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(buttonsName.openOutputStream()));
        // Each non-null button adds two lines, so n buttons give 2n lines in command, description
        // order. Each button's icon must be an ImageIcon, or the cast throws ClassCastException.
        for (int i = 0; i < generatedButtons.size(); i++) {
            if (generatedButtons.get(i) != null) {
                // Write button action command
                out.write(((JButton) generatedButtons.get(i)).getActionCommand());
                out.write("\r\n");
                // Write button icon description
                out.write(((ImageIcon) ((JButton) generatedButtons.get(i)).getIcon()).getDescription());
                out.write("\r\n");
            }
        }
        out.flush();
        out.close();
    }


    /**
     * Read a string from data input stream.
     *
     * @param dataIn
     * @return String
     * @throws IOException
     */
    private static final String readString(DataInputStream dataIn) throws IOException {
        String returnValue = "";
        // The int prefix counts chars, not bytes, and readChar takes two bytes per char, so "abc"
        // spans 4 + 6 = 10 bytes.
        int size = dataIn.readInt();
        // A zero length returns at once without building a buffer; this is also how placeholder
        // zeros are consumed.
        if (size == 0) {
            return "";
        }
        StringBuffer buff = new StringBuffer(size);
        for (int i = 0; i < size; i++) {
            buff.append(dataIn.readChar());
        }
        returnValue = buff.toString();
        return returnValue;
    }


    /**
     * Write string to data output stream.
     *
     * @param dataOut
     * @param s
     * @throws IOException
     */
    private static final void writeString(DataOutputStream dataOut, String s) throws IOException {
        // s must be non-null, since length() is called on it directly.
        int size = s.length();
        dataOut.writeInt(size);
        // For an empty string, only the four-byte zero length is written.
        if (size > 0) {
            dataOut.writeChars(s);
        }
    }

    /**
     * Parses one line of the form name score wins losses millis flag. For example, "alice 1500 10
     * 4 0 1" gives lastPlayed at the epoch and flagged true; tokens after the sixth are ignored.
     */
    public Session(String raw) {
        StringTokenizer st = new StringTokenizer(raw, " ", false);
        try {
            // Tokens are taken in strict order. A missing one throws NoSuchElementException, and
            // the whole record is then replaced by defaults, discarding fields already set.
            name = st.nextToken();
            score = st.nextToken();
            wins = st.nextToken();
            losses = st.nextToken();
            try {
                // A bad timestamp token does not abort the record: lastPlayed falls back to the
                // current time and parsing continues with the flag.
                long t = Long.parseLong(st.nextToken());
                lastPlayed = new Date(t);
            } catch (NumberFormatException nfe) {
                lastPlayed = new Date(System.currentTimeMillis());
            }
            String flag = st.nextToken();
            // Only the exact text "1" sets flagged; "0", "true" or any other text leaves it false.
            flagged = (flag.equals("1")) ? true : false;
        } catch (NoSuchElementException nsee) {
            nsee.printStackTrace();
            resetDefaults();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            resetDefaults();
        }
    }

    /**
     * Fills every field, so a record that fails part way ends up as name "N/A", counts of "0", the
     * current time and not flagged.
     */
    private void resetDefaults() {
        lastPlayed = new Date(System.currentTimeMillis());
        flagged = false;
        losses = "0";
        wins = "0";
        score = "0";
        name = "N/A";
    }

}
