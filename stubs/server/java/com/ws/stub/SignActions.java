// Stand-in actions of signing (the real server is not available): the signature of an application
// (mysqlist/SqlistOfSq; VideoActions answers mysqlist/getQzOfLookXy) and the pages signed for an order (yungz/typeinfo,
// yungz/sign). The pages are files served under /files/. What is signed is kept in the seed's
// "sqlist" entries and its "signs" array.
package com.ws.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SignActions {

    private SignActions() {
    }

    static void register(ApiServer s) {
        s.on("mysqlist/SqlistOfSq", r -> signAgreement(s, r));
        s.on("yungz/typeinfo", r -> typeInfo(s, r));
        s.on("yungz/sign", r -> signType(s, r));
    }

    /** Keeps the signature picture (path and pre from upload/index) of the agreement. */
    private static JsonObject signAgreement(ApiServer s, ApiServer.Request r) {
        if (s.user(r) == null) {
            return ApiServer.fail("请先登录");
        }
        JsonObject item = ApiServer.find(s.seed.getAsJsonArray("sqlist"), "id", r.get("id"));
        if (item == null) {
            return ApiServer.fail("协议不存在");
        }
        if (r.get("path").isEmpty()) {
            return ApiServer.fail("请先签字");
        }
        item.addProperty("path", r.get("path"));
        item.addProperty("pre", r.get("pre"));
        return ApiServer.ok("签字成功", null, null);
    }

    /** The page of one type for an order, and whether it is signed ("ok" 1). */
    private static JsonObject typeInfo(ApiServer s, ApiServer.Request r) {
        JsonObject type = orderType(s, r);
        if (type == null) {
            return ApiServer.fail("订单或类型不存在");
        }
        JsonObject signed = sign(s, r);
        JsonObject data = new JsonObject();
        data.addProperty("title", ApiServer.str(type, "title"));
        data.addProperty("weburl", r.fileUrl(ApiServer.str(type, "page")));
        data.addProperty("ok", signed == null ? "0" : "1");
        data.addProperty("path", signed == null ? "" : "http://" + r.host + ApiServer.str(signed, "path"));
        return ApiServer.ok("获取成功", data, null);
    }

    private static JsonObject signType(ApiServer s, ApiServer.Request r) {
        if (orderType(s, r) == null) {
            return ApiServer.fail("订单或类型不存在");
        }
        if (r.get("path").isEmpty()) {
            return ApiServer.fail("请先签字");
        }
        JsonObject signed = sign(s, r);
        if (signed == null) {
            signed = new JsonObject();
            signed.addProperty("orderid", r.get("orderid"));
            signed.addProperty("type", r.get("type"));
            s.seed.getAsJsonArray("signs").add(signed);
        }
        signed.addProperty("path", r.get("path"));
        return ApiServer.ok("签字成功", null, null);
    }

    /** The type asked for, when the order (a business id) exists too; else null. */
    private static JsonObject orderType(ApiServer s, ApiServer.Request r) {
        if (s.business(r.get("orderid")) == null) {
            return null;
        }
        return ApiServer.find(s.seed.getAsJsonArray("sign_types"), "type", r.get("type"));
    }

    private static JsonObject sign(ApiServer s, ApiServer.Request r) {
        for (JsonElement e : s.seed.getAsJsonArray("signs")) {
            JsonObject o = e.getAsJsonObject();
            if (r.get("orderid").equals(ApiServer.str(o, "orderid")) && r.get("type").equals(ApiServer.str(o, "type"))) {
                return o;
            }
        }
        return null;
    }
}
