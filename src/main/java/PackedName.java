/**
 * Immutable player name that packs into and parses from a fixed-width string. Index 0 holds the
 * category, 1–2 a two-letter code, 3–18 a 16-character name field padded with underscores, and 19
 * the variant. The string constructor runs every static parse method over the same input; each one
 * catches its own exceptions and returns a default. The private constructor replaces nulls with
 * defaults, and toString builds the string back. In the name field the last name starts at the
 * first character below 'A', which encodeLastName produces.
 */
public final class PackedName {
    public final String firstName;
    public final String lastName;
    public final String code;
    public final Gender category;
    public final Variant variant;

    /**
     * Every field gets its default: empty names, code "NT", Gender.UNKNOWN and
     * Variant.javaFibs2001.
     */
    public PackedName() {
        this(null, null, null, null, null);
    }

    public PackedName(final String s) {
        this(parseFirstName(s), parseLastName(s), parseCode(s), parseCategory(s), parseVariant(s));
    }

    public PackedName(final String firstName, final String lastName,
            final String code, final Gender category) {
        this(firstName, lastName, code, category, Variant.javaFibs2001);
    }

    private PackedName(final String firstName, final String lastName,
            final String code, final Gender category, final Variant variant) {
        this.firstName = firstName == null ? "" : firstName;
        this.lastName = lastName == null ? "" : lastName;
        this.category = category == null ? Gender.UNKNOWN : category;
        this.variant = variant == null ? Variant.javaFibs2001 : variant;
        // Codes longer than two characters keep their first two; a non-null code shorter than two
        // makes substring throw, so callers pass null or at least two characters.
        if (code == null) {
            this.code = "NT";
        } else if (code.length() == 2) {
            this.code = code;
        } else {
            this.code = code.substring(0, 2);
        }
    }

    private static Gender parseCategory(final String s) {
        try {
            // A null or empty string, or any exception from Gender.fromCode, yields UNKNOWN.
            return Gender.fromCode(s.charAt(0));
        } catch (final Exception exc) {}
        return Gender.UNKNOWN;
    }

    private static Variant parseVariant(final String s) {
        try {
            // Inputs shorter than 20 characters have no index 19 and fall back to javaFibs2001.
            return Variant.fromCode(s.charAt(19));
        } catch (final Exception exc) {}
        return Variant.javaFibs2001;
    }

    private static String parseCode(final String s) {
        try {
            // If trimming characters 1–2 leaves fewer than two, as with ' X', the second substring
            // throws and "NT" is returned.
            return s.substring(1, 3).trim().substring(0, 2);
        } catch (final Exception exc) {}
        return "NT";
    }

    private static String parseFirstName(final String s) {
        try {
            // An underscore at index 3 is read as an empty name field.
            if (s.charAt(3) == '_') {
                return "";
            }
            int first = 3;
            while (first <= 18) {
                // '_' sorts after 'A', so underscores stay inside the first name and the first
                // character below 'A' marks the last name; for 'Ann5mith________' the scan stops
                // at '5', giving 'Ann'.
                if (s.charAt(first) < 'A') {
                    return underscoresToSpaces(s.substring(3, first).trim());
                }
                ++first;
            }
            // With no marker, the whole field minus trailing padding is the first name; the
            // index-3 check above ensures this loop stops at index 3 or later.
            int last = 19;
            do {
                --last;
            } while (s.charAt(last) == '_');
            return underscoresToSpaces(s.substring(3, last + 1));
        } catch (final Exception exc) {}
        return "";
    }

    private static String parseLastName(final String s) {
        try {
            if (s.charAt(3) == '_') {
                return "";
            }
            int first = 3;
            while (first <= 18) {
                if (s.charAt(first) >= 'A') {
                    ++first;
                    continue;
                }
                break;
            }
            // No character below 'A' means there is no last name.
            if (first > 18) {
                return "";
            }
            int last = 18;
            while (last >= first) {
                if (s.charAt(last) == '_') {
                    --last;
                } else {
                    break;
                }
            }
            final String enc = s.substring(first, last + 1);
            if ("".equals(enc)) {
                return "";
            }
            // Undoes encodeLastName by adding 30 to the initial, so in the example '5' becomes 'S'
            // and the result is 'Smith'.
            return new StringBuffer(enc.length())
            .append((char)(enc.charAt(0) + 30))
            .append(underscoresToSpaces(enc.substring(1))).toString();
        } catch (final Exception exc) {}
        return "";
    }

    @Override
    public final String toString() {
        try {
            final StringBuffer buffer = new StringBuffer();
            // The category character is 60 plus the gender code, followed by the two-letter code.
            buffer.append((char)(60 + this.category.getCode()));
            buffer.append(this.code.substring(0, 2));
            final String name;
            // Encoding keeps length and the field holds 16 characters, so long names are shortened
            // step by step: 'Alexandra' (9) plus 'Montgomery' (10) is 19, so the first name drops
            // to its initial, giving 11 characters.
            if ("".equals(this.lastName) && !"".equals(this.firstName)) {
                name = spacesToUnderscores(this.firstName);
            } else if (!"".equals(this.lastName) && "".equals(this.firstName)) {
                name = encodeLastName(this.lastName);
            } else if ((this.firstName.length() + this.lastName.length()) <= 16) {
                name = spacesToUnderscores(this.firstName) + encodeLastName(this.lastName);
            } else if (1 + this.lastName.length() <= 16) {
                name = this.firstName.charAt(0) + encodeLastName(this.lastName);
            } else if (1 + this.firstName.length() <= 16) {
                name = spacesToUnderscores(this.firstName) + encodeLastName("" + this.lastName.charAt(0));
            } else {
                name = this.firstName.charAt(0) + encodeLastName("" + this.lastName.charAt(0));
            }
            buffer.append(pad16(name));
            buffer.append(this.variant.getCode());
            return buffer.toString();
        } catch (final Exception exc) {
            exc.printStackTrace();
        }
        // Any exception while building returns this fixed placeholder instead of propagating.
        return "?NT________________!";
    }

    /**
     * Pads with underscores to exactly 16 or cuts to the first 16, so 'Ann5mith' gets eight
     * underscores.
     */
    private static final String pad16(final String s) {
        final int n;
        if ((n = s.length()) == 0) return "________________";
        if (n < 16) {
            final StringBuffer buffer = new StringBuffer(s);
            while (buffer.length() < 16) {
                buffer.append('_');
            }
            return buffer.toString();
        } else if (n > 16) return s.substring(0, 16);
        else if (n == 16) return s;
        return "________________";
    }

    /**
     * The initial is uppercased and shifted down 30 so it falls below 'A' and marks where the last
     * name starts. An input whose first char is already below 30 wraps around the char range.
     */
    private static String encodeLastName(final String name) {
        if ("".equals(name)) {
            return "";
        }
        return new StringBuffer(name.length())
            .append((char)(Character.toUpperCase(name.charAt(0)) - 30))
            .append(spacesToUnderscores(name.substring(1))).toString();
    }

    private static String spacesToUnderscores(final String s) {
        if (s.indexOf(' ') != -1) {
            return s.replace(' ', '_');
        }
        return s;
    }

    private static String underscoresToSpaces(final String s) {
        if (s.indexOf('_') != -1) {
            return s.replace('_', ' ');
        }
        return s;
    }
}
