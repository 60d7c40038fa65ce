import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Base for resources that provide rectangle and polygon regions through
 * access methods.
 */

public abstract
		class MapRegions
		implements BoardRegions {

	// Regions represented as rectangles plus polygons.
	Rectangle			    rejectRegion,
						rollRegion,
						homeRegion,
						barCenterRegion,
						undoRegion,
						barRegion,
						offeredCubeRegion,
						diceRegion,
						resignRegion;
	/**
	 * There are 25 slots, and each stays null until a subclass fills it.
	 */
	Polygon[]	polygons = new Polygon[25];

	/**
	 * Provides the polygon regions.
	 */
	@Override
	public final
		Polygon[]	getPolygons	() {

		// The array itself is returned, so changes made by callers show up here.
		return polygons;
	}

	/**
	 * Provides the roll prompt's rectangle.
	 */
	@Override
	public final
		Rectangle	getRollRect	() {

		// This and the other rectangle getters return null until a subclass assigns the field.
		return rollRegion;
	}

	@Override
	public final
		Rectangle	getDiceRect	() {

		return diceRegion;
	}

	@Override
	public final
		Rectangle	getUndoRect	() {

		return undoRegion;
	}

	@Override
	public final
		Rectangle	getBarRect	() {

		return barRegion;
	}

	@Override
	public final
		Rectangle	getHomeRect	() {

		return homeRegion;
	}

	@Override
	public final
		Rectangle	getOfferedCubeRect	() {

		return offeredCubeRegion;
	}

	@Override
	public final
		Rectangle	getResignRect	() {

		return resignRegion;
	}

	@Override
	public final
		Rectangle	getBarCenterRect	() {

		return barCenterRegion;
	}

	@Override
	public final
		Rectangle	getRejectRect	() {

		return rejectRegion;
	}
}
