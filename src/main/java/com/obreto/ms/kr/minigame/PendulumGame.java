/*
 * Runs one round of a timing game in which a needle value ttm sweeps up and down, and one touch
 * must land while it is inside a target band whose height bscrv shrinks with frame. update moves
 * ttm while ftc is 0. A touch switches ftc to 1 or 2 and restarts frame2 at that state's
 * animation. update then plays that animation through and reports success or failure. startRound
 * has to reset ftc and tap, because reset leaves them as they are.
 */
package com.obreto.ms.kr.minigame;

import com.landetix.graphics.SpriteList;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.MathUtil;

public class PendulumGame extends MiniGame {
	float speed;
	float ttm;
	boolean tap;
	boolean success;
	int frame2;
	boolean ldir2;
	float bscrv;
	int ftc;
	
	public PendulumGame(MiniGameManager M){
		super(M);
		speed = 0;  //방향이 없는 예외적인 속도.
		ttm = 0;  //공의 위치
		tap = false;
		ldir2 = false; //위냐 아래냐?
		success = false; //성공했냐?
		frame2 = 0; //애니
	    bscrv = 0; //과녁 크기
	    ftc = 0; //0 : 진행중, 1 : 성공, 2: 실패
	    stageLevel=1;
	}
	
	@Override
	public void reset() {
		frame = 0;
		frame2 = 0;
		speed = 6.0f;
	}
	
	@Override
	public void loadResources() {
		sprites = new ImageSheet();
		ResourceLoader.load(sprites, "mini01.ida");
		effects = new SpriteList();
		ResourceLoader.load(effects, "mini01.fda");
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
		tap = false;
		active=true;
		success=false;
		ttm=MathUtil.randomInt(350)+12;
		frame2=0;
		ftc=0;
		// Band sizes: frame 0 gives 80 plus a random part, frame 2 gives 50, frame 3 gives 35;
		// frame 4 keeps about 35 but speeds up to 10.
		if (frame==4){
			bscrv=MathUtil.randomInt(5)+35;
			speed = 10;
		}
		else {
		bscrv=80-frame*15+MathUtil.randomInt(5);
		speed=frame+6;
		}
	}
	@Override
	public void draw() {
		graphics.drawImage(sprites, 0, (float) 0, (float) 0);
		// The band is centered at y 360, which is 170+190; 190 is also the hit center used in
		// onTouch.
		graphics.drawImageScaled(sprites, 1, (float) 162, (360-bscrv/2f), sprites.frames[1].width-1, bscrv);
		graphics.drawImage(sprites, 2, (float) 139, (170+ttm-9));
		
		graphics.drawAnimation(effects, (float) 0, (float) 0, frame2);
	
}
	@Override
	public void update() {
        if (active){
        	switch(ftc){
        	case 0:
		    if(ldir2)
            {
		    	ttm -= speed;//바늘의 이동.
		          if(ttm <= 10f){
		          // Bounces at the low end by reflecting past 10, e.g. ttm 7 becomes 13.
		          ttm = 10.0f - ttm + 10.0f;
		            ldir2 = false;
		          }
		          
            }
            else
            {
            	ttm += speed;//바늘의 이동.
              if(ttm>=350f){
              // At the top end ttm is clamped to exactly 350 rather than reflected.
              ttm =ttm - (ttm-350);
              ldir2 = true;
              }
              
            }
        
        frame2=(frame2+1)%48;
        break;
        case 1:
        	// Success runs frame2 from 50, with a sound at 58, and ends after 100 ticks.
        	if(frame2 ++>=149){
        	success=true;
			endRound();
        	}
        	else if(frame2 ==58) Sound.PlayEffSnd(9);
			break;
		case 2:
			// Failure runs frame2 from 151, with a sound at 158, and ends when it reaches 179.
			if(++frame2 >=179) {
			success=false;
			endRound();}
			else if(frame2 ==158) Sound.PlayEffSnd(7);
			break;
        	}
        }
		
	}
	@Override
	public void endRound() {
		manager.finishRound(success);
		active=false;
	}

		@Override
		public void onTouch(float x, float y) {
			
			if (active&&!tap){
				tap=true;
				// A hit needs ttm within bscrv/2 of 190; with bscrv 50, that is 165 to 215.
				if (ttm >=190-bscrv/2&& ttm <=bscrv/2+190){
					ftc=1;//성공.
					frame2=50;
					Sound.PlayEffSnd(15);
				}
				else{
					ftc=2;
					frame2=151;
					Sound.PlayEffSnd(16);
					}
	}
	}
}
