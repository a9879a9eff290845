// Stand-in for the app maker's PHP backend, written for tests and the local start: one handler per
// script the app calls (same paths, same form field names, replies as the app reads them), data in
// memory, on 127.0.0.1. Billing and SMS are stand-ins too (see Billing, Sms).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

public final class BackendServer {

    /** How long a password-reset SMS code stays valid. */
    static final long CODE_LIFETIME_MS = 2 * 60 * 1000;
    private static final long YEAR_MS = 365L * 24 * 60 * 60 * 1000;

    // reply texts the app compares against (LoginActivity, FragmentProfile, FragmentHome, ...)
    static final String OK = "OK";
    static final String SMS_SENT = "پیامک ارسال شد. کد دریافتی را وارد کنید";
    static final String CODE_EXPIRED = "اعتبار این کد تمام شده است. دوباره درخواست دهید";
    static final String EDIT_DONE = "ویرایش با موفقیت انجام شد";
    static final String SEC_SWITCHED = "حالت امنیتی تغییر کرد";
    static final String SEC_CODE_SET = "کد امنیتی با موفقیت ثبت شد";
    static final String LINK_VALID = "حله";
    // other messages
    static final String WRONG_LOGIN = "نام کاربری یا رمز عبور اشتباه است";
    static final String INACTIVE = "حساب کاربری غیر فعال است";
    static final String PHONE_TAKEN = "این شماره تلفن قبلاً ثبت نام کرده است";
    static final String MISSING = "اطلاعات ارسال شده ناقص است";
    static final String PHONE_UNKNOWN = "این شماره تلفن در برنامه ثبت نام نکرده است";
    static final String WRONG_CODE = "کد وارد شده اشتباه است";
    static final String NO_REF_ID = "شماره پیگیری پرداخت پیدا نشد";
    static final String REF_ID_USED = "این شماره پیگیری قبلاً استفاده شده است";
    static final String NOT_PAID = "پرداخت تایید نشد";
    static final String ALREADY_ACTIVE = "حساب کاربری قبلاً فعال شده است";
    static final String CARD_EXISTS = "برای این کد ملی قبلاً کارت ثبت شده است";
    static final String CARD_NOT_YOURS = "کارتی با این کد ملی برای شما ثبت نشده است";
    static final String CARD_ALREADY_PAID = "هزینه این کارت قبلاً پرداخت شده است";
    static final String SEARCH_UNKNOWN = "این کد ملی در برنامه ثبت نشده است";
    static final String SEARCH_UNPAID = "هزینه کارت این کد ملی پرداخت نشده است";
    static final String SEARCH_WAITING = "کارت این کد ملی در انتظار تایید پشتیبانی است";
    static final String SEARCH_LOCKED = "این کارت با کد امنیتی محافظت می شود";
    static final String SEARCH_FOUND = "کارت پیدا شد";
    static final String WRONG_SEC_CODE = "کد امنیتی اشتباه است";
    static final String CARD_NOT_FOUND = "کارت پیدا نشد";
    static final String BAD_REQUEST = "درخواست نامعتبر است";
    static final String SEC_CODE_EMPTY = "کد امنیتی وارد نشده است";
    static final String BAD_ACCOUNT = "اطلاعات حساب کاربری معتبر نیست";
    static final String LINK_UNKNOWN = "این لینک در برنامه ثبت نشده است";
    static final String LINK_UNPAID = "هزینه این کارت پرداخت نشده است";
    static final String LINK_WAITING = "این کارت در انتظار تایید پشتیبانی است";

    public final Billing billing = new Billing();
    public final Sms sms = new Sms();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Store store = new Store(gson);
    private final HttpServer http;
    private final ExecutorService executor;
    private long clockOffset;

    /** A reply body and whether it is JSON. */
    private static final class Reply {
        final String body;
        final boolean json;

