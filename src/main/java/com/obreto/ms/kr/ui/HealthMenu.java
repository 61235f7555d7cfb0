/*
 * Runs a guild training screen where the player picks a fully levelled hero from a scrollable
 * roster, puts it in one of the guild's training slots, and follows its countdown, animation and
 * point bonuses. Shared state lives in GameView statics: saveData.heroes holds the heroes,
 * loginState.slots the slots, and world.friendList the pending training tasks that updateTraining
 * settles. open loads the atlas that draw needs, tick and animate move time forward, and onTouchUp
 * sends touches on to onTouch or onSliderTouch. Button ids come back through onButton and
 * onAction, and confirmTraining, beginTraining, cancelTraining and setAutoApply change a slot's
 * training and send the matching network message.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.FrameAnchors;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.network.NetworkFacade;

/*
 * Health Menu
 */
public class HealthMenu {

	/**
	 * Owning dialog; its renderer, text renderer, button helper and screen size are reused
	 * throughout.
	 */
	public MessageDialog activity;
	/**
	 * Local copy of the shown slot's state, compared with currentHero.state in updateSelection;
	 * draw and touch handling branch on it: 1 shows the donation breakdown, 2 lets a hero be
	 * chosen, 3 shows a running training.
	 */
	public int state;
	/**
	 * saveData.heroes index of the chosen hero, -1 when none; confirmTraining compares it with
	 * bagList.selected.
	 */
	public int selectedIndex = -1;
	/**
	 * Static, so it is shared by all instances; while true the train and finish buttons are
	 * neither drawn nor touched. open and updateSelection clear it.
	 */
	public static boolean inputLocked;
	
	ImageSheet background;
	public GameView world;
	
	public SpriteRenderer renderer;
	public TextRenderer textRenderer;
	
	public boolean paused;
	
	//Bag
	RosterSorter bagList;
	static final int COLUMNS = 4;
	public static final int MAX_SLOTS = 8;
	/**
	 * Per slot, the saveData.heroes index of the hero training there, -1 for none; filled by
	 * beginTraining, or again when updateSelection or a tab tap finds the slot's hero in the
	 * roster.
	 */
	int[] slotAssignments = new int[MAX_SLOTS];
	/**
	 * Guards the one-off world.handleTap call in updateSelection; close and reset clear it so the
	 * next visit sends it again.
	 */
	public boolean requested = false;
	/**
	 * Set when a training completes so the next tick runs updateSelection instead of polling.
	 */
	public boolean dirty;
	public int currentIndex = 0;
	public int selectedSlot;
	public static final int MAX_MONEY = 1000000;
	
	/**
	 * Slot shown on the left; null until reset, updateSelection or a tab tap picks one, and while
	 * null draw stops after the background and onTouch returns at once.
	 */
	MissionSlot currentHero;
	SpriteList heroSprite;
	/**
	 * Copied into the task's kind by confirmTraining; on completion kind 1 adds to defenseCount
	 * and any other value to attackCount. beginTraining sets it back to 0.
	 */
	public int tier = 0;
	public int points;
	
	public float attackBonus;
	
	public float defenseBonus = 0;

	/**
	 * Takes the renderers from the dialog and the world from MessageDialog.game, marks every slot
	 * as having no hero (-1) and sets up the roster list.
	 */
	public HealthMenu(MessageDialog activity) {
		this.activity = activity;
		renderer = activity.renderer;
		textRenderer = activity.textRenderer;
		world = MessageDialog.game;
		for (int i = 0; i < MAX_SLOTS; i++) {
			slotAssignments[i] = -1;
		}
		bagList = new RosterSorter();
		RosterSorter.init(bagList, 4, 517, 128.0F, 125.0F);
	}

	public void open() {
		
		// The atlas is loaded only when none is held, so reopening without close reuses it.
		if (this.background == null) {
			this.background = new ImageSheet();
			ResourceLoader.loadAtlas(background, "health_menu.ida");
		}
		
		// Selection, hover, progress bar and slider return to their rest positions; 352 is the
		// left end of the slider track.
		selectedIndex = -1;
		hoverIndex = -1;
		lastHover = -1;
		barX = 97;
		barY = 401;
		sliderX = 352;
		
		this.selectedSlot = -1;
		inputLocked = false;
		
		// The roster is rebuilt from current hero data before the two network requests go out.
		rebuildList();
		NetworkFacade.requestRedo();
		NetworkFacade.requestApply();
	}
	

	public void transitionBack()
	{
		world.setBackgroundMusic(0, false);
	}

	public void close() {
		// free sprites and application state
		if (this.background != null) {
			ResourceLoader.releaseAtlas(this.background);
			this.background = null;
		}
		
		releaseHero();
		state = 0;
		currentHero = null;
		currentIndex = 0;
		selectedIndex = -1;
		bagList.selected = -1;
		
		hoverIndex = -1;
		barX = 97;
		lastHover = -1;
		
		this.buyMode = false;
		
		this.requested = false;
		
	}
	
	public void reset() {
		
		releaseHero();
		currentIndex = 0;
		currentHero = GameView.loginState.slots[currentIndex];
		selectedIndex = -1;
		bagList.selected = -1;
		
		hoverIndex = -1;
		barX = 97;
		lastHover = -1;
		
		this.buyMode = false;
		this.requested = false;
	}

	int heroType;
	int stage;
	int row;
	int spriteIndex;
	int heroLevel;
	int spinAngle;
	int hoverIndex;
	int lastHover = -1;
	
	/**
	 * Replaces the hero sprite with the sheet for heroType at stage, suffix _1 for stage 3 or
	 * above and _0 otherwise; e.g. heroType 16 at stage 3 loads general016_1.fda. Idle frames are
	 * used in state 2 and training frames in state 3; other states keep the previous range.
	 */
	public void loadCurrentHero(){
		if(heroSprite != null){
			ResourceLoader.releaseSprite(heroSprite);
			heroSprite = null; 
		}
		heroSprite = new SpriteList(); 
		if(stage >= 3) {
			ResourceLoader.loadSprite(heroSprite, String.format("general%03d_1.fda", heroType));
			
		}
		else{
			ResourceLoader.loadSprite(heroSprite, String.format("general%03d_0.fda", heroType));
		}
		
		StageRecord tr = GameView.stageTable[heroType][stage];
		if(state == 2){
			frameStart = tr.idleStart;
			frameEnd = tr.idleEnd;
		}
		else if(state == 3){
			frameStart = tr.trainStart;
			frameEnd = tr.trainEnd;
		}
		this.frame = frameStart;
		
	}
	
	/**
	 * Same steps as loadCurrentHero but for the given type and tier, for slots whose hero comes
	 * from the task rather than the local selection.
	 */
	public void loadHero(int ht, int tier){
		if(heroSprite != null){
			ResourceLoader.releaseSprite(heroSprite);
			heroSprite = null; 
		}
		heroSprite = new SpriteList(); 
		if(tier >= 3) {
			ResourceLoader.loadSprite(heroSprite, String.format("general%03d_1.fda", ht));
			
		}
		else{
			ResourceLoader.loadSprite(heroSprite, String.format("general%03d_0.fda", ht));
		}
		
		StageRecord tr = GameView.stageTable[ht][tier];
		if(state == 2){
			frameStart = tr.idleStart;
			frameEnd = tr.idleEnd;
		}
		else if(state == 3){
			frameStart = tr.trainStart;
			frameEnd = tr.trainEnd;
		}
		
		this.frame = frameStart;
	}
	
	public void releaseHero() {
		if (this.heroSprite != null) {
			ResourceLoader.releaseSprite(this.heroSprite);
			this.heroSprite = null;
		}
	}

