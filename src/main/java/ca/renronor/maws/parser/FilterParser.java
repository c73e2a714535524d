package ca.renronor.maws.parser;

import ca.renronor.maws.Criteria;
import ca.renronor.maws.SearchCols;
import ca.renronor.maws.SearchRequest;
import ca.renronor.maws.Searchable;
import ca.renronor.maws.ValueSearchable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses filter text such as "coins={1, 2} and (genre=maze or category=handheld)" into Criteria
 * and ValueSearchable trees, and formats trees back to text. Errors are collected and printed only
 * when parsing fails.
 */
public class FilterParser {
  
  private static HashSet<String> logicalOperators = new HashSet<String>() {{
    add("and"); add("or");
  }};
  
  private static HashMap<String, ValueSearchable.RelationEnum> comparable = new HashMap<String, ValueSearchable.RelationEnum>() {{
    put("=", ValueSearchable.RelationEnum.eq); put("!=", ValueSearchable.RelationEnum.ne); put("<", ValueSearchable.RelationEnum.lt); put(">", ValueSearchable.RelationEnum.gt);
    put("<=", ValueSearchable.RelationEnum.le); put(">=", ValueSearchable.RelationEnum.ge); 
  }};
  
  private String text;
  private int index;
  private int nestingCount;
  private Word pushedToken;
  
  /**
   * Sentinel compared by identity: parseExpression returns it when a ')' closes the current group.
   */
  private static final Searchable blank = new ValueSearchable("","");
  
  private ArrayList<String> errors = new ArrayList<>();

	public static void main(String[] args) {
	  
    String test = "coins={1, 2, 3} and mature=no and (genre={coinpusher, hanafuda} or category=handheld) ";
    System.out.println("First Test:");
    FilterParser p = new FilterParser(test);
    Word word;        
    while ((word = p.getNextWord()) != null) {
      System.out.println("\t'" + word.text + "'");
    }    

    test = " coins!={1, 2, 3} or mature!=no or category=h";
    System.out.println("\nSecond Test:");
    p = new FilterParser(test);
    while ((word = p.getNextWord()) != null) {
      System.out.println("\t'" + word.text + "'");
    }
    
    // try to parse the first test    
    test = "coins={1, 2, 3} and mature=no and (genre={coinpusher, hanafuda} or category=handheld) ";
    System.out.println("Parsing...");
    
    Searchable searchable = p.parse(test);
    String format = format(searchable);
    System.out.println(format);
    Searchable parse = p.parse(format);
    if (parse == null) {
      System.err.println("Could not parse formatted text");
    } else {
      System.out.println(format(parse));
    }
  }

  public FilterParser(String text) {
	  this.text = text;
	}
  
	public Searchable parse() {
	  return parse(this.text);
	}
	
	public Searchable parse(String text) {
	  // Resets position, depth and errors so one parser can be reused on new text.
	  nestingCount = 0; index = 0; errors.clear();
	  this.text = text;
	  
	  Searchable searchable = parseStatement(false);
	  if (searchable == null) {
	    for (String error : errors) {
        System.err.println(error);	      
	    }
	  }
	  return searchable;
	}
	
	public static String format(Searchable s) {
	  StringBuilder sb = new StringBuilder();
	  format(s, null, sb);
	  return sb.toString();
	}
	
	/**
	 * Only nested Criteria are parenthesized; the top level is written bare. A value with any
	 * character outside a bare word, such as a space or '-', is wrapped in single quotes, its quotes
	 * and backslashes escaped, so it reads back as one word.
	 */
	static void format(Searchable s, Criteria parent, StringBuilder sb) {
	  if (s instanceof Criteria) {
  	  Criteria criteria = (Criteria)s;
  	  Iterator<Searchable> iterator = criteria.iterator();
  	  boolean showCombiner = false;
  	  if (parent != null) sb.append("(");
  	  while (iterator.hasNext()) {
  	    if (showCombiner) {
  	      sb.append(" ").append(criteria.getComb()).append(" ");
  	    } else {
  	      showCombiner = true;
  	    }
  	    Searchable next = iterator.next();
        format(next, criteria, sb); // might be nested
  	  }
      if (parent != null) sb.append(")");
	  } else {
	    ValueSearchable vs = (ValueSearchable)s;
  	  sb.append(reverseCommandLookup(vs.path));
  	  sb.append(" ").append(reverseComparableLookup(vs.operator)).append(" ");
  	  String value = vs.value.toString();
  	  if (!value.chars().allMatch(Character::isJavaIdentifierPart)) {
  	    sb.append("'").append(value.replace("\\", "\\\\").replace("'", "\\'")).append("'");
  	  } else {
  	    sb.append(value);
  	  }
	  }
	}
	
