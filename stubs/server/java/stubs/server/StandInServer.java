// Stand-in for the tutoring backend the app calls at https://www.tutorapp.example/ (Retrofit base in
// com/dalvator/common/di/Http.kt). The real server cannot be had; this one runs in the same JVM,
// listens on 127.0.0.1:443 with HTTPS (certificate stubs/server/server.p12, SAN www.tutorapp.example
// and 127.0.0.1), keeps its state in memory seeded from stubs/server/data.json, computes each answer
// from the request and that state, and serves its own files under /files/ and the app's pages.
//
// Start it after Robolectric's setup (inside a test, its rule, or the app host): Robolectric puts
// Conscrypt first among the security providers, and the SSLContext made at start must come from it.
//
// System properties: stubs.server.dir (folder of data.json and server.p12, default stubs/server),
// stubs.server.httpsPort (default 443), stubs.server.httpPort (if set, the same service also
// answers plain HTTP on that port), stubs.server.rtmpPort (default 1935: RTMP's handshake at the
// stream addresses it hands out, no video sent).
package stubs.server;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * The public face of the server. There is one server per JVM: Robolectric loads test classes once
 * per sandbox (one class loader per configuration), so the running server is registered with the
 * JVM's platform MBean server and every loader's StandInServer talks to that one.
 */
public final class StandInServer {

    /** What every class loader's StandInServer may ask of the running server. Not for tests. */
    public interface Control {
        String lastVerificationCode(String phone);

        boolean markOrderPaid(String tradeNoOrPrepayId);

        void forceUpgradeBelow(String versionCode);

        String presentIn(String courseScheduleId);

        long billedSecondsIn(String courseScheduleId);

        void stop();
    }

    private static final String NAME = "stubs.server:type=StandInServer";

    private final MBeanServer registry;
    private final ObjectName name;

    private StandInServer(MBeanServer registry, ObjectName name) {
        this.registry = registry;
        this.name = name;
    }

    /** Starts the server, or returns a handle on the one already running in this JVM. */
    public static StandInServer start() {
        MBeanServer registry = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName name = new ObjectName(NAME);
            synchronized (registry) {
                if (!registry.isRegistered(name)) {
                    registry.registerMBean(new StandardMBean(new Engine(), Control.class), name);
                }
            }
            return new StandInServer(registry, name);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Stops listening and drops the state; the next start() seeds it afresh from data.json. */
    public void stop() {
        synchronized (registry) {
            if (registry.isRegistered(name)) {
                call("stop", null, null);
                try {
                    registry.unregisterMBean(name);
                } catch (JMException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The last verification code the server sent to this phone (used or not), or null. */
    public String lastVerificationCode(String phone) {
        return (String) call("lastVerificationCode", phone, String.class);
    }

    /**
     * Marks an order paid, as the payment provider would report it: a top-up is credited to the
     * student's coins (plus its bonus), a class purchase marks the classes bought. The order is
     * named by its trade number ("tradeno" of the order answer, out_trade_no in the Alipay order
     * string) or by its WeChat prepay id ("wx" + trade number). False when there is no such
     * unpaid order.
     */
    public boolean markOrderPaid(String tradeNoOrPrepayId) {
        return (Boolean) call("markOrderPaid", tradeNoOrPrepayId, String.class);
    }

    /**
     * Makes the remote config ask every app whose version code is below this one to upgrade (its
     * upgradeInfo.upgradeVersionCode). Until stop(), as the rest of the state.
     */
    public void forceUpgradeBelow(String versionCode) {
        call("forceUpgradeBelow", versionCode, String.class);
    }

    /** The user ids in a class, comma-joined, as pushUserCourseScheduleAction's entries and exits left them. */
    public String presentIn(String courseScheduleId) {
        return (String) call("presentIn", courseScheduleId, String.class);
    }

    /** The seconds of a class billed by pushLiveStatistics so far, all students and devices together. */
    public long billedSecondsIn(String courseScheduleId) {
        return (Long) call("billedSecondsIn", courseScheduleId, String.class);
    }

    private Object call(String operation, Object argument, Class<?> argumentType) {
        Object[] arguments = argumentType == null ? new Object[0] : new Object[]{argument};
        String[] signature = argumentType == null ? new String[0] : new String[]{argumentType.getName()};
        try {
            return registry.invoke(name, operation, arguments, signature);
        } catch (JMException e) {
            throw new IllegalStateException("stand-in server: " + operation + " failed", e);
        }
    }
}
