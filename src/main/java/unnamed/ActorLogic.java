/*
 * Runs per-frame behaviour and end-of-animation handling for a pool of sprites, branching on each
 * item's type code. onUpdateItem handles each item: some types follow the hero or drop effects
 * into other layers, hazards hurt the hero on contact and switch sequence on solid tiles, and
 * bullet and burst types drive the hero's skill. onAnimationEnd frees finished items and, for type
 * 23, calls spawnBurst, which launches six type-27 pieces that bounce off tiles and screen edges.
 * shotCount and the hero's skillActive flag are shared by these methods and decide when a skill
 * run ends.
 */
package unnamed;

import com.action.SpriteList;
import com.action.TileMap;

public final class ActorLogic extends SpriteList {
    /**
     * Gives access to the hero, the panel and scene layers, randomRange and the screen size.
     */
    GameCanvas canvas;
    /**
     * Counts type-26 volleys fired or type-27 pieces retired. It goes back to 0 when the last live
     * type-26 item ends or when the sixth burst piece is freed.
     */
    int shotCount;
    public ActorLogic(GameCanvas canvas ) {
        super(true);
        this.canvas = canvas;
        allocate(60,(byte)2);
    }

    public final void onUpdateItem(int id) {
        short type = getType(id);
        // The hit box is taken before applyMove, so the contact test for hazards uses the item's
        // position at the start of this update.
        int boxX=(getPosX(id)+getOriginX(id));
        int boxY=(getPosY(id)+getOriginY(id));
        byte sizeX=getSizeX(id);
        byte sizeY=getSizeY(id);
        switch (type) {
            // Type 309 only moves and returns, so none of the checks below apply to it.
            case 309:
                applyMove(id);
                return;
            // Type 24 is pinned to the hero's position and returns without applyMove.
            case 24:
                setPosition(id, canvas.hero.getPosX(0), canvas.hero.getPosY(0));
                return;
            case 301:
                // This spawns on frame 3 of the animation. The byte argument is a random value
                // from randomRange(0, 4).
                if (getFrameId(id) == 3) {
                    canvas.panelLayer.addToFreeSlot(getPosX(id), getPosY(id),  (short) 302,  (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) canvas.randomRange(0, 4), (short) -1);
            }
                break;
            case 303:
                if (getFrameId(id) == 3) {
                    // Drops a random type from 200 to 202 into the scene at this item's position.
                    canvas.scene.addToFreeSlot(getPosX(id), getPosY(id), (short) canvas.randomRange(200, 202), (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) -1);
                    }
            break;
            default:
                break;
        }
        // free items that are no longer visible
        if (!isVisible(id)) {
            // Only types 305 and 306 are freed when off-screen. Other types keep running after
            // they leave the view.
            switch (type) {
                case 305: 
                case 306:
                    setFree(id, true);
                    break;
                default:
                    break;
            }
        }
        // jump effect, bullets and burst pieces
        switch (type) {
            case 25:
                // Frees a type-25 item once its screen Y goes above the top edge, which also ends
                // the skill.
                if (!isFree(id) && TileMap.toScreenY(getPosY(id)) < 0) {
                    setFree(id, true);
                    canvas.hero.skillActive = false;
                }
                break;
            case 26:
                if (!isFree(id)) {
                    // Bullets with attrA 1 or 2 switch to sequence 1 once they are 20 or more
                    // below the hero anchor. Bullets with attrA 3 or 4 switch at -50. Example:
                    // with anchorY 200 and posY 160 the difference is -40, so attrA 3 switches and
                    // attrA 1 does not.
                    if ((getAttrA(id) == 1 || getAttrA(id) == 2 )) {
                        if (getPosY(id) - canvas.hero.anchorY >= 20  && getSequence(id) != 1) {
                            setSequence(id, 1, 0);
                        }
                    } if ((getAttrA(id) == 3 || getAttrA(id) == 4 )) {
                        if (getPosY(id) - canvas.hero.anchorY >= -50 && getSequence(id) != 1) {
                            setSequence(id, 1, 0);
                        }
                    }
                    // On frame 6 of sequence 1, the attrA-4 bullet fires a new volley of four
                    // bullets with attrA 1 to 4 at staggered offsets. The fourth bullet carries
                    // the weapon level in attrB. This repeats while shotCount is below the weapon
                    // level, so level 3 allows three volleys.
                    if(getSequence(id)>0 && getFrameId(id)==6 && getAttrA(id)==4 &&  shotCount < canvas.hero.weaponLevels[canvas.hero.weapon] && canvas.hero.skillActive ){
                        addToFreeSlot(canvas.hero.anchorX - 50, canvas.hero.anchorY-TileMap.toScreenY(canvas.hero.anchorY), (short) 26, (byte) 0, (byte)0, false, "", (byte) 1, (byte)0, (byte)0, (short) -1);
                        addToFreeSlot(canvas.hero.anchorX + 50, canvas.hero.anchorY - TileMap.toScreenY(canvas.hero.anchorY)-30, (short) 26, (byte) 0, (byte)0, false, "", (byte) 2, (byte)0, (byte)0, (short) -1);
                        addToFreeSlot(canvas.hero.anchorX - 50, canvas.hero.anchorY-TileMap.toScreenY(canvas.hero.anchorY)-80, (short) 26, (byte) 0, (byte)0, false, "", (byte) 3, (byte)0, (byte)0, (short) -1);
                        addToFreeSlot(canvas.hero.anchorX + 50, canvas.hero.anchorY-TileMap.toScreenY(canvas.hero.anchorY)-140, (short) 26, (byte) 0, (byte)0, false, "", (byte) 4, (byte)canvas.hero.weaponLevels[canvas.hero.weapon], (byte)0, (short) -1);
                        shotCount++;
                    }
                }
                // The same checks run a second time. Any volley the first pass just fired has
                // already raised shotCount, which counts against the limit here.
                if (!isFree(id)) {
                    if ((getAttrA(id) == 1 || getAttrA(id) == 2 )) {
                        if (getPosY(id) - canvas.hero.anchorY >= 20  && getSequence(id) != 1) {
                            setSequence(id, 1, 0);
                        }

                    } if ((getAttrA(id) == 3 || getAttrA(id) == 4 )) {
                        if (getPosY(id) - canvas.hero.anchorY >= -50 && getSequence(id) != 1) {
                            setSequence(id, 1, 0);

                        }
                    }
                    if(getSequence(id)>0 && getFrameId(id)==6 && getAttrA(id)==4 &&  shotCount < canvas.hero.weaponLevels[canvas.hero.weapon] && canvas.hero.skillActive ){
                        addToFreeSlot(canvas.hero.anchorX - 50, canvas.hero.anchorY-TileMap.toScreenY(canvas.hero.anchorY), (short) 26, (byte) 0, (byte)0, false, "", (byte) 1, (byte)0, (byte)0, (short) -1);
                        addToFreeSlot(canvas.hero.anchorX + 50, canvas.hero.anchorY - TileMap.toScreenY(canvas.hero.anchorY)-30, (short) 26, (byte) 0, (byte)0, false, "", (byte) 2, (byte)0, (byte)0, (short) -1);
                        addToFreeSlot(canvas.hero.anchorX - 50, canvas.hero.anchorY-TileMap.toScreenY(canvas.hero.anchorY)-80, (short) 26, (byte) 0, (byte)0, false, "", (byte) 3, (byte)0, (byte)0, (short) -1);
                        addToFreeSlot(canvas.hero.anchorX + 50, canvas.hero.anchorY-TileMap.toScreenY(canvas.hero.anchorY)-140, (short) 26, (byte) 0, (byte)0, false, "", (byte) 4, (byte)canvas.hero.weaponLevels[canvas.hero.weapon], (byte)0, (short) -1);
                        shotCount++;
                    }
                }          
                break;
            case 27:
                byte vx = 0;
                byte vy = 0;
                int nx = 0;
                int ny = 0;
                short newDelay = 0;
                // The frame delay serves as a direction sign. It starts at 1, and each bounce
                // below flips it between 1 and -1.
                if (getFrameDelay(id) == 0) {
                    setFrameDelay(id, (short) 1);
                }
                //remove actor
                if (canvas.hero.history[id] >= canvas.hero.weaponLevels[canvas.hero.weapon]+2) {
                    setFrameDelay(id, (short) 0);
                    canvas.hero.history[id] = 0;
                    if (!isFree(id)) {
                        System.out.println(id);
                        setFree(id, true);
                        // Each freed piece adds one to shotCount. The sixth one resets it and ends
                        // the skill, which matches the six pieces that spawnBurst adds.
                        if (shotCount < 5) {
                            shotCount++;
                        } else {
                            shotCount = 0;
                            canvas.hero.skillActive = false;
                        }
                    }
                }
                // attrA picks the horizontal direction: 0 gives +4, 1 gives -4, and 2 gives none.
                // Each is scaled by the delay sign, so with delay -1 and attrA 0, vx becomes -4.
                // attrB does the same for vertical movement.
                if (getAttrA(id) == 0) {
                    vx = (byte) (4 * getFrameDelay(id));
                } else if (getAttrA(id) == 1) {
                    vx += -4 * getFrameDelay(id);
                }
                if (getAttrB(id) == 0) {
                    vy = (byte) (4 * getFrameDelay(id));
                } else if (getAttrB(id) == 1) {
                    vy += -4 * getFrameDelay(id);
                }
                setMove(id, vx, vy);
                // The probe point is the corner of the second box that leads in the direction of
                // travel. With no horizontal motion, posX is used without the origin offset.
                if (vx > 0) {
                    if (vy > 0) {
                        nx = getPosX(id) + getSecondOriginX(id) + getSecondSizeX(id);
                        ny = getPosY(id) + getSecondOriginY(id) + getSecondSizeY(id);
                    } else if (vy < 0) {
                        nx = getPosX(id) + getSecondOriginX(id) + getSecondSizeX(id);
                        ny = getPosY(id) + getSecondOriginY(id);
                    }
                } else if (vx < 0) {
                    if (vy > 0) {
                        nx = getPosX(id) + getSecondOriginX(id);
                        ny = getPosY(id) + getSecondOriginY(id) + getSecondSizeY(id);
                    } else {
                        nx = getPosX(id) + getSecondOriginX(id);
                        ny = getPosY(id) + getSecondOriginY(id);
                    }
                } else if (vy > 0) {
                    nx = getPosX(id);
                    ny = getPosY(id) + getSecondOriginY(id) + getSecondSizeY(id);
                } else {
                    nx = getPosX(id);
                    ny = getPosY(id) + getSecondOriginY(id);
                }
                // A solid tile, or a probe at or beyond any screen edge, reverses both axes by
                // flipping the delay sign and counts as one bounce.
                if (TileMap.getCollision(nx, ny) == 1 || 
                        (TileMap.toScreenX(nx) >= GameCanvas.screenWidth || TileMap.toScreenX(nx) <= 0) ||
                        (TileMap.toScreenY(ny) >= GameCanvas.screenHeight || TileMap.toScreenY(ny) <= 0)) {
                    if (getFrameDelay(id) == 1) {
                        newDelay = -1;
                        setFrameDelay(id, newDelay);
                    } else if(getFrameDelay(id) == -1){
                        newDelay = 1;
                        setFrameDelay(id, newDelay);
                    }
                    canvas.hero.history[id] ++;
                } 
                break;
            default:
                break;
        }
        switch (type) {
            case 305:
            case 306:
            case 307:
                // Contact is checked only for items with a nonzero size and while hero.hitTimer is
                // 0. The hero box is its second box, raised by 16 and made 12 taller.
                if ((getSizeX(id) != 0 && getSizeY(id) != 0) && canvas.hero.hitTimer==0) {
                    if (canvas.logic.intersects(boxX, boxY, sizeX, sizeY, canvas.hero.getPosX(0)+canvas.hero.getSecondOriginX(0), canvas.hero.getPosY(0)+ canvas.hero.getSecondOriginY(0)-16,  canvas.hero.getSecondSizeX(0), canvas.hero.getSecondSizeY(0)+12)) {
                        canvas.hero.takeDamage(0, 10);
                        // Types 305 and 306 are used up on a hit. Type 307 stays and can hit again
                        // once hitTimer is back at 0.
                        if (!isFree(id) && type != 307) {
                            setFree(id, true);
                        }
                    }
                }
                // On a solid tile, sequences 0, 1 and 2 become 3, 4 and 5. The later checks cannot
                // match after a switch, and onAnimationEnd frees 305 and 306 once one of these
                // sequences has played.
                if ( TileMap.getCollision(getPosX(id), getPosY(id)) == 1) {
                    if (getSequence(id) == 0) {
                        setSequence(id, 3, 0);
                    }
                    if (getSequence(id) == 1) {
                        setSequence(id, 4, 0);
                    }
                    if (getSequence(id) == 2) {
                        setSequence(id, 5, 0);
                    }
                }
                break;
            // Every other type moves and returns here. Hazard types move at the end of the method
            // after their checks.
            default:
                applyMove(id);
                return;
        }
        applyMove(id);
    }

