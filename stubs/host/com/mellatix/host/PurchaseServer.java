// Stand-in for the game's purchase-verification server: checks X-CSUM (SHA-256 of the path and the
// salt) and the JSON body; 200 for a new order, 403 for an order it has already seen, 400 otherwise.
package com.mellatix.host;

import com.sun.net.httpserver.HttpExchange;
import com.telletor.android.common.billing.BillingConfig;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PurchaseServer extends HttpStandIn {
	private static PurchaseServer sServer;
	/** Each accepted order as orderId and session cookie. */
	public final List<String> orders = new ArrayList<String>();

	private PurchaseServer() throws IOException {
	}

	/** Starts the one server and points BillingConfig.CHECK_PURCHASE_BASEURL at it. */
	public static synchronized PurchaseServer start() throws IOException {
		if (sServer == null) {
			sServer = new PurchaseServer();
			System.setProperty("billing.check_purchase_url", sServer.base + "/purchase/do");
		}
		return sServer;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 400;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] sum = MessageDigest.getInstance("SHA-256")
					.digest((path + BillingConfig.SALT).getBytes(StandardCharsets.UTF_8));
			JSONObject body = new JSONObject(body(ex));
			String orderId = body.getJSONObject("order").getString("orderId") + " ";
			body.getString("signature");
			if (String.format("%064x", new BigInteger(1, sum)).equals(ex.getRequestHeaders().getFirst("X-CSUM"))) {
				synchronized (orders) {
					status = orders.stream().anyMatch(o -> o.startsWith(orderId)) ? 403 : 200;
					if (status == 200) {
						orders.add(orderId + ex.getRequestHeaders().getFirst("Cookie"));
					}
				}
			}
		} catch (Exception e) {
			status = 400;
		}
		reply(ex, status, "");
	}
}
