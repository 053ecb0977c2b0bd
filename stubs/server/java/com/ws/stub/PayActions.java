// Stand-in actions of data submission and payment: the submission detail and its contract
// (yw_sqinfo detail/createContract) and the pay center's orders (Pay_getOrderId, Pay_buy,
// Pay_payInfo, payinfo). An order, kept in the seed's "orders" array, has an amount and a state;
// nothing here marks it paid (that would be the pay provider's notice to the real server).
package com.ws.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

final class PayActions {
    private static final String CG = "CG";

    private PayActions() {
    }

    static void register(final ApiServer s) {
        s.on("yw_sqinfo/detail", r -> detail(s, r));
        s.on("yw_sqinfo/createContract", r -> createContract(s, r));
        s.on("Pay_getOrderId/index", r -> newOrder(s, r));
        s.on("Pay_buy/order", r -> payCenter(s, r));
        s.on("Pay_payInfo/index", r -> payInfo(s, r, r.get("payment_id")));
        s.on("payinfo/index", r -> payInfo(s, r, "13"));
    }

    private static String contractNo(JsonObject b) {
        return "HT" + String.format("%06d", Integer.parseInt(ApiServer.str(b, "id")));
    }

    /** The notary fee: 0.3% of the amount, at least 200. */
    private static String fee(JsonObject b) {
        String amount = ApiServer.str(b, "amount");
        BigDecimal fee = amount.matches("\\d+(\\.\\d+)?") ? new BigDecimal(amount).multiply(new BigDecimal("0.003")) : BigDecimal.ZERO;
        return fee.max(new BigDecimal(200)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static JsonObject detail(ApiServer s, ApiServer.Request r) {
        JsonObject b = FormActions.business(s, r);
        if (s.user(r) == null || b == null) {
            return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
        }
        String st = ApiServer.str(b, "status");
        boolean sent = "1".equals(ApiServer.str(b, "sub"));
        boolean contract = "1".equals(ApiServer.str(b, "contract"));
        String[] btn = st.equals("0") ? new String[]{"3", "业务已取消", ""}
                : st.equals("2") || st.equals("5") ? new String[]{"0", "审核中，暂不能提交", ""}
                : !sent ? new String[]{"1", "提交资料", "function://tijiao"}
                : !contract ? new String[]{"1", "生成合同", "function://createContract?function_args=" + contractNo(b)}
                : new String[]{"1", "支付公证费", "function://getorder_id"};
        JsonArray list = new JsonArray();
        list.add(FormActions.obj("type_s", "1", "title", "业务信息", "val", FormActions.STATUS[Integer.parseInt(st)]));
        for (JsonElement f : FormActions.fields(b)) {
            list.add(FormActions.obj("type_s", "2", "bold", "0", "title", ApiServer.str(f.getAsJsonObject(), "title"),
                    "val", ApiServer.str(f.getAsJsonObject(), "val")));
        }
        list.add(FormActions.obj("type_s", "2", "bold", "1", "title", "公证费", "val", fee(b)));
        list.add(FormActions.obj("type_s", "3", "title", "合同编号", "val", contract ? contractNo(b) : "未生成"));
        return ApiServer.ok("获取成功", FormActions.obj("title", ApiServer.str(b, "title"), "txt_title", "请核对「" + ApiServer.str(b, "title") + "」的资料后提交",
                "bottom", sent ? "资料已提交" : "提交后由公证处审核", "money", fee(b), "ywid", ApiServer.str(b, "id"),
                "btnStatus", btn[0], "btnTit", btn[1], "btnLink", btn[2]), list);
    }

    private static JsonObject createContract(ApiServer s, ApiServer.Request r) {
        if (s.user(r) == null) {
            return ApiServer.fail("请先登录");
        }
        for (JsonElement e : s.seed.getAsJsonArray("business")) {
            JsonObject b = e.getAsJsonObject();
            if (contractNo(b).equals(r.get("c_no"))) {
                if (!"1".equals(ApiServer.str(b, "sub"))) {
                    return ApiServer.fail("请先提交资料");
                }
                if ("1".equals(ApiServer.str(b, "contract"))) {
                    return ApiServer.fail("合同已生成");
                }
                b.addProperty("contract", "1");
                return ApiServer.ok("合同已生成：" + r.get("c_no"), null, null);
            }
        }
        return ApiServer.fail("合同编号不存在");
    }

    private static JsonArray orders(ApiServer s) {
        if (!s.seed.has("orders")) {
            s.seed.add("orders", new JsonArray());
        }
        return s.seed.getAsJsonArray("orders");
    }

    private static JsonObject order(ApiServer s, String id) {
        return ApiServer.find(orders(s), "order_id", id);
    }

    private static JsonObject newOrder(ApiServer s, ApiServer.Request r) {
        JsonObject b = s.business(r.get("orderid"));
        if (s.user(r) == null || b == null) {
            return ApiServer.fail(b == null ? "业务不存在" : "请先登录");
        }
        if (!r.get("fund").equals(fee(b))) {
            return ApiServer.fail("支付金额不正确");
        }
        String id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", orders(s).size() + 1);
        orders(s).add(FormActions.obj("order_id", id, "ywid", ApiServer.str(b, "id"), "amount", r.get("fund"),
                "otype", r.get("otype"), "state", "0"));
        return ApiServer.ok("下单成功", FormActions.obj("order_id", id), null);
    }

    private static JsonObject payCenter(ApiServer s, ApiServer.Request r) {
        JsonObject o = order(s, r.get("order_id"));
        if (s.user(r) == null || o == null) {
            return ApiServer.fail(o == null ? "订单不存在" : "请先登录");
        }
        JsonArray list = new JsonArray();
        list.add(FormActions.obj("id", "1", "title", "支付宝", "desc", "推荐支付宝用户使用", "function", "pay_impront"));
        list.add(FormActions.obj("id", "2", "title", "微信支付", "desc", "需安装微信", "function", "pay_impront"));
        list.add(FormActions.obj("id", "13", "title", "银联支付", "desc", "银联卡用户使用", "function", "pay_impront"));
        return ApiServer.ok("获取成功", FormActions.obj("cg", CG, "order_id", ApiServer.str(o, "order_id"), "title", "公证费",
                "money", "¥" + ApiServer.str(o, "amount"), "state", "1".equals(ApiServer.str(o, "state")) ? "已支付" : "待支付"), list);
    }

    /** Payment 1 Alipay (an order string), 2 WeChat (the request's fields), 13 UnionPay (a tn). */
    private static JsonObject payInfo(ApiServer s, ApiServer.Request r, String payment) {
        String id = r.get("order_id");
        JsonObject o = id.startsWith(CG) ? order(s, id.substring(CG.length())) : null;
        if (s.user(r) == null || o == null) {
            return ApiServer.fail(o == null ? "订单不存在" : "请先登录");
        }
        if ("1".equals(ApiServer.str(o, "state"))) {
            return ApiServer.fail("订单已支付");
        }
        String no = ApiServer.str(o, "order_id");
        if (payment.equals("1")) {
            try {
                // Alipay's app payment order string carries fields such as app_id, method,
                // biz_content and an RSA signature; this stub only URL-encodes the trade number,
                // amount and subject, with no signature.
                return ApiServer.ok("获取成功", FormActions.obj("isSandBox", "1", "tn", URLEncoder.encode("out_trade_no=" + no
                        + "&total_amount=" + ApiServer.str(o, "amount") + "&subject=公证费", "UTF-8")), null);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        if (payment.equals("2")) {
            String nonce = Integer.toHexString(no.hashCode() * 31 + orders(s).size());
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            // In this stub the nonce and sign are hex Java hash codes of the order number, nonce
            // and time, unlike WeChat Pay, which expects a sign computed over the sorted
            // parameters with the merchant's API key (MD5 or HMAC-SHA256).
            return ApiServer.ok("获取成功", FormActions.obj("mch_id", "1900000109", "prepay_id", "wx" + no, "nonce_str", nonce,
                    "timestamp", ts, "sign", Integer.toHexString((no + nonce + ts).hashCode()).toUpperCase()), null);
        }
        if (payment.equals("13")) {
            // This stub prefixes the order number with "tn" and contacts no gateway, unlike
            // UnionPay, where the tn is a transaction number issued by UnionPay's gateway for the
            // merchant's order request.
            return ApiServer.ok("获取成功", FormActions.obj("tn", "tn" + no), null);
        }
        return ApiServer.fail("不支持的支付方式");
    }
}
