package com.ipc.sdk;

/**
 * Stand-in for the Foscam HD camera SDK.
 */
public class FSApi {
	// [foscamhd]
	public static void Foscam_Sdk_Init() { throw new UnsupportedOperationException("[foscamhd]"); }
	public static void usrLogIn(int type, String host, String user, String pass, int streamType, int webPort, int mediaPort, String uid, int id) { throw new UnsupportedOperationException("[foscamhd]"); }
	public static void usrLogOut(int id) { throw new UnsupportedOperationException("[foscamhd]"); }
	public static void startVideoStream(int id) { throw new UnsupportedOperationException("[foscamhd]"); }
	public static void stopVideoStream(int id) { throw new UnsupportedOperationException("[foscamhd]"); }
	public static void startAudioStream(int id) { throw new UnsupportedOperationException("[foscamhd]"); }
	public static void stopAudioStream(int id) { throw new UnsupportedOperationException("[foscamhd]"); }
	public static void getVideoStreamData(AVStreamData data, int id) { throw new UnsupportedOperationException("[foscamhd]"); }
	public static void getAudioStreamData(AVStreamData data, int id) { throw new UnsupportedOperationException("[foscamhd]"); }
	public static int getStatusId(int id) { throw new UnsupportedOperationException("[foscamhd]"); }
}
