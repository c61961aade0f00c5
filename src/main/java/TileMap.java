import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TileMap {

	static GameCanvas2 canvas;
	static final int origin = 0;
	static int viewWidth, viewHeight;
	static byte tileWidth, tileHeight;
	int[] mapSize;
	short[] objectIds;
	String[] objectNames;
	byte mapState;
	static int cameraX, cameraY;
	short scratchX, scratchY;
	static byte[] tiles;
	byte mapId;
	boolean firstLoad;
	static byte selectedIndex;
	static byte difficulty;
	short[][] wires;
	short[][] lasers;
	short[][] devices;
	short[][][] hostages;
	short[][] unusedTable;
	short[][] portals;
	short startX;
	short startY;
	public static byte selectedPortal;

	public TileMap(int viewW, int viewH, GameCanvas2 gameCanvas) {
		mapSize = new int[2];
		canvas = gameCanvas;
		viewWidth = viewW;
		viewHeight = viewH;
		setCamera(origin, origin);
	}

	public static void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
	}

	public void clearMapCaches() {
		wires = null;
		tiles = null;
		lasers = null;
		devices = null;
		portals = null;
		System.gc();
	}

	/**
	 * Caches are cleared before loading so that arrays left over from the previous level do not
	 * survive into this one; hostages are not cleared here.
	 */
	public void loadLevel(int id) {
		mapState = origin;
		mapId = (byte) id;
		clearMapCaches();
		firstLoad = true;
		switch (mapId) {
		case 0:
			cameraX = origin;
			cameraY = 18;
			loadMap("map0.dat");
			SpriteRenderer.loadImageSet(objectNames, 1);
			startX = -250;
			startY = 60;
			wires = new short[][] { {150, 208, 3}, {560, 208, 4}, {900, 208, 3}};
			break;
		case 20:
			if (difficulty == origin) {
				cameraX = origin;
				cameraY = 96;
			} else if (difficulty == 1) {
				cameraX = 209;
				cameraY = 40;
			} else if (difficulty == 2) {
				cameraX = 1000;
				cameraY = 40;
			}
			loadMap("map20.dat");
			SpriteRenderer.loadImageSet(objectNames, 1);
			if (GameCanvas.showObjective) {
				hostages = new short[][][] { {{157, 265, origin}, {1289, 170, origin}}, {{429, 98, origin}}, {{191, 195, origin}}};
			}
			portals = new short[][] { {245, 165, origin}, {940, 261, origin}};
			break;
		case 21:
			cameraX = origin;
			cameraY = 144;
			loadMap("map21.dat");
			SpriteRenderer.loadImageSet(objectNames, 1);
			break;
		case 22:
			cameraX = origin;
			cameraY = 240;
			loadMap("map22.dat");
			SpriteRenderer.loadImageSet(objectNames, 1);
			break;
		case 30:
			cameraX = origin;
			cameraY = origin;
			loadMap("map30.dat");
			SpriteRenderer.loadImageSet(objectNames, 1);
			lasers = new short[][] { {229, 121, origin}, {517, 169, origin}, {685, 145, origin}, {904, 121, origin}, {1406, 146, origin}, {1646, 194, origin}, {1601, 194, origin}};
			break;
		case 31:
			cameraX = origin;
			cameraY = origin;
			loadMap("map31.dat");
			SpriteRenderer.loadImageSet(objectNames, 1);
			break;
		case 32:
			cameraX = origin;
			cameraY = origin;
			loadMap("map32.dat");
			SpriteRenderer.loadImageSet(objectNames, 1);
			lasers = new short[][] { {370, 198, origin}, {584, 193, origin}, {917, 193, origin}, {1036, 193, origin}, {1307, 193, origin}, {1263, 193, origin}};
			devices = new short[][] { {1180, 192}};
			break;
		}
		// The markers must be placed after loading, because placeMarkers reads the mapId set
		// above.
		placeMarkers();
	}

	public void placeMarkers() {
		int[][] markers = null;
		if (mapId == 30) {
			markers = new int[][] { {437, 72}, {386, 143}, {626, 168}, {999, 71}, {1265, 120}, {1704, 59}, {1737, 179}, {1751, 59}};
		} else if (mapId == 31) {
			markers = new int[][] { {487, 60}, {686, 112}, {1538, 144}, {1528, 175}, {1516, 208}};
		} else if (mapId == 32) {
			markers = new int[][] { {161, 129}, {204, 177}, {250, 134}, {295, 173}, {428, 124}, {520, 156}, {638, 133}, {744, 153}, {1485, 64}, {1473, 105}, {1442, 22}, {1538, 21}};
		}
		if (markers != null) {
			for (int index = 0; index < markers.length; index++) {
				canvas.addObject(markers[index][0], markers[index][1], 52, origin, origin, 20, 20, origin);
			}
			return;
		}
	}

	public void renderBackground(Graphics graphics) {
		switch (mapId) {
		case 0:
			graphics.setColor(16777215);
			graphics.fillRect(cameraX, cameraY, 176, 204);
			drawScrollingStrip(1, cameraY, origin, origin);
			break;
		case 20:
			drawScrollingStrip(47, cameraY, 100, origin);
			SpriteRenderer.addShapeEntryNoArc((byte) 1, cameraX, cameraY + 96, 176, 60, true, 20, 16777215, 1);
			drawScrollingStrip(2, cameraY + 116, 70, 2);
			break;
		case 21:
			graphics.setColor(origin);
			graphics.fillRect(cameraX, cameraY, 176, 204);
			drawScrollingStrip(3, 216, origin, origin);
			drawScrollingStrip(3, 120, origin, origin);
			drawScrollingStrip(3, 24, origin, origin);
			break;
		case 22:
			graphics.setColor(origin);
			graphics.fillRect(cameraX, cameraY, 176, 204);
			drawScrollingStrip(3, 312, origin, origin);
			drawScrollingStrip(3, 216, origin, origin);
			drawScrollingStrip(3, 120, origin, origin);
			drawScrollingStrip(3, 24, origin, origin);
			break;
		case 30:
		case 31:
		case 32:
			drawScrollingStrip(46, origin, 100, origin);
			drawScrollingStrip(45, origin, 70, 1);
			break;
		}
	}

	public void renderTiles() {
		// The first visible tile's index is its column times the column height plus its row,
		// because tiles are stored column by column; for example, with 16-pixel tiles, a column
		// height of 20 and a camera at (40, 35), the index is 2 * 20 + 2 = 42.
		int startIndex = cameraX / tileWidth * mapSize[1] + cameraY / tileHeight;
		// Two extra columns and rows cover the partial tiles at both edges when the camera is not
		// aligned to the tile grid.
		int columns = viewWidth / tileWidth + 2;
		int rows = viewHeight / tileHeight + 2;
		for (int column = 0; column < columns; column++) {
			int rowStart = startIndex + column * mapSize[1];
			for (int index = rowStart; index < rowStart + rows; index++) {
				// The bounds test skips indices past either end of the map, and -1 marks an empty
				// cell that draws nothing.
				if (index < tiles.length && index >= 0 && tiles[index] != -1) {
					int tile = tileIndex(tiles[index]);
					// Because the storage is column-major, index / mapSize[1] gives the column and
					// index % mapSize[1] gives the row; the results go to the renderer in that
					// order.
					int rowPos = index / mapSize[1] * tileHeight;
					int colPos = index % mapSize[1] * tileWidth;
					int frame = origin;
					switch (tileKind(tiles[index])) {
					case 0:
						frame = origin;
						break;
					case 1:
						frame = 1;
						break;
					case 2:
						frame = 2;
						break;
					case 3:
						frame = 3;
						break;
					}
					SpriteRenderer.addImageEntryClipped(100 + tile, rowPos, colPos, origin, origin, tileWidth, tileHeight, 20, (byte) frame, 10);
				}
			}
		}
	}

	public void renderAll(Graphics graphics) {
		renderBackground(graphics);
		if (tiles != null) {
			renderTiles();
		}
		renderObjects(graphics);
	}

	public void renderObjects(Graphics graphics) {
		switch (mapId) {
		case 0:
			renderWires(graphics);
			renderCopter(graphics);
			break;
		case 20:
			renderHostages();
			renderPortals();
			renderCopter(graphics);
			break;
		case 21:
		case 22:
			renderHostages();
			break;
		// Map 32 falls through on purpose, so its devices are drawn and then its lasers are drawn
		// too.
		case 32:
			renderDevices();
		case 30:
		case 31:
			renderLasers();
			break;
		}
	}

	public void renderHostages() {
		short[][] pieceRects = { {origin, origin, 11, 11}, {origin, 11, 11, 12}, {origin, 23, 14, 21}, {14, origin, 8, 46}, {origin, 44, 11, 3}};
		byte[][] frameBytes = {
			{3, 6, origin, 11, origin, 4, 14, origin, origin, origin, 2, origin, origin, 11, origin, origin, origin, -20, 14, origin},
			{3, 6, origin, 11, origin, 4, 14, origin, origin, origin, 2, origin, origin, 11, origin, 1, origin, -20, 14, origin},
			{3, origin, origin, 11, origin, 4, 8, origin, origin, origin}};
		// Hostage sets are indexed by mapId - 20, so this is valid only for maps 20 to 22, and it
		// needs hostages to be non-null; hostages is assigned only when map 20 loads with
		// showObjective set.
		short[][] hostageSet = hostages[mapId - 20];
		for (int index = 0; index < hostageSet.length; index++) {
			// The third value of a hostage entry selects its frame: 0 is the normal frame, 1 is the
			// selected frame and also records selectedIndex, and any other value draws an
			// alternate frame shifted 6 pixels to the right.
			if (hostageSet[index][2] == origin) {
				SpriteRenderer.drawSpriteGroup(hostageSet[index][0], hostageSet[index][1], 40, pieceRects, false, 25, frameBytes[origin]);
			} else if (hostageSet[index][2] == 1) {
				SpriteRenderer.drawSpriteGroup(hostageSet[index][0], hostageSet[index][1], 40, pieceRects, false, 25, frameBytes[1]);
				if (GameCanvas.currentState == GameCanvas.STATE_PLAYING) {
					canvas.setState(1);
				}
				selectedIndex = (byte) index;
			} else {
				SpriteRenderer.drawSpriteGroup(hostageSet[index][0] + 6, hostageSet[index][1], 40, pieceRects, false, 25, frameBytes[2]);
			}
		}
	}

	public void renderPortals() {
		if (portals != null) {
			for (int index = 0; index < portals.length; index++) {
				SpriteRenderer.addImageEntry(origin, portals[index][0], portals[index][1] + GameCanvas.tickCount % 4, 36, (byte) origin, 19);
			}
			return;
		}
	}

	public void initSpriteTable() {
		int[][] frames = {{origin, origin, 14, 24}, {14, origin, 12, 24}, {26, origin, 15, 24}, {41, origin, 12, 24}};
	}

	public void renderDevices() {
		GameCanvas gc = canvas.game;
		if (GameCanvas.currentState != GameCanvas.STATE_PLAYING) {
			return;
		}
		int[][] frames = { {origin, origin, 24, 32}, {24, origin, 24, 32}};
		if (devices != null) {
			for (int index = 0; index < devices.length; index++) {
				SpriteRenderer.addImageEntryInts(51, devices[index][0], devices[index][1], frames[GameCanvas.tickCount % 2], 36, (byte) origin, 12);
			}
			return;
		}
	}

	public void renderLasers() {
		int[][] frames = { {origin, origin, 13, 19}, {13, origin, 13, 19}};
		if (lasers != null) {
			for (int index = 0; index < lasers.length; index++) {
				// Laser state values of 8 and above are no longer drawn. Even states from 2
				// upward advance by one each frame they are drawn, and state 0 spawns its actor
				// once and then moves to 1.
				if (lasers[index][2] != 8 && lasers[index][2] < 8) {
					if (lasers[index][2] > 1 && lasers[index][2] % 2 == 0) {
						SpriteRenderer.addImageEntryInts(32, lasers[index][0], lasers[index][1], frames[1], 36, (byte) origin, 12);
						SpriteRenderer.addImageEntryInts(32, lasers[index][0] + 13, lasers[index][1], frames[1], 36, (byte) 1, 12);
						lasers[index][2]++;
					} else {
						SpriteRenderer.addImageEntryInts(32, lasers[index][0], lasers[index][1], frames[origin], 36, (byte) origin, 12);
						SpriteRenderer.addImageEntryInts(32, lasers[index][0] + 13, lasers[index][1], frames[origin], 36, (byte) 1, 12);
					}
					if (lasers[index][2] == origin) {
						canvas.addObject(lasers[index][0] + 12, lasers[index][1] - 19, 32, origin, origin, 2, 176, origin);
						lasers[index][2] = 1;
					}
				}
			}
			return;
		}
	}

	public void renderCopter(Graphics graphics) {
		byte[] frames = null;
		byte[][] rects = { {origin, origin, 74, 25}, {origin, 25, 65, 5}};
		switch (GameCanvas.tickCount % 2) {
		case 0:
			frames = new byte[] { origin, origin, origin, 13, origin, 1, 22, -25, origin, origin};
			break;
		case 1:
			frames = new byte[] { origin, origin, origin, 7, origin, 1, 16, -25, origin, 1};
			break;
		}
		// Each five-byte group holds a rect index, an x offset, a y offset, an unused byte and a
		// mirror flag.
		for (int index = 0; index < frames.length; index += 5) {
			SpriteRenderer.addImageEntryBytes(11, startX + frames[index + 1], startY + frames[index + 2], rects[frames[index]], 36, frames[index + 4] == origin ? (byte) origin : (byte) 1, 29);
		}
		// Once the game reaches state 7, the player moves 4 pixels to the right each frame while
		// firstLoad remains set.
		if (firstLoad && GameCanvas.currentState == GameCanvas.STATE_PLAYING) {
			startY = 60;
			startX += 4;
		}
	}

	public void renderWires(Graphics graphics) {
		byte[][] rects = { {origin, origin, 4, 24}, {4, origin, 5, 25}, {9, origin, 22, 14}, {9, 14, 22, 15}};
		byte[] frames = { 1, 3, origin, 38, origin, 2, origin, -19, 24, origin, 3, 22, -18, 2, origin, 1, 41, origin, origin, origin};
		for (int index = 0; index < wires.length; index++) {
			for (int count = 0; count < wires[index][2]; count++) {
				// Each wire draws its count of units 39 pixels apart, starting at the wire's
				// x.
				int x = wires[index][0] + count * 39;
				short y = wires[index][1];
				SpriteRenderer.addImageEntryBytes(56, x - 2, y - 8, rects[origin], 36, (byte) origin, 20);
				SpriteRenderer.addImageEntryBytes(56, x + 36, y - 8, rects[origin], 36, (byte) origin, 20);
				for (int k = 0; k < frames.length; k += 5) {
					SpriteRenderer.addImageEntryBytes(56, x + frames[k + 1], y + frames[k + 2], rects[frames[k]], 36, (byte) origin, 40);
				}
			}
		}
	}

	/**
	 * The camera moves horizontally by at most 6 pixels per call toward a point 45 pixels from the
	 * chosen edge, and snaps to that point once it is within 6.
	 */
	public void updateCamera(int targetX, int targetY, boolean useRightOffset) {
		int xOffset = 45;
		int yOffset = 130;
		if (PlayerActor.scrolling) {
			if (PlayerActor.flags == origin) {
				if (useRightOffset) {
					if (Math.abs(targetX - (cameraX + viewWidth - xOffset)) <= 6) {
						cameraX = targetX - (viewWidth - xOffset);
					} else {
						if (targetX - cameraX < viewWidth - xOffset) {
							cameraX -= 6;
						}
						if (targetX - cameraX > viewWidth - xOffset) {
							cameraX += 6;
						}
					}
				} else {
					if (Math.abs(targetX - (cameraX + xOffset)) <= 6) {
						cameraX = targetX - xOffset;
					} else {
						if (targetX - cameraX > xOffset) {
							cameraX += 6;
						}
						if (targetX - cameraX < xOffset) {
							cameraX -= 6;
						}
					}
				}
			}
			/* Restrict */
			cameraX = (short) Math.max(cameraX, origin);
			cameraX = (short) Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
		}
		// The vertical movement is 8 pixels per call, and the snap sets cameraY to targetY minus
		// 130.
		if (Math.abs(cameraY - targetY) > yOffset) {
			if (Math.abs(cameraY - targetY + yOffset) >= 8) {
				cameraY += 8;
			} else {
				cameraY = (short) (targetY - yOffset);
			}
		}
		if (Math.abs(cameraY - targetY) < yOffset) {
			if (Math.abs(cameraY - targetY + yOffset) >= 8) {
				cameraY -= 8;
			} else {
				cameraY = (short) (targetY - yOffset);
			}
		}
		/* Restrict */
		cameraY = (short) Math.max(cameraY, origin);
		cameraY = (short) Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
	}

	public boolean isWalkable(int x, int y) {
		// A non-empty tile blocks movement unless bit 10 of its object id is set; points outside
		// the map count as walkable.
		if (tileAt(x, y) != -1 && !SpriteRenderer.testBit(objectIds[tileIndex(tileAt(x, y))], (byte) 10)) {
			return false;
		}
		return true;
	}

	public final boolean hitPortal(int x, int y, int w, int h) {
		if (portals != null) {
			for (int index = origin; index < portals.length; index++) {
				if (SpriteRenderer.intersects(x, y, w, h, portals[index][0], portals[index][1], 10, 20)) {
					selectedPortal = (byte) index;
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean isTouchingHazard(int x, int y, int w, int h) {
		return false;
	}

	public boolean isSolidLevel(int level) {
		return false;
	}

	public final boolean isInsideTrigger(int x, int y, int w, int h) {
		return false;
	}

	public final boolean isPassable(int x, int y) {
		if (tiles == null) {
			return true;
		}
		// Passability uses bit 11 of the object id, and a map with no tiles is passable
		// everywhere.
		if (tileAt(x, y) != -1 && !SpriteRenderer.testBit(objectIds[tileIndex(tileAt(x, y))], (byte) 11)) {
			return false;
		}
		return true;
	}

	public boolean isFloorFree(int x, int y) {
		if (tiles == null) {
			return true;
		}
		// A free floor uses bit 12 of the object id.
		if (tileAt(x, y) != -1 && !SpriteRenderer.testBit(objectIds[tileIndex(tileAt(x, y))], (byte) 12)) {
			return false;
		}
		return true;
	}

	/* Tiles are stored column by column. */
	private byte tileAt(int x, int y) {
		int index = x / tileWidth * mapSize[1] + y / tileHeight;
		if (index >= origin && index < tiles.length) {
			return tiles[index];
		}
		return -1;
	}

	public static int tileKind(int tile) {
		// Bits 6 and 7 of a tile byte hold its kind (0 to 3), and renderTiles uses the kind as the
		// frame number.
		return tile >> 6 & 3;
	}

	public static int tileFlag(int tile) {
		// Shifting left by one and then right by seven leaves bit 6 in the lowest position, so the
		// result is 0 or 1.
		return tile << 1 >> 7 & 1;
	}

	public static int tileIndex(int tile) {
		// The low six bits give an index into objectIds and an offset from image 100, so a map can
		// use at most 64 distinct tile types.
		return tile & 63;
	}

	/**
	 * Map dimensions are stored as single bytes, so this widens them to the range 0 to 255; for
	 * example, -56 becomes 200.
	 */
	static int toUnsigned(byte value) {
		int unsigned = value;
		if (value < 0) {
			unsigned += 256;
		}
		return unsigned;
	}

	public static void drawScrollingStrip(int imageId, int y, int speed, int layer) {
		int width = SpriteRenderer.getImage(imageId).getWidth();
		int height = SpriteRenderer.getImage(imageId).getHeight();
		// Two extra copies make sure the strip still covers the view when its first copy begins
		// left of the camera.
		int count = viewWidth / width + 2;
		int startX;
		// The strip starts at cameraX * speed / 100, so speed is a parallax percentage; it then
		// steps forward one image width at a time until it lies within one width of the camera.
		// For example, with cameraX 300, speed 70 and width 50, the start moves from 210 to 260.
		for (startX = cameraX * speed * 10 / 1000; cameraX - startX >= width; startX += width) {}
		for (int k = origin; k < count; k++) {
			SpriteRenderer.addImageEntryClipped(imageId, startX + k * width, y, origin, origin, width, height, 20, (byte) origin, layer);
		}
	}

	public void drawScaledSprites(int imageId, short[][] positions, boolean mirror, int layer, int scale) {
		short width = (short) SpriteRenderer.getImage(imageId).getWidth();
		short height = (short) SpriteRenderer.getImage(imageId).getHeight();
		for (int index = origin; index < positions.length; index++) {
			int x = positions[index][0] * scale;
			int y = positions[index][1] * scale;
			// The loop stops at the first sprite to the right of the view, so the positions must
			// be sorted by x.
			if (x > cameraX + viewWidth) {
				return;
			}
			if (x + width >= cameraX) {
				SpriteRenderer.addImageEntryClipped(imageId, x, y, origin, origin, width, height, 20, (byte) origin, layer);
			}
		}
	}

	public void drawSprites(int imageId, short[][] positions, boolean mirror, int layer) {
		int offset = origin;
		short width = (short) SpriteRenderer.getImage(imageId).getWidth();
		short height = (short) SpriteRenderer.getImage(imageId).getHeight();
		for (int index = origin; index < positions.length; index++) {
			byte count;
			// The column count is read from the first row: rows of length 2 draw one copy, and
			// otherwise the third value gives how many copies are drawn side by side.
			if (positions[0].length == 2) {
				count = 1;
			} else {
				count = (byte) positions[index][2];
			}
			if (positions[index][0] > cameraX + viewWidth) {
				return;
			}
			if (positions[index][0] + width * count >= cameraX) {
				for (int k = origin; k < count; k++) {
					SpriteRenderer.addImageEntryClipped(imageId, positions[index][0] + k * width, positions[index][1], origin, origin, width, height, 36, (byte) origin, layer);
				}
			}
		}
	}

	public void loadMap(String fileName) {
		tiles = null;
		objectIds = null;
		// The file layout is: width, height, tile width and tile height as one byte each; then
		// width * height tile bytes; then a short object count; then for each object a
		// length-prefixed name followed by a short id.
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
		try {
			mapSize[0] = toUnsigned(stream.readByte());
			mapSize[1] = toUnsigned(stream.readByte());
			tileWidth = stream.readByte();
			tileHeight = stream.readByte();
			tiles = new byte[mapSize[0] * mapSize[1]];
			stream.readFully(tiles);
			short objectCount = stream.readShort();
			objectNames = new String[objectCount];
			objectIds = new short[objectCount];
			for (int index = origin; index < objectCount; index++) {
				byte[] nameBytes = new byte[stream.readByte()];
				stream.readFully(nameBytes);
				objectNames[index] = new String(nameBytes);
				objectIds[index] = stream.readShort();
			}
			return;
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException ex) {
			}
		}
	}

	private void loadTileData(String fileName) {
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
		try {
			mapSize[0] = toUnsigned(stream.readByte());
			mapSize[1] = toUnsigned(stream.readByte());
			tileWidth = stream.readByte();
			tileHeight = stream.readByte();
			tiles = new byte[mapSize[0] * mapSize[1]];
			stream.readFully(tiles);
			return;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void loadObjectNames(String fileName) {
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
			short objectCount = stream.readShort();
			objectNames = new String[objectCount];
			objectIds = new short[objectCount];
			for (int index = origin; index < objectCount; index++) {
				byte[] nameBytes = new byte[stream.readByte()];
				stream.readFully(nameBytes);
				objectNames[index] = new String(nameBytes);
				objectIds[index] = stream.readShort();
			}
			return;
		} catch (Exception ex) {
			return;
		}
	}
}
