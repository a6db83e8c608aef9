package unnamed;

import com.action.SpriteList;
import com.se.script.ScriptEngine;

/**
 * The host of the game's one ScriptEngine: the commands and values that the scripts reach.
 */
public final class Script {

    GameCanvas game;
    public ScriptEngine engine;
    public int count = 8;
    public int[] values = new int[count];
    public boolean dialogDone;

    public Script(GameCanvas game) {
        this.game = game;
        // false makes this engine not synchronous. EngineTest builds a synchronous one with true.
        engine = new ScriptEngine(this, false, 8, 16, 16);
    }

    // host commands: true when the command is done and the script goes on
    public final boolean runCommand(int id) {
        switch (id) {
        case 1: // dialog line, done when the player closes it
            // dialogDone is set by keyPressed after the last page. It is consumed here so that the
            // next dialog waits again.
            if (dialogDone) {
                dialogDone = false;
                return true;
            }
            // The text is set only once. Later calls while the dialog is open just keep the script
            // waiting.
            if (!game.infoOpen) {
                game.textPanel.clearText();
                game.textPanel.setText(engine.getString(0), 200, 64, false, 0, 0xffffff);
                game.infoOpen = true;
                // the hero stops while the dialog is open
                game.hero.actionPending = false;
                game.hero.setSequence(0, game.hero.targetState, 0);
                game.hero.setSequence(5, game.hero.targetState, 0);
            }
            return false;
        case 2: // plotStep
            game.plotStep = engine.getParam(0);
            return true;
        case 3: // script value: index, value
            setValue(engine.getParam(0), engine.getParam(1));
            return true;
        case 4: // unlock an entry: map, entry type
            // Map and entry type must both be 0 to 15 to fit unlocked.
            game.unlocked[engine.getParam(0)][engine.getParam(1)] = true;
            return true;
        case 5: // load a scene and put the hero at a tile; -1 takes the saved mapId, startX, startY
            if (engine.getParam(0) >= 0) {
                game.mapId = (byte) engine.getParam(0);
                game.startX = engine.getParam(1);
                game.startY = engine.getParam(2);
            }
            game.loadScene(false);
            // The hero goes to the tile's center. For example, tile 5, 3 becomes pixel 88, 56.
            game.placeHero(game.startX * 16 + 8, game.startY * 16 + 8);
            return true;
        case 6:
            return checkFlag(engine.getParam(0), engine.getParam(1), engine.getParam(2), engine.getString(3));
        case 7:
            return checkCondition(engine.getParam(0), engine.getParam(1), engine.getParam(2), engine.getParam(3), engine.getParam(4));
        case 8:
            return checkExtendedCondition(engine.getParam(0), engine.getParam(1), engine.getParam(2), engine.getParam(3), engine.getParam(4), engine.getParam(5), engine.getParam(6));
        }
        return true;
    }

    // values the scripts read: 1 the NPC the hero touches, 2 plotStep, 3 mapId, 4 startX, 5 startY, 100+ script values
    public final int evaluate(int id) {
        switch (id) {
        case 1:
            return game.hero.lastItemId;
        case 2:
            return game.plotStep;
        case 3:
            return game.mapId;
        case 4:
            return game.startX;
        case 5:
            return game.startY;
        }
        // Script value n is read as id 100 + n, so 103 reads values[3]. Ids past count read 0.
        return id - 100 < count ? values[id - 100] : 0;
    }

    final void setValue(int index, int value) {
        if (index >= count) {
            // The array grows to index + 1 and keeps the old values. For example, setValue(12, 4)
            // with count 8 leaves 13 values.
            int[] grown = new int[index + 1];
            System.arraycopy(values, 0, grown, 0, count);
            values = grown;
            count = index + 1;
        }
        values[index] = value;
    }

    // group: the mob kind (0 panelLayer, 1 monsterSet, 2 scene); the live entry of that group with this sprite id, or -1
    final int find(SpriteList list, int id) {
        for (int i = 0; i < list.getCount(); i++)
            if (!list.isFree(i) && list.getId(i) == id)
                return i;
        return -1;
    }

    final SpriteList group(int group) {
        return group == 0 ? (SpriteList) game.panelLayer : group == 1 ? (SpriteList) game.monsterSet : game.scene;
    }

    // true when no live entry of the group with this sprite id plays action seq; then runs handler unless it is "null"
    public final boolean checkFlag(int group, int id, int seq, String handler) {
        int i = find(group(group), id);
        // A group with no such live entry counts as clear, and its handler runs.
        boolean clear = i == -1 || group(group).getSequence(i) != seq;
        if (clear && !"null".equals(handler))
            engine.queueScript(handler);
        return clear;
    }

    // true when the hero stands within cols tiles across and rows + extra tiles down or up of the live entry
    public final boolean checkCondition(int group, int id, int cols, int rows, int extra) {
        SpriteList list = group(group);
        int i = find(list, id);
        if (i == -1)
            return false;
        // Distances compare pixels with tiles of 16, so cols 2 allows 32 pixels across.
        return Math.abs(list.getPosX(i) - game.hero.getPosX(0)) <= cols * 16
                && Math.abs(list.getPosY(i) - game.hero.getPosY(0)) <= (rows + extra) * 16;
    }

    // checkCondition, and the hero at level minLevel or above with more than minHp HP
    public final boolean checkExtendedCondition(int group, int id, int cols, int rows, int extra, int minLevel, int minHp) {
        return checkCondition(group, id, cols, rows, extra) && game.hero.level >= minLevel && game.hero.hp > minHp;
    }
}