	/**
	 * Settles every task in world.friendList whose end time has passed: the matching hero gains a
	 * training count and leaves training, the slot goes back to state 2, the server is told, and
	 * the task is removed.
	 */
	public void updateTraining() {
		
		for(int i=0; i<world.friendList.size(); i++){
			GuildStat gs = MessageDialog.game.friendList.get(i);
			long cur = GameView.nowMillis;
			// Tasks still running are left for a later tick.
			if(gs.endTime > cur) continue;

			for (int base = 0; base < GameView.saveData.heroes.size(); base++) {
				UnitSlot t = GameView.saveData.heroes.get(base);
				// Heroes are matched by uid against the task's heroId; the first match ends the
				// search.
				if(t.uid != gs.heroId) continue;
				// kind 1 counts toward the defense bonus, any other kind toward attack; loadStats
				// turns these counts into percentages.
				if(gs.kind == 1){
					t.defenseCount++;
				}
				else{
					t.attackCount++;
				}
				t.inTraining = false;
				
				// a hero that reached 50 points leaves the training list
				if(GuildScreen.nextScreen==7 && t.getPoints() >= 50){
					// The hero drops off the roster at 50 points; only the entry equal to the
					// slot's assigned hero is removed, and size is reduced by hand.
					for(int j=0; j<bagList.size; j++){
						if(slotAssignments[gs.slotIndex] == bagList.order[j]){
				        	RosterSorter.removeAt(bagList,j);
				        	bagList.size -=1;
						}
					}
				}
				break;
			}

			// dirty makes the next tick run updateSelection so the shown slot picks up the change.
			dirty = true;
			MessageDialog.showMessage((gs.slotIndex+1)+"번 체력단련장 $26"+GameView.stageTable[gs.heroType][gs.tier].name+" $12단련완료.", 0);
			// The server numbers slots from 1, hence slotIndex+1, also used in the message.
			NetworkFacade.sendTrainingComplete(gs.slotIndex+1);
			// Returns the slot to state 2, where a new hero can be chosen.
			GameView.loginState.slots[gs.slotIndex].state = 2;
			MessageDialog.game.friendList.remove(i);
			// Stepping back keeps the loop from skipping the task that moved into position i after
			// the removal.
			i--;
		}
	}

	/**
	 * Acts only while GuildScreen.nextScreen is 7. It records the last slot in state 1 and, when
	 * the shown slot's state differs from the local copy, rebuilds the selection for the new state
	 * and drops the hero sprite so it is loaded again later.
	 */
	public void updateSelection() {
		
		if(GuildScreen.nextScreen == 7) {
			
			if(!requested){
				requested = true;
				world.handleTap(1800,61,0);
			}
			// readyIndex ends as the last slot in state 1; button 221020 jumps to it.
			for(int j=0; j<GameView.loginState.slots.length; j++){
				if(GameView.loginState.slots[j].state == 1){
					readyIndex = j;
				}
			}
			
			if(currentHero == null) {
				currentHero = GameView.loginState.slots[currentIndex];
			}
			
			if(state!=currentHero.state){
				state = currentHero.state;
				if(state == 3){
					// Only the user's own roster holds the training hero, so other owners' slots
					// clear the selection and reset the bar and slider.
					if(currentHero.ownerId == GameView.saveData.userId) {
						for(int i = 0; i< bagList.size; i++) {
							
							UnitSlot slot2 = GameView.saveData.heroes.get(bagList.order[i]);
							UnitSlot hd = slot2;
							if(slot2.uid == currentHero.task.heroId) {
								selectedIndex = bagList.order[i];
								bagList.selected = selectedIndex;
								
								// unitType packs tier*1000+type; 3016 gives heroType 16, stage 3,
								// row 2 and spriteIndex 16%7*5+4 = 14.
								heroType = hd.unitType % 1000; 
						        stage = hd.unitType / 1000;
						        row = heroType/7;
						        spriteIndex = heroType % 7 * 5 + 4;
						        heroLevel = hd.starLevel;
						        slotAssignments[currentIndex] = selectedIndex;
						        
						        loadStats(selectedIndex);
								
							}
							
							// lastHover keeps the list position of the selected hero.
							if(bagList.selected == bagList.order[i]) {
								lastHover = i;	
							}
						}
					}
					else {
						selectedIndex = -1;
				        barX = 97;
						barY = 401;
						sliderX = 352;
					}
				}
				else if(state == 4) {
					
					// State 4 ends a training: for the owner, the slot's hero is found through its
					// pending task if not yet known and is taken off the roster once it has 50
					// points; then the slot drops back to state 2.
					if(currentHero.ownerId == GameView.saveData.userId) {
						
						if(slotAssignments[currentIndex] <0){
							GuildStat gs = findTask(currentIndex);
							
							for(int i=0; gs != null && i<bagList.size; i++){
								UnitSlot ts = GameView.saveData.heroes.get(bagList.order[i]);
								if(ts.uid == gs.heroId){
									slotAssignments[currentIndex] = bagList.order[i];
									// Setting i to size ends the loop after the first match.
									i= bagList.size;
									
								}
							}
						}
						
						if(slotAssignments[currentIndex] >= 0 && GameView.saveData.heroes.get(slotAssignments[currentIndex]).getPoints() >= 50) {
							for(int i=0;  i<bagList.size; i++) {
								if(slotAssignments[currentIndex] == bagList.order[i]) {
									RosterSorter.removeAt(bagList,i);
						        	bagList.size -=1;
						        	break;
								}
							}
						}
						
					}
					
					// Writing 2 back into the shared slot makes the next updateSelection see no
					// change.
					currentHero.state = 2;
					state = currentHero.state;
					selectedIndex = -1;
					bagList.selected = -1;
					hoverIndex = -1;
					barX = 97;
					lastHover = -1;
				}
				else{
					if(state == 2) {
						selectedIndex = -1;
				        barX = 97;
						barY = 401;
						sliderX = 352;	
					}
				
				}	
				// Runs on any state change, so the next draw in state 3 loads the sprite again.
				releaseHero();
				
			}
			inputLocked = false;
			
		}

	}
	
	int readyIndex;

	/**
	 * Two passes over saveData.heroes: the first counts eligible heroes to size the order array,
	 * the second stores their indices. A hero is eligible at tier 3, at or above its stage's
	 * maxLevel, with none of locked, equipped, dead, onMission, forSale, guarding or reserved set,
	 * and with fewer than 50 points. size then equals sortLimit, the list is sorted and selection
	 * and scroll reset.
	 */
	public void rebuildList() {
		int index;
		bagList.sortLimit = 0;
		bagList.order = null;
		int count=0;
		for(index =0; index< GameView.saveData.heroes.size(); index++) {
			
			UnitSlot slot = GameView.saveData.heroes.get(index);
			int tempTier = slot.unitType/1000;
			int tempType= slot.unitType%1000;
			StageRecord tr = GameView.stageTable[tempType][tempTier];
			if( tempTier == 3 && slot.starLevel >= tr.maxLevel
	    			&&!slot.locked && !slot.equipped && !slot.dead && !slot.onMission && !slot.forSale && !slot.guarding && !slot.reserved) {
				
				// Heroes at 50 points or more are left out, matching the removals in
				// updateTraining and updateSelection.
				if(slot.getPoints() >= 50) continue;
	    		count++;
			}
		}
		bagList.order = new int[count];
		for(index =0; index< GameView.saveData.heroes.size(); index++) {
			
			UnitSlot slot = GameView.saveData.heroes.get(index);
			int tempTier = slot.unitType/1000;
			int tempType= slot.unitType%1000;
			StageRecord tr = GameView.stageTable[tempType][tempTier];
			if( tempTier == 3 && slot.starLevel >= tr.maxLevel
	    			&&!slot.locked && !slot.equipped && !slot.dead && !slot.onMission && !slot.forSale && !slot.guarding && !slot.reserved) {
				if(slot.getPoints() >= 50) continue;
				
	    		// sortLimit doubles as the write position, so after the loop it equals count.
	    		bagList.order[bagList.sortLimit] = index;
	    		bagList.sortLimit++;
			}
		}
		
		bagList.size = bagList.sortLimit;
		bagList.sort(GameView.saveData);
		bagList.selected = -1;
		bagList.resetScroll();
	}
	/**
	 * Current frame of heroSprite, kept between frameStart and frameEnd-1 by animate.
	 */
	int frame = 0;
	int frameStart = 0;
	int frameEnd = 0;
	long lastTick;
	
