/*
 * Builds the MIDP sprites for the hero, the four guards of a region, the battle hero and a
 * monster, computes a monster's battle numbers, and moves the hero sprite when it reaches a region
 * exit. Guard and monster images are cached in the public arrays guardFrames and monsterImages, so
 * the mapId passed when each cache is empty decides which images later calls reuse.
 * positionSpriteByRegion links back to createMonsterSprite: when it returns 7 it empties
 * monsterImages, so the next monster call loads the set for the new map.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteFactory {
    private Image battleHeroImage;
	/**
	 * Written only by createMonsterSprite when regionId is not 1; each such call replaces it with
	 * a new 165x110 image.
	 */
	private Image rgbImage;		//改变rgb分量的图片
	/**
	 * Holds 28 entries, each 0 to 3, used as an index into guardFrames. Entries are read in groups
	 * of four, one group per regionId, so there are seven groups.
	 */
	private int[] frameMap = {	//NPC图片映射表
	        0, 1, 2, 3, 1, 2,
	        3, 0, 2, 3, 0, 1,
	        3, 0, 1, 2, 0, 3,
	        2, 1, 1, 3, 0, 2,
	        2, 0, 3, 1
	 	};
	/**
	 * One row per mapId, with row mapId - 1. Each region uses eight values from its row, read as
	 * four x,y pairs in the order x0, y0, x1, y1 and so on.
	 */
	private int[][] positions = {
	            {32, 380, 96, 380, 64, 123, 288, 188, 288, 188,
	            32, 352, 256, 320, 288, 32,	292, 224, 96, 256,
	            224, 32, 224, 188, 64, 288, 96,
	
	            96, 292, 64, 256, 384, 196, 384, 32, 220, 64, 64,
	            288, 96, 256, 384, 32, 352, 195, 32, 288, 224
	
	            }, {
	            292, 380, 195, 124, 36, 32,	292, 220, 36, 380,
	            132, 380, 132, 124, 292, 188, 292, 284, 36, 240,
	            260, 124, 292, 380, 68,	380, 132, 28, 164, 220,
	            292, 92, 68, 316, 36, 380, 228, 28,	292, 188,
	
	            68, 380, 36, 60, 36, 124, 292, 348,	68, 220,
	            36, 284, 162, 92, 228, 380
	            }, {
	            292, 380, 100, 28, 292, 60,	100, 380, 68, 220,
	            100, 252, 68, 284, 36, 252,	100, 316, 164, 252,
	            292, 28, 100, 60, 292,
	
	            316, 68, 60, 36,
	            156, 292, 28, 292, 380, 164,
	            28, 228, 252, 188, 156
	
	            }, {
	            292, 180, 36, 380,
	            68, 28, 196, 252,
	            68, 380, 36, 252,
	            146, 28, 292, 252,
	            292, 316, 196, 28,
	            36, 188, 132, 28,
	            36, 284, 228, 380,
	
	            81, 92, 292, 252,
	            161, 300, 36, 380,
	            161, 60, 292, 380
	            }
	};
    /**
     * Filled by the first createGuardSprites call. Each image is cut into 26x39 frames, and the
     * guard sequences use frames up to 11, so each image must hold at least 12 frames.
     */
    public Image[] guardFrames = new Image[4];
    /**
     * Five slots per map. createMonsterSprite reads only indexes 0 to 3, through rd % 4 or
     * regionId % 4.
     */
    public Image[] monsterImages = new Image[5];
	
    /**
     * Types 0 and 1 give a 26x39-frame hero with a smaller collision box. Any other type gives
     * 60x60 frames. The sprite is placed at x,y and loops the frames 1, 1, 2, 0.
     */
    public final Sprite createHeroSprite(int type, int x, int y) {
		Sprite sprite = null;
    	Image image = null;
    	try {
			switch(type) {
    		case 0:
    				image = Image.createImage("/hero1.png");
					sprite = new Sprite(image, 26, 39);
					// Only the box from (7,17), 12 wide and 15 high, collides. Inside the 26x39
					// frame that covers x 7 to 18 and y 17 to 31.
					sprite.defineCollisionRectangle(7, 17, 12, 15);
    				break;
    		case 1:
    				image = Image.createImage("/hero2.png");
    				sprite = new Sprite(image, 26, 39);
					sprite.defineCollisionRectangle(7, 17, 12, 15);
    				break;
    		// No collision rectangle is set here, so collisions use the whole 60x60 frame.
    		default:
    				image = Image.createImage("/hero.png");
    				sprite = new Sprite(image, 60, 60);
    				break;
			}
		} catch (IOException e) {
		}
		sprite.setPosition(x, y);
    	// Frame 1 appears twice, so it stays on screen for two animation steps. The image must
    	// hold at least three frames.
    	sprite.setFrameSequence(new int[] {1, 1, 2, 0 }); 
		return sprite;
    }

    /**
     * Uses the same index-to-file mapping as createHeroSprite, but returns the raw image. It
     * returns null when loading throws IOException, because img keeps its initial value.
     */
    public final Image loadHeroImage(int index){
    	Image img = null;
    	try {
			switch(index) {
    		case 0:
    				img = Image.createImage("/hero1.png");
    				break;
    		case 1:
    				img = Image.createImage("/hero2.png");
    				break;
    		default:
    				img = Image.createImage("/hero.png");
    				break;
			}
		} catch (IOException e) {
		}
		return img;
    }
		
	/**
	 * Builds four guards whose frames come from frameMap and whose x,y come from positions.
	 * mapId picks the image set and the positions row (1 to 4). regionId starts at 1; frameMap
	 * allows 1 to 7, but rows 1 to 4 hold 6, 7, 5 and 5 groups of eight values.
	 */
	public final Sprite[] createGuardSprites(int mapId, int regionId) {
        // The images are loaded only once, so the mapId of the first call decides the guard
        // images for every later call.
        if (guardFrames[0] == null) {
			try{
				// Any mapId other than 1 to 4 loads nothing. guardFrames[0] then stays null, so
				// the next call tries to load again.
				switch(mapId){
					case 1:
				        guardFrames[0] = Image.createImage("/guainpc/gm1.png");
				        guardFrames[1] = Image.createImage("/guainpc/gm2.png");
				        guardFrames[2] = Image.createImage("/guainpc/gm3.png");
				        guardFrames[3] = Image.createImage("/guainpc/gm4.png");
				        break;
					case 2:
				        guardFrames[0] = Image.createImage("/guainpc/gm5.png");
				        guardFrames[1] = Image.createImage("/guainpc/gm6.png");
				        guardFrames[2] = Image.createImage("/guainpc/gm7.png");
				        guardFrames[3] = Image.createImage("/guainpc/gm8.png");
				        break;
					case 3:
				        guardFrames[0] = Image.createImage("/guainpc/gm9.png");
			            guardFrames[1] = Image.createImage("/guainpc/gm10.png");
			            guardFrames[2] = Image.createImage("/guainpc/gm11.png");
			            guardFrames[3] = Image.createImage("/guainpc/gm12.png");
			            break;
					// Map 4 loads no images of its own. It reuses gm1 and gm3 from map 1 and gm9
					// and gm10 from map 3.
					case 4:
				        guardFrames[0] = Image.createImage("/guainpc/gm1.png");
			            guardFrames[1] = Image.createImage("/guainpc/gm3.png");
			            guardFrames[2] = Image.createImage("/guainpc/gm9.png");
			            guardFrames[3] = Image.createImage("/guainpc/gm10.png");
			            break;
				}
            }catch (IOException e) {
			}
        }
        Sprite[] sprites = new Sprite[4];
        // Four guards per position: regionId 2 gives base 4 (frameMap[4..7] = 1, 2, 3, 0) and sub
        // 8 (positions[mapId - 1][8..15], as x,y pairs).
        final int base = (regionId - 1) << 2;
        final int sub = base << 1;
        // Two guards may share the same image when a group repeats an index. For regionId 1 the
        // indexes are 0, 1, 2, 3, so each guard gets a different image.
        sprites[0] = new Sprite(guardFrames[frameMap[base]], 26, 39);
        sprites[1] = new Sprite(guardFrames[frameMap[base + 1]], 26, 39);
        sprites[2] = new Sprite(guardFrames[frameMap[base + 2]], 26, 39);
        sprites[3] = new Sprite(guardFrames[frameMap[base + 3]], 26, 39);
        sprites[0].setPosition(positions[mapId - 1][sub], positions[mapId - 1][sub + 1]);
        sprites[1].setPosition(positions[mapId - 1][sub + 2], positions[mapId - 1][sub + 3]);
        sprites[2].setPosition(positions[mapId - 1][sub + 4], positions[mapId - 1][sub + 5]);
        sprites[3].setPosition(positions[mapId - 1][sub + 6], positions[mapId - 1][sub + 7]);
        // Each guard loops its own run of three frames within the 12-frame grid of its image.
        sprites[0].setFrameSequence(new int[] { 9, 10, 11 });
        sprites[1].setFrameSequence(new int[] { 6, 7, 8 });
        sprites[2].setFrameSequence(new int[] { 0, 1, 2 });
        sprites[3].setFrameSequence(new int[] { 3, 4, 5 });       
       return sprites;       
	}
    
    /**
     * Reloads the image on every call and keeps it in battleHeroImage.
     */
    public final Sprite createBattleHeroSprite() {
		try {
			battleHeroImage = Image.createImage("/herogj.png");
		} catch (IOException e) {
		}
		// Frames are 53x70, and the sprite is always placed at (65,23), whatever the caller's
		// state.
		Sprite sprite = new Sprite(battleHeroImage, 53, 70);
		sprite.setPosition(65, 23);
        return sprite;
    }

	/**
	 * monsterType 2 picks image regionId % 4 unchanged. Any other type picks a random image among
	 * the first four; when regionId is not 1, its colour channels are swapped using that same
	 * random index.
	 */
	public final Sprite createMonsterSprite(int monsterType, int mapId, int regionId) {
		Sprite sprite = null;
	    // The set stays cached until positionSpriteByRegion returns 7 and nulls it, so the next
	    // call reloads the set for the current mapId.
	    if (monsterImages[0] == null) {
			try{
				// Maps 1 to 3 load five files in a row into slots 0 to 4. For mapId 2, guai6 goes
				// to slot 0 and guai10 to slot 4. Any other mapId loads nothing, and the slots
				// stay null.
				switch(mapId){
					case 1:
				        for(int i = 1;i <= 5;i++)
	                         monsterImages[i - 1] = Image.createImage("/guai/guai" + i + ".png");
				        break;
					case 2:
				        for(int i = 6;i <= 10;i++)
				             monsterImages[i - 6] = Image.createImage("/guai/guai" + i + ".png");
	                    break;
					case 3:
				        for(int i = 11;i <= 15;i++)
		                     monsterImages[i - 11] = Image.createImage("/guai/guai" + i + ".png");
					    break;
					case 4:
				        monsterImages[0] = Image.createImage("/guai/guai3.png");
			            monsterImages[1] = Image.createImage("/guai/guai15.png");
			            monsterImages[2] = Image.createImage("/guai/guai6.png");
			            monsterImages[3] = Image.createImage("/guai/guai7.png");
			            monsterImages[4] = Image.createImage("/guai/guai16.png");
			            break;
				}
			} catch (IOException e) {
			}
		}
        if (monsterType != 2) {
			Random rand = new Random();
			// nextInt can be negative, so the sign is flipped. Integer.MIN_VALUE stays negative
			// when negated, but it divides exactly by 4, so rd % 4 is still 0. For example, rd =
			// -7 becomes 7 and gives rdIndex 3.
			int rd =rand.nextInt();
			if(rd < 0)
				rd = -rd;
			// rdIndex is kept within the first four images, matching the regionId % 4 branch
			// below.
			int rdIndex = rd % 4;
			if (regionId != 1) {
				// The returned pixel array is wrapped as a 165x110 image with alpha, so it must
				// hold at least 165 * 110 = 18150 values. Cut into 55x55 frames, that image gives
				// 3 columns by 2 rows, which is 6 frames.
				int[] rgbData = ImageUtils.swapChannels(monsterImages[rdIndex], rdIndex);
				rgbImage = Image.createRGBImage(rgbData, 165, 110, true);
				sprite = new Sprite(rgbImage, 55, 55);
			} else {
				sprite = new Sprite(monsterImages[rdIndex], 55, 55);
			}
		} else {
			// For example, regionId 5 picks slot 1 and regionId 4 picks slot 0.
			sprite = new Sprite(monsterImages[regionId % 4], 55, 55);
		}
        // Frames 3 and 4 are the first two frames of the second row in the 3-by-2 grid of 55x55
        // frames. The mirror transform flips the sprite horizontally.
        sprite.setFrameSequence(new int[] { 3, 4 });
        sprite.setPosition(200, 120);
        sprite.setTransform(Sprite.TRANS_MIRROR);
        return sprite;
    }
	
	/**
	 * Returns life, damage dealt (attack minus heroDefense, at least 1), damage taken (heroAttack
	 * minus defense, at least 1), decay, exp, gold and honour. An unknown kind leaves every base
	 * value 0.
	 */
	public final int[] computeStats(int monsterType, int kind, int level,int heroAttack, int heroDefense){
		int lifeValue = 0;
		int attackValue = 0;
		int defenseValue = 0;
		int decayValue = 0;
		int goldValue = 0;
		int honourValue = 0;
		int expValue = 0;
		// Each base value grows linearly with level. For kind 2 at level 3: life 710, attack 275,
		// defense 335, decay 68, exp 90, gold 60, honour 9.
		switch(kind){
		//不同怪物的基础属性随等级增长
			case 1:
				lifeValue = 100 + (50 * level);
				attackValue = 35 + (10 * level);
				defenseValue = 30 + (15 * level);
				decayValue = 30 + (4 * level);
				expValue = 3 * level;
				goldValue = 5 * level;
				honourValue = level * 1;
				break;
			case 2:
				lifeValue = 500 + (70 * level);
				attackValue = 200 + (25 * level);
				defenseValue = 200 + (45 * level);
				decayValue = 50 + (6 * level);
				expValue = 30 * level;
				goldValue = 20 * level;
				honourValue = level * 3;
				break;
			case 3:
				lifeValue = 300 + (60 * level);
				attackValue = 130 + (20 * level);
				defenseValue = 100 + (30 * level);
				decayValue = 50 + (5 * level);
				expValue = 10 * level;
				goldValue = 10 * level;
				honourValue = level * 2;
				break;
			case 4:
				lifeValue = 700 + (100 * level);
				attackValue = 300 + (35 * level);
				defenseValue = 400 + (60 * level);
				decayValue = 90 + (2 * level);
				expValue = 100 * level;
				goldValue = 40 * level;
				honourValue = 1;
				break;
		}
		//按怪物类型调整比例
		if(monsterType == 3){
			// Type 2 skips both scaling branches and keeps the base values. Type 3 uses the larger
			// multipliers in this branch.
			lifeValue *= 2;
		    attackValue = attackValue * 3 / 2;
		    defenseValue = defenseValue * 4 / 3;
		    // For type 3, decay is fixed at 100 whatever the kind or level.
		    decayValue = 100;
		    expValue = expValue * 3 / 2;
		    goldValue *= 2;
		    honourValue *= 5;
		}else if(monsterType != 2){
			// Every scale step uses integer division, which truncates. Continuing kind 2 at level
			// 3: life 1065, attack 330, defense 1340 / 3 = 446, decay 85, exp 120, gold 90, honour
			// 18.
			lifeValue = lifeValue * 3 / 2;
		    attackValue = attackValue * 6 / 5;
		    defenseValue = defenseValue * 4 / 3;
		    decayValue = decayValue * 5 / 4;
		    expValue = expValue * 4 / 3;
		    goldValue = goldValue * 3 / 2;
		    honourValue *= 2;
		}
		int[] result = new int[7];
		result[0] = lifeValue;
		// Both damage values are clamped to at least 1, so every hit does some damage. With attack
		// 330 and heroDefense 300, result[1] is 30. With heroAttack 400 against defense 446,
		// result[2] becomes 1.
		if(attackValue - heroDefense > 0)
			result[1] = attackValue - heroDefense;
		else 
			result[1] = 1;
		if(heroAttack - defenseValue > 0) {
			result[2] = heroAttack - defenseValue;
	    } else{
	    	result[2] = 1; 
	    }
        result[3] = decayValue;
        result[4] = expValue;
        result[5] = goldValue;
        result[6] = honourValue;
		return result;
	}

    /**
     * Tests the sprite's x,y against the exit zones of the current map and region. The first zone
     * that matches moves the sprite to its entry point and sets the code that is returned.
     */
    public final int positionSpriteByRegion(Sprite sprite, int mapId, int regionId, int spriteX, int spriteY, int heroClass){
    	int tranX = 0;
    	int tranY = 0;
    	// mapId 4 never adds this offset.
    	if(heroClass <= 2){ //这些职业下位置加上偏移
	    	tranX = 14;
	    	tranY = 10;
    	}
    	// The value 2 is returned when no zone matches. This includes any mapId or regionId that
    	// has no case below.
    	int result = 2;
		switch(mapId){
		// On map 0 the right-edge zone for y 201 to 400 depends on heroClass. Class 3 is moved to
		// (10,155) with no offset, because class 3 is above 2, and the call returns 6. Any other
		// class returns 8, and the sprite is not moved.
		case 0:
			if(spriteX>=0 && spriteX<= 220 && spriteY >=480){
				sprite.setPosition((18 + tranX), (15 + tranY));
				result = 3;
			}else if(spriteX >=100 && spriteX <= 250 && spriteY <=5) {
				sprite.setPosition((35 + tranX), (380 + tranY));
				result = 4;
			}else if(spriteY >=0 && spriteY <= 200 && spriteX >=470 ){
				sprite.setPosition((10 + tranX), (35 + tranY));
				result = 5;
			}else if(spriteY >200 && spriteY <= 400 && spriteX >=470 && heroClass == 3){
				sprite.setPosition((10 + tranX), (155 + tranY));
				result = 6;
			}else if(spriteY >200 && spriteY <= 400 && spriteX >=470 && heroClass != 3){
				result = 8;
			}
			break;
		case 1:
			// Example: map 1, region 2, x 150, y 410, heroClass 1. The sprite moves to (145 + 14,
			// 10 + 10) = (159,20), and the call returns 1.
			switch(regionId){
			case 1:
				if(spriteY >=0 && spriteY <= 96 && spriteX >=300){
					sprite.setPosition(12 + tranX, 15 + tranY);
					result = 1;
				}else if(spriteX >=0 && spriteX <= 64 && spriteY <=5){
					sprite.setPosition(100 + tranX, 460 + tranY);
					// Emptying the cache here forces createMonsterSprite to reload monster images
					// on its next call. This matches the result 7 set on the next line.
					monsterImages[0] = monsterImages[1] = monsterImages[2] = monsterImages[3] = monsterImages[4] = null;
					result = 7;
				}
				break;
			case 2:
				if(spriteX >=140 && spriteX <= 210 && spriteY >=400){
					sprite.setPosition(145 + tranX, 10+ tranY);
					result = 1;
				}else if(spriteY >=0 && spriteY <= 96 && spriteX <=5){
					sprite.setPosition(280 + tranX, 15+ tranY);
					result = 0;
				}
				break;
			case 3:
				if(spriteY >=320 && spriteY <= 420 && spriteX >=300){
					sprite.setPosition(15 + tranX, 352+ tranY);
					result = 1;
				}else if(spriteX >=140 && spriteX <= 210 && spriteY <=5){
					sprite.setPosition(145 + tranX, 350+ tranY);
					result = 0;
				}
				break;
			case 4:
				if(spriteX >=44 && spriteX <= 96 && spriteY <=5){
					sprite.setPosition(50 + tranX, 370+ tranY);
					result = 1;
				}else if(spriteY >=320 && spriteY <= 420 && spriteX <=5){
					sprite.setPosition(280  + tranX, 352 + tranY);
					result = 0;
				}
				break;
			case 5:
				if(spriteX >=200 && spriteX <= 288 && spriteY >=400){
					sprite.setPosition(240 + tranX, 15 + tranY);
					result = 1;
				}else if(spriteX >=44 && spriteX <= 96 && spriteY >=400){
					sprite.setPosition(50 + tranX, 25 + tranY);
					result = 0;
				}
				break;
			// The last region of each map has only one exit, and that exit returns 0.
			case 6:	
				if(spriteX >=200 && spriteX <= 288 && spriteY <=5){
					sprite.setPosition(240 + tranX, 370 + tranY);
					result = 0;
				}
				break;
			}
			break;
		case 2:
			switch(regionId){
			case 1:
				if(spriteX >=170 && spriteX <= 256 && spriteY >=400){
					sprite.setPosition(178 + tranX, 25 + tranY);
					result = 1;
				}else if(spriteX >=0 && spriteX <= 96 && spriteY >=400){
					sprite.setPosition(155 + tranX, 15 + tranY);
					monsterImages[0] = monsterImages[1] = monsterImages[2] = monsterImages[3] = monsterImages[4] = null;
					result = 7;
				}
				break;
			case 2:
				if(spriteY >=0 && spriteY <= 96 && spriteX <=5){
					sprite.setPosition(280 + tranX, 32 + tranY);
					result = 1;
				}else if(spriteX >=140 && spriteX <= 256 && spriteY <=5){
					sprite.setPosition(192 + tranX, 370 + tranY);
					result = 0;
				}
				break;
			case 3:
				if(spriteX >=0 && spriteX <= 96 && spriteY >=400){
					sprite.setPosition(34 + tranX, 15 + tranY);
					result = 1;
				}else if(spriteY >=0 && spriteY <= 96 && spriteX >300){
					sprite.setPosition(15 + tranX, 32 + tranY);
					result = 0;
				}
				break;
			case 4:
				if(spriteY >=170 && spriteY <= 256 && spriteX >=300){
					sprite.setPosition(15 + tranX, 192 + tranY);
					result = 1;
				}else if(spriteX >=0 && spriteX <= 96 && spriteY <=5){
					sprite.setPosition(34 + tranX, 380 + tranY);
					result = 0;
				}
				break;
			case 5:
				if(spriteX >=200 && spriteX <= 288 && spriteY >=400){
					sprite.setPosition(241 + tranX, 15 + tranY);
					result = 1;
				}else if(spriteY >=170 && spriteY <= 256 && spriteX <=5){
					sprite.setPosition(280 + tranX, 192+ tranY);
					result = 0;
				}
				break;
			case 6:	
				if(spriteX >=100 && spriteX <= 192 && spriteY >=400){
					sprite.setPosition(145 + tranX, 15 + tranY);
					result = 1;
				}else if(spriteX >=200 && spriteX <= 288 && spriteY <=5){
					sprite.setPosition(241 + tranX, 370  + tranY);
					result = 0;
				}
				break;
			case 7:	
				if(spriteX >=100 && spriteX <= 192 && spriteY <=5){
					sprite.setPosition(145 + tranX, 370 + tranY);
					result = 0;
				}
				break;
			}
			break;
		case 3:
			switch(regionId){
			case 1:
				if(spriteY >=300 && spriteY <= 384 && spriteX <=5){
					sprite.setPosition(285 + tranX, 352 + tranY);
					result = 1;
				}else if(spriteY >=0 && spriteY <= 100 && spriteX <=5){
					sprite.setPosition(450 + tranX, 100 + tranY);
					monsterImages[0] = monsterImages[1] = monsterImages[2] = monsterImages[3] = monsterImages[4] = null;
					result = 7;
				}
				break;
			case 2:
				if(spriteX >=200 && spriteX <= 288 && spriteY <=5){
					sprite.setPosition(240 + tranX, 380+tranY);
					result = 1;
				}else if(spriteY >=300 && spriteY <= 384 && spriteX >=300){
					sprite.setPosition(15 + tranX, 352+tranY);
					result = 0;
				}
				break;
			case 3:
				if(spriteX >=10 && spriteX <= 96 && spriteY >=400){
					sprite.setPosition(80 + tranX, 15+ tranY);
					result = 1;
				}else if(spriteX >=200 && spriteX <= 288 && spriteY >=400){
					sprite.setPosition(226 + tranX, 15+ tranY);
					result = 0;
				}
				break;
			case 4:
				if(spriteX >=0 && spriteX <= 96 && spriteY >=400){
					sprite.setPosition(35 + tranX, 15+ tranY);
					result = 1;
				}else if(spriteX >=70 && spriteX <= 128 && spriteY <=5){
					sprite.setPosition(48 + tranX, 380+ tranY);
					result = 0;
				}
				break;
			case 5:
				if(spriteX >=0 && spriteX <= 96 && spriteY <=5){
					sprite.setPosition(35 + tranX, 380+ tranY);
					result = 0;
				}
				break;
			}
			break;
		// This branch is the only one where positions are plain constants, not base values plus
		// tranX and tranY.
		case 4:
			switch(regionId){
			case 1:
				if(spriteX >=230 && spriteX <= 320 && spriteY >=400){
					sprite.setPosition(255, 15);
					result = 1;
				}else if(spriteY >=140 && spriteY <= 224 && spriteX <=5){
					sprite.setPosition(460, 275);
					// Map 4 clears the monster cache on its region-1 exit, just as maps 1 to 3 do.
					monsterImages[0] = monsterImages[1] = monsterImages[2] = monsterImages[3] = monsterImages[4] = null;
					result = 7;
				}
				break;
			case 2:
				if(spriteY >=140 && spriteY <= 224 && spriteX <=5){
					sprite.setPosition(280, 162);
					result = 1;
				}else if(spriteX >=230 && spriteX <= 320 && spriteY <=5){
					sprite.setPosition(255, 370);
					result = 0;
				}
				break;
			case 3:
				if(spriteX >=40 && spriteX <= 120 && spriteY <=5){
					sprite.setPosition(63, 380);
					result = 1;
				}else if(spriteY >=140 && spriteY <= 224 && spriteX >=300){
					sprite.setPosition(15, 162);
					result = 0;
				}
				break;
			case 4:
				if(spriteX >=100 && spriteX <= 220 && spriteY <=5){
					sprite.setPosition(144, 380);
					result = 1;
				}else if(spriteX >=40 && spriteX <= 120 && spriteY >=400){
					sprite.setPosition(63, 15);
					result = 0;
				}
				break;
			case 5:
				if(spriteX >=100 && spriteX <= 220 && spriteY >=400){
					sprite.setPosition(160, 15);
					result = 0;
				}
				break;
			}
			break;
		}
		return result;
	}
}
