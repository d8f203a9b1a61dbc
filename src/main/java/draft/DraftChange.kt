package draft

/**
 * One change made to a note draft, as BaseDraft.Listener.onChanged reports it. Its listeners only
 * need to know that the draft changed, so it holds nothing more.
 */
class DraftChange
