/*
 * Maps profile attributes to the key strings StudentProfile writes into its parameter map and JSON
 * object. Keys need not be unique or match the constant name: ID and USER_ID both give "id", and
 * LAST_NAME gives "family_name".
 */
package com.valtevo.lostoncampus.model;

/**
 * All Profile fields
 */
public enum ProfileField {

    INSTITUTION("institution"),
    INSTITUTION_ID("institution_id"),
    ID("id"),
    CAMPUS("campus"),
    CAMPUS_ID("campus_id"),
    AREA_OF_STUDY("area_of_study"),
    AREA_OF_STUDY_ID("area_of_study_id"),
    SECOND_AREA_OF_STUDY("second_area_of_study"),
    SECOND_AREA_OF_STUDY_ID("second_area_of_study_id"),
    FIRST_NAME("first_name"),
    LAST_NAME("family_name"),
    EMAIL("email"),
    PASSWORD("password"),
    STUDENT_TYPE("student_type"),
    STUDY_TYPE("study_type"),
    START_YEAR("start_year"),
    GRADUATION_YEAR("graduation_year"),
    APP_NAME("app_name"),
    APP_VERSION("app_version"),
    DEVICE("device"),
    DEVICE_ID("device_id"),
    OS_VERSION("os_version"),
    CLIENT_ID("client_id"),
    CLIENT_SECRET("client_secret"),
    GENDER("gender"),
    ACCESS_TOKEN("access_token"),
    USER_ID("id"),
    COURSE("course"),
    WILL_DO_POSTGRAD("will_do_postgrad"),
    PUSH_NOTIFICATIONS("push_notifications_enabled"),
    VERIFIED_AT("verified_at"),
    STUDENTVIP_ID("svipID"),
    UZOO_CAMPUS_ID("uzoo_campus_id"),
    /**
     * ATTENDING_CAMPUS_ID gives map_campus_id and STUDENTVIP_ID gives svipID, so search for the
     * value string rather than the constant name when tracing a key.
     */
    ATTENDING_CAMPUS_ID("map_campus_id");

    private String value;

    ProfileField(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
