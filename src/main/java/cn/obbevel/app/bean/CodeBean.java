package cn.obbevel.app.bean;

/** The data of GETCODE: the code sent to the phone. */
public class CodeBean {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
