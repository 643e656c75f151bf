/*
 * Runs a vertically scrolling track: a fixed ring of RoadSprite lanes between two parallax image
 * layers, all held in static fields shared by the game loop. initLayout must run before reset,
 * because it loads the images and sizes the lanes array that reset fills through obtainItem. Per
 * tick, advanceLanes takes a speed from computeSpeed, moves scrollOffset and both layer offsets,
 * and recycles the slot at head once a full lane height has scrolled by. stepItems, advanceTimers
 * and spawnEffects update sprite motion and timers. checkCollision tests the player box against
 * the sprite whose step equals GameMain.state, and drawScene and drawHud paint the result.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTrack {

    /**
     * Count of sprites made by obtainItem since reset; a count divisible by cycleLength (including
     * 0) yields a milestone, and every spawnInterval-th count raises baseIndex.
     */
    private static int spawnCount;
    private static int spacing;
    /**
     * Screen y of the step-0 row; a sprite with step s is placed at scrollOffset - s * laneHeight,
     * so raising this value moves every row down.
     */
    private static int scrollOffset;
    private static int itemHeight;
    /**
     * Tile row handed to new sprites, starting at startLevel; obtainItem clamps it to the last
     * frame of the tile.
     */
    private static int baseIndex;
    private static int scoreBase;
    private static int bonus;
    /**
     * Always scoreBase + bonus, recomputed in setLevel.
     */
    private static int score;
    private static int spawnInterval;
    private static int cycleLength;
    /**
     * Speed stage from 0 to 7, advanced by computeSpeed when the elapsed time passes the table 69
     * threshold for the current stage; it indexes the speed table 68.
     */
    private static int warnCount;
    private static boolean gameOver;
    public static int startLevel;

    public static int[] maxStartLevel = new int[2];

    private static int laneHeight;
    private static int bgOffsetY;
    private static int stripeOffsetY;
    /**
     * Pixels scrolled since the last spawn; advanceLanes keeps it below laneHeight.
     */
    private static int spawnAccum;

    private static RoadSprite[] lanes;
    /**
     * Slot that the next spawn overwrites; it moves toward lower indices and wraps from 0 to
     * lanes.length - 1.
     */
    private static int head;

    private static Image bgImage;
    private static Image bgImageRight;
    private static Image stripImage;
    private static int bgWidth;

    /**
     * Last linkable sprite, which the next linkable sprite is placed near using the table 74
     * distance.
     */
    private static RoadSprite pendingItem = null;
    /**
     * Number of type 0 and type 1 sprites made under the current table 73 row; both entries reset
     * to 0 when that row changes.
     */
    private static byte[] comboCounts = new byte[2];
    private static int comboIndex;
    private static int pendingIndex;

    public static int maxSpeed;
    public static int currentSpeed;

    public static final void initLayout() {
        itemHeight = GameLoop.getTileHeight(Resources.getTableValue(65, GameMain.mode, 0));
        spacing = Resources.getTableValue(70, GameMain.mode, 0);
        maxSpeed = Resources.getTableValue(70, GameMain.mode, 9);

        // Puts the step-0 row flush with the bottom of the screen.
        scrollOffset = GameMain.screenHeight - itemHeight;
        spawnInterval = Resources.getTableValue(70, GameMain.mode, 3);
        cycleLength = Resources.getTableValue(70, GameMain.mode, 4);

        laneHeight = 25;
        if (GameMain.mode == 0) {
            bgImage = Resources.loadImage(41);
            bgWidth = bgImage.getWidth();
            bgImageRight = Resources.loadImage(42);
            stripImage = Resources.loadImage(43);
            stripImage.getWidth();
        } else {
            bgImage = Resources.loadImage(53);
            bgWidth = bgImage.getWidth();
            bgImageRight = Resources.loadImage(54);
            stripImage = Resources.loadImage(55);
            stripImage.getWidth();
        }

        // Enough lanes to cover the screen plus two spare rows
        int pool = laneHeight * (GameMain.screenHeight / laneHeight + 2);
        // Example: screenHeight 320 gives 320 / 25 = 12, plus 2 is 14 rows, pool 350 and 14 lanes.
        lanes = new RoadSprite[pool / laneHeight];
    }

    public static final void reset() {
        scrollOffset = GameMain.screenHeight - itemHeight;
        gameOver = false;
        baseIndex = startLevel;
        scoreBase = 0;
        warnCount = 0;
        bonus = 0;
        spawnCount = 0;
        score = 0;
        comboCounts[0] = 0;
        comboCounts[1] = 0;
        comboIndex = 0;
        pendingItem = null;
        pendingIndex = 0;

        // The fill loop decrements head once per slot and wraps once, so head ends back at
        // lanes.length - 1.
        head = lanes.length - 1;
        spawnAccum = 0;

        bgOffsetY = 0;
        stripeOffsetY = 0;

        for (int i = lanes.length - 1; i >= 0; --i) {
            // On the first reset every slot is null, so obtainItem builds new sprites; later
            // resets reinit the existing ones in place.
            lanes[head] = obtainItem(head, lanes[head]);
            if (--head < 0) {
                head += lanes.length;
            }
        }
    }

    public static final int getBgWidth() {
        return bgWidth;
    }

    public static final int getItemHeight() {
        return itemHeight;
    }

    public static final int getScrollOffset() {
        return scrollOffset;
    }

    public static final int getSpacing() {
        return spacing;
    }

    /**
     * Returns pixels to scroll this tick. First, elapsedTotal is compared with the table 69 value
     * at [GameMain.score, warnCount] in seconds. Each pass advances warnCount, starting
     * SparkEffect on every step after the first, until stage 7, where the next pass sets gameOver
     * and stops further checks.
     */
    public static final int computeSpeed(boolean checkPlayer) {
        long elapsed;
        if (!gameOver && (elapsed = GameMain.elapsedTotal) > Resources.getTableValue(69, GameMain.score, warnCount) * 1000) {
            if (warnCount < 7) {
                if (warnCount > 0) {
                    SparkEffect.start();
                }
                ++warnCount;
            } else {
                gameOver = true;
            }
        }

        if (checkPlayer) {
            // The player's height on screen overrides the table speed. Above the top edge the
            // result is at least 7 with a positive speedCap, otherwise 6. Below 20 it is
            // min(speedCap, 5) or 5. Above a quarter of the screen it is min(speedCap, 4) or 4.
            // With screenHeight 320, posY 20 to 79 gives 4.
            if (Config.getPosY() < 0) {
                if (Config.speedCap > 0) {
                    return Math.max(Config.speedCap, 7);
                }
                return 6;
            }
            if (Config.getPosY() < 20) {
                if (Config.speedCap > 0) {
                    return Math.min(Config.speedCap, 5);
                }
                return 5;
            }
            if (Config.getPosY() < GameMain.screenHeight / 4) {
                if (Config.speedCap > 0) {
                    return Math.min(Config.speedCap, 4);
                }
                return 4;
            }
        }

        int speed;
        // Falls back to the stage speed plus speedBonus, floored at 0.
        if ((speed = Resources.getValue(68, warnCount) + GameMain.speedBonus) > 0) {
            return speed;
        }
        return 0;
    }

    public static final void advanceLanes(long time, boolean checkPlayer) {
        currentSpeed = computeSpeed(checkPlayer);
        // Scrolling adds the speed, so every sprite row drops by currentSpeed pixels.
        scrollOffset += currentSpeed;

        int stripSpeed;
        int bgSpeed;
        if (GameMain.nearTop) {
            stripSpeed = currentSpeed - 1;
            bgSpeed = currentSpeed + 1;
        } else {
            // Away from the top the parallax speeds follow the table base speed and ignore
            // speedBonus and the player position overrides.
            stripSpeed = Resources.getValue(68, warnCount) - 1;
            bgSpeed = Resources.getValue(68, warnCount) + 1;
        }

        // Slow strips move only every other tick
        if (stripSpeed < 1) {
            if (GameMain.tickCount % 2 == 0) stripSpeed = 1;
            else stripSpeed = 0;
        }

        bgOffsetY += bgSpeed;
        // The modulo runs only once the height is reached, keeping the offset in [0, height).
        // Example: height 64 and offset 62 plus speed 5 gives 67, which wraps to 3.
        if (bgOffsetY >= bgImage.getHeight()) bgOffsetY %= bgImage.getHeight();

        stripeOffsetY += stripSpeed;
        if (stripeOffsetY >= stripImage.getHeight()) stripeOffsetY %= stripImage.getHeight();

        for (int i = 0; i < lanes.length; i++) {
            RoadSprite sp = lanes[i];
            // Active flagged sprites move their tag along with the scroll
            if (!sp.isPinned() && !sp.isHidden() && sp.isFlagged()) {
                int tag = sp.getTag();
                // Only positive tags are advanced; zero or negative tags stay as they are.
                if (tag > 0) {
                    sp.setTag(tag + currentSpeed);
                }
            }
        }

        // A new lane is spawned each time the scroll passes a full lane height
        if (spawnAccum < laneHeight && spawnAccum + currentSpeed >= laneHeight) {
            // At most one slot is recycled per call, and the remainder carries over. Example:
            // accum 20 and speed 7 reach 27, so accum becomes 2 and the slot at head is refilled.
            spawnAccum += currentSpeed;
            spawnAccum %= laneHeight;
            lanes[head] = obtainItem(head, lanes[head]);
            if (--head < 0) head += lanes.length;
        } else {
            spawnAccum += currentSpeed;
        }
    }

    /**
     * Slides each visible, unpinned, undestroyed sprite horizontally by direction times moveSpeed
     * in fixed point, clamped by the sprite itself.
     */
    public static final void stepItems() {
        for (int i = 0; i < lanes.length; ++i) {
            RoadSprite sprite;
            if (!(sprite = lanes[i]).isPinned() && !sprite.isDestroyed()) {
                int y;
                // Only sprites whose row overlaps the visible screen move. The bound uses
                // itemHeight as the row's height.
                if ((y = scrollOffset - sprite.getStep() * laneHeight) + itemHeight >= 0 && y <= GameMain.screenHeight) {
                    int position = sprite.clampPositionFixed(sprite.getPositionFixed() + sprite.getDirection() * GameMain.moveSpeed);
                    // While warnActive the new position is discarded, but the edge test below
                    // still runs on the current position.
                    if (!GameMain.warnActive) {
                        sprite.setPositionFixed(position);
                    }

                    if (sprite.isAtLeftEdge() || sprite.isAtRightEdge()) {
                        sprite.reverseDirection();
                    }
                }
            }
        }

    }

    /**
     * Shifts the start time of every active flagged non-milestone sprite forward by delta, which
     * pushes back the 1250 and 2500 ms thresholds used by spawnEffects.
     */
    public static final void advanceTimers(long delta) {
        for (int i = 0; i < lanes.length; ++i) {
            RoadSprite sprite;
            if (!(sprite = lanes[i]).isMilestone() && !sprite.isDestroyed() && !sprite.isPinned() && !sprite.isHidden() && sprite.isFlagged()) {
                sprite.setStartTime(sprite.getStartTime() + delta);
            }
        }

    }

    public static final void spawnEffects() {
        for (int i = 0; i < lanes.length; ++i) {
            RoadSprite sprite = lanes[i];
            // The clock is read per sprite, so later sprites compare against a slightly later
            // time.
            long now = System.currentTimeMillis();
            // 2500 ms after its start time the sprite is hidden and a popup shows its position,
            // tag, size and variant.
            if (!sprite.isMilestone() && !sprite.isDestroyed() && !sprite.isPinned() && !sprite.isHidden() && sprite.isFlagged() && sprite.getStartTime() + 2500L < now) {
                sprite.hide(true);
                int tag = sprite.getTag();
                int position = sprite.getPosition();
                int variant = sprite.getVariant();
                Hud.showPopup(position, tag, sprite.getSize(), variant);
            }

            if (!sprite.isMilestone() && !sprite.isDestroyed() && !sprite.isPinned() && !sprite.isHidden() && sprite.isFlagged()) {
                // Past 1250 ms shake(false) is called; past 2188 ms (2500 - 312) both calls run on
                // each pass, with shake(true) last.
                if (sprite.getStartTime() + 1250L < now) {
                    sprite.shake(false);
                }

                if (sprite.getStartTime() + 2500L - 312L < now) {
                    sprite.shake(true);
                }
            }
        }

    }

    public static final void checkCollision() {
        RoadSprite item;
        // Only the sprite on the step given by GameMain.state is tested, and only while it carries
        // a warning.
        if ((item = findItem(GameMain.state)) == null) return;
        if (!item.isWarning()) return;

        int step = 0;
        if (item != null) {
            step = item.getStep();
        }

        // The vertical spacing here is itemHeight + spacing, not the laneHeight used by drawScene
        // and stepItems.
        int itemY = scrollOffset - step * (itemHeight + spacing);
        int iconWidth = GameLoop.getTileWidth(21);
        int iconHeight = GameLoop.getTileHeight(21);
        int position = item.getPosition();
        // Centres the tile-21 icon in the sprite's width. Example: size 40 and icon 16 give a left
        // edge of position + 12. The icon box extends iconHeight above itemY.
        int itemLeft = position + (item.getSize() - iconWidth >> 1);
        int itemRight = itemLeft + iconWidth;
        int playerLeft = Config.getPosX() + Config.getSpriteOffset();
        int playerRight = playerLeft + Config.getHitWidth();
        int itemBottom = itemY;
        int itemTop = itemY - iconHeight;
        int playerTop = Config.getPosY();
        int playerBottom = playerTop + Config.getHeight();
        int itemStep = item.getStep();
        // Strict inequalities, so boxes that only touch edges do not count as a hit.
        if (playerLeft < itemRight && playerRight > itemLeft && playerTop < itemBottom && playerBottom > itemTop) {
            // Clearing the warning first keeps the same sprite from triggering again on later
            // ticks.
            item.clearWarning(false);
            int warningValue = item.getWarningValue();
            switch (warningValue) {
                case 0:
                    // warnElapsedMs is set only when the warning starts, while warnStartMs is
                    // refreshed on every hit.
                    if (!GameMain.warnActive) {
                        GameMain.warnElapsedMs = System.currentTimeMillis();
                        GameMain.warnActive = true;
                    }
                    GameMain.alertEndMs = 0L;
                    GameMain.alertActive = false;
                    GameMain.warnStartMs = System.currentTimeMillis();
                    return;
                case 1:
                    if (!GameMain.shakeActive) {
                        // Destroys every lane whose step is at or beyond the hit sprite's step,
                        // but only when no shake is already running.
                        for (int i = 0; i < lanes.length; i++) {
                            RoadSprite lane;
                            int laneStep;
                            if ((laneStep = (lane = lanes[i]).getStep()) >= itemStep) {
                                lane.destroy();
                            }
                        }
                    }
                    GameMain.shakeActive = true;
                    GameMain.shakeMs = System.currentTimeMillis();
                    break;
                case 2:
                    // The particle field is reset on the first power-up and resumed if one is
                    // already active.
                    if (!GameMain.powerUpActive) {
                        ParticleField.reset();
                    } else {
                        ParticleField.resume();
                    }
                    GameMain.powerUpActive = true;
                    Config.useSmallSteps();
                    GameMain.flashMs = System.currentTimeMillis();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Builds or reinitialises the sprite for one slot from spawnCount, baseIndex and the quota
     * tables 73 and 74, then advances spawnCount. The index argument is not read.
     */
    private static final RoadSprite obtainItem(int index, RoadSprite reuse) {
        int count = spawnCount;
        int row = baseIndex;
        RoadSprite item = reuse;
        boolean linkable = true;
        int type;
        boolean milestone;
        // Example: with cycleLength 10, counts 0, 10 and 20 become type 3 milestones, which skip
        // quota and linking.
        if (count % cycleLength != 0 && count != 0) {
            type = Rng.next() % Resources.getTableValue(70, GameMain.mode, 8);
            // Quotas apply only to types 0 and 1, and only while GameMain.score differs from
            // GameMain.speed.
            if (type <= 1 && GameMain.score != GameMain.speed) {
                int rows = Resources.getRowCount(73);
                boolean found = false;
                int rowIndex = comboIndex;

                // Finds the first table 73 row at or after comboIndex whose column 2 is at least
                // count. comboIndex never moves back, so later searches resume there.
                while (rowIndex < rows) {
                    if (count > Resources.getTableValue(73, rowIndex, 2)) {
                        ++rowIndex;
                        continue;
                    }
                    found = true;
                    if (comboIndex != rowIndex) {
                        comboIndex = rowIndex;
                        comboCounts[0] = 0;
                        comboCounts[1] = 0;
                    }
                    break;
                }

                // Fall back to the next type, then to type 2, once a type's quota is used up
                int limit;
                // A limit of -1 means no quota. Example: type 0 with limit 3 and count 3 tries
                // type 1 against its own limit, else becomes type 2. Type 1 over its quota goes
                // straight to type 2.
                if (found && (limit = Resources.getTableValue(73, comboIndex, type)) != -1) {
                    if (comboCounts[type] + 1 <= limit) {
                        ++comboCounts[type];
                    } else if (type == 0 && comboCounts[type + 1] + 1 <= Resources.getTableValue(73, comboIndex, type + 1)) {
                        ++comboCounts[type + 1];
                        ++type;
                    } else {
                        type = 2;
                    }
                }
            }
            milestone = false;
        } else {
            type = 3;
            linkable = false;
            milestone = true;
        }

        int tileRows = GameLoop.getTileFrames(Resources.getTableValue(65, GameMain.mode, 0));
        // Rows past the tile's frame count are clamped to the last frame.
        if (row < tileRows) {
            if (item == null) {
                item = new RoadSprite(type, row, count, milestone);
            } else {
                item.init(type, row, count, milestone);
            }
        } else if (item == null) {
            item = new RoadSprite(type, tileRows - 1, count, milestone);
        } else {
            item.init(type, tileRows - 1, count, milestone);
        }

        if (linkable) {
            RoadSprite linked = item;
            if (GameMain.score != GameMain.speed) {
                int rows = Resources.getRowCount(74);
                boolean found = false;
                int rowIndex = pendingIndex;

                // Same forward search over table 74, using column 1 as the count threshold and
                // column 0 as the placement distance.
                while (rowIndex < rows) {
                    if (count > Resources.getTableValue(74, rowIndex, 1)) {
                        ++rowIndex;
                        continue;
                    }
                    found = true;
                    if (pendingIndex != rowIndex) {
                        pendingIndex = rowIndex;
                    }
                    break;
                }

                if (found) {
                    if (pendingItem != null) {
                        int distance = Resources.getTableValue(74, pendingIndex, 0);
                        linked.placeNear(pendingItem, distance);
                    }

                    pendingItem = linked;
                }
            }
        }

        RoadSprite result = item;
        // The post-increment count decides the step. Example: spawnInterval 5 raises baseIndex
        // after the 5th and 10th items, affecting the items that follow.
        if (++spawnCount % spawnInterval == 0) {
            ++baseIndex;
        }

        return result;
    }

    public static final void addBonus(int amount) {
        // Grants at most one bonus per bonusReady flag, which is cleared here.
        if (Backgrounds.bonusReady) {
            bonus += amount;
            Backgrounds.bonusReady = false;
        }
    }

    public static final void setLevel(int level) {
        if (!Config.isFalling() && !Config.isActionState()) {
            // Example: level 7 gives scoreBase 70, and GameMain.distance becomes 7.
            scoreBase = level * 10;
            GameMain.distance = level;
        }
        // The score is always recomputed from scoreBase and bonus, even when scoreBase is left
        // unchanged because the player is falling or in an action.
        score = scoreBase + bonus;
    }

    public static final int getScore() {
        return score;
    }

    /**
     * Scans from the highest index down and returns the first lane with the given step, or null if
     * none matches.
     */
    public static final RoadSprite findItem(int step) {
        for (int i = lanes.length - 1; i >= 0; --i) {
            int laneStep;
            if ((laneStep = lanes[i].getStep()) == step) {
                return lanes[i];
            }
        }

        return null;
    }

    public static final int findReachableValue(int limit) {
        int result = -1;
        int cursor = head;
        // This walks from head toward older slots, wrapping the index. It stops at the first lane
        // above limit + Config.height and returns the last step that passed, or -1 if none did.
        for (int remaining = lanes.length - 1; remaining >= 0; ) {
            int slot = cursor;
            // The loop visits lanes.length slots from head downward, so cursor never falls below
            // -(lanes.length - 1) and one wrap is enough. Example: 14 lanes and head 3 visit 3, 2,
            // 1, 0, 13, and so on down to 4.
            if (cursor < 0) {
                slot += lanes.length;
            }

            int step = lanes[slot].getStep();
            int y;
            if ((y = scrollOffset - step * laneHeight) < limit + Config.height) break;
            result = step;
            --remaining;
            --cursor;
        }

        return result;
    }

    public static final void drawHud(Graphics graphics) {
        // Black bar one font height plus 2 pixels tall, with the score in white at x = 1.
        graphics.setColor(-16777216);
        Font font = GameMain.getFont(0);
        graphics.fillRect(0, 0, GameMain.screenWidth, font.getHeight() + 2);
        graphics.setColor(-1);
        graphics.setFont(font);
        String label = Resources.getText(83);
        graphics.drawString(label + " " + score, 1, 0, 0);
    }

    /**
     * Draws from back to front: the strip layer at x = bgWidth, then the visible lanes, then the
     * left and right background images on top.
     */
    public static final void drawScene(Graphics graphics) {
        int screenHeight = GameMain.screenHeight;
        int stripHeight = stripImage.getHeight();
        // Two extra tiles, starting one tile above the offset, cover the wrap. Example: screen 320
        // and strip 64 draw 7 tiles from y = offset - 64.
        int stripCount = screenHeight / stripHeight + 2;
        int y = stripeOffsetY - stripHeight;

        for (int i = 0; i < stripCount; ++i) {
            if (y + stripHeight >= 0 && y <= screenHeight) {
                graphics.drawImage(stripImage, bgWidth, y, 0);
            }

            y += stripHeight;
        }

        for (int i = 0; i < lanes.length; ++i) {
            RoadSprite sprite = lanes[i];
            int laneY;
            // Uses the same visibility bound as stepItems, so the sprites that move are the ones
            // that get drawn.
            if ((laneY = scrollOffset - sprite.getStep() * laneHeight) + itemHeight >= 0 && laneY <= GameMain.screenHeight) {
                sprite.draw(graphics, laneY);
            }
        }

        int bgHeight = bgImage.getHeight();
        int bgCount = screenHeight / bgHeight + 2;
        y = bgOffsetY - bgHeight;

        for (int i = 0; i < bgCount; ++i) {
            if (y + bgHeight >= 0 && y <= screenHeight) {
                graphics.drawImage(bgImage, 0, y, 0);
                graphics.drawImage(bgImageRight, GameMain.screenWidth - bgWidth, y, 0);
            }

            y += bgHeight;
        }

    }
}
