package unnamed;

/**
 * What the purchase screen (scene 12, GameState) was entered for. Its three callers set both
 * fields when they switch to it.
 */
public final class Settings {
	/** 购买的商品: 0 金币(商店充值), 1 原地复活(死亡后), 2 激活完整版(第7关) */
	public static int state;
	/** True while the answer to a sent order (its refusal) is shown; cleared on entry. */
	public static boolean active;
}
