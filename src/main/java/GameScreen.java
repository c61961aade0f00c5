/*
 * Runs a full-screen MIDP canvas as a state machine. The static state byte decides which draw
 * method paint runs and how keyPressed reacts, and setState is the usual way to change it: it
 * resets the shared frameCount and records previousState for the back keys. Most draw methods do
 * not paint directly; they queue image, text and shape entries in SpriteRenderer, and paint then
 * sorts and draws the whole queue once per frame. Play itself is handed to GameCanvas2 in
 * STATE_HUD, while the surrounding screens run timed sequences counted by frameCount. One boolean
 * is kept in a record store and read at construction; while it is false, starting a game first
 * goes through three rounds of a key-driven LoaderThread prompt and then saves it.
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

/**
 * Although there is one instance, state, frameCount, menuIndex and the other flags are static, so
 * every method below reads and writes the same copies.
 */
public final class GameScreen extends Canvas {

    /**
     * Copied into gameModel.levelId when main-menu option 0 starts a game.
     */
    public static byte savedStage = 0;
    /**
     * The 304 height is used by fillScreen and by the dialog and credits layout, while
     * screenHeight below is 320.
     */
    public static final int SCREEN_WIDTH_ORIG = 240;
    public static final int SCREEN_HEIGHT_ORIG = 304;
    public static final int LINE_HEIGHT = 16;
    protected static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    protected static final Font defaultFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
    protected static final Font largeFont = Font.getFont(0, 0, Font.SIZE_LARGE);
    /**
     * Negative values are the device codes for the navigation and soft keys as keyPressed receives
     * them.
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
     * Character codes of the digit keys ('0' is 48), with '*' and '#' below; drawLogo sends 48 to
     * simulate a key press.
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
    // 画面状态
    protected static final byte STATE_LOGO_A = -3;
    /**
     * paint maps these values to draw methods whose names differ: STATE_INTRO_ZOOM runs
     * drawObjective, STATE_LEVEL_SELECT runs drawHelp, STATE_OBJECTIVE runs drawCredits,
     * STATE_GAME_OVER runs drawPauseMenu, STATE_SAVE_WAIT runs drawSendMessage and STATE_SPLASH
     * runs drawSaveWait. Check paint and keyPressed before reusing one.
     */
    protected static final byte STATE_LOGO_B = -2;
    protected static final byte STATE_INIT = -1;
    protected static final byte STATE_TITLE_ANIM = 0;
    protected static final byte STATE_INTRO_ZOOM = 1;
    protected static final byte STATE_MAIN_MENU = 2;
    protected static final byte STATE_PLAY_SETUP = 3;
    protected static final byte STATE_PAUSE_HINT = 4;
    protected static final byte STATE_LEVEL_SELECT = 5;
    protected static final byte STATE_OBJECTIVE = 6;
    protected static final byte STATE_HUD = 7;
    protected static final byte STATE_GAME_OVER = 8;
    protected static final byte STATE_PAUSED = 9;
    protected static final byte STATE_DIALOG = 10;
    protected static final byte STATE_CREDITS_TEXT = 11;
    protected static final byte STATE_MESSAGE_SEND = 14;
    protected static final byte STATE_SETTINGS = 15;
    protected static final byte STATE_HELP = 16;
    protected static final byte STATE_SEND_PROMPT = 17;
    protected static final byte STATE_WIN = 18;
    protected static final byte STATE_THANKS = 19;
    protected static final byte STATE_EXIT_CONFIRM = 20;
    protected static final byte STATE_SAVE_WAIT = 21;
    protected static final byte STATE_SPLASH = 22;
    /**
     * Rounds of the LoaderThread prompt completed so far. drawSendMessage shows it plus one, and
     * drawSaveWait raises it until it passes 1.
     */
    int retryCount = 0;
    /**
     * Counts paints in drawSaveWait and goes back to 0 every 10.
     */
    int waitTicks = 0;
    /**
     * True while a LoaderThread started by keyPressed has not yet been seen done, so only one
     * thread is started per round.
     */
    static boolean connecting = false;
    /**
     * The only persisted value. When it is true, main-menu option 0 skips the prompt rounds and
     * goes straight to the objective screen.
     */
    boolean messageSent = false;
    GameCanvas2 gameModel;
    static GameScreen instance;
    /**
     * Starts at -2, STATE_LOGO_B, so the first screen drawn is the logo drawLogo shows for that
     * state.
     */
    static byte state = -2;
    static byte previousState = STATE_LOGO_A;
    /**
     * A per-state counter that setState zeroes. It also serves as the cursor in the game-over menu
     * and as the page index in help, so assigning it outside setState moves those too.
     */
    static int frameCount = 0;
    /**
     * Main-menu and in-game-menu cursor, always wrapped into 0..3 by keyPressed to match the four
     * selection cases.
     */
    static int menuIndex = 0;
    public static int renderCount = 0;
    public static boolean introStarted = false;
    /**
     * Set by keyPressed and consumed on the next paint by drawTitleMenu or drawLevelSelect, which
     * act on menuIndex and clear it.
     */
    public static boolean selectPending = false;
    static int screenWidth = 240;
    static int screenHeight = 320;
    /**
     * When true, drawObjective shows the text goal for levels 20 and 30; when false, it shows
     * image 33 instead.
     */
    static boolean objectiveShown = true;
    /**
     * Index of the first of the two 7-character rows the dialog shows.
     */
    byte scrollLine;
    /**
     * Read by drawDialog and keyPressed. It picks the dialog text and what closing the dialog
     * does: 0 leads to level 20 through drawFade, 1 marks a hostage and resumes play.
     */
    byte dialogResult;
    String[] dialogLines;
    boolean dialogClosing = false;
    /**
     * True for choice dialogs where left and right toggle dialogCursor; drawDialog clears it for
     * results 0 and 1, which switches to paged text.
     */
    boolean dialogSimple = true;
    byte dialogCursor;
    /**
     * Seven lines scrolled by drawCredits; the array length also sets the scroll period.
     */
    private static final String[] aboutLines = {
        "\u5173\u4e8e:", "\u6e38\u620f\u540d\u79f0:", "cs-\u53cd\u6050\u6218\u8b66", "\u5ba2\u670d\u7535\u8bdd:", "010-00000000",
        "\u5ba2\u670d\u90ae\u7bb1:", "support@mail.example"
    };
    /**
     * Shown six rows per page by drawHelp.
     */
    static final String[] helpLines = {
        "\u6e38\u620f\u63cf\u8ff0", "\u5728\u6df7\u4e71\u7684\u4f0a\u62c9\u514b\u6218\u4e89\u4e2d,",
        "\u6c64\u59c6\u5728\u7d27\u6025\u7684\u8bad\u7ec3\u4e2d\u7a81",
        "\u7136\u63a5\u5230\u4e0a\u7ea7\u7684\u547d\u4ee4",
        "\u53bb\u5bfb\u627e\u5931\u843d\u7684\u4eea\u5668\u5e76\u4e14",
        "\u53bb\u6700\u5371\u9669\u6050\u6016\u7684\u5730\u65b9\u62ef",
        "\u6551\u5371\u5728\u65e6\u5915\u7684\u4eba\u8d28\uff0c\u4ed6",
        "\u662f\u5426\u53ef\u4ee5\u6218\u80dc\u6b8b\u5fcd\u7684\u6050",
        "\u6016\u5206\u5b50\uff0c\u673a\u4f1a\u5c31\u628a",
        "\u63e1\u5728\u4f60\u624b\u4e2d", "", "", "\u6e38\u620f\u4f7f\u7528\u89c4\u5219",
        "\u6bcf\u9700\u8981\u5b8c\u6210\u76f8\u5e94\u7684",
        "\u4efb\u52a1\u624d\u53ef\u4ee5\u8fc7\u5173", "", "",
        "\u64cd\u4f5c\u65b9\u6cd5", "\u65b9\u5411\u952e\u5de6\u548c\u6570\u5b574:",
        "\u5411\u5de6\u79fb\u52a8", "\u65b9\u5411\u952e\u53f3\u548c\u6570\u5b576:",
        "\u5411\u53f3\u79fb\u52a8", "\u65b9\u5411\u952e\u4e0a\u548c\u6570\u5b572:",
        "\u5411\u4e0a\u8df3", "\u65b9\u5411\u952e\u4e0b\u548c\u6570\u5b578",
        "\u8db4\u4e0b", "\u6570\u5b575-\u4f7f\u7528\u6b66\u5668",
        "\u6570\u5b579-\u5207\u6362\u6b66\u5668", "\u6570\u5b573-\u5411\u4e0a\u5c04\u51fb",
        "\u6e38\u620f\u4e2d", "\u5de6\u8f6f\u952e-\u8c03\u51fa\u83dc\u5355",
        "\u53f3\u8f6f\u952e-\u6682\u505c/\u6062\u590d", "\u6e38\u620f\u8bf4\u660e",
        "\u673a\u67aa\uff1a\u4f7f\u7528\u65f6\u65e0\u9650\u5236",
        "\u624b\u96f7,\u706b\u7bad\u7b52", "\u4f7f\u7528\u65f6\u90fd\u6709\u6570\u91cf\u9650\u5236,",
        "\u53ea\u6709\u67aa\u53ef\u4ee5\u5411\u4e0a\u5c04\u51fb,",
        "\u6b66\u5668\u662f\u706b\u7bad\u7b52\u65f6\u4e0d\u80fd", "\u8db4\u4e0b"
    };
    /**
     * Computed by drawHelp on every paint and used by keyPressed to bound paging; it stays 0 until
     * drawHelp has run once.
     */
    private int helpPages;
    /**
     * Indexes the two-entry states array in drawSettings, so it must stay 0 or 1.
     */
    int soundIndex = 0;
    /**
     * True between a key press and its release.
     */
    static boolean keyHeld;
    /**
     * Set by showNotify so that the next STATE_HUD paint renders one game frame and then switches
     * to STATE_PAUSED.
     */
    boolean paused = false;
    /**
     * Opened by openSaveData and closed again at the end of each successful save or load.
     */
    RecordStore recordStore;
    private Object spare;

