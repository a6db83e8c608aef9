/*
 * Runs the player character. Hero holds the hero's stats (hp, mp, level, defense, timed boosts)
 * and a list of sprite slots: slot 0 is the hero, slot 5 is a copy kept in step with it, and other
 * slots hold weapon and skill effects. handleKey turns presses into a pendingAction and a facing
 * (targetState), uses bag items or toggles the menu. onUpdateItem then applies movement, forced
 * direction, wall and barrier collision, map-exit checks and levelling, and passes the pending
 * action to canvas.logic.applyTrigger. onAnimationEnd spawns attack effects into this list or into
 * canvas.monsterSet based on the finished sequence, the weapon and its level. takeDamage, useItem
 * and levelUp change the stats, while shared GameCanvas flags (heroDown, menuOpen, fade and hint
 * flags) link the hero to the rest of the game.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.action.SpriteList;
import com.action.TileMap;
import com.se.game.goods.BagStore;
import com.se.game.goods.GoodsData;

/**
 * Sequence numbers used on slot 0 form groups: 0–2 standing (down, up, side), 3–5 walking, 6–8
 * hit, 9–11 dying, 21–30 attacks and skills, and 31 the level-up pose.
 */
public final class Hero extends SpriteList {

    /**
     * Shared game state that this class reads and writes: menu and fade flags, the scene list,
     * monsterSet, logic and the script engine.
     */
    GameCanvas canvas;

    public int hp = 0;
    public int gold = 0;
    public int maxHp = 0;
    public int experience = 0;
    public int money = 10000;
    public int baseDefense = 0;
    /**
     * Added to baseDefense in takeDamage; levelUp recomputes only baseDefense, so this part
     * survives level changes.
     */
    public int defense;
    public int rank;
    /**
     * Size of the hero's collision box, used by touchesBarrier and touchesNpc.
     */
    public int hitWidth = 22;
    public int hitHeight = 35;
    public int maxMp = 0;
    public int mp = 0;
    public int exp = 0;
    /**
     * When exp reaches this value, onUpdateItem levels up instead of moving. While both fields are
     * still 0, the first update takes that branch.
     */
    public int nextLevelExp = 0;
    public int reserve = 0;
    public int extraCount;
    /**
     * Index into weaponLevels. onAnimationEnd gives weapons 1, 2, 4 and 5 different attacks.
     */
    public byte weapon = 5;
    public byte maxWeapon = 5;
    /**
     * Per-weapon level, indexed by weapon. It sets the skill's mana cost, the projectile count,
     * the orbit length and the combo length. Weapon 5 starts at level 3.
     */
    public byte[] weaponLevels = {0, 0, 0, 0, 0, 3};
    /**
     * Either a Canvas game action or a key code; handed to applyTrigger on each update while
     * actionPending is set.
     */
    public byte pendingAction;
    /**
     * Set to 10 by takeDamage and counted down by one per update.
     */
    public byte hitTimer;
    /**
     * Counters for the type-20 orbit effect driven by animate(): animTick steps 0..120 within one
     * lap, and animFrame counts laps.
     */
    public byte animTick;
    public byte animFrame;
    public byte level = 1;
    public byte speedBoost;
    /**
     * While above zero, takeDamage doubles the defense threshold.
     */
    public byte attackBoost;
    /**
     * While above zero, takeDamage returns at once. useItem sets it to the item value × 10
     * updates.
     */
    public byte guardTimer;
    public byte comboCount;
    /**
     * 1 = up, 2 = down, 3 = left, 4 = right, each at 5 px per update. It is cleared when the
     * sequence-30 combo ends.
     */
    public byte forcedDir;
    public byte[] history;
    /**
     * Standing sequence the hero returns to: 0 down, 1 up, 2 side. Left and right share 2.
     */
    public byte targetState;
    public byte lastLevel = 0;
    public byte lootCount;
    public byte mode;
    public byte facing = 1;
    public boolean actionPending;
    public boolean skillActive;
    public boolean frozen;
    /**
     * Recomputed by touchesNpc on every update. It decides whether FIRE attacks or talks.
     */
    public boolean nearTarget;
    public boolean flashVisible;
    public boolean animationDone;
    /**
     * Once set, speak() is not called again from FIRE or touchesNpc.
     */
    public boolean triggered;
    public boolean immune;
    /**
     * Set while standing on an unlocked map exit. handleKey then ignores input until the
     * transition.
     */
    public boolean blocked;
    /**
     * Centre point that animate() passes to computeOffsetPoint for the orbiting type-20 entry.
     */
    public int spawnX;
    public int spawnY;
    public int anchorX;
    public int anchorY;
    public int lastItemId;
    /**
     * Counted down once per paintEffect call while flashVisible. flashFrame picks the alert image.
     */
    public int flashTimer;
    public int flashFrame;
    public int attack;
    public int critChance;
    public int elementChance;
    public int bonusDamage;
    public int attackBonus;
    public int dodgeChance;
    public int dodgeBonus;

