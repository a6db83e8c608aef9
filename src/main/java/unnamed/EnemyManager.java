/*
 * Runs the per-frame behaviour of enemy sprites held in the slots of a sprite list. Each slot's
 * type code picks an AI branch: chasing, random facing, boss and hunter patterns, or projectile
 * and minion spawning. The same pass handles hits from the hero's attacks, contact damage to the
 * hero, death rewards and plot triggers. Per-slot state lives in parallel arrays indexed by slot,
 * created by loadResources, which must run before onUpdateItem or onPaintItem because both index
 * those arrays without null checks. onUpdateItem calls the helpers each frame, onAnimationEnd
 * reacts when a sequence finishes, and onPaintItem draws icons and the health bar.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.action.SpriteList;
import com.action.TileMap;
import com.se.base.ImageLoader;
import com.se.game.goods.BagStore;

/**
 * Animation sequence numbers are shared across variant types by adding a per-type offset (31 for
 * 204/208, 62 for 205/209, 93 for 206, otherwise 0), so "offset + 5" is the same pose in each
 * type's own block of sequences.
 */
public final class EnemyManager extends SpriteList
{
  /**
   * Back reference used to reach the hero, the other sprite list (monsterSet), the script engine,
   * the stat table and the random source.
   */
  GameCanvas game;
  /**
   * Set by pickIdleState and by onAnimationEnd for types 210 and up; attackCooldown only counts
   * down while this is true.
   */
  public boolean paused;
  /**
   * Set when a type 213 puts a type 308 into this list at sequence 19 frame 34, and cleared when
   * any 308's animation ends; while it is set, updateAggro stops steering toward the hero.
   */
  public boolean bossSpawned;
  /**
   * Per-slot flag checked first by drawEffectImage; while false, that slot's effect icon is not
   * drawn and its timer does not run.
   */
  public boolean[] flashVisible;
  /**
   * Set by drawEffectImage once that slot's imageTimers count has run out.
   */
  public boolean[] finished;
  /**
   * Gate for triggerPlot once a slot's health is at or below 100; each branch of triggerPlot that
   * fires clears it, so only one plot fires while it stays false.
   */
  public boolean plotTriggersEnabled;
  /**
   * Column 0 counts frames up to 20 between behaviour decisions in updateBehavior.
   */
  public byte[][] actionTimers;
  /**
   * Three votes per slot: index 0 leads to chasePlayer, 1 to pickRandomAction, 2 to wander;
   * updateBehavior picks the highest.
   */
  public byte[][] actionScores;
  /**
   * Column 0 is the 50-call warm-up counter used by isCloseAndReady.
   */
  public byte[][] chaseTimers;
  public byte[][] auxTimers;
  /**
   * Remaining frames of the effect stored in stats[idx][4]; set to 100 whenever an effect is
   * applied.
   */
  public byte[] effectTimers;
  /**
   * Last movement pose chosen (3, 4 or 5, matching sequence offsets 3 to 5); effect 2 uses it to
   * pick the frozen standing pose 0, 1 or 2.
   */
  public byte[] moveDirection;
  /**
   * Hero position captured when a type 213 picks sequence 16; onAnimationEnd drops a type 308 at
   * this point when that sequence ends.
   */
  public int targetX;
  public int targetY;
  /**
   * Index into game.alertImages drawn by drawEffectImage for each slot.
   */
  public int[] imageIndex;
  /**
   * Per-slot paint countdown; drawEffectImage decrements it once per draw.
   */
  public int[] imageTimers;
  /**
   * Ten ints per slot: 0 copy of game.nextPhase, 1 initialised flag, 2 current health, 3 damage
   * dealt to the hero, 4 active effect (0 none, 1 to 3), 5 experience base, 6 health at init (bar
   * maximum), 7 drop item index, 8 drop chance percent, 9 state (1 locked by a plot, 2 and 3 draw
   * alert icons).
   */
  public int[][] stats;
  /**
   * Count of live type 200/201 slots, recomputed by periodicSpawnCheck.
   */
  public int activeCount;
  public int maxActive = 6;
  /**
   * One counter shared by every slot that runs periodicSpawnCheck or updateBoss, so several such
   * enemies advance it together each frame.
   */
  public int thinkTimer;
  /**
   * Shared by all slots: while non-zero, checkAttackHit reports no hits. applyDamage sets it to 20
   * when a type 210 or above is hurt.
   */
  public int attackCooldown;
  /**
   * Icons for effects 1 to 3, indexed by stats[idx][4] - 1 in onPaintItem.
   */
  public Image[] buffImages;

  public EnemyManager(GameCanvas game)
  {
    // allocate and setScrollMargin only set up the base list; the per-slot arrays stay null until
    // loadResources runs.
    super(true);
    this.game = game;
    allocate(80, (byte)1);

    setScrollMargin(8);
  }

