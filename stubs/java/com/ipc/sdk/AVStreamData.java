package com.ipc.sdk;

/**
 * Stand-in for the camera SDK's stream buffer: FSApi fills data and dataLen.
 */
public class AVStreamData {
	public byte[] data;
	public int dataLen;

	public AVStreamData() {
	}
}
