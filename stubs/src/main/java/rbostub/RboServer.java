package rbostub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RBO server, which can't be had here. A small HTTP server on a loopback port
 * that serves the account "rbexamples" with the business objects the client code calls, doing
 * their work on its own data (employees.txt and users.txt beside this class).
 *
 * Requests: GET or POST /account[,persist]/MOD:Class opens an instance, POST
 * /account/MOD:Class,this.Method calls a method, GET /account/MOD:Class,this.Method is an RPC.
 * Parameters come from the query and the body as name=value pairs joined by "&".
 * Replies are "name=value" lines with every character encoded as %XX; HID_ names stay plain.
 *
 * Start by hand: java -cp stubs/target/classes rbostub.RboServer PORT (0 picks a free port).
 */
public class RboServer {

    public static final String ACCOUNT = "rbexamples";
    public static final String MODULE = "EXMOD";
    public static final int PAGE_SIZE = 10;

    private static final char AM = (char) 254;
    private static final char VM = (char) 253;

    /** An RBO class: its properties (with access and writeability) and its methods. */
    static class RboClass {
        final String name;
        final String[] props;
        final String[] readOnly;
        final String[] methods;
        final boolean recordSet;

        RboClass(String name, String[] props, String[] readOnly, String[] methods, boolean recordSet) {
            this.name = name;
            this.props = props;
            this.readOnly = readOnly;
            this.methods = methods;
            this.recordSet = recordSet;
        }

        boolean hasProp(String p) {
            return List.of(props).contains(p);
        }

        boolean isWriteable(String p) {
            return hasProp(p) && !List.of(readOnly).contains(p);
        }

        boolean hasMethod(String m) {
            return List.of(methods).contains(m);
        }
    }

    private static final Map<String, RboClass> CLASSES = new HashMap<>();
    static {
        add(new RboClass("Employee", new String[] {"EmpId", "FirstName", "LastName", "new_item"},
                new String[] {"new_item"}, new String[] {"ReadData", "WriteData", "DeleteData"}, false));
        add(new RboClass("EmployeeList", new String[] {"select_criteria", "disp_fields"}, new String[0],
                new String[] {"Select", "PageDisp"}, true));
        add(new RboClass("RPLOGIN", new String[] {"USERID", "PASSWORD"}, new String[0],
                new String[] {"ADOLogin"}, false));
        add(new RboClass("rboexplorer", new String[] {"class", "RESPONSE"}, new String[] {"RESPONSE"},
                new String[] {"read_superclass"}, false));
    }

    private static void add(RboClass c) {
        CLASSES.put(c.name, c);
    }

    /** The one RPC method, of EmployeeList: the employees whose ids lie from CMDPARAM_1 to CMDPARAM_2. */
    static final String RPC_METHOD = "GetRange";

    /** disp_fields names and their column in an employee record */
    private static final List<String> FIELDS = List.of("EMP.ID", "FIRST.NAME", "LAST.NAME");

    /** A live object instance. */
    static class Instance {
        final String id;
        final RboClass cls;
        final String session;
        String user;
        final Map<String, String> props = new LinkedHashMap<>();
        List<String[]> selection = new ArrayList<>();
        int page = 1;

        Instance(String id, RboClass cls, String session, String user) {
            this.id = id;
            this.cls = cls;
            this.session = session;
            this.user = user;
            for (String p : cls.props) {
                props.put(p, "");
            }
            if (cls.name.equals("EmployeeList")) {
                props.put("disp_fields", String.join(" ", FIELDS));
            }
        }
    }

    /** Reply lines under construction. */
    static class Reply {
        final List<String> lines = new ArrayList<>();
        final List<String> hidden = new ArrayList<>();
        int status = 200;

        void prop(String name, String value) {
            lines.add(enc(name) + "=" + enc(value));
        }

        void hid(String name, String value) {
            hidden.add(name + "=" + enc(value));
        }

        String body() {
            List<String> all = new ArrayList<>(lines);
            all.addAll(hidden);
            return String.join("\n", all);
        }
    }

    private final Map<String, String[]> employees = new LinkedHashMap<>();
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Instance> instances = new HashMap<>();
    private int nextId = 1;
    private int nextSession = 1;
    private int requests = 0;
    private HttpServer server;

    public RboServer() throws IOException {
        for (String[] e : readData("employees.txt")) {
            employees.put(e[0], new String[] {e[1], e[2]});
        }
        for (String[] u : readData("users.txt")) {
            users.put(u[0], u[1]);
        }
    }

