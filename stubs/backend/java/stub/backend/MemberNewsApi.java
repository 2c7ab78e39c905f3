// Stand-in for the app's backend: MemberNews controller (system notices, friends' avatars).
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import stub.backend.StubServer.Call;
import stub.backend.StubServer.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.backend.StubServer.row;

class MemberNewsApi implements StubServer.Api {

    private final StubServer server;

    MemberNewsApi(StubServer server) {
        this.server = server;
    }

    public Reply call(String method, Call c) {
        Store s = server.store;
        if (method.equals("newsList")) {
            return newsList(s, c);
        } else if (method.equals("gainHead")) {
            return gainHead(s, c);
        } else if (method.equals("readNews") || method.equals("delNews")) {
            Store.Notice n = notice(s, c.p("message_id"));
            if (n == null) {
                return Reply.error("该消息不存在");
            }
            if (method.equals("readNews")) {
                n.status = "1";
                return Reply.ok("已读", "");
            }
            n.deleted = true;
            return Reply.ok("操作成功", "");
        }
        return null;
    }

    private static Store.Notice notice(Store s, String id) {
        for (Store.Notice n : s.notices) {
            if (n.message_id.equals(id) && !n.deleted) {
                return n;
            }
        }
        return null;
    }

    /** The member's notices, newest first. */
    private Reply newsList(Store s, Call c) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = s.notices.size() - 1; i >= 0; i--) {
            Store.Notice n = s.notices.get(i);
            if (n.m_id.equals(c.p("m_id")) && !n.deleted) {
                out.add(row("message_id", n.message_id, "status", n.status, "title", n.title, "content", n.content,
                        "ctime", n.ctime, "type_info", n.type_info, "info_id", n.info_id));
            }
        }
        return Reply.list(out, "暂无消息");
    }

    /** Name and avatar for each account of head_list ([{"m_account":"…"}, …]), in the same order. */
    private Reply gainHead(Store s, Call c) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        try {
            for (JsonElement e : JsonParser.parseString(c.p("head_list")).getAsJsonArray()) {
                String account = e.getAsJsonObject().get("m_account").getAsString();
                Store.Member m = s.account(account);
                String name = account, pic = Store.image("");
                if (m != null) {
                    name = m.m_nickname.isEmpty() ? (m.m_name.isEmpty() ? account : m.m_name) : m.m_nickname;
                    pic = m.m_head_pic;
                }
                for (Store.Company co : s.companies) {
                    if (m == null && co.company_account.equals(account)) {
                        name = co.company_name;
                        pic = Store.image(co.logo);
                    }
                }
                out.add(row("m_id", m == null ? "" : m.m_id, "m_account", account, "m_nickname", name,
                        "m_head_pic", pic));
            }
        } catch (RuntimeException e) {
            return Reply.error("参数错误");
        }
        return Reply.ok("获取成功", row("list", out));
    }
}
