/*
 * Keeps the machine a view showed; applyView passes this object to restoreHistoricalView on
 * Maws2.frame, and getMachine exposes the stored machine.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;

public class GameHistoricalView implements HistoricalView
{
    private final Machine machine;

    public GameHistoricalView(final Machine machine)
    {
        this.machine = machine;
    }

    public void applyView() 
    {
        Maws2.frame.restoreHistoricalView(this);
    }

    public Machine getMachine()
    {
        return machine;
    }
}
