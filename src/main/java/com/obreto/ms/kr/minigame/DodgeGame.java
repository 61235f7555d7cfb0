/*
 * Runs one round of a reaction game in which an object slides in from the right and speeds up, and
 * one touch is judged by where the object is at that moment. After a random delay ttc, update
 * moves the object by speed until a hit freezes it, and loops the mcnt and ani2 animation
 * counters. onTouch sets useon. On the next tick update judges the touch once, guarded by stop,
 * and plays the matching sound. A hit ends the round after a short pause. A miss, or no touch at
 * all, ends it when the object leaves the left edge.
 */
package com.obreto.ms.kr.minigame;

import com.landetix.graphics.SpriteList;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.MathUtil;

public class DodgeGame extends MiniGame {
	float speed;
	boolean success;
	int cnt;
	int mcnt;
	boolean stop;
	int ttc;
	float ani1;
	int ani2;
	
	boolean useon;
	int endcnt;
	
	public DodgeGame(MiniGameManager M) {
		super(M);
		speed = 0;
		success = false;
		cnt = 0;
		mcnt = 0;
		stop = false;
		ani1 = 0;
		ani2 = 0;
	    ttc = 0;
	    endcnt = 0; 
	    useon=false;	    
	    stageLevel=0;
	}
	@Override
	public void reset() {
		frame = 0;
		cnt = 0;
		speed = 6.0f;
		mcnt = 0;
		ani1 = 1400;
		ani2 = 69;
	}
	@Override
	public void loadResources() {
		sprites = new ImageSheet();
		ResourceLoader.load(sprites, "mini04.ida");
		effects = new SpriteList();
		ResourceLoader.load(effects, "mini04.fda");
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
		stop = false;
		cnt = 0;
		// The start x is somewhere past 1400, and speed rises with frame plus a small random part.
		ani1 = MathUtil.randomInt(500) + 1400;
		mcnt = 0;
		ani2 = 69;
		useon = false;
		endcnt = 0;
		ttc = MathUtil.randomInt(11)*10+50;
		speed = 7.0f + frame*3.5f+MathUtil.randomInt(3);
	}
	@Override
	public void draw() {
		graphics.drawImage(sprites, 0, (float) 0, (float) 0);
		graphics.drawAnimation(effects, (float) 0, (float) 0, mcnt);
		graphics.drawImage(sprites, frame+1, ani1, 195-sprites.frames[frame+1].height/2);
		graphics.drawAnimation(effects, (float) 0, (float) 0, ani2);
	}
	@Override
	public void update() {
		if (ttc>0){
			ttc--;
			// The cue sound plays on the single tick where the delay reaches zero.
			if(ttc==0)Sound.PlayEffSnd(7);
		}
		else {
		if (useon){
			// After a touch, mcnt loops 60 to 67 and ani2 loops 129 to 136.
			if (mcnt < 67)	mcnt++;
			else mcnt=60;
			if (ani2 < 136)	ani2++;
			else   ani2=129;
			if (success){
				// After a hit, the round ends on the 36th tick.
				if (++endcnt>35){
					if (active){endRound();}
				}
			}
		}
		if(!success){
		ani1-=speed;
		// Acceleration grows with frame and stops once speed reaches 40.
		if(speed<40)speed+=1.2f + frame*0.3f;
		}	
		if(active){
				if (!stop){
					if (!useon){
						// Before a touch, mcnt wraps back to 0 after 58 and ani2 back to 69 after
						// 127.
						if (mcnt++ >= 58) mcnt=0;
						if (ani2++ >= 127) ani2=69;
					}
					else {
						// A hit needs the sprite's span [ani1, ani1+width] to overlap x 568 to
						// 593; for width 100, ani1 must be between 468 and 593.
						if (ani1>593 || ani1+sprites.frames[frame+1].width<568){
							success=false;
						Sound.PlayEffSnd(11);
						}
						else {
							Sound.PlayEffSnd(14);success=true;
						}
						
						stop=true;
					}
				}
				// On a miss the object keeps moving, so this also ends the round after a failed
				// touch.
				if (!success&&ani1+sprites.frames[frame+1].width<0){
					success=false;
					endRound();
				}
		}
	}
		}
	@Override
	public void endRound() {
		manager.finishRound(success);
		active = false;
	}
	@Override
	public void onTouch(float x, float y) {
		// Only the first touch after the delay counts; it starts the post-touch animation loops.
		if (active && ttc<=0&&!useon){
		useon=true;
		mcnt=60;
		ani2=129;
	
	}
		

	}
}
