// Stand-in for the app's backend: Index controller (home page, city search, nearby lists).
package stub.backend;

import stub.backend.StubServer.Call;
import stub.backend.StubServer.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stub.backend.StubServer.row;

class IndexApi implements StubServer.Api {

    private final StubServer server;

    IndexApi(StubServer server) {
        this.server = server;
    }

    public Reply call(String method, Call c) {
        Store s = server.store;
        if (method.equals("Index")) {
            return index(s, c);
        } else if (method.equals("district")) {
            return district(s, c);
        } else if (method.equals("NearBy")) {
            return nearBy(s, c);
        }
        return null;
    }

    /** Adverts, the city's featured jobs, its most common job type and settlement. */
    private Reply index(Store s, Call c) {
        Store.City city = s.cityByName(c.p("area_name"));
        List<Store.Job> inCity = s.jobsIn(city);
        List<Map<String, Object>> advert = new ArrayList<Map<String, Object>>();
        for (Store.Advert a : s.adverts) {
            advert.add(row("ad_id", a.ad_id, "ad_pic", Store.image(a.colour), "ad_content", a.ad_content));
        }
        List<Store.Job> hot = new ArrayList<Store.Job>();
        for (Store.Job j : inCity) {
            if ("1".equals(j.hot)) {
                hot.add(j);
            }
        }
        List<Store.Job> basis = inCity.isEmpty() ? s.jobs : inCity;
        String typeId = mostCommon(basis, true);
        String settlement = mostCommon(basis, false);
        return Reply.ok("获取成功", row("advert", advert,
                "info_list", hot.isEmpty() ? null : s.rows(Store.page(hot, "1")),
                "job_type", typeId, "job_name", s.type(typeId).type_name, "settlement", settlement));
    }

    /** The most common job type (or settlement code 1-4) among the jobs; ties go to the lower code. */
    private static String mostCommon(List<Store.Job> jobs, boolean type) {
        Map<String, Integer> n = new HashMap<String, Integer>();
        String best = "1";
        int bestN = 0;
        for (Store.Job j : jobs) {
            String k = type ? j.r_t_id : j.settlement_period;
            if (!type && !k.matches("[1-4]")) {
                continue;
            }
            int v = n.containsKey(k) ? n.get(k) + 1 : 1;
            n.put(k, v);
            if (v > bestN || (v == bestN && Integer.parseInt(k) < Integer.parseInt(best))) {
                best = k;
                bestN = v;
            }
        }
        return best;
    }

    /** Cities whose name contains the typed text. */
    private Reply district(Store s, Call c) {
        String text = Store.bare(c.p("area_name"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Store.City city : s.cities) {
            if (city.city_name.contains(text)) {
                out.add(row("city_id", city.city_id, "area_name", city.city_name));
            }
        }
        return Reply.list(out, "没有找到该城市");
    }

    /** type 1: jobs of the city; 2: of the city and job_type; 3: of the city and settlement. */
    private Reply nearBy(Store s, Call c) {
        String type = c.p("type");
        List<Store.Job> list = new ArrayList<Store.Job>();
        for (Store.Job j : s.jobsIn(s.cityByName(c.p("area_name")))) {
            if (type.equals("2") && !j.r_t_id.equals(c.p("job_type"))) {
                continue;
            }
            if (type.equals("3") && !j.settlement_period.equals(c.p("settlement"))) {
                continue;
            }
            list.add(j);
        }
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
            return Reply.error("参数错误");
        }
        return Reply.list(s.rows(Store.page(list, c.p("p"))), c.p("p").equals("1") ? "暂无兼职" : "没有更多了");
    }
}
