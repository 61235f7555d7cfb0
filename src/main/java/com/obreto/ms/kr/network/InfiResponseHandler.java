/*
 * Applies server JSON replies to shared game state. dispatch picks a handler from the request
 * snapshot's type code. Each handler reads one nested object, echoes it through
 * NetworkConstants.sendMessage and reads a result code, and it changes state only when that code
 * is 1. The handlers write into the static GameView.saveData and GameView.uiManager.infiData. The
 * nine zoneB slots hold indexes into actionList, and each slotted action has its burning flag set.
 * dispatch is synchronized, so replies passed to one instance are applied one at a time.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleScene;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfiResponseHandler {
	PacketDispatcher sender;
	GameView app;
	BattleSettings state;

	public InfiResponseHandler(GameView app){
		this.app=app;
		this.state=GameView.saveData;
	}
	/**
	 * Returns -1 for any type code not listed; otherwise returns whatever the chosen handler
	 * returns.
	 */
	public synchronized int dispatch(JSONObject js, ConfigSnapshot cp){
		int i=-1;
		switch(cp.type){
		case 740:
			i=applyInfiState(js);
			break;
		case 741:
			i=applyInfiConfig(js);
			break;
		case 742:
			i=applyInfiSlot(js, cp);
			break;
		case 743:
			i=applyInfiInterval(js);
			break;
		case 744:
			i=applyInfiResume(js);
			break;
		case 745:
			i=applyInfiFinish(js);
			break;
		}
		return i;
	}

	private int applyInfiState(JSONObject js) {
		int result=-1;
		try{
			JSONObject state=js.getJSONObject(StringResources.get("NR_InfiProcess.0"));
			NetworkConstants.sendMessage(StringResources.get("NR_InfiProcess.1"),state.toString());

			// The result is read before any state is touched, so a reply whose code is not 1
			// leaves everything unchanged. If an exception is thrown after this read, the catch
			// keeps the code already read, and the state may be only partly updated.
			result=state.getInt(StringResources.get("NR_InfiProcess.2"));
			if(result==1){

				GameView.uiManager.infiData.rank=state.getInt(StringResources.get("NR_InfiProcess.3"));
				GameView.uiManager.infiData.clockTicks=state.getInt(StringResources.get("NR_InfiProcess.4"));
				GameView.uiManager.infiData.endTime=ByteReader.parseTime(state.getString(StringResources.get("NR_InfiProcess.5")));

				JSONObject arena = state.getJSONObject(StringResources.get("NR_InfiProcess.6"));
				// Clear the flags of the actions held in the slots before the slots are replaced.
				for(int i=0; i<9; i++){
					if(this.state.zoneB[i]>=0){
						this.state.actionList.get(this.state.zoneB[i]).burning=false;
					}
				}
				// Each slot i reads keys built by appending i to a base key. An id that matches no
				// action stores -1 and sets no flag.
				for(int i=0; i<9; i++){
					this.state.zoneB[i]=indexOfId(arena.getLong(StringResources.get("NR_InfiProcess.7")+i));
					if(this.state.zoneB[i]>=0){
						this.state.actionList.get(this.state.zoneB[i]).burning=true;
					}
					this.state.zoneC[i]=arena.getInt(StringResources.get("NR_InfiProcess.8")+i);
				}
				this.state.battleState=arena.getInt(StringResources.get("NR_InfiProcess.9"));

				JSONArray Ay=state.getJSONArray(StringResources.get("NR_InfiProcess.10"));
				// All ten ranks are blanked first, so ranks missing from the array show the
				// placeholder name and a score of 0.
				for(int i = 0; i<10; i++){
					GameView.uiManager.infiData.names[i]=StringResources.get("NR_InfiProcess.11");
					GameView.uiManager.infiData.scores[i]=0;
				}
				for(int i=0; i<Ay.length(); i++){
					JSONObject o = Ay.getJSONObject(i);
					// Ranks are 1-based, so rank 1 goes to index 0 and rank 10 to index 9. A rank
					// outside 1..10 throws, and the catch leaves the entries written before it in
					// place.
					int index = o.getInt(StringResources.get("NR_InfiProcess.12"))-1;
					GameView.uiManager.infiData.names[index]=o.getString(StringResources.get("NR_InfiProcess.13"));
					GameView.uiManager.infiData.scores[index]=o.getInt(StringResources.get("NR_InfiProcess.14"));
				}
			}
		}catch(Exception e){
			System.err.println(StringResources.get("NR_InfiProcess.15")+e);
		}
		return result;
	}


	private int applyInfiConfig(JSONObject js) {
		int result=-1;
		try{
			JSONObject obj=js.getJSONObject(StringResources.get("NR_InfiProcess.16"));
			NetworkConstants.sendMessage(StringResources.get("NR_InfiProcess.17"),obj.toString());
			result=obj.getInt(StringResources.get("NR_InfiProcess.18"));
			if(result==1){
				GameView.saveData.gems=obj.getInt(StringResources.get("NR_InfiProcess.19"));

				String e=obj.getString(StringResources.get("NR_InfiProcess.20"));
				if(e!=null){
					ByteReader.fill(GameView.saveData.zoneC, e, StringResources.get("NR_InfiProcess.21"));
				}
			}
		}catch(Exception e){
			System.err.println(StringResources.get("NR_InfiProcess.22")+e);
		}
		return result;
	}




	private int applyInfiSlot(JSONObject js, ConfigSnapshot cp) {
		int result=-1;
		try{
			JSONObject obj=js.getJSONObject(StringResources.get("NR_InfiProcess.23"));
			NetworkConstants.sendMessage(StringResources.get("NR_InfiProcess.24"),obj.toString());

			result=obj.getInt(StringResources.get("NR_InfiProcess.25"));
			if(result==1){
				// cp.timestamp holds the id of the action to put in slot cp.rank, and a negative
				// value means the slot is emptied. The slot's old action is unflagged before the
				// new index is stored.
				if(cp.timestamp>=0){

					if(GameView.saveData.zoneB[cp.rank]>=0){
						GameView.saveData.actionList.get(GameView.saveData.zoneB[cp.rank]).burning=false;
					}
					GameView.saveData.zoneB[cp.rank]=indexOfId(cp.timestamp);
					GameView.saveData.actionList.get(GameView.saveData.zoneB[cp.rank]).burning=true;
				}else{

					GameView.saveData.actionList.get(GameView.saveData.zoneB[cp.rank]).burning=false;
					GameView.saveData.zoneB[cp.rank]=-1;
				}
			}
		}catch(Exception e){
			System.err.println(StringResources.get("NR_InfiProcess.26")+e);
		}
		return result;
	}


	private int applyInfiInterval(JSONObject js) {
		int result=-1;
		try{
			JSONObject obj=js.getJSONObject(StringResources.get("NR_InfiProcess.27"));
			NetworkConstants.sendMessage(StringResources.get("NR_InfiProcess.28"),obj.toString());

			result=obj.getInt(StringResources.get("NR_InfiProcess.29"));
			if(result==1){
				GameView.saveData.battleState=obj.getInt(StringResources.get("NR_InfiProcess.30"));


				// The update is signalled through a static flag on MessageDialog rather than
				// through the return value.
				MessageDialog.pendingNetRequestH=true;
			}
		}catch(Exception e){
			System.err.println(StringResources.get("NR_InfiProcess.31")+e);
		}
		return result;
	}


	private int applyInfiResume(JSONObject js) {
		int result=-1;
		try{
			JSONObject obj=js.getJSONObject(StringResources.get("NR_InfiProcess.32"));
			NetworkConstants.sendMessage(StringResources.get("NR_InfiProcess.33"),obj.toString());

			result=obj.getInt(StringResources.get("NR_InfiProcess.34"));
			if(result==1){
				BattleScene.paused=true;

				// The game is paused before the current saveData is sent back to the server.
				PacketSender.sendBattleSettings(GameView.saveData);
			}
		}catch(Exception e){
			System.err.println(StringResources.get("NR_InfiProcess.35")+e);
		}
		return result;
	}


	private int applyInfiFinish(JSONObject js) {
		int result=-1;
		try{
			JSONObject obj=js.getJSONObject(StringResources.get("NR_InfiProcess.36"));
			NetworkConstants.sendMessage(StringResources.get("NR_InfiProcess.37"),obj.toString());

			result=obj.getInt(StringResources.get("NR_InfiProcess.38"));
			if(result==1){
				GameView.currentFade=0;
				PacketSender.sendNotify();
			}else if(result == -165) {
				GameView.currentFade=0;
				result=1;
			}
		}catch(Exception e){
			System.err.println(StringResources.get("NR_InfiProcess.39")+e);
		}
		return result;
	}
	// Index of the action with the given key, or -1 if none matches.
	public int indexOfId(long l){
		int i;
		// A linear scan, so if two actions share an id the lower index wins.
		for(i=0; i<state.actionList.size(); i++){
			if(state.actionList.get(i).uid==l){
				return i;
			}
		}
		i=-1;
		return i;
	}
}
