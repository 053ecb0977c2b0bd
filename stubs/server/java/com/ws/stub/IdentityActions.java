// Stand-in actions of the identity screens (the real server is not available); see below.
package com.ws.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Identity actions: the personnel form of a business (gz_newbus/renyuan, tjrenyuan) and the ID check
 * (ocrface/index, upresult, regetorderid). A check is held per user, tag and extid in seed "ocrface"
 * and moves through fun_type 1 (ID card OCR) or 3 (name and number by hand) to 2 (face check); a
 * passed face check is reviewed (ising 1, fun_type 5) for two reads of index, then passed
 * (fun_type 0); a failed one is fun_type 4, whose new order id leads to entry by hand.
 */
final class IdentityActions {
    private static final Pattern ID_NO = Pattern.compile("^\\d{17}[\\dXx]$");

    private IdentityActions() {
    }

    static void register(ApiServer s) {
        s.on("gz_newbus/renyuan", r -> renyuan(s, r));
        s.on("gz_newbus/tjrenyuan", r -> tjrenyuan(s, r));
        s.on("ocrface/index", r -> index(s, r));
        s.on("ocrface/upresult", r -> upresult(s, r));
        s.on("ocrface/regetorderid", r -> regetorderid(s, r));
    }

    /** The form rows with the values last sent for the business; type 3 rows carry their image. */
    private static JsonObject renyuan(ApiServer s, ApiServer.Request r) {
        JsonObject refused = refuse(s, r);
        if (refused != null) {
            return refused;
        }
        JsonObject saved = personnel(s, r.get("ywid"), false);
        JsonArray list = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("renyuan_form")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            if ("1".equals(ApiServer.str(row, "type"))) {
                row.addProperty("val", saved == null ? "" : ApiServer.str(saved, ApiServer.str(row, "name")));
            } else if ("3".equals(ApiServer.str(row, "type"))) {
                row.addProperty("val", r.fileUrl(ApiServer.str(row, "img")));
            }
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", "提交");
        return ApiServer.ok("获取成功", data, list);
    }

