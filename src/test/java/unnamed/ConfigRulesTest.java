/*
 * Checks Config's movement rules with the game loop held, so each test steps the character itself
 * instead of the loop doing it. The class boots once to the main menu and starts a new round
 * before every test. Private statics are read and written through PhoneTest's reflection helpers
 * to set up each case. The tests cover jump heights, the sparks a turbo jump leaves, walk frames,
 * the drawing offset from the platform's shake, turning and walls, and landing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfigRulesTest extends PhoneTest {

    /**
     * Runs once for the class, so every test shares the started game and the held loop.
     */
    @BeforeClass
    public static void boot() {
        bootAndHold();
    }

    @Before
    public void startRound() {
        // Each test starts from a round begun as the Play command does, and the loop is held again
        // afterwards.
        newRound();
    }

    /** Steps a jump until it tops out, and gives how far the character rose. */
    static int rise() {
        int from = Config.getPosY();
        // The y axis grows downward, so the starting y minus the y at the top of the jump is a
        // positive height; the loop takes one stepDown per frame while the action lasts.
        while (Config.isActionState()) {
            Config.stepDown();
        }
        return from - Config.getPosY();
    }

    @Test
    public void aStandingJumpClearsOneFloorAndARunningJumpSeveral() {
        // With a new round's speed, choosing an action gives state 4 and a rise of 45 pixels,
        // after which the character is falling.
        Config.chooseAction();
        assertEquals(4, read(Config.class, "state"));
        assertEquals(45, rise());
        assertTrue(Config.isFalling());
        // Puts the character back on the ground so that the second chooseAction starts a fresh
        // jump.
        Config.resetState();
        // At speed 10 the same choice gives state 6 and turns on the spark trail, and the jump
        // rises 108 pixels instead of 45.
        write(Config.class, "speed", 10);
        Config.chooseAction();
        assertEquals(6, read(Config.class, "state"));
        assertEquals(true, read(Config.class, "sparkTrail"));
        assertEquals(108, rise());
    }

    @Test
    public void aTurboJumpInAStreakLeavesSparksThatDriftAndFade() {
        // Sets up a streak with lastFloor 2, comboActive and speed 10 before the jump.
        Backgrounds.lastFloor = 2;
        Backgrounds.comboActive = true;
        write(Config.class, "speed", 10);
        Config.chooseAction();
        // Two steps of the jump leave two spark entities.
        Config.stepDown();
        Config.stepDown();
        assertEquals(2, Effects.entities.size());
        Entity spark = (Entity) Effects.entities.elementAt(0);
        int y = spark.y;
        // One update moves a spark down by secondaryValue and moves it to frame 1.
        Effects.update();
        assertEquals(y + Effects.secondaryValue, spark.y);
        assertEquals(1, spark.frame);
        // Starting at 1, the loop runs extraValue minus 1 more updates, so there are extraValue
        // updates in all, after which every spark has been removed.
        for (int i = 1; i < Effects.extraValue; ++i) {
            Effects.update();
        }
        assertEquals(0, Effects.entities.size());
    }

    @Test
    public void theWalkAnimationLoopsOverItsFramesAtItsPace() {
        // Facing direction 2, the frames alternate between 4 and 5 and each is held for two
        // updates. The first read lands on the second update of frame 4, which gives 4, 5, 5, 4,
        // 4, 5.
        Config.setDirection(2);
        int[] frames = new int[6];
        for (int i = 0; i < frames.length; ++i) {
            Config.updateAnimation();
            // currentFrame is private, so it is called through reflection.
            frames[i] = (Integer) call(Config.class, "currentFrame");
        }
        assertEquals("[4, 5, 5, 4, 4, 5]", java.util.Arrays.toString(frames));
    }

    @Test
    public void theCharacterShakesUpAndDownWithThePlatformUnderIt() {
        Object canvas = read(GameLoop.class, "canvas");
        // The canvas is set aside while the test draws into its own image, then written back
        // before the asserts. The 200 ms pause comes before graphics is replaced.
        write(GameLoop.class, "canvas", null);
        pause(200);
        Image screen = Image.createImage(GameMain.screenWidth, GameMain.screenHeight);
        // Points the game's graphics at an off-screen image that drawnBounds fills and reads back.
        write(GameLoop.class, "graphics", screen.getGraphics());
        int[] still = drawnBounds(screen);
        // Shifts the platform at the current floor down 3 pixels: the drawing keeps its left edge
        // and its top moves down by 3.
        write(ScrollingTrack.findItem(GameMain.state), "offsetY", 3);
        int[] shaken = drawnBounds(screen);
        write(GameLoop.class, "canvas", canvas);
        assertEquals(still[0], shaken[0]);
        assertEquals(still[1] + 3, shaken[1]);
    }

    /** Draws the character on a white screen and gives the left and top of what it drew. */
    static int[] drawnBounds(Image screen) {
        Graphics g = screen.getGraphics();
        g.setColor(0xFFFFFF);
        // Whites out the whole image first, so that only what render draws counts in the scan.
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        Config.render();
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        // Both start at the far edges, so an empty drawing returns {width, height}.
        int left = screen.getWidth(), top = screen.getHeight();
        for (int i = 0; i < pixels.length; ++i) {
            // A pixel counts as drawn when its RGB is not white; the mask drops the alpha byte.
            if ((pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
                // Converts the flat index to a column and a row: with a width of 240, index 485 is
                // column 5, row 2.
                left = Math.min(left, i % screen.getWidth());
                top = Math.min(top, i / screen.getWidth());
            }
        }
        return new int[] { left, top };
    }

    @Test
    public void turningAboveTheCapSlowsDownAndTheWallsBounceBack() {
        // At speed 8, turning from direction 2 to direction 1 brings the speed down to 6.
        write(Config.class, "speed", 8);
        Config.setDirection(2);
        Config.setDirection(1);
        assertEquals(6, read(Config.class, "speed"));
        int wall = ScrollingTrack.getBgWidth();
        // With x one past the background width, asking for direction 1 gives direction 2, and the
        // sprite's left edge stays past the wall.
        write(Config.class, "posX", wall + 1);
        Config.setDirection(1);
        assertEquals(2, read(Config.class, "direction"));
        assertTrue(Config.getPosX() + Config.getSpriteOffset() > wall);
        // At speed 0, updatePosition returns the character to state 0.
        write(Config.class, "speed", 0);
        Config.updatePosition();
        assertEquals(0, read(Config.class, "state"));
    }

    @Test
    public void aFallingCharacterLandsOnTheFloorBelowIt() {
        // Jumps to the top, then up to 20 times sets the floor reachable from the current y and
        // resolves collisions until the fall ends.
        Config.chooseAction();
        rise();
        for (int i = 0; i < 20 && Config.isFalling(); ++i) {
            GameMain.state = ScrollingTrack.findReachableValue(Config.getPosY());
            Config.resolveCollision();
        }
        assertFalse(Config.isFalling());
        // A floor's top is the scroll offset minus 25 per floor, and the character stands with its
        // feet on it. For example, an offset of 300 on floor 2 gives a top of 250 and a y of 250
        // minus the height.
        int top = ScrollingTrack.getScrollOffset() - GameMain.state * 25;
        assertEquals(top - Config.height, Config.getPosY());
        assertEquals(0, Config.fallAmount);
        RoadSprite platform = ScrollingTrack.findItem(GameMain.state);
        // The platform starts left of the character's right edge, so the landing is over it.
        assertTrue(platform.getPosition() < Config.getPosX() + Config.getSpriteOffset() + Config.getHitWidth());
    }
}
