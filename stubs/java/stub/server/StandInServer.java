// Stand-in for the maker's sign-in server: a plain local server on 127.0.0.1 that answers the app's
// api.Command with an api.Event, and issues payloads and notifications through admin calls.
package stub.server;

import com.belsavia.idq.IDQResultCode;
import com.belsavia.idq.api.Command;
import com.belsavia.idq.api.Event;
import com.belsavia.idq.api.Header;
import com.belsavia.idq.api.Profile;
import com.belsavia.idq.api.Request;
import com.belsavia.idq.api.Response;
import com.belsavia.idq.api.Response.Failure;
import com.belsavia.idq.api.Response.Notification;
import com.belsavia.idq.api.Started;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every path but /admin/... takes a POSTed Command and answers an Event. Admin calls (POST or GET):
 * /admin/invitation?org=NAME[&timeout=SECONDS], /admin/challenge and
 * /admin/notification?title=T&message=M answer the payload text; /admin/rejectSignup?email=E makes
 * signups of that address fail. A device proves its key with HMAC-SHA256(verifier, correlator),
 * the verifier (SHA-256 of the key) having come with its registration. Read the public collections
 * under synchronized (server).
 */
public class StandInServer implements HttpHandler {

    public static final String INVITATION_PREFIX = "IDQ-INVITATION:";
    public static final String CHALLENGE_PREFIX = "IDQ-CHALLENGE:";

    /** A registered device. */
    public static class Device {
        public final String profile, org;
        public final int timeout;
        public final byte[] verifier;
        /** Null until the device subscribes to push notifications. */
        public String pushToken;

        Device(String profile, String org, int timeout, byte[] verifier) {
            this.profile = profile;
            this.org = org;
            this.timeout = timeout;
            this.verifier = verifier;
        }
    }

    /** A pending notification, offered to every registered device until it is answered. */
    public static class Pending {
        public final String retrieveToken, title, message, challenge;

        Pending(String title, String message) {
            this.retrieveToken = UUID.randomUUID().toString();
            this.title = title;
            this.message = message;
            this.challenge = UUID.randomUUID().toString();
        }
    }

    /** Invitation payload -> {org, timeout}; removed when used. */
    private final Map<String, String[]> invitations = new HashMap<>();
    /** Challenge payload tokens not yet answered. */
    private final Set<String> challenges = new HashSet<>();
    private final Set<String> rejectedSignups = new HashSet<>();
    /** Registered devices by profile key. */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Pending notifications by retrieve token. */
    public final Map<String, Pending> notifications = new LinkedHashMap<>();
    /** Answered notification challenges -> "1" approve or "0" deny. */
    public final Map<String, String> authorizations = new HashMap<>();
    /** Addresses signed up, in order. */
    public final List<String> signups = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** An invitation payload for org; the device registered with it gets this unlock window. */
    public synchronized String issueInvitation(String org, int timeoutSeconds) {
        String payload = INVITATION_PREFIX + UUID.randomUUID();
        invitations.put(payload, new String[]{org, Integer.toString(timeoutSeconds)});
        return payload;
    }

    /** A challenge payload, answered once by a registered device. */
    public synchronized String issueChallenge() {
        String payload = CHALLENGE_PREFIX + UUID.randomUUID();
        challenges.add(payload);
        return payload;
    }

    /** A pending notification; returns its retrieve token (what a push message would carry). */
    public synchronized String issueNotification(String title, String message) {
        Pending pending = new Pending(title, message);
        notifications.put(pending.retrieveToken, pending);
        return pending.retrieveToken;
    }

