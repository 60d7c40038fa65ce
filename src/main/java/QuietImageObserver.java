/*
 * Image observer that ignores every update and returns false, asking for no further notifications.
 */
import java.awt.Image;
import java.awt.image.ImageObserver;

final class QuietImageObserver implements ImageObserver {
    @Override
    public final boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        return false;
    }
}
