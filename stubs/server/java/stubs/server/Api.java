// Stand-in for the tutoring backend (part of stubs/server): the POST endpoints the app calls. Each
// answer is computed from the request and the Store, and wrapped in the envelope the app reads
// (com.dalvator.common.platform.http.HttpEntity: statusCode 0 ok, 110 token invalid, business
// codes otherwise; errorMsg; returnResult).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

final class Api {

    static final int OK = 0;
    static final int TOKEN_INVALID = 110;
    static final int BAD_AGENCY = 10001;
    static final int BAD_PARAMS = 10002;
    static final int BAD_PHONE = 10010;
    static final int PHONE_NOT_REGISTERED = 10020;
    static final int WRONG_PASSWORD = 10030;
    static final int NO_PASSWORD_SET = 10034;
    static final int WRONG_CODE = 10040;
    static final int CODE_EXPIRED = 10041;
    static final int PHONE_TAKEN = 10050;
    static final int BAD_USER_TYPE = 10051;
    static final int WEAK_PASSWORD = 10060;
    static final int NO_SUCH_SCHEDULE = 10200;
    static final int NOT_IN_SCHEDULE = 10210;
    static final int NOT_ALLOWED = 10230;
    static final int ALREADY_IN = 10240;
    static final int NO_BYSTANDERS = 10242;
    static final int NEEDS_ENROLMENT = 10243;
    static final int SCHEDULE_FINISHED = 10250;
    static final int NOT_A_LIVE_STREAM = 10260;
    static final int NO_SUCH_ROOM = 10270;
    static final int FILE_MISSING = 10280;
    static final int BAD_IMAGE = 10281;
    static final int NO_SUCH_MATERIAL = 10290;
    static final int EMPTY_MESSAGE = 10300;
    static final int BAD_BENEFICIARY = 10310;
    static final int BAD_AMOUNT = 10311;
    static final int ALREADY_PURCHASED = 10320;
    static final int NOTHING_TO_BUY = 10321;

    /** A business error: becomes statusCode/errorMsg of the envelope. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request with its caller (null for the endpoints that need no login). */
    static final class Call {
        final Request req;
        final Store.User user;
        final long now;

        Call(Request req, Store.User user, long now) {
            this.req = req;
            this.user = user;
            this.now = now;
        }
    }

    interface Endpoint {
        Object answer(Call call) throws Failure;
    }

    private final Store store;
    private final Beans beans;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Endpoint> open = new TreeMap<String, Endpoint>();
    private final Map<String, Endpoint> secured = new TreeMap<String, Endpoint>();

    Api(Store store) {
        this.store = store;
        this.beans = new Beans(store);

        open.put("/biz_hq/edu/config/appRemoteConfig", this::remoteConfig);
        open.put("/biz_hq/edu/user/sendVerificationCode", this::sendVerificationCode);
        open.put("/biz_hq/edu/user/loginCheck", this::loginCheck);
        open.put("/biz_hq/edu/user/registerUser", this::registerUser);
        open.put("/biz_hq/edu/user/resetPassword", this::resetPassword);

        secured.put("/biz_hq/edu/user/getUserLinkedAccount", this::linkedAccounts);
        secured.put("/biz_hq/edu/v2/courses/getCourseSchedulesForStudent", this::courseSchedules);
        secured.put("/biz_hq/edu/v3/courses/getCourseScheduleDetailForStudent", this::scheduleDetail);
        secured.put("/biz_hq/edu/v1/courses/participateInCourse", this::participate);
        secured.put("/biz_hq/edu/courses/getScheduleUpStream", this::passwordRoom);
        secured.put("/biz_hq/edu/courses/getScheduleLiveStream", this::liveStream);
        secured.put("/biz_hq/edu/courses/pushUserCourseScheduleAction", this::userAction);
        secured.put("/biz_hq/edu/trade/pushLiveStatistics", this::liveStatistics);
        secured.put("/biz_hq/edu/courses/pushParticipantCourseScheduleBinaryRecord", this::homework);
        secured.put("/biz_hq/edu/courses/getScheduleMessages", this::messages);
        secured.put("/biz_hq/edu/courses/pubScheduleMessage", this::publishMessage);
        secured.put("/biz_hq/edu/v1/materials/getCourseMaterialDetail", this::materialDetail);
        secured.put("/biz_hq/edu/v1/courses/getCourseInfo", this::courseInfo);
        secured.put("/biz_hq/edu/v1/trade/getUserAccount", this::userAccount);
        secured.put("/biz_hq/edu/v1/trade/getCashChargeOptions", this::chargeOptions);
        secured.put("/biz_hq/edu/v1/pay/getAppCashOrder", call -> createOrder(call, "wechat"));
        secured.put("/biz_hq/edu/v1/alipay/getAppCashOrder", call -> createOrder(call, "alipay"));
        secured.put("/biz_hq/edu/v1/trade/getCashHistories", this::cashHistories);
        secured.put("/biz_hq/edu/file/uploadClientLog", this::clientLog);
    }

