/*
 * Holds a student's profile details together with app and device metadata, filled one field at a
 * time through setters. It converts them into a string map (toParamMap) or a JSONObject (toJson)
 * keyed by ProfileField values. Both conversions leave out unset fields, meaning object fields
 * still null and int ids or years still at -1. toJson writes the same keys as toParamMap but
 * stores uzoo_campus_id and map_campus_id as numbers instead of strings. The area-of-study getters
 * resolve the stored ids to AreaOfStudy constants by matching their codes.
 */
package com.valtevo.lostoncampus.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains detailed information about a student's university profile
 */

public class StudentProfile {

    /**
     * Object-typed fields stay null until their setter runs, and both conversions treat null as
     * absent and leave the key out.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    /**
     * Enum-typed fields are sent by their label, not by their constant name.
     */
    private StudentType studentType;
    private StudyType studyType;

    /**
     * App and device metadata are written into the same map or JSON object as the personal fields,
     * each under its own ProfileField key.
     */
    private String appName;
    private String appVersion;
    private String device;
    private String deviceId;
    private String osVersion;

    private String pushToken;
    private String deviceName;
    private String accessToken;

    private String gender;
    private String course;
    private String willDoPostgrad;

    /**
     * -1 means unset for every int field, and both conversions skip it. For the two area-of-study
     * ids, -1 also equals AreaOfStudy.NULL's code, so an unset id resolves to NULL.
     */
    private int institutionId = -1;
    private int campusId = -1;
    private int areaOfStudyId = -1;
    private int secondAreaOfStudyId = -1;
    private int uzooCampusId = -1;
    private int attendingCampusId = -1;
    private int startYear = -1;
    private int graduationYear = -1;

    @SuppressWarnings("unused")
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Passing -1 marks the year as unset again, which removes it from both outputs.
     */
    @SuppressWarnings("unused")
    public void setGraduationYear(int graduationYear) {
        this.graduationYear = graduationYear;
    }

    /**
     * Any value except -1 is sent, including 0 or other negatives.
     */
    @SuppressWarnings("unused")
    public void setInstitutionId(int institutionId) {
        this.institutionId = institutionId;
    }

    @SuppressWarnings("unused")
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @SuppressWarnings("unused")
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Stored as given and sent under the password key by both conversions whenever it is non-null.
     */
    @SuppressWarnings("unused")
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * There is no range check: a value matching no AreaOfStudy code still appears in both outputs,
     * while getSecondAreaOfStudy returns NULL for it.
     */
    @SuppressWarnings("unused")
    public void setSecondAreaOfStudyId(int secondAreaOfStudyId) {
        this.secondAreaOfStudyId = secondAreaOfStudyId;
    }

    @SuppressWarnings("unused")
    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    /**
     * StudentType.NULL is a real constant, so it is sent as its label "null" rather than being
     * skipped like a null reference.
     */
    @SuppressWarnings("unused")
    public void setStudentType(StudentType studentType) {
        this.studentType = studentType;
    }

    /**
     * A null value skips study_type; otherwise the label is sent, e.g. "High School".
     */
    @SuppressWarnings("unused")
    public void setStudyType(StudyType studyType) {
        this.studyType = studyType;
    }

    /**
     * Sent under access_token in both outputs once it is non-null.
     */
    @SuppressWarnings("unused")
    public void setAccessToken(String accessToken){
        this.accessToken = accessToken;
    }

    @SuppressWarnings("unused")
    public void setUzooCampusId(int uzooCampusId) {
        this.uzooCampusId = uzooCampusId;
    }

    /**
     * Kept as a string and copied unchanged into both outputs; no yes/no parsing happens here.
     */
    @SuppressWarnings("unused")
    public void setWillDoPostgrad(String willDoPostgrad) {
        this.willDoPostgrad = willDoPostgrad;
    }

    /**
     * Returns constant from {@link com.valtevo.lostoncampus.model.AreaOfStudy} for the students primary area of study
     *
     * @return AreaOfStudy
     */
    public AreaOfStudy getAreaOfStudy() {
        // Scans every constant's code in turn: id 10 returns ARCHITECTURE, while 0 or 13 match
        // nothing and fall through to NULL. The default -1 reaches NULL inside the loop through
        // NULL's own code.
        AreaOfStudy[] areaOfStudies = AreaOfStudy.values();
        for (AreaOfStudy areaOfStudy: areaOfStudies) {
            if (areaOfStudyId == areaOfStudy.code) {
                return areaOfStudy;
            }
        }
        // NULL is returned instead of null, so callers can read label or code without a null
        // check.
        return AreaOfStudy.NULL;
    }

    /**
     * Returns constant from {@link com.valtevo.lostoncampus.model.AreaOfStudy} for the students second area of study
     *
     * @return AreaOfStudy
     */
    public AreaOfStudy getSecondAreaOfStudy() {
        // Same lookup as getAreaOfStudy, applied to secondAreaOfStudyId.
        AreaOfStudy[] areaOfStudies = AreaOfStudy.values();
        for (AreaOfStudy areaOfStudy: areaOfStudies) {
            if (secondAreaOfStudyId == areaOfStudy.code) {
                return areaOfStudy;
            }
        }
        return AreaOfStudy.NULL;
    }