	/**
	 * Return the command name for a given @path, i.e. getting a command value
	 * from the datastructure of commands.
	 */
	public static String reverseCommandLookup(String path) {
    // Returns the first command whose path matches, in commandNames iteration order; null if none.
    for (Map.Entry<String,SearchCols.RequestField> entry : SearchCols.commandNames.entrySet()) {
      if (entry.getValue().path.equals(path)) {
        return entry.getKey();
      }
    }
    return null;
	}
	
	/**
	 * Return the comparatitor string for a given @relation, i.e. getting a
	 * comparator string from the datastructure of comparators.
	 */
	public static String reverseComparableLookup(ValueSearchable.RelationEnum relation) {
	  // Each relation has one key in comparable, so the result is unique; null for a relation not
	  // in the map.
	  for (Map.Entry<String,ValueSearchable.RelationEnum> entry : comparable.entrySet()) {
	    if (entry.getValue().equals(relation)) {
	      return entry.getKey();
	    }
	  }
	  return null;
	}
	
	
	// statement 		::= expression, {logical, expression}
	private Searchable parseStatement(boolean isSubquery) {
	  
	  Searchable searchable;
	  Criteria c = null;
	  // Each pass reads one expression, then the word after it.
	  while (true) {
  	  searchable = parseExpression(isSubquery);
  	  if (searchable == null) return null;
  	  else if (searchable == blank) {
  	    if (c == null) {
  	      errors.add("Empty parenthetical group");
	        return null; // ()
  	    } else {
    	    return c; // we're done, return early up a level
  	    }
  	  }
  
  	  int errorCount = errors.size();
  	  Word initOp = getNextWord();
  	  if (initOp == null && errors.size() > errorCount) return null; // a word that could not be read
  	  if (initOp == null) break;
  	  else if (initOp.type == Word.Type.special && initOp.text.equals(")")) {
  	    if (isSubquery) {
  	      pushedToken = initOp;
  	      c = addSearchable(c, searchable, null, false);
  	    } else {
  	      errors.add("Found closing parenthesis when a value was expected");
  	      return null;
  	    }
  	  } else if (initOp.type == Word.Type.logical) {
  	    boolean negate = initOp.text.startsWith("!");
  	    // valueOf needs the word to equal a constant name; only "and" and "or" are tokenized as
  	    // logical.
  	    SearchRequest.Combiner comb = SearchRequest.Combiner.valueOf(negate ? initOp.text.substring(1) : initOp.text);
  	    c = addSearchable(c, searchable, comb, negate);
  	  } else {
  	    errors.add("Expecting logical operator, but instead found '" + initOp.text + "' at index " + initOp.index);
  	    return null;
  	  }
  
  	  if (initOp == null) return c;
  
  	  // still data left to parse, do on next loop
	  }
	  
	  // end of string, so nothing more to add... time to return!
	  if (isSubquery) {
	    errors.add("Missing a closing parenthesis");
	    return null;
	  } else if (c != null) {
  	  // The last expression joins under the current combiner.
  	  return addSearchable(c, searchable, null, false);	    
	  } else {
	    // just a single item!
	    return searchable;
	  }
	}
	
	/**
	 * A null comb keeps the combiner of c, or "and" when c is null. The same combiner and negation
	 * appends, so "a=1 and b=2 and c=3" gives one and-Criteria of three. A change adds s to the group
	 * built so far, which becomes the first child of a new Criteria: "a or b and c" is (a or b) and c.
	 */
	private Criteria addSearchable(Criteria c, Searchable s, SearchRequest.Combiner comb, boolean negate) {
	  if (comb == null) {
      comb = c == null ? SearchRequest.Combiner.and : c.getComb();
      negate = c == null ? false : c.isNegate();
	  }
	  if (c == null) {
	    ArrayList<Searchable> list = new ArrayList<>();
	    list.add(s);
	    return new Criteria(comb, list, negate);
	    
	  } else if (c.getComb() == comb && c.isNegate() == negate) {
	    c.add(s);
	    return c;
	    
	  } else {
      // upgrade the old one to a child element
      c.add(s);
      ArrayList<Searchable> list = new ArrayList<>();
      list.add(c);
      return new Criteria(comb, list, negate);
	  }
	  
	}
	
