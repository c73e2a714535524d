package ca.renronor.mame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cheat from the cheat archive: its description and the optional parameter it takes.
 */
public class Cheat implements Serializable {
	private static final long serialVersionUID = 1L;

	private String desc;
	private Parameter parameter;

	/**
	 * A range (min, max, step) or, when step is 0, a list of item texts.
	 */
	public static class Parameter implements Serializable {
		private static final long serialVersionUID = 1L;

		private int min;
		private int max;
		private int step;
		private ArrayList<String> items = new ArrayList<String>();

		public int getMin() {
			return min;
		}

		public void setMin(int min) {
			this.min = min;
		}

		public int getMax() {
			return max;
		}

		public void setMax(int max) {
			this.max = max;
		}

		public int getStep() {
			return step;
		}

		public void setStep(int step) {
			this.step = step;
		}

		public String getItem(int index) {
			return items.get(index);
		}

		public List<String> getItems() {
			return Collections.unmodifiableList(items);
		}

		public void addItem(String item) {
			items.add(item);
		}
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Parameter getParameter() {
		return parameter;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}
}
