/*
 * Tracks a cursor over items laid out in rows of visibleCols, and a window of visibleRows rows
 * that starts at scrollTop. configure sets the layout. move takes a direction code (1 and 2 step
 * one item back or forward, 4 and 8 step one row up or down) and then shifts the window to keep
 * the cursor in view. scroll moves the window without touching the cursor.
 */
package unnamed;

public class PageGrid {
	public int rows;
	public int cursor;
	public int scrollTop;
	public int visibleCols;
	public int visibleRows;
	public int spacing;

	{
		this.spacing = 1;
		this.visibleCols = 4;
		this.visibleRows = 2;
	}

	public int exitCode;
	public int topExitCode;

	public final void configure(int cursor, int itemCount, int cols, int visibleRows) {
		this.visibleCols = cols;
		this.visibleRows = visibleRows;
		this.scrollTop = 0;
		this.cursor = cursor;
		// Only full rows count: 10 items with 4 columns give 2 rows, and move keeps cursor below
		// 4*2 = 8.
		this.rows = itemCount / cols;
	}

	public final void move(int direction) {
		switch (direction) {
		case 1:
			this.cursor--;
			if (this.cursor < 0) {
				this.cursor = 0;
			}
			break;
		case 2:
			this.cursor++;

			if (this.cursor >= this.visibleCols * this.rows) {
				this.cursor = this.visibleCols * this.rows - 1;
			}
			break;
		case 4:
			this.cursor -= this.visibleCols;
			if (this.cursor < 0) {
				this.cursor += this.visibleCols;
				// An up move from the top row is undone, and topExitCode is copied into exitCode
				// for the caller to read.
				this.exitCode = this.topExitCode;
			}
			break;
		case 8:
			this.cursor += this.visibleCols;
			if (this.cursor >= this.visibleCols * this.rows) {
				this.cursor -= this.visibleCols;
			}
		}

		keepCursorVisible();
	}

	public final void scroll(int direction) {
		switch (direction) {
		case 4:
			if (this.scrollTop > 0) {
				this.scrollTop--;
			}
			break;
		case 8:
			// The window scrolls down only while rows remain below its last visible row.
			if (this.scrollTop + this.visibleRows < this.rows) {
				this.scrollTop++;
			}
		}
	}

	// Scrolls one row at a time until the cursor's row is inside the visible window
	public final void keepCursorVisible() {
		if (this.cursor / this.visibleCols < this.scrollTop) {
			this.scrollTop--;
		} else {
			if (this.cursor / this.visibleCols < this.scrollTop + this.visibleRows) {
				return;
			}
			this.scrollTop++;
		}

		// Recurses one row per call; for example, cursor 9 with 4 columns, scrollTop 0 and 2
		// visible rows is in row 2, so scrollTop becomes 1 and the next call returns.
		keepCursorVisible();
	}
}
