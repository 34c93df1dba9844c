/*
 * Runs one enemy's side of a turn-based battle. updateMove ends the battle once hp is gone.
 * Otherwise it lets chooseAction decide whether a type-specific skill uses up the turn, then
 * attacks from an orthogonally adjacent tile or steps toward the player's tile. Attacks pick a
 * random named attack, spend stamina, use combat to settle the outcome, write GameWorld.life and
 * leave lines in dialogText for display. initStats rolls level and stats from GameWorld.level.
 * Battle and quest state is shared through static fields of GameWorld, GameLoop and QuestState.
 */
package R;

import java.io.ByteArrayOutputStream;

public class Enemy extends Sprite
{
	public String attackNames[];
	/**
	 * These defaults follow initStats' rules for attack and defense 9: hp is attack*10,
	 * attackRange is defense*3 and fleeThreshold is defense*2.
	 */
	public int attack=9,defense=9,hp=90,maxHp=90,attackRange=3*9,fleeThreshold=2*9,level=1,armor=0;
	public boolean battleOver=false;
	public String dialogText[]=null;
	int moveDirection=0;
	int targetX,targetY;
	public static int chaseDistance=20;
	public static int actionOrder[]={0,2,1,4,3};
	/**
	 * Each pair holds the two directions that close the gap in one quadrant, using tryMove's
	 * codes: 1 column-1, 2 column+1, 3 row-1, 4 row+1.
	 */
	static int quadrantUpRight[]={2,4};
	static int quadrantUpLeft[]={1,4};
	static int quadrantDownLeft[]={1,3};
	static int quadrantDownRight[]={2,3};
	public boolean stunned=false;
	public boolean canAct=true;
	public boolean playerHit=false;
	public boolean fled=false;
	public int type=0;
	public String attackSkills[];
	public boolean hidden=false;
	public String currentAttack=null;
	// Enemy reaches the static members of these classes through instance fields.
	Combat combat;
	SkillController skillController;
	ScreenBounds screen;
	// Released by releaseResources when the battle ends.
	MenuController controller;
	Tile map=new Tile((byte)0,0,0);
	ByteArrayOutputStream saveData=new ByteArrayOutputStream();
	Token token=new Token();
	TextBox textBox=new TextBox(1,"",false,13,0,0);
	/**
	 * Captures whatever GameLoop.dialogs holds when the enemy is constructed.
	 */
	TextLoader textLoader=GameLoop.dialogs;

	public Enemy(String framesSet1[],String framesSet2[],String framesSet3[],String framesSet4[],String framesSet5[],int type,String attacks[],String skills[])
	{
		super(framesSet1,framesSet2,framesSet3,framesSet4,framesSet5);
		setCell(3,3);
		speed=2;
		this.type=type;
		attackNames=attacks;
		attackSkills=skills;
	}
	
	public void updateMove()
	{
		GameWorld.dialogAllowed=true;
		if (battleOver) return;
		if (hp<=0) endBattle();
		// endBattle sets battleOver, so this second check stops the turn right after defeat.
		if (battleOver) return;
		if (isAdjacentToPlayer())
		{
			if (chooseAction(true)) attackPlayer();
		}
		else
		{
			if (chooseAction(false)) moveTowardPlayer();
		}
	}

	public void moveTowardPlayer()
	{
		super.updateMove();
		if (!moving) return;
		// A new direction is chosen only when no step is in progress.
		if (moveDir==0)
		{
			tileCol=cellX;
			tileRow=cellY;
			moveDirection=chooseDirection();
			// If the step is refused, the enemy stays put this call and only re-picks its
			// direction.
			if (tryMove(moveDirection)) startMove(moveDirection);
			else moveDirection=chooseDirection();
		}
		if (moveDir!=0 && GameLoop.gameState!=1) GameLoop.gameState=2;
		
	}