  /**
   * Handles one slot per frame in a fixed order: frame-triggered spawns, plot lock, plot trigger,
   * menu pause, lazy init, effect countdown, then a type-specific AI branch that ends by sliding
   * the sprite along walls and applying its move. Each type branch returns early, so only one
   * movement path runs per frame.
   */
  public final void onUpdateItem(int idx)
  {
    try
    {
      short type = getType(idx);


      // The enemy's origin-adjusted position plus its size form the body box that tryAttack tests
      // against the hero.
      int rx = getPosX(idx) + getOriginX(idx);
      int ry = getPosY(idx) + getOriginY(idx);
      byte sizeX = getSizeX(idx);
      byte sizeY = getSizeY(idx);
      // Local copies of the move are taken so effect 2 can zero them. Branches that re-read
      // getMoveX/getMoveY instead of these locals are not stopped by that freeze.
      int moveX = getMoveX(idx);
      int moveY = getMoveY(idx);

      // Type 203 puts a type 300 sprite into monsterSet on one exact sequence/frame pair; it fires
      // once per pass through that frame.
      if ((type == 203) && (getSequence(idx) == 124) && (getFrameId(idx) == 49)) {
        game.monsterSet.addToFreeSlot(getPosX(idx), getPosY(idx), (short)300, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
      }

      if ((type == 203) && (getSequence(idx) == 125) && (getFrameId(idx) == 53)) {
        game.monsterSet.addToFreeSlot(getPosX(idx), getPosY(idx) - 20, (short)300, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
      }

      // A slot locked by triggerPlot only keeps moving; it gets no AI, damage or effects.
      if (stats[idx][9] == 1) {
        applyMove(idx);
        return;
      }
      // Checked before the menu test, so the plot can trigger even while the menu is open.
      if ((stats[idx][2] <= 100) && (plotTriggersEnabled)) {
        triggerPlot(idx);
      }

      // With the menu open, the slot neither thinks nor moves for this frame.
      if (game.menuOpen) {
        return;
      }
      // Sequence offset for the variant monster types
      int offset = 0;
      if ((getType(idx) == 204) || (getType(idx) == 208)) offset = 31;
      if ((getType(idx) == 205) || (getType(idx) == 209)) offset = 62;
      if (getType(idx) == 206) offset = 93;

      // stats[idx][1] is 0 for never-initialised slots and for slots cleared by die, so a reused
      // slot is rebuilt here from its current type.
      if (!isFree(idx)) {
        if (stats[idx][1] == 0)
          initStats(idx);
      }
      // Decrements only when paused is true. The shared cooldown therefore freezes while no idle
      // state or boss hurt end has set paused.
      if (attackCooldown > 0)
      {
        if (paused) attackCooldown -= 1; else {
          paused = false;
        }

      }

      // stats[idx][4] holds the active element effect, effectTimers its remaining time
      if (effectTimers[idx] > 0)
      {
        // Effect 1 deals 10 health every tenth frame of the countdown. From 100 the checks land on
        // 90, 80, ... 0, ten ticks or 100 health. If health is already 0 or less at a tick, the
        // enemy dies instead.
        effectTimers[idx] -= 1;
        if (stats[idx][4] == 1)
        {
          if (effectTimers[idx] % 10 == 0) {
            if (stats[idx][2] > 0)
              stats[idx][2] -= 10;
            else
              die(idx);
          }
        } else if (stats[idx][4] == 2) {
          // Effect 2 zeroes the local move and holds frame 0 of the standing pose that matches the
          // last direction, re-set every frame of the effect.
          moveX = moveY = 0;
          if (moveDirection[idx] == 3) {
            setSequence(idx, offset + 0, 0);
          }
          if (moveDirection[idx] == 4) {
            setSequence(idx, offset + 1, 0);
          }
          if (moveDirection[idx] == 5) {
            setSequence(idx, offset + 2, 0);
          }
        } else if (stats[idx][4] == 3)
        {
        }
      }
      else
      {
        // Once the timer reaches 0 the effect id is cleared, which also hides its icon and lets
        // chasePlayer update moveDirection again.
        stats[idx][4] = 0;
      }

      // Types 170 and 171 test for hits only in sequence 0. A matching hit switches them to
      // sequence 1, and the end of that sequence frees them.
      if ((isVisible(idx)) && (!isFree(idx)) && ((type == 171) || (type == 170)) && 
        (getSequence(idx) == 0)) {
        checkAttackHit(idx);
      }
      // Types 200 to 299 deal contact damage first, then check whether a hero attack overlaps
      // them.
      if ((isVisible(idx)) && (!isFree(idx)) && (type >= 200) && (type < 300)) {
        tryAttack(idx, rx, ry, sizeX, sizeY);
        if (checkAttackHit(idx)) {
          // Health is checked before damage is applied, so a hit that drops health to 0 or below
          // only leaves it there; the next hit kills.
          if (stats[idx][2] > 0) {
            applyDamage(idx);
          } else {
            die(idx);
          }
        }if ((getSequence(idx) >= offset + 6) && (getSequence(idx) <= offset + 8))
        {
          GameUtils.moveAlongWalls(this, idx, getPosX(idx) + getSecondOriginX(idx), getPosY(idx) + getSecondOriginY(idx), 
            getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx), getPosY(idx) + getSecondOriginY(idx) + getSecondSizeY(idx), getMoveX(idx), getMoveY(idx), 1);
          applyMove(idx);
          return;
        }if ((getSequence(idx) >= offset + 9) && (getSequence(idx) <= offset + 11)) {
          applyMove(idx);
          return;
        }if ((type == 210) || (type == 211)) {
          // Bosses 210/211 pick poses in updateBoss, then move with the possibly frozen local move
          // values.
          updateBoss(idx);
          GameUtils.moveAlongWalls(this, idx, getPosX(idx) + getSecondOriginX(idx), getPosY(idx) + getSecondOriginY(idx), 
            getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx), getPosY(idx) + getSecondOriginY(idx) + getSecondSizeY(idx), moveX, moveY, 
            1);
          applyMove(idx);
          return;
        }if (type == 212) {
          updateHunter(idx);
          GameUtils.moveAlongWalls(this, idx, getPosX(idx) + getSecondOriginX(idx), getPosY(idx) + getSecondOriginY(idx), 
            getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx), getPosY(idx) + getSecondOriginY(idx) + getSecondSizeY(idx), moveX, moveY, 
            1);
          applyMove(idx);
          return;
        }if (type == 213) {
          if ((getSequence(idx) == 19) && (getFrameId(idx) == 34))
          {
            // Type 213 puts a type 308 into this list, not monsterSet, and sets bossSpawned. The
            // end of that 308's animation clears the flag again.
            addToFreeSlot(getPosX(idx), getPosY(idx) + 5, (short)308, (byte)0, 
              (byte)0, false, "", (byte)0, (byte)0, (byte)1, (short)-1);
            bossSpawned = true;
          }
          if ((getSequence(idx) == 13) && (getFrameId(idx) == 18)) {
            // On sequence 13 frame 18, type 213 shakes the screen and places three type 308
            // sprites in monsterSet: left, right and below it.
            GameUtils.startShake();
            game.monsterSet.addToFreeSlot(getPosX(idx) - 30, getPosY(idx) + 20, 
              (short)308, (byte)0, (byte)0, false, "", (byte)0, 
              (byte)0, (byte)0, (short)-1);
            game.monsterSet.addToFreeSlot(getPosX(idx) + 30, getPosY(idx) + 20, 
              (short)308, (byte)0, (byte)0, false, "", (byte)0, 
              (byte)0, (byte)0, (short)-1);
            game.monsterSet.addToFreeSlot(getPosX(idx), getPosY(idx) + 40, 
              (short)308, (byte)0, (byte)0, false, "", (byte)0, 
              (byte)0, (byte)0, (short)-1);
          }
          // chasePlayer only turns 213 to face idle states; updateAggro then moves it toward the
          // hero while it stands in sequences 0 to 2.
          chasePlayer(idx);
          updateAggro(idx);
          GameUtils.moveAlongWalls(this, idx, getPosX(idx) + getSecondOriginX(idx), getPosY(idx) + getSecondOriginY(idx), 
            getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx), getPosY(idx) + getSecondOriginY(idx) + getSecondSizeY(idx), getMoveX(idx), getMoveY(idx), 1);
          applyMove(idx);
          return;
        }if (type == 212) {
          GameUtils.moveAlongWalls(this, idx, getPosX(idx) + getSecondOriginX(idx), getPosY(idx) + getSecondOriginY(idx), 
            getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx), getPosY(idx) + getSecondOriginY(idx) + getSecondSizeY(idx), getMoveX(idx), getMoveY(idx), 1);
          applyMove(idx);
          return;
        }

        // Each frame near the hero adds 2 votes to chasing, except for type 202.
        if ((isNearPlayer(idx)) && (type != 202)) {
          actionScores[idx][0] = ((byte)(actionScores[idx][0] + 2));
        }

