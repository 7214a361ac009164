/*
 * Accumulates an FB2 body in a StringBuilder as the caller adds text, reading the current font
 * size, styles and alignment at the moment each paragraph or cell is written, so changing them
 * afterwards leaves earlier output as it was. startTable sets inTable, which makes addText hand
 * its arguments to addTableRow until endTable clears it. getContent wraps whatever has been
 * appended so far in the XML declaration, the FictionBook root and a single body section, and
 * leaves the buffer unchanged, so it can be called more than once.
 */
package ru.NorneNia.BabyLife.App.ui;

/**
 * Builds the report as FictionBook (FB2) XML. Text is written with the font size, styles and
 * alignment set last; inside a table, addText and addTableRow each write one row of cells.
 */
public class ReportDocument {

    public enum FontStyle {BOLD, ITALIC, NONE}

    public enum Alignment {CENTER, LEFT}

    private final StringBuilder body = new StringBuilder();
    private int fontSize = 12;
    /**
     * Defaults until the setters are called: 12pt, no bold or italic, left-aligned.
     */
    private FontStyle[] fontStyles = {FontStyle.NONE};
    private Alignment alignment = Alignment.LEFT;
    private boolean inTable;

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * The array is kept as passed; setFontStyles() with no arguments stores an empty array, which,
     * like NONE, adds no wrapping tags.
     */
    public void setFontStyles(FontStyle... fontStyles) {
        this.fontStyles = fontStyles;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Outside a table each text is a paragraph, and a null text an empty line; inside a table the
     * texts are the cells of one row.
     */
    public void addText(String... texts) {
        if (inTable) {
            addTableRow(texts);
            return;
        }
        for (String text : texts) {
            // A null becomes an empty line with no style rather than an empty styled paragraph.
            if (text == null) {
                body.append("<empty-line/>\n");
            } else {
                body.append("<p style=\"").append(style()).append("\">")
                        .append(styled(text)).append("</p>\n");
            }
        }
    }

    public void addLineBreak() {
        body.append("<empty-line/>\n");
    }

    public void startTable() {
        body.append("<table>\n");
        inTable = true;
    }

    public void endTable() {
        body.append("</table>\n");
        inTable = false;
    }

    public void addTableRow(String... cells) {
        // Only CENTER gives "center"; LEFT gives "left".
        String align = alignment == Alignment.CENTER ? "center" : "left";
        body.append("<tr>");
        for (String cell : cells) {
            // A null cell still writes an empty td, so the row keeps its column count.
            body.append("<td align=\"").append(align).append("\" style=\"").append(style()).append("\">")
                    .append(cell == null ? "" : styled(cell)).append("</td>");
        }
        body.append("</tr>\n");
    }

    public String getContent() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\">\n"
                + "<body>\n<section>\n"
                + body
                + "</section>\n</body>\n</FictionBook>\n";
    }

    /**
     * For example, size 14 with CENTER gives "font-size:14pt;text-align:center".
     */
    private String style() {
        return "font-size:" + fontSize + "pt;text-align:" + (alignment == Alignment.CENTER ? "center" : "left");
    }

    private String styled(String text) {
        String result = escape(text);
        // Each tag wraps the previous result, so {BOLD, ITALIC} on "a" gives
        // <emphasis><strong>a</strong></emphasis>.
        for (FontStyle fontStyle : fontStyles) {
            if (fontStyle == FontStyle.BOLD) {
                result = "<strong>" + result + "</strong>";
            } else if (fontStyle == FontStyle.ITALIC) {
                result = "<emphasis>" + result + "</emphasis>";
            }
        }
        return result;
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities made by the later replacements are not
        // escaped again: "<" becomes "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
