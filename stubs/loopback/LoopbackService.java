package loopback;

import app.account.LinkedNotebook;
import app.account.Note;
import app.account.Resource2;
import app.account.SyncChunk;
import app.account.SyncState;
import app.account.SyncedNotebook;
import app.account.Tag;
import app.account.User;
import app.account2.BootstrapInfo;
import app.account2.BootstrapProfile;
import app.account2.ItemPayload;
import app.account2.LoginStatus;
import app.account2.OpenIdLoginParam;
import app.account2.PublicUserInfo;
import app.account2.ServerUrls;
import app.account2.ServiceConfig;
import app.account2.UserStatus;
import app.message.Message2;
import app.message.MessageThread;
import app.message.ThreadDetails;
import app.message.ThreadSummary;
import app.promo.Promotion;
import app.search.SyncChunkFilter;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import errors.ClaimAlreadyLinkedException;
import errors.ErrorCode;
import errors.EvernoteApiException;
import types.Data;
import userstore.AuthenticationParameters;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import message.ThreadCreateResult;

/**
 * Stand-in for the note service that the app signs in to and syncs with (the README lists it among
 * the stand-ins). A loopback HTTP server with in-memory state answers the Thrift calls the app makes,
 * over the app's own Thrift runtime and data types: the bootstrap and version check, sign-in of the
 * one test account it is started with and of those registered on it (with a second factor or single
 * sign-on where a test asks for one; anything else is refused), the user, and the note store's
 * sync state, sync chunks, notes, notebooks, tags and resources. Every change takes the account's
 * next update sequence number, so what one client sends comes back in the next sync chunk of any
 * other; note content and resource data are also served under the web prefix, as the app fetches
 * them. The message store keeps threads and messages under its own event ids, and the utility
 * store the user's name and the promotions shown; a web socket pushes each stored message to the app's real-time
 * client; a registered account that is deleted (expungeUser) no longer signs in, and a notebook another user shares
 * (shareNotebook) can be joined and synced. Not the real service: one note store (its user in at most one business,
 * as joinBusiness makes it), nothing kept after stop().
 */
public final class LoopbackService {

    private static final byte CALL = 1;
    private static final byte REPLY = 2;
    private static final byte EXCEPTION = 3;

    private final String username;
    private final String password;
    private final int userId = 1;
    private final HttpServer server;
    private final String url;

    private final Object lock = new Object();
    private final Set<String> tokens = new HashSet<>();
    /** The account's update count: the highest USN given out. */
    private int updateCount;
    /** Bytes of note content and new resource data that the user uploaded (this loopback's one period). */
    private long uploaded;
    private final Map<String, SyncedNotebook> notebooks = new LinkedHashMap<>();
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    private final Map<String, app.account.SavedSearch> searches = new LinkedHashMap<>();
    /** Guids of what was expunged, with the USN it happened at. */
    private final Map<String, Integer> expungedNotes = new HashMap<>();
    /** The share key of each note whose public link is on. */
    private final Map<String, String> noteShareKeys = new HashMap<>();
    private final String defaultNotebookGuid;
    private String fullName;
    /** The user's tier as setServiceLevel set it (null: the service's default, basic). */
    private app.account.ServiceLevel serviceLevel;
    /** When the user's profile photo was last set (0: never). */
    private long photoLastUpdated;
    /** The user's settings by setting number, as setUserSetting wrote them. */
    private final Map<Integer, String> userSettings = new HashMap<>();
    /** The message store's event count: the highest message event id given out. */
    private long messageEventCount;
    private final Map<Long, MessageThread> threads = new LinkedHashMap<>();
    /** The identities of the people that new threads were made with, each under the event id that made it. */
    private final List<app.account.ContactConnection> contactIdentities = new ArrayList<>();
    private final List<Message2> messages = new ArrayList<>();
    private final Map<String, Promotion> promotions = new HashMap<>();
    /** The task endpoint's tasks and task lists by guid, as the app sent them, each with the time it changed. */
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<String, JsonObject> taskLists = new LinkedHashMap<>();
    /** When each of them (by guid) last changed, on the clock that syncTime answers with. */
    private final Map<String, Long> taskChanged = new HashMap<>();
    private long taskClock;
    /** Each note's saved versions (by note guid), oldest first, as the history endpoint stored them. */
    private final Map<String, List<JsonObject>> noteVersions = new HashMap<>();
    private long versionClock;

    private LoopbackService(String username, String password, int port) throws IOException {
        this.username = username;
        this.password = password;
        this.fullName = username;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        SyncedNotebook first = new SyncedNotebook();
        first.setName(username + "'s notebook");
        first.setDefaultNotebook(true);
        defaultNotebookGuid = putNotebook(first).getGuid();
        server.start();
        startPushSocket();
    }

    /** Starts a service on a free loopback port that signs in only the given user. */
    public static LoopbackService start(String username, String password) throws IOException {
        return new LoopbackService(username, password, 0);
    }

