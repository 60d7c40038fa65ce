/*
 * Turns a board area of any pixel size into the shapes used to draw and hit-test a board of 24
 * triangular points. Column and row edges on a 0–1000 grid are scaled to the given width and
 * height. They are then combined into named rectangular polygons, inherited region rectangles, the
 * triangles in the inherited polygons array, and derived sizes for checkers, dots and gaps. layout
 * must run before any of these fields or getSubRects are read, and again whenever the size
 * changes. The mirror flag fixed at construction swaps the side columns of the edge fields and
 * reverses the point order.
 */
import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.Rectangle;

final class BoardGeometry extends MapRegions
{

    /**
     * Pixel height of the top bar less two, never below 1; the value 8 only holds until layout
     * runs.
     */
    int gap = 8;

    int checkerSize = 40;

    public int dotSize = 3;

    /**
     * Recomputed by layout from the width of columns 1–2 and from the span of columns 12–15, never
     * below 1.
     */
    int tipWidth = 18, tipHeight = 16;

    // Polygons for the field
    Polygon outline, topBar, bottomBar, leftEdge, centerBlock, rightBlock, leftUpper, leftLower, rightUpper, rightLower, leftSlot1, leftSlot2, rightSlot1, rightSlot2, leftMidUpper, leftMidLower, midLeft, midRight, offerArea;

    /**
     * Width of midLeft divided by nine, kept as a float so fractions of a pixel survive; 0 until
     * layout runs.
     */
    float pipUnit;
    /**
     * Holds the triangle being built; each step assigns a new Polygon before adding points, so
     * triangles already stored in polygons are left untouched.
     */
    private Polygon scratch;
    
    /**
     * Column edges on a 0–1000 scale; layout maps entry i to baseX[i] * width / 1000, so at width
     * 500 the value 190 becomes 95. The shape code refers to these by index, so inserting or
     * reordering entries shifts every shape.
     */
    private static final int[] baseX = {0, 20, 80, 100, 190, 250, 310, 370, 460,
					 470, 530, 540, 630, 690, 750, 810, 900,
					 920, 980, 1000};
					 
    public final int[] scaledX = new int[baseX.length];
    /**
     * Row edges on the same scale, scaled by height; rows 1 and 4 bound the upper triangles and
     * rows 7 and 10 the lower ones.
     */
    private static int[] baseY = {0, 30, 80, 160, 400,
					 460, 540, 600, 840,
			    		 920, 970, 1000};
    public final int[] scaledY = new int[baseY.length];
    
    // Field elements converted to rectangles
    // 1) Left middle
    private Rectangle midLeftBounds;
    // 2) Right middle
    private Rectangle midRightBounds;
    // 3) Left bear-in
    private Rectangle leftMidBounds;
    // 4) Middle bar
    Rectangle slotBounds;
    Rectangle cornerBounds;

    /**
     * Fixed at construction; layout reads it on every call to choose column sides and point order.
     */
    private boolean mirrored;

    public BoardGeometry(boolean mirror) 
    {
	mirrored = mirror;
    }
    
