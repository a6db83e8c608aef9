/*
 * Runs compiled script handlers as a small bytecode interpreter over a fixed set of execution
 * slots. queueScript or runScriptImmediately finds a handler by name, and enqueue puts it in a
 * free slot with its program counter at the handler's start position. execute then interprets it,
 * either at once or later from run on the worker thread or from update. A host command (opcode 4)
 * parks the slot in a wait slot; update polls the host, and completeWait makes the slot runnable
 * again. The states array and the pending counter are shared by all these paths, and enqueue, run,
 * update and reset are synchronized on the engine.
 */
package com.se.script;

import java.io.IOException;

import unnamed.Script;

public final class ScriptEngine implements Runnable {

	/**
	 * In asynchronous mode a worker thread runs run() and sleeps on this object's monitor until
	 * wakeWorker notifies it; in synchronous mode no thread exists, and work only runs from update
	 * or from immediate calls. Each slot gets 30 locals in one flat array at slot * 30, and
	 * commands take up to 25 arguments.
	 */
	public ScriptEngine(Script host, boolean synchronous, int nScripts,
			int nWorkSlots, int nWaitSlots) {
		scriptSlots = nScripts;
		scripts = new ScriptBundle[scriptSlots];
		slotCount = nWorkSlots;
		waitSlotCount = nWaitSlots;
		states = new int[slotCount];
		elements = new int[slotCount];
		values = new int[slotCount];
		priorities = new int[slotCount];
		locals = new int[slotCount * 30];
		scriptIndexes = new byte[slotCount];
		offsets = new byte[slotCount];
		args = new int[25];
		waitStates = new int[waitSlotCount];
		waitValues = new int[waitSlotCount];
		waitOwners = new int[waitSlotCount];
		waitLengths = new int[waitSlotCount];
		waitArgs = new int[waitSlotCount][25];
		this.host = host;
		this.synchronous = synchronous;
		running = true;
		if (!this.synchronous) {

			pending = 0;

			worker = new Thread(this);

			worker.start();
		}
	}

	// load a script module and store it in the bundle array of this engine...
	public final void addScript(String script) throws IOException {
		// Takes the first empty slot unless a module of the same name is met before it; when every
		// slot holds another module, nothing is loaded.
		for (int id = 0; id < scriptSlots; id++)
			if (scripts[id] == null) {
				scripts[id] = new ScriptBundle(script);
				return;
			} else if (scripts[id].name.equals(script))
				return;
	}

	final void releaseScript(int index) {
		scripts[index].release();
		scripts[index] = null;
	}

	public final synchronized void removeScript(String name) {
		for (int id = 0; id < scriptSlots; id++) {
			if (scripts[id] == null)
				continue;
			else if (scripts[id].name.equals(name)) {
				releaseScript(id);
				return;
			}
		}
	}

	// clears all pending work and releases every loaded script module
	public final synchronized void releaseAll() {
		// Slots are stopped before their modules are released, so no runnable slot is left
		// pointing into a released bundle.
		reset();
		for (int id = 0; id < scriptSlots; id++)
			if (scripts[id] != null)
				releaseScript(id);
	}

	private synchronized void wakeWorker() {
		if (!synchronous) {
			notify();
		}

	}

	/**
	 * Only state flags and the pending counter are cleared; program counters and wait arguments
	 * stay and are overwritten when a slot is reused.
	 */
	public final synchronized void reset() {
		for (int id = 0; id < waitSlotCount; id++)
			if (waitStates[id] != 0)
				// terminate any waiting scripts
				waitStates[id] = 0;
		for (int id = 0; id < slotCount; id++)
			if (states[id] != 0)
				// same here
				states[id] = 0;
		pending = 0;

	}

	/**
	 * Uses the first free slot; when all slotCount slots are busy the request is dropped without
	 * notice.
	 */
	final synchronized void enqueue(int script, int handler, int slotid,
			boolean runInstantly) {
		// schedule a handler of a script module to a free slot
		for (int id = 0; id < slotCount; id++)
			if (states[id] == 0) {
				elements[id] = handler;
				// The program counter starts at the handler's entry in the module's ids table, so
				// handler index 3 begins at ids[3].
				values[id] = scripts[script].ids[handler];
				states[id] = 1;
				scriptIndexes[id] = (byte) script;
				offsets[id] = scripts[script].lengths[handler];
				pending++;
				priorities[id] = slotid; // slot to resume afterwards, 300 = none
				// Only top-level requests start work here; a nested call, whose slotid is the
				// caller's slot, is picked up by the run loop that is already executing the
				// caller.
				if (slotid == 300) {

					if (runInstantly) {
						// Runs on the calling thread; afterwards the slot is freed whatever state
						// execute left it in.
						execute(id, true);
						states[id] = 0;
					} else
						wakeWorker();
				}

				return;
			}
	}

