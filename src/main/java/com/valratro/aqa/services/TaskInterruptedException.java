/*
 * Member-less checked exception type that extends Throwable directly rather than Exception.
 */
package com.valratro.aqa.services;

public class TaskInterruptedException extends Throwable {
}
