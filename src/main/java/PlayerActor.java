import java.io.DataInputStream;
import java.util.Vector;

public final class PlayerActor extends Actor {

	public static GameCanvas2 canvas;

	public static boolean scrolling;

	static byte[][] frameTable;

	static byte[][] sizeTable;

	public static byte previousState;

	public static byte nextState;

	public static final byte STATE_IDLE = (byte)0;

	public static final byte STATE_RUN = (byte)1;

	public static final byte STATE_JUMP = (byte)2;

	public static final byte STATE_FALL = (byte)3;

	public static final byte STATE_DUCK = (byte)4;

	public static byte pushDir;

	public static byte flags = (byte)0;

	public static short savedX;

	public static short savedY;

	public static boolean needRedraw;

	static byte jumpCount;

	static byte shotCount;

	byte lives;

	static boolean paused;

	Vector effects = new Vector();

	public static final byte STATE_HURT = (byte)6;

	public static byte stepSpeed = (byte)10;

	static boolean finished;

	byte currentFrame;

	static byte effectTimer;

	byte[][] hitboxTable;

	static byte frameCount;

	public static byte offsetX;

	public static byte offsetY;

	public static byte fallSpeed = (byte)12;

	public static boolean attacking;

	static short energy;

	static byte form;

	int lastX;

	int lastY;

	byte health;

	byte blinkTimer;

	boolean landed;

	public PlayerActor(GameCanvas2 canvas){
		PlayerActor.canvas = canvas;
	}

	public void resetState(){
		switch(state){
			case (byte)32:
				if(effectTimer == (byte)0){
					SpriteRenderer.addImageEntry((int)24, posX + (visible ? (byte)-11 : (byte)23), posY - (byte)4, (int)36, visible ? (byte)1 : (byte)0, (int)29);
				}
			break;
			default:
			break;
		}

		// Odd blinkTimer values skip drawing, so after a respawn the sprite flickers on alternate
		// ticks. A frame of -1 is never drawn.
		if(currentFrame != (byte)-1 && this.blinkTimer % (int)2 == (int)0){
			// A flipped sprite is offset by the right inset, an unflipped one by the left inset,
			// so the hitbox stays aligned whichever way it faces.
			this.spawnSprite(posX - (visible ? this.hitboxTable[(int)currentFrame][(int)1] : this.hitboxTable[(int)currentFrame][(int)0]), posY + this.hitboxTable[(int)currentFrame][(int)3], (int)currentFrame, visible, (int)30);
		}

	}

	// Each effect is stored as {x, y, type, direction (-1 or 1), dx, dy, state, count}
	public void addEffect(int x, int y, int type, boolean dir, int dx, int dy, int state, int count){
		int[] effect = new int[(int)8];
		effect[(int)0] = x;
		effect[(int)1] = y;
		effect[(int)2] = type;
		effect[(int)3] = dir ? (int)-1 : (int)1;
		effect[(int)4] = dx;
		effect[(int)5] = dy;
		effect[(int)6] = state;
		effect[(int)7] = count;
		this.effects.addElement(effect);
	}

	private void animateFrames(int frameIndex, byte[] frames, byte[] speeds, byte[] targets){
		// A negative frame (-1) hides the sprite for this step and skips all movement, including
		// gravity, and also leaves lastX and lastY untouched.
		this.currentFrame = frames[(int)frameIndex];
		if(this.currentFrame < (byte)0){
			return;
		}

		// With no per-frame offsets the actor only falls by stepSpeed. speeds holds the x offsets
		// and targets the y offsets, each indexed by frameIndex, so they must be at least as long
		// as frames.
		if(targets == null && speeds == null){
			this.moveBy((int)0, (int)stepSpeed);
		}
 else if(targets == null){
			this.moveBy(speeds[(int)frameIndex], (int)0);
		}
 else if(speeds == null){
			this.moveBy((int)0, targets[(int)frameIndex]);
		}
 else{
			this.moveBy(speeds[(int)frameIndex], targets[(int)frameIndex]);
		}

		this.lastX = posX;
		this.lastY = posY;
	}

	public void spawnSprite(int x, int y, int id, boolean flip, int layer){
		// Ids 0 to 68 come from the loaded frame table. 69, 70 and 71 map to entries 0 to 2 of the
		// inline rectangles (71 maps to 2). Any other id is outside both tables.
		if(id >= (int)0 && id <= (int)68){
			int size1 = frameTable[(int)id].length;
			SpriteRenderer.drawSpriteGroupFromImages(x, y, (int)200, flip, layer, frameTable[(int)id]);
		}
 else{
			SpriteRenderer.addImageEntryInts((int)44, x, y, new int[][]{new int[]{(int)0, (int)0, (int)37, (int)19}, new int[]{(int)37, (int)0, (int)30, (int)21}, new int[]{(int)67, (int)0, (int)16, (int)21}}[(int)id - (int)69], (int)36, flip ? (byte)1 : (byte)0, layer);
		}

	}

	public void drawEffects(){
		for(int i = (int)effects.size() - (int)1; i >= (int)0; --i){
			int[] effect = (int[]) effects.elementAt(i);
			if(effect[(int)2] == (int)25){
				this.spawnPuff(effect[(int)0], effect[(int)1]);
			}
 else{
				SpriteRenderer.addImageEntry(effect[(int)2], effect[(int)0], effect[(int)1], (int)36, effect[(int)3] == (int)1 ? (byte)0 : (byte)1, (int)29);
			}

		}

	}

