/*
 * Runs the world screen. Each update animates the scene sprites and starts any fight a script or a
 * chaser asked for, then works according to the static gameState: it runs scripts, steps the
 * battle or walks the party freely. handle maps each key with KeyMapper and routes it by gameState
 * and, inside the menu, by menuState. The scene tables, flags, party and state are static and
 * shared with ScriptSystem, BattleContext and the panels, so enterScene must load a scene before
 * update or paint reads them. save writes heroes, party, flags and money to DataStore records 0 to
 * 2 in a fixed order, and load reads them back in that same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 4, the world: loads the current scene, runs its scripts and shows its sprites. gameState
 * 0 is free play, 1 a running script, 2 the in-game menu, 3 a fight, 7 the upgrade panel opened by a
 * script.
 * In the menu, menuState 0 is its list, 1 the upgrade panel, 2 the shop, 3 the save slots.
 */
public final class GameWorld extends Screen implements BattleContext.Listener
{
    public static String[] heroNames = {"主角一", "主角二", "主角三"};
    /**
     * The walking party, leader first; load rebuilds it from the shared hero objects.
     */
    public static Hero[] party = new Hero[0];

    /**
     * Script flags and two switch banks. save writes these arrays raw and load fills them with
     * readFully, so their lengths fix the save layout.
     */
    public static byte[] flags = new byte[256];
    public static byte[] switchesA = new byte[64];
    public static byte[] switchesB = new byte[64];
    public static boolean switchChanged = false;
    /** One byte per box of every scene (1: opened), the boxes of scene s from sceneOffsets[s]. */
    public static byte[] mapFlags = new byte[64 * 16];
    /**
     * Start index of each scene's box flags in mapFlags.
     */
    public static int[] sceneOffsets = new int[64];

    public static int gameState = 0;
    /**
     * The state to come back to after a script; update sets it when a purchase's script takes
     * over, and runTriggered sets it to free play.
     */
    public static int returnState = 0;
    public static int menuState = 0;
    public static int currentChapter = 0;
    public static boolean keepAlive = false;
    public static boolean redraw = false;
    /**
     * A value of 1 means a purchase has queued a script; update clears it once the purchase screen
     * is closed.
     */
    public static int scriptFlag = 0;

    /** The tables of the loaded scene (ScriptSystem.loadScene). */
    public static MapObject[] objects = new MapObject[0];
    public static MapObject[] boxes = new MapObject[0];
    public static Chaser[] chasers = new Chaser[0];
    public static byte[][] spawnTable = new byte[0][];
    public static byte[][] routeTable = new byte[0][];
    public static int[][] triggerTable = new int[0][];
    public static int[][] triggerData = new int[0][];
    /** Sprites by the ids the scripts use: objects 50 + i, boxes 150 + i. */
    public static Animation[] animations = new Animation[256];

    /** The world that takes the keys, also those a script sends in another state. */
    public static GameWorld actionHandler = null;

    /**
     * Equipment rows: six slots of ten levels, slot s from row 30 * s (slots 4 and 5 from 120 and
     * 130). Columns: 0 slot, 1 price in silver, 2 to 4 stats, 5 the maxHp it needs, 6 colour.
     */
    public static int[][] statTable = new int[140][7];
    public static String[][] statNames = new String[140][1];

    /**
     * Builds the equipment table. Slots 0 to 3 start at row 30 * slot, and slots 4 and 5 start at
     * 120 + 10 * (slot - 4), so slot 5 at level 3 is row 133.
     */
    static
    {
        for (int slot = 0; slot < 6; slot++)
        {
            int first = slot < 4 ? slot * 30 : 120 + (slot - 4) * 10;
            for (int level = 0; level < 10; level++)
            {
                int[] row = statTable[first + level];
                row[0] = slot;
                // The price rises by 1000 per level from 1000, and the maxHp needed rises by 100
                // per level from 5000.
                row[1] = (level + 1) * 1000;
                row[2] = level * 20;
                row[3] = level * 15;
                row[4] = level * 100;
                row[5] = 5000 + level * 100;
                // Integer maths: level * 8 / 10 gives 0 for levels 0 and 1 and 7 for level 9.
                row[6] = level * 8 / 10;
                statNames[first + level][0] = "装备" + (slot + 1) + " +" + level;
            }
        }
        for (int scene = 0; scene < sceneOffsets.length; scene++)
        {
            // 16 box flags per scene, so 64 scenes fill all 1024 bytes of mapFlags; box 3 of scene
            // 2 uses flag 35.
            sceneOffsets[scene] = scene * 16;
        }
    }

