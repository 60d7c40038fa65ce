import javax.swing.ImageIcon;

/**
 * Loads the client's icons by number from the icons folder of the program's folder.
 */
public final class IconLoader {

    private IconLoader() {
    }

    /**
     * Returns icon number n, read from icons/n.png.
     */
    public static ImageIcon getIcon(int n) {
        // ImageIcon takes the file path as its description, so two icons of the same number have
        // equal descriptions.
        return new ImageIcon(AppContext.getInstance().peekChild("icons/" + n + ".png").toFile().getPath());
    }
}