    /**
     * Slot 0 is the hero itself and slot 5 a copy that onUpdateItem keeps in step; other slots are
     * filled by addToFreeSlot.
     */
    public Hero(GameCanvas gc) {
        super(true);
        this.canvas = gc;
        allocate(20, (byte) 3);
        this.history = new byte[60];
    }

    /**
     * Handles both presses and releases. A press only records intent in pendingAction/targetState
     * or acts at once (items, menu, talking). Movement itself happens later in onUpdateItem.
     */
    public final void handleKey(int key, boolean pressed) {
        // A downed or blocked hero also loses any queued action, so nothing fires after the block.
        if (canvas.heroDown || blocked) {
            actionPending = false;
            return;
        }
        // With a menu or info screen open, keys are ignored but actionPending is left as it was.
        if (canvas.menuOpen || canvas.infoOpen) {
            return;
        }
        if (pressed) {
            // Direction presses set no sequence here; they record the action and the standing pose
            // to return to on release.
            if (key == Canvas.UP || key == Canvas.KEY_NUM2) {
                pendingAction = Canvas.UP;
                targetState = 1;
                return;
            } else if (key == Canvas.DOWN || key == Canvas.KEY_NUM8) {
                pendingAction = Canvas.DOWN;
                targetState = 0;
                return;
            } else if (key == Canvas.LEFT || key == Canvas.KEY_NUM4) {
                pendingAction = Canvas.LEFT;
                targetState = 2;
                return;
            } else if (key == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
                pendingAction = Canvas.RIGHT;
                targetState = 2;
                return;
            } else if (key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
                // Away from an NPC, FIRE becomes the pending attack. Next to one, the first press
                // starts dialogue and later presses only snap to the standing pose.
                if (!nearTarget) {
                    pendingAction = Canvas.FIRE;
                    return;
                }
                if (!triggered) {
                    triggered = true;
                    speak();
                    actionPending = false;
                    return;
                }
                if (getSequence(0) != targetState) {
                    setSequence(0, targetState, 0);
                    setSequence(5, targetState, 0);
                }
                actionPending = false;
                return;
            } else if (key == Canvas.KEY_NUM1) {
                pendingAction = Canvas.KEY_NUM1;
                return;
            } else if (key == Canvas.KEY_NUM3) {
                // Sequence 31 is the level-up pose, so the skill is refused while it plays.
                if (getSequence(0) == 31) {
                    actionPending = false;
                    return;
                }
                // Immune mode or mode 1 casts without spending mana.
                if (immune || mode == 1) {
                    pendingAction = Canvas.KEY_NUM3;
                    return;
                }
                // The skill costs mana that grows with the current weapon's level
                if (mp <= (weaponLevels[weapon] + 1) * 10) {
                    canvas.warningTimer = 10;
                    actionPending = false;
                    return;
                } else if (!skillActive) {
                    pendingAction = Canvas.KEY_NUM3;
                    mp -= (weaponLevels[weapon] + 1) * 10;
                    return;
                }
            } else if (key == Canvas.KEY_NUM7) {
                // Quick-use keys map to bag slots: 7 → 0, * → 1, 0 → 2, 9 → 3, # → 4. Each uses
                // the slot's item only if its count is above zero.
                if (BagStore.getGoodsCount(0) > 0) {
                    useItem((BagStore.getGoodsType(0)));
                }
                actionPending = false;
                return;
            } else if (key == Canvas.KEY_NUM9) {
                if (BagStore.getGoodsCount(3) > 0) {
                    useItem((BagStore.getGoodsType(3)));
                }
                actionPending = false;
                return;
            } else if (key == Canvas.KEY_NUM0) {
                if (BagStore.getGoodsCount(2) > 0) {
                    useItem((BagStore.getGoodsType(2)));
                }
                actionPending = false;
                return;
            } else if (key == Canvas.KEY_STAR) {
                if (BagStore.getGoodsCount(1) > 0) {
                    useItem((BagStore.getGoodsType(1)));
                }
                actionPending = false;
                return;
            } else if (key == Canvas.KEY_POUND) {
                if (BagStore.getGoodsCount(4) > 0) {
                    useItem((BagStore.getGoodsType(4)));
                }
                actionPending = false;
                return;
            } else {
                // Raw key codes -7 and -6 toggle the menu. The hero is put in its standing pose
                // with zero movement and the scroll is locked on it.
                if (key == -7) {
                    canvas.menuOpen = !canvas.menuOpen;
                    canvas.menuFlag = false;
                    setSequence(0, targetState, 0);
                    setSequence(5, targetState, 0);
                    setMove(0, (byte) 0, (byte) 0);
                    GameUtils.scrollToFollow(this, 0);
                    GameUtils.scrollLocked = true;
                    GameUtils.scrollToFollow(this, 0);
                    return;
                } else if (key == -6) {
                    if (!canvas.heroDown && !blocked) {
                        canvas.menuOpen = !canvas.menuOpen;
                        canvas.menuFlag = false;
                        canvas.hero.setSequence(0, targetState, 0);
                        canvas.hero.setSequence(5, targetState, 0);
                        canvas.hero.setMove(0, (byte) 0, (byte) 0);
                        GameUtils.scrollLocked = true;
                        GameUtils.scrollToFollow(this, 0);
                        // The menu opens in mode 5 in the full version and mode 4 otherwise.
                        if (canvas.fullVersion) {
                            canvas.menuMode = 5;
                        } else {
                            canvas.menuMode = 4;
                        }
                        return;
                    }
                }
            }

        } else {
            // On release, a walking sequence falls back to the standing one for the same facing: 4
            // → 1, 3 → 0, 5 → 2. Other sequences, such as attacks, are left alone.
            if (key == Canvas.UP || key == Canvas.KEY_NUM2) {
                if (getSequence(0) == 4) {
                    setSequence(0, 1, 0);
                    setSequence(5, 1, 0);
                }
                return;
            } else if (key == Canvas.DOWN || key == Canvas.KEY_NUM8) {
                if (getSequence(0) == 3) {
                    setSequence(0, 0, 0);
                    setSequence(5, 0, 0);
                }
                return;
            } else if (key == Canvas.LEFT || key == Canvas.KEY_NUM4) {
                if (getSequence(0) == 5) {
                    setSequence(0, 2, 0);
                    setSequence(5, 2, 0);
                }
                return;
            } else if (key == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
                if (getSequence(0) == 5) {
                    setSequence(0, 2, 0);
                    setSequence(5, 2, 0);
                }
                return;
            }
        }
    }