	public void loadLevel(int level){
		finished = false;
		attacking = false;
		// One row per frame id: {inset, inset, bottom inset, top inset}, read by moveBy and draw.
		// Rows must cover every currentFrame passed to moveBy.
		hitboxTable = new byte[][]{new byte[]{(byte)0, (byte)13, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)13, (byte)1, (byte)0}, new byte[]{(byte)0, (byte)13, (byte)3, (byte)0}, new byte[]{(byte)0, (byte)13, (byte)2, (byte)0}, new byte[]{(byte)3, (byte)13, (byte)3, (byte)0}, new byte[]{(byte)0, (byte)13, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)23, (byte)3, (byte)0}, new byte[]{(byte)2, (byte)18, (byte)3, (byte)0}, new byte[]{(byte)0, (byte)23, (byte)2, (byte)0}, new byte[]{(byte)2, (byte)17, (byte)3, (byte)0}, new byte[]{(byte)0, (byte)23, (byte)3, (byte)0}, new byte[]{(byte)2, (byte)19, (byte)4, (byte)0}, new byte[]{(byte)0, (byte)23, (byte)2, (byte)0}, new byte[]{(byte)1, (byte)18, (byte)4, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)13, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)13, (byte)2, (byte)0}, new byte[]{(byte)2, (byte)21, (byte)5, (byte)0}, new byte[]{(byte)4, (byte)16, (byte)5, (byte)0}, new byte[]{(byte)2, (byte)11, (byte)4, (byte)0}, new byte[]{(byte)0, (byte)4, (byte)14, (byte)0}, new byte[]{(byte)0, (byte)4, (byte)14, (byte)0}, new byte[]{(byte)0, (byte)4, (byte)13, (byte)0}, new byte[]{(byte)2, (byte)2, (byte)16, (byte)0}, new byte[]{(byte)2, (byte)2, (byte)15, (byte)0}, new byte[]{(byte)1, (byte)11, (byte)4, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)4, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)4, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)2, (byte)0}, new byte[]{(byte)2, (byte)8, (byte)2, (byte)0}, new byte[]{(byte)3, (byte)7, (byte)2, (byte)0}, new byte[]{(byte)4, (byte)6, (byte)1, (byte)0}, new byte[]{(byte)2, (byte)8, (byte)1, (byte)0}, new byte[]{(byte)0, (byte)10, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)10, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)11, (byte)3, (byte)0}, new byte[]{(byte)-1, (byte)11, (byte)3, (byte)0}, new byte[]{(byte)4, (byte)6, (byte)4, (byte)0}, new byte[]{(byte)5, (byte)5, (byte)4, (byte)0}, new byte[]{(byte)7, (byte)3, (byte)4, (byte)0}, new byte[]{(byte)0, (byte)1, (byte)4, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)9, (byte)0}, new byte[]{(byte)0, (byte)9, (byte)6, (byte)0}, new byte[]{(byte)2, (byte)8, (byte)4, (byte)0}, new byte[]{(byte)6, (byte)7, (byte)-7, (byte)0}, new byte[]{(byte)5, (byte)7, (byte)-7, (byte)0}, new byte[]{(byte)5, (byte)7, (byte)-7, (byte)0}, new byte[]{(byte)5, (byte)7, (byte)-7, (byte)0}, new byte[]{(byte)0, (byte)9, (byte)-4, (byte)0}, new byte[]{(byte)0, (byte)18, (byte)-8, (byte)0}, new byte[]{(byte)0, (byte)28, (byte)-12, (byte)1}, new byte[]{(byte)0, (byte)26, (byte)-12, (byte)1}, new byte[]{(byte)0, (byte)26, (byte)-12, (byte)1}, new byte[]{(byte)0, (byte)31, (byte)-12, (byte)1}, new byte[]{(byte)0, (byte)38, (byte)-11, (byte)1}, new byte[]{(byte)0, (byte)33, (byte)-11, (byte)1}, new byte[]{(byte)0, (byte)9, (byte)-4, (byte)0}, new byte[]{(byte)7, (byte)0, (byte)9, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)1, (byte)0}, new byte[]{(byte)2, (byte)11, (byte)11, (byte)0}, new byte[]{(byte)2, (byte)21, (byte)11, (byte)0}, new byte[]{(byte)4, (byte)16, (byte)11, (byte)0}, new byte[]{(byte)0, (byte)13, (byte)2, (byte)0}, new byte[]{(byte)0, (byte)12, (byte)9, (byte)0}, new byte[]{(byte)0, (byte)11, (byte)1, (byte)0}, new byte[]{(byte)0, (byte)25, (byte)-18, (byte)0}, new byte[]{(byte)5, (byte)5, (byte)0, (byte)0}, new byte[]{(byte)5, (byte)-2, (byte)0, (byte)0}, new byte[]{(byte)0, (byte)0, (byte)0, (byte)0}};
		PlayerActor.offsetX = (byte)0;
		PlayerActor.offsetY = (byte)0;
		SpriteRenderer.loadSlicedSet((int)43, this.readTable("r1.bin"), (int)2);
		byte[][][] arr = canvas.readLevelData("r2.bin");
		frameTable = arr[(int)0];
		sizeTable = arr[(int)1];
		Object obj = null;
		// Every level starts idle with one hit point, no push and no blink. Levels not listed
		// below keep the previous position and counters.
		state = (byte)9;
		hitPoints = (byte)1;
		needRedraw = true;
		this.landed = false;
		timer = (int)0;
		pushDir = (byte)0;
		effectTimer = (byte)0;
		this.blinkTimer = (byte)0;
		switch(level){
			case (int)0:
				posX = (short)-10;
				posY = (short)204;
				lives = (byte)3;
				shotCount = (byte)1;
				jumpCount = (byte)0;
				fallSpeed = (byte)12;
				frame = (byte)100;
				stepSpeed = (byte)10;
				form = (byte)1;
				energy = (short)100;
			break;
			case (int)20:
				if(TileMap.difficulty == (byte)0){
					posX = (short)-20;
					posY = (short)276;
				}
 else if(TileMap.difficulty == (byte)1){
					posX = (short)239;
					posY = (short)171;
				}
 else if(TileMap.difficulty == (byte)2){
					posX = (short)1030;
					posY = (short)171;
				}

				// The lives, counts and energy for this stage are reset only once per objective
				// screen, then the flag is cleared.
				if(GameCanvas.showObjective){
					frameCount = (byte)0;
					lives = (byte)3;
					jumpCount = shotCount = (byte)3;
					energy = (short)200;
					GameCanvas.showObjective = false;
				}

				form = (byte)1;
				fallSpeed = (byte)4;
				stepSpeed = (byte)10;
			break;
			case (int)21:
				posX = (short)-20;
				posY = (short)276;
				form = (byte)1;
				fallSpeed = (byte)4;
				stepSpeed = (byte)10;
			break;
			case (int)22:
				posX = (short)-20;
				posY = (short)388;
				form = (byte)1;
				fallSpeed = (byte)4;
				stepSpeed = (byte)10;
			break;
			case (int)30:
				posX = (short)-20;
				posY = (short)100;
				frame = (byte)100;
				stepSpeed = (byte)0;
				form = (byte)4;
				energy = (short)1;
				if(GameCanvas.showObjective){
					lives = (byte)3;
					GameCanvas.showObjective = false;
				}

			break;
			case (int)31:
				posX = (short)-20;
				posY = (short)73;
				frame = (byte)100;
				stepSpeed = (byte)0;
				form = (byte)4;
				energy = (short)1;
			break;
			case (int)32:
				posX = (short)-20;
				posY = (short)120;
				frame = (byte)100;
				stepSpeed = (byte)0;
				form = (byte)4;
				energy = (short)1;
				frameCount = (byte)0;
			break;
		}

	}

	private void settleToIdle(){
		pushDir = (byte)0;
		if(state == (byte)15 || state == (byte)6 || state == (byte)20){
			this.setState((byte)9);
		}

	}

	public void moveBy(int deltaX, int deltaY){
		this.loadSize(this.currentFrame);
		// Hitbox insets for the current frame
		byte off_left = this.hitboxTable[(int)this.currentFrame][(int)0];
		byte off_right = this.hitboxTable[(int)this.currentFrame][(int)1];
		byte off_top = this.hitboxTable[(int)this.currentFrame][(int)3];
		byte off_bottom = this.hitboxTable[(int)this.currentFrame][(int)2];
		// Horizontal span between the insets, used as the far-edge probe offset. For example,
		// width 20 with insets 0 and 13 gives 7.
		byte left = (byte)(width - Math.max((int)0, (int)off_right) - Math.max((int)0, (int)off_left));
		byte tileHeight = (byte)(height - Math.max((int)off_bottom, (int)0) - Math.max((int)off_top, (int)0));
		TileMap tileMap = PlayerActor.canvas.stage;
		if(deltaY > (int)0){
			// Probe the near edge first, then the far edge at posX + left. Landing on either one
			// ends the fall.
			if(!tileMap.isPassable(posX, posY + deltaY)){
				// Landed: snap to the tile row
				posY = (short)((posY + deltaY) / TileMap.tileHeight * TileMap.tileHeight + (state == (byte)32 ? (byte)0 : fallSpeed));
				needRedraw = true;
				this.settleToIdle();
			}
 else if(!tileMap.isPassable(posX + left, posY + deltaY)){
				posY = (short)((posY + deltaY) / TileMap.tileHeight * TileMap.tileHeight + (state == (byte)32 ? (byte)0 : fallSpeed));
				this.settleToIdle();
				needRedraw = true;
			}
 else{
				posY += deltaY;
				// The camera follows vertically only while scrolling is on and no attack is
				// active.
				if(!attacking && scrolling){
					TileMap.cameraY += deltaY;
				}

				// Any other state starts falling (15) on open ground. Hurt (7), whether current or
				// queued, state 6 and state 32 keep their own animation.
				if(state != (byte)15 && state != (byte)6 && state != (byte)7 && nextState != (byte)7 && state != (byte)32){
					this.setState((byte)15);
				}

				// needRedraw false means the actor is airborne. State 7 reads this to decide
				// between drifting and blinking.
				needRedraw = false;
			}

		}
 else if(deltaY < (int)0 && tileMap.isWalkable(posX + (width / (int)2), posY + deltaY - tileHeight - off_top)){
			posY += deltaY;
			if(!attacking && scrolling){
				TileMap.cameraY += deltaY;
			}

		}

		if(deltaX != (int)0){
			// Moving right probes the far edge, moving left probes posX itself.
			int off_x = deltaX + (visible ? (byte)0 : left);
			if(!tileMap.isFloorFree(posX + off_x, posY - off_top - (int)2)){
				scrolling = true;
				if(visible){
					// Blocked on the left: stop flush against the right side of the wall tile.
					// Blocked on the right: stop one pixel short of the wall, minus the span.
					posX = (short)((posX + off_x) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
				}
 else{
					posX = (short)((posX + off_x) / TileMap.tileWidth * TileMap.tileWidth - left - (int)1);
				}

			}
 else if(!tileMap.isFloorFree(posX + off_x, posY - (height + off_bottom))){
				scrolling = true;
				if(visible){
					posX = (short)((posX + off_x) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
				}
 else{
					posX = (short)((posX + off_x) / TileMap.tileWidth * TileMap.tileWidth - left - (int)1);
				}

			}
 else{
				posX += deltaX;
				if(!attacking && scrolling){
					TileMap.cameraX += deltaX;
				}

			}

		}

		// Only in game state 7 is the position clamped to the map: x to 0 through mapSize[0] * 24
		// - 8, and y to at least height so the sprite top stays on the map.
		if(GameCanvas.currentState == (byte)7){
			posX = (short)(Math.max((int)0, (int)posX));
			posX = (short)(Math.min((int)posX, (int)tileMap.mapSize[(int)0] * 24 - 8));
			posY = Math.max(height, posY);
		}

	}

	public void onAction(){
		switch(state){
			case (byte)0:
			case (byte)1:
				this.setState((byte)9);
			break;
			case (byte)30:
				this.setState((byte)27);
			break;
		}

	}

	public byte[][] readTable(String table){
		byte[][] data = null;
		try {
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(table));
			short count = in.readShort();
			// The file holds a short row count followed by 4 bytes per row. Any read failure is
			// printed and yields null, or a partly filled table if it fails part-way.
			data = new byte[(int)count][4];
			for(int i = 0; i < count; ++i){
				data[i][(int)0] = in.readByte();
				data[i][(int)1] = in.readByte();
				data[i][(int)2] = in.readByte();
				data[i][(int)3] = in.readByte();
			}

			in.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	public void updateEffects(){
		// Iterate backwards so removals don't skip entries
		for(int i = effects.size() - (int)1; i >= (int)0; --i){
			int[] effect = (int[]) effects.elementAt(i);
			switch(effect[(int)2]){
				case (int)7:
				case (int)24:
				case (int)41:
					// The direction (-1 or 1) times the speed gives the signed step, e.g. -1 * 10
					// moves 10 pixels left.
					effect[(int)0] += effect[(int)3] * effect[(int)4];
					if(canvas.stage.isFloorFree(effect[(int)0], effect[(int)1])){
						// Drop the shot once it passes the camera's left edge when moving left, or
						// 10 pixels beyond the right edge of the view when moving right.
						if(effect[(int)3] == (int)-1 ? effect[(int)0] < TileMap.cameraX : effect[(int)0] >= TileMap.cameraX + TileMap.viewWidth + (int)10){
							effects.removeElementAt(i);
						}

						++effect[(int)7];
						if(effect[(int)2] == (int)24 && effect[(int)7] >= (int)1 && effect[(int)0] < TileMap.cameraX + 176 - (int)10 && effect[(int)0] > TileMap.cameraX){
							GameCanvas2.addEffect(effect[(int)0] + (effect[(int)3] == (int)-1 ? (int)15 : (int)-8), effect[(int)1], (int)5, effect[(int)3]);
						}

					}
 else{
						effects.removeElementAt(i);
						if(effect[(int)2] == (int)41){
							GameCanvas2.addEffect(effect[(int)0] - (int)10, effect[(int)1], (int)0, (int)0);
						}
 else if(effect[(int)2] == (int)7){
							GameCanvas2.addEffect(effect[(int)0] - (int)5, effect[(int)1], (int)8, (int)0);
						}

					}

				break;
				case (int)8:
					effect[(int)1] -= effect[(int)3] * effect[(int)4];
					if(effect[(int)1] < TileMap.cameraY){
						effects.removeElementAt(i);
					}

				break;
				case (int)25:
					// Both branches apply the same rise. With count 0 it goes up 5, then 4, 3 and
					// so on, and from count 6 it goes down, which makes an arc.
					if(effect[(int)7] < (int)6){
						effect[(int)1] -= (int)5 - effect[(int)7];
					}
 else{
						effect[(int)1] -= (int)5 - effect[(int)7];
					}

					effect[(int)0] += effect[(int)3] * effect[(int)4];
					++effect[(int)7];
					// A wall only ends the arc after the rise has turned into a fall (count above
					// 5). Earlier hits on solid tiles fall through to the isFloorFree check.
					if(((int)5 - effect[(int)7]) < (int)0 && !canvas.stage.isPassable(effect[(int)0], effect[(int)1])){
						effects.removeElementAt(i);
						GameCanvas2.addEffect(effect[(int)0] - (int)10, effect[(int)1], (int)0, (int)0);
					}
 else if(canvas.stage.isFloorFree(effect[(int)0], effect[(int)1])){
						if(effect[(int)3] == (int)-1 ? effect[(int)0] < TileMap.cameraX : effect[(int)0] >= TileMap.cameraX + TileMap.viewWidth + (int)10){
							effects.removeElementAt(i);
						}

					}
 else{
						effects.removeElementAt(i);
						GameCanvas2.addEffect(effect[(int)0] - (int)10, effect[(int)1], (int)0, (int)0);
					}

				break;
				case (int)49:
					// Type 49 lives for exactly two updates, count 0 and count 1.
					if(effect[(int)7] >= (int)1){
						effects.removeElementAt(i);
					}

					++effect[(int)7];
				break;
			}

		}

	}

	public void spawnPuff(int x, int y){
		// Alternates between the two puff rectangles every tick.
		int index = GameCanvas.tickCount % (int)2;
		SpriteRenderer.addImageEntryInts((int)25, x, y, new int[][]{new int[]{(int)0, (int)0, (int)8, (int)10}, new int[]{(int)8, (int)2, (int)10, (int)8}}[index], (int)36, (byte)0, (int)29);
	}

	/**
	 * The change is deferred. Only nextState is set here, and updateState copies it into state on
	 * the next tick, so code running later in this tick still sees the old state. The timer is
	 * reset in both places.
	 */
	public void setState(byte newState){
		timer = (int)0;
		previousState = state;
		nextState = newState;
	}

	public void loadSize(int frame){
		// Only ids covered by sizeTable update the size. For other ids, including -1 and 69 to 71,
		// width and height keep their previous values.
		if(frame >= (int)0 && frame <= (int)68){
			width = sizeTable[(int)frame][(int)0];
			height = sizeTable[(int)frame][(int)1];
		}

	}

	public void onEnemyContact(int enemyId){
		if(state != (byte)31){
			// Contact ids 30 to 39 start sequence 35, and all others start state 7. Neither
			// restarts if it is already running, and state 31 ignores contact.
			if(enemyId >= (int)30 && enemyId <= (int)39){
				if(state != (byte)35){
					this.setState((byte)35);
				}

			}
 else if(state != (byte)7){
				this.setState((byte)7);
			}

		}

	}

	public void updateState(){
		// lastX and lastY are rebuilt each tick. They stay 0 unless the state adds the position or
		// animateFrames records it.
		this.lastX = (int)0;
		this.lastY = (int)0;
		flags = (byte)0;
		// Without a held key in game state 7, running states and 33 drop back to idle, 30 returns
		// to 27 immediately (bypassing setState, and replacing a queued 30), and 32 stops drifting.
		if(GameCanvas.currentState == (byte)7 && !GameCanvas.keyHeld){
			if(state == (byte)0 || state == (byte)1 || state == (byte)33){
				this.setState((byte)9);
			}
 else if(state == (byte)30){
				state = nextState = (byte)27;
			}
 else if(state == (byte)32){
				offsetX = (byte)0;
				offsetY = (byte)0;
			}

		}

		// Apply any state queued by setState since the last tick, before the state's own behaviour
		// runs.
		if(nextState != state){
			timer = (int)0;
			state = nextState;
		}

		if(this.blinkTimer > (int)0){
			--this.blinkTimer;
		}

		// With no energy left, the attack is switched off before the state logic runs.
		if(energy <= (int)0){
			attacking = false;
		}

		switch(state){
			case (byte)0:
			case (byte)1:
				scrolling = true;
				if(!attacking){
					if(form == (int)3){
						spriteData = new byte[]{(byte)36, (byte)37, (byte)38, (byte)39};
					}
 else{
						spriteData = new byte[]{(byte)2, (byte)4, (byte)3, (byte)5};
					}

				}
 else{
					spriteData = new byte[]{(byte)10, (byte)11, (byte)12, (byte)13};
					int x = posX + (visible ? (byte)-29 : width + (int)5);
					int y = posY - (byte)19;
					// nextInt() % 3 lies in -2 to 2, so each shot's height jitters by up to 2
					// pixels.
					this.addEffect(x, y + GameCanvas2.random.nextInt() % (int)3, (int)7, visible, (int)10, (int)7, (int)3, (int)0);
				}

				// timer indexes spriteData, so it must stay below its length (4 here). It wraps
				// right after use.
				currentFrame = spriteData[(int)timer];
				// Running moves 6 pixels per tick in the facing direction while still falling by
				// stepSpeed.
				this.moveBy(visible ? (byte)-6 : (byte)6, stepSpeed);
				this.lastX += posX;
				this.lastY += posY;
				if(++timer >= spriteData.length){
					timer = (int)0;
				}

			break;
			case (byte)27:
				if(!attacking){
					spriteData = new byte[]{(byte)53};
					this.animateFrames((int)0, spriteData, null, null);
				}
 else{
					int x = posX + (visible ? (byte)0 : width + (int)5);
					int y = posY - (byte)5;
					this.addEffect(x, y + GameCanvas2.random.nextInt() % (int)3, (int)7, visible, (int)10, (int)7, (int)3, (int)0);
					spriteData = new byte[]{(byte)57, (byte)58};
					animData = new byte[]{(byte)0, (byte)0};
					collisionData = new byte[]{(byte)-3, (byte)3};
					if(visible){
						this.animateFrames(timer, spriteData, collisionData, null);
					}
 else{
						this.animateFrames(timer, spriteData, animData, null);
					}

					if(++timer >= spriteData.length){
						timer = (int)0;
					}

				}

			break;
			case (byte)6:
				if(!attacking){
					if(form == (int)3){
						spriteData = new byte[]{(byte)40, (byte)40, (byte)40, (byte)40, (byte)40};
					}
 else{
						spriteData = new byte[]{(byte)20, (byte)20, (byte)20, (byte)20, (byte)20};
					}

					animData = new byte[]{pushDir, pushDir, pushDir, pushDir, pushDir};
					pathData = new byte[]{(byte)4, (byte)5, (byte)7, (byte)9, (byte)10};
				}
 else if(form == (int)1){
					int x = posX + (visible ? (byte)0 : width + (int)5);
					int y = posY - (byte)19;
					this.addEffect(x, y + GameCanvas2.random.nextInt() % (int)3, (int)7, visible, (int)10, (int)7, (int)3, (int)0);
					spriteData = new byte[]{(byte)18, (byte)19, (byte)18, (byte)19, (byte)18};
				}

				animData = new byte[]{pushDir, pushDir, pushDir, pushDir, pushDir};
				pathData = new byte[]{(byte)4, (byte)5, (byte)7, (byte)9, (byte)10};
				if(visible){
					this.animateFrames(timer, spriteData, animData, pathData);
				}
 else{
					this.animateFrames(timer, spriteData, animData, pathData);
				}

				if(++timer >= spriteData.length){
					pushDir = (byte)0;
					this.setState((byte)15);
				}

			break;
			case (byte)7:
				scrolling = true;
				spriteData = new byte[]{(byte)67, (byte)67, (byte)67, (byte)68, (byte)68, (byte)68};
				animData = new byte[]{(byte)6, (byte)6, (byte)6, (byte)6, (byte)6, (byte)6};
				collisionData = new byte[]{(byte)-6, (byte)-6, (byte)-6, (byte)-6, (byte)-6, (byte)-6};
				pathData = new byte[]{(byte)-5, (byte)-7, (byte)-7, (byte)7, (byte)9, (byte)9};
				// The timer is incremented before use, so entry 0 of these arrays is never played.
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

				// After the knock-back frames: once landed, blink between frame 68 and hidden, and
				// after spriteData.length + 6 ticks (12) lose a life through state 31. While still
				// airborne, drift 3 pixels and fall 7.
				if(needRedraw){
					if(timer % (int)2 == (int)0){
						currentFrame = (byte)68;
					}
 else{
						currentFrame = (byte) -1;
					}

					if(timer > spriteData.length + (int)6){
						this.setState((byte)31);
					}

				}
 else{
					this.moveBy(visible ? (byte)3 : (byte)-3, (int)7);
				}

				this.lastX += posX;
				this.lastY += posY;
			break;
			case (byte)9:
				// Idle records its position as the respawn point used by restorePosition.
				savedX = (short)posX;
				savedY = (short)posY;
				switch(form){
					case (int)0:
					case (int)1:
					case (int)2:
						if(!attacking && timer == (int)0){
							// Idle shows frame 0 on four of every six ticks and frame 1 on the
							// other two.
							this.animateFrames((int)0, new byte[]{(byte)(GameCanvas.tickCount % (int)6 > (int)1 ? 0 : 1)}, null, null);
						}
 else{
							int x = posX + (visible ? (byte)-29 : width + (int)5);
							int y = posY - (byte)19;
							this.addEffect(x, y + GameCanvas2.random.nextInt() % (int)3, (int)7, visible, (int)10, (int)7, (int)3, (int)0);
							scrolling = true;
							spriteData = new byte[]{(byte)6, (byte)7, (byte)8, (byte)9};
							if(visible){
								this.animateFrames(timer, spriteData, null, null);
							}
 else{
								this.animateFrames(timer, spriteData, null, null);
							}

							if(++timer >= spriteData.length){
								timer = (int)0;
							}

						}

					break;
					case (int)3:
						this.animateFrames((int)0, new byte[]{(byte)(GameCanvas.tickCount % (int)9 > (int)1 ? 32 : 35)}, null, null);
					break;
				}

			break;
			case (byte)15:
				currentFrame = (byte)20;
				this.moveBy(visible ? (byte) -1 : (byte)1, stepSpeed);
				this.lastX += posX;
				this.lastY += posY;
			break;
			case (byte)19:
				currentFrame = (byte)7;
				this.moveBy((int)0, (int)0);
				this.lastX += posX;
				this.lastY += posY;
			break;
			case (byte)32:
				if(GameCanvas.currentState == (byte)7){
					if(GameCanvas.tickCount % (int)17 == (int)0){
						GameCanvas2.addEffect(posX + (visible ? (byte)0 : (byte)25), posY - (byte)12, (int)3, (int)0);
					}

					// The cooldown only advances in game state 7. Once a shot sets it to 1, it
					// counts up to 9 and then rearms.
					if(effectTimer != (byte)0 && ++effectTimer >= (byte)9){
						effectTimer = (byte)0;
					}

				}

				scrolling = true;
				spriteData = new byte[]{(byte)47, (byte)47, (byte)48, (byte)48, (byte)49, (byte)49, (byte)50, (byte)50};
				if(offsetX == (int)0){
					animData = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
				}
 else{
					animData = new byte[]{offsetX, offsetX, offsetX, offsetX, offsetX, offsetX, offsetX, offsetX};
				}

				if(offsetY == (int)0){
					pathData = new byte[]{(byte)-1, (byte)0, (byte)-1, (byte)0, (byte)1, (byte)0, (byte)1, (byte)0};
				}
 else{
					pathData = new byte[]{offsetY, offsetY, offsetY, offsetY, offsetY, offsetY, offsetY, offsetY};
				}

				this.animateFrames(timer, spriteData, animData, pathData);
				if(++timer == spriteData.length){
					timer = (int)0;
				}

				// One shot per press: firing clears attacking and starts the cooldown.
				if(effectTimer == (byte)0 && attacking){
					this.addEffect(posX + (visible ? (byte)0 : (byte)34), posY - (byte)4, (int)24, visible, (int)8, (int)7, (int)3, (int)0);
					effectTimer = (byte)1;
					attacking = false;
				}

			break;
			case (byte)33:
				if(attacking || energy > (int)0){
					spriteData = new byte[]{(byte)22, (byte)23};
					this.animateFrames(timer, spriteData, null, null);
					addEffect(posX + (visible ? (byte)1 : (byte)11) + (GameCanvas2.random.nextInt() % (int)3), posY - (byte)47, (int)8, false, (int)10, (int)3, (int)6, (int)0);
					if(++timer == spriteData.length){
						timer = (int)0;
					}

				}
 else{
					spriteData = new byte[]{(byte)21};
					this.animateFrames(timer, spriteData, null, null);
				}

			break;
			case (byte)34:
				spriteData = new byte[]{(byte)71, (byte)71};
				this.animateFrames(timer, spriteData, null, null);
				// After two ticks, turn around and drift 2 pixels the new way before returning to
				// state 32.
				if(++timer == spriteData.length){
					visible = !visible;
					if(visible){
						PlayerActor.offsetX = (byte) -2;
					}
 else{
						PlayerActor.offsetX = (byte)2;
					}

					this.setState((byte)32);
				}

			break;
			case (byte)36:
				spriteData = new byte[]{(byte)32, (byte)33, (byte)34, (byte)34, (byte)33, (byte)32};
				this.animateFrames(timer, spriteData, null, null);
				// Three source rectangles, each x, y, w, h. Box 0 and box 1 are drawn on timer 1,
				// box 2 on timers 2 and 3.
				byte[][] bombBoxes = new byte[][]{new byte[]{(byte)0, (byte)5, (byte)13, (byte)5}, new byte[]{(byte)14, (byte)0, (byte)10, (byte)10}, new byte[]{(byte)0, (byte)10, (byte)29, (byte)4}};
				if(timer == (int)1){
					this.addEffect(posX + (visible ? (byte)-15 : (byte)24), posY - (byte)20, (int)41, visible, (int)10, (int)3, (int)6, (int)0);
					SpriteRenderer.addImageEntryBytes((int)42, posX + (visible ? (byte)18 : (byte)-15), posY - (byte)19, bombBoxes[(int)0], (int)36, visible ? (byte)1 : (byte)0, (int)29);
					SpriteRenderer.addImageEntryBytes((int)42, posX + (visible ? (byte)-18 : (byte)24), posY - (byte)16, bombBoxes[(int)1], (int)36, visible ? (byte)1 : (byte)0, (int)29);
				}
 else if(timer == (int)2 || timer == (int)3){
					SpriteRenderer.addImageEntryBytes((int)42, posX + (visible ? (byte)-36 : (byte)23), posY - (byte)20, bombBoxes[(int)2], (int)36, visible ? (byte)1 : (byte)0, (int)29);
				}

				if(++timer >= spriteData.length){
					this.setState((byte)9);
				}

			break;
			case (byte)42:
				spriteData = new byte[]{(byte)30, (byte)30, (byte)31, (byte)31, (byte)65, (byte)65, (byte)65, (byte)66, (byte)66, (byte)66, (byte)65, (byte)65, (byte)65, (byte)66, (byte)66, (byte)66, (byte)65};
				this.animateFrames(timer, spriteData, null, null);
				if(++timer >= spriteData.length){
					this.setState((byte)9);
					finished = true;
				}

			break;
			case (byte)37:
				spriteData = new byte[]{(byte)14, (byte)15, (byte)16, (byte)17};
				this.animateFrames(timer, spriteData, null, null);
				if(timer == (int)2){
					this.addEffect(posX + (visible ? (byte)0 : width - (int)5), posY - (byte)28, (int)25, visible, (int)4, (int)10, (int)10, (int)0);
				}

				if(++timer >= spriteData.length){
					this.setState((byte)9);
				}

			break;
			case (byte)10:
				scrolling = true;
				spriteData = new byte[]{(byte)60, (byte)60, (byte)61, (byte)61};
				if(visible){
					this.animateFrames(timer, spriteData, null, null);
				}
 else{
					this.animateFrames(timer, spriteData, null, null);
				}

				if(timer == (int)2){
					this.addEffect(posX + (visible ? (byte)-16 : (byte)9), posY - (byte)7, (int)49, visible, (int)0, (int)22, (int)37, (int)0);
				}

				if(++timer >= spriteData.length){
					this.setState((byte)9);
				}

			break;
			case (byte)25:
				currentFrame = (byte)11;
				this.loadSize((int)currentFrame);
				if(timer == (int)0){
					// Aligns y to a 24-pixel row using the top of frame 11. For example, posY 100
					// and height 20 give (80 / 24) * 24 + 25 = 97. The 13 is removed again on the
					// third tick.
					posY = (posY - height) / (int)24 * (int)24 + (int)12 + (int)13;
				}

				this.lastX += posX;
				this.lastY += posY;
				if(++timer == (int)3){
					posY -= (int)13;
					timer = (int)0;
					this.setState((byte)9);
				}

			break;
			case (byte)28:
				scrolling = true;
				spriteData = new byte[]{(byte)51, (byte)52, (byte)53};
				// These offset arrays have 4 entries but only indices 0 to 2 are used, because
				// spriteData has 3 frames.
				animData = new byte[]{(byte)0, (byte)2, (byte)0, (byte)0};
				collisionData = new byte[]{(byte)0, (byte)0, (byte)-4, (byte)-4};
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
			case (byte)29:
				spriteData = new byte[]{(byte)52, (byte)51, (byte)0};
				animData = new byte[]{(byte)0, (byte)0, (byte) -1};
				collisionData = new byte[]{(byte)0, (byte)4, (byte) -1};
				pathData = new byte[]{(byte)0, (byte) -1, (byte)0};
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
			case (byte)30:
				if(timer % (int)2 == (int)0){
					scrolling = true;
				}

				spriteData = new byte[]{(byte)54, (byte)54, (byte)55, (byte)55, (byte)54, (byte)54, (byte)56, (byte)56};
				animData = new byte[]{(byte)6, (byte)0, (byte)1, (byte)0, (byte)7, (byte)0, (byte)2, (byte)0};
				collisionData = new byte[]{(byte)-3, (byte)0, (byte)0, (byte)0, (byte)-6, (byte)0, (byte)-6, (byte)0};
				if(visible){
					this.animateFrames(timer, spriteData, collisionData, null);
				}
 else{
					this.animateFrames(timer, spriteData, animData, null);
				}

				if(++timer >= spriteData.length){
					timer = (int)0;
				}

			break;
			case (byte)31:
				if(timer == (int)0){
					// The life is taken on the first tick only. Going below zero switches the game
					// to state 8, resets difficulty and skips the rest of the respawn.
					if(--lives == (int)-1){
						GameCanvas.changeState((byte)8);
						TileMap.difficulty = (byte)0;
						break;
					}

				}

				if(timer % (int)2 == (int)0){
					if(canvas.levelId >= (int)30 && canvas.levelId <= (int)39){
						currentFrame = (byte)47;
					}
 else{
						currentFrame = (byte)0;
					}

				}
 else{
					currentFrame = (byte) -1;
				}

				if(timer == (int)0){
					this.restorePosition();
				}

				this.lastX += posX;
				this.lastY += posY;
				// The respawn lasts three ticks and is followed by 20 ticks of blinking. Stages 30
				// to 39 resume in state 32, and others return to idle with form 1 and no attack.
				if(++timer == (int)3){
					this.blinkTimer = (byte)20;
					if(canvas.levelId >= (int)30 && canvas.levelId <= (int)39){
						this.setState((byte)32);
					}
 else{
						this.setState((byte)9);
						form = (byte)1;
						attacking = false;
					}

				}

			break;
			case (byte)35:
				if(timer % (int)2 == (int)0){
					GameCanvas2.addEffect(posX + (visible ? (byte)0 : (byte)20), posY - (byte)6, (int)3, (int)0);
				}

				// The position at the start of this sequence becomes the respawn point for the
				// following state 31.
				if(timer == (int)0){
					savedX = (short)posX;
					savedY = (short)posY;
				}

				// -1 entries hide the sprite on those ticks without moving it. pathData has one
				// extra entry that is never reached.
				spriteData = new byte[]{(byte)69, (byte)69, (byte)70, (byte)70, (byte)70, (byte)70, (byte)70, (byte)70, (byte)70, (byte)70, (byte)70, (byte)70, (byte) -1, (byte)70, (byte) -1, (byte)70};
				pathData = new byte[]{(byte)0, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -2, (byte) -2, (byte) -2, (byte) -2, (byte) -2, (byte) -2, (byte) -2, (byte) -2, (byte)0, (byte)0, (byte)0, (byte)0};
				this.animateFrames(timer, spriteData, null, pathData);
				if(++timer >= spriteData.length){
					this.setState((byte)31);
				}

			break;
			case (byte)5:
				spriteData = new byte[]{(byte)20, (byte)20, (byte)20, (byte)20, (byte)20};
				animData = new byte[]{pushDir, pushDir, pushDir, pushDir, pushDir};
				pathData = new byte[]{(byte) -8, (byte) -7, (byte) -7, (byte) -5, (byte) -4};
				switch(form){
					case (int)0:
					case (int)2:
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
					case (int)1:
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
							int x = posX + (visible ? (byte)0 : width + (int)5);
							int y = posY - (byte)19;
							this.addEffect(x, y + GameCanvas2.random.nextInt() % (int)3, (int)7, visible, (int)10, (int)7, (int)3, (int)0);
							collisionData = new byte[]{(byte)3, (byte) -3, (byte)3, (byte) -3, (byte)3};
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
					case (int)3:
						spriteData = new byte[]{(byte)40, (byte)40, (byte)40, (byte)40, (byte)40};
						animData = new byte[]{pushDir, pushDir, pushDir, pushDir, pushDir};
						pathData = new byte[]{(byte) -8, (byte) -7, (byte) -7, (byte) -5, (byte) -4};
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

	public void onKey(int key){
		if(paused){
			return;
		}

		switch(key){
			case (int) -5:
			case (int)53:
				// The action key depends on form. Form 1 toggles a continuous attack while energy
				// remains, forms 2 and 3 use up a limited count and act only from idle, and form 4
				// only switches the attack on.
				switch(form){
					case (int)0:
						this.setState((byte)10);
					break;
					case (int)1:
						if(!attacking && energy > (int)0){
							attacking = true;
						}
 else if(attacking){
							attacking = false;
						}

					break;
					case (int)2:
						if(state == (byte)9 && jumpCount > (int)0){
							// The count is checked above, so it never goes below 0 here.
							jumpCount += -1;
							this.setState((byte)37);
						}

					break;
					case (int)3:
						if(state == (byte)9 && shotCount > (int)0){
							shotCount += -1;
							this.setState((byte)36);
						}

					break;
					case (int)4:
						if(!attacking){
							attacking = true;
						}

					break;
				}

			break;
			case (int) -4:
			case (int)54:
				if(state == (byte)9){
					this.visible = false;
					this.setState((byte)1);
				}
 else if(state == (byte)27 && !visible){
					this.visible = false;
					this.setState((byte)30);
				}
 else if(state == (byte)6 || state == (byte)5){
					// While in states 5 and 6, the direction keys only set the horizontal push
					// that those states apply each frame.
					pushDir = (byte)5;
				}
 else if(state == (byte)32){
					// In state 32, pressing toward the facing side drifts that way. Pressing the
					// other way first plays the turn in state 34.
					if(!visible){
						PlayerActor.offsetX = (byte)2;
					}
 else{
						this.setState((byte)34);
					}

				}

			break;
			case (int) -3:
			case (int)52:
				if(state == (byte)9){
					this.visible = true;
					this.setState((byte)0);
				}
 else if(state == (byte)27 && visible){
					this.visible = true;
					this.setState((byte)30);
				}
 else if(state == (byte)6 || state == (byte)5){
					pushDir = (byte) -5;
				}
 else if(state == (byte)32){
					if(visible){
						PlayerActor.offsetX = (byte) -2;
					}
 else{
						this.setState((byte)34);
					}

				}

			break;
			case (int) -2:
			case (int)56:
				if(state == (byte)9 && form != (int)3){
					this.setState((byte)28);
				}
 else if(state == (byte)4){
					if(health >= (int)4){
						this.setState((byte)24);
					}

				}
 else if(state == (byte)19){
					this.setState((byte)15);
				}
 else if(state == (byte)32){
					PlayerActor.offsetY = (byte)2;
				}

			break;
			case (int) -1:
			case (int)50:
				if(state == (byte)9){
					// Idle tries the portal first and only goes on to state 5 when no portal was
					// hit.
					boolean portaled = canvas.stage.hitPortal(posX, posY, width, height);
					if(!portaled){
						this.setState((byte)5);
					}

				}
 else if(state == (byte)27){
					this.setState((byte)29);
				}
 else if(state == (byte)32){
					PlayerActor.offsetY = (byte) -2;
				}

			break;
			case (int)51:
				if(state == (byte)9){
					if(form == (int)1){
						this.setState((byte)33);
					}

				}

			break;
			case (int)57:
				// Forms cycle 0 to 3 and wrap back to 0. Form 4 is fixed and ignores the cycle,
				// and any switch cancels the attack.
				if(form != (int)4){
					form++;
					if(form >= (int)4){
						form = (byte)0;
					}

					attacking = false;
				}

			break;
		}

	}

	public void restorePosition(){
		// Returns to the last point recorded by idle or by sequence 35.
		posX = savedX;
		posY = savedY;
	}

}