    private static List<String[]> readData(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                RboServer.class.getResourceAsStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.length() > 0 && !line.startsWith("#")) {
                    rows.add(line.split(","));
                }
            }
        }
        return rows;
    }

    /** Starts a server on the loopback port given, 0 for any free one. */
    public static RboServer start(int port) throws IOException {
        RboServer rbo = new RboServer();
        // replies go out at once instead of waiting for the client's delayed ACK
        System.setProperty("sun.net.httpserver.nodelay", "true");
        rbo.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        rbo.server.createContext("/", rbo::handle);
        rbo.server.start();
        return rbo;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The connection URL of the account, as RedObject takes it. */
    public String getURL() {
        return "http://127.0.0.1:" + getPort() + "/" + ACCOUNT;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RboServer rbo = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("RBO server stand-in listening on " + rbo.getURL());
    }

    //*************************************************************************

    private void handle(HttpExchange ex) throws IOException {
        long start = System.nanoTime();
        String path = ex.getRequestURI().getRawPath();
        String[] parts = path.substring(1).split("/", 2);
        String account = parts[0].split(",", 2)[0];
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        try (InputStream in = ex.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1), params);
        }

        Reply reply;
        if (!account.equals(ACCOUNT) || parts.length < 2) {
            reply = new Reply();
            reply.status = 404;
            reply.lines.add("No such account: " + account);
        } else {
            String target = dec(parts[1]);
            String method = null;
            int m = target.indexOf(",this.");
            if (m >= 0) {
                method = target.substring(m + ",this.".length());
                target = target.substring(0, m);
            }
            synchronized (this) {
                requests++;
                if (method == null) {
                    reply = open(target, params);
                } else if (ex.getRequestMethod().equals("GET")) {
                    reply = rpc(target, method, params);
                } else {
                    reply = call(method, params);
                }
                if ("1".equals(params.get("MONITOR"))) {
                    reply.hidden.add("[Monitor]");
                    reply.hidden.add("Requests=" + requests);
                    reply.hidden.add("ServerTime=" + (System.nanoTime() - start) / 1000000);
                }
            }
        }
        byte[] out = reply.body().getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String pairs, Map<String, String> params) {
        if (pairs == null) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** every character as %XX, as RedObject.URLDecode reads it */
    static String enc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 256) {
                b.append(String.format("%%%02X", (int) c));
            } else {
                for (byte x : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
                    b.append(String.format("%%%02X", x & 0xff));
                }
            }
        }
        return b.toString();
    }

    private static Reply error(String alert, Instance inst) {
        Reply r = new Reply();
        if (inst != null) {
            r.hid("HID_FORM_INST", inst.id);
        }
        r.hid("HID_ERROR", "1");
        r.hid("HID_ALERT", alert);
        return r;
    }

    private static RboClass findClass(String target) {
        String[] mc = target.split(":", 2);
        return (mc.length == 2 && mc[0].equals(MODULE)) ? CLASSES.get(mc[1]) : null;
    }

    //*************************************************************************

    private Reply open(String target, Map<String, String> params) {
        RboClass cls = findClass(target);
        if (cls == null) {
            return error("Unknown module or class " + target, null);
        }
        Instance given = instances.get(params.get("HID_FORM_INST"));
        if (given != null && given.cls == cls) {
            return values(given, "");
        }
        Instance inst = new Instance("RB" + (nextId++), cls,
                given == null ? "S" + (nextSession++) : given.session, given == null ? null : given.user);
        instances.put(inst.id, inst);
        return values(inst, "");
    }

    /** the instance's current values with its hidden fields */
    private Reply values(Instance inst, String alert) {
        Reply r = new Reply();
        for (Map.Entry<String, String> p : inst.props.entrySet()) {
            r.prop(p.getKey(), p.getValue());
        }
        r.hid("HID_FORM_INST", inst.id);
        if (inst.user != null) {
            r.hid("HID_USER", inst.user);
        }
        r.hid("HID_ERROR", "0");
        r.hid("HID_ALERT", alert);
        if (inst.cls.recordSet) {
            r.hid("HID_MAX_ITEMS", String.valueOf(inst.selection.size()));
            r.hid("HID_PAGE_SIZE", String.valueOf(PAGE_SIZE));
            r.hid("HID_PAGENO", String.valueOf(inst.page));
            List<String> disp = List.of(inst.props.get("disp_fields").trim().split(" +"));
            int first = (inst.page - 1) * PAGE_SIZE;
            for (int i = first; i < Math.min(first + PAGE_SIZE, inst.selection.size()); i++) {
                List<String> row = new ArrayList<>();
                for (String f : disp) {
                    int col = FIELDS.indexOf(f);
                    row.add(col < 0 ? "" : inst.selection.get(i)[col]);
                }
                r.hid("HID_ROW_" + (i - first + 1), String.join(String.valueOf(AM), row));
            }
        }
        return r;
    }

    private Reply call(String method, Map<String, String> params) {
        Instance inst = instances.get(params.get("HID_FORM_INST"));
        if (inst == null) {
            return error("No object instance " + params.get("HID_FORM_INST"), null);
        }
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (inst.cls.isWriteable(p.getKey())) {
                inst.props.put(p.getKey(), p.getValue());
            }
        }
        if (method.equals("Refresh")) {
            return values(inst, "");
        }
        if (!inst.cls.hasMethod(method)) {
            return error("Unknown method " + method + " of " + inst.cls.name, inst);
        }
        Map<String, String> p = inst.props;
        switch (method) {
            case "ReadData": {
                String[] e = employees.get(p.get("EmpId"));
                p.put("FirstName", e == null ? "" : e[0]);
                p.put("LastName", e == null ? "" : e[1]);
                p.put("new_item", e == null ? "1" : "0");
                return values(inst, e == null ? "Employee " + p.get("EmpId") + " not found" : "");
            }
            case "WriteData":
                if (p.get("EmpId").length() == 0) {
                    return error("EmpId is required", inst);
                }
                employees.put(p.get("EmpId"), new String[] {p.get("FirstName"), p.get("LastName")});
                p.put("new_item", "0");
                return values(inst, "");
            case "DeleteData": {
                String[] e = employees.remove(p.get("EmpId"));
                p.put("new_item", "1");
                return values(inst, e == null ? "Employee " + p.get("EmpId") + " not found" : "");
            }
            case "Select":
                return select(inst);
            case "PageDisp":
                try {
                    inst.page = Integer.parseInt(params.get("HID_PAGENO"));
                } catch (NumberFormatException e) {
                    return error("Invalid page number " + params.get("HID_PAGENO"), inst);
                }
                return values(inst, "");
            case "ADOLogin":
                boolean valid = p.get("PASSWORD").equals(users.get(p.get("USERID")));
                p.put("PASSWORD", "");
                if (!valid) {
                    return error("Invalid user id or password", inst);
                }
                inst.user = p.get("USERID");
                return values(inst, "");
            default: // read_superclass
                RboClass c = CLASSES.get(p.get("class"));
                if (c == null) {
                    return error("Unknown class " + p.get("class"), inst);
                }
                p.put("RESPONSE", describe(c));
                return values(inst, "");
        }
    }

    /**
     * select_criteria is empty for all employees, or FIELD = value with FIELD one of the
     * disp_fields names and value optionally in double quotes.
     */
    private Reply select(Instance inst) {
        String criteria = inst.props.get("select_criteria").trim();
        int col = -1;
        String value = "";
        if (criteria.length() > 0) {
            String[] cv = criteria.split("=", 2);
            col = FIELDS.indexOf(cv[0].trim());
            if (cv.length < 2 || col < 0) {
                return error("Invalid select criteria: " + criteria, inst);
            }
            value = cv[1].trim().replaceAll("^\"|\"$", "");
        }
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, String[]> e : employees.entrySet()) {
            String[] row = {e.getKey(), e.getValue()[0], e.getValue()[1]};
            if (col < 0 || row[col].equals(value)) {
                rows.add(row);
            }
        }
        inst.selection = rows;
        inst.page = 1;
        return values(inst, "");
    }

    /** RESPONSE of read_superclass: name AM methods AM properties AM access AM writeable, lists by VM */
    private static String describe(RboClass c) {
        List<String> access = new ArrayList<>();
        List<String> writeable = new ArrayList<>();
        for (String p : c.props) {
            access.add("public");
            writeable.add(c.isWriteable(p) ? "1" : "0");
        }
        String vm = String.valueOf(VM);
        return String.join(String.valueOf(AM), c.name, String.join(vm, c.methods),
                String.join(vm, c.props), String.join(vm, access), String.join(vm, writeable));
    }

    private Reply rpc(String target, String method, Map<String, String> params) {
        RboClass cls = findClass(target);
        if (cls == null || !cls.name.equals("EmployeeList") || !method.equals(RPC_METHOD)) {
            return error("Unknown RPC method " + target + "," + method, null);
        }
        Reply r = new Reply();
        try {
            long from = Long.parseLong(params.get("CMDPARAM_1").trim());
            long to = Long.parseLong(params.get("CMDPARAM_2").trim());
            for (Map.Entry<String, String[]> e : employees.entrySet()) {
                long id = Long.parseLong(e.getKey());
                if (id >= from && id <= to) {
                    r.prop("EmpId", e.getKey());
                    r.prop("FirstName", e.getValue()[0]);
                    r.prop("LastName", e.getValue()[1]);
                }
            }
        } catch (RuntimeException e) {
            return error("Invalid range " + params.get("CMDPARAM_1") + " to " + params.get("CMDPARAM_2"), null);
        }
        return r;
    }
}
