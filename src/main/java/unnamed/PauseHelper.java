/*
 * Stops the engine's repaints until the next key press resumes them.
 */
package unnamed;

final class PauseHelper
{
    static void pause() {
        GameEngine._view._paused = true;
    }
}
