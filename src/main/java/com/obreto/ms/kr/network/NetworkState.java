/*
 * Holds process-wide static state for the network layer: pending lists, one-shot flags and raw
 * reply strings that handlers fill and other code reads. No access here is synchronized, so
 * readers and writers depend on their own ordering. Lists start empty, strings start null, and
 * every boolean starts false except pingEnabled.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.UnitRecord;
import com.obreto.ms.kr.battle4.HallRecord;
import com.obreto.ms.kr.battle4.ItemData;
import com.obreto.ms.kr.data.RankingEntry;
import com.obreto.ms.kr.ui.CandidateEntry;

import java.util.ArrayList;

// 네트워크 처리 중 공유되는 상태 값
public class NetworkState {

	/**
	 * This is the only flag that starts true.
	 */
	public static boolean pingEnabled = true;
    /**
     * Each list is a single class-wide instance, so clearing or adding to it affects every reader
     * at once.
     */
    public static ArrayList<UnitRecord> pendingItems = new ArrayList();
    public static boolean mailUpdated = false;
    public static boolean flagD = false;
    public static ArrayList<UnitRecord> pendingSlots = new ArrayList();
    public static boolean flagF = false;
    public static boolean flagG = false;
    public static boolean flagH = false;
    public static boolean flagI = false;
    public static boolean flagJ = false;
    public static ArrayList<HallRecord> pendingEntries = new ArrayList();
    public static boolean flagL = false;
    public static ArrayList<ItemData> pendingRecords = new ArrayList();
    public static boolean flagN = false;
    public static boolean flagO = false;
    public static String stringP = null;
    public static String stringQ = null;
    public static ArrayList<CandidateEntry> pendingHeroes = new ArrayList();
    public static boolean heroesReady = false;
    public static ArrayList<CandidateEntry> pendingHeroes2 = new ArrayList();
    public static boolean heroes2Ready = false;
    public static ArrayList<RankingEntry> pendingAssets = new ArrayList();
    public static boolean assetsUpdated = false;
    // 탑 정보 응답 JSON
    public static String towerJson = null;
    /**
     * These strings stay null until a reply stores text, so readers must handle null.
     */
    public static String infoData = null;
    public static String noticeData = null;
    public static String noticeText = null;
    public static String recordData = null;

}
