package com.valtevo.lostoncampus.model;

/**
 * All High School or University study type definitions
 */

public enum StudyType {
    /**
     * The label, not the constant name, is sent as the study_type value.
     */
    UNIVERSITY("University"),
    HIGH_SCHOOL("High School");

    private String label;

    StudyType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
