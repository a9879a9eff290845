// Stand-in for the SMS side of the app maker's PHP backend, written for tests and the local start.
// Nothing leaves the machine: every message "sent" lands in an outbox a test can read per phone.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Sms {

    private final Map<String, List<String>> outbox = new HashMap<>();

    synchronized void send(String phone, String text) {
        outbox.computeIfAbsent(phone, p -> new ArrayList<>()).add(text);
    }

    /** Messages sent to this phone, oldest first (a copy). */
    public synchronized List<String> to(String phone) {
        return new ArrayList<>(outbox.getOrDefault(phone, List.of()));
    }

    /** The latest message sent to this phone, or null when none was sent. */
    public synchronized String last(String phone) {
        List<String> list = outbox.get(phone);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
