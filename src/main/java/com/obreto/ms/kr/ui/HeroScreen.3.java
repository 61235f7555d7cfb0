package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitSlot;

// Hero screen: draws the detail panel for the selected hero and builds its tooltip text.
public class HeroScreen {

    
    ImageSheet atlas = null; //UI
    MessageDialog game;
    SpriteList background;
    SpriteList detailSprites;
    public RosterSorter[] slots;
    
    int costX;
    
    SpriteList[] sprites;
    ImageSheet bonusIcons;
    TextRenderer textRenderer;
    
    public int[] iconIds = {4, 7};
    
    private int[] buffer = new int[30];
    
    boolean enabled = false;
    
    public static final int NO_SLOT = 0;
    
    float attackSpeed;
    float skillCooldown;
    int attackPower;

    int frameIndex2;
    int defenseValue;
    int cardWidth;
    int cardHeight;
    
    int column;     // current column
    
    int baseLevel;   // 기본 레벨
    int bonusLevel;  // 보너스 레벨
    String heroName; // 유닛 이름
    
    SpriteRenderer renderer;
    int languageIndex;
    int pageIndex;
    
    
    /**
     * Expects slots[0].cursor to index an existing unit, because the unit is read before anything
     * else. Only language values 0 and 1 get labels; any other value still appends the upgrade
     * suffixes without their labels.
     */
    public String buildTooltip() {
        UnitSlot unit = game.battleData.units.get(slots[0].cursor);
        String text = "";

        text += "$22" + heroName + " Lv." + cardWidth + "$n";
        
        switch (GameView.language) {
        case 0:
            text += "$s017$01 공격력:" + attackPower2;
            break;
        case 1:
            text += "$s017$01 AP:" + attackPower2;
            break;
        }

       // Upgrade suffix: the count times the table's step, with one extra step once countLimit
       // reaches 10. With rollCount 2 and a step of 5 this gives +10%, or +15% at countLimit 10 or
       // more. A zero count below the limit appends nothing. The same rule repeats for each stat
       // row here and in drawDetails.
       if (unit.rollCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21+" + (unit.rollCount+1)*ErrorHandler.upgradeChances[0][1] + "%";
           } else {
                text += " $21+" + unit.rollCount*ErrorHandler.upgradeChances[0][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21+" + (unit.rollCount+1)*ErrorHandler.upgradeChances[0][1] + "%";
            }
        }
        
        if ( unit.bonusA > 0) {
            // The fraction is scaled to a percent with one decimal, so bonusA 3 and a rate of 0.02
            // show as +6.0%.
            text += " $46+" + String.format("%.1f", (unit.bonusA * GuildConfig.growthRate * 100.0f)) + "%";
        }

        text += "$n";
        
        switch (GameView.language) {
        case 0:
            text += "$01체력: " + defenseValue;
            break;
        case 1:
            text += "$01HP: " + defenseValue;
            break;
        }

        if (unit.hitCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21+" + (unit.hitCount+1)*ErrorHandler.upgradeChances[1][1] + "%";
           } else {
                text += " $21+" + unit.hitCount*ErrorHandler.upgradeChances[1][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21+" + (unit.hitCount+1)*ErrorHandler.upgradeChances[1][1] + "%";
            }
        }
        
        if ( unit.bonusB > 0) {
            text += " $46+" + String.format("%.1f", (unit.bonusB * GuildConfig.decayRate * 100.0f)) + "%";
        }

        text += "$n";
        
        switch (GameView.language) {
        case 0:
            // skillCooldown and attackSpeed are stored in sixtieths of a second, so 90 shows as
            // 1.5.
            text += "$01스킬쿨: " +  String.format("%.1f", skillCooldown/60.0f) + "초";
            break;
        case 1:
            text += "$01Skill Cooldown: " +  String.format("%.1f", skillCooldown/60.0f);
            break;
        }
        // Cooldown and attack speed print a minus sign because these upgrades reduce the value,
        // while the other rows add to it.
        if (unit.buffCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21-" + (unit.buffCount+1)*ErrorHandler.upgradeChances[2][1] + "%";
           } else {
                text += " $21-" + unit.buffCount*ErrorHandler.upgradeChances[2][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21-" + (unit.buffCount+1)*ErrorHandler.upgradeChances[2][1] + "%";
            }
        }


        text += "$n";
        
        switch (GameView.language) {
        case 0:
            text += "$01공속: " +  String.format("%.1f", attackSpeed/60.0f) + "초";
            break;
        case 1:
            text += "$01Attack Speed: " +  String.format("%.1f", attackSpeed/60.0f);
            break;
        }
        if (unit.defenseCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21-" + (unit.defenseCount+1)*ErrorHandler.upgradeChances[3][1] + "%";
           } else {
                text += " $21-" + unit.defenseCount*ErrorHandler.upgradeChances[3][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21-" + (unit.defenseCount+1)*ErrorHandler.upgradeChances[3][1] + "%";
            }
        }


       text += "$n";
       
        switch (GameView.language) {
        case 0:
            // Critical rate and critical damage are fixed texts; only the upgrade suffix after
            // them depends on the unit.
            text += "$01치명타확률: 5%";
            break;
        case 1:
            text += "$01Critical Rate: 5%" ;
            break;
        }
        if (unit.attackCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21+" + (unit.attackCount+1)*ErrorHandler.upgradeChances[4][1] + "%";
           } else {
                text += " $21+" + unit.attackCount*ErrorHandler.upgradeChances[4][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21+" + (unit.attackCount+1)*ErrorHandler.upgradeChances[4][1] + "%";
            }
        }


       text += "$n";
        switch (GameView.language) {
        case 0:
            text += "$01치명타공격력: 150%";
            break;
        case 1:
            text += "$01Critical Damage: 150%" ;
            break;
        }  
        if (unit.healCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21+" + (unit.healCount+1)*ErrorHandler.upgradeChances[5][1] + "%";
           } else {
                text += " $21+" + unit.healCount*ErrorHandler.upgradeChances[5][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21+" + (game.battleData.units.get(slots[0].cursor).healCount+1)*ErrorHandler.upgradeChances[5][1] + "%";
            }
        }


        text += "$n";

        switch (GameView.language) {
        case 0:
            // cardHeight indexes the skill name table for the current language and also picks the
            // buff icon frame in drawDetails.
            text += "$01패시브:  "+ SkillTables.skillNames[GameView.language][cardHeight];   
            text += "$n";
            text += "$21[초월효과]";
            break;
        case 1:
            text += "$01Passive:  "+ SkillTables.skillNames[GameView.language][cardHeight];   
            text += "$n";
            text += "$21 [Trans effect]";
            break;
        }    
        return text;
    }
    
