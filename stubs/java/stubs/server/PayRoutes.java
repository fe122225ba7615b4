package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the SDK server stand-in: the product catalogues of the pay ways, /pay/create_order and
 * /pay/verify_order. Google Play's public key (googleKey) is the public half of the Google Play
 * billing stand-in's key pair, stubs/billing/play-key.properties.
 */
class PayRoutes {
    static final String PLUGIN_PACKAGE = "com.kpsg.payplugin";

    private final SdkServer server;
    /** Per pay way (PayType ordinal): productId -> {pay_id, currency, amount}. */
    private final JSONObject catalogues = new JSONObject();
    private final AtomicInteger sequence = new AtomicInteger();

    PayRoutes(SdkServer server) {
        this.server = server;
        String[][] ways = {{"com.androidkpsg.", "USD", "0.99", "4.99"}, {"card.", "TWD", "30", "150"}, {"plugin.", "TWD", "30", "150"}};
        for (int way = 0; way < ways.length; way++) {
            JSONObject products = new JSONObject();
            products.put("gem_60", product(ways[way][0] + "gem60", ways[way][1], ways[way][2]));
            products.put("gem_300", product(ways[way][0] + "gem300", ways[way][1], ways[way][3]));
            catalogues.put(String.valueOf(way), products);
        }
        try (InputStream in = new FileInputStream("stubs/billing/play-key.properties")) {
            Properties keys = new Properties();
            keys.load(in);
            server.googleKey = keys.getProperty("public");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.routes.put("/pay/create_order", this::createOrder);
        server.routes.put("/pay/verify_order", this::verifyOrder);
    }

    private static JSONObject product(String payId, String currency, String amount) {
        JSONObject product = new JSONObject();
        product.put("pay_id", payId);
        product.put("currency", currency);
        product.put("amount", amount);
        return product;
    }

    /** {"0": {productId: {pay_id, currency, amount}}, "1": {...}, "2": {...}} */
    JSONObject catalogues() {
        return catalogues;
    }

    /** An open order of a product of the pay way's catalogue; a card order's extra is its card page. */
    private JSONObject createOrder(Map<String, String> p) throws SdkServer.Fail {
        JSONObject catalogue = catalogues.getJSONObject(String.valueOf(p.get("payType")));
        if (p.get("uid") == null || catalogue == null || !catalogue.containsKey(p.get("productId"))) {
            throw new SdkServer.Fail(400, "missing uid, or unknown pay way or product");
        }
        String id = "KP" + System.currentTimeMillis() + "-" + sequence.incrementAndGet();
        server.orders.put(id, p);
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("extra", "1".equals(p.get("payType")) ? server.url() + "card/pay.html?order=" + id : "");
        return data;
    }

    /** A Google Play purchase signed with the key whose developer payload is an open order closes it. */
    private JSONObject verifyOrder(Map<String, String> p) throws SdkServer.Fail {
        String purchaseData = p.get("purchaseData");
        boolean signed;
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(server.googleKey))));
            signature.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            signed = signature.verify(Base64.getDecoder().decode(p.get("signature")));
        } catch (Exception e) {
            // A missing or malformed purchase or signature fails the check as well.
            signed = false;
        }
        if (!signed) {
            throw new SdkServer.Fail(403, "bad purchase signature");
        }
        String id = JSON.parseObject(purchaseData).getString("developerPayload");
        if (id == null || server.orders.remove(id) == null) {
            throw new SdkServer.Fail(404, "no open order " + id);
        }
        JSONObject data = new JSONObject();
        data.put("id", id);
        return data;
    }
}
