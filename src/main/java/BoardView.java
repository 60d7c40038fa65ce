/*
 * Draws a backgammon board from a skin of images found under "boards/<name>", with piece and dice
 * images given a uniform alpha level taken from the color argument. The constructor loads every
 * image and waits on a MediaTracker until they are ready, and sizes the board from the background
 * image. Each new position passes through addPiece, which keeps the last accepted one in primary,
 * stores it in secondary for painting, and asks for a repaint through applyState. While a piece is
 * being dragged, that repaint is limited to the area the piece and its touched targets cover.
 * paintComponent draws in layers: background, pip labels, pieces on points, bar and home, dice,
 * cube, offer buttons, then the dragged piece with highlighted targets. Calling reset sets
 * refreshPending, so the next addPiece draws fresh random dice offsets.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.Random;

import javax.swing.ImageIcon;

public final class BoardView extends BoardComponent {
	/**
	 * One generator shared by all boards, used only to jitter where the player's dice are drawn.
	 */
	private static final Random random = new Random();

	/**
	 * Written into the alpha sample of every non-transparent pixel of the tinted images.
	 */
	private int maskColor;
	private MediaTracker mediaTracker;
	/**
	 * Spans the background image from the origin, and is repainted whole on the first update after
	 * a drag begins.
	 */
	private Rectangle boardBounds;
	/**
	 * Set by reset and cleared by addPiece, so the first position after a reset always gets new
	 * dice offsets.
	 */
	private boolean refreshPending = false;

	private BoardMetrics layout;
	private Image background;
	private Image playerPiece;
	private Image opponentPiece;
	private Image playerPieceHome;
	private Image opponentPieceHome;
	private Image rollDiceButton;
	private Image undoButton;
	private Image rejectButton;
	private Image pip1to12;
	private Image pip12to1;
	private Image pip13to24;
	private Image pip24to13;
	/**
	 * Indexed by die value minus one, so faces 1 to 6 live at 0 to 5.
	 */
	private Image[] controlDie = new Image[6];
	private Image[] opponentDie = new Image[6];
	/**
	 * Holds cube faces 1, 2, 4, 8, 16, 32 and 64 in that order.
	 */
	private Image[] cubeImage = new Image[7];
	private Image[] resignImage = new Image[3];

	/**
	 * Added to the dice anchor points in paintComponent; die 1 uses the X1/Y1 pair and die 2 uses
	 * X2/Y2.
	 */
	private int diceOffsetX1;
	private int diceOffsetY1;
	private int diceOffsetX2;
	private int diceOffsetY2;

	public BoardView(String name, boolean orientation, int color) {
		super(orientation, (byte) 0);
		maskColor = color;
		reversed = orientation;
		primary = new BackgammonPosition();

		layout = new BoardMetrics(name, orientation);
		resources = layout;
		try {
			// Each image is looked up by file name prefix among this folder's children; an image
			// with no matching file stays null.
			Resource resource = AppContext.getInstance().getChildByName("boards/" + name);
			Resource[] resourceList = resource.listChildren();
			background = loadImage(findResource(resourceList, "background"));
			playerPiece = loadTintedImage(findResource(resourceList, "playerpiece"));
			opponentPiece = loadTintedImage(findResource(resourceList, "opponentpiece"));
			playerPieceHome = loadTintedImage(findResource(resourceList, "playerpiecehome"));
			opponentPieceHome = loadTintedImage(findResource(resourceList, "opponentpiecehome"));
			rollDiceButton = loadImage(findResource(resourceList, "rolldice"));
			undoButton = loadImage(findResource(resourceList, "undo"));
			rejectButton = loadImage(findResource(resourceList, "reject"));
			pip1to12 = loadImage(findResource(resourceList, "pip1to12"));
			pip12to1 = loadImage(findResource(resourceList, "pip12to1"));
			pip13to24 = loadImage(findResource(resourceList, "pip13to24"));
			pip24to13 = loadImage(findResource(resourceList, "pip24to13"));

			for (int i = 0; i < 6; ++i) {
				String dieName = Integer.toString(i + 1);
				controlDie[i] = loadTintedImage(findResource(resourceList, "playerdie" + dieName));
				opponentDie[i] = loadTintedImage(findResource(resourceList, "opponentdie" + dieName));
			}

			// The cube index is the base-2 log of the face value, which is how paintComponent's
			// switch picks an image.
			cubeImage[0] = loadImage(findResource(resourceList, "cube1"));
			cubeImage[1] = loadImage(findResource(resourceList, "cube2"));
			cubeImage[2] = loadImage(findResource(resourceList, "cube4"));
			cubeImage[3] = loadImage(findResource(resourceList, "cube8"));
			cubeImage[4] = loadImage(findResource(resourceList, "cube16"));
			cubeImage[5] = loadImage(findResource(resourceList, "cube32"));
			cubeImage[6] = loadImage(findResource(resourceList, "cube64"));
			resignImage[0] = loadImage(findResource(resourceList, "resignn"));
			resignImage[1] = loadImage(findResource(resourceList, "resigng"));
			resignImage[2] = loadImage(findResource(resourceList, "resignb"));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// All images share tracker group 0, so one waitForAll blocks until every image has loaded
		// or failed.
		mediaTracker = new MediaTracker(this);
		mediaTracker.addImage(background, 0);
		mediaTracker.addImage(playerPiece, 0);
		mediaTracker.addImage(playerPieceHome, 0);
		mediaTracker.addImage(opponentPiece, 0);
		mediaTracker.addImage(opponentPieceHome, 0);

		for (int i = 0; i < 6; ++i) {
			mediaTracker.addImage(controlDie[i], 0);
			mediaTracker.addImage(opponentDie[i], 0);
		}
		for (int i = 0; i < 7; ++i) {
			mediaTracker.addImage(cubeImage[i], 0);
		}

		mediaTracker.addImage(rejectButton, 0);
		mediaTracker.addImage(undoButton, 0);
		mediaTracker.addImage(rollDiceButton, 0);
		mediaTracker.addImage(pip1to12, 0);
		mediaTracker.addImage(pip12to1, 0);
		mediaTracker.addImage(pip13to24, 0);
		mediaTracker.addImage(pip24to13, 0);

		try {
			mediaTracker.waitForAll();
		} catch (InterruptedException e) {
		}

		// Only known once the background has loaded, which is why the wait comes first.
		boardBounds = new Rectangle(background.getWidth(this), background.getHeight(this));
	}

	@Override
	public final void refresh() {
		// Clears the inherited ui reference, then flushes each cached image so its data is rebuilt
		// from source on the next draw.
		ui = null;

		if (background != null)
			background.flush();
		if (playerPiece != null)
			playerPiece.flush();
		if (opponentPiece != null)
			opponentPiece.flush();
		if (playerPieceHome != null)
			playerPieceHome.flush();
		if (opponentPieceHome != null)
			opponentPieceHome.flush();
		if (rollDiceButton != null)
			rollDiceButton.flush();
		if (undoButton != null)
			undoButton.flush();
		if (rejectButton != null)
			rejectButton.flush();
		if (pip1to12 != null)
			pip1to12.flush();
		if (pip12to1 != null)
			pip12to1.flush();
		if (pip13to24 != null)
			pip13to24.flush();
		if (pip24to13 != null)
			pip24to13.flush();
		if (background != null)
			for (int i = 0; i < 6; ++i) {
				if (controlDie[i] != null)
					controlDie[i].flush();
				if (opponentDie[i] != null)
					opponentDie[i].flush();
			}

		for (int i = 0; i < 7; ++i)
			if (cubeImage[i] != null)
				cubeImage[i].flush();
	}

	@Override
	public final void reset() {
		// With these values die 1 sits at endPoint.x plus one cell width, the same x as die 2. The
		// two dice are split vertically by half a cell each side with a 1-pixel gap: for a 40x40
		// cell, die 1 is 21 pixels above originPoint and die 2 is 21 pixels below endPoint.
		diceOffsetX1 = (layout.cellSize.width + layout.endPoint.x) - layout.originPoint.x;
		diceOffsetX2 = layout.cellSize.width;
		diceOffsetY1 = -layout.cellSize.height / 2 - 1;
		diceOffsetY2 = layout.cellSize.height / 2 + 1;
		// applyState schedules a repaint and returns primary, so secondary again mirrors the last
		// accepted position.
		secondary = applyState(primary);
		refreshPending = true;
	}

	@Override
	public final void addPiece(BackgammonPosition state) {
		// Compares dice presence before and after the update; the test below is true when exactly
		// one side has dice, or after a reset.
		boolean primaryRolled = primary.leftPlayer.hasDice();
		boolean secondaryRolled = state.leftPlayer.hasDice();

		// new dice offsets whenever the player's dice appear or disappear
		if ((!primaryRolled && secondaryRolled) || (primaryRolled && !secondaryRolled) || refreshPending) {
			// nextFloat is in [0, 1), so each offset lies within about half a cell either side of
			// the anchor. With a 40-pixel cell it spans -20 to 19, since the int cast truncates.
			diceOffsetX1 = (int) (random.nextFloat() * layout.cellSize.width - layout.cellSize.width / 2);
			diceOffsetX2 = (int) (random.nextFloat() * layout.cellSize.width - layout.cellSize.width / 2);
			diceOffsetY1 = (int) (random.nextFloat() * layout.cellSize.height - layout.cellSize.height / 2);
			diceOffsetY2 = (int) (random.nextFloat() * layout.cellSize.height - layout.cellSize.height / 2);
		}
		secondary = applyState(state);
		// Must come after the comparison above, which reads the previous primary.
		primary = state;
		refreshPending = false;
	}

	/**
	 * Returns its argument after storing it in secondary. When a piece is dragged it repaints only
	 * the box covering the piece's last and current spots plus any target area under either spot;
	 * otherwise it repaints everything.
	 */
	private BackgammonPosition applyState(BackgammonPosition state) {
		secondary = state;
		if (active) {
			// Half a piece width plus one pixel around each spot. With a 30-pixel piece the margin
			// is 16, so lastX 100 and originX 120 give minX 84 and maxX 136.
			int offset = playerPiece.getWidth(this) / 2 + 1;
			double minX = Math.min(lastX - offset, originX - offset);
			double maxX = Math.max(lastX + offset, originX + offset);
			double minY = Math.min(lastY - offset, originY - offset);
			double maxY = Math.max(lastY + offset, originY + offset);

			// The first update of a drag repaints the whole board and clears the flag, so later
			// updates use the smaller box.
			if (justActivated) {
				minX = boardBounds.getMinX();
				maxX = boardBounds.getMaxX();
				minY = boardBounds.getMinY();
				maxY = boardBounds.getMaxY();
				justActivated = false;
			} else {
				Rectangle rect;
				for (int i = 0; i < items.size(); i++) {
					// Target numbers above 24 mean the home area; all others index layout.polygons
					// directly.
					if (((Integer) items.get(i)).intValue() > 24) {
						if ((rect = layout.homeRegion).contains(originX, originY)
								|| rect.contains(lastX, lastY)) {
							minX = Math.min(rect.getBounds().getMinX(), minX);
							maxX = Math.max(rect.getBounds().getMaxX(), maxX);
							minY = Math.min(rect.getBounds().getMinY(), minY);
							maxY = Math.max(rect.getBounds().getMaxY(), maxY);
						}
					} else if (layout.polygons[((Integer) items.get(i)).intValue()].contains(originX, originY)
							|| layout.polygons[((Integer) items.get(i)).intValue()].contains(lastX, lastY)) {
						minX = Math.min(layout.polygons[((Integer) items.get(i)).intValue()].getBounds().getMinX(),
								minX);
						maxX = Math.max(layout.polygons[((Integer) items.get(i)).intValue()].getBounds().getMaxX(),
								maxX);
						minY = Math.min(layout.polygons[((Integer) items.get(i)).intValue()].getBounds().getMinY(),
								minY);
						maxY = Math.max(layout.polygons[((Integer) items.get(i)).intValue()].getBounds().getMaxY(),
								maxY);
					}
				}
			}
			// Pads the box by 2 pixels on the left and top and 3 on the right and bottom. The
			// example box of 84 to 136 becomes x 82 with width 57.
			repaint(new Rectangle((int) minX - 2, (int) minY - 2, (int) (maxX - minX) + 5, (int) (maxY - minY) + 5));
		} else {
			repaint();
		}
		return secondary;
	}

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);

		try {
			g.drawImage(background, 0, 0, this);

			// Which pip labels go at spacingPoint and offsetPoint depends on both ascendingNumbers
			// and board orientation; the four cases cover every combination.
			if (secondary.ascendingNumbers && !reversed) {
				g.drawImage(pip12to1, layout.spacingPoint.x, layout.spacingPoint.y, this);
				g.drawImage(pip13to24, layout.offsetPoint.x, layout.offsetPoint.y, this);
			} else if (secondary.ascendingNumbers && reversed) {
				g.drawImage(pip1to12, layout.spacingPoint.x, layout.spacingPoint.y, this);
				g.drawImage(pip24to13, layout.offsetPoint.x, layout.offsetPoint.y, this);
			} else if (!secondary.ascendingNumbers && !reversed) {
				g.drawImage(pip13to24, layout.spacingPoint.x, layout.spacingPoint.y, this);
				g.drawImage(pip12to1, layout.offsetPoint.x, layout.offsetPoint.y, this);
			} else if (!secondary.ascendingNumbers && reversed) {
				g.drawImage(pip24to13, layout.spacingPoint.x, layout.spacingPoint.y, this);
				g.drawImage(pip1to12, layout.offsetPoint.x, layout.offsetPoint.y, this);
			}

			// The undo button is drawn unconditionally on every paint.
			g.drawImage(undoButton, layout.middlePoint.x, layout.middlePoint.y, this);

			// pieces are stacked in up to five overlapping rows of shrinking length
			for (int i = 1; i < 13; i++)
				if (secondary.points[i] > 0) {
					int pieceCount = secondary.points[i];
					for (int l = 0; l < (secondary.points[i] > 5 ? (secondary.points[i] > 9 ? (secondary.points[i] > 12
							? (secondary.points[i] > 14 ? 5 : 4) : 3) : 2) : 1); l++) {
						for (int j = 0; j < Math.min(pieceCount, 5 - l); j++) {
							// Points 1 to 12 grow downward from their corner point, centered in
							// the point's width; cornerPoints is indexed from zero, hence i - 1.
							g.drawImage(playerPiece, layout.cornerPoints[i - 1].x
									+ (layout.squareSize.width / 2 - layout.stackSizeTop.width / 2),
									layout.cornerPoints[i - 1].y + j * layout.stackSizeTop.height
											+ l * layout.stackSizeTop.height / 2,
									this);
						}
						pieceCount -= 5 - l;
					}
				} else if (secondary.points[i] < 0) {
					int pieceCount = -secondary.points[i];
					for (int l = 0; l < (-secondary.points[i] > 5
							? (-secondary.points[i] > 9 ? (-secondary.points[i] > 12
									? (-secondary.points[i] > 14 ? 5 : 4) : 3) : 2)
							: 1); l++) {
						for (int j = 0; j < Math.min(pieceCount, 5 - l); j++) {
							g.drawImage(opponentPiece,
									layout.cornerPoints[i - 1].x
											+ (layout.squareSize.width / 2 - layout.stackSizeTop.width / 2),
									layout.cornerPoints[i - 1].y + j * layout.stackSizeTop.height
											+ l * layout.stackSizeTop.height / 2,
									this);
						}
						pieceCount -= 5 - l;
					}
				}
			for (int i = 13; i < 25; i++)
				if (secondary.points[i] > 0) {
					int pieceCount = secondary.points[i];
					for (int l = 0; l < (secondary.points[i] > 5 ? (secondary.points[i] > 9 ? (secondary.points[i] > 12
							? (secondary.points[i] > 14 ? 5 : 4) : 3) : 2) : 1); l++) {
						for (int j = 0; j < Math.min(pieceCount, 5 - l); j++) {
							// Points 13 to 24 grow upward, so the first piece is drawn a full
							// piece height above the corner point.
							g.drawImage(playerPiece, layout.cornerPoints[i - 1].x
									+ (layout.squareSize.width / 2 - layout.stackSizeTop.width / 2),
									layout.cornerPoints[i - 1].y - (j + 1) * layout.stackSizeTop.height
											- l * layout.stackSizeTop.height / 2,
									this);
						}
						pieceCount -= 5 - l;
					}
				} else if (secondary.points[i] < 0) {
					int pieceCount = -secondary.points[i];
					for (int l = 0; l < (-secondary.points[i] > 5
							? (-secondary.points[i] > 9 ? (-secondary.points[i] > 12
									? (-secondary.points[i] > 14 ? 5 : 4) : 3) : 2)
							: 1); l++) {
						for (int j = 0; j < Math.min(pieceCount, 5 - l); j++) {
							g.drawImage(opponentPiece,
									layout.cornerPoints[i - 1].x
											+ (layout.squareSize.width / 2 - layout.stackSizeTop.width / 2),
									layout.cornerPoints[i - 1].y - (j + 1) * layout.stackSizeTop.height
											- l * layout.stackSizeTop.height / 2,
									this);
						}
						pieceCount -= 5 - l;
					}
				}
			// Bar pieces use the same row scheme, with the opponent's growing down from
			// markerPoint and the player's growing up from baselinePoint.
			int pieceCount = secondary.opponentBarCount;
			for (int l = 0; l < (secondary.opponentBarCount > 5
					? (secondary.opponentBarCount > 9 ? (secondary.opponentBarCount > 12
							? (secondary.opponentBarCount > 14 ? 5 : 4) : 3) : 2)
					: 1); l++) {
				for (int j = 0; j < Math.min(pieceCount, 5 - l); j++) {
					g.drawImage(opponentPiece, layout.markerPoint.x,
							layout.markerPoint.y + j * layout.stackSizeTop.height + l * layout.stackSizeTop.height / 2,
							this);
				}
				pieceCount -= 5 - l;
			}
			pieceCount = secondary.barCount;
			for (int l = 0; l < (secondary.barCount > 5
					? (secondary.barCount > 9 ? (secondary.barCount > 12 ? (secondary.barCount > 14 ? 5 : 4) : 3) : 2)
					: 1); l++) {
				for (int j = 0; j < Math.min(pieceCount, 5 - l); j++) {
					g.drawImage(playerPiece, layout.baselinePoint.x,
							layout.baselinePoint.y - (j + 1) * layout.stackSizeTop.height - l * layout.stackSizeTop.height / 2,
							this);
				}
				pieceCount -= 5 - l;
			}
			// Borne-off pieces form one column with no row limit, the player's upward from
			// anchorPoint and the opponent's downward from slotPoint.
			for (int i1 = 0; i1 < secondary.offCount; i1++) {
				g.drawImage(playerPieceHome, layout.anchorPoint.x,
						layout.anchorPoint.y - (i1 + 1) * layout.stackSizeBottom.height, this);
			}
			for (int i2 = 0; i2 < secondary.opponentOffCount; i2++) {
				g.drawImage(opponentPieceHome, layout.slotPoint.x, layout.slotPoint.y + i2 * layout.stackSizeBottom.height,
						this);
			}

			// Only one pair of dice is shown. The right player's dice take priority and are drawn
			// at fixed anchors plus the shared offsets; die values must be 1 to 6 to index the
			// arrays.
			if (secondary.rightPlayer.hasDice()) {
				g.drawImage(opponentDie[secondary.rightPlayer.getDie1() - 1], layout.cornerPoint.x + diceOffsetX1,
						layout.cornerPoint.y + diceOffsetY1, this);
				g.drawImage(opponentDie[secondary.rightPlayer.getDie2() - 1], layout.startPoint.x + diceOffsetX2,
						layout.startPoint.y + diceOffsetY2, this);
			} else if (secondary.leftPlayer.hasDice()) {
				g.drawImage(controlDie[secondary.leftPlayer.getDie1() - 1], layout.originPoint.x + diceOffsetX1,
						layout.originPoint.y + diceOffsetY1, this);
				g.drawImage(controlDie[secondary.leftPlayer.getDie2() - 1], layout.endPoint.x + diceOffsetX2,
						layout.endPoint.y + diceOffsetY2, this);
			}
			Point cube;
			// A cube at 1 or below stays in the center position, an offered cube moves to
			// leftPoint, and otherwise it sits on the owning side according to whose turn it is.
			if (secondary.cubeValue <= 1)
				cube = new Point(layout.rightPoint);
			else if (secondary.cubeOffered)
				cube = layout.leftPoint;
			else if (secondary.playerTurn)
				cube = layout.tailPoint;
			else
				cube = layout.headPoint;

			// Values 0 and 1 use the face-1 image, and any value not listed, such as 64, falls to
			// the last image.
			switch (secondary.cubeValue) {
				case 1:
				case 0:
					g.drawImage(cubeImage[0], cube.x, cube.y, this);
					break;
				case 2:
					g.drawImage(cubeImage[1], cube.x, cube.y, this);
					break;
				case 4:
					g.drawImage(cubeImage[2], cube.x, cube.y, this);
					break;
				case 8:
					g.drawImage(cubeImage[3], cube.x, cube.y, this);
					break;
				case 16:
					g.drawImage(cubeImage[4], cube.x, cube.y, this);
					break;
				case 32:
					g.drawImage(cubeImage[5], cube.x, cube.y, this);
					break;
				default:
					g.drawImage(cubeImage[6], cube.x, cube.y, this);
			}

			if (secondary.doubleOffered)
				g.drawImage(rejectButton, layout.labelPoint.x, layout.labelPoint.y, this);
			// Only the kinds 'n', 'g' and 'b' draw a resign image; any other kind draws nothing.
			if (secondary.resignOffered)
				switch (secondary.resignKind) {
					case 'g':
						g.drawImage(resignImage[1], layout.topPoint.x, layout.topPoint.y, this);
						break;
					case 'b':
						g.drawImage(resignImage[2], layout.topPoint.x, layout.topPoint.y, this);
						break;
					case 'n':
						g.drawImage(resignImage[0], layout.topPoint.x, layout.topPoint.y, this);
				}
			// The roll button appears only on the player's turn, before dice are shown, when
			// rolling is allowed and no double is pending.
			if (secondary.playerTurn && !secondary.leftPlayer.hasDice() && secondary.mayRoll && !secondary.doubleOffered)
				g.drawImage(rollDiceButton, layout.bottomPoint.x, layout.bottomPoint.y, this);

			if (active) {
				if (highlighted)
					for (int i = 0; i < items.size(); i++) {
						if (((Integer) items.get(i)).intValue() > 24) {
							Rectangle rect;
							if ((rect = layout.homeRegion).contains(originX, originY)) {
								g.setColor(Color.yellow);
								((Graphics2D) g).setStroke(new BasicStroke(2.0F));
							} else {
								((Graphics2D) g).setStroke(new BasicStroke(1.0F));
								g.setColor(Color.green);
							}
							g.drawRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
						} else {
							if (layout.polygons[((Integer) items.get(i)).intValue()].contains(originX, originY)) {
								g.setColor(Color.yellow);
								((Graphics2D) g).setStroke(new BasicStroke(2.0F));
							} else {
								g.setColor(Color.green);
								((Graphics2D) g).setStroke(new BasicStroke(1.0F));
							}
							g.drawPolygon(layout.polygons[((Integer) items.get(i)).intValue()]);
						}
					}
				// Over the home area the piece is drawn with its home image, centered on the
				// pointer.
				if (layout.homeRegion.contains(new Point(originX, originY))) {
					g.drawImage(playerPieceHome, originX - layout.stackSizeBottom.width / 2,
							originY - layout.stackSizeBottom.height / 2, this);
				} else {
					g.drawImage(playerPiece, originX - layout.stackSizeTop.width / 2,
							originY - layout.stackSizeTop.height / 2, this);
				}
				// Saved so the next applyState repaint also covers where the piece was drawn this
				// time.
				lastX = originX;
				lastY = originY;
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Redraws the image into an ARGB buffer and sets the alpha of every visible pixel to
	 * maskColor. Fully transparent pixels stay transparent, while partly transparent edges get
	 * that same level. Returns null when no file matched.
	 */
	private Image loadTintedImage(Resource imgPath) throws IOException {
		if (imgPath == null)
			return null;
		// ImageIcon waits for the image to load, so its width and height are known when the buffer
		// is sized.
		ImageIcon srcIcon = new ImageIcon(imgPath.toUrl());
		Image srcImg = srcIcon.getImage();
		// TYPE_INT_ARGB gives the raster an alpha band for the loop below to rewrite.
		BufferedImage buffImg = new BufferedImage(srcIcon.getIconWidth(), srcIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = buffImg.createGraphics();
		g2d.drawImage(srcImg, 0, 0, imageObserver);
		WritableRaster wr = buffImg.getRaster();
		// getPixels returns four int samples per pixel in R, G, B, A order, so the array needs
		// width times height times 4 entries and the alpha samples sit at indices 3, 7, 11, and so
		// on.
		int[] tmp = new int[wr.getWidth() * wr.getHeight() << 2];
		tmp = wr.getPixels(0, 0, wr.getWidth(), wr.getHeight(), tmp);
		// replace the alpha of every non-transparent pixel
		for (int i = 3; i < tmp.length; i += 4)
			if (tmp[i] > 0)
				tmp[i] = maskColor;
		wr.setPixels(0, 0, wr.getWidth(), wr.getHeight(), tmp);
		buffImg.setData(wr);
		prepareImage(buffImg, imageObserver);
		return buffImg;
	}

	/**
	 * Toolkit images load in the background; prepareImage starts that work, and the constructor's
	 * MediaTracker waits for it to finish.
	 */
	private Image loadImage(Resource imgPath) throws IOException {
		if (imgPath == null)
			return null;
		Image img = Toolkit.getDefaultToolkit().getImage(imgPath.toUrl());
		prepareImage(img, imageObserver);
		return img;
	}

	/**
	 * Returns the first child whose name starts with the given name plus a dot. So "cube1" matches
	 * "cube1.png" but not "cube16.png", and "playerpiece" does not match "playerpiecehome.png".
	 * Returns null when nothing matches.
	 */
	private static Resource findResource(Resource[] list, String name) {
		int len = list.length;
		
		for (int i = 0; i < len; ++i) {
			String fileName = list[i].getName();
			
			if (fileName.startsWith(name + '.'))
				return list[i];
		}
		return null;
	}

	/**
	 * One observer instance is shared by every image this class loads or prepares.
	 */
	private static ImageObserver imageObserver = new QuietImageObserver();
}
