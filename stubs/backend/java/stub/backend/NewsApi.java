// Stand-in for the app's backend: News controller (job lists, job details, sign-up, collections, companies, search).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import stub.backend.StubServer.Call;
import stub.backend.StubServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stub.backend.StubServer.row;

class NewsApi implements StubServer.Api {

    private final StubServer server;

    NewsApi(StubServer server) {
        this.server = server;
    }

    public Reply call(String method, Call c) {
        Store s = server.store;
        if (method.equals("News")) {
            return news(s, c);
        } else if (method.equals("newsInfo")) {
            return newsInfo(s, c);
        } else if (method.equals("enroll")) {
            return enroll(s, c);
        } else if (method.equals("signUp")) {
            return signUp(s, c);
        } else if (method.equals("addCollect")) {
            return addCollect(s, c);
        } else if (method.equals("companyInfo")) {
            return companyInfo(s, c);
        } else if (method.equals("comment")) {
            return comment(s, c);
        } else if (method.equals("search")) {
            return search(s, c);
        }
        return null;
    }

    /** Jobs of the city, filtered by type, district and settlement ("" or "0" = any), with the filter lists. */
    private Reply news(Store s, Call c) {
        Store.City city = s.cityByName(c.p("area_name"));
        List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
        types.add(row("r_t_id", "", "type_name", "全部"));
        for (Store.JobType t : s.types) {
            types.add(row("r_t_id", t.r_t_id, "type_name", t.type_name));
        }
        List<Map<String, Object>> districts = new ArrayList<Map<String, Object>>();
        districts.add(row("area_id", "", "area_name", "全部"));
        for (Store.Area a : s.areas) {
            if (city != null && a.city_id.equals(city.city_id)) {
                districts.add(row("area_id", a.areas_id, "area_name", a.areas_name));
            }
        }
        String type = c.p("r_t_id"), area = c.p("area_id"), period = c.p("settlement_period");
        List<Store.Job> list = new ArrayList<Store.Job>();
        for (Store.Job j : s.jobsIn(city)) {
            if ((type.isEmpty() || j.r_t_id.equals(type)) && (area.isEmpty() || j.area_id.equals(area))
                    && (period.isEmpty() || period.equals("0") || j.settlement_period.equals(period))) {
                list.add(j);
            }
        }
        List<Map<String, Object>> rows = s.rows(Store.page(list, c.p("p")));
        Map<String, Object> data = row("Type", types, "district", districts, "rel_info", rows);
        if (rows.isEmpty()) {
            data.remove("rel_info");
            return Reply.error(c.p("p").equals("1") || c.p("p").isEmpty() ? "暂无兼职" : "没有更多了", data);
        }
        return Reply.ok("获取成功", data);
    }

    /** The job's details, with what the viewer (m_id) may do. */
    private Reply newsInfo(Store s, Call c) {
        Store.Job j = s.job(c.p("r_id"));
        if (j == null) {
            return Reply.error("该兼职不存在");
        }
        Store.Company co = s.company(j.company_id);
        Store.Member m = s.member(c.p("m_id"));
        boolean signed = m != null && activeSign(s, m.m_id, j.r_id) != null;
        List<Map<String, Object>> times = Store.times(j, null);
        return Reply.ok("获取成功", row("r_id", j.r_id, "type_name", s.typeName(j), "contact_person", co.contact_person,
                "settlement_period", j.settlement_period, "r_name", j.r_name, "r_money", j.r_money,
                "unit_name", j.money_type, "real_count", String.valueOf(s.realCount(j)),
                "count", String.valueOf(s.openCount(j)), "red_money", j.red_money,
                "job_time", times.isEmpty() ? null : times, "start_time", j.start_time, "end_time", j.end_time,
                "address", j.address, "memberInfo", m != null && Store.complete(m) ? "0" : "1",
                "meet_time", j.meet_time, "meet", j.meet, "work", j.work, "m_sex", m == null ? "" : m.m_sex,
                "sex", j.sex, "requirement", j.requirement, "company_id", co.company_id,
                "company_name", co.company_name, "company_star", s.star(co.company_id),
                "coll_r", m != null && s.collected(m.m_id, "1", j.r_id) ? "1" : "0",
                "coll_c", m != null && s.collected(m.m_id, "2", co.company_id) ? "1" : "0",
                "sign", signed ? "1" : "0", "company_account", co.company_account));
    }

    static Store.Sign activeSign(Store s, String m_id, String r_id) {
        for (Store.Sign g : s.activeSigns()) {
            if (g.m_id.equals(m_id) && g.r_id.equals(r_id)) {
                return g;
            }
        }
        return null;
    }