    public final void onAnimationEnd(int id) {
        short type = getType(id);

        switch (type) {
        case 305:
        case 306:
            // Frees the item only after its impact sequence, which is 3 or higher.
            if ((getSequence(id)) > 2) {
                setFree(id, true);
            }
            break;
        case 309:
            // Type 309 gets an extra move step whenever its animation ends.
            applyMove(id);
            return;
        default:
            // A type-26 bullet ends with sequence 1. A fourth bullet with no positive attrB ends
            // the skill at once.
            if (type == 26 && getSequence(id) == 1 && getAttrA(id) < 10) {
                if (!isFree(id)) {
                    setFree(id, true);
                    if ( getAttrA(id) == 4 && getAttrB(id)<=0) {
                        canvas.hero.skillActive = false;
                        return;
                    }
                }
                // leave as soon as another bullet is still active
                for (int i = 0; i < getCount(); i++) {
                    if (getType(i) == 26 && !isFree(i)) {
                        return;
                    }
                    if ((i + 1) == getCount()) {
                        shotCount = 0;
                        canvas.hero.skillActive = false;
                    }
                }
            } else if (getAttrA(id) > 10) {
                if (TileMap.toScreenY(getPosY(id)) < 0) {
                    if (!isFree(id)) {
                        setFree(id, true);
                    }
                } else {
                    setNextSequence(id, (byte) 2);
                    setPosY(id, getPosY(id) - 70);
                }
            }
            // Types 300 and up, 24 and 28 that reach this default branch are freed and end the
            // skill. Types 305, 306 and 309 were handled above.
            if (type >= 300 || type == 24 || type == 28) {
                if (!isFree(id)) {
                    setFree(id, true);
                    canvas.hero.skillActive = false;
                }
            }
            // Type 23 spawns the burst before it is freed, so the pieces start at its position.
            if (type == 23) {
                spawnBurst(id);
                if (!isFree(id)) {
                    setFree(id, true);
                }
            }
            break;
        }
    }

    /**
     * Sets skillActive before adding six type-27 pieces. Their attrA and attrB pairs give four
     * diagonal pieces, and the two with attrA 2 move only vertically.
     */
    public final void spawnBurst(int id) {
            canvas.hero.skillActive = true;
            addToFreeSlot(getPosX(id), getPosY(id), (short) 27, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)-1);
            addToFreeSlot(getPosX(id), getPosY(id), (short) 27, (byte)0, (byte)0, false, "", (byte)1, (byte)0, (byte)0, (short)-1);
            addToFreeSlot(getPosX(id), getPosY(id), (short) 27, (byte)0, (byte)0, false, "", (byte)0, (byte)1, (byte)0, (short)-1);
            addToFreeSlot(getPosX(id), getPosY(id), (short) 27, (byte)0, (byte)0, false, "", (byte)1, (byte)1, (byte)0, (short)-1);
            addToFreeSlot(getPosX(id), getPosY(id), (short) 27, (byte)0, (byte)0, false, "", (byte)2, (byte)1, (byte)0, (short)-1);
            addToFreeSlot(getPosX(id), getPosY(id), (short) 27, (byte)0, (byte)0, false, "", (byte)2, (byte)0, (byte)0, (short)-1);
    }
}
