package ca.renronor.maws.gui;

/**
 * A screen that rebuilds itself from the current data and settings.
 */
public interface Reloadable {
    void reload();
}
