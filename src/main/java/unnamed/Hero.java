/*
 * Holds one party member's combat stats, experience, skill unlock timers, map position and recent
 * moves, and reads and writes them in binary form. The constructor picks the hero's skill set by
 * its mode argument, and initStats then fills in starting stats. Gains reach the hero through
 * addToStat: experience loops through levelUp, and levelUp uses expForLevel for each new
 * requirement. buildSkillText fills a skill's description from the static skill tables. load must
 * read fields in exactly the order save writes them, and the hero must be built with the same type
 * first, because the skillTimers length depends on it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Hero extends Animation
{
    public int maxHealth = 0;
    public int maxRage = 100;
    public int maxMana = 0;
    public int level = 0;
    /**
     * Experience required for the next levelUp. initStats, levelUp, load and resetHeroStats each
     * recompute it through expForLevel whenever the level changes.
     */
    public int expNeeded = 0;
    /**
     * Not the cap for health, which initStats and levelUp refill from maxHealth. Here maxHp is
     * only grown, saved and loaded.
     */
    public int maxHp = 0;
    public int attack;
    public int defense = 0;
    public int spirit;
    /**
     * Kept in hundredths of a percent, as getMagicResistPercent reads it.
     */
    public int magicResist = 0;
    /**
     * Same hundredths scale as magicResist, read by getCritPercent.
     */
    public int critChance = 0;
    public int health = 0;
    public int mana = 0;
    public int rage = 100;
    /** Critical bonus from equipment (UpgradePanel). */
    public int critBonus = 0;
    public boolean inParty = false;
    /** Where the entry point turns the party, kept for the followers. */
    public int trailX = 0;
    public int trailY = 0;
    /**
     * initStats, load and resetHeroStats each overwrite this starting value.
     */
    public int exp = 7777777;
    public int skillPoints = 0;
    /**
     * Six entries written and read as shorts. The constructor rewrites all six for the chosen
     * type.
     */
    public short[] skillLevels = {0, 30, 60, 90, 120, 130};
    /**
     * Next slot of history to write, always 0 to 3 after recordMove wraps it.
     */
    public int historyIndex = 0;
    /**
     * Four moves of three ints each (dx, dy, direction), so 12 ints.
     */
    public int[] history = new int[12];
    
    public static int[][] heroStatTable =
            {
                    {0, 100, 3, -1, 0, 0, 150}, {1, 100, 3, -1, 0, 0, 150},
                    {4, 100, 3, -1, 0, 0, 150}, {1, 100, 3, -1, 0, 0, 50},
                    {3, 100, 5, -1, 0, 0, 50}, {3, 100, 3, -1, 0, 0, 50},
                    {3, 100, 3, -1, 2, 0, 0}, {1, 100, 3, -1, 0, 0, 0},
                    {4, 100, 3, -1, 1, 0, 0},
            };

    /**
     * Indexed [skill][level][value]. buildSkillText substitutes a level row's values, in order,
     * for the "v" marks in the matching skillInfo description. Skills 4 to 9 have a single level
     * row, so only level 0 is valid for them.
     */
    public static String[][][] skillTable =
            {
                    {
                            {"1", "30", "200", "5"},
                            {"2", "50", "250", "10"},
                            {"3", "75", "300", "15"},
                            {"4", "100", "350", "20"},
                            {"5", "130", "400", "25"}
                    },

                    {
                            {"1", "25", "250", "100"},
                            {"2", "45", "280", "150"},
                            {"3", "105", "320", "200"},
                            {"4", "175", "380", "250"},
                            {"5", "205", "430", "300"}
                    },

                    {
                            {"1", "35", "180", "5"},
                            {"2", "60", "230", "10"},
                            {"3", "120", "270", "13"},
                            {"4", "240", "310", "17"},
                            {"5", "400", "340", "24"}
                    },

                    {
                            {"1", "40", "100"},
                            {"2", "80", "130"},
                            {"3", "120", "150"},
                            {"4", "150", "170"},
                            {"5", "200", "200"}
                    },

                    {{"150"}}, {{"260"}}, {{"400"}},

                    {{"200"}}, {{"400"}}, {{"700"}},

                    {
                            {"1", "300"},
                            {"2", "400"},
                            {"3", "500"},
                            {"4", "600"},
                            {"5", "700"}
                    },

                    {
                            {"1", "200", "1"},
                            {"2", "250", "2"},
                            {"3", "300", "3"},
                            {"4", "350", "4"},
                            {"5", "400", "5"}
                    },

                    {
                            {"1", "1"},
                            {"2", "2"},
                            {"3", "3"},
                            {"4", "4"},
                            {"5", "5"}
                    }
            };

    /**
     * Rows of name and description, with the same skill index as skillTable and thresholds. Each
     * "v" in a description needs one value in the skillTable row used.
     */
    public static String[][] skillInfo =
            {
                    {"五雷术", "雷系v级技能 耗法v 群攻 造成v%灵力伤害 附带v%破甲效果"},
                    {"赤炎剑灵", "火系v级技能 耗法v 单攻 造成v%灵力伤害 附加100%几率造成v%额外灼烧伤害 持续三回合"},
                    {"冰封术", "冰系v级技能 耗法v 群攻 造成v%灵力伤害 附加v%几率冰封敌人三回合"},
                    {"五气朝元", "气系v级技能 耗法v 群疗 治愈全队v%灵力的气血值"},
                    {"冥火击", "单攻 造成v%灵力伤害 "},
                    {"十字击", "单攻 造成v%灵力伤害 "},
                    {"青焰焚身", "单攻 造成v%灵力伤害 "},
                    {"引魂术", "群攻 造成v%灵力伤害"},
                    {"万魂蚀", "群攻 造成v%灵力伤害"},
                    {"魂光闪", "群攻 造成v%灵力伤害"},
                    {"轮回之戮", "绝技v级 耗怒100 群攻 造成v%灵力伤害"},
                    {"禁术极冰", "绝技v级 耗怒200 群攻 造成v%灵力伤害并附带100%几率冰封敌人v回合"},
                    {"冥王之怒", "绝技v级 耗怒300 群增益 全队灵力及武力提升100%  持续v回合"}

            };

    /**
     * One counter per skill slot, mapped by getSkillTimer. Values 0 to 3 pick a column of
     * thresholds, and 4 or more makes getSkillState return 2. Length is 7 for type 0 and 3 for
     * types 1 and 2.
     */
    public int[] skillTimers = null;

    public static int[][] levelStats =
            {
                    {
                            200, 250, 300, 350, 400,
                            30, 50, 75, 100, 130,
                            100, 100, 100, 100, 100
                    },
                    {
                            125, 140, 160, 190, 215,
                            25, 45, 105, 175, 205,
                            100, 100, 100, 100, 100
                    },
                    {
                            60, 76, 90, 103, 113,
                            35, 60, 120, 240, 400,
                            5, 10, 13, 17, 24
                    },
                    {
                            100, 130, 150, 170, 200,
                            40, 80, 120, 150, 200,
                            100, 100, 100, 100, 100
                    },
                    {75, 75, 75, 75, 75, 0, 0, 0, 0, 0, 100, 100, 100, 100, 100},
                    {44, 44, 44, 44, 44, 0, 0, 0, 0, 0, 100, 100, 100, 100, 100},
                    {
                            200, 200, 200, 200, 200,
                            0, 0, 0, 0, 0,
                            100, 100, 100, 100, 100
                    },
                    {
                            200, 200, 200, 200, 200,
                            0, 0, 0, 0, 0,
                            100, 100, 100, 100, 100
                    }, {
                    400, 400, 400, 400, 400,
                    0, 0, 0, 0, 0,
                    100, 100, 100, 100, 100
            },
                    {
                            140, 140, 140, 140, 140,
                            0, 0, 0, 0, 0,
                            100, 100, 100, 100, 100
                    },
                    {
                            50, 67, 83, 100, 117,
                            100, 100, 100, 100, 100,
                            100, 100, 100, 100, 100
                    },
                    {
                            66, 83, 100, 117, 133,
                            200, 200, 200, 200, 200,
                            100, 100, 100, 100, 100
                    },
                    {
                            160, 200, 240, 280, 320,
                            300, 300, 300, 300, 300,
                            100, 100, 100, 100, 100
                    }
            };

    public static int[][] itemTable =
            {
                    {2, 0, 20, 100, 0, 1}, {0, 1, 40, 43, 0, 1},
                    {1, 0, 30, 300, 0, 1}, {-1, 0, 100, 0, 1, 1},
                    {0, 1, 30, 0, 0, 1}, {5, 1, 15, 60, 2, 1},
                    {-1, 0, 40, 0, 0, 1}, {3, 1, 40, 200, 0, 1},
                    {4, 1, 30, 30, 1, 1}, {6, 1, 60, 20, 1, 1},
                    {-1, 0, 100, 300, 0, 1}, {3, 0, 200, 40, 0, 1},
                    {4, 0, 300, 333, 1, 1}, {-1, 0, 100, 333, 1, 1},
                    {1, 1, 100, 300, 0, 1}, {2, 0, 100, 40, 0, 1},
                    {7, 0, 0, 80, 0, 1}, {-1, 0, 0, 80, 0, 1},
                    {-1, 0, 100, 333, 0, 1}, {-1, 0, 100, 333, 0, 1},
                    {-1, 0, 100, 333, 0, 1}, {-1, 0, 100, 333, 0, 1},
            };

    /**
     * One row per skill index 0 to 12 and one column per timer value 0 to 3, holding the level a
     * skill is compared against in getSkillState.
     */
    public int[][] thresholds =
            {
                    {20, 40, 60, 80}, {20, 40, 60, 80},
                    {20, 40, 60, 80}, {20, 40, 60, 80},
                    {20, 40, 60, 80}, {20, 40, 60, 80},
                    {20, 40, 60, 80}, {20, 40, 60, 80},
                    {20, 40, 60, 80}, {20, 40, 60, 80},
                    {20, 40, 60, 80}, {20, 40, 60, 80},
                    {20, 40, 60, 80},
            };

    /**
     * Skill indexes usable by this hero, filled by the constructor from its type.
     */
    public int[] skillIds;
    public int[] passiveIds;

    /**
     * The third argument, not the second, becomes type once the super call returns, and mode is
     * always set to 3. For type 2 the loop gives skillLevels 20, 50, 80, 110, and then 120 and
     * 130.
     */
    public Hero(String name, int type, int mode)
    {
        super(name, type);
        this.mode = 3;
        this.type = mode;
        enabled = true;
        counter = 0;
        
        for (int i = 0; i < 4; i++)
        {
            skillLevels[i] = (short) (this.type * 10 + i * 30);
        }
        
        skillLevels[4] = 120;
        skillLevels[5] = 130;
        
        // Any other type value leaves skillIds, passiveIds and skillTimers null.
        switch (this.type)
        {
            case 0:
                skillIds = new int[4];
                skillIds[0] = 0;
                skillIds[1] = 1;
                skillIds[2] = 2;
                skillIds[3] = 3;
                
                passiveIds = new int[3];
                passiveIds[0] = 10;
                passiveIds[1] = 11;
                passiveIds[2] = 12;
                skillTimers = new int[7];
                
                // Type 0 replaces the first two values from the loop (0 and 30) with 1 and 31.
                skillLevels[0] = 1;
                skillLevels[1] = 31;
                
                // With every timer at 4, getSkillState reports 2 for each type 0 skill until the
                // timers are lowered.
                for (int i = 0; i < skillTimers.length; i++)
                {
                    skillTimers[i] = 4;
                }
                break;
            case 1:
                skillIds = new int[3];
                skillIds[0] = 4;
                skillIds[1] = 5;
                skillIds[2] = 6;
                
                passiveIds = new int[0];
                // Type 1 and type 2 timers start at 0, so each skill is compared with the first
                // threshold column, 20.
                skillTimers = new int[3];
                break;
            case 2:
                skillIds = new int[3];
                skillIds[0] = 7;
                skillIds[1] = 8;
                skillIds[2] = 9;
                passiveIds = new int[0];
                skillTimers = new int[3];
                break;
        }
    }

    /**
     * expNeeded is computed while level is still 0, so a fresh hero needs 12 exp before its first
     * levelUp. Only then is level set to 1.
     */
    public final void initStats()
    {
        level = 0;
        exp = 0;
        expNeeded = expForLevel(level);
        level = 1;
        
        // For a type outside 0 to 2 the stats keep their current values, but health and mana are
        // still refilled below.
        switch (type)
        {
            case 0:
                maxHealth = 471;
                maxMana = 283;
                maxRage = 100;
                rage = 100;
                maxHp = 5100;
                defense = 51000;
                critChance = 0;
                magicResist = 1300;
                attack = 5111;
                spirit = 52000;
                break;
            case 1:
                maxHealth = 320;
                maxMana = 1;
                maxRage = 1;
                rage = 1;
                maxHp = 45;
                defense = 40;
                critChance = 0;
                magicResist = 1500;
                attack = 70;
                spirit = 15;
                break;
            case 2:
                maxHealth = 350;
                maxMana = 1;
                maxRage = 1;
                rage = 1;
                maxHp = 50;
                defense = 45;
                critChance = 0;
                magicResist = 500;
                attack = 100;
                spirit = 60;
                break;
        }
        
        health = maxHealth;
        mana = maxMana;
    }

    /**
     * Codes -9 to -1 pick the target. -6 and every other value fall to default and change nothing.
     */
    public final void addToStat(int statType, int amount)
    {
        switch (statType)
        {
            case -9:
                maxMana += amount;
                break;
            case -8:
                maxHealth += amount;
                break;
            case -7:
                level += amount;
                break;
            case -5:
                spirit += amount;
                break;
            case -4:
                magicResist += amount;
                break;
            case -3:
                attack += amount;
                break;
            case -2:
                // -2 is experience. It goes to the party total and to exp, and the loop lets one
                // large gain grant several levels. expForLevel never returns less than 12 for
                // levels 0 and up, so the loop ends.
                PlayerStats.totalExp += amount;
                exp += amount;
                while (levelUp())
                {
                }
                break;
            case -1:
                // Gold belongs to the shared PlayerStats, not to this hero.
                PlayerStats.gold += amount;
                break;
            default:
                break;
        }
    }

    /**
     * Gains at most one level per call and returns true only when it did, which is what ends the
     * loop in addToStat once exp falls below expNeeded.
     */
    public final boolean levelUp()
    {
        if (exp < expNeeded)
        {
            return false;
        }
        
        // Growth per level depends on type. A type outside 0 to 2 still gains the level and the
        // refill.
        switch (type)
        {
            case 0:
                maxHealth += 15;
                maxMana += 20;
                maxHp += 5;
                defense += 4;
                critChance += 40;
                magicResist += 10;
                attack += 5;
                spirit += 4;
                break;
            case 1:
                maxHealth += 20;
                maxMana += 0;
                maxHp += 5;
                defense += 3;
                critChance += 0;
                magicResist += 10;
                attack += 2;
                spirit += 3;
                break;
            case 2:
                maxHealth += 12;
                maxMana += 0;
                maxHp += 5;
                defense += 6;
                critChance += 0;
                magicResist += 30;
                attack += 5;
                spirit += 6;
                break;
        }
        
        level++;
        health = maxHealth;
        mana = maxMana;
        
        // The cap holds level at 99, but the growth above is still applied each time exp reaches
        // expNeeded.
        if (level > 99)
        {
            level = 99;
        }
        
        // Surplus carries over. With expNeeded 24 and exp 30, the hero reaches the next level
        // with exp 6 and then needs expForLevel of the new level.
        exp -= expNeeded;
        expNeeded = expForLevel(level);
        health = maxHealth;
        mana = maxMana;
        return true;
    }

    /**
     * The argument is incremented first, so the result is the requirement to go from the given
     * level to the next. Level 0 gives 1*12 = 12, level 10 gives 11*24 = 264, and level 20 gives
     * 300 + 21*25 = 825.
     */
    private static int expForLevel(int level)
    {
        if (++level <= 10)
        {
            return level * 12;
        }
        else if (level <= 20)
        {
            return level * 24;
        }
        else if (level <= 30)
        {
            return 300 + level * 25;
        }
        else if (level <= 40)
        {
            return 500 + level * 50;
        }
        else if (level <= 50)
        {
            return 1000 + level * 100;
        }
        else if (level <= 60)
        {
            // Level 49 maps to 50 in the branch above and needs 1000 + 50*100 = 6000, while level
            // 50 maps to 51 here and needs 25500.
            return level * 500;
        }
        else if (level <= 70)
        {
            return level * 500;
        }
        else if (level <= 80)
        {
            return level * 600;
        }
        else
        {
            // Level 80 and above all need 59400.
            return 99 * 600;
        }
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public final void setTrailX(int trailX)
    {
        this.trailX = trailX;
    }

    public final void setTrailY(int trailY)
    {
        this.trailY = trailY;
    }

    /**
     * Writes into the shared MainMenuScreen.heroes array, not into an instance. The values set
     * here differ from the type 0 values in initStats, for example defense 51 against 51000.
     */
    public static void resetHeroStats(int heroIndex)
    {
        // Only index 0 is handled. rage, maxRage, skillPoints and skillLevels keep their
        // values.
        switch (heroIndex)
        {
            case 0:
                MainMenuScreen.heroes[0].maxHealth = 471;
                MainMenuScreen.heroes[0].maxMana = 283;
                MainMenuScreen.heroes[0].maxHp = 100;
                MainMenuScreen.heroes[0].defense = 51;
                MainMenuScreen.heroes[0].critChance = 0;
                MainMenuScreen.heroes[0].magicResist = 1300;
                MainMenuScreen.heroes[0].attack = 111;
                MainMenuScreen.heroes[0].spirit = 52;
                MainMenuScreen.heroes[0].level = 1;
                MainMenuScreen.heroes[0].health = MainMenuScreen.heroes[0].maxHealth;
                MainMenuScreen.heroes[0].mana = MainMenuScreen.heroes[0].maxMana;
                
                // Zeroed timers make getSkillState compare level 1 with the first column, 20, so
                // each skill reports 1.
                for (int i = 0; i < MainMenuScreen.heroes[0].skillTimers.length; i++)
                {
                    MainMenuScreen.heroes[0].skillTimers[i] = 0;
                }
                
                MainMenuScreen.heroes[0].exp = 0;
                // expForLevel(0) gives 12, the requirement for a level 1 hero.
                MainMenuScreen.heroes[0].expNeeded = expForLevel(0);
                break;
        }
    }

    /**
     * Converts the world position to screen coordinates in x and y, using 24-pixel tiles, and
     * records the result in onScreen. An invisible hero is always reported off screen.
     */
    public final boolean checkOnScreen()
    {
        if (visible)
        {
            // With posX 100, offsetX 5 and startCol 3, x becomes 100 + 5 - 72 = 33.
            x = posX + Camera.offsetX - Camera.startCol * 24;
            y = posY + Camera.offsetY - Camera.startRow * 24;
            // A two-pixel margin on each side, so a hero at x = -1 still counts as on screen.
            if (x > -2 && x < Screen2.width + 2 && y > -2 && y < Screen2.height + 2)
            {
                onScreen = true;
                return true;
            }
        }
        onScreen = false;
        return false;
    }

    /**
     * Direction 0 lowers posY, 1 raises it, 2 lowers posX and 3 raises it. Any other value leaves
     * the position unchanged.
     */
    public final void move(int direction, int distance)
    {
        switch (direction)
        {
            case 0:
                posY -= distance;
                break;
            case 1:
                posY += distance;
                break;
            case 2:
                posX -= distance;
                break;
            case 3:
                posX += distance;
                break;
        }
    }

    /**
     * Moves the hero and logs the step, but only while visible, so hidden heroes neither move nor
     * add to the history.
     */
    public final void recordMove(int dx, int dy, int direction)
    {
        if (visible)
        {
            posX += dx;
            posY += dy;
            // the last four moves are kept in a ring buffer
            history[historyIndex * 3] = dx;
            history[historyIndex * 3 + 1] = dy;
            history[historyIndex * 3 + 2] = direction;
            // After the fourth entry the index returns to 0, so the slot about to be written holds
            // the oldest of the last four moves.
            if (++historyIndex >= 4)
            {
                historyIndex = 0;
            }
        }
    }

    public final int getMagicResistPercent()
    {
        // Integer division, so magicResist 1300 gives 13.
        return magicResist / 100;
    }

    /**
     * Type 0 gains 40 per level, so after five level-ups critChance is 200 and this returns 2.
     */
    public final int getCritPercent()
    {
        return critChance / 100;
    }

    /**
     * Indexes 0 to 3 use their own slots, 4 to 9 fold onto slots 0 to 2 (4 and 7 share slot 0),
     * and 10 to 12 use slots 4 to 6. Indexes 4 to 9 therefore fit the 3 timers of types 1 and 2,
     * while 0 to 3 and 10 to 12 need the 7 timers of type 0.
     */
    public final int getSkillTimer(int index)
    {
        if (index < 10)
        {
            if (index < 4)
            {
                return skillTimers[index];
            }
            return skillTimers[(index - 4) % 3];
        }
        return skillTimers[index - 10 + 4];
    }

    /**
     * Returns 2 when the timer is 4 or more. Otherwise it returns 1 if level is below the
     * threshold the timer selects, else 0. At timer 1 and level 35 the threshold is 40, so the
     * result is 1.
     */
    public final int getSkillState(int index)
    {
        int timer;
        if ((timer = getSkillTimer(index)) < 4)
        {
            return level < thresholds[index][timer] ? 1 : 0;
        }
        return 2;
    }

    /**
     * Reads the same sequence save writes. expNeeded is not stored, so it is rebuilt from the
     * loaded level.
     */
    public final void load(DataInputStream stream) throws Exception
    {
        posX = stream.readInt();
        posY = stream.readInt();
        setState(stream.readInt());
        setSubstate(stream.readInt());
        health = stream.readInt();
        mana = stream.readInt();
        level = stream.readInt();
        exp = stream.readInt();
        expNeeded = expForLevel(level);
        maxHealth = stream.readInt();
        maxMana = stream.readInt();
        maxHp = stream.readInt();
        defense = stream.readInt();
        critChance = stream.readInt();
        magicResist = stream.readInt();
        attack = stream.readInt();
        spirit = stream.readInt();
        rage = stream.readInt();
        maxRage = stream.readInt();
        skillPoints = stream.readInt();

        // The counts of shorts and bytes read come from the array lengths, so the hero must have
        // the same type as the one that was saved.
        for (int i = 0; i < skillLevels.length; i++)
        {
            skillLevels[i] = stream.readShort();
        }

        for (int i = 0; i < skillTimers.length; i++)
        {
            // readByte is signed, so only timer values from -128 to 127 survive a save and load
            // unchanged.
            skillTimers[i] = stream.readByte();
        }

        // Loading always shows and enables the hero, clears the move history index and refreshes
        // the screen position and onScreen.
        enabled = true;
        visible = true;
        historyIndex = 0;
        checkOnScreen();
    }

    /**
     * No expNeeded and no history are written. load recomputes the first and resets the index of
     * the second.
     */
    public final void save(DataOutputStream stream) throws Exception
    {
        stream.writeInt(posX);
        stream.writeInt(posY);
        stream.writeInt(state);
        stream.writeInt(substate);
        stream.writeInt(health);
        stream.writeInt(mana);
        stream.writeInt(level);
        stream.writeInt(exp);
        stream.writeInt(maxHealth);
        stream.writeInt(maxMana);
        stream.writeInt(maxHp);
        stream.writeInt(defense);
        stream.writeInt(critChance);
        stream.writeInt(magicResist);
        stream.writeInt(attack);
        stream.writeInt(spirit);
        stream.writeInt(rage);
        stream.writeInt(maxRage);
        stream.writeInt(skillPoints);

        for (int i = 0; i < skillLevels.length; i++)
        {
            stream.writeShort(skillLevels[i]);
        }

        for (int i = 0; i < skillTimers.length; i++)
        {
            stream.writeByte(skillTimers[i]);
        }
    }

    /**
     * Replaces each "v" in the description with the next value from
     * skillTable[skillType][skillLevel]. Skill 0 at level 0 yields "1", "30", "200" and "5" in its
     * four places. The loop searches the whole text after each replacement, so it relies on the
     * inserted values, all digits here, containing no "v".
     */
    public static String buildSkillText(int skillType, int skillLevel)
    {
        String text = skillInfo[skillType][1];
        int index = 0;

        // each "v" placeholder takes the next value of the skill's level row
        while (text.indexOf("v") != -1)
        {
            text = text.substring(0, text.indexOf("v")) +
                    skillTable[skillType][skillLevel][index] +
                    text.substring(text.indexOf("v") + 1, text.length());
            index++;
        }

        // Appends the level needed for the next skill level, (skillLevel + 1) * 20, so level 0
        // adds 20 before the fixed suffix.
        text += (skillLevel + 1) * 20;
        text += "级可提升下一等级";
        return text;
    }
}
