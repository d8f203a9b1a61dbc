package app.tagtree;

import android.database.Cursor;

import com.evernote.client.Account;
import com.evernote.provider.TagUtil;
import com.evernote.ui.helper.TagNoteCountList;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * In-memory cache of the tags, which uses a cursor as data store.
 * Can function either as a plain cursor where hierarchy is ignored,
 * or as a tree where hierarchy is taken into account.
 * </p>
 */
public class TagTreeCursor {

    protected static final Logger2 LOG = new Logger2(TagTreeCursor.class.getSimpleName(), null);

    /**
     * <p>
     * Child tree for supporting the sub tag levels.
     * </p>
     */
    private TagTreeCursor childTree;

    /**
     * <p>
     * Plain cursor containing all the tags. Used as datastore for
     * both an ordinary cursor and for the tree.
     * </p>
     */
    private Cursor cursor = null;

    /**
     * <p>
     * Tree representation of the tags.
     * </p>
     */
    private HashMap<String, TagNode> nodesByGuid = null;
    private List<TagNode> rootNodes = null;

    /**
     * Row count reported by getCount in flat mode.
     */
    private int offset = 0;
    private boolean invalid;

    /**
     * <p>
     * When false, the cursor is used as a flat list and the hierarchy is ignored.
     * When true, only the nodes of the current level are exposed.
     * </p>
     */
    private boolean treeMode = false;

    /**
     * <p>
     * Nodes visible at the current level in tree mode.
     * Their positions are row indexes in the cursor.
     * </p>
     *
     */
    private List<TagNode> visibleNodes;

    /**
     * <p>
     * The tag whose children are currently shown, or null at the root level.
     * </p>
     */
    private TagNode selectedNode;

    /**
     * <p>
     * Child tree loaded by loadChildTree, put in use by applyPendingTree.
     * </p>
     */
    private TagTreeCursor pendingTree;

    /**
     * <p>
     * Current position, or -1 if none. In tree mode it indexes the visible nodes
     * or the child tree; otherwise it is the cursor row.
     * </p>
     */
    private int position = -1;

    public TagTreeCursor(int offset) {}

    /**
     * <p>
     * Builds the tag hierarchy from the cursor rows. A parent that appears after its
     * children gets a placeholder node with position -1 until its own row is reached.
     * </p>
     */
    private void buildTree() {
        // Column layout used throughout: 0 id, 1 name, 2 guid, 3 parent guid, 4 flags, 5
        // description. Rows are read in cursor order, and a child's row may come before its
        // parent's.
        long st1 = System.currentTimeMillis();
        if (cursor != null) {

            int rowCount = cursor.getCount();
            HashMap<String, TagNode> nodesByGuid = new HashMap<String, TagNode>(rowCount);
            ArrayList<TagNode> rootNodes = new ArrayList<TagNode>();
            for (int row = 0; row < rowCount; row++) {
                cursor.moveToPosition(row);
                String guid = cursor.getString(2);
                String parentGuid = cursor.getString(3);
                TagNode node = nodesByGuid.get(guid);
                // A node already exists when an earlier child created it as a placeholder parent.
                // Only its row is filled in here, so the children already attached are kept.
                if (node != null) {
                    node.position = row;
                } else {
                    node = new TagNode(guid, row);
                    nodesByGuid.put(guid, node);
                }

                // A null parent guid makes a root node. A parent guid that never gets its own row
                // stays a placeholder at -1, reachable through nodesByGuid but not through
                // rootNodes.
                if (parentGuid == null) {
                    rootNodes.add(node);
                } else {
                    TagNode parentNode = nodesByGuid.get(parentGuid);
                    if (parentNode == null) {
                        parentNode = new TagNode(parentGuid, -1);
                        nodesByGuid.put(parentGuid, parentNode);
                    }
                    // The list is created lazily. Null means no children, which getChildCount
                    // reports as 0.
                    if (parentNode.children == null) {
                        parentNode.children = new ArrayList<TagNode>(1);
                    }
                    parentNode.children.add(node);
                }
            }

            // The fields are assigned only after the loop. With a null cursor neither field is
            // touched.
            this.rootNodes = rootNodes;
            this.nodesByGuid = nodesByGuid;
        }
        long btime = System.currentTimeMillis() - st1;
        LOG.info("Time to build tag tree: " + btime, null);
    }

    /**
     * Drops the child tree but keeps the cursor and the built tree. It also clears the invalid
     * flag and the position.
     */
    public void reset() {
        if (childTree != null) {
            childTree.close();
            childTree = null;
        }
        invalid = false;
        position = -1;
    }

