/*
 * Stand-in for the app's backend server (the REST service under Const's base URL): an in-memory
 * server on the JDK's com.sun.net.httpserver and Jackson. Users, lurkers, stories, questions,
 * attachments and push registrations live in memory; experts are seeded from
 * stubserver/experts.json. Tests and the start run it in-process on a loopback port; main(port)
 * runs it alone.
 */
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The app's backend, in memory: answers every endpoint of the server contract from its own state.
 */
public class StubServer {

    /** What signpost puts in the Authorization header when it signs with the app's consumer key. */
    private static final String CONSUMER_KEY = "oauth_consumer_key=\"key\"";
    /** Application id stories carry and the public stream is filtered by ("app" parameter). */
    private static final String APPLICATION = "astr";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final int THUMBNAIL_SIZE = 128;
    private static final byte[] HEADER_END = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, ObjectNode> experts = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Story> stories = new LinkedHashMap<>();
    private final Map<String, Attachment> attachments = new HashMap<>();
    private final ExecutorService executor;
    private final HttpServer server;
    private int minSupportedVersion = 1;
    private int freeQuestions = 1;
    private int lastId;
    private long lastTime;

    /** A lurker or registered user, with its push registration ids. */
    private static class User {
        String userName, firstName, lastName, gender, userType, userKey;
        Long birthDate;
        int freeQuestionsLeft;
        final Set<String> registrationIds = new LinkedHashSet<>();
    }

    /** A user's thread: questions to one expert (or random ones), oldest first. */
    private static class Story {
        String storyId, userName, expertId;
        long dateCreated;
        final List<Question> questions = new ArrayList<>();

        /** Time of the latest question or answer, the order of a user's stories. */
        long lastActivity() {
            return questions.stream().mapToLong(q -> Math.max(q.dateCreated, q.dateAnswered)).max().orElse(dateCreated);
        }
    }

    /** A question and, once an expert answered, its answer. */
    private static class Question {
        String questionId, status, type, content, expertId, attachmentId, productType, answer;
        List<String> tags;
        long dateCreated, dateAnswered;
        Story story;
    }

    /** An uploaded file (or a multipart part while parsing). */
    private static class Attachment {
        byte[] bytes;
        String contentType, fileName;
    }

