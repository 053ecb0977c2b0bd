// Stand-in actions for the attachment records (追加附件) of a business: zjfujian/create,
// uploadfujian, add and upzjfujian. Records live in the seed's "zjfujian" array as
// {id, ywid, mark, status ("0" open, "1" submitted), files: [server paths]}; id "" is the
// business's own attachment set. The files come from upload/index, whose "paths" the app sends.
package com.ws.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AttachmentActions {

    private AttachmentActions() {
    }

    static void register(final ApiServer s) {
        s.on("zjfujian/create", r -> {
            JsonObject rec = record(s, r);
            if (rec == null) {
                return refused(s, r);
            }
            JsonObject data = new JsonObject();
            boolean open = "0".equals(ApiServer.str(rec, "status"));
            data.addProperty("title", ApiServer.str(s.business(r.get("ywid")), "title")
                    + (r.get("id").isEmpty() ? "" : " 追加附件"));
            data.addProperty("val", ApiServer.str(rec, "mark"));
            data.addProperty("word", "请填写备注");
            data.addProperty("but_togzshow", open ? "1" : "0");
            data.addProperty("but_togz", "提交");
            data.addProperty("but_tjshow", open ? "1" : "0");
            data.addProperty("but_tj", "上传");
            JsonArray list = new JsonArray();
            int n = 0;
            for (JsonElement path : rec.getAsJsonArray("files")) {
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(++n));
                row.addProperty("img", "http://" + r.host + path.getAsString());
                list.add(row);
            }
            return ApiServer.ok("获取成功", data, list);
        });
        s.on("zjfujian/uploadfujian", r -> {
            JsonObject rec = openRecord(s, r);
            if (rec == null) {
                return refused(s, r);
            }
            if (!r.get("val").startsWith("/files/")) {
                return ApiServer.fail("请先上传图片");
            }
            rec.getAsJsonArray("files").add(r.get("val"));
            return ApiServer.ok("保存成功", null, null);
        });
        s.on("zjfujian/add", r -> {
            if (s.user(r) == null || s.business(r.get("ywid")) == null) {
                return refused(s, r);
            }
            if (r.get("mark").isEmpty()) {
                return ApiServer.fail("备注不能为空");
            }
            JsonObject data = new JsonObject();
            if (r.get("id").isEmpty()) {
                JsonObject rec = newRecord(s, r.get("ywid"), String.valueOf(s.seed.getAsJsonArray("zjfujian").size() + 1));
                rec.addProperty("mark", r.get("mark"));
                data.addProperty("btnLink", "activity://com.ws.bankgz.activity.UploadDataActivity?ywid="
                        + r.get("ywid") + "&id=" + ApiServer.str(rec, "id"));
                return ApiServer.ok("添加成功", data, null);
            }
            JsonObject rec = openRecord(s, r);
            if (rec == null) {
                return refused(s, r);
            }
            rec.addProperty("mark", r.get("mark"));
            return ApiServer.ok("备注已保存", data, null);
        });
        s.on("zjfujian/upzjfujian", r -> {
            JsonObject rec = openRecord(s, r);
            if (rec == null) {
                return refused(s, r);
            }
            if (rec.getAsJsonArray("files").size() == 0) {
                return ApiServer.fail("请先上传附件");
            }
            rec.addProperty("status", "1");
            return ApiServer.ok("提交成功", null, null);
        });
    }

    /** Why a request without its record was refused. */
    private static JsonObject refused(ApiServer s, ApiServer.Request r) {
        if (s.user(r) == null) {
            return ApiServer.fail("请先登录");
        }
        if (s.business(r.get("ywid")) == null) {
            return ApiServer.fail("业务不存在");
        }
        return ApiServer.fail(record(s, r) == null ? "附件记录不存在" : "附件已提交，不能修改");
    }

    /** The record (ywid, id) of a known user's business; the business's own set is made on first use. */
    private static JsonObject record(ApiServer s, ApiServer.Request r) {
        String ywid = r.get("ywid");
        if (s.user(r) == null || s.business(ywid) == null) {
            return null;
        }
        for (JsonElement e : s.seed.getAsJsonArray("zjfujian")) {
            JsonObject rec = e.getAsJsonObject();
            if (ywid.equals(ApiServer.str(rec, "ywid")) && r.get("id").equals(ApiServer.str(rec, "id"))) {
                return rec;
            }
        }
        return r.get("id").isEmpty() ? newRecord(s, ywid, "") : null;
    }

    private static JsonObject openRecord(ApiServer s, ApiServer.Request r) {
        JsonObject rec = record(s, r);
        return rec != null && "0".equals(ApiServer.str(rec, "status")) ? rec : null;
    }

    private static JsonObject newRecord(ApiServer s, String ywid, String id) {
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id);
        rec.addProperty("ywid", ywid);
        rec.addProperty("mark", "");
        rec.addProperty("status", "0");
        rec.add("files", new JsonArray());
        rec.addProperty("addtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        s.seed.getAsJsonArray("zjfujian").add(rec);
        return rec;
    }
}
