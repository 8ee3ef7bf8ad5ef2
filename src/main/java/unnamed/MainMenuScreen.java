/*
 * Runs the title menu: it loads two images over staged initResources calls, draws a background
 * with two animations and a seven-item menu strip, and sends every key through a state machine
 * held in screenState. State 8 is the menu itself; from it the player reaches settings (3), help
 * (4), about (5), exit confirmation (6), save slots (7) and an info sub-screen (888), while 999 is
 * an advert page. Starting or loading a game rebuilds the static heroes array and asks the canvas
 * for screen 4, with Screen2.startMode set to 0 for a fresh start or 2 to 4 for slots 0 to 2.
 * release drops the images, animations and music, so it must come after the last paint.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Screen {

    /**
     * Drives both paint and keyPressed. The values used are 3, 4, 5, 6, 7, 8, 888 and 999; any
     * other value draws only the panel and ignores keys.
     */
    private int screenState = 0; //当前界面状态

    /**
     * Ten slots, of which loadImages fills only 0 (background) and 3 (menu strip image).
     */
    private Image[] images = null; //资源文件

    /**
     * Shared by help and about; opening either one clears it and wraps its own text again, then
     * resets pageIndex and pageCount.
     */
    private Vector helpLines = new Vector();//帮助/关于的分行文本

    /**
     * Any non-zero value draws the prompt box, but keys are only handled for 0 and 2.
     */
    private int loadPromptShown = 0; //0:存档选择 2:确认框

    /**
     * Ranges from 0 to 6 and wraps at both ends; it picks both the strip image drawn and the
     * action taken on confirm.
     */
    private int menuCursor = 0;
    private String promptText = ""; //确认框提示文字

    public Animation leftAnimation = new Animation("/animationFile/bagua", 0); //左侧动画
    public Animation rightAnimation = new Animation("/animationFile/bagua", 0); //右侧动画

    public InfoOverlay subScreen; //子菜单(查看其他游戏)
    public boolean exitConfirmed = false;

    /**
     * Ranges from 0 to 2 and wraps; it is reset to 0 when leaving the slot list.
     */
    public int saveSlot = 0; //选中的存档位
    /**
     * Counts from 1; page p shows helpLines entries 7(p-1) to 7(p-1)+6.
     */
    public int pageIndex = 0; //当前页
    public int pageCount = 0; //总页数
    /**
     * Passed to the soft-key label drawing. It is set to 120 on load and on each cursor move, set
     * to 0 on opening the sub-screen, and wraps to 0 past 100000.
     */
    private int animTimer = 0; //动画计时

    //游戏剧情简介/操作说明///////////////////////////////////////////////////
    public static String[] storyText = {
        "剧情介绍：",
        "天地玄黄，宇宙洪荒！上古以来即有修真炼道之士，苦苦钻研，以求长生。然天地万物有灵，人心无极，为求捷径，无数修真者堕入魔道，正邪之别，日见雏形。十八年前，正邪大战终究爆发，无亟天门主“赤皇”绝天率领修真各派，战邪教影长生“女帝”凌羽卿于修罗狱四魔道，场面悲壮惨烈，惊天动地。经此一役，正邪重创，然正邪争战，经久未歇，冥冥之中自有天意，乱世终将再临，传说终又再起……",
        "游戏规则：",
        "本游戏采用经典回合制，在游戏中闯荡三界时空，探寻幕后黑手，体验仙侣红颜的仙界历练来完成游戏。",
        "游戏操作：",
        "方向键上(或数字键2)：向上移动",
        "方向键下(或数字键8)：向下移动",
        "方向键左(或数字键4)：向左移动",
        "方向键右(或数字键6)：向右移动",
        "中键(或数字键5)：确定",
        "左软键：确定或弹出菜单功能",
        "右软键：返回",
        "1号键开启御剑飞行",
        "3号键开启星盘加点",
        "7号键开启任务提示",};

    /**
     * Wrapped the same way as storyText to fill the about pages.
     */
    public static String[] aboutText = {
        "《楚天录-烟云浩渺》",
        "版本：1.0.0",
        "示例工作室",
        "客服电话:",
        "010-55550100",
        "Email:",
        "service@studio.example",};


    /**
     * Only the canvas and sub-screen are set here; images are loaded later by initResources.
     */
    public MainMenuScreen(GameCanvas gameCanvas) {
        this.canvas = gameCanvas;
        this.subScreen = new InfoOverlay(gameCanvas);
    }

    /**
     * Called repeatedly until it returns true. The call with loadStep 0 loads images and shows the
     * menu, and calls with loadStep 1 to 15 only advance the counter. At 16 the music is set up
     * and true is returned without advancing, so later calls keep returning true.
     */
    public final boolean initResources() {
        switch (loadStep) {
            case 0:
                this.animTimer = 120;
                this.loadImages();
                this.screenState = 8;

                this.rightAnimation.setAction(1);
                break;
            case 16:
                Screen2.music.fileName = "1.mid";
                ScriptSystem.musicType = 0;
                // The track starts only when sound is on; after that, the settings page starts or
                // stops it on each toggle.
                if (Screen2.soundOn) {
                    Screen2.music.setLoopCount(-1);
                    Screen2.music.play();
                }
                return true;
        }
        loadStep++;
        return false;
    }

    private final void loadImages() {
        this.images = new Image[10];
        this.images[0] = Utils.loadImage("/mainmenu/bgUp.png");
        this.images[3] = Utils.loadImage("/mainmenu/text.png");
    }

    /**
     * Draws the full-screen parts first in screen coordinates, then translates so a 176 x 204
     * panel is centred, and undoes that translation at the end. Anchors are MIDP Graphics
     * constants: 20 top-left, 17 top-centre, 36 bottom-left, 40 bottom-right, 33 bottom-centre, 3
     * centred.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, Screen2.width, Screen2.height);
        graphics.fillRect(0, 0, Screen2.width, Screen2.height);

        graphics.drawImage(this.images[0], 0, 0, 20);

        this.leftAnimation.draw(graphics, Screen2.centerX - 50, Screen2.height - 15);
        this.rightAnimation.draw(graphics, Screen2.centerX + 50, Screen2.height - 15);
        // The animations advance once per paint, so their speed follows the repaint rate.
        this.leftAnimation.tick();
        this.rightAnimation.tick();
        Utils.drawFrame(graphics, this.images[3], this.menuCursor, Screen2.centerX - 39, Screen2.height - 33, 78, 18);

        // The menu state skips the panel and draws only the soft-key label over the background.
        if (this.screenState == 8) {
            graphics.setClip(0, 0, Screen2.width, Screen2.height);
            InfoOverlay.drawSoftKeyLabel(graphics, animTimer, "精彩推荐", Screen2.width, Screen2.height, 40);
        }

        // Centres the 176 x 204 panel: on a 240 x 320 screen the origin moves by (32, 58).
        graphics.translate((Screen2.width - 176) / 2, (Screen2.height - 204) / 2);

        if (screenState != 8) {
            graphics.setClip(0, 0, 188, 220);

            Utils.drawPanel(graphics, 0, 0, 176, 204, 1068116);
            graphics.setFont(Utils.font);
            switch (this.screenState) {
                case 3: {
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("游戏设置", 88, 10, 17);
                    graphics.drawString("声音:" + (Screen2.soundOn ? "开" : "关"), 88, 100, 17);
                    break;
                }
                case 4: {
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("游戏帮助", 88, 10, 17);
                    int line = 0;
                    // Stops after seven lines or at the end of helpLines, so the last page may be
                    // short. With 17 lines, page 3 starts at index 14 and draws three lines.
                    while (line < 7 && (this.pageIndex - 1) * 7 + line < this.helpLines.size()) {
                        graphics.drawString((String) helpLines.elementAt((this.pageIndex - 1) * 7 + line), 15, 30 + line * 20, 20);
                        ++line;
                    }
                    graphics.drawString(this.pageIndex + "/" + this.pageCount, 88, 170, 17);
                    break;
                }
                case 5: {
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("游戏关于", 88, 10, 17);
                    int line = 0;
                    while (line < 7 && (this.pageIndex - 1) * 7 + line < this.helpLines.size()) {
                        graphics.drawString((String) helpLines.elementAt((this.pageIndex - 1) * 7 + line), 15, 30 + line * 20, 20);
                        ++line;
                    }
                    graphics.drawString(this.pageIndex + "/" + this.pageCount, 88, 170, 17);
                    break;
                }
                case 6: {
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("是否退出游戏", 88, 70, 17);
                    graphics.drawString("是", 10, 200, 36);
                    graphics.drawString("否", 166, 200, 40);
                    break;
                }
                case 7: {
                    // Three slot boxes sit 60 px apart. The selected slot's text takes the
                    // highlight colour, and entries 0 and 2 of its saveInfo row give its two
                    // lines.
                    int slot = 0;
                    while (slot < 3) {
                        graphics.setColor(9939622);
                        graphics.drawRect(7, 18 + slot * 60, 162, 50);
                        if (saveSlot == slot) {
                            graphics.setColor(16776500);
                        } else {
                            graphics.setColor(12832398);
                        }
                        graphics.drawString(Screen2.saveInfo[slot][0], 88, 22 + slot * 60, 17);
                        graphics.drawString(Screen2.saveInfo[slot][2], 88, 42 + slot * 60, 17);
                        ++slot;
                    }
                    //选择框
                    if (loadPromptShown != 0) {
                        // The clip is narrowed to the box so the three nested fills form a border
                        // drawn over the slot list.
                        graphics.setClip(0, 80, 176, 46);
                        graphics.setColor(7723);
                        graphics.fillRect(0, 80, 176, 46);
                        graphics.setColor(6788237);
                        graphics.fillRect(1, 81, 174, 44);
                        graphics.setColor(14914);
                        graphics.fillRect(2, 82, 172, 42);
                        graphics.setColor(12832398);
                        graphics.drawString(this.promptText, 88, 82, 17);
                        graphics.drawString("是", 3, 124, 36);
                        graphics.drawString("否", 170, 124, 40);
                    }
                    break;
                }
                case 999: {
                    //广告页
                    graphics.translate(-(Screen2.centerX - 88), -(Screen2.centerY - 100));
                    // Painted in full-screen coordinates between two translates that cancel each
                    // other, so the final translate-back still balances. The right label follows
                    // exitConfirmed, matching how the right key is handled for this state.
                    graphics.setColor(0);
                    graphics.setClip(0, 0, Screen2.width, Screen2.height);
                    graphics.fillRect(0, 0, Screen2.width, Screen2.height);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawImage(this.images[1], Screen2.centerX, Screen2.centerY, 3);
                    graphics.drawString("更多精彩游戏", Screen2.centerX, Screen2.centerY - Utils.font.getHeight(), 33);
                    graphics.drawString("尽在游戏频道", Screen2.centerX, Screen2.centerY - (Utils.font.getHeight() >> 1), 17);
                    graphics.drawString("wap.games.example", Screen2.centerX, Screen2.centerY + Utils.font.getHeight(), 17);
                    graphics.drawString("确定", 0, Screen2.height, 36);
                    graphics.drawString(this.exitConfirmed ? "退出" : "返回", Screen2.width, Screen2.height, 40);
                    graphics.translate(Screen2.centerX - 88, Screen2.centerY - 100);
                    break;
                }
                case 888: {
                    //查看更多精彩游戏
                    graphics.translate(-(Screen2.width - 176) / 2, -(Screen2.height - 204) / 2);
                    // The sub-screen paints in screen coordinates, so the panel offset is removed
                    // around it and then put back for the closing translate.
                    this.subScreen.paint(graphics);
                    graphics.translate((Screen2.width - 176) / 2, (Screen2.height - 204) / 2);
                    break;
                }
            }
        }

        // Undoes the panel translation so the Graphics offset is balanced for anything drawn after
        // this.
        graphics.translate(-(Screen2.width - 176) / 2, -(Screen2.height - 204) / 2);
    }

    /**
     * While the sub-screen is open, only it is ticked and animTimer stays frozen; otherwise
     * animTimer counts up and wraps to 0 once it passes 100000.
     */
    public final void update() {
        if (this.screenState == 888) {
            this.subScreen.tick();
            return;
        }

        ++this.animTimer;
        if (this.animTimer > 100000) {
            this.animTimer = 0;
        }
    }

    /**
     * Settings, help, about, exit and the menu compare KeyMapper.mapKey(key). The slot list,
     * sub-screen and advert states compare the raw key code, so KeyMapper's mapping does not apply
     * there.
     */
    public final void keyPressed(int key) {
        switch (this.screenState) {
            case 3: {
                switch (KeyMapper.mapKey(key)) {
                    case -6:
                    case -5: { //声音
                        // Turning sound on restarts the looping music; turning it off stops it.
                        Screen2.soundOn = !Screen2.soundOn;
                        if (Screen2.soundOn) {
                            Screen2.music.setLoopCount(-1);
                            Screen2.music.play();
                        } else {
                            Screen2.music.stop();
                        }
                        break;
                    }
                    case -7: {
                        this.screenState = 8;
                        break;
                    }
                }
                return;
            }
            case 4:
            case 5: {
                switch (KeyMapper.mapKey(key)) {
                    // Moves to the next page, clamped to pageCount; the previous-page key below is
                    // clamped to 1.
                    case -4: {
                        this.pageIndex++;
                        this.pageIndex = this.pageIndex > this.pageCount ? this.pageCount : this.pageIndex;
                        return;
                    }
                    case -3: {
                        this.pageIndex--;
                        this.pageIndex = this.pageIndex < 1 ? 1 : this.pageIndex;
                        return;
                    }
                    case -7: {
                        // Goes back to the menu. The page change here does not last, because
                        // opening help or about sets pageIndex to 1.
                        this.screenState = 8;
                        this.pageIndex--;
                        this.pageIndex = this.pageIndex < 1 ? 1 : this.pageIndex;
                        return;
                    }
                }
                return;
            }
            case 6: {
                // Only the two soft keys act; any other key leaves the dialog open.
                switch (KeyMapper.mapKey(key)) {
                    case -7: {
                        this.screenState = 8;
                        return;
                    }
                    case -6: {
                        this.exitConfirmed = true;
                        canvas.exit();
                        return;
                    }
                }
                return;
            }
            case 7: {
                switch (this.loadPromptShown) {
                    case 0: {
                        switch (key) {
                            case -2: {
                                // Down and up cycle through 0, 1 and 2 with wrap-around: down from
                                // 2 gives 0, and up from 0 gives 2.
                                this.saveSlot++;
                                this.saveSlot = this.saveSlot > 2 ? 0 : this.saveSlot;
                                return;
                            }
                            case -1: {
                                this.saveSlot--;
                                this.saveSlot = this.saveSlot < 0 ? 2 : this.saveSlot;
                                return;
                            }
                            case -5: {
                                // The prompt does not open for a slot whose first info string is
                                // the empty-slot label, so such slots cannot be loaded.
                                if (!Screen2.saveInfo[this.saveSlot][0].equals("无记录")) {
                                    this.promptText = "是否读取记录";
                                    this.loadPromptShown = 2;
                                }
                                return;
                            }
                            case -7: { //返回菜单
                                this.screenState = 8;
                                this.saveSlot = 0;
                                return;
                            }
                        }
                        return;
                    }
                    case 2: {
                        switch (key) {
                            case -5:
                            case -6: { //读取存档
                                //释放旧的主角
                                if (MainMenuScreen.heroes != null) {
                                    // The old heroes are disposed before the array is replaced;
                                    // this needs all three entries set whenever the array exists.
                                    MainMenuScreen.heroes[0].dispose();
                                    MainMenuScreen.heroes[0] = null;
                                    MainMenuScreen.heroes[1].dispose();
                                    MainMenuScreen.heroes[1] = null;
                                    MainMenuScreen.heroes[2].dispose();
                                    MainMenuScreen.heroes[2] = null;
                                    MainMenuScreen.heroes = null;
                                }

                                MainMenuScreen.heroes = new Hero[3];
                                MainMenuScreen.heroes[0] = new Hero("/animationFile/hero01", 0, 0);
                                MainMenuScreen.heroes[1] = new Hero("/animationFile/hero02", 0, 1);
                                MainMenuScreen.heroes[2] = new Hero("/animationFile/hero03", 0, 2);
                                // Slots 0 to 2 become startMode 2 to 4, distinct from the 0 a new
                                // game sets. Unlike a new game, no initStats call is made here.
                                Screen2.startMode = this.saveSlot + 2;
                                GameMIDlet.canvas.changeScreen(4);
                                return;
                            }
                            case -7: {
                                this.loadPromptShown = 0;
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            }
            case 888: {
                //查看其他游戏
                this.subScreen.handleKey(key);
                // The sub-screen decides which state comes next, so closing it leads to whatever
                // getState reports.
                this.screenState = this.subScreen.getState();
                return;
            }
            case 999: {
                //广告
                switch (key) {
                    // The left soft key opens the more-games page and then exits. The right key
                    // exits only if exit was already confirmed, and otherwise returns to the menu.
                    case -6: {
                        this.canvas.showMoreGames(0);
                        this.canvas.exit();
                        return;
                    }
                    case -7: {
                        if (this.exitConfirmed) {
                            canvas.exit();
                        } else {
                            this.screenState = 8;
                        }
                        return;
                    }
                }
                return;
            }
            case 8: { //菜单列表项
                switch (KeyMapper.mapKey(key)) {
                    case -5:
                    case -6: {
                        switch (this.menuCursor) {
                            case 0: {
                                // New game: the heroes are rebuilt as for loading, then stats are
                                // initialised and all three are marked as in the party.
                                if (MainMenuScreen.heroes != null) {
                                    MainMenuScreen.heroes[0].dispose();
                                    MainMenuScreen.heroes[0] = null;
                                    MainMenuScreen.heroes[1].dispose();
                                    MainMenuScreen.heroes[1] = null;
                                    MainMenuScreen.heroes[2].dispose();
                                    MainMenuScreen.heroes[2] = null;
                                    MainMenuScreen.heroes = null;
                                }
                                MainMenuScreen.heroes = new Hero[3];
                                MainMenuScreen.heroes[0] = new Hero("/animationFile/hero01", 0, 0);
                                MainMenuScreen.heroes[1] = new Hero("/animationFile/hero02", 0, 1);
                                MainMenuScreen.heroes[2] = new Hero("/animationFile/hero03", 0, 2);
                                MainMenuScreen.heroes[0].initStats();
                                MainMenuScreen.heroes[1].initStats();
                                MainMenuScreen.heroes[2].initStats();

                                MainMenuScreen.heroes[0].inParty = true;
                                MainMenuScreen.heroes[1].inParty = true;
                                MainMenuScreen.heroes[2].inParty = true;
                                // Each pass first sets exp to expNeeded, so every one of the 99
                                // levelUp calls has enough to level.
                                int pass = 0;
                                while (pass < 99) {
                                    MainMenuScreen.heroes[0].exp = MainMenuScreen.heroes[0].expNeeded;
                                    MainMenuScreen.heroes[0].levelUp();
                                    ++pass;
                                }
                                // Only the first hero goes into GameWorld.party, which Chaser
                                // reads as party[0] when deciding whom to chase.
                                GameWorld.party = new Hero[1];
                                GameWorld.party[0] = MainMenuScreen.heroes[0];
                                // The map entries and flags are reset after initWorld and
                                // PlayerStats.reset, so their final values come from the loops
                                // below.
                                GameWorld.initWorld();
                                PlayerStats.reset();
                                Screen2.startMode = 0;
                                Screen2.startChapter = 1;
                                Screen2.startScene = 0;
                                PlayerStats.setPosition(151, 10);
                                // All entries are disabled, then three fixed ones are enabled
                                // again. The indices need rows 0, 1 and 2 to hold at least 17, 1
                                // and 16 entries.
                                if (MapData.entries != null) {
                                    for (int i = 0; i < MapData.entries.length; ++i) {
                                        for (int j = 0; j < MapData.entries[i].length; ++j) {
                                            MapData.entries[i][j].enabled = false;
                                        }
                                    }
                                    MapData.entries[0][16].enabled = true;
                                    MapData.entries[1][0].enabled = true;
                                    MapData.entries[2][15].enabled = true;
                                }
                                if (GameWorld.flags != null) {
                                    for (int i = 0; i < GameWorld.flags.length; ++i) {
                                        GameWorld.flags[i] = 0;
                                    }
                                }
                                this.canvas.changeScreen(4);
                                return;
                            }
                            case 1: {
                                this.screenState = 7;
                                this.loadPromptShown = 0;
                                return;
                            }
                            case 2: {
                                this.canvas.showMoreGames(0);
                                return;
                            }
                            case 3: {
                                this.screenState = 3;
                                return;
                            }
                            case 4: {
                                // Rebuilds the help text by wrapping each storyText entry to 160
                                // px into helpLines. pageCount is then lines / 7 rounded up: 17
                                // lines give 2 full pages plus 1, so 3.
                                this.helpLines.removeAllElements();
                                int i = 0;
                                while (i < storyText.length) {
                                    Utils.wrapText(this.helpLines, MainMenuScreen.storyText[i], 160, 0);
                                    ++i;
                                }
                                this.pageIndex = 1;
                                this.pageCount = this.helpLines.size() % 7 == 0 ? this.helpLines.size() / 7 : this.helpLines.size() / 7 + 1;
                                this.screenState = 4;
                                return;
                            }
                            case 5: {
                                // Uses the same wrapping and page count as help, built from
                                // aboutText.
                                this.screenState = 5;
                                this.helpLines.removeAllElements();
                                int i = 0;
                                while (i < MainMenuScreen.aboutText.length) {
                                    Utils.wrapText(this.helpLines, MainMenuScreen.aboutText[i], 160, 0);
                                    ++i;
                                }
                                this.pageIndex = 1;
                                this.pageCount = this.helpLines.size() % 7 == 0 ? this.helpLines.size() / 7 : this.helpLines.size() / 7 + 1;
                                return;
                            }
                            case 6: {
                                this.screenState = 6;
                                return;
                            }
                        }
                        return;
                    }
                    case -4:
                    case -2: {
                        // Each cursor move resets animTimer to 120. Moving down wraps 6 to 0, and
                        // moving up wraps 0 to 6.
                        this.animTimer = 120;
                        ++this.menuCursor;
                        this.menuCursor = this.menuCursor > 6 ? 0 : this.menuCursor;
                        return;
                    }
                    case -3:
                    case -1: {
                        this.animTimer = 120;
                        --this.menuCursor;
                        this.menuCursor = this.menuCursor < 0 ? 6 : this.menuCursor;

                        break;
                    }
                    case -7: {
                        // Opens the sub-screen with its finished flag cleared and animTimer back
                        // at 0.
                        this.screenState = 888;
                        this.animTimer = 0;
                        this.subScreen.finished = false;
                        return;
                    }
                }
                return;
            }
        }
    }

    public final void onLeave(int n) {
    }

    /**
     * Frees everything initResources and the constructor set up except subScreen. paint must not
     * run after this, as images and both animations are null.
     */
    public final void release() {
        int i = 0;
        while (i < this.images.length) {
            this.images[i] = null;
            ++i;
        }
        this.images = null;
        this.leftAnimation.dispose();
        this.rightAnimation.dispose();
        this.leftAnimation = null;
        this.rightAnimation = null;
        Screen2.music.stop();
    }
}
