// Stand-in actions of the business lists and tab screens: paged business lists (rz_yw_list,
// gz_yw_list, gzy_yw_list) over the seed's "business", fund records ("cap_records"), the business
// detail (yw_sqinfo/detail) and the appended files of a business ("fujian").
package com.ws.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ListActions {
    static final int PAGE = 5;

    private ListActions() {
    }

    static void register(final ApiServer s) {
        s.on("rz_yw_list/yw_list", r -> s.user(r) == null ? ApiServer.fail("请先登录") : page(r, rows(s, r.get("status"), "")));
        s.on("gz_yw_list/yw_list", r -> s.user(r) == null ? ApiServer.fail("请先登录") : page(r, rows(s, r.get("status"), r.get("is_sh"))));
        s.on("gzy_yw_list/yw_list", r -> s.user(r) == null ? ApiServer.fail("请先登录") : page(r, rows(s, r.get("status"), "")));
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
            List<JsonObject> rows = rows(s, "", r.get("is_sh"));
            JsonObject data = new JsonObject();
            data.addProperty("title", "业务概况");
            data.addProperty("total", "业务总数：" + rows.size());
            data.addProperty("todo", "待提交：" + rows(s, "1", r.get("is_sh")).size());
            data.addProperty("done", "已完成：" + rows(s, "3", r.get("is_sh")).size());
            return ApiServer.ok("获取成功", data, array(rows));
        });
        s.on("yw_sqinfo/detail", r -> {
            JsonObject b = business(s, r.get("ywid"));
            if (s.user(r) == null || b == null) {
                return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
            }
            String id = ApiServer.str(b, "id");
            String status = ApiServer.str(b, "status");
            JsonObject data = new JsonObject();
            data.addProperty("ywid", id);
            data.addProperty("title", ApiServer.str(b, "title"));
            data.addProperty("txt_title", "请核对申请信息，确认无误后提交");
            data.addProperty("money", ApiServer.str(b, "amount"));
            data.addProperty("bottom", "申请时间：" + ApiServer.str(b, "addtime"));
            data.addProperty("btnStatus", "1".equals(status) ? "1" : "2".equals(status) ? "0" : "3");
            data.addProperty("btnTit", "1".equals(status) ? "提交申请" : statusName(s, status));
            data.addProperty("btnLink", "1".equals(status) ? "function://tijiao?ywid=" + id : "");
            JsonArray list = new JsonArray();
            list.add(detailRow("1", "0", "申请信息", ""));
            list.add(detailRow("2", "1", "业务名称", ApiServer.str(b, "title")));
            list.add(detailRow("2", "0", "贷款金额", ApiServer.str(b, "amount")));
            list.add(detailRow("2", "0", "办理状态", statusName(s, status)));
            JsonObject files = detailRow("3", "0", "追加文件", "查看");
            files.addProperty("url", "activity://com.ws.bankgz.activity.AdditionalActivity?ywid=" + id);
            list.add(files);
            return ApiServer.ok("获取成功", data, list);
        });
        s.on("zjfujian/getzjList", r -> {
            JsonObject b = business(s, r.get("ywid"));
            if (s.user(r) == null || b == null) {
                return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("fujian")) {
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
        s.on("zjfujian/add", r -> {
            JsonObject b = business(s, r.get("ywid"));
            if (s.user(r) == null || b == null) {
                return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
            }
            if (r.get("mark").isEmpty()) {
                return ApiServer.fail("备注不能为空");
            }
            JsonArray all = s.seed.getAsJsonArray("fujian");
            JsonObject f = null;
            for (JsonElement e : all) {
                if (!r.get("id").isEmpty() && r.get("id").equals(ApiServer.str(e.getAsJsonObject(), "id"))) {
                    f = e.getAsJsonObject();
                }
            }
            if (f == null && !r.get("id").isEmpty()) {
                return ApiServer.fail("附件不存在");
            }
            if (f == null) {
                f = new JsonObject();
                f.addProperty("id", String.valueOf(all.size() + 1));
                f.addProperty("ywid", ApiServer.str(b, "id"));
                f.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                all.add(f);
            }
            f.addProperty("mark", r.get("mark"));
            JsonObject data = new JsonObject();
            data.addProperty("id", ApiServer.str(f, "id"));
            data.addProperty("ywid", ApiServer.str(b, "id"));
            data.addProperty("btnLink", "activity://com.ws.bankgz.activity.UploadDataActivity?ywid="
                    + ApiServer.str(b, "id") + "&id=" + ApiServer.str(f, "id"));
            return ApiServer.ok("添加成功", data, null);
        });
    }

    /** The business rows with that status and is_sh (empty or "0" status: any; empty is_sh: any). */
    private static List<JsonObject> rows(ApiServer s, String status, String isSh) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("business")) {
            JsonObject b = e.getAsJsonObject();
            String st = ApiServer.str(b, "status");
            if ((status.isEmpty() || status.equals("0") || status.equals(st))
                    && (isSh.isEmpty() || isSh.equals(ApiServer.str(b, "is_sh")))) {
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
            tab.addProperty("name", ApiServer.str(st, "name") + "(" + rows(s, ApiServer.str(st, "id"), isSh).size() + ")");
            list.add(tab);
        }
        return ApiServer.ok("获取成功", new JsonObject(), list);
    }

    private static JsonObject detailRow(String type, String bold, String title, String val) {
        JsonObject row = new JsonObject();
        row.addProperty("type_s", type);
        row.addProperty("bold", bold);
        row.addProperty("title", title);
        row.addProperty("val", val);
        return row;
    }

    static JsonObject business(ApiServer s, String id) {
        for (JsonElement e : s.seed.getAsJsonArray("business")) {
            if (!id.isEmpty() && id.equals(ApiServer.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject status(ApiServer s, String id) {
        for (JsonElement e : s.seed.getAsJsonArray("yw_status")) {
            if (id.equals(ApiServer.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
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
