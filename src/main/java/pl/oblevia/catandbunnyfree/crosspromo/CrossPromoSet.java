package pl.oblevia.catandbunnyfree.crosspromo;

import java.util.ArrayList;
import java.util.List;

/** The cross-promo items of one app, and when they were downloaded (0: never). */
public class CrossPromoSet {
	public String appId;
	public List<CrossPromoItem> settings = new ArrayList<CrossPromoItem>();
	public long downloaded;

	/** The set of an app that has downloaded nothing yet: no items, download due. */
	public static CrossPromoSet initial(String appId) {
		CrossPromoSet set = new CrossPromoSet();
		set.appId = appId;
		return set;
	}
}
