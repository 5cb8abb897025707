/*
 * Binds all four repository interfaces to DatabaseHelper, so injecting any of them yields that
 * helper.
 */
package com.valratro.aqa.db;

import com.valratro.aqa.domain.ConversationRepository;
import com.valratro.aqa.domain.ExpertRepository;
import com.valratro.aqa.domain.StoryRepository;
import com.valratro.aqa.domain.UserRepository;
import com.google.inject.AbstractModule;

public class DbModule extends AbstractModule {
  @Override
  protected void configure() {
    // Because DatabaseHelper is context-scoped, these bindings share one instance per context.
    bind(UserRepository.class).to(DatabaseHelper.class);
    bind(ExpertRepository.class).to(DatabaseHelper.class);
    bind(ConversationRepository.class).to(DatabaseHelper.class);
    bind(StoryRepository.class).to(DatabaseHelper.class);
  }
}