    /**
     * loadProgress runs before instance and gameModel are set, so it may only touch the record
     * store and messageSent.
     */
    public GameScreen() {
        setFullScreenMode(true);
        loadProgress();
        instance = this;
        gameModel = new GameCanvas2();
    }

    /**
     * Zeroing frameCount restarts the new state's timed sequence. previousState lets the help and
     * credits screens return to whichever state opened them.
     */
    public static void setState(byte QuestState) {
        GameScreen.frameCount = 0;
        GameScreen.previousState = GameScreen.state;
        GameScreen.state = QuestState;
    }

    /**
     * Queued at the camera position so that it sits at the top-left of the view; the menu, help
     * and settings screens use it as a backdrop.
     */
    private void drawHud() {
        SpriteRenderer.addImageEntry(34, TileMap.cameraX, TileMap.cameraY, 20, (byte) 0, 0);
    }

    private void drawThanks(Graphics g) {
        String[] lines = new String[]{"\u611f\u8c22\u4f7f\u7528"};
        for (int i = 0; i < lines.length; ++i) {
            SpriteRenderer.addTextEntry((byte) 4, lines[i], 120, 55 + i * 20, 16 | 1, 16777215, 1);
        }
        // setState left frameCount at 0, so the first paint makes it 1 and the ninth paint (9 > 8)
        // quits the MIDlet.
        if (++frameCount > 8) {
            GameMIDlet.quit();
        }
    }

