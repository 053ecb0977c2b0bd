// Stand-in actions of the business lists and tab screens: paged business lists (rz_yw_list,
// gz_yw_list, gzy_yw_list) over the seed's "business", fund records ("cap_records") and the list of
// the appended files of a business ("zjfujian", added to by AttachmentActions' zjfujian/add).
package com.ws.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ListActions {
    static final int PAGE = 5;

    private ListActions() {
    }

    static void register(final ApiServer s) {
        s.on("rz_yw_list/yw_list", r -> s.user(r) == null ? ApiServer.fail("请先登录") : page(r, rows(s, r.get("status"), "", false)));
        s.on("gz_yw_list/yw_list", r -> s.user(r) == null ? ApiServer.fail("请先登录") : page(r, rows(s, r.get("status"), r.get("is_sh"), false)));
        s.on("gzy_yw_list/yw_list", r -> s.user(r) == null ? ApiServer.fail("请先登录") : page(r, rows(s, r.get("status"), "", false)));
        s.on("gz_yw_list/get_title", r -> s.user(r) == null ? ApiServer.fail("请先登录") : titles(s, r.get("is_sh")));
        s.on("gzy_yw_list/get_title", r -> s.user(r) == null ? ApiServer.fail("请先登录") : titles(s, ""));
        s.on("rz_yw_list/get_cap_record", r -> {
            if (s.user(r) == null) {
                return ApiServer.fail("请先登录");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.seed.getAsJsonArray("cap_records")) {
                rows.add(e.getAsJsonObject());
            }
            return page(r, rows);
        });
        s.on("gz_yw_list/index", r -> {
            if (s.user(r) == null) {
                return ApiServer.fail("请先登录");
            }
            List<JsonObject> rows = rows(s, "", r.get("is_sh"), true);
            JsonObject data = new JsonObject();
            data.addProperty("title", "业务概况");
            data.addProperty("total", "业务总数：" + rows.size());
            data.addProperty("todo", "待提交：" + rows(s, "1", r.get("is_sh"), true).size());
            data.addProperty("done", "已完成：" + rows(s, "6", r.get("is_sh"), true).size());
            return ApiServer.ok("获取成功", data, array(rows));
        });
        s.on("zjfujian/getzjList", r -> {
            JsonObject b = s.business(r.get("ywid"));
            if (s.user(r) == null || b == null) {
                return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("zjfujian")) {
                JsonObject f = e.getAsJsonObject();
                if (ApiServer.str(f, "ywid").equals(ApiServer.str(b, "id"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", ApiServer.str(f, "id"));
                    row.addProperty("title", ApiServer.str(f, "mark"));
                    row.addProperty("addtime", ApiServer.str(f, "addtime"));
                    row.addProperty("url", "activity://com.ws.bankgz.activity.UploadDataActivity?ywid="
                            + ApiServer.str(b, "id") + "&id=" + ApiServer.str(f, "id"));
                    list.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("title", ApiServer.str(b, "title"));
            data.addProperty("count", "已追加 " + list.size() + " 份");
            JsonObject add = new JsonObject();
            add.addProperty("title", "＋ 追加文件");
            add.addProperty("addtime", "");
            add.addProperty("function", "zjfujianadd");
            list.add(add);
            return ApiServer.ok("获取成功", data, list);
        });
    }

    /**
     * The business rows with that status and is_sh (empty or "0" status: any; empty is_sh: any). The
     * business center (is_sh 1) also lists every business awaiting review (2), linked to the reviewer's detail.
     */
    private static List<JsonObject> rows(ApiServer s, String status, String isSh, boolean center) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("business")) {
            JsonObject b = e.getAsJsonObject();
            String st = ApiServer.str(b, "status");
            boolean review = center && isSh.equals("1") && st.equals("2");
            if ((status.isEmpty() || status.equals("0") || status.equals(st))
                    && (isSh.isEmpty() || isSh.equals(ApiServer.str(b, "is_sh")) || review)) {
                String id = ApiServer.str(b, "id");
                JsonObject row = new JsonObject();
                row.addProperty("id", id);
                row.addProperty("ywid", id);
                row.addProperty("title", ApiServer.str(b, "title"));
                row.addProperty("money", "金额：" + ApiServer.str(b, "amount"));
                row.addProperty("addtime", ApiServer.str(b, "addtime"));
                row.addProperty("status", st);
                row.addProperty("status_name", statusName(s, st));
                String color = ApiServer.str(status(s, st), "color");
                row.addProperty("color", color.isEmpty() ? "#333333" : color);
                row.addProperty("url", "1".equals(st) ? "activity://com.ws.bankgz.activity.LoanWriteActivity?ywid=" + id
                        : review ? "activity://com.ws.bankgz.activity.LoanWriteActivity?ywid=" + id + "&is_sh=1"
                        : "activity://com.ws.bankgz.activity.GongZActivity?ywid=" + id);
                rows.add(row);
            }
        }
        return rows;
    }

    /** Page n (PAGE rows each) of the rows; an empty list after the last. */
    private static JsonObject page(ApiServer.Request r, List<JsonObject> rows) {
        int n;
        try {
            n = Integer.parseInt(r.get("n"));
        } catch (NumberFormatException e) {
            return ApiServer.fail("页码错误");
        }
        List<JsonObject> page = n < 0 ? new ArrayList<JsonObject>()
                : rows.subList(Math.min(rows.size(), n * PAGE), Math.min(rows.size(), (n + 1) * PAGE));
        JsonObject data = new JsonObject();
        data.addProperty("n", String.valueOf(n));
        data.addProperty("total", String.valueOf(rows.size()));
        return ApiServer.ok("获取成功", data, array(page));
    }

    /** The tabs: one per status of "yw_status", named with the count of its business. */
    private static JsonObject titles(ApiServer s, String isSh) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("yw_status")) {
            JsonObject st = e.getAsJsonObject();
            JsonObject tab = new JsonObject();
            tab.addProperty("id", ApiServer.str(st, "id"));
            tab.addProperty("name", ApiServer.str(st, "name") + "(" + rows(s, ApiServer.str(st, "id"), isSh, false).size() + ")");
            list.add(tab);
        }
        return ApiServer.ok("获取成功", new JsonObject(), list);
    }

    private static JsonObject status(ApiServer s, String id) {
        JsonObject status = ApiServer.find(s.seed.getAsJsonArray("yw_status"), "id", id);
        return status == null ? new JsonObject() : status;
    }

    private static String statusName(ApiServer s, String id) {
        return ApiServer.str(status(s, id), "name");
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            a.add(o);
        }
        return a;
    }
}
