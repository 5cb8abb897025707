/*
 * Contract for the app's server calls: registering lurkers and users, reading and updating a user,
 * and fetching server-side numbers such as average response time and minimum supported version. It
 * also pages stories, experts and the public stream, fetches single stories and expert data, sends
 * questions with a file path, downloads files and images, and registers or unregisters a push
 * registration ID. The paging methods take a max and an offset plus the running AsyncTask, and
 * return an int.
 */
package com.valratro.aqa.services;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionRequestData;
import com.valratro.utils.network.exceptions.ExpertNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface CommunicationService {

    public User registerLurker(String userId);

    public User registerUser(User newUser);

    public User getUser(String userId);

    public User updateUser(User user);

    public int getAverageResponseTime();

    public int getMinSupportedVersion();

    /**
     * max and offset page through the stories of one user; results are added to the given list.
     */
    public int getStories(List<Story> stories, String userId, int max, int offset, AsyncTask task);

    /**
     * Takes its target list and paging arguments the same way getStories does; onlyOnline narrows
     * which experts are requested.
     */
    public int getExperts(List<Expert> experts, int max, int offset, boolean onlyOnline, AsyncTask task);

    public int getPublicStream(List<Conversation> conversations, int max, int offset, AsyncTask task);

    public Story getStory(String userId, String storyId, AsyncTask task);

    public void getExpertData(Expert expert) throws ExpertNotFoundException;

    /**
     * Both this method and getExpertData declare ExpertNotFoundException, so callers must handle
     * it.
     */
    public void sendQuestion(QuestionRequestData question, String storyId, String userId, String filePath) throws ExpertNotFoundException;

    public void downloadFile(String url, File targetFile) throws IOException;

    public Bitmap getAttachment(String src);

    public Bitmap getThumbnail(String src);

    public boolean registerOnServer(String registrationID);

    public boolean unregisterFromServer(String registrationID);
}
