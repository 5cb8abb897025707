package com.valratro.aqa.services;

/**
 * Unchecked: the server does not know the user a request was made for.
 */
public class UserNotFoundException extends RuntimeException {
}
