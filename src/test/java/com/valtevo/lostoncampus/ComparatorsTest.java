/*
 * Checks the sort orders that the distance and vote comparators give on small hand-built lists of
 * places and campuses.
 */
package com.valtevo.lostoncampus;

import static org.junit.Assert.assertEquals;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Campus.Institution;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ComparatorsTest {

    /**
     * Builds a bare POI with only id, position and votes set.
     */
    private static POI place(long id, double latitude, double longitude, int votes) {
        POI poi = new POI();
        poi.setId(id);
        poi.setLatitude(latitude);
        poi.setLongitude(longitude);
        poi.setVotes(votes);
        return poi;
    }

    /**
     * Reduces a sorted list to its ids, so the whole order can be compared in one assertion.
     */
    private static List<Long> ids(List<POI> places) {
        List<Long> ids = new ArrayList<>();
        for (POI p : places) ids.add(p.getId());
        return ids;
    }

    @Test
    public void placesSortNearestFirstOrMostVotedFirst() {
        // 1 is about 111 km north of the origin, 2 about 56 km west (longitude shrinks with
        // latitude), 3 at the origin.
        List<POI> places = new ArrayList<>(Arrays.asList(
                place(1, -32.0, 151.0, 2), place(2, -33.0, 150.4, 7), place(3, -33.0, 151.0, 2)));

        Collections.sort(places, new DistanceComparator(new LatLng(-33.0, 151.0)));
        assertEquals(Arrays.asList(3L, 2L, 1L), ids(places));

        // Place 2 has 7 votes and goes first. Places 3 and 1 tie at 2 and keep their previous
        // order 3, 1 because Collections.sort is stable, so this expectation depends on the
        // distance sort above.
        Collections.sort(places, new VotesComparator());
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(places));
    }

    @Test
    public void campusesSortNearestFirst() {
        List<Campus> campuses = new ArrayList<>();
        for (double longitude : new double[]{152.0, 151.1, 149.0}) {
            Campus campus = new Campus();
            campus.setLatitude(-33.9);
            campus.setLongitude(longitude);
            campus.setInstitution(new Institution());
            campuses.add(campus);
        }
        // All campuses share the origin's latitude, so only longitude decides: 151.1 is 0.1
        // degrees away, 152.0 is 1.0 and 149.0 is 2.0.
        Collections.sort(campuses, new CampusDistanceComparator(new LatLng(-33.9, 151.0)));
        assertEquals(151.1, campuses.get(0).getLongitude(), 0);
        assertEquals(152.0, campuses.get(1).getLongitude(), 0);
        assertEquals(149.0, campuses.get(2).getLongitude(), 0);
    }
}
