/*
 * Moves and animates a single character held entirely in static fields. initLevel loads per-level
 * sprite columns and per-mode physics values from Resources tables and builds the animations, and
 * resetState then places the character near the bottom, centred. Horizontal motion goes through
 * setDirection, which adds speed, and updatePosition, which brakes it, both via computeX, which
 * bounces off minX and maxX, while clampToEdges carries the character with its moving platform. A
 * jump starts in chooseAction, rises in stepDown while fallAmount shrinks, and turns into a fall
 * that resolveCollision ends by landing on the platform ScrollingTrack.findItem returns for
 * GameMain.state and reporting it to Backgrounds.onLanding. updateAnimation and render pick the
 * Animation and sprite sheet from state, direction, waiting and turbo.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Per-character state held in static fields; state 0 to 7 selects the animation, 4, 5 and 6 count
 * as action states and 7, falling, is what isFalling reports
 */
public final class Config {
    private static int hitCount = 0;
    private static boolean actionPending = false;
    /**
     * Vertical distance per frame: stepDown lifts posY by it in the action states, and
     * resolveCollision lowers posY by it while falling.
     */
    public static int fallAmount;
    public static int level;
    public static int height;
    /**
     * 1 moves left and 2 moves right in computeX; other values leave posX where it is.
     */
    private static int direction;
    public static int posY;
    private static int targetAmount;
    private static int slowStep;
    /**
     * Horizontal pixels moved per computeX call; direction gives the sign.
     */
    private static int speed;
    private static int dropStep;
    private static int fastLimit;
    private static int spriteOffset;
    private static int hitWidth;
    private static int acceleration;
    private static int lowThreshold;
    private static int friction;
    private static int fastStep;
    private static int riseStep;
    private static int posX;
    private static int minX;
    private static int maxX;
    private static int state;
    private static int fullStep;
    private static int maxStep;
    private static int halfStepA;
    private static int halfStepB;
    private static int speedFactor;
    /**
     * Speed kept at most when the character turns in setDirection.
     */
    public static int speedCap;
    private static int fastThreshold;
    private static int turboLimit;
    /**
     * How far the character may hang past either platform end before checkPlatformEdge moves it to
     * state 2.
     */
    public static int margin;
    private static int maxSpeed;
    private static int spriteBaseA;
    private static int spriteBaseB;
    private static int ratio;
    private static Animation idleAnim;
    private static Animation walkLeftAnim;
    private static Animation walkRightAnim;
    private static Animation fallLeftAnim;
    private static Animation fallRightAnim;
    private static Animation jumpAnim;
    private static Animation crouchAnim;
    private static Animation hurtLeftAnim;
    private static Animation hurtRightAnim;
    private static Animation deadAnim;
    /**
     * turbo marks a fast jump (state 6) and keeps the spriteBaseB sheet and deadAnim for the fall
     * after it; waiting marks a low jump (state 4) whose fall shows crouchAnim.
     */
    private static boolean turbo = false;
    private static boolean waiting;
    private static boolean sparkTrail;

    /**
     * Both small steps are half of fullStep, so this slows the shrinking of the rise in stepDown
     * and the growth of the fall in resolveCollision.
     */
    public static final void useSmallSteps() {
        Config.dropStep = Config.halfStepA;
        Config.riseStep = Config.halfStepB;
    }

    public static final void useLargeSteps() {
        Config.dropStep = Config.fullStep;
        Config.riseStep = Config.maxStep;
    }

