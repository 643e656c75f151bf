package unnamed;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfigRulesTest extends PhoneTest {

    @BeforeClass
    public static void boot() {
        bootAndHold();
    }

    @Before
    public void newRound() {
        GameMain.startGame(true);
        holdLoop();
    }

    /** Steps a jump until it tops out, and gives how far the character rose. */
    static int rise() {
        int from = Config.getPosY();
        while (Config.isActionState()) {
            Config.stepDown();
        }
        return from - Config.getPosY();
    }

    @Test
    public void aStandingJumpClearsOneFloorAndARunningJumpSeveral() {
        Config.chooseAction();
        assertEquals(4, read(Config.class, "state"));
        assertEquals(45, rise());
        assertTrue(Config.isDead());
        Config.resetState();
        write(Config.class, "speed", 10);
        Config.chooseAction();
        assertEquals(6, read(Config.class, "state"));
        assertEquals(true, read(Config.class, "landed"));
        assertEquals(108, rise());
    }

    @Test
    public void turningAboveTheCapSlowsDownAndTheWallsBounceBack() {
        write(Config.class, "speed", 8);
        Config.setDirection(2);
        Config.setDirection(1);
        assertEquals(6, read(Config.class, "speed"));
        int wall = ScrollingTrack.getBgWidth();
        write(Config.class, "posX", wall + 1);
        Config.setDirection(1);
        assertEquals(2, read(Config.class, "direction"));
        assertTrue(Config.getPosX() + Config.getSpriteOffset() > wall);
        write(Config.class, "speed", 0);
        Config.updatePosition();
        assertEquals(0, read(Config.class, "state"));
    }

    @Test
    public void aFallingCharacterLandsOnTheFloorBelowIt() {
        Config.chooseAction();
        rise();
        for (int i = 0; i < 20 && Config.isDead(); ++i) {
            GameMain.state = ScrollingTrack.findReachableValue(Config.getPosY());
            Config.resolveCollision();
        }
        assertEquals(0, read(Config.class, "state"));
        int top = ScrollingTrack.getScrollOffset() - GameMain.state * 25;
        assertEquals(top - Config.bottomOffset, Config.getPosY());
        assertEquals(0, Config.fallAmount);
        RoadSprite platform = ScrollingTrack.findItem(GameMain.state);
        assertTrue(platform.getPosition() < Config.getPosX() + Config.getSpriteOffset() + Config.getPadding());
    }
}