	public boolean tryMove(int direction)
	{
		int targetColumn=cellX;
		int targetRow=cellY;
		lastCol=cellX;
		lastRow=cellY;
		if (direction==1) targetColumn-=1;
		else if (direction==2) targetColumn+=1;
		else if (direction==3) targetRow-=1;
		else if (direction==4) targetRow+=1;
		else return false;
		targetX=targetColumn;
		targetY=targetRow;
		if (targetX<0 || targetY<0 || targetX>=GameLoop.mapWidth || targetY>=GameLoop.mapHeight) return false;
		// This uses col/row, not cellX/cellY; the move is still allowed, but canAct and playerHit
		// are flagged.
		if (this.isAdjacentToPlayer())
		{
			this.canAct=false;
			this.playerHit=true;
		}
		return true;	
	}
	
	public void render()
	{
		// draw only when the enemy overlaps the visible area
		if (pixelX+20>=screen.originX && pixelY+17>=screen.originY && pixelX<=screen.originX+screen.width && pixelY<=screen.originY+screen.height)
		{
			paint(Game.graphics,screen.originX-2,screen.originY+4);
			return;
		}
		int clipX=pixelX-screen.originX;
		int clipY=pixelY-screen.originY;
		int adjustX=0;
		int adjustY=0;
		if (pixelX+20<screen.originX && pixelX+20>(screen.originX-chaseDistance))
		{
			adjustX=0;adjustY=1;}
		else if (pixelY+17<screen.originY && pixelY+17>(screen.originY-chaseDistance)) {adjustX=0;adjustY=1;}
		else if (pixelX>screen.originX+screen.width && pixelX<screen.originX+screen.width+chaseDistance) {adjustX=screen.width-8;adjustY=1;}
		else if (pixelY>screen.originY+screen.height && pixelY<screen.originY+screen.height+chaseDistance) {adjustX=screen.height-8;adjustY=1;}
	}
	public int chooseDirection()
	{
		// pick one of the two directions leading toward the player's tile
		int direction=0;
		int diffX=GameWorld.tileX-cellX;
		int diffY=GameWorld.tileY-cellY;
		// nextInt()%2 is -1, 0 or 1, so the absolute value gives index 0 or 1.
		int index=Math.abs(GameLoop.random.nextInt()%2);
		// With the player at (5,3) and the enemy at (2,7), diffX=3 and diffY=-4, so the pick comes
		// from quadrantDownRight {2,3}.
		if (diffX>0 && diffY>0) direction=quadrantUpRight[index];
		else if (diffX<0 && diffY>0) direction=quadrantUpLeft[index];
		else if (diffX<0 && diffY<0) direction=quadrantDownLeft[index];
		else if (diffX>0 && diffY<0) direction=quadrantDownRight[index];
		// On a shared row or column the direct axis overrides the quadrant pick; if both
		// differences are 0, this block sets 1 and the next overrides it with 3.
		if (diffY==0)
		{
			if (diffX>0) direction=2; else direction=1;
		}
		if (diffX==0) 
		{
			if (diffY>0) direction=4; else direction=3;
		}
		return direction;
	}		
	
	/**
	 * Only the four orthogonal neighbours count, not diagonals or the same tile.
	 */
	private boolean isAdjacentToPlayer()
	{
		if (col==GameWorld.tileX && row-1==GameWorld.tileY) return true;
		if (col+1==GameWorld.tileX && row==GameWorld.tileY) return true;
		if (col==GameWorld.tileX && row+1==GameWorld.tileY) return true;
		if (col-1==GameWorld.tileX && row==GameWorld.tileY) return true;
		return false;
	}

