/*
 * The two kinds of question: random or private.
 */
package com.valratro.aqa.domain;

public enum QuestionType {
  RANDOM, PRIVATE;
}
