/*
 * A fixed 176x204 shop panel that lists purchasable packs, moves a cursor over five visible rows,
 * and passes a chosen item to the SMS purchase screen. loadImages must run before paint, because
 * paint draws icons[1], icons[3] and background. handleKey changes scrollOffset, cursorRow and
 * message, and paint reads them to place the rows, cursor icon and message box. A non-empty
 * message both shows an overlay and makes the next key only clear it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏内商店菜单
 */
public final class ShopMenu {
    // ======================== Selection state ========================
    public int scrollOffset = 0;
    /**
     * Visible row of the cursor, kept in 0..4 by handleKey.
     */
    public int cursorRow = 0;
    public String message = "";
    // ======================== Resources ========================
    public GameWorld game = null;
    public Image[] icons = null;
    public Image background = null;
    // ======================== Views ========================
    public String[] itemNames = {"真元大礼包", "金钱大礼包", "双倍金钱", "护体罡气", "先天造化丹"};

    public ShopMenu(GameWorld game) {
        this.game = game;
    }

    // =================================================================
    // Initialization
    // =================================================================

    public final void loadImages() {
        // Only slots 1 to 3 are filled; paint uses slot 1 for the scroll bar and slot 3 for the
        // cursor marker.
        icons = new Image[10];
        icons[1] = Utils.loadImage("/38.png");
        icons[2] = Utils.loadImage("/gamemenu/35.png");
        icons[3] = Utils.loadImage("/gamemenu/34.png");
        background = Utils.loadImage("/19.png");
    }


    // =================================================================
    // Update / Input
    // =================================================================

    private void closeDialog() {
        game.dialog = null;
    }

    public final void handleKey(int keyCode) {
        if (!message.equals("")) {
            message = "";
            return;
        }
        // -7 leaves the shop by dropping the dialog and resetting menuState. -5 and -6 select, -1
        // and -2 move up and down, and other keys do nothing.
        if (keyCode == -7) {
            closeDialog();
            GameWorld.menuState = 0;
            return;
        }
        if (keyCode != -5 && keyCode != -6) {
            if (keyCode == -1) {
                cursorRow = cursorRow - 1;
                // Moving above row 0 clamps the cursor and scrolls the list up by one if it is
                // scrolled.
                if (cursorRow >= 0) {
                    return;
                }
                cursorRow = 0;
                if (scrollOffset <= 0) {
                    return;
                } else {
                    scrollOffset = scrollOffset - 1;
                    return;
                }
            }
            if (keyCode != -2) {
                return;
            }
            cursorRow = cursorRow + 1;
            if (cursorRow <= 4) {
                return;
            }
            cursorRow = 4;
            // The list scrolls down only while scrollOffset + 6 is below the item count. With the
            // five names here, 0 + 6 >= 5, so the cursor just stops at row 4.
            if ((scrollOffset + 6) >= itemNames.length) {
                return;
            }
            scrollOffset = scrollOffset + 1;
            return;
        }
        // Items 0 to 3 fall through to one check that uses the item position as the purchase slot,
        // while item 4 maps to slot 7. A slot counts as bought once its count reaches its flag,
        // unless the flag is -1, which never blocks. Otherwise prepareSms starts the purchase.
        switch (cursorRow + scrollOffset) {

            case 0:


            case 1:


            case 2:


            case 3:
                if (SmsPurchaseScreen.purchaseCounts[(cursorRow + scrollOffset)] >= SmsPurchaseScreen.itemFlags[(cursorRow + scrollOffset)] && SmsPurchaseScreen.itemFlags[(cursorRow + scrollOffset)] != -1) {
                    message = "已购买";
                    return;
                } else {
                    GameCanvas.smsScreen.prepareSms(cursorRow + scrollOffset);
                    return;
                }


            case 4:
                if (SmsPurchaseScreen.purchaseCounts[7] >= SmsPurchaseScreen.itemFlags[7] && SmsPurchaseScreen.itemFlags[7] != -1) {
                    message = "已购买";
                    return;
                } else {
                    GameCanvas.smsScreen.prepareSms(7);
                    return;
                }

        }
    }

    // =================================================================
    // Rendering
    // =================================================================