	private void attackPlayer()
	{
		int index=Math.abs(GameLoop.random.nextInt()%attackNames.length);
		if (index>attackNames.length) index=0;
		currentAttack=attackNames[index];
		int  weapon=combat.weaponRoll(currentAttack,type);
		// With stamina 20, weapon 3 and attack 9 the cost of 27 cannot be paid, so the turn ends
		// with dialog 13 and no attack.
		if (stamina-(weapon*attack)<0)
		{
			moving=false;
			regenerate();
			GameLoop.dialogs.showDialog("/R/res/dialog1",13);
			dialogText=GameLoop.battleMessages;
			System.gc();
			return;	
		}
		// When rollHit returns true, stamina is spent but the player takes no damage.
		if (combat.rollHit(GameWorld.defense,attackRange,type,false))
		{
			stamina-=(weapon*attack);
			if (stamina<0) stamina=0;
			regenerate();
			dialogText=null;
			GameLoop.dialogs.showDialog("/R/res/dialog1",1);
			dialogText=GameLoop.battleMessages;
			System.gc();
			moving=false;
			skillController.critical=false;
		}
		else 
		{	
			int damage=0;
			dialogText=null;
			damage=combat.reduceDamage(attack,weapon,GameWorld.playerClass,0);
			// critical is cleared after every resolved attack, so doubling applies only to the
			// attack right after it was set.
			if (skillController.critical) damage=damage*2;
			GameWorld.life-=damage;
			if (GameWorld.life<0) GameWorld.life=0;
			stamina-=(weapon*attack);
			if (stamina<0) stamina=0;
			String weaponName=null;
			int index2=currentAttack.indexOf("(");
			// "Knife(1-3)" becomes "Knife" for the message.
			if (index2!=-1) weaponName=currentAttack.substring(0,index2); else weaponName=currentAttack;
			if (GameWorld.life<=0)
			{
				// The defeat message adds a leading "You lost." line and sets skipFrame.
				String options[]={"You lost.","You received ",GameLoop.intToString(damage) + " points of","damage","from the",weaponName + "."};
				GameLoop.skipFrame=true;
				dialogText=options;
				System.gc();		
			}		
			else
			{
				String options[]={"You received ",GameLoop.intToString(damage) + " points of","damage","from the",weaponName + "."};
				dialogText=options;
				System.gc();
			}
			moving=false;
			regenerate();
			skillController.critical=false;
		}
	}
		
