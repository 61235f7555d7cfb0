package com.obreto.ms.kr.ui;

import android.opengl.GLES11;
import com.landetix.graphics.DrawContext;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;

public class HeroScreen {
    int attackPower;
    float attackSpeed;
    int bonusBase;
    float skillCooldown;
    int bonusLevel;
    String heroName;

    public int currentStep;
    public int attackBonus;
    public int offsetY;
    public int cooldownBonus;
    public int animPhase;
    public int gold;
    public int requiredLevel;
    public int frameIndex;
    public int cardWidth;
    public int selectedIndex;

    float fadeAlpha2;
    float glowAlpha;

    // 배경 텍스처
    SpriteList background;
    SpriteList borderSprites;
    SpriteList backgroundSprite;
    SpriteList generalImage2;
    SpriteList cursorSprite; // 포커스 텍스쳐
    ImageSheet bonusIcons;
    SpriteList[] sprites;

    int heroId;
    int column;
    int skillIconIndex;
    int heroLevel;
    int attackPower2;
    int defenseValue;
    int cardHeight;

    ImageSheet atlas = null;
    private int[] buffer = new int[30];
    boolean autoInsert = false;

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    public RosterSorter[] slots;

    public float[] yOffsets;       // Y offset for animation

    public void drawHeroPreview(int slotIndex) {
        final UnitSlot slot=this.game.player.units.get(slotIndex);
        // unitType packs two table indices: the remainder by 1000 picks the first and the quotient
        // the second, so 2015 reads unitTable[15][2].
        final UnitData heroData=GameView.unitTable[slot.unitType % 1000][slot.unitType / 1000];

        // 1. Draw background
        this.renderer.drawImage(this.atlas, 48, 37.0f, 85.0f);
        this.renderer.drawSprite(this.background, 0.0f, 0.0f, this.frameIndex);

        // 2. Tint with the fade alpha
        float alpha = this.fadeAlpha2;
        // The tint is set only while fading. It must stay paired with the reset below, or every
        // later draw this frame inherits the fade.
        if (alpha < 1.0f) {
            SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
        }

        // 3. Set texture
        DrawContext.texture = heroData.texture;

        // 4. Draw card background
        if ((GameConfig2.ENHANCE_RANGES[2][1] <= this.frameIndex && this.column == 2) || this.column == 3) {
            this.renderer.drawSpriteWithAlpha(this.generalImage2, 258.0f, 388.0f - this.yOffsets[0], this.cardWidth, this.glowAlpha);}
        else{
            this.renderer.drawSpriteWithAlpha(this.backgroundSprite, 258.0f, 388.0f - this.yOffsets[0], this.cardWidth, this.glowAlpha);}

        // 5. Reset tint
        if (alpha < 1.0f) {
            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // 6. Draw card border
        this.renderer.drawSprite(this.borderSprites, 0.0f, 0.0f, this.frameIndex);

        // 7. Draw line
        this.renderer.drawImage(this.atlas, 49, 444.0f, 230.0f);

        // Draw second card
        if (this.selectedIndex >= 0) {
            this.drawCard(this.game.player.units.get(this.selectedIndex), 463.0f, 252.0f, 0.82f, -100, false, -1);
            this.game.renderer.drawButton(MainScreen.menuTexture, 45, 459.0f, 251.0f, 120, 0);
        }
        this.renderer.drawImageSized(atlas, 39, 107.0f, 406.0f,this.atlas.frames[39].width* 0.61f,this.atlas.frames[39].height* 1.2f);

        // 10. Draw hero name
        this.renderer.drawImage(GameView.commonImage, this.bonusBase + 4, 126.0f, 418.0f);
        // The name starts after frame 5's width plus a 2 px gap, whichever bonusBase icon was
        // drawn.
        final float nameX = (float)(GameView.commonImage.frames[5].width + 126 + 2);
        final String nameText = String.valueOf(this.heroName) + " $11Lv." + this.heroLevel;
        this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
        this.textRenderer.drawText(nameText, nameX, 423.0f, -2, 0);
        if (this.selectedIndex >= 0) {
            // Each comparison element is placed after the measured width of the one before it plus
            // a small gap, so longer names push the arrow and the "Lv.1" right.
            float x = TextRenderer.getWidth(nameText, -2.0f) + 5.0f + nameX;
            this.renderer.drawImage(MainScreen.menuTexture, 34, x, 428.0f);
            x += MainScreen.menuTexture.frames[34].width + 3;
            this.renderer.drawImage(GameView.commonImage, this.bonusBase + 5, x, 418.0f);
            x += GameView.commonImage.frames[5].width + 2;
            this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
            this.textRenderer.drawText("Lv.1", x, 423.0f, -2, 0);
        }

        // 11. Draw power
        this.textRenderer.setFont(1, 17, 31, 58, 121, 255);
        final String powerText = String.valueOf(GameConfig2.ATTACK_NAMES[GameView.languageIndex]) + ": " + this.attackPower2;
        this.textRenderer.drawText(powerText, 128.0f, 456.0f, -1, 0);
        if (this.selectedIndex >= 0) {
            float powerX = 128.0f + TextRenderer.getWidth(powerText, -1.0f) + 8.0f;
            this.renderer.drawImage(MainScreen.menuTexture, 34, powerX, 458.0f);
            powerX += MainScreen.menuTexture.frames[34].width + 2;
            this.textRenderer.setFont(1, 17, 207, 0, 0, 255);
            this.textRenderer.drawText(new StringBuilder().append(this.attackBonus).toString(), powerX, 456.0f, -1, 0);
        }

        // 12. Draw defense
        this.textRenderer.setFont(1, 17, 31, 58, 121, 255);
        final String defenseText = String.valueOf(GameConfig2.DEFENSE_NAMES[GameView.languageIndex]) + ": " + this.defenseValue;
        this.textRenderer.drawText(defenseText, 128.0f, 478.0f, -1, 0);
        if (this.selectedIndex >= 0) {
            float defenseX = 128.0f + TextRenderer.getWidth(defenseText, -1.0f) + 8.0f;
            this.renderer.drawImage(MainScreen.menuTexture, 34, defenseX, 480.0f);
            defenseX += MainScreen.menuTexture.frames[34].width + 2;
            this.textRenderer.setFont(1, 17, 207, 0, 0, 255);
            this.textRenderer.drawText(new StringBuilder().append(this.offsetY).toString(), defenseX, 478.0f, -1, 0);
        }

        // 13. Draw skill level
        this.renderer.drawIcon(GameView.buffIconImage, this.skillIconIndex, 135.0f, 497.0f, 0.57f);
        // The icon is drawn at 0.57 scale, so its width is scaled the same way before the 2 px
        // gap.
        float levelX = 135.0f + GameView.buffIconImage.frames[this.skillIconIndex].width * 0.57f + 2.0f;
        final String levelText = "Lv." + this.attackPower;
        this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
        this.textRenderer.drawText(levelText, levelX, 522.0f, -1, 0);
        if (this.selectedIndex >= 0) {
            final float arrowX = TextRenderer.getWidth(levelText, -1.0f) + 5.0f + levelX;
            this.renderer.drawImage(MainScreen.menuTexture, 34, arrowX, 525.0f);
            levelX = arrowX + (MainScreen.menuTexture.frames[34].width + 3);
            this.renderer.drawIcon(GameView.buffIconImage, this.skillIconIndex, levelX, 497.0f, 0.57f);
            final float nextLevelX = levelX + (GameView.buffIconImage.frames[this.skillIconIndex].width * 0.57f + 2.0f);
            // The next skill level shown is always the current one plus one.
            final String nextLevelText = "Lv." + (this.attackPower + 1);
            this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
            this.textRenderer.drawText(nextLevelText, nextLevelX, 522.0f, -1, 0);
        }

        // 돌파 말풍선
        if(animPhase<0){
            this.renderer.drawImage(MainScreen.menuTexture,47,300.0f,117.0f);

            // Only language indices 0 and 1 have bubble text; any other index shows the empty
            // bubble.
            switch (GameView.languageIndex){
                case 0: {
                    this.textRenderer.setFont(1, 19, 0, 0, 0, 255);
                    this.textRenderer.drawText("나에게는 아직 $14" + (3 - column) + "번$00의", 398, 150, 0, 20);
                    this.textRenderer.drawText("변신이 남아있다!", 398, 173, 0, 20);
                    break;
                }
                case 1: {
                    this.textRenderer.setFont(1, 16, 0, 0, 0, 255);
                    this.textRenderer.drawText("I still have $14 "+(3-column)+"time of  $00", 398, 150, 0, 20);
                    this.textRenderer.drawText("transformation left! ", 398, 173, 0, 20);
                    break;
                }
            }
        }

        // 14. Draw upgrade button
        if (this.selectedIndex < 0) {
            // With no selection the button is dimmed to 0.3 and drawScale is forced to 1. The tint
            // is kept until after the price is drawn, so the price is dimmed too.
            SpriteRenderer.setColor(0.3f, 0.3f, 0.3f, 0.3f);
            this.renderer.drawImage(MainScreen.menuTexture, 30, 443.0f, 409.0f);
            MainScreen.drawScale = 1.0f;
        }
        else {
            this.game.renderer.drawButton(MainScreen.menuTexture, 30, 443.0f, 409.0f, 121, 0);
        }

        // 17 .Draw buy button
        this.textRenderer.setFont(1, 20, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        String priceText = MathUtil.formatNumber(this.gold);
        // Half the outlined price width plus 4 px is where the coin icon starts left of center. A
        // 60 px price puts the icon 34 px left of the button center.
        float priceOffset = TextRenderer.getOutlinedWidth(priceText, -1.0f) / 2.0f + 4.0f;
        // Frame sizes are halved with integer division before the button origin is added.
        final float buttonCenterX = (float)(MainScreen.menuTexture.frames[30].width / 2 + 443);
        final float buttonCenterY = (float)(MainScreen.menuTexture.frames[30].height / 2 + 409);
        if (this.selectedIndex >= 0) {
            // GL_ONE, GL_ONE blending draws the glow additively. The next call restores GL_ONE,
            // GL_ONE_MINUS_SRC_ALPHA for everything after it.
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageScaled(this.atlas, 41, buttonCenterX - 1.0f,buttonCenterY - 1.0f, 1.42f * MainScreen.drawScale);
            GLES11.glBlendFunc(1, 771);
        }
        this.renderer.drawImageScaled(GameView.commonImage, 14, buttonCenterX - priceOffset * MainScreen.drawScale, buttonCenterY - 3.0f, 0.4f * MainScreen.drawScale);
        // Pulling the offset back by half the scaled icon width plus 2 px makes the text begin
        // just right of the icon. A 40 px icon at 0.4 moves 34 to 24.
        priceOffset -= GameView.commonImage.frames[14].width * 0.4f / 2.0f + 2.0f;
        this.textRenderer.drawTextScaled(priceText, buttonCenterX - priceOffset, buttonCenterY - 11.0f, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
        if (this.selectedIndex < 0) {
            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        // 렙제 표시
        switch (GameView.languageIndex){
            case 0: {
                this.textRenderer.setFont(1, 17, 255, 204, 0, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                // Without a string on the left, maxLevel + 1 is added as numbers first, so a
                // maxLevel of 4 reads "5성". The English line needs parentheses because a string
                // comes first.
                String spr = heroData.maxLevel + 1 + "성 최대 레벨 $01히어로를";
                this.textRenderer.drawText(spr, 446, 477, -1, 0);
                this.textRenderer.setFont(1, 17, 255, 255, 255, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                // priceText is reused here to hold the second line of the notice.
                priceText = "재료로 사용합니다.";
                break;
            }
            case 1: {
                this.textRenderer.setFont(1, 16, 255, 204, 0, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                String spr = "Maximum "+(heroData.maxLevel + 1) + "★ level grade";
                this.textRenderer.drawText(spr, 446, 477, -1, 0);
                this.textRenderer.setFont(1, 16, 255, 255, 255, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                priceText = "hero will be used as material";
                break;
            }
        }
        this.textRenderer.drawText(priceText, 446, 499, -1, 0);
    }

    /**
     * 영웅 스텟창
     * @param slotIndex 영웅 슬롯 인덱스
     */
    public void drawStatsPanel(int slotIndex){
        final UnitSlot slot=this.game.player.units.get(slotIndex);
        final UnitData heroData= GameView.unitTable[slot.unitType % 1000][slot.unitType / 1000];

        renderer.drawImage(atlas, 50, 37, 85);
        renderer.drawSprite(background, 0, 0, this.frameIndex);

        // 카드 그리기
        DrawContext.texture=heroData.texture;
        renderer.drawSprite(backgroundSprite,258,388-this.yOffsets[0],this.cardWidth);
        renderer.drawSprite(borderSprites,0,0,this.frameIndex);

        // 돌파 연출 중 포커스 연출
        if (this.animPhase == 1) {
            this.renderer.drawSprite(cursorSprite,DrawContext.anchorX,
                    DrawContext.anchorY,buffer[0]);
        }

        // 돌파레벨제한 mini창
        this.renderer.drawImage(MainScreen.menuTexture,174,94,387);
        this.game.renderer.drawButton(MainScreen.menuTexture,14,220,401,352,0);

        // 소지 골드
        renderer.drawImage(atlas,73,418,90);
        textRenderer.setFont(1,20,0,0,0,255);
        textRenderer.drawText(""+MathUtil.formatNumber(game.player.gold),176,419,-1,20);

        // 돌파 버튼
        game.renderer.drawButton(atlas,74,443,340,353,0);

        // 필요 레벨
        textRenderer.setFont(1,42,240,116,255,255);
        textRenderer.setOutline(0,0,0,255);
        textRenderer.drawText(String.valueOf(requiredLevel),531,261,-1,20);

        // 돌파 배너
        renderer.drawImage(atlas,39,107,442);
        renderer.drawImage(GameView.commonImage,slot.grade + 36,495,459);
        renderer.drawImage(MainScreen.menuTexture,34,536,468);
        renderer.drawImage(GameView.commonImage,slot.grade + 36 + 1,552,459);
        renderer.drawImage(GameView.commonImage,this.bonusBase + 4,135,457);
        // statX starts right after the name icon. Only the default language case keeps this value
        // for the stat columns.
        float statX = (float)(GameView.commonImage.frames[5].width + 135 + 2);
        final String heroNameInfo = String.valueOf(this.heroName) + " $11Lv." + this.heroLevel;
        textRenderer.setFont(1, 21, 31, 58, 121, 255);
        textRenderer.drawText(heroNameInfo, statX, 462, -2, 0);

        // 히어로 능력치
        int fontSize = 0;
        // Each language gets its own font size and left column x so the longer English labels fit.
        switch (GameView.languageIndex){
            case 0:{
                fontSize=17;
                statX=162.0f;
                break;
            }
            case 1:{
                fontSize=16;
                statX=147.0f;
                break;
            }
            default:{
                fontSize=17;
                break;
            }
        }
        this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);

        // 공격력 String 편집
        final String attackText = (attackBonus > 0)
                ? (String.valueOf(GameConfig2.ATTACK_NAMES[GameView.languageIndex]) + ": " + this.attackPower2 + " $13" + "(+" + GameConfig2.BONUS_RATES[0][1] * this.attackBonus + "%)")
                : (String.valueOf(GameConfig2.ATTACK_NAMES[GameView.languageIndex]) + ": " + this.attackPower2);
        this.textRenderer.drawText(attackText, statX, 502.0f,-1, 0);

        // 방어력 String 편집
        this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
        String statText=(this.offsetY>0) ? (String.valueOf(GameConfig2.DEFENSE_NAMES[GameView.languageIndex]) + ": " + this.defenseValue + " $13" + "(+" + GameConfig2.BONUS_RATES[1][1] * this.offsetY + "%)") :
                (String.valueOf(GameConfig2.DEFENSE_NAMES[GameView.languageIndex]) + ": " + this.defenseValue);
        this.textRenderer.drawText(statText, statX, 524.0f, -1, 0);

        // 스킬 쿨타임, 공격 속도, 치명타 String 편집
         switch (GameView.languageIndex){
             case 0:{
                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 // Cooldown is divided by 60 and shown with one decimal, so 150 reads "2.5초". Rows
                 // for time values show their bonus with a minus sign.
                 statText = (this.cooldownBonus>0)
                         ? ("스킬쿨: " + String.format("%.1f", this.skillCooldown / 60.0f) + "초 $13" + "(-" + GameConfig2.BONUS_RATES[2][1] * this.cooldownBonus + "%)")
                         : ("스킬쿨: " + String.format("%.1f", this.skillCooldown / 60.0f) + "초");
                 this.textRenderer.drawText(statText, statX, 546.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.defenseCount>0)
                         ? ("공격속도: " + String.format("%.1f", this.attackSpeed / 60.0f) + "초 $13" + "(-" + GameConfig2.BONUS_RATES[3][1] * slot.defenseCount + "%)")
                         : ("공격속도: " + String.format("%.1f", this.attackSpeed / 60.0f) + "초");
                 this.textRenderer.drawText(statText, 365.0f, 502.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.healCount>0)
                         ? ("치명타확률: 5%" + " $13" + "(+" + GameConfig2.BONUS_RATES[4][1] * slot.healCount + "%)")
                         : "치명타확률: 5%";
                 this.textRenderer.drawText(statText, 365.0f, 524.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 // 1.5f * 100.0f concatenates as "150.0", matching the English literal. This row
                 // is drawn after the switch, not inside it.
                 statText = (slot.attackCount>0)
                         ? ("치명타공격력: " + 1.5f * 100.0f + "% $13" + "(+" + GameConfig2.BONUS_RATES[5][1] * slot.attackCount + "%)")
                         : ("치명타공격력: " + 1.5f * 100.0f + "%");
                 break;
             }
             case 1:{
                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (this.cooldownBonus>0)
                         ? ("Skill Cooldown: " + String.format("%.1f", this.skillCooldown / 60.0f) + "s $13" + "(-" + GameConfig2.BONUS_RATES[2][1] * this.cooldownBonus + "%)")
                         : ("Skill Cooldown: " + String.format("%.1f", this.skillCooldown / 60.0f) + "s");
                 this.textRenderer.drawText(statText, statX, 546.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.defenseCount>0)
                         ? ("Attack Speed: " + String.format("%.1f", this.attackSpeed / 60.0f) + "s $13" + "(-" + GameConfig2.BONUS_RATES[3][1] * slot.defenseCount + "%)")
                         : ("Attack Speed: " + String.format("%.1f", this.attackSpeed / 60.0f) + "s");
                 this.textRenderer.drawText(statText, 365.0f, 502.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.healCount>0)
                         ? ("Critical Rate: 5%" + " $13" + "(+" + GameConfig2.BONUS_RATES[4][1] * slot.healCount + "%)")
                         : "Critical Rate: 5%";
                 this.textRenderer.drawText(statText, 365.0f, 524.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.attackCount>0)
                         ? ("Critical Damage: 150.0% $13" + "(+" + GameConfig2.BONUS_RATES[5][1] * slot.attackCount + "%)")
                         : "Critical Damage: 150.0%";
                 break;
             }
         }
        // This draws whatever statText the language case left, which is the critical damage row
        // for indices 0 and 1.
        this.textRenderer.drawText(statText, 365.0f, 546.0f, -1, 0);

        // 초월시 능력치
        this.textRenderer.setFont(1, 26, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        this.textRenderer.drawText("초월하기로 올릴 수 있는 능력치", 908, 113, -1, 20);

        // 초월 능력치 아이콘 렌더링
        for (int index = 0; index < 6; ++index) {
            // The icons form a 3-wide grid: x of 737, 855 and 973, and rows at y 139 and 281.
            final float iconX = index % 3 * 118 + 737;
            final float iconY = index / 3 * 142 + 139;
            this.renderer.drawIcon(this.bonusIcons,index,iconX,iconY,0.75f);
        }

        // 초월시 +5, +10 보너스 능력치
        this.textRenderer.setFont(1, 26, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        this.textRenderer.drawText("+5, +10 초월시 아래의 보너스를 받습니다.",908,439,-1,20);
        // Icons 6 and 7 are the bonuses labeled "+5" and "+10" below them.
        this.renderer.drawIcon(this.bonusIcons, 6, 784, 465, 0.75f);
        this.renderer.drawIcon(this.bonusIcons, 7, 922, 465, 0.75f);

        // 추가 스텟 전시
        this.textRenderer.setFont(1, 26, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        this.textRenderer.drawText("+5", 833, 608, -1, 20);
        this.textRenderer.setFont(1, 26, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        this.textRenderer.drawText("+10", 973, 608, -1, 20);
    }
}
