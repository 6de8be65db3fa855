/*
 * Holds process-wide mutable static settings, grouped into nested classes for the management
 * server, the socket connection, message fields and receipt text, which other code reads and
 * assigns directly.
 */
package com.brarenor.pos.sdk.constant;

import com.brarenor.pos.sdk.CILSDK;

public class Config {
	public static String SNCode;


	public static class ManagementServer {
		public static String BASE_ADDR_DEV = "http://203.0.113.10:10009/";
		public static String BASE_ADDR_PRO = "https://www.sample-gateway.example/";
		/**
		 * Chosen once, when ManagementServer is first initialized, from CILSDK.DEBUG; changing
		 * DEBUG or the _DEV/_PRO fields afterwards leaves BASE_ADDR and CHANNEL unchanged.
		 */
		public static String BASE_ADDR = CILSDK.DEBUG?BASE_ADDR_DEV:BASE_ADDR_PRO;
		
		// Channel
		public static String CHANNEL_DEV = "smartpos";
		public static String CHANNEL_PRO = "smartpospro";
		public static String CHANNEL = CILSDK.DEBUG?CHANNEL_DEV:CHANNEL_PRO;
	}

	public static class SocketServer {
		/**
		 * No defaults here, so HOST stays null and PORT and TIMEOUT stay 0 until some caller
		 * assigns them.
		 */
		public static String HOST;
		public static int PORT;
		public static int TIMEOUT;
	}

	public static class IsoMsg {
		public static String ISO_HEADER = "602200000000";
		public static String MERCHANT_NAME; // 商户名称
		public static String MERCHANT_ID; // 商户号
		public static String TERMINAL_ID; // 终端号
		public static String TPDU; // TPDU
		public static String MSG_ENCRYPTF_FLAG;
	}

	public static class ReceiptConfig {
		public static String receiptMerName;
		public static String receiptTitle = "POS签购单";
		public static String receiptSubTitleOne = "商户存根 MERCHANT COPY";
		public static String receiptSubTitleTwo = "消费者存根 CONSUMER COPY";
	}
	
}
