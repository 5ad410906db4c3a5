// Stand-in for the maker's search server (context /BooksSVC.ashx): per-book hit counts (ac=1) and
// pages of in-book results (ac=2), found by searching the plain text of SampleData's books with
// Arabic diacritics ignored; status 220 without a user token. Used by the tests and the start.
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SearchServer implements HttpHandler
{
	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		try
		{
			long start = System.nanoTime();
			Map<String, String> q = StubServers.query(ex);
			Map<String, String> f = StubServers.body(ex);
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || auth.indexOf(':') < 0 || auth.substring(auth.lastIndexOf(':') + 1).trim().isEmpty())
			{
				StubServers.sendJson(ex, "{\"status\":220}");
				return;
			}
			String word = f.getOrDefault("upd_text", "");
			boolean exact = f.getOrDefault("upd_isExact", "0").equals("1");
			boolean all = f.getOrDefault("upd_isAll", "0").equals("1");
			String ac = q.getOrDefault("ac", "");
			if (ac.equals("1"))
			{
				StringBuilder books = new StringBuilder();
				int total = 0;
				for (String id : f.getOrDefault("upd_bookIds", "").split(","))
				{
					int count = hits(id, word, exact, all, 0, Integer.MAX_VALUE).size();
					if (count == 0)
						continue;
					total += count;
					books.append(books.length() == 0 ? "" : ",").append("{\"BookNo\":").append(id.trim())
							.append(",\"ResultCount\":").append(count).append('}');
				}
				StubServers.sendJson(ex, "{\"status\":1,\"data\":{\"total\":" + total + ",\"books\":[" + books + "]}}");
			}
			else if (ac.equals("2"))
			{
				int lastNo = number(f.get("upd_lastNo"), 0), count = number(f.get("upd_pageCount"), 10);
				List<String[]> found = hits(f.getOrDefault("upd_bookId", ""), word, exact, all, lastNo, count);
				StringBuilder results = new StringBuilder();
				int lastId = lastNo;
				for (String[] r : found)
				{
					results.append(results.length() == 0 ? "" : ",").append("{\"No\":").append(StubServers.json(r[0]))
							.append(",\"Text\":").append(StubServers.json(r[2])).append(",\"PageNo\":")
							.append(StubServers.json(r[1])).append('}');
					lastId = Integer.parseInt(r[0]);
				}
				String time = String.format(java.util.Locale.ROOT, "%.2f", (System.nanoTime() - start) / 1e9);
				StubServers.sendJson(ex, "{\"status\":1,\"data\":{\"time\":\"" + time + "\",\"lastId\":" + lastId
						+ ",\"results\":[" + results + "]}}");
			}
			else
				StubServers.sendJson(ex, "{\"status\":2}");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StubServers.send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private static int number(String s, int def)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	/** Drops Arabic diacritics (U+064B..U+0652, U+0670) and tatweel; unifies letter variants as the app does. */
	static String fold(String s)
	{
		return s.replaceAll("[\u064B-\u0652\u0670\u0640]", "").replaceAll("[\u0625\u0623\u0622]", "\u0627")
				.replaceAll("[\u0649\u0626\u06cc]", "\u064a").replace('\u0624', '\u0648')
				.replaceAll("[\u0647\u062a]", "\u0629").replace('\u06a9', '\u0643');
	}

	/** Plain text of a page: markup tags removed, lines kept. */
	static String plain(String text)
	{
		return text.replaceAll("<[^<>]*>", "");
	}

	/** Matching pages of a book with Pages.Id > lastNo (the info page 0 is never a hit): {Id, No, snippet}. */
	static List<String[]> hits(String bookId, String word, boolean exact, boolean all, int lastNo, int max)
	{
		List<String[]> out = new ArrayList<>();
		SampleData.Book b;
		try
		{
			b = SampleData.BOOKS.get(Integer.parseInt(bookId.trim()));
		}
		catch (NumberFormatException e)
		{
			return out;
		}
		String w = fold(word).trim().replaceAll("\\s+", " ");
		if (b == null || w.isEmpty())
			return out;
		String[] terms = all ? w.split(" ") : new String[] {w};
		for (int id = Math.max(1, lastNo + 1); id < b.pages.size() && out.size() < max; id++)
		{
			String[] lines = plain(b.pages.get(id)[1]).split("\r\n");
			String snippet = null;
			boolean every = true;
			for (String t : terms)
			{
				String line = find(lines, t, exact);
				every &= line != null;
				if (snippet == null)
					snippet = line;
			}
			if (every)
				out.add(new String[] {Integer.toString(id), b.pages.get(id)[0], snippet});
		}
		return out;
	}

	/** The first line holding term (whole word when exact), diacritics ignored; null if none. */
	private static String find(String[] lines, String term, boolean exact)
	{
		for (String line : lines)
		{
			String f = fold(line);
			for (int i = f.indexOf(term); i >= 0; i = f.indexOf(term, i + 1))
			{
				int end = i + term.length();
				if (!exact || ((i == 0 || !Character.isLetter(f.charAt(i - 1)))
						&& (end == f.length() || !Character.isLetter(f.charAt(end)))))
					return line.trim();
			}
		}
		return null;
	}
}
