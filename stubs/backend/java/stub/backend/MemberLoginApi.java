// Stand-in for the app's backend: MemberLogin controller (SMS codes, register, login, password reset, agreement).
package stub.backend;

import stub.backend.StubServer.Call;
import stub.backend.StubServer.Reply;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import static stub.backend.StubServer.row;

class MemberLoginApi implements StubServer.Api {

    static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final StubServer server;

    MemberLoginApi(StubServer server) {
        this.server = server;
    }

    public Reply call(String method, Call c) {
        Store s = server.store;
        if (method.equals("getCode")) {
            return getCode(s, c);
        } else if (method.equals("reg")) {
            return reg(s, c);
        } else if (method.equals("doLogin")) {
            return doLogin(s, c);
        } else if (method.equals("resetPass")) {
            return resetPass(s, c);
        } else if (method.equals("userProtocol")) {
            return Reply.ok("获取成功", row("content", s.settings.user_protocol));
        } else if (method.equals("delMember")) {
            return delMember(s, c);
        }
        return null;
    }

    static boolean isMobile(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    /** Makes a random 6-digit code for the phone and prints it (the stand-in for the SMS gateway). */
    private Reply getCode(Store s, Call c) {
        String phone = c.p("phone");
        if (!isMobile(phone)) {
            return Reply.error("请输入正确的手机号");
        }
        Store.SmsCode code = new Store.SmsCode();
        code.code = String.format("%06d", RANDOM.nextInt(1000000));
        code.time = System.currentTimeMillis();
        s.codes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码: " + code.code);
        return Reply.ok("验证码已发送", "");
    }

    /** Checks a code for its phone and uses it up; returns an error message or null. */
    static String useCode(Store s, String phone, String vc) {
        Store.SmsCode code = s.codes.get(phone);
        if (vc.isEmpty()) {
            return "请输入验证码";
        }
        if (code == null || code.used || !code.code.equals(vc)) {
            return "验证码错误";
        }
        if (System.currentTimeMillis() - code.time > CODE_LIFE) {
            return "验证码已过期";
        }
        code.used = true;
        return null;
    }

    private Reply reg(Store s, Call c) {
        String phone = c.p("m_account"), pass = c.p("m_password"), invite = c.p("code");
        if (!isMobile(phone)) {
            return Reply.error("请输入正确的手机号");
        }
        if (s.account(phone) != null) {
            return Reply.error("该手机号已注册");
        }
        if (pass.length() < 6) {
            return Reply.error("密码不能少于6位");
        }
        if (!pass.equals(c.p("re_m_password"))) {
            return Reply.error("两次输入的密码不一致");
        }
        Store.Member inviter = null;
        if (!invite.isEmpty()) {
            for (Store.Member m : s.members) {
                if (invite.equalsIgnoreCase(m.code)) {
                    inviter = m;
                }
            }
            if (inviter == null) {
                return Reply.error("邀请码不存在");
            }
        }
        String bad = useCode(s, phone, c.p("vc"));
        if (bad != null) {
            return Reply.error(bad);
        }
        Store.Member m = new Store.Member();
        m.m_id = Store.nextId(s.members, "m_id");
        m.m_account = phone;
        m.m_password = pass;
        m.m_head_pic = Store.image("");
        m.code = newInviteCode(s);
        m.inviter = inviter == null ? "" : inviter.m_id;
        s.members.add(m);
        s.notice(m.m_id, "欢迎加入", "注册成功！完成实名认证，可获得更多兼职邀约。", "4", "");
        return Reply.ok("注册成功", row("m_id", m.m_id, "m_account", m.m_account));
    }

    static String newInviteCode(Store s) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(letters.charAt(RANDOM.nextInt(letters.length())));
            }
            boolean used = false;
            for (Store.Member m : s.members) {
                used |= b.toString().equals(m.code);
            }
            if (!used) {
                return b.toString();
            }
        }
    }

    private Reply doLogin(Store s, Call c) {
        Store.Member m = s.account(c.p("m_account"));
        if (m == null) {
            return Reply.error("该手机号未注册");
        }
        if (!m.m_password.equals(c.p("m_password"))) {
            return Reply.error("密码错误");
        }
        return Reply.ok("登录成功", profile(s, m));
    }

    /** The member as login hands it to the app (no passwords). */
    static Map<String, Object> profile(Store s, Store.Member m) {
        return row("m_id", m.m_id, "m_account", m.m_account, "m_nickname", m.m_nickname, "m_name", m.m_name,
                "m_sex", m.m_sex, "m_head_pic", m.m_head_pic, "m_wallet", m.m_wallet, "m_score", m.m_score,
                "m_certify", m.m_certify, "code", m.code);
    }

    private Reply resetPass(Store s, Call c) {
        String phone = c.p("m_account"), pass = c.p("m_password");
        Store.Member m = s.account(phone);
        if (m == null) {
            return Reply.error("该手机号未注册");
        }
        if (pass.length() < 6) {
            return Reply.error("密码不能少于6位");
        }
        if (!pass.equals(c.p("re_m_password"))) {
            return Reply.error("两次输入的密码不一致");
        }
        String bad = useCode(s, phone, c.p("vc"));
        if (bad != null) {
            return Reply.error(bad);
        }
        m.m_password = pass;
        return Reply.ok("密码重置成功", "");
    }

    /** Removes a member again (the app calls it when the chat account cannot be made after reg). */
    private Reply delMember(Store s, Call c) {
        Store.Member m = s.account(c.p("m_account"));
        if (m == null) {
            return Reply.error("该用户不存在");
        }
        s.members.remove(m);
        for (Iterator<Store.Notice> it = s.notices.iterator(); it.hasNext(); ) {
            if (it.next().m_id.equals(m.m_id)) {
                it.remove();
            }
        }
        return Reply.ok("删除成功", "");
    }
}
