package cn.obbevel.app.bean;

/** One page of the main screen's left menu; its name is the title shown. */
public class MainFragmentBean {
	private String name;

	public MainFragmentBean(String name, String tag) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
