// Stand-in for the county registration office's server, which can't be had here.
// This is its in-memory state: users, sessions, records, appointments, notices, advices,
// SMS codes and uploads, plus the office's fixed lists (category tree, businesses, tables,
// windows, time slots, places, areas, news and pages). It starts from /seed.json on the class path.
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
    public static class User {
        public String user_id, u_account, u_phone, u_pwd, identity, u_grade = "0";
        public String u_email = "", u_name = "", u_img = "", u_sex = "", u_jiguan = "", id_front_img = "", id_rear_img = "";
    }

    /** An entry of the category tree: a business, or (with `three`) a group of businesses. */
    public static class Item {
        public String id, img, name;
        public List<Item> three;
    }

    public static class Category {
        public String name;
        public List<Item> two;
    }

    /** A business ("variable"); its name comes from the category tree. */
    public static class Business {
        public String chuangkou, content;
        public List<String> tables;
        public transient String name;
    }

    /** A form table: its page file (as in the app's BusConstants), display name and fields. */
    public static class Table {
        public String file, sname;
        public Map<String, String> fields;
    }

    public static class Option {
        public String id, name;
    }

    public static class Slot {
        public String value, text;
    }

    public static class Page {
        public String id, title, body;
        public boolean page; // true: a page such as the agreement, not listed as news
    }

    /** A registration record ("dengji"); status "0" pending, "1" passed, "2" failed. */
    public static class Record {
        public String id, userId, vid, status = "0", quyu = "", remark = "", biaogeData = "";
        public List<String> images = new ArrayList<>();
        public long time;
        public int minutesAgo; // seed only: time = load time less this
    }

    public static class Appointment {
        public String id, userId, wd, lx, day, timeid, master, utel;
        public boolean cancelled;
    }

    public static class Notice {
        public String id, userId, title, msg, n_date;
    }

    public static class Advice {
        public String id, userId, msg;
        public long time;
    }

    public List<User> users;
    public List<Category> categories;
    public Map<String, Business> businesses;
    public Map<String, Table> tables;
    public List<Option> windows, places, areas;
    public List<Slot> slots;
    public List<Page> news;
    public Page fees, about;
    public List<Record> records;
    public List<Appointment> appointments = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Advice> advices = new ArrayList<>();
    public Map<String, String> sessions = new HashMap<>(); // session id -> user id
    public Map<String, String> smsCodes = new HashMap<>(); // phone -> last code sent
    public Map<String, byte[]> uploads = new HashMap<>(); // file name -> bytes
    public int nextId = 1000;

    static State load() {
        State s = new Gson().fromJson(new InputStreamReader(
                State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), State.class);
        long now = System.currentTimeMillis();
        for (Record r : s.records) {
            r.time = now - r.minutesAgo * 60000L;
        }
        for (Category c : s.categories) {
            for (Item i : c.two) {
                s.nameBusiness(i);
                if (i.three != null) {
                    for (Item t : i.three) {
                        s.nameBusiness(t);
                    }
                }
            }
        }
        return s;
    }

    private void nameBusiness(Item item) {
        Business b = businesses.get(item.id);
        if (b != null) {
            b.name = item.name;
        }
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public User user(String id) {
        for (User u : users) {
            if (u.user_id.equals(id)) return u;
        }
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) {
            if (u.u_phone.equals(phone)) return u;
        }
        return null;
    }

    /** Looks a user up by phone or e-mail. */
    public User userByLogin(String key) {
        for (User u : users) {
            if (key != null && !key.isEmpty() && (key.equals(u.u_phone) || key.equals(u.u_email))) return u;
        }
        return null;
    }

    public Record record(String id) {
        for (Record r : records) {
            if (r.id.equals(id)) return r;
        }
        return null;
    }

    public static Option find(List<Option> list, String id) {
        for (Option o : list) {
            if (o.id.equals(id)) return o;
        }
        return null;
    }

    public Slot slot(String value) {
        for (Slot s : slots) {
            if (s.value.equals(value)) return s;
        }
        return null;
    }

    public Page news(String id) {
        for (Page p : news) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    /** The table whose page file is this name (e.g. "w_diya.jsp" gives "diyajiazhi"), or null. */
    public String tableOfFile(String file) {
        for (Map.Entry<String, Table> e : tables.entrySet()) {
            if (e.getValue().file.equals(file)) return e.getKey();
        }
        return null;
    }
}
