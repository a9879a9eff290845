// Stand-in for the billing side of the app maker's PHP backend (the payment gateway's "is this RefID
// paid?" check), written for tests and the local start. It answers "unpaid" for every RefID until a
// test itself calls markPaid; nothing in the server marks anything paid.
package backend;

import java.util.HashSet;
import java.util.Set;

public final class Billing {

    private final Set<String> paid = new HashSet<>();

    /** Test hook: the payment with this RefID went through at the gateway. */
    public synchronized void markPaid(String refId) {
        paid.add(refId);
    }

    /** Whether the gateway reports this RefID as paid. */
    public synchronized boolean isPaid(String refId) {
        return refId != null && paid.contains(refId);
    }
}
