/*
 * Runs the whole game on one canvas: a single game thread dispatches by scene to world loading
 * (scene 2), map walking (scene 0) or battle (scene 1), and each of those loops until a flag such
 * as running or battleActive drops, after which run picks up the new scene. Map walking polls keys
 * in handleInput, moves the hero a few pixels per frame, tests collisions and lets updateCamera
 * scroll the view and switch regions through the sprite factory. NPC sightings and random rolls go
 * through playTransition into battle, where hero and monster trade blows until showReward or
 * loseHonor sends playTransition back to the map or, when a task ends, into a reload of the home
 * map. Inventory tables, stats, progress and equipment are shared arrays that menus, shop,
 * rewards, saving and loading all read and change in place. Pause menu and shop state live in
 * menuState and visibleItemIndices, which keyPressed, called by the platform rather than the game
 * thread, also writes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameScreen extends GameCanvas implements Runnable {
    // ─── Rendering ────────────────────────────────────────────────────────────
    private Graphics graphics;

    // ─── Sprites & Assets ─────────────────────────────────────────────────────
    private SpriteFactory spriteFactory       = null;
    /**
     * player walks the map and is inserted into gameMap; battleHero is a separate sprite that
     * lives only in battleLayers; monster is replaced by setupBattle for each fight and removed
     * from battleLayers before the next one is built.
     */
    private Sprite         player, battleHero, monster;
    /**
     * Four NPC slots whose numbers are the NPC numbers used by checkEncounter, npcHit and
     * npcEnabled. On the home map initNpcs fills them from npcImages and placeNpcs re-skins them
     * per side; in other regions the whole array is replaced by the sprite factory's guards.
     */
    private Sprite[]       npcSprites;
    private GameMap        gameMap            = null;
    /**
     * running keeps explorationLoop alive; inputReady means the next pass reads keys instead of
     * animating a step; blocked stops movement for the rest of a step after a collision or during
     * an attack; paused is set from keyPressed and sends handleInput to the pause menu.
     */
    private boolean        running, inputReady, blocked, paused;
    /**
     * On the map facing is 0 up, 1 right, 2 down, 3 left, and stepBack undoes one move in that
     * direction; in battle the same field holds a diagonal code. monsterDir uses the diagonal
     * codes that moveMonster steps by.
     */
    private int            frameIndex, facing, monsterDir;
    /**
     * In battle every loop pass sleeps 250 - frameDelay ms, so 220 gives 30 ms passes while
     * walking, 100 gives 150 ms during attacks and 80 gives 170 ms while idle. On the home map a
     * value of 1 freezes NPC 0 and makes updateNpcs open the healer dialogue; showDialog and
     * playTransition put it back to 0.
     */
    private int            frameDelay         = 0;
    /**
     * run loops only while this field names the running thread, so assigning any other value ends
     * the game loop after the current scene pass.
     */
    public  Thread         gameThread;
    /**
     * Holds the hero above the arena background, and from the fourth intro step on the monster
     * between them; it is built for the first battle and reused afterwards.
     */
    private LayerManager   battleLayers;
    private TiledLayer     battleBackground;
    /**
     * Index 0 is the background tile; 1 to 3 are overlays that battleLoop draws in turn during its
     * five-step intro.
     */
    private Image[]        battleImages;    // zd0-zd3: battle arena images

    // ─── Dialogue / Portrait Panels ───────────────────────────────────────────
    private Image[]        npcImages;       // All NPC sprite sheets
    /**
     * Loaded on demand: confirming the status panel sets the player portrait, choosing buy in the
     * shop sets the category picture, and leaving the shop with the right soft key clears it.
     */
    private Image          portrait;        // Player portrait or picture of the chosen shop category
    /**
     * pandaPortrait and background are loaded together the first time drawEquipPanel runs and kept
     * for later openings.
     */
    private Image          pandaPortrait;   // Equipment panel portrait
    private Image          background;      // background for equip panel

    // ─── State Flags ──────────────────────────────────────────────────────────
    private boolean        battleActive;    // true while in battle layer
    /**
     * While true, moveMonster steps the monster diagonally each call; it is cleared while an
     * attack animation plays. battleActive, just above, is the condition battleLoop runs on and is
     * cleared when either side wins.
     */
    private boolean        monsterChasing;  // true while monster is pursuing hero
    /**
     * While true the four direction keys are ignored and handleInput walks NPC npcHit toward the
     * hero instead.
     */
    private boolean        encounter;       // true while an NPC walks toward the player

    // ─── Misc ─────────────────────────────────────────────────────────────────
    private byte           scene;           // 0=exploration  1=battle  2=loading
    /**
     * On the home map it records which side's NPC set placeNpcs last placed, so updateCamera swaps
     * sets only when the view crosses x 180. In battle initBattle resets it and handleBattleInput
     * or checkBattleCollision set the attack state.
     */
    private byte           transitionState; // home map: NPC side;  battle: 0=idle  1=melee attack  2=skill attack
    /**
     * Set by checkEncounter to the first NPC found in sight, 0 to 3, and read by handleInput to
     * pick which sprite walks toward the hero.
     */
    private int            npcHit;          // index of NPC currently approaching
    /**
     * Horizontal centre, in screen coordinates, for battle text and the hero HP bar; battleLoop
     * keeps it about 28 px right of where the hero's x falls in the view.
     */
    private int            battleTextX;     // screen x of hero during battle
    /**
     * An NPC flag cleared after its meeting stays 0 on the home map; initNpcs sets all four back
     * to 1 each time a non-home region is built. Index 4 becomes 1 after the first battle is set
     * up, and initBattle then reuses the arena instead of loading it again.
     */
    private int[]          npcEnabled      = {1, 1, 1, 1, 0}; // [0..3]=NPC may approach  [4]=battle arena loaded

    // ─── Panel Image Buffers ──────────────────────────────────────────────────
    private int[]          dialogBuffer;    // RGB semi-transparent dialogue box
    /**
     * Each buffer is filled once in initWorld with a half-transparent ARGB value and drawn with
     * drawRGB with alpha processing on, so the map shows through; the scan length passed at each
     * draw must equal the box width, 110 here.
     */
    private int[]          menuBuffer;      // RGB semi-transparent small menu box
    /**
     * 130 wide by 141 high, drawn only by drawOwnedItems.
     */
    private int[]          panelBuffer;     // RGB large panel box

    // ─── Dialog / Text Provider ───────────────────────────────────────────────
    private GameQuoteText  textProvider;
    /**
     * Used only for the random-encounter roll; the battle rolls each create their own Random.
     */
    private Random         random;

    // ─── Item Databases ───────────────────────────────────────────────────────
    private String[]       taskInfo;        // current task briefing
    /**
     * Position in this array is menuState[1] minus one, and the confirm code treats entries 4, 5
     * and 6 as save, load and quit.
     */
    private String[]       menuItems       = {"当前任务", "人物属性", "物品栏目", "写入史册", "载入进度", "退出游戏"};
    /**
     * Slots: [0] panel opened from the list (0 while the list shows), [1] list cursor, [2]
     * sub-panel or buy/sell choice, [3] cursor in the equipment slots or on buy/sell, [4] chosen
     * item row or a message code, [5] cursor in an item list. Menus reset it by assigning a new
     * array with these start values.
     */
    private int[]          menuState       = {0, 1, 0, 1, 0, 0};
    /**
     * Each entry is a row number into the matching item table; recalcStats turns row r into a
     * bonus of (r + 1) times the category's step.
     */
    private int[]          equipIndex;      // [0]=helmet [1]=weapon [2]=armor [3]=boot
    /**
     * Each row is {name, quantity}, with the quantity a single decimal digit as text, "0" to "9";
     * useItem and buyItem change it by arithmetic on its first character, which is what caps a
     * stack at nine.
     */
    private String[][]     helmetItems, weaponItems, armorItems; // [name, qty]
    private String[][]     bootItems, powerItems, divineItems;  // [name, qty]
    /**
     * drawItemList writes the table rows with a non-zero quantity into [0..9] in order and the
     * last filled position into [10], so [10] is the highest valid cursor. Up, down and the item
     * actions read these values until the next draw rewrites them.
     */
    private int[]          visibleItemIndices = new int[11]; // visible item indices, last index at [10]
    private String         itemDescription;
    /**
     * True selects the gear shop and false the potion shop; checkCollision picks it from which
     * side the hero meets the shopkeeper. In the pause menu it also gates drawItemDetail, which
     * sets it false after one call so details are recomputed only after a cursor move.
     */
    private boolean        shopMainPage    = true;
    /**
     * Written as a side effect of drawItemDetail for the highlighted row, so the buy and sell
     * actions use the price from the most recent render.
     */
    private int            itemPrice;

    // ─── UI Mode ──────────────────────────────────────────────────────────────
    private int            uiMode          = 1; // 1=exploration  2=shop

    // ─── Player / Hero ────────────────────────────────────────────────────────
    private int[]          playerStats;
    /**
     * playerStats: [0] level, [1] HP, [2] MP, [3] base attack, [4] base defence, [5] experience,
     * [6] gold, [7] honour. maxStats: [0] max HP, [1] max MP, [2] experience needed for the next
     * level, [3] attack, [4] defence, [5] hit, [6] dodge, [7] critical, with [3] to [7] rebuilt by
     * recalcStats.
     */
    private int[]          maxStats;
    /**
     * Filled by computeStats for each fight: [0] monster HP, [1] damage it deals, [2] damage the
     * hero deals, [3] its critical threshold and the drop roll's modulus, [4] to [6] the
     * experience, gold and honour rewards.
     */
    private int[]          battleStats;
    /**
     * [0] task number, [1] task state, [2] region within the map (0 is the home map), [3] map id,
     * [4] job tier 0 to 3, [5] and [6] the hero's saved x and y. Task states used here: 0 task
     * running, 1 waiting for the next task, 2 finished, 3 story battle pending.
     */
    private int[]          progress;
    /**
     * Indexed by progress[4], the tier that playTransition raises by one per promotion.
     */
    private String[]       jobNames        = {"通灵学徒", "战魂勇者", "真魂魔导", "控魂大师"};

    // ─────────────────────────────────────────────────────────────────────────
    // Constructor
    // ─────────────────────────────────────────────────────────────────────────

    public GameScreen(String[][] helmet, String[][] weapon, String[][] armor,
                      String[][] boot,   String[][] power,  String[][] divine,
                      int[] stats,      int[] maxValues,   int[] progressValues,
                      int[] equip) {
        // Passing true suppresses key events for the game-action keys, so keyPressed sees mainly
        // the soft keys and movement is read by polling getKeyStates.
        super(true);
        // Full screen first: the host re-creates the off-screen buffer at the new size.
        setFullScreenMode(true);
        graphics = getGraphics();
        // All layout below assumes a 176 by 208 screen; the clip keeps drawing inside that area
        // even if the full-screen canvas is larger.
        graphics.setClip(0, 0, 176, 208);

        // The arrays are kept by reference, so menus, rewards and saves change the caller's arrays
        // until a load replaces these fields with new ones.
        helmetItems  = helmet;
        weaponItems  = weapon;
        armorItems   = armor;
        bootItems    = boot;
        powerItems   = power;
        divineItems  = divine;
        playerStats  = stats;
        maxStats     = maxValues;
        progress     = progressValues;
        equipIndex   = equip;

        // The synopsis reads progress, so it must follow the assignments above. scene is set to 2
        // before the thread starts so that initWorld is the first thing run does; after start the
        // constructor and the new thread both draw loading steps.
        textProvider = new GameQuoteText();
        drawSynopsis();
        scene      = 2; // "loading" scene
        gameThread = new Thread(this);
        gameThread.start();
        drawLoadingProgress(10);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // INIT  —  scene 2  —  Build the game world from saved (or fresh) data
    // ─────────────────────────────────────────────────────────────────────────

    private void initWorld() {
        // Side of the home map the NPCs start on: the opposite of the view's side (x 236 puts the
        // view at 180), so that the first updateCamera places that side's set.
        if (progress[5] < 236) transitionState = 1;
        else                   transitionState = 0;

        // Builds or rebuilds the map world from progress, showing loading steps as it goes, and
        // leaves scene 0 with input enabled. A null factory marks the first call; later calls,
        // from a load or from the end of a task, keep the sprites and buffers and only re-skin and
        // reposition the hero.
        if (spriteFactory == null) {
            // ── First-time initialisation ───────────────────────────────
            // Allocate and initialise the three semi-transparent UI panel buffers
            random     = new Random();
            // 130 by 141 = 18330 pixels; 0x7F in the alpha byte makes every box about half
            // transparent.
            panelBuffer = new int[141 * 130]; // large panel  130x141
            for (int i = 0; i < panelBuffer.length; i++) panelBuffer[i] = 0x7F000000;

            menuBuffer = new int[130 * 110];  // small menu  110x130
            for (int i = 0; i < menuBuffer.length; i++) menuBuffer[i] = 0x7F000000;

            dialogBuffer = new int[40 * 176]; // dialogue box 176x40
            for (int i = 0; i < dialogBuffer.length; i++) dialogBuffer[i] = 0x7F2E3092;

            drawLoadingProgress(15);
            npcSprites         = new Sprite[4];
            drawLoadingProgress(20);

            spriteFactory      = new SpriteFactory();
            drawLoadingProgress(25);

            // Job tier, then the saved x and y, so both a fresh game and a loaded one start where
            // progress says.
            player = spriteFactory.createHeroSprite(
                    progress[4],
                    progress[5],
                    progress[6]
            );
            drawLoadingProgress(30);

            gameMap = new GameMap();
        } else {
            // ── Reload after loading a save or finishing a task ─────────
            if (progress[4] >= 2)
                player.setImage(spriteFactory.loadHeroImage(progress[4]), 60, 60);
            else
                player.setImage(spriteFactory.loadHeroImage(progress[4]), 26, 39);
            // A reload keeps the same sprite and only moves it to the saved spot.
            player.setPosition(progress[5], progress[6]);
        }

        drawLoadingProgress(40);
        // taskInfo must exist before any panel draws: drawTaskPanel shows [0] as the reward item
        // and [1] and [2] as the briefing.
        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
        drawLoadingProgress(45);
        // initNpcs must run before buildMap, which inserts all four npcSprites into the map.
        initNpcs(); // Initialise NPCs for current map

        inputReady   = true;
        this.running = true;
        drawLoadingProgress(75);
        buildMap(); // Build and assign the map
        drawLoadingProgress(99);
        // scene becomes 0 before the camera update, so when initWorld returns, run or whichever
        // loop called it carries on in exploration.
        scene = 0;
        drawLoadingProgress(100);
        // The first camera pass places the view, swaps in the home NPC set for that side and may
        // already move to another region if the saved spot sits on an exit.
        updateCamera(player.getX(), player.getY());

        // Every third task opens with a story scene
        if (progress[0] % 3 == 0 && progress[1] == 1) {
            // Tasks whose number is a multiple of 3 open with the story scene once they are in
            // state 1: task 6 does, task 7 does not.
            showDialog("\u5c0f\u54bf:", 2);
        }
    }

    // ── Map assembly ──────────────────────────────────────────────────────

    /** Build the GameMap for the current (mapId, regionId) and attach all sprites. */
    private void buildMap() {
        // Map id comes from progress[3] and region from progress[2].
        gameMap.loadMap(progress[3], progress[2]);
        drawLoadingProgress(85);
        // In a LayerManager index 0 is drawn on top. After these inserts the order is player, NPC
        // 3, NPC 2, NPC 1, NPC 0, then the map's own layers, which is the numbering checkCollision
        // uses with getLayerAt.
        gameMap.insert(player,         0);   // Player always on top
        gameMap.insert(npcSprites[0],  1);   // NPC 0
        gameMap.insert(npcSprites[1],  1);   // NPC 1
        drawLoadingProgress(87);
        gameMap.insert(npcSprites[2],  1);   // NPC 2
        gameMap.insert(npcSprites[3],  1);   // NPC 3
        drawLoadingProgress(95);
    }

    /** Display a loading progress bar at the given percentage. */
    private void drawLoadingProgress(int percent) {
        graphics.setColor(0, 0, 0);
        // Clears only the bottom 48 rows so the synopsis above stays on screen.
        graphics.fillRect(0, 160, 176, 48);
        graphics.setColor(0, 255, 0);
        graphics.drawString(String.valueOf(percent) + "%", 88, 190, 0x21);
        graphics.drawRoundRect(11, 190, 157, 15, 11, 10);
        graphics.setColor(0, 255, 255);
        // Fill width is percent * 39 / 25, so 100 gives 156 px inside the 157-px frame and 50
        // gives 78. Anchor 0x21 is horizontal centre plus bottom.
        graphics.fillRoundRect(11, 191, percent * 39 / 25, 14, 11, 10);
        flushGraphics();
    }

    /** Display the chapter synopsis screen shown while loading. */
    private void drawSynopsis() {
        // Expects at least six strings: two title lines, three body lines and a footer line.
        String[] synopsis = textProvider.getChapterSynopsis(progress[0], progress[1]);

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        graphics.drawString(synopsis[2], 88,  98, 0x21);
        graphics.drawString(synopsis[3], 88, 117, 0x21);
        graphics.drawString(synopsis[4], 88, 136, 0x21);
        graphics.setColor(0, 255, 0);
        // The font stays set on the Graphics object, so text drawn later uses the medium plain
        // font chosen at the end.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        graphics.drawString(synopsis[0], 30,  30, 0x21);
        graphics.drawString(synopsis[1], 107, 55, 0x21);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        graphics.drawString(synopsis[5], 88, 160, 0x21);
    }

    // ── NPC initialisation ────────────────────────────────────────────────

    /**
     * Initialise or reset NPCs for the current map region.
     * Region 0 (home map) loads its own NPC sheets; other regions get their
     * sprites from the sprite factory.
     */
    private void initNpcs() {
        // Region 0 is the home map; every other region is handled by the default branch.
        switch (progress[2]) {
            case 0: // Home map
                npcImages = new Image[7];
                drawLoadingProgress(50);
                // Seven sheets, npc0 to npc6; placeNpcs later picks among sheets 0 to 5 for NPCs 0
                // to 2 by side, while sheet 6 stays on NPC 3. A failed load leaves that slot null.
                for (int i = 6; i >= 0; i--) {
                    try {
                        npcImages[i] = Image.createImage("/npc/npc" + i + ".png");
                    } catch (IOException ignored) {}
                }
                drawLoadingProgress(60);
                // Initial skins only; the first updateCamera calls placeNpcs, which re-skins and
                // positions NPCs 0 to 2.
                npcSprites[0] = new Sprite(npcImages[0], 25, 39);
                npcSprites[1] = new Sprite(npcImages[2], 44, 31);
                npcSprites[2] = new Sprite(npcImages[5], 29, 48);
                drawLoadingProgress(65);
                npcSprites[3] = new Sprite(npcImages[6], 28, 37);
                // Below level 25 NPC 3 stands at (183, 43); checkCollision advances tasks 6 to 8
                // only when NPC 3 is at x 220, so those tasks need level 25.
                if (playerStats[0] < 25) npcSprites[3].setPosition(183, 43);
                else                     npcSprites[3].setPosition(220, 63);

                // Each image frame appears twice, so the animation changes image on every second
                // pass.
                npcSprites[3].setFrameSequence(new int[]{0,0, 1,1, 2,2, 3,3});
                break;

            default: // All other map regions
                // Entering any non-home region re-arms all four NPC encounters, so an NPC met
                // before can approach again after a region change.
                npcEnabled[0] = npcEnabled[1] = npcEnabled[2] = npcEnabled[3] = 1;
                // The factory's array replaces the one allocated in initWorld and is kept from
                // then on.
                npcSprites = spriteFactory.createGuardSprites(progress[3], progress[2]);
                drawLoadingProgress(65);
                break;
        }
    }

    // ── Battle initialisation ─────────────────────────────────────────────

    private void initBattle() {
        // Starting centre for battle text, close to the hero's screen position for the view set
        // below.
        battleTextX = 47;
        inputReady  = true;

        // Arena assets load only for the first battle; playTransition sets npcEnabled[4] to 1 once
        // that battle is set up.
        if (npcEnabled[4] == 0) {
            // First battle: load all 4 arena images, map, and hero sprite
            battleImages = new Image[4];
            for (int i = 0; i <= 3; i++) {
                try {
                    battleImages[i] = Image.createImage("/zd" + i + ".png");
                } catch (IOException ignored) {}
            }
            battleLayers     = new LayerManager();
            // One cell of 293 by 208, 117 px wider than the screen, which is how far battleLoop
            // can pan.
            battleBackground = new TiledLayer(1, 1, battleImages[0], 293, 208);
            battleHero       = spriteFactory.createBattleHeroSprite();

            battleBackground.setCell(0, 0, 1);
            // The hero is appended before the background so it is drawn above it; battleLoop later
            // inserts the monster between them.
            battleLayers.append(battleHero);
            battleHero.defineCollisionRectangle(20, 15, 15, 30);
            battleLayers.append(battleBackground);
        }

        // Every battle resets the hero to facing 2 with the downward walk frames unmirrored and
        // the attack state idle, wherever the last fight left it.
        battleHero.setFrameSequence(new int[]{1,2,3,4});
        battleHero.setTransform(Sprite.TRANS_NONE);
        facing = 2;
        transitionState = 0;
        battleHero.setPosition(65, 23);
        // The view starts 45 px in, the same offset battleLoop uses while the hero is between x 45
        // and 165.
        battleLayers.setViewWindow(45, 0, 176, 208);

        // Show arena without monster
        battleLayers.paint(graphics, 0, 0);
        flushGraphics();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Game Loop  —  Runnable  —  dispatches to the correct scene handler
    // ─────────────────────────────────────────────────────────────────────────

    public final void run() {
        // Each scene method loops until its own flag drops, so this outer loop only re-dispatches
        // after a scene change; the 200 ms sleep sits between those hand-overs.
        Thread thread = Thread.currentThread();
        while (thread == gameThread) {
            switch (scene) {
                case 0: explorationLoop();  break; // exploration loop
                case 1: battleLoop();       break; // battle loop
                case 2: initWorld();        break; // initialisation scene
            }
            try { Thread.sleep(200); }
            catch (InterruptedException ignored) {}
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Exploration  —  scene 0  —  normal map walking
    // ─────────────────────────────────────────────────────────────────────────

    private void explorationLoop() {
        // A key press sets a frame sequence and clears inputReady; the following passes move the
        // hero and advance the animation until frame index 3 hands control back to handleInput.
        while (running) {
            if (inputReady) { handleInput(); continue; }

            if (!blocked) {
                // Move hero in the facing direction
                switch (facing) {
                    // One press moves three times, 12 px in all, because the sequence index goes 0
                    // to 1, 2, 3 and input returns at 3; a collision sets blocked and cancels the
                    // remaining moves.
                    case 0: player.move( 0, -4); break;
                    case 1: player.move( 4,  0); break;
                    case 2: player.move( 0,  4); break;
                    case 3: player.move(-4,  0); break;
                }
                // checkCollision may push the hero back, open the shop, start a dialogue or
                // advance the task.
                checkCollision();
            }

            player.nextFrame();
            // updateCamera repaints and may also change region and rebuild the map before the next
            // line runs.
            updateCamera(player.getX(), player.getY());
            frameIndex = player.getFrame();

            // Last frame of walk animation reached → re-enable input
            if (frameIndex == 3) {
                // The frame index is the position in the four-entry sequence, not the image frame
                // number; index 3 is the last entry.
                inputReady = true;
                blocked    = false;
                updateNpcs();
                // Encounters are tested once per finished step, never on the home map.
                if (progress[2] != 0) checkEncounter(); // encounter check in non-home maps
            }

            try { Thread.sleep(30); }
            catch (InterruptedException ignored) {}
        }
    }

    // ── Input handler ────────────────────────────────────────────────────

    private void handleInput() {
        // While paused (left soft key), both mode blocks are skipped and the main-menu code below
        // runs.
        int keyState = getKeyStates();

        // ── Exploration mode (uiMode == 1) ────────────────────────────
        if (!paused && uiMode == 1) {
            // Keys are tested left, right, up, down, so only the first pressed one counts; each
            // sets facing and a four-entry sequence, then returns so explorationLoop carries out
            // the step.
            if ((keyState & GameCanvas.LEFT_PRESSED) != 0 && !encounter) {
                // LEFT
                facing = 3;
                // Tier 2 and 3 sprites get a smaller collision box for each direction; the small
                // sprites keep the box they already have.
                if (progress[4] >= 2)
                    player.defineCollisionRectangle(15, 23, 16, 20);
                player.setFrameSequence(new int[]{4,4,5,3});
                inputReady = false; return;
            }
            if ((keyState & GameCanvas.RIGHT_PRESSED) != 0 && !encounter) {
                // RIGHT
                facing = 1;
                if (progress[4] >= 2)
                    player.defineCollisionRectangle(30, 25, 18, 20);
                player.setFrameSequence(new int[]{7,7,8,6});
                inputReady = false; return;
            }
            if ((keyState & GameCanvas.UP_PRESSED) != 0 && !encounter) {
                // UP
                facing = 0;
                if (progress[4] >= 2)
                    player.defineCollisionRectangle(22, 10, 13, 20);
                player.setFrameSequence(new int[]{10,10,11,9});
                inputReady = false; return;
            }
            if ((keyState & GameCanvas.DOWN_PRESSED) != 0 && !encounter) {
                // DOWN
                facing = 2;
                if (progress[4] >= 2)
                    player.defineCollisionRectangle(28, 28, 10, 20);
                player.setFrameSequence(new int[]{1,1,2,0});
                inputReady = false; return;
            }

            // Repaint the map each idle frame
            updateNpcs(); // update home-map NPCs
            // Large sprites keep animating while standing; the small ones animate only while
            // walking.
            if (progress[4] >= 2) player.nextFrame();
            gameMap.paint(graphics, 0, 0);
            flushGraphics();

            // An NPC is walking toward the player
            if (encounter && progress[2] != 0) {
                // The stopping distance is 20 px shorter for the small sprites.
                int offset = 0;
                if (progress[4] < 2) offset = 20;

                switch (npcHit) {
                    case 0: // NPC 0 walks up toward the player
                        // NPC 0 walks up 4 px per pass until it is less than 40 - offset px below
                        // the hero; for a small hero at y 100 it stops once its y falls below 120.
                        if (npcSprites[0].getY() >= player.getY() + 40 - offset) {
                            npcSprites[0].move(0, -4);
                            npcSprites[0].nextFrame();
                        } else if (npcSprites[0].getY() < player.getY() + 40 - offset) {
                            npcSprites[0].setFrame(0);
                            encounter = false;
                            // Only task 3 in region 6 of map 1, still in state 0, turns this
                            // meeting into the story fight; state 3 makes setupBattle use monster
                            // type 3 and makes showReward finish the task.
                            if (progress[0] == 3 && progress[2] == 6
                                    && progress[3] == 1 && progress[1] == 0) {
                                showDialog(textProvider.getSpeakerLabel(1), 0);
                                progress[1] = 3;
                            } else {
                                showDialog(textProvider.getSpeakerLabel(0), 1);
                            }
                            // The meeting then leads into battle; clear true makes the monster
                            // type equal to the task state.
                            playTransition(gameMap, true, false);
                            // The NPC is switched off so it cannot start another meeting until
                            // initNpcs re-arms it.
                            npcEnabled[0] = 0;
                        }
                        break;
                    case 1: // NPC 1 walks right toward the player
                        // NPC 1 walks right until it is within 15 px to the left of the hero's x.
                        if (npcSprites[1].getX() <= player.getX() - 15) {
                            npcSprites[1].move(4, 0);
                            npcSprites[1].nextFrame();
                        } else if (npcSprites[1].getX() > player.getX() - 15) {
                            npcSprites[1].setFrame(0);
                            encounter = false;
                            if (progress[0] == 6 && progress[2] == 5
                                    && progress[3] == 3 && progress[1] == 0) {
                                showDialog(textProvider.getSpeakerLabel(2), 0);
                                progress[1] = 3;
                            } else {
                                showDialog(textProvider.getSpeakerLabel(0), 1);
                            }
                            playTransition(gameMap, true, false);
                            npcEnabled[1] = 0;
                        }
                        break;
                    case 2: // NPC 2 walks down toward the player
                        // NPC 2 walks down until it is within 15 px above the hero.
                        if (npcSprites[2].getY() <= player.getY() - 15) {
                            npcSprites[2].move(0, 4);
                            npcSprites[2].nextFrame();
                        } else if (npcSprites[2].getY() > player.getY() - 15) {
                            npcSprites[2].setFrame(0);
                            encounter = false;
                            // Two story meetings for NPC 2: task 12 in region 5 of map 4 in state
                            // 1, and task 9 in region 7 of map 2 in state 0; both set state 3.
                            if (progress[1] == 1 && progress[2] == 5
                                    && progress[3] == 4 && progress[0] == 12) {
                                showDialog(textProvider.getSpeakerLabel(4), 0);
                                progress[1] = 3;
                            } else if (progress[0] == 9 && progress[2] == 7
                                    && progress[3] == 2 && progress[1] == 0) {
                                showDialog(textProvider.getSpeakerLabel(3), 0);
                                progress[1] = 3;
                            } else {
                                showDialog(textProvider.getSpeakerLabel(0), 1);
                            }
                            playTransition(gameMap, true, false);
                            npcEnabled[2] = 0;
                        }
                        break;
                    case 3: // NPC 3 walks left toward the player
                        // NPC 3 walks left until it is less than 40 - offset px to the right of
                        // the hero; it has no story meeting.
                        if (npcSprites[3].getX() >= player.getX() + 40 - offset) {
                            npcSprites[3].move(-4, 0);
                            npcSprites[3].nextFrame();
                        } else if (npcSprites[3].getX() < player.getX() + 40 - offset) {
                            npcSprites[3].setFrame(0);
                            encounter = false;
                            showDialog(textProvider.getSpeakerLabel(0), 1);
                            playTransition(gameMap, true, false);
                            npcEnabled[3] = 0;
                        }
                        break;
                }
            }

            // Idle redraws come about every 85 ms plus drawing time.
            try { Thread.sleep(85); }
            catch (InterruptedException ignored) {}
            // Returning keeps the shop and pause-menu code below from running in the same pass.
            return;
        }

        // ── Shop mode (uiMode == 2) ───────────────────────────────────
        if (!paused && uiMode == 2) {
            // Navigation inside shop menus
            if ((keyState & GameCanvas.LEFT_PRESSED) != 0 && menuState[0] != 0 && menuState[2] == 0) {
                // Toggle buy / sell
                if (menuState[3] == 1) menuState[3] = 2;
                else menuState[3]--;

            } else if ((keyState & GameCanvas.RIGHT_PRESSED) != 0 && menuState[0] != 0 && menuState[2] == 0) {
                // Toggle buy / sell
                if (menuState[3] == 2) menuState[3] = 1;
                else menuState[3]++;

            } else if ((keyState & GameCanvas.UP_PRESSED) != 0 && visibleItemIndices[10] != -1) {
                // Item list UP
                if (menuState[0] == 0) {
                    // Left and right only flip menuState[3] between 1 (buy) and 2 (sell) once a
                    // category is open; up and down move whichever cursor is active. In the
                    // category list the cursor wraps over five entries on the gear page and three
                    // on the potion page, the last being leave.
                    if      (menuState[1] == 1 && shopMainPage) menuState[1] = 5;
                    else if (menuState[1] == 1 && !shopMainPage) menuState[1] = 3;
                    else    menuState[1]--;
                } else if (menuState[2] != 2) {
                    // The buy list always has six rows, 0 to 5.
                    if (menuState[5] == 0) menuState[5] = 5;
                    else menuState[5]--;
                } else {
                    // The sell list wraps at the last owned row found by drawItemList.
                    if (menuState[5] == 0) menuState[5] = visibleItemIndices[10];
                    else menuState[5]--;
                }

            } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0 && visibleItemIndices[10] != -1) {
                // Item list DOWN
                if (menuState[0] == 0) {
                    if      (menuState[1] == 5 && shopMainPage) menuState[1] = 1;
                    else if (menuState[1] == 3 && !shopMainPage) menuState[1] = 1;
                    else    menuState[1]++;
                } else if (menuState[2] != 2) {
                    if (menuState[5] == 5) menuState[5] = 0;
                    else menuState[5]++;
                } else {
                    if (menuState[5] == visibleItemIndices[10]) menuState[5] = 0;
                    else menuState[5]++;
                }

            } else if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                // CONFIRM
                if (menuState[1] == 5 && shopMainPage) {
                    // The leave entry is tested first, so it can never be taken as a category.
                    menuState = new int[]{0,1,0,1,0,0};
                    paused = false; uiMode = 1;
                } else if (menuState[1] == 3 && !shopMainPage) {
                    menuState = new int[]{0,1,0,1,0,0};
                    paused = false; uiMode = 1;
                } else if (menuState[0] == 0 && shopMainPage) {
                    // On the gear page rows 1 to 4 become categories 1 to 4 directly.
                    menuState[0] = menuState[1];
                } else if (menuState[0] == 0 && !shopMainPage) {
                    menuState[0] = menuState[1] + 4; // potion categories follow the four gear categories
                } else if (menuState[2] == 0) {
                    // Copies the buy/sell choice into the sub-panel slot: 1 opens the buy list, 2
                    // the owned list.
                    menuState[2] = menuState[3];
                    if (menuState[2] == 1) {
                        // Load the picture for the chosen category
                        try {
                            switch (menuState[0]) {
                                // drawItemCategory shows this picture beside the buy list; a
                                // failed load keeps the previous picture.
                                case 1: portrait = Image.createImage("/fire/mao.png");  break;
                                case 2: portrait = Image.createImage("/fire/fire.png"); break;
                                case 3: portrait = Image.createImage("/fire/body.png"); break;
                                case 4: portrait = Image.createImage("/fire/xie.png");  break;
                                case 5: portrait = Image.createImage("/fire/yao.png");  break;
                                case 6: portrait = Image.createImage("/fire/mo.png");   break;
                            }
                        } catch (IOException ignored) {}
                    }
                } else if (menuState[2] == 2 && visibleItemIndices[10] != -1) {
                    // Sell item — give half purchase price back
                    playerStats[6] = playerStats[6] + itemPrice / 2;
                    // useItem maps the cursor through visibleItemIndices to the table row and
                    // takes one away. Selling a helmet on table row 2 uses tier 3, price 750, so
                    // 375 gold comes back.
                    switch (menuState[0]) {
                        case 1: useItem(helmetItems, menuState[5]); break;
                        case 2: useItem(weaponItems, menuState[5]); break;
                        case 3: useItem(armorItems,  menuState[5]); break;
                        case 4: useItem(bootItems,   menuState[5]); break;
                        case 5: useItem(powerItems,  menuState[5]); break;
                        case 6: useItem(divineItems, menuState[5]); break;
                    }
                    menuState[4] = 8; // show gold
                } else {
                    // Buy item
                    if (playerStats[6] - itemPrice < 0) {
                        menuState[4] = 7; // "余额不足"
                    } else {
                        // Codes 1 to 6 mean a successful buy; adding one keeps the code non-zero
                        // for row 0.
                        menuState[4] = menuState[5] + 1;
                        // In the buy list the cursor is the table row itself; buyItem adds one
                        // and, because uiMode is 2, takes itemPrice from gold. A full stack of
                        // nine gains and costs nothing.
                        switch (menuState[0]) {
                            case 1: buyItem(helmetItems, menuState[5], true);  break;
                            case 2: buyItem(weaponItems, menuState[5], true);  break;
                            case 3: buyItem(armorItems,  menuState[5], true);  break;
                            case 4: buyItem(bootItems,   menuState[5], true);  break;
                            case 5: buyItem(powerItems,  menuState[5], true);  break;
                            case 6: buyItem(divineItems, menuState[5], true);  break;
                        }
                    }
                }
            }

            // Render shop UI
            updateNpcs(); // update NPCs while in shop
            // The map is repainted under the shop each pass so the half-transparent boxes do not
            // pile up.
            if (progress[4] >= 2) player.nextFrame();
            gameMap.paint(graphics, 0, 0);

            // menuState[2] 0 shows the category and buy/sell menu, 2 the owned items, 1 the buy
            // list.
            if (menuState[2] == 0) {
                drawShopMenu();                 // Category and buy / sell menu
            } else if (menuState[2] == 2) {
                drawOwnedItems(menuState[0]);   // Owned items to sell
            } else {
                drawItemCategory();             // Items to buy
            }

            try {
                // A message code is shown once for 500 ms, since showMessage resets menuState[4]
                // to 0.
                if (menuState[4] > 0 && menuState[4] <= 6) {
                    showMessage("成功购买物品");
                    flushGraphics();
                    Thread.sleep(500);
                } else if (menuState[4] == 7) {
                    showMessage("您的余额不足");
                    flushGraphics();
                    Thread.sleep(500);
                } else if (menuState[4] == 8) {
                    showMessage("金钱:" + playerStats[6]);
                    flushGraphics();
                    Thread.sleep(500);
                } else {
                    flushGraphics();
                    Thread.sleep(100);
                }
            } catch (InterruptedException ignored) {}
            return;
        }

        // ── Main menu navigation (menu opened) ────────────────────────
        if ((keyState & GameCanvas.UP_PRESSED) != 0) {
            // UP
            if (menuState[0] == 0) {
                // The pause list has six entries and wraps at both ends.
                if      (menuState[1] == 1) menuState[1] = 6; // wrap to last entry
                else                        menuState[1]--;
            } else if (menuState[0] == 3 && menuState[2] == 0) {
                // Equipment panel UP
                if (menuState[3] == 1) menuState[3] = 6;
                else                   menuState[3]--;
            } else if (menuState[0] == 3 && menuState[2] != 0) {
                // In an item list the cursor wraps between 0 and the last owned row.
                if (menuState[5] == 0) menuState[5] = visibleItemIndices[10];
                else                   menuState[5]--;
            }
            // Any cursor move re-enables the item detail, which drawItemDetail switches off again
            // after computing it once.
            shopMainPage = true;

        } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {
            // DOWN
            if (menuState[0] == 0) {
                if (menuState[1] == 6) menuState[1] = 1; // wrap back
                else                   menuState[1]++;
            } else if (menuState[0] == 3 && menuState[2] == 0) {
                if (menuState[3] == 6) menuState[3] = 1;
                else                   menuState[3]++;
            } else if (menuState[0] == 3 && menuState[2] != 0) {
                if (menuState[5] == visibleItemIndices[10]) menuState[5] = 0;
                else                                        menuState[5]++;
            }
            shopMainPage = true;

        } else if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
            // CONFIRM (in main menu)
            if (menuState[0] == 0) {
                // Opens the panel under the cursor; the render step below then runs it, so save,
                // load and quit act in the same pass as the key.
                menuState[0] = menuState[1];
                if (menuState[1] == 2) {
                    try { portrait = Image.createImage("/touxiang/my.png"); }
                    catch (IOException ignored) {}
                }
            } else if (menuState[0] == 3 && menuState[2] == 0) {
                // Slots 1 to 4 list owned gear for that slot, and 5 and 6 list the two potion
                // kinds.
                menuState[2] = menuState[3];
            } else if (menuState[0] == 3 && menuState[2] != 0) {
                // Equip or use the selected item
                menuState[4] = menuState[5]; // index of the chosen item
                // Gear swaps: the chosen row loses one, the row equipped so far gains one back
                // without charge, equipIndex takes the chosen row and the stats are rebuilt. With
                // weapon row 0 equipped and row 3 chosen, row 3 drops by one, row 0 rises by one
                // and attack becomes base + 200.
                switch (menuState[2]) {
                    case 1: useItem(helmetItems, menuState[4]); buyItem(helmetItems, equipIndex[0], false); recalcStats(); break;
                    case 2: useItem(weaponItems, menuState[4]); buyItem(weaponItems, equipIndex[1], false); recalcStats(); break;
                    case 3: useItem(armorItems,  menuState[4]); buyItem(armorItems,  equipIndex[2], false); recalcStats(); break;
                    case 4: useItem(bootItems,   menuState[4]); buyItem(bootItems,   equipIndex[3], false); recalcStats(); break;
                    case 5:
                        // A potion is spent only while HP is below its maximum. List index i
                        // restores (i + 1) * 100 HP, clamped to maxStats[0]; index 2 gives 300.
                        // The row is read from menuState[4]: useItem moves the cursor to row 0
                        // when the last one of the stack goes.
                        if (playerStats[1] < maxStats[0]) {
                            useItem(powerItems, menuState[4]);
                            if ((visibleItemIndices[menuState[4]] + 1) * 100 + playerStats[1] > maxStats[0])
                                playerStats[1] = maxStats[0];
                            else
                                playerStats[1] = playerStats[1] + (visibleItemIndices[menuState[4]] + 1) * 100;
                        }
                        break;
                    case 6:
                        // Same rule as the HP potion for MP: row i restores (i + 1) * 50, clamped
                        // to maxStats[1], and nothing is spent at full MP; row 1 gives 100.
                        if (playerStats[2] < maxStats[1]) {
                            useItem(divineItems, menuState[4]);
                            if ((visibleItemIndices[menuState[4]] + 1) * 50 + playerStats[2] > maxStats[1])
                                playerStats[2] = maxStats[1];
                            else
                                playerStats[2] = playerStats[2] + (visibleItemIndices[menuState[4]] + 1) * 50;
                        }
                        break;
                }
            }
        }

        // Render exploration background and appropriate panel
        updateNpcs();
        if (progress[4] >= 2) player.nextFrame();
        gameMap.paint(graphics, 0, 0);

        // The panel chosen from the list is drawn or run on every pass after input.
        switch (menuState[0]) {
            case 0: drawMainMenu(menuState[1]);                 break;
            case 1: drawTaskPanel();                            break;
            case 2: drawStatusPanel();                          break;
            case 3:
                if (menuState[2] == 0) drawEquipPanel(menuState[3]);
                else                   drawOwnedItems(menuState[2]);
                break;
            case 4:
                // 写入史册 — Save game
                SaveStore saveStore = new SaveStore("xiaoyi");
                // The current position is stored first so a later load puts the hero back on this
                // spot.
                progress[5] = player.getX();
                progress[6] = player.getY();
                showMessage("游戏储存中");

                // SaveData fields point at the live arrays, so the bytes reflect the state at the
                // moment of writing.
                SaveData toSave = new SaveData();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream       dos = new DataOutputStream(bos);
                toSave.helmetItems = helmetItems; toSave.weaponItems = weaponItems; toSave.armorItems = armorItems;
                toSave.bootItems = bootItems;     toSave.powerItems = powerItems;   toSave.divineItems = divineItems;
                toSave.playerStats = playerStats; toSave.maxStats = maxStats;       toSave.progress = progress;
                toSave.equipIndex = equipIndex;
                // An exception while writing is dropped; whatever bytes reached the stream are
                // still handed to the store.
                try { toSave.write(dos); }
                catch (Exception ignored) {}
                boolean saved = saveStore.writeRecord(bos.toByteArray());
                saveStore.close();
                // On success the menu closes and play resumes, with visibleItemIndices reset as
                // well.
                if (saved) {
                    showMessage("储存完毕");
                    menuState = new int[]{0,1,0,1,0,0};
                    visibleItemIndices = new int[11];
                    paused = false;
                } else {
                    // A failed write keeps the pause menu open, as a load without a record does.
                    showMessage("储存失败");
                    menuState[0] = 0;
                }
                break;
            case 5:
                // 载入进度 — Load game
                SaveStore loadStore = new SaveStore("xiaoyi");
                // An empty store shows a message and goes back to the list.
                if (!loadStore.isEmpty()) {
                    byte[] rawBytes = loadStore.readRecord();
                    ByteArrayInputStream bis  = new ByteArrayInputStream(rawBytes);
                    DataInputStream      dis  = new DataInputStream(bis);
                    SaveData loaded = new SaveData();
                    // A read error is dropped and the fields of loaded are used as they stand.
                    try { loaded.read(dis); }
                    catch (Exception ignored) {}

                    // The loaded arrays replace the references, so from here on the arrays passed
                    // to the constructor are no longer the ones in use.
                    helmetItems = loaded.helmetItems;
                    weaponItems = loaded.weaponItems;
                    armorItems  = loaded.armorItems;
                    bootItems   = loaded.bootItems;
                    powerItems  = loaded.powerItems;
                    divineItems = loaded.divineItems;
                    playerStats = loaded.playerStats;
                    maxStats    = loaded.maxStats;
                    progress    = loaded.progress;
                    equipIndex  = loaded.equipIndex;

                    menuState   = new int[]{0,1,0,1,0,0};
                    visibleItemIndices = new int[11];
                    paused      = false;
                    // scene 2 and running false mark a full reload; initWorld below sets scene
                    // back to 0 and running to true before this pass ends, so exploration carries
                    // on.
                    scene       = 2;
                    this.running = false;

                    // Old sprites and map layers leave the layer manager before buildMap inserts
                    // the new set.
                    removeMapSprites();      // remove sprites from map
                    drawSynopsis();          // show synopsis
                    // Slot 0 of these factory arrays is cleared before the map changes; the same
                    // pair of lines runs when a region exit leads home.
                    spriteFactory.guardFrames[0] = null;
                    spriteFactory.monsterImages[0] = null; // free monster image

                    if (progress[5] >= 180) transitionState = 0;
                    else                    transitionState = 1;

                    // Called directly on this thread, not through run.
                    initWorld();
                } else {
                    showMessage("无历史记录");
                    menuState[5] = 0;
                    menuState[2] = 0;
                    menuState[0] = 0;
                }
                loadStore.close();
                break;
            case 6:
                xiaoyi.quit();
                break;
        }

        flushGraphics();
        // Menu passes come about every 100 ms plus drawing time.
        try { Thread.sleep(100); } catch (InterruptedException ignored) {}
    }

    // ─── Dialogue / Quote System ──────────────────────────────────────────

    private void showDialog(String speaker, int mode) {
        // The meaning of mode depends on the map: off the home map 1 is a single line and any
        // other value a six-step conversation; on the home map 1 is the healer, 2 the story scene
        // and anything else a random saying. Every path ends with the final text under speaker for
        // 700 ms.
        graphics.setColor(255, 255, 255);
        String text;

        if (progress[2] != 0) {
            //  Non-home maps:
            if (mode != 1) {// Conversation with alternating speakers
                // Six alternating lines from the task's dialogue set, numbered task / 3, so task 9
                // reads set 3; odd steps are labelled with speaker and even steps with the fixed
                // label.
                for (int dialogStep = 1; dialogStep <= 6; dialogStep++) {
                    String line = textProvider.getDialogue(progress[0] / 3, dialogStep);
                    gameMap.paint(graphics, 0, 0);
                    // Draw semi-transparent dialogue box at the bottom
                    graphics.drawRGB(dialogBuffer, 0, 176, 0, 168, 176, 40, true);
                    if (dialogStep % 2 == 0)
                        graphics.drawString("\u5c0f\u54bf:", 1, 169, 20);
                    else
                        graphics.drawString(speaker, 1, 169, 20);

                    // Text is centred at x 88 on the bottom edge, inside the 40-px box that starts
                    // at y 168.
                    graphics.drawString(line, 88, 205, 0x21);
                    flushGraphics();
                    try { Thread.sleep(1000); } catch (InterruptedException ignored) {}
                }
                gameMap.paint(graphics, 0, 0);
                // Step 7 of the same set becomes the closing line drawn after the loop.
                text = textProvider.getDialogue(progress[0] / 3, 7);
            } else {
                gameMap.paint(graphics, 0, 0);
                // Set 0, step 0 is the line for every one-line meeting off the home map.
                text = textProvider.getDialogue(0, 0);
            }
        } else {
            // Home map:
            if (mode == 1) {
                // Healer: restores HP/MP
                gameMap.paint(graphics, 0, 0);
                text = textProvider.getRandomQuote();
                // The healer fills both HP and MP to their maxima each time it speaks.
                playerStats[1] = maxStats[0]; // restore HP
                playerStats[2] = maxStats[1]; // restore MP
                // Clearing frameDelay stops updateNpcs from opening this dialogue again on the
                // next pass.
                frameDelay = 0;
                // Draw red cross
                graphics.setColor(237, 19, 90);
                // Two rounded bars crossing at (88, 100) make the cross drawn over the map.
                graphics.fillRoundRect(60, 96, 56, 8, 9, 5);
                graphics.fillRoundRect(84, 72, 8, 56, 5, 9);
                graphics.setColor(255, 255, 255);

            } else if (mode == 2) {
                // Story scene at the start of every third task
                String[] storyLines = textProvider.getStoryLines(progress[0]);
                // storyLines holds eight lines at [0..7] and the speaker label at [8].
                int line  = 0;
                int ticks = 0;

                // Task 9 plays a three-frame sequence on the hero; other tasks hold a single
                // frame.
                if (progress[0] == 9) {
                    player.setFrameSequence(new int[]{3, 4, 5});
                } else {
                    player.setFrameSequence(new int[]{9});
                }

                // Eight lines (0..7), each held for 5 ticks of 200 ms, so the scene lasts 8 s.
                // storyLines[8] is the speaker label.
                while (line <= 7) { // a new line every 5 frames
                    player.nextFrame();
                    npcSprites[1].nextFrame();
                    npcSprites[3].nextFrame();
                    gameMap.paint(graphics, 0, 0);
                    graphics.drawRGB(dialogBuffer, 0, 176, 0, 168, 176, 40, true);
                    graphics.drawString(storyLines[8], 1, 169, 20); // speaker name
                    graphics.drawString(storyLines[line], 88, 205, 0x21);
                    flushGraphics();
                    try { Thread.sleep(200); } catch (InterruptedException ignored) {}
                    ticks++;
                    if (ticks % 5 == 0) line++;
                }

                gameMap.paint(graphics, 0, 0);
                text = "还是先回家准备一下!";
            } else {
                // Other home-map NPCs
                gameMap.paint(graphics, 0, 0);
                text = textProvider.getRandomSaying();
            }
        }
        // Draw the dialogue text
        graphics.drawRGB(dialogBuffer, 0, 176, 0, 168, 176, 40, true);
        // The closing box is drawn over the repaint done in whichever branch ran.
        graphics.drawString(speaker, 1, 169, 20);
        graphics.drawString(text, 88, 205, 0x21);
        flushGraphics();
        try { Thread.sleep(700); } catch (InterruptedException ignored) {}
        // The story scene ends with the next-morning transition, which puts the hero back at the
        // home start spot.
        if (mode == 2) playTransition(gameMap, false, true);
    }

    // ─── Screen Transition ────────────────────────────────────────────────

    private void playTransition(LayerManager gameMap, boolean clear, boolean friendly) {
        // Plays a nine-frame stripe wipe over whatever the given manager shows, then decides what
        // follows: the next-morning screen when friendly, otherwise a possible job promotion, a
        // return home if the task is finished, or a switch between exploration and battle based on
        // scene.
        frameDelay = 0;
        int stripeWidth = 0;
        // stripeWidth runs 20..180, giving nine frames of 100 ms. Even stripes grow from the left
        // and odd ones from x 180 - stripeWidth. 15 stripes of 15 px cover 225 px, more than the
        // 208 px screen height. At 180 no case matches, so the colour stays black.
        while (stripeWidth <= 160) {
            // The scene is repainted under the stripes every frame, so only the current width
            // shows.
            gameMap.paint(graphics, 0, 0);
            stripeWidth += 20;
            graphics.setColor(0, 0, 0);
            switch (stripeWidth) {
                case 40:  graphics.setColor(137, 137, 137);  break;
                case 60:  graphics.setColor( 17,  17,  17);  break;
                case 80:  graphics.setColor(112, 112, 112);  break;
                case 100: graphics.setColor( 37,  37,  37);  break;
                case 120: graphics.setColor( 85,  85,  85);  break;
                case 140: graphics.setColor(125, 125, 125);  break;
                case 160: graphics.setColor(  0,   0,   0);  break;
            }
            for (int stripe = 0; stripe <= 14; stripe++) {
                if ((stripe % 2) == 0) graphics.fillRect(0, stripe * 15, stripeWidth, 15);
                else                   graphics.fillRect(180 - stripeWidth, stripe * 15, stripeWidth, 15);
            }
            try { Thread.sleep(100); } catch (InterruptedException ignored) {}
            flushGraphics();
        }

        if (friendly) {
            // Next morning, back at home
            graphics.setColor(255, 255, 0);
            graphics.drawString("翌日清晨", 88, 104, 0x21);
            flushGraphics();
            try { Thread.sleep(700); } catch (InterruptedException ignored) {}
            // (240, 260) is the home start spot, the same point showReward writes into progress
            // for most finished tasks.
            player.setPosition(240, 260);
            player.setFrameSequence(new int[]{1,1,2,0});
            updateCamera(240, 260);
            return;
        }

        // Promotion needs a tier below 3 and at least 360 honour and costs 360, so 400 honour
        // becomes 40.
        if (progress[4] < 3 && (playerStats[7]) >= 360) {
            // Hero advanced to next class
            progress[4]++;
            playerStats[7] = playerStats[7] - 360;
            graphics.setColor(0, 255, 0);
            graphics.drawString("职业进阶中", 88, 35, 0x21);
            flushGraphics();

            Image changeImage = null;
            try { changeImage = Image.createImage("/herochange.png"); }
            catch (IOException ignored) {}
            int    tick = 0;
            // The effect sprite first shows the previous tier's sheet at (76, 91), cycling frames
            // 0, 3, 6 and 9.
            Sprite heroEffect = spriteFactory.createHeroSprite(progress[4] - 1, 76, 91);
            if (progress[4] < 2)
                player.setImage(spriteFactory.loadHeroImage(progress[4]), 26, 39);
            else
                player.setImage(spriteFactory.loadHeroImage(progress[4]), 60, 60);

            heroEffect.setFrameSequence(new int[]{ 0, 3, 6, 9 });
            // A 156-px square overlay at (10, 32); appended after heroEffect, it is drawn beneath
            // it.
            Sprite changeEffect = new Sprite(changeImage, 156, 156);
            changeEffect.setPosition(10, 32);
            LayerManager effectLayers = new LayerManager();
            effectLayers.append(heroEffect);
            effectLayers.append(changeEffect);
            effectLayers.setViewWindow(0, 0, 176, 208);
            // Animate special effect
            while (tick <= 11) {
                // tick runs 1 to 12, so the effect lasts twelve frames of 100 ms.
                tick++;
                // tick % 4 cycles through four transforms, turning the overlay each 100 ms tick.
                switch (tick % 4) {
                    case 0: changeEffect.setTransform(Sprite.TRANS_MIRROR_ROT180); break;
                    case 1: changeEffect.setTransform(Sprite.TRANS_MIRROR_ROT270); break;
                    case 2: changeEffect.setTransform(Sprite.TRANS_NONE);          break;
                    case 3: changeEffect.setTransform(Sprite.TRANS_MIRROR_ROT90);  break;
                }
                // At tick 5 the effect switches to the new tier's sheet; for tier 2 the larger
                // 60-px frame is also placed 18 px further left and 11 px higher.
                if (tick == 5 && progress[4] < 2) {
                    heroEffect.setImage(spriteFactory.loadHeroImage(progress[4]), 26, 39);
                    heroEffect.setPosition(76, 91);
                } else if (tick == 5 && progress[4] == 2) {
                    heroEffect.setImage(spriteFactory.loadHeroImage(progress[4]), 60, 60);
                    heroEffect.setPosition(58, 80);
                }
                // Placed again every tick because setTransform keeps the reference pixel fixed and
                // can move the sprite's corner.
                changeEffect.setPosition(10, 32);
                heroEffect.nextFrame();
                effectLayers.paint(graphics, 0, 0);
                flushGraphics();
                try { Thread.sleep(100); } catch (InterruptedException ignored) {}
            }
        }

        // State 2 means the task just finished, set by showReward; the home map is reloaded with
        // state 1, waiting for the next task.
        if (progress[1] == 2) {
            // Task finished → return to the home map
            drawSynopsis();
            removeMapSprites();
            drawLoadingProgress(30);       // loading bar
            // Region 0 and map 0 are the home map; progress[5] and progress[6] already hold the
            // spawn point showReward chose.
            progress[2] = 0;
            progress[3] = 0;
            battleActive = false;
            progress[1] = 1; // next task not yet accepted
            initWorld();     // reload the home map
            // Last task done: quit
            if (progress[0] == 13) xiaoyi.quit();
            return;
        }

        // Scene 0 means the wipe came from the map, so a battle starts; otherwise it came from a
        // battle and walking resumes.
        if (scene == 0) {
            // Exploration → entering battle
            this.running = false;
            showMessage("战斗加载ING");
            initBattle();
            showMessage("开启死亡竞技");
            // The first battle always uses the task state as monster type; later ones use it only
            // for NPC meetings (clear true) and type 2 for random encounters.
            if (npcEnabled[4] == 0) {
                setupBattle(progress[1]);
                npcEnabled[4] = 1;
            } else {
                if (clear) {
                    battleLayers.remove(monster);
                    setupBattle(progress[1]);
                } else {
                    battleLayers.remove(monster);
                    setupBattle(2);
                }
            }
            // scene 1 with running false ends explorationLoop, and run then starts battleLoop.
            scene = 1;
            return;

        } else {
            // Coming back from a battle re-enables walking; battleActive is already false, which
            // ends battleLoop.
            this.running = true;
            inputReady   = true;
            battleActive = false;
            scene        = 0;
            flushGraphics();
        }
    }

    // ─── Terrain / NPC Collision ──────────────────────────────────────────

    private void checkCollision() {
        // Blocking terrain
        if (player.collidesWith((TiledLayer)gameMap.getLayerAt(5), true)) {
            // Layer 5 is the first map layer below the five sprites; touching it undoes the step
            // and cancels the rest of it.
            blocked = true;
            stepBack();
            return;
        }

        // The home map checks a second map layer and then each NPC in turn, first match wins; x
        // 230 tells apart the two NPC sets, as placeNpcs moves the same sprites between sides.
        if (progress[2] == 0) {
            // Home map collision
            if (player.collidesWith((TiledLayer)gameMap.getLayerAt(6), true)) {
                blocked = true;
                stepBack();
                return;
            }

            // Shop keeper (sprite layer 2)
            if (player.collidesWith((Sprite)gameMap.getLayerAt(2), true)) {
                // Layer 2 is NPC 2, the shopkeeper: meeting it with x below 230 opens the gear
                // page and otherwise the potion page, and the hero is nudged 4 px right or down.
                uiMode = 2;
                if (player.getX() < 230) {
                    player.move(4, 0);
                    shopMainPage = true;
                } else {
                    player.move(0, 4);
                    shopMainPage = false;
                }
                return;
            }

            // Healer (sprite layer 4, left side)
            if (player.collidesWith((Sprite)gameMap.getLayerAt(4), true)
                    && (playerStats[1] != (maxStats[0] + maxStats[1] - playerStats[2]))
                    && (player.getX()) < 230) {
                // Layer 4 is NPC 0. The heal test compares HP + MP with max HP + max MP, written
                // with MP moved across: HP 80 of 100 with MP 50 of 50 gives 130 against 150, so
                // the healer acts; at full HP and MP nothing happens.
                stepBack(); // move back
                frameDelay = 1; // triggers the healer dialogue on next tick
                return;
            }
            if (player.collidesWith((Sprite)gameMap.getLayerAt(4), true)
                    && player.getX() > 230) {
                // The right-side layer 4 NPC advances tasks 9 to 11 only for a tier 3 hero in
                // state 1; otherwise it just talks.
                if (progress[0] >= 9 && progress[0] < 12
                        && progress[1] == 1 && progress[4] == 3) {
                    advanceTask();
                    return;
                }
                // blocked is set after the step back so the remaining frames of this step do not
                // move the hero again.
                stepBack(); blocked = true;
                showDialog("龙安安:", 0);
                return;
            }

            // Sprite layer 3, left side
            if (player.collidesWith((Sprite)gameMap.getLayerAt(3), true)
                    && player.getX() < 230) {
                // Left-side NPC 1 hands out tasks 0 to 2, right-side NPC 1 tasks 3 to 5, NPC 3
                // tasks 6 to 8 and right-side NPC 0 tasks 9 to 11, each only in state 1.
                if (progress[0] < 3 && progress[1] == 1) {
                    advanceTask();
                    return;
                }
                stepBack(); blocked = true;
                showDialog("村头:", 0);
                return;
            }

            // Sprite layer 3, right side
            if (player.collidesWith((Sprite)gameMap.getLayerAt(3), true)
                    && player.getX() > 230) {
                if (progress[0] >= 3 && progress[0] < 6 && progress[1] == 1) {
                    advanceTask();
                    return;
                }
                stepBack(); blocked = true;
                showDialog("刃心:", 0);
                return;
            }

            // Sprite layer 1
            if (player.collidesWith((Sprite)gameMap.getLayerAt(1), true)) {
                // NPC 3 stands at x 220 only for a hero of level 25 or more, as set in initNpcs.
                if (progress[0] >= 6 && progress[0] < 9
                        && progress[1] == 1 && npcSprites[3].getX() == 220) {
                    advanceTask();
                    return;
                }
                stepBack(); blocked = true;
                showDialog("\u5c0f\u51d0:", 0);
                return;
            }
        }
    }

    // ── Task trigger — advance to the next task ──────────────────────────

    private void advanceTask() {
        // Takes the next task in state 0 and shows its briefing over the current screen for one
        // second; blocked keeps the rest of the step from moving.
        stepBack();     // back off
        blocked = true;
        progress[0]++;
        progress[1] = 0;
        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
        drawTaskPanel();     // show the new task
        flushGraphics();
        try { Thread.sleep(1000); } catch (InterruptedException ignored) {}
    }

    // ── Backoff — move player one step back based on facing direction ─────

    private void stepBack() {
        switch (facing) {
            // Each case is the opposite of the matching move in explorationLoop.
            case 0: player.move( 0,  4); break;
            case 1: player.move(-4,  0); break;
            case 2: player.move( 0, -4); break;
            case 3: player.move( 4,  0); break;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Camera & Map Scrolling
    // ─────────────────────────────────────────────────────────────────────────

    /** Scroll the map view to follow the player and trigger regional transitions. */
    private void updateCamera(int pX, int pY) {
        // The view keeps the hero 56 px from its left and 70 px from its top, clamped at 0 and at
        // a per-map limit: off the home map 176 for x and 228 for y, on the home map 364 and 320.
        // A home-map hero at (300, 150) gets a view starting at (244, 80).
        int scrollX = pX;
        int scrollY = pY;

        // Y-axis scroll — home map clamps differently
        if (scrollY >= 298 && progress[2] != 0)       scrollY = 228;
        else if (scrollY >= 394 && progress[2] == 0)  scrollY = 320;
        else if (scrollY <= 70)                       scrollY = 0;
        else                                          scrollY -= 70;

        // X-axis scroll
        if (scrollX >= 234 && progress[2] != 0)       scrollX = 176;
        else if (scrollX >= 418 && progress[2] == 0)  scrollX = 364;
        else if (scrollX <= 56)                       scrollX = 0;
        else                                          scrollX -= 56;

        // Swap home-map NPCs when the camera crosses x = 180
        if (progress[2] == 0) {
            // Sets are swapped only on a crossing, with transitionState recording the side last
            // placed, so standing on one side does not re-skin the sprites every frame.
            if      (scrollX >= 180 && transitionState == 0) { placeNpcs(true);  transitionState = 1; }
            else if (scrollX <  180 && transitionState == 1) { placeNpcs(false); transitionState = 0; }
        }

        gameMap.setViewWindow(scrollX, scrollY, 176, 208);
        gameMap.paint(graphics, 0, 0);
        flushGraphics();

        // The factory checks the hero's position against the current map and region and returns an
        // exit code; every case that rebuilds the map calls updateCamera again so the new map is
        // scrolled and checked in turn.
        int exit = spriteFactory.positionSpriteByRegion(player, progress[3], progress[2], player.getX(), player.getY(), progress[4]);
        switch (exit) {
            case 0: // back to the previous region
                showMessage("地图加载ING");
                progress[2]--;
                removeMapSprites(); initNpcs(); buildMap();
                drawLoadingProgress(100);
                updateCamera(player.getX(), player.getY());
                break;
            case 1: // on to the next region
                showMessage("地图加载ING");
                progress[2]++;
                removeMapSprites(); initNpcs(); buildMap();
                drawLoadingProgress(100);
                updateCamera(player.getX(), player.getY());
                break;
            case 2: // stay in the current region
                break;
            case 7: // back to the home map
                // The recorded NPC side is chosen from the map being left, so the next camera pass
                // places a set for the view.
                if (progress[3] >= 3) transitionState = 0;
                else                  transitionState = 1;
                showMessage("地图加载ING");
                // Slot 0 of the factory's guard frames and monster images is freed before the home
                // map is rebuilt.
                spriteFactory.guardFrames[0] = null;
                spriteFactory.monsterImages[0] = null;
                progress[2] = 0;
                progress[3] = 0;
                removeMapSprites(); initNpcs(); buildMap();
                drawLoadingProgress(100);
                updateCamera(player.getX(), player.getY());
                break;
            case 8: // blocked — move hero back
                // Code 8 pushes the hero 4 px left without changing maps.
                player.move(-4, 0);
                break;
            default:
                // Leave the home map for map (exit - 2)
                for (int i = 6; i >= 0; i--) npcImages[i] = null;
                transitionState = 0;
                showMessage("地图加载ING");
                removeMapSprites();
                progress[3] = exit - 2;
                progress[2] = 1;
                // homeLayer is removed here because removeMapSprites only takes out the ground and
                // obstacle layers.
                gameMap.remove(gameMap.homeLayer);
                gameMap.homeTiles  = null;
                gameMap.homeImages = null;
                initNpcs();
                buildMap();
                drawLoadingProgress(100);
                updateCamera(player.getX(), player.getY());
                break;
        }
    }

    /** Remove all map sprites (NPCs, hero, map layers) from the layer manager. */
    private void removeMapSprites() {
        // buildMap inserts these same sprites again, so the two lists must stay in step.
        gameMap.remove(npcSprites[3]);
        gameMap.remove(npcSprites[2]);
        gameMap.remove(npcSprites[1]);
        gameMap.remove(npcSprites[0]);
        gameMap.remove(player);
        gameMap.remove(gameMap.groundLayer);
        gameMap.remove(gameMap.obstacleLayer);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // NPC Interaction & Encounter Detection
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Check whether an NPC sees the player (sets encounter=true in that case).
     * Otherwise a random roll may start a monster battle.
     */
    private void checkEncounter() {
        // NPCs are tested in order 0 to 3 and the first in sight wins. Each looks along one axis,
        // up to 90, 70, 80 or 100 px, within a sideways band.
        int heroX     = player.getX();
        int heroY     = player.getY();
        int bandInset = 0;
        // The band is -10 to 15 px for the small sprites and -20 to 25 px for the large ones. For
        // a small hero at x 100, NPC 0 at x 108 is inside (8) and at x 120 is not (20).
        if (progress[4] < 2) bandInset = 10;

        // NPC 0 — below the player
        if (npcSprites[0].getY() - heroY >= 0
                && npcSprites[0].getY() - heroY <= 90
                && npcEnabled[0] == 1
                && npcSprites[0].getX() - heroX >= bandInset - 20
                && npcSprites[0].getX() - heroX <= 25 - bandInset) {
            npcHit    = 0;
            encounter = true;
            return;
        }
        // NPC 1 — left of the player
        if (heroX - npcSprites[1].getX() >= 0
                && heroX - npcSprites[1].getX() <= 70
                && npcEnabled[1] == 1
                && heroY - npcSprites[1].getY() <= 25 - bandInset
                && heroY - npcSprites[1].getY() >= bandInset - 20) {
            npcHit    = 1;
            encounter = true;
            return;
        }
        // NPC 2 — above the player
        if (heroY - npcSprites[2].getY() >= 0
                && heroY - npcSprites[2].getY() <= 80
                && npcEnabled[2] == 1
                && npcSprites[2].getX() - heroX <= 25 - bandInset
                && npcSprites[2].getX() - heroX >= bandInset - 20) {
            npcHit    = 2;
            encounter = true;
            return;
        }
        // NPC 3 — right of the player
        if (npcSprites[3].getX() - heroX >= 0
                && npcSprites[3].getX() - heroX <= 100
                && npcEnabled[3] == 1
                && heroY - npcSprites[3].getY() <= 25 - bandInset
                && heroY - npcSprites[3].getY() >= bandInset - 20) {
            npcHit    = 3;
            encounter = true;
            return;
        }

        // Random monster encounter
        int rand = random.nextInt();
        // Only positive rolls count, and of those the residues 475 to 499 of 500, so about one
        // finished step in 40 starts a battle.
        if (rand > 0 && rand % 500 >= 475) {
            playTransition(gameMap, false, false);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Home-map NPC Movement
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Animate the home-map NPCs; NPC 0 walks a patrol pattern based on its
     * current animation frame.
     */
    private void updateNpcs() {
        // Runs on each redraw pass of the home map and adds a 30 ms pause there; off the home map
        // it does nothing.
        if (progress[2] == 0) {
            // Animate all 4 NPC sprites
            for (int i = 3; i >= 0; i--) npcSprites[i].nextFrame();

            // NPC 0 patrol pattern:
            //   Frames 0-5:   walk east
            //   Frames 6-11:  walk west
            //   Frames 12-15: pause
            //   Frames 16-21: walk west again
            //   Frames 22-27: walk east again
            if (npcSprites[0].getFrame() <= 5 && frameDelay == 0) {
                // With the 32-entry sequences placeNpcs sets, one pass through the sequence moves
                // NPC 0 six steps east, six west, six west and six east at 5 px, ending where it
                // started; indexes 12 to 15 and 28 to 31 leave it standing.
                npcSprites[0].move(5, 0);
            } else if (npcSprites[0].getFrame() <= 11 && frameDelay == 0) {
                npcSprites[0].move(-5, 0);
            } else if (npcSprites[0].getFrame() > 15 && npcSprites[0].getFrame() <= 21 && frameDelay == 0) {
                npcSprites[0].move(-5, 0);
            } else if (npcSprites[0].getFrame() > 21 && npcSprites[0].getFrame() <= 27 && frameDelay == 0) {
                // This branch is reached whenever frameDelay is 1, since every walking branch
                // needs 0.
                npcSprites[0].move(5, 0);
            } else if (frameDelay == 1) {
                // Player walked into the healer
                showDialog("\u5988\u8335\u54aa:", 1);
            }

            try { Thread.sleep(30); } catch (InterruptedException ignored) {}
        }
    }

    /**
     * Position the home-map NPCs when the camera crosses x=180.
     * @param afterX true = camera at x≥180 (east side is active)
     */
    private void placeNpcs(boolean afterX) {
        // NPC 3 keeps its sheet and place on both sides; only NPCs 0 to 2 change image, position
        // and sequence.
        if (afterX) {
            // ── East side positions ────────────────────────────────────
            npcSprites[0].setImage(npcImages[1], 29, 41);
            npcSprites[0].setPosition(400, 405);
            // Pairs of equal entries hold each image frame for two passes.
            npcSprites[0].setFrameSequence(new int[]{6,6, 7,7, 8,8, 3,3, 4,4, 5,5, 0,0, 1,2, 3,3, 4,4, 5,5, 6,6, 7,7, 8,8, 0,0, 1,2});
            npcSprites[1].setImage(npcImages[3], 31, 36);
            npcSprites[1].setPosition(422, 54);
            npcSprites[1].setFrameSequence(new int[]{1,1, 2,2, 3,3, 5,5, 6,6, 7,7, 0,0, 0});
            npcSprites[2].setImage(npcImages[4], 28, 38);
            npcSprites[2].setPosition(340, 230);
            npcSprites[2].setFrameSequence(new int[]{0,0, 1,1, 2,2, 3,3});
        } else {
            // ── West side positions ────────────────────────────────────
            npcSprites[0].setImage(npcImages[0], 25, 39);
            npcSprites[0].setPosition(105, 90);
            npcSprites[0].setFrameSequence(new int[]{2,2, 3,3, 2,3, 1,1, 0,0, 1,0, 0,1, 2,3, 0,0, 1,1, 0,1, 3,3, 2,2, 3,2, 0,1, 2,3});
            npcSprites[1].setImage(npcImages[2], 44, 31);
            npcSprites[1].setPosition(80, 410);
            npcSprites[1].setFrameSequence(new int[]{1,1, 1,1, 3,3, 2,2, 0,0, 1,1});
            npcSprites[2].setImage(npcImages[5], 29, 48);
            npcSprites[2].setPosition(60, 260);
            npcSprites[2].setFrameSequence(new int[]{0,0, 1,1, 2,2});
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Battle System
    // ─────────────────────────────────────────────────────────────────────────

    private void setupBattle(int monsterType) {
        // Monster type, map and region choose the monster; computeStats also gets the hero's
        // attack and defence to derive the fight numbers.
        monster    = spriteFactory.createMonsterSprite(monsterType, progress[3], progress[2]);
        battleStats = spriteFactory.computeStats(monsterType, progress[3], progress[2], maxStats[3], maxStats[4]);
        monsterChasing = true;
        // A new monster starts chasing up-left; setting battleActive here is what keeps battleLoop
        // running.
        monsterDir   = 0;
        battleActive = true;
    }

    private void battleLoop() {
        // status 0 to 4 play the intro, one step per pass, and status 5 is the fight itself.
        int             status  = 0; // state machine for battle intro
        int             curLeft  = 0;

        while (battleActive) {
            switch (status) {
                // The intro shows overlays 1, 2, 3, 2, 1 at the left edge, with the monster
                // appearing on the fourth step.
                case 0: // Intro animation frame 1
                    battleLayers.paint(graphics, 0, 0);
                    graphics.drawImage(battleImages[1], -45, 40, 20);
                    status++;
                    flushGraphics();
                    break;
                case 1: // Intro animation frame 2
                    graphics.drawImage(battleImages[2], -45, 36, 20);
                    status++;
                    flushGraphics();
                    break;

                case 2: // Intro animation frame 3
                    status++;
                    graphics.drawImage(battleImages[3], -45, 36, 20);
                    flushGraphics();
                    break;

                case 3: // Intro animation frame 4 — monster appears
                    // Inserted at index 1, between the hero on top and the arena background.
                    battleLayers.insert(monster, 1);
                    battleLayers.paint(graphics, 0, 0);
                    graphics.drawImage(battleImages[2], -45, 36, 20);
                    status++;
                    flushGraphics();
                    break;

                case 4: // Intro animation frame 5
                    battleLayers.paint(graphics, 0, 0);
                    graphics.drawImage(battleImages[1], -45, 40, 20);
                    status++;
                    flushGraphics();
                    break;

                case 5: // Main battle loop
                    // Same hand-over as on the map: a key press starts an animation and the
                    // following passes play it until input is given back.
                    if (inputReady) {
                        handleBattleInput();
                        break;
                    }
                    // Diagonal steps follow facing: 0 up-left, 1 up-right, 2 down-right, 3
                    // down-left.
                    if (!blocked) {
                        switch (facing) {
                            case 0: battleHero.move(-4, -4); break;
                            case 1: battleHero.move( 4, -4); break;
                            case 2: battleHero.move( 4,  4); break;
                            case 3: battleHero.move(-4,  4); break;
                        }
                        checkBattleCollision();
                    }
                    battleHero.nextFrame();
                    frameIndex = battleHero.getFrame();
                    battleLayers.paint(graphics, 0, 0);
                    // While walking (frameDelay 220) the monster moves only on frame index 1, once
                    // per four-frame walk cycle, instead of on every pass.
                    if (frameDelay != 220) {
                        moveMonster();
                    } else if (frameIndex == 1) {
                        moveMonster();
                    }
                    // A monster's blow that lost the battle also ends this tick: the hero's strike
                    // of the same frame would otherwise win it too and start a battle at step 5.
                    if (!battleActive) break;
                    drawHpBar();

                    // A walk ends on index 3 in state 0. A melee swing (state 1) lands on index 4,
                    // the last of its five frames, if the monster is within 50 px on both axes.
                    if (frameIndex == 3 && transitionState == 0) {
                        inputReady = true; blocked = false;
                    } else if (transitionState == 1 && frameIndex == 4) {
                        // Melee attack: damage if in range
                        if (((monster.getX() - battleHero.getX() < 50) && (monster.getX() - battleHero.getX() > -50))
                                && ((monster.getY() - battleHero.getY() < 50) && (monster.getY() - battleHero.getY() > -50))) {
                            heroAttack();
                        }
                        inputReady      = true; blocked = false;
                        transitionState = 0;
                    } else if (transitionState == 2) {
                        // Skill attack: hits in range on frame 5, always on frame 6
                        switch (frameIndex) {
                            // A skill can hit twice: on index 5 if in range and on index 6 at any
                            // distance.
                            case 5:
                                if (((monster.getX() - battleHero.getX() < 50) && (monster.getX() - battleHero.getX() > -50))
                                        && ((monster.getY() - battleHero.getY() < 50) && (monster.getY() - battleHero.getY() > -50))) {
                                    heroAttack();
                                }
                                break;
                            case 6:
                                heroAttack();
                                inputReady      = true; blocked = false;
                                transitionState = 0;
                                break;
                        }
                    }

                    // Camera follows hero
                    if (battleHero.getX() >= 165) {
                        // The view pans from 0 to 117 and otherwise keeps the hero 45 px from the
                        // left edge, and battleTextX follows so text stays over the hero; a hero
                        // at x 100 gets a view starting at 55.
                        curLeft    = 117;
                        battleTextX = battleHero.getX() - 90;
                    } else if (battleHero.getX() <= 45) {
                        curLeft    = 0;
                        battleTextX = battleHero.getX() + 28;
                    } else {
                        curLeft    = battleHero.getX() - 45;
                        battleTextX = 73;
                    }
                    battleLayers.setViewWindow(curLeft, 0, 176, 208);
                    flushGraphics();
                    break;
            }
            try { Thread.sleep(250 - frameDelay); } catch (InterruptedException ignored) {}
        }
    }

    // ── Battle input handler ───────────────────────────────────────────────

    private void handleBattleInput() {
        // Battle facing is diagonal: 0 up-left, 1 up-right, 2 down-right, 3 down-left.
        int keyState = getKeyStates();

        // Keys A to D walk diagonally; switching between a left-moving (0, 3) and a right-moving
        // (1, 2) direction also flips the mirror and shifts the sprite 53 px, +53 toward left and
        // -53 toward right.
        if ((keyState & GameCanvas.GAME_A_PRESSED) != 0) {
            // GAME_A: walk up-left
            if (facing != 0 && facing != 3) battleHero.move(53, 0);
            // Frames 7 to 10 serve the upward diagonals and 1 to 4 the downward ones; the
            // left-moving directions use them mirrored.
            battleHero.setFrameSequence(new int[]{7,8,9,10});
            battleHero.setTransform(Sprite.TRANS_MIRROR);
            // frameDelay 220 gives 30 ms passes for the walk.
            frameDelay  = 220;
            facing      = 0;
            inputReady  = false;
        } else if ((keyState & GameCanvas.GAME_C_PRESSED) != 0) {
            // GAME_C: walk down-left
            if (facing != 3 && facing != 0) battleHero.move(53, 0);
            battleHero.setFrameSequence(new int[]{1,2,3,4});
            battleHero.setTransform(Sprite.TRANS_MIRROR);
            frameDelay  = 220;
            facing      = 3;
            inputReady  = false;
        } else if ((keyState & GameCanvas.GAME_D_PRESSED) != 0) {
            // GAME_D: walk down-right
            if (facing != 1 && facing != 2) battleHero.move(-53, 0);
            battleHero.setFrameSequence(new int[]{1,2,3,4});
            battleHero.setTransform(Sprite.TRANS_NONE);
            frameDelay  = 220;
            facing      = 2;
            inputReady  = false;
        } else if ((keyState & GameCanvas.GAME_B_PRESSED) != 0) {
            // GAME_B: walk up-right
            if (facing != 1 && facing != 2) battleHero.move(-53, 0);
            battleHero.setFrameSequence(new int[]{7,8,9,10});
            battleHero.setTransform(Sprite.TRANS_NONE);
            frameDelay  = 220;
            facing      = 1;
            inputReady  = false;
        } else if ((keyState & GameCanvas.LEFT_PRESSED) != 0 && (playerStats[2] - 40) >= 0) {
            // LEFT: skill costing 40 MP (state 2)
            playerStats[2] -= 40;
            // Select animation based on facing direction
            if (facing != 3 && facing != 2)
                battleHero.setFrameSequence(new int[]{7,36,37,38,39,40,41});
            else
                battleHero.setFrameSequence(new int[]{1,30,31,32,33,34,35});
            // Skills are refused when MP is short: LEFT needs 40 and RIGHT 60, paid before the
            // animation starts. Upward facings use the sequences starting at frame 7, the others
            // those starting at 1.
            frameDelay  = 100;
            inputReady  = false;
            blocked     = true;
            transitionState = 2;
        } else if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
            // FIRE: melee (state 1)
            if (facing != 3 && facing != 2)
                battleHero.setFrameSequence(new int[]{7,12,13,14,15});
            else
                battleHero.setFrameSequence(new int[]{1,12,13,14,15});
            frameDelay  = 100;
            inputReady  = false;
            blocked     = true;
            transitionState = 1; // melee
        } else if ((keyState & GameCanvas.RIGHT_PRESSED) != 0 && (playerStats[2] - 60) >= 0) {
            // RIGHT: skill costing 60 MP (state 2)
            playerStats[2] -= 60;
            // The 60-MP skill uses its own frames, 24 to 29 or 18 to 23, but the same seven-entry
            // timing, so it also strikes on indexes 5 and 6.
            if (facing != 3 && facing != 2)
                battleHero.setFrameSequence(new int[]{7,24,25,26,27,28,29});
            else
                battleHero.setFrameSequence(new int[]{1,18,19,20,21,22,23});
            frameDelay  = 100;
            inputReady  = false;
            blocked     = true;
            transitionState = 2;
        } else {
            // No key: stand on frame 0 with 170 ms passes; the monster still moves and can attack.
            frameDelay = 80;
            battleHero.setFrame(0);
            battleLayers.paint(graphics, 0, 0);
            drawHpBar();
            moveMonster();
            flushGraphics();
        }
    }

    // ── Collision / bounds helpers during battle ───────────────────────────

    private void retreatHero() {
        // Undoes one diagonal step and freezes the hero for the rest of the current animation.
        inputReady = false;
        blocked    = true;
        switch (facing) {
            case 0: battleHero.move( 4,  4); break;
            case 1: battleHero.move(-4,  4); break;
            case 2: battleHero.move(-4, -4); break;
            case 3: battleHero.move( 4, -4); break;
        }
    }

    /** Check if hero collides with monster or hits arena walls. */
    private void checkBattleCollision() {
        // Touching the monster turns into a melee attack toward it. Leaving x 1..240 or y -13..147
        // pushes the hero back. The test is by collision rectangle: MicroEmulator 2.0.4's
        // pixel-level test reads frames 4 and 5 of the 3x2 monster sheet outside the image.
        if (battleHero.collidesWith(monster, false)) {
            // The hero turns toward the monster by the monster's direction and goes into the melee
            // state, so a touch becomes a swing that lands on index 4 if the monster is still
            // within 50 px.
            if ((monsterDir != 3) && (monsterDir != 2))
                battleHero.setFrameSequence(new int[]{1,12,13,14,15});
            else
                battleHero.setFrameSequence(new int[]{7,12,13,14,15});
            retreatHero();
            inputReady      = false;
            blocked         = true;
            frameDelay      = 100;
            transitionState = 1;
        } else if (battleHero.getX() >= 240) {
            retreatHero(); // too far right
        } else if (battleHero.getX() <= 1) {
            retreatHero(); // too far left
        } else if (battleHero.getY() <= -13) {
            retreatHero(); // too far up
        } else if (battleHero.getY() >= 147) {
            retreatHero(); // too far down
        }
    }

    // ── Monster attack logic ───────────────────────────────────────────────

    private void monsterAttack() {
        // roll is reduced to 0 to 149. A roll at most maxStats[6] dodges, so dodge 20 avoids 21 of
        // 150 rolls. Otherwise a roll up to battleStats[3] deals double damage unless that would
        // leave HP at 0 or below, when the normal hit applies instead; if even that is fatal, HP
        // goes to 0 and the hero loses.
        Random rand = new Random();
        int    roll = rand.nextInt();
        graphics.setColor(255, 215, 56);
        if (roll < 0) roll = -roll;
        roll = roll % 150;

        if (roll <= maxStats[6]) {
            graphics.drawString("幻闪", battleTextX, battleHero.getY() + 15, 0x21);
        } else {
            // With damage 30 and a critical roll, HP 100 drops to 40, while HP 50 takes the normal
            // 30 and keeps 20.
            if ((playerStats[1] - battleStats[1] * 2) > 0 && roll <= battleStats[3]) {
                playerStats[1] = playerStats[1] - battleStats[1] * 2;
                graphics.drawString("遭受暴击", 88, 50, 0x21);
                drawHpBar();
            } else if ((playerStats[1] - battleStats[1]) > 0) {
                playerStats[1] = playerStats[1] - battleStats[1];
                drawHpBar();
            } else {
                playerStats[1] = 0;
                drawHpBar();
                loseHonor();
            }
        }
    }

    // ── Hero attack logic ──────────────────────────────────────────────────

    private void heroAttack() {
        Random rand = new Random();
        int    roll = rand.nextInt();
        graphics.setColor(255, 215, 56);
        if (roll < 0) roll = -roll;
        // roll is 0 to 299, so hit plus critical of 17 makes 18 of 300 rolls critical, double
        // damage. A blow that would take the monster to 0 or below ends the battle without
        // changing its HP: reward first, then the transition back.
        roll = roll % 300;

        graphics.drawString("成功出击", 88, 50, 0x21);
        if (roll <= (maxStats[5] + maxStats[7])) {
            // Critical hit
            graphics.drawString("致命一击", battleTextX, battleHero.getY() + 15, 0x21);
            if (battleStats[0] - battleStats[2] * 2 > 0) {
                battleStats[0] = battleStats[0] - battleStats[2] * 2;
            } else {
                // frameDelay 220 shortens the remaining sleep, and battleActive false makes
                // battleLoop leave after this pass.
                inputReady   = false; blocked = true; frameDelay = 220;
                battleActive = false;
                showReward();
                playTransition(battleLayers, false, false);
            }
        } else if (battleStats[0] - battleStats[2] > 0) {
            battleStats[0] = battleStats[0] - battleStats[2];
        } else {
            inputReady   = false; blocked = true; frameDelay = 220;
            battleActive = false;
            showReward();
            playTransition(battleLayers, false, false);
        }
    }

    /** Draw the hero's HP bar. */
    private void drawHpBar() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(battleTextX - 21, battleHero.getY() + 5, 42, 4);
        graphics.setColor(230, 0, 17);
        // Width is HP * 42 / max HP, so 50 of 200 gives 10 px.
        graphics.fillRect(battleTextX - 21, battleHero.getY() + 5, playerStats[1] * 42 / maxStats[0], 4);
    }

    // ── Reward screen ─────────────────────────────────────────────────────

    /** Display the post-battle reward panel: item drop, EXP, gold, honour. */
    private void showReward() {
        // Hides the monster and draws the reward box over the frozen arena; everything drawn here
        // stays up for one second at the end.
        battleHero.setFrame(0);
        monster.setVisible(false);
        battleLayers.paint(graphics, 0, 0);

        graphics.setColor(177, 30, 52);
        graphics.drawRect(32, 44, 111, 131);
        graphics.drawRGB(menuBuffer, 0, 110, 33, 45, 110, 130, true);
        graphics.drawLine(33, 65, 143, 65);
        graphics.setColor(255, 215, 56);
        graphics.drawString("获取物品", 52, 46, 0x14);

        String itemDrop  = "无";
        Random rand     = new Random();
        int    roll     = rand.nextInt();
        if (roll < 0) roll = -roll;
        // roll lies in 0..battleStats[3]-1, so no drop band can be reached unless battleStats[3]
        // exceeds 30.
        roll = roll % battleStats[3];

        graphics.drawString("经验奖励:" + battleStats[4], 88,  98, 0x21);
        graphics.drawString("金钱奖励:" + battleStats[5], 88, 118, 0x21);
        graphics.drawString("荣誉值:"  + battleStats[6], 88, 158, 0x21);
        graphics.setColor(0, 255, 0);

        // Story fights (state 3) for tasks 3, 6 and 9 give a fixed item, honour equal to the
        // current level threshold and fixed experience, set state 2 and pick where the hero
        // reappears at home; these branches replace the random drop.
        if (progress[0] == 3 && progress[1] == 3) {
            buyItem(armorItems, 2, true);
            progress[1]          = 2;
            playerStats[7]       += maxStats[2];
            playerStats[5]       += 25;
            itemDrop             = "恭喜任务完成";
            // Spawn points for the home reload: (422, 75) after task 3, (220, 80) after task 6 and
            // (430, 388) after task 9.
            progress[5]          = 422;
            progress[6]          = 75;

        } else if (progress[0] == 6 && progress[1] == 3) {
            buyItem(bootItems, 8, true);
            progress[1]          = 2;
            playerStats[7]       += maxStats[2];
            playerStats[5]       += 50;
            itemDrop             = "恭喜任务完成";
            progress[5]          = 220;
            progress[6]          = 80;

        } else if (progress[0] == 9 && progress[1] == 3) {
            buyItem(helmetItems, 8, true);
            progress[1]          = 2;
            playerStats[7]       += maxStats[2];
            playerStats[5]       += 100;
            itemDrop             = "恭喜任务完成";
            progress[5]          = 430;
            progress[6]          = 388;

        } else if (progress[0] == 12 && progress[1] == 3) {
            // Task 12's story fight moves on to task 13 in state 2, which playTransition turns
            // into the end of the game after reloading home.
            progress[1] = 2;
            progress[0]++;

        } else if (roll >= 30 && roll <= 40) {
            // The band picks the item index and roll % 10 picks the category in getItemName. For
            // example, roll 43 gives getItemName(3, 1), which is armor item 1.
            itemDrop = "物品:" + getItemName(roll % 10, 0);
        } else if (roll >= 40 && roll < 50) {
            itemDrop = "物品:" + getItemName(roll % 10, 1);
        } else if (roll >= 50 && roll < 60) {
            itemDrop = "物品:" + getItemName(roll % 10, 2);
        } else if (roll >= 60 && roll < 70) {
            itemDrop = "物品:" + getItemName(roll % 10, 3);
        } else if (roll >= 70 && roll < 80) {
            itemDrop = "物品:" + getItemName(roll % 10, 4);
        } else if (roll >= 80 && roll < 90) {
            itemDrop = "物品:" + getItemName(roll % 10, 5);
        } else if (roll >= 90 && roll < 97) {
            itemDrop = "物品:" + getItemName(roll % 10, 6);
        } else if (roll >= 97 && roll <= 99) {
            itemDrop = "物品:" + getItemName(roll % 10, 7);
        } else if (roll == 100) {
            itemDrop = "物品:" + getItemName(roll % 10, 8);
        } else if (progress[1] == 0) {
            itemDrop = "无任务物品";
            switch (progress[0]) {
                case 1:
                    if (progress[2] == 2 && progress[3] == 1) {
                        buyItem(weaponItems, 1, true);
                        // State 1 is set only long enough to fetch that state's task text; state 2
                        // follows so playTransition returns home.
                        progress[1] = 1;
                        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
                        itemDrop = "恭喜任务完成";
                        // In every case honour grows by the current level threshold and experience
                        // by task * 5, so task 1 gives 5 and task 4 gives 20.
                        playerStats[7] += maxStats[2];
                        playerStats[5] += 5;
                        progress[1] = 2;
                        progress[5] = 240;
                        progress[6] = 260;
                    }
                    break;
                case 2:
                    if (progress[2] == 4 && progress[3] == 1) {
                        buyItem(bootItems, 2, true);
                        progress[1] = 1;
                        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
                        itemDrop = "恭喜任务完成";
                        playerStats[7] += maxStats[2];
                        playerStats[5] += 10;
                        progress[1] = 2;
                        progress[5] = 240;
                        progress[6] = 260;
                    }
                    break;
                case 4:
                    if (progress[2] == 2 && progress[3] == 3) {
                        buyItem(weaponItems, 3, true);
                        progress[1] = 1;
                        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
                        itemDrop = "恭喜任务完成";
                        playerStats[7] += maxStats[2];
                        playerStats[5] += 20;
                        progress[1] = 2;
                        progress[5] = 240;
                        progress[6] = 260;
                    }
                    break;
                case 5:
                    if (progress[2] == 4 && progress[3] == 3) {
                        buyItem(helmetItems, 4, true);
                        progress[1] = 1;
                        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
                        itemDrop = "恭喜任务完成";
                        playerStats[7] += maxStats[2];
                        playerStats[5] += 25;
                        progress[1] = 2;
                        progress[5] = 240;
                        progress[6] = 260;
                    }
                    break;
                case 7:
                    if (progress[2] == 2 && progress[3] == 2) {
                        buyItem(armorItems, 5, true);
                        progress[1] = 1;
                        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
                        itemDrop = "恭喜任务完成";
                        playerStats[7] += maxStats[2];
                        playerStats[5] += 35;
                        progress[1] = 2;
                        progress[5] = 240;
                        progress[6] = 260;
                    }
                    break;
                case 8:
                    if (progress[2] == 3 && progress[3] == 2) {
                        buyItem(weaponItems, 6, true);
                        progress[1] = 1;
                        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
                        itemDrop = "恭喜任务完成";
                        playerStats[7] += maxStats[2];
                        playerStats[5] += 40;
                        progress[1] = 2;
                        progress[5] = 240;
                        progress[6] = 260;
                    }
                    break;
                case 10:
                    if (progress[2] == 1 && progress[3] == 4) {
                        buyItem(helmetItems, 9, true);
                        progress[1] = 1;
                        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
                        itemDrop = "恭喜任务完成";
                        playerStats[7] += maxStats[2];
                        playerStats[5] += 50;
                        progress[1] = 2;
                        progress[5] = 240;
                        progress[6] = 260;
                    }
                    break;
                case 11:
                    if (progress[2] == 2 && progress[3] == 4) {
                        buyItem(bootItems, 9, true);
                        progress[1] = 1;
                        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
                        itemDrop = "恭喜任务完成";
                        playerStats[7] += maxStats[2];
                        playerStats[5] += 55;
                        progress[1] = 2;
                        progress[5] = 240;
                        progress[6] = 260;
                    }
                    break;
                case 12:
                    if (progress[2] == 3 && progress[3] == 4) {
                        buyItem(armorItems, 9, true);
                        progress[1] = 1;
                        taskInfo = textProvider.getTaskInfo(progress[0], progress[1]);
                        itemDrop = "恭喜任务完成";
                        playerStats[7] += maxStats[2];
                        playerStats[5] += 60;
                        progress[1] = 2;
                        progress[5] = 240;
                        progress[6] = 260;
                    }
                    break;
            }
        } else {
            itemDrop = "掉落物品:无";
        }

        graphics.drawString(itemDrop, 88, 138, 33);
        // Battle rewards come on top of any task reward.
        playerStats[5] += battleStats[4];
        playerStats[6] += battleStats[5];
        playerStats[7] += battleStats[6];

        // A pending promotion refills HP and MP and skips the level check; the promotion itself
        // happens in the playTransition that follows.
        if (playerStats[7] >= 360 && progress[4] < 3) {
            playerStats[1] = maxStats[0];
            playerStats[2] = maxStats[1];
            graphics.drawString("职业晋级", 88, 176, 33);
        } else if (playerStats[5] >= maxStats[2]) {
            // At most one level per battle: experience 120 against a threshold of 100 leaves 20
            // and raises the threshold to 150; max HP and MP rise by 25 and 10 and both are
            // refilled to the new maxima.
            playerStats[0]++;
            playerStats[1] = maxStats[0] + 25;
            playerStats[2] = maxStats[1] + 10;
            playerStats[3] = playerStats[3] + 15;
            playerStats[4] = playerStats[4] + 5;
            playerStats[5] = playerStats[5] - maxStats[2];
            maxStats[2]    = maxStats[2] * 3 / 2;
            maxStats[0]    += 25;
            maxStats[1]    += 10;
            // Base attack and defence changed above, so the derived stats are rebuilt.
            recalcStats();
            graphics.setColor(0, 255, 0);
            graphics.drawString("等级UP", 88, 176, 0x21);
        }

        flushGraphics();
        try { Thread.sleep(1000); }
        catch (InterruptedException ignored) {}
    }

    /** Add a random drop item to inventory and return its display name. */
    private String getItemName(int category, int i) {
        // Adds one of the drawn item to the bag, charged only if uiMode is 2, and returns its name
        // even when the stack was already full.
        String itemName = "无";
        // Categories 0, 7, 8 and 9 read the row after i, so i + 1 must stay inside the table.
        switch (category) {
            case 0: itemName = bootItems[i + 1][0];   buyItem(bootItems,   i + 1, true); break;
            case 1: itemName = weaponItems[i][0];     buyItem(weaponItems, i,     true); break;
            case 2: itemName = helmetItems[i][0];     buyItem(helmetItems, i,     true); break;
            case 3: itemName = armorItems[i][0];      buyItem(armorItems,  i,     true); break;
            case 4: itemName = bootItems[i][0];       buyItem(bootItems,   i,     true); break;
            case 5: itemName = powerItems[i][0];      buyItem(powerItems,  i,     true); break;
            case 6: itemName = divineItems[i][0];     buyItem(divineItems, i,     true); break;
            case 7: itemName = powerItems[i + 1][0];  buyItem(powerItems,  i + 1, true); break;
            case 8: itemName = divineItems[i + 1][0]; buyItem(divineItems, i + 1, true); break;
            case 9: itemName = helmetItems[i + 1][0]; buyItem(helmetItems, i + 1, true); break;
        }
        return itemName;
    }

    /** Penalty for losing a battle — respawn at full HP/MP with honour penalty. */
    private void loseHonor() {
        // One sixth of honour, rounded down, is lost: 100 becomes 84 after losing 16.
        showMessage("损失荣誉:" + (playerStats[7] / 6));
        playerStats[7] = playerStats[7] - playerStats[7] / 6;
        playerStats[1] = maxStats[0];
        playerStats[2] = maxStats[1];
        inputReady  = false; blocked = true; frameDelay = 220;
        monster.setVisible(false);

        // The defeated pose is frame 6 for monster directions 2 and 3, frame 0 for 0 and 1.
        if ((monsterDir != 1) && (monsterDir != 0))
            battleHero.setFrameSequence(new int[]{6});
        else
            battleHero.setFrameSequence(new int[]{0});
        // Clearing battleActive before the transition makes battleLoop end after the current pass.
        battleActive = false;
        playTransition(battleLayers, false, false);
    }

    // ─────────────────────────────────────────────────────────────────────────
// Monster AI — moves toward player, attacks when close
// ─────────────────────────────────────────────────────────────────────────

    /**
     * Move the monster toward the hero each frame.
     * When within 30px on both axes → set attack animation; attack frame damages player.
     */
    private void moveMonster() {
        // Called once per fight pass. A chasing monster first steps 4 px diagonally by monsterDir:
        // 0 up-left, 1 up-right, 2 down-right, 3 down-left.
        if (monsterChasing)
        {
            switch (monsterDir)
            {
                case 0:
                    monster.move(-4, -4);
                    break;
                case 1:
                    monster.move(4, -4);
                    break;
                case 2:
                    monster.move(4, 4);
                    break;
                case 3:
                    monster.move(-4, 4);
                    break;
            }

        }

        // getFrame is the index in the current sequence. The two-entry walking sequences never
        // reach index 4; the five-entry attack sequences do, and index 4 is where the monster's
        // blow is resolved.
        monster.nextFrame();
        int frame = monster.getFrame();

        if (frame == 0) {  // idle  —  check for attack opportunity
            // Within 30 px on both axes the monster lines itself up beside the hero, stops chasing
            // and starts the attack sequence for its direction.
            if (((monster.getX() - battleHero.getX() < 30) && (monster.getX() - battleHero.getX() > -30))
                    && ((monster.getY() - battleHero.getY() < 30) && (monster.getY() - battleHero.getY() > -30))) {
                switch (monsterDir) {
                    case 0:
                        if (monster.getX() - battleHero.getX() <= 25) monster.move(4, 0);
                        if (monster.getY() - battleHero.getY() > 25) monster.move(0, -4);
                        else if (monster.getY() - battleHero.getY() < 20) monster.move(0, 4);
                        monster.setFrameSequence(new int[]{3, 4,4, 5,5});
                        break;
                    case 1:
                        if (battleHero.getX() - monster.getX() <= 20) monster.move(-4, 0);
                        if (monster.getY() - battleHero.getY() > 25) monster.move(0, -4);
                        else if (monster.getY() - battleHero.getY() < 20) monster.move(0, 4);
                        monster.setFrameSequence(new int[]{3, 4,4, 5,5});
                        break;
                    case 2:
                        if (battleHero.getX() - monster.getX() <= 20) monster.move(-4, 0);
                        if (monster.getY() - battleHero.getY() > -10) monster.move(0, -4);
                        else if (monster.getY() - battleHero.getY() < -15) monster.move(0, 4);
                        monster.setFrameSequence(new int[]{0, 1,1, 2,2});
                        break;
                    case 3:
                        if (monster.getX() - battleHero.getX() <= 20) monster.move(4, 0);
                        if (monster.getY() - battleHero.getY() > -10) monster.move(0, -4);
                        else if (monster.getY() - battleHero.getY() < -15) monster.move(0, 4);
                        monster.setFrameSequence(new int[]{0, 1,1, 2,2});
                        break;
                }
                monsterChasing = false;
                return; // done for this frame
            }

            // Monster is moving toward hero  (no attack)
            if (monster.getX() - battleHero.getX() > 30) {
                // Otherwise, with the hero more than 30 px away on both axes, the monster turns to
                // the matching diagonal: right of and below the hero gives 0, right and above 3,
                // left and below 1, left and above 2. Within 30 px on one axis only it keeps its
                // current direction and chasing state.
                if (monster.getY() - battleHero.getY() > 30) {
                    monsterChasing = true;
                    // Turning between left-moving (0, 3) and right-moving (1, 2) directions flips
                    // the mirror and shifts the sprite 55 px, +55 toward left and -55 toward
                    // right.
                    if ((monsterDir != 3) && (monsterDir != 0)) monster.move(55, 0);
                    monster.setFrameSequence(new int[]{3,4});
                    monster.setTransform(Sprite.TRANS_MIRROR);
                    monsterDir = 0; return;
                }
                if (monster.getY() - battleHero.getY() < -30) {
                    monsterChasing = true;
                    if ((monsterDir != 3) && (monsterDir != 0)) monster.move(55, 0);
                    monster.setFrameSequence(new int[]{0, 1});
                    monster.setTransform(Sprite.TRANS_MIRROR);
                    monsterDir = 3; return;
                }
            } else if (monster.getX() - battleHero.getX() < -30) {
                if (monster.getY() - battleHero.getY() > 30) {
                    monsterChasing = true;
                    if ((monsterDir != 1) && (monsterDir != 2)) monster.move(-55, 0);
                    monster.setFrameSequence(new int[]{3,4});
                    monster.setTransform(Sprite.TRANS_NONE);
                    monsterDir = 1; return;
                }
                if (monster.getY() - battleHero.getY() < -30) {
                    monsterChasing = true;
                    if ((monsterDir != 1) && (monsterDir != 2)) monster.move(-55, 0);
                    monster.setFrameSequence(new int[]{0, 1});
                    monster.setTransform(Sprite.TRANS_NONE);
                    monsterDir = 2; return;
                }
            }

        } else if (frame == 4) {
            monsterAttack(); // monster is in attack animation frame
        }
    }

// ─────────────────────────────────────────────────────────────────────────
// Keyboard Handler — called by GameCanvas for key-down events
// ─────────────────────────────────────────────────────────────────────────

    /** Handle soft-key presses that open and close menus. */
    public final void keyPressed(int keyCode) {
        // Only the soft key codes -6 and -7 are handled; -6 just pauses, and the next handleInput
        // pass draws the pause menu.
        if (keyCode == -6) // left soft key opens the menu
        {
            paused = true;
            return;
        }

        // Changes made here reach the game thread on its next handleInput pass.
        if (uiMode == 2) {
            // Right soft key: leave the shop
            if (keyCode == -7 && menuState[0] == 0) {
                menuState = new int[]{0, 1, 0, 1, 0, 0};
                paused    = false;
                uiMode    = 1;
                // portrait is dropped on leaving the shop; the status panel loads the player
                // portrait again when opened.
                portrait  = null;
            } else if (keyCode == -7 && menuState[0] != 0) {
                // Return from sub-panel to the shop menu
                menuState[5] = menuState[4] = menuState[2] = menuState[0] = 0;
            }
        } else {
            // Outside the shop -7 closes the menu from the list, and from a panel steps back to
            // the list while staying paused.
            if (keyCode == -7 && menuState[0] == 0) {
                menuState = new int[]{0, 1, 0, 1, 0, 0};
                paused    = false;
            } else if (keyCode == -7 && menuState[0] != 0) {
                // Right soft key returns from a sub-panel to the main menu
                menuState[5] = menuState[2] = menuState[0] = 0;
                paused = true;
            }
        }
    }

// ─────────────────────────────────────────────────────────────────────────
// UI Panels  —  All drawing happens here
// ─────────────────────────────────────────────────────────────────────────

    /**
     * Main game menu panel.
     * 当前任务(1) 人物属性(2) 物品栏目(3) 写入史册(4) 载入进度(5) 退出游戏(6)
     */
    private void drawMainMenu(int selected) {
        // Same 110 by 130 box as the other small panels; entries sit 17 px apart from y 75.
        graphics.setColor(255, 244, 92);
        graphics.drawRect(32, 44, 111, 131);
        graphics.drawRGB(menuBuffer, 0, 110, 33, 45, 110, 130, true);
        graphics.setColor(0, 255, 0);
        graphics.drawString(menuItems[0], 88,  75, 0x21);
        graphics.drawString(menuItems[1], 88,  92, 0x21);
        graphics.drawString(menuItems[2], 88, 109, 0x21);
        graphics.drawString(menuItems[3], 88, 126, 0x21);
        graphics.drawString(menuItems[4], 88, 143, 0x21);
        graphics.drawString(menuItems[5], 88, 160, 0x21);

        // Highlight selected option
        graphics.setColor(199, 0, 128);
        // The chosen entry is drawn again twice, 1 px apart, in another colour so it looks bold.
        switch (selected) {
            case 1: graphics.drawString(menuItems[0], 88, 75, 0x21);  graphics.drawString(menuItems[0], 89, 75, 0x21);  break;
            case 2: graphics.drawString(menuItems[1], 88, 92, 0x21);  graphics.drawString(menuItems[1], 89, 92, 0x21);  break;
            case 3: graphics.drawString(menuItems[2], 88, 109, 0x21); graphics.drawString(menuItems[2], 89, 109, 0x21); break;
            case 4: graphics.drawString(menuItems[3], 88, 126, 0x21); graphics.drawString(menuItems[3], 89, 126, 0x21); break;
            case 5: graphics.drawString(menuItems[4], 88, 143, 0x21); graphics.drawString(menuItems[4], 89, 143, 0x21); break;
            case 6: graphics.drawString(menuItems[5], 88, 160, 0x21); graphics.drawString(menuItems[5], 89, 160, 0x21); break;
        }
    }

    /** 人物属性 panel — portrait, level, honour, stats, job name. */
    private void drawStatusPanel() {
        graphics.setColor(255, 244, 92);
        graphics.drawRect(32, 44, 111, 131);
        graphics.drawRGB(menuBuffer, 0, 110, 33, 45, 110, 130, true);
        graphics.setColor(250, 239, 183);
        graphics.drawString("\u6b38\u5c0f\u54bf", 40, 45, 0x14);
        graphics.drawImage(portrait, 92, 46, 0x14);
        graphics.drawString("等级:" + playerStats[0], 63, 76, 0x21);
        graphics.drawString("[荣誉值]", 63, 92, 0x21);
        graphics.setColor(0, 255, 255);
        graphics.drawString("攻击力:" + maxStats[3], 88, 126, 0x21);
        graphics.drawString("防御力:" + maxStats[4], 88, 142, 0x21);
        graphics.drawString("经验值:" + playerStats[5] + "/" + maxStats[2], 88, 158, 0x21);
        graphics.setColor(230, 0, 17);
        graphics.drawRect(100, 98, 40, 5);
        // Hit and dodge bars are value * 2 / 5 px in a 40-px frame, so 100 fills it and 50 gives
        // 20.
        graphics.fillRect(100, 98, maxStats[5] * 2 / 5, 5);// hit bar
        graphics.setColor(0, 160, 233);
        graphics.drawRect(100, 104, 40, 5);
        graphics.fillRect(100, 104, maxStats[6] * 2 / 5, 5);// dodge bar
        graphics.setColor(0, 255, 0);
        graphics.drawArc(42, 94, 40, 15, 0, 360);
        // The honour arc sweeps one degree per point, so a full circle is 360, the promotion
        // threshold.
        graphics.fillArc(42, 94, 40, 15, 0, playerStats[7]);// honour arc
        // progress[4] picks one of the four job names.
        graphics.drawString("职业:" + jobNames[progress[4]], 88, 174, 0x21);
    }

    /** 装备栏 panel — equipment display + 随身包裹. */
    private void drawEquipPanel(int selected) {
        // Loaded on first use and kept for later openings.
        if (pandaPortrait == null) {
            try {
                pandaPortrait = Image.createImage("/touxiang/mypanden.png");
                background   = Image.createImage("/fl.png");
            } catch (IOException ignored) {}
        }
        graphics.drawImage(background, 0, 0, 0x14);
        graphics.setColor(255, 244, 92);
        graphics.drawRect(32, 64, 111, 131);
        graphics.drawRGB(menuBuffer, 0, 110, 33, 65, 110, 130, true);
        graphics.drawImage(pandaPortrait, 50, 77, 0x14);
        graphics.setColor(0, 255, 0);
        // Each slot shows the name of the equipped row from equipIndex.
        graphics.drawString(helmetItems[equipIndex[0]][0],  76,  82, 0x21);
        graphics.drawString(bootItems[equipIndex[3]][0],    57, 156, 0x21);
        graphics.drawString(weaponItems[equipIndex[1]][0], 115, 104, 0x21);
        graphics.drawString(armorItems[equipIndex[2]][0],  112, 136, 0x21);
        graphics.drawString("随身包裹一", 88, 174, 0x21);
        graphics.drawString("随身包裹二", 88, 192, 0x21);

        // Highlight selected slot
        graphics.setColor(255, 255, 255);
        // Slots 5 and 6 are the two bags, holding the potion kinds opened as categories 5 and 6.
        switch (selected) {
            case 1: graphics.drawString(helmetItems[equipIndex[0]][0],  76,  82, 0x21); break;
            case 2: graphics.drawString(weaponItems[equipIndex[1]][0], 115, 104, 0x21); break;
            case 3: graphics.drawString(armorItems[equipIndex[2]][0],  112, 136, 0x21); break;
            case 4: graphics.drawString(bootItems[equipIndex[3]][0],    57, 156, 0x21); break;
            case 5: graphics.drawString("随身包裹一", 88, 174, 0x21);                     break;
            case 6: graphics.drawString("随身包裹二", 88, 192, 0x21);                     break;
        }

        // Stat bars (HP / MP / experience)
        graphics.setColor(230, 0, 17);
        // Bars scale to 45, 43 and 43 px against max HP, max MP and the level threshold.
        graphics.fillRect(52, 11, playerStats[1] * 45 / maxStats[0], 3); // HP
        graphics.setColor(0, 160, 233);
        graphics.fillRect(58, 26, playerStats[2] * 43 / maxStats[1], 3); // MP
        graphics.setColor(0, 255, 255);
        graphics.fillRect(55, 43, playerStats[5] * 43 / maxStats[2], 3); // EXP
    }

    /** Owned item list panel for one category. */
    private void drawOwnedItems(int category) {
        graphics.setColor(255, 244, 92);
        graphics.drawRect(22, 39, 131, 142);
        graphics.drawRGB(panelBuffer, 0, 130, 23, 40, 130, 141, true);

        // Grid lines
        graphics.drawLine( 22,  63, 153,  63);
        graphics.drawLine( 22, 157, 153, 157);
        graphics.drawLine( 87,  63,  87, 157);

        // Categories 1 to 6 are numbered the same way as in the shop and the equipment slots.
        switch (category) {
            case 1: graphics.setColor(250, 239, 183); drawItemList(helmetItems);  break;
            case 2: graphics.setColor(230,   0,  17); drawItemList(weaponItems);  break;
            case 3: graphics.setColor(  0, 160, 233); drawItemList(armorItems);   break;
            case 4: graphics.setColor(207, 221,  50); drawItemList(bootItems);    break;
            case 5: graphics.setColor(  0, 255, 255); drawItemList(powerItems);   break;
            case 6: graphics.setColor(  0, 255, 255); drawItemList(divineItems);  break;
        }
    }

    /** Draw the two-column list of owned items for a category. */
    private void drawItemList(String[][] items) {
        int row = 0;
        // Scans rows 0 to 9 only, so at most ten rows show, five per column 17 px apart, and slot
        // 10 of visibleItemIndices stays free for the count.
        for (int i = 0; i <= 9; i++) {
            // Rows with quantity "0" are left out, so the cursor only points at owned rows.
            if (items[i][1].equals("0")) continue; // item quantity is 0, skip

            if (row <= 4) {
                // Left column
                graphics.drawString(items[i][0] + "x" + items[i][1], 56, 84 + row * 17, 0x21);
            } else {
                // Right column
                graphics.drawString(items[i][0] + "x" + items[i][1], 121, 84 + (row - 5) * 17, 0x21);
            }
            // List position row maps to table row i: with quantities "0", "2", "0", "1" and zeros
            // after, list rows 0 and 1 map to table rows 1 and 3 and the count slot gets 1.
            visibleItemIndices[row] = i;
            row++;
        }
        // For an empty table this is -1, which the check below handles.
        visibleItemIndices[10] = row - 1; // last visible index

        graphics.setColor(0, 255, 0);
        // The highlight reads the cursor through the map just built.
        int selected = visibleItemIndices[menuState[5]];
        graphics.drawString("适用物品", 88, 59, 0x21);

        if (visibleItemIndices[10] != -1) {
            graphics.setColor(255, 255, 255);
            if (menuState[5] <= 4) {
                graphics.drawString(items[selected][0] + "x" + items[selected][1], 56, 84 + menuState[5] * 17, 0x21);
            } else {
                graphics.drawString(items[selected][0] + "x" + items[selected][1], 121, 84 + (menuState[5] - 5) * 17, 0x21);
            }
            // In the pause menu the detail is refreshed only after a cursor move; in the shop it
            // is refreshed every pass for the shop category.
            if (shopMainPage && uiMode != 2) {
                drawItemDetail(menuState[2]);
            } else if (uiMode == 2) {
                drawItemDetail(menuState[0]);
            }
            graphics.setColor(0, 255, 0);
            graphics.drawString(itemDescription, 88, 177, 0x21);
        } else {
            // An empty list shows a message and returns to the top level of the open menu with the
            // cursor at 0.
            showMessage("无任何物品");
            visibleItemIndices[10] = menuState[5] = menuState[4] = menuState[2] = menuState[0] = 0;
        }
    }

    /** Remove one of the selected visible item from a category. */
    private void useItem(String[][] items, int row) {
        char digit;
        // row is a list position, mapped to the table row through visibleItemIndices. Quantity '1'
        // becomes "0" and the cursor goes back to 0 because the row will drop out of the list;
        // otherwise the digit falls by one, as '5' (code 53) minus 49 gives 4.
        if ((digit = items[visibleItemIndices[row]][1].charAt(0)) == '1') {
            items[visibleItemIndices[row]][1] = "0"; // none left
            menuState[5] = 0;
        } else {
            int count = digit - 49; // quantity digit minus one
            items[visibleItemIndices[row]][1] = String.valueOf(count);
        }
    }

    /**
     * Increase item quantity when purchased or obtained; in the shop the price is paid.
     * @param addOnly  if false, the chosen item also becomes the equipped one.
     */
    private void buyItem(String[][] items, int pos, boolean addOnly) {
        char digit;
        // Adds one by character code: '3' (51) minus 47 gives 4. In the shop the price is paid as
        // well; a row at '9' is full and neither gains nor costs anything.
        if ((digit = items[pos][1].charAt(0)) != '9' && uiMode == 2) {
            int count = digit - 47; // quantity digit plus one
            items[pos][1] = String.valueOf(count);
            playerStats[6] = playerStats[6] - itemPrice;
        } else if (digit != '9') {
            int count = digit - 47;
            items[pos][1] = String.valueOf(count);
        } else {
            showMessage("物品已满");
        }
        // With addOnly false the slot being edited in the equipment panel, menuState[2], is set to
        // the row chosen in menuState[4].
        if (!addOnly) {
            equipIndex[menuState[2] - 1] = visibleItemIndices[menuState[4]];
        }
    }

    /** Task information panel (briefing and reward). */
    private void drawTaskPanel() {
        graphics.setColor(255, 244, 92);
        graphics.drawRect(32, 44, 111, 131);
        graphics.drawRGB(menuBuffer, 0, 110, 33, 45, 110, 130, true);
        graphics.drawLine( 33,  65, 143,  65);
        graphics.drawLine( 33, 101, 143, 101);
        graphics.drawLine( 33, 120, 143, 120);
        graphics.setColor(0, 255, 0);
        graphics.drawString("任务情报", 87, 62, 0x21);
        graphics.drawString("任务奖赏", 87, 119, 0x21);
        graphics.setColor(255, 255, 255);
        graphics.drawString(taskInfo[1], 87, 84, 0x21);
        graphics.drawString(taskInfo[2], 87, 101, 0x21);

        graphics.setColor(250, 239, 183);
        // State 1 means no task is running, so the reward lines read none; otherwise the honour
        // figure is task * 5, or task / 3 * 25 for every third task: task 4 shows 20, task 6 shows
        // 50.
        if (progress[1] != 1) {
            graphics.drawString("物品类:" + taskInfo[0], 87, 138, 0x21);
            graphics.drawString("经验值:未知", 87, 155, 0x21);
            if (progress[0] % 3 != 0) {
                graphics.drawString("荣誉值:" + (progress[0] * 5), 87, 172, 0x21);
            } else {
                graphics.drawString("荣誉值:" + (progress[0] / 3 * 25), 87, 172, 0x21);
            }
        } else {
            graphics.drawString("物品奖励:无", 87, 138, 0x21);
            graphics.drawString("经验奖励:无", 87, 155, 0x21);
            graphics.drawString("荣誉值:无",   87, 172, 0x21);
        }
    }

    /** Shop menu — category choice plus 购买 / 出售 options. */
    private void drawShopMenu() {
        graphics.setColor(255, 244, 92);
        graphics.drawRect(32, 44, 111, 131);
        graphics.drawRGB(menuBuffer, 0, 110, 33, 45, 110, 130, true);
        graphics.drawLine( 33,  65, 143,  65);
        graphics.drawLine( 33, 155, 143, 155);
        graphics.drawLine( 88, 155,  88, 175);
        graphics.setColor(0, 255, 0);

        // The gear page lists four categories and leave, the potion page two and leave, matching
        // the wrap limits in handleInput.
        if (shopMainPage) {
            // Gear shop — choose item category
            graphics.drawString("头盔类", 88,  86, 0x21);
            graphics.drawString("武器类", 88, 103, 0x21);
            graphics.drawString("铠甲类", 88, 120, 0x21);
            graphics.drawString("长靴类", 88, 137, 0x21);
            graphics.drawString("离开商店", 88, 154, 0x21);

            graphics.setColor(255, 255, 255);
            switch (menuState[1]) {
                case 1: graphics.drawString("头盔类", 88,  86, 0x21); break;
                case 2: graphics.drawString("武器类", 88, 103, 0x21); break;
                case 3: graphics.drawString("铠甲类", 88, 120, 0x21); break;
                case 4: graphics.drawString("长靴类", 88, 137, 0x21); break;
                case 5: graphics.drawString("离开商店", 88, 154, 0x21); break;
            }
        } else {
            // Potion shop — choose potion category
            graphics.drawString("精力恢复剂", 88, 107, 0x21);
            graphics.drawString("神力恢复剂", 88, 124, 0x21);
            graphics.drawString("离开商店", 88, 152, 0x21);

            graphics.setColor(255, 255, 255);
            switch (menuState[1]) {
                case 1: graphics.drawString("精力恢复剂", 88, 107, 0x21); break;
                case 2: graphics.drawString("神力恢复剂", 88, 124, 0x21); break;
                case 3: graphics.drawString("离开商店", 88, 152, 0x21);   break;
            }
        }

        graphics.setColor(250, 194, 33);
        graphics.drawString("欢迎光临", 88, 64, 0x21);
        graphics.drawString("购买", 46, 157, 0x14);
        graphics.drawString("出售", 101, 157, 0x14);

        // The buy/sell highlight appears only once a category has been chosen.
        if (menuState[0] != 0) {
            graphics.setColor(255, 255, 255);
            switch (menuState[3]) {
                case 1: graphics.drawString("购买", 46, 157, 0x14);   break;
                case 2: graphics.drawString("出售", 101, 157, 0x14); break;
            }
        }
    }

    /** Shop list of items to buy in the chosen category, with gold and item bonuses. */
    private void drawItemCategory() {
        // A fresh 150 by 141 shade buffer is built on each call; the drawRGB scan length of 150
        // matches its width.
        int[] shade = new int[21150];
        for (int i = 0; i < shade.length; i++) shade[i] = 0x7F000000;
        graphics.setColor(255, 244, 92);
        graphics.drawRect(12, 39, 151, 142);
        graphics.drawRGB(shade, 0, 150, 13, 40, 150, 141, true);
        graphics.drawLine(85, 40, 85, 181);
        graphics.drawLine(12, 60, 163, 60);
        graphics.setColor(250, 194, 33);

        switch (menuState[0]) {
            case 1:
                graphics.drawString("头盔类", 25, 42, 0x14);
                graphics.setColor(250, 239, 183);
                // Six rows, table rows 0 to 5, 20 px apart; the cursor in menuState[5] is the
                // table row itself.
                for (int i = 0; i <= 5; i++) graphics.drawString(helmetItems[i][0], 15, 63 + i * 20, 0x14);
                graphics.setColor(250, 194, 33);
                graphics.drawString(helmetItems[menuState[5]][0], 15, 63 + menuState[5] * 20, 0x14);
                break;
            case 2:
                graphics.drawString("武器类", 25, 42, 0x14);
                graphics.setColor(230, 0, 17);
                for (int i = 0; i <= 5; i++) graphics.drawString(weaponItems[i][0], 15, 63 + i * 20, 0x14);
                graphics.setColor(250, 194, 33);
                graphics.drawString(weaponItems[menuState[5]][0], 15, 63 + menuState[5] * 20, 0x14);
                break;
            case 3:
                graphics.drawString("铠甲类", 25, 42, 0x14);
                graphics.setColor(0, 160, 233);
                for (int i = 0; i <= 5; i++) graphics.drawString(armorItems[i][0], 15, 63 + i * 20, 0x14);
                graphics.setColor(250, 194, 33);
                graphics.drawString(armorItems[menuState[5]][0], 15, 63 + menuState[5] * 20, 0x14);
                break;
            case 4:
                graphics.drawString("长靴类", 25, 42, 0x14);
                graphics.setColor(207, 221, 50);
                for (int i = 0; i <= 5; i++) graphics.drawString(bootItems[i][0], 15, 63 + i * 20, 0x14);
                graphics.setColor(250, 194, 33);
                graphics.drawString(bootItems[menuState[5]][0], 15, 63 + menuState[5] * 20, 0x14);
                break;
            case 5:
                graphics.drawString("精力剂", 25, 42, 0x14);
                graphics.setColor(229, 0, 58);
                for (int i = 0; i <= 5; i++) graphics.drawString(powerItems[i][0], 15, 63 + i * 20, 0x14);
                graphics.setColor(250, 194, 33);
                graphics.drawString(powerItems[menuState[5]][0], 15, 63 + menuState[5] * 20, 0x14);
                break;
            case 6:
                graphics.drawString("神力剂", 25, 42, 0x14);
                graphics.setColor(0, 158, 230);
                for (int i = 0; i <= 5; i++) graphics.drawString(divineItems[i][0], 15, 63 + i * 20, 0x14);
                graphics.setColor(250, 194, 33);
                graphics.drawString(divineItems[menuState[5]][0], 15, 63 + menuState[5] * 20, 0x14);
                break;
        }

        graphics.drawString("金钱:" + playerStats[6], 125, 59, 0x21);
        graphics.drawImage(portrait, 65, 61, 0x14);
        graphics.setColor(0, 255, 0);
        drawItemDetail(menuState[0]);
    }

    /**
     * Compute stat bonuses and price for the currently selected item; when buying
     * in the shop they are drawn as well.
     * @param category item category 1..6
     */
    private void drawItemDetail(int category) {
        String attack   = "攻击+";
        String defense  = "防御+";
        String hit      = "命中+";
        String dodge    = "闪避+";
        String crit     = "暴击+";
        String price    = "[$:";
        int    tier    = 0;

        // In the buy list the tier is cursor + 1 because cursor and table row match; in the owned
        // lists it is the table row of the highlighted entry + 1.
        if (uiMode == 2 && menuState[2] != 2) {
            // Buying: tier = current index in full unfiltered list
            tier = menuState[5] + 1;
        } else {
            // Selling / equip panel: tier = selected visible item index + 1
            tier = visibleItemIndices[menuState[5]] + 1;
        }

        // Bonuses grow linearly with tier and use the same steps as recalcStats: a weapon at tier
        // 3 gives attack +150 and hit and critical +15 each at price 2250, and its description
        // shows the sell price 1125.
        switch (category) {
            case 1: // 头盔类
                attack  += "0";
                defense += tier * 5;
                hit     += "0";
                dodge   += tier * 2;
                crit    += "0";
                itemPrice = tier * 250;
                price   += itemPrice + "]";
                itemDescription = defense + "[$:" + itemPrice / 2 + "]";
                break;
            case 2: // 武器类
                attack  += tier * 50;
                defense += "0";
                hit     += tier * 5;
                dodge   += "0";
                crit    += tier * 5;
                itemPrice = tier * 750;
                price   += itemPrice + "]";
                itemDescription = attack + "[$:" + itemPrice / 2 + "]";
                break;
            case 3: // 铠甲类
                attack  += "0";
                defense += tier * 10;
                hit     += tier * 3;
                dodge   += tier * 5;
                crit    += "0";
                itemPrice = tier * 500;
                price   += itemPrice + "]";
                itemDescription = defense + "[$:" + itemPrice / 2 + "]";
                break;
            case 4: // 长靴类
                attack  += "0";
                defense += tier * 6;
                hit     += "0";
                dodge   += tier * 3;
                crit    += tier * 2;
                itemPrice = tier * 400;
                price   += itemPrice + "]";
                itemDescription = defense + "[$:" + itemPrice / 2 + "]";
                break;
            case 5: // 精力恢复剂
                attack  = "一次使用";
                defense = "恢复体力";
                hit     = "精力+" + tier * 100;
                dodge   = "无冷却时间";
                crit    = "";
                itemPrice = tier * 50;
                price   += itemPrice + "]";
                itemDescription = hit + "[$:" + itemPrice / 2 + "]";
                break;
            case 6: // 神力恢复剂
                attack  = "一次使用";
                defense = "恢复精神";
                hit     = "神力+" + tier * 50;
                dodge   = "无冷却时间";
                crit    = "";
                itemPrice = tier * 100;
                price   += itemPrice + "]";
                itemDescription = hit + "[$:" + itemPrice / 2 + "]";
                break;
        }

        // Only the buy list draws the full stat lines; in the pause menu the values are just
        // computed, and shopMainPage is cleared so the next pass skips them.
        if (uiMode == 2 && menuState[2] != 2) {
            graphics.drawString(attack,  125,  95, 0x21);
            graphics.drawString(defense, 125, 112, 0x21);
            graphics.drawString(hit,     125, 129, 0x21);
            graphics.drawString(dodge,   125, 146, 0x21);
            graphics.drawString(crit,    125, 163, 0x21);
            graphics.setColor(250, 194, 33);
            graphics.drawString(price,   125, 179, 0x21);
        } else if (uiMode != 2) {
            shopMainPage = false;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Stats Recalculation
    // ─────────────────────────────────────────────────────────────────────────

    /** Recalculate all player derived stats from equipment. */
    private void recalcStats() {
        // Each bonus is (row + 1) times a fixed step, and attack and defence add the base values.
        // With every slot on row 0 and base attack 20, defence 10: attack 70, defence 31, hit 8,
        // dodge 10, critical 7.
        maxStats[3] = playerStats[3] + (equipIndex[1] + 1) * 50;
        maxStats[4] = playerStats[4] + (equipIndex[0] + 1) * 5 + (equipIndex[2] + 1) * 10 + (equipIndex[3] + 1) * 6;
        maxStats[5] = (equipIndex[1] + 1) * 5 + (equipIndex[2] + 1) * 3;               // hit
        maxStats[6] = (equipIndex[0] + 1) * 2 + (equipIndex[2] + 1) * 5 + (equipIndex[3] + 1) * 3; // dodge
        maxStats[7] = (equipIndex[1] + 1) * 5 + (equipIndex[3] + 1) * 2;               // critical
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Message Box
    // ─────────────────────────────────────────────────────────────────────────

    /** Draw a small centred message box with the given text. */
    private void showMessage(String message) {
        // A 100 by 20 box, 2000 pixels, built on each call.
        int[] box = new int[2000];
        for (int i = 0; i < box.length; i++) box[i] = 0x7F000000;
        graphics.setColor(0, 255, 0);
        graphics.drawRect(36, 99, 101, 21);
        graphics.drawRGB(box, 0, 100, 37, 100, 100, 20, true);
        graphics.drawString(message, 88, 118, 0x21);
        // Resetting menuState[4] makes each shop message appear only once.
        menuState[4] = 0;
        flushGraphics();
    }
}