    /**
     * must run before resetState, which reads hitWidth and height; level 0 reads columns 0 to
     * 3, level 1 columns 4 to 7, and any other level columns 8 to 11
     */
    public static final void initLevel() {
        Config.spriteBaseA = ((Config.level == 0) ? Resources.getValue(63, 0, 0) : ((Config.level == 1) ? Resources.getValue(63, 0, 4) : Resources.getValue(63, 0, 8)));
        Config.spriteBaseB = ((Config.level == 0) ? Resources.getValue(63, 0, 1) : ((Config.level == 1) ? Resources.getValue(63, 0, 5) : Resources.getValue(63, 0, 9)));
        Config.spriteOffset = getSpriteOffset();
        Config.maxSpeed = Resources.getValue(61, GameMain.mode, 3);
        // The playable band is inset by the background width on both sides.
        Config.maxX = GameMain.screenWidth - ScrollingTrack.getBgWidth();
        Config.minX = ScrollingTrack.getBgWidth();
        Config.hitWidth = getHitWidth();
        Config.height = GameLoop.getTileHeight(Config.spriteBaseA);
        Config.acceleration = Resources.getValue(61, GameMain.mode, 0);
        Config.fastStep = Resources.getValue(61, GameMain.mode, 4);
        Config.slowStep = Resources.getValue(61, GameMain.mode, 5);
        Config.fastThreshold = Resources.getValue(61, GameMain.mode, 6);
        Config.fullStep = Resources.getValue(61, GameMain.mode, 7);
        Config.maxStep = Resources.getValue(61, GameMain.mode, 8);
        // Both halves are fullStep shifted right once, so fullStep 7 gives 3.
        Config.halfStepA = Config.fullStep >> 1;
        Config.halfStepB = Config.fullStep >> 1;
        // Each initLevel starts with the large steps.
        useLargeSteps();
        Config.lowThreshold = Resources.getValue(61, GameMain.mode, 9);
        Config.speedCap = Resources.getValue(61, GameMain.mode, 10);
        Config.speedFactor = Resources.getValue(61, GameMain.mode, 1);
        Config.fastLimit = Resources.getValue(70, GameMain.mode, 6);
        Config.turboLimit = Resources.getValue(70, GameMain.mode, 5);
        Config.margin = Resources.getValue(70, GameMain.mode, 7);
        Config.friction = Resources.getValue(61, GameMain.mode, 11);
        Config.ratio = Resources.getValue(61, GameMain.mode, 12);
        // Every Animation takes two consecutive entries of table 67 and one of table 66; only
        // deadAnim uses spriteBaseB, the sheet render draws for state 6 and turbo falls.
        Config.idleAnim = new Animation(Config.spriteBaseA, Resources.getValue(67, 0), Resources.getValue(67, 1), Resources.getValue(66, 3));
        Config.walkRightAnim = new Animation(Config.spriteBaseA, Resources.getValue(67, 4), Resources.getValue(67, 5), Resources.getValue(66, 1));
        Config.walkLeftAnim = new Animation(Config.spriteBaseA, Resources.getValue(67, 2), Resources.getValue(67, 3), Resources.getValue(66, 1));
        Config.fallLeftAnim = new Animation(Config.spriteBaseA, Resources.getValue(67, 6), Resources.getValue(67, 7), Resources.getValue(66, 0));
        Config.fallRightAnim = new Animation(Config.spriteBaseA, Resources.getValue(67, 8), Resources.getValue(67, 9), Resources.getValue(66, 0));
        Config.jumpAnim = new Animation(Config.spriteBaseA, Resources.getValue(67, 10), Resources.getValue(67, 11), Resources.getValue(66, 4));
        Config.crouchAnim = new Animation(Config.spriteBaseA, Resources.getValue(67, 12), Resources.getValue(67, 13), Resources.getValue(66, 5));
        Config.hurtLeftAnim = new Animation(Config.spriteBaseA, Resources.getValue(67, 14), Resources.getValue(67, 15), Resources.getValue(66, 6));
        Config.hurtRightAnim = new Animation(Config.spriteBaseA, Resources.getValue(67, 16), Resources.getValue(67, 17), Resources.getValue(66, 6));
        Config.deadAnim = new Animation(Config.spriteBaseB, Resources.getValue(67, 18), Resources.getValue(67, 19), Resources.getValue(66, 7));
    }