	// expression	::= parenthetical 	|  (criteria, relation, criteria | list)
	private Searchable parseExpression(boolean endSubqueryAllowed) {

	  Word field = getNextWord();
	  if (field == null) {
	    errors.add("Expected a filter field name");
	    return null;
	  }

	  if (field.type == Word.Type.special && field.text.equals(")")) {
      // endSubqueryAllowed is true only inside a group, so a top-level ')' is an error.
      if (nestingCount > 0 && endSubqueryAllowed) {
  	    nestingCount--;
        return blank; // this is a return with special signal... 
      } else {
        // Special words advance index by one, so index - 1 is the position of the ')'.
        errors.add("Unexpected closing parenthesis at index " + (index - 1));
        return null; // ) in the middle of the line with no subquery depth
      }
	  } else if (field.type == Word.Type.special && field.text.equals("(")) {
	    nestingCount++;
	    return parseStatement(true);
	  } else if (field.type != Word.Type.command) {
	    errors.add("Unknown query element '" + field.text + "' at index " + field.index
	        + ".  Expected a filter field name.");
	    return null;
	  }
	  
	  // filedname=value || fieldname={value1, value2 value3}
	  Word operator = parseComparator();
	  if (operator == null) return null;
	  
	  Object value = parseValue();// may return the string, or an array list
	  if (value == null) return null;
	  
	  // A value list becomes a Criteria of one ValueSearchable per value, all on the same field path
	  // and relation, joined by or; by and for != so that the field equals none of them.
	  if (value instanceof List) {
	    ValueSearchable.RelationEnum relation = comparable.get(operator.text);
	    ArrayList<Searchable> list = new ArrayList<>();
	    Criteria c = new Criteria(relation == ValueSearchable.RelationEnum.ne ? SearchRequest.Combiner.and : SearchRequest.Combiner.or, list);
	    for (Word w : ((List<Word>)value)) {
	      // This lookup cannot miss: a word is typed command only when commandNames holds its
	      // text.
	      list.add(new ValueSearchable(SearchCols.commandNames.get(field.text).path, w.text, relation));
	    }
	    return c;
	  }
	  
    return new ValueSearchable(SearchCols.commandNames.get(field.text).path, ((Word)value).text,
        comparable.get(operator.text));
	}
	
	// =, !=, <, >, <=, >=
	private Word parseComparator() {
	  Word operator = getNextWord();
	  if (operator == null || operator.type != Word.Type.comparitor) {
	    errors.add("Expected =, !=, <, >, <= or >=" + (operator == null ? "" : " at index " + operator.index));
	    return null;
	  }
	  return operator;
	}



  // value			::= text || {value, value, value, ...}
	private Object parseValue() {
	  Word nextWord = getNextWord();
	  if (nextWord == null) {
	    errors.add("Expected a value");
	    return null;
	  }
	  if (nextWord.type == Word.Type.special && nextWord.text.equals("{")) {
	    return parseValueList();
	  } else {
	    // A value must start with an identifier character; for a quoted value that is its first
	    // character inside the quotes.
	    if (Character.isJavaIdentifierPart(nextWord.text.charAt(0))) {
	      return nextWord;
	    }
	    errors.add("Unexpected character(s) '" + nextWord.text + "' at index " 
	        + (index - nextWord.text.length()));
	    return null;
	  }
	}

	private Object parseValueList() {
		ArrayList<Word> list = new ArrayList<>();
		boolean expectingComma = false;
		Word word;
		while ((word = getNextWord()) != null) {
		  // Commas may not open the list or follow each other; otherwise they are optional, so "{1
		  // 2, 3}" and a trailing comma before '}' are accepted.
		  if (word.type == Word.Type.special) {
		    if (word.text.equals(",")) {
		      if (!expectingComma) {
		        errors.add("Value list must be comma separated");
		        return null;
		      }
		      expectingComma = false;
		    } else if (word.text.equals("}")) {
		      if (list.size() < 1) {
		        errors.add("Empty list of values");
		        return null;
		      }
		      return list;
		    } else {
		      return null;
		    }
		    
		  } else if (word.type == Word.Type.comparitor 
		      || word.type == Word.Type.logical) {
		    // The error is recorded, but the operator is skipped and scanning continues.
		    errors.add("Expected a value, not an operator");
		  } else if (word.type == Word.Type.text 
		      || word.type == Word.Type.quoted) {
		    list.add(word);
		  } else {
		    return null;
		  }
		  expectingComma = true;
		}
		errors.add("Value list not closed, expected '}'"); // this abuses that we ran out of stream...
		return null;
	}