    /** Counts a click and returns the job's work days (the app refuses those not ahead). */
    private Reply enroll(Store s, Call c) {
        Store.Job j = s.job(c.p("r_id"));
        if (j == null) {
            return Reply.error("该兼职不存在");
        }
        j.clicks++;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < j.days.size(); i++) {
            out.add(row("time_id", Store.timeId(j, i), "time", Store.date(j.days.get(i)), "week", Store.week(j.days.get(i))));
        }
        return Reply.list(out, "该兼职没有可报名的日期");
    }

    private Reply signUp(Store s, Call c) {
        Store.Member m = s.member(c.p("m_id"));
        Store.Job j = s.job(c.p("r_id"));
        if (m == null) {
            return Reply.error("请先登录");
        }
        if (j == null) {
            return Reply.error("该兼职不存在");
        }
        if (!Store.complete(m)) {
            return Reply.error("请先完善个人资料");
        }
        if (!j.sex.equals("0") && !j.sex.equals(m.m_sex)) {
            return Reply.error("您的性别不符合招聘要求");
        }
        if (activeSign(s, m.m_id, j.r_id) != null) {
            return Reply.error("您已报名！");
        }
        List<String> chosen = new ArrayList<String>();
        try {
            JsonElement e = JsonParser.parseString(c.p("job_time"));
            JsonArray a = e.getAsJsonArray();
            for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) {
                String id = it.next().getAsJsonObject().get("job_time").getAsString();
                int i = Store.dayIndex(j, id);
                if (i < 0) {
                    return Reply.error("所选日期不属于该兼职");
                }
                if (j.days.get(i) <= 0) {
                    return Reply.error("不能选择过去时间哦~");
                }
                if (!chosen.contains(id)) {
                    chosen.add(id);
                }
            }
        } catch (RuntimeException e) {
            return Reply.error("请选择工作日期");
        }
        if (chosen.isEmpty()) {
            return Reply.error("请选择工作日期");
        }
        if (s.openCount(j) <= 0) {
            return Reply.error("报名人数已满");
        }
        Store.Sign g = new Store.Sign();
        g.sign_id = Store.nextId(s.signs, "sign_id");
        g.m_id = m.m_id;
        g.r_id = j.r_id;
        g.status = "1";
        g.job_time = chosen;
        s.signs.add(g);
        s.notice(m.m_id, "报名成功", "您已报名「" + j.r_name + "」，请耐心等待商家录取。", "3", g.sign_id);
        return Reply.ok("报名成功", row("sign_id", g.sign_id));
    }

    /** Toggles a collected job (type 1, r_id) or a followed company (type 2, company_id). */
    private Reply addCollect(Store s, Call c) {
        Store.Member m = s.member(c.p("m_id"));
        if (m == null) {
            return Reply.error("请先登录");
        }
        String type = c.p("type");
        String id = type.equals("1") ? c.p("r_id") : c.p("company_id");
        if (type.equals("1") ? s.job(id) == null : !type.equals("2") || s.company(id) == null) {
            return Reply.error(type.equals("1") ? "该兼职不存在" : "该公司不存在");
        }
        String what = type.equals("1") ? "收藏" : "关注";
        for (Iterator<Store.Collect> it = s.collects.iterator(); it.hasNext(); ) {
            Store.Collect k = it.next();
            if (k.m_id.equals(m.m_id) && k.type.equals(type) && k.id.equals(id)) {
                it.remove();
                return Reply.ok("取消" + what + "成功", "");
            }
        }
        Store.Collect k = new Store.Collect();
        k.m_id = m.m_id;
        k.type = type;
        k.id = id;
        s.collects.add(k);
        return Reply.ok(what + "成功", "");
    }

    private Reply companyInfo(Store s, Call c) {
        Store.Company co = s.company(c.p("company_id"));
        if (co == null) {
            return Reply.error("该公司不存在");
        }
        List<Store.Job> list = new ArrayList<Store.Job>();
        for (Store.Job j : s.jobs) {
            if (j.company_id.equals(co.company_id)) {
                list.add(j);
            }
        }
        List<Map<String, Object>> rows = s.rows(list);
        return Reply.ok("获取成功", row("company_id", co.company_id, "company_name", co.company_name,
                "company_star", s.star(co.company_id), "company_introduce", co.company_introduce,
                "company_account", co.company_account, "company_pic", Store.image(co.logo),
                "rel_list", rows.isEmpty() ? null : rows));
    }

    /** The company's reviews, newest first. */
    private Reply comment(Store s, Call c) {
        List<Store.Comment> list = new ArrayList<Store.Comment>(s.comments);
        Collections.sort(list, new Comparator<Store.Comment>() {
            public int compare(Store.Comment a, Store.Comment b) {
                return b.ctime.compareTo(a.ctime);
            }
        });
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Store.Comment k : list) {
            if (k.company_id.equals(c.p("company_id"))) {
                Store.Member m = s.member(k.m_id);
                out.add(row("m_head_pic", m == null ? Store.image("") : m.m_head_pic,
                        "m_account", m == null ? "" : m.m_account, "ctime", k.ctime, "content", k.content,
                        "score", k.score));
            }
        }
        return Reply.list(out, "暂无评价");
    }

    /** Jobs whose name, type, company or district holds the keywords. */
    private Reply search(Store s, Call c) {
        String k = c.p("keywords");
        if (k.isEmpty()) {
            return Reply.error("请输入关键字");
        }
        List<Store.Job> list = new ArrayList<Store.Job>();
        for (Store.Job j : s.jobs) {
            Store.City city = s.city(j.city_id);
            String text = j.r_name + " " + s.typeName(j) + " " + s.company(j.company_id).company_name + " "
                    + s.districtName(j) + " " + (city == null ? "" : city.city_name) + " " + j.address;
            if (text.contains(k)) {
                list.add(j);
            }
        }
        return Reply.list(s.rows(Store.sorted(list)), "没有找到相关兼职");
    }
}