    public ShopMenu dialog = null;
    public UpgradePanel upgradePanel = null;
    /** A message over the world, such as "银两不足"; any key clears it. */
    public String notice = null;
    /**
     * The key that opens the menu while a script runs. update clears it before the script runs
     * each frame, so it stays set only while the running script keeps sending it through
     * pushScreen.
     */
    private int pushedKey = 0;
    /** The in-game menu's entries: the panels' own titles, then saving. */
    private static final String[] MENU = {"装备升级", "技能升级", "真元兑换", "游戏商城", "保存游戏"};
    private int menuCursor = 0;
    /** The fight: its context, the enemy aimed at, the state it ends in, its experience. */
    private BattleContext battle = new BattleContext();
    private Renderer renderer = new Renderer();
    /**
     * Index into BattleContext.enemies of the enemy that attacks hit.
     */
    private int target = 0;
    private int battleReturn = 0;
    private int battleExp = 0;
    /** The state the menu goes back to when it closes. */
    private int menuReturn = 0;
    /** The direction key held down in the free state, 0 when none. */
    private int heldKey = 0;
    /**
     * Frames that the held key has been down; automatic walking starts once this passes 3.
     */
    private int heldFrames = 0;
    /** Pixels the leader walks a step. */
    private static final int STEP = 8;

    /**
     * Sets the statics through which other classes reach this world (actionHandler,
     * BattleContext.game, the battle listener), then builds the ScriptSystem with it.
     */
    public GameWorld(GameCanvas canvas)
    {
        this.canvas = canvas;
        actionHandler = this;
        BattleContext.game = this;
        battle.listener = this;
        new ScriptSystem(this);
    }

    /** A new game's world: flags, switches and opened boxes cleared. */
    public static void initWorld()
    {
        flags = new byte[256];
        switchesA = new byte[64];
        switchesB = new byte[64];
        mapFlags = new byte[64 * 16];
        gameState = 0;
        returnState = 0;
        menuState = 0;
    }

