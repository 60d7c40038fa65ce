/*
 * Abstract Swing base for board views: it keeps an orientation flag, a highlight flag, a list of
 * items, two BackgammonPosition references and pointer-tracking state, and it answers every
 * BoardRegions geometry query by delegating to resources. Subclasses supply refresh, reset,
 * addPiece and all painting, and the applyPreferences hook does nothing here. updatePosition
 * records pointer moves into the tracking fields that subclasses read.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Base for board views; each BoardRegions geometry getter forwards to resources, which must be set
 * before any of them is called.
 */
public abstract class BoardComponent
  extends JComponent
  implements BoardRegions
{
  protected boolean reversed;
  protected boolean highlighted = false;
  /**
   * True while the pointer is being monitored; updatePosition reads its old value to decide
   * whether lastX/lastY are refreshed.
   */
  protected boolean active;
  protected int originX;
  protected int originY;
  /**
   * lastX/lastY are written only while inactive, so during a tracked drag they keep the point
   * where monitoring began.
   */
  protected int lastX;
  protected int lastY;
  protected boolean justActivated;

  protected List items;
  BoardRegions resources;
  protected BackgammonPosition primary;
  protected BackgammonPosition secondary;

  /**
   * The byte argument only selects this overload, which starts items as an empty list; the
   * one-argument constructor leaves items null until setItems is called.
   */
  public BoardComponent(boolean flag, byte b)
  {

    setBackground(Color.black);
    reversed = flag;
    items = new ArrayList();
  }

  public BoardComponent(boolean flag)
  {
    setBackground(Color.black);
    reversed = flag;
  }

  public final void setItems(List items)
  {
    this.items = items;
  }

  public final void setHighlighted(boolean highlighted)
  {
    this.highlighted = highlighted;
  }

  public void applyPreferences(ClientSettings preferences)
  {
  }

  public abstract void refresh();

  public abstract void reset();

  public abstract void addPiece(BackgammonPosition piece);

  /**
   * Shows a player's record (rating, experience, e-mail, host) with the board; playing is true
   * while a match is on.
   */
  public void display(Object[] stats, boolean playing)
  {
    // The record is the board's title, drawn over the top edge of the board.
    setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
        (playing ? "Opponent" : "You") + ": rating " + stats[0] + ", experience " + stats[1]));
    // stats must have at least two elements; a true playing flag titles the board "Opponent", a
    // false one "You".
    repaint();
  }

  @Override
  public final Polygon[] getPolygons()
  {
    return resources.getPolygons();
  }

  @Override
  public final Rectangle[] getSubRects()
  {
    return resources.getSubRects();
  }

  @Override
  public final Rectangle getOfferedCubeRect()
  {
    return resources.getOfferedCubeRect();
  }

  @Override
  public final Rectangle getResignRect()
  {
    return resources.getResignRect();
  }

  @Override
  public final Rectangle getRejectRect()
  {
    return resources.getRejectRect();
  }

  @Override
  public final Rectangle getRollRect()
  {
    return resources.getRollRect();
  }

  @Override
  public final Rectangle getDiceRect()
  {
    return resources.getDiceRect();
  }

  @Override
  public final Rectangle getUndoRect()
  {
    return resources.getUndoRect();
  }

  @Override
  public final Rectangle getBarRect()
  {
    return resources.getBarRect();
  }

  @Override
  public final Rectangle getHomeRect()
  {
    return resources.getHomeRect();
  }

  @Override
  public final Rectangle getBarCenterRect()
  {
    return resources.getBarCenterRect();
  }

  /**
   * Draws nothing, not even the background, so subclasses do all painting.
   */
  protected void paintComponent(Graphics g)
  {
  }

  /**
   * Example: while inactive, (true, 10, 20) sets lastX/lastY to 10/20, sets justActivated and
   * makes the view active; a following (true, 15, 25) moves only originX/originY. justActivated is
   * never cleared here.
   */
  public final void updatePosition(boolean monitored, int x, int y)
  {
    if (!active)
    {
      lastX = x;
      lastY = y;
      if (monitored)
        justActivated = true;
    }
    active = monitored;
    originX = x;
    originY = y;
  }
}
