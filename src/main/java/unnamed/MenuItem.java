package unnamed;

public final class MenuItem {
	public String title;
	public String text;
	public short code;
	public boolean hidden = false;
    public boolean selected = false;

	public final MenuItem copy() {
		MenuItem item;
		(item = new MenuItem()).title = this.title;
		item.text = this.text;
		item.code = this.code;
		return item;
	}
}
