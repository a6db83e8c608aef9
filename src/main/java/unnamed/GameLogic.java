/*
 * Turns hero input triggers into sprite sequence changes, tests box overlap, and keeps the hero's
 * weapon choice and combat stats in step. applyTrigger reads the acting sprite's current sequence
 * and then does one of four things: starts a move, queues the next hit of a combo, sets a forced
 * direction or launches a skill. Its KEY_NUM1 branch calls cycleSelection, which picks the next
 * weapon, redraws hero entry 5 and writes attack, critChance and elementChance. updateStats writes
 * the same stats for a given weapon. All state is read from and written to core and core.hero.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import com.action.SpriteList;

public final class GameLogic {
	/**
	 * Shared game state; every method here reads or writes core.hero or core's plot and notice
	 * fields.
	 */
	public GameCanvas core;
	
	public GameLogic(GameCanvas core){
		this.core = core;
	}
	
	/**
	 * Compares centre distance with half the summed sizes on each axis, using integer division.
	 * Example: x1=0,w1=10 and x2=8,w2=10 give centres 5 and 13, distance 8 < 10, so they overlap
	 * on x. Boxes that only touch edges do not count.
	 */
	public final boolean intersects(int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2){
		boolean flag = false;
		
		if(Math.abs((x1+w1/2)-(x2+w2/2))<Math.abs((w1+w2)/2))
		if(Math.abs((y1+h1/2)-(y2+h2/2))<Math.abs((h1+h2)/2))
			flag = true;
		
		return flag;
	}

	/**
	 * Acts on the sprite's current sequence number, so the same key can start, chain or be ignored
	 * depending on what is playing. Each branch returns after its first match, so at most one
	 * sequence change happens per call, except in KEY_NUM3.
	 */
	public final void applyTrigger(SpriteList sprites, SpriteList animations, boolean check, byte otherSprite, byte otherAm, byte triggerType){
		// The else-if chain below binds to the inner if, so when check is false the whole method
		// does nothing.
		if(check)
		if(triggerType==Canvas.UP){
			// Sequence 30 is the state started by the weapon 3 skill; in it, direction keys only
			// set hero.forcedDir (1 up, 2 down, 3 left, 4 right) instead of changing the
			// animation.
			if(sprites.getSequence(otherSprite)==30){core.hero.forcedDir=1; return;}
			// Only idle sequences 0 to 2 turn into a move; any other sequence ignores the key.
			if(sprites.getSequence(otherSprite)>=0 && sprites.getSequence(otherSprite)<=2){sprites.setFlipped(otherSprite,false); sprites.setSequence(otherSprite,4,0); return;}
		}
		else if(triggerType==Canvas.DOWN){
			if(sprites.getSequence(otherSprite)==30){core.hero.forcedDir=2; return;}
			if(sprites.getSequence(otherSprite)>=0 && sprites.getSequence(otherSprite)<=2){sprites.setFlipped(otherSprite,false); sprites.setSequence(otherSprite,3,0); return;}
		}
		else if(triggerType==Canvas.LEFT){
			if(sprites.getSequence(otherSprite)==30){core.hero.forcedDir=3; return;}
			// Left reuses the right-facing sequence 5 with the sprite flipped; the RIGHT branch
			// clears the flip.
			if(sprites.getSequence(otherSprite)>=0 && sprites.getSequence(otherSprite)<=2){sprites.setFlipped(otherSprite,true); sprites.setSequence(otherSprite,5,0); return;}
		}
		else if(triggerType==Canvas.RIGHT){
			if(sprites.getSequence(otherSprite)==30){core.hero.forcedDir=4; return;}
			if(sprites.getSequence(otherSprite)>=0 && sprites.getSequence(otherSprite)<=2){sprites.setFlipped(otherSprite,false); sprites.setSequence(otherSprite,5,0); return;}
		}
		else if(triggerType==Canvas.FIRE){
			// Each idle sequence 0, 1 and 2 has its own three-step combo starting at 12, 15 and
			// 18.
			final byte startFrame  = 12;
			final byte startFrame2 = 15;
			final byte startFrame3 = 18;
			
			// Example: from idle 0 this jumps straight to 12; pressing again while 12 plays only
			// queues 13, and while 13 plays queues 14. The third step queues nothing further.
			if(sprites.getSequence(otherSprite)==0)                                             {sprites.setSequence(otherSprite,startFrame,0);  return;}
			if(sprites.getSequence(otherSprite)==startFrame)                                    {sprites.setNextSequence(otherSprite,(byte)(startFrame+1)); return;}
			if(sprites.getSequence(otherSprite)==startFrame+1)                                  {sprites.setNextSequence(otherSprite,(byte)(startFrame+2)); return;}
			if(sprites.getSequence(otherSprite)==1)                                             {sprites.setSequence(otherSprite,startFrame2,0); return;}
			if(sprites.getSequence(otherSprite)==startFrame2)                                   {sprites.setNextSequence(otherSprite,(byte)(startFrame2+1)); return;}
			if(sprites.getSequence(otherSprite)==startFrame2+1)                                 {sprites.setNextSequence(otherSprite,(byte)(startFrame2+2)); return;}
			if(sprites.getSequence(otherSprite)==2)                                             {sprites.setSequence(otherSprite,startFrame3,0); return;}
			if(sprites.getSequence(otherSprite)==startFrame3)                                   {sprites.setNextSequence(otherSprite,(byte)(startFrame3+1)); return;}
			if(sprites.getSequence(otherSprite)==startFrame3+1)                                 {sprites.setNextSequence(otherSprite,(byte)(startFrame3+2)); return;}
		}
		else if(triggerType==Canvas.KEY_NUM1){
			if(sprites.getSequence(otherSprite)<3){
				// Passes hero fields by value; cycleSelection writes the new choice to hero.weapon
				// itself.
				cycleSelection(core.hero.maxWeapon,core.hero.weapon,true);
				core.hero.setSequence(0,31,0);
				core.hero.setSequence(5,31,0);
				return;
			}
		}
		else if(triggerType==Canvas.KEY_NUM3 && !core.hero.skillActive){
			// Set before the sequence check, so the flag stays set even when no skill sequence
			// starts. Only the weapon 3 path clears it here.
			core.hero.skillActive = true;
			
			if(sprites.getSequence(otherSprite)==0 || sprites.getSequence(otherSprite)==1 || sprites.getSequence(otherSprite)==2 || sprites.getSequence(otherSprite)==31){
				if(core.hero.weapon==0){
					// These ifs fall through: after 0 becomes 27, the next checks see 27 and do
					// nothing. A sprite in sequence 31 matches none of them and keeps its
					// sequence.
					if(sprites.getSequence(otherSprite)==0){                                            sprites.setSequence(otherSprite,27,0);}
					if(sprites.getSequence(otherSprite)==1){                                            sprites.setSequence(otherSprite,28,0);}
					if(sprites.getSequence(otherSprite)==2){                                            sprites.setSequence(otherSprite,29,0); return;}
				}
				else if(core.hero.weapon==1 || core.hero.weapon==2){
					if(sprites.getSequence(otherSprite)==0){                                            sprites.setSequence(otherSprite,21,0);}
					if(sprites.getSequence(otherSprite)==1){                                            sprites.setSequence(otherSprite,22,0);}
					if(sprites.getSequence(otherSprite)==2){                                            sprites.setSequence(otherSprite,23,0); return;}
				}
				else if(core.hero.weapon==4){
					if(sprites.getSequence(otherSprite)==0){                                            sprites.setSequence(otherSprite,24,0);}
					if(sprites.getSequence(otherSprite)==1){                                            sprites.setSequence(otherSprite,25,0);}
					if(sprites.getSequence(otherSprite)==2){                                            sprites.setSequence(otherSprite,26,0); return;}
				}
				else if(core.hero.weapon==5){
					// Weapon 5 uses sequence 24 from any of the four accepted sequences, including
					// 31.
					sprites.setSequence(otherSprite,24,0); return;
				}
				else if(core.hero.weapon==3){
					// Weapon 3 starts sequence 30, where direction keys set forcedDir, and clears
					// skillActive at once so the skill can fire again.
					sprites.setSequence(otherSprite,30,0); core.hero.skillActive = false;
				}
			}
		}
	}

	
	//cycles the current selection and refreshes its stats
	public final void cycleSelection(int maxChoices, int currentSelection, boolean wrapAround){
		// During plot step 4, weapon 5 cannot be switched away from.
		if(core.plotStep==4 && core.hero.weapon==5) return;
		
		if(core.plotStep!=3){
			// With wrapAround the choice counts up and wraps past maxChoices to 0; otherwise it
			// counts down and wraps below 0 to maxChoices. Example: maxChoices=5, current 5 gives
			// 0 going up.
			if(wrapAround)
			if(currentSelection<maxChoices){currentSelection++;}else{currentSelection = 0;}
			else if(currentSelection>0){currentSelection--;}else{currentSelection = maxChoices;}
		}
		else{
			// In plot step 3 the only choices are 5 and 1, toggled.
			if(currentSelection==5){currentSelection=1;}else{currentSelection=5;}
		}
		
		// Entry 0's sequence is captured before the weapon changes and handed to the new entry 5.
		byte previousAnim = (byte)core.hero.getSequence(0);
		
		core.hero.weapon = (byte)currentSelection;
		
		if(!core.hero.isFree(5))
		core.hero.setFree(5,true);
		// Entry 5 is freed and rebuilt at entry 0's position with value weapon+1.
		core.hero.insertEntry(5,core.hero.getPosX(0),core.hero.getPosY(0),(short)(core.hero.weapon+1),(byte)0,(byte)0,false,"",(byte)0,(byte)0,previousAnim,(short)0);
		
		// Stats grow linearly with that weapon's level. Example: weapon 1 at level 2 gives attack
		// 40+26=66, critChance 4+4=8 and elementChance 12+6=18.
		if(currentSelection==0){core.hero.attack = 14+(core.hero.weaponLevels[currentSelection]*6); core.hero.critChance=core.hero.weaponLevels[currentSelection]+1;  core.hero.elementChance=0;}
		if(currentSelection==1){core.hero.attack = 40+(core.hero.weaponLevels[currentSelection]*13); core.hero.critChance=4+2*core.hero.weaponLevels[currentSelection]; core.hero.elementChance=12+(3*core.hero.weaponLevels[currentSelection]); }
		if(currentSelection==2){core.hero.attack = 94+(core.hero.weaponLevels[currentSelection]*26); core.hero.critChance=17+core.hero.weaponLevels[currentSelection]; core.hero.elementChance=8+(2*core.hero.weaponLevels[currentSelection]); }
		if(currentSelection==3){core.hero.attack = 170+(core.hero.weaponLevels[currentSelection]*30); core.hero.critChance=22+core.hero.weaponLevels[currentSelection]; core.hero.elementChance=12+(3*core.hero.weaponLevels[currentSelection]); }
		if(currentSelection==4){core.hero.attack = 280+(core.hero.weaponLevels[currentSelection]*50); core.hero.critChance=24+core.hero.weaponLevels[currentSelection]; core.hero.elementChance=12+(3*core.hero.weaponLevels[currentSelection]); }
		if(currentSelection==5){core.hero.attack = 620+(core.hero.weaponLevels[currentSelection]*80); core.hero.critChance=28+core.hero.weaponLevels[currentSelection];  core.hero.elementChance=0; }
		
		// Starts a ten-tick notice countdown kept on core.
		core.noticeTimer = 10;
	}
	
	/**
	 * Applies the same per-weapon table as cycleSelection without changing the selection; a weapon
	 * outside 0 to 5 leaves the stats unchanged.
	 */
	public final void updateStats(int weapon){
		if(weapon==0){core.hero.attack = 14+(core.hero.weaponLevels[weapon]*6); core.hero.critChance=core.hero.weaponLevels[weapon]+1;  core.hero.elementChance=0;}
		if(weapon==1){core.hero.attack = 40+(core.hero.weaponLevels[weapon]*13); core.hero.critChance=4+2*core.hero.weaponLevels[weapon]; core.hero.elementChance=12+(3*core.hero.weaponLevels[weapon]); }
		if(weapon==2){core.hero.attack = 94+(core.hero.weaponLevels[weapon]*26); core.hero.critChance=17+core.hero.weaponLevels[weapon]; core.hero.elementChance=8+(2*core.hero.weaponLevels[weapon]); }
		if(weapon==3){core.hero.attack = 170+(core.hero.weaponLevels[weapon]*30); core.hero.critChance=22+core.hero.weaponLevels[weapon]; core.hero.elementChance=12+(3*core.hero.weaponLevels[weapon]); }
		if(weapon==4){core.hero.attack = 280+(core.hero.weaponLevels[weapon]*50); core.hero.critChance=24+core.hero.weaponLevels[weapon]; core.hero.elementChance=12+(3*core.hero.weaponLevels[weapon]); }
		if(weapon==5){core.hero.attack = 620+(core.hero.weaponLevels[weapon]*80); core.hero.critChance=28+core.hero.weaponLevels[weapon];  core.hero.elementChance=0; }
	}
}
