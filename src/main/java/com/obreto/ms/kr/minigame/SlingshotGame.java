/*
 * Runs one round of a catch game. A character animation goes through a random number of motions,
 * and a touch that arrives in a narrow frame window launches a flying object. update moves the
 * type state machine (0, then optionally 1, then 2) through the mcnt frames, and the step machine
 * judges the outcome. The touch only sets useon. The actual catch happens in update, when mcnt and
 * ani2 fall in their windows together. That sets step 2 and starts a bouncing flight, which ends
 * the round as a success. Reaching the end of type 2 without a catch sets step 1, which plays ani1
 * out and ends the round as a failure.
 */
package com.obreto.ms.kr.minigame;

import com.landetix.graphics.SpriteList;
import com.landetix.graphics.AnimationFrame;
import com.landetix.graphics.FrameAnchors;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.MathUtil;

public class SlingshotGame extends MiniGame {
	float speed;
	float px;
	float py;
	float xdir;
	float ydir;
	boolean success;
	int cnt;
	int mcnt;
	int btcnt;
	int multi;
	int atm;
	int stop;
	int type;
	int step;
	int ttc;
	float fs;
	float fs_1;
	int tarid;
	int ani1;
	int ani2;
	
	boolean useon;
	
	public SlingshotGame(MiniGameManager M) {
		super(M);
		speed = 0;
		success = false;
		cnt = 0;
		mcnt = 0;
		btcnt = 0;
		atm = 0;
		stop = 0;
		multi = 0;
		type = 0;
		step = 0;
		fs = 0.0f;
		fs_1 = 0.0f;
		px = 0.0f;
		py = 0.0f;
		tarid = 0;
		ani1 = 0;
		ani2 = 0;
		useon = false;
	    ttc = 0;
	    stageLevel=4;
	}
	@Override
	public void reset() {
		frame = 0;
		cnt = 0;
		speed = 6.0f;
		mcnt = 0;
		ani2 = 107; //살아 있는 손 시작 프레임
		ani1 = 197; //떨어져 있는 손 시작 프레임
	}
	@Override
	public void loadResources() {
		sprites = new ImageSheet();
		ResourceLoader.load(sprites, "mini03.ida");
		effects = new SpriteList();
		ResourceLoader.load(effects, "mini03.fda");
	}
	@Override
	public void unloadResources() {
		if (sprites != null) {
			ResourceLoader.release(sprites);
			sprites = null;
		}
		if (effects != null) {
					ResourceLoader.release(effects);
		effects = null;

		}
	}
	@Override
	public void startRound() {
		active = true;
		success = false;
		mcnt = 0;
		ani2 = 107; //살아 있는 손 시작 프레임
		ani1 = 197; //떨어져 있는 손 시작 프레임
		// multi has a range that grows with frame.
		multi = MathUtil.randomInt(frame * 2 + 2); //반복 횟수.
		
		atm = 0;
		stop = MathUtil.randomInt(3) + 2; // 시간
		step = 0;
		type = 0;
		fs_1 = 0;
		fs = 10;
		btcnt = 0;
		
		ttc = 0;
		useon = false;
	}
	@Override
	public void draw() {
		graphics.drawImage(sprites, 0, (float) 0, (float) 0);
		if (step==2){
			FrameAnchors.anchorLayer = 0x16;
		}
		graphics.drawAnimation(effects, (float) 0, (float) 0, mcnt);
		graphics.drawAnimation(effects, (float) 0, (float) 0, ani2);
		graphics.drawAnimation(effects, (float) 0, (float) 0, ani1);
		if (step==2){
			// The flying image is rotated about its center by the accumulated angle fs_1.
			graphics.drawImageRotated(effects.sheet,tarid,px,py,effects.sheet.frames[tarid].width/2,effects.sheet.frames[tarid].height/2,fs_1);
		}
	}
	@Override
	public void update() {
		if (active) {
			switch (type) {
			case 0://일어나는 거
				if (mcnt < 37) {
					mcnt++;
					if (mcnt == 7 || mcnt == 27) Sound.PlayEffSnd(12);
				} else {
					mcnt = 0;

					// stop is post-decremented, so the motion plays stop+1 times before moving on;
					// with stop 2 that is three loops.
					if(stop-- <= 0){
					    // With no repetitions left, type 1 is skipped; either way mcnt restarts at
					    // 40.
					    if (multi<=0)type=2;
					    else{
						
					type = 1;
					}mcnt=40;
				
				}}
				
				break;
			case 1:
				// Type 1 swings mcnt between 58 and 49 once per remaining multi, then hands over
				// to type 2.
				if (atm == 0) {
					if (mcnt < 58) {
						mcnt++;
					} else{
						if(multi==0){

							btcnt=0;
							type = 2;
						}
						else{atm++;
					}
						
					}
				} else {
					if (mcnt > 49) {
						mcnt--;
					} else{
						atm--;
						multi--;}
				}
				break;
			case 2:
				// Type 2 waits 6 ticks, then raises mcnt to 106; reaching the end without a catch
				// moves step to 1.
				if(btcnt<6){
					btcnt++;
				}
				else if (mcnt < 106) {
					mcnt++;
				} else {
					if (step==0){
						step=1;
						Sound.PlayEffSnd(13);
					}
				}
				break;


		}
			switch(step){//성공 실패 편정 단계
			case 0: //손이 생기는 단계 : 아무것도 안함.
			break;
			case 1: //손이 사라지는 단계 : 게임 오버.
				// ani1 plays from 197 to 261, then the round fails.
				if(ani1<261) {ani1++;}
				else {success=false; endRound();}
				break;
			case 2: //날아가는 화살 : 이동시킴.
				// Spin slows by 0.05 per tick while the flight adds gravity of 1 per tick to ydir.
				if (fs>0)fs-=0.05f;
				fs_1+=fs;
				px+=xdir;
				py+=ydir;
				ydir+=1;
				if(py>=550){
				py=550;	
				// Each bounce keeps two thirds of the speed, e.g. landing at ydir 21 rebounds at
				// -14; the round succeeds once the rebound is no stronger than -5 (landing speed
				// 7.5 or less) or px is below -5.
				ydir=-ydir*2/3;
				if(px<-5 || ydir>=-5){
					ydir=0;
					xdir=0;
				success=true;
				endRound();
				}
				}
			break;
		 }
			if (!useon){ //아직 클릭 안함.
				// Before a touch, ani2 loops 107 to 145.
				if(ani2++ >= 145) ani2=107;
			
			}
			else{
				if (ani2<196){
					ani2++;//손 사라짐.
					// mcnt only reaches 76 to 81 while type 2 is rising, so a catch needs the
					// touch to be timed so that ani2 is between 155 and 165 in that stretch.
					if(mcnt>=76 && mcnt<=81 && ani2>=155 && ani2<=165 && step!=2){
							AnimationFrame animFrame = effects.frames[mcnt];
		
		for (int q = 0; q < animFrame.partCount; q++) {
			// The launch point is taken from the position of the animation part that uses image
			// 0x16 in the current mcnt frame.
			if (animFrame.parts[q].imageIndex == 0x16){
				px=animFrame.parts[q].x+animFrame.parts[q].offsetX;
				py=animFrame.parts[q].y+animFrame.parts[q].offsetY;
				tarid=22;
		}
	}
		
				// The angle from (477, 193) to the launch point, plus 90 degrees, sets the initial
				// velocity, with the vertical part scaled twice as strongly as the horizontal.
				float angle=MathUtil.angleBetween(477f,193f,px,py)+90f;
				xdir=(float)Math.sin(angle*Math.PI/180f)*10f;	
				ydir=-(float)Math.cos(angle*Math.PI/180f)*20f;	
			step=2;	
			Sound.PlayEffSnd(9);
			return;
	}
	
		}
	
		}   }
	}
	@Override
	public void endRound() {
		manager.finishRound(success);
		active = false;
	}
	@Override
	public void onTouch(float x, float y) {
		if (active&&!useon){
		useon=true;
		ani2=147;
		Sound.PlayEffSnd(7);
	
	}
		

	}
}
