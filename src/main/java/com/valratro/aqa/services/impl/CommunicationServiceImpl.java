/*
 * Sends and fetches the app's data (users, stories with their question-and-answer conversations,
 * experts, the public question stream, images and push registrations) to and from a remote REST
 * server as JSON, keeping a local DatabaseHelper copy. Every HTTP request is made while holding
 * one static lock, so only one runs at a time, and nested calls such as registerUser into
 * registerLurker re-enter it freely. Online reads go status check, then body, then Jackson, then
 * the transform helpers, and several results are written to the database. Offline, the user and
 * story reads fall back to the database while other reads return 0 or nothing. Cancellable list
 * reads poll an AsyncTask and empty their output list when it is cancelled.
 */
package com.valratro.aqa.services.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.valratro.aqa.AppPreferences;
import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.db.DatabaseHelper;
import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.contracts.CreateLurkerRequest;
import com.valratro.aqa.domain.contracts.CreateLurkerResponse;
import com.valratro.aqa.domain.contracts.CreateUserRequest;
import com.valratro.aqa.domain.contracts.CreateUserResponse;
import com.valratro.aqa.domain.contracts.GetAverageResponseTimeResponse;
import com.valratro.aqa.domain.contracts.GetExpertResponse;
import com.valratro.aqa.domain.contracts.GetExpertsResponse;
import com.valratro.aqa.domain.contracts.GetMinSupportedVersionResponse;
import com.valratro.aqa.domain.contracts.GetPublicStreamResponse;
import com.valratro.aqa.domain.contracts.GetStoriesResponse;
import com.valratro.aqa.domain.contracts.GetStoryResponse;
import com.valratro.aqa.domain.contracts.GetUserResponse;
import com.valratro.aqa.domain.contracts.NewQuestionRequest;
import com.valratro.aqa.domain.contracts.NewQuestionResponse;
import com.valratro.aqa.domain.contracts.RegisterPushRequest;
import com.valratro.aqa.domain.contracts.RegisterPushResponse;
import com.valratro.aqa.domain.contracts.UnregisterPushRequest;
import com.valratro.aqa.domain.contracts.UnregisterPushResponse;
import com.valratro.aqa.domain.contracts.UploadPictureResponse;
import com.valratro.aqa.domain.contracts.helpers.MobilePlatform;
import com.valratro.aqa.domain.contracts.helpers.PushRequestData;
import com.valratro.aqa.domain.contracts.helpers.UserID;
import com.valratro.aqa.domain.contracts.helpers.expert.ExpertData;
import com.valratro.aqa.domain.contracts.helpers.expert.ExpertsPage;
import com.valratro.aqa.domain.contracts.helpers.story.AnswerData;
import com.valratro.aqa.domain.contracts.helpers.story.AttachmentData;
import com.valratro.aqa.domain.contracts.helpers.story.NewQuestionData;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionDataWrapper;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionRequestData;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionResponseData;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionsPage;
import com.valratro.aqa.domain.contracts.helpers.story.StoriesPage;
import com.valratro.aqa.domain.contracts.helpers.story.StoryResponseData;
import com.valratro.aqa.domain.contracts.helpers.story.StoryResponseDataWrapper;
import com.valratro.aqa.domain.contracts.helpers.user.LurkerData;
import com.valratro.aqa.domain.contracts.helpers.user.UserData;
import com.valratro.aqa.domain.contracts.helpers.user.UserResponse;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.services.PaymentAlreadyUsedException;
import com.valratro.aqa.services.TaskInterruptedException;
import com.valratro.aqa.services.UserNotFoundException;
import com.valratro.aqa.ui.utils.BitmapResizer;
import com.valratro.utils.image.CacheProvider;
import com.valratro.utils.image.DiskLruCache;
import com.valratro.utils.image.ImageCache;
import com.valratro.utils.network.Const;
import com.valratro.utils.network.HttpHelper;
import com.valratro.utils.network.exceptions.ExpertNotFoundException;
import com.valratro.utils.network.exceptions.PaymentRequiredException;
import com.valratro.utils.network.exceptions.PaymentUnnecessaryException;
import com.valratro.utils.network.exceptions.ServiceCommunicationException;
import com.valratro.utils.network.exceptions.SilentException;
import com.valratro.utils.system.AccountProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import roboguice.util.Ln;

/**
 * Service communicating with remote server. Local db is used as cache.
 */
@Singleton
public class CommunicationServiceImpl implements CommunicationService {

    /**
     * Subdirectory name handed to DiskLruCache.getDiskCacheDir in initCache to locate the disk
     * cache directory.
     */
    public static final String HTTP_CACHE_DIR = "http";

    private final static int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

    /**
     * Static, so it is shared by every instance; every method that issues a request synchronizes
     * on it, which serializes all traffic through the single HttpHelper.
     */
    private static Object httpHelperLock = new Object();

    /**
     * Supplies the large-item ImageCache that getBitmap reads and writes.
     */
    @Inject
    CacheProvider cacheProvider;

    /**
     * Gives the current account id that the push registration and unregistration calls send as the
     * user name.
     */
    @Inject
    AccountProvider accountProvider;

    /**
     * Only used by registerLurker, to clear the flag that records whether push registration
     * reached the server.
     */
    @Inject
    AppPreferences appPreferences;

    /**
     * Performs the GET, POST, PUT, DELETE and upload calls and reads response bodies; only touched
     * under httpHelperLock.
     */
    @Inject
    HttpHelper helper;

    /**
     * Local store used as a cache: reads fall back to it when offline, and fetched stories and
     * experts are written to it.
     */
    @Inject
    DatabaseHelper dbHelper;

