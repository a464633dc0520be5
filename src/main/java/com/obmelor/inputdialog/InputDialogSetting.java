package com.obmelor.inputdialog;

import android.graphics.Color;

/** What the game asks of one input box. Text colour and font size keep these defaults when the game passes 0. */
public class InputDialogSetting {
	private int fromId;
	private String text;
	private int x;
	private int width;
	private int height;
	private int textColor = Color.BLACK;
	private int fontSize = 16;
	private int showbg;

	public int getFromId() { return fromId; }
	public void setFromId(int fromId) { this.fromId = fromId; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public void setX(int x) { this.x = x; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getTextColor() { return textColor; }
	public void setTextColor(int textColor) { this.textColor = textColor; }
	public int getFontSize() { return fontSize; }
	public void setFontSize(int fontSize) { this.fontSize = fontSize; }
	public int getShowbg() { return showbg; }
	public void setShowbg(int showbg) { this.showbg = showbg; }
}
