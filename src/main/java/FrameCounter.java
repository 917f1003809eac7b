/**
 * Neither constructor nor initializers set aiRoll or limit, so both start at zero.
 */
public final class FrameCounter implements Constants {
	int aiRoll;
	int limit;
	static int aiTicks = 0;

	public FrameCounter() {
		Player excluded = BattleManager.activeUnit;
	}
}
