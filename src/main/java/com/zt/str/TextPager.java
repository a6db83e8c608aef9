/*
 * Lays out a string as words and lines inside a fixed-width region and draws it with MIDP
 * Graphics, either page by page or as a continuous vertical scroll. Inline '#' tags in the text
 * switch color, underline, cycling color and outline, reset styles, insert a tab or force a line
 * break. setText must run first, and clearText must run before any replacement. setText calls
 * render twice without a Graphics: once to count lines, and once to record where each later page
 * starts and which styles are active there. Later render calls use currentPage, which the page
 * methods move, to resume from those records.
 */
package com.zt.str;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
	/**
	 * Static, so a non-null font passed to any constructor replaces the font for every instance.
	 */
	private static Font font = Font.getFont(
			Font.FACE_SYSTEM, 
			Font.STYLE_PLAIN, 
			Font.SIZE_SMALL);
	/**
	 * Letters that may follow '#' as a tag; readNextChar uses them to stop a word before a tag,
	 * and handleTag dispatches on the same letters.
	 */
	private char[] tagCodes = {'c', 'u', 'b', 's', 
			'n', 't', 'r'};
	// 页面信息记录
	private int[][] lineRecords;
	/**
	 * Next free row in lineRecords; it is reset before the second measuring pass and advanced once
	 * per recorded page start.
	 */
	private int recordCount=0;
	/**
	 * True while prepare runs its two passes. In that state render ignores the full-page stop, and
	 * recordLine writes records.
	 */
	private boolean measuring=true;
	// 总行数-计数器
	private int totalLines=0, lineCounter=0;
	// 向下滚动--行数计数器（竖直)
	private int scrollOffset=0;
	// 页各常量
	private int linesPerPage=0, pageCount=0, currentPage=0;
	/**
	 * cellWidth is the step that a '#t' tab adds to penX, and lineHeight is the vertical step per
	 * line.
	 */
	private int cellWidth=0, lineHeight=0;
	// 当前页的内容缓冲
	private char[] text=null;
	/**
	 * Shared color table that '#c' and '#s' index by a single digit. '#b' also cycles through it
	 * by colorIndex.
	 */
	private static int[] colors;
    // 当前页的内容矩形(x,y,Width,Height)
    private int originX=0, baseY=0, regionWidth=0, regionHeight=0;
    // 当前页的内容的绘制裁剪区域
    private int clipX=0, clipY=0;
    // 当前页的内容的颜色信息
    private int colorIndex=0;
    /**
     * Holds the RGB value given as setText's last argument. '#n' and each new draw pass return to
     * this color.
     */
    private int defaultColor = 0xffffff;
    private int currentColor = defaultColor;
    // 当前页绘图时行内单词坐标记录
    private int penX=0;
    // 当前行是否有下划线
    private boolean underlined=false;
    // 当前行是否有彩色（不同颜色字符）
    private boolean colored=false;
    // 当前行的内容是否有轮廓线
    private boolean outlined=false;
    // outlineColor1:color fill;outlineColor2:color border
    private int outlineColor1=0, outlineColor2=0;
    // 当前页缓冲--单词/行 缓冲区
    private String word="";
    // 当前页行是否超界
    private boolean wordwrapped=false;
    // 是否可滚动标识
    private boolean scrollable=false;
    // 当前页渲染到的字符缓冲区位置
    private int renderLoc=0;
    // 上一次渲染所处的页码
    private byte oldPage=-1;
    /**
     * Set by newline when the next line would pass the bottom of the region, so isAtEnd reports a
     * full page.
     */
    private boolean stopRendering=false;
    /* 滚动标识位： */
    // 滚动帧标识
    private int frameCounter=0;
    // 滚动行标识
    private int scrollLoc=0;
    // 是否是第一次滚过
    private boolean scrolled_once=false;
    
	/**
	 * A zero width falls back to the width of a full-width CJK glyph, and a zero height falls back
	 * to the font height. The default seven-color table is created only when no table exists yet.
	 */
	public TextPager (Font font, int charWidth, int charHeight) {
		if (font != null) TextPager.font = font;
		if (charWidth == 0) charWidth = TextPager.font.charWidth('国');
		if (charHeight == 0) charHeight = TextPager.font.getHeight();
		cellWidth = charWidth;
		lineHeight = charHeight;
		if (colors == null) colors = new int[] {0xffffff,0xff0000,0x00ff00,0x0000ff,
				0xffff00,0xff00ff,0x00ffff,};
	}
	/**
	 * Replaces the shared table for all instances. Tag digits then index into the new array.
	 */
	public final static void setColors(int[] newColors) {
		if (colors != null) {
			colors = null;
		}
		colors = newColors;
	}
	/**
	 * 设置显示的内容和相关显示控制数据
	 */
	public final boolean setText(String strContent, int w, int h, 
			boolean scrollable, int scrollLocation, int colorIndex) {
		// Returns false without changes while text is already set, so clearText must run first.
		// Any exception in setup, such as division by zero in prepare when h is smaller than one
		// line, is caught and reported as false.
		if (text != null) return false;
		try {
			text = strContent.toCharArray();
            regionWidth=w;
            // Rounds the height down to whole lines, for example h=40 and lineHeight=12 give 36,
            // which is three lines.
            regionHeight = (h / lineHeight) * lineHeight;
            defaultColor = colorIndex;
            this.currentColor = defaultColor;
            this.scrollable = scrollable;
            oldPage=-1;
            renderLoc=0;
            stopRendering = false;
            scrollLoc = scrollLocation;
            frameCounter = 0;
            scrolled_once = false;
            prepare();
            return true;
		} catch (Exception e) { 
			System.out.println("CString Init Error:"+e); return false; }
	}
	/**
	 * 如果将要替换显示内容，需要先执行此方法
	 */
	public final void clearText () {
		// Resetting the clip origin lets the next beginDraw take the next draw position as the new
		// clip corner.
		text=null;
		clipX=clipY=0;
	}

	/**
	 * 此方法用来绘制滚动显示
	 */
	public final void drawScrolling (Graphics g, final int origin_x, final int origin_y, 
			final int intervalFrame, final int frameInterval, boolean neverStop) {
		// Draws the whole text each frame, shifted vertically by scrollLoc. Only words whose line
		// overlaps the clip rectangle are painted. Page stops are ignored here.
		if (text == null) { return; }
		int charIndex = 0;
		g.setClip(clipX, clipY, regionWidth, regionHeight);
		g.setFont(font);
		beginDraw(origin_x, origin_y);
		for (charIndex=0; charIndex < text.length; ++charIndex) {
			if (text[charIndex] == '#') {
				// A recognised tag returns the index of its last character, so the loop's
				// increment moves past it. A -1 result lets '#' be drawn as an ordinary character.
				int _tmp = handleTag(charIndex + 1);
				if (_tmp != -1) {
					charIndex = _tmp;
					continue;
				}
			} else if (text[charIndex] == '\n') {
				// 当前行结束
				if (newline(charIndex, true) != -1) {
					continue;
				}
			}
			if (charIndex > text.length - 1) {
				break;
			}
			charIndex = readNextChar (charIndex);
			// When the word would overflow the right edge, it moves to the start of the next line
			// before it is drawn.
			if (origin_x + penX + font.stringWidth (word) + 1 > origin_x + regionWidth) {
				newline(charIndex, false);
			}
			// 只绘制在可见区域内的单词
			if (baseY + lineHeight < clipY || baseY > clipY + regionHeight);
			else {
				drawWord(g);
			}
			// Each word advances the pen by its width plus one pixel. readNextChar drops spaces,
			// so this one pixel is the only gap between words.
			penX += font.stringWidth (word) + 1;
			word="";
		}
		if (neverStop || !scrolled_once) {
			// Scrolling starts only after frameCounter exceeds frameInterval. From then on,
			// scrollLoc moves by intervalFrame every frame.
			if (intervalFrame != 0 && frameCounter > frameInterval) {
				scrollLoc += intervalFrame;
				if (intervalFrame < 0) { //UP
					// Moving up, once the text has risen its full height (totalLines*lineHeight)
					// above the origin, it restarts just below the region. This marks one complete
					// pass.
					if (scrollLoc < 0 && abs(scrollLoc) >= totalLines * lineHeight) {
						scrollLoc = regionHeight;
						scrolled_once = true;
					}
				} else if (intervalFrame > 0) /*DOWN*/ {
					// Moving down, once the offset passes the region's height, the text restarts
					// fully above the origin.
					if (scrollLoc > 0 && scrollLoc > regionHeight) {
						scrollLoc = - totalLines * lineHeight;
						scrolled_once = true;
					}
				}
			}
			frameCounter++;
		}
	}
    /**
     * Draws the string four times, offset by one pixel left, up, right and down in the border
     * color, then once in place in the fill color, which gives a one-pixel outline.
     */
    public static final void drawOutlinedString (Graphics g, String _text, 
    		int img_x, int img_y, int fillColor, int borderColor, int anchor) {
    	final int X = 0, Y = 1;
    	int[][] deg = { {-1, 0}, {0, -1}, {1, 0}, {0, 1} };
		g.setColor(borderColor);
		for (int _locI=0; _locI < deg.length; ++_locI) {
			g.drawString(_text, img_x+deg[_locI][X], img_y+deg[_locI][Y], anchor); 
		}
		g.setColor(fillColor);
		g.drawString(_text, img_x, img_y, anchor);
    }
	public final int getPageCount(){return pageCount;}
	public final int getCurrentPage(){return currentPage;}
	/**
	 * When the page is not yet fully shown, the first call reveals it all. The next call advances,
	 * and after the last page it wraps back to page 1.
	 */
	public final void nextPage(){
		if (isAtEnd()) {
			if (scrollOffset + linesPerPage < totalLines) {
				scrollOffset += linesPerPage;
				currentPage++;
			} else {
				scrollOffset = 0;
				currentPage = 1;
			}
		} else {
			skipToEnd();
		}
	}
	/**
	 * @return 到底true
	 */
	public final boolean advancePage () {
		if (isAtEnd()) {
			if (scrollOffset + linesPerPage < totalLines) {
				scrollOffset += linesPerPage;
				currentPage++;
				return false;
			} else {
				return true;
			}
		} else {
			skipToEnd();
			return false;
		}
	}
	public final void previousPage(){
	    if (scrollOffset > 0){
	    	scrollOffset -= linesPerPage;
	    	currentPage--;
	    }
	    else if (scrollOffset == 0){
	    	// Wrapping back from the first page lands on the last page's first line. For example,
	    	// 10 lines with 4 per page give offset 8. With exactly 8 lines the offset is 8, minus
	    	// 4 gives 4, which is page 2.
	    	scrollOffset = (short) ( (totalLines / linesPerPage) * linesPerPage);
	    	currentPage = pageCount;
	    	if (totalLines % linesPerPage == 0) scrollOffset-=linesPerPage;
	    }
	}
	/**
	 * True when typewriter reveal has reached the end of the text or the current page has filled.
	 * Calling it before setText throws, because text is null.
	 */
	public final boolean isAtEnd(){
		if (renderLoc == text.length) {
			return true;
		} else {
			return stopRendering;
		}
	}
	public final void skipToEnd(){
		renderLoc = text.length;
	}
	public final boolean hasWrapped(){
		return scrolled_once;
	}
	public static final void drawTriangleUp(Graphics g, int tri_x, int tri_y,
			int fill, int wire, int sz){
	    // Draws an upward triangle whose apex is at (tri_x+sz, tri_y). Row i spans 2i+1 pixels of
	    // fill with wire-colored ends, and the base row is drawn fully in wire color. The clip is
	    // left set to the triangle's box.
	    g.setClip(tri_x, tri_y, sz * 2 + 1, sz + 1);
	    for (int i = 0; i <= sz; i++){
	        g.setColor(fill);
	        g.drawLine(tri_x - i + sz, tri_y + i, tri_x + i + sz, tri_y + i);
	        g.setColor(wire);
	        g.drawLine(tri_x - i + sz, tri_y + i, tri_x - i + sz, tri_y + i);
	        g.drawLine(tri_x + i + sz, tri_y + i, tri_x + i + sz, tri_y + i);
			if (i == sz)
				g.drawLine(tri_x - i + sz, tri_y + i, tri_x + i + sz, tri_y + i);
	    }
	}
	public static final void drawTriangleDown(Graphics g, int tri_x, int tri_y,
			int fill,int wire,int sz){
	    // Mirror of drawTriangleUp, with rows counted from the bottom so that the apex sits at the
	    // bottom.
	    g.setClip(tri_x, tri_y, sz * 2 + 1, sz + 1);
	    for (int i = 0; i <= sz; i++){
	        g.setColor(fill);
	        g.drawLine(tri_x - i + sz, tri_y - i + sz, tri_x + i + sz, tri_y - i + sz);
	        g.setColor(wire);
	        g.drawLine(tri_x - i + sz, tri_y - i + sz, tri_x - i + sz, tri_y - i + sz);
	        g.drawLine(tri_x + i + sz, tri_y - i + sz, tri_x + i + sz, tri_y - i + sz);
			if (i == sz)
				g.drawLine(tri_x - i + sz, tri_y - i + sz, tri_x + i + sz, tri_y - i + sz);
	    }
	}
	public static final void drawTriangleLeft(Graphics g, int tri_x, int tri_y,
			int fill, int wire, int sz){
	    // Draws columns instead of rows, so that the apex points left at (tri_x, tri_y+sz) and the
	    // wide edge is on the right.
	    g.setClip(tri_x, tri_y, sz + 1, sz * 2 + 1);
	    for (int i = 0; i <= sz; i++){
	        g.setColor(fill);
	        g.drawLine(tri_x + i, tri_y + i + sz, tri_x + i, tri_y - i + sz);
	        g.setColor(wire);
	        g.drawLine(tri_x + i, tri_y + i + sz, tri_x + i, tri_y + i + sz);
	        g.drawLine(tri_x + i, tri_y - i + sz, tri_x + i, tri_y - i + sz);
			if (i == sz)
				g.drawLine(tri_x + i, tri_y + i + sz, tri_x + i, tri_y - i + sz);
	    }
	}
	public static final void drawTriangleRight(Graphics g, int tri_x, int tri_y,
			int fill, int wire, int sz){
	    // Mirror of drawTriangleLeft, with columns counted from the right so that the apex points
	    // right.
	    g.setClip(tri_x, tri_y, sz + 1, sz * 2 + 1);
	    for (int i = 0; i <= sz; i++){
	        g.setColor(fill);
	        g.drawLine(tri_x - i + sz, tri_y + i + sz, tri_x - i + sz, tri_y - i + sz);
	        g.setColor(wire);
	        g.drawLine(tri_x - i + sz, tri_y + i + sz, tri_x - i + sz, tri_y + i + sz);
	        g.drawLine(tri_x - i + sz, tri_y - i + sz, tri_x - i + sz, tri_y - i + sz);
			if (i == sz)
				g.drawLine(tri_x - i + sz, tri_y + i + sz, tri_x - i + sz, tri_y - i + sz);
	    }
	}
	
	
	
	private int abs (int i) {
		if (i >= 0) return i;
		return -i;
	}
	private void beginDraw(int newx, int newy) {
		lineCounter = 1;
        // Advances the '#b' cycling color by one index on every draw pass and wraps to 0 after the
        // last index, so colored words change color from frame to frame.
        colorIndex = colorIndex+1 > colors.length - 1 ? 0 : colorIndex + 1;
        underlined = colored = outlined = false;
        penX=0;
        originX = newx;
        baseY = newy + scrollLoc;
        word = "";
        wordwrapped = false;
        currentColor = defaultColor;
        stopRendering = false;
        // The first draw after setText or clearText fixes the clip corner. Later calls keep it
        // even if the origin changes.
        if (clipX == 0 && clipY == 0) {clipX = newx;clipY = newy;}
	}
	private void prepare () {
		measuring = true;
		// The first pass must run with lineRecords null, so that recordLine records nothing before
		// linesPerPage is known.
		if (lineRecords != null) {
			for (int _i=0; _i<lineRecords.length; ++_i) {
				if (lineRecords[_i] != null) { lineRecords[_i]=null; }
			}
			lineRecords=null;
		}
		// 第一遍：统计总行数
		render (null, 0, 0);
		totalLines = lineCounter;
        linesPerPage = (short) (regionHeight / lineHeight); 
        // Rounds up, for example 10 lines at 3 per page give 3 plus 1, which is 4 pages.
        pageCount = (short) (totalLines / linesPerPage); 
        pageCount += (totalLines % linesPerPage != 0) ? 1 : 0;
        currentPage = 1; 
        scrollOffset = 0;
        // Row k of lineRecords holds the state at the first line of page k+2. The array is sized
        // one larger than pageCount.
        lineRecords = new int[pageCount+1][6];
        recordCount = 0;
        // 第二遍：记录每页起始位置和样式
        render(null, 0, 0);
		measuring = false;
	}
	/**
	 * 用来渲染原始的字符串的真正方法
	 */
	public final void render (Graphics g, int x, int y) {
		int _charLoc=0;
		boolean flush = (g==null) ? false : true;
		if (text == null) { return; }
		if (flush) g.setFont(font);
		beginDraw(x,y);
		// On pages after the first, rendering restarts at the recorded character index with the
		// recorded styles.
		int _tmp = restoreLine ();
		if (_tmp != -1) { _charLoc = _tmp; }
		// In scrollable paged mode, each call reveals one more character, which gives a typewriter
		// effect. Returning to page 1 restarts the reveal from 0. In every other case the whole
		// text is in range.
		if (!measuring && scrollable) {
			if (currentPage == 1 && oldPage != currentPage)
				{ oldPage = (byte)currentPage; renderLoc = 0; }
			if(renderLoc < text.length) { ++renderLoc; }
		} else { renderLoc = text.length; }
		for (; _charLoc < renderLoc ; ++_charLoc) {
			if (text[_charLoc] == '#') {
				int _intern = handleTag(_charLoc + 1);
				if (_intern != -1) { _charLoc = _intern; continue; }
			}else if (text[_charLoc] == '\n') {
				int _intern = newline(_charLoc, true);
				if (_intern != -1) {
					continue;
				}
			}
			if (_charLoc > text.length - 1) {
				return;
			}
			_charLoc = readNextChar(_charLoc);
			if (x + penX + font.stringWidth(word) + 1 > x + regionWidth) {
				newline(_charLoc, false);
			}
			// When the page is full during real drawing, rendering stops before the word that
			// would go below the region. That word is where the next page's record starts.
			if (wordwrapped && !measuring) {
				return;
			}
            if (flush) drawWord (g);
            penX += font.stringWidth(word) + 1;
			word = "";
		}
	}
	private int readNextChar (int _charIndex) {
		// Characters below 127 are grouped into a word until a character of 127 or above, a space,
		// '#', a newline or the region width is reached. Any other character becomes a
		// one-character word.
		if (text[_charIndex] < 127) {
			int _i = _charIndex;
			for (; _i < text.length; ++_i) {
				if (text[_i] >= 127 || text[_i] == ' ' 
				|| text[_i] == '#' || text[_i] == '\n')
				{
					// 下面断开的是tag字符，或者不是字符
					if (text[_i] >= 127 || text[_i] == '\n') {
						// Steps back so that the caller's increment lands on this character and
						// handles it next.
						_i--;
					} else if (text[_i] == '#') {
						if ((_i + 1) <= (text.length - 1)) {
							boolean takeTag = false;
							tagfor:for (int _tmp=0; _tmp<tagCodes.length; ++_tmp) {
								if (text[_i + 1] == tagCodes[_tmp]) {
									_i--; takeTag = true; break tagfor;
								}
							}
							if (takeTag == true) { break; }
						}
						// A '#' that is not followed by a tag letter, or that ends the text, is
						// kept as part of the word.
						word = word + text[_i];
					}
					break;
				} else {
					// Cuts a word that alone would be wider than the region, so that it wraps
					// mid-word instead of overflowing.
					if (font.stringWidth(word) + font.stringWidth("" + text[_i]) + 1 > regionWidth) {
						_i--;
						break;
					}
					word = word + text[_i];
				}
			}
			_charIndex = _i;
		} else {
			word = "" + text[_charIndex];
		}
		return _charIndex;
	}
	/**
	 * 成功返回#后索引，失败返回-1
	 */
	private int handleTag (int tagIndex) {
		int retIndex=-1;
		// a '#' at the end of the text is a plain character
		if (tagIndex == text.length) return retIndex;
		switch (text[tagIndex]) {
			case 'c':
				// The returned index points at the color digit, so the caller's increment skips
				// the digit.
				retIndex = setColor (tagIndex + 1);
				break;
			case 'u':
				retIndex = toggleUnderline (tagIndex);
				break;
			case 'b':
				retIndex = toggleColors (tagIndex);
				break;
			case 's':
				retIndex = setOutline (tagIndex + 1);
				break;
			case 'n':
				retIndex = resetTags (tagIndex);
				break;
			case 't':
				retIndex = addTab (tagIndex);
				break;
			case 'r':
				// '#r' breaks the line like '\n'. The next line is recorded as starting after the
				// 'r'.
				retIndex = newline (tagIndex, true);
				break;
		}
		return retIndex;
	}
	/**
	 * @param colorTagIndex 'c'后数字的索引,该数字为颜色样式
	 */
	private int setColor (int colorTagIndex) {
		// The character after 'c' is read as a digit '0'–'9' that indexes colors.
		currentColor = colors[text[colorTagIndex] - '0'];
		return colorTagIndex;
	}
	private int toggleUnderline (int tagIndex) {
	  underlined = !underlined; return tagIndex;
	}
	private int toggleColors (int tagIndex) {
	  colored = !colored; return tagIndex;
	}
	private int setOutline (int colorTagIndex) {
		if (!outlined){
			outlined = true;
			// Turning the outline on reads two digits, one for the fill and one for the border.
			// The returned index is the second digit, so both digits are skipped.
			outlineColor1 = colors[text[colorTagIndex] - '0'];
			outlineColor2 = colors[text[colorTagIndex+1] - '0'];
			colorTagIndex++;
		} else {
			outlined = false;
			outlineColor1 = -1;
			outlineColor2 = -1;
	    }
		return colorTagIndex;
	}
	private int resetTags (int tagIndex) {
		outlined = colored = underlined = false;
		outlineColor1 = -1;
		outlineColor2 = -1;
		currentColor = defaultColor;
		return tagIndex;
	}
	private int addTab (int tagIndex) {
	  // A tab adds one cell width plus one pixel to the pen position. This affects only the
	  // current line.
	  penX += cellWidth + 1;
	  return tagIndex;
	}
	/**
	 * 
	 * @param textLoc 如果advance==true,新行起点在‘\n’后，否则在行结束
	 * @param advance true: \n; false: other
	 */
	private int newline (int textLoc, boolean advance) {
		penX = 0;
		baseY += lineHeight;
		lineCounter++;
		if(advance) recordLine(textLoc+1);// 下一组字符
		else recordLine(textLoc);
		// The line is marked full when a further line would cross the bottom of the clip region.
		// For example, with lineHeight 12 and a region of 36, the third newline stops output.
		if (baseY + lineHeight > clipY + regionHeight) {
			wordwrapped = true;
			stopRendering = true;
		}
		return textLoc;
	}
	private void drawWord (Graphics g) {
	    // When cycling color is on, it overrides the '#c' color. An outline replaces the plain
	    // string.
	    if (colored == true)
	      g.setColor(colors[colorIndex]);
	    else
	      g.setColor(currentColor);
	    if (outlined)
	    	drawOutlinedString(g, word,
				originX + penX,
				baseY,
				outlineColor1,
				outlineColor2,
				0
	      );
	    else
	      g.drawString(word, originX + penX, baseY, 0);
	    if (underlined == true)
	    	g.drawLine(
	    			originX + penX, 
	    			baseY + lineHeight - 1, 
	    			originX + penX + font.stringWidth(word), 
	    			baseY + lineHeight - 1
    		);
	}

	private void recordLine(int position){
		// Records only during prepare's second pass. It records only at the first line of each
		// page, where lineCounter minus 1 is a multiple of linesPerPage.
		if(lineRecords==null||!measuring) return;
		if((lineCounter-1)%linesPerPage==0){
			// After a wrap, position is the index of the moved word's last character. Subtracting
			// the word's length minus 1 gives its first character. For example, a 4-letter word
			// ending at 20 starts at 17.
			if(word.length()>1)
				if(position==text.length) position-=word.length();
				else position-=word.length()-1;//overlap one char
			lineRecords[recordCount][0]=position;
			lineRecords[recordCount][1]=currentColor;
			lineRecords[recordCount][2]=(underlined)?1:-1;
			lineRecords[recordCount][3]=(colored)?1:-1;
			lineRecords[recordCount][4]=(outlined)?outlineColor1:-1;
			lineRecords[recordCount][5]=(outlined)?outlineColor2:-1;
			recordCount++;
		}
	}
	private int restoreLine(){
		if(currentPage>1&&!measuring){
			// Record 0 describes page 2, so page n reads row n-2.
			int index=currentPage-2;
			currentColor=lineRecords[index][1];
			underlined=(lineRecords[index][2]==1);
			colored=(lineRecords[index][3]==1);
			outlined=(lineRecords[index][4]!=-1);
			outlineColor1=lineRecords[index][4];
			outlineColor2=lineRecords[index][5];
			// When the page has just changed in typewriter mode, the reveal restarts at the page's
			// first character instead of at 0.
			if (!measuring && scrollable && oldPage != currentPage)
			{ oldPage = (byte)currentPage; renderLoc = lineRecords[index][0]; }
			return lineRecords[index][0];
		}
		return -1;
	}
}
