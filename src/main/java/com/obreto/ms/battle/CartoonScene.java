/*
 * Plays a chapter's cartoon as a horizontal run of pages with back and forward buttons, wrapped in
 * a black fade. setChapter arms a fade-in whose midpoint loads the images, while startReplay loads
 * them at once for a replay. draw and onInput then share pageIndex and pageCount to show a page
 * and to decide when the cartoon ends. Pages index the frames of introPart0 first, then
 * introPart1, and chapters above 0 add one more page: a banner with the enemy sprite and the
 * chapter name. Ending a first viewing sets phase 2, whose fade-out releases the images and moves
 * the world map on.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;

public class CartoonScene {

	ImageSheet introPart0, introPart1;
	SpriteList enemySprite;
	ImageSheet toonBg;
	boolean replay;
	
	/**
	 * Current page, from 0 up to pageCount-1 for chapter 0 and up to pageCount, the banner page,
	 * for later chapters.
	 */
	private int pageIndex;
	private int chapter;
	/**
	 * 0 is idle, 1 fades in and loads, 2 fades out and releases; updateFade does nothing while it
	 * is 0.
	 */
	private int phase;
	private int pageCount;
	private int animFrame, animStart, animEnd;

	GameView game;
	SpriteRenderer renderer;
	TextRenderer tRender;
	
	/**
	 * Counts the frames of a fade from 0 to 19; -1 means no fade is armed, and no overlay is drawn
	 * at 0 or -1.
	 */
	private int fadeTimer;
	
	public CartoonScene(GameView game_) {
		game = game_;
		renderer = GameView.renderer;
		tRender = game.sceneDrawer;
		fadeTimer = -1;
	}
	
	public void setChapter(int chapter_) {
		chapter = chapter_;
		pageIndex = 0;
		fadeTimer = 0;
		phase = 1;					// 바로 로딩
		replay = false;
		if (chapter>0) {
			// units is indexed from 0, so chapter 1 reads units[0]; for chapter 0 the animation
			// range keeps its earlier values.
			StageRecord ud = GameView.units[chapter-1];
			animFrame = animStart = ud.animationStart;
			animEnd = ud.animationEnd;
		}
	}
	
	public void startReplay(int chapter_) {
		chapter = chapter_;
		loadChapterResources();
		pageIndex = 0;
		replay = true;
		GameView.inGameFlag = true;
	}

	public void loadChapterResources() {
		if (chapter>0) {
			introPart0 = new ImageSheet();
			// Chapter 3 loads webtoon2_0.ida, webtoon2_1.ida and enemy_s02.fda; only these
			// chapters load an enemy sprite.
			ResourceLoader.loadImage(introPart0, String.format("webtoon%01d_%01d.ida", chapter-1, 0));
			introPart1 = new ImageSheet();
			ResourceLoader.loadImage(introPart1, String.format("webtoon%01d_%01d.ida", chapter-1, 1));
			enemySprite = new SpriteList();
			ResourceLoader.loadSprite(enemySprite, String.format("enemy_s%02d.fda", chapter-1));
		}
		else {
			// Chapter 0 shows the intro; resource set 2 reads raw resources, and any other set
			// reads .ida files.
			switch (GameView.resourceSet) {
			case 2:
				introPart0 = new ImageSheet();
				ResourceLoader.loadImageRaw(introPart0, R.raw.intro0_part00);
				introPart1 = new ImageSheet();
				ResourceLoader.loadImageRaw(introPart1, R.raw.intro1_part00);
				break;
			default:
				introPart0 = new ImageSheet();
				ResourceLoader.loadImage(introPart0, "intro0_part00.ida");
				introPart1 = new ImageSheet();
				ResourceLoader.loadImage(introPart1, "intro1_part00.ida");
				break;
			}
		}
		switch (GameView.resourceSet) {
		case 2:
			toonBg = new ImageSheet();
			ResourceLoader.loadImageRaw(toonBg, R.raw.toon_bg);
			break;
		default:
			toonBg = new ImageSheet();
			ResourceLoader.loadImage(toonBg, "toon_bg.ida");
			break;
		}
		// Needs both sheets loaded first; with 3 and 2 frames, pageCount is 5.
		pageCount = introPart0.frameCount + introPart1.frameCount;
	}
	
	public void releaseResources() {
		ResourceLoader.releaseImage(introPart0);
		introPart0 = null;
		ResourceLoader.releaseImage(introPart1);
		introPart1 = null;
		ResourceLoader.releaseImage(toonBg);
		toonBg = null;
		// Only chapters above 0 load the sprite, so it can be null here.
		if (enemySprite!=null) {
			ResourceLoader.releaseSprite(enemySprite);
			enemySprite = null;
		}

	}
	
	// 가로 슬라이드
	public void draw() {
		
		renderer.drawFrame(toonBg, 0, 0.0f, 0.0f);
		renderer.drawFrameRotated(toonBg, 1, toonBg.frames[0].width-1, toonBg.frames[0].height, 0, 0, 270.0f);
		
		int si;
		// With 3 frames in introPart0, pageIndex 4 maps to frame 1 of introPart1.
		if (pageIndex<introPart0.frameCount) {
			si = pageIndex;
		} else {
			si = pageIndex - introPart0.frameCount;
		}
		ImageSheet page;
		if (pageIndex<introPart0.frameCount) {
			page = introPart0;
		} else {
			page = introPart1;
		}
		// && binds before ||, so chapter 0 always draws a page, while later chapters draw the
		// banner once pageIndex reaches pageCount.
		if (chapter>0 && pageIndex<pageCount || chapter==0) {
			renderer.setColor(0, 0, 0, 1.0f);
			renderer.fillRect(2*65, 97, 940, 525);
			renderer.drawFrame(page, si, (1200-page.frames[si].width)/2, (720-page.frames[si].height)/2);
		} else {
			renderer.drawSprite(enemySprite, 600, 379+107, 0);
			tRender.setFont(1, 34, 0x2c, 0x2c, 0x9f, 0xff);
			tRender.drawString("Chapter "+(chapter+1), 598, 534, 0, 20);
			tRender.setFont(1, 36, 0, 0, 0, 0xff);
			// Falls back to row 0 when the language's list is shorter: language 1 has 12 names, so
			// chapter 13 shows the row-0 name at index 12.
			tRender.drawString( chapter-1<chapterNames[GameView.language].length ? chapterNames[GameView.language][chapter-1] : chapterNames[0][chapter-1], 598, 581, 0, 20);
			tRender.setFont(1, 18, 0x99, 0x99, 0x99, 0xff);
					switch(GameView.language) {
					case 0:
						tRender.drawString("* 만화는 설정창에서 다시볼 수 있습니다.", 598, 686, 0, 20);
						break;
					case 1:
						tRender.drawString("*You can replay the cartoon in the set-up menu.", 598, 686, 0, 20);
						break;
					}
			
		}
		
		// Ids 301 and 302 are the ones turnPage handles; onInput checks the same rectangles under
		// the same conditions, so drawn and tappable buttons match.
		if (pageIndex!=0) {
			GameView.uiManager.buttons.drawButton(toonBg, 2, 17-4, 335-4, 301, 0);
		}
		if (chapter==0 && pageIndex<pageCount-1) {
			GameView.uiManager.buttons.drawButton(toonBg, 3, 1083-4, 328-4, 302, 0);
		} else if (chapter>0 && pageIndex<pageCount) {
			GameView.uiManager.buttons.drawButton(toonBg, 3, 1083-4, 328-4, 302, 0);
		}
		
		// Cycles from animStart to animEnd-1: with 4 and 7 it runs 4, 5, 6, 4.
		if (animFrame++>=animEnd-1) {
			animFrame = animStart;
		}
		
		GameView.uiManager.buttons.flush();
	}

	public void updateFade() {
		if (phase==0) return;
		float fade;
		
		// The overlay rises by 0.1 per frame to opaque at 10, then falls back to 0.1 at 19.
		if (fadeTimer>0) {
			if (fadeTimer>10) {
				fade = 0.1f*(20-fadeTimer);
			} else {
				fade = 1 - 0.1f*(10-fadeTimer);
			}
			
			renderer.setColor(0, 0, 0, fade);				// fade overlay
			renderer.fillRect(0-10, 0-10, (1200+20), (720+20));
		}
		
		// The swap happens while the screen is fully black, so the loading or releasing is hidden.
		if (fadeTimer==10) {
			GameView.inGameFlag = !GameView.inGameFlag;
			if (phase==1) {
				loadChapterResources();
			} else {
				releaseResources();
			}
		}
		
		fadeTimer++;
		if (fadeTimer==20) {
			fadeTimer = 0;
			// A chapter's cartoon (show), faded out, returns to the world map's next chapter.
			if (phase==2) { GameView.uiManager.worldMap.advanceChapter(); game.showScreen(100); }
			// After this, updateFade stays idle until setChapter or onInput sets a phase again.
			phase = 0;
		}
	}
	
	public void turnPage(int button) {
		switch(button) {
		case 301:
			pageIndex--;
			break;
		case 302:
			pageIndex++;
			break;
		}
	}
	
	public void onInput(TouchEvent pad) {
		if (pad.state==0) {
			
			if (pageIndex!=0) {
				GameView.uiManager.buttons.checkButton(toonBg, 2, 17-4, 335-4, 301, pad);
			}
			if (chapter==0 && pageIndex<pageCount-1) {
				GameView.uiManager.buttons.checkButton(toonBg, 3, 1083-4, 328-4, 302, pad);
			} else if (chapter>0 && pageIndex<pageCount) {
				GameView.uiManager.buttons.checkButton(toonBg, 3, 1083-4, 328-4, 302, pad);
			}
			
			int idx = GameView.uiManager.buttons.selectedId;
			// A tap that selected a button never ends the cartoon; only a tap elsewhere on the
			// last page does, which is frame pageCount-1 for chapter 0 and the banner at pageCount
			// for later chapters.
			if (idx!=-1) return;
			if (chapter==0) {
				if (pageIndex==pageCount-1) {
					if (replay==false) {
						// Phase 2 starts the fade-out in updateFade.
						phase = 2;
					} else {
						GameView.uiManager.settings.closeCartoon();
					}
				}
			} else {
				if (pageIndex==pageCount) {
					if (replay==false) {
						phase = 2;
					} else {
						GameView.uiManager.settings.closeCartoon();
					}
				}
			}
		}
	}
	
	static public String[][] chapterNames= {
			{ "본가나이트", "에그봇", "문어버스", "슈퍼그라데이션", "거대석상", "아이스건", "싸가이언죠", "왕주먹", "외계인노동자",
			"무대포", "사가이오닉", "대두마린",
			"코뿔리언", "아이구", "사가이언장군", "아이스봇", "충격머신", "돌팔매봇", "우버문어버스", "꿀밤머신", "캔해머", },
			{"Bonga Knight", "Eggbot", "Octopus Bus", "Super Gradation", "Giant Stone Statue", "Ice Gun", "Sagaiyan Joe", "King Fist",
			"Alien Worker", "Napoleon", "Sagaigonic", "Big Head Marine", }
			};
	

	// The chapter banner of the world map and the chapter icons of the popup reach the cartoon by
	// these names: a cleared chapter plays its cartoon, an icon replays one.
	public void show(int chapter_) {
		game.enterBattle(120, chapter_);
	}

	/**
	 * Sets gameState 120 directly and loads at once, without the fade that setChapter uses.
	 */
	public void playChapter(int chapter_) {
		game.createBattleScenes();
		GameView.gameState = 120;
		startReplay(chapter_);
	}

	/** No cartoon is fading in (as after construction). */
	public void reset() {
		fadeTimer = -1;
	}
}
