package pl.oblevia.catandbunnyfree.crosspromo;

/** One cross-promo link: its label, its link and its icon (a local drawable id, 0 for none, or an address). */
public class CrossPromoItem {
	public String title;
	public String url;
	public String ico_url;
	public int ico_local;
}
