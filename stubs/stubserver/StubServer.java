/*
 * Stand-in for the app's own server (the address that helper.TAGS names), which can't be had
 * here. A small working server that keeps everything in memory: accounts, profiles with photo
 * upload, categories (categories.txt beside this file), people by category, invitations and
 * their answers, the images under images/ and uploads/avatar/, and the chat part that the
 * QuickBlox stand-in in stubs/com/quickblox talks to. Run it alone with
 * `java stubserver.StubServer [port]`, or start it from code with StubServer.start(0).
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubServer {

    private static class Account {
        int id;
        String email, password, name = "", age = "", city = "", gender = "", isSingle = "", image = "",
                latitude = "", longitude = "", deviceId = "";
        Set<String> categories = new LinkedHashSet<>();
    }

    private static class Invitation {
        int id, from, to;
        String categoryId, status, chatId = "";
    }

    private static class Dialog {
        String id;
        int first, second;
    }

    private static class Message {
        long id, dateSent;
        String dialogId, body;
        int sender, recipient;
        boolean read;
    }

    /** An answer: its HTTP status and the object written as JSON. */
    private static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private final List<Account> accounts = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<Dialog> dialogs = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<String[]> categories = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;
    private int port;

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        InputStream in = StubServer.class.getResourceAsStream("categories.txt");
        for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\n")) {
            if (!line.startsWith("#") && line.contains("|")) {
                server.categories.add(line.trim().split("\\|"));
            }
        }
        server.port = port;
        server.listen();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.url());
    }

    /** The address to give the app's server setting, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Stops answering; the data stays, and listen() answers again on the same port. */
    public void stop() {
        http.stop(0);
    }

    public void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("images/") || path.startsWith("uploads/avatar/")) {
                sendFile(exchange, path);
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readForm(exchange, form, files);
            Reply reply;
            synchronized (this) {
                reply = path.startsWith("api/") ? api(path.substring(4), form, files) : chat(path, form);
            }
            byte[] body = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, body.length);
            exchange.getResponseBody().write(body);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            InputStream image = StubServer.class.getResourceAsStream(path);
            data = !path.startsWith("images/") ? avatars.get(path.substring("uploads/avatar/".length()))
                    : image == null ? null : readAll(image);
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
    }

    // ---------------------------------------------------------------- the app's calls (api/)

    private Reply api(String call, Map<String, String> form, Map<String, byte[]> files) {
        if (call.equals("login")) {
            return login(form.getOrDefault("email", ""), form.getOrDefault("password", ""));
        }
        Account user = account(form.get("user_id"));
        if (user == null) {
            return answer(false, "Unknown user");
        }
        switch (call) {
            case "get_all_category": {
                Map<String, Object> reply = message(true, "");
                reply.put("data", categoryList(null));
                return new Reply(200, reply);
            }
            case "get_user_profile":
                return profile(user, "");
            case "update_user":
                return updateUser(user, form, files.get("image"));
            case "get_all_user_by_category":
                return usersByCategory(user, form);
            case "send_invitation":
                return sendInvitation(user, form);
            case "get_notification_by_user":
                return invitationsOf(user);
            case "accept_reject_invitation":
                return answerInvitation(user, form);
            case "user_start_chat": {
                Invitation invitation = invitation(form.get("invitation_id"));
                if (invitation == null || (invitation.from != user.id && invitation.to != user.id)) {
                    return answer(false, "No such invitation");
                }
                invitation.chatId = form.getOrDefault("chat_id", "");
                return answer(true, "Chat started");
            }
            default:
                return new Reply(404, message(false, "No such call"));
        }
    }

    private Reply login(String email, String password) {
        if (email.isEmpty() || password.isEmpty()) {
            return answer(false, "Email and password are required");
        }
        Account account = accountByEmail(email);
        String msg = "Signed in";
        if (account == null) {
            msg = "Account created";
            account = new Account();
            account.id = accounts.size() + 1;
            account.email = email;
            account.password = password;
            accounts.add(account);
        } else if (!account.password.equals(password)) {
            return answer(false, "Wrong password for " + email);
        }
        return profile(account, msg);
    }

    private Reply profile(Account user, String msg) {
        Map<String, Object> reply = message(true, msg);
        reply.put("data", userJson(user, user));
        reply.put("category", categoryList(user));
        return new Reply(200, reply);
    }

    /** A value sent empty leaves the stored one. */
    private Reply updateUser(Account user, Map<String, String> form, byte[] photo) {
        user.name = sentOr(form, "name", user.name);
        user.age = sentOr(form, "age", user.age);
        user.city = sentOr(form, "city", user.city);
        user.gender = sentOr(form, "gender", user.gender);
        user.isSingle = sentOr(form, "is_single", user.isSingle);
        user.latitude = sentOr(form, "latitude", user.latitude);
        user.longitude = sentOr(form, "longitude", user.longitude);
        user.deviceId = sentOr(form, "device_id", user.deviceId);
        String categoryIds = form.getOrDefault("category_id", "");
        if (!categoryIds.isEmpty()) {
            user.categories.clear();
            for (String id : categoryIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    user.categories.add(id.trim());
                }
            }
        }
        if (photo != null) {
            user.image = user.id + "_" + (avatars.size() + 1) + ".jpg";
            avatars.put(user.image, photo);
        }
        return profile(user, "Profile updated");
    }

    /** The value sent under key, or the stored one when it was sent empty or not at all. */
    private static String sentOr(Map<String, String> form, String key, String stored) {
        String sent = form.getOrDefault(key, "");
        return sent.isEmpty() ? stored : sent;
    }

    private Reply usersByCategory(Account user, Map<String, String> form) {
        String categoryId = form.getOrDefault("category_id", "");
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
        int limit = Math.max(1, Integer.parseInt(form.getOrDefault("limit", "100")));
        List<Object> people = new ArrayList<>();
        for (Account account : accounts) {
            if (account != user && account.categories.contains(categoryId)) {
                people.add(userJson(account, user));
            }
        }
        Map<String, Object> reply = message(true, "");
        int from = Math.min(people.size(), (page - 1) * limit);
        reply.put("data", people.subList(from, Math.min(people.size(), from + limit)));
        return new Reply(200, reply);
    }

    private Reply sendInvitation(Account user, Map<String, String> form) {
        Account to = account(form.get("to_user_id"));
        if (to == null || to == user) {
            return answer(false, "No such user");
        }
        Invitation invitation = new Invitation();
        invitation.id = invitations.size() + 1;
        invitation.from = user.id;
        invitation.to = to.id;
        invitation.categoryId = form.getOrDefault("category_id", "");
        invitation.status = "0";
        invitations.add(invitation);
        return answer(true, "Invitation sent");
    }

    /** Those sent to the user and not rejected, and those the user sent that were accepted. */
    private Reply invitationsOf(Account user) {
        List<Object> list = new ArrayList<>();
        for (int i = invitations.size() - 1; i >= 0; i--) {
            Invitation invitation = invitations.get(i);
            boolean received = invitation.to == user.id && !invitation.status.equals("3");
            boolean sentAccepted = invitation.from == user.id && invitation.status.equals("1");
            if (received || sentAccepted) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("invitation_id", String.valueOf(invitation.id));
                item.put("status", invitation.status);
                item.put("user", userJson(account(String.valueOf(received ? invitation.from : invitation.to)), user));
                item.put("category", categoryJson(category(invitation.categoryId), null));
                list.add(item);
            }
        }
        Map<String, Object> reply = message(true, "");
        reply.put("data", list);
        return new Reply(200, reply);
    }

    private Reply answerInvitation(Account user, Map<String, String> form) {
        Invitation invitation = invitation(form.get("invitation_id"));
        String status = form.getOrDefault("status", "");
        if (invitation == null || invitation.to != user.id) {
            return answer(false, "Only the invited person can answer this invitation");
        }
        if (!status.equals("1") && !status.equals("3")) {
            return answer(false, "Unknown answer");
        }
        invitation.status = status;
        return answer(true, status.equals("1") ? "Invitation accepted" : "Invitation rejected");
    }

    private Map<String, Object> userJson(Account account, Account viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("user_id", String.valueOf(account.id));
        json.put("quickblox_id", String.valueOf(account.id));
        json.put("email", account.email);
        if (account == viewer) {
            json.put("password", account.password);
        }
        json.put("name", account.name);
        json.put("age", account.age);
        json.put("city", account.city);
        json.put("gender", account.gender);
        json.put("is_single", account.isSingle);
        json.put("image", account.image);
        json.put("latitude", account.latitude);
        json.put("longitude", account.longitude);
        json.put("device_id", account.deviceId);
        json.put("friend_status", friends(account, viewer) ? "Y" : "N");
        return json;
    }

    private boolean friends(Account a, Account b) {
        for (Invitation invitation : invitations) {
            if (invitation.status.equals("1") && ((invitation.from == a.id && invitation.to == b.id)
                    || (invitation.from == b.id && invitation.to == a.id))) {
                return true;
            }
        }
        return false;
    }

    /** All categories; with a user, each marked selected Y or N for that user. */
    private List<Object> categoryList(Account user) {
        List<Object> list = new ArrayList<>();
        for (String[] category : categories) {
            list.add(categoryJson(category, user));
        }
        return list;
    }

    private Map<String, Object> categoryJson(String[] category, Account user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", category[0]);
        json.put("name", category[1]);
        json.put("image", category[2]);
        if (user != null) {
            json.put("selected", user.categories.contains(category[0]) ? "Y" : "N");
        }
        return json;
    }

    private String[] category(String id) {
        for (String[] category : categories) {
            if (category[0].equals(id)) {
                return category;
            }
        }
        return new String[]{id, "", ""};
    }

    // ---------------------------------------------------------------- the chat part (chat/)

    private Reply chat(String call, Map<String, String> form) {
        if (call.equals("chat/login")) {
            Account account = accountByEmail(form.getOrDefault("email", ""));
            if (account == null || !account.password.equals(form.get("password"))) {
                return new Reply(401, error("Unauthorized"));
            }
            Map<String, Object> json = chatUser(account);
            long last = messages.isEmpty() ? 0 : messages.get(messages.size() - 1).id;
            json.put("last_message_id", last);
            return new Reply(200, json);
        }
        if (call.equals("chat/user")) {
            Account account = account(form.get("id"));
            return account == null ? new Reply(404, error("User not found")) : new Reply(200, chatUser(account));
        }
        Account user = account(form.get("user_id"));
        if (user == null) {
            return new Reply(401, error("Unauthorized"));
        }
        int skip = Integer.parseInt(form.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(form.getOrDefault("limit", "100"));
        List<Object> items = new ArrayList<>();
        switch (call) {
            case "chat/logout":
                return new Reply(200, new HashMap<>());
            case "chat/dialogs": {
                List<Dialog> mine = new ArrayList<>();
                for (Dialog dialog : dialogs) {
                    if (dialog.first == user.id || dialog.second == user.id) {
                        mine.add(dialog);
                    }
                }
                mine.sort((a, b) -> Long.compare(lastMessageId(b), lastMessageId(a)));
                for (Dialog dialog : mine.subList(Math.min(skip, mine.size()), Math.min(mine.size(), skip + limit))) {
                    items.add(dialogJson(dialog, user));
                }
                return items(items);
            }
            case "chat/dialog": {
                Account other = account(form.get("occupant_id"));
                if (other == null || other == user) {
                    return new Reply(404, error("User not found"));
                }
                Dialog dialog = dialogBetween(user.id, other.id);
                if (dialog == null) {
                    dialog = new Dialog();
                    dialog.id = "dialog" + (dialogs.size() + 1);
                    dialog.first = user.id;
                    dialog.second = other.id;
                    dialogs.add(dialog);
                }
                return new Reply(200, dialogJson(dialog, user));
            }
            case "chat/messages": {
                Dialog dialog = dialog(form.get("dialog_id"), user);
                if (dialog == null) {
                    return new Reply(404, error("Dialog not found"));
                }
                List<Message> history = new ArrayList<>();
                for (Message message : messages) {
                    if (message.dialogId.equals(dialog.id)) {
                        history.add(0, message);
                        message.read |= message.recipient == user.id;
                    }
                }
                for (Message message : history.subList(Math.min(skip, history.size()), Math.min(history.size(), skip + limit))) {
                    items.add(messageJson(message));
                }
                return items(items);
            }
            case "chat/send": {
                Dialog dialog = dialog(form.get("dialog_id"), user);
                if (dialog == null) {
                    return new Reply(404, error("Dialog not found"));
                }
                Message message = new Message();
                message.id = messages.size() + 1;
                message.dialogId = dialog.id;
                message.sender = user.id;
                message.recipient = dialog.first == user.id ? dialog.second : dialog.first;
                message.body = form.getOrDefault("body", "");
                message.dateSent = System.currentTimeMillis() / 1000;
                messages.add(message);
                return new Reply(200, messageJson(message));
            }
            case "chat/unread": {
                Set<String> wanted = new LinkedHashSet<>(Arrays.asList(form.getOrDefault("dialog_ids", "").split(",")));
                wanted.remove("");
                Map<String, Object> counts = new LinkedHashMap<>();
                int total = 0;
                for (Dialog dialog : dialogs) {
                    if ((dialog.first == user.id || dialog.second == user.id) && (wanted.isEmpty() || wanted.contains(dialog.id))) {
                        int unread = unread(dialog, user);
                        counts.put(dialog.id, unread);
                        total += unread;
                    }
                }
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("total", total);
                json.put("dialogs", counts);
                return new Reply(200, json);
            }
            case "chat/poll": {
                long after = Long.parseLong(form.getOrDefault("after", "0"));
                for (Message message : messages) {
                    if (message.id > after && message.recipient == user.id) {
                        items.add(messageJson(message));
                    }
                }
                return items(items);
            }
            default:
                return new Reply(404, error("No such call"));
        }
    }

    private Map<String, Object> chatUser(Account account) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", account.id);
        json.put("email", account.email);
        json.put("full_name", account.name.isEmpty() ? account.email : account.name);
        return json;
    }

    private Map<String, Object> dialogJson(Dialog dialog, Account viewer) {
        Account other = account(String.valueOf(dialog.first == viewer.id ? dialog.second : dialog.first));
        Message last = lastMessage(dialog);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("_id", dialog.id);
        json.put("name", chatUser(other).get("full_name"));
        json.put("occupants_ids", Arrays.asList(dialog.first, dialog.second));
        json.put("last_message", last == null ? "" : last.body);
        json.put("last_message_date_sent", last == null ? 0 : last.dateSent);
        json.put("unread_messages_count", unread(dialog, viewer));
        return json;
    }

    private Map<String, Object> messageJson(Message message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("_id", String.valueOf(message.id));
        json.put("chat_dialog_id", message.dialogId);
        json.put("sender_id", message.sender);
        json.put("recipient_id", message.recipient);
        json.put("message", message.body);
        json.put("date_sent", message.dateSent);
        return json;
    }

    private int unread(Dialog dialog, Account user) {
        int count = 0;
        for (Message message : messages) {
            if (message.dialogId.equals(dialog.id) && message.recipient == user.id && !message.read) {
                count++;
            }
        }
        return count;
    }

    /** The dialog's newest message, or null. */
    private Message lastMessage(Dialog dialog) {
        Message last = null;
        for (Message message : messages) {
            if (message.dialogId.equals(dialog.id)) {
                last = message;
            }
        }
        return last;
    }

    private long lastMessageId(Dialog dialog) {
        Message last = lastMessage(dialog);
        return last == null ? 0 : last.id;
    }

    private Dialog dialogBetween(int a, int b) {
        for (Dialog dialog : dialogs) {
            if ((dialog.first == a && dialog.second == b) || (dialog.first == b && dialog.second == a)) {
                return dialog;
            }
        }
        return null;
    }

    /** The dialog with this id, when the user is one of its two people. */
    private Dialog dialog(String id, Account user) {
        for (Dialog dialog : dialogs) {
            if (dialog.id.equals(id) && (dialog.first == user.id || dialog.second == user.id)) {
                return dialog;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- shared helpers

    private Account account(String id) {
        for (Account account : accounts) {
            if (String.valueOf(account.id).equals(id)) {
                return account;
            }
        }
        return null;
    }

    private Account accountByEmail(String email) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private Invitation invitation(String id) {
        for (Invitation invitation : invitations) {
            if (String.valueOf(invitation.id).equals(id)) {
                return invitation;
            }
        }
        return null;
    }

    private static Reply answer(boolean success, String msg) {
        return new Reply(200, message(success, msg));
    }

    private static Map<String, Object> message(boolean success, String msg) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", success ? "TRUE" : "FALSE");
        json.put("msg", msg);
        return json;
    }

    private static Reply items(List<Object> items) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("items", items);
        return new Reply(200, json);
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("message", message);
        return json;
    }

    /** Reads url-encoded or multipart form data; a multipart part with a file name goes to files. */
    private static void readForm(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> files) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        if (exchange.getRequestURI().getRawQuery() != null) {
            body = exchange.getRequestURI().getRawQuery() + "&" + body;
        }
        if (!type.startsWith("multipart/form-data")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name, value);
            } else {
                form.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