    /**
     * Returns the raw id without the AreaOfStudy lookup; it is -1 when unset.
     */
    public int getAreaOfStudyId() {
        return areaOfStudyId;
    }

    /**
     * Returns a map of {@link com.valtevo.lostoncampus.model.ProfileField} to string values that represent the profile
     *
     * @return Map of ProfileFields and String values
     */
    public Map<String, String> toParamMap() {

        // A new HashMap is built on each call, so callers may change it freely, and its key order
        // is not fixed.
        Map<String, String> userDataMap = new HashMap<>();

        // Ints become decimal strings, e.g. institutionId 42 gives "42". Only -1 is skipped, so 0
        // is still sent.
        if (institutionId != -1) {
            userDataMap.put(ProfileField.INSTITUTION_ID.getValue(), Integer.toString(institutionId));
        }

        if (campusId != -1) {
            userDataMap.put(ProfileField.CAMPUS_ID.getValue(), Integer.toString(campusId));
        }

        if (areaOfStudyId != -1) {
            userDataMap.put(ProfileField.AREA_OF_STUDY_ID.getValue(), Integer.toString(areaOfStudyId));
        }

        if (secondAreaOfStudyId != -1) {
            userDataMap.put(ProfileField.SECOND_AREA_OF_STUDY_ID.getValue(), Integer.toString(secondAreaOfStudyId));
        }

        // Strings are tested only for null, so a non-null empty first name is still put.
        if (firstName != null) {
            userDataMap.put(ProfileField.FIRST_NAME.getValue(), firstName);
        }

        if (lastName != null) {
            userDataMap.put(ProfileField.LAST_NAME.getValue(), lastName);
        }

        if (email != null) {
            userDataMap.put(ProfileField.EMAIL.getValue(), email);
        }

        if (password != null) {
            userDataMap.put(ProfileField.PASSWORD.getValue(), password);
        }

        // Sends the label, so CURRENT arrives as "Current Student".
        if (studentType != null) {
            userDataMap.put(ProfileField.STUDENT_TYPE.getValue(), studentType.getLabel());
        }

        if (studyType != null) {
            userDataMap.put(ProfileField.STUDY_TYPE.getValue(), studyType.getLabel());
        }

        if (startYear != -1) {
            userDataMap.put(ProfileField.START_YEAR.getValue(), Integer.toString(startYear));
        }

        if (graduationYear != -1) {
            userDataMap.put(ProfileField.GRADUATION_YEAR.getValue(), Integer.toString(graduationYear));
        }

        // app related fields

        if (appName != null) {
            userDataMap.put(ProfileField.APP_NAME.getValue(), appName);
        }

        if (appVersion != null) {
            userDataMap.put(ProfileField.APP_VERSION.getValue(), appVersion);
        }

        if (device != null) {
            userDataMap.put(ProfileField.DEVICE.getValue(), device);
        }

        if (deviceId != null) {
            userDataMap.put(ProfileField.DEVICE_ID.getValue(), deviceId);
        }

        if (osVersion != null) {
            userDataMap.put(ProfileField.OS_VERSION.getValue(), osVersion);
        }

        if (accessToken != null){
            userDataMap.put(ProfileField.ACCESS_TOKEN.getValue(), accessToken);
        }

        if (gender != null) {
            userDataMap.put(ProfileField.GENDER.getValue(), gender);
        }

        if (course != null) {
            userDataMap.put(ProfileField.COURSE.getValue(), course);
        }

        if (willDoPostgrad != null) {
            userDataMap.put(ProfileField.WILL_DO_POSTGRAD.getValue(), willDoPostgrad);
        }

        // In this map the two campus ids are strings, whereas toJson stores them as numbers.
        if (uzooCampusId != -1) {
            userDataMap.put(ProfileField.UZOO_CAMPUS_ID.getValue(), Integer.toString(uzooCampusId));
        }

        if (attendingCampusId != -1){
            userDataMap.put(ProfileField.ATTENDING_CAMPUS_ID.getValue(), Integer.toString(attendingCampusId));
        }

        // Empty when nothing has been set.
        return userDataMap;
    }

