/*
 * OrmLite-mapped user record stored in the "user" table, keyed by the id column, with every column
 * name taken from the nested Fields constants. Besides plain accessors, it keeps a count of free
 * questions that can only be decremented down to zero, and classifies the user through UserType.
 * Instances can be compared in full with equals or by personal details alone with equalsBasicData.
 */
package com.valratro.aqa.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = User.TABLE)
public class User {

    public static final String TABLE = "user";

    @DatabaseField(columnName = Fields.USER_KEY, canBeNull = true)
    private String userKey;

    @DatabaseField(columnName = Fields.NAME, canBeNull = true)
    private String name = null;

    @DatabaseField(columnName = Fields.SURNAME, canBeNull = true)
    private String surname = null;

    @DatabaseField(columnName = Fields.GENDER, canBeNull = true)
    private Gender gender = null;

    @DatabaseField(columnName = Fields.BIRTH_DATE, canBeNull = true)
    private Date birthDate = null;

    /**
     * Primary key of the table (id = true) and declared not null, so it must be set before the row
     * is written.
     */
    @DatabaseField(columnName = Fields.ID, canBeNull = false, id = true)
    private String id;

    /**
     * Declared not null in the table, yet neither constructor sets it, so callers must assign a
     * type before persisting.
     */
    @DatabaseField(columnName = Fields.USER_TYPE, canBeNull = false)
    private UserType userType;

    /**
     * A primitive int, so it starts at 0 for both constructors until set or loaded.
     */
    @DatabaseField(columnName = Fields.FREE_QUESTIONS, canBeNull = false)
    private int freeQuestionsLeft;

    /**
     * Column names shared by the field annotations above, so a rename here changes the mapped
     * column everywhere it is used.
     */
    public interface Fields {
        String USER_KEY = "user_key";
        String NAME = "name";
        String SURNAME = "surname";
        String GENDER = "gender";
        String BIRTH_DATE = "birth_date";
        String ID = "id";
        String USER_TYPE = "user_type";
        String FREE_QUESTIONS = "free_questions";
    }

    /**
     * OrmLite needs a no-argument constructor to create instances when reading rows; all fields
     * start at their declared defaults.
     */
    public User(){

    }

    /**
     * Fills only the id and personal details; userKey and userType stay null and freeQuestionsLeft
     * stays 0.
     */
    public User(String id, String name, String surname, Gender gender, Date birthDate) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.gender = gender;
        this.birthDate = birthDate;
    }

    /**
     * Never goes below zero: a count of 1 becomes 0, and a later call leaves it at 0; a negative
     * value set through the setter is also left unchanged.
     */
    public void decreaseFreeQuestions() {
        if (freeQuestionsLeft > 0) {
            freeQuestionsLeft--;
        }
    }

    /**
     * True only for UserType.USER; a LURKER or a null type both give false.
     */
    public boolean isValidUser() {
        return userType == UserType.USER;
    }

    public String getUserKey(){
        return userKey;
    }

    public void setUserKey(String userKey){
        this.userKey = userKey;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFreeQuestionsLeft() {
        return freeQuestionsLeft;
    }

    public void setFreeQuestionsLeft(int freeQuestionsLeft) {
        this.freeQuestionsLeft = freeQuestionsLeft;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "User{" +
                "userKey=" + userKey +
                ", name='" + name + '\'' +
                ", surname=" + surname +
                ", gender=" + gender +
                ", birthDate=" + birthDate +
                ", id='" + id + '\'' +
                ", userType=" + userType +
                ", freeQuestionsLeft=" + freeQuestionsLeft +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof User) {
            User that = (User) o;

            // Each reference field is compared null-safely (two nulls match), then the int count,
            // then the personal details; the id is not compared, so two records with different ids
            // but identical data are equal.
            return !(userKey == null && that.userKey != null || userKey != null && !userKey.equals(that.userKey)) && !(userType == null && that.userType != null || userType != null && !userType.equals(that.userType)) && freeQuestionsLeft == that.freeQuestionsLeft && equalsBasicData(that);
        }

        return false;
    }

    /**
     * Null-safe comparison of name, surname, birth date and gender only, ignoring id, userKey,
     * userType and the free-question count; for example, two users both with a null surname and
     * the same name, date and gender match.
     */
    public boolean equalsBasicData(User that) {
        if (this == that) {
            return true;
        }
        return  !((name == null && that.name != null || name != null && !name.equals(that.name)) ||
                (surname == null && that.surname != null || surname != null && !surname.equals(that.surname)) ||
                (birthDate == null && that.birthDate != null || birthDate != null && !birthDate
                .equals(that.birthDate)) ||
                (gender == null && that.gender != null || gender != null && !gender.equals(that.gender)));
    }
}
