package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.DataAccess;

import java.util.ArrayList;

public class TextFormatter {

	private String text;
	/**
	 * Holds the whole HTML document, built once by init and never reset.
	 */
	StringBuilder dst = new StringBuilder();

	/**
	 * If true, the current paragraph is within a list of games
	 */
	private boolean gamelist = false;
	
	public TextFormatter(String text) {
		this.text = text;
		init();
	}
	
	public String getFormattedText() {
		return dst.toString();
	}

	private void init() {
		// Null or blank input still produces an empty HTML body.
		dst.append("<HTML><BODY>");
		if (text != null) {
			text = text.trim();
			if (text.length() > 0) {
				int i = 0;
				while (i < text.length()) {
					// Splits on '\n' only, so a preceding '\r' stays at the end of the line, and
					// two newlines in a row give an empty paragraph.
					int n = text.indexOf('\n', i);
					String para;
					if (n < 0) {
						para = text.substring(i);
						i = text.length();
					} else {
						para = text.substring(i, n);
						i = n + 1;
					}
					formatPara(para);
				}
			}
		}
		dst.append("</BODY></HTML>");
	}

	/**
	 * Add para + any further markup
	 */
	private void formatPara(String para) {

		dst.append("<p>");
		// A line that starts and ends with '-', such as "- Technical -", becomes a top heading; a
		// lone "-" matches too.
		if (para.startsWith("-") && para.endsWith("-")) {
			dst.append("<H1>").append(para).append("</H1>");
			return;
		}
		if (para.equalsIgnoreCase("wip:")) {
			dst.append("<H2>").append(para).append("</H2>");
			return;
		}
		// With no colon and fewer than 40 characters, the whole starred line is red bold; with a
		// colon at index 1 to 49, only the text up to and including the colon is; in any other
		// case the line falls through to formatText.
		if (para.startsWith("*")) {
			int i = para.indexOf(":");
			if (i < 0 && para.length() < 40) {
				dst.append("<span style='color:red; font-weight:bold;'>");
				dst.append(para).append("</span>");
				return;
			} else if (i > 0 && i < 50) {
				// e.g. *FATALERROR: * CARTRIDGE RAM/ROM ERROR	....Machine stops. No response in ANY mode...
				dst.append("<span style='color:red; font-weight:bold;'>");
				dst.append(para.substring(0,i+1)).append("</span>").append(para.substring(i+1));
				return;
			}
		} else if (para.indexOf("Recommended Games") >= 0 && para.indexOf(':') > 0) {
			dst.append("<H2>").append(para).append("</H2>");
			gamelist = true;
			return;
		} else if (gamelist) {
			if (para.startsWith("Romset:")) {
				gamelist = false;
				// Only the text after the first colon follows the heading.
				dst.append("<H3>").append("Romset:").append("</H3>").append(para.substring(para.indexOf(':') + 1));
				return;
			} else if (para.length() > 0) {
				// Each non-empty list line is looked up by description: one match links to
				// "#name", several link to "#search(text)", and no match falls through to plain
				// formatting.
				ArrayList<Machine> machines = DataAccess.da.getGamesByDescription(para);
				if (machines != null && machines.size() > 0) {
					if (machines.size() == 1) {
						dst.append("<a href='#").append(machines.get(0).getName()).append("'>").append(para).append("</a>");
					} else {
						dst.append("<a href='#search(").append(para).append(")'>").append(para).append("</a>");						
					}
					return;
				}
			}
		}		
		formatText(para);
		dst.append("</p>\n");
	}
	
	/**
	 * Repeatedly emits the text up to whichever comes first, a URL or an opening quote, then the
	 * formatted element, and resumes just after it.
	 */
	private void formatText(String para) {
		int index = 0;
		while (index < para.length()) {
			int start = getStart(para, index);
			int linka = para.indexOf("<a href", index);
			int link = para.indexOf("http://", index);
			if (link >= 0 && (start < 0 || link < start) && (linka < 0 || link - linka > 10)) {
				dst.append(para.substring(index, link));
				index = formatLink(para, link);
			} else if (start >= 0) {
				char c = para.charAt(start);
				int end = getEnd(para, c, start + 1);
				// getEnd returns -1 when no closing quote exists; a found quote is always above 0
				// because the search starts at start + 1.
				if (end > 0) {	
					dst.append(para.substring(index, start)).append("<span style='color:red; font-style:italic;'>")			
							.append(para.substring(start, end + 1)).append("</span>");
					index = end+1;
				} else {
					// This must be an error of some kind - the ' is probably within a normal string, so just ignore.
					dst.append(para.substring(index));
					return;
				}
			} else {
				dst.append(para.substring(index));
				return;
			}
		}
	}

	/**
	 * Find a link within the text para, starting at index.
	 * @return index of the end of the link
	 */
	private int formatLink(String txt, int index) {
		int end = txt.length();
		for (int i = index + 1; i < txt.length(); i++) {
			if (Character.isSpaceChar(txt.charAt(i)) || txt.charAt(i) == ')') {
				end = i;
				break;
			}
		}
		if (end > index + 1 && (txt.charAt(end - 1) == '.' || txt.charAt(end - 1) == ',')) {
			end--;
		}
		dst.append("<a href='").append(txt.substring(index, end)).append("'>").append(txt.substring(index, end)).append("</a>");
		return end;
	}

	private static int getStart(String s, int from) {
		int singleQuote = s.indexOf("'", from);
		int doubleQuote = s.indexOf("\"", from);
		// When both positions are above 0 the earlier one wins; a single quote at index 0 is never
		// picked, while a double quote at 0 can be.
		int i = (singleQuote > 0 ? (doubleQuote > 0 ? Math.min(singleQuote, doubleQuote) : singleQuote) : Math.max(doubleQuote, -1));
		if (i < 0)
			return i;
		// A single quote after a letter, as in "don't", or before 'n' and a space, as in "rock 'n
		// roll", counts as an apostrophe, not a quote.
		if (s.charAt(i) == '\'' && i > 1 && i < s.length()-2 && (Character.isLetter(s.charAt(i-1)) || (s.charAt(i+1) == 'n' && Character.isSpaceChar(s.charAt(i+2))))) {
			// ' is an apostrophe, skip it.
			return getStart(s, i + 1);
		}
		return i;
	}

	private static int getEnd(String s, char c, int from) {
		for (int i = -1;;) {
			i = s.indexOf(c, from);
			// For a single quote, an occurrence followed by a letter is passed over; in "said
			// 'don't go' twice" the quote inside "don't" is skipped and the one after "go" closes
			// the span.
			if (c == '\'' && i > 1 && i < s.length()-2 && Character.isLetter(s.charAt(i+1))) {
				// ' is an apostrophe, skip it.
				from = i + 1;
			} else {
				return i;
			}
		}
	}

}
