/*
 * Search form that wraps AdvSearchList2 in a vertically scrolling pane above Search and Reset
 * buttons. criteriaWalker finds the criterion controls by treating any named component as one and
 * recursing into unnamed containers. Visitor classes then reset, pre-fill, recache or read each
 * control found. A control's name is its search path, and CreateCriteriaVisitor turns its selected
 * values into ValueSearchable terms that getCriteria and-s into one SearchRequest for the main
 * frame.
 */
package ca.renronor.maws.gui;

import ca.renronor.maws.Cache;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.Criteria;
import ca.renronor.maws.SearchRequest;
import ca.renronor.maws.Searchable;
import ca.renronor.maws.ValueSearchable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class DeluxeSearchPanel extends JPanel implements Reloadable {
	/**
	 * This value means no restriction: it is skipped when criteria are built, and lists are reset
	 * to it.
	 */
	public static final String ANY="Any";
	private AdvSearchList2	searchList = new AdvSearchList2();

	/**
	 * Bypasses the form and searches for a single path=value term.
	 */
	public static void showSimpleSearch(String path, String value) {
		ArrayList<Searchable> criteria=new ArrayList<>();
		criteria.add(new ValueSearchable(path, value));
		SearchRequest req = new SearchRequest(new Criteria(SearchRequest.Combiner.and, criteria));
		Maws2.frame.showSearchResult(req);
	}

	public DeluxeSearchPanel() {
		super(new BorderLayout(5, 5));
		
		JPanel	jp=new JPanel(new BorderLayout());
		jp.add(searchList, BorderLayout.NORTH);
		jp.add(Box.createGlue(), BorderLayout.CENTER);

		JScrollPane scrollPane = new JScrollPane(jp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Each wheel or arrow step scrolls 16 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		add(scrollPane,BorderLayout.CENTER);

		// The buttons are created with no listener, and their listeners are attached below.
		JButton search = Utils.createImageTextButton("magnifier-zoom-16", "search", "Search for games that match above criteria", "Search", null);
		search.setForeground(new Color(0x232347));
		JButton reset = Utils.createImageTextButton("wand-16", "Reset", "Reset search criteria", "Reset", null);
		reset.setForeground(new Color(0x932347));

		JPanel sb = new JPanel();
		sb.add(Box.createGlue());
		sb.add(search);
		sb.add(Box.createHorizontalStrut(7));
		sb.add(reset);
		sb.add(Box.createGlue());
	
		sb.setBorder(BorderFactory.createEtchedBorder());
		add(sb, BorderLayout.SOUTH);

		// The 250-pixel strut gives the panel's north edge a preferred width of 250.
		add(Box.createHorizontalStrut(250), BorderLayout.NORTH);

		ActionListener searchAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SearchRequest req = getCriteria();
				Maws2.frame.showSearchResult(req);
			}
		};

		search.addActionListener(searchAction);

		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetCriteria();
			}
		});
	}

	public void reload() {
		searchList.reload();
	}
	
	public void puntCaches() {
		criteriaWalker(new PuntCacheVisitor());
	}
	
	public String getSearchStyle() {
		return searchList.getSearchStyle();
	}

	public void setSearchStyle(String name) {
		searchList.setSearchStyle(name);
	}
	
	/**
	 * Each named component adds at least zero and at most one criterion; these are and-ed and
	 * negated according to searchList.negate.
	 */
	public SearchRequest getCriteria() {
		CreateCriteriaVisitor visitor = new CreateCriteriaVisitor();
		criteriaWalker(visitor);

		ArrayList<Searchable> criteria = visitor.criteria;
		return new SearchRequest(new Criteria(SearchRequest.Combiner.and, criteria, searchList.negate));
	}

	private void criteriaWalker(CriteriaVisitor visitor) {
		Component[] comps=searchList.getComponents();
		criteriaWalker(comps, visitor);
	}

	// Visits every named component, descending into unnamed containers.
	public void criteriaWalker(Component[] comps, CriteriaVisitor visitor) {
		for(int i=0;i<comps.length;i++)	{
			Component c=comps[i];
			String name = c.getName();
			if(name==null || name.trim().length()<0)	{
				// Only JComponents are searched for children, so an unnamed component of any other
				// kind is skipped.
				if(c instanceof JComponent)	{
					Component[] children=((JComponent)c).getComponents();
					criteriaWalker(children, visitor);
				}
			} else {
				visitor.visit(c);
			}
		}
	}

	/**
	 * Selects value in each control named path, leaving other controls as they are.
	 */
	public void addCriteria(String path, String value) {
		criteriaWalker(new AddCriteriaVisitor(path, value));
	}

	public void resetCriteria() {
		criteriaWalker(new ResetCriteriaVisitor());
	}
	
	/**
	 * Clears the cache under each box or list name, then reloads that component from searchList.
	 */
	private final class PuntCacheVisitor implements CriteriaVisitor {
		public void visit(Component comp) {
			String name = comp.getName();
			
			// Named components other than combo boxes and lists are ignored here, and unlike the
			// other visitors, nothing is reported.
			if(comp instanceof JComboBox)  {
				Cache.clear(name);
				JComboBox cb=(JComboBox)comp;
				searchList.reload(cb);
			} else if(comp instanceof JList) {
				Cache.clear(name);
				JList list=(JList)comp;
				searchList.reload(list);
			}
		}
	}

	private static final class AddCriteriaVisitor implements CriteriaVisitor {
		private String path;
		private String value;

		private AddCriteriaVisitor(String path, String value) {
			this.path=path;
			this.value=value;
		}

		public void visit(Component comp)   {
			// The name is non-null because the walker passes only named components.
			if(!(comp.getName().equals(path))) return;

			if(comp instanceof JComboBox<?>)  {
				JComboBox<?> cb=(JComboBox<?>)comp;
				cb.setSelectedItem(value);
			} else if(comp instanceof JList<?>) {
				JList<?> list=(JList<?>)comp;
				// setSelectedValue replaces the whole selection, so the old indices are saved
				// first and restored with the new index added. For example, {1,3} plus a value at
				// 5 becomes {1,3,5}. The binary search relies on getSelectedIndices returning
				// indices in increasing order.
				int[] selectedIndices = list.getSelectedIndices();
				list.setSelectedValue(value, true);
				int i = list.getSelectedIndex();
				int foundAt = Arrays.binarySearch(selectedIndices, i);
				if (foundAt>=0) {
					list.setSelectedIndices(selectedIndices);
				} else {
					int [] result = new int[selectedIndices.length+1];
					System.arraycopy(selectedIndices, 0, result, 0, selectedIndices.length);
					result[selectedIndices.length]=i;
					list.setSelectedIndices(result);
				}
			} else if(comp instanceof JTextField)   {
				((JTextField)comp).setText(value);
			} else {
				System.err.println("Unsupported control: "+comp.getClass().getName());
			}
		}
	}

	private static final class ResetCriteriaVisitor implements CriteriaVisitor {
		public void visit(Component comp)   {
			if(comp instanceof JComboBox<?>)  {
				JComboBox<?> cb=(JComboBox<?>)comp;
				// Combo boxes go to their first item, lists to ANY, and text fields to empty.
				cb.setSelectedIndex(0);
			} else if(comp instanceof JList<?>) {
				JList<?> list=(JList<?>)comp;
				list.setSelectedValue(ANY, true);
			} else if(comp instanceof JTextField)   {
				((JTextField)comp).setText("");
			} else {
				System.err.println("Unsupported control: "+comp.getClass().getName());
			}
		}
	}

	private static final class CreateCriteriaVisitor implements CriteriaVisitor {
		ArrayList<Searchable> criteria=new ArrayList<>();

		public void visit(Component comp)   {
			// Several values from one control are or-ed, except text-field words, which are and-ed
			// when textMatchAll is set.
			SearchRequest.Combiner cc = SearchRequest.Combiner.or;
			String name=comp.getName();

			Object[] values=null;
			if(comp instanceof JComboBox<?>)  {
				JComboBox<?> cb=(JComboBox<?>)comp;
				values=new Object[]{cb.getSelectedItem()};
			} else if(comp instanceof JList<?>) {
				JList<?> list=(JList<?>)comp;
				values=list.getSelectedValues();
			} else if(comp instanceof JTextField)   {
				String txt=((JTextField)comp).getText();
				// The text is split on single whitespace characters, so "a  b" gives "a", "", "b",
				// and the empty piece is dropped later by the blank check.
				values=txt.split("\\s");
				if (ConfigHelper.textMatchAll()) {
					cc = SearchRequest.Combiner.and;
				}
			} else {
				System.err.println("Unsupported control: "+comp.getClass().getName());
			}
						
			if(values==null) return;

			String[] names;
			// A comma-separated name lists several paths that are or-ed. For example, name "p,q"
			// with value v gives or(p=v, q=v). A leading comma (index 0) is not split.
			if(name.indexOf(',')>0) {
				names=name.split(",");
			} else  {
				names=new String[]{name};
			}

			Searchable searches=null;
			// A Criteria wrapper is made only for more than one path or value, so a single path
			// with a single value stays a bare ValueSearchable.
			Searchable top=names.length>1 ? new Criteria(SearchRequest.Combiner.or) : null;
			for(String s : names)   {
				Searchable nc=values.length>1 ? new Criteria(cc) : null;
				for(int j=0;j<values.length;j++)	{
					String v=values[j].toString();
					if(v.equals(ANY)) continue;
					if(v.trim().length()<1) continue;
					Searchable vs=new ValueSearchable(s,v);
					if(nc!=null) {
						((Criteria)nc).add(vs);
					} else {
						nc=vs;
					}
				}
				// A lone value that is ANY or blank leaves nc null, so that path adds nothing to
				// top.
				if(top!=null)	{
					if(nc!=null) {
						((Criteria)top).add(nc);
						searches=top;
					}
				} else {
					top=nc;
					searches=nc;
				}
			}
			if(searches!=null) {
				criteria.add(searches);
			}
		}
	}

	/**
	 * visit is called once for each named component, depth-first in the containers' child order.
	 */
	public interface CriteriaVisitor {
		public void visit(Component comp);
	}

}
