/*
 * Runs one play session of a side-scrolling level. It loads per-level enemy tables, advances the
 * player, enemies, effects and moving objects each tick, resolves collisions and decides when to
 * switch levels. update() drives a tick in a fixed order, and render() translates the Graphics to
 * the camera and queues the map, HUD, effects and objects with SpriteRenderer. Effects and objects
 * are plain int arrays kept in Vectors, with slot layouts fixed by addEffect and addObject.
 * startLevel() must run after levelId is set, and every level change sets levelId and then calls
 * game.changeState(GameCanvas.STATE_FADE_OUT).
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas2
{
	/**
	 * Taken from GameCanvas.instance in the constructor, so that instance must exist before this
	 * object is built; used for state changes and dialogType.
	 */
	GameCanvas game;
	TileMap stage;
	PlayerActor player;
	Enemy []enemies;
	/**
	 * Only a staging table inside loadEnemies; it is null again once every Enemy has read its row.
	 */
	short [][]enemyData;
	/**
	 * Each entry is int[5] {x, y, frame index, effect type, direction}, built by addEffect and
	 * consumed by drawEffects; static, so it is shared across instances.
	 */
	public static Vector effects= new Vector();
	public static Vector bullets= new Vector();
	/**
	 * Each entry is int[8] {x, y, id, facing, speedX, width, height, state} from addObject; stays
	 * null until startLevel creates it, so object methods must not run before that.
	 */
	public static Vector objects;

	/**
	 * Selects tables in loadEnemies and branches in checkStageTransition; its tens digit groups
	 * levels, e.g. 21 / 10 = 2.
	 */
	byte levelId;
	static Random random = new Random();
	byte phase;
	
	/**
	 * While positive, each updateScroll call spends one count and jolts cameraY by 2 pixels.
	 */
	static byte shakeCount=0;	
	
	/**
	 * Overwritten with player.speedX in startLevel.
	 */
	short scrollLimit=100;
	
	public static final  byte   STAGE_0=0;
	public static final  byte	STAGE_1=1;
	public static final  byte	STAGE_2=2;
	public static final  byte	STAGE_3=3;
	public static final  byte	STAGE_4=4;
	public static final  byte	STAGE_5=5;
	public static final  byte	STAGE_6=6;
	public static final  byte	STAGE_7=7;		
	public static final  byte	STAGE_8=8;
		
	//Constructor
	public GameCanvas2()
	{
		game=GameCanvas.instance;			
		// 176 and 204 are the same figures drawHud uses for the bar width and the bottom bar
		// offset.
		stage=new TileMap(176,204,this);
		player= new PlayerActor(this);
	}	
	public void updatePlayer()
	{		
		player.onAction();
	}
	/**
	 * Codes 50 and -1 share one path. If the player overlaps a portal while in state 9, the bonus
	 * level (21 when TileMap.selectedPortal is 0, else 22) is requested and the method returns early,
	 * so player.onKey never sees that press. In every other case the code falls through to
	 * player.onKey.
	 */
	public void handleKey(int code)
	{
		switch(code)
		{
			case 50:
			case -1:
			{																		
				if(stage.hitPortal(player.posX, player.posY, player.width, player.height))
				{
					if(player.state==9)
					{
						if(TileMap.selectedPortal==0) levelId=21;
						else levelId=22;
						game.changeState(GameCanvas.STATE_FADE_OUT);
						return;
					}
				}
				
			}
			break;
		}
		player.onKey(code);
	}

	//*************************ENEMIES RELATED************************//
	public void loadEnemies(int id)
	{
		// Cleared first so an unknown id cannot leave the previous level's enemies active.
		enemies=null;
		enemyData=null;		
		
		switch(id)
		{
			case 0:
			{
				enemyData=new short[][] {
										{80,204, 1,0,0, 1},
										{100,204, 2,0,0, 1},
										{120,204, 0,0,0, 1},																				
										{330,204, 1,0,0, 1},
										{360,204, 1,0,0, 1},
										{390,204, 1,0,0, 1},										
										
										{460,204, 2,0,0, 1},
										{480,204, 2,0,0, 1},
										
										{729,204, 0,0,0, 1},
										{745,204, 0,0,0, 1},
										{779,204, 0,0,0, 1},																				
										
										{790,204, 1,0,0, 1},
										{810,204, 2,0,0, 1},
										{860,204, 1,0,0, 1},
										
										{870,204, 2,0,0, 1},
										{880,204, 1,0,0, 1},																				
										
										{1050,204, 1,0,0, 1},
										{1070,204, 0,0,0, 1},
										{1090,204, 1,0,0, 1},
									
									
							};
				
				
			}
			break;
			
			case 20:
			{
				enemyData=new short[][] {
										{466,266, 6,0,0, 1},
										{817,266, 6,0,0, 1},
										{1306,266, 6,0,0, 1},																				
																											
										{169,267, 5,0,0, 1},
										{351,268, 5,0,0, 1},
										{303,268, 5,0,0, 1},
										
										{403,174, 5,0,0, 1},
										{270,76, 5,0,0, 1},
										{774,268, 5,0,0, 1},																																				
										{949,175, 5,0,0, 1},										
										
										{1076,78, 5,0,0, 1},
										{1095,268, 5,0,0, 1},
										{1198,268, 5,0,0, 1},
										{1253,173, 5,0,0, 1},																				
																													
										{1359,171, 5,0,0, 1},		
							};
				
				
			}
			break;
			
			case 21: 
			{
				enemyData=new short[][] {		
										{ 122,294, 5,0,0, 1},
										{ 164,198, 5,0,0, 1},		
										{ 298,197, 5,0,0, 1},		
										
										{ 215,292, 5,0,0, 1},		
										{ 309,294, 5,0,0, 1},		
										{ 159,102, 5,0,0, 1},
										
										{ 427,102, 5,0,0, 1},		
										{ 329,101, 5,0,0, 1},		
										{ 243,102, 5,0,0, 1},		
										
										{ 434,241, 5,0,0, 1},																																					
										{ 23,123, 5,0,0, 1},
							};
				
				
			}
			break;
			case 22: 
			{
				enemyData=new short[][] {		
										{ 142,389, 5,0,0, 1},											
										{ 203,388, 5,0,0, 1},		
										{ 121,293, 5,0,0, 1},										
										{ 197,293, 5,0,0, 1},																			
										{ 109,197, 5,0,0, 1},										
										{ 186,197, 5,0,0, 1},										
										{ 293,196, 5,0,0, 1},						
										{ 113,100, 5,0,0, 1},										
										{ 195,100, 5,0,0, 1},		
										{ 308,101, 5,0,0, 1},			
										{ 9,101, 5,0,0, 1},
														
							};
				
				
			}
			break;
			
			case 30: 
			{
				enemyData=new short[][] {		
										{180,71, 3, 0,0, 1},
										{180,140, 3,0,0, 1},		
																			
										{403,105, 3,0,0, 1},
										{753,117, 3,0,0, 1},		
										
										{1110,95, 3,0,0, 1},		
										{1273,69, 3,0,0, 1},
										{1354,143, 3,0,0, 1},
									
										{1680, 151, 3,0,0, 1},																			
										{1642,60, 4, 0,0, 1},		
										
							};		

			}
			break;
			
			case 31: 
			{
				enemyData=new short[][] {		
										{252,71, 3,0,0, 1},																				
										{257,125, 3,0,0, 1},		
																			
										{833,47, 3,0,0, 1},										
										{836,85, 3,0,0, 1},
										{874,131, 3,0,0, 1},
										
										{1162,58, 3,0,0, 1},										
										{1128,124, 3,0,0, 1},				
										{1400,77, 3,0,0, 1},													
											
										{750,48, 4,0,0, 1},																			
										{1049,62, 4,0,0, 1},	
										{1318,79, 4,0,0, 1},		
										
										
							} ;	
			
			}
			break;		
			
	
			
		}		
		
		if(enemyData!=null)
		{
			enemies=new Enemy[enemyData.length];
			for(int i=0;i<enemyData.length;i++)
			{
				enemies[i]=new Enemy(this);
				enemies[i].loadStats(enemyData[i]);
			}
		}
		else System.out.println("Load Enemy Data Fail");
		
		// Dropped after loading; the enemies array is the only lasting result.
		enemyData=null;
	}
	
	/**
	 * Calls updateState on every enemy in array order, whatever state it is in.
	 */
	public void updateEnemies()
	{
		if(enemies!=null)
		{
			for(int i=0;i<enemies.length;i++)
			{		
				enemies[i].updateState();	
			}
		}
	}
	/**
	 * Calls draw on each enemy and issues no drawing of its own through g.
	 */
	public void drawEnemies(Graphics g)
	{
		if(enemies!=null)
		{
			for(int i=0;i<enemies.length;i++)
			{				
				enemies[i].draw();
			}
		}		
			
	}
	//***********************PLAYER*******************************//
	
	//***********************GAME RELATED*************************//
	public void render(Graphics g,boolean newRender)
	{	
		g.translate(-stage.cameraX,-stage.cameraY);
		
		onHide();
		
		stage.renderAll(g);
		
		if(newRender==true)
		{
			player.draw();
			
			player.drawShots();
		}
		
		
			// The camera position is passed back in so the HUD's world coordinates cancel the
			// translation and land at the screen origin.
			drawHud(g,stage.cameraX,stage.cameraY);
		
		
		if(GameCanvas.currentState == GameCanvas.STATE_PLAYING)
		{
		
			drawEnemies(g);
		
			drawEffects(g);
			
			
			
				updateObjects();
			
		
		}
	}	
	
	
	/**
	 * Nothing changes while player.state is 7. Levels 20–29 end to level 99 when player.frameCount
	 * reaches 4. That check is separate from the switch below, so levels 21 and 22 are tested by
	 * both.
	 */
	public void checkStageTransition()
	{
		if(player.state==7) 
			return;	
		
		if((levelId/10)==2 )
		{
			if(player.frameCount==4)
			{
		 		levelId=99; 
		 		game.changeState(GameCanvas.STATE_FADE_OUT);
			} 
		}


		//portal transition
			switch(levelId)
			{
				// Level 0 ends only when every enemy is in state 7. The player is then put into
				// state 42 once, and the move to level 30 happens on the first tick where
				// PlayerActor.finished is true.
				case 0:
				{
					for(int i=0;i<enemies.length;i++)
						if(enemies[i].state!=7) return;
				
					if(player.state!=42)
						player.setState((byte) 42); 
				
					if(PlayerActor.finished)
					{ 
						levelId=30; 
						GameCanvas.showObjective=true; 
						game.changeState(GameCanvas.STATE_FADE_OUT); 
					}
				}
				break;
				
		
				// Reaching the left edge (posX at most 1) during state 7 returns to level 20 at
				// difficulty 1; level 22 also needs posY below 200 and uses difficulty 2.
				case 21:
				{
					if(player.posX<=1&& GameCanvas.currentState==GameCanvas.STATE_PLAYING)
	 			 	{
						stage.difficulty=1; 
						levelId=20; 
						game.changeState(GameCanvas.STATE_FADE_OUT);
	 			 	}
				}
				break;
				
				case 22:
				{
					if(player.posX<=1&& GameCanvas.currentState==GameCanvas.STATE_PLAYING && player.posY<200)
	 			 	{
						stage.difficulty=2; 
						levelId=20; 
						game.changeState(GameCanvas.STATE_FADE_OUT);
	 			 	}
				}
				break;
				
				case 30:
				{
					// The right exit lies 20 pixels before mapSize[0] * stage.tileHeight. For
					// example, 80 tiles of 16 give 1280, so the exit is past x 1260; the player's
					// height at that point picks level 32 (posY above 108) or level 31.
					if(player.posX>(stage.mapSize[0]*stage.tileHeight-20))
	 			 	{
						if(player.posY>108) levelId=32;
						else levelId=31; 
						game.changeState(GameCanvas.STATE_FADE_OUT);
	 			 	} 
				}				
				break;
				
				case 32:
				{
					if(player.posX>(stage.mapSize[0]*stage.tileHeight-20))
	 			 	{ 
						levelId=30; 
						game.changeState(GameCanvas.STATE_FADE_OUT);
	 			 	} 
					
					// The first device's box is shifted by +3, -4 and sized 17x13. Touching it opens
					// dialog type 0 via setState(0) instead of changing level, and this can happen
					// on the same tick as the edge exit above.
					if(stage.devices!=null)
					if(SpriteRenderer.intersects(player.posX, player.posY, player.width, player.height, 
							stage.devices[0][0]+3,stage.devices[0][1]-4, 17,13))
					{
						setState(0);
						stage.difficulty=0;
						GameCanvas.showObjective=true;
					}
				}				
				break;
					
				case 31:
				{
					
					if(player.posX>(stage.mapSize[0]*stage.tileHeight-20))
	 			 	{ 
						levelId=30; 
						game.changeState(GameCanvas.STATE_FADE_OUT);
	 			 	} 
					
					if(stage.devices!=null)
					if(SpriteRenderer.intersects(player.posX, player.posY, player.width, player.height, 
							stage.devices[0][0]+3,stage.devices[0][1]-4, 17,13))
					{
						setState(0);
						stage.difficulty=0;
						GameCanvas.showObjective=true;
					}
					
				}
				
				break;
							
				

			}
			//====================

	}
	/**
	 * Collisions use the positions left by the previous tick, before enemies and the player move.
	 * The camera follows the player only after the player has moved. Transitions run next, and
	 * updateScroll clamps last so a shake cannot push the camera out of the map. While
	 * player.state is 13, enemies and objects freeze but effects and the player keep running.
	 */
	public void update()
	{										
		 //======================ENEMY ===========================//		  
		  updateCollisions();
		 
	  	  if(player.state!= 13) 	 
	  	  {	  			  		  
	  			  updateEnemies();	 
	  			  
	  			  moveObjects();
	  			
	  	  }
	  	  
	  	  player.updateShots();
	  	  
		 //================PLAYER===============================//
		  player.updateState();	
			  
		 //========================================================//
		  stage.updateCamera(player.posX+15,player.posY, player.visible);	  
		  checkStageTransition();
		  updateScroll();
		 //========================================================//
	
	}
	
	/**
	 * Switches the whole game to state 10 with a fresh timer and the given dialog type; it does
	 * not touch player or enemy states.
	 */
	public void setState(int messageType)
	{		
		GameCanvas.stateTimer=0;
		GameCanvas.currentState=GameCanvas.STATE_DIALOG;
		game.dialogType=(byte)messageType;		
	}
	
	public void onHide()
	{
	}


	/**
	 * The count is decremented before its parity is tested, so a count of 4 moves the camera -2,
	 * +2, -2, +2 and ends where it began. The max is applied before the min, so on a map shorter
	 * than the view the min wins and cameraY can become negative.
	 */
	public void updateScroll()
	{
		if(shakeCount>0)
		{
			shakeCount--;
			
			stage.cameraY=(short) (stage.cameraY+ (shakeCount%2==0? + 2:-2));	
		}
		stage.cameraY=(short) Math.max(stage.cameraY,0);
		stage.cameraY=(short) Math.min(stage.cameraY, stage.mapSize[1]*stage.tileHeight-stage.viewHeight);
	
	}		

	/**
	 * Walks objects backwards so removeElementAt cannot skip an entry. Unless the player is in
	 * state 35, every overlapping object calls onEnemyContact. Ids 53 and 25 are also removed and
	 * leave effect 7 or effect 0.
	 */
	private void checkObjectCollisions()
	{
		byte hitboxOffsetLeft,hitboxOffsetRight;
		hitboxOffsetLeft = hitboxOffsetRight=0;
				
		if(player.facing>=0)
		{
			hitboxOffsetLeft=player.hitboxTable[player.facing][0];
			hitboxOffsetRight=player.hitboxTable[player.facing][1];
		}
		
		int overlap=0,overlap2=0;
		int objSize = objects.size();
		for(int i=objSize-1;i>=0;i--)
		{
			int []pickup = (int [])objects.elementAt(i);

			 
			
			// The player box is narrowed by the hitboxTable pair for the current facing. It is
			// shifted by the right offset when visible and by the left offset otherwise, and 2
			// pixels are trimmed off its bottom.
			if(SpriteRenderer.intersects(player.posX+ (player.visible? hitboxOffsetRight:hitboxOffsetLeft) ,player.posY,player.width-hitboxOffsetRight-hitboxOffsetLeft,player.height-2,pickup[0], pickup[1], pickup[5], pickup[6]))
			{
				if(player.state!= 35)
				{
					if(pickup[2]==53 )
					{
						objects.removeElementAt(i);
						addEffect(pickup[0]-10,pickup[1], 7,0);
						
					}
						
					if(pickup[2]==25 )
					{
						objects.removeElementAt(i);
						addEffect(pickup[0]-10,pickup[1], 0,0);
						
					}
					
										
					player.onEnemyContact(levelId);
					 
					
				}
			}
		}
		
		//***wires****//
		if(stage.wires!=null)
		{
			for(int i=0;i<stage.wires.length;i++)
			{
				// Each wire is a 4-pixel strip starting at x+5, y-27, with a width of its third
				// value times 35. overlap and overlap2 stay 0 here, so the full player box is
				// tested.
				if(SpriteRenderer.intersects(stage.wires[i][0]+5,stage.wires[i][1]-27, stage.wires[i][2]*35,4,player.posX+(player.visible?overlap:overlap2), player.posY, player.width-overlap-overlap2,player.height))
				{
					player.onEnemyContact(levelId);
				}
					
			}			
		}
		//****//
	}
	
	
	/**
	 * Removes every entry with the same id and exact x and y, so duplicates all go. Walking
	 * backwards keeps the remaining indices valid.
	 */
	public void removeObjects(int id,int x,int y)
	{
		int objSize = objects.size();
		for(int i=objSize-1;i>=0;i--)
		{
			int []pickup = (int [])objects.elementAt(i);
			
			if(pickup[2]==id && pickup[0]==x&& pickup[1]==y )
			{
				objects.removeElementAt(i); 
			}
		}
		
		
	}

	// player shots against enemies, objects and breakable blocks, then enemies against the player
	private void checkBulletCollisions()
	{
		// Walked backwards because shots are removed with removeElement during the pass; a removed
		// shot is tested no further.
		shots:
		for(int i=player.shots.size()-1;i>=0;i--)
		{
			int []shot = (int [])player.shots.elementAt(i);
			
			if(enemies!=null)
			{
				for(int j=0;j<enemies.length;j++)
				{
					// Enemies in states 7, 43 or 44, enemies with negative health, and enemies
					// that SpriteRenderer.isOnScreen rejects cannot be shot.
					if(enemies[j].state!=7 && enemies[j].state!=43 && enemies[j].state!=44 && enemies[j].hitPoints>=0
							&& SpriteRenderer.isOnScreen(enemies[j].posX,enemies[j].posY,enemies[j].width,enemies[j].height,36))
					{
						int enemyX=enemies[j].posX;
						int enemyY=enemies[j].posY+enemies[j].jumpOffset;
						int enemyWidth=enemies[j].width;
						int enemyHeight=enemies[j].height;
						// From level 11 upward, the hit box comes from Enemy.spriteSizes by type and
						// facing instead of the sprite width and height.
						if(levelId>10)
						{
							enemyWidth=Enemy.spriteSizes[enemies[j].kind][enemies[j].facing][0];
							enemyHeight=Enemy.spriteSizes[enemies[j].kind][enemies[j].facing][1];
						}
						
						if(SpriteRenderer.intersects(shot[0],shot[1],shot[5],shot[6],enemyX,enemyY,enemyWidth,enemyHeight))
						{
							// Type 6 enemies take damage only from shot kind 41; kinds 7 and 25
							// just spawn effect 8 or effect 1. Other types are always damaged, and
							// kinds 25 and 41 then override the state to 44 for types above 2.
							if(enemies[j].kind==6)
							{
								if(shot[2]==41)
								{
									addEffect(shot[0]-10,shot[1]+10, 0,0);
									player.landed=true;
									enemies[j].stunned=true;
									enemies[j].setState((byte)7);
									enemies[j].hitPoints-=player.hitPoints;
								}
								else if(shot[2]==7)
								{
									addEffect(shot[0]-5,shot[1], 8,0);
								}
								else if(shot[2]==25)
								{
									addEffect(shot[0],shot[1], 1,0);
								}
							}
							else
							{
								player.landed=true;
								enemies[j].stunned=true;
								enemies[j].setState((byte)7);
								enemies[j].hitPoints-=player.hitPoints;
								
								if(shot[2]==25 && enemies[j].kind>2)
								{
									enemies[j].setState((byte)44);
									addEffect(shot[0]-10,shot[1]+10, 0,0);
								}
								if(shot[2]==41 && enemies[j].kind>2)
								{
									enemies[j].setState((byte)44);
									addEffect(shot[0]-10,shot[1]+10, 0,0);
								}
							}
							
							// Shot kind 49 is kept and can hit further enemies; every other kind
							// is removed on a hit.
							if(shot[2]!=49)
							{
								player.shots.removeElement(shot);
								continue shots;
							}
						}
					}
				}
			}
			
			for(int j=objects.size()-1;j>=0;j--)
			{
				int []obj = (int [])objects.elementAt(j);
				
				if(SpriteRenderer.isOnScreen(obj[0],obj[1],obj[5],obj[6],36)
						&& SpriteRenderer.intersects(shot[0],shot[1],shot[5],shot[6],obj[0],obj[1],obj[5],obj[6]))
				{
					// Object 52 bursts into four id-53 pieces with facings 0 to 3, speed 4 and
					// size 9x9, which moveObjects then sends right, left, down and up.
					if(obj[2]==52)
					{
						addObject(shot[0]+5,shot[1],53,0,4,9,9,0);
						addObject(shot[0]+5,shot[1],53,1,4,9,9,0);
						addObject(shot[0]+5,shot[1],53,2,4,9,9,0);
						addObject(shot[0]+5,shot[1],53,3,4,9,9,0);
						addEffect(shot[0]-10,shot[1]+10, 6,0);
						objects.removeElementAt(j);
						player.shots.removeElement(shot);
						continue shots;
					}
					else if(obj[2]==53)
					{
						objects.removeElementAt(j);
						player.shots.removeElement(shot);
						addEffect(shot[0]-10,shot[1], 7,0);
						continue shots;
					}
				}
			}
			
			if(stage.lasers!=null)
			{
				for(int j=0;j<stage.lasers.length;j++)
				{
					// The third value counts hits, and blocks at 8 or more are ignored. A block at
					// 0 absorbs shots on hits 1 to 7. The eighth hit raises it to 8, leaves the
					// shot alive, and removes the id-32 object anchored at x+12, y-19.
					if(stage.lasers[j][2]<8 && SpriteRenderer.intersects(shot[0],shot[1],shot[5],shot[6],stage.lasers[j][0],stage.lasers[j][1],25,19))
					{
						if(stage.lasers[j][2]<7)
						{
							stage.lasers[j][2]++;
							player.shots.removeElement(shot);
							continue shots;
						}
						else
						{
							stage.lasers[j][2]++;
							addEffect(shot[0],shot[1]+8, 6,0);
							removeObjects(32,stage.lasers[j][0]+12,stage.lasers[j][1]-19);
						}
					}
				}
			}
		}
		
		// Second pass with enemies against the player. The enemy takes damage only if player.state
		// is 10 and the enemy's centre lies on the side chosen by player.visible. Otherwise, with
		// no invincibility, types 3 and up hurt the player on contact, and types 0 to 2 never do
		// here. Shot enemies (states 7, 43 and 44) are skipped, as in the shot pass.
		if(enemies!=null)
		{
			for(int i=0;i<enemies.length;i++)
			{
				if(enemies[i].state!=7 && enemies[i].state!=43 && enemies[i].state!=44 && enemies[i].hitPoints>0 && SpriteRenderer.isOnScreen(enemies[i].posX,enemies[i].posY,enemies[i].width,enemies[i].height,36))
				{
					int playerCenter=player.posX+player.width/2;
					int enemyCenter=enemies[i].posX+enemies[i].width/2;
					byte enemyType=enemies[i].kind;
					byte enemyFacing=enemies[i].facing;
					int enemyX=enemies[i].posX;
					int enemyY=enemies[i].posY;
					int enemyWidth=enemies[i].width;
					int enemyHeight=enemies[i].height;
					if(levelId>10)
					{
						enemyWidth=Enemy.spriteSizes[enemies[i].kind][enemies[i].facing][0];
						enemyHeight=Enemy.spriteSizes[enemies[i].kind][enemies[i].facing][1];
					}
					
					// The centre test works like this: with visible true the player centre must be
					// right of the enemy centre, e.g. 60 against 50. With visible false it must be
					// left of it.
					if(player.state==10 && (player.visible && playerCenter-enemyCenter>0 || !player.visible && enemyCenter-playerCenter>0))
					{
						if(SpriteRenderer.intersects(player.posX,player.posY,player.width,player.height,enemyX,enemyY,enemyWidth,enemyHeight))
						{
							player.landed=true;
							enemies[i].stunned=true;
							enemies[i].setState((byte)17);
							enemies[i].hitPoints-=player.hitPoints;
							// The bonk effect sits a quarter of the hit width in from enemyX and
							// 17 pixels above it.
							addEffect(enemyX+(enemies[i].visible? enemyWidth/4:enemyWidth/4),enemyY-17, 1,0);
						}
					}
					else if(player.blinkTimer==0)
					{
						if(player.state!=31 && enemies[i].kind>=3)
						{
							byte hitboxOffsetLeft=0;
							byte hitboxOffsetRight=0;
							if(player.facing>=0)
							{
								hitboxOffsetLeft=player.hitboxTable[player.facing][0];
								hitboxOffsetRight=player.hitboxTable[player.facing][1];
							}
							if(SpriteRenderer.intersects(player.posX+(player.visible? hitboxOffsetRight:hitboxOffsetLeft),player.posY,player.width-hitboxOffsetLeft-hitboxOffsetRight,player.height,enemies[i].posX,enemies[i].posY,enemyWidth,enemyHeight))
							{
								player.onEnemyContact(levelId);
							}
						}
					}
				}
			}
		}
	}
	
	public void updateCollisions()
	{
		// Levels 20–28 index stage.hostages by levelId-20. In player state 9, each untouched
		// marker overlapping a 15x40 box is set to 1, and a marker already at 1 is never changed
		// back.
		if(levelId>=20 && levelId<29)
		{
			if(player.state==9 && stage.hostages!=null)
			{
				for(int i=0;i<stage.hostages[levelId-20].length;i++)
				{
					short []marker=stage.hostages[levelId-20][i];
					if(marker[2]==0 && SpriteRenderer.intersects(player.posX,player.posY,player.width,player.height,marker[0],marker[1],15,40))
					{
						marker[2]=1;
					}
				}
			}
		}
		
		checkBulletCollisions();
		
		// Object and wire contact is skipped entirely during invincibility or state 31, but
		// bullets are always resolved.
		if(player.blinkTimer==0)
		{
			if(player.state!=31)
			{
				checkObjectCollisions();
			}
		}
	}

	final void drawHud(Graphics g,int bx,int by)
	{
		// One clip rectangle per player.form, so the form must be 0–4 or clips[player.form]
		// throws.
		int [][]clips={{28,0,12,12},{0,0,28,13},{40,1,10,12},{0,13,28,11},{28,13,17,7}};
		
	
		int alpha=100;

		//draw top hud
		SpriteRenderer.addImageEntry(27, bx, by,20, (byte)0,alpha);
		
		// Java's remainder keeps the sign, so only exact multiples of 7 pass. That makes this
		// overlay appear on roughly one frame in seven.
		if(random.nextInt()%7==0)
			SpriteRenderer.addImageEntry(28, bx+6, by+ 5,20, (byte)0,alpha);
		
		SpriteRenderer.drawNumber(37,player.lives,bx+42,by+7,1,alpha);
		
		//bottom hud
		SpriteRenderer.addShapeEntryNoArc((byte)1, bx, by+204+16, 176, 16, true,36,0, alpha);
		
		int imgPX=0,imgPY=0,imgNum=0;
		
		switch(player.form)
		{ 
			case 0: 
			{
				imgNum=-1;
				// All indicator positions start from bx+118. Form 0 adds 12, giving bx+130, at
				// by+206.
				imgPX=bx+176-40-18+12;
				imgPY=by+204-14+16;
			} 
			break; 
			
			case 1: 
			{
				imgNum=-1;
				imgPX=bx+176-40-18-1;
				imgPY=by+204-14+16;
			}
			break;
			
			case 2:
			{
				imgNum=player.jumpCount;
				imgPX=bx+176-40-18 +13;
				imgPY=by+204-14+16;
			}
			break; 
			
			case 3: 
			{
				imgNum=player.shotCount;
				imgPX=bx+176-40-18 -1;
				imgPY=by+204-14+16;
			}
			break;
			
			case 4:
			{
				imgNum=-1;
				imgPX=bx+176-40-18+6;
				imgPY=by+204-14+16 +1;
			}
			break;
		}
		
		// Forms 2 and 3 show jumpCount or shotCount as a number. The others keep -1 and get a
		// fixed 11x11 glyph from x 88 of image 37 instead.
		SpriteRenderer.addImageEntryInts(55, imgPX, imgPY, clips[player.form], 20,(byte)0,alpha);
		if(imgNum>=0)
		{
			SpriteRenderer.drawNumber(37, imgNum, bx+176-20, by+204-14+16, 1,alpha);
		}
		else 
		{
			
			SpriteRenderer.addImageEntryClipped(37, bx+176-20, by+204-14+16,8*11,0, 11, 11, 20, (byte)0,alpha);			
		}
						
		// This 8x11 glyph from x 80 is drawn on every frame, just left of the number.
		SpriteRenderer.addImageEntryClipped(37, bx+176-30, by+204-14+16,8*10,0, 8, 11, 20, (byte)0,alpha);
	}
	
	/**
	 * Effects and image slots are cleared, but bullets is not touched. objects is recreated before
	 * the stage, player and enemies load. scrollLimit is read only after player.loadLevel has run.
	 */
	public void startLevel()
	{
		effects.removeAllElements();
		SpriteRenderer.resetAllImageSlots();
		GameCanvas.tickCount=0;		
		
		objects=new Vector();
		stage.loadLevel(levelId);		
		player.loadLevel(levelId);				
		loadEnemies(levelId);
		
		scrollLimit=player.speedX;
		
		
	}
	//EFFECTS
	public static void addEffect(int x,int y,int type,int direction)
	{
		// The frame index starts at 0. Direction 0 selects frameOffsetX and unflipped drawing; any
		// other value selects frameOffsetXFlip and the flipped draw flag.
		effects.addElement(new int[]{x, y,0, type, direction});
	}
	/**
	 * Each call draws one frame per effect and advances it. Only types 0–3 and 5–8 set frames, so
	 * callers must use those.
	 */
	public static void drawEffects(Graphics g)
	{
		for(int j=effects.size()-1;j>=0;j--)
		{
			int []effect = (int [])effects.elementAt(j);			
			int imageId =-1;		
			
			byte [] frames = null;
			short [][] clips = null;
				
			byte []frameOffsetY=null;
			byte []frameOffsetX=null;
			byte []frameOffsetXFlip=null;
			
			
			switch(effect[3])
			{
			
			case 0://fireball death
				{	
					clips=new short[][]{
							{0,0,31,33},
							{80,46,31,33},
							{31,0,37,37},
							{0,37,41,40},
							{68,0,46,46},
							{41,46,39,35},
					};
					frames = new byte[]{0,1,2,3,4,5};
					
					frameOffsetY = new byte[]{0,-1,1,2,5,-6};
					frameOffsetX = new byte[]{0,-1,-3,-1,-2,4};
					frameOffsetXFlip = new byte[]{0,1,-3,-3,-3,3};
					
					imageId=15;
					
				}
					break;
			case 1://bonk
				{	
					clips=new short[][]{
							{0,0,20,20},//frame 1
							{20,0,22,22},//frame 2
							{0,22,21,22},//frame 3
							{21,22,20,19},//frame 4
					};
					frames = new byte[]{0,1,2,3}; 
					frameOffsetX = new byte[]{0,-1,0,0};
					frameOffsetXFlip = new byte[]{0,-1,1,1};					
					
					frameOffsetY = new byte[]{0,2,-2,-1};
					
					imageId=18;
					
				}
					break;
			case 2://dust
				{					
					clips=new short[][]{					
							
							{0,0,12,8},//frame 1
							{12,0,12,17},//frame 2
							{24,0,14,19},//frame 3
							{38,0,11,15},//frame 4
							
					};
					frames = new byte[]{0,1,2,3};
					
					
					frameOffsetY = new byte[]{0,0,-3,-6};
					frameOffsetX = new byte[]{0,-9,-2,-5};
					frameOffsetXFlip = new byte[]{0,2,2,9};
					
				}
				break;

			case 3://spark
			{					
				clips=new short[][]{
						{0,0,8,6},//frame 1
						{8,0,11,6},
						{0,6,12,10},
						{12,6,13,11},
				};
				frames = new byte[]{0,1,2,3,3,2,3}; 
						
				frameOffsetY = new byte[]{0,-1,-1,-2,-2,-2,-2};
				frameOffsetX = new byte[]{0,-1,-3,-1,0,0,0};
				frameOffsetXFlip = new byte[]{0,1,-3,-3,0,0,0};
				imageId=5;
		
			}
			break;
			
			case 5://hit
			{					
				clips=new short[][]{
						{0,0,8,6},
						{8,0,8,6},
						{16,0,8,6},
						{24,0,8,6},
				};			
						
				frames = new byte[]
			{3,3,3,3,3,3,3,3,2,1,0};
				frameOffsetY = new byte[]{-1,-1,-1,-1,-1,-2,-2,-2,-3,-3,-3};
				frameOffsetX = new byte[]{0,0,0,0,0,-1,-1,-1,-1,-2,-3};
				frameOffsetXFlip = new byte[]{0,0,0,0,0,0,0,0,0,0,0};
				imageId=6;
			}
			break;
			
			case 6: //starExplosion
			{
				clips=new short[][]{
						{0,0,37,35},
						{37,0,29,33},
						{66,0,21,28},
						{87,0,14,20},
				};					
				
				//-1 is a blank frame
			frames = new byte[]{-1,0,1,2,3};
			
			frameOffsetX = new byte[]{0,-2,5,3,6};
			frameOffsetY = new byte[]{0,0,-1,-2,-6};	
			
			frameOffsetXFlip = new byte[]{0,1,3,4,3};
			
					
				imageId=19;
			}
			break;
			
			case 7://star explosion small
			{
				clips=new short[][]{
						{0,0,37,35},
						{37,0,29,33},
						{66,0,21,28},
						{87,0,14,20},
				};					
				
			frames = new byte[]{1,2,3};
			
			
			frameOffsetX = new byte[]{0,3,6};			
			frameOffsetY = new byte[]{0,-2,-6};
			
			frameOffsetXFlip = new byte[]{0,4,3};
			
					
				imageId=19;
			}
			break;
			
			case 8://big fire
			{
				clips=new short[][]{
						{0,0,18,20},
						{18,0,18,20},					
				};					
				
			frames = new byte[]{0,1};
			
			
			frameOffsetX = new byte[]{0,0};			
			frameOffsetY = new byte[]{0,0};
			
			frameOffsetXFlip = new byte[]{0,0};
			
					
				imageId=17;
			}
			break;
			}
			if(frames[ effect[2] ]==-1)
			{
				//draw implied blank frame
				if(imageId==19)
				{
					// The += writes the offsets back into the effect, so offsets accumulate over
					// its life. For a fireball with direction 0, the x offsets 0,-1,-3,-1,-2,4
					// move it 3 pixels left in total.
					SpriteRenderer.addShapeEntry((byte) 2, (effect[0] += (effect[4]==0? frameOffsetX[effect[2]]: frameOffsetXFlip[effect[2]] )) , (effect[1] += frameOffsetY[effect[2]]) ,(36),(36),0,360,true ,36,0xFFFFFF,50);
				}
			}
			else
			{
				SpriteRenderer.addImageEntryShorts(imageId,  effect[0] += (effect[4]==0? frameOffsetX[effect[2]]: frameOffsetXFlip[effect[2]] )  , effect[1] += frameOffsetY[effect[2]] , clips[frames[effect[2]]],0x20|4,(effect[4]==0?(byte)0:(byte)1),50);
			}
				
			// An effect is removed after its frames.length-th draw. Walking backwards keeps the
			// indices of unvisited entries valid.
			if(++effect[2]>=frames.length) effects.removeElementAt(j);
		
		}
	}



	//***********************END EFFECTS*******************************//
