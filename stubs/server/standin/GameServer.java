/*
 * Stand-in for the game's own server (a game backend that can't be had here): it gives request
 * tokens, makes a game session from a token that the platform authorized, keeps each player's
 * update info and items, serves the game's pages as plain HTML, and creates and closes the
 * players' debit transactions on the platform stand-in's bank. The paths are the app's
 * configured ones (res/values/game.xml). It is not the real server's code.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import standin.HttpStandIn.Request;
import standin.HttpStandIn.Response;

/**
 * Serves the game's API paths from memory under one lock. A token from /api/request_token can be
 * used once by /api/session, which asks the platform server which user authorized it and opens a
 * session held in a cookie and a session_id. Update info and the pages read the session_id
 * parameter. Creating and closing a transaction read the cookie and make or close a debit on the
 * platform's bank, and closing adds the debit's item quantities to the player's items by sku. A
 * player record is made on first lookup. Any other path gives null, so the next handler may
 * answer.
 */
public class GameServer implements HttpStandIn.Handler {

    /** What the game keeps of a player. */
    public static final class PlayerRecord {
        public final String userId;
        public int playerState = 1;
        public int playerStateHeader = 1;
        public int footerGachaNum;
        /** News entries: title and page URL. */
        public final List<String[]> news = new ArrayList<String[]>();
        /** Items bought with coins, by sku. */
        public final Map<String, Integer> items = new HashMap<String, Integer>();

        PlayerRecord(String userId) {
            this.userId = userId;
        }
    }

    private static final String COOKIE = "game_session";
    private static final Pattern PAGE = Pattern.compile("^/game/(top|page/\\d+)$");

    private final PlatformServer platform;
    private final List<String> requestTokens = new ArrayList<String>();
    /** Session ids to user ids. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, PlayerRecord> players = new HashMap<String, PlayerRecord>();

    public GameServer(PlatformServer platform) {
        this.platform = platform;
    }

    public synchronized PlayerRecord player(String userId) {
        if (!players.containsKey(userId)) {
            players.put(userId, new PlayerRecord(userId));
        }
        return players.get(userId);
    }

    /** The player of a session id, or null. */
    public synchronized PlayerRecord playerOfSession(String sessionId) {
        String userId = sessions.get(sessionId);
        return userId == null ? null : player(userId);
    }

    @Override
    public synchronized Response handle(Request request) throws Exception {
        if (request.path.equals("/api/request_token")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            requestTokens.add(token);
            return Response.json(new JSONObject().put("oauth_token", token));
        }
        if (request.path.equals("/api/session")) {
            return session(request);
        }
        if (request.path.equals("/appApi/UpdateInfoConnect/")) {
            PlayerRecord player = playerOfSession(request.param("session_id"));
            return Response.json(player == null ? failure(401, "No session") : updateInfo(player));
        }
        if (request.path.equals("/api/create_transaction")) {
            PlayerRecord player = playerOfSession(cookie(request));
            if (player == null) {
                return Response.json(failure(401, "No session"));
            }
            PlatformServer.DebitRecord debit = platform.createDebit(player.userId, request.param("item_id"),
                    Integer.parseInt(request.param("qty")), "game order");
            return Response.json(debit == null ? failure(404, "No such item")
                    : new JSONObject().put("success", true).put("transactionId", debit.id));
        }
        if (request.path.equals("/api/close_transaction")) {
            return Response.json(closeTransaction(playerOfSession(cookie(request)), request.param("transactionId")));
        }
        Matcher page = PAGE.matcher(request.path);
        if (page.matches()) {
            PlayerRecord player = playerOfSession(request.param("session_id"));
            return Response.html("<html><head><title>" + page.group(1) + "</title></head><body><p>"
                    + (player == null ? "Please log in again." : "Player " + player.userId) + "</p></body></html>");
        }
        return null;
    }

    private Response session(Request request) throws JSONException {
        String token = request.param("oauth_token");
        String userId = requestTokens.remove(token) ? platform.userForVerifier(token, request.param("verifier")) : null;
        if (userId == null) {
            return Response.json(failure(401, "The token was not authorized"));
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, userId);
        Response response = Response.json(new JSONObject().put("success", true).put("session_id", sessionId));
        response.headers.add("Set-Cookie: " + COOKIE + "=" + sessionId + "; Path=/");
        return response;
    }

    private JSONObject updateInfo(PlayerRecord player) throws JSONException {
        JSONObject news = new JSONObject();
        for (int i = 0; i < player.news.size(); i++) {
            news.put("text" + (i + 1), player.news.get(i)[0]).put("url" + (i + 1), player.news.get(i)[1]);
        }
        return new JSONObject().put("player_state", player.playerState)
                .put("player_state_header", player.playerStateHeader).put("footer_gacha_num", player.footerGachaNum)
                .put("news_num", player.news.size()).put("newsData", news);
    }

    /** Closes an authorized debit of the player on the bank and gives the player its items. */
    private JSONObject closeTransaction(PlayerRecord player, String transactionId) throws JSONException {
        PlatformServer.DebitRecord debit = platform.debit(transactionId);
        if (player == null || debit == null || !debit.userId.equals(player.userId)) {
            return failure(404, "No such transaction");
        }
        JSONObject refused = platform.moveDebit(debit, "closed");
        if (refused != null) {
            return failure(refused.getInt("error"), refused.getString("error_msg"));
        }
        for (int i = 0; i < debit.items.length(); i++) {
            JSONObject entry = debit.items.getJSONObject(i);
            String sku = entry.getJSONObject("item").getString("sku");
            Integer owned = player.items.get(sku);
            player.items.put(sku, (owned == null ? 0 : owned) + entry.getInt("quantity"));
        }
        return new JSONObject().put("success", true);
    }

    private static String cookie(Request request) {
        String cookies = request.headers.get("Cookie");
        Matcher value = Pattern.compile(COOKIE + "=([^;]*)").matcher(cookies == null ? "" : cookies);
        return value.find() ? value.group(1) : null;
    }

    private static JSONObject failure(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("errorCode", code).put("errorMessage", message);
    }
}
