/*
 * Tests TextProcessor without Android. getPattern turns a query into a regex that finds its words
 * despite diacritics, letter variants and digit script. stripTextForSearch folds input text, and
 * textViewMarker and htmlMarker turn the books' tags into HTML for the reader.
 */
package org.braneTor.braneTorBooks.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

/** The search pattern and the reader markup that searching and reading rest on. */
public class TextProcessorTest {

	private static boolean finds(String query, String text) {
		// find, rather than matches, lets the query sit anywhere in the text.
		return Pattern.compile(TextProcessor.getPattern(query)).matcher(text).find();
	}

	@Test
	public void searchPatternIgnoresDiacriticsLetterVariantsAndDigitScript() {
		assertTrue(finds("الصلاة", "في كتاب الصَّلاةِ"));
		assertTrue(finds("اسلام", "الإسلام"));
		assertTrue(finds("علي", "على"));
		assertTrue(finds("رحمه", "رحمة"));
		assertTrue(finds("کتاب", "كتاب"));
		assertTrue(finds("صفحه ١٢", "صفحة 12"));
		assertFalse(finds("الصيام", "كتاب الصلاة"));
	}

	@Test
	public void stripTextForSearchFoldsTheInput() {
		// Diacritics and the Arabic comma are dropped and the Arabic-Indic digit becomes 3, but
		// the final letter ة is kept as written.
		assertEquals("الصلاة 3", TextProcessor.stripTextForSearch("الصَّلاةِ، ٣"));
	}

	@Test
	public void readerMarkupCentresTitlesAndColoursHadithAndQuran() {
		String html = TextProcessor.textViewMarker("<tl1>باب</tl1>\r\nقال <had>حديث</had> و<qur>آية</qur> <xyz>", null);
		// Title tags become bold text between <#center#> markers, \r\n is dropped, hadith and
		// Quran tags become coloured fonts, and an unknown tag such as <xyz> is removed.
		assertEquals("<#center#><b>باب</b><#center#>قال <font color=\"navy\">حديث</font> و<font color=\"green\">آية</font> ", html);
	}

	@Test
	public void readerMarkupHighlightsEveryMatch() {
		String html = TextProcessor.textViewMarker("الصَّلاة ثم الصلاة", "الصلاة");
		// The highlight wraps the original text, diacritics included, because the pattern locates
		// matches in the unfolded text.
		assertEquals("<font color=\"#a8b72a\">الصَّلاة</font> ثم <font color=\"#a8b72a\">الصلاة</font>", html);
	}

	@Test
	public void aQueryOfPunctuationOnlyHighlightsNothing() {
		// When a query has no letters left after folding, both markers return the text unchanged.
		assertEquals("قال", TextProcessor.textViewMarker("قال", "؟!"));
		assertEquals("قال", TextProcessor.htmlMarker("قال", "؟!"));
	}
}