    /**
     * Shared Jackson mapper that serializes every request contract and parses every response body.
     */
    protected final ObjectMapper mapper = new ObjectMapper();

    /**
     * Created lazily by initCache on the first bitmap request; null until then.
     */
    private ImageCache cache;

    /**
     * Besides the directory itself, a non-null value is what tells initCache that set-up has
     * already happened.
     */
    private File cacheDir;

    /**
     * Lazy set-up on the first call; it is called only from getBitmap inside the lock, so two
     * threads cannot both see null and initialize twice.
     */
    private void initCache() {
        if (cacheDir == null) {
            Context context = MyApplication.getInstance();
            cacheDir = DiskLruCache.getDiskCacheDir(context, HTTP_CACHE_DIR);
            cache = cacheProvider.getCache(context, CacheProvider.Type.LARGE_ITEMS);
        }
    }

    /**
     * Returns the platform's minimum supported version from the server, or 0 when no network is
     * available. A non-200 status throws ServiceCommunicationException, and parse failures become
     * a RuntimeException.
     */
    @Override
    public int getMinSupportedVersion() {
        synchronized (httpHelperLock) {

            Ln.d("getMinSupportedVersion() - start");
            String url = Const.GET_MIN_SUPPORTED_VERSION_URL;
            int result = 0;

            // Offline there is no fallback, so result stays 0; callers must not treat 0 as a real
            // version.
            if (HttpHelper.isNetworkAvailable()) {
                try {
                    HttpResponse httpResponse = helper.executeGetRequest(url);
                    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        String errorMsg = buildErrorMessage("getMinSupportedVersion", httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }

                    String responseString = helper.getResponseContent(httpResponse);
                    Ln.v("User JSON: " + responseString);

                    GetMinSupportedVersionResponse response = mapper.readValue(responseString, GetMinSupportedVersionResponse.class);
                    MobilePlatform mobilePlatform = response.mobilePlatform;

                    // The response must contain a mobilePlatform object, because it is
                    // dereferenced with no null check.
                    result = mobilePlatform.minSupportedVersion;

                } catch (IOException e) {
                    Ln.e(e);
                    throw new RuntimeException(e);
                }
            }
            Ln.d("getMinSupportedVersion() - end");

            return result;
        }
    }

    /**
     * Online, returns the server's user, or null on 404, and throws on any other non-200 status.
     * Offline, returns whatever dbHelper holds for the id. The fetched user is not written back to
     * the database here.
     */
    @Override
    public User getUser(String userId) {
        synchronized (httpHelperLock) {
            Ln.d("getUser([id: %s]) - start", userId);

            User user = null;
            if (HttpHelper.isNetworkAvailable()) {
                // The id is appended raw to the URL with no encoding.
                String url = Const.GET_USER_URL + userId;
                try {
                    HttpResponse httpResponse = helper.executeGetRequest(url);
                    int status = httpResponse.getStatusLine().getStatusCode();
                    if (status == HttpStatus.SC_OK) {
                        String responseString = helper.getResponseContent(httpResponse);
                        Ln.v("User JSON: " + responseString);

                        GetUserResponse response = mapper.readValue(responseString, GetUserResponse.class);
                        UserResponse userResponse = response.getUserResponse();

                        user = transformResponse(userResponse);

                    } else if (status == HttpStatus.SC_NOT_FOUND) {
                        // A missing user is not an error: user stays null and is returned.
                        Ln.d("getUser- not found: " + userId);
                    } else {
                        String errorMsg = buildErrorMessage("getUser", httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }

                } catch (IOException e) {
                    Ln.e(e);
                    throw new RuntimeException(e);
                }

            } else {
                // Offline path; this result may be stale compared with the server.
                user = dbHelper.load(userId);
            }

            Ln.d("getUser() - stop");

            return user;

        }
    }

    /**
     * Reads the body and formats it with the status. Example: function "getUser", status 500 and
     * body "oops" give "getUser - unexpected status: 500", a newline, then "oops". The body is
     * consumed here, so the response must not be read again afterwards.
     */
    private String buildErrorMessage(String function, HttpResponse httpResponse) {
        String content = helper.getResponseContent(httpResponse);
        return String.format("%s - unexpected status: %d\n%s", function, httpResponse.getStatusLine().getStatusCode(), content);
    }

    /**
     * Copies the server fields onto a fresh User. The id comes from the nested UserID's user name,
     * name from firstName and surname from lastName; userId must be non-null.
     */
    private User transformResponse(UserResponse userResponse) {
        User user = new User();
        user.setId(userResponse.getUserId().getUserName());
        user.setFreeQuestionsLeft(userResponse.getFreeQuestionsLeft());
        user.setName(userResponse.getFirstName());
        user.setSurname(userResponse.getLastName());
        user.setUserKey(userResponse.getUserKey());
        user.setGender(userResponse.getGender());
        user.setBirthDate(userResponse.getBirthDate());
        user.setUserType(userResponse.getUserType());

        return user;
    }

    /**
     * Creates a lurker account for the id. 201 parses the new user, 409 (already exists) fetches
     * the existing one through getUser, and any other status throws. No network check is made
     * before posting.
     */
    @Override
    public User registerLurker(String userId) {
        synchronized (httpHelperLock) {
            Ln.d("registerLurker([id: %s]) - start", userId);

            User createdUser = null;

            CreateLurkerRequest request = new CreateLurkerRequest();
            request.setLurkerData(new LurkerData(userId));

            try {
                // Cleared before the request and not restored on failure, so push registration is
                // treated as not done whatever the outcome.
                appPreferences.setGcmRegisteredOnServer(false);

                String parameters = mapper.writeValueAsString(request);
                HttpResponse httpResponse = helper.executePostRequest(Const.CREATE_LURKER_URL, parameters);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_CREATED) {
                    String responseString = helper.getResponseContent(httpResponse);
                    CreateLurkerResponse response = mapper.readValue(responseString, CreateLurkerResponse.class);
                    UserResponse userResponse = response.getLurkerResponse();

                    createdUser = transformResponse(userResponse);
                } else if (status == HttpStatus.SC_CONFLICT) {
                    Ln.i("CreateLurker - conflict for id: " + userId);
                    // Re-enters the same lock inside getUser, which is allowed because Java
                    // monitors are reentrant. getUser can still return null (on 404) or a database
                    // copy (offline).
                    createdUser = getUser(userId);
                } else {
                    String errorMsg = buildErrorMessage("registerLurker", httpResponse);
                    ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                    Ln.e(serviceCommunicationException, errorMsg);
                    throw serviceCommunicationException;
                }

            } catch (IOException e) {
                Ln.e(e);
                throw new RuntimeException(e);
            }
            Ln.d("registerLurker() - stop");
            return createdUser;
        }
    }

