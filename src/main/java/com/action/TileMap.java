/*
 * Loads a tile-based level from bundled resources and draws it. A scene index maps a uid and
 * selection to a record naming the map, tileset and sprite files; loadSceneByUid reads that
 * record's entries and then calls loadMap, which reads the tile images, the tileset description,
 * the map layers and the collision grid, and positions the view. All state is static: the
 * constructor sets the view size used by loadMap and paint, and loadSceneIndex must run before
 * loadSceneByUid, findEntryAt or findEntryByType. In buffered mode the view is drawn into a
 * wrap-around tile buffer, which setPosition fills whole and paint updates one row or column per
 * tile step; in direct mode paint draws every visible tile each frame. loadObjects then reads the
 * sprite file named by the scene record and fills three SpriteLists.
 */
package com.action;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * There is no per-instance state; the constructor only writes static fields, so creating another
 * TileMap replaces the view size and buffer for every caller.
 */
public final class TileMap {
	private static int viewX, viewY; // 显示位置(pixel)
	private static int scrollDx, scrollDy; // 移动的增量
	private static int tileRow, tileCol; // 缓冲区当前对应的tile行列
	private static int offsetX, offsetY; // 显示位置在所在tile内的偏移(象素)
	private static int curCol, curRow; // 用于屏幕卷动, TileOffset
	private static int mapRows = 0, mapCols = 0, layerCount = 0; // 载入的地图信息
	/**
	 * Scratch tile value shared by paintDirect and drawTiles; drawTiles also prints it when a draw
	 * fails.
	 */
	private static short curTile;
	private static Image buffer; // 显示缓冲
	private static Graphics bufferGraphics;
	// Tile
	protected static byte[][][] tileLayers; //tile[layer][yTileIndex][xTileIndex]，是一个3维数组
	protected static byte[][] collisionGrid; //Collision[yTileIndex][xTileIndex]，碰撞层，大小为地图的行数和列数
	//findEntryAt()中，collisionGrid值为55时查找入口
	protected static int startRow, startCol; //地图起始点(tile)，由.map文件读入
	private static short viewWidth, viewHeight, bufferWidth, bufferHeight; //由传入参数决定
	// 缓冲宽高
	private static byte viewTilesY, viewTilesX; // 显示宽高(tile数)，由width和height决定
	protected static int tileSize, sheetRows, sheetTileCount, sheetCols, // 图形信息 - tile set struct
			animCount;
	protected static short[] animTileMap; // tile动画转换

	protected static byte[] animFlags; // 动画标志

	protected static Image[] tileImages; // 图形
	protected static byte[] tileUsed; // 标记地图各层用到了哪些图块，比如用到了2，则tileUsed[1]=1，其余为0
	private static boolean direct = false; //决定paint()的调用，默认为false
	/**
	 * Set by checkNewTile; it starts true, so the first loadMap always loads tiles.
	 */
	private static boolean tileChanged = true;
	private static String tileDataName = null; //tileset*.dat文件的文件名，不含路径和扩展名
	private static String tstName = null; //tileset*.tst文件的文件名，不含路径
	private static String mobFileName = null; //生物、门道等文件(*.mob)的文件名，不含路径
	private static boolean forceReload = false; //为true时总是重载tile；为false时只在tileChanged时重载
	
	/**
	 * @param width 显示宽度
	 * @param height 显示高度
	 * @param tile_size tile大小
	 * @param async_loading 为true时直接画，否则使用缓冲图
	 */
	public TileMap(int width, int height, int tile_size, boolean async_loading) {
		scrollDy = 0;
		scrollDx = 0;
		viewY = 0;
		viewX = 0;
		viewWidth = (short) width;
		viewHeight = (short) height;
		tileSize = tile_size;
		//视窗内画了多少块tile？
		viewTilesY = (height % tile_size == 0) ? (byte) (height / tileSize + 1)
				: (byte) (height / tileSize + 2);
		// One extra tile covers the partial tile left by a scroll offset, and one more is added
		// when the size is not a multiple of the tile. For example, width 176 with tile 16 gives
		// 12 columns and a 192-pixel buffer, while width 180 gives 13 columns and 208 pixels.
		viewTilesX = (width % tile_size == 0) ? (byte) (width / tileSize + 1)
				: (byte) (width / tileSize + 2);

		bufferWidth = (short) (viewTilesX * tileSize); //根据viewTilesX和tileSize，得到bufferWidth
		bufferHeight = (short) (viewTilesY * tileSize); //根据viewTilesY和tileSize，得到bufferHeight
		direct = async_loading; //将传入的值赋给direct

		// Only buffered mode allocates the image; paintBuffered and drawTiles write to
		// bufferGraphics, so they depend on this branch having run.
		if (!direct) {
			buffer = Image.createImage(bufferWidth, bufferHeight); //建立一个bufferWidth宽和bufferHeight高的Image
			bufferGraphics = buffer.getGraphics(); //取buffer的Graphics，用于向缓冲图绘制
		}
	}
	
	
	/**
	 * 移动屏幕到指定的位置
	 * @param x
	 * @param y
	 */
	public static final void setPosition(int x, int y) {
		viewX = x;
		viewY = y;
		
		// The whole buffer is redrawn because a jump can change every visible tile; paintBuffered
		// then finds tileRow and tileCol already matching and does no incremental update.
		tileRow = viewY / tileSize; //主选到第几行
		tileCol = viewX / tileSize; //主选到第几列
		
		if (!direct) //如果direct值为false，则执行drawTiles()
			drawTiles(tileRow, tileCol, 0, viewTilesY, 0, viewTilesX);
	}
	
