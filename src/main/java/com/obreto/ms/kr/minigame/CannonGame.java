/*
 * Runs one round of a timing game in which a target sprite moves across the screen and a single
 * touch fires at it. startRound randomizes the start height and a delay counter ttc. update only
 * counts ttc down until it reaches zero; after that it moves the target on a path chosen by frame
 * and drives the mcnt animation counter. onTouch is accepted once per round after the delay: it
 * snapshots the target position into ani1/ani2, decides success and starts the launched animation.
 * The round then ends when that animation finishes, or when an unlaunched target leaves the left
 * edge.
 */
package com.obreto.ms.kr.minigame;

import com.landetix.graphics.SpriteList;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.MathUtil;

public class CannonGame extends MiniGame {
	boolean ldir2;
	float speed;
	float px;
	float py;
	float ydir;
	boolean success;
	int mcnt;
	int ttc;
	
	float ani1;
	float ani2;
	
	boolean launched;
	public CannonGame(MiniGameManager M) {
		super(M);
		speed = 0;
		success = false;
		mcnt = 0;
		px = 0;
		py = 0;
		ani1 = 0;
		ani2 = 0;
	    ttc = 0;
	    launched=false;
	    stageLevel=2;
	}
	@Override
	public void reset() {
		frame = 0;
		speed = 6.0f;
		mcnt = 0;
		px = 1350;	
		py = 210;
		launched = false;
	}
	@Override
	public void loadResources() {
		sprites = new ImageSheet();
		ResourceLoader.load(sprites, "mini02.ida");
		effects = new SpriteList();
		ResourceLoader.load(effects, "mini02.fda");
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
		launched = false;
		px = 1350;
		// The start height gets a random offset on top of 210, so each round begins at a slightly
		// different row.
		py = 210f + MathUtil.randomInt(61);
		ani1 = 0f;
		ani2 = 0f;
		ydir = 0f;
		mcnt = 0;
		
		// Speed grows with frame, e.g. frame 2 gives 15; it is only used by the bobbing path below
		// frame 4.
		speed = 10f + frame*2.5f;
		// Delay is 50 plus a random multiple of 10; touches are ignored until it runs out.
		ttc = MathUtil.randomInt(11)*10+50;
		
		
	}
	@Override
	public void draw() {
		graphics.drawImage(sprites, 0, (float) 0, (float) 0);

		graphics.drawImageScaled(sprites, 1, px - sprites.frames[1].width/2, py - sprites.frames[1].height/2, sprites.frames[1].width, sprites.frames[1].height);
		if (launched){
			// The fired copy is drawn at the touch snapshot and clipped to the rectangle at (465,
			// 192), 295 by 376.
			graphics.setClip(465,192,295,376);
			graphics.drawImageScaled(sprites, 1, ani1 - sprites.frames[1].width/2, ani2 - sprites.frames[1].height/2, sprites.frames[1].width, sprites.frames[1].height);
			graphics.resetClip();
			
		}
		graphics.drawAnimation(effects, (float) 0, (float) 0, mcnt);
		graphics.drawImage(sprites, 2, 0, 681);
		
			
	
	}
	@Override
	public void update() {
		if (ttc>0){
			ttc--;
		}
		else {
			if (frame>=4){
				if (!launched){
					// From frame 4 up, the target circles an ellipse centered at (360, 247) with
					// radii 260 and 140, with ydir stepping down each tick by 8.5 plus a random
					// amount.
					px = (float)Math.sin(ydir*Math.PI/180f)*260f+360f;
					py = 247+ -(float)Math.cos(ydir*Math.PI/180f)*140f;
					ydir -=8.5f+MathUtil.randomInt(5);
					
					if (ydir>=360)ydir-=360;
				}
				else {
					px -= (float)Math.sin(ydir*Math.PI/180f)*6;
					py-=20;
					
					
				
				}
			}
				
				else{ 
				if (ldir2)
		            {
				    	py -= speed;
				    	
				          // The bob reverses at 290+frame*10 and 450+frame*10, so frame 1 moves
				          // between 300 and 460.
				          if(py <= 290+frame*10){
				          
				            ldir2 = false;
				          }
				    }
		            else	
		            {
		    	    	py += speed;
		    	    	
		              if(py>=450+frame*10){
		              ldir2 = true;
		              }
				}
				
				px -=(MathUtil.randomInt((int)(8+frame*2.5f)) +5+ frame*2);
				// Fails the round once the whole sprite is left of x=0 without a launch.
				if (px <= -sprites.frames[1].width&&!launched) {
					endRound();}
			}
			
			if(launched){
				// A launch sets mcnt to 120, so the round ends after 40 more ticks; unlaunched,
				// mcnt loops 0 to 117.
				if(mcnt<159) mcnt++;
				else endRound();
			}
			else 
				mcnt=(mcnt+1)%118;
		}
		
		
	}
	@Override
	public void endRound() {
		// update keeps calling endRound after the round ends, so this guard reports the result to
		// the manager only once.
		if (active){
		manager.finishRound(success);
		active = false;
		}
	}
	@Override
	public void onTouch(float x, float y) {
		if (active&&!launched&&ttc<=0){
			launched=true;
			ani1=px;
			ani2=py;
			mcnt=120;
			float dx = ani1 - sprites.frames[1].width/2,dy=ani2 - sprites.frames[1].height/2;
			// A hit needs the sprite's inner 10% to 90% box inside x 450 to 786 and y 177 to 594;
			// for a 100-pixel-wide sprite, the left edge dx must lie between 440 and 696.
			if(dx+0.1f*sprites.frames[1].width >=450f&&dx+0.9f*sprites.frames[1].width <=786f&& dy+0.1f*sprites.frames[1].height >=177f&&dy+0.9f*sprites.frames[1].height <=594f){
				success=true;
			}
			else
				success=false;
			
			Sound.PlayEffSnd(10);
	}
		

	}
}
