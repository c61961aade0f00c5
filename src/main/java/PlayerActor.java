/*
 * Simulates and draws the player character of a tile-based game, one tick at a time. Key input
 * (onKey) and collision callbacks (onAction, onEnemyContact) only queue a state through setState.
 * updateState then commits the queued state and plays that state's frame, position and shot
 * sequence, moving through moveBy against the shared TileMap. Shots live in a Vector of int arrays
 * that updateShots advances and drawShots renders, while draw renders the current frame. loadLevel
 * must run before any update or draw, because it builds the hitbox table and loads the frameTable
 * and sizeTable that moveBy, loadSize and spawnSprite index.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class PlayerActor extends Actor {

	/**
	 * Shared canvas whose stage answers the tile collision queries; the constructor assigns it, so
	 * the last constructed instance sets it for all.
	 */
	public static GameCanvas2 canvas;

	/**
	 * While true, moves in moveBy also shift TileMap.cameraX and cameraY, unless attacking is set.
	 */
	public static boolean scrolling;

	/**
	 * Sprite slice groups for frame ids 0 to 68, loaded from r2.bin by loadLevel and drawn by
	 * spawnSprite.
	 */
	static byte[][] frameTable;

	/**
	 * Width and height for frame ids 0 to 68, copied into width and height by loadSize.
	 */
	static byte[][] sizeTable;

	/**
	 * The state that was current when setState last queued a change.
	 */
	public static byte previousState;

	/**
	 * State queued by setState; updateState copies it into state at the start of its next run, so
	 * a change takes effect one tick later.
	 */
	public static byte nextState;

	public static final byte STATE_IDLE = 0;

	public static final byte STATE_RUN = 1;

	public static final byte STATE_JUMP = 2;

	public static final byte STATE_FALL = 3;

	public static final byte STATE_DUCK = 4;

	/**
	 * Horizontal step per frame during states 5 and 6; the side keys set it to 5 or -5, and
	 * settleToIdle clears it on landing.
	 */
	public static byte pushDir;

	/**
	 * Cleared at the start of every updateState.
	 */
	public static byte flags = 0;

	/**
	 * Respawn point used by restorePosition; refreshed on every idle tick and when state 35
	 * begins.
	 */
	public static short savedX;

	public static short savedY;

	/**
	 * Set true when moveBy lands on a tile and false while falling freely; state 7 reads it to
	 * tell whether the knockback has touched down.
	 */
	public static boolean needRedraw;

	/**
	 * Remaining uses of the form 2 fire action (state 37); each use costs one.
	 */
	static byte jumpCount;

	/**
	 * Remaining uses of the form 3 fire action (state 36); each use costs one.
	 */
	static byte shotCount;

	byte lives;

	static boolean paused;

	/**
	 * Active shots, each an int[8] laid out as described on addShot.
	 */
	Vector shots = new Vector();

	public static final byte STATE_HURT = 6;

	/**
	 * Vertical step used when a sequence has no y table; 0 in levels 30 to 32, so those sequences
	 * do not sink the player.
	 */
	public static byte stepSpeed = 10;

	static boolean finished;

	byte currentFrame;

	/**
	 * Fire cooldown for state 32: 0 means ready, otherwise it counts up from 1 and wraps to 0 at
	 * 9.
	 */
	static byte effectTimer;

	/**
	 * One row per frame id holding four insets, read as left, right, bottom and top by moveBy;
	 * draw picks the right or left inset by facing.
	 */
	byte[][] hitboxTable;

	static byte frameCount;

	/**
	 * Per-tick x and y steps in state 32, set to plus or minus 2 by the direction keys.
	 */
	public static byte offsetX;

	public static byte offsetY;

	/**
	 * Added to the snapped tile row when landing, except in state 32.
	 */
	public static byte fallSpeed = 12;

	/**
	 * Fire toggle; several states spawn a shot on every tick while it is set, and updateState
	 * clears it once energy is 0 or below.
	 */
	public static boolean attacking;

	static short energy;

	/**
	 * Weapon form 0 to 4, which selects what the fire key does; key 57 cycles 0 to 3 and leaves
	 * form 4 unchanged.
	 */
	static byte form;

	/**
	 * Position after the last animated move, rebuilt on each update.
	 */
	int lastX;

	int lastY;

	byte health;

	/**
	 * While nonzero it is counted down on each update, and draw skips the frame on odd values so
	 * the player blinks; set to 20 after a respawn.
	 */
	byte blinkTimer;

	boolean landed;

	public PlayerActor(GameCanvas2 canvas){
		PlayerActor.canvas = canvas;
	}

	/**
	 * In state 32 with the fire cooldown at 0, an extra image 24 is placed ahead of the player, at
	 * x -11 when visible and +23 otherwise.
	 */
	public void draw(){
		switch(state){
			case 32:
				if(effectTimer == 0){
					SpriteRenderer.addImageEntry(24, posX + (visible ? -11 : 23), posY - 4, 36, visible ? (byte)1 : (byte)0, 29);
				}
			break;
			default:
			break;
		}

		// A currentFrame of -1 hides the player. The x offset subtracts the right inset when
		// visible and the left inset otherwise, and y adds the top inset.
		if(currentFrame != -1 && this.blinkTimer % 2 == 0){
			this.spawnSprite(posX - (visible ? this.hitboxTable[currentFrame][1] : this.hitboxTable[currentFrame][0]), posY + this.hitboxTable[currentFrame][3], currentFrame, visible, 30);
		}

	}

	// Each shot is stored as {x, y, type, direction (-1 or 1), speed, width, height, count}
	public void addShot(int x, int y, int type, boolean dir, int speed, int width, int height, int count){
		int[] shot = new int[8];
		shot[0] = x;
		shot[1] = y;
		shot[2] = type;
		// Direction is -1 when dir is true, so updateShots moves such a shot toward smaller x.
		shot[3] = dir ? -1 : 1;
		shot[4] = speed;
		shot[5] = width;
		shot[6] = height;
		shot[7] = count;
		this.shots.addElement(shot);
	}

	/**
	 * Plays one step of a scripted sequence: frames gives the frame id, speeds the x step and
	 * targets the y step at the same index. A negative frame id hides the player and skips
	 * movement. Without a y table the y step is 0, except when both tables are null, in which case
	 * the player only sinks by stepSpeed.
	 */
	private void animateFrames(int frameIndex, byte[] frames, byte[] speeds, byte[] targets){
		this.currentFrame = frames[frameIndex];
		if(this.currentFrame < 0){
			return;
		}

		if(targets == null && speeds == null){
			this.moveBy(0, stepSpeed);
		}
 else if(targets == null){
			this.moveBy(speeds[frameIndex], 0);
		}
 else if(speeds == null){
			this.moveBy(0, targets[frameIndex]);
		}
 else{
			this.moveBy(speeds[frameIndex], targets[frameIndex]);
		}

		// lastX and lastY record the position after the step.
		this.lastX = posX;
		this.lastY = posY;
	}

	/**
	 * Ids 0 to 68 draw a slice group from frameTable. Ids 69 to 71 pick one of three source
	 * rectangles of image 44 through id - 69, so ids must lie in 0 to 71.
	 */
	public void spawnSprite(int x, int y, int id, boolean flip, int layer){
		if(id >= 0 && id <= 68){
			int size1 = frameTable[id].length;
			SpriteRenderer.drawSpriteGroupFromImages(x, y, 200, flip, layer, frameTable[id]);
		}
 else{
			SpriteRenderer.addImageEntryInts(44, x, y, new int[][]{new int[]{0, 0, 37, 19}, new int[]{37, 0, 30, 21}, new int[]{67, 0, 16, 21}}[id - 69], 36, flip ? (byte)1 : (byte)0, layer);
		}

	}

	/**
	 * Type 25 shots are drawn as a two-frame puff. Every other type uses its type number as the
	 * image id and is flipped when moving toward smaller x.
	 */
	public void drawShots(){
		for(int i = shots.size() - 1; i >= 0; --i){
			int[] shot = (int[]) shots.elementAt(i);
			if(shot[2] == 25){
				this.spawnPuff(shot[0], shot[1]);
			}
 else{
				SpriteRenderer.addImageEntry(shot[2], shot[0], shot[1], 36, shot[3] == 1 ? (byte)0 : (byte)1, 29);
			}

		}

	}

	/**
	 * Resets the per-level player state, loads frame data, then places the player by level id.
	 * Levels without a case keep their previous position and counters.
	 */
	public void loadLevel(int level){
		finished = false;
		attacking = false;
		// Each row belongs to one frame id and holds the left, right, bottom and top insets that
		// moveBy reads.
		hitboxTable = new byte[][]{new byte[]{0, 13, 2, 0}, new byte[]{0, 13, 1, 0}, new byte[]{0, 13, 3, 0}, new byte[]{0, 13, 2, 0}, new byte[]{3, 13, 3, 0}, new byte[]{0, 13, 2, 0}, new byte[]{0, 23, 3, 0}, new byte[]{2, 18, 3, 0}, new byte[]{0, 23, 2, 0}, new byte[]{2, 17, 3, 0}, new byte[]{0, 23, 3, 0}, new byte[]{2, 19, 4, 0}, new byte[]{0, 23, 2, 0}, new byte[]{1, 18, 4, 0}, new byte[]{0, 12, 2, 0}, new byte[]{0, 12, 2, 0}, new byte[]{0, 13, 2, 0}, new byte[]{0, 13, 2, 0}, new byte[]{2, 21, 5, 0}, new byte[]{4, 16, 5, 0}, new byte[]{2, 11, 4, 0}, new byte[]{0, 4, 14, 0}, new byte[]{0, 4, 14, 0}, new byte[]{0, 4, 13, 0}, new byte[]{2, 2, 16, 0}, new byte[]{2, 2, 15, 0}, new byte[]{1, 11, 4, 0}, new byte[]{0, 12, 4, 0}, new byte[]{0, 12, 4, 0}, new byte[]{0, 12, 2, 0}, new byte[]{0, 12, 2, 0}, new byte[]{0, 12, 2, 0}, new byte[]{2, 8, 2, 0}, new byte[]{3, 7, 2, 0}, new byte[]{4, 6, 1, 0}, new byte[]{2, 8, 1, 0}, new byte[]{0, 10, 2, 0}, new byte[]{0, 10, 2, 0}, new byte[]{0, 11, 3, 0}, new byte[]{-1, 11, 3, 0}, new byte[]{4, 6, 4, 0}, new byte[]{5, 5, 4, 0}, new byte[]{7, 3, 4, 0}, new byte[]{0, 1, 4, 0}, new byte[]{0, 12, 9, 0}, new byte[]{0, 9, 6, 0}, new byte[]{2, 8, 4, 0}, new byte[]{6, 7, -7, 0}, new byte[]{5, 7, -7, 0}, new byte[]{5, 7, -7, 0}, new byte[]{5, 7, -7, 0}, new byte[]{0, 9, -4, 0}, new byte[]{0, 18, -8, 0}, new byte[]{0, 28, -12, 1}, new byte[]{0, 26, -12, 1}, new byte[]{0, 26, -12, 1}, new byte[]{0, 31, -12, 1}, new byte[]{0, 38, -11, 1}, new byte[]{0, 33, -11, 1}, new byte[]{0, 9, -4, 0}, new byte[]{7, 0, 9, 0}, new byte[]{0, 12, 1, 0}, new byte[]{2, 11, 11, 0}, new byte[]{2, 21, 11, 0}, new byte[]{4, 16, 11, 0}, new byte[]{0, 13, 2, 0}, new byte[]{0, 12, 9, 0}, new byte[]{0, 11, 1, 0}, new byte[]{0, 25, -18, 0}, new byte[]{5, 5, 0, 0}, new byte[]{5, -2, 0, 0}, new byte[]{0, 0, 0, 0}};
		PlayerActor.offsetX = 0;
		PlayerActor.offsetY = 0;
		// r1.bin is read as 4-byte rectangles and registered as slices of image 43.
		SpriteRenderer.loadSlicedSet(43, this.readTable("r1.bin"), 2);
		byte[][][] arr = canvas.readLevelData("r2.bin");
		frameTable = arr[0];
		sizeTable = arr[1];
		Object obj = null;
		state = 9;
		hitPoints = 1;
		needRedraw = true;
		this.landed = false;
		timer = 0;
		pushDir = 0;
		effectTimer = 0;
		this.blinkTimer = 0;
		switch(level){
			case 0:
				posX = -10;
				posY = 204;
				lives = 3;
				shotCount = 1;
				jumpCount = 0;
				fallSpeed = 12;
				frame = 100;
				stepSpeed = 10;
				form = 1;
				energy = 100;
			break;
			// Level 20's spawn point depends on TileMap.difficulty; any other difficulty value
			// keeps the previous position.
			case 20:
				if(TileMap.difficulty == 0){
					posX = -20;
					posY = 276;
				}
 else if(TileMap.difficulty == 1){
					posX = 239;
					posY = 171;
				}
 else if(TileMap.difficulty == 2){
					posX = 1030;
					posY = 171;
				}

				// GameCanvas.showObjective works as a one-shot request to refill lives, ammo and
				// energy; clearing it means a later reload of the level keeps the current counts.
				if(GameCanvas.showObjective){
					frameCount = 0;
					lives = 3;
					jumpCount = shotCount = 3;
					energy = 200;
					GameCanvas.showObjective = false;
				}

				form = 1;
				fallSpeed = 4;
				stepSpeed = 10;
			break;
			case 21:
				posX = -20;
				posY = 276;
				form = 1;
				fallSpeed = 4;
				stepSpeed = 10;
			break;
			case 22:
				posX = -20;
				posY = 388;
				form = 1;
				fallSpeed = 4;
				stepSpeed = 10;
			break;
			case 30:
				posX = -20;
				posY = 100;
				frame = 100;
				// stepSpeed 0 keeps sequences that have no y table from sinking the player in
				// these levels.
				stepSpeed = 0;
				form = 4;
				energy = 1;
				if(GameCanvas.showObjective){
					lives = 3;
					GameCanvas.showObjective = false;
				}

			break;
			case 31:
				posX = -20;
				posY = 73;
				frame = 100;
				stepSpeed = 0;
				form = 4;
				energy = 1;
			break;
			case 32:
				posX = -20;
				posY = 120;
				frame = 100;
				stepSpeed = 0;
				form = 4;
				energy = 1;
				frameCount = 0;
			break;
		}

	}

	/**
	 * Called on landing: clears the horizontal jump step and queues idle when leaving falling
	 * (15), jump descent (6) or state 20.
	 */
	private void settleToIdle(){
		pushDir = 0;
		if(state == 15 || state == 6 || state == 20){
			this.setState((byte)9);
		}

	}

	/**
	 * Moves the player with tile collision, using the current frame's size and insets. A downward
	 * move into a solid tile snaps to a tile row instead. An upward move is dropped entirely when
	 * the head point is not walkable. A horizontal move that meets a wall at head or foot height
	 * snaps against the tile edge.
	 */
	public void moveBy(int deltaX, int deltaY){
		this.loadSize(this.currentFrame);
		// Hitbox insets for the current frame
		byte off_left = this.hitboxTable[this.currentFrame][0];
		byte off_right = this.hitboxTable[this.currentFrame][1];
		byte off_top = this.hitboxTable[this.currentFrame][3];
		byte off_bottom = this.hitboxTable[this.currentFrame][2];
		// left is the hitbox width after removing positive left and right insets, and tileHeight
		// is the hitbox height after removing bottom and top; negative insets count as 0.
		byte left = (byte)(width - Math.max(0, off_right) - Math.max(0, off_left));
		byte tileHeight = (byte)(height - Math.max(off_bottom, 0) - Math.max(off_top, 0));
		TileMap tileMap = PlayerActor.canvas.stage;
		// Both the player's x and its far edge are probed, so a ledge under either side stops the
		// fall.
		if(deltaY > 0){
			if(!tileMap.isPassable(posX, posY + deltaY)){
				// Landed: snap to the tile row
				posY = (short)((posY + deltaY) / TileMap.tileHeight * TileMap.tileHeight + (state == 32 ? 0 : fallSpeed));
				needRedraw = true;
				this.settleToIdle();
			}
 else if(!tileMap.isPassable(posX + left, posY + deltaY)){
				posY = (short)((posY + deltaY) / TileMap.tileHeight * TileMap.tileHeight + (state == 32 ? 0 : fallSpeed));
				this.settleToIdle();
				needRedraw = true;
			}
 else{
				posY += deltaY;
				if(!attacking && scrolling){
					TileMap.cameraY += deltaY;
				}

				// A free fall switches to the falling state 15 unless the player is already
				// falling, in jump descent, in knockback (current or queued) or in flight.
				if(state != 15 && state != 6 && state != 7 && nextState != 7 && state != 32){
					this.setState((byte)15);
				}

				needRedraw = false;
			}

		}
 else if(deltaY < 0 && tileMap.isWalkable(posX + (width / 2), posY + deltaY - tileHeight - off_top)){
			posY += deltaY;
			if(!attacking && scrolling){
				TileMap.cameraY += deltaY;
			}

		}

		if(deltaX != 0){
			// When not visible the leading edge is the right side, so the hitbox width is added to
			// the probe.
			int off_x = deltaX + (visible ? 0 : left);
			if(!tileMap.isFloorFree(posX + off_x, posY - off_top - 2)){
				scrolling = true;
				if(visible){
					// Example with a tile width of 24: posX 100 moving by -6 probes 94; 94 / 24 *
					// 24 + 24 = 96, so the player stops flush with the wall's right side.
					posX = (short)((posX + off_x) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
				}
 else{
					// Moving the other way, the player stops with its right edge one pixel left of
					// the blocking tile.
					posX = (short)((posX + off_x) / TileMap.tileWidth * TileMap.tileWidth - left - 1);
				}

			}
 else if(!tileMap.isFloorFree(posX + off_x, posY - (height + off_bottom))){
				scrolling = true;
				if(visible){
					posX = (short)((posX + off_x) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
				}
 else{
					posX = (short)((posX + off_x) / TileMap.tileWidth * TileMap.tileWidth - left - 1);
				}

			}
 else{
				posX += deltaX;
				if(!attacking && scrolling){
					TileMap.cameraX += deltaX;
				}

			}

		}

		// Only during play is the position clamped to the map width (mapSize[0] tiles of 24 px,
		// less 8) and kept at least height below the top.
		if(GameCanvas.currentState == GameCanvas.STATE_PLAYING){
			posX = (short)(Math.max(0, posX));
			posX = (short)(Math.min(posX, tileMap.mapSize[0] * 24 - 8));
			posY = Math.max(height, posY);
		}

	}

	/**
	 * Collision callback: ends running (0 and 1) by queuing idle, and ends state 30 by queuing 27.
	 */
	public void onAction(){
		switch(state){
			case 0:
			case 1:
				this.setState((byte)9);
			break;
			case 30:
				this.setState((byte)27);
			break;
		}

	}

	/**
	 * Reads a resource made of a big-endian short count followed by that many records of four
	 * signed bytes. A missing resource or a short file ends in the catch, which prints the trace
	 * and returns null or a partly filled table.
	 */
	public byte[][] readTable(String table){
		byte[][] data = null;
		try {
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(table));
			short count = in.readShort();
			data = new byte[count][4];
			for(int i = 0; i < count; ++i){
				data[i][0] = in.readByte();
				data[i][1] = in.readByte();
				data[i][2] = in.readByte();
				data[i][3] = in.readByte();
			}

			in.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Advances every shot by one tick and removes those that leave the view or hit a tile,
	 * spawning impact effects according to type.
	 */
	public void updateShots(){
		// Iterate backwards so removals don't skip entries
		for(int i = shots.size() - 1; i >= 0; --i){
			int[] shot = (int[]) shots.elementAt(i);
			switch(shot[2]){
				case 7:
				case 24:
				case 41:
					// Types 7, 24 and 41 travel straight at speed pixels per tick. Leaving the
					// view on the travelling side removes them. Hitting a non-free tile removes
					// them, with an impact effect for 41 and 7.
					shot[0] += shot[3] * shot[4];
					if(canvas.stage.isFloorFree(shot[0], shot[1])){
						if(shot[3] == -1 ? shot[0] < TileMap.cameraX : shot[0] >= TileMap.cameraX + TileMap.viewWidth + 10){
							shots.removeElementAt(i);
						}

						++shot[7];
						// A type 24 shot leaves a trail effect on each tick while it is inside the
						// 166-pixel window starting at cameraX.
						if(shot[2] == 24 && shot[7] >= 1 && shot[0] < TileMap.cameraX + 176 - 10 && shot[0] > TileMap.cameraX){
							GameCanvas2.addEffect(shot[0] + (shot[3] == -1 ? 15 : -8), shot[1], 5, shot[3]);
						}

					}
 else{
						shots.removeElementAt(i);
						if(shot[2] == 41){
							GameCanvas2.addEffect(shot[0] - 10, shot[1], 0, 0);
						}
 else if(shot[2] == 7){
							GameCanvas2.addEffect(shot[0] - 5, shot[1], 8, 0);
						}

					}

				break;
				case 8:
					// Type 8 shots are created with direction 1, so they rise by speed each tick
					// until they pass above cameraY.
					shot[1] -= shot[3] * shot[4];
					if(shot[1] < TileMap.cameraY){
						shots.removeElementAt(i);
					}

				break;
				case 25:
					if(shot[7] < 6){
						// Type 25 follows an arc with a y step of count - 5: counts 0 to 5 rise by
						// 5, 4, 3, 2, 1 and 0, and later counts fall by 1, 2, 3 and so on.
						shot[1] -= 5 - shot[7];
					}
 else{
						shot[1] -= 5 - shot[7];
					}

					shot[0] += shot[3] * shot[4];
					++shot[7];
					// Once falling (count 6 or more), a non-passable tile bursts the shot with an
					// effect; otherwise it is handled like the straight shots.
					if((5 - shot[7]) < 0 && !canvas.stage.isPassable(shot[0], shot[1])){
						shots.removeElementAt(i);
						GameCanvas2.addEffect(shot[0] - 10, shot[1], 0, 0);
					}
 else if(canvas.stage.isFloorFree(shot[0], shot[1])){
						if(shot[3] == -1 ? shot[0] < TileMap.cameraX : shot[0] >= TileMap.cameraX + TileMap.viewWidth + 10){
							shots.removeElementAt(i);
						}

					}
 else{
						shots.removeElementAt(i);
						GameCanvas2.addEffect(shot[0] - 10, shot[1], 0, 0);
					}

				break;
				case 49:
					// Type 49 does not move; it is removed on its second update.
					if(shot[7] >= 1){
						shots.removeElementAt(i);
					}

					++shot[7];
				break;
			}

		}

	}

	/**
	 * Alternates between two source rectangles of image 25 with GameCanvas.tickCount.
	 */
	public void spawnPuff(int x, int y){
		int index = GameCanvas.tickCount % 2;
		SpriteRenderer.addImageEntryInts(25, x, y, new int[][]{new int[]{0, 0, 8, 10}, new int[]{8, 2, 10, 8}}[index], 36, (byte)0, 29);
	}

	/**
	 * Only queues the change: updateState commits nextState on its next run, while timer is reset
	 * now so the new sequence starts at index 0.
	 */
	public void setState(byte newState){
		timer = 0;
		previousState = state;
		nextState = newState;
	}

	/**
	 * Ids outside 0 to 68, including -1, leave width and height as they were.
	 */
	public void loadSize(int frame){
		if(frame >= 0 && frame <= 68){
			width = sizeTable[frame][0];
			height = sizeTable[frame][1];
		}

	}

	/**
	 * Ignored while respawning (state 31). Enemy ids 30 to 39 start the state 35 sequence and any
	 * other id starts knockback state 7, without restarting a sequence that is already running.
	 */
	public void onEnemyContact(int enemyId){
		if(state != 31){
			if(enemyId >= 30 && enemyId <= 39){
				if(state != 35){
					this.setState((byte)35);
				}

			}
 else if(state != 7){
				this.setState((byte)7);
			}

		}

	}

	/**
	 * Runs one tick: resets the per-tick outputs, applies the no-key fallback, commits the queued
	 * state, updates blinking and fire gating, then plays the current state's sequence.
	 */
	public void updateState(){
		this.lastX = 0;
		this.lastY = 0;
		flags = 0;
		// Without a held key in game state 7, running states and 33 drop back to idle, 30 returns
		// to 27 immediately (bypassing setState, and replacing a queued 30), and 32 stops drifting.
		if(GameCanvas.currentState == GameCanvas.STATE_PLAYING && !GameCanvas.keyHeld){
			if(state == 0 || state == 1 || state == 33){
				this.setState((byte)9);
			}
 else if(state == 30){
				state = nextState = 27;
			}
 else if(state == 32){
				offsetX = 0;
				offsetY = 0;
			}

		}

		// Committing here means a setState from input or collision takes effect at the start of
		// the next tick.
		if(nextState != state){
			timer = 0;
			state = nextState;
		}

		if(this.blinkTimer > 0){
			--this.blinkTimer;
		}

		if(energy <= 0){
			attacking = false;
		}

		switch(state){
			case 0:
			case 1:
				// Running: a 4-frame loop moving 6 px per tick toward the facing side (left when
				// visible) while sinking by stepSpeed; while attacking, a type 7 shot is fired on
				// every tick.
				scrolling = true;
				if(!attacking){
					if(form == 3){
						spriteData = new byte[]{36, 37, 38, 39};
					}
 else{
						spriteData = new byte[]{2, 4, 3, 5};
					}

				}
 else{
					spriteData = new byte[]{10, 11, 12, 13};
					int x = posX + (visible ? -29 : width + 5);
					int y = posY - 19;
					this.addShot(x, y + GameCanvas2.random.nextInt() % 3, 7, visible, 10, 7, 3, 0);
				}

				currentFrame = spriteData[timer];
				this.moveBy(visible ? -6 : 6, stepSpeed);
				this.lastX += posX;
				this.lastY += posY;
				if(++timer >= spriteData.length){
					timer = 0;
				}

			break;
			case 27:
				// Held after state 28: without attacking it shows frame 53 and sinks by stepSpeed;
				// while attacking it fires on every tick and, when visible, jitters 3 px back and
				// forth.
				if(!attacking){
					spriteData = new byte[]{53};
					this.animateFrames(0, spriteData, null, null);
				}
 else{
					int x = posX + (visible ? 0 : width + 5);
					int y = posY - 5;
					this.addShot(x, y + GameCanvas2.random.nextInt() % 3, 7, visible, 10, 7, 3, 0);
					spriteData = new byte[]{57, 58};
					animData = new byte[]{0, 0};
					collisionData = new byte[]{-3, 3};
					if(visible){
						this.animateFrames(timer, spriteData, collisionData, null);
					}
 else{
						this.animateFrames(timer, spriteData, animData, null);
					}

					if(++timer >= spriteData.length){
						timer = 0;
					}

				}

			break;
			// Jump descent: five frames moving down 4, 5, 7, 9 and 10 px with pushDir as the x
			// step, after which the fall state 15 runs until landing.
			case 6:
				if(!attacking){
					if(form == 3){
						spriteData = new byte[]{40, 40, 40, 40, 40};
					}
 else{
						spriteData = new byte[]{20, 20, 20, 20, 20};
					}

					animData = new byte[]{pushDir, pushDir, pushDir, pushDir, pushDir};
					pathData = new byte[]{4, 5, 7, 9, 10};
				}
 else if(form == 1){
					int x = posX + (visible ? 0 : width + 5);
					int y = posY - 19;
					this.addShot(x, y + GameCanvas2.random.nextInt() % 3, 7, visible, 10, 7, 3, 0);
					spriteData = new byte[]{18, 19, 18, 19, 18};
				}

				animData = new byte[]{pushDir, pushDir, pushDir, pushDir, pushDir};
				pathData = new byte[]{4, 5, 7, 9, 10};
				if(visible){
					this.animateFrames(timer, spriteData, animData, pathData);
				}
 else{
					this.animateFrames(timer, spriteData, animData, pathData);
				}

				if(++timer >= spriteData.length){
					pushDir = 0;
					this.setState((byte)15);
				}

			break;
			case 7:
				scrolling = true;
				spriteData = new byte[]{67, 67, 67, 68, 68, 68};
				animData = new byte[]{6, 6, 6, 6, 6, 6};
				collisionData = new byte[]{-6, -6, -6, -6, -6, -6};
				pathData = new byte[]{-5, -7, -7, 7, 9, 9};
				// timer is raised before use, so indices 1 to 5 play: rising 7 and 7, then
				// dropping 7, 9 and 9 px while pushed 6 px opposite the facing side.
				++timer;
				if(timer < spriteData.length){
					if(!visible){
						this.animateFrames(timer, spriteData, collisionData, pathData);
					}
 else{
						this.animateFrames(timer, spriteData, animData, pathData);
					}

					break;
				}

				// After the sequence, a landed player alternates between frame 68 and hidden and
				// respawns through state 31 once timer passes 12; a player still in the air keeps
				// dropping 7 px and drifting 3 px.
				if(needRedraw){
					if(timer % 2 == 0){
						currentFrame = 68;
					}
 else{
						currentFrame = -1;
					}

					if(timer > spriteData.length + 6){
						this.setState((byte)31);
					}

				}
 else{
					this.moveBy(visible ? 3 : -3, 7);
				}

				this.lastX += posX;
				this.lastY += posY;
			break;
			case 9:
				savedX = (short)posX;
				savedY = (short)posY;
				switch(form){
					case 0:
					case 1:
					case 2:
						// Forms 0 to 2 show frame 1 on two of every six ticks and frame 0
						// otherwise. When attacking, or while a shooting loop is mid-cycle (timer
						// not 0), the 4-frame loop runs and fires a type 7 shot on each tick.
						if(!attacking && timer == 0){
							this.animateFrames(0, new byte[]{(byte)(GameCanvas.tickCount % 6 > 1 ? 0 : 1)}, null, null);
						}
 else{
							int x = posX + (visible ? -29 : width + 5);
							int y = posY - 19;
							this.addShot(x, y + GameCanvas2.random.nextInt() % 3, 7, visible, 10, 7, 3, 0);
							scrolling = true;
							spriteData = new byte[]{6, 7, 8, 9};
							if(visible){
								this.animateFrames(timer, spriteData, null, null);
							}
 else{
								this.animateFrames(timer, spriteData, null, null);
							}

							if(++timer >= spriteData.length){
								timer = 0;
							}

						}

					break;
					case 3:
						// Form 3 shows frame 35 on two of every nine ticks and frame 32 otherwise.
						this.animateFrames(0, new byte[]{(byte)(GameCanvas.tickCount % 9 > 1 ? 32 : 35)}, null, null);
					break;
				}

			break;
			case 15:
				// Falling: frame 20, drifting 1 px toward the facing side and sinking by stepSpeed
				// until moveBy lands and settleToIdle queues idle.
				currentFrame = 20;
				this.moveBy(visible ? -1 : 1, stepSpeed);
				this.lastX += posX;
				this.lastY += posY;
			break;
			case 19:
				currentFrame = 7;
				// moveBy(0, 0) still reloads the frame size and applies the play-area clamp.
				this.moveBy(0, 0);
				this.lastX += posX;
				this.lastY += posY;
			break;
			case 32:
				// Flight: emits an effect every 17 ticks and advances the fire cooldown, both only
				// during play.
				if(GameCanvas.currentState == GameCanvas.STATE_PLAYING){
					if(GameCanvas.tickCount % 17 == 0){
						GameCanvas2.addEffect(posX + (visible ? 0 : 25), posY - 12, 3, 0);
					}

					if(effectTimer != 0 && ++effectTimer >= 9){
						effectTimer = 0;
					}

				}

				scrolling = true;
				spriteData = new byte[]{47, 47, 48, 48, 49, 49, 50, 50};
				if(offsetX == 0){
					animData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
				}
 else{
					animData = new byte[]{offsetX, offsetX, offsetX, offsetX, offsetX, offsetX, offsetX, offsetX};
				}

				// With no vertical input the y path -1, 0, -1, 0, 1, 0, 1, 0 sums to zero, so the
				// player bobs in place over each 8-tick loop.
				if(offsetY == 0){
					pathData = new byte[]{-1, 0, -1, 0, 1, 0, 1, 0};
				}
 else{
					pathData = new byte[]{offsetY, offsetY, offsetY, offsetY, offsetY, offsetY, offsetY, offsetY};
				}

				this.animateFrames(timer, spriteData, animData, pathData);
				if(++timer == spriteData.length){
					timer = 0;
				}

				// One press fires one type 24 shot: attacking is cleared and the cooldown started,
				// so the next shot waits the 8 ticks until effectTimer wraps from 9 to 0.
				if(effectTimer == 0 && attacking){
					this.addShot(posX + (visible ? 0 : 34), posY - 4, 24, visible, 8, 7, 3, 0);
					effectTimer = 1;
					attacking = false;
				}

			break;
			case 33:
				// Upward fire in form 1: while attacking or energy is positive, two frames loop
				// and a type 8 shot rises from above the player on each tick; otherwise frame 21
				// is shown.
				if(attacking || energy > 0){
					spriteData = new byte[]{22, 23};
					this.animateFrames(timer, spriteData, null, null);
					addShot(posX + (visible ? 1 : 11) + (GameCanvas2.random.nextInt() % 3), posY - 47, 8, false, 10, 3, 6, 0);
					if(++timer == spriteData.length){
						timer = 0;
					}

				}
 else{
					spriteData = new byte[]{21};
					this.animateFrames(timer, spriteData, null, null);
				}

			break;
			case 34:
				// Turning in flight: two ticks of frame 71, then visible flips, offsetX is set to
				// 2 px toward the new side and flight resumes.
				spriteData = new byte[]{71, 71};
				this.animateFrames(timer, spriteData, null, null);
				if(++timer == spriteData.length){
					visible = !visible;
					if(visible){
						PlayerActor.offsetX = -2;
					}
 else{
						PlayerActor.offsetX = 2;
					}

					this.setState((byte)32);
				}

			break;
			case 36:
				spriteData = new byte[]{32, 33, 34, 34, 33, 32};
				this.animateFrames(timer, spriteData, null, null);
				byte[][] bombBoxes = new byte[][]{new byte[]{0, 5, 13, 5}, new byte[]{14, 0, 10, 10}, new byte[]{0, 10, 29, 4}};
				// On tick 1 a type 41 shot is fired and two slices of image 42 are drawn at the
				// muzzle, and ticks 2 and 3 draw the third slice; after six frames the player
				// returns to idle.
				if(timer == 1){
					this.addShot(posX + (visible ? -15 : 24), posY - 20, 41, visible, 10, 3, 6, 0);
					SpriteRenderer.addImageEntryBytes(42, posX + (visible ? 18 : -15), posY - 19, bombBoxes[0], 36, visible ? (byte)1 : (byte)0, 29);
					SpriteRenderer.addImageEntryBytes(42, posX + (visible ? -18 : 24), posY - 16, bombBoxes[1], 36, visible ? (byte)1 : (byte)0, 29);
				}
 else if(timer == 2 || timer == 3){
					SpriteRenderer.addImageEntryBytes(42, posX + (visible ? -36 : 23), posY - 20, bombBoxes[2], 36, visible ? (byte)1 : (byte)0, 29);
				}

				if(++timer >= spriteData.length){
					this.setState((byte)9);
				}

			break;
			case 42:
				spriteData = new byte[]{30, 30, 31, 31, 65, 65, 65, 66, 66, 66, 65, 65, 65, 66, 66, 66, 65};
				this.animateFrames(timer, spriteData, null, null);
				// The 17-frame sequence plays once, then idle is queued and finished is set.
				if(++timer >= spriteData.length){
					this.setState((byte)9);
					finished = true;
				}

			break;
			case 37:
				spriteData = new byte[]{14, 15, 16, 17};
				this.animateFrames(timer, spriteData, null, null);
				// On tick 2 a type 25 shot starts its arc at speed 4; after four frames idle
				// resumes.
				if(timer == 2){
					this.addShot(posX + (visible ? 0 : width - 5), posY - 28, 25, visible, 4, 10, 10, 0);
				}

				if(++timer >= spriteData.length){
					this.setState((byte)9);
				}

			break;
			case 10:
				scrolling = true;
				spriteData = new byte[]{60, 60, 61, 61};
				if(visible){
					this.animateFrames(timer, spriteData, null, null);
				}
 else{
					this.animateFrames(timer, spriteData, null, null);
				}

				// On tick 2 a stationary type 49 shot of 22 by 37 is placed in front of the player
				// for two updates.
				if(timer == 2){
					this.addShot(posX + (visible ? -16 : 9), posY - 7, 49, visible, 0, 22, 37, 0);
				}

				if(++timer >= spriteData.length){
					this.setState((byte)9);
				}

			break;
			case 25:
				currentFrame = 11;
				this.loadSize(currentFrame);
				if(timer == 0){
					// Aligns posY to the grid. Example: posY 100 with height 20 gives 80 / 24 * 24
					// + 25 = 97, and after three ticks 13 is taken off, leaving 84.
					posY = (posY - height) / 24 * 24 + 12 + 13;
				}

				this.lastX += posX;
				this.lastY += posY;
				if(++timer == 3){
					posY -= 13;
					timer = 0;
					this.setState((byte)9);
				}

			break;
			case 28:
				scrolling = true;
				// Entering state 27: three frames with a small x shift that depends on facing,
				// then state 27.
				spriteData = new byte[]{51, 52, 53};
				animData = new byte[]{0, 2, 0, 0};
				collisionData = new byte[]{0, 0, -4, -4};
				if(visible){
					this.animateFrames(timer, spriteData, collisionData, null);
				}
 else{
					this.animateFrames(timer, spriteData, animData, null);
				}

				if(++timer >= spriteData.length){
					this.setState((byte)27);
				}

			break;
			case 29:
				// Leaving state 27 back to idle over three frames, the last being frame 0.
				spriteData = new byte[]{52, 51, 0};
				animData = new byte[]{0, 0, -1};
				collisionData = new byte[]{0, 4, -1};
				pathData = new byte[]{0, -1, 0};
				if(visible){
					this.animateFrames(timer, spriteData, collisionData, pathData);
				}
 else{
					this.animateFrames(timer, spriteData, animData, pathData);
				}

				if(++timer >= spriteData.length){
					this.setState((byte)9);
				}

			break;
			case 30:
				// Moving from state 27: an 8-frame loop whose x steps add up to 15 px left when
				// visible and 16 px right otherwise, with camera scrolling switched on only on
				// even ticks.
				if(timer % 2 == 0){
					scrolling = true;
				}

				spriteData = new byte[]{54, 54, 55, 55, 54, 54, 56, 56};
				animData = new byte[]{6, 0, 1, 0, 7, 0, 2, 0};
				collisionData = new byte[]{-3, 0, 0, 0, -6, 0, -6, 0};
				if(visible){
					this.animateFrames(timer, spriteData, collisionData, null);
				}
 else{
					this.animateFrames(timer, spriteData, animData, null);
				}

				if(++timer >= spriteData.length){
					timer = 0;
				}

			break;
			case 31:
				// On tick 0 a life is taken; going below 0 switches the canvas to the pause menu
				// and resets difficulty instead of respawning.
				if(timer == 0){
					if(--lives == -1){
						GameCanvas.changeState(GameCanvas.STATE_PAUSE_MENU);
						TileMap.difficulty = 0;
						break;
					}

				}

				// For three ticks the frame alternates with hidden (frame 47 in levels 30 to 39,
				// otherwise 0), and the saved position is restored on tick 0. Then 20 blink ticks
				// start and the player resumes flight, or idle in form 1 with attacking off.
				if(timer % 2 == 0){
					if(canvas.levelId >= 30 && canvas.levelId <= 39){
						currentFrame = 47;
					}
 else{
						currentFrame = 0;
					}

				}
 else{
					currentFrame = -1;
				}

				if(timer == 0){
					this.restorePosition();
				}

				this.lastX += posX;
				this.lastY += posY;
				if(++timer == 3){
					this.blinkTimer = 20;
					if(canvas.levelId >= 30 && canvas.levelId <= 39){
						this.setState((byte)32);
					}
 else{
						this.setState((byte)9);
						form = 1;
						attacking = false;
					}

				}

			break;
			case 35:
				// Hit by enemies 30 to 39: an effect every other tick, the position saved as the
				// respawn point at the start, then sixteen frames rising 20 px in all with two
				// hidden frames, before state 31.
				if(timer % 2 == 0){
					GameCanvas2.addEffect(posX + (visible ? 0 : 20), posY - 6, 3, 0);
				}

				if(timer == 0){
					savedX = (short)posX;
					savedY = (short)posY;
				}

				spriteData = new byte[]{69, 69, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, -1, 70, -1, 70};
				pathData = new byte[]{0, -1, -1, -1, -1, -2, -2, -2, -2, -2, -2, -2, -2, 0, 0, 0, 0};
				this.animateFrames(timer, spriteData, null, pathData);
				if(++timer >= spriteData.length){
					this.setState((byte)31);
				}

			break;
			case 5:
				// Jump ascent: five frames rising 8, 7, 7, 5 and 4 px (31 in all) with pushDir as
				// the x step, then descent state 6. In form 1 while attacking, a shot fires on
				// each tick, and when visible the x step jitters 3 px instead of using pushDir.
				spriteData = new byte[]{20, 20, 20, 20, 20};
				animData = new byte[]{pushDir, pushDir, pushDir, pushDir, pushDir};
				pathData = new byte[]{-8, -7, -7, -5, -4};
				switch(form){
					case 0:
					case 2:
						if(visible){
							this.animateFrames(timer, spriteData, animData, pathData);
						}
 else{
							this.animateFrames(timer, spriteData, animData, pathData);
						}

						if(++timer >= spriteData.length){
							this.setState((byte)6);
						}

					break;
					case 1:
						if(!attacking){
							if(visible){
								this.animateFrames(timer, spriteData, animData, pathData);
							}
 else{
								this.animateFrames(timer, spriteData, animData, pathData);
							}

							if(++timer >= spriteData.length){
								this.setState((byte)6);
							}

						}
 else{
							int x = posX + (visible ? 0 : width + 5);
							int y = posY - 19;
							this.addShot(x, y + GameCanvas2.random.nextInt() % 3, 7, visible, 10, 7, 3, 0);
							collisionData = new byte[]{3, -3, 3, -3, 3};
							if(visible){
								this.animateFrames(timer, spriteData, collisionData, pathData);
							}
 else{
								this.animateFrames(timer, spriteData, animData, pathData);
							}

							if(++timer >= spriteData.length){
								this.setState((byte)6);
							}

						}

					break;
					case 3:
						spriteData = new byte[]{40, 40, 40, 40, 40};
						animData = new byte[]{pushDir, pushDir, pushDir, pushDir, pushDir};
						pathData = new byte[]{-8, -7, -7, -5, -4};
						if(visible){
							this.animateFrames(timer, spriteData, animData, pathData);
						}
 else{
							this.animateFrames(timer, spriteData, animData, pathData);
						}

						if(++timer >= spriteData.length){
							this.setState((byte)6);
						}

					break;
				}

			break;
		}

	}

	/**
	 * Maps key codes to actions and is ignored while paused; 53, 54, 52, 56, 50, 51 and 57 are the
	 * MIDP number keys 5, 6, 4, 8, 2, 3 and 9.
	 */
	public void onKey(int key){
		if(paused){
			return;
		}

		switch(key){
			// Fire key: form 0 starts state 10, form 1 toggles attacking (switching it on needs
			// energy above 0), forms 2 and 3 spend ammo from idle, and form 4 only sets attacking.
			case -5:
			case 53:
				switch(form){
					case 0:
						this.setState((byte)10);
					break;
					case 1:
						if(!attacking && energy > 0){
							attacking = true;
						}
 else if(attacking){
							attacking = false;
						}

					break;
					case 2:
						if(state == 9 && jumpCount > 0){
							jumpCount += -1;
							this.setState((byte)37);
						}

					break;
					case 3:
						if(state == 9 && shotCount > 0){
							shotCount += -1;
							this.setState((byte)36);
						}

					break;
					case 4:
						if(!attacking){
							attacking = true;
						}

					break;
				}

			break;
			// Key 6: from idle, start running toward larger x with visible false; in state 27
			// while not visible, start moving; in a jump, steer by +5; in flight, steer right, or
			// turn around first when visible.
			case -4:
			case 54:
				if(state == 9){
					this.visible = false;
					this.setState((byte)1);
				}
 else if(state == 27 && !visible){
					this.visible = false;
					this.setState((byte)30);
				}
 else if(state == 6 || state == 5){
					pushDir = 5;
				}
 else if(state == 32){
					if(!visible){
						PlayerActor.offsetX = 2;
					}
 else{
						this.setState((byte)34);
					}

				}

			break;
			// Key 4 mirrors key 6 toward smaller x, with visible true.
			case -3:
			case 52:
				if(state == 9){
					this.visible = true;
					this.setState((byte)0);
				}
 else if(state == 27 && visible){
					this.visible = true;
					this.setState((byte)30);
				}
 else if(state == 6 || state == 5){
					pushDir = -5;
				}
 else if(state == 32){
					if(visible){
						PlayerActor.offsetX = -2;
					}
 else{
						this.setState((byte)34);
					}

				}

			break;
			// Key 8: from idle outside form 3, enter 28; from state 4 with health of at least 4,
			// go to 24; from 19, start falling; in flight, steer down by 2.
			case -2:
			case 56:
				if(state == 9 && form != 3){
					this.setState((byte)28);
				}
 else if(state == 4){
					if(health >= 4){
						this.setState((byte)24);
					}

				}
 else if(state == 19){
					this.setState((byte)15);
				}
 else if(state == 32){
					PlayerActor.offsetY = 2;
				}

			break;
			// Key 2: from idle, jump (state 5) unless hitPortal reports a portal at the player's
			// box; from 27, leave through 29; in flight, steer up by 2.
			case -1:
			case 50:
				if(state == 9){
					boolean portaled = canvas.stage.hitPortal(posX, posY, width, height);
					if(!portaled){
						this.setState((byte)5);
					}

				}
 else if(state == 27){
					this.setState((byte)29);
				}
 else if(state == 32){
					PlayerActor.offsetY = -2;
				}

			break;
			case 51:
				// Starts upward fire (state 33) only from idle and only in form 1.
				if(state == 9){
					if(form == 1){
						this.setState((byte)33);
					}

				}

			break;
			case 57:
				// Cycles form 0, 1, 2, 3 and back to 0, and clears attacking.
				if(form != 4){
					form++;
					if(form >= 4){
						form = 0;
					}

					attacking = false;
				}

			break;
		}

	}

	/**
	 * Returns to the point stored by idle or by the start of state 35; state 31 calls it on its
	 * first tick.
	 */
	public void restorePosition(){
		posX = savedX;
		posY = savedY;
	}

}
