-- Runs after the tables are created (DatabaseHelper.onCreate); only what the tables lack.
-- Conversations are looked up by story (DatabaseHelper.loadConversations).
CREATE INDEX IF NOT EXISTS conversations_story_id_idx ON conversations (story_id);
-- Stories are listed newest sorting date first (DatabaseHelper.load).
CREATE INDEX IF NOT EXISTS stories_sorting_date_idx ON stories (sorting_date);
