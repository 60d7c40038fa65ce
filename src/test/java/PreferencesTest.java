/*
 * Writes a user's files through the static Session save methods and checks that a freshly built
 * ClientSettings, or Session's load methods, give the same values back. Each test gets its own
 * temporary folder through ParserHolder.instance, so nothing written in one test is seen by
 * another. The first test fills many preference fields and compares them one by one after
 * reloading. The second writes only last.user and expects every checked field of the reloaded
 * settings to equal those of an instance reset to its defaults. The third round-trips friend rows
 * and villain names.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The per-user files Session writes on exit, read back the way the next start reads them:
 * last.user and USER/preferences through a new ClientSettings, USER/friends and USER/villains.
 */
class PreferencesTest {

    @TempDir
    File folder;

    @BeforeEach
    void useTempFolder() {
        ParserHolder.instance = new FileResource(folder);
    }

    @AfterEach
    void forgetFolder() {
        // The holder is static and shared by every test class, so it is cleared once the temporary
        // folder is gone.
        ParserHolder.instance = null;
    }

    /**
     * Only lastUser is set; it names the user for whom the Session calls below save and load.
     */
    private static ClientSettings userSettings(String user) {
        ClientSettings settings = new ClientSettings();
        settings.lastUser = user;
        return settings;
    }

    @Test
    void savedPreferencesComeBackForTheLastUser() throws Exception {
        // Each value differs from its neighbours (font sizes 15, 17 and 9, three distinct
        // colours), so a field written under the wrong key or read back into the wrong field fails
        // an assertion.
        ClientSettings saved = userSettings("alice");
        saved.chatFont = "Serif";
        saved.consoleFontSize = 15;
        saved.consoleFont = "Dialog";
        saved.chatFontSize = 17;
        saved.statusFontSize = 9;
        saved.backgroundColor = new Color(0x123456);
        saved.ownColor = new Color(0x654321);
        saved.shadowColor = new Color(0xABCDEF);
        saved.nameLabel = "Nick";
        saved.opponentLabel = "Rival";
        saved.sortColumnName = "Exp";
        // The profile is compared below by its packed string, the form it is sent and stored in.
        saved.profile = new PackedName("Anna", "Smith", "DE", Gender.FEMALE);
        Session.saveLastUser(saved);
        Session.savePreferences(saved);

        // Nothing is loaded explicitly: the constructor alone has to find alice through last.user
        // and then read her preferences.
        ClientSettings loaded = new ClientSettings();
        assertEquals("alice", loaded.lastUser);
        assertEquals("Serif", loaded.chatFont);
        assertEquals(15, loaded.consoleFontSize);
        assertEquals("Dialog", loaded.consoleFont);
        assertEquals(17, loaded.chatFontSize);
        assertEquals(9, loaded.statusFontSize);
        assertEquals(new Color(0x123456), loaded.backgroundColor);
        assertEquals(new Color(0x654321), loaded.ownColor);
        assertEquals(new Color(0xABCDEF), loaded.shadowColor);
        assertEquals("Nick", loaded.nameLabel);
        assertEquals("Rival", loaded.opponentLabel);
        assertEquals("Exp", loaded.sortColumnName);
        assertEquals(saved.profile.toString(), loaded.profile.toString());
    }

    @Test
    void missingPreferencesKeepTheDefaults() throws Exception {
        // Only last.user is written, so bob has no preferences file to read.
        Session.saveLastUser(userSettings("bob"));

        ClientSettings loaded = new ClientSettings();
        ClientSettings defaults = new ClientSettings();
        // A second instance reset to its defaults is the reference; the loaded one must match it
        // field by field.
        defaults.resetDefaults();
        assertEquals("bob", loaded.lastUser);
        assertEquals(defaults.layoutMode, loaded.layoutMode);
        assertEquals(defaults.chatFont, loaded.chatFont);
        assertEquals(defaults.consoleFontSize, loaded.consoleFontSize);
        assertEquals(defaults.backgroundColor, loaded.backgroundColor);
        assertEquals(defaults.nameLabel, loaded.nameLabel);
        assertEquals(defaults.profile.toString(), loaded.profile.toString());
    }

    @Test
    void friendsAndVillainsRoundTrip() throws Exception {
        ClientSettings settings = userSettings("alice");
        List<Object[]> friends = new ArrayList<Object[]>();
        // A row is name, colour and rating; the rating of 0 in the second row checks that a zero
        // survives the round trip, and assertArrayEquals needs Color and Double objects back, not
        // strings.
        friends.add(new Object[] { "bob", new Color(0x336699), Double.valueOf(1502.33) });
        friends.add(new Object[] { "carol", Color.red, Double.valueOf(0) });
        Session.saveFriends(friends, settings);
        Session.saveVillains(Arrays.asList("mallory", "trudy"), settings);

        List<?> loadedFriends = Session.loadFriends(settings);
        assertEquals(2, loadedFriends.size());
        assertArrayEquals(friends.get(0), (Object[]) loadedFriends.get(0));
        assertArrayEquals(friends.get(1), (Object[]) loadedFriends.get(1));
        // The villains must come back in the order they were saved.
        assertEquals(Arrays.asList("mallory", "trudy"), Session.loadVillains(settings));
    }
}