    public static final int getHitWidth() {
        return (Config.level == 0) ? Resources.getValue(63, 0, 3) : ((Config.level == 1) ? Resources.getValue(63, 0, 7) : Resources.getValue(63, 0, 11));
    }

    /**
     * Same value initLevel stores in height.
     */
    public static final int getHeight() {
        return GameLoop.getTileHeight(Config.spriteBaseA);
    }

    public static final int getSpriteOffset() {
        return (Config.level == 0) ? Resources.getValue(63, 0, 2) : ((Config.level == 1) ? Resources.getValue(63, 0, 6) : Resources.getValue(63, 0, 10));
    }

    public static final void resetState() {
        Config.turbo = false;
        Config.speed = 0;
        Config.fallAmount = 0;
        Config.state = 0;
        Config.sparkTrail = false;
        Config.waiting = false;
        // subtraction binds tighter than the shift, so this centres the character: width 240 and
        // hitWidth 40 give posX 100
        Config.posX = GameMain.screenWidth - Config.hitWidth >> 1;
        // The character's bottom sits one table-65 tile height above the screen bottom.
        Config.posY = GameMain.screenHeight - Config.height - GameLoop.getTileHeight(Resources.getValue(65, GameMain.mode, 0));
    }

    /**
     * Only the state changes; the next resolveCollision then moves the character down.
     */
    public static final void setFalling(final int n) {
        Config.state = 7;
    }

    /**
     * Only in state 0: when the character's left edge passes the platform's right end minus margin
     * it is set to state 2 heading right. Example: a platform at 50 with size 100 and margin 10
     * triggers once posX + spriteOffset exceeds 140.
     */
    private static final void checkPlatformEdge() {
        if (Config.state == 0) {
            final RoadSprite item;
            if ((item = ScrollingTrack.findItem(ScrollingTrack.findReachableValue(Config.posY))).getPosition() + item.getSize() - Config.margin < Config.posX + Config.spriteOffset) {
                Config.direction = 2;
                Config.state = 2;
                return;
            }
            // left overhang: hitWidth acts as the character's width, so up to margin of it may hang
            // off the start
            if (item.getPosition() - Config.hitWidth + Config.margin > Config.posX + Config.spriteOffset) {
                Config.direction = 1;
                Config.state = 2;
            }
        }
    }

    public static final int getPosY() {
        return Config.posY;
    }

    public static final int getPosX() {
        return Config.posX;
    }

    /**
     * Takes acceleration off speed itself, then friction/100 more while the scaled speed stays
     * positive, or 1 otherwise, never below 0: speed 10, acceleration 2 and friction 250 give 8,
     * then 20 > 0, so 6; friction under 100 removes nothing extra in that branch.
     */
    private static final int decaySpeed() {
        int speed;
        if ((Config.speed -= Config.acceleration) * Config.friction / 100 > 0) {
            speed = Config.speed - Config.friction / 100;
        }
        else {
            speed = Config.speed - 1;
        }
        if (speed < 0) {
            speed = 0;
        }
        return speed;
    }

    /**
     * Hitting a wall reflects the overshoot and reverses direction: minX 20, spriteOffset 0, posX
     * 25 and speed 10 reach 15, overshoot by 5 and return 25 heading right, with speed decayed.
     */
    private static final int computeX(final int n) {
        if (n == 1) {
            if (Config.posX - Config.speed + Config.spriteOffset <= Config.minX) {
                final int n2 = Config.minX - (Config.posX - Config.speed + Config.spriteOffset);
                Config.speed = decaySpeed();
                Config.direction = 2;
                return Config.minX + n2 - Config.spriteOffset;
            }
            return Config.posX - Config.speed;
        }
        else {
            if (n == 2) {
                // the right bound leaves room for hitWidth, the character's width in these tests
                if (Config.posX + Config.speed >= Config.maxX - Config.hitWidth - Config.spriteOffset) {
                    final int n3 = Config.posX + Config.speed - (Config.maxX - Config.hitWidth - Config.spriteOffset);
                    Config.speed = decaySpeed();
                    Config.direction = 1;
                    // Mirror of the left wall: the overshoot past the right bound is subtracted
                    // from it and direction turns to 1.
                    return Config.maxX - Config.hitWidth - Config.spriteOffset - n3;
                }
                return Config.posX + Config.speed;
            }
            return Config.posX;
        }
    }