    /**
     * Builds every polygon and rectangle as a new object, so references taken before a resize keep
     * the old geometry.
     */
    public final void layout(Dimension bounds)
    {
	final int bw = bounds.width;
	final int bh = bounds.height;
	// Integer division truncates: width 333 maps 20 to 6 (6660 / 1000). A zero size collapses
	// every coordinate to 0, and the clamps at the end then give sizes of 1.
	for (int i = 0, l = baseX.length; i < l; ++i)
	    scaledX[i] = baseX[i] * bw / 1000;
	for (int i = 0, l = baseY.length; i < l; ++i)
	    scaledY[i] = baseY[i] * bh / 1000;
		
	// Outline of the whole board
	outline = new Polygon();
	outline.addPoint(scaledX[0], scaledY[0]);
	outline.addPoint(scaledX[19], scaledY[0]);
	outline.addPoint(scaledX[19], scaledY[11]);
	outline.addPoint(scaledX[0], scaledY[11]);

	// Layout top bar
	topBar = new Polygon();
	topBar.addPoint(scaledX[0], scaledY[0]);
	topBar.addPoint(scaledX[19], scaledY[0]);
	topBar.addPoint(scaledX[19], scaledY[1]);
	topBar.addPoint(scaledX[0], scaledY[1]);

	// Layout bottom bar
	bottomBar = new Polygon();
	bottomBar.addPoint(scaledX[0], scaledY[10]);
	bottomBar.addPoint(scaledX[19], scaledY[10]);
	bottomBar.addPoint(scaledX[19], scaledY[11]);
	bottomBar.addPoint(scaledX[0], scaledY[11]);

	// Left edge
	leftEdge = new Polygon();
	leftEdge.addPoint(scaledX[0], scaledY[0]);
	leftEdge.addPoint(scaledX[3], scaledY[0]);
	leftEdge.addPoint(scaledX[3], scaledY[11]);
	leftEdge.addPoint(scaledX[0], scaledY[11]);

	// Center block
	centerBlock = new Polygon();
	centerBlock.addPoint(scaledX[8], scaledY[0]);
	centerBlock.addPoint(scaledX[11], scaledY[0]);
	centerBlock.addPoint(scaledX[11], scaledY[11]);
	centerBlock.addPoint(scaledX[8], scaledY[11]);

	// Right block
	rightBlock = new Polygon();
	rightBlock.addPoint(scaledX[16], scaledY[0]);
	rightBlock.addPoint(scaledX[19], scaledY[0]);
	rightBlock.addPoint(scaledX[19], scaledY[11]);
	rightBlock.addPoint(scaledX[16], scaledY[11]);

	// Hit testing polygons
	// Left upper quadrant
	if (mirrored == false) 
	{
	    // Unmirrored: the left quadrant and bear-in polygons use columns 1–2 and the right
	    // quadrants use columns 17–18.
	    leftUpper = new Polygon();
	    leftUpper.addPoint(scaledX[1], scaledY[1]);
	    leftUpper.addPoint(scaledX[2], scaledY[1]);
	    leftUpper.addPoint(scaledX[2], scaledY[4]);
	    leftUpper.addPoint(scaledX[1], scaledY[4]);

	    // Left lower quadrant
	    leftLower = new Polygon();
	    leftLower.addPoint(scaledX[1], scaledY[7]);
	    leftLower.addPoint(scaledX[2], scaledY[7]);
	    leftLower.addPoint(scaledX[2], scaledY[10]);
	    leftLower.addPoint(scaledX[1], scaledY[10]);

	    // Right upper quadrant
	    rightUpper = new Polygon();
	    rightUpper.addPoint(scaledX[17], scaledY[1]);
	    rightUpper.addPoint(scaledX[18], scaledY[1]);
	    rightUpper.addPoint(scaledX[18], scaledY[4]);
	    rightUpper.addPoint(scaledX[17], scaledY[4]);

	    // Right lower quadrant
	    rightLower = new Polygon();
	    rightLower.addPoint(scaledX[17], scaledY[7]);
	    rightLower.addPoint(scaledX[18], scaledY[7]);
	    rightLower.addPoint(scaledX[18], scaledY[10]);
	    rightLower.addPoint(scaledX[17], scaledY[10]);

	    // Left bear-in 1
	    leftMidUpper = new Polygon();
	    leftMidUpper.addPoint(scaledX[1], scaledY[2]);
	    leftMidUpper.addPoint(scaledX[2], scaledY[2]);
	    leftMidUpper.addPoint(scaledX[2], scaledY[3]);
	    leftMidUpper.addPoint(scaledX[1], scaledY[3]);

	    // Left bear-in 2
	    leftMidLower = new Polygon();
	    leftMidLower.addPoint(scaledX[1], scaledY[8]);
	    leftMidLower.addPoint(scaledX[2], scaledY[8]);
	    leftMidLower.addPoint(scaledX[2], scaledY[9]);
	    leftMidLower.addPoint(scaledX[1], scaledY[9]);
	} else 
	{
	    // Mirrored: the same shapes in the opposite side's columns, so the left fields use 17–18
	    // and the right ones 1–2; the array constructor here yields the same four corners that
	    // addPoint would.
	    leftUpper = new Polygon(new int[]
	    { // Inverted, mirror
		scaledX[17], scaledX[18], scaledX[18], scaledX[17]}, new int[]
	    {scaledY[1], scaledY[1], scaledY[4], scaledY[4]}, 4);

	    // Left lower quadrant
	    leftLower = new Polygon();
	    leftLower.addPoint(scaledX[17], scaledY[7]);
	    leftLower.addPoint(scaledX[18], scaledY[7]);
	    leftLower.addPoint(scaledX[18], scaledY[10]);
	    leftLower.addPoint(scaledX[17], scaledY[10]);

	    // Right upper quadrant
	    rightUpper = new Polygon();
	    rightUpper.addPoint(scaledX[1], scaledY[1]);
	    rightUpper.addPoint(scaledX[2], scaledY[1]);
	    rightUpper.addPoint(scaledX[2], scaledY[4]);
	    rightUpper.addPoint(scaledX[1], scaledY[4]);

	    // Right lower quadrant
	    rightLower = new Polygon();
	    rightLower.addPoint(scaledX[1], scaledY[7]);
	    rightLower.addPoint(scaledX[2], scaledY[7]);
	    rightLower.addPoint(scaledX[2], scaledY[10]);
	    rightLower.addPoint(scaledX[1], scaledY[10]);

	    // Left bear-in 1
	    leftMidUpper = new Polygon();
	    leftMidUpper.addPoint(scaledX[17], scaledY[2]);
	    leftMidUpper.addPoint(scaledX[18], scaledY[2]);
	    leftMidUpper.addPoint(scaledX[18], scaledY[3]);
	    leftMidUpper.addPoint(scaledX[17], scaledY[3]);

	    // Left bear-in 2
	    leftMidLower = new Polygon();
	    leftMidLower.addPoint(scaledX[17], scaledY[8]);
	    leftMidLower.addPoint(scaledX[18], scaledY[8]);
	    leftMidLower.addPoint(scaledX[18], scaledY[9]);
	    leftMidLower.addPoint(scaledX[17], scaledY[9]);
	}

	// Four slots in the middle band (rows 5–6), two on each side of the bar columns 9–10.
	leftSlot1 = new Polygon();
	leftSlot1.addPoint(scaledX[4], scaledY[5]);
	leftSlot1.addPoint(scaledX[5], scaledY[5]);
	leftSlot1.addPoint(scaledX[5], scaledY[6]);
	leftSlot1.addPoint(scaledX[4], scaledY[6]);

	leftSlot2 = new Polygon();
	leftSlot2.addPoint(scaledX[6], scaledY[5]);
	leftSlot2.addPoint(scaledX[7], scaledY[5]);
	leftSlot2.addPoint(scaledX[7], scaledY[6]);
	leftSlot2.addPoint(scaledX[6], scaledY[6]);

	rightSlot1 = new Polygon();
	rightSlot1.addPoint(scaledX[12], scaledY[5]);
	rightSlot1.addPoint(scaledX[13], scaledY[5]);
	rightSlot1.addPoint(scaledX[13], scaledY[6]);
	rightSlot1.addPoint(scaledX[12], scaledY[6]);

	rightSlot2 = new Polygon();
	rightSlot2.addPoint(scaledX[14], scaledY[5]);
	rightSlot2.addPoint(scaledX[15], scaledY[5]);
	rightSlot2.addPoint(scaledX[15], scaledY[6]);
	rightSlot2.addPoint(scaledX[14], scaledY[6]);

	// Left middle left side
	midLeft = new Polygon();
	midLeft.addPoint(scaledX[1], scaledY[5]);
	midLeft.addPoint(scaledX[2], scaledY[5]);
	midLeft.addPoint(scaledX[2], scaledY[6]);
	midLeft.addPoint(scaledX[1], scaledY[6]);

	// Left middle right side
	midRight = new Polygon();
	midRight.addPoint(scaledX[5], scaledY[5]);
	midRight.addPoint(scaledX[6], scaledY[5]);
	midRight.addPoint(scaledX[6], scaledY[6]);
	midRight.addPoint(scaledX[5], scaledY[6]);

	// Left middle center
	offerArea = new Polygon();
	// Repeats midRight's corners exactly, so both polygons cover the same pixels.
	offerArea.addPoint(scaledX[5], scaledY[5]);
	offerArea.addPoint(scaledX[6], scaledY[5]);
	offerArea.addPoint(scaledX[6], scaledY[6]);
	offerArea.addPoint(scaledX[5], scaledY[6]);

	// leftMidBounds follows leftMidLower and therefore changes side with the mirror flag, while
	// the two middle bounds do not.
	midLeftBounds = new Rectangle(midLeft.getBounds());
	leftMidBounds = new Rectangle(leftMidLower.getBounds());
	midRightBounds = new Rectangle(midRight.getBounds());

	// Bar columns 9–10 in the lower band, rows 7–10; at 1000 by 1000 this is the rectangle at
	// 470,600 sized 60 by 370.
	cornerBounds = new Rectangle(scaledX[9], scaledY[7], scaledX[10] - scaledX[9], scaledY[10] - scaledY[7]);
	// rollRegion, diceRegion and undoRegion receive equal rectangles over columns 12–15 of the
	// middle band, so a point inside one is inside all three.
	super.rollRegion = new Rectangle(scaledX[12], scaledY[5], scaledX[15] - scaledX[12], scaledY[6] - scaledY[5]);
	super.offeredCubeRegion = new Rectangle(scaledX[5], scaledY[5], scaledX[6] - scaledX[5], scaledY[6] - scaledY[5]);
	super.barRegion = new Rectangle(scaledX[9], scaledY[1], scaledX[10] - scaledX[9], scaledY[4] - scaledY[1]);
	super.barCenterRegion = new Rectangle(scaledX[9], scaledY[5], scaledX[10] - scaledX[9], scaledY[6] - scaledY[5]);
	// Read after the mirror branch, so it lies in columns 17–18 unmirrored and in 1–2 mirrored.
	super.homeRegion = rightLower.getBounds();
	super.rejectRegion = new Rectangle(scaledX[17], scaledY[5], scaledX[18] - scaledX[17], scaledY[6] - scaledY[5]);
	super.diceRegion = new Rectangle(scaledX[12], scaledY[5], scaledX[15] - scaledX[12], scaledY[6] - scaledY[5]);
	super.undoRegion = new Rectangle(scaledX[12], scaledY[5], scaledX[15] - scaledX[12], scaledY[6] - scaledY[5]);
	// Equal to offeredCubeRegion, since offerArea spans columns 5–6 of the middle band.
	super.resignRegion = offerArea.getBounds();

	// Same coordinates as barRegion, but a separate Rectangle object.
	slotBounds = new Rectangle(scaledX[9], scaledY[1], scaledX[10] - scaledX[9], scaledY[4] - scaledY[1]);
	
	// Compose table polygons
	polygons[0] = new Polygon();
	// polygons[0] is left as an empty polygon. Each pass builds one 60-unit-wide triangle per
	// quarter, with its base on the outer row and its tip 30 units along, pointing to the middle.
	// Coordinates are scaled straight from baseX and baseY with a single truncation.
	for (int i = 0; i < 6; ++i) 
	{
	    // Top triangles
	    scratch = new Polygon();
	    // Entries 1–6 run leftward from column 16; for i = 0 at width and height 1000 the base
	    // spans 900 to 840 on row 30 and the tip sits at 870, row 400.
	    scratch.addPoint(((baseX[16] - 60 * i) * bw / 1000), baseY[1] * bh / 1000);
	    scratch.addPoint(((baseX[16] - 60 * (i + 1)) * bw / 1000), baseY[1] * bh / 1000);
	    scratch.addPoint(((baseX[16] - 60 * i - 30) * bw / 1000), baseY[4] * bh / 1000);
	    polygons[i + 1] = scratch;
	    
	    // Top half left side
	    scratch = new Polygon();
	    // Entries 7–12 continue leftward from column 8 (460) and end at 100.
	    scratch.addPoint((baseX[8] - 60 * i) * bw / 1000, baseY[1] * bh / 1000);
	    scratch.addPoint((baseX[8] - 60 * (i + 1)) * bw / 1000, baseY[1] * bh / 1000);
	    scratch.addPoint((baseX[8] - 60 * i - 30) * bw / 1000, baseY[4] * bh / 1000);
	    polygons[i + 7] = scratch;
	    
	    // Bottom half
	    scratch = new Polygon();
	    // Entries 13–18 run rightward from column 3 (100) along row 970, with their tips up at row
	    // 600.
	    scratch.addPoint((baseX[3] + 60 * i) * bw / 1000, baseY[10] * bh / 1000);
	    scratch.addPoint((baseX[3] + 60 * (i + 1)) * bw / 1000, baseY[10] * bh / 1000);
	    scratch.addPoint((baseX[3] + 60 * i + 30) * bw / 1000, baseY[7] * bh / 1000);
	    polygons[i + 13] = scratch;
	    
	    // Bottom half right side
	    scratch = new Polygon();
	    // Entries 19–24 run rightward from column 11 (540) to 900, so the numbering goes around
	    // the board in a loop.
	    scratch.addPoint((baseX[11] + 60 * i) * bw / 1000, baseY[10] * bh / 1000);
	    scratch.addPoint((baseX[11] + 60 * (i + 1)) * bw / 1000, baseY[10] * bh / 1000);
	    scratch.addPoint((baseX[11] + 60 * i + 30) * bw / 1000, baseY[7] * bh / 1000);
	    polygons[i + 19] = scratch;
	}

	// Invert board if necessary
	if (mirrored == true) 
	{
	    // The copy is needed because the swaps read entries that earlier steps overwrite; it is
	    // shallow, so the same Polygon objects are only reordered.
	    Polygon temp[] = polygons.clone();
	    for (int i = 1; i < 13; ++i) 
	    {
		// Reverses 1–12 and 13–24 separately: i = 1 moves old 12 to 1 and old 24 to 13, and i = 12
		// moves old 1 to 12 and old 13 to 24.
		polygons[i] = temp[13 - i];
		polygons[i + 12] = temp[25 - i];
	    }
	}

	// Need to have at least 1 pixel height
	gap = Math.max(scaledY[1] - scaledY[0] - 2, 1);
	// Sixty percent of the edge column width; at width 1000 that is (80 - 20) * 0.6 = 36.
	tipWidth = Math.max((int) ((scaledX[2] - scaledX[1]) * 0.6), 1);
	// Eighteen percent of the columns 12–15 span; at width 1000 that is 270 * 0.18 = 48.6, cast
	// down to 48.
	tipHeight = Math.max((int) ((scaledX[15] - scaledX[12]) * 0.18), 1);
	// Based on the 370-unit triangle height. Height 500 gives checkerSize 370*500/5000 = 37 and
	// dotSize 370*500/15000 = 12.
	checkerSize = Math.max((baseY[4] - baseY[1]) * bh / 5000, 1);
	dotSize = Math.max((baseY[4] - baseY[1]) * bh / 15000, 1);
	// midLeft spans 60 units, so at width 1000 a pip unit is 60 / 9 ≈ 6.67 pixels.
	pipUnit = midLeftBounds.width / 9.0f;
    }

    /**
     * Builds a new array on each call; its entries are null until layout has run.
     */
    @Override
    public final Rectangle[] getSubRects() { return new Rectangle[]{midLeftBounds, leftMidBounds, midRightBounds}; }
}
