/*
 * Runs a side-scrolling shooter on a full-screen canvas, with two threads sharing run(): one calls
 * updateFrame every logicDelay milliseconds to launch player shots, and the other forces a repaint
 * every 100 ms. Nearly all simulation happens inside paint through drawGame: scrolling, enemy
 * spawning and movement, boss attack scripts, collisions, pickups, scoring and lives, so every
 * count measured in frames counts repaints. The integer state selects splash (-2), title (-1),
 * stage card (0), play (1, with 3 treated the same), game over (2) and fade-in (4), and keyPressed
 * moves between them. Actors live in fixed pools of GameState slots that are reused through reset
 * and start, and each slot's step value selects its motion, picture and hit box. An option menu
 * and a name-entry form pause the threads through menuOpen and feed the high-score store.
 */
package NorvaRen;

import app.ui.MenuCanvas;
import app.ui.ScoreStore;
import app.ui.SelectListener;
import app.ui.SpriteSheet;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Serves as the option menu's SelectListener through onSelect, and as the Runnable for both of its
 * own threads.
 */
public class GameCanvas extends FullCanvas implements SelectListener, Runnable {
    /**
     * Kept so the name form can be put on the display and so the quit menu item can destroy the
     * application.
     */
    GameMidlet midlet;
    /**
     * Thread identity fields: run() keeps looping in the repaint or logic branch only while the
     * current thread is the one stored here. Setting a field to null, as the game-over paths and
     * drawGameOver do, ends that thread after its current pass.
     */
    public Thread repaintThread;
    /**
     * Drives updateFrame; it sleeps logicDelay between calls, so the weapon pickups set the fire
     * rate by changing that sleep.
     */
    public Thread logicThread;
    /**
     * Pause menu, opened with key -6 during play or with any key after game over; its choices come
     * back through onSelect.
     */
    private MenuCanvas optionMenu;
    /**
     * Static so NameEntryForm and checkGameEnd can reach it as GameCanvas.nameForm; each
     * constructor call replaces it with a form bound to the new canvas.
     */
    public static NameEntryForm nameForm;
    /**
     * High-score table: checkGameEnd and buildScoreText read it, and the name form writes it. The
     * constructor argument is the store's name.
     */
    ScoreStore scores = new ScoreStore("NorvaRen");
    /**
     * Read once in the constructor. The many fixed coordinates in drawGame (tile columns at 0, 88
     * and 176, rows of 208) are not derived from these values; only bounds checks and spawn points
     * follow the real screen.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected int centerX;
    protected int centerY;
    /**
     * Held direction as a keypad digit: 0 none, 2 up, 4 left, 6 right, 8 down. handleKeyAction
     * sets it, keyReleased clears it, and the movement switch in drawGame reads it every frame, so
     * a held key keeps moving the ship.
     */
    private int keyState = 0;
    /**
     * The player's ship; allocateObjects replaces it with a new object, so any old reference does
     * not survive startLevel.
     */
    private GameState player;
    /**
     * Weapon tier 1 to 3 for the current gun type. startLevel and respawnPlayer set it to 2, and
     * each matching pickup adds one until 3; after that a matching pickup scores 3000 instead. In
     * spread mode it decides which wing slots updateFrame fills and whether wing shots are
     * hit-tested.
     */
    private int weaponLevel;
    /**
     * Thirteen enemy slots, of which only the first mainEnemyCount (3 normally, 5 in a boss wave)
     * are updated, drawn and hit-tested. Slot 0 also becomes the stage boss in startWave and the
     * mid-boss at frames 350 and 700.
     */
    private GameState[] enemies;
    /**
     * Two formation groups of five and three ships that fly in a line. Each group's active flag is
     * cleared only once every member slot is inactive, and only then can that group spawn again.
     */
    private GameState[] formationA;
    private GameState[] formationB;
    /**
     * Six parallel pools of 20 player shots, always walked with one shared index i up to
     * activeShots. Index i of each pool therefore forms one volley: main shot, upward, downward
     * and middle wing, and the two side-gun shots.
     */
    private GameState[] playerShots;
    private GameState[] wingUpShots;
    private GameState[] wingDownShots;
    private GameState[] wingShots;
    private GameState[] diagShotsA;
    private GameState[] diagShotsB;
    /**
     * Shared pool of 38 enemy projectiles and boss attack objects; only the first poolLimit slots
     * are moved, drawn and hit-tested. Each boss script hard-codes which slot indexes it uses,
     * which is why startWave raises poolLimit for each stage.
     */
    private GameState[] enemyPool;
    /**
     * Cursor fields for the loops in drawGame; each loop assigns the slot it is working on before
     * use.
     */
    private GameState cur;
    private GameState curDiagA;
    private GameState curDiagB;
    private GameState curUp;
    private GameState curDown;
    private GameState curMid;
    /**
     * The single power item, so a drop is skipped while it is still active. Its extra field is the
     * item type (1 spread, 2 laser), which flips every 20 frames while the item floats.
     */
    private GameState powerUp;
    /**
     * Alias of enemies[0], set by startWave. The boss scripts in drawGame read and move the boss,
     * and advance its delay clock, through this reference.
     */
    private GameState bossActor;
    /**
     * Number of indexes in use in the player shot pools; set to 20, the full size of each pool.
     */
    private int activeShots;
    /**
     * Current stage, 1 to 3. A boss kill adds one at once, before the next stage card, so 4 means
     * the final boss is down and the card shows the pass image.
     */
    private int stage;
    private int waveTimer;
    /**
     * Number of enemyPool slots in play: 6 or 7 during normal flight, then 13, 15 or 38 once
     * startWave brings in the boss for stage 1, 2 or 3.
     */
    private int poolLimit;
    /**
     * How many enemies slots are live: 3 from setStage, 5 once startWave runs.
     */
    private int mainEnemyCount;
    /**
     * Base health multiplier. Spawns are started with multiples of it: 4x for top and bottom
     * enemies, 2x for formation ships, 10x for side enemies, 60x for the mid-boss, and 225x or
     * 300x for the stage bosses. With the value 10, the stage 1 boss gets 2250.
     */
    private int healthScale;
    /**
     * Value passed to every enemy, formation ship and pool object; setStage uses it as their
     * damage.
     */
    private int baseDamage;
    private int hitLimit;
    /**
     * Frame count after which drawGame calls startWave; 944 in every stage. startWave lowers it to
     * 100, but by then bossMode blocks another call.
     */
    private int bossTrigger;
    /**
     * Points multiplier: side enemies start with 3x, the mid-boss with 5x, bosses with 15x, 20x or
     * 30x.
     */
    private int scoreUnit;
    private Random random;
    /**
     * Horizontal tile offset in the side-scrolling phase. It moves left 2 per frame (1 while the
     * stage 1 boss is on) and wraps from -88 back to 0, the width of one tile column, so the three
     * columns at 0, 88 and 176 never leave a gap.
     */
    private int scrollX;
    /**
     * Vertical tile offset for the first 416 frames of a stage. It grows by 2 and wraps at 208,
     * and tiles are drawn at scrollY and scrollY - 208 so a second row fills the strip above.
     */
    private int scrollY;
    /**
     * x of the stage 1 boss backdrop during its intro. It starts at 176 and falls by 1 each
     * boss-mode frame, so after the 176-frame intro it reaches 0, where the settled boss is drawn.
     */
    private int introX;
    /**
     * Slide offsets for the stage 2 boss body (A) and legs (B) during the intro; each starts
     * rising only after scrollProgress passes 91 or 23.
     */
    private int introOffsetA;
    private int introOffsetB;
    /**
     * Slide offset for the stage 3 boss, drawn at 176 - passOffset during the intro.
     */
    private int passOffset;
    private int passScroll;
    /**
     * Counts mid-boss appearances, which happen at frames 350 and 700; at 2 no more are scheduled
     * in this stage.
     */
    private int bossPhase = 0;
    /**
     * Toggles between 0 and 1 each gameplay frame. The mid-boss hit glow shows only on phase 1 and
     * the stage 1 large attack only on phase 0, which makes them flicker.
     */
    private int animPhase = 1;
    /**
     * Cycles 0 to 7 each frame. The stage 2 boss sets bossHurtB at tick 0 and clears it at tick 3,
     * so that pose shows 3 frames in every 8.
     */
    private int animTick = 1;
    /**
     * Running score; restartGame and the name form zero it. Only the lowest six decimal digits are
     * drawn.
     */
    private int score;
    /**
     * Lives left: 3 at the start and at most 9 through the extra-life rule. The status bar shows
     * lives - 1.
     */
    private int lives = 3;
    /**
     * Scratch values for drawing the score digits; digitOffset is set back to 0 after every draw.
     */
    private int digitValue;
    private int digitOffset = 0;
    /**
     * Gameplay frames since setStage. It switches scrolling from vertical to horizontal at 416,
     * brings the mid-boss at 350 and 700, ends spawning at 900 and triggers the boss after
     * bossTrigger.
     */
    private int frameCounter = 0;
    /**
     * Set by startWave. scrollDone and bossEntered become true together once scrollProgress, the
     * count of intro frames, reaches the stage's intro length (176, 153 or 105). Boss attacks,
     * boss hit tests and the boss-edge damage all wait for bossEntered.
     */
    private boolean bossMode;
    private boolean scrollDone = false;
    private int scrollProgress = 0;
    /**
     * Set when a shot hits a boss and cleared by the boss drawing code, so the hurt overlay
     * appears only in frames in which a hit landed.
     */
    private boolean hitFlash = false;
    private int totalFrames = 0;
    /**
     * Screen mode. paint dispatches on it and keyPressed changes it; drawGame itself moves 4 to 1
     * after the fade, 1 to 2 on the last death, and back to 0 after a boss explosion.
     */
    private int state = -2;
    private int introPhase = 0;
    /**
     * While true the player cannot be hurt and the ship blinks. shieldTimer counts frames and
     * clears the shield at 30; respawnPlayer and setStage reset both.
     */
    private boolean spawnShield = true;
    private int shieldTimer = 0;
    /**
     * Part of the score already rewarded with lives. Each time the score gets 30000 ahead of it, a
     * life is added and it rises by 30000.
     */
    private int extraLifeScore;
    /**
     * Side-gun direction -1, 0 or 1, copied into each side shot as its aim when fired. Moving left
     * raises it toward 1 (shots lean right) and moving right lowers it toward -1, unless aimLocked
     * is set.
     */
    private int aimDir = 1;
    /**
     * Which player character is drawn (0 or 1); chosen on the title screen, it also picks the
     * matching side-gun sprite set.
     */
    private int variant = 0;
    /**
     * Title choice, 0 or 1, switched by left and right. It picks which title image is painted and,
     * on select, the variant: 0 gives variant 1 and 1 gives variant 0.
     */
    private int titleOption = 0;
    /**
     * True from the end of the boss intro; the boss scripts, boss hit tests and the boss-edge
     * damage depend on it.
     */
    private boolean bossEntered = false;
    private int phaseTimer = 0;
    /**
     * Counter that starts with a boss's explosion frames and then rises every frame; past 40 it
     * switches state to 0, the card for the next stage.
     */
    private int hitDelay = 0;
    /**
     * Whether each formation group is flying. The kind fields pick the drift: 1 drifts down, 0
     * drifts up.
     */
    private boolean formationAActive = false;
    private boolean formationBActive = false;
    private int formationAKind;
    private int formationBKind;
    /**
     * Logic-thread sleep in milliseconds between updateFrame calls, which is the gap between
     * volleys: 200 at first, 300 after a spread upgrade and 100 for the laser.
     */
    private int logicDelay = 0;
    /**
     * Gun type: 1 is spread (main shot plus wings, 10 px per frame), 2 is laser (main shot only,
     * 20 px per frame).
     */
    private int moveMode = 1;
    /**
     * Frames since the floating item last changed type; at 20 it flips extra between 1 and 2.
     */
    private int powerTimer = 0;
    /**
     * Toggled by fire; while true, moving left or right no longer changes aimDir.
     */
    private boolean aimLocked = false;
    /**
     * After a spawn the ship slides in from x -20 by 5 px for 11 frames. ready stays false until
     * then, which blocks both key handling and firing.
     */
    private boolean ready = false;
    private int slideCount = 0;
    /**
     * Width, in tens of pixels, of the black bar drawn in the fade-in; counts from 18 down to 0,
     * then play starts and it is set back to 18.
     */
    private int fadeCounter = 18;
    /**
     * Frames since the stage started, capped just past 40. Normal spawning and enemy movement wait
     * until it reaches 40.
     */
    private int spawnTimer = 0;
    /**
     * Frames since the stage 1 large attack was launched; picks which of its two sprite frames is
     * drawn.
     */
    private int bossAnimFrame = 0;
    /**
     * Pose flags for the stage 2 boss. A is set on its volley frames and cleared after each draw;
     * B follows animTick. Together with hitFlash they select one of six body frames.
     */
    private boolean bossHurtA = false;
    private boolean bossHurtB = false;
    /**
     * Set when a boss dies; the background code then draws the beaten boss's scene with random
     * explosions until the next stage card.
     */
    private boolean stageClear = false;
    /**
     * Current frame, 0 to 4, of each of up to five random explosions drawn over a beaten boss.
     */
    private int[] explosionFrames = new int[5];
    private boolean roundOver = false;
    /**
     * Allows a side enemy (kind 3 or 4). It is cleared when one spawns and set again when it dies
     * or leaves, so at most one is on screen.
     */
    private boolean sideSpawnReady = true;
    /**
     * The last top or bottom kind spawned (0 or 2), so that the next one enters from the other
     * edge.
     */
    private int lastSpawnSide = 0;
    /**
     * Glow flags, set when a shot hits a side enemy or the mid-boss and cleared when that enemy
     * moves, so a glow is drawn only in frames with a hit.
     */
    private boolean hitEnemy5 = false;
    private boolean hitBoss1 = false;
    /**
     * Set when the mid-boss dies and cleared when the next one appears. While set, formations may
     * spawn inside the mid-boss windows and side enemies are not rolled.
     */
    private boolean bonusReady = false;
    /**
     * Set by the stage-4 pass card. setStage then ends by raising healthScale to 20 for the next
     * loop through the stages; restartGame clears it.
     */
    private boolean secondRun = false;
    /**
     * The constructor loads every image; the SpriteSheet objects below wrap some of them for
     * frame-based drawing.
     */
    private Image bombImage;
    private Image mapImage1;
    private Image mapImage2;
    private Image mapImage3;
    private Image itemImage;
    private Image numberImage;
    private Image sandanImage;
    private Image laserFlashImage;
    private Image auxManImage;
    private Image auxWomanImage;
    private Image auxBulletImage;
    private Image enemy1Image;
    private Image gameOverImage;
    private Image splashImage;
    private Image manImage;
    private Image womanImage;
    private Image titleImage;
    private Image helpImage;
    private Image enemy2Image;
    private Image enemy3Image;
    private Image bulletImage;
    private Image enemy4Image;
    private Image laserImage;
    private Image enemy5Image;
    private Image enemy6Image;
    private Image bgImage;
    private Image bossImageA;
    private Image bossSpriteImage;
    private Image bossLegImage;
    private Image bossBodyImage;
    private Image enemy5LightImage;
    private Image lightImage;
    private Image b3Image;
    private Image b3aImage;
    private Image b3fImage;
    private Image passImage;
    private Image flameImage;
    private Image b3laserImage;
    private Image enemy4LightImage;
    private Image enemy6LightImage;
    private SpriteSheet explosionSprite;
    private SpriteSheet powerUpSprite;
    private SpriteSheet bossSprite;
    private SpriteSheet bossLegSprite;
    private SpriteSheet bossBodySprite;
    private SpriteSheet numberSprite;
    private SpriteSheet playerSpriteAlt;
    private SpriteSheet playerSprite;
    private SpriteSheet shotSprite;
    private SpriteSheet laserSprite;
    private SpriteSheet auxSprite;
    private SpriteSheet auxSpriteAlt;
    private SpriteSheet enemy4Sprite;
    private SpriteSheet enemy6Sprite;
    /**
     * Toggled by menu item 2; checked before the explosion sound is played.
     */
    boolean soundOn = true;
    /**
     * Pauses both threads, which spin in run() while it is true. It is volatile so that the
     * spinning threads see a change made by key and menu callbacks.
     */
    volatile boolean menuOpen = false;
    /**
     * Explosion sound, or null if loadSound failed. Its play call sits inside a catch-all, so a
     * missing sound only silences explosions.
     */
    Sound boomSound;

