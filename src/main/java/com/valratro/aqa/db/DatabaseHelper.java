/*
 * Stores users, experts, stories and conversations in a local SQLite database through ORMLite, and
 * implements all four repository interfaces. When the database is first created, it builds the
 * tables from the entity annotations and then runs the statements read from a SQL script inside
 * one transaction. Saving a story also saves its expert and its conversations, and each saved
 * conversation also saves its own expert. Loading a story, or a page of stories, attaches each
 * story's conversations, oldest first, with one extra query per story.
 */
package com.valratro.aqa.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.ConversationRepository;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.ExpertRepository;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.domain.StoryRepository;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserRepository;
import com.google.inject.Inject;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

/**
 * RoboGuice keeps one instance per Context, so every repository bound in DbModule gets this same
 * helper within that context.
 */
@ContextSingleton
public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements UserRepository, StoryRepository, ExpertRepository, ConversationRepository {
  private static final String DATABASE_NAME = "aqa.db";
  private static final int DATABASE_VERSION = 1;

  private static final String CREATE_TABLE_SCRIPT = "create_db.sql";
  /**
   * Kept so that onCreate can read the SQL script.
   */
  private Context context;

  @Inject
  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
    Ln.d("DatabaseHelper([context]) - constructed");
  }

  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    Ln.d("onCreate() - start");
    // A failure here is only logged, so the script below still runs against whatever tables exist.
    try {
      TableUtils.createTable(connectionSource, User.class);
      TableUtils.createTable(connectionSource, Expert.class);
      TableUtils.createTable(connectionSource, Conversation.class);
      TableUtils.createTable(connectionSource, Story.class);
    } catch (SQLException e) {
      Ln.e("Could not create database: ", e);
    }

    // An empty statement list skips the transaction entirely.
    final List<String> statements = SqlFileParser.getStatements(context, CREATE_TABLE_SCRIPT);
    if (!statements.isEmpty()) {
      executeStatements(database, statements);
    }
    Ln.d("onCreate() - stop");
  }

  /**
   * Runs all statements in one transaction. The first failing statement is logged and rethrown,
   * which skips setTransactionSuccessful, so endTransaction rolls back every earlier statement.
   */
  private void executeStatements(SQLiteDatabase db, List<String> sqlStatements) {
    db.beginTransaction();
    try {
      for (final String stmt : sqlStatements) {
        try {
          db.execSQL(stmt);
        } catch (Exception e) {
          Ln.e(e, stmt);
          throw new RuntimeException(e);

        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    Ln.d("onUpgrade(db, connectionSource, oldVersion: %d, newVersion: %d) - start", oldVersion, newVersion);

    db.beginTransaction();
    try {
      switch (oldVersion) {

      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    Ln.d("onUpgrade() - stop");
  }

  @Override
  public User load(String id) {
    Ln.d("load(id: %s) - start", id);
    // queryForId returns null when no row has this id, and the caller receives that null.
    RuntimeExceptionDao<User, String> dao = getRuntimeExceptionDao(User.class);
    final User user = dao.queryForId(id);
    Ln.d("load() - stop: " + user);
    return user;
  }

  @Override
  public void persist(User user) {
    Ln.d("persist([%s]) - start", "" + user);
    // A null user is ignored; otherwise createOrUpdate inserts the row or replaces the row with
    // the same id.
    if (user != null) {
      Ln.d("User saved");
      getRuntimeExceptionDao(User.class).createOrUpdate(user);
    }
    Ln.d("persist() - stop");
  }

  @Override
  public void delete() {
    Ln.d("delete() - start");
    try {
      RuntimeExceptionDao<User, String> dao = getRuntimeExceptionDao(User.class);
      // A delete builder with no where clause removes every row in the user table; a SQLException
      // is rethrown unchecked.
      dao.deleteBuilder().delete();
    } catch (SQLException e) {
      Ln.e(e);
      throw new RuntimeException(e);
    }
    Ln.d("delete() - stop");
  }

  @Override
  public void createOrUpdate(Conversation conversation) {
    Expert expert = conversation.getExpert();
    // The expert row is written first, so the expert_id stored with the conversation refers to a
    // saved expert.
    if (expert != null) {
      createOrUpdate(expert);
    }

    RuntimeExceptionDao<Conversation, String> dao = getRuntimeExceptionDao(Conversation.class);
    // The local attachment URI exists only on this device, so an update from a copy without it
    // carries it over from the stored row instead of overwriting it with null.
    Conversation localCopy = dao.queryForId(conversation.getQuestionId());
    if (localCopy != null && conversation.getLocalAttachmentUri() == null) {
      conversation.setLocalAttachmentUri(localCopy.getLocalAttachmentUri());
    }
    dao.createOrUpdate(conversation);

  }

  @Override
  public List<Conversation> loadConversations(String storyId) {
    try {
      // Filters on the story_id column and sorts by date_created ascending, so the oldest
      // conversation comes first; any failure is rethrown unchecked.
      return getRuntimeExceptionDao(Conversation.class).queryBuilder().orderBy(Conversation.Fields.DATE_CREATED, true)
                                                       .where().eq(Conversation.Fields.STORY_ID, storyId).query();
    } catch (Exception e) {
      Ln.e(e, "Loading conversations from DB failed");
      throw new RuntimeException(e);
    }
  }

  @Override
  public void createOrUpdate(Expert expert) {
    getRuntimeExceptionDao(Expert.class).createOrUpdate(expert);
  }

  @Override
  public void createOrUpdate(Story story) {
    Expert expert = story.getExpert();
    if (expert != null) {
      createOrUpdate(expert);
    }

    getRuntimeExceptionDao(Story.class).createOrUpdate(story);
    // Each conversation goes through createOrUpdate(Conversation), which also saves its expert and
    // keeps its stored local attachment URI.
    List<Conversation> conversations = story.getConversations();
    for (Conversation conversation : conversations) {
      createOrUpdate(conversation);
    }
  }

  @Override
  public int load(List<Story> stories, int max, int offset) {
    try {
      // Every story is read, newest sorting date first, and paging happens in memory, so the cost
      // grows with the whole table.
      List<Story> storiesList = getRuntimeExceptionDao(Story.class).queryBuilder()
                                                                   .orderBy(Story.Fields.SORTING_DATE, false)
                                                                   .query();
      int total = storiesList.size();
      for (int i = 0; i < total; i++) {
        // Keeps indices from offset up to offset + max, end excluded. With 5 stories, offset 2 and
        // max 2, indices 2 and 3 are added and 5 is returned as the total.
        if (i < offset || i >= offset + max) {
          continue;
        }
        Story story = storiesList.get(i);
        // Each kept story gets its conversations from a separate query.
        story.setConversations(loadConversations(story.getStoryId()));
        stories.add(story);
      }
      return total;
    } catch (Exception e) {
      Ln.e(e, "Loading stories from DB failed");
      throw new RuntimeException(e);
    }
  }

  @Override
  public Story loadStory(String storyId) {
    RuntimeExceptionDao<Story, String> dao = getRuntimeExceptionDao(Story.class);
    // Matches on the id column and uses the first match; null is returned when there is none.
    List<Story> stories = dao.queryForEq(Story.Fields.STORY_ID, storyId);
    Story result = null;
    if (stories != null && stories.size() > 0) {
      result = stories.get(0);
      result.setConversations(loadConversations(result.getStoryId()));
    }
    return result;
  }



}