	public final void runScriptImmediately(String script) {
		System.out.println("addScriptImmediately:" + script);
		int jumpTo = -1;
		int handlerId = -1;
		// Modules are searched in slot order, so when two loaded modules define the same handler
		// name the lower slot wins.
		for (int id = 0; id < scriptSlots; id++)
			if (scripts[id] != null
					&& (jumpTo = scripts[id].findIndex(script)) != -1) {
				handlerId = id;
				break;
			}
		System.out.println("addScriptImmediately:" + jumpTo);
		if ((jumpTo != -1) && (handlerId != -1)) {
			// Clears the static halt flag so that host commands run inline by runWait do not stop
			// at once.
			halted = false;
			enqueue(handlerId, jumpTo, 300, true);
		}

	}

	// bringing the script into the queue so that it will be executed very soon
	public final void queueScript(String script) {
		int jumpTo = -1;
		int handlerId = -1;
		for (int id = 0; id < scriptSlots; id++)
			if (scripts[id] != null
					&& (jumpTo = scripts[id].findIndex(script)) != -1) {
				handlerId = id;
				break;
			}

		if ((jumpTo != -1) && (handlerId != -1))
			enqueue(handlerId, jumpTo, 300, false);

	}

	// argument of the wait slot currently handled by the host
	public final int getParam(int pos) {

		// Returns 0 when currentWait or pos is out of range, after printing the exception.
		int tmp = 0;
		try {

			tmp = waitArgs[currentWait][pos];

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error getPareAtIndex aid:" + pos + " tmp:"
					+ tmp);
			e.printStackTrace();
		}
		return tmp;
	}

	public final String getString(int pos) {
		int stringIndex = getParam(pos);
		// The index is looked up in the strings table of the module that owns the waiting slot.
		byte scriptIndex = scriptIndexes[(waitOwners[currentWait])];

		return scripts[scriptIndex].strings[stringIndex];
	}

	/**
	 * Interprets one slot from its program counter until the handler ends, calls another handler,
	 * or hands a command to the host. Opcode 5 introduces a sub-command byte, opcode 4 a host
	 * command, and -1 (byte 0xFF) the end of the handler.
	 */
	private void execute(int index, boolean runInstantly) {

		byte func = 0; // sub-command of a section
		int param = 0; // operand
		byte mod_id = 0; // register index
		int aid = 0; // host function id
		byte cmd = 0;
		try {

			for (;;) {
				cmd = readByte(index);

				if (cmd == -1) {

					// end of the handler: resume the slot that started it
					if (priorities[index] != 300) {
						// A handler started by sub-command 10 makes its caller runnable again and
						// counts it back into pending.
						states[priorities[index]] = 1;
						pending++;
					}
					deactivate(index);
					break;
				}
				if (cmd == 5) {

					func = readByte(index);

					if (func == 21) { // end
						break;
					}
					// Advances the slot's offsets counter without moving the program counter.
					if (func == 20) {
						offsets[index]++;
						continue;
					}
					if (func == 19) { // jump
						param = readInt(index);
						values[index] = param;
						continue;
					}
					if (func == 11) { // register set
						param = readByte(index);

						mod_id = readByte(index);

						// Operand 1 writes a register shared by every slot running this module;
						// operand 2 writes one of this slot's 30 locals.
						if (param == 1) {

							scripts[scriptIndexes[index]].registers[mod_id] = readValue(index);
						}
						else if (param == 2) {

							locals[mod_id + index * 30] = readValue(index);
						}
						continue;
					}
					if (func == 18) { // register set from a host function
						param = readByte(index);
						mod_id = readByte(index);

						aid = readByte(index);
						aid = readArgs(index);
						if (param == 1) {

							// host.evaluate receives the function id returned by readArgs, while
							// the arguments it needs are left in args.
							scripts[scriptIndexes[index]].registers[mod_id] = host.evaluate(aid);

						} else if (param == 2) {

							locals[mod_id + index * 30] = host.evaluate(aid);

						}
						continue;
					}
					if (func == 5) {
						// if
						if (evalCondition(index)) {
							// When the condition holds, the jump target is read only to step past
							// it, and execution falls into the body; otherwise the program counter
							// jumps to the target.
							param = readInt(index);
							System.out.println("if");
						} else {
							param = readInt(index);
							values[index] = param;
							System.out.println("skip if");
						}
						continue;
					}
					// Sub-commands 6, 8 and 9 all jump unconditionally to the int target that
					// follows.
					if (func == 6) {
						param = readInt(index);
						values[index] = param;
						continue;
					}
					if (func == 7) {
						if (evalCondition(index)) {
							param = readInt(index);
						} else {
							param = readInt(index);
							values[index] = param;
						}

						continue;
					}
					if (func == 8) {
						param = readInt(index);
						values[index] = param;
						continue;
					}
					if (func == 9) {
						param = readInt(index);
						values[index] = param;
						continue;
					}
					if (func == 10) { // call another handler and wait for it
						param = readByte(index);

						// The caller is parked in state 2 and removed from pending; enqueue
						// records this slot as the child's resume target, so slot 4 calling
						// handler 2 sets the child's priorities entry to 4.
						states[index] = 2;
						pending--;
						enqueue(scriptIndexes[index], param, index, false);
						break;
					}

				} else if (cmd == 4) {
					// The function id arrives as a signed byte, so 0xC8 reads as -56 and is turned
					// back into 200.
					if ((param = readArgs(index)) < 0)
						param += 256;

					// host command: either wait for it or run it right away
					if (!runInstantly) {

						// In deferred mode the slot waits until update sees the host finish the
						// command.
						scheduleWait(index, param);

						break;

					} else {
						runWait(index, param);
						// A host command may set the static halted flag to stop an immediate run
						// after the current command.
						if (halted)
							break;
					}

					continue;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			System.out.println("error explainScript " + cmd+" "+func+" "+param+" "+mod_id+" "+aid);
			// the slot ends instead of running the failing code again
			if (states[index] == 1)
				deactivate(index);

		}
	}

	// worker loop: runs all runnable slots until no work is pending
	public final synchronized void run() {
		// Keeps sweeping every slot until pending is zero, because executing one slot can make
		// another runnable, such as a child handler enqueued by sub-command 10. The worker then
		// waits on the monitor, which frees the lock for update and enqueue; synchronous callers
		// return instead.
		try {
			do
			{
				if (!running)
					return;
				for (int id = 0; id < slotCount; id++)
					if (states[id] != 0 && states[id] != 2) {
						if (states[id] == 1)
							execute(id, false);
					}
				if (pending == 0)
					if (synchronous)
						break;
					else
						try {
							if (running)
								wait();
							else
								break;
						} catch (InterruptedException interruptedexception) {
						}
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error in script");
		}

	}

	private void deactivate(int index) {
		// pending counts runnable slots, so each slot freed here lowers it by one.
		states[index] = 0;

		pending--;
	}

	private int readValue(int index) {
		byte register = 0;
		int value = 0;
		byte cmd = 0;
		cmd = readByte(index);

		// 1 = script register, 2 = slot local, 6 = constant
		if (cmd == 1) {

			register = readByte(index);

			value = scripts[scriptIndexes[index]].registers[register];

		}
		else if (cmd == 2) {
			register = readByte(index);

			value = locals[register + 30 * index];

		} else if (cmd == 6) {
			value = readInt(index);

		}

		// Any other tag yields 0 and consumes no operand bytes.
		return value;

	}

	private boolean evalCondition(int index) {

		byte cmd = 0;
		int left = 0;
		cmd = readByte(index);

		left = readValue(index);

		int right = readValue(index);
		// The operator byte is read before both operands; an unknown operator returns false after
		// both operands have been consumed.
		switch (cmd) {

		case 12: // greater than
			if (left > right)
				return true;
			return false;
		case 13: // smaller than
			if (left < right)
				return true;
			return false;
		case 14: // greater equal
			if (left >= right)
				return true;
			return false;
		case 15: // smaller equal
			if (left <= right)
				return true;
			return false;
		case 16: // equal
			if (left == right)
				return true;
			return false;
		case 17: // not equal
			if (left != right) {

				return true;
			}
			return false;
		default:
			break;
		}

		return false;
	}

	private int readArgs(int index) {

		byte type = readByte(index); // function id
		// byte length of the arguments that follow
		argCount = readInt(index) / 4;
		// A byte length of 12 gives argCount 3; args holds 25 ints, so a larger count throws out
		// of range, and execute's catch then ends the slot.
		for (int i = 0; i < argCount; i++)
			args[i] = readInt(index);

		return type;
	}

	private int readInt(int index) {
		int value = 0;

		// Reads four bytes big-endian at the program counter and advances it by 4.
		value = scripts[scriptIndexes[index]].readInt(values[index]);

		values[index] += 4;
		return value;
	}

	private byte readByte(int index) {
		byte value = 0;
		value = scripts[scriptIndexes[index]].getByte(values[index]);
		values[index]++;
		return value;
	}

	// park the slot in a free wait slot until the host reports the command done
	private void scheduleWait(int index, int jumpTo) {

		// argCount and args still hold what readArgs just read for this command; if no wait slot
		// is free, the slot stays runnable and nothing is parked.
		for (int id = 0; id < waitSlotCount; id++) {
			if (waitStates[id] == 0) {
				states[index] = 2;
				pending--;
				waitOwners[id] = index;
				waitValues[id] = jumpTo;

				waitLengths[id] = argCount;
				for (int i = 0; i < argCount; i++)
					waitArgs[id][i] = args[i];
				waitStates[id] = 1;
				return;

			}
		}

	}

	public final void finishCurrent() {
		// Releases the whole module that owns the slot behind currentWait and frees that slot;
		// when the wait completes, completeWait finds the module gone and keeps the slot free.
		int owner = waitOwners[currentWait];

		int scriptIndex = scriptIndexes[owner];

		releaseScript(scriptIndex);
		deactivate(owner);

	}

	final void completeWait(int id) {
		int owner = waitOwners[id];
		waitStates[id] = 0;

		int scriptIndex = scriptIndexes[owner];

		// the owning script may have been removed meanwhile
		if (scripts[scriptIndex] == null)
			states[owner] = 0;
		else {

			states[owner] = 1;

			pending++;
		}

		wakeWorker();
	}

	public final synchronized void update() {
		if (!running)
			return;
		// In synchronous mode the pending slots are interpreted here, on the caller's thread,
		// before polling.
		if ((synchronous) && (pending > 0)) {
			run();
		}
		// ask the host for every waiting command whether it is done
		for (int id = 0; id < waitSlotCount; id++) {
			if (waitStates[id] == 0)
				continue;
			else if (waitStates[id] == 2)
				continue;
			else if ((waitStates[id] == 1) || (waitStates[id] == 3)) {

				// currentWait lets getParam and getString read this wait slot's arguments while
				// the host runs the command.
				currentWait = id;
				int i = 0;
				if ((i = waitValues[id]) < 0)
					i += 256;

				if (host.runCommand(i) || (waitStates[id] == 3)) {

					// State 3 completes even when runCommand returns false. It also moves the
					// owner's program counter to an entry of the module's positions table, chosen
					// by this wait slot's offsets entry, which is then advanced.
					if (waitStates[id] == 3) {
						values[waitOwners[id]] = scripts[scriptIndexes[waitOwners[id]]].getPosition(offsets[id]);
						offsets[id]++;

					}
					completeWait(id);
				}
			}
		}

	}

	// runs a host command at once, using a free wait slot for its arguments
	private void runWait(int index, int script) {

		for (int id = 0; id < waitSlotCount; id++)
			if (waitStates[id] == 0) {

				// The wait slot only carries arguments for getParam; its state stays 0, so update
				// never polls it and it is free again afterwards.
				states[index] = 2;
				waitOwners[id] = index;
				waitValues[id] = script;

				waitLengths[id] = argCount;
				for (int i = 0; i < argCount; i++)
					waitArgs[id][i] = args[i];
				int prevWait = currentWait;
				currentWait = id;

				host.runCommand(script);

				states[index] = 1;
				// The previous currentWait is restored so a wait being handled by update keeps
				// reading its own arguments.
				currentWait = prevWait;

				return;
			}

	}

	boolean synchronous = true;
	Script host;
	int scriptSlots;
	Thread worker;
	boolean running;
	/**
	 * Static, so one halt flag is shared by every engine.
	 */
	public static boolean halted = false;
	/**
	 * Static count of runnable slots, shared by every engine instance.
	 */
	static int pending = 0;

	ScriptBundle[] scripts;

	int slotCount = 255;
	int states[]; // 0 = free, 1 = runnable, 2 = waiting

	int elements[];
	/**
	 * Program counter of each slot: a byte offset into its module's code.
	 */
	int values[];
	/**
	 * Caller slot for each slot, read when the handler reaches opcode -1.
	 */
	int priorities[];
	byte scriptIndexes[];
	int locals[];

	byte offsets[];
	int args[];
	int argCount;

	int waitSlotCount = 255;

	int waitStates[];
	int waitValues[];
	int waitOwners[];
	int waitLengths[];
	int waitArgs[][];

	/**
	 * Wait slot whose arguments getParam reads; set by update and runWait.
	 */
	int currentWait;
}
