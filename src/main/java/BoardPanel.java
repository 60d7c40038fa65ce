/*
 * Paints a backgammon board in Swing and keeps it in step with the game position. applyPreferences
 * builds each paint from a texture file or a preference colour. componentResized lays out the
 * geometry and rebuilds the fonts and checker shapes. paintComponent draws frame, points, labels,
 * checkers, dice, cube and prompts from the secondary position. addPiece compares a new position
 * with primary, joins the rectangles of everything that changed and repaints only that area. The
 * drag fields active, originX/originY and lastX/lastY are shared between paintComponent and
 * addPiece, and repaintAll carries a full-repaint request from the first to the second.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Extends BoardComponent, whose primary, secondary, items, active, highlighted and drag
 * coordinates it reads, and listens to its own resize events so geometry, fonts and checker shapes
 * follow the panel's size.
 */
public final class BoardPanel extends BoardComponent implements ComponentListener {

    // dimensions
    private BoardGeometry geometry;

    // colors
    private Color firstStoneColor;
    private Color secondStoneColor;
    /**
     * Plain colour behind baseFillPaint: the board texture's top-left pixel or the accent colour.
     * reset and the resign highlight take their bevel shades from it.
     */
    private Color baseColor;
    /**
     * Comes from the frame texture's top-left pixel or the own colour. paintComponent uses only
     * its brighter and darker shades, for the frame's bevel lines.
     */
    private Color frameColor;
    /**
     * Bevel colour for the doubling cube's edges, from the cube texture's top-left pixel or the
     * hint colour.
     */
    private Color borderColor;

    // textures
    private Paint firstStonePaint;
    /**
     * Fill for the first player's die pips; the second player's pips use secondMarkPaint.
     */
    private Paint firstMarkPaint;
    private Paint secondStonePaint;
    private Paint secondMarkPaint;
    private Paint innerPaint;
    private Paint baseFillPaint;
    /**
     * Fill for both bar strips and both bear-off trays.
     */
    private Paint barPaint;
    private Paint oddPointPaint;
    private Paint evenPointPaint;
    private Paint diceBoxPaint;
    private Paint diceTextPaint;
    private Paint pointNumberPaint;
    private Paint captionPaint;
    /**
     * Laid over the two left dice slots while a resignation is offered. It is translucent in both
     * the texture case and the plain-colour case.
     */
    private Paint highlightFillPaint;

    // fonts
    private Font pointNumberFont;
    /**
     * The three fonts stay null until the first componentResized, which sizes them from the
     * geometry.
     */
    private Font diceFont;
    private Font captionFont;

    // set after drawing a dragged checker so the next update repaints everything
    private boolean repaintAll;

    /**
     * Circle that fills a round checker, inset one pixel inside stoneOutlineShape. Both are
     * rebuilt on every resize in checker-local coordinates.
     */
    private Shape stoneFillShape;
    private Shape stoneOutlineShape;

    /**
     * Opacity given to both stone textures and stone colours; withAlpha passes it to Color, which
     * rejects values outside 0 to 255.
     */
    private int alpha;

    // observer used when drawing loaded textures
    private static ImageObserver imageObserver = new NoOpImageObserver();

    /**
     * Starts from an empty BackgammonPosition and a geometry laid out for the current size, which
     * is zero for a component that has not yet been laid out. The real layout comes from
     * componentResized once the listener added last receives a size.
     */
    public BoardPanel(boolean flipped, int alpha) {
        super(flipped);
        this.alpha = alpha;
        // primary is the baseline that addPiece compares against, so it must exist before the
        // first update.
        this.primary = new BackgammonPosition();
        geometry = new BoardGeometry(flipped);
        geometry.layout(this.getSize());
        // The geometry also serves as the inherited resources object, so the inherited code sees
        // the same layout instance.
        this.resources = geometry;
        setDoubleBuffered(true);
        addComponentListener(this);
    }