    private void drawFrame(Graphics g) {
        // The shared Screen2 size is swapped to the panel size so the frame math works in panel
        // terms. It is restored at the end so later code sees the real screen size again.
        int savedWidth = Screen2.width;
        int savedHeight = Screen2.height;

        Screen2.width = 176;
        Screen2.height = 204;
        g.setColor(7774);
        g.fillRect(0, 0, Screen2.width, Screen2.height);
        g.setColor(0);
        g.drawRect(0, 0, Screen2.width - 1, Screen2.height - 1);
        g.setColor(15913822);
        g.drawRect(1, 1, Screen2.width - 3, Screen2.height - 3);
        g.setColor(0);
        g.drawRect(2, 2, Screen2.width - 5, Screen2.height - 5);
        g.setColor(4331532);
        g.drawLine(2, 26, Screen2.width - 3, 26);
        g.setColor(15390551);
        g.drawLine(2, 27, Screen2.width - 3, 27);
        g.setColor(78712);
        g.fillRect(4, 30, Screen2.width - 9, Screen2.height - 36);
        g.setColor(16519);
        g.drawRect(4, 30, Screen2.width - 9, Screen2.height - 36);
        g.drawRect(5, 31, Screen2.width - 11, Screen2.height - 38);
        g.setColor(7774);
        g.drawLine(4, 30, 4, 30);
        g.drawLine(Screen2.width - 5, 30, Screen2.width - 5, 30);

        g.setColor(0);
        g.drawRect(9, 40, Screen2.width - 20, Screen2.height - 50);
        g.setColor(78712);
        g.drawLine(9, 40, 9, 40);
        g.drawLine(Screen2.width - 10, 40, Screen2.width - 11, 40);
        g.drawLine(9, Screen2.height - 10, 9, Screen2.height - 10);
        g.drawLine(Screen2.width - 10, Screen2.height - 10, Screen2.width - 11, Screen2.height - 10);
        g.setClip(0, 0, Screen2.width, Screen2.height);
        // The tiled background is drawn last, over the filled and outlined areas above.
        Utils.drawTiled(g, 0, 0, Screen2.width, Screen2.height, background);
        Screen2.width = savedWidth;
        Screen2.height = savedHeight;
    }

    public final void paint(Graphics g) {
        // Centers the panel, so a 240x320 screen gives offsets (32, 58); everything until the
        // translate back is drawn in panel coordinates.
        int offsetX = (Screen2.width - 176) / 2;
        int offsetY = (Screen2.height - 204) / 2;


        g.translate(offsetX, offsetY);
        drawFrame(g);
        g.setColor(13941088);
        g.drawString("游戏商城", 88, 5, 17);
        g.setColor(107775);
        g.drawLine(14, 58, 144, 58);


        for (int i = 0; i < 5; i++) {

            g.setColor(107775);
            g.drawLine(14, 83 + i * 25, 144, 83 + i * 25);
            g.setColor(15265007);
            // Anchor 33 is HCENTER|BOTTOM, so each name sits centered just above its divider at 83
            // + i*25. The cursor icon is drawn 15 pixels above the same line.
            g.drawString(itemNames[scrollOffset + i], 88, 83 + i * 25 - 2, 33);
        }
        g.drawImage(icons[3], 10, 83 + cursorRow * 25 - 15, 0);
        Utils.drawScrollBar(g, 147, 65, itemNames.length, 110, scrollOffset, 5, icons[1]);
        g.translate(-offsetX, -offsetY);
        // The message box is drawn after translating back, in screen coordinates: 176 wide,
        // horizontally centered, and starting 15 pixels above Screen2.bottomY.
        if (!message.equals("")) {
            int x = (Screen2.width - 176) / 2;
            int y = Screen2.bottomY - 15;
            g.setClip(x, y, 176, 26);
            g.setColor(7723);
            g.fillRect(x, y, 176, 26);
            g.setColor(6788237);
            g.fillRect(x + 1, y + 1, 174, 24);
            g.setColor(14914);
            g.fillRect(x + 2, y + 2, 172, 22);
            g.setColor(12832398);
            g.drawString(message, Screen2.centerX, y + 2, 17);
        }
    }
}
