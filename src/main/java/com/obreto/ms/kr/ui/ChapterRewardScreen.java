package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;

/**
 * Chapter rewards (menu scene 20): the stars of each chapter in both star ranges. A chapter whose
 * two ranges hold 30 stars each and that is not yet claimed can be claimed (button 301000 +
 * chapter), which sends the claim the world map sends.
 */
public class ChapterRewardScreen {
    static final int NEEDED = 30;
    static final String[][] labels = {{"챕터 보상", "챕터 ", "보상 받기", "받음"}, {"Chapter Rewards", "Chapter ", "Claim", "Claimed"}};

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    int pressTicks;

    public ChapterRewardScreen(MessageDialog game) {
        this.game = game;
        this.renderer = game.renderer;
        this.textRenderer = game.textRenderer;
    }

    public void load() {
    }

    public void open() {
    }

    public void close() {
    }

    public void setPressTicks(int ticks) {
        pressTicks = ticks;
    }

    public void update() {
    }

    /** True when both star ranges of the chapter hold NEEDED stars and it is not claimed yet. */
    public boolean isClaimable(int chapter) {
        return !GameView.chapters[chapter].cleared
                && QuestUtil.sumStarsInRange(game.playerData, chapter * 10, 0) >= NEEDED
                && QuestUtil.sumStarsInRange(game.playerData, chapter * 10, 1) >= NEEDED;
    }

    public void draw() {
        String[] text = labels[GameView.language];
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.6F);
        renderer.fillRect(150, 90, 900, 480);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, 26, 255, 255, 255, 255);
        textRenderer.drawText(text[0], 600, 100, -1, 20);
        textRenderer.setFont(1, 18, 255, 255, 255, 255);
        textRenderer.drawText(QuestUtil.messages[GameView.language], 600, 520, -1, 20);
        textRenderer.setFont(1, 20, 255, 255, 255, 255);
        for (int i = 0; i < EpisodeSelectScreen.storyCount && i < 8; i++) {
            float y = 150 + i * 42;
            int stars = QuestUtil.sumStarsInRange(game.playerData, i * 10, 0) + QuestUtil.sumStarsInRange(game.playerData, i * 10, 1);
            textRenderer.drawText(text[1] + (i + 1), 200, y, -1, 0);
            textRenderer.drawText(stars + "/" + (NEEDED * 2), 450, y, -1, 0);
            if (GameView.chapters[i].cleared) {
                textRenderer.drawText(text[3], 850, y, -1, 0);
            } else if (isClaimable(i)) {
                textRenderer.drawText(text[2], 850, y, -1, 0);
            }
        }
    }

    public void onTouch(TouchEvent touch) {
        if (touch.state != 0) {
            return;
        }
        int row = (int) ((touch.posY - 150) / 42);
        if (touch.posY >= 150 && row < EpisodeSelectScreen.storyCount && row < 8 && touch.posX >= 800 && touch.posX < 1050) {
            game.buttons.selectButton(301000 + row);
        }
    }

    public void handleButton(int id) {
        if (id >= 301000 && id < 301000 + EpisodeSelectScreen.storyCount && isClaimable(id - 301000)) {
            NetworkFacade.sendCount(id - 301000);
        }
    }
}
