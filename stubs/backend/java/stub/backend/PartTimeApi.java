// Stand-in for the app's backend: PartTime controller (the member's sign-ups and their life cycle, reviews).
package stub.backend;

import stub.backend.StubServer.Call;
import stub.backend.StubServer.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stub.backend.StubServer.row;

class PartTimeApi implements StubServer.Api {

    /** jobList type → the statuses it lists: 0 all, 1 待录取, 2 待上岗, 3 待结算, 4 待评价. */
    static final String[][] TABS = {{"1", "2", "3", "7", "8"}, {"1", "2"}, {"3"}, {"7"}, {"8"}};

    private final StubServer server;

    PartTimeApi(StubServer server) {
        this.server = server;
    }

    public Reply call(String method, Call c) {
        Store s = server.store;
        if (method.equals("jobList")) {
            return jobList(s, c);
        } else if (method.equals("jobInfo")) {
            return jobInfo(s, c);
        } else if (method.equals("memberList")) {
            return memberList(s, c);
        } else if (method.equals("memberInfo")) {
            return memberInfo(s, c);
        } else if (method.equals("addComment")) {
            return addComment(s, c);
        } else if (method.equals("cancel")) {
            return cancel(s, c);
        } else if (method.equals("makeSure")) {
            Store.Sign g = s.sign(c.p("sign_id"));
            if (g == null || !g.status.equals("2")) {
                return Reply.error("当前状态不能确认邀约");
            }
            g.status = "3";
            s.notice(g.m_id, "邀约已确认", "您已确认「" + s.job(g.r_id).r_name + "」的邀约，请准时到岗。", "3", g.sign_id);
            return Reply.ok("已确认邀约", "");
        } else if (method.equals("remind")) {
            Store.Sign g = s.sign(c.p("sign_id"));
            if (g == null || !(g.status.equals("1") || g.status.equals("2"))) {
                return Reply.error("当前状态无需提醒");
            }
            g.reminds++;
            return Reply.ok("已提醒商家", "");
        }
        return null;
    }

    private Reply jobList(Store s, Call c) {
        int tab;
        try {
            tab = Integer.parseInt(c.p("type"));
        } catch (NumberFormatException e) {
            tab = 0;
        }
        if (tab < 0 || tab >= TABS.length) {
            return Reply.error("参数错误");
        }
        List<String> statuses = Arrays.asList(TABS[tab]);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        List<Store.Sign> active = s.activeSigns();
        for (int i = active.size() - 1; i >= 0; i--) {
            Store.Sign g = active.get(i);
            if (g.m_id.equals(c.p("m_id")) && statuses.contains(g.status)) {
                Store.Job j = s.job(g.r_id);
                Store.Company co = s.company(j.company_id);
                out.add(row("sign_id", g.sign_id, "r_id", j.r_id, "type_name", s.typeName(j),
                        "settlement_period", j.settlement_period, "r_name", j.r_name,
                        "real_count", String.valueOf(s.realCount(j)), "count", String.valueOf(s.openCount(j)),
                        "job_time", Store.times(j, g.job_time), "status", g.status,
                        "company_name", co.company_name, "company_account", co.company_account));
            }
        }
        // An empty tab is a success with no rows: the tabs keep their rows when a reload fails,
        // so after the last row leaves (cancelled, confirmed, reviewed) the reload must empty them.
        return Reply.ok("获取成功", out);
    }

    private Reply jobInfo(Store s, Call c) {
        Store.Sign g = s.sign(c.p("sign_id"));
        if (g == null) {
            return Reply.error("该报名已取消");
        }
        if (g.status.equals("9")) {
            return Reply.error("该兼职已评价");
        }
        Store.Job j = s.job(g.r_id);
        Store.Company co = s.company(j.company_id);
        List<Map<String, Object>> pic = new ArrayList<Map<String, Object>>();
        for (Store.Sign o : s.activeSigns()) {
            if (o.r_id.equals(j.r_id) && !o.m_id.equals(g.m_id) && o.status.matches("[3789]")) {
                Store.Member m = s.member(o.m_id);
                pic.add(row("m_head_pic", m.m_head_pic, "m_head_id", m.m_id));
            }
        }
        Reply r = Reply.ok("获取成功", row("sign_id", g.sign_id, "status", g.status, "r_id", j.r_id,
                "company_name", co.company_name, "company_account", co.company_account, "name", j.r_name,
                "company_id", co.company_id, "job_time", Store.times(j, g.job_time), "address", j.address,
                "pic", pic));
        r.extra = row("status", g.status);
        return r;
    }

    /** The members signed up for a job. */
    private Reply memberList(Store s, Call c) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Store.Sign g : s.activeSigns()) {
            Store.Member m = s.member(g.m_id);
            if (g.r_id.equals(c.p("r_id")) && m != null) {
                out.add(row("m_id", m.m_id, "m_head_pic", m.m_head_pic, "m_sex", m.m_sex,
                        "m_name", m.m_name.isEmpty() ? m.m_nickname : m.m_name, "school", s.schoolName(m)));
            }
        }
        return Reply.list(out, "暂无报名会员");
    }

    /** Another member's public profile. */
    private Reply memberInfo(Store s, Call c) {
        Store.Member m = s.member(c.p("m_id"));
        if (m == null) {
            return Reply.error("该会员不存在");
        }
        return Reply.ok("获取成功", row("m_id", m.m_id, "m_head_pic", m.m_head_pic,
                "m_nickname", m.m_nickname.isEmpty() ? m.m_name : m.m_nickname, "m_sex", m.m_sex,
                "age", Store.age(m), "m_height", m.m_height, "school", s.schoolName(m), "m_certify", m.m_certify,
                "m_purpose", Store.purposes(m), "m_introduce", m.m_introduce, "m_account", m.m_account));
    }

    /** The member reviews a finished job (status 8); the sign-up leaves the lists. */
    private Reply addComment(Store s, Call c) {
        Store.Sign g = s.sign(c.p("sign_id"));
        if (g == null || !g.m_id.equals(c.p("m_id")) || !g.status.equals("8")) {
            return Reply.error("当前状态不能评价");
        }
        float manner, quality;
        try {
            manner = Float.parseFloat(c.p("m_c_describe"));
            quality = Float.parseFloat(c.p("m_c_payment"));
        } catch (NumberFormatException e) {
            return Reply.error("请评分");
        }
        if (manner < 0 || manner > 5 || quality < 0 || quality > 5 || manner + quality == 0) {
            return Reply.error("请评分");
        }
        if (c.p("content").isEmpty()) {
            return Reply.error("请填写评价内容");
        }
        Store.Comment k = new Store.Comment();
        k.company_id = s.job(g.r_id).company_id;
        k.m_id = g.m_id;
        k.score = String.valueOf(Math.max(1, Math.round((manner + quality) / 2)));
        k.content = c.p("content");
        k.ctime = Store.now();
        s.comments.add(k);
        g.status = "9";
        return Reply.ok("评价成功", "");
    }

    /** type 1: the member withdraws (status 1 or 2); type 2: an invitation or a place is given up (2 or 3). */
    private Reply cancel(Store s, Call c) {
        Store.Sign g = s.sign(c.p("sign_id"));
        String type = c.p("type");
        boolean ok = g != null && (type.equals("1") && g.status.matches("[12]") || type.equals("2") && g.status.matches("[23]"));
        if (!ok) {
            return Reply.error("当前状态不能取消");
        }
        String was = g.status;
        g.status = "0";
        return Reply.ok(was.equals("2") && type.equals("2") ? "已拒绝邀约" : "取消成功", "");
    }
}
