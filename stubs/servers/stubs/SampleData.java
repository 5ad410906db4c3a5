// Sample data of the stand-ins for the maker's book server and search server: the catalogue
// (v1.0 bundled with the app, v1.1 served) and the books' pages. Used by the tests and the start.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SampleData
{
	public static final double DATA_VERSION = 1.1;
	public static final int APP_VERSION = 20;

	/** Dictionary rows {Id, Type, Value}: Type 1 = category, Type 2 = person. */
	public static final Object[][] DICTIONARY = {
		{17, 1, "العقائد"}, {26, 1, "التاريخ"}, {13, 1, "الكتب الفارسية"}, {14, 1, "الكتب الإنجليزية"},
		{15, 1, "الفقه"}, {16, 1, "الحديث"}, {39, 1, "قادتنا كيف نعرفهم"}, {19, 1, "التفسير"},
		{3, 1, "الأخلاق"}, {2, 1, "علوم القرآن"}, {21, 1, "الأدعية والزيارات"}, {24, 1, "الرجال"},
		{27, 1, "السيرة"}, {28, 1, "اللغة والأدب"}, {33, 1, "الفلسفة والكلام"}, {31, 1, "متفرقات"},
		{101, 2, "أحمد بن يوسف الكاتب"}, {102, 2, "حسن بن محمد الحلي"}, {103, 2, "علي بن جعفر البغدادي"},
		{104, 2, "محمد رضا تهرانی"}, {105, 2, "Ahmad Hosseini"}, {106, 2, "عبد الله بن موسى"},
		{107, 2, "مهدي الموسوي"}, {108, 2, "سليمان البصري"}, {109, 2, "علی اکبری"}, {110, 2, "Sara Ali"},
	};

	/** One book: its catalogue row, its pages (list index = Pages.Id, 0 = info page) and contents. */
	public static final class Book
	{
		public final int id, author, research, category, language;
		public final String title, volume, death, print, dateOfPrint;
		public final double ver10, ver11; // catalogue Ver in v1.0 (0 = absent) and in v1.1
		public final List<String[]> pages = new ArrayList<>(); // {No, Text, FootNote}
		public final List<Object[]> toc = new ArrayList<>(); // {PageId, Title}

		Book(int id, String title, int author, int research, int category, int language, double ver10, double ver11,
				String volume, String death, String print, String dateOfPrint)
		{
			this.id = id; this.title = title; this.author = author; this.research = research;
			this.category = category; this.language = language; this.ver10 = ver10; this.ver11 = ver11;
			this.volume = volume; this.death = death; this.print = print; this.dateOfPrint = dateOfPrint;
			String[] l = language == 2 ? new String[] {"شناسنامه کتاب", "نویسنده", "پژوهشگر", "نوبت چاپ", "سال چاپ"}
					: language == 3 ? new String[] {"About this book", "Author", "Editor", "Edition", "Printed"}
					: new String[] {"بطاقة الكتاب", "المؤلف", "المحقق", "الطبعة", "سنة الطبع"};
			page("0", "<tl1>" + l[0] + "</tl1>\r\n" + l[1] + ": " + person(author) + "\r\n" + l[2] + ": " + person(research)
					+ "\r\n" + l[3] + ": " + print + "\r\n" + l[4] + ": " + dateOfPrint, "");
		}

		Book page(String no, String text, String footNote)
		{
			pages.add(new String[] {no, text, footNote});
			return this;
		}

		Book toc(int pageId, String title)
		{
			toc.add(new Object[] {pageId, title});
			return this;
		}

		/** Justified 1 (the book is justified by itself) for Arabic books. */
		public int justified()
		{
			return language == 1 ? 1 : 0;
		}
	}

	public static String person(int id)
	{
		for (Object[] d : DICTIONARY)
			if ((Integer) d[0] == id)
				return (String) d[2];
		return "";
	}

	/** Cross-reference file lines: bookNo, name as cited in footnotes ("<name> ص <Pages.No>"). */
	public static final String[][] CROSS_REFS = {{"101", "كتاب التوحيد"}, {"104", "تاريخ الأمم"}};

	public static final Map<Integer, Book> BOOKS = new LinkedHashMap<>();

	static void add(Book b)
	{
		BOOKS.put(b.id, b);
	}

	static
	{
		add(new Book(100, "كتاب الصَّلاة", 101, 102, 17, 1, 1.0, 1.0, "", "460", "الأولى", "1420")
			.page("5", "<tl1>المقدمة</tl1>\r\nالحمد لله رب العالمين، وصلى الله على محمد وآله الطاهرين.\r\n"
					+ "أما بعد، فهذا كتاب جمعت فيه ما ورد في العبادة من الآيات والأخبار.(1)\r\n"
					+ "قال الله تعالى: <qur>إِنَّ اللَّهَ يُحِبُّ التَّوَّابِينَ وَيُحِبُّ الْمُتَطَهِّرِينَ</qur>",
					"(1) انظر تفصيل ذلك في كتاب التوحيد ص 2.")
			.page("6", "<tl1>باب الفضل</tl1>\r\n<had>عن النبي (صلى الله عليه وآله) أنه قال: الصلاة عمود الدين، إن قبلت قبل ما سواها.</had>\r\n"
					+ "وفي هذا الحديث دلالة على عظيم منزلتها.(1)", "(1) رواه جماعة من المحدثين بأسانيد مختلفة.")
			.page("7", "قال الشاعر في الحث على العبادة:\r\n<pom>أقم الصلاة لوقتها بخشوع * فالخير كل الخير في الإقبال\r\n"
					+ "واذكر إلهك في الصباح وفي المسا * تنل الرضا وتفز بحسن المآل</pom>\r\nوالأبيات منسوبة إلى بعض الزهاد.", "")
			.page("8", "<tl1>باب الأوقات</tl1>\r\nقال الله تعالى: <qur>وَاذْكُرِ اسْمَ رَبِّكَ بُكْرَةً وَأَصِيلًا</qur>\r\n"
					+ "<had>وعن الإمام الصادق (عليه السلام): أول الوقت رضوان الله.</had>(1)", "(1) الحديث مروي في كتب الفقه.")
			.toc(1, "المقدمة").toc(2, "باب الفضل").toc(4, "باب الأوقات"));
		add(new Book(101, "كتاب التوحيد", 103, 102, 17, 1, 1.0, 1.1, "", "381", "الثانية", "1425")
			.page("2", "<tl1>باب التوحيد</tl1>\r\nقال الله تعالى: <qur>قُلْ هُوَ اللَّهُ أَحَدٌ</qur>\r\n"
					+ "<had>وعن أمير المؤمنين (عليه السلام): أول الدين معرفته.</had>(1)", "(1) وهو صدر خطبة مشهورة.")
			.page("3", "<tl2>فصل</tl2>\r\nوالعقل دليل على أن للعالم صانعا حكيما، <bld>لا يشبه شيئا</bld> ولا يشبهه شيء.", "")
			.page("4", "<tl1>باب العبادة</tl1>\r\nومن عرف الله عبده، وأول العبادة الصلاة بعد المعرفة.", "")
			.toc(1, "باب التوحيد").toc(3, "باب العبادة"));
		add(new Book(102, "آداب معاشرت", 104, 109, 13, 2, 1.0, 1.0, "", "1390", "اول", "1385")
			.page("1", "<tl1>پیشگفتار</tl1>\r\nاین کتاب درباره آداب زندگی و رفتار نیک با مردم است.(1)", "(1) ترجمه از متن عربی.")
			.page("2", "<tl1>فصل اول: راستگویی</tl1>\r\n<had>پیامبر فرمود: راستی مایه رستگاری است.</had>\r\n"
					+ "<pom>سخن راست گو تا شوی سربلند * که از راستی کس نبیند گزند</pom>", "")
			.toc(1, "پیشگفتار").toc(2, "فصل اول: راستگویی"));
		add(new Book(103, "The Book of Manners", 105, 110, 14, 3, 1.0, 1.0, "", "", "First", "2010")
			.page("1", "<tl1>Introduction</tl1>\r\nThis short book collects sayings on good conduct.(1)", "(1) Translated from the Arabic original.")
			.page("2", "<tl1>Chapter One: Truthfulness</tl1>\r\n<had>Truthfulness is salvation.</had>\r\nA truthful person is trusted by all.", "")
			.toc(1, "Introduction").toc(2, "Chapter One: Truthfulness"));
		add(new Book(104, "تاريخ الأمم", 106, 102, 26, 1, 1.0, 1.0, "1", "310", "الأولى", "1418")
			.page("1", "<tl1>الجزء الأول</tl1>\r\nفي ذكر الأمم السالفة وأخبارها.", "")
			.page("2", "<tl2>أخبار الفرس</tl2>\r\nكانت للفرس ملوك كثيرة، ذكرنا منهم المشهورين.", "")
			.toc(1, "الجزء الأول").toc(2, "أخبار الفرس"));
		add(new Book(105, "تاريخ الأمم", 106, 102, 26, 1, 1.0, 1.0, "2", "310", "الأولى", "1418")
			.page("1", "<tl1>الجزء الثاني</tl1>\r\nفي ذكر الدول اللاحقة وملوكها.", "")
			.page("2", "<tl2>أخبار الروم</tl2>\r\nوكانت للروم دولة عظيمة في الشام.(1)", "(1) انظر ما تقدم في تاريخ الأمم ص 2.")
			.toc(1, "الجزء الثاني").toc(2, "أخبار الروم"));
		String[] leaders = {"أمير المؤمنين", "الإمام الحسن", "الإمام الحسين", "الإمام السجاد", "الإمام الباقر"};
		for (int i = 0; i < leaders.length; i++)
		{
			Book b = new Book(4710 + i, "سيرة " + leaders[i], 107, 102, 39, 1, 1.0, 1.0, "", "", "الأولى", "1430")
				.page("1", "<tl1>سيرة " + leaders[i] + "</tl1>\r\nفي ذكر مولده ونشأته وشيء من أخباره.", "")
				.toc(1, "سيرة " + leaders[i]);
			if (i == 0)
				b.page("2", "<tl2>من أقواله</tl2>\r\n<had>قيمة كل امرئ ما يحسنه.</had>", "").toc(2, "من أقواله");
			add(b);
		}
		add(new Book(106, "كتاب الصوم", 108, 102, 17, 1, 0, 1.0, "", "413", "الأولى", "1432")
			.page("1", "<tl1>باب فضل الصوم</tl1>\r\n<had>الصوم جنة من النار.</had>", "")
			.page("2", "<tl1>باب النية</tl1>\r\nولا يصح الصوم إلا بالنية.", "")
			.toc(1, "باب فضل الصوم").toc(2, "باب النية"));
	}

	private SampleData()
	{
	}
}