	/**
	 * Stores the hero's points and turns its training counts into percentages as count*rate*100;
	 * with a rate of 0.005, three sessions would show +1.5%.
	 */
	public void loadStats(int index){
		UnitSlot slot = GameView.saveData.heroes.get(index);
		
		int count = slot.getPoints();
		float fp = slot.attackCount*TrainingConfig.attackRate*100.0F;
		float gp = slot.defenseCount*TrainingConfig.defenseRate*100.0F;
		points = count;
		defenseBonus = gp;
		attackBonus = fp;
		
	}
	
	public MissionSlot getCurrentHero()
	{
		return currentHero;
	}
	/**
	 * Position of the progress bar image, frame 1; during training animate moves barX between 97
	 * and 99.
	 */
	float barX = 0;
	float barY = 0;
	/**
	 * True while the donation panel is open; touches then go to onSliderTouch and actions to
	 * onAction.
	 */
	boolean buyMode = false;
	boolean dragging;
	/**
	 * Left edge of the slider knob; the track runs from 352 to 800, 448 pixels.
	 */
	float sliderX = 0;
	float sliderRatio = 0;
	int amount = 0;
	/**
	 * Draws the background, then stops if no slot is shown; otherwise the countdown digits, the
	 * hero animation with its owner's name and rank, the panel for the current state, the slot
	 * tabs, the roster and, while showTimer is set, the cooldown.
	 */
	public void draw() {
		
		renderer.draw(background, 0, 0, 60);
		renderer.draw(background, 2, 0, 546);
		renderer.draw(background, 3, 408, 524);
		
		if(currentHero == null){
			return;
		}
		
		int hour;
		int minute;
		hour = 0;
		minute = 0;
		if(state == 3){
			// Seconds left. Under 100 minutes the pair is minutes and seconds: 3725 s gives 62 and
			// 5. From 100 minutes it becomes hours and minutes: 7200 s gives 120 minutes, so hour
			// 2 and minute 0.
			int time = (int)(currentHero.task.endTime-GameView.nowMillis)/1000;
			if(time<=0)
				time = 0;
	        hour = time/60;
	        minute = time%60;
	        if(hour>99){
	          hour = hour/60;
	          minute = (time/60)%60;
	        }
	        // Past 100 hours the digits show zero and the local state drops to 2.
	        if(hour>100){
	        	hour = 0;
	        	minute = 0;
	        	state = 2;
	        }
			
		}
		
		// Each digit uses frame 37 plus its value; minute 45 draws frames 42 and 41.
		renderer.draw(background, 37+(minute%10), 162, 201);
		renderer.draw(background, 37+(minute/10), 132, 201);
		renderer.draw(background, 37+(hour%10), 82, 201);
		renderer.draw(background, 37+(hour/10), 52, 201);
		
		if(heroSprite != null){
			
			if(state != 1) {
				
				// A sprite with no sheet ends the whole draw here, before the panels and lists.
				if(heroSprite.sheet == null){
					System.err.println("HeroFXG img is null");
					return;
				} 
				StageRecord tr = GameView.stageTable[currentHero.task.heroType][currentHero.task.tier];
			
				// The animation and name tag are drawn only when the slot's owner is found among
				// the guild members.
				int index = GuildInfo.indexOfMember(GameView.loginState, currentHero.ownerId);
				MemberEntry m;
				if(index>=0){
					m= GameView.loginState.members.get(index);
					// anchorLayer is set from the stage record before drawAnimation, and
					// FrameAnchors.anchorX and anchorY are read after it to place the name tag.
					FrameAnchors.anchorLayer = tr.anchorId;
					renderer.drawAnimation(this.heroSprite, 200, 533, frame);
					
					if(state == 3) {
						float x = FrameAnchors.anchorX;
						float y = FrameAnchors.anchorY;
						String name = m.name;
						textRenderer.setFont(1, 17, 255, 244, 197, 255);
				        textRenderer.setOutline(0, 0, 0, 255);
				        textRenderer.drawText(name, x+15, y, 0, 20);
				        
				        // The name is centred on x+15, so its left edge is x+15 minus half its
				        // width, and the rank icon sits one icon width further left.
				        float startX = (15+x)-TextRenderer.getWidth(name,-1.0F)/2.0F-activity.guildRankIcons.frames[GuildTables.rankTable[m.rank][0]].width;
				        renderer.draw(activity.guildRankIcons,
				        		GuildTables.rankTable[m.rank][0],startX,y-35);
				        
						textRenderer.setFont(1, 20, 255, 255, 255, 255);
				        textRenderer.setOutline(0, 0, 0, 255);

				        textRenderer.drawText(""+GuildTables.rankTable[m.rank][1], startX+65, y-5, -1, 10);
						
					}
					
				}				
			}
			
		}
		else if(state == 3){
			// In state 3 with no sprite, the sprite is loaded here, so a slot whose sprite was
			// released shows its animation again on the next frame.
			loadHero(currentHero.task.heroType, currentHero.task.tier);
			renderer.drawAnimation(this.heroSprite, 200, 533, frame);
		}
		
		renderer.draw(background, 1, barX, barY);

		switch (state) {
		case 1:
			if(!buyMode) {
				drawPriceBreakdown();
			}
			
			break;
		case 2:
			renderer.draw(background, 35, 435, 162);
			
			if(selectedIndex>=0) {
				
				UnitSlot hd = GameView.saveData.heroes.get(selectedIndex);
				drawHeroCell(hd, 454, 184, .82f,-100,-1);
				
				float fp = attackBonus;
				float gp = defenseBonus;

				// trainTimes is indexed by current points, below 50 for roster heroes; the value
				// is split by 60 into two fields, so 90 shows 01 : 30.
				int trainTime = TrainingConfig.trainTimes[points];
		        int trainHour = trainTime/60;
		        int trainMinute = trainTime%60;
				
				renderer.draw(background,4, 418, 321);
				
				textRenderer.setFont(1, 17, 255, 255, 255, 255);
		        
				textRenderer.drawText("단련시간 "+String.format("%02d : %02d", trainHour,trainMinute), 452, 350, -1, 0);

				textRenderer.setFont(1, 14, 255, 240, 0, 255);
		        String count1 = "Pt. "+points;
				textRenderer.drawText(count1, 502, 330, -1, 10);
				textRenderer.drawText("Pt. "+(points+1), 531, 330, -1, 0);
				
				textRenderer.setFont(1, 15, 84, 255, 0, 255);
				
				textRenderer.drawText(String.format("+%.1f%%", fp), 588, 383, -1, 10);
				textRenderer.setFont(1, 15, 255, 216, 0, 255);
				
				textRenderer.drawText(String.format("+%.1f%%", gp), 588, 415, -1, 10);

				// The start button is hidden while input is locked; onTouchUp ignores touches then
				// as well.
				if (!inputLocked)
				this.activity.buttons.drawButton(this.background, 5, 424, 455, 221024, 0);
			}
			
			break;
		case 3: 
			renderer.draw(background,35, 435, 162);
			
		    if(currentHero.ownerId == GameView.saveData.userId){
		    	
		    	if(slotAssignments[currentIndex] >= 0) {
		    		UnitSlot hd = GameView.saveData.heroes.get(slotAssignments[currentIndex]);
		    	
		    		// Gem cost to finish now, shown on the button text below.
		    		int cost = calcCost();
		    		
		    		drawHeroCell(hd, 454, 184, .82f,-100,-1);
		    		
		    		activity.buttons.drawButton(MainScreen.menuTexture, 45, 450, 179,221010,0);
		    		float fp = attackBonus;
		    		float gp = defenseBonus;
		    		
					
					renderer.draw(background, 4, 418, 321);

					textRenderer.setFont(1, 17, 255, 255, 255, 255);
					
					textRenderer.drawText("단련시간  "+String.format("%02d : %02d", hour,minute), 452, 350, -1, 0);
					textRenderer.setFont(1, 14, 255, 240, 0, 255);
					String count1 = "Pt. "+points;
					textRenderer.drawText(count1, 502, 330, -1, 10);
					textRenderer.drawText("Pt. "+(points+1), 531, 330, -1, 0);

					textRenderer.setFont(1, 15, 84, 255, 0, 255);
					textRenderer.drawText(String.format("+%.1f%%", fp), 588, 383, -1, 10);

					textRenderer.setFont(1, 15, 255, 216, 0, 255);
					textRenderer.drawText(String.format("+%.1f%%", gp), 588, 415, -1, 10);

					// Frame 67 marks the row of the trained bonus: kind 1 gives y 415, the defense
					// row, and kind 2 gives 383, the attack row.
					renderer.draw(background,67, 592, 415-(32*(currentHero.task.kind-1)));
					
					if (!inputLocked)
			    	this.activity.buttons.drawButton(this.background, 6, 424, 455, 221029, 0);
					textRenderer.setFont(1, 24, 255, 255, 255, 255);

			    	// Button text is placed at fixed offsets from MainScreen.drawX and drawY,
			    	// multiplied by MainScreen.drawScale.
			    	float w = MainScreen.drawX + (75.0f*MainScreen.drawScale);
			    	float t = MainScreen.drawY + (9.0f*MainScreen.drawScale);

			    	textRenderer.drawScaledText("즉시완료", w, t, 0, 0xFFFFFFFF, MainScreen.drawScale, MainScreen.drawScale);

			    	textRenderer.setFont(1, 22, 48, 255, 255, 255);

			    	textRenderer.drawScaledText(cost+"", MainScreen.drawX + (116.0f*MainScreen.drawScale), MainScreen.drawY + (46.0f*MainScreen.drawScale),
			    			20, 0xFFFFFFFF, MainScreen.drawScale, MainScreen.drawScale);
		    	}
		    	
		    }
		    else{
		    	
		    	// Another owner's hero is not in this roster, so its image comes from the task's
		    	// type and tier.
		    	drawHeroIcon(currentHero.task.heroType,currentHero.task.tier,454, 184, .82f,-100,-1);
		    	
		    	if (!inputLocked)
		    	this.activity.buttons.drawButton(this.background, 6, 424, 455, 221029, 0);
		    	textRenderer.setFont(1, 24, 255, 255, 255, 255);
		    	
		    	float w = MainScreen.drawX + (75.0f*MainScreen.drawScale);
		    	float t = MainScreen.drawY + (9.0f*MainScreen.drawScale);
		    	
		    	textRenderer.drawScaledText("대신완료", w, t, 0, 0xFFFFFFFF,MainScreen.drawScale, MainScreen.drawScale);
		    	textRenderer.setFont(1, 22, 48, 255, 255, 255);
		    	
			    textRenderer.drawScaledText(calcCost()+"", MainScreen.drawX + (116*MainScreen.drawScale), MainScreen.drawY + (46.0f*MainScreen.drawScale),
			    		20, 0xFFFFFFFF,MainScreen.drawScale, MainScreen.drawScale);
		    	
		    }
		    break;
		default:
			renderer.draw(background, 35, 435, 162);
			break;
		}
		//Slot List
		for(int i=0; i<GameView.loginState.slots.length; i++) {
			MissionSlot ms = GameView.loginState.slots[i];
			switch(ms.state){
			case 0:
				// State 0 is a plain image with no button.
				this.renderer.draw(this.background,8, (i*70)+49, 82);
				break;
			case 1:
				// State 1 uses frame 10 for the shown slot and 9 otherwise, with button id 221020.
				int offset = 9;
				if(i == currentIndex) offset =10;
				activity.buttons.drawButton(this.background, offset, (i*70)+49, 82, 221020, 4);
				break;
			default:
				
				// Other states use frame 22+i, or 12+i for the shown slot, with ids 221011+i as
				// handled in onButton's default branch.
				int index = i+22;
				if(i == currentIndex) index -=10;
				activity.buttons.drawButton(this.background, index, (i*70)+49, 82, 221011+i, 4);
				
				if( ms.state == 3 || ms.state == 4) {
					int index2 = GuildInfo.indexOfMember(GameView.loginState, ms.ownerId);
					
					MemberEntry me;	
					if(index2 >=0 ) {
						me= GameView.loginState.members.get(index2);
					}
					else {
						continue;
					}
					if(me == null) continue;
					int slotTime = (int)(ms.task.endTime-GameView.nowMillis)/1000;
					if(slotTime<=0)
						slotTime = 0;
		            int slotHour = slotTime/60;
		            int slotMinute = slotTime%60;
		            if(slotHour>99){
		              slotHour = slotHour/60;
		              slotMinute = (slotTime/60)%60;
		            }
		            // Frame 31 marks the user's own slots and 32 other owners' slots.
		            int tempIndex = 31;
		            if(ms.ownerId==GameView.saveData.userId) {
		            	tempIndex = 31;
		            }
		            else {
		            	tempIndex = 32;
		            }
		            
					renderer.draw(this.background, tempIndex, (i*70)+49, 127);
					textRenderer.setFont(1, 13, 80, 80, 80, 255);

					// Owner name cut to 4 characters with a trailing ellipsis.
					String info = TextRenderer.ellipsize(me.name,4,"...");
					textRenderer.drawText(info, (i*70)+54, 138, -1, 0);
					
					textRenderer.setFont(1, 13, 226, 113, 44, 255);
				    // A finished slot shows a completion label in place of the time.
				    if(slotTime>0) {
						String timeInfo = String.format("%02d : %02d", slotHour,slotMinute);
				        textRenderer.drawText(timeInfo, (i*70)+68, 152, -1, 0);
				    }
				    else {
				        textRenderer.drawText("단련완료", (i*70)+68, 152, -1, 0);
				    }
					
				}
			}
			
		}
		drawSlotList();
		
		//Time
        if(this.showTimer){
        	renderer.draw(background,68, 0, 271);	
        	// Cooldown seconds use the same minute and second or hour and minute switch as the
        	// countdown above.
        	int time = (int)(GameView.saveData.cooldownEnd-GameView.nowMillis)/1000;
    		if(time<=0)
    			time = 0;
            hour = time/60;
            minute = time%60;
            if(hour>99){
              hour = hour/60;
              minute = (time/60)%60;
            }
            
			textRenderer.setFont(1, 82, 255, 48, 0, 255);
			String bc = String.format("%02d : %02d", hour,minute);
			
			textRenderer.drawText(bc, 593, 423, -1, 20);
        }
		
	}
	
