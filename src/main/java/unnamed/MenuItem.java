/*
 * Holds a menu entry's title, text, numeric code and two progress flags; copy duplicates the first
 * three fields and leaves both flags false in the new item.
 */
package unnamed;

public final class MenuItem {
	public String title;
	public String text;
	public short code;
	public boolean inProgress = false;
    public boolean completed = false;

	public final MenuItem copy() {
		MenuItem item = new MenuItem();
		item.title = this.title;
		item.text = this.text;
		item.code = this.code;
		return item;
	}
}
