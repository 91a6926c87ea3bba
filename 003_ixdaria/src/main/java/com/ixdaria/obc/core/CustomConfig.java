/*
 * Reads an installation's custom.xml into a flat map of setting name to trimmed text, then splits
 * the HiddenLanguages and DisabledLanguages settings into sets of language codes. The getters only
 * look up that map and those sets, so they return null or false until load runs.
 */
package com.ixdaria.obc.core;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The branding and licence file custom.xml of an installation. Every element with text and every
 * attribute is read as a setting of the same name, for example:
 * <pre>
 * &lt;Custom Enabled="Y"&gt;
 *   &lt;Protocol&gt;https&lt;/Protocol&gt; &lt;Host&gt;backup.example&lt;/Host&gt; &lt;Port&gt;443&lt;/Port&gt;
 *   &lt;DefaultLanguage&gt;en&lt;/DefaultLanguage&gt;
 *   &lt;HiddenLanguages&gt;ja,ko&lt;/HiddenLanguages&gt; &lt;DisabledLanguages&gt;iw&lt;/DisabledLanguages&gt;
 * &lt;/Custom&gt;
 * </pre>
 * A missing file hides no language. No licensed feature level is taken from this file.
 */
public class CustomConfig
{
	protected File xml;
	/**
	 * Keys are bare attribute or tag names with no path, so a name used twice anywhere in the file
	 * keeps the value read last.
	 */
	protected Map settings = new HashMap();
	protected Set hiddenLanguages = new HashSet();
	protected Set disabledLanguages = new HashSet();

	public CustomConfig()
	{
		this(null);
	}

	public CustomConfig(File xml)
	{
		this.xml = xml;
	}

	/**
	 * Reads the file again; a missing file leaves every setting unset.
	 */
	public void load() throws IOException, ParserConfigurationException, SAXException
	{
		// Clearing first means that a reload after the file is removed, or after a setting is
		// deleted, drops the old values.
		settings.clear();
		hiddenLanguages.clear();
		disabledLanguages.clear();
		if (xml == null || !xml.exists())
			return;
		// A malformed file throws here after the clearing above, which leaves every setting unset.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		read(root);
		// The language sets are built only after the whole tree is read, so they see the last
		// value of each list.
		hiddenLanguages.addAll(list(get("HiddenLanguages")));
		disabledLanguages.addAll(list(get("DisabledLanguages")));
	}

