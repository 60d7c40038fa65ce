/*
 * Image observer whose imageUpdate always returns false, which under the ImageObserver contract
 * tells the image producer to stop sending updates for that image.
 */
import java.awt.Image;
import java.awt.image.ImageObserver;

final class NoOpImageObserver
implements ImageObserver {

    @Override
    public final boolean imageUpdate(final Image image,
                                     final int infoflags,
                                     final int x,
                                     final int y,
                                     final int width,
                                     final int height) {
        // No further image updates are wanted.
        return false;
    }
}