	/**
	* Set Map Position By Tile
	* @param row short
	* @param col short <p>
	*/
	public static final void setTilePosition(short row, short col) {
		// Tile coordinates are stored directly and the pixel view is aligned to the tile's
		// top-left corner, so the scroll offset becomes zero.
		tileRow = row;
		tileCol = col;
		viewX = colToPixel(col);
		viewY = rowToPixel(row);
		if (!direct) //如果direct值为false，则执行drawTiles()
			drawTiles(tileRow, tileCol, 0, viewTilesY, 0, viewTilesX);
	}
	
	/**
	 * 将TileMap读取进来
	 * @param map
	 * @param tileset
	 * @param mob
	 * @return
	 */
	private static final boolean loadMap(String map, String tileset, String mob)
	{
		// Reset here before loadMapData reads the map's own start point from its header.
		startCol = 0;
		startRow = 0;

		// This must run first, because it sets tileChanged, which decides whether the tile images
		// and tileset are reloaded below.
		checkNewTile(map + ".map"); //比较.map文件中的tst文件名是否与当前的一致

		// Both branches run the same reload sequence; forceReload only bypasses the tileChanged
		// check, and in loadMapData it also lets unused images be dropped.
		if (forceReload) {
			releaseTiles(); //释放原有的tileImages等数组
			// Images are loaded before loadTileSet, so the .dat name comes from the tileset
			// argument; loadTileSet then replaces tileDataName, tileSize and the animation tables.
			tileDataName = tileset; //tile*.dat的文件名，供loadTileImages()使用
			loadTileImages();//加载tile，即映射到tileImages，tileUsed数组
			tstName = tileset + ".tst"; //对应的tileset*.tst的文件名
			loadTileSet(); //*读入一个*.tst文件，这个tile文件指定了*.dat的文件名和他的图块格式以及动画信息
		} else {
			// 比较TileName若为是则不重载tile
			if (tileChanged) {
				releaseTiles(); // 释放原有的tileImages等数组
				tileDataName = tileset;
				loadTileImages(); // 加载tile，即映射到tileImages，tileUsed数组
				tstName = tileset + ".tst";
				loadTileSet(); // *读入一个*.tst文件，这个tile文件指定了*.dat的文件名和他的图块格式以及动画信息
			}
		}
		// This runs after the tileset load because it marks used tiles through tileUsed,
		// sheetTileCount and animTileMap. When tiles were not reloaded, tileUsed is still null
		// from the previous map, so no marking happens.
		loadMapData(map + ".map"); // 地图资料，.map文件的读取（包括把.map文件的数据添加到Collision和tiles数组中）
		// Replaces the sprite file name read from the map header with the one from the scene
		// record; loadObjects reads this name.
		mobFileName = mob + ".mob";

		System.gc();
		layerCount = TileMap.tileLayers.length; //对应从.map文件中读出的层数
		mapRows = TileMap.tileLayers[0].length; //对应从.map文件中读出的行数
		mapCols = TileMap.tileLayers[0][0].length; //对应从.map文件中读出的列数
		//由起始点计算显示位置，并限制在地图范围内
		int tempStartCol = (startCol - 2 < 0) ? 2 : startCol;
		tempStartCol = (startCol + viewTilesX - 2 > TileMap.tileLayers[0][0].length) 
		?TileMap.tileLayers[0][0].length - viewTilesX + 3 : tempStartCol; 
		
		// With viewTilesY 13, startRow 5 gives 5 - 11 < 0, so tempStartRow is 11 and the view row
		// is 0. A startRow within 11 rows of the bottom is replaced by the last row index before
		// the same subtraction.
		int tempStartRow = (startRow - viewTilesY + 2 < 0) ? viewTilesY - 2
				: startRow;
		tempStartRow = (startRow + viewTilesY - 2 > TileMap.tileLayers[0].length) ? (TileMap.tileLayers[0].length - 1)
				: tempStartRow;
		
		setTilePosition((short) (tempStartRow - (viewTilesY - 2)),
				(short) (tempStartCol - 2));
		// Tells the caller whether the tile images were reloaded for this map.
		return tileChanged;
	}

