/*
 * Builds signed XML request messages for a remote mobile payment service, posts some of them over
 * HTTP, and parses and checks the XML that comes back. Key material comes from getCertKey or
 * getCertKeyObj, which read a PKCS12 store and an X.509 certificate file into Base64 strings or
 * key objects. Every request builder forms a key=value&... string from its fields, takes its MD5
 * digest through Md5Util, passes that to RSACoder.encryptByPrivateKey with the decoded merchant
 * private key, and puts the Base64 result in the sign element. The submit, cancel, refund and
 * query builders hand their XML to send. send URL-encodes it, posts it through xmlReq, URL-decodes
 * the reply and copies parseXml's map into an OrdersBean. On the inbound side, getXml reads a
 * request body, checkSign verifies its signature and the notifyXml overloads build the reply.
 */
package com.fenrotra;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds only static methods and one constant, so callers share no mutable state and need no
 * instance.
 */
public class PlusTools {
	
	
	/***************************
	 * 商户服务地址    		   *
	 * 系统属性 upomp.url 可改指他处 *
	 * **************************/
	private static final String URL = "https://mobilepay.unionpaysecure.com/qzjy/MerOrderAction/deal.action";
	
	
	
	/**
	 * 去除字符串中的空白字符
	 * @param str
	 * @return
	 */
	private static String replaceBlank(String str) {
		// A null input is returned unchanged as null.
		String dest = str;
		if (str!=null) {
			// The pattern removes every whitespace run, including the CR LF pairs that the MIME
			// Base64 encoder inserts after every 76 output characters. For example, a
			// 200-character encoding split over three lines comes back as one 200-character line.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	
	/**
	 * 获取公钥 私钥
	 * @param pfxkeyfile  PFX证书路径
	 * @param keypwd      PFX证书密码
	 * @param cerfile	   CER证书路径
	 * @return
	 */
    public static Map<String,String> getCertKey(String pfxkeyfile, String keypwd, String cerfile)
    {
        // Any failure, such as a wrong password, a missing file or an unparsable certificate, is
        // printed and turns into a null return, so callers must check for null.
        try{
        	
            KeyStore ks = KeyStore.getInstance("PKCS12");
            FileInputStream fis = new FileInputStream(pfxkeyfile);
    		// The same password unlocks both the store and the private key entry read below.
    		ks.load(fis, keypwd.toCharArray());
    		fis.close();

    		//读取pfx证书
    		Enumeration<String> aliases = ks.aliases();
    		// Only the first alias is used; a store with several entries yields the key of
    		// whichever alias the enumeration lists first.
    		String keyAlias = null;
    		if (aliases.hasMoreElements())
    		{
    			keyAlias = aliases.nextElement();
    		}
    		// The MIME encoder wraps its output in lines, which is why every value put in the map
    		// below goes through replaceBlank.
    		Base64.Encoder enc = Base64.getMimeEncoder();
    		PrivateKey privatekey = (PrivateKey) ks.getKey(keyAlias,keypwd.toCharArray());
    		
    		// 读取cer证书
            InputStream in = new FileInputStream(cerfile);  
            // Copies the certificate file byte by byte so that its exact contents, in whatever
            // encoding the file uses, can be Base64-encoded as publicCert.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
            int c = in.read();  
            while (c != -1)  
            {  
                bos.write(c);  
                c = in.read();  
            }  
            byte[] cerBytes = bos.toByteArray();  
            bos.close();  
            in.close();
            String cerBase64 = enc.encodeToString(cerBytes);
            
            Map<String,String> keyMap = new HashMap<String,String>();
            
            // 公钥
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");  
            // The certificate file is opened a second time because the first stream has been read
            // to the end; this pass parses it to obtain the public key.
            FileInputStream certIn = new FileInputStream(cerfile);  
            Certificate cert = certFactory.generateCertificate(certIn);  
            certIn.close();
            PublicKey publicKey = cert.getPublicKey(); 
            // publicCert2 holds only the encoded public key, while publicCert holds the whole
            // certificate file. The privateKey entry is plain Base64 that the MIME decoder in the
            // signing methods can turn back into key bytes for their merchantPrivateKer argument.
            keyMap.put("publicCert2", replaceBlank(enc.encodeToString(publicKey.getEncoded())));
            // 公钥
            keyMap.put("publicCert", replaceBlank(cerBase64));
            // 私钥
            keyMap.put("privateKey", replaceBlank(enc.encodeToString(privatekey.getEncoded()))); 
            
    		// Only the two public values are printed; the private key goes into the map without
    		// being printed.
    		System.out.println("===========================");
    		System.out.println(" publicCert2 = "+keyMap.get("publicCert2"));
    		System.out.println(" publicCert = "+keyMap.get("publicCert"));
    		
    		return keyMap;
    		
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
		return null;
    }
    
	/**
	 * 获取公钥 私钥对象
	 * @param pfxkeyfile  PFX证书路径
	 * @param keypwd      PFX证书密码
	 * @param cerfile	   CER证书路径
	 * @return
	 */
    public static Map<String,Object> getCertKeyObj(String pfxkeyfile, String keypwd, String cerfile)
    {
        // Does the same work as getCertKey, with two differences. The map holds the PrivateKey
        // object itself under privateKey, and publicCert keeps the encoder's line breaks. Callers
        // must therefore cast each value according to its key.
        try{
        	
            KeyStore ks = KeyStore.getInstance("PKCS12");
            FileInputStream fis = new FileInputStream(pfxkeyfile);
    		ks.load(fis, keypwd.toCharArray());
    		fis.close();

    		//读取pfx证书
    		Enumeration<String> aliases = ks.aliases();
    		String keyAlias = null;
    		if (aliases.hasMoreElements())
    		{
    			keyAlias = aliases.nextElement();
    		}
    		Base64.Encoder enc = Base64.getMimeEncoder();
    		PrivateKey privatekey = (PrivateKey) ks.getKey(keyAlias,keypwd.toCharArray());
    		
    		// 读取cer证书
            InputStream in = new FileInputStream(cerfile);  
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
            int c = in.read();  
            while (c != -1)  
            {  
                bos.write(c);  
                c = in.read();  
            }  
            byte[] cerBytes = bos.toByteArray();  
            bos.close();  
            in.close();
            String cerBase64 = enc.encodeToString(cerBytes);
            
            Map<String,Object> keyMap = new HashMap<String,Object>();
            
            // 公钥
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");  
            FileInputStream certIn = new FileInputStream(cerfile);  
            Certificate cert = certFactory.generateCertificate(certIn);  
            certIn.close();
            PublicKey publicKey = cert.getPublicKey(); 
            
    		System.out.println("publicKey ****  ===  "+publicKey);
    		
            keyMap.put("publicCert2", replaceBlank(enc.encodeToString(publicKey.getEncoded())));
            // 公钥
            keyMap.put("publicCert", cerBase64);
            // 私钥
            keyMap.put("privateKey", privatekey); 
    		
    		return keyMap;
    		
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
		return null;
    }
    
    
    //******************加签，加公钥****************************//
    /**
     * qzjy创建订单 xml 
     * @param merchantName
     * @param merchantId
     * @param merchantOrderId
     * @param merchantOrderTime
     * @param merchantOrderAmt
     * @param merchantOrderDesc
     * @param transTimeout
     * @param backEndUrl
     * @param merchantPublicCert
     * @param merchantPrivateKer
     * @return
     */
	public static String plusMerXml(String merchantName,String merchantId,String merchantOrderId,
			String merchantOrderTime,String merchantOrderAmt,String merchantOrderDesc,
			String transTimeout,String backEndUrl,
			String merchantPublicCert,String merchantPrivateKer) {

		// 签名验证
		String signData = "merchantName=" + merchantName + "&merchantId="+ merchantId + "&merchantOrderId=" + merchantOrderId 
				+ "&merchantOrderTime=" + merchantOrderTime + "&merchantOrderAmt=" + merchantOrderAmt 
				+ "&merchantOrderDesc="+ merchantOrderDesc + "&transTimeout=" + transTimeout;
		// The signed string joins the fields in this fixed order with raw, unencoded values.
		// backEndUrl and merchantPublicCert go into the XML but not into the signed string, and
		// any change to order or field names changes the digest.
		String signData2 = "";
		try {
			
			//************私钥签名算法************
			Base64.Decoder dec = Base64.getMimeDecoder();
			Base64.Encoder enc = Base64.getMimeEncoder();
			// md5 加密后使用私钥RSA加密
			signData2 = enc.encodeToString(RSACoder.encryptByPrivateKey(Md5Util.MD5(signData), dec.decode(merchantPrivateKer)));
			// The signature bytes are Base64-encoded and then flattened to one line, so the sign
			// element holds no line breaks.
			signData2 = replaceBlank(signData2);
			//************私钥签名算法************
			
		} catch (Exception e) {
			// Unlike the send-based methods, a signing failure here, such as a malformed Base64
			// key, is printed and reported as an empty string rather than thrown.
			e.printStackTrace();
			return "";
		}

		// 向银联请求xml 需要使用URLEncoder编码为UTF-8后
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"UpPay.Req\" version=\"1.1.0\">"
				+ "<merchantName>"+ merchantName+ "</merchantName>"
				+ "<merchantId>"+ merchantId+ "</merchantId>"
				+ "<merchantOrderId>"+ merchantOrderId+ "</merchantOrderId>"
				+ "<merchantOrderTime>"+ merchantOrderTime+ "</merchantOrderTime>"
				+ "<merchantOrderAmt>"+ merchantOrderAmt+ "</merchantOrderAmt>"
				+ "<merchantOrderDesc>"+ merchantOrderDesc+ "</merchantOrderDesc>"
				+ "<transTimeout>"+ transTimeout+ "</transTimeout>" 
				+ "<backEndUrl>"+ backEndUrl+ "</backEndUrl>"
				+ "<sign>"+ signData2+ "</sign>" 
				+ "<merchantPublicCert>"+ merchantPublicCert+ "</merchantPublicCert>"
				+ "</upomp>";
		// Returns the XML unencoded; the caller has to URL-encode it as UTF-8 before sending, as
		// send does for the other messages.
		return xml;
	}
	

	/**
	 * 启动支付 xml
	 * @param merchantId
	 * @param merchantOrderId
	 * @param merchantOrderTime
	 * @param merchantPublicCert
	 * @param merchantPrivateKer
	 * @return
	 */
	public static String payXml(String merchantId,String merchantOrderId,String merchantOrderTime,
			String merchantPublicCert,String merchantPrivateKer) {

		// 签名验证
		String signData = "merchantId=" + merchantId + "&merchantOrderId="
				+ merchantOrderId + "&merchantOrderTime=" + merchantOrderTime;
		// Only merchantId, merchantOrderId and merchantOrderTime are signed, and this launch
		// message carries no certificate element.
		String signData2 = "";
		try {
			
			//************私钥签名算法************
			Base64.Decoder dec = Base64.getMimeDecoder();
			Base64.Encoder enc = Base64.getMimeEncoder();
			// md5 加密后使用私钥RSA加密
			signData2 = enc.encodeToString(RSACoder.encryptByPrivateKey(Md5Util.MD5(signData), dec.decode(merchantPrivateKer)));
			signData2 = replaceBlank(signData2);
			//************私钥签名算法************
			
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// 向银联请求xml 需要使用URLEncoder编码为UTF-8后
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"LanchPay.Req\" version=\"1.1.0\">"
				+ "<merchantId>" + merchantId + "</merchantId>"
				+ "<merchantOrderId>" + merchantOrderId + "</merchantOrderId>"
				+ "<merchantOrderTime>" + merchantOrderTime
				+ "</merchantOrderTime>" + "<sign>" + signData2 + "</sign>"
				+ "</upomp>";
		return xml;
	}
	

	/**
	 * 交易下单请求
	 * @param merchantName
	 * @param activityId
	 * @param isPreAuth
	 * @param merchantId
	 * @param merchantOrderId
	 * @param merchantOrderTime
	 * @param merchantOrderAmt
	 * @param merchantOrderDesc
	 * @param transTimeout
	 * @param backEndUrl
	 * @param merchantPublicCert
	 * @param merchantPrivateKer
	 * @return
	 * @throws Exception
	 */
    public static OrdersBean submitXml(String merchantName,String activityId,String isPreAuth,String merchantId,String merchantOrderId,String merchantOrderTime,String merchantOrderAmt,String merchantOrderDesc,String transTimeout,String backEndUrl,String merchantPublicCert,String merchantPrivateKer) throws Exception{

        //签名验证
        String signData="merchantName="+merchantName+"&merchantId="+merchantId+"&merchantOrderId="+merchantOrderId+"&merchantOrderTime="+merchantOrderTime+"&merchantOrderAmt="+merchantOrderAmt+"&merchantOrderDesc="+merchantOrderDesc+"&transTimeout="+transTimeout;
        // Signs the same seven fields in the same order as plusMerXml; activityId and isPreAuth
        // are sent but not signed.
        String signData2="";
        System.out.println("signData = "+signData);
        //************私钥签名算法************
        Base64.Decoder dec = Base64.getMimeDecoder();
        Base64.Encoder enc = Base64.getMimeEncoder();
        //md5 加密后使用私钥RSA加密
        signData2 = enc.encodeToString(RSACoder.encryptByPrivateKey(Md5Util.MD5(signData), dec.decode(merchantPrivateKer)));
        // Signing exceptions are not caught here and propagate to the caller, as do failures from
        // send.
        signData2 = replaceBlank(signData2);
        //************私钥签名算法************

        //向银联请求xml 需要使用URLEncoder编码为UTF-8后
        String xml="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"SubmitOrder.Req\" version=\"1.1.0\">" +
                "<merchantName>"+merchantName+"</merchantName>" +
                "<activityId>"+activityId+"</activityId>" +
                "<isPreAuth>"+isPreAuth+"</isPreAuth>" +
                "<merchantId>"+merchantId+"</merchantId>" +
                "<merchantOrderId>"+merchantOrderId+"</merchantOrderId>" +
                "<merchantOrderTime>"+merchantOrderTime+"</merchantOrderTime>" +
                "<merchantOrderAmt>"+merchantOrderAmt+"</merchantOrderAmt>" +
                "<merchantOrderDesc>"+merchantOrderDesc+"</merchantOrderDesc>" +
                "<transTimeout>"+transTimeout+"</transTimeout>" +
                "<backEndUrl>"+backEndUrl+"</backEndUrl>" +
                "<sign>"+signData2+"</sign>" +
                "<merchantPublicCert>"+merchantPublicCert+"</merchantPublicCert>" +
                "</upomp>";
        System.out.println("xml = "+xml);

        //请求银联
        return  send(xml);
    }


	/**
     * 撤销交易
     * @param merchantId
     * @param merchantOrderId
     * @param merchantOrderTime
     * @param merchantOrderAmt
     * @param cupsQid
     * @param backEndUrl
     * @param merchantPublicCert
     * @param merchantPrivateKer
     * @return
     */
	public static OrdersBean revocationXML(String merchantId,String merchantOrderId,String merchantOrderTime,
                                     		String merchantOrderAmt,String cupsQid,String backEndUrl,
                                     		String merchantPublicCert,String merchantPrivateKer) throws Exception{
		
		// 签名验证
		String signData = "merchantId="+merchantId+"&merchantOrderId="+merchantOrderId+
							"&merchantOrderTime="+merchantOrderTime+"&merchantOrderAmt="+
							merchantOrderAmt+"&cupsQid="+cupsQid+"&backEndUrl="+backEndUrl;
		// Unlike the order messages, the cancel signature also covers cupsQid and backEndUrl.
		String signData2 = "";
			
		//************私钥签名算法************ 
		Base64.Decoder dec = Base64.getMimeDecoder();
		Base64.Encoder enc = Base64.getMimeEncoder();
		// md5 加密后使用私钥RSA加密
		signData2 = enc.encodeToString(RSACoder.encryptByPrivateKey(Md5Util.MD5(signData), dec.decode(merchantPrivateKer)));
		signData2 = replaceBlank(signData2);
		//************私钥签名算法************

		// 向银联请求xml 需要使用URLEncoder编码为UTF-8后
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"Cancel.Req\" version=\"1.1.0\">" +
				"<merchantId>" + merchantId  + "</merchantId>" +
				"<merchantOrderId>" + merchantOrderId  + "</merchantOrderId>" +
				"<merchantOrderTime>" + merchantOrderTime  + "</merchantOrderTime>" +
				"<merchantOrderAmt>" + merchantOrderAmt  + "</merchantOrderAmt>" +
				"<cupsQid>" + cupsQid  + "</cupsQid>" +
				"<backEndUrl>" + backEndUrl  + "</backEndUrl>" +
				"<sign>" + signData2+ "</sign>" +
				"<merchantPublicCert>" + merchantPublicCert  + "</merchantPublicCert>" +
				"</upomp>";
		// The reply comes back as an OrdersBean built by send; a failed request surfaces as an
		// exception.
		return send(xml);
	}
	
	
	/**
	 * 退货
	 * @param merchantId
	 * @param merchantOrderId
	 * @param merchantOrderTime
	 * @param merchantOrderAmt
	 * @param cupsQid
	 * @param backEndUrl
	 * @param merchantPublicCert
	 * @param merchantPrivateKer
	 * @return
	 */
	public static OrdersBean returnsXML(String merchantId,String merchantOrderId,String merchantOrderTime,
								   		String merchantOrderAmt,String cupsQid,String backEndUrl,
								   		String merchantPublicCert,String merchantPrivateKer) throws Exception{
		
		// 签名验证
		String signData = "merchantId="+merchantId+"&merchantOrderId="+merchantOrderId+
							"&merchantOrderTime="+merchantOrderTime+"&merchantOrderAmt="+
							merchantOrderAmt+"&cupsQid="+cupsQid+"&backEndUrl="+backEndUrl;
		// Signs exactly the same fields in the same order as revocationXML; only the application
		// attribute Refund.Req tells the two messages apart.
		String signData2 = "";
			
		//************私钥签名算法************
		Base64.Decoder dec = Base64.getMimeDecoder();
		Base64.Encoder enc = Base64.getMimeEncoder();
		// md5 加密后使用私钥RSA加密
		signData2 = enc.encodeToString(RSACoder.encryptByPrivateKey(Md5Util.MD5(signData), dec.decode(merchantPrivateKer)));
		signData2 = replaceBlank(signData2);
		//************私钥签名算法************

		// 向银联请求xml 需要使用URLEncoder编码为UTF-8后
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"Refund.Req\" version=\"1.1.0\">" +
				"<merchantId>" + merchantId  + "</merchantId>" +
				"<merchantOrderId>" + merchantOrderId  + "</merchantOrderId>" +
				"<merchantOrderTime>" + merchantOrderTime  + "</merchantOrderTime>" +
				"<merchantOrderAmt>" + merchantOrderAmt  + "</merchantOrderAmt>" +
				"<cupsQid>" + cupsQid  + "</cupsQid>" +
				"<backEndUrl>" + backEndUrl  + "</backEndUrl>" +
				"<sign>" + signData2+ "</sign>" +
				"<merchantPublicCert>" + merchantPublicCert  + "</merchantPublicCert>" +
				"</upomp>";
		return send(xml);
	}
	
	/**
	 * 查询订单
	 * @param transType
	 * @param merchantId
	 * @param merchantOrderId
	 * @param merchantOrderTime
	 * @param merchantPublicCert
	 * @param merchantPrivateKer
	 * @return
	 */
	public static OrdersBean selectXML(String transType,String merchantId,String merchantOrderId,
									String merchantOrderTime,String merchantPublicCert,String merchantPrivateKer) throws Exception{
		
		// 签名验证
		String signData = "transType="+transType+"&merchantId="+merchantId+"&merchantOrderId="+merchantOrderId+"&merchantOrderTime="+merchantOrderTime;
		// The query signature starts with transType, ahead of the merchant fields.
		String signData2 = "";
				
		//************私钥签名算法************
		Base64.Decoder dec = Base64.getMimeDecoder();
		Base64.Encoder enc = Base64.getMimeEncoder();
		// md5 加密后使用私钥RSA加密
		signData2 = enc.encodeToString(RSACoder.encryptByPrivateKey(Md5Util.MD5(signData), dec.decode(merchantPrivateKer)));
		signData2 = replaceBlank(signData2);
		//************私钥签名算法***********

		// 向银联请求xml 需要使用URLEncoder编码为UTF-8后
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"QueryOrder.Req\" version=\"1.1.0\">" +
				"<transType>" + transType  + "</transType>" +
				"<merchantId>" + merchantId  + "</merchantId>" +
				"<merchantOrderId>" + merchantOrderId  + "</merchantOrderId>" +
				"<merchantOrderTime>" + merchantOrderTime  + "</merchantOrderTime>" +
				"<sign>" + signData2+ "</sign>" +
				"<merchantPublicCert>" + merchantPublicCert  + "</merchantPublicCert>" +
				"</upomp>";
		// 向银联查询
		return send(xml);
	}
	
	
	
	/**
	 * 返回参数 ， 通过解析XML
	 * @param xml
	 * @return map
	 */
	public static Map<String, String> parseXml(String xml) {

		// The map is flat: root attributes and child elements share one key space, so a child
		// named application or version would overwrite the attribute value read below.
		Map<String, String> returnDataMp = new HashMap<String, String>();

		Document doc = null;

		try {
			// Rejecting any DOCTYPE makes a document that declares one fail to parse, which ends
			// in a null return.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止 DOCTYPE，防止外部实体注入
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder dombuilder = factory.newDocumentBuilder();
			doc = dombuilder.parse(new InputSource( new StringReader(xml)));
			Element root = doc.getDocumentElement();

			returnDataMp.put("application", root.getAttribute("application"));
			returnDataMp.put("version", root.getAttribute("version"));

			// Every direct child node is stored, including whitespace text nodes, which land under
			// the key #text. A nested element contributes its full concatenated text, and a
			// repeated element name keeps its last value.
			NodeList children = root.getChildNodes();
			if (children != null) {
				for (int i = 0; i < children.getLength(); i++) {
					Node node = children.item(i);
					// 节点名称 -> 节点值
					returnDataMp.put(node.getNodeName(), node.getTextContent());
				}
			}
		} catch (Exception e) {
			// Any parse error is printed and returns null instead of a partial map, so callers
			// must handle null.
			e.printStackTrace();
			return null;
		}
		return returnDataMp;
	}

	
	/**
	 * 验签
	 * @param xml   传输参数
	 * @param publicCert   公钥证书路径
	 * @return
	 */
    public static boolean checkSign( String xml, String publicCert)
    {
        // The result stays true unless the lengths or a digest byte differ. Any exception returns
        // false, including a null map from parseXml, a missing sign element or an unreadable
        // certificate file.
        boolean checkResult=true;
        //解析xml为map
        Map<String,String> dataMap=parseXml(xml);

		try {

			//参数拼接
			String orgData="";
			// Conf.notifyKey fixes which fields are signed and in what order; absent fields still
			// contribute key= with an empty value. For keys {a, b} with a=1 and b absent, this
			// builds &a=1&b=, which is trimmed to a=1&b=. If the key list is empty the string
			// stays empty, substring(1) throws, and the method returns false.
			for(int i=0;i<Conf.notifyKey.length;i++){
				if(dataMap.get(Conf.notifyKey[i])==null){
					orgData+="&"+Conf.notifyKey[i]+"=";
				}else{
					orgData+="&"+Conf.notifyKey[i]+"="+dataMap.get(Conf.notifyKey[i]);
				}
			}
			//去除最前面的‘&’
			orgData=orgData.substring(1);
            /*
             * 使用原文生成签名，并通过参数签名,原签名，公钥进行验签，
             * 返回true表示验签通过，false表示验签失败
             * 参数orgData:  待签名原文,即key=value&key=value...
             * 参数sign:返回报文中的签名sign
             * 返回true,验签通过；返回false,验签失败
             */


   		 	//************ 商户对报文进行MD5摘要 ************
            byte[] checkSrc = Md5Util.MD5(orgData);
   		    // publicCert is a path to a certificate file here, not the Base64 text that the
   		    // request builders take.
   		    String signature =dataMap.get("sign");
   		    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");  
            FileInputStream certIn = new FileInputStream(publicCert);  
            Certificate cert = certFactory.generateCertificate(certIn);  
            certIn.close();
            PublicKey publicKey = cert.getPublicKey(); 
            
   		   // 使用公钥RSA解密签名
   		   Base64.Decoder dec = Base64.getMimeDecoder();  
   		   // The MIME decoder skips line breaks, so a sign value wrapped across lines still
   		   // decodes.
   		   byte[] recvMd5Rsa = dec.decode(signature);  
   		   // Decrypting with the public key recovers the bytes the sender encrypted with its
   		   // private key, which must equal the MD5 digest of the same ordered string for the check
   		   // to pass.
   		   Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");  
   		   cipher.init(Cipher.DECRYPT_MODE, publicKey); 
   		   byte[] md5Recv = cipher.doFinal(recvMd5Rsa);  
   		   // 比较MD5摘要
           if (checkSrc.length != md5Recv.length){
        	   // A length mismatch, such as a 16-byte MD5 digest against a recovered block of
        	   // another length, fails without comparing bytes.
        	   checkResult=false;  
           }else {
            // Compares byte by byte and stops at the first difference.
            for (int i=0;i<checkSrc.length;i++)  
            {  
             if(checkSrc[i]!=md5Recv[i]){
            	 checkResult=false;
            	 break;
             }
            }  
           }

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        return checkResult;
    }
    
    
    /**
     * 后台通知 返回
     * @param xml 通知回调参数
     * @param retCode 返回码
     */
    public static void notifyXml(String xml,String retCode,HttpServletResponse response){
    	
    	// If the incoming XML cannot be parsed, dataMap is null and the get calls below throw
    	// NullPointerException, which this method does not catch.
    	Map<String,String> dataMap=parseXml(xml);
    	
        // Echoes transType, merchantId and merchantOrderId from the notification along with the
        // caller's response code. A missing field appears as the text null, for example
        // <transType>null</transType>.
        xml="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"TransNotify.Rsp\" version=\"1.1.0\">" +
            "<transType>"+ dataMap.get("transType")+"</transType>" +
   			"<merchantId>"+dataMap.get("merchantId")+"</merchantId>" +
            "<merchantOrderId>"+dataMap.get("merchantOrderId")+"</merchantOrderId>" +
            "<respCode>"+retCode+"</respCode>" +
            "</upomp>";
        
        // The writer is flushed and closed in finally so the reply is committed even on the early
        // return. If getWriter itself fails, out stays null and nothing is written.
        PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(xml);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}finally{
			if(out!=null){
				out.flush();
				out.close();
				out=null;
			}
		}
    }
    
    
    
    /**
     * Writes the same reply as the overload above, but builds it from an already parsed map, so
     * the notification is not parsed twice.
     */
    public static void notifyXml(Map<String,String> dataMap,String retCode,HttpServletResponse response){

        String xml="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"TransNotify.Rsp\" version=\"1.1.0\">" +
            "<transType>"+ dataMap.get("transType")+"</transType>" +
   			"<merchantId>"+dataMap.get("merchantId")+"</merchantId>" +
            "<merchantOrderId>"+dataMap.get("merchantOrderId")+"</merchantOrderId>" +
            "<respCode>"+retCode+"</respCode>" +
            "</upomp>";

        PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(xml);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}finally{
			if(out!=null){
				out.flush();
				out.close();
				out=null;
			}
		}

    }
    /**
     * Builds the same TransNotify.Rsp text without writing it, leaving the output to the caller; a
     * null parse result throws here too.
     */
    public static String notifyXml(String xml,String retCode){

    	Map<String,String> dataMap = parseXml(xml);
    	
        xml="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"TransNotify.Rsp\" version=\"1.1.0\">" +
            "<transType>"+ dataMap.get("transType")+"</transType>" +
   			"<merchantId>"+dataMap.get("merchantId")+"</merchantId>" +
            "<merchantOrderId>"+dataMap.get("merchantOrderId")+"</merchantOrderId>" +
            "<respCode>"+retCode+"</respCode>" +
            "</upomp>";
        
        return xml;
    }
    
    /**
     * Map-based variant that only returns the reply text.
     */
    public static String notifyXml(Map<String,String> dataMap,String retCode){

        String xml="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"TransNotify.Rsp\" version=\"1.1.0\">" +
            "<transType>"+ dataMap.get("transType")+"</transType>" +
   			"<merchantId>"+dataMap.get("merchantId")+"</merchantId>" +
            "<merchantOrderId>"+dataMap.get("merchantOrderId")+"</merchantOrderId>" +
            "<respCode>"+retCode+"</respCode>" +
            "</upomp>";

        return xml;

    }
    
    
	
	/**
	 * 返回String 型xml 报文
	 * @param request
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static String getXml(HttpServletRequest request) throws UnsupportedEncodingException, IOException{
		// The body is decoded as UTF-8 regardless of the charset the request declares.
		String encode = "utf-8";
		BufferedReader in = new BufferedReader(
				new InputStreamReader(request.getInputStream(), encode));

		String result = "";
		String line;
		// Lines are joined without their separators, so a multi-line body comes back as one line
		// and an empty body as an empty string.
		while ((line = in.readLine()) != null) {
			result += line;
		}
		in.close();
		return result;
	}
	
	/***
	 * 请求银联
	 * @param xml
	 * @return
	 */
	private static OrdersBean send(String xml)throws Exception {

        /*
         * 向银联请求  请求xml参数 需要使用URLEncoder编码，返回xml 使用URLDecoder解码
         */
        String result = xmlReq(System.getProperty("upomp.url", URL), URLEncoder.encode(xml, "UTF-8"),"UTF-8");
        // The reply is decoded as URL-encoded text: + becomes a space and %XX sequences become
        // UTF-8 characters before parsing.
        result = URLDecoder.decode(result, "UTF-8");
        System.out.println("result = "+result);

        // If the reply is not parseable XML, map is null and the first get below throws
        // NullPointerException to the caller.
        Map<String,String> map=parseXml(result);

        //处理银联返回值
        OrdersBean bean=new OrdersBean();
        // Each field is copied by element name; an element absent from the reply leaves the
        // matching bean property null.
        bean.setTransType(map.get("transType"));
        bean.setMerchantId(map.get("merchantId"));
        bean.setMerchantOrderId(map.get("merchantOrderId"));
        bean.setMerchantOrderTime(map.get("merchantOrderTime"));
        bean.setMerchantOrderAmt(map.get("merchantOrderAmt"));
        bean.setSign(map.get("sign"));
        bean.setMerchantPublicCert(map.get("merchantPublicCert"));

        bean.setQueryResult(map.get("queryResult"));
        bean.setSettleDate(map.get("settleDate"));
        bean.setSetlAmt(map.get("setlAmt"));
        bean.setSetlCurrency(map.get("setlCurrency"));
        bean.setConverRate(map.get("converRate"));
        bean.setCupsQid(map.get("cupsQid"));
        bean.setCupsTraceNum(map.get("cupsTraceNum"));
        bean.setCupsTraceTime(map.get("cupsTraceTime"));
        bean.setCupsRespCode(map.get("cupsRespCode"));
        bean.setCupsRespDesc(map.get("cupsRespDesc"));
        bean.setRespCode(map.get("respCode"));
        bean.setRespDesc(map.get("respDesc"));

		return bean;
	}
	
	/**
	 * Post 方法  向URL 发送xml 并接受数据 
	 * @param urlLink
	 * @param xml
	 * @param encode
	 * @return
	 */
    private static String xmlReq(String urlLink,String xml,String encode){
        // Any failure, including a non-success HTTP status that makes getInputStream throw, is
        // rethrown unchecked as a RuntimeException wrapping the cause.
        String result="";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlLink);

            connection = (HttpURLConnection)url.openConnection();
            // The body is whatever string the caller passes; when called from send, it is the
            // URL-encoded XML.
            connection.setRequestProperty ("Content-type", "text/xml");

            // Output has to be enabled before getOutputStream is called, or the connection refuses
            // to open a request body.
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestMethod("POST");
            // encode fixes both the outgoing bytes and the charset used to read the reply below.
            connection.getOutputStream().write(xml.getBytes(encode));
            connection.getOutputStream().flush();
            connection.getOutputStream().close();


            result="";
            // Reply lines are concatenated without separators, which matters only for multi-line
            // replies.
            BufferedReader in = new BufferedReader(new InputStreamReader((connection.getInputStream()),encode));
            String line;
            while ((line = in.readLine()) != null) {
                result = result+line;
            }
            in.close();
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }finally{
            // disconnect runs on success and on failure alike, after the reply has been read or
            // the exception wrapped.
            if (connection!=null) {
                connection.disconnect();
            }
        }
    }
	
}
