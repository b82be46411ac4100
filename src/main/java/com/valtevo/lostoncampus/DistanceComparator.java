package com.valtevo.lostoncampus;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

import java.util.Comparator;

/**
 * This class sorts {pointsOfInterest} in a list by distance to an origin.
 *
 * @see java.util.Comparator Interface which enables sorting
 */
public class DistanceComparator implements Comparator<POI>{

    /**
     * Origin every distance is measured from; it is read again on each comparison.
     */
    LatLng latLng;

    public DistanceComparator(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * Returns the distance between the class's origin and a point
     * @param point the destination point as a {LatLng}
     * @return the distance in kilometers
     */
    private double distanceFromOrigin(LatLng point) {
        LatLng origin = new LatLng(latLng.getLatitude(),latLng.getLongitude());
        double earthRadius = 6371; // km
        double dLat = toRadians(point.getLatitude()-origin.getLatitude());
        double dLng = toRadians(point.getLongitude()-origin.getLongitude());

        // Haversine formula on a sphere of radius 6371 km. Example: points 1 degree of latitude
        // apart on one meridian give a of about 7.6e-5, c of about 0.01745 and d of about 111.2
        // km.
        double a =
                Math.sin(dLat/2) * Math.sin(dLat/2) +
                        Math.cos(toRadians(origin.getLatitude())) * Math.cos(toRadians(point.getLatitude())) *
                                Math.sin(dLng/2) * Math.sin(dLng/2);

        double c = 2 * Math.atan2(Math.sqrt(a),Math.sqrt(1-a));
        double d = earthRadius*c;
        return d;
    }

    /**
     * Converts a {POI} to coordinates
     * @param poi a {POI} to get the coordinates of
     * @return the coordinate points as a {LatLng}
     */
    private LatLng toLatLng(POI poi){
        return new LatLng(poi.getLatitude(),poi.getLongitude());
    }

    /**
     * compares the distances of two {POI}s from the origin and tells which is farther.
     * @param o1 the first {POI}
     * @param o2 the second {POI}
     * @return 1 , 0, -1 if o1 is farther, as far as o2, or nearer
     * @see java.util.Comparator#compare(Object, Object)
     */
    @Override
    public int compare(POI o1, POI o2) {

        double o1Distance = distanceFromOrigin(toLatLng(o1));
        double o2Distance = distanceFromOrigin(toLatLng(o2));

        // Nearer POIs compare as smaller, so an ascending sort lists the closest first; equal
        // distances give 0.
        if(o1Distance > o2Distance)
            return 1; //o1 more than o2
        else  if(o1Distance < o2Distance)
            return -1; // o1 less than o2
        else
            return 0; // equal
    }

    /**
     * converts degrees to radian
     * @param deg the number of degrees to convert
     * @return the result as a double
     * @see java.lang.Math#toRadians(double)
     */
    private double toRadians(double deg) {
        // Same as Math.toRadians up to rounding; 180 gives PI.
        return deg * (Math.PI/180);
    }
}
