/*
 * A fixed-size list of text lines drawn over a full-screen image, showing at most seven rows at a
 * time (five in portrait mode), starting from the line at topLine. addLine fills the lines in
 * order, scrollUp and scrollDown move topLine, and paint redraws the whole screen from the current
 * state.
 */
package R;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBox {
    public String[] lines;
    public int lineCount;
    private int filledLines = 0;
    public int topLine = 0;
    public String title;
    private boolean wrapText = true;
    private int lineHeight = 15;
    public int selectedLine = 0;
    public int style = 0;

    public boolean showPortrait = false;
    public boolean needsRedraw = true;

    public TextBox(int lineCount, String title, boolean wrapText, int lineHeight, int selectedLine, int style) {
        this.lineCount = lineCount;
        this.lines = new String[this.lineCount];
        this.title = title;
        this.wrapText = wrapText;
        this.lineHeight = lineHeight;
        this.selectedLine = selectedLine;
        this.style = style;
        // While the ending runs, the title is cleared unless the != check finds it is the
        // Introduction literal.
        if (QuestState.endingStarted && this.title != "Introduction") {
            this.title = "";
        }
    }

    public boolean addLine(String line) {
        // Once all lineCount slots are filled, further lines are dropped and false is returned.
        if (this.filledLines + 1 > this.lineCount) {
            return false;
        }
        lines[filledLines] = line;
        filledLines++;
        return true;
    }

    public void paint(Graphics g) {
        Game.graphics.setColor(0);
        Game.graphics.fillRect(Game.graphics.getClipX(), Game.graphics.getClipY(), Game.graphics.getClipWidth(), Game.graphics.getClipHeight());
        this.needsRedraw = false;
        if (showPortrait) {
            Game.graphics.drawImage(Game._mainMenu, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            Game.graphics.drawImage(Game.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        int x = 0;
        int line = 0;
        Game.graphics.setColor(0);

        // Portrait mode indents the text by 20 pixels, hides the title and starts at y 35;
        // otherwise the text starts at y 11.
        if (showPortrait) {
            Game.graphics.setColor(0);
            x += 20;
            title = "";
            line += 20 + 35 - 20;
        } else {
            line += 11;
        }

        // Rows are lineHeight + 2 apart, so a height of 13 places rows at y 11, 26, 41 and so on.
        // The checks below stop after visible rows 0 to 6, or 0 to 4 in portrait mode.
        for (int index = topLine; index < lineCount; index++, line += lineHeight + 2) {
            if (showPortrait && index - topLine > 4) {
                break;
            }
            if (index - topLine > 6) {
                break;
            }
            if (QuestState.endingStarted && index - topLine > 7) {
                break;
            }

            // Only the top visible line is bold, and only when selectedLine is 0.
            if (index == topLine && selectedLine == 0) {
                Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                Game.graphics.drawString(lines[index], 10 + x, line, Graphics.TOP | Graphics.LEFT);
            } else {
                Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                Game.graphics.drawString(lines[index], 10 + x, line, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (!showPortrait && !QuestState.endingStarted) {
            Game.graphics.setColor(255, 0, 0);
            Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            Game.graphics.drawString("CLOSE", 85, 115, Graphics.TOP | Graphics.LEFT);
        }

        if (title != "") {
            drawTitle();
        }

        Game.graphics.setColor(0);
    }

    public void scrollUp() {
        this.needsRedraw = true;
        if (topLine != 0) {
            topLine--;
        }
    }

    public void scrollDown() {
        this.needsRedraw = true;
        // topLine stops at the last line, so the final line can be scrolled up to the top row.
        if (topLine != lineCount - 1) {
            topLine++;
        }
    }

    public void drawTitle() {
        Game.graphics.setColor(0);
        Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        Game.graphics.drawString(title, 60, 1, Graphics.TOP | Graphics.HCENTER);
    }

    public String currentLine() {
        // Returns null if addLine never filled the slot at topLine.
        return lines[topLine];
    }
}
