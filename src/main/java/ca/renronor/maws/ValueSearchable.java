/*
 * Tests one field value against a search value using a relation operator. Paths listed in
 * DataAccess.freeFormTextFields switch to word matching: the search value is split into lowercase
 * words at construction, and hasText checks whether any of them appears as a substring. matches
 * accepts either a single value or a List, where one matching non-null item is enough.
 */
package ca.renronor.maws;

import java.util.List;

public class ValueSearchable implements Searchable {
	public String path;
	public Object value;
	public RelationEnum operator;
	private boolean freeform;
	String[] words;
	public static enum RelationEnum implements RelationCompare {
		eq {
			public boolean compare( Object o1, ValueSearchable val ) {
				if (val.freeform)
					return val.hasText(o1.toString().toLowerCase());
				// Exact, case-sensitive comparison of the toString forms.
				return o1.toString().equals(val.value.toString());
			}
		}, 
		ne {
			public boolean compare( Object o1, ValueSearchable val ) {
				return ! eq.compare( o1, val);
			}
		}, 
		/**
		 * Ordering operators compare strings lexicographically, so "9" is gt "10", while "1985" lt
		 * "1990" holds.
		 */
		gt {
			public boolean compare( Object o1, ValueSearchable val ) {
				return o1.toString().compareTo( val.value.toString()) > 0;
			}
		}, 
		le {
			public boolean compare( Object o1, ValueSearchable val ) {
				return o1.toString().compareTo( val.value.toString()) <= 0;
			}
		}, 
		lt {
			public boolean compare( Object o1, ValueSearchable val ) {
				return o1.toString().compareTo( val.value.toString()) < 0;
			}
		}, 
		ge {
			public boolean compare( Object o1, ValueSearchable val ) {
				return o1.toString().compareTo( val.value.toString()) >= 0;
			}
		}
	}
	public static interface RelationCompare {
		public boolean compare( Object o1, ValueSearchable val);
	}
	public ValueSearchable(String path, Object value) {
		this(path, value, RelationEnum.eq);
	}
	public ValueSearchable(String path, Object value, RelationEnum operator) {
		this.path = path;
		if (value == null)
			throw new NullPointerException("Cannot search for 'null'");
		this.value = value;
		this.operator = operator;
		freeform = DataAccess.freeFormTextFields.contains(path);
		if (freeform) {
			// For example, " Street  Fighter " becomes the words "street" and "fighter".
			words = value.toString().trim().toLowerCase().split("\\s+");
			if (operator != RelationEnum.eq && operator != RelationEnum.ne)
				System.err.println("Free form text fields cannot be compared using " + operator.toString());
		}		
	}
	/**
	 * Null never matches, whatever the operator, ne included.
	 */
	public boolean matches( Object objval ) {
		if (objval == null)
			return false;
		if (objval instanceof List) {
			List list = (List) objval;
			for (Object item : list) {
				if (item == null)
					continue;
				boolean match;
				if (freeform)
					match = hasText(item.toString().toLowerCase());
				else
					match = operator.compare( item, this );

				if (match)
					return true;
			}
			return false;
		}
		if (freeform)
			return hasText(objval.toString().toLowerCase());
		else
			return operator.compare( objval, this );
	}
	/**
	 * A single shared word decides the result: with eq, text "super street fighter" matches the
	 * word "street", and with ne it fails. If no word occurs, only ne passes; any other operator
	 * always gives false.
	 */
	protected boolean hasText(String text) {
		for (String s : words) {
			if ( text.contains(s)) {
				return operator == RelationEnum.eq;
			}
		}
		return operator == RelationEnum.ne;
	}
}
