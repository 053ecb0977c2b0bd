// Stand-in actions of the business forms and detail screens: new business (gz_newbus), the user's
// data form (user_center), the business detail and its steps (gz_yw_list, Tjtogz), authorization
// (yw_sqdetail, yw_shouquan) and notarization (yw_sqinfo gongzheng/subinfo). They change the business
// held in the seed's "business" array.
package com.ws.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class FormActions {
    /** Business states: what each is called and what the detail offers in it. */
    static final String[] STATUS = {"已取消", "待提交", "待审核", "待激活", "已激活", "公证处理中", "已提交公证", "审核不通过"};
    private static final String ACT = "activity://com.ws.bankgz.activity.";

    private FormActions() {
    }

    static void register(final ApiServer s) {
        s.on("gz_newbus/add_index", r -> s.user(r) == null ? ApiServer.fail("请先登录")
                : ApiServer.ok("获取成功", obj("title", "提交"), s.seed.getAsJsonArray("newbus_form")));
        s.on("gz_newbus/typeselect", r -> s.user(r) == null ? ApiServer.fail("请先登录")
                : ApiServer.ok("获取成功", null, s.seed.getAsJsonArray("newbus_types")));
        s.on("gz_newbus/createyw", r -> createyw(s, r));
        s.on("user_center/rz_zl", r -> profile(s, r));
        s.on("user_center/zlsubmit", r -> saveProfile(s, r));
        s.on("gz_yw_list/detail", r -> detail(s, r));
        s.on("gz_yw_list/qxyw", r -> step(s, r, "0", "业务已取消", "1", "7"));
        s.on("gz_yw_list/shfail", r -> r.get("mark").isEmpty() ? ApiServer.fail("原因不能为空")
                : step(s, r, "7", "已退回", "2"));
        s.on("gz_yw_list/tjtoadmin", r -> step(s, r, "2", "已提交审核", "1", "7"));
        s.on("gz_yw_list/tjtousers", r -> step(s, r, "3", "审核通过，已转交用户", "2"));
        s.on("gz_yw_list/activity", r -> step(s, r, "4", "业务已激活", "3"));
        s.on("gz_yw_list/tjtogz", r -> step(s, r, "6", "已提交公证", "4"));
        s.on("Tjtogz/tjtoadmin", r -> pollNotary(s, r));
        s.on("yw_sqdetail/detail", r -> authorization(s, r));
        s.on("yw_shouquan/agree", r -> agree(s, r));
        s.on("yw_sqinfo/gongzheng", r -> notarization(s, r));
        s.on("yw_sqinfo/subinfo", r -> submitInfo(s, r));
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** The business of the request's ywid, or null. */
    static JsonObject business(ApiServer s, ApiServer.Request r) {
        return s.business(r.get("ywid"));
    }

    /** val packs "name0_0value" entries joined by "1_1"; the last one is the type's "name0_0" + id. */
    private static JsonObject createyw(ApiServer s, ApiServer.Request r) {
        JsonObject user = s.user(r);
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        String[] parts = r.get("val").split("1_1", -1);
        JsonArray form = s.seed.getAsJsonArray("newbus_form");
        JsonArray fields = new JsonArray();
        JsonObject type = null;
        for (int i = 0; i < form.size(); i++) {
            JsonObject f = form.get(i).getAsJsonObject();
            String value = "";
            for (String p : parts) {
                if (p.startsWith(ApiServer.str(f, "name") + "0_0")) {
                    value = p.substring(ApiServer.str(f, "name").length() + 3);
                }
            }
            if ("2".equals(ApiServer.str(f, "type"))) {
                for (JsonElement t : s.seed.getAsJsonArray("newbus_types")) {
                    if (ApiServer.str(t.getAsJsonObject(), "id").equals(value)) {
                        type = t.getAsJsonObject();
                    }
                }
                if (type == null) {
                    return ApiServer.fail("请选择" + ApiServer.str(f, "title"));
                }
            } else if (value.isEmpty() || value.equals("null")) {
                return ApiServer.fail("请填写" + ApiServer.str(f, "title"));
            } else {
                fields.add(obj("title", ApiServer.str(f, "title"), "val", value, "name", ApiServer.str(f, "name")));
            }
        }
        JsonArray all = s.seed.getAsJsonArray("business");
        int id = 0;
        for (JsonElement e : all) {
            id = Math.max(id, Integer.parseInt(ApiServer.str(e.getAsJsonObject(), "id")));
        }
        String amount = "";
        for (JsonElement f : fields) {
            if ("amount".equals(ApiServer.str(f.getAsJsonObject(), "name"))) {
                amount = ApiServer.str(f.getAsJsonObject(), "val");
            }
        }
        JsonObject b = obj("id", String.valueOf(id + 1), "title", ApiServer.str(type, "name"), "status", "1",
                "is_sh", "0", "amount", amount, "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                "uid", ApiServer.str(user, "uid"));
        b.add("fields", fields);
        all.add(b);
        return ApiServer.ok("创建成功", obj("ywid", String.valueOf(id + 1),
                "url", ACT + "LoanWriteActivity?ywid=" + (id + 1) + "&is_sh=0"), null);
    }

    private static String profileValue(JsonObject user, String field) {
        return user.has(field) ? ApiServer.str(user, field) : field.equals("tel") ? ApiServer.str(user, "u_phone") : "";
    }

    private static JsonObject profile(ApiServer s, ApiServer.Request r) {
        JsonObject user = s.user(r);
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        JsonArray list = new JsonArray();
        list.add(obj("title", "电话", "val", profileValue(user, "tel")));
        list.add(obj("title", "邮箱", "val", profileValue(user, "email")));
        list.add(obj("title", "地址", "val", profileValue(user, "address")));
        return ApiServer.ok("获取成功", null, list);
    }

    private static JsonObject saveProfile(ApiServer s, ApiServer.Request r) {
        JsonObject user = s.user(r);
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        if (!r.get("tel").matches("1\\d{10}")) {
            return ApiServer.fail("电话格式不正确");
        }
        if (!r.get("email").isEmpty() && !r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return ApiServer.fail("邮箱格式不正确");
        }
        for (String f : new String[]{"tel", "email", "address"}) {
            user.addProperty(f, r.get(f));
        }
        return ApiServer.ok("保存成功", null, null);
    }

    /** The business's rows: its fields, else its title, amount and time. */
    static JsonArray fields(JsonObject b) {
        if (b.has("fields")) {
            return b.getAsJsonArray("fields");
        }
        JsonArray list = new JsonArray();
        list.add(obj("title", "业务名称", "val", ApiServer.str(b, "title")));
        list.add(obj("title", "贷款金额", "val", ApiServer.str(b, "amount")));
        list.add(obj("title", "申请时间", "val", ApiServer.str(b, "addtime")));
        return list;
    }

    private static JsonObject detail(ApiServer s, ApiServer.Request r) {
        JsonObject b = business(s, r);
        if (s.user(r) == null || b == null) {
            return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
        }
        String st = ApiServer.str(b, "status");
        boolean admin = "1".equals(r.get("is_sh"));
        boolean editable = st.equals("1") && !admin;
        JsonObject d = obj("title", ApiServer.str(b, "title"), "top_show", "1", "top_title", STATUS[Integer.parseInt(st)],
                "top_txt", st.equals("7") ? "原因：" + ApiServer.str(b, "mark") : "业务编号 " + ApiServer.str(b, "id"),
                "is_edit_show", editable ? "1" : "0", "exid", st.equals("5") ? "2" : "0",
                "btn_show", "0", "left_btn_show", "0");
        String[] btn = st.equals("1") || st.equals("7") ? new String[]{st.equals("1") ? "提交审核" : "重新提交", "tjtoadmin"}
                : st.equals("2") && admin ? new String[]{"审核通过", "tjtousers"}
                : st.equals("3") ? new String[]{"激活业务", "activity_s"}
                : st.equals("4") ? new String[]{"提交公证", admin ? "tjtogz" : "Tjtogz"} : null;
        if (btn != null) {
            d.addProperty("btn_show", "1");
            d.addProperty("btn_n", btn[0]);
            d.addProperty("btn_link", "function://" + btn[1]);
        }
        if (st.equals("1") || st.equals("7") || (st.equals("2") && admin)) {
            d.addProperty("left_btn_show", "1");
            d.addProperty("left_btn", st.equals("2") ? "审核不通过" : "取消业务");
            d.addProperty("left_btn_link", st.equals("2") ? "function://shfail" : "function://qxyw");
        }
        JsonArray list = new JsonArray();
        list.add(obj("type", "1", "title", "业务信息"));
        for (JsonElement f : fields(b)) {
            JsonObject row = f.getAsJsonObject().deepCopy();
            row.addProperty("type", editable && "1".equals(r.get("is_edit")) ? "2" : "3");
            list.add(row);
        }
        String q = "?ywid=" + ApiServer.str(b, "id");
        list.add(obj("type", "1", "title", "相关事项"));
        list.add(obj("type", "3", "title", "授权确认", "val", "1".equals(ApiServer.str(b, "sq")) ? "已授权" : "未授权",
                "url", ACT + "AuthorizedContentActivity" + q));
        list.add(obj("type", "3", "title", "公证信息", "val", "查看", "url", ACT + "NotarizationActivity" + q));
        list.add(obj("type", "3", "title", "资料提交", "val", "查看", "url", ACT + "DatasubActivity" + q));
        list.add(obj("type", "3", "title", "人员信息", "val", "填写", "url", ACT + "IdentityTxActivity" + q));
        list.add(obj("type", "3", "title", "公证申请表", "val", "签字",
                "url", "activity://com.ws.app.notarization.WebActivity?orderid=" + ApiServer.str(b, "id") + "&type=1&step=5"));
        for (String field : new String[]{"uid", "else_uid"}) {
            JsonObject sq = application(s, b, s.user(r), field);
            if (sq != null) {
                boolean other = field.equals("else_uid");
                boolean recorded = !ApiServer.str(sq, other ? "else_video" : "video").isEmpty();
                list.add(obj("type", "3", "title", other ? "对方视频确认" : "视频确认", "val", recorded ? "查看" : "录制", "url",
                        "activity://com.ws.app.notarization.VideoRecording?sqlist_id=" + ApiServer.str(sq, "id") + "&status="
                                + (recorded ? "1" : "0") + "&step=4" + (other ? "&zy=1" : "")));
            }
        }
        list.add(obj("type", "3", "title", "追加文件", "val", "查看", "url", ACT + "AdditionalActivity" + q));
        list.add(obj("type", "3", "title", "公证详情", "val", "查看", "url", ACT + "GongZActivity" + q));
        return ApiServer.ok("获取成功", d, list);
    }

    /** The first application of business b whose "field" (uid: applicant, else_uid: other party) is the user, or null. */
    private static JsonObject application(ApiServer s, JsonObject b, JsonObject user, String field) {
        for (JsonElement e : s.seed.getAsJsonArray("sqlist")) {
            JsonObject sq = e.getAsJsonObject();
            if (ApiServer.str(sq, "ywid").equals(ApiServer.str(b, "id")) && ApiServer.str(sq, field).equals(ApiServer.str(user, "id"))) {
                return sq;
            }
        }
        return null;
    }

    /** Moves the business to status "to" when it is in one of "from". */
    private static JsonObject step(ApiServer s, ApiServer.Request r, String to, String msg, String... from) {
        JsonObject b = business(s, r);
        if (s.user(r) == null || b == null) {
            return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
        }
        for (String f : from) {
            if (f.equals(ApiServer.str(b, "status"))) {
                b.addProperty("status", to);
                if (!r.get("mark").isEmpty()) {
                    b.addProperty("mark", r.get("mark"));
                }
                return ApiServer.ok(msg, null, null);
            }
        }
        return ApiServer.fail("业务" + STATUS[Integer.parseInt(ApiServer.str(b, "status"))] + "，不能办理");
    }

    /** Submission to the notary office: code 2 while it works (two polls), then 1; 0 when it can't be submitted. */
    private static JsonObject pollNotary(ApiServer s, ApiServer.Request r) {
        JsonObject b = business(s, r);
        if (s.user(r) == null || b == null) {
            return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
        }
        String st = ApiServer.str(b, "status");
        if (st.equals("4")) {
            b.addProperty("status", "5");
            b.addProperty("polls", 0);
        } else if (st.equals("5")) {
            int polls = b.get("polls").getAsInt() + 1;
            b.addProperty("polls", polls);
            if (polls >= 2) {
                b.addProperty("status", "6");
                return ApiServer.ok("提交公证成功", obj("code", "1", "msg", "提交公证成功"), null);
            }
        } else {
            String msg = "业务" + STATUS[Integer.parseInt(st)] + "，不能提交公证";
            return ApiServer.ok(msg, obj("code", "0", "msg", msg), null);
        }
        return ApiServer.ok("公证处处理中", obj("code", "2", "msg", "公证处处理中，请稍候…"), null);
    }

    private static JsonObject authorization(ApiServer s, ApiServer.Request r) {
        JsonObject b = business(s, r);
        if (s.user(r) == null || b == null) {
            return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
        }
        boolean agreed = "1".equals(ApiServer.str(b, "sq"));
        JsonArray list = new JsonArray();
        list.add(obj("title", "业务名称", "val", ApiServer.str(b, "title")));
        list.add(obj("title", "授权状态", "val", agreed ? "已授权" : "未授权"));
        list.add(obj("title", "授权协议", "val", "查看", "url", "http://" + r.host + "/agreement.html"));
        return ApiServer.ok("获取成功", obj("title", "授权确认", "txt_title", "请阅读授权协议后确认",
                "bottom", "授权后公证处可核实本业务的相关信息", "name", agreed ? "已授权" : "同意授权",
                "status", agreed ? "0" : "1", "ts", "本人同意授权公证处查询、核实「" + ApiServer.str(b, "title") + "」的相关信息。"), list);
    }

    private static JsonObject agree(ApiServer s, ApiServer.Request r) {
        JsonObject b = business(s, r);
        if (s.user(r) == null || b == null) {
            return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
        }
        if ("1".equals(ApiServer.str(b, "sq"))) {
            return ApiServer.fail("已授权，无需重复授权");
        }
        b.addProperty("sq", "1");
        return ApiServer.ok("授权成功", null, null);
    }

    private static JsonObject notarization(ApiServer s, ApiServer.Request r) {
        JsonObject b = business(s, r);
        JsonObject user = s.user(r);
        if (user == null || b == null) {
            return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
        }
        boolean sent = "1".equals(ApiServer.str(b, "sub"));
        String id = ApiServer.str(b, "id");
        JsonArray list = new JsonArray();
        JsonObject sq = application(s, b, user, "uid");
        if (sq != null) {
            list.add(obj("title", "申请人签字", "val", "去签字", "qz_url",
                    "activity://com.ws.bankgz.activity.SignatureActivity?sqlist_id=" + ApiServer.str(sq, "id") + "&title=申请人签字"));
        }
        list.add(obj("title", "公证申请书", "val", "查看", "qz_url", "http://" + r.host + "/agreement.html"));
        return ApiServer.ok("获取成功", obj("title", "公证信息", "head_title", ApiServer.str(user, "showname") + "  " + ApiServer.str(b, "title"),
                "head_right", "业务详情", "head_right_link", ACT + "LoanWriteActivity?ywid=" + id + "&is_sh=0", "is_show", "1",
                "portrait", r.fileUrl(ApiServer.str(user, "u_avatar")), "txt_title", "请核对公证材料后提交",
                "bottom", sent ? "材料已提交，等待公证处审核" : "提交后不可修改", "btn_title", sent ? "已提交" : "提交公证材料",
                "yw_status", sent ? "0" : "1"), list);
    }

    private static JsonObject submitInfo(ApiServer s, ApiServer.Request r) {
        JsonObject b = business(s, r);
        if (s.user(r) == null || b == null) {
            return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
        }
        if ("1".equals(ApiServer.str(b, "sub"))) {
            return ApiServer.fail("资料已提交");
        }
        b.addProperty("sub", "1");
        return ApiServer.ok("提交成功", null, null);
    }
}
