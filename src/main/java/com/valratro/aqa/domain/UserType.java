/*
 * Two user categories; User.isValidUser accepts only USER.
 */
package com.valratro.aqa.domain;

public enum UserType {
    LURKER,
    USER
}
