/*
 * Shows a modal card for a story, NPC or event entry. show takes the entry's record from one of
 * three GameView tables and loads its thumbnail and title, and it sets the stage-ended and
 * unlock-popup flags. Each frame, render dims the screen and draws the card growing toward full
 * size, and once the card is full size it lets the buttons update. The card's one button carries
 * event id 291, which onEvent turns into advance. advance runs the entry's value4 action, then
 * shows the entry named by value3 in the same mode or closes the panel, while close shuts the
 * panel without running any action.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.StageScreen;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;

/**
 * Modal overlay panel for story scenes, NPC encounters, and events.
 * Can chain multiple consecutive story panels.
 */
public class StoryPanel {
  public static final int MODE_STORY = 0;
  public static final int MODE_NPC = 1;
  public static final int MODE_EVENT = 2;

  public boolean active = false;
  public int selectedIndex;
  public int phase;

  private float scale;
  private float targetScale;
  private ImageSheet thumbnail;
  private String title;
  private String entryName;
  private int mode;
  /**
   * The shown entry's record, read again by advance for its action (value4) and its next entry
   * (value3).
   */
  Record entry;

  GameView game;
  SpriteRenderer graphics;
  TextRenderer textRenderer;

  /**
   * The outer index is GameView.language and the inner one is the title index. The first array
   * holds 31 names and the second 22, so nameIn falls back to the first array for indexes 22 to
   * 30.
   */
  private String[][] characterNames = new String[][]{{"자취생", "조석", "애봉이", "외계인", "조석아빠", "조석엄마", "김경감", "최건들", "너무나무", "돌틈에 낀 조준", "본가나이트", "에그봇", "문어버스", "슈퍼그라데이션", "거대석상", "아이스건", "싸가이언죠", "왕주먹", "외계인노동자", "무대포", "사가이오닉", "대두마린", "코뿔리언", "아이구", "사가이언장군", "아이스봇", "충격머신", "돌팔매봇", "우버문어버스", "꿀밤머신", "캔해머"}, {"Student", "Choseok", "Aebong", "Alien", "Dad", "Mom", "Inspector", "Gaunch", "Tipsy Tree", "Stuck in between rocky stones", "Bonga Knight", "Eggbot", "Octopus Bus", "Super Gradation", "Giant Stone Statue", "Ice Gun", "Sagaiyan Joe", "King Fist", "Alien Worker", "Napoleon", "Sagaigonic", "Big Head Marine"}};
  /**
   * Uses the same layout, but the NPC entry's value2 indexes it directly. There are 22 names
   * against 13, so indexes 13 to 21 fall back to the first array.
   */
  private String[][] npcNames = new String[][]{{"오군", "고시원", "택배아저씨", "의경", "까칠한아이", "한유리", "학교가는 철수", "토끼옷 소녀", "예비군 1년차", "젊은 사업가", "개발자", "연예인", "관광객", "불량학생", "박민호팀장", "취객", "산악인", "N중 교장", "과학수사대", "산책하는노인", "진안 클럽녀", "학원가는 영희"}, {"Little Oh", "Dorm", "Delivery Man", "Policeman", "Grumpy Kid", "Yuri Han", "Cheolsu the Student", "Bunny Costume Girl", "First-Year Reserve Troop", "Young Businessman", "Developer", "Celebrity", "Tourist"}};

  public StoryPanel(GameView gameState) {
    game = gameState;
    graphics = GameView.renderer;
    textRenderer = gameState.sceneDrawer;
    // -1 means no entry is shown, and advance and close restore it.
    selectedIndex = -1;
  }

