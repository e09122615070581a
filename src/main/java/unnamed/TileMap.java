package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map, drawn once into an image of its own when it is made, so the map's rows are not
 * needed afterwards.
 */
public final class TileMap {

    private final Image image;
    private int x;
    private int y;

    /** The tileset is the image "/" + tileset + ".png", its tiles in one row. */
    public TileMap(final GameCanvas canvas, final Scene scene, final String tileset, final int tileW, final int tileH, final int[][] map) {
        final Image tiles = GameCanvas.image(tileset);
        // Sized by row 0: 20 columns by 15 rows of 16-pixel tiles give 320 x 240. Longer rows are
        // clipped, and cells shorter rows leave keep the new image's fill.
        image = Image.createImage(map[0].length * tileW, map.length * tileH);
        final Graphics g = image.getGraphics();
        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col < map[row].length; col++) {
                // Tile n is taken from n * tileW of the one-row tileset; transform 0 draws it
                // unturned.
                g.drawRegion(tiles, map[row][col] * tileW, 0, tileW, tileH, 0, col * tileW, row * tileH, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Places the map's top-left corner. */
    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** The width in pixels. */
    public int getWidth() {
        return image.getWidth();
    }

    /** The height in pixels. */
    public int getHeight() {
        return image.getHeight();
    }

    public void draw(final Graphics g) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
