/*
 * Moves one map enemy around its home tile on each update and keeps its screen position in step
 * with the camera. Each update call does one of four things: counts toward a respawn while
 * inactive, finishes a vanish animation, pulls the enemy toward party[0] while aggro is set, or
 * wanders within ±32 px of the tile centre. It then turns the tile and offset into screen
 * coordinates. Every screen position is derived from gridX and gridY, so setGridPosition must
 * place the enemy before its updates mean anything. stepCounter is shared: it times direction
 * changes while active and the respawn wait while inactive.
 */
package unnamed;

/**
 * 会游荡并追踪主角的敌人
 */
public final class Chaser extends Animation {

    public int kind = 0; //0--四向游动,主角靠近时开始追踪    1--左右移动    2--上下移动    3--不移动
    public int offsetX = 0; //相对出生点的偏移
    public int offsetY = 0;
    public int moveDir = 0; //-1--不移动    0--向左移动    1--向右移动    2--向上移动    3--向下移动
    /**
     * Reused for two timers: direction changes every fourth active frame, and the 10000-frame wait
     * while inactive.
     */
    public int stepCounter = 0;
    public int spawnX = 0; //出生点的屏幕坐标
    public int spawnY = 0;
    public boolean aggro = false; //是否正在追踪主角
    public boolean vanishing = false; //播放消失动画后停用
    public boolean wandering = false;
    public int stuckCount = 0; //追踪时未贴近主角的帧数
    public int gridX = 0; //所在地图格子
    public int gridY = 0;

    /**
     * Starts with zero offset and moveDir -1, so the enemy stands still until stepCounter first
     * reaches 4 and a direction is picked.
     */
    public Chaser(String name, int imageIndex, int kind) {
        super(name, imageIndex);
        if (Utils.randomInt(100) < 100) {
            wandering = true;
        }
        this.kind = kind;
        this.offsetX = 0;
        this.offsetY = 0;
        this.moveDir = -1;
        this.stepCounter = 0;
    }