    /** Signups of this address fail from now on. */
    public synchronized void rejectSignup(String email) {
        rejectedSignups.add(email);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        try {
            if (path.startsWith("/admin/")) {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String text = admin(path.substring("/admin/".length()), query);
                status = text == null ? 404 : 200;
                reply = (text == null ? "unknown admin call" : text).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = answer(Command.parseFrom(exchange.getRequestBody())).toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            status = 400;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String admin(String call, Map<String, String> query) {
        switch (call) {
        case "invitation":
            return issueInvitation(query.getOrDefault("org", "Stand-in Org"), Integer.parseInt(query.getOrDefault("timeout", "300")));
        case "challenge":
            return issueChallenge();
        case "notification":
            return issueNotification(query.getOrDefault("title", ""), query.getOrDefault("message", ""));
        case "rejectSignup":
            rejectSignup(query.get("email"));
            return "ok";
        default:
            return null;
        }
    }

    /** Answers one Command; every refusal is a Failure with the operation's code from IDQResultCode. */
    synchronized Event answer(Command command) {
        Request request = command.getRequest();
        Header header = request.getHeader();
        Device device = devices.get(header.getProfile());
        boolean signed = device != null && verify(device.verifier, header.getCorrelator(), request.getProof());
        Response.Builder response = Response.newBuilder().setHeader(header);
        Response.Success ok = Response.Success.getDefaultInstance();
        Failure failure;
        switch (request.getSelectorCase()) {
        case REGISTER: {
            String[] invitation = invitations.get(request.getRegister().getToken());
            ByteString verifier = request.getRegister().getVerifier();
            failure = invitation == null ? failure(IDQResultCode.REG_REG_TOKEN_NOT_FOUND, "Invitation not found", header)
                    : verifier.isEmpty() ? failure(IDQResultCode.REG_LOCAL_FACTOR_MISSING, "Local factor missing", header) : null;
            if (failure != null) {
                response.setRegister(Response.Register.newBuilder().setFailure(failure));
                break;
            }
            invitations.remove(request.getRegister().getToken());
            Device added = new Device(UUID.randomUUID().toString(), invitation[0], Integer.parseInt(invitation[1]), verifier.toByteArray());
            devices.put(added.profile, added);
            response.setHeader(header.toBuilder().setProfile(added.profile));
            response.setRegister(Response.Register.newBuilder().setProfile(Profile.newBuilder()
                    .setSystemID(added.profile).setSystemName(added.org)
                    .setPolicies(Profile.Policies.newBuilder().setMaxUnlockWindow(added.timeout))));
            break;
        }
        case AUTHENTICATE: {
            String token = request.getAuthenticate().getToken();
            failure = refuse(device, signed, IDQResultCode.AUTH_DEVICE_NOT_FOUND, IDQResultCode.AUTH_SIGNATURE_VERIFICATION_FAILED, header);
            if (failure == null && !challenges.remove(token))
                failure = failure(IDQResultCode.AUTH_SESSION_NOT_FOUND, "Challenge not found or already answered", header);
            response.setAuthenticate(failure == null ? Response.Authenticate.newBuilder().setSuccess(ok)
                    : Response.Authenticate.newBuilder().setFailure(failure));
            break;
        }
        case DEREGISTER:
            failure = refuse(device, signed, IDQResultCode.DEREG_DEVICE_NOT_FOUND, IDQResultCode.DEREG_SIGNATURE_VERIFICATION_FAILED, header);
            if (failure == null)
                devices.remove(device.profile);
            response.setDeregister(failure == null ? Response.Deregister.newBuilder().setSuccess(ok)
                    : Response.Deregister.newBuilder().setFailure(failure));
            break;
        case SUBSCRIBE: {
            String pushToken = request.getSubscribe().getPushToken();
            failure = refuse(device, signed, IDQResultCode.PUSHSUB_DEVICE_NOT_FOUND, IDQResultCode.PUSHSUB_SIGNATURE_VERIFICATION_FAILED, header);
            if (failure == null && pushToken.isEmpty())
                failure = failure(IDQResultCode.PUSHSUB_DEVICE_TOKEN_INVALID, "Push token missing", header);
            if (failure == null)
                device.pushToken = pushToken;
            response.setSubscribe(failure == null ? Response.Subscribe.newBuilder().setSuccess(ok)
                    : Response.Subscribe.newBuilder().setFailure(failure));
            break;
        }
        case FETCHONE: {
            Pending pending = notifications.get(request.getFetchOne().getToken());
            failure = refuse(device, signed, IDQResultCode.DAR_RETRIEVE_DEVICE_NOT_FOUND, IDQResultCode.DAR_RETRIEVE_SIGNATURE_VERIFICATION_FAILED, header);
            if (failure == null && pending == null)
                failure = failure(IDQResultCode.DAR_RETRIEVE_RETRIEVE_TOKEN_INVALID, "Notification not found or already answered", header);
            response.setNotification(failure == null ? Notification.newBuilder().setItem(item(pending))
                    : Notification.newBuilder().setFailure(failure));
            break;
        }
        case FETCHALL: {
            failure = refuse(device, signed, IDQResultCode.DAR_LIST_DEVICE_NOT_FOUND, IDQResultCode.DAR_LIST_SIGNATURE_VERIFICATION_FAILED, header);
            Notification.Items.Builder items = Notification.Items.newBuilder();
            for (Pending pending : notifications.values())
                items.addItem(item(pending));
            response.setNotification(failure == null ? Notification.newBuilder().setItems(items)
                    : Notification.newBuilder().setFailure(failure));
            break;
        }
        case AUTHORIZE: {
            String challenge = request.getAuthorize().getChallenge();
            failure = refuse(device, signed, IDQResultCode.DAR_RESPONSE_DEVICE_NOT_FOUND, IDQResultCode.DAR_RESPONSE_SIGNATURE_VERIFICATION_FAILED, header);
            if (failure == null && !notifications.values().removeIf(p -> p.challenge.equals(challenge)))
                failure = failure(IDQResultCode.DAR_RESPONSE_CHALLENGE_INVALID, "Challenge not found or already answered", header);
            if (failure == null)
                authorizations.put(challenge, request.getAuthorize().getResponse());
            response.setAuthorize(failure == null ? Response.Authorize.newBuilder().setSuccess(ok)
                    : Response.Authorize.newBuilder().setFailure(failure));
            break;
        }
        case SIGNUP: {
            String email = request.getSignup().getEmail();
            failure = rejectedSignups.contains(email) ? failure(IDQResultCode.SIGNUP_REQUEST_FAIL, "The address " + email + " was refused.", header) : null;
            if (failure == null)
                signups.add(email);
            response.setSignup(failure == null ? Response.Signup.newBuilder().setSuccess(ok)
                    : Response.Signup.newBuilder().setFailure(failure));
            break;
        }
        default:
            return Event.newBuilder().setStarted(Started.getDefaultInstance()).build();
        }
        return Event.newBuilder().setResponse(response).build();
    }

    private static Failure refuse(Device device, boolean signed, int notFound, int badSignature, Header header) {
        return device == null ? failure(notFound, "Device not found", header)
                : signed ? null : failure(badSignature, "Signature verification failed", header);
    }

    private static Failure failure(int code, String message, Header header) {
        return Failure.newBuilder().setCode(code).setMessage(message)
                .setDiagnostics("RequestID: " + header.getCorrelator()).build();
    }

    private static Notification.Item item(Pending pending) {
        return Notification.Item.newBuilder().setTitle(pending.title).setMessage(pending.message)
                .setChallenge(pending.challenge).build();
    }

    private static boolean verify(byte[] verifier, String correlator, ByteString proof) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(verifier, "HmacSHA256"));
            return MessageDigest.isEqual(mac.doFinal(correlator.getBytes(StandardCharsets.UTF_8)), proof.toByteArray());
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