  public void show(int entryId, int panelMode) {
    // A negative id shows nothing and leaves all state as it was.
    if (entryId < 0) return;

    mode = panelMode;
    // The mode is stored first because loadThumbnail and a chained show from advance both read it.
    // Only an event entry plays sound effect 40.
    switch (panelMode) {
      case MODE_STORY -> entry = GameView.storyEntries[entryId];
      case MODE_NPC -> entry = GameView.npcEntries[entryId];
      case MODE_EVENT -> {
        entry = GameView.eventEntries[entryId];
        Sound.PlayEffSnd(40);
      }
    }

    entryName = entry.name;
    active = true;
    WorldMapScreen.unlockPopupShown = true;

    // An entry with an empty name gets no card: advance runs its action at once and then moves to
    // the next entry or closes.
    if (entry.name.length() > 0) {
      selectedIndex = entryId;
      StageScreen.stageEnded = true;

      // A value2 of 1000 or more picks a thumbnail per character. The hero index is added, except
      // entry 18, which adds the opposite parity: index 0 adds 1, index 1 adds 0. The sum is kept
      // apart from the shared entry record, so every show of the same entry loads the same one.
      int thumbnailId = entry.value2;
      if (thumbnailId >= 1000) {
        if (entryId == 18) {
          thumbnailId += (GameView.saveData.heroIndex + 1) % 2;
        } else {
          thumbnailId += GameView.saveData.heroIndex;
        }
      }
      loadThumbnail(thumbnailId);
    } else {
      advance();
    }

    // These reset the grow animation, so a new card starts at 0.2 of full size.
    phase = 0;
    scale = 0.2f;
    targetScale = 1.0f;
    game.battleScene.hud.touchIndex = -1;
  }

  // Maps a story thumbnail id to its row in characterNames.
  private int getThumbnailIndex(int value2) {
    return switch (value2) {
      case 0, 3, 4 -> 0;
      case 13 -> 4;
      case 14 -> 5;
      case 17 -> 6;
      case 18 -> 7;
      case 19 -> 8;
      case 25 -> 3;
      default -> {
        // Above 1000 the parity picks the row, so 1001 gives row 1 and 1002 gives row 2.
        if (value2 > 1000) yield value2 % 2 == 0 ? 2 : 1;
        if (value2 >= 20 && value2 <= 24) yield 9;
        // The range 26..46, the thumbnails of chapters 1 to 21, maps linearly onto the later rows,
        // e.g. 26 gives 10 and 46 gives 30, the last row.
        if (value2 >= 26 && value2 <= 46) yield value2 - 16;
        yield 0;
      }
    };
  }

  private void loadThumbnail(int value2) {
    thumbnail = new ImageSheet();
    switch (mode) {
      case MODE_STORY -> {
        thumbnail = new ImageSheet();
        // Ids above 1000 drop the thousands for the file name, so 1001 loads
        // story_thumbnail001.ida while the title index still comes from 1001.
        int key = value2 > 1000 ? value2 % 1000 : value2;
        ResourceLoader.load(thumbnail, String.format("story_thumbnail%03d.ida", key));
        int idx = getThumbnailIndex(value2);
        title = nameIn(characterNames, idx);
      }
      case MODE_NPC -> {
        thumbnail = new ImageSheet();
        ResourceLoader.load(thumbnail, String.format("npc_thumbnail%03d.ida", value2));
        // NPC titles index npcNames by value2 directly, without going through getThumbnailIndex.
        title = nameIn(npcNames, value2);
      }
      case MODE_EVENT -> {
        ResourceLoader.load(thumbnail, String.format("story_thumbnail%03d.ida", value2));
        int idx = getThumbnailIndex(value2);
        title = nameIn(characterNames, idx);
      }
    }
  }

  // The English rows are shorter; a row past their end takes the Korean name.
  private static String nameIn(String[][] names, int row) {
    return row < names[GameView.language].length ? names[GameView.language][row] : names[0][row];
  }

  public void advance() {
    ResourceLoader.release(thumbnail);
    thumbnail = null;

    // Action codes 1200 and 1300 start the tutorial guide chain at step 1 or step 3, which
    // TutorialController.shouldBlockInput then follows. Any other positive code goes to the bottom
    // bar.
    if (entry.value4 > 0) {
      switch (entry.value4) {
        case 1200:
          GameView.saveData.guideStep = 1;
          break;
        case 1300:
          GameView.saveData.guideStep = 3;
          break;
        default:
          game.bottomBar.handleAction(entry.value4);
          break;
      }
    }

    if (entry.value3 > 0) {
      // The next entry opens in the same mode. Setting scale after show returns overrides show's
      // 0.2, so a chained card grows only from 0.9.
      show(entry.value3, mode);
      scale = 0.9f;
    } else {
      StageScreen.stageEnded = false;
      selectedIndex = -1;
      active = false;
      // The unlock-popup flag stays set when the entry ran an action, and is cleared only when it
      // had none.
      if (entry.value4 <= 0) {
        WorldMapScreen.unlockPopupShown = false;
      }
    }
    phase = 0;
  }

