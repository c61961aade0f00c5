/*
 * Loads the game's PNG images, caches them along with mirrored and rotated copies, and queues draw
 * requests that are rendered later. Image IDs below 100 index a per-image cache that fills on
 * demand. IDs from 100 to 999 address frame sets built by loadImageSet or loadSlicedSet, and IDs
 * of 1000 or more index compositeImages. Each add* method culls against a 176x220 view at
 * TileMap.cameraX/cameraY, writes one ring-buffer slot in the parallel arrays and then calls
 * recordEntry. drawEntry later renders a slot according to its kind code.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every member is static, so the image caches and the draw queue are shared by all callers on
 * every thread.
 */
public final class SpriteRenderer
{
    // Image resource IDs
    public static final int SET_SIZE = 100;

    /**
     * The position of a name is its image ID: getImage loads IMAGE_NAMES[id] as
     * /images/<name>.png. Inserting a name shifts every later ID and the matching TYPE_ constant.
     * All 58 entries sit below SET_SIZE, so addImageEntry sends them down the getFrame path.
     */
    public static final String[] IMAGE_NAMES = {
            "arrow",        // 0
            "bg0",          // 1
            "bg1",          // 2
            "bg2",          // 3
            "blood",        // 4
            "bubble_1",     // 5
            "bubble_3",     // 6
            "bullet",       // 7
            "bullet_h",     // 8
            "char1",        // 9
            "char2",        // 10
            "copter",       // 11
            "cp",           // 12
            "dead",         // 13
            "ebullet",      // 14
            "effect_Big",   // 15
            "effect_fire",  // 16
            "effect_shot",  // 17
            "effect_small", // 18
            "effect_water", // 19
            "enemy0",       // 20
            "enemy1",       // 21
            "enemy2",       // 22
            "enemy3",       // 23
            "fork",         // 24
            "grenade",      // 25
            "icon",         // 26
            "interface",    // 27
            "interface_wave", // 28
            "l1",           // 29
            "l2",           // 30
            "l3",           // 31
            "laser",        // 32
            "loading",      // 33
            "mbg",          // 34
            "mid_char",     // 35
            "monternet",    // 36
            "number",       // 37
            "open",         // 38
            "over",         // 39
            "pawn",         // 40
            "rocket",       // 41
            "rocket_effect",// 42
            "role",         // 43
            "role_add",     // 44
            "sea_rock",     // 45
            "seabg",        // 46
            "sky2",         // 47
            "sp",           // 48
            "sword",        // 49
            "target",       // 50
            "tele",         // 51
            "torpedo_big",  // 52
            "torpedo_small",// 53
            "tyre",         // 54
            "weapon_icon",  // 55
            "wire",         // 56
            "jihuo"         // 57
    };

    // Indices into IMAGE_NAMES
    public static final byte TYPE_ARROW = 0;
    /**
     * Each TYPE_ value must equal its name's position in IMAGE_NAMES. These are bytes, so an ID
     * above 127 could not be expressed here.
     */
    public static final byte TYPE_BG0 = 1;
    public static final byte TYPE_BG1 = 2;
    public static final byte TYPE_BG2 = 3;
    public static final byte TYPE_BLOOD = 4;
    public static final byte TYPE_BUBBLE1 = 5;
    public static final byte TYPE_BUBBLE3 = 6;
    public static final byte TYPE_BULLET = 7;
    public static final byte TYPE_BULLET_H = 8;
    public static final byte TYPE_CHAR1 = 9;
    public static final byte TYPE_CHAR2 = 10;
    public static final byte TYPE_COPTER = 11;
    public static final byte TYPE_CP = 12;
    public static final byte TYPE_DEAD = 13;
    public static final byte TYPE_EBULLET = 14;
    public static final byte TYPE_EFFECT_BIG = 15;
    public static final byte TYPE_EFFECT_FIRE = 16;
    public static final byte TYPE_EFFECT_SHOT = 17;
    public static final byte TYPE_EFFECT_SMALL = 18;
    public static final byte TYPE_EFFECT_WATER = 19;
    public static final byte TYPE_ENEMY0 = 20;
    public static final byte TYPE_ENEMY1 = 21;
    public static final byte TYPE_ENEMY2 = 22;
    public static final byte TYPE_ENEMY3 = 23;
    public static final byte TYPE_FORK = 24;
    public static final byte TYPE_GRENADE = 25;
    public static final byte TYPE_ICON = 26;
    public static final byte TYPE_INTERFACE = 27;
    public static final byte TYPE_INTERFACE_WAVE = 28;
    public static final byte TYPE_L1 = 29;
    public static final byte TYPE_L2 = 30;
    public static final byte TYPE_L3 = 31;
    public static final byte TYPE_LASER = 32;
    public static final byte TYPE_LOADING = 33;
    public static final byte TYPE_MBG = 34;
    public static final byte TYPE_MID_CHAR = 35;
    public static final byte TYPE_MONTERNET = 36;
    public static final byte TYPE_NUMBER = 37;
    public static final byte TYPE_OPEN = 38;
    public static final byte TYPE_OVER = 39;
    public static final byte TYPE_PAWN = 40;
    public static final byte TYPE_ROCKET = 41;
    public static final byte TYPE_ROCKET_EFFECT = 42;
    public static final byte TYPE_ROLE = 43;
    public static final byte TYPE_ROLE_ADD = 44;
    public static final byte TYPE_SEA_ROCK = 45;
    public static final byte TYPE_SEABG = 46;
    public static final byte TYPE_SKY2 = 47;
    public static final byte TYPE_SP = 48;
    public static final byte TYPE_SWORD = 49;
    public static final byte TYPE_TARGET = 50;
    public static final byte TYPE_TELE = 51;
    public static final byte TYPE_TORPEDO_BIG = 52;
    public static final byte TYPE_TORPEDO_SMALL = 53;
    public static final byte TYPE_TYRE = 54;
    public static final byte TYPE_WEAPON_ICON = 55;
    public static final byte TYPE_WIRE = 56;
    public static final byte TYPE_JIHUO = 57;