    /**
     * horizontal overlap of the character span [posX + spriteOffset, + hitWidth] with the item;
     * always false once the level is done
     */
    private static final boolean isOnPlatform(final int n) {
        if (GameMain.levelDone) {
            return false;
        }
        final RoadSprite item;
        if ((item = ScrollingTrack.findItem(n)).getPosition() <= Config.posX + Config.spriteOffset + Config.hitWidth && item.getPosition() + item.getSize() > Config.posX + Config.spriteOffset) {
            return true;
        }
        return false;
    }

    /**
     * Speeds above fastThreshold brake by fastStep, the rest by slowStep.
     */
    private static final int getStep() {
        if (Config.speed > Config.fastThreshold) {
            return Config.fastStep;
        }
        return Config.slowStep;
    }

    public static final void updatePosition() {
        // Braking stops at 0 rather than going negative, so a step larger than speed ends the
        // motion.
        if (Config.speed - getStep() > 0) {
            Config.speed -= getStep();
        }
        else {
            Config.speed = 0;
        }
        Config.posX = computeX(Config.direction);
        // Only ground states are checked; a stopped character is put back to 0 even after losing
        // its platform, and checkPlatformEdge then decides whether it goes to state 2.
        if (!isActionState() && !isFalling()) {
            if (!isOnPlatform(GameMain.state)) {
                Config.state = 7;
            }
            if (Config.speed == 0) {
                Config.state = 0;
                checkPlatformEdge();
            }
        }
    }

    public static final void setDirection(final int direction) {
        // Turning while faster than speedCap first cuts speed to speedCap.
        if (Config.direction != direction && Config.speed > Config.speedCap) {
            Config.speed = Config.speedCap;
        }
        Config.direction = direction;
        if (!isActionState() && !isFalling()) {
            Config.state = 1;
            Config.turbo = false;
        }
        // action and falling states add speedFactor instead of acceleration
        final int n = (!isActionState() && !isFalling()) ? Config.acceleration : Config.speedFactor;
        // speed 9, increment 3 and maxSpeed 10 give 10, or 11 while Backgrounds.comboActive
        Config.speed = ((Config.speed + n < Config.maxSpeed) ? (Config.speed + n) : (Backgrounds.comboActive ? (Config.maxSpeed + 1) : Config.maxSpeed));
        Config.posX = computeX(Config.direction);
        // A walk or turn that leaves the platform switches to falling at once.
        if (!isActionState() && !isFalling() && !isOnPlatform(GameMain.state)) {
            Config.state = 7;
        }
    }

    public static final void advanceDrop(final long n, final boolean b) {
        // posY grows each call by the scroll speed from ScrollingTrack.computeSpeed.
        Config.posY += ScrollingTrack.computeSpeed(b);
        // Touching the screen bottom, counting fallAmount, ends the level and drops the combo.
        if (Config.posY + Config.height + Config.fallAmount >= GameMain.screenHeight) {
            Backgrounds.comboLength = 0;
            GameMain.levelDone = true;
            Config.state = 7;
        }
        else if (Config.state == 0 && Config.posY > 3 * GameMain.screenHeight / 4) {
            Config.state = 3;
        }
    }

