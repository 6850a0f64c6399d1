/*
 * Axis-aligned latitude/longitude rectangle held as a southwest and a northeast GeoPoint;
 * MapController.getVisibleBounds returns one for the visible map region. containsCoordinate and
 * containsPoint test a point inclusively against both corners. intersects uses a separating-axis
 * check. getIntersectionArea takes the overlap from the middle two of the sorted edge values,
 * using the private sortArray helper. Areas are plain products of degree spans, not surface areas.
 */
package net.bravilix.witness.map;

import net.bravilix.witness.geo.GeoPoint;

public class Bounds {
	public GeoPoint southwest = null;
	public GeoPoint northeast = null;

	public Bounds(double xMin, double yMin, double xMax, double yMax) {
		southwest = new GeoPoint( xMin, yMin);
		northeast = new GeoPoint( xMax, yMax);
	}
	
	public Bounds(GeoPoint sw, GeoPoint ne) {
		southwest = sw;
		northeast = ne;
	}
	
	/**
	 * Ascending in-place exchange sort; in the shown code only getIntersectionArea calls it, each
	 * time with a four-element edge array.
	 */
	private void sortArray(double[] array) {
		for (int i = 0; i < array.length - 1; i++) {
            for (int j = i + 1; j < array.length; j++) {
                if (array[j] < array[i]) {
                    double temp = array[j];
                    array[j] = array[i];
                    array[i] = temp;
                }
            }
        }
	}
	
	/**
	 * Latitude span times longitude span in square degrees, e.g. southwest (10, 20) and northeast
	 * (12, 25) give 2 * 5 = 10; the result goes negative if a northeast value is below its
	 * southwest counterpart.
	 */
	public double getArea() {
		return (northeast.getLatitude()  - southwest.getLatitude())
				* (northeast.getLongitude() - southwest.getLongitude());
    }
	
	public boolean containsCoordinate(double latitude, double longitude) {
		boolean contains = false;
		// A southwest latitude above zero with a northeast latitude below zero takes the split
		// path: two Bounds are built from these values and the point counts if either contains it.
		if (southwest.getLatitude() > 0 && northeast.getLatitude()< 0) {
			Bounds west = new Bounds(southwest.getLongitude(), southwest.getLatitude(), northeast.getLongitude(), 180);
			Bounds east = new Bounds(southwest.getLongitude(), -180, northeast.getLongitude(), northeast.getLatitude());
			contains = west.containsCoordinate(latitude,longitude) || east.containsCoordinate(latitude,longitude);
		} else {
			// Inclusive on every edge, so a point lying exactly on a corner is contained.
			contains = (latitude >= southwest.getLatitude() &&
				latitude <= northeast.getLatitude() &&
				longitude >= southwest.getLongitude() && longitude <= northeast.getLongitude());
		}
		return contains;
	}
	
	
	public boolean containsPoint(GeoPoint point) {
		boolean contains = false;
		// Same split condition and inclusive range test as containsCoordinate, reading the point's
		// own latitude and longitude.
		if (southwest.getLatitude() > 0 && northeast.getLatitude()< 0) {
			Bounds west = new Bounds(southwest.getLongitude(), southwest.getLatitude(), northeast.getLongitude(), 180);
			Bounds east = new Bounds(southwest.getLongitude(), -180, northeast.getLongitude(), northeast.getLatitude());
			contains = west.containsPoint(point) || east.containsPoint(point);
		} else {
			contains = (point.getLatitude() >= southwest.getLatitude() &&
				point.getLatitude() <= northeast.getLatitude() &&
				point.getLongitude() >= southwest.getLongitude() && point.getLongitude() <= northeast.getLongitude());
		}
		return contains;
    }
	
	/**
	 * Null gives false; otherwise true unless one box lies wholly beyond the other on some side,
	 * and because the tests are strict, boxes that only share an edge count as intersecting.
	 */
	public boolean intersects(Bounds b) {
	        return b != null && 
	                !(this.southwest.getLongitude() > b.northeast.getLongitude() || 
	                        this.northeast.getLongitude() < b.southwest.getLongitude() || 
	                        this.northeast.getLatitude() < b.southwest.getLatitude() || 
	                        this.southwest.getLatitude() > b.northeast.getLatitude());
    }
	
	public double getIntersectionArea(Bounds b) {
		double a = 0;
		// Null or non-intersecting input leaves the area at 0; boxes that only touch also give 0,
		// because their middle sorted values are equal.
		if (b != null && intersects(b)) {
			 double[] xsorted = {this.southwest.getLongitude() ,this.northeast.getLongitude(), b.southwest.getLongitude(), b.northeast.getLongitude()};
			 double[] ysorted = {this.southwest.getLatitude() ,this.northeast.getLatitude(), b.southwest.getLatitude(), b.northeast.getLatitude()};
			 
			 sortArray(xsorted);
			 sortArray(ysorted);
			 
			 // For overlapping intervals the two middle sorted values bound the overlap, e.g.
			 // longitudes 0..4 and 2..6 sort to 0,2,4,6 giving width 2, and 0..10 with 2..3 sorts
			 // to 0,2,3,10 giving width 1.
			 double w = xsorted[2]-xsorted[1];
			 double h = ysorted[2]-ysorted[1];
			 a = w*h;
		}
		return a;
	}
	
	public String toString() {
		// Missing corners print as () so partly built bounds still render.
		return "[" + (southwest == null? "()" : southwest) + "-" + (northeast == null? "()" : northeast) + "]";
    }
}
