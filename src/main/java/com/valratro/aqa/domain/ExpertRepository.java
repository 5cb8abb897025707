/*
 * Saves an expert, inserting it or replacing the row with the same id.
 */
package com.valratro.aqa.domain;

public interface ExpertRepository {
  void createOrUpdate(Expert expert);
}