    /**
     * Creates a full user. 201 returns the parsed user, 404 means no lurker exists yet, 409 means
     * the user is already registered and it is fetched instead, and anything else throws.
     */
    @Override
    public User registerUser(User user) {
        synchronized (httpHelperLock) {
            Ln.d("registerUser(%s) - start", "" + user);

            User createdUser = null;

            CreateUserRequest request = new CreateUserRequest();
            request.setUserData(new UserData(user));

            try {
                String parameters = mapper.writeValueAsString(request);
                HttpResponse httpResponse = helper.executePostRequest(Const.CREATE_USER_URL, parameters);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_CREATED) {
                    String responseString = helper.getResponseContent(httpResponse);
                    CreateUserResponse response = mapper.readValue(responseString, CreateUserResponse.class);
                    UserResponse userResponse = response.getUserResponse();

                    createdUser = transformResponse(userResponse);
                } else if (status == HttpStatus.SC_NOT_FOUND) {
                    // lurker doesn't exists, so we need to create it first
                    registerLurker(user.getId());
                    // After registerLurker the same request is retried recursively; each retry
                    // answered with 404 adds one more lurker registration and recursion level.
                    createdUser = registerUser(user);
                } else if (status == HttpStatus.SC_CONFLICT) {
                    Ln.i("User already registered: " + user.getId());
                    // getUser may return null or a database copy, as described there.
                    createdUser = getUser(user.getId());
                } else {
                    String errorMsg = buildErrorMessage("registerUser", httpResponse);
                    ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                    Ln.e(serviceCommunicationException, errorMsg);
                    throw serviceCommunicationException;
                }

            } catch (IOException e) {
                Ln.e(e);
                throw new RuntimeException(e);
            }
            Ln.d("registerUser() - stop");

            return createdUser;
        }
    }

    /**
     * Sends the same CreateUserRequest body as registerUser but as a PUT to the create URL. Only
     * status 201 counts as success; any other status, 200 included, throws
     * ServiceCommunicationException.
     */
    @Override
    public User updateUser(User user) {
        synchronized (httpHelperLock) {
            Ln.d("updateUser(%s) - start", "" + user);

            User updatedUser = null;

            CreateUserRequest request = new CreateUserRequest();
            request.setUserData(new UserData(user));

            try {
                String parameters = mapper.writeValueAsString(request);
                HttpResponse httpResponse = helper.executePutRequest(Const.CREATE_USER_URL, parameters);
                int status = httpResponse.getStatusLine().getStatusCode();

                if (status == HttpStatus.SC_CREATED) {
                    String responseString = helper.getResponseContent(httpResponse);
                    CreateUserResponse response = mapper.readValue(responseString, CreateUserResponse.class);
                    UserResponse userResponse = response.getUserResponse();

                    updatedUser = transformResponse(userResponse);
                } else {
                    String errorMsg = buildErrorMessage("updateUser", httpResponse);
                    ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                    Ln.e(serviceCommunicationException, errorMsg);
                    throw serviceCommunicationException;
                }

            } catch (IOException e) {
                Ln.e(e);
                throw new RuntimeException(e);
            }
            Ln.d("updateUser() - stop");

            return updatedUser;
        }
    }

    /**
     * Fills stories with one page and returns the server's total story count rather than the page
     * size: for example, a total of 57 with max 20 adds at most 20 stories yet returns 57.
     * Offline, both the page and the count come from dbHelper.load instead.
     */
    @Override
    public int getStories(List<Story> stories, String userId, int max, int offset, AsyncTask asyncTask) {
        synchronized (httpHelperLock) {
            int storiesCount = 0;
            if (HttpHelper.isNetworkAvailable()) {
                String url = Const.GET_STORIES_URL + userId;

                // Builds the URL with max and offset as query parameters, for example max=20 and
                // offset=40 become "?max=20&offset=40" after the user id.
                Uri storiesUrl = Uri.parse(url);

                Uri.Builder uriBuilder = storiesUrl.buildUpon();
                uriBuilder.appendQueryParameter("max", String.valueOf(max));
                uriBuilder.appendQueryParameter("offset", String.valueOf(offset));

                storiesUrl = uriBuilder.build();
                url = storiesUrl.toString();
                try {
                    // Cancellation is checked before and after the request, after reading the
                    // body, and for each story and each question, so a cancelled task stops at the
                    // next of these points.
                    checkTaskState(asyncTask);
                    HttpResponse httpResponse = helper.executeGetRequest(url);
                    checkTaskState(asyncTask);
                    int status = httpResponse.getStatusLine().getStatusCode();
                    if (status != HttpStatus.SC_OK) {
                        if (status == HttpStatus.SC_NOT_FOUND) {
                            // A 404 means the server does not know this user, so it is reported as
                            // UserNotFoundException and no ServiceCommunicationException is built.
                            throw new UserNotFoundException();
                        }
                        String errorMsg = buildErrorMessage("getStories", httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }

                    String responseString = helper.getResponseContent(httpResponse);
                    checkTaskState(asyncTask);
                    Ln.v("User JSON: " + responseString);

                    GetStoriesResponse response = mapper.readValue(responseString, GetStoriesResponse.class);
                    StoriesPage storiesPage = response.getPage();

                    storiesCount = storiesPage.getStoriesTotal();
                    List<StoryResponseDataWrapper> storyDataWrappers = storiesPage.getStories();

                    for (StoryResponseDataWrapper storyResponseDataWrapper : storyDataWrappers) {
                        checkTaskState(asyncTask);
                        StoryResponseData storyResponseData = storyResponseDataWrapper.getStoryResponseData();
                        Story story = new Story();
                        story.setStoryId(storyResponseData.getStoryId());

                        // A story may have no expert assigned yet; the expert field then stays
                        // unset and conversations built below get a null expert from the story.
                        ExpertData externalExpertData = storyResponseData.getExpert();
                        if (externalExpertData != null) {
                            Expert expert = transformExpertData(externalExpertData);
                            story.setExpert(expert);
                        }

                        for (QuestionDataWrapper questionDataWrapper : storyResponseData.getQuestions()) {
                            checkTaskState(asyncTask);
                            // Passing the story makes each conversation reuse the story's expert
                            // and link back to the story.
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
                    // Clears the whole list, including any entries the caller put in before this
                    // call, so a cancelled fetch reports nothing and the loop below has nothing to
                    // store.
                    stories.clear();
                    storiesCount = 0;
                }
                // Runs after both success and cancellation; on success every fetched story is
                // written to the database, and on cancellation the list is empty so nothing is.
                for (Story story : stories) {
                    dbHelper.createOrUpdate(story);
                }
            } else {
                storiesCount = dbHelper.load(stories, max, offset);
            }
            return storiesCount;
        }
    }

    /**
     * Fetches one story by user and story id, stores it in the database and returns it. A 404
     * throws UserNotFoundException, cancellation returns null without storing anything, and
     * offline returns the database copy looked up by story id alone.
     */
    @Override
    public Story getStory(String userId, String storyId, AsyncTask asyncTask) {
        synchronized (httpHelperLock) {

            Story story = null;
            String url = Const.GET_STORIES_URL + userId + "/" + storyId;

            if (HttpHelper.isNetworkAvailable()) {
                try {
                    checkTaskState(asyncTask);
                    HttpResponse httpResponse = helper.executeGetRequest(url);
                    checkTaskState(asyncTask);
                    int status = httpResponse.getStatusLine().getStatusCode();
                    if (status != HttpStatus.SC_OK) {
                        if (status == HttpStatus.SC_NOT_FOUND) {
                            throw new UserNotFoundException();
                        }
                        // The label says "getStories", so errors from this method read like errors
                        // from the list fetch.
                        String errorMsg = buildErrorMessage("getStories", httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }

                    String responseString = helper.getResponseContent(httpResponse);
                    checkTaskState(asyncTask);
                    Ln.v("User JSON: " + responseString);

                    GetStoryResponse response = mapper.readValue(responseString, GetStoryResponse.class);

                    StoryResponseData storyResponseData = response.getStory();
                    story = new Story();
                    story.setStoryId(storyResponseData.getStoryId());

                    ExpertData externalExpertData = storyResponseData.getExpert();
                    if (externalExpertData != null) {
                        Expert expert = transformExpertData(externalExpertData);
                        story.setExpert(expert);
                    }

                    for (QuestionDataWrapper questionDataWrapper : storyResponseData.getQuestions()) {
                        checkTaskState(asyncTask);
                        Conversation conversation = transformQuestionResponseData(questionDataWrapper.getQuestionResponseData(), story);
                        story.addConversation(conversation);
                    }

                    story.setDateCreated(storyResponseData.getDateCreated());

                } catch (IOException e) {
                    Ln.e(e);
                    throw new RuntimeException(e);
                } catch (TaskInterruptedException e) {
                    Ln.d("Get stories task interrupted");
                    // Returns from inside the lock before the database write below, so a partly
                    // built story is never stored.
                    return null;
                }
                dbHelper.createOrUpdate(story);
            } else {
                story = dbHelper.loadStory(storyId);
            }
            return story;
        }
    }

    /**
     * Full-size attachment image; resize target 0 is passed on to BitmapResizer, and the result
     * may be null when offline and not cached.
     */
    @Override
    public Bitmap getAttachment(String id) {
        Ln.d("getAttachment([id: %s]) - start", id);
        String url = Const.GET_ATTACHMENT_URL + id;
        Bitmap attachment = getBitmap(url, 0);
        Ln.d("getAttachment() - stop");
        return attachment;
    }

    /**
     * Looks the URL up in the disk cache first and only downloads on a miss, decoding the bytes
     * through BitmapResizer with the given target and caching the result under the same URL.
     * Offline with no cached copy it returns null; a non-200 download throws
     * ServiceCommunicationException.
     */
    private Bitmap getBitmap(String url, int resizeTarget) {
        synchronized (httpHelperLock) {

            Ln.d("getBitmap([url: %s, resizeTarget: %d]) - start", url, resizeTarget);

            initCache();

            // The key is the full URL, so an attachment and a thumbnail with the same id are
            // cached as separate entries.
            Bitmap result = cache.getBitmapFromDiskCache(url);
            if (result != null) {
                Ln.d("getBitmap() - stop: from cache");
            } else {
                if (HttpHelper.isNetworkAvailable()) {
                    HttpResponse httpResponse = helper.executeGetRequest(url);
                    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        // Here the error label is the resize target rather than a method name, for
                        // example "Resize target: 1 - unexpected status: 404".
                        String errorMsg = buildErrorMessage("Resize target: " + resizeTarget, httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }

                    byte[] bytes = helper.getBinaryResponseContent(httpResponse);
                    BitmapResizer bitmapResizer = new BitmapResizer(MyApplication.getInstance().getResources());
                    result = bitmapResizer.resizeBitmap(bytes, resizeTarget);
                    cache.addBitmapToCache(url, result, true);
                }
                Ln.d("getBitmap([url: %s, resizeTarget: %d]) - end", url, resizeTarget);
            }

            return result;
        }
    }

    /**
     * Same path as getAttachment but with the thumbnail URL and resize target 1.
     */
    @Override
    public Bitmap getThumbnail(String id) {
        Ln.d("getThumbnail([id: %s]) - start", id);
        String url = Const.GET_THUMBNAIL_URL + id;
        Bitmap result = getBitmap(url, 1);
        Ln.d("getThumbnail() - stop");

        return result;
    }

    /**
     * Posts a new question, uploading the file first when a path is given, and stores the story
     * returned on 201. Each other handled status maps to its own exception: 409, 404, 402 and 406,
     * with ServiceCommunicationException for the rest.
     */
    @Override
    public void sendQuestion(QuestionRequestData questionRequestData, String storyId, String userId, String filePath) throws ExpertNotFoundException {
        synchronized (httpHelperLock) {
            Ln.d("sendQuestion([%s, storyId: %s, userId: %s, filePath: %s]) - start", questionRequestData + "", storyId, userId, filePath);
            // Assigned only in the 201 branch; every other branch throws, which is what lets the
            // final variable be used in the database write after the try.
            final Story story;

            UserID userID = new UserID();
            userID.setUserName(userId);

            // Mutates the caller's request object, so calling sendQuestion twice with the same
            // data appends the tag twice.
            addSystemTag(questionRequestData);

            NewQuestionData newQuestionData = new NewQuestionData(storyId, userID, questionRequestData);
            NewQuestionRequest newQuestionRequest = new NewQuestionRequest();
            newQuestionRequest.setNewQuestionData(newQuestionData);

            if (filePath != null) {  //We first have to upload file and get its ID.
                uploadFile(questionRequestData, filePath);
            }
            try {
                String parameters = mapper.writeValueAsString(newQuestionRequest);
                HttpResponse httpResponse = helper.executePostRequest(Const.CREATE_STORY_URL, parameters);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_CREATED) {
                    String responseString = helper.getResponseContent(httpResponse);
                    NewQuestionResponse newQuestionResponse = mapper.readValue(responseString, NewQuestionResponse.class);
                    StoryResponseData storyResponseData = newQuestionResponse.getStoryResponseData();
                    story = new Story();
                    story.setStoryId(storyResponseData.getStoryId());
                    story.setDateCreated(storyResponseData.getDateCreated());
                    ExpertData externalExpertData = storyResponseData.getExpert();
                    if (externalExpertData != null) {
                        Expert expert = transformExpertData(externalExpertData);
                        story.setExpert(expert);
                    }
                    for (QuestionDataWrapper questionDataWrapper : storyResponseData.getQuestions()) {
                        Conversation conversation = transformQuestionResponseData(questionDataWrapper.getQuestionResponseData(), story);
                        // Links the local file to the conversation whose attachment id matches the
                        // uploaded one, so that conversation can show the local copy through its
                        // local attachment URI.
                        if (filePath != null) {
                            if (conversation.getAttachmentId() != null && conversation.getAttachmentId().equals(questionRequestData.getAttachmentId())) {
                                conversation.setLocalAttachmentUri(filePath);
                            }
                        }
                        story.addConversation(conversation);
                    }
                } else {
                    if (statusCode == HttpStatus.SC_CONFLICT) {
                        throw new PaymentAlreadyUsedException();
                    } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
                        // On 404 with an expert id, getExpertData is called first. If the expert
                        // is gone it throws ExpertNotFoundException to the caller; otherwise it
                        // refreshes the stored expert, and UserNotFoundException is thrown next.
                        String expertId = questionRequestData.getExpertId();
                        if (expertId != null) {
                            getExpertData(new Expert(expertId));
                        }

                        throw new UserNotFoundException();
                    } else if (statusCode == HttpStatus.SC_PAYMENT_REQUIRED) {
                        // A payment-required response is reported silently to ACRA along with the
                        // serialized request JSON before being thrown to the caller.
                        PaymentRequiredException exception = new PaymentRequiredException();
                        ErrorReporter errorReporter = ACRA.getErrorReporter();
                        errorReporter.handleSilentException(new SilentException(parameters, exception));
                        throw exception;
                    } else if (statusCode == HttpStatus.SC_NOT_ACCEPTABLE) {
                        throw new PaymentUnnecessaryException();
                    } else {
                        String errorMsg = buildErrorMessage("sendQuestion", httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }
                }

            } catch (IOException e) {
                Ln.e(e);
                throw new RuntimeException(e);
            }
            // Reached only after a 201, so only successfully created stories are written.
            dbHelper.createOrUpdate(story);
            Ln.d("sendQuestion() - stop");

        }
    }

    /**
     * Adds "en" to the existing tag list in place, or to a new list when none is set. For example
     * ["a"] becomes ["a","en"] and null becomes ["en"]. An existing list must accept add, or an
     * exception is thrown.
     */
    private void addSystemTag(QuestionRequestData questionRequestData) {
        List<String> tags = new ArrayList<String>();
        if (questionRequestData.getTags() != null) {
            tags = questionRequestData.getTags();
        }
        tags.add("en");
        questionRequestData.setTags(tags);
    }

    /**
     * Uploads the file and copies the server's attachment id onto questionRequestData. Every
     * failure, the non-200 ServiceCommunicationException included, is caught by the broad catch
     * and rethrown wrapped in RuntimeException.
     */
    private void uploadFile(QuestionRequestData questionRequestData, String filePath) {
        synchronized (httpHelperLock) {
            try {
                HttpResponse httpResponse = helper.executeUploadRequest(Const.UPLOAD_ATTACHMENT_URL, filePath);
                if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    String errorMsg = buildErrorMessage("sendQuestion", httpResponse);
                    ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                    Ln.e(serviceCommunicationException, errorMsg);
                    throw serviceCommunicationException;
                }

                String responseString = helper.getResponseContent(httpResponse);
                UploadPictureResponse uploadPictureResponse = mapper.readValue(responseString, UploadPictureResponse.class);
                AttachmentData attachmentData = uploadPictureResponse.getAttachment();
                questionRequestData.setAttachmentId(attachmentData.getAttachmentId());
            } catch (Exception e) {
                Ln.e(e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Appends one page of experts and returns a count. Offline it returns 0 and leaves the list
     * untouched; there is no database fallback here.
     */
    @Override
    public int getExperts(List<Expert> experts, int max, int offset, boolean onlyOnline, AsyncTask asyncTask) {
        synchronized (httpHelperLock) {
            int expertsCount = 0;
            if (HttpHelper.isNetworkAvailable()) {

                Uri.Builder uriBuilder = Uri.parse(Const.GET_EXPERTS_URL).buildUpon();
                uriBuilder.appendQueryParameter("max", String.valueOf(max));
                uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
                // Asks the server to include expert details in the page.
                uriBuilder.appendQueryParameter("showDetails", "true");

                String url = uriBuilder.build().toString();

                try {
                    checkTaskState(asyncTask);
                    HttpResponse httpResponse = helper.executeGetRequest(url);
                    checkTaskState(asyncTask);
                    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        String errorMsg = buildErrorMessage("getExperts", httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }

                    String responseString = helper.getResponseContent(httpResponse);
                    checkTaskState(asyncTask);
                    Ln.v("experts JSON: " + responseString);

                    GetExpertsResponse expertsResponse = mapper.readValue(responseString, GetExpertsResponse.class);
                    ExpertsPage expertsPage = expertsResponse.getExpertPage();

                    List<ExpertData> expertsData = expertsPage.getExperts();
                    for (ExpertData expertData : expertsData) {
                        checkTaskState(asyncTask);
                        // The online filter is applied on the client to this page only; offline
                        // experts from the page are skipped, not replaced.
                        if (onlyOnline && !expertData.isOnline()) {
                            continue;
                        }

                        Expert expert = transformExpertData(expertData);
                        experts.add(expert);
                    }

                    if (onlyOnline) {
                        // With the filter, the count is the size of the whole list, including any
                        // entries the caller added earlier. For example, 10 experts on the page
                        // with 4 online into an empty list gives 4. Without the filter it is the
                        // server total.
                        expertsCount = experts.size();
                    } else {
                        expertsCount = expertsPage.getExpertsTotal();
                    }

                } catch (IOException e) {
                    Ln.e(e);
                    throw new RuntimeException(e);
                } catch (TaskInterruptedException e) {
                    Ln.d("Get stories task interrupted");
                    // The same cancellation contract as getStories: the caller's whole list is
                    // cleared and 0 is returned.
                    experts.clear();
                    expertsCount = 0;
                }
            }
            return expertsCount;
        }
    }

    /**
     * Refreshes the given expert in place with the server's description and online flag and saves
     * it to the database. A 404 throws ExpertNotFoundException, and offline nothing happens.
     */
    @Override
    public void getExpertData(Expert expert) throws ExpertNotFoundException {
        synchronized (httpHelperLock) {
            if (HttpHelper.isNetworkAvailable()) {
                String url = Const.GET_EXPERT_URL + expert.getId();
                HttpResponse httpResponse = null;

                try {
                    httpResponse = helper.executeGetRequest(url);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_NOT_FOUND) {
                        throw new ExpertNotFoundException();
                    } else if (statusCode != HttpStatus.SC_OK) {
                        String errorMsg = buildErrorMessage("getExperts", httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }

                    String responseString = helper.getResponseContent(httpResponse);
                    Ln.v("User JSON: " + responseString);

                    GetExpertResponse expertResponse = mapper.readValue(responseString, GetExpertResponse.class);

                    // transformExpertData returns null when the response has no external expert
                    // id, and fullExpert is used below without a check.
                    Expert fullExpert = transformExpertData(expertResponse.getExpertData());

                    expert.setDescription(fullExpert.getDescription());
                    expert.setOnline(fullExpert.isOnline());
                    dbHelper.createOrUpdate(expert);

                } catch (IOException e) {
                    Ln.e(e);
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Appends one page of the public question stream and returns the server's total question
     * count. Offline it returns 0 and leaves the list unchanged; cancellation clears the list and
     * returns 0.
     */
    @Override
    public int getPublicStream(List<Conversation> conversations, int max, int offset, AsyncTask asyncTask) {
        synchronized (httpHelperLock) {
            Ln.d("getPublicStream([conversations, max: %d, offset: %d]) - start", max, offset);

            int totalCount = 0;

            if (HttpHelper.isNetworkAvailable()) {
                String url = Const.GET_PUBLIC_STREAM_URL;

                Uri publicStreamUrl = Uri.parse(url);

                Uri.Builder uriBuilder = publicStreamUrl.buildUpon();
                uriBuilder.appendQueryParameter("max", String.valueOf(max));
                uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
                // Fixed "app" query parameter sent with every public stream request alongside max
                // and offset.
                uriBuilder.appendQueryParameter("app", "astr");
                publicStreamUrl = uriBuilder.build();
                url = publicStreamUrl.toString();

                try {
                    checkTaskState(asyncTask);
                    HttpResponse httpResponse = helper.executeGetRequest(url);
                    checkTaskState(asyncTask);
                    int status = httpResponse.getStatusLine().getStatusCode();
                    if (status != HttpStatus.SC_OK) {
                        String errorMsg = buildErrorMessage("getPublicStream", httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }

                    String responseString = helper.getResponseContent(httpResponse);
                    checkTaskState(asyncTask);
                    Ln.v("User JSON: " + responseString);

                    GetPublicStreamResponse response = mapper.readValue(responseString, GetPublicStreamResponse.class);
                    QuestionsPage questionsPage = response.getQuestionsPage();

                    for (QuestionDataWrapper questionDataWrapper : questionsPage.getQuestions()) {
                        checkTaskState(asyncTask);
                        // With no story, each conversation's expert comes from the question's own
                        // expert data, and the conversation is not linked to any story.
                        Conversation conversation = transformQuestionResponseData(questionDataWrapper.getQuestionResponseData(), null);
                        conversations.add(conversation);
                    }
                    totalCount = questionsPage.getQuestionsTotal();

                } catch (IOException e) {
                    Ln.e(e);
                    throw new RuntimeException(e);
                } catch (TaskInterruptedException e) {
                    Ln.d("get public stream task interrupted");
                    conversations.clear();
                    return 0;
                }
            }
            Ln.d("getPublicStream() - stop");
            return totalCount;
        }
    }

    /**
     * Registers the push registration id for the current account. It returns true only on a 201
     * response; a missing account, any other status or any exception gives false.
     */
    @Override
    public boolean registerOnServer(String registrationId) {
        synchronized (httpHelperLock) {
            Ln.d("RegisterOnServer([%s]) - start", registrationId);

            String currentUserId = accountProvider.getAccountId();
            if (currentUserId != null) {
                UserID userID = new UserID();
                userID.setUserName(currentUserId);

                List<String> ids = new ArrayList<String>();
                ids.add(registrationId);

                PushRequestData pushRequestData = new PushRequestData();
                pushRequestData.setUserId(userID);
                pushRequestData.setRegistrationIds(ids);

                RegisterPushRequest registerPushRequest = new RegisterPushRequest();
                registerPushRequest.setPushRequestData(pushRequestData);

                try {
                    String parameters = mapper.writeValueAsString(registerPushRequest);
                    HttpResponse httpResponse = helper.executePostRequest(Const.GCM_REGISTER_URL, parameters);
                    // A status other than 201 is not an error here: it skips to the final return
                    // false and logs the "no userid" message even though an account exists.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                        String responseString = helper.getResponseContent(httpResponse);
                        RegisterPushResponse registerPushResponse = mapper.readValue(responseString, RegisterPushResponse.class);
                        List<String> registrationIds = registerPushResponse.getPushRequestData().getRegistrationIds();
                        for (String id : registrationIds) {
                            Ln.d("Registered on server id: " + id);
                        }

                        Ln.d("Register([%s]) - end", registrationId);
                        return true;
                    }

                } catch (Exception e) {
                    Ln.e(e, "Failed to register push notifications");
                    return false;
                }
            }
            Ln.d("Register([%s]) - end (no userid)", registrationId);
            return false;
        }
    }

    /**
     * Sends a DELETE carrying the same push payload as registration. It returns true for a missing
     * account, any status other than 201, or any exception, and false only after a 201 response
     * has been parsed.
     */
    @Override
    public boolean unregisterFromServer(String registrationId) {
        synchronized (httpHelperLock) {
            Ln.d("unegisterFromServer([%s]) - start", registrationId);

            String currentUserId = accountProvider.getAccountId();
            if (currentUserId != null) {
                UserID userID = new UserID();
                userID.setUserName(currentUserId);

                List<String> ids = new ArrayList<String>();
                ids.add(registrationId);

                PushRequestData pushRequestData = new PushRequestData();
                pushRequestData.setUserId(userID);
                pushRequestData.setRegistrationIds(ids);

                UnregisterPushRequest unregisterPushRequest = new UnregisterPushRequest();
                unregisterPushRequest.setPushRequestData(pushRequestData);

                try {
                    String requestData = mapper.writeValueAsString(unregisterPushRequest);

                    HttpResponse httpResponse = helper.executeDeleteRequest(Const.GCM_UNREGISTER_URL, requestData);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (statusCode != HttpStatus.SC_CREATED) {
                        String errorMsg = buildErrorMessage("unregisterFromServer", httpResponse);
                        // The error body is only logged at debug level; nothing is thrown for a
                        // non-201 status.
                        Ln.d(errorMsg);
                        return true;
                    }

                    String responseString = helper.getResponseContent(httpResponse);
                    UnregisterPushResponse unregisterPushResponse = mapper.readValue(responseString, UnregisterPushResponse.class);
                    List<String> registrationIds = unregisterPushResponse.getPushRequestData().getRegistrationIds();

                    for (String id : registrationIds) {
                        Ln.d("Registered on server id: " + id);
                    }
                    Ln.d("unregister([%s]) - end", registrationId);

                    return false;
                } catch (Exception e) {
                    Ln.e(e, "Failed to unregister push notifications");
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Copies the body unchecked, whatever the status. When offline it returns without creating the
     * file. The streams are closed even if the copy throws.
     */
    @Override
    public void downloadFile(String url, File localFile) throws IOException {
        synchronized (httpHelperLock) {
            Ln.d("downloadFile([%s]) - start", url);
            if (HttpHelper.isNetworkAvailable()) {
                HttpResponse httpResponse = helper.executeGetRequest(url);
                // Both streams use 8192-byte buffers, so the byte-by-byte loop below reads and
                // writes through memory rather than making one system call per byte.
                try (InputStream is = new BufferedInputStream(httpResponse.getEntity().getContent(), 8192);
                     OutputStream os = new BufferedOutputStream(new FileOutputStream(localFile), 8192)) {
                    int inByte;
                    while ((inByte = is.read()) != -1) {
                        os.write(inByte);
                    }
                }
            }
        }
        // Runs after the lock has been released, and also when offline with no download made.
        Ln.d("downloadFile([%s]) - end", url);
    }

    /**
     * Returns the server's average response time, or 0 when offline or when anything fails. Even
     * the ServiceCommunicationException thrown for a non-200 status is caught by the broad catch
     * below and only logged.
     */
    @Override
    public int getAverageResponseTime() {
        synchronized (httpHelperLock) {
            int result = 0;
            if (HttpHelper.isNetworkAvailable()) {
                try {
                    String url = Const.GET_AVERAGE_RESPONSE_TIME_URL;
                    HttpResponse httpResponse = helper.executeGetRequest(url);

                    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        String errorMsg = buildErrorMessage("getAverageResponseTimeWrapper", httpResponse);
                        ServiceCommunicationException serviceCommunicationException = new ServiceCommunicationException(errorMsg);
                        Ln.e(serviceCommunicationException, errorMsg);
                        throw serviceCommunicationException;
                    }

                    String responseString = helper.getResponseContent(httpResponse);
                    GetAverageResponseTimeResponse averageResponseTimeResponse = mapper.readValue(responseString, GetAverageResponseTimeResponse.class);
                    result = averageResponseTimeResponse.getAverageResponseTimeWrapper().getAverageResponseTime();

                } catch (Exception e) {
                    Ln.e(e, "Failed to get average response time");
                }
            }

            return result;
        }
    }

    /* protected / private helpers */

    protected Expert transformExpertData(ExpertData expertData) {
        // Returns null when the data is null or has no external expert id, so callers such as
        // getStories skip setting an expert. A missing description falls back to the
        // expertDefaultDescription string resource. The external id is passed as both the second
        // and third constructor arguments, and getExpertStatistics must be non-null.
        Expert expert = null;
        if (expertData != null && expertData.getExternalExpertId() != null) {
            String description = expertData.getExternalDescription();
            String defaultDescription = MyApplication.getInstance().getResources().getString(R.string.expertDefaultDescription);
            description = description == null ? defaultDescription : description;

            expert = new Expert(expertData.getExpertId(), expertData.getExternalExpertId(), expertData.getExternalExpertId(), description,
                    expertData.getExpertStatistics().getAvarageResponseTimeInSec(), expertData.isOnline());
        }
        return expert;
    }

    protected Conversation transformQuestionResponseData(QuestionResponseData questionResponseData, Story story) {
        // Null input gives a null conversation. Answer text and date are set only when answer data
        // exists, so an unanswered question keeps them unset.
        Conversation conversation = null;
        if (questionResponseData != null) {
            AnswerData answerData = questionResponseData.getAnswerData();

            conversation = new Conversation();
            if (answerData != null) {
                conversation.setAnswer(questionResponseData.getAnswerData().getContent());
                conversation.setDateAnswered(questionResponseData.getAnswerData().getDateCreated());
            }

            // A given story supplies the expert, which may be null if the story has none; without
            // a story the question's own expert data is transformed instead.
            Expert expert = story != null ? story.getExpert() : transformExpertData(questionResponseData.getExpert());
            conversation.setExpert(expert);

            AttachmentData attachmentData = questionResponseData.getAttachmentData();
            if (attachmentData != null) {
                conversation.setAttachmentId(attachmentData.getAttachmentId());
            }

            conversation.setQuestionId(questionResponseData.getQuestionId());
            conversation.setQuestion(questionResponseData.getContent());
            conversation.setDateCreated(questionResponseData.getDateCreated());

            // Question type and product type are stored by enum name, so both must be non-null in
            // the response.
            conversation.setType(questionResponseData.getQuestionType().name());
            conversation.setProductType(questionResponseData.getProductType().name());
            conversation.setStory(story);
            conversation.setAuthorAge(questionResponseData.getUserAge());
            conversation.setAuthorGender(questionResponseData.getUserGender());
        }
        return conversation;
    }

    /**
     * A null task is never treated as cancelled, so callers may pass null to disable cancellation;
     * otherwise a cancelled task throws TaskInterruptedException, which the list methods catch to
     * empty their output.
     */
    protected void checkTaskState(AsyncTask asyncTask) throws TaskInterruptedException {
        if (asyncTask != null && asyncTask.isCancelled()) {
            throw new TaskInterruptedException();
        }
    }
}
