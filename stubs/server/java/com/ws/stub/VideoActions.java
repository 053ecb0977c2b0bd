// Stand-in actions of the video screens: the video list of a business, what an application
// (seed "sqlist") shows its applicant or its other party (getQzOfLookXy / getElseLookXy, also read
// by the signing screen), and the recorded video of an application (SqlistOfVideo).
package com.ws.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class VideoActions {
    private VideoActions() {
    }

    static void register(ApiServer s) {
        s.on("gz_yw_list/VideoInfo", r -> videoInfo(s, r));
        s.on("mysqlist/getQzOfLookXy", r -> look(s, r, false));
        s.on("mysqlist/getElseLookXy", r -> look(s, r, true));
        s.on("mysqlist/SqlistOfVideo", r -> saveVideo(s, r));
    }

    /** gz_yw_list/VideoInfo: one row per video of business "ywid", files as absolute links. */
    private static JsonObject videoInfo(ApiServer s, ApiServer.Request r) {
        if (s.user(r) == null) {
            return ApiServer.fail("请先登录");
        }
        String ywid = r.get("ywid");
        if (s.business(ywid) == null) {
            return ApiServer.fail("业务不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (ywid.equals(ApiServer.str(v, "ywid"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", ApiServer.str(v, "id"));
                row.addProperty("title", ApiServer.str(v, "title"));
                row.addProperty("text", ApiServer.str(v, "text"));
                row.addProperty("img", r.fileUrl(ApiServer.str(v, "img")));
                row.addProperty("link", r.fileUrl(ApiServer.str(v, "link")));
                list.add(row);
            }
        }
        return ApiServer.ok("获取成功", new JsonObject(), list);
    }

    /**
     * The application "id" as its applicant (uid) or, for getElseLookXy, its other party
     * (else_uid) sees it: the agreement page, whether it may still be signed (no signature "path"
     * kept by mysqlist/SqlistOfSq), the texts and time
     * limit of the video, and the link of the video recorded so far ("" before).
     */
    private static JsonObject look(ApiServer s, ApiServer.Request r, boolean other) {
        JsonObject sq = application(s, r, other);
        if (sq == null) {
            return ApiServer.fail(s.user(r) == null ? "请先登录" : "申请不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", ApiServer.str(sq, "id"));
        boolean signed = !ApiServer.str(sq, "path").isEmpty();
        data.addProperty("sq_sub", signed ? ApiServer.str(sq, "title") + "已签字" : ApiServer.str(sq, "sq_sub"));
        data.addProperty("link_url", r.fileUrl(ApiServer.str(sq, "page")));
        data.addProperty("is_click", signed ? "0" : "1");
        data.addProperty("ts", ApiServer.str(sq, "ts"));
        data.addProperty("notice", ApiServer.str(sq, "notice"));
        data.addProperty("msg", ApiServer.str(sq, "msg"));
        data.addProperty("maxtime", ApiServer.str(sq, "maxtime"));
        data.addProperty("url", ApiServer.str(sq, other ? "else_video" : "video"));
        return ApiServer.ok("获取成功", data, null);
    }

    /** mysqlist/SqlistOfVideo: keeps the uploaded video ("pre" + "path") as the applicant's or, zy 1, the other party's. */
    private static JsonObject saveVideo(ApiServer s, ApiServer.Request r) {
        boolean other = "1".equals(r.get("zy"));
        JsonObject sq = application(s, r, other);
        if (sq == null) {
            return ApiServer.fail(s.user(r) == null ? "请先登录" : "申请不存在");
        }
        if (!r.get("path").startsWith("/files/up_")) {
            return ApiServer.fail("请先上传视频");
        }
        sq.addProperty(other ? "else_video" : "video", r.get("pre") + r.get("path"));
        return ApiServer.ok("视频提交成功", null, null);
    }

    /** The application "id" whose applicant (or other party) is the request's user, or null. */
    private static JsonObject application(ApiServer s, ApiServer.Request r, boolean other) {
        JsonObject user = s.user(r);
        JsonObject sq = ApiServer.find(s.seed.getAsJsonArray("sqlist"), "id", r.get("id"));
        if (user == null || sq == null || !ApiServer.str(user, "id").equals(ApiServer.str(sq, other ? "else_uid" : "uid"))) {
            return null;
        }
        return sq;
    }
}