  public void close() {
    ResourceLoader.release(thumbnail);
    thumbnail = null;
    StageScreen.stageEnded = false;
    selectedIndex = -1;
    active = false;
    phase = 0;
  }

  public void render() {
    drawPanel();
    slideIn();
  }

  private void drawPanel() {
    // s is the card's scale relative to full size. With targetScale at 1 it equals scale, and
    // every offset inside the card shrinks with it.
    float s = scale / targetScale;
    graphics.setColor(0.0f, 0.0f, 0.0f, 0.7f);
    graphics.fillRect(0.0f, 0.0f, 1200.0f, 720.0f);

    // The shake flips direction each frame, e.g. shakeTimer 8 gives offset -8, then 6 gives +6, 4
    // gives -4, 2 gives +2, and 0 stops.
    if (GameView.shakeTimer > 0) {
      if (GameView.shakeTimer / 2 % 2 == 0) {
        graphics.setOffset(-GameView.shakeTimer, -GameView.shakeTimer);
      } else {
        graphics.setOffset(GameView.shakeTimer, GameView.shakeTimer);
      }
    }

    // Centres the card horizontally on the 1200-wide screen and vertically on y 338, scaled about
    // its middle.
    float panelX = (1200.0f - GameView.commonImage.frames[32].width * scale) / 2.0f;
    float panelY = 338.0f - (GameView.commonImage.frames[32].height / 2) * scale;
    graphics.drawScaled(GameView.commonImage, 32, panelX, panelY, scale);
    graphics.drawScaled(thumbnail, 0, panelX + 43.0f * s, panelY + 14.0f * s, s);
    textRenderer.setFont(1, 27, 0, 0, 0, 255);
    textRenderer.drawText(title, panelX + 304.0f * s, panelY + 63.0f * s, 0, -2, s, s);
    textRenderer.setFont(1, 20, 0, 0, 0, 255);
    textRenderer.drawText(entryName, panelX + 305.0f * s, panelY + 102.0f * s, 0, -2, s, s);
    GameView.uiManager.buttons.drawButton(GameView.commonImage, 33, panelX + 578.0f * s, panelY + 217.0f * s, 291, 0, s);

    if (GameView.shakeTimer > 0) {
      graphics.setOffset(0.0f, 0.0f);
      // The timer counts down by 2 per drawn frame, and resetting the offset keeps the shake off
      // whatever is drawn next.
      GameView.shakeTimer -= 2;
    }
  }

  private void slideIn() {
    if (phase == 0) {
      // Each frame closes a fifth of the gap, so 0.2 becomes 0.36, then 0.488, and so on until
      // scale is within 0.001 of full size.
      scale += (targetScale - scale) / 5.0f;
      if (scale >= targetScale - 0.001f) {
        scale = targetScale;
        phase = 1;
      }
    } else {
      // Buttons are updated only once the card has reached full size.
      GameView.uiManager.buttons.update();
    }
  }

  public void onEvent(int eventId) {
    switch (eventId) {
      // 291 is the id that the card's button is drawn and touched with.
      case 291:
        advance();
        break;
    }
  }

  public void onTouch(TouchEvent event) {
    if (event.state == 0) {
      float s = scale / targetScale;
      // Uses the same geometry as drawPanel, so the touch area matches the drawn button at the
      // current scale.
      float panelX = (1200.0f - GameView.commonImage.frames[32].width * scale) / 2.0f;
      float panelY = 338.0f - (GameView.commonImage.frames[32].height / 2) * scale;
      GameView.uiManager.buttons.touchButton(GameView.commonImage, 33, panelX + 578.0f * s, panelY + 217.0f * s, 291, event, s);
    }
  }
}
