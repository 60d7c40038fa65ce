/**
 * Node of a binary tree.
 */
public final class TreeNode {
    /** key of tree node */
    Object key;
    /** value of tree node */
    Object value;
    /** left subtree */
    TreeNode left;
    /** right subtree */
    TreeNode right;
    /** height of the node */
    int height;

    /**
     * Fields start as null, null, null, null and 0 and are set directly by code in the same
     * package.
     */
    TreeNode() {
    }

}
