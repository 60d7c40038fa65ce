import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Layout geometry of a board as polygons and rectangles.
 */
public interface BoardRegions {

	public abstract Polygon[] getPolygons();

	public abstract Rectangle getBounds2();

	public abstract Rectangle getLeftRect();

	public abstract Rectangle getRightRect();

	public abstract Rectangle getTopRect();

	public abstract Rectangle getBottomRect();

	public abstract Rectangle[] getSubRects();

	public abstract Rectangle getInnerRect();

	public abstract Rectangle getOuterRect();

	public abstract Rectangle getHeadRect();

	public abstract Rectangle getTailRect();

}
