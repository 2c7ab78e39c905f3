// Stand-in for the app's backend: the in-memory store, seeded from seed.json, and the rows the replies share.
package stub.backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {

    static final String BASE = "http://api.parttime.example";
    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    // ---------------------------------------------------------------- entities (field names as in the API)

    static class Settings {
        String annual_fee, user_protocol, about_us;
    }

    static class Province {
        String province_id, province_name;
    }

    static class City {
        String city_id, province_id, city_name;
    }

    static class Area {
        String areas_id, city_id, areas_name;
    }

    static class School {
        String sc_id, province_id, sc_name;
    }

    static class JobType {
        String r_t_id, type_name;
    }

    static class Company {
        String company_id, company_name, company_account, company_introduce, contact_person, logo;
    }

    static class Job {
        String r_id, company_id, r_t_id, r_name, r_money, money_type, settlement_period, city_id, area_id,
                address, start_time, end_time, meet_time, meet, work, sex, requirement, red_money, hot;
        int positions, clicks;
        /** Work days as offsets from today (> 0, but 0 = today for one job that has begun). */
        List<Integer> days;
    }

    static class Advert {
        String ad_id, colour, ad_content;
    }

    static class Bank {
        String bank_id, name, colour;
    }

    static class Member {
        String m_id, m_account, m_password, m_pay_password = "", m_nickname = "", m_name = "", m_sex = "",
                m_height = "", m_birthday = "", m_school_id = "", province_id = "", city_id = "", district_id = "",
                m_introduce = "", m_head_pic = "", m_wallet = "0.00", m_score = "0", m_certify = "0",
                au_status = "0", auth_name = "", id_number = "", id_pic = "", code, inviter = "", fee_expire = "";
        List<JobType> m_purpose = new ArrayList<JobType>();
        /** Seed only: fee expiry as days from today. */
        Integer fee_days;
    }

    static class Sign {
        String sign_id, m_id, r_id, status;
        /** The chosen work days (time ids of the job). */
        List<String> job_time = new ArrayList<String>();
        /** When the invitation (status 2) was made. */
        long invited;
        int reminds;
    }

    static class Card {
        String b_a_id, m_id, bank_id, number, holder;
    }

    static class Collect {
        String m_id, type, id;
    }

    static class Comment {
        String company_id, m_id, score, content, ctime;
        int days_ago;
    }

    static class Notice {
        String message_id, m_id, status, title, content, ctime, type_info, info_id;
        int days_ago;
        boolean deleted;
    }

    /** A money movement: kind "in" (Income) or "out" (Expenditure). */
    static class Record {
        String m_id, kind, price, use_type = "", m_account, m_head_pic, ctime, b_a_id;
        int days_ago;
    }

    static class Salary {
        String m_id, time, type_name, price, company_name;
        int days_ago;
    }

    static class Packet {
        String m_id, price, num;
    }

    static class Feedback {
        String m_id, content, ctime;
    }

    static class SmsCode {
        String code;
        long time;
        boolean used;
    }

    static class Upload {
        final String name, type;
        final byte[] data;

        Upload(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    // ---------------------------------------------------------------- state

    Settings settings;
    List<Province> provinces;
    List<City> cities;
    List<Area> areas;
    List<School> schools;
    List<JobType> types;
    List<Company> companies;
    List<Job> jobs;
    List<Advert> adverts;
    List<Bank> banks;
    List<Member> members;
    List<Sign> signs;
    List<Card> cards;
    List<Collect> collects;
    List<Comment> comments;
    List<Notice> notices;
    List<Record> records;
    List<Salary> salaries;
    List<Packet> packets;
    transient List<Feedback> feedbacks = new ArrayList<Feedback>();
    transient Map<String, SmsCode> codes = new HashMap<String, SmsCode>();
    transient Map<String, Upload> uploads = new HashMap<String, Upload>();
    transient int uploadCount;

    static Store load() {
        Reader r = new InputStreamReader(Store.class.getResourceAsStream("/stub/backend/seed.json"), StandardCharsets.UTF_8);
        Store s = StubServer.GSON.fromJson(r, Store.class);
        long now = System.currentTimeMillis();
        for (Member m : s.members) {
            if (m.fee_days != null) {
                m.fee_expire = date(m.fee_days);
            }
            m.m_head_pic = image(m.m_head_pic);
            if (m.au_status.equals("2") || m.au_status.equals("1") || m.au_status.equals("4")) {
                m.id_pic = image("f2d7b6") + "," + image("d6e4f0") + "," + image("e8d5f2");
            }
        }
        for (Sign g : s.signs) {
            g.invited = now;
        }
        for (Comment c : s.comments) {
            c.ctime = time(-c.days_ago);
        }
        for (Notice n : s.notices) {
            n.ctime = time(-n.days_ago);
        }
        for (Record c : s.records) {
            c.ctime = time(-c.days_ago);
        }
        for (Salary c : s.salaries) {
            c.time = date(-c.days_ago);
        }
        return s;
    }

    // ---------------------------------------------------------------- dates, money, ids, images

    static String date(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static String time(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String week(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** A positive amount with at most two decimals, or null. */
    static BigDecimal money(String s) {
        try {
            BigDecimal b = new BigDecimal(s);
            if (b.signum() <= 0 || b.scale() > 2) {
                return null;
            }
            return b.setScale(2, RoundingMode.UNNECESSARY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String fmt(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The next free id of a list, by one of its id fields. */
    static String nextId(List<?> list, String field) {
        int max = 0;
        try {
            for (Object o : list) {
                Field f = o.getClass().getDeclaredField(field);
                max = Math.max(max, Integer.parseInt((String) f.get(o)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return String.valueOf(max + 1);
    }

    /** A seeded picture: a colour "rrggbb" (optionally "-WxH") becomes its generated PNG's URL; URLs stay. */
    static String image(String colour) {
        if (colour == null || colour.isEmpty()) {
            colour = "c8c8c8";
        }
        return colour.startsWith("http") ? colour : BASE + "/Uploads/gen/" + colour + ".png";
    }

    /** Keeps an uploaded file and returns its URL. */
    String keep(Upload up, String folder) {
        String type = up.type;
        if (type == null || !type.startsWith("image/")) {
            byte[] d = up.data;
            boolean png = d.length > 1 && (d[0] & 0xff) == 0x89 && d[1] == 'P';
            boolean gif = d.length > 1 && d[0] == 'G' && d[1] == 'I';
            type = png ? "image/png" : gif ? "image/gif" : "image/jpeg";
        }
        String ext = "." + type.substring(6).replace("jpeg", "jpg");
        if (!ext.matches("\\.[a-z0-9]{1,5}")) {
            ext = ".jpg";
        }
        String path = "/Uploads/" + folder + "/" + (++uploadCount) + "_" + System.currentTimeMillis() + ext;
        uploads.put(path, new Upload(up.name, type, up.data));
        return BASE + path;
    }

    // ---------------------------------------------------------------- look-ups

    Member member(String m_id) {
        for (Member m : members) {
            if (m.m_id.equals(m_id)) {
                return m;
            }
        }
        return null;
    }

    Member account(String m_account) {
        for (Member m : members) {
            if (m.m_account.equals(m_account)) {
                return m;
            }
        }
        return null;
    }

    Job job(String r_id) {
        for (Job j : jobs) {
            if (j.r_id.equals(r_id)) {
                return j;
            }
        }
        return null;
    }

    Company company(String id) {
        for (Company c : companies) {
            if (c.company_id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    JobType type(String r_t_id) {
        for (JobType t : types) {
            if (t.r_t_id.equals(r_t_id)) {
                return t;
            }
        }
        return null;
    }

    JobType typeByName(String name) {
        for (JobType t : types) {
            if (t.type_name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    City city(String city_id) {
        for (City c : cities) {
            if (c.city_id.equals(city_id)) {
                return c;
            }
        }
        return null;
    }

    /** A city by name as location or the city screen give it ("深圳市" or "深圳"). */
    City cityByName(String name) {
        String n = bare(name);
        for (City c : cities) {
            if (!n.isEmpty() && bare(c.city_name).equals(n)) {
                return c;
            }
        }
        return null;
    }

    static String bare(String cityName) {
        String n = cityName == null ? "" : cityName.trim();
        return n.endsWith("市") ? n.substring(0, n.length() - 1) : n;
    }

    Area area(String areas_id) {
        for (Area a : areas) {
            if (a.areas_id.equals(areas_id)) {
                return a;
            }
        }
        return null;
    }

    Province province(String id) {
        for (Province p : provinces) {
            if (p.province_id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    School school(String sc_id) {
        for (School s : schools) {
            if (s.sc_id.equals(sc_id)) {
                return s;
            }
        }
        return null;
    }

    Bank bank(String bank_id) {
        for (Bank b : banks) {
            if (b.bank_id.equals(bank_id)) {
                return b;
            }
        }
        return null;
    }

    Sign sign(String sign_id) {
        expireInvitations();
        for (Sign g : signs) {
            if (g.sign_id.equals(sign_id) && !g.status.equals("0")) {
                return g;
            }
        }
        return null;
    }

    /** Invitations (status 2) not confirmed within 12 hours are void. */
    void expireInvitations() {
        long limit = System.currentTimeMillis() - 12L * 3600 * 1000;
        for (Sign g : signs) {
            if (g.status.equals("2") && g.invited < limit) {
                g.status = "0";
            }
        }
    }

    /** Sign-ups that still count (not void). */
    List<Sign> activeSigns() {
        expireInvitations();
        List<Sign> out = new ArrayList<Sign>();
        for (Sign g : signs) {
            if (!g.status.equals("0")) {
                out.add(g);
            }
        }
        return out;
    }

    boolean collected(String m_id, String type, String id) {
        for (Collect c : collects) {
            if (c.m_id.equals(m_id) && c.type.equals(type) && c.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    void notice(String m_id, String title, String content, String type_info, String info_id) {
        Notice n = new Notice();
        n.message_id = nextId(notices, "message_id");
        n.m_id = m_id;
        n.status = "0";
        n.title = title;
        n.content = content;
        n.ctime = now();
        n.type_info = type_info;
        n.info_id = info_id;
        notices.add(n);
    }

    void record(Member m, String kind, BigDecimal price, String use_type, String account, String pic) {
        Record c = new Record();
        c.m_id = m.m_id;
        c.kind = kind;
        c.price = fmt(price);
        c.use_type = use_type;
        c.m_account = account;
        c.m_head_pic = pic;
        c.ctime = now();
        records.add(c);
    }

    // ---------------------------------------------------------------- computed figures

    int realCount(Job j) {
        int n = 0;
        for (Sign g : activeSigns()) {
            if (g.r_id.equals(j.r_id)) {
                n++;
            }
        }
        return n;
    }

    /** Places still open ("未报名人数"). */
    int openCount(Job j) {
        return Math.max(0, j.positions - realCount(j));
    }

    /** The company's rating: the rounded mean of its comments' scores (0 without comments). */
    String star(String company_id) {
        int sum = 0, n = 0;
        for (Comment c : comments) {
            if (c.company_id.equals(company_id)) {
                sum += Integer.parseInt(c.score);
                n++;
            }
        }
        return n == 0 ? "0" : String.valueOf(Math.round((float) sum / n));
    }

    static String timeId(Job j, int i) {
        return String.valueOf(Integer.parseInt(j.r_id) * 100 + i + 1);
    }

    /** Index of a time id among the job's days, or -1. */
    static int dayIndex(Job j, String time_id) {
        for (int i = 0; i < j.days.size(); i++) {
            if (timeId(j, i).equals(time_id)) {
                return i;
            }
        }
        return -1;
    }

    /** The job's work days as [ {time} ] (all of them, or the chosen time ids). */
    static List<Map<String, Object>> times(Job j, List<String> chosen) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < j.days.size(); i++) {
            if (chosen == null || chosen.contains(timeId(j, i))) {
                out.add(StubServer.row("time", date(j.days.get(i))));
            }
        }
        return out;
    }

    String districtName(Job j) {
        Area a = area(j.area_id);
        return a == null ? "" : a.areas_name;
    }

    String typeName(Job j) {
        JobType t = type(j.r_t_id);
        return t == null ? "其他" : t.type_name;
    }

    /** The job row the list screens share (item_home_list). */
    Map<String, Object> jobRow(Job j) {
        return StubServer.row("r_id", j.r_id, "type_name", typeName(j), "settlement_period", j.settlement_period,
                "real_count", String.valueOf(realCount(j)), "count", String.valueOf(openCount(j)),
                "r_name", j.r_name, "r_money", j.r_money, "money_type", j.money_type,
                "district", districtName(j), "job_time", times(j, null));
    }

    List<Job> jobsIn(City c) {
        List<Job> out = new ArrayList<Job>();
        for (Job j : jobs) {
            if (c != null && j.city_id.equals(c.city_id)) {
                out.add(j);
            }
        }
        return out;
    }

    /** Newest first (highest r_id). */
    static List<Job> sorted(List<Job> list) {
        List<Job> sorted = new ArrayList<Job>(list);
        Collections.sort(sorted, new Comparator<Job>() {
            public int compare(Job a, Job b) {
                return Integer.parseInt(b.r_id) - Integer.parseInt(a.r_id);
            }
        });
        return sorted;
    }

    /** Newest first, then one page of ten (p 1-based). */
    static List<Job> page(List<Job> list, String p) {
        List<Job> sorted = sorted(list);
        int n;
        try {
            n = Math.max(1, Integer.parseInt(p));
        } catch (NumberFormatException e) {
            n = 1;
        }
        int from = (n - 1) * 10;
        return from >= sorted.size() ? new ArrayList<Job>() : sorted.subList(from, Math.min(sorted.size(), from + 10));
    }

    List<Map<String, Object>> rows(List<Job> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Job j : list) {
            out.add(jobRow(j));
        }
        return out;
    }

    /** A profile is complete when name, birthday, school and a job objective are set (PersonalAty's test). */
    static boolean complete(Member m) {
        return !m.m_name.isEmpty() && !m.m_birthday.isEmpty() && !m.m_school_id.isEmpty() && !m.m_purpose.isEmpty();
    }

    String schoolName(Member m) {
        School s = school(m.m_school_id);
        return s == null ? "" : s.sc_name;
    }

    static String age(Member m) {
        if (m.m_birthday.length() < 10) {
            return "";
        }
        try {
            Date b = new SimpleDateFormat("yyyy-MM-dd").parse(m.m_birthday);
            Calendar born = Calendar.getInstance();
            born.setTime(b);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return String.valueOf(Math.max(age, 0));
        } catch (ParseException e) {
            return "";
        }
    }

    /** The purposes as the app reads them: "" when none, else [ {r_t_id, type_name} ]. */
    static Object purposes(Member m) {
        return m.m_purpose.isEmpty() ? "" : m.m_purpose;
    }
}
