/*
 * Lists kinds of student with the label StudentProfile sends as student_type. NULL is a real
 * constant whose label is the literal "null".
 */
package com.valtevo.lostoncampus.model;

/**
 * All Student Types
 */

public enum StudentType {
    DOMESTIC("Domestic"),
    CURRENT("Current Student"),
    FUTURE("Future Student"),
    VISITOR("Visitor"),
    STAFF("Staff"),
    DISTANCE("Distance"),
    INTERNATIONAL("International"),
    NULL("null");

    private String label;

    StudentType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
