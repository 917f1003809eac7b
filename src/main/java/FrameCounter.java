/**
 * Neither constructor nor initializers set frame or limit, so both start at zero.
 */
public final class FrameCounter implements Constants {
	int frame;
	int limit;
	static int aiTicks = 0;

	public FrameCounter() {
		Player excluded = BattleManager.activeUnit;
	}
}
