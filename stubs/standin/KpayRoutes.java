/*
 * Stand-in for the pay provider that the KPay SDK stand-in (stubs/com/belnevik/sdk/kpay) talks to,
 * served by ApiServer under /kpay/ beside the app's pay routes (PayRoutes), whose orders it works
 * on. Its channels are its own: a web page (Alipay), a QR code (WeChat), the QQ Wallet app, phone
 * cards and game cards. It takes no money: a payment it is asked for leaves the order unpaid, and
 * an order is paid only when a test calls PayRoutes.settle.
 *
 *   GET  /kpay/channels                      -> {code, payTypes:[{channelId, channelType, name}],
 *                                               cards:[{channelId, name, cardType, rate, values}]}
 *   POST /kpay/pay   form orderId, channelId, amount, subject -> {code, url} for a web page or the
 *                    QQ app, {code, qrCodeUrl, orderTime, orderType, payType} for a QR code
 *   GET  /kpay/order query orderId          -> {code, status: 0 not paid, 1 paid}
 *   POST /kpay/card  form orderId, channelId, cardType, cardAmount, cardNum, cardPass
 *                                            -> {code, status: 0}: the card waits for its issuer
 *   GET  /kpay/page  query orderId          -> the pay page (HTML)
 *   GET  /kpay/qrcode query orderId         -> the QR code (PNG) of the order's pay page
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class KpayRoutes {
    private static final class Channel {
        final String id;
        final int type;
        final String name;
        final int payType;

        Channel(String id, int type, String name, int payType) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.payType = payType;
        }
    }

    private static final class Card {
        final String id;
        final String name;
        final String cardType;
        final int rate;
        final List<Integer> values;

        Card(String id, String name, String cardType, int rate, List<Integer> values) {
            this.id = id;
            this.name = name;
            this.cardType = cardType;
            this.rate = rate;
            this.values = values;
        }
    }

    private static final List<Channel> CHANNELS = Arrays.asList(
            new Channel("alipay_web", 1, "支付宝", 12),
            new Channel("wx_qrcode", 3, "微信扫码", 13),
            new Channel("qqwallet", 4, "QQ钱包", 11));
    private static final List<Card> CARDS = Arrays.asList(
            new Card("phone_card", "手机充值卡", "PHONE_CARD", 80, Arrays.asList(10, 20, 30, 50, 100)),
            new Card("game_card", "游戏点卡", "GAME_CARD", 90, Arrays.asList(5, 10, 15, 30, 50, 100)));

    private final PayRoutes pay;
    private final Gson gson = new Gson();

    KpayRoutes(PayRoutes pay) {
        this.pay = pay;
    }

    boolean handle(HttpExchange exchange, String path, String method, Map<String, String> params) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (pay) {
            PayRoutes.Order order = pay.orders.get(params.get("orderId"));
            switch (method + " " + path) {
                case "GET /kpay/channels":
                    body = json(channels());
                    break;
                case "POST /kpay/pay":
                    body = json(startPayment(base, order, params.get("channelId")));
                    break;
                case "GET /kpay/order": {
                    JsonObject answer = PayRoutes.code(order == null ? 404 : 200, "");
                    answer.addProperty("status", order == null ? 0 : order.status);
                    body = json(answer);
                    break;
                }
                case "POST /kpay/card":
                    body = json(card(order, params));
                    break;
                case "GET /kpay/page":
                    type = "text/html; charset=utf-8";
                    body = (order == null ? "<html><body>没有这个订单</body></html>"
                            : "<html><body><h1>" + order.product + "</h1><p>" + order.id + "</p><p>"
                            + (order.status == PayRoutes.PAID ? "已支付" : "未支付") + "</p></body></html>")
                            .getBytes(StandardCharsets.UTF_8);
                    break;
                case "GET /kpay/qrcode":
                    if (order == null) {
                        PayRoutes.send(exchange, 404, type, json(PayRoutes.code(404, "没有这个订单")));
                        return true;
                    }
                    type = "image/png";
                    body = qrImage(base + "/kpay/page?orderId=" + URLEncoder.encode(order.id, "UTF-8"));
                    break;
                default:
                    body = json(PayRoutes.code(404, "no such route"));
                    break;
            }
        }
        PayRoutes.send(exchange, 200, type, body);
        return true;
    }

    private JsonObject channels() {
        JsonArray payTypes = new JsonArray();
        for (Channel c : CHANNELS) {
            JsonObject item = new JsonObject();
            item.addProperty("channelId", c.id);
            item.addProperty("channelType", c.type);
            item.addProperty("name", c.name);
            payTypes.add(item);
        }
        JsonArray cards = new JsonArray();
        for (Card c : CARDS) {
            JsonObject item = new JsonObject();
            item.addProperty("channelId", c.id);
            item.addProperty("name", c.name);
            item.addProperty("cardType", c.cardType);
            item.addProperty("rate", c.rate);
            item.add("values", gson.toJsonTree(c.values));
            cards.add(item);
        }
        JsonObject answer = PayRoutes.code(200, "");
        answer.add("payTypes", payTypes);
        answer.add("cards", cards);
        return answer;
    }

    private JsonObject startPayment(String base, PayRoutes.Order order, String channelId) throws IOException {
        Channel channel = null;
        for (Channel c : CHANNELS) {
            if (c.id.equals(channelId)) {
                channel = c;
            }
        }
        if (order == null || channel == null) {
            return PayRoutes.code(404, "下单失败");
        }
        if (order.status != PayRoutes.UNPAID) {
            return PayRoutes.code(409, "订单已支付");
        }
        order.channelId = channel.id;
        order.channelName = channel.name;
        String id = URLEncoder.encode(order.id, "UTF-8");
        JsonObject answer = PayRoutes.code(200, "");
        if (channel.type == 3) {
            answer.addProperty("qrCodeUrl", base + "/kpay/qrcode?orderId=" + id);
            answer.addProperty("orderTime", order.createdAt);
            answer.addProperty("orderType", order.product);
            answer.addProperty("payType", channel.payType);
        } else if (channel.type == 4) {
            answer.addProperty("url", "mqqapi://wallet/pay?orderId=" + id);
        } else {
            answer.addProperty("url", base + "/kpay/page?orderId=" + id);
        }
        return answer;
    }

    private JsonObject card(PayRoutes.Order order, Map<String, String> params) {
        Card card = null;
        for (Card c : CARDS) {
            if (c.id.equals(params.get("channelId"))) {
                card = c;
            }
        }
        int amount = (int) PayRoutes.number(params.get("cardAmount"));
        if (order == null || order.status != PayRoutes.UNPAID) {
            return PayRoutes.code(404, "订单无效");
        }
        if (card == null || !card.values.contains(amount)) {
            return PayRoutes.code(400, "不支持的充值卡面额");
        }
        String num = params.get("cardNum");
        String pass = params.get("cardPass");
        if (num == null || num.trim().isEmpty() || pass == null || pass.trim().isEmpty()) {
            return PayRoutes.code(400, "请输入卡号和密码");
        }
        order.channelId = card.id;
        order.channelName = card.name;
        order.coins = amount * card.rate;
        order.product = card.name + amount + "元";
        JsonObject answer = PayRoutes.code(200, "");
        answer.addProperty("status", order.status);
        return answer;
    }

    /** The QR code of the address, black on white. */
    private static byte[] qrImage(String address) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private byte[] json(JsonObject answer) {
        return gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }
}