	/**
	 * Dims the left area and lists the slot's donation goal, the amount donated and the amount
	 * still needed. Each number ends at x 487, with commonImage frame 14 at quarter scale placed
	 * 10 pixels before it.
	 */
	public void drawPriceBreakdown() {
		
		renderer.setColor(0.0f, 0.0f, 0.0f, 0.7f);
		renderer.fillRect(0, 67, 652, 581);
		
		renderer.draw(background, 52, 150, 208);
		activity.buttons.drawButton(background, 53, 238, 427,221021,0);
		textRenderer.setFont(1, 19, 42, 59, 100, 255);
		
		textRenderer.drawText("목표 금액", 198, 276, -1, 0);
		
		String tempPrice = ByteReader.formatNumber(TrainingConfig.donationGoals[currentIndex]);
		float x = 487-TextRenderer.getWidth(tempPrice,-1.0F)-GameView.commonImage.frames[14].width*.25f-10;
		renderer.drawScaled(GameView.commonImage, 14, x, 274, .25f);
		textRenderer.drawText(tempPrice, 487, 276, -1, 10);
    	
		textRenderer.drawText("현재 기부액", 191, 318, -1, 0);
    	tempPrice = ByteReader.formatNumber(currentHero.donated);
		x = 487-TextRenderer.getWidth(tempPrice,-1.0F)-GameView.commonImage.frames[14].width*.25f-10;
		renderer.drawScaled(GameView.commonImage, 14, x, 316, .25f);
		textRenderer.drawText(tempPrice, 487, 318, -1, 10);

		textRenderer.drawText("남은 금액", 201, 386, -1, 0);
		tempPrice = ByteReader.formatNumber(TrainingConfig.donationGoals[currentIndex]-currentHero.donated);
		x = 487-TextRenderer.getWidth(tempPrice,-1.0F)-GameView.commonImage.frames[14].width*.25f-10;
		renderer.drawScaled(GameView.commonImage, 14, x, 384, .25f);
		textRenderer.drawText(tempPrice, 487, 386, -1, 10);
    	
	}
	
