/*
 * Holds one day's set of string values with no logic of its own. Each private field has a getter
 * that returns it and a setter that replaces it, with no checks, parsing or conversion. Values
 * come from whichever caller fills the bean, and readers get back exactly what was stored.
 */
package cn.obbevel.app.bean;

public class TodaygrandBean {
	/**
	 * Kept as raw text; nothing here checks or parses it as a date.
	 */
	private String datetv;
	/**
	 * Names pair a prefix (warm, shot, dri, rel, dek, toa) with a suffix (Shot, Dri, Dur). Not
	 * every prefix has every suffix; for example, shot has no Dri field.
	 */
	private String warmShot;
	private String warmDri;
	private String warmDur;
	private String shotShot;
	private String shotDur;
	private String driDri;
	private String driDur;
	private String relShot;
	private String relDur;
	private String dekShot;
	private String dekDur;
	private String toaShot;
	private String toaDri;
	private String toaDur;
	
	/**
	 * The rank fields use the same three suffixes and are set and read separately from the others.
	 */
	private String rankShot;
	private String rankDri;
	private String rankDur;
	
	/**
	 * Each getter returns null until its setter has been called, so callers that format these
	 * values must handle null.
	 */
	public String getDatetv() {
		return datetv;
	}
	/**
	 * Each setter stores the reference it is given, including null or an empty string, and a later
	 * call overwrites the earlier value.
	 */
	public void setDatetv(String datetv) {
		this.datetv = datetv;
	}
	public String getWarmShot() {
		return warmShot;
	}
	public void setWarmShot(String warmShot) {
		this.warmShot = warmShot;
	}
	public String getWarmDri() {
		return warmDri;
	}
	public void setWarmDri(String warmDri) {
		this.warmDri = warmDri;
	}
	public String getWarmDur() {
		return warmDur;
	}
	public void setWarmDur(String warmDur) {
		this.warmDur = warmDur;
	}
	public String getShotShot() {
		return shotShot;
	}
	public void setShotShot(String shotShot) {
		this.shotShot = shotShot;
	}
	public String getShotDur() {
		return shotDur;
	}
	public void setShotDur(String shotDur) {
		this.shotDur = shotDur;
	}
	public String getDriDri() {
		return driDri;
	}
	public void setDriDri(String driDri) {
		this.driDri = driDri;
	}
	public String getDriDur() {
		return driDur;
	}
	public void setDriDur(String driDur) {
		this.driDur = driDur;
	}
	public String getRelShot() {
		return relShot;
	}
	public void setRelShot(String relShot) {
		this.relShot = relShot;
	}
	public String getRelDur() {
		return relDur;
	}
	public void setRelDur(String relDur) {
		this.relDur = relDur;
	}
	public String getDekShot() {
		return dekShot;
	}
	public void setDekShot(String dekShot) {
		this.dekShot = dekShot;
	}
	public String getDekDur() {
		return dekDur;
	}
	public void setDekDur(String dekDur) {
		this.dekDur = dekDur;
	}
	public String getToaShot() {
		return toaShot;
	}
	public void setToaShot(String toaShot) {
		this.toaShot = toaShot;
	}
	public String getToaDri() {
		return toaDri;
	}
	public void setToaDri(String toaDri) {
		this.toaDri = toaDri;
	}
	public String getToaDur() {
		return toaDur;
	}
	public void setToaDur(String toaDur) {
		this.toaDur = toaDur;
	}
	public String getRankShot() {
		return rankShot;
	}
	public void setRankShot(String rankShot) {
		this.rankShot = rankShot;
	}
	public String getRankDri() {
		return rankDri;
	}
	public void setRankDri(String rankDri) {
		this.rankDri = rankDri;
	}
	public String getRankDur() {
		return rankDur;
	}
	public void setRankDur(String rankDur) {
		this.rankDur = rankDur;
	}
}