    /** A failed request: status and reason. */
    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A finished answer: status, content type and body. */
    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("experts.json")) {
            for (JsonNode expert : mapper.readTree(in)) {
                experts.put(expert.get("expertId").asText(), (ObjectNode) expert);
            }
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            StubServer stubServer = new StubServer(port);
            stubServer.server.start();
            return stubServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the server alone: {@code StubServer [port]} (default 8080). */
    public static void main(String[] args) throws InterruptedException {
        StubServer stubServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server listening on " + stubServer.getBaseUrl());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for the system property aqa.server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The lowest app version the server supports (platforms/android), default 1. */
    public synchronized void setMinSupportedVersion(int minSupportedVersion) {
        this.minSupportedVersion = minSupportedVersion;
    }

    /** The free questions a new lurker gets, default 1. */
    public synchronized void setFreeQuestions(int freeQuestions) {
        this.freeQuestions = freeQuestions;
    }

    /**
     * An expert answers the question: a private question by its expert, a random one by the
     * story's expert or else the first online expert, who then also becomes the story's expert.
     */
    public synchronized void answerQuestion(String questionId, String content) {
        Question question = stories.values().stream().flatMap(s -> s.questions.stream())
                .filter(q -> q.questionId.equals(questionId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown question " + questionId));
        if (question.expertId == null) {
            question.expertId = question.story.expertId != null ? question.story.expertId
                    : experts.values().stream().filter(e -> e.path("isAvailable").asBoolean())
                    .findFirst().orElse(experts.values().iterator().next()).get("expertId").asText();
        }
        if (question.story.expertId == null) {
            question.story.expertId = question.expertId;
        }
        ObjectNode statistics = (ObjectNode) experts.get(question.expertId).get("statistics");
        if ("PRIVATE".equals(question.type)) {
            count(statistics, "answeredPrivateQuestions", 1);
            count(statistics, "notAnsweredPrivateQuestions", -1);
        } else {
            count(statistics, "answeredRandomQuestions", 1);
        }
        question.status = "ANSWERED";
        question.answer = content;
        question.dateAnswered = now();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("OAuth") || !authorization.contains(CONSUMER_KEY)) {
                throw new HttpError(401, "request not signed with the app's consumer key");
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(exchange, exchange.getRequestMethod() + " " + path[0] + " " + path.length, path, query, body);
            }
        } catch (HttpError e) {
            reply = error(e.status, e.getMessage());
        } catch (JsonProcessingException | IllegalArgumentException e) {
            reply = error(400, e.toString());
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    /** Dispatches on "METHOD first-segment segment-count". */
    private Reply route(HttpExchange exchange, String route, String[] path, Map<String, String> query, byte[] body)
            throws HttpError, IOException {
        String id = path.length > 1 ? path[1] : null;
        switch (route) {
            case "GET platforms 2":
                if (!"android".equals(id)) {
                    throw new HttpError(404, "unknown platform " + id);
                }
                ObjectNode platform = mapper.createObjectNode();
                platform.putObject("mobilePlatform").put("systemId", "android").put("minSupportedVersion", minSupportedVersion);
                return json(200, platform);
            case "GET users 2":
                return json(200, wrap("user", userJson(user(id))));
            case "POST lurkers 1":
                return createLurker(request(body, "lurker"));
            case "POST users 1":
            case "PUT users 1":
                return saveUser(request(body, "user"), route.startsWith("POST"));
            case "GET stories 2":
                return storiesPage(user(id), query);
            case "GET stories 3":
                Story story = stories.get(path[2]);
                if (story == null || !story.userName.equals(user(id).userName)) {
                    throw new HttpError(404, "unknown story " + path[2]);
                }
                return json(200, wrap("story", storyJson(story)));
            case "POST stories 1":
                return askQuestion(request(body, "askQuestion"));
            case "GET questions 2":
                if (!"public".equals(id)) {
                    throw new HttpError(404, "unknown resource questions/" + id);
                }
                return publicStream(query);
            case "GET experts 1":
                List<ObjectNode> all = new ArrayList<>(experts.values());
                ObjectNode expertsResponse = mapper.createObjectNode();
                ArrayNode list = expertsResponse.putObject("expertsPaging").put("expertsTotal", all.size()).putArray("experts");
                page(all, query).forEach(e -> list.add(expertJson(e, "true".equals(query.get("showDetails")))));
                return json(200, expertsResponse);
            case "GET experts 2":
                return json(200, wrap("expertDetails", expertJson(expert(id), true)));
            case "GET avatars 2":
                expert(id); // 404 for an unknown expert
                return avatar(query.getOrDefault("preset", ""));
            case "GET statistics 2":
                if (!"responseTime".equals(id)) {
                    throw new HttpError(404, "unknown statistics " + id);
                }
                ObjectNode average = mapper.createObjectNode();
                average.putObject("avgRespTimeResponse").put("avgRespTime", (int) Math.round(experts.values().stream()
                        .mapToInt(e -> e.path("statistics").path("avarageResponseTimeInSec").asInt()).average().orElse(0)));
                return json(200, average);
            case "POST attachments 1":
                return upload(exchange, body);
            case "GET attachments 2":
                Attachment attachment = attachment(id);
                return new Reply(200, attachment.contentType, attachment.bytes);
            case "GET thumbnails 2":
                return thumbnail(attachment(id));
            case "POST push 1":
                return push(request(body, "pushRegistrationRequest"), true);
            case "DELETE push 1":
                return push(request(body, "deletePushRegistrationRequest"), false);
            default:
                throw new HttpError(404, "no resource " + route);
        }
    }

    /** POST lurkers: a new LURKER with the free-question allowance and a new userKey; 409 if known. */
    private Reply createLurker(JsonNode lurker) throws HttpError {
        String userName = userName(lurker);
        if (users.containsKey(userName)) {
            throw new HttpError(409, "user exists: " + userName);
        }
        User user = new User();
        user.userName = userName;
        user.userType = "LURKER";
        user.freeQuestionsLeft = freeQuestions;
        user.userKey = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        users.put(userName, user);
        return json(201, wrap("lurker", userJson(user)));
    }

    /** POST users registers a lurker as USER (409 if it is one already); PUT updates a user. 404 if unknown. */
    private Reply saveUser(JsonNode data, boolean register) throws HttpError {
        User user = user(userName(data));
        if (register && "USER".equals(user.userType)) {
            throw new HttpError(409, "already registered: " + user.userName);
        }
        if (register) {
            user.userType = "USER";
        }
        user.firstName = text(data, "firstName");
        user.lastName = text(data, "lastName");
        user.gender = text(data, "gender");
        user.birthDate = data.hasNonNull("birthDate") ? data.get("birthDate").asLong() : null;
        return json(201, wrap("user", userJson(user)));
    }

    /** The user's stories, latest activity first, one page. */
    private Reply storiesPage(User user, Map<String, String> query) {
        List<Story> own = stories.values().stream().filter(s -> s.userName.equals(user.userName))
                .sorted(Comparator.comparingLong(Story::lastActivity).reversed()).collect(Collectors.toList());
        ObjectNode response = mapper.createObjectNode();
        ObjectNode paging = response.putObject("storiesPaging").put("storiesTotal", own.size());
        ArrayNode list = paging.putArray("stories");
        page(own, query).forEach(s -> list.addObject().set("story", storyJson(s)));
        return json(200, response);
    }

    /**
     * POST stories: a question in a new story (no storyId) or appended to the user's story. With
     * an expertId it is PRIVATE, else RANDOM. Unpaid: a RANDOM question uses a free question if
     * one is left, anything else is 402. Paid: RANDOM with free questions left is 406, otherwise
     * 402, since no store receipt can be verified here.
     */
    private Reply askQuestion(JsonNode ask) throws HttpError {
        User user = user(userName(ask));
        JsonNode data = ask.path("question");
        String storyId = text(ask, "storyId");
        Story story = storyId == null ? null : stories.get(storyId);
        if (storyId != null && (story == null || !story.userName.equals(user.userName))) {
            throw new HttpError(404, "unknown story " + storyId);
        }
        String expertId = text(data, "expertId");
        if (expertId != null) {
            expert(expertId);
        }
        String type = expertId != null ? "PRIVATE" : "RANDOM";
        boolean free = "RANDOM".equals(type) && user.freeQuestionsLeft > 0;
        if (data.hasNonNull("payment")) {
            throw free ? new HttpError(406, "a free question is left, no payment needed")
                    : new HttpError(402, "the store receipt cannot be verified");
        }
        if (!free) {
            throw new HttpError(402, "payment required");
        }
        user.freeQuestionsLeft--;
        if (story == null) {
            story = new Story();
            story.storyId = "story-" + ++lastId;
            story.userName = user.userName;
            story.dateCreated = now();
            stories.put(story.storyId, story);
        }
        Question question = new Question();
        question.questionId = "question-" + ++lastId;
        question.status = expertId != null ? "ASSIGNED" : "CREATED";
        question.type = type;
        question.productType = "FREE_QUESTION";
        question.content = text(data, "content");
        question.expertId = expertId;
        question.attachmentId = text(data, "attachmentId");
        question.tags = data.has("tags") ? mapper.convertValue(data.get("tags"), new TypeReference<List<String>>() { }) : null;
        question.dateCreated = now();
        question.story = story;
        story.questions.add(question);
        if (story.expertId == null) {
            story.expertId = expertId;
        }
        if (expertId != null) {
            count((ObjectNode) experts.get(expertId).get("statistics"), "notAnsweredPrivateQuestions", 1);
        }
        return json(201, wrap("story", storyJson(story)));
    }

    /** Every question of the given app, newest first, one page. */
    private Reply publicStream(Map<String, String> query) {
        String app = query.getOrDefault("app", APPLICATION);
        List<Question> all = stories.values().stream().flatMap(s -> s.questions.stream())
                .filter(q -> APPLICATION.equals(app))
                .sorted(Comparator.comparingLong((Question q) -> q.dateCreated).reversed()).collect(Collectors.toList());
        ObjectNode response = mapper.createObjectNode();
        ObjectNode paging = response.putObject("questionsPaging").put("questionTotal", all.size());
        ArrayNode list = paging.putArray("questions");
        page(all, query).forEach(q -> list.addObject().set("question", questionJson(q)));
        return json(200, response);
    }

    /** A generated avatar, one solid circle: green when the preset asks for "active", grey for "inactive". */
    private Reply avatar(String preset) throws IOException {
        int size = preset.contains("small") ? 64 : preset.contains("large") ? 256 : 128;
        boolean active = preset.contains("active") && !preset.contains("inactive");
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(active ? new Color(0x43A047) : new Color(0x9E9E9E));
        g.fillOval(0, 0, size, size);
        g.dispose();
        return new Reply(200, "image/png", encode(image, "png"));
    }

    /** POST attachments (multipart "file", "fileName"): stores the file under a new id. */
    private Reply upload(HttpExchange exchange, byte[] body) throws HttpError {
        Map<String, Attachment> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        Attachment file = parts.get("file");
        if (file == null) {
            throw new HttpError(400, "multipart part \"file\" missing");
        }
        file.fileName = parts.containsKey("fileName") ? new String(parts.get("fileName").bytes, StandardCharsets.UTF_8) : null;
        file.contentType = file.contentType != null ? file.contentType : "application/octet-stream";
        String attachmentId = "attachment-" + ++lastId;
        attachments.put(attachmentId, file);
        ObjectNode response = mapper.createObjectNode();
        response.putObject("attachment").put("attachmentId", attachmentId);
        return json(200, response);
    }

    /** The attachment scaled down to fit THUMBNAIL_SIZE, as PNG for PNGs and JPEG otherwise. */
    private Reply thumbnail(Attachment attachment) throws HttpError, IOException {
        BufferedImage original = ImageIO.read(new ByteArrayInputStream(attachment.bytes));
        if (original == null) {
            throw new HttpError(415, "attachment is not an image");
        }
        boolean png = "image/png".equals(attachment.contentType);
        double scale = Math.min(1, (double) THUMBNAIL_SIZE / Math.max(original.getWidth(), original.getHeight()));
        int width = Math.max(1, (int) Math.round(original.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(original.getHeight() * scale));
        BufferedImage thumbnail = new BufferedImage(width, height, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumbnail.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(original, 0, 0, width, height, null);
        g.dispose();
        return new Reply(200, png ? "image/png" : "image/jpeg", encode(thumbnail, png ? "png" : "jpeg"));
    }

    /** POST push adds the registration ids to the user's, DELETE push removes them; 201 with the ids kept. */
    private Reply push(JsonNode data, boolean register) throws HttpError {
        User user = user(userName(data));
        for (JsonNode registrationId : data.path("registrationIds")) {
            if (register) {
                user.registrationIds.add(registrationId.asText());
            } else {
                user.registrationIds.remove(registrationId.asText());
            }
        }
        ObjectNode ids = mapper.createObjectNode();
        ids.putObject("userId").put("userName", user.userName);
        ids.set("registrationIds", mapper.valueToTree(user.registrationIds));
        return json(201, wrap(register ? "pushRegistrationResponse" : "deletePushRegistrationResponse", ids));
    }

    private ObjectNode userJson(User user) {
        ObjectNode json = mapper.createObjectNode();
        json.putObject("userId").put("userName", user.userName);
        putIfSet(json, "firstName", user.firstName);
        putIfSet(json, "lastName", user.lastName);
        putIfSet(json, "gender", user.gender);
        if (user.birthDate != null) {
            json.put("birthDate", user.birthDate);
        }
        return json.put("userType", user.userType).put("freeQuestionsLeft", user.freeQuestionsLeft).put("userKey", user.userKey);
    }

    private ObjectNode storyJson(Story story) {
        ObjectNode json = mapper.createObjectNode().put("storyId", story.storyId).put("dateCreated", story.dateCreated);
        if (story.expertId != null) {
            json.set("expert", expertJson(experts.get(story.expertId), true));
        }
        json.putObject("userId").put("userName", story.userName);
        json.putObject("application").put("systemId", APPLICATION);
        ArrayNode questions = json.putArray("questions");
        story.questions.forEach(q -> questions.addObject().set("question", questionJson(q)));
        return json;
    }

    /** A question with its expert, answer, attachment and its asker's age and gender. */
    private ObjectNode questionJson(Question question) {
        ObjectNode json = mapper.createObjectNode().put("questionId", question.questionId).put("status", question.status)
                .put("type", question.type).put("productType", question.productType).put("content", question.content)
                .put("dateCreated", question.dateCreated);
        if (question.tags != null) {
            json.set("tags", mapper.valueToTree(question.tags));
        }
        if (question.expertId != null) {
            json.set("expert", expertJson(experts.get(question.expertId), true));
        }
        if (question.answer != null) {
            json.putObject("answer").put("content", question.answer).put("dateCreated", question.dateAnswered);
        }
        if (question.attachmentId != null) {
            json.putObject("attachment").put("attachmentId", question.attachmentId);
        }
        User asker = users.get(question.story.userName);
        putIfSet(json, "userGender", asker.gender);
        if (asker.birthDate != null) {
            LocalDate birth = Instant.ofEpochMilli(asker.birthDate).atZone(ZoneOffset.UTC).toLocalDate();
            json.put("userAge", Period.between(birth, LocalDate.now(ZoneOffset.UTC)).getYears());
        }
        return json;
    }

    /** The expert as seeded (and counted since); without description and statistics unless details. */
    private ObjectNode expertJson(ObjectNode expert, boolean details) {
        ObjectNode json = expert.deepCopy();
        if (!details) {
            json.remove(Arrays.asList("externalDescription", "statistics"));
        }
        return json;
    }

    private User user(String userName) throws HttpError {
        return known(users, userName, "user");
    }

    private ObjectNode expert(String expertId) throws HttpError {
        return known(experts, expertId, "expert");
    }

    private Attachment attachment(String attachmentId) throws HttpError {
        return known(attachments, attachmentId, "attachment");
    }

    /** The entry stored under the id; 404 when there is none. */
    private static <T> T known(Map<String, T> entries, String id, String what) throws HttpError {
        T entry = entries.get(id);
        if (entry == null) {
            throw new HttpError(404, "unknown " + what + " " + id);
        }
        return entry;
    }

    /** The object under the wrapper key of a JSON request body; 400 when it is missing. */
    private JsonNode request(byte[] body, String key) throws HttpError, IOException {
        JsonNode data = mapper.readTree(body).path(key);
        if (!data.isObject()) {
            throw new HttpError(400, "\"" + key + "\" expected");
        }
        return data;
    }

    /** userId.userName of a request object; 400 when it is missing. */
    private String userName(JsonNode data) throws HttpError {
        String userName = text(data.path("userId"), "userName");
        if (userName == null) {
            throw new HttpError(400, "userId.userName expected");
        }
        return userName;
    }

    /** The parts of a multipart/form-data body by name, with their bytes and content type. */
    private static Map<String, Attachment> multipart(String contentType, byte[] body) throws HttpError {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new HttpError(400, "multipart/form-data expected");
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Attachment> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0 && start + delimiter.length + 2 <= body.length && body[start + delimiter.length] != '-') {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, HEADER_END, headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd);
            if (next < 0) {
                throw new HttpError(400, "broken multipart body");
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(headers);
            if (name.find()) {
                Attachment part = new Attachment();
                part.bytes = Arrays.copyOfRange(body, headersEnd + HEADER_END.length, next - 2);
                part.contentType = type.find() ? type.group(1).trim() : null;
                parts.put(name.group(1), part);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The items from "offset" (default 0), at most "max" of them (default all). */
    private static <T> List<T> page(List<T> items, Map<String, String> query) {
        int offset = Math.min(items.size(), Math.max(0, Integer.parseInt(query.getOrDefault("offset", "0"))));
        int max = Math.max(0, Integer.parseInt(query.getOrDefault("max", String.valueOf(items.size()))));
        return items.subList(offset, (int) Math.min(items.size(), (long) offset + max));
    }

    private static String text(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }

    private static void putIfSet(ObjectNode json, String field, String value) {
        if (value != null) {
            json.put(field, value);
        }
    }

    private static void count(ObjectNode statistics, String field, int delta) {
        statistics.put(field, Math.max(0, statistics.path(field).asInt() + delta));
    }

    /** Epoch milliseconds, strictly increasing, so "newest first" is well defined. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private ObjectNode wrap(String key, ObjectNode value) {
        ObjectNode json = mapper.createObjectNode();
        json.set(key, value);
        return json;
    }

    private Reply json(int status, ObjectNode body) {
        try {
            return new Reply(status, JSON, mapper.writeValueAsBytes(body));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply error(int status, String message) {
        return json(status, mapper.createObjectNode().put("error", message));
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
