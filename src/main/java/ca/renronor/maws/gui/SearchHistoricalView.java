package ca.renronor.maws.gui;

import ca.renronor.maws.SearchRequest;

/**
 * History entry that, when applied, asks the main frame to run this search again.
 */
public class SearchHistoricalView implements HistoricalView
{
    private final SearchRequest request;

    public SearchHistoricalView(final SearchRequest request)
    {
        this.request = request;
    }

    public void applyView()
    {
        Maws2.frame.restoreHistoricalView(this);
    }

    public SearchRequest getRequest()
    {
        return request;
    }
}
