/*
 * Starts the program in the headless emulator with the shipped JAD or a generated one. The tests
 * check the store's parsed fields and what GameEngine.paint draws into an off-screen 208 by 208
 * image. pixels, count and shows turn that image into RGB values, which are compared with fixed
 * colours or with a text drawn alone. The running objects are reached through static fields, so
 * each test reads them after its own start.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.Headless;

import com.ea.sdk.SDKMIDlet;

public class StoreTest {

    /** Starts GameMIDlet headless with the JAD file given, as the emulator does, and waits for its view. */
    static GameMIDlet start(String jadPath) throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "208", "208",
                "--propertiesjad", jadPath, "unnamed.GameMIDlet" });
        // SDKMIDlet's constructor records each new instance, and that is how the started MIDlet is
        // found.
        GameMIDlet midlet = (GameMIDlet) SDKMIDlet.instance;
        // Waits up to five seconds for the view to show; nothing fails here if it never does.
        for (int i = 0; i < 50 && !midlet._view.isShown(); i++)
            Thread.sleep(100);
        return midlet;
    }

    /** Starts GameMIDlet with the shipped JAD's MIDlet lines and the given store properties. */
    static GameMIDlet startWith(String properties) throws Exception {
        File jad = File.createTempFile("store", ".jad");
        // The file lasts until the JVM ends, so the emulator can still read it.
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // A JAD needs the name, version, vendor and MIDlet-1 lines to launch; the store settings
        // follow them.
        out.write("MIDlet-Name: Test\nMIDlet-Version: 1.0\nMIDlet-Vendor: Test\n"
                + "MIDlet-1: Test, , unnamed.GameMIDlet\n" + properties);
        out.close();
        return start(jad.getPath());
    }

    /** Stops the engine's repaints and paints the screen into an image. */
    static Image render(GameMIDlet midlet) throws Exception {
        // Pausing keeps the loop's repaints from racing this paint, and 250 ms lets a pass already
        // underway finish. The view stays paused afterwards.
        midlet._view._paused = true;
        Thread.sleep(250);
        Image screen = Image.createImage(208, 208);
        GameEngine.paint(screen.getGraphics());
        return screen;
    }

    static int[] pixels(Image image) {
        int pixels[] = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    static int count(Image image, int color) {
        int n = 0;
        int screen[] = pixels(image);
        for (int i = 0; i < screen.length; i++)
            if (screen[i] == color)
                n++;
        return n;
    }

    /** Whether the text, drawn in the page style, stands anywhere on the screen. */
    static boolean shows(Image image, String text) {
        // A new mutable image starts white, so black pixels of the style-0 text mark its glyphs.
        // Anchor 20 is TOP | LEFT.
        Image alone = Image.createImage(208, 20);
        // Leaves Painter pointed at this image and style until something sets them again.
        Painter.setGraphics(alone.getGraphics());
        Painter.setFont(GameEngine._store.resources[0]);
        Painter.drawSprite(new Sprite(text), 0, 0, 20);
        int glyphs[] = pixels(alone);
        int screen[] = pixels(image);
        for (int dy = 0; dy < 208; dy++)
            for (int dx = 0; dx < 208; dx++) {
                boolean found = true;
                // Every glyph pixel, at column i % 208 and row i / 208, must fall inside the
                // screen at offset (dx, dy) and be black there. The other screen pixels are not
                // compared.
                for (int i = 0; i < glyphs.length && found; i++)
                    if (glyphs[i] == 0)
                        found = i % 208 + dx < 208 && i / 208 + dy < 208
                                && screen[(i / 208 + dy) * 208 + i % 208 + dx] == 0;
                if (found)
                    return true;
            }
        return false;
    }

    @Test
    public void opensOnTheFirstListedProductOnTheWholeScreen() throws Exception {
        GameMIDlet midlet = start("game.jad");
        StoreMenu store = GameEngine._store;
        assertEquals(2, store._productMode);
        assertEquals(4, store._productKinds.length);
        assertEquals(0, store.selectedIndex);
        assertTrue(midlet._view.isShown());
        Image screen = render(midlet);
        assertEquals(0x004d8f, pixels(screen)[1 * 208 + 1]);          // title bar
        assertEquals(96 * 64, count(screen, 0xd04020));     // the first product's image
        assertTrue(shows(screen, "Race through mud and snow."));
        assertTrue(shows(screen, "Select"));                // soft key, down at the bottom
    }

    @Test
    public void mgImplChoosesTheStoreMode() throws Exception {
        String values[] = { "MG_Impl: static\n", "MG_Impl: wap\n", "MG_Impl: wapstatic\n", "MG_Impl: off\n",
                "MG_Impl: shop\n", "", "MG_Impl: wap\nMG_PRODUCTS: NOPE\n" };
        // static, wap and wapstatic give modes 1 to 3. off, an unknown value or a missing one
        // gives 0, and so does wap with no known product.
        int modes[] = { 1, 2, 3, 0, 0, 0, 0 };
        for (int i = 0; i < values.length; i++) {
            // The first six cases list GOLF, so that only MG_Impl decides the mode.
            GameMIDlet midlet = startWith(values[i] + (i < 6 ? "MG_PRODUCTS: GOLF\n" : ""));
            assertEquals(values[i], modes[i], GameEngine._store._productMode);
            if (modes[i] == 0) {
                GameEngine._store.initScreen();                              // nothing to select
                assertEquals(0xffffff, pixels(render(midlet))[1 * 208 + 1]); // the plain screen
            }
        }
    }

    @Test
    public void productListSkipsUnknownNamesAndHidesButtonsWithoutUris() throws Exception {
        startWith("MG_Impl: wap\nMG_PRODUCTS: GOLF,NOPE,LOG,CHESS\n"
                + "MG_BUYURI_GOLF: http://example.com/golf  \nMG_CATURI_GOLF: \n"
                + "MG_CATURI_CHESS: http://example.com/chess\n");
        StoreMenu store = GameEngine._store;
        // Four names give three entries; NOPE has none.
        assertArrayEquals(new int[] { 1, -1, 2 }, store._productKinds);
        // Spaces around a URI are trimmed. An empty CATURI counts as none and hides the catalog
        // button.
        assertEquals("http://example.com/golf", store._buyUris[0]);
        assertTrue(store._showLeftButton);
        assertFalse(store._showRightButton);
        assertEquals(0, store._buttonMode);
        assertNull(store._catalogUris[1]);                // LOG without MG_CATURI_LOG
        store.selectProduct(1);
        // With no URI at all the mode is 2 and there is no left button.
        assertEquals(2, store._buttonMode);
        assertNull(store.leftButton);
        store.selectProduct(2);
        assertFalse(store._showLeftButton);
        assertEquals(1, store._buttonMode);
    }

    @Test
    public void tablesAndStringsComeFromTheShippedFiles() throws Exception {
        startWith("MG_Impl: static\nMG_PRODUCTS: CHESS,RALLY\n");
        StoreMenu store = GameEngine._store;
        // Kinds follow the order of MG_PRODUCTS.
        assertArrayEquals(new int[] { 2, 0 }, store._productKinds);
        assertEquals("More Games", store.sprites[9]._text);
        assertEquals("Buy", store.sprites[10]._text);
        assertEquals("Exit", store.rightButton._text);
    }

    @Test
    public void aPageWithoutImageShowsTheProductName() throws Exception {
        GameMIDlet midlet = start("game.jad");
        GameEngine._store.selectProduct(3);
        Image chess = render(midlet);
        assertTrue(shows(chess, "Chess Master"));
        assertEquals(0, count(chess, 0xd04020));
        GameEngine._store.selectProduct(0);
        assertFalse(shows(render(midlet), "Rally Racer"));
    }

    @Test
    public void textWrapsAtTheBarAndAtTheWidth() throws Exception {
        start("game.jad");
        Painter.setFont(GameEngine._store.resources[0]);
        Sprite text = new Sprite("one two|three four five six seven eight nine ten eleven twelve");
        // 124 is '|', the bar in the text.
        short lines[] = Painter.wrapText(text, null, 100, (short) 124);
        assertTrue(lines[0] > 3);
        assertEquals("one two", text._text.substring(lines[1], lines[2]));
        assertEquals(8, lines[3]);
        // From the second line on, each must fit 100 pixels with no edge space. The first line
        // ends at the bar, not at the width.
        for (int i = 2; i <= lines[0]; i++) {
            Sprite line = new Sprite(text._text.substring(lines[2 * i - 1], lines[2 * i]));
            assertTrue(line._text, Painter.getTextWidth(line) <= 100);
            assertFalse(line._text, line._text.startsWith(" ") || line._text.endsWith(" "));
        }
        // The last line ends at the text's end, closed by the faked breakChar.
        assertEquals(text._text.length(), lines[2 * lines[0]]);
    }
}