    boolean knows(String path) {
        return open.containsKey(path) || secured.containsKey(path);
    }

    /** The JSON envelope for a request to a known path. Call with the store locked. */
    String answer(Request req) {
        Map<String, Object> envelope;
        try {
            long now = System.currentTimeMillis();
            if (!store.settings.agency_id.equals(req.field("agencyID"))) {
                throw new Failure(BAD_AGENCY, "机构不存在");
            }
            Endpoint endpoint = open.get(req.path);
            Store.User user = null;
            if (endpoint == null) {
                endpoint = secured.get(req.path);
                user = loggedInUser(req.text("userID"), req.text("userToken"), now);
            }
            Object result = endpoint.answer(new Call(req, user, now));
            envelope = Beans.obj("statusCode", OK, "errorMsg", "", "returnResult", result);
        } catch (Failure f) {
            envelope = Beans.obj("statusCode", f.code, "errorMsg", f.getMessage());
        }
        return gson.toJson(envelope);
    }

    private Store.User loggedInUser(String userId, String token, long now) throws Failure {
        Store.User user = store.users.get(userId);
        if (user == null || user.token == null || !user.token.equals(token)
                || now - user.tokenIssuedAt > store.settings.token_valid_seconds * 1000) {
            throw new Failure(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return user;
    }

    // ---- config ----

    private Object remoteConfig(Call c) throws Failure {
        if (!"android".equals(c.req.field("apptype"))) {
            throw new Failure(BAD_PARAMS, "不支持的客户端类型");
        }
        JsonObject config = store.remoteConfig.deepCopy();
        JsonObject content = config.getAsJsonObject("upgradeInfo").getAsJsonObject("upgradeContent");
        Store.ServedFile apk = store.files.get(store.localPath(content.get("apkUrl").getAsString()));
        content.addProperty("packageSize", String.format("%.1fKB", apk.data.length / 1024.0));
        return config;
    }

    // ---- sign-in ----

    private Object sendVerificationCode(Call c) throws Failure {
        String phone = phone(c.req.field("mobilePhone"));
        String template = c.req.text("smsTemplate");
        Store.User user = store.userByPhone(phone);
        if ("3".equals(template) && user == null) {
            throw new Failure(PHONE_NOT_REGISTERED, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.sentCodes.put(phone, new Store.SentCode(code, template, c.now));
        return Beans.obj("mobilePhone", phone, "forLogin", user == null ? 0 : 1);
    }

    private Object loginCheck(Call c) throws Failure {
        String mode = c.req.text("loginMode");
        if ("2".equals(mode)) {
            // Token login: the token must still be valid; its validity starts again.
            Store.User user = loggedInUser(c.req.text("userID"), c.req.text("tokenPassed"), c.now);
            user.tokenIssuedAt = c.now;
            return beans.accountEntity(user, c.now);
        }
        String phone = phone(c.req.field("mobilePhone"));
        Store.User user = store.userByPhone(phone);
        if ("3".equals(mode)) {
            if (user == null) {
                throw new Failure(PHONE_NOT_REGISTERED, "该手机号未注册");
            }
            if (user.password == null) {
                throw new Failure(NO_PASSWORD_SET, "尚未设置密码，请使用验证码登录");
            }
            if (!user.password.equals(c.req.text("passwordStr"))) {
                throw new Failure(WRONG_PASSWORD, "密码错误，请重新输入");
            }
        } else if ("1".equals(mode)) {
            if (user == null) {
                throw new Failure(PHONE_NOT_REGISTERED, "该手机号未注册，请先获取验证码注册");
            }
            useCode(phone, c.req.text("verificationCode"), c.now);
        } else {
            throw new Failure(BAD_PARAMS, "不支持的登录方式");
        }
        issueToken(user, c.now);
        return beans.accountEntity(user, c.now);
    }

    private Object registerUser(Call c) throws Failure {
        String phone = phone(c.req.field("mobilePhone"));
        if (!"1".equals(c.req.field("userType"))) {
            throw new Failure(BAD_USER_TYPE, "不支持的用户类型");
        }
        if (store.userByPhone(phone) != null) {
            throw new Failure(PHONE_TAKEN, "该手机号已注册，请直接登录");
        }
        useCode(phone, c.req.text("verificationCode"), c.now);
        Store.User user = new Store.User();
        user.user_id = Long.toString(store.nextUserId++);
        user.mobile_phone = phone;
        user.user_nick_name = "学生" + phone.substring(7);
        user.user_true_name = "";
        user.user_type = "1";
        user.user_gender = "0";
        user.grade_name = "";
        user.school_name = "";
        user.region_user_name = "";
        user.registeredAt = c.now;
        store.users.put(user.user_id, user);
        store.account(user.user_id);
        store.addAvatar(user);
        issueToken(user, c.now);
        return beans.accountEntity(user, c.now);
    }

    private Object resetPassword(Call c) throws Failure {
        String phone = phone(c.req.field("phoneNumber"));
        Store.User user = store.userByPhone(phone);
        if (user == null) {
            throw new Failure(PHONE_NOT_REGISTERED, "该手机号未注册");
        }
        String password = c.req.text("password");
        if (password.length() < 8 || password.length() > 32
                || !password.matches(".*[0-9].*") || !password.matches(".*[A-Za-z].*")) {
            throw new Failure(WEAK_PASSWORD, "密码需为8-32位，且同时包含数字和字母");
        }
        useCode(phone, c.req.text("vCode"), c.now);
        user.password = password;
        // the app reads the result as a non-null value (HttpEntity<Any>): an empty object, not null
        return Beans.obj();
    }

    private static String phone(String value) throws Failure {
        if (value == null || !value.matches("1[0-9]{10}")) {
            throw new Failure(BAD_PHONE, "请输入正确的手机号");
        }
        return value;
    }

    /** A code is good once, for the phone it was sent to, within code_valid_seconds. */
    private void useCode(String phone, String code, long now) throws Failure {
        Store.SentCode sent = store.sentCodes.get(phone);
        if (sent == null || sent.used || !sent.code.equals(code)) {
            throw new Failure(WRONG_CODE, "验证码错误");
        }
        if (now - sent.sentAt > store.settings.code_valid_seconds * 1000) {
            throw new Failure(CODE_EXPIRED, "验证码已过期，请重新获取");
        }
        sent.used = true;
    }

    /** A sign-in with password or code starts a new session; the previous token stops working. */
    private void issueToken(Store.User user, long now) {
        user.token = Media.sha256(user.user_id + "|" + now + "|" + random.nextLong()).substring(0, 32);
        user.tokenIssuedAt = now;
    }

    private Object linkedAccounts(Call c) {
        String type = c.req.field("userType");
        List<Object> result = new ArrayList<Object>();
        for (Store.LinkedAccount link : store.linkedAccounts) {
            if (link.user_id.equals(c.user.user_id) && (type == null || type.equals(link.link_type))) {
                result.add(beans.linkedUser(store.users.get(link.linked_user_id)));
            }
        }
        return result;
    }

    // ---- schedules ----

    /**
     * Filters: periodStart/periodEnd ("yyyy-MM-dd HH:mm:ss", on the start time), courseScheduleStatus
     * ("0" all, "3" not finished, "20" finished, else that status), courseScheduleID, targetUserID
     * (self or a linked account). sortOrder "0"/"1" earliest first, otherwise latest first.
     * fetchType "1" returns the whole period; otherwise page (from 1) and pageSize apply.
     */
    private Object courseSchedules(Call c) throws Failure {
        Store.User target = c.user;
        String targetId = c.req.text("targetUserID");
        if (!targetId.isEmpty() && !targetId.equals(c.user.user_id)) {
            if (!store.isLinked(c.user.user_id, targetId)) {
                throw new Failure(NOT_ALLOWED, "无权查看该学生的课程");
            }
            target = store.users.get(targetId);
        }
        long from = c.req.field("periodStart") == null ? Long.MIN_VALUE : parseTime(c.req.field("periodStart"));
        long to = c.req.field("periodEnd") == null ? Long.MAX_VALUE : parseTime(c.req.field("periodEnd"));
        String statusFilter = c.req.text("courseScheduleStatus");
        String onlyId = c.req.text("courseScheduleID");

        List<Store.Schedule> found = new ArrayList<Store.Schedule>();
        for (Store.Schedule s : store.schedules.values()) {
            if (!sees(target, s) || s.startAt < from || s.startAt > to) {
                continue;
            }
            if (!onlyId.isEmpty() && !onlyId.equals(s.course_schedule_id)) {
                continue;
            }
            if (statusMatches(statusFilter, store.status(s, c.now))) {
                found.add(s);
            }
        }
        String sortOrder = c.req.text("sortOrder");
        final boolean earliestFirst = sortOrder.isEmpty() || "0".equals(sortOrder) || "1".equals(sortOrder);
        Collections.sort(found, new Comparator<Store.Schedule>() {
            @Override
            public int compare(Store.Schedule a, Store.Schedule b) {
                int order = Long.compare(a.startAt, b.startAt);
                return earliestFirst ? order : -order;
            }
        });
        if (!"1".equals(c.req.field("fetchType"))) {
            int page = number(c.req.field("page"), 1);
            int pageSize = number(c.req.field("pageSize"), 20);
            if (page < 1 || pageSize < 1) {
                throw new Failure(BAD_PARAMS, "参数错误");
            }
            int start = Math.min(found.size(), (page - 1) * pageSize);
            found = found.subList(start, Math.min(found.size(), start + pageSize));
        }
        List<Object> result = new ArrayList<Object>();
        for (Store.Schedule s : found) {
            result.add(beans.scheduleItem(s, target, c.now));
        }
        return result;
    }

    /** A user's list: classes they take part in, teach, or are invited to. */
    private boolean sees(Store.User user, Store.Schedule s) {
        return s.participant(user.user_id) != null
                || store.courses.get(s.course_id).lecturer_id.equals(user.user_id)
                || s.listed_for.contains(user.user_id);
    }

    private static boolean statusMatches(String filter, String status) {
        if (filter.isEmpty() || "0".equals(filter)) {
            return true;
        }
        if ("3".equals(filter)) {
            return !Store.isFinished(status);
        }
        if ("20".equals(filter)) {
            return Store.isFinished(status);
        }
        return filter.equals(status);
    }

    /** "2024-03-05 00:00:00" -> instant; a day past the month's end means its last day. */
    private long parseTime(String text) throws Failure {
        String[] parts = text.trim().split("[-: ]+");
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            LocalDate first = LocalDate.of(year, month, 1);
            LocalDate date = first.withDayOfMonth(Math.min(day, first.lengthOfMonth()));
            LocalDateTime time = date.atTime(Integer.parseInt(parts[3]), Integer.parseInt(parts[4]),
                    parts.length > 5 ? Integer.parseInt(parts[5]) : 0);
            return time.atZone(store.zone).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new Failure(BAD_PARAMS, "时间格式错误");
        }
    }

    private static int number(String text, int absent) throws Failure {
        if (text == null || text.isEmpty()) {
            return absent;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Failure(BAD_PARAMS, "参数错误");
        }
    }

    private Store.Schedule schedule(String id) throws Failure {
        Store.Schedule s = id == null ? null : store.schedules.get(id);
        if (s == null) {
            throw new Failure(NO_SUCH_SCHEDULE, "课程不存在");
        }
        return s;
    }

    /** Who may be in the room: its participants, and anyone in a password classroom. */
    private static void checkMayEnter(Store.Schedule s, Store.User user) throws Failure {
        if (s.participant(user.user_id) == null && !s.password_room) {
            throw new Failure(NOT_IN_SCHEDULE, "您还没有加入该课程");
        }
    }

    /**
     * state 1 = may enter, 2 = finished, 3 = not open yet, 4 = not paid for. "addreviated"=1 leaves
     * the materials out.
     */
    private Object scheduleDetail(Call c) throws Failure {
        Store.Schedule s = schedule(c.req.field("courseScheduleID"));
        checkMayEnter(s, c.user);
        Store.Participant p = s.participant(c.user.user_id);
        String status = store.status(s, c.now);
        int state;
        String message;
        if (Store.isFinished(status)) {
            state = 2;
            message = "课程已结束";
        } else if (Store.STATUS_NOT_STARTED.equals(status)) {
            state = 3;
            message = "课程尚未开始，请在开课前" + store.settings.enter_ahead_minutes + "分钟内进入";
        } else if (p != null && "0".equals(p.role) && !p.purchased && s.free != 1 && s.price > 0) {
            state = 4;
            message = "请先购买本节课程";
        } else {
            state = 1;
            message = "";
        }
        boolean withMaterials = !"1".equals(c.req.field("addreviated"));
        return Beans.obj(
                "course_schedule_detail", beans.liveCourse(s, c.user, withMaterials, c.now),
                "is_in", p == null ? 2 : 1,
                "state", state,
                "state_msg", message,
                "evaluated", "0",
                "bystander", p == null ? "1" : p.role);
    }

    /** Joins a class: bystander "1"/"3" where bystanders are allowed, "0" in a free public class. */
    private Object participate(Call c) throws Failure {
        Store.Schedule s = schedule(c.req.field("courseScheduleID"));
        String studentId = c.req.text("studentID");
        if (!studentId.equals(c.user.user_id) && !store.isLinked(c.user.user_id, studentId)) {
            throw new Failure(NOT_ALLOWED, "无权操作");
        }
        if (s.participant(studentId) != null) {
            throw new Failure(ALREADY_IN, "已在本堂课中");
        }
        if (Store.isFinished(store.status(s, c.now))) {
            throw new Failure(SCHEDULE_FINISHED, "课程已结束");
        }
        String role = c.req.text("bystander");
        if ("0".equals(role)) {
            if (s.allow_bystander != 2 || s.price != 0) {
                throw new Failure(NEEDS_ENROLMENT, "该课程需要报名后才能上课");
            }
        } else if ("1".equals(role)) {
            // allow_bystander: 0 none, 1 bystanders, 2 public, 3 parents only
            if (s.allow_bystander != 1 && s.allow_bystander != 2) {
                throw new Failure(NO_BYSTANDERS, "该课程不允许旁听");
            }
        } else if ("3".equals(role)) {
            if (s.allow_bystander == 0) {
                throw new Failure(NO_BYSTANDERS, "该课程不允许旁听");
            }
        } else {
            throw new Failure(BAD_PARAMS, "参数错误");
        }
        Store.Participant p = new Store.Participant();
        p.user_id = studentId;
        p.role = role;
        p.purchased = false;
        p.paid_price = 0;
        s.participants.add(p);
        return role;
    }

    /** Classroom password: the password is the id of a password classroom; answers its stream. */
    private Object passwordRoom(Call c) throws Failure {
        Store.Schedule s = store.schedules.get(c.req.text("password"));
        if (s == null || !s.password_room) {
            throw new Failure(NO_SUCH_ROOM, "该口令教室不存在，请输入正确的口令！");
        }
        if (Store.isFinished(store.status(s, c.now))) {
            throw new Failure(SCHEDULE_FINISHED, "课程已结束");
        }
        return Beans.obj("rtmp", beans.streamUrl(s));
    }

    private Object liveStream(Call c) throws Failure {
        Store.Schedule s = schedule(c.req.field("courseScheduleID"));
        if (!s.rtmp) {
            throw new Failure(NOT_A_LIVE_STREAM, "该课程不是直播课");
        }
        checkMayEnter(s, c.user);
        return beans.liveStream(s, c.now);
    }

    /** actionType "1" = entered the room, "0" = left it; answers "1"/"0" (in the room or not). */
    private Object userAction(Call c) throws Failure {
        Store.Schedule s = schedule(c.req.field("courseScheduleID"));
        if (!s.course_id.equals(c.req.field("courseID"))) {
            throw new Failure(NO_SUCH_SCHEDULE, "课程不存在");
        }
        checkMayEnter(s, c.user);
        String action = c.req.text("actionType");
        if ("1".equals(action)) {
            s.present.add(c.user.user_id);
        } else if ("0".equals(action)) {
            s.present.remove(c.user.user_id);
        }
        return s.present.contains(c.user.user_id) ? "1" : "0";
    }

    /**
     * Time in class, billed. "data" is a JSON list of "<recordKey>:<cumulativeSeconds>", the record
     * key being LiveConsumerRecord.toPair().first ("schedule_student_device_timestamp"). Only the
     * seconds not billed before are charged, at the class's price_per_hour, bonus coins first;
     * nothing is charged when the teacher pays. onLeave=1 also marks the student as gone.
     */
    private Object liveStatistics(Call c) throws Failure {
        Store.Schedule s = schedule(c.req.field("courseScheduleID"));
        checkMayEnter(s, c.user);
        String[] entries;
        try {
            entries = gson.fromJson(c.req.text("data"), String[].class);
        } catch (JsonParseException e) {
            throw new Failure(BAD_PARAMS, "参数错误");
        }
        long newSeconds = 0;
        for (String entry : entries == null ? new String[0] : entries) {
            int colon = entry.lastIndexOf(':');
            String key = colon < 0 ? "" : entry.substring(0, colon);
            String[] keyParts = key.split("_");
            if (keyParts.length != 4 || !keyParts[0].equals(s.course_schedule_id) || !keyParts[1].equals(c.user.user_id)) {
                throw new Failure(BAD_PARAMS, "计时记录与课程不符");
            }
            long seconds = number(entry.substring(colon + 1), 0);
            Long billed = store.billedSeconds.get(key);
            long before = billed == null ? 0 : billed;
            if (seconds > before) {
                newSeconds += seconds - before;
                store.billedSeconds.put(key, seconds);
            }
        }
        long pricePerHour = Long.parseLong(s.price_per_hour);
        Store.Account account = store.account(c.user.user_id);
        if (!"1".equals(s.pay_for_communication) && newSeconds > 0) {
            long cost = Math.min(newSeconds * pricePerHour / 3600, account.coin + account.bonus_coin);
            long fromBonus = Math.min(cost, account.bonus_coin);
            account.bonus_coin -= fromBonus;
            account.coin -= cost - fromBonus;
            addConsumption(c.user.user_id, s.course_schedule_id, cost, c.now);
        }
        if ("1".equals(c.req.field("onLeave"))) {
            s.present.remove(c.user.user_id);
        }
        long total = account.coin + account.bonus_coin;
        return Beans.obj(
                "time_available", beans.secondsFor(total, pricePerHour),
                "coin_available", (double) total,
                "bonus_coin_available", (double) account.bonus_coin);
    }

    /** One spending record per student and class, growing while the class goes on. */
    private void addConsumption(String userId, String scheduleId, long cost, long now) {
        for (Store.Consumption each : store.consumptions) {
            if (each.user_id.equals(userId) && each.course_schedule_id.equals(scheduleId)) {
                each.amount += cost;
                return;
            }
        }
        Store.Consumption record = new Store.Consumption();
        record.user_id = userId;
        record.course_schedule_id = scheduleId;
        record.amount = cost;
        record.createdAt = now;
        store.consumptions.add(record);
    }

    /** Homework photo (multipart binary_file): kept and served back; answers its URL and size. */
    private Object homework(Call c) throws Failure {
        Store.Schedule s = schedule(c.req.field("courseScheduleID"));
        if (!s.course_id.equals(c.req.field("courseID"))) {
            throw new Failure(NO_SUCH_SCHEDULE, "课程不存在");
        }
        checkMayEnter(s, c.user);
        String target = c.req.text("targetUserID");
        if (!target.equals(c.user.user_id) && !store.isLinked(c.user.user_id, target)) {
            throw new Failure(NOT_ALLOWED, "无权操作");
        }
        Request.Part image = c.req.files.get("binary_file");
        if (image == null) {
            throw new Failure(FILE_MISSING, "缺少作业图片");
        }
        int[] size = Media.imageSize(image.data);
        if (size == null) {
            throw new Failure(BAD_IMAGE, "图片格式不支持");
        }
        boolean png = image.data[0] == (byte) 0x89;
        String path = "/files/homework/" + s.course_schedule_id + "/" + target + "_" + c.req.text("homeworkID")
                + "_" + c.req.text("pageNum") + "_" + store.uploads.size() + (png ? ".png" : ".jpg");
        store.files.put(path, new Store.ServedFile(image.data, png ? "image/png" : "image/jpeg"));
        store.uploads.add(new Store.Upload(c.user.user_id, "homework", path, image.data.length, c.now));
        return Beans.obj("file_url", store.url(path), "width", Integer.toString(size[0]), "height", Integer.toString(size[1]));
    }

    /** Class chat: "offset" messages are skipped, then at most "pageSize" follow. */
    private Object messages(Call c) throws Failure {
        Store.Schedule s = schedule(c.req.field("courseScheduleID"));
        checkMayEnter(s, c.user);
        int offset = number(c.req.field("offset"), 0);
        int pageSize = number(c.req.field("pageSize"), 300);
        List<Object> result = new ArrayList<Object>();
        for (int i = Math.max(0, offset); i < s.messages.size() && result.size() < pageSize; i++) {
            Store.Message m = s.messages.get(i);
            result.add(Beans.obj("body", m.body, "user_id", Long.parseLong(m.user_id), "microtime", m.sentAtMicros));
        }
        return result;
    }

    private Object publishMessage(Call c) throws Failure {
        Store.Schedule s = schedule(c.req.field("courseScheduleID"));
        checkMayEnter(s, c.user);
        String body = c.req.text("body");
        if (body.trim().isEmpty()) {
            throw new Failure(EMPTY_MESSAGE, "消息不能为空");
        }
        Store.Message m = new Store.Message();
        m.course_schedule_id = s.course_schedule_id;
        m.user_id = c.user.user_id;
        m.body = body;
        m.sentAtMicros = c.now * 1000L;
        s.messages.add(m);
        // the app reads the result as a non-null value (HttpEntity<Any>): an empty object, not null
        return Beans.obj();
    }

    private Object materialDetail(Call c) throws Failure {
        Store.Material m = store.materials.get(c.req.text("materialID"));
        if (m == null) {
            throw new Failure(NO_SUCH_MATERIAL, "资料不存在");
        }
        return beans.material(m);
    }

    /** CourseDetail (for the share card). */
    private Object courseInfo(Call c) throws Failure {
        Store.Schedule s = schedule(c.req.field("courseScheduleID"));
        Store.Course course = store.courses.get(s.course_id);
        Store.User lecturer = store.users.get(course.lecturer_id);
        int bystanders = 0;
        for (Store.Participant p : s.participants) {
            if (!"0".equals(p.role)) {
                bystanders++;
            }
        }
        boolean finished = Store.isFinished(store.status(s, c.now));
        List<Object> notes = new ArrayList<Object>();
        notes.add(Beans.obj("key", "上课时间", "value", beans.timeInfo(s)));
        notes.add(Beans.obj("key", "课时", "value", s.duration_minutes + "分钟"));
        return Beans.obj(
                "course_schedule", Beans.obj(
                        "course_id", s.course_id,
                        "course_schedule_id", s.course_schedule_id,
                        "course_content", s.title,
                        "time_info", beans.timeInfo(s),
                        "joined", s.participant(c.user.user_id) != null ? "1" : "0",
                        "tip", finished ? "课程已结束" : "",
                        "notes", notes),
                "lecture_teacher", beans.lectureTeacher(lecturer),
                "course", Beans.obj(
                        "course_id", course.course_id,
                        "course_name", course.course_name,
                        "grade_name", course.grade_name,
                        "subject_name", course.subject_name,
                        "preferential_info", course.preferential_info,
                        "notes", new ArrayList<Object>(),
                        "course_schedules", new ArrayList<Object>()),
                "statistics", Beans.obj(
                        "bystander_size", Integer.toString(bystanders),
                        "current_size", Integer.toString(s.present.size()),
                        "upvote_ratio", "100%"));
    }

    // ---- money ----

    private Object userAccount(Call c) {
        return beans.userAccount(c.user);
    }

    private Object chargeOptions(Call c) {
        List<Object> options = new ArrayList<Object>();
        for (Store.ChargeOption o : store.chargeOptions) {
            options.add(beans.chargeOption(o));
        }
        return Beans.obj("options", options);
    }

    /**
     * An unpaid order: a top-up of cashAmount (fen; bonus as the matching charge option gives), or
     * the classes courseScheduleIDs[i] at their price. purchasedFor names a linked student. The
     * order is credited only by StandInServer.markOrderPaid.
     */
    private Object createOrder(Call c, String channel) throws Failure {
        Store.User beneficiary = c.user;
        String purchasedFor = c.req.field("purchasedFor");
        if (purchasedFor != null && !purchasedFor.equals(c.user.user_id)) {
            if (!store.isLinked(c.user.user_id, purchasedFor)) {
                throw new Failure(BAD_BENEFICIARY, "充值对象不存在或未关联");
            }
            beneficiary = store.users.get(purchasedFor);
        }
        Store.Order order = new Store.Order();
        for (int i = 0; c.req.field("courseScheduleIDs[" + i + "]") != null; i++) {
            Store.Schedule s = schedule(c.req.field("courseScheduleIDs[" + i + "]"));
            Store.Participant p = s.participant(beneficiary.user_id);
            if (p == null) {
                throw new Failure(NOT_IN_SCHEDULE, "尚未加入该课程");
            }
            if (p.purchased) {
                throw new Failure(ALREADY_PURCHASED, "该课程已购买");
            }
            if (s.free == 1 || s.price <= 0) {
                throw new Failure(NOTHING_TO_BUY, "免费课程无需购买");
            }
            order.schedule_ids.add(s.course_schedule_id);
            order.amount += s.price;
        }
        if (order.schedule_ids.isEmpty()) {
            long cash;
            try {
                cash = Long.parseLong(c.req.text("cashAmount"));
            } catch (NumberFormatException e) {
                cash = 0;
            }
            if (cash <= 0) {
                throw new Failure(BAD_AMOUNT, "充值金额不正确");
            }
            order.amount = cash;
            for (Store.ChargeOption option : store.chargeOptions) {
                if (option.amount == cash) {
                    order.bonus = option.bonus;
                }
            }
        }
        order.tradeno = "T" + beans.format(c.now, "yyyyMMddHHmmss") + String.format("%04d", store.nextOrderNumber++);
        order.user_id = c.user.user_id;
        order.beneficiary_id = beneficiary.user_id;
        order.channel = channel;
        order.createdAt = c.now;
        store.orders.put(order.tradeno, order);
        if ("wechat".equals(channel)) {
            return Beans.obj("data", wechatOrder(order, c.now), "tradeno", order.tradeno);
        }
        return Beans.obj("data", alipayOrder(order, c.now), "tradeno", order.tradeno);
    }

    /** WechatCashOrder; prepayid is "wx" + the trade number. */
    private Map<String, Object> wechatOrder(Store.Order order, long now) {
        Map<String, Object> fields = new TreeMap<String, Object>();
        fields.put("appid", store.settings.wechat_app_id);
        fields.put("noncestr", Media.sha256(order.tradeno + now).substring(0, 32));
        fields.put("package", "Sign=WXPay");
        fields.put("partnerid", store.settings.wechat_partner_id);
        fields.put("prepayid", "wx" + order.tradeno);
        fields.put("timestamp", Long.toString(now / 1000));
        fields.put("sign", Media.sha256(joinFields(fields) + "&key=" + store.settings.agora_app_certificate).toUpperCase());
        return fields;
    }

    /** The order string handed to the Alipay SDK. */
    private String alipayOrder(Store.Order order, long now) {
        Map<String, Object> fields = new TreeMap<String, Object>();
        fields.put("app_id", store.settings.alipay_app_id);
        fields.put("biz_content", "{\"out_trade_no\":\"" + order.tradeno + "\",\"total_amount\":\"" + Beans.yuan(order.amount)
                + "\",\"subject\":\"" + (order.schedule_ids.isEmpty() ? "充值通讯费" : "购买课程") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
        fields.put("charset", "utf-8");
        fields.put("format", "json");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", beans.format(now, "yyyy-MM-dd HH:mm:ss"));
        fields.put("version", "1.0");
        // The sign is a keyless digest of the joined fields. With sign_type RSA2, Alipay expects
        // an RSA signature made with the merchant's private key, so Alipay would not accept this
        // order string.
        String sign = Media.sha256(joinFields(fields));
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue().toString(), "UTF-8")).append('&');
            }
            sb.append("sign=").append(URLEncoder.encode(sign, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String joinFields(Map<String, Object> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** Credits an unpaid order found by trade number or WeChat prepay id; false when there is none. */
    boolean markOrderPaid(String tradeNoOrPrepayId, long now) {
        Store.Order order = store.orders.get(tradeNoOrPrepayId);
        if (order == null && tradeNoOrPrepayId.startsWith("wx")) {
            order = store.orders.get(tradeNoOrPrepayId.substring(2));
        }
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        order.paidAt = now;
        if (order.schedule_ids.isEmpty()) {
            Store.Account account = store.account(order.beneficiary_id);
            account.coin += order.amount;
            account.bonus_coin += order.bonus;
        } else {
            for (String id : order.schedule_ids) {
                Store.Schedule s = store.schedules.get(id);
                Store.Participant p = s.participant(order.beneficiary_id);
                p.purchased = true;
                p.paid_price = s.price;
            }
        }
        return true;
    }

    /**
     * Transactions of the caller, newest first: "4" top-ups (paid orders credited to them), "5"
     * class purchases, "6" class spending; filtered by transactionTypes[i], paged by page/pageSize.
     */
    private Object cashHistories(Call c) throws Failure {
        List<String> types = new ArrayList<String>();
        for (int i = 0; c.req.field("transactionTypes[" + i + "]") != null; i++) {
            types.add(c.req.field("transactionTypes[" + i + "]"));
        }
        List<Object[]> rows = new ArrayList<Object[]>(); // {time, bean}
        String uid = c.user.user_id;
        for (Store.Order o : store.orders.values()) {
            if (!o.paid || !o.beneficiary_id.equals(uid)) {
                continue;
            }
            String channel = "wechat".equals(o.channel) ? "微信支付" : "支付宝";
            if (o.schedule_ids.isEmpty()) {
                String amount = "+" + Beans.yuan(o.amount) + (o.bonus > 0 ? "（赠" + Beans.yuan(o.bonus) + "）" : "");
                addRow(rows, types, o.paidAt, "充值（" + channel + "）", amount, "4");
            } else {
                addRow(rows, types, o.paidAt, "购买课程（" + channel + "）", "-" + Beans.yuan(o.amount), "5");
            }
        }
        for (Store.Consumption each : store.consumptions) {
            if (each.user_id.equals(uid)) {
                Store.Schedule s = store.schedules.get(each.course_schedule_id);
                addRow(rows, types, each.createdAt, "课程通讯费：" + s.title, "-" + Beans.yuan(each.amount), "6");
            }
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[0], (Long) a[0]);
            }
        });
        int page = number(c.req.field("page"), 1);
        int pageSize = number(c.req.field("pageSize"), 20);
        if (page < 1 || pageSize < 1) {
            throw new Failure(BAD_PARAMS, "参数错误");
        }
        List<Object> transactions = new ArrayList<Object>();
        for (int i = (page - 1) * pageSize; i < rows.size() && transactions.size() < pageSize; i++) {
            transactions.add(rows.get(i)[1]);
        }
        return Beans.obj("transactions", transactions, "user_account", beans.userAccount(c.user));
    }

    private void addRow(List<Object[]> rows, List<String> types, long at, String title, String amount, String type) {
        if (!types.isEmpty() && !types.contains(type)) {
            return;
        }
        rows.add(new Object[]{at, Beans.obj(
                "title", title,
                "created_at_msg", beans.format(at, "yyyy-MM-dd HH:mm"),
                "amount_msg", amount,
                "transaction_type", type)});
    }

    // ---- diagnostics ----

    /** Diagnostic log upload (multipart logFile); answers the name it was kept under. */
    private Object clientLog(Call c) throws Failure {
        Request.Part log = c.req.files.get("logFile");
        if (log == null) {
            throw new Failure(FILE_MISSING, "缺少日志文件");
        }
        String name = c.user.user_id + "_" + store.uploads.size() + "_" + log.fileName;
        store.uploads.add(new Store.Upload(c.user.user_id, "log", name, log.data.length, c.now));
        return name;
    }
}
