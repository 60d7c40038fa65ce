import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Paints into an image, but ClientSettings reads the screen size: run under Xvfb (xvfb-run -a).
class BoardPanelTest {

  @TempDir
  File dir;

  @Test
  void startPositionPaintsEachSidesCheckersOnTheirPoints() throws Exception {
    ParserHolder.instance = new FileResource(dir);
    new File(dir, "last.user").createNewFile();
    ClientSettings settings = new ClientSettings();
    // Colours rather than texture files for the checkers and the even points.
    settings.showExperience = false;
    settings.showClient = false;
    settings.showIdle = false;

    // The start as MatchParser.resetBoard lays it out: the player's checkers positive on points
    // 1, 12, 17, 19, the opponent's negative on 24, 13, 8, 6.
    BackgammonPosition start = new BackgammonPosition();
    start.points[1] = 2;
    start.points[12] = 5;
    start.points[17] = 3;
    start.points[19] = 5;
    start.points[24] = -2;
    start.points[13] = -5;
    start.points[8] = -3;
    start.points[6] = -5;

    // The alpha byte is masked off so these compare against TYPE_INT_RGB pixels.
    int player = settings.textColor.getRGB() & 0xFFFFFF;
    int opponent = settings.panelColor.getRGB() & 0xFFFFFF;
    int evenPoint = settings.highlightColor.getRGB() & 0xFFFFFF;

    // Both orientations are checked against the same points, given in unflipped coordinates.
    for (boolean flipped : new boolean[] {false, true}) {
      BoardPanel panel = new BoardPanel(flipped, 255);
      panel.applyPreferences(settings);
      panel.setSize(700, 500);
      panel.componentResized(null);
      panel.addPiece(start);
      BufferedImage image = new BufferedImage(700, 500, BufferedImage.TYPE_INT_RGB);
      panel.paintComponent(image.createGraphics());

      // Positions in thousandths of the board: points 1..12 run along the top from the right,
      // 13..24 along the bottom from the left; the flipped board swaps left and right. The top
      // row's first checker is centred at 67, the bottom row's at 933.
      String side = flipped ? "flipped" : "normal";
      assertEquals(player, pixel(image, flipped, 870, 67), side + ": point 1");
      assertEquals(player, pixel(image, flipped, 130, 67), side + ": point 12");
      assertEquals(opponent, pixel(image, flipped, 870, 933), side + ": point 24");
      assertEquals(opponent, pixel(image, flipped, 130, 933), side + ": point 13");
      // Point 2 lies 60 thousandths left of point 1. It is empty, so the point's own colour shows
      // at the checker's place.
      assertEquals(evenPoint, pixel(image, flipped, 810, 67), side + ": empty point 2");
    }
  }

  private static int pixel(BufferedImage image, boolean flipped, int x, int y) {
    // Flipping mirrors across: 870 becomes 130, point 1's place on the left.
    int across = flipped ? 1000 - x : x;
    // The thousandths are scaled to pixels: x 870 on a width of 700 is 609, and y 67 on a height
    // of 500 is 33.
    return image.getRGB(across * image.getWidth() / 1000, y * image.getHeight() / 1000) & 0xFFFFFF;
  }
}
