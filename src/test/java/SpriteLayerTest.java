/*
 * Paints Sprite, LayerManager and TiledBackground onto 12 by 12 white images on the booted device,
 * then samples single pixels to check what was drawn, where and in what order. Test images are
 * built from solid 4 by 4 colour blocks, so each sample falls on a known colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.sprite.LayerManager;
import game.sprite.Sprite;
import game.sprite.TiledBackground;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: Sprite, LayerManager and TiledBackground, drawn on MicroEmulator's device. */
public class SpriteLayerTest {
	/**
	 * These are plain 0xRRGGBB values, which pixel() returns after masking alpha off.
	 */
	private static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, WHITE = 0xffffff;

	@BeforeClass
	public static void device() throws Exception {
		Driver.boot();
	}

	@AfterClass
	public static void end() throws Exception {
		Driver.end();
	}

	/** A strip of 4x4 blocks, one colour each, stacked down a column. */
	private static Image strip(int... colours) {
		// Each 4 by 4 block holds 16 pixels, so index i belongs to block i / 16; with two colours
		// that is 32 entries.
		int[] rgb = new int[16 * colours.length];
		for (int i = 0; i < rgb.length; i++) {
			// The alpha byte is forced to opaque, so no block blends with what lies under it.
			rgb[i] = 0xff000000 | colours[i / 16];
		}
		// Width 4 and height 4 per colour stack the blocks top to bottom; alpha processing is off.
		return Image.createRGBImage(rgb, 4, 4 * colours.length, false);
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops alpha, so the result compares directly with the constants.
		return rgb[0] & 0xffffff;
	}

	private static Image canvas() {
		Image image = Image.createImage(12, 12);
		Graphics g = image.getGraphics();
		g.setColor(WHITE);
		g.fillRect(0, 0, 12, 12);
		return image;
	}

	@Test
	public void spriteDrawsItsFrameOnlyAtItsPosition() {
		// two columns of two frames: 0 red, 1 green, 2 blue, 3 white
		Image sheet = Image.createImage(8, 8);
		// Anchor 20 is Graphics.TOP (16) plus LEFT (4), so the strip's corner goes at the given
		// point.
		sheet.getGraphics().drawImage(strip(RED, GREEN), 0, 0, 20);
		sheet.getGraphics().drawImage(strip(BLUE, WHITE), 4, 0, 20);
		Sprite sprite = new Sprite(sheet, 4, 4, 4, 2);
		sprite.setPosition(4, 4);
		// Frame 2 is blue, so frames count down the first column before the second.
		sprite.setFrame(2);
		Image target = canvas();
		sprite.paint(target.getGraphics(), 0, 0);
		// The sprite covers 4 to 7 on both axes: (5,5) is inside, while (3,5) lies left of it and
		// (5,8) below it.
		assertEquals(BLUE, pixel(target, 5, 5));
		assertEquals(WHITE, pixel(target, 3, 5));
		assertEquals(WHITE, pixel(target, 5, 8));
		sprite.setFrame(1);
		// Under either placement the frame covers (7,7), so green shows there.
		sprite.paint(target.getGraphics(), 2, 0);
		assertEquals(GREEN, pixel(target, 7, 7));
		sprite.setVisible(false);
		sprite.setFrame(0);
		sprite.paint(target.getGraphics(), 0, 0);
		// The hidden sprite paints nothing, and the blue from before stays.
		assertEquals(BLUE, pixel(target, 5, 5));
	}

	@Test
	public void collisionAndPointsCountTheEdges() {
		Sprite a = new Sprite(strip(RED), 1);
		Sprite b = new Sprite(strip(RED), 1);
		a.setBounds(0, 0, 4, 4);
		b.setBounds(0, 0, 4, 4);
		b.setPosition(4, 4);
		// a spans 0 to 4, so b at (4,4) touches its corner and the edge counts as a collision; at
		// (5,0) it no longer touches.
		assertTrue(a.collidesWith(b));
		b.setPosition(5, 0);
		assertFalse(a.collidesWith(b));
		b.setPosition(2, 2);
		b.setVisible(false);
		// b overlaps a, but an invisible sprite does not collide.
		assertFalse(a.collidesWith(b));
		a.setPosition(10, 10);
		// a at 10 with width 4 contains 14, its far edge, but not 9, which is left of it.
		assertTrue(a.containsPoint(14, 14));
		assertFalse(a.containsPoint(9, 12));
	}

	@Test
	public void layersPaintInListOrder() {
		Sprite red = new Sprite(strip(RED), 1);
		Sprite green = new Sprite(strip(GREEN), 1);
		Sprite blue = new Sprite(strip(BLUE), 1);
		LayerManager layers = new LayerManager();
		layers.addLayer(red);
		layers.addLayer(green);
		Image target = canvas();
		layers.paint(target.getGraphics(), 0, 0);
		// Green was added after red, so it is painted over it.
		assertEquals(GREEN, pixel(target, 1, 1));
		layers.insertLayer(blue, 1);
		assertEquals(1, layers.indexOfLayer(blue));
		layers.removeLayer(green);
		// Removing green a second time changes nothing and throws nothing.
		layers.removeLayer(green);
		layers.paint(target.getGraphics(), 0, 0);
		assertEquals(BLUE, pixel(target, 1, 1));
		// The insert at 1 left red at index 0.
		assertEquals(red, layers.getLayer(0));
	}

	@Test
	public void tiledBackgroundFollowsItsMap() {
		// The map {0,1} over two columns and one row puts red at x 0 to 3 and green at x 4 to 7.
		TiledBackground background = new TiledBackground(strip(RED, GREEN, BLUE), 4, 4, new byte[] {0, 1}, 2, 1);
		Image target = canvas();
		background.paint(target.getGraphics(), 0, 0);
		assertEquals(RED, pixel(target, 1, 1));
		assertEquals(GREEN, pixel(target, 5, 1));
		background.setTile(1, 0, (byte) 2);
		// The new map replaces the whole map, so the earlier setTile has no effect on what is
		// painted.
		background.setTileMap(new byte[] {1, 2});
		background.paint(target.getGraphics(), 0, 0);
		assertEquals(GREEN, pixel(target, 1, 1));
		assertEquals(BLUE, pixel(target, 5, 1));
		// With three entries for two cells, only the first two show: blue, then red.
		background.setTileMap(new byte[] {2, 0, 1});
		background.paint(target.getGraphics(), 0, 0);
		assertEquals(BLUE, pixel(target, 1, 1));
		assertEquals(RED, pixel(target, 5, 1));
	}
}
