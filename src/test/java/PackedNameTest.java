import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The profile packed into the 20-character client name: written as ProfileDialog builds it and
 * sent at login, read back from the client field of a who line as PlayerInfo and
 * PlayerListPanel.updatePlayer decode it.
 */
class PackedNameTest {

    /** A who line after its code: name, then the 11 fields AppContext hands to PlayerInfo. */
    private static PlayerInfo whoLine(String name, String client) {
        // Fields in the order AppContext passes them. Only the tenth, the client field, matters
        // here, and PackedName reads it back from location.
        return new PlayerInfo(name, new String[] { "-", "-", "1", "0", "1502.33", "212", "34",
            "1041253132", "dialin-17.example.de", client, "-" });
    }

    @Test
    void profileSurvivesTheClientField() {
        // as ProfileDialog's Ok builds it from the dialog's fields
        String sent = new PackedName("Anna Maria", "Smith", CountryCodes.getCountryCode("Germany"),
            Gender.FEMALE).toString();
        assertEquals(20, sent.length());
        // the first character passes the who list's test for a packed name
        assertEquals(60, sent.charAt(0) & 124);

        PackedName read = new PackedName(whoLine("anna", sent).location);
        assertEquals("Anna Maria", read.firstName);
        assertEquals("Smith", read.lastName);
        assertEquals("DE", read.code);
        assertEquals("Germany", CountryCodes.getCountryName(read.code));
        assertEquals(Gender.FEMALE, read.category);
        assertEquals("JavaFIBS 2001", read.variant.getDescription());

        // another client's name: a computer, a first name filling the field, its own variant
        PackedName bot = new PackedName(whoLine("tbot", "=NLTournament_Robot2").location);
        assertEquals("Tournament Robot", bot.firstName);
        assertEquals("", bot.lastName);
        assertEquals("NL", bot.code);
        assertEquals(Gender.COMPUTER, bot.category);
        assertEquals("TourneyBot", bot.variant.getDescription());
    }

    @Test
    void lowercaseLastNameStillEndsTheFirstName() {
        PackedName read = new PackedName(new PackedName("Anna", "smith", "DE", Gender.FEMALE).toString());
        assertEquals("Anna", read.firstName);
        assertEquals("Smith", read.lastName);
    }

    @Test
    void malformedFieldsFallBackOneByOne() {
        // blank country code and an unknown variant character; gender and name are well formed
        PackedName read = new PackedName(whoLine("bob", "> XBob,ones________Z").location);
        // Each field falls back alone: the blank code gives "NT" and the unknown variant gives the
        // client's own, while gender and names still parse.
        assertEquals("NT", read.code);
        assertEquals("JavaFIBS 2001", read.variant.getDescription());
        assertEquals(Gender.FEMALE, read.category);
        assertEquals("Bob", read.firstName);
        assertEquals("Jones", read.lastName);
        // a name field that starts with '_' holds no name at all
        PackedName none = new PackedName("<US_Bob____________!");
        assertEquals("", none.firstName);
        assertEquals("", none.lastName);
        assertEquals("US", none.code);
        assertEquals(Gender.MALE, none.category);
    }
}
