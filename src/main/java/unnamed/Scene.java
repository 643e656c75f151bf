package unnamed;

/**
 * The board of a session; GameMain.initLayout creates it and nothing reads it yet.
 */
public final class Scene {
}
