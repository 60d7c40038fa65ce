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
	Rectangle			    regionC,	// Tail
						regionD,	// Bounds2 (view)
						regionE,	// Bottom
						regionF,	// Head
						regionG,	// Right
						regionH,	// Top
						regionI,	// Inner
						regionJ,	// Left
						regionK;	// Outer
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
	 * Provides the view rectangle.
	 */
	@Override
	public final
		Rectangle	getBounds2	() {

		// This and the other rectangle getters return null until a subclass assigns the field.
		return regionD;
	}

	@Override
	public final
		Rectangle	getLeftRect	() {

		return regionJ;
	}

	@Override
	public final
		Rectangle	getRightRect	() {

		return regionG;
	}

	@Override
	public final
		Rectangle	getTopRect	() {

		return regionH;
	}

	@Override
	public final
		Rectangle	getBottomRect	() {

		return regionE;
	}

	@Override
	public final
		Rectangle	getInnerRect	() {

		return regionI;
	}

	@Override
	public final
		Rectangle	getOuterRect	() {

		return regionK;
	}

	@Override
	public final
		Rectangle	getHeadRect	() {

		return regionF;
	}

	@Override
	public final
		Rectangle	getTailRect	() {

		return regionC;
	}
}
