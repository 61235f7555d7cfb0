package com.obreto.ms.kr.ui;

import java.util.ArrayList;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;

/**
 * Quest board (menu scene 12): the running quest of each chapter. A node is 1 while the quest
 * runs and 2 once its goal is reached; tapping a node of state 2 (button 29000 + index) claims the
 * reward as the world map does.
 */
public class NodeScreen {
    public static class Node {
        public int state;
        public int chapter;
        public int quest;
        public int value;
        public int goal;
    }

    static final String[][] labels = {{"퀘스트", "챕터 ", " 퀘스트 ", "진행 중인 퀘스트가 없습니다.", "보상 받기"},
            {"Quests", "Chapter ", " Quest ", "No quest in progress.", "Claim"}};

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    public ArrayList<Node> nodes = new ArrayList<Node>();
    int pressTicks;

    public NodeScreen(MessageDialog game) {
        this.game = game;
        this.renderer = game.renderer;
        this.textRenderer = game.textRenderer;
    }

    /** Collects the running quest of every chapter that has quests. */
    public void openQuests() {
        nodes.clear();
        BattleSettings data = GameView.saveData;
        if (GameView.chapterQuests == null) {
            return;
        }
        for (int page = 0; page < GameView.chapterQuests.length && page < data.cellGrid[data.heroIndex].length; page++) {
            CellTriple cell = data.cellGrid[data.heroIndex][page];
            if (GameView.chapterQuests[page] == null || cell.column < 0 || cell.column >= GameView.chapterQuests[page].questCount) {
                continue;
            }
            Node node = new Node();
            node.chapter = page;
            node.quest = cell.column;
            node.value = cell.value;
            node.goal = GameView.chapterQuests[page].quests[cell.column].targetCount;
            node.state = (cell.row == 1 && cell.value >= node.goal) ? 2 : 1;
            nodes.add(node);
        }
    }

    public void close() {
    }

    public void setPressTicks(int ticks) {
        pressTicks = ticks;
    }

    public void update() {
    }

    public void draw() {
        String[] text = labels[GameView.language];
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.6F);
        renderer.fillRect(150, 90, 900, 480);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, 26, 255, 255, 255, 255);
        textRenderer.drawText(text[0], 600, 100, -1, 20);
        textRenderer.setFont(1, 20, 255, 255, 255, 255);
        if (nodes.isEmpty()) {
            textRenderer.drawText(text[3], 600, 300, -1, 20);
        }
        for (int i = 0; i < nodes.size() && i < 10; i++) {
            Node node = nodes.get(i);
            float y = 150 + i * 40;
            textRenderer.drawText(text[1] + (node.chapter + 1) + text[2] + (node.quest + 1), 200, y, -1, 0);
            textRenderer.drawText(node.value + "/" + node.goal, 700, y, -1, 0);
            if (node.state == 2) {
                textRenderer.drawText(text[4], 900, y, -1, 0);
            }
        }
    }

    public void onTouch(TouchEvent touch) {
        if (touch.state != 0) {
            return;
        }
        int row = (int) ((touch.posY - 150) / 40);
        if (touch.posY >= 150 && row < nodes.size() && row < 10 && touch.posX >= 150 && touch.posX < 1050) {
            game.buttons.selectButton(29000 + row);
        }
    }

    public void handleButton(int id) {
        if (MessageDialog.currentScene == 12 && id >= 29000 && id < 29000 + nodes.size()) {
            Node node = nodes.get(id - 29000);
            if (node.state == 2) {
                NetworkFacade.sendQuadruple(node.chapter, 2, 0, node.quest);
                MessageDialog.inputLocked = true;
            }
        }
    }
}
