// Stand-in for the tutoring backend (part of stubs/server): the JSON shapes of the app's response
// beans (com.dalvator.agencystudent.bean.*, read by Gson), built from the server's state. Every
// field the Kotlin side declares non-null is always written.
package stubs.server;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Beans {

    private final Store store;

    Beans(Store store) {
        this.store = store;
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    String format(long millis, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(millis).atZone(store.zone));
    }

    /** "05月03日 10:00-11:00" */
    String timeInfo(Store.Schedule s) {
        return format(s.startAt, "MM月dd日 HH:mm") + "-" + format(s.endAt, "HH:mm");
    }

    static String maskedPhone(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : "****";
    }

    // ---- users ----

    /** UserInfoEntity; the phone is shown in full only to its owner. */
    Map<String, Object> userInfo(Store.User u, boolean own) {
        Store.Account account = store.accounts.get(u.user_id);
        return obj(
                "user_id", u.user_id,
                "user_true_name", u.user_true_name,
                "user_nick_name", u.user_nick_name,
                "mobile_phone", own ? u.mobile_phone : maskedPhone(u.mobile_phone),
                "image_file_addr", store.url(Store.avatarPath(u)),
                "school_id", "",
                "address_str", "",
                "zone_id", "",
                "county_district_id", "",
                "city_id", "",
                "province_id", "",
                "user_gender", u.user_gender,
                "user_type", u.user_type,
                "birthday", "",
                "curr_school_year", "",
                "registration_time", format(u.registeredAt, "yyyy-MM-dd HH:mm:ss"),
                "description", "",
                "is_give", "0",
                "sc_coins", account == null ? "0" : Long.toString(account.coin + account.bonus_coin),
                "school_name", u.school_name,
                "grade_name", u.grade_name);
    }

    /** AccountEntity: the user and the token with its remaining validity in seconds. */
    Map<String, Object> accountEntity(Store.User u, long now) {
        long remaining = store.settings.token_valid_seconds - (now - u.tokenIssuedAt) / 1000;
        return obj(
                "accountDetails", userInfo(u, true),
                "tokenStatus", obj("token", u.token, "valid_duration", Long.toString(remaining)));
    }

    /** LectureEntity (the teacher inside a class detail). */
    Map<String, Object> lecture(Store.User u) {
        Map<String, Object> map = userInfo(u, false);
        map.put("image_file_url", store.url(Store.avatarPath(u)));
        map.put("region_user_name", u.region_user_name);
        int courses = 0;
        for (Store.Course c : store.courses.values()) {
            if (c.lecturer_id.equals(u.user_id)) {
                courses++;
            }
        }
        map.put("courses_number", Integer.toString(courses));
        return map;
    }

    /** LectureTeacher (the teacher inside a schedule row or course info). */
    Map<String, Object> lectureTeacher(Store.User u) {
        return obj(
                "user_id", u.user_id,
                "user_nick_name", u.user_nick_name,
                "image_file_url", store.url(Store.avatarPath(u)),
                "image_file_addr", store.url(Store.avatarPath(u)),
                "region_user_name", u.region_user_name);
    }

    // ---- money ----

    long secondsFor(long coins, long pricePerHour) {
        return pricePerHour <= 0 ? 0 : coins * 3600 / pricePerHour;
    }

    /** UserAccount; coins are fen, coin_available includes the bonus coins. */
    Map<String, Object> userAccount(Store.User u) {
        Store.Account a = store.account(u.user_id);
        long total = a.coin + a.bonus_coin;
        long seconds = secondsFor(total, store.settings.default_price_per_hour);
        int unpaid = 0;
        long locked = 0;
        for (Store.Order o : store.orders.values()) {
            if (o.user_id.equals(u.user_id) && !o.paid) {
                unpaid++;
                locked += o.amount;
            }
        }
        return obj(
                "user_id", u.user_id,
                "wait_to_pay", unpaid,
                "coin_available", Long.toString(total),
                "bonus_coin_available", Long.toString(a.bonus_coin),
                "coin_available_info", "可用金币 " + yuan(total),
                "time_available", seconds,
                "time_available_info", "约可上课 " + (seconds / 60) + " 分钟",
                "cashable_balance", yuan(a.coin),
                "invitation_code", a.invitation_code,
                "income", "0.00",
                "withdraw", "0.00",
                "t_balance", "0.00",
                "t_cashable_balance", "0.00",
                "t_withdraw", "0.00",
                "balance", total,
                "balance_info", "余额 " + yuan(total) + " 元",
                "mobile_phone", u.mobile_phone,
                "locked_amount", locked,
                "info", "");
    }

    /** AssociationUserBean */
    Map<String, Object> linkedUser(Store.User u) {
        Store.Account a = store.account(u.user_id);
        long total = a.coin + a.bonus_coin;
        return obj(
                "user_id", u.user_id,
                "user_nick_name", u.user_nick_name,
                "image_file_addr", store.url(Store.avatarPath(u)),
                "mobile_phone", maskedPhone(u.mobile_phone),
                "user_type", Integer.parseInt(u.user_type),
                "time_available", secondsFor(total, store.settings.default_price_per_hour),
                "coin_available", Long.toString(total),
                "bonus_coin_available", Long.toString(a.bonus_coin));
    }

    /** CashChargeOptionData; time lengths in minutes at the default price per hour. */
    Map<String, Object> chargeOption(Store.ChargeOption o) {
        long price = store.settings.default_price_per_hour;
        return obj(
                "cost", o.cost,
                "time_length", Long.toString(secondsFor(o.amount + o.bonus, price) / 60),
                "pre_time_length", Long.toString(secondsFor(o.amount, price) / 60),
                "amount", Long.toString(o.amount));
    }

    // ---- schedules ----

    /** ScheduleItemEntity as one user sees it. */
    Map<String, Object> scheduleItem(Store.Schedule s, Store.User viewer, long now) {
        Store.Course course = store.courses.get(s.course_id);
        Store.User lecturer = store.users.get(course.lecturer_id);
        Store.Participant p = s.participant(viewer.user_id);
        String status = store.status(s, now);
        int students = 0;
        int bystanders = 0;
        for (Store.Participant each : s.participants) {
            if ("0".equals(each.role)) {
                students++;
            } else {
                bystanders++;
            }
        }
        List<Object> tags = new ArrayList<Object>();
        if (s.rtmp) {
            tags.add(obj("text", "直播课", "colour", "#ff5824"));
        }
        Map<String, Object> item = obj(
                "course_id", s.course_id,
                "bystander", p == null ? null : p.role,
                "course_schedule_id", s.course_schedule_id,
                "course_content", s.title,
                "state_info", timeInfo(s),
                "subject", course.subject_name,
                "course_time", s.startAt / 1000,
                "subject_info", course.grade_name + "·" + course.subject_name,
                "teacher_info", "授课老师：" + lecturer.user_nick_name,
                "course_schedule_status", status,
                "teacher_profile", store.url(Store.avatarPath(lecturer)),
                "count", store.scheduleCount(s.course_id),
                "record_video_url", Store.isFinished(status) && s.replay != null ? store.url(s.replay) : null,
                "learn_situation_url", null,
                "student_material_record_modified", 0,
                "number_of_student_materials", 0,
                "live_valid", Store.STATUS_OPEN.equals(status) || Store.STATUS_IN_CLASS.equals(status) ? 1 : 0,
                "homework_id", 0,
                "is_in", p == null ? 0 : 1,
                "homework_displayed", 0,
                "question_able", 0,
                "conflict_value", "",
                "backgroundColor", 0,
                "in_participants", s.present.contains(viewer.user_id),
                "allow_bystander", s.allow_bystander,
                "free", s.free,
                "price", s.price,
                "price_setted", 1,
                "amount_payed", p == null ? 0 : p.paid_price,
                "purchased", p != null && p.purchased ? 1 : 0,
                "needShowTimeConflict", false,
                "children_purchased", 0,
                "children_free", 0,
                "course_schedule_info_list", listOf(course.grade_name, course.subject_name),
                "course_schedule_progress", Integer.toString(s.lesson),
                "course_screenshot_count", 0,
                "lecture_teacher", lectureTeacher(lecturer),
                "record_video", Store.isFinished(status) && s.replay != null ? replayFile(s) : null,
                "course_duration", s.duration_minutes,
                "bystander_size", Integer.toString(bystanders),
                "current_size", Integer.toString(students),
                "course", obj("course_id", course.course_id, "is_series", course.is_series,
                        "number_of_course_schedules", Integer.toString(store.scheduleCount(s.course_id))),
                "evaluated", "0",
                "is_lecturer", lecturer.user_id.equals(viewer.user_id) ? 1 : 0,
                "pay_for_communication", s.pay_for_communication,
                "tag_list", tags);
        return item;
    }

    /** FileBaseBean of a replay video. */
    private Map<String, Object> replayFile(Store.Schedule s) {
        Store.ServedFile file = store.files.get(s.replay);
        return obj(
                "file_id", "replay-" + s.course_schedule_id,
                "file_name", s.course_schedule_id + ".mp4",
                "file_url", store.url(s.replay),
                "file_md5", file.md5,
                "file_size", Integer.toString(file.data.length),
                "file_type", "21",
                "attribute", obj("width", "1280", "height", "720", "duration", Integer.toString(s.duration_minutes * 60)));
    }

    /** CourseRTMPBean: "2" playable, "4" finished, "1" not yet open. */
    Map<String, Object> liveStream(Store.Schedule s, long now) {
        String status = store.status(s, now);
        String streamStatus = Store.isFinished(status) ? "4"
                : Store.STATUS_NOT_STARTED.equals(status) ? "1" : "2";
        return obj(
                "course_schedule_status", streamStatus,
                "seconds_to_start", Long.toString(Math.max(0, (s.startAt - now) / 1000)),
                "stream", streamUrl(s),
                "width", "1280",
                "height", "720",
                "online", Store.STATUS_IN_CLASS.equals(status) ? "1" : "0",
                "duration", Integer.toString(s.duration_minutes * 60));
    }

    String streamUrl(Store.Schedule s) {
        return "rtmp://" + store.settings.host + "/live/" + s.course_schedule_id;
    }

    // ---- class detail ----

    /** MaterialsEntity with its page images (file_type 2 = PNG). */
    Map<String, Object> material(Store.Material m) {
        List<Object> items = new ArrayList<Object>();
        for (int page = 1; page <= m.pages; page++) {
            String path = Store.pagePath(m, page);
            Store.ServedFile file = store.files.get(path);
            items.add(obj(
                    "file_id", m.material_id + "-" + page,
                    "file_url", store.url(path),
                    "file_md5", file.md5,
                    "file_size", Integer.toString(file.data.length),
                    "file_type", "2",
                    "attribute", obj("width", Integer.toString(Media.PAGE_WIDTH),
                            "height", Integer.toString(Media.PAGE_HEIGHT), "attach_height", "0")));
        }
        return obj(
                "material_id", m.material_id,
                "material_name", m.material_name,
                "author_user_id", m.author_id,
                "material_format_type", m.format_type,
                "creation_time", format(m.createdAt, "yyyy-MM-dd HH:mm:ss"),
                "file_items", items,
                "file_zip", null,
                "author_details", userInfo(store.users.get(m.author_id), false),
                "material_cat", m.material_cat,
                "material_type", m.material_type,
                "material_file_process_state", 4);
    }

    /** LiveCourseRequestEntity: the class as the live-class screens read it. */
    Map<String, Object> liveCourse(Store.Schedule s, Store.User viewer, boolean withMaterials, long now) {
        Store.Course course = store.courses.get(s.course_id);
        Store.User lecturer = store.users.get(course.lecturer_id);
        List<Object> participants = new ArrayList<Object>();
        int bystanders = 0;
        for (Store.Participant p : s.participants) {
            if (!"0".equals(p.role)) {
                bystanders++;
            }
            participants.add(obj(
                    "course_id", s.course_id,
                    "course_schedule_id", s.course_schedule_id,
                    "participant_user_id", p.user_id,
                    "paid_price", Long.toString(p.paid_price),
                    "bystander", p.role,
                    "user_brief_info", userInfo(store.users.get(p.user_id), p.user_id.equals(viewer.user_id))));
        }
        List<Object> materials = null;
        if (withMaterials) {
            materials = new ArrayList<Object>();
            for (String id : s.materials) {
                materials.add(material(store.materials.get(id)));
            }
        }
        Store.Account account = store.account(viewer.user_id);
        long pricePerHour = Long.parseLong(s.price_per_hour);
        String channel = s.course_schedule_id;
        return obj(
                "course_id", s.course_id,
                "course_schedule_id", s.course_schedule_id,
                "course_time", Long.toString(s.startAt / 1000),
                "course_category_type", course.category_type,
                "course_content", s.title,
                "substitute_teacher_id", "",
                "unit_price", Long.toString(s.price),
                "rating", course.rating,
                "price_per_hour", s.price_per_hour,
                "high_price", 0,
                "participants", participants,
                "course_materials", materials,
                "live_mode", 1,
                "agora_app_id", store.settings.agora_app_id,
                "dynamic_key", agoraToken("rtc", channel, viewer.user_id),
                "signaling_token", agoraToken("sig", channel, viewer.user_id),
                "rtm_token", agoraToken("rtm", channel, viewer.user_id),
                "bystander_size", bystanders,
                "bystander_entered", s.present.contains(viewer.user_id) ? 1 : 0,
                "current_size", s.present.size(),
                "pay_for_communication", s.pay_for_communication,
                "teaching_method", s.rtmp ? "5" : "1",
                "time_available", secondsFor(account.coin + account.bonus_coin, pricePerHour),
                "coin_available", Long.toString(account.coin + account.bonus_coin),
                "bonus_coin_available", Long.toString(account.bonus_coin),
                "teacher_time_available", 0,
                "course", obj("course_id", course.course_id, "course_name", course.course_name,
                        "grade_name", course.grade_name, "subject_name", course.subject_name),
                "popup_id", null,
                "popup_msg", null,
                "type", s.rtmp ? "1" : "0",
                "stream", s.rtmp ? liveStream(s, now) : null,
                "price_type", s.rtmp ? 3 : 0,
                "rtm", "0",
                "lecture_teacher", lecture(lecturer));
    }

    /** A token for one user in one channel, signed with the app certificate. */
    String agoraToken(String kind, String channel, String userId) {
        String signature = Media.sha256(store.settings.agora_app_certificate + "|" + kind + "|"
                + store.settings.agora_app_id + "|" + channel + "|" + userId);
        // Agora's services accept only tokens made by its own token builder from the app
        // certificate. This string is a kind prefix, the app ID and a cut-down hash in a different
        // layout, so a real Agora channel would reject it.
        return kind + "-" + store.settings.agora_app_id + "-" + signature.substring(0, 32);
    }

    static List<Object> listOf(Object... values) {
        List<Object> list = new ArrayList<Object>();
        for (Object v : values) {
            list.add(v);
        }
        return list;
    }
}
