/*
 * Only stores the text it is given; nothing else is kept for a text.
 */
package unnamed;

/**
 * One text of the string table, as Painter draws, measures and wraps it.
 */
final class Sprite
{
    String _text;

    Sprite(String text) {
        _text = text;
    }
}
