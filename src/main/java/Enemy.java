/**
 * Drives one enemy or item actor per instance, with its kind (0 to 6) in the kind field. loadStats
 * sets the kind's starting state and caches its sprite tables. updateState advances a per-kind
 * state machine each tick, and draw queues drawing for the frame that updateState left in
 * frame2. The kind tables and the GameCanvas2 reference are static and shared by all instances, so
 * the first instance and the first load of each kind fill them. Movement goes through
 * moveWithCollision, and visible doubles as the facing flag: true moves the actor toward smaller
 * x, and setState restarts timer, which indexes every per-state byte table.
 */
public final class Enemy extends Actor {

	/**
	 * Set only by the first constructor call; every later instance keeps that first canvas.
	 */
	static GameCanvas2		game;
	/**
	 * updateState clears verticalSpeed and jumpOffset every tick, then sets jumpOffset to -13 for
	 * KIND_1 and -29 for KIND_2, matching the top of the stack drawShape draws; draw spawns
	 * its effect at that height.
	 */
	byte					animSpeed, verticalSpeed, jumpOffset;
	boolean					active,	stunned;

	/**
	 * Per-kind caches indexed by kind, filled at most once by loadStats; KIND_3 and KIND_4 each
	 * get their own entry even though they build the same rectangles and read the same file.
	 */
	static short			spriteRects[][][]	= new short[12][][];
	/**
	 * spriteFrames[kind][frame] is handed to drawSpriteGroup, and spriteSizes[kind][frame] holds
	 * the width and height pair read for on-screen tests and sizing; both come from the two halves
	 * of the kind's level data.
	 */
	static byte				spriteFrames[][][]	= new byte[12][][], spriteSizes[][][] = new byte[12][][];
	public static final byte	KIND_0 = 0,
							KIND_1 = 1,
							KIND_2 = 2,
							KIND_3 = 3,
							KIND_4 = 4,
							KIND_5 = 5,
							KIND_6 = 6;

	/**
	 * Frame chosen by updateState and drawn by draw; -1 marks a blank frame, which makes
	 * draw return without drawing, producing the blinking at the end of the hit animations.
	 */
	byte					frame2;


	public Enemy( GameCanvas2 gc ) {

		if ( game == null ) {
			game = gc;
		}
	}


	/**
	 * Queues a 40 by 5 red bar at cameraY + 200 and a yellow fill over it scaled as
	 * 40*speedX/frame; loadStats copies frame into speedX, so the bar starts full. For example,
	 * speedX 6 with frame 12 gives a 20 pixel fill, and multiplying before the integer divide
	 * keeps small ratios from rounding to zero.
	 */
	public static final void drawHealthBar(Actor enemy) {

		SpriteRenderer.addShapeEntryNoArc((byte) 1, TileMap.cameraX, TileMap.cameraY + 200, 40, 5, true, 36,  0xff0000, 60);
		SpriteRenderer.addShapeEntryNoArc((byte) 1, TileMap.cameraX, TileMap.cameraY + 200, 40*enemy.speedX/enemy.frame, 5, true, 36,  0xffff00, 61);

	}


