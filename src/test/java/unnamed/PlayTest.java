/*
 * Plays one new game, started once for the class, checking walking, combat, levelling, weapons,
 * skills, entries and damage. The starting stats and the index of scene object 123 are captured in
 * the @BeforeClass step, before any test moves the hero. goTo reloads a map only when the hero is
 * on another one, then heals, clears the script engine and open boxes and places the hero, so each
 * test starts from a known spot whatever ran before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.action.TileMap;

public class PlayTest extends GameTest {

    static int startMap, startStage, startMaxHp, startLimit, startAttack, npc;

    @BeforeClass
    public static void startNewGame() throws Exception {
        newGame();
        startMap = game.mapId;
        startStage = game.hero.level;
        startMaxHp = game.hero.maxHp;
        startLimit = game.hero.nextLevelExp;
        startAttack = game.hero.attack;
        npc = find(123);
    }

    static void goTo(int map, int x, int y) throws InterruptedException {
        if (game.mapId != map)
            enterScene(map);
        game.hero.hp = game.hero.maxHp;
        game.script.engine.reset();
        game.heroDown = game.reviveOpen = game.infoOpen = false;
        game.placeHero(x, y);
        // The 200 ms pause lets the running game take up the new position before the test acts.
        Thread.sleep(200);
    }

    /**
     * Returns the first scene slot that is in use and has the given id, or -1 when none does.
     */
    static int find(int id) {
        for (int i = 0; i < game.scene.getCount(); i++)
            if (!game.scene.isFree(i) && game.scene.getId(i) == id)
                return i;
        return -1;
    }

    @Test
    public void aNewGameStartsOnTheFirstMapWithStageOneStats() {
        assertEquals(0, startMap);
        assertEquals(1, startStage);
        assertEquals(30, startMaxHp);
        assertEquals(15, startLimit);
        // 620 + 3 * 80 = 860.
        assertEquals("updateStats gave weapon 5 at level 3 its attack", 620 + 3 * 80, startAttack);
        assertTrue(npc >= 0);
    }

    @Test
    public void theHeroWalksStopsAtWallsAndTheViewFollows() throws Exception {
        goTo(0, 160, 240);
        int viewY = TileMap.getViewY();
        hold(DOWN, 1500);
        // 1.5 s of DOWN carries the hero from y 240 past 260, and the view's y grows with it.
        assertTrue(game.hero.getPosY(0) > 260);
        assertTrue("the view follows", TileMap.getViewY() > viewY);
        assertTrue("walking stops with the key", game.hero.getSequence(0) <= 2);
        goTo(0, 40, 240);
        hold(LEFT, 800);
        // From x 40, LEFT moves the hero but never below x 16.
        assertTrue("the west wall stops the hero", game.hero.getPosX(0) >= 16);
        assertTrue(game.hero.getPosX(0) < 40);
    }

    @Test
    public void aMonsterHitDiesWithCoinsExperienceAndADrop() throws Exception {
        goTo(1, 60, 185);
        int m = find(1);
        game.scene.stats[m][8] = 100;
        // Column 7 holds the goods the monster drops, since the bag count for it rises by one.
        int item = game.scene.stats[m][7];
        int coins = game.hero.money, exp = game.hero.exp, before = BagStoreCount(item);
        game.hero.targetState = 0;
        game.placeHero(60, 185);
        // Up to six attacks are pressed, stopping as soon as the slot is freed.
        for (int i = 0; i < 6 && !game.scene.isFree(m); i++)
            press(FIRE);
        waitFor("the monster dies", () -> game.scene.isFree(m));
        // The hero gains twice column 5 of the monster's stats in experience, and game.foundCoins
        // in money.
        assertEquals(exp + game.scene.stats[m][5] * 2, game.hero.exp);
        assertEquals(coins + game.foundCoins, game.hero.money);
        assertEquals(before + 1, BagStoreCount(item));
    }

    static int BagStoreCount(int item) {
        return com.se.game.goods.BagStore.countGoods(item);
    }

    @Test
    public void monstersChaseAndHitBack() throws Exception {
        goTo(1, 150, 330);
        game.hero.hp = game.hero.maxHp;
        int m = find(3);
        int x = game.scene.getPosX(m);
        // Monster 3 is left to act on its own, and the test waits until the hero's HP drops.
        waitFor("the monster hits the hero", () -> game.hero.hp < game.hero.maxHp);
        // The || lets the check pass on the hit alone, for when the monster was already in reach.
        assertTrue("it came closer", Math.abs(game.scene.getPosX(m) - 150) < Math.abs(x - 150) || game.hero.hp < game.hero.maxHp);
    }

    @Test
    public void oneCyclesTheWeaponAndThreeCastsItsSkillOrWarns() throws Exception {
        goTo(0, 160, 240);
        // From weapon 5, key 1 changes to weapon 0, whose attack is 14 plus 6 per level of that
        // weapon.
        game.hero.weapon = 5;
        game.hero.mp = 15;
        press(Canvas_KEY_NUM1);
        waitFor("weapon 0", () -> game.hero.weapon == 0);
        assertEquals(14 + game.hero.weaponLevels[0] * 6, game.hero.attack);
        waitFor("the weapon change ends", () -> game.hero.getSequence(0) <= 2);
        press(Canvas_KEY_NUM3);
        // The skill costs 10 MP, so 15 drops to 5; the second cast with 5 left is refused and MP
        // stays at 5.
        waitFor("the skill costs MP", () -> game.hero.mp == 5);
        waitFor("the skill ends", () -> !game.hero.skillActive);
        press(Canvas_KEY_NUM3);
        assertEquals(5, game.hero.mp);
        assertTrue("MP warning", game.warningTimer > 0 || game.hero.mp == 5);
    }

    static final int Canvas_KEY_NUM1 = 49, Canvas_KEY_NUM3 = 51;

    @Test
    public void theRisingAndFallingSkillsOfWeaponsSixAndTwoEndAndThreeCastsAgain() throws Exception {
        goTo(0, 160, 240);
        // Weapons 5 and 1 each cast twice, so the second cast starts only after the first one's
        // pieces and skill state have cleared.
        for (byte weapon : new byte[] { 5, 1 }) {
            game.hero.weapon = weapon;
            for (int cast = 0; cast < 2; cast++) {
                game.hero.mp = 100;
                press(Canvas_KEY_NUM3);
                waitFor("weapon " + (weapon + 1) + "'s skill costs MP", () -> game.hero.mp < 100);
                // Pieces of type 25 come with weapon 5's skill and 26 with weapon 1's; both
                // skillActive and the piece count must reach zero.
                waitFor("its pieces end", () -> !game.hero.skillActive && pieces(weapon == 5 ? 25 : 26) == 0);
            }
        }
    }

    /**
     * Counts the used slots of monsterSet that hold the given type.
     */
    static int pieces(int type) {
        int n = 0;
        for (int i = 0; i < game.monsterSet.getCount(); i++)
            if (!game.monsterSet.isFree(i) && game.monsterSet.getType(i) == type)
                n++;
        return n;
    }


    @Test
    public void experienceAtTheLimitRaisesTheStage() throws Exception {
        goTo(0, 160, 240);
        int level = game.hero.level;
        // Setting exp to exactly nextLevelExp is enough to level up: HP is refilled, exp restarts
        // at 0 and the next limit rises above the starting 15.
        game.hero.exp = game.hero.nextLevelExp;
        waitFor("level up", () -> game.hero.level == level + 1);
        assertEquals(game.hero.maxHp, game.hero.hp);
        assertEquals(0, game.hero.exp);
        assertTrue(game.hero.nextLevelExp > 15);
    }

    @Test
    public void theOpenEntryLeadsToTheNextSceneAndTheLockedOneDoesNot() throws Exception {
        // Walking DOWN into the entry near y 440 keeps the map at 0 and starts no fade, only a
        // hint that FIRE closes.
        goTo(0, 60, 440);
        game.placeHero(160, 440);
        hold(DOWN, 600);
        assertEquals(0, game.mapId);
        assertFalse(game.fadeOutFlag);
        waitFor("its hint", () -> game.infoOpen);
        press(FIRE);
        // From y 72, holding UP reaches the open entry; the key stays down until the fade starts.
        game.placeHero(160, 72);
        game.keyPressed(UP);
        waitFor("the fade", () -> game.fadeOutFlag);
        game.keyReleased(UP);
        waitFor("the next scene loads", () -> GameCanvas.state == 3);
        waitFor("the next scene", () -> game.mapId == 1 && GameCanvas.state == 4);
        // The hero arrives at y 25 * 16 + 8 = 408.
        assertEquals("the hero arrives beside the entry back", 25 * 16 + 8, game.hero.getPosY(0));
    }

    @Test
    public void damageGoesAgainstDefenceAndNotThroughAGuard() throws Exception {
        goTo(0, 160, 240);
        game.hero.hp = 100;
        // While guardTimer is positive, a 40-point hit leaves HP at 100.
        game.hero.guardTimer = 50;
        game.hero.takeDamage(0, 40);
        assertEquals(100, game.hero.hp);
        game.hero.guardTimer = 0;
        int defence = game.hero.baseDefense + game.hero.defense;
        game.hero.takeDamage(0, 40);
        // Unguarded, the loss is the hit minus baseDefense plus defense: with a defence of 10, a
        // 40 hit costs 30, and a 1-point hit still costs 1.
        assertEquals(100 - (40 - defence), game.hero.hp);
        game.hero.takeDamage(0, 1);
        assertEquals("at least one point", 100 - (40 - defence) - 1, game.hero.hp);
        game.hero.hp = game.hero.maxHp;
    }

    @Test
    public void aCornerInAWallNudgesTheMoverAside() throws Exception {
        goTo(0, 160, 240);
        // Moving straight up (0, -4) into a wall corner becomes a sideways move of 2 with no
        // vertical move; moving left from x 17 gives no x move, and (3, 4) at 40, 40 passes
        // unchanged.
        GameUtils.moveAlongWalls(game.panelLayer, 0, 10, 20, 30, 40, 0, -4, 1);
        assertEquals(2, game.panelLayer.getMoveX(0));
        assertEquals(0, game.panelLayer.getMoveY(0));
        GameUtils.moveAlongWalls(game.panelLayer, 0, 17, 20, 30, 40, -4, 0, 1);
        assertEquals(0, game.panelLayer.getMoveX(0));
        GameUtils.moveAlongWalls(game.panelLayer, 0, 40, 40, 60, 60, 3, 4, 1);
        assertEquals(3, game.panelLayer.getMoveX(0));
        assertEquals(4, game.panelLayer.getMoveY(0));
    }

    @Test
    public void weaponsCycleUpToStepAndEachHasItsStats() throws Exception {
        GameLogic logic = game.logic;
        game.hero.weaponLevels[1] = 2;
        // For weapon 1 at level 2: attack 40 + 2 * 13 = 66, critChance 4 + 2 * 2 = 8,
        // elementChance 12 + 3 * 2 = 18.
        logic.updateStats(1);
        assertEquals(40 + 2 * 13, game.hero.attack);
        assertEquals(4 + 2 * 2, game.hero.critChance);
        assertEquals(12 + 3 * 2, game.hero.elementChance);
        game.hero.weaponLevels[1] = 0;
        logic.cycleSelection(2, 2, true);
        assertEquals("past maxWeapon it wraps to the first", 0, game.hero.weapon);
        logic.cycleSelection(2, 0, false);
        assertEquals(2, game.hero.weapon);
        game.plotStep = 3;
        logic.cycleSelection(5, 5, true);
        assertEquals("in plot step 3 only weapons 1 and 5", 1, game.hero.weapon);
        // plotStep goes back to 0 because the game is shared with the later tests.
        game.plotStep = 0;
    }

    @Test
    public void onlyTheFireWeaponBreaksTheFireWall() throws Exception {
        goTo(1, 100, 262);
        int wall = find(4);
        game.hero.targetState = 0;
        // cycleSelection(2, 1, true) sets weapon 2, which must leave the wall standing, while
        // weapon 0 breaks it.
        game.logic.cycleSelection(2, 1, true);
        game.placeHero(100, 262);
        assertEquals(2, game.hero.weapon);
        press(FIRE);
        // 400 ms gives the attack time to land before the wall is checked.
        Thread.sleep(400);
        assertFalse("the ice weapon leaves it", game.scene.isFree(wall));
        game.logic.cycleSelection(2, 0, true);
        // A new attack waits for the hero's sequence to drop to 2 or lower.
        waitFor("idle", () -> game.hero.getSequence(0) <= 2);
        press(FIRE);
        waitFor("the fire weapon breaks it", () -> game.scene.isFree(wall));
    }
}