    /**
     * Each block picks a TexturePaint when its flag is set and the file resolves to an existing
     * file, and otherwise falls back to a preference colour. Where a matching Color field exists,
     * it is taken from the texture's top-left pixel so the bevels follow the texture's tone.
     * Painting needs these values, so call this before the board is shown.
     */
    @Override
    public final void applyPreferences(ClientSettings prefs) {
        if (isFileAvailable(prefs.showRating, prefs.streaksTexture)) {
            // load game board texture
            BufferedImage image = loadImage(prefs.streaksTexture);
            // The anchor rectangle matches the image size, so the texture tiles at its natural
            // scale starting from the panel's origin.
            this.baseFillPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
            // Only the top-left pixel is sampled, and its alpha is dropped because loadImage
            // returns an opaque RGB image.
            this.baseColor = new Color(image.getRGB(0, 0));

            // The same board texture is reloaded with each visible pixel's alpha forced to 180 and
            // tiled at the opaque copy's size, so the board shows through the resign highlight.
            this.highlightFillPaint = new TexturePaint(loadTintedImage(180, prefs.streaksTexture),
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        } else {
            // Color implements Paint, so one colour serves both as the fill and as the base for
            // the bevel shades.
            this.baseFillPaint = baseColor = prefs.accentColor;
            this.highlightFillPaint = withAlpha(150, baseColor);
        }

        if (isFileAvailable(prefs.showCountry, prefs.marbleLightTexture)) {
            // load game board frame texture
            BufferedImage image = loadImage(prefs.marbleLightTexture);
            // The frame texture's top-left pixel becomes frameColor, whose shades draw the frame's
            // bevel lines in paintComponent.
            this.innerPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
            this.frameColor = new Color(image.getRGB(0, 0));
        } else {
            this.innerPaint = frameColor = prefs.ownColor;
        }

        if (isFileAvailable(prefs.showEmail, prefs.marbleDarkTexture)) {
            // load game board bar texture
            BufferedImage image = loadImage(prefs.marbleDarkTexture);
            // This anchor starts at (3, 2) rather than at the origin, which shifts the bar
            // texture's tiling grid by that offset.
            this.barPaint = new TexturePaint(image,
                    new Rectangle(3, 2, image.getWidth(), image.getHeight()));
        } else {
            this.barPaint = prefs.opponentColor;
        }

        if (isFileAvailable(prefs.showExperience, prefs.spatchWhiteTexture)) {
            // load first player's stone texture
            BufferedImage image = loadTintedImage(alpha, prefs.spatchWhiteTexture);
            this.firstStonePaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
            // The sampled colour gets the same alpha, so die boxes filled with it share the
            // stones' opacity.
            this.firstStoneColor = withAlpha(alpha, new Color(image.getRGB(0, 0)));
        } else {
            this.firstStonePaint = firstStoneColor = withAlpha(alpha, prefs.textColor);
        }

        if (isFileAvailable(prefs.showHost, prefs.redMarbleTexture)) {
            // load first player's die pip texture
            BufferedImage image = loadImage(prefs.redMarbleTexture);
            this.firstMarkPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        } else {
            // No Color field is tied to the pip paint, so the fallback sets only the paint.
            firstMarkPaint = prefs.borderColor;
        }

        if (isFileAvailable(prefs.showClient, prefs.spatchBlueTexture)) {
            // load second player's stone texture
            BufferedImage image = loadTintedImage(alpha, prefs.spatchBlueTexture);
            this.secondStonePaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
            this.secondStoneColor = withAlpha(alpha, new Color(image.getRGB(0, 0)));
        } else {
            this.secondStonePaint = secondStoneColor = withAlpha(alpha, prefs.panelColor);
        }

        if (isFileAvailable(prefs.showOpponent, prefs.boardMarbleTexture)) {
            // load second player's die pip texture
            BufferedImage image = loadImage(prefs.boardMarbleTexture);
            this.secondMarkPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        } else {
            this.secondMarkPaint = prefs.buttonTextColor;
        }

        if (isFileAvailable(prefs.showTimestamps, prefs.leatherBrownTexture)) {
            // load odd point texture
            BufferedImage image = loadImage(prefs.leatherBrownTexture);
            this.oddPointPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        } else {
            this.oddPointPaint = prefs.backgroundColor;
        }

        if (isFileAvailable(prefs.showIdle, prefs.leatherBlueTexture)) {
            // load even point texture
            BufferedImage image = loadImage(prefs.leatherBlueTexture);
            this.evenPointPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        } else {
            this.evenPointPaint = prefs.highlightColor;
        }

        if (isFileAvailable(prefs.showStatus, prefs.whiteMarbleTexture)) {
            // load doubling cube texture
            BufferedImage image = loadImage(prefs.whiteMarbleTexture);
            this.diceBoxPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
            // The cube texture also supplies borderColor, which draws the cube's bevel edges.
            this.borderColor = new Color(image.getRGB(0, 0));
        } else {
            this.diceBoxPaint = borderColor = prefs.hintColor;
        }

        if (isFileAvailable(prefs.showGender, prefs.trimMarbleTexture)) {
            // load doubling cube text texture
            BufferedImage image = loadImage(prefs.trimMarbleTexture);
            this.diceTextPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        } else {
            this.diceTextPaint = prefs.selectionTextColor;
        }

        if (isFileAvailable(prefs.showName, prefs.darkMarbleTexture)) {
            // load point number texture
            BufferedImage image = loadImage(prefs.darkMarbleTexture);
            this.pointNumberPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        } else {
            this.pointNumberPaint = prefs.warningColor;
        }

        // The caption paint, used for the resign letter and the ROLL DICE prompt, is gated by
        // fullScreen and loaded from textureFolder.
        if (isFileAvailable(prefs.fullScreen, prefs.textureFolder)) {
            // load texture for text
            BufferedImage image = loadImage(prefs.textureFolder);
            this.captionPaint = new TexturePaint(image,
                    new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        } else {
            this.captionPaint = prefs.shadowColor;
        }
    }

    /**
     * Copies a texture into an opaque TYPE_INT_RGB buffer of the icon's size, so any transparency
     * in the file is lost and transparent areas keep the buffer's initial black. ImageIcon loads
     * the image before its size is read. If the file cannot be decoded, the icon reports a size of
     * -1 and the BufferedImage constructor throws.
     */
    private static BufferedImage loadImage(String textureFile) {
        ImageIcon icon = new ImageIcon(textureFile);
        Image evilImage = icon.getImage();
        BufferedImage image = new BufferedImage(icon.getIconWidth(),
                icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // Drawing copies the pixels into the buffer; the observer is the shared no-op one.
        graphics.drawImage(evilImage, 0, 0, imageObserver);
        graphics.dispose();
        // Flushing drops cached copies of both images, and the returned buffer's pixel data stays
        // usable.
        image.flush();
        evilImage.flush();
        return image;
    }

    /**
     * True only when the preference flag is set and the resolved path is an existing regular file.
     * The flag is checked first, so a cleared flag skips the file lookup entirely.
     */
    private static boolean isFileAvailable(boolean useFileResource, String fileName) {
        return useFileResource
                && AppContext.getInstance().fromFile(new File(fileName)).toFile().isFile();
    }

    /**
     * Loads a texture into an ARGB buffer and replaces the alpha of each pixel that is not fully
     * transparent with the given value. With alpha 180, a pixel with alpha 255 or 40 becomes 180
     * while one with alpha 0 stays 0, so cut-out shapes keep their edges.
     */
    private static BufferedImage loadTintedImage(int alpha, String textureFile) {
        // create new BufferedImage datatype for applying alpha blending
        ImageIcon iconTexture = new ImageIcon(textureFile);
        BufferedImage image = new BufferedImage(iconTexture.getIconWidth(),
                iconTexture.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.drawImage(iconTexture.getImage(), 0, 0, imageObserver);
        graphics.dispose();

        // set alpha blending value of current bufferedimage
        WritableRaster raster = image.getRaster();
        // Four samples per pixel, because an INT_ARGB raster has red, green, blue and alpha bands.
        int[] pixels = new int[raster.getWidth() * raster.getHeight() * 4];
        pixels = raster.getPixels(0, 0, raster.getWidth(), raster.getHeight(), pixels);

        // Starting at 3 and stepping by 4 visits only the alpha sample of each pixel.
        for (int i = 3, length = pixels.length; i < length; i += 4) {
            if (pixels[i] > 0) {
                pixels[i] = alpha; // apply the alpha to every visible pixel
            }
        }

        // Writes the changed samples back so the returned image carries the new alpha.
        raster.setPixels(0, 0, raster.getWidth(), raster.getHeight(), pixels);
        image.setData(raster);
        return image;
    }

    /**
     * Keeps the colour's red, green and blue and replaces whatever alpha it had.
     */
    private static Color withAlpha(int alpha, Color color) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /**
     * Drops the cached ui and sets each listed board paint to black until applyPreferences runs
     * again. The Color fields, highlightFillPaint and the fonts keep their values, so bevels still
     * use the earlier colours.
     */
    @Override
    public final void refresh() {
        ui = null;
        firstStonePaint = Color.black;
        firstMarkPaint = Color.black;
        secondStonePaint = Color.black;
        secondMarkPaint = Color.black;
        innerPaint = Color.black;
        baseFillPaint = Color.black;
        barPaint = Color.black;
        oddPointPaint = Color.black;
        evenPointPaint = Color.black;
        diceBoxPaint = Color.black;
        diceTextPaint = Color.black;
        pointNumberPaint = Color.black;
        captionPaint = Color.black;
    }

    /**
     * Returns how many layers a stack needs when layer l holds 5 - l checkers. The capacities add
     * up to 5, 9, 12, 14 and 15, so 7 checkers need 2 layers and 13 need 4. The sign is ignored so
     * both players' counts work, and any count from 0 to 5 gives 1.
     */
    private static int checkerStackCount(int checkersCount) {
        int count = 0;

        if (checkersCount < 0) {
            checkersCount *= -1;
        }

        // Past 15 the result stays 5, so the caller's layers hold at most 15 checkers in total.
        if (checkersCount > 5) {
            if (checkersCount > 9) {
                if (checkersCount > 12) {
                    if (checkersCount > 14) {
                        count = 5;
                    } else {
                        count = 4;
                    }
                } else {
                    count = 3;
                }
            } else {
                count = 2;
            }
        } else {
            count = 1;
        }

        return count;
    }

    /**
     * Draws one checker with originX as its horizontal centre and originY as its top edge. In the
     * first player's tray, or in the second player's tray when nothing is dragged, it is a flat
     * slab dotSize high seen edge-on. Everywhere else it is a round checker drawn with the shapes
     * built in componentResized.
     */
    private void drawChecker(Graphics graphics, boolean firstPlayer, double originX, int originY) {
        Graphics2D graphic = (Graphics2D) graphics;
        // Translating lets the cached shapes, which sit at the origin, be reused for every
        // position.
        graphic.translate((int) (originX - geometry.checkerSize / 2), originY);

        if (geometry.rightLower.contains((int) originX, originY)
                || (geometry.rightUpper.contains((int) originX, originY) && !active)) {
            // draw as a filled rectangle
            graphic.setPaint(firstPlayer ? firstStonePaint : secondStonePaint);
            graphics.fillRect(0, 0, geometry.checkerSize, geometry.dotSize);
            // The outline uses the stone colour darkened twice and is drawn after the fill so it
            // stays on top.
            graphic.setPaint(firstPlayer ? firstStoneColor.darker().darker()
                    : secondStoneColor.darker().darker());
            graphics.drawRect(0, 0, geometry.checkerSize, geometry.dotSize);
        } else {
            // draw flat circular dot.
            graphic.setStroke(new BasicStroke(1.2f));
            graphic.setPaint(firstPlayer ? firstStoneColor.darker().darker()
                    : secondStoneColor.darker().darker());
            graphic.draw(stoneOutlineShape);
            // The stroke goes back to 1 before filling, so later line drawing is not left at 1.2.
            graphic.setStroke(new BasicStroke(1));
            graphic.setPaint(firstPlayer ? firstStonePaint : secondStonePaint);
            graphic.fill(stoneFillShape);
        }

        // Undoes the translation exactly. A cast to int truncates toward zero, so the negated
        // value cancels the first move and later drawing starts from the original origin.
        graphic.translate((int) -(originX - geometry.checkerSize / 2), -originY);
    }

    /**
     * Draws a square die at (originX, originY) whose side is 90% of a right dice slot's width,
     * with bevelled edges and pips for value. Pips sit on a grid at pipUnit offsets 2, 4 and 6
     * from the corner; with pipUnit 5 the centre pip is at (originX + 20, originY + 20).
     */
    private void drawDie(Graphics graphics, boolean firstPlayer, int value, int originX,
            int originY) {
        int dimension = (int) (geometry.rightSlot1.getBounds().width * .9);
        Graphics2D graphic = (Graphics2D) graphics;

        // draw box
        graphic.setPaint(firstPlayer ? firstStoneColor : secondStoneColor);
        graphic.fillRect(originX, originY, dimension, dimension);
        // Darker left and bottom edges and brighter top and right edges give the box a raised
        // look.
        graphic.setPaint(firstPlayer ? firstStoneColor.darker() : secondStoneColor.darker());
        graphic.drawLine(originX, originY, originX, originY + dimension);
        graphic.drawLine(originX, originY + dimension, originX + dimension, originY + dimension);
        graphic.setPaint(firstPlayer ? firstStoneColor.brighter() : secondStoneColor.brighter());
        graphic.drawLine(originX, originY, originX + dimension, originY);
        graphic.drawLine(originX + dimension, originY, originX + dimension, originY + dimension);

        // draw marks in dice according to dice values
        graphic.setPaint(firstPlayer ? firstMarkPaint : secondMarkPaint);
        // Pips are zero-length lines; with round caps and a width of 1.6 pipUnits, each one paints
        // as a dot.
        graphic.setStroke(new BasicStroke(geometry.pipUnit * 1.6f, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND));

        // Cases fall through. 6 adds two middle pips to the two corners of case 4, which adds the
        // two corners of case 2, giving 6, 4 or 2 pips. Likewise 5 adds two corners to 3, which
        // adds the centre pip of 1. Any other value draws no pips.
        switch (value) {
            case 6:
                // middle column, top and bottom
                graphics.drawLine((int) (originX + geometry.pipUnit * 4), (int) (originY + geometry.pipUnit * 2),
                        (int) (originX + geometry.pipUnit * 4), (int) (originY + geometry.pipUnit * 2));
                graphics.drawLine((int) (originX + geometry.pipUnit * 4), (int) (originY + geometry.pipUnit * 6),
                        (int) (originX + geometry.pipUnit * 4), (int) (originY + geometry.pipUnit * 6));
            case 4:
                // top left and bottom right
                graphics.drawLine((int) (originX + geometry.pipUnit * 2), (int) (originY + geometry.pipUnit * 2),
                        (int) (originX + geometry.pipUnit * 2), (int) (originY + geometry.pipUnit * 2));
                graphics.drawLine((int) (originX + geometry.pipUnit * 6), (int) (originY + geometry.pipUnit * 6),
                        (int) (originX + geometry.pipUnit * 6), (int) (originY + geometry.pipUnit * 6));
            case 2:
                // top right and bottom left
                graphics.drawLine((int) (originX + geometry.pipUnit * 6), (int) (originY + geometry.pipUnit * 2),
                        (int) (originX + geometry.pipUnit * 6), (int) (originY + geometry.pipUnit * 2));
                graphics.drawLine((int) (originX + geometry.pipUnit * 2), (int) (originY + geometry.pipUnit * 6),
                        (int) (originX + geometry.pipUnit * 2), (int) (originY + geometry.pipUnit * 6));
                break;
            case 5:
                graphics.drawLine((int) (originX + geometry.pipUnit * 2), (int) (originY + geometry.pipUnit * 2),
                        (int) (originX + geometry.pipUnit * 2), (int) (originY + geometry.pipUnit * 2)); // top
                // left
                graphics.drawLine((int) (originX + geometry.pipUnit * 6), (int) (originY + geometry.pipUnit * 6),
                        (int) (originX + geometry.pipUnit * 6), (int) (originY + geometry.pipUnit * 6)); // bottom
                // right
            case 3:
                graphics.drawLine((int) (originX + geometry.pipUnit * 6), (int) (originY + geometry.pipUnit * 2),
                        (int) (originX + geometry.pipUnit * 6), (int) (originY + geometry.pipUnit * 2)); // top
                // right
                graphics.drawLine((int) (originX + geometry.pipUnit * 2), (int) (originY + geometry.pipUnit * 6),
                        (int) (originX + geometry.pipUnit * 2), (int) (originY + geometry.pipUnit * 6)); // bottom
                // left
            case 1:
                graphics.drawLine((int) (originX + geometry.pipUnit * 4), (int) (originY + geometry.pipUnit * 4),
                        (int) (originX + geometry.pipUnit * 4), (int) (originY + geometry.pipUnit * 4)); // center
                break;
        }

        // Only the stroke is restored; the paint stays at the pip paint until the caller replaces
        // it.
        graphic.setStroke(new BasicStroke(1));
    }

    /**
     * Draws at once through getGraphics rather than waiting for paintComponent. It clears whatever
     * is in rightSlot1 and rightSlot2 and redraws the joint shading at columns 12 to 15 of the
     * scaled grid. The next full paint draws over this.
     */
    @Override
    public final void reset() {
        // repaint the first player's dice area
        Graphics graphics = this.getGraphics();
        // Null while the board is not displayable: there is nothing to repaint then.
        if (graphics == null) {
            return;
        }
        // setPaint below replaces this colour, so the slots are filled with the board texture when
        // one is loaded.
        graphics.setColor(baseColor);
        ((Graphics2D) graphics).setPaint(baseFillPaint);
        graphics.fillPolygon(geometry.rightSlot1);
        graphics.fillPolygon(geometry.rightSlot2);

        // draw center joint shadow
        graphics.setColor(baseColor.darker());
        // Each polyline traces two sides of a joint: the shadow runs along the top and right, the
        // light along the left and bottom.
        graphics.drawPolyline(new int[]{geometry.scaledX[12], geometry.scaledX[13], geometry.scaledX[13]},
                new int[]{geometry.scaledY[5], geometry.scaledY[5], geometry.scaledY[6]}, 3);
        graphics.drawPolyline(new int[]{geometry.scaledX[14], geometry.scaledX[15], geometry.scaledX[15]},
                new int[]{geometry.scaledY[5], geometry.scaledY[5], geometry.scaledY[6]}, 3);

        // draw center joint light
        graphics.setColor(baseColor.brighter());
        graphics.drawPolyline(new int[]{geometry.scaledX[12], geometry.scaledX[12], geometry.scaledX[13]},
                new int[]{geometry.scaledY[5], geometry.scaledY[6], geometry.scaledY[6]}, 3);
        graphics.drawPolyline(new int[]{geometry.scaledX[14], geometry.scaledX[14], geometry.scaledX[15]},
                new int[]{geometry.scaledY[5], geometry.scaledY[6], geometry.scaledY[6]}, 3);
        // The context came from getGraphics, so it has to be disposed here.
        graphics.dispose();
    }

    /**
     * Finds the smallest rectangle covering all that differs between primary and the new position,
     * plus the drag and highlight areas, and asks Swing to repaint just that area. The bounds
     * start inverted, with the minimum at the panel size and the maximum at 0, so each change only
     * widens them. If nothing changed, maxX and maxY stay 0 and an empty rectangle is repainted.
     */
    @Override
    public final void addPiece(BackgammonPosition position) {
        BackgammonPosition prev = primary;
        double maxX = 0;
        double maxY = 0;
        double minX = getSize().width;
        double minY = getSize().height;
        // A board turned the other way renumbers every point.
        repaintAll |= prev.ascendingNumbers != position.ascendingNumbers;

        // calculate dragged checker's old and new location
        if (active) {
            // While dragging, the box spans the checker square at its last painted spot and the
            // one at the pointer, so the old image is cleared and the new one drawn. With
            // checkerSize 20, last (100, 50) and pointer (130, 60), the box runs x 90 to 140 and y
            // 40 to 70.
            int halfSize = geometry.checkerSize / 2;
            minX = Math.min(lastX - halfSize, originX - halfSize);
            maxX = Math.max(lastX + halfSize, originX + halfSize);
            minY = Math.min(lastY - halfSize, originY - halfSize);
            maxY = Math.max(lastY + halfSize, originY + halfSize);
        } else if (repaintAll) {
            // With no drag, a pending full-repaint request widens the box to the whole panel and
            // is then cleared. During a drag the request stays set.
            maxX = getSize().width;
            maxY = getSize().height;
            minY = minX = 0;
            repaintAll = false;
        }

        // added to repaint potential (moveable) checkers
        if (highlighted && justActivated) {
            // Only on the first update after a drag starts does this add the bounds of each target
            // in items. A target above 24 stands for the first player's tray.
            Rectangle selectionRect;
            for (int index = 0; index < items.size(); index++) {
                if ((Integer) items.get(index) > 24) {
                    selectionRect = geometry.rightLower.getBounds();
                    minX = Math.min(selectionRect.getMinX(), minX);
                    maxX = Math.max(selectionRect.getMaxX(), maxX);
                    minY = Math.min(selectionRect.getMinY(), minY);
                    maxY = Math.max(selectionRect.getMaxY(), maxY);
                    continue;
                }

                // items holds point indexes, which are unboxed here to pick the point's polygon.
                selectionRect = geometry.polygons[(Integer) items.get(index)].getBounds();
                minX = Math.min(selectionRect.getMinX(), minX);
                maxX = Math.max(selectionRect.getMaxX(), maxX);
                minY = Math.min(selectionRect.getMinY(), minY);
                maxY = Math.max(selectionRect.getMaxY(), maxY);
            }

            // Clearing the flag keeps later drag updates from repainting all the targets again;
            // paintComponent still draws their outlines.
            justActivated = false;
        }

        // compare and add changed checker locations
        Rectangle numberCount;
        // Points 1 up to length - 2 are compared, and each point whose count differs adds its
        // polygon's bounds.
        for (int i = 1; i < prev.points.length - 1; i++) {
            if (prev.points[i] != position.points[i]) {
                numberCount = geometry.polygons[i].getBounds();
                minX = Math.min(numberCount.getMinX(), minX);
                maxX = Math.max(numberCount.getMaxX(), maxX);
                minY = Math.min(numberCount.getMinY(), minY);
                maxY = Math.max(numberCount.getMaxY(), maxY);
            }
        }

        // include changed borne-off counters
        if (prev.offCount != position.offCount) {
            // first player's tray
            numberCount = geometry.rightLower.getBounds();
            minX = Math.min(numberCount.getMinX(), minX);
            maxX = Math.max(numberCount.getMaxX(), maxX);
            minY = Math.min(numberCount.getMinY(), minY);
            maxY = Math.max(numberCount.getMaxY(), maxY);
        }

        if (prev.opponentOffCount != position.opponentOffCount) {
            // second player's tray
            numberCount = geometry.rightUpper.getBounds();
            minX = Math.min(numberCount.getMinX(), minX);
            maxX = Math.max(numberCount.getMaxX(), maxX);
            minY = Math.min(numberCount.getMinY(), minY);
            maxY = Math.max(numberCount.getMaxY(), maxY);
        }

        // first player's bar checkers
        if (prev.barCount != position.barCount) {
            // Bar changes use the stored slotBounds and cornerBounds rectangles rather than a
            // polygon.
            Rectangle barRegion = geometry.slotBounds;
            minX = Math.min(barRegion.getMinX(), minX);
            maxX = Math.max(barRegion.getMaxX(), maxX);
            minY = Math.min(barRegion.getMinY(), minY);
            maxY = Math.max(barRegion.getMaxY(), maxY);
        }

        // second player's bar checkers
        if (prev.opponentBarCount != position.opponentBarCount) {
            Rectangle barRegion = geometry.cornerBounds;
            minX = Math.min(barRegion.getMinX(), minX);
            maxX = Math.max(barRegion.getMaxX(), maxX);
            minY = Math.min(barRegion.getMinY(), minY);
            maxY = Math.max(barRegion.getMaxY(), maxY);
        }

        // redraw miss mark region
        if (prev.doubleOffered != position.doubleOffered) {
            // The miss mark is a cross drawn while doubleOffered is set, so toggling that flag
            // dirties rejectRegion.
            Rectangle subRegion = geometry.rejectRegion;
            minX = Math.min(subRegion.getMinX(), minX);
            maxX = Math.max(subRegion.getMaxX(), maxX);
            minY = Math.min(subRegion.getMinY(), minY);
            maxY = Math.max(subRegion.getMaxY(), maxY);
        }

        // redraw roll prompt region
        if (prev.mayRoll != position.mayRoll) {
            Rectangle subRegion = geometry.rollRegion;
            minX = Math.min(subRegion.getMinX(), minX);
            maxX = Math.max(subRegion.getMaxX(), maxX);
            minY = Math.min(subRegion.getMinY(), minY);
            maxY = Math.max(subRegion.getMaxY(), maxY);
        }

        // compare and add changed dice locations
        if (!prev.rightPlayer.equals(position.rightPlayer)) {
            // rightPlayer's dice are drawn in leftSlot1 and leftSlot2, so the box runs from the
            // first slot's left and top to the second slot's right and bottom.
            minX = Math.min(geometry.leftSlot1.getBounds().getMinX(), minX);
            maxX = Math.max(geometry.leftSlot2.getBounds().getMaxX(), maxX);
            minY = Math.min(geometry.leftSlot1.getBounds().getMinY(), minY);
            maxY = Math.max(geometry.leftSlot2.getBounds().getMaxY(), maxY);
        }

        // first player's dice
        if (!prev.leftPlayer.equals(position.leftPlayer)) {
            // leftPlayer's dice sit in rightSlot1 and rightSlot2, and the horizontal span is
            // widened to grid columns 11 through 16.
            minX = Math.min(geometry.scaledX[11], minX);
            maxX = Math.max(geometry.scaledX[16], maxX);
            minY = Math.min(geometry.rightSlot1.getBounds().getMinY(), minY);
            maxY = Math.max(geometry.rightSlot2.getBounds().getMaxY(), maxY);
        }

        // offer highlight area
        if (prev.resignOffered != position.resignOffered) {
            minX = Math.min(geometry.leftSlot1.getBounds().getMinX(), minX);
            maxX = Math.max(geometry.leftSlot2.getBounds().getMaxX(), maxX);
            minY = Math.min(geometry.offerArea.getBounds().getMinY(), minY);
            maxY = Math.max(geometry.offerArea.getBounds().getMaxY(), maxY);
        }

        // doubling cube position or value
        if (prev.cubeOffered != position.cubeOffered || prev.cubeValue != position.cubeValue) {
            // The cube moves between midLeft and the two leftMid squares, so the box covers all of
            // them. It runs from midLeft's left edge to the further of midRight and leftMidLower,
            // and from leftMidUpper's top to one square width below leftMidLower's top.
            minX = Math.min(geometry.midLeft.getBounds().getMinX(), minX);
            double maxXRegion = Math.max(geometry.midRight.getBounds().getMaxX(), maxX);
            maxX = Math.max(geometry.leftMidLower.getBounds().getMaxX(), maxXRegion);
            maxY = Math.max(geometry.leftMidLower.getBounds().getMinY()
                    + geometry.leftMidLower.getBounds().getWidth(), maxY);
            minY = Math.min(geometry.leftMidUpper.getBounds().getMinY(), minY);
        }

        // implant region of rectangle to repaint
        Rectangle region = (maxX == 0 && maxY == 0) ? new Rectangle(0, 0, 0, 0)
                : new Rectangle((int) minX, (int) minY, (int) (maxX - minX + 1),
                (int) (maxY - minY + 1));

        // replace current configuration with new one and repaint it
        this.secondary = (BackgammonPosition) position.clone();
        // secondary, which paintComponent draws from, is set before the repaint request. The +1 in
        // the region's size makes both maximum bounds inclusive, so x from 10 to 30 gives width
        // 21.
        this.repaint(region);
        // primary becomes the baseline for the next call's comparison.
        this.primary = (BackgammonPosition) position.clone();
    }

    @Override
    public final void paintComponent(Graphics graphics) {
        // Draws the whole board from secondary, back to front: frame and bars, points, bevel
        // lines, point numbers, checkers, dice, cube, offer marks and prompt. The dragged checker
        // comes last so it sits on top. Any NullPointerException raised while drawing ends the
        // paint at that point with no error reported, leaving whatever was already drawn.
        try {
            Graphics2D graphics2D = (Graphics2D) graphics;
            // Antialiasing is on for round checkers and text, while the remaining hints favour
            // speed.
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                    RenderingHints.VALUE_COLOR_RENDER_SPEED);
            graphics2D.setRenderingHint(RenderingHints.KEY_DITHERING,
                    RenderingHints.VALUE_DITHER_DISABLE);
            graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_SPEED);
            graphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                    RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);

            // draw frame
            graphics2D.setPaint(baseFillPaint);
            // The outline polygon is filled first, as the backdrop for every later shape.
            graphics.fillPolygon(geometry.outline);

            graphics2D.setPaint(innerPaint);
            graphics.fillPolygon(geometry.topBar);
            graphics.fillPolygon(geometry.bottomBar);
            graphics.fillPolygon(geometry.leftEdge);
            graphics.fillPolygon(geometry.centerBlock);
            graphics.fillPolygon(geometry.rightBlock);

            // bar areas
            graphics2D.setPaint(barPaint);
            graphics.fillPolygon(geometry.leftUpper);
            graphics.fillPolygon(geometry.leftLower);

            // draw bar for bear off area
            graphics.fillPolygon(geometry.rightUpper);
            graphics.fillPolygon(geometry.rightLower);

            // draw odd points
            graphics2D.setPaint(oddPointPaint);
            // Points are polygons 1 to 24; odd indexes take one paint and even indexes the other.
            for (int i = 1; i <= 23; i += 2) {
                graphics.fillPolygon(geometry.polygons[i]);
            }

            // draw even points
            graphics2D.setPaint(evenPointPaint);
            for (int i = 2; i <= 24; i += 2) {
                graphics.fillPolygon(geometry.polygons[i]);
            }

            // window border
            graphics.setColor(frameColor.brighter());
            // Each line follows scaled grid coordinates, and the brighter and darker shades of
            // frameColor alternate to give the frame depth.
            graphics.drawLine(geometry.scaledX[1], geometry.scaledY[4],
                    geometry.scaledX[2], geometry.scaledY[4]);
            graphics.setColor(frameColor.darker());
            graphics.drawLine(geometry.scaledX[2], geometry.scaledY[1],
                    geometry.scaledX[2], geometry.scaledY[10]);
            graphics.drawLine(geometry.scaledX[8], geometry.scaledY[1],
                    geometry.scaledX[8], geometry.scaledY[10]);
            graphics.drawLine(geometry.scaledX[16], geometry.scaledY[1],
                    geometry.scaledX[16], geometry.scaledY[10]);

            graphics.drawLine(geometry.scaledX[0], geometry.scaledY[0],
                    geometry.scaledX[0], geometry.scaledY[11]);
            graphics.drawLine(geometry.scaledX[0], geometry.scaledY[11],
                    geometry.scaledX[19], geometry.scaledY[11]);
            graphics.drawLine(geometry.scaledX[1], geometry.scaledY[7],
                    geometry.scaledX[2], geometry.scaledY[7]);
            graphics.drawLine(geometry.scaledX[17], geometry.scaledY[7],
                    geometry.scaledX[18], geometry.scaledY[7]);
            graphics.drawLine(geometry.scaledX[3], geometry.scaledY[1],
                    geometry.scaledX[8], geometry.scaledY[1]);

            graphics.drawLine(geometry.scaledX[11], geometry.scaledY[1],
                    geometry.scaledX[18], geometry.scaledY[1]);
            graphics.setColor(frameColor.brighter());
            graphics.drawLine(geometry.scaledX[11], geometry.scaledY[1],
                    geometry.scaledX[11], geometry.scaledY[10]);
            graphics.drawLine(geometry.scaledX[3], geometry.scaledY[1],
                    geometry.scaledX[3], geometry.scaledY[10]);

            graphics.drawLine(geometry.scaledX[1], geometry.scaledY[1],
                    geometry.scaledX[1], geometry.scaledY[10]);
            graphics.drawLine(geometry.scaledX[17], geometry.scaledY[1],
                    geometry.scaledX[17], geometry.scaledY[10]);

            graphics.drawLine(geometry.scaledX[0], geometry.scaledY[0],
                    geometry.scaledX[19], geometry.scaledY[0]);
            graphics.drawLine(geometry.scaledX[19], geometry.scaledY[0],
                    geometry.scaledX[19], geometry.scaledY[11]);

            graphics.drawLine(geometry.scaledX[1], geometry.scaledY[10],
                    geometry.scaledX[8], geometry.scaledY[10]);
            graphics.drawLine(geometry.scaledX[17], geometry.scaledY[10],
                    geometry.scaledX[18], geometry.scaledY[10]);

            graphics.drawLine(geometry.scaledX[17], geometry.scaledY[10],
                    geometry.scaledX[18], geometry.scaledY[10]);
            graphics.drawLine(geometry.scaledX[17], geometry.scaledY[4],
                    geometry.scaledX[18], geometry.scaledY[4]);

            graphics.drawLine(geometry.scaledX[11], geometry.scaledY[10],
                    geometry.scaledX[18], geometry.scaledY[10]);
            graphics.setColor(frameColor.darker());
            graphics.drawLine(geometry.scaledX[1], geometry.scaledY[1],
                    geometry.scaledX[8], geometry.scaledY[1]);
            graphics.drawLine(geometry.scaledX[16], geometry.scaledY[1],
                    geometry.scaledX[17], geometry.scaledY[1]);
            graphics.drawLine(geometry.scaledX[18], geometry.scaledY[1],
                    geometry.scaledX[18], geometry.scaledY[10]);

            // center window light
            graphics.setColor(frameColor.brighter());
            // scaledX[19] / 2 gives the centre line. A light line one pixel to its left and a
            // shadow line one pixel to its right are both broken between scaledY[5] and
            // scaledY[6].
            graphics.drawLine(geometry.scaledX[19] / 2 - 1, geometry.scaledY[0],
                    geometry.scaledX[19] / 2 - 1, geometry.scaledY[5]);
            graphics.drawLine(geometry.scaledX[19] / 2 - 1, geometry.scaledY[6],
                    geometry.scaledX[19] / 2 - 1, geometry.scaledY[11]);

            // center window shadow
            graphics.setColor(frameColor.darker());
            graphics.drawLine(geometry.scaledX[19] / 2 + 1, geometry.scaledY[0],
                    geometry.scaledX[19] / 2 + 1, geometry.scaledY[5]);
            graphics.drawLine(geometry.scaledX[19] / 2 + 1, geometry.scaledY[6],
                    geometry.scaledX[19] / 2 + 1, geometry.scaledY[11]);

            // center joint light
            graphics.setColor(frameColor.brighter());
            // The joint at columns 9 to 10 takes light along its top and right and shadow along
            // its left and bottom, the reverse of the pairs drawn in reset.
            graphics.drawPolyline(
                    new int[]{geometry.scaledX[9], geometry.scaledX[10],
                            geometry.scaledX[10]},
                    new int[]{geometry.scaledY[5], geometry.scaledY[5],
                            geometry.scaledY[6]},
                    3);

            // center joint shadow
            graphics.setColor(frameColor.darker());
            graphics.drawPolyline(
                    new int[]{geometry.scaledX[9], geometry.scaledX[9],
                            geometry.scaledX[10]},
                    new int[]{geometry.scaledY[5], geometry.scaledY[6],
                            geometry.scaledY[6]},
                    3);

            // draw point numbers
            graphics.setFont(pointNumberFont);
            // The metrics are those of the point number font, so the labels are centred.
            FontMetrics metrics = graphics.getFontMetrics();
            graphics2D.setPaint(pointNumberPaint);
            // Labels run 1 to 24 along the point indexes when ascendingNumbers is set, and 24 down
            // to 1 when it is not; with it cleared, point 1 shows 24.
            for (int i = 1; i < 25; i++) {
                String text = String.valueOf(
                        (secondary.ascendingNumbers ? i : 25 - i));

                // Points 1 to 12 put their label just above scaledY[1] and points 13 to 24 just
                // above scaledY[11]. The x is the point's centre minus half the text width.
                graphics.drawString(
                        text,
                        (int) (geometry.polygons[i].getBounds().getCenterX()
                                - (metrics.stringWidth(text) >> 1)),
                        geometry.scaledY[i < 13 ? 1 : 11] - 2);
            }

            // display checkers on the board
            int wrappedLimit = geometry.checkerSize;
            // Checkers stack in layers of 5, 4, 3, 2 and 1, the capacities checkerStackCount
            // assumes.
            for (int point = 1; point < 25; point++) {
                // avoid unecessary drawings
                if (secondary.points[point] == 0) {
                    continue;
                }

                // n is true when checker is of the first player
                boolean n;
                // A positive count is the first player's checkers and a negative count the second
                // player's; the count is made positive for the loops.
                int checkerCount = (n = secondary.points[point] > 0)
                        ? secondary.points[point] : -secondary.points[point];

                boolean checkerColor = n;
                double boardX = geometry.polygons[point].getBounds().getCenterX();

                // With 7 checkers there are two layers: layer 0 draws 5 and leaves 2, and layer 1
                // draws those 2 shifted half a checker further along the point.
                for (int l = 0; l < checkerStackCount(
                        secondary.points[point]); l++) {
                    // Each layer starts half a checker further from the board edge than the one
                    // before, so its checkers sit offset from those of the earlier layer.
                    int tempLimit = l * wrappedLimit / 2;

                    for (int m = 0; m < Math.min(checkerCount,
                            5 - l); m++) // draw vertical line
                    {
                        // Points 1 to 12 grow downward from scaledY[1]. Points 13 to 24 grow
                        // upward, subtracting one more checker so the first checker's bottom edge
                        // rests on scaledY[10].
                        drawChecker(
                                graphics, checkerColor, boardX,
                                point < 13
                                        ? geometry.scaledY[1]
                                        + m * wrappedLimit + tempLimit + 1
                                        : geometry.scaledY[10]
                                        - (m + 1) * wrappedLimit - tempLimit);
                    }

                    // The layer's full capacity is subtracted even when fewer checkers were drawn;
                    // the layer count from checkerStackCount stops the loop before a negative
                    // count is used.
                    checkerCount -= 5 - l;
                }
            }

            // draw second player's bar checkers
            int checkerCount;
            // The second player's bar checkers hang down from scaledY[7] on the bar's centre line.
            // A zero count still runs one layer but draws nothing.
            checkerCount = secondary.opponentBarCount;
            double outerBoardX = geometry.barRegion.getBounds().getCenterX();
            int checkerWrapLimit = checkerStackCount(secondary.opponentBarCount);
            for (int l = 0; l < checkerWrapLimit; l++) {
                int tempLimit = l * (geometry.checkerSize / 2);

                for (int m = 0; m < Math.min(checkerCount,
                        5 - l); m++) // draw vertical line
                {
                    drawChecker(graphics, false, outerBoardX,
                            geometry.scaledY[7] + m * wrappedLimit
                            + tempLimit);
                }

                checkerCount -= 5 - l;
            }

            // draw first player's bar checkers
            checkerCount = secondary.barCount;
            checkerWrapLimit = checkerStackCount(secondary.barCount);

            for (int l = 0; l < checkerWrapLimit; l++) {
                int tempLimit = l * wrappedLimit / 2;

                for (int m = 0; m < Math.min(checkerCount,
                        5 - l); m++) // draw vertical line
                {
                    // The first player's bar checkers grow upward, with the first one's bottom
                    // edge at scaledY[4].
                    drawChecker(graphics, true, outerBoardX,
                            geometry.scaledY[4]
                            - (m + 1) * wrappedLimit - tempLimit);
                }

                checkerCount -= 5 - l;
            }

            // draw first player's borne-off checkers
            double boardX = geometry.rightLower.getBounds().getCenterX();
            // Slabs in the first player's tray build upward from one pixel above the tray's
            // bottom.
            double boardTopStackY = geometry.rightLower.getBounds().getMaxY() - 1;

            // Borne-off checkers are drawn as slabs, so the step is the slab height dotSize
            // instead of checkerSize.
            wrappedLimit = geometry.dotSize;
            // The +1 pairs with the loop starting at m = 1, so exactly offCount flat checkers
            // are drawn upward from the tray's bottom.
            checkerCount = secondary.offCount + 1;

            for (int m = 1; m < checkerCount; m++) {
                drawChecker(graphics, true, boardX,
                        (int) (boardTopStackY - m * wrappedLimit));
            }

            // draw second player's borne-off checkers
            boardX = geometry.rightUpper.getBounds().getCenterX();
            boardTopStackY = geometry.rightUpper.getBounds().getMinY() + 1;

            // The second player's slabs build downward from one pixel below the tray's top, one
            // dotSize apart.
            for (int m = 0; m < secondary.opponentOffCount; m++) {
                drawChecker(graphics, false, boardX,
                        (int) (boardTopStackY + m * wrappedLimit));
            }

            // draw dice
            // The die is inset by 5% of one column's width, in both axes.
            int dieMargin = (int) ((geometry.scaledX[5] - geometry.scaledX[4])
                    * 0.05);

            graphics.setFont(diceFont);
            // leftPlayer is checked first. If both players have dice, only leftPlayer's pair is
            // drawn, as first-player dice in the right slots.
            if (secondary.leftPlayer.hasDice()) {
                // draw two dices if they are current dice values
                drawDie(graphics, true,
                        secondary.leftPlayer.getDie1(),
                        (dieMargin + (int) geometry.rightSlot1
                                .getBounds().getMinX()),
                        dieMargin + (int) geometry.rightSlot1
                                .getBounds().getMinY());
                drawDie(graphics, true,
                        secondary.leftPlayer.getDie2(),
                        (dieMargin + (int) geometry.rightSlot2
                                .getBounds().getMinX()),
                        dieMargin + (int) geometry.rightSlot2
                                .getBounds().getMinY());
            } else if (secondary.rightPlayer.hasDice()) {
                // draw two dices if they are current dice values
                drawDie(graphics, false,
                        secondary.rightPlayer.getDie1(),
                        dieMargin + (int) geometry.leftSlot1
                                .getBounds().getMinX(),
                        dieMargin + (int) geometry.leftSlot1
                                .getBounds().getMinY());

                drawDie(graphics, false,
                        secondary.rightPlayer.getDie2(),
                        dieMargin + (int) geometry.leftSlot2
                                .getBounds().getMinX(),
                        dieMargin + (int) geometry.leftSlot2
                                .getBounds().getMinY());
            }

            // draw the doubling cube

            int diceSpacing = (int) (geometry.leftMidLower.getBounds().getWidth() * 0.9);
            // The cube is 90% of a leftMid square and centred in it: a 40-pixel square gives a
            // 36-pixel cube with a 2-pixel margin.
            int dieMarginH = (int) ((geometry.leftMidLower.getBounds().getWidth() - diceSpacing)
                    / 2);
            int diceX;
            int diceY;

            // Placement: a value of 1 or less sits at midLeft and an offered cube in
            // offeredCubeRegion. Otherwise the cube goes to the lower square on the player's turn
            // and to the upper square when it is not.
            if (secondary.cubeValue <= 1) {
                // show in the center if cube value is one or lower
                diceX = dieMarginH + (int) geometry.midLeft.getBounds().getMinX();
                diceY = dieMarginH + (int) geometry.midLeft.getBounds().getMinY();
            } else if (secondary.cubeOffered) {
                diceX = dieMarginH + (int) geometry.offeredCubeRegion.getMinX();
                diceY = dieMarginH + (int) geometry.offeredCubeRegion.getMinY();
            } else if (secondary.playerTurn) {
                diceX = dieMarginH + (int) geometry.leftMidLower.getBounds().getMinX();
                diceY = dieMarginH + (int) geometry.leftMidLower.getBounds().getMinY();
            } else {
                diceX = dieMarginH + (int) geometry.leftMidUpper.getBounds().getMinX();
                diceY = dieMarginH + (int) geometry.leftMidUpper.getBounds().getMinY();
            }

            // Translating to the cube's corner lets the box, edges and text use local coordinates;
            // the translation is undone after the switch.
            graphics2D.translate(diceX, diceY);
            graphics2D.setPaint(diceBoxPaint);
            graphics.fillRect(0, 0,
                    diceSpacing, diceSpacing);
            graphics2D.setPaint(borderColor.brighter());
            graphics.drawLine(0, 0,
                    diceSpacing, 0);
            graphics.drawLine(diceSpacing, 0,
                    diceSpacing, diceSpacing);
            graphics2D.setPaint(borderColor.darker());
            graphics.drawLine(0, 0,
                    0, diceSpacing);
            graphics.drawLine(0, diceSpacing,
                    diceSpacing, diceSpacing);
            graphics2D.setPaint(diceTextPaint);
            graphics.setFont(diceFont);

            // Values 2 to 32, and any value not listed, print the number centred with the baseline
            // half a font size below the middle. With a 36-pixel cube and a 16-point font, the
            // baseline is at 26. A value of 1 prints 64 instead.
            switch (secondary.cubeValue) {
                default:
                    graphics.drawString(
                            String.valueOf(secondary.cubeValue),
                            (diceSpacing - graphics.getFontMetrics().stringWidth(
                            String.valueOf(secondary.cubeValue))) / 2,
                            (diceSpacing + graphics.getFont().getSize()) / 2);
                    break;
                case 1:
                    // A negative quarter turn draws the 64 sideways. In the rotated frame a point
                    // (x, y) lands at (y, -x) in cube coordinates, so negative x places the text
                    // within the cube's height. The text is shifted by half of how much the gap
                    // between scaledX[1] and scaledX[2] exceeds the cube.
                    graphics2D.rotate(Math.PI / -2);
                    graphics.drawString(
                            "64",
                            ((-diceSpacing - graphics.getFontMetrics()
                            .stringWidth("64")) / 2)
                            - (geometry.scaledX[2]
                            - geometry.scaledX[1] - diceSpacing) / 2,
                            (diceSpacing + graphics.getFont().getSize()) / 2);
                    // Rotates back before the translation is undone, so the two transforms unwind
                    // in reverse order.
                    graphics2D.rotate(Math.PI / 2);
                    break;
                case 2:
                case 4:
                case 8:
                case 16:
                case 32:
                    graphics.drawString(
                            String.valueOf(secondary.cubeValue),
                            (diceSpacing - graphics.getFontMetrics().stringWidth(
                            String.valueOf(secondary.cubeValue))) / 2,
                            (diceSpacing + graphics.getFont().getSize()) / 2);
                    break;
            }

            graphics2D.translate(-diceX, -diceY);

            // display miss mark
            if (this.secondary.doubleOffered) {
                // The cross spans the cell between scaledX[17] and scaledX[18] and between
                // scaledY[5] and scaledY[6], from corner to corner.
                graphics2D.setColor(Color.red);
                graphics2D.setStroke(new BasicStroke(2.2f, BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));
                graphics2D.drawLine(geometry.scaledX[17], geometry.scaledY[5],
                        geometry.scaledX[18], geometry.scaledY[6]);
                graphics2D.drawLine(geometry.scaledX[18], geometry.scaledY[5],
                        geometry.scaledX[17], geometry.scaledY[6]);
                // The stroke returns to width 1 and keeps the round caps and joins.
                graphics2D.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));
            }

            // highlight if an offer has been made
            if (this.secondary.resignOffered) {
                // Both left dice slots are washed with the translucent highlight paint. offerArea
                // then gets a bevel: brighter on top and right, darker on left and bottom.
                graphics2D.setPaint(highlightFillPaint);
                graphics2D.fillPolygon(geometry.leftSlot1);
                graphics2D.fillPolygon(geometry.leftSlot2);

                graphics2D.setPaint(baseColor.brighter());
                graphics2D.drawLine((int) geometry.offerArea.getBounds().getMinX(),
                        (int) geometry.offerArea.getBounds().getMinY(),
                        (int) geometry.offerArea.getBounds().getMaxX(),
                        (int) geometry.offerArea.getBounds().getMinY());
                graphics2D.drawLine((int) geometry.offerArea.getBounds().getMaxX(),
                        (int) geometry.offerArea.getBounds().getMinY(),
                        (int) geometry.offerArea.getBounds().getMaxX(),
                        (int) geometry.offerArea.getBounds().getMaxY());

                graphics2D.setPaint(baseColor.darker());
                graphics.drawLine((int) geometry.offerArea.getBounds().getMinX(),
                        (int) geometry.offerArea.getBounds().getMinY(),
                        (int) geometry.offerArea.getBounds().getMinX(),
                        (int) geometry.offerArea.getBounds().getMaxY());
                graphics.drawLine((int) geometry.offerArea.getBounds().getMinX(),
                        (int) geometry.offerArea.getBounds().getMaxY(),
                        (int) geometry.offerArea.getBounds().getMaxX(),
                        (int) geometry.offerArea.getBounds().getMaxY());

                // Letters are centred horizontally on offerArea, with the baseline half a font
                // size below its centre.
                graphics2D.setFont(captionFont);
                graphics2D.setPaint(captionPaint);
                // Only resign kinds 'b', 'g' and 'n' put a letter in the offer area. Other values
                // leave it blank.
                switch (secondary.resignKind) {
                    case 'b':
                        graphics2D.drawString("B",
                                (int) (geometry.offerArea.getBounds().getCenterX()
                                - graphics.getFontMetrics().stringWidth("B") / 2),
                                (int) (geometry.offerArea.getBounds().getCenterY()
                                + graphics.getFont().getSize() / 2));
                        break;
                    case 'g':
                        graphics2D.drawString("G",
                                (int) (geometry.offerArea.getBounds().getCenterX()
                                - graphics.getFontMetrics().stringWidth("G") / 2),
                                (int) (geometry.offerArea.getBounds().getCenterY()
                                + graphics.getFont().getSize() / 2));
                        break;
                    case 'n':
                        graphics2D.drawString("N",
                                (int) (geometry.offerArea.getBounds().getCenterX()
                                - graphics.getFontMetrics().stringWidth("N") / 2),
                                (int) (geometry.offerArea.getBounds().getCenterY()
                                + graphics.getFont().getSize() / 2));
                        break;
                }
            }

            graphics.setColor(firstStoneColor);
            if (this.secondary.playerTurn) {
                // The prompt shows only on the player's turn, before leftPlayer has dice, while
                // rolling is allowed and no double is pending.
                if (!this.secondary.leftPlayer.hasDice() && this.secondary.mayRoll
                        && !this.secondary.doubleOffered) {
                    graphics2D.setPaint(captionPaint);
                    graphics2D.setFont(captionFont);
                    graphics2D.drawString("ROLL DICE",
                            (int) (geometry.rollRegion.getCenterX()
                            - graphics.getFontMetrics().stringWidth("ROLL DICE") / 2),
                            (int) (geometry.rollRegion.getCenterY()
                            + graphics.getFont().getSize() / 2));
                }
            }

            // While a checker is dragged, the target outlines and the dragged checker are drawn
            // last, over everything else.
            if (this.active) {
                if (this.highlighted) {
                    graphics2D.setStroke(new BasicStroke(1));
                    graphics.setColor(Color.green);

                    // Each target gets a green outline; a target above 24 outlines homeRegion
                    // instead of a point.
                    for (int i = 0; i < this.items.size(); i++) {
                        if ((Integer) this.items.get(i) > 24) {
                            Rectangle point = this.geometry.homeRegion;
                            graphics.drawRect((int) point.getX(),
                                    (int) point.getY(), (int) point.getWidth(),
                                    (int) point.getHeight());
                            continue;
                        }

                        graphics.drawRect(this.geometry.polygons[(Integer) this.items.get(i)].getBounds().x,
                                this.geometry.polygons[(Integer) this.items.get(i)].getBounds().y,
                                this.geometry.polygons[(Integer) this.items.get(i)].getBounds().width,
                                this.geometry.polygons[(Integer) this.items.get(i)].getBounds().height);
                    }
                }

                // draw the dragged checker
                // The dragged checker is centered on the pointer, so its top edge is half a
                // checker above originY.
                drawChecker(graphics, true, originX,
                        originY - geometry.checkerSize / 2);
                // Recording the drawn spot lets the next addPiece clear it. repaintAll makes the
                // first update after the drag ends repaint the whole panel, removing leftover
                // images.
                this.lastX = this.originX;
                this.lastY = originY;
                this.repaintAll = true;
            }
        } catch (NullPointerException error) {
        }
    }

    // adjust dimensions of components
    @Override
    public final void componentResized(ComponentEvent event) {
        // Keeps the board at a width-to-height ratio of 1.4 inside the panel, lays out the
        // geometry for that size, rebuilds fonts and checker shapes from it, and repaints. A 1000
        // by 600 panel gives 840 by 600; a 700 by 600 panel gives 700 by 500.
        Dimension size = this.getSize(); // get new dimension of this component

        // adjust size to ratio of 1.4
        size.width = (int) (size.width < size.height * 1.4 ? size.width
                : size.height * 1.4);
        // The height check uses the already reduced width, so at most one side shrinks.
        size.height = (int) (size.height < size.width / 1.4
                ? size.height : size.width / 1.4);

        // The geometry must be laid out first, because the fonts and shapes below read its new
        // sizes.
        geometry.layout(size);

        // Font sizes come straight from geometry values, so text scales with the board.
        pointNumberFont = new Font("SansSerif", Font.PLAIN, geometry.gap);
        diceFont = new Font("SansSerif", Font.BOLD, geometry.tipWidth);
        captionFont = new Font("SansSerif", Font.BOLD, geometry.tipHeight);

        // update checker shapes
        stoneFillShape = new Ellipse2D.Double(1, 1, geometry.checkerSize - 2, geometry.checkerSize - 2);
        // The outline spans checkerSize - 1, and the fill above is inset one pixel on each side,
        // so the fill sits inside the outline's rim.
        stoneOutlineShape = new Ellipse2D.Double(0, 0, geometry.checkerSize - 1, geometry.checkerSize - 1);

        // A full repaint follows because every coordinate has changed.
        this.repaint(); // repaint this component
    }

    /**
     * Hiding, moving and showing do not change the size, so they need no layout work.
     */
    @Override
    public final void componentHidden(ComponentEvent e) {
    }


    @Override
    public final void componentMoved(ComponentEvent event) {
    }

    @Override
    public final void componentShown(ComponentEvent e) {
    }
}