	/**
	 * Restores an actor from six shorts: position, kind, facing (0 means visible), targetY, and a
	 * value kept both as frame and speedX. It then picks the kind's image, caches its tables and
	 * sets its start state; kinds outside 0 to 6 keep state 9 and load nothing.
	 */
	public void loadStats( short[] saveBuffer ) {

		posX = saveBuffer[0];
		posY = saveBuffer[1];
		kind = (byte) saveBuffer[2];
		visible = saveBuffer[3] == 0 ? true : false;
		targetY = saveBuffer[4];
		frame = saveBuffer[5];

		state = 9;
		targetX = (short) posX;

		stunned = false;

		switch ( kind ) {
			case KIND_3:
			case KIND_4:
				SpriteRenderer.getImage( 20 );
				SpriteRenderer.getFrame( 20, 1 );
				// The rectangle table is built once per kind, and later loads reuse it.
				if ( spriteRects[kind] == null ) {
					spriteRects[kind] = new short[][] { { 0, 0, 13, 12 },
			{ 13, 0, 13, 11 },
			{ 26, 0, 11, 11 },
			{ 37, 0, 13, 11 },
			{ 50, 0, 11, 10 },
			{ 0, 12, 16, 10 },
			{ 16, 11, 15, 9 },
			{ 16, 20, 15, 8 },
			{ 0, 22, 14, 6 },
			{ 36, 28, 15, 8 },
			{ 51, 28, 10, 6 },
			{ 31, 11, 30, 17 },
			{ 0, 28, 16, 11 },
			{ 16, 29, 20, 15 },
			{ 0, 39, 16, 8 },
			{ 36, 36, 12, 8 },
			{ 36, 44, 25, 4 },
							};
				}
				// Reads enemy0.bin only while the kind's frames are uncached; index 0 holds the
				// frames and index 1 the sizes.
				if ( spriteFrames[kind] == null ) {
					byte spriteData[][][] = game.readLevelData( "enemy0.bin" ); // charge auto graphismes en fonction du type
					spriteFrames[kind] = spriteData[0];
					spriteSizes[kind] = spriteData[1];
				}
				timer = 0;
				// KIND_3 and KIND_4 start in state 40 and wait there until they are on screen.
				state = 40;
				speedX = frame;
				// Layer 4 is also the horizontal step taken each tick by the walking states of
				// KIND_3 and KIND_4.
				layer = 4;
				hitPoints = 13;
			break;
			case KIND_5: {
				SpriteRenderer.getImage( 21 );
				SpriteRenderer.getFrame( 21, 1 );
				if ( spriteRects[kind] == null ) {
					spriteRects[kind] = new short[][] {
					{ 0, 0, 11, 12 },
					{ 11, 0, 11, 6 },
					{ 11, 6, 11, 6 },
					{ 22, 0, 12, 11 },
					{ 34, 0, 10, 12 },
					{ 44, 0, 10, 12 },
					{ 0, 12, 15, 13 },
					{ 15, 12, 22, 13 },
					{ 37, 12, 15, 13 },
					{ 52, 13, 12, 10 },
					{ 20, 25, 18, 8 },
					{ 42, 33, 12, 10 },
					{ 50, 57, 14, 8 },
					{ 56, 66, 6, 14 },
					{ 55, 39, 7, 14 },
					{ 54, 30, 10, 9 },
					{ 41, 56, 9, 9 },
					{ 41, 65, 14, 16 },
					{ 0, 25, 20, 8 },
					{ 0, 33, 20, 8 },
					{ 0, 41, 19, 7 },
					{ 0, 48, 19, 7 },
					{ 54, 0, 9, 13 },
					{ 38, 25, 17, 8 },
					{ 20, 33, 12, 10 },
					{ 19, 43, 13, 9 },
					{ 32, 33, 10, 16 },
					{ 45, 43, 10, 13 },
					{ 31, 50, 13, 4 },
					{ 55, 53, 4, 4 },
					{ 60, 53, 4, 4 },
					{ 0, 55, 26, 11 },
					{ 0, 66, 25, 15 },
					{ 26, 55, 15, 25 },
					{ 19, 52, 12, 3 },
						 };
				}
				if ( spriteFrames[kind] == null ) {
					byte spriteData[][][] = game.readLevelData( "enemy1.bin" ); // charge auto graphismes en fonction du type
					spriteFrames[kind] = spriteData[0];
					spriteSizes[kind] = spriteData[1];
				}
				timer = 0;
				state = 9;
				speedX = frame;
				layer = 4;
				hitPoints = 13;
			}
			break;
			case KIND_6:
				SpriteRenderer.getImage( 23 );
				SpriteRenderer.getFrame( 23, 1 );
				timer = 0;
				state = 9;
				// KIND_6 has no frame tables; a single 30 by 30 size entry is rebuilt on every
				// load.
				spriteSizes[kind] = new byte[][] { { 30, 30 } };
				speedX = frame;
				layer = 4;
				hitPoints = 13;
			break;
			case KIND_0:
			case KIND_1:
			case KIND_2:
				SpriteRenderer.getImage( 50 );
				SpriteRenderer.getFrame( 50, 1 );
				speedX = frame;
				layer = 0;
				// Kinds 0 to 2 keep the state 9 set above and get zero hit points.
				hitPoints = 0;
			break;
		default:
		break;
		}
	}


	/**
	 * Resetting timer lets each state's tables start at index 0; changing state without it could
	 * leave timer past the new state's table.
	 */
	public void setState( byte newState ) {
		timer = 0;
		state = newState;
	}


	/**
	 * Probes the stage at the leading edge: posX + moveX when moving left, plus width otherwise,
	 * so a zero moveX probes the right edge. The vertical move is tried first, at the actor's
	 * current y, and the horizontal move second.
	 */
	public static void moveWithCollision( Actor actor, int moveX, int moveY ) {

		if ( moveY < 0 ) {
			if ( game.stage.isWalkable( actor.posX + moveX + ( moveX < 0 ? 0 : actor.width ), actor.posY ) ) {
				actor.posY += moveY;
			}
		}
		// In levels 20 to 28 a passable downward step does not move the actor; it toggles visible
		// instead, except in state 7.
		if ( moveY > 0 ) {
			if ( game.stage.isPassable( actor.posX + moveX + ( moveX < 0 ? 0 : actor.width ), actor.posY ) ) {
				if ( game.levelId >= 20 && game.levelId < 29 ) {
					if ( actor.state != 7 ) {
						actor.visible = !actor.visible;
					}
				} else {
					actor.posY += moveY;
				}
			}
		}

		// The horizontal probe runs even when moveX is zero, 5 pixels above posY.
		if ( game.stage.isFloorFree( actor.posX + moveX + ( moveX < 0 ? 0 : actor.width ), actor.posY - 5 ) ) {
			actor.posX += moveX;
		} else {
			// A blocked step flips visible, which reverses walkers: a KIND_3 in state 21 moving by
			// -4 into a wall has visible cleared and moves +4 on the next tick.
			actor.visible = !actor.visible;
		}
	}


