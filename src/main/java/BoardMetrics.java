/*
 * Reads the board layout for one board directory and turns it into the screen regions and the
 * square outlines that the inherited MapRegions fields hold. The constructor reads a fixed-order
 * text resource, one "x,y" or "width,height" pair per line, into the point and size fields, then
 * always calls layout. Layout mirrors the corner order for the reversed board and builds every
 * Rectangle and Polygon from those values. If reading stops early, each field not yet reached
 * keeps its default, and layout works with that mix.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * <code>BoardMetrics</code> stores metrics used in drawing the game board.
 * These metrics consist of space used by the game board, sizes of areas
 * and spacing for different game features drawn on the board.
 */
final class BoardMetrics extends MapRegions {
    // Point and Dimension used as default when the configuration files
    // are not found.
    private static final Point defaultPoint = new Point(10, 10);
    /**
     * Every field below starts out sharing these same two instances, so any value the reader never
     * reaches stays at 10,10.
     */
    private static final Dimension defaultSize = new Dimension(10, 10);

    Dimension stackSizeTop = defaultSize;
    Dimension stackSizeBottom = defaultSize;
    private Dimension trackSize = defaultSize;
    private Dimension barSize = defaultSize;
    private Dimension shelfSize = defaultSize;
    private Dimension dotSize = defaultSize;
    Dimension cellSize = defaultSize;
    private Dimension frameSize = defaultSize;
    private Dimension panelSize = defaultSize;
    Dimension squareSize = defaultSize;

    Point originPoint = defaultPoint;
    Point endPoint = defaultPoint;
    Point startPoint = defaultPoint;
    Point cornerPoint = defaultPoint;
    Point tailPoint = defaultPoint;
    Point headPoint = defaultPoint;
    Point leftPoint = defaultPoint;
    Point rightPoint = defaultPoint;
    Point topPoint = defaultPoint;
    Point bottomPoint = defaultPoint;
    private Point centerPoint = defaultPoint;
    Point middlePoint = defaultPoint;
    Point baselinePoint = defaultPoint;
    Point markerPoint = defaultPoint;
    Point anchorPoint = defaultPoint;
    Point slotPoint = defaultPoint;
    Point labelPoint = defaultPoint;
    Point offsetPoint = defaultPoint;
    Point spacingPoint = defaultPoint;
    /**
     * There is one top-left corner per board square, read in file order; layout reverses the order
     * within each half when the board is reversed.
     */
    Point[] cornerPoints = new Point[24];

    /**
     * These two regions are exposed only through getSubRects.
     */
    private Rectangle leftRegion, rightRegion;

