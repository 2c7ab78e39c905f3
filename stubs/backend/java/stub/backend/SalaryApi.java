// Stand-in for the app's backend: Salary controller (wages paid, red packets).
package stub.backend;

import stub.backend.StubServer.Call;
import stub.backend.StubServer.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.backend.StubServer.row;

class SalaryApi implements StubServer.Api {

    private final StubServer server;

    SalaryApi(StubServer server) {
        this.server = server;
    }

    public Reply call(String method, Call c) {
        Store s = server.store;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (method.equals("mySalary")) {
            for (int i = s.salaries.size() - 1; i >= 0; i--) {
                Store.Salary k = s.salaries.get(i);
                if (k.m_id.equals(c.p("m_id"))) {
                    out.add(row("time", k.time, "type_name", k.type_name, "price", k.price, "company_name", k.company_name));
                }
            }
            return Reply.list(out, "暂无工资记录");
        } else if (method.equals("redPacket")) {
            for (Store.Packet k : s.packets) {
                if (k.m_id.equals(c.p("m_id"))) {
                    out.add(row("price", k.price, "num", k.num));
                }
            }
            return Reply.list(out, "暂无红包");
        }
        return null;
    }
}
