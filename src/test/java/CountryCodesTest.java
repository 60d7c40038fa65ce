import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CountryCodesTest {

    @Test
    void answersHostCodeAndUnknownCode() {
        // the who list's country from a host's top-level domain
        assertEquals("Germany", CountryCodes.lookup("dialin-17.example.de"));
        // A generic top-level domain names no country, so the lookup gives the empty string rather
        // than null.
        assertEquals("", CountryCodes.lookup("mail.example.com"));
        // the profile dialog's country list and the two-letter code packed into the name
        assertTrue(CountryCodes.getCountryNames().contains("France"));
        assertEquals("FR", CountryCodes.getCountryCode("France"));
        assertEquals("France", CountryCodes.getCountryName("FR"));
        // "NT", the code PackedName gives a profile without a country, names no country
        assertEquals("", CountryCodes.getCountryName("NT"));
    }
}