    public static final void clampToEdges() {
        if (GameMain.warnActive) {
            return;
        }
        // Only ground states ride the platform; pinned or destroyed platforms carry nothing.
        if (!isActionState() && !isFalling()) {
            final RoadSprite item;
            if ((item = ScrollingTrack.findItem(GameMain.state)).isPinned()) {
                return;
            }
            if (item.isDestroyed()) {
                return;
            }
            // platform movement is fixed point with 10 fractional bits
            Config.posX += item.getDirection() * GameMain.moveSpeed >> 10;
            // Direction 1 with moveSpeed 2048 moves 2 pixels; the result is clamped to the band
            // without the bounce computeX applies.
            if (Config.posX + Config.spriteOffset <= Config.minX) {
                Config.posX = Config.minX - Config.spriteOffset;
            }
            if (Config.posX + Config.spriteOffset >= Config.maxX - Config.hitWidth) {
                Config.posX = Config.maxX - Config.spriteOffset - Config.hitWidth;
            }
        }
    }

    /**
     * Pinned and destroyed platforms are skipped; the first standing call on another flags it,
     * stamps the time and stores the character's bottom as its tag, and a flagged platform that is
     * hidden drops the character into state 7.
     */
    public static final void tryGrabPlatform() {
        if (!isActionState() && !isFalling()) {
            final RoadSprite item;
            if ((item = ScrollingTrack.findItem(GameMain.state)).isPinned()) {
                return;
            }
            if (item.isDestroyed()) {
                return;
            }
            if (!item.isFlagged()) {
                item.markFlagged(true);
                item.setStartTime(System.currentTimeMillis());
                item.setTag(Config.posY + GameLoop.getTileHeight(Config.spriteBaseA));
            }
            if (item.isFlagged() && item.isHidden()) {
                Config.state = 7;
            }
        }
    }

    public static final boolean isActionState() {
        return Config.state == 6 || Config.state == 4 || Config.state == 5;
    }

    public static final boolean isFalling() {
        return Config.state == 7;
    }

    /**
     * ignored while already in an action or falling; targetAmount keeps the starting fallAmount for
     * resolveCollision to climb back to
     */
    public static final void chooseAction() {
        if (!isActionState() && !isFalling()) {
            if (KeyTable.autoJump == 0) {
                GameMain.jumpReady = false;
            }
            // Jump height is speed scaled by ratio tenths: speed 8 and ratio 15 give 12; above
            // lowThreshold it is a fast jump, state 6 from fastLimit up, else state 5.
            if ((Config.fallAmount = Config.speed * Config.ratio / 10) > Config.lowThreshold) {
                if (Config.speed >= Config.fastLimit) {
                    Config.state = 6;
                    Config.turbo = true;
                    // at turboLimit sparkTrail is also set, which enables the sparks in stepDown
                    // and resolveCollision
                    if (Config.speed >= Config.turboLimit) {
                        Config.sparkTrail = true;
                    }
                }
                else {
                    Config.state = 5;
                    Config.turbo = false;
                }
            }
            else {
                // Slow or standing jumps use lowThreshold as height, state 5 when
                // GameMain.jumpPending is set and state 4 with waiting otherwise.
                if (GameMain.jumpPending) {
                    Config.state = 5;
                    GameMain.jumpPending = false;
                }
                else {
                    Config.state = 4;
                    Config.waiting = true;
                }
                // With GameMain.score and speed both 0 the height comes from GameMain.scaleTo
                // instead.
                if (GameMain.score == 0 && Config.speed == 0) {
                    Config.fallAmount = GameMain.scaleTo(Config.lowThreshold, 120);
                }
                else {
                    Config.fallAmount = Config.lowThreshold;
                }
                Config.turbo = false;
            }
            Config.targetAmount = Config.fallAmount;
            // actionPending lets the landing in resolveCollision count this action once in
            // hitCount.
            Config.actionPending = true;
        }
    }

