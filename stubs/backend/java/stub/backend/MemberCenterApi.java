// Stand-in for the app's backend: MemberCenter controller (profile, certification, wallet, bank cards, fee, pay password).
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stub.backend.StubServer.Call;
import stub.backend.StubServer.Reply;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.backend.StubServer.row;

class MemberCenterApi implements StubServer.Api {

    private final StubServer server;

    MemberCenterApi(StubServer server) {
        this.server = server;
    }

    public Reply call(String method, Call c) {
        Store s = server.store;
        // Calls that need no member
        if (method.equals("schoolList")) {
            return schoolList(s, c);
        } else if (method.equals("district")) {
            return district(s, c);
        } else if (method.equals("bankList")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.Bank b : s.banks) {
                out.add(row("bank_id", b.bank_id, "name", b.name, "bank_pic", Store.image(b.colour)));
            }
            return Reply.list(out, "暂无银行");
        } else if (method.equals("delBank")) {
            for (Store.Card k : s.cards) {
                if (k.b_a_id.equals(c.p("b_a_id"))) {
                    s.cards.remove(k);
                    return Reply.ok("删除成功", "");
                }
            }
            return Reply.error("该银行卡不存在");
        } else if (method.equals("resetPayPass")) {
            return resetPayPass(s, c);
        }
        boolean known = method.matches("memberCenter|myPacket|payment|addBank|myBankList|withdraw|withdrawBank|Income"
                + "|Expenditure|editPayPass|authenticate|makeAuth|Invitation|memberInfo|headPic|workType|editInfo|addPayment");
        if (!known) {
            return null;
        }
        Store.Member m = s.member(c.p("m_id"));
        if (m == null) {
            return Reply.error("请先登录");
        }
        if (method.equals("memberCenter")) {
            // price sits under 年费 on 我的 (the entry to FeepayAty): the annual fee, as payment answers it
            return Reply.ok("获取成功", row("m_head_pic", m.m_head_pic, "m_name", m.m_name, "m_nickname", m.m_nickname,
                    "m_account", m.m_account, "m_score", m.m_score, "m_wallet", m.m_wallet, "price", s.settings.annual_fee));
        } else if (method.equals("myPacket")) {
            return Reply.ok("获取成功", row("m_wallet", m.m_wallet, "bank", String.valueOf(cards(s, m).size())));
        } else if (method.equals("payment")) {
            return Reply.ok("获取成功", row("pay", m.m_pay_password.isEmpty() ? "1" : "0",
                    "time", m.fee_expire.isEmpty() ? "未开通" : m.fee_expire, "price", s.settings.annual_fee));
        } else if (method.equals("addBank")) {
            return addBank(s, c, m);
        } else if (method.equals("myBankList")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.Card k : cards(s, m)) {
                out.add(card(s, k));
            }
            return Reply.list(out, "暂无银行卡");
        } else if (method.equals("withdrawBank")) {
            List<Store.Card> list = cards(s, m);
            return list.isEmpty() ? Reply.error("请先添加银行卡") : Reply.ok("获取成功", card(s, list.get(list.size() - 1)));
        } else if (method.equals("withdraw")) {
            return withdraw(s, c, m);
        } else if (method.equals("Income") || method.equals("Expenditure")) {
            return records(s, m, method.equals("Income") ? "in" : "out");
        } else if (method.equals("editPayPass")) {
            return editPayPass(c, m);
        } else if (method.equals("authenticate")) {
            return Reply.ok("获取成功", row("m_name", m.auth_name.isEmpty() ? m.m_name : m.auth_name,
                    "id_number", m.id_number, "au_status", m.au_status, "id_pic", m.id_pic, "m_certify", m.m_certify));
        } else if (method.equals("makeAuth")) {
            return makeAuth(s, c, m);
        } else if (method.equals("Invitation")) {
            return Reply.ok("获取成功", row("code", m.code));
        } else if (method.equals("memberInfo")) {
            return memberInfo(s, m);
        } else if (method.equals("headPic")) {
            Store.Upload up = c.files.get("m_head");
            if (up == null || up.data.length == 0) {
                return Reply.error("请选择头像图片");
            }
            m.m_head_pic = s.keep(up, "head");
            return Reply.ok("头像上传成功", row("m_head_pic", m.m_head_pic));
        } else if (method.equals("workType")) {
            List<Store.JobType> notAdd = new ArrayList<Store.JobType>();
            for (Store.JobType t : s.types) {
                if (!hasPurpose(m, t.r_t_id)) {
                    notAdd.add(t);
                }
            }
            // An empty section is sent as null
            return Reply.ok("获取成功", row("m_certify", m.m_certify, "add", m.m_purpose.isEmpty() ? null : m.m_purpose,
                    "not_add", notAdd.isEmpty() ? null : notAdd));
        } else if (method.equals("editInfo")) {
            return editInfo(s, c, m);
        } else {
            return addPayment(s, c, m);
        }
    }

    private static List<Store.Card> cards(Store s, Store.Member m) {
        List<Store.Card> out = new ArrayList<Store.Card>();
        for (Store.Card k : s.cards) {
            if (k.m_id.equals(m.m_id)) {
                out.add(k);
            }
        }
        return out;
    }

    /** A card as the screens show it: bank name, tail digits, bank logo. */
    private static Map<String, Object> card(Store s, Store.Card k) {
        Store.Bank b = s.bank(k.bank_id);
        return row("b_a_id", k.b_a_id, "name", b.name, "number", k.number.substring(k.number.length() - 4),
                "bank_pic", Store.image(b.colour), "bank_id", b.bank_id);
    }

    private Reply addBank(Store s, Call c, Store.Member m) {
        String number = c.p("number").replace(" ", "");
        if (s.bank(c.p("bank_id")) == null) {
            return Reply.error("请选择银行");
        }
        if (!number.matches("\\d{12,19}")) {
            return Reply.error("请输入正确的银行卡号");
        }
        if (c.p("name").isEmpty()) {
            return Reply.error("请输入持卡人姓名");
        }
        for (Store.Card k : cards(s, m)) {
            if (k.number.equals(number)) {
                return Reply.error("该银行卡已添加");
            }
        }
        Store.Card k = new Store.Card();
        k.b_a_id = Store.nextId(s.cards, "b_a_id");
        k.m_id = m.m_id;
        k.bank_id = c.p("bank_id");
        k.number = number;
        k.holder = c.p("name");
        s.cards.add(k);
        return Reply.ok("添加成功", "");
    }

    private Reply withdraw(Store s, Call c, Store.Member m) {
        BigDecimal price = Store.money(c.p("price"));
        Store.Card card = null;
        for (Store.Card k : cards(s, m)) {
            if (k.b_a_id.equals(c.p("b_a_id"))) {
                card = k;
            }
        }
        if (card == null) {
            return Reply.error("请选择银行卡");
        }
        if (price == null) {
            return Reply.error("请输入正确的提现金额");
        }
        BigDecimal wallet = new BigDecimal(m.m_wallet);
        if (price.compareTo(wallet) > 0) {
            return Reply.error("余额不足");
        }
        m.m_wallet = Store.fmt(wallet.subtract(price));
        s.record(m, "out", price, "提现", m.m_account, m.m_head_pic);
        s.records.get(s.records.size() - 1).b_a_id = card.b_a_id;
        return Reply.ok("提现申请已提交，到账银行卡：" + s.bank(card.bank_id).name + " 尾号"
                + card.number.substring(card.number.length() - 4), row("m_wallet", m.m_wallet));
    }

    /** Money movements by month, newest first: [ { "yyyy-MM": {month, list} } ]. */
    private Reply records(Store s, Store.Member m, String kind) {
        List<Store.Record> mine = new ArrayList<Store.Record>();
        for (Store.Record k : s.records) {
            if (k.m_id.equals(m.m_id) && k.kind.equals(kind)) {
                mine.add(k);
            }
        }
        Collections.reverse(mine);
        Collections.sort(mine, new Comparator<Store.Record>() {
            public int compare(Store.Record a, Store.Record b) {
                return b.ctime.compareTo(a.ctime);
            }
        });
        Map<String, List<Map<String, Object>>> months = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (Store.Record k : mine) {
            String key = k.ctime.substring(0, 7);
            if (!months.containsKey(key)) {
                months.put(key, new ArrayList<Map<String, Object>>());
            }
            Map<String, Object> r = row("m_head_pic", k.m_head_pic, "price", k.price, "m_account", k.m_account,
                    "ctime", k.ctime);
            if (kind.equals("out")) {
                r.put("use_type", k.use_type);
            }
            months.get(key).add(r);
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Map<String, Object>>> e : months.entrySet()) {
            String month = e.getKey().substring(0, 4) + "年" + e.getKey().substring(5) + "月";
            out.add(row(e.getKey(), row("month", month, "list", e.getValue())));
        }
        return Reply.list(out, kind.equals("in") ? "暂无收入记录" : "暂无支出记录");
    }

    private Reply resetPayPass(Store s, Call c) {
        Store.Member m = s.account(c.p("m_account"));
        String pass = c.p("m_pay_password");
        if (m == null) {
            return Reply.error("该手机号未注册");
        }
        if (!pass.matches("\\d{6}")) {
            return Reply.error("支付密码须为6位数字");
        }
        if (!pass.equals(c.p("re_m_pay_password"))) {
            return Reply.error("两次输入的支付密码不一致");
        }
        String bad = MemberLoginApi.useCode(s, m.m_account, c.p("vc"));
        if (bad != null) {
            return Reply.error(bad);
        }
        m.m_pay_password = pass;
        return Reply.ok("支付密码设置成功", "");
    }

    private Reply editPayPass(Call c, Store.Member m) {
        String pass = c.p("news_m_pay_password");
        if (m.m_pay_password.isEmpty()) {
            return Reply.error("请先设置支付密码");
        }
        if (!m.m_pay_password.equals(c.p("m_pay_password"))) {
            return Reply.error("原支付密码错误");
        }
        if (!pass.matches("\\d{6}")) {
            return Reply.error("支付密码须为6位数字");
        }
        if (!pass.equals(c.p("re_m_pay_password"))) {
            return Reply.error("两次输入的支付密码不一致");
        }
        m.m_pay_password = pass;
        return Reply.ok("支付密码修改成功", "");
    }

    /** Name, ID number and three photos (id_pic0 back, id_pic1 front, id_pic2 hand-held) go to review. */
    private Reply makeAuth(Store s, Call c, Store.Member m) {
        if (m.au_status.equals("2")) {
            return Reply.error("您已通过实名认证");
        }
        if (m.au_status.equals("1") || m.au_status.equals("4")) {
            return Reply.error("认证审核中，请勿重复提交");
        }
        if (c.p("m_name").isEmpty()) {
            return Reply.error("请填写真实姓名");
        }
        if (!c.p("id_number").matches("\\d{17}[\\dXx]|\\d{15}")) {
            return Reply.error("请填写正确的身份证号");
        }
        Store.Upload back = c.files.get("id_pic0"), front = c.files.get("id_pic1"), hand = c.files.get("id_pic2");
        if (back == null || front == null || hand == null) {
            return Reply.error("请上传三张证件照片");
        }
        m.auth_name = c.p("m_name");
        m.id_number = c.p("id_number").toUpperCase();
        m.id_pic = s.keep(front, "auth") + "," + s.keep(back, "auth") + "," + s.keep(hand, "auth");
        m.au_status = m.au_status.equals("3") ? "4" : "1";
        s.notice(m.m_id, "实名认证", "您的实名认证资料已提交，请等待审核。", "4", "");
        return Reply.ok("提交审核成功", "");
    }

    private Reply memberInfo(Store s, Store.Member m) {
        StringBuilder region = new StringBuilder();
        Store.Province p = s.province(m.province_id);
        Store.City city = s.city(m.city_id);
        Store.Area area = s.area(m.district_id);
        if (p != null) {
            region.append(p.province_name);
        }
        if (city != null) {
            region.append("-").append(city.city_name);
        }
        if (area != null) {
            region.append("-").append(area.areas_name);
        }
        return Reply.ok("获取成功", row("m_id", m.m_id, "m_account", m.m_account, "m_head_pic", m.m_head_pic,
                "m_nickname", m.m_nickname, "m_name", m.m_name, "m_sex", m.m_sex, "m_height", m.m_height,
                "m_birthday", m.m_birthday, "m_school_id", m.m_school_id, "m_school", s.schoolName(m),
                "province_id", m.province_id, "city_id", m.city_id, "district_id", m.district_id,
                "city", region.toString(), "m_certify", m.m_certify, "m_purpose", Store.purposes(m),
                "m_introduce", m.m_introduce));
    }

    private static boolean hasPurpose(Store.Member m, String r_t_id) {
        for (Store.JobType t : m.m_purpose) {
            if (t.r_t_id.equals(r_t_id)) {
                return true;
            }
        }
        return false;
    }

    private Reply editInfo(Store s, Call c, Store.Member m) {
        String birthday = c.p("m_birthday"), sex = c.p("m_sex"), height = c.p("m_height");
        if (c.p("m_name").isEmpty()) {
            return Reply.error("请填写姓名！");
        }
        if (!pastDate(birthday)) {
            return Reply.error("请填写正确的出生年月！");
        }
        if (s.school(c.p("m_school")) == null) {
            return Reply.error("请填写所在学校！");
        }
        if (!sex.isEmpty() && !sex.equals("1") && !sex.equals("2")) {
            return Reply.error("性别参数错误");
        }
        if (!height.isEmpty() && !height.matches("\\d{2,3}")) {
            return Reply.error("请填写正确的身高");
        }
        List<Store.JobType> purposes = new ArrayList<Store.JobType>();
        try {
            for (JsonElement e : JsonParser.parseString(c.p("m_purpose")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Store.JobType t = o.has("r_t_id") ? s.type(o.get("r_t_id").getAsString()) : null;
                if (t == null && o.has("type_name")) {
                    t = s.typeByName(o.get("type_name").getAsString());
                }
                if (t != null && !purposes.contains(t)) {
                    purposes.add(t);
                }
            }
        } catch (RuntimeException e) {
            purposes.clear();
        }
        if (purposes.isEmpty()) {
            return Reply.error("请选择求职意向！");
        }
        if (m.m_certify.equals("1") && !m.m_purpose.isEmpty()) {
            Store.JobType certified = s.type(m.m_purpose.get(0).r_t_id);
            if (!purposes.contains(certified)) {
                return Reply.error("已认证，不可移除！");
            }
            purposes.remove(certified);
            purposes.add(0, certified);
        }
        String province = c.p("province"), city = c.p("city"), district = c.p("district");
        if (!province.isEmpty() && s.province(province) == null || !city.isEmpty() && (s.city(city) == null
                || !s.city(city).province_id.equals(province)) || !district.isEmpty() && (s.area(district) == null
                || !s.area(district).city_id.equals(city))) {
            return Reply.error("所在地区有误");
        }
        m.m_nickname = c.p("m_nickname");
        m.m_name = c.p("m_name");
        m.m_sex = sex;
        m.m_height = height;
        m.m_birthday = birthday;
        m.m_school_id = c.p("m_school");
        m.m_purpose = purposes;
        m.m_introduce = c.p("m_introduce");
        m.province_id = province;
        m.city_id = city;
        m.district_id = district;
        return Reply.ok("资料保存成功", "");
    }

    private static boolean pastDate(String d) {
        if (!d.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return false;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.parse(d).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /** The region picker: all provinces, the cities of province_id, the areas of city_id. */
    private Reply district(Store s, Call c) {
        if (s.province(c.p("province_id")) == null) {
            return Reply.error("该省份不存在");
        }
        List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
        for (Store.Province p : s.provinces) {
            provinces.add(row("province_id", p.province_id, "province_name", p.province_name));
        }
        List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
        for (Store.City k : s.cities) {
            if (k.province_id.equals(c.p("province_id"))) {
                cities.add(row("city_id", k.city_id, "city_name", k.city_name));
            }
        }
        List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
        Store.City city = s.city(c.p("city_id"));
        for (Store.Area a : s.areas) {
            if (city != null && city.province_id.equals(c.p("province_id")) && a.city_id.equals(city.city_id)) {
                areas.add(row("areas_id", a.areas_id, "areas_name", a.areas_name));
            }
        }
        return Reply.ok("获取成功", row("province", provinces, "city", cities, "areas", areas));
    }

    /** The school picker: all provinces (key "province"), the schools of province_id. */
    private Reply schoolList(Store s, Call c) {
        if (s.province(c.p("province_id")) == null) {
            return Reply.error("该省份不存在");
        }
        List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
        for (Store.Province p : s.provinces) {
            provinces.add(row("province_id", p.province_id, "province", p.province_name));
        }
        List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();
        for (Store.School k : s.schools) {
            if (k.province_id.equals(c.p("province_id"))) {
                schools.add(row("sc_id", k.sc_id, "sc_name", k.sc_name));
            }
        }
        return Reply.ok("获取成功", row("province", provinces, "school", schools));
    }

    /** Pays the annual fee from the wallet (pay_type 3) with the pay password; the expiry moves on a year. */
    private Reply addPayment(Store s, Call c, Store.Member m) {
        BigDecimal fee = new BigDecimal(s.settings.annual_fee);
        BigDecimal price = Store.money(c.p("price"));
        if (!c.p("pay_type").equals("3")) {
            return Reply.error("暂不支持该支付方式");
        }
        if (price == null || price.compareTo(fee) != 0) {
            return Reply.error("支付金额有误");
        }
        if (m.m_pay_password.isEmpty()) {
            return Reply.error("请先设置支付密码");
        }
        if (!m.m_pay_password.equals(c.p("password"))) {
            return Reply.error("支付密码错误");
        }
        BigDecimal wallet = new BigDecimal(m.m_wallet);
        if (wallet.compareTo(fee) < 0) {
            return Reply.error("余额不足");
        }
        m.m_wallet = Store.fmt(wallet.subtract(fee));
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            if (!m.fee_expire.isEmpty() && f.parse(m.fee_expire).after(cal.getTime())) {
                cal.setTime(f.parse(m.fee_expire));
            }
        } catch (ParseException e) {
            // an unreadable expiry counts from today
        }
        cal.add(Calendar.YEAR, 1);
        m.fee_expire = f.format(cal.getTime());
        s.record(m, "out", fee, "年费", m.m_account, m.m_head_pic);
        return Reply.ok("支付成功", row("time", m.fee_expire, "m_wallet", m.m_wallet));
    }
}
