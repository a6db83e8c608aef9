/*
 * Runs one loop thread that steps a small state machine (0 loading, 1 title, 3 loading a scene, 4
 * play) about every 80 ms. Other code asks for a state with enterState, and the loop applies it at
 * the top of its next frame. load runs once on that thread before the loop starts; it fills the
 * sprite caches, tables and menu images, then switches to the title. Key events and paint both
 * branch on state. In play, a key goes to the first open layer among the revive prompt, the menu
 * and the dialog, and otherwise to the hero. The public flags and timers are shared: keys and
 * Script commands set them, and paint reads them and counts them down.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.action.ImageLoader;
import com.action.SpriteCache;
import com.action.SpriteLayer;
import com.action.SpriteList;
import com.action.TileMap;
import com.se.base.ResourceReader;
import com.se.game.goods.BagStore;
import com.se.game.goods.GoodsData;
import com.se.game.goods.GoodsManager;
import com.se.game.goods.ItemBag;
import com.se.game.goods.MonsterTable;
import com.zt.str.TextPager;

/**
 * The game's one canvas: its loop thread runs the loading screen, the title menu and the play.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * screenHeight is also the height the sprite layer spans, because the constructor passes it to
     * SpriteLayer.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    // 0 loading, 1 title menu, 3 load a scene, 4 play
    static byte state = 0;
    /**
     * A pending state that the loop compares with state once per frame; a value set here takes
     * effect only on the loop thread.
     */
    static byte nextState = 0;
    /**
     * This is the loop's condition. Once it is cleared, the loop finishes its current frame,
     * leaves, and clears thread.
     */
    static boolean running;
    /**
     * Non-null from startThread until run returns, so at most one loop thread runs at a time.
     */
    static Thread thread;

    public GameMidlet midlet;
    public Hero hero;
    public EnemyManager scene;
    public ActorLogic monsterSet;
    public SubMenu panelLayer;
    public GameLogic logic;
    public Script script;
    public GameMenu menu;
    public TextPager textPanel;
    public SaveManager saveManager;
    public MonsterTable statTable;
    public SpriteLayer layer;
    /**
     * Indexed by the type stored in each layer entry: 0 panelLayer, 1 scene, 2 monsterSet, 3 hero.
     */
    public SpriteList[] lists;
    /**
     * Set only while load runs. paintLoading draws it when it is non-null.
     */
    public SpriteAnimation loading;
    public Image[] alertImages;
    public Random random = new Random();

    /**
     * The scene loadScene opens. It also picks the row of unlocked, so it must stay below 16.
     */
    public byte mapId;
    /**
     * The entry type that loadScene(true) puts the hero beside.
     */
    public byte roomIndex;
    public int plotStep;
    public int startX;
    public int startY;
    public int nextPhase = 1;
    public int menuMode;
    /**
     * keyRevive spends one per revival. When it reaches 0, the prompt offers only the return to
     * the title.
     */
    public int reviveLeft = 1;
    public int dialogFlag;
    public int foundItemIndex;
    public int foundCoins;
    public int loadStep;
    /**
     * Counts frames of the fade to black in paintPlay.
     */
    public int fadeTimer;
    /**
     * Cursor of the three-item menu (items, save, title). It wraps modulo 3.
     */
    public int menuCursor;
    public boolean bagOpen;

    public boolean menuOpen;
    public boolean menuFlag;
    public boolean infoOpen;
    public boolean heroDown;
    public boolean hintReady = true;
    public boolean fadeOutFlag;
    public boolean fadeDone;
    public boolean reviveOpen;
    public boolean skipMoveFlag;
    public boolean sfxPending;
    public boolean fullVersion;

    /**
     * These timers count frames down in paintHud. Only the first nonzero one, in the order listed,
     * is shown and counted down.
     */
    public int warningTimer;
    public int alertTimer;
    public int noticeTimer;
    public int saveToast;
    public int coinFoundTimer;
    public int bagFullTimer;

    // unlocked[map][entry type]: true when that entry lets the hero through
    public boolean[][] unlocked = new boolean[16][16];
    public int[] stageFlags = new int[61];

    /**
     * Every subsystem gets this canvas. lists and layer must exist before any painting, because
     * paintExtra reads lists.
     */
    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        textPanel = new TextPager(null, 0, 0);
        saveManager = new SaveManager(this);
        logic = new GameLogic(this);
        hero = new Hero(this);
        scene = new EnemyManager(this);
        monsterSet = new ActorLogic(this);
        panelLayer = new SubMenu(this);
        lists = new SpriteList[] { panelLayer, scene, monsterSet, hero };
        // Each layer entry holds a type and an id. The type picks the list from lists and the id
        // goes to that list's onPaintItem, so types must lie in 0..3.
        layer = new SpriteLayer(4, 260, 0, screenHeight) {
            public void paintExtra(Graphics g, int i, int j) {
                lists[getType(i, j)].onPaintItem(g, getId(i, j));
            }
        };
        script = new Script(this);
    }

    /**
     * This only records the request. run performs it on the loop thread at the start of the next
     * frame.
     */
    public static final void enterState(byte s) {
        nextState = s;
    }

    /**
     * Music stops at once, but the loop runs to the end of its current frame before it exits.
     */
    public static final void stopThread() {
        running = false;
        GameUtils.stopMusic();
    }

    /**
     * Does nothing while thread is non-null. After stopThread, a new loop can start only once run
     * has returned and cleared thread.
     */
    public final void startThread() {
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void showNotify() {
        GameUtils.scrollLocked = false;
    }

    public void hideNotify() {
        GameUtils.stopMusic();
    }

    /**
     * For b > a the result lies in a .. b-1. The remainder of nextInt() by (b - a) lies strictly
     * between -(b - a) and b - a, and abs folds it into 0 .. b-a-1. For example, a=3, b=7 and
     * nextInt -10 give -10 % 4 = -2, abs gives 2, and the result is 5.
     */
    public final int randomRange(int a, int b) {
        return a + Math.abs(random.nextInt() % (b - a));
    }

    /**
     * Each call is one step of the loading bar. repaint followed by serviceRepaints paints right
     * away, while load is still working on the loop thread. The frame is reset whenever nextFrame
     * returns true.
     */
    public final void advanceLoading() {
        loadStep++;
        if (loading != null && loading.nextFrame())
            loading.resetFrame();
        repaint();
        serviceRepaints();
    }

    /**
     * An IOException in load is printed and the loop still starts.
     */
    public final void run() {
        try {
            load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (running) {
            long start = System.currentTimeMillis();
            if (nextState != state) {
                // A request for 3 coming from the title starts a game, and one from anywhere else
                // reloads the scene. Both calls set state and nextState themselves rather than
                // copying nextState.
                if (nextState == 3 && state == 1)
                    startGame();
                else if (nextState == 3)
                    loadScene(true);
                else
                    state = nextState;
            }
            // Called on every frame while the title is shown.
            if (state == 1)
                GameUtils.playMusic((byte) -1);
            repaint();
            serviceRepaints();
            // Pads each frame to 80 ms, with a floor of 10 ms. A 50 ms frame sleeps 30 ms, and a
            // 75 ms frame (wait 5) sleeps 10 ms.
            long wait = 80 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
            }
        }
        // Lets startThread start a fresh loop later.
        thread = null;
    }

    // the loading screen's work: palette, sprites, tables, menu images
    final void load() throws IOException {
        // The loading animation is set up first so that the following advanceLoading calls have
        // something to draw.
        SpriteAnimation animation = new SpriteAnimation();
        animation.loadImages("/image/load", 2);
        animation.loadAnimation("/image/load.ani");
        loading = animation;
        advanceLoading();
        ImageLoader.loadPalette("main.pal");
        new TileMap(screenWidth, screenHeight, 16, false);
        TileMap.loadSceneIndex();
        SpriteCache.initSlots(40, 26);
        // Sprite ids and the third argument go together: hero 0 with 0, weapons 1..6 with 1..6,
        // ids 20..28 with 7..15, and ids 300..309 with 16..25. For example, i=5 in the second loop
        // gives id 25, "bolt" and 12.
        SpriteCache.loadCharacter((short) 0, "hero", 0);
        for (int i = 1; i <= 6; i++)
            SpriteCache.loadCharacter((short) i, "weapon", i);
        advanceLoading();
        for (int i = 0; i < 9; i++)
            SpriteCache.loadCharacter((short) (20 + i), i == 5 ? "bolt" : i == 6 ? "rain" : "effect", 7 + i);
        for (int i = 0; i < 10; i++)
            SpriteCache.loadCharacter((short) (300 + i), "effect", 16 + i);
        advanceLoading();
        statTable = new MonsterTable();
        ResourceReader reader = new ResourceReader("/da/monster.tbl");
        statTable.load(reader);
        reader.close();
        GoodsData.load("/da/goods.tbl");
        GoodsManager.load("/da/shop.lst");
        // The same paging values that keyMenu sets on BagStore.bag when the item bag opens.
        GoodsManager.bag.setStepAndLimit(1, 8);
        saveManager.loadType();
        advanceLoading();
        alertImages = new Image[4];
        for (int i = 0; i < alertImages.length; i++)
            alertImages[i] = com.se.base.ImageLoader.loadImage("/image/alert" + i + ".dat");
        GameUtils.loadImageData("/image/info.dat");
        // The more-games link is enabled only when text 1 was loaded and is not empty.
        if (GameUtils.texts[1] != null && GameUtils.texts[1].length() > 0) {
            GameUtils.moreGamesUrl = GameUtils.texts[1];
            GameUtils.hasMoreGames = true;
        }
        menu = new GameMenu(this);
        menu.loadImages();
        loading = null;
        animation.unload();
        // Setting both fields leaves no pending change, so the loop's next frame simply stays at
        // the title.
        state = nextState = 1;
    }

    // enterState(3) from the title: a new game, or the saved one when skipMoveFlag
    final void startGame() {
        // The state-3 loading screen is painted once before the reset work begins.
        state = 3;
        repaint();
        serviceRepaints();
        GameUtils.stopMusic();
        script.engine.releaseAll();
        script.values = new int[script.count = 8];
        BagStore.init(40, 5);
        // Clears every unlock from an earlier game. loadScene then rebuilds the open entries of
        // each scene it loads.
        unlocked = new boolean[16][16];
        heroDown = reviveOpen = menuOpen = infoOpen = false;
        hero.resetAll();
        // A set skipMoveFlag takes the saved game from slot 1 instead of a new one, and is cleared
        // so that it affects only this start.
        if (skipMoveFlag) {
            skipMoveFlag = false;
            saveManager.loadGame(1);
        } else {
            saveManager.resetState();
            hero.levelUp();
            roomIndex = 0;
            loadScene(true);
        }
    }

    // the scene of mapId; atEntry: the hero arrives beside the entry of type roomIndex, as through a door
    final void loadScene(boolean atEntry) {
        // While state is 3, paint shows the loading text instead of play.
        state = 3;
        TileMap.loadSceneByUid((short) mapId, (byte) 0);
        // All three lists are emptied before loadObjects fills them from the new scene.
        panelLayer.resetAll();
        monsterSet.resetAll();
        scene.resetAll();
        TileMap.loadObjects(panelLayer, monsterSet, scene);
        nextPhase = mapId + 1;
        scene.loadResources();
        scene.plotTriggersEnabled = true;
        // A failure to add the "say" script is printed and the scene still loads.
        try {
            script.engine.addScript("say");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Marks every entry type that the scene has (entry[0] != -1) with entry[4] == 0 as open.
        // Marks are only ever set here, so types unlocked earlier stay unlocked.
        for (int t = 0; t < unlocked[mapId].length; t++) {
            short[] entry = TileMap.findEntryByType((byte) t);
            if (entry[0] != -1 && entry[4] == 0)
                unlocked[mapId][t] = true;
        }
        if (atEntry) {
            short[] entry = TileMap.findEntryByType(roomIndex);
            // Compared in pixels: an entry in the top half of the map puts the hero 2 rows below
            // its bottom (entry[0] + entry[2] + 2), and any other entry puts him 2 rows above it.
            // For example, entry {3, 10, 2, 2} on a 640-pixel map gives 48 < 320 and row 7, so y =
            // 120 and x = 160 + 16 + 8 = 184.
            int row = entry[0] * 16 < TileMap.getMapHeight() / 2 ? entry[0] + entry[2] + 2 : entry[0] - 2;
            placeHero(entry[1] * 16 + entry[3] * 8 + 8, row * 16 + 8);
        }
        logic.updateStats(hero.weapon);
        // Both fields are set to 4, so the loop sees no pending request once play begins.
        state = nextState = 4;
    }

    /**
     * Clears any fade and re-creates the hero's two entries at (x, y). Entry 0 uses sprite 0, and
     * entry 5 uses weapon + 1, one of the weapon sprites 1..6 loaded in load.
     */
    final void placeHero(int x, int y) {
        hero.blocked = fadeOutFlag = fadeDone = false;
        fadeTimer = 0;
        hero.insertEntry(0, x, y, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, hero.targetState, (short) 0);
        hero.insertEntry(5, x, y, (short) (hero.weapon + 1), (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, hero.targetState, (short) 0);
        GameUtils.centerCamera(hero);
        menuFlag = true;
    }

    protected void keyPressed(int keyCode) {
        int key = toKey(keyCode);
        if (state == 1) {
            menu.keyPressed(key);
        } else if (state == 4) {
            if (reviveOpen) {
                keyRevive(key);
                return;
            }
            if (menuOpen) {
                keyMenu(key);
                return;
            }
            if (infoOpen) {
                // 5 pages the dialog, and closes it after its last page
                if (key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
                    // The dialog closes only when the current page equals the page count, and that
                    // also releases command 1 in Script.
                    if (textPanel.getCurrentPage() < textPanel.getPageCount()) {
                        textPanel.nextPage();
                    } else {
                        infoOpen = false;
                        script.dialogDone = true;
                    }
                }
                return;
            }
            hero.actionPending = true;
            hero.handleKey(key, true);
        }
    }

    /**
     * Releases reach the hero even while a menu or dialog is open, so a key pressed before it
     * opened does not stay held.
     */
    protected void keyReleased(int keyCode) {
        if (state == 4) {
            hero.actionPending = false;
            hero.handleKey(toKey(keyCode), false);
        }
    }

    // arrows and fire as game actions, every other key as its raw code
    final int toKey(int keyCode) {
        // Only codes -1..-5 become game actions. Soft keys such as -6 and -7, and the number keys,
        // stay raw, which is why the menu and revive code test them directly.
        return keyCode <= -1 && keyCode >= -5 ? getGameAction(keyCode) : keyCode;
    }

    // the right soft key's menu (menuMode 0), or the left soft key's shop (5) or its notice (4)
    final void keyMenu(int key) {
        boolean up = key == Canvas.UP || key == Canvas.KEY_NUM2, down = key == Canvas.DOWN || key == Canvas.KEY_NUM8, fire = key == Canvas.FIRE || key == Canvas.KEY_NUM5;
        // The shop (mode 5) works on GoodsManager's bag and every other mode on BagStore's.
        ItemBag bag = menuMode == 5 ? GoodsManager.bag : BagStore.bag;
        // The right soft key first closes the item bag if it is open, and only then closes the
        // whole menu.
        if (key == -7) {
            if (bagOpen) {
                bagOpen = false;
            } else {
                menuOpen = false;
                menuMode = 0;
                GameUtils.scrollLocked = false;
                menuFlag = true;
            }
        } else if (menuMode == 5 || bagOpen) {
            // Keys 7, *, 0, 9 and # pick quick slots 0..4, the order of the hint drawn in
            // paintMenu and the 5 slots given to BagStore.init.
            int slot = key == Canvas.KEY_NUM7 ? 0 : key == Canvas.KEY_STAR ? 1 : key == Canvas.KEY_NUM0 ? 2 : key == Canvas.KEY_NUM9 ? 3 : key == Canvas.KEY_POUND ? 4 : -1;
            if (up)
                bag.moveBack();
            else if (down)
                bag.advanceOne();
            else if (bag.getTotal() == 0)
                return;
            else if (fire && menuMode == 5) {
                // buying spends the hero's money and puts the goods in the bag
                if (hero.money >= GoodsManager.getCurrentGoodsValue()) {
                    // Money is taken only when isFull returns 0. Any other result sets
                    // bagFullTimer to 50, which paintHud shows as the full-bag notice.
                    if (BagStore.isFull(bag.getCurrentGoodsId(), 1) == 0)
                        hero.money -= GoodsManager.getCurrentGoodsValue();
                    else
                        bagFullTimer = 50;
                }
            } else if (fire && menuMode == 0) {
                hero.useItem(bag.getCurrentGoodsId());
            } else if (slot >= 0 && menuMode == 0) {
                BagStore.bindSlot(slot);
            }
        } else if (menuMode == 0) {
            if (up)
                menuCursor = (menuCursor + 2) % 3;
            else if (down)
                menuCursor = (menuCursor + 1) % 3;
            else if (fire && menuCursor == 0) {
                bagOpen = true;
                // The item bag's paging is set again each time it opens.
                BagStore.bag.setStepAndLimit(1, 8);
            }
            else if (fire && menuCursor == 1) {
                saveManager.saveGame(1);
                saveManager.saveType();
            } else if (fire && menuCursor == 2) {
                menuOpen = false;
                toTitle();
            }
        }
    }

    final void keyRevive(int key) {
        // Fire, 5 or the left soft key revive while any revivals are left, with full HP and MP and
        // both hero sequences restarted. With none left, the same keys return to the title, as the
        // right soft key always does.
        if (key == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6) {
            if (reviveLeft > 0) {
                reviveLeft--;
                hero.hp = hero.maxHp;
                hero.mp = hero.maxMp;
                heroDown = reviveOpen = false;
                hero.setSequence(0, hero.targetState, 0);
                hero.setSequence(5, hero.targetState, 0);
                menuFlag = true;
            } else {
                toTitle();
            }
        } else if (key == -7) {
            toTitle();
        }
    }

    /**
     * Sets state directly instead of through enterState, so the very next paint already draws the
     * title.
     */
    final void toTitle() {
        reviveOpen = heroDown = false;
        menu.state = GameMenu.STATE_MAIN;
        menu.cursor = 0;
        state = nextState = 1;
    }

    protected void paint(Graphics g) {
        // Clears any translation left from earlier drawing, such as the shake in paintPlay, and
        // clips to the screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
        if (state == 0) {
            paintLoading(g);
        } else if (state == 1) {
            menu.paint(g);
        } else if (state == 3) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.drawString("载入中...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        } else if (state == 4) {
            paintPlay(g);
        }
    }

    final void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (loading != null)
            loading.drawFrame(g, screenWidth / 2 - 16, screenHeight / 2 - 40);
        g.setColor(0xffffff);
        g.drawRect(40, screenHeight / 2 + 20, 160, 8);
        // The fill is at most 156 pixels, full at loadStep 30, using integer division. The four
        // steps in load give 4 * 156 / 30 = 20 pixels.
        g.fillRect(42, screenHeight / 2 + 22, Math.min(156, loadStep * 156 / 30), 5);
    }

    final void paintPlay(Graphics g) {
        // Scripts advance once per painted play frame, so their commands, scene loads included,
        // run inside paint.
        script.engine.update();
        GameUtils.applyShake(g);
        TileMap.scroll();
        TileMap.paint(g);
        // Each list hands its entries to layer, and paintVisible then draws them through
        // paintExtra.
        for (int i = 0; i < lists.length; i++)
            lists[i].paintAll(g, layer, true);
        layer.paintVisible(g);
        // The HUD and panels are drawn after the translation is cleared, so the shake and map
        // scroll do not move them.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
        paintHud(g);
        // the NPC talks again once the hero has stepped away from it
        if (!hero.nearTarget)
            hero.triggered = false;
        if (infoOpen) {
            GameUtils.drawPanel(g, 0x333333, 10, 200, 220, 96, menu.images[7], menu.images[8]);
            textPanel.render(g, 20, 214);
        }
        if (fadeOutFlag) {
            g.setColor(0);
            // Alpha rises by 40 per frame: 40, 80, up to 240 at frame 6, then min(255, 280) = 255
            // at frame 7, where the fade ends.
            GameUtils.fillTranslucentRect(g, 0, 0, screenWidth, screenHeight, Math.min(255, ++fadeTimer * 40));
            if (fadeTimer >= 7) {
                fadeOutFlag = false;
                fadeDone = true;
            }
        }
        if (menuOpen)
            paintMenu(g);
        // The revive prompt is drawn last, over the menu and the dialog.
        if (reviveOpen) {
            GameUtils.drawPanel(g, 0x333333, 40, 110, 160, 96, menu.images[7], menu.images[8]);
            g.setColor(0xffffff);
            g.drawString(reviveLeft > 0 ? "复活(剩余" + reviveLeft + ")" : "返回主菜单", screenWidth / 2, 140, Graphics.HCENTER | Graphics.TOP);
            g.drawString("确定", 50, 190, Graphics.LEFT | Graphics.TOP);
            g.drawString("返回", 190, 190, Graphics.RIGHT | Graphics.TOP);
        }
    }

    final void paintMenu(Graphics g) {
        GameUtils.drawPanel(g, 0x333333, 20, 50, 200, 190, menu.images[7], menu.images[8]);
        g.setColor(0xffffff);
        if (menuMode == 4) {
            g.drawString("商店需要正式版", screenWidth / 2, 120, Graphics.HCENTER | Graphics.TOP);
        } else if (menuMode == 5 || bagOpen) {
            ItemBag bag = menuMode == 5 ? GoodsManager.bag : BagStore.bag;
            g.drawString(menuMode == 5 ? "商店  钱" + hero.money : "物品  7*0#9 快捷栏", 40, 64, Graphics.LEFT | Graphics.TOP);
            // Draws at most 8 rows. It stops early when getIndexAt returns a negative index (the
            // end of a filtered page) or an index past the used slots.
            for (int i = 0, index; i < 8 && (index = bag.getIndexAt(i)) >= 0 && index < bag.getUsedSlots(); i++) {
                int goods = bag.getGoodsIdAt(index);
                g.setColor(index == bag.getCurrentIndex() ? 0xffff00 : 0xffffff);
                g.drawString(GoodsData.getText(goods, 0) + (menuMode == 5 ? "  " + GoodsData.getBuyPrice(goods) : " x" + bag.getCountAt(index)), 40, 84 + i * 18, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            String[] items = { "物品", "保存", "返回主菜单" };
            for (int i = 0; i < items.length; i++) {
                g.setColor(i == menuCursor ? 0xffff00 : 0xffffff);
                g.drawString(items[i], screenWidth / 2, 90 + i * 36, Graphics.HCENTER | Graphics.TOP);
            }
        }
        g.setColor(0xffffff);
        g.drawString("返回", 200, 220, Graphics.RIGHT | Graphics.TOP);
    }

    final void paintHud(Graphics g) {
        g.setColor(0x222222);
        g.fillRect(0, 0, screenWidth, 30);
        g.setColor(0xffffff);
        g.drawString("HP " + hero.hp + "/" + hero.maxHp + " MP " + hero.mp + "/" + hero.maxMp, 2, 1, Graphics.LEFT | Graphics.TOP);
        g.drawString("等级" + hero.level + " 钱" + hero.money, screenWidth - 2, 1, Graphics.RIGHT | Graphics.TOP);
        g.drawString("经验" + hero.exp + "/" + hero.nextLevelExp + " 武器" + (hero.weapon + 1) + " Lv" + (hero.weaponLevels[hero.weapon] + 1), 2, 15, Graphics.LEFT | Graphics.TOP);
        String notice = null;
        // Each timer counts down only while it is the one shown. For example, warningTimer at 3
        // shows its text for 3 frames while the timers after it wait.
        if (warningTimer > 0 && warningTimer-- > 0)
            notice = "魔法不足";
        else if (alertTimer > 0 && alertTimer-- > 0)
            notice = "升级了! 等级" + hero.level;
        else if (noticeTimer > 0 && noticeTimer-- > 0)
            notice = "切换武器";
        else if (saveToast > 0 && saveToast-- > 0)
            notice = "保存成功";
        else if (bagFullTimer > 0) {
            // 50: the bag is full, 20: the item that dropped into it
            notice = bagFullTimer > 20 ? "背包已满" : "获得" + GoodsData.getText(foundItemIndex, 0);
            // A timer started at 50 shows the full-bag text for 30 frames, 50 down to 21, and then
            // drops straight to 0 instead of running on into the found-item text. A timer started
            // at 20 shows the found item for 20 frames.
            bagFullTimer = bagFullTimer == 21 ? 0 : bagFullTimer - 1;
        }
        else if (coinFoundTimer > 0 && coinFoundTimer-- > 0)
            notice = "获得金钱" + foundCoins;
        if (notice != null)
            g.drawString(notice, screenWidth / 2, 250, Graphics.HCENTER | Graphics.TOP);
    }
}