	/**
	 * Donation popup: the knob sets a ratio of the remaining quota, the amount snaps down to whole
	 * steps, and the confirm button is active only for an amount above zero.
	 */
	public void drawPurchasePanel() {

		renderer.setColor(0.0f, 0.0f, 0.0f, 0.7f);
		renderer.fillRect(0, 0, activity.screenWidth, activity.screenHeight);

		renderer.draw(background,47, 320, 229);
		
		textRenderer.setFont(1, 26, 255, 255, 255, 255);

		textRenderer.drawText("기부하기", 552, 249, -1, 0);
		// Remaining quota, capped at 1,000,000 per donation.
		int quota = TrainingConfig.donationGoals[currentIndex]-currentHero.donated;
		if(quota > 1000000){
			quota = 1000000;
		}

		renderer.draw(background,48, 377, 313);
		String q = ByteReader.formatNumber(quota);
		textRenderer.setFont(1, 16, 255, 192, 0, 255);
		textRenderer.drawText("0", 378, 290, -1, 0);
		float x = 830-TextRenderer.getWidth(q,-1.0F)-GameView.commonImage.frames[14].width*.25f-10;
		renderer.drawScaled(GameView.commonImage, 14, x, 288, .25f);	
		textRenderer.drawText(q, 830, 290, -1, 10);
		
	    if(dragging) {
			// Knob position 352..800 maps to a ratio of 0..1.
			sliderRatio = (sliderX-352)/448;
			
			// donations move in steps of at most 50000
			int quotient = 50000;
			
			if(quotient > quota) {
				quotient = quota;
			}
			// Snaps down to whole steps: quota 120000 at ratio 0.5 gives 60000/50000, cut to 1, so
			// amount 50000, and the ratio is derived again as 0.4167 so the knob follows the
			// snapped amount.
			amount = quotient*(int)((float)(int)(quota*sliderRatio)/quotient);
			
			sliderRatio = ((float)amount)/quota;
		}
	    
	    // Fill width is the ratio of the bar frame's width, capped at its full width.
	    float pWidth = background.frames[49].width*sliderRatio;
	    if(pWidth>= background.frames[49].width) {
	    	pWidth = background.frames[49].width;
	    }
	    
		// 377-25 is 352, so sliderX becomes the track start plus the fill width.
		sliderX = 377+pWidth-25;
		
	    renderer.drawRegion(background, 49, 377, 320, 0,0, pWidth,background.frames[49].height);
	    
	    renderer.drawScaled(GameView.commonImage, 14, sliderX, 305, .5f);
	    
		textRenderer.setFont(1, 19, 255, 255, 255, 255);
		textRenderer.drawText("기부 금액", 566, 365, -1, 0);
		
		q = ByteReader.formatNumber(amount);
		
		x = 618-TextRenderer.getWidth(q,-1.0f)/2.0f-GameView.commonImage.frames[14].width*.25f-10;
		renderer.drawScaled(GameView.commonImage, 14, x, 395, .25f);

		// The amount is still drawn when gold is short; the action handler checks gold again
		// before sending.
		if(amount > GameView.saveData.gold){
			textRenderer.setFont(1, 19, 255, 0, 0, 255);
			textRenderer.drawText("골드가 부족합니다!", 618, 428, -1, 20);
		}
		textRenderer.drawText(q, 618, 405, -1, 20);
		
		activity.buttons.drawButton(background,50, 348, 378, 221023,0);
		// With nothing to donate, confirm is drawn greyed and not as a button; onSliderTouch also
		// tests it only when amount is above 0.
		if(amount<=0) {
			SpriteRenderer.setTint(0.4f, 0.4f, 0.4f, 0.4f);
			renderer.draw(background,51, 756, 378);	
			SpriteRenderer.setTint(1.0f, 1.0f, 1.0f, 1.0f);
		}
		else {
			activity.buttons.drawButton(background,51, 756, 378, 221022,0);
		}
		
	}
	
	/**
	 * Draws the roster in four columns inside a clip region, skipping rows scrolled out of view,
	 * with empty frames past sortLimit, a spinning highlight on the selected hero and a scroll bar
	 * when the list can scroll. In state 1 only the side strip is drawn.
	 */
	public void drawSlotList() {
		
    	if(bagList.sortLimit<=0) {
    		bagList.selected = -1;
    	}
    	
    	renderer.drawSized(background,33, 649, 0, background.frames[33].width, background.frames[33].height*17);

    	if(this.state ==1){
    		return;
    	}
    	
        renderer.setClip(653,70,activity.screenWidth-653,bagList.rangeEnd);

        for(int i=0; i<bagList.size; i++)
        {

            // Column i%4 and row i/4, each step taken from bounds, moved up by the scroll offset
            // scores[0]; i=5 is column 1, row 1.
            float dx = 662 + (i%4) * bagList.bounds[0];
            float dy = 78+ ((i/4)*bagList.bounds[1])-(bagList.scores[0]);

            // skip cells outside the visible area
            if(dy + 113 <= 78) continue;
            // Rows that start at the bottom edge of the visible range or lower are skipped.
            if(dy + 30 >= 78 + bagList.rangeEnd) continue;

            if (i >= bagList.sortLimit)
            {
                drawCellFrame(dx, dy, 1.0f, i+1);
                continue;
            }

            // The highlight is drawn with additive blending, then the usual alpha blending is
            // restored for later draws.
            if (bagList.selected == bagList.order[i])
            {
            	UnitSlot hd = GameView.saveData.heroes.get(bagList.selected);
            	
            	drawHeroCell(hd, dx, dy, .81f,(bagList.selected+220000),i);
            	GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE);
            	
            	renderer.drawRotated(GameView.commonImage,4, dx+64, dy+62,GameView.commonImage.frames[4].width/2,GameView.commonImage.frames[4].height/2, spinAngle, .95f);
            	GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
            	
            }
            else
            {
            	UnitSlot hd = GameView.saveData.heroes.get(bagList.order[i]);
            	
            	drawHeroCell(hd, dx, dy, .81f,(bagList.order[i]+220000),i);
            }

        }
        
        //Scroll bar
    	if( bagList.scores[1] >0) {
    		
    		// The track runs 424 pixels from y 122 and the thumb is 53 high; at scores[0] equal to
    		// scores[1] the thumb's top is at 493, so its bottom meets the track end at 546.
    		renderer.setColor(0,0,0,1);
    		renderer.fillRect(1183,122,2,424);

    		float sPos = 122 + 371*bagList.scores[0]/bagList.scores[1];
    		renderer.setColor(.7647059f,.9254902f,0f,1);
    		
    		renderer.fillRect(1183,sPos,2,53);	
    	}
    	
