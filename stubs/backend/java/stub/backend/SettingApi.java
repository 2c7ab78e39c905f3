// Stand-in for the app's backend: Setting controller (login password, feedback, about us).
package stub.backend;

import stub.backend.StubServer.Call;
import stub.backend.StubServer.Reply;

import static stub.backend.StubServer.row;

class SettingApi implements StubServer.Api {

    private final StubServer server;

    SettingApi(StubServer server) {
        this.server = server;
    }

    public Reply call(String method, Call c) {
        Store s = server.store;
        if (method.equals("aboutUs")) {
            return Reply.ok("获取成功", row("about_us", s.settings.about_us));
        }
        if (!method.equals("editPass") && !method.equals("addFeedback")) {
            return null;
        }
        Store.Member m = s.member(c.p("m_id"));
        if (m == null) {
            return Reply.error("请先登录");
        }
        if (method.equals("addFeedback")) {
            if (c.p("content").isEmpty()) {
                return Reply.error("请填写反馈内容");
            }
            Store.Feedback f = new Store.Feedback();
            f.m_id = m.m_id;
            f.content = c.p("content");
            f.ctime = Store.now();
            s.feedbacks.add(f);
            return Reply.ok("感谢您的反馈", "");
        }
        String pass = c.p("news_m_password");
        if (!m.m_password.equals(c.p("m_password"))) {
            return Reply.error("原密码错误");
        }
        if (pass.length() < 6) {
            return Reply.error("新密码不能少于6位");
        }
        if (!pass.equals(c.p("re_m_password"))) {
            return Reply.error("两次输入的密码不一致");
        }
        m.m_password = pass;
        return Reply.ok("密码修改成功", "");
    }
}
