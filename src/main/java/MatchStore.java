import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <code>MatchStore</code> can be used for storing and loading match
 * sessions and player ratings locally.
 */
public final class MatchStore {

    // Integer zero object for default values
    private final static Integer ZERO = new Integer(0);

    /**
     * <code>saveMatch</code> stores the new session information locally to the
     * users local session file.
     * 
     * @param settings current user settings
     * @param opponent the opponent of the session
     * @param score final score of the match, such as "5-2"
     * @param matchLength length of the match
     * @param won whether the user won
     */
    public static void saveMatch(final ClientSettings settings, final String opponent,
            final String score, final String matchLength, final boolean won) {
        // the second part of the score is the loser's points
        final StringTokenizer mc = new StringTokenizer(score, "-", false);
        // A score lacking a "-" separated second part throws NoSuchElementException here.
        mc.nextToken();
        final String loserPoints = mc.nextToken();

        final long time = System.currentTimeMillis();
        // The stored fields are: opponent, then the user's and the opponent's points (the winner
        // has the length), the length, time in ms, and 1 or 0.
        appendLine(settings, "matches", opponent + " " + ((won) ? matchLength : loserPoints) + " "
                + ((won) ? loserPoints : matchLength) + " " + matchLength + " "
                + String.valueOf(time) + " " + ((won) ? 1 : 0));
    }

    /**
     * <code>loadMatches</code> reads the local session file for any new
     * sessions.
     * The read sessions are used for forming a list of session objects
     * (newest first) that can be used for display in e.g. match history
     * table.
     * 
     * @param settings current user settings
     * @return list of sessions where newest sessions are at the beginning
     */
    public static List loadMatches(final ClientSettings settings) {
        final List result = new ArrayList();
        try {
            String user = settings.lastUser;
            final Resource history = AppContext.getInstance().getChild(user, "matches");
            // isDirectory here only tests that the file exists.
            if (history.isDirectory()) {
                final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(history.openInputStream()));
                String line = "";
                // ready() can be false before end of stream on some streams, so reading may stop
                // early; it ends at a null line.
                while (reader.ready() && line != null) {
                    line = reader.readLine();
                    if (line != null && line.length() > 0) {
                        // inserts newest session at the beginning of the list
                        result.add(0, new Session(line));
                    }
                }
                reader.close();
            }
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        }
        return result;
    }

    /**
     * <code>saveRating</code> stores the new rating information locally to the
     * players local rating file.
     * 
     * @param settings current user settings
     * @param rating the user's rating
     * @param experience the user's experience
     */
    public static void saveRating(final ClientSettings settings, final String rating, final String experience) {
        final long time = System.currentTimeMillis();
        appendLine(settings, "ratings", String.valueOf(time) + " " + rating + " "
                + experience);
    }

    /**
     * <code>loadRatings</code> reads the local ratings file for all the user
     * ratings. The read ratings are stored in a list where the newest are
     * in the beginning of the list.
     * 
     * @param settings current user settings
     * @return list of ratings where newest ratings are at the beginning
     */
    public static List loadRatings(final ClientSettings settings) {
        final List result = new ArrayList();
        try {
            final Resource ratings = AppContext.getInstance().getChild(settings.lastUser, "ratings");
            StringTokenizer mc;
            if (ratings.isDirectory()) {
                try (final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(ratings.openInputStream()))) {
                    while (reader.ready()) {
                        // A null line at end of file would make the tokenizer throw
                        // NullPointerException, which is not caught.
                        mc = new StringTokenizer(reader.readLine(), " ", false);
                        // Two-token lines get ZERO as the third field; lines with other token
                        // counts, or with a field that is not a number, are skipped.
                        try {
                            switch (mc.countTokens()) {
                            case 2:
                                result.add(new Object[] {Long.decode(mc.nextToken()),
                                        new Float(mc.nextToken()), ZERO});
                                break;
                            case 3:
                                result.add(new Object[] {Long.decode(mc.nextToken()),
                                        new Float(mc.nextToken()), Integer.valueOf(mc.nextToken())});
                                break;
                            default:
                                break;
                            }
                        } catch (final NumberFormatException n) {
                            n.printStackTrace();
                        }
                    }
                    reader.close();
                }
            }
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        }
        // we want to make the newest ratings first in list
        Collections.reverse(result);
        return (result);
    }

    // Appends a line to the given file in the user's directory
    private static void appendLine(final ClientSettings settings, final String file, final String line) {
        try {
            Resource iresource = AppContext.getInstance().getChildByName(settings.lastUser);
            // isDirectory tests existence only, so mkdirs runs only when nothing exists at the
            // path.
            if (!iresource.isDirectory()) {
                iresource.toFile().mkdirs();
            }
            iresource = PlayerInfo.createResourceFile(settings.lastUser, file);
            // FileWriter in append mode creates the file when it is missing. The writer is not
            // closed if write throws.
            final BufferedWriter writer = new BufferedWriter(new FileWriter(iresource.toFile().getPath(), true));
            writer.write(line);
            writer.write("\n");
            writer.flush();
            writer.close();
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        }
    }

}