    // Anchor types
    public static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    /**
     * Of all anchors, isOnScreen accepts only this one and ANCHOR_TOP_LEFT. The sprite-group
     * helpers always queue with this anchor, so their y is a bottom edge.
     */
    public static final int ANCHOR_BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT;

    //image caches
    private static Image[][] imageCache = new Image[IMAGE_NAMES.length][4];
    /**
     * addImageEntry reads this for IDs of 1000 or more, at index id % 1000.
     */
    private static Image[] compositeImages = new Image[IMAGE_NAMES.length];
    /**
     * Five sets, indexed by compositeId 0 to 4. Each row of a set is one frame holding its four
     * orientations in FACE order. A combined ID such as 215 maps to set 2, row 15.
     */
    private static Image[][][] frameSets = new Image[5][][];

    // Sprite frame flip modes
    public static final byte FACE_LEFT = 0;
    /**
     * These values index the four-wide rows of imageCache and frameSets. XOR with 1 swaps LEFT
     * with RIGHT and UP with DOWN, which is how the group helpers mirror a face.
     */
    public static final byte FACE_RIGHT = 1;
    public static final byte FACE_UP = 2;
    public static final byte FACE_DOWN = 3;

    public static final byte DIR_NONE = 0;
    public static final byte DIR_EAST = 1;
    public static final byte DIR_WEST = 2;
    public static final byte DIR_NORTH = 3;
    public static final byte DIR_SOUTH = 4;
    public static final byte DIR_CENTER = 5;

    // rendering buffer
    public static final int POOL_CAPACITY = 200;
    /**
     * Each add* writes its fields at this slot. After slot 199 it wraps to 0, so the 201st entry
     * overwrites the first.
     */
    static int poolIndex = 0; // next write position
    /**
     * Lists the slots in the order they were recorded, with poolCount valid entries. drawEntry
     * takes one of these slot numbers.
     */
    public static int[] poolOrder = new int[POOL_CAPACITY];
    /**
     * recordEntry advances this counter and uses it as the poolOrder index. No method in this
     * class lowers it.
     */
    public static short poolCount = 0;

    /**
     * One index across all of these arrays forms one queued entry. Which fields matter depends on
     * kind. A slot keeps old values in any field the current add* does not write.
     */
    static short[] spriteSrcX = new short[POOL_CAPACITY]; // position inside src image
    static short[] spriteSrcY = new short[POOL_CAPACITY];
    static short[] spriteWidth = new short[POOL_CAPACITY]; // width to be drawn
    static short[] spriteHeight = new short[POOL_CAPACITY];
    static short[] posX = new short[POOL_CAPACITY]; // draw position
    static short[] posY = new short[POOL_CAPACITY];
    /**
     * For a line (kind 3), drawEntry reads shapeWidth and shapeHeight as the end point's x and y,
     * not as a size.
     */
    static short[] shapeWidth = new short[POOL_CAPACITY];
    static short[] shapeHeight = new short[POOL_CAPACITY];
    /**
     * For kind 0 these are the corner arc diameters. For kind 2 drawEntry passes them as the start
     * angle and arc angle in degrees.
     */
    static short[] arcWidth = new short[POOL_CAPACITY];
    static short[] arcHeight = new short[POOL_CAPACITY];
    /**
     * Every add* stores this value, but drawEntry never reads it.
     */
    static short[] lifeTime = new short[POOL_CAPACITY];
    static short[] imageId = new short[POOL_CAPACITY];
    static int[] anchor = new int[POOL_CAPACITY];
    static byte[] flipMode = new byte[POOL_CAPACITY];
    static boolean[] filled = new boolean[POOL_CAPACITY];
    static int[] color = new int[POOL_CAPACITY];
    static String[] text = new String[POOL_CAPACITY];
    /**
     * Selects the drawEntry case: 0 round rect, 1 rect, 2 arc, 3 line, 4 text, 5 image. The image
     * add* methods always store 5; the others store whatever the caller passes.
     */
    static byte[] kind = new byte[POOL_CAPACITY];

