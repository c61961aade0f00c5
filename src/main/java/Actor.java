public abstract class Actor {

	/**
	 * These kind codes identify actor types; the gaps at 8, 16 and 39 are unused values.
	 */
	public static final byte KIND_PLAYER = 0; 
	public static final byte KIND_ENEMY = 1; 
	public static final byte KIND_NPC = 2; 
	public static final byte KIND_ITEM = 3; 
	public static final byte KIND_DOOR = 4; 
	public static final byte KIND_TRAP = 5; 
	public static final byte KIND_PLATFORM = 6; 
	public static final byte KIND_SWITCH = 7; 
	
	public static final byte KIND_COIN = 9; 
	public static final byte KIND_PROJECTILE = 10;
	public static final byte KIND_BOSS = 11; 
	public static final byte KIND_SPAWNER = 12; 
	public static final byte KIND_PORTAL = 13; 
	public static final byte KIND_CHEST = 14; 
	public static final byte KIND_SIGN = 15; 
	
	public static final byte KIND_GATE = 17; 
	public static final byte KIND_LIFT = 18; 
	public static final byte KIND_WATER = 19; 
	public static final byte KIND_FIRE = 20; 
	public static final byte KIND_SPIKE = 45; 
	public static final byte KIND_ROCK = 21; 
	public static final byte KIND_TREE = 22; 
	public static final byte KIND_BUSH = 23; 
	public static final byte KIND_FLAG = 24; 
	public static final byte KIND_CRATE = 25; 
	public static final byte KIND_BARREL = 26; 
	public static final byte KIND_LAMP = 27; 
	public static final byte KIND_BRIDGE = 28; 
	public static final byte KIND_CAVE = 29; 
	public static final byte KIND_GRASS = 30; 
	public static final byte KIND_SNOW = 31; 
	public static final byte KIND_ICE = 32; 
	public static final byte KIND_SAND = 33; 
	public static final byte KIND_MUD = 34; 
	public static final byte KIND_LAVA = 35; 
	public static final byte KIND_VINE = 36; 
	public static final byte KIND_CLOUD = 37; 
	public static final byte KIND_STAR = 38; 
	
	public static final byte KIND_MOON = 40; 
	public static final byte KIND_SUN = 41; 
	public static final byte KIND_RAIN = 42; 
	public static final byte KIND_RESERVED_43 = 43; 
	public static final byte KIND_ROOF = 44; 
	
	 
	/**
	 * This is the shared state of every actor. Subclasses define how a frame advances in
	 * updateState and how the actor queues its drawing in draw.
	 */
	public byte	facing, state;
	public int	posX, posY;
	public int	width, height;
	public short speedX, speedY;
	public short frame, animFrame;
	public short hitPoints;
	public short lifetime;
	public boolean visible;
	public byte layer;
	public int timer;
	public byte[] spriteData, animData, collisionData, pathData;
	public short targetX, targetY;
	public byte kind;
	
	
	public abstract void updateState();

	public abstract void draw();
}
