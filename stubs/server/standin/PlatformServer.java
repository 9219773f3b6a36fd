/*
 * Stand-in for the SDK's platform server (login and registration, social APIs, bank) and its
 * analytics endpoint. It keeps what it is told in memory and answers from it, in the answer shapes
 * that the SDK's handlers read: always a body; an app error is HTTP 200 with success:false, error
 * and error_msg. It is not the real server's code.
 */
package standin;

import java.util.ArrayList;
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
                    .put("thumbnailUrl", "http://" + StandIns.host() + "/system/badges/icons/" + id + ".png")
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
        return null;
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
        JSONObject answer = ok().put("profile", user.toJson());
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
        verifiers.put(verifier, request.param("oauth_token") + " " + user.id);
        return ok().put("oauth_verifier", verifier);
    }
}
