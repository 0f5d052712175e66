package cn.obbevel.app.bean;

/** The backend's answer: status, message and the data as JSON text. */
public class JsonDataBean {
	private String status;
	private String msg;
	private String data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