	private Word getNextWord() {
		// A pushed-back word is returned before any more text is read.
		if (pushedToken != null) {
	    Word p = pushedToken;
	    pushedToken = null;
	    return p;
		}
		// parse forward advancing the index
		if (index >= text.length()) {
		  return null;
		}
		
		char c = text.charAt(index);
		// find a starting character, either checking if it's not whitespace, or if it is, then the next time.
		while (Character.isWhitespace(c)) {
			if (index + 1 >= text.length()) {
				return null;
			}
			c = text.charAt(++index);
		}
		
		int start = index;
		
		// parenthetical side effects more than just words...
		if (c == '(' || c == ')' || c == '{' || c == '}' || c == ',') {
		  return new Word(text.substring(start, ++index), start, Word.Type.special);
		}
		
		if (c == '\'' || c == '"' ) {
			// quoted value
			return consumeUntil();
			
		} else if (c == '!' || c == '<' || c == '>' || c == '=') {
		  String compare = Character.toString(c);
		  // One symbol plus an optional '=': "!=" and "<=" are accepted, while "!" alone or "=="
		  // is an unknown sequence.
		  if (peekChar() == '=') {
		    compare += text.charAt(++index);
		  }
		  index++;
			if (comparable.containsKey(compare)) {
				return new Word(compare, start, Word.Type.comparitor);				
			}
		  errors.add("Unknown sequence at index " + start + ": '" + compare + "'");
			return null;
		}
		
		// A run of Java identifier characters forms one word, so "1" and "coinpusher" are both
		// single words.
		while (Character.isJavaIdentifierPart(text.charAt(index))) {
			index++;
			if (index >= text.length()) {
				break;
			}
		}
		
		// start == index means the character fits no rule, such as '@'.
		if (start == index) {
		  errors.add("Unknown character at index " + start + ": '" + c + "'");
			return null;
		}
		
		// Classification order matters: "and" and "or" are logical even if commandNames held them;
		// other known names are commands; everything else is text.
		String text = this.text.substring(start, index);
		if (logicalOperators.contains(text)) {
			return new Word(text, start, Word.Type.logical);
		} else if (comparable.containsKey(text)) {
			return new Word(text, start, Word.Type.comparitor);
		} else if (SearchCols.commandNames.containsKey(text)) {
		  return new Word(text, start, Word.Type.command);
		}
		
		return new Word(text, start, Word.Type.text);
	}

	
	/**
	 * Returns 0 at the end of the text, which never equals '='.
	 */
	private char peekChar() {
	  if (index + 1 >= text.length()) {
	    return 0;
	  }
	  return text.charAt(index+1);
	}
	
	/**
	 * Consume a quoted string, starting with one of " or ', and stopping when 
	 * that same character is reached again [index left after]
	 */
	private Word consumeUntil() {
		int start = index;
		StringBuilder sb = new StringBuilder();
		if (index < text.length() - 1) {
		  // index shouldn't be at the end <>\EOF start at the next character
		  char end = text.charAt(index++);
		  char c;
		  boolean skip = false;
		  // A backslash makes the next character literal, so 'it\'s' gives "it's". index ends just
		  // past the closing quote.
		  while ((c = text.charAt(index++)) != end || skip) {
		    // Reaching the end of the text before the closing quote is an error.
		    if (index >= text.length()) {
		      errors.add("Could not find closing " + end);
		      return null;
		    }
		    
		    if (skip) {
		      sb.append(c);
		      skip = false;
		    } else if (c == '\\') {
		      skip = true;
		    } else {
		      sb.append(c);
		    }
		  }
		}
		
		if (sb.length() == 0) {
		  // nothing added: '' or a quote as the very last character
		  errors.add("Empty quotes at " + index);
		  return null;
		}
		return new Word(sb.toString(), start, Word.Type.quoted);
	}
	
	static class Word {	  
		String text;
		int index;
		Type type;

		static enum Type {
		  text, 
		  quoted,
		  command,
		  logical,
		  comparitor,
		  special
		}
		
		/**
		 * index is the start offset of the word in the parsed text; for a quoted word it is the
		 * position of the opening quote.
		 */
		public Word(String text, int index, Type type) {
			this.text = text;
			this.index = index;
			this.type = type;
		}
	}

}