	/**
	 * Runs one tick of the kind's state machine, choosing frame2 and moving the actor; draw
	 * then draws whatever frame2 this leaves.
	 */
	public void updateState() {

		verticalSpeed = 0;
		jumpOffset = 0;

		// Kinds 0 to 2 only set the height of their spawn effect here; this method never changes
		// their state.
		switch ( kind ) {
			case KIND_1:
				jumpOffset = -13;
			break;
			case KIND_2:
				jumpOffset = -29;
			break;
			case KIND_3:
				switch ( state ) {
					case 7:
						// A timer of -1 marks the finished hit animation: the actor stays frozen,
						// and draw draws nothing.
						if ( timer == -1 ) {
							return;
						}
						if ( timer % 2 == 0 ) {
							// Spawns a puff every other tick, shifted 20 pixels right when visible
							// is false.
							game.addEffect( posX + ( visible == false ? 20 : 0 ), posY - 6, 3, 0 );
						}
						// Nineteen frames, ending with -1 alternating with 11 to blink. pathData
						// rises 1 and then 2 pixels a tick, 20 pixels in all, and is one entry
						// longer than spriteData, so it is never read past its end.
						spriteData = new byte[] { 10, 10, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, -1, 11, -1, 11, -1, 11, -1 };
						pathData = new byte[] { 0, -1, -1, -1, -1, -2, -2, -2, -2, -2, -2, -2, -2, 0, 0, 0, 0, 0, 0, 0 };
						frame2 = spriteData[timer];
						moveWithCollision( this, 0, pathData[timer] );
						// After index 18 the timer goes to -1 rather than wrapping, so the rise
						// and effects play once.
						if ( ++timer >= spriteData.length ) {
							timer = -1;
						}
					break;
					case 10:
						// Lunge: the offsets sum to zero, so after 5 ticks the actor is back where
						// it started, having stepped 9 pixels out and back when visible, or 1 when
						// not.
						spriteData = new byte[] { 8, 8, 9, 9, 8 };
						frame2 = spriteData[timer];
						if ( visible == false ) {
							animData = new byte[] { 0, 0, -1, 0, 1 };
						} else {
							animData = new byte[] { 0, 0, -9, 0, 9 };
						}
						posX += animData[timer];
						if ( ++timer == spriteData.length ) {
								setState( (byte) 21 );
						}
					break;
					case 21: {
						spriteData = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
						frame2 = spriteData[timer];
						// Loops frames 0 to 3, two ticks each; timer wraps to 0 after index 7.
						timer = timer + 1 >= spriteData.length ? 0 : (byte) ( timer + 1 );
						if ( visible ) {
							moveWithCollision( this, -layer, 0 );
						} else {
							moveWithCollision( this, layer, 0 );
						}
						Actor player = game.player;
						// A player in state 35 is never detected.
						if ( player.state != 35 ) {
							if ( visible ) {
								// Detection uses a 20 pixel strip centred on the leading edge:
								// posX-10 to posX+10 when facing left, posX+width-10 to
								// posX+width+10 otherwise, spanning the actor's height.
								if ( SpriteRenderer.intersects( player.posX, player.posY, player.width, player.height, posX - 10, posY, 20, height ) ) {
									setState( (byte) 41 );
								}
							} else {
								if ( SpriteRenderer.intersects( player.posX, player.posY, player.width, player.height, posX + width - 10, posY, 20, height ) ) {
									setState( (byte) 41 );
								}
							}
						}
					}
					break;
					// Start state from loadStats: plays the walk frames in place and switches to
					// 21 once the current frame's size is on screen.
					case 40:
						spriteData = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
						frame2 = spriteData[timer];
						timer = timer + 1 >= spriteData.length ? 0 : (byte) ( timer + 1 );
						if ( SpriteRenderer.isOnScreen( posX, posY, spriteSizes[kind][frame2][0], spriteSizes[kind][frame2][1], 36 ) ) {
							setState( (byte) 21 );
						}
					break;
					// Wind-up of 8 ticks before the lunge in state 10.
					case 41:
						spriteData = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
						frame2 = spriteData[timer];
						if ( ++timer == spriteData.length ) {
							setState( (byte) 10 );
						}
					break;
				}
			break; //KIND_3
			case KIND_4:
				switch ( state ) {
					case 7:
						if ( timer == -1 ) {
							return;
						}
						if ( timer % 2 == 0 ) {
							game.addEffect( posX + ( visible == false ? 20 : 0 ), posY - 6, 3, 0 );
						}
						spriteData = new byte[] { 10, 10, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, -1, 11, -1, 11, -1, 11, -1 };
						pathData = new byte[] { 0, -1, -1, -1, -1, -2, -2, -2, -2, -2, -2, -2, -2, 0, 0, 0, 0, 0, 0, 0 };
						frame2 = spriteData[timer];
						moveWithCollision( this, 0, pathData[timer] );
						if ( ++timer >= spriteData.length ) {
							timer = -1;
						}
					break;
					case 10:
						spriteData = new byte[] { 4, 4, 5, 5, 6, 6, 7, 7 };
						frame2 = spriteData[timer];
						// Spawns its object once, on the third tick of the 8-tick attack, passing
						// the facing as 1 or 0.
						if ( timer == 2 ) {
							game.addObject( posX, posY, 24, visible?1:0, 5, 15, 5, 0 );
						}
						if ( ++timer == spriteData.length ) {
							setState( (byte) 21 );
						}
					break;
					case 21: {
						spriteData = new byte[] { 4, 4, 5, 5, 6, 6, 7, 7 };
						frame2 = spriteData[timer];
						timer = timer + 1 >= spriteData.length ? 0 : (byte) ( timer + 1 );
						Actor player = game.player;
						// Closes in horizontally while more than 120 pixels away; within that
						// range it lines up vertically instead, 2 pixels a tick, until within 5.
						if ( Math.abs( posX - player.posX ) > 120 ) {
							if ( visible ) {
								moveWithCollision( this, -layer, 0 );
							} else {
									moveWithCollision( this, layer, 0 );
							}
						} else if ( Math.abs( posY - player.posY ) > 5 ) {
							// Compares centres: with posY 100 and a frame height of 10 the centre
							// is 105, and a player at 90 with height 20 has centre 100, so it
							// moves up by 2.
							if ( posY + spriteSizes[kind][frame2][1] / 2 > player.posY + player.height / 2 ) {
								moveWithCollision( this, 0, -2 );
							} else {
								moveWithCollision( this, 0, 2 );
							}
						}
						if ( player.state != 35 ) {
							if ( visible ) {
								// The box is 120 pixels wide and reaches 100 pixels ahead of posX
								// when facing left, or 110 pixels past the right edge otherwise.
								if ( SpriteRenderer.intersects( player.posX, player.posY, player.width, player.height, posX - 100, posY, 120, height ) ) {
									setState( (byte) 41 );
								}
							} else {
								if ( SpriteRenderer.intersects( player.posX, player.posY, player.width, player.height, posX + width - 10, posY, 120, height ) ) {
									setState( (byte) 41 );
								}
							}
						}
					}
					break;
					case 40:
						spriteData = new byte[] { 4, 4, 5, 5, 6, 6, 7, 7 };
						frame2 = spriteData[timer];
						timer = timer + 1 >= spriteData.length ? 0 : (byte) ( timer + 1 );
						if ( SpriteRenderer.isOnScreen( posX, posY, spriteSizes[kind][frame2][0], spriteSizes[kind][frame2][1], 36 ) ) {
							setState( (byte) 21 );
						}
					break;
					case 41:
						// Twice the KIND_3 wind-up: 16 ticks before attacking.
						spriteData = new byte[] { 4, 4, 5, 5, 6, 6, 7, 7, 4, 4, 5, 5, 6, 6, 7, 7 };
						frame2 = spriteData[timer];
						if ( ++timer == spriteData.length ) {
							setState( (byte) 10 );
						}
					break;
				}
			break;
			case KIND_5:
				switch ( state ) {
					// KIND_5 starts here: it takes its size from frame 0 and, once its position is
					// on screen, faces the player and starts walking.
					case 9:
						frame2 = 0;
						width = spriteSizes[kind][frame2][0];
						height = spriteSizes[kind][frame2][1];
						if ( SpriteRenderer.isOnScreen( posX, posY, width, height, 36 ) ) {
							if ( game.player.posX < posX ) {
								visible = true;
							} else {
								visible = false;
							}
							setState( (byte) 21 );
						}
					break;
					case 21:
						// turn towards the player and attack when close enough
						if ( Math.abs( game.player.posY - posY ) < 20 ) {
							// Example: a player whose posY is 10 more and posX 50 less than the
							// actor's gives state 41, facing left.
							if ( Math.abs( game.player.posX - posX ) < 100 ) {
								if ( game.player.posX < posX ) {
									visible = true;
								} else {
									visible = false;
								}
								setState( (byte) 41 );
								// This break leaves the state switch, skipping the walk step for
								// this tick.
								break;
							}
						} else if ( Math.abs( game.player.posY - posY ) < 150 ) {
								// A player 20 to 149 pixels away vertically but within 80
								// horizontally gets the state 37 attack instead.
								if ( Math.abs( game.player.posX - posX ) < 80 ) {
									if ( game.player.posX < posX ) {
										visible = true;
									} else {
										visible = false;
									}
									setState( (byte) 37 );
									break;
								}
							}
						// Walk cycle of frames 2 to 5, pushing down 8 pixels each tick through the
						// collision probe; only the rightward walk adds the 0, 1, -2, 2 wobble, a
						// net +1 per cycle.
						spriteData = new byte[] { 2, 3, 4, 5 };
						frame2 = spriteData[timer];
						if ( visible ) {
							moveWithCollision( this, -5, 8 );
						} else {
							animData = new byte[] { 0, 1, -2, 2 };
							moveWithCollision( this, 5 + animData[timer], 8 );
						}
						// Wraps after 4 ticks.
						if ( ++timer == spriteData.length ) {
							timer = 0;
						}
					break;
					case 37:
						spriteData = new byte[] { 11, 9, 9, 10, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11 };
						if ( visible ) {
							animData = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
						} else {
							animData = new byte[] { 0, -2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
						}
						moveWithCollision( this, animData[timer], 0 );
						frame2 = spriteData[timer];
						// Frame 10 appears only at index 3, so object 25 spawns once per attack.
						if ( frame2 == 10 ) {
							game.addObject( posX+(visible?0:width), posY - 20, 25, visible?-1:1, 4, 9, 9, 0 );
						}
						if ( ++timer == spriteData.length ) {
							setState( (byte) 21 );
						}
					break;
					// Entered from state 41 when the player is in state 30 or 27; frame 14 appears
					// only at index 6, so it spawns one object.
					case 4:
						spriteData = new byte[] { 11, 12, 13, 13, 13, 13, 14, 13, 13, 13, 13, 12, 11 };
						frame2 = spriteData[timer];
						if ( visible ) {
							collisionData = new byte[] { 0, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, -1, -3 };
							moveWithCollision( this, collisionData[timer], 0 );
						} else {
							animData = new byte[] { 0, -3, -11, 0, 0, 0, 1, -2, 0, 0, 0, 12, 3 };
							moveWithCollision( this, animData[timer], 0 );
						}
						if ( frame2 == 14 ) {
							game.addObject( posX+(visible?0:width), posY - 7, 14, visible?1:0, 10, 7, 3, 0 );
						}
						if ( ++timer == spriteData.length ) {
							setState( (byte) 21 );
						}
					break;
					case 7:
						spriteData = new byte[] { 19, 19, 19, 18, 18, 18, 18, -1, 18, -1, 18, -1, 18 };
						// Moves directly, without the collision probe: up 6 then down 6 for no net
						// change in height, and 12 pixels along x. It then blinks and ends in
						// state 43, which has no case here and is not drawn by draw.
						pathData = new byte[] { -3, -3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
						if ( visible ) {
							animData = new byte[] { 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
						} else {
							animData = new byte[] { -3, -3, -3, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
						}
						posX += animData[timer];
						posY += pathData[timer];
						frame2 = spriteData[timer];
						if ( ++timer == spriteData.length ) {
							setState( (byte) 43 );
						}
					break;
					case 10:
						spriteData = new byte[] { 6, 6, 7, 8, 6, 6, 6, 6, 6 };
						frame2 = spriteData[timer];
						if ( visible ) {
							collisionData = new byte[] { 0, 0, -1, 1, 0, 0, 0, 0, 0 };
							moveWithCollision( this, collisionData[timer], 0 );
						} else {
							animData = new byte[] { 0, 0, 0, -1, 1, 0, 0, 0, 0 };
							moveWithCollision( this, animData[timer], 0 );
						}
						// Frame 8 appears only at index 3, so it spawns one object per attack.
						if ( frame2 == 8 ) {
							game.addObject( posX+(visible?0:width), posY - 23, 14, visible?1:0, 10, 7, 3, 0 );
						}
						if ( ++timer == spriteData.length ) {
							setState( (byte) 21 );
						}
					break;
					case 41:
						frame2 = 11;
						// Holds frame 11 for 5 ticks, then picks state 4 or 10 from the player's
						// state at that moment.
						if ( ++timer > 4 ) {
							if ( game.player.state == 30 || game.player.state == 27 )
							{
								setState( (byte) 4 );
							} else {
																	setState( (byte) 10 );
							}
						}
					break;
					case 44:
						// Same pattern as state 7 with no vertical motion; the shift totals +14
						// when visible and -15 otherwise, all of it at indices 5 and 6.
						spriteData = new byte[] { 20, 21, 21, 21, 22, 23, 23, 23, 23, -1, 23, -1, 23 };
						pathData = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
						if ( visible ) {
							animData = new byte[] { 0, 0, 0, 0, 0, 1, 13, 0, 0, 0, 0, 0, 0, 0 };
						} else {
							animData = new byte[] { 0, 0, 0, 0, 0, -4, -11, 0, 0, 0, 0, 0, 0, 0 };
						}
						posX += animData[timer];
						posY += pathData[timer];
						frame2 = spriteData[timer];
						if ( ++timer == spriteData.length ) {
							setState( (byte) 43 );
						}
					break;
				}
			break; // KIND_5
			case KIND_6:
				switch ( state ) {
					// Fires only while visible, with the player within 150 pixels in x, and only
					// on ticks where the global tick count is a multiple of 28.
					case 9:
						frame2 = 0;
						if ( visible ) {
							if ( Math.abs( game.player.posX - posX ) < 150 ) {
								if ( GameCanvas.tickCount % 28 == 0 ) {
									setState( (byte) 10 );
								}
							}
						}
					break;
					case 10:
						frame2 = 0;
						// Timer is raised before the test, so objects spawn at timer 2, 4 and 6:
						// three shots, then back to state 9 when the timer reaches 7.
						++timer;
						if ( timer % 2 == 0 ) {
							game.addObject( posX, posY - 17, 14, visible?1:0, 12, 7, 3, 0 );
							SpriteRenderer.addImageEntry( 16, posX, posY - 10, 36, (byte) 0, 20 );
						}
						if ( timer > 6 ) {
							setState( (byte) 9 );
						}
					break;
					case 7:
						// The effect spawns once; setting timer to 1 keeps it from repeating.
						if ( timer == 0 ) {
							game.addEffect( posX + 10, posY - 10, 0, 0 );
							timer++;
						}
					break;
				}
			break;
		}
	}


	/**
	 * Queues drawing for the current state, and states without a case draw nothing. It also clears
	 * stunned on every call unless frame2 is -1.
	 */
	public void draw() {
		if ( frame2 == -1 ) {
			return;
		}

		if ( stunned ) {
			stunned = false;
		}

		switch ( kind ) {
			case KIND_3:
			case KIND_4:
				switch ( state ) {
					case 7:
						// A finished hit animation draws nothing; otherwise this falls through to
						// the normal draw.
						if ( timer == -1 ) {
							break;
						}
					case 10:
					case 21:
					case 40:
					case 41:
						// Draws the group with image 20, the kind's cached rectangles and the
						// entry of spriteFrames for frame2.
						SpriteRenderer.drawSpriteGroup( posX, posY, 20, spriteRects[kind], visible, 28, spriteFrames[kind][frame2] );
					break;
				}
			break;
			case KIND_5:
				switch ( state ) {
					case 4:
					case 7:
					case 9:
					case 10:
					case 21:
					case 37:
					case 41:
					case 44:
						SpriteRenderer.drawSpriteGroup( posX, posY, 21, spriteRects[kind], visible, 28, spriteFrames[kind][frame2] );
					break;
				}
			break;
			case KIND_6:
				switch ( state ) {
					case 9:
					case 10:
					case 17:
						// KIND_6 draws as one image, mirrored by the facing flag.
						SpriteRenderer.addImageEntry( 23, posX, posY, 36, (byte) (visible ? 1 : 0), 19 );
					break;
				}
			break;
			case KIND_0:
			case KIND_1:
			case KIND_2:
				switch ( state ) {
					case 7:
					case 44:
						// Spawns the effect once at the top of the stack, posY plus the jumpOffset
						// that updateState set this tick.
						if ( timer == 0 ) {
							game.addEffect( posX - 3, posY + jumpOffset, 1, 0 );
							timer = 1;
						}
						// Flickers: frame 0 on one tick in three, frame 1 on the others.
						frame2 = (byte) ( ( ( GameCanvas.tickCount % 3 ) == 0 ) ? 0 : 1 );
						drawShape( posX, posY, kind, frame2 );
					break;
					case 9:
					case 17:
						// States 9 and 17 show the still frame 2.
						frame2 = 2;
						drawShape( posX, posY, kind, frame2 );
					break;
				}
			break;
		}
	}


	// draws a pose made of parts; every 5 bytes: part index, x offset, y offset, mirrored x offset, unused
	private void drawParts( int posX, int posY, int spriteId, boolean visible ) {
		byte parts[] = null;
		switch ( spriteId ) {
			case 0:
				parts = new byte[] { 16, 5, -14, 12, 0, 13, 4, 0, 16, 0, 14, 10, 0, 9, 0, 33, 11, -10, 0, 0, 25, 4, -13, 9, 0, 17, 0, -9, 12, 0, 0, 6, -21, 9, 0, 29, 19, -23, 3, 0 };
				break;
			case 1:
				parts = new byte[] { 16, 5, -14, 12, 0, 13, 4, 0, 16, 0, 14, 10, 0, 9, 0, 33, 11, -10, 0, 0, 25, 4, -13, 9, 0, 17, 0, -9, 12, 0, 29, 19, -23, 3, 0, 0, 6, -21, 9, 1 };
				break;
			case 2:
				parts = new byte[] { 0, 14, -19, 13, 0, 16, 14, -12, 15, 0, 31, 12, -11, 0, 0, 25, 12, -13, 13, 0, 18, 0, -14, 18, 0, 4, 13, 0, 15, 0, 30, 27, -15, 7, 0 };
				break;
			case 3:
				parts = new byte[] { 0, 14, -20, 13, 0, 16, 14, -13, 15, 0, 31, 12, -12, 0, 0, 25, 12, -14, 13, 0, 30, 27, -16, 7, 0, 8, 12, 0, 11, 0, 19, 0, -15, 18, 0 };
				break;
			case 4:
				parts = new byte[] { 0, 15, -19, 13, 0, 16, 15, -12, 15, 0, 31, 13, -11, 0, 0, 25, 13, -13, 13, 0, 30, 28, -15, 7, 0, 20, 0, -15, 20, 0, 5, 15, 0, 14, 0 };
				break;
			case 5:
				parts = new byte[] { 0, 14, -20, 13, 0, 16, 14, -13, 15, 0, 31, 12, -12, 0, 0, 25, 12, -14, 13, 0, 30, 27, -16, 7, 0, 21, 0, -16, 19, 0, 7, 7, 0, 9, 0 };
				break;
			case 6:
				parts = new byte[] { 0, 6, -20, 13, 0, 16, 6, -13, 15, 0, 31, 4, -12, 0, 0, 25, 4, -14, 13, 0, 30, 19, -16, 7, 0, 17, 0, -8, 16, 0, 6, 3, 0, 12, 0 };
				break;
			case 7:
				parts = new byte[] { 0, 6, -20, 14, 0, 16, 6, -13, 16, 0, 6, 3, 0, 13, 0, 31, 5, -16, 0, 0, 30, 20, -20, 7, 0, 25, 5, -16, 13, 0, 17, 0, -10, 17, 0 };
				break;
			case 8:
				parts = new byte[] { 0, 7, -20, 13, 0, 16, 7, -13, 15, 0, 6, 4, 0, 12, 0, 1, 7, -26, 13, 0, 31, 5, -17, 0, 0, 30, 20, -21, 7, 0, 25, 4, -17, 14, 0, 34, 19, -25, 0, 0, 17, 0, -9, 17, 0 };
				break;
			case 9:
				parts = new byte[] { 0, 8, -20, 13, 0, 16, 8, -13, 15, 0, 31, 6, -12, 0, 0, 30, 21, -16, 7, 0, 17, 2, -8, 16, 0, 6, 5, 0, 12, 0, 24, 0, -19, 20, 0 };
				break;
			case 10:
				parts = new byte[] { 0, 6, -20, 13, 0, 16, 6, -13, 15, 0, 31, 4, -12, 0, 0, 30, 19, -16, 7, 0, 17, 0, -8, 16, 0, 6, 3, 0, 12, 0, 26, 6, -17, 14, 0 };
				break;
			case 11:
				parts = new byte[] { 0, 6, -20, 13, 0, 16, 6, -13, 15, 0, 31, 4, -12, 0, 0, 30, 19, -16, 7, 0, 17, 0, -8, 16, 0, 6, 3, 0, 12, 0, 23, 7, -15, 6, 0 };
				break;
			case 12:
				parts = new byte[] { 0, 6, -15, 13, 0, 16, 6, -8, 15, 0, 31, 4, -7, 0, 0, 25, 4, -9, 13, 0, 30, 19, -11, 7, 0, 17, 0, -3, 16, 0, 10, 1, 0, 11, 0 };
				break;
			case 13:
				parts = new byte[] { 15, 14, -1, 17, 1, 12, 0, -1, 27, 0, 0, 17, -6, 13, 0, 31, 15, 0, 0, 0, 30, 30, -4, 7, 0, 25, 13, -1, 15, 0 };
				break;
			case 14:
				parts = new byte[] { 15, 14, -1, 16, 1, 12, 0, -1, 26, 0, 0, 17, -6, 12, 0, 1, 17, -12, 12, 0, 31, 14, 0, 0, 0, 30, 29, -4, 7, 0, 25, 12, -1, 15, 0, 34, 28, -8, 0, 0 };
				break;
			case 15:
				parts = new byte[] { 15, 14, -1, 17, 1, 12, 0, -1, 27, 0, 0, 17, -6, 13, 0, 31, 15, 0, 0, 0, 30, 30, -4, 7, 0, 25, 13, -1, 15, 0, 2, 17, -12, 13, 0 };
				break;
			case 16:
				parts = new byte[] { 12, 0, -1, 27, 0, 31, 15, 0, 0, 2, 3, 21, -1, 8, 3, 15, 14, -1, 17, 1, 23, 20, -1, 4, 0, 20, 5, -3, 17, 0 };
				break;
			case 17:
				parts = new byte[] { 0, 4, -20, 18, 0, 16, 7, -11, 17, 0, 17, 2, -7, 17, 0, 17, 0, -7, 19, 0, 27, 1, -8, 22, 0, 6, 7, 0, 11, 0, 32, 8, -7, 0, 0, 30, 21, -11, 8, 0 };
				break;
			case 18:
				parts = new byte[] { 31, 12, -2, 0, 0, 15, 8, 0, 20, 0, 3, 0, 0, 26, 0, 9, 18, 0, 8, 0, 28, 9, 0, 16, 1 };
				break;
			case 19:
				parts = new byte[] { 0, 4, -20, 18, 0, 16, 7, -11, 17, 0, 17, 2, -7, 17, 0, 17, 0, -7, 19, 0, 27, 1, -8, 22, 0, 6, 7, 0, 11, 0, 32, 8, -7, 0, 0, 30, 21, -11, 8, 0, 2, 4, -26, 18, 0 };
				break;
			case 20:
				parts = new byte[] { 0, 6, -20, 13, 0, 16, 6, -13, 15, 0, 31, 4, -12, 0, 0, 25, 4, -14, 13, 0, 30, 19, -16, 7, 0, 17, 0, -8, 16, 0, 6, 3, 0, 12, 0, 2, 6, -26, 13, 0 };
				break;
			case 21:
				parts = new byte[] { 16, 6, -13, 15, 0, 31, 4, -12, 0, 0, 25, 4, -14, 13, 0, 30, 19, -16, 7, 0, 17, 0, -8, 16, 0, 6, 3, 0, 12, 0 };
				break;
			case 22:
				parts = new byte[] { 16, 7, -11, 17, 0, 17, 2, -7, 17, 0, 17, 0, -7, 19, 0, 27, 1, -8, 22, 0, 6, 7, 0, 11, 0, 32, 8, -7, 0, 0, 30, 21, -11, 8, 0 };
				break;
			case 23:
				parts = new byte[] { 31, 5, -2, 0, 0, 25, 0, -1, 18, 0, 15, 1, 0, 20, 0, 9, 11, 0, 8, 0, 28, 2, 0, 16, 1 };
				break;
			case 24:
				parts = new byte[] { 0, 7, -20, 1, 0, 16, 7, -13, 3, 0, 6, 4, 0, 0, 0, 25, 4, -14, 2, 0, 17, 0, -8, 5, 0 };
				break;
			case 25:
				parts = new byte[] { 0, 6, -20, 1, 0, 16, 6, -13, 3, 0, 25, 4, -14, 1, 0, 17, 0, -8, 4, 0, 6, 3, 0, 0, 0 };
				break;
			default:
				break;
		}

		// Each five-byte record queues one part of image 21, using spriteRects[5] (the KIND_5
		// table), so a KIND_5 must have been loaded first; visible selects the offset at byte 3
		// instead of byte 1.
		for ( int i = 0; i < parts.length; i += 5 ) {
			SpriteRenderer.addImageEntryShorts( 21, posX+parts[i+(visible ? 3 : 1)], posY+parts[i+2], spriteRects[5][parts[i]], 36, visible==false ? (byte) 0 : (byte) 1, 29 );
		}
	}


	// draws the item shape of kinds 0 to 2
	public void drawShape( int posX, int posY, int kind, int spriteId ) { // spriteId is the frame number
		// Also sets the actor's size to one 11 by 15 segment, whatever the stack height.
		width = 11;
		height = 15;
		// Rows 0 to 2 are the frames picked by spriteId; row 3 is the base and row 4 the shorter
		// middle piece.
		byte crds[][] = new byte[][] { { 0, 0, 11, 15 },
				{ 11, 0, 11, 15 },
				{ 22, 0, 11, 15 },
				{ 33, 0, 9, 15 },
				{ 33, 2, 9, 10 },
				};
		switch ( kind ) {
			case KIND_0:
				SpriteRenderer.addImageEntryBytes( 50, posX, posY, crds[spriteId], 36, (byte) 0, 29 );
			break;
			case KIND_1:
				// KIND_1 stacks the frame 13 pixels up, matching its jumpOffset of -13.
				SpriteRenderer.addImageEntryBytes( 50, posX+1, posY, crds[3], 36, (byte) 0, 29 ); // bottom
				SpriteRenderer.addImageEntryBytes( 50, posX, posY-13, crds[spriteId], 36, (byte) 0, 29 ); // top
			break;
			case KIND_2:
				// KIND_2 adds two middle pieces at 13 and 21 pixels up and the frame at 29 up,
				// matching its jumpOffset of -29.
				SpriteRenderer.addImageEntryBytes( 50, posX+1, posY, crds[3], 36, (byte) 0, 29 ); // bottom
				SpriteRenderer.addImageEntryBytes( 50, posX+1, posY-13, crds[4], 36, (byte) 0, 29 );
				SpriteRenderer.addImageEntryBytes( 50, posX+1, posY-13-8, crds[4], 36, (byte) 0, 29 );
				SpriteRenderer.addImageEntryBytes( 50, posX, posY-29, crds[spriteId], 36, (byte) 0, 29 ); // top
			break;
		}
	}
}
