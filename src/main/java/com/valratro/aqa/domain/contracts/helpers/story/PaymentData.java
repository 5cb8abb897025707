package com.valratro.aqa.domain.contracts.helpers.story;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The store purchase paying for a question: provider, signature, Base64 receipt and display price.
 * Null fields are left out when written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PaymentData {

    /**
     * Private fields with no getters: Jackson writes them through their annotations, so renaming a
     * field keeps its JSON key.
     */
    @JsonProperty("provider")
    private String provider;

    @JsonProperty("signature")
    private String signature;

    @JsonProperty("receipt")
    private String receipt;

    @JsonProperty("price")
    private String price;

    /**
     * Jackson needs this no-argument constructor to read a payment back from a question.
     */
    public PaymentData() {
    }

    /**
     * The values are stored as given, unchecked; encodedReceipt is written under "receipt".
     */
    public PaymentData(String provider, String signature, String encodedReceipt, String price) {
        this.provider = provider;
        this.signature = signature;
        this.receipt = encodedReceipt;
        this.price = price;
    }
}
