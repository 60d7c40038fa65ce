import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opens windows: run under Xvfb (xvfb-run -a).
class BoardColourDialogTest {

  @TempDir
  File dir;

  @Test
  void okWritesRowsToTheFieldsTheBoardPaintsFrom() throws Exception {
    ParserHolder.instance = new FileResource(dir);
    // ClientSettings is made only after the folder holds an empty last.user.
    new File(dir, "last.user").createNewFile();
    ClientSettings settings = new ClientSettings();
    Color odd = new Color(0x123456), background = new Color(0x654321);

    // The dialog is modal: its constructor returns once Ok closes it.
    Thread opener = new Thread(() -> new BoardColourDialog(new JFrame(), settings));
    // As a daemon, a dialog that never closes cannot keep the JVM running after the test.
    opener.setDaemon(true);
    opener.start();
    Window dialog = await(w -> w instanceof BoardColourDialog);

    pickColour(dialog, "Odd Points", odd);
    pickColour(dialog, "Background", background);
    SwingUtilities.invokeAndWait(() -> button(dialog, "Ok").doClick());
    // The join waits at most 5 seconds. The isAlive check then proves that Ok made the constructor
    // return.
    opener.join(5000);
    assertFalse(opener.isAlive());

    // BoardPanel.applyPreferences paints odd points from backgroundColor when showTimestamps is
    // off, and the board background from accentColor when showRating is off.
    assertEquals(odd, settings.backgroundColor);
    assertFalse(settings.showTimestamps);
    assertEquals(background, settings.accentColor);
    assertFalse(settings.showRating);
    assertTrue(settings.showIdle);

    // Drawn with these settings, the empty board shows the chosen colours: odd point 1 at the top
    // right (its first checker's place, as in BoardPanelTest) and the background between the rows.
    BoardPanel panel = new BoardPanel(false, 255);
    panel.applyPreferences(settings);
    panel.setSize(700, 500);
    panel.componentResized(null);
    panel.addPiece(new BackgammonPosition());
    BufferedImage image = new BufferedImage(700, 500, BufferedImage.TYPE_INT_RGB);
    panel.paintComponent(image.createGraphics());
    // The mask drops the alpha byte, so only the colour is compared. The point (609, 33) is (870,
    // 67) thousandths of 700 by 500, and y 250 is halfway down.
    assertEquals(odd.getRGB() & 0xFFFFFF, image.getRGB(609, 33) & 0xFFFFFF);
    assertEquals(background.getRGB() & 0xFFFFFF, image.getRGB(609, 250) & 0xFFFFFF);
  }

  // Selects the row's Color radio, presses its "..." button and confirms the colour in the chooser.
  private static void pickColour(Window dialog, String row, Color colour) throws Exception {
    AbstractButton[] dots = new AbstractButton[1];
    SwingUtilities.invokeAndWait(() -> {
      Component label = find(dialog, c -> c instanceof JLabel && row.equals(((JLabel) c).getText()));
      Container rowPanel = label.getParent();
      int at = java.util.Arrays.asList(rowPanel.getComponents()).indexOf(label);
      ((AbstractButton) rowPanel.getComponent(at + 1)).doClick();
      dots[0] = (AbstractButton) rowPanel.getComponent(at + 3);
    });
    // The chooser is modal, so this click is queued with invokeLater. Under invokeAndWait it would
    // block until the chooser closed.
    SwingUtilities.invokeLater(dots[0]::doClick);
    Window chooser = await(w -> w instanceof Dialog && row.equals(((Dialog) w).getTitle()));
    SwingUtilities.invokeAndWait(() -> {
      ((JColorChooser) find(chooser, c -> c instanceof JColorChooser)).setColor(colour);
      // The look and feel's own Ok text is used, so the button is found in any locale.
      button(chooser, UIManager.getString("ColorChooser.okText")).doClick();
    });
  }

  private static AbstractButton button(Container root, String text) {
    return (AbstractButton) find(root, c -> c instanceof AbstractButton
        && text.equals(((AbstractButton) c).getText()));
  }

  /**
   * This is a depth-first search in component order. It returns the first match, or null if none;
   * the callers cast the result without a null check.
   */
  private static Component find(Container root, Predicate<Component> match) {
    for (Component c : root.getComponents()) {
      if (match.test(c))
        return c;
      if (c instanceof Container) {
        Component found = find((Container) c, match);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * This polls every 50 ms, up to 200 times, so about 10 seconds before it fails.
   */
  private static Window await(Predicate<Window> match) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows())
        if (w.isShowing() && match.test(w))
          return w;
      Thread.sleep(50);
    }
    throw new AssertionError("window did not open");
  }
}
