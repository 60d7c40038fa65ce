/*
 * Turns a game log, one event per line in the form "id:player:data", into a plain-text match
 * transcript with one numbered line per pair of turns. convert reads the stream line by line and
 * dispatches each event by its numeric id. It builds output in the lines list, using currentLine
 * for the line in progress, and pads player one's half to a fixed column before player two's half
 * is appended. A line that repeats both the id and the player of the line before it is skipped.
 * When the input ends, the collected lines are written with CRLF endings. The player names and the
 * previous event and name are inherited fields.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

// Game log message to mat cnv
public final class GameLogConverter extends PlayerDefaults {
    /**
     * Output lines in order; at match end a line with the match length is inserted at the front.
     */
    private List lines;
    /**
     * firstScore belongs to the player named myName and secondScore to the other, as set by event
     * 14.
     */
    private int firstScore = 0;
    private int secondScore = 0;
    /**
     * Doubled by each event 2 and reset to 1 at each new game, so it runs 1, 2, 4, 8.
     */
    private int cubeValue = 1;
    private int gameNumber = 0;
    private int moveNumber = 0;
    /**
     * The line being built; it is added to lines only when a line is complete or a game ends.
     */
    private StringBuffer currentLine = new StringBuffer ();
    /**
     * Set by event 13; at each new game it decides which player is written first.
     */
    private String myName = "";  //$NON-NLS-1$
    /**
     * Set by event 6 and cleared by events 9 and 10; every other event except 8, 13 and 14 is
     * ignored while it is false.
     */
    private boolean inMatch = false;

    // Initialize
    public GameLogConverter () {
        this.lines = new ArrayList ();
    }

    // Join the first two space-separated tokens and add a colon
    private static final String formatHeader (String header) {
        // Needs at least two tokens, since a missing one makes nextToken throw
        // NoSuchElementException; "6 3 x" gives "63:".
        StringTokenizer parser = new StringTokenizer (header, " ", false);  //$NON-NLS-1$
        return (parser.nextToken () + parser.nextToken () + ':');
    }

    // Format "from-to" checker moves as " from/to" point pairs
    private static final String formatScores (String scores) {
        // Each "from-to" token maps "bar" or "b" to 25 and "off" or "o" to 0, then becomes a
        // "from/to" pair.
        int a = 0, b = 0;
        StringBuffer current = new StringBuffer ();
        try {
            StringTokenizer parser = new StringTokenizer (scores, " ", false);  //$NON-NLS-1$
            while (parser.hasMoreTokens ()) {
                StringTokenizer moveParser = new StringTokenizer (parser.nextToken (), "-", false);  //$NON-NLS-1$
                String s = moveParser.nextToken ();
                if (s.equals ("bar") || s.equals ("b")) s = "25";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                a = Integer.parseInt (s);
                s = moveParser.nextToken ();
                if (s.equals ("off") || s.equals ("o")) s = "0";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                b = Integer.parseInt (s);
                // A move that runs uphill or jumps more than six points is mirrored with 25 minus
                // each point, leaving 25 and 0 as they are: "1-4" becomes 24/21, and "bar-3" (25
                // to 3, a jump of 22) becomes 25/22.
                if (a < b || a - b > 6) {
                    a = (a == 25) ? 25 : 25 - a;
                    b = (b == 0) ? 0 : 25 - b;
                }
                // "8-5 13-11" needs no mirroring and yields "8/5 13/11" after the trim below.
                current.append (' ').append (a).append ('/').append (b);
            }
        } 
        catch (NumberFormatException e) {
            // On a bad token the error is printed, and the pairs formatted so far are returned.
            System.out.println (e.getMessage () + "  " + scores);  //$NON-NLS-1$
        }
        catch (NoSuchElementException e) {
            System.out.println ("no such elem " + scores + e.getMessage ());  //$NON-NLS-1$
        }
        return current.toString ().trim ();
    }

    // Pad with spaces until the column index is reached
    private static final String padToColumn (int columnIndex) {
        StringBuffer current = new StringBuffer (33);
        // Adds 33 minus columnIndex spaces, or none once the index is 33 or more, so a
        // 20-character line gains 13 spaces and the next text starts at index 33.
        for (int i = columnIndex; i < 33; i++) {
            current.append (' ');
        }
        return current.toString ();
    }

    // Bump the move number and format it right-aligned
    private String nextMoveNumber () {
        this.moveNumber++;
        // Right-aligns to four characters for values up to 999: 7 gives "  7)", 12 gives " 12)"
        // and 120 gives "120)".
        return (this.moveNumber > 99 ? ("" + this.moveNumber) : (this.moveNumber > 9 ? (" " + this.moveNumber) : ("  " + this.moveNumber))) + ")";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    // Convert game log to mat cnv
    public final void convert (InputStream inStream, OutputStream outStream) throws IOException {
        try {
            BufferedReader reader = new BufferedReader (new InputStreamReader (inStream));
            // The first line is never parsed as an event.
            reader.readLine();  // Skip the first line

            boolean doEnd = false;
            int eventId;
            String playerName, data;
            StringTokenizer parser;
            // Reading stops at the first empty line, at end of stream, or once ready reports that
            // a read could block.
            while (reader.ready () && !doEnd) {
                String currentLine = reader.readLine ();
                if (currentLine == null || currentLine.length () <= 0) {
                    doEnd = true;
                    continue;
                }

                parser = new StringTokenizer (currentLine, ":", false);  //$NON-NLS-1$
                // A missing or non-numeric id is treated as event 10, which aborts a match in
                // progress.
                try { eventId = parser.hasMoreTokens () ? Integer.parseInt (parser.nextToken ()) : 10; }
                catch (NumberFormatException e) { eventId = 10; }
                playerName = parser.hasMoreTokens () ? parser.nextToken () : " ";  //$NON-NLS-1$
                // Splitting on colons means data holds only the text up to a third colon; a
                // missing player or data becomes a single space.
                data = parser.hasMoreTokens () ? parser.nextToken () : " ";  //$NON-NLS-1$

                // Handle defaults
                if (playerName.equals ("?")) playerName = this.lastName;  //$NON-NLS-1$
                // A line with the same id and player as the previous one is skipped, but it still
                // updates the saved event and name below.
                if (this.lastEvent != eventId || !this.lastName.equals (playerName)) {
                    switch (eventId) {
                        // Start or continue a move line with the joined tokens
                        case 0:
                            if (this.inMatch) {
                                if (playerName.equals (this.playerOneName)) {
                                    // Player one starts a new numbered line; player two's header
                                    // is appended to the same line without padding.
                                    this.currentLine = new StringBuffer (this.nextMoveNumber ()).append (' ').append (formatHeader (data)).append (' ');
                                }
                                else {
                                    this.currentLine.append (formatHeader (data)).append (' ');
                                }
                            }
                            break;

                        // Reset the log and the scores
                        case 8:
                            this.lines.clear ();
                            this.gameNumber = 0;
                            this.firstScore = 0;
                            this.secondScore = 0;
                            break;

                        // Checker moves; the second player's moves complete the line
                        case 1: case 15:
                            if (this.inMatch) {
                                if (playerName.equals (this.playerOneName)) {
                                    // Player one's moves are padded out to index 33 so that player
                                    // two's half lines up; player two's moves complete the line,
                                    // which is stored before a fresh one is started.
                                    this.currentLine.append (formatScores (data));
                                    this.currentLine.append (padToColumn (this.currentLine.length ()));
                                }
                                else {
                                    this.currentLine.append (formatScores (data));
                                    this.lines.add (this.currentLine.toString ());
                                    this.currentLine = new StringBuffer ();
                                }
                            }
                            break;

                        // A player takes the double
                        case 4:
                            if (this.inMatch) {
                                if (playerName.equals (this.playerOneName)) {
                                    this.currentLine = new StringBuffer (this.nextMoveNumber ()).append ("  Takes");  //$NON-NLS-1$
                                    this.currentLine.append (padToColumn (this.currentLine.length ()));
                                }
                                else {
                                    this.currentLine.append (" Takes");  //$NON-NLS-1$
                                    this.lines.add (this.currentLine.toString ());
                                    this.currentLine = new StringBuffer ();
                                }
                            }
                            break;

                        // A player drops the double
                        case 5:
                            if (this.inMatch) {
                                if (playerName.equals (this.playerOneName)) {
                                    this.currentLine = new StringBuffer (this.nextMoveNumber ()).append ("  Drops");  //$NON-NLS-1$
                                }
                                else {
                                    this.currentLine.append (" Drops");  //$NON-NLS-1$
                                    this.lines.add (this.currentLine.toString ());
                                    this.currentLine = new StringBuffer ();
                                }
                            }
                            break;

                        // A player doubles the cube
                        case 2:
                            if (this.inMatch) {
                                // The cube value doubles before it is printed, so the first double
                                // reads "Doubles => 2".
                                this.cubeValue <<= 1;
                                if (playerName.equals (this.playerOneName)) {
                                    this.currentLine = new StringBuffer (this.nextMoveNumber ()).append ("  Doubles => ").append (this.cubeValue);  //$NON-NLS-1$
                                    this.currentLine.append (padToColumn (this.currentLine.length ()));
                                }
                                else {
                                    this.currentLine.append (" Doubles => ").append (this.cubeValue);  //$NON-NLS-1$
                                    this.lines.add (this.currentLine.toString ());
                                    this.currentLine = new StringBuffer ();
                                }
                            }
                            break;

                        // Game over - log who won the game and how many points
                        case 7:
                            if (this.inMatch) {
                                // An unfinished line is flushed first when the previous event came
                                // from player two or the winner is player one, so the result
                                // starts a line of its own.
                                if ((this.lastName.equals (this.playerTwoName) || playerName.equals (this.playerOneName))
                                &&  this.currentLine.length () > 0) {
                                    this.lines.add (this.currentLine.toString ());
                                    this.currentLine = new StringBuffer ();
                                }
                                if (playerName.equals (this.playerTwoName)) {
                                    // A player-two win is pushed out to the second column.
                                    this.currentLine.append (padToColumn (this.currentLine.length ()));
                                }
                                // Data "1" gives " Wins 1 point" and data "3" gives " Wins 3
                                // points".
                                this.currentLine.append (" Wins ").append (data).append (data.equals ("1") ? " point" : " points");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                // currentLine is stored but not reset, so a following event 9 can
                                // extend the same text.
                                this.lines.add (this.currentLine.toString ());
                            }
                            break;

                        // Set up new game
                        case 6:
                            this.inMatch = true;
                            this.moveNumber = 0;
                            this.gameNumber++;
                            this.cubeValue = 1;
                            // If this line's player is myName, that player becomes player one and
                            // data names player two; otherwise data is taken as player one.
                            this.playerOneName = playerName.equals (this.myName) ? playerName : data;
                            this.playerTwoName = playerName.equals (this.myName) ? data : playerName;
                            this.lines.add ("");  //$NON-NLS-1$
                            this.lines.add (" Game " + this.gameNumber);  //$NON-NLS-1$
                            // "A : 0" is 5 characters, so padToColumn(6) adds 27 spaces and the
                            // second name starts at index 32.
                            this.currentLine = new StringBuffer (32).append (this.playerOneName).append (" : ").append (this.firstScore);  //$NON-NLS-1$
                            this.currentLine.append (padToColumn (this.currentLine.length () + 1));
                            this.currentLine.append (this.playerTwoName).append (" : ").append (this.secondScore);  //$NON-NLS-1$
                            this.lines.add (this.currentLine.toString ());
                            break;

                        // Match over - log the match result and length
                        case 9:
                            if (this.inMatch) {
                                this.currentLine.append (" and the match");  //$NON-NLS-1$
                                // Replaces the last stored line, which after event 7 is the win
                                // line still held in currentLine, with the same text plus " and
                                // the match".
                                this.lines.set (this.lines.size () > 0 ? (this.lines.size () - 1) : 0, this.currentLine.toString ());
                                // The match length from data goes to the very top of the output.
                                this.lines.add (0, " " + data + " point match");  //$NON-NLS-1$ //$NON-NLS-2$
                                this.inMatch = false;
                                this.firstScore = 0;
                                this.secondScore = 0;
                                this.currentLine = new StringBuffer ();
                                this.gameNumber = 0;
                            }
                            break;

                        // Abort the match and discard the log
                        case 10:
                            if (this.inMatch) {
                                this.currentLine = new StringBuffer ();
                                this.gameNumber = 0;
                                this.moveNumber = 0;
                                this.firstScore = 0;
                                this.secondScore = 0;
                                // An abort discards everything collected so far, so an aborted
                                // match writes no lines.
                                this.lines.clear ();
                                this.inMatch = false;
                            }
                            break;

                        // New move line with the joined tokens, padded for the second player
                        case 11:
                            if (this.inMatch) {
                                if (playerName.equals (this.playerOneName)) {
                                    // Player one starts a numbered line as in event 0; player two
                                    // gets its own numbered line with player one's half left
                                    // blank.
                                    this.currentLine = new StringBuffer (this.nextMoveNumber ()).append (' ').append (formatHeader (data)).append (' ');
                                }
                                else {
                                    this.currentLine = new StringBuffer ().append (this.nextMoveNumber ());
                                    this.currentLine.append (padToColumn (this.currentLine.length ()));
                                    this.currentLine.append (formatHeader (data)).append (' ');
                                }
                            }
                            break;

                        // Remember our own name
                        case 13:
                            this.myName = playerName;
                            break;

                        // Score
                        case 14:
                            try {
                                StringTokenizer tempTokenizer;
                                // Both playerName and data hold "name-score" pairs; the pair whose
                                // name equals myName sets firstScore and the other sets
                                // secondScore, so "me-3" and "op-1" with myName "me" give 3 and 1.
                                if ((tempTokenizer = new StringTokenizer (playerName, "-", false)).nextToken ().equals (this.myName)) {  //$NON-NLS-1$
                                    this.firstScore = Integer.parseInt (tempTokenizer.nextToken ());
                                }
                                else {
                                    this.secondScore = Integer.parseInt (tempTokenizer.nextToken ());
                                }
                                if ((tempTokenizer = new StringTokenizer (data, "-", false)).nextToken ().equals (this.myName)) {  //$NON-NLS-1$
                                    this.firstScore = Integer.parseInt (tempTokenizer.nextToken ());
                                }
                                else {
                                    this.secondScore = Integer.parseInt (tempTokenizer.nextToken ());
                                }
                            } 
                            catch (NumberFormatException e) {
                                // A non-numeric score is printed, and any score already assigned
                                // in this event stays.
                                System.out.println ("Error in score: " + e.getMessage ());  //$NON-NLS-1$
                            }
                            break;
                    }
                }

                // Save current info
                this.lastEvent = eventId;
                this.lastName = playerName;
            }

            // No more input; write the collected lines to the output
            int index = 0;
            int size = this.lines.size ();
            BufferedWriter writer = new BufferedWriter (new OutputStreamWriter (outStream));
            while (index < size) {
                writer.write (((String) this.lines.get (index++)) + "\r\n");
            }
            writer.flush ();  // commit changes
            // Closing the writer also closes outStream.
            writer.close ();
            // Only the list is emptied here; scores, names and the match flag carry over to a
            // later call.
            this.lines.clear ();

            reader.close ();
        }
        catch (IOException ioe) {
            ioe.printStackTrace ();
            // the exporter tells the user that the conversion failed
            throw ioe;
        }
    }
}
