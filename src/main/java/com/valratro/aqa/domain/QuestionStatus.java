/*
 * The four states a question can be in, from created to answered or rejected.
 */
package com.valratro.aqa.domain;

public enum QuestionStatus {
  CREATED,
  ASSIGNED,
  ANSWERED,
  REJECTED
}