    /** val is "name0_0value" pairs joined by "1_1"; every text row must be filled. */
    private static JsonObject tjrenyuan(ApiServer s, ApiServer.Request r) {
        JsonObject refused = refuse(s, r);
        if (refused != null) {
            return refused;
        }
        Map<String, String> sent = new HashMap<>();
        for (String pair : r.get("val").split("1_1")) {
            String[] nv = pair.split("0_0", 2);
            sent.put(nv[0], nv.length > 1 && !"null".equals(nv[1]) ? nv[1].trim() : "");
        }
        for (JsonElement e : s.seed.getAsJsonArray("renyuan_form")) {
            JsonObject row = e.getAsJsonObject();
            String name = ApiServer.str(row, "name");
            if ("1".equals(ApiServer.str(row, "type")) && sent.getOrDefault(name, "").isEmpty()) {
                return ApiServer.fail(ApiServer.str(row, "title") + "不能为空");
            }
        }
        if (!ID_NO.matcher(sent.get("id_card")).matches()) {
            return ApiServer.fail("身份证号格式不正确");
        }
        JsonObject saved = personnel(s, r.get("ywid"), true);
        for (JsonElement e : s.seed.getAsJsonArray("renyuan_form")) {
            String name = ApiServer.str(e.getAsJsonObject(), "name");
            if (!name.isEmpty()) {
                saved.addProperty(name, sent.get(name));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", "activity://com.ws.bankgz.ud.UploadInfoActivity?tag=renyuan&extid=" + r.get("ywid"));
        return ApiServer.ok("提交成功", data, null);
    }

    /** The check of the user for tag and extid, started at the ID card OCR when new. */
    private static JsonObject index(ApiServer s, ApiServer.Request r) {
        JsonObject user = s.user(r);
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        if (r.get("tag").isEmpty() || r.get("extid").isEmpty()) {
            return ApiServer.fail("参数错误");
        }
        JsonObject check = check(s, user, r.get("tag"), r.get("extid"));
        if (check == null) {
            check = new JsonObject();
            check.addProperty("uid", ApiServer.str(user, "uid"));
            check.addProperty("tag", r.get("tag"));
            check.addProperty("extid", r.get("extid"));
            check.addProperty("orders", 0);
            check.addProperty("fun_type", "1");
            check.addProperty("ising", "0");
            newOrder(check);
            s.seed.getAsJsonArray("ocrface").add(check);
        } else if ("1".equals(ApiServer.str(check, "ising"))) {
            int reads = check.get("reads").getAsInt() - 1;
            check.addProperty("reads", reads);
            if (reads <= 0) {
                check.addProperty("fun_type", "0");
                check.addProperty("ising", "0");
            }
        }
        return ApiServer.ok("获取成功", state(check), null);
    }

    /** The result of the step the check is at: 1 and 3 send name and number, 2 the face check's status. */
    private static JsonObject upresult(ApiServer s, ApiServer.Request r) {
        JsonObject user = s.user(r);
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        JsonObject check = check(s, user, r.get("tag"), r.get("extid"));
        if (check == null || !r.get("orderid").equals(ApiServer.str(check, "orderid"))) {
            return ApiServer.fail("认证订单无效");
        }
        String step = ApiServer.str(check, "fun_type");
        if (!step.equals(r.get("funtype"))) {
            return ApiServer.fail("认证状态已变化，请刷新");
        }
        if (step.equals("1") || step.equals("3")) {
            if (r.get("id_name").isEmpty() || !ID_NO.matcher(r.get("id_no")).matches()) {
                return ApiServer.fail("姓名或身份证号不正确");
            }
            check.addProperty("real_name", r.get("id_name"));
            check.addProperty("id_card", r.get("id_no"));
            check.addProperty("fun_type", "2");
        } else if (step.equals("2")) {
            boolean passed = "T".equals(r.get("status"));
            check.addProperty("fun_type", passed ? "5" : "4");
            check.addProperty("ising", passed ? "1" : "0");
            check.addProperty("reads", 2);
        } else {
            return ApiServer.fail("当前状态无需上传");
        }
        return ApiServer.ok("上传成功", null, null);
    }

    /** A new order id; a failed check goes on to entering the name and number by hand. */
    private static JsonObject regetorderid(ApiServer s, ApiServer.Request r) {
        JsonObject user = s.user(r);
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        JsonObject check = check(s, user, r.get("tag"), r.get("extid"));
        if (check == null) {
            return ApiServer.fail("认证记录不存在");
        }
        if ("4".equals(ApiServer.str(check, "fun_type"))) {
            check.addProperty("fun_type", "3");
        }
        newOrder(check);
        JsonObject data = new JsonObject();
        data.addProperty("orderid", ApiServer.str(check, "orderid"));
        return ApiServer.ok("获取成功", data, null);
    }

    private static JsonObject state(JsonObject check) {
        String step = ApiServer.str(check, "fun_type");
        String[] texts;
        if ("1".equals(ApiServer.str(check, "ising"))) {
            texts = new String[]{"人脸识别已完成，认证结果审核中", "返回"};
        } else if (step.equals("0")) {
            texts = new String[]{"身份认证已通过", "完成"};
        } else if (step.equals("1")) {
            texts = new String[]{"请拍摄身份证人像面进行识别", "身份证识别"};
        } else if (step.equals("2")) {
            texts = new String[]{"身份证已识别，请进行人脸识别", "人脸识别"};
        } else if (step.equals("3")) {
            texts = new String[]{"请输入姓名和身份证号", "输入身份信息"};
        } else {
            texts = new String[]{"人脸识别未通过", "重新认证"};
        }
        JsonObject data = new JsonObject();
        data.addProperty("msg", texts[0]);
        data.addProperty("btnmsg", texts[1]);
        data.addProperty("fun_type", step);
        data.addProperty("ising", ApiServer.str(check, "ising"));
        data.addProperty("orderid", ApiServer.str(check, "orderid"));
        data.addProperty("real_name", ApiServer.str(check, "real_name"));
        data.addProperty("id_card", ApiServer.str(check, "id_card"));
        return data;
    }

    private static void newOrder(JsonObject check) {
        int n = check.get("orders").getAsInt() + 1;
        check.addProperty("orders", n);
        check.addProperty("orderid", "OD" + ApiServer.str(check, "uid") + "-" + ApiServer.str(check, "tag")
                + "-" + ApiServer.str(check, "extid") + "-" + n);
    }

    private static JsonObject check(ApiServer s, JsonObject user, String tag, String extid) {
        for (JsonElement e : s.seed.getAsJsonArray("ocrface")) {
            JsonObject c = e.getAsJsonObject();
            if (ApiServer.str(c, "uid").equals(ApiServer.str(user, "uid")) && ApiServer.str(c, "tag").equals(tag)
                    && ApiServer.str(c, "extid").equals(extid)) {
                return c;
            }
        }
        return null;
    }

    /** Refuses an unknown token or business. */
    private static JsonObject refuse(ApiServer s, ApiServer.Request r) {
        if (s.user(r) == null) {
            return ApiServer.fail("请先登录");
        }
        for (JsonElement e : s.seed.getAsJsonArray("business")) {
            if (r.get("ywid").equals(ApiServer.str(e.getAsJsonObject(), "id"))) {
                return null;
            }
        }
        return ApiServer.fail("业务不存在");
    }

    private static JsonObject personnel(ApiServer s, String ywid, boolean create) {
        for (JsonElement e : s.seed.getAsJsonArray("renyuan")) {
            if (ywid.equals(ApiServer.str(e.getAsJsonObject(), "ywid"))) {
                return e.getAsJsonObject();
            }
        }
        if (!create) {
            return null;
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("ywid", ywid);
        s.seed.getAsJsonArray("renyuan").add(saved);
        return saved;
    }
}