        if (((type == 205) || (type == 206)) && (isCloseAndReady(idx))) {
          // Once lined up with the hero after the warm-up, types 205/206 get a wander score 10
          // above the chase score. Wander queues offset + 13/16/19, and the end of those sequences
          // fires their projectiles.
          actionScores[idx][2] = ((byte)(actionScores[idx][0] + 10));
        }
        updateBehavior(idx);
        if (type == 202) {
          // Type 202 spawns minions on its own timer rather than chasing.
          periodicSpawnCheck(idx);
        }
      }
      // Types 307/308 deal contact damage and steer straight at the hero with no wall sliding.
      if ((isVisible(idx)) && (!isFree(idx)) && ((type == 308) || (type == 307))) {
        tryAttack(idx, rx, ry, sizeX, sizeY);
        moveTowardPlayer(idx);
        applyMove(idx);
        return;
      }

      // Default path for every slot no branch returned from, including free and invisible ones.
      GameUtils.moveAlongWalls(this, idx, getPosX(idx) + getSecondOriginX(idx), getPosY(idx) + getSecondOriginY(idx), getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx), getPosY(idx) + getSecondOriginY(idx) + getSecondSizeY(idx), moveX, moveY, 1);
      applyMove(idx);
    }
    catch (Exception ex) {
      // Any runtime error in one slot is printed with the slot's type, index, sequence and id, and
      // the frame continues with the next slot.
      System.out.println("NPC:" + getType(idx) + ":" + "索引：" + idx + "动作是" + getSequence(idx) + "错误是：" + getId(idx));
      return;
    }
  }

  /**
   * Runs when a slot's sequence finishes. It frees one-shot sprites, fires attack results
   * (self-destruct, minions, projectiles) and queues follow-up boss poses. Checks do not return
   * early except for 213 hurt poses and type 308.
   */
  public final void onAnimationEnd(int idx)
  {
    int offset = 0;
    if ((getType(idx) == 204) || (getType(idx) == 208)) offset = 31;
    if ((getType(idx) == 205) || (getType(idx) == 209)) offset = 62;
    if (getType(idx) == 206) offset = 93;
    short type = getType(idx);
    if ((type == 307) && (!isFree(idx)))
    {
      setFree(idx, true);
    }if ((type == 201) && (
      (getSequence(idx) == offset + 13) || 
      (getSequence(idx) == offset + 16) || 
      (getSequence(idx) == offset + 19))) {
      // Type 201 dies, with rewards, after any of its attack sequences.
      die(idx);
    }if ((type == 26) && (!isFree(idx)))
    {
      setFree(idx, true);
    }if ((type == 202) && (
      (getSequence(idx) == offset + 13) || 
      (getSequence(idx) == offset + 16) || 
      (getSequence(idx) == offset + 19))) {
      // Type 202 releases five minions around the hero at the end of its attack sequences.
      spawnAroundPlayer();
    }if ((type == 205) && (
      (getSequence(idx) == offset + 13) || 
      (getSequence(idx) == offset + 16) || 
      (getSequence(idx) == offset + 19))) {
      spawnProjectile(305, getSequence(idx), idx);
    }if ((type == 206) && (
      (getSequence(idx) == offset + 13) || 
      (getSequence(idx) == offset + 16) || 
      (getSequence(idx) == offset + 19))) {
      spawnProjectile(306, getSequence(idx), idx);
    }if ((type == 210) && (getSequence(idx) == offset + 16))
    {
      // At the end of sequence 16, type 210 places four type 307 sprites in this list: 50 right,
      // 50 left, 80 above and 50 below its position.
      addToFreeSlot(getPosX(idx) + 50, getPosY(idx), (short)307, (byte)0, (byte)0, 
        false, "", (byte)0, (byte)0, (byte)0, (short)-1);
      addToFreeSlot(getPosX(idx) - 50, getPosY(idx), (short)307, (byte)0, (byte)0, 
        false, "", (byte)0, (byte)0, (byte)0, (short)-1);
      addToFreeSlot(getPosX(idx), getPosY(idx) - 80, (short)307, (byte)0, (byte)0, 
        false, "", (byte)0, (byte)0, (byte)0, (short)-1);
      addToFreeSlot(getPosX(idx), getPosY(idx) + 50, (short)307, (byte)0, (byte)0, 
        false, "", (byte)0, (byte)0, (byte)0, (short)-1);
    }
    if (type == 213) {
      // Type 213 leaving a hurt pose picks a new attack pose at once.
      if ((getSequence(idx) >= 6) && (getSequence(idx) <= 8)) {
        pickIdleState(idx);
        return;
      }if (getSequence(idx) == 16)
      {
        // Drops a type 308 at the hero position stored when sequence 16 was chosen, so the hero
        // can step away from it.
        game.monsterSet.addToFreeSlot(targetX, targetY, (short)308, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
        GameUtils.startShake();
      }
    }
    if ((type == 308) && (!isFree(idx))) {
      // Frees the 308 and lets type 213 steer toward the hero again in updateAggro.
      setFree(idx, true);
      bossSpawned = false;
      return;
    }
    if (type >= 210) {
      // Sequences 6 to 8 are compared without the type offset here, so bosses must use the base
      // block. Ending a hurt pose forces sequence 16 and sets paused so the shared cooldown starts
      // ticking.
      if ((getSequence(idx) >= 6) && (getSequence(idx) <= 8)) {
        if (getSequence(idx) != 16) {
          setSequence(idx, 16, 0);
        }
        paused = true;
      }
    }
    if (((type == 170) || (type == 171)) && 
      (getSequence(idx) == 1) && 
      (!isFree(idx)))
      setFree(idx, true);
  }

  /**
   * Draws overlays only for live, visible slots of types 150 to 299. These are alert icons for
   * stats state 2 or 3, the effect icon, and for types 200 and up a health bar plus the active
   * effect icon.
   */
  public final void onPaintItem(Graphics g, int idx)
  {
    if (isVisible(idx)) {
      if ((!isFree(idx)) && 
        (getType(idx) >= 150) && (getType(idx) < 300)) {
        g.setColor(16777215);

        if ((!game.heroDown) && (stats[idx][9] == 2)) {
          g.drawImage(game.alertImages[0], 
            TileMap.toScreenX(getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx) / 2), 
            TileMap.toScreenY(getPosY(idx)) + getSecondOriginY(idx) - 10, 0);
        }

        if ((!game.heroDown) && (stats[idx][9] == 3)) {
          // The state 3 icon alternates between alertImages 2 and 3 every two menu ticks and bobs
          // one pixel in step.
          g.drawImage(game.alertImages[2 + game.menu.tick / 2 % 2], 
            TileMap.toScreenX(getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx) / 2) - 7, 
            TileMap.toScreenY(getPosY(idx)) + getSecondOriginY(idx) - 47 + game.menu.tick / 2 % 2, 0);
        }

        // Resets the clip to the full screen before the remaining overlays are drawn.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        drawEffectImage(g, idx);

        if (getType(idx) >= 200) {
          g.setColor(0);
          g.drawRect(TileMap.toScreenX(getPosX(idx) - 5), TileMap.toScreenY(getPosY(idx)) + getSecondOriginY(idx) - 8, 15, 2);
          g.setColor(255, 0, 0);
          // Health as parts per thousand of stats[6], scaled to the 14 px bar. For example, 30 of
          // 120 health gives 250, and 250 * 14 / 1000 = 3 px.
          int hpWidth = stats[idx][2] * 1000 / 
            stats[idx][6];
          g.fillRect(TileMap.toScreenX(getPosX(idx) - 4), TileMap.toScreenY(getPosY(idx)) + getSecondOriginY(idx) - 7, hpWidth * 14 / 1000, 1);

          if (stats[idx][4] > 0) {
            g.drawImage(buffImages[(stats[idx][4] - 1)], 
              TileMap.toScreenX(getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx) / 2), 
              TileMap.toScreenY(getPosY(idx)) + getSecondOriginY(idx) - 10, 0);
          }
        }
      }
    }
  }

  public final void drawEffectImage(Graphics g, int idx)
  {
    // The countdown runs inside painting, so an effect icon lasts a number of drawn frames, not
    // updates.
    if (!flashVisible[idx]) return;
    if (imageTimers[idx] > 0) {
      imageTimers[idx] -= 1;
      g.drawImage(game.alertImages[imageIndex[idx]], 
        TileMap.toScreenX(getPosX(idx) + getSecondOriginX(idx) + getSecondSizeX(idx) / 2), 
        TileMap.toScreenY(getPosY(idx)) + getSecondOriginY(idx) - 10, 0);
    } else {
      // Marks the slot's effect display as finished once imageTimers has run out.
      finished[idx] = true;
      flashVisible[idx] = true;
    }
  }

  /**
   * True when the enemy is under 100 px from hero slot 0 on both axes, a square test rather than a
   * distance.
   */
  public final boolean isNearPlayer(int idx) {
    int posX = getPosX(idx);
    int posY = getPosY(idx);
    int heroX = game.hero.getPosX(0);
    int heroY = game.hero.getPosY(0);
    if ((Math.abs(posX - heroX) < 100) && (Math.abs(posY - heroY) < 100))
    {
      return true;
    }
    return false;
  }

  /**
   * Tests the enemy's second box first against hero-list entries of types 0 and 20 to 24, then
   * against monsterSet entries of types 24 to 27. It returns at the first overlap, and never while
   * attackCooldown is non-zero.
   */
  public final boolean checkAttackHit(int idx)
  {
    for (int other = 0; other < game.hero.getCount(); other++)
    {
      if ((!game.hero.isFree(other)) && 
        (game.hero.getSizeX(other) != 0) && (game.hero.getSizeY(other) != 0) && (
        (game.hero.getType(other) == 0) || (game.hero.getType(other) == 20) || 
        (game.hero.getType(other) == 21) || (game.hero.getType(other) == 22) || 
        (game.hero.getType(other) == 23) || (game.hero.getType(other) == 24)))
      {
        int hitW = game.hero.getSizeX(other);
        int hitH = game.hero.getSizeY(other);
        // Type 21 entries replace their own size with a box chosen by the current weapon's level
        // (0 to 3); other levels keep the entry's size.
        if (game.hero.getType(other) == 21) {
          if (game.hero.weaponLevels[game.hero.weapon] == 0) {
            hitW = 65;
            hitH = 24;
          }

          if (game.hero.weaponLevels[game.hero.weapon] == 1) {
            hitW = 134;
            hitH = 129;
          }

          if (game.hero.weaponLevels[game.hero.weapon] == 2) {
            hitW = 164;
            hitH = 148;
          }

          if (game.hero.weaponLevels[game.hero.weapon] == 3) {
            hitW = 220;
            hitH = 161;
          }
        }
        if ((attackCooldown == 0) && 
          (game.logic.intersects(getPosX(idx) + getSecondOriginX(idx), getPosY(idx) + getSecondOriginY(idx), 
          getSecondSizeX(idx), getSecondSizeY(idx), 
          game.hero.getPosX(other) + game.hero.getOriginX(other), 
          game.hero.getPosY(other) + game.hero.getOriginY(other), 
          hitW, hitH)))
        {
          // Types 170 and 171 only react to weapon 1 and 2 respectively. Any other overlapping
          // weapon returns false at once, without checking the remaining entries.
          if (getType(idx) == 170) {
            if (game.hero.weapon == 1) {
              setSequence(idx, 1, 0);
              return true;
            }return false;
          }if (getType(idx) == 171) {
            if (game.hero.weapon == 2) {
              setSequence(idx, 1, 0);
              return true;
            }return false;
          }
          if (game.hero.getType(other) == 0) {
            // Hero sequences 14, 17 and 20 can critical: either roll passing sets bonusDamage to
            // twice attack plus attackBonus. applyDamage adds it and then clears it.
            if ((game.hero.getSequence(0) == 14) || 
              (game.hero.getSequence(0) == 17) || 
              (game.hero.getSequence(0) == 20)) {
              if ((game.randomRange(0, 100) < game.hero.critChance) || 
                (game.randomRange(0, 5) < 3)) {
                GameUtils.startShake();
                game.hero.bonusDamage = ((game.hero.attack + game.hero.attackBonus) * 2);
              }

            }

            // Hits from entry type 0 may apply an effect for 100 frames: weapon 1 gives 1, weapon
            // 2 gives 2, weapon 4 gives 3. Other weapons apply nothing.
            if (game.randomRange(0, 100) < game.hero.elementChance)
            {
              if (game.hero.weapon == 1) {
                stats[idx][4] = 1;
                effectTimers[idx] = 100;
              } else if (game.hero.weapon == 2) {
                stats[idx][4] = 2;
                effectTimers[idx] = 100;
              } else if (game.hero.weapon == 4) {
                stats[idx][4] = 3;
                effectTimers[idx] = 100;
              }
            }
          }
          return true;
        }
      }
    }
    // Overlaps with monsterSet entries of types 24 to 27 count as hits but add no critical or
    // effect.
    for (int other = 0; other < game.monsterSet.getCount(); other++)
    {
      if ((!game.monsterSet.isFree(other)) && 
        (game.monsterSet.isVisible(other)) && 
        (game.monsterSet.getSizeX(other) != 0) && (game.monsterSet.getSizeY(other) != 0) && (
        (game.monsterSet.getType(other) == 27) || 
        (game.monsterSet.getType(other) == 26) || 
        (game.monsterSet.getType(other) == 25) || 
        (game.monsterSet.getType(other) == 24)))
      {
        if ((attackCooldown == 0) && 
          (game.logic.intersects(getPosX(idx) + getSecondOriginX(idx), getPosY(idx) + getSecondOriginY(idx), 
          getSecondSizeX(idx), getSecondSizeY(idx), 
          game.monsterSet.getPosX(other) + game.monsterSet.getOriginX(other), 
          game.monsterSet.getPosY(other) + game.monsterSet.getOriginY(other), 
          game.monsterSet.getSizeX(other), game.monsterSet.getSizeY(other)))) {
          return true;
        }
      }

    }

    return false;
  }

  /**
   * The first 50 calls only count up. After that it is true when the enemy is within 5 px of the
   * hero on either axis, for example dx 3 and dy 80, and that resets the warm-up.
   */
  public final boolean isCloseAndReady(int idx) {
    if (chaseTimers[idx][0] < 50) {
      chaseTimers[idx][0] = ((byte)(chaseTimers[idx][0] + 1));
      return false;
    }if ((Math.abs(getPosX(idx) - game.hero.getPosX(0)) <= 5) || 
      (Math.abs(getPosY(idx) - game.hero.getPosY(0)) <= 5)) {
      chaseTimers[idx][0] = 0;
      return true;
    }
    return false;
  }

  /**
   * Maps the current facing pose to its directional sequence: 0 or 3 to offset + 13, 1 or 4 to
   * offset + 16, 2 or 5 to offset + 19. It is queued, so it starts after the current sequence;
   * other poses are left as they are.
   */
  public final void wander(int idx)
  {
    int offset = 0;
    if ((getType(idx) == 204) || (getType(idx) == 208)) offset = 31;
    if ((getType(idx) == 205) || (getType(idx) == 209)) offset = 62;
    if (getType(idx) == 206) offset = 93;
    if ((getSequence(idx) == offset + 0) || (getSequence(idx) == offset + 3))
      setNextSequence(idx, (byte)(offset + 13));
    if ((getSequence(idx) == offset + 1) || (getSequence(idx) == offset + 4))
      setNextSequence(idx, (byte)(offset + 16));
    if ((getSequence(idx) == offset + 2) || (getSequence(idx) == offset + 5)) {
      setNextSequence(idx, (byte)(offset + 19));
    }
  }

  /**
   * Compares horizontal distance first, then vertical, against a range of 30 (50 for types 208 to
   * 211). For example, enemy x 200 and hero x 160 give 40 >= 30, so the enemy is flipped and
   * offset + 5 is queued with direction 5.
   */
  public final void chasePlayer(int idx) {
    int posX = getPosX(idx);
    int posY = getPosY(idx);
    int heroX = game.hero.getPosX(0);
    int heroY = game.hero.getPosY(0);
    int range = 30;
    if (getType(idx) == 208) {
      range = 50;
    }
    if ((getType(idx) == 209) || (getType(idx) == 210) || 
      (getType(idx) == 211))
      range = 50;
    int offset = 0;
    if ((getType(idx) == 204) || (getType(idx) == 208)) offset = 31;
    if ((getType(idx) == 205) || (getType(idx) == 209)) offset = 62;
    if (getType(idx) == 206) offset = 93;
    if (posX - heroX >= range) {
      if (getType(idx) == 213) return;
      // Type 211 keeps its facing when the hero is to its left.
      if (getType(idx) != 211) {
        setFlipped(idx, true);
      }
      setNextSequence(idx, (byte)(offset + 5));
      // While an effect is active the pose changes but moveDirection is kept, so a freeze still
      // uses the direction from before it.
      if (stats[idx][4] != 0) return;
      moveDirection[idx] = 5;
    }
    else if (posX - heroX <= -range) {
      if (getType(idx) == 213) return;
      // Type 212 ignores a hero to its right here.
      if (getType(idx) == 212) return;
      setFlipped(idx, false);
      setNextSequence(idx, (byte)(offset + 5));
      if (stats[idx][4] != 0) return;
      moveDirection[idx] = 5;
    }
    else if (posY - heroY >= range) {
      if (getType(idx) == 213)
        return;
      setFlipped(idx, false);
      setNextSequence(idx, (byte)(offset + 4));
      if (stats[idx][4] != 0) return;
      moveDirection[idx] = 4;
    }
    else if (posY - heroY <= -range) {
      if (getType(idx) == 213)
        return;
      setFlipped(idx, false);
      setNextSequence(idx, (byte)(offset + 3));
      if (stats[idx][4] != 0) return;
      moveDirection[idx] = 3;
    }
    else if (getType(idx) == 213) {
      // Inside the range, type 213 picks an attack and types 202/205/206 do nothing; the rest
      // queue their directional sequence.
      pickIdleState(idx);
    }
    else if ((getType(idx) != 202) && (getType(idx) != 205) && 
      (getType(idx) != 206))
      wander(idx);
  }

  /**
   * Picks one of four facings: poses 3 or 4 unflipped, or pose 5 unflipped or flipped.
   * moveDirection is only updated when no effect is active.
   */
  public final void pickRandomAction(int idx)
  {
    int offset = 0;
    if ((getType(idx) == 204) || (getType(idx) == 208)) offset = 31;
    if ((getType(idx) == 205) || (getType(idx) == 209)) offset = 62;
    if (getType(idx) == 206) offset = 93;
    int d = game.randomRange(0, 4);
    switch (d) { case 0:
      setFlipped(idx, false);
      setNextSequence(idx, (byte)(offset + 3));
      if (stats[idx][4] != 0) break;
      moveDirection[idx] = 3; break;
    case 1:
      setFlipped(idx, false);
      setNextSequence(idx, (byte)(offset + 4));
      if (stats[idx][4] != 0) break;
      moveDirection[idx] = 4; break;
    case 2:
      setFlipped(idx, false);
      setNextSequence(idx, (byte)(offset + 5));
      if (stats[idx][4] != 0) break;
      moveDirection[idx] = 5; break;
    case 3:
      setFlipped(idx, true);
      setNextSequence(idx, (byte)(offset + 5));
      if (stats[idx][4] != 0) break;
      moveDirection[idx] = 5;
    }
  }

  public final void periodicSpawnCheck(int idx)
  {
    // Uses the shared thinkTimer, so with several type 202 slots the 50-frame period is reached
    // sooner.
    thinkTimer += 1;
    if (thinkTimer < 50) return;
    activeCount = 0;
    for (int other = 0; other < getCount(); other++) {
      if (((getType(other) == 200) || (getType(other) == 201)) && 
        (!isFree(other)))
        activeCount += 1;
    }
    // More than maxActive live type 200/201 slots (7 or more with the default 6) skip this period.
    // Otherwise wander queues the sequence whose end calls spawnAroundPlayer.
    if (activeCount > maxActive) {
      thinkTimer = 0;
      return;
    }
    wander(idx);
    thinkTimer = 0;
  }

  public final void spawnAroundPlayer()
  {
    int num = 0;
    int x = 0; int y = 0;
    // Draws random points within 50 px of the hero and keeps any whose tile collision is not 1.
    // The loop only ends after five points are accepted, each becoming a type 303 in monsterSet.
    while (true)
    {
      x = game.hero.getPosX(0) + game.randomRange(-50, 50);
      y = game.hero.getPosY(0) + game.randomRange(-50, 50);
      if (num >= 5) return;
      if (TileMap.getCollision(x, y) != 1)
      {
        num++;
        game.monsterSet.addToFreeSlot(x, y, (short)303, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
      }
    }
  }

  /**
   * The finished sequence picks the launch point and last argument: offset + 13 gives x + 2 with
   * 0, offset + 16 gives y - 30 with 1, and offset + 19 gives 8 px to the facing side and 7 up
   * with 2 plus the flip flag.
   */
  public final void spawnProjectile(int projType, int anim, int idx)
  {
    int offset = 0;
    if ((getType(idx) == 204) || (getType(idx) == 208)) offset = 31;
    if ((getType(idx) == 205) || (getType(idx) == 209)) offset = 62;
    if (getType(idx) == 206) offset = 93;
    if (anim == offset + 13)
    {
      game.monsterSet.addToFreeSlot(getPosX(idx) + 2, getPosY(idx), (short)projType, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
    }
    if (anim == offset + 16)
    {
      game.monsterSet.addToFreeSlot(getPosX(idx), getPosY(idx) - 30, (short)projType, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)1, (short)-1);
    }
    if (anim == offset + 19) {
      if (isFlipped(idx))
        game.monsterSet.addToFreeSlot(getPosX(idx) - 8, getPosY(idx) - 7, (short)projType, (byte)0, (byte)0, isFlipped(idx), "", (byte)0, (byte)0, (byte)2, (short)-1);
      else
        game.monsterSet.addToFreeSlot(getPosX(idx) + 8, getPosY(idx) - 7, (short)projType, (byte)0, (byte)0, isFlipped(idx), "", (byte)0, (byte)0, (byte)2, (short)-1);
    }
  }

  public final void applyDamage(int idx)
  {
    int offset = 0;
    if ((getType(idx) == 204) || (getType(idx) == 208)) offset = 31;
    if ((getType(idx) == 205) || (getType(idx) == 209)) offset = 62;
    if (getType(idx) == 206) offset = 93;
    // The front pose switches to hurt pose offset + 6 at once; the other two directions queue
    // offset + 7 or offset + 8. Each places a type 300 sprite at the enemy.
    if ((getSequence(idx) == offset + 0) || (getSequence(idx) == offset + 3) || 
      (getSequence(idx) == offset + 13)) {
      setSequence(idx, offset + 6, 0);
      game.monsterSet.addToFreeSlot(getPosX(idx), getPosY(idx), (short)300, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
    }
    if ((getSequence(idx) == offset + 1) || (getSequence(idx) == offset + 4) || 
      (getSequence(idx) == offset + 16)) {
      setNextSequence(idx, (byte)(offset + 7));
      game.monsterSet.addToFreeSlot(getPosX(idx), getPosY(idx), (short)300, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
    }
    if ((getSequence(idx) == offset + 2) || (getSequence(idx) == offset + 5) || 
      (getSequence(idx) == offset + 19)) {
      setNextSequence(idx, (byte)(offset + 8));
      game.monsterSet.addToFreeSlot(getPosX(idx), getPosY(idx), (short)300, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
    }
    // Damage is attack, plus a random 0 to 10 roll, plus any stored critical bonus, plus
    // attackBonus, doubled while attackBoost is positive. For example, 20 + 5 + 0 + 4 = 29, or 58
    // boosted.
    int dmg = game.hero.attack + game.randomRange(0, 10) + game.hero.bonusDamage + game.hero.attackBonus;
    if (game.hero.attackBoost > 0) dmg *= 2;
    stats[idx][2] -= dmg;
    game.hero.bonusDamage = 0;

    if (getType(idx) >= 210)
      attackCooldown = 20;
  }

  /**
   * The enemy box (ax, ay, aw, ah) is tested against hero slot 0's second box, raised 16 px and
   * made 12 px taller. Nothing happens while the hero's hitTimer is non-zero or the enemy has zero
   * size.
   */
  public final void tryAttack(int idx, int ax, int ay, int aw, int ah) {
    if ((getSizeX(idx) != 0) && (getSizeY(idx) != 0)) 
    {
      // Type 210 in sequence 22 swaps in a 60 by 320 box in place of its body size.
      if ((getType(idx) == 210) && (getSequence(idx) == 22)) {
        aw = 60;
        ah = 320;
      }
      int slotValue;
      if ((game.hero.hitTimer == 0) && 
        (game.logic.intersects(ax, ay, aw, ah, 
        game.hero.getPosX(0) + game.hero.getSecondOriginX(0), 
        game.hero.getPosY(0) + game.hero.getSecondOriginY(0) - 16, 
        game.hero.getSecondSizeX(0), game.hero.getSecondSizeY(0) + 12))) {
        // The hit lands when the roll exceeds dodgeChance plus dodgeBonus. Type 308 always deals
        // 50; others deal stats[idx][3].
        if (game.randomRange(0, 100) > game.hero.dodgeChance + 
          game.hero.dodgeBonus) {
          if (getType(idx) == 308) {
            game.hero.takeDamage(0, 50);
          }
          else {
            game.hero.takeDamage(0, stats[idx][3]);
          }

          // After a landed hit there is a 20% roll to put the effect given by bag slot (0, 2) onto
          // this enemy for 100 frames.
          slotValue = BagStore.getSlotValue(0, 2);
          if (game.randomRange(0, 100) < 20) {
            if (slotValue == 1) {
              stats[idx][4] = 1;
              effectTimers[idx] = 100;
            } else if (slotValue == 2) {
              stats[idx][4] = 2;
              effectTimers[idx] = 100;
            } else if (slotValue == 3) {
              stats[idx][4] = 3;
              effectTimers[idx] = 100;
            }
          }
        }
        else
        {
          // A dodged hit places a type 28 sprite just above the hero.
          game.monsterSet.addToFreeSlot(game.hero.getPosX(0), game.hero.getPosY(0) - 5, (short)28, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)1, (short)-1);
        }
      }
    }
  }

  /**
   * Below 100 on the shared thinkTimer, the boss walks toward the hero, turning at 50 px, and once
   * close queues sequence 13 or 16 at random. At 100 it waits for script conditions before
   * starting sequence 19 and resetting the timer.
   */
  public final void updateBoss(int idx) {
    int posX = getPosX(idx);
    int posY = getPosY(idx);
    int heroX = game.hero.getPosX(0);
    int heroY = game.hero.getPosY(0);
    if (thinkTimer < 100) {
      // The timer does not advance while in sequence 22.
      if (getSequence(idx) != 22) {
        thinkTimer += 1;
      }

      if ((getSequence(idx) != 16) && (getSequence(idx) != 13) && 
        (getSequence(idx) != 19) && (getSequence(idx) != 22)) {
        if (posX - heroX >= 50) {
          if (getSequence(idx) != 5) {
            setFlipped(idx, true);
            setSequence(idx, 5, 0);
          }
        }
        else if (posX - heroX <= -50) {
          if (getSequence(idx) != 5) {
            setFlipped(idx, false);
            setSequence(idx, 5, 0);
          }
        }
        else if (posY - heroY >= 50) {
          if (getSequence(idx) != 4) {
            setFlipped(idx, false);
            setSequence(idx, 4, 0);
          }
        }
        else if (posY - heroY <= -50) {
          if (getSequence(idx) != 3) {
            setFlipped(idx, false);
            setSequence(idx, 3, 0);
          }
        }
        else if (game.randomRange(0, 4) < 2) {
          if (getSequence(idx) != 13)
            setNextSequence(idx, (byte)13);
        }
        else if (getSequence(idx) != 16)
          setNextSequence(idx, (byte)16);
      }
      else
      {
        // While in 13, 16, 19 or 22 the boss keeps its pose. Sequence 22 resets the timer once the
        // script condition reports true.
        if ((getSequence(idx) == 22) && 
          (game.script.checkCondition(2, 252, 22, 22, 0))) {
          thinkTimer = 0;
        }

        return;
      }
    }
    else if ((getSequence(idx) != 16) && (getSequence(idx) != 13)) {
      if (getType(idx) == 210) {
        System.out.println("-------------------------------");
        // The script check arguments are passed as given; only their boolean results decide
        // whether sequence 19 starts.
        if (game.script.checkExtendedCondition(2, 252, 13, 4, 3, 1, 0))
        {
          System.out.println("..........................");
          if (game.script.checkCondition(2, 252, 10, 5, 2)) {
            thinkTimer = 0;
            setSequence(idx, 19, 0);

            return;
          }
        }
      }
      else if ((getType(idx) == 211) && 
        (game.script.checkCondition(2, 259, 14, 5, 2))) {
        if (game.script.checkExtendedCondition(2, 259, 9, 4, 3, 1, 0))
        {
          thinkTimer = 0;
          setSequence(idx, 19, 0);
        }
      }
    }
  }

  public final void updateAggro(int idx)
  {
    // Steering toward the hero is limited to poses 0 to 2 and stops while a boss-spawned 308
    // exists.
    if (getSequence(idx) <= 2) {
      if (!bossSpawned)
        moveTowardPlayer(idx);
    }
  }

  /**
   * Like the walking part of updateBoss but with a 100 px range and no timer or script checks.
   */
  public final void updateHunter(int idx) {
    int posX = getPosX(idx);
    int posY = getPosY(idx);
    int heroX = game.hero.getPosX(0);
    int heroY = game.hero.getPosY(0);
    if (posX - heroX >= 100) {
      if (getSequence(idx) != 5) {
        setFlipped(idx, true);
        setSequence(idx, 5, 0);
      }
    }
    else if (posX - heroX <= -100) {
      if (getSequence(idx) != 5) {
        setFlipped(idx, false);
        setSequence(idx, 5, 0);
      }
    }
    else if (posY - heroY >= 100) {
      if (getSequence(idx) != 4) {
        setFlipped(idx, false);
        setSequence(idx, 4, 0);
      }
    }
    else if (posY - heroY <= -100) {
      if (getSequence(idx) != 3) {
        setFlipped(idx, false);
        setSequence(idx, 3, 0);
      }
    }
    else if (game.randomRange(0, 4) < 2) {
      if (getSequence(idx) != 13)
        setNextSequence(idx, (byte)13);
    }
    else if (getSequence(idx) != 16)
      setNextSequence(idx, (byte)16);
  }

  /**
   * Sets a move of 2 px per axis toward the hero, with dead zones of 10 px vertically and 20 px
   * horizontally. For example, enemy (100, 100) and hero (130, 95) give dx 2 and dy 0.
   */
  public final void moveTowardPlayer(int idx)
  {
    int posX = getPosX(idx);
    int posY = getPosY(idx);
    int heroX = game.hero.getPosX(0);
    int heroY = game.hero.getPosY(0);
    int dx = 0; int dy = 0;
    if (posY - heroY <= -10) {
      dy = 2;
    } else if (posY - heroY >= 10) {
      dy = -2;
    }
    if (posX - heroX <= -20) {
      dx = 2;
    } else if (posX - heroX >= 20) {
      dx = -2;
    }
    setMove(idx, (byte)dx, (byte)dy);
  }

  public final void pickIdleState(int idx) {
    // Leaves an attack already in progress alone. Otherwise it randomly starts sequence 13, 16
    // (recording the hero position for the drop) or 19, and sets paused.
    if ((getSequence(idx) == 13) || (getSequence(idx) == 16) || (getSequence(idx) == 19)) return; int pick;
    if ((pick = game.randomRange(0, 3)) == 0) {
      setSequence(idx, 13, 0);
    } else if (pick == 1) {
      targetX = game.hero.getPosX(0);
      targetY = game.hero.getPosY(0);
      setSequence(idx, 16, 0);
    } else if (pick == 2) {
      setSequence(idx, 19, 0);
    }
    paused = true;
  }

  /**
   * For 20 calls it only adds random votes; on the next call it acts on the highest score and
   * starts over. Ties go to the higher index because of <=, so scores {12, 5, 12} choose wander.
   */
  public final void updateBehavior(int idx) {
    if (actionTimers[idx][0] < 20) {
      actionTimers[idx][0] = ((byte)(actionTimers[idx][0] + 1));
      actionScores[idx][game.randomRange(0, 2)]++;
      return;
    }

    byte bestAction = 0;
    for (byte i = 1; i < actionScores[idx].length; i = (byte)(i + 1)) {
      if (actionScores[idx][bestAction] <= actionScores[idx][i])
        bestAction = i;
    }
    if (bestAction == 0) {
      chasePlayer(idx);
    }

    if (bestAction == 1) {
      pickRandomAction(idx);
    }

    if (bestAction == 2) {
      wander(idx);
    }

    actionTimers[idx][0] = 0;
    // Scores are cleared only after a decision, so nearness votes from onUpdateItem build up
    // across the whole 20-frame window.
    resetScores(idx);
  }

  public final void resetScores(int idx) {
    for (int i = 0; i < actionScores[idx].length; i++) {
      actionScores[idx][i] = 0;
    }
    // Wander starts each window 2 votes behind, so it needs more random or forced votes to win.
    actionScores[idx][2] = -2;
  }

  /**
   * Creates only the arrays that are still null, sized by getCount(), so repeat calls keep
   * existing state but still re-run initStats for every slot.
   */
  public final void loadResources()
  {
    try {
      if (actionTimers == null) {
        actionTimers = new byte[getCount()][1];
      }
      if (chaseTimers == null) {
        chaseTimers = new byte[getCount()][2];
      }
      if (actionScores == null) {
        actionScores = new byte[getCount()][3];
      }
      if (auxTimers == null) {
        auxTimers = new byte[getCount()][2];
      }
      if (effectTimers == null) {
        effectTimers = new byte[getCount()];
      }
      if (stats == null) {
        stats = new int[getCount()][10];
      }
      if (moveDirection == null) {
        moveDirection = new byte[getCount()];
      }
      // An IOException from these image loads lands in the empty catch, which skips the arrays
      // after it and the initStats loop.
      if (buffImages == null) {
        buffImages = new Image[3];
        buffImages[0] = ImageLoader.loadImage("/image/huobuff.dat");
        buffImages[1] = ImageLoader.loadImage("/image/bingbuff.dat");
        buffImages[2] = ImageLoader.loadImage("/image/leibuff.dat");
      }
      if (flashVisible == null) {
        flashVisible = new boolean[getCount()];
        finished = new boolean[getCount()];
        imageIndex = new int[getCount()];
        imageTimers = new int[getCount()];
      }
      for (int idx = 0; idx < getCount(); idx++) {
        initStats(idx);
      }
    }
    catch (IOException localIOException) {
    }
  }

  /**
   * Fills a slot's stats from its type, using statTable column 1 for health and 3 for damage, and
   * columns 7 and 8 for drop item and drop chance. Some types scale by nextPhase, bosses multiply
   * by 10000. For example, type 200 with nextPhase 2 and table value 50 gets 100 health.
   */
  public final void initStats(int idx) {
    try {
      // Types with no branch keep stats[idx][1] at 0, so onUpdateItem calls this for them again
      // every frame.
      stats[idx][9] = 0;
      if (getType(idx) == 200) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(0, 1) * game.nextPhase);
        stats[idx][3] = (game.statTable.getValue(0, 3) * game.nextPhase);
        stats[idx][4] = 0;
        // Column 5 is the experience base that die multiplies; bosses use fixed values here.
        stats[idx][5] = (stats[idx][0] * 1);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] - 1, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] - 1, 8);
      } else if (getType(idx) == 201) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(0, 1) * game.nextPhase);
        stats[idx][3] = (game.statTable.getValue(0, 3) * game.nextPhase + 10);
        stats[idx][4] = 0;
        stats[idx][5] = (stats[idx][0] * 1);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 3, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 3, 8);
      } else if (getType(idx) == 202) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(8, 1) * 10000);
        stats[idx][3] = (game.statTable.getValue(0, 3) * game.nextPhase);
        stats[idx][4] = 0;
        stats[idx][5] = (stats[idx][0] * 1 + 10);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 7, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 7, 8);
      } else if (getType(idx) == 203) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = game.statTable.getValue(12, 1);
        stats[idx][3] = game.statTable.getValue(12, 3);
        stats[idx][4] = 0;
        stats[idx][5] = (stats[idx][0] * 1 + 10);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 12, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 12, 8);
      } else if (getType(idx) == 204) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = game.statTable.getValue(16, 1);
        stats[idx][3] = game.statTable.getValue(16, 3);
        stats[idx][4] = 0;
        stats[idx][5] = (stats[idx][0] * 1 + 10);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 16, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 16, 8);
      } else if (getType(idx) == 205) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(20, 1) * game.nextPhase);
        stats[idx][3] = (game.statTable.getValue(20, 3) * game.nextPhase);
        stats[idx][4] = 0;
        stats[idx][5] = (stats[idx][0] * 1 + 10);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 20, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 20, 8);
      } else if (getType(idx) == 206) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(24, 1) * game.nextPhase);
        stats[idx][3] = (game.statTable.getValue(24, 3) * game.nextPhase);
        stats[idx][4] = 0;
        stats[idx][5] = (stats[idx][0] * 1 + 10);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 24, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 24, 8);
      } else if (getType(idx) == 207) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(28, 1) * game.nextPhase);
        stats[idx][3] = (game.statTable.getValue(28, 3) * game.nextPhase);
        stats[idx][4] = 0;
        stats[idx][5] = (stats[idx][0] * 1);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 28, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 28, 8);
      } else if (getType(idx) == 208) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = game.statTable.getValue(36, 1);
        stats[idx][3] = game.statTable.getValue(36, 3);
        stats[idx][4] = 0;
        stats[idx][5] = (stats[idx][0] * 1 + 15);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 36, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 36, 8);
      } else if (getType(idx) == 209) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(0, 1) * game.nextPhase);
        stats[idx][3] = (game.statTable.getValue(0, 3) * game.nextPhase);
        stats[idx][4] = 0;
        stats[idx][5] = (stats[idx][0] * 1 + 15);
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 35, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 35, 8);
      } else if (getType(idx) == 210) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(39, 1) * 10000);
        stats[idx][3] = game.statTable.getValue(39, 3);
        stats[idx][4] = 0;
        stats[idx][5] = 200;
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 39, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 39, 8);
      } else if (getType(idx) == 211) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(37, 1) * 10000);
        stats[idx][3] = game.statTable.getValue(37, 3);
        stats[idx][4] = 0;
        stats[idx][5] = 500;
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 37, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 37, 8);
      } else if (getType(idx) == 213) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(41, 1) * 10000);
        stats[idx][3] = game.statTable.getValue(41, 3);
        stats[idx][4] = 0;
        stats[idx][5] = 1000;
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 35, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 35, 8);
      } else if (getType(idx) == 212) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(0, 1) * game.nextPhase + 10000);
        stats[idx][3] = (game.statTable.getValue(0, 3) * game.nextPhase);
        stats[idx][4] = 0;
        stats[idx][5] = 1500;
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 35, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 35, 8);
      } else if (getType(idx) == 214) {
        stats[idx][0] = game.nextPhase;
        stats[idx][1] = 1;
        stats[idx][2] = (game.statTable.getValue(40, 1) * 10000);
        stats[idx][3] = game.statTable.getValue(40, 3);
        stats[idx][4] = 0;
        stats[idx][5] = 1500;
        stats[idx][6] = stats[idx][2];
        stats[idx][7] = game.statTable.getValue(stats[idx][0] + 35, 7);
        stats[idx][8] = game.statTable.getValue(stats[idx][0] + 35, 8);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Places a type 300 series death sprite (301) and frees the slot. Clearing column 1 makes a
   * reused slot re-run initStats, and the effect and direction are reset.
   */
  public final void die(int idx) { game.monsterSet.addToFreeSlot(getPosX(idx), getPosY(idx), (short)301, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
    setFree(idx, true);
    stats[idx][1] = 0;
    stats[idx][4] = 0;
    effectTimers[idx] = 0;
    moveDirection[idx] = 0;
    // Experience is the column 5 base * 2 * hero.facing; for example, 11 * 2 * 1 = 22.
    game.hero.exp += stats[idx][5] * 2 * game.hero.facing;
    // Coins found are a random amount between 20 and 70. A separate 30% roll starts
    // coinFoundTimer.
    game.foundCoins = game.randomRange(20, 70);
    game.hero.money += game.foundCoins;
    if (game.randomRange(0, 100) < 30) {
      game.coinFoundTimer = 20;
    }
    // The drop roll succeeds when it is at most column 8. Unless plotStep is 2, the bag check
    // result picks bagFullTimer 20 for 0 or 50 for 1.
    if (game.randomRange(0, 100) <= stats[idx][8])
    {
      game.foundItemIndex = ((byte)stats[idx][7]);

      if (game.plotStep != 2) {
        byte result;
        if ((result = BagStore.isFull(game.foundItemIndex, 1)) == 0) {
          game.bagFullTimer = 20;
        } else if (result == 1) {
          game.bagFullTimer = 50;
        }
      }
    }
    // Id 251 loads and queues a plot script and returns; an IOException from loading is printed
    // and the queue still happens.
    if (getId(idx) == 251) {
      try {
        game.script.engine.addScript("t_plot10");
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      game.script.engine.queueScript("plot10");
      return;
    }
    if (getId(idx) == 253)
    {
      game.unlocked[10][1] = true;
    }
  }

  /**
   * For ids 252, 259, 264 and 237 (the last only from plotStep 10), it loads and queues a plot
   * script and adjusts the hero's weapon. It then locks the slot with stats state 1 and clears
   * plotTriggersEnabled. Other ids do nothing and are checked again next frame.
   */
  public final void triggerPlot(int idx) {
    try {
      if (getId(idx) == 252) {
        // If addScript throws, the rest of the branch is skipped, so the slot stays unlocked and
        // triggers stay enabled.
        game.script.engine.addScript("t_plot13");
        game.script.engine.queueScript("plot13");
        game.hero.maxWeapon = 1;
        plotTriggersEnabled = false;
        stats[idx][9] = 1;
      } else if (getId(idx) == 259) {
        game.script.engine.addScript("t_plot23");
        game.script.engine.queueScript("plot23");
        game.hero.maxWeapon = 2;
        stats[idx][9] = 1;
        plotTriggersEnabled = false;
      } else if ((getId(idx) == 237) && 
        (game.plotStep >= 10)) {
        game.script.engine.addScript("t_plot31");
        game.script.engine.queueScript("plot31");
        stats[idx][9] = 1;
        game.logic.cycleSelection(game.hero.maxWeapon, 4, true);
        plotTriggersEnabled = false;
      } else {
        if (getId(idx) == 264) {
          game.script.engine.addScript("t_plot28");
          game.script.engine.queueScript("plot28");
          stats[idx][9] = 1;
          game.hero.maxWeapon = 5;
          plotTriggersEnabled = false;
        }
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