    /**
     * Creates the name form and the option menu, records the screen size, and loads every image,
     * sprite sheet and the sound. A failure in any load ends the rest of the try block, leaving
     * later fields null.
     */
    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        nameForm = new NameEntryForm(this);
        // Menu labels in item order. onSelect's index follows this order, and item 2 is relabelled
        // when sound is toggled.
        String[] items={"返回游戏","重新游戏","音效：开","排行榜","游戏帮助","客服信息","退出游戏"};
        // The two trailing numbers are key codes handed to the menu; -6 is also the key keyPressed
        // uses to open this menu during play.
        optionMenu=new MenuCanvas(GameMidlet.instance,this, this,items,-6,-7);
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        scrollX = 0;
        scrollY = 0;
        // 176 is the x of the rightmost background tile column, where the boss intro images start.
        introX = 176;
        introOffsetA = 0;
        introOffsetB = 0;
        passOffset = 0;
        passScroll = 0;
        try {
            bombImage = Image.createImage("/res/bomb.png");
            sandanImage = Image.createImage("/res/sandan.png");
            laserFlashImage = Image.createImage("/res/jiguang.png");
            mapImage1 = Image.createImage("/res/map1_s.png");
            mapImage2 = Image.createImage("/res/map2_s.png");
            mapImage3 = Image.createImage("/res/map3_s.png");
            itemImage = Image.createImage("/res/item.png");
            numberImage = Image.createImage("/res/number.png");
            gameOverImage = Image.createImage("/res/gameover.png");
            splashImage = Image.createImage("/res/splash.png");
            manImage = Image.createImage("/res/man.png");
            womanImage = Image.createImage("/res/woman.png");
            titleImage = Image.createImage("/res/select1.png");
            helpImage = Image.createImage("/res/select2.png");
            auxManImage = Image.createImage("/res/auxman.png");
            auxWomanImage = Image.createImage("/res/auxwoman.png");
            auxBulletImage = Image.createImage("/res/auxBullet.png");
            enemy1Image = Image.createImage("/res/enemy1.png");
            enemy2Image = Image.createImage("/res/enemy2.png");
            enemy3Image = Image.createImage("/res/enemy3.png");
            bulletImage = Image.createImage("/res/bullet.png");
            enemy4Image = Image.createImage("/res/enemy4.png");
            laserImage = Image.createImage("/res/slaser.png");
            enemy5Image = Image.createImage("/res/enemy5.png");
            bgImage = Image.createImage("/res/b1.png");
            bossImageA = Image.createImage("/res/boss1_a.png");
            bossSpriteImage = Image.createImage("/res/boss1_l.png");
            bossBodyImage = Image.createImage("/res/b2head.png");
            bossLegImage = Image.createImage("/res/b2leg.png");
            b3Image = Image.createImage("/res/b3.png");
            b3aImage = Image.createImage("/res/b3a.png");
            b3fImage = Image.createImage("/res/b3f.png");
            passImage = Image.createImage("/res/pass.png");
            enemy6Image = Image.createImage("/res/enemy6.png");
            flameImage = Image.createImage("/res/flame.png");
            b3laserImage = Image.createImage("/res/b3laser.png");
            enemy5LightImage = Image.createImage("/res/enemy5l.png");
            lightImage = Image.createImage("/res/light.png");
            enemy4LightImage = Image.createImage("/res/enemy4l.png");
            enemy6LightImage = Image.createImage("/res/enemy6l.png");

            // The last two numbers of each sheet equal the clip rectangle drawGame uses for it:
            // 30x30 explosions, 15x14 shots, 34x31 laser flashes, 55x62 and 51x43 mid-bosses,
            // 85x122 boss body and 148x70 boss legs. Changing a frame size needs the matching
            // setClip change.
            explosionSprite = SpriteSheet.create(bombImage, 0, 0, 180, 30, 30, 30);
            shotSprite = SpriteSheet.create(sandanImage, 0, 0, 45, 14, 15, 14);
            laserSprite = SpriteSheet.create(laserFlashImage, 0, 0, 68, 31, 34, 31);
            powerUpSprite = SpriteSheet.create(itemImage, 0, 0, 64, 16, 32, 16);
            numberSprite = SpriteSheet.create(numberImage, 0, 0, 91, 7, 7, 7);
            playerSpriteAlt = SpriteSheet.create(manImage, 0, 0, 148, 30, 37, 30);
            playerSprite = SpriteSheet.create(womanImage, 0, 0, 140, 29, 35, 29);
            auxSprite = SpriteSheet.create(auxManImage, 0, 0, 42, 7, 7, 7);
            auxSpriteAlt = SpriteSheet.create(auxWomanImage, 0, 0, 42, 7, 7, 7);
            enemy4Sprite = SpriteSheet.create(enemy4Image, 0, 0, 110, 62, 55, 62);
            enemy6Sprite = SpriteSheet.create(enemy6Image, 0, 0, 102, 43, 51, 43);
            bossSprite = SpriteSheet.create(bossSpriteImage, 0, 0, 186, 109, 93, 109);
            bossBodySprite = SpriteSheet.create(bossBodyImage, 0, 0, 510, 122, 85, 122);
            bossLegSprite = SpriteSheet.create(bossLegImage, 0, 0, 296, 70, 148, 70);
            // loadSound returns null on failure instead of throwing, so a bad sound file does not
            // end this block.
            boomSound =loadSound("/res/boom.wav");
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        // One generator shared by spawning, attack rolls, item drops and explosion placement.
        random = new Random();
    }

    /**
     * Reached from menu item 1. It returns to the title screen with fresh lives, score and weapon,
     * rebuilds every pool through startLevel, and restarts the threads if a game over cleared
     * them.
     */
    private void restartGame() {
        state = -1;
        lives = 3;
        score = 0;
        extraLifeScore = 0;
        moveMode = 1;
        weaponLevel = 2;
        scrollX = 0;
        scrollY = 0;
        introX = 176;
        introOffsetA = 0;
        introOffsetB = 0;
        passOffset = 0;
        passScroll = 0;
        sideSpawnReady = true;
        startLevel();
        // startThreads creates and starts both threads, so after this first check both fields are
        // set and the second check does nothing.
        if (repaintThread == null) {
            startThreads();
        }
        if (logicThread == null) {
            startThreads();
        }
        secondRun = false;
    }

    /**
     * Puts the player back after a lost life without touching enemies: ship reset to x -20, tier-2
     * spread gun, shield on, and the entry slide restarted by setting ready to false. It also sets
     * the item type to 1.
     */
    private void respawnPlayer() {
        player.reset();
        // Starting off-screen at x -20 is what the 11-frame slide of 5 px in drawGame brings to x
        // 35.
        player.start(-20, screenHeight / 2 - 10, 10, 10, 0);
        weaponLevel = 2;
        activeShots = 20;
        shieldTimer = 0;
        spawnShield = true;
        logicDelay = 200;
        moveMode = 1;
        powerUp.extra = 1;
        aimLocked = false;
        ready = false;
    }

    /**
     * Starts a new game's first stage. allocateObjects throws away every pool and builds new ones,
     * the player is placed for the entry slide, and setStage(1) loads the stage tuning and resets
     * the counters. Called from the title select and from restartGame.
     */
    private void startLevel() {
        allocateObjects();
        player.reset();
        player.start(-20, screenHeight / 2 - 10, 10, 10, 0);
        weaponLevel = 2;
        activeShots = 20;
        // Only a new game points the side guns forward; respawnPlayer keeps the last aim.
        aimDir = 1;
        logicDelay = 200;
        moveMode = 1;
        aimLocked = false;
        ready = false;
        setStage(1);
    }

    /**
     * Loads a stage's tuning and resets every pool slot and the per-stage counters, without
     * reallocating anything. startLevel calls it for stage 1, and the stage-card key handler calls
     * it for stages 2 and 3 and after the final card.
     */
    private void setStage(int lv) {
        stage = lv;
        // The three stage tables differ only in poolLimit (6 for stage 1, 7 afterwards); the
        // stages differ mostly through their boss scripts.
        if (stage == 1) {
            poolLimit = 6;
            mainEnemyCount = 3;
            healthScale = 10;
            baseDamage = 10;
            hitLimit = 100;
            bossTrigger = 944;
            scoreUnit = 100;
        }
        if (stage == 2) {
            poolLimit = 7;
            mainEnemyCount = 3;
            healthScale = 10;
            baseDamage = 10;
            hitLimit = 100;
            bossTrigger = 944;
            scoreUnit = 100;
        }
        if (stage == 3) {
            poolLimit = 7;
            mainEnemyCount = 3;
            healthScale = 10;
            baseDamage = 10;
            hitLimit = 100;
            bossTrigger = 944;
            scoreUnit = 100;
        }
        // 20 matches the size of every player shot pool; each slot is reset and given damage 10.
        for (int k = 0; k < 20; k++) {
            playerShots[k].reset();
            playerShots[k].damage = 10;
            wingUpShots[k].reset();
            wingUpShots[k].damage = 10;
            wingDownShots[k].reset();
            wingDownShots[k].damage = 10;
            wingShots[k].reset();
            wingShots[k].damage = 10;
            diagShotsA[k].reset();
            diagShotsA[k].damage = 10;
            diagShotsB[k].reset();
            diagShotsB[k].damage = 10;
        }
        // The loop bounds 13, 5, 3 and 38 are the pool sizes from allocateObjects. Changing a size
        // there needs the same change here and in startWave.
        for (int k = 0; k < 13; k++) {
            enemies[k].reset();
            enemies[k].health = healthScale;
            enemies[k].damage = baseDamage;
        }
        for (int k = 0; k < 5; k++) {
            formationA[k].reset();
            formationA[k].health = healthScale;
            formationA[k].damage = baseDamage;
        }
        for (int k = 0; k < 3; k++) {
            formationB[k].reset();
            formationB[k].health = healthScale;
            formationB[k].damage = baseDamage;
        }
        for (int k = 0; k < 38; k++) {
            enemyPool[k].reset();
            enemyPool[k].damage = baseDamage;
        }
        // Clearing these flags sends drawGame back to the normal scrolling branches and lets
        // frameCounter replay the wave schedule from 0.
        bossMode = false;
        scrollDone = false;
        bossEntered = false;
        phaseTimer = 0;
        scrollProgress = 0;
        frameCounter = 0;
        bossPhase = 0;
        spawnShield = true;
        shieldTimer = 0;
        ready = false;
        slideCount = 0;
        spawnTimer = 0;
        introX = 176;
        introOffsetA = 0;
        introOffsetB = 0;
        passOffset = 0;
        scrollX = 0;
        scrollY = 0;
        passScroll = 0;
        stageClear = false;
        sideSpawnReady = true;
        // Position is set directly instead of through start. Together with ready false and
        // slideCount 0 above, this makes the ship slide in from the left edge again at every
        // stage.
        player.startX = -20;  // player's starting position
        player.startY = screenHeight / 2 - 10;
        // Applied after the loops above, so slot values set there use the earlier healthScale;
        // only later code that multiplies healthScale (spawns, formations, bosses) sees 20.
        if (secondRun) {
            healthScale = 20;
        }
    }

    /**
     * Builds every pool from new objects. The sizes (20 per shot pool, 13 enemies, 5 and 3
     * formation ships, 38 pool slots) are assumed by the fixed loop bounds in setStage and
     * startWave and by the slot indexes in the boss scripts.
     */
    private void allocateObjects() {
        player = new GameState();
        playerShots = new GameState[20];
        for (int i = 0; i < 20; i++) {
            playerShots[i] = new GameState();
        }
        wingUpShots = new GameState[20];
        for (int i = 0; i < 20; i++) {
            wingUpShots[i] = new GameState();
        }
        wingDownShots = new GameState[20];
        for (int i = 0; i < 20; i++) {
            wingDownShots[i] = new GameState();
        }
        wingShots = new GameState[20];
        for (int i = 0; i < 20; i++) {
            wingShots[i] = new GameState();
        }
        diagShotsA = new GameState[20];
        for (int i = 0; i < 20; i++) {
            diagShotsA[i] = new GameState();
        }
        diagShotsB = new GameState[20];
        for (int i = 0; i < 20; i++) {
            diagShotsB[i] = new GameState();
        }
        enemies = new GameState[13];
        for (int i = 0; i < 13; i++) {
            enemies[i] = new GameState();
        }
        formationA = new GameState[5];
        for (int i = 0; i < 5; i++) {
            formationA[i] = new GameState();
        }
        formationB = new GameState[3];
        for (int i = 0; i < 3; i++) {
            formationB[i] = new GameState();
        }
        enemyPool = new GameState[38];
        for (int i = 0; i < 38; i++) {
            enemyPool[i] = new GameState();
        }
        powerUp = new GameState();
    }

