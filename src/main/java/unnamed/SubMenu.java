/*
 * A sprite list with 100 slots and a scroll margin of 20; each update frees items of type 304 or
 * 308 and logs the type and index on any exception.
 */
package unnamed;

import com.action.SpriteList;

public final class SubMenu extends SpriteList {

	
	public SubMenu(GameCanvas game) {
		super(false);
		allocate(100, (byte) 0);
		setScrollMargin(20);
	}

	
	public final void onUpdateItem(int item) {
		try {
			final int id = getType(item);
			switch (id) {
			case 304:
				if(!isFree(item))
					setFree(item,true);
			case 308:
				if(!isFree(item))
					setFree(item,true);
			}				
			return;
		} catch (Exception e ) {
			System.out.println("BACK:"+getType(item)+":"+"索引："+item);
			return;
		}
			
	}

	public final void onAnimationEnd(int item) {
	}

	
}