	/**
	 * Reads the sprite file named by the last loadMap call. Any read error is printed and ends the
	 * load, so the lists keep only the entries already added.
	 */
	public static final void loadObjects(SpriteList mapSprites,
			SpriteList monsterSprites,
			SpriteList objectSprites
	) {
		
		int mobCount = 0;
		int type;
		byte[] mobData = null;
		byte[] charCount = new byte[6];
		byte[] charName = new byte[20];
		byte[] dataLength = new byte[2];
		DataInputStream is = null;
		Object t = null;

		String[] entry_strings = null;
		try {
			t = new Object();
			is = new DataInputStream(t.getClass().getResourceAsStream("/mp/" + mobFileName));
			is.skip(2); //Version

			// Sprite Entries
			dataLength[0] = (byte) is.read();
			dataLength[1] = (byte) is.read();
			// Little-endian 16-bit value: the low byte is masked and the high byte shifted, so
			// bytes 0x34, 0x12 give 0x1234 = 4660. Every two-byte field below is decoded the same
			// way.
			int mobsize = ((dataLength[1] << 8) | dataLength[0] & 255); //mobSize为文件中entryCount的值
			short[] entry_type = new short[mobsize];
			entry_strings = new String[mobsize];
			
			// Cache slots below this base index are not touched by the removal and loading below.
			int counter = SpriteCache.getBaseIndex();		
			
			// Each sprite entry is a two-byte type followed by a 20-byte name.
			for (int i = 0; i < mobsize; i++) {
				dataLength[0] = (byte) is.read(); //临时
				dataLength[1] = (byte) is.read(); //临时
				entry_type[i] = (short) ((dataLength[1] << 8) | dataLength[0] & 255);
				is.readFully(charName, 0, 20);
				
				entry_strings[i] = getString(charName, 0, 20); //转化字符串
			}

			boolean exist = false;
			int sprt;
			// Unloads each cached character, from the base index on, whose type is not listed in
			// this file; slots of type 1000 are left alone.
			for (int i = counter; i < SpriteCache.getSlotCount(); i++) {
				exist = false;
				sprt = SpriteCache.getSpriteType(i);
				if ( sprt != 1000 )
				{
					for (int p = 0; p < mobsize; p++) //在当前文件的角色中查找，没有则卸掉
					{
						if (entry_type[p] == sprt) {
							exist = true;
							break;
						}
					}
					if (!exist)
						SpriteCache.removeCharacter(i);
				}
			}
			
			// Loads each listed character into a free slot at or above the base index; when
			// findFreeSlot returns -1, that character is skipped.
			for (int cs = counter; cs < counter + mobsize; cs++) {
				int spriteslot;
				if ((spriteslot = SpriteCache.findFreeSlot(counter)) == -1) {
					//Memory Out
				} else
					SpriteCache.loadCharacter(
							entry_type[cs - counter],
							entry_strings[cs
									- counter], spriteslot);
			}

			// Tiggers Entries
			is.readFully(charCount, 0, 6);
			// The three counts are summed into one loop over 44-byte records, and each record's
			// own kind byte picks its list.
			short mapCount = (short) ((charCount[1] << 8) | charCount[0] & 255);
			short monsterCount = (short) ((charCount[3] << 8) | charCount[2] & 255);
			short objectCount = (short) ((charCount[5] << 8) | charCount[4] & 255);
			// The cursors are reset so the new map's entries refill each list from the start.
			mapSprites.resetCursor();
			monsterSprites.resetCursor();
			objectSprites.resetCursor();
			mobData = new byte[42 + 2];
			for (mobCount = 0; mobCount < mapCount + monsterCount + objectCount; mobCount++) {

				is.readFully(mobData, 0, 44); 

				// Record layout: x at 0-1, y at 2-3, width at 4-5, kind at 6, height at 7-8, flag
				// at 9-10, a 20-byte text at 11-30, sprite type at 31-32, weapon at 39, armor at
				// 40, ability at 41 and hidden at 42; the other bytes are not read.
				short xx = (short) ((mobData[1] << 8) | mobData[0] & 255);
				short yy = (short) ((mobData[3] << 8) | mobData[2] & 255);
				
				short width = (short) ((mobData[5] << 8) | mobData[4] & 255);//
				byte kind = mobData[6]; //
				short height = (short) ((mobData[8] << 8) | mobData[7] & 255);
				
				short eflag = (short)((mobData[10] << 8) |mobData[9]&255);
				String param = getString(mobData, 11, 20);
				
				short spriteType = (short) ((mobData[32] << 8) | mobData[31]  & 255);//
				byte weapon = mobData[39];
				byte armor = mobData[40];
				byte ability = mobData[41];
				boolean hidden = mobData[42] != 0;
				// Only kinds 0 to 2 look up a cache slot for their sprite type; other kinds get
				// type 0 and are added to no list.
				if (kind >= 0 && kind < 3) {
					type = SpriteCache.findSlotByType(spriteType);
				}
				else {
					type = 0;
				}
				if (kind == 0) {
					mapSprites.addEntry((byte) type, xx, yy, width, spriteType, (byte) height, eflag, param, weapon, armor, ability, hidden);
				} else if (kind == 1) {
					monsterSprites.addEntry((byte) type, xx, yy, width, spriteType, (byte) height, eflag, param, weapon, armor, ability, hidden);
				} else if (kind == 2) {
					objectSprites.addEntry((byte) type, xx, yy, width, spriteType, (byte) height, eflag, param, weapon, armor, ability, hidden);
					
				}
			}
			is.close();
			System.gc();
		} catch (Exception ex) {
			System.out
					.println("LoadLevelSprite error:" + ex.toString());
		}
	}

	/** Match View to Map */
	public static final void scroll() {
		// Borders Left
		if (scrollDx != 0) {// Scrolling right/left
			// The view is clamped to the map: on the left at 0, on the right so the view ends at
			// the map edge. For example, 40 columns of 16 pixels give 640; with a 176-pixel view
			// and viewX 470 plus dx 8, 478 + 176 > 640, so viewX becomes 464. scrollDx is not
			// reset here, so the view keeps moving on each call until setScrollDx changes it.
			viewX = scrollDx + viewX > 0 ? scrollDx + viewX : 0;
			viewX = viewX + viewWidth > mapCols * tileSize ? mapCols
					* tileSize - viewWidth
					: viewX;
		}
		// Borders Up
		if (scrollDy != 0) {// Scrolling up/Down
			// The same clamp is applied vertically against mapRows * tileSize.
			viewY = scrollDy + viewY > 0 ? scrollDy + viewY : 0;
			viewY = viewY + viewHeight > mapRows * tileSize ? mapRows
					* tileSize - viewHeight
					: viewY;
		}
	}

