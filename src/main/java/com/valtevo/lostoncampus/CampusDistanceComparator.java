/*
 * Sorts campuses by great-circle distance from a fixed origin, nearest first, for use with
 * Collections.sort. For each comparison, compare turns both campuses into LatLng points and
 * measures each one's haversine distance in kilometres from the origin. It then logs both
 * distances and returns -1, 0 or 1.
 */
package com.valtevo.lostoncampus;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;

import java.util.Comparator;

import com.valtevo.lostoncampus.logging.AppLogger;

public class CampusDistanceComparator implements Comparator<Campus> {

    /**
     * Set once by the constructor and read on every distance calculation, so it must be non-null
     * before any sort uses this comparator.
     */
    LatLng origin;

    public CampusDistanceComparator (LatLng origin){
        this.origin = origin;
    }

    /**
     * Haversine formula on a sphere of radius 6371 km. For example, two points one degree of
     * latitude apart on one meridian give latDiff 0.017453 rad, a ≈ 0.0000762 and c ≈ 0.017453, so
     * the distance is about 111.2 km.
     */
    private double distanceKm(LatLng to){
        LatLng from = new LatLng(origin.getLatitude(), origin.getLongitude());

        double lat1 = from.getLatitude();
        double lng1 = from.getLongitude();
        double lat2 = to.getLatitude();
        double lng2 = to.getLongitude();

        int earthRadius = 6371; // in km
        double latDiff = toRadians(lat2 - lat1);
        double lngDiff = toRadians(lng2 - lng1);

        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) *
                        Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);

        // The atan2 form keeps c in the range 0 to π, even when a rounds to exactly 0 or 1.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double distance = earthRadius * c;

        return distance;
    }

    private double toRadians (double value){
        return value * (Math.PI / 180);
    }

    private LatLng toLatLng(Campus campus){
        return new LatLng(campus.getLatitude(), campus.getLongitude());
    }

    @Override
    public int compare(Campus lhs, Campus rhs) {
        double lhsDist = distanceKm(toLatLng(lhs));
        double rhsDist = distanceKm(toLatLng(rhs));

        // The log line reads the institution of both campuses on every comparison, so each campus
        // needs a non-null institution here.
        AppLogger.log("LOC-COMP", "LHS: " + lhs.getInstitution().getAbbreviation() + " - " + lhsDist + " RHS: " + rhs.getInstitution().getAbbreviation() + " - " + rhsDist);


        // Equal distances return 0, so Collections.sort, which is stable, keeps such campuses in
        // their incoming order.
        if(lhsDist > rhsDist){
            return 1;
        }else if (lhsDist < rhsDist){
            return -1;
        }else {
            return 0;
        }

    }
}
