/*
 * Stand-in for the job-advert server that NetworkManager talks to, which can't be reached from
 * here: a small JSON-RPC 2.0 server over HTTP on loopback. Adverts, job fields and companies
 * (each with a connection code and its own internal adverts) come from a data file that is read
 * afresh at each request; users, session tokens and saved answers live in memory.
 * Run on its own: JobServer [data file, default stubs/jobserver/jobs.json] [port, default 8080].
 */
package jobserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.server.Dispatcher;
import com.thetransactioncompany.jsonrpc2.server.MessageContext;
import com.thetransactioncompany.jsonrpc2.server.RequestHandler;

import net.minidev.json.JSONValue;
import net.minidev.json.parser.ParseException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("unchecked")
public class JobServer implements RequestHandler {

    private final Path dataFile;
    private final HttpServer httpServer;
    private final Dispatcher dispatcher = new Dispatcher();

    private final Map<String, Map<String, Object>> usersByEmail = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Map<String, Object>> usersByToken = new HashMap<>();
    private final Map<String, Set<String>> connectionCodes = new HashMap<>();
    /** The answers sent to adverts, each with its advertId, candidate and user's e-mail. */
    public final List<Map<String, Object>> answers = new ArrayList<>();

    public JobServer(Path dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        dispatcher.register(this);
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public static void main(String[] args) throws IOException {
        JobServer server = new JobServer(Paths.get(args.length > 0 ? args[0] : "stubs/jobserver/jobs.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Job server at " + server.url() + " (the app: -Djobote.api.url=" + server.url() + ")");
    }

    /** The address to give the app in the system property jobote.api.url. */
    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/json/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONRPC2Response response;
        try {
            response = dispatcher.process(JSONRPC2Request.parse(body), null);
        } catch (JSONRPC2ParseException e) {
            response = new JSONRPC2Response(JSONRPC2Error.PARSE_ERROR, null);
        }
        byte[] answer = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @Override
    public String[] handledRequests() {
        return new String[]{"login", "userRegistration", "facebookLogin", "getAllAdverts", "getAdvertsDetails",
                "getJobFields", "companyConnect", "getShareUrl", "saveAnswer"};
    }

    @Override
    public synchronized JSONRPC2Response process(JSONRPC2Request request, MessageContext requestCtx) {
        Map<String, Object> params = request.getNamedParams();
        Map<String, Object> user = usersByToken.get(String.valueOf(params.get("sessionToken")));
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            switch (request.getMethod()) {
                case "login": {
                    String email = (String) params.get("username");
                    if (!usersByEmail.containsKey(email) || !passwords.get(email).equals(params.get("password"))) {
                        return new JSONRPC2Response(new JSONRPC2Error(1, "Wrong e-mail or password"), request.getID());
                    }
                    return signedIn(usersByEmail.get(email), request);
                }
                case "userRegistration": {
                    Map<String, Object> data = (Map<String, Object>) params.get("data");
                    String email = (String) data.get("email");
                    if (usersByEmail.containsKey(email)) {
                        result.put("error", "An account with this e-mail already exists");
                        break;
                    }
                    passwords.put(email, (String) data.get("password"));
                    return signedIn(newUser(null, email, (String) data.get("name"), (String) data.get("lang")), request);
                }
                case "facebookLogin": {
                    Map<String, Object> found = null;
                    for (Map<String, Object> known : usersByEmail.values()) {
                        if (params.get("fbid").equals(known.get("fbid"))) {
                            found = known;
                        }
                    }
                    if (found == null) {
                        found = usersByEmail.get(params.get("email"));
                    }
                    if (found == null) {
                        found = newUser((String) params.get("fbid"), (String) params.get("email"), (String) params.get("name"), "en");
                    }
                    found.put("fbid", params.get("fbid"));
                    return signedIn(found, request);
                }
                case "getAllAdverts": {
                    List<Map<String, Object>> adverts = new ArrayList<>();
                    for (Map<String, Object> advert : adverts(user)) {
                        Map<String, Object> entry = new LinkedHashMap<>();
                        entry.put("id", advert.get("id"));
                        entry.put("changed", advert.get("changed"));
                        adverts.add(entry);
                    }
                    result.put("adverts", adverts);
                    break;
                }
                case "getAdvertsDetails": {
                    Set<String> ids = new HashSet<>();
                    for (Object id : (List<Object>) params.get("advertIds")) {
                        ids.add(String.valueOf(id));
                    }
                    List<Map<String, Object>> details = new ArrayList<>();
                    for (Map<String, Object> advert : adverts(user)) {
                        if (ids.contains(String.valueOf(advert.get("id")))) {
                            Map<String, Object> detail = new LinkedHashMap<>(advert);
                            detail.remove("changed");
                            details.add(detail);
                        }
                    }
                    result.put("advertsDetails", details);
                    break;
                }
                case "getJobFields":
                    result.put("jobfields", readData().get("jobFields"));
                    break;
                case "companyConnect": {
                    String code = (String) params.get("connectionCode");
                    boolean known = false;
                    for (Map<String, Object> company : (List<Map<String, Object>>) readData().get("companies")) {
                        known |= code.equals(company.get("connectionCode"));
                    }
                    if (!known) {
                        result.put("error", "No company has the code " + code);
                    } else if (user == null) {
                        result.put("error", "Log in to connect with a company");
                    } else if (!connectionCodes.computeIfAbsent((String) user.get("email"), email -> new HashSet<>()).add(code)) {
                        result.put("error", "You are already connected with this company");
                    } else {
                        result.put("result", "ok");
                    }
                    break;
                }
                case "getShareUrl": {
                    if (find(adverts(user), params.get("advertId")) == null) {
                        return new JSONRPC2Response(new JSONRPC2Error(2, "Unknown advert"), request.getID());
                    }
                    result.put("shareUrl", "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/share?advert="
                            + params.get("advertId") + "&reward=" + params.get("rewardId")
                            + "&user=" + (user == null ? "guest" : user.get("id")));
                    break;
                }
                case "saveAnswer": {
                    if (find(adverts(user), params.get("advertId")) == null) {
                        result.put("answerSaved", "This job is no longer offered");
                        break;
                    }
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("advertId", params.get("advertId"));
                    answer.put("candidate", params.get("candidate"));
                    answer.put("user", user == null ? null : user.get("email"));
                    answers.add(answer);
                    result.put("answerSaved", "ok");
                }
            }
        } catch (IOException | ParseException e) {
            return new JSONRPC2Response(new JSONRPC2Error(JSONRPC2Error.INTERNAL_ERROR.getCode(), e.toString()), request.getID());
        }
        return new JSONRPC2Response(result, request.getID());
    }

    private Map<String, Object> newUser(String fbid, String email, String name, String language) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", usersByEmail.size() + 1);
        user.put("fbid", fbid);
        user.put("username", email);
        user.put("name", name);
        user.put("phone", null);
        user.put("email", email);
        user.put("language", language);
        user.put("status", "active");
        user.put("role", "user");
        usersByEmail.put(email, user);
        return user;
    }

