/*
 * Maps one question and its optional answer to a row of the conversations table through ORMLite
 * annotations. Each row refers to its story by story_id and may refer to an expert, whose fields
 * ORMLite loads when the row is read. Author gender and age live only on the object and are not
 * stored.
 */
package com.valratro.aqa.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "conversations")
public class Conversation {

  public static final String TABLE = "conversations";

  /**
   * Column names; DatabaseHelper also uses them to filter conversations by story and to sort them
   * by creation date.
   */
  public interface Fields {
    String QUESTION_ID = "question_id";
    String STORY_ID = "story_id";
    String TYPE = "type";
    String PRODUCT_TYPE = "product_type";
    String DATE_CREATED = "date_created";
    String EXPERT_ID = "expert_id";
    String QUESTION = "question";
    String ANSWER = "answer";
    String DATE_ANSWERED = "date_answered";
    String ATTACHMENT_ID = "attachment_id";
    String LOCAL_ATTACHMENT_URI = "local_attachment_uri";
  }

  /**
   * The question id is the primary key, so saving a conversation with an existing id replaces that
   * row.
   */
  @DatabaseField(columnName = Fields.QUESTION_ID, canBeNull = false, id = true)
  private String questionId;

  /**
   * Only the story's id is stored in this column, so a conversation read back holds a Story with
   * just its id filled in.
   */
  @DatabaseField(columnName = Fields.STORY_ID, canBeNull = false, foreign = true)
  private Story story;

  @DatabaseField(columnName = Fields.TYPE, canBeNull = false)
  private String type;

  @DatabaseField(columnName = Fields.PRODUCT_TYPE, canBeNull = false)
  private String product_type;

  @DatabaseField(columnName = Fields.DATE_CREATED, canBeNull = false)
  private Date dateCreated;

  /**
   * foreignAutoRefresh makes ORMLite query the expert row when a conversation is read, so the
   * expert's name and other fields are filled in.
   */
  @DatabaseField(columnName = Fields.EXPERT_ID, foreign = true, foreignAutoRefresh = true, canBeNull = true)
  private Expert expert;

  @DatabaseField(columnName = Fields.QUESTION, canBeNull = false)
  private String question;

  @DatabaseField(columnName = Fields.ANSWER, canBeNull = true)
  private String answer;

  @DatabaseField(columnName = Fields.DATE_ANSWERED, canBeNull = true)
  private Date dateAnswered;

  @DatabaseField(columnName = Fields.ATTACHMENT_ID, canBeNull = true)
  private String attachmentId;

  private Gender authorGender;
  private int authorAge;

  /**
   * DatabaseHelper.createOrUpdate keeps the stored value when the incoming copy holds null here.
   */
  @DatabaseField(columnName = Fields.LOCAL_ATTACHMENT_URI, canBeNull = true)
  private String localAttachmentUri;


  public Date getDateAnswered() {
    return dateAnswered;
  }

  public void setDateAnswered(Date dateAnswered) {
    this.dateAnswered = dateAnswered;
  }

  public Date getDateCreated() {
    return dateCreated;
  }

  public void setDateCreated(Date dateCreated) {
    this.dateCreated = dateCreated;
  }

  public String getType() {
    return type;
  }

  public String getProductType() {
    return product_type;
  }

  public Expert getExpert() {
    return expert;
  }

  public void setExpert(Expert expert) {
    this.expert = expert;
  }

  public String getQuestion() {
    return question;
  }

  public void setQuestion(String question) {
    this.question = question;
  }

  public String getAnswer() {
    return answer;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }

  public String getAttachmentId() {
    return attachmentId;
  }

  public void setAttachmentId(String attachmentId) {
    this.attachmentId = attachmentId;
  }

  public Story getStory() {
    return story;
  }

  public void setStory(Story story) {
    this.story = story;
  }

  public String getQuestionId() {
    return questionId;
  }

  public void setQuestionId(String questionId) {
    this.questionId = questionId;
  }

  public String getLocalAttachmentUri() {
    return localAttachmentUri;
  }

  public void setLocalAttachmentUri(String localAttachmentUri) {
    this.localAttachmentUri = localAttachmentUri;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setProductType(String product_type) {
    this.product_type = product_type;
  }

  public int getAuthorAge() {
    return authorAge;
  }

  public void setAuthorAge(int authorAge) {
    this.authorAge = authorAge;
  }

  public Gender getAuthorGender() {
    return authorGender;
  }

  public void setAuthorGender(Gender authorGender) {
    this.authorGender = authorGender;
  }
}
