/*
 * Unchecked exception that carries a public, mutable paymentCreated flag.
 */
package com.valratro.utils.network.exceptions;

public class ExpertNotFoundException extends RuntimeException {

	public boolean paymentCreated;

}