//******************************OBJECTS*******************************************//
	public void addObject(int posX,int posY,int id,int facing,int speedX,int width,int height,int state)
	{		
		// Slot order is fixed, because every other method reads these indices directly.
		int []obj =new int[8];
		obj[0]=posX;
		obj[1]=posY;		
		obj[2]=id;
		obj[3]=facing;
		obj[4]=speedX;
		obj[5]=width;
		obj[6]=height;	
		obj[7]=state;			
		objects.addElement(obj);
	}
	/**
	 * Only queues drawing, plus a puff for each id-25 object; positions change only in
	 * moveObjects.
	 */
	public void updateObjects()
	{
		int []pickup=null;
		int itemCount;
		
		itemCount=objects.size();	

		for(int i=0;i<itemCount;i++)
		{
			pickup= (int [])objects.elementAt(i);	
			
			if(pickup[2]==25)
			{
				player.spawnPuff(pickup[0], pickup[1]);
			}
			
			switch(pickup[2])
			{
				case 14:
				case 24:
					SpriteRenderer.addImageEntry(pickup[2], pickup[0], pickup[1],36, pickup[3]==0? (byte)0:(byte)1, 21);	
				break;
				
				case 32:
					
					int redColor = 11141120;
					// pickup[7] cycles -4..4, stepping the colour by 1114112. State 0 gives
					// 11141120, 4 gives 6684672 and -4 gives 15597568.
					int colorString = redColor-pickup[7]*1114112;
					
					
					SpriteRenderer.addShapeEntryNoArc((byte)1, pickup[0],pickup[1], pickup[5],pickup[6], true,36,colorString, 9);	
					pickup[7]++;					
					if(pickup[7]>4)pickup[7]=-4;

				break;			
				
				case 52:
				case 53:
					SpriteRenderer.addImageEntry(pickup[2], pickup[0], pickup[1], 36, (byte)0, 21);	
				
				
				break;
			}
		}

	}
	
	
	
	public boolean isFree(int x,int y)
	{
		// A point is free only when all three stage tests agree.
		if( stage.isFloorFree(x, y) && stage.isPassable(x, y) && stage.isWalkable(x, y)) return true;		
		
		return false;
	}
	//moves all objects and checks them against the tiles
	public void moveObjects()
	{

		int []pickup=null;
		int itemCount;
		
		itemCount=objects.size();

			// Walked backwards so removals inside the switch cannot skip entries.
			for(int i=itemCount-1 ;i>=0 ;i--)
			{
			 pickup=(int[] )objects.elementAt(i);	
			 switch (pickup[2])
			 {
			 	case 14:
			 	case 24:
						// Facing 0 moves right by speedX and facing 1 moves left. The object
						// leaves once it passes the 176-pixel-wide view.
						if(pickup[3]==0)
						{
						 	pickup[0]=(pickup[0] +pickup[4]);
						 	
						 	if(pickup[0]>stage.cameraX+176 )
						 		objects.removeElementAt(i);
						}
						else
						{
							pickup[0]=(pickup[0] -pickup[4]);
							
							if(pickup[0]<stage.cameraX) 
								objects.removeElementAt(i);
						} 
						  
						pickup[7]++;
						
						// Id 24 trails effect 5 on each tick while at least 10 pixels inside the
						// view. The effect is placed 15 pixels ahead when facing 1 and 8 pixels
						// behind otherwise.
						if(pickup[2]==24  && pickup[7]>=1 && pickup[0]<stage.cameraX+176-10 && pickup[0]>stage.cameraX )
						{
							addEffect(pickup[0]+(pickup[3]==1? 15:-8),pickup[1] ,5, pickup[3]);
						}
						
						break;
						
				case 25:
					
					// Both branches rise by 5 minus the tick count. So an id-25 object climbs 5
					// pixels on tick 0, pauses on tick 5, and falls 5 pixels per tick by tick 10.
					// Its facing of -1 or 1 sets the horizontal direction.
					if(pickup[7]<6) 
						pickup[1] =(pickup[1] - (5-pickup[7])); 
					else pickup[1] =(pickup[1] - (5-pickup[7]));
					pickup[0] =(pickup[0] +pickup[3]*pickup[4]);									
					
					pickup[7]++;
					// From the 21st tick (5-21 = -16), hitting an impassable tile also destroys
					// it. A tile that is not floor-free destroys it at any tick.
					if((5-pickup[7])<-15)
					{
						if(!stage.isPassable(pickup[0], pickup[1]))
						{
							objects.removeElementAt(i);
							addEffect(pickup[0]-10,pickup[1], 0,0);					
							break;
						}
					}
					
					if(!stage.isFloorFree(pickup[0], pickup[1]))
					{
						objects.removeElementAt(i);
						addEffect(pickup[0]-10,pickup[1], 0,0);					
						break;
					}
					if(pickup[3]==-1)
					{
						if(pickup[0]<stage.cameraX) objects.removeElementAt(i);
					}
					else if (pickup[0]>=stage.cameraX+stage.viewWidth+10) objects.removeElementAt(i);
							
					break;
					
				case 53:
					{
						if(pickup[3]==0) 
						{
							pickup[0] +=pickup[4];
						}				
						else if(pickup[3]==1) 
							pickup[0] -=pickup[4];
					
						else if(pickup[3]==2) 
						{
							// Facing 2 adds to y and facing 3 subtracts. A step onto any point
							// that isFree rejects ends the piece with effect 7.
							pickup[1] +=pickup[4];
						}
						else if(pickup[3]==3)
							pickup[1] -=pickup[4];
						
						if(!isFree(pickup[0],pickup[1]))
						{
							addEffect(pickup[0]-10,pickup[1], 7,0);					
							objects.removeElementAt(i);						
						}
					
					}
					 
					break;
			}
		  
		  
		}
	}	

		//***************************END OBJECTS********************************//
		

	public byte [][][]readLevelData(String path)
	{	
		// The stream holds a count N, then N records of a count k followed by k*5 bytes, then N
		// byte pairs. readByte is signed, so every count must be at most 127. Any read error is
		// printed, and the partly filled array is returned with later slots still null.
		byte [][][] levelList = new byte[2][][];
		
		DataInputStream streamer = new DataInputStream(getClass().getResourceAsStream(path));
	
		int count=0;

		try
		{
			count=streamer.readByte();
			
			levelList[0]= new byte[count][];
			for(int i=0;i<levelList[0].length;i++)
			{
				count=streamer.readByte();
				levelList[0][i]= new byte[count*5]; 
				for(int j=0;j<levelList[0][i].length;j++)
				{
					levelList[0][i][j]=streamer.readByte();					
				}
			}
			
			levelList[1]= new byte[levelList[0].length][2]; 
			
			for(int i=0;i<levelList[1].length;i++)
			{
				levelList[1][i][0]=streamer.readByte();
				levelList[1][i][1]=streamer.readByte();
			}
			
			streamer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		return levelList;
	}
	
}