    public void close() {
        if (this.cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (childTree != null) {
            childTree.close();
            childTree = null;
        }
        if (pendingTree != null) {
            pendingTree.close();
            pendingTree = null;
        }
        position = -1;
    }


    /**
     * Replaces the child tree with the one from loadChildTree, closing the old one first. If
     * nothing is pending, the child tree becomes null. Position is cleared because it indexed the
     * old child tree.
     */
    public void applyPendingTree() {
        if (childTree != null) {
            childTree.close();
        }
        this.childTree = this.pendingTree;
        this.pendingTree = null;
        this.position = -1;
    }

    /**
     * Always 0 in flat mode. Without a child tree this uses the visible node at position, so a
     * successful moveTo must come first. With a child tree, the node is found by the guid of the
     * current row.
     */
    public int getChildCount() {
        int count = 0;
        List<TagNode> nodes = null;
        if (treeMode) {
            if (invalid) {
                throw new NullPointerException();
            }
            if (this.childTree == null) {
                nodes = visibleNodes.get(position).children;
            } else {
                TagNode node = nodesByGuid.get(getGuid());
                if (node != null) {
                    nodes = node.children;
                }
            }
            if (nodes != null) {
                count = nodes.size();
            }
        }
        return count;
    }

    /**
     * At the root level with a child tree, the count comes from the child tree. In flat mode it is
     * the offset from setOffset, not the cursor's row count.
     */
    public int getCount() {
        if (treeMode) {
            if (this.childTree != null && selectedNode == null) {
                return childTree.getCount();
            } else {
                return visibleNodes == null ? 0 : visibleNodes.size();
            }
        }

        return offset;
    }

    /**
     * The column getters read whichever row the cursor is on, so call moveTo first.
     */
    public int getId() {
        if (invalid) {
            throw new NullPointerException();
        }
        return cursor.getInt(0);
    }

    public String getGuid() {
        if (invalid) {
            throw new NullPointerException();
        }
        return cursor.getString(2);
    }

    public String getName() {
        if (invalid) {
            throw new NullPointerException();
        }
        return cursor.getString(1);
    }

    public int getFlags() {
        if (invalid) {
            throw new NullPointerException();
        }
        return cursor.getInt(4);
    }

    public String getDescription() {
        if (invalid) {
            throw new NullPointerException();
        }
        return cursor.getString(5);
    }

    /**
     * Unlike the other getters, this skips the invalid check and returns null without a cursor.
     */
    public String getParentGuid() {
        return cursor != null ? cursor.getString(3) : null;
    }

    /**
     * The cursor is moved back afterwards, so the current row is unchanged. A placeholder at -1
     * fails to move, giving null.
     */
    public String getSelectedName() {
        if (selectedNode == null) {
            return null;
        }
        String ret = null;
        int startPos = this.cursor.getPosition();
        if (this.cursor.moveToPosition(selectedNode.position)) {
            ret = this.cursor.getString(1);
            this.cursor.moveToPosition(startPos);
        }
        return ret;
    }

    /**
     * Returns null for a null or unknown guid, when no tree is built, or when the cursor is
     * closed. The previous row is restored only if one was current (startPos >= 0).
     */
    public TagNoteCountList.CountItem getTagInfo(String guid) {
        TagNoteCountList.CountItem ret = null;
        if (guid != null && nodesByGuid != null) {
            TagNode node = nodesByGuid.get(guid);
            if (node != null) {
                if (cursor == null) {
                    return null;
                }
                int startPos = cursor.getPosition();
                if (cursor.moveToPosition(node.position)) {
                    try {
                        ret = new TagNoteCountList.CountItem(getName(), getGuid(), getFlags(), getParentGuid());
                    } finally {
                        if (startPos >= 0) {
                            cursor.moveToPosition(startPos);
                        }
                    }
                }
            }
        }
        return ret;
    }

    public boolean isRootLevel() {
        boolean isRoot;

        if (!treeMode) {
            isRoot = true;
        } else {
            isRoot = selectedNode == null;
        }

        return isRoot;
    }


    /**
     * Tree mode compares the logical position rather than the cursor row, since visible nodes sit
     * at scattered rows.
     */
    public boolean isFirst() {
        if (treeMode) {
            return position == 0;
        }
        return cursor.isFirst();
    }

    public boolean isLast() {
        if (treeMode) {
            if (this.childTree != null && selectedNode == null) {
                return childTree.isLast();
            } else {
                return visibleNodes.size() - 1 == position;
            }
        }
        return cursor.isLast();
    }

    public boolean hasCursor() {
        return cursor != null;
    }

    /**
     * The search runs under the provider's lock. The result is only held as pending, so the
     * current child tree stays usable until applyPendingTree. Exceptions from searchTags
     * propagate.
     */
    public void loadChildTree(Account acct, String rootGuid, boolean exposeTypeTags) throws Exception {

        TagUtil tags = acct.getNoteProvider();
        TagTreeCursor tagTreeCursor;
        synchronized (tags) {
            tagTreeCursor = tags.searchTags(rootGuid, 1, exposeTypeTags, false);
        }
        pendingTree = tagTreeCursor;
    }

    /**
     * How position is read depends on the mode. In flat mode it is the cursor row. With no child
     * tree, or with a selected node, it is an index into visibleNodes: for example, visible rows
     * [4, 7] and moveTo(1) moves the cursor to row 7. At the root level with a child tree, it
     * indexes the child tree and is mapped to this cursor's row by guid.
     */
    public boolean moveTo(int position) {

        if (this.position == position) {
            return true;
        }

        // Cleared first so that any failed move leaves no current position.
        this.position = -1;
        invalid = false;
        int cursorRow = position;
        if (this.treeMode) {
            if (this.childTree == null) {
                if (position < 0 || position >= visibleNodes.size()) {
                    return false;
                }
                cursorRow = visibleNodes.get(position).position;
            } else if (this.selectedNode != null) {
                if (position < 0 || position >= visibleNodes.size()) {
                    return false;
                }
                cursorRow = visibleNodes.get(position).position;
            } else {
                if (!this.childTree.moveTo(position)) {
                    return false;
                }
                String guid = this.childTree.getGuid();
                if (guid == null) {
                    return false;
                }
                TagNode node = nodesByGuid.get(guid);
                if (node == null) {
                    if (node != null) {
                        invalid = true;
                        throw new NullPointerException();
                    }
                    return false;
                }
                cursorRow = node.position;
            }
        }

        // A null cursor, or a placeholder row of -1, fails here.
        if (cursor == null || !cursor.moveToPosition(cursorRow)) {
            LOG.error("cursor could not be moved to pos:" + position, null);
            return false;
        }

        if (!invalid) {
            this.position = position;
        }
        return true;
    }


    /**
     * Debug logging only. The cursor is returned to its starting row afterwards.
     */
    public void dumpNode(String guid) {
        if (nodesByGuid != null) {
            TagNode node = nodesByGuid.get(guid);
            if (node != null) {
                int startPosition = cursor.getPosition();
                cursor.moveToPosition(node.position);
                LOG.debug(node + " name=" + getName(), null);
                if (node.children != null) {
                    for (TagNode child : node.children) {
                        cursor.moveToPosition(child.position);
                        LOG.debug(child + " name=" + getName(), null);
                    }
                }
                cursor.moveToPosition(startPosition);
            }
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Selection is always cleared. The tree is rebuilt only in tree mode.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        selectedNode = null;
        if (this.treeMode) {
            buildTree();
            visibleNodes = rootNodes;
        }
        this.position = -1;
    }

    /**
     * Entering tree mode rebuilds the tree from the current cursor and shows the root nodes.
     * Leaving it discards the tree.
     */
    public void setTreeMode(boolean value) {

        if (value != this.treeMode) {
            if (value) {
                // FROM the root mode to the tree mode
                this.selectedNode = null;
                // Cleared before buildTree so that a null cursor leaves no stale map behind.
                this.nodesByGuid = null;
                buildTree();
                visibleNodes = rootNodes;
            } else {
                // FROM the tree mode to the root mode
                this.selectedNode = null;
                this.nodesByGuid = null;
                this.rootNodes = null;
            }
            this.position = -1;
            this.treeMode = value;
        }
    }

    /**
     * Null returns to the root level. Otherwise the visible nodes become the tag's children, which
     * is an empty list when it has none. The tag's guid must already be in the tree.
     */
    public void setSelectedTag(TagNoteCountList.CountItem selectedTag) {

        if (selectedNode == null || selectedTag == null || !selectedNode.guid.equals(selectedTag.guid)) {
            if (selectedTag == null) {
                // Move from selected node to the root level. Restore the root nodes.
                selectedNode = null;
                visibleNodes = rootNodes;
            } else {
                // Look up the selected tag among all nodes.
                selectedNode = nodesByGuid.get(selectedTag.guid);
                visibleNodes = selectedNode.children != null ? selectedNode.children : new ArrayList<TagNode>();
            }
            position = -1;
        }
    }


    /**
     * <p>
     * Tree node referencing a row of the cursor and its child nodes.
     * </p>
     */
    static class TagNode {
        /** Guid of the tag which may have a parent and children. */
        String guid;

        /**
         * Row index of the tag in the cursor, or -1 for a parent whose row has not been reached yet.
         */
        int position;

        /**
         * Null if the node has no children.
         */
        List<TagNode> children;

        public TagNode(String guid, int position) {
            this.guid = guid;
            this.position = position;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("TTI: guid=").append(guid).append(" pos=").append(position)
                .append(" children=").append(children == null ? 0 : children.size());
            return sb.toString();
        }
    }

}
