/*
 * Stand-in for the pay service of the app's HTTP API (PayApi in com.duowan.mconline.core.retrofit
 * calls it; see ApiServer, which hands it every path under /pay/ and /kpay/, and the help pages
 * under /api/course/ that the charge screens link to). It keeps what the requests make: each
 * account's coins, VIP time and spending, and each charge order. The catalogue is the operator's:
 * the coin rate (100 coins a yuan until set), charge packages, VIP packages and other items are
 * added by the start or a test. The pay provider's side is KpayRoutes.
 *
 * No request makes an order paid: the provider stand-in takes no money. Only settle(orderId), a
 * call that a test makes itself, marks an order paid and credits its coins.
 *
 *   GET  /pay/packages                     -> {code, data:[{id, name, price}]}
 *   GET  /pay/rate                         -> {code, data: coins per yuan}
 *   GET  /pay/balance   query token        -> {code, data: coins}
 *   POST /pay/order     form token, type (1 package, 2 charge and buy, 3 amount, 4 card), amount,
 *                       productId, count, packageId -> {code, data: orderId}
 *   GET  /pay/order     query token, orderId -> {code: 200 paid, 202 not paid, 500 failed, data:{
 *                       orderId, orderTime, channelName, status, hebiPrice, product}}
 *   POST /pay/consume   form token, propsId, count -> {code, message, data: record id}
 *   GET  /pay/history   query token, type (pay, unfinish, consume), page -> {code, data:{total, list}}
 *   GET  /pay/vip/packages query token     -> {code, data:[VipPricePackageInfo]}
 *
 * code: 200 done, 400 bad input, 401 unknown token, 402 balance short, 404 no such thing.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PayRoutes {
    static final long DAY_MS = 24L * 3600 * 1000;
    static final int PAGE_SIZE = 20;

    static final int UNPAID = 0;
    static final int PAID = 1;

    static final class Order {
        final String id;
        final long uid;
        final int type;
        final double amount;
        final int productId;
        final int count;
        final long createdAt = System.currentTimeMillis();
        int coins;
        String product;
        int status = UNPAID;
        String channelId = "";
        String channelName = "";

        Order(String id, long uid, int type, double amount, int productId, int count) {
            this.id = id;
            this.uid = uid;
            this.type = type;
            this.amount = amount;
            this.productId = productId;
            this.count = count;
        }
    }

    private static final class Product {
        final int id;
        final String name;
        final int price;
        final int vipDays;

        Product(int id, String name, int price, int vipDays) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.vipDays = vipDays;
        }
    }

    private static final class ChargePackage {
        final String name;
        final double price;

        ChargePackage(String name, double price) {
            this.name = name;
            this.price = price;
        }
    }

    /** Told of every purchase: who bought which product, and the buyer's VIP time after it (ms). */
    interface Listener {
        void spent(long uid, int productId, long vipUntil);
    }

    private static final class Spent {
        final String id;
        final String name;
        final int coins;
        final long time = System.currentTimeMillis();

        Spent(String id, String name, int coins) {
            this.id = id;
            this.name = name;
            this.coins = coins;
        }
    }

    private static final class Wallet {
        double balance;
        long vipUntil;
        final List<Spent> spent = new ArrayList<>();
    }

    private final ApiServer server;
    private final KpayRoutes provider = new KpayRoutes(this);
    private final Gson gson = new Gson();
    private int rate = 100;
    private final Map<Integer, ChargePackage> chargePackages = new LinkedHashMap<>();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Long, Wallet> wallets = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private int lastId;
    private Listener listener;

    PayRoutes(ApiServer server) {
        this.server = server;
    }

    synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    // ---- the operator's catalogue, set by the start or a test ----

    public synchronized void setRate(int coinsPerYuan) {
        rate = coinsPerYuan;
    }

    public synchronized void addChargePackage(int id, String name, double priceYuan) {
        chargePackages.put(id, new ChargePackage(name, priceYuan));
    }

    public synchronized void addVipPackage(int id, String name, int priceCoins, int days) {
        products.put(id, new Product(id, name, priceCoins, days));
    }

    /** Something else the balance buys (an unlock, a map package), by its id. */
    public synchronized void addItem(int id, String name, int priceCoins) {
        products.put(id, new Product(id, name, priceCoins, 0));
    }

    // ---- what only a test does ----

    /**
     * The provider has taken the money for the order: it is paid, and its coins go to the account
     * (for a charge-and-buy order, the item is then bought with them). Answers false for an order
     * that is unknown or paid already.
     */
    public synchronized boolean settle(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.status != UNPAID) {
            return false;
        }
        order.status = PAID;
        if (order.channelName.isEmpty()) {
            order.channelName = "KPay";
        }
        wallet(order.uid).balance += order.coins;
        if (order.type == 2 && products.containsKey(order.productId)) {
            consume(order.uid, order.productId, Math.max(1, order.count));
        }
        return true;
    }

    /** The operators give the account VIP time, as a prize, with no order. */
    public synchronized void grantVip(long uid, int days) {
        Wallet wallet = wallet(uid);
        wallet.vipUntil = Math.max(wallet.vipUntil, System.currentTimeMillis()) + days * DAY_MS;
    }

    /** Whether the account's VIP time is in force (the game-logic server asks, for its tribe limits). */
    public synchronized boolean isVip(long uid) {
        return vipType(wallet(uid)) == 1;
    }

    /** The id of the newest order, or null. */
    public synchronized String latestOrder() {
        String id = null;
        for (String key : orders.keySet()) {
            id = key;
        }
        return id;
    }

    public synchronized double balanceOf(long uid) {
        return wallet(uid).balance;
    }

    /** A test's own call: coins paid in for the account, as a settled order would credit them. */
    public synchronized void credit(long uid, double coins) {
        wallet(uid).balance += coins;
    }

    /** Takes coins for something bought elsewhere on this server (the overlay's gifts); false when short. */
    synchronized boolean take(long uid, double coins) {
        Wallet wallet = wallet(uid);
        if (wallet.balance < coins) {
            return false;
        }
        wallet.balance -= coins;
        return true;
    }

    // ---- what the user info answer carries ----

    /** Adds the account's coins and VIP state (0 never, 1 in force, 2 run out) to its user info. */
    synchronized void describe(long uid, JsonObject user) {
        user.addProperty("balance", wallet(uid).balance);
        user.addProperty("vipType", vipType(wallet(uid)));
    }

    private static int vipType(Wallet wallet) {
        if (wallet.vipUntil == 0) {
            return 0;
        }
        return wallet.vipUntil > System.currentTimeMillis() ? 1 : 2;
    }

    // ---- routes ----

    /** Answers the pay and provider routes; false for any other path. */
    boolean handle(HttpExchange exchange, String path, String method, Map<String, String> params) throws IOException {
        if (path.startsWith("/kpay/")) {
            return provider.handle(exchange, path, method, params);
        }
        if (path.startsWith("/api/course/") && method.equals("GET")) {
            send(exchange, 200, "text/html", ("<html><body><h1>" + path.substring("/api/course/".length())
                    + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (!path.startsWith("/pay/")) {
            return false;
        }
        JsonObject answer = answer(method + " " + path, params);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private synchronized JsonObject answer(String route, Map<String, String> params) {
        switch (route) {
            case "GET /pay/packages": {
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, ChargePackage> p : chargePackages.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", p.getKey());
                    item.addProperty("name", p.getValue().name);
                    item.addProperty("price", p.getValue().price);
                    list.add(item);
                }
                JsonObject answer = code(200, "");
                answer.add("data", list);
                return answer;
            }
            case "GET /pay/rate": {
                JsonObject answer = code(200, "");
                answer.addProperty("data", rate);
                return answer;
            }
            default:
                break;
        }
        Long uid = server.uidOfToken(params.get("token"));
        if (uid == null) {
            return code(401, "请先登录");
        }
        switch (route) {
            case "GET /pay/balance": {
                JsonObject answer = code(200, "");
                answer.addProperty("data", wallet(uid).balance);
                return answer;
            }
            case "POST /pay/order":
                return createOrder(uid, params);
            case "GET /pay/order":
                return queryOrder(uid, params.get("orderId"));
            case "POST /pay/consume":
                return consume(uid, (int) number(params.get("propsId")), (int) number(params.get("count")));
            case "GET /pay/history":
                return history(uid, params.get("type"), (int) Math.max(1, number(params.get("page"))));
            case "GET /pay/vip/packages":
                return vipPackages(uid);
            default:
                return code(404, "no such route");
        }
    }

    private JsonObject createOrder(long uid, Map<String, String> params) {
        int type = (int) number(params.get("type"));
        double amount = decimal(params.get("amount"));
        Order order;
        switch (type) {
            case 1: {
                int packageId = (int) number(params.get("packageId"));
                ChargePackage chargePackage = chargePackages.get(packageId);
                if (chargePackage == null) {
                    return code(404, "没有这个套餐");
                }
                order = new Order(nextId("C"), uid, type, chargePackage.price, 0, 0);
                order.coins = (int) Math.round(chargePackage.price * rate);
                order.product = chargePackage.name;
                break;
            }
            case 2:
            case 3: {
                if (amount <= 0) {
                    return code(400, "充值金额不正确");
                }
                order = new Order(nextId("C"), uid, type, amount, (int) number(params.get("productId")), (int) number(params.get("count")));
                order.coins = (int) Math.round(amount * rate);
                order.product = order.coins + "盒币";
                break;
            }
            case 4:
                // The card's face value, told to the provider later, decides the coins.
                order = new Order(nextId("C"), uid, type, 0, 0, 0);
                order.product = "充值卡充值";
                break;
            default:
                return code(400, "订单类型不正确");
        }
        orders.put(order.id, order);
        JsonObject answer = code(200, "");
        answer.addProperty("data", order.id);
        return answer;
    }

    private JsonObject queryOrder(long uid, String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.uid != uid) {
            return code(404, "没有这个订单");
        }
        JsonObject answer = code(order.status == PAID ? 200 : 202, order.status == PAID ? "已支付" : "未支付");
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.id);
        data.addProperty("orderTime", String.valueOf(order.createdAt));
        data.addProperty("channelName", order.channelName);
        data.addProperty("status", order.status);
        data.addProperty("hebiPrice", order.coins);
        data.addProperty("product", order.product);
        answer.add("data", data);
        return answer;
    }

    private JsonObject consume(long uid, int productId, int count) {
        Product product = products.get(productId);
        if (product == null || count < 1) {
            return code(404, "没有这个商品");
        }
        Wallet wallet = wallet(uid);
        int price = product.price * count;
        if (wallet.balance < price) {
            return code(402, "余额不足");
        }
        wallet.balance -= price;
        if (product.vipDays > 0) {
            wallet.vipUntil = Math.max(wallet.vipUntil, System.currentTimeMillis()) + product.vipDays * count * DAY_MS;
        }
        Spent spent = new Spent(nextId("S"), product.name, price);
        wallet.spent.add(spent);
        if (listener != null) {
            listener.spent(uid, productId, wallet.vipUntil);
        }

        JsonObject answer = code(200, "购买成功");
        answer.addProperty("data", spent.id);
        return answer;
    }

    private JsonObject history(long uid, String type, int page) {
        List<JsonObject> all = new ArrayList<>();
        if ("consume".equals(type)) {
            for (Spent s : wallet(uid).spent) {
                all.add(record(s.id, s.name, s.coins, 1, s.time, PAID, "已消费", ""));
            }
        } else {
            int wanted = "unfinish".equals(type) ? UNPAID : PAID;
            for (Order o : orders.values()) {
                if (o.uid == uid && o.status == wanted) {
                    all.add(record(o.id, o.product, o.amount, 0, o.createdAt, o.status, o.status == PAID ? "已完成" : "未支付", o.channelName));
                }
            }
        }
        java.util.Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add("list", list);
        JsonObject answer = code(200, "");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject record(String id, String name, double amount, int currency, long time, int status, String desc, String channel) {
        JsonObject r = new JsonObject();
        r.addProperty("businessOrderId", id);
        r.addProperty("productName", name);
        r.addProperty("amount", amount);
        r.addProperty("currency", currency);
        r.addProperty("orderTime", time);
        r.addProperty("status", status);
        r.addProperty("statusDesc", desc);
        r.addProperty("channelName", channel);
        return r;
    }

    private JsonObject vipPackages(long uid) {
        int handleType = vipType(wallet(uid)) == 1 ? 2 : 1;
        JsonArray list = new JsonArray();
        for (Product p : products.values()) {
            if (p.vipDays <= 0) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", p.id);
            item.addProperty("name", p.name);
            item.addProperty("hebiPrice", p.price);
            item.addProperty("realHebiPrice", p.price);
            item.addProperty("hasDiscount", false);
            item.addProperty("discount", 1.0);
            item.addProperty("hasVipDiscount", false);
            item.addProperty("expireTime", p.vipDays * DAY_MS);
            item.addProperty("handleType", handleType);
            list.add(item);
        }
        JsonObject answer = code(200, "");
        answer.add("data", list);
        return answer;
    }

    private Wallet wallet(long uid) {
        return wallets.computeIfAbsent(uid, k -> new Wallet());
    }

    private String nextId(String prefix) {
        return prefix + System.currentTimeMillis() + "-" + (++lastId);
    }

    static JsonObject code(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("msg", message);
        return answer;
    }

    static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double decimal(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
