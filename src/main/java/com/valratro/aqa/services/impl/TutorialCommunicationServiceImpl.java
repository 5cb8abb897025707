package com.valratro.aqa.services.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.domain.contracts.GetExpertsResponse;
import com.valratro.aqa.domain.contracts.GetPublicStreamResponse;
import com.valratro.aqa.domain.contracts.GetStoriesResponse;
import com.valratro.aqa.domain.contracts.GetStoryResponse;
import com.valratro.aqa.domain.contracts.helpers.expert.ExpertData;
import com.valratro.aqa.domain.contracts.helpers.expert.ExpertsPage;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionDataWrapper;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionsPage;
import com.valratro.aqa.domain.contracts.helpers.story.StoriesPage;
import com.valratro.aqa.domain.contracts.helpers.story.StoryResponseData;
import com.valratro.aqa.domain.contracts.helpers.story.StoryResponseDataWrapper;
import com.valratro.aqa.services.TaskInterruptedException;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import roboguice.util.Ln;

/**
 * Fake communication service.
 * When used, no actual communication occurs, instead, tutorial specific assets are loaded and parsed
 * <p/>
 */
public class TutorialCommunicationServiceImpl extends CommunicationServiceImpl {


    /**
     * Used only to open the tutorial assets.
     */
    @Inject
    Context context;

    /**
     * Get stories. Does not support user id or pagination. Returns stories present in tutorial
     * Please note that this does not support pagination
     *
     * @param stories     - list for stories
     * @param userId      special for backend, we do not need it
     * @param maxStories  not used
     * @param startNumber not used
     * @return total number of stories that can be fetched
     */
    @Override
    public int getStories(List<Story> stories, String userId, int maxStories, int startNumber, AsyncTask task) {
        // Stories are written to the database only after the whole asset is parsed without
        // interruption.
        int storiesTotal;
        try {
            checkTaskState(task);
            // getAsset returns an empty string on read failure, so the failure shows up when
            // parsing below.
            String json = getAsset("tutorial/stories_response.txt");
            checkTaskState(task);

            GetStoriesResponse storiesResponse = mapper.readValue(json, GetStoriesResponse.class);
            StoriesPage storiesPage = storiesResponse.getPage();
            storiesTotal = storiesPage.getStoriesTotal();
            List<StoryResponseDataWrapper> storiesData = storiesPage.getStories();
            for (StoryResponseDataWrapper storyResponseDataWrapper : storiesData) {
                checkTaskState(task);
                StoryResponseData storyResponseData = storyResponseDataWrapper.getStoryResponseData();
                Story story = new Story();
                story.setStoryId(storyResponseData.getStoryId());
                ExpertData expertData = storyResponseData.getExpert();
                if (expertData != null) {
                    Expert expert = transformExpertData(expertData);
                    story.setExpert(expert);
                }
                List<Conversation> conversations = new ArrayList<Conversation>();
                for (QuestionDataWrapper questionDataWrapper : storyResponseData.getQuestions()) {
                    checkTaskState(task);
                    Conversation conversation = transformQuestionResponseData(questionDataWrapper.getQuestionResponseData(), story);
                    story.addConversation(conversation);
                }
                story.setDateCreated(storyResponseData.getDateCreated());
                stories.add(story);
            }
        } catch (IOException e) {
            Ln.e(e);
            throw new RuntimeException(e);
        } catch (TaskInterruptedException e) {
            Ln.d("Get stories task interrupted");
            // Clears the whole list, including any entries the caller put in before the call.
            stories.clear();
            return 0;
        }
        // save all stories into DB
        for (Story s : stories) {
            dbHelper.createOrUpdate(s);
        }
        return storiesTotal;
    }

    /**
     * Get Story response. Returns story present in tutorial
     *
     * @param userId special for backend, we do not need it
     * @param storyId queried stories. Not used
     * @return the tutorial story, or null if the task was interrupted
     */
    @Override
    public Story getStory(String userId, String storyId, AsyncTask task) {
        // Every call returns a new Story built from the same asset, whatever storyId is passed.
        Story story;
        try {
            checkTaskState(task);
            String json = getAsset("tutorial/story_response.txt");
            checkTaskState(task);
            Ln.v("User JSON: " + json);
            GetStoryResponse storyResponse = mapper.readValue(json, GetStoryResponse.class);

            StoryResponseData storyResponseData = storyResponse.getStory();
            story = new Story();
            story.setStoryId(storyResponseData.getStoryId());
            ExpertData expertData = storyResponseData.getExpert();
            if (expertData != null) {
                Expert expert = transformExpertData(expertData);
                story.setExpert(expert);
            }
            for (QuestionDataWrapper questionDataWrapper : storyResponseData.getQuestions()) {
                checkTaskState(task);
                Conversation conversation = transformQuestionResponseData(questionDataWrapper.getQuestionResponseData(), story);
                story.addConversation(conversation);
            }
            story.setDateCreated(storyResponseData.getDateCreated());
        } catch (IOException e) {
            Ln.e(e);
            throw new RuntimeException(e);
        } catch (TaskInterruptedException e) {
            Ln.d("Get stories task interrupted");
            return null;
        }
        // Not reached on interruption, so nothing is stored when null is returned.
        dbHelper.createOrUpdate(story);
        return story;
    }