    /**
     * startMode 0 starts a new game at the start scene, and 2 to 4 load save slot startMode - 2.
     * Both cases set startMode to 1, so a later entry only reloads the current scene. The method
     * always returns true because loading finishes in one call.
     */
    public boolean initResources()
    {
        if (Screen2.startMode == 0)
        {
            Screen2.sceneId = Screen2.startScene;
            Screen2.entryIndex = 0;
            currentChapter = Screen2.startChapter;
            Screen2.startMode = 1;
        }
        else if (Screen2.startMode >= 2)
        {
            int slot = Screen2.startMode - 2;
            Screen2.startMode = 1;
            try
            {
                load(slot);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The loaded first hero's position is kept before enterScene loads the scene afresh;
            // every member is then placed on it and the view is recentred.
            int x = heroes[0].posX;
            int y = heroes[0].posY;
            enterScene();
            for (int i = 0; i < party.length; i++)
            {
                party[i].setPosition(x, y);
            }
            centerCamera();
            return true;
        }
        enterScene();
        return true;
    }

    /** Loads scene Screen2.sceneId at entry Screen2.entryIndex and starts its opening script. */
    private void enterScene()
    {
        // Script state is cleared and the world set to free play before the scene tables are
        // replaced.
        ScriptSystem.reset();
        gameState = 0;
        returnState = 0;
        ScriptSystem.loadScene();
        // The sprite ids are rebuilt for each scene. Objects take 50 + i and boxes 150 + i, which
        // leaves room for 100 objects and 106 boxes in the 256 slots.
        animations = new Animation[256];
        for (int i = 0; i < objects.length; i++)
        {
            animations[50 + i] = objects[i];
            // An object of kind 10 shows its first trigger flag (MapObject.paint).
            objects[i].mode = objects[i].kind;
        }
        for (int i = 0; i < boxes.length; i++)
        {
            animations[150 + i] = boxes[i];
        }
        // Followers start stacked on the leader and every history index rewinds to 0, so they
        // trail only after the leader walks.
        for (int i = 1; i < party.length; i++)
        {
            party[i].setPosition(party[0].posX, party[0].posY);
        }
        for (int i = 0; i < party.length; i++)
        {
            party[i].visible = true;
            party[i].historyIndex = 0;
        }
        centerCamera();
    }

    private static void centerCamera()
    {
        // The first setTile refreshes visibleCols and visibleRows from the screen size, which the
        // centring arguments of the second call need. On a 240 by 320 screen (10 by 13 tiles), a
        // leader at (300, 240) gives tile (12, 9) and a top-left corner of (7, 3).
        Camera.setTile(0, 0);
        Camera.setTile(party[0].posX / 24 - Camera.visibleCols / 2, (party[0].posY - 1) / 24 - Camera.visibleRows / 2);
        refresh();
    }

    /** Brings every sprite's screen position up to date with the camera. */
    public static void refresh()
    {
        // Each sprite recomputes onScreen, which paint uses to skip the sprites that are not
        // shown.
        for (int i = 0; i < party.length; i++)
        {
            party[i].checkOnScreen();
        }
        for (int i = 0; i < objects.length; i++)
        {
            objects[i].checkOnScreen();
        }
        for (int i = 0; i < boxes.length; i++)
        {
            boxes[i].checkOnScreen();
        }
    }

    /** After a flag changed: the sprites that follow flags are drawn anew. */
    public static void applyFlags()
    {
        // Marks the world for redrawing and recomputes which sprites show, so a flag change
        // appears on the next frame.
        redraw = true;
        refresh();
    }

    public static void loadChapter(int chapter)
    {
        // Only stores the number; the chapter is saved and loaded with the game.
        currentChapter = chapter;
    }

    /** Puts the party on the tile of spawn row n and the view around it. */
    public static void setSpawnPoint(int n)
    {
        for (int i = 0; i < party.length; i++)
        {
            // A spawn row holds a tile column and row, and the position is that tile's bottom
            // centre, matching the bottom-centre anchor that sprites are drawn from: tile (3, 5)
            // gives (84, 144).
            party[i].setPosition(spawnTable[n][0] * 24 + 12, spawnTable[n][1] * 24 + 24);
            party[i].historyIndex = 0;
        }
        centerCamera();
    }

    /** While a script lets the menu be used (opcode 45), key opens it. */
    public void pushScreen(int key, boolean allowed)
    {
        // A key that is not allowed is stored as 0, and handle never opens the menu on 0.
        pushedKey = allowed ? key : 0;
    }

    public void update()
    {
        // Scene sprites animate in every state, including the menu and fights.
        for (int i = 0; i < objects.length; i++)
        {
            objects[i].tick();
        }
        for (int i = 0; i < boxes.length; i++)
        {
            boxes[i].tick();
        }
        pushedKey = 0;
        if (scriptFlag == 1 && !Screen2.active)
        {
            // a purchase put its script in place: it runs once the purchase screen is closed
            scriptFlag = 0;
            // A script that is already running keeps its saved return state; otherwise the current
            // state is kept to go back to.
            returnState = gameState == 1 ? returnState : gameState;
            gameState = 1;
        }
        // ready is false while a scripted fight is due. It is set true at once so the fight starts
        // only once. slotFlags holds two bytes per slot, kind then level. When the fight is won it
        // returns to state 1, the script.
        if (gameState == 1 && BattleContext.slots != null && !BattleContext.ready)
        {
            // a script's fight (opcode 23): one enemy per slot, its kind and level from slotFlags
            BattleContext.ready = true;
            for (int i = 0; i < BattleContext.slots.length; i++)
            {
                BattleContext.slots[i] = new ScriptSlot(BattleContext.slotFlags[i * 2], BattleContext.slotFlags[i * 2 + 1]);
            }
            startBattle(BattleContext.slots, 1);
            // Nulled so that the check does not start the fight again.
            BattleContext.slots = null;
        }
        else if (gameState == 0 && BattleContext.pendingArgs != null)
        {
            // a fight a script asked for (opcode 25): pendingArgs[1] enemies of level pendingArgs[0]
            ScriptSlot[] slots = new ScriptSlot[BattleContext.pendingArgs[1]];
            for (int i = 0; i < slots.length; i++)
            {
                slots[i] = new ScriptSlot(0, BattleContext.pendingArgs[0]);
            }
            BattleContext.pendingArgs = null;
            // A fight won here returns to free play.
            startBattle(slots, 0);
        }
        // gameState is read again at this point, so a fight started just above gets its first
        // battle update in this same frame.
        if (gameState == 1)
        {
            ScriptSystem.update();
        }
        else if (gameState == 3)
        {
            updateBattle();
        }
        else if (gameState == 0)
        {
            // a key held down walks on after a short pause
            if (heldKey != 0 && ++heldFrames > 3)
            {
                // The press itself walks one step, the next three frames wait, and from the fourth
                // frame on the party walks one step per frame while the key stays down.
                walk(heldKey);
            }
            // Chasers move and screen positions refresh only in free play.
            updateChasers();
            refresh();
        }
    }

    /** The tile under a sprite's foot point, as {column, row}. */
    static int[] tileOf(Animation sprite)
    {
        // posY is the foot point at the bottom edge, so posY - 1 is the last pixel row inside the
        // sprite: a sprite at y 144 stands on row 5, not 6.
        return new int[] {sprite.posX / 24, (sprite.posY - 1) / 24};
    }

    /** The tile in front of the leader, by its facing (state): 0 up, 1 down, 2 left, 3 right. */
    static int[] tileInFront()
    {
        int[] tile = tileOf(party[0]);
        int facing = party[0].state;
        tile[0] += facing == 2 ? -1 : facing == 3 ? 1 : 0;
        tile[1] += facing == 0 ? -1 : facing == 1 ? 1 : 0;
        return tile;
    }

    /**
     * Returns the first visible sprite whose foot tile matches, or null; hidden sprites never
     * block or respond.
     */
    private static MapObject spriteAt(MapObject[] sprites, int[] tile)
    {
        for (int i = 0; i < sprites.length; i++)
        {
            int[] at = tileOf(sprites[i]);
            if (sprites[i].visible && at[0] == tile[0] && at[1] == tile[1])
            {
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * One step of the leader for a mapped direction key; the followers take the steps the member
     * before them took four steps ago, and the view follows. Objects and boxes block the way.
     */
    private void walk(int key)
    {
        // Actions -1 to -4 become directions 0 up, 1 down, 2 left and 3 right; any other value
        // counts as right.
        int direction = key == -1 ? 0 : key == -2 ? 1 : key == -3 ? 2 : 3;
        Hero leader = party[0];
        // Turning restarts the action of the new direction, while walking straight on keeps its
        // frames running.
        if (leader.state != direction)
        {
            leader.setState(direction);
        }
        // The walk animation advances even when the step is blocked.
        leader.tick();
        int dx = direction == 2 ? -STEP : direction == 3 ? STEP : 0;
        int dy = direction == 0 ? -STEP : direction == 1 ? STEP : 0;
        // The move is tried and then undone, because direction ^ 1 is the opposite direction (0
        // and 1, 2 and 3 swap). Only the check sees the moved position. Tile 0's bottom centre is
        // (12, 24), so the left and top map edges block.
        leader.move(direction, STEP);
        boolean blocked = leader.posX < 12 || leader.posY < 24 || spriteAt(objects, tileOf(leader)) != null
                || spriteAt(boxes, tileOf(leader)) != null;
        leader.move(direction ^ 1, STEP);
        if (blocked)
        {
            return;
        }
        // Followers move from the back, so each one reads its predecessor's history before the
        // predecessor records this step. An entry with zero dx and dy counts as no step yet, so
        // the follower stands still.
        for (int i = party.length - 1; i > 0; i--)
        {
            int[] history = party[i - 1].history;
            int entry = party[i - 1].historyIndex * 3;
            if (history[entry] != 0 || history[entry + 1] != 0)
            {
                party[i].recordMove(history[entry], history[entry + 1], history[entry + 2]);
                party[i].setState(history[entry + 2]);
            }
        }
        leader.recordMove(dx, dy, direction);
        // The view pans one full step and then goes back to the default speed, so other pans keep
        // their own pace.
        Camera.moveSpeed = STEP;
        Camera.pan(direction);
        Camera.moveSpeed = Camera.defaultSpeed;
        refresh();
    }

    /** Fire: the box or object in front of the leader runs its matching trigger script. */
    private void act()
    {
        int[] tile = tileInFront();
        // A box wins over an object on the same tile.
        MapObject box = spriteAt(boxes, tile);
        if (box != null)
        {
            // Opened boxes are tracked per scene: box 153 in scene 2 uses flag 2 * 16 + 3 = 35.
            int index = box.spriteId - 150;
            int flag = sceneOffsets[Screen2.sceneId] + index;
            // checkTrigger gives -1 when no trigger matches; a box that is already opened never
            // runs again.
            if (mapFlags[flag] == 0 && box.checkTrigger() != -1)
            {
                mapFlags[flag] = 1;
                // Switches the box to action 2.
                box.setAction(2);
                runTriggered();
            }
            return;
        }
        MapObject object = spriteAt(objects, tile);
        if (object != null && object.checkTrigger() != -1)
        {
            runTriggered();
        }
    }

    /** Runs the script that a trigger chose (ScriptSystem.scriptId). */
    private static void runTriggered()
    {
        // A triggered script records free play as the state to return to.
        returnState = 0;
        ScriptSystem.startScript(0);
        gameState = 1;
    }

    /** Moves every chaser; one that touches the leader vanishes and starts a fight. */
    private void updateChasers()
    {
        for (int i = 0; i < chasers.length; i++)
        {
            Chaser chaser = chasers[i];
            chaser.tick();
            // The flag is read before update, so a chaser that is already vanishing cannot start a
            // second fight. Touching is a gap of under 12 pixels in both screen coordinates.
            boolean wasVanishing = chaser.vanishing;
            chaser.update();
            if (chaser.active && !wasVanishing && chaser.inView
                    && Math.abs(chaser.x - party[0].x) < 12 && Math.abs(chaser.y - party[0].y) < 12)
            {
                chaser.vanishing = true;
                encounter(chaser);
            }
        }
    }

    /** A chaser touched the leader: a fight with one kind-0 enemy at level 1. */
    private void encounter(Chaser chaser)
    {
        // The chaser's own data plays no part in the fight.
        startBattle(new ScriptSlot[] {new ScriptSlot(0, 1)}, 0);
    }

    /**
     * Opens a fight: the party as Fighters, one enemy per slot (health, 武力 and 防御 growing with its
     * level); when it is won the world goes back to returnTo.
     */
    private void startBattle(ScriptSlot[] slots, int returnTo)
    {
        BattleContext.units = new Unit[party.length];
        for (int i = 0; i < party.length; i++)
        {
            // Each fighter loads the sprite hero0N, where N is the party member's type + 1.
            Fighter fighter = new Fighter("/animationFile/hero0" + (party[i].type + 1), party[i].type);
            fighter.effects = new Unit.Effect[] {new Unit.Effect()};
            // Regeneration is a tenth of the hero's maximum, e.g. 500 health per regeneration for
            // a maximum of 5000.
            fighter.regenAmount = heroes[fighter.index].maxHealth / 10;
            fighter.mpRegen = heroes[fighter.index].maxMana / 10;
            // A hero at 0 health enters the fight already down.
            fighter.alive = heroes[fighter.index].health > 0;
            fighter.x = Screen2.width - 40;
            // The party stands on the right, 40 pixels apart from the screen centre down; the
            // enemies stand at x 50, starting 40 pixels above the centre.
            fighter.y = Screen2.centerY + i * 40;
            BattleContext.units[i] = fighter;
        }
        BattleContext.enemies = new Unit[slots.length];
        battleExp = 0;
        for (int i = 0; i < slots.length; i++)
        {
            // Kind 0 uses the plain guai sprite, and kind k uses guai followed by k.
            Unit enemy = new Unit("/animationFile/guai" + (slots[i].kind == 0 ? "" : String.valueOf(slots[i].kind)), i);
            // Levels below 1 count as 1, and the stats scale linearly. Level 3 gives 9000 health,
            // 900 武力 and 300 防御, and adds 30 to the experience the fight pays.
            int level = Math.max(1, slots[i].level);
            enemy.hp = 3000 * level;
            enemy.attack = 300 * level;
            enemy.defense = 100 * level;
            enemy.x = 50;
            enemy.y = Screen2.centerY - 40 + i * 40;
            battleExp += 10 * level;
            BattleContext.enemies[i] = enemy;
        }
        BattleContext.currentId = 0;
        BattleContext.statusText = "";
        BattleContext.setMode(0);
        target = 0;
        battleReturn = returnTo;
        gameState = 3;
    }

    /** A fighter fell: its effects end with it. */
    public void onHit(Unit unit, int amount)
    {
        // Reached through battle.listener. amount replaces, rather than adds to, every effect's
        // remaining turns.
        for (int i = 0; i < unit.effects.length; i++)
        {
            unit.effects[i].turns = amount;
        }
    }

    /**
     * Gives false for an empty array, so a fight without enemies counts as won at once.
     */
    private static boolean anyAlive(Unit[] units)
    {
        for (int i = 0; i < units.length; i++)
        {
            if (units[i].alive)
            {
                return true;
            }
        }
        return false;
    }

    private void updateBattle()
    {
        // Outcomes are checked only in mode 0, so each fight is decided once. Enemies are checked
        // first, so a round in which both sides fall counts as a win.
        if (BattleContext.mode == 0 && !anyAlive(BattleContext.enemies))
        {
            // won: experience for the standing fighters, then everyone rests
            BattleContext.setMode(1);
            BattleContext.statusText = "战斗胜利";
            for (int i = 0; i < BattleContext.units.length; i++)
            {
                Fighter fighter = (Fighter) BattleContext.units[i];
                if (fighter.alive)
                {
                    fighter.addExp(battleExp);
                    // Repeats so that one large experience gain can give several levels.
                    while (fighter.tryUpgrade())
                    {
                    }
                }
                // Every fighter rests, the fallen included.
                fighter.rest();
            }
        }
        else if (BattleContext.mode == 0 && !anyAlive(BattleContext.units))
        {
            BattleContext.setMode(2);
            BattleContext.statusText = "战斗失败";
            // Mode 2 now waits on the purchase screen that this opens.
            GameCanvas.smsScreen.prepareSms(5);
        }
        else if (BattleContext.mode == 2 && !Screen2.active && anyAlive(BattleContext.units))
        {
            // revived by the purchase: the fight goes on
            BattleContext.setMode(0);
        }
    }

    /** The party strikes the enemy aimed at, then each enemy strikes a fighter. */
    private void attack()
    {
        // Each standing fighter hits the aimed enemy for 武力 minus 防御, at least 1: 800 against 300
        // takes 500. The enemy is read on every pass, so after a kill the later fighters hit the
        // newly aimed one.
        for (int i = 0; i < BattleContext.units.length; i++)
        {
            Unit enemy = BattleContext.enemies[target];
            if (!BattleContext.units[i].alive || !enemy.alive)
            {
                continue;
            }
            enemy.hp -= Math.max(1, heroes[BattleContext.units[i].index].attack - enemy.defense);
            if (enemy.hp <= 0)
            {
                enemy.hp = 0;
                enemy.alive = false;
                nextTarget(1);
            }
        }
        for (int i = 0; i < BattleContext.enemies.length; i++)
        {
            Unit enemy = BattleContext.enemies[i];
            if (!enemy.alive || !anyAlive(BattleContext.units))
            {
                continue;
            }
            Fighter fighter;
            do
            {
                // The retry loop ends because anyAlive has just proved that some fighter stands.
                fighter = (Fighter) BattleContext.units[Utils.randomInt(BattleContext.units.length)];
            }
            while (!fighter.alive);
            // Damage is the enemy's 武力 minus the hero's 防御, at least 1, handed to the fighter
            // together with this fight's context.
            fighter.recordAction(Math.max(1, enemy.attack - heroes[fighter.index].defense), battle);
            fighter.playAnim(fighter.animState);
        }
        // At the end of the round, standing units restore mana and the first effect loses one
        // turn, down to no lower than 0.
        for (int i = 0; i < BattleContext.units.length; i++)
        {
            Unit unit = BattleContext.units[i];
            if (unit.alive)
            {
                unit.restoreMp();
            }
            if (unit.effects[0].turns > 0)
            {
                unit.effects[0].turns--;
            }
        }
    }

    /** Aims at the next standing enemy in the given direction. */
    private void nextTarget(int step)
    {
        for (int i = 0; i < BattleContext.enemies.length; i++)
        {
            // Adding the length keeps the value non-negative when step is -1: target 0 of 3 goes
            // to 2. After as many tries as there are enemies, a step of ±1 comes back to the
            // start, so the aim is left unchanged when no enemy stands.
            target = (target + step + BattleContext.enemies.length) % BattleContext.enemies.length;
            if (BattleContext.enemies[target].alive)
            {
                return;
            }
        }
    }

    private void battleKey(int key, int action)
    {
        switch (BattleContext.mode)
        {
            case 0:
                // Up or left aims back, down or right aims forward, and fire attacks.
                if (action == -1 || action == -3)
                {
                    nextTarget(-1);
                }
                else if (action == -2 || action == -4)
                {
                    nextTarget(1);
                }
                else if (action == -5)
                {
                    attack();
                }
                else if (key == KeyMapper.menuKey)
                {
                    // The menu key offers purchase 6 during the fight.
                    GameCanvas.smsScreen.prepareSms(6);
                }
                else if (key == '1' && SmsPurchaseScreen.purchaseCounts[3] > 0)
                {
                    // 护体罡气, bought as item 3: a shield on every fighter for three turns
                    for (int i = 0; i < BattleContext.units.length; i++)
                    {
                        BattleContext.units[i].effects[0].turns = 3;
                    }
                }
                break;
            // After a win any key clears the enemies and returns to the state that startBattle
            // stored; keys do nothing while the fight is lost.
            case 1:
                BattleContext.enemies = new Unit[0];
                gameState = battleReturn;
                break;
        }
    }

    private void paintBattle(Graphics g)
    {
        g.setClip(0, 0, Screen2.width, Screen2.height);
        g.setColor(0x202030);
        g.fillRect(0, 0, Screen2.width, Screen2.height);
        g.setFont(Utils.font);
        for (int i = 0; i < BattleContext.enemies.length; i++)
        {
            Unit enemy = BattleContext.enemies[i];
            if (enemy.alive)
            {
                Renderer.draw(enemy, g);
                // The aimed enemy's health is shown highlighted.
                g.setColor(i == target ? 0xffff00 : 0xffffff);
                g.drawString(String.valueOf(enemy.hp), enemy.x + 16, enemy.y - 20, 20);
            }
        }
        for (int i = 0; i < BattleContext.units.length; i++)
        {
            Fighter fighter = (Fighter) BattleContext.units[i];
            fighter.render(renderer, g);
            // A fallen fighter's health is shown in red.
            g.setColor(fighter.alive ? 0xffffff : 0xff4040);
            g.drawString(heroes[fighter.index].health + "/" + heroes[fighter.index].maxHealth, fighter.x - 16, fighter.y - 20, 24);
        }
        g.setColor(0xffffff);
        g.drawString(BattleContext.statusText, Screen2.centerX, 10, 17);
        g.drawString("千钧破", 0, Screen2.height, 36);
    }

    public void keyPressed(int key)
    {
        handle(key);
    }

    /** Handles a key as the current gameState decides. */
    public void handle(int key)
    {
        // The key is mapped first; any key pressed while a notice shows only clears the notice.
        int action = KeyMapper.mapKey(key);
        if (notice != null)
        {
            notice = null;
            return;
        }
        switch (gameState)
        {
            case 0:
                // The raw menu key is checked before the mapped action, so it wins even if it also
                // maps to an action.
                if (key == KeyMapper.menuKey)
                {
                    openMenu();
                }
                else if (action >= -4 && action <= -1)
                {
                    // The key is stored for automatic walking and one step is taken at once.
                    heldKey = action;
                    heldFrames = 0;
                    walk(action);
                }
                else if (action == -5)
                {
                    act();
                }
                break;
            case 1:
                // While a script allows it, that key opens the menu instead of reaching the
                // script; otherwise the script gets both the mapped action and the raw key.
                if (key == pushedKey && key != 0)
                {
                    openMenu();
                    break;
                }
                ScriptSystem.onEvent(action);
                ScriptSystem.onButton(key);
                break;
            case 2:
                menuKey(action);
                break;
            case 3:
                battleKey(key, action);
                break;
            case 7:
                // menuState is set to 1 so the panel can signal that it closed by leaving
                // menuState at 0, after which the script resumes.
                menuState = 1;
                upgradePanel.onKey(action);
                if (menuState == 0)
                {
                    upgradePanel = null;
                    gameState = 1;
                }
                break;
        }
    }

    private void openMenu()
    {
        // The menu can open from free play or from a script, and it goes back to whichever one
        // opened it.
        menuReturn = gameState;
        gameState = 2;
        menuState = 0;
        menuCursor = 0;
    }

    private void menuKey(int action)
    {
        switch (menuState)
        {
            case 0:
                if (action == -1 || action == -2)
                {
                    // Up adds length - 1, which is one step back in the cycle: from 0 it goes to
                    // 4.
                    menuCursor = (menuCursor + (action == -1 ? MENU.length - 1 : 1)) % MENU.length;
                }
                else if (action == -7)
                {
                    gameState = menuReturn;
                }
                else if (action == -5 || action == -6)
                {
                    // Entries 0 to 2 open the upgrade panel on that page, entry 3 the shop and
                    // entry 4 the save slots.
                    if (menuCursor < 3)
                    {
                        upgradePanel = new UpgradePanel();
                        upgradePanel.open(menuCursor);
                        menuState = 1;
                    }
                    else if (menuCursor == 3)
                    {
                        dialog = new ShopMenu(this);
                        dialog.loadImages();
                        menuState = 2;
                    }
                    else
                    {
                        menuState = 3;
                        menuCursor = 0;
                    }
                }
                break;
            case 1:
                upgradePanel.onKey(action);
                break;
            case 2:
                dialog.handleKey(action);
                break;
            case 3:
                if (action == -1 || action == -2)
                {
                    // Three save slots; adding 2 is one step back modulo 3.
                    menuCursor = (menuCursor + (action == -1 ? 2 : 1)) % 3;
                }
                else if (action == -5 || action == -6)
                {
                    // the slot list shows the new summary at once
                    save(menuCursor);
                }
                else if (action == -7)
                {
                    // Leaving the slots puts the cursor back on 保存游戏.
                    menuState = 0;
                    menuCursor = 4;
                }
                break;
        }
    }

    /** Writes the game to save slot 0 to 2: a summary, then the heroes, party, world and money. */
    public static void save(int slot)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The two summary strings come first so that readSaveInfo can read them without
            // parsing the rest. From here the order must match load exactly. The arrays are
            // written without their lengths, so their sizes must not change between saving and
            // loading.
            out.writeUTF(ScriptSystem.currentSceneName + " " + heroes[0].level + "级");
            out.writeUTF("银两" + PlayerStats.silver + " 金" + PlayerStats.gold);
            for (int i = 0; i < heroes.length; i++)
            {
                heroes[i].save(out);
            }
            // Party size and member types are stored as single bytes; load uses each type as an
            // index into heroes.
            out.writeByte(party.length);
            for (int i = 0; i < party.length; i++)
            {
                out.writeByte(party[i].type);
            }
            out.write(flags);
            out.write(switchesA);
            out.write(switchesB);
            out.write(mapFlags);
            // Written as gold, silver, gems, totalExp, chapter, scene and entry, the order in
            // which load reads them back.
            out.writeInt(PlayerStats.gold);
            out.writeInt(PlayerStats.silver);
            out.writeInt(PlayerStats.gems);
            out.writeInt(PlayerStats.totalExp);
            out.writeInt(currentChapter);
            out.writeInt(Screen2.sceneId);
            out.writeInt(Screen2.entryIndex);
            DataStore.write(slot, bytes.toByteArray());
            // Refreshes the slot summaries so the list shows the new save at once.
            readSaveInfo();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Fills Screen2.saveInfo from the save records: "无记录" for an empty slot. */
    public static void readSaveInfo()
    {
        for (int slot = 0; slot < 3; slot++)
        {
            byte[] data = DataStore.read(slot);
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // An empty record makes readUTF throw at once, and that is how an unused slot is
                // detected.
                Screen2.saveInfo[slot][0] = in.readUTF();
                Screen2.saveInfo[slot][2] = in.readUTF();
            }
            catch (Exception e)
            {
                Screen2.saveInfo[slot][0] = "无记录";
                Screen2.saveInfo[slot][2] = "";
            }
        }
    }

    /** Reads save slot 0 to 2 back into the heroes, party, world and money; then its scene loads. */
    private static void load(int slot) throws Exception
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(DataStore.read(slot)));
        // The two summary strings are skipped.
        in.readUTF();
        in.readUTF();
        for (int i = 0; i < heroes.length; i++)
        {
            heroes[i].load(in);
        }
        party = new Hero[in.readByte()];
        for (int i = 0; i < party.length; i++)
        {
            // Party members are the shared hero objects, picked by saved type and marked as being
            // in the party.
            party[i] = heroes[in.readByte()];
            party[i].inParty = true;
        }
        // readFully fills the existing arrays, so they must have the lengths that save wrote.
        in.readFully(flags);
        in.readFully(switchesA);
        in.readFully(switchesB);
        in.readFully(mapFlags);
        PlayerStats.gold = in.readInt();
        PlayerStats.silver = in.readInt();
        PlayerStats.gems = in.readInt();
        PlayerStats.totalExp = in.readInt();
        currentChapter = in.readInt();
        Screen2.sceneId = in.readInt();
        Screen2.entryIndex = in.readInt();
    }

    public void keyReleased(int key)
    {
        // Releasing any key stops automatic walking, whichever key was held.
        heldKey = 0;
    }

    public void paint(Graphics g)
    {
        // During a fight only the battle screen is drawn.
        if (gameState == 3)
        {
            paintBattle(g);
            return;
        }
        g.setClip(0, 0, Screen2.width, Screen2.height);
        g.setColor(0x2c4a2c);
        g.fillRect(0, 0, Screen2.width, Screen2.height);
        for (int i = 0; i < boxes.length; i++)
        {
            if (boxes[i].onScreen)
            {
                boxes[i].paint(g);
            }
        }
        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i].onScreen)
            {
                objects[i].paint(g);
            }
        }
        for (int i = 0; i < chasers.length; i++)
        {
            if (chasers[i].inView && chasers[i].visible)
            {
                chasers[i].paint(g);
            }
        }
        // The party is drawn from last to first, so the leader ends up on top.
        for (int i = party.length - 1; i >= 0; i--)
        {
            if (party[i].onScreen)
            {
                party[i].paint(g);
            }
        }
        if (ScriptSystem.hasTint)
        {
            int[] row = new int[Screen2.width];
            // A script's tint is laid over the scene one row at a time with drawRGB alpha. The top
            // byte 0x60 (96 of 255, about 38 percent) is the opacity, and the three tint values
            // give red, green and blue.
            int color = 0x60000000 | (ScriptSystem.tintValues[0] & 255) << 16 | (ScriptSystem.tintValues[1] & 255) << 8 | ScriptSystem.tintValues[2] & 255;
            for (int i = 0; i < row.length; i++)
            {
                row[i] = color;
            }
            for (int y = 0; y < Screen2.height; y++)
            {
                g.drawRGB(row, 0, Screen2.width, 0, y, Screen2.width, 1, true);
            }
        }
        // The script layer is drawn above the tint, and the clip is then reset so the panels below
        // cover the whole screen whatever clip the script layer left.
        ScriptSystem.render(g);
        g.setClip(0, 0, Screen2.width, Screen2.height);
        if (gameState == 7 && upgradePanel != null)
        {
            upgradePanel.render(g);
        }
        if (gameState == 2)
        {
            paintMenu(g);
        }
        if (notice != null)
        {
            drawMessage(g, notice);
        }
    }

    private void paintMenu(Graphics g)
    {
        // The upgrade panel and the shop draw themselves in place of the list.
        if (menuState == 1)
        {
            upgradePanel.render(g);
            return;
        }
        if (menuState == 2)
        {
            dialog.paint(g);
            return;
        }
        // A 176 by 204 box centred on the screen; the list lines, or the three save summaries, are
        // 30 pixels apart.
        int x = (Screen2.width - 176) / 2;
        int y = (Screen2.height - 204) / 2;
        g.setClip(0, 0, Screen2.width, Screen2.height);
        Utils.drawPanel(g, x, y, 176, 204, 1068116);
        g.setFont(Utils.font);
        for (int i = 0; i < (menuState == 3 ? 3 : MENU.length); i++)
        {
            g.setColor(i == menuCursor ? 16776500 : 12832398);
            g.drawString(menuState == 3 ? Screen2.saveInfo[i][0] : MENU[i], Screen2.centerX, y + 20 + i * 30, 17);
        }
        g.setColor(0xffffff);
        g.drawString("确定", 0, Screen2.height, 36);
        g.drawString("返回", Screen2.width, Screen2.height, 40);
    }

    private static void drawMessage(Graphics g, String text)
    {
        int x = (Screen2.width - 176) / 2;
        // A 26-pixel box whose top is 15 pixels above Screen2.topY.
        int y = Screen2.topY - 15;
        g.setClip(0, 0, Screen2.width, Screen2.height);
        Utils.drawPanel(g, x, y, 176, 26, 14914);
        g.setFont(Utils.font);
        g.setColor(12832398);
        g.drawString(text, Screen2.centerX, y + 2, 17);
    }

    /**
     * The scene sprites drop their images and the music stops; the party heroes are static and
     * keep theirs.
     */
    public void release()
    {
        for (int i = 0; i < objects.length; i++)
        {
            objects[i].dispose();
        }
        for (int i = 0; i < boxes.length; i++)
        {
            boxes[i].dispose();
        }
        for (int i = 0; i < chasers.length; i++)
        {
            chasers[i].dispose();
        }
        Screen2.music.stop();
    }
}
