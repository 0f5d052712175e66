package cn.obbevel.app.utils;

/**
 * The backend's addresses. The server runs on this machine; its port is the system property
 * "backend.port" (default 8765).
 */
public class BallURL {
	public static final String HOST = "http://127.0.0.1:" + System.getProperty("backend.port", "8765") + "/";

	/** The parameter that every upload carries, and its value. */
	public static final String token = "token";
	public static final String TOKEN = "obbevel-ball";
	/** The status of a successful answer. */
	public static final String STATUS = "1";

	public static final String GETCODE = HOST + "getcode";
	public static final String REGISTER = HOST + "register";
	public static final String LOGIN = HOST + "login";
	public static final String RESETPWD = HOST + "resetpwd";
	public static final String USERSET = HOST + "userset";
	public static final String CHECKVERSION = HOST + "checkversion";
	public static final String FEEDBAKC = HOST + "feedback";
	public static final String BALLTOTAL = HOST + "balltotal";
	public static final String WARMUP = HOST + "warmup";
	public static final String SHOOTBALL = HOST + "shootball";
	public static final String RELEASETIME = HOST + "releasetime";
	public static final String DIRBBLE = HOST + "dribble";
	public static final String DEKARON = HOST + "dekaron";
	public static final String UPLOADSHARE = HOST + "uploadshare";
	/** Followed by the name that UPLOADSHARE answers: the page of that share. */
	public static final String SHARE = HOST + "share/";
}
