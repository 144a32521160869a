/*
 * Stand-in for the restaurant's feedback server, which can't be had here: a small working
 * replacement of DiniFeedbackAppAPI/guestUserFeedbackService.php on the JDK's HTTP server, written
 * from the app's calls. It keeps restaurants, questions, tables and feedback in memory, starting
 * from a seed (stubs/seed.json), checks the Basic auth header, and prints feedback as it arrives.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer {

    private static final String PATH = "/DiniFeedbackAppAPI/guestUserFeedbackService.php";

    private final JSONArray restaurants;
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private HttpServer http;

    /** Takes the seed's JSON text: {"restaurants": [...]}. */
    public FeedbackServer(String seed) throws JSONException {
        restaurants = new JSONObject(seed).getJSONArray("restaurants");
    }

    /** The seed shipped in stubs/, read from the project's folder. */
    public static String seed() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8);
    }

    /** Listens on a free port of 127.0.0.1 and gives the address to point dini.server at. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(PATH, this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** How many times a method was called. */
    public synchronized int calls(String method) {
        return calls.getOrDefault(method, 0);
    }

    /** Every feedback stored, oldest first. */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String method = query != null && query.startsWith("method=") ? query.substring(7) : "";
        byte[] reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = answer(method, new JSONObject(body),
                    exchange.getRequestHeaders().getFirst("Authorization")).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            reply = ("{\"status\":\"fail\",\"message\":" + JSONObject.quote(e.getMessage()) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized JSONObject answer(String method, JSONObject body, String auth)
            throws JSONException {
        calls.merge(method, 1, Integer::sum);
        if (method.equals("addNewRestaurant")) {
            return addRestaurant(body);
        }
        if (method.equals("authenticateUser")) {
            return authenticate(body.optString("username"), body.optString("password"));
        }
        JSONObject restaurant = signedIn(auth);
        if (restaurant == null) {
            return status("fail");
        }
        switch (method) {
            case "getDBVersionCode":
                return status("success").put("DBVersionCode", restaurant.getInt("dbVersion"));
            case "getFeedbackQuestions":
                return questions(restaurant);
            case "submitFeedback":
                return submitFeedback(restaurant, body);
            case "getTableDetails":
                return new JSONObject().put("Status", "success")
                        .put("tablelist", restaurant.getJSONArray("tables"));
            case "setTableCount":
                return setTableCount(restaurant, body.optString("table_count"));
            default:
                return status("unknown_method");
        }
    }

    private JSONObject addRestaurant(JSONObject body) throws JSONException {
        String name = body.optString("restaurantName").trim();
        String email = body.optString("clientEmail").trim();
        String password = body.optString("clientPassword").trim();
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return status("fail");
        }
        if (find(email) != null) {
            return status("used_mail_id");
        }
        // A new account waits for activation by the service's staff.
        restaurants.put(new JSONObject().put("email", email).put("password", password)
                .put("name", name).put("address", "").put("active", false).put("dbVersion", 1)
                .put("tables", new JSONArray()).put("questions", new JSONArray()));
        return status("success");
    }

    private JSONObject authenticate(String email, String password) throws JSONException {
        JSONObject restaurant = find(email);
        if (restaurant == null || !restaurant.getString("password").equals(password)) {
            return status("invalid_account");
        }
        if (!restaurant.getBoolean("active")) {
            return status("pending_activation");
        }
        return status("success").put("DBVersionCode", restaurant.getInt("dbVersion"))
                .put("restName", restaurant.getString("name"))
                .put("restAddress", restaurant.getString("address"))
                .put("table_count", restaurant.getJSONArray("tables").length());
    }

    /** The active restaurant whose e-mail and password the Basic auth header names, else null. */
    private JSONObject signedIn(String auth) throws JSONException {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(auth.substring(6)),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        JSONObject restaurant = find(credentials.substring(0, colon));
        boolean valid = restaurant != null && restaurant.getBoolean("active")
                && restaurant.getString("password").equals(credentials.substring(colon + 1));
        return valid ? restaurant : null;
    }

    private JSONObject questions(JSONObject restaurant) throws JSONException {
        JSONArray questions = restaurant.getJSONArray("questions");
        if (questions.length() == 0) {
            return status("no_questions");
        }
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < questions.length(); i++) {
            sorted.add(questions.getJSONObject(i));
        }
        sorted.sort((a, b) -> Integer.compare(a.optInt("SortX"), b.optInt("SortX")));
        return status("Success").put("result", new JSONArray(sorted));
    }

    private JSONObject submitFeedback(JSONObject restaurant, JSONObject body) throws JSONException {
        JSONArray answers = body.optJSONArray("feedback");
        if (answers == null || answers.length() == 0) {
            return status("fail");
        }
        JSONArray questions = restaurant.getJSONArray("questions");
        for (int i = 0; i < answers.length(); i++) {
            int id = answers.getJSONObject(i).optInt("QuestionId", -1);
            boolean known = false;
            for (int q = 0; q < questions.length(); q++) {
                known |= questions.getJSONObject(q).getInt("QuestionId") == id;
            }
            if (!known) {
                return status("unknown_question");
            }
        }
        JSONObject stored = new JSONObject().put("restaurant", restaurant.getString("email"))
                .put("table_id", body.optString("table_id")).put("feedback", answers);
        feedback.add(stored);
        System.out.println("Feedback received: " + stored);
        return status("Success");
    }

    private JSONObject setTableCount(JSONObject restaurant, String count) throws JSONException {
        int tables;
        try {
            tables = Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            return status("fail");
        }
        if (tables < 1) {
            return status("fail");
        }
        JSONArray list = new JSONArray();
        for (int i = 1; i <= tables; i++) {
            list.put(new JSONObject().put("table_id", String.valueOf(i)).put("tablename", "Table " + i));
        }
        restaurant.put("tables", list);
        // The tables changed, so every device's stored copy is now out of date.
        restaurant.put("dbVersion", restaurant.getInt("dbVersion") + 1);
        return status("success");
    }

    private JSONObject find(String email) throws JSONException {
        for (int i = 0; i < restaurants.length(); i++) {
            JSONObject restaurant = restaurants.getJSONObject(i);
            if (restaurant.getString("email").equalsIgnoreCase(email.trim())) {
                return restaurant;
            }
        }
        return null;
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }
}
