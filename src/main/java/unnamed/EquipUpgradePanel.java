/*
 * Shows a modal panel with wrapped text above a scrollable grid of option cells; in mode 2 it also
 * shows an equipment upgrade preview at the top. showEnhancePreview or showWashPreview fill the
 * static preview strings from a copy of the source item, so one of them must run before a mode-2
 * panel is drawn. initTextPanel or initMessagePanel then wrap the text and size the panel through
 * layoutPanel, and addOption fills the empty slots in order. draw renders the frame, preview,
 * text, cells and scroll bar from the inherited cursor and scroll state, and update turns key
 * presses into moves, closing, or a call to GameCanvas.handleOption.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipUpgradePanel extends PageGrid implements Panel {
	/**
	 * Holds one option id per grid cell, or -1 for an empty cell; a cell's index is col + (row +
	 * scrollTop) * visibleCols.
	 */
	public int[] optionIds; // 物品槽索引
	public int panelX; // 面板X坐标
	public int panelY; // 面板Y坐标
	public int cellWidth; // 单元格宽度
	public int cellHeight; // 单元格高度
	public int panelWidth; // 面板宽度
	public int panelHeight; // 面板高度
	public int contentHeight; // 内容高度
	/**
	 * When false, key 64 no longer pops the panel off the dialog stack.
	 */
	public boolean canClose = true;
	public String[] wrappedLines; // 换行后的文本行
	public int mode; // 显示模式
	/**
	 * The preview fields are static, so every instance shows whichever preview was set last.
	 */
	public static String itemName; // 物品名称
	public static String effectTitle; // 效果标题
	public static String statLine; // 属性线
	public static String statValue; // 属性值
	public static String effectText; // 效果文本
	public static String costText; // 消耗信息
	public static String successRateText; // 成功率
	public static Item sourceItem; // 源物品
	public static Item previewItem; // 预览物品
	public static Item targetItem; // 目标物品

	// 设置强化预览信息
	public static void showEnhancePreview(Item sourceItem, Item targetItem) {
		EquipUpgradePanel.sourceItem = sourceItem;
		EquipUpgradePanel.targetItem = targetItem;
		
		// The enhance call below changes only this copy, so statLine keeps the source's base+bonus
		// and statValue shows the result after upgrading.
		EquipUpgradePanel.previewItem = EquipUpgradePanel.sourceItem.copy(); // 复制源物品创建预览

		EquipUpgradePanel.itemName = sourceItem.name; // 设置物品名称
		EquipUpgradePanel.effectTitle = "<强化后的效果>"; // 设置效果标题

		switch (sourceItem.type) { // 根据装备类型设置属性信息
		case 4: // 攻击属性装备
			EquipUpgradePanel.statLine = "攻击：" + (EquipUpgradePanel.sourceItem.base + EquipUpgradePanel.sourceItem.bonus);
			EquipUpgradePanel.effectText =  "命中+2%,暴击+2%";
			break;
		default: // 其他类型
			EquipUpgradePanel.statLine = "防御：" + (EquipUpgradePanel.sourceItem.base + EquipUpgradePanel.sourceItem.bonus);
			EquipUpgradePanel.effectText =  "回避+1%,恢复+1%";
			break;
		}

		EquipUpgradePanel.previewItem.enhance(targetItem); // 执行强化操作
		EquipUpgradePanel.statValue = "" + (EquipUpgradePanel.previewItem.base + EquipUpgradePanel.previewItem.bonus); // 设置属性值

		EquipUpgradePanel.costText ="消耗："+targetItem.name; // 设置消耗信息
		// The success rate is the target item's level read as a percent, e.g. level 30 gives
		// "成功率:30%".
		EquipUpgradePanel.successRateText = "成功率:" + EquipUpgradePanel.targetItem.level + "%"; // 设置成功率

	}
	
	// 设置洗点预览信息
	public static void showWashPreview(Item sourceItem, Item targetItem) {
		EquipUpgradePanel.sourceItem = sourceItem;
		EquipUpgradePanel.targetItem = targetItem;
		EquipUpgradePanel.previewItem = EquipUpgradePanel.sourceItem.copy(); // 复制预览物品

		EquipUpgradePanel.itemName = sourceItem.name; // 设置物品名称
		EquipUpgradePanel.effectTitle = "<洗点后的效果>"; // 设置效果标题

		switch (sourceItem.type) { // 根据类型设置属性和效果文本
		case 4:
			EquipUpgradePanel.statLine = "攻击：" + (EquipUpgradePanel.sourceItem.base + EquipUpgradePanel.sourceItem.bonus);
			// Attack gear shows a penalty of twice the source level, e.g. level 3 gives
			// 命中-6%,暴击-6%; other gear below loses only the level itself.
			EquipUpgradePanel.effectText ="命中-"+(EquipUpgradePanel.sourceItem.level*2)+"%,暴击-"+(EquipUpgradePanel.sourceItem.level*2)+"%";
			break;
		default:
			EquipUpgradePanel.statLine = "防御：" + (EquipUpgradePanel.sourceItem.base + EquipUpgradePanel.sourceItem.bonus);
			EquipUpgradePanel.effectText ="回避-"+(EquipUpgradePanel.sourceItem.level)+"%,恢复-"+(EquipUpgradePanel.sourceItem.level)+"%";
			break;
		}

		EquipUpgradePanel.previewItem.wash(targetItem); // 执行洗点操作
		EquipUpgradePanel.statValue = "" + (EquipUpgradePanel.previewItem.base + EquipUpgradePanel.previewItem.bonus); // 设置属性值

		EquipUpgradePanel.costText = "消耗："+targetItem.name; // 设置消耗信息
		// Washing always shows a fixed 100% rate.
		EquipUpgradePanel.successRateText = "成功率:100%"; // 设置成功率
	}

	// 初始化文本面板
	public final void initTextPanel(String text, int mode, int itemCount, int visibleColCount, int visibleRowCount) {
		int cellHeight = GameCanvas.font.getHeight() + 4; // 计算单元格高度
		this.mode = mode;
		int maxTextWidth; // 最大文本宽度
		switch (mode) {
		case 0:
			maxTextWidth = 168;
			break;
		case 1:
		case 2:
			maxTextWidth = 243;
			break;
		default:
			// An unknown mode leaves a width of 0, so the text is wrapped to a width of -10.
			maxTextWidth = 0;
			break;
		}
		wrappedLines = GraphicsUtil.wrapText(GameCanvas.font, text, maxTextWidth - 10); // 文本换行处理
		// n lines get spacing between them but not after the last, e.g. font 20, spacing 2, 3
		// lines: 60+6-2 = 64.
		contentHeight = text == null ? 0 : GameCanvas.font.getHeight() * this.wrappedLines.length + spacing * this.wrappedLines.length - spacing; // 计算内容高度
		layoutPanel(itemCount, visibleColCount, visibleRowCount, maxTextWidth, cellHeight); // 布局面板
		// Centres on a 360-pixel area using the text width, e.g. 168 gives x = 96.
		panelX = (360 - maxTextWidth >> 1); // 计算面板X坐标
		panelY = (360 - panelHeight >> 1); // 计算面板Y坐标
	}

	// 初始化消息面板
	public final void initMessagePanel(String text, int itemCount, int visibleColCount, int visibleRowCount) {
		int cellHeight = GameCanvas.font.getHeight() + 4; // 计算单元格高度
		wrappedLines = GraphicsUtil.wrapText(GameCanvas.font, text, 233); // 文本换行处理
		mode = 2;
		// Reserves six extra line heights for the six preview rows that drawContent puts above the
		// wrapped text in mode 2.
		contentHeight = (GameCanvas.font.getHeight() + spacing) * (this.wrappedLines.length + 6); // 根据文本行数和行间距计算内容高度
		layoutPanel(itemCount, visibleColCount, visibleRowCount, 243, cellHeight); // 布局面板
		// Equals (360 - 243) >> 1, which centres the 243-pixel width.
		panelX = 58; // 设置面板X坐标
		panelY = (360 - panelHeight >> 1); // 计算面板Y坐标
	}

	// 布局面板
	private void layoutPanel(int itemCount, int visibleColCount, int visibleRowCount, int cellWidth, int cellHeight) {
		super.configure(0, itemCount, visibleColCount, visibleRowCount); // 配置网格参数
		// Every slot starts empty until addOption fills it.
		optionIds = new int[itemCount]; // 创建物品槽数组
		for (int i = 0; i < optionIds.length; i++) {
			optionIds[i] = -1; // 初始化为空槽位
		}
		panelWidth = visibleColCount * (cellWidth + spacing); // 计算面板宽度
		// The extra 10 pixels give the 5-pixel offset that drawContent uses above the text plus
		// matching padding below the cells.
		panelHeight = visibleRowCount * (cellHeight + spacing) + contentHeight + 10; // 计算面板高度
		this.cellWidth = cellWidth; // 设置单元格宽度
		this.cellHeight = cellHeight; // 设置单元格高度
	}

	// 添加物品到物品槽
	public final void addOption(int itemId) {
		// Fills the first free slot; when no slot is -1, the id is silently dropped.
		for (int i = 0; i < optionIds.length; i++) {
			if (optionIds[i] == -1) { // 找到空槽位
				optionIds[i] = itemId;
				return;
			}
		}
	}

	/**
	 * 绘制显示函数
	 */
	public final void draw(Graphics g) {
		drawContent(g, panelX, panelY);
	}

	// 绘制面板内容
	private void drawContent(Graphics g, int x, int y) {
		GameCanvas.drawFrame(g, x, y, panelWidth, panelHeight); // 绘制边框
		int lineY; // 行Y坐标
		int attrY; // 属性Y坐标
		switch (mode) {
		case 2:
			g.setColor(0); // 设置颜色
			// Uses panelY rather than y; the two are equal because draw passes panelY.
			lineY = panelY + 5;
			g.drawString(this.itemName, panelX + (this.cellWidth >> 1), lineY,
					Graphics.TOP | Graphics.HCENTER); // 绘制标题
			lineY += GameCanvas.font.getHeight() + spacing;
			
			g.drawString(this.effectTitle, panelX + (this.cellWidth >> 1), lineY,
					Graphics.TOP | Graphics.HCENTER); // 绘制效果标题
			lineY += GameCanvas.font.getHeight() + spacing;
			
			attrY = lineY;
			g.drawString(this.statLine, panelX + 5, attrY, Graphics.LEFT
                   | Graphics.TOP); // 绘制属性名称
            // Right-aligns the value on the same row, so the before and after numbers face each
            // other.
            g.drawString(this.statValue, panelX + this.cellWidth - 5,
                    attrY, Graphics.RIGHT | Graphics.TOP); // 绘制属性值
			lineY += GameCanvas.font.getHeight() + spacing;
			
			g.drawString(this.effectText, panelX + 5, lineY, Graphics.LEFT
					| Graphics.TOP); // 绘制效果文本
			lineY += GameCanvas.font.getHeight() + spacing;
			
			g.drawString(this.costText, panelX + 5, lineY, Graphics.LEFT
					| Graphics.TOP); // 绘制消耗信息
			lineY += GameCanvas.font.getHeight() + spacing;
			
			g.drawString(this.successRateText, panelX + 5, lineY, Graphics.LEFT
					| Graphics.TOP); // 绘制成功率
			break;
		default:
			break;
		}
		g.setColor(0); // 设置颜色
		// Text is bottom-aligned in the content area. In mode 2, contentHeight is L*(n+6) with
		// line height L, so the first line lands at y+5+6L, just below the preview rows.
		for (int i = 0; i < this.wrappedLines.length; i++) { // 遍历并绘制包装后的文本行
			GraphicsUtil.drawOutlinedString(g, this.wrappedLines[i], x + (panelWidth >> 1),
					y + 5 + contentHeight - this.wrappedLines.length * (GameCanvas.font.getHeight() + spacing) + i
							* (GameCanvas.font.getHeight() + spacing), Graphics.TOP | Graphics.HCENTER,
					5061168, 16777215); // 绘制带颜色的文本
		}
		for (int row = 0; row < visibleRows; row++) { // 遍历绘制网格内容
			for (int col = 0; col < visibleCols; col++) {
				int cellX = x + col * (cellWidth + spacing);
				int cellY = y + row * (cellHeight + spacing) + contentHeight + 5;
				// For example, visibleCols 2, scrollTop 1, row 0, col 1 gives index 3.
				boolean isSelected = col + (row + scrollTop) * visibleCols == cursor; // 判断是否选中
				if (isSelected) { // 选中样式
					g.setColor(10975288); // 设置颜色
					// The cell is inset 20 pixels on each side of cellWidth.
					g.fillRect(cellX + 20, cellY, cellWidth - (20 << 1), cellHeight); // 绘制填充矩形
				} else { // 未选中样式
					g.setColor(15120485); // 设置颜色
					g.fillRect(cellX + 20, cellY, cellWidth - (20 << 1), cellHeight); // 绘制填充矩形
					GraphicsUtil.drawBox(g, cellX + 20 + 1, cellY + 1, cellWidth - (20 << 1) - 1 - 2, cellHeight - 1 - 2, 16767884); // 绘制边框
				}
				// Uses the same index as the selection test, so empty cells pass -1 to the label
				// drawer.
				GameCanvas.drawOptionLabel(g, optionIds[col + (row + scrollTop) * visibleCols], cellX
						+ (cellWidth >> 1),
						cellY + (cellHeight - GameCanvas.font.getHeight() >> 1), isSelected, mode); // 绘制标签
			}
		}
		// The bar appears only when there are more rows than fit on screen.
		if (visibleRows < rows) { // 绘制滚动条
			drawScrollBar(g, x + panelWidth - 7 - 10, y + 10
					+ contentHeight, 7, panelHeight - 20 - contentHeight);
		}
	}

	public final void update() {
		// Only one key is handled per update, and direction keys take priority over close and
		// select.
		if (GameCanvas.isPressed(4)) { // 方向键移动
			move(4);
			return;
		} else if (GameCanvas.isPressed(8)) {
			move(8);
			return;
		} else if (GameCanvas.isPressed(1)) {
			move(1);
			return;
		} else if (GameCanvas.isPressed(2)) {
			move(2);
			return;
		}
		if (canClose && GameCanvas.isPressed(64)) { // 关闭面板
			GameCanvas.dialogStack.pop();
			return;
		}
		if (GameCanvas.isPressed(16)
				|| GameCanvas.isPressed(32)) { // 处理选中项
			// The id under the cursor is passed on, so selecting an empty cell passes -1.
			GameCanvas.handleOption(this.optionIds[this.cursor]);
			return;
		}
	}

	// 绘制进度条
	private void drawScrollBar(Graphics g, int x, int y, int width, int height) {
		// Reserves 7 pixels at each end of the track for the cap images.
		height -= 14;
		y += 7;
		long progress = this.scrollTop; // 当前滚动位置
		long visible = this.visibleRows; // 可见行数
		long total = this.rows; // 总行数
		// Uses long arithmetic before dividing. For example, height 100, 3 visible of 6 rows gives
		// a 50-pixel thumb, and scrollTop 2 puts it at 33.
		long barHeight = visible * height / total; // 进度条高度
		long barY = progress * height / total; // 进度条Y坐标
		Image topCap = GameCanvas.getImage(53); // 获取顶端图像
		Image bottomCap = GameCanvas.getImage(47); // 获取底端图像
		// The BOTTOM anchor puts the top cap just above the track, and the TOP anchor puts the
		// bottom cap just below it.
		g.drawImage(topCap, x, y, Graphics.LEFT | Graphics.BOTTOM); // 绘制顶端
		g.drawImage(bottomCap, x, y + height, Graphics.LEFT | Graphics.TOP); // 绘制底端
		// Builds the track colour from its red, green and blue parts by shifting.
		g.setColor(113 << 16 | 83 << 8 | 48); // 设置进度条颜色
		g.fillRect(x, y, width, height); // 绘制填充矩形
		g.setColor(251 << 16 | 220 << 8 | 151); // 设置滑块颜色
		g.fillRect(x + 1, y + (int) barY, width - 2, (int) barHeight); // 绘制滑块
		g.setColor(17 << 16 | 131 << 8 | 89); // 设置滑块内部颜色
		g.fillRect(x + 2, y + (int) barY + 1, width - 4, (int) barHeight - 2); // 绘制滑块内部
	}
}
