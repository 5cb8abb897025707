/*
 * Saves conversations and lists the conversations of one story.
 */
package com.valratro.aqa.domain;

import java.util.List;

public interface ConversationRepository {
  void createOrUpdate(Conversation c);
  List<Conversation> loadConversations(String storyId);
}