    public static final byte ALIGN_15 = 15;
    public static final byte ALIGN_14 = 14;
    public static final byte ALIGN_13 = 13;
    public static final byte ALIGN_12 = 12;
    public static final byte ALIGN_11 = 11;
    public static final byte ALIGN_10 = 10;
    public static final byte ALIGN_9 = 9;
    public static final byte ALIGN_8 = 8;
    public static final byte ALIGN_7 = 7;
    public static final byte ALIGN_6 = 6;
    public static final byte ALIGN_5 = 5;
    public static final byte ALIGN_4 = 4;
    public static final byte ALIGN_3 = 3;
    public static final byte ALIGN_2 = 2;
    public static final byte ALIGN_1 = 1;
    public static final byte ALIGN_0 = 0;

    /**
     * Gets the image with ID id, loading it on first use
     *
     * @param id The image ID to get
     * @return The image with ID id
     */
    public static Image getImage(int id) {
        // Slot 0 of the row holds the unflipped image. When a load fails, null is stored, so the
        // next call tries the resource again.
        Image image = imageCache[id][0];
        if (image == null) {
            imageCache[id][0] = loadImage(IMAGE_NAMES[id]);
            image = imageCache[id][0];
        }
        return image;
    }

    /**
     * Returns a copy of the image mirrored about its vertical axis.
     *
     * @param image The image to flip
     * @return The mirrored image
     */
    public static Image flipVertical(Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR);
    }

    /**
     * Returns a copy of the image mirrored about its horizontal axis.
     *
     * @param image The image to flip
     * @return The mirrored image
     */
    public static Image flipHorizontal(Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR_ROT180);
    }

    /**
     * Returns a rotated version of the image by 180 degrees.
     *
     * @param image The image to rotate
     * @return The rotated image
     */
    public static Image rotate180(Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT180);
    }

    /**
     * @param id   The image ID
     * @param face The face to get
     * @return The frame corresponding to that image ID and face
     */
    public static Image getFrame(int id, int face) {
        // getImage runs first, so slot 0 is filled whenever the load succeeds. The other
        // orientations are built from it on first request and then cached. A face outside 0 to 3
        // overruns the four-wide row.
        Image image = getImage(id);
        if (imageCache[id][face] == null)
            switch (face) {
                case FACE_LEFT:
                    // Returned without caching, since slot 0 is getImage's own slot.
                    return image;
                case FACE_RIGHT:
                    imageCache[id][face] = flipVertical(image);
                    break;
                case FACE_UP:
                    imageCache[id][face] = flipHorizontal(image);
                    break;
                case FACE_DOWN:
                    imageCache[id][face] = rotate180(image);
                    break;
            }
        return imageCache[id][face];
    }

    /**
     * Helper method to get a frame from within a frame set
     *
     * @param type  The image ID of the frame set
     * @param frame The frame index
     * @return The frame
     */
    public static Image getFrameFromSet(int type, int frame) {
        // Example: type 215 gives setId 2 and id 15, so the frame is frameSets[2][15][frame]. Here
        // frame is one of the FACE values.
        int setId = type / SET_SIZE;
        int id = type % SET_SIZE;
        return frameSets[setId][id][frame];
    }

    /**
     * Loads each named image from /images/map/ together with its two mirrored
     * and its 180 degree rotated versions into the frame set at compositeId.
     * Images that fail to load are skipped.
     *
     * @param path        The names of the images to load
     * @param compositeId The position in the frame set to load
     * @return always null
     */
    public static Image[] loadImageSet(String[] path, int compositeId) {
        // Replaces any earlier set at this position. Frames stay live for as long as a caller
        // keeps the old array.
        frameSets[compositeId] = null;
        frameSets[compositeId] = new Image[path.length][4];
        for (int i = 0; i < path.length; i++) {
            try {
                // Set images come from /images/map/, unlike loadImage's /images/. If createImage
                // throws IOException, all four entries of that row stay null.
                frameSets[compositeId][i][0] = Image.createImage("/images/map/" + path[i] + ".png");
                frameSets[compositeId][i][1] = flipVertical(frameSets[compositeId][i][0]);
                frameSets[compositeId][i][2] = flipHorizontal(frameSets[compositeId][i][0]);
                frameSets[compositeId][i][3] = rotate180(frameSets[compositeId][i][0]);
            } catch (IOException e) {
            }
        }
        // The caller must read the set through getFrameFromSet, because nothing is returned here.
        return null;
    }

    /**
     * Creates a blank image
     *
     * @param w The width of the image to create
     * @param h The height of the image to create
     * @return The image that was created
     */
    public static Image createBlankImage(int w, int h) {
        return Image.createImage(w, h);
    }

    /**
     * Loads an image from the given path
     *
     * @param path The image name / path
     * @return The image that was loaded, or null on failure
     */
    public static Image loadImage(String path) {
        try {
            // Any exception, not just IOException, is printed and turned into a null result.
            return Image.createImage("/images/" + path + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Each coors row is {x, y, width, height} within the source image. Because the values are
     * bytes, every coordinate and size is limited to 127. The source sheet is released once all
     * slices are cut.
     */
    public static void loadSlicedSet(int source, byte[][] coors, int compositeId) {
        frameSets[compositeId] = new Image[coors.length][4];
        for (int i = 0; i < coors.length; i++) {
            // Slicing calls getImage, which loads the source sheet on first use if it is not
            // cached yet.
            frameSets[compositeId][i][0] = Image.createImage(getImage(source), coors[i][0], coors[i][1], coors[i][2], coors[i][3], 0);
            frameSets[compositeId][i][1] = flipVertical(frameSets[compositeId][i][0]);
            frameSets[compositeId][i][2] = flipHorizontal(frameSets[compositeId][i][0]);
            frameSets[compositeId][i][3] = rotate180(frameSets[compositeId][i][0]);
            // This runs only after the three transformed copies have been made from the slice.
            // Slot 0 is then replaced with Image.createImage of the slice.
            frameSets[compositeId][i][0] = Image.createImage(frameSets[compositeId][i][0]);
        }
        //release the no longer needed source image
        resetImageSlot(source);
    }

    /**
     * Resets an image slot, unloading it if it was loaded
     *
     * @param id The image ID
     */
    public static void resetImageSlot(int id) {
        // A fresh, empty row makes getImage and getFrame reload and rebuild every orientation on
        // the next request. Frame sets are not touched.
        imageCache[id] = null;
        imageCache[id] = new Image[4];
    }

    /**
     * Resets all image slots
     */
    public static void resetAllImageSlots() {
        // Clears every ID-keyed cache entry. The frames in frameSets and compositeImages stay.
        for (int i = 0; i < imageCache.length; i++) {
            resetImageSlot(i);
        }
    }

    /**
     * Text is queued without an isOnScreen check, so it is recorded whatever its anchor or
     * position. The caller supplies the kind byte, and drawEntry draws text for kind 4.
     */
    public static void addTextEntry(byte type, String str, int x, int y, int anchorPoint, int col, int lt) {
        text[poolIndex] = str;
        SpriteRenderer.kind[poolIndex] = type;
        posX[poolIndex] = (short) x;
        posY[poolIndex] = (short) y;
        anchor[poolIndex] = anchorPoint;
        color[poolIndex] = col;
        lifeTime[poolIndex] = (short) (lt);
        recordEntry();
    }

    /**
     * Writes every shape field. Positions and sizes are cut to short. The entry is dropped if its
     * anchor is anything other than top-left or bottom-left.
     */
    public static void addShapeEntry(byte type, int draw_posX, int draw_posY, int w, int h, int arcW, int arcH, boolean fill, int anchorPoint, int col, int lt) {
        if (!SpriteRenderer.isOnScreen(draw_posX, draw_posY, w, h, anchorPoint))
            return;
        kind[poolIndex] = type;
        posX[poolIndex] = (short) draw_posX;
        posY[poolIndex] = (short) draw_posY;
        shapeWidth[poolIndex] = (short) w;
        shapeHeight[poolIndex] = (short) h;
        arcWidth[poolIndex] = (short) arcW;
        arcHeight[poolIndex] = (short) arcH;
        filled[poolIndex] = fill;
        anchor[poolIndex] = anchorPoint;
        color[poolIndex] = col;
        lifeTime[poolIndex] = (short) lt;
        recordEntry();
    }

    /**
     * filled and the arc fields are not written. drawEntry therefore uses whatever values the slot
     * last held for them.
     */
    public static void addFilledShapeEntry(byte type, int draw_posX, int draw_posY, int w, int h, int anchorPoint, int col, int lt) {
        if (!SpriteRenderer.isOnScreen(draw_posX, draw_posY, w, h, anchorPoint))
            return;
        kind[poolIndex] = type;
        posX[poolIndex] = (short) draw_posX;
        posY[poolIndex] = (short) draw_posY;
        shapeWidth[poolIndex] = (short) w;
        shapeHeight[poolIndex] = (short) h;
        anchor[poolIndex] = anchorPoint;
        color[poolIndex] = col;
        lifeTime[poolIndex] = (short) lt;
        recordEntry();
    }

    /**
     * The arc fields are not written, so a kind 0 or kind 2 entry queued here uses the arc values
     * the slot last held.
     */
    public static void addShapeEntryNoArc(byte type, int draw_posX, int draw_posY, int w, int h, boolean fill, int anchorPoint, int col, int lt) {
        if (!SpriteRenderer.isOnScreen(draw_posX, draw_posY, w, h, anchorPoint))
            return;
        kind[poolIndex] = type;
        posX[poolIndex] = (short) draw_posX;
        posY[poolIndex] = (short) draw_posY;
        shapeWidth[poolIndex] = (short) w;
        shapeHeight[poolIndex] = (short) h;
        anchor[poolIndex] = anchorPoint;
        color[poolIndex] = col;
        filled[poolIndex] = fill;
        lifeTime[poolIndex] = (short) lt;
        recordEntry();
    }

    public static void addImageEntry(int id, int draw_posX, int draw_posY, int anchorPoint, byte face, int lt) {
        // Picks the image source by ID range. Below 100 it uses the per-image cache with face.
        // From 100 to 999 it uses frame set id/100, row id%100. From 1000 up it uses
        // compositeImages[id % 1000]. Example: id 1003 reads compositeImages[3].
        Image iMage = id >= SET_SIZE ? (id < SET_SIZE * 10) ? getFrameFromSet(id, face) : compositeImages[id % (SET_SIZE * 10)] : getFrame(id, face);
        int w = iMage.getWidth();
        int h = iMage.getHeight();
        // The full image size is used both for culling and as the draw rectangle, starting at
        // source 0,0.
        if (!SpriteRenderer.isOnScreen(draw_posX, draw_posY, w, h, anchorPoint))
            return;
        imageId[poolIndex] = (short) id;
        posX[poolIndex] = (short) draw_posX;
        posY[poolIndex] = (short) draw_posY;
        spriteSrcX[poolIndex] = 0;
        spriteSrcY[poolIndex] = 0;
        spriteWidth[poolIndex] = (short) w;
        spriteHeight[poolIndex] = (short) h;
        anchor[poolIndex] = anchorPoint;
        flipMode[poolIndex] = face;
        lifeTime[poolIndex] = (short) lt;
        kind[poolIndex] = 5; // image entry
        recordEntry();
    }

    public static void addImageEntryClipped(int id, int draw_posX, int draw_posY, int xpos, int ypos, int w, int h, int anchorPoint, byte face, int lt) {
        // The clip size w and h is also the culling size. xpos and ypos are the top-left corner of
        // the region inside the source image.
        if (!SpriteRenderer.isOnScreen(draw_posX, draw_posY, w, h, anchorPoint))
            return;
        imageId[poolIndex] = (short) id;
        posX[poolIndex] = (short) draw_posX;
        posY[poolIndex] = (short) draw_posY;
        spriteSrcX[poolIndex] = (short) xpos;
        spriteSrcY[poolIndex] = (short) ypos;
        spriteWidth[poolIndex] = (short) w;
        spriteHeight[poolIndex] = (short) h;
        anchor[poolIndex] = anchorPoint;
        flipMode[poolIndex] = face;
        lifeTime[poolIndex] = (short) lt;
        kind[poolIndex] = 5; // image entry
        recordEntry();
    }

    public static void addImageEntryBytes(int id, int draw_posX, int draw_posY, byte[] drawparams, int anchorPoint, byte face, int lt) {
        // drawparams is {srcX, srcY, width, height}. Byte values limit each one to -128 through
        // 127.
        if (!SpriteRenderer.isOnScreen(draw_posX, draw_posY, drawparams[2], drawparams[3], anchorPoint))
            return;
        imageId[poolIndex] = (short) id;
        posX[poolIndex] = (short) draw_posX;
        posY[poolIndex] = (short) draw_posY;
        spriteSrcX[poolIndex] = (short) drawparams[0];
        spriteSrcY[poolIndex] = (short) drawparams[1];
        spriteWidth[poolIndex] = (short) drawparams[2];
        spriteHeight[poolIndex] = (short) drawparams[3];
        anchor[poolIndex] = anchorPoint;
        flipMode[poolIndex] = face;
        lifeTime[poolIndex] = (short) lt;
        kind[poolIndex] = 5; // image entry
        recordEntry();
    }

    /**
     * drawparams is {srcX, srcY, width, height}, stored as given, without widening or truncation.
     */
    public static void addImageEntryShorts(int id, int draw_posX, int draw_posY, short[] drawparams, int anchorPoint, byte face, int lt) {
        if (!SpriteRenderer.isOnScreen(draw_posX, draw_posY, drawparams[2], drawparams[3], anchorPoint))
            return;
        imageId[poolIndex] = (short) id;
        posX[poolIndex] = (short) draw_posX;
        posY[poolIndex] = (short) draw_posY;
        spriteSrcX[poolIndex] = drawparams[0];
        spriteSrcY[poolIndex] = drawparams[1];
        spriteWidth[poolIndex] = drawparams[2];
        spriteHeight[poolIndex] = drawparams[3];
        anchor[poolIndex] = anchorPoint;
        flipMode[poolIndex] = face;
        lifeTime[poolIndex] = (short) lt;
        kind[poolIndex] = 5; // image entry
        recordEntry();
    }

    /**
     * drawparams is {srcX, srcY, width, height}. Each int is cut to short when stored.
     */
    public static void addImageEntryInts(int id, int draw_posX, int draw_posY, int[] drawparams, int anchorPoint, byte face, int lt) {
        if (!SpriteRenderer.isOnScreen(draw_posX, draw_posY, drawparams[2], drawparams[3], anchorPoint))
            return;
        imageId[poolIndex] = (short) id;
        posX[poolIndex] = (short) draw_posX;
        posY[poolIndex] = (short) draw_posY;
        spriteSrcX[poolIndex] = (short) drawparams[0];
        spriteSrcY[poolIndex] = (short) drawparams[1];
        spriteWidth[poolIndex] = (short) drawparams[2];
        spriteHeight[poolIndex] = (short) drawparams[3];
        anchor[poolIndex] = anchorPoint;
        flipMode[poolIndex] = face;
        lifeTime[poolIndex] = (short) lt;
        kind[poolIndex] = 5; // image entry
        recordEntry();
    }

    /**
     * Draws the w-by-h region at xpos,ypos of the frame by clipping to the destination rectangle
     * and offsetting the whole image so that the region falls inside the clip. IDs of 100 or more
     * are always read from a frame set, never from compositeImages.
     */
    public static void drawAnchoredImage(Graphics g, int type, int draw_posX, int draw_posY, int xpos, int ypos, int w, int h, int anchorPoint, int face) {
        int srcX = xpos;
        int srcY = ypos;
        Image img = (type >= SET_SIZE ? SpriteRenderer.getFrameFromSet(type, face) : SpriteRenderer.getFrame(type, face));
        // the source rectangle is mirrored along with the transformed image
        switch (face) {
            case FACE_RIGHT:
                // Mirroring moves the region. Example: a frame 40 wide with xpos 8 and w 10 gives
                // srcX = 40 - 18 = 22.
                srcX = img.getWidth() - (xpos + w);
                break;
            case FACE_UP:
                srcY = img.getHeight() - (ypos + h);
                break;
            case FACE_DOWN:
                srcX = img.getWidth() - (xpos + w);
                srcY = img.getHeight() - (ypos + h);
                break;
        }
        // The image itself is always drawn top-left. Each case turns the requested anchor into a
        // top-left destination. With any other anchor nothing is drawn, but the clip is still
        // reset.
        switch (anchorPoint) {
            case Graphics.TOP | Graphics.LEFT:
                g.setClip(draw_posX, draw_posY, w, h);
                g.drawImage(img, draw_posX - srcX, draw_posY - srcY, Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.TOP | Graphics.HCENTER:
                g.setClip(draw_posX - (w >>> 1), draw_posY, w, h);
                g.drawImage(img, draw_posX - srcX - (w >>> 1), draw_posY - srcY, Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                g.setClip(draw_posX, draw_posY - h, w, h);
                g.drawImage(img, draw_posX - srcX, draw_posY - srcY - h, Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                g.setClip(draw_posX - (w >>> 1), draw_posY - h, w, h);
                g.drawImage(img, draw_posX - srcX - (w >>> 1), draw_posY - srcY - h, Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.TOP | Graphics.RIGHT:
                g.setClip(draw_posX - w, draw_posY, w, h);
                g.drawImage(img, draw_posX - srcX - w, draw_posY - srcY, Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.VCENTER | Graphics.HCENTER:
                g.setClip(draw_posX - (w >>> 1), draw_posY - (h >>> 1), w, h);
                g.drawImage(img, draw_posX - srcX - (w >>> 1), draw_posY - srcY - (h >>> 1), Graphics.TOP | Graphics.LEFT);
                break;
        }
        // Restores a clip covering the whole 176x220 view at the camera, so later drawing is no
        // longer confined to the region.
        g.setClip(TileMap.cameraX, TileMap.cameraY, 176, 220);
    }

    /**
     * sequence holds records of 5 bytes: params row, x offset, y offset, mirrored x offset, face.
     * Its length should be a multiple of 5. Each params row is {srcX, srcY, width, height} of the
     * same image img.
     */
    public static void drawSpriteGroup(int x, int y, int img, short[][] params, boolean mirror, int lt, byte[] sequence) {
        int sqlen = sequence.length;
        for (int i = 0; i < sqlen; i += 5) {
            // When mirrored, the x offset comes from byte 3 and the face is XORed with 1. For
            // example, face 0 becomes 1, so the part is drawn flipped at its mirrored position.
            addImageEntryShorts(img, x + sequence[i + (mirror ? 3 : 1)], y + sequence[i + 2], params[sequence[i]], ANCHOR_BOTTOM_LEFT, (byte) (mirror ? sequence[i + 4] ^ 1 : sequence[i + 4]), lt);
        }
    }

    /**
     * Uses the same 5-byte records as drawSpriteGroup. Byte 0 is added to img0 to choose each
     * part's image, so every part is a separate image ID.
     */
    public static void drawSpriteGroupFromImages(int x, int y, int img0, boolean mirror, int lt, byte[] sequence) {
        int sqlen = sequence.length;
        for (int i = 0; i < sqlen; i += 5) {
            // The clip size always comes from frame set 2, row sequence[i], unflipped, whatever
            // img0 is. Those frames must exist and match the size of the images being drawn.
            addImageEntryClipped(img0 + sequence[i], x + sequence[i + (mirror ? 3 : 1)], y + sequence[i + 2], 0, 0, getFrameFromSet(SET_SIZE * 2 + sequence[i], FACE_LEFT).getWidth(), getFrameFromSet(SET_SIZE * 2 + sequence[i], FACE_LEFT).getHeight(), ANCHOR_BOTTOM_LEFT, (byte) (mirror ? sequence[i + 4] ^ 1 : sequence[i + 4]), lt);
        }
    }

    /**
     * The digit strip holds glyphs 8 pixels wide side by side, so digit d is read from source x =
     * d * 8. Each glyph is placed 8 + gap pixels after the last.
     */
    public static void drawNumber(int img, int num, int x, int y, int gap, int lt) {
        Image number = getImage(img);
        int w = 8;
        int step = w + gap;
        int h = number.getHeight();
        int[] places = new int[10];
        int currentPlace = 0;
        // Collects digits least significant first. do-while makes 0 produce the single digit 0.
        // Ten places cover every positive int.
        do {
            int place = num % 10;
            num /= 10;
            places[currentPlace] = place;
            currentPlace++;
        } while (num > 0);
        // Emits digits most significant first. Example: 305 is stored as [5,0,3] and drawn as 3,
        // 0, 5 from left to right.
        for (int i = currentPlace - 1; i >= 0; i--) {
            addImageEntryClipped(img, x, y, places[i] * w, 0, w, h, ANCHOR_TOP_LEFT, FACE_LEFT, lt);
            x += step;
        }
    }

    /**
     * Tests whether a w-by-h box overlaps the 176x220 view that starts at the camera. Any anchor
     * other than the two handled here yields false, so an add* call that checks will drop that
     * entry.
     */
    public static final boolean isOnScreen(int x, int y, int w, int h, int anchorPoint) {
        boolean drawable = false;
        switch (anchorPoint) {
            case Graphics.TOP | Graphics.LEFT:
                // Example: with cameraX 100, a box at x 90 that is 16 wide has x - cameraX = -10,
                // which is above -16, so it is still partly visible.
                drawable = ((x - TileMap.cameraX) > -w) && ((x - TileMap.cameraX) < 176) && ((y - TileMap.cameraY) > -h) && ((y - TileMap.cameraY) < 220);
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                // Here y is the bottom edge, so the box spans y-h to y. It is visible while that
                // bottom edge lies below the view's top and the box's top lies above the view's
                // bottom.
                drawable = ((x - TileMap.cameraX) > -w) && ((x - TileMap.cameraX) < 176) && ((y - TileMap.cameraY) > 0) && ((y - TileMap.cameraY) < 220 + h);
                break;
        }
        return drawable;
    }

    //checks intersections between boxes whose y is the bottom edge
    public static boolean intersects(int src1, int src2, int src1width, int src1height, int src3, int src4, int src2width, int src2height)
    {
        // Converts both y values from bottom edges to top edges before the overlap test.
        src2 = src2 - src1height;
        src4 = src4 - src2height;
        // The comparisons are inclusive, so boxes that only touch count as intersecting. Example:
        // a box at x 0, 10 wide, and a box at x 10 meet, since 10 <= 0 + 10.
        return ((src1 <= src3 + src2width) && (src3 <= src1 + src1width) && (src2 <= src4 + src2height) && (src4 <= src2 + src1height));
    }

    //boxes are anchored at their bottom-left corner
    public static boolean boxesIntersect(Actor src, Actor src2)
    {
        // Each Actor's posY is taken as its bottom edge, matching intersects.
        return SpriteRenderer.intersects(src.posX, src.posY, src.width, src.height, src2.posX, src2.posY, src2.width, src2.height);
    }

    /**
     * col is drawn directly only when it is pure white. Any other value is ignored in favour of a
     * fixed two-tone fill.
     */
    public static void drawOutlinedText(Graphics graphics, String str, int x, int y, int anchorPoint, int col) {
        if (col == 0xffffff) {
            graphics.setColor(col);
            graphics.drawString(str, x, y, anchorPoint);
        } else {
            // two-tone text: light upper half, darker lower half
            graphics.setClip(TileMap.cameraX, y, 176, 20);
            // The first pass clips to 20 rows from y and draws the whole string in the lighter
            // tone. This assumes y is the text's top.
            graphics.setColor(255, 180, 21);
            graphics.drawString(str, x, y, anchorPoint);
            // The second pass draws from y+8 downward in the darker tone, so only the lower part
            // of the glyphs changes.
            graphics.setClip(TileMap.cameraX, y + 8, 176, 20);
            graphics.setColor(217, 128, 0);
            graphics.drawString(str, x, y, anchorPoint);
            // The clip is restored as 176x204, not the 176x220 used by drawAnchoredImage and
            // isOnScreen.
            graphics.setClip(TileMap.cameraX, TileMap.cameraY, 176, 204);
        }
    }

    /**
     * Called only after the caller has filled the slot at poolIndex. Reordering would record the
     * next, unfilled slot.
     */
    private static void recordEntry() {
        // Example: with poolIndex 199, slot 199 is recorded, and poolIndex wraps to 0 for the next
        // add.
        poolOrder[poolCount++] = poolIndex;
        if (++poolIndex == POOL_CAPACITY) {
            poolIndex = 0;
        }
    }

    /**
     * val is a slot index, normally read from poolOrder. The kind stored in that slot chooses the
     * Graphics call, and every case returns once the call is done.
     */
    public static void drawEntry(Graphics graphics, int val) {
        switch (SpriteRenderer.kind[val]) {
            case 0: // round rect
                int drawposy = SpriteRenderer.posY[val];
                // Any anchor other than top-left is taken to mean y is the bottom edge, so the
                // shape is moved up by its height.
                if (SpriteRenderer.anchor[val] != (Graphics.TOP | Graphics.LEFT)) {
                    drawposy = SpriteRenderer.posY[val] - SpriteRenderer.shapeHeight[val];
                }
                graphics.setColor(SpriteRenderer.color[val]);
                if (SpriteRenderer.filled[val]) {
                    graphics.fillRoundRect(SpriteRenderer.posX[val], drawposy, SpriteRenderer.shapeWidth[val], SpriteRenderer.shapeHeight[val], SpriteRenderer.arcWidth[val], SpriteRenderer.arcHeight[val]);
                    return;
                } else {
                    graphics.drawRoundRect(SpriteRenderer.posX[val], drawposy, SpriteRenderer.shapeWidth[val], SpriteRenderer.shapeHeight[val], SpriteRenderer.arcWidth[val], SpriteRenderer.arcHeight[val]);
                    return;
                }
            case 1: // rect
                drawposy = SpriteRenderer.posY[val];
                if (SpriteRenderer.anchor[val] != (Graphics.TOP | Graphics.LEFT)) {
                    drawposy = SpriteRenderer.posY[val] - SpriteRenderer.shapeHeight[val];
                }
                graphics.setColor(SpriteRenderer.color[val]);
                if (SpriteRenderer.filled[val]) {
                    graphics.fillRect(SpriteRenderer.posX[val], drawposy, SpriteRenderer.shapeWidth[val], SpriteRenderer.shapeHeight[val]);
                    return;
                } else {
                    graphics.drawRect(SpriteRenderer.posX[val], drawposy, SpriteRenderer.shapeWidth[val], SpriteRenderer.shapeHeight[val]);
                    return;
                }
            case 2: // arc
                drawposy = SpriteRenderer.posY[val];
                if (SpriteRenderer.anchor[val] != (Graphics.TOP | Graphics.LEFT)) {
                    drawposy = SpriteRenderer.posY[val] - SpriteRenderer.shapeHeight[val];
                }
                graphics.setColor(SpriteRenderer.color[val]);
                if (SpriteRenderer.filled[val]) {
                    graphics.fillArc(SpriteRenderer.posX[val], drawposy, SpriteRenderer.shapeWidth[val], SpriteRenderer.shapeHeight[val], SpriteRenderer.arcWidth[val], SpriteRenderer.arcHeight[val]);
                    return;
                } else {
                    graphics.drawArc(SpriteRenderer.posX[val], drawposy, SpriteRenderer.shapeWidth[val], SpriteRenderer.shapeHeight[val], SpriteRenderer.arcWidth[val], SpriteRenderer.arcHeight[val]);
                    return;
                }
            case 3: // line
                graphics.setColor(SpriteRenderer.color[val]);
                // Draws from posX,posY to the end point held in shapeWidth,shapeHeight. The anchor
                // is ignored.
                graphics.drawLine(SpriteRenderer.posX[val], SpriteRenderer.posY[val], SpriteRenderer.shapeWidth[val], SpriteRenderer.shapeHeight[val]);
                return;
            case 4: // text
                // The stored color only matters when it is white; see drawOutlinedText.
                drawOutlinedText(graphics, SpriteRenderer.text[val], SpriteRenderer.posX[val], SpriteRenderer.posY[val], SpriteRenderer.anchor[val], SpriteRenderer.color[val]);
                return;
            case 5: // image
                drawAnchoredImage(graphics, SpriteRenderer.imageId[val], SpriteRenderer.posX[val], SpriteRenderer.posY[val], SpriteRenderer.spriteSrcX[val], SpriteRenderer.spriteSrcY[val], SpriteRenderer.spriteWidth[val], SpriteRenderer.spriteHeight[val], SpriteRenderer.anchor[val], SpriteRenderer.flipMode[val]);
                return;
            // An unknown kind draws nothing.
            default:
                return;
        }
    }

    public static boolean testBit(short val, byte bit)
    {
        // Shift binds tighter than &, so this tests bit 'bit' of val. Example: val 5 and bit 2
        // give 1, so the result is true. The short is sign-extended, so for a negative val, shifts
        // from 15 up give 1.
        return (val >> bit & 1) == 1;
    }
}
