/*
 * Declares an empty public class that holds no state and defines no behaviour.
 */
package com.valratro.aqa.domain;

public class Translator {

}
