/*
 * Models one horizontal bar drawn from a tile image cut into three equal slices: a left cap, a
 * repeated middle slice and a right cap. Its x is kept both in pixels and in 10-bit fixed point,
 * between side margins of ScrollingTrack.getBgWidth() width. init places and configures the bar
 * from its level, its step number and shared GameMain state. draw renders it under a shake
 * translation, adding slide-in arrows, a step number on every tenth step and a warning marker.
 * Callers move the bar with setPositionFixed, bounded by clampPositionFixed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoadSprite {

    private int position;   // pixel position
    private int positionFixed;
    private byte variant;
    private int imageId;
    private int size;
    private boolean pinned;
    private int direction;
    private int tag;
    private byte level;
    private int step;
    private boolean destroyed;

    private int cellSize;
    private int height;

    private static int digitWidth;
    private static int digitHeight;
    private static int digitImageId;
    static {
        // Table 75 row 0 gives the size of one glyph in the digit strip that drawDigits uses.
        digitWidth = Resources.getTableValue(75, 0, 0);  // width per digit char
        digitHeight = Resources.getTableValue(75, 0, 1);                  // height per digit char
        digitImageId = 20;
    }
    private boolean warning;

    private int warningValue;

    private long startTime;

    private boolean milestone;

    private boolean flagged;

    private boolean hidden;  // when set, draw() does nothing

    private int offsetX;
    private int offsetY;

    public RoadSprite(int level, int variant, int step, boolean pinned) {
        init(level, variant, step, pinned);
    }

    /**
     * Resets every per-instance field, so a single object can be reused for a new step.
     */
    public final void init(int lvl, int sub, int stepIndex, boolean pinnedFlag) {
        this.step = stepIndex;
        this.level = (byte) lvl;
        this.imageId = Resources.getTableValue(65, GameMain.mode, 0);
        this.cellSize = GameLoop.getTileWidth(imageId);
        this.height = GameLoop.getTileHeight(imageId);
        this.pinned = pinnedFlag;
        this.variant = (byte) sub;
        // The bar spans two caps plus table 72's middle count for the level. For example, cellSize
        // 30 with a count of 4 gives 10 * 6 = 60 px.
        this.size = cellSize / 3 * (2 + Resources.getValue(72, lvl));
        // Pinned bars start at the left margin. Level 3 is centred, since minus binds before >>.
        // Any other bar gets Rng.next() modulo the free width, added to the margin. For example,
        // width 240, margin 20 and size 60 give a free width of 140 and, for non-negative draws, x
        // from 20 to 159.
        this.position = pinnedFlag ? ScrollingTrack.getBgWidth() : (lvl == 3 ? GameMain.screenWidth - this.size >> 1
                : Rng.next() % (GameMain.screenWidth - (ScrollingTrack.getBgWidth() * 2) - this.size) + ScrollingTrack.getBgWidth());
        this.positionFixed = this.position << 10;
        this.offsetX = 0;
        this.offsetY = 0;
        this.hidden = false;
        this.flagged = false;
        this.destroyed = false;
        this.warning = false;
        this.direction = 0;
        this.warningValue = 0;
        this.milestone = false;

        // Only unpinned bars on every third step move sideways, with the sign taken from the
        // parity of Rng.next().
        if (!pinnedFlag && this.step % 3 == 0) {
            this.direction = (Rng.next() % 2 == 1) ? 1 : -1;
        } else {
            this.direction = 0;
        }

        // Step 0 also counts as a milestone, though draw shows the number only for non-zero steps.
        if (this.step % 10 == 0) {
            this.milestone = true;
        }

        if (GameMain.shakeActive) {
            destroy();
        }

        // hits holds the step of the last warning, so a new warning appears once more than
        // spawnTimer steps have passed. For example, hits 10 with spawnTimer 5 triggers at step
        // 16, which becomes the new hits.
        if (!pinnedFlag && this.step - GameMain.hits > GameMain.spawnTimer) {
            GameMain.initSpawnTimer();
            warningValue = GameMain.randomWarning();
            GameMain.hits = stepIndex;
            warning = true;
        } else {
            warning = false;
        }
    }

    public final void shake(boolean large) {
        // The offsets persist and are applied by draw's translate until the next shake call.
        final int x = large ? GameMain.scaleX << 1 : GameMain.scaleX;
        final int y = large ? GameMain.scaleY << 1 : GameMain.scaleY;
        offsetX = GameLoop.randomRange(-x, x);
        offsetY = GameLoop.randomRange(-y, y);
    }
    public final void placeNear(RoadSprite other, int maxOffsetPct) {
        // range, from GameMain.scaleTo with 100 - maxOffsetPct, is how far either end may slide
        // past full alignment with the other bar.
        final int range = GameMain.scaleTo(size, 100 - maxOffsetPct);
        final int diff = Math.abs(size - other.size);
        int lo, hi;
        // For example, size 40 next to a bar of size 60 at x 100 with range 10 gives diff 20, lo
        // 90 and hi 130. The left edge may then sit 10 px left of the other bar, or the right edge
        // 10 px past it.
        if (size <= other.size) {
            lo = other.position - range;
            hi = other.position + diff + range;
        } else {
            lo = other.position - diff - range;
            hi = other.position + range;
        }
        if (lo < ScrollingTrack.getBgWidth()) lo = ScrollingTrack.getBgWidth();
        if (hi + size > GameMain.screenWidth - ScrollingTrack.getBgWidth())
            hi = GameMain.screenWidth - ScrollingTrack.getBgWidth() - size;
        final int span = Math.abs(hi - lo);
        // A zero span is handled separately because Rng.next() % 0 would throw
        // ArithmeticException.
        if (span != 0) {
            position = lo + Rng.next() % span;
            positionFixed = position << 10;
        } else {
            position = lo;
            positionFixed = position << 10;
        }
    }
    public final int getStep() {
        return step;
    }


    public final int getVariant() {
        return variant;
    }

    public final boolean isPinned() {
        return pinned;
    }

    public final boolean isDestroyed() {
        return destroyed;
    }

    public final boolean isMilestone() {
        return milestone;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final int clampPositionFixed(int desired) {

        // Every term is in fixed point. The right limit is checked first, so when the bar is wider
        // than the gap between the margins, the left margin wins.
        if ((desired + (size << 10)) > ((GameMain.screenWidth << 10) - (ScrollingTrack.getBgWidth() << 10)))
            desired = (GameMain.screenWidth << 10) - (ScrollingTrack.getBgWidth() << 10) - (size << 10);
        if (desired < (ScrollingTrack.getBgWidth() << 10))
            desired = (ScrollingTrack.getBgWidth() << 10);
        return desired;
    }

    public final boolean isAtLeftEdge() {
        return position <= ScrollingTrack.getBgWidth();
    }

    public final boolean isAtRightEdge() {
        return (position + size) >= GameMain.screenWidth - ScrollingTrack.getBgWidth();
    }

    public final void reverseDirection() {
        direction = -direction;
    }

    public final int getDirection() {
        return direction;
    }

    public final boolean isWarning() {
        return warning;
    }

    public final int getWarningValue() {
        return warningValue;
    }


    public final void clearWarning(boolean reset) {
        warning = false;
    }

    public final void destroy() {
        // Only the first call swaps in image 7; later calls change nothing.
        if (!destroyed) {
            destroyed = true;
            imageId = 7;
        }
    }


    public final void setTag(int flag) {
        tag = flag;
    }

    public final int getTag() {
        return tag;
    }

    public final int getPosition() {
        return position;
    }

    public final int getPositionFixed() {
        return positionFixed;
    }

    public final int getSize() {
        return size;
    }

    public final void markFlagged(boolean val) {
        flagged = true;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final void hide(boolean val) {
        hidden = true;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final void setStartTime(long t) {
        startTime = t;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setPositionFixed(int pos) {
        positionFixed = pos;
        // The pixel position is the floor of the fixed value, since >> rounds toward negative
        // infinity.
        position = positionFixed >> 10;
    }
    /**
     * Draws one slice. The clip starts at drawX, and the tile is drawn x pixels further left, so
     * image column x lands on drawX. clipW widens the clip, and the previous clip is restored
     * afterwards. A destroyed bar overwrites its variant field with 0, so it keeps frame 0 from
     * then on.
     */
    private void drawCell(Graphics g, int x, int width, int drawX, int drawY, int clipW) {
        GameLoop.pushClipRegion(g);
        g.clipRect(drawX, drawY, width + clipW, height);
        variant = destroyed ? (byte) 0 : variant;
        GameLoop.drawClippedTile(g, imageId, drawX - x, drawY, variant);
        GameLoop.popClipRegion(g);
    }

    public final void draw(Graphics g, int drawY) {
        if (hidden) return;
        int endDiscount = 0;
        int midStart = 0;
        int computedCells;
        int cells = Resources.getValue(72, level);
        // The left cap shows image columns 0 to w, the middle cells w to 2w, and the right cap
        // from 2w onward.
        final int w = cellSize / 3;
        final int totalWidth = cells * w;
        // Shake offsets shift everything drawn below and are undone at the end of draw.
        g.translate(offsetX, offsetY);
        drawCell(g, 0, w, position, drawY, 0);
        // During a warn or alert phase, tile 56 is drawn at arrowLeft. elapsedPct climbs from 0 to
        // 99 over the first 300 ms (150 ms gives 50), and after that the arrow rests at the bar's
        // left end.
        if (!destroyed && !pinned && (GameMain.warnActive || GameMain.alertActive)) {
            final int elapsedDur = 300;
            int arrowLeft = 0;
            // The warn phase times from warnElapsedMs and uses percentOf(elapsedPct, position).
            // The alert phase times from alertEndMs and subtracts that amount from position
            // instead.
            if (!GameMain.alertActive) {
                final long elapsed = System.currentTimeMillis() - GameMain.warnElapsedMs;
                if (elapsed < elapsedDur) {
                    final int elapsedPct = ((int) elapsed * 100) / elapsedDur;
                    arrowLeft = GameMain.percentOf(elapsedPct, position);
                } else {
                    arrowLeft = position;
                }
            } else {
                final long elapsed = System.currentTimeMillis() - GameMain.alertEndMs;
                if (elapsed < elapsedDur) {
                    final int elapsedPct = ((int) elapsed * 100) / elapsedDur;
                    arrowLeft = position - GameMain.percentOf(elapsedPct, position);
                } else {
                    arrowLeft = position;
                }
            }
            GameLoop.drawTileOn(g, 56, arrowLeft - (Resources.getWidth(56) >> 1), drawY - (Resources.getHeight(56) >> 1), false, 0);
        }
        int currentX = position;
        currentX += w;
        midStart += w;
        // For a pinned bar, computedCells is the free pixel width between the margins, and the
        // middle count is cut so that caps and middles fit. The remainder, endDiscount, is covered
        // by one extra middle slice and a shifted right cap. For example, free width 205 and w 10
        // give 18 middles ending at 190, an extra slice at 190 and the right cap at 195, so the
        // bar ends exactly at 205.
        if (pinned) {
            computedCells = GameMain.screenWidth - (ScrollingTrack.getBgWidth() << 1);
            if (totalWidth + 2 * w > computedCells) {
                cells = (computedCells / w) - 2;
            }
            endDiscount = computedCells % w;
        }
        for (int i = 0; i < cells; i++) {
            drawCell(g, midStart, w, currentX, drawY, 0);
            currentX += w;
        }
        if (endDiscount > 0) drawCell(g, midStart, w, currentX, drawY, 0);
        final int endStart = midStart + w;
        // The right cap starts at image column 2w, with a clip 3w wide.
        drawCell(g, endStart, w, currentX + endDiscount, drawY, endStart);
        if (!destroyed && !pinned && (GameMain.warnActive || GameMain.alertActive)) {
            final int elapsedDur = 300;
            int arrowLeft = 0;
            if (!GameMain.alertActive) {
                final long elapsed = System.currentTimeMillis() - GameMain.warnElapsedMs;
                if (elapsed < elapsedDur) {
                    final int elapsedPct = ((int) elapsed * 100) / elapsedDur;
                    // Tile 57 mirrors the left arrow, working from the bar's right end at position
                    // + size.
                    arrowLeft = GameMain.screenWidth - GameMain.percentOf(elapsedPct, GameMain.screenWidth - position - size);
                } else {
                    arrowLeft = position + size;
                }
            } else {
                final long elapsed = System.currentTimeMillis() - GameMain.alertEndMs;
                if (elapsed < elapsedDur) {
                    final int elapsedPct = ((int) elapsed * 100) / elapsedDur;
                    arrowLeft = size + position + GameMain.percentOf(elapsedPct, GameMain.screenWidth);
                } else {
                    arrowLeft = position + size;
                }
            }
            GameLoop.drawTileOn(g, 57, arrowLeft - (Resources.getWidth(57) >> 1), drawY - (Resources.getHeight(56) >> 1), false, 0);
        }
        // On every non-zero tenth step, tile 4 or 5 (by mode) is centred on the bar, or on the
        // screen for a pinned bar, and the step number is centred inside it.
        if (step != 0 && step % 10 == 0) {
            final int pTileType = GameMain.mode == 0 ? 4 : 5;
            final int dX = GameLoop.getTileWidth(pTileType);
            int sx = position + ((size - dX) >> 1);
            if (pinned) {
                sx = (GameMain.screenWidth - dX) >> 1;
            }
            int sy = drawY + (height >> 1);
            // vDelta lifts both the tile and the digits by 2 px for variant 4 in mode 1; both are
            // drawn at sy - 2 + vDelta.
            final int vDelta = variant == 4 && GameMain.mode == 1 ? -2 : 0;
            GameLoop.drawClippedTile(g,
                    pTileType,
                    sx,
                    sy - 4 + vDelta + 2, variant);
            final String stepString = step + "";
            // For example, a 20 px tile showing "30" with 6 px digits moves sx right by (20 - 12)
            // >> 1 = 4.
            sx += (dX - stepString.length() * digitWidth) >> 1;
            sy += (GameLoop.getTileHeight(pTileType) - digitHeight) >> 1;
            // Drops the digits by one pixel for variants 2 and above in mode 0, and only for
            // variant 2 in other modes.
            if (GameMain.mode == 0) {
                sy += variant >= 2 ? 1 : 0;
            } else {
                sy += variant == 2 ? 1 : 0;
            }
            drawDigits(g, stepString, sx, sy - 4 + vDelta + 2);
        }
        if (warning) {
            // Tile 21 is centred just above drawY, using warningValue as its frame.
            final int w2 = GameLoop.getTileWidth(21),
                    h2 = GameLoop.getTileHeight(21);
            GameLoop.drawClippedTile(g, 21, position + ((size - w2) >> 1), drawY - h2, warningValue);
        }
        g.translate(-offsetX, -offsetY);
    }
    /**
     * Image 20 is used as a horizontal strip of glyphs, with glyph d starting at d * digitWidth.
     * For each character, the clip narrows to one cell at rx and the strip is drawn shifted left
     * by tOff, so only that glyph shows. For example, with digitWidth 6, a '3' at x 100 draws the
     * strip at 82, clipped to 100 through 106. Characters must be '0' to '9'.
     */
    private void drawDigits(Graphics g, String s, int drawX, int drawY) {
        final int len = s.length();
        final int imgId = digitImageId;
        for (int i = 0; i < len; i++) {
            final int digit = (s.charAt(i) - '0');
            int rx = drawX + (i * digitWidth);
            int ry = drawY - 1;
            int tOff = (digit * digitWidth);
            int rw = digitWidth;
            // The clip starts one pixel above drawY and is two pixels taller than a glyph.
            int rh = (digitHeight + 2);
            int ox = (rx - tOff);

            // clip to one digit cell and draw the digit strip
            GameLoop.pushClipRegion(g);
            g.clipRect(rx, ry, rw, rh);
            g.drawImage(Resources.getImage(imgId), ox, ry, Graphics.TOP | Graphics.LEFT);
            GameLoop.popClipRegion(g);
        }
    }
}
