/*
 * Defines four fixed player categories, each with a two-bit code, a label and an icon from
 * IconLoader. fromCode reduces any int to its low two bits and returns one of the shared
 * constants. equals compares only that code.
 */
import javax.swing.ImageIcon;

public final class Gender {

    private final int code;
    private final String label;
    private final ImageIcon icon;

    private Gender(int code, String label, ImageIcon icon) {
        // The constructor is only called with 0 to 3, so the mask leaves those codes unchanged.
        this.code = code & 3;
        this.label = label;
        this.icon = icon;
    }

    public static Gender fromCode(int code) {
        // Masking means every int maps to some category. For example, 6 & 3 is 2, giving FEMALE,
        // and -1 & 3 is 3, giving UNKNOWN.
        switch (code & 3) {
            case 0:
                return MALE;
            case 1:
                return COMPUTER;
            case 2:
                return FEMALE;
            default:
                return UNKNOWN;
        }
    }

    public final String getLabel() {
        return label;
    }

    public final ImageIcon getIcon() {
        return icon;
    }

    public final int getCode() {
        return code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Gender)) {
            return false;
        }
        if (((Gender) obj).code == code) {
            return true;
        }
        return false;
    }

    public static final Gender MALE = new Gender(0, "Male", IconLoader.getIcon(51));

    public static final Gender COMPUTER = new Gender(1, "Computer", IconLoader.getIcon(54));

    public static final Gender FEMALE = new Gender(2, "Female", IconLoader.getIcon(52));

    public static final Gender UNKNOWN = new Gender(3, "Unknown", IconLoader.getIcon(53));

}
