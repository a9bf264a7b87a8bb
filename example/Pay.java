/*
 * 示例：读取商户证书，生成手机插件的订单 xml，再向网关下单、查询、撤销、退货。
 *   java -Dupomp.url=http://127.0.0.1:PORT/ -cp CLASSPATH example/Pay.java PFX路径 PFX密码 CER路径
 */
import java.util.Map;

import com.fenrotra.OrdersBean;
import com.fenrotra.PlusTools;

public class Pay {

	/**
	 * Expects three arguments in order: keystore path, keystore password and certificate path.
	 */
	public static void main(String[] args) throws Exception {
		// getCertKey gives null for a wrong keystore password, so the get calls below would then
		// throw NullPointerException.
		Map<String, String> keys = PlusTools.getCertKey(args[0], args[1], args[2]);
		String cert = keys.get("publicCert");
		String key = keys.get("privateKey");
		String merchantId = "898000000000001";
		// The current time in milliseconds gives each run a new order id, which the query, cancel
		// and refund below reuse.
		String orderId = "" + System.currentTimeMillis();
		String orderTime = "20261216120000";
		String backEndUrl = "http://127.0.0.1/notify";

		// plusMerXml only builds and prints the xml; the four calls after it go to the URL in the
		// upomp.url system property.
		System.out.println(PlusTools.plusMerXml("测试商户", merchantId, orderId, orderTime, "100", "测试订单", "20261216130000", backEndUrl, cert, key));
		print("下单", PlusTools.submitXml("测试商户", "", "0", merchantId, orderId, orderTime, "100", "测试订单", "20261216130000", backEndUrl, cert, key));
		print("查询", PlusTools.selectXML("01", merchantId, orderId, orderTime, cert, key));
		// The order id is passed again in the cupsQid position.
		print("撤销", PlusTools.revocationXML(merchantId, orderId, orderTime, "100", orderId, backEndUrl, cert, key));
		print("退货", PlusTools.returnsXML(merchantId, orderId, orderTime, "100", orderId, backEndUrl, cert, key));
	}

	private static void print(String job, OrdersBean bean) {
		// Fields missing from the answer print as "null".
		System.out.println(job + ": respCode=" + bean.getRespCode() + " respDesc=" + bean.getRespDesc() + " queryResult=" + bean.getQueryResult());
	}
}