    /**
     * Get Public stream response. Returns some canned response
     * Please note that this does not support pagination
     *
     * @param conversations collection where conversations will be added
     * @param maxQuestions not used
     * @param startNumber  not used
     * @return total number of questions in public stream
     */
    @Override
    public int getPublicStream(List<Conversation> conversations, int maxQuestions, int startNumber, AsyncTask task) {
        // The limits are only logged. All questions in the asset are added.
        Ln.d("getPublicStream([conversations, max: %d, offset: %d]) - start", maxQuestions, startNumber);
        int questionTotal;
        try {
            checkTaskState(task);
            String json = getAsset("tutorial/public_stream_response.txt");
            checkTaskState(task);
            Ln.v("User JSON: " + json);
            GetPublicStreamResponse publicStreamResponse = mapper.readValue(json, GetPublicStreamResponse.class);

            QuestionsPage questionsPage = publicStreamResponse.getQuestionsPage();
            for (QuestionDataWrapper questionDataWrapper : questionsPage.getQuestions()) {
                checkTaskState(task);
                // Public stream conversations are not attached to any story.
                Conversation conversation = transformQuestionResponseData(questionDataWrapper.getQuestionResponseData(), null);
                conversations.add(conversation);
            }
            // Taken from the asset, not counted, so it can differ from the number added.
            questionTotal = questionsPage.getQuestionsTotal();
        } catch (IOException e) {
            Ln.e(e);
            throw new RuntimeException(e);
        } catch (TaskInterruptedException e) {
            Ln.d("get public stream task interrupted");
            conversations.clear();
            return 0;
        }
        Ln.d("getPublicStream() - stop");
        return questionTotal;
    }

    /**
     * Get Experts response.
     * This does not support pagination. Canned response is returned.
     *
     * @param experts collection where experts will be added
     * @param maxExperts not used
     * @param startNumber not used
     * @return total number of experts
     */
    @Override
    public int getExperts(List<Expert> experts, int maxExperts, int startNumber, boolean onlyOnline,
                          AsyncTask task) {
        int expertsTotal;
        try {
            checkTaskState(task);
            String json = getAsset("tutorial/experts_response.txt");
            checkTaskState(task);
            Ln.v("experts JSON: " + json);
            GetExpertsResponse expertsResponse = mapper.readValue(json, GetExpertsResponse.class);

            ExpertsPage expertsPage = expertsResponse.getExpertPage();
            List<ExpertData> expertsData = expertsPage.getExperts();
            for (ExpertData expertData : expertsData) {
                checkTaskState(task);
                // With onlyOnline false, every expert is added regardless of online state.
                if (!onlyOnline || expertData.isOnline()) {
                    experts.add(transformExpertData(expertData));
                }
            }
            // With onlyOnline the total is the list size, which counts entries already in the
            // list. Two entries beforehand plus three online experts give 5.
            expertsTotal = onlyOnline ? experts.size() : expertsPage.getExpertsTotal();
        } catch (IOException e) {
            Ln.e(e);
            throw new RuntimeException(e);
        } catch (TaskInterruptedException e) {
            Ln.d("Get stories task interrupted");
            experts.clear();
            return 0;
        }
        return expertsTotal;
    }

    @Override
    public int getAverageResponseTime() {
        // Fixed value; no data is read.
        return 999;
    }

    /**
     * Never throws on read failure. The error is logged and an empty string is returned.
     */
    private String getAsset(String file) {
        String ret = "";
        InputStream is = null;
        try {
            Ln.d("asset: " + file);
            is = context.getAssets().open(file);
            StringWriter sw = new StringWriter();
            IOUtils.copy(is, sw);
            ret = sw.toString();
        } catch (IOException ioe) {
            Ln.e(ioe, "getAsset(%s) failed", file);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // NOP
                }
            }
        }
        return ret;
    }
}
