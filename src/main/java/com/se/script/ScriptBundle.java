package com.se.script;

final class ScriptBundle
{
	String name;

	int[] positions; 

	byte[] lengths; 

	int[] ids; 
	int[] registers;
	String[] names; 
	String[] strings;
	
	// read the .stn (script name) and .str (script strings) 
	// in the form of a string array and store all the names 
	
	protected final int findIndex(String s) {
		// Returns the first matching name, or -1. s must not be null.
		for (int i = 0; i < names.length; i++)
			if (s.equals(names[i])) {
				return i;
			}
		return -1;
	}
	
	protected final int getPosition(int _offset)
	{	
		return positions[_offset]; 
	}

	protected final byte getByte(int _offset)
	{
	    return code[_offset];
	}

	protected final int readInt(int _offset)
	{
		// Big-endian: each byte is masked to 0..255 so sign extension cannot spill into the higher
		// bits. For example, bytes 00 00 01 02 give 258. Four bytes must exist from _offset on.
		return (code[_offset] & 0xff) << 24 | (code[_offset + 1] & 0xff) << 16 | (code[_offset + 2] & 0xff) << 8 | code[_offset + 3] & 0xff;
	}

	protected final void release() {
			if (registers != null) {
				registers = null;
			}
			if (ids != null) {
				ids = null;
			}
			if (names != null) {
				for (int i = 0; i < names.length; i++)
					if (names[i] != null) {
						names[i] = null;
					}
				names = null;
			}
			if (name != null) {
				name = null;
			}
			if (code != null) {
				code = null;
			}
			if (strings != null) {
				for (int i = 0; i < strings.length; i++)
					if (strings[i] != null) {
						strings[i] = null;
					}
				strings = null;
			}
			if (positions != null) {
				positions = null;
			}
			if (lengths != null) {
				lengths = null;
			}
	}

	byte code[];


	final void loadNames(String path) throws java.io.IOException
	{

		names = com.se.script.ObjectTable.readStringArray(path);
	}

	final void loadStrings(String path) throws java.io.IOException
	{

		strings = com.se.script.ObjectTable.readStringArray(path);
	}
	

	final void loadCode(String s)
    	throws java.io.IOException
	{
		
		java.io.InputStream  is = getClass().getResourceAsStream(s);
		java.io.DataInputStream dis = new java.io.DataInputStream(is);

/*
 * 		Layout of an .sct file:
 * 		byte   register count
 * 		int    handler count, then one int start position per handler
 * 		int    one offset per handler (the last one is skipped)
 * 		int    position count, then the positions
 * 		int    code length, then the code bytes
 */

		try
		{
			// The register count is read as a signed byte, so only 0..127 is valid.
			registers = new int[dis.readByte()];
			int handlerCount = dis.readInt(); // #handlers
			ids = new int[handlerCount];
			for (int i = 0; i < handlerCount; i++)
			{	ids[i] = dis.readInt();
			}
		
			lengths = new byte[handlerCount];
			// At least one handler is required. Handler 0 gets 0, and the i-th stored int goes to
			// handler i+1, truncated to a byte.
			lengths[0] = 0;

			// The last stored int has no next handler, but it is still read so the position count
			// that follows stays aligned.
			for (int i = 0; i < handlerCount; i++)
				if (i != handlerCount - 1)
					lengths[i + 1] = (byte)dis.readInt();
				else dis.readInt();
		
		
			int handlerStartPositionsCount = dis.readInt();
			positions = new int[handlerStartPositionsCount];		
			for (int i = 0; i < handlerStartPositionsCount; i++){
				positions[i] = dis.readInt();
			
			}
			int codeLength = dis.readInt();	
		
			code = new byte[codeLength];
			dis.readFully(code, 0, codeLength);
		}
		finally
		{
			// Closes the stream even when a read fails midway.
			is.close();
		}

		}

	protected ScriptBundle (String s)
    	throws java.io.IOException
	{
		name = s;
		loadNames("/script/" + s+".stn");
		loadCode("/script/" + s+".sct");
		loadStrings("/script/" + s+".str");
	}
}
