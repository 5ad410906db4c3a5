package org.braneTor.braneTorBooks.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts the books' own markup tags into HTML, and builds search patterns that ignore
 * diacritics, letter variants and digit script when highlighting.
 */
public class TextProcessor {
	
	/**
	 * Produces HTML limited to b, font and placeholder tags. A null findWhat, or one with nothing
	 * left after stripping, returns the converted text with no highlight.
	 */
	public static String textViewMarker(String text, String findWhat)
	{		
		text = text
			 .replaceAll("<(bld).*?>(.*?)</\\1>", "<b>$2</b>")
			 .replaceAll("<(msl).*?>(.*?)</\\1>", "<font color=\"#8a8882\">$2</font>")
			 .replaceAll("<(btl).*?>(.*?)</\\1>", "<font color=\"booktitle\">$2</font>")
			 .replaceAll("<(atl).*?>(.*?)</\\1>", "<font class=\"authortitle\">$2</font>")
			 .replaceAll("<(stl).*?>(.*?)</\\1>", "<font class=\"sourcetitle\">$2</font>")
			 .replaceAll("\\s*<(tl[1١])[^<>]*?>([^<>]*?)</\\1>\\s*", "<#center#><#c#><b>$2</b><#center#>")
			 .replaceAll("<(tl[2٢]).*?>(.*?)</\\1>", "<font><b>$2</b></font>")
			 .replaceAll("<(tl[3٣]).*?>(.*?)</\\1>", "<font><b>$2</b></font>")			 
			 .replaceAll("<(had).*?>(.*?)</\\1>", "<font color=\"navy\">$2</font>")
			 .replaceAll("<(qur).*?>(.*?)</\\1>", "<font color=\"green\">$2</font>");
		String hWord = "";
		// Wipe out other tags
		text = text.replaceAll("<(?!(b|/b|font|/font|c|center))[^<>]{1,5}?>", "");
		if(findWhat != null && !stripTextForSearch(findWhat).equals(""))
		{
			// No CANON_EQ: with it a vowelled word fails to match the pattern that skips its marks.
			Pattern pattern = Pattern.compile(getPattern(findWhat), Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			Matcher lastMatch = pattern.matcher(text);
			while(lastMatch.find())
			{
				// trim only drops trailing whitespace, because the pattern starts at a letter.
				// Cutting by the trimmed length keeps that whitespace in the text outside the
				// highlight.
				String match = lastMatch.group(0).trim();
				hWord += text.substring(0, lastMatch.start()) + "<font color=\"#a8b72a\">" + match + "</font>";
				text = text.substring(lastMatch.start() + match.length());
				
				// Matching restarts on the unconsumed tail, so highlights are emitted left to
				// right and never overlap.
				lastMatch = pattern.matcher(text);
			}
			hWord += text;
		}
		else
		{
			hWord = text;
		}
	
		return hWord;
	}
	
	/**
	 * Produces HTML output in which poems become tables and tags become CSS-classed spans or divs.
	 */
	public static String htmlMarker(String text, String findWhat)
	{
		// Poems
		Pattern pattern = Pattern.compile("<(pom).*?>(.*?)</\\1>", Pattern.DOTALL);
		Matcher lastMatch = pattern.matcher(text);
		
		// Poems are expanded before the other tags, so markup inside a verse is still converted by
		// the chain below.
		while(lastMatch.find())
		{
			String poem = "";
			// Each line is one verse. A "*" or "=" splits it into a right-aligned row and a
			// left-aligned row, and any parts after the second are dropped.
			String[] poems = lastMatch.group(2).trim().split("[\r\n]+");
			poem = "<table class=\"poem\" cellpadding=\"0\" cellspacing=\"0\" style=\"width:100%;\">";
			for(String p : poems)
			{
				String[] bethabeth = p.split(" *[*=] *");
				poem += "  <tr>";
				if(bethabeth.length > 1)
				{
					poem += "    <td style=\"text-align: right; vertical-align: top; padding-top:3px;\">" + bethabeth[0] + "</td>";
					poem += "</tr><tr>";
					poem += "    <td style=\"text-align: left; vertical-align: top; padding-bottom:3px;\">" + bethabeth[1] + "</td>";
				}
				else
					poem += "    <td colspan=\"1\" style=\"text-align: center; padding-top:3px; padding-bottom:3px;\">" + bethabeth[0] + "</td>";
				poem += "  </tr>";
			}
			poem += "</table>";
			text = text.substring(0, lastMatch.start())
				 + poem
				 + text.substring(lastMatch.end());
			pattern = Pattern.compile("<(pom).*?>(.*?)</\\1>", Pattern.DOTALL);
			// The emitted table holds no pom tag, so each pass consumes exactly one poem.
			lastMatch = pattern.matcher(text);

		}
		text = text
		 .replaceAll("<(bld).*?>(.*?)</\\1>", "<b>$2</b>")
		 .replaceAll("<(btl).*?>(.*?)</\\1>", "<span class=\"booktitle\">$2</span>")
		 .replaceAll("<(atl).*?>(.*?)</\\1>", "<span class=\"authortitle\">$2</span>")
		 .replaceAll("<(stl).*?>(.*?)</\\1>", "<span class=\"sourcetitle\">$2</span>")
		 .replaceAll("<(tl[1١]).*?>(.*?)</\\1>[\r\n]*", "<div class=\"title1\">$2</div>")
		 .replaceAll("<(tl[2٢]).*?>(.*?)</\\1>", "<span class=\"title2\">$2</span>")
		 .replaceAll("<(tl[3٣]).*?>(.*?)</\\1>", "<span class=\"title3\">$2</span>")			 
		 .replaceAll("<(had).*?>(.*?)</\\1>", "<span class=\"hadith\">$2</span>")
		 .replaceAll("<(qur).*?>(.*?)</\\1>", "<span class=\"quran\">$2</span>");
		if(findWhat != null)
		{
			String hWord = "";
			if(!stripTextForSearch(findWhat).equals(""))
			{
				pattern = Pattern.compile(getPattern(findWhat), Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.CANON_EQ);
				lastMatch = pattern.matcher(text);
				while(lastMatch.find())
				{
					String match = lastMatch.group(0).trim();
					hWord += text.substring(0, lastMatch.start()) + "<span class=\"highlight\">" + match + "</span>";
					text = text.substring(lastMatch.start() + match.length());
					
					lastMatch = pattern.matcher(text);
				}
				text = hWord + text;
			}
		}
		return text;
	}
	
	/**
	 * The text must keep at least one character after stripping. Otherwise the substring call
	 * below throws StringIndexOutOfBoundsException.
	 */
	public static String getPattern(String text)
	{
		String hWord = stripTextForSearch(text).trim();
		// "+" and "\" are the regex characters that stripping keeps; escaped, each stays one unit.
		hWord = hWord.replaceAll("([+\\\\])", "\\\\$1");
		// After every character, allows any run of non-word characters, diacritics or tatweel, so
		// a query without vowels still matches vowelled text. Non-word is spelt out as Android's
		// \W means it, since a JVM's \W also takes in Arabic letters.
		hWord = hWord.replaceAll("(\\\\?.)", "$1[[^\\\\p{L}\\\\p{M}\\\\p{Nd}_]\u0649\u0670\u0640\u064e\u0650\u064f\u064b\u064d\u064c\u0652\u0651]*");
		hWord = hWord.replaceAll(" ", "\\\\s+");
		// These classes widen each letter folded by stripTextForSearch back to all its variants.
		// The U+0649 inside the class added above becomes a nested class, which Java treats as a
		// union.
		hWord = hWord.replaceAll("[\u0627\u0625\u0623\u0622]", "[\u0627\u0625\u0623\u0622]");
		hWord = hWord.replaceAll("[\u064a\u0649\u0626\u06cc]", "[\u064a\u0649\u0626\u06cc]");
		hWord = hWord.replaceAll("[\u0648\u0624]", "[\u0648\u0624]");
		hWord = hWord.replaceAll("[\u062a\u0647\u0629]", "[\u062a\u0647\u0629]");
		hWord = hWord.replaceAll("[\u06a9\u06a9\u0643]", "[\u06a9\u06a9\u0643]");
		
		// For non-empty input the pattern always ends in that class's "*". Turning it into {0}
		// makes the match end at the last letter.
		if(hWord.substring(hWord.length() - 1, hWord.length()).equals("*"))
			hWord = hWord.substring(0, hWord.length() - 1) + "{0}";
		return hWord;
	}
	public static String stripText(String x)
	{
	    // removes stop-symbols, arabic vowels and Quranic notes from the given Arabic string
		return x.replaceAll("[\u2018\u00F7\u00D7\u061b\u060c\u2019,\u061f|~!@#$%^&*()_`\\-={}\\[\\]:\";'<>?|,./\u00ab\u00bb]", " ") // removes all stop-symbols
				.replaceAll("[\u064e\u0650\u064f\u064b\u064d\u064c\u0652]", "") // removes all arabic vowels/diacretics (except shadda)
				.replace("\u0644\u0644\u0651\u0647", "\u0644\u0644\u0647")
				.replaceAll("[\u06d6\u06d7\u06da\u06d8\u06d9\u06dc\u0670]", ""); // removes all Quranic notes
	}
	public static String stripTextForSearch(String x)
	{
		// first strip diacretics and stop symbols, then unify letter variants and digits
		return TextProcessor.englishNumbers(TextProcessor.stripText(x).replaceAll("\u0651", "")
										   			   .replaceAll("[\u0625\u0623\u0622]", "\u0627")
										   			   .replaceAll("[\u0649\u0626\u06cc]", "\u064a")
										   			   .replaceAll("[\u0624]", "\u0648")
										   			   .replaceAll("[\u0647]", "\u0629")
										   			   .replaceAll("[\u062a]", "\u0629")
										   			   .replaceAll("[\u06a9\u06a9\u0643]", "\u0643")
									   ).replaceAll("\\s+", " ").trim();
	}
	public static String arabicNumbers(String a)
	{
		return a.replace("0", "٠")
				.replace("1", "١")
				.replace("2", "٢")
				.replace("3", "٣")
				.replace("4", "٤")
				.replace("5", "٥")
				.replace("6", "٦")
				.replace("7", "٧")
				.replace("8", "٨")
				.replace("9", "٩");
	}
	public static String arabicNumbers(int i)
	{
		return TextProcessor.arabicNumbers(Integer.toString(i));
	}
	public static String persianNumbers(String a)
	{
		return a.replace("0", "۰")
			    .replace("1", "۱")
			    .replace("2", "۲")
			    .replace("3", "۳")
			    .replace("4", "۴")
			    .replace("5", "۵")
			    .replace("6", "۶")
			    .replace("7", "۷")
			    .replace("8", "۸")
			    .replace("9", "۹");
	}
	public static String persianNumbers(int i)
	{
		return TextProcessor.persianNumbers(Integer.toString(i));
	}
	public static String englishNumbers(String a)
	{
		return a.replace("٠", "0")
			    .replace("١", "1")
			    .replace("٢", "2")
			    .replace("٣", "3")
			    .replace("٤", "4")
			    .replace("٥", "5")
			    .replace("٦", "6")
			    .replace("٧", "7")
			    .replace("٨", "8")
			    .replace("٩", "9")
			    .replace("۰", "0")
			    .replace("۱", "1")
			    .replace("۲", "2")
			    .replace("۳", "3")
			    .replace("۴", "4")
			    .replace("۵", "5")
			    .replace("۶", "6")
			    .replace("۷", "7")
			    .replace("۸", "8")
			    .replace("۹", "9");
	}
}
