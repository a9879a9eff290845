// Stand-in for the database behind the app maker's PHP backend, written for tests and the local
// start: users, digital vaccine cards, pending SMS codes and used payment RefIDs, all in memory,
// plus the seed data (news, commercials, latest app version) read from stubs/server/seed.json.
// Not thread-safe by itself: BackendServer calls it under its own lock.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final String SEED_PATH = "stubs/server/seed.json";

    static final class User {
        String id, phone, password, flName = "", userName = "", img = "", rule, dateR;
        boolean active;

        /** ProfileAccountModel field names. */
        Map<String, String> toJson() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("img", img);
            m.put("phone", phone);
            m.put("password", password);
            m.put("flName", flName);
            m.put("userName", userName);
            m.put("rule", rule);
            m.put("dateR", dateR);
            m.put("status", active ? "1" : "0");
            return m;
        }
    }

    static final class Card {
        String id, userId, phone, fullyName, nationalCode, link, type = "digital", date, expiry;
        String paid = "0", accepted = "0", securityShow = "0", securityCode = "", paymentId = "";

        String statusMessage() {
            if (!"1".equals(paid)) return "هزینه کارت پرداخت نشده است";
            if (!"1".equals(accepted)) return "کارت در انتظار تایید پشتیبانی است";
            return "کارت تایید شده است";
        }

        /** DigitalCardVaccineModel field names; every value a non-null string. */
        Map<String, String> toJson() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("userId", userId);
            m.put("userPhoneNumber", phone);
            m.put("urlDigitalCardVaccineLink", link);
            m.put("userFullyName", fullyName);
            m.put("userNationalCode", nationalCode);
            m.put("statusPaymentCard", paid);
            m.put("statusSupportAccept", accepted);
            m.put("statusSecurityShow", securityShow);
            m.put("userSecurityPassword", securityCode);
            m.put("userTypeDigitalCardVaccine", type);
            m.put("userDateRegisterDigitalCardVaccine", date);
            m.put("expTimeDigitalCardVaccine", expiry);
            m.put("userPaymentId", paymentId);
            m.put("message", statusMessage());
            return m;
        }
    }

    static final class ResetCode {
        final String code;
        final long expiresAt;

        ResetCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** Shape of seed.json. */
    static final class Seed {
        List<Map<String, String>> news = new ArrayList<>();
        Map<String, List<Map<String, String>>> commercials = new HashMap<>();
        Map<String, String> latestVersion = new LinkedHashMap<>();
    }

    final List<User> users = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final Map<String, ResetCode> resetCodes = new HashMap<>();   // phone -> pending code
    final Set<String> usedRefIds = new HashSet<>();
    final Seed seed;

    Store(Gson gson) {
        Path path = Path.of(SEED_PATH);
        try {
            seed = gson.fromJson(Files.readString(path, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed data " + path.toAbsolutePath(), e);
        }
    }

    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** The user with this phone and password, or null. */
    User login(String phone, String password) {
        User u = userByPhone(phone);
        return u != null && u.password.equals(password) ? u : null;
    }

    Card cardByNationalCode(String nationalCode) {
        for (Card c : cards) if (c.nationalCode.equals(nationalCode)) return c;
        return null;
    }

    Card cardById(String id) {
        for (Card c : cards) if (c.id.equals(id)) return c;
        return null;
    }

    List<Card> cardsOf(User u) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards) if (c.userId.equals(u.id)) list.add(c);
        return list;
    }

    List<Card> cardsByLink(String link) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards) if (c.link.equals(link)) list.add(c);
        return list;
    }
}
