package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map, drawn once into an image of its own when it is made, so the map's rows are not
 * needed afterwards.
 */
public final class t {

    private final Image image;
    private int x;
    private int y;

    /** The tileset is the image "/" + tileset + ".png", its tiles in one row. */
    public t(final e canvas, final d scene, final String tileset, final int tileW, final int tileH, final int[][] map) {
        final Image tiles = e.image(tileset);
        image = Image.createImage(map[0].length * tileW, map.length * tileH);
        final Graphics g = image.getGraphics();
        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col < map[row].length; col++) {
                g.drawRegion(tiles, map[row][col] * tileW, 0, tileW, tileH, 0, col * tileW, row * tileH, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Places the map's top-left corner. */
    public void a(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public int a_3() {
        return x;
    }

    public int b() {
        return y;
    }

    /** The width in pixels. */
    public int c() {
        return image.getWidth();
    }

    /** The height in pixels. */
    public int d() {
        return image.getHeight();
    }

    public void a(final Graphics g) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