    /**
     * Construct <code>BoardMetrics</code>
     * 
     * @param ts name of the board directory the metrics are read from
     * @param fReverse <code>true</code> to use the reversed board layout,
     *        <code>false</code> to use the normal one.
     */
    public BoardMetrics(String ts, boolean fReverse) {
        BufferedReader ir = null;
        String fname = (fReverse) ? "reverse.metrics" : "normal.metrics";
        try {
            // For example, ts "classic" with fReverse true resolves
            // "boards/classic/reverse.metrics" under the application context.
            Resource psr = AppContext.getInstance().peekChild("boards/" + ts + '/'
                    + fname);
            ir = new BufferedReader(new InputStreamReader(psr
                    .openInputStream()));

            // The file order is fixed: 19 points, then 24 corner points, then 10 sizes, 53 lines
            // in all. Past the end, readLine returns null and parsing it throws
            // NullPointerException, which is caught below.
            originPoint = parsePoint(ir.readLine());
            endPoint = parsePoint(ir.readLine());
            cornerPoint = parsePoint(ir.readLine());
            startPoint = parsePoint(ir.readLine());
            tailPoint = parsePoint(ir.readLine());
            headPoint = parsePoint(ir.readLine());
            rightPoint = parsePoint(ir.readLine());
            leftPoint = parsePoint(ir.readLine());
            baselinePoint = parsePoint(ir.readLine());
            markerPoint = parsePoint(ir.readLine());
            anchorPoint = parsePoint(ir.readLine());
            slotPoint = parsePoint(ir.readLine());
            bottomPoint = parsePoint(ir.readLine());
            topPoint = parsePoint(ir.readLine());
            labelPoint = parsePoint(ir.readLine());
            centerPoint = parsePoint(ir.readLine());
            middlePoint = parsePoint(ir.readLine());
            spacingPoint = parsePoint(ir.readLine());
            offsetPoint = parsePoint(ir.readLine());
            for (int i = 0; i < 24; i++) {
                cornerPoints[i] = parsePoint(ir.readLine());
            }
            squareSize = parseDimension(ir.readLine());
            stackSizeTop = parseDimension(ir.readLine());
            stackSizeBottom = parseDimension(ir.readLine());
            barSize = parseDimension(ir.readLine());
            shelfSize = parseDimension(ir.readLine());
            dotSize = parseDimension(ir.readLine());
            cellSize = parseDimension(ir.readLine());
            frameSize = parseDimension(ir.readLine());
            panelSize = parseDimension(ir.readLine());
            trackSize = parseDimension(ir.readLine());
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (NullPointerException npe) {
            // This also covers a short file, leaving the later fields at their defaults and any
            // unread cornerPoints entries null.
            npe.printStackTrace();
        } finally {
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Layout runs even after a failed read, so the regions are built from whatever values were
        // loaded.
        layout(fReverse);
    }

    private final static Point parsePoint(String s) {
        // Comma, tab and space are all delimiters, so "12, 34" and "12 34" both give Point(12,34).
        // Extra tokens are ignored, while a missing second token throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(s, ",\t ", false);
        return new Point(Integer.parseInt(st.nextToken()), Integer
                .parseInt(st.nextToken()));
    }

    private final static Dimension parseDimension(String s) {
        StringTokenizer st = new StringTokenizer(s, ",\t ", false);
        return new Dimension(Integer
                .parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
    }

    private void layout(boolean fReverse) {
        try {

            if(fReverse) {
                // The clone keeps the original order while each half is reversed in place. For
                // example, slot 0 takes old 11 and slot 12 takes old 23 (35-12).
                Point[] cornerPoints2 = cornerPoints.clone();
                for(int i = 0; i < 12; i++) {
                    cornerPoints[i] = new Point(cornerPoints2[11-i]);
                }
                for(int i = 12; i < 24; i++) {
                    cornerPoints[i] = new Point(cornerPoints2[35-i]);
                }
            }

            new Point(originPoint);

            // These region fields are inherited and are assigned only here.
            rollRegion = new Rectangle(bottomPoint, barSize);
            barCenterRegion = new Rectangle(centerPoint, shelfSize);
            rejectRegion = new Rectangle(labelPoint, dotSize);
            // The region is centred on originPoint by half a cell and spans to endPoint plus two
            // cells. For example, origin (200,300), end x 260 and cell 20x16 give the corner
            // (190,292) and the size 100x32.
            diceRegion = new Rectangle(new Point(originPoint.x - cellSize.width /2,
                            originPoint.y - cellSize.height /2),
                        new Dimension(endPoint.x - originPoint.x +
                                        (cellSize.width <<1),
                                    (cellSize.height <<1)));

            undoRegion = new Rectangle(middlePoint, frameSize);
            // The top edge sits five stack heights above baselinePoint, so the rectangle ends at
            // the baseline.
            barRegion = new Rectangle(new Point(baselinePoint.x,
                                          baselinePoint.y - 5 * stackSizeTop.height),
                                new Dimension(stackSizeTop.width,
                                              stackSizeTop.height * 5));
            // The rectangle reaches fifteen stack heights up and ends at anchorPoint.y.
            homeRegion = new Rectangle(new Point(anchorPoint.x,
                                          anchorPoint.y - 15 * stackSizeBottom.height),
                                new Dimension(stackSizeBottom.width,
                                              stackSizeBottom.height * 15));

            resignRegion = new Rectangle(topPoint, trackSize);

            offeredCubeRegion = new Rectangle(leftPoint, panelSize);
            leftRegion = new Rectangle(rightPoint, panelSize);
            rightRegion = new Rectangle(tailPoint, panelSize);

            // Slot 0 stays an empty polygon, so square i takes cornerPoints[i-1].
            polygons[0] = new Polygon();
            for(int i = 1; i < 13; i++) {
                int x0 = cornerPoints[i - 1].x;
                int y0 = cornerPoints[i - 1].y;
                // Squares 1 to 12 extend toward larger y. For example, corner (100,50) with
                // squareSize 30x60 spans x 100 to 130 and y 50 to 110.
                polygons[i] = new Polygon(new int[] {x0, x0 + squareSize.width,
                                                  x0 + squareSize.width, x0},
                                      new int[] {y0, y0, y0 + squareSize.height,
                                                  y0 + squareSize.height}, 4);
            }
            for(int i = 13; i < 25; i++) {
                int x0 = cornerPoints[i - 1].x;
                int y0 = cornerPoints[i - 1].y;
                // Squares 13 to 24 extend toward smaller y from their corner point.
                polygons[i] = new Polygon(new int[] {x0, x0 + squareSize.width,
                                                  x0 + squareSize.width, x0},
                                      new int[] {y0, y0, y0 - squareSize.height,
                                                  y0 - squareSize.height}, 4);
            }
        } catch(NullPointerException ne) {
            // A null corner point stops the loop here, and the polygons built before it are kept.
            ne.printStackTrace();
        }
    }

    @Override
    public final Rectangle[] getSubRects() {
        // The array holds the two regions built from rightPoint and tailPoint in layout.
        return new Rectangle[] {leftRegion, rightRegion};
    }

}
