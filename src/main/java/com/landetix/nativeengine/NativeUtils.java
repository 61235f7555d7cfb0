/*
 * Static front end to a native library that is loaded once, when the class is first used. Every
 * public method passes its arguments straight to one private native method and returns whatever
 * int that method gives back. The two seed setters hand strings to the native side.
 * SetNetMissionEncodeSeed also keeps its seed in MissionHashCode. The array methods (NET_SetArray,
 * the two insert calls and NET_GetArray) keep their state in native code, so no Java state ties
 * these calls together.
 */
package com.landetix.nativeengine;

public class NativeUtils {

	/**
	 * Holds the seed last passed to SetNetMissionEncodeSeed and stays null until that method runs.
	 * It is written without synchronization.
	 */
	public static String MissionHashCode;
	
	static {
		// If the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the
		// class fails to initialize, so every later call into this class fails as well.
		System.loadLibrary("VOHNDKUtils");
	}

	public static void SetNetEncodeSeed(String seed){
		nativeSetNetEncode(seed);
		
	}
	
	public static void SetNetMissionEncodeSeed(String seed){
		nativeSetNetMissionEncode(seed);
		// This is set after the native call, so if that call throws, MissionHashCode keeps the
		// previous seed.
		MissionHashCode = seed;
	}
	
	public static int Net_Encode(int a){
		return nativeGetNetEncode(a);
	}
	
	public static int Net_MissionEncode(int a){
		return nativeGetNetMissionEncode(a);
	}
	
	public static int NET_Decode(int a){
		return nativeGetNetDecode(a);
	}
	
	/**
	 * The arguments map in order to the native parameters array, kill, time, len and
	 * slot_kill_cnt.
	 */
	public static int NET_EndGamePage(int a, int b, int c, int d, int e){
		return nativeGetNetEncodeByEndPage(a, b, c, d, e);
	}
	
	/**
	 * The arguments map in order to the native parameters array, quest, kill and walk.
	 */
	public static int NET_QuestPage(int a, int b, int c, int d){
		return nativeGetNetEncodeByQuestPage(a, b, c, d);
	}
	
	public static int NET_GameBombPage(int a, int b, int c){
		return nativeGetNetEncodeByGameBomb(a, b, c);
	}
	
	public static void NET_SetArray(){
		nativeSetNewArray();
	}
	
	public static int NET_GetArray(){
		return nativeGetEndArray();
		
	}
	
	/**
	 * The arguments map in order to mIdx, arrayIdx and mType in native code.
	 */
	public static void NET_InsertMissionArray(int a, int b, int c){
		nativeInsertNetMissionArray(a, b, c);
		
	}
	
	public static void NET_InsertDailyMissionArray(int a, int b){
		nativeInsertNetDailyMissionArray(a, b);
		
	}
	
	private static native void nativeSetNetEncode(String hash);
	private static native void nativeSetNetMissionEncode(String hash);
	
	//	기본
	private static native int nativeGetNetEncode(int a);
	private static native int nativeGetNetMissionEncode(int a);
	private static native int nativeGetNetDecode(int a);
	
	private static native int nativeGetNetEncodeByEndPage(int array, int kill, int time, int len, int slot_kill_cnt);
	private static native int nativeGetNetEncodeByQuestPage(int array, int quest, int kill, int walk);
	private static native int nativeGetNetEncodeByGameBomb(int quest, int kill, int time);
	private static native int nativeGetNetEncodeByThiefEnd(int len);
	
	private static native int nativeGetEncode(long HashKey ,int a, int b, int c, int d, int e, int f, int g, int h, int i);
	private static native int nativeGetEncode3(int a, int b, int c);
	
	private static native void nativeSetNewArray();
	private static native int nativeGetEndArray();
	private static native void nativeInsertNetMissionArray(int mIdx, int arrayIdx, int mType);
	private static native void nativeInsertNetDailyMissionArray(int mIdx, int arrayIdx);
	private static native int nativeGetPVPEndPage(int a, String b);
	
	/**
	 * The string goes to native code unchanged, alongside the int.
	 */
	public static int NET_PvpEndPage(int a, String seed){
		return nativeGetPVPEndPage(a, seed);
	}
	
	public static int NET_ThiefEnd(int a){
		return nativeGetNetEncodeByThiefEnd(a);
	}
	
	/**
	 * The long becomes the native method's first parameter, and the nine ints follow in the same
	 * order.
	 */
	public static int SetEncode(long a, int b, int c, int d, int e, int f, int g, int h, int i, int j){
		return nativeGetEncode(a, b, c, d, e, f, g, h, i, j);
	}


	public static int SetEncode3(int a, int b, int c){
		return nativeGetEncode3(a, b, c);
	}



}
