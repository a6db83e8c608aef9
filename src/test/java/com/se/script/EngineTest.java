package com.se.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GameMidlet;
import unnamed.GameTest;
import unnamed.Script;

/** A synchronous engine of its own, hosted by a Script on the game's canvas at the title, runs the test module "rules". */
public class EngineTest extends GameTest {

    Script host;

    @Before
    public void newEngine() throws Exception {
        host = new Script(((GameMidlet) MIDletBridge.getCurrentMIDlet()).canvas);
        // The synchronous engine replaces the host's own, so the game canvas's engine is left
        // untouched.
        host.engine = new ScriptEngine(host, true, 8, 16, 16);
        host.engine.addScript("rules");
    }

    // the host's updates on a thread of their own, so that an engine that never stops fails the test
    void updates(int n) throws InterruptedException {
        Thread thread = new Thread(() -> {
            for (int i = 0; i < n; i++)
                host.engine.update();
        });
        // A daemon thread that never finishes does not keep the test JVM alive after the join
        // times out.
        thread.setDaemon(true);
        thread.start();
        thread.join(3000);
        assertFalse("the engine's updates return", thread.isAlive());
    }

    @Test
    public void aSynchronousEngineRunsItsScriptsOnUpdate() throws Exception {
        host.engine.queueScript("callee");
        updates(2);
        // "callee" sets script value 3, which evaluate reads as id 103.
        assertEquals(4, host.evaluate(103));
    }

    @Test
    public void aScriptRemovedWhileItWaitsEndsThere() throws Exception {
        host.engine.queueScript("wait");
        updates(1);
        host.engine.removeScript("rules");
        // The dialog's wait is released only after "rules" is removed, so value 5 is never set and
        // stays 0.
        host.dialogDone = true;
        updates(2);
        assertEquals(0, host.evaluate(105));
    }

    @Test
    public void aHandlerThatFailsEndsThere() throws Exception {
        host.engine.queueScript("bad");
        host.engine.queueScript("callee");
        updates(2);
        // A failing handler ends on its own, and the queued handler after it still runs.
        assertEquals("the next handler runs", 4, host.evaluate(103));
    }
}