    /**
     * Returns true only when the enemy is active and its tile lies within one tile of the camera's
     * visible area; every other path ends with inView cleared and false returned.
     */
    public final boolean update() {
        if (active) { //激活状态
            if (vanishing) { //消失动画播放完后停用
                // Shifts the current action up by 4 once, then waits for the last frame of the
                // shifted action before deactivating; actions of 4 and above count as already
                // shifted.
                if (action < 4) {
                    setAction(action + 4);
                } else {
                    if (frame == getFrameCount() - 1) {
                        active = false;
                        vanishing = false;
                        visible = false;
                    }
                }
            } else if (aggro) { //追踪主角
                // Counts frames spent chasing; it is cleared below only when the enemy is within 9
                // px of party[0] on both axes.
                stuckCount++;
                // The offset grows by half the gap to the hero plus 2 each frame. With the hero 20
                // px to the right, half the gap is 10 and offsetX grows by 12. The shift rounds
                // down, so a gap of -5 gives -3.
                offsetX += ((GameWorld.party[0].x - x) >> 1) + 2;
                offsetY += ((GameWorld.party[0].y - y) >> 1) + 2;

                if (x >= GameWorld.party[0].x - 9
                        && x <= GameWorld.party[0].x + 9
                        && y >= GameWorld.party[0].y - 9
                        && y <= GameWorld.party[0].y + 9) {
                    stuckCount = 0;
                }

                //追不上时直接移到主角处
                // Through the offset, as the position below is the spawn point plus the offset.
                if (stuckCount >= 5) {
                    // stuckCount is not reset here, so the snap repeats every frame until the
                    // enemy is inside the 9 px window. With gridX 3 and posX 100, offsetX becomes
                    // 100 - 72 - 12 = 16.
                    offsetX = GameWorld.party[0].posX - gridX * 24 - 12;
                    offsetY = GameWorld.party[0].posY - gridY * 24 - 12;
                }
            } else { //游荡
                // Only kind 0 can start a chase; the other kinds never set aggro.
                switch (kind) {
                    case 0: //主角进入出生点50像素范围内时开始追踪
                        // The ±50 px box is centred on the spawn point rather than on the enemy,
                        // so the chase starts when the hero nears the home tile.
                        if (GameWorld.party[0].x >= spawnX - 50
                                && GameWorld.party[0].x <= spawnX + 50
                                && GameWorld.party[0].y >= spawnY - 50
                                && GameWorld.party[0].y <= spawnY + 50) {
                            aggro = true;
                        }
                        break;
                }

                //每4帧重新选择方向
                stepCounter++;
                // A kind outside 0 to 3 matches no case and keeps its previous moveDir.
                if (stepCounter == 4) {
                    stepCounter = 0;
                    switch (kind) {
                        case 0: //全向游动
                            moveDir = Utils.randomInt(4);
                            break;
                        case 1: //左右移动
                            moveDir = Utils.randomInt(2);
                            break;
                        case 2: //上下移动
                            // Adding 2 moves the choice into the up and down codes of moveDir.
                            moveDir = 2 + Utils.randomInt(2);
                            break;
                        case 3: //不移动
                            moveDir = -1;
                            break;
                    }
                }

                switch (moveDir) { //移动方向
                    case -1: //无移动
                        if (action != 1) {
                            setAction(1);
                        }
                        break;
                    case 0: //向左
                        if (action != 2) {
                            setAction(2);
                        }
                        // Steps are 4 px and are skipped when they would pass -32. Starting from
                        // 0, eight steps reach -32 exactly, and further moves that way do nothing;
                        // the other three directions use the same bound.
                        offsetX -= (offsetX - 4 < -32) ? 0 : 4;
                        break;

                    case 1: //向右
                        offsetX += (offsetX + 4 > 32) ? 0 : 4;
                        if (action != 3) {
                            setAction(3);
                        }
                        break;
                    case 2: //向上
                        if (action != 0) {
                            setAction(0);
                        }
                        offsetY -= (offsetY - 4 < -32) ? 0 : 4;
                        break;
                    case 3: //向下
                        // Moving down shares action 1 with standing still.
                        if (action != 1) {
                            setAction(1);
                        }
                        offsetY += (offsetY + 4 > 32) ? 0 : 4;
                        break;
                }
            }

            //位于可视区域内
            if (gridX >= Camera.startCol - 1 && gridY >= Camera.startRow - 1 && gridX <= Camera.startCol + Camera.visibleCols + 1 && gridY <= Camera.startRow + Camera.visibleRows + 1) {
                // Puts the tile centre on screen: tiles are 24 px and +12 reaches the middle. With
                // Camera.offsetX 0, startCol 8 and gridX 10, spawnX = 0 + 2*24 + 12 = 60. The
                // one-tile margin lets enemies just past the edge still count as in view.
                spawnX = Camera.offsetX + (gridX - Camera.startCol) * 24 + 12;
                spawnY = Camera.offsetY + (gridY - Camera.startRow) * 24 + 12;
                x = spawnX + offsetX;
                y = spawnY + offsetY;
                inView = true;
                return true;
            } else {
                // Out of view the position snaps to the tile centre without the offset, but
                // offsetX and offsetY keep their values for when it comes back.
                spawnX = Camera.offsetX + (gridX - Camera.startCol) * 24 + 12;
                spawnY = Camera.offsetY + (gridY - Camera.startRow) * 24 + 12;
                x = spawnX;
                y = spawnY;
            }
        } else {
            // While inactive, this counts frames. After 10000 it comes back, visible, at its spawn
            // point with the offset and chase state reset.
            stepCounter++;

            if (stepCounter >= 10000) {
                spawnX = Camera.offsetX + (gridX - Camera.startCol) * 24 + 12;
                spawnY = Camera.offsetY + (gridY - Camera.startRow) * 24 + 12;
                x = spawnX;
                y = spawnY;
                offsetX = 0;
                offsetY = 0;
                moveDir = -1;
                stepCounter = 0;
                inView = true;
                aggro = false;
                active = true;
                visible = true;
            }
        }
        inView = false;
        return false;
    }

    /**
     * Places the enemy on a tile and resets it to an active, visible, non-chasing state; vanishing
     * and stuckCount keep their values. The grid fields are stored first because the screen
     * position is computed from them and the current Camera values.
     */
    public final void setGridPosition(int gridX, int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;

        this.spawnX = Camera.offsetX + (this.gridX - Camera.startCol) * 24 + 12;
        this.spawnY = Camera.offsetY + (this.gridY - Camera.startRow) * 24 + 12;
        this.x = this.spawnX;
        this.y = this.spawnY;

        this.offsetX = 0;
        this.offsetY = 0;
        this.moveDir = -1;
        this.stepCounter = 0;

        this.inView = true;
        this.aggro = false;
        this.active = true;
        this.visible = true;
    }
}
