package app.tasksort;

/**
 * Receives the sections a sorter builds; the sorters tell it through the presenter that
 * implements it.
 */
public interface SectionListener {
}
