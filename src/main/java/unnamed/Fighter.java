/*
 * A battle unit that keeps its own pose, action log and effect state, but reads and writes its
 * stats in the shared GameWorld.heroes entry chosen by index. Any change made here is therefore
 * seen by other code that uses that hero record. Incoming hits go through recordAction, which logs
 * each hit in a ten-slot ring buffer and calls applyDamage only for positive amounts. applyDamage
 * raises rage, lowers health, and either picks a pose or marks the unit dead. rest, restoreMp and
 * addExp add to the same record, and the first two cap the result at the maximum.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗单位
 */
public final class Fighter extends Unit {

    public boolean frozen = false;
    public boolean isBlocking = false;
    public int lastDamage = 0;
    public int expGain = 0;
    public int regenAmount = 0;
    public int mpRegen = 0;
    /** 动画状态 */
    public int animState = 0;
    public int comboCount = 0;
    public int shieldTurns = 0;
    // Ring buffer of the last 10 recorded actions: {damage, toggle, 0}
    public int[][] actionLog = new int[10][3];
    /**
     * Slot that the next recordAction writes; it wraps from 9 back to 0.
     */
    public int logIndex = 0;
    public boolean[] logValid = new boolean[10];
    /**
     * Alternates 0, 1, 0, ... on each recorded action and is stored in column 1 of the slot.
     */
    public int logToggle = 0;

    public Fighter(String name, int heroIndex) {
        super(name, heroIndex);
    }

    /**
     * 尝试升级英雄
     *
     * @return true if hero successfully leveled up
     */
    public final boolean tryUpgrade() {
        // levelUp decides the outcome, but the status text below is set either way, so a failed
        // attempt still shows the current level.
        boolean levelUp = GameWorld.heroes[index].levelUp();
        if (levelUp) {
            playAnim(1);
        }
        BattleContext.statusText = new StringBuffer().append(GameWorld.heroNames[index]).append("升到").append(GameWorld.heroes[index].level).append("级")
                .toString();
        return levelUp;
    }

    /**
     * 受到伤害
     *
     * @param totalDamage
     * @param battle
     */

    public final void applyDamage(int totalDamage, BattleContext battle) {
        if (totalDamage != 0) {
            // Any nonzero damage, including a negative amount, raises rage by 10, capped at
            // maxRage.
            GameWorld.heroes[index].rage = GameWorld.heroes[index].rage + 10;
            if (GameWorld.heroes[index].rage >= GameWorld.heroes[index].maxRage) {
                GameWorld.heroes[index].rage = GameWorld.heroes[index].maxRage;
            }
        }
        // health works as the remaining pool here. Reaching zero or below kills the unit
        // and clamps the pool to 0.
        GameWorld.heroes[index].health = GameWorld.heroes[index].health - totalDamage;
        if (GameWorld.heroes[index].health <= 0) {
            // On death, listener.onHit is called with 0 once per entry in effects, so three
            // effects give three calls and a null array gives none.
            if (effects != null) {
                for (int i = 0; i < effects.length; i++) {
                    battle.listener.onHit(this, 0);
                }
            }
            GameWorld.heroes[index].health = 0;
            // Index 0 and indices 1 to 2 get different death poses; any other index keeps its
            // previous animState.
            switch (index) {
                case 0:
                    animState = 10;
                    break;
                case 1:
                case 2:
                    animState = 7;
                    break;
            }
            alive = false;
        } else {
            // The low-pool pose applies only to hero 0. For example, with maxHealth 200, the pose
            // shows below 60.
            if (GameWorld.heroes[index].health < 30 * GameWorld.heroes[index].maxHealth / 100 && index == 0) {
                animState = 8;
            } else {
                animState = 1;
            }
        }
    }


    @Override
    public final void rest() {
        // Resting adds regenAmount capped at maxHealth and always revives the unit.
        GameWorld.heroes[index].health = GameWorld.heroes[index].health + regenAmount;
        if (GameWorld.heroes[index].health > GameWorld.heroes[index].maxHealth) {
            GameWorld.heroes[index].health = GameWorld.heroes[index].maxHealth;
        }
        alive = true;
        animState = 1;
        playAnim(animState);
    }

    @Override
    public final void restoreMp() {
        GameWorld.heroes[index].mana = GameWorld.heroes[index].mana + mpRegen;
        if (GameWorld.heroes[index].mana > GameWorld.heroes[index].maxMana) {
            GameWorld.heroes[index].mana = GameWorld.heroes[index].maxMana;
        }
    }

    public final void addExp(int amount) {
        // expGain holds only the latest amount, while exp accumulates.
        expGain = amount;
        GameWorld.heroes[index].exp = GameWorld.heroes[index].exp + expGain;
    }

    public final void recordAction(int damage, BattleContext battle) {

        // An active effect replaces the damage with -100000. The log stores that value, and
        // because it is not positive, applyDamage is skipped.
        if (hasShield()) {
            damage = -100000;
        }

        actionLog[logIndex][0] = damage;
        actionLog[logIndex][1] = logToggle;
        actionLog[logIndex][2] = 0;
        logValid[logIndex] = true;
        // Pre-increment then modulo wraps the index: 9 becomes 10, then 0.
        logIndex = ++logIndex % 10;
        logToggle = ++logToggle % 2;
        if (damage > 0) {
            applyDamage(damage, battle);
        }
    }


    /**
     * True as soon as any effect reports isActive; a null or empty effects array gives false.
     */
    public final boolean hasShield() {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void render(Renderer renderer, Graphics g) {
        Renderer.draw(this, g);
    }
}
