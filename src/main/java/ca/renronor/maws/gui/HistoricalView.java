package ca.renronor.maws.gui;

/**
 * A back / forward history entry; applying it shows that view again.
 */
public interface HistoricalView {
    void applyView();
}
