// Stand-in for the app's backend: Collect controller (collected jobs, followed companies).
package stub.backend;

import stub.backend.StubServer.Call;
import stub.backend.StubServer.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.backend.StubServer.row;

class CollectApi implements StubServer.Api {

    private final StubServer server;

    CollectApi(StubServer server) {
        this.server = server;
    }

    public Reply call(String method, Call c) {
        Store s = server.store;
        boolean jobs = method.equals("collectRelease");
        if (!jobs && !method.equals("collectCompany")) {
            return null;
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = s.collects.size() - 1; i >= 0; i--) {
            Store.Collect k = s.collects.get(i);
            if (!k.m_id.equals(c.p("m_id")) || !k.type.equals(jobs ? "1" : "2")) {
                continue;
            }
            if (jobs) {
                out.add(s.jobRow(s.job(k.id)));
            } else {
                Store.Company co = s.company(k.id);
                int n = 0;
                for (Store.Job j : s.jobs) {
                    n += j.company_id.equals(co.company_id) ? 1 : 0;
                }
                out.add(row("company_id", co.company_id, "company_name", co.company_name,
                        "company_star", s.star(co.company_id), "count", String.valueOf(n),
                        "company_pic", Store.image(co.logo)));
            }
        }
        return Reply.list(out, jobs ? "暂无收藏" : "暂无关注");
    }
}
