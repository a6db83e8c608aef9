/*
 * Static helpers for a tile-map game. They cover sliding a sprite along wall tiles, placing the
 * TileMap view on a sprite, screen shake, number and panel drawing, and translucent fills. They
 * also play MIDI music through one shared Player and load a resource holding header bytes, nine
 * strings and an image. State lives in static fields. startShake arms counters that applyShake
 * consumes once per call. playMusic creates the Player that setVolume and stopMusic then act on,
 * so setVolume must not run before a track is opened. loadImageData fills texts and header as a
 * side effect of returning the image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import com.action.SpriteList;
import com.action.TileMap;

public final class GameUtils {

    static boolean hasMoreGames = false;
    static int counter;
    static String label;
    static String name;
    static String platform = "N73";
    static String channel = "sms";
    static String moreGamesUrl;
    /**
     * day, hour and minute are written only by updateClock; hour holds Calendar.HOUR, so it runs 0
     * to 11.
     */
    static byte day;
    static byte hour;
    static byte minute;
    static byte timeSlot;
    static boolean shaking;
    /**
     * When true, scrollToFollow sets both scroll deltas to zero.
     */
    static boolean scrollLocked;
    public static boolean musicEnabled = false;
    /**
     * Shared by playMusic, setVolume and stopMusic; it keeps the last created Player even after it
     * is closed.
     */
    public static Player player = null;
    public static boolean playing;
    /**
     * Set only while playMusic retries after a busy-device error, so that a retry that fails again
     * does not recurse a second time.
     */
    static boolean retrying;
    /**
     * Level 0 to 4; setVolume maps it to a VolumeControl level of ten times its value.
     */
    public static byte volume = 4;
    /**
     * File name looked up under /image/ by playMusic.
     */
    public static String trackName = "";
    static byte shakeTicks = 16;
    /**
     * Vertical pixel offset that applyShake passes to translate; it is recomputed on every call.
     */
    static byte shakeOffset;
    public static String[] texts;
    public static byte[] header;
    static boolean ready;

    /**
     * Sine values in thousandths, from -1000 to 1000, indexed by the same angle index as cosTable.
     * Example: index 29 holds 1000 here and 0 in cosTable.
     */
    public static final int sinTable[] = {
        52, 104, 156, 207, 258, 309, 358, 406, 453, 500, 544, 587, 629, 669, 707, 743, 777, 809, 838, 866, 891, 913,
        933, 951, 965, 978, 987, 994, 998, 1000, 998, 994, 987, 978, 965, 951, 933, 913, 891, 866, 838, 809, 777, 743,
        707, 669, 629, 587, 544, 500, 453, 406, 358, 309, 258, 207, 156, 104, 52, 0, -52, -104, -156, -207, -258, -309,
        -358, -406, -453, -500, -544, -587, -629, -669, -707, -743, -777, -809, -838, -866, -891, -913, -933, -951,
        -965, -978, -987, -994, -998, -1000, -998, -994, -987, -978, -965, -951, -933, -913, -891, -866, -838, -809,
        -777, -743, -707, -669, -629, -587, -544, -500, -453, -406, -358, -309, -258, -207, -156, -104, -52, 0
    };
    public static final int cosTable[] = {
        998, 994, 987, 978, 965, 951, 933, 913, 891, 866, 838, 809, 777, 743, 707, 669, 629, 587, 544,
        500, 453, 406, 358, 309, 258, 207, 156, 104, 52, 0, -52, -104, -156, -207, -258, -309,
        -358, -406, -453, -500, -544, -587, -629, -669, -707, -743, -777, -809, -838, -866,
        -891, -913, -933, -951, -965, -978, -987, -994, -998, -1000, -998, -994, -987, -978, -965,
        -951, -933, -913, -891, -866, -838, -809, -777, -743, -707, -669, -629, -587, -544, -500,
        -453, -406, -358, -309, -258, -207, -156, -104, -52, 0, 52, 104, 156, 207,
        258, 309, 358, 406, 453, 500, 544, 587, 629, 669, 707, 743, 777,
        809, 838, 866, 891, 913, 933, 951, 965, 978, 987, 994, 998, 1000};

    /**
     * Sets sprite p's next step from the wanted step (sx, sy) and its box edges l, t, r, b,
     * probing TileMap for tiles equal to wall. The vertical test runs first and sets both dx and
     * dy. The horizontal test then overrides dx and may replace dy. If both probed corners are
     * blocked, that axis stops. If one corner is blocked, the sprite slides 2 pixels toward the
     * open corner. Results are cast to byte, so steps must fit -128 to 127.
     */
    public static final void moveAlongWalls(SpriteList spriteList, int p, int l, int t, int r, int b, int sx, int sy, int wall) {
        int dx = 0;
        int dy = 0;

        // Example: sx=2, sy=2 with only the bottom-left probe blocked gives (2, 0). With a clear
        // right side the horizontal test then keeps dx=2, so the sprite slides right.
        if (sy > 0) {
            if (TileMap.getCollision(l, b + sy) == wall && TileMap.getCollision(r, b + sy) == wall) {
                dx = 0;
                dy = 0;
            } else if (TileMap.getCollision(l, b + sy) == wall) {
                dx = 2;
                dy = 0;
            } else if (TileMap.getCollision(r, b + sy) == wall) {
                dx = -2;
                dy = 0;
            } else {
                dx = sx;
                dy = sy;
            }
        } else if (sy < 0) {
            if (TileMap.getCollision(l, t + sy) == wall && TileMap.getCollision(r, t + sy) == wall) {
                dx = 0;
                dy = 0;
            } else if (TileMap.getCollision(l, t + sy) == wall) {
                dx = 2;
                dy = 0;
            } else if (TileMap.getCollision(r, t + sy) == wall) {
                dx = -2;
                dy = 0;
            } else {
                dx = sx;
                dy = sy;
            }
        }

        // When sy is 0, dy is still 0 from its start value here. An open horizontal path then
        // moves along x only.
        if (sx > 0) {
            if (TileMap.getCollision(r + sx, t) == wall && TileMap.getCollision(r + sx, b) == wall) {
                dx = 0;
            } else if (TileMap.getCollision(r + sx, t) == wall) {
                dx = 0;
                dy = 2;
            } else if (TileMap.getCollision(r + sx, b) == wall) {
                dx = 0;
                dy = -2;
            } else {
                dx = sx;
            }
        } else if (sx < 0) {
            if (TileMap.getCollision(l + sx, t) == wall && TileMap.getCollision(l + sx, b) == wall) {
                dx = 0;
            } else if (TileMap.getCollision(l + sx, t) == wall) {
                dx = 0;
                dy = 2;
            } else if (TileMap.getCollision(l + sx, b) == wall) {
                dx = 0;
                dy = -2;
            } else {
                dx = sx;
            }
        }

        spriteList.setMove(p, (byte) dx, (byte) dy);
    }

    /**
     * Scrolls the TileMap so sprite 0 sits at the screen centre, but stops at the map edges.
     * Example: screenWidth 240, map 1000 wide, sprite at x=950. 950+120 exceeds 1000, so cx is
     * 880; subtracting 120 gives 760, and the view spans 760 to 1000.
     */
    static final void centerCamera(SpriteList spriteList) {
        int cx;


        // The left-edge test is checked first, so on a map narrower than the screen the view pins
        // to 0.
        if (spriteList.getPosX(0) - GameCanvas.screenWidth / 2 < 0) {
            cx = 0;
        } else if (spriteList.getPosX(0) + GameCanvas.screenWidth / 2 > TileMap.getMapWidth()) {
            cx = TileMap.getMapWidth() - GameCanvas.screenWidth / 2;
        } else {
            cx = spriteList.getPosX(0);
        }
        int cy;
        if (spriteList.getPosY(0) - GameCanvas.screenHeight / 2 < 0) {
            cy = 0;
        } else if (spriteList.getPosY(0) + GameCanvas.screenHeight / 2 > TileMap.getMapHeight()) {
            cy = TileMap.getMapHeight() - GameCanvas.screenHeight / 2;
        } else {
            cy = spriteList.getPosY(0);
        }
        cx -= GameCanvas.screenWidth / 2;
        cy -= GameCanvas.screenHeight / 2;

        // These clamps turn the negative result of the first branch, or of a map smaller than the
        // screen, into 0.
        if (cx < 0) {
            cx = 0;
        }

        if (cy < 0) {
            cy = 0;
        }

        TileMap.setPosition(cx, cy);
    }

    static final void startShake() {
        shaking = true;
        shakeTicks = 12;
    }

    /**
     * The offset is shakeTicks/4, and its sign flips each call: positive on even ticks, negative
     * on odd ones. From 12 it runs +3, -2, +2, -2, +2, -1, and so on, reaching 0 for the last
     * ticks. The call at tick 0 clears shaking.
     */
    static final void applyShake(Graphics graphics) {
        if (shaking) {
            if (shakeTicks % 4 == 0) {
                shakeOffset = (byte) (shakeTicks / 4);
            }
            if (shakeTicks % 2 == 0) {
                shakeOffset = (byte) (shakeTicks / 4);
            } else {
                shakeOffset = (byte) (0 - (shakeTicks / 4));
            }
            if (shakeTicks > 0) {
                shakeTicks = (byte) (shakeTicks - 1);
            } else {
                shaking = false;
            }
        } else {
            shakeOffset = 0;
        }
        // Runs on every call, even with a zero offset. Graphics.translate adds to the existing
        // translation, so a second call on the same Graphics in one frame adds the offset again.
        graphics.translate(0, shakeOffset);
    }

    /**
     * Draws n right to left from a strip of digit glyphs tw wide, each digit at x offset digit*tw
     * inside the strip. Position i is clipped to one glyph, so consecutive digits land tw+1 pixels
     * apart. Only the lowest len digits appear. With leftPadding every position is drawn, so 42
     * with len 4 shows 0042. Without it only 42 is drawn, and 0 draws a single 0. A negative n
     * draws zeros with padding and nothing without.
     */
    static final void drawNumber(Graphics graphics, Image image, int n, int x, int y, int tw, int th, int len, boolean leftPadding) {
        int scale = 1;
        byte digit = 0;

        for (int index = 0; index < len; ++index) {
            // Positions beyond the highest digit keep digit 0, which is the padding glyph.
            if (n >= scale) {
                digit = (byte) ((n / scale) % 10);
            }
            if (leftPadding) {
                graphics.setClip(x + (len - 1 - index) * tw - index, y, tw, th);
                graphics.drawImage(image, (x + (len - 1 - index) * tw - digit * tw - index), y, 0);
            } else if (scale <= n || (n == 0 && index == 0)) {
                graphics.setClip(x + (len - 1 - index) * tw - index, y, tw, th);
                graphics.drawImage(image, (x + (len - 1 - index) * tw - digit * tw - index), y, 0);
            }
            scale *= 10;
            digit = 0;
        }
        // Resets the clip to the full screen and discards any clip the caller had set.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Sets TileMap scroll deltas so sprite p stays inside a screen band. The band is 100 to 120 on
     * x, measured from the sprite's left and from its second box's right edge. On y it is 150 to
     * 210, measured by the second box's top and bottom. Each axis scrolls by the overshoot but by
     * no more than the sprite's speed. A stationary axis uses 8 pixels.
     */
    public static final void scrollToFollow(SpriteList spriteList, int p) {
        short screenLeft = TileMap.toScreenX(spriteList.getPosX(p));
        short screenTop = TileMap.toScreenY(spriteList.getPosY(p));
        int maxMoveX = spriteList.getMoveX(p) != 0 ? Math.abs(spriteList.getMoveX(p)) : 8;
        int maxMoveY = spriteList.getMoveY(p) != 0 ? Math.abs(spriteList.getMoveY(p)) : 8;
        byte boxX = spriteList.getSecondOriginX(p);
        byte boxY = spriteList.getSecondOriginY(p);
        byte boxWidth = spriteList.getSecondSizeX(p);
        byte boxHeight = spriteList.getSecondSizeY(p);

        if (scrollLocked) {
            TileMap.setScrollDy(0);
            TileMap.setScrollDx(0);
        } else {

            // Example: speed 3 with the box's right edge at 126 overshoots by 6, so dx is 3. At
            // 122 the overshoot is 2, so dx is 2.
            if (screenLeft + boxX + boxWidth > 120 && Math.abs((screenLeft + boxX + boxWidth) - 120) > maxMoveX) {
                TileMap.setScrollDx(maxMoveX);
            } else if (screenLeft + boxX + boxWidth > 120 && Math.abs((screenLeft + boxX + boxWidth) - 120) <= maxMoveX) {
                TileMap.setScrollDx(Math.abs((screenLeft + boxX + boxWidth) - 120));
            } else if (screenLeft < 100 && Math.abs(screenLeft - 100) > maxMoveX) {
                TileMap.setScrollDx(-maxMoveX);
            } else if (screenLeft < 100 && Math.abs(screenLeft - 100) <= maxMoveX) {
                TileMap.setScrollDx(-Math.abs(screenLeft - 100));
            } else {
                TileMap.setScrollDx(0);
            }

            if (screenTop + boxY + boxHeight > 210 && Math.abs((screenTop + boxY + boxHeight) - 210) > maxMoveY) {
                TileMap.setScrollDy(maxMoveY);
            } else if (screenTop + boxY + boxHeight > 210 && Math.abs((screenTop + boxY + boxHeight) - 210) <= maxMoveY) {
                TileMap.setScrollDy(Math.abs((screenTop + boxY + boxHeight) - 210));
            } else if (screenTop + boxY < 150 && Math.abs((screenTop + boxY) - 150) > maxMoveY) {
                TileMap.setScrollDy(-maxMoveY);
            } else if (screenTop + boxY < 150 && Math.abs((screenTop + boxY) - 150) <= maxMoveY) {
                TileMap.setScrollDy(-Math.abs((screenTop + boxY) - 150));
            } else {
                TileMap.setScrollDy(0);
            }
        }
    }

    // fills the array by repeatedly doubling the already filled prefix
    private static void fillArray(int[] intArray, int n, int colour) {
        // i is the filled prefix length. nnow is the span to copy next, and next is the end of
        // that copy, which the last step cuts to n. Example n=5: it writes index 0 and then index
        // 1, copies 0..1 to 2..3, then writes index 4 directly. A span of 1 is always written
        // rather than copied. n of 0 writes nothing.
        int nnow = 1;
        int i = 0;
        int next = 1;

        while (i < n) {
            if (nnow == 1) {
                intArray[i] = colour;

            } else {
                System.arraycopy(intArray, 0, intArray, i, nnow);
            }

            i = next;
            nnow = next;
            next = i + nnow;
            if (next >= n) {
                nnow = n - i;
                next = n;
            }
        }
    }

    private static void drawRgbPixels(Graphics graphics, int rgbData[], int x, int y, int width, int height) {
        graphics.drawRGB(rgbData, 0, width, x, y, width, height, true);
    }

    public static final void fillTranslucentRect(Graphics graphics, int x, int y, int w, int h, int alpha) {
        // getColor has no alpha bits, so alpha goes into the top byte. Values of 0 to 255 fit;
        // higher bits shift out.
        int colour = (graphics.getColor() | (alpha << 24));
        // Clamps against 0 and the clip width and height. Example: x=-10 with w=50 becomes x=0
        // with w=40.
        if (x < 0) {
            w += x;
            x = 0;
        }
        if (x + w > graphics.getClipWidth()) {
            w = graphics.getClipWidth() - x;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }
        if (y + h > graphics.getClipHeight()) {
            h = graphics.getClipHeight() - y;
        }
        if (w >= 0 && h >= 0 && x <= graphics.getClipWidth() && y <= graphics.getClipHeight() && x + w >= 0 && y + h >= 0) {
            // Allocates w*h ints on each call. drawRGB with processAlpha true then blends the
            // pixels over what is already drawn.
            int[] backBuffRgb = new int[w * h];
            fillArray(backBuffRgb, w * h, colour);
            drawRgbPixels(graphics, backBuffRgb, x, y, w, h);

        }
    }

    /**
     * Returns the point 50 pixels from (x, y) at the given table index. Screen y grows downward,
     * so sine is subtracted. Multiplying before dividing keeps precision. Example: index 29 gives
     * (x, y-50).
     */
    static final int[] computeOffsetPoint(int x, int y, int angle) {
        int[] p = {0, 0};
        p[0] = (short) (x + 50 * cosTable[angle] / 1000);
        p[1] = (short) (y - 50 * sinTable[angle] / 1000);
        return p;
    }

    public static final void updateClock() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        hour = (byte) calendar.get(Calendar.HOUR);
        minute = (byte) calendar.get(Calendar.MINUTE);
    }

    /**
     * Builds a frame from 16-pixel tiles. The edge image is rotated for the top, bottom and sides,
     * and the corner image is rotated into each corner. The interior is filled inset by 5 pixels.
     * Widths or heights below 48 draw no edge tiles on that axis.
     */
    public static final void drawPanel(Graphics graphics, int fillColour, int x, int y, int w, int h, Image edge, Image corner) {
        for (int i = 0; i < (w / 16 - 2); i++) {
            graphics.drawRegion(edge, 0, 0, edge.getWidth(), edge.getHeight(), Sprite.TRANS_MIRROR_ROT270, x + i * 16 + 16, y + 16, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawRegion(edge, 0, 0, edge.getWidth(), edge.getHeight(), Sprite.TRANS_ROT270, x + i * 16 + 16, y + h - 16, 0);
        }
        for (int j = 0; j < (h / 16 - 2); j++) {
            graphics.drawImage(edge, x, y + j * 16 + 16, 0);
            graphics.drawRegion(edge, 0, 0, edge.getWidth(), edge.getHeight(), Sprite.TRANS_ROT180, x + w, y + j * 16 + 16, Graphics.TOP | Graphics.RIGHT);
        }
        graphics.setColor(fillColour);
        graphics.fillRect(x + 5, y + 5, w - 16, h - 10);
        graphics.drawImage(corner, x, y, 0);
        graphics.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Sprite.TRANS_ROT270, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Sprite.TRANS_ROT90, x + w, y, Graphics.TOP | Graphics.RIGHT);
        graphics.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Sprite.TRANS_ROT180, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Needs player to be non-null. Volumes 0 to 4 set levels 0 to 40; any other value is stored
     * but leaves the level unchanged.
     */
    public static final void setVolume(int vol) {
        VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
        volume = (byte) vol;
        switch (volume) {
            case 0:
                vc.setLevel(0);
                break;
            case 1:
                vc.setLevel(10);
                break;
            case 2:
                vc.setLevel(20);
                break;
            case 3:
                vc.setLevel(30);
                break;
            case 4:
                vc.setLevel(40);
                break;
            default:
                break;
        }
    }

    /**
     * Opens trackName as MIDI and loops it playNum times, but only when music is enabled and
     * nothing plays. When music is disabled while playing, it stops instead.
     */
    public static final void playMusic(byte playNum) {
        if (musicEnabled && !playing) {
            InputStream is = null;
            Object obt = new Object();
            try {
                String trackPath = "/image/" + trackName;
                is = obt.getClass().getResourceAsStream(trackPath);
                player = Manager.createPlayer(is, "audio/midi");
                player.setLoopCount(playNum);
                // prefetch comes before setVolume and start, so the VolumeControl is applied
                // before playback begins.
                player.prefetch();
                setVolume(volume);
                player.start();
                playing = true;
            } catch (Exception ex) {
                System.out.println("Open mid Err " + ex);
                // release what this attempt made
                if (player != null)
                    player.close();
                try {
                    // If the resource was never found, is is null; the empty catch absorbs the
                    // resulting exception.
                    is.close();
                } catch (Exception e) {
                }
                // the device is busy: one more try
                if (ex.toString().equals("javax.microedition.media.MediaException: -18") && !retrying) {
                    retrying = true;
                    stopMusic();
                    playMusic(playNum);
                    retrying = false;
                }
            }
        } else {
            if (!musicEnabled && playing) {
                stopMusic();
            }
        }
    }

    /**
     * If realize or close throws, playing stays true and the error is only printed.
     */
    public static final void stopMusic() {
        try {
            if (playing) {
                player.realize();
                player.close();
                playing = false;
            }
        } catch (Exception ex) {
            System.out.println("Close Mid Err " + ex);
        }
    }

    /**
     * Little-endian: the first byte is the low one. Example {0x34, 0x12} gives 0x1234. The result
     * is signed, so values above 32767 come back negative.
     */
    public static final short readShort(byte[] b) {
        int index = 0;
        int upper = b[index++] & 0xff;
        int lower = (b[index++] & 0xff) << 8;
        short value = (short) (upper | lower);
        return value;
    }

    /**
     * Returns an empty string if decoding fails; otherwise leading and trailing whitespace is
     * removed.
     */
    public static final String decodeString(byte[] b) {
        String s = "";
        try {
            s = new String(b, "UTF-8").trim();
        } catch (Exception e) {
            System.out.println("getString:" + e.toString());
        }
        return s;
    }

    /**
     * Reads, in order: two header bytes, then nine strings, each with a two-byte readShort length.
     * A final length-prefixed image blob follows, where length 0 means no image. It returns null
     * on any exception or an empty blob. texts and header are replaced even then.
     */
    public static final Image loadImageData(String filename) {
        Image image = null;
        byte[] buf = null;
        short length = 0;
        texts = new String[9];
        header = new byte[2];
        Object obt = new Object();
        try {

            DataInputStream is = new DataInputStream(obt.getClass().getResourceAsStream(filename));
            byte[] b1 = new byte[1];
            is.read(b1);
            header[0] = b1[0];
            is.read(b1);
            header[1] = b1[0];
            for (int index = 0; index < 9; index++) {
                byte[] lengthArr = new byte[2];
                is.readFully(lengthArr);
                length = readShort(lengthArr);
                // A negative length from readShort throws here, and the catch below turns that
                // into a null result.
                byte[] lineBytes = new byte[length];
                is.readFully(lineBytes);
                texts[index] = decodeString(lineBytes);
                System.out.println("data=" + texts[index]);
            }

            byte[] lengthArr = new byte[2];
            is.readFully(lengthArr);
            length = readShort(lengthArr);
            if (length != 0) {
                buf = new byte[length];
                is.readFully(buf);
                image = Image.createImage(buf, 0, buf.length);
            }
            is.close();
            System.gc();
        } catch (Exception ex) {
            System.out.println("LoadData:" + ex.toString());
            ex.printStackTrace();

        }

        return image;
    }
}
