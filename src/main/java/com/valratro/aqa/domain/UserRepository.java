package com.valratro.aqa.domain;

/**
 * Defines interface for accessing current user in local storage
 */
public interface UserRepository {

    void persist(User user);

    /**
     * Takes no argument, so it removes the stored current user rather than a chosen one.
     */
    void delete();

    User load(String userId);
}
