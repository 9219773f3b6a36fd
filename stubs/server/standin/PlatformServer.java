/*
 * Stand-in for the SDK's platform server (login and registration, social APIs, bank) and its
 * analytics endpoint. It keeps what it is told in memory and answers from it, in the answer shapes
 * that the SDK's handlers read: always a body; an app error is HTTP 200 with success:false, error
 * and error_msg. It is not the real server's code.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.HttpStandIn.Request;
import standin.HttpStandIn.Response;

public class PlatformServer implements HttpStandIn.Handler {

    /** A platform user as the stand-in keeps it. */
    public static final class UserRecord {
        public final String id;
        public String gamertag;
        public String password;
        public String email;
        public String firstName = "";
        public String lastName = "";
        public String aboutMe = "";
        public boolean optIn;
        public boolean hasApp = true;
        public final List<String> friends = new ArrayList<String>();
        public final List<JSONObject> messages = new ArrayList<JSONObject>();
        public final Map<String, String> socialIds = new HashMap<String, String>();
        /** The users that this user blocked. */
        public final List<String> blocked = new ArrayList<String>();
        public String thumbnailUrl;
        /** The push registration id of the user's device. */
        public String deviceToken;
        /** The remote notifications sent to this user, each the payload as posted. */
        public final List<JSONObject> notifications = new ArrayList<JSONObject>();
        /** The users that this user invited to the game. */
        public final List<String> invited = new ArrayList<String>();
        /** Scores by leaderboard id. */
        public final Map<String, Double> scores = new HashMap<String, Double>();
        /** The app's key-value data of this user. */
        public final Map<String, String> appdata = new LinkedHashMap<String, String>();

        UserRecord(String id, String gamertag, String password, String email) {
            this.id = id;
            this.gamertag = gamertag;
            this.password = password;
            this.email = email;
        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("user_id", id).put("nickname", gamertag)
                    .put("gamertag", gamertag).put("displayName", (firstName + " " + lastName).trim())
                    .put("email", email).put("firstName", firstName).put("lastName", lastName)
                    .put("aboutMe", aboutMe).put("optIn", optIn).put("hasApp", hasApp)
                    .put("thumbnailUrl", thumbnailUrl != null ? thumbnailUrl : "http://" + StandIns.host() + "/system/badges/icons/" + id + ".png")
                    .put("ageRestricted", false).put("age", 20);
        }
    }

    private static final Pattern APP_PATH = Pattern.compile("^/1/([^/]+)/?(.*)$");

    private final Map<String, UserRecord> users = new LinkedHashMap<String, UserRecord>();
    /** Tokens of every kind that a login gave, to the user they were given to. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** Verifiers given for request tokens: verifier to "requestToken userId". */
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final List<String> passwordMails = new ArrayList<String>();
    private final List<JSONObject> analytics = new ArrayList<JSONObject>();
    private int nextId = 1001;

    /** A debit transaction of the bank: a user spends coins on items. */
    public static final class DebitRecord {
        public final String id;
        public final String userId;
        public final JSONArray items;
        public final String comment;
        public String state = "new";
        final String published = String.valueOf(System.currentTimeMillis());
        String updated = published;

        DebitRecord(String id, String userId, JSONArray items, String comment) {
            this.id = id;
            this.userId = userId;
            this.items = items;
            this.comment = comment;
        }

        int cost() {
            int cost = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.optJSONObject(i);
                cost += entry.optJSONObject("item").optInt("value") * entry.optInt("quantity");
            }
            return cost;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("items", items).put("comment", comment).put("state", state)
                    .put("published", published).put("updated", updated);
        }
    }

    /** The coin packs that the bank sells through the market, in their order on the bank screen. */
    private final List<JSONObject> coinPacks = new ArrayList<JSONObject>();
    /** The items that coins buy, by sku. */
    private final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Integer> balances = new HashMap<String, Integer>();
    private final Map<String, DebitRecord> debits = new LinkedHashMap<String, DebitRecord>();
    /** The market orders that a credit was given for. */
    private final List<String> creditedOrders = new ArrayList<String>();
    /** Never reused, as a bank's ids are not: a late request of an earlier run finds no debit of a later one. */
    private static int nextTransaction = 1;
    /** The games of the platform, in their order in the games list. */
    private final List<JSONObject> games = new ArrayList<JSONObject>();
    /** Words that the profanity check refuses. */
    private final List<String> ngWords = new ArrayList<String>();

    public synchronized void addGame(JSONObject game) {
        games.add(game);
    }

    public synchronized void addNgWord(String word) {
        ngWords.add(word.toLowerCase());
    }

    public synchronized void addCoinPack(String sku, String price, int coins) throws JSONException {
        coinPacks.add(new JSONObject().put("sku", sku).put("display_origin_price", price).put("origin_price", price)
                .put("value", String.valueOf(coins)).put("currency", "MobaCoin").put("display_name", coins + " MobaCoin"));
    }

    public synchronized void addItem(String sku, String name, int price) throws JSONException {
        items.put(sku, new JSONObject().put("sku", sku).put("value", price).put("display_name", name)
                .put("description", name).put("image_url", "http://" + StandIns.host() + "/items/" + sku + ".png"));
    }

    public synchronized void setBalance(String userId, int coins) {
        balances.put(userId, coins);
    }

    public synchronized int balance(String userId) {
        Integer coins = balances.get(userId);
        return coins == null ? 0 : coins;
    }

    public synchronized List<String> getCreditedOrders() {
        return new ArrayList<String>(creditedOrders);
    }

    /** The debits since the stand-in was reset, oldest first. */
    public synchronized List<DebitRecord> debits() {
        return new ArrayList<DebitRecord>(debits.values());
    }

    public synchronized DebitRecord debit(String id) {
        return debits.get(id);
    }

    /** A new debit of one item for the user, as a game server or the SDK asks for it; null for an unknown item. */
    public synchronized DebitRecord createDebit(String userId, String sku, int quantity, String comment) throws JSONException {
        JSONObject item = items.get(sku);
        if (item == null) {
            return null;
        }
        DebitRecord debit = new DebitRecord(String.valueOf(nextTransaction++), userId,
                new JSONArray().put(new JSONObject().put("item", item).put("quantity", quantity)), comment);
        debits.put(debit.id, debit);
        return debit;
    }

    /**
     * Moves a debit on: open from new; authorized from new or open, taking the coins; closed from
     * authorized; cancel from any state before closed, giving taken coins back. Returns the error,
     * or null when the move was made.
     */
    public synchronized JSONObject moveDebit(DebitRecord debit, String state) throws JSONException {
        boolean pending = debit.state.equals("new") || debit.state.equals("open");
        if (state.equals("open") && debit.state.equals("new")) {
            debit.state = "open";
        } else if (state.equals("authorized") && pending) {
            if (balance(debit.userId) < debit.cost()) {
                return error(402, "bank.errors.insufficient_funds");
            }
            balances.put(debit.userId, balance(debit.userId) - debit.cost());
            debit.state = "authorized";
        } else if (state.equals("closed") && debit.state.equals("authorized")) {
            debit.state = "closed";
        } else if (state.equals("cancel") && (pending || debit.state.equals("authorized"))) {
            if (debit.state.equals("authorized")) {
                balances.put(debit.userId, balance(debit.userId) + debit.cost());
            }
            debit.state = "cancelled";
        } else {
            return error(409, "bank.errors.invalid_state");
        }
        debit.updated = String.valueOf(System.currentTimeMillis());
        return null;
    }

    public synchronized UserRecord addUser(String gamertag, String password, String email) {
        UserRecord user = new UserRecord(String.valueOf(nextId++), gamertag, password, email);
        users.put(user.id, user);
        return user;
    }

    public synchronized UserRecord user(String id) {
        return users.get(id);
    }

    public synchronized UserRecord userByGamertag(String gamertag) {
        for (UserRecord user : users.values()) {
            if (user.gamertag.equalsIgnoreCase(gamertag)) {
                return user;
            }
        }
        return null;
    }

    /** The addresses that a password reset mail went to. */
    public synchronized List<String> getPasswordMails() {
        return new ArrayList<String>(passwordMails);
    }

    /** The analytics events received, each as the JSON the SDK posted. */
    public synchronized List<JSONObject> getAnalyticsEvents() {
        return new ArrayList<JSONObject>(analytics);
    }

    /** The user that a request token was authorized for with this verifier, or null. */
    public synchronized String userForVerifier(String requestToken, String verifier) {
        String entry = verifiers.get(verifier);
        return entry != null && entry.startsWith(requestToken + " ") ? entry.substring(requestToken.length() + 1) : null;
    }

    /** The user that the request's token (OAuth 1 or bearer) belongs to, or null. */
    public synchronized UserRecord caller(Request request) {
        String auth = request.headers.get("Authorization");
        if (auth == null) {
            return null;
        }
        // Only the oauth_token value is read from an OAuth 1 header. The signature, timestamp and
        // nonce that an OAuth 1 server checks under that standard are not checked in this stub, so
        // any header that carries a token from an earlier login counts as that user's.
        Matcher oauth = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth);
        String token = oauth.find() ? oauth.group(1) : auth.startsWith("bearer:") ? auth.substring(7).trim() : null;
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("error", code).put("error_msg", message);
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    @Override
    public synchronized Response handle(Request request) throws Exception {
        if (request.path.equals("/pipes/r.2/bulk_record_stats")) {
            analytics.add(new JSONObject(request.body));
            return Response.json(ok());
        }
        Matcher app = APP_PATH.matcher(request.path);
        if (!app.matches()) {
            return null;
        }
        String path = app.group(2);
        if (path.equals("session") && "PUT".equals(request.method)) {
            UserRecord user = caller(request);
            if (user == null) {
                return Response.json(error(401, "Not logged in"));
            }
            user.deviceToken = request.param("device_token");
            return Response.json(ok());
        }
        if (path.equals("session")) {
            return Response.json("POST".equals(request.method) ? login(request) : ok());
        }
        if (path.equals("users") && "POST".equals(request.method)) {
            return Response.json(register(request));
        }
        if (path.equals("users/validate")) {
            return Response.json(validate(request.param("field"), request.param("value")));
        }
        if (path.equals("users/reset_password")) {
            return Response.json(resetPassword(request.param("email")));
        }
        if (path.equals("oauth/authorize")) {
            return Response.json(authorize(request));
        }
        if (path.startsWith("bank/")) {
            return bank(request, path.substring(5));
        }
        if (path.equals("games")) {
            List<JSONObject> page = new ArrayList<JSONObject>();
            int start = Integer.parseInt(String.valueOf(request.params.containsKey("startIndex") ? request.param("startIndex") : "0"));
            int count = request.params.containsKey("count") ? Integer.parseInt(request.param("count")) : games.size();
            for (int i = start; i < games.size() && i < start + count; i++) {
                page.add(games.get(i));
            }
            return Response.json(new JSONObject().put("entry", new JSONArray(page)).put("totalResults", games.size())
                    .put("startIndex", start).put("itemsPerPage", page.size()));
        }
        if (path.equals("reward_campaign")) {
            UserRecord user = caller(request);
            for (JSONObject game : games) {
                if (user != null && app.group(1).equals(game.optString("appKey"))) {
                    return Response.json(new JSONObject().put("code", request.param("channel") + "-" + user.id)
                            .put("marketingCopy", "Join me and get a starter pack").put("game", game));
                }
            }
            return Response.json(error(404, "No campaign"));
        }
        if (path.equals("badges")) {
            JSONArray badges = new JSONArray();
            for (int i = 1; i <= 3; i++) {
                badges.put(new JSONObject().put("id", String.valueOf(i)).put("url", "http://" + StandIns.host() + "/system/badges/" + i + ".png"));
            }
            return Response.json(new JSONObject().put("entry", badges));
        }
        if (path.equals("invitations") && "POST".equals(request.method)) {
            UserRecord user = caller(request);
            String recipient = new JSONObject(request.body).optString("recipient_id");
            if (user == null || !users.containsKey(recipient)) {
                return Response.json(error(404, "No such user"));
            }
            user.invited.add(recipient);
            return Response.json(ok());
        }
        if (path.startsWith("users/") && "PUT".equals(request.method)) {
            return Response.json(updateUser(caller(request), path.substring(6), request));
        }
        if (path.startsWith("opensocial/")) {
            return opensocial(request, path.substring(11));
        }
        return null;
    }

    /** A page of users as the OpenSocial APIs answer it. */
    private JSONObject page(List<String> ids, Request request) throws JSONException {
        int start = request.param("startIndex") != null ? Integer.parseInt(request.param("startIndex"))
                : request.param("start") != null ? Integer.parseInt(request.param("start")) : 0;
        int count = request.param("count") != null ? Integer.parseInt(request.param("count")) : ids.size();
        JSONArray entry = new JSONArray();
        for (int i = start; i < ids.size() && i < start + count; i++) {
            entry.put(users.get(ids.get(i)).toJson());
        }
        return new JSONObject().put("entry", entry).put("totalResults", ids.size()).put("startIndex", start)
                .put("itemsPerPage", entry.length());
    }

    private Response opensocial(Request request, String path) throws JSONException {
        UserRecord user = caller(request);
        if (user == null) {
            return Response.status(401, error(401, "Not logged in").toString());
        }
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[0].equals("remote_notification") && "POST".equals(request.method)) {
            UserRecord recipient = users.get(parts[3]);
            if (recipient == null) {
                return Response.json(error(404, "No such user"));
            }
            recipient.notifications.add(new JSONObject(request.param("payload")));
            return Response.json(ok());
        }
        if (path.equals("ngword")) {
            String text = String.valueOf(request.param("data")).toLowerCase();
            boolean valid = true;
            for (String word : ngWords) {
                valid &= !text.contains(word);
            }
            return Response.json(new JSONObject().put("valid", valid));
        }
        if (parts.length == 5 && parts[0].equals("leaderboards") && parts[4].equals("@self")) {
            String owner = parts[3].equals("@me") ? user.id : parts[3];
            if ("PUT".equals(request.method)) {
                user.scores.put(parts[2], new JSONObject(request.body).getDouble("value"));
            }
            UserRecord of = users.get(owner);
            Double value = of == null ? null : of.scores.get(parts[2]);
            if (value == null) {
                return Response.status(404, error(404, "No score").toString());
            }
            int rank = 1;
            for (UserRecord other : users.values()) {
                Double score = other.scores.get(parts[2]);
                rank += score != null && score > value ? 1 : 0;
            }
            return Response.json(new JSONObject().put("userId", owner).put("value", value).put("rank", rank));
        }
        if (path.equals("people/@me/@self")) {
            return Response.json(user.toJson());
        }
        if (parts.length == 3 && parts[0].equals("people") && parts[2].equals("@self")) {
            UserRecord other = users.get(parts[1]);
            return other == null ? Response.status(404, error(404, "No such user").toString()) : Response.json(other.toJson());
        }
        if (parts.length == 3 && parts[0].equals("people") && parts[2].equals("@friends")) {
            UserRecord of = users.get(parts[1]);
            List<String> friends = new ArrayList<String>();
            for (String id : of == null ? new ArrayList<String>() : of.friends) {
                if (!"hasApp".equals(request.param("filterBy")) || users.get(id).hasApp) {
                    friends.add(id);
                }
            }
            return Response.json(page(friends, request));
        }
        if (path.equals("appdata/@me/@self/@app")) {
            List<String> keys = Arrays.asList(String.valueOf(request.param("fields")).split(","));
            if ("POST".equals(request.method)) {
                JSONObject values = new JSONObject(request.body);
                for (String key : keys) {
                    user.appdata.put(key, values.optString(key));
                }
                return Response.json(ok());
            }
            if ("DELETE".equals(request.method)) {
                user.appdata.keySet().removeAll(keys);
                return Response.json(ok());
            }
            JSONObject data = new JSONObject();
            for (String key : keys) {
                if (user.appdata.containsKey(key)) {
                    data.put(key, user.appdata.get(key));
                }
            }
            return Response.json(new JSONObject().put("entry", new JSONObject().put(user.id, data)));
        }
        if (parts.length >= 3 && parts[0].equals("blacklist") && parts[2].equals("@all")) {
            UserRecord of = users.get(parts[1]);
            List<String> blocked = of == null ? new ArrayList<String>() : of.blocked;
            if (parts.length == 4) {
                return blocked.contains(parts[3]) ? Response.json(page(Arrays.asList(parts[3]), request))
                        : Response.status(404, "{\"Error\":{\"Code\":\"404\",\"Message\":\"Not blocked\"}}");
            }
            return Response.json(page(blocked, request));
        }
        return null;
    }

    private Response bank(Request request, String path) throws JSONException {
        UserRecord user = caller(request);
        if (user == null) {
            return Response.status(401, error(401, "Not logged in").toString());
        }
        if (path.equals("balance")) {
            return Response.json(ok().put("balance", balance(user.id)).put("currency", "MobaCoin")
                    .put("currency_icon", "http://" + StandIns.host() + "/bank/coin.png"));
        }
        if (path.equals("items")) {
            return Response.json(ok().put("items", new JSONArray(coinPacks)));
        }
        if (path.startsWith("items/")) {
            JSONObject item = items.get(path.substring(6));
            return Response.json(item == null ? error(404, "No such item") : ok().put("item", item));
        }
        if (path.equals("credit") && "POST".equals(request.method)) {
            return Response.json(credit(user, new JSONObject(request.body)));
        }
        if (path.equals("debit")) {
            JSONArray pending = new JSONArray();
            for (DebitRecord debit : debits.values()) {
                if (debit.userId.equals(user.id) && !debit.state.equals("closed") && !debit.state.equals("cancelled")) {
                    pending.put(debit.id);
                }
            }
            return Response.json(ok().put("transactions", pending));
        }
        if (path.equals("debit/@app") && "POST".equals(request.method)) {
            JSONObject body = new JSONObject(request.body);
            JSONObject entry = body.getJSONArray("items").getJSONObject(0);
            DebitRecord debit = createDebit(user.id, entry.getJSONObject("item").getString("sku"),
                    entry.getInt("quantity"), body.optString("comment"));
            return Response.json(debit == null ? error(404, "No such item") : ok().put("id", debit.id));
        }
        if (path.startsWith("debit/") && !path.startsWith("debit/@app")) {
            // The older SDK's form: the transaction under "transaction" with its one item, and
            // states "authorize" and "cancel".
            DebitRecord debit = debits.get(path.substring(6));
            if (debit == null || !debit.userId.equals(user.id)) {
                return Response.json(error(404, "No such transaction"));
            }
            if ("PUT".equals(request.method)) {
                String state = String.valueOf(request.param("state"));
                JSONObject refused = moveDebit(debit, state.equals("authorize") ? "authorized" : state);
                return Response.json(refused != null ? refused
                        : ok().put("transaction_id", debit.id).put("state", debit.state));
            }
            return Response.json(ok().put("transaction", new JSONObject().put("id", debit.id).put("state", debit.state)
                    .put("item", debit.items.getJSONObject(0).getJSONObject("item"))));
        }
        if (path.startsWith("debit/@app/")) {
            DebitRecord debit = debits.get(path.substring(11));
            if (debit == null || !debit.userId.equals(user.id)) {
                return Response.json(error(404, "No such transaction"));
            }
            JSONObject refused = "PUT".equals(request.method) ? moveDebit(debit, String.valueOf(request.param("state"))) : null;
            return Response.json(refused != null ? refused : debit.toJson());
        }
        return null;
    }

    /**
     * Credits a coin pack bought in the market: the receipt's signed data must hold a purchased
     * order of that pack that was not credited before.
     */
    private JSONObject credit(UserRecord user, JSONObject body) throws JSONException {
        String sku = body.getJSONObject("item").getString("sku");
        JSONArray orders = new JSONObject(new JSONObject(body.getString("receipt")).getString("data"))
                .optJSONArray("orders");
        for (JSONObject pack : coinPacks) {
            for (int i = 0; orders != null && pack.getString("sku").equals(sku) && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (sku.equals(order.optString("productId")) && order.optInt("purchaseState", -1) == 0
                        && !creditedOrders.contains(order.optString("orderId"))) {
                    creditedOrders.add(order.getString("orderId"));
                    balances.put(user.id, balance(user.id) + pack.getInt("value"));
                    return ok().put("transaction_id", "credit-" + nextTransaction++);
                }
            }
        }
        return error(400, "bank.errors.invalid_payment");
    }

    private JSONObject login(Request request) throws JSONException {
        UserRecord user;
        if (request.param("auth_token") != null) {
            String id = tokens.get(request.param("auth_token"));
            if (id == null) {
                return error(100, "The session has expired");
            }
            user = users.get(id);
        } else if (request.param("social_id") != null) {
            user = null;
            for (UserRecord candidate : users.values()) {
                if (request.param("social_id").equals(candidate.socialIds.get(request.param("social_type")))) {
                    user = candidate;
                }
            }
            if (user == null) {
                return error(106, "No user has this " + request.param("social_type") + " account")
                        .put("gamertag", "").put("photo_url", "");
            }
        } else {
            user = userByGamertag(String.valueOf(request.param("gamertag")));
            if (user == null || !user.password.equals(request.param("password"))) {
                return error(102, "The gamertag or password is wrong");
            }
        }
        return loginAnswer(user);
    }

    private JSONObject loginAnswer(UserRecord user) throws JSONException {
        JSONObject answer = ok().put("profile", user.toJson()).put("user_id", user.id);
        for (String kind : new String[] {"oauth_token", "oauth_token_secret", "oauth2_token", "auth_token"}) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user.id);
            answer.put(kind, token);
        }
        answer.put("messages", new JSONArray(user.messages));
        return answer;
    }

    private JSONObject validate(String field, String value) throws JSONException {
        if ("email".equals(field)) {
            for (UserRecord user : users.values()) {
                if (user.email.equalsIgnoreCase(value)) {
                    return error(107, "This email is already in use");
                }
            }
            return ok();
        }
        if (userByGamertag(value) == null) {
            return ok();
        }
        JSONArray suggestions = new JSONArray();
        for (int i = 1; suggestions.length() < 3; i++) {
            if (userByGamertag(value + i) == null) {
                suggestions.put(value + i);
            }
        }
        return error(105, "This gamertag is taken").put("suggestions", suggestions);
    }

    /** The user's own profile and settings changes; a password change needs its confirmation. */
    private JSONObject updateUser(UserRecord user, String id, Request request) throws JSONException {
        if (user == null || !user.id.equals(id)) {
            return error(401, "Not this user");
        }
        String password = request.param("password");
        if (password != null && !password.equals(request.param("password_confirmation"))) {
            return error(108, "The passwords do not match");
        }
        if (request.param("email") != null) {
            user.email = request.param("email");
        }
        if (password != null) {
            user.password = password;
        }
        if (request.param("opt_in") != null) {
            user.optIn = Boolean.parseBoolean(request.param("opt_in"));
        }
        if (request.param("social_account[social_id]") != null) {
            user.socialIds.put(request.param("social_account[social_type]"), request.param("social_account[social_id]"));
        }
        if (request.param("first_name") != null) {
            user.firstName = request.param("first_name");
            user.lastName = String.valueOf(request.param("last_name"));
            user.aboutMe = String.valueOf(request.param("about_me"));
            user.thumbnailUrl = request.param("thumbnail_url");
        }
        return user.toJson();
    }

    private JSONObject register(Request request) throws JSONException {
        String gamertag = request.param("user[gamertag]");
        if (gamertag == null || userByGamertag(gamertag) != null) {
            return error(105, "This gamertag is taken");
        }
        UserRecord user = addUser(gamertag, request.param("user[password]"), request.param("user[email]"));
        user.optIn = "1".equals(request.param("user[opt_in]"));
        if (request.param("social_account[social_id]") != null) {
            user.socialIds.put(request.param("social_account[social_type]"), request.param("social_account[social_id]"));
        }
        return loginAnswer(user);
    }

    private JSONObject resetPassword(String email) throws JSONException {
        for (UserRecord user : users.values()) {
            if (user.email.equalsIgnoreCase(String.valueOf(email))) {
                passwordMails.add(user.email);
                return ok();
            }
        }
        return error(104, "No user has this email");
    }

    private JSONObject authorize(Request request) throws JSONException {
        UserRecord user = caller(request);
        if (user == null) {
            return error(401, "Not logged in");
        }
        String verifier = UUID.randomUUID().toString().replace("-", "");
        // The request token is stored as the request gives it. It is not checked against request
        // tokens issued earlier, which an OAuth 1 server would do before authorizing temporary
        // credentials. userForVerifier later matches the verifier against this same string.
        verifiers.put(verifier, request.param("oauth_token") + " " + user.id);
        return ok().put("oauth_verifier", verifier);
    }
}
