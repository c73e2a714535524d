package ca.renronor.maws;

/**
 * Anything a search can test a machine against: a ValueSearchable or a Criteria group.
 */
public interface Searchable {
}
