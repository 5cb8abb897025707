/*
 * Maps one question from a response into typed fields. Its nested payment, expert, answer and
 * attachment objects are read into their own classes, and its status, type, gender and product
 * values are read into domain enums. It is reached through QuestionDataWrapper, which holds it
 * under the question key, and keys not declared here are skipped.
 */
package com.valratro.aqa.domain.contracts.helpers.story;

import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.domain.QuestionStatus;
import com.valratro.aqa.domain.QuestionType;
import com.valratro.aqa.domain.contracts.ProductType;
import com.valratro.aqa.domain.contracts.helpers.expert.ExpertData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionResponseData {

    @JsonProperty("questionId")
    private String questionId;

    /**
     * Bound to the JSON key status and exposed through getQuestionStatus.
     */
    @JsonProperty("status")
    private QuestionStatus questionStatus;

    @JsonProperty("type")
    private QuestionType questionType;

    /**
     * Package-private but still bound through its annotation. It is null, not an empty list, when
     * the key is absent.
     */
    @JsonProperty("tags")
    List<String> tags;

    @JsonProperty("content")
    private String content;

    @JsonProperty("payment")
    private PaymentData paymentData;

    /**
     * Uses the same ExpertData class as story responses, so a change to that class affects both.
     */
    @JsonProperty("expert")
    private ExpertData expert;

    @JsonProperty("answer")
    private AnswerData answerData;

    /**
     * Left null when the key is absent.
     */
    @JsonProperty("dateCreated")
    private Date dateCreated;

    public AttachmentData getAttachmentData() {
        return attachmentData;
    }

    public void setAttachmentData(AttachmentData attachmentData) {
        this.attachmentData = attachmentData;
    }

    /**
     * Declared below its accessors. Jackson binds the attachment key here whatever the field
     * order.
     */
    @JsonProperty("attachment")
    private AttachmentData attachmentData;

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public Gender getUserGender() {
        return userGender;
    }

    public void setUserGender(Gender userGender) {
        this.userGender = userGender;
    }

    /**
     * Null when the key is absent, unlike userAge.
     */
    @JsonProperty("userGender")
    private Gender userGender;

    /**
     * A primitive, so a missing userAge reads as 0 and cannot be told apart from an explicit 0.
     */
    @JsonProperty("userAge")
    private int userAge;

    /**
     * Null when the key is absent.
     */
    @JsonProperty("productType")
    private ProductType productType;

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(QuestionType questionType) {
        this.questionType = questionType;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public PaymentData getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(PaymentData paymentData) {
        this.paymentData = paymentData;
    }

    public ExpertData getExpert() {
        return expert;
    }

    public void setExpert(ExpertData expert) {
        this.expert = expert;
    }

    public AnswerData getAnswerData() {
        return answerData;
    }

    public void setAnswerData(AnswerData answerData) {
        this.answerData = answerData;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }


    public QuestionStatus getQuestionStatus() {
        return questionStatus;
    }

    public void setQuestionStatus(QuestionStatus questionStatus) {
        this.questionStatus = questionStatus;
    }

}
