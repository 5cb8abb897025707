/*
 * The two author genders a conversation can hold.
 */
package com.valratro.aqa.domain;

public enum Gender {
  MALE,
  FEMALE
}
