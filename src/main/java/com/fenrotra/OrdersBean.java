/*
 * Holds one gateway answer as plain string fields, each with a getter and setter and no checks or
 * conversion. PlusTools returns it from submitXml, selectXML, revocationXML and returnsXML. The
 * tests and Pay read fields from it, and a field the answer does not carry stays null, as
 * GatewayTest.submitOrder expects for queryResult.
 */
package com.fenrotra;

/**
 * 网关返回的订单信息
 */
public class OrdersBean {

	/**
	 * GatewayTest.queryOrder expects the query's type argument echoed back here.
	 */
	private String transType;
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	/**
	 * Held as text and compared as text in the tests, so no amount format is enforced.
	 * GatewayTest.refundOrder expects the refund amount here, not the original one.
	 */
	private String merchantOrderAmt;
	private String sign;
	private String merchantPublicCert;
	/**
	 * GatewayTest expects this null after a submit and filled after a query.
	 */
	private String queryResult;
	private String settleDate;
	private String setlAmt;
	private String setlCurrency;
	private String converRate;
	/**
	 * GatewayTest.cancelOrder expects the fifth argument of revocationXML back here.
	 */
	private String cupsQid;
	private String cupsTraceNum;
	private String cupsTraceTime;
	private String cupsRespCode;
	private String cupsRespDesc;
	/**
	 * The tests check this against Conf.MERCHANT_SUCCEED; Pay prints it together with respDesc.
	 */
	private String respCode;
	private String respDesc;

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public String getMerchantOrderAmt() {
		return merchantOrderAmt;
	}

	public void setMerchantOrderAmt(String merchantOrderAmt) {
		this.merchantOrderAmt = merchantOrderAmt;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMerchantPublicCert() {
		return merchantPublicCert;
	}

	public void setMerchantPublicCert(String merchantPublicCert) {
		this.merchantPublicCert = merchantPublicCert;
	}

	public String getQueryResult() {
		return queryResult;
	}

	public void setQueryResult(String queryResult) {
		this.queryResult = queryResult;
	}

	public String getSettleDate() {
		return settleDate;
	}

	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}

	public String getSetlAmt() {
		return setlAmt;
	}

	public void setSetlAmt(String setlAmt) {
		this.setlAmt = setlAmt;
	}

	public String getSetlCurrency() {
		return setlCurrency;
	}

	public void setSetlCurrency(String setlCurrency) {
		this.setlCurrency = setlCurrency;
	}

	public String getConverRate() {
		return converRate;
	}

	public void setConverRate(String converRate) {
		this.converRate = converRate;
	}

	public String getCupsQid() {
		return cupsQid;
	}

	public void setCupsQid(String cupsQid) {
		this.cupsQid = cupsQid;
	}

	public String getCupsTraceNum() {
		return cupsTraceNum;
	}

	public void setCupsTraceNum(String cupsTraceNum) {
		this.cupsTraceNum = cupsTraceNum;
	}

	public String getCupsTraceTime() {
		return cupsTraceTime;
	}

	public void setCupsTraceTime(String cupsTraceTime) {
		this.cupsTraceTime = cupsTraceTime;
	}

	public String getCupsRespCode() {
		return cupsRespCode;
	}

	public void setCupsRespCode(String cupsRespCode) {
		this.cupsRespCode = cupsRespCode;
	}

	public String getCupsRespDesc() {
		return cupsRespDesc;
	}

	public void setCupsRespDesc(String cupsRespDesc) {
		this.cupsRespDesc = cupsRespDesc;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
