/*
 * Holds a user's account profile as Gson maps it from JSON, with one getter and setter per field
 * and no other logic. Scalar fields are plain strings and ints, while institution, campus, avatar
 * and the two areas of study are nested model objects that Gson builds from the matching JSON
 * objects. Nothing here validates or converts values, so callers get what the JSON held, including
 * null for absent string and object keys.
 */
package com.valtevo.lostoncampus.Database.Models.Account;

import com.google.gson.annotations.SerializedName;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Campus.Institution;
import com.valtevo.lostoncampus.Database.Models.UZoo.UZooAvatar;

@SuppressWarnings("unused")
public class UserAccount {

    /**
     * Fields have package access, so other classes in this package can read and write them
     * directly, bypassing the accessors.
     */
    @SerializedName("id")int id;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }


    @SerializedName("first_name")String firstName;
    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }


    @SerializedName("family_name")String familyName;
    public String getFamilyName() {
        return familyName;
    }
    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }


    @SerializedName("email")String email;
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }


    @SerializedName("gender")String gender;
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }


    /**
     * If start_year is absent from the JSON, Gson leaves this int at its default 0, so a 0 here
     * can mean no year was given; the same holds for graduationYear.
     */
    @SerializedName("start_year")int startYear;
    public int getStartYear() {
        return startYear;
    }
    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }


    @SerializedName("graduation_year")int graduationYear;
    public int getGraduationYear() {
        return graduationYear;
    }
    public void setGraduationYear(int graduationYear) {
        this.graduationYear = graduationYear;
    }


    @SerializedName("student_type")String studentType;
    public String getStudentType() {
        return studentType;
    }
    public void setStudentType(String studentType) {
        this.studentType = studentType;
    }


    @SerializedName("course")String course;
    public String getCourse() {
        return course;
    }
    public void setCourse(String course) {
        this.course = course;
    }


    /**
     * Kept as text rather than a boolean; no parsing happens here, so whatever string the JSON
     * carries, or null, is returned as is.
     */
    @SerializedName("will_do_postgrad")String willDoPostGrad;
    public String getWillDoPostGrad() {
        return willDoPostGrad;
    }
    public void setWillDoPostGrad(String willDoPostGrad) {
        this.willDoPostGrad = willDoPostGrad;
    }


    /**
     * Stored as the raw string from the JSON; a caller that needs a time value must parse it
     * itself.
     */
    @SerializedName("verified_at")String verifiedAt;
    public String getVerifiedAt() {
        return verifiedAt;
    }
    public void setVerifiedAt(String verifiedAt) {
        this.verifiedAt = verifiedAt;
    }


    /**
     * Institution and Campus extend RealmObject while this class does not; Gson fills them here
     * through their annotated fields, not through their JSONObject constructors.
     */
    @SerializedName("institution")Institution institution;
    public Institution getInstitution() {
        return institution;
    }
    public void setInstitution(Institution institution) {
        this.institution = institution;
    }


    @SerializedName("campus")Campus campus;
    public Campus getCampus() {
        return campus;
    }
    public void setCampus(Campus campus) {
        this.campus = campus;
    }


    @SerializedName("area_of_study")AreaOfStudy areaOfStudy;
    public AreaOfStudy getAreaOfStudy() {
        return areaOfStudy;
    }
    public void setAreaOfStudy(AreaOfStudy areaOfStudy) {
        this.areaOfStudy = areaOfStudy;
    }


    @SerializedName("second_area_of_study")AreaOfStudy secondAreaOfStudy;
    public AreaOfStudy getSecondAreaOfStudy() {
        return secondAreaOfStudy;
    }
    public void setSecondAreaOfStudy(AreaOfStudy secondAreaOfStudy) {
        this.secondAreaOfStudy = secondAreaOfStudy;
    }


    @SerializedName("avatar")UZooAvatar avatar;
    public UZooAvatar getAvatar() { return avatar; }
    public void setAvatar(UZooAvatar avatar) {this.avatar = avatar;}


    /**
     * Builds a debug string from every field; nested objects are printed with their own toString,
     * and null fields print as the word null. Example: a user with id 7 and no avatar gives text
     * starting UserAccount{id=7 and containing avatar=null.
     */
    @Override public String toString() {
        return "UserAccount{" +
                "id=" + id +
                ", firstName='" + firstName + '\'' +
                ", familyName='" + familyName + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", startYear=" + startYear +
                ", graduationYear=" + graduationYear +
                ", studentType='" + studentType + '\'' +
                ", course='" + course + '\'' +
                ", willDoPostGrad='" + willDoPostGrad + '\'' +
                ", verifiedAt='" + verifiedAt + '\'' +
                ", institution=" + institution +
                ", campus=" + campus +
                ", areaOfStudy='" + areaOfStudy + '\'' +
                ", secondAreaOfStudy='" + secondAreaOfStudy + '\'' +
                ", avatar=" + avatar +
                '}';
    }
}