	/** 加载tile图块 */
	private static final void loadTileImages() {
		/* 加载tile，即映射到tileImages，tileUsed数组 */
		tileImages = ImageLoader.loadImagePieces(new StringBuffer().append("/da/").append(tileDataName).append(".dat").toString());
		// Recycled image pieces
		tileUsed = new byte[tileImages.length]; //记录用到哪些图块，置1，没用到的图块之后可能在tileImages中置为null
		
		// tileUsed matches the image count; loadMapData fills it and sets it back to null when
		// done.
		for (int i = 0; i < tileUsed.length; i++) //全置0
		{
			tileUsed[i] = 0;
		}
	}
	
	/**
	 * 选择直接画，还是用缓冲图画
	 * @param g
	 */
	public static final void paint(Graphics g) {
		// The mode is fixed by the constructor's async_loading flag.
		if (direct)
			paintDirect(g);
		else
			paintBuffered(g);
	}

	/**
	 * Paint Tiles directly to Screen
	 */

	private static final void paintDirect(Graphics g) {
		
		int canvasTileSizeY = viewHeight % tileSize == 0 ? viewHeight / tileSize + 1 : viewHeight / tileSize + 2; //若viewHeight%tileSize==0，则高为viewHeight/tileSize+1, 否则，为viewHeight/tileSize+2 
		int canvasTileSizeX = viewWidth % tileSize == 0 ? viewWidth / tileSize + 1 : viewWidth / tileSize + 2; //若viewWidth%tileSize==0，则宽为viewWidth/tileSize+1, 否则，为viewWidth/tileSize+2
		// Every layer's visible tiles are drawn straight to g each frame, layer 0 first so later
		// layers cover it; nothing is cached between frames.
		int startCol = pixelToCol(viewX); //viewX对应列号
		int startRow = pixelToRow(viewY); //viewY对应行号
		startRow = startRow < 0 ? 0 : startRow; //确保startRow不小于0
		startCol = startCol < 0 ? 0 : startCol; //确保startCol不小于0
		
		// Offset
		int offsetX = viewX & tileSize - 1;//左上角position相对像素值
		int offsetY = viewY & tileSize - 1;//左上角position相对像素值
		for (int layer = 0; layer < layerCount; layer++) {
			for (int j = 0; j < canvasTileSizeY; j++) {// Rows
				for (int i = 0; i < canvasTileSizeX; i++) { // Cols
					
					// Cells past the map's right or bottom edge are skipped, leaving whatever g
					// already holds there.
					if (startRow + j < mapRows && startCol + i < mapCols) { //只画地图范围内的tile
						
						curTile = tileLayers[layer][startRow + j][startCol + i];
						
						// Value 0 is an empty cell; other values are 1-based image indexes.
						if(curTile!=0)
						{
							// Bytes are signed, so adding 256 maps -1..-128 to 255..128.
							if (curTile < 0)
								curTile += 256; //转无符号值
							
							// For example, with 32 sheet tiles a value of 35 uses animTileMap[3].
							// Such tiles go through drawRegion with TRANS_MIRROR, which flips them
							// horizontally.
							if (curTile>sheetTileCount) { //若curTile>sheetTileCount，则表示动画tile
								curTile = animTileMap[curTile - sheetTileCount];//转为图块序号
								g.drawRegion(tileImages[curTile - 1], 0, 0,
										tileSize, tileSize,
										Sprite.TRANS_MIRROR, i * tileSize - offsetX, j * tileSize - offsetY,
										Graphics.TOP | Graphics.LEFT);
							} else //普通tile
							{
								g.drawImage(tileImages[curTile - 1], i * tileSize - offsetX, j * tileSize - offsetY, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * buffer画法
	 * @param g
	 */
	private static final void paintBuffered(Graphics g) {
		try {
		
			/* Current View */
			curCol = pixelToCol(viewX);//viewX除以tileSize，得到所在列数
			curRow = pixelToRow(viewY); //viewY除以tileSize，得到所在行数
			curRow = curRow < 0 ? 0 : curRow; //避免为负数
			curCol = curCol < 0 ? 0 : curCol; //避免为负数
	
			/* TileOffset */
			offsetX = viewX % tileSize;
			// The buffer is drawn up to four times to unwrap the ring. For example, with
			// viewTilesX 12, tile 16 and curCol 14, the slot column is 2, so the first copy is at
			// x = -offsetX - 32 and the right copy at -offsetX + 192 - 32 = 160 - offsetX, showing
			// slot columns 0 and 1, which hold map columns 24 and 25. Right and down copies are
			// skipped when the slot index is 0.
			offsetY = viewY % tileSize;//显示位置在所在tile内的偏移值

			// updateBuffer draws only for a one-tile step per axis; a longer jump only records the
			// new row and column, while setPosition redraws the whole buffer.
			if ((curRow != tileRow) || (curCol != tileCol)) //所在tile变化时更新缓冲
				updateBuffer(curRow, curCol, offsetX, offsetY);

			/*
			 * 缓冲图按viewTilesX、viewTilesY循环使用，
			 * 最多分四块画出，分别为左上，右上，左下，右下
			 */
			// 画背景
			g.drawImage(buffer, -offsetX - curCol % viewTilesX * tileSize,
					-offsetY - curRow % viewTilesY * tileSize,
					Graphics.TOP | Graphics.LEFT);
	
			// Right
			if (curCol % viewTilesX != 0)
				g.drawImage(
						buffer,
						-offsetX + (bufferWidth - curCol % viewTilesX * tileSize),
						-offsetY - curRow % viewTilesY * tileSize,
						Graphics.TOP | Graphics.LEFT);
	
			// Down
			if (curRow % viewTilesY != 0)
				g.drawImage(
						buffer,
						-offsetX - curCol % viewTilesX * tileSize,
						-offsetY + (bufferHeight - curRow % viewTilesY * tileSize),
						Graphics.TOP | Graphics.LEFT);
	
			// Down Right
			if (!(curRow % viewTilesY == 0 || curCol % viewTilesX == 0))
				g.drawImage(
						buffer,
						-offsetX + (bufferWidth - curCol % viewTilesX * tileSize),
						-offsetY + (bufferHeight - curRow % viewTilesY * tileSize),
						Graphics.TOP | Graphics.LEFT);
		} catch (Exception ex) {
			// Errors are printed and the frame is left partly drawn.
			System.out.println("PaintMap Error: " + ex.toString());
		}
	}

	private static final void updateBuffer(int row, int col, int offsetX,
			int offsetY) {
		// Row pre-load//若行号有增量
		switch (tileRow - row) {
			case -1: /* Down */
				drawTiles(row, col, viewTilesY - 1, viewTilesY, 0, viewTilesX);//画新行，这是最下面一行
				break;
			case 1: /* Up */
				drawTiles(row, col, 0, 1, 0, viewTilesX);//画新行，这是最上面一行
					break;
			default:
				break;
		}
		// Rows are updated first so the column pass below draws the new row range.
		tileRow = row; //重新记录当前行

		// Col pre-load//若列号有增量
		switch (tileCol - col) {
			case -1: /* Right */
				drawTiles(row, col, 0, viewTilesY, viewTilesX - 1, viewTilesX);//画新列，这是最右面一列
				break;
			case 1: /* Left */
				drawTiles(row, col, 0, viewTilesY, 0, 1);//画新列，这是最左面一列
					break;
			default:
				break;
		}
		tileCol = col; //重新记录当前列
	}

	//把指定范围内的tile画到缓冲图中
	private static final void drawTiles(int rowStart, int colStart,
			int rowTiles, int rowTileTotal, int colTile, int colTileTotal) {
		// rowStart and colStart are the map tile at the view's top-left; j and k run over the
		// view-relative ranges [rowTiles, rowTileTotal) and [colTile, colTileTotal). w, h and x
		// record the current column, row and layer for the error message.
		int w = 0, h = 0, x = 0;
		try {
			for (int i = 0; i < layerCount; i++) { //层数Index
				for (int j = rowTiles; j < rowTileTotal; j++) {//每层的行index
					h = j;
					for (int k = colTile; k < colTileTotal; k++) {//每行的列index
						w = k;
						// Cells past the map's right or bottom edge are not drawn, so their slots
						// keep their earlier contents.
						if (rowStart + j < mapRows && colStart + k < mapCols) {
							
							curTile = tileLayers[i][rowStart + j][colStart + k];
							if(curTile!=0){
								if (curTile<0)
								{
									curTile += 256;
								}
								if (curTile > sheetTileCount) {//若curTile>sheetTileCount，则表示动画tile
									curTile = animTileMap[curTile
											- sheetTileCount];
									// The slot position is the map coordinate modulo the ring
									// size, matching the offsets paintBuffered draws the buffer
									// at.
									bufferGraphics.drawRegion(tileImages[curTile
											- 1], 0, 0, tileSize, tileSize,
											Sprite.TRANS_MIRROR,
											((colStart + k) % viewTilesX)
													* tileSize, ((rowStart + j)
													% viewTilesY) * tileSize,
											Graphics.TOP | Graphics.LEFT);
								} else { //普通tile
									bufferGraphics.drawImage(tileImages[curTile
											- 1], ((colStart + k) % viewTilesX)
											* tileSize,
											((rowStart + j) % viewTilesY)
													* tileSize, Graphics.TOP
													| Graphics.LEFT);
								}
							}
						}
					}
				}
				x++;
			}
		} catch (Exception ex) {
			System.out.println("BufferMap Error: Layer[" + x + "][" + (rowStart + h)
					+ "][" + (colStart + w) + "]=" + curTile + "" + ex.toString());
		}
	}

	/**
	 * View Horizontal Move
	 * @param dx int <p>
	 */
	public static final void setScrollDx(int dx) {
		scrollDx = dx;
	}

	/**
	 * View Verical Move
	 * @param dy int <p>
	 */
	public static final void setScrollDy(int dy) {
		scrollDy = dy;
	}

	/**
	 * @return viewWidth
	 */
	public static final int getViewWidth() {
		return viewWidth;
	}

	/**
	 * @return viewHeight
	 */
	public static final int getViewHeight() {
		return viewHeight;
	}

	/**
	 * @return viewX
	 */
	public static final int getViewX() {
		return viewX;
	}

	/**
	 * @return viewY
	 */
	public static final int getViewY() {
		return viewY;
	}

	/**
	 * @param row short
	 * @return row pixel
	 */
	public static final int rowToPixel(short row) {
		return row * tileSize;
	}

	/**
	 * @param col short
	 * @return col pixel
	 */
	public static final int colToPixel(short col) {
		return col * tileSize;
	}

	/**
	 * @param y long
	 * @return pixel to row
	 */
	public static final int pixelToRow(long y) {
		// Integer division truncates toward zero, so with tile 16 pixels -1 to -15 give row 0, not
		// -1.
		return  (int)(y / tileSize);
	}

	/**
	 * @param x long
	 * @return pixel to col
	 */
	public static final int pixelToCol(long x) {
		return  (int)(x / tileSize);
	}

	/**
	 * Pixel Transfer To Screen Pos
	 */
	public static final short toScreenX(long x) {
		// Converts a map pixel to a screen pixel by subtracting the view origin; the short cast
		// wraps results beyond the short range.
		return (short) (x - viewX);
	}

	public static final short toScreenY(long y) {
		return (short) (y - viewY);
	}

	/**
	 * Get Collision Value
	 * @param pixelX int
	 * @param pixelY int <p>
	 * @return int
	 */
	public static final byte getCollision(int pixelX, int pixelY) {
		byte coll = -1;
		// Returns -1 for points past the right or bottom edge; for example, pixel (40, 70) with
		// tile 16 reads collisionGrid[4][2].
		int row = pixelY / tileSize;
		int col = pixelX / tileSize;

		if ((row >= collisionGrid.length) || (col >= collisionGrid[0].length))
			return coll;

		coll = collisionGrid[row][col];
		return coll;
	}

	public static final int getMapWidth() 
	{
		return mapCols * tileSize;
	}

	public static final int getMapHeight() 
	{
		return mapRows * tileSize;
	}

	private static void checkNewTile(String mapName) {
		byte[] byt = new byte[20];
		DataInputStream ais = null;
		Object t = null;
		String t1 = "";
		try {
			t = new Object();
			ais = new DataInputStream(t.getClass().getResourceAsStream(new StringBuffer().append("/mp/").append(mapName).toString()));
			// Header layout: 3 skipped bytes, then the 20-byte tileset name; only this name is
			// read here.
			ais.skip(3);
			ais.readFully(byt, 0, 20);
			t1 = getString(byt, 0, 20);
			// A read failure before this point leaves tileChanged at its previous value.
			tileChanged = false;
			if (tstName == null || !tstName.equals(t1)) {
				tileChanged = true;
			}
			// Load tile Name - String Instance
			tstName = null;
			// The stored name is compared on the next map load; loadMap may replace it with the
			// tileset argument plus .tst.
			tstName = t1;

			ais.close();
		} catch (Exception ex) {
			System.out.println("CheckUseNewTile err: " + ex.toString()
					+ " MapName:" + mapName);
		}
	}

	private static void loadMapData(String mapName) { //读取 Map 数据（包括把.map文件的数据添加到Collision和tiles数组中）
		byte[] byt = new byte[20];
		DataInputStream is = null;
		Object t = null;
		int layers = 0, rows = 0, cols = 0;
		byte[] tempShort = new byte[2];
		try {
			// The old map arrays are dropped before the new ones are allocated.
			releaseMapData();
			t = new Object();
			is = new DataInputStream(t.getClass().getResourceAsStream(new StringBuffer().append("/mp/").append(mapName).toString()));
			is.skip(3);
			// Skip Tile ID
			is.readFully(byt, 0, 20);
			// The second 20-byte field overwrites the first in the same buffer, so only the sprite
			// file name is kept.
			is.readFully(byt, 0, 20);
			mobFileName = null;
			mobFileName = getString(byt, 0, 20);

			// Layers
			layers = (byte) is.read();

			// Rows
			tempShort[0] = (byte) is.read();
			tempShort[1] = (byte) is.read();
			rows =  ((tempShort[1] << 8) | tempShort[0] & 255);

			// Cols
			tempShort[0] = (byte) is.read();
			tempShort[1] = (byte) is.read();
			cols =  ((tempShort[1] << 8) | tempShort[0] & 255);

			// 首位置
			startRow = (byte) is.read();
			startCol = (byte) is.read();

			// Map Data
			tileLayers = new byte[layers][rows][cols];
			collisionGrid = new byte[rows][cols];
			for (int k = 0; k < tileLayers.length; k++) {
				for (int i = 0; i < tileLayers[0].length; i++) {
					for (int j = 0; j < tileLayers[0][0].length; j++) {
						tileLayers[k][i][j] = (byte)is.read();
						// The unsigned value marks its image in tileUsed, following animTileMap
						// for animated values; for example, value 3 sets tileUsed[2].
						short tmp = (short) (tileLayers[k][i][j] < 0 ? (256 + tileLayers[k][i][j]): tileLayers[k][i][j]);
						if (tileUsed != null) {
							if (tmp > 0) {
								if (tmp > sheetTileCount) {
									tileUsed[animTileMap[tmp - sheetTileCount] - 1] = 1;
								} else
									tileUsed[tmp - 1] = 1;
							}
						}
					}
				}
			}

			for (int i = 0; i < tileLayers[0].length; i++) {
				for (int j = 0; j < tileLayers[0][0].length; j++) {
					collisionGrid[i][j] = (byte)is.read();
				}
			}

			// Remove Unused TileImages
			if (tileUsed != null && forceReload) {
				for (int k = 0; k < tileUsed.length; k++) {
					if (tileUsed[k] == 0) {
						tileImages[k] = null;
					}
				}
			}
			// tileUsed is cleared after each load, so a later loadMap that keeps the current tiles
			// skips the marking above.
			tileUsed = null;

			is.close();
			System.gc();
		} catch (Exception ex) {
			System.out.println("Load map err: " + ex.toString() + " MapName:"
					+ mapName);
		}
	}

	/**
	 * 读入*.tst文件：
	 * 跳过1字节后，20字节 : Image File
	 * 1字节 : Tile Size
	 * 1字节 : Sheet Cols
	 * 1字节 : Sheet Rows
	 * 2字节 : Animation Map Length
	 * short[Length] : Animation Map
	 * byte[Length] : 动画标识
	 */
	private static void loadTileSet() {
		byte[] byt = new byte[20];
		byte val;
		DataInputStream ais = null;
		Object t = null;
		byte[] tempShort = new byte[2];
		try {
			t = new Object();
			ais = new DataInputStream(t.getClass().getResourceAsStream(new StringBuffer().append("/mp/").append(tstName).toString()));
			ais.skip(1);

			ais.readFully(byt, 0, 20);
			tileDataName = null;
			tileDataName = getString(byt, 0, 20);
			tileDataName = tileDataName.substring(0, tileDataName.length());

			// TileSize
			val = (byte) ais.read();
			// tileSize is replaced by the tileset's own size, which later pixel and tile
			// conversions use.
			tileSize =  val;

			// sheetCols
			val = (byte) ais.read();
			sheetCols =  val;

			// sheetRows
			val = (byte) ais.read();
			sheetRows =  val;

			// animationMap length
			tempShort[0] = (byte) ais.read();
			tempShort[1] = (byte) ais.read();
			animCount = (short) ((tempShort[1] << 8) | tempShort[0] & 255);

			// animTileMap and animFlags are indexed from 1, so a tile value of sheetTileCount + i
			// maps to entry i. For example, 8 columns by 4 rows give 32 sheet tiles, and value 33
			// uses entry 1.
			sheetTileCount = sheetCols * sheetRows;
			animTileMap = new short[animCount+1];
			animFlags = new byte[animCount+1];

			for (int i = 1; i < animCount+1; i++) { // 序列Tile编号 初始值为1
				tempShort[0] = (byte) ais.read();
				tempShort[1] = (byte) ais.read();
				animTileMap[i] = (short) ((tempShort[1] << 8) | tempShort[0] & 255);
			}
			for (int i = 1; i < animCount+1; i++) { // 动画Tile标示
				val = (byte) ais.read();
				animFlags[i] =  val;
			}
			ais.close();
		} catch (Exception ex) {
			System.out.println("Load Tile Err:" + ex.toString());
		}
	}

	private static String getString(byte[] msg, int offset, int length) {
		StringBuffer buf = new StringBuffer();
		for (int i = offset; i < offset + length; i++) {
			// Each byte becomes one char with no charset decoding; trim then removes zero or space
			// padding at both ends, since it strips every char up to U+0020.
			buf.append((char) msg[i]);
		}
		return buf.toString().trim();
	}

	/**
	 * Used to release tileImages
	 */
	private static final void releaseTiles() {
		// The arrays are dropped only when tileImages is set. The collection, yield and 500 ms
		// sleep always run, so each call pauses for at least half a second.
		if (tileImages != null) {
			tileImages = null;
			animFlags = null;
			animTileMap = null;
		}
		try {
			System.gc();
			Thread.yield();
			Thread.sleep(500);
		} catch (Exception ex) {
		}
	}

	/**
	 * Used to release map data
	 */
	private static final void releaseMapData() {
		// Nothing is freed unless both arrays exist; rows are nulled one by one before the outer
		// arrays.
		if (collisionGrid != null && tileLayers != null) {
			for (int i = 0; i < collisionGrid.length; i++) {
				collisionGrid[i] = null;
			}
			collisionGrid = null;
			for (int i = 0; i < tileLayers.length; i++) {
				for (int j = 0; j < tileLayers[i].length; j++) {
					tileLayers[i][j] = null;
				}
				tileLayers[i] = null;
			}
			tileLayers = null;
		}

		try {
			System.gc();
			Thread.yield();
			Thread.sleep(500);
		} catch (Exception ex) {
		}
	}

	/**
	 * Scene index filled by loadSceneIndex as parallel arrays: the uid, selection and byte offset
	 * of each scene record in UID.scene.
	 */
	private static short[] sceneUids;
	private static short sceneCount;
	private static byte[] sceneSelections;
	private static int[] sceneOffsets;

	public static final void loadSceneIndex() {
		DataInputStream is = null;
		Object t = null;
		byte[] byt = new byte[4];

		try {
			// resultBuf is allocated here, so findEntryAt and findEntryByType need this method to
			// have run.
			resultBuf = new short[5];
			t = new Object();
			is = new DataInputStream(t.getClass().getResourceAsStream("/mp/UID.scene"));

			byt[0] = (byte) is.read();
			byt[1] = (byte) is.read();
			// Layout: a 2-byte count, then for each scene a 2-byte uid, a 1-byte selection and a
			// 4-byte little-endian offset.
			sceneCount = (short) ((byt[1] << 8) | byt[0] & 255);
			sceneUids = new short[sceneCount];
			sceneSelections = new byte[sceneCount];
			sceneOffsets = new int[sceneCount];
			for (int x = 0; x < sceneCount; x++) {

				byt[0] = (byte) is.read();
				byt[1] = (byte) is.read();
				sceneUids[x] = (short) ((byt[1] << 8) | byt[0] & 255);

				sceneSelections[x] = (byte) is.read();

				byt[0] = (byte) is.read();
				byt[1] = (byte) is.read();
				byt[2] = (byte) is.read();
				byt[3] = (byte) is.read();
				// For example, bytes 0x10, 0x02, 0, 0 give offset 0x0210 = 528.
				sceneOffsets[x] = (int) ((byt[3] & 0xff) << 24 | (byt[2] & 0xff) << 16 | (byt[1] & 0xff) << 8 | byt[0] & 0xff);

			}
			is.close();
		} catch (Exception ex) {
			System.out.println("Init Scene Err:" + ex.toString());
		}
	}

	public static final void loadSceneByUid(short uid, byte selection) {
		byte[] byt = new byte[20];
		byte[] tempByte = null;
		DataInputStream is = null;
		Object t = null;
		int offset = 0;
		String mapName = "";
		String tileSet = "";
		String mobName = "";
		byte[] tempShort = new byte[4];
		boolean isExist = false;
		try {
			entryY = null;
			entryX = null;
			entryH = null;
			entryW = null;
			entryIds = null;
			entryType = null;
			entryFlag = null;

			t = new Object();

			// Linear search: the first record matching both uid and selection wins, and each pair
			// is printed as the search goes.
			for (int x = 0; x < sceneCount; x++) {				
				System.out.println(sceneUids[x]+","+sceneSelections[x]);
				if (uid == sceneUids[x] && selection == sceneSelections[x] ) {
					offset = sceneOffsets[x];
					isExist = true;
					break;
				}
			}

			if (isExist) {
				is = new DataInputStream(t.getClass().getResourceAsStream("/mp/UID.scene"));
				// Seeks to the record, skips 3 bytes, then reads two bytes into tempShort before
				// the three 10-byte names.
				is.skip(offset);
				is.skip(2);

				// Skip Tile ID
				is.skip(1);

				// Read Section Count Low ,Hight
				tempShort[0] = (byte) is.read();// shL
				tempShort[1] = (byte) is.read();// shH

				// Map Name
				is.readFully(byt, 0, 10);
				tempByte = null;
				mapName = getString(byt, 0, 10);

				// TileSet Name
				is.readFully(byt, 0, 10);
				tempByte = null;
				tileSet = getString(byt, 0, 10);

				// Mob Name
				is.readFully(byt, 0, 10);
				tempByte = null;
				mobName = getString(byt, 0, 10);

				// 入口数
				entryCount =  (byte) is.read();

				entryY = new byte[entryCount];
				entryX = new byte[entryCount];
				entryH = new byte[entryCount];
				entryW = new byte[entryCount];
				entryIds = new short[entryCount];
				entryType = new byte[entryCount];
				entryFlag = new byte[entryCount];
				entryExtra = new byte[entryCount];

				// Each entry is 10 bytes: x, y, width and height in tiles, a 2-byte id, then type,
				// flag and extra.
				for (int i = 0; i < entryCount; i++) {

					entryX[i] = (byte) is.read();
					entryY[i] = (byte) is.read();
					entryW[i] = (byte) is.read();
					entryH[i] = (byte) is.read();
					// EntryId
					tempShort[0] = (byte) is.read();
					tempShort[1] = (byte) is.read();
					entryIds[i] = (short)((tempShort[1] << 8) | tempShort[0] & 255);

					entryType[i] = (byte) is.read();					

					entryFlag[i] = (byte) is.read();
			
					entryExtra[i] = (byte) is.read();					
				}
				is.close();

				// The map, tileset and sprite names from this record drive loadMap; loadObjects
				// can then read the sprite file it named.
				loadMap(mapName, tileSet, mobName);
			} else {
				System.out.println("Not Found UID:" + uid + ", Selection:" + selection + "in UID.scene.");
			}
		} catch (Exception ex) {
			System.out.println("LoadSceneByUID Err:" + ex.toString());
		}
	}

	/**
	 * Entry tables of the current scene, filled by loadSceneByUid. resultBuf is one shared array
	 * returned by both find methods, so each call overwrites what the previous call returned.
	 */
	private static short entryIds[];
	private static byte entryCount, entryY[], entryX[], entryH[],entryW[], entryType[], entryFlag[],entryExtra[];
	private static short resultBuf[];

	public static final short[] findEntryAt(int x, int y) {
		// Only slot 0 is reset, so slots 1 and 2 keep earlier values when slot 0 is -1.
		resultBuf[0] = -1;
		// Find Active entry
		if ((getCollision(x, y) == 55)) {
			int _c = pixelToCol(x);
			int _r = pixelToRow(y);

			// Bounds are inclusive, so an entry at column 3 with width 2 covers columns 3 to 5;
			// when entries overlap, the last one listed wins.
			for (int i = 0; i < entryCount; i++) {
				// In Range
				if (_c >= entryX[i] && _c <= entryX[i] + entryW[i]
						&& _r >= entryY[i] && _r <= entryY[i] + entryH[i]) {
					resultBuf[0] = entryIds[i];
					resultBuf[1] = entryFlag[i];
					resultBuf[2] = entryType[i];
				}
			}
		}
		return resultBuf;
	}

	/*
	 * 按类型查找入口，返回其位置、大小及附加值
	 */
	public static final short[] findEntryByType(byte type) {
		// The last entry of the given type wins. Values are returned as y, x, height, width and
		// extra, and slots 1 to 4 keep earlier values when no entry matches.
		resultBuf[0] = -1;
		for (int i = 0; i < entryCount; i++) {
			if (type == entryType[i]) {
				resultBuf[0] = entryY[i];
				resultBuf[1] = entryX[i];
				resultBuf[2] = entryH[i];
				resultBuf[3] = entryW[i];
				resultBuf[4] = entryExtra[i];
			}
		}

		return resultBuf;
	}

	public static final void release(boolean end) { //释放地图及tile数据，end为true时同时释放缓冲图
		// Without end, the buffer and its Graphics stay allocated for the next map.
		if (end) {
			if (!direct && buffer != null) {
				buffer = null;
				bufferGraphics = null;
			}
		}
		// Together with releaseMapData and the sleep below, each of which also pauses 500 ms, a
		// full release takes at least 1.5 seconds.
		releaseTiles();
		releaseMapData();
		tileDataName = null;
		tstName = null;
		mobFileName = null;
		try {
			System.gc();
			Thread.yield();
			Thread.sleep(500);
		} catch (Exception ex) {
		}
	}
}