    /**
     * Runs the service beside the app: {@code USERNAME PASSWORD [PORT]}; it prints the address to put in
     * the app's bootstrap file ({@code {"intl": "<address>"}}) and serves until the process ends.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: LoopbackService USERNAME PASSWORD [PORT]");
            System.exit(2);
        }
        LoopbackService service = new LoopbackService(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println(service.getUrl());
    }

    /** Where the app reaches it, e.g. as the server of the bootstrap file. */
    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
        try {
            pushServer.close();
        } catch (IOException ignored) {
            // the push connections end with the process
        }
    }

    /** A task as the app last sent it up, null when none came with that guid. */
    public JsonObject getTask(String guid) {
        synchronized (lock) {
            return tasks.get(guid);
        }
    }

    /** The privilege the note is shared with at that address, or null while it isn't. */
    public app.account.SharePrivilege getNoteSharePrivilege(String noteGuid, String address) {
        synchronized (lock) {
            for (app.account.SharedNote share : noteShares.getOrDefault(noteGuid, new ArrayList<>())) {
                if (address.equals(share.getRecipientIdentity().getContent())) {
                    return share.getPrivilege();
                }
            }
            return null;
        }
    }

    /** The privilege the notebook is shared with at that address, or null while it isn't. */
    public app.account.NotebookPrivilegeLevel getNotebookSharePrivilege(String notebookGuid, String address) {
        synchronized (lock) {
            return notebookShares.getOrDefault(notebookGuid, new HashMap<>()).get(address);
        }
    }

    /** Saves a search on the service, as the user's other clients do (NoteStore.createSearch); returns its guid. */
    public String createSearch(String name, String query) {
        synchronized (lock) {
            app.account.SavedSearch search = new app.account.SavedSearch();
            search.setGuid(UUID.randomUUID().toString());
            search.setName(name);
            search.setQuery(query);
            search.setUpdateSequenceNum(nextUsn());
            searches.put(search.getGuid(), search);
            return search.getGuid();
        }
    }

    /** Another client of the user sends a message to the thread: it is stored, and pushed to the app. */
    public void postMessage(long threadId, String body) {
        synchronized (lock) {
            Message2 message = new Message2();
            message.setMessageThreadId(threadId);
            message.setBody(body);
            storeMessage(message);
        }
    }

    /** The thread id of the message with that body that the service stores, null when none came. */
    public Long getMessageThreadId(String body) {
        synchronized (lock) {
            for (Message2 message : messages) {
                if (body.equals(message.getBody()) && threads.containsKey(message.getMessageThreadId())) {
                    return message.getMessageThreadId();
                }
            }
            return null;
        }
    }

    private String shardPrefix() {
        return url + "/shard/s1/";
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/third/tasks/app/sync")) {
                serveTaskSync(exchange);
                return;
            }
            if (path.equals("/third/rte/version/create") || path.equals("/third/rte/version/list")) {
                serveNoteVersions(exchange, path.endsWith("/create"));
                return;
            }
            if (path.startsWith(DISCOVERY)) {
                serveDiscovery(exchange, path.substring(DISCOVERY.length()));
                return;
            }
            if (path.equals("/third/auth/v1/register") || path.equals("/third/auth/v1/resetPassword")) {
                serveAccountForm(exchange, path.endsWith("/resetPassword"));
                return;
            }
            if (path.startsWith("/third/businessService/")) {
                serveBusinessService(exchange, path);
                return;
            }
            if (path.startsWith("/third/ocr/v1/")) {
                serveOcr(exchange, path.endsWith("/getLimit"));
                return;
            }
            if (path.equals("/third/profile/public/restful/public-user-profile")) {
                serveUserProfile(exchange);
                return;
            }
            if (path.startsWith("/third/tasks/app/inventory/")) {
                serveTaskTemplate(exchange, path);
                return;
            }
            if (path.startsWith("/third/payment/") || path.endsWith("/thirdpartypay/AndroidPayment.action")
                    || path.equals("/AmazonInAppPurchase.action")) {
                servePayment(exchange, path);
                return;
            }
            if (path.startsWith("/third/wallet/")) {
                serveWallet(exchange, path.substring("/third/wallet/".length()));
                return;
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                serveData(exchange, path);
                return;
            }
            byte[] request = readAll(exchange.getRequestBody());
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new java.io.ByteArrayInputStream(request), null));
            TProtocol out = new TBinaryProtocol(new TIOStreamTransport(null, reply));
            TMessage message = in.readMessageBegin();
            try {
                if (message.type != CALL) {
                    throw new TApplicationException(TApplicationException.PROTOCOL_ERROR, "not a call");
                }
                dispatch(message, in, out);
            } catch (TApplicationException e) {
                out.writeMessageBegin(new TMessage(message.name, EXCEPTION, message.seqid));
                e.write(out);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/x-thrift");
            exchange.sendResponseHeaders(200, reply.size());
            try (OutputStream body = exchange.getResponseBody()) {
                reply.writeTo(body);
            }
        } catch (TException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * Task sync: stores the tasks and task lists sent up (keyed by taskGuid / taskListGuid; operation 2, a removal,
     * is kept so that other clients remove theirs) and answers with those changed after the caller's lastSyncTime.
     */
    private void serveTaskSync(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("authorization");
        JsonObject request = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject answer = new JsonObject();
        synchronized (lock) {
            if (token == null || !tokens.contains(token)) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            long since = request.has("lastSyncTime") ? request.get("lastSyncTime").getAsLong() : 0L;
            taskClock = Math.max(taskClock + 1, System.currentTimeMillis());
            answer.addProperty("syncTime", taskClock);
            answer.add("tasks", syncTaskItems(tasks, request.getAsJsonArray("tasks"), "taskGuid", since));
            answer.add("taskLists", syncTaskItems(taskLists, request.getAsJsonArray("taskLists"), "taskListGuid", since));
        }
        sendJson(exchange, answer);
    }

    private JsonArray syncTaskItems(Map<String, JsonObject> store, JsonArray sent, String guidKey, long since) {
        if (sent != null) {
            for (JsonElement element : sent) {
                JsonObject item = element.getAsJsonObject();
                if (item.has(guidKey)) {
                    store.put(item.get(guidKey).getAsString(), item);
                    taskChanged.put(item.get(guidKey).getAsString(), taskClock);
                }
            }
        }
        JsonArray changed = new JsonArray();
        for (Map.Entry<String, JsonObject> item : store.entrySet()) {
            if (taskChanged.get(item.getKey()) > since) {
                changed.add(item.getValue());
            }
        }
        return changed;
    }

    /**
     * Note history. create stores the posted snapshot, desc and collaborator uids as a new version of that note,
     * stamped with the service's time (the app's POST carries its auth parameter nowhere, so none is checked);
     * list answers a signed-in caller with the note's versions older than ts (none given: the newest), newest
     * first, at most size of them, and whether older ones remain.
     */
    private void serveNoteVersions(HttpExchange exchange, boolean create) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        synchronized (lock) {
            if (create) {
                JsonObject sent = JsonParser.parseString(new String(readAll(exchange.getRequestBody()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject version = new JsonObject();
                version.add("snapshot", sent.get("snapshot"));
                version.add("desc", sent.get("desc"));
                version.add("uids", sent.get("collaboraters"));
                versionClock = Math.max(versionClock + 1, System.currentTimeMillis());
                version.addProperty("ts", versionClock);
                noteVersions.computeIfAbsent(sent.get("guid").getAsString(), guid -> new ArrayList<>()).add(version);
            } else if (!tokens.contains(query.getOrDefault("auth", ""))) {
                exchange.sendResponseHeaders(401, -1);
                return;
            } else {
                long before = Long.parseLong(query.getOrDefault("ts", "0"));
                int size = Integer.parseInt(query.getOrDefault("size", "10"));
                JsonArray page = new JsonArray();
                boolean more = false;
                List<JsonObject> stored = noteVersions.getOrDefault(query.get("guid"), new ArrayList<>());
                for (int i = stored.size() - 1; i >= 0; i--) {
                    if (before <= 0 || stored.get(i).get("ts").getAsLong() < before) {
                        if (page.size() == size) {
                            more = true;
                            break;
                        }
                        page.add(stored.get(i));
                    }
                }
                answer.addProperty("more", more);
                answer.add("data", page);
            }
        }
        sendJson(exchange, answer);
    }

    /** Note content ({@code note/<guid>}) and resource data ({@code res/<guid>}) under the web prefix. */
    private void serveData(HttpExchange exchange, String path) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        byte[] data = null;
        synchronized (lock) {
            String token = cookie != null && cookie.startsWith("auth=") ? cookie.substring(5) : null;
            // the user's own notes, or a joined notebook's to the token that its share opens
            SharedBook book = sharedTokens.get(token);
            Map<String, Note> store = book != null ? book.notes : notes;
            if (book != null || tokens.contains(token)) {
                String[] parts = path.split("/");
                String guid = parts[parts.length - 1];
                if (path.contains("/note/") && store.containsKey(guid) && store.get(guid).getContent() != null) {
                    data = store.get(guid).getContent().getBytes(StandardCharsets.UTF_8);
                } else if (path.contains("/res/")) {
                    Resource2 resource = findResource(store, guid);
                    if (resource != null && resource.getData() != null) {
                        data = resource.getData().getBody();
                    }
                }
            }
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(data);
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- calls ----

    private void dispatch(TMessage message, TProtocol in, TProtocol out) throws TException {
        Object result;
        synchronized (lock) {
            try {
                result = call(message, in);
            } catch (AuthFailure e) {
                EvernoteApiException invalid = new EvernoteApiException(ErrorCode.INVALID_AUTH);
                invalid.setParameter("authenticationToken");
                result = invalid;
            }
        }
        out.writeMessageBegin(new TMessage(message.name, REPLY, message.seqid));
        writeResult(out, result);
    }

    /** Reads the call's arguments and answers it. */
    private Object call(TMessage message, TProtocol in) throws TException {
        Map<Short, Object> args;
        Object result;
        {
            switch (message.name) {
                case "checkVersion":
                    readArgs(in, null);
                    result = Boolean.TRUE;
                    break;
                case "getBootstrapInfo":
                case "getYXBootstrapInfo":
                    readArgs(in, null);
                    result = bootstrapInfo();
                    break;
                case "getLoginInfo":
                    args = readArgs(in, structs(1, OpenIdLoginParam.class));
                    OpenIdLoginParam login = (OpenIdLoginParam) args.get((short) 1);
                    UserStatus status = new UserStatus();
                    status.setLoginStatus(login != null && username.equals(login.getUsernameOrEmail())
                            ? LoginStatus.PASSWORD : LoginStatus.NOT_FOUND);
                    if (login != null && registered(login.getUsernameOrEmail()) != null) {
                        status.setLoginStatus(registered(login.getUsernameOrEmail()).ssoRequired
                                ? LoginStatus.SSO : LoginStatus.PASSWORD);
                    }
                    result = withIdentity(status, login);
                    break;
                case "completeTwoFactorAuthentication":
                    args = readArgs(in, null);
                    result = completeTwoFactor((String) args.get((short) 1), (String) args.get((short) 2));
                    break;
                case "authenticateLongSession":
                    args = readArgs(in, structs(1, AuthenticationParameters.class));
                    result = authenticate((AuthenticationParameters) args.get((short) 1));
                    break;
                case "refreshAuthentication":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = authResult();
                    break;
                case "getUser":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = signedInAccounts.containsKey(args.get((short) 1))
                            ? signedInAccounts.get(args.get((short) 1)).user : user();
                    break;
                case "getUserUrls":
                    checkToken(readArgs(in, null).get((short) 1));
                    result = urls();
                    break;
                case "getSubscriptionInfo":
                    checkToken(readArgs(in, null).get((short) 1));
                    result = subscriptionInfo();
                    break;
                case "getPublicUserInfo":
                    readArgs(in, null);
                    PublicUserInfo info = new PublicUserInfo();
                    info.setUserId(userId);
                    info.setUsername(username);
                    info.setShardId("s1");
                    result = info;
                    break;
                case "getSyncState":
                    checkToken(readArgs(in, null).get((short) 1));
                    result = syncState();
                    break;
                case "getFilteredSyncChunk":
                    args = readArgs(in, structs(4, SyncChunkFilter.class));
                    checkToken(args.get((short) 1));
                    result = chunk((Integer) args.get((short) 2), (Integer) args.get((short) 3),
                            (SyncChunkFilter) args.get((short) 4));
                    break;
                case "createNote":
                case "updateNote":
                    args = readArgs(in, structs(2, Note.class));
                    if (sharedTokens.containsKey(args.get((short) 1))) {
                        // a note written into a joined notebook, with the token that its share opens
                        result = strip(sharedTokens.get(args.get((short) 1)).put((Note) args.get((short) 2)), false, false);
                        break;
                    }
                    checkToken(args.get((short) 1));
                    result = putNote((Note) args.get((short) 2), "createNote".equals(message.name));
                    break;
                case "getNote":
                    args = readArgs(in, null);
                    SharedBook opened = sharedBookOf(args.get((short) 1));
                    result = getNote(opened != null ? opened.notes : notes, (String) args.get((short) 2),
                            Boolean.TRUE.equals(args.get((short) 3)), Boolean.TRUE.equals(args.get((short) 4)));
                    break;
                case "getNoteSnippets":
                    args = readArgs(in, null);
                    SharedBook snipped = sharedBookOf(args.get((short) 1));
                    result = noteSnippets(snipped != null ? snipped.notes : notes, (List<?>) args.get((short) 2),
                            (Integer) args.get((short) 3));
                    break;
                case "copyNote":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = copyNote((String) args.get((short) 2), (String) args.get((short) 3));
                    break;
                case "expungeInactiveNotes":
                    checkToken(readArgs(in, null).get((short) 1));
                    result = expungeInactiveNotes();
                    break;
                case "createNotebook":
                    args = readArgs(in, structs(2, SyncedNotebook.class));
                    checkToken(args.get((short) 1));
                    SyncedNotebook created = (SyncedNotebook) args.get((short) 2);
                    created.setGuid(null);
                    result = putNotebook(created);
                    break;
                case "updateNotebook":
                    args = readArgs(in, structs(2, SyncedNotebook.class));
                    checkToken(args.get((short) 1));
                    result = putNotebook((SyncedNotebook) args.get((short) 2)).getUpdateSequenceNum();
                    break;
                case "expungeNotebook":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = expungeNotebook((String) args.get((short) 2));
                    break;
                case "expungeNote":
                case "expungeTag":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = "expungeNote".equals(message.name) ? expungeNote((String) args.get((short) 2))
                            : expungeTag((String) args.get((short) 2));
                    break;
                case "getNotebook":
                    args = readArgs(in, null);
                    SharedBook shared = sharedBookOf(args.get((short) 1));
                    result = known((shared != null ? shared.notebooks : notebooks).get((String) args.get((short) 2)),
                            "Notebook.guid");
                    break;
                case "getDefaultNotebook":
                    checkToken(readArgs(in, null).get((short) 1));
                    result = notebooks.get(defaultNotebookGuid);
                    break;
                case "listNotebooks":
                    checkToken(readArgs(in, null).get((short) 1));
                    result = new ArrayList<>(notebooks.values());
                    break;
                case "listLinkedNotebooks":
                    checkToken(readArgs(in, null).get((short) 1));
                    result = new ArrayList<>(linkedNotebooks.values());
                    break;
                case "createTag":
                case "updateTag":
                    args = readArgs(in, structs(2, Tag.class));
                    checkToken(args.get((short) 1));
                    Tag stored = putTag((Tag) args.get((short) 2), "createTag".equals(message.name));
                    result = "createTag".equals(message.name) ? stored : (Object) stored.getUpdateSequenceNum();
                    break;
                case "getSyncChunk":
                    args = readArgs(in, structs(2, app.message.SyncChunkFilter.class));
                    checkToken(args.get((short) 1));
                    result = messageChunk((app.message.SyncChunkFilter) args.get((short) 2));
                    break;
                case "createMessageThread":
                    args = readArgs(in, structs(2, ThreadDetails.class));
                    checkToken(args.get((short) 1));
                    result = createThread((ThreadDetails) args.get((short) 2));
                    break;
                case "sendMessage":
                    args = readArgs(in, structs(2, Message2.class));
                    checkToken(args.get((short) 1));
                    result = sendMessage((Message2) args.get((short) 2));
                    break;
                case "updateReadStatus":
                case "updateDeleteStatus":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = markThread((Long) args.get((short) 2), (Long) args.get((short) 3),
                            "updateReadStatus".equals(message.name));
                    break;
                case "renameThread":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = renameThread((Long) args.get((short) 2), (String) args.get((short) 3));
                    break;
                case "setUserFullName":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    fullName = (String) args.get((short) 2);
                    result = null;
                    break;
                case "setUserProfilePhoto":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    photoLastUpdated = System.currentTimeMillis();
                    result = null;
                    break;
                case "leaveWorkspace":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = leaveWorkspace((String) args.get((short) 2));
                    break;
                case "setUserSetting":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    userSettings.put((Integer) args.get((short) 2), (String) args.get((short) 3));
                    result = null;
                    break;
                case "getMarketingPromotionCardV4":
                    args = readArgs(in, structs(1, app.account2.ClientAuth.class));
                    checkToken(((app.account2.ClientAuth) args.get((short) 1)).getAuthToken());
                    result = new ArrayList<>(promotionCards);
                    break;
                case "getMarketingPromotionActivityListV3":
                    args = readArgs(in, structs(1, app.account2.AuthRequest.class));
                    checkToken(((app.account2.AuthRequest) args.get((short) 1)).getAuthToken());
                    result = new ArrayList<>(promotionCards);
                    break;
                case "getPromotionStatus":
                case "promotionsShown":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = promotions(args.get((short) 2), "promotionsShown".equals(message.name));
                    break;
                case "shareNote":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = shareNote((String) args.get((short) 2));
                    break;
                case "shareNoteWithRecipients":
                    args = readArgs(in, structs(2, app.search.NoteRecipients.class));
                    checkToken(args.get((short) 1));
                    result = shareNoteWithRecipients((app.search.NoteRecipients) args.get((short) 2));
                    break;
                case "getNoteShares":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = noteShares((String) args.get((short) 2));
                    break;
                case "applyShareTemplate":
                    args = readArgs(in, structs(2, app.search.ShareTemplate.class));
                    SharedBook sharing = sharedBookOf(args.get((short) 1));
                    result = applyShareTemplate(sharing != null ? sharing.notebooks : notebooks,
                            (app.search.ShareTemplate) args.get((short) 2));
                    break;
                case "findNotesMetadata":
                    args = readArgs(in, structs(2, app.search.NoteCountOptions.class));
                    SharedBook searched = sharedBookOf(args.get((short) 1));
                    result = searchNotes(searched != null ? searched.notes.values() : notes.values(),
                            searched != null ? searched.notebooks : notebooks,
                            (app.search.NoteCountOptions) args.get((short) 2), (Integer) args.get((short) 3),
                            (Integer) args.get((short) 4));
                    break;
                case "authenticateToBusiness":
                    checkToken(readArgs(in, null).get((short) 1));
                    result = authenticateToBusiness();
                    break;
                case "expungeUser":
                    args = readArgs(in, structs(2, app.account2.IdentityOtpParam.class));
                    checkToken(args.get((short) 1));
                    result = expungeUser((String) args.get((short) 1), (app.account2.IdentityOtpParam) args.get((short) 2));
                    break;
                case "authenticateToSharedNotebook":
                case "getSharedNotebookByAuth":
                case "createLinkedNotebook":
                    result = linkedCall(message.name, readArgs(in, structs(2, LinkedNotebook.class)));
                    break;
                case "setSyncEnabled":
                    args = readArgs(in, null);
                    checkToken(args.get((short) 1));
                    result = publishNotebook((String) args.get((short) 2), Boolean.TRUE.equals(args.get((short) 3)));
                    break;
                case "getLinkedNotebookSyncState":
                case "getLinkedNotebookSyncChunk":
                    args = readArgs(in, structs(2, LinkedNotebook.class));
                    if (sharedTokens.containsKey(args.get((short) 1))) {
                        result = linkedCall(message.name, args);
                        break;
                    }
                    checkToken(args.get((short) 1));
                    result = linkedNotebookChunk((LinkedNotebook) args.get((short) 2),
                            "getLinkedNotebookSyncState".equals(message.name) ? null : (Integer) args.get((short) 3),
                            args.containsKey((short) 4) ? (Integer) args.get((short) 4) : 0);
                    break;
                default:
                    TProtocolUtil.skip(in, TType.STRUCT);
                    throw new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                            "Invalid method name: '" + message.name + "'");
            }
        }
        return result;
    }

    /** A call's arguments by field id; the given ids are read as those structs, the rest as plain values. */
    private static Map<Short, Object> readArgs(TProtocol in, Map<Short, Class<? extends TBase<?>>> structs)
            throws TException {
        Map<Short, Object> args = new HashMap<>();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                return args;
            }
            switch (field.type) {
                case TType.STRING:
                    args.put(field.id, in.readString());
                    break;
                case TType.I32:
                    args.put(field.id, in.readI32());
                    break;
                case TType.I64:
                    args.put(field.id, in.readI64());
                    break;
                case TType.BOOL:
                    args.put(field.id, in.readBool());
                    break;
                case TType.LIST:
                    TList list = in.readListBegin();
                    List<Object> items = new ArrayList<>();
                    for (int i = 0; i < list.size; i++) {
                        if (list.elementType == TType.STRING) {
                            items.add(in.readString());
                        } else {
                            TProtocolUtil.skip(in, list.elementType);
                        }
                    }
                    args.put(field.id, items);
                    break;
                case TType.STRUCT:
                    if (structs != null && structs.containsKey(field.id)) {
                        try {
                            TBase<?> struct = structs.get(field.id).getDeclaredConstructor().newInstance();
                            struct.read(in);
                            args.put(field.id, struct);
                        } catch (ReflectiveOperationException e) {
                            throw new TException(e);
                        }
                    } else {
                        TProtocolUtil.skip(in, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(in, field.type);
            }
        }
    }

    private static Map<Short, Class<? extends TBase<?>>> structs(int id, Class<? extends TBase<?>> type) {
        Map<Short, Class<? extends TBase<?>>> structs = new HashMap<>();
        structs.put((short) id, type);
        return structs;
    }

    /** The reply's field 0 (the value), or field 1 (the user exception) when the call failed. */
    private static void writeResult(TProtocol out, Object result) throws TException {
        if (result instanceof EvernoteApiException) {
            out.writeFieldBegin(new TField("userException", TType.STRUCT, (short) 1));
            ((EvernoteApiException) result).write(out);
        } else if (result instanceof ClaimAlreadyLinkedException) {
            out.writeFieldBegin(new TField("notFoundException", TType.STRUCT, (short) 3));
            ((ClaimAlreadyLinkedException) result).write(out);
        } else if (result instanceof Boolean) {
            out.writeFieldBegin(new TField("success", TType.BOOL, (short) 0));
            out.writeBool((Boolean) result);
        } else if (result instanceof Integer) {
            out.writeFieldBegin(new TField("success", TType.I32, (short) 0));
            out.writeI32((Integer) result);
        } else if (result instanceof Long) {
            out.writeFieldBegin(new TField("success", TType.I64, (short) 0));
            out.writeI64((Long) result);
        } else if (result instanceof String) {
            out.writeFieldBegin(new TField("success", TType.STRING, (short) 0));
            out.writeString((String) result);
        } else if (result instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) result;
            out.writeFieldBegin(new TField("success", TType.MAP, (short) 0));
            out.writeMapBegin(new TMap(TType.STRING, TType.STRING, map.size()));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                out.writeString((String) entry.getKey());
                out.writeString((String) entry.getValue());
            }
        } else if (result instanceof List) {
            List<?> list = (List<?>) result;
            out.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
            out.writeListBegin(new TList(TType.STRUCT, list.size()));
            for (Object item : list) {
                ((TBase<?>) item).write(out);
            }
        } else if (result != null) {
            out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
            ((TBase<?>) result).write(out);
        }
        out.writeFieldStop();
    }

    private void checkToken(Object token) throws TException {
        if (!(token instanceof String) || !tokens.contains(token)) {
            throw new AuthFailure();
        }
    }

    /** The shared notebook that the token opens, or null for the user's own token (checked). */
    private SharedBook sharedBookOf(Object token) throws TException {
        SharedBook book = sharedTokens.get(token);
        if (book == null) {
            checkToken(token);
        }
        return book;
    }

    /** A failed token check, answered as the service's "invalid auth" user exception. */
    private static final class AuthFailure extends TException {
    }

    // ---- user store ----

    private BootstrapInfo bootstrapInfo() {
        ServiceConfig settings = new ServiceConfig();
        // the host alone, as a service names it: the app takes the scheme of its bootstrap file's address (plain http)
        settings.setServiceHost(url.substring("http://".length()));
        settings.setMarketingUrl(url);
        settings.setSupportUrl(url);
        settings.setAccountEmailDomain("loopback.example");
        BootstrapProfile profile = new BootstrapProfile();
        profile.setName("loopback");
        profile.setSettings(settings);
        BootstrapInfo info = new BootstrapInfo();
        List<BootstrapProfile> profiles = new ArrayList<>();
        profiles.add(profile);
        // the second profile, on this service too, under the name that the app's code gives its China service
        BootstrapProfile china = new BootstrapProfile();
        china.setName("Evernote-China");
        china.setSettings(settings);
        profiles.add(china);
        info.setProfiles(profiles);
        return info;
    }

    private Object authenticate(AuthenticationParameters parameters) {
        if (parameters != null && registered(parameters.getUsernameOrEmail()) != null) {
            return authenticateRegistered(registered(parameters.getUsernameOrEmail()), parameters);
        }
        if (parameters == null || !username.equals(parameters.getUsernameOrEmail())) {
            EvernoteApiException e = new EvernoteApiException(ErrorCode.INVALID_AUTH);
            e.setParameter("username");
            return e;
        }
        if (!password.equals(parameters.getPassword())) {
            EvernoteApiException e = new EvernoteApiException(ErrorCode.INVALID_AUTH);
            e.setParameter("password");
            return e;
        }
        return authResult();
    }

    private ItemPayload authResult() {
        String token = "S=s1:U=" + userId + ":" + UUID.randomUUID();
        tokens.add(token);
        long now = System.currentTimeMillis();
        ItemPayload result = new ItemPayload();
        result.setAuthenticationToken(token);
        result.setCurrentTime(now);
        result.setExpiration(now + 365L * 24 * 3600 * 1000);
        result.setUser(user());
        result.setUrls(urls());
        result.setNoteStoreUrl(url + "/shard/s1/notestore");
        result.setWebApiUrlPrefix(shardPrefix());
        result.setSecondFactorRequired(false);
        return result;
    }

    /** Not subscribed: the user stays on the free level, with nothing pending. */
    private static app.account.SubscriptionInfo subscriptionInfo() {
        app.account.SubscriptionInfo info = new app.account.SubscriptionInfo();
        info.setCurrentTime(System.currentTimeMillis());
        info.setCurrentlySubscribed(false);
        info.setSubscriptionRecurring(false);
        info.setSubscriptionPending(false);
        info.setSubscriptionCancellationPending(false);
        info.setServiceLevelsEligibleForPurchase(new HashSet<>());
        return info;
    }

    private User user() {
        User user = new User();
        user.setId(userId);
        user.setUsername(username);
        user.setName(fullName);
        if (photoLastUpdated != 0) {
            user.setPhotoLastUpdated(photoLastUpdated);
        }
        user.setEmail(username + "@loopback.example");
        user.setShardId("s1");
        if (serviceLevel != null) {
            user.setServiceLevel(serviceLevel);
        }
        addBusiness(user);
        return user;
    }

    /** Sets the user's tier, as the service's billing does once the user has paid: for a test's own call only. */
    public void setServiceLevel(app.account.ServiceLevel level) {
        synchronized (lock) {
            serviceLevel = level;
        }
    }

    private ServerUrls urls() {
        ServerUrls urls = new ServerUrls();
        urls.setNoteStoreUrl(url + "/shard/s1/notestore");
        urls.setUserStoreUrl(url + "/edam/user");
        urls.setUtilityUrl(url + "/shard/s1/utility");
        urls.setMessageStoreUrl(url + "/shard/s1/messagestore");
        urls.setWebApiUrlPrefix(shardPrefix());
        urls.setUserWebSocketUrl("ws://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + pushServer.getLocalPort() + "/push");
        return urls;
    }

    // ---- note store ----

    private int nextUsn() {
        return ++updateCount;
    }

    private SyncedNotebook putNotebook(SyncedNotebook notebook) {
        if (notebook.getGuid() == null) {
            notebook.setGuid(UUID.randomUUID().toString());
            notebook.setServiceCreated(System.currentTimeMillis());
        } else if (!notebook.isSetBusinessNotebook() && notebooks.containsKey(notebook.getGuid())) {
            // an update that leaves the business side out keeps it
            notebook.setBusinessNotebook(notebooks.get(notebook.getGuid()).getBusinessNotebook());
        }
        notebook.setServiceUpdated(System.currentTimeMillis());
        notebook.setUpdateSequenceNum(nextUsn());
        notebooks.put(notebook.getGuid(), notebook);
        return notebook;
    }

    private Object putNote(Note note, boolean create) {
        if (create) {
            note.setGuid(UUID.randomUUID().toString());
            if (!note.isSetActive()) {
                // a new note is in use unless it was sent as deleted
                note.setActive(true);
            }
        } else if (!notes.containsKey(note.getGuid())) {
            return new ClaimAlreadyLinkedException("Note.guid", note.getGuid());
        }
        if (note.getNotebookGuid() == null || !notebooks.containsKey(note.getNotebookGuid())) {
            note.setNotebookGuid(defaultNotebookGuid);
        }
        if (note.getAttributes() == null) {
            // every stored note has its attributes, empty when none were sent
            note.setAttributes(new app.account.NoteAttributes());
        }
        int usn = nextUsn();
        note.setUpdateSequenceNum(usn);
        uploaded += fill(note, notes.get(note.getGuid()), usn);
        notes.put(note.getGuid(), note);
        return strip(note, false, false);
    }

    /**
     * Fills in a note stored over {@code stored} (null: a new note) as the service does: an update keeps the content
     * (with its hash and length) and the resources that it leaves out, and the data of a resource sent without its
     * body; each resource gets a guid, the note's guid, the USN and its data's hash and size. Answers the bytes that
     * came with it and that the note didn't hold.
     */
    private static int fill(Note note, Note stored, int usn) {
        int sent = hashContent(note);
        if (stored != null && note.getContent() == null) {
            note.setContent(stored.getContent());
            hashContent(note);
        }
        if (stored != null && note.getResources() == null) {
            note.setResources(stored.getResources());
        }
        if (note.getResources() != null) {
            for (Resource2 resource : note.getResources()) {
                if (resource.getGuid() == null) {
                    resource.setGuid(UUID.randomUUID().toString());
                }
                resource.setNoteGuid(note.getGuid());
                resource.setUpdateSequenceNum(usn);
                Data data = resource.getData();
                if (data != null && data.getBody() != null) {
                    data.setBodyHash(md5(data.getBody()));
                    data.setSize(data.getBody().length);
                    if (heldResource(stored, data.getBodyHash()) == null) {
                        sent += data.getSize();
                    }
                } else if (data != null) {
                    // sent without its body: the stored resource of that hash keeps its data
                    Resource2 held = heldResource(stored, data.getBodyHash());
                    if (held != null) {
                        resource.setData(held.getData());
                    }
                }
            }
        }
        return sent;
    }

    /** Sets the note's content hash and length from its content; returns that length (0 without content). */
    private static int hashContent(Note note) {
        if (note.getContent() == null) {
            return 0;
        }
        byte[] content = note.getContent().getBytes(StandardCharsets.UTF_8);
        note.setContentHash(md5(content));
        note.setContentLength(content.length);
        return content.length;
    }

    /** The stored note's (null: none yet) resource with data of this hash, null when it holds none. */
    private static Resource2 heldResource(Note stored, byte[] hash) {
        if (stored != null && stored.getResources() != null) {
            for (Resource2 resource : stored.getResources()) {
                if (resource.getData() != null && Arrays.equals(resource.getData().getBodyHash(), hash)) {
                    return resource;
                }
            }
        }
        return null;
    }

    /** Turns on the note's public link: its share key, kept while the note stays shared. */
    private Object shareNote(String guid) {
        Note note = notes.get(guid);
        if (note == null) {
            return new ClaimAlreadyLinkedException("Note.guid", guid);
        }
        if (!noteShareKeys.containsKey(guid)) {
            noteShareKeys.put(guid, UUID.randomUUID().toString().replace("-", ""));
            note.getAttributes().setShareDate(System.currentTimeMillis());
            note.setUpdateSequenceNum(nextUsn());
        }
        return noteShareKeys.get(guid);
    }

    private Object getNote(Map<String, Note> store, String guid, boolean withContent, boolean withResourcesData) {
        Note note = store.get(guid);
        if (note == null) {
            return new ClaimAlreadyLinkedException("Note.guid", guid);
        }
        return strip(note, withContent, withResourcesData);
    }

    /** The text of each stored note's content (its tags left out), cut to the length asked; notes not held are left out. */
    private static Map<String, String> noteSnippets(Map<String, Note> store, List<?> guids, int maxLength) {
        Map<String, String> snippets = new HashMap<>();
        for (Object guid : guids) {
            Note note = store.get(guid);
            if (note != null && note.getContent() != null) {
                String text = note.getContent().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                snippets.put((String) guid, text.substring(0, Math.min(maxLength, text.length())));
            }
        }
        return snippets;
    }

    /** A new note in the notebook with the stored note's title, content, attributes and resources (as new ones). */
    private Object copyNote(String guid, String notebookGuid) {
        Note stored = notes.get(guid);
        if (stored == null) {
            return new ClaimAlreadyLinkedException("Note.guid", guid);
        }
        Note copy = copy(stored, new Note());
        copy.setNotebookGuid(notebookGuid);
        if (copy.getResources() != null) {
            for (Resource2 resource : copy.getResources()) {
                resource.setGuid(null);
            }
        }
        return putNote(copy, true);
    }

    /** A copy of the stored note, without its content or resource data unless asked. */
    private static Note strip(Note stored, boolean withContent, boolean withResourcesData) {
        Note note = copy(stored, new Note());
        if (!withContent) {
            note.setContent(null);
        }
        if (!withResourcesData && note.getResources() != null) {
            for (Resource2 resource : note.getResources()) {
                if (resource.getData() != null) {
                    resource.getData().setBody(null);
                }
            }
        }
        return note;
    }

    /** A deep copy through the struct's own encoding. */
    private static <T extends TBase<?>> T copy(TBase<?> from, T to) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            from.write(new TBinaryProtocol(new TIOStreamTransport(null, bytes)));
            to.read(new TBinaryProtocol(new TIOStreamTransport(new java.io.ByteArrayInputStream(bytes.toByteArray()), null)));
            return to;
        } catch (TException e) {
            throw new IllegalStateException(e);
        }
    }

    private int expungeInactiveNotes() {
        List<String> gone = new ArrayList<>();
        for (Note note : notes.values()) {
            if (!note.isActive()) {
                gone.add(note.getGuid());
            }
        }
        if (gone.isEmpty()) {
            return updateCount;
        }
        int usn = nextUsn();
        for (String guid : gone) {
            notes.remove(guid);
            expungedNotes.put(guid, usn);
        }
        return usn;
    }

    /** Removes the notebook and expunges its notes; the default notebook stays. */
    private Object expungeNotebook(String guid) {
        if (!notebooks.containsKey(guid) || guid.equals(defaultNotebookGuid)) {
            return new ClaimAlreadyLinkedException("Notebook.guid", null);
        }
        int usn = nextUsn();
        notebooks.remove(guid);
        expungedNotebooks.put(guid, usn);
        for (java.util.Iterator<Note> it = notes.values().iterator(); it.hasNext(); ) {
            Note note = it.next();
            if (guid.equals(note.getNotebookGuid())) {
                it.remove();
                expungedNotes.put(note.getGuid(), usn);
            }
        }
        return usn;
    }

    /**
     * Publishes a notebook to the user's business or takes it back (setSyncEnabled, which the publish screen's
     * unpublish sends with false); publishing with a description and privilege is an updateNotebook.
     */
    private Object publishNotebook(String guid, boolean published) {
        SyncedNotebook notebook = notebooks.get(guid);
        if (notebook == null) {
            return new ClaimAlreadyLinkedException("Notebook.guid", guid);
        }
        notebook.setPublished(published);
        notebook.setServiceUpdated(System.currentTimeMillis());
        notebook.setUpdateSequenceNum(nextUsn());
        return null;
    }

    private Object known(Object value, String parameter) {
        return value != null ? value : new ClaimAlreadyLinkedException(parameter, null);
    }

    private Resource2 findResource(Map<String, Note> store, String guid) {
        for (Note note : store.values()) {
            if (note.getResources() != null) {
                for (Resource2 resource : note.getResources()) {
                    if (guid.equals(resource.getGuid())) {
                        return resource;
                    }
                }
            }
        }
        return null;
    }

    /**
     * What changed after {@code afterUsn}, at most {@code maxEntries} entries in USN order, as the
     * filter asks for: notes come without content or resource data, as the app fetches those later.
     */
    private SyncChunk chunk(int afterUsn, int maxEntries, SyncChunkFilter filter) {
        List<Object[]> changes = new ArrayList<>();
        for (SyncedNotebook notebook : notebooks.values()) {
            if (notebook.getUpdateSequenceNum() > afterUsn && filter.isIncludeNotebooks()) {
                changes.add(new Object[]{notebook.getUpdateSequenceNum(), notebook});
            }
        }
        for (Tag tag : tags.values()) {
            if (tag.getUpdateSequenceNum() > afterUsn && filter.isIncludeTags()) {
                changes.add(new Object[]{tag.getUpdateSequenceNum(), tag});
            }
        }
        for (Note note : notes.values()) {
            if (note.getUpdateSequenceNum() > afterUsn && filter.isIncludeNotes()) {
                changes.add(new Object[]{note.getUpdateSequenceNum(), note});
            }
        }
        for (app.account.SavedSearch search : searches.values()) {
            if (search.getUpdateSequenceNum() > afterUsn && filter.isIncludeSearches()) {
                changes.add(new Object[]{search.getUpdateSequenceNum(), search});
            }
        }
        for (Map.Entry<String, Integer> expunged : expungedNotes.entrySet()) {
            if (expunged.getValue() > afterUsn && filter.isIncludeExpunged()) {
                changes.add(new Object[]{expunged.getValue(), expunged.getKey()});
            }
        }
        addExpunged(changes, afterUsn, filter);
        addLinkedNotebooks(changes, afterUsn, filter);
        changes.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
        int limit = Math.max(1, maxEntries);
        List<Object[]> taken = changes.subList(0, Math.min(limit, changes.size()));
        SyncChunk chunk = new SyncChunk();
        for (Object[] change : taken) {
            Object item = change[1];
            if (item instanceof SyncedNotebook) {
                chunk.addToNotebooks((SyncedNotebook) item);
            } else if (item instanceof Tag) {
                chunk.addToTags((Tag) item);
            } else if (item instanceof Note) {
                chunk.addToNotes(strip((Note) item, false, false));
            } else if (item instanceof app.account.SavedSearch) {
                chunk.addToSearches((app.account.SavedSearch) item);
            } else if (item instanceof LinkedNotebook) {
                chunk.addToLinkedNotebooks((LinkedNotebook) item);
            } else if (change.length > 2) {
                addExpunged(chunk, change);
            } else {
                chunk.addToExpungedNotes((String) item);
            }
        }
        // a chunk holding all that is left reaches the update count, past what the filter left out
        int high = taken.size() == changes.size() ? updateCount : (Integer) taken.get(taken.size() - 1)[0];
        if (high > afterUsn) {
            chunk.setChunkHighUSN(high);
        }
        return chunk;
    }

    // ---- message store ----

    private long nextEventId() {
        return ++messageEventCount;
    }

    /** Stores a message of a known thread under the next event id, as sent by the user now. */
    private Object storeMessage(Message2 message) {
        MessageThread thread = threads.get(message.getMessageThreadId());
        if (thread == null) {
            return new ClaimAlreadyLinkedException("Message.messageThreadId", String.valueOf(message.getMessageThreadId()));
        }
        long eventId = nextEventId();
        message.setId(eventId);
        message.setEventId(eventId);
        message.setSenderId(userId);
        message.setSentAt(System.currentTimeMillis());
        messages.add(message);
        ThreadSummary summary = thread.getMessageThread();
        summary.setSnippet(message.getBody());
        summary.setLastMessageSentAt(message.getSentAt());
        summary.setThreadMaxMessageId(message.getId());
        summary.setThreadMaxUserMessageId(message.getId());
        thread.setEventId(eventId);
        push();
        return message;
    }

    private Object createThread(ThreadDetails details) {
        if (details == null || details.getMessage() == null) {
            EvernoteApiException e = new EvernoteApiException(ErrorCode.BAD_DATA_FORMAT);
            e.setParameter("MessageThread.message");
            return e;
        }
        long threadId = nextEventId();
        ThreadSummary summary = new ThreadSummary();
        summary.setId(threadId);
        summary.setName(details.getMessageThreadName());
        List<Long> participants = new ArrayList<>();
        participants.add((long) userId);
        // each person the app names gets an identity, handed on in the next message chunk
        for (app.account.Contact2 contact : details.isSetParticipants() ? details.getParticipants() : new ArrayList<app.account.Contact2>()) {
            app.account.ContactConnection identity = new app.account.ContactConnection();
            identity.setId(nextEventId());
            identity.setEventId(identity.getId());
            identity.setContact(contact);
            contactIdentities.add(identity);
            participants.add(identity.getId());
        }
        summary.setParticipantIds(participants);
        MessageThread thread = new MessageThread();
        thread.setMessageThread(summary);
        threads.put(threadId, thread);
        Message2 message = details.getMessage();
        message.setMessageThreadId(threadId);
        storeMessage(message);
        ThreadCreateResult result = new ThreadCreateResult();
        result.setMessageThreadId(threadId);
        result.setMessageId(message.getId());
        return result;
    }

    private Object sendMessage(Message2 message) {
        return storeMessage(message);
    }

    /** Marks a thread read or deleted up to a message; answers the event id of the change. */
    private Object markThread(Long threadId, Long messageId, boolean read) {
        MessageThread thread = threadId != null ? threads.get(threadId) : null;
        if (thread == null || messageId == null) {
            return new ClaimAlreadyLinkedException("MessageThread.id", String.valueOf(threadId));
        }
        if (read) {
            thread.setLastReadMessageId(messageId);
        } else {
            thread.setMaxDeletedMessageId(messageId);
        }
        long eventId = nextEventId();
        thread.setEventId(eventId);
        return eventId;
    }

    private Object renameThread(Long threadId, String name) {
        MessageThread thread = threadId != null ? threads.get(threadId) : null;
        if (thread == null) {
            return new ClaimAlreadyLinkedException("MessageThread.id", String.valueOf(threadId));
        }
        thread.getMessageThread().setName(name);
        thread.setEventId(nextEventId());
        return null;
    }

    /** The threads and messages whose event came after the filter's event id, all at once. */
    private app.message.SyncChunk messageChunk(app.message.SyncChunkFilter filter) {
        long after = filter != null ? filter.getAfterEventId() : 0;
        List<MessageThread> changedThreads = new ArrayList<>();
        for (MessageThread thread : threads.values()) {
            if (thread.getEventId() > after) {
                changedThreads.add(thread);
            }
        }
        List<Message2> newMessages = new ArrayList<>();
        for (Message2 message : messages) {
            if (message.getEventId() > after) {
                newMessages.add(message);
            }
        }
        List<app.account.ContactConnection> newIdentities = new ArrayList<>();
        for (app.account.ContactConnection identity : contactIdentities) {
            if (identity.getEventId() > after) {
                newIdentities.add(identity);
            }
        }
        app.message.SyncChunk chunk = new app.message.SyncChunk();
        chunk.setThreads(changedThreads);
        chunk.setIdentities(newIdentities);
        chunk.setMessages(newMessages);
        chunk.setChunkMaxEventId(messageEventCount);
        chunk.setUserMaxEventId(messageEventCount);
        return chunk;
    }

    // ---- utility ----

    /** The status of each promotion asked for; those shown now count one more showing. */
    private List<Promotion> promotions(Object ids, boolean shown) {
        List<Promotion> status = new ArrayList<>();
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                Promotion promotion = promotions.computeIfAbsent((String) id, key -> {
                    Promotion fresh = new Promotion();
                    fresh.setPromotionId(key);
                    fresh.setShownCount(0);
                    return fresh;
                });
                if (shown) {
                    promotion.setShownCount(promotion.getShownCount() + 1);
                    promotion.setTimeLastShown(System.currentTimeMillis());
                }
                status.add(promotion);
            }
        }
        return status;
    }

    /** The marketing promotions that the service offers the user, as its staff store them. */
    private final List<app.account2.PageCard> promotionCards = new ArrayList<>();

    /** Stores a marketing promotion, as the service's staff do: the marketing card and the promotion list offer it. */
    public void addPromotionCard(app.account2.PageCard card) {
        synchronized (lock) {
            promotionCards.add(card);
        }
    }

    // ---- tags ----

    private Tag putTag(Tag tag, boolean create) {
        if (create || tag.getGuid() == null) {
            tag.setGuid(UUID.randomUUID().toString());
        }
        tag.setUpdateSequenceNum(nextUsn());
        tags.put(tag.getGuid(), tag);
        return tag;
    }

    /**
     * The sync state: the update count, the message store's event count and the bytes the user uploaded, with the
     * current time; the other fields stay unset, so no full sync is asked for.
     */
    private SyncState syncState() {
        SyncState state = new SyncState();
        state.setUploaded(uploaded);
        state.setUserMaxMessageEventId(messageEventCount);
        state.setCurrentTime(System.currentTimeMillis());
        state.setUpdateCount(updateCount);
        return state;
    }

    // ---- OCR ----

    /** Images the OCR endpoint may recognise for the user in one period, and how many it has recognised. */
    private static final int OCR_QUOTA = 20;
    private int ocrUsed;

    /**
     * OCR: getLimit answers the signed-in caller with the quota and how much of it is used; ocr decodes the posted
     * image (base64), reads its text with Debian's tesseract and answers each line it found as a word result (the
     * result is a JSON string inside the content, as the app parses it), counting the image against the quota.
     */
    private void serveOcr(HttpExchange exchange, boolean limit) throws IOException {
        JsonObject sent = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject answer = new JsonObject();
        synchronized (lock) {
            if (!sent.has("authToken") || !tokens.contains(sent.get("authToken").getAsString())) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
        }
        if (limit) {
            JsonObject content = new JsonObject();
            content.addProperty("quota", OCR_QUOTA);
            synchronized (lock) {
                content.addProperty("used", ocrUsed);
            }
            answer.add("content", content);
        } else {
            // Read outside the lock: the other calls go on while tesseract works.
            JsonArray words = new JsonArray();
            for (String line : recognise(java.util.Base64.getDecoder().decode(sent.get("image").getAsString()))) {
                JsonObject word = new JsonObject();
                word.addProperty("words", line);
                words.add(word);
            }
            synchronized (lock) {
                if (ocrUsed >= OCR_QUOTA) {
                    answer.addProperty("code", 11429);
                } else {
                    ocrUsed++;
                    JsonObject result = new JsonObject();
                    result.add("words_result", words);
                    result.addProperty("words_result_num", words.size());
                    JsonObject content = new JsonObject();
                    content.addProperty("result", result.toString());
                    answer.add("content", content);
                }
            }
        }
        if (!answer.has("code")) {
            answer.addProperty("code", 200);
        }
        sendJson(exchange, answer);
    }

    /** The non-blank lines of text that tesseract reads in the image. */
    private static List<String> recognise(byte[] image) throws IOException {
        java.nio.file.Path file = java.nio.file.Files.createTempFile("ocr", ".img");
        try {
            java.nio.file.Files.write(file, image);
            Process process = new ProcessBuilder("tesseract", file.toString(), "stdout").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed");
            }
            List<String> lines = new ArrayList<>();
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            java.nio.file.Files.deleteIfExists(file);
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- public-notes feed ----

    private static final String DISCOVERY = "/third/discovery/client/restful/public/";
    /** The notes published to the feed (by note guid), in the order they were published, as the feed sends them. */
    private final Map<String, JsonObject> publicNotes = new LinkedHashMap<>();
    /** Guids of the public notes the user likes. */
    private final Set<String> likedNotes = new HashSet<>();

    /**
     * Publishes a stored note of the user to the feed, as the service's publish page does (the app hands
     * publishing to that page): its title, the text of its content as the description, and the user as author.
     */
    public void publishNote(String noteGuid) {
        synchronized (lock) {
            Note note = notes.get(noteGuid);
            if (note == null) {
                throw new IllegalArgumentException("no note " + noteGuid);
            }
            JsonObject item = new JsonObject();
            item.addProperty("noteGuid", noteGuid);
            item.addProperty("title", note.getTitle());
            item.addProperty("description", note.getContent() == null ? ""
                    : note.getContent().replaceAll("<[^>]*>", " ").trim());
            item.addProperty("publishTime", System.currentTimeMillis());
            item.addProperty("userId", userId);
            item.addProperty("encryptedUserId", "user-" + userId);
            item.addProperty("userNickname", fullName);
            item.addProperty("isRepliable", true);
            publicNotes.put(noteGuid, item);
        }
    }

    /** How many like the public note with that guid (the one user: 0 or 1). */
    public int getLikeCount(String noteGuid) {
        synchronized (lock) {
            return likedNotes.contains(noteGuid) ? 1 : 0;
        }
    }

    /**
     * The feed's calls, for a caller signed in with the auth header or cookie; the parameters come in the query
     * or, for a POST, as a JSON object. The home page pages through the published notes, newest first, from the
     * offset that the last page's pageBreak gave (empty on the last page); like and unlike mark a public note.
     */
    private void serveDiscovery(HttpExchange exchange, String call) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("auth");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (token == null && cookie != null && cookie.startsWith("auth=")) {
            token = cookie.substring(5);
        }
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String sent = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (sent.startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(sent).getAsJsonObject().entrySet()) {
                params.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        JsonObject answer = new JsonObject();
        synchronized (lock) {
            if ((token == null || !tokens.contains(token)) && !call.startsWith("search/")) {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            }
            String guid = params.get("noteGuid");
            if (call.equals("v2/discovery/homepage")) {
                List<JsonObject> published = new ArrayList<>(publicNotes.values());
                java.util.Collections.reverse(published);
                String pageBreak = params.getOrDefault("notePagination.pageBreak", "");
                int from = pageBreak.isEmpty() ? 0 : Integer.parseInt(pageBreak);
                int size = Integer.parseInt(params.getOrDefault("notePagination.pageSize", "10"));
                int to = Math.min(published.size(), from + size);
                JsonArray page = new JsonArray();
                for (JsonObject item : published.subList(Math.min(from, to), to)) {
                    JsonObject shown = item.deepCopy();
                    shown.addProperty("likedCounter", likedNotes.contains(item.get("noteGuid").getAsString()) ? 1 : 0);
                    shown.addProperty("hasLikedByViewer", likedNotes.contains(item.get("noteGuid").getAsString()));
                    page.add(shown);
                }
                JsonObject pagination = new JsonObject();
                pagination.addProperty("pageSize", size);
                pagination.addProperty("pageBreak", to < published.size() ? String.valueOf(to) : "");
                answer.add("banner", new JsonArray());
                answer.add("quateLin", page);
                answer.add("cardHolder", new JsonArray());
                answer.add("notePagination", pagination);
                answer.addProperty("hasMoreCardHolder", false);
            } else if ((call.equals("blog-note/like") || call.equals("blog-note/unlike")) && publicNotes.containsKey(guid)) {
                if (call.endsWith("/like")) {
                    likedNotes.add(guid);
                } else {
                    likedNotes.remove(guid);
                }
                answer.addProperty("likedCounter", likedNotes.contains(guid) ? 1 : 0);
            } else if (!serveFeedCall(call, params, answer, token)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        sendJson(exchange, answer);
    }

    /** Copies of the notes with that title as the service stores them, without their content. */
    public List<Note> findNotes(String title) {
        synchronized (lock) {
            List<Note> found = new ArrayList<>();
            for (Note note : notes.values()) {
                if (title.equals(note.getTitle())) {
                    found.add(strip(note, false, false));
                }
            }
            return found;
        }
    }

    /** The name of the notebook with that guid on the service, null when none is there. */
    public String getNotebookName(String guid) {
        synchronized (lock) {
            SyncedNotebook notebook = notebooks.get(guid);
            return notebook == null ? null : notebook.getName();
        }
    }

    // ---- real-time push ----

    /** The web socket the signed-in app keeps open for real-time messages (RFC 6455, binary Thrift frames). */
    private ServerSocket pushServer;
    /** The push connections that authenticated with a token of this service. */
    private final List<OutputStream> pushClients = new ArrayList<>();

    private void startPushSocket() throws IOException {
        pushServer = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!pushServer.isClosed()) {
                try {
                    Socket socket = pushServer.accept();
                    Thread connection = new Thread(() -> servePush(socket), "LoopbackPush");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "LoopbackPushAccept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Answers the upgrade, then each authentication request with the user's ping interval and message event count;
     * after that the connection gets a notification for every message stored, until it closes.
     */
    private void servePush(Socket socket) {
        OutputStream out = null;
        try (Socket open = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(open.getInputStream()));
            out = open.getOutputStream();
            String key = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase(Locale.ROOT).startsWith("sec-websocket-key:")) {
                    key = line.substring("sec-websocket-key:".length()).trim();
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (true) {
                int opcode = in.readUnsignedByte() & 0x0f;
                int length = in.readUnsignedByte() & 0x7f;
                long size = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
                byte[] mask = new byte[4];
                in.readFully(mask);
                byte[] payload = new byte[(int) size];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 8) {
                    writeFrame(out, 8, new byte[0]);
                    return;
                } else if (opcode == 9) {
                    writeFrame(out, 10, payload);
                } else if (opcode == 2) {
                    app.promo.RealTimeRequest request = new app.promo.RealTimeRequest();
                    request.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(payload), null)));
                    if (request.isSetRealTimeAuthentication()) {
                        realtime.AuthenticationResult result = new realtime.AuthenticationResult();
                        synchronized (lock) {
                            if (!tokens.contains(request.getRealTimeAuthentication().getAuthenticationToken())) {
                                return;
                            }
                            result.setPingFrequency((short) 60);
                            result.setUserMaxMessageEventId(messageEventCount);
                            pushClients.add(out);
                        }
                        realtime.RealTimeResponse response = new realtime.RealTimeResponse();
                        response.setAuthenticationResult(result);
                        writeFrame(out, 2, thriftBytes(response));
                    }
                }
            }
        } catch (Exception e) {
            // the app went away; its connection ends here
        } finally {
            synchronized (lock) {
                pushClients.remove(out);
            }
        }
    }

    /** Tells every authenticated connection that a message was stored: the app then syncs its messages. */
    private void push() {
        notifications.RealTimeNotification notification = new notifications.RealTimeNotification();
        notification.setMessageNotification(new app.promo.SyncChunkRequest());
        byte[] frame;
        try {
            frame = thriftBytes(notification);
        } catch (TException e) {
            throw new IllegalStateException(e);
        }
        for (OutputStream client : new ArrayList<>(pushClients)) {
            try {
                writeFrame(client, 2, frame);
            } catch (IOException e) {
                pushClients.remove(client);
            }
        }
    }

    private static byte[] thriftBytes(TBase<?> value) throws TException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        value.write(new TBinaryProtocol(new TIOStreamTransport(null, bytes)));
        return bytes.toByteArray();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** One unmasked, final frame, as a server sends it. */
    private static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            }
            out.write(payload);
            out.flush();
        }
    }

    /** The people each note is shared with (by note guid), and the identity of each contact invited (by its address). */
    private final Map<String, List<app.account.SharedNote>> noteShares = new HashMap<>();
    private final Map<String, app.account2.Identity> identities = new HashMap<>();

    /** Shares a note with the recipients at the given privilege: each gets an identity and the note's share. */
    private Object shareNoteWithRecipients(app.search.NoteRecipients recipients) {
        if (recipients == null || notes.get(recipients.getNoteGuid()) == null) {
            return new ClaimAlreadyLinkedException("Note.guid", recipients != null ? recipients.getNoteGuid() : null);
        }
        List<app.account.SharedNote> shares = noteShares.computeIfAbsent(recipients.getNoteGuid(), guid -> new ArrayList<>());
        List<app.account.SharedNote> made = new ArrayList<>();
        for (app.account.Contact2 contact : recipients.getRecipientContacts()) {
            app.account2.Identity identity = identities.computeIfAbsent(contact.getId(), address -> {
                app.account2.Identity invited = new app.account2.Identity();
                invited.setId(nextEventId());
                invited.setType(contact.getType() == app.account.ContactType.EMAIL
                        ? app.account2.IdentityType.EMAIL : app.account2.IdentityType.USERNAME);
                invited.setContent(address);
                return invited;
            });
            shares.removeIf(share -> share.getRecipientIdentity().getId() == identity.getId());
            app.account.SharedNote share = new app.account.SharedNote();
            share.setSharerUserID(userId);
            share.setRecipientIdentity(identity);
            share.setPrivilege(recipients.getPrivilege());
            shares.add(share);
            made.add(share);
        }
        return made;
    }

    /** The note's pending invitations: one for each person it is shared with. */
    private Object noteShares(String guid) {
        if (notes.get(guid) == null) {
            return new ClaimAlreadyLinkedException("Note.guid", guid);
        }
        List<app.search.RecipientSettings> invitations = new ArrayList<>();
        for (app.account.SharedNote share : noteShares.getOrDefault(guid, new ArrayList<>())) {
            app.search.RecipientSettings invitation = new app.search.RecipientSettings();
            invitation.setDisplayName(share.getRecipientIdentity().getContent());
            invitation.setRecipientIdentityId(share.getRecipientIdentity().getId());
            invitation.setPrivilege(share.getPrivilege());
            invitation.setSharerUserId(share.getSharerUserID());
            invitations.add(invitation);
        }
        app.search.NoteMembershipList list = new app.search.NoteMembershipList();
        list.setInvitations(invitations);
        return list;
    }

    /** The people each notebook is shared with (by notebook guid): the privilege of each address. */
    private final Map<String, Map<String, app.account.NotebookPrivilegeLevel>> notebookShares = new HashMap<>();

    /** Shares a notebook of the store with each recipient at the template's privilege. */
    private Object applyShareTemplate(Map<String, SyncedNotebook> store, app.search.ShareTemplate template) {
        if (template == null || store.get(template.getNotebookGuid()) == null) {
            return new ClaimAlreadyLinkedException("Notebook.guid", template != null ? template.getNotebookGuid() : null);
        }
        Map<String, app.account.NotebookPrivilegeLevel> shares =
                notebookShares.computeIfAbsent(template.getNotebookGuid(), guid -> new HashMap<>());
        if (template.getRecipientContacts() != null) {
            for (app.account.Contact2 contact : template.getRecipientContacts()) {
                shares.put(contact.getId(), template.getPrivilege());
            }
        }
        return new app.search.NoteResult();
    }

    /**
     * The store's notes that the filter finds, newest change first, from the offset on: those of its notebook, or of
     * the one of the store's notebooks that its {@code notebook:"name"} term names (any notebook when it names none),
     * in use unless it asks for deleted ones, with each of its other terms (a quoted one whole) in the title or
     * content as a word, or as a word's start where it ends in {@code *}; without content or resource data.
     */
    private app.search.SearchResultPage searchNotes(Iterable<Note> store, Map<String, SyncedNotebook> notebooks,
            app.search.NoteCountOptions filter, Integer offset, Integer maxNotes) {
        String notebookGuid = filter.getNotebookGuid();
        List<String> words = new ArrayList<>();
        List<java.util.regex.Pattern> terms = new ArrayList<>();
        java.util.regex.Matcher term = java.util.regex.Pattern.compile("([a-zA-Z]+:)?(?:\"([^\"]*)\"?|(\\S+))")
                .matcher(filter.getWords() != null ? filter.getWords() : "");
        while (term.find()) {
            String word = (term.group(2) != null ? term.group(2) : term.group(3)).toLowerCase(Locale.ROOT);
            if ("notebook:".equalsIgnoreCase(term.group(1))) {
                notebookGuid = "";
                for (SyncedNotebook notebook : notebooks.values()) {
                    notebookGuid = word.equalsIgnoreCase(notebook.getName()) ? notebook.getGuid() : notebookGuid;
                }
            } else if (!word.replace("*", "").isEmpty()) {
                word = (term.group(1) != null ? term.group(1).toLowerCase(Locale.ROOT) : "") + word;
                words.add(word.replace("*", ""));
                terms.add(java.util.regex.Pattern.compile("(?<![\\p{L}\\p{N}])" + java.util.regex.Pattern.quote(
                        word.replaceAll("\\*$", "")) + (word.endsWith("*") ? "" : "(?![\\p{L}\\p{N}])")));
            }
        }
        List<Note> found = new ArrayList<>();
        for (Note note : store) {
            String text = (note.getTitle() + " " + note.getContent()).toLowerCase(Locale.ROOT);
            if ((notebookGuid == null || notebookGuid.equals(note.getNotebookGuid()))
                    && note.isActive() != filter.isInactive()
                    && terms.stream().allMatch(pattern -> pattern.matcher(text).find())) {
                found.add(note);
            }
        }
        found.sort((a, b) -> Long.compare(b.getUpdated(), a.getUpdated()));
        int from = Math.min(offset != null ? offset : 0, found.size());
        List<Note> page = new ArrayList<>();
        for (Note note : found.subList(from, Math.min(found.size(), from + (maxNotes != null ? maxNotes : found.size())))) {
            page.add(strip(note, false, false));
        }
        app.search.SearchResultPage result = new app.search.SearchResultPage();
        result.setNotes(page);
        result.setTotalNotes(found.size());
        result.setSearchedWords(words);
        return result;
    }

    // ---- accounts made by registering (sign-up, second factor, single sign-on, password reset) ----

    /** An account registered on the service, and the one-time code its pending second factor waits for. */
    private static final class RegisteredAccount {
        final User user = new User();
        String password;
        boolean secondFactorRequired;
        String sentCode;
        /** Signs in only through its company's identity provider, with the one-use token that it gave last. */
        boolean ssoRequired;
        String ssoToken;
    }

    /** The registered accounts by e-mail, their signed-in tokens, and the tokens that wait for a second factor. */
    private final Map<String, RegisteredAccount> registeredAccounts = new LinkedHashMap<>();
    private final Map<String, RegisteredAccount> signedInAccounts = new HashMap<>();
    private final Map<String, RegisteredAccount> secondFactorTokens = new HashMap<>();
    private final java.security.SecureRandom codes = new java.security.SecureRandom();

    /**
     * Creates an account with that e-mail and password (at least 6 characters); false when the e-mail, or the user
     * name it gives, is taken. The account may then sign in; its notes are the service's one store.
     */
    public boolean register(String email, String password) {
        synchronized (lock) {
            String name = email == null ? "" : email.substring(0, Math.max(0, email.indexOf('@')));
            if (name.isEmpty() || password == null || password.length() < 6 || registered(email) != null
                    || registered(name) != null || username.equals(name) || user().getEmail().equals(email)) {
                return false;
            }
            RegisteredAccount account = new RegisteredAccount();
            account.user.setId(userId + 1 + registeredAccounts.size());
            account.user.setUsername(name);
            account.user.setName(name);
            account.user.setEmail(email);
            account.user.setShardId("s1");
            account.password = password;
            registeredAccounts.put(email, account);
            return true;
        }
    }

    /** Whether an account with that e-mail was registered. */
    public boolean isRegistered(String email) {
        synchronized (lock) {
            return registeredAccounts.containsKey(email);
        }
    }

    /** From now on the registered account signs in with a second factor: a code the service sends it each time. */
    public void requireSecondFactor(String email) {
        synchronized (lock) {
            registeredAccounts.get(email).secondFactorRequired = true;
        }
    }

    /** The code last sent to the account for its second factor (as the text message would bring it), or null. */
    public String getSentCode(String email) {
        synchronized (lock) {
            return registeredAccounts.get(email).sentCode;
        }
    }

    /** From now on the registered account signs in through its company's identity provider (single sign-on). */
    public void requireSso(String email) {
        synchronized (lock) {
            registeredAccounts.get(email).ssoRequired = true;
        }
    }

    /**
     * The company's identity provider, which the sign-on page hands the user to: for the single sign-on account's
     * password it gives a new one-use token that the sign-in then takes, else null.
     */
    public String signInAtIdentityProvider(String email, String password) {
        synchronized (lock) {
            RegisteredAccount account = registeredAccounts.get(email);
            if (account == null || !account.ssoRequired || !account.password.equals(password)) {
                return null;
            }
            account.ssoToken = UUID.randomUUID().toString();
            return account.ssoToken;
        }
    }

    private RegisteredAccount registered(String usernameOrEmail) {
        for (RegisteredAccount account : registeredAccounts.values()) {
            if (account.user.getEmail().equals(usernameOrEmail) || account.user.getUsername().equals(usernameOrEmail)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The password's check (for a single sign-on account, the identity provider's token's); an account with a second
     * factor gets a short token that only completes the sign-in, and a new code is sent to it.
     */
    private Object authenticateRegistered(RegisteredAccount account, AuthenticationParameters parameters) {
        if (account.ssoRequired ? account.ssoToken == null || !account.ssoToken.equals(parameters.getSsoLoginToken())
                : !account.password.equals(parameters.getPassword())) {
            EvernoteApiException e = new EvernoteApiException(ErrorCode.INVALID_AUTH);
            e.setParameter(account.ssoRequired ? "ssoLoginToken" : "password");
            return e;
        }
        account.ssoToken = null;
        if (!account.secondFactorRequired) {
            return registeredAuthResult(account);
        }
        account.sentCode = String.format(Locale.ROOT, "%06d", codes.nextInt(1000000));
        String token = "S=s1:U=" + account.user.getId() + ":2fa:" + UUID.randomUUID();
        secondFactorTokens.put(token, account);
        long now = System.currentTimeMillis();
        ItemPayload result = new ItemPayload();
        result.setAuthenticationToken(token);
        result.setCurrentTime(now);
        result.setExpiration(now + 10 * 60 * 1000);
        result.setSecondFactorRequired(true);
        result.setSecondFactorDeliveryHint(account.user.getEmail());
        return result;
    }

    /** The sign-in of a token waiting for its second factor, when the code is the one sent last. */
    private Object completeTwoFactor(String token, String code) {
        RegisteredAccount account = secondFactorTokens.get(token);
        if (account == null || account.sentCode == null || !account.sentCode.equals(code)) {
            EvernoteApiException e = new EvernoteApiException(ErrorCode.INVALID_AUTH);
            e.setParameter(account == null ? "authenticationToken" : "oneTimeCode");
            return e;
        }
        secondFactorTokens.remove(token);
        account.sentCode = null;
        return registeredAuthResult(account);
    }

    private ItemPayload registeredAuthResult(RegisteredAccount account) {
        ItemPayload result = authResult();
        result.setUser(account.user);
        signedInAccounts.put(result.getAuthenticationToken(), account);
        return result;
    }

    /** How many password reset mails went to each account (by its e-mail). */
    private final Map<String, Integer> resetMails = new HashMap<>();

    /** How many password reset mails the service sent to the account with that e-mail. */
    public int getResetMailCount(String email) {
        synchronized (lock) {
            return resetMails.getOrDefault(email, 0);
        }
    }

    /**
     * The registration address: a form with the e-mail and password; code 200 made the account, 409 it was taken. The
     * reset address takes the user's name or e-mail and mails that account a reset link (code 200), 404 for no account.
     */
    private void serveAccountForm(HttpExchange exchange, boolean reset) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer = new JsonObject();
        if (reset) {
            String name = form.containsKey("email") ? form.get("email") : form.get("username");
            synchronized (lock) {
                String email = username.equals(name) || user().getEmail().equals(name) ? user().getEmail()
                        : registered(name) != null ? registered(name).user.getEmail() : null;
                if (email != null) {
                    resetMails.merge(email, 1, Integer::sum);
                }
                answer.addProperty("code", email != null ? 200 : 404);
                if (email == null) {
                    answer.addProperty("message", "No account has that name.");
                }
            }
        } else if (register(form.get("email"), form.get("password"))) {
            answer.addProperty("code", 200);
        } else {
            boolean taken;
            synchronized (lock) {
                taken = registered(form.get("email")) != null || user().getEmail().equals(form.get("email"));
            }
            answer.addProperty("code", taken ? 409 : 400);
            answer.addProperty("message", taken ? "That e-mail has an account."
                    : "An e-mail and a password of at least 6 characters are needed.");
        }
        sendJson(exchange, answer);
    }

    // ---- expunged notebooks and tags ----

    /** Guids of the notebooks and tags that were expunged, with the USN it happened at. */
    private final Map<String, Integer> expungedNotebooks = new HashMap<>();
    private final Map<String, Integer> expungedTags = new HashMap<>();

    /** Removes the note for good, as another client may; the next chunk lists it as expunged. */
    private Object expungeNote(String guid) {
        if (notes.remove(guid) == null) {
            return new ClaimAlreadyLinkedException("Note.guid", guid);
        }
        int usn = nextUsn();
        expungedNotes.put(guid, usn);
        return usn;
    }

    /** Removes the tag for good and takes it off the notes that had it. */
    private Object expungeTag(String guid) {
        if (tags.remove(guid) == null) {
            return new ClaimAlreadyLinkedException("Tag.guid", guid);
        }
        for (Note note : notes.values()) {
            if (note.getTagGuids() != null) {
                note.getTagGuids().remove(guid);
            }
        }
        int usn = nextUsn();
        expungedTags.put(guid, usn);
        return usn;
    }

    /** Adds the expunged notebooks and tags after the USN to a chunk's changes, each marked with its kind. */
    private void addExpunged(List<Object[]> changes, int afterUsn, SyncChunkFilter filter) {
        if (!filter.isIncludeExpunged()) {
            return;
        }
        for (Map.Entry<String, Integer> expunged : expungedNotebooks.entrySet()) {
            if (expunged.getValue() > afterUsn) {
                changes.add(new Object[]{expunged.getValue(), expunged.getKey(), SyncedNotebook.class});
            }
        }
        for (Map.Entry<String, Integer> expunged : expungedTags.entrySet()) {
            if (expunged.getValue() > afterUsn) {
                changes.add(new Object[]{expunged.getValue(), expunged.getKey(), Tag.class});
            }
        }
    }

    private static void addExpunged(SyncChunk chunk, Object[] change) {
        if (change[2] == SyncedNotebook.class) {
            chunk.addToExpungedNotebooks((String) change[1]);
        } else {
            chunk.addToExpungedTags((String) change[1]);
        }
    }

    // ---- business ----

    /** The user's business (0: none), as joinBusiness made it. */
    private int businessId;
    /** The notebooks of the business: the account's own sync leaves them and their notes out. */
    private final Set<String> businessNotebooks = new java.util.LinkedHashSet<>();
    /** The user's linked notebooks by guid, and the notebook that each shared notebook's global id opens. */
    private final Map<String, LinkedNotebook> linkedNotebooks = new LinkedHashMap<>();
    private final Map<String, String> sharedNotebookGuids = new HashMap<>();

    /**
     * Makes the user a member of a new business with one notebook, which is linked into the user's account: the
     * business admin's side, for which the app has no call. Returns the business notebook's guid.
     */
    public String joinBusiness(String name) {
        synchronized (lock) {
            businessId = 100 + linkedNotebooks.size();
            SyncedNotebook notebook = new SyncedNotebook();
            notebook.setName(name);
            // a business's notebook comes with its business side: no description until it is published, and the
            // privilege that the business's members have on it
            types.BusinessNotebook business = new types.BusinessNotebook();
            business.setPrivilege(app.account.NotebookPrivilegeLevel.READ_NOTEBOOK);
            business.setRecommended(false);
            notebook.setBusinessNotebook(business);
            String guid = putNotebook(notebook).getGuid();
            businessNotebooks.add(guid);
            LinkedNotebook link = new LinkedNotebook();
            link.setGuid(UUID.randomUUID().toString());
            link.setShareName(name);
            link.setUsername(username);
            link.setShardId("s1");
            link.setSharedNotebookGlobalId(UUID.randomUUID().toString());
            link.setNoteStoreUrl(url + "/shard/s1/notestore");
            link.setWebApiUrlPrefix(shardPrefix());
            link.setBusinessId(businessId);
            link.setUpdateSequenceNum(nextUsn());
            sharedNotebookGuids.put(link.getSharedNotebookGlobalId(), guid);
            linkedNotebooks.put(link.getGuid(), link);
            return guid;
        }
    }

    /** The user's business membership and accounting (an empty one outside a business). */
    private void addBusiness(User user) {
        types.Accounting accounting = new types.Accounting();
        if (businessId != 0) {
            accounting.setBusinessId(businessId);
            types.BusinessUserInfo info = new types.BusinessUserInfo();
            info.setBusinessId(businessId);
            user.setBusinessUserInfo(info);
        }
        user.setAccounting(accounting);
    }

    /** A session for the user's business: its own token on the note store that holds the business notebooks. */
    private Object authenticateToBusiness() {
        if (businessId == 0) {
            EvernoteApiException denied = new EvernoteApiException(ErrorCode.PERMISSION_DENIED);
            denied.setParameter("businessId");
            return denied;
        }
        return authResult();
    }

    /** Drops the business notebooks and their notes from the account's own changes and adds its linked notebooks. */
    private void addLinkedNotebooks(List<Object[]> changes, int afterUsn, SyncChunkFilter filter) {
        changes.removeIf(change -> change[1] instanceof SyncedNotebook
                ? businessNotebooks.contains(((SyncedNotebook) change[1]).getGuid())
                : change[1] instanceof Note && businessNotebooks.contains(((Note) change[1]).getNotebookGuid()));
        for (LinkedNotebook link : linkedNotebooks.values()) {
            if (link.getUpdateSequenceNum() > afterUsn && filter.isIncludeLinkedNotebooks()) {
                changes.add(new Object[]{link.getUpdateSequenceNum(), link});
            }
        }
    }

    /**
     * The sync state of a linked notebook (with no USN given), or what changed in its notebook after the USN, at
     * most maxEntries entries in USN order: the notebook and its notes, without content or resource data.
     */
    private Object linkedNotebookChunk(LinkedNotebook linkedNotebook, Integer afterUsn, int maxEntries) {
        LinkedNotebook link = linkedNotebook != null ? linkedNotebooks.get(linkedNotebook.getGuid()) : null;
        String notebookGuid = link != null ? sharedNotebookGuids.get(link.getSharedNotebookGlobalId()) : null;
        if (notebookGuid == null || !notebooks.containsKey(notebookGuid)) {
            return new ClaimAlreadyLinkedException("LinkedNotebook.guid", linkedNotebook != null ? linkedNotebook.getGuid() : null);
        }
        if (afterUsn == null) {
            return syncState();
        }
        return notebookChunk(notebooks.get(notebookGuid), notes.values(), afterUsn, maxEntries, updateCount);
    }

    /**
     * What changed in one notebook after the USN, at most maxEntries entries in USN order: the notebook and those of
     * the notes that are in it, without content or resource data; the chunk reaches updateCount when it holds all.
     */
    private SyncChunk notebookChunk(SyncedNotebook notebook, Iterable<Note> notes, int afterUsn, int maxEntries,
            int updateCount) {
        List<Object[]> changes = new ArrayList<>();
        if (notebook.getUpdateSequenceNum() > afterUsn) {
            changes.add(new Object[]{notebook.getUpdateSequenceNum(), notebook});
        }
        for (Note note : notes) {
            if (notebook.getGuid().equals(note.getNotebookGuid()) && note.getUpdateSequenceNum() > afterUsn) {
                changes.add(new Object[]{note.getUpdateSequenceNum(), note});
            }
        }
        changes.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
        List<Object[]> taken = changes.subList(0, Math.min(Math.max(1, maxEntries), changes.size()));
        SyncChunk chunk = new SyncChunk();
        for (Object[] change : taken) {
            if (change[1] instanceof SyncedNotebook) {
                chunk.addToNotebooks((SyncedNotebook) change[1]);
            } else {
                chunk.addToNotes(strip((Note) change[1], false, false));
            }
        }
        int high = taken.size() == changes.size() ? updateCount : (Integer) taken.get(taken.size() - 1)[0];
        if (high > afterUsn) {
            chunk.setChunkHighUSN(high);
        }
        return chunk;
    }

    /**
     * The business service: getConnection answers whether the personal account (by its token) is connected to a team
     * account, the user's business, with the user's name; syncImport copies a note of the user (type 1, by guid) into
     * the business's first notebook and answers the copy's guid as its sync key.
     */
    private void serveBusinessService(HttpExchange exchange, String path) throws IOException {
        JsonObject request = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String answer;
        synchronized (lock) {
            String token = path.endsWith("/getConnection") ? request.get("personalAuthToken").getAsString()
                    : exchange.getRequestHeaders().getFirst("auth");
            if (token == null || !tokens.contains(token)) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            if (path.endsWith("/business/getConnection")) {
                JsonObject connection = new JsonObject();
                connection.addProperty("hasConnection", businessId != 0);
                connection.addProperty("fullName", fullName);
                answer = connection.toString();
            } else if (path.endsWith("/syncImport") && businessId != 0 && "1".equals(request.get("type").getAsString())
                    && notes.containsKey(request.get("guid").getAsString())) {
                answer = ((Note) copyNote(request.get("guid").getAsString(), businessNotebooks.iterator().next())).getGuid();
            } else {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
        }
        byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", path.endsWith("/syncImport") ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(reply);
        }
    }

    /** The stack of the notebook with that guid on the service, null when it has none or isn't there. */
    public String getNotebookStack(String guid) {
        synchronized (lock) {
            SyncedNotebook notebook = notebooks.get(guid);
            return notebook == null ? null : notebook.getStack();
        }
    }

    // ---- notebooks that other users share with this one ----

    /** A notebook of another user, shared with this service's user, with its notes and its own update count. */
    private static final class SharedBook {
        final String globalId = UUID.randomUUID().toString();
        final PublicUserInfo owner = new PublicUserInfo();
        final Map<String, SyncedNotebook> notebooks = new HashMap<>();
        final Map<String, Note> notes = new LinkedHashMap<>();
        SyncedNotebook notebook;
        int updateCount;

        /** Stores a note of the notebook as changed now: a new one gets its guid, each a USN, filled in as putNote's. */
        Note put(Note note) {
            if (note.getGuid() == null) {
                note.setGuid(UUID.randomUUID().toString());
            }
            fill(note, notes.get(note.getGuid()), ++updateCount);
            note.setNotebookGuid(notebook.getGuid());
            note.setActive(true);
            if (note.getAttributes() == null) {
                note.setAttributes(new app.account.NoteAttributes());
            }
            note.setUpdateSequenceNum(updateCount);
            notes.put(note.getGuid(), note);
            return note;
        }
    }

    /** Shared notebooks by global id, and the one each shared-notebook token opens. */
    private final Map<String, SharedBook> sharedBooks = new HashMap<>();
    private final Map<String, SharedBook> sharedTokens = new HashMap<>();

    /**
     * The user {@code owner} shares a notebook holding one note with this service's user, as the owner's client
     * would make them; answers the shared notebook's global id, which its link carries.
     */
    public String shareNotebook(String owner, String notebookName, String noteTitle, String noteContent) {
        synchronized (lock) {
            SharedBook book = new SharedBook();
            long now = System.currentTimeMillis();
            book.owner.setUserId(userId + 1 + sharedBooks.size());
            book.owner.setUsername(owner);
            book.owner.setShardId("s1");
            book.notebook = new SyncedNotebook();
            book.notebook.setGuid(UUID.randomUUID().toString());
            book.notebook.setName(notebookName);
            book.notebook.setServiceCreated(now);
            book.notebook.setServiceUpdated(now);
            book.notebook.setUpdateSequenceNum(++book.updateCount);
            book.notebooks.put(book.notebook.getGuid(), book.notebook);
            Note note = new Note();
            note.setTitle(noteTitle);
            note.setContent(noteContent);
            note.setCreated(now);
            note.setUpdated(now);
            book.put(note);
            sharedBooks.put(book.globalId, book);
            // the owner shares it in a work chat with the user: a thread of the two, one message carrying the notebook
            ThreadSummary summary = new ThreadSummary();
            summary.setId(nextEventId());
            summary.setName(notebookName);
            List<Long> participants = new ArrayList<>();
            participants.add((long) userId);
            participants.add((long) book.owner.getUserId());
            // the owner's identity, handed on in the next message chunk, names the thread's other participant
            app.account.Contact2 ownerContact = new app.account.Contact2();
            ownerContact.setId(String.valueOf(book.owner.getUserId()));
            ownerContact.setName(owner);
            ownerContact.setType(app.account.ContactType.EVERNOTE);
            app.account.ContactConnection ownerIdentity = new app.account.ContactConnection();
            ownerIdentity.setId(book.owner.getUserId());
            ownerIdentity.setEventId(nextEventId());
            ownerIdentity.setUserId(book.owner.getUserId());
            ownerIdentity.setContact(ownerContact);
            contactIdentities.add(ownerIdentity);
            summary.setParticipantIds(participants);
            MessageThread thread = new MessageThread();
            thread.setMessageThread(summary);
            threads.put(summary.getId(), thread);
            app.message.Attachment2 attachment = new app.message.Attachment2();
            attachment.setGuid(book.notebook.getGuid());
            attachment.setShardId(book.owner.getShardId());
            attachment.setType(app.message.AttachmentType.NOTEBOOK);
            attachment.setTitle(notebookName);
            attachment.setNoteStoreUrl(url + "/shard/s1/notestore");
            attachment.setWebApiUrlPrefix(shardPrefix());
            attachment.setUserId(book.owner.getUserId());
            Message2 message = new Message2();
            message.setMessageThreadId(summary.getId());
            message.setBody(notebookName);
            message.setAttachments(new ArrayList<>(java.util.Collections.singletonList(attachment)));
            long eventId = nextEventId();
            message.setId(eventId);
            message.setEventId(eventId);
            message.setSenderId(book.owner.getUserId());
            message.setSentAt(now);
            messages.add(message);
            summary.setSnippet(message.getBody());
            summary.setLastMessageSentAt(now);
            summary.setThreadMaxMessageId(eventId);
            summary.setThreadMaxUserMessageId(eventId);
            thread.setEventId(eventId);
            return book.globalId;
        }
    }

    /** The calls on shared notebooks: joining one (as the user) and reading it (with its shared-notebook token). */
    private Object linkedCall(String name, Map<Short, Object> args) throws TException {
        if ("authenticateToSharedNotebook".equals(name)) {
            checkToken(args.get((short) 2));
            SharedBook book = sharedBooks.get(args.get((short) 1));
            for (SharedBook shared : sharedBooks.values()) {
                // the notebook's guid, as a work chat message carries it, names its share too
                if (book == null && shared.notebook.getGuid().equals(args.get((short) 1))) {
                    book = shared;
                }
            }
            if (book == null) {
                return new ClaimAlreadyLinkedException("SharedNotebook.id", (String) args.get((short) 1));
            }
            String token = "S=s1:U=" + book.owner.getUserId() + ":SN:" + UUID.randomUUID();
            sharedTokens.put(token, book);
            long now = System.currentTimeMillis();
            ItemPayload result = new ItemPayload();
            result.setAuthenticationToken(token);
            result.setCurrentTime(now);
            result.setExpiration(now + 24L * 3600 * 1000);
            result.setPublicUserInfo(book.owner);
            result.setNoteStoreUrl(url + "/shard/s1/notestore");
            result.setWebApiUrlPrefix(shardPrefix());
            return result;
        }
        if ("createLinkedNotebook".equals(name)) {
            checkToken(args.get((short) 1));
            LinkedNotebook linked = (LinkedNotebook) args.get((short) 2);
            linked.setGuid(UUID.randomUUID().toString());
            linked.setUpdateSequenceNum(nextUsn());
            linked.setNoteStoreUrl(url + "/shard/" + linked.getShardId() + "/notestore");
            linked.setWebApiUrlPrefix(url + "/shard/" + linked.getShardId() + "/");
            linkedNotebooks.put(linked.getGuid(), linked);
            return linked;
        }
        SharedBook book = sharedTokens.get(args.get((short) 1));
        if (book == null) {
            throw new AuthFailure();
        }
        if ("getSharedNotebookByAuth".equals(name)) {
            account.SharedNotebook shared = new account.SharedNotebook();
            shared.setNotebookGuid(book.notebook.getGuid());
            shared.setGlobalId(book.globalId);
            shared.setRecipientUsername(username);
            shared.setRecipientUserId(userId);
            return shared;
        }
        if ("getLinkedNotebookSyncState".equals(name)) {
            SyncState state = new SyncState();
            state.setCurrentTime(System.currentTimeMillis());
            state.setUpdateCount(book.updateCount);
            return state;
        }
        // getLinkedNotebookSyncChunk: the notebook and its notes changed after afterUSN, in USN order
        return notebookChunk(book.notebook, book.notes.values(), (Integer) args.get((short) 3), (Integer) args.get((short) 4),
                book.updateCount);
    }

    // ---- deleting a registered account ----

    /**
     * Names the user of a password sign-in by its username identity (which the delete-account screens send back) among
     * its identities, with its e-mail (where a password reset mails the link); an unknown user name is named as not
     * found.
     */
    private UserStatus withIdentity(UserStatus status, OpenIdLoginParam login) {
        if (status.getLoginStatus() == LoginStatus.PASSWORD) {
            RegisteredAccount account = registered(login.getUsernameOrEmail());
            app.account2.Identity identity = new app.account2.Identity();
            identity.setId(account != null ? account.user.getId() : userId);
            identity.setType(app.account2.IdentityType.USERNAME);
            identity.setContent(login.getUsernameOrEmail());
            app.account2.Identity email = new app.account2.Identity();
            email.setId(identity.getId());
            email.setType(app.account2.IdentityType.EMAIL);
            email.setContent(account != null ? account.user.getEmail() : user().getEmail());
            app.account2.IdentityInfo info = new app.account2.IdentityInfo();
            info.setIdentity(identity);
            info.setIdentities(new ArrayList<>(List.of(identity, email)));
            status.setIdentityInfo(info);
        } else if (status.getLoginStatus() == LoginStatus.NOT_FOUND && login != null
                && !login.getUsernameOrEmail().contains("@")) {
            // a user name that no account has (an unknown e-mail gets no identity: it may be new)
            app.account2.Identity identity = new app.account2.Identity();
            identity.setType(app.account2.IdentityType.USERNAME);
            identity.setStatus(app.account2.IdentityStatus.NOT_FOUND_USERNAME);
            identity.setContent(login.getUsernameOrEmail());
            app.account2.IdentityInfo info = new app.account2.IdentityInfo();
            info.setIdentity(identity);
            status.setIdentityInfo(info);
        }
        return status;
    }

    /** Whether a user of that name or e-mail may sign in: the service's own user or an account registered and not deleted. */
    public boolean hasUser(String name) {
        synchronized (lock) {
            return username.equals(name) || registered(name) != null;
        }
    }

    /**
     * Deletes the registered account signed in with the token when the identity names it: it no longer signs in, and
     * its tokens are void. The service's own user is not deleted.
     */
    private Object expungeUser(String token, app.account2.IdentityOtpParam param) {
        RegisteredAccount account = signedInAccounts.get(token);
        if (account == null || param == null || registered(param.getIdentity()) != account) {
            return Boolean.FALSE;
        }
        registeredAccounts.values().remove(account);
        signedInAccounts.entrySet().removeIf(signedIn -> {
            if (signedIn.getValue() != account) {
                return false;
            }
            tokens.remove(signedIn.getKey());
            return true;
        });
        return Boolean.TRUE;
    }

    // ---- public-notes feed: search, follow, authors' home pages ----

    /** The encrypted ids of the feed's users that each user follows, by the follower's encrypted id. */
    private final Map<String, Set<String>> followings = new HashMap<>();

    /**
     * Publishes a stored note to the feed as the work of a registered account (the service's publish page of
     * that account does so): its name and ids are the note's author.
     */
    public void publishNote(String noteGuid, String authorEmail) {
        synchronized (lock) {
            User author = registered(authorEmail).user;
            publishNote(noteGuid);
            JsonObject item = publicNotes.get(noteGuid);
            item.addProperty("userId", author.getId());
            item.addProperty("encryptedUserId", "user-" + author.getId());
            item.addProperty("userNickname", author.getName());
        }
    }

    /** How many follow the feed user with that encrypted id. */
    public int getFollowerCount(String encryptedUserId) {
        synchronized (lock) {
            int count = 0;
            for (Set<String> followed : followings.values()) {
                count += followed.contains(encryptedUserId) ? 1 : 0;
            }
            return count;
        }
    }

    /** The feed user with that encrypted id (the user or a registered account), null when there is none. */
    private User feedUser(String encryptedUserId) {
        if (("user-" + userId).equals(encryptedUserId)) {
            return user();
        }
        for (RegisteredAccount account : registeredAccounts.values()) {
            if (("user-" + account.user.getId()).equals(encryptedUserId)) {
                return account.user;
            }
        }
        return null;
    }

    /**
     * The feed's further calls, answered into answer; false when the call is none of them. A search (public, no
     * sign-in needed) pages through the published notes whose title or text holds the keyword, each numbered by
     * its place in the feed, from after the lastId of the previous page. A follow or unfollow of a feed user is
     * stored for the caller; the follow status and a user's home page (the caller's own when no user, or user 0, is
     * named: its counts and its published notes, newest first, after lastNoteGuid) are read from what is stored.
     * Whether a note is among the caller's published notes is answered as exists; unpublish takes the caller's own
     * published note out of the feed and the home pages, and refuses any other note.
     */
    private boolean serveFeedCall(String call, Map<String, String> params, JsonObject answer, String token) {
        String viewer = "user-" + (signedInAccounts.containsKey(token) ? signedInAccounts.get(token).user.getId() : userId);
        String target = params.get("encryptedUserId");
        JsonObject post = publicNotes.get(params.get("noteGuid"));
        boolean own = post != null && viewer.equals(post.get("encryptedUserId").getAsString());
        if (call.equals("blog-note/exists")) {
            answer.addProperty("exists", own);
            return true;
        }
        if (call.equals("blog-note/unpublish") && own) {
            publicNotes.remove(params.get("noteGuid"));
            return true;
        }
        if (call.equals("blog-user/follow") && feedUser(target) != null) {
            Set<String> followed = followings.computeIfAbsent(viewer, key -> new HashSet<>());
            if ("1".equals(params.get("isUnFollow"))) {
                followed.remove(target);
            } else {
                followed.add(target);
            }
            return true;
        }
        if (call.equals("blog-user/follow/status") && feedUser(target) != null) {
            answer.addProperty("isFollowing", followings.getOrDefault(viewer, Set.of()).contains(target));
            answer.addProperty("isFollowed", followings.getOrDefault(target, Set.of()).contains(viewer));
            return true;
        }
        if (call.equals("blog-user/homepage")) {
            String named = params.getOrDefault("userId", "0");
            String owner = target != null ? target : !named.equals("0") ? "user-" + named : viewer;
            User user = feedUser(owner);
            if (user == null) {
                return false;
            }
            List<JsonObject> published = new ArrayList<>();
            int liked = 0;
            for (JsonObject item : publicNotes.values()) {
                if (owner.equals(item.get("encryptedUserId").getAsString())) {
                    published.add(0, item);
                    liked += likedNotes.contains(item.get("noteGuid").getAsString()) ? 1 : 0;
                }
            }
            int from = 0;
            for (int i = 0; i < published.size(); i++) {
                if (published.get(i).get("noteGuid").getAsString().equals(params.get("lastNoteGuid"))) {
                    from = i + 1;
                }
            }
            int to = Math.min(published.size(), from + Integer.parseInt(params.getOrDefault("notePageSize", "10")));
            JsonArray page = new JsonArray();
            published.subList(Math.min(from, to), to).forEach(page::add);
            JsonObject blogUser = new JsonObject();
            blogUser.addProperty("userId", user.getId());
            blogUser.addProperty("encryptedUserId", owner);
            blogUser.addProperty("nickname", user.getName());
            blogUser.addProperty("followingCounter", followings.getOrDefault(owner, Set.of()).size());
            blogUser.addProperty("followedCounter", getFollowerCount(owner));
            blogUser.addProperty("likedCounter", liked);
            blogUser.addProperty("publishCounter", published.size());
            JsonObject permission = new JsonObject();
            permission.addProperty("targetType", "BLOG_USER");
            permission.addProperty("targetId", owner);
            permission.addProperty("permissionLevel", "READ_AND_WRITE");
            answer.add("blogUser", blogUser);
            answer.add("permission", permission);
            answer.add("quateLin", page);
            answer.addProperty("hasMoreNote", to < published.size());
            return true;
        }
        if (call.equals("search/blog-notes")) {
            String keyword = params.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
            int lastId = Integer.parseInt(params.getOrDefault("lastId", "0"));
            int size = Integer.parseInt(params.getOrDefault("pageSize", "10"));
            JsonArray hits = new JsonArray();
            boolean more = false;
            int id = 0;
            for (JsonObject item : publicNotes.values()) {
                id++;
                if (id <= lastId || keyword.isEmpty() || !(item.get("title").getAsString().toLowerCase(Locale.ROOT)
                        .contains(keyword) || item.get("description").getAsString().toLowerCase(Locale.ROOT).contains(keyword))) {
                    continue;
                }
                if (hits.size() == size) {
                    more = true;
                    break;
                }
                JsonObject hit = item.deepCopy();
                hit.addProperty("id", id);
                hit.addProperty("quateLinId", id);
                hit.addProperty("score", 1.0);
                hit.addProperty("likedCounter", likedNotes.contains(item.get("noteGuid").getAsString()) ? 1 : 0);
                hits.add(hit);
            }
            answer.add("hitQuateLin", hits);
            answer.addProperty("hasMore", more);
            return true;
        }
        return false;
    }

    /** The caller's public profile, from the user that its token signs in: its ids and its name as the nickname. */
    private void serveUserProfile(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("auth");
        JsonObject profile = new JsonObject();
        synchronized (lock) {
            if (token == null || !tokens.contains(token)) {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            }
            User user = signedInAccounts.containsKey(token) ? signedInAccounts.get(token).user : user();
            profile.addProperty("userId", user.getId());
            profile.addProperty("encryptedUserId", "user-" + user.getId());
            profile.addProperty("nickname", user.getName());
        }
        JsonObject answer = new JsonObject();
        answer.add("userProfile", profile);
        sendJson(exchange, answer);
    }

    // ---- spaces (utility store: leaveWorkspace) ----

    /** The members (user ids) of each space that the service holds, by space guid. */
    private final Map<String, Set<Integer>> workspaceMembers = new HashMap<>();

    /** Holds a space with the user as its member, as the user's other clients make it (createWorkspace). */
    public void addWorkspace(String guid) {
        synchronized (lock) {
            workspaceMembers.computeIfAbsent(guid, key -> new HashSet<>()).add(userId);
        }
    }

    /** Whether the user is a member of the space on the service. */
    public boolean isWorkspaceMember(String guid) {
        synchronized (lock) {
            return workspaceMembers.getOrDefault(guid, new HashSet<>()).contains(userId);
        }
    }

    /** Takes the user out of the space's members; a space that the user isn't in is not found. */
    private Object leaveWorkspace(String guid) {
        if (!workspaceMembers.getOrDefault(guid, new HashSet<>()).remove(userId)) {
            return new ClaimAlreadyLinkedException("Workspace.guid", guid);
        }
        return null;
    }

    // ---- task templates; the JSON answers of the payment calls ----

    /** The task info shared as a template (by share id), as generateUrl keeps it. */
    private final Map<String, String> sharedTaskTemplates = new HashMap<>();

    /**
     * Task templates. A template that the template page saves (template/save) comes up with its task lists and tasks
     * as the task sync sends them, so the next task sync brings them; generateUrl, for a caller signed in with the
     * task sync's authorization header, keeps the task info shared as a template and answers the mini program's
     * path that opens it.
     */
    private void serveTaskTemplate(HttpExchange exchange, String path) throws IOException {
        if (path.endsWith("/template/save")) {
            serveTaskSync(exchange);
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("authorization");
        String info = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        synchronized (lock) {
            if (!path.endsWith("/generateUrl") || token == null || !tokens.contains(token)) {
                exchange.sendResponseHeaders(path.endsWith("/generateUrl") ? 401 : 404, -1);
                return;
            }
            String id = UUID.randomUUID().toString();
            sharedTaskTemplates.put(id, info);
            answer.addProperty("url", "/pages/templ/template?id=" + id);
        }
        sendJson(exchange, answer);
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] reply = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(reply);
        }
    }

    /** A request's parameters: those of its query, and its body's, as a form or as a JSON object. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString()
                        : entry.getValue().toString());
            }
            body = "";
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // ---- payment and wallet: a plain billing stand-in ----

    /** The cashier's and the wallet's orders by number; each stays unpaid until Alipay's notice of payment comes. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** The wallet's balance in fen: what its paid deposits brought in. */
    private long walletBalance;

    /** The cashier's sku of a level (plus or premium), e.g. premium_recurring_year. */
    private static String sku(String level, boolean recurring, boolean yearly) {
        return level + (recurring ? "_recurring" : "") + (yearly ? "_year" : "_month");
    }

    /** An sku's price in fen: a month of plus is 890, of premium 1480; a year costs ten months. */
    private static int price(String sku) {
        return (sku.startsWith("plus") ? 890 : 1480) * (sku.endsWith("_year") ? 10 : 1);
    }

    private static String yuan(long fen) {
        return String.format(Locale.ROOT, "\u00A5%d.%02d", fen / 100, fen % 100);
    }

    /**
     * The cashier. AndroidPayment.action takes a form: isNewPaymentEnabled says the cashier is on, getDisplayData
     * answers its tiers and skus with their prices, placeOrder places an unpaid order for an sku and queryOrder
     * answers an order's status (checkoutStatus 0: paid). /third/payment/... take JSON and wrap the same answers
     * in result. Alipay's notice of payment (alipayNotify, the notify_url of each Alipay order) pays the order, and
     * its level becomes the user's. Amazon's receipts cannot be verified here, so none is taken.
     */
    private void servePayment(HttpExchange exchange, String path) throws IOException {
        Map<String, String> params = params(exchange);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = params.containsKey("auth") ? params.get("auth")
                : cookie != null && cookie.startsWith("auth=") ? cookie.substring(5) : null;
        JsonObject answer = new JsonObject();
        synchronized (lock) {
            if (path.endsWith("/alipayNotify")) {
                if ("TRADE_SUCCESS".equals(params.get("trade_status"))) {
                    pay(params.get("out_trade_no"));
                }
                answer.addProperty("result", "success");
                sendJson(exchange, answer);
                return;
            }
            if (token == null || !tokens.contains(token)) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            if (path.equals("/AmazonInAppPurchase.action")) {
                answer.addProperty("responseCode", "INVALID_RECEIPT");
            } else if (params.containsKey("isNewPaymentEnabled")) {
                answer.addProperty("isNewPaymentEnabled", true);
            } else if (params.containsKey("getDisplayData")) {
                answer = cashierData(false);
            } else if (params.containsKey("placeOrder") || path.endsWith("/PlaceAndroidOrder")) {
                answer = placeOrder(params.get("sku"), params.get("channel"));
            } else if (params.containsKey("queryOrder") || path.endsWith("/QueryAndroidOrderStatus")) {
                answer = orderStatus(params.containsKey("orderId") ? params.get("orderId") : params.get("orderNumber"));
            } else if (path.endsWith("/LoadAndroidDisplayData")) {
                answer = cashierData(true);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (path.startsWith("/third/payment/")) {
                JsonObject wrapped = new JsonObject();
                wrapped.addProperty("resultCode", 200);
                wrapped.addProperty("result", answer.toString());
                answer = wrapped;
            }
        }
        sendJson(exchange, answer);
    }

    /**
     * The cashier's tiers and skus: by tier the sku of each period and renewal and by sku its price, or, in the
     * form of the new tier screen (byLevel), by level the skus of each renewal and period.
     */
    private static JsonObject cashierData(boolean byLevel) {
        JsonObject tierData = new JsonObject();
        JsonObject skuData = new JsonObject();
        String[] keys = {"yearSku", "monthSku", "recurringYearSku", "recurringMonthSku"};
        for (String level : new String[]{"plus", "premium"}) {
            JsonObject tier = new JsonObject();
            JsonObject levelSkus = new JsonObject();
            for (int i = 0; i < keys.length; i++) {
                String sku = sku(level, i >= 2, i % 2 == 0);
                JsonObject data = new JsonObject();
                data.addProperty("price", yuan(price(sku)));
                data.addProperty(byLevel ? "priceAsMonthly" : "priceAsMonthlyAmount", yuan(price(sku) / (i % 2 == 0 ? 12 : 1)));
                if (byLevel) {
                    data.addProperty("skuCode", sku);
                    JsonObject group = levelSkus.has(i >= 2 ? "recurring" : "oneTime")
                            ? levelSkus.getAsJsonObject(i >= 2 ? "recurring" : "oneTime") : new JsonObject();
                    group.add(i % 2 == 0 ? "yearSku" : "monthSku", data);
                    levelSkus.add(i >= 2 ? "recurring" : "oneTime", group);
                } else {
                    data.addProperty("realPrice", price(sku));
                    tier.addProperty(keys[i], sku);
                    skuData.add(sku, data);
                }
            }
            tierData.add(level, tier);
            if (byLevel) {
                levelSkus.addProperty("selectable", true);
                skuData.add(level, levelSkus);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("tierData", byLevel ? new JsonObject() : tierData);
        answer.add("skuData", skuData);
        return answer;
    }

    /** A new unpaid order of that price in fen, kept under its new number. */
    private JsonObject newOrder(long fen) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNumber", String.valueOf(System.currentTimeMillis() * 1000 + orders.size()));
        order.addProperty("status", "UNPAID");
        order.addProperty("totalPrice", fen);
        order.addProperty("chargedPrice", fen);
        order.addProperty("modifiedTime", System.currentTimeMillis());
        orders.put(order.get("orderNumber").getAsString(), order);
        return order;
    }

    /** Alipay's order string for the order: its number, amount, and where Alipay sends its notice of payment. */
    private String alipayOrder(JsonObject order) {
        return "out_trade_no=" + order.get("orderNumber").getAsString() + "&total_amount="
                + yuan(order.get("totalPrice").getAsLong()).substring(1) + "&notify_url="
                + java.net.URLEncoder.encode(url + "/third/payment/alipayNotify", StandardCharsets.UTF_8);
    }

    /** WeChat Pay's order for the order, which the WeChat app would pay. */
    private static JsonObject wechatOrder(JsonObject order) {
        JsonObject wechat = new JsonObject();
        wechat.addProperty("appid", "wx-loopback");
        wechat.addProperty("prepayid", order.get("orderNumber").getAsString());
        return wechat;
    }

    /** Places an unpaid order for a level's sku: for Alipay (channels 1 and 2) its order string, else WeChat Pay's. */
    private JsonObject placeOrder(String sku, String channel) {
        JsonObject answer = new JsonObject();
        if (sku == null || !sku.matches("(plus|premium)(_recurring)?_(year|month)")) {
            answer.addProperty("errorCode", "BAD_SKU");
            return answer;
        }
        JsonObject order = newOrder(price(sku));
        order.addProperty("sku", sku);
        JsonObject value = new JsonObject();
        value.addProperty("orderId", order.get("orderNumber").getAsString());
        boolean alipay = "1".equals(channel) || "2".equals(channel);
        answer.addProperty("type", alipay ? "2" : "0");
        if (alipay) {
            value.addProperty("orderStr", alipayOrder(order));
        } else {
            value.add("orderInfo", wechatOrder(order));
        }
        answer.add("value", value);
        return answer;
    }

    /** A cashier order's status: paid (0) with what was bought, or not (1); an unknown order has none. */
    private JsonObject orderStatus(String number) {
        JsonObject order = orders.get(number);
        JsonObject answer = new JsonObject();
        if (order == null || !order.has("sku")) {
            answer.addProperty("errorCode", "3");
            return answer;
        }
        String sku = order.get("sku").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("checkoutStatus", "PAID".equals(order.get("status").getAsString()) ? "0" : "1");
        JsonObject info = new JsonObject();
        info.addProperty("orderId", number);
        info.addProperty("period", sku.endsWith("_year") ? "YEARLY" : "MONTHLY");
        info.addProperty("orderTotal", yuan(price(sku)));
        info.addProperty("orderDebit", yuan(price(sku)));
        info.addProperty("isRecurring", sku.contains("_recurring"));
        JsonObject name = new JsonObject();
        name.addProperty("cn", sku);
        name.addProperty("en", sku);
        info.add("name", name);
        data.add("checkoutInfo", info);
        answer.add("data", data);
        return answer;
    }

    /** Alipay's notice that the order was paid: a level's order makes it the user's, a deposit goes to the wallet. */
    private void pay(String number) {
        JsonObject order = orders.get(number);
        if (order == null || !"UNPAID".equals(order.get("status").getAsString())) {
            return;
        }
        order.addProperty("status", "PAID");
        order.addProperty("modifiedTime", System.currentTimeMillis());
        if (order.has("sku")) {
            String sku = order.get("sku").getAsString();
            serviceLevel = app.account.ServiceLevel.valueOf(sku.substring(0, sku.indexOf('_')).toUpperCase(Locale.ROOT));
        } else {
            walletBalance += order.get("totalPrice").getAsLong();
        }
    }

    /**
     * The wallet, for a caller signed in with the auth-token header: its balance, the deposits it offers, its orders
     * (newest first) and one order by number; orders/v1/create makes an unpaid deposit order and third_party its
     * Alipay (payType 1) or WeChat Pay order. The account has no phone, WeChat, trade passcode or second step set up.
     */
    private void serveWallet(HttpExchange exchange, String call) throws IOException {
        Map<String, String> params = params(exchange);
        String token = exchange.getRequestHeaders().getFirst("auth-token");
        JsonObject answer = new JsonObject();
        synchronized (lock) {
            if (token == null || !tokens.contains(token)) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            if (call.equals("balances/v1")) {
                JsonObject balance = new JsonObject();
                balance.addProperty("totalBalanceInCents", walletBalance);
                balance.addProperty("nonITunesBalanceInCents", walletBalance);
                balance.addProperty("balanceUnit", "CNY");
                answer.add("balanceInfo", balance);
            } else if (call.equals("balances/v1/deposites")) {
                JsonArray deposits = new JsonArray();
                for (int fen : new int[]{600, 3000, 6800}) {
                    JsonObject deposit = new JsonObject();
                    deposit.addProperty("productCode", "deposit_" + fen);
                    deposit.addProperty("productValue", fen);
                    deposit.addProperty("unitPrice", fen);
                    deposit.addProperty("everCoinDisplay", String.valueOf(fen / 100));
                    deposit.addProperty("defaultSelected", fen == 600);
                    deposits.add(deposit);
                }
                answer.add("balanceDeposites", deposits);
            } else if (call.equals("orders/v1/list")) {
                JsonArray list = new JsonArray();
                for (JsonObject order : orders.values()) {
                    if (order.has("orderType")) {
                        list.add(order);
                    }
                }
                JsonArray newestFirst = new JsonArray();
                for (int i = list.size() - 1; i >= 0 && newestFirst.size() < 10; i--) {
                    newestFirst.add(list.get(i));
                }
                answer.add("orders", newestFirst);
            } else if (call.equals("orders/v1/create") && String.valueOf(params.get("productCode")).matches("deposit_\\d+")) {
                JsonObject order = newOrder(Long.parseLong(params.get("productCode").substring("deposit_".length())));
                order.addProperty("orderType", "BALANCE_DEPOSIT");
                order.addProperty("title", params.get("productCode"));
                answer.addProperty("code", "SUCCESS");
                answer.add("order", order);
            } else if (call.equals("orders/v1/third_party") && orders.containsKey(params.get("orderNumber"))) {
                JsonObject order = orders.get(params.get("orderNumber"));
                boolean alipay = "1".equals(params.get("payType"));
                order.addProperty("payType", alipay ? "ALIPAY_APP" : "WXPAY_APP");
                JsonObject payInfo = alipay ? new JsonObject() : wechatOrder(order);
                if (alipay) {
                    payInfo.addProperty("orderStr", alipayOrder(order));
                }
                answer.add("order", order);
                answer.addProperty("payInfo", payInfo.toString());
            } else if (call.equals("accounts/v1")) {
                answer.add("account", new JsonObject());
            } else if (call.equals("accounts/v1/password")) {
                answer.addProperty("enableTradePasscode", false);
            } else if (call.startsWith("orders/v1/") && orders.containsKey(call.substring("orders/v1/".length()))) {
                answer.add("order", orders.get(call.substring("orders/v1/".length())));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
        }
        sendJson(exchange, answer);
    }
}
