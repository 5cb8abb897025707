/*
 * Three question product kinds: free, dedicated and random.
 */
package com.valratro.aqa.domain.contracts;

public enum ProductType {
    FREE_QUESTION,
    DEDICATED_QUESTION,
    RANDOM_QUESTION
}