    /**
     * fallAmount is first snapped down to a multiple of dropStep, then shrinks by dropStep per
     * call while posY rises by what remains: 17 with dropStep 5 lifts 15, 10, 5, 0, and the call
     * after that finds 0 and switches to falling.
     */
    public static final void stepDown() {
        if (isActionState()) {
            if (Config.fallAmount > 0) {
                // Sparks appear only with sparkTrail during a live combo above floor 0.
                if (Config.sparkTrail && Backgrounds.lastFloor > 0 && Backgrounds.comboActive) {
                    Effects.spawnEffect(Config.posX + Config.spriteOffset + (Config.hitWidth >> 1), Config.posY);
                }
                if (Config.fallAmount > Config.dropStep) {
                    if (Config.fallAmount % Config.dropStep != 0) {
                        Config.fallAmount -= Config.fallAmount % Config.dropStep;
                    }
                    else {
                        Config.fallAmount -= Config.dropStep;
                    }
                }
                else {
                    Config.fallAmount = 0;
                }
                Config.posY -= Config.fallAmount;
            }
            else {
                Config.fallAmount = 0;
                Config.state = 7;
            }
        }
    }

    public static final void resolveCollision() {
        if (!isFalling()) {
            return;
        }
        if (Config.sparkTrail) {
            if (Backgrounds.lastFloor > 0 && Backgrounds.comboActive) {
                Effects.spawnEffect(Config.posX + Config.spriteOffset + (Config.hitWidth >> 1), Config.posY + Config.height);
            }
        }
        // A negative platform index is raised to 0 before findItem reads it.
        if (GameMain.state < 0) {
            GameMain.state = 0;
        }
        // Falling speed grows by riseStep per call up to the jump's starting height.
        if (Config.fallAmount < Config.targetAmount) {
            if (Config.fallAmount + Config.riseStep <= Config.targetAmount) {
                Config.fallAmount += Config.riseStep;
            }
            else {
                Config.fallAmount = Config.targetAmount;
            }
        }

        final RoadSprite item = ScrollingTrack.findItem(GameMain.state);
        int step = 0;

        if (item != null) {
            step = item.getStep();
        }

        // Top of the platform on screen: scroll offset 300, step 2, item height 10 and spacing 40
        // put it at 200.
        final int n = ScrollingTrack.getScrollOffset() - step * (ScrollingTrack.getItemHeight() + ScrollingTrack.getSpacing());
        int n2 = 1;

        // A hidden platform can't be landed on, and the character passes through it.
        if (item != null && item.isHidden()) {
            n2 = 0;
        }
        // Tests twice fallAmount below the feet, so the landing snaps to the top before posY can
        // pass it.
        if (Config.posY + (Config.fallAmount << 1) + Config.height > n && item != null) {
            if (n2 != 0 && Config.posX + Config.spriteOffset + Config.hitWidth >= item.getPosition() && Config.posX + Config.spriteOffset < item.getPosition() + item.getSize() && !GameMain.levelDone) {
                // onLanding receives the platform's step as its floor number, which drives the
                // combo.
                Backgrounds.onLanding(step);
                Config.posY = n - Config.height;
                Config.fallAmount = 0;
                if (Config.speed == 0) {
                    Config.state = 0;
                }
                else {
                    Config.state = 1;
                }
                if (KeyTable.autoJump == 0) {
                    // Without auto jump, held direction keys are released on each landing.
                    GameMain.leftHeld = false;
                    GameMain.rightHeld = false;
                }
                Config.waiting = false;
                Config.sparkTrail = false;
                checkPlatformEdge();
                if (Config.actionPending) {
                    Config.actionPending = false;
                    ++Config.hitCount;
                }

            } else {
                // Overlapping vertically but missing horizontally, or after the level is done, the
                // fall goes on.
                Config.posY += Config.fallAmount;
            }
        } else {
            Config.posY += Config.fallAmount;
        }
    }

