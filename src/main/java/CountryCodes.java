import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Two-letter ISO country codes and their English names, taken from the JDK's locale data. The
 * packed profile name carries the code; the who list and the profile dialog show the name.
 */
public final class CountryCodes {
    /** country name by code, e.g. "DE" to "Germany" */
    private static final Map<String, String> names = new HashMap<String, String>();
    /** code by country name, the reverse of names */
    private static final Map<String, String> codes = new HashMap<String, String>();

    static {
        for (final String code : Locale.getISOCountries()) {
            // The language is empty, so only the country part is named.
            final String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            names.put(code, name);
            // If two codes share an English name, the later code replaces the earlier one in
            // codes.
            codes.put(name, code);
        }
    }

    private CountryCodes() {
    }

    /**
     * Returns the country of a host name from its top-level domain, so "pc1.example.de" gives
     * "Germany". Domains that are no country code (".com", a numeric address) give "".
     */
    public static String lookup(final String host) {
        // Without a dot, lastIndexOf gives -1 and the whole host is looked up. ENGLISH casing
        // keeps "i" from becoming a dotted capital under a Turkish default locale.
        return getCountryName(host.substring(host.lastIndexOf('.') + 1).toUpperCase(Locale.ENGLISH));
    }

    /**
     * Returns the name of an upper-case two-letter code, or "" for a code that names no country,
     * such as the "NT" a profile without a country carries.
     */
    public static String getCountryName(final String code) {
        final String name = names.get(code);
        return name == null ? "" : name;
    }

    /** Returns the code of a name from getCountryNames, or null for any other name. */
    public static String getCountryCode(final String name) {
        return codes.get(name);
    }

    /** Returns all country names, unsorted. */
    public static Collection<String> getCountryNames() {
        // This is a view backed by names, so removing an entry from it also removes that country.
        return names.values();
    }
}