    /**
     * Runs on the repaint thread through serviceRepaints. It clears to white, then dispatches on
     * state. States 0, 1, 3 and 4 all go through drawGame, which also advances the game, so each
     * such paint is one simulation step.
     */
    public void paint(Graphics g) {
        // background colour
        g.setGrayScale(255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (state == -2) {
            drawSplash(g);
        }
        if (state == -1) {  // title screen
            // Option 0 paints the first title image and option 1 the second; keyPressed switches
            // between them.
            if(titleOption == 0)drawTitleScreen(g);
            if(titleOption== 1)drawHelpScreen(g);
        }
        // Later paints in state 2 redraw only the game-over image; the high-score check runs
        // inside drawGame, in the frame the last life was lost.
        if ( state == 2 ) drawGameOver(g);
        if ( state == 0 || state==1||state==3||state==4)  {
            drawGame(g);
        }
    }

    /**
     * One frame of the game. In state 0 it draws the stage card and in state 4 the fade-in.
     * Otherwise it scrolls the background, runs the boss scripts or normal spawning, moves and
     * hit-tests everything, applies pickups and input, then draws actors and the status bar.
     * Updates and drawing are interleaved, so block order matters: positions move before hit
     * tests, and hit tests run before sprites are drawn.
     */
    protected void drawGame(Graphics g) {
        if (state == 0) {
            // introPhase is never changed from 0, so the first-stage card is always painted; the
            // blocks below paint over it for stages 2 to 4.
            if (introPhase == 0) {  // title card before the stage
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString("第一关", 65, 50, Graphics.TOP | Graphics.LEFT);
                if (variant == 0) {
                    playerSprite.paintFrame(g, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                } else {
                    playerSpriteAlt.paintFrame(g, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString(Integer.toString(lives), 120, 95, Graphics.TOP | Graphics.LEFT);
            }
            if (stage == 2) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString("第二关", 65, 50, Graphics.TOP | Graphics.LEFT);
                if (variant == 0) {
                    playerSprite.paintFrame(g, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                } else {
                    playerSpriteAlt.paintFrame(g, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString(Integer.toString(lives), 120, 95, Graphics.TOP | Graphics.LEFT);
            }
            if (stage == 3) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString("第三关", 65, 50, Graphics.TOP | Graphics.LEFT);
                if (variant == 0) {
                    playerSprite.paintFrame(g, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                } else {
                    playerSpriteAlt.paintFrame(g, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString(Integer.toString(lives), 120, 95, Graphics.TOP | Graphics.LEFT);
            }
            // Stage 4 is reached only after the third boss. The pass card sets secondRun, which
            // the next setStage(1) uses to double healthScale.
            if (stage == 4) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(passImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                secondRun = true;
            }
        } else if (state != 4) {
            // Play states 1 and 3; state 4 falls through to the fade-in branches at the end.
            if (stage == 1) { // stage 1 background
                // Stage 1 boss intro, running while scrollProgress has not passed 176. The tiles
                // drift with scrollX while the boss backdrop enters from introX, which drops by 1
                // per frame below, so after 176 frames it reaches x 0.
                if (bossMode && !scrollDone && scrollProgress <= 176) { // boss intro scroll still running
                    g.drawImage(mapImage1, 176 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(mapImage1, 88 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(mapImage1, scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(bgImage, introX, 0, Graphics.TOP|Graphics.LEFT); // boss body sliding in
                    scrollProgress++;
                    if (scrollProgress >= 176) {
                        scrollDone = true;
                        bossEntered = true;
                    }
                } else if (!bossMode) {
                    // Before the boss: vertical scrolling for the first 416 frames, horizontal
                    // after that. Frame 416 still draws vertically, at scrollY 0, because 2 x 416
                    // = 832 is a multiple of 208, so the switch to tiles at y 0 has no jump.
                    if (frameCounter <= 416) {
                        g.drawImage(mapImage1, 176, scrollY, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage1, 88, scrollY, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage1, 0, scrollY, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage1, 176, scrollY - 208, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage1, 88, scrollY - 208, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage1, 0, scrollY - 208, Graphics.TOP|Graphics.LEFT);
                    } else {
                        g.drawImage(mapImage1, 176 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage1, 88 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage1, scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    }
                }
            } else if (stage == 2) {
                // Stage 2 intro of 153 frames: the legs start sliding after frame 23 and the body
                // after 91. Each is drawn at 153 minus its offset, and the offsets rise by about 1
                // per frame once their start frame passes. Both therefore end near the settled
                // positions, legs at x 23 (153 - 130) and body at x 91 (153 - 62).
                if (bossMode && !scrollDone && scrollProgress <= 153) {
                    g.drawImage(mapImage2, 176 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(mapImage2, 88 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(mapImage2, scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    if (scrollProgress >= 91) {
                        g.setClip(91 + introOffsetA, 70, 85, 122);
                        bossBodySprite.paintFrame(g, 0, 153 - introOffsetA, 70, Graphics.TOP|Graphics.LEFT);
                        g.setClip(0, 0, screenWidth, screenHeight);
                    }
                    if (scrollProgress >= 23) {
                        g.setClip(23 + introOffsetB, 0, 153, 70);
                        bossLegSprite.paintFrame(g, 0, 153 - introOffsetB, 0, Graphics.TOP|Graphics.LEFT);
                        g.setClip(0, 0, screenWidth, screenHeight);
                    }
                    scrollProgress++;
                    if (scrollProgress >= 153) {
                        scrollDone = true;
                        bossEntered = true;
                    }
                } else if (bossEntered) {
                    // Boss fight and defeat scene for stage 2, reached once its intro has
                    // finished.
                    if (!stageClear) {
                        g.drawImage(mapImage2, 241 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 153 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 65 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, -23 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    } else {
                        // Reached after the stage 1 boss dies: the kill has already raised stage
                        // to 2, so this branch repaints the stage 1 boss backdrop and scatters
                        // three looping explosions over it until hitDelay switches to the card.
                        // The first 20 pool slots are reset on each of these frames so no boss
                        // shots remain.
                        g.drawImage(bgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                        int x = 0, y = 0;
                        for (int k = 0; k < 20; k++) {
                            enemyPool[k].reset();
                        }
                        for (int k = 0; k < 3; k++) {
                            x = 0;
                            y = 0;

                            // Rerolls until x is between 101 and 149 (the modulo caps it at 149),
                            // which keeps the explosions over the boss on the right. y is 0 to
                            // 199, and a y past 140 rerolls x once over the whole range 0 to 149.
                            while (x <= 100 || x >= 176) {
                                x = Math.abs(random.nextInt()) % 150;
                            }
                            y = Math.abs(random.nextInt()) % 200;
                            if (y > 140)
                                x = Math.abs(random.nextInt()) % 150;
                            g.setClip(x, y, 30, 30);
                            explosionSprite.paintFrame(g, explosionFrames[k], x, y, Graphics.TOP|Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            explosionFrames[k]++;
                            if (explosionFrames[k] >= 5) {
                                explosionFrames[k] = 0;
                            }
                        }
                    }
                } else if (!bossMode) {
                    if (frameCounter <= 416) {
                        g.drawImage(mapImage2, 176, scrollY, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 88, scrollY, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 0, scrollY, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 176, scrollY - 208, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 88, scrollY - 208, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 0, scrollY - 208, Graphics.TOP|Graphics.LEFT);
                    } else {
                        g.drawImage(mapImage2, 176 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 88 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    }
                }
            } else if (stage == 3) {
                // Stage 3 intro of 105 frames. The boss image is drawn at 176 - passOffset, and
                // passOffset rises by 1 each boss-mode frame, so it ends near x 71, close to the x
                // 70 that startWave gives the boss.
                if (bossMode && !scrollDone && scrollProgress <= 105) {
                    g.drawImage(mapImage3, 176 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(mapImage3, 88 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(mapImage3, scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(b3Image, 176 - passOffset, 30, Graphics.TOP|Graphics.LEFT);
                    scrollProgress++;
                    if (scrollProgress >= 105) {
                        scrollDone = true;
                        bossEntered = true;
                    }
                } else if (bossEntered) {
                    // During the stage 3 fight the tiles are drawn at fixed x, matching the scroll
                    // code below, which stops moving scrollX once bossEntered is set.
                    if (!stageClear) {
                        g.drawImage(mapImage3, 179, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, 91, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, 3, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, -85, 0, Graphics.TOP|Graphics.LEFT);
                    } else {
                        // After the stage 2 boss dies stage is already 3, so this redraws the
                        // stage 2 map and both boss sprites in their settled poses, with
                        // explosions. An explosion with y under 60 rerolls its x over the full
                        // range.
                        g.drawImage(mapImage2, 241 + passScroll, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 153 + passScroll, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, 65 + passScroll, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage2, -23 + passScroll, 0, Graphics.TOP|Graphics.LEFT);
                        bossBodySprite.paintFrame(g, 0, 85, 70, Graphics.TOP|Graphics.LEFT);
                        bossLegSprite.paintFrame(g, 0, 23, 0, Graphics.TOP|Graphics.LEFT);
                        int x = 0, y = 0;
                        for (int k = 0; k < 20; k++) {
                            enemyPool[k].reset();
                        }
                        for (int k = 0; k < 3; k++) {
                            x = 0;
                            y = 0;

                            while (x <= 100 || x >= 176) {
                                x = Math.abs(random.nextInt()) % 150;
                            }
                            y = Math.abs(random.nextInt()) % 200;
                            if (y < 60)
                                x = Math.abs(random.nextInt()) % 150;
                            g.setClip(x, y, 30, 30);
                            explosionSprite.paintFrame(g, explosionFrames[k], x, y, Graphics.TOP|Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            explosionFrames[k]++;
                            if (explosionFrames[k] >= 5) {
                                explosionFrames[k] = 0;
                            }
                        }
                    }
                } else if (!bossMode) {
                    if (frameCounter <= 416) {
                        g.drawImage(mapImage3, 176, scrollY, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, 88, scrollY, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, 0, scrollY, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, 176, scrollY - 208, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, 88, scrollY - 208, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, 0, scrollY - 208, Graphics.TOP|Graphics.LEFT);
                    } else {
                        g.drawImage(mapImage3, 176 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, 88 + scrollX, 0, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(mapImage3, scrollX, 0, Graphics.TOP|Graphics.LEFT);
                    }
                }
            } else if (stage == 4) {
                // Reached only through stageClear after the third boss: the final boss scene with
                // five explosions at x 81 to 149.
                if (stageClear) {
                    g.drawImage(mapImage3, 179, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(mapImage3, 91, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(mapImage3, 3, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(mapImage3, -85, 0, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(b3Image, 70, 25, Graphics.TOP|Graphics.LEFT);
                    int x = 0, y = 0;
                    for (int k = 0; k < 20; k++) {
                        enemyPool[k].reset();
                    }
                    for (int k = 0; k < 5; k++) {
                        x = 0;
                        y = 0;

                        while (x <= 80 || x >= 176) {
                            x = Math.abs(random.nextInt()) % 150;
                        }
                        y = Math.abs(random.nextInt()) % 200;
                        g.setClip(x, y, 30, 30);
                        explosionSprite.paintFrame(g, explosionFrames[k], x, y, Graphics.TOP|Graphics.LEFT);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        explosionFrames[k]++;
                        if (explosionFrames[k] >= 5) {
                            explosionFrames[k] = 0;
                        }
                    }
                }
            }

            // Scroll values advance after drawing, so the offsets drawn this frame are the ones
            // set last frame.
            if (stage == 1) {
                if (frameCounter >= 416 && !bossMode) {
                    scrollX = scrollX - 2;
                } else if (bossMode) {
                    // While the stage 1 boss is on, the map creeps left by 1 per frame, the same
                    // rate at which introX moves, so the sliding boss backdrop stays level with
                    // the map.
                    scrollX--;
                }
                if (frameCounter <= 416) {
                    scrollY = scrollY + 2;
                }
                if (scrollX <= -88) {
                    scrollX = 0;
                }
                if (scrollY >= 208) {
                    scrollY = 0;
                }
                if (bossMode) {
                    introX--;
                }
            } else if (stage == 2) {
                if (frameCounter >= 416) {
                    scrollX = scrollX - 2;
                }
                if (frameCounter <= 416) {
                    scrollY = scrollY + 2;
                }
                if (passScroll <= -88) {
                    passScroll = 0;
                }
                if (scrollX <= -88) {
                    scrollX = 0;
                }
                if (scrollY >= 208) {
                    scrollY = 0;
                }
                if (bossMode) {
                    if (scrollProgress >= 91)
                        introOffsetA++;
                    if (scrollProgress >= 23)
                        introOffsetB++;
                }
            } else if (stage == 3) {
                // Stage 3 stops horizontal scrolling once the boss has entered, matching the fixed
                // tiles in its fight branch.
                if (frameCounter >= 416 && !bossEntered) {
                    scrollX = scrollX - 2;
                }
                if (frameCounter <= 416) {
                    scrollY = scrollY + 2;
                }
                if (scrollX <= -88) {
                    scrollX = 0;
                }
                if (scrollY >= 208) {
                    scrollY = 0;
                }
                if (bossMode) {
                    passOffset++;
                }
            }

            // Moves every active player shot and resets any that leave the play area, so
            // updateFrame can reuse the slot. The main shot moves 10 px per frame in spread mode
            // and 20 in laser mode, and the laser is dropped 40 px before the right edge instead
            // of 20.
            for (int i = 0; i < activeShots; i++) {
                cur = playerShots[i];
                if (moveMode == 1) {
                    if (cur.active) {
                        cur.startX = cur.startX + 10;
                        if (cur.startX >= screenWidth - 20 || cur.startX < -20 || cur.startY < 0) {
                            cur.reset();
                        }
                    }
                } else {

                    if (cur.active) {
                        cur.startX = cur.startX + 20;
                        if (cur.startX >= screenWidth - 40 || cur.startX < -20 || cur.startY < 0) {
                            cur.reset();
                        }
                    }
                }
                // Upward wing: 10 right and 4 up per frame, so a shot fired at y 100 leaves the
                // top after 25 frames.
                curUp = wingUpShots[i];
                if (curUp.active) {

                    curUp.startX = curUp.startX + 10;
                    curUp.startY = curUp.startY - 4;
                    if (curUp.startX >= screenWidth - 20 || curUp.startX < -20 || curUp.startY < 0) {
                        curUp.reset();
                    }
                }
                curDown = wingDownShots[i];
                if (curDown.active) {

                    curDown.startX = curDown.startX + 10;
                    curDown.startY = curDown.startY + 4;
                    if (curDown.startX >= screenWidth - 20 || curDown.startX < -20 || curDown.startY < 0) {
                        curDown.reset();
                    }
                }
                // Middle wing at tier 3: straight right at 10 px per frame, dropped at the same
                // margins as the main spread shot.
                curMid = wingShots[i];
                if (curMid.active) {

                    curMid.startX = curMid.startX + 10;

                    if (curMid.startX >= screenWidth - 20 || curMid.startX < -20 || curMid.startY < 0) {
                        curMid.reset();
                    }
                }
                // Upper side-gun shot: 8 up per frame, and 8 left or right following the aim
                // copied at launch (-1 left, 0 straight up, 1 right).
                curDiagA = diagShotsA[i];
                if (curDiagA.active) {
                    if (curDiagA.aim == -1) {
                        curDiagA.startX = curDiagA.startX - 8;
                        curDiagA.startY = curDiagA.startY - 8;
                    }
                    if (curDiagA.aim == 0) {
                        curDiagA.startY = curDiagA.startY - 8;
                    }
                    if (curDiagA.aim == 1) {
                        curDiagA.startX = curDiagA.startX + 8;
                        curDiagA.startY = curDiagA.startY - 8;
                    }
                    if (curDiagA.startX >= screenWidth - 20 || curDiagA.startX < -10 || curDiagA.startY < 0
                            || curDiagA.startY > screenHeight) {
                        curDiagA.reset();
                    }
                }
                // Lower side-gun shot: the same three aims while moving 10 down per frame; it is
                // dropped 10 px before the bottom.
                curDiagB = diagShotsB[i];
                if (curDiagB.active) {
                    if (curDiagB.aim == -1) {
                        curDiagB.startX = curDiagB.startX - 10;
                        curDiagB.startY = curDiagB.startY + 10;
                    }

                    if (curDiagB.aim == 0) {
                        curDiagB.startY = curDiagB.startY + 10;
                    }

                    if (curDiagB.aim == 1) {
                        curDiagB.startX = curDiagB.startX + 10;
                        curDiagB.startY = curDiagB.startY + 10;
                    }
                    if (curDiagB.startX >= screenWidth - 20 || curDiagB.startX < -10 || curDiagB.startY < 0
                            || curDiagB.startY > screenHeight - 10) {
                        curDiagB.reset();
                    }
                }

            }
            // Boss attack scripts, which run only after the intro. Each one treats bossActor.delay
            // as a frame clock inside a repeating cycle and launches attacks into fixed enemyPool
            // slots, skipping any slot that is still busy.
            if (bossMode) {
                if (scrollDone && bossEntered) {
                    if (stage == 1) {
                        // spawnCount counts only the slots actually launched, so each bullet's
                        // step depends on how many slots were free. With slot 0 busy, slot 1 gets
                        // step 110 and slot 2 step 111.
                        int spawnCount = 0;
                        if (bossActor.active) {
                            // Stage 1 cycle: frames 0-9 fire slots 0-2 from below the boss, 10-19
                            // slots 3-5 from above, 20-29 slots 6-8 on a 1-in-2 roll, and 30-39
                            // slots 9-11 on a 1-in-3 roll. Frames 40-50 do nothing, 51-59 clear
                            // those slots and launch the large attack in slot 12, and from 60 slot
                            // 12 is cleared and the clock restarts.
                            if (bossActor.step == 11) {
                                if (bossActor.delay < 10) {
                                    for (int i = 0; i < 3; i++) {
                                        cur = enemyPool[i];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 15, bossActor.startY + 90);
                                            cur.step = 110 + spawnCount;
                                            spawnCount++;
                                        }
                                    }

                                } else if (bossActor.delay < 20) {
                                    for (int i = 3; i < 6; i++) {
                                        cur = enemyPool[i];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 12, bossActor.startY - 20);
                                            cur.step = 113 + spawnCount;
                                            spawnCount++;
                                        }
                                    }
                                } else if (bossActor.delay < 30) {
                                    if (Math.abs(random.nextInt()) % 2 == 1) {
                                        for (int i = 6; i < 9; i++) {
                                            cur = enemyPool[i];
                                            if (!cur.active) {
                                                cur.start(bossActor.startX - 15, bossActor.startY + 90);
                                                cur.step = 116 + spawnCount;
                                                spawnCount++;
                                            }
                                        }
                                    }
                                } else if (bossActor.delay < 40) {
                                    if (Math.abs(random.nextInt()) % 3 == 2) {
                                        for (int i = 9; i < 12; i++) {
                                            cur = enemyPool[i];
                                            if (!cur.active) {
                                                cur.start(bossActor.startX - 12, bossActor.startY - 20);
                                                cur.step = 119 + spawnCount;
                                                spawnCount++;
                                            }
                                        }
                                    }
                                } else if (bossActor.delay > 50 && bossActor.delay < 60) {
                                    // Clearing slots 0-11 removes the small bullets before the
                                    // large step-122 attack, whose wide hit box is checked
                                    // separately against the player.
                                    for (int i = 0; i < 12; i++) {
                                        enemyPool[i].active = false;
                                    }
                                    cur = enemyPool[12];
                                    if (!cur.active) {
                                        cur.start(bossActor.startX - 70, bossActor.startY - 10);
                                        cur.step = 122;
                                        bossAnimFrame = 0;
                                    }
                                } else if (bossActor.delay >= 60 || !bossActor.active) {
                                    enemyPool[12].active = false;
                                    bossActor.delay = 0;
                                }
                            }
                            bossActor.delay++;
                        }
                    }
                    // Stage 2 cycle: fans of up to six bullets (steps 130-135) at frames 0, 10, 20
                    // and 30 from slot ranges 0-5 and 6-11 in turn, and flames (step 142) from
                    // slots 12, 13 and 14 at frames 52, 60 and 68. The clock is cleared once it
                    // passes 80.
                    if (stage == 2) {
                        int spawnCount = 0;
                        if (bossActor.active) {
                            if (bossActor.step == 12) {
                                // bossHurtA marks the volley frames and every frame from 40 on,
                                // giving the boss its attack pose in the draw code.
                                if (bossActor.delay == 0 || bossActor.delay == 10 || bossActor.delay == 20
                                        || bossActor.delay == 30 || bossActor.delay >= 40)
                                    bossHurtA = true;
                                if (bossActor.delay == 0) {
                                    for (int i = 0; i < 6; i++) {
                                        cur = enemyPool[i];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 15, bossActor.startY + 90);
                                            cur.step = 130 + spawnCount;
                                            spawnCount++;
                                        }
                                    }

                                } else if (bossActor.delay == 10) {
                                    for (int i = 6; i < 12; i++) {
                                        cur = enemyPool[i];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 20, bossActor.startY + 90);
                                            cur.step = 130 + spawnCount;
                                            spawnCount++;
                                        }
                                    }

                                } else if (bossActor.delay == 20) {
                                    for (int i = 0; i < 6; i++) {
                                        cur = enemyPool[i];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 15, bossActor.startY + 90);
                                            cur.step = 130 + spawnCount;
                                            spawnCount++;
                                        }
                                    }
                                } else if (bossActor.delay == 30) {
                                    for (int i = 6; i < 12; i++) {
                                        cur = enemyPool[i];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 20, bossActor.startY + 90);
                                            cur.step = 130 + spawnCount;
                                            spawnCount++;
                                        }
                                    }
                                } else {
                                    if (bossActor.delay <= 50 || bossActor.delay >= 70) {
                                        if (bossActor.delay > 80)
                                            bossActor.delay = 0;
                                    } else {
                                        if (bossActor.delay == 52) {
                                            cur = enemyPool[12];
                                            if (!cur.active) {
                                                cur.start(bossActor.startX, bossActor.startY + 70);
                                                cur.step = 142;
                                            }
                                        }
                                        if (bossActor.delay == 60) {
                                            cur = enemyPool[13];
                                            if (!cur.active) {
                                                cur.start(bossActor.startX, bossActor.startY + 70);
                                                cur.step = 142;
                                            }
                                        }
                                        if (bossActor.delay == 68) {
                                            cur = enemyPool[14];
                                            if (!cur.active) {
                                                cur.start(bossActor.startX, bossActor.startY + 70);
                                                cur.step = 142;
                                            }
                                        }

                                    }
                                }
                                // With animTick counting 0 to 7, bossHurtB is true for ticks 0 to
                                // 2, a leg pose that lasts 3 frames in every 8.
                                if (animTick == 0) {
                                    bossHurtB = true;
                                } else if (animTick == 3) {
                                    bossHurtB = false;
                                }
                            }
                            bossActor.delay++;
                        }
                    }
                    // Stage 3 cycle of 46 frames: at frames 0 and 5, rings of up to 16 bullets
                    // (steps 155-170) from slots 0-15 and 16-31. From 18 to 43, one shot every 5
                    // frames from slots 32-37, step 172 first and then step 171.
                    if (stage == 3) {
                        int spawnCount = 0;
                        if (bossActor.active) {

                            if (bossActor.step == 13) {
                                if (bossActor.delay < 10) {
                                    if (bossActor.delay == 0) {
                                        for (int i = 0; i < 16; i++) {
                                            cur = enemyPool[i];
                                            if (!cur.active) {
                                                cur.start(bossActor.startX + 35, bossActor.startY + 120);
                                                cur.step = 155 + spawnCount;
                                                spawnCount++;
                                            }
                                        }
                                    }
                                    if (bossActor.delay == 5) {
                                        for (int i = 16; i < 32; i++) {
                                            cur = enemyPool[i];
                                            if (!cur.active) {
                                                cur.start(bossActor.startX + 35, bossActor.startY + 120);
                                                cur.step = 155 + spawnCount;
                                                spawnCount++;
                                            }
                                        }
                                    }
                                    // The boss drops 3 px per frame over frames 0-9 (30 px) and
                                    // rises 1 px per frame over frames 15-44 (30 px), so every
                                    // cycle it returns to its starting height.
                                    bossActor.startY = bossActor.startY + 3;

                                } else if (bossActor.delay < 15 || bossActor.delay >= 45) {
                                    // Setting -1 makes the increment below land on 0, so the next
                                    // cycle starts at frame 0 again.
                                    if (bossActor.delay >= 45)
                                        bossActor.delay = -1;
                                } else {
                                    if (bossActor.delay == 18) {
                                        cur = enemyPool[32];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 15, bossActor.startY + 70);
                                            cur.step = 172;
                                        }
                                    }
                                    if (bossActor.delay == 23) {
                                        cur = enemyPool[33];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 15, bossActor.startY + 70);
                                            cur.step = 172;
                                        }
                                    }
                                    if (bossActor.delay == 28) {
                                        cur = enemyPool[34];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 15, bossActor.startY + 70);
                                            cur.step = 172;
                                        }
                                    }
                                    if (bossActor.delay == 33) {
                                        cur = enemyPool[35];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 15, bossActor.startY + 10);
                                            cur.step = 171;
                                        }
                                    }
                                    if (bossActor.delay == 38) {
                                        cur = enemyPool[36];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 15, bossActor.startY + 15);
                                            cur.step = 171;
                                        }
                                    }
                                    if (bossActor.delay == 43) {
                                        cur = enemyPool[37];
                                        if (!cur.active) {
                                            cur.start(bossActor.startX - 15, bossActor.startY + 10);
                                            cur.step = 171;
                                        }
                                    }
                                    bossActor.startY = bossActor.startY - 1;
                                }
                            }
                            bossActor.delay++;
                        }
                    }
                }

                // Moves boss-mode projectiles by step: 110-121 are the stage 1 bullets, 130-135
                // the stage 2 fan, 142 the fast flame, 155-170 the stage 3 ring and 171-172 the
                // stage 3 shots.
                for (int i = 0; i < poolLimit; i++) {

                    cur = enemyPool[i];
                    if (cur.active) {
                        int step = cur.step;
                        if (step == 110) {
                            cur.startX = cur.startX - 8;
                        } else if (step == 111) {
                            cur.startX = cur.startX - 8;
                            cur.startY = cur.startY - 8;
                        } else if (step == 112) {
                            cur.startY = cur.startY - 8;
                        } else if (step == 113) {
                            cur.startX = cur.startX - 8;
                        } else if (step == 114) {
                            cur.startX = cur.startX - 8;
                            cur.startY = cur.startY + 8;
                        } else if (step == 115) {
                            cur.startY = cur.startY + 8;
                        }
                        if (step == 116) {
                            cur.startX = cur.startX - 8;
                            cur.startY = cur.startY - 2;
                        } else if (step == 117) {
                            cur.startX = cur.startX - 8;
                            cur.startY = cur.startY - 10;
                        } else if (step == 118) {
                            cur.startY = cur.startY - 8;
                            cur.startY = cur.startY - 2;
                        } else if (step == 119) {
                            cur.startX = cur.startX - 8;
                            cur.startY = cur.startY + 2;
                        } else if (step == 120) {
                            cur.startX = cur.startX - 8;
                            cur.startY = cur.startY + 10;
                        } else if (step == 121) {
                            cur.startY = cur.startY + 8;
                            cur.startY = cur.startY + 2;
                        }
                        if (step == 130) {
                            cur.startX = cur.startX - 6;
                            cur.startY = cur.startY + 7;
                        } else if (step == 131) {
                            cur.startX = cur.startX - 8;
                            cur.startY = cur.startY + 3;
                        } else if (step == 132) {
                            cur.startX = cur.startX - 9;
                            cur.startY = cur.startY - 1;
                        } else if (step == 133) {
                            cur.startX = cur.startX - 8;
                            cur.startY = cur.startY - 5;
                        } else if (step == 134) {
                            cur.startX = cur.startX - 6;
                            cur.startY = cur.startY - 9;
                        } else if (step == 135) {
                            cur.startX = cur.startX - 4;
                            cur.startY = cur.startY - 11;
                        } else if (step == 142) {
                            cur.startX = cur.startX - 25;
                        } else if (step == 155) {
                            // Ring bullets move at half speed until the boss clock passes 6 and
                            // then double it, so the ring opens slowly and then spreads fast.
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX - 7;
                                cur.startY = cur.startY + 7;
                            } else {
                                cur.startX = cur.startX - 14;
                                cur.startY = cur.startY + 14;
                            }
                        } else if (step == 156) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX - 10;
                            } else {
                                cur.startX = cur.startX - 20;
                            }
                        } else if (step == 157) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX - 7;
                                cur.startY = cur.startY - 7;
                            } else {
                                cur.startX = cur.startX - 14;
                                cur.startY = cur.startY - 14;
                            }
                        } else if (step == 158) {
                            if (bossActor.delay <= 6) {
                                cur.startY = cur.startY - 10;
                            } else {
                                cur.startY = cur.startY - 20;
                            }
                        } else if (step == 159) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX + 7;
                                cur.startY = cur.startY - 7;
                            } else {
                                cur.startX = cur.startX + 14;
                                cur.startY = cur.startY - 14;
                            }
                        } else if (step == 160) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX + 10;
                            } else {
                                cur.startX = cur.startX + 20;
                            }
                        } else if (step == 161) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX + 7;
                                cur.startY = cur.startY + 7;
                            } else {
                                cur.startX = cur.startX + 14;
                                cur.startY = cur.startY + 14;
                            }
                        } else if (step == 162) {
                            if (bossActor.delay <= 6) {
                                cur.startY = cur.startY + 10;
                            } else {
                                cur.startY = cur.startY + 20;
                            }
                        } else if (step == 163) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX - 9;
                                cur.startY = cur.startY + 4;
                            } else {
                                cur.startX = cur.startX - 18;
                                cur.startY = cur.startY + 8;
                            }
                        } else if (step == 164) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX - 9;
                                cur.startY = cur.startY - 4;
                            } else {
                                cur.startX = cur.startX - 18;
                                cur.startY = cur.startY - 8;
                            }
                        } else if (step == 165) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX - 4;
                                cur.startY = cur.startY - 9;
                            } else {
                                cur.startX = cur.startX - 8;
                                cur.startY = cur.startY - 18;
                            }
                        } else if (step == 166) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX + 4;
                                cur.startY = cur.startY - 9;
                            } else {
                                cur.startX = cur.startX + 8;
                                cur.startY = cur.startY - 18;
                            }
                        } else if (step == 167) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX + 9;
                                cur.startY = cur.startY - 4;
                            } else {
                                cur.startX = cur.startX + 18;
                                cur.startY = cur.startY - 8;
                            }
                        } else if (step == 168) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX + 9;
                                cur.startY = cur.startY + 4;
                            } else {
                                cur.startX = cur.startX + 18;
                                cur.startY = cur.startY + 8;
                            }
                        } else if (step == 169) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX + 4;
                                cur.startY = cur.startY + 9;
                            } else {
                                cur.startX = cur.startX + 8;
                                cur.startY = cur.startY + 18;
                            }
                        } else if (step == 170) {
                            if (bossActor.delay <= 6) {
                                cur.startX = cur.startX - 4;
                                cur.startY = cur.startY + 9;
                            } else {
                                cur.startX = cur.startX - 8;
                                cur.startY = cur.startY + 18;
                            }
                        } else if (step == 171) {
                            if (bossActor.delay < 1) {
                                cur.startX = cur.startX - 8;
                            } else {
                                cur.startX = cur.startX - 16;
                            }
                        } else if (step == 172) {
                            cur.startX = cur.startX - 8;
                        }
                        // Flames may travel to x -30 before removal, while other objects are
                        // removed as soon as x is below 0; any object outside the screen is reset.
                        if (cur.step == 142) {
                            if (cur.startY > screenHeight || cur.startY < 0 || cur.startX > screenWidth
                                    || cur.startX < -30) {
                                cur.reset();
                            }
                        } else {
                            if (cur.startY > screenHeight || cur.startY < 0 || cur.startX > screenWidth
                                    || cur.startX < 0) {
                                cur.reset();
                            }
                        }
                    }
                }
            } else if (spawnTimer >= 40) {
                // Normal flight, entered once spawnTimer reaches 40. Only updateRoll1 decides
                // formation spawns.
                int updateRoll1 = Math.abs(random.nextInt()) % 25;
                int updateRoll2 = Math.abs(random.nextInt()) % 25;
                // A formation spawns on a 1-in-25 roll (value 4 for group A, 7 for group B), only
                // before frame 900, and outside the mid-boss windows 301-449 and 651-799 unless
                // bonusReady is set.
                if (updateRoll1 == 4 && !formationAActive) {
                    if (frameCounter < 900) {
                        if ((frameCounter <= 300 || frameCounter >= 450) && (frameCounter <= 650 || frameCounter >= 800) || bonusReady) {
                            formationAKind = Math.abs(random.nextInt()) % 2;
                            spawnFormationA(formationAKind);
                            formationAActive = true;
                        }
                    }
                }

                if (updateRoll1 == 7 && !formationBActive) {
                    if (frameCounter < 900) {
                        if ((frameCounter <= 300 || frameCounter >= 450) && (frameCounter <= 650 || frameCounter >= 800) || bonusReady) {
                            formationBKind = Math.abs(random.nextInt()) % 2;
                            spawnFormationB(formationBKind);
                            formationBActive = true;
                        }
                    }
                }

                if (formationAActive) {
                    for (int i = 0; i < formationA.length; i++) {
                        cur = formationA[i];
                        if (cur.active) {

                            // Each ship flies 10 px left per frame and drifts 4 px per frame while
                            // its own delay is 5 to 9, down for kind 1 and up for kind 0.
                            if (formationAKind == 1) {
                                if (cur.delay < 5) {
                                    cur.startX = cur.startX - 10;
                                } else if (cur.delay < 10) {
                                    cur.startX = cur.startX - 10;
                                    cur.startY = cur.startY + 4;
                                } else {
                                    cur.startX = cur.startX - 10;
                                }
                            } else if (formationAKind == 0) {
                                if (cur.delay < 5) {
                                    cur.startX = cur.startX - 10;
                                } else if (cur.delay < 10) {
                                    cur.startX = cur.startX - 10;
                                    cur.startY = cur.startY - 4;
                                } else {
                                    cur.startX = cur.startX - 10;
                                }
                            }

                            // A ship is reset when it passes 30 px beyond the left edge or leaves
                            // at the top or bottom.
                            if (cur.startY < 0 || cur.startY > screenHeight || cur.startX < -30) {
                                cur.reset();
                            }

                            cur.delay++;
                        }
                    }
                    // Only when every member slot is inactive is the group free to spawn again.
                    if (!formationA[0].active && !formationA[1].active && !formationA[2].active && !formationA[3].active
                            && !formationA[4].active) {
                        formationAActive = false;
                    }
                }

                if (formationBActive) {
                    for (int i = 0; i < formationB.length; i++) {
                        curDiagA = formationB[i];
                        if (curDiagA.active) {

                            if (formationBKind == 1) {
                                if (curDiagA.delay < 5) {
                                    curDiagA.startX = curDiagA.startX - 10;
                                } else if (curDiagA.delay < 10) {
                                    curDiagA.startX = curDiagA.startX - 10;
                                    curDiagA.startY = curDiagA.startY + 4;
                                } else {
                                    curDiagA.startX = curDiagA.startX - 10;
                                }
                            } else if (formationBKind == 0) {
                                if (curDiagA.delay < 5) {
                                    curDiagA.startX = curDiagA.startX - 10;
                                } else if (curDiagA.delay < 10) {
                                    curDiagA.startX = curDiagA.startX - 10;
                                    curDiagA.startY = curDiagA.startY - 4;
                                } else {
                                    curDiagA.startX = curDiagA.startX - 10;
                                }
                            }
                            if (curDiagA.startY < 0 || curDiagA.startY > screenHeight || curDiagA.startX < -30) {
                                curDiagA.reset();
                            }
                            curDiagA.delay++;
                        }
                    }
                    if (!formationB[0].active && !formationB[1].active && !formationB[2].active) {
                        formationBActive = false;
                    }
                }

                // Each of the first mainEnemyCount slots either acts (fires and moves) or, when
                // free, may receive a new enemy.
                for (int i = 0; i < mainEnemyCount; i++) {
                    cur = enemies[i];
                    if (cur.active) {

                        // value is each enemy's countdown to its next shot; the shot is fired in
                        // the frame it reaches 0.
                        if (cur.step == 0 || cur.step == 1 || cur.step == 2 || cur.step == 3 || cur.step == 4) {
                            cur.value--;
                        }

                        // The loop below walks only free pool slots. Steps 0 and 2 fire one
                        // straight bullet (step 20). The mid-boss (step 1) fires either a laser
                        // (step 21) or a three-way spread (steps 22-24) into the first three free
                        // slots, and sets counter to 1 so its firing frame is drawn. Side enemies
                        // (3 and 4) always fire the spread.
                        int spreadCount = 0;
                        int shotKind = 0;
                        if (cur.step == 1) {
                            shotKind = Math.abs(random.nextInt()) % 2;
                        }
                        // fire into the first free pool slot(s)
                        for (int j = 0; j < poolLimit; j++) {
                            curDiagA = enemyPool[j];
                            if (curDiagA.active) {
                                continue;
                            }
                            if (cur.step == 0 || cur.step == 2) {
                                if (cur.value == 0) {
                                    curDiagA.start(cur.startX, cur.startY + 15);
                                    curDiagA.step = 20;
                                }
                                break;
                            } else if (cur.step == 1) {
                                if (cur.value != 0) {

                                    // Back to the idle sprite frame on every non-firing frame of
                                    // the mid-boss.
                                    cur.counter = 0;
                                    break;
                                } else {
                                    cur.counter = 1;
                                    if (shotKind == 0) {
                                        curDiagA.start(cur.startX, cur.startY + 20);
                                        curDiagA.step = 21;
                                        break;
                                    }
                                    if (shotKind == 1 && spreadCount < 3) {
                                        curDiagA.start(cur.startX, cur.startY + 20);
                                        curDiagA.step = 22 + spreadCount;
                                        spreadCount++;
                                        continue;
                                    }
                                    break;
                                }
                            } else if (cur.step == 3 || cur.step == 4) {
                                if (cur.value == 0 && spreadCount < 3) {
                                    curDiagA.start(cur.startX, cur.startY + 20);
                                    curDiagA.step = 22 + spreadCount;
                                    spreadCount++;
                                    continue;
                                }
                                break;
                            }
                        }
                        // About one frame in twenty takes this branch; in it the enemy does not
                        // move and its delay does not advance.
                        if (Math.abs(random.nextInt()) % 20 == 0) {
                            for (int p = 0; p < poolLimit; p++) {
                                curDiagA = enemyPool[p];
                                if (curDiagA.active) {

                                }
                            }
                        } else {
                            // Steps 0 and 2 move diagonally left for 10 frames and then swing
                            // right while keeping their vertical direction. The mid-boss comes in
                            // 80 px, bobs up and down over 40 frames, then leaves left. Side
                            // enemies 3 and 4 move 4 px per frame for 40 frames, then reverse.
                            if (cur.step == 0) {
                                if (cur.delay < 10) {
                                    cur.startX = cur.startX - 12;
                                    cur.startY = cur.startY + 8;
                                } else {
                                    cur.startX = cur.startX + 12;
                                    cur.startY = cur.startY + 8;
                                }
                            } else if (cur.step == 1) {
                                if (cur.delay < 10) {
                                    cur.startX = cur.startX - 8;
                                } else if (cur.delay < 20) {
                                    cur.startY = cur.startY - 2;
                                } else if (cur.delay < 40) {
                                    cur.startY = cur.startY + 2;
                                } else if (cur.delay < 50) {
                                    cur.startY = cur.startY - 2;
                                } else {
                                    cur.startX = cur.startX - 6;
                                }
                                // Clearing the glow flags here, while the hit tests later in the
                                // frame set them, means the glow is drawn only in frames with a
                                // hit.
                                hitBoss1 = false;
                            } else if (cur.step == 2) {
                                if (cur.delay < 10) {
                                    cur.startX = cur.startX - 12;
                                    cur.startY = cur.startY - 8;
                                } else {
                                    cur.startX = cur.startX + 12;
                                    cur.startY = cur.startY - 8;
                                }
                            } else if (cur.step == 3) {
                                if (cur.delay < 40) {
                                    cur.startY = cur.startY + 4;
                                } else {
                                    cur.startY = cur.startY - 4;
                                }
                                hitEnemy5 = false;
                            } else if (cur.step == 4) {
                                if (cur.delay < 40) {
                                    cur.startY = cur.startY - 4;
                                } else {
                                    cur.startY = cur.startY + 4;
                                }
                                hitEnemy5 = false;
                            }
                            cur.delay++;
                            // screen bounds
                            if (cur.step == 1) {
                                // The mid-boss may go to x -60 before removal because its sprite
                                // is 55 px wide; other enemies are removed as soon as x drops
                                // below 0, and a side enemy leaving frees sideSpawnReady.
                                if (cur.startY < 0 || cur.startY > screenHeight || cur.startX < -60
                                        || cur.startX > screenWidth) {
                                    cur.reset();
                                }
                            } else {
                                if (cur.startY < 0 || cur.startY > screenHeight || cur.startX < 0 || cur.startX > screenWidth) {
                                    if (cur.step == 3 || cur.step == 4)
                                        sideSpawnReady = true;
                                    cur.reset();
                                }
                            }
                        }
                    } else if (frameCounter < 900 && Math.abs(random.nextInt()) % 10 == 0) {
                        // A free slot gets a new enemy on a 1-in-10 roll before frame 900. Side
                        // enemies (kinds 3 and 4) need two rolls of 2 in 5, about 4 in 25 in all.
                        // They are excluded while one exists, during the mid-boss windows and
                        // while bonusReady is set, and stage 3 never rolls them.
                        int kind = 0;
                        if (stage != 3) {
                            kind = Math.abs(random.nextInt()) % 5;
                        } else {
                            kind = Math.abs(random.nextInt()) % 3;
                        }
                        if (kind == 3 || kind == 4)
                            kind = Math.abs(random.nextInt()) % 5;
                        if (!sideSpawnReady)
                            kind = Math.abs(random.nextInt()) % 3;
                        if ((frameCounter > 300 && frameCounter < 450) || (frameCounter > 650 && frameCounter < 800) || bonusReady)
                            kind = Math.abs(random.nextInt()) % 3;
                        // Kinds 0 and 2 alternate whichever was rolled: after a spawn from the top
                        // (0) the next comes from the bottom (2), and the reverse.
                        if (kind == 0 || kind == 2) {
                            if (lastSpawnSide == 0) {
                                kind = 2;
                                lastSpawnSide = 2;
                            } else {
                                kind = 0;
                                lastSpawnSide = 0;
                            }
                        }
                        if (kind == 0) {
                            cur.start(screenWidth, 0, 4 * healthScale, baseDamage, 150, 7);
                        } else if (kind == 2) {
                            cur.start(screenWidth, screenHeight, 4 * healthScale, baseDamage, 150, 13);
                        } else if (kind == 3) {
                            cur.start(screenWidth / 2, 0, 10 * healthScale, baseDamage, 3 * scoreUnit, 13);
                            sideSpawnReady = false;
                        } else if (kind == 4) {
                            cur.start(screenWidth / 2, screenHeight - 20, 10 * healthScale, baseDamage, 3 * scoreUnit, 13);
                            sideSpawnReady = false;
                        }
                        cur.step = kind;
                    }
                    // Mid-boss schedule at frames 350 and 700. This runs inside the slot loop, but
                    // bossPhase rises on the first iteration that matches, so only slot 0 is used,
                    // replacing whatever it held. Its extra (1 or 2, even odds) becomes the type
                    // of the item it drops.
                    if (bossPhase < 2) {
                        if (frameCounter == 350 && bossPhase == 0) {
                            cur.start(screenWidth - 10, screenHeight / 3, 60 * healthScale, baseDamage, 5 * scoreUnit, 2);
                            bossPhase++;
                            powerTimer = 0;
                            if (Math.abs(random.nextInt()) % 2 == 0)
                                cur.extra = 1;
                            else
                                cur.extra = 2;
                            cur.step = 1;
                            bonusReady = false;
                        }
                        if (frameCounter == 700 && bossPhase == 1) {
                            cur.start(screenWidth - 10, screenHeight / 3, 60 * healthScale, baseDamage, 5 * scoreUnit, 2);
                            bossPhase++;
                            powerTimer = 0;
                            if (Math.abs(random.nextInt()) % 2 == 0)
                                cur.extra = 1;
                            else
                                cur.extra = 2;
                            cur.step = 1;
                            bonusReady = false;
                        }
                    }

                    // Rearms the mid-boss countdown: after value reaches 0 and it fires, it waits
                    // 25 frames before firing again.
                    if (cur.step == 1 && cur.value <= 0) {
                        cur.value = 25;
                    }
                }

                // Moves normal-mode enemy shots: 20 and 22 drift 5 px left, the laser (21) moves
                // 10 px, and 23 and 24 go diagonally up and down.
                for (int i = 0; i < poolLimit; i++) {
                    cur = enemyPool[i];
                    if (cur.active) {
                        int step = cur.step;
                        if (step == 20)
                            cur.startX = cur.startX - 5;
                        if (step == 21)
                            cur.startX = cur.startX - 10;
                        if (step == 22)
                            cur.startX = cur.startX - 5;
                        else if (step == 23) {
                            cur.startX = cur.startX - 5;
                            cur.startY = cur.startY - 5;
                        } else if (step == 24) {
                            cur.startX = cur.startX - 5;
                            cur.startY = cur.startY + 5;
                        } else if (step == 30) {
                            cur.startX = cur.startX - 6;
                            cur.startY = cur.startY - 4;
                        } else if (step == 31) {
                            cur.startX = cur.startX + 5;
                            cur.startY = cur.startY - 6;
                        } else if (step == 32) {
                            cur.startX = cur.startX - 6;
                            cur.startY = cur.startY + 4;
                        } else if (step == 33) {
                            cur.startX = cur.startX + 5;
                            cur.startY = cur.startY + 6;
                        }

                        // Shots are removed 10 px before the right edge or anywhere outside the
                        // screen.
                        if (cur.startX < 0 || cur.startX > screenWidth - 10 || cur.startY < 0 || cur.startY > screenHeight) {
                            cur.reset();
                        }
                    }
                }

            }

            // For its first 100 frames the item bounces. Off the left edge it turns right and
            // down, off the top left and down, off the right left and up, and off the bottom right
            // and up. After 100 frames it is removed once it leaves the screen.
            if (powerUp.active) {
                if (powerUp.step == 30) {
                    powerUp.startX = powerUp.startX + 2;
                    powerUp.startY = powerUp.startY + 2;
                } else if (powerUp.step == 31) {
                    powerUp.startX = powerUp.startX + 2;
                    powerUp.startY = powerUp.startY - 2;
                } else if (powerUp.step == 32) {
                    powerUp.startX = powerUp.startX - 2;
                    powerUp.startY = powerUp.startY - 2;
                } else if (powerUp.step == 33) {
                    powerUp.startX = powerUp.startX - 2;
                    powerUp.startY = powerUp.startY + 2;
                }
                if (powerUp.delay < 100) {
                    if (powerUp.startX < 0) {
                        powerUp.step = 30;
                    } else if (powerUp.startY < 0) {
                        powerUp.step = 33;
                    } else if (powerUp.startX > screenWidth) {
                        powerUp.step = 32;
                    } else if (powerUp.startY > screenHeight) {
                        powerUp.step = 31;
                    }
                } else {
                    if (powerUp.startX < 0 || powerUp.startX > screenWidth || powerUp.startY < 0
                            || powerUp.startY > screenHeight) {
                        powerUp.reset();
                    }
                }

                // The item's type flips every 20 frames, so the player picks spread or laser by
                // timing the pickup.
                if (powerTimer >= 20) {
                    if (powerUp.extra == 1) {
                        powerUp.extra = 2;
                    } else {
                        powerUp.extra = 1;
                    }
                    powerTimer = 0;
                }
                powerTimer++;
                powerUp.delay++;
            }
            // Hit tests for each volley index against formations, main enemies and the boss. A hit
            // subtracts the shot's damage and marks the shot finished; at zero health the target
            // is marked finished and its points are added.
            for (int i = 0; i < activeShots; i++) {
                cur = playerShots[i];

                // main shot
                if (cur.active) {
                    if (formationAActive) {
                        for (int j = 0; j < formationA.length; j++) {
                            curDiagA = formationA[j];
                            if (curDiagA.active) {
                                // A shot within 17 px on both axes of a formation ship's position
                                // hits it.
                                if (Math.abs(cur.startX - curDiagA.startX) < 18
                                        && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                    }
                                }
                            }
                        }
                    }
                    if (formationBActive) {
                        for (int j = 0; j < formationB.length; j++) {
                            curDiagA = formationB[j];
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 18
                                        && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                    }
                                }
                            }
                        }
                    }
                    // Boss branches require bossEntered, so before the intro ends the boss matches
                    // no branch here and cannot be hit.
                    for (int j = 0; j < mainEnemyCount; j++) {
                        curDiagA = enemies[j];
                        // The mid-boss has a tall box, within 19 px across and 49 px up or down.
                        // Killing it drops its item if none is on screen and sets bonusReady.
                        if (curDiagA.step == 1) {
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 20
                                        && Math.abs(cur.startY - curDiagA.startY) < 50) {
                                    hitBoss1 = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                        if (!powerUp.active) {
                                            powerUp.start(curDiagA.startX, curDiagA.startY);
                                            powerUp.extra = curDiagA.extra;
                                            powerUp.step = 32;
                                        }
                                        bonusReady = true;
                                    }

                                }
                            }
                        } else if (bossEntered && curDiagA.step == 11) {
                            if (curDiagA.active) {
                                // The stage 1 boss is hit when the shot's x is within 29 of the
                                // boss x and its y within 19 of a point 35 px below the boss
                                // position.
                                if (Math.abs(cur.startX - curDiagA.startX) < 30
                                        && Math.abs(cur.startY - curDiagA.startY - 35) < 20) {
                                    hitFlash = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;

                                        // A boss kill ends the stage. stageClear starts the
                                        // explosion scene and stage rises at once, while state 1
                                        // keeps play running until hitDelay switches to the next
                                        // card.
                                        stageClear = true;
                                        stage += 1;
                                        state = 1;
                                    }

                                }
                            }
                        } else if (bossEntered && curDiagA.step == 12) {
                            if (curDiagA.active) {
                                // The stage 2 boss takes hits within 14 px of its x and of a point
                                // 30 px below its y.
                                if (Math.abs(cur.startX - curDiagA.startX) < 15
                                        && Math.abs(cur.startY - curDiagA.startY - 30) < 15) {
                                    hitFlash = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                        stageClear = true;
                                        stage += 1;
                                        state = 1;
                                    }

                                }
                            }
                        } else if (bossEntered && curDiagA.step == 13) {
                            if (curDiagA.active) {
                                // The stage 3 boss takes hits within 19 px of a point 25 px right
                                // of its x, at its y.
                                if (Math.abs(cur.startX - curDiagA.startX - 25) < 20
                                        && Math.abs(cur.startY - curDiagA.startY) < 20) {
                                    hitFlash = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                        stageClear = true;
                                        stage += 1;
                                        state = 1;
                                    }
                                }
                            }
                        } else if (curDiagA.step != 11 && curDiagA.step != 12 && curDiagA.step != 13 && curDiagA.active) {
                            // Ordinary enemies (steps 0, 2, 3 and 4) use a 20 px box; killing a
                            // side enemy frees sideSpawnReady.
                            if (Math.abs(cur.startX - curDiagA.startX) < 20 && Math.abs(cur.startY - curDiagA.startY) < 20) {
                                if (curDiagA.step == 3 || curDiagA.step == 4)
                                    hitEnemy5 = true;
                                curDiagA.health -= cur.damage;
                                cur.markFinished();
                                if (curDiagA.health <= 0) {
                                    curDiagA.markFinished();
                                    if (curDiagA.step == 3 || curDiagA.step == 4)
                                        sideSpawnReady = true;
                                    score += curDiagA.points;
                                }

                            }
                        }
                    }
                }
                // wing shots
                if (moveMode == 1 && weaponLevel > 1) {
                    // Wing shots exist only in spread mode at tier 2 or above, so their hit tests
                    // are skipped otherwise.
                    cur = wingUpShots[i];
                    if (cur.active) {
                        if (formationAActive) {
                            for (int j = 0; j < formationA.length; j++) {
                                curDiagA = formationA[j];
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 18
                                            && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                        }
                                    }
                                }
                            }
                        }
                        if (formationBActive) {
                            for (int j = 0; j < formationB.length; j++) {
                                curDiagA = formationB[j];
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 18
                                            && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                        }
                                    }
                                }
                            }
                        }
                        for (int j = 0; j < mainEnemyCount; j++) {
                            curDiagA = enemies[j];
                            if (curDiagA.step == 1) {
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 20
                                            && Math.abs(cur.startY - curDiagA.startY) < 50) {
                                        hitBoss1 = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                            if (!powerUp.active) {
                                                powerUp.start(curDiagA.startX, curDiagA.startY);
                                                powerUp.extra = curDiagA.extra;
                                                powerUp.step = 32;
                                            }
                                            bonusReady = true;
                                        }

                                    }
                                }
                            } else if (bossEntered && curDiagA.step == 11) {
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 30
                                            && Math.abs(cur.startY - curDiagA.startY - 35) < 20) {
                                        hitFlash = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;

                                            stageClear = true;
                                            stage += 1;
                                            state = 1;
                                        }

                                    }
                                }
                            } else if (bossEntered && curDiagA.step == 12) {
                                if (curDiagA.active) {
                                    // For the upward wing, the stage 2 and 3 boss boxes are
                                    // centred 6 px left of the boss x and 30 px below it.
                                    if (Math.abs(cur.startX - curDiagA.startX + 6) < 15
                                            && Math.abs(cur.startY - curDiagA.startY - 30) < 15) {
                                        hitFlash = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                            stageClear = true;
                                            stage += 1;
                                            state = 1;
                                        }

                                    }
                                }
                            } else if (bossEntered && curDiagA.step == 13) {
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX + 6) < 15
                                            && Math.abs(cur.startY - curDiagA.startY - 30) < 15) {
                                        hitFlash = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                            stageClear = true;
                                            stage += 1;
                                            state = 1;
                                        }
                                    }
                                }
                            } else if (curDiagA.step != 11 && curDiagA.step != 12 && curDiagA.step != 13
                                    && curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 20
                                        && Math.abs(cur.startY - curDiagA.startY) < 20) {
                                    if (curDiagA.step == 3 || curDiagA.step == 4)
                                        hitEnemy5 = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        if (curDiagA.step == 3 || curDiagA.step == 4)
                                            sideSpawnReady = true;
                                        score += curDiagA.points;
                                    }

                                }
                            }
                        }
                    }
                    cur = wingDownShots[i];
                    if (cur.active) {
                        if (formationAActive) {
                            for (int j = 0; j < formationA.length; j++) {
                                curDiagA = formationA[j];
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 18
                                            && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                        }
                                    }
                                }
                            }
                        }
                        if (formationBActive) {
                            for (int j = 0; j < formationB.length; j++) {
                                curDiagA = formationB[j];
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 18
                                            && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                        }
                                    }
                                }
                            }
                        }
                        for (int j = 0; j < mainEnemyCount; j++) {
                            curDiagA = enemies[j];
                            if (curDiagA.step == 1) {
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 20
                                            && Math.abs(cur.startY - curDiagA.startY) < 50) {
                                        hitBoss1 = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                            if (!powerUp.active) {
                                                powerUp.start(curDiagA.startX, curDiagA.startY);
                                                powerUp.extra = curDiagA.extra;
                                                powerUp.step = 32;
                                            }
                                            bonusReady = true;
                                        }

                                    }
                                }
                            } else if (bossEntered && curDiagA.step == 11) {
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 30
                                            && Math.abs(cur.startY - curDiagA.startY - 35) < 20) {
                                        hitFlash = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;

                                            stageClear = true;
                                            stage += 1;
                                            state = 1;
                                        }

                                    }
                                }
                            } else if (bossEntered && curDiagA.step == 12) {
                                if (curDiagA.active) {
                                    // The downward wing checks against the boss's own y rather
                                    // than a point 30 px below it.
                                    if (Math.abs(cur.startX - curDiagA.startX + 6) < 15
                                            && Math.abs(cur.startY - curDiagA.startY) < 15) {
                                        hitFlash = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                            stageClear = true;
                                            stage += 1;
                                            state = 1;
                                        }

                                    }
                                }
                            } else if (bossEntered && curDiagA.step == 13) {
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX + 6) < 15
                                            && Math.abs(cur.startY - curDiagA.startY) < 15) {
                                        hitFlash = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                            stageClear = true;
                                            stage += 1;
                                            state = 1;
                                        }
                                    }
                                }
                            } else if (curDiagA.step != 11 && curDiagA.step != 12 && curDiagA.step != 13
                                    && curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 20
                                        && Math.abs(cur.startY - curDiagA.startY) < 20) {
                                    if (curDiagA.step == 3 || curDiagA.step == 4)
                                        hitEnemy5 = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        if (curDiagA.step == 3 || curDiagA.step == 4)
                                            sideSpawnReady = true;
                                        score += curDiagA.points;
                                    }

                                }
                            }
                        }
                    }
                    cur = wingShots[i];
                    if (cur.active) {
                        if (formationAActive) {
                            for (int j = 0; j < formationA.length; j++) {
                                curDiagA = formationA[j];
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 18
                                            && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                        }
                                    }
                                }
                            }
                        }
                        if (formationBActive) {
                            for (int j = 0; j < formationB.length; j++) {
                                curDiagA = formationB[j];
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 18
                                            && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                        }
                                    }
                                }
                            }
                        }
                        for (int j = 0; j < mainEnemyCount; j++) {
                            curDiagA = enemies[j];
                            if (curDiagA.step == 1) {
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 20
                                            && Math.abs(cur.startY - curDiagA.startY) < 50) {
                                        hitBoss1 = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                            if (!powerUp.active) {
                                                powerUp.start(curDiagA.startX, curDiagA.startY);
                                                powerUp.extra = curDiagA.extra;
                                                powerUp.step = 32;
                                            }
                                            bonusReady = true;
                                        }

                                    }
                                }
                            } else if (bossEntered && curDiagA.step == 11) {
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX) < 30
                                            && Math.abs(cur.startY - curDiagA.startY - 35) < 20) {
                                        hitFlash = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;

                                            stageClear = true;
                                            stage += 1;
                                            state = 1;
                                        }

                                    }
                                }
                            } else if (bossEntered && curDiagA.step == 12) {
                                if (curDiagA.active) {
                                    // The middle wing needs a much closer hit on the stage 2 and 3
                                    // bosses: within 7 px across and 5 px up or down of the point
                                    // 6 left of and 30 below the boss position.
                                    if (Math.abs(cur.startX - curDiagA.startX + 6) < 8
                                            && Math.abs(cur.startY - curDiagA.startY - 30) < 6) {
                                        hitFlash = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                            stageClear = true;
                                            stage += 1;
                                            state = 1;
                                        }

                                    }
                                }
                            } else if (bossEntered && curDiagA.step == 13) {
                                if (curDiagA.active) {
                                    if (Math.abs(cur.startX - curDiagA.startX + 6) < 8
                                            && Math.abs(cur.startY - curDiagA.startY - 30) < 6) {
                                        hitFlash = true;
                                        curDiagA.health -= cur.damage;
                                        cur.markFinished();
                                        if (curDiagA.health <= 0) {
                                            curDiagA.markFinished();
                                            score += curDiagA.points;
                                            stageClear = true;
                                            stage += 1;
                                            state = 1;
                                        }
                                    }
                                }
                            } else if (curDiagA.step != 11 && curDiagA.step != 12 && curDiagA.step != 13
                                    && curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 20
                                        && Math.abs(cur.startY - curDiagA.startY) < 20) {
                                    if (curDiagA.step == 3 || curDiagA.step == 4)
                                        hitEnemy5 = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        if (curDiagA.step == 3 || curDiagA.step == 4)
                                            sideSpawnReady = true;
                                        score += curDiagA.points;
                                    }

                                }
                            }
                        }
                    }
                }
                // side-gun shots
                cur = diagShotsA[i];
                // Side-gun shots are tested in every gun mode, using the same close boss boxes as
                // the middle wing.
                if (cur.active) {
                    if (formationAActive) {
                        for (int j = 0; j < formationA.length; j++) {
                            curDiagA = formationA[j];
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 18
                                        && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                    }
                                }
                            }
                        }
                    }
                    if (formationBActive) {
                        for (int j = 0; j < formationB.length; j++) {
                            curDiagA = formationB[j];
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 18
                                        && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                    }
                                }
                            }
                        }
                    }
                    for (int j = 0; j < mainEnemyCount; j++) {
                        curDiagA = enemies[j];
                        if (curDiagA.step == 1) {
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 20
                                        && Math.abs(cur.startY - curDiagA.startY) < 50) {
                                    hitBoss1 = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                        if (!powerUp.active) {
                                            powerUp.start(curDiagA.startX, curDiagA.startY);
                                            powerUp.extra = curDiagA.extra;
                                            powerUp.step = 32;
                                        }
                                        bonusReady = true;
                                    }

                                }
                            }
                        } else if (bossEntered && curDiagA.step == 11) {
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 30
                                        && Math.abs(cur.startY - curDiagA.startY - 35) < 20) {
                                    hitFlash = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;

                                        stageClear = true;
                                        stage += 1;
                                        state = 1;
                                    }

                                }
                            }
                        } else if (bossEntered && curDiagA.step == 12) {
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX + 6) < 8
                                        && Math.abs(cur.startY - curDiagA.startY - 30) < 6) {
                                    hitFlash = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                        stageClear = true;
                                        stage += 1;
                                        state = 1;
                                    }

                                }
                            }
                        } else if (bossEntered && curDiagA.step == 13) {
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX + 6) < 8
                                        && Math.abs(cur.startY - curDiagA.startY - 30) < 6) {
                                    hitFlash = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                        stageClear = true;
                                        stage += 1;
                                        state = 1;
                                    }
                                }
                            }
                        } else if (curDiagA.step != 11 && curDiagA.step != 12 && curDiagA.step != 13 && curDiagA.active) {
                            // Against ordinary enemies the side-gun shots use a tighter 15 px box.
                            if (Math.abs(cur.startX - curDiagA.startX) < 15
                                    && Math.abs(cur.startY - curDiagA.startY) < 15) {
                                if (curDiagA.step == 3 || curDiagA.step == 4)
                                    hitEnemy5 = true;
                                curDiagA.health -= cur.damage;
                                cur.markFinished();
                                if (curDiagA.health <= 0) {
                                    curDiagA.markFinished();
                                    if (curDiagA.step == 3 || curDiagA.step == 4)
                                        sideSpawnReady = true;
                                    score += curDiagA.points;
                                }

                            }
                        }
                    }
                }
                cur = diagShotsB[i];
                if (cur.active) {
                    if (formationAActive) {
                        for (int j = 0; j < formationA.length; j++) {
                            curDiagA = formationA[j];
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 18
                                        && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                    }
                                }
                            }
                        }
                    }
                    if (formationBActive) {
                        for (int j = 0; j < formationB.length; j++) {
                            curDiagA = formationB[j];
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 18
                                        && Math.abs(cur.startY - curDiagA.startY) < 18) {
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                    }
                                }
                            }
                        }
                    }
                    for (int j = 0; j < mainEnemyCount; j++) {
                        curDiagA = enemies[j];
                        if (curDiagA.step == 1) {
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 20
                                        && Math.abs(cur.startY - curDiagA.startY) < 50) {
                                    hitBoss1 = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                        if (!powerUp.active) {
                                            powerUp.start(curDiagA.startX, curDiagA.startY);
                                            powerUp.extra = curDiagA.extra;
                                            powerUp.step = 32;
                                        }
                                        bonusReady = true;
                                    }

                                }
                            }
                        } else if (bossEntered && curDiagA.step == 11) {
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX) < 30
                                        && Math.abs(cur.startY - curDiagA.startY - 35) < 20) {
                                    hitFlash = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;

                                        stageClear = true;
                                        stage += 1;
                                        state = 1;
                                    }

                                }
                            }
                        } else if (bossEntered && curDiagA.step == 12) {
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX + 6) < 8
                                        && Math.abs(cur.startY - curDiagA.startY - 30) < 6) {
                                    hitFlash = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                        stageClear = true;
                                        stage += 1;
                                        state = 1;
                                    }

                                }
                            }
                        } else if (bossEntered && curDiagA.step == 13) {
                            if (curDiagA.active) {
                                if (Math.abs(cur.startX - curDiagA.startX + 6) < 8
                                        && Math.abs(cur.startY - curDiagA.startY - 30) < 6) {
                                    hitFlash = true;
                                    curDiagA.health -= cur.damage;
                                    cur.markFinished();
                                    if (curDiagA.health <= 0) {
                                        curDiagA.markFinished();
                                        score += curDiagA.points;
                                        stageClear = true;
                                        stage += 1;
                                        state = 1;
                                    }
                                }
                            }
                        } else if (curDiagA.step != 11 && curDiagA.step != 12 && curDiagA.step != 13 && curDiagA.active) {
                            if (Math.abs(cur.startX - curDiagA.startX) < 15
                                    && Math.abs(cur.startY - curDiagA.startY) < 15) {
                                if (curDiagA.step == 3 || curDiagA.step == 4)
                                    hitEnemy5 = true;
                                curDiagA.health -= cur.damage;
                                cur.markFinished();
                                if (curDiagA.health <= 0) {
                                    curDiagA.markFinished();
                                    if (curDiagA.step == 3 || curDiagA.step == 4)
                                        sideSpawnReady = true;
                                    score += curDiagA.points;
                                }

                            }
                        }
                    }
                }
            }

            // hits on the player
            if (!roundOver) {
                // Damage to the player, skipped while spawnShield holds. Each kind of pool object
                // has its own box: the large stage 1 attack (122) within 79 px of a point 60 right
                // of it, flames (142) within 39 by 29, stage 3 beams (171) within 19 by 19, and
                // anything else within 14 by 11. A hit spends the object.
                for (int i = 0; i < poolLimit; i++) {
                    cur = enemyPool[i];
                    if (!spawnShield && cur.step == 122 && cur.active
                            && Math.abs(cur.startX - player.startX + 60) < 80
                            && Math.abs(cur.startY - player.startY) < 80) {
                        player.health -= cur.damage;
                        cur.markFinished();
                        // A fatal hit drops a random item at the player if none is out, costs a
                        // life, and either respawns the player or ends the game.
                        if (player.health <= 0) {
                            player.markFinished();
                            lives--;
                            // drop a power item
                            if (!powerUp.active) {
                                int powerType = Math.abs(random.nextInt()) % 2;
                                powerUp.start(player.startX, player.startY);
                                if (powerType == 0)
                                    powerUp.extra = 1;
                                else
                                    powerUp.extra = 2;
                                powerUp.step = 32;
                            }
                            // On the last life both thread fields are cleared, stopping the update
                            // and repaint loops, and state 2 makes the end of this drawGame call
                            // run checkGameEnd.
                            if (lives <= 0) {
                                repaintThread = null;
                                logicThread = null;
                                state = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                    } else if (!spawnShield && cur.step == 142 && cur.active
                            && Math.abs(cur.startX - player.startX + 20) < 40
                            && Math.abs(cur.startY - player.startY) < 30) {
                        player.health -= cur.damage;
                        cur.markFinished();
                        if (player.health <= 0) {
                            player.markFinished();
                            lives--;
                            if (!powerUp.active) {
                                int powerType = Math.abs(random.nextInt()) % 2;
                                powerUp.start(player.startX, player.startY);
                                if (powerType == 0)
                                    powerUp.extra = 1;
                                else
                                    powerUp.extra = 2;
                                powerUp.step = 32;
                            }
                            if (lives <= 0) {
                                repaintThread = null;
                                logicThread = null;
                                state = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                    } else if (!spawnShield && cur.step == 171 && cur.active
                            && Math.abs(cur.startX - player.startX - 4) < 20
                            && Math.abs(cur.startY - player.startY - 20) < 20) {
                        player.health -= cur.damage;
                        cur.markFinished();
                        if (player.health <= 0) {
                            player.markFinished();
                            lives--;
                            if (!powerUp.active) {
                                int powerType = Math.abs(random.nextInt()) % 2;
                                powerUp.start(player.startX, player.startY);
                                if (powerType == 0)
                                    powerUp.extra = 1;
                                else
                                    powerUp.extra = 2;
                                powerUp.step = 32;
                            }
                            if (lives <= 0) {
                                repaintThread = null;
                                logicThread = null;
                                state = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                    } else if (!spawnShield && cur.active
                            && Math.abs(cur.startX - player.startX - 4) < 15
                            && Math.abs(cur.startY - player.startY - 10) < 12) {
                        player.health -= cur.damage;
                        cur.markFinished();
                        if (player.health <= 0) {
                            player.markFinished();
                            lives--;
                            if (!powerUp.active) {
                                int powerType = Math.abs(random.nextInt()) % 2;
                                powerUp.start(player.startX, player.startY);
                                if (powerType == 0)
                                    powerUp.extra = 1;
                                else
                                    powerUp.extra = 2;
                                powerUp.step = 32;
                            }
                            if (lives <= 0) {
                                repaintThread = null;
                                logicThread = null;
                                state = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                    }
                }
                // Contact hurts both sides: the player loses the enemy's damage and the enemy
                // loses player.damage, which laser pickups raise to 30 or 60. The enemy stays
                // unless its health runs out, so contact repeats every frame.
                for (int i = 0; i < mainEnemyCount; i++) {
                    cur = enemies[i];
                    if (!spawnShield && cur.active && Math.abs(cur.startX - player.startX) < 25
                            && Math.abs(cur.startY - player.startY) < 8) {
                        player.health -= cur.damage;
                        cur.health -= player.damage;
                        if (player.health <= 0) {
                            player.markFinished();
                            lives--;
                            if (!powerUp.active) {
                                int powerType = Math.abs(random.nextInt()) % 2;
                                powerUp.start(player.startX, player.startY);
                                if (powerType == 0)
                                    powerUp.extra = 1;
                                else
                                    powerUp.extra = 2;
                                powerUp.step = 32;
                            }
                            if (lives <= 0) {
                                repaintThread = null;
                                logicThread = null;
                                state = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                        if (cur.health <= 0) {
                            cur.markFinished();
                            score += cur.points;
                        }
                    }
                }
                if (formationAActive) {
                    for (int i = 0; i < formationA.length; i++) {
                        cur = formationA[i];
                        if (!spawnShield && cur.active && Math.abs(cur.startX - player.startX) < 20
                                && Math.abs(cur.startY - player.startY) < 15) {
                            player.health -= cur.damage;
                            cur.health -= player.damage;
                            if (player.health <= 0) {
                                player.markFinished();
                                lives--;
                                if (!powerUp.active) {
                                    int powerType = Math.abs(random.nextInt()) % 2;
                                    powerUp.start(player.startX, player.startY);
                                    if (powerType == 0)
                                        powerUp.extra = 1;
                                    else
                                        powerUp.extra = 2;
                                    powerUp.step = 32;
                                }
                                if (lives <= 0) {
                                    repaintThread = null;
                                    logicThread = null;
                                    state = 2;
                                    break;
                                }
                                respawnPlayer();
                            }
                            if (cur.health <= 0) {
                                cur.markFinished();
                                score += cur.points;
                            }
                        }
                    }
                }
                if (formationBActive) {
                    for (int i = 0; i < formationB.length; i++) {
                        cur = formationB[i];
                        if (!spawnShield && cur.active && Math.abs(cur.startX - player.startX) < 20
                                && Math.abs(cur.startY - player.startY) < 15) {
                            player.health -= cur.damage;
                            cur.health -= player.damage;
                            if (player.health <= 0) {
                                player.markFinished();
                                lives--;
                                if (!powerUp.active) {
                                    int powerType = Math.abs(random.nextInt()) % 2;
                                    powerUp.start(player.startX, player.startY);
                                    if (powerType == 0)
                                        powerUp.extra = 1;
                                    else
                                        powerUp.extra = 2;
                                    powerUp.step = 32;
                                }
                                if (lives <= 0) {
                                    repaintThread = null;
                                    logicThread = null;
                                    state = 2;
                                    break;
                                }
                                respawnPlayer();
                            }
                            if (cur.health <= 0) {
                                cur.markFinished();
                                score += cur.points;
                            }
                        }
                    }
                }
            }

            // power item pickup
            if (powerUp.active && Math.abs(powerUp.startX - player.startX) < 14 && Math.abs(powerUp.startY - player.startY) < 14) {
                // The item is collected within 13 px on both axes. Spread (1) in spread mode
                // raises the tier up to 3 and then pays 3000; in laser mode it switches back to
                // spread at the same tier. Laser (2) works the same way and sets player.damage to
                // 10, 30 or 60 by tier.
                if (powerUp.extra == 1) {
                    // spread gun
                    if (moveMode == 1) {
                        if (weaponLevel <= 2) {
                            weaponLevel++;
                            // A longer sleep means fewer volleys: upgraded spread guns fire every
                            // 300 ms and the tier-1 spread every 200 ms.
                            logicDelay = 300;
                        } else {
                            score += 3000;
                        }
                    } else {
                        moveMode = 1;
                        if (weaponLevel == 1)
                            logicDelay = 200;
                        else
                            logicDelay = 300;
                        player.damage = 10;
                    }
                }

                else if (powerUp.extra == 2) {
                    // laser gun
                    if (moveMode == 2) {
                        if (weaponLevel <= 2) {
                            weaponLevel++;
                            if (weaponLevel == 2)
                                player.damage = 30;
                            else if (weaponLevel == 3)
                                player.damage = 60;
                            // Every laser tier fires every 100 ms.
                            logicDelay = 100;
                        } else {
                            score += 3000;
                        }
                    } else {
                        moveMode = 2;
                        if (weaponLevel == 1) {
                            logicDelay = 100;
                            player.damage = 10;
                        } else if (weaponLevel == 2) {
                            logicDelay = 100;
                            player.damage = 30;
                        } else {
                            logicDelay = 100;
                            player.damage = 60;
                        }
                    }
                }
                // One pickup per item; the slot is freed so a later drop can use it.
                powerUp.reset();
            }
            // Checks later in this frame, such as the boss trigger, see the new count.
            frameCounter++;

            // Draws main enemies by step. Inactive finished ones play a five-frame explosion, and
            // a boss explosion starts hitDelay.
            for (int i = 0; i < mainEnemyCount; i++) {
                cur = enemies[i];
                if (cur.active) {
                    if (cur.step == 0 || cur.step == 2) {
                        g.drawImage(enemy3Image, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                    } else if (cur.step == 1) {
                        // Stages 1 and 2 use one mid-boss sprite and stage 3 another. counter is
                        // the frame (1 while firing) and is set back to 0 above 1.
                        if (stage != 3) {
                            if (cur.counter > 1)
                                cur.counter = 0;
                            g.setClip(cur.startX, cur.startY, 55, 62);
                            enemy4Sprite.paintFrame(g, cur.counter, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (hitBoss1 && animPhase == 1) {
                                g.drawImage(enemy4LightImage, cur.startX + 9, cur.startY + 16, Graphics.TOP|Graphics.LEFT);
                                g.drawImage(lightImage, cur.startX + 5, cur.startY, Graphics.TOP|Graphics.LEFT);
                            }
                        } else {
                            if (cur.counter > 1)
                                cur.counter = 0;
                            g.setClip(cur.startX, cur.startY, 51, 43);
                            enemy6Sprite.paintFrame(g, cur.counter, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (hitBoss1 && animPhase == 1) {
                                g.drawImage(enemy6LightImage, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                                g.drawImage(lightImage, cur.startX - 10, cur.startY - 10, Graphics.TOP|Graphics.LEFT);
                            }
                        }
                    } else if (cur.step == 3) {
                        g.drawImage(enemy5Image, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                        if (hitEnemy5) {
                            g.drawImage(enemy5LightImage, cur.startX, cur.startY + 4, Graphics.TOP|Graphics.LEFT);
                            g.drawImage(lightImage, cur.startX - 10, cur.startY - 4, Graphics.TOP|Graphics.LEFT);
                        }
                    } else if (cur.step == 4) {
                        g.drawImage(enemy5Image, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                        if (hitEnemy5) {
                            g.drawImage(enemy5LightImage, cur.startX, cur.startY + 4, Graphics.TOP|Graphics.LEFT);
                            g.drawImage(lightImage, cur.startX - 10, cur.startY - 10, Graphics.TOP|Graphics.LEFT);
                        }
                    } else if (cur.step == 11) {
                        // The stage 1 boss's body is the backdrop image itself, drawn at 0,0 once
                        // the intro is done; only its hurt overlay is drawn at the boss position,
                        // in frames with a hit.
                        if (scrollDone) {
                            g.drawImage(bgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                            if (hitFlash) {
                                g.drawImage(bossImageA, cur.startX, cur.startY + 1, Graphics.TOP|Graphics.LEFT);
                                hitFlash = false;
                            }
                        }
                    } else if (cur.step == 12) {
                        if (scrollDone) {
                            // Frame choice for the stage 2 body: 0 idle, 1 hit, 2 attack pose
                            // (bossHurtA), 3 leg pose (bossHurtB), 4 hit during the leg pose, and
                            // 5 both poses. The legs use frame 1 while bossHurtB holds.
                            if (hitFlash == false && bossHurtA == false && bossHurtB == false) {
                                g.setClip(91, 70, 85, 122);
                                bossBodySprite.paintFrame(g, 0, 91, 70, Graphics.TOP|Graphics.LEFT);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            } else if (hitFlash == true && bossHurtB == false) {
                                g.setClip(91, 70, 85, 122);
                                bossBodySprite.paintFrame(g, 1, 91, 70, Graphics.TOP|Graphics.LEFT);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                hitFlash = false;
                            } else if (hitFlash == false && bossHurtA == true && bossHurtB == false) {
                                g.setClip(91, 70, 85, 122);
                                bossBodySprite.paintFrame(g, 2, 91, 70, Graphics.TOP|Graphics.LEFT);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                hitFlash = false;
                            } else if (hitFlash == false && bossHurtA == false && bossHurtB == true) {
                                g.setClip(91, 70, 85, 122);
                                bossBodySprite.paintFrame(g, 3, 91, 70, Graphics.TOP|Graphics.LEFT);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            } else if (hitFlash == true && bossHurtB == true) {
                                g.setClip(91, 70, 85, 122);
                                bossBodySprite.paintFrame(g, 4, 91, 70, Graphics.TOP|Graphics.LEFT);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                hitFlash = false;
                            } else if (hitFlash == false && bossHurtA == true && bossHurtB == true) {
                                g.setClip(91, 70, 85, 122);
                                bossBodySprite.paintFrame(g, 5, 91, 70, Graphics.TOP|Graphics.LEFT);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                hitFlash = false;
                            } else {
                                g.setClip(91, 70, 85, 122);
                                bossBodySprite.paintFrame(g, 0, 91, 70, Graphics.TOP|Graphics.LEFT);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            if (bossHurtB == false) {
                                g.setClip(23, 0, 148, 70);
                                bossLegSprite.paintFrame(g, 0, 23, 0, Graphics.TOP|Graphics.LEFT);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            } else {
                                g.setClip(23, 0, 148, 70);
                                bossLegSprite.paintFrame(g, 1, 23, 0, Graphics.TOP|Graphics.LEFT);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            // Clearing these after drawing makes the attack pose and hit flash
                            // last one frame each, until set again.
                            bossHurtA = false;
                            hitFlash = false;
                        }
                    } else if (cur.step == 13 && scrollDone) {
                        g.drawImage(b3Image, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                        if (hitFlash) {
                            g.drawImage(b3aImage, cur.startX + 10, cur.startY + 12, Graphics.TOP|Graphics.LEFT);
                            hitFlash = false;
                        }
                    }
                } else {
                    // Explosion frames advance one per paint. The sound plays only on frame 1, and
                    // reset at frame 5 frees the slot.
                    if (cur.finished) {
                        if (cur.step == 11 || cur.step == 12 || cur.step == 13)
                            hitDelay++;
                        g.setClip(cur.startX, cur.startY, 30, 30);
                        explosionSprite.paintFrame(g, cur.counter, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                        if (soundOn) {
                            if (cur.counter == 1) {
                                try {
                                    boomSound.play(1);
                                } catch (Exception e) {
                                }
                            }
                        }
                        g.setClip(0, 0, screenWidth, screenHeight);
                        cur.counter++;
                        if (cur.counter >= 5) {
                            cur.reset();
                        }
                    }
                }
            }

            if (player.active) {

                // Moves the ship 8 px per frame in the held direction, inside fixed margins.
                switch (keyState) {
                    case 2: // up
                        if (player.startY > 15) {
                            player.startY -= 8;
                        }
                        break;

                    case 4: // left
                        if (player.startX > 5) {
                            player.startX -= 8;
                        }
                        // Moving left turns the side guns toward 1 (forward) and moving right
                        // toward -1 (backward), one step per frame unless aimLocked.
                        if (!aimLocked && aimDir < 1) {
                            aimDir++;
                        }
                        break;

                    case 6: // right
                        if (player.startX < screenWidth - 30) {
                            player.startX += 8;
                        }
                        if (!aimLocked && aimDir > -1) {
                            aimDir--;
                        }
                        // touching the boss on the right side hurts
                        if (!roundOver && bossEntered && !spawnShield && player.startX > screenWidth - 60) {
                            // While a boss is on screen, pressing right inside the last 60 px
                            // costs 10 health per frame. If that takes the last life, the threads
                            // are stopped and state 2 is set, as in the other death paths.
                            player.health -= 10;
                            if (player.health <= 0) {
                                player.markFinished();
                                lives--;
                                if (lives > 0) {
                                    respawnPlayer();
                                    break;
                                }

                                repaintThread = null;
                                logicThread = null;
                                state = 2;

                            }
                        }
                        break;

                    case 8: // down
                        if (player.startY < screenHeight - 40) {
                            player.startY += 8;
                        }

                        // stage 1 boss reaches the bottom of the screen
                        if (stage == 1 && bossEntered && !spawnShield && player.startY > screenHeight - 60) {
                            // In stage 1, pressing down within 60 px of the bottom during the boss
                            // fight costs 10 health per frame, with the same death handling.
                            player.health -= 10;
                            if (player.health <= 0) {
                                player.markFinished();
                                lives--;
                                if (lives > 0) {
                                    respawnPlayer();
                                    break;
                                }

                                repaintThread = null;
                                logicThread = null;
                                state = 2;

                            }
                        }
                        break;
                }

                // The 59x47 clip covers the ship and both side guns. The gun frames and offsets
                // follow aimDir: frames 0 and 1 for forward, 2 and 3 for straight, 4 and 5 for
                // backward.
                if (variant == 0) {
                    g.setClip(player.startX, player.startY, 59, 47);
                    playerSprite.paintFrame(g, player.counter, player.startX, player.startY, Graphics.TOP|Graphics.LEFT);
                    if (aimDir == -1) {
                        auxSpriteAlt.paintFrame(g, 5, player.startX - 3, player.startY - 10, Graphics.TOP|Graphics.LEFT);
                        auxSpriteAlt.paintFrame(g, 4, player.startX - 3, player.startY + 25, Graphics.TOP|Graphics.LEFT);
                    }
                    if (aimDir == 0) {
                        auxSpriteAlt.paintFrame(g, 2, player.startX + 6, player.startY - 10, Graphics.TOP|Graphics.LEFT);
                        auxSpriteAlt.paintFrame(g, 3, player.startX + 6, player.startY + 30, Graphics.TOP|Graphics.LEFT);
                    }
                    if (aimDir == 1) {
                        auxSpriteAlt.paintFrame(g, 0, player.startX + 17, player.startY - 10, Graphics.TOP|Graphics.LEFT);
                        auxSpriteAlt.paintFrame(g, 1, player.startX + 17, player.startY + 25, Graphics.TOP|Graphics.LEFT);
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                if (variant == 1) {
                    g.setClip(player.startX, player.startY, 59, 47);
                    playerSpriteAlt.paintFrame(g, player.counter, player.startX, player.startY, Graphics.TOP|Graphics.LEFT);
                    if (aimDir == -1) {
                        auxSprite.paintFrame(g, 5, player.startX - 3, player.startY - 10, Graphics.TOP|Graphics.LEFT);
                        auxSprite.paintFrame(g, 4, player.startX - 3, player.startY + 25, Graphics.TOP|Graphics.LEFT);
                    }
                    if (aimDir == 0) {
                        auxSprite.paintFrame(g, 2, player.startX + 6, player.startY - 10, Graphics.TOP|Graphics.LEFT);
                        auxSprite.paintFrame(g, 3, player.startX + 6, player.startY + 30, Graphics.TOP|Graphics.LEFT);
                    }
                    if (aimDir == 1) {
                        auxSprite.paintFrame(g, 0, player.startX + 17, player.startY - 10, Graphics.TOP|Graphics.LEFT);
                        auxSprite.paintFrame(g, 1, player.startX + 17, player.startY + 25, Graphics.TOP|Graphics.LEFT);
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                // While shielded the ship alternates frames 0 and 3 each paint; otherwise it
                // alternates 0 with 1 (spread) or 2 (laser).
                if (spawnShield) {
                    if (player.counter == 0)
                        player.counter = 3;
                    else
                        player.counter = 0;
                }
                if (!spawnShield) {
                    if (moveMode == 1) {
                        if (player.counter == 0)
                            player.counter = 1;
                        else
                            player.counter = 0;
                    } else {
                        if (player.counter == 0)
                            player.counter = 2;
                        else
                            player.counter = 0;
                    }
                }
            }

            // Formation ships are drawn as plain images, or as explosions until their counter
            // reaches 5.
            if (formationAActive) {
                for (int i = 0; i < formationA.length; i++) {

                    cur = formationA[i];
                    if (cur.active) {
                        g.drawImage(enemy1Image, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                    } else if (cur.finished) {
                        g.setClip(cur.startX, cur.startY, 30, 30);
                        explosionSprite.paintFrame(g, cur.counter, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        cur.counter++;
                        if (cur.counter >= 5) {
                            cur.reset();
                        }
                    }
                }
            }
            if (formationBActive) {
                for (int i = 0; i < formationB.length; i++) {

                    cur = formationB[i];
                    if (cur.active) {
                        g.drawImage(enemy2Image, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                    } else if (cur.finished) {
                        g.setClip(cur.startX, cur.startY, 30, 30);
                        explosionSprite.paintFrame(g, cur.counter, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        cur.counter++;
                        if (cur.counter >= 5) {
                            cur.reset();
                        }
                    }
                }
            }
            // Once started, hitDelay rises every frame; past 40 state 0 shows the card for the
            // stage the kill moved to.
            if (hitDelay != 0)
                hitDelay++;
            if (hitDelay > 40) {
                state = 0;
                hitDelay = 0;
            }
            // Each shot type is drawn at a fixed offset from its position. The spread shot is at
            // +20 x, with +6 y at tiers 1 and 2 and -3 at tier 3; the laser is at +10 or +20 x,
            // using frame 1 at tier 3.
            for (int i = 0; i < activeShots; i++) {
                cur = playerShots[i];
                if (cur.active) {

                    if (moveMode == 1) {
                        if (weaponLevel == 1 || weaponLevel == 2) {
                            g.setClip(cur.startX, cur.startY, 15, 14);
                            shotSprite.paintFrame(g, 0, cur.startX + 20, cur.startY + 6, Graphics.TOP|Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                        } else if (weaponLevel == 3) {
                            g.setClip(cur.startX, cur.startY, 15, 14);
                            shotSprite.paintFrame(g, 0, cur.startX + 20, cur.startY - 3, Graphics.TOP|Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }
                    } else {
                        if (weaponLevel == 2) {
                            g.setClip(cur.startX, cur.startY, 34, 31);
                            laserSprite.paintFrame(g, 0, cur.startX + 10, cur.startY - 2, Graphics.TOP|Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                        } else if (weaponLevel == 3) {
                            g.setClip(cur.startX, cur.startY, 34, 31);
                            laserSprite.paintFrame(g, 1, cur.startX + 20, cur.startY - 2, Graphics.TOP|Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }
                    }
                }
                curUp = wingUpShots[i];
                if (curUp.active) {
                    g.setClip(curUp.startX, curUp.startY, 15, 14);
                    shotSprite.paintFrame(g, 1, curUp.startX + 20, curUp.startY - 4, Graphics.TOP|Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                curDown = wingDownShots[i];
                if (curDown.active) {
                    g.setClip(curDown.startX, curDown.startY, 15, 14);
                    shotSprite.paintFrame(g, 2, curDown.startX + 18, curDown.startY + 22, Graphics.TOP|Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                curMid = wingShots[i];
                if (curMid.active) {
                    g.setClip(curMid.startX, curMid.startY, 15, 14);
                    shotSprite.paintFrame(g, 0, curMid.startX + 20, curMid.startY + 5, Graphics.TOP|Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                curDiagA = diagShotsA[i];
                if (curDiagA.active) {
                    g.drawImage(auxBulletImage, curDiagA.startX + 20, curDiagA.startY + 5, Graphics.TOP|Graphics.LEFT);
                }
                curDiagB = diagShotsB[i];
                if (curDiagB.active) {
                    g.drawImage(auxBulletImage, curDiagB.startX + 20, curDiagB.startY + 5, Graphics.TOP|Graphics.LEFT);
                }
            }

            // Picks the image by step: the bullet image for most steps, the laser image for 21,
            // the large attack sprite for 122, flame for 142 and the stage 3 images for 171 and
            // 172. Any other step falls back to the bullet image.
            for (int i = 0; i < poolLimit; i++) {
                cur = enemyPool[i];
                if (cur.active) {
                    if (cur.step == 20 || cur.step == 22 || cur.step == 23 || cur.step == 24 || cur.step == 30
                            || cur.step == 31 || cur.step == 32 || cur.step == 33 || cur.step == 100) {
                        g.drawImage(bulletImage, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                    } else if (cur.step == 21) {
                        g.drawImage(laserImage, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                    } else if (cur.step == 110 || cur.step == 111 || cur.step == 112 || cur.step == 113 || cur.step == 114
                            || cur.step == 115) {
                        g.drawImage(bulletImage, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                    } else if (cur.step == 122) {
                        g.setClip(cur.startX, cur.startY, 93, 109);
                        // The large stage 1 attack is drawn only when animPhase is 0: frame 0
                        // while bossAnimFrame is 0 or 2, and frame 1 once it passes 2.
                        // bossAnimFrame is set to 0 when the attack launches.
                        if (animPhase == 0 && (bossAnimFrame == 0 || bossAnimFrame == 2)) {
                            bossSprite.paintFrame(g, 0, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                        } else if (animPhase == 0 && bossAnimFrame > 2)
                            bossSprite.paintFrame(g, 1, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                        bossAnimFrame++;
                        g.setClip(0, 0, screenWidth, screenHeight);
                    } else if (cur.step == 142) {
                        g.drawImage(flameImage, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                    } else if (cur.step == 171) {
                        g.drawImage(b3laserImage, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);

                    } else if (cur.step == 172) {
                        g.drawImage(b3fImage, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);

                    } else {
                        g.drawImage(bulletImage, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                    }
                } else {
                    if (cur.finished) {
                        g.setClip(cur.startX, cur.startY, 30, 30);
                        explosionSprite.paintFrame(g, cur.counter, cur.startX, cur.startY, Graphics.TOP|Graphics.LEFT);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        cur.counter++;
                        if (cur.counter >= 5) {
                            cur.reset();
                        }
                    }
                }
            }
            // The frame toggles used for flicker and boss poses advance once per gameplay frame.
            animPhase++;
            animPhase = animPhase % 2;
            animTick++;
            animTick = animTick % 8;

            // power item
            if (powerUp.active) {
                // Type 1 (spread) uses frame 1 and type 2 uses frame 0.
                if (powerUp.extra == 1) {
                    g.setClip(powerUp.startX, powerUp.startY, 17, 17);
                    powerUpSprite.paintFrame(g, 1, powerUp.startX, powerUp.startY, Graphics.TOP|Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                } else {
                    g.setClip(powerUp.startX, powerUp.startY, 17, 17);
                    powerUpSprite.paintFrame(g, 0, powerUp.startX, powerUp.startY, Graphics.TOP|Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
            }
            // status bar: lives and score
            numberSprite.paintFrame(g, 0, 10, 3, Graphics.TOP|Graphics.LEFT);
            // Status bar from numberSprite: frames 0 to 2 are fixed markers, and frame d + 3 shows
            // digit d for lives and score.
            numberSprite.paintFrame(g, 1, 92, 3, Graphics.TOP|Graphics.LEFT);

            numberSprite.paintFrame(g, 2, 18, 3, Graphics.TOP|Graphics.LEFT);
            numberSprite.paintFrame(g, 2, 100, 3, Graphics.TOP|Graphics.LEFT);
            // lives 0 leaves the lives digit undrawn.
            if (lives - 1 >= 0)
                numberSprite.paintFrame(g, lives - 1 + 3, 26, 3, Graphics.TOP|Graphics.LEFT);

            // Six digits drawn right to left from x 160 down to 110, 10 px apart. A score of 1234
            // draws 4, 3, 2, 1, 0, 0; digits beyond the sixth are not shown.
            digitValue = score;
            for (int i = 0; i < 6; i++) {
                numberSprite.paintFrame(g, digitValue % 10 + 3, 160 - digitOffset, 3, Graphics.TOP|Graphics.LEFT);
                digitValue = digitValue / 10;
                digitOffset = digitOffset + 10;
            }
            digitOffset = 0;

            // Starts the boss once the stage has run past bossTrigger frames; bossMode keeps this
            // from happening twice.
            if (frameCounter > bossTrigger && !bossMode) {
                startWave();
            }
            totalFrames++;
            shieldTimer++;
            // The shield ends on the 30th gameplay frame after a spawn, about three seconds at one
            // repaint per 100 ms.
            if (shieldTimer == 30) {
                spawnShield = false;
            }
        } else if (stage == 1) {
            // Fade-in (state 4): the stage's tiles behind a black bar fadeCounter x 10 px wide,
            // shrinking from 180 px by 10 each frame. After 18 frames play starts in state 1.
            g.drawImage(mapImage1, 176, scrollY, Graphics.TOP|Graphics.LEFT);
            g.drawImage(mapImage1, 88, scrollY, Graphics.TOP|Graphics.LEFT);
            g.drawImage(mapImage1, 0, scrollY, Graphics.TOP|Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, fadeCounter * 10, 208);
            g.setClip(0, 0, screenWidth, screenHeight);
            fadeCounter--;
            if (fadeCounter <= 0) {
                state = 1;
                fadeCounter = 18;
            }
        } else if (stage == 2) {
            g.drawImage(mapImage2, 176, scrollY, Graphics.TOP|Graphics.LEFT);
            g.drawImage(mapImage2, 88, scrollY, Graphics.TOP|Graphics.LEFT);
            g.drawImage(mapImage2, 0, scrollY, Graphics.TOP|Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, fadeCounter * 10, 208);
            g.setClip(0, 0, screenWidth, screenHeight);
            fadeCounter--;
            if (fadeCounter <= 0) {
                state = 1;
                fadeCounter = 18;
            }
        } else if (stage == 3) {
            g.drawImage(mapImage3, 176, scrollY, Graphics.TOP|Graphics.LEFT);
            g.drawImage(mapImage3, 88, scrollY, Graphics.TOP|Graphics.LEFT);
            g.drawImage(mapImage3, 0, scrollY, Graphics.TOP|Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, fadeCounter * 10, 208);
            g.setClip(0, 0, screenWidth, screenHeight);
            fadeCounter--;
            if (fadeCounter <= 0) {
                state = 1;
                fadeCounter = 18;
            }
        }
        // Runs in the frame the last life was lost: the game-over image is drawn and checkGameEnd
        // decides between keeping it and asking for a name. Later paints in state 2 go straight to
        // drawGameOver through paint, so this runs once.
        if (state == 2) {
            drawGameOver(g);
            checkGameEnd(g);
        }
        // One extra life per 30000 points, at most 9 lives; the threshold advances even at the
        // cap. At most one life is added per frame: a jump from 0 to 65000 gives one life now and
        // a second on the next frame.
        if (score - extraLifeScore >= 30000) {
            if (lives < 9)
                lives++;
            extraLifeScore += 30000;

        }
        // Entry slide: 11 frames of 5 px take the ship from x -20 to 35, then ready allows firing
        // and steering. The else branch sets ready again on every later frame.
        if (!ready && slideCount <= 10) {
            player.startX += 5;
            slideCount++;
        } else {
            ready = true;
            slideCount = 0;
        }
        // Stops just past 40, the threshold that lets normal spawning start.
        if (spawnTimer <= 40) {
            spawnTimer++;
        }
    }

    /**
     * Places the five ships of group A in a row off the right edge, 30 px apart, with staggered
     * values 0 to -20. Side 0 gives y screenHeight / 2 and side 1 gives screenHeight -
     * screenHeight / 2, the same row when the height is even.
     */
    private void spawnFormationA(int side) {
        int y;
        if (side == 0) {
            y = screenHeight / 2;
        } else {
            y = screenHeight - screenHeight / 2;
        }
        formationA[0].start(screenWidth, y, 2 * healthScale, baseDamage, scoreUnit, 0, true);
        formationA[1].start(screenWidth + 30, y, 2 * healthScale, baseDamage, scoreUnit, -5, true);
        formationA[2].start(screenWidth + 60, y, 2 * healthScale, baseDamage, scoreUnit, -10, true);
        formationA[3].start(screenWidth + 90, y, 2 * healthScale, baseDamage, scoreUnit, -15, true);
        formationA[4].start(screenWidth + 120, y, 2 * healthScale, baseDamage, scoreUnit, -20, true);
    }

    /**
     * Three ships of group B, 50 px apart, on the upper third line (side 0) or the lower third
     * line (side 1).
     */
    private void spawnFormationB(int side) {
        int y;
        if (side == 0) {
            y = screenHeight / 3;
        } else {
            y = screenHeight - screenHeight / 3;
        }
        formationB[0].start(screenWidth, y, 2 * healthScale, baseDamage, scoreUnit, 0, true);
        formationB[1].start(screenWidth + 50, y, 2 * healthScale, baseDamage, scoreUnit, -5, true);
        formationB[2].start(screenWidth + 100, y, 2 * healthScale, baseDamage, scoreUnit, -10, true);
    }

    /**
     * Fires the player's guns on the logic thread, once per logicDelay and only after the entry
     * slide (ready). It walks the volley indexes and skips any index whose main slot is busy. At a
     * free index it launches the main shot, the wing shots for the tier in spread mode, then the
     * side guns. It returns once both side-gun slots at an index were free; a busy side-gun slot
     * sends it on to the next index.
     */
    private void updateFrame() {
        // 逻辑线程自己的引用，不与绘制线程的 cur 等字段共用
        GameState cur, curUp, curDown, curMid, curDiagA, curDiagB;
        if(ready){
            // Requests a garbage collection on every firing tick, every 100 to 300 ms.
            System.gc();
            for (int i = 0; i < activeShots; i++) {
                // main shot
                if (moveMode == 1) {
                    cur = playerShots[i];
                    if (cur.active) {
                        continue;
                    }
                    cur.start(player.startX, player.startY - 5);
                    // Tiers 2 and 3 add the upward and downward wings; a busy wing slot skips the
                    // rest of this index, including the side guns.
                    if (weaponLevel == 2 || weaponLevel == 3) {
                        curUp = wingUpShots[i];
                        if (curUp.active) {
                            continue;
                        }
                        curUp.start(player.startX, player.startY - 13);
                        curDown = wingDownShots[i];
                        if (curDown.active) {
                            continue;
                        }
                        curDown.start(player.startX, player.startY + 3);
                    }
                    if (weaponLevel == 3) {
                        curMid = wingShots[i];
                        if (curMid.active) {
                            continue;
                        }
                        curMid.start(player.startX, player.startY + 3);
                    }
                } else {
                    // The laser fires only the main shot at every tier; its tier shows in damage,
                    // speed and sprite instead.
                    if (weaponLevel == 1) {
                        cur = playerShots[i];
                        if (!cur.active) {
                            cur.start(player.startX, player.startY - 5);
                        } else {
                            continue;
                        }
                    }
                    if (weaponLevel == 2) {
                        cur = playerShots[i];
                        if (!cur.active) {
                            cur.start(player.startX, player.startY - 5);
                        } else {
                            continue;
                        }
                    }
                    if (weaponLevel == 3) {
                        cur = playerShots[i];
                        if (!cur.active) {
                            cur.start(player.startX, player.startY - 5);
                        } else {
                            continue;
                        }
                    }
                }
                // side guns fire once per tick
                curDiagA = diagShotsA[i];
                // Both side guns take the current aimDir as their aim; the lower one starts 22 px
                // below the upper one.
                if (!curDiagA.active) {
                    curDiagA.start(player.startX - 11, player.startY - 6, aimDir);
                    curDiagB = diagShotsB[i];
                    if (!curDiagB.active) {
                        curDiagB.start(player.startX - 11, player.startY + 16, aimDir);
                        return;
                    }
                }
            }
            return;
        }
    }

    /**
     * Switches the stage to its boss. It clears enemies, the first 25 pool slots and both
     * formations, and turns enemies[0] into the boss with the stage's position, health and points.
     * poolLimit is widened to cover every slot that boss's script uses: 0-12, 0-14 or 0-37.
     */
    private void startWave() {
        bossMode = true;
        for (int i = 0; i < 13; i++) {
            enemies[i].reset();
        }
        for (int i = 0; i < 25; i++) {
            enemyPool[i].reset();
        }
        for (int i = 0; i < 5; i++) {
            formationA[i].reset();
        }
        for (int i = 0; i < 3; i++) {
            formationB[i].reset();
        }
        bossActor = enemies[0];
        bossActor.reset();
        int bx = 0, by = 0;
        // The stage 1 and 2 bosses stand at 98,55 and the stage 3 boss at 70,25. Their bodies are
        // drawn at fixed coordinates, so these positions mainly set hit boxes and attack origins,
        // except for stage 3, whose boss is drawn at its position.
        if (stage == 1) {
            hitFlash = false;
            bx = 98;
            by = 55;
            bossTrigger = 100;
            poolLimit = 13;
            mainEnemyCount = 5;
            scoreUnit = 100;
            bossActor.step = 11;
            bossActor.start(bx, by, 225 * healthScale, baseDamage, 15 * scoreUnit);
        }
        if (stage == 2) {
            hitFlash = false;
            bx = 98;
            by = 55;
            bossTrigger = 100;
            poolLimit = 15;
            mainEnemyCount = 5;
            scoreUnit = 100;
            bossActor.step = 12;
            bossActor.start(bx, by, 300 * healthScale, baseDamage, 20 * scoreUnit);
        }
        if (stage == 3) {
            hitFlash = false;
            bx = 70;
            by = 25;
            bossTrigger = 100;
            poolLimit = 38;
            mainEnemyCount = 5;
            scoreUnit = 100;
            bossActor.step = 13;
            bossActor.start(bx, by, 300 * healthScale, baseDamage, 30 * scoreUnit);
        }
        waveTimer = 0;
        if (bossEntered) {
            frameCounter = 0;
        }
    }

    /**
     * The splash image fills the screen until any key is pressed.
     */
    public void drawSplash(Graphics g) {
        g.drawImage(splashImage, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Clears both thread fields, so each loop in run() exits after its current pass, then paints
     * the game-over image centred on black. It runs on every state-2 paint.
     */
    public void drawGameOver(Graphics g) {
        repaintThread = null;
        logicThread = null;
        g.setColor(0, 0, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Shared body of both threads, which tell themselves apart by comparing the current thread
     * with the two fields. The logic thread calls updateFrame every logicDelay ms, and the repaint
     * thread requests a repaint every 100 ms; that paint advances the game. Both spin without
     * sleeping while menuOpen is true.
     */
    public void run() {
        while (Thread.currentThread() == logicThread) {
            while(menuOpen){

            }
            updateFrame();
            try {
                Thread.sleep(logicDelay);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        while (Thread.currentThread() == repaintThread) {
            while(menuOpen){

            }
            repaint();
            // Waiting for the paint to finish keeps each simulation step complete before the next
            // sleep begins.
            serviceRepaints();
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                System.out.println(e);

            }
        }
    }

    /**
     * Creates any missing thread and starts both. The logic branch of run() compares only against
     * logicThread, so it does not depend on repaintThread being assigned yet.
     */
    public void startThreads() {
        if (logicThread == null) {
            logicThread = new Thread(this);
        }
        logicThread.start();
        if (repaintThread == null) {
            repaintThread = new Thread(this);
        }
        repaintThread.start();
    }

    /**
     * The clip is restored so later drawing in the same paint is not limited.
     */
    public void drawTitleScreen(Graphics g) {
        g.drawImage(titleImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public void drawHelpScreen(Graphics g) {
        g.drawImage(helpImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Dispatches key presses by screen state; keyRepeated also routes here.
     */
    protected void keyPressed(int keyCode) {
        switch (state) {
            // Any key leaves the splash.
            case -2:
                state = -1;
                break;
            case -1:
                // title screen
                if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) { // left soft direction or Num4
                    titleOption = 0;

                }
                if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) { // right direction or Num6
                    titleOption = 1;
                }
                // Selecting starts a new game: titleOption 0 picks variant 1, option 1 picks
                // variant 0, and state 0 shows the first stage card.
                if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) { // select or Num5
                    if (titleOption == 0) {
                        variant = 1;
                        state = 0;
                        startLevel();
                    }
                    if (titleOption == 1) {
                        variant = 0;
                        state = 0;
                        startLevel();
                    }
                }
                break;
            // On the stage card, a key starts the fade-in. Stages 2 and 3 call setStage here to
            // reset the pools and counters, while stage 1 is already set up by startLevel. After
            // the final pass card, stage 4 is set back to 1 and the stage 1 card shows.
            case 0:
                // leave the stage title card
                if (stage == 1) {
                    repaint();
                    state = 4;
                }
                if (stage == 2) {
                    setStage(2);
                    repaint();
                    state = 4;
                }
                if (stage == 3) {
                    setStage(3);
                    repaint();
                    state = 4;
                }
                if (stage == 4) {
                    setStage(1);
                    repaint();
                    state = 0;
                }
                break;

            // During play, movement keys go to handleKeyAction and -6 opens the menu, which pauses
            // both threads.
            case 1:
                handleKeyAction(keyCode);
                if(keyCode==-6){
                    menuOpen=true;
                    optionMenu.show();
                }
                break;
            // After game over any key opens the menu, from which restart or quit can be chosen.
            case 2:
                menuOpen=true;
                optionMenu.show();
                break;

            // Fade-in (4) and any other state ignore keys.
            default:
                break;
        }
    }

    /**
     * Repeats act as fresh presses: a held key keeps keyState set, and on the title a held
     * direction selects again.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Releasing any key stops movement, even if another direction is still held.
     */
    protected void keyReleased(int keyCode) {
        keyState = 0;
    }

    /**
     * Ignored until the entry slide ends. A direction sets keyState to that direction's keypad
     * digit (2, 4, 6 or 8), which drawGame's movement switch reads every frame; fire toggles
     * aimLocked.
     */
    protected void handleKeyAction(int keyCode) {
        if (!ready) return;
        int action = mapKeyToAction(keyCode);
        switch (action) {
            case Canvas.DOWN:
                keyState = 8;
                break;

            case Canvas.UP:
                keyState = 2;
                break;

            case Canvas.FIRE:
                if (!aimLocked) {
                    aimLocked = true;
                } else {
                    aimLocked = false;
                }
                break;

            case Canvas.RIGHT:
                keyState = 6;
                break;

            case Canvas.LEFT:
                keyState = 4;
                break;

        }
    }

    /**
     * Number keys 2, 4, 5, 6 and 8 are mapped directly, so they act as directions and fire
     * whatever getGameAction returns for them; every other key falls back to getGameAction.
     */
    private int mapKeyToAction(int keyCode) {
        if (keyCode == Canvas.KEY_NUM5) {
            return Canvas.FIRE;
        }
        if (keyCode == Canvas.KEY_NUM2) {
            return Canvas.UP;
        }
        if (keyCode == Canvas.KEY_NUM8) {
            return Canvas.DOWN;
        }
        if (keyCode == Canvas.KEY_NUM6) {
            return Canvas.RIGHT;
        }
        if (keyCode == Canvas.KEY_NUM4) {
            return Canvas.LEFT;
        }
        return getGameAction(keyCode);
    }

    /**
     * Callback from the option menu. Index -1 is the only place that clears menuOpen, so the
     * threads stay paused until the menu reports it.
     */
    public void onSelect(int index, String item) {
        switch(index){
            case -1:
                menuOpen=false;
                repaint();
                break;
            case 0:
                // back to the game
                optionMenu.back();
                repaint();
                break;
            case 1:
                // restart
                optionMenu.back();
                // Restart returns to the title screen with a fresh game and restarts the threads
                // if game over stopped them.
                restartGame();
                repaint();
                break;
            case 2:
                // sound toggle
                soundOn = !soundOn;
                // The label for item 2 is rewritten to match the new sound setting.
                optionMenu.setItem(2, soundOn?"音效：开":"音效：关");
                optionMenu.repaint();
                break;
            // Shows the high-score listing built from the score store.
            case 3:
                // high scores
                optionMenu.showText("排行榜", buildScoreText());
                break;
            case 4:
                // help
                optionMenu.showText("游戏帮助","恐怖的黑星-卡亚人正在摧残着我们的星球，毁灭着我们的文明；是选择逃避还是选择战斗，血与火交融出我们胜利的凯歌。进入游戏后,首先可以用左右方向键进行男女主角的切换，中间确认键选择。在战斗中玩家通过左右移动来调节副枪的角度，按中间确认键锁定副枪的角度；主枪也有激光枪和散弹枪两种选择；游戏共有：城市废墟、敌军指挥部、巢穴一共三关。");
                break;
            case 5:
                // customer service
                optionMenu.showText("客服信息","客服电话:_(010)12345678__Email:_Service@support.example");
                break;
            // Quit: destroyApp followed by notifyDestroyed ends the application.
            case 6:
                // quit
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;
            default:
                break;
        }
    }

    public ScoreStore getScores() {
        return scores;
    }

    /**
     * A score at or below the lowest stored entry keeps the game-over screen; a higher one
     * switches the display to the name form.
     */
    private void checkGameEnd(Graphics g){
        if(score<=scores.getLowestScore()){
            drawGameOver(g);
        }else{
            midlet.display.setCurrent(GameCanvas.nameForm);
        }
    }

    /**
     * Builds the listing as five entries, rank, name and score, joined by underscores, after
     * asking the store to build its labels. It reads five entries, so the store's names and scores
     * need at least five.
     */
    private String buildScoreText(){
        String text="";
        getScores().buildLabels();
        for(int i=0;i<5;i++){
            if(i!=0)text+="_";
            text+=(i+1)+"： "+getScores().names[i]+"  "+getScores().scores[i];
        }
        return text;
    }

    /**
     * Reads a WAV resource into memory in two passes: the first reads the RIFF header to learn the
     * size, and the second reads exactly that many bytes, which are handed to Sound. Any error is
     * printed and null is returned.
     */
    protected Sound loadSound(String filename){
        Sound pcm = null;
        try {

            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(filename));
            // The first four bytes are the RIFF chunk id, not needed for the size.
            dis.readInt(); // Skip the "RIFF"
            // The RIFF size field is little-endian and counts the bytes after the first 8, so
            // adding 8 gives the whole file: bytes 0x24 0x08 0x00 0x00 give 2084 and a 2092-byte
            // array.
            int fileLength = (dis.read()<<0)
                    +(dis.read()<<8)
                    +(dis.read()<<16)
                    +(dis.read()<<24);

            fileLength+=8;

            dis.close();

            // Open File
            dis = new DataInputStream(this.getClass().getResourceAsStream(filename));
            // A second stream is opened because the first one has already consumed the header;
            // readFully throws if the resource is shorter than the header claims.
            byte[] waveData = new byte[fileLength];
            dis.readFully(waveData, 0, fileLength);

            dis.close();

            // Initialise the sound object
            pcm = new Sound(waveData, Sound.FORMAT_WAV);

        }catch ( Exception e ){
            System.out.println( e.toString() );
        }

        return pcm;
    }

    /**
     * Shown by checkGameEnd when the score makes the table. Its one command stores the name with
     * the owner's score, zeroes that score and opens the menu on the high-score listing.
     */
    static class NameEntryForm extends Form implements CommandListener {
        TextField nameField;
        Command saveCommand;
        private final GameCanvas owner;

        NameEntryForm(GameCanvas owner) {
            super("恭喜进入前五名");
            this.owner=owner;
            this.saveCommand = new Command("保存", Command.OK, 1);
            // The name field accepts at most 3 characters.
            this.nameField = new TextField("请输入姓名", "", 3, TextField.ANY);

            addCommand(saveCommand);
            setCommandListener(this);
            append(nameField);
        }

        /**
         * Runs for any command on the form, and save is the only one added. The entry is stored
         * first, then the field and score are cleared for next time, then the listing is set up
         * and the menu shown with menuOpen set, as in the canvas's other menu openings.
         */
        public void commandAction(Command c, Displayable d) {
            this.owner.getScores().addScore(this.nameField.getString(), this.owner.score);
            this.nameField.setString("");
            this.owner.score = 0;
            this.owner.onSelect(3,"");
            this.owner.menuOpen=true;
            this.owner.optionMenu.show();
        }
    }
}