    /**
     * Field 0 of the goods record gives the effect type and field 7 its amount. Exactly one item
     * is consumed, and only for types 0, 1 and 3–7; any other type leaves the bag untouched.
     */
    public final void useItem(int goodsId) {
        int type;
        type = GoodsData.getValue(goodsId, 0);
        if (type == 0) {
            // Flat restore, clamped to the maximum.
            hp += GoodsData.getValue(goodsId, 7);
            if (hp > maxHp) {
                hp = maxHp;
            }
            BagStore.consumeGoods(goodsId, 1);
            return;
        }
        if (type == 1) {
            mp += GoodsData.getValue(goodsId, 7);
            if (mp > maxMp) {
                mp = maxMp;
            }
            BagStore.consumeGoods(goodsId, 1);
            return;
        }
        if (type == 6) {
            // Percentage restore; the multiply comes before the divide so small percentages
            // survive. Example: maxHp 63 with value 25 gives 63*25/100 = 15, truncated.
            hp += maxHp * (GoodsData.getValue(goodsId, 7)) / 100;
            if (hp > maxHp) {
                hp = maxHp;
            }
            BagStore.consumeGoods(goodsId, 1);
            return;
        }
        if (type == 7) {
            mp += maxMp * (GoodsData.getValue(goodsId, 7)) / 100;
            if (mp > maxMp) {
                mp = maxMp;
            }
            BagStore.consumeGoods(goodsId, 1);
            return;
        }
        if (type == 3) {
            // Duration is value × 10 updates, stored in a byte: value 5 gives 50. Value 13 gives
            // 130, which wraps to -126, so the timer never counts.
            guardTimer = (byte) ((byte) GoodsData.getValue(goodsId, 7) * 10);
            BagStore.consumeGoods(goodsId, 1);
            return;
        }
        if (type == 4) {
            speedBoost = (byte) ((byte) GoodsData.getValue(goodsId, 7) * 10);
            BagStore.consumeGoods(goodsId, 1);
            return;
        }
        if (type == 5) {
            attackBoost = (byte) ((byte) GoodsData.getValue(goodsId, 7) * 10);
            BagStore.consumeGoods(goodsId, 1);
        }
    }