	private void read(Element e)
	{
		// Attributes are stored before the children are read, so a child element of the same name
		// overrides them.
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			settings.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue().trim());
		NodeList children = e.getChildNodes();
		boolean hasElements = false;
		for (int i = 0; i < children.getLength(); i++)
		{
			Node n = children.item(i);
			if (n instanceof Element)
			{
				hasElements = true;
				read((Element) n);
			}
		}
		// getTextContent includes all descendants' text, so only a leaf element stores its text;
		// for <Custom Enabled="Y"><Host>h</Host></Custom> the map gets Enabled=Y and Host=h, but
		// no entry for Custom.
		String text = e.getTextContent();
		// A whitespace-only leaf is left unset rather than stored as an empty string.
		if (!hasElements && text != null && !"".equals(text.trim()))
			settings.put(e.getTagName(), text.trim());
	}

	private static Set list(String value)
	{
		Set set = new HashSet();
		if (value == null)
			return set;
		// For "ja, ko,,ja" the items are trimmed, the empty one is dropped and the repeat is
		// merged, giving {ja, ko}.
		String[] items = value.split(",");
		for (int i = 0; i < items.length; i++)
		{
			if (!"".equals(items[i].trim()))
				set.add(items[i].trim());
		}
		return set;
	}

	protected String get(String name)
	{
		return (String) settings.get(name);
	}

	protected boolean isSet(String name)
	{
		String v = get(name);
		// Y or true in any case counts as set; yes, 1 or an unset name count as not set.
		return v != null && ("Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v));
	}

	public boolean isEnabled()
	{
		return isSet("Enabled");
	}

	public String getProtocol()
	{
		return get("Protocol");
	}

	public String getHost()
	{
		return get("Host");
	}

	public String getPort()
	{
		return get("Port");
	}

	public String getDefaultLanguage()
	{
		return get("DefaultLanguage");
	}

	/**
	 * The licensed feature levels and the lifting of the feature locks are not granted by this
	 * file: it carries no signed licence, so every level is refused.
	 */
	public boolean hasProfessional()
	{
		return false;
	}

	public boolean hasAdvanced()
	{
		return false;
	}

	public boolean hasPremium()
	{
		return false;
	}

	public boolean hasEnterprise()
	{
		return false;
	}

	public boolean isFeatureAllowed()
	{
		return false;
	}

	/**
	 * Matching is exact and case-sensitive, so "JA" in the file does not hide ja.
	 */
	protected boolean isHidden(String language)
	{
		return hiddenLanguages.contains(language);
	}

	public boolean isHebrewDisabled()
	{
		// The disabled set is separate from the hidden one, and a code may be in both.
		return disabledLanguages.contains("iw");
	}

	public boolean isThaiDisabled()
	{
		// Region codes use an underscore, so a plain "th" in the file matches neither of the th_TH
		// checks.
		return disabledLanguages.contains("th_TH");
	}

	public boolean isBulgarianHidden()
	{
		return isHidden("bg");
	}

	public boolean isCatalanHidden()
	{
		return isHidden("ca");
	}

	public boolean isCzechHidden()
	{
		return isHidden("cs");
	}

	public boolean isDanishHidden()
	{
		return isHidden("da");
	}

	public boolean isEnglishHidden()
	{
		return isHidden("en");
	}

	public boolean isGermanHidden()
	{
		return isHidden("de");
	}

	public boolean isGreekHidden()
	{
		return isHidden("el");
	}

	public boolean isSpanishHidden()
	{
		return isHidden("es");
	}

	public boolean isBasqueHidden()
	{
		return isHidden("eu");
	}

	public boolean isFinnishHidden()
	{
		return isHidden("fi");
	}

	public boolean isFrenchHidden()
	{
		return isHidden("fr");
	}

	public boolean isHebrewHidden()
	{
		return isHidden("iw");
	}

	public boolean isHungarianHidden()
	{
		return isHidden("hu");
	}

	public boolean isIcelandicHidden()
	{
		return isHidden("is");
	}

	public boolean isItalianHidden()
	{
		return isHidden("it");
	}

	public boolean isJapaneseHidden()
	{
		return isHidden("ja");
	}

	public boolean isKoreanHidden()
	{
		return isHidden("ko");
	}

	public boolean isLithuanianHidden()
	{
		return isHidden("lt");
	}

	public boolean isDutchHidden()
	{
		return isHidden("nl");
	}

	public boolean isNorwegianHidden()
	{
		return isHidden("no");
	}

	public boolean isPolishHidden()
	{
		return isHidden("pl");
	}

	public boolean isBrazilianPortugueseHidden()
	{
		return isHidden("pt_BR");
	}

	/**
	 * pt_BR and pt_PT are distinct codes, so a plain "pt" hides neither.
	 */
	public boolean isPortugueseHidden()
	{
		return isHidden("pt_PT");
	}

	public boolean isRomanianHidden()
	{
		return isHidden("ro");
	}

	public boolean isRussianHidden()
	{
		return isHidden("ru");
	}

	public boolean isSlovenianHidden()
	{
		return isHidden("sl");
	}

	public boolean isSwedishHidden()
	{
		return isHidden("sv");
	}

	public boolean isThaiHidden()
	{
		return isHidden("th_TH");
	}

	public boolean isTurkishHidden()
	{
		return isHidden("tr");
	}

	public boolean isUkrainianHidden()
	{
		return isHidden("uk");
	}

	public boolean isSimplifiedChineseHidden()
	{
		return isHidden("zh_CN");
	}

	public boolean isTraditionalChineseHidden()
	{
		return isHidden("zh_TW");
	}
}
