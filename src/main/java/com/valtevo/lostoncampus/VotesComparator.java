/*
 * Orders places by vote count, highest first: 9 comes before 4. Equal counts compare as 0, so the
 * stable Collections.sort keeps their existing order.
 */
package com.valtevo.lostoncampus;

import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

import java.util.Comparator;

public class VotesComparator implements Comparator<POI> {

    @Override
    public int compare(POI lhs, POI rhs) {
        if (rhs.getVotes() > lhs.getVotes()) {
            return 1;
        }

        if (rhs.getVotes() < lhs.getVotes()) {
            return -1;
        }

        return 0;
    }
}