        Reply(String body, boolean json) {
            this.body = body;
            this.json = json;
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("register.php", this::register);
        route("login.php", this::login);
        route("rememberPassword.php", this::rememberPassword);
        route("veifiCodePassword.php", this::verifyCodePassword);
        route("payActiveAccountInfo.php", this::payActiveAccountInfo);
        route("edit.php", this::edit);
        route("getListCardVacDigit.php", this::listCards);
        route("addNewCardVacDigit.php", this::addCard);
        route("verifyNewCardVacDigit.php", this::verifyCard);
        route("searchDigitCard.php", this::searchCard);
        route("searchDigitCardVerifySeqCode.php", this::searchCardWithCode);
        route("setSecurityStatusDigitCard.php", this::setSecurity);
        route("checkValidationLinkCardVaccine.php", this::checkLink);
        route("checkVersionApp.php", this::checkVersion);
        route("news.php", f -> json(store.seed.news));
        route("commercialsList.php", f -> json(store.seed.commercials.getOrDefault(f.get("ComType"), List.of())));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** What support does by hand: accepts the card of this national code. */
    public synchronized void acceptCard(String nationalCode) {
        Store.Card card = store.cardByNationalCode(nationalCode);
        if (card == null) throw new IllegalArgumentException("no card for national code " + nationalCode);
        card.accepted = "1";
    }

    /** What the maker does on publishing a version: it becomes the latest one checkVersionApp.php reports. */
    public synchronized void publishVersion(String versionName) {
        store.seed.latestVersion.put("versionName", versionName);
    }

    /** Moves the server's clock forward (e.g. past an SMS code's lifetime). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    public synchronized boolean isActive(String phone) {
        Store.User u = store.userByPhone(phone);
        return u != null && u.active;
    }

    public synchronized boolean isCardPaid(String nationalCode) {
        Store.Card c = store.cardByNationalCode(nationalCode);
        return c != null && "1".equals(c.paid);
    }

    // ---------------------------------------------------------------- handlers (run under the lock)

    private Reply register(Map<String, String> f) {
        String phone = f.get("PhoneNumber"), password = f.get("Password");
        if (phone.isEmpty() || password.isEmpty()) return text(MISSING);
        if (store.userByPhone(phone) != null) return text(PHONE_TAKEN);
        Store.User u = new Store.User();
        u.id = String.valueOf(store.users.size() + 1);
        u.phone = phone;
        u.password = password;
        u.rule = f.get("Rule");
        u.dateR = date(now());
        store.users.add(u);
        return text(OK);
    }

    private Reply login(Map<String, String> f) {
        Store.User u = store.login(f.get("UserPhone"), f.get("Password"));
        if (u == null) return text(WRONG_LOGIN);              // not JSON: MalformedJsonException
        if (!u.active) return json(INACTIVE);                  // a JSON string: JsonSyntaxException
        return json(u.toJson());
    }

    private Reply rememberPassword(Map<String, String> f) {
        String phone = f.get("UPhone");
        if (store.userByPhone(phone) == null) return text(PHONE_UNKNOWN);
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(10000, 100000));
        store.resetCodes.put(phone, new Store.ResetCode(code, now() + CODE_LIFETIME_MS));
        sms.send(phone, "کد بازیابی رمز عبور: " + code);
        return text(SMS_SENT);
    }

    private Reply verifyCodePassword(Map<String, String> f) {
        String phone = f.get("uPhone");
        Store.ResetCode pending = store.resetCodes.get(phone);
        Store.User u = store.userByPhone(phone);
        if (pending == null || u == null || !pending.code.equals(f.get("vCode"))) return text(WRONG_CODE);
        store.resetCodes.remove(phone);
        if (now() > pending.expiresAt) return text(CODE_EXPIRED);
        sms.send(phone, "رمز عبور شما: " + u.password);
        return text(OK);
    }

    private Reply payActiveAccountInfo(Map<String, String> f) {
        Store.User u = store.login(f.get("PhoneNumber"), f.get("Password"));
        if (u == null) return text(WRONG_LOGIN);
        if (u.active) return text(ALREADY_ACTIVE);
        String refId = refIdIn(f.get("RefId"));
        String problem = checkPayment(refId);
        if (problem != null) return text(problem);
        store.usedRefIds.add(refId);
        u.active = true;
        return text(OK);
    }

    private Reply edit(Map<String, String> f) {
        Store.User u = store.login(f.get("UserPhone"), f.get("UserPass"));
        if (u == null) return text(WRONG_LOGIN);
        u.flName = f.get("uFullyName");
        u.userName = f.get("uNationalCode");
        if (!f.get("uProfilePic").isEmpty()) u.img = f.get("uProfilePic");
        return text(EDIT_DONE);
    }

    private Reply listCards(Map<String, String> f) {
        Store.User u = store.login(f.get("UserPhone"), f.get("UserPass"));
        List<Map<String, String>> list = new ArrayList<>();
        if (u != null) for (Store.Card c : store.cardsOf(u)) list.add(c.toJson());
        return json(list);
    }

    private Reply addCard(Map<String, String> f) {
        Store.User u = store.login(f.get("UserPhone"), f.get("UserPass"));
        if (u == null) return text(WRONG_LOGIN);
        String nationalCode = f.get("uNationalCode"), link = f.get("uLinkPicCardVac");
        if (nationalCode.isEmpty() || link.isEmpty()) return text(MISSING);
        if (store.cardByNationalCode(nationalCode) != null) return text(CARD_EXISTS);
        Store.Card c = new Store.Card();
        c.id = String.valueOf(store.cards.size() + 1);
        c.userId = u.id;
        c.phone = u.phone;
        c.fullyName = f.get("uFullyName");
        c.nationalCode = nationalCode;
        c.link = link;
        c.date = date(now());
        c.expiry = date(now() + YEAR_MS);
        store.cards.add(c);
        return text(OK);
    }

    private Reply verifyCard(Map<String, String> f) {
        Store.Card c = store.cardByNationalCode(f.get("uNationalCode"));
        if (c == null || !c.phone.equals(f.get("UserPhone"))) return text(CARD_NOT_YOURS);
        if ("1".equals(c.paid)) return text(CARD_ALREADY_PAID);
        String refId = refIdIn(f.get("UserRefID"));
        String problem = checkPayment(refId);
        if (problem != null) return text(problem);
        store.usedRefIds.add(refId);
        c.paid = "1";
        c.paymentId = refId;
        return text(OK);
    }

    private Reply searchCard(Map<String, String> f) {
        Store.Card c = store.cardByNationalCode(f.get("UserNational"));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("notRegisterNationalId", c == null ? "0" : "1");
        m.put("statusPayment", c == null ? "0" : c.paid);
        m.put("supportAccept", c == null ? "0" : c.accepted);
        m.put("securityShow", "0");
        if (c == null) {
            m.put("message", SEARCH_UNKNOWN);
        } else if (!"1".equals(c.paid)) {
            m.put("message", SEARCH_UNPAID);
        } else if (!"1".equals(c.accepted)) {
            m.put("message", SEARCH_WAITING);
        } else if ("1".equals(c.securityShow)) {
            m.put("securityShow", "1");
            m.put("message", SEARCH_LOCKED);
        } else {
            m.put("message", SEARCH_FOUND);
            m.put("userName", c.fullyName);
            m.put("nationalId", c.nationalCode);
            m.put("linkDigitalCardVaccine", c.link);
        }
        return json(m);
    }

    private Reply searchCardWithCode(Map<String, String> f) {
        Store.Card c = store.cardByNationalCode(f.get("UserNational"));
        if (c == null || !"1".equals(c.paid) || !"1".equals(c.accepted)) return text(CARD_NOT_FOUND);
        if (c.securityCode.isEmpty() || !c.securityCode.equals(f.get("sCode"))) return text(WRONG_SEC_CODE);
        return json(c.toJson());
    }

    private Reply setSecurity(Map<String, String> f) {
        Store.Card c = store.cardById(f.get("CardId"));
        if (c == null || !c.userId.equals(f.get("UserId")) || !c.phone.equals(f.get("UserPhone"))
                || !c.nationalCode.equals(f.get("NationalId"))) return text(CARD_NOT_FOUND);
        switch (f.get("ButtonKind")) {
            case "switch":
                String status = f.get("SecStatus");
                if (!status.equals("1") && !status.equals("0")) return text(BAD_REQUEST);
                c.securityShow = status;
                return text(SEC_SWITCHED);
            case "submit":
                String code = f.get("SecCode");
                if (code.isEmpty()) return text(SEC_CODE_EMPTY);
                c.securityCode = code;
                c.securityShow = "1";
                return text(SEC_CODE_SET);
            default:
                return text(BAD_REQUEST);
        }
    }

    private Reply checkLink(Map<String, String> f) {
        Store.User u = store.login(f.get("UserPhone"), f.get("UserPassword"));
        if (u == null || !u.id.equals(f.get("UserId"))) return text(BAD_ACCOUNT);
        List<Store.Card> found = store.cardsByLink(f.get("DCVLink"));
        if (found.isEmpty()) return text(LINK_UNKNOWN);
        for (Store.Card c : found) if ("1".equals(c.paid) && "1".equals(c.accepted)) return text(LINK_VALID);
        return text("1".equals(found.get(0).paid) ? LINK_WAITING : LINK_UNPAID);
    }

    private Reply checkVersion(Map<String, String> f) {
        Map<String, String> m = new LinkedHashMap<>(store.seed.latestVersion);
        String latest = m.get("versionName");
        m.put("message", compareVersions(f.get("VersionName"), latest) < 0
                ? "New version " + latest + " is available"
                : "Updated: " + latest + " is the latest version");
        return json(m);
    }

    // ---------------------------------------------------------------- helpers

    /** null when the RefID may be accepted, else the message why not. */
    private String checkPayment(String refId) {
        if (refId == null) return NO_REF_ID;
        if (store.usedRefIds.contains(refId)) return REF_ID_USED;
        if (!billing.isPaid(refId)) return NOT_PAID;
        return null;
    }

    /**
     * The RefID in the payment page's text: the token (letters, digits, '-', '_') after "RefID",
     * skipping ':' '=' and blanks; taken as written. null when there is none.
     */
    static String refIdIn(String pageText) {
        for (int at = pageText.indexOf("RefID"); at >= 0; at = pageText.indexOf("RefID", at + 1)) {
            int i = at + "RefID".length();
            while (i < pageText.length() && (":=".indexOf(pageText.charAt(i)) >= 0
                    || Character.isWhitespace(pageText.charAt(i)) || Character.isSpaceChar(pageText.charAt(i)))) i++;
            StringBuilder token = new StringBuilder();
            for (; i < pageText.length(); i++) {
                char ch = pageText.charAt(i);
                if (!Character.isLetterOrDigit(ch) && ch != '-' && ch != '_') break;
                token.append(ch);
            }
            if (token.length() > 0) return token.toString();
        }
        return null;
    }

    /** Compares dotted version numbers ("2.0.0" < "2.1.0"); non-numbers count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceAll("\\D", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ROOT).format(new Date(millis));
    }

    private static Reply text(String body) {
        return new Reply(body, false);
    }

    private Reply json(Object value) {
        return new Reply(gson.toJson(value), true);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void route(String script, Function<Map<String, String>, Reply> handler) {
        http.createContext("/" + script, exchange -> {
            try {
                Map<String, String> form = form(exchange);
                Reply reply;
                synchronized (this) {
                    reply = handler.apply(form);
                }
                send(exchange, 200, reply);
            } catch (RuntimeException e) {
                send(exchange, 500, text("server error: " + e));
            } finally {
                exchange.close();
            }
        });
    }

    /** The urlencoded form fields of the body (and query); a missing field reads as "". */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, Reply reply) throws IOException {
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (reply.json ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
