/*
 * 个推推送 SDK 的替身（stand-in）：透传消息，只含负载。
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
	private byte[] payload;

	public GTTransmitMessage(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