    	renderer.clearClip();
    
    }


    /**
     * Draws the empty-cell frame 34 at the given scale.
     */
    public void drawCellFrame(float x, float y, float scale, int mode) {

        float FrameWidth = background.frames[34].width*scale;
        float FrameHigh = background.frames[34].height*scale;

        float diffX = ((background.frames[34].width*scale)-FrameWidth)/2;
        float diffY = ((background.frames[34].height*scale)-FrameHigh)/2;
        
        renderer.drawSized(background, 34, x + diffX, y + diffY, FrameWidth, FrameHigh);
    }

    
    /**
     * Draws a hero image with level and points text and state badges. mode -1 draws only the
     * image; mode at or above 0 also allows dimming and badges; a mode equal to the pressed button
     * id pulses the cell.
     */
    public void drawHeroCell(UnitSlot slot, float dx, float dy, float scale, int mode, int index) {
        
    	int heroType = slot.unitType%1000;
        int tier = slot.unitType/1000;
        
    	StageRecord tr = GameView.stageTable[heroType][tier];
        
    	int row = heroType/7;
    	// Each sheet row holds seven types with five tier frames each; type 16 at tier 3 is row 2,
    	// frame 2*5+3 = 13.
    	int indexa = heroType%7*5+tier;
    	float size;
    	float dw;
    	float dh;
    	// a pressed cell pulses
    	if(mode == activity.buttons.selectedId){
			// The pulsed size is centred on the unpulsed footprint through cx and cy below.
			size = Easing.pulse(activity.buttons.pressTicks, .02f)*scale;
		}
    	else {
    		size = scale;
    	}
    	
    	dw = GameView.heroImages[row].frames[indexa].width*size;
    	dh = GameView.heroImages[row].frames[indexa].height*size;
    	
    	float cx, cy;
    	cx = dx + ((GameView.heroImages[row].frames[indexa].width*scale)-dw)/2;
    	cy = dy + ((GameView.heroImages[row].frames[indexa].height*scale)-dh)/2;
    	
    	// The dim tint set here stays until the overlay block below sets it back, and only hovered
    	// or training cells take either path.
    	if(mode>=0 && (hoverIndex == index || slot.inTraining)){
    		SpriteRenderer.setTint(0.4f, 0.4f, 0.4f, 1);
    	}
        renderer.drawSized(GameView.heroImages[row], indexa, cx, cy, dw, dh);
        if(mode != -1) {
            
            // A hero at maxLevel plus its baseValue gets a different level colour.
            if((tr.maxLevel + slot.baseValue) == slot.starLevel) {
                
                textRenderer.setFont(1, 20, 143, 44, 255, 255);
            }
            else{
            	textRenderer.setFont(1, 20, 255, 255, 255, 255);
                
            }
            textRenderer.setOutline(0, 0, 0, 255);

            String val = "Lv."+slot.starLevel;
            if(slot.getPoints()>0) {
            	val +=	" $02Pt. "+slot.getPoints();
            }
            
            textRenderer.drawScaledText(val, cx+dw/2, cy+(120*size), 20, 0, size/scale, size/scale);
            
            // Badge frame is 36 plus countLimit in commonImage.
            if(slot.countLimit > 0) {
            	int cb = 36;
            	renderer.drawScaled(GameView.commonImage, slot.countLimit+cb, cx+(14*size), cy+(78*size), size/scale);
            }
            
            if(mode>=0) {

            	// A hero at its level cap below tier 3 also gets badge frame 56.
            	if((tr.maxLevel + slot.baseValue) == slot.starLevel){
                	if(tier<3 ){
        				renderer.drawScaled(background,56, cx+(31*size), cy+(57*size),size/scale);
        				
        			}
                }
            }
            if(mode>=0) {

            	if(hoverIndex == index || slot.inTraining){
                	SpriteRenderer.setTint(1.0f, 1.0f, 1.0f, 1.0f);
                	renderer.drawScaled(background,66, cx+(57*size), cy+(41*size),size);
                }
            }
            if(mode>=0 ) {

            	if(slot.inTraining){
                	textRenderer.setFont(1, 16, 255, 255, 255, 255);
    
                	textRenderer.drawScaledText("단련 중", cx+(dw/2), cy+(100*size), 20, 0, size/scale, size/scale);
                }
            }
        }
    }

    /**
     * Same sheet lookup and pulse as drawHeroCell for a given type and tier, with no labels or
     * badges.
     */
    public void drawHeroIcon(int type, int tier, float dx, float dy, float scale, int mode, int index) {
        
        int row = type/7;
    	int indexa = type%7*5+tier;
    	float size;
    	float dw;
    	float dh;
    	if(mode == activity.buttons.selectedId){
			size = Easing.pulse(activity.buttons.pressTicks, .02f)*scale;
		}
    	else {
    		size = scale;
    	}
    	
    	dw = GameView.heroImages[row].frames[indexa].width*size;
    	dh = GameView.heroImages[row].frames[indexa].height*size;
    	
    	float cx, cy;
    	cx = dx + ((GameView.heroImages[row].frames[indexa].width*scale)-dw)/2;
    	cy = dy + ((GameView.heroImages[row].frames[indexa].height*scale)-dh)/2;
    	
    	if(mode>=0 && hoverIndex == index){
    		SpriteRenderer.setTint(0.4f, 0.4f, 0.4f, 1);
    	}
        renderer.drawSized(GameView.heroImages[row], indexa, cx, cy, dw, dh);
    }    

	// 20 gems for every started 10 minutes left
	public int calcCost() {

        // Milliseconds left, cast to int. 650000 ms is one full block plus a rest, so 2 blocks and
        // 40 gems; 0 or less costs nothing.
        int gap = (int)(currentHero.task.endTime-GameView.nowMillis);
		double cost = gap/600000;
		
		if(gap%600000>0) {
			cost++;
		}
		return (int)cost*20;
	}
	
	/**
	 * Closes the donation panel with the same slider reset as action 221023, plus a sound.
	 */
	public void closeDonation(int index, boolean confirm) {
    	world.popup.show(-1);
    	buyMode = false;
    	sliderRatio = 0;
        amount = 0;
    	dragging = false;
    	sliderX = 352;
		Sound.PlayEffSnd(1);		

	}
	
	/**
	 * Runs when the start is confirmed. If the roster selection no longer matches selectedIndex an
	 * error message is shown and confirming is cleared; otherwise the slot's task is filled
	 * locally and message 80007 goes out.
	 */
	public void confirmTraining() {
		
		if(selectedIndex != bagList.selected) {
			MessageDialog.showMessage("이미 훈련중인 히어로가 있습니다.",1);
			confirming = false;
		}
		else {
            currentHero.task.heroType = heroType;
            currentHero.task.tier = stage;
            currentHero.ownerId = GameView.saveData.userId;
            currentHero.task.kind = tier;
            NetworkFacade.sendLongTriple(GameView.loginState.guildId, 0, 0, 80007);
        }
    }

	/**
	 * Switches the animation to training frames, records the selected hero for this slot and marks
	 * it in training, then requests an update; selectedIndex must hold a hero index.
	 */
	public void beginTraining() {
	    StageRecord tr = GameView.stageTable[heroType][stage];
		frameStart = tr.trainStart;
		frameEnd = tr.trainEnd;
		tier = 0;
		lastHover = hoverIndex;
		slotAssignments[currentIndex] = selectedIndex;
		GameView.saveData.heroes.get(slotAssignments[currentIndex]).inTraining = true;
		Sound.PlayEffSnd(3);	
		NetworkFacade.requestApply();
	}
	
	/**
	 * Sends 80009, clears the slot hero's training flag, resets the selection, drops the slot's
	 * tasks and the sprite. slotAssignments[currentIndex] must hold a hero index, since -1 makes
	 * the get call throw.
	 */
	public void cancelTraining() {
		NetworkFacade.sendLongTriple(GameView.loginState.guildId, 0, 0, 80009);
		GameView.saveData.heroes.get(slotAssignments[currentIndex]).inTraining = false;
		state = 2;
		selectedIndex = -1;
		bagList.selected = -1;
		hoverIndex = -1;
		barX = 97;
		lastHover = -1;
		removeTasksOfSlot(currentIndex);
		releaseHero();
	}
	
	/**
	 * Set while the confirm popup is open; onTouchUp ignores touches until it is cleared.
	 */
	public boolean confirming;
	boolean autoApply = false;

	/**
	 * Set by animate; while true the cooldown is drawn and touches are ignored.
	 */
	boolean showTimer;
	
	/**
	 * A pending change runs updateSelection first; otherwise, at most every 500 ms, finished tasks
	 * are settled and other owners' finished slots are released.
	 */
	public void tick() {
		
		if(dirty){
			updateSelection();
			dirty = false;
		}
		else if(GameView.nowMillis-lastTick >= 500){
			lastTick = GameView.nowMillis;
			updateTraining();
			int t=0;
	        for(t=0; t<GameView.loginState.slots.length; t++){
	        	MissionSlot ms = GameView.loginState.slots[t];
	        	if(ms.state == 3){
	        		int countD = (int)(ms.task.endTime-GameView.nowMillis);
	        		if(countD<=0){
	        			
		        		// The user's own slots are settled through updateTraining; slots of other
		        		// owners only drop to state 2 locally.
		        		if(ms.ownerId != GameView.saveData.userId ){
		        			
		        			ms.state = 2;
		        			updateSelection();
		        			
		        		}
	        		}
	        	}
	        }
		}
	}

	/**
	 * Counted down by one each animate call.
	 */
	public int cooldown = 0;
	/**
	 * Stores the flag for applyResult, sends 80008, and returns the screen to hero choice.
	 */
	public void setAutoApply(boolean useSafeGold) {

    	autoApply = useSafeGold;
    	NetworkFacade.sendLongTriple(GameView.loginState.guildId, 0, 0, 80008);
		
    	state = 2;
		selectedIndex = -1;
		bagList.selected = -1;
		hoverIndex = -1;
		barX = 97;
		lastHover = -1;
		releaseHero();
	}
	
	/**
	 * With the flag set by setAutoApply, guild chat is told of the slot's training first.
	 */
	public void applyResult() {
		
	      if(autoApply)
	      {
	    	GuildChat.notifyTraining(currentHero.ownerId, currentIndex);
	      }
	      Sound.PlayEffSnd(1);	
	      NetworkFacade.requestApply();
	}

    /**
     * For the user's own id, true when any pending task has a heroId above 0, given at least one
     * slot; for another id, true when a slot owned by it is in state 3.
     */
    public boolean hasTrainingFor(long characterID) {
    	
    	boolean rst = false;
    	
    	for(int i=0; i<GameView.loginState.slots.length; i++) {
    		MissionSlot ms = GameView.loginState.slots[i];
    		if(characterID == GameView.saveData.userId) {
    			
    			for(int j=0; j<world.friendList.size(); j++){
    				GuildStat gs = world.friendList.get(j);
    	        	if(gs.heroId > 0){
    	        		return true;
    	        	}
    	        }
    		}
    		else if(ms.ownerId == characterID) {
    			if(ms.state == 3) {
    				return true;
    			}
    		}
    	}
    	return rst;
	}

	/**
	 * Adds a pending task; updateTraining settles it once its end time passes.
	 */
	public void addTask(GuildStat task){
		world.friendList.add(task);
	}
	
	/**
	 * Removes task entries whose heroId equals targetId.
	 */
	public void removeTasksFor(long targetId){
		for(int i=0; i<world.friendList.size(); i++){
			if(world.friendList.get(i).heroId==targetId){
				world.friendList.remove(i);
			}			
		}
	}
    /**
     * Removes tasks for the slot; stepping back keeps the next element from being skipped.
     */
    public void removeTasksOfSlot(int memberSlot){
		for(int i=0; i<world.friendList.size(); i++){
			if(world.friendList.get(i).slotIndex==memberSlot){
				world.friendList.remove(i);
				i--;
			}			
		}
	}
    /**
     * Returns the first pending task for the slot, or null.
     */
    private GuildStat findTask(int memberSlot){
		for(int i=0; i<world.friendList.size(); i++){
			if(world.friendList.get(i).slotIndex==memberSlot){
				return world.friendList.get(i);
			}			
		}
		return null;
	}
    
    /**
     * Steps the roster scroll spring, turns the highlight 5 degrees, advances the hero animation
     * and recomputes showTimer.
     */
    public void animate() {
    	
    	LevelUtils.stepSpring(bagList.scores);
    	spinAngle =(spinAngle + 5) % 360;
    	
    	MissionSlot ms = GameView.loginState.slots[currentIndex];
    	
    	if(ms.state ==2) {
    		// Compares before incrementing: with frameStart 10 and frameEnd 20, frame 19 resets to
    		// 10, so frames 10..19 repeat.
    		if(frame++>= frameEnd-1){
        		frame = frameStart;
        	}
        }
        else if(ms.state ==3) {
        	frame+=3;
        	if(frame >= frameEnd-1){
        		// Three frames per call with the overshoot carried: with 10 and 20, frame 18
        		// becomes 21, then 10+(21-19) = 12.
        		frame = frameStart+(frame-(frameEnd-1));
        	}
        	// barX goes up 0.5 per call and resets to 97 once past 99.
        	barX +=.5f;
        	if(barX>99) {
        		barX=97;
        	}
        }
    	showTimer = false;
        // During a cooldown the timer shows when the user owns no slot, or when the latest end
        // time of the user's slots is above 0 and already past.
        if(GameView.saveData.cooldownEnd>GameView.nowMillis) {
        	
        	long max = 0;
        	boolean bt = false;
        	for(int i=0; i<GameView.loginState.slots.length; i++){
        		if(GameView.loginState.slots[i].ownerId == GameView.saveData.userId ){
        			if(max<GameView.loginState.slots[i].task.endTime){
        				max = GameView.loginState.slots[i].task.endTime;
        				bt = true;
        			}
        			else{
        				bt = true;
        			}
        		}
        	}
        	
        	if(max > 0 && max < GameView.nowMillis) {
        		showTimer = true;
        	}
        	
        	if(!bt) {
        		showTimer = true;
        	}
        	
        }
        cooldown--;
    }

    /**
     * Only acts in buy mode: 221022 sends the donation if gold covers it, 221023 closes the panel.
     */
    public void onAction(int action) {
        if(buyMode) {
        	
        	switch(action){
        	case 221022:
        		if(GameView.saveData.gold < amount){
        			MessageDialog.showMessage("골드가 부족합니다.",1);
        		}
        		else{
        			NetworkFacade.sendPairStat(currentIndex+1, amount);
        		}
        		break;
        	case 221023:
        		buyMode = false;
            	sliderRatio = 0;
                amount = 0;
            	dragging = false;
            	sliderX = 352;
            	world.popup.show(-1);
        		break;
        	}

        }
        
	}
    
	/**
	 * Opens popups for the finish, donate and start buttons; 221029 first checks gems against
	 * calcCost. Other ids in the tab range switch the shown slot.
	 */
	public void onButton(int button){
        switch (button) {
        case 221010:
            world.popup.show(204);
        	break;
        case 221020:
            
        	// Jumps to the last slot found in state 1 by updateSelection.
        	if(currentIndex != readyIndex){
        		
        		currentIndex = readyIndex;
	        	currentHero = GameView.loginState.slots[currentIndex];
	        	state = currentHero.state;
	        	
        	}
        	break;
        case 221021:
        	this.buyMode = true;
        	world.popup.show(207);
        	break;
        case 221024:
        	confirming = true;
        	world.popup.show(202);
        	break;
        case 221029:
        	if(GameView.saveData.gems < calcCost()){
        		MessageDialog.showMessage("보석이 부족합니다",1);
        	}
        	else{
        		if(currentHero.ownerId == GameView.saveData.userId ){
        			world.popup.show(205);
        		}
        		else{
            		world.popup.show(206);
            	}
        	}
        	break;
        default:
        	// slot tabs use ids 221011 + slot index
        	if(button >= 221011 && button < GameView.loginState.slots.length + 221011 && currentIndex != button-221011){
            	// Hover is reset since the list position no longer belongs to this slot.
            	currentIndex = button-221011;
            	currentHero = GameView.loginState.slots[currentIndex];
            	hoverIndex = -1;
            	if(currentHero.state == 2) {
            		selectedIndex = -1;
                    barX = 97;
                	barY = 401;
                	sliderX = 352;
                	releaseHero();
            	}
            	else if(currentHero.state ==3) {
            		// For a slot in state 3, its sprite is loaded and, for the user's own slot,
            		// the training hero is found in the roster again with its stats.
            		loadHero(currentHero.task.heroType, currentHero.task.tier);
            		
            		if(currentHero.ownerId == GameView.saveData.userId ) {
            			for(int i = 0; i< bagList.size; i++) {
    						
    						UnitSlot slot2 = GameView.saveData.heroes.get(bagList.order[i]);
    						UnitSlot hd = slot2;
    						if(slot2.uid == currentHero.task.heroId) {
    							selectedIndex = bagList.order[i];
    							bagList.selected = selectedIndex;
    							
    							slotAssignments[currentIndex] = selectedIndex;
    							heroType = hd.unitType % 1000; 
    					        stage = hd.unitType / 1000;
    					        row = heroType/7;
    					        spriteIndex = heroType % 7 * 5 + 4;
    					        heroLevel = hd.starLevel;
    					        
    					        loadStats(selectedIndex);
    							
    						}
    					}
            		}
            	}	  
            	// Brings the local state and selection in line with the newly shown slot.
            	updateSelection();
        	}
        	break;
        }
    }

    /**
     * index is a roster position from hitTestSlot; heroes already training are ignored.
     */
    public void selectSlot(int index) {
    	
    	// pick the hero of the tapped cell for training
    	if(!GameView.saveData.heroes.get(bagList.order[index]).inTraining) {
		    selectedIndex = bagList.order[index];
			bagList.selected = selectedIndex;
			
			// The hero's type and stage fill the slot's task and sprite before the server
			// confirms; confirmTraining fills them again on confirm.
			UnitSlot hd = GameView.saveData.heroes.get(selectedIndex);
		        
		        heroType = hd.unitType % 1000; 
		        stage = hd.unitType / 1000;
		        row = heroType/7;
		        spriteIndex = heroType % 7 * 5 + 4;
		        heroLevel = hd.starLevel;
		       
		      currentHero.task.heroType = heroType;
		      currentHero.task.tier = stage;
		      currentHero.ownerId = GameView.saveData.userId;
		      
		        loadCurrentHero();
		        
		        loadStats(selectedIndex);
		}
    }
    
    /**
     * Returns the roster position under the point, that position plus 17000 for an empty cell, or
     * -1 while a button is pressed or nothing is hit.
     */
    private int hitTestSlot(float pX, float pY) {
        
    	if(activity.buttons.selectedId == -1){
    		for(int i=0; i<bagList.size; i++)
            {

                float dx = 662 + (i%4) * bagList.bounds[0];
                float dy = 78+ ((i/4)*bagList.bounds[1])-(bagList.scores[0]);

                // Cells whose bottom is at or above y 100, or that start below the visible range,
                // cannot be hit.
                if(dy + 113 <= 100) continue;
                if(dy + 30 >= 78 + bagList.rangeEnd) continue;

                // Hit box is 129 by 134 pixels from the cell corner.
                int size = 129;

                if(ByteReader.contains(dx, dy, size, 134, pX, pY))
                {
                	// empty cells are reported with an offset of 17000
                	if(i >= bagList.sortLimit) i+=17000;
                    return i;

                }

            }

    	}
        
        return -1;
    }

	/**
	 * Roster touch handling: a state 0 event records the hovered cell and starts scrolling, a
	 * finished event selects the cell if it is still under the finger, and other events scroll the
	 * list.
	 */
	public void onTouch(TouchEvent event) {
		
		if(currentHero == null ) return;
		
		if(activity.buttons.selectedId == -1){
			
			if(event.state ==0 ) {
				hoverIndex = -1;
				// Only touches at x 661 or more reach the roster.
				if(activity.buttons.selectedId == -1 && event.posX >=661) {

					hoverIndex = hitTestSlot(event.posX, event.posY);
					
					// Scrolling starts only when scores[1] is above 0, so there is room to scroll.
					if(bagList.scores[1]>0){
						
						bagList.dragging = true;
					}
				}
			}
			
			else{
				
				if(event.finished) {					
					
					if(state != 3)
					{
						// The release must land on the cell hovered at the start, and the choice
						// is locked while a training runs.
						if(hoverIndex >=0  && hoverIndex == hitTestSlot(event.posX, event.posY))
						selectSlot(hoverIndex);
					}
					
				}
				else if(bagList.dragging){
					
					// Leaving the roster area stops scrolling.
					if(event.posX < 661) {
						bagList.dragging = false;
					}
					
					// A movement of 5 pixels or more cancels the tap, so the release selects
					// nothing.
					if(Math.abs(event.velY -event.posY) >=5 ){
						hoverIndex = -1;
					}
					if(hoverIndex ==-1)
					{
						// The difference between velY and posY, divided by 1.5, feeds scores[2]
						// and clears scores[3] for the spring in animate.
						bagList.scores[2] +=(event.velY -event.posY)/1.5f;
						bagList.scores[3] = 0;
					}
					
				}
			}
			
		}
		
	}

	
	/**
	 * A state 0 event on the knob's 50-pixel box starts a drag; a finished event either ends the
	 * drag or tests the cancel and confirm buttons; other events move the knob, held between 352
	 * and 800.
	 */
	public void onSliderTouch(TouchEvent event) {
		
		if(event.state == 0) {
			
			if(ByteReader.contains(sliderX, 305, 50, 50, event.posX, event.posY)) {
				dragging = true;
			}
		}
		else {

	        if(event.finished)
	        {
	          // Releasing a drag returns early so it cannot also press a button.
	          if(dragging){
	            dragging = false;
	            return;
	          }
	          activity.buttons.touchButton(background,50, 348, 378, 221023,event);
	    		
	    		if(amount>0) {
	    			activity.buttons.touchButton(background,51, 756, 378, 221022,event);
	    		}
	         
	        }
	        else if( dragging ) {
		    	sliderX = event.posX;
		    	if(sliderX < 352) {
		    		sliderX = 352;
		    	}
		    	else if(sliderX >800){
		    		sliderX = 800;
		    	}
	    	}
			
		}	
	}

    /**
     * Entry for touches; nothing happens while a button is pressed, the cooldown shows, a confirm
     * is pending or input is locked. Buy mode goes to the slider; otherwise state 0 events test
     * the slot tabs, finished events test the buttons of the current state, and all go on to
     * onTouch.
     */
    public void onTouchUp(TouchEvent event)
    {

    	if(activity.buttons.selectedId == -1 ){
    		
    		if(!showTimer && !confirming && !inputLocked) {
    			
    			if(buyMode)
    			{
    				onSliderTouch(event);
    			}
    			else{
		    		if(event.state == 0)
		    		{
		    			
		    			for(int i=0; i<GameView.loginState.slots.length; i++){
		    				MissionSlot ms = GameView.loginState.slots[i];
		    		    	
		    		    	if(ms.state == 1){
		    		    		
		    		    		int offset = 9;
		    		    		if(i == currentIndex) offset =10;
		    		    		
		    		    		activity.buttons.touchButton(background, offset, (i*70)+49, 82, 221020,event);
		    		    		
		    		    	}
		    		    	else if(ms.state != 0){
		    		    		
		    		    		int index = i+22;
		    		    		if(i == currentIndex) index -=10; 
								activity.buttons.touchButton(background, index, (i*70)+49, 82, 221011+i,event);
		    		    		
		    		    	}
		    		    	
		    			} 
		    			
		    		}
		    		else 
		    		{
		    			
		    			// Buttons only for the state shown: donate in 1, start when a hero is
		    			// chosen in 2, finish in 3 plus the owner's extra button.
		    			if(event.finished)
		    			{
		    				if(state ==1) {
		    					if(!buyMode){
			    					activity.buttons.touchButton(background,53, 238, 427, 221021,event);
			    				}
		    				}
		    				else if(state ==2) {
		    					if(selectedIndex >=0){
			    					activity.buttons.touchButton(background,5, 424, 455, 221024,event);
			    				}
		    				}
		    				else if(state == 3) {
		    					activity.buttons.touchButton(background,6, 424, 455, 221029,event);
		    					
		    					if(currentHero.ownerId == GameView.saveData.userId ){
		    	    				activity.buttons.touchButton(MainScreen.menuTexture, 45, 450, 179,221010,event);
		    	    			}
		    					
		    				}
		    				
	    				}
		    		}
	  
	    			// Reached for every event outside buy mode, so roster hover and scrolling work
	    			// alongside the buttons.
	    			onTouch(event);
	    			
    			}
        	}
    	}
    	
    }
    


	// The names GuildScreen calls the training page by.

	public void enter() {
		// Same as open.
		open();
	}

	public void update() {
		// Same as tick.
		tick();
	}

	// The guild training replies close the purchase and settle a finished training by these names.
	public void closeBuy(int index, boolean confirm) {
		// Arguments are passed on to closeDonation.
		closeDonation(index, confirm);
	}

	public void finishTraining() {
		// Same as applyResult.
		applyResult();
	}
}
