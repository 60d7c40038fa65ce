/*
 * Gives the screen areas of a drawn board, so mouse code can tell which point, the bar, home or a
 * roll, undo or reject mark a press or release lands on.
 */
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Layout geometry of a board as polygons and rectangles.
 */
public interface BoardRegions {

	/**
	 * Callers index this from 1 to 24 by the user's point number.
	 */
	public abstract Polygon[] getPolygons();

	public abstract Rectangle getRollRect();

	public abstract Rectangle getDiceRect();

	public abstract Rectangle getUndoRect();

	public abstract Rectangle getBarRect();

	public abstract Rectangle getHomeRect();

	public abstract Rectangle[] getSubRects();

	public abstract Rectangle getOfferedCubeRect();

	public abstract Rectangle getResignRect();

	public abstract Rectangle getBarCenterRect();

	public abstract Rectangle getRejectRect();

}
