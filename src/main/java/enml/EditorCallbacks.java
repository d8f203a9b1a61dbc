package enml;

/**
 * The hooks of the HTML editor page. The page here runs no script, so it calls back into none.
 */
public class EditorCallbacks {
}