    /**
     * Stays -1 until setCampusId gives it another value.
     */
    public int getCampusId() {
        return campusId;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    @SuppressWarnings("unused")
    public int getGraduationYear() {
        return graduationYear;
    }

    /**
     * Returns a JSON object of {@link com.valtevo.lostoncampus.model.ProfileField} to data values
     * that represent the profile
     *
     * @return JSONObject
     */
    public JSONObject toJson() {
        // Keys are put in the same order and under the same rules as in toParamMap, so both
        // outputs hold the same keys for the same profile.
        JSONObject userData = new JSONObject();
        // org.json declares JSONException on put, so the calls must be wrapped.
        try {

            // Ids and years are stored as JSON strings, e.g. campusId 7 gives "campus_id":"7".
            if (institutionId != -1) {
                userData.put(ProfileField.INSTITUTION_ID.getValue(), Integer.toString(institutionId));
            }

            if (campusId != -1) {
                userData.put(ProfileField.CAMPUS_ID.getValue(), Integer.toString(campusId));
            }

            if (areaOfStudyId != -1) {
                userData.put(ProfileField.AREA_OF_STUDY_ID.getValue(), Integer.toString(areaOfStudyId));
            }

            if (secondAreaOfStudyId != -1) {
                userData.put(ProfileField.SECOND_AREA_OF_STUDY_ID.getValue(), Integer.toString(secondAreaOfStudyId));
            }

            if (firstName != null) {
                userData.put(ProfileField.FIRST_NAME.getValue(), firstName);
            }

            if (lastName != null) {
                userData.put(ProfileField.LAST_NAME.getValue(), lastName);
            }

            if (email != null) {
                userData.put(ProfileField.EMAIL.getValue(), email);
            }

            if (password != null) {
                userData.put(ProfileField.PASSWORD.getValue(), password);
            }

            if (studentType != null) {
                userData.put(ProfileField.STUDENT_TYPE.getValue(), studentType.getLabel());
            }

            if (studyType != null) {
                userData.put(ProfileField.STUDY_TYPE.getValue(), studyType.getLabel());
            }

            if (startYear != -1) {
                userData.put(ProfileField.START_YEAR.getValue(), Integer.toString(startYear));
            }

            if (graduationYear != -1) {
                userData.put(ProfileField.GRADUATION_YEAR.getValue(), Integer.toString(graduationYear));
            }

            // app related fields

            if (appName != null) {
                userData.put(ProfileField.APP_NAME.getValue(), appName);
            }

            if (appVersion != null) {
                userData.put(ProfileField.APP_VERSION.getValue(), appVersion);
            }

            if (device != null) {
                userData.put(ProfileField.DEVICE.getValue(), device);
            }

            if (deviceId != null) {
                userData.put(ProfileField.DEVICE_ID.getValue(), deviceId);
            }

            if (osVersion != null) {
                userData.put(ProfileField.OS_VERSION.getValue(), osVersion);
            }

            if (accessToken != null){
                userData.put(ProfileField.ACCESS_TOKEN.getValue(), accessToken);
            }

            if (gender != null) {
                userData.put(ProfileField.GENDER.getValue(), gender);
            }

            if (course != null) {
                userData.put(ProfileField.COURSE.getValue(), course);
            }

            if (willDoPostgrad != null) {
                userData.put(ProfileField.WILL_DO_POSTGRAD.getValue(), willDoPostgrad);
            }

            // These two go through put(String, int), so they become JSON numbers, e.g.
            // "uzoo_campus_id":5, unlike the other ids.
            if (uzooCampusId != -1) {
                userData.put(ProfileField.UZOO_CAMPUS_ID.getValue(), uzooCampusId);
            }

            if (attendingCampusId != -1){
                userData.put(ProfileField.ATTENDING_CAMPUS_ID.getValue(), attendingCampusId);
            }

        }
        catch (JSONException exception){
            // The failure is only printed: the caller gets no signal and receives the object as
            // built up to that point.
            exception.printStackTrace();
        }

        return userData;
    }

    @SuppressWarnings("unused")
    public String getLastName() {
        return lastName;
    }

    public int getSecondAreaOfStudyId() {
        return secondAreaOfStudyId;
    }

    /**
     * -1 when no start year has been set.
     */
    public int getStartYear() {
        return startYear;
    }

    /**
     * Null until setAccessToken runs.
     */
    public String getAccessToken(){
        return this.accessToken;
    }

    /**
     * -1 when unset; toJson sends it as a number.
     */
    public int getUzooCampusId() {
        return uzooCampusId;
    }

    @SuppressWarnings("unused")
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @SuppressWarnings("unused")
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Accepted without checking against AreaOfStudy codes: an unknown id is still sent, but
     * getAreaOfStudy returns NULL for it.
     */
    @SuppressWarnings("unused")
    public void setAreaOfStudyId(int areaOfStudyId) {
        this.areaOfStudyId = areaOfStudyId;
    }

    /**
     * Written under the map_campus_id key, because ATTENDING_CAMPUS_ID's value decides the key.
     */
    @SuppressWarnings("unused")
    public void setAttendingCampusId(int attendingCampusId) {
        this.attendingCampusId = attendingCampusId;
    }

    @SuppressWarnings("unused")
    public void setCampusId(int campusId) {
        this.campusId = campusId;
    }

    @SuppressWarnings("unused")
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    @SuppressWarnings("unused")
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @SuppressWarnings("unused")
    public void setCourse(String course) {
        this.course = course;
    }

    @SuppressWarnings("unused")
    public void setDevice(String device) {
        this.device = device;
    }

    @SuppressWarnings("unused")
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sent under email whenever it is non-null; getEmail returns it unchanged.
     */
    @SuppressWarnings("unused")
    public void setEmail(String email) {
        this.email = email;
    }

    @SuppressWarnings("unused")
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