    private JSONRPC2Response signedIn(Map<String, Object> user, JSONRPC2Request request) {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("user", user);
        result.put("sessionToken", token);
        return new JSONRPC2Response(result, request.getID());
    }

    private Map<String, Object> readData() throws IOException, ParseException {
        return (Map<String, Object>) JSONValue.parseWithException(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    /** The public adverts, and the internal ones of the companies that the user has connected to. */
    private List<Map<String, Object>> adverts(Map<String, Object> user) throws IOException, ParseException {
        Map<String, Object> data = readData();
        List<Map<String, Object>> adverts = new ArrayList<>((List<Map<String, Object>>) data.get("adverts"));
        Set<String> codes = user == null ? new HashSet<>() : connectionCodes.getOrDefault(user.get("email"), new HashSet<>());
        for (Map<String, Object> company : (List<Map<String, Object>>) data.get("companies")) {
            if (codes.contains(company.get("connectionCode"))) {
                adverts.addAll((List<Map<String, Object>>) company.get("adverts"));
            }
        }
        return adverts;
    }

    private static Map<String, Object> find(List<Map<String, Object>> adverts, Object advertId) {
        for (Map<String, Object> advert : adverts) {
            if (String.valueOf(advert.get("id")).equals(String.valueOf(advertId))) {
                return advert;
            }
        }
        return null;
    }
}
