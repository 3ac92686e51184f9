package unnamed;

/**
 * The named logo screen; GameCanvas.initScenes builds it and keeps nothing of it.
 */
public final class LogoScreen {

    public LogoScreen(String name) {
    }
}
