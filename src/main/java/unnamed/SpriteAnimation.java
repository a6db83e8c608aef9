/*
 * Plays multi-part frame animations: each frame is a list of image ids with x/y offsets, read from
 * a binary resource by loadAnimation and drawn relative to a point by drawFrame. loadImages must
 * fill images before drawFrame runs, and nextFrame or resetFrame move currentFrame between draws.
 * unload drops both the layouts and the images.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.se.base.ImageLoader;
import com.se.base.ResourceReader;

public final class SpriteAnimation {
	
	Image[] images;
	/**
	 * Per frame, one entry per part; a frame with zero parts stays null.
	 */
	byte[][] frameImageIds;
	short[][] frameXOffsets;
	short[][] frameYOffsets;	
	short frameCount;
	int currentFrame = 0;
	
	public final void drawFrame(Graphics g,int x,int y){
		// Ids are read as unsigned, so stored ids 128 to 255 still index images correctly.
		if(frameImageIds[currentFrame]!=null)
			for(int i=0;i<frameImageIds[currentFrame].length;i++)
				g.drawImage(images[toUnsigned(frameImageIds[currentFrame][i])],x+frameXOffsets[currentFrame][i],y+frameYOffsets[currentFrame][i],0);
	}
	
	/**
	 * Stops on the last frame and reports true there instead of wrapping. Example with frameCount
	 * 3: 0 to 1 false, 1 to 2 false, then true while holding 2. With frameCount 0 it returns true
	 * at once.
	 */
	public final boolean nextFrame(){
		boolean endOfAnimation = false;
		
		if(currentFrame>=frameCount-1)
			endOfAnimation = true;
		else
			currentFrame++;
		
		return endOfAnimation;
	}
	
	public final void resetFrame(){
		currentFrame = 0;
	}
	
	public final void loadImages(String fileName,int imageCount) throws IOException{
		images = new Image[imageCount];
		
		for(int i=0;i<imageCount;i++)
			images[i] = ImageLoader.loadImage(fileName+i+".dat");
	}
	
	/**
	 * Layout: one unsigned byte frame count, then per frame an unsigned byte part count, then per
	 * part an id byte and signed x and y shorts.
	 */
	public final void loadAnimation(String fileName) throws IOException{
		ResourceReader dr = new ResourceReader(fileName);
		
		frameCount = (short) dr.readUnsignedByte();
		
		if(frameCount>0){
		
			frameImageIds  = new byte[frameCount][];
			frameXOffsets  = new short[frameCount][];
			frameYOffsets = new short[frameCount][];
			
			int objects = 0;
			
			for(int i=0;i<frameCount;i++){
				objects = dr.readUnsignedByte();
				
				// Frames with no parts keep null rows, which drawFrame skips.
				if(objects>0){
					
					frameImageIds[i]  = new byte[objects];
					frameXOffsets[i]  = new short[objects];
					frameYOffsets[i] = new short[objects];
					
					for(int j=0;j<objects;j++){
						frameImageIds[i][j]  = (byte)dr.readUnsignedByte();
						frameXOffsets[i][j]  = dr.readShort();
						frameYOffsets[i][j] = dr.readShort();
					}
				}
			}
		}
		
		dr.close();
	}
	
	//Converts a signed byte to its unsigned value.
	public static final int toUnsigned(byte byteVal){
		// Example: -1 becomes 255; non-negative values pass through.
		int uByte = byteVal; if(uByte<0) uByte+=0x100; return uByte;
	}
	
	/**
	 * Each step checks for null first, so calling unload again, or before loading, does nothing.
	 */
	public final void unload(){
		//Free the frame layout arrays.
		if(frameImageIds!= null){
			for( int i=0; i < frameCount; i++){
				if( frameImageIds[i] != null ){
					frameImageIds[i] = null;
					frameXOffsets[i] = null;
					frameYOffsets[i] = null;
				}
			}
			frameImageIds=null;
			frameXOffsets=null;
			frameYOffsets=null;
		}
		
		//Free animation images
		if( images != null ){
			for(int i=0;i<images.length;i++)
				if(images[i]!=null)
					images[i] = null;
			images = null;
		}
		
	}
}
