/*
 * Lists study areas, each with a display label, a short name and an integer code. StudentProfile
 * matches its stored ids against code to choose a constant, falling back to NULL, whose code -1 is
 * also the profile's unset marker.
 */
package com.valtevo.lostoncampus.model;

/**
 * All Area of Study fields
 */
public enum AreaOfStudy {
    BUSINESS("Business", "Business", 1),
    ARTS("Arts", "Arts", 2),
    HEALTH("Health", "Health", 3),
    EDUCATION("Education", "Education", 4),
    LAW("Law", "Law", 5),
    SCIENCE("Science", "Science", 6),
    IT("IT", "IT", 7),
    ENGINEERING("Engineering", "Engineering", 8),
    CREATIVE("Creative", "Creative", 9),
    ARCHITECTURE("Architecture & building", "Architecture", 10),
    AGRICULTURE("Agriculture & environment", "Agriculture", 11),
    OTHER("Other", "Other", 12),
    NULL("null", "null", -1);

    public String label;
    public String shortName;
    public int code;

    AreaOfStudy(String label, String shortName, int code){
        this.label = label;
        this.shortName = shortName;
        this.code = code;
    }
}
