/*
 * Pairs a payment response code with a message. The REMOTE_ codes run from 0 to 8, and the
 * INTERNAL_ codes are negative, counting down from INTERNAL_ERROR_BASE, so the two groups never
 * overlap. Only REMOTE_OK counts as success; every other code, internal ones included, is a
 * failure.
 */
package com.valratro.aqa.domain;

public class PaymentServiceResult {
  public interface Code {
    int REMOTE_OK = 0;
    int REMOTE_USER_CANCELED = 1;
    int REMOTE_BILLING_UNAVAILABLE = 3;
    int REMOTE_ITEM_UNAVAILABLE = 4;
    int REMOTE_DEVELOPER_ERROR = 5;
    int REMOTE_ERROR = 6;
    int REMOTE_ITEM_ALREADY_OWNED = 7;
    int REMOTE_ITEM_NOT_OWNED = 8;
    int INTERNAL_ERROR_BASE = -1000;
    /**
     * Internal codes count down from the base: INTERNAL_REMOTE_EXCEPTION is -1001 and
     * INTERNAL_UNKNOWN_ERROR is -1008.
     */
    int INTERNAL_REMOTE_EXCEPTION = INTERNAL_ERROR_BASE - 1;
    int INTERNAL_BAD_RESPONSE = INTERNAL_ERROR_BASE - 2;
    int INTERNAL_VERIFICATION_FAILED = INTERNAL_ERROR_BASE - 3;
    int INTERNAL_SEND_INTENT_FAILED = INTERNAL_ERROR_BASE - 4;
    int INTERNAL_USER_CANCELLED = INTERNAL_ERROR_BASE - 5;
    int INTERNAL_UNKNOWN_PURCHASE_RESPONSE = INTERNAL_ERROR_BASE - 6;
    int INTERNAL_MISSING_TOKEN = INTERNAL_ERROR_BASE - 7;
    int INTERNAL_UNKNOWN_ERROR = INTERNAL_ERROR_BASE - 8;
  }

  int response;
  String message;

  public PaymentServiceResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public int getResponse() {
    return response;
  }

  public String getMessage() {
    return message;
  }

  /**
   * True only for code 0, so a cancellation (1 or -1005) also reports failure.
   */
  public boolean isSuccess() {
    return response == Code.REMOTE_OK;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  @Override
  public String toString() {
    return "PaymentServiceResult{" +
        "response=" + response +
        ", message='" + message + '\'' +
        '}';
  }
}
