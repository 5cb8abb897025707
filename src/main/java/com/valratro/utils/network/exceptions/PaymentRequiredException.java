/*
 * Unchecked exception with no state, only an implicit no-argument constructor.
 */
package com.valratro.utils.network.exceptions;

public class PaymentRequiredException extends RuntimeException {
	
}