    private void drawTitleMenu(Graphics g3d) {
        Font fnt = Font.getFont(0, 1, Font.SIZE_LARGE);
        TileMap.setCamera(0, 0);
        drawHud();
        // The cursor x wobbles between 43 and 39 through frameCount % 5, and y is 38 + 36 *
        // menuIndex; for example, option 2 sits at y 110.
        if (!selectPending) {
            int centerY = 50;
            SpriteRenderer.addImageEntry(9, 0, 0, 20, (byte) 0, 1);
            SpriteRenderer.addImageEntry(26, 43 - frameCount % 5, 38 + menuIndex * 36, 20, (byte) 0, 2);

        } else {
            switch (menuIndex) {
                case 0:
                    // Starts from savedStage. Without the persisted flag the prompt screens come
                    // first; with it, the objective screen follows directly.
                    gameModel.levelId = savedStage;
                    objectiveShown = true;
                    if (!messageSent) {
                        setState(STATE_EXIT_CONFIRM);
                    } else {
                        setState(STATE_INTRO_ZOOM);
                    }
                    break;
                case 1:
                    setState(STATE_LEVEL_SELECT);
                    // setState zeroed frameCount and the frameCount++ at the end of this call
                    // would make it 1. Starting from -1 makes it 0, so help opens on its first
                    // page.
                    frameCount = -1;
                    break;
                case 2:
                    setState(STATE_OBJECTIVE);
                    break;
                case 3:
                    setState(STATE_THANKS);
                    break;
            }
            // Resetting the cursor and the pending flag makes the next screen start fresh and
            // keeps this selection from firing twice.
            menuIndex = 0;
            selectPending = false;
        }
        frameCount++;
    }

    private void drawLevelSelect() {
        drawHud();
        // paint has translated the Graphics by the negative camera offset, so this menu is queued
        // at the camera position to appear at the top-left of the screen.
        int worldX = gameModel.stage.cameraX;
        int worldY = gameModel.stage.cameraY;
        if (selectPending) {
            for (int i = 0; i < 5; i++) {
            }
            switch (menuIndex) {
                case 0:
                    setState(STATE_HUD);
                    break;
                case 1:
                    setState(STATE_LEVEL_SELECT);
                    // Same -1 trick as in drawTitleMenu, so help opens on page 0.
                    frameCount = -1;
                    break;
                case 2:
                    setState(STATE_MAIN_MENU);
                    break;
                case 3:
                    setState(STATE_THANKS);
                    break;
            }
            menuIndex = 0;
            selectPending = false;
        } else {
            int centerY = 50 + 0;
            SpriteRenderer.addImageEntry(10, worldX, worldY, 20, (byte) 0, 1);
            SpriteRenderer.addImageEntry(26, worldX + 43 - frameCount % 5, worldY + 38 + menuIndex * 36, 20, (byte) 0, 2);
        }
        frameCount++;
    }

    public void fillScreen(Graphics g, int color) {
        // The fill is relative to the current translation origin and covers 240 by 304.
        g.setColor(color);
        g.fillRect(0, 0, SCREEN_WIDTH_ORIG, SCREEN_HEIGHT_ORIG);
    }

    private void drawLevelClear() {
        // The text slides down 5 pixels per frame and is capped at 152 from frame 31 on (155
        // becomes 152). After 40 frames the main menu returns.
        if (++frameCount > 40) {
            setState(STATE_MAIN_MENU);
        } else {
            int y = Math.min(frameCount * 5, 152);
            TileMap.setCamera(0, 0);
            SpriteRenderer.addImageEntry(39, 0, 0, 20, (byte) 0, 0);
            SpriteRenderer.addTextEntry((byte) 4, "\u606d\u559c\u8fc7\u5173", 120, y, 16 | 1, 16777215, 0);
        }
    }

