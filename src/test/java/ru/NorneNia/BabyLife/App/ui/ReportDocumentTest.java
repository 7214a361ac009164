package ru.NorneNia.BabyLife.App.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import ru.NorneNia.BabyLife.App.events.ReportRow;

public class ReportDocumentTest {

    @Test
    public void reportRowsBecomeTableRowsOfTheDocument() {
        ReportDocument document = new ReportDocument();
        document.setFontStyles(ReportDocument.FontStyle.BOLD);
        document.setAlignment(ReportDocument.Alignment.CENTER);
        document.addText("Kid & <co>");
        document.addText((String) null);
        document.startTable();
        document.setFontStyles(ReportDocument.FontStyle.NONE);
        document.addText("Date", "Event", "Start", "End", "Total", "Note");
        document.addTableRow(new ReportRow("01.02.2026", "Sleep", "10:00", "11:30", "1:30", null).getCells());
        document.endTable();

        String content = document.getContent();
        assertTrue(content.startsWith("<?xml"));
        assertTrue(content.contains("<FictionBook"));
        assertTrue(content.contains("<strong>Kid &amp; &lt;co&gt;</strong>"));
        assertTrue(content.contains("<empty-line/>"));
        assertTrue(content.contains(">01.02.2026</td>"));
        assertTrue(content.contains(">Sleep</td>"));
        assertTrue(content.contains(">1:30</td>"));
        assertFalse(content.contains("null"));
        assertTrue(content.indexOf("<table>") < content.indexOf("01.02.2026"));
        assertTrue(content.indexOf("01.02.2026") < content.indexOf("</table>"));
    }
}
