package com.valratro.utils.network;

/**
 * Server addresses and keys. Every URL sits under one base URL taken from the system property
 * "aqa.server" (default http://127.0.0.1:8080/), read once when this class loads.
 */
public class Const {

    /**
     * Read once, when the class loads: the property must be set before anything touches Const, and
     * later changes are never seen.
     */
    private static final String SERVER = System.getProperty("aqa.server", "http://127.0.0.1:8080/");

    /**
     * The base URL always ends in '/', so the paths below are appended as they are.
     */
    private static final String BASE_URL = SERVER.endsWith("/") ? SERVER : SERVER + "/";

    /**
     * Billing public key; left empty, no key is made.
     */
    public static final String PUBLIC_KEY = "";

    public static final String FACEBOOK_APP_ID = "0000000000";

    /**
     * Paths are relative and have no leading '/': a base of <server>/ gives
     * <server>/platforms/android.
     */
    public static final String GET_MIN_SUPPORTED_VERSION_URL = BASE_URL + "platforms/android";
    public static final String GET_USER_URL = BASE_URL + "users/";
    public static final String CREATE_LURKER_URL = BASE_URL + "lurkers";
    public static final String CREATE_USER_URL = BASE_URL + "users";
    public static final String GET_STORIES_URL = BASE_URL + "stories/";
    public static final String CREATE_STORY_URL = BASE_URL + "stories";
    public static final String GET_PUBLIC_STREAM_URL = BASE_URL + "questions/public";
    public static final String GET_EXPERTS_URL = BASE_URL + "experts";
    public static final String GET_EXPERT_URL = BASE_URL + "experts/";
    public static final String GET_AVATAR_URL = BASE_URL + "avatars/";
    public static final String GET_AVERAGE_RESPONSE_TIME_URL = BASE_URL + "statistics/responseTime";
    public static final String UPLOAD_ATTACHMENT_URL = BASE_URL + "attachments";
    public static final String GET_ATTACHMENT_URL = BASE_URL + "attachments/";
    public static final String GET_THUMBNAIL_URL = BASE_URL + "thumbnails/";
    public static final String GCM_REGISTER_URL = BASE_URL + "push";
    /**
     * Same path as GCM_REGISTER_URL; changing one does not change the other.
     */
    public static final String GCM_UNREGISTER_URL = BASE_URL + "push";
}
