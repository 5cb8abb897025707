/*
 * Maps one story to a row of the stories table, holding its expert and the conversation with the
 * latest activity. The conversation list is not a column: DatabaseHelper fills it with a separate
 * query when loading, and saves each element on its own. The sorting date, which orders stories
 * newest first, only moves forward as conversations are added.
 */
package com.valratro.aqa.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "stories")
public class Story {

  public static final String TABLE = "stories";

  public interface Fields {
    String STORY_ID = "story_id";
    String EXPERT_ID = "expert_id";
    String DATE_CREATED = "date_created";
    String LAST_ACTIVE_CONVERSATION = "last_active_conversation_id";
    String SORTING_DATE = "sorting_date";
  }

  @DatabaseField(columnName = Fields.STORY_ID, canBeNull = false, id = true)
  private String storyId;

  @DatabaseField(columnName = Fields.DATE_CREATED, canBeNull = false)
  private Date dateCreated;

  @DatabaseField(columnName = Fields.SORTING_DATE, canBeNull = false)
  private Date sortingDate;

  @DatabaseField(columnName = Fields.EXPERT_ID, foreign = true, foreignAutoRefresh = true, canBeNull = true)
  private Expert expert;

  /**
   * The column is created NOT NULL, so saving a story with no last active conversation fails in
   * the database.
   */
  @DatabaseField(columnName = Fields.LAST_ACTIVE_CONVERSATION, foreign = true, foreignAutoRefresh = true, canBeNull = false)
  private Conversation lastActiveConversation;

  /**
   * Not a database column; the list starts empty and DatabaseHelper replaces it with the stored
   * conversations.
   */
  private List<Conversation> conversations = new ArrayList<Conversation>();

  public String getStoryId() {
    return storyId;
  }

  public void setStoryId(String storyId) {
    this.storyId = storyId;
  }

  public Date getDateCreated() {
    return dateCreated;
  }

  public void setDateCreated(Date dateCreated) {
    this.dateCreated = dateCreated;
  }

  public Expert getExpert() {
    return expert;
  }

  public void setExpert(Expert expert) {
    this.expert = expert;
  }

  public List<Conversation> getConversations() {
    return conversations;
  }

  public void setConversations(List<Conversation> conversations) {
    this.conversations = conversations;
  }

  public Date getSortingDate() {
    return sortingDate;
  }

  public void setLastActivity(Conversation c) {
    if (c == null) {
      return;
    }
    // The activity time is the answer date when present, otherwise the creation date.
    Date lastActivityDate = c.getDateAnswered() == null ? c.getDateCreated() : c.getDateAnswered();
    // Only a later time moves the date. With sortingDate at 10:00, a conversation answered at
    // 11:00 becomes the last active one, while one created at 9:00, or at exactly 10:00, leaves
    // both fields unchanged.
    if (sortingDate == null || sortingDate.before(lastActivityDate)) {
      sortingDate = lastActivityDate;
      lastActiveConversation = c;
    }
  }

  /**
   * Appends the conversation and updates the last activity; adding the same conversation twice
   * lists it twice.
   */
  public void addConversation(Conversation c) {
    conversations.add(c);
    setLastActivity(c);
  }

  public Conversation getLastActiveConversation() {
    return lastActiveConversation;
  }

  /**
   * Sets the conversation without changing the sorting date.
   */
  public void setLastActiveConversation(Conversation lastActiveConversation) {
    this.lastActiveConversation = lastActiveConversation;
  }
}