    /**
     * state selects the Animation; direction 1 picks the left variant, and state 7 prefers
     * crouchAnim when waiting, then deadAnim when turbo, then the hurt pair.
     */
    public static final void updateAnimation() {
        switch (Config.state) {
            case 0: {
                Config.idleAnim.play();
                break;
            }
            case 1: {
                if (Config.direction == 1) {
                    Config.walkLeftAnim.play();
                    break;
                } else {
                    Config.walkRightAnim.play();
                    break;
                }
            }
            case 2: {
                if (Config.direction == 1) {
                    Config.fallLeftAnim.play();
                    break;
                }
                Config.fallRightAnim.play();
                break;
            }
            case 3: {
                Config.jumpAnim.play();
                break;
            }
            case 4: {
                Config.crouchAnim.play();
                break;
            }
            case 5: {
                if (Config.direction == 1) {
                    Config.hurtLeftAnim.play();
                    break;
                }
                Config.hurtRightAnim.play();
                break;
            }
            case 6: {
                Config.deadAnim.play();
                break;
            }
            case 7: {
                if (Config.waiting) {
                    Config.crouchAnim.play();
                    break;
                }
                if (Config.turbo) {
                    Config.deadAnim.play();
                    break;
                }
                if (Config.direction == 1) {
                    Config.hurtLeftAnim.play();
                    break;
                }
                Config.hurtRightAnim.play();
            }
        }
    }

    /**
     * Reads the frame from the same Animation updateAnimation plays for each state, so the two
     * switches must stay in step.
     */
    private static final int currentFrame() {
        int frame = 0;
        switch (Config.state) {
            case 0: {
                frame = Config.idleAnim.getFrame();
                break;
            }
            case 1: {
                if (Config.direction == 1) {
                    frame = Config.walkLeftAnim.getFrame();
                    break;
                }
                frame = Config.walkRightAnim.getFrame();
                break;
            }
            case 2: {
                if (Config.direction == 1) {
                    frame = Config.fallLeftAnim.getFrame();
                    break;
                }
                frame = Config.fallRightAnim.getFrame();
                break;
            }
            case 3: {
                frame = Config.jumpAnim.getFrame();
                break;
            }
            case 4: {
                frame = Config.crouchAnim.getFrame();
                break;
            }
            case 5: {
                if (Config.direction == 1) {
                    frame = Config.hurtLeftAnim.getFrame();
                    break;
                }
                frame = Config.hurtRightAnim.getFrame();
                break;
            }
            case 6: {
                frame = Config.deadAnim.getFrame();
                break;
            }
            case 7: {
                if (Config.waiting) {
                    frame = Config.crouchAnim.getFrame();
                    break;
                }
                if (Config.turbo) {
                    frame = Config.deadAnim.getFrame();
                    break;
                }
                if (Config.direction == 1) {
                    frame = Config.hurtLeftAnim.getFrame();
                    break;
                }
                frame = Config.hurtRightAnim.getFrame();
                break;
            }
        }
        return frame;
    }

    public static final void render() {
        // State 6 and turbo falls use spriteBaseB shifted 2 pixels left with no platform offset;
        // the early return skips the tile 59 overlay unless the power-up is active and particles
        // remain.
        if (Config.state == 6 || (Config.state == 7 && Config.turbo)) {
            GameLoop.drawTileClipped(Config.spriteBaseB, Config.posX - 2, Config.posY + 2, currentFrame());
            if (!GameMain.powerUpActive || ParticleField.isExhausted()) {
                return;
            }
            GameLoop.drawTile(59, Config.posX + (GameLoop.getTileWidth(10) >> 1), Config.posY + (GameLoop.getTileHeight(10) >> 1) + ScrollingTrack.maxSpeed, Graphics.HCENTER | Graphics.VCENTER);
        }
        else {
            int offset = 0;
            RoadSprite item;
            if ((item = ScrollingTrack.findItem(GameMain.state)) != null) {
                // Other states follow the platform's vertical offset, when a platform is found.
                offset = item.getOffsetY();
            }
            GameLoop.drawTileClipped(Config.spriteBaseA, Config.posX, Config.posY + 2 + offset, currentFrame());
            // the tile 59 overlay is drawn only while the power-up runs and the particle field has
            // something left
            if (GameMain.powerUpActive && !ParticleField.isExhausted()) {
                GameLoop.drawTile(59, Config.posX + (GameLoop.getTileWidth(10) >> 1), Config.posY + (GameLoop.getTileHeight(10) >> 1) + ScrollingTrack.maxSpeed, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
