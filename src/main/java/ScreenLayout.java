/**
 * Models one side of the match with two players. setupUnits builds and registers them, and setWide
 * chooses the basket the side attacks. The place methods reset both players to fixed spots,
 * mirrored by the wide flag. A shared static state machine changes camera, popup and turn handling
 * on each phase change, and isRunning reports which phases are live play.
 */
public final class ScreenLayout implements Constants {
	Player[] units;
	boolean wide;
	MonsterSprite targetBasket;
	boolean cpuControlled;
	int score;
	int teamId;
	static int state = 0;
	static int countdown = 0;

	/**
	 * Builds exactly two players from ids[0] and ids[1], so ids needs at least two entries. When
	 * side is -1 the first player's stat 12 is taken, and since side is then overwritten, the
	 * second player gets that same value instead of reading its own.
	 */
	public final void setupUnits(int[] ids, int side) {
		this.units = new Player[2];

		for (int i = 0; i < 2; ++i) {
			this.units[i] = new Player(GameCanvas.getPlayerStat(ids[i], 8));
			this.units[i].playerId = ids[i];
			this.units[i].slot = i;
			this.units[i].team = this;
			// Ids 1000 to 1003 and the level, here so the second-half rebuild gets them too.
			this.units[i].objectId = (this == BattleManager.leftSide ? 1000 : 1002) + i;
			// The left side reads each player's rating from the stats table; the other side gives
			// both players one shared team rating.
			this.units[i].rating = this == BattleManager.leftSide ? StreetSoccerScreen.playerStats[1][ids[i]] : StreetSoccerScreen.teamRating;
			this.units[i].sprite.setTint(
					GameCanvas.getPlayerStat(ids[i], 9));
			if (side == -1) {
				side = this.units[i].getStat(12);
			}

			this.units[i].side = side;
			Camera.showPlayer(this.units[i].typeIndex,
					this.units[i].side);
			BattleManager.addObject(this.units[i]);
		}

	}

	public final void setWide(boolean value) {
		this.wide = value;
		// True sends this side at the left basket, false at the right one.
		if (this.wide) {
			this.targetBasket = BattleManager.leftBasket;
		} else {
			this.targetBasket = BattleManager.rightBasket;
		}

	}

	public final void placeForTipOff() {
		this.units[0].setAnimation(0);
		this.units[1].setAnimation(0);
		this.units[0].stopMotion();
		this.units[1].stopMotion();
		this.units[0].hasBall = false;
		this.units[1].hasBall = false;
		this.units[0].setState(14, 10);
		this.units[0].setState(0, 10);
		this.units[1].setState(0, 10);
		// The wide layout mirrors the other one, with both players flipped; for example, the first
		// player stands at x 335 instead of 305.
		if (this.wide) {
			this.units[0].spawnAt(335, 0, 256);
			this.units[1].spawnAt(360, 0, 286);
			this.units[0].setFlipped(true);
			this.units[1].setFlipped(true);
		} else {
			this.units[0].spawnAt(305, 0, 256);
			this.units[1].spawnAt(280, 0, 226);
			this.units[0].setFlipped(false);
			this.units[1].setFlipped(false);
		}
	}

	/**
	 * True clears possession and lines both players up at one x, 90 apart in depth. False gives
	 * the ball to the first player, sets flag 128 on the ball sprite and places the pair near one
	 * end, facing each other.
	 */
	public final void placeForPossession(boolean startMoving) {
		this.units[0].setAnimation(0);
		this.units[1].setAnimation(0);
		this.units[0].stopMotion();
		this.units[1].stopMotion();
		this.units[0].setState(0, 0);
		this.units[1].setState(0, 0);
		if (startMoving) {
			this.units[0].hasBall = false;
			this.units[1].hasBall = false;
			if (this.wide) {
				this.units[0].spawnAt(220, 0, 210);
				this.units[1].spawnAt(220, 0, 300);
				this.units[0].setFlipped(true);
				this.units[1].setFlipped(true);
			} else {
				this.units[0].spawnAt(470, 0, 210);
				this.units[1].spawnAt(470, 0, 300);
				this.units[0].setFlipped(false);
				this.units[1].setFlipped(false);
			}
		} else {
			this.units[0].takeBall();
			this.units[0].setAnimation(1);
			BattleManager.ballSprite.setFlags(128);
			this.units[1].hasBall = false;
			if (this.wide) {
				this.units[0].spawnAt(625, 0, 235);
				this.units[1].spawnAt(528, 0, 235);
				this.units[0].setFlipped(true);
				this.units[1].setFlipped(false);
			} else {
				this.units[0].spawnAt(15, 0, 235);
				this.units[1].spawnAt(120, 0, 235);
				this.units[0].setFlipped(false);
				this.units[1].setFlipped(true);
			}
		}
	}

	/**
	 * Entry actions run only when the status actually changes, so repeating the current status
	 * does nothing; states 16 and 6 reload countdown with 12 and 24.
	 */
	static void setState(int status) {
		if (state != status) {
			state = status;
			if (state == 0) {
				Camera.active = true;
			} else if (state == 1) {
				Actor.clearAll();
				Camera.active = true;
				if (!BattleManager.defending) {
					GameCanvas.showPopup(726, "");
				}
			} else if (state == 2) {
				Camera.active = false;
			} else if (state == 7) {
				BattleManager.endTurn();
				BattleManager.clearSprites();
			} else if (state == 5) {
				GameCanvas.markInput(-1);
				BattleManager.clearSprites();
				Camera.active = true;
			} else if (state == 16) {
				countdown = 12;
				Camera.setVisible(BattleManager.ballSprite.visible);
			} else if (state == 6) {
				countdown = 24;
				GameCanvas.needsRepaint = false;
				BattleManager.endTurn();
			} else if (state == 9) {
				BattleManager.endTurn();
				Camera.active = true;
			}

		}
	}

	/**
	 * Phases 1, 2 and 4 count as live play.
	 */
	static boolean isRunning() {
		return state == 2 || state == 1 || state == 4;
	}
}
