/*
 * Runs the game's screens as a state machine. Each paint() call switches on currentState to a draw
 * method that queues image, text and shape entries with SpriteRenderer, then flushSprites sorts
 * those entries and draws them. Most draw methods also advance stateTimer and call changeState
 * when a timed animation or a pending selection finishes, so screens move forward one frame per
 * repaint. keyPressed switches on the same state to move menu cursors, page through help, advance
 * dialog text, or pass keys to GameCanvas2 during play. A single boolean kept in a record store
 * decides whether starting from the main menu goes straight to the mission brief or first goes
 * through the send screens.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
{
	
	/**
	 * Level id that is assigned to game.levelId when the first main-menu row is chosen.
	 */
	public static byte initialLevel = 0x00;
	
	
	/**
	 * The playfield is 176 wide; paint blacks out everything right of this x and below y 220.
	 */
	public static final int SCREEN_WIDTH  = 176;
	/**
	 * Dialog panels and the help and credits layouts are placed relative to this y, which is 16
	 * above the 220-pixel canvas bottom.
	 */
	public static final int PANEL_HEIGHT = 204;

	public static final int ROW_HEIGHT  = 16;

	protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_SMALL);
	protected static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_MEDIUM);
	/**
	 * Size 16 is passed directly, where the other fonts use named size constants; paint selects
	 * this font at the start of every frame.
	 */
	protected static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 16);

	
	/**
	 * Raw codes for the navigation and soft keys, compared with keyCode directly rather than
	 * through getGameAction.
	 */
	public static final int KEY_UP = -1;
	
	public static final int KEY_DOWN = -2;
	
	public static final int KEY_LEFT = -3;
	
	public static final int KEY_RIGHT = -4;

	public static final int KEY_SOFT_LEFT = -6;
	
	public static final int KEY_SOFT_RIGHT = -7;

	public static final int KEY_FIRE = -5;
	
	public static final int KEY_BACK = -11;

	
	/**
	 * Digit, star and pound keys use their character codes, so 48 is '0' and 57 is '9'.
	 */
	public static final byte KEY_0 = 48;
	
	public static final byte KEY_1 = 49;
	
	public static final byte KEY_2 = 50;
	
	public static final byte KEY_3 = 51;
	
	public static final byte KEY_4 = 52;
	
	public static final byte KEY_5 = 53;
	
	public static final byte KEY_6 = 54;

	public static final byte KEY_7 = 55;

	public static final byte KEY_8 = 56;

	public static final byte KEY_9 = 57;

	public static final byte KEY_STAR = 42;

	public static final byte KEY_POUND = 35;


	/**
	 * Screen states held in currentState. STATE_INIT, STATE_EXTRA and STATE_RESERVED_17 have no
	 * case in paint, so they draw only the black margins.
	 */
	protected static final byte STATE_SPLASH_1 = -3;
	protected static final byte STATE_SPLASH_2  = -2;
	protected static final byte STATE_INIT = -1;
	protected static final byte STATE_INTRO = 0;
	protected static final byte STATE_MISSION_BRIEF = 1;
	protected static final byte STATE_MAIN_MENU = 2;
	protected static final byte STATE_GAME_MENU = 3;
	protected static final byte STATE_SETTINGS = 4;
	protected static final byte STATE_HELP = 5;
	protected static final byte STATE_CREDITS = 6;
	protected static final byte STATE_PLAYING = 7;
	protected static final byte STATE_PAUSE_MENU = 8;
	protected static final byte STATE_PAUSED = 9;
	protected static final byte STATE_DIALOG = 10;
	protected static final byte STATE_EXTRA = 11;
	protected static final byte STATE_TRANSITION = 14;
	protected static final byte STATE_FADE_OUT = 15;
	protected static final byte STATE_STAGE_START = 16;
	protected static final byte STATE_RESERVED_17 = 17;
	protected static final byte STATE_LEVEL_CLEAR = 18;
	protected static final byte STATE_THANKS = 19;
	protected static final byte STATE_BLANK = 20;
	protected static final byte STATE_SEND_SMS = 21;
	protected static final byte STATE_SENDING = 22;

	
	
	/**
	 * The game begins on the second splash screen, and the constructor does not change it.
	 */
	static byte currentState = STATE_SPLASH_2;
	
	/**
	 * Set by changeState; help and credits go back to this state on their back keys.
	 */
	static byte previousState = STATE_SPLASH_1;
	
	/**
	 * Per-state counter that changeState resets. Most screens use it to drive animation, but help
	 * uses it as the page index and the pause menu uses it as the selected row.
	 */
	static int stateTimer = 0;
	
	/**
	 * Row index for the main menu and game menu, kept within 0..3 by the up and down keys.
	 */
	static int menuIndex = 0;
	
	/**
	 * Incremented once per painted frame while playing or while a dialog is shown.
	 */
	public static int tickCount = 0;
	
	/**
	 * Set by the first key press on the intro; drawIntro then starts closing the bars.
	 */
	public static boolean introSkipRequested = false;

	
	/**
	 * keyPressed sets this when a menu row is confirmed. The next drawMainMenu or drawGameMenu
	 * acts on menuIndex and clears it, so the choice takes effect inside paint.
	 */
	public static boolean selectPending = false;
	

	GameCanvas2 game;
	/**
	 * The constructor sets this to the most recently created GameCanvas.
	 */
	static GameCanvas instance;

	/**
	 * 计数器
	 */
	int sendAttempts = 0;
	/**
	 * Frames spent in STATE_SENDING; drawSending acts on it every 10 frames and then resets it.
	 */
	int sendTicks = 0;

	/**
	 * Stops keyPressed from starting a second LoaderThread while one is pending; it is cleared
	 * once LoaderThread.done is seen.
	 */
	static boolean loadingThreadStarted = false;

	/**
	 * The only value that saveProgress and loadProgress store. When it is true, starting a game
	 * from the main menu skips the send screens.
	 */
	boolean progressSaved = false;


	/**
	 * Fixed at 176x220; this class never reads the device's canvas size into these fields.
	 */
	static int canvasWidth = SCREEN_WIDTH;
	static int canvasHeight = 220;

	
	/**
	 * When false, levels 20 and 30 show image 33 in the mission brief instead of their objective
	 * picture and text. This class sets it true on a new game, on a restart, after a type 0 dialog
	 * and after the final fade, and never sets it false.
	 */
	static boolean showObjective = true;


	/**
	 * Index of the first 7-character text row shown in the two-row dialog window.
	 */
	byte textLineOffset;

	/**
	 * Selects the dialog text and what closing the dialog does: type 0 moves on to level 20, and
	 * type 1 marks a hostage and resumes play.
	 */
	byte dialogType;

	String[] dialogLines;

	/**
	 * True while the panel's closing animation runs; drawDialog clears it when the animation ends.
	 */
	boolean dialogClosing = false; 

	/**
	 * drawDialog forces this false for types 0 and 1. While it is true, left and right toggle
	 * dialogSelection, and fire closes types 1 and 2.
	 */
	boolean dialogChoiceMode = true; 

	byte dialogSelection;


	private static final String[] aboutLines = { "关于:", "游戏名称:",

			"cs-反恐战警", "客服电话:", "000-0000000", "客服邮箱:", "support@mail.example"

	};

	/**
	 * drawHelp shows six of these per page, and the empty strings are drawn as blank rows.
	 */
	static final String[] helpLines = { "游戏描述", "在混乱的伊拉克战争中,", "汤姆在紧急的训练中突", "然接到上级的命令", "去寻找失落的仪器并且", "去最危险恐怖的地方拯", "救危在旦夕的人质，他", "是否可以战胜残忍的恐", "怖分子，机会就把", "握在你手中", "", "", "游戏使用规则", "每需要完成相应的", "任务才可以过关", "", "", "操作方法", "方向键左和数字4:", "向左移动", "方向键右和数字6:", "向右移动", "方向键上和数字2:", "向上跳", "方向键下和数字8", "趴下", "数字5-使用武器", "数字9-切换武器", "数字3-向上射击", "游戏中", "左软键-调出菜单", "右软键-暂停/恢复",
			"游戏说明", "机枪：使用时无限制", "手雷,火箭筒", "使用时都有数量限制,", "只有枪可以向上射击,", "武器是火箭筒时不能", "趴下" };

	/**
	 * drawHelp computes this every frame, and keyPressed reads it to stop the right key at the
	 * last page.
	 */
	private int helpPageCount;
	/**
	 * Index into drawSettings' two-item option array, so only 0 and 1 are valid.
	 */
	int soundSetting = 0;
	/**
	 * True from a key press until its release.
	 */
	static boolean keyHeld = false;

	/**
	 * showNotify sets this so that play gets one update and render before paint switches to
	 * STATE_PAUSED.
	 */
	boolean pauseRequested = false;


	/**
	 * Opened by openSaveData. saveProgress closes it after writing, and loadProgress closes it
	 * after a successful read.
	 */
	RecordStore recordStore;
	private Object cachedResource;

	/**
	 * Reads the saved flag before the game object is built, so progressSaved is already known the
	 * first time the main menu is used.
	 */
	public GameCanvas()
	{
		setFullScreenMode(true);



		loadProgress();

		instance = this;
		game = new GameCanvas2();
	}

	/**
	 * Resets the frame counter on every transition, so each screen's timing starts at zero.
	 * Callers that need a different start value, such as help's -1, assign stateTimer after this
	 * call.
	 */
	public static void changeState(byte newState)
	{
		stateTimer = 0;
		previousState = currentState;
		currentState = newState;
	}

	/**
	 * Queues image 34 at the camera's top-left on layer 0, so the background follows the camera
	 * offset.
	 */
	private void drawBackground()
	{
		SpriteRenderer.addImageEntry(34, TileMap.cameraX, TileMap.cameraY, Graphics.LEFT | Graphics.TOP,
				(byte) 0, 0);
	}

	private void drawThanks(final Graphics g)
	{
		final String[] messages = { "感谢使用" };


		for (int i = 0; i < messages.length; i++)
		{
			SpriteRenderer.addTextEntry((byte) 4, messages[i], 88, 55 + (i * 20), Graphics.HCENTER | Graphics.TOP, 0xFFFFFF,
					1);
		}

		// Quits after nine frames of the message: because stateTimer is pre-incremented, the ninth
		// call sees 9 > 8.
		if (++stateTimer > 8)
		{
			GameMIDlet.quit();
		}
	}

	private void drawMainMenu(final Graphics g)
	{
		
		final Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		TileMap.setCamera(0, 0);

		drawBackground();

		
		// Selection is deferred. keyPressed only sets selectPending, and the next frame here
		// applies the chosen menuIndex.
		if (!selectPending)
		{
			final int menuLeftX = 50;

			
			SpriteRenderer.addImageEntry(9, 0, 0, Graphics.LEFT | Graphics.TOP, (byte) 0, 1);

			
			// The cursor's x swings between 43 and 39 as stateTimer % 5 runs through 0..4. Rows
			// are 36 pixels apart, so row 2 is drawn at y 110.
			SpriteRenderer.addImageEntry(26, menuLeftX - 7 - (stateTimer % 5), 38 + (menuIndex * 36),
					Graphics.LEFT | Graphics.TOP, (byte) 0, 2);

		}
		else
		{
			switch (menuIndex)
			{
			default:
					break;
				// Start: without the saved flag, the player passes through STATE_BLANK and the
				// send screens before reaching the mission brief.
				case 0:
					game.levelId = initialLevel;
					showObjective = true;
					if (progressSaved)
					{
						changeState(STATE_MISSION_BRIEF);
					}
					else
					{
						changeState(STATE_BLANK);
					}
					break;
				case 1:
					changeState(STATE_HELP);
					// drawHelp wraps -1 to the last page, so with 39 help lines (7 pages) help
					// opens on page index 6.
					stateTimer = -1;
					break;
				case 2:
					changeState(STATE_CREDITS);
					break;
				case 3:
					changeState(STATE_THANKS);
					break;
			}

			// Reset so that the menu next opens on its first row with no leftover selection.
			menuIndex = 0;
			selectPending = false;
		}

		
		stateTimer++;
	}

	/**
	 * Same selection logic as drawMainMenu, but drawn at the camera offset. Row 0 resumes play and
	 * row 2 returns to the main menu.
	 */
	private void drawGameMenu()
	{
		drawBackground(); 
		final int px = TileMap.cameraX;
		final int py = TileMap.cameraY;
		
		if (selectPending)
		{
			for (int i = 0; i < 5; i++) {
				
			}

			switch (menuIndex)
			{
				default:
					break;
				case 0:
					changeState(STATE_PLAYING);
					break;
				case 1:
					changeState(STATE_HELP);
					stateTimer = -1;
					break;
				case 2:
					changeState(STATE_MAIN_MENU);
					break;
				case 3:
					changeState(STATE_THANKS);
					break;
			}

			menuIndex = 0;
			selectPending = false;
		}
		else
		{
			final int menuLeftX = 50;

			
			SpriteRenderer.addImageEntry(10, px, py, Graphics.LEFT | Graphics.TOP, (byte) 0, 1);

			
			SpriteRenderer.addImageEntry(26, px + menuLeftX - 7 - (stateTimer % 5), py + 38 + (menuIndex * 36),
					Graphics.LEFT | Graphics.TOP, (byte) 0, 2);
		}

		
		stateTimer++;
	}

	/**
	 * 使用指定颜色填充画布背景
	 * @param g 图形对象
	 * @param color 颜色值
	 */
	public void fillBackground(final Graphics g, final int color)
	{
		g.setColor(color);
		// Fills the fixed 176x220 area starting at the current origin, not the device's full
		// canvas.
		g.fillRect(0, 0, SCREEN_WIDTH, 220);
	}

	private void drawLevelClear()
	{
		// Runs for 40 frames and then returns to the main menu. The banner's y grows by 5 per
		// frame and is clamped at 102, which it reaches on frame 21 (105 clamped to 102).
		if (++stateTimer > 40)
		{
			changeState(STATE_MAIN_MENU);
		}
		else
		{
			final int dstX = Math.min(stateTimer * 5, 102);

			TileMap.setCamera(0, 0);

			SpriteRenderer.addImageEntry(39, 0, 0, Graphics.LEFT | Graphics.TOP, (byte) 0, 0);

			SpriteRenderer.addTextEntry((byte) 4, "恭喜过关", 88, dstX, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);

		}
	}

	/**
	 * resId reuses the two splash state constants to choose image 36 or image 48.
	 */
	private void drawSplash(final Graphics g, final int resId)
	{
		Image img = null;

		switch (resId)
		{
			case STATE_SPLASH_1:
				img = SpriteRenderer.getImage(36);
				break;

			case STATE_SPLASH_2:
				img = SpriteRenderer.getImage(48);
				break;
			default:
				
				break;
		}

		// Shows the image on white for 14 frames, then simulates a key press so that the splash
		// advances exactly as a real key press would make it.
		if (++stateTimer < 15)
		{
			fillBackground(g, 0x00FFFFFF);
			 g.drawImage(img, canvasWidth / 2, canvasHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

		}
		else
		{
			
			keyPressed(KEY_0);
		}
	}

	private void drawLogo()
	{
		SpriteRenderer.addImageEntry(57, 0, 0, Graphics.LEFT | Graphics.TOP, (byte) 0, 0);

	}

	/**
	 * idx is sendAttempts, so the first prompt reads 1 and the number rises with each completed
	 * attempt.
	 */
	private void drawSendPrompt(final Graphics g, final int idx)
	{
		fillBackground(g, 0);

		final byte line1Size = 4;
		final int line1Y = 42;
		SpriteRenderer.addTextEntry(line1Size, "发送第" + (idx + 1) + "条", 88, line1Y, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF,
				20);

		final int line2Y = 72;
		SpriteRenderer.addTextEntry(line1Size, "不含通信费", 88, line2Y, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF, 20);

		final byte line3Size = 4;
		final int line3Y = 102;
		SpriteRenderer.addTextEntry(line3Size, "客服电话", 88, line3Y, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 20);

		final int line4Y = 132;
		SpriteRenderer.addTextEntry(line3Size, "000-0000000", 88, line4Y, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 20);

		final int line5Y = 162;
		SpriteRenderer.addTextEntry(line3Size, "按任意键发送", 88, line5Y, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 20);

	}

	private void drawSending(final Graphics g)
	{
		fillBackground(g, 0);

		final byte textSize = 4;
		final int textY = 102;
		SpriteRenderer.addTextEntry(textSize, "请稍等...", 88, textY, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF, 20);

		// Acts every 10 frames. sendAttempts starts at 0, so the first two rounds raise it to 1
		// and then 2 and return to the prompt. The third round sees 2 > 1, stores the flag and
		// opens the mission brief.
		if (++sendTicks >= 10)
		{
			sendTicks = 0;

			if (sendAttempts > 1)
			{
				// Set before saving so that the written record holds true. A failed save is
				// ignored, and the flag still stays true in memory for the rest of the run.
				progressSaved = true;

				try
				{
					saveProgress();
				}
				catch (final Exception e1)
				{
					
				}

				changeState(STATE_MISSION_BRIEF);
			}
			else
			{
				
					sendAttempts++;
				

				// Cleared so that the prompt waits again for the loader thread to finish before
				// the next sending screen.
				LoaderThread.done = false;
				changeState(STATE_SEND_SMS);
			}
		}
	}

	/**
	 * Every frame, in order: select the font, queue this state's drawing (several states also
	 * change state here), draw the queue, then black out the margins.
	 */
	protected void paint(final Graphics g)
	{
		g.setFont(largeFont);

		
		switch (currentState)
		{
			case STATE_SPLASH_1:
				drawSplash(g, STATE_SPLASH_1);
				break;

			case STATE_SPLASH_2:
				drawSplash(g, STATE_SPLASH_2);
				break;

			case STATE_INTRO:
				drawIntro();
				break;

			case STATE_MISSION_BRIEF:
				drawMission(g);
				break;

			case STATE_MAIN_MENU:
				fillBackground(g, 0);
				drawMainMenu(g);
				break;
			case STATE_GAME_MENU:
				// These screens place their entries at camera-relative positions, so the Graphics
				// origin is shifted by the camera first.
				g.translate(-TileMap.cameraX, -TileMap.cameraY);
				drawGameMenu();
				break;
			case STATE_SETTINGS:
				g.translate(-TileMap.cameraX, -TileMap.cameraY);
				fillBackground(g, 0);
				drawSettings(g);
				break;
			case STATE_HELP:
				g.translate(-TileMap.cameraX, -TileMap.cameraY);
				fillBackground(g, 0);

				drawHelp(g);

				break;

			case STATE_CREDITS:
				fillBackground(g, 0);

				drawCredits(g);

				break;

			case STATE_PLAYING:
				// Game logic advances only in this state, with one update per painted frame.
				game.update();

				game.render(g, true);

				tickCount++;

				// showNotify set this on resume, so one frame of play is updated and drawn before
				// the switch to paused.
				if (pauseRequested)
				{
					currentState = STATE_PAUSED;
				}

				break;

			case STATE_PAUSE_MENU:
				fillBackground(g, 0);

				drawPauseMenu();

				break;

			// Draws only the text, with no background fill. Clearing pauseRequested here keeps a
			// later resume through the soft key from pausing again straight away.
			case STATE_PAUSED:
				g.setColor(0);
				g.drawString("暂停", 88, 102, Graphics.TOP | Graphics.HCENTER);
				pauseRequested = false;

				break;

			case STATE_DIALOG:
				game.render(g, true);

				
				// The panel is placed at the camera position so that it overlays the visible part
				// of the level.
				drawDialog(g, TileMap.cameraX, TileMap.cameraY);

				tickCount++;


				break;

			case STATE_TRANSITION:
				game.render(g, false);

				drawTransition(g);

				break;

			case STATE_FADE_OUT:
				drawFadeOut(g);

				break;

			case STATE_STAGE_START:
				
				drawStageStart(g);

				break;

			case STATE_LEVEL_CLEAR:
				fillBackground(g, 0);

				drawLevelClear();

				break;

			case STATE_THANKS:
				fillBackground(g, 0);

				drawThanks(g);
				break;

			case STATE_BLANK:
				drawLogo();
				break;

			case STATE_SEND_SMS:
				drawSendPrompt(g, sendAttempts);
				break;

			case STATE_SENDING:
				drawSending(g);
				break;

			default:
				break;
		}

		
		// Must come after the state switch, because the draw methods only queue entries; it also
		// empties the queue for the next frame.
		flushSprites(g);

		
		g.setColor(0);
		// Blacks out the area right of x 176 and below y 220, measured from the camera, so nothing
		// shows outside the 176x220 playfield.
		g.fillRect(TileMap.cameraX + SCREEN_WIDTH, TileMap.cameraY, 100, 220);
		g.fillRect(TileMap.cameraX, TileMap.cameraY + 220, 176, 220);
	}

	private void drawStageStart(final Graphics g)
	{

		// Levels 0 and 20-22 use player state 1, while levels 30-32 use state 32 with
		// PlayerActor.offsetX set to 4. In both groups the player is hidden and the stage starts
		// once its x passes 25. Any other level id takes neither branch.
		switch (game.levelId)
		{
        	case 0:
			case 20:
			case 21:
			case 22:
				game.player.visible = false;

				if (game.player.state != 1)
				{
					game.player.setState((byte) 1);
				}

				if (game.player.posX > 25)
				{
					changeState(STATE_PLAYING);
					PlayerActor.paused = false;
					game.player.setState((byte) 9);
				}

				break;

        	case 30:
			case 31:
			case 32:
				PlayerActor.offsetX = 4;
				game.player.visible = false;

				if (game.player.state != 32)
				{
					game.player.setState((byte) 32);
				}

				if (game.player.posX > 25)
				{
					changeState(STATE_PLAYING);
					PlayerActor.paused = false;
					PlayerActor.offsetX = 0;
				}

				break;
		}

		// The player's state is stepped every frame even though play has not started, and the
		// camera x is pinned at 0.
		game.player.updateState();

		TileMap.setCamera(0, TileMap.cameraY);

		game.render(g, true);
	}

	/**
	 * 处理开场画面状态 - 按键后上下两条边框向中间合拢, 合拢完毕后进入主菜单
	 */
	private void drawIntro()
	{
		// Top and bottom bars grow 5 pixels per frame toward the middle. With canvasHeight 220
		// they meet at 110, so the main menu opens when stateTimer reaches 22.
		if (introSkipRequested)
		{
			final int barHeight = Math.min(canvasHeight / 2, stateTimer * 5);

			SpriteRenderer.addShapeEntryNoArc((byte) 1, 0, 0, canvasWidth, barHeight,
					true, Graphics.TOP | Graphics.LEFT, 0, 1);

			SpriteRenderer.addShapeEntryNoArc((byte) 1, 0, canvasHeight, canvasWidth, barHeight,
					true, Graphics.BOTTOM | Graphics.LEFT, 0, 1);

			final int expandedHeight = stateTimer * 5;
			stateTimer++;

			if (expandedHeight >= canvasHeight / 2)
			{
				changeState(STATE_MAIN_MENU);
			}
		}

		// Queued every frame on layer 0, below the bars on layer 1.
		SpriteRenderer.addImageEntry(38, 0, 0, Graphics.LEFT | Graphics.TOP,
				(byte) 0, 0);
	}

	/**
	 * stateTimer is the selected row here (0-2), so the cursor's y is 113, 133 or 153, matching
	 * the 20-pixel text rows.
	 */
	private void drawPauseMenu()
	{
		TileMap.setCamera(0, 0);

		SpriteRenderer.addImageEntry(13, 24, 5, Graphics.LEFT | Graphics.TOP,
				(byte) 0, 0);

		final byte textSize = 4;

		final int flags = Graphics.HCENTER | Graphics.TOP;

		final int menuCenterX = canvasWidth / 2;

		SpriteRenderer.addTextEntry(textSize, "继续游戏", menuCenterX, 110, flags, 0xFFFFFF, 1);

		SpriteRenderer.addTextEntry(textSize, "回主菜单", menuCenterX, 130, flags, 0xFFFFFF, 1);

		SpriteRenderer.addTextEntry(textSize, "退出游戏", menuCenterX, 150, flags, 0xFFFFFF, 1);
		SpriteRenderer.addImageEntry(26, 38, 113 + (stateTimer * 20), Graphics.LEFT | Graphics.TOP,
				(byte) 0, 0);
	}

	/**
	 * Timed by stateTimer: frame 1 queues the level's brief, frame 2 starts the level, and frame
	 * 15 begins the transition. Only levels 0, 20-22 and 30-32 queue anything.
	 */
	private void drawMission(final Graphics g)
	{
		if (stateTimer == 1)
		{
			// Puts the brief image at camera x + 44 and y + 70 on the 176x220 canvas.
			final int px = TileMap.cameraX + (canvasWidth / 2) - 44;

			final int py = TileMap.cameraY + (canvasHeight / 2) - 40;

			fillBackground(g, 0);
			switch (game.levelId)
			{
				case 0:
					SpriteRenderer.addImageEntry(29, px, py, Graphics.LEFT | Graphics.TOP, (byte) 0,
							200);
					SpriteRenderer.addTextEntry((byte) 4, "目标：摧毁所有的靶子", 10, 140, Graphics.LEFT | Graphics.TOP, 0xFFFFFF,
							10);

					showObjective = true;

					break;

				case 20:
					if (showObjective)
					{
						SpriteRenderer.addImageEntry(31, px, py, Graphics.LEFT | Graphics.TOP, (byte) 0,
								200);

						SpriteRenderer.addTextEntry((byte) 4, "目标：解救所有人质", 10, 140, Graphics.LEFT | Graphics.TOP, 0xFFFFFF,
								10);
					}
					else
					{
						SpriteRenderer.addImageEntry(33, TileMap.cameraX + (canvasWidth / 2) - 31,
								TileMap.cameraY + (canvasHeight / 2), Graphics.LEFT | Graphics.TOP, (byte) 0, 200);
					}

					break;

				case 30:
					if (showObjective)
					{
						SpriteRenderer.addImageEntry(30, px, py, Graphics.LEFT | Graphics.TOP, (byte) 0,
								200);

						SpriteRenderer.addTextEntry((byte) 4, "目标：找到遗失的设备", 10, 140, Graphics.LEFT | Graphics.TOP, 0xFFFFFF,
								10);
					}
					else
					{
						SpriteRenderer.addImageEntry(33, TileMap.cameraX + (canvasWidth / 2) - 31,
								TileMap.cameraY + (canvasHeight / 2), Graphics.LEFT | Graphics.TOP, (byte) 0, 200);
					}

					break;

				case 21:
				case 22:
				case 31:
				case 32:
					SpriteRenderer.addImageEntry(33, TileMap.cameraX + (canvasWidth / 2) - 31,
							TileMap.cameraY + (canvasHeight / 2), Graphics.LEFT | Graphics.TOP, (byte) 0, 200);

					break;
			}
		}

		if (stateTimer == 2)
		{
			// Called on the frame after the brief is queued, so the brief appears before the level
			// loads.
			game.startLevel();
            SpriteRenderer.getImage(27);

		}

		if (stateTimer == 15)
		{
			changeState(STATE_TRANSITION);
			
		}

		stateTimer++;
	}

	private void drawDialog(final Graphics g, final int px, final int py)
	{
		
		// The font is set on g directly, while the dialog text itself goes through the sprite
		// queue.
		g.setFont(smallFont);

		if (!dialogClosing)
		{
			
			// Opening animation: over frames 0-3 the panel grows 10 pixels taller and rises 8
			// pixels per frame, and the row offset and selection are reset.
			if (stateTimer < 4)
			{
				drawPanel(g, px, py + (PANEL_HEIGHT - 8 - (8 * stateTimer)), 175, stateTimer * 10);
				textLineOffset = 0;
				dialogSelection = 0;
			}
			else
			{

				// The full panel is 40 pixels high at y 204 - 8 - 32 = 164 below the camera top.
				drawPanel(g, px, py + (PANEL_HEIGHT - 8 - (ROW_HEIGHT * 2)), 175, 40);

				switch (dialogType)
				{
					case 0:
						dialogChoiceMode = false;
						dialogLines = new String[] { "任务完成" };
						break;

					case 1:
						dialogChoiceMode = false;
						dialogLines = new String[] { "谢谢" };

						break;
				}

				if (!dialogChoiceMode)
				{
					// 每行显示 7 个字符, 一次显示两行
					for (int i = textLineOffset; i < 2 + textLineOffset; i++)
					{
						// (length + 6) / 7 is the row count rounded up; rows before the last take
						// 7 characters and the last row takes the rest. The 4-character type 0
						// text gives 1 row, so row 0 goes straight to the else branch and prints
						// all 4 characters.
						if (i < (dialogLines[0].toCharArray().length + 6) / 7 - 1)
						{
							SpriteRenderer.addTextEntry((byte) 4, dialogLines[0].substring(
									i * 7, (i * 7) + 7), px + SCREEN_WIDTH / 2, py + PANEL_HEIGHT - 36
									+ (i - textLineOffset) * (ROW_HEIGHT + 3), Graphics.HCENTER | Graphics.TOP, 0xFFFFFF,
									103);
						}
						else
						{
							SpriteRenderer.addTextEntry((byte) 4, dialogLines[0].substring(
									i * 7), px + SCREEN_WIDTH / 2, py + PANEL_HEIGHT - 36
									+ (i - textLineOffset) * (ROW_HEIGHT + 3), Graphics.HCENTER | Graphics.TOP, 0xFFFFFF,
									103);
							break;
						}
					}
				}
			}
		}
		else
		{
			
			// The closing animation mirrors the opening: the height is 40, 30, 20 and 10 as
			// stateTimer goes from 0 to 3, and the type's outcome runs at frame 4.
			if (stateTimer < 4)
			{
				drawPanel(g, px, py + (PANEL_HEIGHT - 20 - (5 * (4 - stateTimer))), 175, (4 - stateTimer) * 10);
			}
			else
			{
				switch (dialogType)
				{
					case 0:
						// Type 0 moves on to level 20 through the fade-out, which then shows that
						// level's mission brief.
						game.levelId = (byte) (20);
						changeState(STATE_FADE_OUT);
						showObjective = true;
						break;

					case 1:
						PlayerActor.frameCount++;

						// Marks entry 2 of the selected hostage for this stage; stage must be 20 or
						// higher here, or the row index is negative.
						game.stage.hostages[game.levelId - 20][TileMap.selectedIndex][2] = 2;
						game.player.setState((byte) 9);
						changeState(STATE_PLAYING);
						break;

					default:
						break;
				}

				// Cleared after the outcome, so the next dialog starts with its opening animation.
				dialogClosing = false;
			}
		}

		// Past 100 the counter drops back to 5, which keeps it above the 4-frame animation
		// thresholds.
		stateTimer = (stateTimer > 100) ? 5 : stateTimer + 1;
	}

	private void drawFadeOut(final Graphics g)
	{
		// Black bars close in from the left and right edges, 4 pixels wider per frame. At
		// stateTimer 22 each is 88 wide and they meet in the middle; at 24 the next state is
		// chosen.
		TileMap.setCamera(0, 0);

		if (stateTimer < 24)
		{
			SpriteRenderer.addShapeEntryNoArc((byte) 1, 0, 0, stateTimer * 4, 220,
					true, (Graphics.TOP | Graphics.LEFT), 0, 200);

			SpriteRenderer.addShapeEntryNoArc((byte) 1, 176 - (stateTimer * 4), 0,
					stateTimer * 4, 220, true, (Graphics.TOP | Graphics.LEFT), 0, 200);
		}
		else
		{
			// Level id 99 ends the run with the level-clear screen; any other id shows that
			// level's mission brief.
			if (game.levelId == 99)
			{
				showObjective = true;
				changeState(STATE_LEVEL_CLEAR);
				PlayerActor.frameCount = 0;
			}
			else
			{
				changeState(STATE_MISSION_BRIEF);
			}
		}

		stateTimer++;
	}

	private void drawTransition(final Graphics g)
	{
		// The reverse of drawFadeOut: both bars start about 88 wide and shrink by 4 pixels per
		// frame from the centre outward. They reach 0 at stateTimer 23, and the stage start
		// follows.
		if (stateTimer < 24)
		{
			final int destOfsX = TileMap.cameraX;

			final int destOfsY = TileMap.cameraY;

			final int barWidth = 88 - (stateTimer - 1) * 4;
			final int barHeight = 220;
			SpriteRenderer.addShapeEntryNoArc((byte) 1, destOfsX, destOfsY, barWidth, barHeight,
					true, (Graphics.TOP | Graphics.LEFT), 0, 200);

			final int rightBarX = TileMap.cameraX + 88 + (stateTimer - 1) * 4;
			final int rightBarY = TileMap.cameraY;
			SpriteRenderer.addShapeEntryNoArc((byte) 1, rightBarX, rightBarY, barWidth,
					barHeight, true, (Graphics.TOP | Graphics.LEFT), 0, 201);
		}
		else
		{
			changeState(STATE_STAGE_START);
		}

		stateTimer++;
	}

	private void drawCredits(final Graphics g)
	{

		fillBackground(g, 0);

		g.setFont(smallFont);

		for (int i = 0; i < aboutLines.length; i++)
		{
			// Lines start at y 204 and scroll up 2 pixels per frame, 20 pixels apart.
			SpriteRenderer.addTextEntry((byte) 4, aboutLines[i], TileMap.cameraX + SCREEN_WIDTH >>> 1,
					TileMap.cameraY + PANEL_HEIGHT - (stateTimer * 2) + (i * 20), Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
		}

		// With 7 lines, the scroll restarts after (204 + 140) / 2 + 10 = 182 frames, when even the
		// last line is above the top.
		if (++stateTimer > ((PANEL_HEIGHT + (aboutLines.length * 20)) / 2) + 10)
		{
			stateTimer = 0;
		}
	}

	private void drawHelp(final Graphics g)
	{
		
		final int linesPerPage = 6;

		
		// Rounds up: 39 lines at 6 per page give 38 / 6 + 1 = 7 pages.
		helpPageCount = ((helpLines.length - 1) / linesPerPage) + 1;

		// stateTimer holds the page. Values outside 0..pages-1 wrap, so -1 becomes the last page.
		stateTimer = (stateTimer >= helpPageCount) || (stateTimer < 0) ? (stateTimer + helpPageCount)
				% helpPageCount : stateTimer;

		final int startIndex = stateTimer * linesPerPage;

		drawBackground();

		SpriteRenderer.addTextEntry((byte) 4, "游戏帮助", 89 + TileMap.cameraX, 30 + TileMap.cameraY, Graphics.HCENTER | Graphics.TOP,
				0xFFFFFF, 111);

		final int backFlags = Graphics.BOTTOM | Graphics.RIGHT;
		SpriteRenderer.addTextEntry((byte) 4, "返回", SCREEN_WIDTH + TileMap.cameraX, TileMap.cameraY + PANEL_HEIGHT,
				backFlags, 0xFFFFFF, 111);

		final int baseX = TileMap.cameraX + SCREEN_WIDTH / 2;
		final int baseY = TileMap.cameraY + 30 + 25;
		for (int i = 0; i < linesPerPage; i++)
		{
			if (startIndex + i >= helpLines.length)
			{
				break;
			}

			SpriteRenderer.addTextEntry((byte) 4, helpLines[startIndex + i], baseX, baseY + (i * 20),
					(Graphics.HCENTER | Graphics.TOP), 0xFFFFFF, 111);
		}

		final int arrowY = TileMap.cameraY + PANEL_HEIGHT - 30;
		// The back arrow is hidden on the first page, and the forward arrow is hidden on the last.
		if (stateTimer != 0)
		{
			SpriteRenderer.addTextEntry((byte) 4, "<<", 87 + TileMap.cameraX, arrowY, Graphics.RIGHT | Graphics.TOP,
					0xF0F0FF, 111);
		}

		if (stateTimer != (helpPageCount - 1))
		{
			SpriteRenderer.addTextEntry((byte) 4, ">>", 89 + TileMap.cameraX, arrowY, Graphics.LEFT | Graphics.TOP, 0xF0F0FF,
					111);
		}
	}

	private void drawSettings(final Graphics g)
	{
		drawBackground();

		SpriteRenderer.addTextEntry((byte) 4, "游戏设置", 89 + TileMap.cameraX, 30 + TileMap.cameraY, Graphics.HCENTER | Graphics.TOP,
				0xF0F0FF, 1);

		final String[] soundOptions = { "开", "关" };


		final String[] labels = { "声音" };


		for (int i = 0; i < labels.length; i++)
		{

			SpriteRenderer.addTextEntry((byte) 4, labels[i], 70 + TileMap.cameraX, 90 + 30 * i + TileMap.cameraY,
					Graphics.HCENTER | Graphics.TOP, 0x123456, 1);


			SpriteRenderer.addTextEntry((byte) 4, soundOptions[soundSetting], 110 + TileMap.cameraX, 90 + 30 * i
					+ TileMap.cameraY, Graphics.HCENTER | Graphics.TOP, 0x123456, 1);
		}
	}

	/**
	 * Key handling only changes state fields, and each screen reacts on its next paint. This is
	 * why menu choices go through selectPending.
	 */
	public void keyPressed(final int keyCode)
	{
		keyHeld = true;

		switch (currentState)
		{
			case STATE_SPLASH_1:
				 {
				 // Loads image 26, which the menus draw as their cursor, before leaving the
				 // splash.
				 SpriteRenderer.getImage(26);
				 changeState(STATE_SPLASH_2);
				 }

				 break;

			case STATE_SPLASH_2:
				 {
				 SpriteRenderer.getImage(26);
				 // The slot for image 48, the second splash image, is reset once that splash is
				 // left.
				 SpriteRenderer.resetImageSlot(48);
				 changeState(STATE_INTRO);
				 }
				break;

			case STATE_INTRO:
				if (!introSkipRequested)
				{
					introSkipRequested = true;
				}

				break;

			case STATE_MAIN_MENU:
			case STATE_GAME_MENU:
				switch (keyCode)
				{
					
					case KEY_FIRE:
					case KEY_SOFT_LEFT:
						// Ignores confirm during the first two frames after the menu opens.
						if (stateTimer > 1)
						{
							stateTimer = 0;
							selectPending = true;
						}

						break;

					case KEY_DOWN:
						// The cursor wraps: down from row 3 returns to row 0, and up from row 0
						// goes to row 3.
						if (menuIndex < 3)
						{
							menuIndex++;
						}
						else
						{
							menuIndex = 0;
						}

						break;

					case KEY_UP:
						if (menuIndex > 0)
						{
							menuIndex--;
						}
						else
						{
							menuIndex = 3;
						}

						break;

					case KEY_SOFT_RIGHT:
						if (currentState == STATE_GAME_MENU)
						{
							stateTimer = 0;
							// the game menu is opened only from play, so this returns to play.
							changeState(STATE_PLAYING);
						}
						break;
				}

				break;

			case STATE_HELP:
				switch (keyCode)
				{
					case KEY_BACK:
					case KEY_SOFT_RIGHT:
						stateTimer = 0;
						// previousState is whichever menu opened help.
						changeState(previousState);
						break;

					case KEY_LEFT:
						if (stateTimer > 0)
						{
							stateTimer--;
						}

						break;

					case KEY_RIGHT:
						if (stateTimer < helpPageCount - 1)
						{
							stateTimer++;
						}

						break;

					default:
						break;
				}

				break;

			case STATE_CREDITS:
				switch (keyCode)
				{
					case KEY_BACK:
					case KEY_SOFT_RIGHT:
						changeState(previousState);
						break;

					default:
						break;
				}

				break;

			case STATE_PLAYING:
				// The game receives every key first; the soft keys then also switch screens.
				game.handleKey(keyCode);
				switch (keyCode)
				{
				case KEY_SOFT_LEFT:
					changeState(STATE_GAME_MENU);
					break;
				case KEY_SOFT_RIGHT:
					changeState(STATE_PAUSED);
					break;
				}
				break;

			case STATE_PAUSE_MENU:
				switch (keyCode)
				{
				case KEY_FIRE:
				case KEY_SOFT_LEFT:

						switch (stateTimer)
						{
						case 0:
							// Restart returns to the first stage of the level group, so level 22
							// becomes 20, and lives are reset to 3.
							game.levelId = (byte)(game.levelId - (game.levelId % 10));
							showObjective = true;

							game.player.lives = 3;
							changeState(STATE_MISSION_BRIEF);
							break;

						case 1:
							changeState(STATE_MAIN_MENU);
							break;

						case 2:
							changeState(STATE_THANKS);
							break;
						}

						break;

					case KEY_DOWN:
						stateTimer = (stateTimer + 1) >= 3 ? 0 : stateTimer + 1;

						break;

					case KEY_UP:
						stateTimer = (stateTimer - 1) <= -1 ? 2 : stateTimer - 1;
						break;
				}

				break;

			case STATE_PAUSED:
				switch (keyCode)
				{
				case KEY_SOFT_RIGHT:
						changeState(STATE_PLAYING);
						break;
				}
				break;

			case STATE_DIALOG:
				switch (keyCode)
				{
				case KEY_FIRE:
				case KEY_5:
					if (!dialogClosing)
					{
						if (!dialogChoiceMode)
						{
							// Fire is ignored until the panel has finished opening, that is, until
							// stateTimer is above 4.
							if (stateTimer > 4)
							{
								// Each press scrolls one row until the last pair is shown, then
								// starts the closing animation. For example, 15 characters give 3
								// rows: two presses scroll and the third closes.
								if (textLineOffset < (dialogLines[0].toCharArray().length + 6) / 7 - 1)
								{
									textLineOffset++;
								}
								else
								{
									dialogClosing = true;
									stateTimer = 0;
								}
							}
						}
						else
						{
							switch (dialogType)
							{
								case 1:
									dialogClosing = true;
									stateTimer = 0;
									break;

								case 2:
									dialogClosing = true;
									stateTimer = 0;
									break;
							
								}
							}
						}
						break;

					case KEY_RIGHT:
						if (dialogChoiceMode)
						{
							dialogSelection = (byte) (dialogSelection == 0 ? 1 : 0);
						}

						break;

					case KEY_LEFT:
						if (dialogChoiceMode)
						{
							dialogSelection = (byte) (dialogSelection == 0 ? 1 : 0);
						}

						break;

					default:
						break;
				}

				break;

			// Any key leaves the blank screen for the send prompt.
			case STATE_BLANK:
				changeState(STATE_SEND_SMS);
				break;

			case STATE_SEND_SMS:
				// Every press raises the request again. The thread is started at most once until
				// it reports done, and done must be seen on a later key press before the sending
				// screen opens.
				LoaderThread.requested = true;

				if (!loadingThreadStarted)
				{
					loadingThreadStarted = true;

					new LoaderThread().start();
				}

				if (LoaderThread.done)
				{
					loadingThreadStarted = false;

					changeState(STATE_SENDING);
				}

				break;
		}
	}

	/**
	 * During play the player is updated on release, and keyHeld is then cleared.
	 */
	public void keyReleased(final int keyCode)
	{
		
		if (currentState == STATE_PLAYING)
		{
			game.updatePlayer();
		}

		keyHeld = false;
	}

	/**
	 * Three stacked rounded rectangles on layers 100-102: a white outline, a gray 0x8A8A8A outline
	 * 1 pixel in, and a filled 0x124F70 interior 2 pixels in. Dialog text on layer 103 is drawn
	 * above all three.
	 */
	public void drawPanel(final Graphics g, final int px, final int py, final int pw, final int ph)
	{
		
		final int borderColor = 0xFFFFFF;
		SpriteRenderer.addShapeEntry((byte) 0, px, py, pw, ph, 3, 3, false,
				Graphics.TOP | Graphics.LEFT, borderColor, 100);

		final int Gray = (138 << 16) | (138 << 8) | 138;
		SpriteRenderer.addShapeEntry((byte) 0, px + 1, py + 1, pw - 2, ph - 2, 3, 3,
				false, Graphics.TOP | Graphics.LEFT, Gray, 101);

		final int fillColor = 0x124F70;
		SpriteRenderer.addShapeEntry((byte) 0, px + 2, py + 2, pw - 3, ph - 3, 3, 3,
				true, Graphics.TOP | Graphics.LEFT, fillColor, 102);
	}

	/**
	 * 按层级排序后依次绘制渲染池中的所有条目, 然后将 {@code poolCount} 清零。
	 * 在每帧 {@link #paint} 结束时调用。
	 *
	 * @param g 目标画布
	 */
	private void flushSprites(final Graphics g)
	{
		sortSpriteQueue();

		for (int i = 0; i < SpriteRenderer.poolCount; i++)
		{
			SpriteRenderer.drawEntry(g, SpriteRenderer.poolOrder[i]);
		}

		
		SpriteRenderer.poolCount = 0;
	}

	/**
	 * 按 {@code lifeTime[]} 值从低到高对渲染队列做插入排序。
	 * 值越大越晚绘制（位于上层）。
	 */
	private void sortSpriteQueue()
	{
		int j = 0;
		int tmp = 0;

		for (int i = 1; i < SpriteRenderer.poolCount; i++)
		{
			
			// Only entries that are out of order are moved. The shift stops on strict less-than,
			// so entries with equal values are drawn in the order they were queued.
			if (SpriteRenderer.lifeTime[SpriteRenderer.poolOrder[i]] < SpriteRenderer.lifeTime[SpriteRenderer.poolOrder[i - 1]])
			{
				tmp = SpriteRenderer.poolOrder[i];
				j = i - 1;

				// The first shift is unconditional because entry i-1 is already known to be
				// larger; after that the loop shifts while earlier entries are still larger.
				do
				{
					SpriteRenderer.poolOrder[j + 1] = SpriteRenderer.poolOrder[j];
				}
				while (--j >= 0 && SpriteRenderer.lifeTime[tmp] < SpriteRenderer.lifeTime[SpriteRenderer.poolOrder[j]]);

				SpriteRenderer.poolOrder[j + 1] = tmp;
			}
		}
	}

	/**
	 * On return while paused, the state switches to playing with pauseRequested set and a repaint
	 * is requested. paint then runs one update and render before going back to the paused state.
	 */
	public void showNotify()
	{
		if (currentState == STATE_PAUSED)
		{
			changeState(STATE_PLAYING);
			pauseRequested = true;
			repaint();
		}
	}

	/**
	 * Hiding the canvas during play pauses it; other states are left unchanged.
	 */
	public void hideNotify()
	{
		if (currentState == STATE_PLAYING)
		{
			changeState(STATE_PAUSED);
		}
	}
	
	public void deleteSaveData()
	{
		try
		{
			// A failure, such as the store not existing yet, is printed and ignored.
			RecordStore.deleteRecordStore("csfktj");
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	private void openSaveData()
	{
		try
		{
			// Passing true creates the store if it is missing.
			recordStore = RecordStore.openRecordStore("csfktj", true);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the store from scratch: deleting and recreating it leaves exactly one record, which
	 * a fresh record store numbers 1, the id that loadProgress reads.
	 */
	public void saveProgress() throws Exception
	{
		deleteSaveData();
		openSaveData();

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		dos.writeBoolean(progressSaved);

		final byte[] bytes = baos.toByteArray();
		baos.close();
		dos.close();

		recordStore.addRecord(bytes, 0, bytes.length);
		recordStore.closeRecordStore();
	}


	public boolean loadProgress()
	{
		openSaveData();

		try
		{
			// Record 1 holds the single boolean written by saveProgress. A missing record or any
			// read error goes to the catch, which clears the flag.
			final byte[] data = recordStore.getRecord(1);

			final ByteArrayInputStream bais = new ByteArrayInputStream(data);

			final DataInputStream dis = new DataInputStream(bais);
			bais.close();
			dis.close();
			// Closing a ByteArrayInputStream has no effect, so the boolean can still be read after
			// close().
			progressSaved = dis.readBoolean();
			
			recordStore.closeRecordStore();

			return true;
		}
		catch (final Exception e)
		{
			progressSaved = false;
			e.printStackTrace();

			return false;
		}
	}
}