    /**
     * Draws straight onto the Graphics instead of the sprite queue, on a white background.
     */
    private void drawLogo(Graphics g, int i) {
        Image img = null;
        switch (i) {
            case STATE_LOGO_A:
                img = SpriteRenderer.getImage(36);
                break;
            case STATE_LOGO_B:
                img = SpriteRenderer.getImage(48);
                break;
        }
        // Frames 1 to 14 show the image, and the 15th paint calls keyPressed as if a key had been
        // pressed, so the logo advances without user input.
        if (++GameScreen.frameCount < 15) {
            fillScreen(g, 16777215);
            g.drawImage(img, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            keyPressed(48);
        }
    }

    private void drawSplash() {
        SpriteRenderer.addImageEntry(57, 0, 0, 20, (byte) 0, 0);
    }

    /**
     * retryCount starts at 0, so the first round shows 1 and the third shows 3. The first two
     * lines use the 32|1 (BOTTOM|HCENTER) anchor and the rest use TOP|HCENTER.
     */
    private void drawSendMessage(Graphics g, int messageIndex) {
        fillScreen(g, 0);
        SpriteRenderer.addTextEntry((byte) 4, "\u53d1\u9001\u7b2c" + (messageIndex + 1) + "\u6761", 120, 92, 32 | 1, 16777215, 20);
        SpriteRenderer.addTextEntry((byte) 4, "\u4e0d\u542b\u901a\u4fe1\u8d39", 120, 122, 32 | 1, 16777215, 20);
        SpriteRenderer.addTextEntry((byte) 4, "\u5ba2\u670d\u7535\u8bdd", 120, 152, 16 | 1, 16777215, 20);
        SpriteRenderer.addTextEntry((byte) 4, "010-00000000", 120, 182, 16 | 1, 16777215, 20);
        SpriteRenderer.addTextEntry((byte) 4, "\u6309\u4efb\u610f\u952e\u53d1\u9001", 120, 212, 16 | 1, 16777215, 20);
    }

    private void drawSaveWait(Graphics g) {
        fillScreen(g, 0);
        SpriteRenderer.addTextEntry((byte) 4, "\u8bf7\u7a0d\u7b49...", 120, 152, 32 | 1, 16777215, 20);
        // Every 10 paints decides whether another prompt round is needed.
        if (++waitTicks >= 10) {
            waitTicks = 0;
            // After two rounds have increased retryCount, the third pass sets the flag, stores it
            // and moves on to the objective screen.
            if (retryCount > 1) {
                messageSent = true;
                try {
                    saveProgress();
                } catch (Exception ex) {
                }
                setState(STATE_INTRO_ZOOM);
            } else {
                retryCount++;
                // Clearing done means the next round's key press has to wait for a fresh
                // LoaderThread result before it can advance.
                LoaderThread.done = false;
                setState(STATE_SAVE_WAIT);
            }
        }
    }

    /**
     * Every branch either draws directly or queues entries. flushSprites at the end draws and
     * empties the queue, and the state can change during the branch, taking effect on the next
     * paint.
     */
    protected void paint(Graphics g) {
        g.setFont(largeFont);
        switch (state) {
            case STATE_LOGO_A:
                drawLogo(g, STATE_LOGO_A);
                break;
            case STATE_LOGO_B:
                drawLogo(g, STATE_LOGO_B);
                break;
            case STATE_TITLE_ANIM:
                drawIntroAnim();
                break;
            case STATE_INTRO_ZOOM:
                drawObjective(g);
                break;
            case STATE_MAIN_MENU:
                fillScreen(g, 0);
                drawTitleMenu(g);
                break;
            case STATE_PLAY_SETUP:
                // These states lay out their entries in world coordinates by adding the camera
                // offset, and this translation brings them back on screen.
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawLevelSelect();
                break;
            case STATE_PAUSE_HINT:
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                fillScreen(g, 0);
                drawSettings(g);
                break;
            case STATE_LEVEL_SELECT:
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                fillScreen(g, 0);
                drawHelp(g);
                break;
            case STATE_OBJECTIVE:
                fillScreen(g, 0);
                drawCredits(g);
                break;
            case STATE_HUD:
                // Game logic advances only here, once per paint, before rendering.
                gameModel.update();
                gameModel.render(g, true);
                renderCount++;
                // Switches the state directly instead of through setState, so frameCount and
                // previousState keep their values; the next paint takes the STATE_PAUSED branch.
                if (paused) {
                    state = STATE_PAUSED;
                }
                break;
            case STATE_GAME_OVER:
                fillScreen(g, 0);
                drawPauseMenu();
                break;
            case STATE_PAUSED:
                // Draws the label in black without clearing first, so it appears over whatever the
                // last frame left on screen. Clearing paused keeps the next resume from pausing
                // again.
                g.setColor(0);
                g.drawString("\u6682\u505c", 120, 152, 16 | 1);
                paused = false;
                break;
            case STATE_DIALOG:
                gameModel.render(g, true);
                drawDialog(g, TileMap.cameraX, TileMap.cameraY);
                renderCount++;
                break;
            case STATE_MESSAGE_SEND:
                gameModel.render(g, false);
                drawDoorTransition(g);
                break;
            case STATE_SETTINGS:
                drawFade(g);
                break;
            case STATE_HELP:
                drawGameScene(g);
                break;
            case STATE_WIN:
                fillScreen(g, 0);
                drawLevelClear();
                break;
            case STATE_THANKS:
                fillScreen(g, 0);
                drawThanks(g);
                break;
            case STATE_EXIT_CONFIRM:
                drawSplash();
                break;
            case STATE_SAVE_WAIT:
                drawSendMessage(g, retryCount);
                break;
            case STATE_SPLASH:
                drawSaveWait(g);
                break;
            default:
                break;
        }
        // Draws everything queued this frame in sorted order.
        this.flushSprites(g);
        g.setColor(0);
        // Blacks out everything to the right of and below the 240 by 320 area measured from the
        // camera origin, hiding drawing that spills past it.
        g.fillRect(TileMap.cameraX + 240, TileMap.cameraY, 240, 320);
        g.fillRect(TileMap.cameraX, TileMap.cameraY + 320, 240, 320);
    }

    /**
     * Plays the walk-in at the start of a level. The player is hidden and held in a fixed state
     * until posX passes 25, and then play begins. Levels 0 and 20 to 22 use state 1 and leave with
     * state 9; levels 30 to 32 use state 32 with offsetX 4, which is reset to 0 on exit. For other
     * levelIds this method never changes the state.
     */
    private void drawGameScene(Graphics g) {
        switch (gameModel.levelId) {
            case 20:
            case 21:
            case 22:
            case 0:
                gameModel.player.visible = false;
                if (gameModel.player.state != 1) {
                    gameModel.player.setState((byte) 1);
                }
                if (gameModel.player.posX > 25) {
                    setState(STATE_HUD);
                    PlayerActor.paused = false;
                    gameModel.player.setState((byte) 9);
                }
                break;
            case 30:
            case 31:
            case 32:
                PlayerActor.offsetX = 4;
                gameModel.player.visible = false;
                if (gameModel.player.state != 32) {
                    gameModel.player.setState((byte) 32);
                }
                if (gameModel.player.posX > 25) {
                    setState(STATE_HUD);
                    PlayerActor.paused = false;
                    PlayerActor.offsetX = 0;
                }
                break;
        }
        gameModel.player.updateState();
        // Pins the camera to x 0 while keeping its current y.
        gameModel.stage.setCamera(0, gameModel.stage.cameraY);
        gameModel.render(g, true);
    }

    /**
     * After a key sets introStarted, two black bars grow from the top and bottom edges by 5 pixels
     * per frame, capped at half the screen. With screenHeight 320, the check passes when
     * frameCount is 32, so the menu appears on the 33rd frame. The lower bar uses 32|4
     * (BOTTOM|LEFT) so that it grows up from the bottom edge.
     */
    private void drawIntroAnim() {
        if (introStarted) {
            SpriteRenderer.addShapeEntryNoArc((byte) 1, 0, 0, screenWidth, Math.min(screenHeight / 2, frameCount * 5), true, 16 | 4, 0, 1);
            SpriteRenderer.addShapeEntryNoArc((byte) 1, 0, screenHeight, screenWidth, Math.min(screenHeight / 2, frameCount * 5), true, 32 | 4, 0, 1);
            if ((frameCount++) * 5 >= screenHeight / 2) {
                setState(STATE_MAIN_MENU);
            }
        }
        // The title image is queued on every paint, both before and during the bar animation.
        SpriteRenderer.addImageEntry(38, 0, 0, 20, (byte) 0, 0);
    }

    /**
     * Lays out the three-item menu shown for STATE_GAME_OVER. frameCount is the cursor here: this
     * method never increments it, and keyPressed keeps it in 0..2, giving cursor y = 113 + 20 *
     * frameCount.
     */
    private void drawPauseMenu() {
        gameModel.stage.setCamera(0, 0);
        SpriteRenderer.addImageEntry(13, 24, 5, 20, (byte) 0, 0);
        // 17 is TOP|HCENTER (16|1), used as the text anchor.
        int centerY = 17;
        SpriteRenderer.addTextEntry((byte) 4, "\u7ee7\u7eed\u6e38\u620f", screenWidth / 2, 110, centerY, 16777215, 1);
        SpriteRenderer.addTextEntry((byte) 4, "\u56de\u4e3b\u83dc\u5355", screenWidth / 2, 130, centerY, 16777215, 1);
        SpriteRenderer.addTextEntry((byte) 4, "\u9000\u51fa\u6e38\u620f", screenWidth / 2, 150, centerY, 16777215, 1);
        SpriteRenderer.addImageEntry(26, 50 + 20, 113 + frameCount * 20, 20, (byte) 0, 0);
    }

    /**
     * setState leaves frameCount at 0, so the goal is queued on the second paint, the level is
     * started on the third, and on the sixteenth the door transition begins.
     */
    private void drawObjective(Graphics g) {
        if (frameCount == 1) {
            int iconX = gameModel.stage.cameraX + (screenWidth / 2) - 44;
            int iconY = gameModel.stage.cameraY + (screenHeight / 2) - 40;
            fillScreen(g, 0);
            switch (gameModel.levelId) {
                case 0:
                    // Show Text Objective
                    SpriteRenderer.addTextEntry((byte) 4, "\u76ee\u6807\uff1a\u6467\u6bc1\u6240\u6709\u7684\u9776\u5b50", 10, 140, 20, 16777215, 10);
                    objectiveShown = true;
                    break;
                case 20:
                    // Show Hostage Icon OR Text
                    if (objectiveShown) {
                        SpriteRenderer.addTextEntry((byte) 4, "\u76ee\u6807\uff1a\u89e3\u6551\u6240\u6709\u4eba\u8d28", 10, 140, 20, 16777215, 10);
                    } else {
                        // Image 33 is placed 31 pixels left of centre and at mid-height.
                        SpriteRenderer.addImageEntry(33, gameModel.stage.cameraX + (screenWidth / 2) - 31, gameModel.stage.cameraY + (screenHeight / 2), 20, (byte) 0, 200);
                    }
                    break;
                case 30:
                    if (objectiveShown) {
                        SpriteRenderer.addTextEntry((byte) 4, "\u76ee\u6807\uff1a\u627e\u5230\u9057\u5931\u7684\u8bbe\u5907", 10, 140, 20, 16777215, 10);
                    } else {
                        SpriteRenderer.addImageEntry(33, gameModel.stage.cameraX + (screenWidth / 2) - 31, gameModel.stage.cameraY + (screenHeight / 2), 20, (byte) 0, 200);
                    }
                    break;
                case 21:
                case 22:
                case 31:
                case 32:
                    SpriteRenderer.addImageEntry(33, gameModel.stage.cameraX + (screenWidth / 2) - 31, gameModel.stage.cameraY + (screenHeight / 2), 20, (byte) 0, 200);
                    break;
            }
        }
        if (frameCount == 2) {
            // Called only once per visit, because frameCount passes 2 just once.
            gameModel.startLevel();
            SpriteRenderer.getImage(27);
        }
        if (frameCount == 15) {
            setState(STATE_MESSAGE_SEND);
        }
        frameCount++;
    }

    /**
     * The frame counter drives both the opening and closing of the box. Once the box is open,
     * dialogResult picks the text, and keyPressed pages through it or starts closing.
     */
    private void drawDialog(Graphics g, int left, int top) {
        g.setFont(smallFont);
        if (dialogClosing) {
            if (frameCount < 4) {
                // The box shrinks while closing. At frame 0 it is 40 high at top + 264; at frame 3
                // it is 10 high at top + 279.
                drawBox(g, left, top + SCREEN_HEIGHT_ORIG - 20 - 5 * (4 - frameCount), 239, 10 * (4 - frameCount));
            } else {
                // Runs on the first paint at or after frame 4 while closing, then clears
                // dialogClosing so this branch runs only once.
                switch (dialogResult) {
                    case 0:
                        gameModel.levelId = 20;
                        setState(STATE_SETTINGS);
                        objectiveShown = true;
                        break;
                    case 1:
                        PlayerActor.frameCount++;
                        // Indexes hostages by levelId - 20, so it relies on levelId being at least
                        // 20. It sets the third field of the selected entry to 2.
                        gameModel.stage.hostages[gameModel.levelId - 20][TileMap.selectedIndex][2] = 2;
                        gameModel.player.setState((byte) 9);
                        setState(STATE_HUD);
                        break;
                }
                dialogClosing = false;
            }
        } else if (frameCount < 4) {
            // The box grows while opening. At frame 0 it has height 0 at top + 296; at frame 3 it
            // is 30 high at top + 272. After that it stays 40 high at top + 264.
            drawBox(g, left, top + SCREEN_HEIGHT_ORIG - 8 - 8 * frameCount, 239, 10 * frameCount);
            // Resetting on every opening frame makes each dialog start on its first row with the
            // cursor on the first choice.
            scrollLine = 0;
            dialogCursor = 0;
        } else {
            drawBox(g, left, top + SCREEN_HEIGHT_ORIG - 8 - 32, 239, 40);
            switch (dialogResult) {
                case 0:
                    dialogSimple = false;
                    dialogLines = new String[]{"\u4efb\u52a1\u5b8c\u6210"};
                    break;
                case 1:
                    dialogSimple = false;
                    dialogLines = new String[]{"\u8c22\u8c22"};
                    break;
            }
            if (!dialogSimple) {
                // two lines of up to 7 characters each, starting at scrollLine
                for (int i = scrollLine; i < 2 + scrollLine; i++) {
                    // (length + 6) / 7 is the number of 7-character rows, and the last row takes
                    // the rest of the string. A 10-character text gives 2 rows: row 0 is
                    // characters 0 to 6 and row 1 is substring(7). A 4-character text gives 1 row,
                    // drawn whole.
                    if (i >= (dialogLines[0].toCharArray().length + 7 - 1) / 7 - 1) {
                        SpriteRenderer.addTextEntry((byte) 4, dialogLines[0].substring(i * 7), left + 120, top + SCREEN_HEIGHT_ORIG - 36 + 19 * (i - scrollLine), 16 | 1, 16777215, 103);
                        break;
                    }
                    SpriteRenderer.addTextEntry((byte) 4, dialogLines[0].substring(i * 7, i * 7 + 7), left + 120, top + SCREEN_HEIGHT_ORIG - 36 + 19 * (i - scrollLine), 16 | 1, 16777215, 103);
                }
            }
        }
        // Keeps the counter bounded while staying above 4, so the opening animation is not
        // replayed and keyPressed's frameCount > 4 check still passes.
        frameCount = frameCount > 100 ? 5 : frameCount + 1;
    }

    /**
     * Two black bars close in from the left and right edges by 4 pixels per frame; at frame 23
     * each is 92 pixels wide. After that, levelId 99 leads to the level-clear screen, and any
     * other levelId replays the objective screen for the current level.
     */
    private void drawFade(Graphics g) {
        gameModel.stage.setCamera(0, 0);
        if (frameCount < 24) {
            int shatter = frameCount;
            SpriteRenderer.addShapeEntryNoArc((byte) 1, 0, 0, shatter * 4, 320, true, 16 | 4, 0, 200);
            SpriteRenderer.addShapeEntryNoArc((byte) 1, 240 - shatter * 4, 0, shatter * 4, 320, true, 16 | 4, 0, 200);
        } else {
            if (gameModel.levelId == 99) {
                objectiveShown = true;
                setState(STATE_WIN);
                PlayerActor.frameCount = 0;
            } else {
                setState(STATE_INTRO_ZOOM);
            }
        }
        frameCount++;
    }

    /**
     * At frame 1 each half is 120 pixels wide and covers the view. The halves narrow by 4 pixels
     * per frame away from the centre, down to 32 at frame 23, and at frame 24 the walk-in state
     * starts.
     */
    private void drawDoorTransition(Graphics g) {
        if (frameCount < 24) {
            SpriteRenderer.addShapeEntryNoArc((byte) 1, gameModel.stage.cameraX, gameModel.stage.cameraY, 120 - (frameCount - 1) * 4, 320, true, 16 | 4, 0, 200);
            SpriteRenderer.addShapeEntryNoArc((byte) 1, gameModel.stage.cameraX + 120 + (frameCount - 1) * 4, gameModel.stage.cameraY, 120 - (frameCount - 1) * 4, 320, true, 16 | 4, 0, 201);
        } else {
            setState(STATE_HELP);
        }
        frameCount++;
    }

    /**
     * The lines scroll up 2 pixels per frame from y 304. With 7 lines the loop restarts after (304
     * + 140) / 2 + 10 = 232 frames. The shift applies to the whole cameraX + 240, giving x 120
     * when cameraX is 0.
     */
    private void drawCredits(Graphics g) {
        fillScreen(g, 0);
        g.setFont(smallFont);
        for (int i = 0; i < aboutLines.length; i++) {
            SpriteRenderer.addTextEntry((byte) 4, aboutLines[i], gameModel.stage.cameraX + 240>>>1, gameModel.stage.cameraY + 304 - frameCount * 2 + 20 * i, 16 | 1, 16777215, 1);
        }
        if (++frameCount > (304 + aboutLines.length * 20) / 2 + 10) {
            frameCount = 0;
        }
    }

    /**
     * helpPages is the page count rounded up; the 40 help lines give (40 - 1) / 6 + 1 = 7 pages,
     * and the last page shows the remaining 4. An out-of-range page wraps, so -1 becomes 6. The
     * arrows are hidden on the first and last pages.
     */
    private void drawHelp(Graphics g) {
        int rows = 6;
        helpPages = (helpLines.length - 1) / 6 + 1;
        if (frameCount >= helpPages || frameCount < 0) {
            frameCount = (frameCount + helpPages) % helpPages;
        }
        int i = frameCount * 6;
        drawHud();
        SpriteRenderer.addTextEntry((byte) 4, "\u6e38\u620f\u5e2e\u52a9", 121 + gameModel.stage.cameraX, 30 + gameModel.stage.cameraY, 16 | 1, 16777215, 111);
        // Anchored with 32|8 (BOTTOM|RIGHT) to the bottom-right corner of the 240 by 304 area.
        SpriteRenderer.addTextEntry((byte) 4, "\u8fd4\u56de", 240 + gameModel.stage.cameraX, gameModel.stage.cameraY + 304, 32 | 8, 16777215, 111);
        for (int x = 0; x < 6 && i + x < helpLines.length; x++) {
            SpriteRenderer.addTextEntry((byte) 4, helpLines[i + x], this.gameModel.stage.cameraX + 120, 55 + x * 20 + this.gameModel.stage.cameraY, 16 | 1, 16777215, 111);
        }
        if (frameCount != 0) {
            SpriteRenderer.addTextEntry((byte) 4, "<<", 119 + this.gameModel.stage.cameraX, 174 + this.gameModel.stage.cameraY, 16 | 8, 15790335, 111);
        }
        if (frameCount != helpPages - 1) {
            SpriteRenderer.addTextEntry((byte) 4, ">>", 121 + this.gameModel.stage.cameraX, 174 + this.gameModel.stage.cameraY, 16 | 4, 15790335, 111);
        }
    }

    /**
     * Lists one setting, whose value label is picked by soundIndex.
     */
    private void drawSettings(Graphics g) {
        drawHud();
        SpriteRenderer.addTextEntry((byte) 4, "\u6e38\u620f\u8bbe\u7f6e", 121 + this.gameModel.stage.cameraX, 30 + this.gameModel.stage.cameraY, 16 | 1, 15790335, 1);
        String[] names = {"\u58f0\u97f3"};
        String[] states = {"\u5f00", "\u5173"};
        for (int i = 0; i < names.length; i++) {
            SpriteRenderer.addTextEntry((byte) 4, names[i], 70 + this.gameModel.stage.cameraX, 90 + 30 * i + this.gameModel.stage.cameraY, 16 | 1, 1193046, 1);
            SpriteRenderer.addTextEntry((byte) 4, states[this.soundIndex], 110 + this.gameModel.stage.cameraX, 90 + 30 * i + this.gameModel.stage.cameraY, 16 | 1, 1193046, 1);
        }
    }

    /**
     * Handles key events separately from paint. Most branches only move cursors or set flags, and
     * the paint methods then act on them.
     */
    public void keyPressed(int qwerty) {
        keyHeld = true;
        switch (state) {
            case STATE_LOGO_A:
                SpriteRenderer.getImage(26);
                setState(STATE_LOGO_B);
                break;
            case STATE_LOGO_B:
                // Slot 48 holds the image drawLogo uses for STATE_LOGO_B, which is not shown again
                // after this point.
                SpriteRenderer.resetImageSlot(48);
                setState(STATE_TITLE_ANIM);
                break;
            case STATE_TITLE_ANIM:
                // The first key press starts the bar animation; later presses in this state do
                // nothing.
                if (!introStarted) {
                    introStarted = true;
                }
                break;
            case STATE_MAIN_MENU:
            case STATE_PLAY_SETUP:
                switch (qwerty) {
                    case KEY_SOFT_RIGHT:
                        // Soft-right only backs out of the in-game menu, which is opened only from play.
                        if (state == STATE_PLAY_SETUP) {
                            frameCount = 0;
                            setState(STATE_HUD);
                        }
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        // Because the counter must exceed 1, selection needs at least two painted
                        // frames after entering the menu or after the previous selection.
                        if (frameCount > 1) {
                            frameCount = 0;
                            selectPending = true;
                        }
                        break;
                    case KEY_DOWN:
                        // The cursor wraps from 3 to 0 and, below, from 0 to 3.
                        if (menuIndex < 3) {
                            menuIndex++;
                        } else {
                            menuIndex = 0;
                        }
                        break;
                    case KEY_UP:
                        if (menuIndex > 0) {
                            menuIndex--;
                        } else {
                            menuIndex = 3;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_LEVEL_SELECT:
                switch (qwerty) {
                    // Returns to whichever state opened help, either the main menu or the in-game
                    // menu.
                    case KEY_BACK:
                    case KEY_SOFT_RIGHT:
                        frameCount = 0;
                        setState(previousState);
                        break;
                    case KEY_RIGHT:
                        // Paging stops at the first and last page here, even though drawHelp would
                        // wrap.
                        if (frameCount < helpPages - 1) {
                            frameCount++;
                        }
                        break;
                    case KEY_LEFT:
                        if (frameCount > 0) {
                            frameCount--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_OBJECTIVE:
                switch (qwerty) {
                    case KEY_BACK:
                    case KEY_SOFT_RIGHT:
                        setState(previousState);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_HUD:
                // The game sees every key first; the two soft keys then also change the screen.
                gameModel.handleKey(qwerty);
                switch (qwerty) {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_PAUSED);
                        break;
                    case KEY_SOFT_LEFT:
                        setState(STATE_PLAY_SETUP);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_GAME_OVER:
                switch (qwerty) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        switch (frameCount) {
                            case 0:
                                // restart from the first stage of the current mission
                                this.gameModel.levelId = (byte) (this.gameModel.levelId - this.gameModel.levelId % 10);
                                objectiveShown = true;
                                this.gameModel.player.lives = 3;
                                setState(STATE_INTRO_ZOOM);
                                break;
                            case 1:
                                setState(STATE_MAIN_MENU);
                                break;
                            case 2:
                                setState(STATE_THANKS);
                                break;
                        }
                        break;
                    case KEY_DOWN:
                        // The cursor wraps through 0, 1, 2 in both directions.
                        frameCount = frameCount + 1 >= 3 ? 0 : frameCount + 1;
                        break;
                    case KEY_UP:
                        frameCount = frameCount - 1 <= -1 ? 2 : frameCount - 1;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_PAUSED:
                switch (qwerty) {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_HUD);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_DIALOG:
                switch (qwerty) {
                    case KEY_FIRE:
                    case KEY_5:
                        if (!this.dialogClosing) {
                            if (!this.dialogSimple) {
                                // frameCount > 4 makes sure the opening animation has finished
                                // before a key can page or close the dialog.
                                if (frameCount > 4) {
                                    // Advances one row until the last row is showing (the same row
                                    // count as in drawDialog); the next press starts the closing
                                    // animation.
                                    if (this.scrollLine < (this.dialogLines[0].toCharArray().length + 7 - 1) / 7 - 1) {
                                        this.scrollLine = (byte) (this.scrollLine + 1);
                                    } else {
                                        this.dialogClosing = true;
                                        frameCount = 0;
                                    }
                                }
                            } else {
                                // In simple mode only results 1 and 2 close on fire; any other
                                // result ignores it.
                                switch (this.dialogResult) {
                                    case 1:
                                    case 2:
                                        this.dialogClosing = true;
                                        frameCount = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case KEY_RIGHT:
                        if (this.dialogSimple) {
                            this.dialogCursor = this.dialogCursor == 0 ? (byte) 1 : (byte) 0;
                        }
                        break;
                    case KEY_LEFT:
                        if (this.dialogSimple) {
                            this.dialogCursor = this.dialogCursor == 0 ? (byte) 1 : (byte) 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_EXIT_CONFIRM:
                // Any key moves on to the first prompt round.
                setState(STATE_SAVE_WAIT);
                break;
            case STATE_SAVE_WAIT:
                // Each press sets the request flag and starts at most one LoaderThread per round.
                // The state advances only on a press that finds done already true, so after the
                // thread finishes, one more key press is needed.
                LoaderThread.requested = true;
                if (!connecting) {
                    connecting = true;
                    new LoaderThread().start();
                }
                if (LoaderThread.done) {
                    connecting = false;
                    setState(STATE_SPLASH);
                }
                break;
            default:
                break;
        }
    }

    /**
     * During play the game is told about the release before keyHeld is cleared.
     */
    public void keyReleased(int key) {
        if (state == STATE_HUD) {
            gameModel.updatePlayer();
        }
        keyHeld = false;
    }

    /**
     * Queues an outline, an inset outline and a filled inset rectangle, all with 3-pixel rounded
     * corners and the TOP|LEFT anchor (16|4). Their final arguments are 100, 101 and 102, and the
     * dialog text uses 103.
     */
    public void drawBox(Graphics g, int x, int y, int w, int h) {
        SpriteRenderer.addShapeEntry((byte) 0, x, y, w, h, 3, 3, false, 16 | 4, 16777215, 100);
        SpriteRenderer.addShapeEntry((byte) 0, x + 1, y + 1, w - 2, h - 2, 3, 3, false, 16 | 4, 9079434, 101);
        SpriteRenderer.addShapeEntry((byte) 0, x + 2, y + 2, w - 3, h - 3, 3, 3, true, 16 | 4, 1199984, 102);
    }

    private void flushSprites(Graphics g) {
        sortSprites();
        for (int i = 0; i < SpriteRenderer.poolCount; i++) {
            SpriteRenderer.drawEntry(g, SpriteRenderer.poolOrder[i]);
        }
        // Emptying the queue makes every paint start from nothing, so each draw method has to
        // queue its entries again on every frame.
        SpriteRenderer.poolCount = 0;
    }

    // insertion sort of the queued sprites by depth
    private void sortSprites() {
        int i = 0;
        for (int j = 1; j < SpriteRenderer.poolCount; j++) {
            // The comparison is strict, so entries with equal lifeTime keep the order they were
            // queued in. For example, keys 2, 1, 1 in queue order 0, 1, 2 draw as 1, 2, 0.
            if (SpriteRenderer.lifeTime[SpriteRenderer.poolOrder[j]] < SpriteRenderer.lifeTime[SpriteRenderer.poolOrder[j - 1]]) {
                int key = SpriteRenderer.poolOrder[j];
                i = j - 1;
                do {
                    SpriteRenderer.poolOrder[i + 1] = SpriteRenderer.poolOrder[i];
                    i--;
                } while (i >= 0 && SpriteRenderer.lifeTime[key] < SpriteRenderer.lifeTime[SpriteRenderer.poolOrder[i]]);
                SpriteRenderer.poolOrder[i + 1] = key;
            }
        }
    }

    /**
     * Resuming from a system pause goes back to STATE_HUD for one rendered frame; paint then drops
     * to STATE_PAUSED, which the player leaves with the right soft key.
     */
    public void showNotify() {
        if (state == STATE_PAUSED) {
            setState(STATE_HUD);
            paused = true;
            repaint();
        }
    }

    /**
     * Any hide during play becomes a pause, so game logic stops advancing while the canvas is
     * hidden.
     */
    public void hideNotify() {
        if (state == STATE_HUD) {
            setState(STATE_PAUSED);
        }
    }

    /**
     * A failure, for example a store that does not exist yet, is printed and ignored.
     */
    public void deleteSaveData() {
        try {
            RecordStore.deleteRecordStore("csfktj");
        } catch (Exception nex) {
            nex.printStackTrace();
        }
    }

    private void openSaveData() {
        try {
            // The true argument creates the store if it is missing. On failure, recordStore keeps
            // its previous value.
            recordStore = RecordStore.openRecordStore("csfktj", true);
        } catch (Exception nex) {
            nex.printStackTrace();
        }
    }

    /**
     * Deleting and recreating the store makes the new record the first one, with ID 1, which is
     * the ID loadProgress reads.
     */
    public void saveProgress() throws Exception {
        deleteSaveData();
        openSaveData();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeBoolean(messageSent);
        byte[] record = baos.toByteArray();
        baos.close();
        dos.close();
        this.recordStore.addRecord(record, 0, record.length);
        this.recordStore.closeRecordStore();
    }

    /**
     * Any failure, such as a missing record or store, leaves messageSent false and returns false,
     * so the prompt rounds run before the next game.
     */
    public boolean loadProgress() {
        openSaveData();
        try {
            byte[] record = this.recordStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            bais.close();
            dis.close();
            messageSent = dis.readBoolean();
            this.recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
            messageSent = false;
            ex.printStackTrace();
            return false;
        }
    }
}
