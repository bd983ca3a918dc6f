import java.util.Hashtable;
import java.util.Vector;

public final class Localization
{	
	private static String fileName;

	// locale folder ids and display names, by locale index
	private static Vector localeIds;
	private static Vector localeNames;

	private static int defaultLocale = 0;
	private static int currentLocale = 0;
	
	static
	{	
	    fileName = "strings.txt";
		
		localeIds = new Vector();
		localeNames = new Vector();
		
	}
	private static Hashtable strings = null;

	public static void loadLocales(XmlNode localesElement) {
		XmlNode[] localeElements;
		if ((localeElements = localesElement.getChildrenByName("locale")) == null)
			return;

		for (int i = 0; i < localeElements.length; i++) {
			localeIds.addElement(localeElements[i].getAttribute("id"));
			String s = localeElements[i].getAttribute("name");
			localeNames.addElement(s);
			String d;
			// If several locales are marked default, the last one wins.
			if ((d = localeElements[i].getAttribute("default")) != null)
				if (d.toLowerCase().equals("true"))
					defaultLocale = i;
		}
		currentLocale = defaultLocale;
	}

	public static int getLocaleCount() {
		return localeIds.size();
	}

	public static String getLocaleName(int idx) {
		return (String) localeNames.elementAt(idx);
	}

	public static void setLocale(int idx)
	{
		// Reselecting the current index keeps the loaded table. Once locales exist, idx must be a
		// valid index, because buildPath reads localeIds at it.
		if (currentLocale == idx) {
			return;
		}
		currentLocale = idx;
		strings = null;
	}

	public static int getLocale()
	{
		return currentLocale;
	}

	public static String translate(String message) {
		// The lookup uses the lower-cased message, and a missing key returns the message itself.
		String result = (String) getStrings().get(message.toLowerCase());
		if (result == null) {
			return message;
		} else {
			return result;
		}
	}

	public static void setFileName(String name)
	{
		// A new name takes effect only after setLocale next clears the cache.
		if (name != null) {
			fileName = name;
		}
	}


	private static Hashtable getStrings()
	{
		if (strings == null)
			strings = loadStrings(buildPath(fileName));
		
		return strings;
	}

	private static String buildPath(String fileName)
	{
		if (fileName.indexOf('/') == 0)
			fileName = fileName.substring(1);
		
		// For locale id "en" and the default name, this gives "/en/strings.txt"; with no locales
		// loaded, it gives "/strings.txt".
		if (localeIds.size() == 0)
			return "/" + fileName;
		else
			return "/" + (String)localeIds.elementAt(currentLocale) + "/" + fileName;
	}

	private static Hashtable loadStrings(String fileName) 
	{
		Hashtable result = new Hashtable(32);

		XmlParser parser = new XmlParser(); 
		XmlNode dom;
		// A missing or empty document yields an empty table. That table is still cached, so every
		// lookup falls back to its message.
		if ((dom = parser.parseDocument(PakInputStream.open(fileName), true)) == null || dom.isEmpty())
			return result;

		if (dom.getChildCount() == 0) {
			return result;
		}
		
		for (int i = 0; i < dom.getChildCount(); i++)
		{
			XmlNode child = dom.getChild(i);
			String key = child.name;
			String value = child.value;
			// A repeated key keeps its first value.
			if (key != null && !result.containsKey(key) && value != null)
			{
				result.put(key, value);
			}

		}

		return result;
	}

}
