/*
 * Stand-in for the app's backend server: the store behind BackendServer and the work of each interface (tid).
 * Seeded from stubs/backend.json; everything the app changes (receivers, orders, refunds, luck draws,
 * favourites, statistics, Wi-Fi sessions) lives in memory. Every reply is computed from the request and the
 * store. The seller's side (shipping a paid order, accepting a refund or a return) happens by itself
 * `sellerDelaySeconds` (default 3) after the step before it, when the order is next read. An order's address names
 * the receiver's region (area_store, a code) as the app's own region table, src/main/assets/region.csv, gives it.
 *
 * Calls without a first-commit caller get these shapes (their screens are written with them):
 *   IF00041002 getGallery {id}                           -> {title, list[{imgUrl, desc}]}
 *   IF00041006 getLotteryDetail {prizeId, type}          -> {lotteryInfo{id, prizeId, type, title, prizeClass, personCount, description}}
 *   IF00041001 getTopicList {id ("" = all)}              -> {list[{id, title, summary}]}
 *   IF00021014 getSuggestList {}                         -> {list[{id, content, time}]}
 *   IF00021012 getTags {}                                -> {tags[]}
 *   IF00151001 bindToServer {userId, channelId, ...}     -> header only
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class BackendStore {
    private static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;

    private final JsonObject data;
    private final String host;
    private final KeyPair merchantKeys;
    private final long t0 = System.currentTimeMillis();
    private final int pageSize;
    private final long sellerDelay;
    private int seq = 1000;

    private final List<JsonObject> receivers = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();        // newest first
    private final List<JsonObject> tickets = new ArrayList<>();       // newest first
    private final List<JsonObject> luckDraws = new ArrayList<>();     // newest first
    private final List<JsonObject> collects = new ArrayList<>();
    private final List<JsonObject> wifiSessions = new ArrayList<>();
    private final List<String> regions;                               // region.csv's lines: code,name
    private final Map<String, Integer> statistics = new LinkedHashMap<>();
    private final Map<String, Integer> downloads = new LinkedHashMap<>();
    private final JsonObject pushBinding = new JsonObject();

    BackendStore(JsonObject data, String host, KeyPair merchantKeys) throws IOException {
        this.data = data;
        this.host = host;
        this.merchantKeys = merchantKeys;
        regions = Files.readAllLines(Paths.get("src/main/assets/region.csv"));
        pageSize = data.get("pageSize").getAsInt();
        sellerDelay = (data.has("sellerDelaySeconds") ? data.get("sellerDelaySeconds").getAsLong() : 3) * 1000;
        receivers.addAll(rows("receivers"));
        luckDraws.addAll(rows("luckDraws"));
        tickets.addAll(rows("tickets"));
    }

    String account() {
        return s(data.getAsJsonObject("account"), "user_account");
    }

    /** Refusal of a call: the reply gets ret "1" and this message as errMsg. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** The whole reply JSON of interface tid for this request body. */
    synchronized JsonObject reply(String tid, String useraccount, JsonObject body) {
        JsonObject header = new JsonObject(), reply = new JsonObject();
        JsonObject result;
        try {
            if (!account().equals(useraccount)) {
                throw new Refused("Unknown account " + useraccount);
            }
            result = dispatch(tid, body);
            header.addProperty("ret", "0");
            header.addProperty("errCode", "");
            header.addProperty("errMsg", "");
        } catch (RuntimeException e) { // a Refused, or a request the work can't read
            result = new JsonObject();
            header.addProperty("ret", "1");
            header.addProperty("errCode", tid);
            header.addProperty("errMsg", e instanceof Refused ? e.getMessage() : "Bad request: " + e);
        }
        reply.add("header", header);
        reply.add("body", result);
        return reply;
    }

    private JsonObject dispatch(String tid, JsonObject b) {
        switch (tid) {
            case "IF00021017": return userGroup(b);
            case "IF00171001": return goodsList(b, false);
            case "IF00171002": return goodsList(b, true);
            case "IF00171017": return goodsDetail(b);
            case "IF00171021": return limitCount(b);
            case "IF00171018": return submitOrder(b);
            case "IF00171019": return list("configList", data.getAsJsonArray("paymentConfigs"));
            case "IF00171023": return payByAli(b);
            case "IF00171004": return orderPay(b);
            case "IF00171008": return luckDrawResult(b);
            case "IF00171020": return myAccount();
            case "IF00171005": return myOrders(b);
            case "IF00171006": return myTickets(b);
            case "IF00171007": return page(luckDraws.stream().map(this::luckDrawView).collect(Collectors.toList()), "pk_id", s(b, "start"));
            case "IF00171012": return obj("orderDetail", orderView(order(s(b, "order_sn"))));
            case "IF00171003": return orderOperation(b);
            case "IF00171009": return receiverList(b);
            case "IF00171010": return saveReceiver(b);
            case "IF00171011": return deleteReceiver(b);
            case "IF00171014": return refundReasons(b);
            case "IF00171013": return applyRefund(b, true);
            case "IF00171024": return applyRefund(b, false);
            case "IF00171015": return refundDetail(b);
            case "IF00171016": return list("list", data.getAsJsonArray("deliveryCorps"));
            case "IF00171025": return deliveryCorpCode(b);
            case "IF00121001": return appList(b);
            case "IF00121002": return appDetail(b);
            case "IF00121003": return downloadLog(b);
            case "IF00041005": return lotteryList(b);
            case "IF00041006": return lotteryDetail(b);
            case "IF00041002": return gallery(b);
            case "IF00041001": return topics(b);
            case "IF00021014": return obj("list", data.getAsJsonArray("suggestions"));
            case "IF00021012": return obj("tags", data.getAsJsonObject("account").getAsJsonArray("tags"));
            case "IF00151001": pushBinding.entrySet().clear(); b.entrySet().forEach(e -> pushBinding.add(e.getKey(), e.getValue())); return new JsonObject();
            case "IF00021015": return collect(b);
            case "IF00181001": return submitStatistics(b);
            case "IF00161002": return openFreeWifi(b);
            case "IF00161003": return closeFreeWifi();
            case "IF00161001": return wifiUse(b);
            default: throw new Refused("Interface " + tid + " is not served");
        }
    }

    // ---- shop: goods ----

    private JsonObject userGroup(JsonObject b) {
        boolean member = contains(data.getAsJsonObject("account").getAsJsonArray("groups"), s(b, "groupType"));
        return obj("flag", member ? "0" : "1");
    }

    private JsonObject goods(String goodsId, String ptId) {
        for (JsonObject g : rows("goods")) {
            if (s(g, "goods_id").equals(goodsId) && (ptId == null || ptId.isEmpty() || s(g, "ptId").equals(ptId))) {
                return g;
            }
        }
        throw new Refused("No goods " + goodsId);
    }

    private long at(JsonObject g, String minutesKey) {
        return t0 + g.get(minutesKey).getAsLong() * MINUTE;
    }

    /** 1 running, 2 not started, 3 ended (time over or sold out). */
    private int status(JsonObject g) {
        long now = System.currentTimeMillis();
        return now < at(g, "startMin") ? 2 : now > at(g, "endMin") || i(g, "store") <= 0 ? 3 : 1;
    }

    private JsonObject goodsView(JsonObject g) {
        JsonObject v = new JsonObject();
        for (String k : new String[] {"goods_id", "ptId", "goods_name", "promotion_number", "market_price", "price", "store", "unit",
                "is_purchase", "end_description", "commodity_type_number"}) {
            v.add(k, g.get(k));
        }
        int status = status(g);
        long now = System.currentTimeMillis();
        v.addProperty("goods_img_url", img(s(g, "goods_id")));
        v.addProperty("start_time", at(g, "startMin"));
        v.addProperty("end_time", at(g, "endMin"));
        v.addProperty("status", status);
        v.addProperty("time", status == 1 ? at(g, "endMin") - now : status == 2 ? at(g, "startMin") - now : 0);
        v.addProperty("limit_count", i(g, "limit"));
        v.addProperty("intervalPrice", priceText(g, new JsonObject()));
        v.addProperty("join_people", String.valueOf(g.has("joined") ? i(g, "joined") : 0));
        return v;
    }

    private JsonObject goodsList(JsonObject b, boolean lottery) {
        List<JsonObject> list = new ArrayList<>();
        String ptId = s(b, "ptId");
        for (JsonObject g : rows("goods")) {
            if ((i(g, "promotion_number") == 3) == lottery && (lottery || status(g) != 3) // on sale: running or not started
                    && (ptId.isEmpty() || s(g, "ptId").equals(ptId))) {
                list.add(goodsView(g));
            }
        }
        JsonObject page = page(list, "goods_id", s(b, "start"));
        page.addProperty("currentTime", System.currentTimeMillis());
        return page;
    }

    /** The unit price for the chosen spec values ({name: value}): a spec value with its own price wins. */
    private BigDecimal unitPrice(JsonObject g, JsonObject chosen) {
        JsonObject specPrice = g.getAsJsonObject("specPrice");
        for (Map.Entry<String, JsonElement> e : chosen.entrySet()) {
            if (specPrice.has(e.getValue().getAsString())) {
                return specPrice.get(e.getValue().getAsString()).getAsBigDecimal();
            }
        }
        return g.get("price").getAsBigDecimal();
    }

    /** "12.50", or "min-max" while the chosen values still leave prices open. */
    private String priceText(JsonObject g, JsonObject chosen) {
        TreeSet<BigDecimal> prices = new TreeSet<>();
        prices.add(unitPrice(g, chosen));
        JsonObject specs = g.getAsJsonObject("specs");
        for (Map.Entry<String, JsonElement> spec : specs.entrySet()) {
            if (!chosen.has(spec.getKey())) {
                for (JsonElement value : spec.getValue().getAsJsonArray()) {
                    JsonObject more = chosen.deepCopy();
                    more.add(spec.getKey(), value);
                    prices.add(unitPrice(g, more));
                }
            }
        }
        return prices.size() == 1 ? money(prices.first()) : money(prices.first()) + "-" + money(prices.last());
    }

    private int bought(String goodsId) {
        int n = 0;
        for (JsonObject o : orders) {
            if (s(o, "goods_id").equals(goodsId) && !"7".equals(s(o, "status_num"))) {
                n += i(o, "quantity");
            }
        }
        for (JsonObject d : luckDraws) {
            n += s(d, "goods_id").equals(goodsId) ? 1 : 0;
        }
        return n;
    }

    private JsonObject goodsDetail(JsonObject b) {
        JsonObject g = goods(s(b, "goods_id"), s(b, "ptId"));
        JsonObject reply = new JsonObject();
        if ("1".equals(s(b, "init_flag"))) {
            JsonObject chosen = s(b, "type").isEmpty() ? new JsonObject() : com.google.gson.JsonParser.parseString(s(b, "type")).getAsJsonObject();
            reply.addProperty("goods_price", priceText(g, chosen));
            reply.add("showSpecifications", g.get("specs"));
            return reply;
        }
        JsonObject d = goodsView(g);
        JsonArray imgs = new JsonArray();
        imgs.add(img(s(g, "goods_id") + "-1"));
        imgs.add(img(s(g, "goods_id") + "-2"));
        d.add("goods_img_url_list", imgs);
        d.add("meta_description", g.get("meta_description"));
        d.addProperty("goods_detail_html_path", host + "/goods/" + s(g, "goods_id") + ".html");
        d.add("service_label_list", g.get("labels"));
        d.addProperty("max_count", i(g, "limit"));
        boolean lottery = i(g, "promotion_number") == 3;
        d.addProperty("count", String.valueOf(lottery ? i(g, "joined") : bought(s(g, "goods_id")))); // a lottery's: everyone who joined
        d.add("allSpecificationMap", g.get("specs"));
        d.add("specificationMap", g.get("specs"));
        d.add("deliveryTypeList", g.get("delivery"));
        d.add("defaultReceiver", defaultReceiver()); // none (null) while the account has no receiver
        if (lottery) {
            d.addProperty("open_luck_time", date(openTime(g), "yyyy-MM-dd HH:mm"));
            d.addProperty("luck_draw_state", bought(s(g, "goods_id")) > 0 ? "1" : status(g) == 1 ? "2" : "3");
        }
        JsonObject defaults = new JsonObject();
        for (Map.Entry<String, JsonElement> spec : g.getAsJsonObject("specs").entrySet()) {
            defaults.add(spec.getKey(), spec.getValue().getAsJsonArray().get(0));
        }
        if (i(g, "promotion_number") != 2) { // seckill and lottery goods show no specifications: the default one's price
            d.addProperty("intervalPrice", priceText(g, defaults));
        }
        reply.add("goodsDetail", d);
        reply.add("defSpeMap", defaults);
        int left = i(g, "limit") - bought(s(g, "goods_id"));
        reply.addProperty("message", status(g) == 3 ? "This sale has ended" : left <= 0 ? "You have reached the limit of " + i(g, "limit") : "");
        return reply;
    }

    private JsonObject limitCount(JsonObject b) {
        JsonObject g = goods(s(b, "goods_id"), s(b, "ptId"));
        int left = Math.min(i(g, "limit") - bought(s(g, "goods_id")), i(g, "store"));
        int count = b.has("count") ? i(b, "count") : 1;
        JsonObject reply = new JsonObject();
        reply.addProperty("flag", count <= left && left > 0);
        reply.addProperty("limit_count", Math.max(left, 0));
        reply.addProperty("message", count <= left && left > 0 ? "" : "You can buy " + Math.max(left, 0) + " more");
        return reply;
    }

    // ---- shop: orders ----

    private JsonObject submitOrder(JsonObject b) {
        JsonObject g = goods(s(b, "goods_id"), s(b, "ptId"));
        int count = s(b, "count").isEmpty() ? 1 : Integer.parseInt(s(b, "count"));
        if (status(g) != 1) {
            throw new Refused(status(g) == 2 ? "The sale has not started" : "The sale has ended");
        }
        if (count < 1 || count > i(g, "store") || bought(s(g, "goods_id")) + count > i(g, "limit")) {
            throw new Refused("You can buy " + Math.max(0, Math.min(i(g, "store"), i(g, "limit") - bought(s(g, "goods_id")))) + " more");
        }
        String sn = date(System.currentTimeMillis(), "yyyyMMdd") + (++seq);
        JsonObject reply = new JsonObject();
        reply.addProperty("flag", true);
        reply.addProperty("message", "");
        reply.addProperty("order_sn", sn);
        if ("2".equals(s(b, "type"))) {
            int joined = i(g, "joined") + 1;
            g.addProperty("joined", joined);
            JsonObject draw = obj("pk_id", "d" + (++seq));
            draw.addProperty("order_sn", sn);
            draw.addProperty("luck_draw_number", String.valueOf(10000000 + joined));
            draw.addProperty("goods_id", s(g, "goods_id"));
            luckDraws.add(0, draw);
            reply.addProperty("open_time", date(at(g, "openMin"), "yyyy-MM-dd HH:mm"));
            reply.addProperty("luck_draw_number", s(draw, "luck_draw_number"));
            return reply;
        }
        g.addProperty("store", i(g, "store") - count);
        JsonObject chosen = b.has("specification") && b.get("specification").isJsonObject() ? b.getAsJsonObject("specification") : new JsonObject();
        BigDecimal product = unitPrice(g, chosen).multiply(BigDecimal.valueOf(count));
        BigDecimal carriage = BigDecimal.ZERO;
        JsonObject delivery = null;
        for (JsonElement e : g.getAsJsonArray("delivery")) {
            if (s(e.getAsJsonObject(), "delivery_num").equals(s(b, "delivery_number"))) {
                delivery = e.getAsJsonObject();
                carriage = delivery.get("delivery_price").getAsBigDecimal();
            }
        }
        if (delivery == null && i(g, "commodity_type_number") == 1) {
            throw new Refused("Choose a delivery type");
        }
        JsonObject receiver = find(receivers, "receiver_id", s(b, "receiver_id"));
        if (receiver == null && s(b, "phone_num").isEmpty()) {
            throw new Refused("Choose a receiver");
        }
        StringBuilder spec = new StringBuilder();
        chosen.entrySet().forEach(e -> spec.append(spec.length() > 0 ? " " : "").append(e.getKey()).append(':').append(e.getValue().getAsString()));
        JsonObject o = new JsonObject();
        o.addProperty("order_sn", sn);
        o.addProperty("goods_id", s(g, "goods_id"));
        o.addProperty("quantity", count);
        o.addProperty("specification", spec.toString());
        o.addProperty("total_product_price", product);
        o.addProperty("total_account", product.add(carriage));
        o.addProperty("ship_name", receiver == null ? "" : s(receiver, "ship_name"));
        o.addProperty("mobile", receiver == null ? s(b, "phone_num") : s(receiver, "mobile"));
        o.addProperty("address", receiver == null ? "" : regionNames(s(receiver, "area_store")) + " " + s(receiver, "address"));
        o.addProperty("delivery_type_number", delivery == null ? "" : s(delivery, "delivery_num"));
        o.addProperty("delivery_type_name", delivery == null ? "" : s(delivery, "delivery_name"));
        o.addProperty("remarks", s(b, "memo"));
        o.addProperty("orderTime", date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("order_online_state", i(g, "commodity_type_number"));
        o.add("ticket_code", new JsonArray());
        setState(o, "1", "待付款");
        orders.add(0, o);
        return reply;
    }

    /** The names of the region an area_store code gives and of those it lies in (province, city, district), repeats once. */
    private String regionNames(String code) {
        return regions.stream().map(line -> line.split(",", 2)).filter(r -> code.startsWith(r[0])).map(r -> r[1]).distinct()
                .collect(Collectors.joining());
    }

    private JsonObject order(String sn) {
        JsonObject o = find(orders, "order_sn", sn);
        if (o == null) {
            throw new Refused("No order " + sn);
        }
        advance(o);
        return o;
    }

    private void setState(JsonObject o, String num, String text) {
        o.addProperty("status_num", num);
        o.addProperty("order_status", text);
        o.addProperty("stateAt", System.currentTimeMillis());
    }

    /** The seller's side: ships a paid express order, accepts a refund or a return, refunds a returned order. */
    private void advance(JsonObject o) {
        long now = System.currentTimeMillis();
        if (now - o.get("stateAt").getAsLong() < sellerDelay) {
            return;
        }
        JsonObject refund = o.getAsJsonObject("refund");
        if ("2".equals(s(o, "status_num")) && i(o, "order_online_state") == 1 && !"4".equals(s(o, "delivery_type_number"))) {
            JsonObject corp = rows("deliveryCorps").get(0);
            o.addProperty("delivery_corp_name", s(corp, "delivery_corp_name"));
            o.addProperty("delivery_corp_logo", img(s(corp, "delivery_corp_logo")));
            o.addProperty("delivery_sn", "SF" + s(o, "order_sn"));
            o.addProperty("last_receipt_time", now + 15 * DAY);
            setState(o, "3", "待收货");
        } else if ("5".equals(s(o, "status_num")) && refund != null) {
            String current = s(refund.getAsJsonArray("refund_state").get(0).getAsJsonObject(), "state_name");
            if ("1".equals(s(refund, "isRefund")) || "买家已退货".equals(current)) {
                addRefundState(refund, "退款成功", "Refunded " + money(refund.get("refund_total").getAsBigDecimal()), null);
                setState(o, "6", "已退款");
                tickets.removeIf(t -> s(t, "order_sn").equals(s(o, "order_sn")));
            } else if ("退款申请已提交".equals(current)) {
                addRefundState(refund, "卖家确认退款申请", "Send the goods back to the address below", data.getAsJsonObject("deliveryCenter"));
                o.addProperty("stateAt", now);
            }
        }
    }

    private void addRefundState(JsonObject refund, String name, String remark, JsonObject center) {
        JsonObject state = obj("state_name", name);
        state.addProperty("state_time", date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        state.addProperty("remark", remark);
        if (center != null) {
            state.add("deliveryCenter", center);
        }
        JsonArray states = refund.getAsJsonArray("refund_state");
        JsonArray newer = new JsonArray();
        newer.add(state);
        newer.addAll(states);
        refund.add("refund_state", newer);
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject g = goods(s(o, "goods_id"), null);
        v.add("goods_name", g.get("goods_name"));
        v.addProperty("goods_img_url", img(s(g, "goods_id")));
        v.add("promotion_number", g.get("promotion_number"));
        v.addProperty("currentTime", System.currentTimeMillis());
        v.remove("refund");
        v.remove("stateAt");
        v.remove("extended");
        return v;
    }

    private JsonObject payByAli(JsonObject b) {
        JsonObject o = order(s(b, "order_sn"));
        if (!"1".equals(s(o, "status_num"))) {
            throw new Refused("Order " + s(o, "order_sn") + " is not waiting for payment");
        }
        if (!"1".equals(s(b, "pay_type"))) {
            throw new Refused("Payment type " + s(b, "pay_type") + " is not offered");
        }
        String name = s(goods(s(o, "goods_id"), null), "goods_name");
        JsonArray content = new JsonArray();
        for (String part : new String[] {name, name, money(o.get("total_account").getAsBigDecimal()), host + "/notify", s(o, "order_sn"),
                "2088" + account().substring(account().length() - 8), account() + "@seller.example",
                Base64.getEncoder().encodeToString(merchantKeys.getPrivate().getEncoded())}) {
            content.add(part);
        }
        return obj("content", content);
    }

    private JsonObject orderPay(JsonObject b) {
        JsonObject o = order(s(b, "order_sn"));
        if (!"1".equals(s(o, "status_num"))) {
            throw new Refused("Order " + s(o, "order_sn") + " is not waiting for payment");
        }
        JsonObject reply = new JsonObject();
        JsonArray codes = new JsonArray();
        long end = System.currentTimeMillis() + 30 * DAY;
        if (i(o, "order_online_state") == 2) {
            for (int k = 0; k < i(o, "quantity"); k++) {
                String code = s(o, "order_sn").substring(8) + k + (Math.abs(s(o, "order_sn").hashCode() + k) % 9000 + 1000);
                codes.add(code);
                JsonObject t = obj("ticket_id", "t" + (++seq));
                t.addProperty("ticket_code", code);
                t.addProperty("order_sn", s(o, "order_sn"));
                t.addProperty("goods_id", s(o, "goods_id"));
                t.addProperty("consume_end_time", end);
                t.addProperty("ticket_status", "0");
                tickets.add(0, t);
            }
            o.add("ticket_code", codes);
            setState(o, "2", "未消费");
        } else {
            if ("4".equals(s(o, "delivery_type_number"))) {
                o.addProperty("pick_up_code", "P" + s(o, "order_sn").substring(8));
            }
            setState(o, "2", "待发货");
        }
        reply.add("ticket_code", codes);
        reply.addProperty("end_time", i(o, "order_online_state") == 2 ? date(end, "yyyy-MM-dd") : "");
        reply.addProperty("message", "");
        return reply;
    }

    private JsonObject orderOperation(JsonObject b) {
        JsonObject o = order(s(b, "order_sn"));
        String type = s(b, "type"), state = s(o, "status_num");
        if ("1".equals(type) && "1".equals(state)) {
            JsonObject g = goods(s(o, "goods_id"), null);
            g.addProperty("store", i(g, "store") + i(o, "quantity"));
            setState(o, "7", "交易已关闭");
        } else if ("2".equals(type) && "3".equals(state)) {
            setState(o, "4", "已签收");
        } else if ("3".equals(type) && "3".equals(state) && !o.has("extended")) {
            o.addProperty("last_receipt_time", o.get("last_receipt_time").getAsLong() + 15 * DAY);
            o.addProperty("extended", true);
        } else {
            throw new Refused("Order " + s(o, "order_sn") + " (" + s(o, "order_status") + ") can't take operation " + type);
        }
        return new JsonObject();
    }

    private JsonObject myOrders(JsonObject b) {
        String type = s(b, "order_type");
        orders.forEach(this::advance);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders) {
            String st = s(o, "status_num");
            boolean online = i(o, "order_online_state") == 2;
            if (type.isEmpty() || "0".equals(type) || ("1".equals(type) && "1".equals(st)) || ("2".equals(type) && "2".equals(st) && !online)
                    || ("3".equals(type) && "3".equals(st)) || ("4".equals(type) && "2".equals(st) && online)
                    || ("5".equals(type) && ("5".equals(st) || "6".equals(st)))) {
                list.add(orderView(o));
            }
        }
        return page(list, "order_sn", s(b, "start"));
    }

    private JsonObject myTickets(JsonObject b) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tickets) {
            if (s(t, "ticket_status").equals(s(b, "ticket_status").isEmpty() ? "0" : s(b, "ticket_status"))) {
                JsonObject v = t.deepCopy();
                JsonObject g = goods(s(t, "goods_id"), null);
                v.add("goods_name", g.get("goods_name"));
                v.addProperty("goods_img_url", img(s(g, "goods_id")));
                v.add("promotion_number", g.get("promotion_number"));
                v.add("ptId", g.get("ptId"));
                list.add(v);
            }
        }
        return page(list, "ticket_id", s(b, "start"));
    }

    private JsonObject myAccount() {
        JsonObject reply = new JsonObject();
        reply.addProperty("ticket_count", tickets.stream().filter(t -> "0".equals(s(t, "ticket_status"))).count());
        reply.addProperty("luck_draw_count", luckDraws.size());
        return reply;
    }

    // ---- shop: luck draws ----

    private long openTime(JsonObject g) {
        return at(g, "openMin");
    }

    /** The winning numbers, once the draw is open: `store` numbers picked from all entries by a generator seeded with the goods. */
    private List<String> winners(JsonObject g) {
        List<String> won = new ArrayList<>();
        if (System.currentTimeMillis() < openTime(g)) {
            return won;
        }
        List<Integer> entries = new ArrayList<>();
        for (int k = 1; k <= i(g, "joined"); k++) {
            entries.add(10000000 + k);
        }
        Random random = new Random(s(g, "goods_id").hashCode());
        while (won.size() < i(g, "store") && !entries.isEmpty()) {
            won.add(String.valueOf(entries.remove(random.nextInt(entries.size()))));
        }
        return won;
    }

    private JsonObject luckDrawView(JsonObject d) {
        JsonObject g = goods(s(d, "goods_id"), null), v = d.deepCopy();
        v.add("goods_name", g.get("goods_name"));
        v.addProperty("goods_img_url", img(s(g, "goods_id")));
        v.addProperty("join_people", String.valueOf(i(g, "joined")));
        v.addProperty("promotion_number", 3);
        List<String> won = winners(g);
        v.addProperty("luck_draw_state", System.currentTimeMillis() < openTime(g) ? "1" : won.contains(s(d, "luck_draw_number")) ? "2" : "3");
        return v;
    }

    private JsonObject luckDrawResult(JsonObject b) {
        JsonObject draw = find(luckDraws, "order_sn", s(b, "order_sn"));
        if (draw == null) {
            throw new Refused("No luck draw for order " + s(b, "order_sn"));
        }
        JsonObject g = goods(s(draw, "goods_id"), null), v = luckDrawView(draw), r = new JsonObject();
        for (String k : new String[] {"goods_name", "goods_img_url", "goods_id"}) {
            r.add(k, v.get(k));
        }
        r.add("ptId", g.get("ptId"));
        r.addProperty("my_luck_draw_number", s(draw, "luck_draw_number"));
        r.addProperty("open_luck_time", openTime(g));
        r.addProperty("participate_people", String.valueOf(i(g, "joined")));
        String state = s(v, "luck_draw_state");
        r.addProperty("luck_info", "1".equals(state) ? "Not drawn yet" : "2".equals(state) ? "You won" : "Not this time");
        r.addProperty("luck_draw_remark", s(g, "meta_description"));
        JsonArray people = new JsonArray();
        for (String code : winners(g)) {
            boolean mine = luckDraws.stream().anyMatch(d -> s(d, "luck_draw_number").equals(code));
            JsonObject p = obj("luck_code", code);
            p.addProperty("user_account", mine ? account() : "user" + code);
            p.addProperty("user_name", mine ? s(data.getAsJsonObject("account"), "user_name") : "User " + code.substring(4));
            p.addProperty("user_phone", "138****" + code.substring(4));
            people.add(p);
        }
        r.add("winning_people", people);
        return obj("luckDrawResult", r);
    }

    // ---- shop: receivers, refunds ----

    private JsonObject defaultReceiver() {
        for (JsonObject r : receivers) {
            if (r.get("is_default").getAsBoolean()) {
                return r;
            }
        }
        return receivers.isEmpty() ? null : receivers.get(0);
    }

    /** All of the account's receivers (at most 5, so the app asks for one page only). */
    private JsonObject receiverList(JsonObject b) {
        JsonArray list = new JsonArray();
        for (JsonObject r : receivers) {
            JsonObject v = r.deepCopy();
            v.addProperty("user_account", account());
            list.add(v);
        }
        JsonObject page = obj("haveNext", "0");
        page.add("list", list);
        page.addProperty("totalCount", receivers.size());
        return page;
    }

    private JsonObject saveReceiver(JsonObject b) {
        for (String k : new String[] {"ship_name", "mobile", "area_store", "address"}) {
            if (s(b, k).trim().isEmpty()) {
                throw new Refused("Fill in " + k);
            }
        }
        JsonObject r = find(receivers, "receiver_id", s(b, "receiver_id"));
        if (r == null && !s(b, "receiver_id").isEmpty()) {
            throw new Refused("No receiver " + s(b, "receiver_id"));
        }
        if (r == null) {
            r = obj("receiver_id", "r" + (++seq));
            receivers.add(r);
        }
        for (String k : new String[] {"ship_name", "mobile", "area_store", "address", "zip_code"}) {
            r.addProperty(k, s(b, k));
        }
        boolean makeDefault = "1".equals(s(b, "is_default")) || receivers.size() == 1;
        if (makeDefault) {
            receivers.forEach(x -> x.addProperty("is_default", false));
        }
        r.addProperty("is_default", makeDefault || (r.has("is_default") && r.get("is_default").getAsBoolean()));
        return new JsonObject();
    }

    private JsonObject deleteReceiver(JsonObject b) {
        JsonObject gone = find(receivers, "receiver_id", s(b, "receiver_id"));
        if (gone == null) {
            throw new Refused("No receiver " + s(b, "receiver_id"));
        }
        receivers.remove(gone);
        if (gone.get("is_default").getAsBoolean() && !receivers.isEmpty()) {
            receivers.get(0).addProperty("is_default", true);
        }
        return new JsonObject();
    }

    private JsonObject refundReasons(JsonObject b) {
        JsonArray list = new JsonArray();
        for (JsonObject r : rows("refundReasons")) {
            if (s(b, "refund_type").isEmpty() || s(r, "refund_type").equals(s(b, "refund_type"))) {
                list.add(r);
            }
        }
        return list("list", list);
    }

    /** applyRefund (money only) and applyReship (return the goods first). */
    private JsonObject applyRefund(JsonObject b, boolean moneyOnly) {
        JsonObject o = order(s(b, "order_sn"));
        String st = s(o, "status_num");
        if (!("2".equals(st) || (!moneyOnly && ("3".equals(st) || "4".equals(st))))) {
            throw new Refused("Order " + s(o, "order_sn") + " (" + s(o, "order_status") + ") can't be refunded");
        }
        BigDecimal total;
        try {
            total = new BigDecimal(s(b, "refund_total").isEmpty() ? s(o, "total_account") : s(b, "refund_total"));
        } catch (NumberFormatException e) {
            throw new Refused("Refund amount " + s(b, "refund_total") + " is not a number");
        }
        if (total.signum() < 0 || total.compareTo(o.get("total_account").getAsBigDecimal()) > 0) {
            throw new Refused("The refund can be at most " + money(o.get("total_account").getAsBigDecimal()));
        }
        JsonObject refund = obj("refund_sn", "R" + s(o, "order_sn"));
        refund.addProperty("refund_total", total);
        refund.addProperty("reason", s(b, "reason"));
        refund.addProperty("remark", s(b, "remark"));
        refund.addProperty("data_create_time", System.currentTimeMillis());
        refund.addProperty("isRefund", moneyOnly ? "1" : "0");
        refund.addProperty("isApplyOk", "1");
        refund.add("refund_state", new JsonArray());
        addRefundState(refund, "退款申请已提交", s(b, "reason"), null);
        o.add("refund", refund);
        setState(o, "5", "退款中");
        JsonObject reply = new JsonObject();
        reply.addProperty("flag", true);
        reply.addProperty("message", "");
        return reply;
    }

    private JsonObject refundDetail(JsonObject b) {
        JsonObject o = order(s(b, "order_sn"));
        if (!o.has("refund")) {
            throw new Refused("Order " + s(o, "order_sn") + " has no refund");
        }
        JsonObject v = orderView(o);
        o.getAsJsonObject("refund").entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
        return obj("refundDetail", v);
    }

    private JsonObject deliveryCorpCode(JsonObject b) {
        JsonObject o = order(s(b, "order_sn"));
        JsonObject refund = o.getAsJsonObject("refund");
        if (refund == null || !"卖家确认退款申请".equals(s(refund.getAsJsonArray("refund_state").get(0).getAsJsonObject(), "state_name"))) {
            throw new Refused("Order " + s(o, "order_sn") + " is not waiting for returned goods");
        }
        JsonObject corp = find(rows("deliveryCorps"), "pk_id", s(b, "delivery_corp_id"));
        if (corp == null || s(b, "delivery_sn").isEmpty()) {
            throw new Refused("Choose a delivery company and enter its number");
        }
        addRefundState(refund, "买家已退货", s(corp, "delivery_corp_name") + " " + s(b, "delivery_sn"), null);
        o.addProperty("stateAt", System.currentTimeMillis());
        return new JsonObject();
    }

    /** The goods' detail page (goods_detail_html_path). */
    synchronized String goodsPage(String goodsId) {
        JsonObject g = goods(goodsId, null);
        return "<html><body><h3>" + s(g, "goods_name") + "</h3><p>" + s(g, "meta_description") + "</p><img src=\"" + img(goodsId + "-1")
                + "\"/></body></html>";
    }

    // ---- app market, lottery, favourites, push ----

    JsonObject app(String id) {
        return find(rows("apps"), id);
    }

    /** A small zip standing for the app's package, of the size its data row gives (kb), or null for an unknown id. */
    byte[] apkBytes(String id) {
        JsonObject app = app(id);
        if (app == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.setLevel(0);
            ZipEntry entry = new ZipEntry("package.txt");
            entry.setTime(0); // the same bytes on every request, so a resumed download stays whole
            zip.putNextEntry(entry);
            StringBuilder text = new StringBuilder(s(app, "pck") + " " + s(app, "verCode") + "\n");
            while (text.length() < i(app, "kb") * 1024) {
                text.append(s(app, "name")).append('\n');
            }
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    private JsonObject appView(JsonObject a) {
        JsonObject v = new JsonObject();
        for (String k : new String[] {"id", "name", "desc", "verCode", "pck", "des", "author", "date", "verName", "type"}) {
            v.add(k, a.get(k));
        }
        v.addProperty("icon", img(s(a, "id")));
        v.addProperty("url", host + "/apk/" + s(a, "id") + ".apk");
        v.addProperty("downloadCount", String.valueOf(Long.parseLong(s(a, "downloadCount")) + downloads.getOrDefault(s(a, "id"), 0)));
        v.addProperty("size", String.format(java.util.Locale.ROOT, "%.2fMB", apkBytes(s(a, "id")).length / 1048576.0));
        return v;
    }

    private JsonObject appList(JsonObject b) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : rows("apps")) {
            if (contains(a.getAsJsonArray("channels"), s(b, "id"))) {
                list.add(appView(a));
            }
        }
        String start = "0".equals(s(b, "start")) ? "" : s(b, "start");
        JsonObject page = page(list, "id", start);
        page.addProperty("total", list.size());
        JsonObject topic = find(rows("topics"), s(b, "id"));
        page.addProperty("imgUrl", topic == null ? "" : img(s(topic, "id")));
        page.addProperty("summary", topic == null ? "" : s(topic, "summary"));
        return page;
    }

    private JsonObject appDetail(JsonObject b) {
        JsonObject a = app(s(b, "id"));
        if (a == null) {
            throw new Refused("No app " + s(b, "id"));
        }
        JsonObject info = appView(a);
        JsonArray shots = new JsonArray();
        shots.add(img(s(a, "id") + "-shot1"));
        shots.add(img(s(a, "id") + "-shot2"));
        info.add("img", shots);
        JsonArray recommend = new JsonArray();
        for (JsonObject other : rows("apps")) {
            boolean shared = false;
            for (JsonElement c : a.getAsJsonArray("channels")) {
                shared |= contains(other.getAsJsonArray("channels"), c.getAsString());
            }
            if (shared && other != a && recommend.size() < 4) {
                JsonObject v = appView(other), r = new JsonObject();
                for (String k : new String[] {"id", "name", "icon", "downloadCount"}) {
                    r.add(k, v.get(k));
                }
                recommend.add(r);
            }
        }
        JsonObject reply = obj("appInfo", info);
        reply.add("recommendList", recommend);
        return reply;
    }

    private JsonObject downloadLog(JsonObject b) {
        JsonObject a = app(s(b, "id"));
        if (a == null || !s(a, "verCode").equals(s(b, "verCode"))) {
            throw new Refused("No app " + s(b, "id") + " version " + s(b, "verCode"));
        }
        downloads.merge(s(a, "id"), 1, Integer::sum);
        return new JsonObject();
    }

    private JsonObject lotteryList(JsonObject b) {
        JsonObject page = page(rows("lotteries"), "id", s(b, "start"));
        JsonObject reply = new JsonObject();
        reply.add("myLotteryList", page.get("list"));
        reply.addProperty("myLotteryCount", rows("lotteries").size());
        return reply;
    }

    private JsonObject lotteryDetail(JsonObject b) {
        for (JsonObject l : rows("lotteries")) {
            if (s(l, "prizeId").equals(s(b, "prizeId")) && (s(b, "type").isEmpty() || s(l, "type").equals(s(b, "type")))) {
                return obj("lotteryInfo", l.deepCopy());
            }
        }
        throw new Refused("No prize " + s(b, "prizeId"));
    }

    private JsonObject gallery(JsonObject b) {
        JsonObject g = find(rows("galleries"), s(b, "id"));
        if (g == null) {
            throw new Refused("No pictures for " + s(b, "id"));
        }
        JsonArray list = new JsonArray();
        int k = 0;
        for (JsonElement caption : g.getAsJsonArray("pictures")) {
            JsonObject p = obj("imgUrl", img(s(g, "id") + "-" + (++k)));
            p.add("desc", caption);
            list.add(p);
        }
        JsonObject reply = obj("title", g.get("title"));
        reply.add("list", list);
        return reply;
    }

    private JsonObject topics(JsonObject b) {
        JsonArray list = new JsonArray();
        for (JsonObject t : rows("topics")) {
            if (s(b, "id").isEmpty() || s(t, "id").equals(s(b, "id"))) {
                list.add(t);
            }
        }
        return obj("list", list);
    }

    private JsonObject collect(JsonObject b) {
        if (s(b, "id").isEmpty()) {
            throw new Refused("Nothing to collect");
        }
        boolean had = collects.removeIf(c -> s(c, "id").equals(s(b, "id")) && s(c, "mainType").equals(s(b, "mainType")));
        if ("1".equals(s(b, "status"))) {
            if (!had) {
                throw new Refused("Not in the favourites: " + s(b, "id"));
            }
        } else {
            JsonObject c = obj("id", s(b, "id"));
            c.addProperty("mainType", s(b, "mainType"));
            c.addProperty("subType", s(b, "subType"));
            collects.add(0, c);
        }
        return new JsonObject();
    }

    // ---- statistics, Wi-Fi ----

    private JsonObject submitStatistics(JsonObject b) {
        if (!b.has("statistics") || !b.get("statistics").isJsonArray()) {
            throw new Refused("No statistics");
        }
        Map<String, Integer> counted = new LinkedHashMap<>();
        for (JsonElement row : b.getAsJsonArray("statistics")) {
            JsonArray r = row.getAsJsonArray();
            try {
                String count = r.get(2).getAsString();
                if (count.matches("\\d+")) {
                    counted.merge(r.get(0).getAsString() + "|" + r.get(1).getAsString(), Integer.parseInt(count), Integer::sum);
                } else {
                    // a download record: the downloaded apps' ids, comma-joined, one download each
                    for (String appId : count.split(",")) {
                        counted.merge(r.get(0).getAsString() + "|" + appId, 1, Integer::sum);
                    }
                }
            } catch (RuntimeException e) {
                throw new Refused("Bad statistics row " + r);
            }
        }
        counted.forEach((k, n) -> statistics.merge(k, n, Integer::sum));
        return new JsonObject();
    }

    /** Counted statistics, "name|typeId" to count. */
    synchronized Map<String, Integer> statistics() {
        return new LinkedHashMap<>(statistics);
    }

    private JsonObject openSession() {
        JsonObject last = wifiSessions.isEmpty() ? null : wifiSessions.get(wifiSessions.size() - 1);
        return last != null && !last.has("closed") && end(last) > System.currentTimeMillis() ? last : null;
    }

    private long end(JsonObject session) {
        long end = session.get("start").getAsLong() + session.get("granted").getAsLong() * 1000;
        return session.has("closed") ? Math.min(end, session.get("closed").getAsLong()) : end;
    }

    private JsonObject openFreeWifi(JsonObject b) {
        if (!"HeiKuai".equals(s(b, "ssid"))) {
            throw new Refused("Free Wi-Fi is only on HeiKuai");
        }
        int grant = data.get("freeWifiSeconds").getAsInt();
        JsonObject session = openSession();
        if (session == null) {
            session = new JsonObject();
            session.addProperty("start", System.currentTimeMillis());
            session.addProperty("granted", 0);
            wifiSessions.add(session);
        }
        session.addProperty("granted", session.get("granted").getAsLong() + grant);
        session.addProperty("nasIp", s(b, "nasIp"));
        session.addProperty("userIp", s(b, "userIp"));
        return obj("time", String.valueOf(grant));
    }

    private JsonObject closeFreeWifi() {
        JsonObject session = openSession();
        if (session == null) {
            throw new Refused("Free Wi-Fi is not open");
        }
        session.addProperty("closed", System.currentTimeMillis());
        return new JsonObject();
    }

    private JsonObject wifiUse(JsonObject b) {
        String day = s(b, "date").isEmpty() ? date(System.currentTimeMillis(), "yyyy-MM-dd") : s(b, "date");
        long millis = 0;
        for (JsonObject session : wifiSessions) {
            long start = session.get("start").getAsLong();
            if (date(start, "yyyy-MM-dd").equals(day)) {
                millis += Math.min(end(session), System.currentTimeMillis()) - start;
            }
        }
        JsonArray usage = new JsonArray();
        JsonObject today = obj("date", day);
        today.addProperty("totalTime", String.valueOf(millis / MINUTE));
        usage.add(today);
        return obj("UsageStatistics", usage);
    }

    // ---- helpers ----

    /** One page of list after the row whose key equals start ("" = from the top), with haveNext "1" when more follow. */
    private JsonObject page(List<JsonObject> list, String key, String start) {
        int from = 0;
        for (int k = 0; k < list.size() && !start.isEmpty(); k++) {
            from = s(list.get(k), key).equals(start) ? k + 1 : from;
        }
        JsonArray out = new JsonArray();
        for (int k = from; k < Math.min(list.size(), from + pageSize); k++) {
            out.add(list.get(k));
        }
        JsonObject page = obj("haveNext", from + pageSize < list.size() ? "1" : "0");
        page.add("list", out);
        return page;
    }

    /** The rows under name, their *_logo names as image addresses, with total_count. */
    private JsonObject list(String name, JsonArray rows) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject v = row.getAsJsonObject().deepCopy();
            new ArrayList<>(v.keySet()).stream().filter(k -> k.endsWith("_logo")).forEach(k -> v.addProperty(k, img(s(v, k))));
            out.add(v);
        }
        JsonObject reply = obj(name, out);
        reply.addProperty("total_count", rows.size());
        return reply;
    }

    private List<JsonObject> rows(String name) {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(name).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static JsonObject find(List<JsonObject> rows, String id) {
        return find(rows, "id", id);
    }

    private static JsonObject find(List<JsonObject> rows, String key, String value) {
        for (JsonObject r : rows) {
            if (s(r, key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    private String img(String name) {
        return host + "/img/" + name + ".png";
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int i(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String date(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
