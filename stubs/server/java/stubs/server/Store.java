// Stand-in for the tutoring backend (part of stubs/server): the server's state, held in memory and
// seeded from stubs/server/data.json. Times in the seed are relative to the start; they become
// real instants here.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    // ---- seed shapes (field names as in data.json) ----

    static final class Settings {
        String agency_id;
        String host;
        long token_valid_seconds;
        long code_valid_seconds;
        int enter_ahead_minutes;
        int default_price_per_hour;
        long first_new_user_id;
        String agora_app_id;
        String agora_app_certificate;
        String wechat_app_id;
        String wechat_partner_id;
        String alipay_app_id;
    }

    static final class User {
        String user_id;
        String mobile_phone;
        String password;
        String token;
        String user_nick_name;
        String user_true_name;
        String user_type;
        String user_gender;
        String grade_name;
        String school_name;
        String region_user_name;
        int registered_day_offset;
        transient long registeredAt;
        transient long tokenIssuedAt;
    }

    static final class LinkedAccount {
        String user_id;
        String linked_user_id;
        String link_type;
    }

    static final class Account {
        String user_id;
        long coin;
        long bonus_coin;
        String invitation_code;
    }

    static final class ChargeOption {
        String cost;
        long amount;
        long bonus;
    }

    static final class Order {
        String tradeno;
        String user_id;
        String beneficiary_id;
        String channel;
        long amount;
        long bonus;
        List<String> schedule_ids = new ArrayList<String>();
        boolean paid;
        int day_offset;
        String time;
        transient long createdAt;
        transient long paidAt;
    }

    static final class Consumption {
        String user_id;
        String course_schedule_id;
        long amount;
        int day_offset;
        String time;
        transient long createdAt;
    }

    static final class Course {
        String course_id;
        String course_name;
        String grade_name;
        String subject_name;
        String is_series;
        int category_type;
        String rating;
        String lecturer_id;
        String preferential_info;
    }

    static final class Material {
        String material_id;
        String material_name;
        String author_id;
        String material_type;
        String material_cat;
        String format_type;
        int pages;
        String colour;
        int day_offset;
        transient long createdAt;
    }

    static final class Participant {
        String user_id;
        String role;
        boolean purchased;
        long paid_price;
    }

    static final class Schedule {
        String course_schedule_id;
        String course_id;
        String title;
        int lesson;
        Integer day_offset;
        String start;
        Integer start_minutes_from_now;
        int duration_minutes;
        int allow_bystander;
        int free;
        long price;
        String price_per_hour;
        String pay_for_communication;
        boolean rtmp;
        boolean password_room;
        List<String> materials = new ArrayList<String>();
        String replay;
        List<Participant> participants = new ArrayList<Participant>();
        List<String> listed_for = new ArrayList<String>();
        transient long startAt;
        transient long endAt;
        transient Set<String> present;
        transient List<Message> messages;

        Participant participant(String userId) {
            for (Participant p : participants) {
                if (p.user_id.equals(userId)) {
                    return p;
                }
            }
            return null;
        }
    }

    static final class Message {
        String course_schedule_id;
        String user_id;
        String body;
        int minutes_ago;
        transient long sentAtMicros;
    }

    static final class Seed {
        Settings settings;
        List<User> users;
        List<LinkedAccount> linked_accounts;
        List<Account> accounts;
        List<ChargeOption> charge_options;
        List<Order> orders;
        List<Consumption> consumptions;
        List<Course> courses;
        List<Material> materials;
        List<Schedule> schedules;
        List<Message> messages;
        JsonObject remote_config;
    }

    // ---- runtime-only records ----

    static final class SentCode {
        final String code;
        final String template;
        final long sentAt;
        boolean used;

        SentCode(String code, String template, long sentAt) {
            this.code = code;
            this.template = template;
            this.sentAt = sentAt;
        }
    }

    static final class Upload {
        final String userId;
        final String kind;
        final String fileName;
        final int size;
        final long at;

        Upload(String userId, String kind, String fileName, int size, long at) {
            this.userId = userId;
            this.kind = kind;
            this.fileName = fileName;
            this.size = size;
            this.at = at;
        }
    }

    static final class ServedFile {
        final byte[] data;
        final String contentType;
        final String md5;

        ServedFile(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
            this.md5 = Media.md5(data);
        }
    }

    // ---- state ----

    final ZoneId zone = ZoneId.systemDefault();
    final Settings settings;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final List<LinkedAccount> linkedAccounts;
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final List<ChargeOption> chargeOptions;
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<Consumption> consumptions;
    final Map<String, Course> courses = new LinkedHashMap<String, Course>();
    final Map<String, Material> materials = new LinkedHashMap<String, Material>();
    final Map<String, Schedule> schedules = new LinkedHashMap<String, Schedule>();
    final JsonObject remoteConfig;
    final Map<String, SentCode> sentCodes = new HashMap<String, SentCode>();
    /** Billing record key (schedule_student_device_timestamp) -> seconds already charged. */
    final Map<String, Long> billedSeconds = new HashMap<String, Long>();
    final List<Upload> uploads = new ArrayList<Upload>();
    /** Path (as in the URL) -> file. */
    final Map<String, ServedFile> files = new HashMap<String, ServedFile>();
    long nextUserId;
    long nextOrderNumber = 1;

    static Store load(File dataFile) throws IOException {
        InputStream in = new FileInputStream(dataFile);
        try {
            String json = new String(Request.readAll(in), StandardCharsets.UTF_8);
            return new Store(new Gson().fromJson(json, Seed.class), System.currentTimeMillis());
        } finally {
            in.close();
        }
    }

    private Store(Seed seed, long now) {
        settings = seed.settings;
        nextUserId = settings.first_new_user_id;
        for (User u : seed.users) {
            u.registeredAt = dayTime(now, u.registered_day_offset, "09:00");
            users.put(u.user_id, u);
        }
        linkedAccounts = seed.linked_accounts;
        for (Account a : seed.accounts) {
            accounts.put(a.user_id, a);
        }
        chargeOptions = seed.charge_options;
        for (Order o : seed.orders) {
            o.createdAt = dayTime(now, o.day_offset, o.time);
            o.paidAt = o.paid ? o.createdAt : 0;
            orders.put(o.tradeno, o);
        }
        consumptions = seed.consumptions;
        for (Consumption c : consumptions) {
            c.createdAt = dayTime(now, c.day_offset, c.time);
        }
        for (Course c : seed.courses) {
            courses.put(c.course_id, c);
        }
        for (Material m : seed.materials) {
            m.createdAt = dayTime(now, m.day_offset, "08:00");
            materials.put(m.material_id, m);
        }
        for (Schedule s : seed.schedules) {
            placeInTime(s, now);
            s.present = new HashSet<String>();
            s.messages = new ArrayList<Message>();
            schedules.put(s.course_schedule_id, s);
        }
        for (Message m : seed.messages) {
            m.sentAtMicros = (now - m.minutes_ago * 60000L) * 1000L;
            schedules.get(m.course_schedule_id).messages.add(m);
        }
        remoteConfig = seed.remote_config;
        makeFiles();
    }

    /**
     * A schedule given as minutes from now stays on today's date: its start is moved into
     * [start of today, end of today - duration], so today's list always holds it.
     */
    private void placeInTime(Schedule s, long now) {
        long duration = s.duration_minutes * 60000L;
        if (s.start_minutes_from_now != null) {
            LocalDate today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
            long dayStart = today.atStartOfDay(zone).toInstant().toEpochMilli();
            long dayEnd = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
            long start = now + s.start_minutes_from_now * 60000L;
            s.startAt = Math.max(dayStart, Math.min(start, dayEnd - duration));
        } else {
            s.startAt = dayTime(now, s.day_offset, s.start);
        }
        s.endAt = s.startAt + duration;
    }

    long dayTime(long now, int dayOffset, String hhmm) {
        LocalDate day = Instant.ofEpochMilli(now).atZone(zone).toLocalDate().plusDays(dayOffset);
        return day.atTime(LocalTime.parse(hhmm)).atZone(zone).toInstant().toEpochMilli();
    }

    private void makeFiles() {
        for (Material m : materials.values()) {
            int colour = Integer.parseInt(m.colour.substring(1), 16);
            for (int page = 1; page <= m.pages; page++) {
                files.put(pagePath(m, page), new ServedFile(Media.coursewarePage(colour, page), "image/png"));
            }
        }
        for (User u : users.values()) {
            addAvatar(u);
        }
        for (Schedule s : schedules.values()) {
            if (s.replay != null) {
                files.put(s.replay, new ServedFile(Media.replayVideo(s.duration_minutes * 60), "video/mp4"));
            }
        }
        JsonObject upgrade = remoteConfig.getAsJsonObject("upgradeInfo");
        JsonObject content = upgrade.getAsJsonObject("upgradeContent");
        ServedFile apk = new ServedFile(Media.upgradeApk(upgrade.get("currentVersion").getAsString()),
                "application/vnd.android.package-archive");
        files.put(localPath(content.get("apkUrl").getAsString()), apk);
        JsonObject urls = remoteConfig.getAsJsonObject("staticUrlConfig");
        files.put(localPath(urls.get("privacyUrl").getAsString()),
                new ServedFile(Media.webPage("隐私政策", "本页为隐私政策。"), "text/html; charset=utf-8"));
        files.put(localPath(urls.get("licenseUrl").getAsString()),
                new ServedFile(Media.webPage("用户协议", "本页为用户协议。"), "text/html; charset=utf-8"));
        files.put("/commonweb/passwordClassroom/", new ServedFile(Media.webPage("口令教室",
                "输入老师给的口令即可进入教室。<a href=\"hqscheme://app/profile/password_class_room\">输入口令</a>"),
                "text/html; charset=utf-8"));
        files.put(localPath(urls.get("feedbackUrl").getAsString()),
                new ServedFile(Media.webPage("意见反馈", "请留下您的意见。"), "text/html; charset=utf-8"));
        files.put(localPath(content.get("downloadPageUrl").getAsString()),
                new ServedFile(Media.webPage("下载新版本", "新版本安装包已可下载。"), "text/html; charset=utf-8"));
        files.put(localPath(remoteConfig.getAsJsonObject("present").get("url").getAsString()),
                new ServedFile(Media.webPage("充值有礼", "充值即送金币。"), "text/html; charset=utf-8"));
        JsonObject tips = remoteConfig.getAsJsonObject("home_tips");
        files.put(localPath(tips.get("image_url").getAsString()), new ServedFile(Media.banner(0x248CFF), "image/png"));
        files.put(localPath(tips.get("image_url_v1").getAsString()), new ServedFile(Media.banner(0xFF9422), "image/png"));
    }

    void addAvatar(User u) {
        files.put(avatarPath(u), new ServedFile(Media.avatar(u.user_id), "image/png"));
    }

    // ---- paths and URLs ----

    String url(String path) {
        return "https://" + settings.host + path;
    }

    /** "https://host/files/x" -> "/files/x". */
    String localPath(String url) {
        String prefix = "https://" + settings.host;
        return url.startsWith(prefix) ? url.substring(prefix.length()) : url;
    }

    static String pagePath(Material m, int page) {
        return "/files/courseware/" + m.material_id + "/" + page + ".png";
    }

    static String avatarPath(User u) {
        return "/files/avatar/" + u.user_id + ".png";
    }

    // ---- look-ups ----

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.mobile_phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    Account account(String userId) {
        Account a = accounts.get(userId);
        if (a == null) {
            a = new Account();
            a.user_id = userId;
            a.invitation_code = "U" + userId;
            accounts.put(userId, a);
        }
        return a;
    }

    boolean isLinked(String userId, String otherId) {
        for (LinkedAccount link : linkedAccounts) {
            if (link.user_id.equals(userId) && link.linked_user_id.equals(otherId)) {
                return true;
            }
        }
        return false;
    }

    int scheduleCount(String courseId) {
        int n = 0;
        for (Schedule s : schedules.values()) {
            if (s.course_id.equals(courseId)) {
                n++;
            }
        }
        return n;
    }

    // ---- schedule status from the clock ----

    static final String STATUS_NOT_STARTED = "1";
    static final String STATUS_OPEN = "2";
    static final String STATUS_IN_CLASS = "3";
    static final String STATUS_FINISHED = "4";

    /** 1 before the doors open, 2 from enter_ahead_minutes before the start, 3 during class, 4 after. */
    String status(Schedule s, long now) {
        if (now >= s.endAt) {
            return STATUS_FINISHED;
        }
        if (now >= s.startAt) {
            return STATUS_IN_CLASS;
        }
        if (now >= s.startAt - settings.enter_ahead_minutes * 60000L) {
            return STATUS_OPEN;
        }
        return STATUS_NOT_STARTED;
    }

    static boolean isFinished(String status) {
        return STATUS_FINISHED.equals(status);
    }
}