    /**
     * Called per slot. Slot 5 only mirrors slot 0. Every other slot runs the map-exit check,
     * timers and movement for the hero.
     */
    public final void onUpdateItem(int i) {
        try {
            short type = getType(i);
            byte dx = (byte) getMoveX(i);
            byte dy = (byte) getMoveY(i);

            // Slot 5 mirrors the hero's sequence, flip and position
            if (!isFree(5) && i == 5) {
                if (getSequence(5) != getSequence(0) || isFlipped(0) != isFlipped(5)) {
                    setSequence(5, getSequence(0), 0);
                    setFlipped(5, isFlipped(0));
                }
                setPosition(5, getPosX(0), getPosY(0));
            }
            // The mirror slot takes no further part in the update.
            if (i == 5) {
                return;
            }
            // hit[0] is -1 when the hero stands on no map entry. Otherwise it is the target map,
            // hit[1] the room and hit[2] the index into unlocked.
            short[] hit = TileMap.findEntryAt(getPosX(0), getPosY(0));
            // Once the fade finishes, the entry under the hero is read again and used to switch
            // map and room.
            if (canvas.fadeDone) {
                canvas.mapId = (byte) hit[0];
                GameCanvas.enterState((byte) 3);
                canvas.roomIndex = (byte) hit[1];
                canvas.fadeDone = false;
                return;
            } else if (hit[0] != -1) {
                // An unlocked exit blocks input and starts the fade; fadeDone then triggers the
                // switch on a later update. A locked exit runs the hint script once per stay.
                if (canvas.unlocked[canvas.mapId][hit[2]]) {
                    blocked = true;
                    if (!canvas.fadeOutFlag) {
                        canvas.fadeOutFlag = true;
                    }
                } else if (canvas.hintReady && !canvas.fadeOutFlag && canvas.plotStep != 4) {
                    canvas.hintReady = false;
                    canvas.script.engine.addScript("tishi");
                    canvas.script.engine.queueScript("tishi");
                }
            } else if (!canvas.hintReady) {
                canvas.hintReady = true;
            }

            // Slot 1 follows the hero when the updated slot has type 100: 13 px above in sequence
            // 1, 40 px above in most others, and a fixed spot in the view for sequence 4.
            if (!isFree(1) && type == 100) {
                if (getSequence(1) != 1) {
                    if (getSequence(1) == 4) {
                        setPosition(1, TileMap.getViewX() + 145, TileMap.getViewY() + 273);
                    } else {
                        setPosition(1, getPosX(0), getPosY(0) - 40);
                    }
                } else {
                    setPosition(1, getPosX(0), getPosY(0) - 13);
                }
            }
            // With the menu open, timers, movement and collision all stop for this update.
            if (canvas.menuOpen) {
                return;
            }

            // Each call for a slot other than 5 takes one tick off these timers.
            if (guardTimer > 0) {
                guardTimer--;
            }
            if (attackBoost > 0) {
                attackBoost--;
            }
            if (speedBoost > 0) {
                speedBoost--;
            }
            if (touchesNpc()) {
                nearTarget = true;
            } else {
                nearTarget = false;
            }
            // Hit (6–8) and dying (9–11) sequences keep their current motion and skip input,
            // forced direction and collision checks.
            if (getSequence(i) >= 6 && getSequence(i) <= 8) {
                applyMove(i);
                return;
            } else if (getSequence(i) >= 9 && getSequence(i) <= 11) {
                applyMove(i);
                return;
            }

            // A forced direction overrides the slot's own move on that axis only.
            if (forcedDir == 1) {
                dy = -5;
            } else if (forcedDir == 2) {
                dy = 5;
            } else if (forcedDir == 3) {
                dx = -5;
            } else if (forcedDir == 4) {
                dx = 5;
            }

            // dx and dy are slot i's move, after any forced override, written to the hero's slot
            // 0.
            if (exp < nextLevelExp) {
                setMove(0, dx, dy);
                animate(i);
                // Only one type-24 entry exists at a time, because it is placed in monsterSet slot
                // 10 and only when that slot is free.
                if (getSequence(0) == 30 && (canvas.monsterSet.isFree(10))) {
                    canvas.monsterSet.insertEntry(10, getPosX(0), getPosY(0), (short) 24, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) -1);
                }
                if (hitTimer > 0) {
                    hitTimer--;
                }
                if (actionPending) {
                    canvas.logic.applyTrigger(this, null, actionPending, (byte) 0, (byte) 0, pendingAction);
                }
                // The hero's box and its intended move are checked against walls, which may change
                // the move before barriers are tested.
                GameUtils.moveAlongWalls(this, 0, getPosX(0) + getSecondOriginX(0), getPosY(0) + getSecondOriginY(0), getPosX(0) + getSecondOriginX(0) + getSecondSizeX(0), getPosY(0) + getSecondOriginY(0) + getSecondSizeY(0), getMoveX(0), getMoveY(0), 1);
                // A barrier cancels the move and resets slot 1's sequence to 3 for weapon 1 or 0
                // for weapon 5.
                if (touchesBarrier()) {
                    setMove(0, (byte) 0, (byte) 0);
                    if (!isFree(1)) {
                        if (canvas.hero.weapon == 1 && getSequence(1) != 3) {
                            setSequence(1, 3, 0);
                        } else if ((canvas.hero.weapon == 5) && getSequence(1) != 0) {
                            setSequence(1, 0, 0);
                        }
                    }
                }
                if (type == 0) {
                    applyMove(i);
                }
                if (canvas.menuFlag) {
                    GameUtils.scrollToFollow(this, 0);
                }
                return;
            } else {
                // level is raised before levelUp so the stats use the new level. Since levelUp
                // zeroes exp, at most one level is gained per update.
                level++;
                levelUp();
                if (getSequence(0) != 31) {
                    setSequence(0, 31, 0);
                    return;
                }
                return;
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Spawns the effect tied to the sequence that just finished on slot 0 and frees effect slots
     * whose animation ended.
     */
    public final void onAnimationEnd(int i) {
        short type = getType(i);

        if (!isFree(1) && type == 100) {
            return;
        }
        // A hero at hp ≤ 0 whose dying sequence has ended opens the revive screen once, if the
        // script flag check passes.
        if (hp <= 0 && getSequence(0) >= 9 && getSequence(0) <= 11) {
            if (!canvas.reviveOpen) {
                if (canvas.script.checkFlag(0, 0, 0, "null")) {
                    canvas.reviveOpen = true;
                }
            }
        }

        // The mirror slot 5 is skipped so that each attack spawns only once.
        if (i != 5) {
            // Sequences 21–23: weapon 2 adds a type-21 effect carrying the weapon level, and
            // weapon 1 casts the skill.
            if (getSequence(0) == 21) {
                if (weapon == 2) {
                    addToFreeSlot(getPosX(0), getPosY(0), (short) 21, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, weaponLevels[weapon], (short) -1);

                } else if (weapon == 1) {
                    castSkill(i);
                }
            }

            if (getSequence(0) == 22) {
                if (weapon == 2) {
                    addToFreeSlot(getPosX(0), getPosY(0), (short) 21, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, weaponLevels[weapon], (short) -1);

                } else if (weapon == 1) {
                    castSkill(i);
                }
            }

            if (getSequence(0) == 23) {
                if (weapon == 2) {
                    addToFreeSlot(getPosX(0), getPosY(0), (short) 21, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, weaponLevels[weapon], (short) -1);

                } else if (weapon == 1) {
                    castSkill(i);
                }
            }

            // Sequence 24: weapon 4 adds one type-23 entry to monsterSet, and weapon 5 drops
            // type-25 projectiles.
            if (getSequence(0) == 24) {
                if (weapon == 4) {
                    canvas.monsterSet.addToFreeSlot(getPosX(0), getPosY(0), (short) 23, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);

                } else if (weapon == 5) {
                    // More projectiles are spread across the screen as the weapon level rises
                    if (weaponLevels[weapon] == 0) {
                        // The base point is the hero's position shifted by its distance from the
                        // screen's bottom centre, as measured by toScreenX/toScreenY. Levels 0–3
                        // drop 1, 2, 3 and 5 projectiles.
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                    } else if (weaponLevels[weapon] == 1) {
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))) - (50), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))) + (50), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                    } else if (weaponLevels[weapon] == 2) {
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))) - (50), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))) - (30), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))) + (50), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                    } else if (weaponLevels[weapon] == 3) {
                        // Level 3 example: x offsets -100, -50, 0, +50, +100 with y offsets +30,
                        // 0, -30, 0, +30 from the base point.
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))) - (100), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))) + (30), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))) - (50), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))) - (30), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))) + (50), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                        canvas.monsterSet.addToFreeSlot(getPosX(0) + (GameCanvas.screenWidth / 2 - TileMap.toScreenX(getPosX(0))) + (100), getPosY(0) + (GameCanvas.screenHeight - TileMap.toScreenY(getPosY(0))) + (30), (short) 25, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
                    }
                }
            }

            if (getSequence(0) == 25 && weapon == 4) {
                canvas.monsterSet.addToFreeSlot(getPosX(0), getPosY(0), (short) 23, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
            }
            if (getSequence(0) == 26 && weapon == 4) {
                canvas.monsterSet.addToFreeSlot(getPosX(0), getPosY(0), (short) 23, (byte) 0, (byte) 0, false, "", weaponLevels[weapon], (byte) 0, (byte) 0, (short) -1);
            }

            // Sequences 27–29 start an orbit effect only while both orbit counters are at rest,
            // centred where the hero stands.
            if ((getSequence(0) == 29) || (getSequence(0) == 27) || (getSequence(0) == 28)) {
                if (animTick == 0) {
                    if (animFrame == 0) {
                        spawnX = getPosX(0);
                        spawnY = getPosY(0);
                        addToFreeSlot(spawnX, spawnY, (short) 20, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) -1);
                    }
                }
            }

            // Effects of type above 20 are freed when their animation ends. The end of a type-21
            // effect also clears skillActive. Type 20 is freed by animate instead.
            if (type >= 20 && type != 20) {
                if (!isFree(i)) {
                    setFree(i, true);
                }
                if (type == 21) {
                    skillActive = false;
                }
            }

            // The combo repeats sequence 30 until comboCount reaches level × 5. At level 2 it runs
            // 10 times; at level 0 it stops after one.
            if (getSequence(0) == 30) {
                comboCount++;
                if (comboCount < weaponLevels[weapon] * 5) {
                    setNextSequence(0, (byte) 30);
                } else {
                    comboCount = 0;
                    forcedDir = 0;
                }
            }
            // After the level-up pose, the hero returns to its standing sequence.
            if (getSequence(0) == 31) {
                setSequence(0, targetState, 0);
            }
        } else {
            return;
        }

    }

    /**
     * Tests the hero's box at its next position (position + second origin + move) against visible
     * scene entries of types 170–172. It returns at the first overlap.
     */
    public final boolean touchesBarrier() {
        for (int i = 0; i < canvas.scene.getCount(); i++) {
            if (canvas.scene.isFree(i) || !canvas.scene.isVisible(i)) {
                continue;
            }
            if (canvas.scene.getType(i) == 170 || canvas.scene.getType(i) == 171 || canvas.scene.getType(i) == 172) {
                int ox = (canvas.scene.getPosX(i) + canvas.scene.getOriginX(i));
                int oy = (canvas.scene.getPosY(i) + canvas.scene.getOriginY(i));
                byte sizeX = canvas.scene.getSizeX(i);
                byte sizeY = canvas.scene.getSizeY(i);
                if (canvas.scene.isFree(i)) {
                    continue;
                }
                if (!canvas.logic.intersects(getPosX(0) + getSecondOriginX(0) + getMoveX(0), getPosY(0) + getSecondOriginY(0) + getMoveY(0), hitWidth, hitHeight, ox, oy, sizeX, sizeY)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Draws only slots that are visible and in use.
     */
    public final void onPaintItem(Graphics g, int i) {
        if (!isVisible(i)) {
            return;
        }
        if (isFree(i)) {
            return;
        }
        paintEffect(g, i);
    }

    /**
     * flashTimer drops once per call, so the alert shows for that many paints. At zero,
     * animationDone is raised and the flash is hidden until flashVisible is set again.
     */
    public final void paintEffect(Graphics g, int i) {
        if (!flashVisible) {
            return;
        }
        if (flashTimer > 0) {
            flashTimer--;
            g.drawImage(canvas.alertImages[flashFrame], TileMap.toScreenX(getPosX(0) - (8)), TileMap.toScreenY(getPosY(0)) - (40), 0);
        } else {
            animationDone = true;
            flashVisible = false;
        }
    }

    /**
     * Hit reaction, then damage. Guard makes the hero take no effect at all, not even the hit
     * reaction.
     */
    public final void takeDamage(int i, int damage) {
        if (guardTimer > 0) {
            return;
        }

        // Standing, walking and attack poses map by facing to the hit pose: 0/3/12 → 6, 1/4/15 →
        // 7, 2/5/18 → 8.
        if (getSequence(i) == 0 || getSequence(i) == 3 || getSequence(i) == 12) {
            setSequence(i, 6, 0);
        }
        if (getSequence(i) == 1 || getSequence(i) == 4 || getSequence(i) == 15) {
            setSequence(i, 7, 0);
        }
        if (getSequence(i) == 2 || getSequence(i) == 5 || getSequence(i) == 18) {
            setSequence(i, 8, 0);
        }
        canvas.monsterSet.addToFreeSlot(getPosX(0), getPosY(0) - (5), (short) 28, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) -1);
        hitTimer = 10;
        // Example: baseDefense 6 + defense 4 = 10, so 15 damage costs 5 hp. Under attackBoost the
        // threshold is 20 and the hit costs the minimum of 1.
        int threshold = baseDefense + defense;
        if (attackBoost > 0) {
            threshold *= 2;
        }
        // At least one point of damage is always dealt
        int amount;
        if (damage - threshold > 0) {
            amount = damage - threshold;
        } else {
            amount = 1;
        }
        // Immunity skips hp loss but keeps the hit pose, the effect and hitTimer.
        if (!immune) {
            if (hp > 0) {
                hp -= amount;
            }
        }
        // hp may go below zero. Any hp ≤ 0 marks the hero down and starts the dying sequence on
        // slots 0 and 5.
        if (hp <= 0) {
            canvas.heroDown = true;
            setSequence(0, 9, 0);
            setSequence(5, 9, 0);
            canvas.menuFlag = false;
        }
    }

    /**
     * Recomputes stats from level and refills hp and mp. Level 1 gives maxHp 30, maxMp 15 and
     * baseDefense 6; level 2 gives 63, 33 and 8.
     */
    public final void levelUp() {
        canvas.alertTimer = 10;
        maxHp = (level - 1) * 3 + 30 * level;
        hp = maxHp;
        maxMp = (level - 1) * 3 + 15 * level;
        mp = maxMp;
        experience += 10;
        lastLevel = level;
        baseDefense = 4 + (level * 2);
        exp = 0;
        // The gap between consecutive fourth powers: at level 1 it is 2⁴ − 1⁴ = 15, and at level 2
        // it is 81 − 16 = 65.
        nextLevelExp = (level + 1) * (level + 1) * (level + 1) * (level + 1) - level * level * level * level;
    }

    /**
     * Moves a type-20 entry around spawnX/spawnY. animTick rises 6 per call, so one lap is 20
     * calls and stays within byte range. The entry is freed after weaponLevel + 1 laps, for
     * example 80 calls at level 3.
     */
    public final void animate(int i) {
        if (getType(i) == 20) {
            animTick += 6;
            if (animTick >= 120) {
                animTick = 0;
                animFrame++;
                if (animFrame > weaponLevels[weapon]) {
                    if (!isFree(i)) {
                        setFree(i, true);
                        skillActive = false;
                    }
                    animFrame = 0;
                }
            }
            int[] offset = GameUtils.computeOffsetPoint(spawnX, spawnY, animTick);
            setPosition(i, offset[0], offset[1]);
        }
    }

    /**
     * Marks a skill active, adds a type-22 effect at the hero and records the anchor. It then
     * drops four type-26 entries at alternating ±50 x, stepped 0, 30, 80 and 140 px above the
     * screen-top y. Only the last one carries the weapon level.
     */
    public final void castSkill(int i) {
        skillActive = true;
        addToFreeSlot(getPosX(0), getPosY(0), (short) 22, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) -1);
        anchorX = getPosX(0);
        anchorY = getPosY(0);
        canvas.monsterSet.addToFreeSlot(getPosX(0) - (50), getPosY(0) - (TileMap.toScreenY(getPosY(0))), (short) 26, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 0, (byte) 0, (short) -1);
        canvas.monsterSet.addToFreeSlot(getPosX(0) + (50), getPosY(0) - (TileMap.toScreenY(getPosY(0))) - 30, (short) 26, (byte) 0, (byte) 0, false, "", (byte) 2, (byte) 0, (byte) 0, (short) -1);
        canvas.monsterSet.addToFreeSlot(getPosX(0) - (50), getPosY(0) - (TileMap.toScreenY(getPosY(0))) - 80, (short) 26, (byte) 0, (byte) 0, false, "", (byte) 3, (byte) 0, (byte) 0, (short) -1);
        canvas.monsterSet.addToFreeSlot(getPosX(0) + (50), getPosY(0) - (TileMap.toScreenY(getPosY(0))) - 140, (short) 26, (byte) 0, (byte) 0, false, "", (byte) 4, weaponLevels[weapon], (byte) 0, (short) -1);
    }

    /**
     * Returns on the first scene entry whose box overlaps the hero's. Entries checked before it
     * have stats[i][9] reset to 0, while entries after it keep their value.
     */
    public final boolean touchesNpc() {
        for (int i = 0; i < canvas.scene.getCount(); i++) {
            // Type 78 is checked even when the entry is hidden
            if ((!canvas.scene.isFree(i) && canvas.scene.isVisible(i) && canvas.scene.getType(i) >= 150 && canvas.scene.getType(i) < 169) || canvas.scene.getType(i) == 78) {
                int ox = (canvas.scene.getPosX(i) + canvas.scene.getOriginX(i));
                int oy = (canvas.scene.getPosY(i) + canvas.scene.getOriginY(i));
                byte sizeX = canvas.scene.getSizeX(i);
                byte sizeY = canvas.scene.getSizeY(i);
                if (!canvas.scene.isFree(i)) {
                    // The box spans 11 px each side of x and from 32 px above y down to 3 px
                    // below, at the default 22 × 35 size.
                    if (canvas.logic.intersects(getPosX(0) - (11), getPosY(0) - (32), hitWidth, hitHeight, ox, oy, sizeX, sizeY)) {
                        lastItemId = canvas.scene.getId(i);
                        // IDs 123–128 start dialogue on contact, without a FIRE press.
                        if (!triggered && lastItemId >= 123 && lastItemId <= 128) {
                            triggered = true;
                            speak();
                        }
                        // The touched entry's stats[i][9] becomes 2, or 3 for ID 268.
                        if (lastItemId != 268) {
                            canvas.scene.stats[i][9] = 2;
                        } else {
                            canvas.scene.stats[i][9] = 3;
                        }
                        return true;
                    } else {
                        canvas.scene.stats[i][9] = 0;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Queues the "say" script on the shared engine.
     */
    public final void speak() {
        canvas.script.engine.queueScript("say");
    }
}