	public void endBattle()
	{
		GameWorld.skillUsed=false;
		GameWorld.hudVisible=false;
		if (GameLoop.previousMap==5)
		{
			// On map 5, defeating type 12 or 13 records which route the player chose.
			if (type==12) QuestState.routeChoice=1;
			else if (type==13) QuestState.routeChoice=2;
		}
		GameWorld.awardExperience(type,level,0);
		battleOver=true;
	}	
	// returns false when the enemy spends its turn on a type-specific skill
	public boolean chooseAction(boolean adjacentTiles)
	{
		if (type==11)
		{
			if (stamina<=regenRate) return true;
			if (moveDir!=0) return true;
			// With maxHp 90 the threshold is 9, so Fear is cast at hp 9 or below.
			int healthThreshold=(maxHp*10)/100;
			if (hp<=healthThreshold)
			{
				moving=false;
				regenerate();
				skillController.currentSkill="Fear";
				skillController.applySkill(type,false,stamina,regenRate,level,hp,maxHp,armor,attack);
				skillController.success=false;
				return false;
			}
		}
		else if (type==12)
		{
				if (stamina<=regenRate) return true;
				// The roll abs(nextInt()%100+1) lies in 0..100. Sword Master still returns true,
				// so the enemy attacks in the same turn.
				if (adjacentTiles && Math.abs(GameLoop.random.nextInt()%100+1)<40) 
				{
						skillController.currentSkill="Sword Master";
						skillController.applySkill(type,false,stamina,regenRate,level,hp,maxHp,armor,attack);
						// Skills cost 170/regenRate in integer division: regenRate 9 costs 18.
						stamina-=170/regenRate;
						if (stamina<0) stamina=0;
						return true;
				}
		}
		else if (type==14)
		{
				int healthThreshold=maxHp/2;
				if (hp<=healthThreshold)
				{
					if (stamina<=regenRate) return true;
					if (moveDir!=0) return true;
					moving=false;
					regenerate();
					if (Math.abs(GameLoop.random.nextInt()%100+1)<30) 
					{
						skillController.currentSkill="Healing";
						skillController.applySkill(type,false,stamina,regenRate,level,hp,maxHp,armor,attack);
						stamina-=170/regenRate;
						if (stamina<0) stamina=0;
						// On success, hp is replaced by healshot, which is then cleared.
						if (skillController.success) {hp=skillController.healshot;skillController.healshot=0;skillController.success=false;}
						return false;
					}
					else 
					{
						moving=true;
						return true;
					}
				}
				else
				{
					// Iron Shirt is attempted only while armor is 0; on success, armor takes
					// monkAC.
					if (armor!=0) return true;
					if (stamina<=regenRate) return true;
					if (moveDir!=0) return true;
					moving=false;
					regenerate();
					if (Math.abs(GameLoop.random.nextInt()%100+1)<50) 
					{
						skillController.currentSkill="Iron Shirt";
						skillController.applySkill(type,false,stamina,regenRate,level,hp,maxHp,armor,attack);
						stamina-=170/regenRate;
						if (stamina<0) stamina=0;
						if (skillController.success) {armor=skillController.monkAC;skillController.monkAC=0;skillController.success=false;}
						return false;
					}
					else 
					{
						moving=true;
						return true;
					}
				}
		}
		else if (type==13)
		{
			// Once hidden, the enemy never tries Hide again.
			if (hidden) return true;
			if (stamina<=regenRate) return true;
			if (moveDir!=0) return true;
			moving=false;
			regenerate();
			if (Math.abs(GameLoop.random.nextInt()%100+1)<70) 
			{
				skillController.currentSkill="Hide";
				skillController.applySkill(type,false,stamina,regenRate,level,hp,maxHp,armor,attack);
				stamina-=170/regenRate;
				if (stamina<0) stamina=0;
				if (skillController.success) {skillController.success=false;hidden=true;}
				return false;
			}
			else 
			{
				moving=true;
				return true;
			}
		}
		return true;
	}

	
	public void initStats(int col,int row)
	{
		int lvl=0;
		if (GameWorld.level==1) lvl=1;
		else lvl=Math.abs(GameLoop.random.nextInt()%(GameWorld.level-1)+1);
		if (lvl==0)lvl=1;
		if (lvl>GameWorld.level) lvl=GameWorld.level-1;
		// Type 11 is capped at level 3, every other type at 4.
		if (type==11 && lvl>3) lvl=3; else if (lvl>4) lvl=4;
		int levels=lvl;
		if (GameLoop.previousMap==0 && col==5 && row==10) levels=5;
		// abs(nextInt()%3+1) is 0..3, so base attack, defense and regenRate each land in 7..10.
		attack=Math.abs(GameLoop.random.nextInt()%3+1);
		attack+=7;
		defense=Math.abs(GameLoop.random.nextInt()%3+1);
		defense+=7;
		regenRate=Math.abs(GameLoop.random.nextInt()%3+1);
		regenRate+=7;
		for (int i=0;i<levels-1;i++)
		{
			// Each level above the first adds 0..2 to each stat.
			int unit=Math.abs(GameLoop.random.nextInt()%2+1);
			attack+=unit;
			unit=Math.abs(GameLoop.random.nextInt()%2+1);
			defense+=unit;
			unit=Math.abs(GameLoop.random.nextInt()%2+1);
			regenRate+=unit;
		}
		if (GameLoop.previousMap==5 && (type==12 || type==13)) {attack=5;defense=5;hp=20;}
		else hp=attack*10;
		maxHp=hp;
		// The map-5 fights against types 12 and 13 use fixed weak stats and start with no stamina.
		if (GameLoop.previousMap==5 && (type==12 || type==13)) stamina=0;
		else stamina=(hp*3)/2;
		maxStamina=stamina;
		attackRange=defense*3;
		fleeThreshold=defense*2;
		level=levels;
		// A level-1 type 11 enemy is limited to a single knife attack.
		if (level==1 && type==11) attackNames=new String[]{"Knife(1-3)"};
	}
	public void releaseResources()
	{
		// controller has no initializer here, so it must be assigned before this is called.
		controller.saveItem();
		map.draw();
		saveData.reset();
		token.reset();
		textBox.scrollDown();
		textLoader.init();
		System.gc();
	}
}