    int attackPower2; // 실제 공격력 
    
    /**
     * The backdrop is always drawn; everything that depends on a unit is drawn only when the
     * cursor is not negative.
     */
    public void drawDetails() {
        int n4 = slots[0].cursor;
        
        renderer.drawSprite(atlas, 0, 78.0f, 88.0f);
        game.renderer.drawButton(ScreenLayout.menuTexture, 41, 509.0f, 266.0f, 66, 0);

        
        if (n4 >= 0) {
            drawCard(game.battleData.units.get(n4), 87.0f, 101.0f, 1.0f, -1, false, -1);
            
             
            game.renderer.drawButton(atlas, 13, 57.0f, 69.0f, 67, 0);

            
            if (game.battleData.units.get(n4).bonusB > 0 || game.battleData.units.get(n4).bonusA > 0) {
                game.renderer.drawButton(atlas, 68, 185.0f, 211.0f, 330, 0);
            }
            
            game.renderer.drawScaledButton(GameView.iconImages[frameIndex2], costX, 237.0f, 92.0f, 64, 1, 0.56f);

            textRenderer.setFont(1, 20, 255, 255, 255, 255);
            textRenderer.setOutline(0, 0, 0, 255);
            textRenderer.drawScaledText("Lv." + (game.battleData.units.get(n4).extraValue + languageIndex), ScreenLayout.drawX + 27.0f * ScreenLayout.drawScale, ScreenLayout.drawY + 62.0f * ScreenLayout.drawScale, 0, -1, ScreenLayout.drawScale, ScreenLayout.drawScale);

            
            
            // The integer division groups unitType by thousands, so 3000 and above qualifies while
            // extraValue is below 6.
            if ((game.battleData.units.get(n4).unitType/1000) >= 3 && game.battleData.units.get(n4).extraValue < 6) {
                game.renderer.drawButton(atlas, 69, 224.0f, 83.0f, 190, 1);
            }

            
            game.renderer.drawScaledButton(GameView.buffIconImage, cardHeight, 239.0f, 174.0f, 65, 1, 0.72f);

            textRenderer.setOutline(0, 0, 0, 255);
            textRenderer.drawScaledText("Lv." + attackPower, ScreenLayout.drawX + 27.0f * ScreenLayout.drawScale, ScreenLayout.drawY + 62.0f * ScreenLayout.drawScale, 0, -1, ScreenLayout.drawScale, ScreenLayout.drawScale);
            

            String text = heroName + " Lv." + cardWidth;

            int titleSize = 22;
            textRenderer.setFont(1, titleSize, 31, 58, 121, 255);
            textRenderer.drawText(text, 337.0f, 102.0f, 0, 0);
            
            
           textRenderer.setFont(1, 17, 0, 0, 0, 255);

            text = ErrorHandler.statNamesShort[GameView.language] + ": " + attackPower2;
            textRenderer.drawText(text, 336.0f, 128.0f, -1, 0);
            
            // The bonus suffix is drawn 3 pixels past the measured width of the stat text so it
            // sits right after the number.
            float textLen =  TextRenderer.textWidth(text, -1.0f);
            
            textLen += 3.0f;

            
            UnitSlot unit = game.battleData.units.get(n4);
            text = "";
            if (unit.rollCount > 0) {   
                if (unit.countLimit >= 10) {
                     text += " $21+" + (unit.rollCount+1)*ErrorHandler.upgradeChances[0][1] + "%";
                } else {
                     text += " $21+" + unit.rollCount*ErrorHandler.upgradeChances[0][1] + "%";
                }
            } else {
                if (unit.countLimit >= 10) {
                     text += " $21+" + (unit.rollCount+1)*ErrorHandler.upgradeChances[0][1] + "%";
                }
            }
            if ( unit.bonusA > 0) {
                text += " $46+" + String.format("%.1f", (unit.bonusA * GuildConfig.growthRate * 100.0f)) + "%";
            }
            // Identity comparison holds here because text stays the "" literal unless a
            // concatenation produced a new string. Switching to equals() would not change which
            // branch runs.
            if (text != "") {
                textRenderer.setFont(1, 15, 0, 0, 0, 255);
                textRenderer.setOutline(0, 0, 0, 255);
                textRenderer.drawText(text, 336.0f + textLen, 131.0f, -1, 0);
            }
           
            textRenderer.setFont(1, 17, 0, 0, 0, 255);

            // This row and the two after it follow the same pattern: draw the stat at size 17,
            // measure it, then draw any suffix at size 15 at that offset.
            text = ErrorHandler.statNames[GameView.language] + ": " + defenseValue;
            textRenderer.drawText(text, 336.0f, 148.0f, -1, 0);
            textLen =  TextRenderer.textWidth(text, -1.0f);
            textLen += 3.0f;
            
            textRenderer.setFont(1, 15, 0, 0, 0, 255);
           text = "";
           if (unit.hitCount > 0) {   
               if (unit.countLimit >= 10) {
                    text += " $21+" + (unit.hitCount+1)*ErrorHandler.upgradeChances[1][1] + "%";
               } else {
                    text += " $21+" + unit.hitCount*ErrorHandler.upgradeChances[1][1] + "%";
               }
           } else {
               if (unit.countLimit >= 10) {
                    text += " $21+" + (unit.hitCount+1)*ErrorHandler.upgradeChances[1][1] + "%";
               }
           }
           if ( unit.bonusB > 0) {
               text += " $46+" + String.format("%.1f", (unit.bonusB * GuildConfig.decayRate * 100.0f)) + "%";
           }
           if (text != "") {
               textRenderer.setFont(1, 15, 0, 0, 0, 255);
               textRenderer.setOutline(0, 0, 0, 255);
               textRenderer.drawText(text, 336.0f + textLen, 148.0f, -1, 0);
           }
           
            
           textRenderer.setFont(1, 17, 0, 0, 0, 255);
           
            switch (GameView.language) {
            case 0:
                text = "스킬쿨: " +  String.format("%.1f", skillCooldown/60.0f) + "초";
                break;
            case 1:
                text = "Skill Cooldown: " +  String.format("%.1f", skillCooldown/60.0f) + "s";
                break;
            }
            textRenderer.drawText(text, 336.0f, 168.0f, -1, 0);
            textLen =  TextRenderer.textWidth(text, -1.0f);
            textLen += 3.0f;
            
            text = "";
            if (unit.buffCount > 0) {   
               if (unit.countLimit >= 10) {
                    text += " $21-" + (unit.buffCount+1)*ErrorHandler.upgradeChances[2][1] + "%";
               } else {
                    text += " $21-" + unit.buffCount*ErrorHandler.upgradeChances[2][1] + "%";
               }
            } else {
               if (unit.countLimit >= 10) {
                  text += " $21-" + (unit.buffCount+1)*ErrorHandler.upgradeChances[2][1] + "%";
               }
            }
            
            if (text != "") {
                textRenderer.setOutline(0, 0, 0, 255);
                textRenderer.drawText(text, 336.0f + textLen, 168.0f, -1, 0);
            }
  
            textRenderer.setFont(1, 17, 0, 0, 0, 255);

            switch (GameView.language) {
            case 0:
                text = "공속: " +  String.format("%.1f", attackSpeed/60.0f) + "초";
                break;
            case 1:
                text = "Attack Speed: " +  String.format("%.1f", attackSpeed/60.0f) + "s";
                break;
            }

            textRenderer.drawText(text, 336.0f, 188.0f, -1, 0);
            textLen =  TextRenderer.textWidth(text, -1.0f);
            textLen += 3.0f;
            text = "";
            if (unit.defenseCount > 0) {   
               if (unit.countLimit >= 10) {
                    text += " $21-" + (unit.defenseCount+1)*ErrorHandler.upgradeChances[3][1] + "%";
               } else {
                    text += " $21-" + unit.defenseCount*ErrorHandler.upgradeChances[3][1] + "%";
               }
            } else {
                if (unit.countLimit >= 10) {
                    text += " $21-" + (unit.defenseCount+1)*ErrorHandler.upgradeChances[3][1] + "%";
                 }
            }
            if (text != "") {

                textRenderer.setOutline(0, 0, 0, 255);
                textRenderer.drawText(text, 336.0f + textLen, 188.0f, -1, 0);    
            }
            
            
 
            game.renderer.drawButton(atlas, 15, 331.0f, 210.0f, 94, 0);
            
            if (game.battleData.units.get(n4).grade == 0) {
            game.renderer.drawButton(ScreenLayout.menuTexture, 40, 396.0f, 210.0f, 63, 0);
            } else {
            game.renderer.drawButton(ScreenLayout.menuTexture, 31, 396.0f, 210.0f, 63, 0);
            }
            
            // Button choice for the lower right slot. Frame 17 is used when baseLevel plus
            // bonusLevel differs from cardWidth, and frame 18 when they match but column is not 3.
            // Only column 3 reaches the checks below.
            if (baseLevel + bonusLevel == cardWidth) {
                if (column == 3) {
                    if (baseLevel == 35) {
                        // The bonus action is enabled only when none of these nine unit flags
                        // blocks it and grade is not 1. Otherwise it is drawn greyed and not as a
                        // button.
                        if (!game.battleData.units.get(n4).locked && !game.battleData.units.get(n4).dead && game.battleData.units.get(n4).grade != 1 && !game.battleData.units.get(n4).visible && !game.battleData.units.get(n4).hidden && !game.battleData.units.get(n4).frozen && !game.battleData.units.get(n4).stunned && !game.battleData.units.get(n4).burning && !game.battleData.units.get(n4).reserved) {
                            game.renderer.drawButton(bonusIcons, 13, 529.0f, 94.0f, 74, 0);
                        } else {
                            // The tint is static renderer state, so it must be reset to white
                            // right after the greyed sprite, or every later sprite would be drawn
                            // dark.
                            SpriteRenderer.setColor(0.55f, 0.55f, 0.55f, 1.0f);
                            renderer.drawSprite(bonusIcons, 13, 529.0f, 94.0f);
                            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        }
                        // Below countLimit 10 the regular button is shown. At 10 or more it is
                        // swapped for the bonus variant, which uses the same eligibility test as
                        // above.
                        if (game.battleData.units.get(n4).countLimit < 10) {
                            game.renderer.drawButton(atlas, 19, 467.0f, 210.0f, 70, 0);
                        } else {
                            if (!game.battleData.units.get(n4).locked && !game.battleData.units.get(n4).dead && game.battleData.units.get(n4).grade != 1 && !game.battleData.units.get(n4).visible && !game.battleData.units.get(n4).hidden && !game.battleData.units.get(n4).frozen && !game.battleData.units.get(n4).stunned && !game.battleData.units.get(n4).burning && !game.battleData.units.get(n4).reserved) {
                                game.renderer.drawButton(bonusIcons, 12, 467.0f, 210.0f, 73, 0);
                            } else {
                                SpriteRenderer.setColor(0.55f, 0.55f, 0.55f, 1.0f);
                                renderer.drawSprite(bonusIcons, 12, 467.0f, 210.0f);
                                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            }
                        }

                    } else {
                        if (game.battleData.units.get(n4).countLimit < 10) {
                            game.renderer.drawButton(atlas, 19, 467.0f, 210.0f, 70, 0);
                        } else {
                             // Here the sprite is drawn with no button id, so this state gives no
                             // pressable control.
                             renderer.drawSprite(atlas, 20, 467.0f, 210.0f);
                        }
                    }
                    // Hint shown while bonusLevel is still under 10 for a unit at baseLevel 35 or
                    // more.
                    if (bonusLevel < 10 && baseLevel >= 35) {
                        game.renderer.drawButton(atlas, 66, 529.0f, 155.0f, 364, 0);
                    }
                } else {
                    game.renderer.drawButton(atlas, 18, 467.0f, 210.0f, 69, 0);
                }
            } else {
                game.renderer.drawButton(atlas, 17, 467.0f, 210.0f, 68, 0);
            }  
            
            
            // The badge appears only for a positive countLimit. Its frame is countLimit plus 36,
            // so countLimit 2 draws frame 38.
            if (game.battleData.units.get(slots[0].cursor).countLimit > 0) {
                game.renderer.drawButton(atlas, 14, 77.0f, 218.0f, 96, 0);
                 renderer.drawScaledSprite(GameView.commonImage, game.battleData.units.get(slots[0].cursor).countLimit+36, ScreenLayout.drawX + 11.0f * ScreenLayout.drawScale, ScreenLayout.drawY + 7.0f * ScreenLayout.drawScale, ScreenLayout.drawScale);
               } 
        }
    }
    
    int heroId;
}
