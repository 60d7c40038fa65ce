import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Matches and ratings kept per user by MatchStore; a match recorded by MatchWriter, exported by
 * GameLogConverter and replayed by MatchParser.
 */
class MatchRecordTest {

    @TempDir
    File folder;

    @BeforeEach
    void useTempFolder() {
        // The writer's files go under this per-test folder, which lets the tests list what was
        // written under internal.
        ParserHolder.instance = new FileResource(folder);
    }

    @AfterEach
    void forgetFolder() {
        ParserHolder.instance = null;
    }

    @Test
    void matchesAndRatingsComeBackNewestFirst() {
        ClientSettings settings = new ClientSettings();
        settings.lastUser = "alice";
        // as AppContext saves "You win the 5 point match 5-2 ." and "carol wins the 3 point match 3-1 ."
        MatchStore.saveMatch(settings, "bob", "5-2", "5", true);
        MatchStore.saveMatch(settings, "carol", "3-1", "3", false);
        // as AppContext saves the own who line's rating and experience
        MatchStore.saveRating(settings, "1502.33", "212");
        // a line that does not parse is skipped, and the lines after it still count
        MatchStore.saveRating(settings, "unreadable", "line");
        MatchStore.saveRating(settings, "1510.5", "213");

        List<?> matches = MatchStore.loadMatches(settings);
        assertEquals(2, matches.size());
        // Newest first: carol was saved last. A lost "3-1" stores score 1 and wins 3; the won
        // "5-2" stores score 5 and wins 2; the length argument lands in losses.
        Session lost = (Session) matches.get(0);
        assertEquals(Arrays.asList("carol", "1", "3", "3", false),
            Arrays.asList(lost.name, lost.score, lost.wins, lost.losses, lost.flagged));
        Session won = (Session) matches.get(1);
        assertEquals(Arrays.asList("bob", "5", "2", "5", true),
            Arrays.asList(won.name, won.score, won.wins, won.losses, won.flagged));

        List<?> ratings = MatchStore.loadRatings(settings);
        // Two, not three: the unreadable pair was dropped without stopping the load.
        assertEquals(2, ratings.size());
        Object[] newest = (Object[]) ratings.get(0);
        // Rating comes back as Float and experience as Integer. The list comparison uses equals,
        // which fails between Float and Double, so the boxed types are checked too.
        assertEquals(Arrays.asList(1510.5f, 213), Arrays.asList(newest[1], newest[2]));
        Object[] oldest = (Object[]) ratings.get(1);
        assertEquals(Arrays.asList(1502.33f, 212), Arrays.asList(oldest[1], oldest[2]));
        // Only non-decreasing is checked, since both ratings may be saved with the same slot 0
        // value.
        assertTrue((Long) newest[0] >= (Long) oldest[0]);
    }

    /** The events ChatClient.fireEvent passes on while alice plays a 1-point match with bob. */
    static MatchWriter recordOnePointMatch() {
        MatchWriter writer = new MatchWriter();
        writer.recordEvent(8, "bob", "1");
        writer.recordEvent(6, "alice", "bob");
        writer.recordEvent(11, "alice", "5 3");
        writer.recordEvent(1, "alice", " 13-8 24-21");
        writer.recordEvent(0, "bob", "6 4");
        writer.recordEvent(1, "bob", " 1-7 12-16");
        writer.recordEvent(7, "alice", "1");
        writer.recordEvent(9, "alice", "1");
        return writer;
    }

    @Test
    void recordedMatchExportsAndReplays() throws Exception {
        MatchWriter writer = recordOnePointMatch();

        Resource match = writer.getResource();
        String name = match.getName();
        // Own name, opponent, a 17-digit stamp and .match. The export below cuts the name at its
        // first dot, and this pattern keeps that dot at the extension.
        assertTrue(name.matches("alice_vs_bob_\\d{17}\\.match"), name);
        assertArrayEquals(new String[] { name }, new File(folder, "internal").list());

        // as the JellyFish exporter converts it
        Resource mat = AppContext.getInstance().createChild(
            "jellyfish/" + name.substring(0, name.indexOf(".")) + ".mat");
        new GameLogConverter().convert(match.openInputStream(), mat.openOutputStream());
        // Move lines pad the left column to 33 characters and the player line to 32. The roll 5 3
        // prints as 53 and the move 13-8 as 13/8.
        assertEquals(Arrays.asList(
            " 1 point match",
            "",
            " Game 1",
            String.format("%-32s%s", "bob : 0", "alice : 0"),
            String.format("%-33s%s", "  1)", "53: 13/8 24/21"),
            String.format("%-33s%s", "  2) 64: 24/18 13/9", " Wins 1 point and the match")),
            Files.readAllLines(mat.toFile().toPath()));

        // replayed on the board: one board per event from the game start on
        List<?> positions = new MatchParser().loadMatch(match);
        assertEquals(6, positions.size());
        assertEquals("1", ((Object[]) positions.get(0))[1]);
        String[] rolled = board(positions, 1);
        assertEquals(Arrays.asList("alice", "bob", "1", "1", "5", "3"),
            Arrays.asList(rolled[1], rolled[2], rolled[3], rolled[32], rolled[33], rolled[34]));
        // alice's points 1, 4, 12 and 17 (fields 7..30 are points 1..24) after 13-8 24-21
        String[] moved = board(positions, 2);
        assertEquals(Arrays.asList("1", "1", "4", "4"),
            Arrays.asList(moved[7], moved[10], moved[18], moved[23]));
        // the last board: alice has won the game, bob's checkers stand where 1-7 12-16 put them
        String[] last = board(positions, 5);
        assertEquals("1", last[4]);
        assertEquals("15", last[45]);
        // bob's checkers count negative and alice's positive, as the 1 and 4 values above show.
        assertEquals(Arrays.asList("-5", "-3", "-1", "-4", "-1", "-1"),
            Arrays.asList(last[12], last[14], last[15], last[19], last[24], last[30]));
    }

    @Test
    void resumedMatchIsAppendedAndSavedUnderItsNames() throws Exception {
        // the client recorded the start of alice's match with bob, then the connection was lost
        MatchWriter first = new MatchWriter();
        first.recordEvent(8, "bob", "1");
        first.recordEvent(6, "alice", "bob");
        first.recordEvent(16, " ", " ");
        // after a new start: "You are now playing with bob. Your running match was loaded."
        MatchWriter writer = new MatchWriter();
        // Event 17 makes this writer carry on the file the first writer left. So internal still
        // holds one file, and its 8 line comes from the first recording.
        writer.recordEvent(17, "bob", "");
        writer.recordEvent(6, "alice", "bob");
        writer.recordEvent(9, "alice", "1");

        File match = writer.getResource().toFile();
        assertArrayEquals(new String[] { match.getName() }, new File(folder, "internal").list());
        // After the format header, neither the 16 nor the 17 event is written, while the 6 line
        // appears once per writer.
        assertEquals(Arrays.asList("JavaFIBS internal match representation v1.1", "8:bob:1", "6:alice:bob",
            "6:alice:bob", "9:alice:1"), Files.readAllLines(match.toPath()));
    }

    private static String[] board(List<?> positions, int index) {
        return ((String) ((Object[]) positions.get(index))[0]).split(":");
    }
}
